/*
 * DAO for workflow instances. It can add one instance or a batch; delete one, a batch, or only the
 * items under an id; fetch by identifier or by id and project; update; list all; and build a map
 * from Integer keys to sets of statuses. Methods with a Connection parameter run on the caller's
 * connection.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.rennotra.hibernate.mapping.Status;
import org.rennotra.hibernate.mapping.Workflow;

public interface IWorkflowDAO extends IBaseDAO {
	boolean addWorkflow(Workflow workflow, Integer projectId, Connection conn);
	/**
	 * Unlike the other batch adds in these DAOs, this one takes no Connection.
	 */
	boolean addWorkflowSet(Workflow[] workflows, int cache, Integer projectId);
	boolean deleteWorkflow(Serializable identifier);
	boolean deleteWorkflowSet(Serializable[] identifiers, Connection conn);
	boolean deleteWorkflowItems(Integer workflowId, Connection conn);
	Workflow getWorkflowById(Serializable identifier);
	Workflow getWorkflowById(Integer workflowId, Integer projectId, Connection conn);
	boolean updateWorkflow(Workflow workflow);
	List getAllWorkflow();
	Map<Integer, Set<Status>> getALLNextstatusMap(Integer workflowId, Integer projectId, Connection conn);
}
