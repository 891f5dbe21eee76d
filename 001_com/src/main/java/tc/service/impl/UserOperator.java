/*
 * Pulls user data from a remote source into the local user store. The public lookups ask
 * ServiceFactory.getResult for a directory path. Each path-based method then appends "/Users.xml"
 * and fetches that file as a UTF-8 string through FileTransClient, using the factory's socket host
 * and port. It parses the text with AnalyticXML and saves either the whole list through
 * updateAllUsers or only its first entry through editUser. Failures become false, except in
 * editUser, which rethrows.
 */
package tc.service.impl;

import com.hibernate.mapping.UserTable;
import com.ixvavex.filetrans.client.FileTransClient;

import java.util.List;

import org.apache.log4j.Logger;

import tc.service.factory.ServiceFactory;
import tc.service.util.AnalyticXML;

/**
 * 用户操作类,处理与用户相关的接口服务
 */
public class UserOperator {

	Logger log = Logger.getLogger(UserOperator.class);

	public boolean getAllUsers() {
		try {
			String[] param = new String[] {};
			Object xmlPath = ServiceFactory.getInstance().getResult(
					"getAllUsers", param);
			// getResult returns an Object; comparing it with "" only matches when that object is
			// an empty String.
			if (xmlPath == null || "".equals(xmlPath)) {
				return false;
			}
			getAllUsers(xmlPath.toString());
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean getAllUsers(String xmlPath) {
		try {
			// For a path of "/data/vp" the file fetched is "/data/vp/Users.xml".
			xmlPath = xmlPath.concat("/Users.xml");
			String xmlstr = FileTransClient.receiveFileString(
					ServiceFactory.socketUrl, Integer
							.parseInt(ServiceFactory.port), "Windows", xmlPath,
					"UTF-8");
			System.out.println(xmlstr);
			if (xmlstr == null || "".equals(xmlstr)) {
				return false;
			}
			List<UserTable> userList = AnalyticXML.getInstance().getUser(xmlstr);
			if (userList == null) {
				return false;
			}
			ServiceFactory.getInstance().getUserDAO().updateAllUsers(userList);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean getUserInfoFromVPByLoginName(String userName) {
		try {
			String[] param = new String[] { userName };
			Object xmlPath = ServiceFactory.getInstance().getResult(
					"getUserByLoginName", param);
			if (xmlPath != null && !"".equals(xmlPath)) {
				updateUser(xmlPath.toString());
			}
			// Returns true even when no path came back or updateUser reported false; only an
			// exception here yields false.
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean getUserInfoFromVPByRealName(String userName) {
		try {
			String[] param = new String[] { userName };
			Object xmlPath = ServiceFactory.getInstance().getResult(
					"getUserByName", param);
			if (xmlPath == null || "".equals(xmlPath)) {
				return false;
			}
			updateUser(xmlPath.toString());
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean updateUser(String xmlPath) {
		try {
			xmlPath = xmlPath.concat("/Users.xml");
			String xmlstr = FileTransClient.receiveFileString(
					ServiceFactory.socketUrl, Integer
							.parseInt(ServiceFactory.port), "Windows", xmlPath,
					"UTF-8");
			System.out.println(xmlstr);
			if (xmlstr == null || "".equals(xmlstr)) {
				return false;
			}
			List<UserTable> userList = AnalyticXML.getInstance().getUser(xmlstr);
			if (userList == null) {
				return false;
			}
			// Only the first parsed user is saved; an empty list throws IndexOutOfBoundsException,
			// which the catch turns into false.
			ServiceFactory.getInstance().getUserDAO().editUser(userList.get(0));
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public boolean editUser(String xmlPath) throws Exception {
		try {
			xmlPath = xmlPath.concat("/Users.xml");
			String xmlstr = FileTransClient.receiveFileString(
					ServiceFactory.socketUrl, Integer
							.parseInt(ServiceFactory.port), "Windows", xmlPath,
					"UTF-8");
			log.info("用户信息文件获取成功！文件内容：" + xmlstr);
			if (xmlstr == null || "".equals(xmlstr)) {
				return false;
			}
			List<UserTable> userList = AnalyticXML.getInstance().getUser(xmlstr);
			if (userList == null) {
				return false;
			}
			ServiceFactory.getInstance().getUserDAO().editUser(userList.get(0));
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Unlike updateUser, the failure is rethrown to the caller after printing.
			throw ex;
		}
	}

	public Integer getUserIdByUserName(String userName) {
		try {
			return ServiceFactory.getInstance().getUserDAO().getUserIdByName(
					userName);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			// On any exception 0 is returned after logging the message.
			return 0;
		}
	}
}
