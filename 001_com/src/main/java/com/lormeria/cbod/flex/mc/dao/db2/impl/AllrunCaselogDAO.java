/*
 * Reads test-run execution records from a per-project schema, which DefaultSchema.getDatabase
 * resolves, and maps the rows into AllrunCaselog, Allrun, TestPlanCycle and RunLogInfo beans. Most
 * methods open a Hibernate session, borrow its JDBC connection, build SQL text and release their
 * resources in finally. getRunNameByCycle builds an OR-joined runname condition string, which
 * getCaseLogByProArunNameByCycle and getDemTotal2ByCycle place inside parentheses in their WHERE
 * clauses. getDemTotal2 groups case tables by requirement id, and getDemRunData checks a map of
 * table-name vectors against a case-log list to produce success, fail, check-fail and ready
 * counts. Most failures print a stack trace and return null, an empty map or zero instead of
 * throwing.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Query methods read through a JDBC connection taken from a Hibernate session and hand back plain
 * beans, lists, maps or arrays, never the result sets themselves.
 */
public class AllrunCaselogDAO extends BaseHibernateDAO implements
		IAllrunCaselogDAO {

	/**
	 * Only getImgByteByName writes to this logger; the other methods report errors with
	 * printStackTrace.
	 */
	private static final Log log = LogFactory.getLog(AllrunCaselogDAO.class);
	/**
	 * 获取内容列表
	 * 如果state==-1取全部，如果type==-1取全部，
	 * 否则取模块类型为0的记录
	 * @param projectId
	 * @param runName
	 * @param state
	 * @return
	 */
	public List<AllrunCaselog> getCaseLogByProArunName(Integer projectId,int type,String runName, int state) {

		// projectId both selects the schema and is appended into the SQL text as a literal; only
		// runName is bound as a parameter. The method returns null, not an empty list, when no row
		// matches or the query fails.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb
					.append(
							"select project_id,")
					.append(
							"rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
					.append(DefaultSchema.getDatabase(projectId)).append(
							".Allrun_Caselog as a where a.project_Id = ").append(
							projectId).append(" and a.runname=?");
			
			// Any type other than -1 restricts rows to type 0, and the passed value is not used in
			// the filter, so type 5 and type 0 build the same query.
			if (type != -1) {
				sb.append(" and type = 0");
			}
				
			
			// state is appended as an int literal, so state 3 adds " and state = 3", while -1
			// keeps all states.
			if (state != -1) {
				sb.append(" and state = ").append(state);
			}

			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runName);
			rset = stmt.executeQuery();

			while (rset.next()) {
				// The list is created on the first row only, which is why an empty result comes
				// back as null.
				if (list == null)
					list = new ArrayList<AllrunCaselog>();
				
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				list.add(ac);

			}

			return list;

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// closeSession releases the result set, statement, connection and session together, on
			// both the normal and the exception path.
			closeSession(rset, stmt, conn, session);
		}
	}
	/**
	 * 获取内容列表
	 * @param projectId
	 * @param runName
	 * @return
	 */
	public List<AllrunCaselog> getLogDemTotal(Integer projectId, String runName) {
		// Uses the same row mapping as getCaseLogByProArunName but fixes the filter to type 0 and
		// rqid above 0, sorted by rqid ascending. getDemTotal counts exactly these rows.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb
					.append(
							"select project_id,")
					.append(
							"rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
					.append(DefaultSchema.getDatabase(projectId)).append(
							".Allrun_Caselog as a where a.project_Id = ").append(
							projectId).append(" and a.runname=?").append(
							" and TYPE=0  and RQID>0 order by RQID");
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runName);
			rset = stmt.executeQuery();

			while (rset.next()) {
				if (list == null)
					list = new ArrayList<AllrunCaselog>();
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				list.add(ac);
			}

			return list;

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * 获取内容总数
	 * @param projectId
	 * @param runName
	 * @return
	 */
	public int getDemTotal(Integer projectId, String runName) {
		// Counts the same type-0, positive-rqid rows that getLogDemTotal lists, so for one run the
		// count equals that list's size.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		int total=0;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb
					.append("select count(*) from ")
					.append(DefaultSchema.getDatabase(projectId)).append(
							".Allrun_Caselog as a where a.project_Id = ").append(
							projectId).append(" and a.runname=?").append(
							" and TYPE=0  and RQID>0");
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runName);
			rset = stmt.executeQuery();

			// When the count is 0 or the query fails, total keeps its initial 0, so a caller
			// cannot tell an empty run from an error.
			if(rset.next())
				if(rset.getInt(1)>0)
					total=rset.getInt(1);
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return total;
	}
	
	
	/**
	 * 获取组件的运行状态信息
	 * @param projectId
	 * @param runName
	 * @return
	 */
	public Allrun getAllRunByRuName(Integer projectId,String runName){
		// runName is matched against the runtimetable column, not runname. Both project id and
		// table name are bound parameters.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Session session = null;
		Allrun allrun = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder(
					"select project_id"
							+ ",sourcedb"
							+ ",runtimetable"
							+ ",runname"
							+ ",runner"
							+ ",setname"
							+ ",setversion"
							+ ",description" + ",maxreqlevel"
							+ ",start"
							+ ",finish"
							+ ",state from ")
					.append(DefaultSchema.getDatabase(projectId))
					.append(
							".allrun a where a.project_id =? and a.runtimetable = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, runName);
			rset = pstmt.executeQuery();
			// Only the first matching row is mapped. project_id, sourcedb, setversion and
			// maxreqlevel are selected but not copied into the bean.
			if (rset.next()) {
				allrun = new Allrun();
				allrun.setRuntimetable(rset.getString("runtimetable"));
				allrun.setRunname(rset.getString("runname"));
				allrun.setRunner(rset.getString("runner"));
				allrun.setSetname(rset.getString("setname"));
				allrun.setDescription(rset.getString("description"));
				allrun.setStart(rset.getDate("start"));
				allrun.setFinish(rset.getDate("finish"));
				allrun.setState(rset.getInt("state"));
			}
			return allrun;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Cleanup here goes through getSession() instead of the closeSession helper that the
			// other query methods use.
			if (this.getSession() != null)
				this.getSession().close();
		}
	}
	
	/**
	 * 获取计划周期的名称及日期
	 * @param projectId
	 * @param cycleId
	 * @return
	 */
	public TestPlanCycle getPlanCycle(Integer projectId, Integer cycleId){
		// cycleId is concatenated into the SQL, and a null cycleId appends the text null. Returns
		// null when no plan_cycle row matches or an exception occurs.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		TestPlanCycle planCycle=null;
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql=new StringBuilder("select name,startDate,endDate from ").
			append(DefaultSchema.getDatabase(projectId)).append(".plan_cycle where pk_id = ").append(cycleId).toString();
			rset= stmt.executeQuery(sql);
			if(rset.next()){
				planCycle=new TestPlanCycle();
				planCycle.setName(rset.getString(1));
				// A null date becomes an empty string instead of null.
				planCycle.setStartDateValue(rset.getDate(2)==null?"":rset.getDate(2).toString());
				planCycle.setStartDateValue(rset.getDate(3)==null?"":rset.getDate(3).toString());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally {
			closeSession(rset, stmt, conn, session);
		}
		return planCycle;
	}
	
	/**
	 * 获取内容列表
	 * 
	 * @param projectId
	 * @param runName
	 * @return
	 */
	public List getCaseLogByProArunName2(Integer projectId, String runName) {
		
		// Unfiltered variant that returns every Allrun_Caselog row of the project and run in
		// database order, with no type, state or rqid condition.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb
					.append(
							"select project_id,")
					.append(
							"rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
					.append(DefaultSchema.getDatabase(projectId)).append(
							".Allrun_Caselog as a where a.project_Id = ").append(
							projectId).append(" and a.runname=?");
			

			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, runName);
			rset = stmt.executeQuery();

			while (rset.next()) {
				if (list == null)
					list = new ArrayList<AllrunCaselog>();
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				list.add(ac);
			}

			return list;

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * 根据周期id获取进行拼sql的语句条件串
	 * @param projectId
	 * @param cycleId
	 * @return
	 */
	public String getRunNameByCycle(Integer projectId,Integer cycleId){
		// Runs two queries on one statement. Cycle set ids become sourceDB values, the matching
		// allrun rows supply run table names, and the result is an OR chain of runname equalities
		// that callers wrap in parentheses.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		StringBuffer sb=new StringBuffer();
		StringBuffer condition=new StringBuffer();
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sb.append("select pk_id from ").append(DefaultSchema.getDatabase(projectId)).append(".plan_cycle_set where cycle_Id = ").append(cycleId);
			rset=stmt.executeQuery(sb.toString());
			// For example, set ids 7 and 9 build sourceDB='7' or sourceDB='9'.
			while(rset.next()){
				if(condition.length()>0)
					condition.append(" or ");
				condition.append("sourceDB='").append(rset.getInt(1)).append("'");
			}
			// If the cycle has no sets, the method returns null before the second query, so
			// callers must check for null before using the string.
			if(condition.length()==0)
				return null;
			sb.delete(0, sb.length());
			sb.append("select runTimeTable from ").append(DefaultSchema.getDatabase(projectId)).append(".allrun where ").
				append("project_id = ").append(projectId).append(" and (").append(condition.toString()).append(")");
			// Running a new query on stmt closes its earlier result set, which by this point has
			// been fully read.
			rset=stmt.executeQuery(sb.toString());
			// condition is cleared and rebuilt from run table names. Tables RT1 and RT2 give
			// runname='RT1' or runname='RT2'. If no allrun row matches, the method returns an
			// empty string, not null.
			condition.delete(0, condition.length());
			while(rset.next()){
				if(condition.length()>0)
					condition.append(" or ");
				condition.append("runname='").append(rset.getString(1)).append("'");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		
		return condition.toString();
	}
	
	/**
	 * 根据 运行表 进行获取 组件的执行情况
	 * @param projectId
	 * @param runName
	 * @return
	 */
	public List getCaseLogByProArunNameByCycle(Integer projectId, String runName) {
		// runName is a SQL condition fragment, such as the string from getRunNameByCycle, and is
		// placed verbatim inside parentheses in the WHERE clause. That is why a plain Statement is
		// used instead of a bound parameter.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		Session session = null;
		List<AllrunCaselog> list = null;
		StringBuffer sb=new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sb
					.append(
							"select project_id,")
					.append(
							"rqid,case_name,case_clazz,type,total,ready,success,failed,checktotal,checkfailed,state,set_name,runname,table_name from ")
					.append(DefaultSchema.getDatabase(projectId)).append(".Allrun_Caselog as a where a.project_Id = ").
					append(projectId).append(" and (").
					append(runName).append(")");
			rset = stmt.executeQuery(sb.toString());

			while (rset.next()) {
				if (list == null)
					list = new ArrayList<AllrunCaselog>();
				
				AllrunCaselog ac = new AllrunCaselog();
				ac.setRqid(rset.getInt("rqid"));
				ac.setCaseName(rset.getString("case_name"));
				ac.setCaseClazz(rset.getString("case_clazz"));
				ac.setType(rset.getInt("type"));
				ac.setTotal(rset.getInt("total"));
				ac.setReady(rset.getInt("ready"));
				ac.setSuccess(rset.getInt("success"));
				ac.setFailed(rset.getInt("failed"));
				ac.setChecktotal(rset.getInt("checktotal"));
				ac.setCheckfailed(rset.getInt("checkfailed"));
				ac.setState(rset.getInt("state"));
				ac.setSetName(rset.getString("set_name"));
				ac.setRunname(rset.getString("runname"));
				ac.setTableName(rset.getString("table_name"));
				list.add(ac);
				
			}

			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * Groups case table names by requirement id for one run. It reuses the current session from
	 * getSession() instead of opening a new one and closes that session in finally.
	 */
	public Map<Integer, Vector<String>> getDemTotal2(Vector<String> tableNames,
			String runname, Integer projectid) {
		Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();

		try {
			conn = this.getSession().connection();
			Vector<String> tables = null;
			sql.append(
					new StringBuilder(
							"select req_id,case_table_name from ").append(
							DefaultSchema.getDatabase(projectid)).append(
							".allrun_req_scene where project_id = ").append(
							projectid).append(" and runname=?").toString())
					.append(" order by req_id");

			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, runname);
			rs = stmt.executeQuery();

			// Rows arrive sorted by req_id, so all rows of one requirement are consecutive and
			// tables always points at the current id's vector. For example, rows (5,A), (5,B),
			// (8,C) give {5:[A,B], 8:[C]}.
			while (rs.next()) {

				if (!map.containsKey(rs.getInt(1))) {
					tables = new Vector<String>();
					map.put(rs.getInt(1), tables);

				}

				tables.add(rs.getString(2));

			}

		} catch (SQLException e) {
			// On SQLException the method discards any partial grouping and returns a new empty
			// map.
			e.printStackTrace();
			return new HashMap<Integer, Vector<String>>();

		} finally {
			// The three-argument closeSession releases the JDBC objects, and the session itself is
			// closed separately afterwards.
			this.closeSession(rs, stmt, conn);
			if (this.getSession() != null)
				this.getSession().close();
		}

		return map;

	}
	/**
	 * 根据 运行表 进行获取 组件的执行情况（多个运行表联合执行后的）
	 * @param projectid
	 * @param runname
	 * @return
	 */
	public Map<Integer, Vector<String>> getDemTotal2ByCycle(Vector<String> tableNames, String runname, Integer projectid) {
		// Groups table names by req_id in the same way as getDemTotal2. Here runname is an
		// OR-condition string inlined in parentheses, and allrun_req_scene has no schema prefix,
		// so it resolves against the connection's current schema.
		Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();

		try {
			conn = this.getSession().connection();
			Vector<String> tables = null;
			stmt = conn.createStatement();
			sql.append("select req_id,case_table_name from allrun_req_scene where project_id = ").
				append(projectid).append(" and (").append(runname).append(") order by req_id");

			rs = stmt.executeQuery(sql.toString());

			while (rs.next()) {

				if (!map.containsKey(rs.getInt(1))) {
					tables = new Vector<String>();
					map.put(rs.getInt(1), tables);

				}

				tables.add(rs.getString(2));

			}

		} catch (SQLException e) {
			e.printStackTrace();
			return new HashMap<Integer, Vector<String>>();

		} finally {
			this.closeSession(rs, stmt, conn);
			if (this.getSession() != null)
				this.getSession().close();
		}

		return map;

	}
	
	/**
	 * Each map entry stands for one requirement. It is classified by the first type-0 log, other
	 * than state 2, whose table name matches one of the entry's tables: state 3 counts as failed,
	 * 4 as check-failed and any other state as ready. Entries with no such log count as successes.
	 * The array order is success, fail, check-fail, ready.
	 */
	public int[] getDemRunData(Map map,List logList){
		
		int[] demData=new int[4];
		int demsuccess=0;
		int demfail=0;
		int demcheckfail=0;
		int demread=0;
		
		Iterator iter = map.entrySet().iterator();
		AllrunCaselog objAllRunLog=null;
		boolean flag=false;
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, Vector<String>> entry = (Map.Entry<String, Vector<String>>) iter.next();
			if(entry.getKey().equals("")){
				continue;
			}
			Vector<String> tableNames = entry.getValue();
			// 每个需求只按第一条未成功的日志计数一次
			for(String tableName : tableNames){
				for(int i=0;i<logList.size();i++){
					objAllRunLog=(AllrunCaselog)logList.get(i);
					// Logs in state 2 are skipped, so a requirement whose matching logs are all in
					// state 2 is never flagged and counts as a success.
					if(objAllRunLog.getType().toString().equals("0")&&tableName.equals(objAllRunLog.getTableName())){
						if(objAllRunLog.getState().toString().equals("2")){
							continue;
						}else if(objAllRunLog.getState().toString().equals("3")){
							demfail++;
							flag=true;
						}else if(objAllRunLog.getState().toString().equals("4")){
							demcheckfail++;
							flag=true;
						}else{
							demread++;
							flag=true;
						}
					}
					// Once a log is counted, flag ends both the log loop and the table loop, so
					// one requirement adds at most one to a single failure bucket.
					if(flag) break;
				}
				if(flag) break;
			}
			// flag is reset so that each requirement is classified independently.
			flag=false;
		}
		
		// Success is derived by subtraction. For example, 10 requirements with 2 failed, 1
		// check-failed and 3 ready give 4 successes.
		demsuccess = map.size()-demfail-demcheckfail-demread;
		
		demData[0]=demsuccess;
		demData[1]=demfail;
		demData[2]=demcheckfail;
		demData[3]=demread;
		
		return demData;
	}
	
	/**
	 * 根据运行表的设置进行获取 运行过程数据
	 */
	public RunLogInfo getRunLogInfos(Integer projectId,String setName,String runName,String comName){
		
		// Fills one RunLogInfo container from two queries: image rows go in through setImageInfos,
		// then expression rows through setExpressInfos. Returns null on SQLException, dropping
		// anything gathered so far.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		Session session = null;
		RunLogInfo runInfo=new RunLogInfo();
		RunLogInfo info = null;
		try {
			session = openSession();
			conn = session.connection();
			
			String sql=new StringBuilder("select a.project_Id,a.comName,b.case_clazz,a.NAME,a.set_name,a.runname from allrun_set_img a ")
				.append("inner join allrun_set b on a.project_id = b.project_Id and a.runname = b.runname and a.comName = b.case_name ")
				.append("where a.PROJECT_ID=").append(projectId).append(" and a.SET_NAME=?")
				.append(" and a.RUNNAME=? and a.COMNAME like ?")
				.append(" and b.case_type =2")
				.toString();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			// comName is matched as a prefix, so ABC binds ABC% and matches both ABC and ABC_1.
			stmt.setString(3, comName + "%");
			rset = stmt.executeQuery();
			while (rset.next()) {
				info = new RunLogInfo();
				info.setProjectId(rset.getInt(1));
				info.setComName(rset.getString(2));
				info.setCase_clazz(rset.getString(3));
				info.setName(rset.getString(4));
				info.setSetName(rset.getString(5));
				info.setRunName(rset.getString(6));
				runInfo.setImageInfos(info);
			}
			
			String hql = new StringBuilder("select name,assign,value from allrun_set_io where PROJECT_ID='").append(projectId).append("' and SET_NAME=? and RUNNAME=? and type = 2").toString();
			
			// The first statement is closed before stmt is reassigned, because the finally block
			// closes only the last statement.
			stmt.close();
			stmt = conn.prepareStatement(hql);
			stmt.setString(1, setName);
			stmt.setString(2, runName);
			rset = stmt.executeQuery();
			String name=null;
			String assign=null;
			while (rset.next()) {
				
				info = new RunLogInfo();
				name=rset.getString(1);
				assign=rset.getString(2);
				// 去掉结尾的 '#' 后取最后一个 '#' 之后的表达式
				int lastindex=assign.lastIndexOf("#");
				// For example, a#b#c# loses its trailing # to become a#b#c, giving expression c.
				// a#b gives b, and text with no # keeps the whole string because lastindex is -1.
				if(lastindex==assign.length()-1){
					assign=assign.substring(0,lastindex);
					lastindex=assign.lastIndexOf("#");
				}

				// Keeps only the text after the name's last #, or the whole name if it contains
				// none.
				info.setName(name.substring(name.lastIndexOf("#")+1));
				info.setExpress(assign.substring(lastindex+1));
				info.setExpressResult(rset.getString(3));

				runInfo.setExpressInfos(info);
			}
			
			return runInfo;
			

		} catch (SQLException e) {
			runInfo = null;
			e.printStackTrace();
			return runInfo;
		} finally {
			closeSession(rset, stmt, conn, session);
		}		
		
	}
	
	/**
	 * All keys are read from paraMap as Strings and bound as strings, projectId included, and a
	 * null map returns null. If several rows match, each overwrites data, so the last row's image
	 * is returned. With no match the method returns null.
	 */
	public byte[] getImgByteByName(Map paraMap,int width,int heigh){
		
		if(paraMap == null) return null;
		String projectId=(String)paraMap.get("projectId");
		String setName=(String)paraMap.get("setName");
		String runName=(String)paraMap.get("runName");
		String name=(String)paraMap.get("name");
		String comName=(String)paraMap.get("comName");
		
		String sql = "select image from allrun_set_img where PROJECT_ID=? and SET_NAME=? and RUNNAME=? and NAME = ? and comName = ?";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Session session = null;
		byte[] data = null;
		try{
			session = openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, setName);
			stmt.setString(3, runName);
			stmt.setString(4, name);
			stmt.setString(5, comName);
			rs = stmt.executeQuery();
			while(rs.next()){
				Blob blob = rs.getBlob("image");
				InputStream inStream = blob.getBinaryStream();
				long nLen = blob.length();
				// The blob length is narrowed to int to size the byte array.
				int nSize = (int) nLen;
				data = new byte[nSize];
				inStream.read(data);
				inStream.close();
			}
		}catch(IOException e){
			System.out.println(new StringBuilder("获取图片数据失败,原因:").append(e.getMessage()));
			log.error(new StringBuilder("获取图片数据失败,原因:").append(e.getMessage()));
		}catch(SQLException e){
			log.error(new StringBuilder("SQL:").append(e.getMessage()));
			e.printStackTrace();
		}finally {
			closeSession(rs, stmt, conn, session);
		}
		return data;
	}
}
