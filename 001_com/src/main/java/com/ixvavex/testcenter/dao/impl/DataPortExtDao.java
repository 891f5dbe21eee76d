/*
 * Stores and reads data ports, the cell values loaded into them, the bindings from their columns
 * to case or scene parameters, and saved settings for external database connections. Most methods
 * open a session connection, run one or a few statements, commit or roll back, and close. Table
 * names are prefixed with the schema in the database field, which setDatabase updates, so methods
 * without a project argument run against whichever project was last selected on this instance. The
 * connection-settings methods build their schema with projectSchema instead. testConfigDBConn,
 * getDataFromDataBase and createDataIntoDB connect straight to the configured external database
 * through DriverManager.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.DBConnModel;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ixvavex.testcenter.dao.inter.IDataPortExtDao;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class DataPortExtDao extends UserInfoDAO implements IDataPortExtDao {
	Logger log = Logger.getLogger(DataPortExtDao.class);

	/**
	 * The system DAO is taken from the factory when the instance is built. Keys for ports, cell
	 * values, row flags and connection settings all come from its increaseTranIndex or
	 * increaseTranLenIndex.
	 */
	private ISystemDAO syDao = (ISystemDAO) FlexDAOFactory.getInstance()
			.getSystemDAO();

	// 数据库名
	private String database = "";

	/** 选定项目库：带项目ID的方法先调用，其余方法由调用方按调用者的项目先选定 */
	@Override
	public String setDatabase(int projectId) {
		// Keeps the schema name the parent resolves for the project in the field, so later SQL in
		// this class uses it as its table prefix.
		database = super.setDatabase(projectId);
		return database;
	}

	/**
	 * Builds the schema name for the connection-settings tables directly from the project id and
	 * accepts only one or more ASCII digits. For example, "12" gives "testcenter_12", while null,
	 * "" or "-3" throw IllegalArgumentException.
	 */
	private static String projectSchema(String projectId) {
		if (projectId == null || !projectId.matches("\\d+"))
			throw new IllegalArgumentException("projectId: " + projectId);
		return "testcenter_" + projectId;
	}

	public int insertDataPort(DataPortModel dpm, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;

		// The key is drawn before the schema is chosen and before the insert runs. It is returned
		// whether or not the insert commits, because a SQLException is caught and rolled back, not
		// rethrown.
		int dpId = syDao.increaseTranIndex("tc_dataport", -1);

		setDatabase(projectId);
		String sqlStr = new StringBuilder("insert into ").append(database)
				.append(".tc_dataport(pk_id,project_id,name,remark) values(?,?,?,?)")
				.toString();
		PreparedStatement pstmt = null;

		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);

			pstmt.setInt(1, dpId);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, dpm.getDpName());
			pstmt.setString(4, dpm.getDpMark());

			pstmt.execute();

			log.debug(new StringBuilder().append("sqlStr:").append(sqlStr));

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return dpId;
	}

	/*
	 * 判断数据端口名是否存在
	 * @参数 dpName:数据端口名称
	 */
	public boolean isExistDataPort(String dpName) throws SQLException {

		// Uses the schema last set on this instance and matches the name across the whole table,
		// with no project filter. Any row found makes the result true.
		Session session = openSession();
		Connection conn = session.connection();
		String sqlStr = new StringBuilder("select * from ").append(database)
				.append(".tc_dataport where name=?").toString();

		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean isExistName = false;

		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, dpName);

			rset = stmt.executeQuery();

			if (rset.next())
				isExistName = true;
		} catch (SQLException e) {
			conn.rollback();
		} finally {
			try {
				rset.close();
				stmt.close();
			} catch (SQLException e) {
			}
			closeSession(null, null, conn, session);
		}
		return isExistName;
	}

	/**
	 * Removes the port, its stored cells and its parameter bindings as one transaction. The three
	 * deletes share one connection and one commit, so a failure in any of them rolls all three
	 * back and returns false.
	 */
	public boolean deleteDataPort(int dpId, int projectId) throws SQLException {
		boolean isDel = true;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		setDatabase(projectId);
		String sqlStr = new StringBuilder().append("delete from ")
				.append(database).append(".tc_dataport where pk_id=")
				.append(dpId).append(" and project_id=").append(projectId)
				.toString();
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();

			// tc_dp_datas names its project column projectid, unlike tc_dataport and
			// tc_dp_req_relation, which use project_id.
			sqlStr = new StringBuilder().append("delete from ")
					.append(database).append(".tc_dp_datas where fk_dp_id=")
					.append(dpId).append(" and projectid=").append(projectId).toString();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
			
			sqlStr = new StringBuilder().append("delete from ")
					.append(database).append(".tc_dp_req_relation where fk_dp_id=")
					.append(dpId).append(" and project_id=").append(projectId).toString();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
			
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			isDel = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return isDel;
	}

	// 加载树
	public JSONArray loadDataPortTree(String name, String projectId)
			throws SQLException {
		// Builds a flat list with one node per port of the project. The project id is parsed for
		// setDatabase, so a non-numeric id throws NumberFormatException, but the query itself
		// binds the id as a string.
		JSONArray dpObjs = new JSONArray();

		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			setDatabase(Integer.parseInt(projectId));
			String sqlStr = new StringBuilder("select pk_id,name,remark from ")
					.append(database).append(".tc_dataport where project_id=?")
					.toString();

			// A null or empty name means no filter. Otherwise the name is wrapped in % for a
			// substring match, so "log" matches both "dialog" and "login".
			boolean hasName = (name != null) && (!name.equals(""));
			if (hasName)
				sqlStr = sqlStr.concat(" and name like ?");

			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, projectId);
			// The name placeholder exists only when the filter was appended, so it is bound under
			// the same condition as position 2.
			if (hasName)
				stmt.setString(2, "%" + name + "%");

			rset = stmt.executeQuery();

			while (rset.next()) {
				JSONObject dpObj = new JSONObject();
				// Every node is marked as a leaf, so the tree holds ports only, with no children.
				dpObj.put("id", Integer.valueOf(rset.getInt("pk_id")));
				dpObj.put("name", rset.getString("name"));
				dpObj.put("remark", rset.getString("remark"));
				dpObj.put("leaf", true);
				dpObjs.add(dpObj);
			}

		} finally {
			// There is no catch block, so a SQLException reaches the caller after the result set,
			// statement and session are closed.
			if (rset != null)
				rset.close();
			if (stmt != null) {
				stmt.close();
			}
			closeSession(null, null, conn, session);
		}

		return dpObjs;
	}

	public DataPortModel queryDpModel(int dpId, String dpName, int projectId)
			throws SQLException {
		// Starts from an empty model, so with no match the caller gets default field values. With
		// several matches, the loop leaves the last row's values.
		DataPortModel dpm = new DataPortModel();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;

		setDatabase(projectId);
		String sqlStr = new StringBuilder("select pk_id,name,remark from ")
				.append(database).append(".tc_dataport where name=?")
				.append(" and project_id=").append(projectId)
				.toString();
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, dpName);

			rset = stmt.executeQuery();

			while (rset.next()) {
				dpm.setDpId(rset.getInt("pk_id"));
				dpm.setDpName(rset.getString("name"));
				dpm.setDpMark(rset.getString("remark"));
			}
		} catch (SQLException e) {
			conn.rollback();
		} finally {
			stmt.close();
			closeSession(null, null, conn, session);
		}
		return dpm;
	}

	public boolean updateDataPort(DataPortModel dpm) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		boolean isUpdate = false;

		// Only pk_id selects the row, and the schema is the one last set on this instance.
		String sqlStr = new StringBuilder().append("update ").append(database)
				.append(".tc_dataport set name=?,remark=?")
				.append(" where pk_id=").append(dpm.getDpId()).toString();
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);

			pstmt.setString(1, dpm.getDpName());
			pstmt.setString(2, dpm.getDpMark());

			pstmt.execute();

			log.debug(new StringBuilder().append("sqlStr:").append(sqlStr));
			conn.commit();
			isUpdate = true;
		} catch (SQLException e) {
			conn.rollback();
			isUpdate = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return isUpdate;
	}

	public boolean addColumnsValue(List colsValue, int dpId, int mark,
			String[] columnArr,int projectId) throws SQLException {
		boolean isAdd = true;
		// The row counter starts at the value increaseTranLenIndex returns for the number of rows,
		// and each row takes the next value. For three rows starting at 40, the rows get row_flag
		// 40, 41 and 42.
		int row=syDao.increaseTranLenIndex("tc_dp_datas_flag", colsValue.size(), projectId);;
		// Each row is stored in its own transaction, and isAdd keeps only the result of the last
		// one. An empty list stores nothing and returns true.
		for (int i = 0; i < colsValue.size(); i++) {		
			isAdd = storeColumnsValue(dpId, mark,row++,projectId, columnArr,(List)colsValue.get(i));
		}
		return isAdd;
	}

	/**
	 * Writes one loaded row as one record per cell: the header from columnArr at the same
	 * position, the cell text, mark, state 0, port, project and the shared row flag. columnArr
	 * must be at least as long as the row list, or the indexing throws.
	 */
	private boolean storeColumnsValue(int dpId, int mark,int row,int projectId,
			String[] columnArr, List tmp) throws SQLException {
		Session session = null;
		Connection conn = null;

		PreparedStatement pstmt = null;
		boolean isAdd = true;
		// Cell keys run consecutively from the value returned for this row's cell count, one key
		// per cell.
		int valueId = syDao.increaseTranLenIndex("tc_dpdata", tmp.size(), projectId);

		setDatabase(projectId);
		String sql = new StringBuilder("insert into ")
				.append(database)
				.append(".tc_dp_datas(pk_id,headername,datas,mark,state,fk_dp_id,projectid,row_flag) values (?,?,?,?,?,?,?,?)")
				.toString();
		try {
			session = openSession();
			conn = session.connection();

			pstmt = conn.prepareStatement(sql);
			for (int j = 0; j < tmp.size(); j++) {
				pstmt.setInt(1, valueId++);
				pstmt.setString(2, columnArr[j]);
				// A null cell is stored as an empty string rather than SQL NULL.
				pstmt.setString(3, tmp.get(j) != null ? tmp.get(j).toString() : "");
				pstmt.setInt(4, mark);
				pstmt.setInt(5, 0);		
				pstmt.setInt(6, dpId);
				pstmt.setInt(7, projectId);
				
				pstmt.setInt(8, row);
				pstmt.addBatch();
				// Flushes the batch after adding j = 100, 200 and so on. The first flush holds 101
				// statements (j from 0 to 100) and later ones hold 100 each, so 250 cells go out
				// as 101, 100 and a final 49.
				if ((j <= 0) || (j % 100 != 0))
					continue;
				
				pstmt.executeBatch();
			}

			// Sends whatever is left after the last flush, which is the whole row when it has 100
			// cells or fewer.
			pstmt.executeBatch();
			
			conn.commit();
		} catch (SQLException ex) {
			// A failure only sets the result to false; this method issues no rollback.
			isAdd = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}

		return isAdd;
	}

	public JSONArray loadDynamicColumns(int dpId, int projectId) {
		DataPortModel dpm = new DataPortModel();
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = null;
		ResultSet rset = null;

		setDatabase(projectId);
		// Derives the port's column set from the distinct header names among its stored cells.
		// Each entry is an object with the single key header. Errors are swallowed, so the caller
		// gets the headers read so far, possibly none.
		String sqlStr = new StringBuilder("select distinct headername from ")
				.append(database).append(".tc_dp_datas ")
				.append("where fk_dp_id=").append(dpId)
				.append(" and projectid=").append(projectId).toString();
		JSONArray list = new JSONArray();
		try {
			// 查询动态字段
			stmt = conn.createStatement();
			log.debug(new StringBuilder().append("sql:").append(sqlStr));

			rset = stmt.executeQuery(sqlStr);
			while (rset.next()) {
				JSONObject map = new JSONObject();
				map.put("header", rset.getString("headername"));
				list.add(map);
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
		} finally {			
			closeSession(null, stmt, conn, session);
		}
		return list;
	}

	@Override
	public boolean testConfigDBConn(DBConnModel db) throws Exception {
		// Success only means the driver class loaded and a connection and statement could be
		// created; no query is run. Any exception, including a missing driver class, is logged at
		// info level and turned into false.
		boolean isConn = true;
		Connection conn = null;
		Statement stmt = null;
		try {
			Class.forName(db.getConnDriver()).newInstance();
			conn = DriverManager.getConnection(db.getConnURL(),
					db.getUsername(), db.getPassword());
			stmt = conn.createStatement();
		} catch (Exception e) {
			isConn = false;
			log.info(e.getMessage());
		} finally {
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		}
		return isConn;
	}

	@Override
	public JSONObject configDBConn(DBConnModel connInfo,String projectId)
			throws Exception {
		// Returns an object with two keys. flag is true when the insert committed, and id holds
		// the key drawn for the new setting, filled in even when flag is false.
		JSONObject resultObj = new JSONObject();
		boolean msgInfo = true;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Integer.valueOf throws NumberFormatException for a non-numeric id before projectSchema
		// is reached. An id such as "-3" passes here but is then refused by projectSchema.
		int connId = syDao.increaseTranIndex("tc_dbconn", Integer.valueOf(projectId).intValue());
		String sqlStr = new StringBuilder("insert into ").append(projectSchema(projectId))
				.append(".tc_db_config(pk_id,conn_name, user_name, user_psw," +
						"db_url,db_driver) values(?,?,?,?,?,?)").toString();

		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);

			pstmt.setInt(1, connId);
			pstmt.setString(2, connInfo.getConnName());
			pstmt.setString(3, connInfo.getUsername());
			pstmt.setString(4, connInfo.getPassword());
			pstmt.setString(5, connInfo.getConnURL());
			pstmt.setString(6, connInfo.getConnDriver());
			pstmt.execute();

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			msgInfo = false;
			log.info(new StringBuilder().append("sqlStr:").append(sqlStr));
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		resultObj.put("flag", msgInfo);
		resultObj.put("id", connId);
		return resultObj;
	}

	/**
	 * 删除数据库配置信息
	 */
	@Override
	public boolean deleteDBConnInfo(int connId,String projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean deleteInfo = true;

		// Only the row with this key is removed. A key with no row still commits and returns true.
		String sqlStr = new StringBuilder().append("delete from ").append(projectSchema(projectId)).
				append(".tc_db_config where pk_id=").append(connId).toString();
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();

			conn.commit();
			log.info(new StringBuilder().append("Sql:").append(sqlStr));
		} catch (SQLException e) {
			conn.rollback();
			deleteInfo = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return deleteInfo;
	}

	/**
	 * 判断配置名是否存在
	 */
	@Override
	public boolean isExistConnName(String connName,int connId,String projectId) {
		Session session = openSession();
		Connection conn = session.connection();
		boolean isExistName = false;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlStr = new StringBuilder("select * from ").append(projectSchema(projectId))
				.append(".tc_db_config where conn_name=?").toString();

		// A positive connId leaves that setting's own row out of the check, so renaming setting 7
		// adds "and pk_id<>7". A zero or negative id counts every row with the name.
		if(connId>0)
			sqlStr=sqlStr.concat(new StringBuilder(" and pk_id<>").append(connId).toString());
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, connName);
			rset = stmt.executeQuery();

			if (rset.next())
				isExistName = true;
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return isExistName;
	}
	/**
	 * 加载数据库配置信息
	 */
	@Override
	public List<DBConnModel> loadDBConnInfo(String projectId) {
		Session session = openSession();
		Connection conn = session.connection();
		// Reads every stored setting in the project schema, password included, into one model
		// each. A SQLException is swallowed and the rows read so far are returned.
		List list=new ArrayList();

		Statement stmt = null;
		ResultSet rset = null;
		String sqlStr = new StringBuilder("select * from ").append(projectSchema(projectId)).
				append(".tc_db_config ").toString();
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqlStr);

			while(rset.next()) {
				DBConnModel db = new DBConnModel();
				db.setConn_Id(rset.getInt("pk_id"));
				db.setUsername(rset.getString("user_name"));
				db.setPassword(rset.getString("user_psw"));
				db.setConnURL(rset.getString("db_url"));
				db.setConnDriver(rset.getString("db_driver"));
				db.setConnName(rset.getString("conn_name"));	
				list.add(db);
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return list;
	}
	/**
	 * 修改数据库配置
	 */
	@Override
	public boolean updateDBConnInfo(DBConnModel connInfo,String projectId)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();

		boolean msgInfo = true;

		String sqlStr = new StringBuilder().append("update ").append(projectSchema(projectId)).
				append(".tc_db_config set conn_name=?, user_name=?, user_psw=?, db_url=?,")
				.append("db_driver=? where pk_id=").append(connInfo.getConn_Id()).toString();

		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);

			pstmt.setString(1, connInfo.getConnName());
			pstmt.setString(2, connInfo.getUsername());
			pstmt.setString(3, connInfo.getPassword());
			pstmt.setString(4, connInfo.getConnURL());
			pstmt.setString(5, connInfo.getConnDriver());

			pstmt.execute();

			conn.commit();
			log.info(new StringBuilder().append("sqlStr:").append(sqlStr));
		} catch (SQLException e) {
			conn.rollback();
			msgInfo = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return msgInfo;
	}

	@Override
	public DBConnModel queryDBConnById(int connId,String projectId) {
		// With no matching row the caller gets a model left at its defaults, and a SQLException is
		// likewise swallowed.
		DBConnModel db = new DBConnModel();
		Session session = openSession();
		Connection conn = session.connection();
		List list=new ArrayList();

		Statement stmt = null;
		ResultSet rset = null;
		String sqlStr = new StringBuilder("select * from ").append(projectSchema(projectId)).
				append(".tc_db_config where pk_id=").append(connId).toString();
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sqlStr);

			while(rset.next()) {
				db.setConn_Id(rset.getInt("pk_id"));
				db.setUsername(rset.getString("user_name"));
				db.setPassword(rset.getString("user_psw"));
				db.setConnURL(rset.getString("db_url"));
				db.setConnDriver(rset.getString("db_driver"));
				db.setConnName(rset.getString("conn_name"));		
			}
		} catch (SQLException e) {
		} finally {
			closeSession(null, stmt, conn, session);
		}
		return db;
	}

	@Override
	public JSONArray getDataFromDataBase(DBConnModel db,String sqlStr,String[] headers) throws Exception {
		// Runs the given query on the external database described by the model. Each result row
		// becomes one JSON array holding every column as a string in column order, with SQL NULL
		// turned into an empty string. Exceptions reach the caller once resources are closed.
		JSONArray list=new JSONArray();
		Connection conn = null;
		ResultSet rset = null;
		Statement stmt = null;
		try {
			// The driver class is loaded by the name stored in the setting so DriverManager can
			// find it. A name not on the classpath throws ClassNotFoundException to the caller.
			Class.forName(db.getConnDriver()).newInstance();
			conn = DriverManager.getConnection(db.getConnURL(),
					db.getUsername(), db.getPassword());
			stmt = conn.createStatement();
			rset=stmt.executeQuery(sqlStr);
			while(rset.next()) {
				JSONArray map = new JSONArray();
				// JDBC numbers columns from 1, hence i+1, and the column count comes from the
				// result's metadata.
				for (int i = 0;i<rset.getMetaData().getColumnCount();i++) {
					map.add( rset.getString(i+1) == null? "":rset.getString(i+1));
				}
				list.add(map);
			}
		} finally {
			if(rset!=null)
				rset.close();
			if(stmt!=null)
				stmt.close();
			if(conn!=null)
				conn.close();
		}
		return list;
	}

	@Override
	public boolean createDataIntoDB(String sqlStr, DBConnModel db) throws SQLException {
		// Runs one statement on the external database and reports false on any exception,
		// including a missing driver. A connection from DriverManager starts in auto-commit mode,
		// so no commit call is made.
		boolean isCreate=true;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			Class.forName(db.getConnDriver()).newInstance();
			conn = DriverManager.getConnection(db.getConnURL(),
					db.getUsername(), db.getPassword());
			pstmt = conn.prepareStatement(sqlStr);

			pstmt.execute();
			log.info(new StringBuilder().append("sqlStr:").append(sqlStr));
		} catch (Exception e) {
			isCreate=false;
		} finally {
			if(pstmt!=null)
				pstmt.close();
			if(conn!=null)
				conn.close();
		}
		return isCreate;
	}

	@Override
	public boolean paramsBindingCols(DataPortBindingModel dbm,String projectId) throws Exception {
		// Replaces a parameter binding. The matching old binding is deleted and the new one
		// inserted on the same connection and committed together, so any SQLException rolls both
		// back and returns false.
		boolean isStoreValue = true;
		Session session = null;
		Connection conn = null;
		setDatabase(Integer.parseInt(projectId));
		String sqlStr = new StringBuilder().append("insert into ")
				.append(database)
				.append(".tc_dp_req_relation(pk_id,project_id,req_id,bind_desc,")
				.append("user_name,binding_date,req_name,scene_name,para_name,cols_name," +
						"check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
				.toString();

		PreparedStatement pstmt = null;
		ResultSet rset=null;
		try {
			session = openSession();
			conn = session.connection();
			//先删除已有,再进行插入
			removeparamsBindingCols(dbm,conn,projectId);
			// For a scene binding (type 1), the requirement id, requirement name and scene name
			// are looked up from the scene's fk_id and written into dbm before the insert,
			// replacing what the caller set. With no match they stay as given, and with several
			// matches the last row wins.
			if(dbm.getType()==1) {//场景
				String querySql=new StringBuilder("select rqid,name,scene_name from " ) 
						.append(database) .append(".requirement r inner join " )
						.append(database) .append(".tc_req_scene trs on r.rqid = trs.fk_req_id " +
								"and r.project_id=trs.project_id " +
								"where trs.project_id=? and trs.pk_id=?").toString();
				
				pstmt = conn.prepareStatement(querySql);

				pstmt.setInt(1, Integer.valueOf(projectId));
				pstmt.setInt(2, dbm.getFk_id());
				
				rset=pstmt.executeQuery();
				
				while(rset.next()) {
					dbm.setReqId(rset.getInt("rqid"));
					dbm.setReqName(rset.getString("name"));
					dbm.setSceneName(rset.getString("scene_name"));
				}
				rset.close();			
			}
			pstmt = conn.prepareStatement(sqlStr);

			// The key column is bound to the literal 0 instead of a value drawn from the system
			// DAO.
			pstmt.setInt(1, 0);
			pstmt.setInt(2, Integer.valueOf(projectId));
			pstmt.setInt(3, dbm.getReqId());
			pstmt.setString(4, dbm.getDesc());		
			pstmt.setString(5, dbm.getUserName());
			pstmt.setString(6, dbm.getBindingDate());
			pstmt.setString(7, dbm.getReqName());	
			pstmt.setString(8, dbm.getSceneName());

			pstmt.setString(9, dbm.getParamsName());

			pstmt.setString(10, dbm.getColsName());
			pstmt.setInt(11, dbm.getChecks());
			pstmt.setInt(12, dbm.getDpId());
			pstmt.setInt(13, dbm.getFk_id());
			pstmt.setInt(14, dbm.getType());

			pstmt.execute();

			conn.commit();
		} catch (SQLException e) {
			log.info(new StringBuilder().append("sqlStr:").append(sqlStr));
			conn.rollback();
			isStoreValue = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return isStoreValue;
	}

	/**
	 * Runs on the caller's connection and leaves the commit to the caller, so the delete lands
	 * only if the following insert also commits. It uses the schema the caller already set and
	 * matches project, fk_id, parameter name and type.
	 */
	private void removeparamsBindingCols(DataPortBindingModel dbm,Connection conn,String projectId) throws Exception {
		String sqlStr=new StringBuilder().append("delete from " ).append(database) .append(".tc_dp_req_relation " +
				"where project_id=? and fk_id=? and para_name=? and type=?").toString();

		PreparedStatement pstmt=conn.prepareStatement(sqlStr);
		pstmt.setInt(1, Integer.parseInt(projectId));
		pstmt.setInt(2, dbm.getFk_id());			
		pstmt.setString(3, dbm.getParamsName());
		pstmt.setInt(4, dbm.getType());
		log.info(new StringBuilder().append("sqlStr:").append(sqlStr));
		pstmt.execute();
		pstmt.close();
	}
	@Override
	public void updateDataState(int row_flag, int projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();

		// Resets state to 0 for every cell with this row flag in the project, whatever port it
		// belongs to; 0 is also the state storeColumnsValue writes. A SQLException is logged and
		// rolled back, not rethrown.
		setDatabase(projectId);
		String sqlStr = new StringBuilder().append("update ").append(database)
				.append(".tc_dp_datas set state=? where projectid=? and row_flag=?")
				.toString();
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);

			pstmt.setInt(1, 0);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, row_flag);

			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			log.info(new StringBuilder().append("sqlStr:").append(sqlStr));
			conn.rollback();
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
	}

	public boolean updateParamsBindingCols(DataPortBindingModel dbm)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean msgInfo = true;
		setDatabase(dbm.getProjectId());
		StringBuffer sqlStr=new StringBuffer();
		// The parameter name is written and matched with the same value, so this can change a
		// binding's other fields but never rename its parameter. The row is found by port, fk_id,
		// project and parameter name.
		sqlStr.append(new StringBuilder().append("update ")
				.append(database).append(".tc_dp_req_relation ").toString())
				.append("set req_id=?, bind_desc=?,user_name=?,binding_date=?,req_name=?, ")
		        .append("scene_name=?, para_name=?, cols_name=?, check_mode=? ")
		        .append(" where fk_dp_id=? and fk_id=? and project_id=? and para_name =?");
		
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr.toString());

			pstmt.setInt(1, dbm.getReqId());
			pstmt.setString(2, dbm.getDesc());
			pstmt.setString(3, dbm.getUserName());
			pstmt.setString(4, dbm.getBindingDate());
			pstmt.setString(5, dbm.getReqName());
			pstmt.setString(6, dbm.getSceneName());
			pstmt.setString(7, dbm.getParamsName());
			pstmt.setString(8, dbm.getColsName());
			pstmt.setInt(9, dbm.getChecks());
			
			pstmt.setInt(10, dbm.getDpId());
			pstmt.setInt(11, dbm.getFk_id());
			pstmt.setInt(12, dbm.getProjectId());
			pstmt.setString(13, dbm.getParamsName());
			log.info(new StringBuilder().append("sqlStr:").append(sqlStr));
			pstmt.execute();

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			msgInfo = false;
			e.printStackTrace();
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return msgInfo;
	}

	public boolean deleteParamsBindingCols(int bindingId, String colsName)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		boolean deleteInfo = true;
		// When checkIsNull reports colsName as not null, the key is ignored and every binding on
		// that column name in the schema is removed. Otherwise only the binding with this key is
		// removed. Both use the schema last set on this instance.
		String sqlStr = new StringBuilder().append("delete from ")
				.append(database)
				.append(".tc_dp_req_relation where pk_id=").append(bindingId)
				.toString();
		if (!(StringUtil.checkIsNull(colsName)))
			sqlStr = new StringBuilder().append("delete from ").append(database)
					.append(".tc_dp_req_relation where cols_name=?").toString();
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			if (!(StringUtil.checkIsNull(colsName)))
				pstmt.setString(1, colsName);
			pstmt.execute();

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			deleteInfo = false;
			log.info(new StringBuilder().append("Sql:").append(sqlStr));
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return deleteInfo;
	}

	public boolean isExistBinding(DataPortBindingModel dbm) throws SQLException {
		boolean isExist = false;
		Session session = openSession();
		Connection conn = session.connection();

		PreparedStatement stmt = null;
		ResultSet rset = null;
		setDatabase(dbm.getProjectId());
		// A binding counts as existing when any row shares its fk_id, project and parameter name,
		// whatever its port or type.
		String sqlStr = new StringBuilder("select para_name from ")
				.append(database).append(".tc_dp_req_relation"
				.concat(new StringBuilder(" where fk_id=").append(dbm.getFk_id()).toString())
				.concat(new StringBuilder(" and project_id=").append(dbm.getProjectId()).toString())
				.concat(" and para_name=?")).toString();
		
		try {
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, dbm.getParamsName());

			rset = stmt.executeQuery();

			if (rset.next())
				isExist = true;
		} finally {
			try {
				stmt.close();
			} catch (SQLException e) {
			}
			closeSession(null, null, conn, session);
		}
		return isExist;
	}
	
	public JSONArray loadBindingData(JSONObject jsonParam) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();		
		ResultSet rset = null;
		Statement stmt = null;
		JSONArray list=new JSONArray();
		
		try {
			setDatabase(jsonParam.getInt("projectId"));
			stmt = conn.createStatement();
			// Case bindings (type 0, joined with allcase) are added first and scene bindings (type
			// 1, joined with tc_req_scene) after them, both into the same list through one shared
			// statement. The rset argument only serves as a local slot inside query.
			query(jsonParam,0,new StringBuilder(database).append(".allcase").toString(),list,conn,session,rset,stmt);
			query(jsonParam,1,new StringBuilder(database).append(".tc_req_scene").toString(),list,conn,session,rset,stmt);
			
		} finally {			
			stmt.close();
			closeSession(null, null, conn, session);
		}
		return list;
	}
	
	private JSONArray query(JSONObject jsonParam,int type,String tableName,JSONArray list,Connection conn,Session session,ResultSet rset,Statement stmt) throws SQLException{	
		StringBuffer sb =new StringBuffer();
		try {
			// The left join keeps bindings whose case or scene row is missing. For those,
			// scene_case_id reads as 0, because getInt returns 0 for SQL NULL.
			sb.append("select dp.pk_id,req_id,fk_dp_id,req_name,dp.scene_name,para_name,") 
			.append("cols_name,check_mode,bind_desc,type,fk_id,sa.pk_id ")
			.append (new StringBuilder(" from ").append(database).append(".tc_dp_req_relation dp").toString())
			.append (new StringBuilder(" left join ").append(tableName).append(" sa ").toString())
			.append (" on dp.fk_id = sa.pk_id and dp.project_id = sa.project_id")
			.append (new StringBuilder (" where fk_dp_id=").append(jsonParam.getInt("dpId")).toString())
			.append (new StringBuilder (" and dp.project_id=").append(jsonParam.getInt("projectId")).toString())
			.append (new StringBuilder (" and type=").append(type).toString());
	
			log.info(sb.toString());

			rset = stmt.executeQuery(sb.toString());
			while (rset.next()) {
				JSONObject map=new JSONObject();
				map.put("pk_id", rset.getInt("dp.pk_id"));
				map.put("req_id", rset.getInt("req_id"));
				map.put("dpId", rset.getInt("fk_dp_id"));
				map.put("req_name", rset.getString("req_name"));
				map.put("scene_name", rset.getString("scene_name"));
				map.put("para_name", rset.getString("para_name"));
				map.put("cols_name", rset.getString("cols_name"));
				map.put("check_mode", rset.getInt("check_mode"));
				map.put("desc", rset.getString("bind_desc"));
				map.put("type", rset.getInt("type"));
				map.put("fk_id", rset.getInt("fk_id"));
				map.put("scene_case_id", rset.getInt("sa.pk_id"));
				
				list.add(map);			
			}
		} finally {
			// Only the result set is closed here; the shared statement and the session stay open
			// for the caller to close.
			rset.close();
		}
		return list;
	}
		
	public JSONArray loadDataByDpId(JSONObject jsonparam) {

		DataPortModel dpm = new DataPortModel();
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = null;
		ResultSet rset = null;
		setDatabase(jsonparam.getInt("projectId"));
		// Returns the port's cells one JSON object each, not grouped into rows; cells from one
		// loaded row share the same rowflag. Every value, state and mark included, is read as a
		// string, and a SQLException is swallowed, leaving what was read so far.
		String sqlStr="SELECT dp.headername, dp.mark,dp.datas,dp.state,dp.row_flag"
			.concat(new StringBuilder(" FROM ").append(database).append(".tc_dp_datas dp").toString())
			.concat(new StringBuilder(" where dp.fk_dp_id =").append(jsonparam.getInt("dpId")).toString())
			.concat(new StringBuilder(" and dp.projectid=").append(jsonparam.getInt("projectId")).toString());
		
		JSONArray list=new JSONArray();
		try {
			stmt = conn.createStatement();

			rset = stmt.executeQuery(sqlStr);

			while (rset.next()) {
				JSONObject map = new JSONObject();
				map.put("datas",
						rset.getString("dp.datas"));
				map.put("headername", rset.getString("dp.headername"));
				map.put("state", rset.getString("dp.state"));;
				map.put("mark", rset.getString("dp.mark"));
				map.put("rowflag", rset.getString("row_flag"));
				list.add(map);
			}
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
		} finally {			
			closeSession(null, stmt, conn, session);
		}

		return list;
	}

	@Override
	public boolean delDataByCondition(String colsName, String state, int dpId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		boolean deleteInfo = true;
		String sqlStr = "";
		// The branch picks the filter. When checkIsNull reports colsName as null, cells in the
		// given state are deleted; when only state is null, cells under that header; otherwise
		// both must match. For colsName "age", a null state and port 5, the statement ends "where
		// headername=? and fk_dp_id=5" with "age" bound.
		if (StringUtil.checkIsNull(colsName)) {
			sqlStr = new StringBuilder().append("delete from ").append(database)
					.append(".tc_dp_datas where state=?")
					.append(" and fk_dp_id=").append(dpId).toString();
		} else if (StringUtil.checkIsNull(state)) {
			sqlStr = new StringBuilder().append("delete from ").append(database)
					.append(".tc_dp_datas where headername=?")
					.append(" and fk_dp_id=").append(dpId).toString();
		} else {
			sqlStr = new StringBuilder().append("delete from ").append(database)
					.append(".tc_dp_datas where state=?")
					.append(" and headername=?")
					.append(" and fk_dp_id=").append(dpId).toString();
		}
		PreparedStatement pstmt = null;
		int r = 0;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			// The bindings follow the same branch order as the SQL above, so each placeholder gets
			// the matching value.
			if (StringUtil.checkIsNull(colsName)) {
				pstmt.setString(1, state);
			} else if (StringUtil.checkIsNull(state)) {
				pstmt.setString(1, colsName);
			} else {
				pstmt.setString(1, state);
				pstmt.setString(2, colsName);
			}
			r = pstmt.executeUpdate();
			conn.commit();
			// Zero deleted cells count as failure even though the commit has already run.
			if (r == 0)
				deleteInfo = false;
		} catch (SQLException e) {
			log.info(new StringBuilder().append("Sql:").append(sqlStr));
			conn.rollback();
			deleteInfo = false;
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
		return deleteInfo;
	}

	@Override
	public void removeBindingCols(JSONObject jsonparam)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();

		PreparedStatement pstmt = null;
		try {
			// Removes one case binding, with type fixed at 0, using the keys project_id, caseId
			// and paramName from the JSON. There is no catch block, so a SQLException reaches the
			// caller without a rollback once the statement and session are closed.
			setDatabase(jsonparam.getInt("project_id"));
			String sqlStr = new StringBuilder().append("delete from ")
					.append(database).append(".tc_dp_req_relation ")
					.append("where project_id=? and fk_id=? and para_name=? and type=0")
					.toString();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, jsonparam.getInt("project_id"));
			pstmt.setInt(2, jsonparam.getInt("caseId"));
			pstmt.setString(3, jsonparam.getString("paramName"));
			log.info(new StringBuilder().append("sqlStr:").append(sqlStr));
			pstmt.execute();
			conn.commit();
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
	}
	
	public Map getCaseBindingCols(JSONObject jsonparam,Map map) throws SQLException {
		Session session = openSession();
		Connection conn=null;		
		PreparedStatement pstmt = null;
		ResultSet rset=null;
		// Fills the given map from the case binding of the parameter named by its inName entry.
		// ioDataPort becomes the port name, "->" and the column name, as in "users->age", and
		// ioDataPortId becomes the port key as a string. The same map is changed in place and
		// returned.
		List list=new ArrayList();
		try {
			conn=session.connection();
			setDatabase(jsonparam.getInt("project_id"));
			 StringBuffer sqlstr=new StringBuffer();
			// The subquery first narrows the relation table to case bindings (type 0) of this
			// parameter, case and project. The join then looks up the port's name by key and
			// project.
			sqlstr.append("select tcdata.name,cols_name,tcdata.pk_id from") 
			.append (new StringBuilder(" (SELECT cols_name,fk_dp_id,project_id FROM ").append(database)
		.append(".tc_dp_req_relation  where para_name = ? and  fk_id=? and project_id = ?" +
				" and type=0")
			.append(") tc_r") .toString()) 
			.append(new StringBuilder(" left join ") .append(database)
					.append(".tc_dataport tcdata on tc_r.fk_dp_id = tcdata.pk_id and tc_r.project_id=tcdata.project_id").toString()) ;
			pstmt=conn.prepareStatement(sqlstr.toString());				
			pstmt.setString(1, map.get("inName").toString());
			pstmt.setInt(2, jsonparam.getInt("fk_case_id"));
			pstmt.setInt(3, jsonparam.getInt("project_id"));
			rset=pstmt.executeQuery();
			// Only the first matching binding is used; with none, both entries become empty
			// strings.
			if (rset.next()) {
				map.put("ioDataPort", rset.getString(1).concat("->").concat(rset.getString(2)));
				map.put("ioDataPortId", rset.getString(3));
			} else {
				map.put("ioDataPort", "");
				map.put("ioDataPortId", "");
			}
		} finally {
			if(rset!=null){
				rset.close();
			}
			if(pstmt!=null){
				pstmt.close();
			}
			closeSession(null, null, conn, session);
		}
		return map;
	}
}
