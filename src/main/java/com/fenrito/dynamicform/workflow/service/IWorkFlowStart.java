/*
 * Declares two ways to start a workflow from a form-data map, one of them taking a caller-supplied
 * JDBC connection.
 */
package com.fenrito.dynamicform.workflow.service;

import java.sql.Connection;
import java.util.Map;

public interface IWorkFlowStart {

    /**
     * <p>保存表单数据同时启动工作流，流程编号取自表单数据中的LCBH</p>
     */
	public String saveFormAndStartWorkflow(Map<String, Object> businessformdata) throws Exception;
	public String saveFormAndStartWorkflow(Connection conn, Map<String, Object> businessformdata) throws Exception;
}
