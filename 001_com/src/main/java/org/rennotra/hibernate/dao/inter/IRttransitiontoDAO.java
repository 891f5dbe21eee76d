/*
 * DAO for a route's transitions: a batch add on a caller's connection and a lookup by route and
 * project.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;
import org.rennotra.hibernate.mapping.Rttransitionto;

public interface IRttransitiontoDAO extends IBaseDAO {
	boolean addRttransitiontoSet(Rttransitionto[] rttransitiontos, int cache, Integer projectId, Connection conn);
	List getRttransitiontoByRouteId(Integer routeId, Integer projectId);
}
