/*
 * A tree of table rows that is exported and imported as one unit. Each node names a table, holds
 * one row as an Entity and keeps its child nodes in sublist. During import, processType and result
 * record per node whether the row was inserted or updated and whether exactly one row changed. The
 * tree is written with Java serialization, so every field value must itself be serializable.
 */
package com.fenrito.platform.dynamicform.ds;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.dao.DataTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.LazyDynaBean;

public class DtsEntity implements Serializable {

	private static final long serialVersionUID = 4825811507724127927L;
	public static final String INSERT="INSERT";
	public static final String UPDATE="UPDATE";
	private String table=null;
	private Entity entity=null;
	/**
	 * Final and created here, so sublist is never null; getSublist hands out this live list rather
	 * than a copy.
	 */
	private final List<DtsEntity> sublist=new ArrayList<DtsEntity>();
	/**
	 * Starts true, so a node that no import has processed still reads as successful.
	 */
	private boolean result=true;
	private String message;
	/**
	 * Stays UPDATE until an import sets INSERT or UPDATE according to what it did.
	 */
	private String processType=UPDATE;

	public DtsEntity() {
	}
	public DtsEntity(String table) {
		this.table = table;
	}
	public DtsEntity(String table, Entity entity) {
		this.table = table;
		this.entity = entity;
	}
	public DtsEntity(String table, DynaBean bean) {
		this.table = table;
		this.entity = new Entity(bean);
	}
	
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public List<DtsEntity> getSublist() {
		return sublist;
	}
	
	/**
	 * Copies bean's properties into dynaBean with BeanUtils. A failed copy is only logged, so the
	 * returned bean may be partly filled.
	 */
	public LazyDynaBean setValues(LazyDynaBean dynaBean,DynaBean bean){
		try{
			BeanUtils.copyProperties(dynaBean, bean);
		}catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
		}
		return dynaBean;
	}
	public Entity getEntity() {
		return entity;
	}
	public void addSubEntity(DtsEntity entity){
		sublist.add(entity);
	}
	public void setEntity(Entity entity) {
		this.entity = entity;
	}
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Pre-order flattening: this node comes first, then each child's whole subtree in list order.
	 * For example, A with children B (which has child C) and D gives A, B, C, D.
	 */
	public List<DtsEntity> listAll(){
		List<DtsEntity> list = new ArrayList<DtsEntity>();
		list.add(this);
		if(this.sublist.size()>0){
			for (DtsEntity entity : sublist) {
				list.addAll(entity.listAll());
			}
		}
		return list;
	}
	/**
	 * Builds text such as "[K1=v1,K2=v2]" from the key columns DataTable reports for this table,
	 * in that order. If no table is found the result is empty. If an exception is thrown it is
	 * logged, and whatever text was built so far is returned.
	 */
	public String getKeyValuesString(){
		StringBuilder buffer=new StringBuilder();
		try {
			DataTable dt= DataTable.findDataTable(null,null,this.table);
			if(dt!=null){
				boolean first=true;
				buffer.append('[');
				for (DataTable.DataTableColumn key : dt.getKeys()) {
					if(!first){
						buffer.append(',');
					}
					String name=key.getName();
					buffer.append(name).append('=').append(this.entity.get(name));
					first=false;
				}
				buffer.append(']');
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
		}
		return buffer.toString();
	}
	/**
	 * Produces the same key text as getKeyValuesString, then shortens it for display.
	 */
	public String getKeyValuesStringSub(){
		StringBuilder buffer=new StringBuilder();
		try {
			DataTable dt= DataTable.findDataTable(null,null,this.table);
			if(dt!=null){
				boolean first=true;
				buffer.append('[');
				for (DataTable.DataTableColumn key : dt.getKeys()) {
					if(!first){
						buffer.append(',');
					}
					String name=key.getName();
					buffer.append(name).append('=').append(this.entity.get(name));
					first=false;
				}
				buffer.append(']');
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), e.getMessage());
		}
		String value = buffer.toString();
		// Text longer than 60 characters keeps its first 60 and gains "...". For example, 75
		// characters become 63.
		if(value.length()>60){
			value = value.substring(0, 60);
			value = value + "...";
		}
		return value;
	}
	public String getProcessType() {
		return processType;
	}
	public void setProcessType(String processType) {
		this.processType = processType;
	}
}
