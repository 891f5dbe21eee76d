/*
 * Carries out the persistence work behind the test-case tree: groups and cases in allcase, their
 * component rows in allcase_set, input/output arguments in allcase_set_io, manual steps,
 * dependencies, review records in tc_allcase_review and attached files in allupload_file. Most
 * public methods open their own Hibernate session and borrow its JDBC connection. They then either
 * delegate to the ITestCaseDAO held in tcdao or run SQL directly, commit, and hand both connection
 * and session to closeSession. Methods that write several tables turn auto-commit off so the
 * writes commit or roll back together. Copying a subtree runs in a fixed order:
 * getCaseStructureByPKID counts the source tree, the id counters are advanced by that count,
 * pasteCaseGroup numbers the new nodes and copyCaseBath inserts them. The DAO fields, the logger
 * and the inherited username are shared by all calls on one instance.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IComponentDAO;
import com.ralrivo.tc.dao.IRoleUserDAO;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.dao.inter.IComponentExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;
import com.lormeria.requirement.RequirementTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javolution.util.FastList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Uses openSession, username, saveDeletedDataList and setDatabase without declaring them, so they
 * come from UserInfoDAO; addLeaf and copyCaseBath write username into created_user.
 */
public class TestCaseExtDAO extends UserInfoDAO implements ITestCaseExtDAO {
	/**
	 * Main delegate: most tree, data-file, dependency and audit operations forward to it, passing
	 * the connection each method opens. It is fetched once per instance from the DSDAOFactory
	 * singleton.
	 */
	private final ITestCaseDAO tcdao = DSDAOFactory.getInstance()
			.getTestCaseDAO();

	/**
	 * Used only to reserve ids. increaseTranIndex reserves one value and increaseTranLenIndex a
	 * run of values, each keyed by a counter name such as allcase, set_allcase or allupload_file
	 * and by the numeric project id.
	 */
	private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();

	/**
	 * Used by removeLeaf to find whether a case is bound to a role; roledao below comes from the
	 * same factory method and serves getAllRoleUsers.
	 */
	private IRoleUserDAO ruDao = DSDAOFactory.getInstance().getRoleUserDAO();

	/**
	 * Supplies the component lists returned by the two getAllExcept overloads.
	 */
	private IComponentDAO comdao = DSDAOFactory.getInstance()
			.getComponentDAO();

	/**
	 * Runtime DAO for getAllCaseParamsFromDefine, which sets the session on it before each call.
	 */
	private IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();

	private IRoleUserDAO roledao = DSDAOFactory.getInstance().getRoleUserDAO();

	/**
	 * Reads script data files: getScriptData(directory, scriptName) returns the rows that
	 * addComponentToCase and updateComponentInCase turn into Argument objects.
	 */
	private IComponentExtDAO comExtDao = (new DAOFactroy()).getComponentExtDAO();

	/**
	 * Logs SQL text at info or debug level and failures at error level.
	 */
	Logger log = Logger.getLogger(TestCaseExtDAO.class);

	/**
	 * The body is empty, so the calls made to it before delegation in addGroup, removeGroup,
	 * removeLeaf, getAll, getAllCaseForDelete and getAllCaseByRq have no effect unless a subclass
	 * overrides it.
	 */
	public void setBaseInfo() {
	}

	/**
	 * 在用例集合中添加一个组件用例
	 * 
	 * @param set
	 *            测试用例集合
	 * @param name
	 *            组件用例名称
	 * @param clazz
	 *            组件分类名称
	 * @param scriptName
	 *            脚本文件名称
	 * @param role
	 *            所属角色
	 * @param desc
	 *            组件用例描述
	 * @param directory
	 *            脚本文件存放路径
	 * @param projectid
	 *            项目id
	 * @throws Exception
	 *             异常
	 */
	public void addComponentToCase(TestSet set, String name, String clazz,
			String scriptName, String role, String desc, Vector<String> depends,
			String directory, String projectid) throws Exception {
		// The session is opened before the try, so a failure to open it propagates without
		// reaching closeSession. Once inside the try, the finally block closes the connection and
		// session on every path.
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			ComponentTreeNode tcase = new ComponentTreeNode(name);
			Vector<Argument> args = new Vector<Argument>();
			// Each script row is a String array holding a name and an optional value. A
			// two-element row {"user","admin"} becomes Argument(4,"user","admin"). A one-element
			// row {"user"} gets an empty value, so a data file may leave values blank. A null or
			// empty result leaves args empty.
			Vector vc = comExtDao.getScriptData(directory, scriptName);
			if (vc != null && vc.size() > 0) {
				for (int i = 0; i < vc.size(); i++) {
					String[] d = (String[]) vc.get(i);
					Argument arg = null;
					if (d.length > 1) {
						arg = new Argument(4, d[0], d[1]);
					} else if (d.length == 1) {
						arg = new Argument(4, d[0], "");
					}
					args.add(arg);
				}
			}
			tcase.setClazz(clazz);
			tcase.setScriptName(scriptName);
			tcase.setRole(role);
			tcase.setDescription(desc);
			tcase.setType(2);
			//隶属于的场景
			tcase.setFk_scene_id(set.getFk_scene_id());
			
			// Dependencies arrive as plain names, and each is wrapped in a new TestSet carrying
			// only its name. A null or empty vector leaves the node's depends as the constructor
			// left them.
			if (depends != null && depends.size() > 0) {
				List<AbstractCase> listdepends = new ArrayList<AbstractCase>();
				for (String value : depends) {
					AbstractCase ac = new TestSet();
					ac.setName(value);
					listdepends.add(ac);
				}
				tcase.setDepends(listdepends);
			}
			// Auto-commit is turned off only now, after the node is built. The data replacement
			// and the component insert that follow therefore share one transaction on this
			// connection and commit together.
			conn.setAutoCommit(false);
			tcdao.replaceCaseData(set, name, args, conn, projectid);
			tcdao.addComponentToCase(set, tcase, conn, projectid);
			
			
			
			conn.commit();
		} catch (Exception ex) {
			// Rolls back and rethrows the original exception. If the rollback itself fails, its
			// SQLException is thrown instead and the original is lost.
			try {
				conn.rollback();
			} catch (SQLException e) {
				throw e;
			}
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
	}

	/**
	 * 插入一个测试 用例组
	 * 
	 * @param group
	 *            组名称
	 * @param projectid
	 *            项目id
	 * @return 布尔型
	 * @throws Exception
	 *             异常
	 */
	public boolean addGroup(String group, String projectid) throws Exception {
		// Delegates the insert on the session's connection and commits. The boolean is whatever
		// tcdao.addGroup reports, and exceptions pass through after closeSession.
		Session session = this.openSession();
		Connection conn = null;
		boolean flag = false;
		try {
			conn = session.connection();
			flag = tcdao.addGroup(group, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * 增加用例组
	 * 
	 * @param parentId
	 *            父节点id
	 * @param group
	 *            组名称
	 * @param projectid
	 *            项目Id
	 * @return 包含新组id的JSON对象
	 * @throws Exception
	 *             异常
	 */
	public JSONObject addGroup(String parentId, String group, String name,
			String projectid) throws Exception {
		Session session = null;
		Connection conn = null;
		JSONObject jsonObj = new JSONObject();
		try {
			// The id is reserved before any session is opened. A non-numeric projectid fails here
			// with NumberFormatException while session and conn are still null, which closeSession
			// tolerates.
			int id = sysdao.increaseTranIndex("allcase", Integer
					.parseInt(projectid));
			session = this.openSession();
			// The id is put into jsonObj before the delegate runs, so tcdao.addGroup receives it
			// in the object it is given; afterwards the same value is also stored as groupId for
			// the caller.
			jsonObj.put("id", id);
			conn = session.connection();
			setBaseInfo();
			tcdao.addGroup(parentId, group, name, jsonObj, conn, projectid);
			jsonObj.put("groupId", id);
			conn.commit();
		} catch (Exception ex) {
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
		return jsonObj;
	}

	/**
	 * 增加输入/输出参数
	 * 
	 * @param set
	 *            指定测试
	 * @param args
	 *            参数数组
	 * @param oldName
	 * @param projectid
	 *            项目id
	 * @throws Exception
	 *             异常
	 */
	public void addIOArg(TestSet set, Vector<Argument> args, String oldName,
			String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		int fk_scene_id=-1;
		try {
			conn = session.connection();
			// Before inserting, rows with the first argument's name are removed, then rows with
			// oldName when one is given. Re-saving or renaming an argument therefore does not
			// leave a duplicate. Both removals pass type 0 and a null assign.
			if(args!=null&&args.size()>0){
				Argument arg=args.get(0);
				tcdao.removeIOArg(set,0,arg.getName(),null,conn,projectid);
			}
			if (!StringUtil.checkIsNull(oldName)) {
				tcdao.removeIOArg(set,0, oldName,null,conn,projectid);
			}
			int i;
			String sqlstr="select fk_scene_id from allcase where table_name =? and project_id=?";//获取该用例所属的场景Id
			stmt=conn.prepareStatement(sqlstr);
			stmt.setString(1, set.getSetName());
			stmt.setInt(2, Integer.parseInt(projectid));
			rset=stmt.executeQuery();
			// If no allcase row has this table name, fk_scene_id keeps its initial -1.
			if(rset.next())
			{
				fk_scene_id=rset.getInt(1);
			}
			// args must not be null at this point, even though the check above tolerates null. An
			// empty vector inserts nothing.
			Iterator<Argument> ia = args.iterator();
			// Positional insert of eight values in the order project id, type, name, assign,
			// value, description, state 0 and set name, the same column order queryCaseData reads
			// from allcase_set_io.
			sqlstr="insert into allcase_set_io values (?,?,?,?,?,?,?,?)";
			
				stmt=conn.prepareStatement(sqlstr);
				while (ia.hasNext()) {
					i=1;
					Argument arg = ia.next();
					stmt= conn.prepareStatement(sqlstr);
					stmt.setInt(i++, Integer
							.parseInt(projectid));
					stmt.setInt(i++, arg.getType());
					stmt.setString(i++, arg.getName());
					stmt.setString(i++, arg.getAssign());
					// getValue() must be non-null; a null value throws NullPointerException, which
					// reaches the catch block below.
					stmt.setString(i++, arg
							.getValue().toString());
					stmt.setString(i++, arg
							.getDescription());
					stmt.setInt(i++, 0);
					stmt.setString(i++, set.getSetName());
					log.info(sqlstr);
					stmt.addBatch();
				}
				stmt.executeBatch();
			
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
	}

	/**
	 * 在指定的组下插入一个测试用例
	 * 
	 * @param parentId
	 *            父亲节点ID
	 * @param group
	 *            组名称
	 * @param name
	 *            节点名称
	 * @param projectid
	 *            项目Id
	 * @return 用例表名称
	 * @throws Exception
	 *             异常
	 */
	public synchronized String addLeaf(String parentId, String group,
			String name, String projectid) throws Exception {
		// synchronized serializes calls on this instance. The two counter reservations and the
		// insert of one call therefore do not interleave with another call through the same
		// object.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			// Two separate counters are used. The allcase counter gives the pk_id and the
			// set_allcase counter gives the table name, so a value of 57 yields "Set57". The
			// allcase_set, allcase_set_io, manualcase and allcase_set_dep rows use that table name
			// to point at this case.
			int id = sysdao.increaseTranIndex("allcase", Integer
					.parseInt(projectid));
			String tableName = new StringBuilder("Set").append(
					sysdao.increaseTranIndex("set_allcase", Integer
							.parseInt(projectid))).toString();
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = null;
			// RQID is set to -1, version and description to NULL, auditing_state to '0' and level
			// to 1. Level 1 marks a case, as opposed to the level 0 group rows that copyCaseBath
			// writes and getCaseStructureByPKID recurses into.
			sqlstr = "insert into allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,auditing_state,created_user,created_Date,parent_id,level) values (?,?,?,?,?,?,NULL,NULL,'0',?,?,?,1)";
			log.info(new StringBuilder("sql:").append(sqlstr).toString());
			stmt = conn.prepareStatement(sqlstr);
			int i = 1;
			stmt.setInt(i++, id);
			stmt.setInt(i++, Integer.parseInt(projectid));
			stmt.setInt(i++, -1);
			stmt.setString(i++, group);
			stmt.setString(i++, name);
			stmt.setString(i++, tableName);
			stmt.setString(i++, username);
			stmt.setTimestamp(i++, StringUtil.getNow());
			// parentId must be numeric; it becomes parent_id and places the case under the group
			// row with that pk_id.
			stmt.setInt(i++, Integer.parseInt(parentId));
			log.info(sqlstr);
			stmt.execute();
			conn.commit();
			return tableName;
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			this.closeSession(conn, session);
		}
	}

	/**
	 * 填充用例集合对象
	 * 
	 * @param name
	 *            用例集合名称
	 * @param table
	 *            用例id
	 * @param set
	 *            集合对象
	 * @param projectid
	 *            项目id
	 * @return 返回用例集合对象
	 * @throws Exception
	 *             异常
	 */
	public TestSet fillTestCase(String name, String table, TestSet set,
			String projectid) throws Exception {
		// Fills the set through tcdao, then reads the refresh-state map for the table with the
		// fixed code 4. It walks the children on the same connection before closing it.
		Session session = this.openSession();
		Connection conn = null;
		conn = session.connection();
		set = tcdao.fillTestCase(name, table, set, conn, projectid);
		Map stateMap = tcdao.getRefleshState(table,
				4, conn, projectid);
		Enumeration<AbstractCase> enu = set.children();
		while (enu.hasMoreElements()) {
			// Every child is cast to ComponentTreeNode; a child of another type throws
			// ClassCastException.
			ComponentTreeNode objcase = (ComponentTreeNode) enu.nextElement();
			// Children whose WL type is -1 take the state value for 2 and skip the dependency
			// lookup entirely.
			if (objcase.getWLType() == -1) {
				objcase.setRefleshStateValue(objcase
						.getRefleshStateValue(2));
				continue;
			}
			objcase.setDepends(tcdao.getCaseDepends(set,
					objcase.getName(), ITestCaseDAO.DEP_TYPE.DEPEND,
					conn, projectid));
			// State keys are the component id followed directly by the node name: fk_com_id 12 and
			// name "login" give the key "12login". When the key is present, the stored value is
			// parsed as an int and converted by getRefleshStateValue. When it is absent, the node
			// keeps its current state.
			if (stateMap.get(String.valueOf(objcase.getFk_com_id()).concat(
					objcase.getName())) != null) {
				objcase.setRefleshStateValue(objcase
						.getRefleshStateValue(Integer
								.parseInt(stateMap
										.get(
												String.valueOf(
														objcase
																.getFk_com_id())
														.concat(
																objcase
																		.getName()))
										.toString())));
			}
		}
		this.closeSession(conn, session);
		return set;
	}

	public List getAllParamsFromDefine(String projectid) {

		return null;
	}

	/**
	 * 得到指定用例的数据文件的值
	 * 
	 * @param set
	 *            用例集合对象
	 * @param tcase
	 *            用例名称
	 * @param projectid
	 *            项目Id
	 * @return 向量
	 * @throws Exception
	 *             异常
	 */
	public Vector<Argument> getCaseData(TestSet set, String tcase,
			String projectid) throws Exception {
		// Thin wrapper, like getIOArg, isCaseExist, isGroupExist, isParameterExist, getIOAssign
		// and getCaseDepends. It opens a session, passes its connection to the matching tcdao
		// method and returns the result. The connection and session are closed in finally even
		// when the delegate throws.
		Session session = this.openSession();
		Connection conn = null;
		Vector<Argument> vc = null;
		try {
			conn = session.connection();
			vc = tcdao.getCaseData(conn, set, tcase, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * 获取集合中用例的所有输入输出参数
	 * 
	 * @param set
	 *            用例集合
	 * @param projectid
	 *            项目id
	 * @return 返回所有输入、输出参数，如果不存在，则为空的Vector<Argument>
	 * @throws Exception
	 *             异常
	 */
	public Vector<Argument> getCaseAllData(TestSet set, String projectid)
			throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		Vector<Argument> vctmp = null;
		Vector<Argument> vc = new Vector<Argument>();
		try {
			conn = session.connection();
			vctmp = tcdao.getCaseAllData(conn, set, projectid);
			// getCaseAllData has closed conn: the session lends a new one
			TestSet tset = tcdao.fillTestCase(set.getName(),
					set.getSetName(), set, session.connection(), projectid);
			Enumeration<TestSet> children = tset.children();
			while (children.hasMoreElements()) {
				AbstractCase tcase = children.nextElement();
				// Moves the arguments of each child, in child order, from vctmp into vc; an
				// argument belongs to a child when its getDesc equals the child's name. With
				// children A and B and arguments [B.x, A.y, A.z, C.w], the result is [A.y, A.z,
				// B.x]. C.w matches no child and is dropped.
				for (int i = 0; i < vctmp.size(); i++) {
					Argument arg = vctmp.get(i);
					if (tcase.getName().equals(arg.getDesc())) {
						vc.add(arg);
						// Decrementing i after the removal re-examines the element that has
						// shifted into slot i, so consecutive matches are not skipped. Removing
						// matched entries also stops a later child with the same name from
						// claiming them again.
						vctmp.remove(i);
						i--;
					}
				}
			}
			return vc;
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
	}

	/**
	 * 得到指定用例的输入/输出参数
	 * 
	 * @param set
	 *            用例集合对象
	 * @param type
	 *            类型
	 * @param projectid
	 *            项目id
	 * @return 向量
	 * @throws Exception
	 *             异常
	 */
	public Vector<String[]> getIOArg(TestSet set, int type, String projectid)
			throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		Vector<String[]> vc = null;
		try {
			conn = session.connection();
			vc = tcdao.getIOArg(set, type, conn, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * 检查指定角色下用例名称是否存在
	 * 
	 * @param group
	 *            用例分组名称
	 * @param newName
	 *            用例新名称
	 * @param oldName
	 *            用例原名称
	 * @param type
	 *            用例操作类型
	 * @param projectId
	 *            项目id
	 * @return 布尔型
	 * @throws Exception
	 *             异常
	 */
	public boolean isCaseExist(String group, String newName, String oldName,
			int type, String projectId) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		boolean flag = false;
		try {
			conn = session.connection();
			flag = tcdao.isCaseExist(group, newName, oldName, type, conn,
					projectId);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * 判断同级节点是否存在指定的组名称或用例名称
	 * 
	 * @param parentId
	 *            父节点id
	 * @param newName
	 *            新名称
	 * @param oldName
	 *            旧名称
	 * @param type
	 *            操作类型 1为组名称，2为用例名称
	 * @param projectid
	 *            项目id
	 * @return 布尔型值 true 存在 false 不存在
	 * @throws Exception
	 *             异常
	 */
	public boolean isGroupExist(String parentId, String newName, String oldName,
			int type, String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		boolean flag = false;
		try {
			conn = session.connection();
			flag = tcdao.isGroupExist(parentId, newName, oldName, type, conn,
					projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * 检查指定组下同名用例是否存在
	 * 
	 * @param parentId
	 *            父节点id
	 * @param name
	 *            用例名称
	 * @param projectid
	 *            项目id
	 * @return 布尔型值 true 存在，false 不存在
	 * @throws Exception
	 *             异常
	 */
	public boolean isLeafExist(String parentId, String name, String projectid)
			throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		boolean flag = false;
		try {
			conn = session.connection();
			// Reuses isGroupExist with type 2 and an empty old name. Any sibling under parentId
			// with this name therefore counts, and no name is excused as the one being renamed.
			flag = tcdao.isGroupExist(parentId, name, "",
					2, conn, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * 检查数据文件中指定数据是否存在
	 * 
	 * @param set
	 *            用例集合对象
	 * @param name
	 *            新名称
	 * @param oldname
	 *            旧名称
	 * @param type
	 *            操作类型
	 * @param projectid
	 *            项目id
	 * @return 参数存在情况 true已存在，false未存在
	 * @throws Exception
	 *             异常
	 */
	public boolean isParameterExist(TestSet set, String name, String oldname,
			int type, String projectid) throws Exception {
		boolean flag = false;
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			flag = tcdao.isParameterExist(set, name, oldname, type,
					conn, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * 删除指定角色下的用例组
	 * 
	 * @param group
	 *            组名称
	 * @param path
	 *            所属角色路径
	 * @param projectid
	 *            项目Id
	 * @return 布尔型
	 * @throws Exception
	 *             异常
	 */
	public boolean removeGroup(String group, String path, String projectid)
			throws Exception {
		// Auto-commit is turned off so the group removal runs as one transaction.
		// tcdao.removeCaseGroup fills deleteNodeList with the nodes it removed.
		Session session = this.openSession();
		Connection conn = null;
		Statement stmt = null;
		List<String> deleteNodeList = new ArrayList<String>();
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			setBaseInfo();
			tcdao.removeCaseGroup(group, path, deleteNodeList, conn,
					projectid);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			stmt.close();
			this.closeSession(conn, session);
		}
		// The record of deleted nodes is written through saveDeletedDataList, with code 4 and the
		// numeric project id. It runs only after the removal has been committed and the session
		// closed, and it is skipped when nothing was removed.
		if (deleteNodeList.size() > 0) {
			this.saveDeletedDataList(
					4,
					deleteNodeList, "", Integer.parseInt(projectid)); // 保存删除的信息
		}
		return true;
	}

	/**
	 * 删除指定组下的用例
	 * 
	 * @param path
	 *            该组所有绝对路径
	 * @param tableName
	 *            用例表名称
	 * @param projectid
	 *            项目Id
	 * @return 布尔型
	 * @throws Exception
	 *             异常
	 */
	public boolean removeLeaf(String path, String tableName, String projectid)
			throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			// 判断当前用例是否已与角色绑定
			String rolename = this.ruDao.getRolenameByCaseName(
					tableName, conn, projectid);
			// A bound case is refused before anything is deleted, and the thrown Exception is
			// rethrown by the catch block.
			if (rolename != null) {
				throw new Exception("用例已与角色绑定");
			}
			setBaseInfo();
			// The three deletes share the statement and the connection: first the relation files
			// for the path, then the allcase row, then the manual steps. A single commit follows
			// all three.
			tcdao.removeRelationFile(path, tableName, stmt, projectid);
			tcdao.removeLeaf(null, tableName, conn, projectid);
			tcdao.removeManualCaseOfCase(tableName, "", stmt, projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			stmt.close();
			this.closeSession(conn, session);
		}
		return true;
	}

	public List removeManualCase(int seq, String projectid) {
		return null;
	}

	/**
	 * 保存用例的手动步骤
	 * 
	 * @param set
	 *            用例集合对象
	 * @param list
	 *            步骤列表
	 * @param projectid
	 *            项目id
	 * @return 布尔型
	 * @throws Exception
	 *             异常
	 */
	public boolean saveManualCaseOfCase(TestSet set, List list,
			String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		boolean flag = false;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			// The set's table name identifies the case whose steps are saved. The list goes to
			// tcdao.saveManualCaseOfCasex as given, with null as the third argument.
			flag = tcdao.saveManualCaseOfCasex(list, set
					.getTableName(), null, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * 从数据文件中写入数据至关键字文件中
	 * 
	 * @param set
	 *            用例集合对象
	 * @param oldComp
	 *            用例对象
	 * @param newComp
	 *            新用例对象
	 * @param directory
	 *            存放脚本的绝对路径
	 * @param projectid
	 *            项目Id
	 * @return 操作类型
	 * @throws Exception
	 *             异常
	 */
	public boolean updateComponentInCase(TestSet set, ComponentTreeNode oldComp,
			ComponentTreeNode newComp, String directory, Vector<String> depends,
			String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		boolean flag = false;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			Vector<Argument> args = new Vector<Argument>();
			// Unlike addComponentToCase, each script row is read as d[0] and d[1] unconditionally,
			// so every row must have at least two elements. A one-element row throws
			// ArrayIndexOutOfBoundsException and the update is rolled back.
			Vector vc = comExtDao.getScriptData(directory, newComp
					.getScriptName());
			if (vc != null && vc.size() > 0) {
				for (int i = 0; i < vc.size(); i++) {
					String[] d = (String[]) vc.get(i);
					Argument arg = new Argument(4, d[0],
							d[1]);
					args.add(arg);
				}
			}
			// As in addComponentToCase, dependency names become name-only TestSet objects, and
			// only newComp receives them. With no names, newComp keeps its own depends.
			if (depends != null && depends.size() > 0) {
				List<AbstractCase> listdepends = new ArrayList<AbstractCase>();
				for (String value : depends) {
					AbstractCase ac = new TestSet();
					ac.setName(value);
					listdepends.add(ac);
				}
				newComp.setDepends(listdepends);
			}
			// oldComp identifies what is replaced, while newComp and args supply the new content;
			// the returned flag is the delegate's.
			flag = tcdao.updateComponentInCase(set, oldComp, newComp, args,
					conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * 获取用例组建列表
	 * 
	 * @param except
	 *            不包括的组件名称
	 * @param projectid
	 *            项目Id
	 * @return 组件列表
	 * @throws SQLException
	 *             异常
	 */
	public Vector<Object> getAllExcept(Vector<String> except, String projectid)
			throws SQLException {
		Session session = this.openSession();
		Connection conn = null;
		conn = session.connection();
		// Passes the exclusion list straight to comdao; the second overload also narrows the
		// result to the component class clazz.
		Vector<Object> vtor = comdao.getAllExcept(except, conn, projectid);
		this.closeSession(conn, session);
		return vtor;
	}

	/**
	 * 获取指定类型下的用例组件集合
	 * 
	 * @param except
	 *            不包括的组件名称
	 * @param clazz
	 *            组件分类
	 * @param projectid
	 *            项目Id
	 * @return 组件列表
	 * @throws SQLException
	 *             异常
	 */
	public Vector<Object> getAllExcept(Vector<String> except, String clazz,
			String projectid) throws SQLException {
		Session session = this.openSession();
		Connection conn = null;
		conn = session.connection();
		Vector<Object> vtor = comdao.getAllExcept(except, clazz, conn, projectid);
		this.closeSession(conn, session);
		return vtor;
	}

	/**
	 * 获取角色集合
	 * 
	 * @param projectid
	 *            项目id
	 * @return 角色集合
	 * @throws SQLException
	 *             异常
	 */
	public Vector<Role> getAllRoleUsers(String projectid) throws SQLException {
		Session session = this.openSession();
		Connection conn = null;
		conn = session.connection();
		// projectid is parsed and boxed because roledao takes an Integer project id; a non-numeric
		// value throws NumberFormatException.
		Vector<Role> vtor = this.roledao
				.getAllRoleUsers(conn, Integer.valueOf(Integer
						.parseInt(projectid)));
		this.closeSession(conn, session);
		return vtor;
	}

	/**
	 * 获取指定角色下用例的数据文件数据
	 * 
	 * @param set
	 *            用例集合对象
	 * @param projectid
	 *            项目Id
	 * @return 参数映射
	 * @throws Exception
	 *             异常
	 */
	public Map<String, String> getAllCaseParamsFromDefine(TestSet set,
			String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		conn = session.connection();
		// rtDao reads through the session it is given rather than through a connection parameter,
		// so this call's session is set on it first.
		rtDao.setSession(session);
		Map<String, String> args = rtDao.getAllCaseParamsFromDefine(set,
				Integer.parseInt(projectid));
		this.closeSession(conn, session);
		return args;
	}

	/**
	 * 从集合体中移除指定用例
	 * 
	 * @param set
	 *            集合对象
	 * @param tcase
	 *            移除用例名称
	 * @param projectid
	 *            项目Id
	 * @throws Exception
	 */
	public boolean removeCaseInSet(TestSet set, String tcase, String projectid)
			throws Exception {
		boolean flag = false;
		Session session = this.openSession();
		Connection conn = session.connection();
		Statement stmt = null;
		try {
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			// The info removal receives the full tcase string once; the loop below then handles
			// each name in turn.
			tcdao.removeCaseInSetInfo(set, tcase, conn, projectid);
			// 缓动关联表中更新同步数据
			String[] casenameArr = tcase.split("~");
			// tcase may hold several case names joined by "~", so "login~logout" gives two
			// iterations. Each iteration makes the same updateRefleshRelation call for the set
			// with codes 3 and 9, then deletes the relation row of one name with code 4.
			for (int i = 0; i < casenameArr.length; i++) {
				tcdao.updateRefleshRelation("", set.getSetName(), "",
						3,
						9, stmt, projectid);
				tcdao.deleteRefleshRelation(set.getSetName(),
						casenameArr[i], "", 4,
						conn, projectid);
			}
			conn.commit();
		} catch (Exception ex) {
			// Cleanup errors are swallowed so that the original exception is the one rethrown.
			try {
				stmt.close();
				conn.rollback();
			} catch (SQLException e) {
			}
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
		return true;
	}

	/**
	 * 得到该组下的所有用例信息
	 * 
	 * @param group
	 *            要填充的组名称
	 * @param name
	 *            展开该组节点名称
	 * @param projectId
	 *            项目id
	 * @return 返回List形式的列表
	 */
	public List getAll(String group, String name, String projectId)
			throws Exception {
		List list = new ArrayList();
		Map maplist = null;
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();

			this.setBaseInfo();
			maplist = tcdao.getTreeNodeByGroup(group, name, conn, projectId);
			// getAll and getAllCaseForDelete differ only in the type passed to getCaseChildAll.
			// Here it is 1; getAllCaseForDelete passes 2, which also gives each node
			// checked=false.
			list = this.getCaseChildAll(maplist, list, projectId, 1);

		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return list;

	}

	/**
	 * 获取用例删除树集合
	 * 
	 * @param group
	 *            组名称
	 * @param name
	 *            节点名称
	 * @param projectId
	 *            项目id
	 * @return 返回列表集合
	 * @throws Exception
	 *             异常
	 */
	public List getAllCaseForDelete(String group, String name, String projectId)
			throws Exception {
		List list = new ArrayList();
		Map maplist = null;
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			this.setBaseInfo();
			maplist = tcdao.getTreeNodeByGroup(group, name, conn, projectId);
			list = this.getCaseChildAll(maplist, list, projectId, 2);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return list;
	}

	/**
	 * 获取所有用例集合
	 * 
	 * @param maplist
	 *            用例集合列表
	 * @param list
	 *            列表对象
	 * @param projectid
	 *            项目id
	 * @param type
	 *            操作类型，2 时节点带复选框
	 * @return 列表集合对象
	 */
	private List getCaseChildAll(Map maplist, List list, String projectid,
			int type) {
		// Appends one node map per entry of maplist to list and returns that same list object. A
		// null or empty map returns the list untouched, and node order follows the map's iteration
		// order.
		if (maplist != null && maplist.size() > 0) {
			Iterator iter = maplist.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				// The first character of the key decides the node kind, so an empty key string
				// throws StringIndexOutOfBoundsException. A key starting with "0", or a node with
				// no table name, becomes a folder whose id is its pk_id. Any other node becomes a
				// leaf whose id is its table name, which other methods take as tableName.
				String flag = entry.getKey().toString().substring(0, 1);
				TestSet rnode = (TestSet) entry.getValue();
				Map map = new HashMap();

				if (flag.equals("0")
						|| StringUtil.checkIsNull(rnode.getTableName()))// 目录
				{
					map.put("text", rnode.getName());
					map.put("id", rnode.getPkId());
					map.put("icon", "/TestLab/testcenter/image/treetablestruct.gif");
					map.put("leaf", false);
					if (type == 2) {
						map.put("checked", false);
					}
				} else {

					map.put("text", rnode.getName());
					map
							.put("id", rnode.getTableName());
					map.put("leaf", true);
					map.put("icon", "/TestLab/testcenter/image/treetableleaf.gif");

					if (type == 2) {
						map.put("checked", false);
					}
				}
				list.add(map);
			}
			return list;
		} else {
			return list;
		}

	}

	/**
	 * 根据用例集合名称获取用例集信息
	 * 
	 * @param caseName
	 *            用例集合名
	 * @param projectid
	 *            项目id
	 * @return 返回用例集合对象
	 * @throws Exception
	 *             异常
	 */
	public TestSet getCaseInfoByCaseName(String caseName, String projectid)
			throws Exception {
		// Resolves the database for the project through the inherited setDatabase. The overload
		// below uses that value as a JDBC catalog name.
		return getCaseInfoByCaseName(caseName, projectid, setDatabase(Integer.parseInt(projectid)));
	}

	/**
	 * 同上，用例在 database 库中：测试中心的用例页面为中心库 testcenter，flex 页面与数据端口为项目库
	 */
	public TestSet getCaseInfoByCaseName(String caseName, String projectid, String database)
			throws Exception {
		TestSet tcase = new TestSet();
		Session session = this.openSession();
		Connection conn = null;

		try {
			conn = session.connection();
			// 语句不带库名：查询期间切到 database，用完换回
			String catalog = conn.getCatalog();
			conn.setCatalog(database);
			try {
				tcase = tcdao.getCaseInfoByCaseName(caseName, conn,
						projectid);
			} finally {
				// The original catalog is restored in an inner finally. The connection therefore
				// reaches closeSession pointing at its first catalog even when the lookup throws.
				conn.setCatalog(catalog);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return tcase;
	}

	/**
	 * 获得指定用例的依赖关系
	 * 
	 * @param set
	 *            用例集合对象
	 * @param tcase
	 *            组件用例名称
	 * @param depType
	 *            依赖类型
	 * @param projectid
	 *            项目id
	 * @return 用例列表
	 * @throws Exception
	 *             异常
	 */
	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,
			ITestCaseDAO.DEP_TYPE depType, String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		List<AbstractCase> list = new ArrayList<AbstractCase>();
		try {
			conn = session.connection();
			list = this.tcdao.getCaseDepends(set, tcase, depType, conn,
					projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return list;
	}

	/**
	 * 获取构建树组件
	 * 
	 * @param groupname
	 *            用例集名
	 * @param qstr
	 *            查询条件
	 * @param conn
	 *            数据连接
	 * @param projectid
	 *            项目Id
	 * @return 返回List列表
	 * @throws Exception
	 *             异常
	 */
	private List getAllTreeNode(String groupname, String qstr, Connection conn,
			String projectid) throws Exception {
		// Shapes the output of tcdao.getAllNode in three ways. A non-empty qstr (null counts as
		// non-empty) yields every group with its sets nested under children. With an empty qstr,
		// groupname "*" yields the groups alone. Any other groupname yields the sets of that one
		// group as a flat list, returned as soon as the group is found; if no group matches, the
		// list stays empty.
		List list = new ArrayList();
		Map<SetTreeNode, Vector<TestSet>> allcase = tcdao.getAllNode(
				conn, qstr, projectid);
		Iterator<Map.Entry<SetTreeNode, Vector<TestSet>>> iter = allcase
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<SetTreeNode, Vector<TestSet>> entry = iter.next();
			SetTreeNode group = entry.getKey();
			if(!"".equals(qstr))
			{
				Map map = new HashMap();
				map.put("id", group.getGroup());
				map.put("text", group.getGroup());
				map.put("qtip", group.getDescription());

				map.put("leaf", false);
				List chilrenList = new ArrayList();
				map.put("children", chilrenList);
				list.add(map);
				Vector<TestSet> vt = entry.getValue();
				for (TestSet childnode : vt) {
					map = new HashMap();
					map.put("group", group.getGroup());
					map
							.put("id", childnode.getTableName());
					map.put("text", childnode.getName());
					map.put("qtip", childnode.getDescription());
					map.put("leaf", true);
					chilrenList.add(map);
				}
				
			}
			else if ("*".equals(groupname) || !"".equals(qstr)) {// 当groupname的值为"*"或加载子节点内容时
				Map map = new HashMap();
				map.put("id", group.getGroup());
				map.put("text", group.getGroup());
				map.put("qtip", group.getDescription());

				map.put("leaf", false);
				list.add(map);
			} else if (groupname.equals(group.getGroup())) {// 查找指定节点
				Vector<TestSet> testsets = entry.getValue();
				int size = testsets.size();
				for (int i = 0; i < size; i++) {
					TestSet tset = testsets.get(i);
					Map map = new HashMap();
					map.put("group", group.getGroup());
					map
							.put("id", tset.getTableName());
					map.put("text", tset.getName());
					map.put("qtip", tset.getDescription());
					map.put("leaf", true);
					list.add(map);
				}
				return list;
			}
		}
		return list;
	}

	private void getAllChildCaseByRq(Map parent, Connection conn,
			String projectid) {
		Iterator<Map.Entry<SetTreeNode, Vector<TestSet>>> iter = parent
				.entrySet().iterator();
		List list = new ArrayList();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			TestSet node = (TestSet) entry.getValue();
			String flag = entry.getKey().toString().substring(0, 1);
			if ("1".equals(flag)) {
				Map map = new HashMap();
				map.put("id", node.getName());
				map.put("text", node.getName());
				map.put("leaf", false);
			}
		}
	}

	/**
	 * 根据场景获取用例
	 * 
	 * @param groupname
	 *            组名称
	 * @param scenceId
	 *            场景id
	 * @param projectid
	 *            项目id
	 * @return List
	 * @throws Exception
	 *             异常
	 */
	public List getAllCaseByRq(String groupname, int scenceId, String projectid)
			throws Exception {
		// Builds a flat one-level node list from the unbound tree of the group. Folders and leaves
		// are told apart as in getCaseChildAll, but here both use pk_id as id. Leaves carry
		// checked=false for selection, and no icons are set.
		List list = new ArrayList();
		Session session = this.openSession();
		Connection conn = session.connection();
		setBaseInfo();
		Map maplist = tcdao.getNoBoundTreeNodeByGroup(groupname, "", conn,
				projectid);
		Iterator<Map.Entry<SetTreeNode, Vector<TestSet>>> iter = maplist
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			TestSet node = (TestSet) entry.getValue();
			String flag = entry.getKey().toString().substring(0, 1);
			if ("0".equals(flag)
					|| StringUtil.checkIsNull(node.getTableName())){// 目录
				Map map = new HashMap();
				map.put("id", node.getPkId());
				map.put("text", node.getName());
				map.put("leaf", false);
				list.add(map);
			} else {
				Map map = new HashMap();
				map.put("id", node.getPkId());
				map.put("text", node.getName());
				map.put("checked", false);
				map.put("leaf", true);
				list.add(map);
			}
		}
		closeSession(conn, session);
		return list;
	}

	/**
	 * 得到指定用例的输入/输出参数的赋值情况
	 * 
	 * @param ts
	 *            用例集合对象
	 * @param type
	 *            要获得的类型
	 * @param name
	 *            要获得的用例名称
	 * @param projectid
	 *            项目Id
	 * @return 赋值列表
	 * @throws Exception
	 *             异常
	 */
	public Vector<String> getIOAssign(TestSet ts, int type, String name,
			String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		Vector<String> vc = null;
		try {
			conn = session.connection();
			vc = tcdao.getIOAssign(ts, type, name, conn, projectid);

		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * 移除指定的输入/输出参数值
	 * 
	 * @param set
	 *            用例集合对象名
	 * @param type
	 *            要移除的类型
	 * @param name
	 *            要移除的参数名称
	 * @param assign
	 *            参数赋值
	 * @param projectid
	 *            项目Id
	 * @return 布尔型
	 * @throws Exception
	 *             异常
	 */
	public boolean removeIOArg(TestSet set, int type, String name,
			String assign, String projectid) throws Exception {
		// A single removal in its own transaction; on failure the rollback runs before the
		// exception is rethrown.
		boolean flag = false;
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			flag = tcdao.removeIOArg(set, type, name, assign, conn,
					projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;

	}

	/**
	 * 更新用例的输入/输出参数值
	 * 
	 * @param ts
	 *            用例集合对象名
	 * @param type
	 *            要增加的类型
	 * @param name
	 *            要增加的参数名称
	 * @param oldName
	 *            原数据名称
	 * @param assign
	 *            参数赋值
	 * @param desc
	 *            描述
	 * @param value
	 *            参数值
	 * @param projectid
	 *            项目Id
	 * @throws Exception
	 *             异常
	 */
	public void addIOArg(TestSet ts, int type, String name, String oldName,
			String assign, String desc, String value, String projectid)
			throws Exception {
		Session session = this.openSession();
		Connection conn = null;

		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			// 更新输出参数数值 输出参数名称不相同，原名称存在的情况下 输入参数更新分开，不考虑名称的变化
			if (type == 3) {
				// Output arguments (type 3) are removed by name together with the given assign, so
				// only that pairing is replaced.
				tcdao.removeIOArg(ts, type, name, assign, conn,
						projectid);
				if (oldName != null && !"".equals(oldName)
						&& !name.equals(oldName)) {
					// For type 3, oldName packs name and assign as "name*assign" and is split at
					// the first '*', so "out1*x" removes name "out1" with assign "x". An oldName
					// without '*' makes indexOf return -1. substring then throws
					// StringIndexOutOfBoundsException and the transaction rolls back.
					tcdao.removeIOArg(ts, type, oldName.substring(0,
							oldName.indexOf("*")), oldName.substring(oldName
							.indexOf("*") + 1, oldName.length()), conn, projectid);
				}

			}
			// 先删除后插入
			else {
				// Other types are removed by name alone, and the old name too when it differs, so
				// a rename leaves only the new row.
				tcdao.removeIOArg(ts, type, name, null, conn,
						projectid);
				if (oldName != null && !"".equals(oldName)
						&& !name.equals(oldName)) {
					tcdao.removeIOArg(ts, type, oldName, null, conn,
							projectid);
				}
			}
			// The insert runs in the same transaction as the removals, so a failed insert also
			// restores the removed rows through the rollback.
			tcdao.addIOArg(ts, type, name, assign, desc, value, conn,
					projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
	}

	/**
	 * 替换用例中组件的数据，并同步组件分类
	 * 
	 * @param set
	 *            用例集合对象
	 * @param oldCaseName
	 *            组件用例名称
	 * @param args
	 *            参数列表
	 * @param projectid
	 *            项目Id
	 * @throws Exception
	 *             异常
	 */
	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			// All three writes share one transaction: the case data is replaced, the IO arguments
			// of oldCaseName are removed, then case_clazz is synchronised.
			tcdao.replaceCaseData(set, oldCaseName, args, conn, projectid);
			tcdao.removeIOArg(set, oldCaseName, conn, projectid);
			// case_clazz is set from the component's modulename, found by set.getFk_com_id() in
			// the same project. When no component matches, the scalar subquery yields NULL and
			// case_clazz becomes NULL.
			String updateSql = "update allcase_set set case_clazz = (SELECT modulename FROM component where pk_id = ? and project_id = ?) where project_id = ? and set_name=? and case_name=?";
			pstmt = conn.prepareStatement(updateSql);
			pstmt.setInt(1, set.getFk_com_id());
			pstmt.setInt(2, Integer.parseInt(projectid));
			pstmt.setInt(3, Integer.parseInt(projectid));
			pstmt.setString(4, set.getSetName());
			pstmt.setString(5, oldCaseName);
			pstmt.execute();
			// The refresh relation is updated only for a non-empty case name. It is given the
			// update statement rather than a new one, together with codes 0 and 4.
			if (!"".equals(oldCaseName)) {
				tcdao.updateRefleshRelation(set.getTableName(), "",
						oldCaseName, 0, 4, pstmt, projectid);
			}
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				throw e;
			}
			throw ex;
		} finally {
			pstmt.close();
			this.closeSession(conn, session);
		}
	}

	/**
	 * 替换用例集合中所有组件的数据
	 * 
	 * @param set
	 *            用例集合对象
	 * @param args
	 *            参数列表
	 * @param projectid
	 *            项目Id
	 * @throws Exception
	 *             异常
	 */
	public void replaceCaseAllData(TestSet set, Vector<Argument> args,
			String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			// Replaces every type-4 argument of the set. The delete clears them by table name,
			// then each argument is inserted again under the same table name.
			String sql = "delete from allcase_set_io where project_id=? and type =? and set_name=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, Integer.parseInt(projectid));
			pstmt.setInt(2, 4);
			pstmt.setString(3, set.getTableName());
			pstmt.execute();
			sql = "insert into allcase_set_io values (?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (Argument arg : args) {
				int i = 1;
				pstmt.setInt(i++, Integer.parseInt(projectid));
				pstmt.setInt(i++, 4);
				// Name and assign are prefixed with the owning component name from getDesc: desc
				// "login", name "user" and assign "u1" store "login.user" and "login.u1". getDesc,
				// getName, getAssign and getValue must all be non-null, since concat and toString
				// are called on them.
				pstmt.setString(i++, arg.getDesc().concat(".").concat(arg.getName()));
				pstmt.setString(i++, arg.getDesc().concat(".").concat(arg.getAssign()));
				pstmt.setString(i++, arg.getValue().toString());
				pstmt.setString(i++, arg.getDescription());
				pstmt.setInt(i++, 0);
				pstmt.setString(i++, set.getTableName());
				pstmt.addBatch();
			}
			log.info(sql);
			// The batch runs once, after the loop. An empty args vector leaves the set with no
			// type-4 rows after commit.
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				throw e;
			}
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
	}

	/**
	 * Closes the connection before the session and skips null arguments. A failure while closing
	 * the connection is rethrown before the session is reached.
	 */
	private void closeSession(Connection conn, Session session)
			throws SQLException {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				throw e;
			}
		}
		if (session != null) {
			session.close();
		}
	}

	/**
	 * 
	 * @param name
	 * @param desc
	 * @param projectid
	 * @return
	 * @throws Exception
	 */
	public boolean updateGroupDesc(String name, String desc, String projectid)
			throws Exception {
		boolean flag = false;
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			flag = tcdao.updateGroupDesc(name, desc, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;

	}

	public boolean updateGroupInfo(String pk_id, String newName, String desc,
			String projectid) throws Exception {
		boolean flag = false;
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);

			// Renames a tree node by pk_id within the project and rewrites its description in one
			// transaction; pk_id must be numeric.
			StringBuffer sqlstr = new StringBuffer();
			sqlstr
					.append(
							"update allcase set name=?,description =? where project_id=? and pk_id=?")
					.toString();
			pstmt = conn
					.prepareStatement(sqlstr.toString());

			pstmt.setString(1, newName);
			pstmt.setString(2, desc);
			pstmt.setInt(3, Integer.parseInt(projectid));
			pstmt.setInt(4, Integer.parseInt(pk_id));
			log.info(sqlstr);
			pstmt.execute();
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * 
	 * @param oldName
	 * @param newName
	 * @param projectid
	 * @return
	 * @throws Exception
	 */
	public boolean updateGroupName(String oldName, String newName,
			String projectid) throws Exception {
		boolean flag = false;
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			flag = tcdao.updateGroupName(oldName, newName, conn,
					projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			this.closeSession(conn, session);
		}
		return flag;

	}

	/**
	 * 更新用例信息
	 * 
	 * @param group
	 *            组名称
	 * @param oldName
	 *            旧名称
	 * @param info
	 *            更新列表数据
	 * @param projectid
	 *            项目id
	 * @return 布尔型
	 * @throws Exception
	 *             异常
	 */
	public boolean updateCaseInfo(String group, String oldName, String[] info,
			String projectid) throws Exception {
		boolean flag = false;
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			int i = 1;
			// Despite its name, group is parsed as the pk_id of the row to update. info holds
			// name, version and description at indexes 0, 1 and 2, so info = {"Login", "1.0",
			// "checks login"} with group "15" rewrites row 15. An array with fewer than three
			// elements throws ArrayIndexOutOfBoundsException.
			String sqlstr = "update allcase set name=?,version=?,description=?  where project_id=? and pk_id=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, info[i - 1]);
			pstmt.setString(2, info[i]);
			pstmt.setString(3, info[i + 1]);
			pstmt.setInt(4, Integer.parseInt(projectid));
			pstmt.setInt(5, Integer.parseInt(group));

			pstmt.execute();
			flag = true;
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			pstmt.close();
			this.closeSession(conn, session);
		}

		return flag;
	}

	/**
	 * 获得用例的手动步骤
	 * 
	 * @param tableName
	 *            用例集合名
	 * @param group
	 *            用例组名称
	 * @param projectid
	 *            项目Id
	 * @return 列表
	 * @throws Exception
	 *             异常
	 */
	public List getManualCase(String tableName, String group, String projectid)
			throws Exception {
		List list = null;
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			list = tcdao.getManualCasex(tableName, group, conn,
					projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return list;
	}

	/**
	 * 获取用例的手工步骤及设计、审核信息
	 * 
	 * @param caseId
	 *            用例ID
	 * @param projectid
	 *            项目ID
	 * @return 手工步骤列表，出错时返回null
	 * @throws Exception
	 *             异常
	 */
	public List getCaseDesigner(Integer caseId, String projectid)
			throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List list = new FastList();
		try {
			session = this.openSession();
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL
					.append(" SELECT m.contant,m.expected_result,m.created_date,m.designer,m.auditor,m.audited_date FROM manualcase m,allcase ac");
			sbSQL.append(" where m.project_id = ac.project_id");
			sbSQL.append(" and m.table_name = ac.table_name");
			sbSQL.append(" and ac.project_id = ?");
			// caseId is appended as text while projectid is bound. A null caseId yields "= null",
			// which matches no row.
			sbSQL.append(" and ac.pk_id =" + caseId);
			pstmt = conn.prepareStatement(sbSQL.toString());
			pstmt.setInt(1, Integer.parseInt(projectid));
			log.info(sbSQL.toString());
			rs = pstmt.executeQuery();
			// sequence is numbered 1, 2, 3 in the order rows arrive, not taken from the stored seq
			// column, and the query gives no ORDER BY.
			for (int i = 0; rs.next(); i++) {
				ManualCase mc = new ManualCase();
				mc.setSequence(i + 1);
				mc.setStep(rs.getString(1));
				mc.setExpectedResult(rs.getString(2));
				mc.setCreatedDate(rs.getDate(3));
				mc.setDesigner(rs.getString(4));
				mc.setAuditor(rs.getString(5));
				mc.setAuditedDate(rs.getDate(6));
				list.add(mc);
			}
			return list;
		} catch (Exception ex) {
			// Any failure, including a non-numeric projectid, is printed and turned into a null
			// result instead of being thrown.
			ex.printStackTrace();
			return null;
		} finally {
			try{
				if (rs != null) {
					rs.close();
				}
			}catch (Exception e) {
			}
			try{
				if (pstmt != null) {
					pstmt.close();
				}
			}catch (Exception e) {
			}
			
			closeSession(conn, session);
		}
	}

	/**
	 * 获取用例依赖
	 * 
	 * @param caseId
	 *            用例ID
	 * @param projectid
	 *            项目ID
	 * @return List 用例依赖集合
	 * @throws Exception
	 *             异常
	 */

	public List getCaseDepend(Integer caseId, String projectid)
			throws Exception {
		List fastList = new FastList();
		// queryCaseInfo returns null on error and an empty list when the pk_id is unknown, and
		// both give an empty result here. caseId is unboxed to int, so a null caseId throws
		// NullPointerException.
		List caseInfo = this.queryCaseInfo(caseId, projectid);
		if (caseInfo != null && caseInfo.size() > 0) {
			Map map = (Map) caseInfo.get(0);
			String caseName = (String) map.get("name");
			String groupName = (String) map.get("group");
			String tableName = (String) map.get("tableName");
			TestSet set = new TestSet();
			set.setGroup(groupName);
			set.setName(caseName);
			set.setTableName(tableName);
			TestSet tescset = null;
			try {
				// fillTestCase loads the children with their dependencies and refresh state
				// through its own session.
				tescset = fillTestCase(caseName, tableName, set, projectid);
				StringBuffer depends = new StringBuffer().append("");
				Enumeration<AbstractCase> enu = tescset.children();
				while (enu.hasMoreElements()) {
					ComponentTreeNode objcase = (ComponentTreeNode) enu
							.nextElement();
					// 拼接依赖用例名称
					if (objcase.getDepends() != null
							&& objcase.getDepends().size() > 0) {
						// The dependency names of one child are joined with commas and the
						// trailing comma is dropped, so depends A and B give "A,B". Null entries
						// are skipped.
						for (int k = 0; k < objcase.getDepends().size(); k++) {
							AbstractCase acase = objcase.getDepends().get(k);
							if (acase != null) {
								depends.append(acase.getName()).append(",");
							}
						}
						if (depends.length() > 0) {
							depends.deleteCharAt(depends.length() - 1);
						}
					}

					Map map1 = new HashMap();
					map1.put("nameDepend", objcase.getName());
					map1.put("roleDepend", objcase.getRole());
					map1.put("comDepends", depends.toString());
					map1.put("clazzDepend", objcase.getClazz());
					map1.put("descDepend", objcase.getDescription());
					map1.put("stateDepend", objcase.getRefleshStateValue());
					map1.put("setNameDepend", objcase.getSetName());
					map1.put("scriptName", objcase.getUploadScriptName());
					fastList.add(map1);
					// Clearing the buffer after each child keeps one child's dependencies out of
					// the next child's row.
					depends.delete(0, depends.length());
				}
			} catch (Exception e) {
				throw e;
			}

		}
		return fastList;
	}

	/**
	 * 获取用例IO信息数据
	 * 
	 * @param caseId
	 *            用例ID
	 * @param projectid
	 *            项目ID
	 * @return Vector<Argument> 用例IO信息数据List
	 * @throws Exception
	 *             异常
	 */
	public List getCaseIO(Integer caseId, String projectid) throws Exception {
		Vector vector;
		List caseInfo = this.queryCaseInfo(caseId, projectid);
		if (caseInfo != null && caseInfo.size() > 0) {
			Map map = (Map) caseInfo.get(0);
			String tableName = (String) map.get("tableName");
			TestSet tableset = new TestSet();
			// A minimal TestSet is built from the table name, used as both set name and table
			// name, with typeTest "allcase_set". It is passed to getCaseAllData, which groups its
			// arguments by component.
			tableset.setTypeTest("allcase_set");
			tableset.setSetName(tableName);
			tableset.setTableName(tableName);
			vector = this.getCaseAllData(tableset, projectid);
			return vector;
		}
		// An unknown or unreadable case gives an empty Vector rather than null.
		return new Vector();
	}

	/**
	 * 根据用例组名取出用例
	 * 
	 * @param groupName
	 * @param projectid
	 * @return
	 * @throws Exception
	 */
	public TestSet getCaseByGroup(String groupName, String projectid)
			throws Exception {

		TestSet set = new TestSet();
		Session session = this.openSession();
		Connection conn = session.connection();
		try {
			// getCaseByGroup, getManualCaseForPrecondition, returnComponentDep and isDepNameExist
			// get the connection before the try. After delegating, they close it together with the
			// session in finally.
			set = tcdao.getCaseByGroup(conn, groupName, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			this.closeSession(conn, session);
		}
		return set;
	}

	/**
	 * 根据用例的名字得到手工步骤的内容
	 * 用于前置条件
	 * @param tableName
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public TestSet getManualCaseForPrecondition(String tableName, String projectId) throws Exception{
		TestSet testSet = null;
		Session session = this.openSession();
		Connection conn = session.connection();
		try{
			testSet = this.tcdao.getManualCaseForPrecondition1(tableName, conn, projectId);
		}catch(Exception e){
			throw e;
		}finally{
			this.closeSession(conn, session);
		}
		return testSet;
	}
	
	public ComponentTreeNode returnComponentDep(TestSet set,
			String caseName, String projectid) throws Exception {
		Session session = this.openSession();
		Connection conn = session.connection();
		try{
			return this.tcdao.returnComponentDep(set, caseName, conn,projectid);
		}catch(Exception e){
			throw e;
		}finally{
			this.closeSession(conn, session);
		}
		
	}

	/**
	 * 检查用例的前置条件名称是否存在
	 * @param set
	 * @param newName
	 * @param oldName
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public boolean isDepNameExist(TestSet set,String newName,String oldName,String projectId) throws Exception{
		Session session = this.openSession();
		Connection conn = session.connection();
		try{
			return this.tcdao.isDepNameExist(set, newName, oldName,conn,projectId);
		}catch(Exception e){
			throw e;
		}finally{
			this.closeSession(conn, session);
		}
	}
	
	/**
	 * 用例粘贴
	 * @param accessory 附录，如果是复件，则为空
	 * @param targetGroup 模块名称
	 * @param sourceName 源可以名称
	 * @param sourceId 源可以ID
	 * @param targetId 目标存放处
	 * @param projectid 项目id
	 * @return 操作失败返回错误信息
	 * @throws Exception 异常
	 */
	public String[] pasteCase(String accessory, String targetGroup, String sourceName,
			String sourceId,String targetId,String projectid)throws Exception{
		String[] msg = new String[2];
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		CaseDataItems root = null;
		PreparedStatement pstmt = null;
		try{
			int projectId = Integer.parseInt(projectid);
			// count[0] counts the nodes to create, starting at 1 for the copied root, and count[1]
			// counts the cases that need a new Set table name; getCaseStructureByPKID fills both.
			// A group holding one subgroup and two cases gives {4, 2}.
			Integer[] count = {1,0};
			int tableid = 0;//实际哪表的最后ID
			int pkid = 0;//实际用例表的最后一个ID
			session = this.openSession();
			conn = session.connection();
			// An empty accessory means the source is a group, copied with its whole subtree;
			// otherwise sourceId is the table name of a single case to copy.
			if("".equals(accessory)){
				stmt = conn.createStatement();
				root = new CaseDataItems();
				root.setGroupName(targetGroup);
				root.setParentId(Integer.parseInt(targetId));
				root.setPk_id(Integer.parseInt(sourceId));
				this.getCaseStructureByPKID(root, stmt, Integer.parseInt(projectid), count);
			}
			// The source tree is read through the first session. That session is closed before the
			// counters are advanced and reopened afterwards for the inserts.
			this.closeSession(conn, session);
			if("".equals(accessory)){
			// For a subtree, runs of count[0] pk ids and count[1] table numbers are reserved, and
			// the returned values are the first of each. pasteCaseGroup hands out consecutive
			// values from them, while a single case takes one of each.
			pkid = sysdao.increaseTranLenIndex("allcase", count[0],projectId);
			tableid = sysdao.increaseTranLenIndex("set_allcase", count[1],projectId);
			}else{
				tableid = sysdao.increaseTranIndex("set_allcase", projectId);
				pkid = sysdao.increaseTranIndex("allcase", projectId);
			}
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// ids is shared and advanced in place by pasteCaseGroup: ids[0] holds the next pk_id
			// and ids[1] the next Set number.
			Integer[] ids = {pkid,tableid};//pk_id和table_name开始的ID
			List<CaseDataItems> addCaseInfo  = new ArrayList<CaseDataItems>();
			String sql = "select group_name from allcase where pk_id = ? and project_id=?";
			pstmt = conn.prepareStatement(sql.toString());
			if("".equals(accessory)){
				// The copied root is named with the fixed prefix, the source name and its new pk
				// id, so source "Login" with pkid 200 gives the prefix followed by "Login_200".
				root.setCaseName("复件".concat(sourceName + "_"+ pkid));
				this.pasteCaseGroup(ids, root, addCaseInfo,pstmt, projectId);
				this.copyCaseBath(addCaseInfo,projectId,conn);
			}else{
				// The single copy is named accessory + sourceName + "_" + tableid, so accessory
				// "Copy_", source "Login" and tableid 88 give "Copy_Login_88" in table Set88.
				String tableName = "Set"+tableid;
				String newName = accessory+sourceName+"_"+tableid;
				CaseDataItems tmpNode = new CaseDataItems();
				pstmt.setInt(1, Integer.parseInt(targetId));
				pstmt.setInt(2,projectId);
				// The target group's own group_name is looked up by its pk id and given to the
				// copy; with no row the copy's group name stays unset.
				ResultSet rset = pstmt.executeQuery();
				if(rset.next()){
					tmpNode.setGroupName(rset.getString(1));
				}
				rset.close();
				tmpNode.setPk_id(pkid);
				tmpNode.setCaseName(newName);
				tmpNode.setToTableName(tableName);
				tmpNode.setParentId(Integer.parseInt(targetId));
				tmpNode.setTableName(sourceId);
				// Level 1 sends the node through the case phase of copyCaseBath. setTableName
				// holds the source table to copy from and setToTableName the new one.
				tmpNode.setLevel(1);
				addCaseInfo.add(tmpNode);
				this.copyCaseBath(addCaseInfo, projectId, conn);
				// Only the single-case branch fills msg; a successful subtree copy returns both
				// entries as null.
				msg[0] = newName;
				msg[1] = tableName;
			}
			conn.commit();
		}catch(Exception e){
			// Failures are reported, not thrown: after the rollback, msg[0] becomes "failture" and
			// msg is returned.
			msg[0] = "failture";
			conn.rollback();
			return msg;
		}finally{
			if(stmt != null){
				stmt.close();
			}
			if(pstmt != null){
				pstmt.close();
			}
			this.closeSession(conn, session);
		}
		return msg;
	}
	
	private void copyCaseBath(List<CaseDataItems> addCaseInfo, int projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		PreparedStatement setPstmt = null;
		PreparedStatement manualStmt = null;
		PreparedStatement ioStmt = null;
		PreparedStatement depStmt = null;
		// INSERT ... SELECT statements that copy one case's rows. The new pk id, group, name,
		// table name and parent replace the source values; everything else is copied from the
		// allcase row that has the source table name.
		StringBuffer sqlSb = new StringBuffer().append("insert into allcase")
		                .append("(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,")
		                .append("created_user,created_date,parent_id,level)")
                        .append(" select ?,fk_scene_id,project_Id,rqid,?,?,?,version,description,is_invalidation,created_user,created_date,?,level from allcase s")
                        .append(" where s.project_Id = ? and s.table_name = ? ");
		log.info(sqlSb.toString());
		StringBuffer sqlSbSet = new StringBuffer().append("insert into allCase_set ")
		                .append(" (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,")
		                .append(" wl_action,wl_case,version,description,case_state,set_name,flag,fk_com_id) ")
		                .append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ")
		                .append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,?,flag,fk_com_id ")
		                .append(" from allCase_set a  ")
		                .append(" where a.project_id = ?").append(" and a.set_Name = ? ");
		log.info(sqlSbSet.toString());
		// IO rows are copied only where the source set name also matches an allcase table name in
		// the same project, through the join with allcase.
		StringBuffer sqlSbio = new StringBuffer().append("insert into allcase_set_io ")
                        .append(" (project_id,type,name,assign,value,state,set_name) ")
		                .append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from allcase_set_io a,allcase b ")
		                .append(" where a.project_id = b.project_id and a.set_name = b.table_name ")
		                .append(" and  a.project_id  = ? and a.set_name = ?  ");
		log.info(sqlSbio.toString());
		StringBuffer sqlSbmanual = new StringBuffer().append("insert into manualcase ")
		                .append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date) ")
		                .append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date from  ")
		                .append(" manualcase m where m.project_id  = ? and m.table_name = ?  ");
		log.info(sqlSbmanual.toString());
		// Dependency rows are copied positionally: the source's first four columns, plus the new
		// set name in the fifth position.
		StringBuffer sqlDep = new StringBuffer().append("insert into allcase_set_dep ")
		                .append("select project_id,case_name,depend,depend_state,? from allcase_set_dep where project_id = ?")
		                .append(" and set_name = ?");
		log.info(sqlDep.toString());               
		try{
			// First phase: group entries (level 0 or less) are inserted directly, with a NULL
			// table name and level 0. They are then removed from the list so the second phase sees
			// only cases; k-- after the removal keeps the next entry from being skipped.
			if(addCaseInfo.size()>0){
				int count = 0;
				String insertGroup = "insert into allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME," +
	              "VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values " +
	            		  "(?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
				pstmt = conn.prepareStatement(insertGroup);
				for(int k = 0;k<addCaseInfo.size();k++){
					CaseDataItems caseinfo = addCaseInfo.get(k);
					if(caseinfo.getLevel() <= 0){
						addCaseInfo.remove(k--);
					    int  i = 1;
					    pstmt.setInt(i++, caseinfo.getPk_id());
						pstmt.setInt(i++, projectId);
					    pstmt.setInt(i++, -1);
						pstmt.setString(i++, caseinfo.getGroupName());
						pstmt.setString(i++, caseinfo.getCaseName());
						pstmt.setString(i++, username);
						pstmt.setTimestamp(i++, StringUtil.getNow());
						pstmt.setInt(i++, caseinfo.getParentId());
						pstmt.addBatch();
					    count++;
					    // Batches are flushed every 100 rows and once more after the loop, so 250
					    // groups are sent as 100, 100 and 50.
					    if(count%100==0){
						      pstmt.executeBatch();
					    }
					}
				}
				 pstmt.executeBatch();
			}
			// Second phase: for each remaining case, the five copy statements are batched with the
			// new and source table names. All five flush together every 100 cases and again at the
			// end. The case rows and their component, IO, manual and dependency rows therefore
			// advance together.
			if(addCaseInfo.size()>0){
				int count = 0;
				 pstmt = conn.prepareStatement(sqlSb.toString());
				 setPstmt = conn.prepareStatement(sqlSbSet.toString());
				 ioStmt = conn.prepareStatement(sqlSbio.toString());
				 manualStmt = conn.prepareStatement(sqlSbmanual.toString());
				 depStmt = conn.prepareStatement(sqlDep.toString());
				 for(CaseDataItems caseinfo : addCaseInfo){
					pstmt.setInt(1, caseinfo.getPk_id());
					pstmt.setString(2, caseinfo.getGroupName());
					pstmt.setString(3, caseinfo.getCaseName());
					pstmt.setString(4, caseinfo.getToTableName());
					pstmt.setInt(5, caseinfo.getParentId());
					pstmt.setInt(6, projectId);
					pstmt.setString(7, caseinfo.getTableName());
					pstmt.addBatch();
					setPstmt.setString(1, caseinfo.getToTableName());
					setPstmt.setInt(2, projectId);
					setPstmt.setString(3, caseinfo.getTableName());
					setPstmt.addBatch();
					ioStmt.setString(1, caseinfo.getToTableName());
					ioStmt.setInt(2, projectId);
					ioStmt.setString(3, caseinfo.getTableName());
					ioStmt.addBatch();
					manualStmt.setString(1, caseinfo.getToTableName());
					manualStmt.setInt(2, projectId);
					manualStmt.setString(3, caseinfo.getTableName());
					manualStmt.addBatch();
					depStmt.setString(1, caseinfo.getToTableName());
					depStmt.setInt(2, projectId);
					depStmt.setString(3, caseinfo.getTableName());
					depStmt.addBatch();
					count++;
					if(count%100==0){
						 pstmt.executeBatch();
						 setPstmt.executeBatch();
						 ioStmt.executeBatch();
						 manualStmt.executeBatch();
						 depStmt.executeBatch();
					}
				 }
				 pstmt.executeBatch();
				 setPstmt.executeBatch();
				 ioStmt.executeBatch();
				 manualStmt.executeBatch();
				 depStmt.executeBatch();
			}
		}finally{
			if(pstmt != null){
				pstmt.close();
			}
			if(setPstmt != null){
				setPstmt.close();
			}
			if(manualStmt != null){
				manualStmt.close();
			}
			if(ioStmt != null){
				ioStmt.close();
			}
			if(depStmt != null){
				depStmt.close();
			}
		}
	}
	
	/**
	 * Reads the direct children of parentItem by parent_id and attaches each through setChildren,
	 * then recurses into the level 0 children, which are groups. count[0] grows by one for every
	 * child and count[1] for every non-group child.
	 */
	private void getCaseStructureByPKID(CaseDataItems parentItem, Statement stmt,Integer projectId,Integer[] count) throws SQLException{
		ResultSet rset =null;
		CaseDataItems child =null;
		// The pk id and project id are numbers taken from the tree and the caller, concatenated
		// into the query text.
		String sqlstr = "select pk_id,group_name,name,table_name,level from allcase where parent_id = "+parentItem.getPk_id()+" and project_id = "+projectId;
		rset = stmt.executeQuery(sqlstr);
		while(rset.next()){
			child = new CaseDataItems();
			child.setPk_id(rset.getInt(1));
			child.setGroupName(rset.getString(2));
			child.setCaseName(rset.getString(3));
			child.setTableName(rset.getString(4));
			child.setLevel(rset.getInt(5));
			child.setParentId(parentItem.getPk_id());
			parentItem.setChildren(child);
		}
		// The result set is read to the end and closed before recursing. The recursion reuses the
		// same Statement, and executing a new query on a Statement closes its open ResultSet.
		rset.close();
		if(parentItem.getChildren()!= null){
			for(CaseDataItems item : parentItem.getChildren()){
				count[0] = count[0] + 1;
				if(item.getLevel()==0){
					this.getCaseStructureByPKID(item, stmt,projectId,count);
				}else{
					count[1] = count[1] + 1;
				}
			}
		}
	}
	
	/**
	 * 
	 * @param ids Integer[]=={pk_id,table_name,前面开始的id};
	 * @param root 要拷贝的树type代表节点类型
	 * @param root.level>0;用例
	 * @param root.level==0;目录
	 * @param addCaseInfo 保存插入用例的信息
	 * @param pstmt 查询组名称的PreparedStatement
	 * @param projectId int
	 * @throws SQLException
	 */
	private void pasteCaseGroup(Integer[] ids,CaseDataItems root,List<CaseDataItems> addCaseInfo,
			PreparedStatement pstmt,int projectId) throws SQLException{
		// Assigns new ids in depth-first order and records each node in addCaseInfo. The root
		// takes the next pk id from ids[0] and is forced to level 0. A group child gets the root's
		// new id as its parent and recurses; a case child takes the next Set number from ids[1]
		// and the next pk id. With ids {200, 50} and a root holding cases A and B, the root gets
		// 200, A gets 201 in Set50 and B gets 202 in Set51, leaving ids at {203, 52}.
		ResultSet rset = null;
		Integer integer;
		String tableName;
		integer = ids[0];
		ids[0] = integer+1;
		root.setPk_id(integer);
		root.setLevel(0);
		addCaseInfo.add(root);
		List<CaseDataItems> childList = root.getChildren();
		if(childList==null) {
			return;
		}
		
		for(CaseDataItems child : childList){
			if(child.getLevel()==0){
				child.setParentId(root.getPk_id());
				this.pasteCaseGroup(ids, child, addCaseInfo,pstmt, projectId);
			}else{
				// For a case child, the group name is looked up through pstmt with the root's
				// current pk id, and set only when a row is found.
				pstmt.setInt(1, root.getPk_id());
				pstmt.setInt(2,projectId);
				rset = pstmt.executeQuery();
				if(rset.next()){
					child.setGroupName(rset.getString(1));
				}
				rset.close();
				tableName = new StringBuilder().append("Set").append(ids[1]++).toString();
				integer = ids[0];
				ids[0] = integer+1;
				child.setPk_id(integer);
				child.setParentId(root.getPk_id());
				child.setToTableName(tableName);
				addCaseInfo.add(child);
			}
		}
		
	}
	private void getCaseGroup(){
		
	}
	/**
	 * 用例拷贝
	 * @param pk_ids allcase 表pk_id
	 * @param tableIds
	 * @param root
	 * @param projectId
	 * @param conn
	 * @throws Exception
	 */
	private int pasteCaseGroup(int pk_ids,int tableIds,CaseDataItems root,int projectId,Connection conn) throws Exception{
		// Inserts the group row for root at once, then walks its children. Subgroups recurse, and
		// cases are copied through tcdao together with their dependencies, IO and manual steps.
		// Returns the next unused pk id so the caller can keep numbering from there.
		PreparedStatement stmt = null;
		String insertGroup = "insert into allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME," +
		              "VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values " +
		            		  "(?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
		 root.setPk_id(pk_ids++);
		 stmt = conn.prepareStatement(insertGroup);
		 int i = 1;
		 stmt.setInt(i++, root.getPk_id());
		 stmt.setInt(i++, projectId);
		 stmt.setInt(i++, -1);
		 stmt.setString(i++, root.getGroupName());
		 stmt.setString(i++, root.getCaseName());
		 stmt.setString(i++, username);
		 stmt.setTimestamp(i++, StringUtil.getNow());
		 stmt.setInt(i++, root.getParentId());
		 stmt.execute();
		 List<CaseDataItems> childList = root.getChildren();
		 if(childList==null) return pk_ids;
		 for(CaseDataItems child : childList){
			 if(child.getLevel()==0){
				 child.setParentId(root.getPk_id());
				 pk_ids = this.pasteCaseGroup(pk_ids,tableIds,child,projectId,conn);
			 }else{
				 String tableName = new StringBuilder().append("Set").append(tableIds++).toString();
				 tcdao.copyLeaf(pk_ids++, root.getPk_id(), child.getCaseName(), tableName, child.getTableName(), conn, projectId);
				 tcdao.copyCaseDepend(tableName, child.getTableName(), conn, projectId);
				 tcdao.copyCaseIO(tableName, child.getTableName(), conn, projectId);
				 tcdao.copyManualCase(tableName, "", child.getTableName(), conn, projectId);
			 }
		 }
		 return pk_ids;
	}
	
	/**
	 * 剪切用例信息
	 * @param sourceGroup 资源类型
	 * @param sourceName 资源名称
	 * @param sourceTableName 资源表
	 * @param targetGroup 目标资源 id
	 * @param projectid
	 * @return
	 * @throws Exception
	 */
	public String[] cutCase(String sourceGroup, String sourceName,
			String sourceTableName ,String targetGroup, 
			String projectid) throws Exception {
		String[] msg = new String[2];
		boolean result = false;
		Session session = this.openSession();
		Connection conn = session.connection();
		conn.setAutoCommit(false);
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			String sql = null;
			List list = new ArrayList();
			stmt = conn.createStatement();
			// Collects the names already under the target group, so the moved node can get a name
			// that is unique among its new siblings.
			sql = new StringBuilder().append("select name from allcase where parent_id = ")
			             .append(Integer.parseInt(targetGroup)).append(" and project_id =")
			             .append(Integer.parseInt(projectid)).toString();
			rset = stmt.executeQuery(sql);
			while(rset.next()){
				list.add(rset.getString(1));
			}
			rset.close();
			// Appends "_" and a counter until the name is free, and the suffixes accumulate: with
			// "A" and "A_0" taken, "A" becomes "A_0" and then "A_0_1".
			while(list.contains(sourceName)){
				sourceName += "_" + count++;
			}
			// sourceGroup "case" moves a case found by table name; any other value treats
			// sourceTableName as the pk id of a group. Only parent_id and name change, so a moved
			// group keeps its pk id, and its children, which point at that id, move with it.
			if("case".equals(sourceGroup)){
				sql = new StringBuilder().append("update allcase set parent_id = ")
				.append(Integer.parseInt(targetGroup)).append(",name=?")
				.append(" where table_Name = ?")
				.append(" and project_Id =")
				.append(Integer.parseInt(projectid)).toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, sourceName);
				pstmt.setString(2, sourceTableName);
			}
			else{
				sql = new StringBuilder().append("update allcase set parent_id = ")
				.append(Integer.parseInt(targetGroup)).append(",name=?")
				.append(" where pk_id = ")
				.append(Integer.parseInt(sourceTableName))
				.append(" and project_Id =")
				.append(Integer.parseInt(projectid)).toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, sourceName);
			}
			pstmt.execute();
			conn.commit();

			// Success returns msg with both entries null; a failure sets msg[0] to "failture"
			// after rollback instead of throwing.
			return msg;
		} catch (Exception e) {
			msg[0] = "failture";
			conn.rollback();
			return msg;
		} finally {
			this.closeSession(conn, session);

		}
	}
	
	public void AuditingCase(String state, String operator, String setName, String projectid) throws Exception{
		Connection conn = null;
		Session session = this.openSession();
		try{
			conn = session.connection();
			// AuditingCase, caseIsAudited, updatePrecondition and deleteAllSelectedCases delegate
			// to tcdao on the session's connection; the ones that write commit afterwards.
			tcdao.AuditingCase(state, operator, setName,conn, projectid);
			conn.commit();
		}finally{
			conn.close();
			this.closeSession(conn, session);
		}
	}
	
	
	public boolean caseIsAudited(String tableName, String projectId) throws Exception{
		Connection conn = null;
		Session session = this.openSession();
		try{
			conn = session.connection();
			return this.tcdao.caseIsAudited(tableName,conn, projectId);
		}finally{
			conn.close();
			this.closeSession(conn, session);
		}
	}
	
	
	/**
	 * 更新用例的手工步骤的前置条件
	 * @param precondition
	 * @param tableName
	 * @param projectId
	 * @throws Exception
	 */
	public void updatePrecondition(String precondition, String tableName, String projectId) throws Exception {
		Connection conn = null;
		Session session = this.openSession();
		try{
			conn = session.connection();
			tcdao.updatePrecondition(precondition, tableName,conn, projectId);
			conn.commit();
		}finally{
			conn.close();
			this.closeSession(conn, session);
		}
		
	}
	
	
	/**
	 * 删除选中的多个用例
	 * @param path
	 * @param tableNames
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public String deleteAllSelectedCases(String path, String tableNames, String projectId) throws Exception {
		Connection conn = null;
		Session session = this.openSession();
		String returnInfo = null;
		try{
			conn = session.connection();
			// tableNames is passed on as one string, and the returned text is the delegate's
			// message.
			returnInfo = tcdao.deleteAllSelectedCase(path, tableNames, conn, projectId);
			conn.commit();
		}finally{
			conn.close();
			this.closeSession(conn, session);
		}
		return returnInfo;
	}
	
	public Object queryCaseVieSponsor(Object obj)throws SQLException{
		Session session=this.openSession();
		Connection con=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		Object userId=null;
		// The subquery turns a table name into the case pk id and must yield at most one row. The
		// method returns the review's default1 column from the first match, or null when there is
		// none.
		String sql="select default1 from tc_allcase_review " +
		" where project_id = ? and fk_case_id = (select pk_id from allcase where project_id = ? and  table_name = ? ) ";
		log.info(sql);
		// obj must be a HashMap holding a numeric "projectId" and "caseId", where "caseId" holds
		// the case's table name rather than its pk id.
		HashMap req_review=(HashMap)obj;
		ps=con.prepareStatement(sql);
		int i=1;
		ps.setInt(i++, Integer.parseInt(req_review.get("projectId").toString()));
		ps.setInt(i++, Integer.parseInt(req_review.get("projectId").toString()));
		ps.setString(i++,req_review.get("caseId").toString());
		rs=ps.executeQuery();
		if(rs.next()){
			userId=new Object();
			userId=rs.getString("default1");
		}
		rs.close();
		ps.close();
		this.closeSession(con, session);
		return userId;
	}
	
	/**
	 * 添加审核人员
	 * @param users
	 * @param tableName
	 * @param date
	 * @param userId
	 * @param projectId
	 * @throws SQLException
	 */
	public void addUserToAuditing(String[] users, String tableName, String date, int userId, int projectId) throws SQLException{
		Connection conn = null;
		Session session = this.openSession();
		Statement stmt = null;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			// The table name is resolved to the case pk id first, and the users are then added
			// against that id in the same transaction.
			int caseId = tcdao.getCaseIdByTableName(tableName, stmt, String.valueOf(projectId));			
			tcdao.addUserToAuditing(users, caseId, null, userId, conn, projectId);
			conn.commit();
		}finally{
			stmt.close();
			this.closeSession(conn, session);
		}
	}
	
	
	public Map getAuditedUsers(String tableName, int projectId) throws SQLException {
		Connection conn = null;
		Session session = this.openSession();
		Statement stmt = null;
		try{
			conn = session.connection();
			stmt = conn.createStatement();
			// Resolves the case the same way as addUserToAuditing; the map returned is the
			// delegate's.
			int caseId = tcdao.getCaseIdByTableName(tableName, stmt, String.valueOf(projectId));			
			return tcdao.getAuditedUsers(caseId, conn, projectId);
		}finally{
			stmt.close();
			this.closeSession(conn, session);
		}
	}
	
	
	/**
	 * 查询用例评审列表
	 * @param tableName
	 * @param projectId 
	 * @param user 
	 * @return
	 * @throws Exception
	 */
	public List queryReqReviewItems(String tableName,
			int projectId,Integer user)
			throws Exception{
		Session session=null;
		Connection conn=null;
		List list= new FastList();
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sbSQL = new StringBuffer();
		try{
		
			sbSQL = new StringBuffer();
			session = this.openSession();
			conn=session.connection();
			stmt = conn.createStatement();
			// The case is resolved by table name; queryCaseReviewItemsById below runs the same
			// query starting from a pk id.
			int caseId = tcdao.getCaseIdByTableName(tableName, stmt, String.valueOf(projectId));
			
			sbSQL.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.username ");
			// With a user, flag is 1 on rows reviewed by that user and 0 elsewhere; user 7 adds
			// "if(review.reviewer=7,1,0) flag". Without a user, every row has flag 0. The IF
			// function ties this text to databases that provide it.
			if(user != null){
				sbSQL.append(", if(review.reviewer="+user+",1,0) flag ");
			}else{
				sbSQL.append(", 0 flag ");
			}
			sbSQL.append(" FROM tc_allcase_review review ");
			// The left join keeps reviews whose reviewer has no user row; for those, reviewer
			// comes back null.
			sbSQL.append(" left join User_table usr on review.reviewer = usr.id");
			sbSQL.append(" where review.project_id = ").append(projectId);
			sbSQL.append(" and review.fk_case_id =").append(caseId);
			rSet = stmt.executeQuery(sbSQL.toString());
			
			log.debug("SQL queryReqReviewItems" + sbSQL.toString());
			while(rSet.next()){
				Map map=new HashMap();
				map.put("itemId", rSet.getInt("pk_id"));
				map.put("status",rSet.getString("status"));
				map.put("remark",rSet.getString("remark"));
				Date reveview =rSet.getDate("review_datetime");
				// reviewTime is added only for a non-null date, as java.sql.Date text in
				// yyyy-mm-dd form.
				if(reveview!=null)map.put("reviewTime",reveview.toString());
				map.put("reviewer",rSet.getString("username"));
				map.put("flag",rSet.getInt("flag"));
				list.add(map);
			}
		}catch(SQLException sqle){
			// An SQLException is logged at debug level, and the rows read so far are returned
			// instead of an error.
			log.debug("SQL queryReqReviewItems" + sbSQL.toString()+sqle.getMessage());
		}finally{
			try{
				if(rSet != null){
					rSet.close();
					}
			}catch(Exception e){}
			try{
				if(stmt != null){
					stmt.close();
					}
			}catch(Exception e){}
			this.closeSession(conn, session);
		}
		return list;
	}
		
	
	public List queryCaseReviewItemsById(Integer caseId,
			int projectId,Integer user)
			throws Exception{
		Session session=null;
		Connection conn=null;
		List list= new FastList();
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sbSQL = new StringBuffer();
		try{
		
			sbSQL = new StringBuffer();
			session = this.openSession();
			conn=session.connection();
			stmt = conn.createStatement();
			
			sbSQL.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.username ");
			if(user != null){
				sbSQL.append(", if(review.reviewer="+user+",1,0) flag ");
			}else{
				sbSQL.append(", 0 flag ");
			}
			sbSQL.append(" FROM tc_allcase_review review ");
			sbSQL.append(" left join User_table usr on review.reviewer = usr.id");
			sbSQL.append(" where review.project_id = ").append(projectId);
			sbSQL.append(" and review.fk_case_id =").append(caseId);
			rSet = stmt.executeQuery(sbSQL.toString());
			
			log.debug("SQL queryReqReviewItems" + sbSQL.toString());
			while(rSet.next()){
				Map map=new HashMap();
				map.put("itemId", rSet.getInt("pk_id"));
				map.put("status",rSet.getString("status"));
				map.put("remark",rSet.getString("remark"));
				Date reveview =rSet.getDate("review_datetime");
				if(reveview!=null)map.put("reviewTime",reveview.toString());
				map.put("reviewer",rSet.getString("username"));
				map.put("flag",rSet.getInt("flag"));
				list.add(map);
			}
		}catch(SQLException sqle){
			log.debug("SQL queryReqReviewItems" + sbSQL.toString()+sqle.getMessage());
		}finally{
			try{
				if(rSet != null){
					rSet.close();
					}
			}catch(Exception e){}
			try{
				if(stmt != null){
					stmt.close();
					}
			}catch(Exception e){}
			this.closeSession(conn, session);
		}
		return list;
	}	
	
	/**
	 * 评审用例项
	 * @param param
	 * @param projectId
	 * @throws Exception
	 */
		public void reviewReqItems(JSONObject param,int projectId) throws Exception{
		
		// param must contain reviewId, status, remark and tableName, because json-lib's getInt and
		// getString throw when a key is absent.
		int reviewId = param.getInt("reviewId");
		int status = param.getInt("status");
		ResultSet rs = null;
		String remark = param.getString("remark");
		String tableName= param.getString("tableName");
		Timestamp time =StringUtil.getNow();
		
		
		Session session=null;
		Connection conn=null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		try{
			session = this.openSession();
			conn=session.connection();
			stmt = conn.createStatement();
			StringBuffer sbSQL = new StringBuffer();
			// Status, time, project id and review id are written into the statement text; only
			// remark is bound.
			sbSQL.append(" update tc_allcase_review set ")
			.append(" status = " + status)
			.append(", remark = ?")
			.append(", review_datetime ='" + time)
			.append("' where project_id = " + projectId);
			sbSQL.append(" and pk_id =  " + reviewId);
			pstmt = conn.prepareStatement(sbSQL.toString());
			pstmt.setString(1, remark);
			pstmt.executeUpdate();
			
			int caseId = tcdao.getCaseIdByTableName(tableName, stmt, String.valueOf(projectId));

			// After the review is updated, the case is checked for any review still at status 0 or
			// 2. When none remains, the case's auditing_state is set to 2; LIMIT 1 stops the
			// search at the first match.
			rs = stmt.executeQuery(new StringBuilder().append("select * from tc_allcase_review where fk_case_id = ")
            .append( caseId ).append( " and project_Id = ")
            .append( projectId).append(" and status in (0,2) limit 1").toString());
			if(!rs.next()){
				stmt.executeUpdate(new StringBuilder().append("update allcase set auditing_state = 2 where pk_ID=").append(caseId ).append(" and project_Id = '").append(String.valueOf(projectId)).append("'").toString());
			}
			log.debug(sbSQL.toString());
			conn.commit();
		}catch(Exception ex){
			log.error("reviewReqItems 评审用例" + ex.getMessage());
			throw ex;
		}finally{
			try{
				if(stmt != null){
					stmt.close();
				}
				if(pstmt != null){
					pstmt.close();
				}
			}catch(Exception e){}
				this.closeSession(conn, session);
		}
	}
	/**
	 * 删除用例评审项
	 * @param param
	 * @param projectId
	 * @throws Exception
	 */
		public void deleteReqItems(JSONObject param,String projectId) throws Exception{
		// Deletes the review rows of the case named by tableName, narrowed by the optional keys.
		String tableName = param.getString("tableName");
		StringUtil.getNow();
		
		Session session=null;
		Connection conn=null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		try{
			session = this.openSession();
			conn=session.connection();
			stmt = conn.createStatement();
			int caseId = tcdao.getCaseIdByTableName(tableName, stmt,projectId);
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" delete from tc_allcase_review")
			.append(" where project_id = ?")
			.append(" and fk_case_id = " + caseId);
			// With reviewId, only that row is deleted, and only while its status is 0; with
			// creator, only rows whose default1 equals it. {tableName:"Set12"} deletes every
			// review of Set12, while adding reviewId 5 deletes row 5 alone, if it is still at
			// status 0.
			if(param.get("reviewId")!=null){
				int reviewId = param.getInt("reviewId");
				sbSQL.append(" and status = 0");
				sbSQL.append(" and pk_id = " + reviewId);
			}						
			if(param.get("creator")!=null){
				int creator = param.getInt("creator");
				sbSQL.append(" and default1 = '" + creator+"'");
			}
			pstmt = conn.prepareStatement(sbSQL.toString());
			pstmt.setInt(1, Integer.parseInt(projectId));
			pstmt.execute();
			pstmt.close();
			pstmt = null;
			
			// Only a delete without reviewId resets the case's auditing_state to 0; removing a
			// single review leaves the state as it is.
			if(param.get("reviewId")==null)
			{
				pstmt = conn.prepareStatement("update allcase set auditing_state = ? where pk_id = ? and project_Id = ?");
			    pstmt.setInt(1, 0);
			    pstmt.setInt(2, caseId);
			    pstmt.setString(3, String.valueOf(projectId));
			    pstmt.execute();
			}
			log.debug(sbSQL.toString());
			conn.commit();
		}catch(Exception ex){
			log.error("reviewReqItems 删除用例评审"+ex.getMessage());
			throw ex;
		}finally{
			try{
				if(stmt != null){
					stmt.close();
				}if(pstmt != null){
					pstmt.close();
				}
			}catch(Exception e){}
				this.closeSession(conn, session);
		}
	}
		
	/**
	 * 查询用例信息
	 * @param caseId 
	 * @param projectId 
	 * @return
	 * @throws Exception
	 */
	public List queryCaseInfo(int caseId,String projectId) throws Exception{
		// Returns a list holding at most one map for the case pk id. The list is empty when no row
		// matches, and the result is null when anything fails, since the exception is printed and
		// swallowed.
		Session session=null;
		Connection conn=null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List list=new FastList();
		try{
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" select pk_id,name,group_name,table_name,version,description,auditing_state,precondition, ")
			.append(" is_invalidation,case_RBT,created_user,created_date from allcase ac")
			.append(" where ac.project_id  = ?")
			.append(" and ac.pk_id  = " + caseId);
			session = this.openSession();
			conn=session.connection();
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setString(1, projectId);
			rs = stmt.executeQuery();//执行SQL
			
			if(rs.next())
			{
				Map map=new HashMap();
				map.put("caseId",rs.getInt("pk_id"));
				map.put("name",rs.getString("name"));
				map.put("group",rs.getString("group_name"));
				map.put("tableName",rs.getString("table_name"));
				map.put("version",rs.getString("version"));
				map.put("desc",rs.getString("description"));
				
				// auditing_state is used as an index into RequirementTreeNode.requirementReview. A
				// value outside the array throws, and the catch turns that into a null result.
				map.put("revivew",RequirementTreeNode.requirementReview[rs.getInt("auditing_state")]);
				map.put("precondition",rs.getString("precondition"));
				map.put("isInvalidation",rs.getInt("is_invalidation"));
				map.put("rbt",rs.getString("case_RBT"));
				map.put("desc",rs.getString("description"));
				map.put("createdUser",rs.getString("created_user"));
				map.put("createdDate",rs.getString("created_date"));
				list.add(map);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			try{
				if (rs != null) {
					rs.close();
				}
			}catch (Exception e) {
			}
			try {
				if(stmt != null){
					stmt.close();
				}
			}catch (Exception e) {
			}
			this.closeSession(conn, session);
		}
		return list;
	}
	
	
	
	/**
	 * 批量评审
	 * @param param
	 * @param projectId
	 * @throws Exception
	 */
	public void batchReviewCaseItems(JSONObject param,int projectId) throws Exception{	
		
		// status, reviewer and remark come from param and apply to every entry, while "detail"
		// supplies the caseId and itemId pairs.
		int status = param.getInt("status");
		int reviewer = param.getInt("reviewer");
		String remark = param.getString("remark");
		JSONArray jsonArray =null;
		Timestamp time =StringUtil.getNow();
		
		
		Session session=null;
		Connection conn=null;
		PreparedStatement pst = null;
		try{
			session = this.openSession();
			conn=session.connection();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" update tc_allcase_review set ");
			sbSQL.append(" status = " + status);
			sbSQL.append(", remark = ?");
			sbSQL.append(", review_datetime ='" + time);
			sbSQL.append("' where project_id = " + projectId);
			// Because of the reviewer condition, only rows assigned to that reviewer change; other
			// entries in detail update nothing.
			sbSQL.append(" and reviewer = " + reviewer);
			sbSQL.append(" and fk_case_id = ?");
			sbSQL.append(" and pk_id = ?");
			pst = conn.prepareStatement(sbSQL.toString());
			log.debug(sbSQL.toString());
			
	
			
			if(param.get("detail")!=null)
			{	
				jsonArray = JSONArray.fromObject( param.get("detail"));
			 	Iterator<JSONObject>it=jsonArray.iterator();
			 	while(it.hasNext())
			 	{
			 		JSONObject jsonObj=it.next();
			 		int caseId = jsonObj.getInt("caseId");
			 		int itemId = jsonObj.getInt("itemId");
			 		pst.setString(1, remark);
			 		pst.setInt(2, caseId);
			 		pst.setInt(3, itemId);
			 		pst.addBatch();
			 		
				}
			}
			
			// Without detail the batch is empty. Failures are logged and printed, and the method
			// returns normally, so callers see no error.
			pst.executeBatch();
			
			conn.commit();
		}catch(Exception ex){
			log.error("batchReviewCaseItems 评审用例" + ex.getMessage());
			ex.printStackTrace();
			return;
		}finally{
			try{
				if(pst != null){
					pst.close();
				}
			}catch(Exception e){}
				this.closeSession(conn, session);
		}
	}
	/**
	 * 查看评审任务
	 * @param projectId
	 * @param userId 
	 * @return
	 * @throws Exception
	 */
	public List queryCaseTask(int projectId,int userId) throws Exception {
			Session session=null;
			Connection conn=null;
			List list= new FastList();
			StringBuffer sbSQL = new StringBuffer();
			// Lists the open reviews (status 0) assigned to userId in the project, with the case's
			// pk id, table name and name. The two pk_id columns are read by their qualified
			// labels, as caseId and itemId.
			sbSQL.append(" select cas.pk_id,cas.table_name,cas.name,review.pk_id,review.status from allcase cas ");
			sbSQL.append(" inner join tc_allcase_review review ");
			sbSQL.append(" on cas.project_id = review.project_id and cas.pk_id = review.fk_case_id ");
			sbSQL.append(" where  review.status = 0 ");
			sbSQL.append(" and cas.project_id = " + projectId);
			sbSQL.append(" and review.reviewer = " + userId );
			Statement stmt = null;
			ResultSet rSet = null;
			try{
				session = this.openSession();
				conn=session.connection();
				stmt = conn.createStatement();
				rSet = stmt.executeQuery(sbSQL.toString());
				
				log.debug("SQL queryCaseTask" + sbSQL.toString());
				while(rSet.next()){
					Map map = new HashMap();
					map.put("caseId", rSet.getInt("cas.pk_id"));
					map.put("itemId", rSet.getInt("review.pk_id"));
					map.put("tableName", rSet.getString("cas.table_name"));
					map.put("name", rSet.getString("cas.name"));
					map.put("status", rSet.getInt("review.status"));
				    list.add(map);
				}
			}catch(SQLException sqle){
				log.debug("SQL queryCaseTask" + sbSQL.toString()+sqle.getMessage());
			}finally{
				try{
					if(rSet != null){
						rSet.close();
						}
				}catch(Exception e){}
				try{
					if(stmt != null){
						stmt.close();
						}
				}catch(Exception e){}
				this.closeSession(conn, session);
			}
		return list;
	}
	
	
	
	/**
	 * @param tableName 
	 * @param projectId 
	 * @throws SQLException 
	 * @description 根据用例的名字tableName从其所在的项目projectId中查找这个用例所包括的信息，并返回
	 */
	public Map queryCaseData(String tableName,String projectId) throws SQLException {

		// Gathers everything stored for one case under five keys: caseList, childList, depList,
		// ioList and reviewList. Each is a list of maps keyed by upper-case column names, the
		// shape modifiedCaseData takes back.
		Map returnObj=new HashMap();
		List caseList = new ArrayList();
		List childList = new ArrayList();
		List ioList = new ArrayList();
		List depList = new ArrayList();
		List reviewList = new ArrayList();
		
		int caseId=0;
		Map map=null;
		PreparedStatement pstmt=null;
		Connection conn=null;
		Session session=null;
		ResultSet rset=null;
		
		try {
			session=this.openSession();
			conn=session.connection();
			
			//用例基本信息
			StringBuffer sqlstr=new StringBuffer();
			sqlstr.append("SELECT PK_ID,FK_SCENE_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,AUDITING_STATE,PRECONDITION,IS_INVALIDATION,CASE_RBT,CREATED_USER,CREATED_DATE FROM allcase a")
			.append(" where project_Id = ? and table_Name = ?");				  
			pstmt=conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, projectId);
			pstmt.setString(2, tableName);
			rset=pstmt.executeQuery();
			if(rset.next()){
				// caseId from this row drives the review query at the end. If the table name is
				// unknown, caseId stays 0 and caseList is empty.
				caseId = rset.getInt("PK_ID");
				map = new HashMap();
				map.put("PK_ID", caseId);
				map.put("FK_SCENE_ID", rset.getInt("FK_SCENE_ID"));
				map.put("PROJECT_ID", rset.getString("PROJECT_ID"));
				map.put("RQID", rset.getInt("RQID"));
				map.put("GROUP_NAME", rset.getString("GROUP_NAME"));
				map.put("NAME", rset.getString("NAME"));
				map.put("TABLE_NAME", rset.getString("TABLE_NAME"));
				map.put("VERSION", rset.getString("VERSION"));
				map.put("DESCRIPTION", rset.getString("DESCRIPTION"));
				map.put("AUDITING_STATE", rset.getString("AUDITING_STATE"));
				map.put("PRECONDITION", rset.getString("PRECONDITION"));
				map.put("IS_INVALIDATION", rset.getInt("IS_INVALIDATION"));
				map.put("CASE_RBT", rset.getString("CASE_RBT"));
				map.put("CREATED_USER", rset.getString("CREATED_USER"));
				map.put("CREATED_DATE", rset.getDate("CREATED_DATE"));
				caseList.add(map);
			}
			returnObj.put("caseList", caseList);
			
			//组件级用例信息
			sqlstr.delete(0, sqlstr.length());
			// Component, dependency and IO rows are matched by set_name equal to the case's table
			// name; reviews are matched by fk_case_id.
			sqlstr.append("SELECT PROJECT_ID,CASE_NAME,CASE_CLAZZ,CASE_TYPE,CASE_ROLE,CASE_DATA,TABLE_NAME,WL_ACTION,WL_CASE,VERSION,DESCRIPTION,CASE_STATE,SET_NAME FROM allcase_set ")
			.append(" where project_Id = ? and set_Name =?");
			pstmt=conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, projectId);
			pstmt.setString(2, tableName);
			rset=pstmt.executeQuery();
			while(rset.next()){
				map = new HashMap();
				map.put("PROJECT_ID", rset.getString("PROJECT_ID"));
				map.put("CASE_NAME", rset.getString("CASE_NAME"));
				map.put("CASE_CLAZZ", rset.getString("CASE_CLAZZ"));
				map.put("CASE_TYPE", rset.getString("CASE_TYPE"));
				map.put("CASE_ROLE", rset.getString("CASE_ROLE"));
				map.put("CASE_DATA", rset.getString("CASE_DATA"));
				map.put("TABLE_NAME", rset.getString("TABLE_NAME"));
				map.put("WL_ACTION", rset.getInt("WL_ACTION"));
				map.put("WL_CASE", rset.getString("WL_CASE"));
				map.put("VERSION", rset.getString("VERSION"));
				map.put("DESCRIPTION", rset.getString("DESCRIPTION"));
				map.put("CASE_STATE", rset.getInt("CASE_STATE"));
				map.put("SET_NAME", rset.getString("SET_NAME"));
				childList.add(map);
			}
			returnObj.put("childList", childList);
			
			//用例依赖信息
			sqlstr.delete(0, sqlstr.length());
			sqlstr.append("SELECT PROJECT_ID,CASE_NAME,DEPEND,DEPEND_STATE,SET_NAME FROM allcase_set_dep")
			.append(" where project_Id = ? and set_Name =?");
			pstmt=conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, projectId);
			pstmt.setString(2, tableName);
			rset=pstmt.executeQuery();
			while(rset.next()){
				map = new HashMap();
				map.put("PROJECT_ID", rset.getString("PROJECT_ID"));
				map.put("CASE_NAME", rset.getString("CASE_NAME"));
				map.put("DEPEND", rset.getString("DEPEND"));
				map.put("DEPEND_STATE", rset.getInt("DEPEND_STATE"));
				map.put("SET_NAME", rset.getString("SET_NAME"));
				depList.add(map);
			}
			returnObj.put("depList", depList);
			
			//IO信息
			sqlstr.delete(0, sqlstr.length());
			sqlstr.append("SELECT PROJECT_ID,TYPE,NAME,ASSIGN,VALUE,DESCRIPTION,STATE,SET_NAME FROM allcase_set_io ")
			.append(" where project_Id = ? and set_Name =?");
			pstmt=conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, projectId);
			pstmt.setString(2, tableName);
			rset=pstmt.executeQuery();
			while(rset.next()){
				map = new HashMap();
				map.put("PROJECT_ID", rset.getString("PROJECT_ID"));
				map.put("TYPE", rset.getString("TYPE"));
				map.put("NAME", rset.getString("NAME"));
				map.put("ASSIGN", rset.getString("ASSIGN"));
				map.put("VALUE", rset.getString("VALUE"));
				map.put("DESCRIPTION", rset.getString("DESCRIPTION"));
				map.put("STATE", rset.getString("STATE"));
				map.put("SET_NAME", rset.getString("SET_NAME"));
				ioList.add(map);
			}
			returnObj.put("ioList", ioList);
			
			//评审信息
			sqlstr.delete(0, sqlstr.length());
			sqlstr.append("SELECT PK_ID,FK_CASE_ID,PROJECT_ID,REVIEWER,STATUS,REMARK,REVIEW_DEADLINE,DEFAULT1 FROM tc_allcase_review ")
			.append(" where project_Id = ? and FK_CASE_ID =?");
			pstmt=conn.prepareStatement(sqlstr.toString());
			pstmt.setInt(1, Integer.parseInt(projectId));
			pstmt.setInt(2, caseId);
			rset=pstmt.executeQuery();
			while(rset.next()){
				map = new HashMap();
				map.put("PK_ID", rset.getInt("PK_ID"));
				map.put("FK_CASE_ID", rset.getInt("FK_CASE_ID"));
				map.put("PROJECT_ID", rset.getInt("PROJECT_ID"));
				map.put("REVIEWER", rset.getString("REVIEWER"));
				map.put("STATUS", rset.getInt("STATUS"));
				map.put("REMARK", rset.getString("REMARK"));
				map.put("REVIEW_DEADLINE", rset.getDate("REVIEW_DEADLINE"));
				map.put("DEFAULT1", rset.getString("DEFAULT1"));
				reviewList.add(map);
			}
			returnObj.put("reviewList", reviewList);
			
			return returnObj;
			
		} finally{
			if(rset !=null)
			rset.close();
			if(pstmt!=null)
			pstmt.close();
			if(conn!=null)
				conn.close();
			if(session !=null)
				session.close();
		}
	}
	/**
	 * @param params 
	 * @throws SQLException 
	 * @description 在参数obj中将要修改用例的信息如用例的基本信息caseList、组件级用例的信息childList、依赖关系的信息depList、IO信息ioList、评审的信息reviewList
	 */
	public void modifiedCaseData(JSONObject params) throws SQLException {
		
		// The lists are read from params as Lists. With no caseList entry, the method returns
		// before opening a session.
		List caseList =(List)params.get("caseList");
		List childList =(List)params.get("childList");
		List depList =(List)params.get("depList");
		List ioList =(List)params.get("ioList");
		List reviewList = (List)params.get("reviewList");
		
		if(caseList==null||caseList.size()==0)
			return;
		
		// The first caseList map supplies the table name, pk id and project id. The case row is
		// updated first, then the component rows of that table name are replaced.
		Map map=(Map)caseList.get(0);
		String tableName = map.get("TABLE_NAME").toString();
		int caseId = Integer.parseInt(map.get("PK_ID").toString());
		String projectId = map.get("PROJECT_ID").toString();
		
		PreparedStatement pstmt=null;
		Session session=null;
		Connection conn=null;
		
		try{
			session=this.openSession();
			conn=session.connection();
			
			//1.更新allcase表
			updateCaseInfo(map, pstmt, conn);
			//2.1更新allcase_set表
			updateAllCaseSetInfo(childList, pstmt, tableName, conn, projectId);
			
		} finally{
			if(pstmt!=null)
			pstmt.close();
			if(conn!=null)
				conn.close();
			if(session !=null)
				session.close();
		}	
		
	}

	/**
	 * 更新allcase表，即用例的基本信息
	 * @param map
	 * @param pstmt
	 * @param conn
	 * @throws SQLException
	 */
	public void updateCaseInfo(Map map,PreparedStatement pstmt,Connection conn) throws SQLException{
		// Every key must be present with a non-null value, since toString is called on each, and
		// the numeric fields must parse as ints. CREATED_DATE is bound as text.
		StringBuffer sqlstr=new StringBuffer();
		sqlstr.append("UPDATE allcase set FK_SCENE_ID=?,RQID=?,GROUP_NAME=?,NAME=?,VERSION=?,")
		.append("DESCRIPTION=?,AUDITING_STATE=?,PRECONDITION=?,IS_INVALIDATION=?,CASE_RBT=?,CREATED_USER=?,CREATED_DATE=? ")
		.append(" where PK_ID = ? and PROJECT_ID = ?");
		pstmt=conn.prepareStatement(sqlstr.toString());
		pstmt.setInt(1, Integer.parseInt(map.get("FK_SCENE_ID").toString()));
		pstmt.setInt(2, Integer.parseInt(map.get("RQID").toString()));
		pstmt.setString(3, map.get("GROUP_NAME").toString());
		pstmt.setString(4, map.get("NAME").toString());
		pstmt.setString(5, map.get("VERSION").toString());
		pstmt.setString(6, map.get("DESCRIPTION").toString());
		pstmt.setInt(7, Integer.parseInt(map.get("AUDITING_STATE").toString()));
		pstmt.setString(8, map.get("PRECONDITION").toString());
		pstmt.setInt(9, Integer.parseInt(map.get("IS_INVALIDATION").toString()));
		pstmt.setString(10, map.get("CASE_RBT").toString());
		pstmt.setString(11, map.get("CREATED_USER").toString());
		pstmt.setString(12, map.get("CREATED_DATE").toString());
		pstmt.setInt(13, Integer.parseInt(map.get("PK_ID").toString()));
		pstmt.setString(14, map.get("PROJECT_ID").toString());
		pstmt.executeUpdate();
	}
	 
	/**
	 * 更新allcase_set表
	 * @param setList
	 * @param pstmt
	 * @param tableName
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public void updateAllCaseSetInfo(List setList,PreparedStatement pstmt,String tableName,Connection conn,String projectId) throws SQLException{
		StringBuffer sqlstr = new StringBuffer();
		// Replaces rather than merges: all rows of the set are deleted first, so a null or empty
		// setList leaves the set with no component rows.
		sqlstr.append("delete from allcase_set  where set_Name = ? and PROJECT_ID = ?");
		pstmt = conn.prepareStatement(sqlstr.toString());
		pstmt.setString(1, tableName);
		pstmt.setString(2, projectId);
		pstmt.executeUpdate();
		sqlstr.delete(0, sqlstr.length());
		if(setList !=null && setList.size()>0){
			sqlstr.append("insert into allcase_set (" +
					"PROJECT_ID,CASE_NAME,CASE_CLAZZ,CASE_TYPE,CASE_ROLE,CASE_DATA,TABLE_NAME,WL_ACTION,WL_CASE," +
					"VERSION,DESCRIPTION,CASE_STATE,SET_NAME) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt=conn.prepareStatement(sqlstr.toString());
			for(int i=0;i<setList.size();i++){
				Map map=(Map)setList.get(i);
				pstmt.setString(1, map.get("PROJECT_ID").toString());
				pstmt.setString(2, map.get("CASE_NAME").toString());
				pstmt.setString(3, map.get("CASE_CLAZZ").toString());
				pstmt.setInt(4, Integer.parseInt(map.get("CASE_TYPE").toString()));
				pstmt.setString(5, map.get("CASE_ROLE").toString());
				pstmt.setString(6, (String)map.get("CASE_DATA"));
				pstmt.setString(7, (String)map.get("TABLE_NAME"));
				// WL_ACTION is cast to String before parsing, so the map must hold it as text.
				// CASE_DATA, TABLE_NAME, WL_CASE and SET_NAME are cast rather than converted with
				// toString, so they may be null.
				pstmt.setInt(8, Integer.parseInt((String)map.get("WL_ACTION")));
				pstmt.setString(9, (String)map.get("WL_CASE"));
				pstmt.setString(10, map.get("VERSION").toString());
				pstmt.setString(11, map.get("DESCRIPTION").toString());
				pstmt.setInt(12, Integer.parseInt(map.get("CASE_STATE").toString()));
				pstmt.setString(13, (String)map.get("SET_NAME"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}
	}
	
	 /**
	  * 根据用例集合ID 取出  用例集合、用例组合名 以及 项目名 
	  * 基类用户执行下载用例时
	  * @param pk_Id
	  * @param projectid
	  * @return
	  * @throws SQLException
	  */
	 public String[] getCaseInfoById(int pk_Id,String projectid) throws SQLException{
		 Session session = null;
		 Connection conn = null;
		 try{
			 session = this.openSession();
			 conn = session.connection();
		     return this.tcdao.getCaseInfoById(pk_Id, conn, projectid);
		 }finally{
			 this.closeSession(conn, session);
		 }
	 }
	
	 /**
	  * 关联文件，包括包括用途、业务需求端、xml和界面图片
		 * @param jsonParam
		 * @return 是否添加成功
		 * @throws SQLException
		 */
		public boolean uploadFilePath(JSONObject jsonParam)throws SQLException{
			Session session = null;
			Connection conn = null;
			boolean isAdd = false;
			String sqlStr = "insert into allupload_file(pk_id, file_type, filepath, file1,fk_id,project_id)"
				.concat(" values(?,?,?,?,?,?)");
			PreparedStatement pstmt = null;
			try {
				// The pk id is reserved from the allupload_file counter before the session is
				// opened. jsonParam must hold projectId, type, filepath, file and id, and file is
				// stored in the file1 column.
				int pkId = sysdao.increaseTranIndex("allupload_file",jsonParam.getInt("projectId"));
				session = this.openSession();
				conn = session.connection();
				pstmt = conn.prepareStatement(sqlStr);
				pstmt.setInt(1, pkId);
				pstmt.setInt(2, jsonParam.getInt("type"));
				pstmt.setString(3, jsonParam.getString("filepath"));
				pstmt.setString(4, jsonParam.getString("file"));
				pstmt.setInt(5, jsonParam.getInt("id"));
				pstmt.setInt(6, jsonParam.getInt("projectId"));
				pstmt.execute();
				conn.commit();
				isAdd = true;
				return isAdd;
			} finally {
				pstmt.close();
			}
			
		}
	
		public List<Map> loadUploadFiles(int projectId,int id,int type)throws SQLException{
			List<Map> list = new ArrayList<Map>();
			Session session = this.openSession();
			Connection conn = session.connection();
			PreparedStatement pstmt = null;
			ResultSet set = null;
			String sqlStr = "select pk_id,file1 from allupload_file where project_id=? and file_type=? and fk_id=?";
			try {
				pstmt = conn.prepareStatement(sqlStr);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, type);
				pstmt.setInt(3, id);
				set = pstmt.executeQuery();
				while(set.next()){
					Map map = new HashMap();
					map.put("fileId", set.getInt("pk_id"));
					map.put("filename", set.getString("file1"));
					// Rows whose file1 is empty are left out, so only entries with a file name are
					// listed.
					if(!StringUtil.checkIsNull(set.getString("file1"))){
						list.add(map);
					}
				}
			} finally{
				set.close();
				pstmt.close();
				this.closeSession(conn, session);
			}
			return list;
		}
 
		
		public JSONObject queryFilePath(int type,int projectId,int caseId) throws SQLException {
			JSONObject returnJson = null;
			Session session = this.openSession();
			Connection conn = session.connection();
			String sqlStr = "select file1,filepath from allupload_file "
					.concat(new StringBuilder("where file_type=")
									.append(type)
									.append(" and fk_id=")
									.append(caseId)
									.append(" and project_id=").append(projectId).toString());
			Statement stmt = null;
			ResultSet rset = null;
			try {
				stmt = conn.createStatement();
				rset = stmt.executeQuery(sqlStr);
				// Returns a JSONObject carrying only the first matching row's filepath, or null
				// when no file of that type is linked to caseId.
				if (rset.next()){
					returnJson = new JSONObject();
					returnJson.put("filepath", rset.getString("filepath"));
				}
			} finally {
				rset.close();
				stmt.close();
				this.closeSession(conn, session);
			}
			return returnJson;	
		}
		
	public boolean deleteUploadFile(JSONObject jsonParam) {
		boolean isDel = false;
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		String sqlStr="delete from  allupload_file  where pk_id=? and project_id=?";
		try {
			pstmt=conn.prepareStatement(sqlStr);
			pstmt.setInt(1, jsonParam.getInt("fileId"));
			pstmt.setInt(2, jsonParam.getInt("projectId"));
			pstmt.execute();
			conn.commit();
			isDel = true;
		} catch (Exception e) {
			// Errors are logged and reported through the false return rather than thrown.
			log.info(e.getMessage());
		}
		return isDel;
	}

	public List<String> getCaseIdBySceneId(int sceneId,int projectId){
		List caseId = new ArrayList();
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		String sqlStr="select pk_id from allcase where fk_scene_id = ? and project_id = ?";
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rst = pstmt.executeQuery();
			while(rst.next()){
				// Case ids are collected as strings; on a failure the error is logged and the ids
				// read so far are returned.
				caseId.add(rst.getString("pk_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.info(e.getMessage());
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return caseId;
	}
	
	/**
	 * 根据场景Id查询该场景下所有用例关联的文件
	 * @param scene
	 * @return
	 * @throws SQLException
	 */
	public List<Map> getFilebySceneId(Map scene) throws SQLException {
		List<Map> obj = new ArrayList<Map>();
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		
		// Reaches files through the cases of the scene: file fk_id joins to case pk_id and case
		// fk_scene_id to scene pk_id, with all three tables restricted to the project.
		String sql = "select f.pk_id , f.project_id , f.filepath , f.filepath2 , f.filepath3 "
				+ "from allupload_file f inner join allcase c on f.fk_id = c.pk_id "
				+ "inner join tc_req_scene s on c.fk_scene_id = s.pk_id "
				+ "where s.pk_id = ? and  f.project_id =? and c.project_id = ? and s.project_id =?";
		pstmt = conn.prepareStatement(sql);
		int index = 1;
		// scene must map "id" and "projectId"; both are bound as strings.
		pstmt.setString(index++, scene.get("id").toString());
		pstmt.setString(index++, scene.get("projectId").toString());
		pstmt.setString(index++, scene.get("projectId").toString());
		pstmt.setString(index++, scene.get("projectId").toString());
		rst = pstmt.executeQuery();
		while (rst.next()) {
			Map file = new HashMap();
			file.put("id", rst.getString("f.pk_id"));
			file.put("project_id", rst.getString("f.project_id"));
			file.put("filePath", rst.getString("f.filepath"));
			file.put("filePath2", rst.getString("f.filepath2"));
			file.put("filePath3", rst.getString("f.filepath3"));
			obj.add(file);
		}
		conn.close();
		return obj;
	}
	
	/**
	 * 删除该场景下所有用例的关联明细
	 * @param upLoadFiles
	 * @throws SQLException
	 */
	public void deleteUpLoadFile(List<Map> upLoadFiles) throws SQLException {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		String sql = "delete from allupload_file where project_id = ? and pk_id = ?";
		pstmt = conn.prepareStatement(sql);
		int index = 1;
		for (Map obj : upLoadFiles) {
			pstmt.setString(index++, obj.get("project_id").toString());
			pstmt.setString(index++, obj.get("id").toString());
			pstmt.addBatch();
			// index goes back to 1 after each addBatch, so every row binds positions 1 and 2. An
			// empty list executes an empty batch.
			index = 1;
		}
		pstmt.executeBatch();
		conn.commit();
		conn.close();
	}

	
	
	
	/**
	 * 添加场景下的IO修改上传文件记录
	 * @param upLoadFiles
	 * @throws SQLException
	 */
	public void addUpLoadFile(List<Map<String, String>> upLoadFiles) throws SQLException {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		try {
			// A null or empty list returns at once. Otherwise the first map's projectId selects
			// the project whose counter is advanced.
			if(upLoadFiles==null || upLoadFiles.size()==0){return;}
			Map<String, String> tmpMap = upLoadFiles.get(0);
			// A run of ids the size of the list is reserved, and pkId walks through it: a start of
			// 300 for three files gives 300, 301 and 302.
			int pkId = sysdao.increaseTranLenIndex("allupload_file", upLoadFiles.size(),Integer.parseInt(tmpMap.get("projectId").toString()));
			String sql = "insert into allupload_file (pk_id , project_id , file_type , "
					+ "filepath , filepath2 , filepath3 , file1 , "
					+ "file2 , file3 , fk_id) values(?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			int in = 1;
			for (Map<String, String> obj : upLoadFiles) {
				pstmt.setInt(in++, pkId++);
				pstmt.setString(in++, obj.get("projectId"));
				pstmt.setString(in++, obj.get("fileType"));
				pstmt.setString(in++, obj.get("filepath"));
				pstmt.setString(in++, obj.get("filepath2"));
				pstmt.setString(in++, obj.get("filepath3"));
				pstmt.setString(in++, obj.get("file1"));
				pstmt.setString(in++, obj.get("file2"));
				pstmt.setString(in++, obj.get("file3"));
				pstmt.setString(in++, obj.get("fk_id"));
				pstmt.addBatch();
				in = 1;
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			// Failures are printed and not rethrown; the connection is still closed below.
			e.printStackTrace();
		}
		
		conn.close();
	}
	
	/**
	 * 获取场景对应的涉及IO修改文件
	 * @param obj
	 * @return
	 * @throws SQLException
	 */
	public Map<String, String> getSceneFile(Map<String, String> obj) throws SQLException {
		Map<String, String> sfile = null;
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		// Matches fk_id directly against the scene id, whereas getFilebySceneId reaches files
		// through the scene's cases. Only the first row is returned, or null when there is none.
		String sql = "select pk_id , project_id , filepath , filepath2 , filepath3 , "
				+ "file1 , file2 ,file3 from allupload_file where project_id = ? and fk_id = ?";
		pstmt = conn.prepareStatement(sql);
		int index = 1;
		pstmt.setString(index++, obj.get("projectId"));
		pstmt.setString(index++, obj.get("sceneId"));
		rst = pstmt.executeQuery();
		if (rst.next()) {
			sfile = new HashMap<String, String>();
			sfile.put("id", rst.getString("pk_id"));
			sfile.put("projectId", rst.getString("project_id"));
			sfile.put("filePath", rst.getString("filepath"));
			sfile.put("filePath2", rst.getString("filepath2"));
			sfile.put("filePath3", rst.getString("filepath3"));
			sfile.put("file1", rst.getString("file1"));
			sfile.put("file2", rst.getString("file2"));
			sfile.put("file3", rst.getString("file3"));
		}
		conn.close();
		return sfile;
	}
		
}
