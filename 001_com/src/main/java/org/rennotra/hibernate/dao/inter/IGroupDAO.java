/*
 * DAO for user groups: add one, add a batch on a caller-held connection, or fetch one by id.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import org.rennotra.hibernate.mapping.Group;

public interface IGroupDAO extends IBaseDAO {
	void addGroup(Group group);
	boolean addGroupSet(Group[] groups, int cache, Integer projectId, Connection conn);
	Group getGroupById(Integer groupId);
}
