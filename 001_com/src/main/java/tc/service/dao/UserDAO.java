/*
 * Synchronizes user accounts into testcenter.user_table and into each project schema's user_table,
 * using one JDBC connection taken from a Hibernate session. Users are keyed by an external number
 * kept in the login_count column. editUser, updatePassword and updateAllUsers open a session, turn
 * autocommit off, run private helpers that share that connection, and commit only after every
 * helper returns. The helpers hand only their own statement and result set to closeSession, and
 * they log and rethrow any SQLException. Passwords are encrypted with the row id as the second
 * argument, so each path first resolves or creates the id and only then encrypts and writes the
 * password.
 */
package tc.service.dao;

import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.rennotra.engine.Engine;

/**
 * Extends DbConnection to get the openSession and closeSession calls that every method here relies
 * on.
 */
public class UserDAO extends DbConnection {
	Logger log = Logger.getLogger(UserDAO.class);
	/**
	 * @param user 用户信息
	 * @throws SQLException
	 */
	public void editUser(UserTable user) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays 0 when no row has this login_count. That 0 picks createUser below, and after the
		// commit it also picks the new-user branch.
		Integer userId = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// getLoginCount carries the external id, and the lookup matches it against the
			// login_count column, not the username.
			userId = this.getUserIdByUserName(user.getLoginCount(),conn);
			if(userId>0){
				user.setId(userId);
				this.updateUser(user,conn);
			}else{
				this.createUser(user, conn);
			}
			// The commit runs only when the lookup and the write both succeed. On SQLException the
			// rethrow also skips the engine and cache steps below.
			conn.commit();
		}catch (SQLException e) {
			log.error("webservice:更新用户信息失败");
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		// 新用户同步注册到工作流引擎, 角色为 insertNotExist 写的 access_level 1, 并更新用户缓存 (同 /userAccount.do 的 editUser)
		if(userId==0){
			// For a new user, getId() here returns the id that insertNotExist read back from the
			// generated keys.
			Engine.getInstance().addUserDefinition(user.getId(), user.getUsername(), 1);
			StringUtilInitData.addUserInfo(user);
		}else{
			StringUtilInitData.updateUserInfo(user);
		}
	}
	
	/**
	 * Expects user.getId() to already hold the testcenter id. The password is replaced in place on
	 * the passed object, so the cache update in editUser receives the encrypted value.
	 */
	public void updateUser(UserTable user,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
			this.updateUserInfo("testcenter", user, conn);
			// Only project schemas listed for this user in project_user_list_table are touched. A
			// null result means the user has no memberships, and the loop is skipped.
			List<Integer> projectIdList = this.getProjectIdByUserId(user.getId(),conn);
			if(projectIdList!=null){
				for(Integer projectId:projectIdList){
					// Each project maps to its own schema name, and the row is addressed there by
					// the same id used in testcenter.
					String db = DefaultSchema.getDatabase(projectId);
					this.updateUserInfo(db, user, conn);
				}
			}
		}catch (SQLException e) {
			log.error("webservice:更新用户信息失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null,null);
		}
	}
	
	/**
	 * Puts the single user in a list so it can reuse the bulk insert and password steps of
	 * updateAllUsers. insertNotExist must run first because it sets the id and the encrypted
	 * password that updateNewUserInfo writes.
	 */
	public void createUser(UserTable user,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			List<UserTable> userList = new ArrayList<UserTable>(1);
			userList.add(user);
			this.insertNotExist(userList, conn);
			this.updateNewUserInfo(userList,conn);
		}catch (SQLException e) {
			log.error("webservice:创建用户信息失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null,null);
		}
	}
	
	/**
	 * The schema name is concatenated into the SQL because JDBC parameters bind values, not
	 * identifiers; every field value is bound. Unlike updateExistUserInfo, this update also writes
	 * enabled.
	 */
	private void updateUserInfo(String db,UserTable user,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try{
			String sql = new StringBuilder("update ").append(db).append(".user_table set ").
			append("username = ?,realname=?,email=?,password=?,mobile=?,enabled=? where id=?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, user.getUsername());
			pstmt.setString(2, user.getRealname());
			pstmt.setString(3, user.getEmail());
			pstmt.setString(4, user.getPassword());
			pstmt.setString(5, user.getMobile());
			pstmt.setInt(6, user.getEnabled());
			pstmt.setInt(7, user.getId());
			pstmt.execute();
		}catch (SQLException e) {
			log.error("webservice:更新用户信息失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(null, pstmt, null,null);
		}
	}
	
	/**
	 * Returns null instead of an empty list when the user has no project rows, so callers must
	 * null-check the result.
	 */
	private List<Integer> getProjectIdByUserId(Integer userId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Integer> list = null;
		try{
			String sql = "select project_id from testcenter.project_user_list_table where user_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, userId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list==null){
					list = new ArrayList<Integer>();
				}
				list.add(rset.getInt(1));
			}
		}catch (SQLException e) {
			log.error("webservice:获取项目ID失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}
	
	/**
	 * @param vpUserId VPID
	 * @param password 新密码
	 * @throws SQLException
	 */
	public void updatePassword(Integer vpUserId,String password) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// vpUserId is matched against login_count. When no row matches, nothing is updated,
			// yet the commit still runs and no error is raised.
			Integer userId = this.getUserIdByUserName(vpUserId,conn);
			if(userId>0){
				// Only testcenter.user_table is written here; the project schemas keep the
				// password they already store.
				String sql = "update testcenter.user_table set password=? where id = ?";
				pstmt = conn.prepareStatement(sql);
				// The resolved testcenter id, not vpUserId, is the encryption argument, matching
				// how the other write paths encrypt.
				pstmt.setString(1, StringUtil.encrypt(password, userId));
				pstmt.setInt(2, userId);
				pstmt.execute();
			}
			conn.commit();
		}catch (SQLException e) {
			log.error("webservice:更新用户信息失败");
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * @param vpUserId VPID
	 * @return user ID
	 * @throws SQLException
	 */
	private Integer getUserIdByUserName(Integer vpUserId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer userId = 0;
		try{
			// Matches on login_count. Only the first row is used, and 0 is returned when no row
			// matches.
			String sql = "select id from testcenter.user_table where login_count=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, vpUserId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				userId = rset.getInt(1);
			}
		}catch (SQLException e) {
			log.error("webservice:获取用户信息失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
		return userId;
	}

	/**
	 * @param userId TC用户ID
	 * @return vpUserId VPID
	 * @throws SQLException
	 */
	public Integer getVPUserIdByUserId(Integer userId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer vpUserId = 0;
		try{
			session = openSession();
			conn = session.connection();
			// Reverse of the login_count lookup: reads login_count for a testcenter id. Autocommit
			// is left alone because this method only reads.
			String sql = "select login_count from testcenter.user_table where id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, userId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				vpUserId = rset.getInt(1);
			}
		}catch (SQLException e) {
			log.error("webservice:获取用户信息失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return vpUserId;
	}

	public String getUserNamedByUserId(Integer userId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String username = "";
		try{
			session = openSession();
			conn = session.connection();
			// Returns the username of the first matching row, or an empty string when the id has
			// no row.
			String sql = "select username from testcenter.user_table where id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, userId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				username = rset.getString(1);
			}
		}catch (SQLException e) {
			log.error("webservice:获取用户信息失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return username;
	}

	public Integer getUserIdByName(String userName) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer userId = 0;
		try{
			session = openSession();
			conn = session.connection();
			// Returns the id of the first row with this username, or 0 when there is none.
			String sql = "select id from testcenter.user_table where username=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, userName);
			rset = pstmt.executeQuery();
			if(rset.next()){
				userId = rset.getInt(1);
			}
		}catch (SQLException e) {
			log.error("webservice:获取用户信息失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, conn, session);
		}
		return userId;
	}

	
	/**
	 * Syncs a whole list in one transaction and changes the caller's list. Ids are set on every
	 * element, and existing users are removed from the list.
	 */
	public void updateAllUsers(List<UserTable> userList) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The session is opened before the try, so a failure in openSession never reaches the
		// finally block.
		Session  session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			this.getUserIds(userList, conn);
			List<Integer> projectIdList = this.getAllProjectIdList(conn);
			// Must run before insertNotExist because it removes every user with a non-zero id from
			// userList, leaving only new users. Without that removal, existing users would also be
			// sent to the insert.
			this.updateExistUserInfo(userList,projectIdList,conn);
			this.insertNotExist(userList, conn);
			this.updateNewUserInfo(userList,conn);
			conn.commit();
		} finally {
			this.closeSession(rs, pstmt, conn, session);
		}
	}
	
	private void getUserIds(List<UserTable> userList,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql = "select id from testcenter.user_table where login_count = ?";
			pstmt = conn.prepareStatement(sql);
			for(UserTable user:userList){
				pstmt.setInt(1, user.getLoginCount());
				// Under JDBC rules, running the same statement again closes its previous result
				// set, so one statement serves the whole list.
				rset = pstmt.executeQuery();
				if(rset.next()){
					user.setId(rset.getInt(1));
				}else{
					// Setting 0 explicitly marks the user as new for updateExistUserInfo and
					// overwrites any id the caller left on the object.
					user.setId(0);
				}
			}
		}catch (SQLException e) {
			log.error("webservice:获取用户ID失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null,null);
		}
	}
	
	private void updateExistUserInfo(List<UserTable> userList,List<Integer> projectIdList,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try{
			Map<Integer,UserTable> existUserMap = new HashMap<Integer,UserTable>();
			// Unlike updateUserInfo, this update does not write the enabled column.
			String sql = "update testcenter.user_table set username = ?,realname=?,email=?,"+
					"password=?,mobile=? where id=?";
			pstmt = conn.prepareStatement(sql);
			UserTable user;
			for(int i=0;i<userList.size();i++){
				user = userList.get(i);
				if(user.getId()!=0){
					user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
					pstmt.setString(1, user.getUsername());
					pstmt.setString(2, user.getRealname());
					pstmt.setString(3, user.getEmail());
					pstmt.setString(4, user.getPassword());
					pstmt.setString(5, user.getMobile());
					pstmt.setInt(6, user.getId());
					pstmt.addBatch();
					count++;
					// Batches are flushed every 30 rows. With 65 existing users, flushes happen at
					// 30 and 60, and the executeBatch after the loop sends the last 5.
					if(count%30==0){
						pstmt.executeBatch();
					}
					// The map keeps the already encrypted password, so the project schemas receive
					// the same stored value.
					existUserMap.put(user.getId(), user);
					// Decrementing i makes up for the shift after removal. With [A id 5, B id 0, C
					// id 7], A is removed at index 0 and i returns to 0. B is skipped there, then
					// C is removed at index 1, leaving [B].
					userList.remove(i--);
				}else{
					continue;
				}
			}
			pstmt.executeBatch();
			if(projectIdList!=null){
				this.updateProjectUserInfo(projectIdList, existUserMap,conn);
			}
			
		}catch (SQLException e) {
			log.error("webservice:更新已存在用户信息失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null,null);
		}
	}
	
	/**
	 * Updates a user in a project schema only if that user's id already appears in the schema's
	 * user_table, whatever project_user_list_table says.
	 */
	private void updateProjectUserInfo(List<Integer> projectIdList,Map<Integer,UserTable> existUserMap,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try{
			List<Integer> userIdList = new ArrayList<Integer>();
			String sql = null;
			String database = null;
			for(Integer projectId:projectIdList){
				// removeAll with the list itself empties it, so ids from the previous project
				// don't carry over.
				userIdList.removeAll(userIdList);
				database = DefaultSchema.getDatabase(projectId);
				sql = new StringBuilder().append("select id from ").append(database).append(".user_table").toString();
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while(rset.next()){
					userIdList.add(rset.getInt(1));
				}
				if(userIdList.size()>0){
					// The batch counter restarts for each project, so the every-30 flush counts
					// only this schema's rows.
					count = 0;
					sql = new StringBuilder().append("update ").append(database).append(".user_table").append(" set username = ?,realname=?,email=?,"+
							"password=?,mobile=? where id=?").toString();
					pstmt = conn.prepareStatement(sql);
					UserTable user = null;
					for(Integer userId:userIdList){
						user = existUserMap.get(userId);
						if(user!=null){
							pstmt.setString(1, user.getUsername());
							pstmt.setString(2, user.getRealname());
							pstmt.setString(3, user.getEmail());
							pstmt.setString(4, user.getPassword());
							pstmt.setString(5, user.getMobile());
							pstmt.setInt(6, userId);
							pstmt.addBatch();
							count++;
							if(count%30==0){
								pstmt.executeBatch();
							}
						}
					}
					pstmt.executeBatch();
				}
			}
		}catch (SQLException e) {
			log.error("webservice:更新项目已存在用户信息失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null,null);
		}
	}
	
	/**
	 * Executes each user as a single row instead of a batch, so each row's generated key can be
	 * read right after its execute.
	 */
	private void insertNotExist(List<UserTable> userList,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("insert into ").append("testcenter")
			.append(".user_table ").append("(id,username,realname,email,mobile,")
			.append("date_created,last_visit,enabled,protected,access_level,login_count,")
			.append("lost_password_request_count,failed_login_count,current_project_id)")
			.append("values (?,?,?,?,?,?,?,?,0,?,?,0,0,-1)");
			pstmt = conn.prepareStatement(sql.toString(),PreparedStatement.RETURN_GENERATED_KEYS);
			Date d = StringUtil.getNowDate();
			int i = 1;
			for(UserTable user:userList){
				System.out.println(user.getLoginCount());
				// Users whose login count is 1 are never inserted, but updateNewUserInfo still
				// receives them in the same list.
				if(user.getLoginCount()==1){
					continue;
				}
				// The parameter index restarts at 1 for each user because the same placeholders
				// are refilled for every row.
				i = 1;
				// The id column receives the login count explicitly, and the same value goes into
				// login_count below.
				pstmt.setInt(i++, user.getLoginCount());
				pstmt.setString(i++, user.getUsername());
				pstmt.setString(i++, user.getRealname());
				pstmt.setString(i++, user.getEmail());
				pstmt.setString(i++, user.getMobile());
				pstmt.setDate(i++, d);
				pstmt.setDate(i++, d);
				pstmt.setInt(i++, user.getEnabled());
				// Fills access_level. The protected column, the two counters and
				// current_project_id are literals in the SQL.
				pstmt.setInt(i++, 1);
				pstmt.setInt(i++, user.getLoginCount());
				pstmt.execute();
				rset = pstmt.getGeneratedKeys();
				if(rset.next()){
					user.setId(rset.getInt(1));
				}
				// The insert leaves the password out. Here it is encrypted with the id just read,
				// and updateNewUserInfo writes it afterwards. If no key comes back, the id on the
				// object stays unchanged.
				user.setPassword(StringUtil.encrypt(user.getPassword(), user.getId()));
			}
		}catch (SQLException e) {
			log.error("webservice:插入新用户失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * Writes the already encrypted password of every user in the list, to testcenter only. It
	 * flushes every 30 rows and once more at the end for the remainder.
	 */
	private void updateNewUserInfo(List<UserTable> userList,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int count = 0;
		try{
			String sql = "update testcenter.user_table set password=? where id=?";
			pstmt = conn.prepareStatement(sql);
			UserTable user;
			for(int i=0;i<userList.size();i++){
				user = userList.get(i);
				pstmt.setString(1, user.getPassword());
				pstmt.setInt(2, user.getId());
				pstmt.addBatch();
				count++;
				if(count%30==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		}catch (SQLException e) {
			log.error("webservice:更新新用户密码失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * Lists every project, not just one user's projects. Returns null when project_table is empty,
	 * and updateExistUserInfo then skips the project-schema step.
	 */
	private List<Integer> getAllProjectIdList(Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Integer> list = null;
		try{
			String sql = "select id from testcenter.project_table";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list==null){
					list = new ArrayList<Integer>();
				}
				list.add(rset.getInt(1));
			}
		}catch (SQLException e) {
			log.error("webservice:获取项目ID失败");
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}
}
