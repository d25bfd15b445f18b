/*
 * Serves dynamic-form pages and JSON endpoints under /dynamicform/viewresolvercontroller, mostly
 * by passing request data to the injected view resolver service. render builds the page model from
 * request parameters, template info from the service, an optional business script read from the
 * web root and the current user. It then applies read-only rules and returns either the default
 * render view or a path chosen by the optional authority hook. The JSON endpoints wrap each
 * service call in an AjaxJson and report failures as code -1. Record keys take the form
 * "sequence@templateNumber", both when a form's data is rendered and when rows are deleted by XH
 * and MBBH.
 */
package com.fenrito.dynamicform.viewresolver.controller;

import cn.hutool.json.JSONUtil;

import com.fenrito.component.log.cmommon.utils.JsonHelper;
import com.fenrito.dynamicform.bizmodule.service.IBizModuleService;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.render.FormRenderManager;
import com.fenrito.dynamicform.render.RenderElementHistoryData;
import com.fenrito.dynamicform.viewresolver.exception.ViewResolverException;
import com.fenrito.dynamicform.viewresolver.model.AjaxJson;
import com.fenrito.dynamicform.viewresolver.service.IFormRenderAuthority;
import com.fenrito.dynamicform.viewresolver.service.IViewResolverService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.io.FileUtils;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bull.javamelody.internal.common.LOG;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 视图解析控制器
 *
 */
@RequestMapping("/dynamicform/viewresolvercontroller")
@Controller
@SuppressWarnings({"unused", "rawtypes", "unchecked"})
public class ViewResolverController extends BaseController {

	@Autowired
	public IViewResolverService viewResolverService;
	
	@Autowired(required=false)
	public IFormRenderAuthority formRenderAuthority;
	@Autowired
	private IBizModuleService bizModuleService;
	/**
	 * 动态表单渲染
	 *
	 * @param model
	 * @param bbxh 版本序号
	 * @return 视图路径
	 */
	@RequestMapping("/render/{bbxh}")
	public String render(ModelMap model, @PathVariable String bbxh) throws Exception {
		getRequest().setAttribute("bbxh", bbxh);
		String businessId = getRequest().getParameter("businessId");//实例关键字
		String isView =  getRequest().getParameter("isView");//查看标志
		// When isView is absent or empty, the SFZD parameter is used as the view flag instead.
		if(StringUtils.isEmpty(isView)){
			isView = getRequest().getParameter("SFZD");
		}
		String recordId = getRequest().getParameter("recordId");//表单记录ID
		String businessXH = getRequest().getParameter("businessXH");//业务序号
		String paramOne = getRequest().getParameter("paramOne");//传递自定义参数
		String paramTwo = getRequest().getParameter("paramTwo");//传递自定义参数
		String paramThree = getRequest().getParameter("paramThree");//传递自定义参数

		if(StringUtils.isNotEmpty(bbxh)){
			model.put("bbxh", bbxh);
		}
		if (StringUtils.isNotEmpty(businessId)){
			model.put("businessId", businessId);
		}
		if(StringUtils.isNotEmpty(businessXH)){
			model.put("businessXH", businessXH);
		}
		if(StringUtils.isNotEmpty(paramOne)){
			// The characters are turned back into ISO-8859-1 bytes and decoded as UTF-8, so UTF-8
			// text that was read as Latin-1 comes back whole; for example, the two characters for
			// bytes 0xC3 0xA9 become "é". Only the three custom parameters get this treatment.
			paramOne = new String(paramOne.getBytes("ISO_8859_1"),"UTF-8");
			model.put("paramOne", paramOne);
		}
		if(StringUtils.isNotEmpty(paramTwo)){
			paramTwo = new String(paramTwo.getBytes("ISO_8859_1"),"UTF-8");
			model.put("paramTwo", paramTwo);
		}
		if(StringUtils.isNotEmpty(paramThree)){
			paramThree = new String(paramThree.getBytes("ISO_8859_1"),"UTF-8");
			model.put("paramThree", paramThree);
		}
		if(StringUtils.isNotEmpty(recordId)){
			model.put("recordId", recordId);
		}
		else{
			// With no recordId, the model's recordId falls back to businessId, which is null here
			// if businessId was empty.
			model.put("recordId", model.get("businessId"));
		}
		String lcslbh = getRequest().getParameter("lcslbh");
		// A process-instance number together with an existing record id forces read-only mode,
		// even if isView said otherwise.
		if(StringUtils.isNotEmpty(lcslbh) && StringUtils.isNotEmpty(recordId)){
			isView = "true";
		}
		String ywlcdybh = getRequest().getParameter("ywlcdybh");//业务流程定义编号
		if(StringUtils.isNotEmpty(ywlcdybh)){
			model.put("YWLCDYBH", ywlcdybh);
		}
		else{
			// Failures of this lookup are logged and swallowed, so the page still renders, just
			// without YWLCDYBH.
			try{
				//获取表单与流程的关系
				String lclxxh = bizModuleService.queryLclxxhByMBBH(bbxh);
				ywlcdybh = StringUtils.isNotEmpty(lclxxh) ? lclxxh : ywlcdybh;
				if(StringUtils.isNotEmpty(ywlcdybh)){
					model.put("YWLCDYBH", ywlcdybh);
				}
			}
			catch(Exception e){
				LoggerUtil.error(this.getClass(), "获取表单与流程关系异常", e);
			}
		}
		// Without a view flag the page defaults to editable ("false"). The anonymous-user and
		// table-name rules below can still switch it to "true".
		if(StringUtils.isNotEmpty(isView)){
			model.put("isView", isView);
		}else{
			model.put("isView", "false");
		}
		String bzbh = getRequest().getParameter("BZBH");
		if(StringUtils.isNotEmpty(bzbh)){
			model.put("BZBH", bzbh);
		}
		String actionId = getRequest().getParameter("actionId");
		if(StringUtils.isNotEmpty(actionId)){
			model.put("ACTIONID", actionId);
		}
		//查询模版信息
		Map<String, Object> mbxx = viewResolverService.findMbxxByBBXH(bbxh);
		model.put("WBWJ", mbxx!=null&&mbxx.get("WBWJ")!=null?mbxx.get("WBWJ"):null);
		// The script read from the file named in WBWJ takes precedence. The DYNACODE stored with
		// the template is put first and is replaced only when the file gives non-empty content.
		String dynaCode = initDynacode(mbxx);
		
		if(mbxx!=null&&mbxx.get("DYNACODE")!=null){
			model.put("DYNACODE", mbxx.get("DYNACODE"));
		}
		if(StringUtils.isNotEmpty(dynaCode)){
			model.put("DYNACODE", dynaCode);
		}
		// An anonymous request gets the string "{}" as its user and is always forced into
		// read-only mode.
		UserVO user = this.getCurrUser();
		if(user != null){
			model.put("currentUser", JSONUtil.parse(user));
		}
		else{
			model.put("currentUser", "{}");
			model.put("isView", "true");
		}
		// The hook sees the fully built model and may change it. A result starting with "/"
		// replaces the default view, and any other result falls through to it. The table-name rule
		// below applies only when no hook bean is present.
		if(formRenderAuthority!=null){
			String result = formRenderAuthority.renderAuthority(model, getRequest(), getResponse());
			if(StringUtils.isNotEmpty(result) && result.startsWith("/")){
				return result;
			}
		}
		else{
			//对于查询表单级别权限控制
			Form form = FormFactory.getInstance().getForm(bbxh);
			if(form != null && StringUtils.isNotEmpty(form.getFormTable())){
				String tableName = form.getFormTable();
				// The check ignores case. For example, "V_ORDER" sets isView to "true", while
				// "t_order" leaves it as it is.
				if(!tableName.toUpperCase().startsWith("T_")){//如果视图都只读
					model.put("isView", "true");
				}
			}
		}

		return "/dynamicform/render";
	}

	/**
	 * 表单数据保存
	 *
	 * @method: saveOrupdate
	 * @return AjaxJson
	 * @param params
	 */
	@RequestMapping("/saveOrupdate")
	@ResponseBody
	public AjaxJson saveOrupdate(@RequestBody Map<String, Object> params) {
		AjaxJson j = new AjaxJson();
		try {
			// The whole request body is passed on as recordInfo, plus a few keys copied under new
			// names. If any of these values is not a String, the cast throws, and the exception is
			// reported through the catch below.
			String recodeId = (String) params.get("record_id");
			String templateId = (String) params.get("template_id");
			String clientType = (String) params.get("client_type");
			String ywcldybh = (String) params.get("ywlcdybh");
			String bzbh = (String) params.get("bzbh");
			String actionId = (String) params.get("actionId");
			String saveType = MapUtils.getString(params, "saveType");
			int count = 0;
			Map<String, Object> param = new HashMap<>();
			param.put("recordInfo", JsonHelper.parseObject(params));
			param.put("recodeId", recodeId);
			param.put("templateId", templateId);
			param.put("clientType", clientType);//客户端类型
			param.put("ywcldybh", ywcldybh);//业务处理定义编号
			// Step and action numbers are forwarded only as a pair. If either one is empty,
			// neither is sent.
			if(StringUtils.isNotEmpty(bzbh) && StringUtils.isNotEmpty(actionId)){
				param.put("bzbh", bzbh);//步骤编号
				param.put("actionId", actionId);//动作编号
			}

			// The workflow starts only when a process definition number is present and saveType is
			// exactly "saveAndStartWorkflow". The result is then the service's map; otherwise it
			// is the saved-row count.
			if(StringUtils.isNotEmpty(ywcldybh) && "saveAndStartWorkflow".equals(saveType)){
				Map<String, Object> data =  viewResolverService.saveFormAndStartWorkflow(param);
				j.setResult(data);
			}
			else{
				count = viewResolverService.saveForm(param);
				j.setResult(count);
			}
		} catch (Exception ex) {
			// Any failure sets code -1, and the message carries the exception's toString.
			j.setCode(-1);
			LoggerUtil.error(this.getClass(), "保存表单异常:" + ex.getMessage(), ex);
			j.setMsg("保存表单异常：" + ex);
		}

		return j;
	}

	/**
	 * 根据附加条件获取记录集合
	 *
	 * @method: getRecord
	 * @return AjaxJson
	 * @param businessId
	 * @param mbbh
	 */
	@RequestMapping("/getrecord/{businessId}/{mbbh}")
	@ResponseBody
	public AjaxJson getRecord(@PathVariable String businessId, @PathVariable String mbbh) {
		AjaxJson j = new AjaxJson();
		try {
			List<String> formData = this.viewResolverService.getFormDataByBusinessId(businessId, mbbh);
			j.setResult(formData);
		} catch (Exception ex) {
			j.setCode(-1);
			j.setMsg("获取表单信息数据异常" + ex);
			LoggerUtil.error(this.getClass(), "获取表单信息数据异常:" + ex);
		}

		return j;
	}

	/**
	 * 根据记录ID和模板编号获取表单渲染数据
	 *
	 * @method: getRecordByBusinessID
	 * @return AjaxJson
	 * @param recordId
	 * @param mbbh
	 */
	@RequestMapping("/getrecorddata/{recordId}/{mbbh}")
	@ResponseBody
	public AjaxJson getRecordByBusinessID(@PathVariable String recordId, @PathVariable String mbbh) {
		AjaxJson j = new AjaxJson();
		try {
			FormRenderManager formRenderManager = new FormRenderManager();
			RenderElementHistoryData renderElementHistoryData = new RenderElementHistoryData();

			Form form = null;
			// The FormData key joins the record id and the template number with "@". For example,
			// "42" and "F01" become "42@F01", and the form definition comes from that FormData.
			FormData formData = new FormData(recordId + "@" + mbbh);
			if(null == form){
				form = formData.getForm();
			}

			// 查询表单编号
			String bwbh = formData.queryBwbh();
			// The manager needs its form, its data and a history-data renderer before render()
			// produces the JSON string.
			formRenderManager.setForm(form);
			formRenderManager.setFormData(formData);
			formRenderManager.setRender(renderElementHistoryData);
			String data = formRenderManager.render();
			LOG.info(data);
			
			// The rendered JSON is turned into a map, and BWBH is added to it only when the lookup
			// returned a value.
			Map<String, Object> result = JsonHelper.jsonString2Map(data);
			if(StringUtils.isNotEmpty(bwbh) ){
				result.put("BWBH", bwbh);
			}
			j.setResult(result);
		} catch (Exception ex) {
			j.setCode(-1);
			j.setMsg("获取表单信息数据异常" + ex);
			LoggerUtil.error(this.getClass(), "获取表单信息数据异常:" + ex);
		}

		return j;
	}

	/**
	 * 获取业务数据模型
	 *
	 * @method: getModel
	 * @return AjaxJson
	 * @param bbxh
	 */
	@RequestMapping("/getmodel/{bbxh}")
	@ResponseBody
	public AjaxJson getModel(@PathVariable String bbxh) {
		AjaxJson j = new AjaxJson();
		try {
			String businessId = getRequest().getParameter("businessId");//实例关键字
			String isView =  getRequest().getParameter("isView");//查看标志
			String authritySettingPK =  getRequest().getParameter("AuthritySettingPK");//表单权限设置主键
			String LCDYBH =  getRequest().getParameter("LCDYBH");//流程定义编号
			String LCBZBH =  getRequest().getParameter("LCBZBH");//流程步骤编号
			String DZBH =  getRequest().getParameter("DZBH");//动作编号
			// The map keys match the request parameter names; a parameter that is absent is stored
			// as null.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("businessId", businessId);
			params.put("bbxh", bbxh);
			params.put("isView", isView);
			params.put("AuthritySettingPK", authritySettingPK);
			params.put("LCDYBH", LCDYBH);
			params.put("LCBZBH", LCBZBH);
			params.put("DZBH", DZBH);
			Map<String, Object> model = this.viewResolverService.findModelByBBXH(params);
			j.setResult(model);
		} catch (Exception ex) {
			j.setCode(-1);
			j.setMsg("获取数据异常：" + ex.getMessage());
			LoggerUtil.error(this.getClass(), "获取表单信息数据异常:" + ex.getMessage());
		}

		return j;
	}

	@RequestMapping("/deletedata")
	@ResponseBody
	public AjaxJson deleteData(@RequestBody Map<String, Object> param) {
		AjaxJson j = new AjaxJson();
		try {
			// "ids" holds a comma-separated list of ids, and each id is deleted on its own using
			// the same body map. The result is the sum; for example, "a,b,c" with each delete
			// returning 1 gives 3. On failure only code -1 is set and the message is logged.
			String[] ids = MapUtils.getString(param, "ids").split(",");
			int count = 0;
			for (int i = 0; i < ids.length; i++) {
				count += this.viewResolverService.formDataDelete(ids[i],param);
			}
			j.setResult(count);
		} catch (Exception ex) {
			j.setCode(-1);
			LoggerUtil.error(this.getClass(), ex.getMessage());
		}

		return j;
	}
  /**
   * 根据模板编号和业务序号删除表单数据，组合成recordId,调用viewResolverService.formDataDelete(recordId, data)
   * @param data
   * @return
   * @throws Exception
   */
  @RequestMapping(value="/deletebymbbhxh", method=RequestMethod.POST)
  @ResponseBody
  public Map<String, Object> deletebymbbhxh(@RequestBody Map<String, Object> data)throws Exception{
    Map<String, Object> resultInfo = null;
    try{
      String XH = MapUtils.getString(data, "XH");//业务序号
      String MBBH = MapUtils.getString(data, "MBBH");//模板编号
      // Both XH and MBBH are required; if either is missing, a DynamicFormException is thrown,
      // which the catch below rethrows.
      if(StringUtils.isEmpty(XH)||StringUtils.isEmpty(MBBH)){
        LoggerUtil.error(this.getClass(), "根据模板编号和序号删除数据异常！");
        throw new DynamicFormException("根据模板编号和序号删除数据参数异常！");
      }
      // The key has the same "XH@MBBH" form that getRecordByBusinessID uses.
      String recodeId = XH + '@' + MBBH;
      int i = viewResolverService.formDataDelete(recodeId,data);
      // The success map is returned only when at least one row was deleted.
      if(i >0){
        resultInfo = getSuccessMap();
      }else{
        resultInfo = getFailMap();
      }
    }catch(Exception ex){
      LoggerUtil.error(this.getClass(), "根据模板编号和序号删除数据！", ex);
      resultInfo = getFailMap();
      // The fail map is set before the exception is rethrown. The finally block then merges the
      // result map into the request-body map.
      throw ex;
    }
    finally{
      data.putAll(resultInfo);
    }
    return resultInfo;
  }
	/**
	 * 初始化动态脚本
	 *
	 * @param mbxx
	 */
	private String initDynacode(Map<String, Object> mbxx){
		// Returns null when mbxx is null, when no WBWJ entry gives a path, or when parsing or
		// reading throws; any exception is logged here and not passed on.
		String DYNACODE = null;
		try{
			if(mbxx != null){
				String wbwj = (String) mbxx.get("WBWJ");
				// WBWJ is parsed as a JSON array of maps, and only the first entry with a
				// non-empty BUSINESSJS supplies the path.
				List<Map<String, Object>> wbwjList = JsonHelper.jsonArrayString2List(wbwj);//解析并获取wbwjList
				String fielPath = null;
				if (CollectionUtils.isNotEmpty(wbwjList)) {
					for (Map<String, Object> map : wbwjList) {
						if (StringUtils.isNotEmpty(MapUtils.getString(map, "BUSINESSJS"))) {
							fielPath = MapUtils.getString(map, "BUSINESSJS");
							break;
						}
					}
				}
				// The path is resolved against the web application's real root directory and read
				// as UTF-8.
				final String rootPath = getRequest().getSession().getServletContext().getRealPath("/");
				if(StringUtils.isNotEmpty(fielPath)){
					DYNACODE = FileUtils.getFileContext(rootPath + fielPath, "UTF-8");
				}
			}
		}
		catch(Exception e){
			LoggerUtil.error(this.getClass(), "初始化动态脚本获取异常", e);
		}
		return DYNACODE;
	}

	/**
	 * 查询是否存在版本
	 * @param param
	 * @return
	 * @throws ViewResolverException
	 */
	@RequestMapping("/ishaveversion")
	@ResponseBody
	public Map<String, Object> isHaveVersion(@RequestBody Map<String, Object> param) throws ViewResolverException {
		// Delegates straight to the service; ViewResolverException propagates to the caller.
		return this.viewResolverService.isHaveVersion(param);
	}
	
	@RequestMapping("/view/{mbbh}")
	public String view(ModelMap model, @PathVariable String mbbh) throws ViewResolverException {
		if(StringUtils.isNotEmpty(mbbh)){
			model.put("MBBH", mbbh);
		}
		return "/dynamicform/viewresolver/view";
	}
}
