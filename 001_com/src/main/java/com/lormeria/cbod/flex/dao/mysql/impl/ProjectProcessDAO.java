/*
 * Builds JSON statistics on a project's requirement coverage and case run results, prefixing table
 * names with the schema name that setDatabase returns. getRequirementCover opens the session and
 * one connection, then passes that connection to getReqNameByReqId, getFailReqIdList,
 * getReqFailList and getReqBugList. Those helpers close only their own statements and result sets,
 * so the connection stays with the caller's finally block. getAllCaseInfo runs alone and tallies
 * top-level cases by run_state: 2 counts as success, 3 as fail and any other value as not run.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectProcessDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class ProjectProcessDAO extends UserInfoDAO implements
        IProjectProcessDAO {

    public ProjectProcessDAO() {
    }

    /**
     * 需求覆盖
     */
    @SuppressWarnings("unchecked")
    public JSONObject getRequirementCover(int projectId) throws SQLException {
        final JSONObject reqCover = new JSONObject();

        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try {
            // The returned database name is spliced into the SQL text, while project_id stays a
            // bound parameter.
            final String database = this.setDatabase(projectId);
            session = this.openSession();
            conn = session.connection();

            StringBuffer sql = new StringBuffer().append(new StringBuilder(
                    "select count(*) from ").append(database).append(
                    ".requirement where project_id = ?").toString());
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                // reqTotal counts all of the project's requirements, whether run or not.
                reqCover.put("reqTotal", Integer.valueOf(rset.getInt(1)));
            }

            // 需求运行
            sql.delete(0, sql.length());

            Map<Integer,String> reqRunMap = null;

            // A requirement counts as run when at least one of its scenes has a case in allcase
            // pointing to that scene. The distinct outer select lists each requirement once.
            sql.append(
                    new StringBuilder(
                            "select distinct fk_req_id from (SELECT fk_req_id,pk_id FROM ")
                            .append(database)
                            .append(".tc_req_scene where project_id = ?) a")
                            .toString()).append(" inner join").append(
                    new StringBuilder(
                            " (SELECT distinct fk_scene_id FROM ").append(
                            database).append(
                            ".allcase where fk_scene_id is not null and project_id = ?) b").append(
                            " on a.pk_id = b.fk_scene_id").toString());
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                if(reqRunMap == null){
                    reqRunMap = new HashMap<Integer,String>();
                }
                // Values start empty and are replaced with names by getReqNameByReqId; a
                // requirement with no name row keeps the empty string.
                reqRunMap.put(rset.getInt(1), "");
            }

            // When no requirement has cases, the map stays null. reqRunTotal, reqRunFail,
            // reqFailList and reqBugList are then all left out, and only reqTotal remains.
            if (reqRunMap != null) {
                reqCover.put("reqRunTotal", reqRunMap.size());

                // Names must be loaded before the two list builders, because both read reqName
                // from this map.
                this.getReqNameByReqId(reqRunMap, projectId, conn);
                
                List<Integer> reqFailList = this.getFailReqIdList(projectId, conn);
                if(reqFailList != null){
                    reqCover.put("reqRunFail", reqFailList.size());
                    
                    reqCover.put("reqFailList", this.getReqFailList(reqFailList, reqRunMap, projectId, conn));
                    
                    reqCover.put("reqBugList", this.getReqBugList(reqFailList, reqRunMap, projectId, conn));
                }else{
                    reqCover.put("reqBugList", new JSONArray());
                    reqCover.put("reqRunFail", Integer.valueOf(0));
                    reqCover.put("reqFailList", new JSONArray());
                }
            }
            return reqCover;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }
    
    /**
     * 获取失败的需求
     * @param projectId
     * @param conn
     * @return
     * @throws SQLException
     */
    public List<Integer> getFailReqIdList(final int projectId, Connection conn) throws SQLException {
        // Stays null when nothing fails; getRequirementCover uses that null to choose its
        // empty-result branch.
        List<Integer> reqFailList = null;
        
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
            final String database = this.setDatabase(projectId);
            StringBuffer sql = new StringBuffer();
            // Uses the same join as the run query in getRequirementCover, plus a filter on
            // run_state 0 or 3. A requirement is therefore listed if any one of its cases has one
            // of those states, and every id returned is also a key of the caller's run map.
            sql.append(
                    new StringBuilder(
                            "select distinct fk_req_id from (SELECT fk_req_id,pk_id FROM ")
                            .append(database)
                            .append(".tc_req_scene where project_id = ?) a")
                            .toString()).append(" inner join").append(
                    new StringBuilder(
                            " (SELECT distinct fk_scene_id FROM ").append(
                            database).append(
                            ".allcase where fk_scene_id is not null and project_id = ? and (run_state=0 or run_state=3)) b").append(
                            " on a.pk_id = b.fk_scene_id").toString());
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while (rset.next()) {
                if(reqFailList == null){
                    reqFailList = new ArrayList<Integer>();
                }
                reqFailList.add(Integer.valueOf(rset.getInt(1)));
            }
        }finally{
            // Passes null for the connection and session so that the caller's shared connection
            // stays open.
            closeSession(rset, pstmt, null, null);
        }
        
        return reqFailList;
    }

    /**
     * 根据需求id，获取需求名字
     * @param reqRunMap
     * @param projectId
     * @param conn
     * @throws SQLException
     */
    public void getReqNameByReqId(Map<Integer, String> reqRunMap, int projectId, Connection conn) throws SQLException{
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
            final String database = this.setDatabase(projectId);

            String sql = new StringBuilder(
                    "select rqId,name from ").append(database).append(
                    ".requirement where rqId = ? and project_Id = ?")
                    .toString();
            pstmt = conn.prepareStatement(sql);
            // Putting into the map while iterating its key set works here: each put targets the
            // key just queried through rqId = ?, so it replaces a value without adding a key.
            Set<Integer> keys = reqRunMap.keySet();
            Iterator<Integer> iter = keys.iterator();
            while(iter.hasNext()){
                pstmt.setInt(1, iter.next());
                pstmt.setInt(2, projectId);
                rset = pstmt.executeQuery();
                // Without a matching requirement row, the key keeps its empty-string value.
                if (rset.next()) {
                    reqRunMap.put(Integer.valueOf(rset.getInt(1)), rset
                            .getString(2));
                }
            }

        }finally{
            closeSession(rset, pstmt, null, null);
        }
    }
    
    /**
     * 获取当前需求的执行情况
     * @param reqFailList
     * @param reqRunMap
     * @param projectId
     * @param conn
     * @return
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    public JSONArray getReqFailList(List<Integer> reqFailList, Map<Integer,String> reqRunMap, int projectId, Connection conn) throws SQLException{
        // Holds one object per failing requirement, in the order of reqFailList.
        final JSONArray reqFailArr = new JSONArray();

        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
            final String database = this.setDatabase(projectId);

            String sql = new StringBuilder(
                    "select ac.pk_id,run_state from ").append(database).append(
                    ".allcase ac inner join ").append(database).append(
                    ".tc_req_scene trs on ac.fk_scene_id = trs.pk_id and ac.project_id = trs.project_id")
                    .append(
                            " where ac.project_id = ? and trs.project_id = ? and trs.fk_req_id = ?")
                    .toString();
            pstmt = conn.prepareStatement(sql);
            int reqId = 0;
            // Runs one query per failing requirement on the same prepared statement, rebinding all
            // three parameters each time.
            for (int i = 0; i < reqFailList.size(); i++) {
                reqId = reqFailList.get(i);
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, projectId);
                pstmt.setInt(3, reqId);
                rset = pstmt.executeQuery();

                int success = 0;
                int fail = 0;
                int notRun = 0;
                // Counts every case linked through the requirement's scenes. For example, cases
                // with states 2, 3 and 0 give success 1, fail 1 and norun 1.
                while (rset.next()) {
                    if (rset.getInt(2) == 2) {
                        success++;
                    } else if (rset.getInt(2) == 3) {
                        fail++;
                    } else {
                        notRun++;
                    }
                }

                final JSONObject reqFailJson = new JSONObject();
                reqFailJson.put("reqId", Integer.valueOf(reqId));
                // The name is found because every failing id is also a run-map key, as
                // getFailReqIdList's query shows.
                reqFailJson.put("reqName", reqRunMap.get(reqId));
                reqFailJson.put("success", Integer.valueOf(success));
                reqFailJson.put("fail", Integer.valueOf(fail));
                reqFailJson.put("norun", Integer.valueOf(notRun));

                reqFailArr.add(reqFailJson);
            }
        }finally{
            closeSession(rset, pstmt, null, null);
        }
        
        return reqFailArr;
    }
    
    /**
     * 获取所有bug信息
     * @param reqFailList
     * @param reqRunMap
     * @param projectId
     * @param conn
     * @return
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    public JSONArray getReqBugList(List<Integer> reqFailList, Map<Integer,String> reqRunMap, int projectId, Connection conn) throws SQLException{
        final JSONArray reqBugArr = new JSONArray();
        
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
            final String database = this.setDatabase(projectId);
            // Counts bugs attached to cases under the requirement's scenes. bug_Table joins
            // allcase by case id, and allcase joins tc_req_scene by scene id, all within the
            // project.
            final String sql = new StringBuilder("select count(*) from ")
                    .append(database).append(".bug_Table bt inner join ")
                    .append(database)
                    .append(
                            ".allcase ac on bt.fk_case_id = ac.pk_id and bt.project_id = ac.project_id inner join ")
                    .append(database)
                    .append(
                            ".tc_req_scene trc on ac.fk_scene_id = trc.pk_id and ac.project_id = trc.project_Id where trc.project_id = ? and bt.project_id = ? and ac.project_id = ? and trc.fk_req_id = ?")
                    .toString();
            pstmt = conn.prepareStatement(sql);
            int reqId = 0;
            for (int i = 0; i < reqFailList.size(); i++) {
                reqId = reqFailList.get(i);
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, projectId);
                pstmt.setInt(3, projectId);
                pstmt.setInt(4, reqId);
                rset = pstmt.executeQuery();
                
                // count(*) without grouping returns exactly one row, so each failing requirement
                // adds one entry, including those with zero bugs.
                while(rset.next()){
                    JSONObject reqBugJson = new JSONObject();
                    reqBugJson.put("reqId", Integer.valueOf(reqId));
                    reqBugJson.put("reqName", reqRunMap.get(reqId));
                    reqBugJson.put("bugCount", Integer.valueOf(rset.getInt(1)));
                    
                    reqBugArr.add(reqBugJson);
                }
            }
        }finally{
            closeSession(rset, pstmt, null, null);
        }
        
        
        return reqBugArr;
    }
    
    
    /**
     * 获取所有用例信息
     */
    @SuppressWarnings("unchecked")
    public JSONObject getAllCaseInfo(int projectId) throws SQLException{
        final JSONObject caseInfo = new JSONObject();

        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try {
            final String database = this.setDatabase(projectId);
            session = this.openSession();
            conn = session.connection();

            // Only cases with level=1 are counted. They are grouped by run_state, so each row
            // carries one state and its count.
            StringBuffer sql = new StringBuffer().append(new StringBuilder(
                    "select count(*),run_state from ").append(database).append(
                    ".allcase where project_id = ? and level=1 group by run_state;")
                    .toString());
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            rset = pstmt.executeQuery();
            int success = 0;
            int fail = 0;
            int notrun = 0;
            // Each group row's count is assigned to the slot for its state, and states other than
            // 2 and 3 go to notrun.
            while(rset.next()){
                if(rset.getInt(2) == 2){
                    success = rset.getInt(1);
                }else if(rset.getInt(2) == 3){
                    fail = rset.getInt(1);
                }else{
                    notrun = rset.getInt(1);
                }
            }
            caseInfo.put("success", Integer.valueOf(success));
            caseInfo.put("fail", Integer.valueOf(fail));
            caseInfo.put("notrun", Integer.valueOf(notrun));
            // total is the sum of the three slots; for example, 5 success, 2 fail and 3 notrun
            // give 10.
            caseInfo.put("total", Integer.valueOf(success+fail+notrun));

            return caseInfo;
        } finally {
            closeSession(rset, pstmt, conn, session);
        }
    }
    
}
