/*
 * Creates and updates word report data set records for dynamic forms, keeping the database, the
 * data set cache and the template mapping cache in step. addDateSet registers a new dynamic query
 * service backed by JavaDataProvider, together with the data set and, when MBBH is set, a mapping
 * row. updateDateSet reloads the stored XH, DTFUBS and BS before writing. isExist is the check
 * callers use to choose between the two, and all three methods share one DataSetDAO built on a
 * ConnectionDB created with a null argument.
 */
package com.fenrito.dynamicform.wordreport.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.wordreport.common.utils.IDGenerator;
import com.fenrito.platform.wordreport.dataset.cache.DataSetCache;
import com.fenrito.platform.wordreport.dataset.dao.DataSetDAO;
import com.fenrito.platform.wordreport.dataset.exception.DataSetException;
import com.fenrito.platform.wordreport.dataset.model.DataSetVO;
import com.fenrito.platform.wordreport.mapping.model.MappingVO;
import com.fenrito.platform.wordreport.mapping.service.IMappingService;
import com.fenrito.platform.wordreport.mapping.service.impl.MappingServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class DataSetServiceImplHelper {
	private final ConnectionDB db = new ConnectionDB(null);
	private DataSetDAO datasetDAO = new DataSetDAO(db);
	
	/**
	 * The cache is written only after the DAO call returns, so a DAO exception leaves the cache
	 * untouched.
	 */
	private DataSetCache dataSetCache = new DataSetCache();
	/**
	 * 新增数据集
	 * @param dataSetVO
	 * @return
	 */
	public Map<String, String> addDateSet(DataSetVO dataSetVO) {
		Map<String, String> resMsg = new HashMap<String, String>();
		Map<String, Object> addMap = new HashMap<String, Object>();
		try {
			// Two separate IDs are generated: this one keys the dynamic service row and is stored
			// on the data set as Dtfubs, while sjjXH becomes the data set's own XH.
			String dtfubs = IDGenerator.getID();
			Map<String, Object> dynamicserviceData = new HashMap<String, Object>();
			dynamicserviceData.put("XH", dtfubs);//动态服务编号
			dynamicserviceData.put("FWXH", "querydata4wordreport"); //服务序号--查询服务
			dynamicserviceData.put("DM", dataSetVO.getBs());//代码
			dynamicserviceData.put("MC",  dataSetVO.getBs());//名称
			dynamicserviceData.put("SFYX", "Y");//是否有效
			dynamicserviceData.put("SJLX", "java");//数据类型
			dynamicserviceData.put("SJZY", "com.fenrito.dynamicform.wordreport.provider.JavaDataProvider");//数据资源
			dynamicserviceData.put("CS", ""); //参数
			dynamicserviceData.put("SJYMC", dataSetVO.getBs());//数据集名
			dynamicserviceData.put("SFFY", "N"); //是否翻译
			dynamicserviceData.put("CJR", Toolkit.getCurrUser().getId());//创建人
			dynamicserviceData.put("XGR", Toolkit.getCurrUser().getId());//修改人
			addMap.put("dynamicserviceData", dynamicserviceData);
			
			String sjjXH = IDGenerator.getID();
			dataSetVO.setXh(sjjXH);
			dataSetVO.setDtfubs(dtfubs);
			dataSetVO.setSfyx(1);
			// Cclx is 0 when MBBH is non-blank and 1 otherwise; updateDateSet applies the same
			// rule.
			if(StringUtils.isNotBlank(dataSetVO.getMBBH())){//如果存在模板编号，则保存数据集的时候自动建立和模板一一对应的关系。
				dataSetVO.setCclx(0);
			}else{
				dataSetVO.setCclx(1);
			}
			dataSetVO.setFl("dynamic");
			dataSetVO.setSjjjj("动态表单打印自动生成数据集");
			
			addMap.put("dataSetVO", dataSetVO);
			
			MappingVO  mappingVO = null;
			if(StringUtils.isNotBlank(dataSetVO.getMBBH())){//在插入数据集的时候，如果发现存在模板编号，则建立和模板一一对应的关系。
				mappingVO = new MappingVO();
				mappingVO.setMbbh(dataSetVO.getMBBH());
				mappingVO.addMapping(dataSetVO.getXh());
				
				// The mapping id is a random UUID with its hyphens removed, so 36 characters
				// become 32.
				String id = UUID.randomUUID().toString();
				String gxXH = id.replace("-", "");
				mappingVO.setId(gxXH);
				
				addMap.put("mappingVO", mappingVO);
			}
			// addData receives one map holding dynamicserviceData and dataSetVO, plus mappingVO
			// only when MBBH is set.
			datasetDAO.addData(addMap);
			/*
			 * 保存数据集的时候缓存中也要相应的缓存
			 */
			dataSetCache.saveCache(dataSetVO);
			// The new mapping is cached, and then its entry for MBBH is pointed at the new XH.
			if(null != mappingVO){
				//同时把这个数据集和模板的映射关系也缓存在内存中
				IMappingService mappingService = new MappingServiceImpl();
				mappingService.addMappingCache(mappingVO);
			    mappingService.updateMappingCache(dataSetVO.getMBBH(), dataSetVO.getXh(),  dataSetVO.getXh());
			}
			
			// When XH differs from BS, the mapping cache is re-keyed to XH, by MBBH if present and
			// otherwise by BS.
			if(!dataSetVO.getXh().equals(dataSetVO.getBs())){
				//更新内存中数据集映射关系中的数据集标识
				IMappingService mappingService = new MappingServiceImpl();
				if(StringUtils.isNotBlank(dataSetVO.getMBBH())){
					mappingService.updateMappingCache(dataSetVO.getMBBH(), dataSetVO.getXh(), dataSetVO.getXh());
				}else{
					mappingService.updateMappingCache(dataSetVO.getBs(), dataSetVO.getXh());
				}
				
			}
			//返回结果信息
			resMsg.put("result", "success");
			resMsg.put("msg", "数据集新增成功");
			return resMsg;
		} catch (ServiceManagerException e) {
			SysLog.error(this.getClass(), "数据集新增失败", e);
			throw new DataSetException("数据集新增失败", e);
		}
	}
	
	
	/**
	 * 更新数据集
	 * @param dataSetVO
	 * @return
	 */
	public Map<String, String> updateDateSet(DataSetVO dataSetVO) {
		Map<String, String> resMsg = new HashMap<String, String>();
		Map<String, Object> updateMap = new HashMap<String, Object>();
		try {
			//更新动态服务数据
			Map<String, Object> dynamicserviceData = new HashMap<String, Object>();
			// The dynamic service row is sent as an empty map, so this update carries no service
			// fields.
			updateMap.put("dynamicserviceData", dynamicserviceData);
			//更新数据集数据
			List<Map<String, Object>> dataList = datasetDAO.queryByMbbhAndBS(dataSetVO.getMBBH(), dataSetVO.getBs());
			Map<String, Object> dataSet = dataList.get(0);
			dataSetVO.setXh(MapUtils.getString(dataSet, "XH"));
			dataSetVO.setDtfubs(MapUtils.getString(dataSet, "DTFUBS"));
			dataSetVO.setSfyx(1);
			if(StringUtils.isBlank(dataSetVO.getMBBH())){
				dataSetVO.setCclx(1);
			}else{
				dataSetVO.setCclx(0);
			}
			// BS is overwritten with the stored value, and mappingMap below passes that value as
			// OLDSJJBS, together with MBBH and the stored XH as SJJXH.
			dataSetVO.setBs(MapUtils.getString(dataSet, "BS"));
			dataSetVO.setFl("dynamic");
			dataSetVO.setSjjjj("动态表单打印自动生成数据集(不要修改)");
			updateMap.put("dataSetVO", dataSetVO);
			//更新模板和数据集的关系
			Map<String, Object> mappingMap = new HashMap<String, Object>();
			mappingMap.put("MBBH", dataSetVO.getMBBH());
			mappingMap.put("OLDSJJBS", dataSetVO.getBs());
			mappingMap.put("SJJXH", dataSetVO.getXh());
			updateMap.put("mappingMap", mappingMap);
			datasetDAO.updateData(updateMap);
			//更新数据集缓存
			dataSetCache.updateCache(dataSetVO);
			
			if(!dataSetVO.getXh().equals(dataSetVO.getBs())){
				//更新内存中数据集映射关系中的数据集标识
				IMappingService mappingService = new MappingServiceImpl();
				if(StringUtils.isNotBlank(dataSetVO.getMBBH())){
					mappingService.updateMappingCache(dataSetVO.getMBBH(), dataSetVO.getXh(), dataSetVO.getXh());
				}else{
					//没有模板编号时用数据集标识关联
					mappingService.updateMappingCache(dataSetVO.getBs(), dataSetVO.getXh());
				}
				
			}
			//返回更新信息
			resMsg.put("result", "success");
			resMsg.put("msg", "数据集更新成功");
			return resMsg;
		} catch (ServiceManagerException e) {
			SysLog.error(this.getClass(), "数据集更新失败", e);
			throw new DataSetException("数据集更新失败", e);
		}
	}
	
	
	
	/**
	 * 数据库中是否存在此数据集
	 * @param dataSetVO
	 * @return
	 */
	public boolean isExist(DataSetVO dataSetVO){
		boolean result = true;
		List<Map<String, Object>> dataList = datasetDAO.queryByMbbhAndBS(dataSetVO.getMBBH(), dataSetVO.getBs());
		// An empty query result means no data set exists for this MBBH and BS pair.
		if(CollectionUtils.isEmpty(dataList)){
			result = false;
		}
		return result;		
	}
}
