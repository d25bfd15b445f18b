/*
 * Moves form element metadata between the database and a map of four lists: element types, their
 * properties, property values, and type-to-property links. exports reads each table through
 * ElementDAO under a fixed key, and saveElement reads the same four keys, so a map produced by
 * exports can be passed back in. Import handles the groups in that order, each by one delete call
 * with the incoming list followed by row-by-row inserts.
 */
package com.fenrito.dynamicform.service.impl;

import com.fenrito.dynamicform.dao.ElementDAO;
import com.fenrito.dynamicform.exception.ElementException;
import com.fenrito.dynamicform.service.IElementService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service( "elementService" )
public class ElementServiceImpl extends BaseService implements IElementService {

    @Autowired
    private ElementDAO elementDAO;

    /**
     * 导出元数据信息
     */
    @Override
    public Map< String, Object > exports() throws ElementException {

        try {
            // These keys must match the ones saveElement looks up. Under any other key, get
            // returns null and the import skips that group.
            Map< String, Object > data = new HashMap< String, Object >();

            List< Map< String, Object > > elementTypeList = elementDAO.getElementType();
            data.put( "elementType", elementTypeList );

            List< Map< String, Object > > elementTypePropertyList = elementDAO.getElementTypeProperty();
            data.put( "elementTypeProperty", elementTypePropertyList );

            List< Map< String, Object > > elementTypePropertyListValue = elementDAO.getElementTypePropertyValue();
            data.put( "elementTypePropertyValue", elementTypePropertyListValue );

            List< Map< String, Object > > elementTypeAndPropertyList = elementDAO.getElementTypeAndProperty();
            data.put( "elementTypeAndProperty", elementTypeAndPropertyList );

            return data;
        } catch ( Exception e ) {
            // Any DAO failure discards the partly filled map, and the caller gets only the wrapped
            // ElementException.
            LoggerUtil.error( this.getClass(), "查询元数据列表异常", e );
            throw new ElementException( "查询元数据表异常", e );
        }
    }

    /**
     * 导入元数据信息
     */
    @Override
    public int saveElement( Map< String, Object > map ) throws ElementException {
        int count = 0;
        try {
            // An empty map returns 0 with no DAO call.
            if ( CollectionUtils.isEmpty( map ) ) {
                return count;
            }

            // 保存元素类型
            List< Map< String, Object > > elementTypeList = ( List< Map< String, Object > > ) map.get( "elementType" );
            if ( CollectionUtils.isNotEmpty( elementTypeList ) ) {
                // The delete runs once with the whole incoming list, before any insert of this
                // group.
                elementDAO.delElementType( elementTypeList );
                for ( Map< String, Object > m : elementTypeList ) {
                    count = elementDAO.saveElementType( m );
                    // The first insert affecting fewer than one row ends the import and returns
                    // that count. The remaining rows and all later groups are not processed; the
                    // other three groups follow the same rule.
                    if ( count < 1 ) {
                        LoggerUtil.error( this.getClass(), "导入元数据类型异常" );
                        return count;
                    }
                }
            }

            // 保存元素类型属性
            List< Map< String, Object > > elementTypePropertyList = ( List< Map< String, Object > > ) map
                    .get( "elementTypeProperty" );
            if ( CollectionUtils.isNotEmpty( elementTypePropertyList ) ) {
                elementDAO.delElementTypeProperty( elementTypePropertyList );
                for ( Map< String, Object > m : elementTypePropertyList ) {
                    count = elementDAO.saveElementTypeProperty( m );
                    if ( count < 1 ) {
                        LoggerUtil.error( this.getClass(), "导入元数据属性异常" );
                        return count;
                    }
                }
            }

            // 保存元素类型属性值
            List< Map< String, Object > > elementTypePropertyValueList = ( List< Map< String, Object > > ) map
                    .get( "elementTypePropertyValue" );
            if ( CollectionUtils.isNotEmpty( elementTypePropertyValueList ) ) {
                elementDAO.delElementTypePropertyValue( elementTypePropertyValueList );
                for ( Map< String, Object > m : elementTypePropertyValueList ) {
                    count = elementDAO.saveElementTypePropertyValue( m );
                    if ( count < 1 ) {
                        LoggerUtil.error( this.getClass(), "导入元数据属性值异常" );
                        return count;
                    }
                }

            }

            // 保存元素类型和属性的关系
            List< Map< String, Object > > elementTypeAndPropertyList = ( List< Map< String, Object > > ) map
                    .get( "elementTypeAndProperty" );
            if ( CollectionUtils.isNotEmpty( elementTypeAndPropertyList ) ) {
                elementDAO.delElementTypeAndProperty( elementTypeAndPropertyList );
                for ( Map< String, Object > m : elementTypeAndPropertyList ) {
                    count = elementDAO.saveElementTypeAndProperty( m );
                    if ( count < 1 ) {
                        LoggerUtil.error( this.getClass(), "导入元素和属性的关系异常" );
                        return count;
                    }
                }
            }

            // count holds only the last insert's result, not a total: three types each inserting
            // one row give 1. It stays 0 if every list was empty.
            return count;

        } catch ( Exception e ) {
            LoggerUtil.error( this.getClass(), "导入元数据列表异常", e );
            throw new ElementException( "导入元数据表异常", e );
        }
    }

}
