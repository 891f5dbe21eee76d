/*
 * Reads and writes a per-project requirement tree plus the scenes, test cases and component links
 * under it through JDBC, with most table names prefixed by the schema name in database, so
 * setDatabase must run before any query. Most methods without a Connection parameter borrow one
 * from the Hibernate session given to setSession, delegate to the same-named overload that takes a
 * Connection, and close it in finally. Most methods print or log SQL errors and return a default
 * instead of throwing. Deleting a requirement recurses through its subtree, clearing dependent
 * rows in an order that keeps their joins working and removing uploaded files under a root path
 * the caller gives.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.ReqHistoryModel;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.requirement.RequirementTreeModel;
import com.lormeria.requirement.RequirementTreeNode;
import com.lormeria.requirement.StoreAndGetRequirment;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Holds per-instance state (database, session, treeVector), so an instance works against whichever
 * schema setDatabase stored last.
 */
public class RequirementDAO extends UserInfoDAO implements StoreAndGetRequirment,IRequirementDAO {

	/**
	 * 场景
	 */
	private ICaseSceneDAO sceneDao = DAOFactroy.getInstance().getCaseSceneExtDAO();

	/**
	 * Only the DataSource constructor sets this; the connections used by the methods below come
	 * from session.
	 */
	private DataSource dataSource = null;
	
	/**
	 * Schema name put in front of each table name, as in database + ".requirement"; filled by
	 * setDatabase.
	 */
	private String database = "";
	
	Logger log = Logger.getLogger(RequirementDAO.class);
	
	public void setProjectId(String projectId){
	}

	public RequirementDAO(){
	
	}
	/**
	 * Keeps the DataSource; the session-based methods still need setSession before use.
	 */
	public RequirementDAO(DataSource ds){
		this.dataSource = ds;
	}
	
	/**
	 * Hibernate session whose connection() supplies the JDBC connection for every session-based
	 * method; it has to be set through setSession first, and each of those methods closes the
	 * connection it got from it.
	 */
	protected Session session = null;
	public void setSession(Session _session){
		this.session = _session ;
	}
	/**
	 * 新建需求时，通过该方法检测需求名是否可用
	 * @param reqName
	 * @return
	 */
	public boolean isReqName(String reqName,Integer projectId){
		Connection conn = null;
		// Starts true and is replaced by the query result, so if the connection or the lookup
		// throws, the name is reported as available.
		boolean isValid = true;
		try {
			// Hibernate's Session.connection() hands out the JDBC connection behind the session;
			// the finally block closes it once the lookup returns.
			conn =this.session.connection();
			isValid =  this.isReqName(reqName,conn,projectId);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isValid;
	}
	
	/**
	 * Returns 0 when the row is missing or any step fails, since level keeps its initial value.
	 */
	public int getlevel(int rqid,Integer projectId){
		Connection conn = null;
		int level = 0;
		try {
			conn =this.session.connection();
			level =  this.getlevel( rqid,conn,projectId);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return level;
	}
	/**
	 * Returns the ten-item list built by the Connection overload of getReqInfo, or null if
	 * anything throws.
	 */
	public List getReqInfo(int rqid,Integer projectId,String lang){
		Connection conn = null;
		try {
			conn =this.session.connection();
			return this.getReqInfo(rqid,conn,projectId,lang);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
		
	}
	/**
	 * Runs the insert in a manual transaction: autocommit is turned off, the insert is made and
	 * committed, and an SQLException rolls the work back. Other exceptions are printed without a
	 * rollback.
	 */
	public void storeTreeNodeToDB(com.lormeria.requirement.RequirementTreeNode requirementTreeNode,Integer projectId,String userName){
		Connection conn = null ;		
		try{
			conn =this.session.connection();
			conn.setAutoCommit(false);
			this.storeTreeNodeToDB(requirementTreeNode,conn,projectId,userName);
			conn.commit();
		}catch(SQLException sqle){
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			sqle.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(null != conn) conn.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Delegates to updateRequirement, which may rescale scene risks before rewriting the
	 * requirement row; its failures, including the SQLException it rethrows, are printed here and
	 * not passed on.
	 */
	public void updateRequirementToDB(int flag, RequirementTreeNode requirementTreeNode,Object addInfo,Integer projectId){
		Connection conn = null;
		try {
			conn =this.session.connection();
			this.updateRequirement(requirementTreeNode,conn,projectId);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception e){}
		}
	}
	
	public void deleRequirement(int itemid, Integer projectId){
		Connection conn = null;
		try {
			conn =this.session.connection();
			conn.setAutoCommit(false);
			new JSONObject();
			conn.commit();
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Unlike most of the session-based methods, errors propagate to the caller here; the
	 * connection is still closed in finally.
	 */
	public RequirementTreeModel getRequirementTreeModelFromTable(Integer projectId)throws Exception{
		Connection conn = null;
		try {
			conn =this.session.connection();
			return this.getRequirementTreeModelFromTable(conn,projectId);
		}finally{
			try {
				conn.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Errors from getting the connection propagate; the delegate catches its own query errors and
	 * returns whatever map it built so far.
	 */
	public Map getRequirementByPrentId(int parentId, String keyword,Integer projectId)throws Exception{
		Connection conn = null;
		try{
			conn = this.session.connection();
		return this.getRequirementByPrentId(parentId, keyword, conn,projectId);
		}finally{
			try {
				conn.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Appends one entry per requirement of the project to the shared treeVector; the Connection
	 * overload of getAllNode shows the entry format.
	 */
	public void getAllNode(String projectId){
		Connection conn = null;
		try {
			conn =this.session.connection();
			this.getAllNode(conn,projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	public void storeHistoryUpdate(RequirementTreeNode requirementTreeNode,int flag,Integer projectId,String userName){
		Connection conn = null;
		try {
			conn =this.session.connection();
			this.storeHistoryUpdate(requirementTreeNode,flag,conn,projectId,userName);
			conn.commit();
		}catch(Exception sqle){
			sqle.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Passes a null date so every history row of the node comes back, not just the rows of one
	 * update date. Returns null if getting the connection or the query throws.
	 */
	public Vector<String[]> getHistoryUpdate(RequirementTreeNode node,Integer projectId){
		Connection conn = null;
		Vector<String[]> vector = null;
		try {
			conn =this.session.connection();
			vector = this.getHistoryUpdate(node,conn,projectId,null);
			return vector;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {}
		}
		return null;
	}
	
	public void deleteHistoryFromDB(RequirementTreeNode requirementTreeNode,String update_date,String projectId){
		Connection conn = null;
		try {
			conn =this.session.connection();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Writes the description through the delegate, then commits on the same connection.
	 */
	public void storeDetailInfoOfRequirement(int rqid, String descrip,String projectId){
		Connection conn = null;
		try {
			conn =this.session.connection();
			this.storeDetailInfoOfRequirement(rqid,descrip,conn,projectId);
			conn.commit();
		}catch(SQLException sqle){
			sqle.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Wraps the two accessory updates, the file bytes and then the file name, in one transaction.
	 */
	public void storeRequirementAccessory(int id,InputStream in,String fileName,int length,Integer projectId){
		Connection conn = null;
		try {
			conn =this.session.connection();
			conn.setAutoCommit(false);
			this.storeRequirementAccessory(id,in,fileName,length,conn,projectId);
			conn.commit();
		}catch(Exception sqle){
			// The delegate catches its own exceptions, so this rollback runs for failures of
			// setAutoCommit or commit.
			try { 
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			sqle.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Resets the accessory and file name of the requirement through the delegate; errors are
	 * printed.
	 */
	public void deleteRequirementAccessory(int rqid,String projectId){
		Connection conn = null;
		try {
			conn =this.session.connection();
			this.deleteRequirementAccessory(rqid,conn,projectId);
		}catch(Exception sqle){
			sqle.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Returns the accessory Blob from the delegate, or null when the delegate finds no row or
	 * anything throws.
	 */
	public Blob getRequirementAccessory(RequirementTreeNode requirementTreeNode,String projectId){
		Connection conn = null;
		try {
			conn =this.session.connection();
			Blob blob=this.getRequirementAccessory(requirementTreeNode, conn,projectId);
			return blob;
		}catch(Exception sqle){
			sqle.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception e){}
		}
		return null;
	}
	
	/**
	 * Filled by getAllNode and created lazily by getTreeVector; nothing in this class clears it,
	 * so repeated getAllNode calls keep appending.
	 */
	private Vector treeVector=null;
	public Vector getTreeVector(){
		if(treeVector==null){
			treeVector=new Vector();
		}
		return treeVector;
	}

	public void setUserName(String userName) {
	}
	/**
	 * 递归删除该节点及其子孩子节点
	 * @param reqJson
	 * @param deleteNodeInfo
	 * @param pstmt
	 * @throws Exception
	 */
	public void deleRequirement(JSONObject reqJson,List deleteNodeInfo,Statement pstmt)throws Exception{
		// Deletes one requirement and then, recursively, each of its children. Expects reqJson
		// keys rid (requirement id), pid (project id) and path (disk root for uploaded files). For
		// rid 7 with children 8 and 9, row 7 and its dependent data go first, then the whole
		// subtree of 8, then that of 9. All SQL runs on the one Statement passed in, so the caller
		// decides how the work is committed.
		String sql = null;
		ResultSet rSet = null;
		Enumeration enumer = null;
		Vector childrenid=new Vector();
		try{
			Integer projectId = reqJson.getInt("pid");
			// Read before the delete below, because its name and rqid are still needed after the
			// requirement row is gone.
			RequirementTreeNode node = getRequirementTreeNodeById(reqJson.getInt("rid"),pstmt,projectId);
			sql = new StringBuilder("delete from ").append(this.database).append(".requirement where PROJECT_ID=")
				.append(projectId).append(" and rqid=").append(reqJson.getInt("rid")).toString();
			log.info(sql);
			pstmt.execute(sql);
			
			if(node !=null){
				deleteNodeInfo.add(node.getName());
			}
			// Removes every history row of the node, since date is null, then its attribute
			// values, then its scenes with their cases and files.
			deleteHistoryFromDB(node, pstmt,null,projectId);
			deleteReqAttribute(node, pstmt ,projectId);
			deleteSceneByReqId(reqJson.getInt("rid"),pstmt,projectId,reqJson.getString("path"));

			//获取孩子
			String queryString = new StringBuilder("SELECT rqid FROM ")
			.append(this.database).append(".requirement where  parent_id =")
			.append(reqJson.getInt("rid")).append(" and project_id=").append(projectId).toString();
			log.info(queryString);
			// The child ids are copied into childrenid before any recursion: each nested call
			// executes new queries on the same Statement, and JDBC closes a Statement's open
			// ResultSet when it executes again, so reading rSet while recursing would fail.
			rSet =pstmt.executeQuery(queryString);
			while(rSet.next()){
				childrenid.add(rSet.getInt("rqid"));
			}
			//遍历孩子删除
			enumer=childrenid.elements();
			while(enumer.hasMoreElements()){
				JSONObject reqjson = new JSONObject();
				// Elements are boxed Integers; they go through String.valueOf and parseInt to get
				// the int placed in the child's JSON.
				int i=Integer.parseInt(String.valueOf(enumer.nextElement()));
				reqjson.put("rid", i);
				reqjson.put("pid", projectId);
				// The same pid and path travel down, so every node of the subtree is deleted under
				// one project and one file root.
				reqjson.put("path", reqJson.getString("path"));
				deleRequirement(reqjson, deleteNodeInfo,pstmt);
			}
		}finally{
			try{
				rSet.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Removes everything hung under the scenes of requirement rqId: first scene directories and
	 * uploaded files on disk, then database rows. The SQL deletes run in dependency order: rows
	 * that reach a scene only through allcase or tc_req_scene are deleted before those rows,
	 * because each statement joins on them to find its targets, and tc_req_scene itself goes after
	 * all of its dependents.
	 */
	private void deleteSceneByReqId(int rqId,Statement pstmt,int projectId,String path) throws SQLException {
		ResultSet rs = null;
		String sqlr = new StringBuilder("select target_source from ").append(this.database).append(".tc_req_scene where project_id =")
		.append(projectId).append(" and fk_req_id =").append(rqId).toString();
		
		// Each ResultSet is read fully into a list and closed before the next query, since both
		// queries share pstmt.
		rs = pstmt.executeQuery(sqlr);
		List<String> target_sources = new ArrayList<String>();
		while(rs.next()){
			// Null and empty target_source values are skipped, as they name no directory.
			if(rs.getString("target_source") != null && !"".equals(rs.getString("target_source"))){
			target_sources.add(rs.getString("target_source"));
			}
		}
		rs.close();
		// Collects the three file path columns of every upload attached directly to one of the
		// requirement's scenes; null and empty entries are filtered in the loop below.
		String sqlrf = new StringBuilder("select filepath,filepath2,filepath3 from ").append(this.database).append(".allupload_file where project_id =").append(projectId)
		.append(" and fk_id in (select pk_id from ").append(this.database).append(".tc_req_scene where project_id =").append(projectId).append(" and fk_req_id =").append(rqId).append(")").toString();
		
		rs = pstmt.executeQuery(sqlrf);
		List<String> upfiles = new ArrayList<String>();
		while(rs.next()){
			upfiles.add(rs.getString("filepath"));
			upfiles.add(rs.getString("filepath2"));
			upfiles.add(rs.getString("filepath3"));
		}
		rs.close();
		for(String ts : target_sources){
			File sceneImgDri = null;
			// The stored source has its forward slashes turned into backslashes before being
			// appended to path: a path of C:\web and a source of /scene/12 give C:\web\scene\12.
			// Only files directly inside are deleted, then the directory itself.
			sceneImgDri = new File(path + ts.replace("/", "\\"));
			File[] sceneImgs = sceneImgDri.listFiles();
			if(sceneImgs != null){
				for(File sceneImg : sceneImgs){
					sceneImg.delete();
				}
			}
			sceneImgDri.delete();
		}
		for(String upfile : upfiles){
			// 空的文件路径不对应任何目录
			if(upfile == null || "".equals(upfile)){
				continue;
			}
			String f = upfile.split("_")[0];
			File sceneImgDri = null;
			sceneImgDri = new  File (path + "\\uploadfile\\scene_manage\\" + f);
			File[] sceneImgs = sceneImgDri.listFiles();
			if(sceneImgs != null){
				for(File sceneImg : sceneImgs){
					sceneImg.delete();
				}
			}
			sceneImgDri.delete();
		}
		// Manual case rows are found through the allcase rows of the requirement's scenes, so they
		// must go before those allcase rows are cleared.
		String sqlmanual = new StringBuilder("delete m from ").append(this.database).append(".manualcase m,").append(this.database).append(".allcase a,").append(this.database).append(".tc_req_scene t")
		.append(" where a.fk_scene_id = t.pk_id and m.table_name = a.table_name and a.project_id = t.project_id and m.project_id = a.project_id and t.fk_req_id =")	
		.append(rqId).append(" and t.project_id =").append(projectId).toString();
		pstmt.execute(sqlmanual);
		
		//删除用例下的文件
		String sqlcasefile = new StringBuilder("delete af from ").append(this.database).append(".allupload_file af,").append(this.database).append(".allcase a,").append(this.database).append(".tc_req_scene t")
		.append(" where a.fk_scene_id = t.pk_id and af.fk_id = a.pk_id and a.project_id = t.project_id and af.project_id = a.project_id and t.fk_req_id =")	
		.append(rqId).append(" and t.project_id =").append(projectId).toString();
		pstmt.execute(sqlcasefile);
				
		//删除用例依赖组件的参数 自动用例用
		String [] setNames = { "allcase_set", "allcase_set_dep", "allcase_set_io" };
		for (String ctName : setNames) {
			deleteRelatedSceneCaseInfo(rqId, ctName, pstmt, projectId);
		}
		//删除场景下的用例
		deleteRelatedSceneInfo(rqId,"allcase", pstmt,projectId);
		// Uploads attached to the scenes themselves match on fk_id equal to the scene pk_id, so
		// this runs while tc_req_scene still has those rows.
		String sqlscenefile = new StringBuilder("delete af from ").append(this.database).append(".allupload_file af,").append(this.database).append(".tc_req_scene t")
		.append(" where af.fk_id = t.pk_id and af.project_id = t.project_id and t.fk_req_id =")	
		.append(rqId).append(" and t.project_id =").append(projectId).toString();
		pstmt.execute(sqlscenefile);
		
		//删除场景的依赖组件 自动用例用
		deleteRelatedSceneInfo(rqId,"tc_scene_set_dep", pstmt,projectId);
		//删除场景的依赖组件 自动用例用
		deleteRelatedSceneInfo(rqId,"tc_scene_set", pstmt,projectId);
		deleteRelatedSceneInfo(rqId,"tc_scene_set_io", pstmt,projectId);
		
		// manualscene rows are found by joining tc_req_scene, so this runs before the scenes are
		// deleted.
		deleteRelatedSceneInfo(rqId,"manualscene", pstmt,projectId);
		//删除场景
		deleteRelatedInfo(rqId,"tc_req_scene","fk_req_id", pstmt,projectId);
		//删除需求组件
		deleteRelatedInfo(rqId,"tc_req_testitem","fk_req_id", pstmt,projectId);
		//删除评审
		deleteRelatedInfo(rqId,"tc_req_review","fk_rq_id", pstmt,projectId);
	
	}
	
	/**
	 * Uses the multi-table DELETE form: removes rows of table whose fk_scene_id names a scene of
	 * requirement rqId in the same project. table is concatenated into the SQL, and callers in
	 * this class pass fixed table names.
	 */
	private void deleteRelatedSceneInfo(int rqId, String table,
			Statement stmt, int projectId) throws SQLException {
		String sql = new StringBuilder("delete tmp from ").append(this.database).append(".").append(table)
		.append(" tmp,").append(this.database).append(".tc_req_scene t").append(" where tmp.fk_scene_id = t.pk_id and tmp.project_id = t.project_id and t.fk_req_id =")
		.append(rqId).append(" and t.project_id=").append(projectId).toString();
		log.debug(new StringBuilder("sql:").append(sql.toString()).toString());
		stmt.execute(sql);
	}
	/**
	 * Deletes rows of table tied to a case by set_name equal to the case's table_name, limited to
	 * cases in scenes of requirement rqId within the project.
	 */
	private void deleteRelatedSceneCaseInfo(int rqId, String table, Statement stmt, int projectId) throws SQLException {
		String sql = new StringBuilder("delete achild from ").append(this.database).append(".").append(table).append(" achild,").append(this.database).append(".allcase a,").append(this.database).append(".tc_req_scene t")
		.append(" where a.fk_scene_id = t.pk_id and achild.set_name = a.table_name and a.project_id = t.project_id and achild.project_id = a.project_id and t.fk_req_id =")
		.append(rqId).append(" and t.project_id =").append(projectId).toString();
		log.info(new StringBuilder("sql:").append(sql.toString()).toString());
		stmt.execute(sql);
	}
	
	/**
	 * Deletes rows of table whose column equals rqId within the project; callers use it for tables
	 * keyed directly by requirement id, with the column name differing per table, such as
	 * fk_req_id or fk_rq_id.
	 */
	private void deleteRelatedInfo(int rqId, String table, String column,Statement pstmt,int projectId) throws SQLException {
		String deleteSql = new StringBuilder("delete from ").append(this.database).append(".").append(table)
		.append(" where ").append(column).append(" = ").append(rqId).append(" and project_id=").append(projectId).toString();
		log.debug(new StringBuilder("sql:").append(deleteSql).toString());
		pstmt.execute(deleteSql);
	}
	
	/**
	 * 删除需求的历史更新记录，给出日期时只删除该日期的记录
	 * 
	 * @param node
	 * @param pstmt
	 * @param date
	 * @param projectId
	 * @throws Exception
	 */
	public  void deleteHistoryFromDB(RequirementTreeNode node,Statement pstmt,String date,Integer projectId)throws Exception{
		// fk_req_id is compared with a quoted rqid and only the date is bound; with a date, only
		// rows whose update_date equals it go, and with null every history row of the node goes.
		// SQL errors are logged and printed, not thrown.
		String exeStr ="";
		PreparedStatement ps = null;

		if(date!=null){
			
			exeStr = new StringBuilder(" delete from ").append(this.database).append(".tc_req_history where PROJECT_ID=")
				.append(projectId).append(" and fk_req_id = ")
				.append("'")
				.append(node.getRqid())
				.append("'")
				.append(" and update_date = ?")
				.toString();
		}else{
			
			exeStr = new StringBuilder(" delete from ").append(this.database).append(".tc_req_history where PROJECT_ID=")
			.append(projectId).append(" and fk_req_id = ")
			.append("'")
			.append(node.getRqid())
			.append("'")
			.toString();
		}
		try {
			
			// Prepared on the Statement's own connection, so the delete shares whatever
			// transaction the caller runs on pstmt.
			ps = pstmt.getConnection().prepareStatement(exeStr);
			if(date!=null){
				ps.setString(1, date);
			}
			ps.execute();
		} catch (SQLException sqle) {
			log.error("deleteHistoryFromDB error "+exeStr);
			sqle.printStackTrace();
		} finally {
			try{
				if(ps != null) ps.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 删除需求属性
	 * 
	 * @param node
	 * @param pstmt
	 * @param projectId
	 * @throws Exception
	 */
	public  void deleteReqAttribute(RequirementTreeNode node,Statement pstmt,Integer projectId)throws Exception{
		// Attribute values are matched by fk_module_id equal to the requirement id and by the
		// projectId column; errors are logged, not thrown.
		String exeStr ="";
		
		exeStr = new StringBuilder("delete FROM ").append(this.database).append(".attributevalue ")
		.append("  where fk_module_id = ").append(node.getRqid()).append(" and projectId =").append(projectId).toString();
		try {
			
			pstmt.execute(exeStr);
		} catch (SQLException sqle) {
			log.error("deleteReqAttribute error "+exeStr);
			sqle.printStackTrace();
		}
	}
	
	/**
	 * 删除附件
	 * 
	 * @param rqid
	 * @param conn
	 * @param projectId
	 * @throws Exception
	 */
	public void deleteRequirementAccessory(int rqid,Connection conn,String projectId)throws Exception{
		// Clears the attachment with two separate updates: accessory becomes the text 'null' and
		// filename becomes 'no accessory', the same file name the default root row receives.
		String sql = null;
		PreparedStatement stmt = null;
		try{
			sql = new StringBuilder("update ").append(this.database)
				.append(".requirement set accessory = 'null'  where PROJECT_ID=?")
				.append(" and rqid = ").append(rqid).toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.executeUpdate();
			// Closed before stmt is reassigned, because the finally block closes only the second
			// statement.
			stmt.close();
			sql = new StringBuilder("update ").append(this.database)
				.append(".requirement set filename ='no accessory'  where PROJECT_ID=?")
				.append(" and rqid = ").append(rqid).toString();
			log.info(sql);;
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.executeUpdate();
		}catch(Exception sqle){
			sqle.printStackTrace();
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		}
	}

	/**
	 * Appends every requirement of the project to treeVector as name_rqid->theme, ordered by
	 * level; a row named Login with rqid 5 and theme auth gives Login_5->auth. SQL errors are
	 * swallowed, leaving whatever was appended before the failure.
	 */
	public void getAllNode(Connection conn, String projectId)
			throws Exception {
		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		RequirementTreeNode tempNode = null;
		try{
			
			sql = new StringBuilder("select * from ").append(this.database)
				.append(".requirement where project_id=?")
				.append(" order by level").toString();
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rSet = stmt.executeQuery();
			while(rSet.next()){
				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setTheme(rSet.getString("theme"));
				getTreeVector().add(	tempNode.getName()+"_"+tempNode.getRqid()+"->"+tempNode.getTheme());
			}
		}catch(SQLException e){
		}finally{
			try{
				rSet.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				stmt.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * 返回表中记录更新历史
	 * @param node
	 * @param conn
	 * @param projectId
	 * @param update_date
	 * @return
	 * @throws Exception
	 */
	public Vector<String[]> getHistoryUpdate(RequirementTreeNode node,Connection conn,Integer projectId,String update_date)throws Exception{
		// Returns one String[5] per history row, ordered field, initial value, new value, author,
		// date; author comes before date, unlike the column order in the select.
		StringBuffer sql = new StringBuffer();
		Vector<String[]> vector = new Vector<String[]>();
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try {
			sql.append(" select update_field,initial_value,update_value,update_date,update_author from ").append(this.database).
			append(".tc_req_history where");
			
			// With a non-empty date the filter update_date=TIMESTAMP(?) goes first so the date is
			// parameter 1; with a null or empty date the where clause starts at PROJECT_ID and
			// nothing is bound.
			if(update_date != null && !"".equals(update_date)){
				sql.append(" update_date="
						+"TIMESTAMP(?) and ");
			}
			
			sql.append(" PROJECT_ID='").append(projectId).append("' and fk_req_id = ").append(node.getRqid());
			log.info(sql);
			stmt=conn.prepareStatement(sql.toString());
			if(update_date != null && !"".equals(update_date)){
				stmt.setString(1, update_date);
			}
			rSet=stmt.executeQuery();
			while(rSet.next()){
				String updateField = rSet.getString("update_field");
				String intialValue = rSet.getString("initial_value");
				String updateValue = rSet.getString("update_value");
				String updateAuthor = rSet.getString("update_author");
				// getDate keeps only the day, so the last element reads as yyyy-mm-dd without the
				// time.
				java.sql.Date updateDate = rSet.getDate("update_date");
				String[] strArray = {updateField, intialValue, updateValue,
						 updateAuthor, updateDate.toString()};
				
				vector.add(strArray);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			log.error("getHistoryUpdate error "+sqle);
		} finally {
			try {
				rSet.close();
			} catch (Exception e) {}
			try {
				stmt.close();
			} catch (Exception e) {}
		}
		return vector;
	}
	/**
	 * 展示该需求的基本信息
	 * @param rqid
	 * @param conn
	 * @param projectId
	 * @param lang
	 * @return
	 * @throws Exception
	 */
	public List getReqInfo(int rqid,Connection conn,Integer projectId,String lang)throws Exception{
		// Builds a ten-item list: name, theme, coverage label, priority label, type label, review
		// label, accessory, risk value, description and the raw review number. Stored codes are
		// used as indexes into the RequirementTreeNode lookup arrays, with priority and type
		// labels chosen by lang. Returns an empty list if the requirement does not exist and null
		// on any exception, including a code outside its array.
		Statement stmt = null;
		List list = null;
		ResultSet rs = null;
		try {
			String sql=new StringBuilder("select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,ACCESSORY,REQ_RBT,DESCRIPTION")
				.append(" from ").append(this.database).append(".requirement").append(" where project_id='")
				.append(projectId).append("' and RQID=").append(rqid).toString();
			stmt = conn.createStatement();
			list = new ArrayList();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				list.add(rs.getString("NAME"));
				list.add(rs.getString("THEME"));
				list.add(RequirementTreeNode.requirementCover[rs.getInt("COVERED")]);
				list.add(RequirementTreeNode.requirementPriority(lang)[rs
						.getInt("PRIORITY")]);
				list.add(RequirementTreeNode.requirementType(lang)[rs.getInt("TYPE")]);
				list.add(RequirementTreeNode.requirementReview[rs.getInt("REVIEW")]);
				list.add(rs.getString("ACCESSORY"));
				// A null or empty REQ_RBT is reported as "0", the same default updateRequirement
				// applies when it reads the stored risk.
				String rbt = rs.getString("REQ_RBT") == null?"0"
						:rs.getString("REQ_RBT");
				rbt = rbt.equals("")?"0":rbt;
				list.add(rbt);
				list.add(rs.getString("DESCRIPTION"));
				list.add(rs.getInt("REVIEW"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally{
			try {
				rs.close();
				stmt.close();
			} catch (Exception e) {e.printStackTrace();}
		}
		return list;
	}
	/**
	 * 获得某需求的附件
	 * @param requirementTreeNode
	 * @param conn
	 * @param projectId
	 * @return
	 */
	public Blob getRequirementAccessory(RequirementTreeNode requirementTreeNode,Connection conn,String projectId)throws Exception{
		// Returns the first column of the matching row as a Blob, or null when no row matches or
		// the query fails.
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql = null;
		Blob blob = null;
		try {
			sql = new StringBuilder("select ").append(this.database)
				.append(".accessory from requirement where PROJECT_ID=?")
				.append(" and rqid = ").append(requirementTreeNode.getRqid()).toString();
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rSet = stmt.executeQuery();
			if (rSet.next()){
				blob = rSet.getBlob(1);
			}
		} catch (Exception sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				rSet.close();
			} catch (Exception e) {}
			try{
				stmt.close();
			}catch(Exception e){}
		}
		return blob;
	}
	
	/**
	 * Two modes. With an empty keyword it returns the direct children of parentId; otherwise every
	 * requirement of the project whose name contains keyword, grouped by name. Each node is stored
	 * under "0_" plus its rqid. A count query per id then checks for children: with an empty
	 * keyword a node that has children is re-keyed to "1_" plus rqid, while in keyword mode it
	 * keeps its "0_" key. Example: children 2 and 3 of parent 1, where only 2 has a child, give
	 * keys 1_2 and 0_3.
	 */
	public Map getRequirementByPrentId(int parentId,String keyword,Connection conn,Integer projectId){
		Map map = new HashMap();
		RequirementTreeNode tempNode = null;
		Statement stmt = null;
		PreparedStatement pst = null;
		ResultSet rss = null;
		StringBuffer sql = new StringBuffer();
		Vector<Integer> ids = new Vector<Integer>();
		try{
			
			stmt = conn.createStatement();
			if(keyword.equals("")){
				sql.append("select rqid,name,covered,author,created_date,priority,type,review,level,parent_id,rq_remark,theme")
					.append(" from ").append(this.database).append(".requirement where project_id='")
					.append(projectId).append("' and parent_Id=").append(parentId);
			}else{
				sql.append("select rqid,name,covered,author,created_date,priority,type,review,level,parent_id,rq_remark,theme")
					.append(" from ").append(this.database).append(".requirement where project_id='")
					.append(projectId).append("' and name like ?");
			}
			if("".equals(keyword)){
				sql.append(" order by level");
			}else{
				// The keyword branch copies the text into a new buffer to add group by name before
				// the ordering.
				sql = new StringBuffer(sql + " group by name order by level");
			}
			log.info(sql.toString());
			pst = conn.prepareStatement(sql.toString());
			if(!"".equals(keyword)){
				// The keyword is bound, not concatenated, with % on both sides for a contains
				// match.
				pst.setString(1, "%" + keyword + "%");
			}
			rss = pst.executeQuery();
			RequirementTreeNode node = new RequirementTreeNode();
			while(rss.next()){
				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rss.getInt("rqid"));
				tempNode.setName(rss.getString("name"));
				tempNode.setStatus(rss.getInt("covered"));
				tempNode.setAuthor(rss.getString("author"));
				tempNode.setDate(rss.getDate("created_date"));
				tempNode.setProirity(rss.getInt("priority"));
				tempNode.setType(rss.getInt("type"));
				tempNode.setReview(rss.getInt("review"));
				tempNode.setLevel(rss.getInt("level"));
				tempNode.setParentRqid(rss.getInt("parent_id"));
				tempNode.setDescription(rss.getString("rq_remark"));
				tempNode.setTheme(rss.getString("theme"));
				
					map.put("0_"+String.valueOf(tempNode.getRqid()), tempNode);
				ids.add(tempNode.getRqid());
				
				}
				//有子需求的节点改用“1_”作为键的前缀（按关键字查询时保持“0_”）
				if(ids!=null && ids.size()>0){
					for (int i = 0; i < ids.size(); i++) {
							sql = new StringBuffer();
							sql.append("select count(*),parent_Id").append(" from ").
							append(this.database).append(".requirement where parent_Id = ").
							append(ids.get(i)).append(" and project_Id = ").append(projectId).
							append(" group by parent_Id");
							log.info(sql.toString());
							// Count queries run on stmt, separate from pst, and each new execute
							// closes the previous count result.
							rss = stmt.executeQuery(sql.toString());
							if(rss.next()){		
								String count = rss.getString(1);
								String id = rss.getString(2);
								if(count!=null && Integer.parseInt(count) >0){
									RequirementTreeNode value = (RequirementTreeNode)map.
										get("0_"+id);
									// In keyword mode the entry is removed and put back under the
									// same 0_ key, so only the empty-keyword case changes the map.
									if(map.containsKey("0_"+id))
									map.remove("0_"+id);
									if(keyword.equals(""))
									map.put("1_"+id, value);
									else{
									map.put("0_"+id,(RequirementTreeNode)value);
									}
								}
							}
						}
					}
				}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				rss.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try {
				if(pst != null) pst.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	/**
	 * 表示场景节点
	 * @param parentId
	 * @param keyword
	 * @param conn
	 * @param sid
	 * @return
	 * @throws SQLException
	 */
	public Map getSceneByPrentId(int parentId, String keyword, Connection conn, Integer sid)
			throws SQLException {
		// Keys a child requirement as "1_" plus rqid and a scene as "0_" plus its pk_id. Child
		// requirements of parentId, or name matches when a keyword is given, are loaded first,
		// with extra conditions appended by getUserDataConditionSqlBuffer; only if that finds
		// nothing are the scenes whose fk_req_id is parentId loaded. So a requirement with
		// sub-requirements yields those, and one without yields its scenes. SQL errors propagate
		// to the caller.
		Map map = new HashMap();
		RequirementTreeNode tempNode = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		StringBuffer sql = new StringBuffer();

		try {
			if(keyword.equals("")){
				sql.append("select * from ").append(this.database).append(".requirement where project_id='")
				.append(sid)
				.append("' and parent_Id=").append(parentId);
			}else{
				sql.append("select * from ").append(this.database).append(".requirement where project_id='")
				.append(sid)
				.append("' and name like ?");
			}
			getUserDataConditionSqlBuffer(sql,1);
			if("".equals(keyword)){
				sql.append(" order by level");
			}else{
				sql = new StringBuffer(sql + " group by name order by level");
			}
			
			log.info(sql.toString());
			stmt = conn.prepareStatement(sql.toString());
			if(!"".equals(keyword)){
				stmt.setString(1, "%" + keyword + "%");
			}
			rSet = stmt.executeQuery();
			while (rSet.next()) {
				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setStatus(rSet.getInt("covered"));
				tempNode.setAuthor(rSet.getString("author"));
				tempNode.setDate(rSet.getDate("created_date"));
				tempNode.setProirity(rSet.getInt("priority"));
				tempNode.setType(rSet.getInt("type"));
				tempNode.setReview(rSet.getInt("review"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentRqid(rSet.getInt("parent_id"));
				tempNode.setDescription(rSet.getString("description"));
				tempNode.setAccessoryName(rSet.getString("filename"));
				tempNode.setTheme(rSet.getString("theme"));
				
				map.put("1_"+tempNode.getRqid(), tempNode);
			}
			
			// Empty here means no child requirement matched, which switches the result to the
			// scenes of parentId.
			if(map.isEmpty()){
				sql.delete(0, sql.length());
				
				sql.append("select pk_id,scene_name from ")
					.append(this.database)
					.append(".tc_req_scene where fk_req_id=? and project_id=?");
				
				stmt = conn.prepareStatement(sql.toString());
				// parentId is used as a requirement id here, and sid as the project id.
				stmt.setInt(1, parentId);
				stmt.setInt(2, sid);
				
				rSet = stmt.executeQuery();
				while (rSet.next()) {
					tempNode = new RequirementTreeNode();
					tempNode.setRqid(rSet.getInt("pk_id"));
					tempNode.setName(rSet.getString("scene_name"));
					
					map.put("0_"+tempNode.getRqid(), tempNode);
				}
			}
			 
			
		} finally {
			try {
				rSet.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				stmt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * Rebuilds the requirement tree from rows ordered by level. oldHashMap holds the previous
	 * level's nodes by rqid and newHashMap the current level's; when the level changes the current
	 * map becomes the previous one. Each non-root row is attached to its parent looked up in the
	 * previous level only. Example: rows 1 (level 0), 2 and 3 (level 1, parent 1), 4 (level 2,
	 * parent 2) put 2 and 3 under 1 and 4 under 2. A row whose parent is not in the level just
	 * above is attached nowhere.
	 */
	public RequirementTreeModel getRequirementTreeModelFromTable(Connection conn,Integer projectId) throws Exception{
		
		Map oldHashMap = new HashMap();
		Map newHashMap = new HashMap();
		RequirementTreeNode parentNode = new RequirementTreeNode();
		RequirementTreeNode rootNode = new RequirementTreeNode();
		RequirementTreeNode tempNode = null;
		Statement stmt = null;
		ResultSet rSet = null;
		int i = 0;
		String sql = null;
		try{
			stmt = conn.createStatement();
			sql = new StringBuilder("select * from ").append(this.database).append(".requirement where project_id=")
				.append(projectId).append(" order by level").toString();
			log.info(sql);
			rSet = stmt.executeQuery(sql);

			while(rSet.next()){
				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setStatus(rSet.getInt("covered"));
				tempNode.setAuthor(rSet.getString("author"));
				tempNode.setDate(rSet.getDate("created_date"));
				tempNode.setProirity(rSet.getInt("priority"));
				tempNode.setType(rSet.getInt("type"));
				tempNode.setReview(rSet.getInt("review"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentRqid(rSet.getInt("parent_id"));
				tempNode.setDescription(rSet.getString("description"));
				tempNode.setAccessoryName(rSet.getString("filename"));
				tempNode.setTheme(rSet.getString("theme"));
				// i starts at 0, so the first level-0 row does not shift maps; each new level
				// value moves newHashMap into oldHashMap and starts an empty one.
				if(i != rSet.getInt("level")){
					oldHashMap = new HashMap();
					oldHashMap = newHashMap;
					newHashMap = new HashMap();
					i =  rSet.getInt("level");
				}
				if(rSet.getInt("level") != 0){
					
					parentNode = (RequirementTreeNode)(oldHashMap.get(rSet.getInt("parent_id")));
					if(parentNode !=null){
						parentNode.add(tempNode);
					}
				}else{
					// A level-0 row becomes the root; if there are several, the last one read
					// wins.
					rootNode = tempNode;
				}
				newHashMap.put(tempNode.getRqid(),tempNode);
			}
			
			// A root with a null or blank name counts as no root, so a default root row is
			// inserted and read back; the returned model then holds only that node.
			if(rootNode.getName() == null || rootNode.getName().trim().equals("")){
				/*如果为空 创建默认root*/
				System.err.println("to start1");
				String storeString = new StringBuilder("insert into ").append(this.database).append(".requirement")
					.append("(project_id,name,covered,author,")
					.append("created_date,priority,type,review,level,")
					.append("description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?)").toString();
				PreparedStatement pst = conn.prepareStatement(storeString);
				pst.setInt(1, projectId);
				pst.setString(2, "默认需求");
				pst.setInt(3, 3);
				pst.setString(4,"admin");
				pst.setDate(5, new java.sql.Date(System.currentTimeMillis()));
				pst.setInt(6,3);
				pst.setInt(7,0);
				pst.setInt(8,0);
				pst.setInt(9,0);
				pst.setString(10, "it is the root");
				pst.setString(11, "all the theme");
				pst.setString(12, "no accessory");
				log.info(storeString);
				pst.execute();
				pst.close();
				
				rootNode = new RequirementTreeNode();
				sql = new StringBuilder("select * from ").append(this.database).append(".requirement where project_id='")
					.append(projectId).append("'").toString();
				log.info(sql);
				// The read-back query selects the project's rows without ordering and takes the
				// first one as the root.
				rSet = stmt.executeQuery(sql);
				rSet.next();
				rootNode.setRqid(rSet.getInt("rqid"));
				rootNode.setName(rSet.getString("name"));
				rootNode.setStatus(rSet.getInt("covered"));
				rootNode.setAuthor(rSet.getString("author"));
				rootNode.setDate(rSet.getDate("created_date"));
				rootNode.setProirity(rSet.getInt("priority"));
				rootNode.setType(rSet.getInt("type"));
				rootNode.setReview(rSet.getInt("review"));
				rootNode.setLevel(rSet.getInt("level"));
				rootNode.setParentRqid(rSet.getInt("parent_id"));
				rootNode.setDescription(rSet.getString("description"));
				rootNode.setAccessoryName(rSet.getString("filename"));
				rootNode.setTheme(rSet.getString("theme"));
			}
		}finally{
			try{
				rSet.close();
			}catch(Exception e){}
			try{
				stmt.close();
			}catch(Exception e){}
		}
		return new RequirementTreeModel(rootNode);
	}
	
	/**
	 * 返回该需求下一级节点的层级
	 * @param conn 
	 * @return
	 */
	public int getlevel(int rqid,Connection conn, Integer projectId)throws Exception{
		// Returns the level a new child of rqid would have, the stored level plus one: a
		// requirement at level 2 yields 3. Returns 0 when the row does not exist or the query
		// fails.
		Statement stmt = null;
		ResultSet rs = null;
		boolean bool = true;
		int level = 0;
		try {
			String sql=new StringBuilder("select * from ").append(this.database).append(".requirement ")
				.append("where project_id='").append(projectId).append("' and RQID=")
				.append(rqid).toString();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				level=rs.getInt("LEVEL")+1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try {
				rs.close();
				stmt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return level;
	}
	/**
	 * Returns true when no requirement of the project has exactly this name, which is bound as a
	 * parameter. Query errors are printed and leave the result true.
	 */
	public boolean isReqName(String reqName,Connection conn, Integer projectId)throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean bool = true;
		try {
			String sql=new StringBuilder("select * from ").append(this.database).append(".requirement ")
				.append("where project_id='").append(projectId).append("' and name=?").toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, reqName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				bool = false; 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try {
				rs.close();
				stmt.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bool;
	}
	/**
	 * 需求添加信息描述
	 * @param id
	 * @param description
	 * @param conn
	 * @param projectId
	 * @throws Exception
	 */
	public void storeDetailInfoOfRequirement(int id, String description,Connection conn,String projectId)throws Exception{
		// Binds description and projectId as parameters and concatenates id; errors are printed,
		// not thrown.
		String sql; 
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		try{
			 sql = new StringBuilder("update ").append(this.database)
				.append(".requirement set description=?")
				.append(" where PROJECT_ID=? and rqid=")
				.append(id).toString();
			 log.info(sql);
			 stmt = conn.prepareStatement(sql);
			 stmt.setString(1, description);
			 stmt.setString(2, projectId);
			 stmt.executeUpdate();
		}catch(SQLException sqle){
			sqle.printStackTrace();
		}finally{
			try {
				rSet.close();
			} catch (Exception e) {}
			try{
				stmt.close();
			}catch(Exception e){}
		}
	}
	/**
	 * 添加需求更改日志
	 * @param conn
	 * @param modelList
	 * @throws SQLException
	 */
	public void addHistoryByField(Connection conn,List<ReqHistoryModel> modelList) throws SQLException{
		// Inserts one tc_req_history row per model in a single batch, all stamped with the same
		// time from StringUtil.getNow1(), so the whole batch shares one update_date and can be
		// filtered or removed together by that date. The positional values list relies on the
		// table's column order: seven values, three nulls, then the requirement id. SQL errors
		// propagate to the caller.
		PreparedStatement pstmt = null;
		try{
			int i = 1;
			String date = StringUtil.getNow1();
			String sql = new StringBuilder("insert into ").append(this.database).
				append(".tc_req_history values(?,?,?,?,?,?,?,null,null,null,?)").toString();
			log.info(new StringBuilder("addReqHistory: ").append(sql).toString());
			pstmt = conn.prepareStatement(sql);
			for(ReqHistoryModel model : modelList){
				// The index restarts for each model because the same parameter slots are reused
				// for every batch entry.
				i = 1;
				pstmt.setInt(i++, model.getPkId());
				pstmt.setInt(i++, model.getProjectId());
				pstmt.setString(i++, model.getUpdateField());
				pstmt.setString(i++, model.getInitValue());
				pstmt.setString(i++, model.getUpdateValue());
				pstmt.setString(i++, model.getUserName());
				pstmt.setString(i++, date);
				pstmt.setInt(i++, model.getFkReqId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}finally{
			try{
				pstmt.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public void storeHistoryUpdate(RequirementTreeNode node,int flag,Connection conn,Integer projectId,String userName)throws Exception{
	}
	
	/**
	 * Writes the file in two updates on the caller's connection: the first streams length bytes
	 * from in into accessory, the second sets filename. Errors are printed, not thrown.
	 */
	public void storeRequirementAccessory(int id,InputStream in,String name,int length,Connection conn,Integer projectId)throws Exception{
		String sql = null;
		PreparedStatement ps = null;
		try{
			sql = new StringBuilder("update ").append(this.database)
				.append(".requirement set accessory = ?")
				.append(" where PROJECT_ID='").append(projectId).append("' and rqid= ").append(id).toString();
			log.info(sql);
			ps = conn.prepareStatement(sql);
			int i = 1;
			ps.setBinaryStream(i, in, length);
		 	ps.executeUpdate();
		 	ps.close();
		 	sql = new StringBuilder("update ").append(this.database)
				.append(".requirement set filename =?")
				.append(" where PROJECT_ID='").append(projectId).append("' and rqid= ").append(id).toString();
		 	log.info(sql);
		 	ps = conn.prepareStatement(sql);
		 	ps.setString(1, name);
		 	ps.executeUpdate();
		 	
		}catch(Exception sqle){
			sqle.printStackTrace();
		}finally{
			try{
				if(ps != null) ps.close();
			}catch(Exception ex){}
		}
		
	}
	
	/**
	 * Returns one more than the largest RQID in the project: with a maximum of 41 the result is
	 * 42, and with no rows MAX is SQL NULL, getInt reads 0 and the result is 1. On SQLException
	 * the increment is skipped and 0 is returned.
	 */
	public int queryReqID(Connection conn,String projectId){
		 PreparedStatement pst = null;
		 ResultSet rSet = null;
		 int reqId=0;
		 
		try {
			String sql = new StringBuilder("select max(RQID) from ").append(this.database)
				.append(".requirement where project_id=?").toString();
			pst = conn.prepareStatement(sql);
			pst.setString(1, projectId);
			rSet = pst.executeQuery();
			if(rSet.next()){
				reqId = rSet.getInt(1);
			}
			
			log.info(sql);
			reqId++;
		} catch (SQLException e) {
			log.info(e.getMessage());
		}
		return reqId;
	}
	
	
	/**
	 * Closes each non-null resource in turn, result set, statement, then connection, each in its
	 * own try so one failure does not skip the rest.
	 */
	public void closeConnection(ResultSet rSet,Connection conn,PreparedStatement pst){
			try {
				if(rSet!=null) rSet.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if(pst!=null) pst.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if(conn!=null) conn.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
	}
	/**
	 * 保存新建的需求节点，连接由调用方提交和关闭
	 * @param node
	 * @param conn
	 * @param projectId
	 * @param userName
	 * @throws Exception
	 */
	public void storeTreeNodeToDB(RequirementTreeNode node,Connection conn,Integer projectId,String userName)throws Exception{
		// Inserts the node with the rqid it already carries, such as one from queryReqID, and
		// writes userName as both author and created_user. It commits right after the insert and
		// passes null as the connection to closeConnection, so the connection stays open for the
		// caller. SQL errors are printed, not thrown.
		PreparedStatement pst = null;
		ResultSet rSet = null;
		try {
			pst = null;
			String storeString = new StringBuilder("insert into ").append(this.database).append(".requirement")
				.append("(rqid,project_id,name,covered,author,")
				.append("created_date,created_user,priority,type,review,parent_id,level,")
				.append("description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			pst = conn.prepareStatement(storeString);
			pst.setInt(1, node.getRqid());
			pst.setInt(2, projectId);
			pst.setString(3, node.getName());
			pst.setInt(4,node.getStatus());
			pst.setString(5,userName);
			pst.setDate(6, node.getDate());
			pst.setString(7, userName);
			pst.setInt(8,node.getProirity());
			pst.setInt(9, node.getType());
			pst.setInt(10, node.getReview());
			pst.setInt(11, node.getParentRqid());
			pst.setInt(12,node.getLevel());
			pst.setString(13, node.getDescription());
			pst.setString(14, node.getTheme());
			pst.setString(15, node.getAccessoryName());
			log.info(storeString);
			pst.execute();
			conn.commit();
		} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			finally {
			try {
				closeConnection(rSet,null,pst);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Returns a two-item list, the accessory Blob then the file name, or null on any error,
	 * including no matching row. Unlike the other overloads, it closes the connection it was given
	 * in finally.
	 */
	public List getRequirementAccessory(int reqid,Connection conn,String projectId){
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String sql = null;
		try {
			sql = new StringBuilder("select accessory,FILENAME from ").append(this.database)
				.append(".requirement where PROJECT_ID=?")
				.append(" and rqid = ").append(reqid).toString();
			log.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rSet = stmt.executeQuery();
			rSet.next();
			Blob blob=rSet.getBlob(1);
			String fileName=rSet.getString(2);
			List list=new ArrayList();
			list.add(blob);
			list.add(fileName);
		return list;
		} catch (Exception sqle) {
			sqle.printStackTrace();
		} finally{
			try{
				conn.close();
			}catch(Exception ex){}
		}
		return null;
	}
	public void getRequirementAccessory(Component parentComponent,RequirementTreeNode requirementTreeNode,Connection conn,String projectid)throws Exception{
		
	}
	/**
	 * 更新需求节点；需求风险变化时，按比例更新其下场景的风险
	 * @throws Exception 
	 */ 
	public void updateRequirement(RequirementTreeNode node,Connection conn,Integer projectid)throws Exception{
		// Rewrites the editable columns of a requirement, first rescaling scene risks if the
		// requirement already had a non-zero risk. Each scene whose risk is not "0" or "" gets
		// newRisk / oldRisk × sceneRisk, cut (not rounded) to two decimals. Example: old 4, new 6,
		// scene 2.5 gives 3.75; old 3, new 2, scene 1 gives 0.6666667, stored as 0.66. An
		// SQLException is logged and rethrown.
		PreparedStatement pst = null;
		ResultSet rset=null;
		String oldRBT="";
		StringBuffer updateString = new StringBuffer();
		updateString.append(new StringBuilder("update ").append(this.database).append(".requirement set name=? ").toString());
		updateString.append(" , covered=?");
		updateString.append(" , priority=?");
		updateString.append(" , type=?");
		updateString.append(" , review=?");
		updateString.append(" , theme=?");
		updateString.append(" , req_RBT=?");
		updateString.append(" , description=?");
		updateString.append(" where project_id=? and rqid=? ");
		try {
			log.info(updateString.toString());
			/*-----------------------需求风险发生变化，更新下面的场景风险---------begin--------*/
			String query = new StringBuilder("select req_RBT from ")
					.append(this.database ).append(".requirement where project_id=? and rqid=?").toString();
			pst = conn.prepareStatement(query);
			pst.setInt(1, projectid);
			pst.setInt(2, node.getRqid());
			rset = pst.executeQuery();
			if(rset.next()){
				// A null or empty stored risk is read as "0", and an old risk of "0" skips the
				// rescaling, which also keeps the division below from dividing by zero.
				oldRBT = rset.getString(1)==null?"0"
						:rset.getString(1);
				oldRBT = oldRBT.equals("")?"0":oldRBT;
			}
			if(!"0".equals(oldRBT)){
				List<String[]> list = new ArrayList<String[]>();
				query = new StringBuilder("select pk_id,scene_RBT from ")
				.append(this.database).append(".tc_req_scene where project_id=? and fk_req_id=?").toString();
				pst = conn.prepareStatement(query);
				pst.setInt(1, projectid);
				pst.setInt(2,node.getRqid());
				rset = pst.executeQuery();
				String[] tmp = null;
				while(rset.next()){
					tmp = new String[]{String.valueOf(rset.getInt(1)),rset.getString(2)};
					list.add(tmp);
				}
				if(list.size()>0){
					// An empty new risk is treated as "0", so every non-zero scene risk in the
					// list becomes 0.0.
					if("".equals(node.getReqRBT())){
						node.setReqRBT("0");
					}
					query = new StringBuilder("update ").append(this.database)
							.append(".tc_req_scene set scene_RBT=? where project_id=? and pk_id=?").toString();
					pst = conn.prepareStatement(query);
					for(String[] value:list){
						if(!"0".equals(value[1])&&!"".equals(value[1])){
					float newRBT = Float.parseFloat(node.getReqRBT())/Float.parseFloat(oldRBT)
						*Float.parseFloat(value[1]);
					// BigDecimal with ROUND_DOWN truncates toward zero at two decimals, and
					// String.valueOf of the float is what gets stored, such as "3.75".
					BigDecimal bd = new BigDecimal(newRBT);
					bd = bd.setScale(2,BigDecimal.ROUND_DOWN);
					newRBT = bd.floatValue();
					pst.setString(1, String.valueOf(newRBT));
					pst.setInt(2, projectid);
					pst.setInt(3, Integer.parseInt(value[0]));
					pst.addBatch();
						}
					}
					pst.executeBatch();
				}
				
				log.info(query);
			}
			/*-----------------------需求风险发生变化，更新下面的场景风险---------end--------*/
			pst = conn.prepareStatement(updateString.toString());
			pst.setString(1, node.getName());
			pst.setInt(2, node.getStatus());
			pst.setInt(3, node.getProirity());
			pst.setInt(4, node.getType());
			pst.setInt(5, node.getReview());
			pst.setString(6,node.getTheme());
			pst.setString(7,node.getReqRBT());
			pst.setString(8,node.getDescription());
			pst.setInt(9,projectid);
			pst.setInt(10,node.getRqid());
			pst.execute();
		}catch(SQLException ex){
			log.info("update requirement fail"+ex );
			throw ex;
		}finally{
			try{
				if(pst!=null)pst.close();
			}catch(Exception e){}
		}
	}
	/**
	 * 按flag更新需求的优先级、类型或评审状态
	 * @throws Exception 
	 */
	public void updateRequirementStatus(int flag,RequirementTreeNode node,Connection conn) throws Exception{
		// Updates one column chosen by flag; only 3, 4 and 5 add a column. With any other flag
		// nothing follows set, the database rejects the statement, and the error is logged and
		// printed. The project id comes from node.getProjectId() and is bound as a string.
		Statement stmt = null;
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append(new StringBuilder(" update ").append(this.database).append(".requirement set ").toString());
		switch(flag){
			case 3: // 优先级
				sbSQL.append(new StringBuilder(" priority = ").append(node.getProirity()).toString());
				break;
			case 4: // 类型
				sbSQL.append(new StringBuilder(" type = ").append(node.getType()).toString());
				break;
			case 5: // 评审
				sbSQL.append(new StringBuilder(" review = ").append(node.getReview()).toString());
				break;
		}
		sbSQL.append(" where project_id=?");
		sbSQL.append(new StringBuilder(" and rqid =").append(node.getRqid()).toString());
		try{
			log.info(sbSQL.toString());
			PreparedStatement ps = conn.prepareStatement(sbSQL.toString());
			stmt = ps;
			ps.setString(1, String.valueOf(node.getProjectId()));
			ps.execute();
		}catch(SQLException ex){
			log.info(new StringBuilder("update "). append(this.database).append(".requirement status fail").append(ex.getMessage()).toString());
			ex.printStackTrace();
		}finally{
			try{
				if(stmt != null)stmt.close();
			}catch(Exception e){}
		}
	}
	
	public void updateRequirementToDB(int flag, RequirementTreeNode node, Object s, Connection conn, Integer projectid) throws Exception{
		
	}
	
	/**
	 * Loads one requirement, including req_RBT, which the tree loaders do not read, or returns
	 * null when no row matches. It runs on the caller's Statement, so any ResultSet the caller
	 * still has open on it is closed.
	 */
	public RequirementTreeNode  getRequirementTreeNodeById(int rqid, Statement pstmt,Integer projectid)throws Exception{
		ResultSet rSet = null;
		String sql = null;
		RequirementTreeNode tempNode = null;
		sql = new StringBuilder("select * from ").append(this.database).append(".requirement where project_id=")
			.append(projectid).append(" and rqid=").append(rqid).toString();
		System.out.println(sql);
		log.info(sql);
		rSet = pstmt.executeQuery(sql);
		if(rSet.next()){


				tempNode = new RequirementTreeNode();
				tempNode.setRqid(rSet.getInt("rqid"));
				tempNode.setName(rSet.getString("name"));
				tempNode.setStatus(rSet.getInt("covered"));
				tempNode.setAuthor(rSet.getString("author"));
				tempNode.setDate(rSet.getDate("created_date"));
				tempNode.setProirity(rSet.getInt("priority"));
				tempNode.setType(rSet.getInt("type"));
				tempNode.setReview(rSet.getInt("review"));
				tempNode.setLevel(rSet.getInt("level"));
				tempNode.setParentRqid(rSet.getInt("parent_id"));
				tempNode.setDescription(rSet.getString("description"));
				tempNode.setAccessoryName(rSet.getString("filename"));
				tempNode.setTheme(rSet.getString("theme"));
				tempNode.setReqRBT(rSet.getString("req_RBT"));
		}
		rSet.close();
		return tempNode;
	}
	
	/**
	 * Joins the distinct case names linked to the requirement with " ; " and then drops the last
	 * character: names A and B give "A ; B ; " and then "A ; B ;". No linked cases give an empty
	 * string.
	 */
	public String getCaseByRqid(int rqid,Connection conn,Integer projectId) throws SQLException{
		StringBuffer caseName = new StringBuffer();
		Statement stmt = null;
		ResultSet rset = null;
		try{
			stmt = conn.createStatement();
			String exeStr = new StringBuilder("select caseName from " + this.database
				+ ".requirement_Case where projectid=")
				.append("'").append(projectId).append("'")
				.append(" and reqid =")
				.append(rqid).append(" group by caseName")
				.toString();
			log.info(exeStr);
			rset = stmt.executeQuery(exeStr);
			while(rset.next()){
				caseName.append(rset.getString("caseName")+" ; ");
			}
			if(caseName.length()>0){
				caseName.deleteCharAt(caseName.length()-1);
			}else{
				
				caseName.append("");
			}
		}finally{
			try{
				rset.close();
				stmt.close();
			}catch(Exception e){}
		}
		return caseName.toString();
	}

	/**
	 * 由Node获得其对应的所有底层子孩子
	 * @param node
	 * @param returnNames
	 * @throws Exception
	 */
	public void getAllChild(RequirementTreeNode node ,List returnNames,Connection conn,String projectId) throws SQLException{
		// Walks the subtree below node, appending each descendant's name to returnNames and
		// attaching new child nodes to node. All names of one level are added before recursing, so
		// for children B and C where B has child D the order is B, C, D. Intermediate nodes are
		// included, not only leaves. getChildCount also counts any children node already had, and
		// those are walked as well.
		PreparedStatement pst = null;
		ResultSet rset = null;
		try{
		String exeStr = new StringBuilder("select rqid,name from " +this.database
				+ ".requirement where project_id=?")
				.append(" and parent_Id =")
				.append(node.getRqid())
				.toString();
			
			pst = conn.prepareStatement(exeStr);
			pst.setString(1, projectId);
			rset = pst.executeQuery();
			RequirementTreeNode tmpChild = null;
			while(rset.next()){
				tmpChild = new RequirementTreeNode();
				tmpChild.setRqid(rset.getInt(1));
				tmpChild.setName(rset.getString(2));
				returnNames.add(rset.getString(2));
				
				node.add(tmpChild);
			}
			// Closed before recursing so only one level's statement is open at a time; closing
			// again in finally has no effect, as JDBC allows repeated close.
			rset.close();
			pst.close();

			int count = node.getChildCount();
			for(int i = 0;i<count;i++){
				tmpChild = (RequirementTreeNode)node.getChildAt(i);
				getAllChild(tmpChild,returnNames,conn,projectId);
			}
		}finally{
			try{
				rset.close();
				pst.close();
			}catch(Exception e){}
		}
		
	}

	/**
	 * 把测试用例关联到场景
	 * 
	 * @param caseIds   用例id列表
	 * @param sceneId   场景id
	 * @param conn      数据库连接
	 * @param projectId 项目id
	 */
	public void addCaseBySceneId(List<String> caseIds, Integer sceneId,Connection conn,Integer projectId) {
		// Points each listed case at sceneId by setting allcase.fk_scene_id, one batch entry per
		// id; an empty list executes an empty batch. sceneId is concatenated while the case id and
		// project id are bound. Errors are logged and printed.
		PreparedStatement stmt = null;
		String caseId=null;
		try {
			String sql = new StringBuilder("update ").append(database)
					.append(".allcase set fk_scene_id = ").append(sceneId).append(" where pk_id = ? and project_id = ?").toString();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < caseIds.size(); i++) {
				caseId = caseIds.get(i);
				stmt.setString(1, caseId);
				stmt.setInt(2, projectId);
				stmt.addBatch();
			}
			stmt.executeBatch();
			log.info(sql.toString());
		} catch (Exception ex) {
			log.error("addCaseBySceneId 新增场景关联用例"  + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 查询场景绑定的组件id
	 * 
	 * @param con        数据库连接
	 * @param sceneId    场景id
	 * @param projectId  项目id
	 * @return           组件id列表
	 */
	public List<Integer> getSceneCom(Connection con, Integer sceneId, Integer projectId) {
		// Returns the component ids bound to the scene in tc_scene_set; empty when there are none
		// or the query fails.
		List<Integer> fk_com_id = new ArrayList<Integer>();
		PreparedStatement psta = null;
		ResultSet rst = null;
		String sql = new StringBuilder("SELECT fk_com_id FROM ").append(this.database)
			.append(".tc_scene_set where project_id=? and fk_scene_id=?").toString();
		try {
			psta = con.prepareStatement(sql);
			psta.setInt(1, projectId);
			psta.setInt(2, sceneId);
			rst = psta.executeQuery();
			while (rst.next()) {
				fk_com_id.add(rst.getInt("fk_com_id"));
			}
		} catch (SQLException e) {
			log.error("checkSceneBCom  检查场景是否绑定组件"  + e.getMessage());
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fk_com_id;
	}
	
	/**
	 * 查询测试用例依赖的组件id
	 * 
	 * @param conn       数据库连接
	 * @param caseId     用例id
	 * @param projectId  项目id
	 * @return           组件id列表
	 */
	public List<Integer> getCaseCom(Connection conn, Integer caseId, Integer projectId) {
		// Returns the component ids of the case, found through allcase_set rows whose set_name
		// equals the case's table_name; empty on failure.
		PreparedStatement psta = null;
		ResultSet rs = null;
		List<Integer> fk_com_ids = new ArrayList<Integer>();
		String sql = new StringBuilder("select fk_com_id from ").append(this.database)
				.append(".allcase_set where set_name in (select table_name from ")
				.append(this.database)
				.append(".allcase where pk_id=? and project_id= ?) and project_id= ?")
				.toString();
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1, caseId);
			psta.setInt(2, projectId);
			psta.setInt(3, projectId);
			rs = psta.executeQuery();
			while (rs.next()) {
				fk_com_ids.add(rs.getInt("fk_com_id"));
			}
		} catch (SQLException e) {
			log.error("checkAllCaseSetByCaseId 检查用例组件是否存在" + e.getMessage());
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fk_com_ids;
	}
	
	/**
	 * 检测测试用例的依赖组件是否存在
	 * 
	 * @param conn      数据库连接
	 * @param caseId    测试用例id
	 * @param projectId 项目id
	 * @return          true-用例存在，false-用例不存在
	 */
	public boolean checkAllCaseSetByCaseID(Connection conn, Integer caseId, Integer projectId) {
		// True when at least one allcase_set row belongs to the case's table_name; false when
		// there are none or on SQL error.
		String sql = "";
		PreparedStatement psta = null;
		ResultSet rst = null;
		Boolean isNot = false;

		// 查询用例所依赖组件信息
		sql = new StringBuilder("select count(case_name) from ").append(this.database)
				.append(".allcase_set where set_name = (select table_name from ")
				.append(this.database)
				.append(".allcase where pk_id=? and project_id= ?) and project_id= ?")
				.toString();
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1, caseId);
			psta.setInt(2, projectId);
			psta.setInt(3, projectId);
			rst = psta.executeQuery();
			int num = 0;
			if (rst.next()) {
				num = rst.getInt(1);
			}
			if (num > 0) {
				isNot = true;
			}
		} catch (SQLException e) {
			log.error("checkAllCaseSetByCaseId 检查用例组件是否存在" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isNot;
	}
	
	/**
	 * 检测场景和用例依赖组件是否完全相同
	 * 
	 * @param conn      数据库连接
	 * @param caseId    测试用例id
	 * @param seceneId  场景id
	 * @param projectId 项目id
	 * @return          false-不相同，ture-相同
	 */
	public boolean checkAllcaseAndRequirment(Connection conn, Integer caseId,Integer seceneId, Integer projectId) {
		// Counts components of the scene that also appear among the case's components and returns
		// true when that count is at least 1, so it reports any shared component rather than
		// comparing the two sets in full.
		String sql = "";
		PreparedStatement psta = null;
		ResultSet rst = null;
		boolean isNot = false;

		sql = new StringBuilder("SELECT count(pk_id) FROM ").append(this.database).append(".tc_scene_set ")
				.append("where fk_scene_id=? and fk_com_id in (")
				.append("select fk_com_id from ").append(this.database).append(".allcase_set ")
				.append("where set_name in (").append("select table_name from ").append(this.database)
				.append(".allcase ").append("where pk_id=? and project_Id=?) and project_Id=?)").toString();
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1, seceneId);
			psta.setInt(2, caseId);
			psta.setInt(3, projectId);
			psta.setInt(4, projectId);
			rst = psta.executeQuery();
			int num = 0;
			if (rst.next()) {
				num = rst.getInt(1);
			}
			if (num > 0) {
				isNot = true;
			}
		} catch (SQLException e) {
			log.error("checkAllcaseAndRequirment 检测场景和用例依赖组件是否相同" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isNot;
	}
	/**
	 * 检测场景否绑定测试用例
	 * 
	 * @param con        数据库连接
	 * @param sceneId    场景id
	 * @return           false-场景没有绑定测试用例，ture-场景绑定测试用例
	 */
	public boolean checkSceneBAllCase(Connection con, Integer sceneId, Integer projectId) {
		// True when at least one allcase row in the project points at the scene through
		// fk_scene_id.
		PreparedStatement psta = null;
		ResultSet rst = null;
		boolean isNot = false;
		String sql = new StringBuilder("select count(pk_id) from ").append(this.database)
			.append(".allcase ")
			.append("where fk_scene_id=? and project_id=?").toString();
		try {
			psta = con.prepareStatement(sql);
			psta.setInt(1, sceneId);
			psta.setInt(2, projectId);
			rst = psta.executeQuery();
			int num = 0;
			if (rst.next()) {
				num = rst.getInt(1);
			}
			if (num > 0) {
				isNot = true;
			}
		} catch (SQLException e) {
			log.error("checkSceneBAllCase  检测场景是否绑定用例"  + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isNot;
	}
	
	/**
	 * 检测场景否绑定组件
	 * 
	 * @param con        数据库连接
	 * @param sceneId    场景id
	 * @return           false-场景没有绑定组件，ture-场景绑定组件
	 */
	public boolean checkSceneBCom(Connection con, Integer sceneId, Integer projectId) {
		// True when at least one tc_scene_set row in the project binds a component to the scene.
		PreparedStatement psta = null;
		ResultSet rst = null;
		boolean isNot = false;
		String sql = new StringBuilder("SELECT count(pk_id) FROM ").append(this.database)
			.append(".tc_scene_set where project_id=? and fk_scene_id=?").toString();
		try {
			psta = con.prepareStatement(sql);
			psta.setInt(1, projectId);
			psta.setInt(2, sceneId);
			rst = psta.executeQuery();
			int num = 0;
			if (rst.next()) {
				num = rst.getInt(1);
			}
			if (num > 0) {
				isNot = true;
			}
		} catch (SQLException e) {
			log.error("checkSceneBCom  检查场景是否绑定组件"  + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isNot;
	}

	/**
	 * 清空该场景关联的用例
	 * 
	 * @param con        数据库连接
	 * @param sceneId    场景id
	 */
	public void deleteSceneCase(Connection con,Integer sceneId,Integer projectId) {
		// Detaches cases rather than deleting them: every allcase row of the scene has fk_scene_id
		// set to -1, after which checkSceneBAllCase returns false for that scene.
		PreparedStatement psta = null;
		String sql = new StringBuilder("update ").append(this.database)
				.append(".allcase set fk_scene_id=-1 where fk_scene_id=? and project_id=?").toString();
		try {
			psta = con.prepareStatement(sql);
			psta.setInt(1, sceneId);
			psta.setInt(2, projectId);
			psta.executeUpdate();
		} catch (SQLException e) {
			log.error("deleteSceneCase  清除场景原有的用例"  + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 新增场景关联的用例
	 * 
	 * @param caseId    用例id
	 * @param casename  用例名称
	 * @param sceneId   场景id
	 * @param conn      数据库连接
	 * @param projectId 项目id
	 */
	public void addCaseBySceneId(String caseId,String casename, Integer sceneId,Connection conn,Integer projectId) {
		// Adds a link row in tc_scene_case, separate from the allcase.fk_scene_id column set by
		// the list overload. Project and scene ids are concatenated; case id and name are bound.
		PreparedStatement stmt = null;
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(new StringBuilder("insert into ").append(this.database).append(".tc_scene_case( project_id,scene_id,case_id,case_name)").toString());
			sbSQL.append(new StringBuilder(" values (").append(projectId).toString());
			sbSQL.append(new StringBuilder(",").append(sceneId).toString());
			sbSQL.append(",?");
			sbSQL.append(",?)");
			stmt = conn.prepareStatement(sbSQL.toString());
			stmt.setString(1, caseId);
			stmt.setString(2, casename);
			stmt.executeUpdate();
			log.info(sbSQL.toString());
		} catch (Exception ex) {
			
			log.error("addCaseBySceneId 新增场景关联用例"  + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Sets covered to 1 on the requirement that owns the scene, found through a subquery on
	 * tc_req_scene. Returns false only when an exception is caught, even when no row was updated.
	 */
	public boolean updateReqCoverage(Connection conn,Integer projectId,Integer sceneId){
		PreparedStatement pst = null;
		boolean result = false;
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(new StringBuilder(" update ").append(this.database)
					.append(".requirement set covered = ? where project_id = ? and rqId in  ").toString());
			sbSQL.append(new StringBuilder(" ( select fk_req_id from ").append(this.database).
					append(".tc_req_scene where project_id =? and pk_id =?)  ").toString());
			pst = conn.prepareStatement(sbSQL.toString());
			
			pst.setInt(1, 1);
			pst.setInt(2, projectId);
			pst.setInt(3, projectId);
			pst.setInt(4, sceneId);
			if(pst.executeUpdate()>0){
				result = true;
			}
		} catch (Exception ex) {
			log.error("updateReqCoverage 修改覆盖度"  + ex.getMessage());
			ex.printStackTrace();
			return false;
		}finally{
			try {
				if(pst != null) pst.close();
			} catch (Exception e) {}
		}
		return true;
	}
	/**
	 * 删除场景关联的用例，未给出用例id时删除该场景的全部关联
	 * 
	 * @param caseId    用例id
	 * @param projectid 项目id
	 * @param sceneId   场景id
	 * @param conn      数据库连接
	 * @return          有记录被删除-true;否则-false
	 */
	public boolean deleteCaseBySceneId(String caseId, Integer projectid,
			Integer sceneId,Connection conn) {
		// Deletes scene-case links in tc_scene_case. When StringUtil.checkIsNull reports caseId as
		// null, the case_id filter is not added and every link of the scene goes. Returns true
		// only if at least one row was deleted.
		PreparedStatement stmt = null;
		boolean result = false;

		try {
			String deleteStr = new StringBuilder("delete from ").append(this.database)
				.append(".tc_scene_case where project_id=").append(projectid)
				.append(" and scene_id=").append(sceneId).toString();
			if (!StringUtil.checkIsNull(caseId)) {
				deleteStr += " and case_id=?";
			}
			log.info(deleteStr);
			stmt = conn.prepareStatement(deleteStr);
			if (!StringUtil.checkIsNull(caseId)) {
				stmt.setString(1, caseId);
			}
			if (stmt.executeUpdate() > 0) {
				result = true;
			}

		} catch (Exception ex) {
			log.error("deleteCaseByRq 删除场景关联用例"  + ex.getMessage());
			ex.printStackTrace();
			result = false;
		}finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}

		return result;
	}
	
	/**
	 * 按场景id查询其用例所依赖组件的信息
	 * 
	 * @param conn      数据库连接
	 * @param sceneId   场景id
	 * @param projectId 项目id
	 * @return          含组件信息列表
	 */
	public List getAllCaseSetBySceneId(Connection conn, String sceneId,
			String projectId) {
		// Copies the allcase_set rows of every case in the scene into maps keyed by column name,
		// the same keys addTc_scene_set reads back. Returns an empty list on error.
		String sql = "";
		PreparedStatement psta = null;
		ResultSet rst = null;
		List allCaseSets = new ArrayList();
		Map allCaseSet = null;

		// 查询用例所依赖组件信息
		sql = new StringBuilder("select case_name,fk_com_id,case_type,case_role,wl_action from ").append(this.database)
		.append(".allcase_set where project_id = ? and set_name in (select table_name from ")
		.append(this.database).append(".allcase where project_id =?").append(" and fk_scene_id = ?)").toString();
		try {
			psta = conn.prepareStatement(sql);
			psta.setString(1, projectId);
			psta.setString(2, projectId);
			psta.setString(3, sceneId);
			rst = psta.executeQuery();
			while (rst.next()) {
				allCaseSet = new HashMap();
				allCaseSet.put("case_name", rst.getString("case_name"));
				allCaseSet.put("fk_com_id", rst.getString("fk_com_id"));
				allCaseSet.put("case_type", rst.getString("case_type"));
				allCaseSet.put("case_role", rst.getString("case_role"));
				allCaseSet.put("wl_action", rst.getString("wl_action"));
				allCaseSets.add(allCaseSet);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allCaseSets;
	}
	
	/**
	 * 按场景id查询其用例所依赖组件的依赖信息
	 * 
	 * @param conn      数据库连接
	 * @param sceneId   场景id
	 * @param projectId 项目id
	 * @return          含依赖信息列表
	 */
	public List getAllCaseSetDepBySceneId(Connection conn, String sceneId, String projectId) {
		// Reads allcase_set_dep rows into maps with case_name and depend, the keys
		// addTc_scene_set_dep expects. The String ids are parsed to int; a non-numeric id throws
		// NumberFormatException, which is caught and yields an empty list.
		String sql = "";
		PreparedStatement psta = null;
		ResultSet rst = null;
		List allCaseSetDeps = new ArrayList();
		Map allCaseSetDep = null;

		// 查询用例所依赖组件依赖信息
		sql = new StringBuilder("select case_name,depend from ").append(this.database)
		.append(".allcase_set_dep where project_id = ? and set_name in (select table_name from ")
		.append(this.database).append(".allcase where project_id = ? and fk_scene_id = ?)").toString();
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1, Integer.parseInt(projectId));
			psta.setInt(2, Integer.parseInt(projectId));
			psta.setInt(3, Integer.parseInt(sceneId));
			rst = psta.executeQuery();
			while (rst.next()) {
				allCaseSetDep = new HashMap();
				allCaseSetDep.put("case_name", rst.getString("case_name"));
				allCaseSetDep.put("depend", rst.getString("depend"));
				allCaseSetDeps.add(allCaseSetDep);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allCaseSetDeps;
	}
	
	/**
	 * 按场景id查询其用例所依赖组件的参数信息
	 * 
	 * @param conn      数据库连接
	 * @param sceneId   场景id
	 * @param projectId 项目id
	 * @return          含参数信息列表
	 */
	public List getAllCaseSetIOBySceneId(Connection conn, String sceneId, String projectId) {
		// Reads allcase_set_io rows of the scene's cases into maps with the keys
		// addTc_scene_set_io expects; a non-numeric id yields an empty list, as in the dependency
		// lookup.
		String sql = "";
		PreparedStatement psta = null;
		ResultSet rst = null;
		List allCaseIos = new ArrayList();
		Map allCaseIo = null;

		// 查询用例所依赖组件信息
		sql = new StringBuilder("select type,name,assign,value,description from ").append(this.database)
		.append(".allcase_set_io where project_id = ? and set_name in (select table_name from ")
		.append(this.database).append(".allcase where project_id =? and fk_scene_id = ?)").toString();
		try {
			psta = conn.prepareStatement(sql);
			psta.setInt(1, Integer.parseInt(projectId));
			psta.setInt(2, Integer.parseInt(projectId));
			psta.setInt(3, Integer.parseInt(sceneId));
			rst = psta.executeQuery();
			while (rst.next()) {
				allCaseIo = new HashMap();
				allCaseIo.put("type", rst.getString("type"));
				allCaseIo.put("name", rst.getString("name"));
				allCaseIo.put("assign", rst.getString("assign"));
				allCaseIo.put("value", rst.getString("value"));
				allCaseIo.put("description", rst.getString("description"));
				allCaseIos.add(allCaseIo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (psta != null)
					psta.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allCaseIos;
	}
	
	/**
	 * 添加场景组件关系
	 * @param con        数据库连接
	 * @param sceneId    场景Id
	 * @param projectId  项目Id
	 * @param allcaseSets 所有组件对应的信息
	 * @param pk_ids     第一条记录的主键，依次递增
	 */
	public void addTc_scene_set(Connection con, String sceneId, String projectId, List allcaseSets,int pk_ids){
		// Inserts one tc_scene_set row per map in a single batch. Primary keys are assigned here
		// from pk_ids upward: with pk_ids 100 and three maps the rows get 100, 101 and 102.
		// case_name must be present, since toString on a missing value throws and the catch then
		// skips the whole batch; the other four columns accept null.
		PreparedStatement psta = null;
		String sql = new StringBuilder("insert into ").append(database)
				.append(".tc_scene_set(project_Id,fk_scene_id,case_name,fk_com_id,case_type,case_role,wl_action,pk_id) values(?,?,?,?,?,?,?,?)").toString();
		try {
			psta = con.prepareStatement(sql);
			Map allCaseSet = null;
			for (Object object : allcaseSets) {
				allCaseSet = (Map) object;
				psta.setString(1, projectId);
				psta.setString(2, sceneId);
				psta.setString(3, allCaseSet.get("case_name").toString());
				if (allCaseSet.get("fk_com_id") != null) {
					psta.setString(4, allCaseSet.get("fk_com_id").toString());
				} else {
					psta.setString(4, null);
				}
				if (allCaseSet.get("case_type") != null) {
					psta.setString(5, allCaseSet.get("case_type").toString());
				} else {
					psta.setString(5, null);
				}
				if (allCaseSet.get("case_role") != null) {
					psta.setString(6, allCaseSet.get("case_role").toString());
				} else {
					psta.setString(6, null);
				}
				if (allCaseSet.get("wl_action") != null) {
					psta.setString(7, allCaseSet.get("wl_action").toString());
				} else {
					psta.setString(7, null);
				}
				psta.setInt(8, pk_ids ++);
				psta.addBatch();
			}
			psta.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(psta !=null) psta.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * 添加场景依赖关系
	 * @param con        数据库连接
	 * @param sceneId    场景Id
	 * @param projectId  项目Id
	 * @param allcaseSets 所有依赖对应的信息
	 */
	public void addTc_scene_set_dep(Connection con, String sceneId, String projectId, List allcaseSets){
		// Inserts one tc_scene_set_dep row per map in one batch; case_name and depend are both
		// required, and a missing one throws before executeBatch, so nothing is inserted.
		PreparedStatement psta = null;
		String sql = new StringBuilder("insert into ").append(database)
				.append(".tc_scene_set_dep(project_Id,fk_scene_id,case_name,depend) values(?,?,?,?)").toString();
		try {
			psta = con.prepareStatement(sql);
			Map allCaseSet = null;
			for (Object object : allcaseSets) {
				allCaseSet = (Map) object;
				psta.setString(1, projectId);
				psta.setString(2, sceneId);
				psta.setString(3, allCaseSet.get("case_name").toString());
				psta.setString(4, allCaseSet.get("depend").toString());
				
				psta.addBatch();
			}
			psta.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(psta !=null) psta.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 添加场景参数信息
	 * @param con        数据库连接
	 * @param sceneId    场景Id
	 * @param projectId  项目Id
	 * @param allcaseSets 所有参数对应的信息
	 */
	public void addTc_scene_set_io(Connection con, String sceneId, String projectId, List allcaseSets){
		PreparedStatement psta = null;
		// This table name has no schema prefix, so it resolves against the connection's current
		// schema rather than database.
		String sql = "insert into tc_scene_set_io(project_Id,fk_scene_id,type,name,assign,value,description) values(?,?,?,?,?,?,?)";
		try {
			psta = con.prepareStatement(sql);
			Map allCaseSet = null;
			for (Object object : allcaseSets) {
				allCaseSet = (Map) object;
				psta.setString(1, projectId);
				psta.setString(2, sceneId);
				// type and name are required; assign, value and description may be null.
				psta.setString(3, allCaseSet.get("type").toString());
				psta.setString(4, allCaseSet.get("name").toString());
				if (allCaseSet.get("assign") != null) {
					psta.setString(5, allCaseSet.get("assign").toString());
				} else {
					psta.setString(5, null);
				}
				if (allCaseSet.get("value") != null) {
					psta.setString(6, allCaseSet.get("value").toString());
				} else {
					psta.setString(6, null);
				}
				if (allCaseSet.get("description") != null) {
					psta.setString(7, allCaseSet.get("description").toString());
				} else {
					psta.setString(7, null);
				}
				
				psta.addBatch();
			}
			psta.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(psta !=null) psta.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the schema name DefaultSchema.getDatabase returns for the project; every query built
	 * afterwards uses it as the table prefix.
	 */
	public void setDatabase(Integer projectId){
		this.database = com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(projectId);
	}
	// callers pass an int, which binds here rather than to setDatabase(Integer)
	@Override
	public String setDatabase(int projectId){
		// Boxes the id and delegates, then returns the schema name just stored.
		setDatabase(Integer.valueOf(projectId));
		return this.database;
	}
}
