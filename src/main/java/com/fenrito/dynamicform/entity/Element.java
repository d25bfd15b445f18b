/*
 * Holds one form element's data: id, version fields, type, attribute definitions, attribute values
 * keyed by type code, and child items. Rendering is delegated to an IRender. The DynaBean
 * constructor fills these fields from a row's columns and pulls the attribute, value and child
 * collections from the ElementFactory singleton, keyed by YSLX and by the element id. The renderer
 * subclasses extend this class, implement IRender and read the element passed to render. getDivId
 * builds the JSON descriptor they place in the dd id, and getStrValue reads the element's bound
 * column value from a row.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.dynamicform.render.IRender;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.helper.IDGenerator;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * @类描述：页面元素基类
 */
public class Element implements  IElement {
	
	
	private String elementId;                         //元素ID
    private String elementBbxh;                       //元素版本序号
    private String elementTypeId;                     //元素类型
    private ElementType elementType;                  //元素类型
    private int  elementVersionNum;		//当前元素版本号
    private String attributeHtmls;
    /**
     * Taken in fetchElement from the factory map keyed by the raw YSLX type string.
     */
    private List<ElementAttribute> elementAttributes; //元素属性
    /**
     * Keyed by attribute type code such as XSGS, YSMC or YSDYZD. It stays null when the factory
     * has no entry for this element id.
     */
    private Map<String, ElementAttributeValue> elementAttributeValueMap;//元素属性值
    private List<ElementChild> elementChilds;         //元素子项
    public boolean isNewVersion;					//是否最新版本
    public boolean isEnabledVersion;				//是否可用版本
    /**
     * The render overloads and renderadd forward to this field; it is set through setRender or the
     * IRender constructor.
     */
    public IRender render;                            //用于 渲染页面元素的接口
	
    public int getElementVersionNum() {
		return elementVersionNum;
	}
	public void setElementVersionNum(int elementVersionNum) {
		this.elementVersionNum = elementVersionNum;
	}
	
	public String getAttributeHtmls() {
		return attributeHtmls;
	}
	public void setAttributeHtmls(String attributeHtmls) {
		this.attributeHtmls = attributeHtmls;
	}

	/**
	 * The element id is set first because the value and child lookups at the end key on
	 * getElementId(). An unknown YSLX is logged and leaves elementType null, while the attribute
	 * list is still fetched by the raw YSLX string.
	 */
	private void fetchElement(DynaBean client) {
		this.setElementId(BeanUtils.getString(client, "YSBH"));
		this.setElementBbxh(BeanUtils.getString(client, "BBXH"));
		if(StringUtils.isNotEmpty(BeanUtils.getString(client, "YSLX"))){
			try {
				this.elementType = ElementType.valueOf(BeanUtils.getString(client, "YSLX"));
			} catch(Exception e) {
				LoggerUtil.error(this.getClass(), e.getMessage());
			}
		}
		this.setElementTypeId(BeanUtils.getString(client, "YSLXDYBH"));
		
		if(StringUtils.isNotEmpty(BeanUtils.getString(client, "SFZSBB"))){
			// SFZSBB of "1" gives true and any other non-empty value false. An empty column leaves
			// the flag at its default of false.
			this.setIsEnabledVersion("1".equals(BeanUtils.getString(client, "SFZSBB"))?true:false);
		}
		
		this.setElementVersionNum(BeanUtils.getInteger(client, "BBH"));
		// SFZXBB follows the same rule: "1" means true, other non-empty values mean false, and
		// empty means unchanged.
		if(StringUtils.isNotEmpty(BeanUtils.getString(client, "SFZXBB"))){
			this.setNewVersion("1".equals(BeanUtils.getString(client, "SFZXBB"))?true:false);
		}
		this.setElementAttributes(ElementFactory.getInstance().getElementAttributeMap().get(BeanUtils.getString(client, "YSLX")));
		this.setElementAttributeValueMap(ElementFactory.getInstance().getElementAttributeValueMap().get(this.getElementId()));
		this.setElementChilds(ElementFactory.getInstance().getElementChildMap().get(this.getElementId()));
	}
	
	public String getElementId() {
		return elementId;
	}
	
	public ElementAttributeValue getElementAttributeValue(String sxdylx) {
		// Returns null when the map is absent, empty or lacks the key; callers check for null
		// before reading the value.
		if(null!=this.getElementAttributeValueMap()&&!this.getElementAttributeValueMap().isEmpty()&&this.getElementAttributeValueMap().containsKey(sxdylx)) {
			return this.getElementAttributeValueMap().get(sxdylx);
		} else {
			return null;
		}
	}
	
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	
	public List<ElementChild> getElementChilds() {
		return elementChilds;
	}
	
	public void setElementChilds(List<ElementChild> elementChilds) {
		this.elementChilds = elementChilds;
	}
	
	public String getElementBbxh() {
		return elementBbxh;
	}
	
	public IRender getRender() {
		return render;
	}
	
	/**
	 * Same JSON shape as the Element overload, but with a caller-supplied id and this instance's
	 * type and id. Each call asks IDGenerator for a new productionElementsID.
	 */
	protected String getDivId(String id) {
		StringBuffer elementJSON = new StringBuffer();
		elementJSON.append('{');
			elementJSON.append("\"id\":\"").append(id).append("\",");
			elementJSON.append("\"elementType\":\"").append(this.getElementType().getEtype()).append("\",");
			elementJSON.append("\"elementID\":\"").append(this.getElementId()).append("\",");
			elementJSON.append("\"productionElementsID\":\"").append(IDGenerator.getInstance().generate()).append("\"");
		elementJSON.append('}');
		return elementJSON.toString();
	}
	
	/**
	 * For an element with id E1 this gives
	 * {"id":"E1","elementType":...,"elementID":"E1","productionElementsID":...}, with both id and
	 * elementID taken from e.
	 */
	protected String getDivId(Element e) {
		StringBuffer elementJSON = new StringBuffer();
		elementJSON.append('{');
			elementJSON.append("\"id\":\"").append(e.getElementId()).append("\",");
			elementJSON.append("\"elementType\":\"").append(e.getElementType().getEtype()).append("\",");
			elementJSON.append("\"elementID\":\"").append(e.getElementId()).append("\",");
			elementJSON.append("\"productionElementsID\":\"").append(IDGenerator.getInstance().generate()).append("\"");
		elementJSON.append('}');
		return elementJSON.toString();
	}
	
	public void setRender(IRender render) {
		this.render = render;
	}

	public void setElementBbxh(String elementBbxh) {
		this.elementBbxh = elementBbxh;
	}
	
	public boolean isNewVersion() {
		return isNewVersion;
	}
	public void setNewVersion(boolean iSNEWVERSION) {
		isNewVersion = iSNEWVERSION;
	}
	public boolean IsEnabledVersion() {
		return isEnabledVersion;
	}
	public void setIsEnabledVersion(boolean iSENABLEDVERSION) {
		isEnabledVersion = iSENABLEDVERSION;
	}
	
	public String getElementTypeId() {
		return elementTypeId;
	}
	public void setElementTypeId(String elementTypeId) {
		this.elementTypeId = elementTypeId;
	}
	public ElementType getElementType() {
		return elementType;
	}
	public Map<String, ElementAttributeValue> getElementAttributeValueMap() {
		return elementAttributeValueMap;
	}
	public void setElementAttributeValueMap(
			Map<String, ElementAttributeValue> elementAttributeValueMap) {
		this.elementAttributeValueMap = elementAttributeValueMap;
	}
	public void setElementType(ElementType elementType) {
		this.elementType = elementType;
	}
	public List<ElementAttribute> getElementAttributes() {
		return elementAttributes;
	}
	/**
	 * Unlike getElementAttributeValue, this returns "" rather than null when the map or the key is
	 * missing.
	 */
	public String getAttributeValue(String sxdylx){
		return (null != this.getElementAttributeValueMap()&&null!=this.getElementAttributeValueMap().get(sxdylx)) ? this.getElementAttributeValueMap().get(sxdylx).getValue() : "";
	}
	public void setElementAttributes(List<ElementAttribute> elementAttributes) {
		this.elementAttributes = elementAttributes;
	}
	public Element() {
		
	}
	
	public Element(IRender render) {
		this.render = render;
	}
	/**
	 * 构造方法
	 * @param client
	 */
	public Element(DynaBean client) {
		this.fetchElement(client);
	}

	/**
	 * Each render overload and renderadd forwards to the render field with the same arguments.
	 */
	public Object render() {
		
		return this.render.render();
	}
	
	public Object render(Element element) {
		return this.render.render(element);
	}

	public Object render(Element element, DynaBean client) throws Exception {
		return this.render.render(element, client);
	}

	public Object renderadd(int index, Element element, DynaBean client) {
		return this.render.renderadd(index, element, client);
	}

	@Override
	public String getStrValue() {
		return null;
	}
	
	/**
	 * @描述：渲染元素的值
	 * @参数：@param client
	 * @参数：@return
	 * @返回值: String
	 */
	public String getStrValue(DynaBean client) {
		// Returns null for a null client and "" when YSDYZD is unset or names a column the row
		// lacks. Otherwise it returns that column's value.
		String str = "";
		if(null!=client){
			// 获取元素值对应的字段
			String colum = this.getElementAttributeValueMap()!=null&&this.getElementAttributeValueMap().get("YSDYZD")!=null?
					this.getElementAttributeValueMap().get("YSDYZD").getValue():"";
			Map<String, String> columnMap = BeanUtils.convertDynaBeanToMap(client);
			if(!columnMap.containsKey(colum)) return ""; // 不存在此字段，则返回空值
			
			// Date elements whose column holds a java.util.Date are formatted as yyyy-MM-dd
			// HH:mm:ss, and a null date yields "". Every other case reads the column as a string.
			if(this.getElementType().equals(ElementType.DATE_ELEMENT) && client.get(colum) instanceof Date){
				str = BeanUtils.getDateValue(client, colum) != null ? 
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(BeanUtils.getDateValue(client, colum)) : "";
			}else{
				str = BeanUtils.getString(client, colum);
			}
		}else{
			str = null;
		}
		return str;
	}

	@Override
	public int saveData(Connection conn) {
		// These persistence and query methods do nothing here: saves report 0 and queries return
		// null.
		return 0;
	}


	@Override
	public int saveOrUpdate(Connection conn) {
		return 0;
	}
	@Override
	public List<ElementAttribute> queryAllAttribute() {
		return null;
	}
	@Override
	public List<Element> queryAllElement() {
		return null;
	}
}
