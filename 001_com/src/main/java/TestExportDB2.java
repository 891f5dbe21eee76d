/*
 * Merges users, projects and project-user links from the per-project MySQL schema testcenter_<id>
 * into the shared testcenter schema, inserting only rows the target lacks. main runs this for
 * project 4. The three INSERT … SELECT statements run in order on one statement with auto-commit
 * off and are committed together.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 把指定项目库中的用户、项目及项目用户关系导入到testcenter库中
 */
public class TestExportDB2 {

	public static void main(String[] args) throws Exception {

		copyUserToTestcenter(4);
	
	}
	
	private static void copyUserToTestcenter(Integer projectId) throws ClassNotFoundException, SQLException{
		String database = "testcenter_"+projectId;
		Class.forName("com.mysql.jdbc.Driver");
		Statement ps =null;
		Connection conn = DriverManager.getConnection(
                "jdbc:mysql://192.168.10.113:3306/testcenter", "root",
                "db_password");		
		System.out.println(conn);
		
		StringBuffer sql1 = new StringBuffer();
		sql1.append(" insert into testcenter.user_table");
		// select * is inserted by position, so both user_table definitions need the same column
		// order; a source row counts as new only if its id is absent from the target.
		sql1.append(" select * from "+database+".user_table t where t.id not in ");
		sql1.append(" ( select t1.id from  testcenter.user_table t1 )");
		
		StringBuffer sql2 = new StringBuffer();
		sql2.append(" insert into testcenter.project_table");
		sql2.append(" select * from "+database+".project_table t where t.id not in ");
		sql2.append(" ( select t1.id from  testcenter.project_table t1 )");
		
		StringBuffer sql3= new StringBuffer();
		sql3.append(" insert into testcenter.project_user_list_table ");
		sql3.append(" select t.* from "+database+".project_user_list_table t ");
		sql3.append(" left join testcenter.project_user_list_table t1 ");
		// Link rows are matched on the pair project_id and user_id, and the left join with the
		// null test keeps only source pairs that have no target row.
		sql3.append(" on t.project_id = t1.project_id and t.user_id=t1.user_id ");
		sql3.append(" where t1.project_id is null");
		
		// With auto-commit off, an exception from any of the three statements leaves the method
		// before commit, so this method commits none of them.
		conn.setAutoCommit(false);
		ps = conn.createStatement();
		ps.execute(sql1.toString());
		ps.execute(sql2.toString());
		ps.execute(sql3.toString());
		
		conn.commit();
		
	}

	
}
