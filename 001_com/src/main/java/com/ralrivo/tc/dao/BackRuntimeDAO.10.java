package com.ralrivo.tc.dao;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.RuntimeStatistics;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.hibernate.Session;

public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO {

    /**
     * setCaseState2 takes its connection from this field, while updateRunFinishedTime uses the
     * session passed in.
     */
    protected Session session = null;
    private String database = "";
    //定义格式，不显示毫秒
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 功能说明: 从allrun_set_io中获取参数列表
     * @param conn
     * @param runName
     * @param setName
     * @param testcase
     * @param projectId
     * @return
     */
    private Map<String,String> getAllParams(Connection conn,String runName,String setName,TestSet testcase, Integer projectId)
    {
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String sqlstr = null;
        String key;
        String value;
        HashMap<String,String> params = new HashMap<String,String>();
        try
        {
            sqlstr = new StringBuilder().append( "select name, value from allrun_set_io where project_id=?").append(" ")
            .append("and runname=?").append(" ")
            .append("and set_name=?").append(" ")
            .append("and type !=").append(4).append(" ").toString();
            stmt = conn.prepareStatement(sqlstr);
            stmt.setObject(1, projectId);
            stmt.setString(2, runName);
            stmt.setString(3, setName);
            rset = stmt.executeQuery();
            while(rset.next())
            {
                key = rset.getString(1);
                // Only the part after the last ';' is kept, e.g. "a;b;port" becomes "port". A ';'
                // at index 0 leaves the name unchanged.
                int i = key.lastIndexOf(";");
                if(i > 0)
                    key = key.substring(i+1);
                params.put(key, rset.getString(2));
            }
            // Data items of direct ComponentTreeNode children are put after the database rows, so
            // a child value replaces a row value with the same name. Children of other types are
            // skipped.
            Enumeration enumChildren = testcase.children();
            while(enumChildren.hasMoreElements())
            {
                AbstractCase ac = (AbstractCase)enumChildren.nextElement();
                if(ac instanceof ComponentTreeNode)
                {
                    ComponentTreeNode ctn = (ComponentTreeNode)ac;
                    String[] names = ctn.getDataItemNames();
                    for(int i=0;i<names.length;i++)
                    {
                        String name = names[i];
                        value = ctn.getDataItem(name);
                        params.put(name, value);
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if ( stmt != null )
                    stmt.close();
                if ( rset != null )
                    rset.close();
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
        }

        return params;
    }

    /**
     * 功能说明: 从allcase_set_io中获取参数列表
     * @param conn
     * @param setName
     * @param testcase
     * @param projectId
     * @return
     */
    private Map<String,String> getAllParamsFromDefine(Connection conn,String setName,TestSet testcase, Integer projectId)
    {
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String sqlstr = null;
        HashMap<String,String> params = new HashMap<String,String>();
        try
        {
            // The table is qualified with the database field, which is appended to the SQL, not
            // bound.
            sqlstr = new StringBuilder().append( "select name, value from ").append(database)
                .append(".allcase_set_io where ")
                .append("project_id=?").append(" ")
                .append("and set_name=?").append(" ")
                .append("and type !=").append(4)
                .append(" and type !=").append(3).toString();
            stmt = conn.prepareStatement(sqlstr);
            stmt.setObject(1, projectId);
            stmt.setString(2, setName);
            rset = stmt.executeQuery();
            while(rset.next())
            {
                String name = rset.getString(1);
                String vl1 = rset.getString(2);
                params.put(name, vl1);
            }
            // The first result set and statement are closed here because the variables are reused.
            // The finally block only sees the second pair.
            rset.close();
            stmt.close();
            // Type 4 rows are read in a second pass, after all rows except types 3 and 4, so a
            // stripped type 4 name overrides an equal name from the first pass.
            sqlstr = new StringBuilder().append( "select name, value from ").append(database)
                .append(".allcase_set_io where ")
                .append("project_id=?").append(" ")
                .append("and set_name=?").append(" ")
                .append("and type =").append(4).append(" ").toString();
            stmt = conn.prepareStatement(sqlstr);
            stmt.setObject(1, projectId);
            stmt.setString(2, setName);
            rset = stmt.executeQuery();
            while(rset.next())
            {
                String name = rset.getString(1);
                String vl1 = rset.getString(2);
                // Only the text before the first '.' is dropped, e.g. "comp.port.x" becomes
                // "port.x".
                int dotIndex = name.indexOf('.');
                if(dotIndex > 0)
                {
                    name = name.substring(dotIndex + 1);
                }
                params.put(name, vl1);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if ( stmt != null )
                    stmt.close();
                if ( rset != null )
                    rset.close();
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Binds the arguments to the placeholders in order, starting at index 1. Returns the affected
     * row count and closes the statement even when the update throws.
     */
    private int runUpdate(Connection conn, String sql, Object... params) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * 功能说明: 设置案例运行结果
     * @param tcase
     * @param state
     */
    @SuppressWarnings("unchecked")
    public void setCaseState2(AbstractCase tcase, int state, Integer projectId)
    {
        // 没有父节点时不做记录
        if(tcase.getACParent() == null)
            return;

        Statement stmt = null;
        PreparedStatement pstmt = null;
        Connection conn = null;
        ResultSet rset = null;
        String sqlstr = "";
        try
        {
            conn = session.connection();
            // This forward-only statement is reused for the child count queries below. Each new
            // executeQuery on it closes the previous result set.
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            // Type 2 cases are read as ComponentTreeNode for their run environment. Every other
            // type is cast to TestSet.
            String runName = tcase.getType() == 2 ?
                    ((ComponentTreeNode)tcase).getRunEnv() : ((TestSet)tcase).getRunName();
            // Run rows are keyed by the parent's table name.
            String setName = tcase.getACParent().getTableName();
            // 设置allrun_set结果
            sqlstr = new StringBuilder().append( "update allrun_set set case_state=").append(state).append(" where ")
                .append("project_id=?").append(" ")
                .append("and runname=?").append(" ")
                .append("and set_name=?").append(" ")
                .append("and case_name=?").append(" ").toString();

            // The state is concatenated into the SQL, and only the keys are bound.
            runUpdate(conn, sqlstr, projectId, runName, setName, tcase.getName());
            // 设置allrun_set_dep结果
            sqlstr = new StringBuilder().append( "update allrun_set_dep set depend_state=").append(state).append(" where ")
                .append("project_id=?").append(" ")
                .append("and runname=?").append(" ")
                .append("and set_name=?").append(" ")
                .append("and depend=?").toString();

            // Rows whose depend column names this case get the same state.
            runUpdate(conn, sqlstr, projectId, runName, setName, tcase.getName());
            // Outputs, checkpoints and logs are handled only for states 2 and 3. Other states stop
            // after the two state updates.
            if(state == 3 ||
                    state == 2)
            {
                String argTable = "allrun_set_io";
                if(tcase instanceof ComponentTreeNode)
                {
                    ComponentTreeNode ctn = (ComponentTreeNode) tcase;
                    if(state == 2)
                    {
                        Map<String, Object> data = tcase.getAllDataItems();
                        Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator();
                        for(Map.Entry<String, Object> item; di.hasNext();)
                        {
                            item = di.next();
                            // Items are written under "caseName.itemKey", matching type 1 rows by
                            // assign and type 3 rows by name. A null item value is stored as the
                            // text "null".
                            String itemName = new StringBuilder().append(tcase.getName()).append(".").append(item.getKey()).toString();
                            sqlstr = new StringBuilder().append( "update allrun_set_io set value = ?")
                                    .append(" where ")
                                    .append("project_id=?").append(" ")
                                    .append("and runname=?").append(" ")
                                    .append("and set_name=?").append(" ")
                                    .append("and ((assign =?").append(" ")
                                    .append("and type=").append(1).append(") ")
                                    .append("or (name=?").append(" ")
                                    .append("and type = ").append(3).append(")) ").toString();

                            runUpdate(conn, sqlstr, String.valueOf(item.getValue()), projectId, runName, setName,
                                    itemName, itemName);
                        }
                    }
                    // 记录组件运行结果
                    logComResult(conn, runName, setName, ctn.getResult(), projectId);
                    // The component result is cleared only after it has been logged.
                    ctn.clearResult();

                }
                else if(tcase instanceof TestSet)
                {
                    TestSet tc = (TestSet) tcase;
                    // Copies each type 1 output of this set into the rows that consume it. A row
                    // matches when its assign (type 1) or name (type 3) equals
                    // "caseName.outputName", e.g. case "login" with output "token" feeds rows
                    // keyed "login.token". The subquery must return at most one row per target
                    // row.
                    sqlstr = new StringBuilder().append( "update ").append( argTable).append(" a set value=")
                            .append("(select value from ").append(argTable).append(" b where b.project_id=?").append(" ")
                            .append("and b.runname=?").append(" ")
                            .append("and b.set_name=?").append(" ")
                            .append("and b.type=").append( 1).append(" ")
                            .append("and ((a.assign = CONCAT_WS('.',?")
                            .append(", b.name) ")
                            .append("and a.type=").append( 1).append(") ")
                            .append("or (a.name=CONCAT_WS('.',?").append(",b.name) ")
                            .append("and a.type=").append( 3).append("))) ")
                            .append("where ")
                            .append("exists ")
                            .append("(select 1 from ").append(argTable).append(" c ")
                            .append("where ")
                            .append("c.project_id=?").append(" ")
                            .append("and c.runname=?").append(" ")
                            .append("and c.set_name=?").append(" ")
                            .append("and c.type=").append( 1).append(" ")
                            .append("and ((a.assign=CONCAT_WS('.',?").append(",c.name) ")
                            .append("and a.type=").append( 1).append(") ")
                            .append("or (a.name=CONCAT_WS('.',?")
                            .append(",c.name) ")
                            .append("and a.type=").append( 3)
                            .append(")))").toString();

                    // The EXISTS clause limits the update to rows with a matching output, so rows
                    // without one keep their value instead of taking the subquery's NULL. The ten
                    // arguments follow placeholder order: five for the value subquery, then the
                    // same five for EXISTS.
                    runUpdate(conn, sqlstr, projectId, runName, setName, tcase.getName(), tcase.getName(),
                            projectId, runName, setName, tcase.getName(), tcase.getName());
                    if(tc.getType() == 0)
                    { // 检查点与日志
                        int totalCheck = 0;
                        int checkFailed = 0;
                        boolean result = false;
                        if(state == 2)
                        {// 判断案例集结果
                            CheckPointProcessor cpp = new CheckPointProcessor();
                            sqlstr = new StringBuilder().append( "select name,assign,value from ")
                                .append(argTable)
                                .append(" where project_id=?").append(" ")
                                .append("and runname=?").append(" ")
                                .append("and set_name=?").append(" ")
                                .append("and type = ").append(2).append(" ").toString();
                            pstmt = conn.prepareStatement(sqlstr);
                            pstmt.setObject(1, projectId);
                            pstmt.setString(2, runName);
                            pstmt.setString(3, setName);
                            rset = pstmt.executeQuery();
                            String name,assign;
                            Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
                            while(rset.next())
                            {// 检查每个检查点
                                try
                                {
                                    name = rset.getString(1);
                                    assign = rset.getString(2);
                                    // A checkpoint is counted before it is evaluated, so one whose
                                    // evaluation throws adds to the total but not to the failures,
                                    // and it gets no entry in checkResult.
                                    totalCheck++;
                                    result = cpp.evalCheckPoint(tc, assign);
                                    if (result == false)
                                    {
                                        checkFailed++;
                                    }
                                    checkResult.put(name, result);
                                }
                                catch (SQLException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            if(!checkResult.isEmpty())
                            {
                                Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator();
                                while (iter.hasNext())
                                {
                                    Map.Entry<String, Boolean> entry = iter.next();
                                    name = entry.getKey();
                                    boolean res = entry.getValue();
                                    sqlstr=  new StringBuilder().append( "update ").append(argTable).append(" set value = ?").append(" ")
                                        .append("where ")
                                        .append("project_id=?").append(" ")
                                        .append("and runname=?").append(" ")
                                        .append("and set_name=?").append(" ")
                                        .append("and type=").append(2).append(" ")
                                        .append("and name = ?").toString();
                                    // Each checkpoint result is stored as the text "true" or
                                    // "false" in its type 2 row.
                                    runUpdate(conn, sqlstr, String.valueOf(res), projectId, runName, setName, name);
                                }
                            }
                        }
                        tc.setTotalCheck(totalCheck);
                        tc.setCheckFailedCount(checkFailed);
                        // Any failed checkpoint moves the set to state 4, on the object and in
                        // allrun_set, replacing the state written above. After a state 3 run both
                        // counts are stored as zero.
                        if(checkFailed > 0)
                        {
                            tc.setState(4);
                            sqlstr = new StringBuilder().append( "update allrun_set set case_state=")
                                    .append(4)
                                    .append(" where project_id=?").append(" ")
                                    .append("and runname=?").append(" ")
                                    .append("and set_name=?").append(" ")
                                    .append("and case_name=?").append(" ").toString();

                            runUpdate(conn, sqlstr, projectId, runName, setName, tcase.getName());
                        }
                        addCaseLog(conn, tc, projectId);
                    }
                    else if(tc.getType() == 1)
                    {
                        Enumeration enumChildren = tc.children();
                        while(enumChildren.hasMoreElements())
                        {
                            TestSet childcase = (TestSet)enumChildren.nextElement();
                            // Only children still in state 0 get their counts refreshed.
                            if(childcase.getState() != 0)
                                continue;
                            String ctcTable = childcase.getTableName();
                            String ctcArgTable = new StringBuilder().append(childcase.getTableName()).append("_io").toString();
                            // Table names come from the child and are concatenated into the SQL,
                            // not bound.
                            sqlstr = new StringBuilder().append( "select count(*) from ").append(ctcTable).toString();
                            rset = stmt.executeQuery(sqlstr);
                            if(rset != null && rset.next())
                            {
                                childcase.setReadyCaseCount(rset.getInt(1));
                            }
                            try
                            {
                                rset.close();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            sqlstr = new StringBuilder().append( "select count(*) from ").append(ctcArgTable).toString();
                            rset = stmt.executeQuery(sqlstr);
                            if(rset != null && rset.next())
                            {
                                childcase.setTotalCheck(rset.getInt(1));
                            }
                            try
                            {
                                rset.close();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            addCaseLog(conn, tc, projectId);
                        }
                    }
                }
            }
        }
        catch(SQLException sqle)
        {
            sqle.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            // Each resource is closed in its own try, so one failing close does not skip the rest.
            // Close errors are dropped.
            try
            {
                stmt.close();
            }
            catch ( Exception e )
            {
            }
            try
            {
                if (pstmt != null)
                    pstmt.close();
            }
            catch ( Exception e )
            {
            }
            try
            {
                conn.close();
            }
            catch ( Exception e )
            {
            }
            try
            {
                rset.close();
            }
            catch ( Exception e )
            {
            }
        }
    }

    /**
     * 功能说明: 根据测试案例算出运行结束时间，调用测试案例运行时间
     * @param set
     * @param session
     */
    public void updateRunFinishedTime(TestSet set, String useTime,Session session, Integer projectId) {
        String startTime = "2009-09-10 10:51:38";
        Connection conn   = null;      // 连接对象
        PreparedStatement pstmt = null;  // 执行对象
        ResultSet rset = null;         // 结果集

        conn = session.connection();
        String sql = new StringBuilder().append("select start from allrun where project_Id = ?")
            .append(" and runtimetable = ?").toString();
        try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setObject(1, projectId);
            pstmt.setString(2, set.getRunName());
            rset = pstmt.executeQuery();

            if (rset.next()) { startTime = rset.getString(1); }

            // Splits a "yyyy-MM-dd HH:mm:ss" start, e.g. "2009-09-10 10:51:38" gives "2009", "09",
            // "10" and " 10:51:38". The time part keeps its leading space, and any text past the
            // seconds is cut off.
            String syear = startTime.substring(0, startTime.indexOf("-"));
            String smon = startTime.substring(startTime.indexOf("-")+1, startTime.lastIndexOf("-"));
            String sday = startTime.substring(startTime.lastIndexOf("-")+1, startTime.lastIndexOf("-")+3);
            String shour = startTime.substring(startTime.lastIndexOf("-")+3, startTime.lastIndexOf("-")+12);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Rebuilt as "09/10/2009 10:51:38", month first, for the Date(String) constructor.
            java.util.Date d = new java.util.Date(new StringBuilder().append(smon).append("/").append(sday).append("/").append(syear).append(shour).toString());

            // A marker found at index 0 counts as absent, since no number can come before it.
            int dayIndex = useTime.indexOf("日") > 0 ? useTime.indexOf("日") : 0;
            int hourIndex = useTime.indexOf("时") > 0 ? useTime.indexOf("时") : 0;
            int minIndex = useTime.indexOf("分") > 0 ? useTime.indexOf("分") : 0;
            int secIndex = useTime.indexOf("秒") > 0 ? useTime.indexOf("秒") : 0;

            int day = 0, hour = 0, min = 0, sec = 0;

            // Each number is read from just after the previous marker, so "1日2时3分4秒" yields 1 day,
            // 2 hours, 3 minutes and 4 seconds.
            if (dayIndex > 0) { day = Integer.parseInt(useTime.substring(0, dayIndex).trim()); }
            if (hourIndex > 0) { hour = Integer.parseInt(useTime.substring(dayIndex+1, hourIndex).trim()); }
            if (minIndex > 0) { min = Integer.parseInt(useTime.substring(hourIndex+1, minIndex).trim()); }
            if (secIndex > 0) { sec = Integer.parseInt(useTime.substring(minIndex+1, secIndex).trim()); }

            Calendar cal = Calendar.getInstance();
            System.out.println(sdf.format(cal.getTime()));
            cal.setTime(d);
            cal.add(Calendar.DATE, day);
            cal.add(Calendar.HOUR, hour);
            cal.add(Calendar.MINUTE, min);
            cal.add(Calendar.SECOND, sec);

            sql = new StringBuilder().append("update allrun set finish = ?")
                .append(" where project_Id = ?").append(" and runtimetable = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, sdf.format(cal.getTime()));
            pstmt.setString(2, String.valueOf(projectId));
            pstmt.setString(3, set.getRunName());
            pstmt.execute();
            // The finish time is committed on this connection before it is closed.
            conn.commit();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                rset.close();
                pstmt.close();
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public BackRuntimeDAO() {
    }

    public static void main(String[] args) {
        BackRuntimeDAO r=new BackRuntimeDAO();
        r.updateRunFinishedTime(null, null, null, 1);
    }

    // -----------------------------------------------------------------------------------------------
    // 以下方法实现为空
    public void setUserName(String userName)
    {
    }

    public void setDataportInfo(Map<String, Map<Integer, Map<String, Integer>>> dpMap)
    {
    }

    public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType,RuntimeStatistics rs, Integer projectid) throws Exception
    {

    }

    public void analyzeRunEnv(TestSet set, Map<Integer, RCom> comProtoType, RuntimeStatistics rs, Integer projectid, Connection conn) throws Exception
    {
    }

    /**
     * These return null or false rather than empty collections.
     */
    public Map<String, RCom> loadComponentInfo(Integer projectid) throws Exception
    {
        return null;
    }

    public void getDataFromDatapool(ComponentTreeNode comp, Integer projectId) throws Exception
    {
    }

    public void restoreDataToDatapool(Integer projectId)
    {
    }

    public void removeUsedDataPkIdList(List<Integer> dataPKIdList)
    {
    }

    public void restoreDataToDatapool(Integer projectId, List<Integer> dataPkIdList)
    {
    }

    public void processFinishedCase(TestSet testcase, Integer projectId, boolean isRestoreDataPool, Connection conn)
    {
    }

    public Vector<AbstractCase> getCasesToRun2(Statement stmt, TestSet set, int[] caseTypes, Integer projectId)
            throws Exception
    {
        return null;
    }

    public boolean initTestSet2(Connection conn, Statement stmt, TestSet set, Integer projectId) throws Exception
    {
        return false;
    }

    public void getDataPortValueForCase(ComponentTreeNode comp, Integer projectId,
            Map<String, String> dataPortValueMap) throws Exception
    {
    }

    public void getDataFromDatapool(ComponentTreeNode comp, Integer projectId, Map<String, String> dataPortValueMap)
            throws Exception
    {
    }

}
