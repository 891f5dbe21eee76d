/*
 * DAO for a workflow instance's statuses. The batch add runs on a caller's connection; lookup by
 * workflow and project returns a raw list or an Integer-keyed map.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import org.rennotra.hibernate.mapping.Status;

public interface IStatusDAO extends IBaseDAO {
	boolean addStatusSet(Status[] statuses, int cache, Integer projectId, Connection conn);
	List getStatusByWorkflowId(Integer workflowId, Integer projectId);
	Map<Integer,Status> getStatusMapByWorkflowId(Integer workflowId, Integer projectId, Connection conn);
}
