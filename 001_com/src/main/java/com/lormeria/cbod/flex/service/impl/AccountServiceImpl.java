/*
 * Turns JSON requests into account operations. Each method reads fields from a JSONObject and
 * calls either the account DAO or the mail sender. It returns a JSONObject whose "flag" starts
 * true and is set false when anything in the try block throws. The DAO is fetched once per
 * instance from the factory and shared by all three methods.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.service.inter.AccountService;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.norvono.webteller.mailserver.SenderMail;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class AccountServiceImpl implements AccountService {
	private IAccountDAO accountDAO = BugDAOFactory.getInstance()
			.getAccountDAO();
	Logger log = Logger.getLogger(AccountServiceImpl.class);
	public JSONObject queryUser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			UserTable user = accountDAO.queryUser(param.getInt("userId"));
			returnJson.put("userName", user.getUsername());
			returnJson.put("realName", user.getRealname());
			returnJson.put("password", user.getPassword());
			returnJson.put("email", user.getEmail());
			// The role is the description that valuetodesc returns for the user's access level,
			// narrowed to a short, under the "user_table_access_level" key.
			returnJson.put("role", accountDAO.valuetodesc("user_table_access_level", user.getAccessLevel().shortValue()));
			returnJson.put("project", accountDAO.projects(user.getId()));
		} catch (Exception e) {
			// Keys already put stay in the result. If the projects lookup throws, userName through
			// role are returned along with flag false.
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	public JSONObject updateUser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			UserTable user = accountDAO.queryUser(param.getInt("userId"));
			// A "sysadmin" userName, matched ignoring case, stores the password unchanged. For any
			// other user it is encrypted with the user's id, and an empty password keeps the old
			// one.
			if("sysadmin".equalsIgnoreCase(param.getString("userName"))){
				user.setPassword(param.getString("password"));
			}else{
				String password = param.getString("password");
				if(password != null && !"".equals(password)){
					user.setPassword(StringUtil.encrypt(param.getString("password"), user.getId()));
				}
			}
			
			user.setRealname(param.getString("realname"));
			user.setEmail(param.getString("email"));
			accountDAO.updateUser(user);
			// This runs only after updateUser returns without throwing.
			StringUtilInitData.updateUserInfo(user);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	public JSONObject submitAdvise(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String host = param.getString("host");
			String userName = param.getString("userName");
			String title = param.getString("title");
			String content = param.getString("content");

			// A false result from the sender is only logged and leaves flag true. Only an
			// exception reports failure to the caller.
			boolean flag = SenderMail.getInstance().giveAdvise(userName, host, title, content);
			if(flag){
				log.info("....邮件发送成功！");
			}else{
				log.info("....邮件发送失败！");
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

}
