/*
 * Spring MVC controller for the word report pages. One handler returns the template manager view,
 * and two POST handlers pass a JSON body map to the injected word report service and return its
 * map as the JSON response.
 */
package com.fenrito.dynamicform.wordreport.controller;

import com.fenrito.dynamicform.wordreport.exception.WordReportException;
import com.fenrito.dynamicform.wordreport.service.IWordReportSevice;
import com.fenrito.platform.common.base.BaseController;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller 
@RequestMapping(value = "/dynamicform/wordreport/wordreportcontroller") 
public class WordReportController extends BaseController{
	
	@Autowired
	IWordReportSevice wordReportSevice;
	
	/**
	 * 打开报告模板管理页面
	 * @param model
	 * @return
	 * @throws WordReportException
	 */
	@RequestMapping(value = "/reporttempletemanager")
	public String reportTempleteManager(ModelMap model) throws WordReportException {
		// A token is set through the base controller before the view is returned; the MBBH request
		// parameter goes into the model as is, and is null when absent.
		setToken();
		model.addAttribute("MBBH", this.getRequest().getParameter("MBBH"));
		return "/dynamicform/wordreport/reporttempletemanager";
	}
	
	@RequestMapping(value="/insertdataset",method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> insertDataSet(@RequestBody Map<String, Object> params)throws Exception{
		// The request body map is passed on unchanged; this controller does no checks of its own.
		return wordReportSevice.insertDataSet(params);
	}
	@RequestMapping(value="/getwordtemplate",method=RequestMethod.POST)
	@ResponseBody
	public Map<String,Object> getWordTemplate(@RequestBody Map<String, Object> params)throws Exception{
		return wordReportSevice.insertDataSet(params);
	}
}
