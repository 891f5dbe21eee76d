/*
 * DAO for roles: single and batch adds, lookup by role id or by user within a project, and
 * delete-all with or without a caller's connection.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import org.rennotra.hibernate.mapping.Role;

public interface IRoleDAO extends IBaseDAO {
	void addRole(Role role);
	boolean addRoleSet(Role[] roles, int cache, Connection conn);
	Role getRoleById(Integer roleId);
	Role getRoleByUserId(Integer userId, Integer roleId, Integer projectId, Connection conn);
	boolean deleteAllRole(Connection conn);
	boolean deleteAllRole();
}
