/*
 * DAO for an activity's transitions: a batch is added on a caller-held connection and read back by
 * activity and project.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;
import org.rennotra.hibernate.mapping.Acttransitionto;

/**
 * Extends IBaseDAO, so the Connection passed to the batch add comes from getConnection and is
 * closed with closeConnection.
 */
public interface IActtransitiontoDAO extends IBaseDAO {
	boolean addActtransitiontoSet(Acttransitionto[] acttransitiontos, int cache, Integer projectId, Connection conn);
	List getTransitiontoByActivityId(Integer activityId, Integer projectId);
}
