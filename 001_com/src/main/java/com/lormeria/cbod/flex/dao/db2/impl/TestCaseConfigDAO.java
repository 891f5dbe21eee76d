/*
 * Imports test cases into one project's schema. It splits incoming cases into new ones and ones
 * that already exist, gives the new ones fresh ids and table names, and writes both groups with
 * their step rows in one transaction. The transactional addCaseToDB opens the session and turns
 * off auto-commit. It then inserts new cases through the connection-taking addCaseToDB, replaces
 * the steps of existing cases through updateCaseToDB, and commits. getExistCase separately reads,
 * per group, which case names already exist, with their ids and table names.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestCaseConfigDAO extends UserInfoDAO implements ITestCaseConfigDAO{
    Logger log = Logger.getLogger(TestCaseConfigDAO.class);
    /**
     * System DAO taken from the factory when the object is built; getCaseId uses it to reserve
     * blocks of case ids and table numbers.
     */
    protected ISystemDAO  syDao = FlexDAOFactory.getInstance().getSystemDAO();

    /**
     * Entry point for a mixed import: every bean that already has a pkId is moved out of caseList
     * into an update list, then both lists go to the transactional overload. The list passed in is
     * changed by this, and updateList stays null when no bean has a pkId.
     */
    public void addCaseToDB(List<CaseBean> caseList, String userName, Integer projectId) throws SQLException {
        List<CaseBean> updateList = null;
        CaseBean bean = null;
        //将同名用例从新增列表中删除并且加入更新列表
        for (int i = 0; i < caseList.size(); i++) {
            bean = caseList.get(i);
            // Decrementing i after the removal makes the loop revisit the same index, which now
            // holds the next bean; for [A, B(pk 7), C], B is moved at i=1 and C, shifted to index
            // 1, is checked next.
            if(bean.getPkId() != null){
                if (updateList == null) {
                    updateList = new ArrayList<CaseBean>();
                }
                updateList.add(bean);
                //删除用例
                caseList.remove(i--);
            }
        }
        addCaseToDB(caseList, updateList, userName, projectId);
    }

    public void getreqSeneID(List<CaseBean> caseList, Integer projectId) {

    }

    public void addRequirementFile(List<CaseBean> caseList, String realFileName,
                                   String realFileNameBackUp, String caseFileName, int projectId)
            throws SQLException {

    }
    /**
     * 按TC的tree结构，将测试用例导入数据库
     * @param caseNewList 新增的用例
     * @param caseUpdateList 需要更新的用例
     * @param userName
     * @param projectId
     * @throws SQLException
     */
    public void addCaseToDB(List<CaseBean> caseNewList, List<CaseBean> caseUpdateList, String userName,
                                   Integer projectId)throws SQLException {

        Session session = null;
        Connection conn = null;
        try {
            // Ids and table names must be set before any insert, because the step rows written
            // later are keyed by bean.getTableName(); this runs before the session opens and also
            // for an empty list, asking for 0 numbers.
            getCaseId(caseNewList, projectId);
            session = openSession();
            conn = session.connection();

            // Auto-commit is off so case rows, step rows and updates commit together at the commit
            // below, or not at all.
            conn.setAutoCommit(false);
            if(caseNewList.size() > 0){
                //新增用例
                log.info("导入系统不存在的用例");
                this.addCaseToDB(caseNewList, userName, projectId, conn);
            }
            if(caseUpdateList != null && caseUpdateList.size() > 0){
                //更新用例
                log.info("修改系统存在的用例");
                this.updateCaseToDB(caseUpdateList, userName, projectId, conn);
            }
            conn.commit();
        } catch (Exception ex) {
            // Any exception rolls back everything written in this call; the exception is printed,
            // not rethrown, so the method returns normally.
            conn.rollback();
            ex.printStackTrace();
        } finally {
            this.closeSession(null, null, conn, session);
        }

    }

    /**
     * Inserts new cases on the caller's connection without committing: TcCaseDeal.addLeafAttribute
     * is called first with the same connection, then each case's steps become manualcase rows
     * linked by the case's table name. Beans must already carry the table names assigned by
     * getCaseId.
     */
    public void addCaseToDB(List<CaseBean> caseUpdateList, String userName, Integer projectId, Connection conn)
            throws SQLException {
            PreparedStatement pstmt = null;
            TcCaseDeal.addLeafAttribute(caseUpdateList, userName, projectId, conn, setDatabase(projectId));

            String sql = new StringBuilder("insert into ").append(setDatabase(projectId.intValue())).
                        append(".manualcase (seq,contant,project_id,table_name,"
                                + "expected_result,description) values (?,?,?,?,?,?)").toString();

            pstmt = conn.prepareStatement(sql);
            int i = 1, count = 0;
            List<ManualCase> mcList = null;
            for (CaseBean bean:caseUpdateList) {
                //step,expect
                mcList = bean.getSteps();
                if(mcList != null){
                    // seq restarts at 1 for each case, so a case with three steps gets rows 1, 2,
                    // 3 in step order.
                    i = 1;
                    for(ManualCase mc : mcList){
                        pstmt.setInt(1,i++);
                        pstmt.setString(2,mc.getStep());
                        pstmt.setInt(3,projectId);
                        pstmt.setString(4,bean.getTableName());
                        pstmt.setString(5, mc.getExpectedResult());
                        pstmt.setString(6, mc.getDescription());
                        pstmt.addBatch();
                        count++;

                        // count runs across all cases, so the batch is sent every 30 rows in
                        // total; 65 steps go out as 30, 30 and the last 5 at the final
                        // executeBatch.
                        if(count%30==0){
                            pstmt.executeBatch();
                        }
                    }
                }

            }
            // Sends whatever is left after the last multiple of 30.
            pstmt.executeBatch();
    }

    /**
     * Replaces the steps of existing cases on the caller's connection without committing: after
     * TcCaseDeal.updateLeafAttribute, the manualcase rows of each bean's case are deleted and the
     * bean's current steps are inserted in their place.
     */
    public void updateCaseToDB(List<CaseBean> caseNewList, String userName, Integer projectId, Connection conn)
            throws SQLException {
        PreparedStatement pstmt = null;
        try{
            TcCaseDeal.updateLeafAttribute(caseNewList, projectId, conn, setDatabase(projectId));
            //更新步骤和预期结果，先删除后插入的方式
            //删除原有步骤和预期结果
            int count=0;
            // Multi-table delete: manualcase is joined to allcase on table_name and project_id, so
            // the steps of a case are found from its pk_id even though they are stored by table
            // name.
            String sql = new StringBuilder("delete ").append(setDatabase(projectId.intValue())).
                    append(".tmp from ").append(setDatabase(projectId.intValue())).
                    append(".manualcase tmp, ").append(setDatabase(projectId.intValue())).
                    append(".allcase ac where " +
                            "tmp.table_name = ac.table_name and tmp.project_id = ac.project_id and ac.project_id = ? and ac.pk_id = ?").toString();

            pstmt = conn.prepareStatement(sql);

            for (CaseBean bean:caseNewList) {
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, bean.getPkId());

                pstmt.addBatch();
                count++;

                if(count%30==0){
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();

            //插入新的步骤和预期结果
            if(caseNewList != null && caseNewList.size() > 0){
                sql = new StringBuilder("insert into ").append(setDatabase(projectId.intValue())).
                        append(".manualcase (seq,contant,project_id,table_name,"
                                + "expected_result,description) values (?,?,?,?,?,?)").toString();

                pstmt = conn.prepareStatement(sql);
                count = 0;
                int i = 0;
                List<ManualCase> mcList = null;
                for (CaseBean bean:caseNewList) {
                    //step,expect
                    mcList = bean.getSteps();
                    if(mcList != null){
                        i = 1;
                        for(ManualCase mc : mcList){
                            pstmt.setInt(1,i++);
                            pstmt.setString(2,mc.getStep());
                            pstmt.setInt(3,projectId);
                            pstmt.setString(4,bean.getTableName());
                            pstmt.setString(5, mc.getExpectedResult());
                            pstmt.setString(6, mc.getDescription());
                            pstmt.addBatch();
                            count++;

                            if(count%30==0){
                                pstmt.executeBatch();
                            }
                        }
                    }

                }
                pstmt.executeBatch();
            }

        }finally{
            pstmt.close();
        }

    }
    /**
     * 取当前节点用例最大的Id,TableName
     * @param caseList
     * @param projectId
     */
    private void getCaseId(List<CaseBean> caseList, Integer projectId) {
        int size = caseList.size();
        // Each block is asked for size numbers at once and the loop counts up from the returned
        // value; for size 3 with pkId 100 and tableId 40, the beans get pk ids 100, 101, 102 and
        // table names Set40, Set41, Set42.
        int pkId = this.syDao.increaseTranLenIndex("allcase", size, projectId.intValue());	//取得新的表的最大编号
        int tableId = this.syDao.increaseTranLenIndex("set_allcase", size, projectId.intValue());//取得新的用例table名称的编号

        for (CaseBean bean : caseList) {
            bean.setPkId((pkId++));
            bean.setTableName(new StringBuilder("Set").append(tableId++).toString());
        }
    }

    /**
     * 取得所给组下的用例：用例名称和用例id的对应的map ，主要用刘覆盖用例比较
     * @param existGroupId
     * @param projectId
     * @return
     * @throws SQLException
     */
    public Map<Integer, Map<String, Object[]>> getExistCase(List<Integer> existGroupId,
                                                                Integer projectId) throws SQLException {
        // Result maps a group id to (case name -> {pk_id as Integer, table_name as String}); a
        // group with no cases gets no entry, and the whole result is null when no group has any
        // case.
        Map<Integer, Map<String, Object[]>> caseGroupMap = null;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();
            String sql = new StringBuilder("select pk_id,name,table_name from ").append(setDatabase(projectId.intValue())).
                    append(".allcase where project_id = ? and parent_id = ?").toString();
            // One prepared statement serves every group; only its two parameters change per loop.
            pstmt = conn.prepareStatement(sql);
            Map<String, Object[]> caseMap = null;
            for (Integer pkId : existGroupId) {
                pstmt.setInt(1, projectId);
                pstmt.setInt(2, pkId);
                rset = pstmt.executeQuery();
                caseMap = null;
                while(rset.next()){
                    if(caseMap == null){
                        caseMap = new HashMap<String, Object[]>();
                    }
                    // Names are the keys, so if two cases in one group share a name, the later row
                    // replaces the earlier one.
                    caseMap.put(rset.getString("name"), new Object[]{rset.getInt("pk_id"),rset.getString("table_name")});
                }//end while
                if(caseMap != null){
                    if(caseGroupMap == null){
                        caseGroupMap = new HashMap<Integer, Map<String,Object[]>>();
                    }
                    caseGroupMap.put(pkId, caseMap);
                }
            }//end for
        } catch(Exception ex){
            // The exception is printed and swallowed; the method then returns whatever groups were
            // collected so far, possibly null.
            ex.printStackTrace();
        } finally{
            this.closeSession(rset, pstmt, conn, session);
        }
        return caseGroupMap;
    }


    public int getCaseOrderIdByProject(int projectId) throws SQLException {
        return 0;
    }
}
