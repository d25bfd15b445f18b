/*
 * Defines form-element attributes as class instances rather than a Java enum, so new ones can be
 * created at runtime from table T_YDZF_DTBD_YSSXDYB. A fixed set of static instances and the table
 * rows share one static map keyed by attribute code. valueOf fills that map on its first call
 * through init, which registers the built-in attributes and then every table row. A code still
 * missing afterwards is fetched as a single row and cached. Because entries are put by code, a
 * table row with a built-in's code replaces the built-in instance in the map.
 */
package com.fenrito.dynamicform.entity;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 元素属性枚举
 * 
 */
public class AttributeEnum {

    /**
     * 元素属性HashMap
     */
    public static Map<String,AttributeEnum> attributeMap = new HashMap<String,AttributeEnum>(40);
    
    //元素属性定义
    public static AttributeEnum YSMC = new AttributeEnum(0,"YSMC","text","元素名称");
    /**
     * Index values are ordinal labels only; lookups always go by enumType.
     */
    public static AttributeEnum XSGS = new AttributeEnum(1,"XSGS","select","显示格式"); 
    public static AttributeEnum YSSJLX = new AttributeEnum(2,"YSSJLX","select","元素数据类型");
    /**
     * Shares index 2 with YSSJLX, so index does not identify an attribute uniquely.
     */
    public static AttributeEnum YSSJJYLX= new AttributeEnum(2,"YSSJJYLX","text","自定义验证");
    public static AttributeEnum ZDCD = new AttributeEnum(3,"ZDCD","text","最大长度"); 
    public static AttributeEnum XSBL = new AttributeEnum(4,"XSBL","text","显示比例"); 
    public static AttributeEnum SFBT = new AttributeEnum(5,"SFBT","radio","是否必填"); 
    public static AttributeEnum YSSM = new AttributeEnum(6,"YSSM","text","元素说明");    
    public static AttributeEnum SFZD = new AttributeEnum(7,"SFZD","radio","是否只读"); 
    public static AttributeEnum DW = new AttributeEnum(8,"DW","text","单位");    
    public static AttributeEnum MRZ = new AttributeEnum(9,"MRZ","text","默认值");    
    public static AttributeEnum SFTQLSJL = new AttributeEnum(10,"SFTQLSJL","radio","是否提取历史记录");    
    public static AttributeEnum SFXS = new AttributeEnum(11,"SFXS","radio","是否显示");    
    public static AttributeEnum SFJCR = new AttributeEnum(12,"SFJCR","radio","是否检查人");    
    public static AttributeEnum YSDYB = new AttributeEnum(13,"YSDYB","text","元素对应表");    
    public static AttributeEnum YSDYBZJ = new AttributeEnum(14,"YSDYBZJ","text","元素对应表主键");    
    public static AttributeEnum YSDYZD = new AttributeEnum(15,"YSDYZD","text","元素对应字段");    
    public static AttributeEnum SFDAN = new AttributeEnum(16,"SFDAN","radio","是否带按钮");    
    public static AttributeEnum ANLX = new AttributeEnum(17,"ANLX","select","按钮类型");    
    public static AttributeEnum SJLX = new AttributeEnum(18,"SJLX","select","时间类型");    
    public static AttributeEnum SJGS = new AttributeEnum(19,"SJGS","select","时间格式");    
    public static AttributeEnum MS = new AttributeEnum(20,"MS","textarea","描述");    
    public static AttributeEnum BTNR = new AttributeEnum(21,"BTNR","text","标题内容");    
    public static AttributeEnum BTLX = new AttributeEnum(22,"BTLX","select","标题类型");    
    public static AttributeEnum MHPFGS = new AttributeEnum(23,"MHPFGS","text","每行排放个数");    
    public static AttributeEnum SFDTKZ = new AttributeEnum(24,"SFDTKZ","radio","是否动态扩展");    
    public static AttributeEnum KZZB = new AttributeEnum(25,"KZZB","text","扩展子表");    
    public static AttributeEnum BZYJ = new AttributeEnum(26,"BZYJ","select","模版语句");    
    public static AttributeEnum DYGLB = new AttributeEnum(27,"DYGLB","text","默认值对应关联表");    
    public static AttributeEnum DYGLZD = new AttributeEnum(28,"DYGLZD","text","默认值对应关联字段");    
    public static AttributeEnum SJLY = new AttributeEnum(29,"SJLY","select","数据来源");    
    public static AttributeEnum LYZ = new AttributeEnum(30,"LYZ","text","来源值");    
    public static AttributeEnum SFLBL = new AttributeEnum(31,"SFLBL","radio","是否列表列");   
    public static AttributeEnum DYCXZD = new AttributeEnum(32,"DYCXZD","text","默认值对应查询字段");       
    public static AttributeEnum ZYHS = new AttributeEnum(33,"ZYHS","select","占用行数");    
    public static AttributeEnum DMJKJLX = new AttributeEnum(34,"DMJKJLX","select","公共代码集控件类型");
  
    
    /**
     * 序号
     */
    private int index;
    
    /**
     * 元素类型
     */
    private String enumType;
    
    /**
     * 控件类型
     */
    private String etype;
    /**
     * 名称
     */
    private String name; 
    
    /**
     * Private, so instances come only from the static fields and from the table rows read in init
     * and addAttributeMap.
     */
    private AttributeEnum(int index, String enumType,String etype, String name) {
        this.index = index;
        this.enumType = enumType;
        this.etype = etype;
        this.name = name; 
    }

    
    /**
     * 初始化map
     */
    private static void init(){
        // Built-ins are registered first so that table rows read afterwards can override them by
        // code.
        attributeMap.put(YSMC.getEnumType(), YSMC);
        attributeMap.put(XSGS.getEnumType(), XSGS);
        attributeMap.put(YSSJLX.getEnumType(), YSSJLX);
        attributeMap.put(YSSJJYLX.getEnumType(), YSSJJYLX);
        attributeMap.put(ZDCD.getEnumType(), ZDCD);
        attributeMap.put(XSBL.getEnumType(), XSBL);
        attributeMap.put(SFBT.getEnumType(), SFBT);
        attributeMap.put(YSSM.getEnumType(), YSSM);
        attributeMap.put(SFZD.getEnumType(), SFZD);
        attributeMap.put(DW.getEnumType(), DW);
        attributeMap.put(MRZ.getEnumType(), MRZ);
        attributeMap.put(SFTQLSJL.getEnumType(), SFTQLSJL);
        attributeMap.put(SFXS.getEnumType(), SFXS);
        attributeMap.put(SFJCR.getEnumType(), SFJCR);
        attributeMap.put(YSDYB.getEnumType(), YSDYB);
        attributeMap.put(YSDYBZJ.getEnumType(), YSDYBZJ);
        attributeMap.put(YSDYZD.getEnumType(), YSDYZD);
        attributeMap.put(SFDAN.getEnumType(), SFDAN);
        attributeMap.put(ANLX.getEnumType(), ANLX);
        attributeMap.put(SJLX.getEnumType(), SJLX);
        attributeMap.put(SJGS.getEnumType(), SJGS);
        attributeMap.put(MS.getEnumType(), MS);
        attributeMap.put(BTNR.getEnumType(), BTNR);
        attributeMap.put(BTLX.getEnumType(), BTLX);
        attributeMap.put(MHPFGS.getEnumType(), MHPFGS);
        attributeMap.put(SFDTKZ.getEnumType(), SFDTKZ);
        attributeMap.put(KZZB.getEnumType(), KZZB);
        attributeMap.put(BZYJ.getEnumType(), BZYJ);
        attributeMap.put(DYGLB.getEnumType(), DYGLB);
        attributeMap.put(DYGLZD.getEnumType(), DYGLZD);
        attributeMap.put(SJLY.getEnumType(), SJLY);
        attributeMap.put(LYZ.getEnumType(), LYZ);
        attributeMap.put(SFLBL.getEnumType(), SFLBL);  
        attributeMap.put(DYCXZD.getEnumType(), DYCXZD);  
        attributeMap.put(ZYHS.getEnumType(), ZYHS);  
        attributeMap.put(DMJKJLX.getEnumType(), DMJKJLX); 
        
        //初始化动态扩展的元素属性
        JdbcDAO dao = new JdbcDAO();
        // Rows are registered in pxh order, so if two rows share a YSSXDYLX, the later one in that
        // order stays in the map.
        String sql = " SELECT * FROM T_YDZF_DTBD_YSSXDYB order by pxh";
        QueryHelper query = new QueryHelper(sql);
        List<DynaBean> beans = dao.getListValue(null,query);
        for(final DynaBean bean :beans){
            if(null!=bean){
                String sxlx=BeanUtils.getString(bean, "SXLX");
                String sxmc=BeanUtils.getString(bean, "SXMC");
                String yssxdylx=BeanUtils.getString(bean, "YSSXDYLX");
                // Column mapping: YSSXDYLX is the code, SXLX the control type and SXMC the display
                // name; every table-loaded attribute gets index 36.
                AttributeEnum et= new AttributeEnum(36, yssxdylx,sxlx, sxmc);
                addAttributeMap(et);
            }
        }
    }
    
    /**
     * 通过属性类型返回元素属性
     * 
     * @param etype
     * @return
     */
    public static synchronized AttributeEnum valueOf(String etype) {
        // Loading is lazy and runs whenever the map is empty. Because init always adds the
        // built-ins, it normally runs once, unless something clears the public map.
        if(CollectionUtils.isEmpty(attributeMap)){
            init();
        }
        AttributeEnum attribute= attributeMap.get(etype) ;
        // If the table has no matching row or the query fails, nothing is cached and null is
        // returned; the next call with the same code queries the table again.
        if(attribute==null){
            addAttributeMap(etype);
            attribute = attributeMap.get(etype);
        }
        return attribute;
    }
    
    
    /**
     * Any exception is logged and swallowed, so callers see only a missing map entry. A new
     * JdbcDAO is created for each call.
     */
    public static void addAttributeMap(String attributeType){
        try {
            JdbcDAO dao = new JdbcDAO();
            String sql = " SELECT * FROM T_YDZF_DTBD_YSSXDYB WHERE YSSXDYLX = ?"; 
            QueryHelper query = new QueryHelper(sql);
            // The code is bound as a VARCHAR parameter rather than concatenated into the SQL.
            query.addParameter(Types.VARCHAR,attributeType);
            DynaBean bean = dao.getSingleRow(null,query);
            if(null!=bean){
                String sxlx=BeanUtils.getString(bean, "SXLX");
                String sxmc=BeanUtils.getString(bean, "SXMC");
                String yssxdylx=BeanUtils.getString(bean, "YSSXDYLX");
                AttributeEnum et= new AttributeEnum(36,yssxdylx,sxlx, sxmc);
                addAttributeMap(et);
            }
        } catch (Exception e) {
            LoggerUtil.error(AttributeEnum.class, e.getMessage());
        } 
    }

    /** 
     * 向   attributeMap增加Attribute
     *
     * @param attributeEnum
     */
    public static void addAttributeMap(AttributeEnum attributeEnum) {
        // Replaces any existing entry with the same code. Unlike valueOf, this is not
        // synchronized.
        attributeMap.put(attributeEnum.getEnumType(), attributeEnum);
    }
    
    public int getIndex() {
        return index;
    }

    public String getEnumType() {
        return enumType;
    }

    /**
     * Changing the code does not move the instance in attributeMap; it stays under its old key.
     */
    public void setEnumType(String enumType) {
        this.enumType = enumType;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }
 
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
     
}
