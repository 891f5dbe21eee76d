/*
 * Reads and writes project-group data over plain JDBC: the groups themselves, which projects
 * belong to a group, per-module permission rows for users and roles, saved bug filters, and bug
 * lists drawn from each project's own schema. Most public methods open a session with openSession,
 * take its connection, run their SQL and release everything with closeSession in a finally block.
 * Writes switch auto-commit off and commit explicitly. The bug-list methods turn each row into a
 * BugTableBean, add it to a JSONArray, rebuild BugTable objects from that JSON, and ask bugView
 * for custom field values to attach under "fieldArr".
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectGroup;
import com.hibernate.mapping.ProjectGroupPriority;
import com.hibernate.mapping.ProjectGroupRelation;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectGroupDAO;
import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.lormeria.webservice.bean.BugTableBean;
import com.norvono.dbi.PickListItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * Table names without a schema prefix resolve against the connection's default schema. Per-project
 * tables such as bug_table, status and custom_field_value_table are prefixed with the schema name
 * that setDatabase returns for the project id.
 */
public class ProjectGroupDAO extends UserInfoDAO implements IProjectGroupDAO {
	/**
	 * Fetched once per DAO instance from the factory. It is used by the three bug-list methods to
	 * load the custom field values of each project's batch of bugs.
	 */
	private IBugViewDAO bugView = BugDAOFactory.getInstance().getBugViewDAO();
	/**
	 * 查询项目组
	 */
	public List<ProjectGroup> queryAllGroup(Integer pageIndex,Integer pageCount) throws SQLException {
		List<ProjectGroup> list = new ArrayList<ProjectGroup>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// pageIndex is treated as 1-based. For example, pageIndex 3 with pageCount 20 gives first
		// = 40, so "limit 40,20" returns rows 41 to 60.
		int first = (pageIndex-1)*pageCount;
		String sql = new StringBuilder()
				.append("select id,name,createDate,creator,description,defalut_time from tc_project_group")
				.append(" limit ").append(first).append(",").append(pageCount).toString();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql);
			ProjectGroup tmp;
			while (rset.next()) {
				tmp = new ProjectGroup();
				tmp.setName(rset.getString("name"));
				tmp.setId(rset.getInt("id"));
				// The timestamp is turned into display text by StringUtil.getFormatDate, so the
				// bean never holds the raw Timestamp.
				tmp.setCreateDate(StringUtil.getFormatDate(rset
						.getTimestamp("createDate")));
				tmp.setCreator(rset.getString("creator"));
				tmp.setDescription(rset.getString("description"));
				// The column is spelled defalut_time in every query of this class and maps to the
				// bean's default_time property.
				tmp.setDefault_time(rset.getInt("defalut_time"));
				list.add(tmp);
			}
		} finally {
			// Runs in finally so the result set, statement, connection and session are handed back
			// even when the query throws.
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * 查询项目组个数
	 */
	public Integer queryAllGroupCount() throws SQLException {
		// Stays 0 if the count query yields no row.
		Integer count = 0;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		String sql = "select count(*) from tc_project_group";
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				count = rset.getInt(1);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return count;
	}
	/**
	 * 添加项目组信息
	 */
	public boolean addProGroup(ProjectGroup proGroup) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "insert into tc_project_group (name,createDate,creator,description,defalut_time) values (?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			// With auto-commit off, the insert only becomes permanent at the commit below. If
			// execute throws, commit is never reached.
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			stmt.setString(1, proGroup.getName());
			stmt.setTimestamp(2, StringUtil.getNow());
			stmt.setString(3, proGroup.getCreator());
			stmt.setString(4, proGroup.getDescription());
			stmt.setInt(5, proGroup.getDefault_time());
			stmt.execute();
			rset = stmt.getGeneratedKeys();
			if(rset.next()){
				// The generated id and a fresh creation date are written back into the caller's
				// object, so after this call proGroup describes the stored row.
				proGroup.setId(rset.getInt(1));
				proGroup.setCreateDate(StringUtil.getNow1());
			}
			conn.commit();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		// The method either returns true or throws SQLException. Callers learn about failure only
		// through the exception.
		return true;
	}

	/**
	 * 修改项目组信息
	 */
	public boolean updateProGroup(ProjectGroup proGroup) throws SQLException {
		List<Object> values = new ArrayList<Object>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// Only name, description and defalut_time change. The creation date and creator stay as
		// stored, and the row is chosen by proGroup's id.
		String sql = "update tc_project_group set name=?,description=?,defalut_time=? where id = ?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, proGroup.getName());
			stmt.setString(2, proGroup.getDescription());
			stmt.setInt(3, proGroup.getDefault_time());
			stmt.setInt(4, proGroup.getId());
			stmt.executeUpdate();
			conn.commit();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return true;
	}

	/**
	 * 删除项目组
	 */
	public boolean deleteProGroup(List<Integer> idList) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer()
				.append("delete from tc_project_group where");
		// Joins the ids with "or". For example, [4, 9] gives "delete from tc_project_group where
		// id=4 or id=9". idList must not be empty, or the where clause has no condition and the
		// statement is rejected.
		for (int i = 0; i < idList.size(); i++) {
			if (i > 0) {
				sql.append(" or");
			}
			sql.append(" id=").append(idList.get(i));
		}
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			stmt.execute(sql.toString());
			conn.commit();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return true;
	}
	/**
	 * 根据项目组Id查询项目组关系
	 */
	public List<ProjectGroupRelation> queryProjectByGroupId(Integer groupId)
			throws SQLException {
		List<ProjectGroupRelation> list = new ArrayList<ProjectGroupRelation>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// The inner join drops relation rows whose project_id has no matching project_table row.
		// The project's name comes from project_table.
		StringBuffer sql = new StringBuffer()
				.append("select tc_project_group_relation.id,pt_group_id,project_id,project_table.name from tc_project_group_relation ")
				.append("inner join project_table ON tc_project_group_relation.project_id=project_table.id")
				.append(" where pt_group_id=").append(groupId);
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			ProjectGroupRelation pgr;
			while (rset.next()) {
				pgr = new ProjectGroupRelation();
				// Both joined tables have id and name columns, so these two values are read by
				// table-qualified labels.
				pgr.setId(rset.getInt("tc_project_group_relation.id"));
				pgr.setProGroupId(rset.getInt("pt_group_id"));
				pgr.setProjectId(rset.getInt("project_id"));
				pgr.setName(rset.getString("project_table.name"));
				list.add(pgr);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	/**
	 * 添加项目组关系
	 */
	public boolean addProjectGroupRelation(List<Integer> idList,
			Integer groupId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// Counts queued rows so the batch can be sent every 50 inserts.
		int count=0;
		StringBuffer sql = new StringBuffer()
				.append("insert into tc_project_group_relation (pt_group_id,project_id) values (?,?)");
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sql.toString());
			for(Integer projectId : idList){
				stmt.setInt(1, groupId);
				stmt.setInt(2, projectId);
				stmt.addBatch();
				count ++;
				// Sends the batch each time 50 rows are queued. With 120 ids, batches go out after
				// 50 and 100 rows, and the final executeBatch below sends the last 20.
				if(count%50 == 0){
					stmt.executeBatch();
				}
			}
			// Sends whatever is left after the last multiple of 50. With an empty list nothing is
			// sent, and the commit still runs.
			stmt.executeBatch();
			// Every batch runs inside the same transaction, so no relation row is kept unless the
			// whole list is committed.
			conn.commit();
			// The return sits inside try, so the finally block still releases the resources
			// afterwards.
			return true;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	/**
	 * 根据Id删除项目组关系
	 */
	public boolean deleteProjectGroupRelationByIdList(List<Integer> idList)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer()
				.append("delete from tc_project_group_relation where ");
		// Same "id=… or id=…" construction as deleteProGroup, here against the relation table's
		// own id column. An empty list leaves "where" with no condition.
		for (int i = 0; i < idList.size(); i++) {
			if(i>0){
				sql.append(" or");
			}
			sql.append(" id=").append(idList.get(i));
		}
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			stmt.execute(sql.toString());
			conn.commit();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return true;
	}
	/**
	 * 根据Module查询权限优先级
	 */
	public List<ProjectGroupPriority> queryProjectGroupPriority(Integer module)
			throws SQLException {
		List<ProjectGroupPriority> list = new ArrayList<ProjectGroupPriority>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// Returns both kinds of priority rows for one module: type 1 rows, which carry a username,
		// and type 0 rows, which carry an access level.
		StringBuffer sql = new StringBuffer()
				.append("select id,type,access_level,username from tc_project_group_priority where Module=")
				.append(module);
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			ProjectGroupPriority pgr;
			while (rset.next()) {
				pgr = new ProjectGroupPriority();
				pgr.setId(rset.getInt("id"));
				pgr.setType(rset.getInt("type"));
				pgr.setAccessLevel(rset.getInt("access_level"));
				pgr.setUserName(rset.getString("username"));
				list.add(pgr);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	/**
	 * 添加项目组权限优先级
	 */
	public boolean addProjectGroupPriority(List<ProjectGroupPriority> pgpList)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// Same every-50-rows batching as addProjectGroupRelation, within one transaction.
		int count=0;
		StringBuffer sql = new StringBuffer()
				.append("insert into tc_project_group_priority (pt_group_id,type,access_level,username,Module) values (?,?,?,?,?)");
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sql.toString());
			for(ProjectGroupPriority pgp : pgpList){
				// pt_group_id is always written as 0. The rows are told apart by type,
				// access_level, username and Module, not by group.
				stmt.setInt(1, 0);
				stmt.setInt(2, pgp.getType());
				stmt.setInt(3, pgp.getAccessLevel());
				stmt.setString(4, pgp.getUserName());
				stmt.setInt(5, pgp.getModule());
				stmt.addBatch();
				count ++;
				if(count%50 == 0){
					stmt.executeBatch();
				}
			}
			stmt.executeBatch();
			conn.commit();
			return true;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	/**
	 * 根据Id删除项目组权限优先级
	 */
	public boolean deleteProjectGroupPriorityByIdList(List<Integer> idList)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer()
				.append("delete from tc_project_group_priority where ");
		for (int i = 0; i < idList.size(); i++) {
			if(i>0){
				sql.append(" or");
			}
			sql.append(" id=").append(idList.get(i));
		}
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			stmt.execute(sql.toString());
			conn.commit();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return true;
	}
	/**
	 * 查询没有与项目pt_group建立关联的项目
	 */
	public List<ProjectTable> queryUnRelatedProject(Integer groupId)
			throws SQLException {
		List<ProjectTable> proList = new ArrayList<ProjectTable>(); 
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// The left join with "b.id is null" keeps only projects that have no row at all in
		// tc_project_group_relation. A project that already belongs to any group is left out.
		StringBuffer sql = new StringBuffer()
				.append("select a.id,a.name,b.id from project_table a left join tc_project_group_relation b on a.id = b.project_id ")
				.append("where b.id is null");
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				ProjectTable pt = new ProjectTable();
				// Read by position: column 1 is a.id and column 2 is a.name. The third column,
				// b.id, is always null here.
				pt.setId(rset.getInt(1));
				pt.setName(rset.getString(2));
				proList.add(pt);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return proList;
	}
	/**
	 * 根据项目组id查询项目组关系
	 */
	public int queryProjectGroupRelationById(List<Integer> idList)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		int num = 0;
		// Counts relations for any of the listed groups. For example, [2, 5] gives "where
		// pt_group_id=2 or pt_group_id=5", and a nonzero result means at least one of them still
		// has a related project. An empty list leaves the where clause empty.
		StringBuffer sql = new StringBuffer()
				.append("select count(*) from tc_project_group_relation where ");
		for(int i=0;i<idList.size();i++){
			if(i>0){
				sql.append(" or");
			}
			sql.append(" pt_group_id=").append(idList.get(i));
		}
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			// A count query returns exactly one row, so the loop runs once.
			while (rset.next()) {
				num = rset.getInt(1);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return num;
	}
	/**
	 * 查询没有与角色建立关联的用户
	 */
	public List<UserTable> getAllUser(String name,Integer type,Integer module)
			throws SQLException {
		List<UserTable> userList = new ArrayList<UserTable>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		StringBuffer sb = new StringBuffer();
		// type is auto-unboxed here, so it must not be null. Both branches return users who have
		// no type 1 priority row for this module and whose access_level is not 7. Only type 1 adds
		// the username LIKE filter.
		if(type == 1){
			sb.append("select a.id,a.username,a.access_level,b.id from user_table a left join ")
			.append("(select id,username from tc_project_group_priority where type =1 and module = '").append(module).append("') b on a.username = b.username ")
			.append("where b.id is null and a.access_level <>7 and a.username like ?");
		}else{
			sb.append("select a.id,a.username,a.access_level,b.id from user_table a left join ")
			.append("(select id,username from tc_project_group_priority where type =1 and module = '").append(module).append("') b on a.username = b.username ")
			.append("where b.id is null and a.access_level <>7");
		}
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sb.toString());
			if(type == 1){
				// Wraps the name for a substring match. For example, "li" becomes "%li%". No
				// parameter is bound in the other branch because that SQL has no placeholder.
				stmt.setString(1, "%" + name + "%");
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				UserTable ut = new UserTable();
				ut.setId(rset.getInt(1));
				ut.setUsername(rset.getString(2));
				// Access level is read as a short to fit UserTable's setter.
				ut.setAccessLevel(rset.getShort(3));
				userList.add(ut);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return userList;
	}
	/**
	 * 查询没有与用户建立关联的角色
	 */
	public List<PickListItem> getAllRole(Integer module) throws SQLException {
		List<PickListItem> pkList = new ArrayList<PickListItem>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// Lists the access-level pick-list entries (plname user_table_access_level) that have no
		// type 0 priority row for this module yet. The join is on tx_index = access level.
		StringBuffer sql = new StringBuffer()
				.append("select pk_id ,tx_desc,t.id,tx_index from tx_pklistmemo p left join ")
				.append("(select id,access_level from tc_project_group_priority where type=0 and module='").append(module).append("')")
				.append(" t on p.tx_index=t.Access_level ")
				.append(" where plname='user_table_access_level' and t.id is null");
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				PickListItem pli = new PickListItem();
				pli.setPkid(rset.getInt(1));
				pli.setDesc(rset.getString(2));
				// Column 3, t.id, is null for every returned row because of the "t.id is null"
				// filter, so it is skipped. Column 4, tx_index, is the access level itself.
				pli.setIndex(rset.getInt(4));
				pkList.add(pli);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return pkList;
	}
	/**
	 * 根据Module查询项目组预览权限的优先级
	 */
	public List<ProjectGroupPriority> queryProjectGroupRolePriority(Integer module)
			throws SQLException {
		List<ProjectGroupPriority> list = new ArrayList<ProjectGroupPriority>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// The inner join attaches the pick-list description of each type 0 row's access level. A
		// row whose level has no pick-list entry is not returned.
		StringBuffer sql = new StringBuffer()
				.append("select id,type,access_level,p.tx_desc from tc_project_group_priority t ")
				.append("inner join tx_pklistmemo p on t.Access_level=p.tx_index where module='").append(module)
				.append("' and type=0 and plname='user_table_access_level'");
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			ProjectGroupPriority pgr;
			while (rset.next()) {
				pgr = new ProjectGroupPriority();
				pgr.setId(rset.getInt("id"));
				pgr.setType(rset.getInt("type"));
				pgr.setAccessLevel(rset.getInt("access_level"));
				// The role description is stored in the userName field, so type 0 rows reuse the
				// same bean shape as user rows.
				pgr.setUserName(rset.getString(4));
				list.add(pgr);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	/**
	 * 根据项目组id查询项目id
	 */
	public List<Integer> queryProjectIdByGroupId(Integer groupId)
			throws SQLException {
		List<Integer> projectIdList = new ArrayList<Integer>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// Order is whatever the database returns. The bug-list method below walks projects in this
		// order.
		StringBuffer sql = new StringBuffer()
				.append("select t.project_id from tc_project_group_relation t ")
				.append("where Pt_group_id=")
				.append(groupId);
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				projectIdList.add(rset.getInt(1));
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return projectIdList;
	}
	/**
	 * 根据项目组id查询所有Bug
	 */
	public JSONArray queryProjectGroupBugByGroupId(Integer groupId,Integer pageIndex,Integer pageCount,BugTableBean btb) throws SQLException {
			// Loaded first through its own session, before this method opens any connection.
			List<Integer> projectIdList = queryProjectIdByGroupId(groupId);
			Session session = null;
			Connection conn = null;
			Statement stmt = null;
			ResultSet rset = null;
			JSONArray arr = new JSONArray();
			HashMap<Integer, JSONArray> fieldVArr = null;
			
			try {
				for(int i=0;i<projectIdList.size();i++){
					StringBuffer sb = new StringBuffer();
					// Each project's bugs live in that project's schema, so the SQL is rebuilt per
					// project.
					String database = setDatabase(projectIdList.get(i));
					sb.append(new StringBuilder()
					.append("select p.name,b.*,u.realname,h.realname handler_realname from ").
					append(database).append(".bug_table b ").
					append("INNER JOIN ").
					append(database).append(".project_table p on b.project_id=p.id ").
					append("inner join user_table u on u.id=b.reporter_id ").
					append("left join user_table h on h.id=b.handler_id ").
					append("left join ").
					append(database).
					append(".custom_field_value_table c on b.id= c.bug_id and b.project_id = c.project_id ").
					append(" where b.date_submitted>date_sub(NOW(), interval (select defalut_time from testcenter.tc_project_group where id='").
					append(groupId).
					append("') MONTH) ").
					append("order by b.date_submitted desc").toString());
					session = openSession();
					conn = session.connection();
					stmt = conn.createStatement();
					rset = stmt.executeQuery(sb.toString());
					JSONArray bugList = new JSONArray();
					while (rset.next()) {
						BugTableBean bt = new BugTableBean();
						bt.setProjectName(rset.getString("p.name"));
						bt.setId(rset.getInt("b.id"));
						bt.setReporterId(rset.getInt("b.reporter_id"));
						bt.setHandlerId(rset.getInt("b.handler_id"));
						bt.setStatus(rset.getShort("b.status"));
						// The workflow is looked up per row on the same connection, and the status
						// name needs it because statuses are defined per workflow.
						int workflowId = this.queryWorkFlowIdByProjectIdW(rset.getInt("b.project_id"), conn);
						bt.setStatusName(this.queryStatusNameBystatusIdW(rset.getShort("b.status"),rset.getInt("b.project_id"),
								workflowId,conn));
						bt.setPriority(rset.getShort("b.priority"));
						bt.setSeverity(rset.getShort("b.severity"));
						bt.setPriorityName(this.queryPriorityByPriorityIdW(
								rset.getShort("b.priority"),rset.getInt("b.project_id"),conn));
						bt.setAlias(rset.getString("b.alias"));
						String ctime = rset.getString("b.date_submitted");
						// Cuts the string at the last '.', dropping the fractional-second suffix
						// the driver adds, for example a trailing ".0". A value with no '.' makes
						// substring throw, and the catch below then ends the whole loop.
						String ctimes = ctime.substring(0, ctime.lastIndexOf("."));
						bt.setCreateTime(ctimes);
						String ltime = rset.getString("b.last_updated");
						String ltimes = ltime.substring(0, ltime.lastIndexOf("."));
						bt.setLastTime(ltimes);
						
						bt.setReporterName(rset.getString("u.realname"));
						bt.setHandlerName(rset.getString("handler_realname"));
						bugList.add(bt);
					}
						// JSONArray.add converted each bean into a JSONObject keyed by bean
						// property names. That is why the fields are read back here by names such
						// as "reporterId".
						List<BugTable> projectBugList = new ArrayList<BugTable>();
			    		for (int j = 0; j < bugList.size(); j++) {
				    		JSONObject obj = bugList.getJSONObject(j);
				    		BugTable b = new BugTable();
				    		b.setId(obj.getInt("id"));
				    		b.setReporterId(obj.getInt("reporterId"));
				    		b.setHandlerId(obj.getInt("handlerId"));
				    		// Short values come back out of the JSON as text and are parsed back
				    		// to Short.
				    		b.setStatus(Short.valueOf(obj.getString("status")));
				    		b.setPriority(Short.valueOf(obj.getString("priority")));
				    		b.setSeverity(Short.valueOf(obj.getString("severity")));
				    		b.setAlias(obj.getString("alias"));
				    		projectBugList.add(b);
			    		}
			    		// The map is keyed by bug id and covers only this project's bugs.
			    		fieldVArr = bugView.getBugFieldValue(projectIdList.get(i), projectBugList);
			    		JSONObject obj = null;
						for (int j = 0; j < bugList.size(); j++) {
							obj = bugList.getJSONObject(j);
							// The JSON id is an Integer, matching the map's key type. A bug with
							// no custom-field row gets null for "fieldArr".
							obj.put("fieldArr", fieldVArr.get(obj.get("id")));		
							arr.add(obj);
						}
				}
			} catch (Exception ex) {
				
				// Any failure, including SQLException, is printed and swallowed. The caller gets
				// the bugs gathered from the projects handled before the failure.
				ex.printStackTrace();
				
			} finally {
				// The single-argument overload is given only the session.
				closeSession(session);
			}
			return arr;
	}
	/**
	 * 根据项目id查询所有Bug
	 */
	public JSONArray queryProjectBugByProjectId(Integer projectId,Integer pageIndex,Integer pageCount,BugTableBean btb) throws SQLException {
		// All rows belong to one project, so the workflow is fetched once up front with its own
		// session instead of per row.
		Integer workflowId = queryWorkFlowIdByProjectId(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		JSONArray arr = new JSONArray();
		HashMap<Integer, JSONArray> fieldVArr = null;
		try {
			StringBuffer sb1 = new StringBuffer();
			StringBuffer sb = new StringBuffer();
			List<String> params = new ArrayList<String>();
			// Unlike the group query, project_table is read from the default schema. bug_table and
			// custom_field_value_table come from the project's schema.
			sb1.append("select p.name,b.*,u.realname,h.realname handler_realname from ").
			append(setDatabase(projectId)).append(".bug_table b ").
			append("INNER JOIN ").append("project_table  p on b.project_id=p.id ").
			append("inner join user_table u on u.id=b.reporter_id ").
					append("left join user_table h on h.id=b.handler_id ").
			append("left join ").
			append(setDatabase(projectId)).
			append(".custom_field_value_table c on b.id= c.bug_id and b.project_id = c.project_id");
			// A where clause is added only if at least one criterion is set. Text criteria count
			// as set when not equal to "", so null also counts. A date range counts only when both
			// its ends are set.
			if(!"".equals(btb.getProjectName())||btb.getId()!=0||btb.getStatus()!=0||btb.getPriority()!=0
				||!"".equals(btb.getReporterName())||!"".equals(btb.getHandlerName())||!"".equals(btb.getAlias())
				||(!"".equals(btb.getCreateBeginTime())&&!"".equals(btb.getCreateEndTime()))
				||(!"".equals(btb.getUpdateBeginTime())&&!"".equals(btb.getUpdateEndTime())))
			{
				sb1.append(" where");
				if(!"".equals(btb.getProjectName())){
					// LIKE values go into params in the same order as their placeholders appear.
					// Numeric criteria are appended straight into the SQL text.
					sb.append(" p.name like ?");
					params.add("%" + btb.getProjectName() + "%");
				}
				if(btb.getId()!=0){
					// A non-empty clause buffer means an earlier criterion was written, so this
					// one needs the " and" prefix.
					if(sb.length()>0){
						sb.append(" and b.id=").append(btb.getId());
					}
					else{
						sb.append(" b.id=").append(btb.getId());
					}
				}
				if(btb.getStatus()!=0){
					if(sb.length()>0){
						sb.append(" and b.status=").append(btb.getStatus());
					}
					else{
						sb.append(" b.status=").append(btb.getStatus());
					}
				}
				if(btb.getPriority()!=0){
					if(sb.length()>0){
						sb.append(" and b.priority=").append(btb.getPriority());
					}
					else{
						sb.append(" b.priority=").append(btb.getPriority());
					}
				}
				if(!"".equals(btb.getReporterName())){
					if(sb.length()>0){
						sb.append(" and u.realname like ?");
					}
					else{
						sb.append(" u.realname like ?");
					}
					params.add("%" + btb.getReporterName() + "%");
				}
				if(!"".equals(btb.getHandlerName())){
					if(sb.length()>0){
						sb.append(" and h.realname like ?");
					}
					else{
						sb.append(" h.realname like ?");
					}
					params.add("%" + btb.getHandlerName() + "%");
				}
				if(!"".equals(btb.getAlias())){
					if(sb.length()>0){
						sb.append(" and b.alias like ?");
					}
					else{
						sb.append(" b.alias like ?");
					}
					params.add("%" + btb.getAlias() + "%");
				}
				if(!"".equals(btb.getCreateBeginTime())&&!"".equals(btb.getCreateEndTime())){
					if(sb.length()>0){
						// The lower bound is exclusive and the upper bound inclusive: rows with
						// begin < date_submitted <= end.
						sb.append(" and (b.date_submitted>? and b.date_submitted<=?)");
					}
					else{
						sb.append(" (b.date_submitted>? and b.date_submitted<=?)");
					}
					params.add(btb.getCreateBeginTime());
					params.add(btb.getCreateEndTime());
				}
				if(!"".equals(btb.getUpdateBeginTime())&&!"".equals(btb.getUpdateEndTime())){
					if(sb.length()>0){
						sb.append(" and (b.last_updated>? and b.last_updated<=?)");
					}
					else{
						sb.append(" (b.last_updated>? and b.last_updated<=?)");
					}
					params.add(btb.getUpdateBeginTime());
					params.add(btb.getUpdateEndTime());
				}
				
			}
			sb1.append(sb);
			sb1.append(" order by b.date_submitted desc");
					session = openSession();
					conn = session.connection();
					stmt = conn.prepareStatement(sb1.toString());
					// JDBC parameters are 1-based, so list index k binds placeholder k + 1.
					for (int k = 0; k < params.size(); k++) {
						stmt.setString(k + 1, params.get(k));
					}
					rset = stmt.executeQuery();
					JSONArray bugList = new JSONArray();
					while (rset.next()) {
						BugTableBean bt = new BugTableBean();
						bt.setProjectName(rset.getString("p.name"));
						bt.setId(rset.getInt("b.id"));
						bt.setReporterId(rset.getInt("b.reporter_id"));
						bt.setHandlerId(rset.getInt("b.handler_id"));
						bt.setStatus(rset.getShort("b.status"));
						bt.setStatusName(this.queryStatusNameBystatusIdW(rset.getShort("b.status"), projectId, workflowId,conn));
						bt.setPriority(rset.getShort("b.priority"));
						bt.setPriorityName(this.queryPriorityByPriorityIdW(rset.getShort("b.priority"),projectId,conn));
						bt.setAlias(rset.getString("b.alias"));
						// Besides the trimmed strings, this method also keeps the raw submission
						// and update timestamps on the bean.
						bt.setDateSubmitted(rset.getTimestamp("b.date_submitted"));
						bt.setLastUpdated(rset.getTimestamp("b.last_updated"));
						String ctime = rset.getString("b.date_submitted");
						String time = ctime.substring(0, ctime.lastIndexOf("."));
						bt.setCreateTime(time);
						String ltime = rset.getString("b.last_updated");
						String ltimes = ltime.substring(0, ltime.lastIndexOf("."));
						bt.setLastTime(ltimes);
						bt.setReporterName(rset.getString("u.realname"));
						bt.setHandlerName(rset.getString("handler_realname"));
						bugList.add(bt);
					}
					List<BugTable> projectBugList = new ArrayList<BugTable>();
		    		for (int j = 0; j < bugList.size(); j++) {
			    		JSONObject obj = bugList.getJSONObject(j);
			    		BugTable b = new BugTable();
			    		b.setId(obj.getInt("id"));
			    		b.setReporterId(obj.getInt("reporterId"));
			    		b.setHandlerId(obj.getInt("handlerId"));
			    		b.setStatus(Short.valueOf(obj.getString("status")));
			    		b.setPriority(Short.valueOf(obj.getString("priority")));
			    		b.setSeverity(Short.valueOf(obj.getString("severity")));
			    		b.setAlias(obj.getString("alias"));
			    		projectBugList.add(b);
		    		}
		    		// Every bug here belongs to projectId, so a single lookup covers the whole
		    		// list.
		    		fieldVArr = bugView.getBugFieldValue(projectId, projectBugList);
		    		JSONObject obj = null;
						for (int j = 0; j < bugList.size(); j++) {
							obj = bugList.getJSONObject(j);
							obj.put("fieldArr", fieldVArr.get(obj.get("id")));		
							arr.add(obj);
						}
					} catch (Exception ex) {
			
			ex.printStackTrace();
			
		} finally {
			// This path used one connection for every query, so the four-argument close releases
			// all of it.
			closeSession(rset, stmt, conn, session);
		}
		return arr;
		
}

	/**
	 * 根据项目id查询Bug状态(statusName)
	 */
	public List<BugTableBean> queryStatusByProjectId(Integer projectId)
			throws SQLException {
		List<BugTableBean> statusList = new ArrayList<BugTableBean>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		//根据project查询workFlow
		Integer workflowId = this.queryWorkFlowIdByProjectId(projectId);
		StringBuffer sql = new StringBuffer()
				.append("select statusid,name from ").append(setDatabase(projectId)).append(".status where workflowid=")
				.append(workflowId);
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				BugTableBean bt = new BugTableBean();
				bt.setStatus(rset.getShort(1));
				bt.setStatusName(rset.getString(2));
				statusList.add(bt);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return statusList;
	}
	/**
	 * 根据项目id查询workflow
	 */
	public Integer queryWorkFlowIdByProjectId(Integer projectId)
			throws SQLException {
		// Stays 0 if the project row is missing. If several rows matched, the last one would win.
		Integer workflow = 0;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer()
				.append("select workflow from ").append(setDatabase(projectId)).append(".project_table where id=")
				.append(projectId);
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				workflow = rset.getInt(1);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return workflow;
	}
	
	/**
	 * Same lookup as queryWorkFlowIdByProjectId, but on the caller's connection. Only the
	 * statement and result set are closed here, so the connection stays usable inside the caller's
	 * row loop.
	 */
	public Integer queryWorkFlowIdByProjectIdW(Integer projectId,Connection conn)
	throws SQLException {
		Integer workflow = 0;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer()
				.append("select workflow from ").append(setDatabase(projectId)).append(".project_table where id=")
				.append(projectId);
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				workflow = rset.getInt(1);
			}
		} finally {
			stmt.close();
			rset.close();
		}
		return workflow;
	}
	
	
	
	/**
	 * 根据项目id查询Bug紧急程度
	 */
	public List<BugTableBean> queryPriority(Integer projectId) throws SQLException {
		List<BugTableBean> priorityList = new ArrayList<BugTableBean>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer()
				.append("select tx_index,tx_desc from ").append(setDatabase(projectId)).append(".tx_pklistmemo where plname='bug_table_priority'");
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				BugTableBean bt = new BugTableBean();
				bt.setPriority(rset.getShort(1));
				bt.setDescription(rset.getString(2));
				priorityList.add(bt);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return priorityList;
	}
	/**
	 * 根据statusid查询statusName
	 */
	public String queryStatusNameBystatusId(Short statusId, Integer projectId,Integer workflowId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// Returns "" when no status matches the workflow and status id.
		String statusName = "";
		StringBuffer sql = new StringBuffer()
				.append("select name from ").append(setDatabase(projectId)).append(".status where workflowid='")
				.append(workflowId).append("' and statusid=").append(statusId);
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				statusName = rset.getString(1);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return statusName;
	}
	/**
	 * 根据statusid查询statusName
	 */
	private String queryStatusNameBystatusIdW(Short statusId, Integer projectId,Integer workflowId,Connection conn)
	throws SQLException {
		Statement st = null;
		ResultSet ps = null;
		String statusName = "";
		StringBuffer sql = new StringBuffer()
			.append("select name from ").append(setDatabase(projectId)).append(".status where workflowid='")
			.append(workflowId).append("' and statusid=").append(statusId);
			try {
			st = conn.createStatement();
			ps = st.executeQuery(sql.toString());
			while (ps.next()) {
			statusName = ps.getString(1);
			}
			} finally {
				st.close();
				ps.close();
			}
				return statusName;
			}
	/**
	 * 根据PriorityId查询PriorityName
	 */
	public String queryPriorityByPriorityId(Short priorityId, Integer projectId)
	throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		String priorityName = "";
		StringBuffer sql = new StringBuffer()
		.append("select tx_desc from ").append(setDatabase(projectId)).append(".tx_pklistmemo where plname='bug_table_priority' and tx_index=")
		.append(priorityId);
		try {
		session = openSession();
		conn = session.connection();
		stmt = conn.createStatement();
		rset = stmt.executeQuery(sql.toString());
		while (rset.next()) {
		priorityName = rset.getString(1);
		}
		} finally {
		closeSession(rset, stmt, conn, session);
		}
		return priorityName;
	}
	/*** 根据PriorityId查询PriorityName */
	private String queryPriorityByPriorityIdW(Short priorityId, Integer projectId,Connection conn)
	throws SQLException {
		Statement stmt = null;
		ResultSet rset = null;
		String priorityName = "";
		StringBuffer sql = new StringBuffer()
		.append("select tx_desc from ").append(setDatabase(projectId)).append(".tx_pklistmemo where plname='bug_table_priority' and tx_index=")
		.append(priorityId);
		try {
		stmt =conn.createStatement();
		rset = stmt.executeQuery(sql.toString());
		while (rset.next()) {
		priorityName = rset.getString(1);
		}
		} finally {
		stmt.close();
		rset.close();
		}
		return priorityName;
	}
	/**
	 * 查询项目组过滤条件
	 */
	public List<FiltersTable> queryProjectGroupFilterById(Integer groupId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		List<FiltersTable> filterlist =new ArrayList<FiltersTable>();
		StringBuffer sb=new StringBuffer();
		// The filter table is always read from the testcenter schema. project_group_id is the
		// column that saveFilterInfo fills from filter.getProjectId().
		sb.append("select * from  testcenter.tc_project_group_filters_table where project_group_id=")
		.append(groupId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sb.toString());
			while (rset.next()){
				FiltersTable filter = new FiltersTable();
				// Columns are read by position in the order saveFilterInfo inserts them: 1 id, 3
				// group id, 4 is_public, 5 name, 6 filter string, 7 its display name. Column 2,
				// the user id, is not copied.
				filter.setId(rset.getInt(1));
				filter.setProjectId(rset.getInt(3));
				filter.setIsPublic(rset.getByte(4));
				filter.setName(rset.getString(5));
				filter.setFilterString(rset.getString(6));
				filter.setFilterStringName(rset.getString(7));
				filterlist.add(filter);
			}
			return filterlist;
	}
	 /**
	  * Builds one join over each project's testcenter_<id>.custom_field_table, matched on field
	  * name, so only fields whose name exists in every listed project come back. The last
	  * project's custom_field_project_table supplies column_seq.
	  */
	 public JSONArray getBugFieldAll(List<Integer> projectIdList) throws SQLException {
	    	Session session = openSession();
	    	Connection conn = session.connection();
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	JSONArray field_arr = new JSONArray();
	    	StringBuffer sb = new StringBuffer();
	    	JSONObject obj = new JSONObject();
	    	// Index-to-alias table for the join: project i uses alias index i, and the project
	    	// table uses index n for n projects. Keys stop at "5", so more than five projects
	    	// makes getString throw.
	    	obj.put("0","a");
	    	obj.put("1","b");
	    	obj.put("2","c");
	    	obj.put("3","d");
	    	obj.put("4","e");
	    	obj.put("5","f");
	    	// An empty list builds no SQL and returns an empty array.
	    	if(projectIdList.size()>0){
	    		for (int i = 0; i < projectIdList.size(); i++) {
	    			Integer project = projectIdList.get(i);
	    			if(i==0){
						// For [7, 8] this builds "select
						// a.id,a.name,a.type,a.default_value,c.column_seq from
						// testcenter_7.custom_field_table as a inner join
						// testcenter_8.custom_field_table as b on a.name=b.name inner join
						// testcenter_8.custom_field_project_table c on b.id=c.field_id".
						sb.append("select ").
						append(obj.getString(String.valueOf(i))).
						append(".id,").
						append(obj.getString(String.valueOf(i))).
						append(".name,").
						append(obj.getString(String.valueOf(i))).
						append(".type,").
						append(obj.getString(String.valueOf(i))).
						append(".default_value,").
						append(obj.getString(String.valueOf(projectIdList.size()))).
						append(".column_seq from testcenter_").
						append(project).
						append(".custom_field_table as ").
						append(obj.getString(String.valueOf(i)));
					
	    			}else{
						// Each later project joins on the previous alias's name, so the chain
						// requires the same field name all the way along.
						sb.append(" inner join testcenter_").
						append(project).
						append(".custom_field_table as ").
						append(obj.getString(String.valueOf(i))).
						append(" on ").
						append(obj.getString(String.valueOf(i-1))).
						append(".name=").
						append(obj.getString(String.valueOf(i))).
						append(".name");
					
	    			}
					// Only after the last project is the project-field table joined, on that
					// project's field id.
					if(i==projectIdList.size()-1){
						sb.append(" inner join testcenter_").
						append(project).
						append(".custom_field_project_table ").
						append(obj.getString(String.valueOf(i+1))).
						append(" on ").
						append(obj.getString(String.valueOf(i))).
						append(".id=").
						append(obj.getString(String.valueOf(i+1))).
						append(".field_id");
					}
	    		}

			ps = conn.prepareStatement(sb.toString());
			System.out.println(sb.toString());
			rs = ps.executeQuery();
			while(rs.next()){
				JSONObject obj1 = new JSONObject();
				obj1.put("fieldId", rs.getInt(1));
				obj1.put("fieldName", rs.getString(2));
				obj1.put("fieldType", rs.getString(3));
				obj1.put("fieldValue", getFieldValue(rs.getString(5)));
				obj1.put("fieldCol", rs.getInt(5));
				// The column name is derived from column_seq. For example, seq 12 gives "value12",
				// one of the value1 to value50 columns that getBugFieldValue reads.
				obj1.put("column_name", "value".concat(Integer.toString(rs.getInt(5))));
				obj1.put("fieldWay", "2");
				
				field_arr.add(obj1);
			}
			ps.close();
			rs.close();
	    	}
			closeSession(rs, ps, conn, session);
			return field_arr;
	    }
	 
	    /**
	     * Splits on ';' and uses each piece as both key and value. "high;low" gives
	     * [{key:high,value:high},{key:low,value:low}]. Trailing empty pieces are dropped by split,
	     * and "" yields one entry with an empty key.
	     */
	    public JSONArray getFieldValue(String field_value_str){
	    	JSONObject field_value = null;
	    	JSONArray field_value_arr = new JSONArray();
	    	String[] field_value_str_arr = field_value_str.split(";");
			int len = field_value_str_arr.length;
			for(int i=0;i<len;i++){
				field_value = new JSONObject();
				field_value.put("key", field_value_str_arr[i]);
				field_value.put("value", field_value_str_arr[i]);
				field_value_arr.add(field_value);
			}
			return field_value_arr;
	    }
	
	
	/**
	 * A positive id means an existing filter to update, otherwise a new one is inserted. Both
	 * paths return -1 when the name is already taken, and both share this method's connection.
	 */
	public int saveFilter(FiltersTable filter) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int filterId = -1;
		try {
			session = openSession();
			conn = session.connection();
			if (filter.getId() > 0) {
				filterId = updateFilterInfo(filter, conn);
			} else {
				filterId = saveFilterInfo(filter, conn);
			}
			conn.commit();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}

		return filterId;
	}

public int updateFilterInfo(FiltersTable filter, Connection conn)
		throws SQLException {
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
		StringBuffer sb = new StringBuffer();
		// Duplicate check within the same group and name, excluding the filter's own id. If
		// isPublic is 0, any is_public=0 row counts. Otherwise only is_public=1 rows of the same
		// user_id count.
		sb.append("select * from  testcenter.tc_project_group_filters_table where project_group_id =")
				.append(filter.getProjectId())
				.append(" and name=?");
		if (filter.getId() > 0) {
			sb.append(" and id<>").append(filter.getId());
		}
		if (filter.getIsPublic() == 0) {
			sb.append(" and is_public=0");
		} else {
			sb.append(" and is_public=1 and user_id=").append(
					filter.getUserId());
		}

		pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, filter.getName());
		rset = pstmt.executeQuery();
		// 相同的条件名称判断:存在则返回-1告知前台该名称已存在
		if (rset.next()) {
			return -1;
		}
		// The same buffer is cleared and reused for the update statement.
		sb.delete(0, sb.length());
		sb.append("update testcenter.tc_project_group_filters_table set user_id = ?,is_public = ?,name = ?,filter_string = ?,filterStringName = ? where id = ?");
		pstmt = conn.prepareStatement(sb.toString());

		pstmt.setInt(1, filter.getUserId());
		pstmt.setInt(2, filter.getIsPublic());
		pstmt.setString(3, filter.getName());
		pstmt.setString(4, filter.getFilterString());
		pstmt.setString(5, filter.getFilterStringName());
		pstmt.setInt(6, filter.getId());
		pstmt.executeUpdate();
	} finally {
		// null is passed for connection and session because the connection belongs to saveFilter,
		// which closes it.
		closeSession(rset, pstmt, null, null);
	}
	// On success the caller gets back the id that was already on the filter.
	return filter.getId();

}

  /**
	 * 保存查询条件
	 */

  	private int saveFilterInfo(FiltersTable filter, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int filterId = -1; // 防止插入数据库失败,此时的返回值为-1
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(
					"select * from  testcenter.tc_project_group_filters_table where project_group_id =")
					.append(filter.getProjectId())
					.append(" and name=?");
			// On this insert path the id is not positive, so no row is excluded from the name
			// check.
			if (filter.getId() > 0) {
				sb.append(" and id<>").append(filter.getId());
			}
			if (filter.getIsPublic() == 0) {
				sb.append(" and is_public=0");
			} else {
				sb.append(" and is_public=1 and user_id=").append(
						filter.getUserId());
			}

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, filter.getName());
			rset = pstmt.executeQuery();
			// 相同的条件名称判断:存在则返回-1告知前台该名称已存在
			if (rset.next()) {
				return -1;
			}
			sb.delete(0, sb.length());
			sb.append("insert into testcenter.tc_project_group_filters_table values(?,?,?,?,?,?,?)");
			pstmt = conn.prepareStatement(sb.toString(),
					Statement.RETURN_GENERATED_KEYS);
			// Writing 0 into the id column lets MySQL assign the auto-increment key under its
			// default mode. The key is then read back through getGeneratedKeys.
			pstmt.setInt(1, 0);
			pstmt.setInt(2, filter.getUserId());
			pstmt.setInt(3, filter.getProjectId());
			pstmt.setInt(4, filter.getIsPublic());
			pstmt.setString(5, filter.getName());
			pstmt.setString(6, filter.getFilterString());
			pstmt.setString(7, filter.getFilterStringName());

			pstmt.execute();

			// filterId becomes the new key here. It stays -1 only if the driver returns no
			// generated key.
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				filterId = rset.getInt(1);
			}
			conn.commit();
		} finally {
			closeSession(rset, pstmt, null, null);
		}

		return filterId;
	}
	/**
	 * 根据查询条件查询Bug
	 */
	public JSONArray queryBugByFilter(String condition,List<Integer> projectIdList) throws SQLException {
		// condition is appended raw right after "where b.project_Id=<id>", so it must be empty or
		// begin with " and". For example, " and b.status=80" gives "... where b.project_Id=3 and
		// b.status=80 order by ...".
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		JSONArray arr = new JSONArray();
		HashMap<Integer, JSONArray> fieldVArr = null;
		try {
			for(int i=0;i<projectIdList.size();i++){
				StringBuffer sb = new StringBuffer();
				String database = setDatabase(projectIdList.get(i));
				sb.append(new StringBuilder()
				.append("select b.*,u.realname,h.realname handler_realname from ").
				append(database).append(".bug_table b  ").
				append("inner join user_table u on u.id=b.reporter_id ").
					append("left join user_table h on h.id=b.handler_id ").
				append("left join ").
				append(database).
				append(" .custom_field_value_table c on b.id= c.bug_id and b.project_id = c.project_id ").
				append("where b.project_Id=").append(projectIdList.get(i)).
				append(condition).
				append(" order by b.date_submitted desc"));
				session = openSession();
				conn = session.connection();
				stmt = conn.createStatement();
				rset = stmt.executeQuery(sb.toString());
				JSONArray bugList = new JSONArray();
				while (rset.next()) {
					BugTableBean bt = new BugTableBean();
					bt.setId(rset.getInt("b.id"));
					bt.setReporterId(rset.getInt("b.reporter_id"));
					bt.setHandlerId(rset.getInt("b.handler_id"));
					bt.setStatus(rset.getShort("b.status"));
					// As in the group query, workflow, status name and priority name are resolved
					// per row on the same connection through the W helpers.
					int workflowId = this.queryWorkFlowIdByProjectIdW(rset.getInt("b.project_id"), conn);
					bt.setStatusName(this.queryStatusNameBystatusIdW(rset.getShort("b.status"),rset.getInt("b.project_id"),
							workflowId,conn));
					bt.setPriority(rset.getShort("b.priority"));
					bt.setSeverity(rset.getShort("b.severity"));
					bt.setPriorityName(this.queryPriorityByPriorityIdW(
							rset.getShort("b.priority"),rset.getInt("b.project_id"),conn));
					bt.setAlias(rset.getString("b.alias"));
					String ctime = rset.getString("b.date_submitted");
					String ctimes = ctime.substring(0, ctime.lastIndexOf("."));
					bt.setCreateTime(ctimes);
					String ltime = rset.getString("b.last_updated");
					String ltimes = ltime.substring(0, ltime.lastIndexOf("."));
					bt.setLastTime(ltimes);
					
					bt.setReporterName(rset.getString("u.realname"));
					bt.setHandlerName(rset.getString("handler_realname"));
					// The project name comes from StringUtilInitData by project id, since this
					// query does not join project_table.
					bt.setProjectName(StringUtilInitData.getProjectNameById(rset.getInt("b.project_id")));
					bugList.add(bt);
				}
				List<BugTable> projectBugList = new ArrayList<BugTable>();
	    		for (int j = 0; j < bugList.size(); j++) {
		    		JSONObject obj = bugList.getJSONObject(j);
		    		BugTable b = new BugTable();
		    		b.setId(obj.getInt("id"));
		    		b.setReporterId(obj.getInt("reporterId"));
		    		b.setHandlerId(obj.getInt("handlerId"));
		    		b.setStatus(Short.valueOf(obj.getString("status")));
		    		b.setPriority(Short.valueOf(obj.getString("priority")));
		    		b.setSeverity(Short.valueOf(obj.getString("severity")));
		    		b.setAlias(obj.getString("alias"));
		    		projectBugList.add(b);
	    		}
	    		fieldVArr = bugView.getBugFieldValue(projectIdList.get(i), projectBugList);
	    		JSONObject obj = null;
				for (int j = 0; j < bugList.size(); j++) {
					obj = bugList.getJSONObject(j);
					obj.put("fieldArr", fieldVArr.get(obj.get("id")));		
					arr.add(obj);
				}
			}
		} catch (Exception ex) {
			
			// Failures are printed and swallowed. Bugs already gathered from earlier projects are
			// still returned.
			ex.printStackTrace();
			
		} finally {
			closeSession(session);
		}
		return arr;
	}
	
	public boolean deleteFilter(Integer filterId) throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer()
				.append("delete from tc_project_group_filters_table where id=").append(filterId);
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			stmt.execute(sql.toString());
			conn.commit();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return true;
	}
	/**
	 * 根据项目id查询项目组id
	 */
	public Integer queryGroupIdByProjectId(Integer projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Integer groupId = 0;
		// Returns 0 when the project is in no group. If it appears in several groups, the last row
		// read wins.
		StringBuffer sql = new StringBuffer()
				.append("select Pt_group_id from tc_project_group_relation where project_id=").append(projectId);
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				groupId = rset.getInt(1);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return groupId;
	}
	/**
	 * For each project, reads bug_id plus value1 to value50 from that project's
	 * custom_field_value_table and maps each bug id to its 50 values in order, index 0 being
	 * value1.
	 */
	public HashMap<Integer, JSONArray> getBugFieldValue(List<Integer> projectIdList,List<BugTable> list) throws SQLException{

    	Session session = openSession();
    	Connection conn = session.connection();
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	HashMap<Integer, JSONArray> bugFVMap = new HashMap<Integer, JSONArray>();
    	StringBuffer sql = new StringBuffer();
    	
    	for(int j=0; j<projectIdList.size(); j++){
    		// 每个项目单独拼接查询语句
    		sql.setLength(0);
    		String database = setDatabase(projectIdList.get(j));
			// Starts the column list; the loop below adds ",value1" through ",value50".
			sql.append("select bug_id");
			for(int i=1;i<=50;i++){
				sql.append(",value").append(i);
			}
			sql.append(" from ").append(database).append(".custom_field_value_table where project_id =").append(projectIdList.get(j));
			// For bugs [11, 12] this adds " and (bug_id=11 or bug_id=12)". An empty list adds
			// nothing, so every row of the project is returned.
			for(int i=0;i<list.size();i++){
				BugTable bt = list.get(i);
				if(i==0){
					sql.append(" and (bug_id=").append(bt.getId());
				}else{
					sql.append(" or bug_id=").append(bt.getId());
				}
				if(i==list.size()-1){
					sql.append(")");
				}
			}

			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while(rs.next()){
				JSONArray value = new JSONArray();
				// The array goes into the map before it is filled. The map holds the same
				// reference, so the values added next are visible through it. A bug id seen again
				// replaces the earlier entry.
				bugFVMap.put(rs.getInt(1), value);
				for(int i=1;i<=50;i++){
					value.add(rs.getString(i+1));
				}
			}
    	}

		closeSession(rs, ps, conn, session);
		return bugFVMap;
    }
	



	/**
	 * Counts module 1 priority rows that match either this user by name (type 1) or this access
	 * level as a role (type 0). A nonzero result means at least one entry grants the user access.
	 */
	public Integer checkProjectGroupPermissions(Integer accessLevel,
			String userName) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Integer result = 0;
		StringBuffer sql = new StringBuffer()
				.append("select COUNT(*) from tc_project_group_priority where module=1")
				.append(" and ((type=1 and Username=?)")
				.append(" or (type=0 and Access_level ='").append(accessLevel).append("'))");
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, userName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				result = rset.getInt(1);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return result;
	}
	/**
	 * Same check as checkProjectGroupPermissions, but against module 2 rows.
	 */
	public Integer checkReportPermissions(Integer accessLevel, String userName)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Integer result = 0;
		StringBuffer sql = new StringBuffer()
				.append("select COUNT(*) from tc_project_group_priority where module=2")
				.append(" and ((type=1 and Username=?)")
				.append(" or (type=0 and Access_level ='").append(accessLevel).append("'))");
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, userName);
			rset = stmt.executeQuery();
			while (rset.next()) {
				result = rset.getInt(1);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return result;
	}
}
