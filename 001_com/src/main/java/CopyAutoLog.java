/*
 * Copies the allrun family of tables in testcenter_45 row by row back into the same tables.
 * copyAllrun is the entry point. It reads every allrun row through the caller's Statement into a
 * list. It then batch-inserts those rows through a PreparedStatement on the caller's Connection,
 * with 45 in the first column and fixed values in several others. After that it calls five private
 * copiers in a set order (case log, req scene, set, set io, set log), and each repeats the
 * load-all-then-insert pattern with a flush every 100 rows. Each copier closes only its own
 * ResultSet and PreparedStatement, so the caller's Connection and Statement stay open.
 */
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyAutoLog {


    /**
     * When this returns normally, all six copies have been attempted. Every copier reuses the
     * passed Statement, and a later executeQuery on it closes any earlier ResultSet from it. For
     * that reason this method reads all of its rows before calling the others.
     */
    public void copyAllrun(Connection conn, Statement stmt) throws Exception {
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try{
            // All rows are held in memory before any insert starts, so reading and writing of the
            // table never interleave.
            List<Allrun> caseList = new ArrayList<Allrun>();
            System.out.println("copy 用例 开始");
            // 加载用例数据
            String sql = "select * from testcenter_45.allrun" ;
            // Columns are read by position from select *, so columns 1, 7 and 8 are skipped and
            // the code depends on the table's column order. A null in column 2 or 3 makes trim
            // throw NullPointerException, which the catch below prints and rethrows.
            rset = stmt.executeQuery(sql);
            while(rset.next()){
                Allrun acase = new Allrun();
                acase.setSourcedb(rset.getString(2).trim());
                acase.setRuntimetable(rset.getString(3).trim());
                acase.setRunname(rset.getString(4));
                acase.setRunner(rset.getString(5));
                acase.setSetname(rset.getString(6));
                // getInt gives 0 for SQL NULL. maxreqlevel and state are kept on the bean, but the
                // insert below writes -1 and 1 at those positions instead.
                acase.setMaxreqlevel(rset.getInt(9));
                // getDate returns a java.sql.Date, whose toString at insert time yields yyyy-mm-dd
                // text. A null start or finish makes that toString throw NullPointerException.
                acase.setStart(rset.getDate(10));
                acase.setFinish(rset.getDate(11));
                acase.setState(rset.getInt(12));
                caseList.add(acase);
            }
            System.out.println("用例执行数据："+caseList.size());
            int count = 0;
            // There is no column list, so the 12 placeholders are bound by position and must match
            // the table's column count and order.
            String sqlstr = "insert into testcenter_45.allrun" +" values (?,?,?,?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sqlstr);
            for(Allrun run : caseList) {
                // i restarts at 1 for every row and each set call uses it and then increments it,
                // so the binds land on positions 1 to 12 in order.
                int i = 1;
                // Only positions 2 to 6, 10 and 11 come from the source row. Position 1 is 45, 7
                // and 8 are empty strings, 9 is -1 and 12 is 1.
                pstmt.setInt(i++, 45);
                pstmt.setString(i++, run.getSourcedb());
                pstmt.setString(i++, run.getRuntimetable());
                pstmt.setString(i++, run.getRunname());
                pstmt.setString(i++, run.getRunner());
                pstmt.setString(i++, run.getSetname());
                pstmt.setString(i++, "");
                pstmt.setString(i++, "");
                pstmt.setInt(i++, -1);
                pstmt.setString(i++, run.getStart().toString());
                pstmt.setString(i++, run.getFinish().toString());
                pstmt.setInt(i++, 1);
                pstmt.addBatch();
                count++;
                // count is never reset, so the batch goes out at every multiple of 50. With 120
                // rows it is sent at 50 and 100, and the last 20 go out at the final executeBatch
                // below.
                if (count % 50 == 0){
                    pstmt.executeBatch();
                }
            }
            // Sends the 0 to 49 rows still queued after the loop.
            pstmt.executeBatch();
            System.out.println("copy 执行数据 结束 ");
            // The five copies start only after the allrun insert has finished. An exception
            // rethrown by any of them skips those that follow it.
            copyAllrunCaseLog(conn,stmt);
            copyAllrunScene(conn, stmt);
            copyAllrunSet(conn, stmt);
            copyAllrunSetIo(conn, stmt);
            copyAllrunSetLog(conn, stmt);
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally{
            // The ResultSet may already have been closed by the copiers' reuse of stmt; closing a
            // closed ResultSet has no effect in JDBC.
            this.closeConnection(rset, pstmt);
        }
    }
    /**
     * 运行用例日志
     * @param conn
     * @param stmt
     */
    private void copyAllrunCaseLog(Connection conn, Statement stmt){
        // Copies allrun_caseLog rows into allrun_caselog, with 45 and -1 in the first two
        // positions. Only SQLException is caught, and it is not rethrown. A NullPointerException
        // from trim or any other runtime exception still escapes to copyAllrun.
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        List<AllrunCaselog> caseLogList = new ArrayList<AllrunCaselog>();
        try{
            System.out.println("copy 运行用例日志 开始 copyAllrunCaseLog");
            String sqlstr = "select case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runName,table_name from testcenter_45.allrun_caseLog";
            rset = stmt.executeQuery(sqlstr);
            while(rset.next()) {
                AllrunCaselog bean = new AllrunCaselog();
                // trim throws NullPointerException when case_name or case_clazz is null.
                bean.setCaseName(rset.getString("case_name").trim());
                bean.setCaseClazz(rset.getString("case_clazz").trim());
                bean.setType(rset.getInt("type"));
                bean.setTotal(rset.getInt("total"));
                bean.setReady(rset.getInt("ready"));
                bean.setSuccess(rset.getInt("success"));
                bean.setFailed(rset.getInt("failed"));
                bean.setChecktotal(rset.getInt("checktotal"));
                bean.setCheckfailed(rset.getInt("checkfailed"));
                bean.setState(rset.getInt("state"));
                bean.setSetName(rset.getString("set_name"));
                bean.setRunname(rset.getString("runName"));
                bean.setTableName(rset.getString("table_name"));
                caseLogList.add(bean);
            }
            int count = 0;
            // rqid never changes, so every inserted row gets -1 at position 2.
            int rqid = -1;
            int sum = 0;
            // There are 15 positional placeholders and no column list, so their order must match
            // the target table's columns.
            sqlstr = "insert into testcenter_45.allrun_caselog values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sqlstr);
            for(AllrunCaselog node : caseLogList) {
                int i = 1;
                pstmt.setInt(i++, 45);
                pstmt.setInt(i++, rqid);
                pstmt.setString(i++, node.getCaseName());
                pstmt.setString(i++, node.getCaseClazz());
                pstmt.setInt(i++, node.getType());
                // ready is bound at position 6 and total at 7, the reverse of the select order.
                // With no column list, this order alone decides which column gets which count.
                pstmt.setInt(i++, node.getReady());
                pstmt.setInt(i++, node.getTotal());
                pstmt.setInt(i++, node.getSuccess());
                pstmt.setInt(i++, node.getFailed());
                pstmt.setInt(i++, node.getChecktotal());
                pstmt.setInt(i++, node.getCheckfailed());
                pstmt.setInt(i++, node.getState());
                pstmt.setString(i++, node.getSetName());
                pstmt.setString(i++, node.getRunname());
                pstmt.setString(i++, node.getTableName());
                pstmt.addBatch();

                count++;
                // count is reset after each flush, so the test fires only at 100, and sum counts
                // rows already sent. For example, 250 rows log 100 and 200, and the last 50 go out
                // at the executeBatch below without a log line.
                if(count%100 == 0) {
                    pstmt.executeBatch();
                    count = 0;
                    sum += 100;
                    System.out.println("已插入数据 ："+sum);
                }
            }
            pstmt.executeBatch();
            System.out.println("copy 运行用例日志 结束");
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            this.closeConnection(rset, pstmt);
        }
    }
    /**
     * 运行用例环境依赖影响情况表
     * @param conn
     * @param stmt
     */
    private void copyAllrunScene(Connection conn, Statement stmt){
        // Values are kept as strings in maps keyed by column name. The numeric req_id and scene_id
        // are parsed back to int at insert time.
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
        try {
            System.out.println(" copyAllrunScene begin ");
            String sqlstr = "SELECT req_id,reqname,case_table_NAME,CASE_RBT,scene_id,senceName,setname,runname FROM testcenter_45.allrun_req_scene";
            rset = stmt.executeQuery(sqlstr);
            while(rset.next()) {
                Map<String,String> map = new HashMap<String,String>();
                map.put("req_id", rset.getString("req_id"));
                map.put("reqname", rset.getString("reqname"));
                map.put("case_table_NAME", rset.getString("case_table_NAME"));
                map.put("CASE_RBT", rset.getString("CASE_RBT"));
                map.put("scene_id", rset.getString("scene_id"));
                map.put("senceName", rset.getString("senceName"));
                map.put("setname", rset.getString("setname"));
                map.put("runname", rset.getString("runname"));
                mapList.add(map);
            }
            int count = 0;
            int rqid = -1;
            int sum = 0;
            // This insert has an explicit column list, so project_id gets 45 whatever the table's
            // column order.
            sqlstr = "insert into testcenter_45.allrun_req_scene (project_id,req_id,reqname,case_table_NAME,CASE_RBT,scene_id,senceName,setname,runname) values (?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sqlstr);
            for(Map<String,String> map : mapList) {
                int i = 1;
                pstmt.setInt(i++, 45);
                // parseInt throws NumberFormatException for a null or non-integer req_id or
                // scene_id. That is not a SQLException, so it passes the catch below and ends
                // copyAllrun.
                pstmt.setInt(i++, Integer.parseInt(map.get("req_id")));
                pstmt.setString(i++,  map.get("reqname"));
                pstmt.setString(i++, map.get("case_table_NAME"));
                pstmt.setString(i++, map.get("CASE_RBT"));
                pstmt.setInt(i++, Integer.parseInt(map.get("scene_id")));
                pstmt.setString(i++, map.get("senceName"));
                pstmt.setString(i++, map.get("setname"));
                pstmt.setString(i++, map.get("runname"));

                pstmt.addBatch();

                count++;
                if(count%100 == 0) {
                    pstmt.executeBatch();
                    count = 0;
                    sum += 100;
                    System.out.println("已插入数据 ："+sum);
                }
            }
            pstmt.executeBatch();
            System.out.println(" copyAllrunScene end ");
        }catch (SQLException ex) {
            ex.printStackTrace();
        }finally {
            this.closeConnection(rset, pstmt);
        }
    }


    /**
     * 运行用例明细表
     * @param conn
     * @param stmt
     * @throws SQLException
     */
    private void copyAllrunSet(Connection conn, Statement stmt) throws SQLException{
        // Copies allrun_set rows with project_id 45. It rethrows SQLException, so a failure here
        // skips copyAllrunSetIo and copyAllrunSetLog.
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try {
            System.out.println(" copyAllrunSet begin ");
            List<Map<String, String>> mapList = new ArrayList<Map<String,String>>();
            String sqlstr = "SELECT case_name,case_clazz,case_type,table_name,wl_action,case_state,set_name,runname,flag FROM testcenter_45.allrun_set";
            rset = stmt.executeQuery(sqlstr);
            while(rset.next()) {
                Map<String, String> map = new HashMap<String, String>();
                // case_name, case_clazz, table_name, set_name and runname are trimmed, so a null
                // in any of them throws NullPointerException.
                map.put("case_name", rset.getString("case_name").trim());
                map.put("case_clazz", rset.getString("case_clazz").trim());
                map.put("case_type", rset.getString("case_type"));
                map.put("table_name", rset.getString("table_name").trim());
                map.put("wl_action", rset.getString("wl_action"));
                map.put("case_state", rset.getString("case_state"));
                map.put("setname", rset.getString("set_name").trim());
                map.put("runname", rset.getString("runname").trim());
                map.put("flag", rset.getString("flag"));
                mapList.add(map);
            }

            int count = 0;
            int sum = 0;
            sqlstr = "insert into testcenter_45.allrun_set (project_id,case_name,case_clazz,case_type,table_name,wl_action,case_state,set_name,runname,flag) values (?,?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sqlstr);
            for(Map<String, String> map : mapList) {
                int i = 1;
                pstmt.setInt(i++, 45);
                pstmt.setString(i++, map.get("case_name"));
                pstmt.setString(i++, map.get("case_clazz"));
                // case_type and flag must hold integer text. A null or any other text throws
                // NumberFormatException out of this method.
                pstmt.setInt(i++, Integer.parseInt(map.get("case_type")));
                pstmt.setString(i++, map.get("table_name"));
                pstmt.setString(i++, map.get("wl_action"));
                pstmt.setString(i++, map.get("case_state"));
                pstmt.setString(i++, map.get("setname"));
                pstmt.setString(i++, map.get("runname"));
                pstmt.setInt(i++, Integer.parseInt(map.get("flag")));

                pstmt.addBatch();

                count++;
                if(count%100 == 0) {
                    pstmt.executeBatch();
                    count = 0;
                    sum += 100;
                    System.out.println("已插入数据 ："+sum);
                }
            }
            pstmt.executeBatch();
            System.out.println(" copyAllrunSet end ");
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            this.closeConnection(rset, pstmt);
        }
    }


    /**
     * 导出模块用到的参数表
     * @param conn
     * @param stmt
     * @throws SQLException
     */
    private void copyAllrunSetIo(Connection conn, Statement stmt) throws SQLException {
        // Copies allrun_set_io rows with project_id 45. type and sequence are parsed to int, and
        // name, assign, value, set_name and runname must be non-null for trim.
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try{
            System.out.println(" copyAllrunSetIo begin ");

            List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
            String sqlstr = "select type,name,assign,value,description,state,set_name,runname,sequence from testcenter_45.allrun_set_io";
            rset = stmt.executeQuery(sqlstr);
            while(rset.next()) {
                Map<String,String> map = new HashMap<String,String>();
                map.put("type", rset.getString("type"));
                map.put("name", rset.getString("name").trim());
                map.put("assign", rset.getString("assign").trim());
                map.put("value", rset.getString("value").trim());
                map.put("description", rset.getString("description"));
                map.put("state", rset.getString("state"));
                map.put("set_name", rset.getString("set_name").trim());
                map.put("runname", rset.getString("runname").trim());
                map.put("sequence", rset.getString("sequence"));

                mapList.add(map);
            }

            int count = 0;
            int rqid = -1;
            int sum = 0;
            sqlstr = "insert into testcenter_45.allrun_set_io (project_id,type,name,assign,value,description,state,set_name,runname,sequence) values (?,?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sqlstr);
            for(Map<String,String> map : mapList) {
                int i = 1;
                pstmt.setInt(i++, 45);
                pstmt.setInt(i++, Integer.parseInt(map.get("type")));
                pstmt.setString(i++, map.get("name"));
                pstmt.setString(i++, map.get("assign"));
                pstmt.setString(i++, map.get("value"));
                // description is read above, but every inserted row gets an empty string in that
                // column.
                pstmt.setString(i++, "");
                pstmt.setString(i++, map.get("state"));
                pstmt.setString(i++, map.get("set_name"));
                pstmt.setString(i++, map.get("runname"));
                pstmt.setInt(i++, Integer.parseInt(map.get("sequence")));

                pstmt.addBatch();

                count++;
                if(count%100 == 0) {
                    pstmt.executeBatch();
                    count = 0;
                    sum += 100;
                    System.out.println("已插入数据 ："+sum);
                }
            }
            pstmt.executeBatch();
            System.out.println(" copyAllrunSetIo end ");
        }catch (SQLException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            this.closeConnection(rset, pstmt);
        }
    }


    /**
     * 自动执行日志
     * @param conn
     * @param stmt
     * @throws SQLException
     */
    private void copyAllrunSetLog(Connection conn, Statement stmt) throws SQLException {
        // Copies allrun_set_log rows with project_id 45. exectime is read with getString and bound
        // as a string, so no date parsing happens in Java.
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try {
            System.out.println(" copyAllrunSetLog begin ");
            List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
            String sqlstr = "SELECT comname,exectime,logmsg,set_name,runname FROM testcenter_45.allrun_set_log";
            rset = stmt.executeQuery(sqlstr);
            while(rset.next()) {
                Map<String,String> map= new HashMap<String,String>();
                // comname, exectime, logmsg and set_name are trimmed, so a null in any of them
                // throws NullPointerException; runname is left as read.
                map.put("comname", rset.getString("comname").trim());
                map.put("exectime", rset.getString("exectime").trim());
                map.put("logmsg", rset.getString("logmsg").trim());
                map.put("set_name", rset.getString("set_name").trim());
                map.put("runname", rset.getString("runname"));

                mapList.add(map);
            }

            int count = 0;
            int sum = 0;
            sqlstr = "insert into testcenter_45.allrun_set_log (project_id,comname,exectime,logmsg,set_name,runname) values (?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sqlstr);
            for(Map<String,String> map: mapList) {
                int i = 1;
                pstmt.setInt(i++, 45);
                pstmt.setString(i++, map.get("comname"));
                pstmt.setString(i++, map.get("exectime"));
                pstmt.setString(i++, map.get("logmsg"));
                pstmt.setString(i++, map.get("set_name"));
                pstmt.setString(i++, map.get("runname"));

                pstmt.addBatch();

                count++;
                if(count%100 == 0) {
                    pstmt.executeBatch();
                    count = 0;
                    sum += 100;
                    System.out.println("已插入数据 ："+sum);
                }
            }
            pstmt.executeBatch();
            System.out.println(" copyAllrunSetLog end ");
        } catch (SQLException ex) {
            ex.printStackTrace();
            // The exception is rethrown, so copyAllrun's catch prints it again and passes it on.
            throw ex;
        } finally {
            this.closeConnection(rset, pstmt);
        }
    }

    /**
     * 关闭连接
     * @param rset
     * @param stmt
     */
    public void closeConnection(ResultSet rset,Statement stmt) {
        // Each close has its own try, so a failure closing the ResultSet still lets the statement
        // close. Null arguments are skipped, which covers an exception thrown before either was
        // assigned.
        if (rset != null) {
            try {
                rset.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
