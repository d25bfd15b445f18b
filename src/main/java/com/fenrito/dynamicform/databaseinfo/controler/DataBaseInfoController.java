/*
 * Exposes database structure lookups for form building as JSON endpoints: the configured data
 * sources, then tables, columns and the primary key. The table, column and primary key lookups
 * pass the request body map straight to IDataBaseInfoService.
 */
package com.fenrito.dynamicform.databaseinfo.controler;

import com.fenrito.dynamicform.databaseinfo.service.IDataBaseInfoService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>Title: DataBaseInfoController</p>
 * <p>Description: 数据库结构信息控制器</p>
 */
@Controller
@RequestMapping("/dynamicform/formbuild/dynamicform/databaseinfocontroller")
public class DataBaseInfoController extends BaseController{

	/**
	 * Injected service behind the table, column and primary key endpoints; the data source list
	 * comes from Toolkit instead.
	 */
	@Autowired 
	IDataBaseInfoService dataBaseInfoService;
	
	/**
	 * <p>Title: getDataSources</p>
	 * @Description: 获取数据源
	 * return List<String>
	 */
	@RequestMapping("/getdatasources")
	@ResponseBody
    public List<String> getDataSources(){
		// Reads neither the service nor the request.
		return Toolkit.getDataSources();
	}
	/**
	 * <p>Title: gettables</p>
	 * @Description: 获取某个数据库下的所有表
	 * @param param
	 * @return 
	 * return List<Map<String,Object>>
	 */
	@RequestMapping("/gettables")
	@ResponseBody
	public List<Map<String,Object>> gettables(@RequestBody Map<String, Object> param){
		// The whole body map is forwarded, and the service decides what its keys select.
		return dataBaseInfoService.getTables(param);
	}
	/**
	 * <p>Title: getCloumns</p>
	 * @Description: 根据表名获取表的字段
	 * @param param 表名
	 * @return 
	 * return List<Map<String,Object>>
	 */
	@RequestMapping("/getcloumns")
	@ResponseBody
    public List<Map<String, Object>> getCloumns(@RequestBody Map<String, Object> param){
		// The table name is expected inside the body map, which is passed on unchanged.
		return dataBaseInfoService.getCloumns(param);
	}
	/**
	 * <p>Title: getPrimaryKey</p>
	 * @Description: 获取主键
	 * @param param
	 * @return 
	 * return Map<String,Object>
	 */
	@RequestMapping(value = "/getprimarykey", method = RequestMethod.POST)
	@ResponseBody
    public Map<String, Object> getPrimaryKey(@RequestBody Map<String, Object> param) {
		// Unlike the other lookups, this mapping accepts POST only.
		return dataBaseInfoService.getPrimaryKey(param);
	}
}
