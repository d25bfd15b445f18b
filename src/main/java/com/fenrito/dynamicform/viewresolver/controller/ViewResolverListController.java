/*
 * Serves list views of dynamic forms under /dynamicform/viewresolverlistcontroller. rendList fills
 * the model with the data model JSON and the template's stored DYNACODE, then returns the list
 * view. findList returns one page of rows from the service, sorted by the first requested order if
 * it passes an identifier check and by "CJSJ DESC" otherwise.
 */
package com.fenrito.dynamicform.viewresolver.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.dynamicform.viewresolver.exception.ViewResolverException;
import com.fenrito.dynamicform.viewresolver.service.IViewResolverService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;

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
 * 视图解析列表显示控制类
 *
 */
@Controller
@RequestMapping("/dynamicform/viewresolverlistcontroller")
public class ViewResolverListController extends BaseController {

	@Autowired
	public IViewResolverService viewResolverService;

	@RequestMapping("/render/{bbxh}")
	public String rendList(ModelMap model, @PathVariable String bbxh) throws ViewResolverException {
		String businessId = getRequest().getParameter("businessId");//实例关键字
		String isView =  getRequest().getParameter("isView");//查看标志
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("businessId", businessId);
		params.put("isView", isView);
		params.put("bbxh", bbxh);
		// Only the MODELJSON entry of the returned model is exposed to the page, as modelJSON.
		Map<String, Object> modelInfo = this.viewResolverService.findModelByBBXH(params);
		model.addAttribute("modelJSON", MapUtils.getString(modelInfo, "MODELJSON"));// 数据模型
		model.addAttribute("bbxh", bbxh);
		//查询模版信息
		Map<String, Object> mbxx = this.viewResolverService.findMbxxByBBXH(bbxh);
		// DYNACODE is null when there is no template info or it has no DYNACODE. Unlike the form
		// page, no script file is read here.
		model.put("DYNACODE", mbxx!=null&&mbxx.get("DYNACODE")!=null?mbxx.get("DYNACODE"):null);
		return "/dynamicform/rendList";
	}
	/**
	 * 动态表单列表
	 * @param param
	 * @return
	 * @throws ViewResolverException
	 */
	@RequestMapping(value="/findlist",method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> findList(@RequestBody Map<String, Object> param) throws ViewResolverException {
		 String orderByStr = "";//排序
		 // Only the first entry of "order" is used. String.valueOf turns a missing key into
		 // "null", which fails the direction check and so falls back to the default.
		 List<Map<String, Object>> orderList = (List)param.get("order");
		 if(CollectionUtils.isNotEmpty(orderList)){
			String field = String.valueOf(orderList.get(0).get("field"));
			String direction = String.valueOf(orderList.get(0).get("direction"));
			// 排序字段与方向只允许合法标识符，防止拼接注入
			if(field.matches("[A-Za-z_][A-Za-z0-9_.]*") && direction.matches("(?i)ASC|DESC")){
				orderByStr = field + " " + direction;
			}
			else{
				orderByStr = "CJSJ DESC";
			}
		 }
		 else{
			 orderByStr = "CJSJ DESC";
		 }
		 // Paging defaults to page 1 with 10 rows, and a non-null value is cast directly to
		 // Integer.
		 Integer pageNum = param.get("pageNum")== null?1:(Integer) param.get("pageNum");
		 Integer pageSize = param.get("pageSize")== null?10:(Integer) param.get("pageSize");
	     PageInfo<Map<String, Object>> list = this.viewResolverService.findListByPage(pageNum, pageSize, param,orderByStr);
	     return list;
	}
}
