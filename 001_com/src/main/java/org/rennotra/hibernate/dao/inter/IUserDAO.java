/*
 * DAO for workflow users: single add, update, query by id and delete, a batch add on a caller's
 * connection, and delete-all.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import org.rennotra.hibernate.mapping.User;

public interface IUserDAO extends IBaseDAO {
	boolean addUser(User user);
	boolean updateUser(User user);
	User queryUserById(Integer userId);
	boolean deleteUser(User user);
	boolean addUserSet(User[] users, int cache, Connection conn);
	boolean deleteAllUser();
}
