/*
 * Serves login history and current sessions as JSON with a boolean "flag". queryAll pages stored
 * LoginHistory rows through a DAO and adds their total count. loadCurrentLogin reads the session
 * list held statically by EncodingActionServlet. removeLoginUser ends sessions by id through
 * ManageUser, then has LoginHistoryDeal record logout times for the IPs it returns.
 */
package com.lormeria.cbod.flex.service.impl;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ManageUser;
import com.hibernate.mapping.LoginHistory;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.ILoginHistoryDAO;
import com.lormeria.cbod.flex.service.inter.LoginHistoryService;
import com.lormeria.cbod.flex.synchornized.LoginHistoryDeal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class LoginHistoryServiceImpl extends CommanServiceImpl implements
		LoginHistoryService {
	private ILoginHistoryDAO loginHistoryDAO = DAOFactory.getInstance()
			.getLoginHistoryDAO();
	Logger log = Logger.getLogger(LoginHistoryServiceImpl.class);

	@Override
	public JSONObject queryAll(Map map, JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		// These reads sit outside the try, so a missing or non-numeric key throws to the caller
		// instead of giving flag false.
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");
		Integer projectId=param.getInt("projectId");
		try {
			List<LoginHistory> loginList = loginHistoryDAO.query(map, pageIndex,
					pageCount,projectId);
			// A null list is flagged here but then makes getInfoArray throw, so the catch
			// overwrites errorInfo with "query fail".
			if (loginList == null) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "list is null");
			}
			// "num" is the total count for the map filter and project, not just the rows on this
			// page.
			returnJson.put("num", loginHistoryDAO.queryCount(map,projectId));
			returnJson.put("loginList", this.getInfoArray(loginList));
		} catch (Exception e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}

		return returnJson;
	}

	// 封装成array
	private JSONArray getInfoArray(List<LoginHistory> items) {
		// Stays null for an empty list, so callers get null rather than an empty array; otherwise
		// each row becomes an object of id, userName, loginTime, logoutTime and ip.
		JSONArray jsonArr = null;
		if (items.size() > 0) {
			jsonArr = new JSONArray();

			for (LoginHistory item : items) {
				JSONObject json = new JSONObject();
				json.put("id", item.getId());
				json.put("userName", item.getUsername());
				json.put("loginTime", item.getLoginTime());
				json.put("logoutTime", item.getLogoutTime());
				json.put("ip", item.getIp());
				jsonArr.add(json);
			}
			return jsonArr;
		} else {
			return jsonArr;
		}
	}

	@Override
	public JSONObject loadCurrentLogin(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray jsonArr = null;
			List<Object[]> list=EncodingActionServlet.list;
			if (list!=null && list.size()>0){
				jsonArr = new JSONArray();
			for (int i=0;i<list.size();i++){
				// Each entry is positional: index 0 is the IP, 1 the session id, 2 the user name.
				Object[] ob=list.get(i);
				JSONObject json = new JSONObject();
				json.put("ip", ob[0]);
				json.put("sessionId", ob[1]);
				json.put("userName", ob[2]);
				jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject removeLoginUser(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			// Expects an array of objects that each hold a "sessionId" string, e.g.
			// [{"sessionId":"a"}] gives the list ["a"].
			JSONArray jsonArr = param.getJSONArray("sessionId");
			List<String> sessionIds = new ArrayList<String>(jsonArr.size());
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject json = jsonArr.getJSONObject(i);
				sessionIds.add(json.getString("sessionId"));
			}
			// The IPs returned for the removed sessions are what LoginHistoryDeal stamps with
			// logout times, so removal comes first.
			List<String> ips = ManageUser.removeUserBySessionId(sessionIds);
			LoginHistoryDeal.logoutTime(ips);
			// Echoes the request array back as the result.
			returnJson.put("returnInfo", jsonArr);
			return returnJson;
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

}
