/*
 * Serves small component endpoints: a region tree from the administrative region service, the word
 * template page and a newly generated ID. A failure in the tree call is logged and reported as
 * code -1 in AjaxJson rather than as an exception.
 */
package com.fenrito.dynamicform.viewresolver.controller;

import com.fenrito.dynamicform.viewresolver.model.AjaxJson;
import com.fenrito.dynamicform.viewresolver.service.IComponentApiService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.system.administrativeregion.service.impl.AdministrativeRegionServiceImpl;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/component/componentapicontroller")
public class ComponentApiController {
	@Autowired
	private IComponentApiService componentApiService;
	
	@Autowired
	private AdministrativeRegionServiceImpl administrativeRegionService;

	@RequestMapping(value = "/getxzqhtree", method = RequestMethod.POST)
	@ResponseBody
	public AjaxJson getXzqhTree(@RequestBody Map<String,Object> param) {
		AjaxJson json = new AjaxJson();  
		try {
			// Both entries are written into the client's request map before getTreeData runs, so
			// they override any values the client sent under the same keys.
			param.put("getTrunkData", true);
			param.put("ROOTXH", "ROOT");
			json.setResult(administrativeRegionService.getTreeData(param));
		} catch (Exception ex) {
			json.setCode(-1);
			LoggerUtil.error(this.getClass(), "获取数据异常" +ex, ex);
		}
		return json;
	}

	/**
	 * @title wordTemplate
	 * @Description 进入模板文件页面
	 * @param model
	 * @return
	 * @throws Exception
	 * @return String
	 */
	@RequestMapping(value = "/wordtemplate")
	public String wordTemplate(ModelMap model) throws Exception {
		
		return "/dynamicform/viewresolver/wordTemplate";
	}
	
	/**
	 * @title getID
	 * @Description 获取ID
	 * @return
	 * @return String
	 */
	@RequestMapping(value = "/getID")
	@ResponseBody
	public String getID(){
		
		// The ID is sent as the raw response body string, not wrapped in AjaxJson.
		return Toolkit.getID();
	}
	
}
