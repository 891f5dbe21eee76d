/*
 * Reads and updates bug records across a shared testcenter schema (projects, users, project
 * membership) and a per-project schema whose name comes from DefaultSchema.getDatabase(projectId).
 * Methods without a Connection parameter open their own Hibernate session, take its JDBC
 * connection and pass it to helpers that do take one. Those helpers close only their own statement
 * and result set, so several lookups share one connection and, in the writing methods, one
 * transaction. A typical status change resolves a project code to an id and workflow, finds the
 * project's default representative, resolves the bug id either by its stored code or by
 * bug_new_id, updates rows, then rereads the bug. The lookup helpers report "not found" as 0 or
 * null rather than throwing.
 */
package tc.service.dao;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import tc.service.dictionary.TCVPDictionary;

/**
 * openSession and closeSession come from DbConnection. closeSession is given null for each
 * resource a method does not own, so a helper never closes a connection its caller still needs.
 */
public class BugDAO extends DbConnection {

	/**
	 * Each DAO instance gets its own log4j logger. Only failures and the steps of
	 * updateBugInfoFromDB are logged.
	 */
	Logger log = Logger.getLogger(BugDAO.class);
	
	/**
	 * 获取项目信息并填充到缺陷对象（项目ID、工作流、提交人、处理人）
	 * @param bug
	 * @param projectCode
	 * @return 默认项目代表在该项目中的访问级别
	 * @throws Exception 
	 */
	public int getProjectInfo(BugTable bug,String projectCode) throws Exception {
		// Fills projectId, workflow, reporterId and handlerId of the caller's bug. It then returns
		// the default representative's access_level in that project, or 0 when they have no
		// project_user_list_table row.
		Session session = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        int accesslevel = 0;
        try{
        	session = openSession();
            conn = session.connection();
            int[] projectInfo = getProjectIdByProCode(projectCode, conn);
            // getProjectIdByProCode leaves the array as {0, 0} when the code matches no project.
            // An id of 0 therefore means "unknown project", and the bug is left untouched.
            if(projectInfo[0] == 0){
            	throw new Exception("4");
            }
            bug.setProjectId(projectInfo[0]);
            bug.setWorkflow(projectInfo[1]);
            int userId = 0;
            userId = userId = getDefaultPMID(projectInfo[0], conn);// 获取默认项目代表ID
            // If no default representative is found, projectId and workflow are already set on the
            // bug but reporter and handler are not.
            if(userId == 0){
            	throw new Exception("3");
            }
            // The same person is both reporter and handler, so the access level read next applies
            // to both.
            bug.setReporterId(userId);
            bug.setHandlerId(userId);
            String sql = "SELECT access_level FROM testcenter.project_user_list_table where project_id = ? and user_id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, bug.getProjectId());
            pstmt.setInt(2, bug.getReporterId());
            rset = pstmt.executeQuery();
            if(rset.next()){
            	accesslevel = rset.getInt(1);
            }
        }catch(SQLException e){
        	log.error("webservice:获取项目ID及工作流 信息失败");
        	log.error(e.getMessage());
        	throw e;
        }finally{
			this.closeSession(rset, pstmt, conn, session);
		}
		return accesslevel;
	}
	
	/**
	 * 异常状态更改为修复
	 * @param projectCode
	 * @param bugCode
	 * @param vpuserId
	 * @param type
	 * @throws SQLException
	 */
	public BugTable updateBugFinished(String projectCode,String bugCode,Integer vpuserId,String type) 
								throws SQLException{
		// Returns the reread bug, or null when the default representative or the bug cannot be
		// found. In those cases no update runs.
		Session session = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        BugTable bt = null;
        try{
        	session = openSession();
        	conn = session.connection();
        	// Auto-commit is off so the three updates and the reread form one transaction,
        	// committed together below.
        	conn.setAutoCommit(false);
        	int[] projectInfo = getProjectIdByProCode(projectCode,conn);
        	int userId = getDefaultPMID(projectInfo[0], conn);// 获取默认项目代表ID
        	if(userId > 0){
	        	int bugId = 0;
	            // type "0" means bugCode is the value stored in bug_table.os. Any other type means
	            // bugCode is a numeric bug_new_id. A non-numeric code then throws
	            // NumberFormatException, which the SQLException handler does not catch.
	            if("0".equals(type)){
	            	bugId = getBugIdByBugCode(bugCode, projectInfo[0],conn);
	            }else{
	            	bugId = getBugIdByBugNewId(projectInfo[0], Integer.parseInt(bugCode),conn);
	            }
	        	if(bugId > 0){
	        		// Activity rows with id below 6 that have no user yet are given the default
	        		// representative and marked passed.
	        		String sql = new StringBuilder(100).append("update ").append(DefaultSchema.
	    	        		getDatabase(projectInfo[0])).append(".activity set userref = ?,ispassed = '1' where id<6 and userref = 0 and workflowid = ?").toString();
	                pstmt = conn.prepareStatement(sql);
	                pstmt.setInt(1, userId);
	                pstmt.setInt(2, bugId);
	                pstmt.executeUpdate();
	                
	            	// Activity rows with id 6 or more that have no user are marked not passed.
	            	// Because the id ranges do not overlap, this does not undo the previous
	            	// update.
	            	sql = new StringBuilder(100).append("update ").append(DefaultSchema.
	    	        		getDatabase(projectInfo[0])).append(".activity set userref = 0,ispassed = '0' where id>5 and userref = 0 and workflowid = ?").toString();
	                pstmt = conn.prepareStatement(sql);
	                pstmt.setInt(1, bugId);
	                pstmt.executeUpdate();	                	                
	    	        
	            	// sponsorship_total receives the same status constant as status.
	            	sql = new StringBuilder(100).append("update ").append(DefaultSchema.
	    	        		getDatabase(projectInfo[0])).append(".bug_table set status = ?,sponsorship_total=? where id = ?").toString();
	                pstmt = conn.prepareStatement(sql);
	                pstmt.setInt(1, TCVPDictionary.statusFinised);
	                pstmt.setInt(2, TCVPDictionary.statusFinised);
	                pstmt.setInt(3, bugId);
	                pstmt.executeUpdate();
	                // Reading through the same uncommitted connection lets the returned bug
	                // reflect the updates just made.
	                bt = getBugInfo(projectInfo[0],bugId, conn);
	        	}
	        	// The commit sits inside the userId check, so when no representative is found
	        	// nothing has been written and nothing is committed.
	        	conn.commit();
        	}
        }catch(SQLException e){
        	log.error("webservice:缺陷状态修改失败");
        	log.error(e.getMessage());
        	throw e;
        }finally{
			this.closeSession(rset, pstmt, conn, session);
		}
        return bt;
	}
	
	/**
	 * 异常状态更改为已关闭
	 * @param projectCode
	 * @param bugCode
	 * @param vpuserId
	 * @param type
	 * @throws SQLException
	 */
	public BugTable updateBugColsed(String projectCode,String bugCode,Integer vpuserId,String type) 
								throws SQLException{
		// Mirrors updateBugFinished: same resolution of project, representative and bug id, and
		// the same null result when either is missing.
		Session session = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        BugTable bt = null;
        try{
        	session = openSession();
        	conn = session.connection();
        	conn.setAutoCommit(false);
        	int[] projectInfo = getProjectIdByProCode(projectCode,conn);
        	int userId = getDefaultPMID(projectInfo[0], conn);// 获取默认项目代表ID
        	if(userId > 0){
	        	int bugId = 0;
	            if("0".equals(type)){
	            	bugId = getBugIdByBugCode(bugCode, projectInfo[0],conn);
	            }else{
	            	bugId = getBugIdByBugNewId(projectInfo[0], Integer.parseInt(bugCode),conn);
	            }
	        	if(bugId > 0){
	        		// Unlike the finished case, every activity row of the bug's workflow is
	        		// assigned and marked passed, whatever its id or current user.
	        		String sql = new StringBuilder(100).append("update ").append(DefaultSchema.
	    	        		getDatabase(projectInfo[0])).append(".activity set userref = ?,ispassed = '1' where workflowid = ?").toString();
	                pstmt = conn.prepareStatement(sql);
	                pstmt.setInt(1, userId);		 
	                pstmt.setInt(2, bugId);
	                pstmt.executeUpdate();	                
	    	        
	            	// The status set here is statusClosed, again copied into sponsorship_total.
	            	sql = new StringBuilder(100).append("update ").append(DefaultSchema.
	    	        		getDatabase(projectInfo[0])).append(".bug_table set status = ?,sponsorship_total=? where id = ?").toString();
	                pstmt = conn.prepareStatement(sql);
	                pstmt.setInt(1, TCVPDictionary.statusClosed);
	                pstmt.setInt(2, TCVPDictionary.statusClosed);
	                pstmt.setInt(3, bugId);
	                pstmt.executeUpdate();	   
	                bt = getBugInfo(projectInfo[0],bugId, conn);
	        	}
	        	conn.commit();
        	}
        }catch(SQLException e){
        	log.error("webservice:获取项目ID及工作流 信息失败");
        	log.error(e.getMessage());
        	throw e;
        }finally{
			this.closeSession(rset, pstmt, conn, session);
		}
        return bt;
	}
	
	/**
	 * 获取用户ID
	 * @param vpuserId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public int getUserIdByUserName(Integer vpuserId,Connection conn) throws SQLException{
		// Finds the user_table id whose login_count equals vpuserId, returning 0 when none
		// matches. The connection belongs to the caller and stays open.
		PreparedStatement pstmt = null;
        ResultSet rset = null;
        int userId = 0;
        try{
        	String sql = "select id from testcenter.user_table where login_count = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, vpuserId);
            rset = pstmt.executeQuery();
            if(rset.next()){
            	userId = rset.getInt(1);
            }
        }finally{
        	this.closeSession(rset, pstmt, null, null);
        }
        return userId;
	}
	
	/**
	 * 获取用户ID
	 * @param vpuserId
	 * @param projectCode
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public int getUserIdByUserName(Integer vpuserId,String projectCode,Connection conn) throws SQLException{
		// Runs the same login_count lookup as the two-argument overload and returns 0 when no user
		// matches.
		PreparedStatement pstmt = null;
        ResultSet rset = null;
        int userId = 0;
        try{
        	String sql = "select id from testcenter.user_table where login_count = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, vpuserId);
            rset = pstmt.executeQuery();
            if(rset.next()){
            	userId = rset.getInt(1);
            }
        }finally{
        	this.closeSession(rset, pstmt, null, null);
        }
        return userId;
	}
	
	/**
	 * 获取项目ID及工作流
	 * @param projectCode
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public int[] getProjectIdByProCode(String projectCode,Connection conn) 
			throws SQLException{
		// Element 0 is the project id and element 1 its workflow. Both stay 0 when pro_code
		// matches no row, which is the case callers test for.
		PreparedStatement pstmt = null;
        ResultSet rset = null;
        int[] projectinfo = new int[2];
        try{
        	String sql = "SELECT id,workflow FROM testcenter.project_table where pro_code = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, projectCode);
            rset = pstmt.executeQuery();
            if(rset.next()){
            	projectinfo[0] = rset.getInt(1);
            	projectinfo[1] = rset.getInt(2);
            }
        }finally{
        	this.closeSession(rset, pstmt, null, null);
        }
        return projectinfo;
	}
	
	
	/**
	 * 获取项目默认提交人或负责人ID
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private int getDefaultPMID(Integer projectId,Connection conn) throws SQLException{
		// The inner SELECT must match at most one priority row: the default entry with
		// access_level 5 for this project. Its role_fun_group row's username column is then read
		// as an int. The result is 0 when either step finds nothing.
		PreparedStatement pstmt = null;
        ResultSet rset = null;
        int userId = 0;
        try{
        	String sql = new StringBuilder("select username from ").append(DefaultSchema.
        		getDatabase(projectId)).append(".role_fun_group where fk_priority_id = (SELECT pk_id FROM ")
        		.append(DefaultSchema.getDatabase(projectId)).append(".priority_table p where project_id = ? " +
        				"and access_level = 5 and is_default = 1)").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, projectId);
            rset = pstmt.executeQuery();
            if(rset.next()){
            	userId = rset.getInt(1);
            }
        }finally{
        	this.closeSession(rset, pstmt, null, null);
        }
        return userId;
	}
	
	/**
	 * 获取缺陷ID
	 * @param bugCode
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private int getBugIdByBugCode(String bugCode,Integer projectId , Connection conn) throws SQLException{
		// Only rows with view_state 1 are searched. These are the same rows for which
		// getBugCodeById returns os as the bug's code, so the two lookups are inverses for those
		// bugs. The result is 0 when nothing matches.
		PreparedStatement pstmt = null;
        ResultSet rset = null;
        int bugId = 0;
        try{
        	String sql = new StringBuilder("SELECT id FROM ").append(DefaultSchema.
        		getDatabase(projectId)).append(".bug_table where os = ? and view_state =1").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, bugCode);
            rset = pstmt.executeQuery();
            if(rset.next()){
            	bugId = rset.getInt(1);
            }
        }finally{
        	this.closeSession(rset, pstmt, null, null);
        }
        return bugId;
	}
	
	/**
	 * 获取缺陷ID
	 * @param bugCode
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public int getBugIdByBugCode(String bugCode,Integer projectId) throws SQLException{
		// A wrapper that lends its own session's connection to the private lookup. It opens
		// nothing else, so the statement and result set passed to closeSession stay null.
		Session session = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        int bugId = 0;
        try{
        	session = openSession();
        	conn = session.connection();
        	bugId = getBugIdByBugCode(bugCode,projectId,conn);
        }finally{
        	this.closeSession(rset, pstmt, conn, session);
        }
        return bugId;
	}
	
	/**
	 * 根据缺陷ID获取缺陷hascode
	 * @param id
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public BugTable getBugCodeById(Integer id,Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        BugTable bt = null;
        try{
        	session = openSession();
        	conn = session.connection();
        	// Only os and build are filled in. The result is null when the id does not exist. os is
        	// the code VP knows the bug by: VP's own code for a bug from VP (view_state 1), the
        	// bug_new_id that the new-bug push sent as bugcode for a bug reported here.
        	String sql = new StringBuilder("SELECT os,build,view_state,bug_new_id FROM ").append(DefaultSchema.
                    getDatabase(projectId)).append(".bug_table where id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, id);
            rset = pstmt.executeQuery();
            if(rset.next()){
            	bt = new BugTable();
            	bt.setOs(rset.getInt(3) == 1 ? rset.getString(1) : rset.getString(4));
            	bt.setBuild(rset.getString(2));
            }
        }finally{
        	this.closeSession(rset, pstmt, conn, session);
        }
        return bt;
	}
	/**
	 * 根据项目ID获取项目HashCode
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public String getProjectIdByProCode(Integer projectId) throws SQLException{
		// A reverse of getProjectIdByProCode(String, Connection). It returns the project's
		// pro_code, or null for an unknown id.
		Session session = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String proCode = null;
        try{
        	session = openSession();
        	conn = session.connection();
        	String sql = "SELECT pro_code FROM testcenter.project_table where id = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, projectId);
            rset = pstmt.executeQuery();
            if(rset.next()){
            	proCode = rset.getString(1);
            }
        }finally{
        	this.closeSession(rset, pstmt, conn, session);
        }
        return proCode;
	}
	
	/**
	 * 保存缺陷报告文件
	 * @param bugfileList
	 * @param projectId
	 */
	public void saveBugFile(List<BugFileTable> bugfileList,int projectId) throws SQLException{
		// Inserts every attachment in one batch and one transaction.
		Session session = null;
		Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
			// The order of these columns must match the order of the ten setter calls in the loop.
			String column = "bug_id,title,description,diskfile,filename,folder,filesize,file_type,date_added,content";
			session = openSession();
	    	conn = session.connection();
	    	conn.setAutoCommit(false);
			String sql = new StringBuilder(200).append("insert into ").append(DefaultSchema.getDatabase(projectId)).
					append(".bug_file_table(").append(column).append(") values (?,?,?,?,?,?,?,?,?,?)").toString();
			ps = conn.prepareStatement(sql);
			int index;
			// The statement is prepared once and reused. index restarts at 1 for each file, so
			// each batch entry binds columns 1 to 10. An empty list runs an empty batch and
			// commits nothing.
			for(BugFileTable bugfile : bugfileList){
				index = 1;				
				ps.setInt(index++, bugfile.getBugId());
				ps.setString(index++, bugfile.getTitle());
				ps.setString(index++, bugfile.getDescription());
				ps.setString(index++, bugfile.getDiskfile());
				ps.setString(index++, bugfile.getFilename());
				ps.setString(index++, bugfile.getFolder());
				ps.setLong(index++, bugfile.getFilesize());
				ps.setString(index++, bugfile.getFileType());
				// date_added is taken from StringUtil.getNowDate() separately for each row rather
				// than from the file object.
				ps.setDate(index++, StringUtil.getNowDate());
				ps.setBytes(index++, bugfile.getContent());
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
			}catch(SQLException e){
				e.printStackTrace();
				conn.rollback();
			}finally{
				this.closeSession(rs, ps, conn, session);
			}
	}
	
    /**
     * 获取缺陷信息详细信息
     * @param projectId
     * @param id
     * @return
     * @throws Exception
     */
    public BugTable getBugInfoFromDB(Integer projectId,Integer id) 
                        throws Exception{
        // Builds on getBugInfo and adds the description, the reporter's login_count, the project
        // code and the attachment list. Returns null when the bug id has no row.
        Session session = null;     
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        StringBuffer sb = null;
        BugTable bt = null;
        try{
            session = openSession();
            conn = session.connection();  
            bt = getBugInfo(projectId,id,conn);
            if(bt != null){
                sb = new StringBuffer();
                // The description lives in bug_text_table and is reached through
                // bug_table.bug_text_id.
                sb.append("select description from ").append(DefaultSchema.getDatabase(projectId))
                .append(".bug_text_table where id = (select bug_text_id from ").append(DefaultSchema.getDatabase(projectId))
                .append(".bug_table where id = ?)");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, id);
                rset = pstmt.executeQuery();
                if(rset.next()){
                    bt.setDescription(rset.getString(1));
                }
                //获取用户名称
                sb.delete(0, sb.length());
                // The reporter's login_count is stored as text in createName, so a reporter id 12
                // whose login_count is 3004 yields createName "3004".
                sb.append("select login_count from ").append("testcenter").append(".user_table where id = ?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, bt.getReporterId());
                rset = pstmt.executeQuery();
                if(rset.next()){
                    bt.setCreateName(rset.getInt(1)+ "");
                }
                
                //获取项目HasCode
                sb.delete(0, sb.length());
                // Unlike the other pro_code lookups, this reads project_table from the per-project
                // schema. The code is stored in the version field.
                sb.append("select pro_code from ").append(DefaultSchema.getDatabase(projectId))
                .append(".project_table where id = ?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, projectId);
                rset = pstmt.executeQuery();
                if(rset.next()){
                    bt.setVersion(rset.getString(1));
                }
                // Must be set before getBugFileList, which uses bt.getProjectId() to pick the
                // schema.
                bt.setProjectId(projectId);
                //获取附件
                bt.setAttachmentNameList(getBugFileList(bt, conn));
            }
        }catch(Exception ex){
            log.error(ex.getMessage());
            throw ex;
        }finally{
            closeSession(rset, pstmt, conn, session);
        }
        return bt;
    }
    
    /**
     * Returns title, filename and folder for each file of bt's bug. bt must carry both id and
     * projectId. The result is null, not an empty list, when the bug has no files.
     */
    private List<BugFileTable> getBugFileList(BugTable bt,Connection conn) throws Exception{
        PreparedStatement pstmt = null;
        List<BugFileTable> list = null;
        ResultSet rset = null;
        StringBuffer sb = null;
        try{
            sb = new StringBuffer();
            sb.append("select title,filename,folder from ").append(DefaultSchema.getDatabase(bt.getProjectId()))
            .append(".bug_file_table where bug_id = ?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setInt(1, bt.getId());
            rset = pstmt.executeQuery();
            while(rset.next()){
                if(list == null){
                    list = new ArrayList<BugFileTable>();
                }
                BugFileTable bfile = new BugFileTable();
                bfile.setTitle(rset.getString(1));
                bfile.setFilename(rset.getString(2));
                bfile.setFolder(rset.getString(3));
                list.add(bfile);
            }
            return list;
        }catch(Exception ex){
            log.error(ex.getMessage());
            throw ex;
        }finally{
            closeSession(rset, pstmt, null, null);
        }
    }
    
    /**
     * 更新缺陷信息
     * @param bt
     * @throws Exception
     */
    public List<BugFileTable> updateBugInfoFromDB(BugTable bt) throws Exception{
        // In one transaction it updates priority, severity and alias, then the description, then
        // deletes the bug's attachment rows.
        Session session = null;     
        Connection conn = null;
        PreparedStatement pstmt = null;
        List<BugFileTable> list = null;
        StringBuffer sb = null;
        try{
            session = openSession();
            conn = session.connection();    
            // With auto-commit off, an exception before the commit leaves none of the steps
            // committed. The exception is logged and rethrown.
            conn.setAutoCommit(false);
            
            log.info("更新缺陷信息 ");
            sb = new StringBuffer();
            sb.append("update ").append(DefaultSchema.getDatabase(bt.getProjectId()))
            .append(".bug_table").append(" set priority =?,severity = ?,alias = ? where id = ?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setInt(1, bt.getPriority());
            pstmt.setInt(2, bt.getSeverity());
            pstmt.setString(3,bt.getAlias());
            pstmt.setInt(4, bt.getId());
            pstmt.executeUpdate();    
            log.info(new StringBuilder("sql:").append(sb.toString()).toString());
            
            sb.delete(0, sb.length());
            sb.append("update ").append(DefaultSchema.getDatabase(bt.getProjectId()))
            .append(".bug_text_table").append(" set description =? where id = (select bug_text_id from ")
            .append(DefaultSchema.getDatabase(bt.getProjectId())).append(".bug_table where id = ?)");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setString(1, bt.getDescription());
            pstmt.setInt(2, bt.getId());
            pstmt.executeUpdate(); 
            log.info(new StringBuilder("sql:").append(sb.toString()).toString());
            log.info("更新缺陷信息成功 ");
            //获取附件
            list = getBugFileList(bt, conn);
            log.info("获取已存在的附件信息成功!");
            //删除已存在的附件记录
            if(list != null && list.size() > 0){
                sb.delete(0, sb.length());
                sb.append("delete from ").append(DefaultSchema.getDatabase(bt.getProjectId()))
                .append(".bug_file_table where bug_id = ?");
                pstmt = conn.prepareStatement(sb.toString());
                pstmt.setInt(1, bt.getId());
                pstmt.execute();
                log.info("缺陷信息删除成功");
            }
            conn.commit();
        }catch(Exception ex){
            log.error(ex.getMessage());
            throw ex;
        }finally{
            closeSession(null, pstmt, conn, session);
        }
        return list;
    }
	
	/**
	 * 通过缺陷NewId获取BugId
	 * @param projectId
	 * @param bugNewId
	 * @return
	 */
	public Integer getBugIdByBugNewId(Integer projectId,Integer bugNewId){
		// Never throws: any failure, including opening the session, is logged and reported as bug
		// id 0.
		Session session = null;
		Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
        	 session = openSession();
	         conn = session.connection();
	         return getBugIdByBugNewId(projectId,bugNewId,conn);
        }catch(Exception ex){
        	log.error(ex.getMessage());
        	return 0;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * 通过缺陷NewId获取BugId
	 * @param projectId
	 * @param bugNewId
	 * @return
	 */
	private Integer getBugIdByBugNewId(Integer projectId,Integer bugNewId,Connection conn){
        // Looks up bug_table.id by bug_new_id in the project's schema. Returns 0 when no row
        // matches or when the query fails, since errors are logged rather than rethrown.
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        StringBuffer sb = null;
        Integer bugId = 0;
        try{
            sb = new StringBuffer().append("select id from ").append(DefaultSchema.getDatabase(projectId))
            .append(".Bug_table where bug_new_id = ?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setInt(1, bugNewId);
            rset = pstmt.executeQuery();
            if(rset.next()){
                bugId = rset.getInt(1);
            }
            return bugId;
        }catch(Exception ex){
            log.error(ex.getMessage());
            return 0;
        }finally{
            closeSession(rset, pstmt, null, null);
        }
    }
    
    /**
     * Fills only the listed columns plus id and projectId (the RTX message names the project by
     * it). Description stays unset, and the result is null when no row matches.
     */
    private BugTable getBugInfo(Integer projectId,Integer id,Connection conn) throws SQLException{
        BugTable bt = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
            // Columns are read back by name below, so this column list and those getString/getInt
            // names must stay in step.
            StringBuffer sb = new StringBuffer().append("select reporter_Id,")
            .append("priority,severity,os,platform,build,alias,bug_new_id,handler_id from ")
            .append(DefaultSchema.getDatabase(projectId)).append(".Bug_table where id = ?");
            pstmt = conn.prepareStatement(sb.toString());
            pstmt.setInt(1, id);
            rset = pstmt.executeQuery();
            if(rset.next()){
                bt = new BugTable();
                bt.setReporterId(rset.getInt("reporter_Id"));
                bt.setPriority(rset.getShort("priority"));
                bt.setSeverity(rset.getShort("severity"));
                bt.setOs(rset.getString("os"));
                bt.setPlatform(rset.getString("platform"));
                bt.setBuild(rset.getString("build"));
                bt.setAlias(rset.getString("alias"));
                // getInt returns 0 for a NULL bug_new_id, so a bug without one reads as bugnewid
                // 0.
                bt.setBugnewid(rset.getInt("bug_new_id"));
                bt.setHandlerId(rset.getInt("handler_id"));
                bt.setId(id);
                bt.setProjectId(projectId);
            }
        }finally{
            closeSession(rset, pstmt, null, null);
        }
        return bt;
    }
    
    /**
     * The same as the private getBugInfo, but on a connection of its own that is closed before
     * returning.
     */
    public BugTable getBugInfo(Integer projectId,Integer id) throws SQLException{
        Session session = null;     
        Connection conn = null;
        BugTable bt = null;
        try{
            session = openSession();
            conn = session.connection();
            bt = getBugInfo(projectId,id,conn);
        }finally{
            closeSession(null, null, conn, session);
        }
        return bt;
    }
    
    /**
     * Returns one {alias, bug_new_id} pair per bug of the project, as a String and a boxed
     * Integer. The list is empty, never null, when the project has no bugs.
     */
    public List<Object[]> getBugInfoListById(Integer projectId) throws Exception{
        Session session = null;     
        Connection conn = null;
        PreparedStatement pstmt = null;   
        List<Object[]> list = new ArrayList<Object[]>();
        ResultSet rset = null;
        try{
            session = openSession();
            conn = session.connection();         
            String sql = new StringBuilder("select alias,bug_new_id from ").append(DefaultSchema.getDatabase(projectId)).
            append(".bug_table where project_id = ").append(projectId).toString();
            pstmt = conn.prepareStatement(sql);
            rset = pstmt.executeQuery();
            // Rows are added in whatever order the database returns them, since the query has no
            // ORDER BY.
            while(rset.next()){
                list.add(new Object[]{rset.getString(1),rset.getInt(2)});
            }
        }catch(Exception ex){
            log.error(ex.getMessage());
            throw ex;
        }finally{
            closeSession(rset, pstmt, conn, session);
        }
        return list;
    }
	 
}
