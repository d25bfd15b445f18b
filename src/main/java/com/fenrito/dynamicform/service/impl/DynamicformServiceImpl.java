/*
 * Service for dynamic form configuration records that passes parameter maps through to
 * DynamicformDAO, and each public method logs any failure and rethrows it wrapped in a
 * DynamicformException. Querying and saving first run modelHandel, which turns the four time-range
 * keys into Date values. Querying then builds an order clause from the request's order list and
 * widens non-empty CJR and XGR filters with SQLUtils.fillLike. Saving chooses update or insert by
 * whether XH names a stored record, and deletion gathers XH values into one list for a single DAO
 * call.
 */
package com.fenrito.dynamicform.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.fenrito.dynamicform.dao.DynamicformDAO;
import com.fenrito.dynamicform.exception.DynamicformException;
import com.fenrito.dynamicform.service.IDynamicformService;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service( "DynamicformService" )
public class DynamicformServiceImpl extends BaseService implements IDynamicformService {

    @Autowired
    private DynamicformDAO dynamicformDAO;

    /*
     *查询动态表单配置列表
     */
    @Override
    public PlatformPageInfo< Map< String, Object > > queryDynamicforms( int pageNum, int pageSize, Map< String, Object > modelInfo )
            throws DynamicformException {
        try {
            System.out.println( "==============参数参数======================>" + modelInfo );
            // Runs first so the date-range keys are already converted when the DAO query reads the
            // map; a key that fails to convert is logged and keeps its given value.
            modelInfo = modelHandel( modelInfo );

            DataHelper.startPage( pageNum, pageSize );

            // Each entry holds a field and an optional direction. An entry is dropped whole if its
            // field fails the pattern, or if it has a non-empty direction other than asc or desc
            // in any letter case. For example, [{field: MC, direction: DESC}, {field: a;b},
            // {field: XH}] yields "MC DESC, XH".
            List< Map< String, Object > > orders = ( List< Map< String, Object > > ) modelInfo.get( "order" );
            StringBuffer orderByStr = new StringBuffer();
            if ( CollectionUtils.isNotEmpty( orders ) ) {
                for ( Map< String, Object > order : orders ) {
                    String field = MapUtils.getString( order, "field" );
                    String direction = MapUtils.getString( order, "direction" );
                    // 仅允许合法的列名和排序方向，防止SQL注入
                    if ( field == null || !field.matches( "[A-Za-z0-9_.]+" ) ) {
                        continue;
                    }
                    if ( StringUtils.isNotEmpty( direction ) && !direction.matches( "(?i)asc|desc" ) ) {
                        continue;
                    }
                    // The separator goes only between kept entries, so a skipped first entry
                    // leaves no leading comma.
                    if ( orderByStr.length() > 0 ) {
                        orderByStr.append( ", " );
                    }
                    orderByStr.append( field );
                    if ( StringUtils.isNotEmpty( direction ) ) {
                        orderByStr.append( " " ).append( direction );
                    }
                }
            }

            // Passes the built clause, which is empty when no entry survived, along with the same
            // page number and size.
            DataHelper.startPage( pageNum, pageSize, orderByStr.toString() );

            // Only non-empty CJR and XGR values go through fillLike; empty or missing ones are
            // left untouched.
            if ( StringUtils.isNotEmpty( MapUtils.getString( modelInfo, "CJR" ) ) ) {
                SQLUtils.fillLike( modelInfo, "CJR", true, true );
            }

            if ( StringUtils.isNotEmpty( MapUtils.getString( modelInfo, "XGR" ) ) ) {
                SQLUtils.fillLike( modelInfo, "XGR", true, true );
            }

            System.out.println( "=============执行到这了==============>" );
            List< Map< String, Object > > results = dynamicformDAO.queryDynamicforms( modelInfo );

            return new PlatformPageInfo< Map< String, Object > >( results );

        } catch ( Exception e ) {
            LoggerUtil.error( this.getClass(), "查询表单数据管理列表异常", e );
            throw new DynamicformException( "查询表单数据管理列表异常", e );
        }

    }

    @Override
    public Map< String, Object > getDynamicformById( Map< String, Object > modelInfo ) throws DynamicformException {
        // The whole parameter map goes to the DAO lookup, and isExist treats a null result as
        // meaning no stored record.
        try {

            Map< String, Object > map = dynamicformDAO.getDynamicformById( modelInfo );

            return map;

        } catch ( Exception e ) {
            LoggerUtil.error( this.getClass(), "查询表单数据管理异常", e );
            throw new DynamicformException( "查询表单数据管理异常", e );
        }
    }

    /**
     *
     * <p>Title: saveDynamicform</p>
     * <p>Description:保存、更新动态表单信息 </p>
     * @param model
     *            表单信息Map
     * @return
     * @throws DynamicformException
     *
     */
    @Override
    public int saveDynamicform( Map< String, Object > model ) throws DynamicformException {
        try {
            model = modelHandel( model );

            int count = 0;
            // An update stamps XGSJ with the current time and XGR with the current user's id. An
            // insert fills base fields through createBaseInfo and draws a fresh XH, so a non-empty
            // XH that matched no record is replaced.
            if ( this.isExist( model ) ) {
                model.put( "XGSJ", new Date( System.currentTimeMillis() ) );
                model.put( "XGR", this.getCurrUser().getYhid() );
                count = dynamicformDAO.updateDynamicform( model );
            } else {
                this.createBaseInfo( model );
                model.put( "XH", Toolkit.getID() );
                count = dynamicformDAO.addDynamicform( model );
            }
            // Returns the DAO's affected-row count unchanged.
            return count;
        } catch ( Exception e ) {
            LoggerUtil.error( this.getClass(), "保存表单数据管理异常", e );
            throw new DynamicformException( "保存表单数据管理异常", e );
        }
    }

    /**
     *
     * <p>Title: deleteDynamicform</p>
     * <p>Description: 根据 XH字段删除表单信息 </p>
     * @param infos
     *            Map参数封装对象
     * @return 受影响的行数
     */
    @Override
    public int deleteDynamicform( Map< String, Object > infos ) throws DynamicformException {

        try {
            List< String > delXhs = new ArrayList< String >();
            // Each entry under models contributes its XH, duplicates included. A missing models
            // list throws a NullPointerException in the loop, which the catch wraps into a
            // DynamicformException.
            List< Map< String, Object > > modelInfos = ( List< Map< String, Object > > ) infos.get( "models" );
            for ( Map< String, Object > modelInfo : modelInfos ) {
                delXhs.add( MapUtils.getString( modelInfo, "XH" ) );
            }

            Map< String, Object > info = new HashMap< String, Object >();
            // All collected ids go under the delXHs key in one DAO call, and that call's row count
            // is returned.
            info.put( "delXHs", delXhs );
            return dynamicformDAO.deleteDynamicform( info );

        } catch ( Exception e ) {
            LoggerUtil.error( this.getClass(), "删除表单数据管理异常", e );
            throw new DynamicformException( "删除表单数据管理异常", e );
        }
    }

    /**
     * 
     * <p>Title: isExist</p> 
     * <p>Description: 保存或更新动态表单信息时，检验是否是新数据，新数据将被保存，已存在的数据将被更新 </p> 
     * @param model
     *            Map参数封装对象 包含动态表单的所有信息
     * @return true存在，false不存在
     */
    private boolean isExist( Map< String, Object > model ) {
        boolean result = true;

        // An empty XH means a new record and skips the database lookup; any other getString result
        // goes on to getDynamicformById.
        if ( "".equals( MapUtils.getString( model, "XH" ) ) ) {
            result = false;
            return result;
        }
        // A lookup failure is not caught here, so it rises into saveDynamicform's try and is
        // wrapped again there.
        if ( null == this.getDynamicformById( model ) ) {
            result = false;
        }
        return result;
    }

    /**
     * 
     * <p>Title: modelHandel</p> 
     * <p>Description: 将创建、修改时间的区间参数转换为日期类型 </p> 
     * @param model
     * @return
     */
    private Map< String, Object > modelHandel( Map< String, Object > model ) {

        List< String > columns = new ArrayList< String >();
        columns.add( "CJSJ_MIN" );
        columns.add( "CJSJ_MAX" );
        columns.add( "XGSJ_MIN" );
        columns.add( "XGSJ_MAX" );

        Date date;
        // Each of the four range keys is converted on its own, so one bad value does not stop the
        // others.
        for ( String columnName : columns ) {
            try {
                // A Long is taken as epoch milliseconds; for example, 86400000L becomes the Date
                // one day after the epoch. Other values are read as strings, and an empty string
                // is stored as null.
                if ( model.get( columnName ) instanceof Long ) {
                    date = new Date( ( long ) model.get( columnName ) );
                    model.put( columnName, date );
                } else {
                    if ( !"".equals( MapUtils.getString( model, columnName ) ) ) {
                        // Parsed with Hutool's DateUtil.parseDate and copied into a plain
                        // java.util.Date. A string it cannot parse throws, and the catch below
                        // leaves that key's original value in place.
                        DateTime parseDate = DateUtil.parseDate( MapUtils.getString( model, columnName ) );
                        date = new Date( parseDate.getTime() );
                        model.put( columnName, date );
                    } else {
                        model.put( columnName, null );
                    }
                }

            } catch ( Exception e ) {
                // Logs and moves on to the next key without rethrowing.
                LoggerUtil.error( this.getClass(), "日期类型处理异常！", e );
            }

        }
        return model;

    }

}
