/*
 * Creates component tree nodes: groups as inner nodes, and leaf components together with their
 * field rows. addGroup and addLeaf are synchronized on this DAO instance. The name check, key
 * allocation through ISystemDAO.increaseTranIndex and insert therefore run as one step for callers
 * sharing the instance. Both return true and write nothing when the name already exists under the
 * parent. saveLeaf writes the leaf row and its tc_constraints_rule rows on one connection with
 * auto-commit off, so they commit together or roll back. deleteFieldById removes a component's
 * rule rows and the com_dict_relation rows that point at them.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.lormeria.cbod.flex.dao.inter.IComponentSynchronizedDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.hibernate.Session;

public class ComponentSynchronizedDAO extends UserInfoDAO 
	implements IComponentSynchronizedDAO {
	/**
	 * Obtained from the DSDAOFactory singleton in the constructor and used only to allocate
	 * primary keys.
	 */
	private ISystemDAO syDao;
	
	public ComponentSynchronizedDAO(){
		syDao = DSDAOFactory.getInstance().getSystemDAO();
	}
	
	/**
	 * 增加组
	 * @param component 组对象
	 * @return 存在返回true，否则false
	 */
	public synchronized boolean addGroup(ComponentBean component) throws SQLException{
		setDatabase(component.getProjectId());
		// Type 0 compares groupname. The parent id is also passed as the pkId argument, so when it
		// is non-zero a group whose own pk_id equals the parent id is left out of the check.
		boolean flag = isNameExist(component.getGroupName(),
				component.getParentId(), component.getProjectId(), component.getParentId(), 0);
		if(flag){//重名
			return true;
		}else{
			// The key is allocated only after the name check passes, so a duplicate name uses up
			// no key.
			Integer pkId = syDao.increaseTranIndex("component", component.getProjectId());
			component.setPkId(pkId);			
			saveGroup(component);
			return false;
		}
	}
	
	
	/**
	 * 保存组
	 * @param component 组对象
	 */
	public void saveGroup(ComponentBean component) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			
			String sql = new StringBuilder("insert into ").append(setDatabase(component.getProjectId()))
				.append(".component (pk_id,project_id,runnerid,rootname,groupname,description,extend_com_id,parent_id,level,type,tier) values (?,?,?,?,?,?,?,?,?,?,?)").toString();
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
			// The tier column gets the value getComTier computes on the same connection for this
			// component's tier.
			pstmt.setString(11, getComTier("component", component.getTier(), conn, component.getProjectId()));
			pstmt.execute();
			// The insert is committed explicitly on the session's connection.
			conn.commit();
		} finally {
			closeSession(null, null, conn, session);
		}
	}
	
	/**
	 * 增加组件
	 * @param component 组对象
	 * @param vt
	 * @return 存在返回true，否则false
	 */
	public synchronized boolean addLeaf(ComponentBean component, Vector<String[]> vt) 
		throws SQLException{
		setDatabase(component.getProjectId());
		// Type 1 compares modulename, and pkId 0 means no row is excluded from the check.
		boolean flag = isNameExist(component.getName(),
					component.getParentId(), component.getProjectId(), 0, 1);
		if(flag){//重名
			return true;
		}else{
			Integer pkId = syDao.increaseTranIndex("component", component.getProjectId());
			
			if(null != component.getScriptName() && !"".equals(component.getScriptName())){
				String scriptName = component.getScriptName();
				component.setScriptName(scriptName);
			}
			
			component.setPkId(pkId);			
			// The schema name is resolved again here and passed down, so storeLeaf and
			// storeFieldById use the same database prefix.
			saveLeaf(component, vt, setDatabase(component.getProjectId()));
			return false;
		}
	}

	/**
	 * 保存组件
	 * @param database 数据库
	 * @param component 组件bean
	 * @param vt field
	 */
	public void saveLeaf(ComponentBean component, Vector<String[]> vt, String database)
						throws SQLException{
		Session session = null;
		Connection conn = null;
		// 把组件信息保存到数据库中
		try {
			session = openSession();
			// The bean goes to Hibernate's session.save first. The JDBC inserts that follow run on
			// the session's connection with auto-commit off, so the component row and its field
			// rows commit together.
			session.save(component);

			conn = session.connection();
			conn.setAutoCommit(false);
			storeLeaf(conn, component, database);
		
			storeFieldById(conn, component.getProjectId(), component.getPkId(), vt, database);
		
			conn.commit();
		} catch (SQLException ex) {
			// On an SQLException both inserts are rolled back before the exception is rethrown.
			conn.rollback();
			throw ex;
		} finally {
			closeSession(null, null, conn, session);
		}
	}
	
	/**
	 * 保存组件
	 * @param conn 数据库连接
	 * @param component componentBean对象
	 * @param database 数据库名
	 */
	public void storeLeaf(Connection conn, ComponentBean component, String database) 
		throws SQLException {
		PreparedStatement pstmt = null;
		int count = 0;

		// 往数据库中写组件信息
		try {
			String sql = new StringBuilder("insert into ").append(database)
			.append(".component (pk_id,project_id,runnerid,rootname,groupname,modulename,description,")
			.append("scriptname,dataname,extend_com_id,parent_id,level,type,tier)")
			.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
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
			// A leaf's tier is the given tier plus "000", so "001002" becomes "001002000"; a null
			// tier throws NullPointerException.
			pstmt.setString(14, component.getTier().concat("000"));
			// No commit here; the transaction on the caller's connection decides the outcome.
			pstmt.execute();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}
	
	/**
	 * 保存field
	 * @param conn 数据库连接
	 * @param projectId 项目id
	 * @param comsId 组件id
	 * @param fieldName field数组
	 * @param database 数据库名
	 */
	public void storeFieldById(Connection conn, int projectId ,int comsId,
			Vector<String[]> fieldName, String database) throws SQLException{
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			// A null or empty vt inserts nothing; the finally block still runs, with pstmt still
			// null.
			if (fieldName == null || fieldName.size() == 0)
				return;
			
			String exeStr = "insert into ".concat(database)
			.concat(".tc_constraints_rule(pk_id,project_id,fk_com_id,target_field,read_only_marking,");
			exeStr = exeStr.concat("paramValue,description)").concat(" values(?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(exeStr);
			for (String[] value : fieldName) {
				// pk_id and read_only_marking are both bound as 0 for every row. Indexes 0, 1 and
				// 2 of each array supply target_field, paramValue and description, which match the
				// three-element rows built by ComponentFileServiceImpl.getScriptData.
				pstmt.setInt(1, 0);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, comsId);
				
				pstmt.setString(4, value[0]);
				pstmt.setInt(5, 0);
				pstmt.setString(6, value[1]);
				pstmt.setString(7, value[2]);
				pstmt.addBatch();
				count ++;
				// A batch is sent every 100 rows, so 250 rows go out as 100 and 100 here and the
				// last 50 at the final executeBatch.
				if (count > 0 && count % 100 == 0)
					pstmt.executeBatch();
			}
			pstmt.executeBatch();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}
	
	/**
	 * 删除field
	 * @param conn 数据库连接
	 * @param projectId 项目id
	 * @param comsId 组件id
	 */
	public void deleteFieldById(Connection conn, int projectId, int comsId) throws SQLException{
		PreparedStatement com_DictPs = null;
		try {
			// The relations are deleted first because the subquery finds them through the rule
			// rows that the second statement removes. These statements use unqualified table
			// names, so they run against the connection's current database and not a setDatabase
			// schema.
			String delCom_dictSql = "delete from com_dict_relation where project_id = ? and fk_data_id "
				+ "in (select pk_id from tc_constraints_rule where project_id = ? and fk_com_id = ?)";
			com_DictPs = conn.prepareStatement(delCom_dictSql);
			com_DictPs.setInt(1, projectId);
			com_DictPs.setInt(2, projectId);
			com_DictPs.setInt(3, comsId);
			com_DictPs.execute();
			// The first statement is closed before the variable is reused; the finally block
			// closes only the second.
			com_DictPs.close();
			
			String deleSql = "delete from tc_constraints_rule where project_id = ? and fk_com_id=?";
			
			com_DictPs = conn.prepareStatement(deleSql);
			com_DictPs.setInt(1, projectId);
			com_DictPs.setInt(2, comsId);
			com_DictPs.execute();
		} finally {
			if (com_DictPs != null) {
				com_DictPs.close();
			}
		}
	}
	
	/**
	 * 查看名称在同一父节点下是否唯一
	 * @param name 名称
	 * @param parentId 父节点id
	 * @param projectId 项目id
	 * @param pkId 非零时排除该id
	 * @param type 0表示组，非零为组件
	 * @return 存在返回true，否则false
	 */
	public boolean isNameExist(String name, int parentId, int projectId, int pkId, int type) {
		boolean flag = false;
		Session session = null;
		try {
			session = openSession();
			
			ComponentBean bean = null;
			StringBuffer sql = new StringBuffer("select * from ").append(setDatabase(projectId))
			.append(".Component where parent_Id=? and project_Id=?");
			// Type 0 matches groupname; any other value matches modulename.
			if(type == 0){
				sql.append(" and groupname = ?");				
			}else{				
				sql.append(" and modulename = ?");
			} 
			// pkId 0 checks every row. Otherwise a fourth parameter excludes that pk_id, so a node
			// being edited does not clash with its own name.
			if (pkId == 0) {
				bean = (ComponentBean) session
						.createSQLQuery(sql.toString())
						.addEntity(ComponentBean.class)
						.setInteger(0, parentId).setInteger(1, projectId)
						.setString(2, name).uniqueResult();
			} else {
				sql.append(" and pk_Id <> ?");
				// If more than one row matches, uniqueResult throws instead of returning a bean.
				bean = (ComponentBean) session
						.createSQLQuery(sql.toString())
						.addEntity(ComponentBean.class)
						.setInteger(0, parentId).setInteger(1, projectId)
						.setString(2, name).setInteger(3, pkId)
						.uniqueResult();
			}
			if (bean != null) {
				flag = true;
			}
		} finally {
			closeSession(session);
		}
		return flag;
	}
}
