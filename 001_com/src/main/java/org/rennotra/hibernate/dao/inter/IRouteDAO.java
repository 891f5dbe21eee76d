/*
 * DAO for a workflow instance's routes. The batch add runs on a caller's connection; lookup by
 * workflow and project returns either a raw list or a map keyed by Integer.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import org.rennotra.hibernate.mapping.Route;

public interface IRouteDAO extends IBaseDAO {
	void addRoute(Route route);
	boolean addRouteSet(Route[] routes, int cache, Integer projectId, Connection conn);
	List getRouteByWorkflowId(Integer workflowId, Integer projectId);
	Map<Integer,Route> getRouteMapByWorkflowId(Integer workflowId, Integer projectId, Connection conn);
}
