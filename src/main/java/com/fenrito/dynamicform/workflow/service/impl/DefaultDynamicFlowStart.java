/*
 * Starts a workflow from a form-data map. The workflow number is read from key LCBH, a fresh ID is
 * stored under BWBH, and the map is turned into the workflow's business object before the engine
 * starts it as the current user. The map-only overload gets a connection from ConnectionHelper,
 * delegates to the connection overload and closes the connection in finally. The connection
 * overload returns the new workflow's ID.
 */
package com.fenrito.dynamicform.workflow.service.impl;

import com.fenrito.dynamicform.workflow.service.IWorkFlowStart;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.workflow.definition.IBusiness;
import com.fenrito.platform.v3.workflow.definition.IWorkflow;
import com.fenrito.platform.v3.workflow.engine.WorkflowFactory;
import com.fenrito.platform.v3.workflow.tools.ConnectionHelper;

import java.sql.Connection;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DefaultDynamicFlowStart extends BaseService implements IWorkFlowStart {


    @Override
    public String saveFormAndStartWorkflow(Map<String, Object> businessformdata) throws Exception {
        // The overload opens its own connection (auto-commit), passes it on and closes it.
        Connection conn = ConnectionHelper.getConnection();
        try {
            return saveFormAndStartWorkflow(conn, businessformdata);
        } finally {
            CloseUtils.close(conn);
        }
    }

    @Override
    public String saveFormAndStartWorkflow(Connection conn, Map<String, Object> businessformdata) throws Exception {
        // A missing LCBH becomes an empty string, and that empty string is passed to the factory
        // unchanged.
        String workflowid = businessformdata.get("LCBH") == null ? "" : businessformdata.get("LCBH").toString();
        String userid = this.getCurrUser().getId();
        IWorkflow workflow = WorkflowFactory.createNewWorkflow(workflowid);
        // This changes the caller's map: any BWBH already present is overwritten before
        // buildBusiness reads the map.
        businessformdata.put("BWBH", Toolkit.getID());
        IBusiness business = workflow.buildBusiness(businessformdata);
        workflow.init(business);
        workflow.start(conn, userid);
        // The returned ID comes from the engine's workflow info after start, not from LCBH.
        return workflow.getWorkflowInfo().getWorkflowId();
    }
}
