/*
 * Writes component groups and leaves to the project's component table, together with each leaf's
 * constraint rows. addGroup and addLeaf first ask isNameExist whether the name is already taken
 * under the same parent, and return true if it is. Otherwise they take a new pk_id from the system
 * DAO's increaseTranIndex before saving. A leaf and its constraint rows are inserted on one
 * connection with auto-commit off, so both are committed or both are rolled back. Both add methods
 * are synchronized on the DAO instance, which serializes the check and the insert for callers
 * sharing this object.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IComponentSynchronizedDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.hibernate.Session;

/**
 * function:获取模块树的写操作
 */
public class ComponentSynchronizedDAO extends UserInfoDAO implements IComponentSynchronizedDAO {

	/**
	 * Supplies new primary keys through increaseTranIndex, and is obtained from the factory when
	 * this DAO is built.
	 */
	private ISystemDAO syDao = FlexDAOFactory.getInstance().getSystemDAO();

	/**
	 * 添加模块分组
	 * 
	 * @param component
	 * @return true分组名称在同一个父分组下已存在,false分组添加成功
	 * @throws SQLException
	 */
	public synchronized boolean addGroup(ComponentBean component) throws SQLException {
		setDatabase(component.getProjectId());
		// Type 0 compares groupname, and the parent id is also passed as the pk to leave out of
		// the count.
		boolean flag = isNameExist(component.getGroupName(), component.getParentId(), component.getProjectId(),
				component.getParentId(), 0);
		if (flag)
			return true;
		else {
			// The key is taken only after the name check passes, so a duplicate name uses up no
			// index value.
			Integer pkId = syDao.increaseTranIndex("component", component.getProjectId().intValue());
			component.setPkId(pkId);
			saveGroup(component);
			return false;
		}
	}

	/**
	 * 保存模块分组
	 * 
	 * @param component
	 * @throws SQLException
	 */
	public void saveGroup(ComponentBean component) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "insert into ".concat(setDatabase(component.getProjectId().intValue())).concat(
					".component (pk_id,project_id,runnerid,rootname,groupname,description,extend_com_id,parent_id,level,type,tier) values (?,?,?,?,?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, component.getPkId());
			pstmt.setInt(2, component.getProjectId());
			pstmt.setInt(3, component.getRunnerId());
			pstmt.setString(4, component.getRootName());
			pstmt.setString(5, component.getGroupName());
			pstmt.setString(6, component.getDescription());
			pstmt.setInt(7, component.getExtendId());
			pstmt.setInt(8, component.getParentId());
			pstmt.setInt(9, component.getLevel());
			pstmt.setInt(10, component.getType());
			// The tier stored is whatever getComTier returns for the component table, the given
			// tier and this connection.
			pstmt.setString(11, getComTier("component", component.getTier(), conn, component
					.getProjectId()));
			pstmt.execute();
			// Commits the insert before the connection is handed to closeSession.
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * 添加模块叶子
	 */
	public synchronized boolean addLeaf(ComponentBean component, Vector<String[]> vt) throws SQLException {
		setDatabase(component.getProjectId());
		boolean flag = isNameExist(component.getName(), component.getParentId(), component.getProjectId(), 0, 1);
		if (flag)
			return true;
		else {
			Integer pkId = syDao.increaseTranIndex("component", component.getProjectId().intValue());
			// 修改脚本名称
			if (component.getScriptName() != null && !"".equals(component.getScriptName())) {
				String scriptName = component.getScriptName();
				// The script name keeps its text up to the last underscore, and the rest is
				// replaced with p<projectId>c<pkId>-<old suffix>. With project 5 and key 42,
				// "p1_login" becomes "p1_p5c42-login", and "login", which has no underscore,
				// becomes "p5c42-login".
				String fileName = new StringBuilder().append("p").append(component.getProjectId()).append("c").append(
						pkId).append("-").append(
						scriptName.substring(scriptName.lastIndexOf("_") + 1, scriptName.length())).toString();
				component.setScriptName(scriptName.substring(0, scriptName.lastIndexOf("_") + 1).concat(fileName));
			}
			component.setPkId(pkId);
			saveLeaf(component, vt, setDatabase(component.getProjectId()));
			return false;
		}
	}

	/**
	 * 保存模块叶子
	 * 
	 * @param component
	 * @param vt
	 * @throws SQLException
	 */
	public void saveLeaf(ComponentBean component, Vector<String[]> vt, String database) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// storeLeaf and storeFieldById do not commit; the commit after both, or the rollback
			// in the catch, ends the transaction.
			storeLeaf(conn, component, database);
			storeFieldById(conn, component.getProjectId(), component.getPkId(), vt, database);
			conn.commit();
		} catch (SQLException ex) {
			// An SQLException from either insert rolls back both and is rethrown.
			conn.rollback();
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 保存模块
	 * 
	 * @param conn
	 * @param component
	 * @throws SQLException
	 */
	public void storeLeaf(Connection conn, ComponentBean component, String database) throws SQLException {
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			String sql = "insert into ".concat(database).concat(
					".component (pk_id,project_id,runnerid,rootname,groupname,modulename,description,scriptname,dataname," +
							"extend_com_id,parent_id,level,type,tier) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, component.getPkId());
			pstmt.setInt(2, component.getProjectId());
			pstmt.setInt(3, component.getRunnerId());
			pstmt.setString(4, component.getRootName());
			pstmt.setString(5, component.getGroupName());
			pstmt.setString(6, component.getName());
			pstmt.setString(7, component.getDescription());
			pstmt.setString(8, component.getScriptName());
			pstmt.setString(9, component.getDataName());
			pstmt.setInt(10, component.getExtendId());
			pstmt.setInt(11, component.getParentId());
			pstmt.setInt(12, component.getLevel());
			pstmt.setInt(13, component.getType());
			// The stored tier is the given tier with "000" appended, so "001002" is stored as
			// "001002000".
			pstmt.setString(14, component.getTier().concat("000"));
			pstmt.execute();
		} finally {
			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * 保存约束内容
	 * 
	 * @param conn
	 * @param projectId
	 * @param comsId
	 * @param fieldName
	 * @throws SQLException
	 */
	public void storeFieldById(Connection conn, int projectId, int comsId, Vector<String[]> fieldName, String database)
			throws SQLException {
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			// A null or empty fieldName inserts nothing and prepares no statement.
			if (fieldName != null && fieldName.size() > 0) {
				String exeStr = "insert into ".concat(database).concat(
						".tc_constraints_rule(project_id,fk_com_id,target_field,read_only_marking,paramValue,description) values(?,?,?,?,?,?)");
				pstmt = conn.prepareStatement(exeStr);
				// Each entry must hold at least three strings: target field, parameter value and
				// description. read_only_marking is always written as 0.
				for (String[] value : fieldName) {
					pstmt.setInt(1, projectId);
					pstmt.setInt(2, comsId);
					pstmt.setString(3, value[0]);
					pstmt.setInt(4, 0);
					pstmt.setString(5, value[1]);
					pstmt.setString(6, value[2]);
					pstmt.addBatch();
					count++;
					// Rows are sent every 100 entries, and the rest after the loop; 250 entries go
					// as batches of 100, 100 and 50.
					if (count > 0 && count % 100 == 0) {
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}
		} finally {
			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * 根据模块id，删除模块字段
	 * 
	 * @param conn
	 * @param projectId
	 * @param comsId
	 * @throws SQLException
	 */
	public void deleteFieldById(Connection conn, int projectId, int comsId) throws SQLException {
		PreparedStatement com_DictPs = null;
		try {
			// 先删除com_dict_relation
			String delCom_dictSql = "delete from com_dict_relation where project_id = ? and fk_data_id in (select pk_id from tc_constraints_rule where project_id = ? and fk_com_id = ?)";
			com_DictPs = conn.prepareStatement(delCom_dictSql);
			com_DictPs.setInt(1, projectId);
			com_DictPs.setInt(2, projectId);
			com_DictPs.setInt(3, comsId);
			com_DictPs.execute();
			// The first statement is closed here because the variable is reused for the second
			// one, and finally closes only the last.
			com_DictPs.close();
			// 再删除模块的参数值
			String deleSql = "delete from tc_constraints_rule where project_id = ? and fk_com_id=?";
			com_DictPs = conn.prepareStatement(deleSql);
			com_DictPs.setInt(1, projectId);
			com_DictPs.setInt(2, comsId);
			com_DictPs.execute();
		} finally {
			if (com_DictPs != null)
				com_DictPs.close();
		}
	}

	/**
	 * 判断分组(模块)名称重复
	 * 
	 * @param name
	 * @param parentId
	 * @param projectId
	 * @param pkId
	 * @param type
	 * @return true-名称存在 false-不存在
	 * @throws SQLException
	 */
	public boolean isNameExist(String name, int parentId, int projectId, int pkId, int type) throws SQLException {
		// Counts the rows with the same name under the same parent and project; type 0 checks
		// groupname and any other type checks modulename. A nonzero pkId leaves that row out, so
		// checking a component against its own name does not count itself.
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		ComponentBean bean = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer("select count(*) from ").append(
					DefaultSchema.getDatabase(Integer.valueOf(projectId))).append(
					".Component where parent_Id=? and project_Id=?");
			if (type == 0)
				sql.append(" and groupname = ?");
			else
				sql.append(" and modulename = ?");
			if (pkId != 0)
				sql.append(" and pk_Id != ?");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setInt(1, parentId);
			stmt.setInt(2, projectId);
			stmt.setString(3, name);
			if (pkId != 0)
				stmt.setInt(4, pkId);
			rset = stmt.executeQuery();
			if (rset.next() && rset.getInt(1) > 0)
				flag = true;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return flag;
	}

}
