/*
 * DAO for user-to-group links: a single add, a batch add on a caller's connection, and the groups
 * of a user within a project.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.util.List;
import org.rennotra.hibernate.mapping.Usergroupref;

public interface IUserGroupRefDAO extends IBaseDAO {
	void addUsergroupref(Usergroupref group);
	boolean addUsergrouprefSet(Usergroupref[] usergrouprefs, int cache, Connection conn);
	List getGroupByUserId(Integer userId, Integer projectId, Connection conn);
}
