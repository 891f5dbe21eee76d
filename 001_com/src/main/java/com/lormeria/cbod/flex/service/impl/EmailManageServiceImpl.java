/*
 * Reads and writes the stored mail server settings through an email DAO and sends a test mail.
 * Each method answers with a JSON object whose "flag" starts true and turns false on failure, with
 * an "errorInfo" code where one is set. update maps request keys onto a MailServer record and also
 * hands it to the shared SenderMail instance; query maps the stored record back to the same keys.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.MailServer;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.service.inter.EmailManageService;
import com.norvono.webteller.mailserver.SenderMail;

import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class EmailManageServiceImpl extends CommanServiceImpl implements
		EmailManageService {
	private IEmailManageDAO emailMangeDAO = DAOFactory.getInstance()
			.getEmailManageDAO();

	@Override
	public JSONObject update(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			MailServer mailServer = new MailServer();
			// The id is fixed at 1, so every update writes the same single settings record.
			mailServer.setId(1);
			mailServer.setProtocol(param.getString("type"));
			mailServer.setHost(param.getString("host"));
			mailServer.setUser(param.getString("user"));
			mailServer.setPassword(param.getString("password"));
			mailServer.setAuth(param.getString("auth"));
			mailServer.setPort(param.getString("port"));
			mailServer.setUrl(param.getString("url"));
			if (!emailMangeDAO.update(mailServer)) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "update_mail_fail");
			}
			// Runs after the DAO call whatever its boolean result; only an exception thrown
			// earlier, such as getString failing on a missing key, skips it.
			SenderMail.getInstance().setMail(mailServer);
		} catch (SQLException ex) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update_mail_fail");
			Log.debug(ex.getMessage());
		} catch (Exception ex) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "update_mail_fail");
			Log.debug(ex.getMessage());
		}
		return returnJson;
	}

	@Override
	public JSONObject query(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			MailServer mail = emailMangeDAO.query();
			// Output keys mirror the ones update reads; a null record from the DAO throws here and
			// yields query_mail_fail.
			returnJson.put("type", mail.getProtocol());
			returnJson.put("host", mail.getHost());
			returnJson.put("user", mail.getUser());
			returnJson.put("password", mail.getPassword());
			returnJson.put("port", mail.getPort());
			returnJson.put("url", mail.getUrl());
			returnJson.put("auth", mail.getAuth());

		} catch (Exception e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query_mail_fail");
		}
		return returnJson;
	}

	@Override
	public JSONObject sendMailTest(Integer projectId,Integer userId) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			SenderMail ss = new SenderMail();
			// A null projectId or userId throws on unboxing and is caught below, giving flag
			// false.
			boolean flag=ss.send(projectId.intValue(), userId.intValue(), null, null);
			if (!flag){
				returnJson.put("flag", false);	
			}
		} catch (Exception ex) {
			Log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

}
