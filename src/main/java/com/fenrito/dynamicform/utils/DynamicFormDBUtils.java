/*
 * Holds the two data access objects that dynamic-form helpers use, a JdbcDAO and a FormBeanDAO,
 * both bound to the default data source or both to one named data source. Database type queries
 * are answered from the JdbcDAO at call time.
 */
package com.fenrito.dynamicform.utils;

import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;

public class DynamicFormDBUtils {
    
	private JdbcDAO jdbcdao;
    
	private String DATABASETYPE;
    
	private boolean ISMSSQL;
    private FormBeanDAO formBeanDao;
    
    public DynamicFormDBUtils() {
        jdbcdao = new JdbcDAO();
        formBeanDao = new FormBeanDAO();
    }
    
    public DynamicFormDBUtils(String dataSource) {
        jdbcdao = new JdbcDAO(dataSource);
        formBeanDao = new FormBeanDAO(dataSource);
    }

    public JdbcDAO getJdbcdao() {
        return jdbcdao;
    }

    public FormBeanDAO getFormBeanDao() {
        return formBeanDao;
    }

    
    public FormBeanDAO getFormBeanDao(String dataSource) {
       // Unlike the plain getter, this builds a new FormBeanDAO for the given source and stores
       // it, so later getFormBeanDao() calls return it while jdbcdao keeps its own source.
       return formBeanDao = new FormBeanDAO(dataSource);
    }
    public void setFormBeanDao(FormBeanDAO formBeanDao) {
        this.formBeanDao = formBeanDao;
    }

    public String getDATABASETYPE() {
        return jdbcdao.getDatabaseType().name();
    }

    public boolean isISMSSQL() {
        return jdbcdao.getDatabaseType().isMssql();
    }
}
