/*
 * Stores and reads the state of test runs: one allrun row per run, per-run copies of set
 * definitions in allrun_set, allrun_set_dep and allrun_set_io, role users in allrun_roleuser, and
 * results in allrun_caselog and its companion log tables. A run begins with initRunTimeDB. Test
 * sets are then loaded as trees of TestSet and ComponentTreeNode children, runnable cases are
 * picked by dependency state, and components get their data items from io rows and data pools.
 * Finished cases and components write back values, check results, states and log rows. Many public
 * methods come in pairs: one takes a connection from the session given to setSession and closes
 * it, the other works on a caller's connection and usually leaves it open. Shared instance state
 * must be set first: runtimeDB from initRunTimeDB is read by logUnFinishedCases, and the data-pool
 * mapping from setDataportInfo is read by every data-pool method.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.runner.ComResult;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.runner.SetStatistics;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * setDatabase, openSession and closeSession are inherited from UserInfoDAO. setDatabase(projectId)
 * gives the schema prefix that many queries put before table names as "<schema>.table". Queries
 * written without that prefix use bare table names.
 */
public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO {

	/**
	 * Recorded by initRunTimeDB from its sourceDB argument.
	 */
	private String sourceDB;

	/**
	 * Recorded by initRunTimeDB. logUnFinishedCases tests child table names against this prefix,
	 * so initRunTimeDB must have run on this instance first; a null value makes that startsWith
	 * call throw NullPointerException.
	 */
	private String runtimeDB;

	/**
	 * setRunEnvState clears this map whenever a run is set to state 3 or 4.
	 */
	private final Map<String, Integer> tableIndex = new HashMap<>();

	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Instance logger. The static logger below uses the same class category, and methods write to
	 * one or the other.
	 */
	Logger log = Logger.getLogger(RuntimeDAO.class);

	/**
	 * Filled by the DataSource constructor. The shown methods draw their connections from the
	 * session or from openSession, not from this field.
	 */
	protected DataSource dataSource = null;

	/**
	 * Source of connections for every overload that does not take a Connection. It must be set
	 * through setSession before those overloads run; otherwise session.connection() throws
	 * NullPointerException.
	 */
	protected Session session = null;

	static Logger logger = Logger.getLogger(RuntimeDAO.class);
	// 数据项信息
	private Map<String, Map<Integer, Map<String, Integer>>> dataPortMap = null;

	/**
	 * Pool column name to drawn value, filled by getDataPortValueForCase(Statement, ...) through
	 * getDataFromPool1. It is read by getDataFromDatapool(Statement, ComponentTreeNode, Map,
	 * Integer). It is created lazily on first use and never cleared here, so values from earlier
	 * draws stay until overwritten by the same key.
	 */
	private Map<String, String> dataPortValueMap = null;

	/**
	 * Pool row ids that restoreDataToDatapool(Integer) resets to unused. removeUsedDataPkIdList
	 * prunes ids from it. getDataPortValueForCase creates it lazily.
	 */
	private List<Integer> dataValuePkIdList = null;

	/**
	 * The map is keyed by a case's table name. Each value maps a data-pool id (used as fk_dp_id)
	 * to a map from field name to value-column number, plus a "useType" entry that selects how a
	 * row is drawn. Example: {"acct"->3, "useType"->1} reads column value3 from unused rows only.
	 * Every data-pool method reads this map, so call this first.
	 */
	public void setDataportInfo(Map<String, Map<Integer, Map<String, Integer>>> dpMap) {
		this.dataPortMap = dpMap;
	}

	/**
	 * Only stores the DataSource. A session is still needed for the session-based methods.
	 */
	public RuntimeDAO(DataSource ds) {
		dataSource = ds;
	}

	public void setSession(Session _session) {
		session = _session;
	}

	/**
	 * Returns the state of the first allrun row matching runName and project, or -1 when none
	 * matches. runName is bound as a parameter, while projectId is written into the SQL as a
	 * quoted literal. The session connection is closed before returning.
	 */
	@Override
	public int getRunEnvState(String runName, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;

		String sqlstr = null;

		ResultSet rset = null;
		try {
			conn = session.connection();

			sqlstr = new StringBuilder("select state from allrun where runName = ? and project_Id='").append(projectId).append("'").toString();

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);

			rset = stmt.executeQuery();
			if (rset != null && rset.next())
				return rset.getInt(1);
			return -1;
		} finally {
			closeConnection(rset, stmt, conn);
		}
	}

	/**
	 * Maps every allrun row to a RunEnvInfo: the run table becomes runtimeDB, and start and finish
	 * are read as strings and converted by StringUtil.getFormatDate. Rows come back in the
	 * database's order inside a Vector.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Vector<RunEnvInfo> getAllRunEnvInfo(Integer projectId) throws Exception {
		Connection conn = null;
		Statement stmt = null;

		String sqlstr = null;

		ResultSet rset = null;

		Vector<RunEnvInfo> reis = new Vector<RunEnvInfo>();
		try {
			conn = session.connection();
			stmt = conn.createStatement();

			sqlstr = "select * from allrun ";
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				RunEnvInfo rei = new RunEnvInfo();
				rei.setDescription(rset.getString("description"));
				rei.setState(rset.getInt("state"));
				rei.setRunName(rset.getString("runName"));
				rei.setRuntimeDB(rset.getString("runtimetable"));
				rei.setSourceDB(rset.getString("sourcedb"));
				rei.setSetName(rset.getString("setName"));
				rei.setSetVersion(rset.getString("setVersion"));
				rei.setStart(StringUtil.getFormatDate(rset.getString("start")));
				rei.setFinish(StringUtil.getFormatDate(rset.getString("finish")));
				rei.setRunner(rset.getString("runner"));
				rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
				reis.add(rei);
			}
			return reis;
		} finally {
			closeConnection(rset, stmt, conn);
		}
	}

	/**
	 * Returns true when planlog holds at least one row with PLANNAME equal to runName for the
	 * project, and false when the count is zero or no row comes back.
	 */
	@Override
	public boolean isPlanedRun(String runName, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;

		String sqlstr = null;

		ResultSet rset = null;

		try {
			conn = session.connection();

			sqlstr = new StringBuilder("select count(*) from planlog where PLANNAME = ? and project_ID = '").append(projectId).append("'")
					.toString();

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if (rset != null && rset.next() && rset.getInt(1) >= 1)
				return true;
			return false;
		} finally {
			closeConnection(rset, stmt, conn);
		}
	}

	/**
	 * Same column mapping as getAllRunEnvInfo, applied to the first row whose runname and project
	 * match. Returns null when none matches. Closes the session connection.
	 */
	@Override
	public RunEnvInfo getRunEnvInfo(String runName, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;

		String sqlstr = null;

		ResultSet rset = null;
		try {
			conn = session.connection();

			sqlstr = new StringBuilder("select * from allrun where runname = ? and project_id = '").append(projectId).append("'").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if (rset != null && rset.next()) {
				RunEnvInfo rei = new RunEnvInfo();
				rei.setDescription(rset.getString("description"));
				rei.setState(rset.getInt("state"));
				rei.setRunName(rset.getString("runName"));
				rei.setRuntimeDB(rset.getString("runtimetable"));
				rei.setSourceDB(rset.getString("sourcedb"));
				rei.setSetName(rset.getString("setName"));
				rei.setSetVersion(rset.getString("setVersion"));
				rei.setStart(StringUtil.getFormatDate(rset.getString("start")));
				rei.setFinish(StringUtil.getFormatDate(rset.getString("finish")));
				rei.setRunner(rset.getString("runner"));
				rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
				return rei;
			}
			return null;
		} finally {
			closeConnection(rset, stmt, conn);
		}
	}

	/**
	 * Same lookup as above, on the caller's connection and with the table qualified by the
	 * project's schema. projectId is appended without quotes here. The finally block passes null
	 * for the connection, so the caller keeps and closes it.
	 */
	@Override
	public RunEnvInfo getRunEnvInfo(String runName, Integer projectId, Connection conn) throws Exception {
		PreparedStatement stmt = null;

		String sqlstr = null;

		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);

			sqlstr = new StringBuilder("select * from ").append(database).append(".allrun where runname = ? and project_id = ").append(projectId)
					.append("").toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			rset = stmt.executeQuery();
			if (rset != null && rset.next()) {
				RunEnvInfo rei = new RunEnvInfo();
				rei.setDescription(rset.getString("description"));
				rei.setState(rset.getInt("state"));
				rei.setRunName(rset.getString("runName"));
				rei.setRuntimeDB(rset.getString("runtimetable"));
				rei.setSourceDB(rset.getString("sourcedb"));
				rei.setSetName(rset.getString("setName"));
				rei.setSetVersion(rset.getString("setVersion"));
				rei.setStart(StringUtil.getFormatDate(rset.getString("start")));
				rei.setFinish(StringUtil.getFormatDate(rset.getString("finish")));
				rei.setRunner(rset.getString("runner"));
				rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
				return rei;
			}
			return null;
		} finally {
			closeConnection(rset, stmt, null);// 注意：不关闭连接句柄
		}
	}

	/**
	 * Takes a session connection, delegates to the connection-taking overload with runName last,
	 * and closes the connection afterwards.
	 */
	@Override
	public RunEnvInfo getSetRunInfo(String setName, Integer projectId, String runName) throws Exception {

		Connection conn = null;
		RunEnvInfo rei = null;
		try {
			conn = session.connection();

			rei = getSetRunInfo(setName, conn, projectId, runName);
			return rei;
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * Two steps. First it finds the latest start time for this set, run name and project. Then it
	 * reloads the full allrun row with exactly that start. Returns null when no row exists or
	 * max(start) is null or blank.
	 */
	@Override
	public RunEnvInfo getSetRunInfo(String setName, Connection conn, Integer projectId, String runname) throws Exception {
		PreparedStatement pstmt = null;

		String sqlstr = null;
		ResultSet rset = null;

		try {
			sqlstr = new StringBuilder("select max(start) from allrun where setName = ? and runname=? and project_Id=").append(projectId).toString();

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);
			pstmt.setString(2, runname);

			rset = pstmt.executeQuery();
			if (rset != null && rset.next()) {
				String date = rset.getString(1);
				// max(start) over zero rows yields one row holding SQL NULL, so this check, not
				// rset.next(), is what catches an empty match.
				if (date == null || date.trim().equals(""))
					return null;
				try {
					// The first statement and result are closed before pstmt and rset are
					// reassigned, so the finally block only has to close the second pair. Close
					// failures here are ignored.
					pstmt.close();
					rset.close();
				} catch (Exception ex) {
				}

				sqlstr = new StringBuilder("select * from allrun where setName = ? and start = ? and project_Id=").append(projectId).append(" and runname=?")
						.toString();
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, setName);
				// The start value is bound back as the same string read above, so the row matches
				// only if the database converts that text back to the stored value.
				pstmt.setString(2, date);
				pstmt.setString(3, runname);
				rset = pstmt.executeQuery();
				if (rset != null && rset.next()) {
					RunEnvInfo rei = new RunEnvInfo();
					rei.setDescription(rset.getString("description"));
					rei.setState(rset.getInt("state"));
					rei.setRunName(rset.getString("runName"));
					rei.setRuntimeDB(rset.getString("runtimetable"));
					rei.setSourceDB(rset.getString("sourcedb"));
					rei.setSetName(rset.getString("setName"));
					rei.setSetVersion(rset.getString("setVersion"));
					// This pattern includes a fraction field, matching timestamp text such as
					// "...12:30:45.0". Both start and finish are parsed with it.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
					rei.setStart(sdf.parse(rset.getString("start")));
					rei.setFinish(sdf.parse(rset.getString("finish")));
					rei.setRunner(rset.getString("runner"));
					rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
					return rei;
				}
			}
			return null;
		} finally {
			closeConnection(rset, pstmt, null);
		}
	}

	/**
	 * Same two-step lookup as the overload above, without the run-name filter. The latest run of
	 * the set across all run names is chosen, and if several rows share that start, the first one
	 * returned is used.
	 */
	@Override
	public RunEnvInfo getSetRunInfo(String setName, Connection conn, Integer projectId) throws Exception {
		PreparedStatement pstmt = null;

		String sqlstr = null;
		ResultSet rset = null;

		try {
			sqlstr = new StringBuilder("select max(start) from allrun where setName = ?  and project_Id=").append(projectId).toString();

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, setName);

			rset = pstmt.executeQuery();
			if (rset != null && rset.next()) {
				String date = rset.getString(1);
				if (date == null || date.trim().equals(""))
					return null;
				try {
					pstmt.close();
					rset.close();
				} catch (Exception ex) {
				}

				sqlstr = new StringBuilder("select * from allrun where setName = ? and start = ? and project_Id=").append(projectId).toString();
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, setName);
				pstmt.setString(2, date);
				rset = pstmt.executeQuery();

				if (rset != null && rset.next()) {
					RunEnvInfo rei = new RunEnvInfo();
					rei.setDescription(rset.getString("description"));
					rei.setState(rset.getInt("state"));
					rei.setRunName(rset.getString("runName"));
					rei.setRuntimeDB(rset.getString("runtimetable"));
					rei.setSourceDB(rset.getString("sourcedb"));
					rei.setSetName(rset.getString("setName"));
					rei.setSetVersion(rset.getString("setVersion"));
					// No fraction field here. DateFormat.parse(String) parses from the start of
					// the text and may leave trailing characters unused, so a value ending in ".0"
					// still parses to whole seconds.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					rei.setStart(sdf.parse(rset.getString("start")));
					rei.setFinish(sdf.parse(rset.getString("finish")));
					rei.setRunner(rset.getString("runner"));
					rei.setMaxReqLevel(rset.getInt("maxReqLevel"));
					return rei;
				}
			}
			return null;
		} finally {
			closeConnection(rset, pstmt, null);
		}
	}

	/**
	 * Wraps the connection-taking overload with a session connection and commits. A SQLException
	 * is rolled back and rethrown as a plain Exception carrying the localized message; other
	 * exceptions propagate without a commit. The connection is closed either way.
	 */
	@Override
	public boolean initRunTimeDB(String sourceDB, String runtimeDB, String runName, TestSet setToRun, String description, boolean replaceExistsDB, Integer projectId, String userName)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			this.initRunTimeDB(sourceDB, runtimeDB, runName, setToRun, description, replaceExistsDB, projectId, userName, conn);
			conn.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception exc) {
			}
			throw new Exception(new StringBuilder("初始化运行环境失败。").append(sqle.getLocalizedMessage()).toString());
		} finally {
			closeConnection(null, null, conn);
		}

		return true;
	}

	/**
	 * Registers a new run and copies the project's role users for it. It sets the sourceDB and
	 * runtimeDB fields, inserts the allrun row, and, when ROLEUSER has rows for the project,
	 * copies them into allrun_roleuser under the run table name. It commits on the given
	 * connection but leaves the connection open.
	 */
	@Override
	public boolean initRunTimeDB(String sourceDB, String runtimeDB, String runName, TestSet setToRun, String description, boolean replaceExistsDB, Integer projectId, String userName,
			Connection conn) throws Exception {
		this.sourceDB = sourceDB;
		this.runtimeDB = runtimeDB;

		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String sqlstr = null;

		try {
			String database = setDatabase(projectId);

			stmt = conn.createStatement();

			// The insert gives no column list, so the twelve bound values must follow allrun's
			// column order: project, source db, run table, run name, user, set table, version,
			// description, state -1, start, finish, maxReqLevel 1.
			sqlstr = new StringBuilder("insert into ").append(database).append(".allrun values (?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);

			int i = 1;
			pstmt.setInt(i++, projectId);

			pstmt.setString(i++, sourceDB);
			pstmt.setString(i++, runtimeDB);
			pstmt.setString(i++, runName);
			pstmt.setString(i++, userName);
			pstmt.setString(i++, setToRun.getTableName());
			pstmt.setString(i++, setToRun.getVersion());
			pstmt.setString(i++, description);
			pstmt.setInt(i++, -1);
			pstmt.setTimestamp(i++, StringUtil.getNow());
			pstmt.setTimestamp(i++, StringUtil.getNow());
			pstmt.setInt(i++, 1);

			pstmt.execute();

			boolean flag = false;

			// The copy runs only when a count shows at least one ROLEUSER row for the project.
			// Both following statements embed runtimeDB as a quoted literal in set_name.
			sqlstr = new StringBuilder("select count(*) from ").append(database).append(".ROLEUSER where project_id = ").append(projectId).append("").toString();
			rset = stmt.executeQuery(sqlstr);
			if (rset.next()) {
				if (rset.getInt(1) > 0)
					flag = true;
			}
			if (flag) {
				sqlstr = new StringBuilder("insert into ").append(database).append(".allrun_roleuser ").append("select project_id,rolename,username,argtype,argname,")
						.append("argvalue,state,'").append(runtimeDB).append("' set_name from ").append(database).append(".ROLEUSER").append(" where project_id = ")
						.append(projectId).append("").toString();
				stmt.execute(sqlstr);

				// Every copied user starts in state 0. getUserEnterCase selects only state-0 users
				// of this run and moves each chosen one to state 1.
				sqlstr = new StringBuilder("update ").append(database).append(".allrun_roleuser set State = 0").append(" where project_id = ").append(projectId)
						.append(" and set_name = '").append(runtimeDB).append("'").toString();
				stmt.execute(sqlstr);
			}
			// From here on the set's run name is the runtime table name. The per-run tables are
			// filtered on runname and set_Name with this value.
			setToRun.setRunName(runtimeDB);
			conn.commit();

		} catch (SQLException sqle) {
			sqle.printStackTrace();

			try {
				conn.rollback();
			} catch (Exception exc) {
			}
			throw new Exception(new StringBuilder("初始化运行环境失败。").append(sqle.getLocalizedMessage()).toString());

		} finally {

			// Only the two statements are closed; the connection belongs to the caller.
			closeConnection(null, pstmt, null);
			closeConnection(null, stmt, null);
		}

		return true;
	}

	/**
	 * Builds one set's per-run copy from its definition tables and loads its direct children. It
	 * copies rows from the type table (set.getTypeTest()) and its _dep and _io companions into
	 * allrun_set, allrun_set_dep and allrun_set_io, stamps them with the set's run name, resets
	 * states to 0, applies argument values, then reloads the copied rows as child nodes.
	 */
	@SuppressWarnings("unchecked")
	private void initTestSet(Connection conn, TestSet set, Vector<Argument> args, Integer projectId) throws SQLException {
		String sql = null;
		Statement stmt = null;

		String sqlstr = null;

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		try {
			String fromTableName = set.getTypeTest();
			String fromSet = fromTableName;
			// Companion names come from the type table, e.g. "allcase_set" gives "allcase_set_dep"
			// and "allcase_set_io".
			String fromSetDep = fromTableName + "_dep";
			String fromSetIO = fromTableName + "_io";

			String toSet = "allrun_set";
			String toSetDep = "allrun_set_dep";
			String toSetIO = "allrun_set_io";

			stmt = conn.createStatement();
			// The literal run name is placed between set_name and flag in the select list, so it
			// lands in allrun_set's runname column by position.
			sqlstr = new StringBuilder("insert into ").append(toSet).append(" select ").append("project_Id,").append("case_name,").append("case_clazz,").append("case_type,")
					.append("case_role,").append("case_data,").append("table_name,").append("wl_action,").append("wl_case,").append("version,").append("description,")
					.append("case_state,").append("set_name,").append("'").append(set.getRunName()).append("',").append("flag ").append("from ").append(fromSet)
					.append(" where ").append("set_name='").append(set.getTableName()).append("' ").append("and project_Id='").append(projectId).append("'").toString();
			stmt.execute(sqlstr);

			// reset every case as ready
			sqlstr = new StringBuilder("update ").append(toSet).append(" set case_state = 0 where  set_name = '").append(set.getTableName()).append("' and project_id = ")
					.append(projectId).append(" and runname='").append(set.getRunName()).append("'").toString();
			stmt.execute(sqlstr);

			sql = new StringBuilder("insert into ").append(toSetDep).append(" select ").append("project_id,").append("case_name,").append("depend,").append("depend_state,")
					.append("set_name,").append("'").append(set.getRunName()).append("' ").append("from ").append(fromSetDep).append(" where ").append("set_name = '")
					.append(set.getTableName()).append("' ").append("and project_Id=").append(projectId).toString();
			stmt.execute(sql);

			// reset every case dependence
			sql = new StringBuilder("update ").append(toSetDep).append(" set depend_state = 0 where set_name='").append(set.getTableName()).append("' and project_id = ")
					.append(projectId).append(" and runname='").append(set.getRunName()).append("'").toString();

			stmt.execute(sql);

			sql = new StringBuilder("insert into ").append(toSetIO).append(" select ").append("project_id,").append("type,").append("name,").append("assign,").append("value,")
					.append("description,").append("state,").append("set_name,").append("'").append(set.getRunName()).append("' ").append("from ").append(fromSetIO)
					.append(" where ").append("set_name='").append(set.getTableName()).append("' ").append("and project_Id=").append(projectId).toString();
			stmt.execute(sql);

			// get argument's value assign
			set.removeAllCases();
			TestSet parent = set.getACParent();
			// For a root set, each argument's value is written to the type-0 io row with the same
			// name, one execute per argument. getValue() is cast to String, so a non-String value
			// throws ClassCastException.
			if (parent == null) {
				if (args != null && args.size() > 0) {
					sqlstr = new StringBuilder("update ").append(toSetIO).append(" set value = ? where runname = '").append(set.getRunName()).append("' and set_name='")
							.append(set.getTableName()).append("' ").append("and name = ? and type = ? ").append("and project_Id='").append(projectId).append("'").toString();

					pstmt = conn.prepareStatement(sqlstr);
					Iterator<Argument> iargs = args.iterator();
					while (iargs.hasNext()) {
						Argument arg = iargs.next();

						pstmt.setString(1, (String) arg.getValue());
						pstmt.setString(2, arg.getName());
						pstmt.setInt(3, 0);

						pstmt.execute();
					}
					pstmt.close();
				}
			} else {
				// For a nested set, values come from the parent's io table. This update handles
				// the parent's type-4 rows: a type-0 row named "x" of set "S1" takes the value of
				// the parent row named "S1.x". Parameters 1 to 4 feed the subquery and outer
				// filter; 5 to 7 repeat them in the EXISTS guard. The guard keeps rows without a
				// parent match from being set to NULL.
				String parentIOTable = parent.getTypeTest() + "_io";
				sqlstr = new StringBuilder("update ").append(toSetIO).append(" a set value = (select value from ").append(parentIOTable)
						.append(" b where  project_Id = '").append(projectId).append("' and set_Name = '").append(parent.getTableName()).append("' and b.name = ")
						.append("CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ").append(") where project_Id = '").append(projectId).append("' and set_Name = '")
						.append(parent.getTableName()).append("' and a.type = ?").append(" and exists ( select 1 from ").append(parentIOTable).append(" c where ")
						.append(" project_Id = '").append(projectId).append("' and set_name = '").append(parent.getTableName()).append("' and c.name = ").append("CONCAT_WS('.',?,a.name)")
						.append(" and c.type = ? and a.type = ?)").toString();
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, set.getName());
				pstmt.setInt(2, 4);
				pstmt.setInt(3, 0);
				pstmt.setInt(4, 0);

				pstmt.setString(5, set.getName());
				pstmt.setInt(6, 4);
				pstmt.setInt(7, 0);
				pstmt.execute();
				pstmt.close();

				// 赋值给本集合别名的任务
				sqlstr = new StringBuilder("update ").append(toSetIO).append(" a set value = (select value from ").append(parentIOTable)
						.append(" b where  project_Id = '").append(projectId).append("' and set_name = '").append(parent.getTableName()).append("' and b.assign = ")
						.append("CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ").append(") where project_Id = '").append(projectId).append("' and set_name = '")
						.append(parent.getTableName()).append("' and a.type = ?").append(" and exists ( select 1 from ").append(parentIOTable).append(" c where ")
						.append(" project_Id = '").append(projectId).append("' and set_name = '").append(parent.getTableName()).append("' and c.assign = ")
						.append("CONCAT_WS('.',?,a.name)").append(" and c.type in (?,?) and a.type = ?)").toString();

				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, set.getName());
				pstmt.setInt(2, 0);
				pstmt.setInt(3, 3);
				pstmt.setInt(4, 0);

				pstmt.setInt(5, 0);
				pstmt.setString(6, set.getName());
				pstmt.setInt(7, 0);
				pstmt.setInt(8, 3);
				pstmt.setInt(9, 0);
				pstmt.execute();
				pstmt.close();

			}

			// Reads back the rows just copied for this run and set, one child node per row.
			sqlstr = new StringBuilder("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from ").append(toSet)
					.append(" where ").append("runname = '").append(set.getRunName()).append("' ").append("and set_name='").append(set.getTableName()).append("' ")
					.append("and project_id=").append(projectId).toString();

			rset = stmt.executeQuery(sqlstr);

			int i = 0;
			while (rset != null && rset.next()) {
				i++;
				String name = rset.getString(1);
				String clazz = rset.getString(2);
				int type = rset.getInt(3);
				String role1 = rset.getString(4);
				String data = rset.getString(5);
				String tablename = rset.getString(6);

				int wlAction = rset.getInt(7);
				String wlCases = rset.getString(8);
				String setName = rset.getString(9);
				String runname = rset.getString(10);
				AbstractCase testcase = null;

				// case_type 2 rows become ComponentTreeNode children. Other rows become TestSet
				// children whose type table is "allcase_set" for type 0 and "allset_set" for type
				// 1, which is what a later initTestSet on that child reads.
				if (type == 2) {
					testcase = new ComponentTreeNode(name);
				} else {
					testcase = new TestSet(set, name, clazz, role1, data);
					((TestSet) testcase).setTableName(tablename);
					((TestSet) testcase).setRunName(runname);
					if (type == 0)
						((TestSet) testcase).setTypeTest("allcase_set");
					else if (type == 1)
						((TestSet) testcase).setTypeTest("allset_set");
				}
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role1);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				set.addCase(testcase);
			}
			// The ready count equals the number of rows loaded, e.g. 4 rows give 4.
			set.setReadyCaseCount(i);
			set.setInitialized(true);
		} finally {
			// pstmt may already be closed by the branches above. JDBC treats close on a closed
			// statement as having no effect.
			closeConnection(rset, pstmt, null);
			closeConnection(null, stmt, null);
		}
	}

	/**
	 * Appends the case name followed by "#", e.g. "login" gives "login#", and does nothing for a
	 * null case. The same "<name>#" prefix is what initTestSet2 uses to find a set's children.
	 */
	private void getRootString(AbstractCase set, StringBuffer sb) {
		if (set == null)
			return;
		sb.append(new StringBuilder(String.valueOf(set.getName())).append("#").toString());

	}

	/**
	 * Synchronized entry to the loader below with no arguments. It returns true unless an
	 * exception is thrown.
	 */
	public synchronized boolean initTestSet2(Connection conn, Statement stmt, TestSet set, Integer projectId) throws Exception {
		initTestSet2(conn, stmt, set, null, projectId);
		return true;
	}

	/**
	 * Loads the ready children of a set from the per-run copy. It selects rows whose names start
	 * with "<set name>#", whose case_state is 0 and whose case_type matches the set kind, ordered
	 * by wl_action, then commits. The caller owns both the connection and the statement; only the
	 * result set is closed here.
	 */
	@SuppressWarnings("unchecked")
	public void initTestSet2(Connection conn, Statement stmt, TestSet set, Vector<Argument> args, Integer projectId) throws SQLException

	{

		ResultSet rset = null;
		PreparedStatement pstmt = null;

		StringBuffer sqlstr = new StringBuffer();

		try {
			String database = setDatabase(projectId);

			String toSet = new StringBuilder(String.valueOf(database)).append(".allrun_set").toString();

			set.removeAllCases();

			// 判断测试集的类型
			int type = set.getType() == 1 ? 0 : 2;

			if (sqlstr.length() > 0)
				sqlstr.delete(0, sqlstr.length());

			sqlstr.append(new StringBuilder("select case_name,case_clazz,case_type,case_role,case_data,table_name,")
					.append("wl_action,wl_case,set_name,runname,flag from ").append(toSet).append(" where ").append("runname = '").append(set.getRunName()).append("' ")
					.append("and set_name='").append(set.getTableName()).append("' ").append("and case_type=").append(type).append(" and case_state=0 ")
					.append("and case_Name like '").append(set.getName()).append("#%' ").append("and project_id=").append(projectId).append(" ").append("order by wl_action")
					.toString());
			log.debug(new StringBuilder("logstr:").append(sqlstr).append("").toString());
			rset = stmt.executeQuery(sqlstr.toString());

			int i = 0;
			// Component id
			int comId;
			while (rset != null && rset.next()) {
				i++;
				// name, clazz, table_name, set_name and runname are trimmed without null checks. A
				// NULL in any of them throws NullPointerException, which passes by the
				// SQLException handler.
				String name = rset.getString(1).trim();
				String clazz = rset.getString(2).trim();
				type = rset.getInt(3);
				String role1 = rset.getString(4);
				String data = rset.getString(5);
				String tablename = rset.getString(6).trim();

				int wlAction = rset.getInt(7);

				String setName = rset.getString(9).trim();
				String runname = rset.getString(10).trim();
				// For component rows the flag column is read as the component id and stored
				// through setFk_com_id.
				comId = rset.getInt(11);

				AbstractCase testcase = null;

				if (type == 2) {// operation
					testcase = new ComponentTreeNode(name);
					testcase.setFk_com_id(comId);
				} else {
					testcase = new TestSet(set, name, clazz, role1, data);
					((TestSet) testcase).setTableName(tablename);
					((TestSet) testcase).setRunName(runname);

					if (type == 0)
						((TestSet) testcase).setTypeTest("allcase_set");
					else if (type == 1)
						((TestSet) testcase).setTypeTest("allset_set");
				}

				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role1 == null ? "" : role1.trim());
				testcase.setDataName(data == null ? "" : data.trim());
				testcase.setScriptName(data == null ? "" : data.trim());
				testcase.setWlAction(wlAction);
				// Work-line cases are reset to an empty string here instead of being read from
				// column 8.
				testcase.addWlCases("");
				testcase.setSetName(setName);

				set.addCase(testcase);
			}

			set.setReadyCaseCount(i);
			set.setInitialized(true);
			sqlstr.delete(0, sqlstr.length());
			conn.commit();
		} catch (SQLException ex) {
			// Both the message and the SQL text are logged before the SQLException is rethrown
			// unchanged.
			log.error(ex.getMessage());
			log.error(new StringBuilder("sql:").append(sqlstr.toString()).append("").toString());
			throw ex;
		} finally {
			closeConnection(rset, null, null);
		}
	}

	// 初始化一个component的数据。
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initComponent(Statement stmt, ComponentTreeNode comp, Integer projectId) throws Exception {

		// Gives a component every data item it can resolve from the run's io table. It reads its
		// own type-4 values, then its input, output and exchange links through
		// getOutAndExchangeDatas, then walks up each ancestor set to pull values assigned to that
		// set. mp_argname collects name-to-item links across the walk so that later rows can
		// follow a chain to the item they end in.
		log.info(new StringBuilder("*************************comp.getName:").append(comp.getName()).append("\n*****************").toString());

		ResultSet rset = null;

		try {
			String database = setDatabase(projectId);

			Map<String, String> mp_argname = new HashMap<String, String>();
			String runName = comp.getRunEnv();

			String ioTable = new StringBuilder(String.valueOf(database)).append(".allrun_set_io").toString();

			// 首先取出所有组件本身定义的数据，这里主要是RP类型的
			String sqlstr = new StringBuilder("select rtrim(substr(name,posstr(name,'.')+1)),value from ").append(ioTable).append(" where ")
					.append("project_id=").append(projectId).append(" ").append("and runname='").append(runName).append("' ").append("and name like '").append(comp.getName())
					.append(".%' ").append("and type=").append(4).append(" ").toString();// com数据

			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				String name = rset.getString(1).trim();
				String value = rset.getString(2).trim();

				comp.setDataItem(name, value);
			}
			// Closed before the helper reuses stmt. Running a new query on a Statement also closes
			// its previous ResultSet under JDBC.
			rset.close();

			getOutAndExchangeDatas(comp, projectId, runName, ioTable, mp_argname, stmt, rset);

			TestSet testset = comp.getACParent();
			while (testset != null) {
				String setname = testset.getName();

				sqlstr = new StringBuilder("select name, assign,value,type from ").append(ioTable).append(" where ").append("project_id=").append(projectId).append(" ")
						.append("and runname='").append(runName).append("' ").append("and assign like '").append(setname).append(".%' ").append("and type in (").append(0)
						.append(",").append(3).append(") ").toString();
				log.debug(new StringBuilder("sql:").append(sqlstr).append("").toString());
				rset = stmt.executeQuery(sqlstr);

				while (rset.next()) {
					String argname = rset.getString(1).trim();

					String dataname = rset.getString(2).trim();
					String rootdataname = null;

					// Dots become '#' so the value matches the key style used in mp_argname. The
					// loop then follows links: if "S#p" maps to "T#r" and "T#r" has no entry, the
					// value is stored under "T#r". If "S#p" has no entry at all, rootdataname
					// stays null and nothing is stored.
					dataname = dataname.replace(".", "#");
					mp_argname.put(argname, dataname);
					while (mp_argname.get(dataname) != null) {
						rootdataname = mp_argname.get(dataname);
						dataname = rootdataname;
					}

					String value = rset.getString(3);

					if (rootdataname != null)
						comp.setDataItem(rootdataname, value);
				}

				sqlstr = new StringBuilder("select rtrim(substr(name,1,posstr(name,'.'))), rtrim(substr(name,posstr(name,'.')+1)),value from ").append(ioTable)
						.append(" where ").append("project_id=").append(projectId).append(" ").append("and runname='").append(runName).append("' ").append("and name like '")
						.append(setname).append(".%' ").append("and type in (").append(4).append(") ").toString();// com数据

				log.debug(new StringBuilder("sql:").append(sqlstr).append("").toString());
				rset = stmt.executeQuery(sqlstr);
				while (rset.next()) {
					// Column 1 is the text up to and including the first '.', and the dot is
					// removed here. A row "S.acct" therefore links "S" to "S#acct" before the same
					// chain walk runs.
					String argname = rset.getString(1).replace(".", "");
					String dataname = argname + "#" + rset.getString(2);

					String rootdataname = null;
					mp_argname.put(argname, dataname);
					while (mp_argname.get(dataname) != null) {
						rootdataname = mp_argname.get(dataname);
						dataname = rootdataname;
					}

					String value = rset.getString(3).trim();

					if (rootdataname != null)
						comp.setDataItem(rootdataname, value);
				}
				// Moving to the next ancestor; the loop ends at a set with no AC parent.
				testset = testset.getACParent();// 取上一级的
			}

		} finally {
			closeConnection(rset, null, null);
		}
	}

	/**
	 * 将已记录的数据池数据回收为未使用状态
	 */
	public void restoreDataToDatapool(Integer projectId) {
		// Resets every pool id held in dataValuePkIdList to unused on a freshly opened session,
		// then commits. An empty or null list leaves the table unchanged. Failures are only
		// logged. The connection is closed, while the session is passed to no close call here.
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			restoreDataToDatapool(projectId, dataValuePkIdList, conn);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			closeConnection(null, null, conn);
		}

	}

	/**
	 * 将指定的数据池数据回收为未使用状态
	 * 
	 * @param projectId
	 * @param dataPkIdList
	 */
	public void restoreDataToDatapool(Integer projectId, List<Integer> dataPkIdList) {
		// Marks the given pool rows unused through TcDataportSynDAO.updateDatapoolValue with flag
		// 0, then commits. Errors are only logged, and closeSession releases the statement,
		// connection and session.
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			TcDataportSynDAO.updateDatapoolValue(stmt, projectId, 0, dataPkIdList);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			closeSession(null, stmt, conn, session);
		}

	}

	/**
	 * 在给定连接上将指定的数据池数据回收为未使用状态
	 * 
	 * @param projectId
	 * @param dataPkIdList
	 * @param conn
	 */
	public void restoreDataToDatapool(Integer projectId, List<Integer> dataPkIdList, Connection conn) {
		// Batch-resets is_used to 0 for each id on the caller's connection. No commit is made
		// here; processFinishedCase commits after calling it. A null or empty list returns before
		// any SQL is built. A SQLException is printed and not rethrown.
		PreparedStatement pstmt = null;
		try {
			if (dataPkIdList == null || dataPkIdList.size() == 0)
				return;
			// projectId is unboxed, so a null projectId throws NullPointerException.
			String sql = new StringBuilder("update ").append(setDatabase(projectId.intValue())).append(".tc_dp_values set is_used = 0 where pk_id =?").toString();
			pstmt = conn.prepareStatement(sql);
			// 回收数据

			for (Integer pkId : dataPkIdList) {
				pstmt.setInt(1, pkId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(null, pstmt, null, null);
		}

	}

	/**
	 * Drops the given ids from the stored list. Either list being null makes this a no-op.
	 */
	public void removeUsedDataPkIdList(List<Integer> dataPkIdList) {
		if (dataValuePkIdList != null && dataPkIdList != null)
			dataValuePkIdList.removeAll(dataPkIdList);
	}

	/**
	 * 根据用例的输入变量从数据池中获取数据项目
	 * 
	 * @param stmt
	 * @param comp
	 * @param projectId
	 * @return 使用过的数据项主键
	 * @throws Exception
	 */
	public List<Integer> getDataFromDatapool(Statement stmt, ComponentTreeNode comp, Integer projectId) throws Exception {
		// Draws pool rows for a component and writes their values straight into its data items. It
		// maps the component's type-0 io links to short field names, keeps only the pool columns
		// that have a matching field, and lets getDataFromPool fetch and mark rows. Returns the
		// ids drawn under use type 1, or null when there was nothing to map.
		ResultSet rset = null;
		List<Integer> dataPkIdList = null;

		TestSet tcase = comp.getACParent();
		// No containsKey guard here, so the parent case's table name must be present in the
		// data-pool map before this is called.
		Map<Integer, Map<String, Integer>> parmList = this.dataPortMap.get(tcase.getTableName());

		String runName = comp.getRunEnv();
		String ioTable = "allrun_set_io";

		// 参数映射，key为属性名称，value为映射的值
		Map<String, String> fieldMap = new HashMap<String, String>();
		if (parmList.size() > 0) {
			String sqlstr = new StringBuilder("select name,assign,value,type from ").append(ioTable).append(" where ").append("project_id=").append(projectId).append(" ")
					.append("and runname='").append(runName).append("' ").append("and assign like '").append(comp.getName()).append(".%' ").append("and type=").append(0)
					.toString();
			log.debug(new StringBuilder("数据池—sql:").append(sqlstr).toString());
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				String key = rset.getString(1).trim().replace(".", "#");
				String value = rset.getString(2).trim().replace(".", "#");
				// Only the last segment of each side is kept: name "S#c1.acct" gives key "acct",
				// and assign "c1.accountNo" gives "accountNo". Later rows with the same key
				// overwrite earlier ones.
				fieldMap.put(key.substring(key.lastIndexOf("#") + 1), value.substring(value.lastIndexOf("#") + 1));
			}
			rset.close();
			if (fieldMap.size() > 0) {

				// 删除用例中没有对应输入变量的数据属性
				parmList = removeOtherRelationInCase(parmList, fieldMap);

				// 从数据池中获取数据项目的属性值
				dataPkIdList = getDataFromPool(stmt, comp, projectId, parmList, fieldMap);
			}
			return dataPkIdList;
		}
		return dataPkIdList;

	}

	/**
	 * 将已获取的数据池数据赋给组件的输入变量
	 * 
	 * @param comp
	 * @param projectId
	 * @param dataPortValueMap
	 * @throws Exception
	 */
	public void getDataFromDatapool(ComponentTreeNode comp, Integer projectId, Map<String, String> dataPortValueMap) throws Exception {
		// Applies values already drawn into the supplied map to the component, on its own session.
		// For each type-0 io link, the item named by the assign's last segment gets the map value
		// keyed by the name's last segment. A key missing from the map stores null. Cases without
		// a pool mapping return before any connection is opened.
		ResultSet rset = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		TestSet tcase = comp.getACParent();
		if (!dataPortMap.containsKey(tcase.getTableName()))// 该用例未使用数据池中的数据
			return;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// 数据库名称
			String database = setDatabase(projectId);

			Map<Integer, Map<String, Integer>> parmList = this.dataPortMap.get(tcase.getTableName());

			String runName = comp.getRunEnv();
			String ioTable = new StringBuilder(String.valueOf(database)).append(".allrun_set_io").toString();
			if (parmList.size() > 0) {
				String sqlstr = new StringBuilder("select name,assign,value,type from ").append(ioTable).append(" where ").append("project_id=").append(projectId).append(" ")
						.append("and runname='").append(runName).append("' ").append("and assign like '").append(comp.getName()).append(".%' ").append("and type=").append(0)
						.toString();
				log.debug(new StringBuilder("数据池—sql:").append(sqlstr).append("").toString());
				rset = stmt.executeQuery(sqlstr);

				while (rset.next()) {
					String key = rset.getString(1).trim().replace(".", "#");
					String value = rset.getString(2).trim().replace(".", "#");
					key = key.substring(key.lastIndexOf("#") + 1);
					value = value.substring(value.lastIndexOf("#") + 1);
					comp.setDataItem(value, dataPortValueMap.get(key));
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}

	}

	/**
	 * 删除用例中没有对应输入变量的数据属性。
	 * 
	 * @param parmList
	 * @param fieldMap
	 * @return
	 */
	private Map<Integer, Map<String, Integer>> removeOtherRelationInCase(Map<Integer, Map<String, Integer>> parmList, Map<String, String> fieldMap) {
		// Rebuilds the pool mapping so that each pool keeps only fields present in fieldMap, plus
		// "useType". A pool survives only when more than one entry remains. Example: {useType:1,
		// acct:3, name:4} with fieldMap {acct} gives {useType:1, acct:3}, while {useType:1,
		// name:4} is dropped.
		Map<Integer, Map<String, Integer>> newParamList = new HashMap<Integer, Map<String, Integer>>();
		Iterator<Map.Entry<Integer, Map<String, Integer>>> iter = parmList.entrySet().iterator();
		List<Integer> dataPortIDList = new ArrayList<Integer>();
		while (iter.hasNext()) {
			Map<String, Integer> newParamMap = new HashMap<String, Integer>();
			Map.Entry<Integer, Map<String, Integer>> entry = iter.next();
			Map<String, Integer> paramMap = entry.getValue();
			Iterator<String> keyIter = paramMap.keySet().iterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				if (!fieldMap.containsKey(key)) {
					if (!key.equals("useType"))
						continue;

				}
				newParamMap.put(key, paramMap.get(key));
			}
			if (newParamMap.size() > 1) {

				newParamList.put(entry.getKey(), newParamMap);
			}
		}
		return newParamList;
	}

	/**
	 * 从数据池中获取数据项目的属性值，赋给组件并标记为已使用
	 * 
	 * @param stmt
	 * @param comp
	 * @param projectId
	 * @param paramMap
	 * @param fieldMap
	 */
	private List<Integer> getDataFromPool(Statement stmt, ComponentTreeNode comp, Integer projectId, Map<Integer, Map<String, Integer>> paramMap, Map<String, String> fieldMap)
			throws Exception {
		// For each pool, selects pk_Id and the mapped value columns, takes the first row, copies
		// each column into the component item named by fieldMap, increments that row's is_used and
		// records its id. A pool with no row throws an Exception naming the pool, or a generic
		// message when the pool row itself is missing.
		ResultSet rset = null;
		List<Integer> dataPkIdList = new ArrayList<Integer>();

		// 获取SQL语句
		Iterator<Map.Entry<Integer, Map<String, Integer>>> iter = paramMap.entrySet().iterator();
		StringBuffer sb = new StringBuffer();
		while (iter.hasNext()) {
			sb.append("select pk_Id");
			Map.Entry<Integer, Map<String, Integer>> entry = iter.next();
			Map<String, Integer> valueParamMap = entry.getValue();
			Iterator<Map.Entry<String, Integer>> paramIter = valueParamMap.entrySet().iterator();
			// 数据项的使用方式
			int dataPortUseType = valueParamMap.get("useType");
			while (paramIter.hasNext()) {
				Map.Entry<String, Integer> paramEntry = paramIter.next();
				if (paramEntry.getKey().equals("useType"))
					continue;
				sb.append(",value").append(paramEntry.getValue());
			}
			// Example for pool 7, project 5, {useType:2, acct:3}: "select pk_Id,value3 from
			// tc_dp_values where fk_dp_id = 7 and projectId=5 order by is_used fetch first 1 rows
			// only". Use type 1 instead filters is_used = 0. Any other use type adds no filter or
			// limit, and the first returned row is used.
			sb.append(" from tc_dp_values where fk_dp_id = ").append(entry.getKey()).append(" and projectId=").append(projectId);
			switch (dataPortUseType) {
			case 1:
				sb.append(" and is_used = 0").append(" fetch first 1 rows only");
				break;
			case 2:
				sb.append(" order by is_used").append(" fetch first 1 rows only");
				break;
			}
			rset = stmt.executeQuery(sb.toString());
			int dataPkId = 0;
			if (rset.next()) {
				dataPkId = rset.getInt("pk_Id");
				paramIter = valueParamMap.entrySet().iterator();

				while (paramIter.hasNext()) {
					Map.Entry<String, Integer> paramEntry = paramIter.next();
					if (paramEntry.getKey().equals("useType"))
						continue;
					String dataName = fieldMap.get(paramEntry.getKey());
					// A field with no mapped item sets the id to 0 and stops copying. The row is
					// then not marked as used, but a 0 is still added to the returned list under
					// use type 1.
					if (dataName == null) {
						dataPkId = 0;
						break;
					}
					comp.setDataItem(dataName, rset.getString(new StringBuilder("value").append(paramEntry.getValue()).toString()));
				}
				sb.delete(0, sb.length());
				if (dataPkId > 0) {
					sb.append("update tc_dp_values set is_used = is_used+1 where pk_id =").append(dataPkId);
					stmt.execute(sb.toString());
				}

				sb.delete(0, sb.length());
				// Only rows drawn under use type 1 are returned. Those are the ids a failed case
				// can later give back through restoreDataToDatapool.
				if (dataPortUseType == 1)

					dataPkIdList.add(dataPkId);

			} else {

				// 没有可用数据时，报告数据池名称
				sb.delete(0, sb.length());
				sb.append("select name from tc_dataport where pk_id=").append(entry.getKey()).append(" and project_Id=").append(projectId);
				rset = stmt.executeQuery(sb.toString());
				if (rset.next())
					throw new Exception(new StringBuilder("数据池:\"").append(rset.getString(1)).append(" 已全部被使用或者准备数据不够，请补充").toString());
				else
					throw new Exception("数据池中   已全部被使用");
			}
		}
		return dataPkIdList;

	}

	/**
	 * 将已获取的数据池数据赋给组件的输入变量
	 * 
	 * @param stmt
	 * @param comp
	 * @param mp_argname
	 * @param projectId
	 */
	public void getDataFromDatapool(Statement stmt, ComponentTreeNode comp, Map<String, String> mp_argname, Integer projectId) throws Exception {
		// Same assignment as the session variant above, but it runs on the caller's statement and
		// reads values from the dataPortValueMap field. The parent case must have a pool mapping,
		// otherwise it returns at once. Here dots are replaced before trimming.
		ResultSet rset = null;

		TestSet tcase = comp.getACParent();
		if (!dataPortMap.containsKey(tcase.getTableName()))// 该用例未使用数据池中的数据
			return;
		String database = setDatabase(projectId);

		Map<Integer, Map<String, Integer>> parmList = this.dataPortMap.get(tcase.getTableName());

		String runName = comp.getRunEnv();

		String ioTable = new StringBuilder(String.valueOf(database)).append(".allrun_set_io").toString();

		if (parmList.size() > 0) {
			String sqlstr = new StringBuilder("select name,assign,value,type from ").append(ioTable).append(" where ").append("project_id=").append(projectId).append(" ")
					.append("and runname='").append(runName).append("' ").append("and assign like '").append(comp.getName()).append(".%' ").append("and type=").append(0)
					.toString();
			log.debug(new StringBuilder("数据池—sql:").append(sqlstr).append("").toString());
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				String key = rset.getString(1).replace(".", "#").trim();
				String value = rset.getString(2).replace(".", "#").trim();
				key = key.substring(key.lastIndexOf("#") + 1);
				value = value.substring(value.lastIndexOf("#") + 1);
				comp.setDataItem(value, dataPortValueMap.get(key));
			}
			rset.close();
		}
	}

	/**
	 * 读取所有的输出出参和交换变量
	 * 
	 * @param set
	 * @param projectId
	 * @param runName
	 * @param ioTable
	 * @param mp_argname
	 * @param stmt
	 * @param rset
	 */
	private void getOutAndExchangeDatas(AbstractCase set, Integer projectId, String runName, String ioTable, Map<String, String> mp_argname, Statement stmt, ResultSet rset) {
		// Registers a set's input, output and exchange links from the run's io table. The first
		// query takes rows whose assign starts with "<set>." and type 0 or 3. The second takes
		// type-3 rows named "<set>..." and type-1 rows assigned to the set, marking return data
		// and mapping input to output. Any exception is printed and swallowed, leaving the set
		// partly filled.
		String sqlstr;

		try {
			sqlstr = new StringBuilder("select name,assign,value,type from ").append(ioTable).append(" where ").append("project_id=").append(projectId).append(" ")
					.append("and runname='").append(runName).append("' ").append("and assign like '").append(set.getName()).append(".%' ").append("and (type =").append(3)
					.append(" or type=").append(0).append(")").toString();

			log.debug(new StringBuilder("sql:").append(sqlstr).append("").toString());
			rset = stmt.executeQuery(sqlstr);// 输入出参
			while (rset.next()) {
				String argname = rset.getString(1).trim();

				String dataname = rset.getString(2).trim();

				// Type 3: the assign side, with '#' for '.', becomes the exchange key and the name
				// becomes its value. The key is also marked as waiting for a value. Both switch
				// branches do the same work.
				if (rset.getInt("type") == 3) {
					// exchange
					String value = argname.replace(".", "#");
					String key = dataname.replace(".", "#");
					switch (set.getType()) {
					case 2:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
						break;
					default:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
						break;
					}
				} else {
					// Type 0: the name is mapped to the assign. Only components (type 2) also
					// store the short item name in mp_argname and take the row's value; e.g. name
					// "S.in", assign "c1.acct" gives item "acct".
					dataname = dataname.replace(".", "#");
					set.setInputOutMap(argname, dataname);

					String value;

					switch (set.getType()) {
					case 2:
						dataname = dataname.substring(dataname.lastIndexOf("#") + 1, dataname.length());

						mp_argname.put(argname, dataname);

						value = rset.getString(3);
						set.setDataItem(dataname, value);
						break;
					default:
						break;
					}
				}
			}
			// query from exchange and exchanged from other cases
			sqlstr = new StringBuilder("select name,assign,type from ").append(ioTable).append(" where ").append("project_id=").append(projectId).append(" ")
					.append("and runname='").append(runName).append("' ").append("and ((name like '").append(set.getName()).append(".%' and type = ").append(3).append(")")
					.append(" or (assign like '").append(set.getName()).append(".%' and type = ").append(1).append("))").toString();

			log.debug(new StringBuilder("sql:").append(sqlstr).append("").toString());
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				// Type-3 rows mark the name itself as return data when the set already knows it.
				// Type-1 rows mark the assign side and record name to assign in the input/output
				// map.
				String value = rset.getString(1).trim().replace(".", "#");
				if (rset.getInt("type") == 3) {
					if (set.isReturnDataExist(value)) {
						switch (set.getType()) {
						case 2:
							set.setReturnData(value);
							break;
						default:
							set.setReturnData(value);
							break;
						}
					}
				} else {
					String value2 = rset.getString(2).trim().replace(".", "#");
					if (set.isReturnDataExist(value2))
						set.setReturnData(value2);
					set.setInputOutMap(value, value2);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 初始化组件的数据
	 * 
	 * @param comp
	 * @param projectId
	 */

	public void initComponent(ComponentTreeNode comp, Integer projectId) {
		// Session wrapper for the private initComponent. It opens a statement, loads the data and
		// closes both statement and connection. Exceptions are printed, not thrown, so callers get
		// no sign of failure.
		Statement stmt = null;
		Connection conn = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();

			initComponent(stmt, comp, projectId);

		} catch (Exception sqle) {
			sqle.printStackTrace();
		} finally {

			closeConnection(null, stmt, conn);
		}
	}

	/**
	 * 
	 * @param tcase
	 * @param projectId
	 */
	public void exposeCaseData(AbstractCase tcase, Integer projectId) {
		// Works only for cases that have both an AC parent and a tree parent; otherwise it returns
		// before or after opening the connection. It reads the type-1 assigns and type-3 names in
		// the parent table's _io table that start with "<case>.", and forms for each an update
		// carrying the case's data item.
		if (tcase.getACParent() == null)
			return;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		String sqlstr;
		try {
			conn = session.connection();
			stmt = conn.createStatement();

			if (tcase.getParent() == null)
				return;
			tcase.getACParent().getTableName();
			String ioTable = new StringBuilder(String.valueOf(tcase.getACParent().getTableName())).append("_io").toString();

			// 给用例赋值
			sqlstr = new StringBuilder("select assign from ").append(ioTable).append(" where type = 1 and assign like '").append(tcase.getName()).append(".%'").toString();
			rs = stmt.executeQuery(sqlstr);
			while (rs.next()) {
				String as = rs.getString(1);
				// The LIKE pattern guarantees a '.', so assigns[1] exists. "c1.acct" gives "acct",
				// and "c1.a.b" gives "a".
				String[] assigns = as.split("\\.");
				sqlstr = new StringBuilder("update ").append(ioTable).append(" set value = '").append(tcase.getDataItem(assigns[1])).append("' where type = 1 and assign ='")
						.append(as).append("'").toString();
				stmt.equals(sqlstr);
			}

			// 给测试集赋值
			sqlstr = new StringBuilder("select name from ").append(ioTable).append(" where type = 3 and name like '").append(tcase.getName()).append(".%'").toString();
			rs = stmt.executeQuery(sqlstr);
			while (rs.next()) {
				String as = rs.getString(1);
				String[] assigns = as.split("\\.");
				sqlstr = new StringBuilder("update ").append(ioTable).append(" set value = '").append(tcase.getDataItem(assigns[1])).append("' where type = 3 and name ='")
						.append(as).append("'").toString();
				stmt.equals(sqlstr);
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			closeConnection(rs, stmt, conn);
		}
	}

	/**
	 * Return RoleUser node which has the role role and the user userName
	 */
	@SuppressWarnings("unchecked")
	@Override
	public RoleUser getUserEnterCase(String roleName, String userName, Integer projectId, String runName) {
		// Session wrapper for getUserEnterCase; the connection is closed afterwards.
		Connection conn = null;

		RoleUser testcase = null;
		try {
			conn = session.connection();
			testcase = getUserEnterCase(roleName, userName, runName, projectId, conn);
			return testcase;
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * 得到指定角色的用户
	 */
	@SuppressWarnings("unchecked")
	@Override
	public RoleUser getUserEnterCase(String roleName, String userName, String runName, Integer projectId, Connection conn) {
		// Picks a user of the role who is still free in this run and builds the RoleUser entry
		// case for them. The first matching state-0 user of the run in allrun_roleuser is taken,
		// their argtype-0 arguments are loaded, children are loaded by initTestSet2, and the user
		// is set to state 1 so the next call picks someone else. Any failure returns null.
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;

		RoleUser testcase = null;

		// A three-character "lv_" or "en_" prefix is stripped from both names, e.g. "en_admin"
		// becomes "admin". roleName is dereferenced before the try block, so it must not be null.
		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}
		if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_"))) {
			userName = userName.substring(3);
		}
		try {
			String userTable = new StringBuilder(String.valueOf(DefaultSchema.getDatabase(projectId))).append(".allrun_roleuser").toString();

			// 获取查询条件
			String userCond = "";
			String roleCond = "";
			if (userName != null && !userName.equals("")) {
				userCond = " and username = ?";
			}
			if (roleName != null) {
				roleCond = " and rolename = ?";
			}
			// 获取用户ID
			String sqlstr = new StringBuilder("SELECT B.username ,A.loginname ,A.logintable FROM ").append(DefaultSchema.getDatabase(projectId)).append(".role A, ")
					.append(userTable).append(" B ").append("WHERE A.name = B.rolename ").append("AND A.project_id = B.project_id ").append("AND B.state = 0 AND B.argtype=? ")
					.append("AND A.project_id =?").append(roleCond).append(userCond).append(" AND B.set_Name = ?").toString();
			// 使用参数方式
			pstmt = conn.prepareStatement(sqlstr);

			// Placeholders are numbered in the order the conditions were appended: argtype 1,
			// project 2, then role, then user when present, then run. With both names given, run
			// is parameter 5; without a user, it is 4.
			pstmt.setInt(1, 2);
			pstmt.setInt(2, projectId);
			int i = 3;
			if (roleName != null) {
				pstmt.setString(i++, roleName);
			}
			if (userName != null && !userName.equals("")) {
				pstmt.setString(i++, userName);
			}
			pstmt.setString(i, runName);
			logger.info(new StringBuilder("sql:").append(sqlstr).append("").toString());
			rset = pstmt.executeQuery();
			if (rset != null && rset.next()) {
				// 把en_加在用户名的前面，解决和ROLE表相同的问题
				String name = new StringBuilder("en_").append(rset.getString(1)).toString();
				String clazz = rset.getString(2);
				String data = rset.getString(3);
				userName = rset.getString(1);

				testcase = new RoleUser(name, clazz, data);
				testcase.setACParent(null);
				testcase.setRunName(runName);
				testcase.setTableName(data);
				testcase.setUser(userName);
			}
			if (testcase == null) {
				return null;
			}
			rset.close();
			pstmt.close();
			String sqlstr1 = new StringBuilder("select argname, argvalue from ").append(userTable).append(" where ").append("userName = ? and argtype = ? and project_id=? and set_Name = ?")
					.toString();

			logger.info(new StringBuilder("sql:").append(sqlstr1).append("").toString());
			pstmt = conn.prepareStatement(sqlstr1);
			pstmt.setString(1, userName);
			pstmt.setInt(2, 0);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);

			rset = pstmt.executeQuery();

			Vector<Argument> args = new Vector<Argument>();
			while (rset.next()) {

				args.add(new Argument(0, rset.getString(1), rset.getString(2)));
			}
			rset.close();
			pstmt.close();
			stmt = conn.createStatement();
			// initTestSet2 commits on this connection. The state update that follows is not
			// committed inside this method.
			this.initTestSet2(conn, stmt, testcase, args, projectId);

			// 更新测试集合状态
			sqlstr1 = new StringBuilder("update ").append(userTable).append(" set State = 1")
					.append(" where State=0 and roleName = ? and userName = ? and  project_id=? and set_Name = ?").toString();

			logger.info(new StringBuilder("sql:").append(sqlstr1).toString());
			pstmt = conn.prepareStatement(sqlstr1);

			pstmt.setString(1, roleName);
			pstmt.setString(2, userName);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);
			pstmt.executeUpdate();
			pstmt.close();
			return testcase;
		} catch (SQLException se) {
			se.printStackTrace();
			logger.error("获取用户", se);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("获取用户", e);
			return null;
		} finally {
			closeConnection(null, stmt, null);
			closeConnection(rset, pstmt, null);
		}
	}

	/**
	 * 设置运行态状态
	 * 
	 * @param runName
	 * @param state
	 */
	@Override
	public void setRunEnvState(String runName, int state, Integer projectId) {
		// Session wrapper for setRunEnvState; closes the connection afterwards.
		Connection conn = null;

		try {
			conn = session.connection();

			this.setRunEnvState(conn, runName, state, projectId);
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * 设置运行态状态
	 * 
	 * @param runName
	 * @param state
	 */
	protected void setRunEnvState(Connection conn, String runName, int state, Integer projectId) {
		// Sets the run's state, resets maxReqLevel to -1 and stamps finish with the current time.
		// Errors are printed only, and no commit is made here.
		PreparedStatement stmt = null;
		String sqlstr;
		try {
			int maxReqLevel = -1;
			if ((state == 4) || (state == 3)) {
				tableIndex.clear();
			}
			sqlstr = new StringBuilder("update ").append(DefaultSchema.getDatabase(projectId)).append(".allrun set state = ").append(state).append(",maxReqLevel = ")
					.append(maxReqLevel).append(",finish = '").append(StringUtil.getNow()).append("' where ").append("project_Id = ").append(projectId)
					.append(" and runName=?").toString();

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			stmt.execute();

		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			closeConnection(null, stmt, null);
		}
	}

	/**
	 * 获取需要运行的用例，有依赖关系的用例排在其依赖用例之后
	 * 
	 * @param stmt
	 * @param set
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Vector<AbstractCase> getCasesToRun2(Statement stmt, TestSet set, int[] caseTypes, Integer projectId) throws Exception {
		// Orders a set's children so that each case comes after the cases it depends on.
		// Dependencies with depend_state 0 are read into a case-to-prerequisites map. Components
		// get their run name and data first. Cases with dependencies are expanded through
		// getDepends, and independent cases are appended at the end. Example: children A, B, C
		// with B depending on A give [A, B, C].
		ResultSet rset = null;
		String sqlstr = null;

		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		Vector<AbstractCase> vctntmp = new Vector<AbstractCase>();

		Map<String, Vector<String>> dependMap = new HashMap<String, Vector<String>>();

		try {
			String database = setDatabase(projectId);

			sqlstr = new StringBuilder("select case_Name,depend from ").append(database).append(".allrun_set_dep where project_id=").append(projectId).append(" and runname='")
					.append(set.getRunName()).append("' and set_name='").append(set.getTableName()).append("' and depend_state=").append(0).toString();

			rset = stmt.executeQuery(sqlstr);

			while (rset.next()) {
				// A case listed with several prerequisites collects them all in one Vector, in row
				// order.
				Vector<String> depends = dependMap.get(rset.getString(1).trim());
				if (depends == null) {
					depends = new Vector<String>();
					dependMap.put(rset.getString(1).trim(), depends);
				}
				depends.add(rset.getString(2).trim());
			}
			// vctn包含的是所有没有前提条件的用例和有前条件但是可以执行的用例
			// vctntmp里面是没有依赖关系的用例
			Map<String, String> addedMap = new HashMap<String, String>();
			List<AbstractCase> existRelationMap = new ArrayList<AbstractCase>();
			for (Enumeration enumer = set.children(); enumer.hasMoreElements();) {
				AbstractCase ac = (AbstractCase) enumer.nextElement();

				if (ac instanceof ComponentTreeNode) {
					((ComponentTreeNode) ac).setRunEnv(set.getRunName());
					initComponent(stmt, (ComponentTreeNode) ac, projectId);
				}
				if (dependMap.containsKey(ac.getName()) || addedMap.containsKey(ac.getName())) {
					existRelationMap.add(ac);
				} else {
					vctntmp.add(ac);
				}
			}
			// Prerequisites are added before the case itself, and addedMap keeps each name from
			// being added twice when several cases share a prerequisite.
			for (AbstractCase as : existRelationMap) {
				getDepends(as.getName(), set, vctn, dependMap, as, addedMap, stmt, projectId);// 获得依赖用例
				if (!addedMap.containsKey(as.getName())) {
					addedMap.put(as.getName(), as.getName());
					vctn.add(as);
				}
			}
			for (int i = 0; i < vctntmp.size(); i++) {
				AbstractCase ac = (AbstractCase) vctntmp.get(i);
				if (addedMap.containsKey(ac.getName())) {
					// Removing shifts later elements down, so the index is stepped back to revisit
					// the current slot.
					vctntmp.remove(i--);
				}
			}
			if (vctntmp.size() > 0) {
				vctn.addAll(vctntmp);
			}

			return vctn;
		} finally {
			closeConnection(rset, null, null);
		}
	}

	/**
	 * Draws pool rows for the component's parent case into the shared dataPortValueMap and records
	 * the drawn ids on that case. Cases whose table has no pool mapping return at once.
	 * getDataFromDatapool(Statement, ..., Map, ...) later applies the drawn values.
	 */
	public void getDataPortValueForCase(Statement stmt, ComponentTreeNode comp, Integer projectId) throws Exception {

		TestSet tcase = comp.getACParent();

		// 该用例未使用数据池中的数据
		if (!dataPortMap.containsKey(tcase.getTableName())) {
			return;
		}
		if (dataPortValueMap == null)
			dataPortValueMap = new HashMap<String, String>();
		if (dataValuePkIdList == null)
			dataValuePkIdList = new ArrayList<Integer>();
		Map<Integer, Map<String, Integer>> parmList = this.dataPortMap.get(tcase.getTableName());

		if (parmList.size() > 0) {
			// 从数据池中获取数据项目的属性值
			List<Integer> dataPkIdList = getDataFromPool1(stmt, comp, projectId, parmList, dataPortValueMap);
			tcase.setDataPkIdList(dataPkIdList);
		}
	}

	/**
	 * Session variant that fills the supplied map instead of the field and stores the drawn ids on
	 * the parent case. There is no containsKey guard here, so the parent's table must have a pool
	 * mapping. A SQLException is logged and rethrown; other exceptions, such as an exhausted pool,
	 * propagate unlogged.
	 */
	public void getDataPortValueForCase(ComponentTreeNode comp, Integer projectId, Map<String, String> dataPortValueMap) throws Exception {
		TestSet tcase = comp.getACParent();
		Connection conn = null;
		Session session = null;
		Statement stmt = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			Map<Integer, Map<String, Integer>> parmList = this.dataPortMap.get(tcase.getTableName());
			if (parmList.size() > 0) {
				// 从数据池中获取数据项目的属性值
				List<Integer> dataPkIdList = getDataFromPool1(stmt, comp, projectId, parmList, dataPortValueMap);
				tcase.setDataPkIdList(dataPkIdList);
			}
		} catch (SQLException ex) {
			log.error("数据池数据不足");
			throw ex;
		} finally {
			closeSession(null, stmt, conn, session);
		}

	}

	/**
	 * 此方法用于获取数据项目，根据配置调用此方法。conn需要是手动提交模式
	 * 
	 * 
	 * @param stmt
	 * @param comp
	 * @param projectId
	 * @param paramMap
	 * @param dataPortValueMap
	 * @return
	 * @throws Exception
	 */
	private List<Integer> getDataFromPool1(Statement stmt, ComponentTreeNode comp, Integer projectId, Map<Integer, Map<String, Integer>> paramMap, Map<String, String> dataPortValueMap)
			throws Exception {
		// Same drawing as getDataFromPool, with schema-qualified tables and row_index as a
		// tie-break. Values are trimmed and stored by pool field name instead of being written to
		// the component. Each drawn row is marked through TcDataportSynDAO.updateDatapoolValue
		// with flag 1. A NULL value column throws NullPointerException at the trim.
		ResultSet rset = null;

		List<Integer> returnDataList = new ArrayList<Integer>();

		String database = setDatabase(projectId);

		// 获取SQL语句
		Iterator<Map.Entry<Integer, Map<String, Integer>>> iter = paramMap.entrySet().iterator();
		StringBuffer sb = new StringBuffer();

		while (iter.hasNext()) {
			sb.append("select pk_Id");
			Map.Entry<Integer, Map<String, Integer>> entry = iter.next();
			Map<String, Integer> valueParamMap = entry.getValue();
			Iterator<Map.Entry<String, Integer>> paramIter = valueParamMap.entrySet().iterator();
			int dataPortUseType = valueParamMap.get("useType");
			while (paramIter.hasNext()) {
				Map.Entry<String, Integer> paramEntry = paramIter.next();
				if (paramEntry.getKey().equals("useType"))
					continue;
				sb.append(",value").append(paramEntry.getValue());
			}
			// Example for pool 7, project 5, {useType:1, acct:3}: "... from <schema>.tc_dp_values
			// where fk_dp_id = 7 and projectId=5 and is_used = 0 order by row_index fetch first 1
			// rows only". Use type 2 instead orders by is_used and then row_index.
			sb.append(" from ").append(database).append(".tc_dp_values where fk_dp_id = ").append(entry.getKey()).append(" and projectId=").append(projectId);
			switch (dataPortUseType) {
			case 1:
				sb.append(" and is_used = 0").append(" order by row_index fetch first 1 rows only");
				break;
			case 2:
				sb.append(" order by is_used,row_index fetch first 1 rows only");
				break;
			}
			rset = stmt.executeQuery(sb.toString());
			int dataPkId = 0;
			if (rset.next()) {
				dataPkId = rset.getInt("pk_Id");
				paramIter = valueParamMap.entrySet().iterator();

				while (paramIter.hasNext()) {
					Map.Entry<String, Integer> paramEntry = paramIter.next();
					if (paramEntry.getKey().equals("useType"))
						continue;
					dataPortValueMap.put(paramEntry.getKey(), rset.getString(new StringBuilder("value").append(paramEntry.getValue()).toString()).trim());
				}
				sb.delete(0, sb.length());
				// An id of 0 is not passed for marking, but under use type 1 it is still added to
				// the returned list.
				if (dataPkId > 0) {

					List<Integer> dataPkIdList = new ArrayList<Integer>(1);
					dataPkIdList.add(dataPkId);
					TcDataportSynDAO.updateDatapoolValue(stmt, projectId, 1, dataPkIdList);
				}

				sb.delete(0, sb.length());
				if (dataPortUseType == 1)

					returnDataList.add(dataPkId);

			} else {

				// 没有可用数据时，报告数据池名称
				sb.delete(0, sb.length());
				sb.append("select name from ").append(database).append(".tc_dataport where pk_id=").append(entry.getKey()).append(" and project_Id=").append(projectId);
				rset = stmt.executeQuery(sb.toString());
				if (rset.next())
					throw new Exception(new StringBuilder("数据池:\"").append(rset.getString(1)).append(" 已全部被使用或者准备数据不够，请补充").toString());
				else
					throw new Exception("数据池中   已全部被使用");
			}
		}

		return returnDataList;

	}

	@SuppressWarnings("unchecked")
	private void getDepends(String rootName, TestSet set, Vector<AbstractCase> vctn, Map dependMap, AbstractCase ac, Map addedMap, PreparedStatement stmt) throws Exception {
		if (dependMap.get(ac.getName()) == null)
			return;
		Vector<String> depends = (Vector<String>) dependMap.get(ac.getName());
	}

	/*
	 * 递归方法，捕获所有的依赖用例 @param rootName：需要运行的测试集合
	 */
	@SuppressWarnings("unchecked")
	private void getDepends(String rootName, TestSet set, Vector<AbstractCase> vctn, Map dependMap, AbstractCase ac, Map addedMap, Statement stmt, Integer projectId) throws Exception {

		// Depth-first walk that adds every prerequisite of ac to vctn before returning, each name
		// once through addedMap. Example: A depends on B and B on C; the walk from A adds C and
		// then B, and the caller adds A. Recursion stops when a prerequisite is the root itself.
		// set.getCase must find each prerequisite, or the name lookup throws NullPointerException.
		if (dependMap.get(ac.getName()) == null)
			return;
		Vector<String> depends = (Vector<String>) dependMap.get(ac.getName());
		if (depends != null) {
			for (String value : depends) {
				AbstractCase acbefore = set.getCase(value);

				if (!rootName.equals(acbefore.getName()))
					getDepends(rootName, set, vctn, dependMap, acbefore, addedMap, stmt, projectId);

				if (addedMap.get(value) == null) {
					vctn.add(acbefore);
					addedMap.put(value, value);
				}

			}
		}
	}

	/**
	 * Turns off auto-commit, delegates and commits. A SQLException is rolled back and null
	 * returned; other exceptions return null without a rollback. The connection is always closed.
	 */
	@Override
	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] caseTypes, Integer projectId) {

		Connection conn = null;
		Vector<AbstractCase> vctn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);

			vctn = this.getCasesToRun1(set, caseTypes, projectId, conn);

			conn.commit();
			return vctn;
		} catch (SQLException se) {
			if (conn != null)
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			se.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * 改进的发现依赖节点的逻辑，根据不同的测试集，获取所有的不存在依赖关系的用例。
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] caseTypes, Integer projectId, Connection conn) throws Exception {
		// Returns the ready cases of a set whose dependencies are all settled, and claims them. A
		// case qualifies when case_state is 0 and none of its dependency rows has a depend_state
		// outside 2, 3 and 4, so a case without dependency rows qualifies. Matching children are
		// set to case_state 1 in one update, their components are initialised, and the work is
		// committed. A SQLException rolls back and returns null.
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		try {
			String caseTypeCond = "";
			if (caseTypes != null && caseTypes.length > 0) {
				caseTypeCond = " and case_type in(";
				for (int i = 0; i < caseTypes.length; i++) {
					caseTypeCond = new StringBuilder(caseTypeCond).append(caseTypes[i]).toString();
					if (i < caseTypes.length - 1)
						caseTypeCond = new StringBuilder(caseTypeCond).append(",").toString();
				}
				caseTypeCond = new StringBuilder(caseTypeCond).append(") ").toString();
			}

			sqlstr = "select distinct a.case_name, a.table_name from allrun_set a where a.case_state=? and a.project_id=? and a.runname=? and a.set_name=? and not exists (select 1 from allrun_set_dep b where b.case_name=a.case_name and b.project_id=a.project_id and b.set_name=a.set_name and b.runname=a.runname and b.depend_state not in (?,?,?))";

			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, 0);
			stmt.setInt(2, projectId);
			stmt.setString(3, set.getRunName());
			stmt.setString(4, set.getTableName());
			stmt.setInt(5, 2);
			stmt.setInt(6, 3);
			stmt.setInt(7, 4);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String name = rset.getString(1);
				AbstractCase testcase = set.getCase(name);
				// Names with no matching child node in the in-memory set are skipped and stay at
				// state 0.
				if (testcase == null) {
					continue;
				}
				vctn.add(testcase);
			}

			if (vctn.size() > 0) {
				StringBuffer sb = new StringBuffer();
				// One placeholder per selected case: three cases give "?,?,?". Parameter 1 is the
				// new state, so names bind from index 2 onward.
				for (int i = 0; i < vctn.size(); i++) {
					sb.append('?');
					if (i < vctn.size() - 1)
						sb.append(',');
				}
				sqlstr = new StringBuilder("update allrun_set set case_state = ? where case_name in (").append(sb.toString()).append(") and project_id=").append(projectId)
						.append(" and ").append("runname='").append(set.getRunName()).append("' and set_name='").append(set.getTableName()).append("'")
						.toString();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setInt(1, 1);
				for (int i = 0; i < vctn.size(); i++) {
					stmt.setString(i + 2, vctn.get(i).getName());
				}
				stmt.execute();
				Iterator<AbstractCase> ictn = vctn.iterator();
				AbstractCase ac = null;
				while (ictn.hasNext()) {
					ac = ictn.next();
					if (ac instanceof ComponentTreeNode) {
						((ComponentTreeNode) ac).setRunEnv(set.getRunName());
						initComponent(stmt, (ComponentTreeNode) ac, projectId);
					}
				}

			}

			conn.commit();
			return vctn;
		} catch (SQLException se) {
			if (conn != null)
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			se.printStackTrace();
			return null;
		} finally {
			closeConnection(rset, stmt, null);
		}
	}

	/**
	 * 获取用户退出时执行的用例
	 * 
	 * @param roleName
	 * @param userName
	 */
	@Override
	public RoleUser getUserLeaveCase(String roleName, String userName, Integer projectId, String runName) {
		// Session wrapper for getUserLeaveCase. Exceptions return null and the connection is
		// closed.
		Connection conn = null;
		RoleUser testcase = null;
		try {
			conn = session.connection();
			testcase = getUserLeaveCase(roleName, userName, runName, projectId, conn);
			return testcase;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * Builds the leave case for a role user from the project definitions in role and roleuser, not
	 * from the per-run copy. There is no state or run filter, and the first matching row wins. The
	 * node is named "lv_" plus the username and uses the role's logout class and table. Its
	 * arguments come from argtype-1 rows, and initTestSet2 loads its children. No user state is
	 * changed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public RoleUser getUserLeaveCase(String roleName, String userName, String runName, Integer projectId, Connection conn) {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;

		RoleUser testcase = null;

		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}
		if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_"))) {
			userName = userName.substring(3);
		}
		try {

			// 配置角色信息的表
			String roleTable = "role";
			// 配置角色用户值
			String userTable = "roleuser";
			// 获取查询条件
			String userCond = "";
			String roleCond = "";
			// Unlike the entry lookup, an empty user name still adds the filter and binds "",
			// which matches only rows whose username is empty.
			if (userName != null) {
				userCond = " and username = ?";
			}
			if (roleName != null) {
				roleCond = " and rolename = ?";
			}
			// 获取用户ID
			String sqlstr = new StringBuilder("SELECT B.username uname ,A.logoutname ,A.logouttable FROM ").append(roleTable).append(" A,").append(userTable).append(" B ")
					.append("WHERE A.name = B.rolename ").append("AND A.project_id = B.project_id ").append("AND B.argtype=? ").append("AND A.project_id = ? ").append(roleCond)
					.append(userCond).toString();

			log.info(sqlstr);

			// 使用参数方式来执行SQL语句
			pstmt = conn.prepareStatement(sqlstr);

			pstmt.setInt(1, 2);
			pstmt.setInt(2, projectId);
			int ui = 3;
			if (roleName != null) {
				pstmt.setString(ui++, roleName);
			}
			if (userName != null) {
				pstmt.setString(ui++, userName);
			}

			rset = pstmt.executeQuery();

			if (rset != null && rset.next()) {
				// 把lv_加在用户名的前面
				String name = new StringBuilder("lv_").append(rset.getString(1)).toString();
				String clazz = rset.getString(2);
				String data = rset.getString(3);
				userName = rset.getString(1);

				testcase = new RoleUser(name, clazz, data);
				testcase.setACParent(null);
				testcase.setRunName(runName);

				testcase.setTableName(rset.getString(3));
				testcase.setUser(rset.getString(1));
				testcase.setRole(roleName);
			}
			if (testcase == null) {
				return null;
			}
			rset.close();
			pstmt.close();

			String sqlstr1 = new StringBuilder("select argname, argvalue from ").append(userTable).append(" where username = ? and argtype = ? ").append("and project_id = ?")
					.toString();

			log.info(sqlstr1);
			pstmt = conn.prepareStatement(sqlstr1);
			pstmt.setString(1, userName);
			pstmt.setInt(2, 1);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();

			Vector<Argument> args = new Vector<Argument>();
			while (rset.next()) {
				args.add(new Argument(0, rset.getString(1), rset.getString(2)));
			}
			rset.close();
			pstmt.close();

			stmt = conn.createStatement();
			this.initTestSet2(conn, stmt, testcase, args, projectId);

			return testcase;
		} catch (SQLException se) {
			se.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeConnection(null, stmt, null);
			closeConnection(rset, pstmt, null);
		}
	}

	/**
	 * 填充测试集合的状态
	 * 
	 * @param setTable
	 * @param set
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TestSet fillSetRunState(String setTable, TestSet set, Integer projectId) throws Exception {
		// Session wrapper for the connection-first fillSetRunState that reads allrun_set; returns
		// the same set object it was given.
		Connection conn = null;

		try {
			conn = session.connection();
			this.fillSetRunState(conn, setTable, set, projectId);

			return set;
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * 根据运行日志填充测试集合的状态
	 * 
	 * @param setTable
	 * @param set
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public TestSet fillSetRunState(String setTable, TestSet set, Connection conn, Integer projectId) throws Exception {
		// Derives a set's overall log state from the case log. A new TestSet with the same run
		// name, name and type is filled by fillSetRunState2, each direct child's log state is
		// tallied, and the result is 0 if any child is unfinished (0, 1 or 5), otherwise 3 if any
		// failed (3 or 4), otherwise 2. Example: children [2, 4] give 3, [2, 1] give 0, and no
		// children give 2. The passed connection is closed in finally.
		try {
			int total = 0;
			boolean bSuccess = true;
			boolean bFinished = true;
			TestSet logset = new TestSet();
			logset.setRunName(set.getRunName());
			logset.setName(set.getName());
			logset.setType(set.getType());
			TestSet ret = fillSetRunState2(conn, setTable, logset, projectId);
			total = ret.getChildCount();
			ret.setTotal(total);

			for (Enumeration enumsets = ret.children(); enumsets.hasMoreElements();) {
				TestSet ts = (TestSet) enumsets.nextElement();

				int logstate = ts.getLogState();
				switch (logstate) {
				case 0:
				case 5:
				case 1:
					int readys = ret.getReadyCount() + 1;
					ret.setReadyCases(readys);
					ts.setReadyCases(1);
					bSuccess = false;
					bFinished = false;
					break;
				case 3:
					int faileds = ret.getFailedCount() + 1;
					ret.setFailedCases(faileds);
					ts.setFailedCases(1);
					bSuccess = false;
					break;
				case 4:
					int checkfaileds = ret.getCheckFailedCount() + 1;
					ret.setCheckFailedCases(checkfaileds);
					ts.setCheckFailedCases(1);
					bSuccess = false;
					break;
				case 2:
					int successes = ret.getSuccessCount() + 1;
					ret.setSuccessCases(successes);
					break;
				default:
					break;
				}
			}

			if (!bFinished) {
				ret.setLogState(0);
				return ret;
			}

			if (!bSuccess) {
				ret.setLogState(3);
				return ret;
			}

			ret.setLogState(2);
			return ret;
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * 根据运行日志填充测试集合的状态
	 * 
	 * @param setTable
	 * @param set
	 * @param conn
	 * @param projectId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public TestSet fillSetRunState2(Connection conn, String setTable, TestSet set, Integer projectId) {

		// Rebuilds a set's subtree from allrun_caselog rows named "<set name>;...". Child sets are
		// filled recursively with their own table name, and component rows become
		// ComponentTreeNode leaves. SQL and other errors are printed, and the partly filled set is
		// returned.
		Statement stmt = null;
		ResultSet rset = null;

		String sqlstr = null;

		String database = setDatabase(projectId);

		try {
			int type = 0;
			// The set type selects which caselog type to read: -1 reads type 1, 0 reads type 2, 1
			// reads type 0. Any other value keeps type 0.
			switch (set.getType()) {
			case -1:
				type = 1;
				break;
			case 0:
				type = 2;
				break;
			case 1:
				type = 0;
				break;
			}

			stmt = conn.createStatement();

			sqlstr = new StringBuilder("select * from ").append(database).append(".allrun_caselog").append(" where ").append("project_id=").append(projectId).append(" ")
					.append("and runname='").append(set.getRunName()).append("'").append("and set_name='").append(setTable).append("' ").append("and type=").append(type)
					.append(" ").append("and case_name like '").append(set.getName()).append(";%'").toString();

			rset = stmt.executeQuery(sqlstr);

			while (rset.next()) {
				type = rset.getInt("type");
				int state = rset.getInt("state");
				if (type != 2) {// common_set
					TestSet ts = new TestSet();
					ts.setName(rset.getString("case_name"));
					ts.setType(type);
					ts.setClazz(rset.getString("case_clazz"));
					ts.setTableName(rset.getString("table_name"));
					ts.setTotal(rset.getInt("total"));
					ts.setReadyCases(rset.getInt("ready"));
					ts.setSuccessCases(rset.getInt("success"));
					ts.setFailedCases(rset.getInt("failed"));
					ts.setCheckFailedCases(rset.getInt("checkfailed"));
					ts.setLogState(state);
					ts.setState(state);
					ts.setSetName(rset.getString("set_Name"));
					ts.setRunName(rset.getString("runname"));
					set.addCase(ts);

					fillSetRunState2(conn, ts.getTableName(), ts, projectId);
				} else {
					// operation
					ComponentTreeNode ctn = new ComponentTreeNode();
					ctn.setName(rset.getString("case_name"));
					ctn.setType(type);
					ctn.setClazz(rset.getString("case_clazz"));
					ctn.setSetName(rset.getString("set_Name"));
					ctn.setRunEnv(rset.getString("runname"));
					ctn.setState(state);
					ctn.setLogState(state);
					set.addCase(ctn);
				}
			}
			return set;

		} catch (SQLException se) {
			se.printStackTrace();
			return set;
		} catch (Exception ex) {
			ex.printStackTrace();
			return set;
		} finally {
			closeConnection(rset, stmt, null);
		}
	}

	/**
	 * Builds a set's child tree from the per-run allrun_set rows and counts child states. Sets
	 * that have started (state not 0) are filled recursively. The set ends in state 4 when any
	 * child is check-failed, in state 3 when any failed, and otherwise keeps its current state.
	 * Example: child states [2, 3, 4] give success 1, failed 1, checkfailed 1 and state 4.
	 */
	@SuppressWarnings({ "unchecked" })
	public TestSet fillSetRunState(Connection conn, String setTable, TestSet set, Integer projectId) throws Exception {
		Statement stmt = null;
		ResultSet rset = null;

		String sqlstr = null;

		try {

			stmt = conn.createStatement();

			sqlstr = new StringBuilder("select case_name,case_clazz,case_type,table_name,case_state,set_name,runname from allrun_set where ").append("project_Id = '")
					.append(projectId).append("' ").append("and runname='").append(set.getRunName()).append("' ").append("and set_name = '").append(set.getTableName()).append("'")
					.toString();

			int running = 0;
			int failed = 0;
			int success = 0;
			int checkfailed = 0;
			int ready = 0;
			rset = stmt.executeQuery(sqlstr);

			while (rset.next()) {
				int type = rset.getInt("case_type");
				int state = rset.getInt("case_state");
				if (type != 2) {// common_set
					TestSet ts = new TestSet();
					ts.setName(rset.getString("case_name"));
					ts.setType(rset.getInt("case_type"));
					ts.setClazz(rset.getString("case_clazz"));
					ts.setTableName(rset.getString("table_name"));
					ts.setState(state);
					ts.setSetName(rset.getString("set_Name"));
					ts.setRunName(rset.getString("runname"));
					set.addCase(ts);

					if (state != 0) {
						fillSetRunState(conn, ts.getTableName(), ts, projectId);
					}
				} else {
					// operation
					ComponentTreeNode ctn = new ComponentTreeNode();
					ctn.setName(rset.getString("case_name"));
					ctn.setType(rset.getInt("case_type"));
					ctn.setClazz(rset.getString("case_clazz"));
					ctn.setSetName(rset.getString("set_Name"));

					// A running component counts as ready here: its state 1 is turned into 0
					// before the tally below.
					if (state == 1)
						state = 0;
					ctn.setState(state);
					set.addCase(ctn);
				}
				// calculate the cases' states under this set.
				switch (state) {
				case 1:
					running++;
					break;
				case 3:
					failed++;
					break;
				case 0:
					ready++;
					break;
				case 2:
					success++;
					break;
				case 4:
					checkfailed++;
					break;
				}
			}
			set.setReadyCount(ready);
			set.setSuccessCount(success);
			set.setFailedCount(failed);
			set.setCheckFailedCount(checkfailed);
			// 加上执行中状态
			set.setRunningCount(running);

			if (checkfailed > 0) {
				set.setState(4);
			} else if (failed > 0) {
				set.setState(3);
			}

			return set;
		} finally {
			closeConnection(rset, stmt, null);
		}
	}

	/*
	 * 记录执行结果
	 */
	public void addComLog(Connection conn, ComponentTreeNode node, Integer projectId) throws Exception {
		// Writes one caselog row for a component. Requirement id is -1, all counters are 0, the
		// component's state, set name and run name are stored, and the table name is null. The
		// fifteen values follow the table's column order, the same order addCaseLog uses. Nothing
		// is committed here.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		String database = setDatabase(projectId);

		try {

			String caseLog = "allrun_caselog";
			int rqid = -1;// no requirement for operation

			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(caseLog).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();

			pstmt = conn.prepareStatement(sqlstr);

			int i = 1;
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++, rqid);
			pstmt.setString(i++, node.getName());
			pstmt.setString(i++, node.getClazz());
			pstmt.setInt(i++, node.getType());
			pstmt.setInt(i++, 0);// total =0
			pstmt.setInt(i++, 0);// ready =0
			pstmt.setInt(i++, 0);// success =0
			pstmt.setInt(i++, 0);// failed =0
			pstmt.setInt(i++, 0);// total check
			pstmt.setInt(i++, 0);// checkfailed =0
			pstmt.setInt(i++, node.getState());
			pstmt.setString(i++, node.getSetName());
			pstmt.setString(i++, node.getRunEnv());
			pstmt.setString(i++, null);

			pstmt.execute();

		} finally {
			closeConnection(null, pstmt, null);
		}
	}

	/*
	 * 记录执行结果
	 */
	public void addCaseLog(Connection conn, TestSet set, Integer projectId) throws Exception {
		// Writes one caselog row for a set from its in-memory counters and state. Nothing is
		// committed here; the callers commit or roll back.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		Statement stmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);

		try {
			String allCase = "allcase";
			String caseLog = "allrun_caselog";

			stmt = conn.createStatement();

			int rqid = -1;// no requirement for set

			int type = set.getType();

			sqlstr = new StringBuilder("insert into ").append(database).append(".").append(caseLog).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();

			pstmt = conn.prepareStatement(sqlstr);

			int i = 1;
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++, rqid);
			pstmt.setString(i++, set.getName());
			pstmt.setString(i++, set.getClazz());
			pstmt.setInt(i++, type);
			// Total is ready + failed + success + running; check-failed cases are not added.
			// Example: 1, 2, 3, 0 give 6 even when 1 case is check-failed.
			pstmt.setInt(i++, set.getReadyCount() + set.getFailedCount() + set.getSuccessCount() + set.getRunningCount());// total
			pstmt.setInt(i++, set.getReadyCount());// ready
			pstmt.setInt(i++, set.getSuccessCount());// success
			pstmt.setInt(i++, set.getFailedCount());// failed
			pstmt.setInt(i++, set.getTotalCheck());
			pstmt.setInt(i++, set.getCheckFailedCount());// checkfailed
			pstmt.setInt(i++, set.getState());
			pstmt.setString(i++, set.getSetName());
			pstmt.setString(i++, set.getRunName());
			pstmt.setString(i++, set.getTableName());

			pstmt.execute();

		} finally {
			closeConnection(null, pstmt, null);
		}
	}

	/**
	 * Rolls the run's case results up the requirement tree in allrun_RequirementLog and returns
	 * the highest requirement level, or -1 when there is none or it is at most 0. Level-0 rows are
	 * first built from type-0 caselog rows. Their ready, success, failed and check-failed counts
	 * are then recounted per rqid, and their level is copied from the requirement table.
	 */
	protected int genReqLogData(Connection conn, String sourceDB, String runtimeDB, Integer projectId) throws SQLException, Exception {

		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		int maxLevel = -1;
		try {

			String caseLog = new StringBuilder(String.valueOf(DefaultSchema.getDatabase(projectId))).append(".allrun_CaseLog").toString();
			String reqLog = new StringBuilder(String.valueOf(DefaultSchema.getDatabase(projectId))).append(".allrun_RequirementLog").toString();
			String req = new StringBuilder(String.valueOf(DefaultSchema.getDatabase(projectId))).append(".requirement").toString();

			stmt = conn.createStatement();

			// 1。log all requirements' runlog info
			sqlstr = new StringBuilder("insert into ").append(reqLog).append("")
					.append(" select ")
					.append(" project_Id,")
					.append(" 0,rqid,count(*),")// level,rqid,totalCase,
					.append("0,0,0,")// readyCase,successCase,failedCase
					.append("sum(checkfailed),sum(checkTotal),")
					.append("0,")
					.append("sum(total),sum(ready),sum(success),sum(failed),")
					.append("'").append(runtimeDB).append("'")
					.append(" run_name")
					.append(" from ").append(caseLog)
					.append(" where ").append("type=").append(0).append(" and project_Id= ").append(projectId).append(" and set_name='").append(runtimeDB)
					.append("'").toString();
			int row = stmt.executeUpdate(sqlstr);
			// update ready cases
			sqlstr = new StringBuilder("update ").append(reqLog).append(" a ").append("set readyCase=(")
					.append("select count(*) from ").append(caseLog).append(" b where ").append("a.rqid = b.rqid and ").append("project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB).append("' and b.state = ").append(0)
					.append(" and ").append(" b.type = ").append(0).append(") ").append("where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB)
					.append("' and exists (select 1 from ").append(caseLog).append(" c where project_Id= ").append(projectId).append(" and set_name='").append(runtimeDB).append("' and c.state = ").append(0).append(" and c.rqid = a.rqid and c.type = ")
					.append(0).append(")").toString();
			row = stmt.executeUpdate(sqlstr);
			// update success cases
			sqlstr = new StringBuilder("update ").append(reqLog).append(" a ").append("set successCase=(")
					.append("select count(*) from ").append(caseLog).append(" b where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB).append("' and ")
					.append(" a.rqid = b.rqid and b.state = ").append(2).append(" and ").append(" b.type = ").append(0).append(") ")
					.append("where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB).append("' and exists (select 1 from ").append(caseLog)
					.append(" c where project_Id= ").append(projectId).append(" and set_name='").append(runtimeDB).append("' and c.state = ").append(2)
					.append(" and c.rqid = a.rqid and c.type = ").append(0).append(")").toString();
			row = stmt.executeUpdate(sqlstr);
			// update failed data
			sqlstr = new StringBuilder("update ").append(reqLog).append(" a ").append("set failedCase=(")
					.append("select count(*) from ").append(caseLog).append(" b where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB).append("' and ")
					.append(" a.rqid = b.rqid and b.state in ( ").append(3).append(",").append(1).append(") and ").append(" b.type = ")// 0 is case.
					.append(0).append(") ").append("where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB).append("' and exists (select 1 from ")
					.append(caseLog).append(" c where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB).append("' and c.state in (").append(3)
					.append(",").append(1).append(") and c.rqid = a.rqid and c.type = ").append(0).append(")").toString();
			row = stmt.executeUpdate(sqlstr);

			// update check failed cases
			sqlstr = new StringBuilder("update ").append(reqLog).append(" a ").append("set checkfailedCase=(").append("select count(*) from ").append(caseLog).append(" b where project_Id= '")
					.append(projectId).append("' and set_name='").append(runtimeDB).append("' and ").append(" a.rqid = b.rqid and b.state = ").append(4)
					.append(" and b.type = ").append(0).append(") ").append("where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB)
					.append("' and exists (select 1 from ").append(caseLog).append(" c where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB).append("' and c.state = ")
					.append(4).append(" and c.rqid = a.rqid and c.type = ").append(0).append(")").toString();
			row = stmt.executeUpdate(sqlstr);

			// update level
			sqlstr = new StringBuilder("update ").append(reqLog).append(" a ").append("set level = (")
					.append("select level from ").append(req).append(" b where project_Id= '").append(projectId).append("' and  set_name='").append(runtimeDB).append("' and ")
					.append("a.rqid = b.rqid").append(") ").append("where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB).append("' and exists (select 1 from ")
					.append(req).append(" c where project_Id= '").append(projectId).append("' and  set_name='").append(runtimeDB).append("' and c.rqid = a.rqid").append(")").toString();

			stmt.execute(sqlstr);

			// get the max level of the case
			sqlstr = new StringBuilder("select max(level) from ").append(reqLog).append(" where project_Id= '").append(projectId).append("' and set_name='").append(runtimeDB).append("'")
					.toString();
			rset = stmt.executeQuery(sqlstr);
			if (rset == null || !rset.next())
				return -1;
			int level = rset.getInt(1);

			maxLevel = level;

			if (level <= 0)
				return -1;
			int updateRow = 0;

			// Each pass sums the rows at one level into their parents at the level above, grouped
			// by the requirement's parent_id, and the last pass writes one level -1 total with
			// rqid 0. Example with max level 2: the pass at 2 writes level 1, the pass at 1 writes
			// level 0, the pass at 0 writes level -1, and the loop ends with level at -1.
			do {

				if (level > 0) {
					sqlstr = new StringBuilder("insert into ").append(reqLog).append(" ").append("select a.project_Id,").append(level - 1).append(" level,").append("b.parent_id rqid,")
							.append("sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),sum(checkfailedCase),sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),")
							.append("'").append(runtimeDB).append("'")
							.append(" set_name ").append(" from ").append(reqLog).append(" a,").append(req).append(" b ").append("where ").append("a.project_id= ")
							.append(projectId).append(" and a.set_name='").append(runtimeDB).append("' and a.level = ").append(level).append(" and ").append(" a.rqid = b.rqid ")
							.append("group by level,rqid order by level,rqid").toString();
				} else {

					sqlstr = new StringBuilder("insert into ").append(reqLog).append(" ").append("select a.project_Id,").append("-1 level,").append("0 rqid,")
							.append("sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),sum(checkfailedCase),sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),")
							.append("'").append(runtimeDB).append("'")
							.append(" set_name ").append(" from ").append(reqLog).append(" a ").append("where ").append("a.project_Id= '").append(projectId).append("' and a.set_name='")
							.append(runtimeDB).append("' and a.level = ").append(level)
							.append(" group by level order by level").toString();
				}
				stmt.executeUpdate(sqlstr);
			} while (level-- > 0);

		} finally {
			closeConnection(rset, stmt, null);
		}
		return maxLevel;

	}

	/**
	 * Stores a component's error messages, log messages and named images in allrun_set_err,
	 * allrun_set_log and allrun_set_img, one row per entry, stamped with the component name, set,
	 * run and current date. A null result returns at once. A null array skips its loop. Any
	 * exception is logged and not rethrown, and nothing is committed.
	 */
	private void logComResult(Connection conn, String runName, String setName, ComResult comResult, Integer projectId) {
		String database = setDatabase(projectId);
		String sqlstr = null;
		PreparedStatement pstmt = null;
		if (comResult == null)
			return;
		try {
			Date now = new Date(System.currentTimeMillis());

			String comName = comResult.getCom().getName();

			// record error messages to table
			String[] msgs = comResult.getErrmsgs();

			sqlstr = new StringBuilder("insert into ").append(database).append(".allrun_set_err values (?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sqlstr);
			for (int i = 0; msgs != null && i < msgs.length; i++) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setString(5, setName);
				pstmt.setString(6, runName);
				pstmt.execute();
			}
			pstmt.close();

			// record log messages to table
			msgs = comResult.getLogmsgs();

			sqlstr = new StringBuilder("insert into ").append(database).append(".allrun_set_log values (?,?,?,?,?,?)").toString();

			pstmt = conn.prepareStatement(sqlstr);
			for (int i = 0; msgs != null && i < msgs.length; i++) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setString(5, setName);
				pstmt.setString(6, runName);
				pstmt.execute();
			}
			pstmt.close();

			msgs = comResult.getImgnames();
			byte[][] imgs = comResult.getImages();

			sqlstr = new StringBuilder("insert into ").append(database).append(".allrun_set_img values (?,?,?,?,?,?,?)").toString();

			pstmt = conn.prepareStatement(sqlstr);
			// Images are indexed by the name array, so the image array must be at least as long as
			// the name array.
			for (int i = 0; msgs != null && i < msgs.length; i++) {
				pstmt.setInt(1, projectId);
				pstmt.setString(2, comName);
				pstmt.setDate(3, now);
				pstmt.setString(4, msgs[i]);
				pstmt.setBytes(5, imgs[i]);
				pstmt.setString(6, setName);
				pstmt.setString(7, runName);
				pstmt.execute();
			}
		} catch (Exception ex) {
			logger.error("log com result failed", ex);
		}
	}

	/**
	 * Sets the state of a role user in allrun_roleuser after stripping the "lv_"/"en_" prefix. The
	 * filter has no set_name condition, so matching rows of every run are updated. Errors are
	 * printed, and the session connection is closed.
	 */
	@Override
	public void updateUserState(String roleName, String userName, int state, Integer projectId) {
		String database = setDatabase(projectId);
		Connection conn = null;
		PreparedStatement pstmt = null;

		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}
		if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_"))) {
			userName = userName.substring(3);
		}

		try {
			conn = session.connection();

			String sqlstr = new StringBuilder("update ").append(database).append(".allrun_roleuser set state = ?").append(" where roleName = ? and userName = ? and project_id= ? ")
					.toString();

			logger.debug(new StringBuilder("sql:").append(sqlstr).append("").toString());
			pstmt = conn.prepareStatement(sqlstr);

			pstmt.setInt(1, state);
			pstmt.setString(2, roleName);
			pstmt.setString(3, userName);
			pstmt.setInt(4, projectId);
			pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection(null, pstmt, conn);
		}
	}

	/**
	 * Counts a run's case and component results from allrun_caselog on the caller's connection.
	 * Case states 0, 1 and 5 count as ready, 2 as success, 3 as failed, 4 as check-failed, and
	 * every state adds to the total. Example: grouped rows (0:2), (2:5), (3:1) give ready 2,
	 * success 5, failed 1, total 8. Check totals are summed over all rows, and check success is
	 * total minus failed.
	 */
	@Override
	public RunStatistics getRunStatistic2(RunEnvInfo rei, Connection conn, Integer projectId) throws Exception {
		Statement stmt = null;
		ResultSet rset = null;

		String sqlstr = null;

		String database = setDatabase(projectId);

		RunStatistics rs = new RunStatistics(rei);

		try {
			sqlstr = new StringBuilder("select state,count(case_name) case_count from ").append(database).append(".allrun_caselog").append(" where ").append("project_id=")
					.append(projectId).append(" ").append("and runname='").append(rei.getRuntimeDB()).append("' ").append("and type=").append(0).append(" ")
					.append("group by state").toString();

			rs.setCaseTotal(0);
			rs.setCaseReady(0);
			rs.setCaseSuccess(0);
			rs.setCaseFailed(0);
			rs.setCaseCheckFailed(0);

			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqlstr);
			int count = 0;
			while (rset.next()) {
				switch (rset.getInt("state")) {
				case 0:
				case 1:
				case 5:
					count = rs.getCaseReady() + rset.getInt("case_count");
					rs.setCaseReady(count);
					break;
				case 2:
					count = rs.getCaseSuccess() + rset.getInt("case_count");
					rs.setCaseSuccess(count);
					break;
				case 3:
					count = rs.getCaseFailed() + rset.getInt("case_count");
					rs.setCaseFailed(count);
					break;
				case 4:
					count = rs.getCaseCheckFailed() + rset.getInt("case_count");
					rs.setCaseCheckFailed(count);
					break;
				}
				count = rs.getCaseTotal() + rset.getInt("case_count");
				rs.setCaseTotal(count);
			}
			rset.close();

			sqlstr = new StringBuilder("select sum(checkfailed) check_failed, sum(checktotal) check_total from ").append(database).append(".allrun_caselog").append(" where ")
					.append("project_id=").append(projectId).append(" ").append("and runname='").append(rei.getRuntimeDB()).append("' ").toString();
			rset = stmt.executeQuery(sqlstr);
			if (rset.next()) {
				rs.setCheckFailed(rset.getInt("check_failed"));
				rs.setCheckTotal(rset.getInt("check_total"));
				rs.setCheckSuccess(rs.getCheckTotal() - rs.getCheckFailed());
			}
			rset.close();

			// 组件测试结果统计
			sqlstr = new StringBuilder("select state,count(case_name) case_count from ").append(database).append(".allrun_caselog").append(" where ").append("project_id=")
					.append(projectId).append(" ").append("and runname='").append(rei.getRuntimeDB()).append("' ").append("and type=").append(2).append(" ")
					.append("group by state").toString();

			rs.setComTotal(0);
			rs.setComReady(0);
			rs.setComSuccess(0);
			rs.setComFailed(0);
			rset = stmt.executeQuery(sqlstr);
			// Components use the same buckets except 4, so any component state outside 0 to 3 and
			// 5 adds only to the total.
			while (rset.next()) {
				switch (rset.getInt("state")) {
				case 0:
				case 1:
				case 5:
					count = rs.getComReady() + rset.getInt("case_count");
					rs.setComReady(count);
					break;
				case 2:
					count = rs.getComSuccess() + rset.getInt("case_count");
					rs.setComSuccess(count);
					break;
				case 3:
					count = rs.getComFailed() + rset.getInt("case_count");
					rs.setComFailed(count);
					break;
				}
				count = rs.getComTotal() + rset.getInt("case_count");
				rs.setComTotal(count);
			}

			return rs;
		} finally {
			closeConnection(rset, stmt, null);
		}
	}

	/**
	 * Session wrapper for getRunStatistic2; closes the connection afterwards.
	 */
	@Override
	public RunStatistics getRunStatistic2(RunEnvInfo rei, Integer projectId) throws Exception {
		Connection conn = null;

		RunStatistics rs = null;
		try {
			conn = session.connection();

			rs = getRunStatistic2(rei, conn, projectId);
			return rs;
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * Reads run statistics from the rolled-up requirementlog in the schema named by the run's
	 * runtime table. The level -1 row is tried first, and the level 0, rqid -1 row is the
	 * fallback. Columns are read by position 3 to 13, so they depend on the table's column order.
	 * Check failures are derived, e.g. total 10 and success 7 give 3.
	 */
	@Override
	public RunStatistics getRunStatistic(RunEnvInfo rei, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String sqlstr = null;
		String db = null, table = null;

		RunStatistics rs = new RunStatistics(rei);

		try {
			conn = session.connection();

			db = rei.getRuntimeDB();
			table = new StringBuilder(String.valueOf(db)).append(".requirementlog").toString();

			sqlstr = new StringBuilder("select * from ").append(table).append(" where level = -1").toString();

			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				rs.setCaseTotal(rset.getInt(3));
				rs.setCaseReady(rset.getInt(4));
				rs.setCaseSuccess(rset.getInt(5));
				rs.setCaseFailed(rset.getInt(6));
				rs.setCaseCheckFailed(rset.getInt(7));
				rs.setCheckTotal(rset.getInt(8));
				rs.setCheckSuccess(rset.getInt(9));
				rs.setCheckFailed(rs.getCheckTotal() - rs.getCheckSuccess());
				rs.setComTotal(rset.getInt(10));
				rs.setComReady(rset.getInt(11));
				rs.setComSuccess(rset.getInt(12));
				rs.setComFailed(rset.getInt(13));
			} else {
				rset.close();
				sqlstr = new StringBuilder("select * from ").append(table).append(" where level = 0 and rqid = -1").toString();
				pstmt = conn.prepareStatement(sqlstr);
				rset = pstmt.executeQuery();
				if (rset.next()) {
					rs.setCaseTotal(rset.getInt(3));
					rs.setCaseReady(rset.getInt(4));
					rs.setCaseSuccess(rset.getInt(5));
					rs.setCaseFailed(rset.getInt(6));
					rs.setCaseCheckFailed(rset.getInt(7));
					rs.setCheckTotal(rset.getInt(8));
					rs.setCheckSuccess(rset.getInt(9));
					rs.setCheckFailed(rs.getCheckTotal() - rs.getCheckSuccess());
					rs.setComTotal(rset.getInt(10));
					rs.setComReady(rset.getInt(11));
					rs.setComSuccess(rset.getInt(12));
					rs.setComFailed(rset.getInt(13));
				}
			}

			return rs;
		} finally {
			closeConnection(rset, pstmt, conn);
		}
	}

	/**
	 * Session wrapper with auto-commit off for logging unfinished cases. A SQLException rolls back
	 * and is rethrown as an Exception with its message. The connection is closed in finally.
	 */
	@Override
	public void logUnFinishedCases(List<TestSet> setsToRun, Integer projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);

			this.logUnFinishedCases(conn, setsToRun, projectId);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception exc) {
			}
			throw new Exception(new StringBuilder("记录未执行用例数失败：").append(sqle.getMessage()).toString());
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * Writes caselog rows for cases and sets that did not finish, breadth-first across nested
	 * sets. Direct cases are logged unless they are per-run tables already handled (in the list,
	 * or in state 2 or 3). Child sets are loaded from their definitions when not yet initialised
	 * and handled in the next round. Each listed set is logged after its children.
	 */
	@SuppressWarnings("unchecked")
	protected void logUnFinishedCases(Connection conn, List<TestSet> sets, Integer projectId) throws Exception {
		Iterator<TestSet> tss = sets.iterator();
		List<TestSet> newSets = new ArrayList<TestSet>();
		while (tss.hasNext()) {

			TestSet ts = tss.next();

			for (Enumeration tsEnum = ts.children(); tsEnum.hasMoreElements();) {
				AbstractCase ac = (AbstractCase) tsEnum.nextElement();
				if (ac.getType() == 2)
					continue;
				if (ac.getType() == 0) {
					TestSet ats = (TestSet) ac;
					// The prefix test relies on the runtimeDB field, so this instance must have
					// run initRunTimeDB.
					if (ats.getTableName().startsWith(runtimeDB) && (sets.contains(ats) || ats.getState() == 2 || ats.getState() == 3))
						continue;
					else {
						addCaseLog(conn, ats, projectId);
					}
				} else {
					TestSet ats = (TestSet) ac;
					if (ats.isInitialized()) {
						if (sets.contains(ats))
							continue;
					} else {
						initTestSet(conn, ats, null, projectId);
					}
					newSets.add(ats);
				}
			}
			addCaseLog(conn, ts, projectId);
		}

		if (newSets.size() > 0)
			logUnFinishedCases(conn, newSets, projectId);
	}

	/**
	 * Session wrapper for analyzeRunEnv; closes the connection, while the statement variable here
	 * stays null.
	 */
	@Override
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType, RuntimeStatistics rs, Integer projectId) throws Exception {
		Connection conn = null;
		Statement stmt = null;
		try {

			conn = session.connection();
			analyzeRunEnv(set, comProtoType, rs, projectId, conn);

		} finally {
			closeConnection(null, stmt, conn);
		}

	}

	/**
	 * Adds a set's case and component totals into the running statistics, sets the role count and
	 * registers each work-line type seen in the tree.
	 */
	@Override
	public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType, RuntimeStatistics rs, Integer projectId, Connection conn) throws Exception {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			SetStatistics vi = analyzeRunEnvInternal(stmt, set, comProtoType, projectId);
			rs.increaseTotalCases(vi.getCaseCount());
			rs.increaseTotalComs(vi.getComCount());
			rs.setRoleCount(vi.getRoleCount());
			Map<Integer, Integer> wlmii = vi.getWLCount();
			Iterator<Integer> wlii = wlmii.keySet().iterator();
			while (wlii.hasNext()) {
				rs.addWorkLineType(wlii.next());
			}
		} finally {
			closeConnection(null, stmt, null);
		}
	}

	/**
	 * Walks a set's definition tree recursively and counts its cases, components, roles and
	 * work-line types. Type-2 rows count a component, its role and its component type's work line.
	 * Type-0 rows count a case and queue its "allcase_set" table. Other rows queue an "allset_set"
	 * table. Queued tables are walked after the result set is closed. Any exception is replaced by
	 * a generic Exception without the original cause.
	 */
	@SuppressWarnings({ "unchecked" })
	private SetStatistics analyzeRunEnvInternal(Statement stmt, TestSet set, Map<Integer, RCom> comProtoType, Integer projectId) throws Exception {
		try {

			String database = setDatabase(projectId);
			String relativeset_table_name = set.getTypeTest();
			ResultSet rset = null;
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("select case_type,case_role,table_name,case_clazz,set_Name");
			// Only the case table has fk_com_id, so column 6 exists only when this set is read
			// from "allcase_set".
			if ("allcase_set".equals(relativeset_table_name)) {
				sqlstr.append(",fk_com_id");
			}
			sqlstr.append(" from ").append(database).append(".").append(relativeset_table_name).append(" where project_Id= ").append(projectId).append(" and set_Name = '")
					.append(set.getTableName()).append("'");

			rset = stmt.executeQuery(sqlstr.toString());

			Vector<TestSet> tables = new Vector<TestSet>();
			SetStatistics mvi = new SetStatistics();
			int totalCases = 0;
			int totalComs = 0;

			while (rset != null && rset.next()) {
				int caseType = rset.getInt(1);
				String caseRole = rset.getString(2) == null ? "" : rset.getString(2);
				String tableName = rset.getString(3);
				String setName = rset.getString(5);
				if (caseType == 2) {// com
					int comId = rset.getInt(6);
					totalComs++;
					// 处理角色
					if (caseRole != null && !caseRole.trim().equals(""))
						mvi.addRoleCount(caseRole, 1);
					// 获取组件对应的com类的信息
					RCom rc = comProtoType.get(comId);
					mvi.addWLCount(rc.getWLType(), 1);
				} else if (caseType == 0) {
					totalCases++;
					TestSet relative_case = new TestSet();
					relative_case.setTableName(tableName);
					relative_case.setSetName(setName);
					relative_case.setTypeTest("allcase_set");
					tables.add(relative_case);
				} else {
					// put to set
					TestSet relative_set = new TestSet();
					relative_set.setTableName(tableName);
					relative_set.setSetName(setName);
					relative_set.setTypeTest("allset_set");
					tables.add(relative_set);
				}
			}
			rset.close();
			for (int i = 0; i < tables.size(); i++) {
				SetStatistics smvi = new SetStatistics();
				TestSet relative_set = (TestSet) tables.get(i);
				System.out.println(new StringBuilder(String.valueOf(relative_set.getTableName())).append("............").append(relative_set.getSetName()).append("").toString());
				smvi = analyzeRunEnvInternal(stmt, relative_set, comProtoType, projectId);
				totalCases += smvi.getCaseCount();
				totalComs += smvi.getComCount();
				mvi.addRoleCount(smvi.getRoleCount());
				mvi.addWLCount(smvi.getWLCount());
			}

			mvi.setCaseCount(totalCases);
			mvi.setComCount(totalComs);
			return mvi;
		} catch (Exception ex) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}

	/**
	 * Maps each module name to an RCom holding its script name and runner id as work-line type. A
	 * duplicate module name keeps the last row read. The session connection is closed.
	 */
	@Override
	public Map<String, RCom> loadComponentInfo(Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String database = setDatabase(projectId);
		Map<String, RCom> coms = new HashMap<String, RCom>();
		try {
			conn = session.connection();

			String sqlstr = new StringBuilder("select MODULENAME,SCRIPTNAME,RUNNERID from ").append(database).append(".component where project_Id='").append(projectId)
					.append("' and MODULENAME IS NOT NULL").toString();
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				RCom rcom = new RCom();
				String scriptName = rset.getString(2);

				rcom.setScriptName(scriptName);
				rcom.setWlType(rset.getInt(3));
				coms.put(rset.getString(1), rcom);
			}
			return coms;
		} finally {
			closeConnection(rset, pstmt, conn);
		}
	}

	/**
	 * Keyed by component id for level-1 components with both names set. This is the map
	 * analyzeRunEnv takes as comProtoType. The script name is composed as
	 * "<project>_<SCRIPTNAME>_<DATANAME>", e.g. project 5 with "login" and "login.xml" gives
	 * "5_login_login.xml". A null DATANAME makes concat throw NullPointerException.
	 */
	@Override
	public Map<Integer, RCom> loadComponentInfo(Integer projectId, Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String database = setDatabase(projectId);
		Map<Integer, RCom> coms = new HashMap<Integer, RCom>();
		try {
			String sqlstr = new StringBuilder("select pk_id,MODULENAME,SCRIPTNAME,RUNNERID,DATANAME from ").append(database).append(".component where project_Id=").append(projectId)
					.append(" and level=1 and MODULENAME IS NOT NULL and SCRIPTNAME IS NOT NULL").toString();
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				RCom rcom = new RCom();
				String scriptName = rset.getString(3);
				String scriptNameXMl = rset.getString(5);

				rcom.setScriptName(projectId.toString().concat("_").concat(scriptName).concat("_").concat(scriptNameXMl));
				rcom.setWlType(rset.getInt(4));
				coms.put(rset.getInt(1), rcom);
			}
			return coms;
		} finally {
			closeConnection(rset, pstmt, null);
		}
	}

	/**
	 * For "plan_set" (any case), counts distinct case names in allset_set across every set listed
	 * in plan_set under setName. Otherwise it counts them in allset_set under setName. Errors
	 * print and return 0.
	 */
	@Override
	public int getCaseCount(String setName, String type, Integer projectId) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "";
		int count = 0;
		try {
			conn = session.connection();
			if (type.equalsIgnoreCase("plan_set")) {
				sql = new StringBuilder("select count(distinct CASE_NAME) from allset_set where project_id=").append(projectId)
						.append(" and set_name in (select TABLE_NAME from plan_set where set_name=? and project_id='").append(projectId).append("')")
						.toString();
			} else {
				sql = new StringBuilder("select count(distinct CASE_NAME) from allset_set where set_Name=? and project_id=").append(projectId).toString();
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, setName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				count = rset.getInt(1);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			closeConnection(rset, pstmt, conn);
		}
	}

	/**
	 * Same scopes as getCaseCount, but counts CASE_CLAZZ values. SQL COUNT(column) skips NULLs and
	 * keeps duplicates.
	 */
	@Override
	public int getNodeCount(String setName, String type, Integer projectId) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try {
			conn = session.connection();
			String sql = "";
			if (type.equalsIgnoreCase("plan_set")) {
				sql = new StringBuilder("select count(CASE_CLAZZ) from allset_set where project_id=").append(projectId)
						.append(" and set_name in (select TABLE_NAME from plan_set where set_name=? and project_id='").append(projectId).append("')")
						.toString();
			} else {
				sql = new StringBuilder("select count(CASE_CLAZZ) from allset_set where set_Name=? and project_id=").append(projectId).toString();
			}
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, setName);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				count = rset.getInt(1);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			closeConnection(rset, pstmt, conn);
		}
	}

	/**
	 * Sets depend_state on every allrun_set_dep row of the father's set and run whose prerequisite
	 * is dependnode. A SQLException rolls back and is rethrown as an Exception with its localized
	 * message. Otherwise it returns true.
	 */
	@Override
	public boolean updateDependentState(TestSet father, AbstractCase dependnode, int state, Integer projectId) throws Exception {
		Connection conn = null;
		String sql = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);

			sql = new StringBuilder("update allrun_set_dep set depend_state=").append(state).append(" where").append(" project_id=").append(projectId).append(" and depend=?")
					.append(" and set_name=? and runname=?;")
					.toString();
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, dependnode.getName());
			stmt.setString(2, father.getTableName());
			stmt.setString(3, father.getRunName());
			stmt.executeUpdate();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			throw new Exception(new StringBuilder("初始化测试集失败:").append(sqle.getLocalizedMessage()).toString());
		} finally {
			closeConnection(null, null, conn);
		}
		return true;

	}

	/**
	 * sumup is computed first, but its result is not used. The whole tree's log rows are then
	 * written in one transaction that is committed at the end. Any exception rolls back and is
	 * printed, not thrown.
	 */
	@Override
	public void createRunLog(TestSet rootSet, Integer projectId) {
		// 汇总测试
		sumup(rootSet, projectId);

		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);

			createCaseLog(conn, rootSet, projectId);

			conn.commit();
		} catch (Exception ex) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * Depth-first: each child case or set gets its row before its own children do, and components
	 * get addComLog rows. Children of other types are skipped, and a null root writes nothing.
	 */
	private void createCaseLog(Connection conn, TestSet rootSet, Integer projectId) throws Exception {
		TestSet testCase = null;
		TestSet testSet = null;
		ComponentTreeNode node = null;
		if (rootSet == null)
			return;
		// 保存测试报告
		Enumeration enumSubSet = rootSet.children();
		while (enumSubSet.hasMoreElements()) {
			AbstractCase ac = (AbstractCase) enumSubSet.nextElement();
			switch (ac.getType()) {
			case 0:
				testCase = (TestSet) ac;
				addCaseLog(conn, testCase, projectId);
				createCaseLog(conn, testCase, projectId);
				break;
			case 1:
				testSet = (TestSet) ac;
				addCaseLog(conn, testSet, projectId);
				createCaseLog(conn, testSet, projectId);
				break;
			case 2:
				node = (ComponentTreeNode) ac;
				addComLog(conn, node, projectId);
				break;
			}
		}
	}

	/**
	 * 汇总测试集合的测试状态
	 */
	private int[] sumup(AbstractCase ac, Integer projectId) {
		// Returns twelve counters for the subtree. Indexes 0 to 5 hold ready, in-queue, running,
		// success, failed and check-failed from child sets (type 1). Indexes 6 to 11 hold the same
		// for child cases (type 0). A null case or one without children returns all zeros.
		int[] ret = new int[12];
		if (ac == null)
			return ret;
		int childcount = ac.getChildCount();

		if (childcount == 0)
			return ret;

		for (int i = 0; i < childcount; i++) {
			AbstractCase child = (AbstractCase) ac.getChildAt(i);
			TestSet set = null;
			switch (child.getType()) {
			case 0:
				set = (TestSet) child;
				// ret[6] ready cases
				ret[6] += set.getReadyCount();
				// ret[7] in queue cases
				ret[7] += set.getInQueueCount();
				// ret[8] running cases
				ret[8] += set.getRunningCount();
				// ret[9] success cases
				ret[9] += set.getSuccessCount();
				// ret[10] failed cases
				ret[10] += set.getFailedCount();
				// ret[11] check failed cases
				ret[11] += set.getCheckFailedCount();
				int[] res = sumup(set, projectId);
				// iterate after children summed up.
				ret[0] += res[0];// ready
				ret[1] += res[1];// inquue
				ret[2] += res[2];// running
				ret[3] += res[3];// success
				ret[4] += res[4];// failed
				ret[5] += res[5];// checkfailed

				ret[6] += res[6];
				ret[7] += res[7];
				ret[8] += res[8];
				ret[9] += res[9];
				ret[10] += res[10];
				ret[11] += res[11];
				break;
			case 1:
				set = (TestSet) child;
				ret[0] += set.getReadyCount();
				ret[1] += set.getInQueueCount();
				ret[2] += set.getRunningCount();
				ret[3] += set.getSuccessCount();
				ret[4] += set.getFailedCount();
				ret[5] += set.getCheckFailedCount();
				// 减去子集合按状态已计入的个数
				int setchildcount = set.getChildCount();
				for (int j = 0; j < setchildcount; j++) {
					AbstractCase setchild = (AbstractCase) set.getChildAt(j);
					if (setchild.getType() == 1) {
						switch (setchild.getState()) {
						case 0:
							ret[0]--;
							break;
						case 1:
							ret[2]--;
							break;
						case 2:
							ret[3]--;
							break;
						case 3:
							ret[4]--;
							break;
						case 4:
							ret[5]--;
							break;
						case 5:
							ret[1]--;
							break;
						default:
							break;
						}
					}
				}
				// iteration
				res = sumup(set, projectId);
				ret[0] += res[0];
				ret[1] += res[1];
				ret[2] += res[2];
				ret[3] += res[3];
				ret[4] += res[4];
				ret[5] += res[5];
				ret[6] += res[6];
				ret[7] += res[7];
				ret[8] += res[8];
				ret[9] += res[9];
				ret[10] += res[10];
				ret[11] += res[11];
				break;
			default:
				break;
			}
		}

		return ret;
	}

	/**
	 * Sets case_state for the single allrun_set row matching run, set, case type and case name.
	 * Errors are printed, and nothing is committed.
	 */
	private void updateState(Connection conn, AbstractCase ac, String runName, String setName, int state, Integer projectId) {
		String database = setDatabase(projectId);
		PreparedStatement stmt = null;
		String sqlstr = null;
		try {
			sqlstr = new StringBuilder("update ").append(database).append(".allrun_set").append(" set case_state=").append(state).append(" where ").append("project_id=")
					.append(projectId).append(" ").append("and runname=? ").append("and set_name=? ").append("and case_type=")
					.append(ac.getType()).append(" ").append("and case_name=? ").toString();

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			stmt.setString(3, ac.getName());
			stmt.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeConnection(null, stmt, null);
		}
	}

	/**
	 * Sets depend_state on every dependency row that names ac as its prerequisite. getCasesToRun1
	 * reads these rows to decide when waiting cases become runnable.
	 */
	private void updateDependState(Connection conn, AbstractCase ac, String runName, String setName, int state, Integer projectId) {
		String database = setDatabase(projectId);
		PreparedStatement stmt = null;
		String sqlstr = null;
		try {
			sqlstr = new StringBuilder("update ").append(database).append(".allrun_set_dep set depend_state=").append(state).append(" where ").append("project_id=").append(projectId)
					.append(" ").append("and runname=? ").append("and set_name=? ").append("and depend=?").toString();

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			stmt.setString(3, ac.getName());
			stmt.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeConnection(null, stmt, null);
		}
	}

	/**
	 * Runs both updates with auto-commit off. Both helpers catch their own exceptions, so this
	 * rollback branch only runs for failures outside them, such as getting the connection.
	 */
	@Override
	public void updateStateAndDependState(AbstractCase ac, String runName, String setName, int state, Integer projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);

			updateState(conn, ac, runName, setName, state, projectId);
			updateDependState(conn, ac, runName, setName, state, projectId);
		} catch (Exception ex) {
			try {
				if (conn != null) {
					conn.rollback();
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * Writes the component's pending result messages and then clears them. Because logComResult
	 * swallows its errors, the rollback branch only covers failures outside it.
	 */
	@Override
	public void loggingCoponent(ComponentTreeNode component, Integer projectId) {
		Connection conn = null;

		try {
			conn = session.connection();
			conn.setAutoCommit(false);

			logComResult(conn, component.getRunEnv(), component.getACParent().getTableName(), component.getResult(), projectId);
			component.clearResult();
		} catch (Exception ex) {
			try {
				if (conn != null) {
					conn.rollback();
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			closeConnection(null, null, conn);
		}
	}

	/**
	 * Writes a finished component's data items back to the run's io rows, logs its result and
	 * updates its state and its dependants. All of it is committed together on the caller's
	 * connection, or rolled back on any exception. The connection is left open.
	 */
	@Override
	// 处理结束的操作
	public void processFinishedCom(ComponentTreeNode com1, Integer projectId, Connection conn) {
		if (com1.getACParent() == null)
			return;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		String runName = com1.getRunEnv();
		String setName = com1.getACParent().getTableName();
		// 更新返回值以及export变量的值
		StringBuffer sqlstr = new StringBuffer();

		try {
			String database = setDatabase(projectId);
			// Each item updates three kinds of row in one statement: type 1 whose assign is
			// "<com>.<key>", and types 3 and 4 whose name is that text. Example: com "c1" with
			// acct=42 writes "42" to rows for "c1.acct". LIKE without wildcards matches only the
			// exact text. A null item value is written as the text "null".
			sqlstr.append(new StringBuilder("update ").append(database).append(".allrun_set_io set value = ? where ").toString()).append(" (")
					.append(" (assign like ? and type=").append(1).append(")")
					.append(" or (name like ? and type = ").append(3).append(")").append(" or (name like ? and type = ").append(4).append(")")
					.append(" ) and project_id=? and runname=? and set_name=?");

			pstmt = conn.prepareStatement(sqlstr.toString());

			Map<String, Object> data = com1.getAllDataItems();
			for (Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator(); di.hasNext();) {
				Map.Entry<String, Object> item = di.next();
				pstmt.setString(1, String.valueOf(item.getValue()));
				pstmt.setString(2, new StringBuilder(String.valueOf(com1.getName())).append(".").append(item.getKey()).toString());
				pstmt.setString(3, new StringBuilder(String.valueOf(com1.getName())).append(".").append(item.getKey()).toString());
				pstmt.setString(4, new StringBuilder(String.valueOf(com1.getName())).append(".").append(item.getKey()).toString());
				pstmt.setInt(5, projectId);
				pstmt.setString(6, runName);
				pstmt.setString(7, setName);
				log.debug(new StringBuilder("sql:").append(sqlstr).append("").toString());
				pstmt.addBatch();
			}
			pstmt.executeBatch();

			// log com result
			logComResult(conn, runName, setName, com1.getResult(), projectId);
			com1.clearResult();// need to clear result before adding it to log again

			// update com's state
			updateState(conn, com1, runName, setName, com1.getState(), projectId);
			updateDependState(conn, com1, runName, setName, com1.getState(), projectId);

			conn.commit();
		} catch (Exception ex) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			closeConnection(rset, pstmt, null);
		}
	}

	/**
	 * Settles a finished case. For a successful case (log state 2, type 0) it evaluates check
	 * points and downgrades the state to 4 when any fails. A case that does not succeed can give
	 * its drawn pool rows back. Then it stores the state, releases dependants, records linked
	 * requirements and commits. Any exception is printed and rolled back, and the in-memory state
	 * is then left unchanged.
	 */
	@Override
	// 根据case的运行结果，校验检查点并更新用例及依赖状态
	public void processFinishedCase(TestSet testcase, Integer projectId, boolean isRestoreDataPool, Connection conn) {
		if (testcase.getACParent() == null)
			return;
		Statement stmt = null;
		ResultSet rset = null;
		String runName = testcase.getRunName();
		String setName = testcase.getACParent().getTableName();
		String tableName = testcase.getTableName();
		String sqlstr = null;
		int case_state = testcase.getLogState();

		try {
			String database = setDatabase(projectId);

			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

			if (case_state == 2 && testcase.getType() == 0) {
				// 获取用例所有的参数值
				Map<String, String> args = this.getAllParams(conn, runName, tableName, testcase, projectId);
				int totalCheck = 0;
				int checkFailed = 0;
				boolean result = false;
				new CheckPointProcessor();
				// Check rows are type-2 io rows of the case's own table whose names start with the
				// case name. The part after the last '#' is looked up in the gathered parameters
				// and compared with the row's value. Example: "case#acct" with value "100" passes
				// when args has acct="100".
				sqlstr = new StringBuilder("select name,assign,value from ").append(database).append(".allrun_set_io where ").append("project_id=").append(projectId).append(" ")
						.append("and runname='").append(runName).append("' ").append("and set_name='").append(testcase.getTableName()).append("' and name like '").append(testcase.getName())
						.append("%' ").append("and type = ").append(2).append(" ").toString();
				rset = stmt.executeQuery(sqlstr);
				// Results are collected before any update because executing on the same Statement
				// closes the open ResultSet under JDBC.
				Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
				while (rset.next()) {
					result = false;
					try {
						String name = rset.getString(1).trim();
						int lastindex = name.lastIndexOf("#");
						String assign = name.substring(lastindex + 1);
						totalCheck++;
						if (args.containsKey(assign) && args.get(assign).equals(rset.getString(3))) {
							result = true;
						}
						if (!result)
							checkFailed++;
						checkResult.put(name, result);
					} catch (SQLException sqle) {
						sqle.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (!checkResult.isEmpty()) {
					for (Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator(); iter.hasNext();) {
						Map.Entry<String, Boolean> entry = iter.next();
						String name = entry.getKey();
						boolean res = entry.getValue();
						// The outcome is written as the text "true" or "false" into the assign
						// column.
						sqlstr = new StringBuilder("update ").append(database).append(".allrun_set_io set ").append(" assign = '").append(res).append("' ").append("where ")
								.append("project_id=").append(projectId).append(" ").append("and runname='").append(runName).append("' ").append("and set_name='").append(tableName).append("' ")
								.append("and type=").append(2).append(" ").append("and name = '").append(name).append("'").toString();
						stmt.execute(sqlstr);
					}
				}
				testcase.setTotalCheck(totalCheck);

				if (checkFailed > 0)
					case_state = 4;// check failed.
			}

			// 用例未成功时回收已使用的数据池数据
			if (case_state != 2 && isRestoreDataPool) {
				// Pool rows are reset on the same connection, so they commit or roll back with the
				// rest. removeUsedDataPkIdList ignores a null list.
				List<Integer> dataPKIdList = testcase.getDataPkIdList();
				if (dataPKIdList != null)
					restoreDataToDatapool(projectId, dataPKIdList, conn);
				removeUsedDataPkIdList(dataPKIdList);
			}
			// 更新用例及用例依赖的用例状态

			updateState(conn, testcase, runName, setName, case_state, projectId);
			updateDependState(conn, testcase, runName, setName, case_state, projectId);
			// 添加用例对应的需求。
			saveRelationReq(conn, testcase, runName, setName, projectId);
			testcase.setState(case_state);// this setState must be after all of above functions.
			conn.commit();
		} catch (Exception ex) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			closeConnection(rset, stmt, null);
		}
	}

	/**
	 * Records which requirement scenes a case covers. It joins requirement, tc_req_scene and
	 * allcase on the case's table name and inserts one allrun_req_scene row per match, with the
	 * case's RBT value, invalidation flag, set and run names. A failure is thrown to the caller,
	 * which rolls back.
	 */
	private void saveRelationReq(Connection conn, TestSet testcase, String runName, String setName, Integer projectId) throws SQLException {
		ResultSet rset = null;
		Statement stmt = conn.createStatement();
		String database = setDatabase(projectId);

		StringBuffer sql = new StringBuffer();
		sql.append(
				new StringBuilder("insert into ").append(database)
						.append(".allrun_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,setname,runname)").toString())
				.append(" select ").append(projectId).append(",r.rqid,r.name,'").append(testcase.getTableName()).append("','").append(testcase.getCase_RBT()).append("',")
				.append("t.pk_id,scene_Name,").append(testcase.getIs_Invalidation()).append(",'").append(setName).append("','").append(runName)
				.append(new StringBuilder("' from ").append(database).append(".requirement r inner join ").append(database).append(".tc_req_scene t ")
						.append("on r.rqid = t.fk_req_id and r.project_id = t.project_id ").append("inner join ").append(database).append(".allcase a on t.pk_id = a.fk_scene_id ")
						.append("and t.project_id=a.project_id ").append("where a.table_name='").toString()).append(testcase.getTableName()).append("' ")
				.append("and a.project_id =").append(projectId);
		log.debug(new StringBuilder("add relation req:").append(sql.toString()).toString());
		stmt.execute(sql.toString());

	}

	/**
	 * 获取用例定义中的所有参数值
	 * 
	 * @param testcase
	 *            测试用例或者测试集合
	 * @param projectId
	 * @return
	 */
	public Map<String, String> getAllCaseParamsFromDefine(TestSet testcase, Integer projectId) {
		// Only cases (type 0) are read; other types and any failure return an empty map. The
		// session connection is closed.
		if (testcase.getType() != 0)
			return new HashMap<String, String>();
		Connection conn = null;

		String tableName = testcase.getTableName();
		try {
			conn = session.connection();
			return getAllParamsFromDefine(conn, tableName, testcase, projectId);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeConnection(null, null, conn);
		}

		return new HashMap<String, String>();
	}

	/**
	 * 获取所有的参数（包括当前用例以及依赖组件）值
	 * 
	 * @param conn
	 * @param runName
	 * @param setName
	 * @param testcase
	 * @param projectId
	 * @return
	 */
	private Map<String, String> getAllParams(Connection conn, String runName, String setName, TestSet testcase, Integer projectId) {
		// Gathers every value a case can check against. Non-type-4 io rows of the run and set are
		// keyed by the text after the last '#'; "case#acct" gives "acct", while "#x" stays whole
		// because '#' is at index 0. Component children add "<short name>.<item>", e.g. child
		// "case#c1" with item "out" gives "c1.out". Errors return what was gathered so far.
		Statement stmt = null;
		ResultSet rset = null;

		String sqlstr = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {

			stmt = conn.createStatement();

			sqlstr = new StringBuilder("select name, value from ").append(DefaultSchema.getDatabase(projectId)).append(".allrun_set_io where ").append("project_id=").append(projectId)
					.append(" ").append("and runname='").append(runName).append("' ").append("and set_name='").append(setName).append("' ").append("and type !=").append(4)
					.append(" ").toString();

			rset = stmt.executeQuery(sqlstr);

			while (rset.next()) {
				String key = rset.getString(1).trim();

				int i = key.lastIndexOf("#");
				if (i > 0)
					key = key.substring(i + 1);
				params.put(key, rset.getString(2).trim());
			}

			for (Enumeration enumChildren = testcase.children(); enumChildren.hasMoreElements();) {
				AbstractCase ac = (AbstractCase) enumChildren.nextElement();
				if (ac instanceof ComponentTreeNode) {
					ComponentTreeNode ctn = (ComponentTreeNode) ac;

					String dependComName = ctn.getName().substring(ctn.getName().lastIndexOf("#") + 1);

					String[] names = ctn.getDataItemNames();
					for (int i = 0; i < names.length; i++) {
						String name = names[i];
						String value = ctn.getDataItem(name);

						params.put(dependComName.concat(".").concat(name), value);
					}
				}
			}

			return params;
		} catch (Exception ex) {
			ex.printStackTrace();
			return params;
		} finally {
			closeConnection(rset, stmt, null);
		}
	}

	/**
	 * 获取用例定义中的所有参数值
	 * 
	 * @param conn
	 * @param setName
	 * @param testcase
	 * @param projectId
	 * @return
	 */
	private Map<String, String> getAllParamsFromDefine(Connection conn, String setName, TestSet testcase, Integer projectId) {
		// Reads a case's defined values from allcase_set_io. Own rows (not type 3 or 4) are keyed
		// by full name. Type-4 component rows are keyed by the text after the first '.', e.g.
		// "c1.acct" gives "acct", and may replace an own row with that key.
		Statement stmt = null;
		ResultSet rset = null;

		String sqlstr = null;
		HashMap<String, String> params = new HashMap<String, String>();

		String database = setDatabase(projectId);
		try {
			stmt = conn.createStatement();

			// 获取case自身数据
			sqlstr = new StringBuilder("select name, value from ").append(database).append(".allcase_set_io where ").append("project_id=").append(projectId).append(" ")
					.append("and set_name='").append(setName).append("' ").append("and type !=").append(4).append(" and type !=").append(3).toString();
			rset = stmt.executeQuery(sqlstr);

			while (rset.next()) {
				params.put(rset.getString(1), rset.getString(2));
			}

			rset.close();
			// 获取组件数据
			sqlstr = new StringBuilder("select name, value from ").append(database).append(".allcase_set_io where ").append("project_id=").append(projectId).append(" ")
					.append("and set_name='").append(setName).append("' ").append("and type =").append(4).append(" ").toString();
			rset = stmt.executeQuery(sqlstr);

			while (rset.next()) {
				String name = rset.getString(1);

				String value = rset.getString(2);

				int dotIndex = name.indexOf('.');
				if (dotIndex > 0)
					name = name.substring(dotIndex + 1);
				params.put(name, value);
			}

			return params;
		} catch (Exception ex) {
			ex.printStackTrace();
			return params;
		} finally {
			closeConnection(rset, stmt, null);
		}
	}

	/**
	 * Sets a case or component state in the per-run tables and, for states 2 and 3, propagates
	 * results. Components on state 2 write their data items to io rows and then log their result.
	 * Sets copy their type-1 values to rows linked to them. Cases evaluate check points on state 2
	 * and move to 4 on any failure before being logged. Errors are printed, and the session
	 * connection is closed at the end.
	 */
	public void setCaseState2(AbstractCase tcase, int state, Integer projectId) {
		if (tcase.getACParent() == null)
			return;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rset = null;

		try {
			conn = session.connection();

			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

			// Components carry the run name as run env and sets as run name. Any other
			// AbstractCase subtype fails the cast.
			String runName = tcase.getType() == 2 ? ((ComponentTreeNode) tcase).getRunEnv() : ((TestSet) tcase).getRunName();
			String setName = tcase.getACParent().getTableName();

			String sqlstr = new StringBuilder("update allrun_set set case_state=").append(state).append(" where ").append("project_id=").append(projectId).append(" ")
					.append("and runname='").append(runName).append("' ").append("and set_name='").append(setName).append("' ").append("and case_name='").append(tcase.getName())
					.append("' ").toString();

			stmt.execute(sqlstr);

			sqlstr = new StringBuilder("update allrun_set_dep set depend_state=").append(state).append(" where ").append("project_id=").append(projectId).append(" ")
					.append("and runname='").append(runName).append("' ").append("and set_name='").append(setName).append("' ").append("and depend='").append(tcase.getName())
					.append("'").toString();

			stmt.execute(sqlstr);

			if (state == 3 || state == 2) {
				String argTable = "allrun_set_io";
				if (tcase instanceof ComponentTreeNode) {
					ComponentTreeNode ctn = (ComponentTreeNode) tcase;
					if (state == 2) {
						Map<String, Object> data = tcase.getAllDataItems();
						for (Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator(); di.hasNext();) {
							Map.Entry<String, Object> item = di.next();

							sqlstr = new StringBuilder("update allrun_set_io set value = '").append(item.getValue()).append("' where ").append("project_id=").append(projectId)
									.append(" ").append("and runname='").append(runName).append("' ").append("and set_name='").append(setName).append("' ")
									.append("and ((assign ='").append(tcase.getName()).append(".").append(item.getKey()).append("' ").append("and type=").append(1)
									.append(") ").append("or (name='").append(tcase.getName()).append(".").append(item.getKey()).append("' ").append("and type = ")
									.append(3).append(")) ").toString();
							stmt.executeUpdate(sqlstr);
						}
					}
					// log execute results
					logComResult(conn, runName, setName, ctn.getResult(), projectId);

					ctn.clearResult();// need to clear result before adding it to log again
				} else if (tcase instanceof TestSet) {
					TestSet tc = (TestSet) tcase;
					// Example: a set "t1" with a type-1 row "out" copies its value to type-1 rows
					// assigned "t1.out" and type-3 rows named "t1.out". The EXISTS guard leaves
					// rows without a source untouched.
					sqlstr = new StringBuilder("update ").append(argTable).append(" a ").append("set value=(")
							.append("select value from ").append(argTable).append(" b where ").append(" b.project_id=").append(projectId).append(" ").append("and b.runname='")
							.append(runName).append("' ").append("and b.set_name='").append(setName).append("' ").append("and b.type=").append(1).append(" ")
							.append("and ((a.assign = ").append("CONCAT_WS('.','").append(tcase.getName()).append("', b.name) ").append("and a.type=").append(1)
							.append(") ").append("or (a.name=").append("CONCAT_WS('.','").append(tcase.getName()).append("',b.name) ").append("and a.type=").append(3)
							.append("))) ").append("where ").append("exists (select 1 from ").append(argTable).append(" c ").append("where ").append("c.project_id=").append(projectId)
							.append(" ").append("and c.runname='").append(runName).append("' ").append("and c.set_name='").append(setName).append("' ").append("and c.type=")
							.append(1).append(" ").append("and ((a.assign=").append("CONCAT_WS('.','").append(tcase.getName()).append("',c.name) ")
							.append("and a.type=").append(1).append(") ").append("or (a.name=").append("CONCAT_WS('.','").append(tcase.getName()).append("',c.name) ")
							.append("and a.type=").append(3).append(")))").toString();
					stmt.executeUpdate(sqlstr);

					if (tc.getType() == 0) {
						int totalCheck = 0;
						int checkFailed = 0;
						boolean result = false;
						if (state == 2) {
							CheckPointProcessor cpp = new CheckPointProcessor();
							sqlstr = new StringBuilder("select name,assign,value from ").append(argTable).append(" where ").append("project_id=").append(projectId).append(" ")
									.append("and runname='").append(runName).append("' ").append("and set_name='").append(setName).append("' ").append("and type = ")
									.append(2).append(" ").toString();

							rset = stmt.executeQuery(sqlstr);
							// As in processFinishedCase, results are gathered before the updates
							// so that running them on the same Statement does not close the result
							// set being read.
							Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
							while (rset.next()) {
								try {
									String name = rset.getString(1);

									String assign = rset.getString(2);
									totalCheck++;
									result = cpp.evalCheckPoint(tc, assign);

									if (!result)
										checkFailed++;
									checkResult.put(name, result);
								} catch (SQLException sqle) {
									sqle.printStackTrace();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							if (!checkResult.isEmpty()) {
								for (Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator(); iter.hasNext();) {
									Map.Entry<String, Boolean> entry = iter.next();
									String name = entry.getKey();
									boolean res = entry.getValue();
									sqlstr = new StringBuilder("update allrun_set_io set value = '").append(res).append("' ").append("where ").append("project_id=").append(projectId)
											.append(" ").append("and runname='").append(runName).append("' ").append("and set_name='").append(setName).append("' ").append("and type=")
											.append(2).append(" ").append("and name = '").append(name).append("'").toString();
									stmt.execute(sqlstr);
								}
							}
						}
						tc.setTotalCheck(totalCheck);

						tc.setCheckFailedCount(checkFailed);

						if (checkFailed > 0) {
							tc.setState(4);// check failed.
							sqlstr = new StringBuilder("update allrun_set set case_state=4 where ").append("project_id=").append(projectId)
									.append(" ").append("and runname='").append(runName).append("' ").append("and set_name='").append(setName).append("' ").append("and case_name='")
									.append(tcase.getName()).append("' ").toString();
							stmt.execute(sqlstr);
						}
						addCaseLog(conn, tc, projectId);
					} else if (tc.getType() == 1) {
						TestSet childcase;
						String ctcTable;
						String ctcArgTable;
						for (Enumeration enumChildren = tc.children(); enumChildren.hasMoreElements();) {
							childcase = (TestSet) enumChildren.nextElement();
							// Only children still at state 0 are counted. Ready count comes from
							// the row count of the child's table and total check from its _io
							// table, and a log row for tc is written after each such child.
							if (childcase.getState() != 0) {
								continue;
							}
							ctcTable = childcase.getTableName();
							ctcArgTable = childcase.getTableName() + "_io";

							// calculate total cases
							sqlstr = new StringBuilder("select count(*) from ").append(ctcTable).toString();

							rset = stmt.executeQuery(sqlstr);

							if (rset != null && rset.next())
								childcase.setReadyCaseCount(rset.getInt(1));
							try {
								rset.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// calculate total Check
							sqlstr = new StringBuilder("select count(*) from ").append(ctcArgTable).toString();

							rset = stmt.executeQuery(sqlstr);

							if (rset != null && rset.next())
								childcase.setTotalCheck(rset.getInt(1));
							try {
								rset.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							addCaseLog(conn, tc, projectId);

						}

						return;
					}
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			closeConnection(rset, stmt, conn);
		}
	}

	/**
	 * 更新运行环境的结束时间
	 * 
	 * @param set
	 * @param useTime
	 * @param session
	 * @param projectId
	 */
	@SuppressWarnings({ "unchecked" })
	public void updateRunFinishedTime(TestSet set, String useTime, Session session, Integer projectId) {

		// Stamps the current time as the finish of the allrun row whose runtime table equals the
		// set's run name, then commits on the connection from the given session and closes it.
		// Only SQLException is caught, so a null set or session throws NullPointerException to the
		// caller.
		String startTime = "";

		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = session.connection();

			String sql = null;
			sql = new StringBuilder("update ").append(DefaultSchema.getDatabase(projectId)).append(".allrun set finish = '").append(StringUtil.getNow()).append("' where ")
					.append("project_Id = ").append(projectId).append(" and runtimetable = ?").toString();

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, set.getRunName());
			stmt.execute();
			conn.commit();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeConnection(null, stmt, conn);
		}

	}

	/**
	 * Closes in order result set, statement, connection, skipping nulls. The first SQLException
	 * stops the sequence, so a failing result-set close leaves the statement and connection open.
	 */
	private void closeConnection(ResultSet rset, Statement stmt, Connection conn) {
		try {
			if (rset != null)
				rset.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Leaves dataSource null; a session must still be supplied through setSession before the
	 * session-based methods are used.
	 */
	public RuntimeDAO() {
	}

	public static void main(String[] args) {
		RuntimeDAO r = new RuntimeDAO();
		r.updateRunFinishedTime(null, null, null, 1);
	}

	public void setUserName(String userName) {

	}

}
