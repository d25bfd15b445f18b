/*
 * Backs the business-module screens: paged lists of modules and dynamic form templates, loading
 * one module with its form links, saving or deleting modules, and saving or reading a workflow
 * definition with its field mappings. The module tables, form-relation rows and flow-business rows
 * all go through bizModuleDAO, while the T_WORKFLOW_YWLCDY row is inserted with FormBeanDAO and
 * read or updated through dynamicFormService. Saving a module always rewrites its form relations,
 * and saving a flow definition rewrites its flow-business rows and then writes the flow number and
 * name back onto the module identified by MKXH. Most public methods log and wrap failures in
 * BizModuleException; queryFlowDefine, queryAllFlow and queryLclxxhByMBBH let exceptions pass
 * through unwrapped.
 */
package com.fenrito.dynamicform.bizmodule.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.bizmodule.dao.BizModuleDAO;
import com.fenrito.dynamicform.bizmodule.exception.BizModuleException;
import com.fenrito.dynamicform.bizmodule.service.IBizModuleService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.PinYinHelper;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Title: Service实现</p>
 */
@Service("BizModuleService")
public class BizModuleServiceImpl extends BaseService implements IBizModuleService{

	/**
	 * Serves every module, form-relation and flow-business query and write in this class.
	 */
	@Autowired
	private  BizModuleDAO bizModuleDAO;
	/**
	 * Reads and updates the workflow definition row, addressed by table name, primary column and
	 * primary value.
	 */
	@Autowired
	private IDynamicFormService dynamicFormService;
	
	/**
	 * 查询BizModule数据
	 * 
	 * @param pageNum 当前页数
	 * @param pageSize 每页记录条数
	 * @param modelInfo 查询参数
	 * @return PlatformPageInfo<Map<String,Object>>
	 * @throws BizModuleException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PlatformPageInfo<Map<String, Object>> queryBizModules(
			int pageNum, int pageSize, Map<String, Object> modelInfo) throws BizModuleException {
		try {
			modelInfo = this.modelHandel(modelInfo);
			DataHelper.startPage(pageNum, pageSize);
			
			// Each order entry is a map with "field" and "direction"; for example
			// [{field:CJSJ,direction:desc},{field:MKMC}] produces "CJSJ DESC, MKMC ASC".
			List<Map<String, Object>> orders = (List<Map<String, Object>>)modelInfo.get("order");
			StringBuffer orderByStr = new StringBuffer();
			if (CollectionUtils.isNotEmpty(orders)) {
				for (Map<String, Object> order : orders) {
					String field = MapUtils.getString(order, "field");
					String direction = MapUtils.getString(order, "direction");
					// 排序字段直接拼入SQL,只接受普通列名
					if (field == null || !field.matches("[A-Za-z0-9_.]+")) {
						continue;
					}
					if (orderByStr.length() > 0) {
						orderByStr.append(", ");
					}
					// Any direction other than "desc", in any letter case, including a missing
					// one, becomes ASC.
					orderByStr.append(field).append(" ").append("desc".equalsIgnoreCase(direction) ? "DESC" : "ASC");
				}
			}
			// This paging call carries the assembled order clause, which is empty when no entry
			// passed the column-name check.
			DataHelper.startPage(pageNum, pageSize, orderByStr.toString());
			// Applies SQLUtils.fillLike to the MKMC search value before the map reaches the DAO.
			SQLUtils.fillLike(modelInfo, "MKMC");
			List<Map<String, Object>> results = bizModuleDAO.queryBizModules(modelInfo);
			PlatformPageInfo<Map<String, Object>> page = new PlatformPageInfo<Map<String, Object>>(results);
			return page;
		} catch (Exception e) {
			SysLog.error(this.getClass(), "查询BizModule数据出错", e);
			throw new BizModuleException("查询BizModule数据出错", e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getBizModuleById(Map<String, Object> modelInfo)
			throws BizModuleException {
		try {
			Map<String, Object> map = bizModuleDAO.getBizModuleById(modelInfo);
			// An empty or absent module row is returned as is, so no GNZB or DZBD keys are added.
			if(CollectionUtils.isEmpty(map)){
				return map;
			}
			// The same search map, with its MKXH, selects the module's form relation rows.
			List<Map<String, Object>> relations = bizModuleDAO.queryFormRelations(modelInfo);
			if(CollectionUtils.isEmpty(relations)){
				return map;
			}
			String formKey = "MBBH";
			String formName = "MBMC";
			String versionKey = "BBH";
			List<Map<String, Object>> actionForms = new ArrayList<Map<String, Object>>();
			for(Map<String, Object> relation : relations){
				// A relation flagged SFMKZB "1" is the module's main form and is copied onto
				// GNZB/GNZBMC; if several carry the flag, the last one read wins.
				if("1".equals(MapUtils.getString(relation, "SFMKZB"))){
					map.put("GNZB", MapUtils.getString(relation, formKey));
					map.put("GNZBMC", MapUtils.getString(relation, formName));
				}else{
					Map<String, Object> actionForm = new HashMap<String, Object>();
					actionForm.put(formKey, MapUtils.getString(relation, formKey));
					actionForm.put(formName, MapUtils.getString(relation, formName));
					actionForm.put(versionKey, MapUtils.getString(relation, versionKey));
					actionForms.add(actionForm);
				}
			}
			// DZBD is set even when every relation was the main form, in which case it is an empty
			// list.
			map.put("DZBD", actionForms);
			return map;
		} catch (Exception e) {
			SysLog.error(this.getClass(), "根据Id查询BizModule数据出错", e);
			throw new BizModuleException("根据Id查询BizModule数据出错", e);
		}
	}

	/**
	 * 保存BizModule数据
	 * @param model 数据模型
	 * @return int
	 * @throws BizModuleException
	 */
	@Override
	public int saveBizModule(Map<String, Object> model) throws BizModuleException {
		try {
			model = this.modelHandel(model);
			int count = 0;
			// An empty MKXH skips the lookup and counts as new; otherwise existence depends on
			// getBizModuleById finding the row.
			if (this.isExist(model)) {
				model.put("XGSJ", new Date(System.currentTimeMillis()));
				count = this.updateBizModule(model);
			} else {
				createBaseInfo(model);
				// The new key is assigned after createBaseInfo, so the insert and the form
				// relations written afterwards share this MKXH.
				model.put("MKXH", Toolkit.getID());
				count = this.addBizModule(model);
			}
			return count;
		} catch (Exception e) {
			SysLog.error(this.getClass(), "保存BizModule数据出错", e);
			throw new BizModuleException("保存BizModule数据出错", e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public int deleteBizModule(Map<String, Object> infos)
			throws BizModuleException {
		try {
			List<String> delXhs = new ArrayList<String>();
			// Expects infos to hold "models", a list of maps each carrying MKXH; a missing list
			// ends in the wrapped exception.
			List<Map<String, Object>> modelInfos = (List<Map<String, Object>>) infos.get("models");
			for (Map<String, Object> modelInfo : modelInfos) {
				delXhs.add(MapUtils.getString(modelInfo, "MKXH"));
			}
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("delXHs", delXhs);
			return bizModuleDAO.deleteBizModule(info);
		} catch (Exception e) {
			SysLog.error(this.getClass(), "删除BizModule数据出错", e);
			throw new BizModuleException("删除BizModule数据出错", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public PageInfo<Map<String, Object>> queryDtbds(int pageNum, int pageSize,
			Map<String, Object> searchInfo) throws BizModuleException {
		try {
			DataHelper.startPage(pageNum, pageSize);
			
			List<Map<String, Object>> orders = (List<Map<String, Object>>)searchInfo.get("order");
			StringBuffer orderByStr = new StringBuffer();
			if (CollectionUtils.isNotEmpty(orders)) {
				for (Map<String, Object> order : orders) {
					String field = MapUtils.getString(order, "field");
					String direction = MapUtils.getString(order, "direction");
					// 排序字段直接拼入SQL,只接受普通列名
					if (field == null || !field.matches("[A-Za-z0-9_.]+")) {
						continue;
					}
					if (orderByStr.length() > 0) {
						orderByStr.append(", ");
					}
					orderByStr.append(field).append(" ").append("desc".equalsIgnoreCase(direction) ? "DESC" : "ASC");
				}
			}
			// Unlike queryBizModules, the template name filter here is MBMC and no modelHandel
			// step runs.
			SQLUtils.fillLike(searchInfo, "MBMC");
			DataHelper.startPage(pageNum, pageSize, orderByStr.toString());
			List<Map<String, Object>> results = bizModuleDAO.queryDtbds(searchInfo);
			PlatformPageInfo<Map<String, Object>> page = new PlatformPageInfo<Map<String, Object>>(results);
			return page;
		} catch (Exception e) {
			SysLog.error(this.getClass(), "查询动态表单模板数据出错", e);
			throw new BizModuleException("查询动态表单模板数据出错", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public int saveFlowDefinition(Map<String, Object> model)
			throws BizModuleException {
		try {
			// An empty LCBH means a new definition: it gets a generated number and the full set of
			// defaults from initFlowBaseInfo before insertion.
			String lcbh = MapUtils.getString(model, "LCBH");
			if(StringUtils.isEmpty(lcbh)){
				lcbh = Toolkit.getID();
				model.put("LCBH", lcbh);
				this.initFlowBaseInfo(model);
				new FormBeanDAO().insert(null, "T_WORKFLOW_YWLCDY", model);
			}else{
				// The update works on a copy so that model keeps bizConfig and MKXH for the steps
				// below; LCBH, CJR, CJSJ, SSXT, SFYX, token, bizConfig and MKXH are removed from
				// that copy only.
				Map<String, Object> updateInfo = new HashMap<String, Object>();
				updateInfo.putAll(model);
				this.createBaseInfo(updateInfo);
				updateInfo.remove("LCBH");
				updateInfo.remove("CJR");
				updateInfo.remove("CJSJ");
				updateInfo.remove("SSXT");
				updateInfo.remove("SFYX");
				updateInfo.remove("token");
				updateInfo.remove("bizConfig");
				updateInfo.remove("MKXH");
				
				Map<String, Object> dynaform = new HashMap<String, Object>();
				dynaform.put("table", "T_WORKFLOW_YWLCDY");
				dynaform.put("primaryColumn", "LCBH");
				dynaform.put("primaryValue", lcbh);
				dynaform.put("info", updateInfo);
				Map<String, Object> data=new HashMap<String,Object>();
				data.put("dynaform", dynaform);
				dynamicFormService.update(data);
			}
			// Starts at 1 for the definition row just written; with 2 old relations deleted and 3
			// configs inserted, the module sync brings the total to 1+2+3+1=7 if each update
			// reports one row.
			int count = 1;
			Map<String, Object> delInfos = new HashMap<String, Object>();
			delInfos.put("LCBH", lcbh);
			// All existing flow-business rows for this flow are removed first, so the configs
			// below replace them rather than add to them.
			count += bizModuleDAO.deleteFlowBizRelation(delInfos);
			List<Map<String, Object>> bizConfigs = (List<Map<String, Object>>)model.get("bizConfig");
			// When no configs are sent, the method returns before the module sync, so the module
			// keeps its previous LCLXXH and LCLXMC.
			if(CollectionUtils.isEmpty(bizConfigs)){
				return count;
			}
			for(Map<String, Object> config : bizConfigs){
				// Configs without an LCZD mapping field are skipped and not stored.
				if(!config.containsKey("LCZD")){
					continue;
				}
				config.put("BH", Toolkit.getID());
				config.put("LCBH", lcbh);
				createBaseInfo(config);
				if(!config.containsKey("YWBDS")){
					config.put("YWBDS", "");
				}
				count += bizModuleDAO.addFlowBizRelation(config);
			}
			//同步到BizModule
			Map<String, Object> updateInfo = new HashMap<String, Object>();
			// Writes the flow number and name onto the module given by model's MKXH, linking the
			// module to this flow.
			updateInfo.put("LCLXXH", lcbh);
			updateInfo.put("LCLXMC", MapUtils.getString(model, "LCMC"));
			updateInfo.put("MKXH", MapUtils.getString(model, "MKXH"));
			createBaseInfo(updateInfo);
			count += bizModuleDAO.updateBizModule(updateInfo);
			return count;
		} catch (Exception e) {
			SysLog.error(this.getClass(), "保存流程定义数据出错", e);
			throw new BizModuleException("保存流程定义数据出错", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> queryFlowDefine(Map<String, Object> searchInfo)
			throws BizModuleException {
		Map<String, Object> mapInfo = new HashMap<String, Object>();
		Map<String, Object> tableInfo = new HashMap<String, Object>();
		tableInfo.put("table", "T_WORKFLOW_YWLCDY");
		tableInfo.put("primaryColumn", "LCBH");
		String lcbh = MapUtils.getString(searchInfo, "LCBH");
		tableInfo.put("primaryValue", lcbh);
		mapInfo.put("dynaform", tableInfo);
		// The definition row is fetched by LCBH, and the same search map then selects its
		// flow-business rows, which get YWMC labels before being attached as bizConfig.
		Map<String, Object> ywlcdy=dynamicFormService.get(mapInfo);
		List<Map<String, Object>> flowBizRelations = bizModuleDAO.queryFlowBizRelations(searchInfo);
		this.fillFieldExplain(flowBizRelations);
		ywlcdy.put("bizConfig", flowBizRelations);
		return ywlcdy;
	}
	
	@Override
	public List<Map<String, Object>> queryAllFlow(Map<String, Object> searchInfo)
			throws BizModuleException {
		return bizModuleDAO.queryAllFlow(searchInfo);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String queryLclxxhByMBBH(String mbbh) throws BizModuleException {
		Map<String, Object> searchInfo = new HashMap<String, Object>();
		searchInfo.put("MBBH", mbbh);
		// Returns an empty string when no row matches, and otherwise the LCLXXH of the first row
		// only.
		String lclxxh = "";
		List<Map<String, Object>> results = bizModuleDAO.queryLclxxhByMBBH(searchInfo);
		if(CollectionUtils.isNotEmpty(results)){
			lclxxh = MapUtils.getString(results.get(0), "LCLXXH");
		}
		return lclxxh;
	}

	/**
	 * 判断数据是否存在
	 * @return
	 */
	private boolean isExist(Map<String, Object> model) {
		boolean result = true;
		if("".equals(MapUtils.getString(model, "MKXH"))){
			return false;
		}
		// Errors from getBizModuleById arrive already wrapped and propagate to saveBizModule's
		// catch.
		if(null == this.getBizModuleById(model)){
			result = false;
		}
		return result;
	}

	/**
	 * 添加BizModule数据
	 * @param model 数据模型
	 * @return int
	 */
	private int addBizModule(Map<String, Object> model) {
		// The count adds the module insert to every row deleted and inserted by saveFormRelation.
		int count = bizModuleDAO.addBizModule(model);
		count += this.saveFormRelation(model);
		return count;
	}

	/**
	 * 修改BizModule数据
	 * @param model 数据模型
	 * @return int
	 */
	private int updateBizModule(Map<String, Object> model) {
		int count = bizModuleDAO.updateBizModule(model);
		count += this.saveFormRelation(model);
		return count;
	}
	
	/**
	 * Replaces all form relations of the module: deletes rows by MKXH, inserts one main-form row
	 * from GNZB with SFMKZB "1", then one row per DZBD item with SFMKZB "0"; for example 3 old
	 * rows, the main form and 2 action forms give 3+1+2=6 if each insert reports one row.
	 */
	@SuppressWarnings("unchecked")
	private int saveFormRelation(Map<String, Object> model){
		if(CollectionUtils.isEmpty(model)){
			return 0;
		}
		int count = 0;
		String mkxhKey = "MKXH";
		String mkxh = MapUtils.getString(model, mkxhKey);
		Map<String, Object> deleteInfo = new HashMap<String, Object>();
		deleteInfo.put(mkxhKey, mkxh);
		count += bizModuleDAO.deleteFormRelation(deleteInfo);
		String xhKey = "XH";
		String formXhKey = "BDMBXH";
		String formFlagKey = "SFMKZB";
		Map<String, Object> relation = new HashMap<String, Object>();
		relation.put(xhKey, Toolkit.getID());
		relation.put(mkxhKey, mkxh);
		// The main-form row is inserted even when GNZB is missing, with a null BDMBXH.
		relation.put(formXhKey, MapUtils.getString(model, "GNZB"));
		relation.put(formFlagKey, "1");
		createBaseInfo(relation);
		count += bizModuleDAO.addFormRelation(relation);
		List<Map<String, Object>> list = (List<Map<String, Object>>)model.get("DZBD");
		if(CollectionUtils.isEmpty(list)){
			return count;
		}
		// The map is reused, so clear drops every key set for the main-form row, including those
		// from createBaseInfo, before each action row is rebuilt with its own fresh XH.
		relation.clear();
		for(Map<String, Object> item : list){
			relation.put(xhKey, Toolkit.getID());
			relation.put(mkxhKey, mkxh);
			relation.put(formXhKey, MapUtils.getString(item, "MBBH"));
			relation.put(formFlagKey, "0");
			createBaseInfo(relation);
			count += bizModuleDAO.addFormRelation(relation);
		}
		return count;
	}

	/**
	 * <p>Description: 模型时间处理(毫秒),根据模型实际情况修改</p>
	 * @param  model
	 */
	private Map<String, Object> modelHandel(Map<String, Object> model) {
		// Names listed here are converted in place: a Long is read as epoch milliseconds, a
		// non-empty string is parsed with DateUtil.parseDate, an empty value becomes null, and a
		// failed conversion is logged and left unchanged; with the list empty the model passes
		// through unchanged.
		List<String> columns = new ArrayList<String>();
		//业务模块,暂时无时间字段
		for(String columnName : columns){
			try {
				if(model.get(columnName) instanceof Long){
					Date date = new Date((Long) model.get(columnName));
					model.put(columnName, date);
				}else if(!"".equals(MapUtils.getString(model, columnName))){
					DateTime parseDate = DateUtil.parseDate(MapUtils.getString(model, columnName));
					Date date = new Date(parseDate.getTime());
					model.put(columnName, date);
				}else{
					model.put(columnName, null);
				}
			} catch (Exception e) {
				SysLog.error(this.getClass(), "BizModule数据时间转换异常", e);
			}
		}
		return model;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getBizMoudleMainForm(String mkxh){
		// Returns null for an empty MKXH, for a module without relations, or when no relation
		// carries SFMKZB "1".
		if(StringUtils.isEmpty(mkxh)){
			return null;
		}
		Map<String, Object> searchInfo = new HashMap<String, Object>();
		searchInfo.put("MKXH", mkxh);
		List<Map<String, Object>> relations = bizModuleDAO.queryFormRelations(searchInfo);
		if(CollectionUtils.isEmpty(relations)){
			return null;
		}
		for(Map<String, Object> relation : relations){
			if("1".equals(MapUtils.getString(relation, "SFMKZB"))){
				return relation;
			}
		}
		return null;
	}
	
	private void initFlowBaseInfo(Map<String, Object> model) {
		if(null == model){
			return;
		}
		String baseUrl = "/dynamicform/viewresolvercontroller/render/";
		// The page paths point at the module's main form; with no main form the MBBH is empty and
		// each path ends at the base URL's trailing slash.
		Map<String, Object> relation = this.getBizMoudleMainForm(MapUtils.getString(model, "MKXH"));
		String mbbh = null == relation ? "" : MapUtils.getString(relation, "MBBH");
		// PYJX holds the first letters, from PinYinHelper, of the flow name LCMC.
		model.put("PYJX", PinYinHelper.getFIRSTLETTER(MapUtils.getString(model, "LCMC")));
		model.put("QXDW", "Day");
		model.put("XRYMLJ", baseUrl + mbbh);
		model.put("QDYM", baseUrl + mbbh);
		model.put("YWLRYM", baseUrl + mbbh);
		model.put("LCSXL", "com.fenrito.dynamicform.workflow.DynamicFormWorkflow");
		model.put("SFFW", "0");
		// SSXT comes from configuration, falling back to "ebcm" when the key is not set.
		model.put("SSXT", Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId", "ebcm"));
		model.put("SFYX", "1");
		model.put("SFYXZDYLZ", "0");
		model.put("SFYZDZWCQK", "0");
		model.put("QDYMLX", "URL");
		model.put("YWNRYMLX", "URL");
		model.put("XRYMLX", "URL");
		model.put("LCMK", "DynaForm");
		model.put("BZ", "");
		model.put("SSBM", "");
		model.put("SJYWNRYM", "");
		model.put("SJJKSXL", "");
		model.put("XSTPLJ", "");
		createBaseInfo(model);
	}
	
	private void fillFieldExplain(List<Map<String, Object>> list){
		if(CollectionUtils.isEmpty(list)){
			return;
		}
		for(Map<String, Object> map : list){
			// Each flow-business row gets YWMC, the label for its LCZD, or an empty string when no
			// label matches.
			String lczd = MapUtils.getString(map, "LCZD");
			String explain = this.getExplain(lczd);
			map.put("YWMC", explain);
		}
	}
	
	private String getExplain(String lczd){
		if(StringUtils.isEmpty(lczd)){
			return "";
		}
		// keys and values are parallel arrays matched by index, for example "lxr" is at index 7
		// and yields "联系人"; matching is exact and case-sensitive, so "LXR" yields "".
		String[] keys = {"dwdz","dwbh","frdb","frdh","frsj","fryx","jdb","lxr","lxrdh","lxrsj","lxryx","rwms",
				"slr","xzqh","ywbm","orgId","yzbm","workflowId","businessId","dwmc"};
		String[] values = {"单位地址","单位编号","法人代表","法人电话","法人手机","法人邮箱","街道办","联系人","联系人电话","联系人手机","联系人邮箱",
				"任务描述","受理人","行政区划","业务部门","组织代码","邮政编码","流程实例编号","业务编号","单位名称/任务名称"};
		int index = -1;
		for(int i = 0;i<keys.length;i++){
			if(keys[i].equals(lczd)){
				index = i;
				break;
			}
		}
		return index < 0 ? "" : values[index];
	}
}
