/*
 * Manages test-center roles and the users under them for one project, turning results from two
 * DAOs into JSON or status strings for a client. Both DAOs come from singleton factories when the
 * service is built, and every call on the instance shares them. Adds and renames first check for a
 * name clash, then write. Most failures are logged and become null, a localized message from
 * TCLang, or a JSON object whose "flag" is false. A literal "success" string or a true "flag"
 * marks success.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.dao.inter.IRoleUserExtDAO;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcRoleUserDAO;
import com.lormeria.cbod.flex.service.inter.TcUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcUserServiceImpl implements TcUserService {

	private IRoleUserExtDAO roleuserdao = DAOFactroy.getInstance()
			.getRoleUserExtDAO();
	private ITcRoleUserDAO roleDao = FlexDAOFactory.getInstance()
			.getTcRoleUserDAO();
	Logger log = Logger.getLogger(TcUserServiceImpl.class);

	public JSONArray loadRoleTree(String nodeId, String qstr, String projectid) {
		try {
			return roleuserdao.getAllRoleUsers(nodeId, qstr, projectid);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return null;
		}
	}

	/**
	 * Builds an option list: each TestSet from the DAO becomes {"value": table name, "text":
	 * name}. A null projectid fails at toString inside the try, so the method logs it and returns
	 * null. An element that is not a TestSet does the same.
	 */
	public JSONArray getAllCases(String caseName, Integer projectid) {
		JSONArray list = new JSONArray();
		try {
			Vector<Object> vt = (Vector<Object>) roleuserdao.getAllExcept(
					caseName, null, projectid.toString());
			if (vt != null) {
				int len = vt.size();
				TestSet set;
				Map map;
				for (int i = 0; i < len; i++) {
					set = (TestSet) vt.get(i);
					map = new JSONObject();
					map.put("value", set.getTableName());
					map.put("text", set.getName());
					list.add(map);
				}
				return list;
			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return null;
		}
	}

	/**
	 * There is no try block here, so any exception from the DAO reaches the caller.
	 */
	public Vector<Map> getRoleCase(Object allcase) {
		Vector<Map> vt = null;
		vt = roleuserdao.getRoleCase(allcase);
		return vt;
	}

	/**
	 * The third argument of the existence check is "", so any role already using this name in the
	 * project blocks the add. An exception falls through to the addRoleFails message.
	 */
	public String addRole(String name, String enter, String leave,
			String enterTable, String leaveTable, String projectid, String lang) {
		try {
			boolean bool = roleuserdao.isRoleNameExit(name, "", projectid);
			if (!bool) {
				roleuserdao.addRole(name, enter, leave, enterTable, leaveTable,
						projectid);
				return "success";
			} else {
				return TCLang.getString("tcUserServiceImpl.userNameExist", lang);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return TCLang.getString("tcUserServiceImpl.addRoleFails", lang);
	}

	public JSONObject addUser(String role, String name, String enterCaseTable,
			String leaveCaseTable, String projectid, String lang) {
		JSONObject jsonreturn = new JSONObject();
		try {
			boolean bool = roleuserdao.isRoleUserNameExit(role, name, "",
					projectid);
			if (!bool) {
				roleuserdao.addUser(role, name, enterCaseTable, leaveCaseTable,
						projectid);
				jsonreturn.put("info", "success");
				jsonreturn.put("flag", true);
				return jsonreturn;
			} else {
				jsonreturn.put("info", TCLang.getString(
						"tcUserServiceImpl.cannotSame", lang));
				jsonreturn.put("flag", false);
				return jsonreturn;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			jsonreturn.put("info", TCLang.getString(
					"tcUserServiceImpl.addUserFails", lang));
			jsonreturn.put("flag", false);
			return jsonreturn;
		}
	}

	/**
	 * The exception is not logged, and the caller only gets the deleteFails message.
	 */
	public String removeRole(String role, String projectid, String lang) {
		try {
			roleuserdao.removeRole(role, projectid);
			return "success";
		} catch (Exception ex) {
		}
		return TCLang.getString("tcUserServiceImpl.deleteFails", lang);
	}

	public JSONObject removeUser(String role, String user, String projectid, String lang) {
		JSONObject jsonreturn = new JSONObject();
		try {
			roleuserdao.removeUser(role, user, projectid);
			jsonreturn.put("info", "success");
			jsonreturn.put("flag", true);
			return jsonreturn;
		} catch (Exception ex) {
		}
		jsonreturn.put("info", TCLang.getString("tcUserServiceImpl.deleteFails", lang));
		jsonreturn.put("flag", false);
		return jsonreturn;
	}

	/**
	 * The clash check runs only when the name changes, passing the current role name as the third
	 * argument. Example: bean role "A" and name "A" skip the check, so bool stays false and the
	 * update runs. The new bean keeps the old user count, and the DAO gets both the new bean and
	 * the old one.
	 */
	public String updateRole(String name, String enter, String leave,
			String enterTable, String leaveTable, RoleUserBean bean,
			String projectid, String lang) {
		try {
			boolean bool = false;
			if (!name.equals(bean.getRole())) {
				bool = roleuserdao.isRoleNameExit(name, bean.getRole(),
						projectid);
			}
			if (!bool) {
				RoleUserBean newBean = new RoleUserBean();
				newBean.setRole(name);
				newBean.setEnterName(enter);
				newBean.setEnterTable(enterTable);
				newBean.setOutName(leave);
				newBean.setOutTable(leaveTable);
				newBean.setUserCount(bean.getUserCount());
				boolean flag = roleuserdao.updateRole(newBean, bean, projectid);
				if (flag) {
					return "success";
				} else {
					return TCLang.getString(
							"tcUserServiceImpl.roleModifyFails", lang);
				}
			} else {
				return TCLang
						.getString("tcUserServiceImpl.roleNameExist", lang);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		// An exception returns the same addRoleFails message that addRole uses.
		return TCLang.getString("tcUserServiceImpl.addRoleFails", lang);
	}

	public JSONObject getRoleInfo(RoleUserBean bean) {
		JSONObject roleInfo = new JSONObject();
		// Keys carry a "d_" prefix. The old role's user count and username go out unchanged.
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
			// A type that is not numeric throws here and the method returns null. A null DAO
			// result gives an empty array instead.
			int ty = Integer.parseInt(type);
			Vector<String[]> vc = roleuserdao.getUserData(role, username, ty,
					projectid);
			JSONObject map;
			if (vc != null) {
				for (String[] tmp : vc) {
					map = new JSONObject();
					// Each row must have at least two elements: element 0 becomes "param" and
					// element 1 becomes "value".
					map.put("param", tmp[0]);
					map.put("value", tmp[1]);
					datalist.add(map);
				}
				return datalist;
			}
			return datalist;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return null;
	}

	public JSONObject updateUserName(String role, String oldName,
			String newName, String projectid, String lang) {
		JSONObject jsonreturn = new JSONObject();
		try {
			// Passes oldName in the third slot, the one addUser fills with "" when it checks for
			// duplicates.
			boolean bool = roleuserdao.isRoleUserNameExit(role, newName,
					oldName, projectid);
			if (!bool) {
				roleuserdao.updateUserName(role, oldName, newName, projectid);
				jsonreturn.put("info", "success");
				jsonreturn.put("flag", true);
				return jsonreturn;
			} else {
				jsonreturn.put("info", TCLang.getString(
						"tcUserServiceImpl.cannotSame", lang));
				jsonreturn.put("flag", false);
				return jsonreturn;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			// Unlike the duplicate case, the failure message here is the literal "fail", not a
			// localized string.
			jsonreturn.put("info", "fail");
			jsonreturn.put("flag", false);
			return jsonreturn;
		}
	}

	public JSONObject updateUserData(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		// "flag" starts true and is set false only when an exception occurs. A missing key makes
		// getString or getInt throw, which lands in the catch.
		returnJson.put("flag", true);
		try {
			String role = param.getString("role");
			String username = param.getString("username");
			String oldusername = param.getString("oldusername");
			String input = param.getString("input");
			String output = param.getString("output");
			int projectId = param.getInt("projectId");
			String[] enterData = null;
			String[] outData = null;
			if (!StringUtil.isEmpty(input)) {
				enterData = input.split(",");
			}
			if (!StringUtil.isEmpty(output)) {
				outData = output.split(",");
			}
			List<String[]> enter = null;
			List<String[]> out = null;
			// Pairs are comma-separated, and a value follows ";". Example: input "a;1,b" gives
			// [["a","1"],["b",""]]. "a;1;2" is kept as a three-element array. Input such as ","
			// splits to an empty array, so enter stays null and null reaches the DAO.
			if (enterData != null && enterData.length > 0) {
				enter = new ArrayList<String[]>(enterData.length);
				for (String tmp : enterData) {
					String[] tmpParam = tmp.split(";");
					if (tmpParam.length > 1) {
						enter.add(tmpParam);
					} else {
						enter.add(new String[] { tmpParam[0], "" });
					}
				}
			}
			if (outData != null && outData.length > 0) {
				out = new ArrayList<String[]>(outData.length);
				for (String tmp : outData) {
					String[] tmpParam = tmp.split(";");
					if (tmpParam.length > 1) {
						out.add(tmpParam);
					} else {
						out.add(new String[] { tmpParam[0], "" });
					}
				}
			}
			roleDao.updateUserData(role, username, oldusername, enter, out,
					projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	/**
	 * Returns 0 on failure, the same value as a role with no users.
	 */
	public int getRoleUserCount(String role, String projectId) {
		try {
			return roleuserdao.getRoleUserCount(role, projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return 0;
	}
}
