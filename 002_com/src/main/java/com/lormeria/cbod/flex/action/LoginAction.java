/*
 * Handles login by looking up an enabled user by name over JDBC and comparing the stored password
 * with the entered one run through StringUtil.encrypt under that user's id. login always answers
 * with a JSON object whose flag is true on success, or false plus errorInfo login_error when no
 * enabled user matches or the password differs.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.testcenter.util.DBConnectionUtil;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.model.UserTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 用户登录的Action
 *
 */
public class LoginAction extends DispatchAction {
	/**
	 * Hold the connection, statement and result set opened in getUserByName until closeSession
	 * releases them.
	 */
	private static Connection conn;
	private PreparedStatement stmt = null;
	private ResultSet rs = null;
	
	/**
	 * 用户登录
	 * @return
	 * @throws Exception
	 */
	public ActionForward login(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject jsonreturn = new JSONObject();
		jsonreturn.put("flag", true);
		String userName = request.getParameter("username");
		String password = request.getParameter("password");
		UserTable userTable = this.getUserByName(userName, password);
		if (userTable == null) {
			jsonreturn.put("flag", false);
			jsonreturn.put("errorInfo","login_error");
		}
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		// Escapes every < in the JSON text before writing it to the response.
		response.getWriter().print(jsonreturn.toString().replaceAll("<", "&lt;"));
		return null;
	}
	
	/**
	 * 根据登录名查找用户
	 * @param userName
	 * @param password
	 * @return
	 * @throws SQLException
	 */
	private UserTable getUserByName(String userName,String password) throws SQLException{
		UserTable userTable = null;
		conn = DBConnectionUtil.getConnection();
		// Only enabled rows match, and only the first row is used; an unknown or disabled user
		// gives null, the same outcome as a wrong password.
		String sql = "select * from user_table nut where nut.username=?  and nut.enabled=1";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, userName);
		rs = stmt.executeQuery();
		if(rs.next()){
			userTable = new UserTable();	
			userTable.setId(rs.getInt("id"));
			userTable.setUsername(rs.getString("username"));
			userTable.setPassword(rs.getString("password"));
			
		}
		if (userTable != null){
			// Stored passwords are encrypted with a key chosen by the row's id, so the entered
			// password is encrypted with that id and compared as text.
			if(!userTable.getPassword().equals(StringUtil.encrypt(password,userTable.getId()))){
				userTable=null;
			}
		}
		DBConnectionUtil.closeSession(rs, stmt, conn);
		return userTable;
	}
	
}
