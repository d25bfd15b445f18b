/*
 * Persists a form designer's JSON definition into versioned template, element, element-group,
 * attribute and code-item tables over one JDBC connection that is committed once at the end.
 * saveOrUpdateNewForm parses the payload and checks FormFactory and ElementFactory to choose
 * between a brand-new template, an in-place save and a new version. From that choice it derives
 * template and element ids, the version sequence (BBXH) and the version number (BBH). It then
 * writes the template row and each element with its link and attribute rows, and recurses into
 * groups through saveListElements. Many save methods read the instance flag isUpdate and the
 * static flags sfzxbb and sfzsbb, so these must be set before a save starts.
 */
package com.fenrito.dynamicform.service;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.helper.IFormDefineSave;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.IDGenerator;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FormDesignerService {

	private static final String RAWTYPES = "rawtypes";
	/**
	 * Created eagerly and returned by getInstance, so isUpdate on this one object is shared by
	 * every caller that goes through getInstance.
	 */
	private final static FormDesignerService INSTANCE = new FormDesignerService();

	/**
	 * Static accessors: changing the flag affects every later save in the process, not just one
	 * instance.
	 */
	public static String getSFZXBB() {
		return sfzxbb;
	}

	public static void setSFZXBB(String sFZXBB) {
		sfzxbb = sFZXBB;
	}

	public static String getSFZSBB() {
		return sfzsbb;
	}

	public static void setSFZSBB(String sFZSBB) {
		sfzsbb = sFZSBB;
	}

	/**
	 * Read at save time by saveTemplate, saveElement, saveGroupElement, saveListElements,
	 * saveElementChild and getFormNumsByBbxh, so set it before calling saveOrUpdateNewForm.
	 */
	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * When true, existing ids and version sequences are reused, and SFZXBB is left out of
	 * template, element and group rows. Earlier rows are not marked as old, and elements missing
	 * from the payload are deleted.
	 */
	private boolean isUpdate = false;

	/**
	 * Written as SFZXBB on template, element and group rows only when isUpdate is false.
	 */
	private static String sfzxbb = "1"; // 是否最新版本
	/**
	 * Written as SFZSBB on every template, element, group and code-item row. When it is "1" and
	 * isUpdate is false, earlier template and group rows with the same BBXH are first reset to
	 * SFZXBB='0'.
	 */
	private static String sfzsbb = "1"; // 是否首先版本

	public static FormDesignerService getInstance() {
		return INSTANCE;
	}

	/**
	 * 是否启用模板的最新版本
	 *
	 * @param mbbh
	 *            模板编号
	 * @return
	 */
	public boolean isEnableTemplate(String mbbh) {
		boolean flag = false;
		// containsKey is checked before getForm, so an unknown id yields false instead of reaching
		// getForm.
		if (FormFactory.getInstance().getFormsMap().containsKey(mbbh)) {
			Form form = FormFactory.getInstance().getForm(mbbh);
			if (null != form && form.IsEnabledVersion()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 是否是新模板
	 *
	 * @param mbbh
	 * @return
	 */
	public boolean isNewTempalte(String mbbh) {
		boolean flag = false;
		// "New" means only that FormFactory's forms map has no entry for the id; the database is
		// not queried.
		if (!FormFactory.getInstance().getFormsMap().containsKey(mbbh)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 把之前的已存盘的模板设置为历史版本（非最新版本）
	 *
	 * @param conn
	 *            数据库连接
	 * @param bbxh
	 *            版本序号
	 * @throws Exception
	 */
	public void updateBeforeTemplate(Connection conn, String bbxh) throws Exception {
		JdbcDAO dao = new JdbcDAO();
		// Clears the latest flag on every template row sharing this version sequence. It must run
		// before the new row is saved, or the new row would be reset as well.
		String sql = "UPDATE T_YDZF_DTBD_MBB SET SFZXBB='0' WHERE BBXH=#BBXH# ";
		NamedQueryHelper updatesqlHelper = new NamedQueryHelper(sql);
		updatesqlHelper.bindParameter("BBXH", Types.VARCHAR, bbxh);
		dao.executeSQL(conn, updatesqlHelper);
	}

	/**
	 * 元素表
	 *
	 * @param conn
	 *            数据库连接
	 * @param bbxh
	 *            版本序号
	 * @throws Exception
	 */
	public void updateBeforeElement(Connection conn, String bbxh) throws Exception {
		JdbcDAO dao = new JdbcDAO();
		// Same reset as updateBeforeTemplate, applied to element rows of the given version
		// sequence.
		String sql = "UPDATE T_YDZF_DTBD_YSB SET SFZXBB='0' WHERE BBXH=#BBXH# ";
		NamedQueryHelper updatesqlHelper = new NamedQueryHelper(sql);
		updatesqlHelper.bindParameter("BBXH", Types.VARCHAR, bbxh);
		dao.executeSQL(conn, updatesqlHelper);
	}

	/**
	 * 元素组表
	 *
	 * @param conn
	 *            数据库连接
	 * @param bbxh
	 *            版本序号
	 * @throws Exception
	 */
	public void updateBeforeElementGroup(Connection conn, String bbxh) throws Exception {
		JdbcDAO dao = new JdbcDAO();
		// Same reset for element-group rows; saveGroupElement calls it before saving a group when
		// sfzsbb is "1" and isUpdate is false.
		String sql = "UPDATE T_YDZF_DTBD_YSZB SET SFZXBB='0' WHERE BBXH=#BBXH# ";
		NamedQueryHelper updatesqlHelper = new NamedQueryHelper(sql);
		updatesqlHelper.bindParameter("BBXH", Types.VARCHAR, bbxh);
		dao.executeSQL(conn, updatesqlHelper);
	}

	/**
	 * 保存模板
	 *
	 * @param formBeanDao
	 * @param conn
	 *            数据库连接
	 * @param templateId
	 *            模板编号
	 * @param bbxh
	 *            模板的版本序号
	 * @param bbh
	 *            版本号
	 * @param jsonTemplate
	 *            模板属性
	 */
	public void saveTemplate(FormBeanDAO formBeanDao, Connection conn, String templateId, String bbxh, int bbh,
			JSONObject jsonTemplate) {

		// Missing optional keys in jsonTemplate become empty strings, so each of these columns
		// always gets a value except LX and, on update, SFZXBB.
		Map<String, Object> templateMap = new HashMap<>();

		templateMap.put("MBBH", templateId);
		// On update SFZXBB is kept out of the map, so the save does not write that column.
		if (!isUpdate)
			templateMap.put("SFZXBB", sfzxbb);

		templateMap.put("SFZSBB", sfzsbb);
		templateMap.put("BBXH", bbxh);
		templateMap.put("ISFB", "0");
		// BBH is taken from getFormNumsByBbxh, not from the bbh argument. For example, two loaded
		// forms sharing bbxh and isUpdate false give 3.
		templateMap.put("BBH", getFormNumsByBbxh(bbxh));
		templateMap.put("MBMC", jsonTemplate.containsKey("MBMC") ? jsonTemplate.getString("MBMC") : "");
		// LX is only put when non-empty, so an empty LX leaves that column out of the map.
		if (jsonTemplate.containsKey("LX") && StringUtils.isNotEmpty(jsonTemplate.getString("LX")))
			templateMap.put("LX", jsonTemplate.getString("LX"));
		// The render path is derived from the template id, so a new version with a fresh id gets
		// its own path.
		templateMap.put("CDLJ", "/dynamicform/viewresolvercontroller/render/" + templateId);
		templateMap.put("BDBT", jsonTemplate.containsKey("BDBT") ? jsonTemplate.getString("BDBT") : "");
		templateMap.put("DATASOURCE", jsonTemplate.containsKey("dataSource") ? jsonTemplate.getString("dataSource") : "");
		templateMap.put("GTB", jsonTemplate.containsKey("GTB") ? jsonTemplate.getString("GTB") : "");
		templateMap.put("CZAN", jsonTemplate.containsKey("CZAN") ? jsonTemplate.getString("CZAN") : "");
		templateMap.put("WBWJ", jsonTemplate.containsKey("elementchild") ? jsonTemplate.getString("elementchild") : "");

		// PRIMARYKEY falls back to "XH" when absent or empty; DYNACODE falls back to an empty
		// string.
		templateMap.put("PRIMARYKEY", jsonTemplate.containsKey("PRIMARYKEY") && StringUtils.isNotEmpty(jsonTemplate.getString("PRIMARYKEY")) ? jsonTemplate.getString("PRIMARYKEY") : "XH");
		templateMap.put("DYNACODE", jsonTemplate.containsKey("DYNACODE") && StringUtils.isNotEmpty(jsonTemplate.getString("DYNACODE")) ? jsonTemplate.getString("DYNACODE") : "");

		formBeanDao.save(conn, "T_YDZF_DTBD_MBB", templateMap);
	}

	/**
	 * 保存模板和元素关联表
	 *
	 * @param formBeanDao
	 * @param conn
	 *            数据库连接
	 * @param newtemplateId
	 *            新的模板编号
	 * @param newelementId
	 *            新的元素编号
	 * @param i
	 *            下标
	 * @param objElement
	 *            元素的属性
	 */
	@SuppressWarnings(RAWTYPES)
	public void saveTemplateChild(FormBeanDAO formBeanDao, Connection conn, String newtemplateId, String newelementId, int i, JSONObject objElement) {

		// One link row per top-level element; the element type is read from the JSON key
		// "attrbute" as spelled.
		Map<String, Object> templatechildMap = new HashMap<>();

		// 模板和元素的关联信息
		String yslx = objElement.getString("attrbute");

		// 内容控制
		if ("DEION_ELEMENT".equals(yslx))
			yslx = "DESCRIPTION_ELEMENT";
		// DEION_ELEMENT is stored as DESCRIPTION_ELEMENT here, in saveElement and in
		// saveElementGroupChild, so the three tables agree.
		templatechildMap.put("ZBBH", IDGenerator.getInstance().generate());
		templatechildMap.put("MBBH", newtemplateId);
		templatechildMap.put("YSBH", newelementId);
		// PXH is one-based: payload index 0 is stored as order 1.
		templatechildMap.put("PXH", i + 1);
		templatechildMap.put("YSLX", yslx);
		formBeanDao.save(conn, "T_YDZF_DTBD_MBZB", templatechildMap);
	}

	/**
	 * 保存具体的元素表
	 *
	 * @param formBeanDao
	 * @param conn
	 *            数据库连接
	 * @param newelementId
	 *            新的元素编号
	 * @param elementBbxh
	 *            版本序号
	 * @param elementbbh
	 *            版本号
	 * @param objElement
	 *            元素属性
	 */
	@SuppressWarnings(RAWTYPES)
	public void saveElement(FormBeanDAO formBeanDao, Connection conn, String newelementId, String elementBbxh, int elementbbh, JSONObject objElement) {

		// Element rows hold only id, version data and type; the element's attributes go to
		// T_YDZF_DTBD_YSSXCZB through saveElementAttribute.
		Map<String, Object> templateMap = new HashMap<>();

		templateMap.put("YSBH", newelementId);
		templateMap.put("BBH", elementbbh);
		if (!isUpdate)
			templateMap.put("SFZXBB", sfzxbb);
		templateMap.put("BBXH", elementBbxh);
		templateMap.put("SFZSBB", sfzsbb);
		String yslx = objElement.getString("attrbute");

		// 内容控制
		if ("DEION_ELEMENT".equals(yslx))
			yslx = "DESCRIPTION_ELEMENT";
		templateMap.put("YSLX", yslx);

		formBeanDao.save(conn, "T_YDZF_DTBD_YSB", templateMap);
	}

	/**
	 * 保存元素组属性
	 *
	 * @param formBeanDao
	 * @param conn
	 *            数据库连接
	 * @param newelementId
	 *            新的元素编号
	 * @param elementBbxh
	 *            版本序号
	 * @param elementBbh
	 *            版本号
	 * @param attrbutevalueobject
	 *            元素属性值
	 */
	@SuppressWarnings(RAWTYPES)
	public void saveGroupElement(FormBeanDAO formBeanDao, Connection conn, String newelementId, String elementBbxh, int elementBbh, JSONObject attrbutevalueobject) {

		Map<String, Object> templateMap = new HashMap<>();

		templateMap.clear();
		templateMap.put("YSZBH", newelementId);
		if (!isUpdate)
			templateMap.put("SFZXBB", sfzxbb);
		templateMap.put("BBXH", elementBbxh);
		templateMap.put("SFZSBB", sfzsbb);
		templateMap.put("BBH", elementBbh);
		// SFDTKZ is fixed to "1" for every group row.
		templateMap.put("SFDTKZ", "1");

		// Only four attribute keys map onto group columns; all other keys are ignored here. WJZD
		// defaults to "RECORDERID" and ZJZD to "XH" only when the key is present but empty.
		if (null != attrbutevalueobject && !attrbutevalueobject.isEmpty()) {
			Iterator iterator = attrbutevalueobject.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = attrbutevalueobject.getString(key);
				if ("YSMC".equals(key))
					templateMap.put("YSZMC", value);
				else if ("KZZB".equals(key))
					templateMap.put("KZTABLE", value);
				else if ("WJZD".equals(key))
					templateMap.put("WJZD", StringUtils.isNotEmpty(value) ? value : "RECORDERID");
				else if ("query_primary_key".equals(key))
					templateMap.put("ZJZD", StringUtils.isNotEmpty(value) ? value : "XH");
			}
		}

		// A failure to reset earlier group versions is only logged, so the new group row is still
		// saved.
		if ("1".equals(sfzsbb) && !isUpdate) {
			try {
				updateBeforeElementGroup(conn, elementBbxh);
			} catch (Exception e) {
				LoggerUtil.error(getClass(), e.getMessage());
			}
		}
		formBeanDao.save(conn, "T_YDZF_DTBD_YSZB", templateMap);
	}

	/**
	 * 保存元素组子节点
	 *
	 * @param formBeanDao
	 * @param conn
	 *            数据库连接
	 * @param groupId
	 *            元素组编号
	 * @param n
	 *            下标
	 * @param elementId
	 *            元素编号
	 * @param attribute
	 *            元素类型
	 */
	public void saveElementGroupChild(FormBeanDAO formBeanDao, Connection conn, String groupId, int n, String elementId, String attribute) {

		// Links one element to its enclosing group; n is the element's index inside the group
		// array, stored as n + 1.
		Map<String, Object> templatechildMap = new HashMap<>();

		templatechildMap.put("ZBBH", IDGenerator.getInstance().generate());
		templatechildMap.put("YSZBH", groupId);
		templatechildMap.put("PXH", n + 1);

		String yslx = attribute;
		// 内容控制
		if ("DEION_ELEMENT".equals(attribute))
			yslx = "DESCRIPTION_ELEMENT";
		templatechildMap.put("YSLX", yslx);
		templatechildMap.put("YSBH", elementId);

		formBeanDao.save(conn, "T_YDZF_DTBD_YSZZB", templatechildMap);
	}

	/**
	 * 保存元素属性
	 *
	 * @param formBeanDao
	 * @param conn
	 *            数据库连接
	 * @param elementId
	 *            元素编号
	 * @param objgroupElement
	 *            元素组
	 */
	@SuppressWarnings(RAWTYPES)
	public void saveElementAttribute(FormBeanDAO formBeanDao, Connection conn, String elementId, JSONObject objgroupElement) {

		Map<String, Object> templateMap = new HashMap<>();

		// attrbutevalues is required; its "elementchild" entry holds the code-item array stored by
		// saveElementChild.
		JSONObject jsonObject = JSONObject.fromObject(
				objgroupElement.getString("attrbutevalues"));

		String elementchilds = jsonObject != null ? jsonObject.optString("elementchild") : "";
		if (StringUtils.isNotEmpty(elementchilds))
			// 元素编码子项的内容
			saveElementChild(formBeanDao, conn, elementchilds, elementId);

		if (null != jsonObject && !jsonObject.isEmpty()) {
			Iterator iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				// elementchild is skipped here because its content has already gone to the
				// code-item table above.
				if (StringUtils.isNotEmpty(key) && "elementchild".equals(key)) {
					continue;
				}
				// Only YSDYZD is upper-cased. Every value is trimmed, and an empty value is stored
				// as an empty string, one row per key with a fresh XH.
				String value = ("YSDYZD".equals(key) && StringUtils.isNotEmpty(jsonObject.getString(key)))
						? jsonObject.getString(key).toUpperCase()
								: jsonObject.getString(key);
						value = StringUtils.isNotEmpty(value) ? value.trim() : "";
						// The map is reused across keys, so it is cleared before each row is
						// built.
						templateMap.clear();
						templateMap.put("XH", IDGenerator.getInstance().generate());
						templateMap.put("YSSXDYLX", key);
						templateMap.put("SXZ", value);
						templateMap.put("YSBH", elementId);
						formBeanDao.save(conn, "T_YDZF_DTBD_YSSXCZB", templateMap);
			}
		}
	}

	/**
	 * 保存属于元素组中的元素
	 *
	 * @param formBeanDao
	 * @param conn
	 *            数据库连接
	 * @param newtemplate
	 *            是否是新模板
	 * @param enabledtemplate
	 *            是否启用最新版本
	 * @param groupId
	 *            元素组编号
	 * @param jsonarryelements
	 *            元素数组
	 * @throws Exception
	 */
	@SuppressWarnings({ RAWTYPES, "unchecked" })
	public void saveListElements(FormBeanDAO formBeanDao, Connection conn, boolean newtemplate, boolean enabledtemplate, String groupId, JSONArray jsonarryelements) throws Exception {

		// Recursive worker for group contents: groupId is the enclosing group's element id, and
		// nested groups call back into this method with their own id.
		boolean isexitsGroup = ElementFactory.getInstance()
				.getGroupElementMap().containsKey(groupId);
		List<String> groupElementsIds = null;
		// On update of a known group, elements the group had but the payload lacks are deleted.
		// For example, cached ids [a, b, c] and payload ids [a, c] delete b.
		if (isUpdate && isexitsGroup) {
			groupElementsIds = ElementFactory.getInstance().getGroupElementIds(groupId);
			// The filtering works on a copy so that groupElementsIds stays the full list for the
			// id checks further down.
			List<String> tempGroupElementsIds = new LinkedList<String>();
			tempGroupElementsIds.addAll(groupElementsIds);
			if (null != tempGroupElementsIds && !tempGroupElementsIds.isEmpty()) {
				for (int n = 0; n < jsonarryelements.size(); n++) {
					JSONObject objgroupElement = jsonarryelements.getJSONObject(n);
					if (null != objgroupElement && !objgroupElement.isEmpty()) {
						String eid = objgroupElement.getString("id");
						if (null != tempGroupElementsIds && !tempGroupElementsIds.isEmpty() && tempGroupElementsIds.contains(eid)) {
							tempGroupElementsIds.remove(eid);
						}
					}
				}
				if (null != tempGroupElementsIds && !tempGroupElementsIds.isEmpty()) {
					Iterator<String> it = tempGroupElementsIds.iterator();
					while (it.hasNext()) {
						String ysbh = it.next();
						deleteGroupElementById(conn, ysbh, groupId);
					}
				}
			}
		}

		for (int n = 0; n < jsonarryelements.size(); n++) {
			JSONObject objgroupElement = jsonarryelements.getJSONObject(n);
			if (null != objgroupElement && !objgroupElement.isEmpty()) {
				String elementId = "";
				String elementBBxh = "";
				int elementBBH = 0;
				// 获取元素编号
				String objgroupElementId = objgroupElement.getString("id");

				// 获取元素类型
				String attrbute = objgroupElement.getString("attrbute");
				// Id and version rules mirror saveOrUpdateNewForm. A new template gives a known
				// element a fresh id at its current version. A plain save or update keeps the id,
				// but an update of an element not already in this group gets a fresh id. An
				// enabled template gets a fresh id at version + 1, e.g. cached version 2 becomes
				// 3. Unknown elements always start at version 1 with a fresh BBXH.
				boolean isexitsElement = ElementFactory.getInstance().getElementsMap().containsKey(objgroupElementId);
				if (newtemplate) {
					if (isexitsElement) {
						elementId = IDGenerator.getInstance().generate();
						elementBBxh = ElementFactory.getInstance().getElement(objgroupElementId).getElementBbxh();
						elementBBH = ElementFactory.getInstance().getElement(objgroupElementId).getElementVersionNum();
					}
					else {
						elementId = objgroupElementId;
						elementBBxh = IDGenerator.getInstance().generate();
						elementBBH = 1;
					}

				}
				else {
					if ((!newtemplate && !enabledtemplate) || isUpdate) {
						elementId = objgroupElementId;
						if (isexitsElement) {
							if ((isUpdate && !isexitsGroup)
									|| (isUpdate && isexitsGroup && null != groupElementsIds
									&& !groupElementsIds.contains(objgroupElementId))) {
								elementId = IDGenerator.getInstance().generate();
							}

							elementBBxh = ElementFactory.getInstance().getElement(objgroupElementId).getElementBbxh();
							elementBBH = ElementFactory.getInstance()
									.getElement(objgroupElementId).getElementVersionNum();
						}
						else {
							elementBBxh = IDGenerator.getInstance().generate();
							elementBBH = 1;
						}
					}
					else {
						// 获取元素编号
						elementId = IDGenerator.getInstance().generate();
						if (isexitsElement) {
							elementBBxh = ElementFactory.getInstance()
									.getElement(objgroupElementId).getElementBbxh();
							elementBBH = ElementFactory.getInstance()
									.getElement(objgroupElementId).getElementVersionNum() + 1;
						}
						else {
							elementBBxh = IDGenerator.getInstance().generate();
							elementBBH = 1;
						}
					}
				}
				// 判断是否有子元素
				if (objgroupElement.containsKey("elements")) {
					// 获取子元素
					JSONArray jsonarrys = JSONArray.fromObject(objgroupElement.getString("elements"));
					JSONObject attrbutevalues = JSONObject.fromObject(objgroupElement.getString("attrbutevalues"));

					// 保存元素组属性
					saveGroupElement(formBeanDao, conn, elementId, elementBBxh, elementBBH, attrbutevalues);

					// 保存其子元素中
					saveListElements(formBeanDao, conn, newtemplate, enabledtemplate, elementId, jsonarrys);
				}

				// 保存元素组和元素的关联关系
				saveElementGroupChild(formBeanDao, conn, groupId, n, elementId, attrbute);
				// 保存元素
				saveElement(formBeanDao, conn, elementId, elementBBxh, elementBBH, objgroupElement);
				// 保存元素属性
				saveElementAttribute(formBeanDao, conn, elementId, objgroupElement);

			}
		}

	}

	/**
	 * 保存和更新表单
	 *
	 * @param elements
	 *            表单
	 * @return
	 */
	@SuppressWarnings(RAWTYPES)
	public String saveOrUpdateNewForm(String elements) throws Exception {

		// All writes below share this one connection, so they commit or roll back together.
		FormBeanDAO formBeanDao = new DynamicFormDBUtils().getFormBeanDao();

		Connection conn = formBeanDao.getConnection();

		String newtemplateId = "";// 新的模板编号
		String bbxh = "";// 模板的版本序号
		int bbh = 0;// 版本号

		try {
			// Optional hook bean: insertBefor or updateBefor runs before any write, and
			// insertAfter or updateAfter runs only after the commit succeeds.
			IFormDefineSave formDefineSave = (IFormDefineSave) Toolkit.getSpringBean("DefaultFormDefineSaveImpl");
			conn.setAutoCommit(false);
			// "%22" is the percent-encoded double quote; it is decoded before parsing so the
			// payload becomes valid JSON.
			JSONObject jsonObject = JSONObject.fromObject(elements.replaceAll("%22", "\""));

			// The payload key is spelled "tempateId" and is required.
			String templateId = jsonObject.getString("tempateId");


			// 判断模板编号是存在
			boolean newtemplate = isNewTempalte(templateId);

			if (null != formDefineSave) {
				Map<String, Object> tempParam = new HashMap<>();
				tempParam.put("elements", jsonObject);
				if (newtemplate)
					formDefineSave.insertBefor(tempParam);
				else
					formDefineSave.updateBefor(tempParam);
			}

			// 启用模板最新版本
			boolean enabledTemplate = isEnableTemplate(templateId);

			// A new template keeps its id at version 1 with a fresh BBXH. An unenabled template or
			// an update keeps id, BBXH and version. An enabled template gets a fresh id with the
			// same BBXH at version + 1, e.g. 4 becomes 5.
			if (newtemplate) {
				bbh = 1;
				newtemplateId = templateId;
				bbxh = IDGenerator.getInstance().generate();// 获取新的模板的版本序号
			}
				else if ((!newtemplate && !enabledTemplate) || isUpdate) {
				newtemplateId = templateId;
				bbxh = FormFactory.getInstance().getForm(templateId).getFormVersionId();
				bbh = FormFactory.getInstance().getForm(templateId).getFormVersionNum();
			}
			else {
				// 项目上的其他版本和数据库已经有的版本都需要递增
				newtemplateId = IDGenerator.getInstance().generate();
				bbxh = FormFactory.getInstance().getForm(templateId).getFormVersionId();
				bbh = FormFactory.getInstance().getForm(templateId).getFormVersionNum() + 1;
			}

			// Earlier rows of this version sequence are marked non-latest before the new template
			// row is saved, so only the new row keeps SFZXBB from sfzxbb.
			if ("1".equals(sfzsbb) && !isUpdate)
				// 把之前的模板设为非最新版本
				updateBeforeTemplate(conn, bbxh);

			// 保存模型
			JSONObject jsonTempalteattrbute = JSONObject.fromObject(jsonObject.getString("attrbute"));
			// The bbh computed above is passed in, but saveTemplate stores the count from
			// getFormNumsByBbxh instead.
			saveTemplate(formBeanDao, conn, newtemplateId, bbxh, bbh, jsonTempalteattrbute);

			// 获取元素
			JSONArray jsonarry = JSONArray.fromObject(jsonObject.getString("elements"));
			if (null != jsonarry && !jsonarry.isEmpty()) {
				List<String> formElementIds = null;
				// On update, elements linked to the template but absent from the payload are
				// deleted before anything is saved. formElementIds stays null otherwise, which is
				// safe because the later contains check runs only when isUpdate is true.
				if (isUpdate) {
					formElementIds = FormFactory.getInstance().getFormElementIds(newtemplateId);
					List<String> tempFormElementIds = new LinkedList<String>();
					tempFormElementIds.addAll(formElementIds);
					for (int i = 0; i < jsonarry.size(); i++) {
						JSONObject obj = jsonarry.getJSONObject(i);
						String eid = obj.getString("id");
						if (null != tempFormElementIds && !tempFormElementIds.isEmpty() && tempFormElementIds.contains(eid)) {
							tempFormElementIds.remove(eid);
						}
					}
					if (null != tempFormElementIds && !tempFormElementIds.isEmpty()) {
						Iterator<String> it = tempFormElementIds.iterator();
						while (it.hasNext()) {
							String sid = it.next();
							deleteFormElementById(conn, sid, newtemplateId);
						}
					}
				}

				// Each element gets an id and version by the same rules as saveListElements,
				// except that on update the template's element list decides whether a known
				// element keeps its id.
				for (int i = 0; i < jsonarry.size(); i++) {
					JSONObject objElement = jsonarry.getJSONObject(i);
					// 获取元素编号
					String elementId = objElement.getString("id");

					String elementBbxh = "";// 版本序号
					String newelementId = "";// 新的元素编号
					int elementbbh = 0;// 版本号
					boolean isexitse = ElementFactory.getInstance().getElementsMap().containsKey(elementId);
					if (newtemplate) {
						if (isexitse) {
							newelementId = IDGenerator.getInstance().generate();
							elementBbxh = ElementFactory.getInstance().getElement(elementId).getElementBbxh();
							elementbbh = ElementFactory.getInstance().getElement(elementId).getElementVersionNum();
						}
						else {
							elementBbxh = IDGenerator.getInstance().generate();
							newelementId = elementId;
							elementbbh = 1;
						}

					}
					else {
						if ((!newtemplate && !enabledTemplate) || isUpdate) {
							newelementId = elementId;
							if (isexitse) {
								if (isUpdate && !formElementIds.contains(elementId)) {
									newelementId = IDGenerator.getInstance().generate();
								}
								elementBbxh = ElementFactory.getInstance().getElement(elementId).getElementBbxh();
								elementbbh = ElementFactory.getInstance().getElement(elementId).getElementVersionNum();
							}
							else {
								elementBbxh = IDGenerator.getInstance().generate();
								elementbbh = 1;
							}
						}
						else {
							newelementId = IDGenerator.getInstance().generate();
							if (isexitse) {
								elementBbxh = ElementFactory.getInstance().getElement(elementId).getElementBbxh();
								elementbbh = ElementFactory.getInstance().getElement(elementId).getElementVersionNum() + 1;
							}
							else {
								elementBbxh = IDGenerator.getInstance().generate();
								elementbbh = 1;
							}
						}

					}

					// 保存具体的元素信息
					saveElement(formBeanDao, conn, newelementId, elementBbxh, elementbbh, objElement);
					// 保存关联信息
					saveTemplateChild(formBeanDao, conn, newtemplateId, newelementId, i, objElement);

					// 获取元素各种属性值
					JSONObject attrbutevalueobject = JSONObject.fromObject(objElement.getString("attrbutevalues"));
					// 保存元素属性
					saveElementAttribute(formBeanDao, conn, newelementId, objElement);

					// 只有元素组需要单独处理
					if ("GROUP_ELEMENT".equals(objElement.getString("attrbute"))) {

						// 最后执行添加元素组的控制元素
						saveGroupElement(formBeanDao, conn, newelementId, elementBbxh, elementbbh, attrbutevalueobject);

						// 获取元素组内对应的元素
						JSONArray jsonarryelements = JSONArray.fromObject(objElement.getString("elements"));

						if (null != jsonarryelements && !jsonarryelements.isEmpty()) {

							// 循环处理里面的元素，考虑到里面的元素可能还有元素组，先循环分解处理，直到最底层的元素，保存数据库，然后在自底向上回溯
							saveListElements(formBeanDao, conn, newtemplate, enabledTemplate, newelementId,
									jsonarryelements);
						}
					}
				}
			}

			conn.commit();
			if (null != formDefineSave) {
				if (newtemplate)
					formDefineSave.insertAfter(jsonTempalteattrbute);
				else
					formDefineSave.updateAfter(jsonTempalteattrbute);
			}
		}
		catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage(), e);
			JdbcDAO.rollback(conn);
			return "";
		}
		finally {
			// The connection is closed on success and on failure alike.
			CloseUtils.close(conn);
		}
		// For a new version this is the freshly generated template id, not the one in the payload.
		return newtemplateId;
	}

	/**
	 * 保存元素具体内容
	 *
	 * @param formBeanDao
	 * @param conn
	 *            数据库连接
	 * @param elementchilds
	 *            元素子内容
	 * @param newelementId
	 *            元素编号
	 */
	@SuppressWarnings({ "unchecked", RAWTYPES })
	public void saveElementChild(FormBeanDAO formBeanDao, Connection conn, String elementchilds, String newelementId) {

		// Items are stored per element in T_YDZF_DTBD_YSBZB; DM, DMNR, KZNR, PXH, SFKZ, SFYC and
		// MRZ are read with getString and so must be present on every item.
		JSONArray jsonarryelementChikds = JSONArray.fromObject(elementchilds);
		Iterator<JSONObject> iterator = jsonarryelementChikds.iterator();
		if (null != jsonarryelementChikds && !jsonarryelementChikds.isEmpty()) {

			List<JSONObject> lists = new ArrayList<JSONObject>();
			// Duplicates by the (DMNR, DM) pair are removed from the array itself, so later loops
			// see only the first one. For example, two items with DM "1" and DMNR "A" leave one.
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				JSONObject jobj = JSONObject.fromObject(obj);
				String dmnr = jobj.getString("DMNR");
				String dmz = jobj.getString("DM");
				boolean isAdd = true;
				for (JSONObject jSONObject : lists) {
					if (dmnr.equals(jSONObject.get("DMNR")) && dmz.equals(jSONObject.get("DM"))) {
						isAdd = false;
						iterator.remove();
						break;
					}
				}
				if (isAdd) {
					lists.add(jobj);
				}
			}
			// 如果是更新状态，删除本次未提交的旧值
			if (isUpdate) {
				StringBuffer xhs = new StringBuffer();
				for (int m = 0; m < jsonarryelementChikds.size(); m++) {
					JSONObject objgroupElementChid = jsonarryelementChikds.getJSONObject(m);
					if (objgroupElementChid.containsKey("XH") && StringUtils.isNotEmpty(objgroupElementChid.getString("XH"))) {
						if (xhs.length() > 0) {
							xhs.append(',');
						}
						xhs.append("'" + objgroupElementChid.getString("XH").replace("'", "''") + "'");
					}
				}

				deleteElementChild(conn, newelementId, xhs.toString());
			}
			for (int m = 0; m < jsonarryelementChikds.size(); m++) {

				JSONObject objgroupElementChid = jsonarryelementChikds.getJSONObject(m);

				Map<String, Object> elementchids = new HashMap<>();
				String dm = "";
				String dmnr = "";
				String kznr = "";
				// A fresh XH is used unless this is an update and the item already carries one, so
				// existing items keep their key.
				String xh = IDGenerator.getInstance().generate();
				int pxh = 0;// 排序号

				if (StringUtils.isNotEmpty(objgroupElementChid.getString("DM")))
					dm = objgroupElementChid.getString("DM").trim();
				if (StringUtils.isNotEmpty(objgroupElementChid.getString("DMNR")))
					dmnr = objgroupElementChid.getString("DMNR").trim();
				if (StringUtils.isNotEmpty(objgroupElementChid.getString("KZNR")))
					kznr = objgroupElementChid.getString("KZNR").trim();
				// PXH must be numeric when present; otherwise parseInt throws, which rolls
				// everything back when reached through saveOrUpdateNewForm.
				if (StringUtils.isNotEmpty(objgroupElementChid.getString("PXH")))
					pxh = Integer.parseInt(objgroupElementChid.getString("PXH").trim());

				if (isUpdate && objgroupElementChid.containsKey("XH") && StringUtils.isNotEmpty(objgroupElementChid.getString("XH"))) {
					xh = objgroupElementChid.getString("XH");
				}
				elementchids.put("XH", xh);
				elementchids.put("YSBH", newelementId);
				elementchids.put("DM", dm);
				elementchids.put("DMNR", dmnr);
				elementchids.put("SFZSBB", sfzsbb);
				elementchids.put("KZNR", kznr);

				elementchids.put("SFKZ", objgroupElementChid.getString("SFKZ").trim());
				elementchids.put("SFYC", objgroupElementChid.getString("SFYC").trim());
				elementchids.put("MRZ", objgroupElementChid.getString("MRZ").trim());
				elementchids.put("PXH", pxh);

				formBeanDao.save(conn, "T_YDZF_DTBD_YSBZB", elementchids);
			}

		}
	}

	/**
	 * 删除元素下拉属性值内容
	 *
	 * @param conn
	 *            数据库连接
	 * @param ysbh
	 *            元素编号
	 * @param xhs
	 *            元素子编号
	 * @return
	 */
	public int deleteElementChild(Connection conn, String ysbh, String xhs) {
		// Each XH value gets its own named parameter (#XH0#, #XH1#, ...), so the values are bound
		// rather than spliced into the SQL text. With no XH every child row of the element is deleted.
		List<String> xhValues = splitXhList(xhs);
		// For example, xhs "'a','b''c'" splits to a and b'c, giving "XH NOT IN (#XH0#,#XH1#)" with
		// each value bound as VARCHAR.
		StringBuilder placeholders = new StringBuilder();
		for (int k = 0; k < xhValues.size(); k++) {
			if (k > 0) {
				placeholders.append(',');
			}
			placeholders.append("#XH").append(k).append('#');
		}
		String deletesql = "DELETE FROM  T_YDZF_DTBD_YSBZB  WHERE YSBH=#YSBH#" + (xhValues.isEmpty() ? "" : " AND XH NOT IN (" + placeholders + ")");
		JdbcDAO dao = new JdbcDAO();
		NamedQueryHelper query = new NamedQueryHelper(deletesql);
		query.bindParameter("YSBH", Types.VARCHAR, String.valueOf(ysbh));
		for (int k = 0; k < xhValues.size(); k++) {
			query.bindParameter("XH" + k, Types.VARCHAR, xhValues.get(k));
		}

		return dao.executeSQL(conn, query);
	}

	/**
	 * Splits a comma-separated list. Quoted items use doubled quotes for a literal quote, and
	 * unquoted items are trimmed. An unclosed quote, or text after a closing quote before the next
	 * comma, throws IllegalArgumentException.
	 */
	private static List<String> splitXhList(String xhs) {
		List<String> values = new ArrayList<String>();
		// String.valueOf turns a null list into the text "null", which parses as one unquoted
		// value.
		String text = String.valueOf(xhs);
		int len = text.length();
		int pos = 0;
		while (pos < len) {
			while (pos < len && Character.isWhitespace(text.charAt(pos)))
				pos++;
			if (pos >= len)
				break;
			StringBuilder value = new StringBuilder();
			if (text.charAt(pos) == '\'') {
				pos++;
				boolean closed = false;
				while (pos < len) {
					char c = text.charAt(pos++);
					if (c == '\'') {
						if (pos < len && text.charAt(pos) == '\'') {
							value.append('\'');
							pos++;
						}
						else {
							closed = true;
							break;
						}
					}
					else {
						value.append(c);
					}
				}
				if (!closed)
					throw new IllegalArgumentException("xhs");
				while (pos < len && Character.isWhitespace(text.charAt(pos)))
					pos++;
				if (pos < len && text.charAt(pos) != ',')
					throw new IllegalArgumentException("xhs");
				values.add(value.toString());
			}
			else {
				while (pos < len && text.charAt(pos) != ',')
					value.append(text.charAt(pos++));
				values.add(value.toString().trim());
			}
			// Steps over the comma; a trailing comma ends the loop without adding an empty item,
			// while an empty unquoted item between commas is kept as "".
			pos++;
		}
		return values;
	}

	/**
	 * 删除元素
	 *
	 * @param ysbh
	 *            元素编号
	 * @param mbbh
	 */
	public int deleteFormElementById(Connection conn, String ysbh, String mbbh) throws Exception {

		// Deletes the template link first, then the element itself; the element is deleted as a
		// group when ElementFactory holds it as GROUP_ELEMENT.
		StringBuffer deletesql = new StringBuffer();
		// 删除模板和元素的关联关系
		deletesql.append("DELETE FROM T_YDZF_DTBD_MBZB WHERE YSBH=#YSBH# AND MBBH=#MBBH# ");
		JdbcDAO dao = new JdbcDAO();

		NamedQueryHelper queryDeletesql = new NamedQueryHelper(deletesql.toString());
		queryDeletesql.bindParameter("YSBH", Types.VARCHAR, ysbh);
		queryDeletesql.bindParameter("MBBH", Types.VARCHAR, mbbh);
		// The count starts at 1, so the result is 1 plus the rows reported. For example, one link
		// row and one element give 3.
		int i = 1;
		int rows = 0;
		try {

			i += dao.executeSQL(conn, queryDeletesql);

			Element element = ElementFactory.getInstance().getElement(ysbh);
			if (null != element && element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
				i += ElementFactory.getInstance().deleteElementGroupByGroupId(conn, ysbh);
			}
			else {
				i += ElementFactory.getInstance().deleteElementById(conn, ysbh);
			}
			rows = i;
		}
		catch (Exception e) {
			i = 0;
			LoggerUtil.error(getClass(), e.getMessage());
			// Any failure becomes a PlatformException; only the message of the original exception
			// is logged, and it is not attached as cause here.
			throw new PlatformException("删除元素组里面的元素报错、、、、");
		}
		return rows;

	}

	/**
	 * 删除元素组
	 *
	 * @param ysbh
	 *            元素编号
	 * @param groupId
	 *            元素组编号
	 */
	public int deleteGroupElementById(Connection conn, String ysbh, String groupId) throws Exception {
		// 删除组和元素的关联关系
		String deleteElementGroupsql = "DELETE FROM T_YDZF_DTBD_YSZZB WHERE YSBH=#YSBH# AND YSZBH=#YSZBH# ";
		JdbcDAO dao = new JdbcDAO();
		NamedQueryHelper querydeleteElementGroupsql = new NamedQueryHelper(deleteElementGroupsql);
		querydeleteElementGroupsql.bindParameter("YSBH", Types.VARCHAR, ysbh);
		querydeleteElementGroupsql.bindParameter("YSZBH", Types.VARCHAR, groupId);
		// As in deleteFormElementById, the result is 1 plus the rows reported by the link and
		// element deletes.
		int i = 1;
		int rows = 0;
		try {

			i += dao.executeSQL(conn, querydeleteElementGroupsql);
			i += ElementFactory.getInstance().deleteElementById(conn, ysbh);
			rows = i;

		}
		catch (Exception e) {
			i = 0;
			LoggerUtil.error(getClass(), e.getMessage());
			// Unlike deleteFormElementById, the original exception is kept as the cause.
			throw new PlatformException("删除元素组里面的元素报错、、、、", e);
		}

		return rows;
	}

	/**
	 * 获取表单版本明
	 *
	 * @param bbxh
	 *            版本序号
	 * @return
	 */
	public int getFormNumsByBbxh(String bbxh) {
		// Counts loaded forms whose version sequence equals bbxh, plus one when not updating. For
		// example, two matches give 3 for a new save and 2 on update.
		int i = 0;
		Map<String, Form> formsMap = FormFactory.getInstance().getFormsMap();
		Set<String> formKeys = formsMap.keySet();
		if (null != formKeys && !formKeys.isEmpty()) {
			for (String formId : formKeys) {
				Form form = formsMap.get(formId);
				if (null != form && form.getFormVersionId().equals(bbxh))
					i++;

			}
		}
		if (!isUpdate)
			i++;
		return i;

	}
}
