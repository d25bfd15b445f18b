/*
 * Loads a published form model by version number and prepares it for display. That preparation
 * fills element default values from linked tables, applies the current user's per-column
 * permissions, and in view mode marks elements read-only before the authority renderer runs. It
 * saves form data as one commit on the form's own connection: main table, hooks from a
 * configurable bean, a relation table on the default datasource, and a data-trail record written
 * on a background thread. Workflow starts only when no record exists for the id and template.
 * Deletion wraps configurable before and after hooks around one commit.
 */
package com.fenrito.dynamicform.viewresolver.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.helper.FormDataSave;
import com.fenrito.dynamicform.helper.IFormDataDelete;
import com.fenrito.dynamicform.helper.IFormDataSave;
import com.fenrito.dynamicform.helper.IFormPhysicalTableHelper;
import com.fenrito.dynamicform.render.DynamicFormAuthorityRenderContext;
import com.fenrito.dynamicform.utils.DBTypeUtil;
import com.fenrito.dynamicform.utils.DynamicFormDBUtils;
import com.fenrito.dynamicform.utils.DynamicHelperBuilder;
import com.fenrito.dynamicform.utils.JdbcDAOUtils;
import com.fenrito.dynamicform.viewresolver.dao.ViewResolverDAO;
import com.fenrito.dynamicform.viewresolver.exception.ViewResolverException;
import com.fenrito.dynamicform.viewresolver.model.DynamicFormConstant;
import com.fenrito.dynamicform.viewresolver.service.IDynamicFormRecordService;
import com.fenrito.dynamicform.viewresolver.service.IViewResolverService;
import com.fenrito.dynamicform.workflow.service.IWorkFlowStart;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datarecord.model.OperationType;
import com.fenrito.platform.common.component.datarecord.service.impl.DataRecordServiceImpl;
import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.system.commoncode.service.ICommonCodeService;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.workflow.engine.WorkflowFactory;
import com.fenrito.platform.v3.workflow.tools.ConnectionHelper;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * getCurrUser, used for permission lookup and workflow step lookup, is inherited from BaseService,
 * not defined here.
 */
@Service 
public class ViewResolverImpl extends BaseService implements IViewResolverService {

	/**
	 * Source of model rows, record existence counts, column permission rows and org lookups used
	 * throughout this service.
	 */
	@Autowired
	private ViewResolverDAO viewResolverDAO;
	/**
	 * Applied last in findModelByBBXH, after defaults, permissions and view-mode flags are written
	 * into the model map.
	 */
	@Autowired
	private DynamicFormAuthorityRenderContext authorityRenderContext;
	
	@Override
	public Map<String, Object> findModelByBBXH(Map<String,Object> params) throws ViewResolverException {
		
		// The "bbxh" entry is the lookup key for the model row; businessId is optional and, when
		// empty, no linked-table defaults are fetched.
		String mbxh = MapUtils.getString(params, "bbxh");
		// 增加当前业务主键ID
		String businessId = MapUtils.getString(params, "businessId");
		
		Map<String, Object> map = viewResolverDAO.findModelByBBXH(mbxh);
		// An empty or missing row means no model structure was generated for this version, so the
		// caller gets a ViewResolverException instead of an empty map.
		if(CollectionUtils.isEmpty(map)){
			LoggerUtil.error(this.getClass(), "获取表单物理表结构异常,【mbxh】:"+mbxh);
			throw new ViewResolverException("还没生成模板结构,请先发布版本！");
		}else{
			try {
				// Only a Clob value is converted; a String value is left as is, so later toString
				// and JSON parsing work for both column types.
				if(map.get("MODELJSON") instanceof Clob){
					map.put("MODELJSON", JdbcDAOUtils.ClobToString((Clob)map.get("MODELJSON")));
				}
			} catch (Exception e) {
				LoggerUtil.error(this.getClass(), "获取表单物理表结构异常"+e.getMessage(),e);
				throw new ViewResolverException("Oracl版本Clob字段转换失败："+e.getMessage());
			}
		}
		//获取主表名称
		String tableName = "";
		// The main table is the "table" entry of the first item from getAllTables; with no
		// TEMPLATEID or no tables, tableName stays "" and the permission lookup runs with an empty
		// table name.
		if(StringUtils.isNotEmpty(map.get("TEMPLATEID"))){
			Form form = FormFactory.getInstance().getForm(map.get("TEMPLATEID").toString());
			try {
				List<Map<String, Object>> childFormTbales = form.getAllTables();
				if(CollectionUtils.isNotEmpty(childFormTbales)){
					tableName = null == childFormTbales.get(0).get("table")?"":childFormTbales.get(0).get("table").toString();
				}
			} catch (Exception e) {
				LoggerUtil.error(this.getClass(), "获取表单物理表结构异常"+e.getMessage(),e);
				throw new ViewResolverException("获取表单物理表结构异常："+e.getMessage());
			}
		}
		
		// An empty model JSON returns the map at once, so the view-mode flags and authority
		// rendering below are skipped for it.
		String s = map.get("MODELJSON")==null?null:map.get("MODELJSON").toString();
		if(StringUtils.isEmpty(s)){
			return map;
		}
		
		try {
			Map<String, Object> propertiesMap = JsonHelper.jsonString2Map(s);
			// Elements are processed only when "child" is a non-empty list; the result is written
			// back only when non-empty, otherwise the original JSON is kept.
			if(CollectionUtils.isNotEmpty(propertiesMap)&&null!=propertiesMap.get("child")&&!((List<Map<String, Object>> )propertiesMap.get("child")).isEmpty()){
				//获取默认获取数据能获取到值的元素
				List<Map<String, Object>> list = handleElements((List<Map<String, Object>> )propertiesMap.get("child"),businessId,tableName) ;
				if(CollectionUtils.isNotEmpty(list)){
					propertiesMap.put("child", list);
					map.put("MODELJSON", JsonHelper.parseObject(propertiesMap));
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取数据异常"+e, e);
			throw new ViewResolverException("获取数据异常"+e.getMessage());
		}
		
		// 业务定义查看权限
		if (MapUtils.getBoolean(params,
			"isView")) {
		    // View mode reparses the already processed MODELJSON, so the defaults and permissions
		    // set above are kept while read-only flags are added.
		    String modelJson = MapUtils.getString(map,
			    "MODELJSON");
		    // 获取添加页面所有的按钮，子表元素集合
		    Map<String, Object> modelMap = JsonHelper
			    .jsonString2Map(modelJson);
		    List<Map<String, Object>> btns = (List<Map<String, Object>>) modelMap
			    .get("btns");
		    List<Map<String, Object>> childs = (List<Map<String, Object>>) modelMap
			    .get("child");
		    // 如果业务定义权限控制是查看则都为只读元素
		    if (CollectionUtils.isNotEmpty(btns)) {
			for (Map<String, Object> btn : btns) {
			    btn.put("readonly", true);
			}
		    }
		    if (CollectionUtils.isNotEmpty(childs)) {
			for (Map<String, Object> child : childs) {
			    // For a dynamic sub-table group, only its inner elements become read-only; any
			    // other top-level element is flagged itself.
			    if (StringUtils.isNotEmpty(MapUtils.getString(child,
				    "dynatable"))) {
				List<Map<String, Object>> childList = (List<Map<String, Object>>) child
					.get("child");
				if (CollectionUtils.isNotEmpty(childList)) {
				    for (Map<String, Object> element : childList) {
					element.put(
						"readonly",
						true);
				    }
				}
			    } else {
				child.put("readonly",
					true);
			    }
			}
		    }
		    // The child maps were changed in place, so "child" already carries the flags; the same
		    // list is also stored under "childs".
		    modelMap.put("btns", btns);
		    modelMap.put("childs",
			    childs);
		    map.put("MODELJSON",
			    JsonHelper.parseObject(modelMap));
		}

		// 控制按钮和元素的渲染
		authorityRenderContext.render(params, map);

		return map;
	}
	@Override
	public List<Map<String, Object>> getAllModelConfigs() {
		// Pass-through to the DAO with no filtering or Clob conversion.
		return viewResolverDAO.getAllModelConfigs();
	}

	/**
	 * 表单数据保存
	 */
	public int saveForm(Map<String, Object> param, JSONObject recordInfo, String recodeId, String templateId,String clientType) throws ViewResolverException{
		// Runs before the try block, so an empty submission raises a plain NullPointerException
		// rather than a ViewResolverException.
		if(StringUtils.isEmpty(recordInfo)){
			throw new NullPointerException("提交表单数据为空!");
		}
		// Sum of the rows reported by the main-table save and the relation-table save.
		int count = 0;// 影响的记录数
		Connection connection = null;
		Connection defaultConnection = null;
		try {
			// A new id is also put into param so that the hooks and the data-trail record see the
			// same id.
			if (StringUtils.isEmpty(recodeId)) {// 新增的话，recodeId为空的话，自动生成，否则更新
				recodeId = Toolkit.getID();
				param.put("recodeId", recodeId);
			}
			// 数据源
			Form form = FormFactory.getInstance().getForm(templateId);
			param.put("dataSource", form.getDataSource());
			// The form's own connection carries the main-table write, the workflow action info,
			// the commit and the rollback.
			connection = form.getConnection();

			FormDataSave formsave = new FormDataSave(form.getDataSource());
			IFormPhysicalTableHelper helper = DynamicHelperBuilder.getHelper(form.getDataSource());
			helper.setForm(form);
			formsave.setClientType(clientType);
			formsave.setForm(form);
			formsave.setRecordId(recodeId);

			// Never null in practice when the bean lookup succeeds, because a default bean name is
			// used when no hook is configured; 0 below then means no hook was found.
			IFormDataSave formDataSave = getFormDataSaveImpl(form);

			int saveOrUpdate = 0;//  默认为0  1新增 2更新
			if (formDataSave != null) {
				//判断RECORDID是否存在
				FormBeanDAO formBeanDAO = new DynamicFormDBUtils().getFormBeanDao();
				formBeanDAO.setDsJndi(form.getDataSource());
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put(form.getFormTablePrimaryKey(), recodeId);
				// Existence is checked by primary key on the form's table through the same
				// connection, which decides between insert (1) and update (2) hooks.
				boolean isExist = formBeanDAO.isExistsByKey(connection,
						form.getFormTable(), paramMap);
				if (!isExist) {
					saveOrUpdate = 1;
				} else {
					saveOrUpdate = 2;
				}
			}

			// Auto-commit is switched off before any write, so the main-table save and action info
			// are committed together at the end.
			connection.setAutoCommit(false);

			param.put("tableName", form.getFormTable());
			param.put("primaryKey", form.getFormTablePrimaryKey());
			param.put("operateType", saveOrUpdate);

			if (saveOrUpdate == 1) {
				formDataSave.insertBefor(param);
			}
			if (saveOrUpdate == 2) {
				formDataSave.updateBefor(param);
			}
			// 判断物理表是否存在
			boolean isExist = FormFactory.getInstance().isExistTable(form.getFormTable(),
					form, connection);
			// Checked after the before-hook has run, so a missing table still lets insertBefor or
			// updateBefor execute first.
			if (!isExist) {
				LoggerUtil.error(this.getClass(), "保存表单数据异常");
				throw new ViewResolverException("表单保存异常,物理表可能不存在！");
			}
			// 表单数据保存
			if (StringUtils.isEmpty(recordInfo.get(form.getFormTablePrimaryKey()))) {
				// Fills the primary key into the recordInfo argument only when that key is blank
				// there.
				recordInfo.put(form.getFormTablePrimaryKey(), recodeId);
			}
			// The saved rows are parsed from param's "recordInfo" entry, not from the recordInfo
			// argument, so callers must put the record JSON into param.
			String recordInfoStr = MapUtils.getString(param, "recordInfo");
			JSONObject data = JSONObject.fromObject(recordInfoStr);
			// 主表数据保存
			count += formsave.saveDtbdTable(connection, data);
			
			// Workflow action info is written only when both the step number and actionId are
			// present, inside the same transaction as the main table.
			String bzbh = MapUtils.getString(param, "bzbh");
			String actionId = MapUtils.getString(param, "actionId");
			if(StringUtils.isNotEmpty(bzbh) && StringUtils.isNotEmpty(actionId)){
				WorkflowFactory.getWorkflowManager().saveActionInfo(connection,actionId,bzbh,Toolkit.getCurrUser().getId());
			}
			
			// The relation table lives on the default datasource; only connection is committed
			// below, and this method does not change defaultConnection's auto-commit setting.
			defaultConnection = DataSourceHelper.getConnection("jdbc/default");
			// 表单数据关系表保存
			count += formsave.saveDtbdZb(defaultConnection,data);

			// After-hooks and the trail record run before the commit; the trail write happens on
			// its own thread, outside this transaction.
			if (saveOrUpdate == 1) {
				formDataSave.insertAfter(param);
				// 保存数据留痕信息
				saveToDataRecordZb(param, OperationType.ADD);
			}
			if (saveOrUpdate == 2) {
				formDataSave.updateAfter(param);
				// 保存数据留痕信息
				saveToDataRecordZb(param, OperationType.UPDATE);
			}
			connection.commit();
			
			return count;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "保存表单数据异常", e);
			try {
				if(connection != null){
					connection.rollback();
				}
				if(defaultConnection != null){
					defaultConnection.rollback();
				}
				
			} catch (SQLException e1) {
				LoggerUtil.error(this.getClass(), "事物回滚异常", e1);
			}
			throw new ViewResolverException("表单保存异常" + e.getMessage(), e);
		} finally {
			CloseUtils.close(connection);
			CloseUtils.close(defaultConnection);
		}
		
	}
   /**
    * 获取数据保存类
    * @param form
    * @return 
    * IFormDataSave
    */
	private IFormDataSave getFormDataSaveImpl(Form form) {
		// Takes the bean name from the first external-file entry that has a FORMDATASAVEIMPL key;
		// for example [{"FORMDATASAVEIMPL":"myHook"}] gives bean "myHook", and no such entry gives
		// "DefaultFormDataSaveImpl".
		String formDataSaveImpl = null;
		String externalFileJson = form.getExternalFile();
		List<Map<String, Object>> externalFiles = JsonHelper
				.jsonArrayString2List(externalFileJson);
		for (Map<String, Object> map : externalFiles) {
			if (map.containsKey("FORMDATASAVEIMPL")) {
				formDataSaveImpl = MapUtils.getString(map, "FORMDATASAVEIMPL");
				break;
			}
		}
		IFormDataSave formDataSave = (IFormDataSave) Toolkit
				.getSpringBean(StringUtils.isNotEmpty(formDataSaveImpl) ? formDataSaveImpl
						: "DefaultFormDataSaveImpl");
		return formDataSave;
	}
	/**
	    * 获取数据删除类
	    * @param form
	    * @return 
	    * IFormDataDelete
	    */
		private IFormDataDelete getFormDataDeleteImpl(Form form) {
			// Reads the same FORMDATASAVEIMPL key and default bean name as the save lookup, so the
			// chosen bean must also implement IFormDataDelete or the cast fails.
			String formDataSaveImpl = null;
			String externalFileJson = form.getExternalFile();
			List<Map<String, Object>> externalFiles = JsonHelper
					.jsonArrayString2List(externalFileJson);
			for (Map<String, Object> map : externalFiles) {
				if (map.containsKey("FORMDATASAVEIMPL")) {
					formDataSaveImpl = MapUtils.getString(map, "FORMDATASAVEIMPL");
					break;
				}
			}
			IFormDataDelete formDataDelete = (IFormDataDelete) Toolkit
					.getSpringBean(StringUtils.isNotEmpty(formDataSaveImpl) ? formDataSaveImpl
							: "DefaultFormDataSaveImpl");
			return formDataDelete;
		}
	/**
	 * Builds the trail parameters: table name, record id as module, the datasource of the form
	 * named by param's templateId, the operation type, and an id map of primary key to record id.
	 */
	private void saveToDataRecordZb(Map<String, Object> param,OperationType type) {
		try {
			final Map<String, Object> idMap = new HashMap<String, Object>();
			final String table = MapUtils.getString(param, "tableName");
			idMap.put(MapUtils.getString(param, "primaryKey"), MapUtils.getString(param, "recodeId"));

			final Map<String, Object> params = new HashMap<String, Object>();
			String templateId = MapUtils.getString(param, "templateId");
			Form form = FormFactory.getInstance().getForm(templateId);
			
			params.put("tableName", table);
			params.put("module",MapUtils.getString(param, "recodeId"));
			params.put("dataSource", form.getDataSource());
			params.put("operationType", type);
			params.put("idMap", idMap);
			
			// A new thread per save; the caller does not wait, and failures inside run() are not
			// caught by the catch below, which only covers building the parameters.
			new Thread(new Runnable(){

				@Override
				public void run() {
					saveDataRecordToDb(params);
				}
				
			}).start();
		} catch (Exception e) {
			//  数据留痕保存动态表单字表信息异常
			SysLog.alert(this.getClass(), "数据留痕保存动态表单字表信息异常", e);
		}
		
	}
	private void saveDataRecordToDb(Map<String, Object> param){
		// The data-record service is fetched by class and cast to the implementation type on each
		// call.
		DataRecordServiceImpl drs = (DataRecordServiceImpl)Toolkit.getSpringBean(DataRecordServiceImpl.class);
		drs.addDataRecord(param);
	}
	/**
	 * 表单单独保存 只有recordinfo
	 */
	@Override
	public int saveForm(Map<String, Object> param) throws ViewResolverException {
		// All four values are read as strings from param; recordInfo is parsed once here and
		// parsed again from param inside the main saveForm.
		String recordInfo = MapUtils.getString(param, "recordInfo");
		String recodeId = MapUtils.getString(param, "recodeId");
		String templateId = MapUtils.getString(param, "templateId");
		String clientType = MapUtils.getString(param, "clientType");
		return saveForm(param, JSONObject.fromObject(recordInfo), recodeId,templateId, clientType);
	}
	
	@Override
	public Map<String,Object> saveFormAndStartWorkflow(Map<String, Object> param) throws ViewResolverException {

		Map<String,Object> res = new HashMap<String,Object>();
		String recordInfo = MapUtils.getString(param, "recordInfo");
		String recodeId = MapUtils.getString(param, "recodeId");
		String templateId = MapUtils.getString(param, "templateId");
		String clientType = MapUtils.getString(param, "clientType");
		String ywcldybh = MapUtils.getString(param, "ywcldybh");
		Connection conn = null;
		try {
			int count = 0;//影响的记录数
			if (StringUtils.isEmpty(recodeId)) {//新增的话，recodeId为空的话，自动生成，否则更新
				recodeId = Toolkit.getID();
			}
			
			// 根据主表记录ID判断记录在数据库中是否存在
			int isExistRecord = viewResolverDAO.isExisitRecord(recodeId + "@" + templateId);
			//主表记录不存在则发起一个流程
			if (isExistRecord == 0) {
				// A workflow is started only when no record exists for the key built as recordId +
				// "@" + templateId.
				JSONObject json = JSONObject.fromObject(recordInfo);
				Form form = FormFactory.getInstance().getForm(templateId);

				// The main table's data is the sub-object keyed by the form table name; the
				// process definition number is written into it as LCBH.
				JSONObject formData = (JSONObject) json.get(form.getFormTable());
				formData.put("LCBH", ywcldybh);// 流程定义编号
				
				String flowStartImpl = "workflow.start.class";
				String defaultStartImpl = "com.fenrito.dynamicform.workflow.service.impl.DefaultDynamicFlowStart";
				// The start implementation is a class name read from configuration with a built-in
				// default, then resolved to a Spring bean by class.
				String startClass = Toolkit.getConfigValue(flowStartImpl, defaultStartImpl);
				
				IWorkFlowStart workFlowStart = (IWorkFlowStart)Toolkit.getSpringBean(Class.forName(startClass));
				if(null == workFlowStart){
					throw new ViewResolverException("流程任务发起类找不到：class："+startClass);
				}

				// 前台人员如果已经生成了业务ID则不重新生成
				if (StringUtils.isEmpty(formData.get(form.getFormTablePrimaryKey()))) {
					formData.put(form.getFormTablePrimaryKey(), recodeId);
				}
				
				// This connection serves the workflow start and the current-step lookup; it is
				// closed in finally and not committed here.
				conn = ConnectionHelper.getConnection();
				
				String workflowId = workFlowStart.saveFormAndStartWorkflow(conn, formData);
				
				//获取当前环节步骤
				FormDataSave formsave = new FormDataSave();
				// A missing step row or empty BZBH means the start is treated as failed, and the
				// exception skips the form save.
				Map<String,Object> dqbz = formsave.findDqbz(workflowId, getCurrUser().getId(), conn);
				
				if(CollectionUtils.isEmpty(dqbz) || StringUtils.isEmpty(dqbz.get("BZBH"))){
					throw new ViewResolverException("流程任务发起失败,获取当前发起的流程步骤不存在！");
				}else{
					res.put("dqbz", dqbz.get("BZBH"));
				}
				res.put("workflowId", workflowId);
				
				LoggerUtil.debug(this.getClass(), "----------------------动态表单流程发起成功------------------------");
				
				// 流程发起保存后，将返回的流程实例ID保存在主表记录中
				json.put("batch_id", recodeId);
				// The workflow instance id is stored as BWBH at the top level and in the main
				// table's data, and param's recordInfo is replaced, so saveForm parses this
				// updated JSON.
				json.put("BWBH", workflowId);
				formData.put("BWBH", workflowId);
				json.put(form.getFormTable(), formData);
				param.put("recordInfo", json);
				
				count += saveForm(param,json,recodeId, templateId, clientType);
			}else{//已存在记录，只保存相关表记录
				// For an existing record, saveForm(param) rereads recodeId from param rather than
				// using the id built above.
				count += saveForm(param);
			}
			res.put("count", count);
			return res;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "保存表单并发起流程异常", e);
			// Every failure, including a ViewResolverException thrown above, is wrapped again in a
			// new ViewResolverException.
			throw new ViewResolverException(e);
		}finally{
			CloseUtils.close(conn);
		}
	}
	
	@Override
	public String getFormDataByRecordId(String recordId) {
		return viewResolverDAO.getFormDataByRecordId(recordId);
	}
	
	@Override
	public List<String> getFormDataByBusinessId(String businessId,String mbbh) {
		return viewResolverDAO.getFormDataByBusinessId(businessId,mbbh);
	}
	@Override
	public List<String> getRocordIdBusinessId(String businessId,String mbbh) {
		return viewResolverDAO.getRocordIdBusinessId(businessId,mbbh);
	}
	
	/**
	 * 获取动态表单元素的默认配置
	 * @param list
	 * @return
	 * List<Map<String,Object>>
	 */
	private List<Map<String,Object>> handleElements(List<Map<String,Object>> list,String businessId,String tableName) throws ViewResolverException{
		// tabMap groups linked-table lookups under the key "table,column", each holding the set of
		// columns to select, so elements sharing a table and column cause one query.
		Map<String,Set<String>> tabMap = new HashMap<String, Set<String>>();
		if(CollectionUtils.isEmpty(list)){
			return null;
		}
		Map<String,Object> xzqh = new HashMap<String, Object>();
		// 数据权限
		Map<String,Integer> columnsPower = getColumnPower(tableName);
		for (Map<String, Object> elementProperties : list) {
			String type = MapUtils.getString(elementProperties, "type");
			//判断元素类型是否为动态子表如果是则迭代处理下面的元素
			if(StringUtils.isNotEmpty(type) && "dynagroup".equals(type) && StringUtils.isNotEmpty(MapUtils.getString(elementProperties, "child"))
					&& StringUtils.isNotEmpty(MapUtils.getString(elementProperties, "dynatable"))&&!((List<Map<String, Object>> )elementProperties.get("child")).isEmpty()){
				// A dynamic sub-table group is processed recursively with its dynatable as the
				// permission table, and it fetches its own defaults separately.
				List<Map<String, Object>> childList = handleElements((List<Map<String, Object>>)(elementProperties.get("child")),businessId,MapUtils.getString(elementProperties, "dynatable"));
				elementProperties.put("child", childList);
			}else{
				String defaultAssociatedTable = MapUtils.getString(elementProperties, "defaultAssociatedTable");
				String defaultSearchCloum = MapUtils.getString(elementProperties, "defaultSearchCloum");
				String defaultAssociatedCloum = MapUtils.getString(elementProperties, "defaultAssociatedCloum");
				String dbcolum = MapUtils.getString(elementProperties, "dbcolum");
				
				// 获取其他默认项
				initOtherTag(elementProperties,xzqh);
				
				// 初始化数据权限：1必填，2可编辑，3只读，4隐藏
				if(null != columnsPower.get(dbcolum)){
					// Codes come from mergeColumnPower: 1 sets must, 2 clears readonly, 3 sets
					// readonly, 4 hides the element; 0 leaves it unchanged.
					switch (columnsPower.get(dbcolum)) {
					case 1:
						elementProperties.put("must", "1");
						break;
					case 2:
						elementProperties.put("readonly", "0");
						break;
					case 3:
						elementProperties.put("readonly", "1");
						break;
					case 4:
						elementProperties.put("isshow", "0");
						break;
					default:
						break;
					}
				}
				
				// Linked defaults are collected only when a businessId is given; the group branch
				// is reached only when these conditions fail.
				if(StringUtils.isNotEmpty(businessId) && StringUtils.isNotEmpty(defaultAssociatedTable)  && StringUtils.isNotEmpty(defaultSearchCloum)  && StringUtils.isNotEmpty(defaultAssociatedCloum) && StringUtils.isNotEmpty(dbcolum)){
					Set<String> set = tabMap.get(defaultAssociatedTable+","+defaultAssociatedCloum);
					if(CollectionUtils.isEmpty(set)){
						set = new HashSet<String>();
					}
					// Full-width commas are treated as separators, so "A，B,C" adds A, B and C to
					// the set.
					for (String sb : defaultSearchCloum.replace("，", ",").split(",")) {
						set.add(sb);
					}
					tabMap.put(defaultAssociatedTable+","+defaultAssociatedCloum, set);
				}else if(StringUtils.isNotEmpty(type) && "group".equals(type) && StringUtils.isNotEmpty(MapUtils.getString(elementProperties, "child"))&&!((List<Map<String, Object>> )elementProperties.get("child")).isEmpty()){
					// 迭代处理下面的元素
					getDefaultConfig((List<Map<String,Object>> )elementProperties.get("child"),tabMap);
				}
			}
		}

		// With nothing to look up, the list is returned after the first pass has applied tags and
		// permissions.
		if(CollectionUtils.isEmpty(tabMap)){
			return list;
		}
		// 获取默认数据
		Map<String,Map<String,Object>> dataMap = getInitData(tabMap,businessId);
		if(CollectionUtils.isEmpty(dataMap)){
			return list;
		}
		// Defaults are written into the element maps in place, including elements inside plain
		// groups.
		for (Map<String, Object> elementProperties : list) {
			initData(elementProperties, dataMap);
		}
		return list;
	}
	/**
	 * 收集分组下元素的默认值关联配置
	 * @param list
	 * @param tabMap
	 * void
	 */
	private void getDefaultConfig(List<Map<String,Object>> list,Map<String,Set<String>> tabMap){
		// Collects linked-default settings for elements inside a plain group, recursing into
		// nested groups; unlike handleElements it neither checks businessId nor applies
		// permissions.
		if(CollectionUtils.isEmpty(list)){
			return;
		}
		Map<String,Object> xzqh = new HashMap<String, Object>();
		for (Map<String, Object> elementProperties : list) {
			String type = MapUtils.getString(elementProperties, "type");
			// 获取其他默认项
			initOtherTag(elementProperties,xzqh);
			
			String defaultAssociatedTable = MapUtils.getString(elementProperties, "defaultAssociatedTable");
			String defaultSearchCloum = MapUtils.getString(elementProperties, "defaultSearchCloum");
			String defaultAssociatedCloum = MapUtils.getString(elementProperties, "defaultAssociatedCloum");
			String dbcolum = MapUtils.getString(elementProperties, "dbcolum");
			if(StringUtils.isNotEmpty(defaultAssociatedTable) && StringUtils.isNotEmpty(defaultSearchCloum) && StringUtils.isNotEmpty(defaultAssociatedCloum) && StringUtils.isNotEmpty(dbcolum)){
				Set<String> set = tabMap.get(defaultAssociatedTable+","+defaultAssociatedCloum);
				if(CollectionUtils.isEmpty(set)){
					set = new HashSet<String>();
				}
				for (String sb : defaultSearchCloum.replace("，", ",").split(",")) {
					set.add(sb);
				}
				tabMap.put(defaultAssociatedTable+","+defaultAssociatedCloum, set);
			}else if(StringUtils.isNotEmpty(type) && "group".equals(type) && StringUtils.isNotEmpty(MapUtils.getString(elementProperties, "child"))&&!((List<Map<String, Object>> )elementProperties.get("child")).isEmpty()){
				// 迭代处理下面的元素
				getDefaultConfig((List<Map<String,Object>>)elementProperties.get("child"), tabMap);
			}
		}
	}
	
	
	/**
	 * 获取物理表新增、修改、查看权限
	 * 
	 * @param tableName
	 * @return Map<String,Integer>
	 */
	private Map<String, Integer> getColumnPower(String tableName) {
		// Permission rows are fetched for the table and the current user's id, with an empty id
		// when no user is present.
		Map<String, Integer> columnPower = new HashMap<String, Integer>();

		List<Map<String, Object>> list = viewResolverDAO.getColumnPower(
				tableName,
				getCurrUser() == null ? "" : getCurrUser().getId());

		if (CollectionUtils.isNotEmpty(list)) {
			for (Map<String, Object> map : list) {
				mergeColumnPower(columnPower, map);
			}
		}
		return columnPower;
	}

	/**
	 * Keeps one code per column; an existing code is replaced only by a non-zero code that is
	 * smaller, or when the existing code is 0.
	 */
	private void mergeColumnPower(Map<String, Integer> columnPower,
			Map<String, Object> map) {
		// Rows without a BDZD column name are ignored.
		String column = null == map.get("BDZD") ? "" : map.get("BDZD").toString();
		if(StringUtils.isEmpty(column)){
			return;
		}
		
		//此处顺序为权限的优先级
		String[] keys = "SFBT,SFBJ,SFZD,SFYC".split(",");
		Integer value = 0;
		for (int i =0;i<keys.length;i++) {
			if(null != map.get(keys[i]) && "1".equals(map.get(keys[i]).toString())){
				value = i+1;
				break;
			}
		}

		// Merging rows with codes 3 then 1 gives 1; merging codes 2 then 0 keeps 2.
		if (null == columnPower.get(column)
				|| (0!=value && (0 == columnPower.get(column) || value < columnPower.get(column)))) {
			columnPower.put(column, value);
		}
	}
	/**
	 * 动态表单其他默认值设置
	 * @param elementProperties
	 * void
	 */
	@SuppressWarnings("unchecked")
	private void initOtherTag(Map<String, Object> elementProperties,Map<String, Object> xzqh) {
		// Placeholders are replaced with the current date parts and the current user's org and
		// department values; elements with no default value are left untouched.
		String defaultValue = MapUtils.getString(elementProperties, "defaultvalue");
		if(StringUtils.isNotEmpty(defaultValue)){
			if(defaultValue.contains("#YEAR#")){
				defaultValue = defaultValue.replace("#YEAR#", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			}
			if(defaultValue.contains("#MONTH#")){
				// Calendar.MONTH is zero-based, so one is added; in March the placeholder becomes
				// "3".
				defaultValue = defaultValue.replace("#MONTH#", String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1));
			}
			if(defaultValue.contains("#DAYOFMONTH#")){
				defaultValue = defaultValue.replace("#DAYOFMONTH#", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
			}
			if(defaultValue.contains("#ORGID#")){
				// The org short name is looked up from the current user's orgid only when xzqh is
				// empty, and "JC" from that row replaces the placeholder.
				if(CollectionUtils.isEmpty(xzqh)){
					String orgid = Toolkit.getCurrUser().getOrgid();
					xzqh = viewResolverDAO.getXzjc(orgid);
				}
				if(xzqh != null){
					defaultValue = defaultValue.replace("#ORGID#", MapUtils.getString(xzqh, "JC"));
				}
			}
			if(defaultValue.contains("#DEPT#")){
				defaultValue = defaultValue.replace("#DEPT#", Toolkit.getCurrUser().getBmmc());
			}
			if(defaultValue.contains("#SESSION_USER_BMBH#")){
				defaultValue = defaultValue.replace("#SESSION_USER_BMBH#", Toolkit.getCurrUser().getBmbh());
			}
			if(defaultValue.contains("#SESSION_USER_BMMC#")){
				defaultValue = defaultValue.replace("#SESSION_USER_BMMC#", Toolkit.getCurrUser().getBmmc());
			}
			if(defaultValue.contains("#SESSION_USER_YHID#")){
				defaultValue = defaultValue.replace("#SESSION_USER_YHID#", Toolkit.getCurrUser().getYhid());
			}
			if(defaultValue.contains("#SESSION_USER_YHMC#")){
				defaultValue = defaultValue.replace("#SESSION_USER_YHMC#", Toolkit.getCurrUser().getYhmc());
			}
			elementProperties.put("defaultvalue", defaultValue);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initData(Map<String,Object> elementProperties,Map<String,Map<String,Object>> dataMap){
		// Uses the same "table,column" key as the collection pass to find the fetched row.
		String defaultAssociatedTable = MapUtils.getString(elementProperties, "defaultAssociatedTable");
		String defaultSearchCloum = MapUtils.getString(elementProperties, "defaultSearchCloum");
		String defaultAssociatedCloum = MapUtils.getString(elementProperties, "defaultAssociatedCloum");
		String dbcolum = MapUtils.getString(elementProperties, "dbcolum");
		String type = MapUtils.getString(elementProperties, "type");
		Map<String, Object> data = dataMap.get(defaultAssociatedTable+","+defaultAssociatedCloum);
		if(StringUtils.isNotEmpty(defaultAssociatedTable) && StringUtils.isNotEmpty(defaultSearchCloum) && StringUtils.isNotEmpty(defaultAssociatedCloum) && StringUtils.isNotEmpty(dbcolum)){
			// No fetched row means the element keeps its existing default value.
			if(CollectionUtils.isEmpty(data)){
				return;
			}
			StringBuilder sbd = new StringBuilder();
			// Values of the listed columns are joined with no separator in the listed order;
			// columns A,B with values "x" and "y" give "xy".
			for (String sb : defaultSearchCloum.replace("，", ",").split(",")) {
				if(null != data.get(sb)){
					sbd.append(data.get(sb));
				}
			}
			String datasource = MapUtils.getString(elementProperties, "datasource");
			String defaultValue = sbd.toString();
			if("CODE_REPLACE".equals(datasource)){
				// Only commas inside the joined value split it; a value "01,02" looks up both
				// codes and gives "name1,name2".
				String[] dbValues = defaultValue.split(",");
				String dicKey = MapUtils.getString(elementProperties, "sourcevalue");
				String resultValue = "";
				ICommonCodeService commonCodeService = (ICommonCodeService) Toolkit.getSpringBean(ICommonCodeService.class) ;
				for (int i = 0; i < dbValues.length; i++) {
					Map<String, Object> commonCode = commonCodeService.getCommonCodeByCode(dicKey, dbValues[i]);
					if(CollectionUtils.isNotEmpty(commonCode)){
						resultValue += ","+MapUtils.getString(commonCode, "DMMC");
					}
				}
				// When no code matches, the raw value is kept with a marker appended instead of
				// showing an empty default.
				if(StringUtils.isEmpty(resultValue)){
					elementProperties.put("defaultvalue", defaultValue+"[未匹配到公共代码值值]");
				}else{
					// Each matched name was prefixed with a comma, so the first character is
					// dropped.
					elementProperties.put("defaultvalue", resultValue.substring(1, resultValue.length()));
				}
					
			}else{
				elementProperties.put("defaultvalue", defaultValue);
			}
			
		}else if(StringUtils.isNotEmpty(type) && "group".equals(type) && StringUtils.isNotEmpty(MapUtils.getString(elementProperties, "child"))&&!((List<Map<String, Object>> )elementProperties.get("child")).isEmpty()){
			// 迭代处理下面的元素
			List<Map<String,Object>> list = (List<Map<String,Object>> )elementProperties.get("child");
			for(Map<String,Object> eProperties : list){
				initData(eProperties,dataMap);
			}
		}
		
	}
	
	private  Map<String,Map<String,Object>> getInitData(Map<String,Set<String>> tabMap,String businessId) throws ViewResolverException{
		Map<String,Map<String,Object>> dataMap = new HashMap<String, Map<String,Object>>();
		if(CollectionUtils.isEmpty(tabMap)){
			return dataMap;
		}
		for (String key : tabMap.keySet()) {
			String[] strs = key.split(",");
			// Keys whose table or column name itself contains a comma do not split into two parts
			// and are skipped.
			if(strs.length != 2){
				continue;
			}
			Map<String, Object> data = getData(tabMap.get(key), strs,businessId);
			// Only non-empty rows are kept, so initData sees no entry for a lookup that found
			// nothing.
			if(CollectionUtils.isNotEmpty(data)){
				dataMap.put(key, data);
			}
		}
		return dataMap;
	}
	
	/**
	 * 根据set、表名、条件字段，得到查询结果
	 * @param set
	 * @param strs
	 * @param businessId
	 * @return
	 * @throws ViewResolverException 
	 * Map<String,Object>
	 */
	private Map<String,Object> getData(Set<String> set,String[] strs,String businessId) throws ViewResolverException{
		// 业务ID以绑定参数方式传入
		String sql = "SELECT " + set.toString().replace("[", "").replace("]", "") + " FROM "+strs[0] + " WHERE "+strs[1]+" = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = DataSourceHelper.getConnection("jdbc/default");
			ps = conn.prepareStatement(sql);
			ps.setString(1, businessId);
			rs = ps.executeQuery();
			// Only the first matching row is used; with no row, null is returned and getInitData
			// drops the key.
			if(!rs.next()){
				return null;
			}
			ResultSetMetaData metaData = rs.getMetaData();
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				// Keys are the column labels the driver reports, so initData finds a value only
				// when the configured column name matches that label exactly.
				row.put(metaData.getColumnLabel(i), rs.getObject(i));
			}
			return row;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), e.getMessage());
			throw new ViewResolverException("初始化默认值失败，请注意检查配置项"+e.getMessage());
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
				if(ps != null){
					ps.close();
				}
			} catch (SQLException e) {
				LoggerUtil.error(this.getClass(), e.getMessage());
			}
			CloseUtils.close(conn);
		}
	}
	
	
	@Override
	public Map<String, Object> findMbxxByBBXH(String bbxh) throws ViewResolverException {
		// Returns null when no row exists; otherwise Clob columns are converted through
		// DBTypeUtil.
		Map<String,Object> BMXX = viewResolverDAO.findMbxxByBBXH(bbxh);
		if(CollectionUtils.isNotEmpty(BMXX)){
			return DBTypeUtil.oracleClobToString(BMXX);
		}
		return null;
	}
	@Override
	public PageInfo<Map<String,Object>> findListByPage(int pageNum, int pageSize, Map<String, Object> param,String orderByStr) throws ViewResolverException {
		
		// The record service is chosen by a configured class name with a built-in default,
		// allowing a different listing implementation to be configured.
		String dynamicformRecordServiceClass = Toolkit.getConfigValue(DynamicFormConstant.RECORD_IMPL_CLASS_KEY,"com.fenrito.dynamicform.viewresolver.service.impl.DefaultFormRecordService");
		String bbxh = MapUtils.getString(param, "bbxh");
		IDynamicFormRecordService dynamicFormRecordService = (IDynamicFormRecordService)Toolkit.getSpringBean(dynamicformRecordServiceClass);
		return dynamicFormRecordService.getGridRecords(bbxh, pageNum, pageSize, orderByStr, param);
	}

	@Override
	public Map<String, Object> isHaveVersion(Map<String, Object> param)
			throws ViewResolverException {
		// Reads the version number from "mbxh"; on failure it writes code -1 and a message into
		// param, otherwise param is returned unchanged.
		Map<String, Object> map = viewResolverDAO.findModelByBBXH(MapUtils.getString(param, "mbxh"));
		if(CollectionUtils.isEmpty(map)){
			param.put("code", -1);
			param.put("msg", "还没生成模板结构,请先发布版本！");
		}
		return param;
	}
	@Override
	public int formDataDelete(String recodeId,Map<String,Object> param) throws ViewResolverException {
		int i= 0;
		Connection conn = null;
		try {
			// The form is resolved from the record id, and the same hook bean lookup as saving
			// supplies the delete hooks.
			FormData formdata = new FormData(recodeId);
			Form form = formdata.getForm();
			IFormDataDelete formDataDelete = getFormDataDeleteImpl(form);
			conn = form.getConnection();
			conn.setAutoCommit(false);
			// The loaded FormData is put into param so both hooks can see the record being
			// deleted.
			param.put("FormData",formdata);
			if(formDataDelete!=null){
				formDataDelete.deleteBefor(param);
			}
			i = formdata.deleteFormData(conn);
			if(formDataDelete!=null){
				formDataDelete.deletetAfter(param);
			}
			conn.commit();
		} catch (Exception ex) {
			// Any failure in the hooks, the delete or the commit rolls back the form connection
			// before rethrowing.
			JdbcDAO.rollback(conn);
			LoggerUtil.error(this.getClass(), "保存表单并发起流程异常", ex);
			throw new ViewResolverException(ex);
		}finally{
			CloseUtils.close(conn);
		}
		// The count reported by deleteFormData is returned; it stays 0 only if the delete reports
		// no rows.
		return i;
	}
}
