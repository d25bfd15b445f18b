/*
 * A row of named values backed by a HashMap and exposed both as a Map and as a commons-beanutils
 * DynaBean. Clob and Blob values copied in from maps or beans are converted with
 * PowerELFuncUtil.mClob. Mutating methods set changed, and getDynaClass rebuilds a LazyDynaClass
 * from the current keys and value types while that flag is set. Typed getters convert on read:
 * numbers come from Number values or parsed text, and dates come from Date values.
 */
package com.fenrito.platform.dynamicform.ds;

import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.taglib.PowerELFuncUtil;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaClass;

public class Entity implements DynaBean, Map<String,Object>,Serializable {
	private static final long serialVersionUID = -562429801122891290L;
	private Map<String,Object> fields=new HashMap<String,Object>();
	//为true时说明字段有变动，需要重新生成dynaClass
	private boolean changed=false;
	
	/**
	 * Cached result of getDynaClass; it is rebuilt on the next call whenever changed is true.
	 */
	private DynaClass dynaClass=null;
	public Entity(){
		super();
	}
	/**
	 * The given dynaClass is not stored; the entity starts empty and builds its own class on
	 * demand.
	 */
	public Entity(DynaClass dynaClass){
		super();
	}
	public Entity(DynaBean bean){
		super();
		this.copyProperties(bean);
	}
	public Entity(Map bean){
		super();
		this.copyProperties(bean);
	}
	public Entity(Entity bean){
		super();
		// The cast picks the Map overload, since Entity is both a DynaBean and a Map; fields are
		// copied shallowly.
		this.copyProperties((Map)bean);
	}
	/**
	 * Maps, including Entity, are copied directly; other beans are read as maps through
	 * DynaBeanMapDecorator.
	 */
	private void copyProperties(DynaBean bean){
		if(bean instanceof Map){
			Map m = (Map)bean;
			this.copyProperties(m);
		}else{
			Map m=new DynaBeanMapDecorator(bean);
			this.copyProperties(m);
		}
	}
	/**
	 * A null map is ignored. Keys become their toString, and a null key stays null. Clob and Blob
	 * values are converted, and a failed conversion throws PlatformException naming the key.
	 * Fields already present are overwritten, and none are cleared.
	 */
	public void copyProperties(Map bean){
		if(bean!=null){
			for (Object o : bean.keySet()) {
				Object value=bean.get(o);
				if(value!=null&&(value instanceof Clob||value instanceof Blob)){
					try {
						value = PowerELFuncUtil.mClob(value);
					} catch (Exception e) {
						throw new PlatformException("拷贝属性->["+o.toString()+"]值出现异常,Clob转换失败!"+e.getMessage(),e);
					}
				}
				this.fields.put( o==null?null:o.toString(), value);
			}
			this.changed=true;
		}
	}
	public boolean exists(String field){
		return this.fields.containsKey(field);
	}
	public void clear(){
		this.fields.clear();
		this.changed=true;
	}
	public void set(String field, Object value){
		this.fields.put(field,value);
		this.changed=true;
	}
	
	/**
	 * An absent field gives null, or throws PlatformException when throwException is true. A
	 * present field holding null returns null without throwing.
	 */
	public Object get(String field,boolean throwException){
		if(this.exists(field)){
			return this.fields.get(field);
		}else{
			if(throwException){
				throw new PlatformException( "不存在名称为["+field + "]的字段");
			}
			return null;
		}
	}
	public Object get(String field ){
		return this.get(field,false);
	}
	public String getString(String field){
		Object o=this.get(field,false);
		return  o==null?null:o.toString();
	}
	/**
	 * Returns null for an absent or null value and the value itself for any java.util.Date, which
	 * includes java.sql.Date and Timestamp. Any other type throws PlatformException.
	 */
	public Date getDate(String field){
		Object o=this.get(field,false);
		if(o==null){
			return null;
		}if(o instanceof java.util.Date){
			return  (Date)o;
		}if(o instanceof java.sql.Date){
			java.sql.Date s=(java.sql.Date)o;
			return  new Date(s.getTime());
		}else if(o instanceof java.sql.Timestamp){
			return  (java.sql.Timestamp)o;
		}else{
			throw new PlatformException("字段["+field+"]的值无法转换成日期");
		}
	}
	/**
	 * A null or absent value gives defaultValue. A Number is narrowed with intValue, so 3.9 gives
	 * 3. Anything else is parsed from its toString, and bad text throws NumberFormatException.
	 */
	public Integer getInt(String field,Integer defaultValue){
		Object o=this.get(field,false);
		if(o==null){
			return defaultValue;
		}if(o instanceof Number){
			Number n=(Number)o;
			return n.intValue();
		}
		String s=o.toString();
		try{
			return  Integer.parseInt(s);
		}catch (NumberFormatException f) {
			throw f;
		}
	}
	/**
	 * Same rules as getInt, using longValue and Long.parseLong.
	 */
	public Long getLong(String field,Long defaultValue){
		Object o=this.get(field,false);
		if(o==null){
			return defaultValue;
		}if(o instanceof Number){
			Number n=(Number)o;
			return n.longValue();
		}
		String s=o.toString();
		try{
			return Long.parseLong(s);
		}catch (NumberFormatException f) {
			throw f;
		}
	}
	/**
	 * Same rules as getInt, using floatValue and Float.parseFloat.
	 */
	public Float getFloat(String field,Float defaultValue){
		Object o=this.get(field,false);
		if(o==null){
			return defaultValue;
		}if(o instanceof Number){
			Number n=(Number)o;
			return n.floatValue();
		}
		String s=o.toString();
		try{
			return Float.parseFloat(s);
		}catch (NumberFormatException f) {
			throw f;
		}
	}
	/**
	 * Same rules as getInt, using doubleValue and Double.parseDouble.
	 */
	public Double getDouble(String field,Double defaultValue){
		Object o=this.get(field,false);
		if(o==null){
			return defaultValue;
		}if(o instanceof Number){
			Number n=(Number)o;
			return n.doubleValue();
		}
		String s=o.toString();
		try{
			return Double.parseDouble(s);
		}catch (NumberFormatException f) {
			throw f;
		}
	}
	/**
	 * The indexed and mapped DynaBean accessors ignore index and act on the plain field named f.
	 */
	public boolean contains(String f,String index){
		return this.fields.containsKey(f);
	}
	public Object get(String f,int index){
		return this.fields.get(f);
	}
	public Object get(String f,String index){
		return this.fields.get(f);
	}
	/**
	 * Synchronized lazy rebuild that makes one DynaProperty per key, typed by the value's runtime
	 * class or left with the default type when the value is null. For example, {A=1, B=null} gives
	 * A as Integer and B untyped.
	 */
	public synchronized DynaClass getDynaClass(){
		if(this.dynaClass==null||this.changed){
			List<DynaProperty> dplist=new ArrayList<DynaProperty>();
			Iterator<String> ks = this.fields.keySet().iterator();
			while (ks.hasNext()) {
				String name=ks.next();
				Object o=this.fields.get(name);
				if(o==null){
					dplist.add(new DynaProperty(name));
				}else{
					dplist.add(new DynaProperty(name,o.getClass()));
				}
			}
			DynaProperty[] dpArray=dplist.toArray(new DynaProperty[]{});
			this.dynaClass=null;
			this.dynaClass=new LazyDynaClass(Entity.class.getName(),Entity.class,dpArray);
			this.changed=false;
		}
		return this.dynaClass;
	}
	public void remove(String f, String index) {
		this.fields.remove(f);
		this.changed=true;
	}
	public void set(String f, int index, Object value) {
		this.fields.put(f,value);
		this.changed=true;
	}
	public void set(String f, String index, Object value) {
		this.fields.put(f,value);
		this.changed=true;
	}
	@Override
	public boolean containsKey(Object key) {
		return this.fields.containsKey(key);
	}
	@Override
	public boolean containsValue(Object value) {
		return this.fields.containsValue(value);
	}
	/**
	 * Live view of the backing HashMap; edits made through it do not set changed.
	 */
	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		return this.fields.entrySet();
	}
	@Override
	public Object get(Object key) {
		return this.fields.get(key);
	}
	@Override
	public boolean isEmpty() {
		return this.fields.isEmpty();
	}
	@Override
	public Set<String> keySet() {
		return this.fields.keySet();
	}
	@Override
	public Object put(String key, Object value) {
		// Sets changed even when the new value equals the old one.
		this.changed=true;
		return this.fields.put(key, value);
	}
	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		this.fields.putAll(m);
		this.changed=true;
	}
	@Override
	public Object remove(Object key) {
		this.changed=true;
		return this.fields.remove(key);
	}
	@Override
	public int size() {
		return this.fields.size();
	}
	@Override
	public Collection<Object> values() {
		return this.fields.values();
	}
	@Override
	public String toString() {
		return JSONObject.fromObject(this).toString();
	}
	
}
