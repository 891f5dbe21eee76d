/*
 * Reads and updates scene-run records across tc_scene_run, tc_scene_run_field and
 * tc_scene_run_data, and returns the results as net.sf.json objects. Each public method opens its
 * own Hibernate session, borrows that session's JDBC connection, runs prepared statements bound to
 * the project_id from the request JSON, and releases everything in a finally block through
 * closeSession. State 2 is the "ended" value: endRunScene writes it, and loadRunSceneList filters
 * on it. loadRunSceneDetail builds a field list, and data rows grouped by case name, for one run.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAOExtend;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class CaseSceneExtDAOExtend extends UserInfoDAO implements ICaseSceneDAOExtend{
	Logger log= Logger.getLogger(CaseSceneExtDAOExtend.class);
	public CaseSceneExtDAOExtend()
	{
		
	}
	/**
	 * Each caller pairs this with closeSession in its finally block.
	 */
	public Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	
	/**
	 * Closes the connection before the session. A SQLException from the connection close is only
	 * printed, so the session still gets closed. Either argument may be null.
	 */
	protected void closeSession(Connection conn,Session session){
		if(conn != null){
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (session != null) {
			session.close();
		}
	}
	/**
	 * The array is created on the first row, so when no run matches, the method returns null
	 * rather than an empty array. Missing "state" or "project_id" keys make getInt throw before
	 * any query runs.
	 */
	public JSONArray loadRunSceneList(JSONObject param) throws SQLException{
		JSONArray jsonArr=null;
		PreparedStatement pstmt= null;
    	Connection conn= null;
    	Session session = null;
    	ResultSet rset=null;
		try{
	    	session =  openSession();
	    	conn=session.connection();
			String sql= "select pk_id,runName,sceneName,state,start_date,end_date,username from tc_scene_run where project_id =?";
			// A state of 1 selects ended runs (state 2). Any other value selects the rest; for
			// example, state 0 adds "state != 2".
			if(param.getInt("state")==1)
				sql+=" and state = 2";
			else 
				sql+=" and state != 2";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("project_id"));
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(jsonArr == null){
					jsonArr = new JSONArray();
				}
				JSONObject json = new JSONObject();
				json.put("pk_id", rset.getInt("pk_id"));
				json.put("runName", rset.getString("runName"));
				json.put("sceneName", rset.getString("sceneName"));
				json.put("state", rset.getInt("state"));
				json.put("start_date", rset.getString("start_date"));
				json.put("end_date", rset.getString("end_date"));
				json.put("username", rset.getString("username"));
				jsonArr.add(json);
			}
        } finally {
        	// Closes in the order result set, statement, then connection and session.
        	if(rset!=null) rset.close();
        	if(pstmt!=null) pstmt.close();
           	closeSession(conn,session);
          }
		return jsonArr;
    }
	/**
	 * Runs two queries on one connection and returns "field", "data" and "head". "head" holds one
	 * case name per group in "data", in the same order.
	 */
	public JSONObject loadRunSceneDetail(JSONObject param)throws SQLException{
		String sql="";
		JSONObject returnJson = new JSONObject();
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
        ResultSet rset=null;
        List<String[]> comIds=null;
        try{
        	session=openSession();
        	conn=session.connection();
        	
        	JSONArray fieldArr = new JSONArray();
            sql="select f_index,f_field,description,comName from tc_scene_run_field where project_id = ? and fk_scene_run_id = ? order by f_index";
            log.info("fieldsql:"+sql);
            pstmt=conn.prepareStatement(sql);
            pstmt.setInt(1, param.getInt("project_id"));
            pstmt.setInt(2, param.getInt("scene_run_id"));
            rset = pstmt.executeQuery();
            // Holds the previous row's comName. Rows come ordered by f_index, so a repeated name
            // is blanked only when it follows itself. For example, A, A, B yields "A", "", "B".
            String comName=null;
            while(rset.next()){
            	JSONObject json=new JSONObject();
            	json.put("index", rset.getInt("f_index"));
            	json.put("field",rset.getString("f_field"));
            	json.put("description", rset.getString("description"));
            	if(comName!=null&&comName.equals(rset.getString("comName"))){
            		json.put("name","");
            	}
            	else{
            		json.put("name", rset.getString("comName"));
            		comName=rset.getString("comName");
            	}
            	fieldArr.add(json);
            }
            // Must close before rset is reassigned by the second query.
            rset.close();
            JSONArray dataArr = new JSONArray();
            JSONArray headArr = new JSONArray();
            // Ordering by casename makes all rows of one case adjacent, which the grouping loop
            // below depends on.
            sql = "select pk_id,d_index,d_value,state,errorInfo,caseName from tc_scene_run_data where project_id = ? and fk_scene_run_id =? order by casename,d_index";
            log.info("datasql:"+sql);
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, param.getInt("project_id"));
            pstmt.setInt(2, param.getInt("scene_run_id"));
            rset = pstmt.executeQuery();
            // columnArr gathers rows of the current caseName. When the name changes, the finished
            // group goes into dataArr and the new name into headArr. For example, rows c1, c1, c2
            // give data [[r1,r2],[r3]] and head [c1,c2].
            String caseName=null;
            JSONArray columnArr = new JSONArray();
            while(rset.next()){
            	JSONObject json = new JSONObject();
            	json.put("pk_id",rset.getInt("pk_id"));
            	json.put("index",rset.getInt("d_index"));
            	json.put("data", rset.getString("d_value"));
            	json.put("state", rset.getString("state"));
            	json.put("caseName", rset.getString("caseName"));
            	if(caseName==null){//为第一条把caseName记录下来
            		caseName = json.getString("caseName");
            		headArr.add(caseName);
            	}
            	// A null errorInfo is stored as an empty string.
            	json.put("errorInfo", rset.getString("errorInfo")==null?"":rset.getString("errorInfo"));
            	if(!caseName.equals(json.getString("caseName"))){//这里做判断，相同的caseName放在同一个Json中
    				dataArr.add(columnArr);
    				columnArr = new JSONArray();
    				caseName = rset.getString("caseName");
    				headArr.add(caseName);
    			}
            	columnArr.add(json);
            }
            // Adds the last group. With no data rows this still adds one empty array, so data is
            // [[]] while head stays empty.
            dataArr.add(columnArr);
            returnJson.put("field", fieldArr);
			returnJson.put("data", dataArr);
			returnJson.put("head", headArr);
        }finally {
        	if(rset!=null) rset.close();
        	if(pstmt!=null) pstmt.close();
           	closeSession(conn,session);
         }
		return returnJson;
	}
	/**
	 * Updates one data row in a manual-commit transaction. The update count is not checked, so
	 * flag is true even when no row matched project_id and pk_id. A SQLException reaches the
	 * caller instead of returning a flag.
	 */
	public JSONObject saveRunComInfo(JSONObject param) throws SQLException{
		JSONObject returnJson = new JSONObject();
		PreparedStatement pstmt= null;
    	Connection conn= null;
    	Session session = null;
    	try{
	    	session =  openSession();
	    	conn=session.connection();
	    	conn.setAutoCommit(false);
			String sql= "update tc_scene_run_data set state = ?,d_value = ?,errorInfo=? where project_id = ? and  pk_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("state"));
			pstmt.setString(2, param.getString("data"));
			pstmt.setString(3, param.getString("errorInfo"));
			pstmt.setInt(4, param.getInt("project_id"));
			pstmt.setInt(5, param.getInt("pk_id"));
			pstmt.executeUpdate();
			conn.commit();
			returnJson.put("flag", true);
        } finally {
        	if(pstmt!=null) pstmt.close();
           	closeSession(conn,session);
        }
		return returnJson;
	}
	public JSONObject endRunScene(JSONObject param) throws SQLException{
		JSONObject returnJson = new JSONObject();
		PreparedStatement pstmt= null;
    	Connection conn= null;
    	Session session = null;
    	try{
	    	session =  openSession();
	    	conn=session.connection();
	    	conn.setAutoCommit(false);
			String sql= "update tc_scene_run set state = ?,end_date = ? where project_id = ? and pk_id = ?";
			pstmt = conn.prepareStatement(sql);
			// 2 is the ended state that loadRunSceneList asks for when given state 1.
			pstmt.setInt(1, 2);
			pstmt.setString(2, StringUtil.getNow1());
			pstmt.setInt(3, param.getInt("project_id"));
			pstmt.setInt(4, param.getInt("pk_id"));
			pstmt.executeUpdate();
			conn.commit();
			returnJson.put("flag", true);
        } finally {
        	if(pstmt!=null) pstmt.close();
           	closeSession(conn,session);
        }
		return returnJson;
	}
}
