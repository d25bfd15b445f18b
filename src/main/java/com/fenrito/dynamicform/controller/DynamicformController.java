/*
 * Serves the dynamic form template pages and their JSON endpoints, and hands each data call to
 * IDynamicformService. The list, edit and detail page handlers each call setToken before they
 * return a view path. The save and delete endpoints check the token in the request body with
 * validToken and, when it fails, answer with getFailMap without calling the service. Query and
 * detail endpoints take the JSON body as a parameter map and return the service result unchanged.
 */
package com.fenrito.dynamicform.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.dynamicform.exception.DynamicformException;
import com.fenrito.dynamicform.service.IDynamicformService;
import com.fenrito.platform.common.base.BaseController;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 动态表单模板控制层
 * 
 */
@Controller
@RequestMapping("/dynamicform/dynamicformcontroller")
public class DynamicformController extends BaseController {

	/**
	 * Injected service that does all data work; this controller only shapes requests and
	 * responses.
	 */
	@Autowired
	private IDynamicformService dynamicformService;

	/**
	 * 动态表单模板列表页面
	 * 
	 * @param model
	 * @param mbbh
	 *            模板编号
	 * @return 页面路径
	 * @throws DynamicformException
	 */
	@RequestMapping("/list/{mbbh}")
	public String listPage(ModelMap model, @PathVariable String mbbh) throws DynamicformException {
		// 生成并设置token
		super.setToken();
		// The template number from the URL path goes to the list view unchanged as the mbbh
		// attribute.
		model.addAttribute("mbbh", mbbh);
		return "/dynamicform/dynamicformlist";
	}
	
	


	/**
	 * 动态表单模板编辑页面
	 * 
	 * @param model
	 * @return 页面路径
	 * @throws DynamicformException
	 */
	@RequestMapping("/edit")
	public String editPage(ModelMap model) throws DynamicformException {
		// 生成并设置token
		super.setToken();
		HttpServletRequest request = getRequest();
		// Both values are copied straight from the query string, so either is null when its
		// parameter is absent; the edit view gets no record data here.
		model.addAttribute("readonly", request.getParameter("readonly"));
		model.addAttribute("XH", request.getParameter("XH"));
		return "/dynamicform/dynamicformedit";
	}

	/**
	 * 动态表单模板详情页面
	 * 
	 * @param model
	 * @return 页面路径
	 * @throws DynamicformException
	 */
	@RequestMapping("/detail")
	public String detailPage(ModelMap model) throws DynamicformException {
		// 生成并设置token
		super.setToken();
		HttpServletRequest request = getRequest();
		Map<String, Object> params = new HashMap<String, Object>();
		// PAGETYPE marks the lookup as coming from the detail page, and XH is the record key taken
		// from the query string.
		params.put("PAGETYPE", "detail");
		params.put("XH", request.getParameter("XH"));
		Map<String, Object> result = dynamicformService.getDynamicformById(params);
		// Every entry of the service result becomes its own model attribute, so the detail view
		// reads fields by their map keys.
		model.addAllAttributes(result);
		return "/dynamicform/dynamicformdetail";
	}
	
	/**
	 * 分页查询列表信息
	 * 
	 * @param params
	 *            查询条件
	 * @return PageInfo<Map<String,Object>>
	 * @throws DynamicformException
	 */
	@RequestMapping(value = "/querydynamicforms", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> queryDynamicforms(@RequestBody Map<String, Object> params) throws DynamicformException {
		// Page number and size are read from the same body map that is then passed on as the
		// filter conditions.
		int pageNum = super.getPageNum(params);
		int pageSize = super.getPageSize(params);
		return dynamicformService.queryDynamicforms(pageNum, pageSize, params);
	}


	/**
	 * @Description: 获取详情</BR>
	 * 
	 * @param param
	 *            查询条件参数
	 * @return Map<String,Object>
	 * @throws DynamicformException
	 */
	@RequestMapping(value = "/getdynamicform", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getDynamicform(@RequestBody Map<String, Object> param) throws DynamicformException {
		return dynamicformService.getDynamicformById(param);
	}


	/**
	 * 保存实体<br>
	 * 可以保存新增的实体，也可以更新已有实体，根据实体的状态而定
	 * 
	 * @param params
	 *            实体对象的键值对
	 * @throws DynamicformException
	 * @see com.fenrito.dynamicform.service.IDynamicformService#saveDynamicform(Map)
	 */
	@RequestMapping(value = "/savedynamicform", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> saveDynamicform(@RequestBody Map<String, Object> params) throws DynamicformException {
		// 验证token
		boolean valided = super.validToken(params);
		// A failed token check returns early, so no save is attempted.
		if (!valided) {
			return super.getFailMap();
		}

		int num = dynamicformService.saveDynamicform(params);
		Map<String, Object> resultMap = super.getResultMap(num);
		// The request map is echoed back under the key model, next to the result that getResultMap
		// builds from the affected row count.
		resultMap.put("model", params);
		return resultMap;
	}


	/**
	 * 删除实体
	 * 
	 * @param params
	 *            包含实体主键ID的键值对
	 * @throws DynamicformException
	 */
	@RequestMapping(value = "/deletedynamicform", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteDynamicform(@RequestBody Map<String, Object> params) throws DynamicformException {
		// 验证token
		boolean valided = super.validToken(params);
		if (!valided) {
			return super.getFailMap();
		}
		// Delete uses the same token gate as save, and the service's row count becomes the
		// response.
		int num=dynamicformService.deleteDynamicform(params);
		return super.getResultMap(num);
	}
}
