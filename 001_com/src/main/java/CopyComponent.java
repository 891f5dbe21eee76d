/*
 * Copies testcenter_45.component rows and then tc_constraints_rule rows back into the same tables,
 * keeping each source pk_id and writing project_id as the literal 45 in the SQL. compyComponent
 * loads all component rows through the caller's Statement and batch-inserts them in groups of 100.
 * Only after the last batch does it call copyDataField, which repeats the pattern for the rule
 * table. Both methods print any exception and rethrow it, and each closes only its own ResultSet
 * and PreparedStatement, leaving the caller's Connection and Statement open.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyComponent {


    /**
     * 加载数据组件数据
     *
     * @param conn
     * @param stmt
     * @throws Exception
     */
    public void compyComponent(Connection conn, Statement stmt) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        // Values are kept as strings keyed by column name. pk_id, runnerid, parent_id, level and
        // type are parsed back to int when bound.
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        try {
            String sql = "select pk_id,runnerid,groupName,modulename,description,scriptname,dataname,parent_id,level,type,tier from testcenter_45.component";
            rset = stmt.executeQuery(sql);
            while (rset.next()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("pk_id", rset.getString("pk_id"));
                map.put("runnerid", rset.getString("runnerid"));
                map.put("groupName", rset.getString("groupName"));
                map.put("modulename", rset.getString("modulename"));
                map.put("description", rset.getString("description"));
                map.put("scriptname", rset.getString("scriptname"));
                map.put("dataname", rset.getString("dataname"));
                map.put("parent_id", rset.getString("parent_id"));
                map.put("level", rset.getString("level"));
                map.put("type", rset.getString("type"));
                map.put("tier", rset.getString("tier"));
                mapList.add(map);
            }
            System.out.println("加载组件个数：" + mapList.size());
            int count = 0;
            int sum = 0;
            // project_id is the literal 45 inside the SQL, so there are 11 placeholders and
            // indexes 1 to 11 skip that column.
            sql = "insert into testcenter_45.component (pk_id,project_id,runnerid,groupName,modulename,description,scriptname,dataname,parent_id,level,type,tier) values (?,45,?,?,?,?,?,?,?,?,?,?)";
            pstmt = conn.prepareStatement(sql);
            for (Map<String, String> map : mapList) {
                // parseInt throws NumberFormatException for a null or non-integer value, for
                // example a null parent_id. The catch below prints it and rethrows it.
                pstmt.setInt(1, Integer.parseInt(map.get("pk_id")));
                pstmt.setInt(2, Integer.parseInt(map.get("runnerid")));
                pstmt.setString(3, map.get("groupName"));
                pstmt.setString(4, map.get("modulename"));
                pstmt.setString(5, map.get("description"));
                pstmt.setString(6, map.get("scriptname"));
                pstmt.setString(7, map.get("dataname"));
                pstmt.setInt(8, Integer.parseInt(map.get("parent_id")));
                pstmt.setInt(9, Integer.parseInt(map.get("level")));
                pstmt.setInt(10, Integer.parseInt(map.get("type")));
                pstmt.setString(11, map.get("tier"));

                pstmt.addBatch();

                count++;
                // count resets after each flush, so batches go out every 100 rows. With 230 rows
                // the log shows 100 and 200, and the final executeBatch sends the last 30.
                if (count % 100 == 0) {
                    pstmt.executeBatch();
                    count = 0;
                    sum += 100;
                    System.out.println("已执行组件数：" + sum);
                }
            }
            pstmt.executeBatch();
            // 加载组件对应的栏位信息
            this.copyDataField(conn, stmt);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            this.closeConnection(rset, pstmt);
        }
    }

    /**
     * 加载数据组件栏位数据
     * @param conn
     * @param stmt
     */
    public void copyDataField(Connection conn, Statement stmt) throws Exception {
        // Public, so it can be called on its own; when reached from compyComponent, every
        // component row has already been sent.
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        try {
            String sql = "select pk_id,fk_com_id,target_field,description,paramValue  from testcenter_45.tc_constraints_rule";
            rset = stmt.executeQuery(sql);
            while (rset.next()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("pk_id", rset.getString("pk_id"));
                map.put("fk_com_id", rset.getString("fk_com_id"));
                map.put("target_field", rset.getString("target_field"));
                map.put("description", rset.getString("description"));
                map.put("paramValue", rset.getString("paramValue"));
                mapList.add(map);
            }
            System.out.println("加载栏位个数：" + mapList.size());
            int count = 0;
            int sum = 0;
            sql = "insert into testcenter_45.tc_constraints_rule" +
                    "(pk_id,project_id,fk_com_id,target_field,read_only_marking,description,paramValue) values (?,45,?,?,'0',?,?)";
            pstmt = conn.prepareStatement(sql);
            for (Map<String, String> map : mapList) {
                pstmt.setInt(1, Integer.parseInt(map.get("pk_id")));
                pstmt.setInt(2, Integer.parseInt(map.get("fk_com_id")));
                pstmt.setString(3, map.get("target_field"));
                pstmt.setString(4, map.get("description"));
                pstmt.setString(5, map.get("paramValue"));

                pstmt.addBatch();

                count++;
                if (count % 100 == 0) {
                    pstmt.executeBatch();
                    count = 0;
                    sum += 100;
                    System.out.println("已执行栏位：" + sum);
                }
            }

            // Sends the up to 99 rows left after the last full group of 100.
            pstmt.executeBatch();
        } catch (Exception ex) {
            // Any exception, checked or not, is printed and rethrown, so compyComponent's catch
            // prints it a second time before passing it on.
            ex.printStackTrace();
            throw ex;
        } finally {
            this.closeConnection(rset, pstmt);
        }
    }

    /**
     * Null arguments are skipped and each close has its own try, so a failure closing the
     * ResultSet still closes the statement.
     */
    public void closeConnection(ResultSet rset, Statement stmt) {
        if (rset != null) {
            try {
                rset.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
