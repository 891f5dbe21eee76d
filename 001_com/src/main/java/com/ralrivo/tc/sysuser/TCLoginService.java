/*
 * Checks a login against the stored system users through the DAO taken from the DSDAOFactory
 * singleton, fetched once per service instance. A stored match succeeds. Otherwise, the fixed
 * admin name and password pass only when getAll returns null or an empty list.
 */
package com.ralrivo.tc.sysuser;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemUserDAO;

import org.jdesktop.swingx.auth.LoginService;

public class TCLoginService extends LoginService {

	private ISystemUserDAO sysuDao = DSDAOFactory.getInstance().getSystemUserDAO();
	/* (non-Javadoc)
	 * @see org.jdesktop.swingx.auth.LoginService#authenticate(java.lang.String, char[], java.lang.String)
	 */
	public boolean authenticate(String userName, char[] passwd, String serviceName) throws Exception {
		// A null result means no stored user matches this name and password.
		SysUser su = sysuDao.getSysUser(userName, passwd);
		if (su == null) {
			// authorize the built-in admin only while no system users exist
			if ((sysuDao.getAll() != null && sysuDao.getAll().size() != 0) || !userName.equals("admin") || !new String(passwd).equals("ADMIN_PASSWORD_PLACEHOLDER")) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

}
