/*
 * Backs the field authority configuration screens. Page handlers fill the model and return view
 * names. The POST endpoints pass list, read, save, delete, role and power-change requests to
 * IFormAuthorityService. Every JSON endpoint except the paged list wraps its result in AjaxJson
 * and turns an exception into code -1 plus a log entry. The paged list returns PageInfo directly
 * and lets exceptions propagate.
 */
package com.fenrito.dynamicform.viewresolver.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.viewresolver.exception.FormAuthorityException;
import com.fenrito.dynamicform.viewresolver.model.AjaxJson;
import com.fenrito.dynamicform.viewresolver.service.IFormAuthorityService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.helper.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 功能描述：字段权限配置管理
 */
@Controller
@RequestMapping(value = "/dynamicform/formauthoritycontroller")
public class FormAuthorityController extends BaseController {

	@Autowired
	private IFormAuthorityService formAuthorityService;

	@RequestMapping(value = "/formauthoritylist")
	public String formauthorityList(ModelMap model) {
		// setToken from BaseController runs before rendering. The table and tableName request
		// parameters are passed on as given, and they are null when absent. The roles are handed
		// to the page as parsed JSON.
		setToken();
		model.addAttribute("table", this.getRequest().getParameter("table"));
		model.addAttribute("tableName", this.getRequest().getParameter("tableName"));
		model.addAttribute("deptRoles", JsonHelper.parseObject(this.formAuthorityService.getRoles()));
		return "/dynamicform/viewresolver/formauthoritylist";
	}

	@RequestMapping(value = "/formauthorityconfig/{mbbh}")
	public String formauthorityConfig(ModelMap model, @PathVariable("mbbh") String mbbh) {

		// The template number mbbh selects the form from FormFactory, and the list from its
		// getAllTables goes to the page as JSON.
		Form form = FormFactory.getInstance().getForm(mbbh);
		List<Map<String, Object>> childFormTbales = form.getAllTables();
		model.addAttribute("tables",  JsonHelper.parseObject(childFormTbales));
		return "/dynamicform/viewresolver/formauthorityconfig";
	}
	
	@RequestMapping(value = "/getFieldsByTable/{name}", method = RequestMethod.POST)
	@ResponseBody
	public AjaxJson getFieldsByTable(@PathVariable("name") String name) {
		AjaxJson j = new AjaxJson();
		try {
			List<Map<String, Object>> datas = formAuthorityService.getColumns(name);
			j.setResult(datas);
		} catch (Exception ex) {
			j.setCode(-1);
			// Unlike the other endpoints, this one also sends the exception message back in msg.
			j.setMsg(ex.getMessage());
			LoggerUtil.error(this.getClass(), "获取数据异常" +ex, ex);
		}
		return j;
	}

	@RequestMapping(value = "/formauthorityadd")
	public String formauthorityAdd(ModelMap model) {
		return "/dynamicform/viewresolver/formauthorityedit";
	}

	@RequestMapping(value = "/formauthorityedit/{XH}")
	public String formauthorityEdit(@PathVariable("XH") String xh, ModelMap model) throws FormAuthorityException {
		Map<String, Object> t = new HashMap<String, Object>();
		t.put("XH", xh);
		return "/dynamicform/viewresolver/formauthorityedit";
	}

	@RequestMapping(value = "/findformauthoritys", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> findformauthoritys(@RequestBody Map<String, Object> param) {

		String orderByStr = "";
		// Only the first entry of order is used. A field "CJSJ" with direction "asc" yields "CJSJ
		// asc". A field "name desc" fails the pattern because of the space, so the default "CJSJ
		// DESC" is used.
		List<Map<String, Object>> orderList = (List<Map<String, Object>>) param.get("order");
		// 排序字段与方向只允许合法标识符，防止拼接注入
		if (CollectionUtils.isNotEmpty(orderList) && String.valueOf(orderList.get(0).get("field")).matches("[A-Za-z_][A-Za-z0-9_.]*")
				&& String.valueOf(orderList.get(0).get("direction")).matches("(?i)ASC|DESC")) {
			orderByStr = orderList.get(0).get("field") + " " + orderList.get(0).get("direction");
		} else {
			orderByStr = "CJSJ DESC";
		}

		// Missing paging values default to page 1 with 10 rows. Values that are present are cast
		// straight to Integer.
		Integer pageNum = param.get("pageNum") == null ? 1 : (Integer) param.get("pageNum");
		Integer pageSize = param.get("pageSize") == null ? 10 : (Integer) param.get("pageSize");

		PageInfo<Map<String, Object>> list = formAuthorityService.findListByPage(pageNum, pageSize, param, orderByStr);
		return list;
	}

	@RequestMapping(value = "/getformauthority", method = RequestMethod.POST)
	@ResponseBody
	public AjaxJson getFormAuthority(@RequestBody Map<String, Object> param) {
		AjaxJson j = new AjaxJson();
		try {
			j.setResult(formAuthorityService.get(param));
		} catch (Exception ex) {
			j.setCode(-1);
			LoggerUtil.error(this.getClass(), "获取数据异常" +ex, ex);
		}
		return j;
	}

	@RequestMapping(value = "/saveformauthority", method = RequestMethod.POST)
	@ResponseBody
	public AjaxJson saveFormAuthority(@RequestBody Map<String, Object> params) {
		AjaxJson j = new AjaxJson();
		try {
			int count = 0;
			Map<String, Object> resData = new HashMap<String, Object>();
			// "XH" is the key column name for saveOrUpdate. The XH returned is read from params
			// after the call, so it reflects the map's contents once the service is done.
			this.formAuthorityService.saveOrUpdate(params,"XH");
			resData.put("XH", params.get("XH"));
			resData.put("count", count);
			j.setResult(resData);
		} catch (Exception ex) {
			j.setCode(-1);

			LoggerUtil.error(this.getClass(), "保存数据异常", ex);
		}
		return j;
	}
	
	@RequestMapping(value = "/deleteformauthority", method = RequestMethod.POST)
	@ResponseBody
	public AjaxJson deleteFormAuthority(@RequestBody Map<String, Object> params) {
		AjaxJson j = new AjaxJson();
		try {
			String xhs = (String) params.get("xhs");
			// xhs is a comma-separated list of keys, each deleted with its own call, and the
			// returned counts are summed. For example, "a,b" makes two delete calls. A missing xhs
			// throws inside the try and yields code -1.
			String[] pksArr = xhs.split(",");
			int count = 0;
			for (int i = 0; i < pksArr.length; i++) {
				Map<String, Object> delObj = new HashMap<String, Object>();
				delObj.put("XH", pksArr[i]);
				count += this.formAuthorityService.delete(delObj);
			}
			j.setResult(count);
		} catch (Exception ex) {
			j.setCode(-1);
			LoggerUtil.error(this.getClass(), "保存数据异常", ex);
		}
		return j;
	}
	
	@RequestMapping(value = "/getroles", method = RequestMethod.POST)
	@ResponseBody
	public AjaxJson getRoles() {
		AjaxJson j = new AjaxJson();
		try {
			j.setResult(this.formAuthorityService.getRoles());
		} catch (Exception ex) {
			j.setCode(-1);
			LoggerUtil.error(this.getClass(), "保存数据异常", ex);
		}
		return j;
	}
	
	@RequestMapping(value = "/changepower", method = RequestMethod.POST)
	@ResponseBody
	public AjaxJson changePower(@RequestBody Map<String, Object> params) {
		AjaxJson j = new AjaxJson();
		try {
			Map<String, Object> rs = this.formAuthorityService.changePower(params);
			// The result is read through toString and Boolean.valueOf, so only a case-insensitive
			// "true" avoids code -1. A missing result throws and ends in code -1 with no msg. msg
			// is copied whether or not the change succeeded.
			if(!Boolean.valueOf(rs.get("result").toString())){
				j.setCode(-1);
			}
			j.setMsg(rs.get("msg"));
		} catch (Exception ex) {
			j.setCode(-1);
			LoggerUtil.error(this.getClass(), "保存数据异常", ex);
		}
		return j;
	}
}
