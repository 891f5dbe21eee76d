/*
 * Declares one method, getAllUsers, taking a string and returning success.
 */
package tc.service.inter;

public interface IUserService {
	boolean getAllUsers(String xml);
}
