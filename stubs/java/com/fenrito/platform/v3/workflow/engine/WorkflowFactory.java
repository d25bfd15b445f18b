/*
 * Plain stand-in for the workflow engine: starting a workflow of a flow definition writes its
 * first current step, handled by the starting user, to T_WORKFLOW_DQBZ; an action on a step is
 * recorded on that step. Nothing more.
 */
package com.fenrito.platform.v3.workflow.engine;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.workflow.definition.IBusiness;
import com.fenrito.platform.v3.workflow.definition.IWorkflow;
import com.fenrito.platform.v3.workflow.definition.WorkflowInfo;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;

public class WorkflowFactory {
	private static final WorkflowManager MANAGER = new WorkflowManager();

	public static IWorkflow createNewWorkflow(final String flowId) {
		final WorkflowInfo info = new WorkflowInfo(Toolkit.getID());
		return new IWorkflow() {
			public IBusiness buildBusiness(final Map<String, Object> data) {
				return new IBusiness() {
				};
			}

			public void init(IBusiness business) {
			}

			public void start(Connection conn, String userId) {
				QueryHelper query = new QueryHelper("INSERT INTO T_WORKFLOW_DQBZ (BZBH,LCSLBH,BZDYBH,CLR,SFZB,KSSJ,DQZT,CJR) VALUES (?,?,?,?,'MAIN',?,'0',?)");
				query.addParameter(Toolkit.getID());
				query.addParameter(info.getWorkflowId());
				query.addParameter(flowId);
				query.addParameter(userId);
				query.addParameter(new Date());
				query.addParameter(userId);
				new JdbcDAO().executeSQL(conn, query);
			}

			public WorkflowInfo getWorkflowInfo() {
				return info;
			}
		};
	}

	public static WorkflowManager getWorkflowManager() {
		return MANAGER;
	}

	public static class WorkflowManager {

		/** Records the action taken on a step: its state becomes the action, handled by the user. */
		public void saveActionInfo(Connection conn, String actionId, String stepId, String userId) {
			QueryHelper query = new QueryHelper("UPDATE T_WORKFLOW_DQBZ SET DQZT = ?, XGR = ?, XGSJ = ? WHERE BZBH = ?");
			query.addParameter(actionId);
			query.addParameter(userId);
			query.addParameter(new Date());
			query.addParameter(stepId);
			new JdbcDAO().executeSQL(conn, query);
		}
	}
}
