/*
 * Role and user management for a project, delegating to the role-user DAO. DAO Vectors are turned
 * into JSON arrays or objects for the page. Add and rename operations check for duplicate names
 * first and refuse with a Chinese message. Object results carry "info" and usually a boolean
 * "flag". Most methods catch exceptions and return null, a failure string, or a failure object.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.dao.inter.IRoleUserExtDAO;
import com.ixvavex.testcenter.service.inter.TcUserService;
import com.ixvavex.testcenter.util.DAOFactroy;

import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcUserServiceImpl implements TcUserService {
	private IRoleUserExtDAO roleuserdao = DAOFactroy.getInstance()
			.getRoleUserExtDAO();
	Logger log = Logger.getLogger(TcUserServiceImpl.class);

	/**
	 * 获取所有的角色和名称,返回json数组
	 */
	public JSONArray loadRoleTree(String nodeId, String qstr, String projectid) {
		// Returns null when the DAO throws.
		try {
			return roleuserdao.getAllRoleUsers(nodeId, qstr, projectid);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return null;
	}

	/**
	 * Each TestSet becomes {value: table name, text: name}; a null Vector gives an empty array and
	 * an exception gives null.
	 */
	public JSONArray getAllCases(String caseName, String projectid) {
		JSONArray list = new JSONArray();
		try {
			Vector vt = roleuserdao.getAllExcept(caseName, null, projectid);
			if (vt != null) {
				int len = vt.size();
				for (int i = 0; i < len; i++) {
					TestSet set = (TestSet) vt.get(i);
					JSONObject map = new JSONObject();
					map.put("value", set.getTableName());
					map.put("text", set.getName());
					list.add(map);
				}
				return list;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return null;
		}
		return list;
	}

	/**
	 * No error handling here, so DAO exceptions reach the caller.
	 */
	public Vector<Map> getRoleCase(Object allcase) {
		Vector<Map> vt = null;
		vt = roleuserdao.getRoleCase(allcase);
		return vt;
	}

	public String addRole(String name, String enter, String leave,
			String enterTable, String leaveTable, String projectid) {

		try {
			// Passes "" as the second name argument, where updateRole passes the role's current
			// name.
			boolean bool = roleuserdao.isRoleNameExit(name, "", projectid);
			if (bool)
				return "角色名已存在";
			roleuserdao.addRole(name, enter, leave, enterTable, leaveTable,
					projectid);
			return "success";
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return "添加角色失败!";
	}

	public JSONObject addUser(String role, String name, String enterCaseTable,
			String leaveCaseTable, String projectid) {
		JSONObject jsonreturn = new JSONObject();
		try {
			// "flag" is true only when the user was added; a duplicate name within the role gives
			// false with its own message.
			boolean bool = roleuserdao.isRoleUserNameExit(role, name, "",
					projectid);
			if (!bool) {
				roleuserdao.addUser(role, name, enterCaseTable, leaveCaseTable,
						projectid);
				jsonreturn.put("info", "success");
				jsonreturn.put("flag", true);
				return jsonreturn;
			} else {
				jsonreturn.put("info", "同一角色不能有相同用户名");
				jsonreturn.put("flag", false);
				return jsonreturn;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		jsonreturn.put("info", "添加用户失败!");
		jsonreturn.put("flag", false);
		return jsonreturn;

	}

	public String removeRole(String role, String projectid) {
		// Exceptions are swallowed without logging and reported as "删除失败".
		try {
			roleuserdao.removeRole(role, projectid);
			return "success";
		} catch (Exception ex) {

		}
		return "删除失败";
	}

	public JSONObject removeUser(String role, String user, String projectid) {
		JSONObject jsonreturn = new JSONObject();
		try {
			// As with removeRole, a failure is not logged and returns flag false.
			roleuserdao.removeUser(role, user, projectid);
			jsonreturn.put("info", "success");
			jsonreturn.put("flag", true);
			return jsonreturn;
		} catch (Exception ex) {

		}
		jsonreturn.put("info", "删除失败");
		jsonreturn.put("flag", false);
		return jsonreturn;
	}

	public String updateRole(String name, String enter, String leave,
			String enterTable, String leaveTable, RoleUserBean bean,
			String projectid) {
		try {
			boolean bool = false;
			// The duplicate check runs only when the name changes; a null name throws here and
			// returns the final message.
			if (!name.equals(bean.getRole()))
				bool = roleuserdao.isRoleNameExit(name, bean.getRole(),
						projectid);
			if (bool)
				return "角色名已存在";
			RoleUserBean newBean = new RoleUserBean();
			newBean.setRole(name);
			newBean.setEnterName(enter);
			newBean.setEnterTable(enterTable);
			newBean.setOutName(leave);
			newBean.setOutTable(leaveTable);
			// The user count is carried over from the old bean, which is also passed to the DAO as
			// the old values.
			newBean.setUserCount(bean.getUserCount());
			boolean flag = roleuserdao.updateRole(newBean, bean, projectid);
			if (!flag)
				return "角色修改失败";
			return "success";
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return "添加角色失败!";
	}

	/**
	 * Maps the bean's fields to the d_-prefixed keys; bean must be non-null.
	 */
	public JSONObject getRoleInfo(RoleUserBean bean) {
		JSONObject roleInfo = new JSONObject();
		roleInfo.put("d_usercount", bean.getUserCount());
		roleInfo.put("d_rolename", bean.getRole());
		roleInfo.put("d_entercaseName", bean.getEnterName());
		roleInfo.put("d_outcaseName", bean.getOutName());
		roleInfo.put("d_enterValue", bean.getEnterTable());
		roleInfo.put("d_outValue", bean.getOutTable());
		roleInfo.put("d_username", bean.getUsername());
		return roleInfo;
	}

	public JSONArray getUserData(String role, String username, String type,
			String projectid) {
		JSONArray datalist = new JSONArray();
		try {
			// A non-numeric type throws, which logs and returns null rather than an empty array.
			int ty = Integer.parseInt(type);
			Vector vc = roleuserdao.getUserData(role, username, ty, projectid);
			if (vc == null)
				return datalist;
			// Each element must be a String[] with at least two entries; for example {"host","10"}
			// becomes {param:"host", value:"10"}.
			for (String[] tmp : (Vector<String[]>) vc) {
				JSONObject map = new JSONObject();
				map.put("param", tmp[0]);
				map.put("value", tmp[1]);
				datalist.add(map);
			}
			return datalist;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return null;
	}

	public JSONObject updateUserName(String role, String oldName,
			String newName, String projectid) {
		JSONObject jsonreturn = new JSONObject();
		try {

			// oldName is passed as the name to ignore, so keeping the same name does not count as
			// a duplicate.
			boolean bool = roleuserdao.isRoleUserNameExit(role, newName,
					oldName, projectid);
			if (!bool) {
				roleuserdao.updateUserName(role, oldName, newName, projectid);
				jsonreturn.put("info", "success");
				jsonreturn.put("flag", true);
				return jsonreturn;
			} else {
				jsonreturn.put("info", "同一角色不能有相同用户名");
				jsonreturn.put("flag", false);
				return jsonreturn;
			}

		} catch (Exception e) {
			log.error(e.getMessage());
		}
		jsonreturn.put("info", "fail");
		jsonreturn.put("flag", false);
		return jsonreturn;
	}

	/**
	 * The reply holds only "info", with no "flag".
	 */
	public JSONObject updateUserData(String role, String username,
			String oldusername, String[] enterData, String[] outData,
			String projectid) {
		Vector<Vector<String>> enter = new Vector<Vector<String>>();
		Vector<Vector<String>> out = new Vector<Vector<String>>();
		JSONObject jsonreturn = new JSONObject();

		if ((enterData != null) && (enterData.length > 0)) {
			// Each entry is split on ';': "host;10" gives ["host","10"], "host" gives ["host",""],
			// and "a;b;c" keeps only a and b. A null entry throws outside the try block.
			for (String tmp : enterData) {
				Vector<String> tmp1 = new Vector<String>();
				String[] param = tmp.split(";");
				tmp1.add(param[0]);
				if (param.length > 1)
					tmp1.add(param[1]);
				else
					tmp1.add("");

				enter.add(tmp1);
			}
		}

		if ((outData != null) && (outData.length > 0)) {
			for (String tmp : outData) {
				Vector<String> tmp1 = new Vector<String>();
				String[] param = tmp.split(";");
				tmp1.add(param[0]);
				if (param.length > 1)
					tmp1.add(param[1]);
				else
					tmp1.add("");
				out.add(tmp1);
			}
		}
		try {
			roleuserdao.updateUserData(role, username, oldusername, enter, out,
					0, projectid);
			jsonreturn.put("info", "success");
			return jsonreturn;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		jsonreturn.put("info", "faild");
		return jsonreturn;

	}

    @Override
    public int getRoleUserCount(String role, String projectId) {
        // Returns 0 on error, which looks the same as a role with no users.
        try {
            return roleuserdao.getRoleUserCount(role, projectId);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return 0;
    }

}
