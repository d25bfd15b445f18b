/*
 * Creates or refreshes one word report data set for each table behind a dynamic form.
 * insertDataSet loads the Form named by the MBFL parameter and collects its main table and the
 * extend tables of its group elements. For each table it asks DataSetServiceImplHelper whether a
 * data set exists with BS equal to the table and MBBH equal to the MBID parameter, updating it if
 * so and adding it otherwise.
 */
package com.fenrito.dynamicform.wordreport.service.impl;

import com.fenrito.dynamicform.entity.Element;
import com.fenrito.dynamicform.entity.ElementFactory;
import com.fenrito.dynamicform.entity.ElementGroup;
import com.fenrito.dynamicform.entity.ElementType;
import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormFactory;
import com.fenrito.dynamicform.wordreport.exception.WordReportException;
import com.fenrito.dynamicform.wordreport.service.IWordReportSevice;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.wordreport.dataset.model.DataSetVO;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class WordReportSeviceImpl implements IWordReportSevice {

	@Override
	public Map<String, Object> insertDataSet(Map<String, Object> params) throws WordReportException {
		List<String> tableLists = null;
		Form form = null;
		tableLists = new LinkedList<String>();
		try {
			/**
			 * 1.根据模板编号查询主表表单
			 * 2.根据主表表单查询扩展表,然后加入集合
			 */
			String mbbh = MapUtils.getString(params, "MBFL");
			form = FormFactory.getInstance().getForm(mbbh);
			// Table names are lower-cased, and the main table goes in first, so the list is not
			// empty when the loop runs.
			tableLists.add(form.getFormTable().toLowerCase());
			List<Element> elements = form.getElements();
			if (null != elements && !elements.isEmpty()) {
				for (Element element : elements) {
					if (null != element && element.getElementType() != null && element.getElementType().equals(ElementType.GROUP_ELEMENT)) {
						ElementGroup group = ElementFactory.getInstance().getElementGroup(element.getElementId());
						// Only groups flagged as extend with a non-empty extend table add a table.
						if (null != group && group.isExtend() && StringUtils.isNotEmpty(group.getExtendTable())) {
							tableLists.add(group.getExtendTable().toLowerCase());
						}
					}
				}
			}
			/**
			 * 先查询后再去插入　
			 */
			DataSetServiceImplHelper dataSetServiceImplHelper = new DataSetServiceImplHelper();
			for (String tableName : tableLists) {
				Map<String,Object> resMsg = new HashMap<String, Object>();
				String templateId = MapUtils.getString(params, "MBID");
				// With a blank MBID, the first iteration returns a fail map before any data set is
				// written.
				if (StringUtils.isBlank(templateId)) {
					resMsg.put("result", "fail");
					resMsg.put("msg", "保存失败,关联的模板ID为空！");
					return resMsg;
				}
				// 先查询选择是新增还是更新数据集					
				DataSetVO dataSetVO4Validate = new DataSetVO();
				dataSetVO4Validate.setBs(tableName);
                dataSetVO4Validate.setMBBH(templateId);
                if(dataSetServiceImplHelper.isExist(dataSetVO4Validate)){ //如果存在更新数据集
					dataSetServiceImplHelper.updateDateSet(dataSetVO4Validate);
				}else{//如果不存在新增数据集
					dataSetServiceImplHelper.addDateSet(dataSetVO4Validate);
				}
			}
			// Success returns null; only the blank MBID case returns a result map.
			return null;
		} catch (Exception e) {
			// Any failure, including one from the helper, is logged with its message and wrapped
			// in WordReportException.
			LoggerUtil.error(this.getClass(), "动态表单插入数据集失败",new Object[] { e.getMessage()});
			throw new WordReportException("动态表单插入数据集失败", e);
		}
	}

}
