/*
 * Reads and writes users, project memberships and permission strings, using Hibernate sessions
 * and, where plain SQL is needed, the JDBC connection taken from session.connection().
 * openSession, closeSession and setDatabase are not declared here, so they come from BugManageDAO
 * or a class above it. Methods open a fresh session on each call and mostly close it in a finally
 * block. getAllUser, getUserMap and getUserNameMap reshape the lists from getCurrentProjectUsers
 * and getCurrentProjectAllUsers into JSON or maps. getModuleButRole merges the permission strings
 * of a user's function groups into one string whose length comes from StringUtilInitData.butMap.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.ProjectUserListTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Session handling and schema selection come from the superclass, and this class adds the
 * IAccountDAO account and permission queries on top.
 */
public class AccountDAO extends BugManageDAO implements IAccountDAO{
	/**
	 * One logger per instance; the two user-lookup methods log caught exceptions through it before
	 * returning null.
	 */
	Logger log = Logger.getLogger(AccountDAO.class);
	
	/**
	 * 根据项目ID获得所有项目成员信息
	 * @param projectId
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserTable> getProjectUsers(int projectId) throws SQLException{
		Session s = null;
		try {
			s = openSession();//正式  session
			// {u.*} is Hibernate's native-SQL alias placeholder, which addEntity("u",
			// UserTable.class) fills with the mapped columns; users whose access_level is 7 are
			// left out.
			String sql = "select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where u.access_level <>7";
			// A projectId of -1 adds no project filter, and since the join to membership rows
			// stays, a user who belongs to n projects is returned n times.
			if (projectId!=(-1)) {//如果传进来的是一个正确的值
				// The ORDER BY is appended only together with the project filter, so the -1 case
				// returns rows in no set order.
				sql = sql + " and pult.project_id = ? order by u.access_level";//则加上判断条件
			}
			SQLQuery query = s.createSQLQuery(sql);
			query.addEntity("u", UserTable.class);
			// The parameter must be bound under the same condition that appended its placeholder,
			// or the statement's placeholder count and bound count disagree.
			if (projectId!=(-1)) {
				query.setInteger(0, projectId);
			}
			List<UserTable> list = query.list();
			return list;
		} finally{
			closeSession(s);
		}
	}
	 
	/**
	 * 根据项目ID获得所有项目成员信息--不用实体类
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public List<UserTable> getCurrentProjectUsers(int projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		
		try {
			session = openSession();//正式  session
			conn = session.connection();
			// The schema name that setDatabase returns prefixes both table names, so the user and
			// membership rows are read from that project's schema.
			String database = setDatabase(projectId);
	        StringBuffer sql= new StringBuffer();
	        sql.append("select id,username,realname,pult.access_level from ").append(database).append(".user_table u " +
	        		"inner join ").append(database).append(".project_user_list_table pult on u.id = pult.user_id where pult.project_id = ?" +
	        		" order by pult.access_level");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				UserTable ut = new UserTable();
				ut.setId(rset.getInt(1));
				ut.setUsername(rset.getString(2));
				ut.setRealname(rset.getString(3));
				// The access level comes from the membership row, pult, so it is the user's level
				// within this project.
				ut.setAccessLevel(rset.getShort(4));
				list.add(ut);
			}
			return list;
		} finally{
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	/**
	 * 获得项目中所有用户信息（审核关注人使用）
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public List<UserTable> getCurrentProjectAllUsers(int projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> list = new ArrayList<UserTable>();
		
		try {
			session = openSession();//正式  session
			conn = session.connection();
			String database = "testcenter";
			if(projectId != -1){
				setDatabase(projectId);
			}
			
	        StringBuffer sql= new StringBuffer();
	        // There is no WHERE clause, so every row of the user table is returned whatever
	        // projectId is.
	        sql.append("select id,username,realname from ").append(database).append(".user_table u ");
			pstmt = conn.prepareStatement(sql.toString());
			rset = pstmt.executeQuery();
			while(rset.next()){
				UserTable ut = new UserTable();
				ut.setId(rset.getInt(1));
				ut.setUsername(rset.getString(2));
				ut.setRealname(rset.getString(3));
				list.add(ut);
			}
			return list;
		} finally{
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	/**
	 * 根据项目ID获得所有项目成员信息
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public JSONArray getAllUser(int projectId) throws SQLException{
		JSONArray userMap = new JSONArray();
		List<UserTable> userList = getCurrentProjectUsers(projectId);
		for(UserTable user : userList){
			JSONObject json = new JSONObject();
			json.put("id", user.getId());
			// The label takes the form "realname [username]"; for example, realname R and username
			// u give "R [u]". A null realname throws NullPointerException from concat.
			json.put("label" , user.getRealname().concat(" [").concat(user.getUsername()).concat("]"));
			json.put("name", user.getUsername());
			userMap.add(json);
		}
		return userMap;
	}
	/**
	 * 获得项目中所有用户信息（审核关注人使用）
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public Map<Integer,String> getUserMap(int projectId) throws SQLException{
		Map<Integer,String> userMap = new HashMap<Integer,String>();
		List<UserTable> userList = getCurrentProjectAllUsers(projectId);
		for(UserTable user : userList){
			// Keyed by id, with the same "realname [username]" label that getAllUser builds.
			userMap.put(user.getId(), user.getRealname().concat(" [").concat(user.getUsername()).concat("]"));
		}
		return userMap;
	}
	
	/**
	 * 获得项目中所有用户信息(用户名)
	 * @param projectId
	 * @throws SQLException
	 */
	@Override
	public Map<String,Integer> getUserNameMap(int projectId) throws SQLException{
		Map<String,Integer> userMap = new HashMap<String,Integer>();
		List<UserTable> userList = getCurrentProjectAllUsers(projectId);
		for(UserTable user : userList){
			// If two rows share a username, the id from the later row replaces the earlier one in
			// the map.
			userMap.put(user.getUsername(), user.getId());
		}
		return userMap;
	}
	
	/**
	 * 根据用户ID加载用户信息
	 */
	@Override
	public UserTable queryUser(int id){
		Session session= openSession();
		
		UserTable userTable = (UserTable) session.load(UserTable.class, id);
		
		session.close();
		
		return userTable;
	}

	/**
	 * 更新已存在的 UserTable 或者创建一个新的UserTable 
	 */
	@Override
	public void updateUser(UserTable user)throws SQLException{
		Session session=null;		
		Transaction tx=null;
		
		try{
			session=openSession();
			tx=session.beginTransaction();
			// saveOrUpdate inserts the user when it has no identifier and updates it otherwise;
			// the flush and commit finish before the project-schema copy below is written.
			session.saveOrUpdate(user);
			session.flush();
			tx.commit();
			// When currentProjectId is not -1, the same user row is also written into that
			// project's schema, so the two copies stay in step.
			if(user.getCurrentProjectId()!=-1){//判断项目ID是否为 -1 不等于 -1 时 全局更新否则不全局更新
				// The sixteen placeholders are bound by position below, with id last for the WHERE
				// clause, so adding a column means renumbering every setter after it.
				String updateUser_sql=new StringBuilder("update ").append(setDatabase(user.getCurrentProjectId())).
				append(".user_table ")
				.append("set username=?,realname=?,password=?,email=?,phone=?,mobile=?,date_created=?,last_visit=?,enabled=?,")
				.append("protected=?,access_level=?,login_count=?,lost_password_request_count=?,failed_login_count=?,current_project_id=? where id=?").toString();
				Connection conn = session.connection(); 
				PreparedStatement ps = conn.prepareStatement(updateUser_sql);
				ps.setString(1, user.getUsername());
				ps.setString(2, user.getRealname());
				ps.setString(3, user.getPassword());
				ps.setString(4, user.getEmail());
				ps.setString(5, user.getPhone());
				ps.setString(6, user.getMobile());
				// Dates are stored as their toString text, and a null date created or last visit
				// throws NullPointerException here, after the Hibernate commit has already gone
				// through.
				ps.setString(7, user.getDateCreated().toString());
				ps.setString(8, user.getLastVisit().toString());
				ps.setShort(9, user.getEnabled());
				ps.setShort(10, user.getProtected_());
				ps.setShort(11, user.getAccessLevel());
				ps.setInt(12, user.getLoginCount());
				ps.setShort(13, user.getLostPasswordRequestCount());
				ps.setShort(14, user.getFailedLoginCount());
				ps.setInt(15, user.getCurrentProjectId());
				ps.setInt(16, user.getId());
				ps.executeUpdate();
				// This commit is separate from the transaction committed above, so if the
				// project-schema update fails, the Hibernate save is still in place.
				conn.commit();
			}
		}finally{
			closeSession(session);
		}
	}
	
	/**自定义数据列查询*/
	@Override
	public String valuetodesc(String pkname,int value)throws SQLException{
		Session session = openSession();
		String desc="";
		// The HQL matches on both value and plname; when no row matches the method returns "", and
		// when several match only the first in list order is used.
		String SQL = "from Tx_pklistmemo a where a.value=? and a.plname=?";
		try {
			Query hqlQuery = session.createQuery(SQL);
			hqlQuery.setInteger(0, value);
			hqlQuery.setString(1, pkname);
			List query = hqlQuery.list();
			if (query == null || query.size() == 0) {
				return "";
			}
			Tx_pklistmemo pklist = (Tx_pklistmemo)query.get(0);
			desc = pklist.getDesc();
		} finally {
			closeSession(session);
		}
		return desc;
	}
	
	@Override
	public JSONArray projects(int myid) throws SQLException{
        Session session = null;
        JSONArray jsonArr = new JSONArray();
        
        try{
    	    session = openSession();
		    // myid is appended into the HQL as a numeric literal rather than bound as a parameter.
		    String SQL = new StringBuilder("from ProjectUserListTable as l where l.userId=").append(myid).toString();
		    List list = session.createQuery(SQL).list();
		    for (int i = 0; i < list.size(); i++) {
			    ProjectUserListTable obj =(ProjectUserListTable) list.get(i);
			    // One load runs for each membership row, and only the project's name goes into the
			    // output, under the key "label".
			    ProjectTable project = (ProjectTable) session.load(ProjectTable.class, obj.getProjectId());
			    if (project != null) {
			    	JSONObject json = new JSONObject();
			    	json.put("label", project.getName());
				    jsonArr.add(json);
			    }
		    }
        }finally{
        	closeSession(session);
        }
	   return jsonArr;
	}
	
	/**
	 * 根据用户名查询信息
	 */
	@Override
	public UserTable getUserByName(String userName,String pass) {
		Session session = null;
		try {
			session = openSession();
			// Only enabled users (enabled=1) match; if more than one row matches, uniqueResult
			// throws, and the catch below turns that into null.
			String hql = "from UserTable nut where nut.username=?  and nut.enabled=1";
			Query query = session.createQuery(hql);
			query.setString(0, userName);
			UserTable userTable = (UserTable) query.uniqueResult();
			if(userTable!=null){
				// The stored password is compared with StringUtil.encrypt(pass, id), so the user's
				// id takes part in the encoding. A mismatch returns null, the same result as an
				// unknown user.
				if(!userTable.getPassword().equals(StringUtil.encrypt(pass, userTable.getId())))
					return null;
			}
			return userTable;
		} catch (Exception he) {
			log.error(he.getMessage());
			return null;
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * 根据用户ID查询用户信息
	 */
	@Override
	public UserTable getUserById(Integer userId) {
		Session session = null;
		UserTable userTable = null;
		try {
			session = openSession();
			String hql = "from UserTable nut where nut.id=?";
			Query query = session.createQuery(hql);
			query.setInteger(0, userId);
			// uniqueResult gives null when there is no such id, and errors are logged and also end
			// in null.
			userTable = (UserTable) query.uniqueResult();
		} catch (Exception he) {
			log.error(he.getMessage());
		} finally {
			closeSession(session);
		}
		return userTable;
	}
	/**
	 * 判断用户在功能上有哪些权限
	 */
	@Override
	public String getModuleButRole(int userId,int currentProjectId){
		//用户根据角色，得到对应的各个功能块的权限串
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> remarkList= new ArrayList<String>();
		session= openSession();
		conn= session.connection(); 
		//查询该用户此功能组
		String sql = new StringBuilder("select pt.remark from ")
		.append(DefaultSchema.getDatabase(currentProjectId)).append(".priority_table as pt left join ")
		.append(DefaultSchema.getDatabase(currentProjectId)).append(".role_fun_group as rg on pt.pk_id=rg.fk_priority_id where rg.username=").append(userId).toString();
		try {
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				remarkList.add(rset.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rset,pstmt,conn,session);
		}
		if(remarkList.size()>0){
			System.out.println(new StringBuilder("功能组个数").append(remarkList.size()).toString());
		}else{
			System.out.println("功能组个数为空");
		}
		if(remarkList.size()>0){
			//全部功能块的权限长度
			int len=0;
			// len is the sum of the sizes of all JSONArrays in StringUtilInitData.butMap, and the
			// result string has one character for each of those entries.
			for(Map.Entry<Integer, JSONArray> b:StringUtilInitData.butMap.entrySet()){
				JSONArray arr= b.getValue();
				len+=arr.size();
			}
            StringBuffer priorityField = new StringBuffer();
            //用户在每个方法块上的权限的确认
            char indexflag='1';
			// Each position is '0' if any group's string has '0' there and '1' otherwise, and
			// strings too short to reach position i are skipped. With len 3, "101" and "110" give
			// "100"; "10" alone gives "101".
			for(int i=0;i< len;i++){//每个功能块上是否有一个0就必须变为0--标记是否有0存在，若有，flag变为0，最后要么变为0，要么变为1
				 indexflag='1';
				 for(String str:remarkList){
					 if(str!=null&&str.length()>i&&str!=""){
						 System.out.println(new StringBuilder("功能组权限").append(str).toString());
						 char indexvalue =str.charAt(i);//查询字符的值-- index=0
						 if(indexvalue ==('0')){//判断是否是0
							 indexflag=('0');
							 break;
						 }
					 }
				 }
				 priorityField.append(indexflag);
			}
			System.out.println(new StringBuilder("最后合并的权限").append(priorityField.toString()).toString());
			return priorityField.toString();
		}else{//没有权限 返回空字符串
			// A user with no function groups gets an empty string, not a string of '0' characters.
			return "";
		}
	}
	
	
	/**
	 * 根据用户姓名查询用户信息
	 */
	@Override
	public UserTable getUserByName(String userName) {
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		UserTable userTable = null;
		try {
			session = openSession();
			conn= session.connection(); 
			// Plain SQL against the testcenter schema for enabled users only; the stored password
			// is copied onto the result as it is, and no password check is made.
			String hql = "select id,password,username,realname,access_level,current_project_id from testcenter.User_Table nut where nut.username=?" +
					"  and nut.enabled=1";
			pstmt = conn.prepareStatement(hql);
			pstmt.setString(1, userName);
			rset= pstmt.executeQuery();
			// Only the first matching row is read, and with no match the method returns null.
			if(rset.next()){
				Integer id = rset.getInt(1);
				String password = rset.getString(2);
				userTable = new UserTable();
				userTable.setId(id);
				userTable.setPassword(password);
				userTable.setUsername(rset.getString(3));
				userTable.setRealname(rset.getString(4));
				userTable.setAccessLevel(rset.getShort(5));
				userTable.setCurrentProjectId(rset.getInt(6));
			}
		} catch (Exception he) {
			log.error(he.getMessage());
		} finally {
			closeSession(rset,pstmt,conn,session);
		}
		return userTable;
	}
	
	
	
}
