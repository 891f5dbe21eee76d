/*
 * DAO linking routes to the activities that precede them: a batch add on a caller's connection and
 * a lookup by route and project.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;
import org.rennotra.hibernate.mapping.Rtpriviousactivity;

public interface IRtpriviousactivityDAO extends IBaseDAO {
	boolean addRtpriviousactivitySet(Rtpriviousactivity[] priviousactivities, int cache, Integer projectId, Connection conn);
	List getPriviousActivityByRouteId(Integer routeId, Integer projectId);
}
