/*
 * Copies every row of testcenter_45.arcsysindex back into the same table. project_id, name and idx
 * are read through the caller's Statement into memory. They are then batch-inserted through a
 * PreparedStatement on the caller's Connection, with 45 written in place of the read project_id
 * and a flush every 100 rows.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CopyBaseInfo {

    /**
     * copy 基础信息
     * @param conn
     * @param stmt
     */
    public void copyBaseInfo(Connection conn, Statement stmt){
        ResultSet rset = null;
        PreparedStatement pstmt = null;
        try{
            List<Object[]> reqList = new ArrayList<Object[]>();
            Object[] ob;

            System.out.println("copy基本信息开始");
            String sql = "select project_id,name,idx from testcenter_45.arcsysindex" ;
            rset = stmt.executeQuery(sql);
            while(rset.next()){
                // Each row is kept as a three-element array; ob[0] is stored, but the insert binds
                // 45 instead.
                ob = new Object[3];
                ob[0] = rset.getInt(1);
                ob[1] = rset.getString(2);
                ob[2] = rset.getInt(3);
                reqList.add(ob);
            }
            System.out.println("基本信息加载完成："+reqList.size());
            int count = 0;
            int sum = 0;
            String sql1 = "insert into testcenter_45.arcsysindex values (?,?,?)";
            pstmt = conn.prepareStatement(sql1);
            for(Object[] ob1 : reqList) {
                pstmt.setInt(1, 45);
                pstmt.setString(2, ob1[1].toString());
                // idx was boxed as an Integer, so toString followed by parseInt returns the same
                // number. A null name makes toString on the line above throw.
                pstmt.setInt(3, Integer.parseInt(ob1[2].toString()));

                pstmt.addBatch();

                count++;
                if(count%100 ==0)
                {
                    pstmt.executeBatch();
                    count = 0;
                    sum += 100;
                    System.out.println("已插入基本数据个数："+sum);
                }
            }
            pstmt.executeBatch();
            System.out.println("copy基本信息结束 ");
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            this.closeConnection(rset, pstmt);
        }
    }


    /**
     * Null arguments are skipped and each close runs in its own try, so one failed close does not
     * stop the other.
     */
    public void closeConnection(ResultSet rset,Statement stmt) {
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
