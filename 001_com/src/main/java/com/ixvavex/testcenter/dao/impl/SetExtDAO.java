/*
 * Gives callers methods keyed by a project id for test sets, groups, leaves, case arguments,
 * dependencies and run state, without handing them JDBC connections. Most methods open a Hibernate
 * session, borrow its JDBC connection, pass it to one of the four DAO fields and release both
 * through closeSession in a finally block. Write methods turn auto-commit off, commit after their
 * delegated calls and roll back before rethrowing, so several DAO steps land as one transaction. A
 * few methods run SQL directly on the allset, allset_set, allset_set_io, allcase and tc_req_scene
 * tables. getAllTreeNode turns the grouped set map into id/text/qtip/icon/leaf maps for a tree
 * view.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.dao.ISetDAO;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.TestCase;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ixvavex.testcenter.dao.inter.ISetExtDAO;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * openSession comes from the UserInfoDAO superclass; each public method gets a fresh session and
 * connection rather than keeping one between calls.
 */
public class SetExtDAO extends UserInfoDAO implements ISetExtDAO {
	/**
	 * Set DAO handle, fetched once per instance from the factory; it does the work for groups,
	 * leaves, set contents, dependencies and copying.
	 */
	private final ISetDAO setdao = (ISetDAO) DSDAOFactory.getInstance()
			.getSetDAO();

	/**
	 * Test-case DAO handle, used for case data and IO arguments.
	 */
	private final ITestCaseDAO tcdao = (ITestCaseDAO) DSDAOFactory
			.getInstance().getTestCaseDAO();

	/**
	 * System DAO handle, used here only for increaseTranIndex, which hands out the numeric id that
	 * new set table names are built from.
	 */
	private final ISystemDAO sysdao = (ISystemDAO) DSDAOFactory.getInstance()
			.getSystemDAO();

	/**
	 * Runtime DAO handle, used for run info and for filling a set's run state.
	 */
	private final IRuntimeDAO rtdao = (IRuntimeDAO) DSDAOFactory.getInstance()
			.getRuntimeDAO();

	/**
	 * The body is empty, so a call stores no case data.
	 */
	public void addCaseData(String caseName, Vector<Argument> data,String projectid)
			throws Exception {
	}

	/**
	 * The body is empty, so the calls to it in addGroup, addLeaf, getAll, getAllTreeNode,
	 * removeGroup and removeLeaf have no effect.
	 */
	public void setBaseInfo() {
	}

	/**
	 * Rename-aware existence check: an empty first argument and both names go to the six-argument
	 * set DAO check along with type; the connection is released in finally even when the check
	 * throws.
	 */
	public boolean isGroupExist(String newName,String oldName,int type, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			flag = setdao.isGroupExist("", newName,oldName,type, conn, projectid);
		} catch (Exception e) {
			throw e;

		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * @title: isGroupExist
	 * @description: 判断组是否存在
	 */
	public boolean isGroupExist(String group, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			// Type 1 is what this group check passes; isLeafExist passes 2 to the same DAO method.
			flag = setdao.isGroupExist(group, 1, conn, projectid);
		} catch (Exception e) {
			throw e;

		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * The connection is fetched inside try, so if session.connection() throws, closeSession
	 * receives null and only closes the session.
	 */
	public boolean isLeafExist(String name, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = null;
		boolean flag = false;
		try {
			conn = session.connection();
			flag = setdao.isGroupExist(name, 2, conn, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	public void addCaseToSet(String table, String setName, int type, String projectid) {
	}

	/**
	 * Returns whatever the set DAO finds for the name; the TestCase built first is overwritten by
	 * that result.
	 */
	public AbstractCase getTestSetBySetName(String setName, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		AbstractCase aCase = new TestCase();
		aCase = setdao.getTestSetBySetName(setName, conn, projectid);
		closeSession(conn, session);
		return aCase;
	}

	/**
	 * The table names and classes of tcase are parallel comma-separated lists, and each non-empty
	 * table name becomes its own entry in the set, named name_N with N the smallest free number
	 * not below the running count. Example: name "login", existing login_0 and login_2, tables
	 * "T1,T2" gives login_1 for T1, then login_3 for T2. tcase is reused and changed for each
	 * insert, so afterwards it holds the last entry's values.
	 */
	public void addCaseToSet(TestSet set, TestSet tcase, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		// 先取出集合中已有的用例名，避免新加用例重名
		ResultSet rset = null;
		try {
			// Auto-commit is off so every entry inserted below commits together, or none does if
			// one insert fails.
			conn.setAutoCommit(false);
			List existCaseName = new ArrayList();
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("SELECT case_name FROM allset_set where set_name = ? and project_id = ?");
			stmt = conn.prepareStatement(sqlstr.toString());
			stmt.setString(1, set.getSetName());
			stmt.setInt(2, Integer.parseInt(projectid));
			rset = stmt.executeQuery();
			while (rset.next()) {
				existCaseName.add(rset.getString(1));
			}
			// The lookup statement is closed before the inserts start, as its result set is no
			// longer needed.
			rset.close();stmt.close();
			
			String[] clazzTableName = tcase.getTableName().split(",");
			// clazzs is indexed with the same i as clazzTableName, so the class list must be at
			// least as long as the table list.
			String[] clazzs = tcase.getClazz().split(",");
			String name = tcase.getName();
			int count = 0;
			for (int i = 0; i < clazzTableName.length; i++) {
				// split drops trailing empty strings but keeps leading or middle ones, for example
				// from "T1,,T2"; those are skipped here and consume no number.
				if (!"".equals(clazzTableName[i])) {
					while(existCaseName.contains(name.concat("_").concat(String.valueOf(count)))){
						count++;
					}
					tcase.setName(name.concat("_").concat(String.valueOf(count)) );
					tcase.setClazz(clazzs[i]);
					tcase.setTableName(clazzTableName[i]);
					// The set name of the case entry is set to its table name as well.
					tcase.setSetName(clazzTableName[i]);
					setdao.addCaseToSet(set, tcase, conn, projectid);
					// existCaseName is not updated with the name just used, so the count must move
					// past it to keep the next entry from reusing it.
					count++;
				}
			}
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Nests clazzSetName into setName inside one transaction, rolling back and rethrowing on
	 * failure.
	 */
	public void addSetToSet(String clazzSetName, String setName, String projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			setdao.addSetToSet(clazzSetName, setName, conn, projectId);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Returns the set DAO's flag; a failure propagates after the connection is released, with no
	 * rollback call here.
	 */
	public boolean addGroup(String group, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			setBaseInfo();
			flag = setdao.addGroup(group, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * A failing rollback is swallowed so the caller sees the original exception from the argument
	 * insert.
	 */
	public void addIOArg(TestSet set, Vector<Argument> args, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();

		try {
			conn.setAutoCommit(false);
			tcdao.addIOArg(set, args, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {

			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Single-argument form of addIOArg: stores one argument of the given type, name, assignment,
	 * description and value in its own transaction.
	 */
	public void addIOArg(TestSet set, int type, String name, String assign,
			String desc, String value, String projectid)  throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			tcdao.addIOArg(set, type, name, assign, desc, value, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}

	}

	/**
	 * Builds the new set's table name from an id taken from the "set_allset" counter before any
	 * session is opened, e.g. id 57 gives "Set57". Returns that table name on success and null on
	 * any failure; the exception is not rethrown.
	 */
	public String addLeaf(String group, String name, String projectid) throws Exception  {
		Session session = null;
		Connection conn = null;
		try {
			int pkId = sysdao.increaseTranIndex("set_allset", Integer
					.parseInt(projectid));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String tableName = new StringBuilder("Set").append(pkId).toString();
			setBaseInfo();
			setdao.addLeaf(group, name, tableName, conn, projectid);
			conn.commit();
			return tableName;
		} catch (Exception ex) {
			conn.rollback();
			return null;
		} finally {
			closeSession(conn, session);
		}
	}

	/* 初始化测试集对象 */
	public TestSet fillTestSet(String name, String table, TestSet set, String projectid)
			throws Exception {

		Session session = openSession();
		Connection conn = session.connection();
		try {
			// The set DAO fills the set and its children first; the loop below then adds
			// dependencies and refresh states to each child.
			set = setdao.fillTestSet(name, table, set, conn, projectid);
			// Refresh states for the table under code 9, the same code commitCaseArgToSet records;
			// keys are table name plus case name, e.g. "Set12" and "login_0" give "Set12login_0".
			Map stateMap = setdao.getRefleshState(table, 9, conn, projectid);
			// 初始化测试用例
			Enumeration<AbstractCase> enu = set.children();

			if (enu != null) {
				while (enu.hasMoreElements()) {
					// Each child is cast to TestSet, so children of any other AbstractCase type
					// would throw ClassCastException here.
					TestSet objcase = (TestSet) enu.nextElement();
					objcase.setDepends(setdao.getCaseDepends(set, objcase
							.getName(), ITestCaseDAO.DEP_TYPE.DEPEND, conn, projectid));
					 // Only children with a recorded state are changed; the stored value is parsed
					 // as an int and mapped through getRefleshStateValue.
					 if(stateMap.get(objcase.getTableName().concat(objcase.getName()))!=null){
						 objcase.setRefleshStateValue(objcase
								.getRefleshStateValue(Integer.parseInt(stateMap
										.get(objcase.getTableName().concat(
												objcase.getName())).toString()))); 
					 }
					
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return set;
	}

	/**
	 * 获取全部用例集元素节点
	 */
	public List<Map<String, Comparable>> getAll(String groupname, String qstr, String projectid)
			throws Exception {
		List<Map<String, Comparable>> list = new ArrayList<Map<String, Comparable>>();

		Session session = openSession();
		Connection conn = session.connection();
		try {
			setBaseInfo();
			list = getAllTreeNode(groupname, qstr, conn, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return list;
	}

	/**
	 * The returned vector holds all cases first, followed by all sets, each excluding the names in
	 * except.
	 */
	public Vector<Object> getAllExcept(Vector<String> except, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<Object> allcases = getAllCaseExcept(except, conn, projectid);
		Vector<Object> allsets = getAllSetExcept(except, conn, projectid);
		allcases.addAll(allsets);
		closeSession(conn, session);
		return allcases;
	}
	
	/**
	 * clazzType is parsed as an int: 0 returns cases, 1 returns sets, any other number returns
	 * scenes, which ignore except. A non-numeric value throws NumberFormatException before any
	 * query.
	 */
	public Vector<Object> getAllExcept(Vector<String> except, String clazz, String clazzType,String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		int type = Integer.valueOf(clazzType);
		Vector<Object> allcases = new Vector<Object>();
		if(type==0){
			allcases = getAllCaseExcept(except, clazz, conn, projectid);
		}else if(type==1){
			Vector<Object> allsets = getAllSetExcept(except, clazz, conn, projectid);
			allcases.addAll(allsets);
		}else{
			Vector<Object> allScene = getAllSceneExcept(clazz, conn, projectid);
			allcases.addAll(allScene);
		}
		closeSession(conn, session);
		return allcases;
	}

	/**
	 * Case list filtered by except and clazz, read on the caller's connection, which this method
	 * does not close.
	 */
	public Vector<Object> getAllCaseExcept(Vector<String> except, String clazz,
			Connection conn, String projectid) {
		return tcdao.getAllExcept(except, clazz, conn, projectid);
	}

	/**
	 * Set list filtered by except and clazz; the catch only rethrows, and the connection stays
	 * open for the caller.
	 */
	public Vector<Object> getAllSetExcept(Vector<String> except, String clazz,
			Connection conn, String projectid) throws Exception {
		try {
			return setdao.getAllExcept(except, clazz, conn, projectid);
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Blank clazz returns at most ten scenes with a non-empty name; otherwise scenes whose name
	 * contains clazz. Each row becomes a TestSet of type 2 with the scene name as its name and the
	 * scene pk_id in its set name. SQL errors are printed, and the scenes read so far are
	 * returned.
	 */
	public Vector<Object> getAllSceneExcept(String clazz, Connection conn, String projectid) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Object> scenes = new Vector<Object>();
		try {
			if(StringUtil.checkIsNull(clazz)){  //如果为空，则默认查询前十条
				sqlstr.append("select pk_id,scene_Name from tc_req_scene where project_id=? and scene_Name<> '' and scene_Name is not null limit 10");
				stmt = conn.prepareStatement(sqlstr.toString());
				stmt.setString(1, projectid);
			}else{
				sqlstr.append("select pk_id,scene_Name from tc_req_scene where project_id=? and scene_Name like ?");
				stmt = conn.prepareStatement(sqlstr.toString());
				stmt.setString(1, projectid);
				stmt.setString(2, "%" + clazz + "%");
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				TestSet set = new TestSet("",rset.getString(2),"");
				set.setType(2);
				set.setSetName(rset.getString(1));
				scenes.add(set);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return scenes;
	}

	/**
	 * Case list filtered only by the except names, on the caller's connection.
	 */
	public Vector<Object> getAllCaseExcept(Vector<String> except,
			Connection conn, String projectid) {
		return tcdao.getAllExcept(except, conn, projectid);
	}

	/**
	 * Set list filtered only by the except names, on the caller's connection.
	 */
	public Vector<Object> getAllSetExcept(Vector<String> except,
			Connection conn, String projectid) throws Exception {
		try {
			return setdao.getAllExcept(except, conn, projectid);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the data rows of one case in the set, as read by the test-case DAO.
	 */
	public Vector<Argument> getCaseData(TestSet set, String tcase, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<Argument> vc = null;
		try {
			vc = tcdao.getCaseData(conn, set, tcase, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * Regroups all argument rows of the set so they follow the order of the set's children,
	 * matching each row's description to a child's name. Example: children A, B and rows described
	 * B, A, B give A, B, B. Rows whose description names no child are left out of the result.
	 */
	public Vector<Argument> getCaseAlllData(TestSet set, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<Argument> vc = new Vector<Argument>();
		Vector<Argument> vctmp = null;
		try {
			vctmp = tcdao.getCaseAllData(conn, set, projectid);
			// getCaseAllData has closed conn: the session lends a new one
			TestSet tset = setdao.fillTestSet(set.getName(),set.getSetName(), set, session.connection(), projectid);
			Enumeration<TestSet> children = tset.children();
			while(children.hasMoreElements()){
				AbstractCase tcase = children.nextElement();
				for (int i = 0; i < vctmp.size(); i++) {
					Argument arg = vctmp.get(i);
					if(tcase.getName().equals(arg.getDesc())){
						vc.add(arg);
						vctmp.remove(i);
						// After a removal the next row shifts into index i, so i is stepped back
						// to check that row too.
						i--;
					}
				}
			}
			return vc;
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Returns the set DAO's dependency list of the named case for the given dependency type.
	 */
	public List<AbstractCase> getCaseDepends(TestSet set, String name,
			ITestCaseDAO.DEP_TYPE depType, String projectid) throws Exception {

		Session session = openSession();
		Connection conn = session.connection();
		List<AbstractCase> list = null;
		try {
			list = setdao.getCaseDepends(set, name, depType, conn, projectid);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return list;

	}

	/**
	 * Returns the set's IO arguments of the given type as string arrays from the test-case DAO.
	 */
	public Vector<String[]> getIOArg(TestSet set, int type, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<String[]> vc = null;
		try {
			vc = tcdao.getIOArg(set, type, conn, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * Returns the assignment strings for the named argument of the given type.
	 */
	public Vector<String> getIOAssign(TestSet ts, int type, String name, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<String> vc = null;
		try {
			vc = tcdao.getIOAssign(ts, type, name, conn, projectid);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * The project id string is parsed and boxed to Integer, as the runtime DAO takes it in that
	 * form; a non-numeric id throws NumberFormatException.
	 */
	public RunEnvInfo getSetRunInfo(String setName, String projectid)
			throws Exception {
		RunEnvInfo rei = null;
		Session session = openSession();
		Connection conn = session.connection();
		rei = rtdao.getSetRunInfo(setName, conn, Integer.valueOf(Integer
				.parseInt(projectid)));
		closeSession(conn, session);
		return rei;
	}

	/**
	 * Reads the set identified by both table name and set name through getAllsetSet.
	 */
	public TestSet getSetSet(String tableName, String setName, String projectId)
			throws Exception {
		TestSet ts = null;
		Session session = openSession();
		Connection conn = session.connection();

		ts = setdao.getAllsetSet(conn, tableName, setName, projectId);
		closeSession(conn, session);
		return ts;
	}

	/**
	 * Returns the assignment strings of the set given by table and set name.
	 */
	public Vector<String> getTestSetAssign(String table, String setname, String projectid )
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector<String> vc = null;
		try {
			vc = setdao.getTestSetAssign(table, setname, conn, projectid);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return vc;
	}

	/**
	 * The case name is wrapped in a bare TestSet because the set DAO takes an AbstractCase; the
	 * DAO's result flag is returned after commit.
	 */
	public boolean removeCaseInSet(TestSet set, String casename, String projectid)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			AbstractCase ac = new TestSet();
			ac.setName(casename);
			conn.setAutoCommit(false);
			flag = setdao.removeCaseInSet(set, ac, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {

			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * Reports true whenever the DAO call and commit finish without throwing; failures roll back
	 * and propagate.
	 */
	public boolean removeCaseInSetInfo(TestSet set, String casename, String projectid)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			AbstractCase ac = new TestSet();
			ac.setName(casename);
			conn.setAutoCommit(false);
			setdao.removeCaseInSetInfo(set, casename, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {

			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return true;
	}

	/**
	 * Deletes the group through the set DAO in one transaction and returns the DAO's flag.
	 */
	public boolean removeGroup(String group, String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			setBaseInfo();
			conn.setAutoCommit(false);
			flag = setdao.removeGroup(group, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {

			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * Deletes one IO argument matched by type, name and assignment, returning the test-case DAO's
	 * flag.
	 */
	public boolean removeIOArg(TestSet set, int type, String name, String assign, String projectid)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			flag = tcdao.removeIOArg(set, type, name, assign, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {

			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * Returns true whenever the leaf removal commits; failures roll back and propagate.
	 */
	public boolean removeLeaf(String group, String name, String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			setBaseInfo();
			setdao.removeLeaf(group, name, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {

			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return true;
	}

	/**
	 * A null oldCaseName takes the single-case branch, since "".equals(null) is false.
	 */
	public void replaceCaseData(TestSet set, String oldCaseName,
			Vector<Argument> args, String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			// the whole-set update (upadateTestSetAllData) passes no case name
			if ("".equals(oldCaseName))
				setdao.replaceCaseAllData(set,args, conn, projectid);
			else
				setdao.replaceCaseData(set, oldCaseName, args, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {

			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Replaces oldCase with newCase in the set within one transaction.
	 */
	public void updateCaseInSet(TestSet set, TestSet oldCase, TestSet newCase, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			setdao.updateCaseInSet(set, oldCase, newCase, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {

			}
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Run state is looked up by the set's table name here, whereas the RunEnvInfo overload uses
	 * the set name.
	 */
	public TestSet fillSetRunState(TestSet set, String projectid) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		
		set = rtdao.fillSetRunState(set.getTableName(), set, conn, Integer
				.valueOf(Integer.parseInt(projectid)));
		closeSession(conn, session);
		return set;
	}

	/**
	 * Maps the run environment's state onto the set: 3 becomes 2, 4 becomes 3 and any other value
	 * becomes 0. It then clears the group, sets the run name to the runtime database name and
	 * fills run state keyed by set name.
	 */
	public TestSet fillSetRunState(RunEnvInfo runEnv, String projectid)
			throws Exception {
		TestSet set = runEnv.getTestSet();
		Session session = openSession();
		if (runEnv.getState() == 3)
			set.setState(2);
		else if (runEnv.getState() == 4)
			set.setState(3);
		else {
			set.setState(0);
		}
		
		set.setGroup(null);
		set.setRunName(runEnv.getRuntimeDB());
		session = openSession();
		Connection conn = session.connection();
		set = rtdao.fillSetRunState(set.getSetName(), set, conn, Integer
				.valueOf(Integer.parseInt(projectid)));
		closeSession(conn, session);
		return set;
	}

	/**
	 * With groupname "*" it returns one non-leaf node per group; otherwise it returns one leaf
	 * node per set of the first group whose name equals groupname, or an empty list if none
	 * matches. groupname must not be null, since equals is called on it. Groups appear in the
	 * iteration order of the map the set DAO returns.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Comparable>> getAllTreeNode(String groupname, String qstr, Connection conn, String projectid)
			throws Exception {
		List<Map<String, Comparable>> list = new ArrayList<Map<String, Comparable>>();
		Map<SetTreeNode, Vector<TestSet>> allcase = null;
		try {
			setBaseInfo();
			allcase = setdao.getAllNode(conn, qstr, projectid);
		} catch (Exception e) {
			try {
				// The exception is thrown and caught at once so its stack trace is printed before
				// it is rethrown to the caller.
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
				throw e1;
			}
		}

		// No groups for the project and query string means an empty tree list.
		if (allcase == null || allcase.size() == 0)
			return list;

		Iterator<Map.Entry<SetTreeNode, Vector<TestSet>>> iter = allcase.entrySet()
				.iterator();

		while (iter.hasNext()) {
			Map.Entry<SetTreeNode, Vector<TestSet>> entry = iter.next();
			SetTreeNode group = entry.getKey();

			if("*".equals(groupname)){
				Map<String, Comparable> map = new HashMap<String, Comparable>();
				// For group nodes id and text are both the group name, so the tree can send that
				// name back as groupname to expand it.
				map.put("id", group.getGroup());
				map.put("text", group.getGroup());
				map.put("qtip", group.getDescription());
				map.put("icon", "/TestLab/testcenter/image/treetablestruct.gif");
				map.put("leaf", false);
				list.add(map);
				continue;
			}
			
			if (groupname.equals(group.getGroup())) {

				Vector<TestSet> testsets = entry.getValue();
				int size = testsets.size();

				for (int i = 0; i < size; i++) {
					TestSet tset = testsets.get(i);
					Map<String, Comparable> map = new HashMap<String, Comparable>();
					map.put("group", tset.getGroup());
					// Leaf nodes use the table name as id, the set name as text and the owning
					// group's description as tooltip.
					map.put("id", tset.getTableName());
					map.put("text", tset.getName());
					map.put("qtip", group.getDescription());
					map.put("icon", "/TestLab/testcenter/image/treetableleaf.gif");
					map.put("leaf", true);
					list.add(map);
				}
				// Returns right after the matching group, so later entries are never visited.
				return list;
			}
		}

		return list;
	}

	/**
	 * Closes the connection before the session; if closing the connection throws, the exception
	 * propagates and the session is left unclosed. Null arguments are skipped.
	 */
	private void closeSession(Connection conn, Session session)
			throws SQLException {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			throw e;
		}
		if (session != null) {
			session.close();
		}
	}

	/**
	 * Sets the group's description in one transaction and returns the DAO's flag.
	 */
	public boolean updateGroupDesc(String name, String desc,String projectid)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			flag = setdao.updateGroupDesc(name, desc, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * Renames first and then sets the description under the new name, both in one transaction; the
	 * returned flag is the description update's only.
	 */
	public boolean updateGroupInfo(String oldName, String newName, String desc, String projectid)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			flag = setdao.updateGroupName(oldName, newName, conn, projectid);
			flag = setdao.updateGroupDesc(newName, desc, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * The connection is fetched inside try, so a failure there reaches closeSession as null.
	 */
	public boolean updateGroupName(String oldName, String newName,
			String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			flag = setdao.updateGroupName(oldName, newName, conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * info holds the new name, version and description at indexes 0, 1 and 2 and must have at
	 * least three elements. The leaf is renamed first, so the version and description updates find
	 * it by info[0]; the last update's flag is returned.
	 */
	public boolean updateSetInfo(String group, String oldName, String info[], String projectid)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			flag = setdao.updateLeafName(group, oldName, info[0], conn, projectid);
			flag = setdao.updateLeafVersion(group, info[0], info[1], conn, projectid);
			flag = setdao.updateLeafDesc(group, info[0], info[2], conn, projectid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(conn, session);
		}
		return flag;
	}

	/**
	 * The empty TestSet is replaced by the DAO result when the lookup succeeds.
	 */
	public TestSet getSetByGroup(String groupName, String projectid) throws Exception {
		TestSet set = new TestSet();
		Session session = openSession();
		Connection conn = session.connection();
		try {
			set = setdao.getSetByGroup(conn, groupName, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}
		return set;
	}

	/**
	 * Returns the set DAO's answer on whether newName clashes with an existing dependency name,
	 * with oldName given for renames.
	 */
	public boolean isDepNameExist(TestSet set, String newName, String oldName, String projectId)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return setdao.isDepNameExist(set, newName, oldName, conn, projectId);
		} catch (Exception e) {

			throw e;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * There is no catch: a failure propagates after the connection is released, and success
	 * returns the set DAO's string.
	 */
	public String addSetDuplicate(String tableName, String setName, String projectId)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return setdao.addSetDuplicate(tableName, setName, conn, projectId);
		} finally {
			closeSession(conn, session);
		}

	}

	/**
	 * Returns the set DAO's answer on whether the parameter name of the given type already exists,
	 * with oldname given for renames.
	 */
	public boolean isParameterExist(TestSet set, String name,
			String oldname, int type, String projectid) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			flag = setdao.isParameterExist(set, name, oldname, type, conn, projectid);
		} catch (Exception e) {
			throw e;
		} finally {
			closeSession(conn, session);
		}

		return flag;
	}

	/**
	 * Stores the case's arguments in the set and then records a refresh relation with kind 9, the
	 * code fillTestSet reads states under, both in one transaction. The Statement exists because
	 * updateRefleshRelation takes a Statement rather than the connection.
	 */
	@Override
	public void commitCaseArgToSet(TestSet set, TestSet tcase, String projectid)
			throws Exception {
		Session session = openSession();
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			
			setdao.commitCaseArgToSet(set, tcase, conn, projectid);
			setdao.updateRefleshRelation(set.getSetName(), tcase.getTableName(),
					"", 0, 9, stmt,projectid);
			
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			stmt.close();
			closeSession(conn, session);
		}
	}

	/**
	 * Copies a set into targetGroup under a new id: table "Set"+id and name
	 * accessory+sourceName+"_"+id, e.g. "copy_", "login", 58 gives "copy_login_58" and "Set58".
	 * Leaf, dependencies and IO are copied in that order in one transaction. On failure msg[0] is
	 * "failture", msg[1] stays null and the exception is not rethrown.
	 */
	@Override
	public String[] pasteSet(String accessory, String sourceGroup, String sourceName,
			String sourceTableName, String targetGroup,String projectid) throws Exception {
		String[] msg = new String[2];
		Session session = null;
		Connection conn = null;
		try {
			int pkId = sysdao.increaseTranIndex("set_allset", Integer
					.parseInt(projectid));// 获取id
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String tableName = new StringBuilder("Set").append(pkId).toString();// 集合表名
			// String.valueOf turns a null accessory into the text "null" at the front of the name.
			String newName = new StringBuilder(String.valueOf(accessory)).append(sourceName)
					.append("_").append(pkId).toString();
			setdao.copyLeaf(targetGroup, newName, tableName, sourceTableName,
					conn, projectid);
			setdao.copySetDepend(tableName, sourceTableName, conn, projectid);
			setdao.copySetIO(tableName, sourceTableName, conn, projectid);
			conn.commit();
			msg[0] = newName;
			msg[1] = tableName;
		} catch (Exception e) {
			msg[0] = "failture";
			conn.rollback();
			e.printStackTrace();
			return msg;
		} finally {
			closeSession(conn, session);
		}
		return msg;
	}

	/**
	 * Moves a set by changing its group_name row in allset; name and table stay the same, so no
	 * new id is taken. The update count is not checked, so zero matched rows still return the
	 * source name and table.
	 */
	@Override
	public String[] cutSet(String sourceGroup, String sourceName,
			String sourceTableName, String targetGroup,String projectid) throws Exception {
		String[] msg = new String[2];
		boolean result = false;
		Session session = openSession();
		Connection conn = session.connection();
		conn.setAutoCommit(false);
		PreparedStatement stmt = null;
		try {
			String sqlstr = "update allset set  group_name = ? where name = ? and group_name=? and project_id = ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, targetGroup);
			stmt.setString(2, sourceName);
			stmt.setString(3, sourceGroup);
			stmt.setInt(4, Integer.parseInt(projectid));
			stmt.execute();
			conn.commit();
			msg[0] = sourceName;
			msg[1] = sourceTableName;
		} catch (Exception e) {
			msg[0] = "failture";
			conn.rollback();
			e.printStackTrace();
			return msg;
		} finally {
			closeSession(conn, session);
		}
		return msg;
	}
	/**
	 * Project and scene ids are read from the JSON as strings; each allcase row becomes a TestSet
	 * of group, name and table plus description. SQL errors are printed and the rows read so far
	 * are returned.
	 */
	@SuppressWarnings("rawtypes")
	public List<TestSet> queryCaseBySceneId(JSONObject jsonParams) {
		Session session = openSession();
		Connection conn = session.connection();
		List<TestSet> list = new ArrayList<TestSet>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlStr = "select * from allcase where project_id=? and fk_scene_id = ?";
		String projectId = jsonParams.getString("project_id");
		String sceneId = jsonParams.getString("fk_scene_id");
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, projectId);
			stmt.setString(2, sceneId);
			rset = stmt.executeQuery();
			while(rset.next()){
				TestSet caseBean = new TestSet(rset.getString("group_name"),
						rset.getString("name"),rset.getString("table_name"));
				caseBean.setDescription(rset.getString("description"));
				list.add(caseBean);
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			e.printStackTrace();
		}finally{
			try{
				rset.close();
				stmt.close();
				closeSession(conn, session);
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Inserts every case of caseList into the set as scenename_N, numbered like addCaseToSet, as
	 * one batch. Returns "success", or an empty string after a SQLException.
	 */
	public String addSceneCaseToSet(List<TestSet> caseList, List<String[]> ioList, JSONObject jsonparam){
		String returnInfo = "";
		Session session = openSession();
		Connection conn = session.connection();
		StringBuffer sqlStr = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("SELECT case_name FROM allset_set where set_name = ? and project_id = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, jsonparam.getString("setName"));
			pstmt.setInt(2, jsonparam.getInt("project_id"));
			List existCaseName = new ArrayList();
			rset = pstmt.executeQuery();
			while (rset.next()) {
				existCaseName.add(rset.getString(1));
			}
			rset.close();
			pstmt.close();
			
			String name = jsonparam.getString("scenename");
			sqlStr.append("insert into allset_set")
				.append(" (PROJECT_ID, CASE_NAME, CASE_CLAZZ, CASE_TYPE, CASE_ROLE, CASE_DATA,TABLE_NAME,")
				.append("WL_ACTION, WL_CASE, VERSION, DESCRIPTION, CASE_STATE, SET_NAME, FLAG)")
				.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sqlStr.toString());
			for(int i=0;i<caseList.size();i++){
				TestSet caseBean = caseList.get(i);
				// The project id is set again on every row because each addBatch call records the
				// parameters set so far.
				pstmt.setInt(1, jsonparam.getInt("project_id"));
				while(existCaseName.contains(name.concat("_").concat(String.valueOf(count)))){
					count++;
				}
				// Called once per case in this loop, so the IO rows of ioList are inserted once
				// for each case, each time with the scene name as assignment.
				addSceneIOToSetIO(conn,ioList,jsonparam,name);
				pstmt.setString(2, name.concat("_").concat(String.valueOf(count)));
				pstmt.setString(3, caseBean.getName());
				pstmt.setInt(4, caseBean.getType());
				pstmt.setString(5, caseBean.getRole());
				pstmt.setString(6, caseBean.getDataName());
				pstmt.setString(7, caseBean.getTableName());
				pstmt.setInt(8, caseBean.getWLType());
				pstmt.setString(9, caseBean.getWlCasesString());
				pstmt.setString(10, caseBean.getVersion());
				pstmt.setString(11, caseBean.getDescription());
				pstmt.setInt(12, caseBean.getState());
				pstmt.setString(13, jsonparam.getString("setName"));
				// The FLAG column receives the case's run sequence.
				pstmt.setInt(14, caseBean.getRunSequence());
				
				pstmt.addBatch();
				// existCaseName is not updated, so the count moves on to keep the next case from
				// reusing this name.
				count++;
			}
			pstmt.executeBatch();
			conn.commit();
			returnInfo = "success";
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			e.printStackTrace();
		} finally{
			try {
				pstmt.close();
				closeSession(conn,session);
			} catch (SQLException e) {
			}
		}
		return returnInfo;
	}
	
	/**
	 * Each ioList entry is read as name, value and description at indexes 0 to 2; every row gets
	 * type 4, state 0 and the given name as assignment. It commits on the caller's connection, and
	 * SQL errors are printed, not thrown.
	 */
	public void addSceneIOToSetIO(Connection conn, List<String[]> ioList,JSONObject jsonparam,String name){
		PreparedStatement pstmt = null;
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.delete(0, sqlStr.length());
		sqlStr.append("insert into allset_set_io")
			.append(" (PROJECT_ID, TYPE, NAME, ASSIGN, value, DESCRIPTION, STATE, SET_NAME)")
			.append("values(?,?,?,?,?,?,?,?)");
		try {
			pstmt = conn.prepareStatement(sqlStr.toString());
			for(int m=0;m<ioList.size();m++){
				String[] ioParams = ioList.get(m);
				pstmt.setInt(1, jsonparam.getInt("project_id"));
				pstmt.setInt(2, 4);
				pstmt.setString(3, ioParams[0]);
				pstmt.setString(4, name);
				pstmt.setString(5, ioParams[1]);
				pstmt.setString(6, ioParams[2]);
				pstmt.setInt(7, 0);
				pstmt.setString(8, jsonparam.getString("setName"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				pstmt.close();
			} catch (SQLException e) {
			}
		}
	}
	
	
	
	/**
	 * Returns the set DAO's check of the run name for the project; the connection is released in
	 * finally.
	 */
	public boolean checkRunName(String runName, String projectId) throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return setdao.checkRunName(runName, projectId, conn);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeSession(conn, session);
		}
	}
}
