/*
 * Exposes one POST endpoint that passes the posted JSON parameter map straight to the injected
 * tool service's uniqueness check. The resulting map is returned as the response body.
 */
package com.fenrito.dynamicform.helper;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.tools.exception.ToolException;
import com.fenrito.platform.tools.service.IToolService;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 目的：提供表单中保存时，基于平台工具链实现的功能
 *
 */
@Controller
@RequestMapping("/dynamicform/helper/helpertoolcontroller")
public class HelperToolController extends BaseController {

	/**
	 * Spring field injection supplies this service; the controller keeps no other state.
	 */
	@Autowired
	private IToolService toolService;

	/**
	 * 目的：验证检查是否重复 params 存储参数的map
	 * 
	 * @return Map<String, Object>
	 * @throws ToolException 
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value = "/checkisuniqueajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> checkIsUniqueAjax(@RequestBody final Map<String, Object> params)
			throws ToolException, UnsupportedEncodingException {
		return this.toolService.checkIsUnique(params);
	}
}
