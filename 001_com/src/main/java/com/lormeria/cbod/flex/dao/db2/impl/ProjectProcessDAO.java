/*
 * Builds requirement-coverage and test-case run statistics for one project as JSON.
 * getRequirementCover opens the only session in that path and passes its connection to the helper
 * methods. Each helper prepares its own statement on that connection and calls closeSession with
 * null for the connection and session, leaving those to the caller's finally block. Every helper
 * derives the schema name again from setDatabase and prefixes each table with it. getAllCaseInfo
 * stands alone with its own session.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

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

public class ProjectProcessDAO extends UserInfoDAO implements IProjectProcessDAO{

    /**
     * reqTotal is always set, since count(*) returns one row. reqRunTotal is added only when at
     * least one requirement has run. reqRunFail, reqFailList and reqBugList are added only when at
     * least one of those has a failed case, so consumers must treat these keys as optional.
     */
    public JSONObject getRequirementCover(int projectId) throws SQLException {
        JSONObject reqCover = new JSONObject();
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try{
            String database = this.setDatabase(projectId);
            session = this.openSession();
            conn = session.connection();
            
            //获取需求数量
            StringBuffer sql = new StringBuffer()
                .append(new StringBuilder("select count(*) from ").append(database).append(".requirement where project_id = ?").toString());
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            rset = pstmt.executeQuery();
            if(rset.next()){
                reqCover.put("reqTotal", rset.getInt(1));
            }
            
            //获取运行需求数量
            sql.delete(0, sql.length());
            Map<Integer, String> reqRunMap = null;
            // A requirement counts as run when one of its scenes in tc_req_scene has at least one
            // allcase row pointing at it. distinct keeps each requirement id once, and the map
            // values start as "" placeholders that getReqNameByReqId fills with names.
            sql.append(new StringBuilder("select distinct fk_req_id from (SELECT fk_req_id,pk_id FROM ").append(database).append(".tc_req_scene where project_id = ?) a").toString())
                .append(" inner join")
                .append(new StringBuilder(" (SELECT distinct fk_scene_id FROM ").append(database).append(".allcase where fk_scene_id is not null and project_id = ?) b on a.pk_id = b.fk_scene_id").toString());
                
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while(rset.next()){
                if(reqRunMap == null){
                    reqRunMap = new HashMap<Integer, String>();
                }
                reqRunMap.put(rset.getInt(1), "");
            }
            
            //根据需求ID 获取需求名称
            if(reqRunMap != null){
                // The names are loaded before the fail lists are built, because getReqFailList and
                // getReqBugList read names from this same map.
                reqCover.put("reqRunTotal", reqRunMap.size());
                //获取运行需求名称
                getReqNameByReqId(reqRunMap, projectId, conn);
                //获取运行失败的需求ID
                List<Integer> reqFailList = getFailReqIdList(projectId, conn);
                if(reqFailList != null){
                    reqCover.put("reqRunFail", reqFailList.size());
                    reqCover.put("reqFailList", getReqFailList(reqFailList, reqRunMap, projectId, conn));
                    reqCover.put("reqBugList", getReqBugList(reqFailList, reqRunMap, projectId, conn));
                }
            }
            
        }finally{
            this.closeSession(rset, pstmt, conn, session);
        }
        
        return reqCover;
    }
    
    /**
     * 获取运行失败的需求id
     * @param projectId
     * @param conn
     */
    public List<Integer> getFailReqIdList(int projectId ,Connection conn) throws SQLException{
        List<Integer> reqFailList = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
            String database = this.setDatabase(projectId);
            StringBuffer sql = new StringBuffer();
            sql.append(new StringBuilder("select distinct fk_req_id from (SELECT fk_req_id,pk_id FROM ").append(database).append(".tc_req_scene where project_id = ?) a").toString())
                .append(" inner join")
                .append(new StringBuilder(" (SELECT distinct fk_scene_id FROM ").append(database).append(".allcase where fk_scene_id is not null and project_id = ? and (run_state=0 or run_state=3)) b on a.pk_id = b.fk_scene_id").toString());
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            pstmt.setInt(2, projectId);
            rset = pstmt.executeQuery();
            while(rset.next()){
                if(reqFailList == null){
                    reqFailList = new ArrayList<Integer>();
                }
                reqFailList.add(rset.getInt(1));
            }
        }finally{
            this.closeSession(rset, pstmt, null, null);
        }
        return reqFailList;
    }
    
    /**
     * 获取需求名称
     * @param reqRunMap
     * @param projectId
     * @param conn
     */
    public void getReqNameByReqId(Map<Integer, String> reqRunMap, int projectId, Connection conn) throws SQLException{
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
            String database = this.setDatabase(projectId);
            String sql = new StringBuilder("select rqId,name from ").append(database).append(".requirement where rqId = ? and project_Id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            Set<Integer> keys = reqRunMap.keySet();
            for(Iterator<Integer> iter = keys.iterator();iter.hasNext();){
                pstmt.setInt(1, iter.next());
                pstmt.setInt(2, projectId);
                rset = pstmt.executeQuery();
                if(rset.next()){
                    reqRunMap.put(rset.getInt(1), rset.getString(2));
                }
            }
        }finally{
            this.closeSession(rset, pstmt, null, null);
        }
    }
    
    /**
     * 获取失败需求的用例运行结果
     * @param reqFailList
     * @param reqRunMap
     * @param projectId
     * @param conn
     */
    public JSONArray getReqFailList(List<Integer> reqFailList, Map<Integer, String> reqRunMap, int projectId, Connection conn) throws SQLException{
        //获取运行结果运行成功的用例数量
        JSONArray reqFailArr = new JSONArray();
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
            String database = this.setDatabase(projectId);
            String sql = new StringBuilder("select ac.pk_id,run_state from ").append(database)
                .append(".allcase ac inner join ").append(database)
                .append(".tc_req_scene trs on ac.fk_scene_id = trs.pk_id and ac.project_id = trs.project_id")
                .append(" where ac.project_id = ? and trs.project_id = ? and trs.fk_req_id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            // For each failed requirement, counts its cases by run_state: 2 is success, 3 is fail,
            // and anything else (including 0) is not run. Cases with states 2, 3, 0, 0 give
            // success 1, fail 1, norun 2. Parameters are bound again on each pass so one prepared
            // statement serves every requirement, and the output array follows the order of
            // reqFailList.
            for(int i = 0; i < reqFailList.size(); i++){
                int reqId = reqFailList.get(i);
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, projectId);
                pstmt.setInt(3, reqId);
                rset = pstmt.executeQuery();
                int success = 0;
                int fail = 0;
                int notRun = 0;
                while(rset.next()){
                    if(rset.getInt(2) == 2){
                        success++;
                    }else if (rset.getInt(2) == 3){
                        fail++;
                    } else {
                        notRun++;
                    }
                }
                JSONObject reqFailJson = new JSONObject();
                reqFailJson.put("reqId", reqId);
                reqFailJson.put("reqName", reqRunMap.get(reqId));
                reqFailJson.put("success", success);
                reqFailJson.put("fail", fail);
                reqFailJson.put("norun", notRun);
                reqFailArr.add(reqFailJson);
            }
        }finally{
            this.closeSession(rset, pstmt, null, null);
        }
        return reqFailArr;
    }
    
    /**
     * Counts bug_Table rows linked through allcase and tc_req_scene to each failed requirement.
     * count(*) without grouping returns exactly one row, so every requirement in reqFailList gets
     * an entry, with bugCount 0 when it has no bugs.
     */
    public JSONArray getReqBugList(List<Integer> reqFailList, Map<Integer, String> reqRunMap, int projectId, Connection conn) throws SQLException{
        JSONArray reqBugArr = new JSONArray();
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try{
            String database = this.setDatabase(projectId);
            String sql = new StringBuilder("select count(*) from ").append(database)
                .append(".bug_Table bt inner join ").append(database)
                .append(".allcase ac on bt.fk_case_id = ac.pk_id and bt.project_id = ac.project_id")
                .append(" inner join ").append(database)
                .append(".tc_req_scene trc on ac.fk_scene_id = trc.pk_id and ac.project_id = trc.project_Id")
                .append(" where trc.project_id = ? and bt.project_id = ? and ac.project_id = ? and trc.fk_req_id = ?").toString();
            pstmt = conn.prepareStatement(sql);
            for(int i = 0; i < reqFailList.size(); i++){
                int reqId = reqFailList.get(i);
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, projectId);
                pstmt.setInt(3, projectId);
                pstmt.setInt(4, reqId);
                rset = pstmt.executeQuery();
                if(rset.next()){
                    JSONObject reqBugJson = new JSONObject();
                    reqBugJson.put("reqId", reqId);
                    reqBugJson.put("reqName", reqRunMap.get(reqId));
                    reqBugJson.put("bugCount", rset.getInt(1));
                    
                    reqBugArr.add(reqBugJson);
                }
            }
        }finally{
            this.closeSession(rset, pstmt, null, null);
        }
        return reqBugArr;
    }
    
    /**
     * Tallies the project's level-1 cases by run_state with one grouped query: state 2 sets
     * success, 3 sets fail, and a group with any other state sets notrun. Groups (5, state 2), (3,
     * state 3), (4, state 0) give success 5, fail 3, notrun 4 and total 12. With no cases, all
     * four values are 0.
     */
    public JSONObject getAllCaseInfo(int projectId) throws SQLException {
        JSONObject caseInfo = new JSONObject();
        Session session = null;
        Connection conn = null;
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        
        try{
            String database = this.setDatabase(projectId);
            session = this.openSession();
            conn = session.connection();
            StringBuffer sql = new StringBuffer().append(
                new StringBuilder("select count(*),run_state from ").append(database)
                    .append(".allcase where project_id = ? and level=1 group by run_state").toString());
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setInt(1, projectId);
            rset = pstmt.executeQuery();
            int success = 0;
            int fail = 0;
            int notrun = 0;
            while(rset.next()){
                if(rset.getInt(2) == 2){
                    success = rset.getInt(1);
                }else if(rset.getInt(2) == 3){
                    fail = rset.getInt(1);
                }else{
                    notrun = rset.getInt(1);
                }
            }
            caseInfo.put("success", success);
            caseInfo.put("fail", fail);
            caseInfo.put("notrun", notrun);
            caseInfo.put("total", success + fail + notrun);
        }finally{
            this.closeSession(rset, pstmt, conn, session);
        }
        return caseInfo;
    }

}
