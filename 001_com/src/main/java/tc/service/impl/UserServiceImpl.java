/*
 * Thin facade over the user operator from ServiceFactory; each method forwards its argument and
 * returns the operator's result.
 */
package tc.service.impl;

import tc.service.factory.ServiceFactory;

/**
 * 用户处理类
 */
public class UserServiceImpl {

	public boolean getAllUsersFromVP() {
		return ServiceFactory.getInstance().getUserOperator().getAllUsers();
	}

	/**
	 * 通过用户名从VP中获取
	 */
	public boolean getUserInfoFromVPByLoginName(String userName) {
		return ServiceFactory.getInstance().getUserOperator()
				.getUserInfoFromVPByLoginName(userName);
	}

	/**
	 * 通过真实名字从VP中获取
	 */
	public boolean getUserInfoFromVPByRealName(String userName) {
		return ServiceFactory.getInstance().getUserOperator()
				.getUserInfoFromVPByRealName(userName);
	}

	public boolean updateUser(String xml) {
		return ServiceFactory.getInstance().getUserOperator().updateUser(xml);
	}

	/**
	 * 修改用户
	 */
	public boolean editUser(String xmlPath) {
		try {
			// Whatever the operator returns is ignored: finishing without an exception counts as
			// success, and a thrown one gives false.
			ServiceFactory.getInstance().getUserOperator().editUser(xmlPath);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
