/*
 * DAO for the statuses an activity may move to. The batch add and the remove by activity run on
 * the caller's connection; the lookup by activity and project takes none.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;
import org.rennotra.hibernate.mapping.Nextstatus;

public interface INextStatusDAO extends IBaseDAO {
	boolean addNextstatusSet(Nextstatus[] nextstatuses, int cache, Integer projectId, Connection conn);
	List getNextStatusByActivityId(Integer activityId, Integer projectId);
	boolean removeNextStatusByActivityId(Integer activityId, Integer projectId, Connection conn);
}
