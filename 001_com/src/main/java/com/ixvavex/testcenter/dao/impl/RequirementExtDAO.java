/*
 * Carries out requirement work for a test management system over JDBC: reading, importing and
 * editing requirements with their history, attachments and review items, linking test cases and
 * business scenes to requirements, and copying a requirement subtree into test case groups. Most
 * methods open a Hibernate session, take its JDBC connection, point a delegate DAO at the project
 * with its setDatabase, then call that delegate or run their own SQL, and release both through
 * closeSession. SQL built here puts the database field in front of each table name, so
 * setDatabase(int) must have selected the project first. Many writing methods switch off
 * auto-commit, commit at the end and roll back on failure; where keys are generated here, they
 * come from the system DAO's counters before the writes.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRequirementDAO;
import com.ralrivo.tc.dao.ISetDAO;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.dao.inter.IRequirementExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.importer.model.ReqDataItems;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Inherits setDatabase and the username field, which copyRequirementToCase and checkReviewStatus
 * write as the acting user; openSession is overridden further down, so every session used here
 * comes from HibernateSessionFactory.
 */
public class RequirementExtDAO extends UserInfoDAO implements IRequirementExtDAO {
    /**
     * Collaborating DAOs are fetched once per instance from the factory. Each keeps its own
     * project selection, which is why the methods call the delegate's setDatabase with the project
     * id right before each delegated call instead of relying on this class's database field.
     */
    private final IRequirementDAO reqdao = DSDAOFactory.getInstance().getRequirementDAO(); 
    private final ITestCaseDAO tcdao = DSDAOFactory.getInstance().getTestCaseDAO();
    private final ISetDAO setdao = DSDAOFactory.getInstance().getSetDAO();
    private final ISystemDAO sysdao =DSDAOFactory.getInstance().getSystemDAO();
    private final ITestCaseExtDAO tcextdao = DSDAOFactory.getInstance().getTestCaseExtDAO();
    
    /**
     * Schema name placed before every table name in the SQL this class builds itself, as in
     * database + ".requirement"; it is assigned only by setDatabase(int), including the call made
     * inside isAddReview.
     */
    private String database="";

    /** Also selects the project for the methods that qualify table names with the field. */
    @Override
    public String setDatabase(int projectId) {
        // The superclass maps the project id to the schema name; keeping it here makes every later
        // query of this instance target that project until setDatabase is called with another id.
        database = super.setDatabase(projectId);
        return database;
    }
    
    private void setBaseInfo() {
    }
    
    Logger log = Logger.getLogger(RequirementExtDAO.class);
    
    
    /**调用接口添加测试集
     * 
     */
    public boolean addSetGuid(TestSet set,Vector<String> caseName,String projectid){
        // Creates a new set leaf for the project and fills it with the named cases, all on one
        // connection and one transaction.
        boolean flag=false;
        Session session= null;
        Connection conn=null;
        try {
            // The set_allset counter value taken here names the new set, so a value of 12 yields
            // the set name Set12.
            int tableId=sysdao.increaseTranIndex("set_allset", Integer.parseInt(projectid));
             session= this.openSession();
             conn=session.connection();
            // With auto-commit off, the new set leaf, each case row and its arguments become
            // visible together at the commit below, or are discarded together by the rollback in
            // the catch block.
            conn.setAutoCommit(false);
            String tablename="Set"+tableId;
            set.setSetName(tablename);
            set.setTypeTest("allset_set");
            // Both delegates are pointed at the project before use; addLeaf, getCaseInfo,
            // addCaseToSet and commitCaseArgToSet all receive this same connection and therefore
            // run inside this one transaction.
            setdao.setDatabase(Integer.parseInt(projectid));
            tcdao.setDatabase(Integer.parseInt(projectid));
            setdao.addLeaf(set,conn,projectid);
            
            List<TestSet> tcs=new ArrayList();
            // One lookup per name in the given order, so tcs lines up index by index with
            // caseName, repeated names included.
            for(int j=0;j<caseName.size();j++){
                tcs.add(tcdao.getCaseInfo(caseName.get(j),conn,projectid));
            }
            if(tcs != null && tcs.size() > 0){
                int len=tcs.size();
                for(int i=0;i<len;i++){
                    TestSet tc=tcs.get(i);
                    // The case's own name is kept in clazz and the stored name gets its list
                    // position appended, so a case list Login, Login, Logout becomes Login0,
                    // Login1, Logout2, which keeps repeated cases apart inside the set.
                    tc.setClazz(tc.getName());
                    tc.setName(tc.getName()+i);  
                    tc.setType(0);
                    setdao.addCaseToSet(set, tc,conn,projectid);
                    setdao.commitCaseArgToSet(set, tc,conn,projectid);
                }
            }
            conn.commit();
            
            
        } catch (Exception ex) {
            // Any failure reaches this block; the rollback undoes the writes made on this
            // connection, and the exception is printed rather than passed to the caller.
            try {
                conn.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ex.printStackTrace();
        }finally{
            closeSession(conn,session);
        }
        return flag;

    }

    /**检查并整理需求
     * 
     */
    @SuppressWarnings("all")
    public Object updateOrSaveReq(JSONObject jsonObject){
        // Reconciles an imported batch against the project: entries whose first reqList map has a
        // NAME already present are removed from the array and reported, the remaining ones are
        // updated when their RQID exists and inserted otherwise. The return value is the report
        // string of duplicate names, or null when none were found.
        Object returnObj = null;
         // getAllReq yields the project's RQID values as strings and getAllReqById its trimmed
         // NAME values; both build their SQL with the database field, and either returns null when
         // its query fails.
         List requirementId= getAllReq(jsonObject.getInt("projectId"));
         List requirementName = getAllReqById(jsonObject.getInt("projectId"));
         JSONArray jarray = jsonObject.getJSONArray("req");
         List updateList = new ArrayList();
         List addList = new ArrayList();
         String r = "";
         int in = 0;
         for (int j = 0; j < jarray.size(); j++) {
             JSONObject req = (JSONObject)jarray.get(j);
             // Only the first map of each entry's reqList is examined and written; its keys use
             // the RQ. prefix, the same shape getReqDataById returns.
             List reqList = req.getJSONArray("reqList");
             Map map = (Map) reqList.get(0);
             // The incoming name is trimmed to match the trimmed names from getAllReqById, so a
             // name with surrounding spaces still counts as a duplicate of the stored one.
             if (map != null && requirementName.contains(map.get("RQ.NAME").toString().trim())) {
                 // Builds the duplicate report eight names per line: the first name starts the
                 // string, later ones are appended after a comma, and when the counter passes 8 a
                 // <br> is inserted and the counter restarts at 1. Tracing names A1 to A9 gives
                 // A1,A2,A3,A4,A5,A6,A7,A8<br>,A9.
                 if (in == 0) {   
                     in = ++in;  
                     r = r + map.get("RQ.NAME").toString();                     
                 } else {
                        ++in; 
                     if(in > 8) {
                         r = r + "<br>";
                         in = 1;
                     }
                     
                     if(in < 18) {
                         r = r + "," + map.get("RQ.NAME").toString();
                     }
                     
                 }
                 // Removing shifts the following entries one slot left, so j is stepped back to
                 // examine the entry that moved into position j; without this the entry right
                 // after each duplicate would be skipped.
                 jarray.remove(j);
                 j --;
             }
         }
        if(!r.equals("")){
            returnObj = r;
        }
        for (int i = 0; i < jarray.size(); i++) {
            JSONObject req = (JSONObject)jarray.get(i);
            List reqList = req.getJSONArray("reqList");
            Map map = (Map) reqList.get(0);
            // RQID is compared as a string because getAllReq reads the column with getString; an
            // entry whose first map is null is neither updated nor inserted.
            if (map != null && requirementId.contains(map.get("RQ.RQID").toString())) {
                updateList.add(req);
            } else if(map != null) {
                addList.add(req);
            }
        }
        // Updates run on every call, but new requirements are inserted only when isModify is
        // anything other than Yes, so a modify-only call never creates rows.
        updateReqByName(updateList);
        if(!jsonObject.get("isModify").equals("Yes")) {
            saveReqByName(addList);
        }
        return returnObj;
    }
    
    /**获取所有需求id
     * 
     */
    public List getAllReq(int id){
        // The project id is concatenated into the SQL; the result holds each RQID as a string in
        // the order the database returns the rows.
        String sql = "select RQID from " + database +".requirement where project_id =" + id;
        Session session = this.openSession();
        Connection conn = session.connection();
        ResultSet rst = null;
        List pk_id = null;
        try{
            
            Statement sta = conn.createStatement();
            rst = sta.executeQuery(sql);
            // The list is created only after the query has succeeded, so a failed query returns
            // null rather than an empty list.
            pk_id = new ArrayList();
            int i = 0;
            while(rst.next()){
                pk_id.add(rst.getString("RQID"));
            }
        } 
        catch(SQLException e){
            e.printStackTrace();
            
        }
        return pk_id;
        
    }
    
    /**获取所有需求name
     * 
     */
    public List getAllReqById(int id){
        // Same query shape as getAllReq but reading NAME, despite the method name.
        String sql = "select NAME from " + database + ".requirement where project_id =" + id;
        Session session = this.openSession();
        Connection conn = session.connection();
        ResultSet rst = null;
        List pk_id = null;
        try{
            
            Statement sta = conn.createStatement();
            rst = sta.executeQuery(sql);
            // As in getAllReq, a failed query leaves the list unassigned and null is returned.
            pk_id = new ArrayList();
            int i = 0;
            while(rst.next()){
                // NAME is trimmed so the comparison in updateOrSaveReq ignores surrounding spaces;
                // a SQL NULL name stays null in the list.
                pk_id.add(rst.getString("NAME") == null ? null : rst.getString("NAME").trim());
            }
        } 
        catch(SQLException e){
            e.printStackTrace();
            
        }
        return pk_id;
        
    }
    
    
    
    
    /**更新需求
     * 
     */
    public boolean updateReqByName(List obj){
        // Rewrites each given requirement, found by RQID and PROJECT_ID, with the values of the
        // first map in its reqList, as one batch in one transaction.
        boolean ret = false;
        Session session = this.openSession();
        Connection conn = session.connection();
        
        PreparedStatement preSta = null;
        try {
            conn.setAutoCommit(false);
            //设置Statement

             String updateRequirementSql =
                 "UPDATE " + database + ".requirement SET  " +
                 "RQID=?,"+ "COVERED=?,"+ "AUTHOR=?," +
                 "PRIORITY=?," +"TYPE=? ," +"REVIEW=? ," +
                 "PARENT_ID=? ,"+ "LEVEL=? ," +
                 "DESCRIPTION=? ,"+ "THEME=? ," +
                 "REQ_RBT=? ," +
                 "TEST_ITEM=? ,"+"CREATED_USER=? ,"+
                 "CREATED_DATE=?,"+"NAME=? WHERE RQID=? and PROJECT_ID = ?";
                 

            
             // A single prepared statement serves every entry; each parameter set is queued with
             // addBatch and all of them run together at executeBatch.
             preSta = conn.prepareStatement(updateRequirementSql);
            
            //循环传入参数
            for (Object object : obj) {
                JSONObject jsonObject = (JSONObject)object;
            
                List reqList = jsonObject.getJSONArray("reqList");
                // Entries with an empty reqList add nothing to the batch. A missing key makes
                // toString throw NullPointerException, which the SQLException handler does not
                // catch, so the method exits without commit after finally has closed the statement
                // and session.
                if(reqList.size() > 0){
                    Map req = (Map) reqList.get(0);
                    // RQID is parsed to int and bound both as the new value and as the WHERE key,
                    // so each row keeps its RQID; a non-numeric RQID throws NumberFormatException,
                    // which also passes the handler by.
                    preSta.setInt(1,Integer.parseInt(req.get("RQ.RQID").toString()));
                    preSta.setString(2,req.get("RQ.COVERED").toString());
                    preSta.setString(3,req.get("RQ.AUTHOR").toString());
                    preSta.setString(4,req.get("RQ.PRIORITY").toString());
                    preSta.setString(5,req.get("RQ.TYPE").toString());
                    preSta.setString(6,req.get("RQ.REVIEW").toString());
                    preSta.setString(7,req.get("RQ.PARENT_ID").toString());
                    preSta.setString(8,req.get("RQ.LEVEL").toString());
                    preSta.setString(9,req.get("RQ.DESCRIPTION").toString());
                    preSta.setString(10,req.get("RQ.THEME").toString());
                    preSta.setString(11,req.get("RQ.REQ_RBT").toString());
                    preSta.setString(12,req.get("RQ.TEST_ITEM").toString());
                    preSta.setString(13,req.get("RQ.CREATED_USER").toString());
                    // CREATED_DATE and the other columns are bound as text, leaving conversion to
                    // the column types to the database.
                    preSta.setString(14,req.get("RQ.CREATED_DATE").toString());
                    preSta.setString(15,req.get("RQ.NAME").toString());
                    preSta.setInt(16,Integer.parseInt(req.get("RQ.RQID").toString()));
                    preSta.setString(17,req.get("RQ.PROJECT_ID").toString());
                    preSta.addBatch();
                }
 
            }
            
            // All queued updates run here; an SQLException from any of them reaches the catch
            // block, which rolls back the whole transaction.
            preSta.executeBatch();
                 
            
             
            
            conn.commit();         
            ret = true;
        }  catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            ret = true;
        } finally {
            try {
                if(preSta != null){
                    preSta.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            
            closeSession(conn,session);
        }

        return ret;
    }
    
    
    /**保存需求
     * 
     */
    public boolean saveReqByName(List obj){
        // Inserts each given requirement as a new row, taking RQID from the input rather than from
        // a counter, as one batch in one transaction; entries with an empty reqList are skipped.
        boolean ret = false;
        Session session = this.openSession();
        Connection conn = session.connection();
        
        PreparedStatement preSta = null;
        try {
            conn.setAutoCommit(false);
            //设置Statement

             String updateRequirementSql =
                 "INSERT INTO " + database + ".requirement ("+
                 "PROJECT_ID,NAME,"+
                 "COVERED,AUTHOR,"+
                 "PRIORITY,TYPE,"+
                 "REVIEW,PARENT_ID,"+
                 "LEVEL,DESCRIPTION,"+
                 "THEME,FILENAME,"+
                 "REQ_RBT,TEST_ITEM,"+
                 "CREATED_USER,CREATED_DATE,"+
                 "RQID) values"+
                 " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                 

            
             preSta = conn.prepareStatement(updateRequirementSql);
            
            //循环传入参数
            for (Object object : obj) {
                JSONObject jsonObject = (JSONObject)object;
            
                List reqList = jsonObject.getJSONArray("reqList");
                if(reqList.size() > 0){
                    Map zj = (Map) reqList.get(0);
                    // PROJECT_ID is parsed to int while RQID, parameter 17, is bound as text.
                    // Unlike updateReqByName the insert also writes FILENAME, so every map needs
                    // an RQ.FILENAME key or toString throws NullPointerException.
                    preSta.setInt(1,Integer.parseInt(zj.get("RQ.PROJECT_ID").toString()));
                    preSta.setString(2, zj.get("RQ.NAME").toString());
                    preSta.setString(3,zj.get("RQ.COVERED").toString());
                    preSta.setString(4,zj.get("RQ.AUTHOR").toString());
                    preSta.setString(5,zj.get("RQ.PRIORITY").toString());
                    preSta.setString(6,zj.get("RQ.TYPE").toString());
                    preSta.setString(7,zj.get("RQ.REVIEW").toString());
                    preSta.setString(8,zj.get("RQ.PARENT_ID").toString());
                    preSta.setString(9,zj.get("RQ.LEVEL").toString());
                    preSta.setString(10,zj.get("RQ.DESCRIPTION").toString());
                    preSta.setString(11,zj.get("RQ.THEME").toString());
                    preSta.setString(12,zj.get("RQ.FILENAME").toString());
                    preSta.setString(13,zj.get("RQ.REQ_RBT").toString());
                    preSta.setString(14,zj.get("RQ.TEST_ITEM").toString());
                    preSta.setString(15,zj.get("RQ.CREATED_USER").toString());
                    preSta.setString(16,zj.get("RQ.CREATED_DATE").toString());
                    preSta.setString(17,zj.get("RQ.RQID").toString());
                    preSta.addBatch();
                }
 
            }
            
            // As in updateReqByName, the whole batch runs here and any SQLException rolls back
            // every queued insert.
            preSta.executeBatch();
                 
            
             
            
            conn.commit();         
            ret = true;
        }  catch (SQLException e) {
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            ret = true;
        } finally {
            try {
                if(preSta != null){
                    preSta.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            
            closeSession(conn,session);
        }

        return ret;
    }

    /**
     * 删除需求及用例
     */

    public synchronized boolean deleRequirement(JSONObject reqJson) throws SQLException {

        // Deletes a requirement subtree through the delegate unless some descendant is under
        // review; synchronized keeps two deletions on this instance from interleaving.
        Session session = null;
        Connection conn = null;
        Statement pstmt = null;
        
        // Filled by reqdao.deleRequirement with details of the removed nodes and handed to
        // saveDeletedDataList once the session is closed.
        List deleteNodeInfo=new ArrayList();
        try{
        	setBaseInfo();
            session = this.openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            pstmt = conn.createStatement();
            // The check walks every descendant of rid using this class's database field, so
            // setDatabase must already have selected the project. When a descendant has review
            // above 0 the method returns false before anything is deleted, and finally still
            // closes the statement and session.
            if(!checkReqChildrenIsReview(reqJson.getInt("rid"),pstmt,reqJson.getString("pid"))){
                return false;
            }
            reqdao.setDatabase(reqJson.getInt("pid"));
            reqdao.deleRequirement(reqJson,deleteNodeInfo,pstmt);
             conn.commit();
        }catch(Exception ex){
        	ex.printStackTrace();
        }finally{
            if(pstmt!=null){
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            closeSession(conn,session);
        }
        // Deleted nodes are recorded only when the delegate reported some, and only after the
        // connection and session have been closed.
        if(deleteNodeInfo.size()>0){
            saveDeletedDataList(2,deleteNodeInfo,reqJson.getString("userName"),reqJson.getInt("pid"));
        }
        
        return true;
    }
    
    /**
     * Builds a node carrying only the requirement id so the delegate can find its history for the
     * given date; returns false when anything throws.
     */
    public boolean deleteHirstory(int reqid,String projectid,String date){
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = this.openSession();
            conn = session.connection();
            RequirementTreeNode node = new RequirementTreeNode();
            node.setRqid(reqid);
            pstmt =  conn.prepareStatement("");
            reqdao.setDatabase(Integer.parseInt(projectid));
            reqdao.deleteHistoryFromDB(node,  pstmt,date,Integer.parseInt(projectid));
            conn.commit();
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }finally{
            try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
            closeSession(conn,session);
        }
        return true;
    }
    
    /**
     * Removes one requirement's history for a date through the delegate overload that takes the
     * project id as text; failures are rolled back and printed, not rethrown.
     */
    public void deleteHistoryFromDB(String rqid,String date,String projectid) {
        Session session = null;
        Connection conn = null;
        try {

            session = this.openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            RequirementTreeNode node = new RequirementTreeNode();
            node.setRqid(Integer.parseInt(rqid));
            reqdao.setDatabase(Integer.parseInt(projectid));
            reqdao.deleteHistoryFromDB(node, date,projectid);
            conn.commit();
        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ex.printStackTrace(); 
        }finally{
            closeSession(conn,session);
        }
    }
    /**
     * Runs the delegate's deleteRqid for the case name inside one transaction; failures are
     * printed here and not rethrown.
     */
    public void deleteRqid(String casename,String projectid) throws Exception{
    	Session session = null;
        Connection conn = null;
        try {

            session = this.openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            tcdao.setDatabase(Integer.parseInt(projectid));
            tcdao.deleteRqid(casename,conn,projectid);
            conn.commit();
        }catch(Exception ex){
        	ex.printStackTrace();
        }finally{            
        	closeSession(conn,session);           
        }
    }
    
    /**
     * Returns the delegate's map for the requirement and user; when anything throws, the exception
     * is printed and null is returned, since rs is never assigned.
     */
    public Map getAll(int rqid,String username,Integer projectid) throws Exception{
    	Map rs = null;
    	Session session= null;
        Connection conn=null;
        
        try {
            session = this.openSession();
            conn = session.connection();
            setBaseInfo();
            reqdao.setDatabase(projectid);
            return reqdao.getRequirementByPrentId(rqid,username,conn,projectid);
        }catch(Exception  ex){
        	ex.printStackTrace();
        }finally{
             closeSession(conn,session);
        }
        
        return rs;
        
    }

    /*查询业务场景和对应的测试用例
     *
     */
    public Map getSceneAll(int req_id,String username, Integer projectid) throws Exception {
        // Unlike getAll, exceptions from the delegate reach the caller; the finally block still
        // closes the connection and session.
        Session session = null;
        Connection conn = null;
        try {
            session = this.openSession();
            conn = session.connection();
            setBaseInfo();
            reqdao.setDatabase(projectid);

            return reqdao.getSceneByPrentId(req_id,username,conn,projectid);
        } finally {
            closeSession(conn,session);
        }
    }
     
    
    /**
     * Delegates straight to the test case extension DAO with an empty second argument; no session
     * is opened here.
     */
    public List getAllCase(String groupname,String projectid) throws Exception{
        return tcextdao.getAll(groupname,"",projectid);
    }
    
    /**
     * Group names come from the set delegate, which reads them on this method's connection.
     */
    public Vector<String> getAllGroupName(String projectid) throws Exception{
        Vector<String> vc=null;
        Session session= this.openSession();
        Connection conn=session.connection();
        setdao.setDatabase(Integer.parseInt(projectid));
        vc=setdao.getAllGroupName(conn,projectid);
        closeSession(conn,session);
        return vc;
        
    }
    /**
     * The delegate collects nodes into its own tree vector, so it is cleared first; without that,
     * a second call would return the nodes of earlier calls too. The vector returned is the
     * delegate's object itself, so the next getAllNode call clears what an earlier caller still
     * holds.
     */
    public Vector<String> getAllNode(String projectid) throws Exception{
        Vector<String> vc=null;
        Session session =null;
        Connection conn=null;
        try {
            session=this.openSession();
            conn=session.connection();
            reqdao.setDatabase(Integer.parseInt(projectid));
            reqdao.getTreeVector().clear();
            reqdao.getAllNode(conn,projectid);
            vc=reqdao.getTreeVector();
        } finally {
            closeSession(conn,session);
        }
        return vc;
    }
    public Vector getCaseByRqid(Vector v,Integer projectid){
        Vector<String> vc=null;
        Session session= this.openSession();
        Connection conn=session.connection();
        tcdao.setDatabase(projectid);
        vc=tcdao.getCaseByRqid(v,conn,projectid);
        closeSession(conn,session);
        return vc;
        
    }
    public Vector initCaseList(int id,int rqid,String projectid){
        Vector<String[]> vc=null;
        Session session= this.openSession();
        Connection conn=session.connection();
        tcdao.setDatabase(Integer.parseInt(projectid));
        vc=tcdao.initCaseList(id,rqid,conn,projectid);
        closeSession(conn,session);
        return vc;
        
    }
    /**
     * Answers false also when the check throws, so a failed check reads the same as not
     * duplicated.
     */
    public boolean isSetDuplicated(String setName,String projectid){
        boolean flag=false;
        Session session=this.openSession();
        Connection conn=session.connection();
        try {
            setdao.setDatabase(Integer.parseInt(projectid));
            flag=setdao.isSetDuplicated(setName,conn,projectid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeSession(conn,session);
        return flag;
    }
    
    public void storeHistoryUpdate(int rqid,int type,String projectid) {
    }
    
    
    
    /**
     * The stream is handed to the delegate unchanged, with fileLen as its length; the write is
     * committed, or rolled back with false returned when it throws.
     */
    public boolean storeRequirementAccessory(int rqid,InputStream ins,String filename,int fileLen,Integer projectid) throws SQLException{
        boolean flag=false;
        Session session= null;
        Connection conn=null;
        try {
            session= this.openSession();
            conn=session.connection();
            
            conn.setAutoCommit(false);
            reqdao.setDatabase(projectid);
            reqdao.storeRequirementAccessory(rqid,ins,filename,fileLen,conn,projectid);
            conn.commit();
        } catch (Exception ex) {
            conn.rollback();
        	ex.printStackTrace();
        	return false;
        }finally{
            closeSession(conn,session);
        }
        return true;
    }
    
    /**
     * The next value of the requirement counter becomes the node's RQID before storing, replacing
     * any id the node had; synchronized keeps calls on this instance one at a time. Failures are
     * rolled back and only the exception message is logged.
     */
    public synchronized void storeTreeNodeToDB(RequirementTreeNode node,Integer projectid,String userName) throws SQLException {
        Session session = null;
        Connection conn = null;
        try{
            int maxRQID=sysdao.increaseTranIndex("requirement",projectid);
            node.setRqid(maxRQID);
            
              session = this.openSession();
              conn=session.connection();
              conn.setAutoCommit(false);
              setBaseInfo();
              reqdao.setDatabase(projectid);
              reqdao.storeTreeNodeToDB(node,conn,projectid,userName);
              conn.commit();
        } catch(Exception ex){
            conn.rollback();
            log.error(ex.getMessage());
        }finally{
            closeSession(conn,session);  
        }      
    }
    
    
    /**
     * Returns the delegate's level value; exceptions reach the caller after finally has closed the
     * session.
     */
    public int getLevel(int reqId,Integer projectid) throws Exception{
    	Session session=null;
    	Connection conn=null;
    	try{
    		session = this.openSession();
            conn = session.connection();
            reqdao.setDatabase(projectid);
            return reqdao.getlevel(reqId,conn,projectid);
    	}catch(Exception ex){
            throw ex;
    	}finally{
                closeSession(conn,session);
            }
    }
    
    
    /**
     * 根据ID查出需求
     */
    public List getReqList(int reqid,Integer projectid,String lang) throws Exception {
        Session session=null;
        Connection conn=null;
        try{
            session = this.openSession();
            conn = session.connection();
            reqdao.setDatabase(projectid);
            return reqdao.getReqInfo(reqid,conn,projectid,lang);
        } finally {
            closeSession(conn,session);
        }
    }
    
    public boolean ishaveReqName(String ReqName,Integer projectid) throws Exception{
    	Session session=null;
        Connection conn=null;
        try{
            session = this.openSession();
            conn = session.connection();
            reqdao.setDatabase(projectid);
            return reqdao.isReqName(ReqName,conn,projectid);
        } finally {
            closeSession(conn,session);
        }
    	
    }
    
    
    /**
     * Nothing is written unless vecReqHis has entries; with a null or empty vector the method
     * returns true without updating the requirement.
     */
    public boolean updateRequirementToDB(RequirementTreeNode node,Vector vecReqHis) throws Exception{
        Session session = null;
        Connection conn = null;
        Integer projectid=node.getProjectId();
        try {
            if(vecReqHis!=null&&vecReqHis.size()>0){
                // One reqhis id per history entry is taken from the counter as a block; entries
                // use consecutive ids from the returned value, so a returned 50 with three entries
                // gives 50, 51 and 52.
                int pkId=sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(),projectid);
                session = this.openSession();
                conn = session.connection();
                reqdao.setDatabase(projectid);
                reqdao.updateRequirement(node,conn,projectid);
                List<ReqHistoryModel> addReqList=new ArrayList<ReqHistoryModel>();
                 // The requirement update ran on the connection opened just before; the history
                 // rows use a second, newly opened connection with auto-commit off, committed
                 // after addHistoryByField.
                 session = this.openSession();
                 conn = session.connection();
                 conn.setAutoCommit(false);
                for(int i=0;i<vecReqHis.size();i++){
                    // Each vector entry must be a HistoryModel; fillModel turns it into a history
                    // row for this node with the next id of the block.
                    HistoryModel hisModel=(HistoryModel) vecReqHis.get(i);
                    ReqHistoryModel model=fillModel(node,pkId++,hisModel);
                    addReqList.add(model);
                }
                reqdao.addHistoryByField(conn,addReqList);
                 conn.commit();
                 return true;
            }
        } catch(Exception ex) {
            conn.rollback();
            throw ex;
        } finally {
            closeSession(conn,session);
        }
        return true;
    }
    
    /**
     * Updates one status field per history entry, chosen by the entry's index, and writes a
     * history row for each, all in one transaction; with a null or empty vector nothing happens.
     */
    public void updateRequirementStatus(RequirementTreeNode node,Vector vecReqHis) throws Exception{
        Session session = null;
        Connection conn = null;
        Integer projectid=node.getProjectId();
        try {
            if(vecReqHis!=null&&vecReqHis.size()>0){
                int pkId=sysdao.increaseTranLenIndex("reqhis", vecReqHis.size(),projectid);
                
                List<ReqHistoryModel> addReqList=new ArrayList<ReqHistoryModel>();
                 session = this.openSession();
                 conn = session.connection();
                 conn.setAutoCommit(false);
                for(int i=0;i<vecReqHis.size();i++){
                    HistoryModel hisModel=(HistoryModel) vecReqHis.get(i);
                    reqdao.setDatabase(projectid);
                    // The entry's index selects which field of the node the delegate writes; the
                    // same index picks the field label in fillModel.
                    reqdao.updateRequirementStatus(hisModel.getIndex(),node,conn);
                    ReqHistoryModel model=fillModel(node,pkId++,hisModel);
                    addReqList.add(model);
                }
                reqdao.addHistoryByField(conn,addReqList);
                 conn.commit();
            }
        } catch (Exception ex) {
            conn.rollback();
            ex.printStackTrace();
        } finally {
            closeSession(conn,session);
        }
    }
    
    /**
     * Copies the requirement id, project, user and old and new values into a history row, and
     * labels the changed field by index: 0 requirement name, 1 theme, 2 coverage, 3 priority, 4
     * type, 5 review, 6 file, 7 RBT risk value, 8 description. Any other index leaves the field
     * label unset.
     */
    private ReqHistoryModel fillModel(RequirementTreeNode node,int pkId,HistoryModel hisModel){
        ReqHistoryModel model=new ReqHistoryModel();
        model.setFkReqId(node.getRqid());
        model.setProjectId(node.getProjectId());
        model.setUserName(node.getUserName());
        model.setPkId(pkId);
        model.setInitValue(hisModel.getOldValue());
        model.setUpdateValue(hisModel.getNewValue());
        switch (hisModel.getIndex()) {
        case 0:
            model.setUpdateField("需求名称");
            break;
        case 1:
            model.setUpdateField("主题");
            break;
        case 2:
            model.setUpdateField("覆盖度");
            break;
        case 3:
            model.setUpdateField("优先级");
            break;
        case 4:
            model.setUpdateField("类型");
            break;
        case 5:
            model.setUpdateField("评审");
            break;
        case 6:
            model.setUpdateField("文件");
            break;
        case 7:
            model.setUpdateField("RBT 需求风险值");
            break;
        case 8:
            model.setUpdateField("描述");
            // For a description change both stored values are replaced by a fixed
            // description-modified label, so the history row never holds description text.
            model.setInitValue("描述修改");
            model.setUpdateValue("描述修改");
            break;


        default:
            break;
        }
        return model;
    }
    
    
    
    
    
    
    
	/**
	 * Updates the requirement and then writes one history entry per value in types, all in one
	 * transaction; a failure is rolled back and printed.
	 */
	public boolean updateRequirementToDB(int flag,RequirementTreeNode node,Object s,int[] types,Integer projectid,String userName) throws SQLException{
        Session session = null;
        Connection conn = null;
        try {
              session = this.openSession();
              conn = session.connection();
              conn.setAutoCommit(false);
              reqdao.setDatabase(projectid);
              reqdao.updateRequirement(node,conn,projectid);
              if(types!=null&&types.length>0){
                  int len=types.length;
                  for (int i = 0; i < len; i++) {
                      reqdao.storeHistoryUpdate(node,types[i],conn,projectid,userName);
                  }
              }
              
              conn.commit();         
            
            
        }  catch (Exception ex) {
            conn.rollback();
            ex.printStackTrace();
            return true;
        } finally {
            closeSession(conn,session);
        }

        return true;
    }
    
    
    
    
    
    /**
     * Relinks test cases to requirement id: position i pairs tableNames.get(i) with
     * casenames.get(i), so casenames needs at least as many entries as tableNames. All deletions,
     * relinks and status refreshes share one transaction and are rolled back together on failure.
     */
    public boolean updateRqid(Vector<String> tableNames , Vector<String> casenames,int id,String projectid){
        Session session = this.openSession();
        Connection conn = session.connection();
        try{
            conn.setAutoCommit(false);
            if(casenames != null && casenames.size() > 0){
              tcdao.setDatabase(Integer.parseInt(projectid));
               for(int i = 0; i < tableNames.size(); i++){
                   
                   tcdao.deleteCaseByRq(tableNames.get(i),projectid,id,conn);//先删除一条需求对应一个用例的特殊情况        
                   tcdao.updateRqid(tableNames.get(i), casenames.get(i), id,conn,projectid);
                   tcdao.updateReqStatus(conn,projectid,String.valueOf(id));
               } 
            }
            conn.commit();
        }catch(Exception ex){
            try {
                conn.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        	ex.printStackTrace();  
        }finally{
            closeSession(conn,session);
            
        }
    return true;
}
    /**
     * Returns the delegate's result when the removal and status refresh commit; any exception
     * rolls back and gives false.
     */
    public boolean deleteCaseByRq(String tableName,String projectid,int reqid){
        boolean flag = true;
        Session session = this.openSession();
        Connection conn = session.connection();
        try{
            conn.setAutoCommit(false);
            tcdao.setDatabase(Integer.parseInt(projectid));
            flag = tcdao.deleteCaseByRq(tableName, projectid, reqid,conn);
            tcdao.updateReqStatus(conn,projectid,String.valueOf(reqid));
            conn.commit();
        }catch(Exception ex){
            try {
                conn.rollback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }finally{
        	closeSession(conn,session);           
        }
    return flag;
}
    
    
    
    
    /**
     * The node passed to the delegate carries only the requirement id; the session is closed
     * whether or not the lookup throws.
     */
    public Vector<String[]> getHistoryUpdate(int rqid,Integer projectid,String update_date) throws Exception{
        Vector<String[]> vc=null;
        Session session=null;
        Connection conn=null;
        try {
            session=openSession();
            conn=session.connection();
            RequirementTreeNode node=new RequirementTreeNode();
            node.setRqid(rqid);
            reqdao.setDatabase(projectid);
            vc=reqdao.getHistoryUpdate(node,conn,projectid,update_date);
        } finally {
           closeSession(conn,session); 
        }
        return vc;     
    }
    
    
    public boolean deleteRequirementAccessory(int rqid,String projectid){
        boolean flag = false;
        return flag;
        
        
    }
    
    public List getRequirementAccessory(int rqid,String projectid){
        List list = null;
        Session session=null;
        Connection conn=null;
        try {
            session=this.openSession();
            conn=session.connection();
            RequirementTreeNode node = new RequirementTreeNode();
            node.setRqid(rqid);
            reqdao.setDatabase(Integer.parseInt(projectid));
            list = reqdao.getRequirementAccessory(rqid,conn,projectid);
        } finally {
            closeSession(conn,session);
        }
        return list;
        
        
    }
    
    /**
     * Builds a slash-separated path of requirement names from the top of the tree down to reqid by
     * following parent ids upward level - 1 times. For a level-3 node Login under Auth under
     * System, vec collects Login, Auth, System, and the reversed join gives /System/Auth/Login. A
     * reqid that is not found gives null.
     */
    public String getReqTreeStruts(int reqid,Integer projectid) throws Exception{
    	String filePath="";
    	Session session=null;
    	Connection conn=null;
    	try {
    		session = this.openSession();
            conn = session.connection();
    		Vector<String> vec = new Vector<String>();
    		RequirementTreeNode node = getRequirementTreeNodeList(reqid,conn,projectid);
    		if(node == null){
    			return null;
    		}
    		String name = node.getName();
    		vec.add(name);
    		int level = node.getLevel();
    		for(int i = (level-1); i >= 1;i--){
    			int parentId = node.getParentRqid();
    			node = getRequirementTreeNodeList(parentId,conn,projectid);
    			name = node.getName();
    			if(node != null && name != null){
    				vec.add(name);
    			}
       		}
    		for(int i = (vec.size() - 1); i >= 0 ; i--){
    			filePath += "/" + vec.get(i);
    		}
            return filePath;
        } catch(Exception ex) {
            throw ex;
        } finally {
            closeSession(conn,session);
        }
    }
    
    
    /**
     * Mirrors the selected requirement with its ancestors and descendants as test case groups in
     * allcase: groups already present by name under the same parent are reused, every level from
     * the first missing one downward is created with a fresh id, and the new groups are inserted
     * in one batch. synchronized keeps two copies on this instance from taking ids and inserting
     * at the same time.
     */
    public synchronized String copyRequirementToCase(int reqid,String projectid) throws Exception {
		String parentGroup = "-1";	//父节点名称
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        try {
            // parentId follows the group at the current depth, starting at 0 for the top of the
            // allcase tree, and ids is the next id to hand out. isoperator turns true at the first
            // level with no existing group; after that no lookups are made, because nothing can
            // yet exist below a group given a fresh id.
            int parentId = 0;
            int ids = 0;
            boolean isoperator = false;
            List<ReqDataItems> addGroupList = new ArrayList<ReqDataItems>();	//存放新增的用例组list
            ReqDataItems  selectNode = null;		//选中节点
            if(reqid != 0){
                Vector<ReqDataItems> nodeVc = new Vector<ReqDataItems>();
                // getSelectNode builds the whole requirement tree in memory, so the parent links
                // of selectNode lead up to a root node with reqid 0.
                selectNode = getSelectNode(Integer.parseInt(projectid),reqid);
               if(selectNode == null){
                    throw new Exception("出现异常，没有选中节点 ");
                }
              //预留的用例组id个数：选中节点的层级加上其下所有子节点个数
                int caseGroupCount = selectNode.getLevel()+1;
                // caseGroupCount starts at level + 1 and getChildCount adds one per descendant, so
                // a node at level 2 with three descendants requests 6 ids; ids go unused when some
                // groups already exist.
                caseGroupCount = getChildCount(selectNode,caseGroupCount);
                
                // The id block is taken before the session opens; new groups receive ids, ids + 1
                // and so on in the order they are added.
                ids = sysdao.increaseTranLenIndex("allcase",caseGroupCount, Integer.parseInt(projectid));
                ReqDataItems parentNode = (ReqDataItems) selectNode.getParent();
                nodeVc.add(selectNode);
                // Collects the selected node and then each ancestor, stopping at the root whose
                // reqid is 0 or at a null parent, so nodeVc runs from the selected node up to its
                // topmost requirement ancestor.
                while(true){
                    if(parentNode != null){
                        if(parentNode.getReqid() == 0){
                            break;
                        }    
                        nodeVc.add(parentNode);               
                    }else{
                        break;
                    }
                    parentNode = (ReqDataItems) parentNode.getParent();  
                }
                session = this.openSession();
            	conn = session.connection();
            	conn.setAutoCommit(false);
            	stmt = conn.createStatement();
                if(nodeVc != null && nodeVc.size() > 0){
                    int level = nodeVc.size();
                    // Walks nodeVc from the top ancestor down. Example: chain System, Auth, Login
                    // where groups System and Auth exist; both lookups succeed and parentId
                    // becomes Auth's pk_id. Login is missing, so it gets the current ids value
                    // under that parent with group name Auth, parentId becomes that id and
                    // isoperator turns true.
                    for(int j = level-1; j >= 0; j--){
                        ReqDataItems rootnode = nodeVc.get(j);
                        int tmpgroupid = 0;
                        // The assignment inside the condition runs the lookup only while
                        // isoperator is false; short-circuiting skips it once a level has been
                        // created.
                        if(isoperator == false && (tmpgroupid = isCaseGroupExist(parentId,rootnode.getName(),stmt,projectid))!= -1){
                            parentId = tmpgroupid;
                            parentGroup = rootnode.getName();
                        }else{
                            isoperator = true;
                            rootnode.setParentId(parentId);
                            rootnode.setReqid(ids);
                            // The group name recorded for a new group is its parent's name, or -1
                            // when it sits at the top with no existing parent group.
                            rootnode.setGroup(parentGroup);
                            addGroupList.add(rootnode);
                            parentId = ids;
                            ids++;
                            parentGroup = rootnode.getName();	
                        }
                    }
                }else{
                    return "fail";
                }
            }else{
                // With reqid 0 no ancestor chain is built, and a new node with rqid 0 and name -1
                // is passed to addCaseGroup.
                selectNode = new ReqDataItems();
                selectNode.setRqid(0);  
                selectNode.setName("-1");      
            }

            
            // Descendants of the selected node continue from the parentId, next id and isoperator
            // state reached at the selected node, and are appended to addGroupList.
            addCaseGroup(selectNode,stmt,ids,addGroupList,projectid,parentId,isoperator);
           
            int len = addGroupList.size();
            if(len > 0){
            	// Each new group is inserted with its assigned id as pk_id, RQID fixed at -1, its
            	// parent group's name as GROUP_NAME, the current user and time, its parent's id
            	// and level 0; TABLE_NAME, VERSION and DESCRIPTION stay NULL.
            	String sqlstr="insert into " + database +".allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
            	log.info(sqlstr);
            	pstmt = conn.prepareStatement(sqlstr);
                for(int k = 0; k < len; k++){
                    ReqDataItems childGroup = (ReqDataItems) addGroupList.get(k);
                    int i = 1;
                    pstmt.setInt(i++, childGroup.getReqid());
                    pstmt.setInt(i++, Integer.parseInt(projectid));
                    pstmt.setInt(i++, -1);
                    pstmt.setString(i++, childGroup.getGroup());
                    pstmt.setString(i++, childGroup.getName());
                    pstmt.setString(i++,username);
                    pstmt.setTimestamp(i++,StringUtil.getNow());
                    pstmt.setInt(i++, childGroup.getParentId());
                    pstmt.addBatch();
                    // Flushes the batch after rows 0 to 100 and then after every further hundred;
                    // the executeBatch below sends the rest. With 250 groups the three sends carry
                    // 101, 100 and 49 rows.
                    if (k != 0 && k % 100 == 0)
                    {
                    	pstmt.executeBatch();
                    }
                }

                pstmt.executeBatch();
            }
            conn.commit();
        } catch (Exception ex) {
            // Everything inserted on this connection is rolled back and the exception is passed on
            // to the caller.
            conn.rollback();
        	throw ex;
        } finally {   

            stmt.close();
            closeSession(conn,session);           
        }
        return "success";
    }
    /**
     * Loads every requirement of the project ordered by level and parent_id, links them into a
     * tree under a new root with reqid 0, then searches it depth-first for reqId. Returns the
     * matching node with its parent and children set, or null when nothing matches or anything
     * throws.
     */
    public ReqDataItems getSelectNode(int projectId,int reqId) throws Exception {  
        Session session = null;
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet rset = null;
        int createCaseGroupId=0;
        ReqDataItems root=new ReqDataItems();
        root.setReqid(0);
        ReqDataItems tmpRoot=root;
        ReqDataItems selectNode = null;
        try{
            session= this.openSession();
            conn=session.connection();
            String sql="select rqid,name,level,parent_Id from " + database +".requirement " +
                    " where project_id = "+projectId+" order by level,parent_id";
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
        int childIndex;
        int level=0;
        // Because rows arrive level by level and grouped by parent, a cursor node (tmpRoot) and
        // the current depth (level) locate each parent: a row at the current depth whose parent is
        // the cursor is attached directly; one at the current depth with another parent is
        // attached to the matching sibling of the cursor, which becomes the cursor; a row at a new
        // depth is attached to the matching child of the cursor and level is increased.
        while(rset.next()){
            ReqDataItems child = new ReqDataItems();
            child.setName(rset.getString("name"));
            child.setReqid(rset.getInt("rqid"));
            child.setLevel(rset.getInt("level"));
            child.setParentId(rset.getInt("parent_Id"));
            System.out.println("....name:"+child.getName()
                              +"......level:"+child.getLevel()
                              +"....parentId:"+child.getParentId());
           
          if(child.getLevel() == level&&child.getParentId()==tmpRoot.getRqid()){
                //当前等级与当前层级相同,
                tmpRoot.setChild(child);
                child.setParent(tmpRoot);
            }else if(child.getLevel() == level){
                //同一层级但父节点不是当前节点，在兄弟节点中查找父节点
                ReqBean parentNode = tmpRoot.getParent();
                List<ReqBean> tmproots = parentNode.getChildren();
                if (tmpRoot.getReqid()==child.getParentId()){
                    tmpRoot.setChild(child);
                    child.setParent(tmpRoot);
                }else{
                    for(childIndex = 0; childIndex < tmproots.size(); childIndex++){
                        tmpRoot = (ReqDataItems) tmproots.get(childIndex);
                        if(tmpRoot.getReqid() == child.getParentId()){  
                            tmpRoot.setChild(child);
                            child.setParent(tmpRoot);
                            break;
                        }
                    }
                }
                
            }
            else{
                
                childIndex = 0;
                List<ReqBean> tmproots = null;
                if(level ==0){
                    tmproots = tmpRoot.getChildren();
                }else{
                    ReqBean parentNode = tmpRoot.getParent();
                    tmproots = tmpRoot.getChildren();
                }

                for(; childIndex < tmproots.size(); childIndex++){
                    tmpRoot = (ReqDataItems) tmproots.get(childIndex);
                    if(tmpRoot.getReqid() == child.getParentId()){  
                        tmpRoot.setChild(child);
                        child.setParent(tmpRoot);
                        break;
                    }
                }
                level ++;
            }
    }
    
        // Depth-first search over the root's children in list order; the first node whose reqid
        // matches is returned.
        int len = root.getChildren().size();
        for(int i = 0; i < len; i++){
            ReqDataItems child = (ReqDataItems) root.getChildren().get(i);
            if(child.getReqid() == reqId){
                selectNode = child;
            }else if(child.getChildren() != null && child.getChildren().size()>0){
                selectNode = getSelectNode(child,reqId);
            }
            if(selectNode != null){
                return selectNode;
            }
        }
        }catch(Exception ex){
            ex.printStackTrace();
        } finally {
            rset.close();
            stmt.close();
            conn.close();
        }
    
        return selectNode;
       
    }
    
    /**
     * Recursive part of the search: returns the first child with reqId, otherwise the first match
     * found inside a child's subtree, otherwise null.
     */
    private ReqDataItems getSelectNode(ReqDataItems parentNode,int reqId){
        int len = parentNode.getChildren().size();
        ReqDataItems selectNode = null;
        for(int i = 0; i < len; i++){
            ReqDataItems child = (ReqDataItems) parentNode.getChildren().get(i);
            if(child.getReqid() == reqId){
                return child;
            }else if(child.getChildren() != null && child.getChildren().size()>0){
                selectNode = getSelectNode(child,reqId);
            }
            if(selectNode != null){
                return selectNode;
            }
        }
        return selectNode;
    }
        
    //获取选中节点以下节点个数
    private int getChildCount(ReqDataItems root,Integer count){
        // Adds one to count for every descendant of root, depth-first. Example: count 3 and two
        // children, the first having one child: 3 becomes 4, then 5 inside the first child, then 6
        // for the second child. A root whose child list is null yields 0 instead of the count
        // passed in.
        if(root.getChildren() == null){
            return 0;
        }
        int len = root.getChildren().size();
        System.out.println("...."+root.getName()+"..节点个数："+len);
        for(int i = 0; i < len; i++){
            ReqDataItems child = (ReqDataItems) root.getChildren().get(i);
            count = count + 1;
            if(child.getChildren() == null){
                System.out.println("....."+child.getName()+"..节点个数：0" );
            }else if(child.getChildren().size()>0){
                count=getChildCount(child,count);
            }
        }
        return count;
    }
      /**
       * Follows group parents by name level times through getCaseParentByName. Returns true only
       * when the parent reached at step level is named -1; returns false when an earlier step
       * reaches null or -1, when the last step gives another name, or when level is below 1.
       */
      private Boolean isCaseGroupExist(String tmpgroupname,int level,Connection conn,String projectid)throws  SQLException{
    	  for(int i = 1;i <= level;i++){
    		  if(i == level){
    			  tcdao.setDatabase(Integer.parseInt(projectid));
    			  tmpgroupname = tcdao.getCaseParentByName(tmpgroupname,conn,projectid);
    			  if("-1".equals(tmpgroupname)){
    				  return true;
    			  }
    		  }else{
    			  tmpgroupname = tcdao.getCaseParentByName(tmpgroupname,conn,projectid);
    			  if (tmpgroupname == null || "-1".equals(tmpgroupname)){
    				  return false;
    			  }
    		  }
    	  }
    	
          return false;

      }
      
      /**
       * Runs the delegate lookup on the caller's connection, which stays the caller's to close;
       * only the prepared statement made here is closed here. The node is null when the delegate
       * finds none, which getReqTreeStruts checks.
       */
      public RequirementTreeNode getRequirementTreeNodeList(int reqid,Connection conn,Integer projectid)throws Exception{
          PreparedStatement pstmt = null;
          RequirementTreeNode node = null;
          try{
              pstmt = conn.prepareStatement("");
              reqdao.setDatabase(projectid);
              node = reqdao.getRequirementTreeNodeById(reqid, pstmt,projectid);
          } finally {
              pstmt.close();
          }
          return node;
      }
      
      /**
       * Same lookup as getRequirementTreeNodeList but on a session of its own, closed before
       * returning.
       */
      public RequirementTreeNode RequirementTreeNodeById(int reqid,Integer projectid)throws Exception{
          Session session=null;
          Connection conn=null;
          RequirementTreeNode node = null;
          try {
              session =this.openSession();
              conn=session.connection();
              node = getRequirementTreeNodeList( reqid,conn,projectid);
          } finally {
              closeSession(conn,session);
          }
          return node;
      }
      
      
      public String getCaseByRqid(int rqid,Integer projectId) throws Exception{
          Session session=null;
          Connection conn=null;
          String name=null;
          try {
              session=openSession();
              conn=session.connection();
              reqdao.setDatabase(projectId);
              name=reqdao.getCaseByRqid(rqid,conn,projectId);
              return name;
          } finally {
              closeSession(conn,session); 
          }
      }
      
      
    /**
     * Every method in this class obtains its session through this override.
     */
    @Override
    public Session openSession() {
        Session session = HibernateSessionFactory.getSession();
        return session;
    }
    
    /**
     * The JDBC connection is closed before the session that supplied it; either argument may be
     * null, and a failure closing the connection is printed without keeping the session from
     * closing.
     */
    public void closeSession(Connection conn,Session session) {
        if(conn != null){
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(session !=null){
            session.close();
        }
    }

    /**
     * Lists each scene of the requirement with its linked test cases, left-joined so a scene
     * without cases still yields one row. For such a row getInt gives 0 for the null case id and
     * is_Invalidation, and caseName becomes an empty string. Rows are ordered by scene id.
     */
    public List querySceneCase(String rqId, String projectId) throws Exception {
        Session session = null;
        Connection conn = null;

        List list = new JSONArray();
        // rqId and projectId are parsed while the SQL is built, outside the try block, so a
        // non-numeric value throws NumberFormatException straight to the caller.
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append("select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name,  cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description")
        .append(" from " + "(select fk_req_id,scene_name,pk_id from ")
        .append(database+".tc_req_scene where project_Id = ")
        .append(Integer.parseInt(projectId)).append(" and fk_req_id = ")
        .append(Integer.parseInt(rqId) + ") sc")
        .append(" left join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from "+ database+".allcase where project_Id =")
        .append(Integer.parseInt(projectId)).append(") cs on sc.pk_id = cs.fk_scene_id")
        .append(" order by sc.pk_id");

       Statement  stmt = null;
        ResultSet rSet = null;

        try {
            session =this.openSession();
            conn=session.connection();
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(sbSQL.toString());
            log.info("SQL querySceneCase"+sbSQL.toString());


            while(rSet.next()) {
                JSONObject map = new JSONObject();
                map.put("reqId", rSet.getInt("fk_req_id"));
                map.put("sceneName", rSet.getString("scene_name"));
                map.put("caseId", rSet.getInt("pk_id"));
                map.put("caseName", rSet.getString("name") == null ? "" : rSet.getString("name"));
                map.put("caseDesc", rSet.getString("description"));
                map.put("caseRBT", rSet.getString("case_RBT"));
                map.put("isInvalidate", rSet.getInt("is_Invalidation"));
                map.put("audState", rSet.getString("auditing_state"));
                list.add(map);
            }

        } catch(SQLException sqle) {
            // On a query error the SQL and message are logged and the rows read so far are
            // returned.
            log.error("SQL querySceneCase" + sbSQL.toString() + sqle.getMessage());
        } finally {
            try {
                if (rSet != null) rSet.close();
            } catch (Exception e) {
            }

            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
        return list;
    }

    /*get the bugs handled by a user in a project
     *@param int projectId the PK of project
     *@param int userId the PK of the handling user
     *@return List List has Map
     */
    public List queryBugNotice(int projectId,int userId) throws Exception {
        // Lists bugs of the project whose handler is userId, one map per bug.
        Session session = null;
        Connection conn = null;

        List list = new FastList();

        // A project id of -1 is queried as 0.
        projectId = projectId == -1 ? 0 : projectId;

        // Picklist memo joins turn the resolution, status, severity and priority codes into
        // descriptions, and the user table turns reporter and handler ids into usernames; the left
        // joins keep bugs without a match, with nulls in those columns.
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append(" select bug.id,bug.bug_new_id,bug.alias,bug.summary,bug.status,bug.date_submitted,bug.last_updated, ")
        .append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution, ")
        .append(" memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc, ")
         .append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc, ")
         .append(" user_reporter.username reporter,user_handler.username handler ")
         .append(" from " +database+".bug_table bug ")
         .append(" left join " +database+".tx_pklistmemo memo_resolution ")
         .append(" on  memo_resolution.tx_value = bug.resolution and memo_resolution.plname = 'bug_table_resolution' ")
         .append(" left join " +database+".tx_pklistmemo memo_status ")

         .append(" on  memo_status.tx_value = bug.status and memo_status.plname = 'bug_table_status' ")
         .append(" left join " + database+".tx_pklistmemo memo_severity ")
         .append(" on  memo_severity.tx_value = bug.severity and memo_severity.plname = 'bug_table_severity'")
         .append(" left join " + database+".tx_pklistmemo memo_priority ")
         .append(" on  memo_priority.tx_value = bug.priority and memo_priority.plname = 'bug_table_priority'")
         .append(" left join  " +database+".user_table user_reporter ")
         .append(" on  bug.reporter_id = user_reporter.id")
         .append(" left join  " +database+".user_table user_handler ")
         .append(" on  bug.handler_id = user_handler.id")
         .append(" where bug.project_id =  " +projectId)
         .append(" and bug.handler_id  = " +userId);
        Statement stmt = null;
        ResultSet rSet = null;

        try {
            session =this.openSession();
            conn=session.connection();
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(sbSQL.toString());

            log.info("SQL querySceneCase"+sbSQL.toString());
            while(rSet.next()) {
                // Only part of the selected columns reach the map: priority_desc, handler and
                // last_updated are read by the query but not returned.
                Map map = new HashMap();
                map.put("bugId", rSet.getInt("bug.id"));
                map.put("bugNewId", rSet.getInt("bug.bug_new_id"));
                map.put("bugAlias", rSet.getString("bug.alias"));
                map.put("bugSummary", rSet.getString("bug.summary"));
                map.put("severity", rSet.getString("severity_desc"));
                map.put("resolution", rSet.getString("reso_desc"));
                map.put("status", rSet.getString("status_desc"));
                map.put("reporter", rSet.getString("reporter"));
                map.put("reportedDate", rSet.getString("bug.date_submitted"));
                list.add(map);
            }

        } catch(SQLException sqle) {
            log.info("SQL querySceneCase" + sbSQL.toString()+ sqle.getMessage());
        } finally {
            try {
                if (rSet != null) rSet.close();
            } catch (Exception e) {
            }

            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
        return list;
    }

    /*get bug details of the scene cases by projectID & SCENE_ID or REQ_ID
     *@param int projectId the PK of project
     *@param int fkId the PK of fkId(SCENE_ID|REQ_ID)
     *return type =1 query scene fkId = sceneID else fkId = reqId
     */
    public List querySceneCaseBug(int type,int fkId,int projectId) throws Exception {
        Session session = null;
        Connection conn = null;
        List list = new JSONArray();
        StringBuffer sbSQL = new StringBuffer();


        sbSQL.append(" select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc, ");
        sbSQL.append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc, ");
         sbSQL.append(" user_reporter.username reporter,user_handler.username handler from ");
        sbSQL.append(" (select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name, cs.name, ");
        sbSQL.append(" bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated, ");
        sbSQL.append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution ");
        // The inner subquery keeps only scene, case and bug combinations that match on project and
        // ids, so cases without bugs do not appear at all.
        sbSQL.append(" from " +database+".tc_req_scene sc," +database+".allcase cs," +database+".bug_table bug ");
        sbSQL.append(" where sc.project_id = cs.project_id and sc.pk_id = cs.fk_scene_id ");
                sbSQL.append(" and sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case ");
        sbSQL.append(" left join " +database+".tx_pklistmemo memo_resolution ");
        sbSQL.append(" on  memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ");
        sbSQL.append(" left join " + database+".tx_pklistmemo memo_status ");
        sbSQL.append(" on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' ");
         sbSQL.append(" left join " +database+".tx_pklistmemo memo_severity ");
         // Of the four picklist joins, only severity also requires the memo row's project_Id to
         // equal -1.
         sbSQL.append(" on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and memo_severity.project_Id="+-1);

         sbSQL.append(" left join " + database+".tx_pklistmemo memo_priority ");
         sbSQL.append(" on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' ");
         sbSQL.append(" left join  " +database+".user_table user_reporter ");
         sbSQL.append(" on  scene_case.reporter_id = user_reporter.id ");
         sbSQL.append(" left join  " +database+".user_table user_handler ");
         sbSQL.append(" on  scene_case.handler_id = user_handler.id ");
        // The quote opened after project_id = is closed by whichever append follows, so both
        // branches are needed for valid SQL; type 1 filters by scene id, any other type by
        // requirement id.
        sbSQL.append(" where scene_case.project_id = '" +projectId);
        // query bug info by scene_id
        if (type == 1){
            sbSQL.append("' and scene_case.scene_id = " +fkId);
        }else{
        // query bug info by rq_id
            sbSQL.append("' and scene_case.fk_req_id = " +fkId);
        }
        Statement stmt = null;
        ResultSet rSet = null;

        try {
          session =this.openSession();
          conn=session.connection();
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(sbSQL.toString());
            log.debug("SQL querySceneCaseBug"+sbSQL.toString());

            while(rSet.next()) {
                JSONObject map = new JSONObject();
                map.put("sceneId", rSet.getInt("scene_id"));
                map.put("sceneName", rSet.getString("scene_name"));
                map.put("caseId", rSet.getInt("case_id"));
                map.put("caseName", rSet.getString("name"));
                map.put("bugId", rSet.getString("bug_new_id"));
                map.put("bugAlias", rSet.getString("alias"));
                map.put("statusDesc", rSet.getString("status_desc"));
                map.put("resoDesc", rSet.getString("reso_desc"));
                map.put("severityDesc", rSet.getString("severity_desc"));
                map.put("priorityDesc", rSet.getString("priority_desc"));
                // getDate returns null for SQL NULL, and toString on it throws
                // NullPointerException, which the SQLException handler does not catch, so a bug
                // without submitted or updated date ends the whole query with that exception.
                map.put("dateSubmitted", rSet.getDate("date_submitted").toString());
                map.put("lastUpdated", rSet.getDate("last_updated").toString());
                map.put("reporter", rSet.getString("reporter"));
                map.put("handler", rSet.getString("handler"));
                list.add(map);
            }

        } catch(SQLException sqle) {
            // An SQL error is logged at debug level with only the SQL text, and the rows read so
            // far are returned.
            log.debug("SQL querySceneCaseBug"+sbSQL.toString());
        } finally {
            try {
                if (rSet != null) rSet.close();
            } catch (Exception e) {
            }

            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
        return list;
    }

    /*向业务场景中批量添加相关的测试用例,
     * @param Vector pkIds 测试用例ID
     * @param Vector caseNames 测试用例name
     * @param Integer sceneId 业务场景sceneId
     * return String
     */
    @SuppressWarnings("unchecked")
    public String addSceneRelatedCase(Vector pkIds, Vector caseNames, Integer sceneId,String projectid) {
        Session session = null;
        Connection conn = null;

        // caseIds collects the cases that pass the checks; nothing is linked until every case in
        // pkIds has passed, because each rejection returns its message straight away.
        List<String> caseIds = new ArrayList<String>();
        Integer projectId = Integer.valueOf(projectid);
        try {
            session = this.openSession();
            conn = session.connection();
            reqdao.setDatabase(Integer.parseInt(projectid));
            //获取业务场景的全组件模块
            List<Integer> sceneComIds = reqdao.getSceneCom(conn, sceneId, projectId);
            //获取第一条用例的组件模块
            List<Integer> caseComId0 = null;
            // The first case's component ids serve as the reference only when several cases are
            // linked; a single case needs no comparison.
            if (pkIds.size() > 1) {
                caseComId0 = reqdao.getCaseCom(conn, Integer.parseInt(pkIds.get(0).toString()), projectId);
            }
            boolean sceneCom = false;
            boolean sceneCase = false;
            int select=0;//0未执行，1、2、3对应下面三种场景情况的写入方式
            // sceneCom tells whether the scene already has component modules and sceneCase whether
            // it already has cases; together they pick the rule applied to every case, so select
            // ends up as 1, 2 or 3 for the whole batch.
            sceneCom = reqdao.checkSceneBCom(conn, sceneId, projectId);
            sceneCase = reqdao.checkSceneBAllCase(conn, sceneId, projectId);
            List allcaseSets = reqdao.getAllCaseSetBySceneId(conn,sceneId.toString(),projectId.toString());
            if (pkIds != null && pkIds.size() > 0) {
                for (int i = 0; i < pkIds.size(); i++) {
                    String pkId = (String) pkIds.get(i);
                    //判断业务场景组件模块存在与否
                    if (!sceneCom && !sceneCase) {//业务场景没有组件模块,直接插入                      
                        if(pkIds.size()==1){//只有一条时直接添加该用例以及它的测试集，测试集引用
                            caseIds.add(pkId);
                            select=1;
                        }else if(pkIds.size()>1){
                            //如果有相同的组件模块则插入 否则提示组件模块必须相同
                            List<Integer> caseComIds = reqdao.getCaseCom(conn, Integer.parseInt(pkId), projectId);
                            // Every component id of the case must be among the first case's; a
                            // case with an empty component list is accepted without comparison.
                            if (caseComId0 != null && caseComIds.size()>0) {
                                boolean casecomId = false;
                                for (Integer caseComId : caseComIds) {
                                    if(!caseComId0.contains(caseComId)){
                                        casecomId = true;
                                        break;
                                    }
                                }
                                if (!casecomId) {
                                    //添加数据到指定场景
                                    caseIds.add(pkId); 
                                    select = 1;
                                }else{
                                    return "用例间的组件模块必须相同!";
                                }
                            }else{
                                caseIds.add(pkId); 
                                select = 1;
                            }
                        }
                    } else if(sceneCom==false){//业务场景没有组件模块但已有用例，用例不能存在依赖组件
                        // With cases but no components in the scene, a case that has dependent
                        // component sets rejects the whole request.
                        boolean scenecase = reqdao.checkAllCaseSetByCaseID(conn,Integer.parseInt(pkId),projectId);
                        if (scenecase) {
                            select=0;
                            return "用例存在依赖组件!";
                        } else {
                            caseIds.add(pkId);
                            select = 2;
                        }
                    }else if(sceneCom){//业务场景有组件模块，用例组件模块必须在其中
                        boolean scenecase = false;
                        List<Integer> caseComIds = reqdao.getCaseCom(conn, Integer.parseInt(pkId), projectId);
                        // Every component of the case must already belong to the scene, otherwise
                        // the whole request is rejected.
                        for (Integer caseComId : caseComIds) {
                            if(sceneComIds.contains(caseComId)==false){
                                scenecase = true;
                                break;
                            }
                        }
                        if (scenecase) {
                            return "用例组件模块与场景组件模块必须相同!";
                        } else {
                            caseIds.add(pkId);
                            select =3;
                        }
                    }

                }
               //需要关闭session之后再次开启
               closeSession(conn,session);
               // One allcase id per case set found on the scene is taken from the counter,
               // starting at pk_id, and passed to addTc_scene_set together with those sets.
               int pk_id = sysdao.increaseTranLenIndex("allcase", allcaseSets.size(), projectId);              
                try {
                    session = this.openSession();
                    conn = session.connection();
                    // Mode 1 links the cases and also adds the scene's set, set dependency and set
                    // IO rows and updates the requirement coverage; modes 2 and 3 only link the
                    // cases.
                    if(select==1){
                        reqdao.addCaseBySceneId(caseIds, sceneId, conn, projectId);
                        reqdao.addTc_scene_set(conn, sceneId.toString(), projectId.toString(), allcaseSets, pk_id);
                        reqdao.addTc_scene_set_dep(conn, sceneId.toString(), projectId.toString(), reqdao.getAllCaseSetDepBySceneId(conn, sceneId.toString(), projectId.toString()));
                        reqdao.addTc_scene_set_io(conn, sceneId.toString(), projectId.toString(),reqdao.getAllCaseSetIOBySceneId(conn,sceneId.toString(),projectId.toString()));
                        reqdao.updateReqCoverage(conn, projectId, sceneId);
                    }
                    if(select==2||select==3){
                        reqdao.addCaseBySceneId(caseIds, sceneId, conn, projectId);
                    }
                    conn.commit();
                }catch(SQLException e){
                    conn.rollback();
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            log.debug("addSceneRelatedCase" + ex.getMessage());
            return "用例关联失败！";
        } finally {
            closeSession(conn,session);
        }
        return "success";
    }

    /**
     * Returns at most one map for the requirement, with coverage, priority, type and review codes
     * turned into labels by indexing RequirementTreeNode's arrays with the stored number; priority
     * and type labels depend on lang. The review label sits under the key reivew. No row gives an
     * empty list; any exception, including a code outside its array, gives null.
     */
    public List queryRQMInfo( int rqid,String projectId,String lang) throws Exception {
        Session session = null;
        Connection conn = null;

        PreparedStatement stmt = null;
        ResultSet rs = null;
        List list = new FastList();

        try {

        // project_id is bound as a parameter while rqid, an int, is concatenated into the SQL.
        String sql="select NAME,THEME,COVERED,PRIORITY,TYPE,REVIEW,REQ_RBT,DESCRIPTION,created_user,created_date from " + database +".requirement where project_id=? and RQID=" + rqid;

        session = this.openSession();
        conn = session.connection();
        stmt = conn.prepareStatement(sql);
        stmt.setString(1, projectId);
        rs = stmt.executeQuery();

        if(rs.next()){
            Map map = new HashMap();
            map.put("name",rs.getString("NAME"));
            map.put("theme",rs.getString("THEME"));

            map.put("covered", RequirementTreeNode.requirementCover[rs.getInt("COVERED")]);

            map.put("priority",
                    RequirementTreeNode.requirementPriority(lang)[rs.getInt("PRIORITY")]);
            map.put("type", RequirementTreeNode.requirementType(lang)[rs.getInt("TYPE")]);

            map.put("reivew",RequirementTreeNode.requirementReview[rs.getInt("REVIEW")]);
            map.put("rbt",rs.getString("REQ_RBT"));
            map.put("desc",rs.getString("DESCRIPTION"));
            map.put("createdUser",rs.getString("created_user"));
            map.put("createdDate",rs.getString("created_date"));
            list.add(map);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }finally {
            try {
                if (rs != null) rs.close();
            } catch (Exception e) {
            }

            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
        return list;
    }

    /**
     * Returns the bug with its text description, picklist descriptions including reproducibility,
     * and reporter and handler names as at most one map; bugName and bugAlias both carry the
     * alias. deadline is added only when set, while a null submitted or updated date throws
     * NullPointerException out of the method.
     */
    public List queryBugBaseInfo(int bugId,int projectId) throws Exception {
        Session session = null;
        Connection conn = null;
        List list = new FastList();
        StringBuffer sbSQL = new StringBuffer();

        sbSQL.append(" select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc,")
             .append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc,memo_reprodu.tx_desc reprodu_desc,")
             .append(" user_reporter.username reporter,user_handler.username handler from ")
             .append(" (select bug.project_id,bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated,deadline, ")
             .append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution,bug.reproducibility,bug.summary,txt.description ")
             .append(" from " +database+".bug_table bug," +database+".bug_text_table txt ")
             .append(" where bug.id = txt.id ) scene_case ")
             .append(" left join " +database+".tx_pklistmemo memo_resolution ")
             .append(" on  memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ")
             .append(" left join " +database+".tx_pklistmemo memo_status ")
             .append(" on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' ")
             .append(" left join " +database+".tx_pklistmemo memo_severity ")
             .append(" on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and  memo_severity.project_id=" +-1)
             .append(" left join " +database+".tx_pklistmemo memo_priority ")
             .append(" on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' ")
             .append(" left join " +database+".tx_pklistmemo memo_reprodu ")
             .append(" on  memo_reprodu.tx_value = scene_case.reproducibility and memo_reprodu.plname = 'bug_table_reproducibility' ")
              .append(" left join  " +database+".user_table user_reporter ")
              .append(" on  scene_case.reporter_id = user_reporter.id ")
              .append(" left join  " +database+".user_table user_handler ")
              .append(" on  scene_case.handler_id = user_handler.id ")
             .append(" where scene_case.project_id = " +projectId)
             .append(" and scene_case.id = " +bugId);

         Statement stmt = null;
        ResultSet rSet = null;

        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(sbSQL.toString());
            log.info("SQL querySceneCaseBug"+sbSQL.toString());
            while(rSet.next()) {
                Map map = new HashMap();
                map.put("bugID", rSet.getInt("bug_new_id"));
                map.put("bugName", rSet.getString("alias"));
                map.put("summary", rSet.getString("summary"));
                map.put("description", rSet.getString("description"));
                map.put("bugAlias", rSet.getString("alias"));
                map.put("statusDesc", rSet.getString("status_desc"));
                map.put("resoDesc", rSet.getString("reso_desc"));
                map.put("reproduDesc", rSet.getString("reprodu_desc"));
                map.put("severityDesc", rSet.getString("severity_desc"));
                map.put("priorityDesc", rSet.getString("priority_desc"));
                map.put("dateSubmitted", rSet.getDate("date_submitted").toString());
                map.put("lastUpdated", rSet.getDate("last_updated").toString());
                if (rSet.getDate("deadline") != null) {
                    map.put("deadline", rSet.getDate("deadline").toString());
                }
                map.put("reporter", rSet.getString("reporter"));
                map.put("handler", rSet.getString("handler"));
                list.add(map);
            }
        } catch(SQLException sqle) {
            log.debug("SQL querySceneCaseBug"+sbSQL.toString());
        } finally {
            try {
                if (rSet != null) rSet.close();
            } catch (Exception e) {
            }

            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
        return list;
    }

    /*查询需求评审发起人
     *return 发起人userId
     */
    public Object queryReqVieSponsor(Object obj) throws SQLException {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Object userId = null;
        String sql = "select default1 from " + database+
        ".tc_req_review where project_id = ? and fk_rq_id = ?";
        // obj must be a HashMap with projectId and reqId whose string forms are integers. The
        // value returned is default1 of the first matching review row, the column addReqReview
        // fills with the creator, or null when the requirement has no review rows.
        HashMap req_review = (HashMap)obj;
        ps = con.prepareStatement(sql);

        ps.setInt(1, Integer.parseInt(req_review.get("projectId").toString()));
        ps.setInt(2, Integer.parseInt(req_review.get("reqId").toString()));
        rs = ps.executeQuery();
        if(rs.next()){
            userId = new Object();
            userId = rs.getString("default1");
        }
        rs.close();
        ps.close();
        closeSession(con,session);
        return userId;
    }

    /**
     * Lists the review items of the requirement with each reviewer's id and name; the user columns
     * are null, and id reads as 0, when the reviewer is not in the project's user list or is not
     * enabled.
     */
    public List queryReqReviewItems(int reqId,int projectId,Integer user) throws Exception {
        Session session = null;
        Connection  conn = null;

        List list = new JSONArray();
        StringBuffer sbSQL = new StringBuffer();

        sbSQL.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.id,usr.username ");
        // flag is 1 on items whose reviewer equals user, computed by the SQL if function; with
        // user null every flag is 0.
        if (user != null) {
            sbSQL.append(", if(review.reviewer="+user+",1,0) flag ");
        } else {
            sbSQL.append(", 0 flag ");
        }
        sbSQL.append(" FROM "+database+".tc_req_review review ")
             .append(" left join "+database+".project_user_list_table user_list ")
                .append(" on review.project_id = user_list.project_id and review.reviewer = user_list.user_id ")
             .append(" left join "+database+".User_table usr ")
                .append("  on user_list.user_id = usr.id and usr.enabled=1 ")
                .append(" where review.project_id = ").append(projectId)
                .append(" and review.fk_rq_id =  ").append(reqId);
        
        Statement stmt = null;
        ResultSet rSet = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(sbSQL.toString());
            log.debug("SQL queryReqReviewItems"+sbSQL.toString());
            while(rSet.next()) {
                JSONObject map = new JSONObject();
                map.put("itemId", rSet.getInt("pk_id"));
                map.put("status", rSet.getString("status"));
                map.put("remark", rSet.getString("remark"));
                Date reveview = rSet.getDate("review_datetime");
                if(reveview != null){
                    map.put("reviewTime", reveview.toString());
                }
                map.put("userid", rSet.getInt("id"));
                map.put("username", rSet.getString("username"));
                map.put("flag", rSet.getInt("flag"));
                list.add(map);
            }
        } catch(SQLException sql) {
            log.debug("SQL queryReqReviewItems"+sbSQL.toString()+sql.getMessage());
        } finally {
            try {
                if (rSet != null) rSet.close();
            } catch (Exception e) {
            }

            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
        return list;
    }

    /*检查需求评审状态
     */
    public boolean checkReviewStatus(int reqId,int projectId) throws Exception {
        // Counts review items of the requirement with status 0 or 2. When there are none, the
        // requirement's review field is set to 2, a history row is written and true is returned;
        // otherwise false is returned and nothing changes.
        boolean checkedStatus = true;
        Session session = null;
        Connection  conn = null;
        StringBuffer sbSQL = new StringBuffer();


        sbSQL.append(" select count(review.status) num from  "+database+".tc_req_review review");
        sbSQL.append(" where review.project_id = ").append(projectId);
        sbSQL.append(" and review.fk_rq_id =  ").append(reqId);
        sbSQL.append(" and review.status in (0,2)");

        Statement stmt = null;
        ResultSet rSet = null;
        try {
            // The id for the history row is taken from the reqhis counter before the check runs,
            // whether or not the row is written.
            int pkId = sysdao.increaseTranIndex("reqhis", projectId);
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(sbSQL.toString());
            log.debug("SQL checkReviewStatus"+sbSQL.toString());
            if(rSet.next() && rSet.getInt("num") > 0){
            	checkedStatus = false;
            }
            if(checkedStatus) {
            	RequirementTreeNode node = new RequirementTreeNode();
                node.setRqid(reqId);
                node.setProjectId(projectId);
            	node.setReview(2);
                reqdao.setDatabase(projectId);
                // Index 5 is the one fillModel labels as the review field, so the delegate writes
                // the node's review value 2 there.
                reqdao.updateRequirementStatus(5,node,conn);
                Timestamp date = StringUtil.getNow();
                		
                sbSQL.delete(0, sbSQL.length());
                // The history row's field label is review, its old value under review and its new
                // value reviewed; author and time are bound, the other values are concatenated.
                sbSQL.append(" insert into "+database+".tc_req_history (pk_id,project_id,update_field,initial_value,update_value,update_author,update_date,fk_req_id) values( ");
                sbSQL.append(pkId+",");
                sbSQL.append(projectId+",'");
                sbSQL.append("评审','");
                sbSQL.append("评审中','");
                sbSQL.append("已评审',");
                sbSQL.append("?,?,");
                sbSQL.append(reqId);
                sbSQL.append(")");
                log.info("addReqHistory "+sbSQL.toString());
                PreparedStatement historyStmt = conn.prepareStatement(sbSQL.toString());
                try {
                    historyStmt.setString(1, username);
                    historyStmt.setTimestamp(2, date);
                    historyStmt.execute();
                } finally {
                    historyStmt.close();
                }
            }
            
			conn.commit();
        } catch (SQLException sqle) {
 			log.error("SQL checkReviewStatus"+sbSQL.toString()+sqle.getMessage());
 		} finally {
            try {
                if (rSet != null) rSet.close();
            } catch (Exception e) {
            }
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
        return checkedStatus;

}
    /*查询当前用户的评审任务
     */
    public List queryRQMTask(int projectId,int userId) throws Exception {
        // Lists requirements that have a review item of status 0 assigned to userId, one map per
        // item.
        Session session = null;
        Connection  conn = null;

        List list = new FastList();
        StringBuffer sbSQL = new StringBuffer();

        sbSQL.append(" select rqm.rqid,review.pk_id,rqm.name,rqm.theme,review.status from ")
             .append(database+".requirement rqm ")
             .append(" inner join "+database+".tc_req_review review ")
                .append(" on rqm.project_id = review.project_id and rqm.rqid = review.fk_rq_id ")
                .append(" where review.status = 0 ")
                .append(" and rqm.project_id = ").append(projectId)
             .append(" and review.reviewer = ").append(userId);
        Statement stmt = null;
        ResultSet rSet = null;

        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            rSet = stmt.executeQuery(sbSQL.toString());
            log.debug("SQL queryRQMTask"+sbSQL.toString());
            while(rSet.next()) {
                Map map = new HashMap();
                map.put("reqId", rSet.getInt("rqm.rqid"));
                map.put("itemId",rSet.getInt("review.pk_id"));
                map.put("name", rSet.getString("rqm.name"));
                map.put("theme", rSet.getString("rqm.theme"));
                map.put("status", rSet.getInt("review.status"));
                list.add(map);
            }

        } catch(SQLException sqle) {
            log.debug("SQL queryRQMTask"+sbSQL.toString()+sqle.getMessage());
        } finally {
            try {
                if (rSet != null) rSet.close();
            } catch (Exception e) {
            }

            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
        return list;
    }

    /**
     * Creates one review item of status 0 per entry in detail, each for reqId with the creator in
     * default1 and the current time as review_deadline. Ids come from the requirement counter as
     * one consecutive block. The returned array gives each item's id and reviewer, with flag 1
     * where the reviewer is the creator, so creator must be a numeric string for Integer.parseInt.
     */
    public JSONArray addReqReview(JSONObject param,int projectId) throws Exception {
        int reqId = param.getInt("reqId");
        String creator = param.getString("creator");
        JSONArray jsonArr = new JSONArray();
        StringBuffer sbSQL = new StringBuffer();
        Timestamp time = StringUtil.getNow();
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            JSONArray jsonArray = null;
            JSONObject jsonObj = null;
            if(param.get("detail") != null){
                jsonArray = JSONArray.fromObject(param.get("detail"));
                int pkId = sysdao.increaseTranLenIndex("requirement",jsonArray.size(),projectId);
                session = this.openSession();
                conn = session.connection();
                sbSQL.append("insert into "+database+".tc_req_review(pk_id,project_id,reviewer,status,review_deadline,default1,fk_rq_id)");
                sbSQL.append(" value (?,?,?,?,?,?,?)");
                pstmt = conn.prepareStatement(sbSQL.toString());
                Iterator<JSONObject> it = jsonArray.iterator();
                while (it.hasNext()) {
                    jsonObj = it.next();
                    int reviewer = jsonObj.getInt("reviewer");
                    pstmt.setInt(1,pkId);
                    pstmt.setInt(2,projectId);
                    pstmt.setInt(3,reviewer);
                    pstmt.setInt(4,0);
                    pstmt.setTimestamp(5,time);
                    pstmt.setString(6,creator);
                    pstmt.setInt(7,reqId);
                    pstmt.addBatch();
                    JSONObject json = new JSONObject();
                    // pkId++ puts the id just bound into the result and advances to the next id of
                    // the block.
                    json.put("itemId", pkId++);
                    json.put("reviewer", reviewer);
                    if (reviewer == Integer.parseInt(creator)) {
                        json.put("flag", 1);
                    } else {
                        json.put("flag", 0);
                    }

                    jsonArr.add(json);
                }
            }
            pstmt.executeBatch();
            log.info(sbSQL.toString());
            conn.commit();
        } catch (Exception ex) {
            log.error("addReqReview 新增评审项"+ex.getMessage());
            throw ex;
        } finally {
            try {
                if (pstmt != null) pstmt.close();
            } catch (Exception e) {
            }
            
            closeSession(conn,session);
        }
        return jsonArr;
    }

    /**
     * Deletes review items of the requirement, narrowed by the optional reviewId and creator
     * parameters; with neither present, every review item of the requirement is deleted.
     */
    public void deleteReview(JSONObject param,int projectId) throws Exception {
        int reqId = param.getInt("reqId");

        StringBuffer sbSQL = new StringBuffer();
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            session = this.openSession();
            conn = session.connection();
            stmt = conn.createStatement();
            sbSQL.append("delete from "+database+".tc_req_review where ");
            sbSQL.append(" project_id = ").append(projectId);
            sbSQL.append(" and fk_rq_id = ").append(reqId);

            if(param.get("reviewId") != null){
            	String[] pkIds = param.getString("reviewId").split(";");
            	sbSQL.append(" and status = 0");
                // The leading 0 keeps the IN list valid, and each id passes through
                // Integer.parseInt before it is appended: reviewId 12;15 becomes pk_id in
                // (0,12,15), with status 0 also required. A non-numeric id throws before the
                // delete runs, and the handler logs it.
                sbSQL.append(" and pk_id in (0");
                for(String value:pkIds){
                	sbSQL.append(",").append(Integer.parseInt(value));
                }
                sbSQL.append(")");
            }
            if(param.get("creator") != null){
                int creator = param.getInt("creator");
                // Only items whose default1 equals the creator are deleted, the column in which
                // addReqReview stores who created the item.
                sbSQL.append(" and default1 = '").append(creator).append("'");
            }
            stmt.executeUpdate(sbSQL.toString());
            log.info(sbSQL.toString());
            conn.commit();
        } catch (Exception ex) {
            log.error("deleteReview 删除评审项"+ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
    }

    /**
     * Sets status, remark and review time on the single item reviewId of reqId. The time is
     * written as a quoted literal from Timestamp.toString and only the remark is bound; failures
     * are logged and printed, not rethrown.
     */
    public void reviewReqItems(JSONObject param,int projectId) {
        int reqId = param.getInt("reqId");
        int reviewId = param.getInt("reviewId");
        int status = param.getInt("status");
        String remark = param.getString("remark");
        Timestamp time = StringUtil.getNow();
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            session = this.openSession();
            conn = session.connection();
            StringBuffer sbSQL = new StringBuffer();
            sbSQL.append(" update "+database+".tc_req_review set ");
            sbSQL.append(" status = ").append(status);
            sbSQL.append(", remark = ?");
            sbSQL.append(", review_datetime ='").append(time);
            sbSQL.append("' where project_id = ").append(projectId);
            sbSQL.append(" and fk_rq_id =  ").append(reqId);
            sbSQL.append(" and pk_id =  ").append(reviewId);
            stmt = conn.prepareStatement(sbSQL.toString());
            stmt.setString(1, remark);
            stmt.executeUpdate();
            log.info(sbSQL.toString());
            conn.commit();
        } catch (Exception ex) {
            log.error("reviewReqItems 评审需求"+ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
    }

    /**
     * Applies one status and remark to many review items; each detail entry names its reqId and
     * itemId, and the reviewer condition leaves items of other reviewers untouched. Without detail
     * the batch is empty and nothing changes.
     */
    public void batchReviewReqItems(JSONObject param,int projectId) throws Exception {
        int status = param.getInt("status");
        int reviewer = param.getInt("reviewer");
        String remark = param.getString("remark");
        JSONArray jsonArray = null;
        JSONObject jsonObj = null;
        Timestamp time = StringUtil.getNow();
        Session session = null;
        Connection conn = null;
        PreparedStatement pst = null;
        try {
            session = this.openSession();
            conn = session.connection();
            StringBuffer sbSQL = new StringBuffer();
            sbSQL.append(" update "+database+".tc_req_review set ");
            sbSQL.append(" status = ").append(status);
            sbSQL.append(", remark = ?");
            sbSQL.append(", review_datetime ='").append(time);
            sbSQL.append("' where project_id = ").append(projectId);
            sbSQL.append(" and reviewer = ").append(reviewer);
            sbSQL.append(" and fk_rq_id = ?");
            sbSQL.append(" and pk_id = ?");

            pst = conn.prepareStatement(sbSQL.toString());
            log.info(sbSQL.toString());
            if(param.get("detail") != null){
                jsonArray = JSONArray.fromObject(param.get("detail"));

            Iterator<JSONObject> it = jsonArray.iterator();
            while (it.hasNext()) {
                jsonObj = it.next();
                int reqId = jsonObj.getInt("reqId");
                int itemId = jsonObj.getInt("itemId");
                pst.setString(1,remark);
                pst.setInt(2,reqId);
                pst.setInt(3,itemId);
                pst.addBatch();
            }
            }

            pst.executeBatch();
            conn.commit();
        } catch (Exception ex) {
            log.error("batchReviewReqItems 评审需求"+ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (pst != null) pst.close();
            } catch (Exception e) {
            }
            closeSession(conn,session);
        }
    }


    /**
     * Builds the nested requirement tree below parentId into reqList depth-first: each child map
     * gets a node list holding its own children, filled by the recursive call. Each node costs one
     * query on its own session, and recursion stops at nodes whose query returns no rows.
     */
    public void getTree(int parentId,int projectId,List reqList) {

        List b = getReqDataByParentId(parentId,projectId);
        for(int i=0; i< b.size(); i++){
            Map node = (Map)b.get(i);
            List req = new ArrayList();
            node.put("node", req);
            reqList.add(node);
            getTree(Integer.parseInt(((Map)b.get(i)).get("rqid").toString()),projectId,req);
        }

    }

    /**
     * Returns the direct children of parentId as maps with rqid and name, or null when the query
     * fails.
     */
    public List getReqDataByParentId(int parentId, int projectId){

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        Session session = null;
        List reqList = null;
        StringBuffer sql = new StringBuffer("select rqid,name from "+database+".requirement where project_id =")
        .append(projectId).append(" and parent_id = ").append(parentId);
        session = this.openSession();
        conn = session.connection();

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());
            reqList = new ArrayList();
            while (rs.next()) {
                Map req = new HashMap();
                req.put("rqid", rs.getInt("rqid"));
                req.put("name", rs.getString("name"));
                reqList.add(req);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeSession(conn,session);
        }

        return reqList;
    }

    /**
     * Returns a JSON object with reqList, holding the requirement as at most one map keyed RQ.*,
     * and sceneList, holding its scenes keyed RS.*, the key shapes updateOrSaveReq and
     * modifiedReqData read. A null REQ_RBT becomes 0 and a null FILENAME an empty string; dates
     * appear as yyyy-mm-dd and are left out when null.
     */
    public JSONObject getReqDataById( int projectId,int id)throws Exception{
        JSONObject returnObj = new JSONObject();

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        Session session = null;
        try {
            session = this.openSession();
            conn = session.connection();
            
            StringBuffer sbSQL = new StringBuffer();
            sbSQL.append("SELECT RQ.RQID,RQ.PROJECT_ID,RQ.NAME,RQ.COVERED,RQ.AUTHOR,RQ.PRIORITY,RQ.TYPE,RQ.REVIEW,RQ.PARENT_ID,");
            sbSQL.append(" RQ.LEVEL,RQ.DESCRIPTION,RQ.THEME,RQ.REQ_RBT,RQ.TEST_ITEM,RQ.CREATED_USER,RQ.CREATED_DATE,RQ.FILENAME ");
            sbSQL.append(" FROM  ").append(database).append(".requirement RQ");
            sbSQL.append(" WHERE  RQ.PROJECT_ID = ").append(projectId);
            sbSQL.append(" AND RQ.RQID = ").append(id);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sbSQL.toString());
            List reqList = new FastList();
            if (rs.next()) {
                Map map = new FastMap();
                map.put("RQ.RQID",rs.getInt("RQ.RQID"));
                map.put("RQ.PROJECT_ID",rs.getString("RQ.PROJECT_ID"));
                map.put("RQ.NAME",rs.getString("RQ.NAME"));
                map.put("RQ.COVERED",rs.getInt("RQ.COVERED"));
                map.put("RQ.AUTHOR",rs.getString("RQ.AUTHOR"));
                map.put("RQ.PRIORITY",rs.getInt("RQ.PRIORITY"));
                map.put("RQ.TYPE",rs.getInt("RQ.TYPE"));
                map.put("RQ.REVIEW",rs.getInt("RQ.REVIEW"));
                map.put("RQ.PARENT_ID",rs.getInt("RQ.PARENT_ID"));
                map.put("RQ.LEVEL",rs.getInt("RQ.LEVEL"));
                map.put("RQ.DESCRIPTION",rs.getString("RQ.DESCRIPTION"));
                map.put("RQ.THEME",rs.getString("RQ.THEME"));
                map.put("RQ.REQ_RBT",rs.getString("RQ.REQ_RBT")==null?"0":rs.getString("RQ.REQ_RBT"));
                map.put("RQ.FILENAME",rs.getString("RQ.FILENAME")==null?"":rs.getString("RQ.FILENAME"));
                map.put("RQ.TEST_ITEM",rs.getString("RQ.TEST_ITEM"));
                map.put("RQ.CREATED_USER",rs.getString("RQ.CREATED_USER"));
                if(rs.getDate("RQ.CREATED_DATE") != null){
                    map.put("RQ.CREATED_DATE",rs.getDate("RQ.CREATED_DATE").toString());
                }
                reqList.add(map);
            }
            returnObj.put("reqList", reqList);

            // The first result set and statement are closed before the scene query reuses the
            // variables; otherwise only the second pair would reach the finally block.
            rs.close();
            stmt.close();
            sbSQL.delete(0, sbSQL.length());
            sbSQL.append("SELECT RS.PK_ID,RS.PROJECT_ID,RS.FK_REQ_ID,RS.SCENE_NAME,RS.SCENE_DESC,RS.SCENE_RBT,");
            sbSQL.append("RS.SCENE_COMPLEXITY,RS.SOURCE_TYPE,RS.TARGET_SOURCE,RS.FILE_NAME,RS.MASTER,RS.CREATED_USER,RS.CREATED_DATE ");
            sbSQL.append(" FROM  ").append(database).append(".TC_REQ_SCENE RS");
            sbSQL.append(" WHERE  RS.PROJECT_ID = ").append(projectId);
            sbSQL.append(" AND RS.FK_REQ_ID = ").append(id);
            System.out.println("sql:"+sbSQL.toString());
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sbSQL.toString());
            List sceneList = new FastList();
            while(rs.next()){
                Map map = new FastMap();
                map.put("RS.PK_ID",rs.getInt("RS.PK_ID"));
                map.put("RS.PROJECT_ID",rs.getInt("RS.PROJECT_ID"));
                map.put("RS.FK_REQ_ID",rs.getInt("RS.FK_REQ_ID"));
                map.put("RS.SCENE_NAME",rs.getString("RS.SCENE_NAME"));
                map.put("RS.SCENE_DESC",rs.getString("RS.SCENE_DESC"));
                map.put("RS.SCENE_RBT",rs.getString("RS.SCENE_RBT"));
                map.put("RS.SCENE_COMPLEXITY",rs.getString("RS.SCENE_COMPLEXITY"));
                map.put("RS.SOURCE_TYPE",rs.getInt("RS.SOURCE_TYPE"));
                map.put("RS.TARGET_SOURCE",rs.getString("RS.TARGET_SOURCE"));
                map.put("RS.FILE_NAME",rs.getString("RS.FILE_NAME"));
                map.put("RS.MASTER",rs.getString("RS.MASTER"));
                map.put("RS.CREATED_USER",rs.getString("RS.CREATED_USER"));
                if(rs.getDate("RS.CREATED_DATE") != null){
                    map.put("RS.CREATED_DATE",rs.getDate("RS.CREATED_DATE").toString());
                }
                sceneList.add(map);
            }
            returnObj.put("sceneList",sceneList);
            return returnObj;
        } catch(SQLException ex){
            // On an SQL error the object is returned with whichever lists were already added.
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeSession(conn,session);
        }
        return returnObj;

    }

    /**
     * Writes back a requirement and its scenes in the shape getReqDataById produces; the
     * requirement is matched by projectId and id, and each scene also by its RS.PK_ID.
     */
    public void modifiedReqData(int projectId,int id,JSONObject params)throws Exception{
        List list = (List)params.get("reqList");
        List sceneList = (List)params.get("sceneList");
        Map map = (Map)list.get(0);
        Connection conn = null;
        PreparedStatement stmt = null;
        Session session = null;
        try {
            session = this.openSession();
            conn = session.connection();
            StringBuffer sbSQL = new StringBuffer();
            sbSQL.append(" update ").append(database).append(".requirement rq set rq.NAME = ?,rq.COVERED=?,rq.AUTHOR=?,rq.PRIORITY=?,");
            sbSQL.append(" rq.TYPE=?,rq.REVIEW=?,rq.PARENT_ID=?,rq.LEVEL=?,rq.DESCRIPTION=?,rq.THEME=?,");
            sbSQL.append(" rq.FILENAME=?,rq.req_RBT=?,rq.test_Item=?,rq.created_user=?,rq.created_date=? ");
            sbSQL.append(" where  rq.PROJECT_ID = ").append(projectId);
            sbSQL.append(" and rq.RQID = ").append(id);
            stmt = conn.prepareStatement(sbSQL.toString());
            // Every value is cast to String, so each must arrive as a string or be absent; an
            // Integer here throws ClassCastException, which the SQLException handler does not
            // catch.
            stmt.setString(1,(String)map.get("RQ.NAME"));
            stmt.setString(2,(String)map.get("RQ.COVERED"));
            stmt.setString(3,(String)map.get("RQ.AUTHOR"));
            stmt.setString(4,(String)map.get("RQ.PRIORITY"));
            stmt.setString(5,(String)map.get("RQ.TYPE"));
            stmt.setString(6,(String)map.get("RQ.REVIEW"));
            stmt.setString(7,(String)map.get("RQ.PARENT_ID"));
            stmt.setString(8,(String)map.get("RQ.LEVEL"));
            stmt.setString(9,(String)map.get("RQ.DESCRIPTION"));
            stmt.setString(10,(String)map.get("RQ.THEME"));
            stmt.setString(11,(String)map.get("RQ.FILENAME"));
            stmt.setString(12,(String)map.get("RQ.REQ_RBT"));
            stmt.setString(13,(String)map.get("RQ.TEST_ITEM"));
            stmt.setString(14,(String)map.get("RQ.CREATED_USER"));
            stmt.setString(15,(String)map.get("RQ.CREATED_DATE"));
            stmt.executeUpdate();
            stmt.close();
            sbSQL.delete(0, sbSQL.length());
            sbSQL.append(" UPDATE ").append(database).append(".TC_REQ_SCENE SET SCENE_NAME=?,SCENE_DESC=?,SCENE_RBT=?,SCENE_COMPLEXITY=?,");
            sbSQL.append(" SOURCE_TYPE=?,TARGET_SOURCE=?,FILE_NAME=?,MASTER=?,CREATED_USER=?,CREATED_DATE=? ");
            sbSQL.append(" WHERE  PROJECT_ID = ").append(projectId);
            sbSQL.append(" and FK_REQ_ID = ").append(id);
            sbSQL.append(" and PK_ID = ? ");
            System.out.println("sql:"+sbSQL.toString());
            stmt = conn.prepareStatement(sbSQL.toString());

            // All scene updates go into one batch; the scene key is bound with setObject, so it
            // may arrive as a number or as a string.
            for(Object obj:sceneList){
                Map sceneMap = (Map)obj;
                stmt.setString(1,(String)sceneMap.get("RS.SCENE_NAME"));
                stmt.setString(2,(String)sceneMap.get("RS.SCENE_DESC"));
                stmt.setString(3,(String)sceneMap.get("RS.SCENE_RBT"));
                stmt.setString(4,(String)sceneMap.get("RS.SCENE_COMPLEXITY"));
                stmt.setString(5,(String)sceneMap.get("RS.SOURCE_TYPE"));
                stmt.setString(6,(String)sceneMap.get("RS.TARGET_SOURCE"));
                stmt.setString(7,(String)sceneMap.get("RS.FILE_NAME"));
                stmt.setString(8,(String)sceneMap.get("RS.MASTER"));
                stmt.setString(9,(String)sceneMap.get("RS.CREATED_USER"));
                stmt.setString(10,(String)sceneMap.get("RS.CREATED_DATE"));
                stmt.setObject(11,sceneMap.get("RS.PK_ID"));
                stmt.addBatch();
            }
            stmt.executeBatch();
            conn.commit();
        } catch(SQLException ex){
            ex.printStackTrace();
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeSession(conn,session);
        }
    }

    /**
     * Returns true when the requirement's REVIEW value is above 0. Calling setDatabase here also
     * points this instance's database field at projectId for every later call.
     */
    public boolean isAddReview(String projectId,int id) throws SQLException{
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        Session session = null;
        boolean flag = false;
        try {

            session = this.openSession();
            conn = session.connection();
            String sql = "SELECT REVIEW FROM "+ setDatabase(Integer.parseInt(projectId)) + ".requirement r where project_id = ? and rqid=?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1,projectId);
            stmt.setInt(2,id);
            rset = stmt.executeQuery();
            if(rset.next()){
                int review = rset.getInt(1);
                if(review > 0){
                    flag = true;
                }
            }
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            closeSession(conn,session);
        }
        return flag;
    }

    /**
     * Looks up an existing case group by name, parent and project on the caller's connection and
     * returns its pk_id, or -1 if none. copyRequirementToCase inserts its new groups only after
     * all lookups, so a lookup never finds a group created in the same run.
     */
    public int isCaseGroupExist(int parentId, String name, Statement stmt,
            String projectId) throws SQLException {
        String sql = "select pk_id from " + database+ ".allcase where name = ?" +
        		" and parent_id=" + String.valueOf(parentId).concat(" and project_Id=?");
        PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
        try {
            pstmt.setString(1, name);
            pstmt.setString(2, projectId);
            ResultSet rset = pstmt.executeQuery();
            if(rset.next()){
                return rset.getInt(1);
            }else{
            
                return -1;
            }
        } finally {
            pstmt.close();
        }
        
    }
    /**
     * Adds the direct children of node, each carrying only rqid and name, using a statement
     * prepared on the caller's connection.
     */
    public void getChildeByReqId (RequirementTreeNode node,String projectId,Statement stmt) throws SQLException{
        ResultSet  rset = null;
        String exeStr = "select rqid,name from " + database +".requirement where project_id=? and parent_Id ="+node.getRqid(); 
        PreparedStatement pstmt = stmt.getConnection().prepareStatement(exeStr);
        pstmt.setString(1, projectId);
        rset = pstmt.executeQuery();
        RequirementTreeNode tmpChild = null;
        while(rset.next()){
            tmpChild = new RequirementTreeNode();
            tmpChild.setRqid(rset.getInt(1));
            tmpChild.setName(rset.getString(2));
            node.add(tmpChild);
        }
        rset.close();
        pstmt.close();
    }

    
    /**
     * Walks node's children depth-first, reusing existing groups and creating the rest, and
     * returns the next unused id. Example with ids 40: child A exists as group 7, so its children
     * are looked up under 7; child B is missing, so it gets 40 under parentId with node's name as
     * group, and its descendants take 41 onward with isoperator true, so nothing below B is looked
     * up.
     */
    public int addCaseGroup(ReqDataItems node,Statement stmt,int ids,List addGroupList,String projectId,int parentId,Boolean isoperator) throws Exception {
    	
        // A node with a null child list adds nothing and hands back ids unchanged.
        if(node.getChildren() == null){
            return ids;
        }
        //已存在的用例组沿用其id，否则分配新id并加入待新增列表
        int returnId = 0;
        int count = node.getChildren().size();
        for(int i = 0; i < count; i++){
            ReqDataItems childNode = (ReqDataItems) node.getChildren().get(i);
            if(isoperator == false && (returnId = isCaseGroupExist(parentId,childNode.getName(),stmt,projectId))!= -1){
            	ids = addCaseGroup(childNode,stmt,ids,addGroupList,projectId,returnId,isoperator);
            }else{
            	childNode.setParentId(parentId);
                childNode.setReqid(ids);
                childNode.setGroup(node.getName());
                ids++;
                addGroupList.add(childNode);
                ids = addCaseGroup(childNode,stmt,ids,addGroupList,projectId,childNode.getReqid(),true);
            }
            
        }
        return ids;

    }
    
    
    /*判断需求所有子节点中评审状态
     *return boolean true 没有子节点（或者叶子节点）或者子节点都不是评审状态（未开始评审）
     *return boolean false 存在有其中的任何一个子节点为评审状态
     */
    private boolean checkReqChildrenIsReview(int reqId,Statement stmt,String projectId) throws SQLException{
    	// Checks direct children first, returning false at the first with review above 0, and only
    	// after closing this level's statement recurses into each child, so a single prepared
    	// statement is open at a time however deep the tree is.
    	ResultSet rSet = null;
    	List<Integer> childrenIds = null;
        String queryString = "SELECT rqid,review FROM " + database+ ".requirement where  parent_id =" + reqId + " and project_id=?" ;
        log.debug(queryString);
        PreparedStatement pstmt = stmt.getConnection().prepareStatement(queryString);
        try {
            pstmt.setString(1, projectId);
            rSet = pstmt.executeQuery();
            while(rSet.next()){
            	if (rSet.getInt(2) > 0){
            		return false;
            	}
            	if(childrenIds == null){
            		childrenIds = new ArrayList<Integer>();
            	}
            	childrenIds.add(rSet.getInt(1));
            }
        } finally {
            pstmt.close();
        }
        if(childrenIds != null ){
        	for(Integer childRqid : childrenIds){
        		if(!checkReqChildrenIsReview(childRqid,stmt,projectId)){
        			return false;
        		}
        	}
        }
    	return true;
    }

    /**
     * Loads node's subtree by querying children level by level through getChildeByReqId; idxlen is
     * returned exactly as passed, since the recursive results are not used.
     */
    public int getCreateIdLen(RequirementTreeNode node,int idxlen,Statement stmt,String projectId) throws Exception{
    	getChildeByReqId(node,projectId,stmt);
    	int count = node.getChildCount();
    	for(int i = 0; i < count ;i++){
    		RequirementTreeNode childNode = (RequirementTreeNode) node.getChildAt(i);
    		getCreateIdLen(childNode,idxlen,stmt,projectId);
    	}
    	return idxlen;
    	
    }
       
}
