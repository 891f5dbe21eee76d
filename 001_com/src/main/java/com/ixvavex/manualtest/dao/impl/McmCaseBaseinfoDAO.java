/*
 * Reads and writes manual test cases and the records around them: steps, runs, attached files,
 * execution logs, bug rows and requirement links, each stored in a schema per project. Most
 * methods get the schema name from setDatabase(projectId), some spell it as testcenter_ plus the
 * project id, and a few use the inherited database field. Reads mostly run native SQL on the
 * session and map rows onto entities with addEntity, then fill associations with extra queries per
 * case; some go through the session's JDBC connection and fill objects column by column. Most
 * methods close the session in a finally block, and many report failure by returning false or null
 * rather than throwing.
 */
package com.ixvavex.manualtest.dao.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.ProjectProfileTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseLogStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;

public class McmCaseBaseinfoDAO extends BaseHibernateDAO {
	/**
	 * Shared logger: the generic CRUD methods log at debug, and saveRelationReq and getIOArg log
	 * their SQL at info.
	 */
	private static final Log log = LogFactory.getLog(McmCaseBaseinfoDAO.class);

	// property constants
	public static final String CASE_USER_NAME = "caseUserName";

	/**
	 * These names, like CASE_USER_NAME above, are handed by the findByX wrappers to
	 * findByProperty, which writes them into the SQL text as the column compared after model.
	 */
	public static final String CASE_NAME = "caseName";

	public static final String CASE_VERSION = "caseVersion";

	public static final String CASE_STATE = "caseState";

	public static final String GROUP_NAME = "groupName";

	public static final String DEMAND_ID = "demandId";

	public static final String CASE_ERROR_DESC = "caseErrorDesc";

	public static final String CASE_ERROR_FILE = "caseErrorFile";

	/**
	 * No transaction is begun here; a RuntimeException is logged and rethrown, and the finally
	 * block closes the session either way.
	 */
	public void save(McmCaseBaseinfo transientInstance) {
		log.debug("saving McmCaseBaseinfo instance");
		try {
			getSession().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public void delete(McmCaseBaseinfo persistentInstance) {
		// The transaction object is fetched before it is begun, so this same tran is the one
		// committed or rolled back below. Any exception is rolled back, printed and swallowed, and
		// the method returns normally without telling the caller.
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			getSession().delete(persistentInstance);
			tran.commit();
		} catch (Exception re) {
			tran.rollback();
			re.printStackTrace();
			return;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}
    // 通过ID查找测试用例基本信息    
	public McmCaseBaseinfo findById(String id, Integer projectId) {
		log.debug("getting McmCaseBaseinfo instance with id: " + id);
		try {
			// setDatabase turns the project id into the schema name that prefixes every table
			// below. Besides the case row, this attaches its run record and its step rows, all
			// read before the finally block closes the session; null comes back both when no case
			// matches and when a query fails.
			String database = setDatabase(projectId);
			McmCaseBaseinfo instance = null;
			List list = getSession().createSQLQuery(
					"select * from " + database
							+ ".mcm_case_baseinfo as m where m.case_Id=?")
					.addEntity(McmCaseBaseinfo.class).setParameter(0, id).list();
			// Session is closed only at last time ;
			if (list != null && list.size() > 0) {
				instance = (McmCaseBaseinfo) list.get(0);
				// uniqueResult expects at most one run row for the case's GROUP_RUN_ID; more than
				// one raises an exception, which the catch turns into a null result.
				McmRunBaseinfo mcmRunBaseinfo = (McmRunBaseinfo) getSession().createSQLQuery(
						"select * from " + database
								+ ".mcm_run_baseinfo where run_id=?").addEntity(
						McmRunBaseinfo.class).setParameter(0,
						instance.getGroupRunId()).uniqueResult();
				instance.setMcmRunBaseinfo(mcmRunBaseinfo);
				instance.setMcmCaseStepsBaseinfos(getSession().createSQLQuery(
						"select * from "
								+ database
								+ ".mcm_case_steps_baseinfo where case_id=?").addEntity(
						McmCaseStepsBaseinfo.class).setParameter(0,
						instance.getCaseId()).list());
			}
			return instance;
		} catch (Exception re) {
			re.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public McmCaseBaseinfo findCaseLogInfoById(String id) {
		log.debug("getting McmCaseBaseinfo instance with id: " + id);
		try {
			// Builds a case-shaped view of one execution log row by copying the log's name, group,
			// description, error text, start time, case id, user and state onto a fresh
			// McmCaseBaseinfo. The schema comes from the inherited database field, not a project
			// id. With no matching log the caller gets this empty object, not null; null means a
			// query failed.
			McmCaseBaseinfo instance = new McmCaseBaseinfo();
			List list = getSession().createSQLQuery(
					"select * from " + database
							+ ".mcm_case_log_baseinfo as m where m.log_Id=?")
					.addEntity(McmCaseLogBaseinfo.class).setParameter(0, id).list();
			// Session is closed only at last time ;
			if (list != null && list.size() > 0) {
				McmCaseLogBaseinfo caseloginfo = (McmCaseLogBaseinfo) list
						.get(0);
				instance.setCaseName(caseloginfo.getLogCaseName());
				instance.setGroupName(caseloginfo.getLogCaseGroupName());
				instance.setCaseDesc(caseloginfo.getCaseDesc());
				instance.setCaseErrorDesc(caseloginfo.getCaseErrorDesc());
				instance.setCaseStarttime(caseloginfo.getLogCaseStarttime());
				instance.setCaseId(caseloginfo.getLogCaseId());
				instance.setCaseUserName(caseloginfo.getLogUserName());
				instance.setCaseState(caseloginfo.getLogState());
			}
			return instance;
		} catch (Exception re) {
			re.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public List findByExample(McmCaseBaseinfo instance) {
		log.debug("finding McmCaseBaseinfo instance by example");
		try {
			// Example.create matches only on the probe's non-null properties, so a probe with just
			// caseName set returns every case carrying that name.
			List results = getSession().createCriteria(
					"com.ixvavex.manualtest.dao.module.McmCaseBaseinfo").add(
					Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding McmCaseBaseinfo instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// propertyName is placed into the SQL as model.<propertyName>, so it has to name a
			// column of mcm_case_baseinfo; only the value is bound. The schema comes from the
			// inherited database field.
			String queryString = "select * from " + database
					+ ".mcm_case_baseinfo as model where model."
					+ propertyName + "= ?";
			// Without addEntity each row comes back as an Object array of raw column values rather
			// than a McmCaseBaseinfo.
			Query queryObject = getSession().createSQLQuery(queryString);
			queryObject.setParameter(0, value);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public List<McmCaseBaseinfo> findByRunID(String runid, Integer projectId) {
		// Loads every case of one run, then runs two more queries per case, one for its run record
		// and one for its steps, so n cases cost 2n + 1 queries. No cases skips the loop and
		// returns an empty list; an exception returns null.
		List<McmCaseBaseinfo> list = new ArrayList<McmCaseBaseinfo>();
		String database = setDatabase(projectId);
		try {
			String hql = "select * from " + database
					+ ".mcm_case_baseinfo  where GROUP_RUN_ID=?";
			list = (List<McmCaseBaseinfo>) getSession().createSQLQuery(hql)
					.addEntity(McmCaseBaseinfo.class).setParameter(0, runid)
					.list();
			for (McmCaseBaseinfo mcmCaseBaseinfo : list) {
				String sql1 = "SELECT * FROM "
						+ database
						+ ".mcm_run_baseinfo m where run_id = ?";
				// Every case here has GROUP_RUN_ID equal to runid, so the same run row is read
				// once per case.
				McmRunBaseinfo mcmRunBaseinfo = (McmRunBaseinfo) getSession()
						.createSQLQuery(sql1)
						.addEntity(McmRunBaseinfo.class)
						.setParameter(0, mcmCaseBaseinfo.getGroupRunId())
						.uniqueResult();
				mcmCaseBaseinfo.setMcmRunBaseinfo(mcmRunBaseinfo);

				String sql2 = "select * from "
						+ database
						+ ".Mcm_Case_Steps_Baseinfo m where m.case_id =?";
				mcmCaseBaseinfo.setMcmCaseStepsBaseinfos(getSession()
						.createSQLQuery(sql2).addEntity(
								McmCaseStepsBaseinfo.class)
						.setParameter(0, mcmCaseBaseinfo.getCaseId()).list());
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public List findByRunID(String runid, String executor, String caseName,
			String runState, String startDate, String endDate,
			Integer projectId) {
		List<McmCaseBaseinfo> list = new ArrayList<McmCaseBaseinfo>();
		try {
			String database = setDatabase(projectId);
			// A filter is added only when its argument is not the empty string; null counts as
			// supplied, so a null executor is matched as %null% and a null runState makes
			// Integer.parseInt throw, ending in a null result. params collects values in the order
			// their placeholders are appended.
			List<String> params = new ArrayList<String>();
			StringBuffer sql = new StringBuffer().append("select * from "
					+ database + ".mcm_case_baseinfo  where GROUP_RUN_ID = ?");
			params.add(runid);
			if (!"".equals(executor)) {
				sql.append(" and case_user_name like ?");
				params.add("%" + executor + "%");
			}
			if (!"".equals(caseName)) {
				sql.append(" and case_name like ?");
				params.add("%" + caseName + "%");
			}
			// runState goes in as an integer literal, not a placeholder, so it adds nothing to
			// params and the indices stay aligned; a non-numeric state raises
			// NumberFormatException and the method returns null.
			if (!"".equals(runState))
				sql.append(" and case_state = ").append(
						Integer.parseInt(runState));
			if (!"".equals(startDate)) {
				sql.append(" and case_starttime >= ?");
				params.add(startDate);
			}
			if (!"".equals(endDate)) {
				sql.append(" and case_starttime < ?");
				// endDate has " 23:59:59" appended and is compared with <, so the range runs
				// through that day up to, not including, that time; startDate is compared with >=
				// exactly as given.
				params.add(endDate.concat(" 23:59:59"));
			}
			Query query = getSession().createSQLQuery(sql.toString())
					.addEntity(McmCaseBaseinfo.class);
			// Example: executor li, empty caseName, runState 2, startDate set and endDate empty
			// give GROUP_RUN_ID = ? and case_user_name like ? and case_state = 2 and
			// case_starttime >= ?, with runid, %li% and startDate bound at indices 0, 1 and 2.
			for (int i = 0; i < params.size(); i++) {
				query.setParameter(i, params.get(i));
			}
			list = (List<McmCaseBaseinfo>) query.list();
			// Same per-case enrichment as the single-argument findByRunID, two extra queries for
			// each case found.
			for (McmCaseBaseinfo mcmCaseBaseinfo : list) {
				String sql1 = "SELECT * FROM "
						+ database
						+ ".mcm_run_baseinfo m where run_id = ?";
				McmRunBaseinfo mcmRunBaseinfo = (McmRunBaseinfo) getSession()
						.createSQLQuery(sql1)
						.addEntity(McmRunBaseinfo.class)
						.setParameter(0, mcmCaseBaseinfo.getGroupRunId())
						.uniqueResult();
				mcmCaseBaseinfo.setMcmRunBaseinfo(mcmRunBaseinfo);

				String sql2 = "select * from "
						+ database
						+ ".Mcm_Case_Steps_Baseinfo m where m.case_id =?";
				mcmCaseBaseinfo.setMcmCaseStepsBaseinfos(getSession()
						.createSQLQuery(sql2).addEntity(
								McmCaseStepsBaseinfo.class)
						.setParameter(0, mcmCaseBaseinfo.getCaseId()).list());
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public List findByRunIDAndField(String runid, String executor,
			String caseName, String runState, String startDate, String endDate,
			String condition, Integer projectId) {

		try {
			String database = setDatabase(projectId);
			List<String> params = new ArrayList<String>();
			// condition is appended verbatim right after the run filter, so it has to start with a
			// connector such as and, and any ? inside it would shift the positional values bound
			// below. Unlike the overload above, the cases returned carry no run record or steps.
			StringBuffer sql = new StringBuffer().append("select * from "
					+ database + ".mcm_case_baseinfo  where GROUP_RUN_ID = ? ")
					.append(condition);
			params.add(runid);
			if (!"".equals(executor)) {
				sql.append(" and case_user_name like ?");
				params.add("%" + executor + "%");
			}
			if (!"".equals(caseName)) {
				sql.append(" and case_name like ?");
				params.add("%" + caseName + "%");
			}
			if (!"".equals(runState))
				sql.append(" and case_state = ").append(
						Integer.parseInt(runState));
			if (!"".equals(startDate)) {
				sql.append(" and case_starttime >= ?");
				params.add(startDate);
			}
			if (!"".equals(endDate)) {
				sql.append(" and case_starttime < ?");
				params.add(endDate.concat(" 23:59:59"));
			}
			Query query = getSession().createSQLQuery(sql.toString())
					.addEntity(McmCaseBaseinfo.class);
			for (int i = 0; i < params.size(); i++) {
				query.setParameter(i, params.get(i));
			}
			return query.list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public List<McmCaseBaseinfo> findCaseBySetAndCycle(String setTableName,
			String cycleId, Integer projectId) {
		try {
			String database = setDatabase(projectId);
			// Joins cases to their run and then to plan_cycle_set through the run's CYCLE_SET_ID,
			// keeping one project and cycle whose set table name matches; projectId and cycleId
			// are written into the text, and only setTableName is bound.
			StringBuffer sql = new StringBuffer()
					.append("select * from " + database + ".mcm_case_baseinfo")
					.append(" as c inner join " + database + ".mcm_run_baseinfo")
					.append(" as r on c.GROUP_RUN_ID = r.RUN_ID inner join "
							+ database + ".plan_cycle_set as pc")
					.append(" on r.CYCLE_SET_ID = pc.pk_id")
					.append(" where r.RUN_PROJECT_ID = " + projectId)
					.append(" and pc.cycle_id = " + cycleId).append(
							" and pc.Set_Table_Name = ?")
					.append(" and pc.project_Id = " + projectId);
			Session session = getSession();
			// Works on the session's JDBC connection so columns of the joined tables can be read
			// by their c. and r. labels.
			Connection conn = session.connection();
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			ps.setString(1, setTableName);
			ResultSet rs = ps.executeQuery();
			List<McmCaseBaseinfo> mcList = new ArrayList<McmCaseBaseinfo>();
			McmCaseBaseinfo mc = null;
			while (rs.next()) {
				mc = new McmCaseBaseinfo();
				mc.setCaseId(rs.getString("c.CASE_ID"));
				mc.setCaseUserName(rs.getString("c.CASE_USER_NAME"));
				mc.setCaseName(rs.getString("c.CASE_NAME"));
				mc.setCaseVersion(rs.getString("c.CASE_VERSION"));
				// getInt reads a SQL NULL state as 0, and the two times are read with getDate, so
				// they arrive as java.sql.Date values.
				mc.setCaseState(rs.getInt("c.CASE_STATE"));
				mc.setCaseStarttime(rs.getDate("c.CASE_STARTTIME"));
				mc.setCaseEndtime(rs.getDate("c.CASE_ENDTIME"));
				mc.setGroupName(rs.getString("c.GROUP_NAME"));
				mc.setDemandId(rs.getString("c.demand_id"));
				mc.setCaseErrorDesc(rs.getString("c.CASE_ERROR_DESC"));
				mc.setCaseErrorFile(rs.getString("c.CASE_ERROR_FILE"));
				mc.setCaseDesc(rs.getString("c.CASE_DESC"));
				mc.setCasePrecondition(rs.getString("c.case_precondition"));
				mc.setCaseSourceId(rs.getInt("case_source_Id"));

				// The attached run object holds only RUN_ID; its other fields keep their defaults.
				McmRunBaseinfo mcr = new McmRunBaseinfo();
				mcr.setRunId(rs.getString("r.RUN_ID"));
				mc.setMcmRunBaseinfo(mcr);
				mcList.add(mc);
			}
			return mcList;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	// 获取某个执行人未组合测试计划之前的分配用例。
	public List<McmCaseBaseinfo> taskCaseByRunID(Integer projectId,
			String executor, Integer pageIndex, Integer pageCount) {
		List<McmCaseBaseinfo> mcmCaseBaseInfoList = new ArrayList<McmCaseBaseinfo>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The inner select numbers every case of this executor in the project's runs with
			// rownumber()over(), and the outer select keeps only the numbers inside the page
			// window.
			String database = setDatabase(projectId);
			String sql = "select * from (select c.CASE_ID,c.CASE_USER_NAME,c.CASE_NAME,c.CASE_VERSION,c.CASE_STATE,c.CASE_STARTTIME,"
					+ "c.CASE_ENDTIME,c.GROUP_NAME,c.demand_id,c.CASE_DESC,c.CASE_ERROR_DESC,c.CASE_ERROR_FILE,c.case_precondition,"
					+ "c.case_source_Id,c.group_run_id,r.RUN_NAME,"
					+ "rownumber()over() as rownumber_ from "
					+ database
					+ ".mcm_case_baseinfo as c "
					+ "inner join "
					+ database
					+ ".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID where r.RUN_PROJECT_ID =? and c.case_user_name =? ) as temp_ where rownumber_ between ? and ? ";

			conn = getSession().connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, executor);
			// row numbers of the requested page, inclusive on both ends
			ps.setInt(3, (pageIndex - 1) * pageCount + 1);
			// Example: pageIndex 3 with pageCount 10 keeps rows 21 to 30. pageIndex counts from 1;
			// 0 gives the window -9 to 0, which matches no row.
			ps.setInt(4, pageIndex * pageCount);
			rs = ps.executeQuery();
			McmCaseBaseinfo mcmCaseBaseinfo = null;
			while (rs.next()) {
				mcmCaseBaseinfo = new McmCaseBaseinfo();
				mcmCaseBaseinfo.setCaseId(rs.getString("CASE_ID"));
				mcmCaseBaseinfo.setCaseUserName(rs.getString("CASE_USER_NAME"));
				mcmCaseBaseinfo.setCaseName(rs.getString("CASE_NAME"));
				mcmCaseBaseinfo.setCaseVersion(rs.getString("CASE_VERSION"));
				mcmCaseBaseinfo.setCaseState(rs.getInt("CASE_STATE"));
				mcmCaseBaseinfo.setCaseStarttime(rs.getDate("CASE_STARTTIME"));
				mcmCaseBaseinfo.setCaseEndtime(rs.getDate("CASE_ENDTIME"));
				mcmCaseBaseinfo.setGroupName(rs.getString("GROUP_NAME"));
				mcmCaseBaseinfo.setDemandId(rs.getString("demand_id"));
				mcmCaseBaseinfo.setCaseDesc(rs.getString("CASE_DESC"));
				mcmCaseBaseinfo.setCaseErrorDesc(rs.getString("CASE_ERROR_DESC"));
				mcmCaseBaseinfo.setCaseErrorFile(rs.getString("CASE_ERROR_FILE"));
				mcmCaseBaseinfo.setCasePrecondition(rs.getString("case_precondition"));
				mcmCaseBaseinfo.setCaseSourceId(rs.getInt("case_source_Id"));
				mcmCaseBaseinfo.setGroupRunId(rs.getString("group_run_id"));
				// Each case gets a fresh run object holding only RUN_NAME from the joined run row,
				// while group_run_id is set on the case itself.
				mcmCaseBaseinfo.setMcmRunBaseinfo(new McmRunBaseinfo());
				mcmCaseBaseinfo.getMcmRunBaseinfo().setRunName(rs.getString("RUN_NAME"));

				mcmCaseBaseInfoList.add(mcmCaseBaseinfo);
			}
			// These closes run only when the loop ends without error; the finally block closes the
			// session in both cases.
			rs.close();
			ps.close();
			conn.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the rows collected so far are returned, possibly none, instead of null.
			return mcmCaseBaseInfoList;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
		return mcmCaseBaseInfoList;
	}

	// 获取某个执行人,未组合测试计划之前的分配用例的总数。
	public Integer taskCaseCount(Integer projectId, String executor) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int taskCaseCount = 0;
		try {
			// Uses its own session from openSession, and closeSession releases result set,
			// statement, connection and session together. Returns 0 when no row comes back and
			// null on any failure, hence the boxed Integer.
			session = openSession();
			conn = session.connection();
			// The schema is testcenter_ plus the project id, so projectId 7 reads
			// testcenter_7.mcm_case_baseinfo joined with testcenter_7.mcm_run_baseinfo.
			StringBuffer sql = new StringBuffer()
					.append("select count(c.CASE_ID) as c from testcenter_")
					.append(projectId)
					.append(".mcm_case_baseinfo as c ")
					.append("inner join testcenter_")
					.append(projectId)
					.append(".mcm_run_baseinfo as r on c.GROUP_RUN_ID = r.RUN_ID where r.RUN_PROJECT_ID = ")
					.append(projectId).append(" and c.case_user_name =?");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, executor);
			rs = ps.executeQuery();
			if (rs.next())
				taskCaseCount = rs.getInt(1);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return taskCaseCount;
	}

	public List findByAllProperty(Map map) {
		Session session = null;
		try {
			// makeStringHql receives the filter map and the prefix from McmCaseBaseinfo, and its
			// returned HQL is printed to standard output and run unchanged.
			session = getSession();
			StringBuffer hql = new StringBuffer();
			hql.append("from McmCaseBaseinfo ");
			String sql = com.ixvavex.manualtest.util.MakeHql.makeStringHql(map,
					hql);
			System.out.println("condition sql:" + sql);
			return session.createQuery(sql).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	public List findByGroup(String runid) {
		try {
			// GROUP BY yields each GROUP_NAME of the run once, as plain values rather than
			// entities. The table has no schema prefix, so it resolves against the connection's
			// current schema.
			return getSession().createSQLQuery(
					"select GROUP_NAME from mcm_case_baseinfo where GROUP_RUN_ID=?"
							+ " group by GROUP_NAME").setParameter(0, runid)
					.list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
	}

	/**
	 * Each findByX wrapper passes its constant and the value straight to findByProperty, so each
	 * returns raw column rows.
	 */
	public List findByCaseUserName( Object caseUserName ) {
		return findByProperty( CASE_USER_NAME, caseUserName );
	}

	public List findByCaseName( Object caseName ) {
		return findByProperty( CASE_NAME, caseName );
	}

	public List findByCaseVersion( Object caseVersion ) {
		return findByProperty( CASE_VERSION, caseVersion );
	}

	public List findByCaseState( Object caseState ) {
		return findByProperty( CASE_STATE, caseState );
	}

	public List findByGroupName( Object groupName ) {
		return findByProperty( GROUP_NAME, groupName );
	}

	public List findByDemandId( Object demandId ) {
		return findByProperty( DEMAND_ID, demandId );
	}

	public List findByCaseErrorDesc( Object caseErrorDesc ) {
		return findByProperty( CASE_ERROR_DESC, caseErrorDesc );
	}

	public List findByCaseErrorFile( Object caseErrorFile ) {
		return findByProperty( CASE_ERROR_FILE, caseErrorFile );
	}

	public List findAll() {
		log.debug( "finding all McmCaseBaseinfo instances" );
		try {
			String queryString = "from McmCaseBaseinfo";
			// HQL over the mapped entity, so the table comes from the McmCaseBaseinfo mapping
			// rather than from setDatabase.
			Query queryObject = getSession().createQuery( queryString );
			return queryObject.list();
		} catch ( RuntimeException re ) {
			log.error( "find all failed", re );
			throw re;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public McmCaseBaseinfo merge( McmCaseBaseinfo detachedInstance ) {
		log.debug( "merging McmCaseBaseinfo instance" );
		try {
			// merge copies the detached state onto a persistent instance and returns that
			// instance; the finally block then closes the session, so the result is detached
			// again. No transaction is opened here.
			McmCaseBaseinfo result = ( McmCaseBaseinfo ) getSession().merge( detachedInstance );
			log.debug( "merge successful" );
			return result;
		} catch ( RuntimeException re ) {
			log.error( "merge failed", re );
			throw re;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public void attachDirty( McmCaseBaseinfo instance ) {
		log.debug( "attaching dirty McmCaseBaseinfo instance" );
		Transaction tran = getSession().getTransaction();
		try {
			// saveOrUpdate inserts or updates depending on whether Hibernate treats the instance
			// as new; the change is committed in its own transaction, and a failure is rolled back
			// and rethrown.
			getSession().beginTransaction();
			getSession().saveOrUpdate( instance );
			tran.commit();
			log.debug( "attach successful" );
		} catch ( RuntimeException re ) {
			log.error( "attach failed", re );
			tran.rollback();
			throw re;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public void attachClean( McmCaseBaseinfo instance ) {
		log.debug( "attaching clean McmCaseBaseinfo instance" );
		try {
			// LockMode.NONE reassociates the instance with the session without any database lock
			// or version check.
			getSession().lock( instance, LockMode.NONE );
			log.debug( "attach successful" );
		} catch ( RuntimeException re ) {
			log.error( "attach failed", re );
			throw re;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	// 大用例查询用户
	public List selectProjectUserTable( String projectID ) {
		try {
			// projectID is used twice, as the suffix of the testcenter_ schema and as a quoted
			// project_id literal; user_table carries no schema prefix.
			return getSession().createSQLQuery(
					"select u.* from testcenter_" + projectID
							+ ".project_user_list_table as p,user_table as u "
							+ "where p.user_id=u.id and p.project_id='"
							+ projectID + "'").addEntity(
					UserTable.class).list();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public List findBySteps( String caseId, Integer projectId ) {
		List<McmCaseStepsBaseinfo> list = new ArrayList<McmCaseStepsBaseinfo>();
		try {
			String database = setDatabase( projectId );
			// Only steps with non-empty text are returned, ordered by CASE_STEPS_SEQ. They all
			// share caseId, so the owning case is loaded once from the first step and set on every
			// step; an empty step list skips that lookup.
			list = ( List<McmCaseStepsBaseinfo> ) getSession().createSQLQuery(
					"select * from " + database + ".mcm_case_steps_baseinfo " + "where CASE_ID=?"
							+ " and case_steps is not null and case_steps <>'" + "' order by CASE_STEPS_SEQ" ).addEntity(
					McmCaseStepsBaseinfo.class ).setParameter( 0, caseId ).list();
			if ( list.size() != 0 ) {
				String sql = "select * from " + database + ".mcm_case_baseinfo where case_id=?";
				McmCaseBaseinfo mcmCaseBaseinfo = ( McmCaseBaseinfo ) getSession().createSQLQuery( sql ).addEntity( McmCaseBaseinfo.class )
						.setParameter( 0, list.get( 0 ).getCaseId() ).uniqueResult();
				for ( McmCaseStepsBaseinfo mcmCaseStepsBaseinfo : list ) {
					mcmCaseStepsBaseinfo.setMcmCaseBaseinfo( mcmCaseBaseinfo );
				}
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return list;
	}

	public List findLogSteps( String caseId, Integer projectId ) {
		try {
			String database1=setDatabase(projectId);
			// Same filter and order as findBySteps but over the log steps, and no case is attached
			// to them.
			return getSession().createSQLQuery(
					"select * from " + database1 + ".mcm_case_log_steps_baseinfo " + "where CASE_ID=?"
							+ " and case_steps is not null and case_steps <>'" + "' order by CASE_STEPS_SEQ" ).addEntity(
					McmCaseLogStepsBaseinfo.class ).setParameter( 0, caseId ).list();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public List findByFile( String caseId, Integer projectId ) {
		try {
			String database1=setDatabase(projectId);
			// Returns every file row of the case; an error gives null, no files an empty list.
			return getSession().createSQLQuery(  "select * from " + database1 + ".mcm_case_file " + "where case_id=?" )
					.addEntity( McmCaseFile.class ).setParameter( 0, caseId ).list();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public McmCaseFile findFileById( String fileId ) {
		try {
			// fileId is parsed and written as an integer literal. A non-numeric id or no matching
			// row, where list.get(0) fails on the empty list, ends in the catch and returns null.
			List<McmCaseFile> list = getSession().createSQLQuery(
					"select * from " + database + ".mcm_case_file where file_id=" + Integer.parseInt( fileId ) )
					.addEntity( McmCaseFile.class ).list();
			return list.get( 0 );
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public String findByREQ( int reqid ) {
		try {
			// Returns the first requirement name for reqid, the empty string when none matches,
			// and null when the query fails.
			List list = getSession().createSQLQuery(
					"select name from " + database + ".requirement where RQID=" + reqid ).list();
			if ( list.size() <= 0 ) return "";
			return list.get( 0 ).toString();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public String findReqByTableName( String tableName, int projectId ) {
		StringBuffer sb = new StringBuffer();
		try {
			// The subquery picks the scene of the allcase row named tableName; if it yields more
			// than one row the scalar comparison is rejected by the database and the method
			// returns null.
			List list = getSession().createSQLQuery(
					"select name from testcenter_" + projectId + ".requirement a " +
							"inner join testcenter_" + projectId + ".tc_req_scene b on a.rqid = b.fk_req_id and a.project_id=b.project_id" +
							" where  b.project_id = " + projectId + " and b.pk_id =(select fk_scene_id from testcenter_" + projectId + ".allcase c" +
							" where c.table_name=? and c.project_id=" + projectId + ")" ).setParameter( 0, tableName ).list();
			if ( list.size() > 0 ) {
				for ( int i = 0; i < list.size(); i++ ) {
					// Names are joined with ; and the trailing separator dropped: names A and B
					// build A;B; and end as A;B. No names falls through to the empty string.
					sb.append( list.get( i ).toString() ).append( ";" );
				}

				if ( sb.length() > 0 ) sb.deleteCharAt( sb.length() - 1 );

				return sb.toString();
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}

		return "";
	}

	public boolean saveFile( McmCaseFile mcmCaseFile ) {
		Session session = null;
		Transaction tran = null;
		try {
			// The save runs in its own transaction, and closeSession() is called in finally
			// instead of closing through getSession().
			session = getSession();
			tran = session.beginTransaction();
			session.save( mcmCaseFile );
			tran.commit();
		} catch ( Exception ex ) {
			if ( tran != null ) tran.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			closeSession();
		}
		return true;
	}

	public boolean deleteFile( String filePath, int fileid ) {
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			// The loaded file row supplies its server name after the commit; the disk file, found
			// at filePath plus a slash plus that name, is deleted only once the database delete
			// has committed. The returned flag reflects the database step only.
			McmCaseFile mcmCaseFile = ( McmCaseFile ) getSession().load( McmCaseFile.class, fileid );
			getSession().delete( mcmCaseFile );
			tran.commit();
			File file = new File( filePath.concat( "/" ).concat( mcmCaseFile.getServerStr() ) );
			if ( file.exists() ) file.delete();
		} catch ( Exception ex ) {
			tran.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return true;
	}

	public boolean deleteFileByMcm( McmCaseFile mcmCaseFile ){
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			// Deletes the given instance in its own transaction; false means it was rolled back.
			getSession().delete( mcmCaseFile );
			tran.commit();
		} catch ( Exception ex ) {
			tran.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		
		return true;
	}
	
	public boolean saveCaseState( McmCaseBaseinfo mcmCaseBaseinfo, Integer projectId ) {
		String database=setDatabase(projectId);
		Session session=getSession();	
		Connection conn=session.connection();
		try {
			session.beginTransaction();
			// One UPDATE rewrites every listed column of the row whose CASE_ID matches, with each
			// value placed into the SQL text in quotes except the state and source id. Dates go in
			// through their toString form.
			String sql = "update " + database + ".mcm_case_baseinfo set " + "CASE_USER_NAME='" + mcmCaseBaseinfo.getCaseUserName() + "',"
					+ "CASE_NAME='" + mcmCaseBaseinfo.getCaseName() + "'," + "CASE_VERSION='" + mcmCaseBaseinfo.getCaseVersion() + "',"
					+ "CASE_STATE=" + mcmCaseBaseinfo.getCaseState() + "," + "CASE_STARTTIME='" + mcmCaseBaseinfo.getCaseStarttime() + "',"
					+ "CASE_ENDTIME='" + mcmCaseBaseinfo.getCaseEndtime() + "'," + "GROUP_RUN_ID='" + mcmCaseBaseinfo.getGroupRunId()
					+ "'," + "GROUP_NAME='" + mcmCaseBaseinfo.getGroupName() + "'," + "demand_id='" + mcmCaseBaseinfo.getDemandId()
					+ "'," + "CASE_ERROR_DESC='" + mcmCaseBaseinfo.getCaseErrorDesc() + "',"
					+ "CASE_ERROR_FILE='" + mcmCaseBaseinfo.getCaseErrorFile() + "'," + "CASE_DESC='" + mcmCaseBaseinfo.getCaseDesc()
					+ "',case_precondition='" + mcmCaseBaseinfo.getCasePrecondition() + "',case_source_Id=" 
					+ mcmCaseBaseinfo.getCaseSourceId() + " " + "where CASE_ID='" + mcmCaseBaseinfo.getCaseId() + "'";
		PreparedStatement ps = conn.prepareStatement( sql );
			ps.executeUpdate();
			// The transaction was begun through the session, but commit and rollback go through
			// the raw connection it runs on.
			conn.commit();
		} catch ( Exception e ) {
			try {
				conn.rollback();
			} catch ( SQLException e1 ) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally {
			if ( getSession() != null ) getSession().close();
		}
		return true;
	}

	public List getJbtsState( String planName, int projectId ) {
		try {
			// planName is bound; projectId appears both in the schema from setDatabase and as the
			// project_id literal.
			return getSession().createSQLQuery( "select * from " + setDatabase( projectId ) + ".tx_pklistmemo " +
					"where plname=? and project_id=" + projectId ).addEntity( Tx_pklistmemo.class )
					.setParameter( 0, planName ).list();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}
	
	public List getProjectCategory(String projectId){
		try {
			// projectId is a string used both in the schema name and in the unquoted project_id
			// comparison.
			return getSession().createSQLQuery( "select * from testcenter_" + projectId + ".project_category_table " +
					"where project_id=" + projectId ).addEntity( ProjectCategoryTable.class ).list();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}
	
	public List getProjectprofile(String projectId){
		try {
			// Same shape as getProjectCategory, over project_profile_table.
			return getSession().createSQLQuery( "select * from testcenter_" + projectId + ".project_profile_table " +
					"where project_id=" + projectId ).addEntity( ProjectProfileTable.class ).list();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	public boolean saveBugTable(BugTable bugTable){
		// Saves the bug row in its own transaction; false means it was rolled back.
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			getSession().save(bugTable);
			tran.commit();
		} catch (Exception ex) {
			tran.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return true;
	}
	public int getMaxBugId(String projectId){
		ResultSet rs=null;
		try{
			// MAX over no rows still returns one row holding NULL, which getInt reads as 0, so 0
			// means either no bugs yet or a failed query.
			String sql ="select max(bug_new_id) from testcenter_"+projectId+".bug_table where project_id = '"+projectId+"'";
			Connection con = getSession().connection();
			Statement sta = con.createStatement();
			rs = sta.executeQuery(sql);
			if (rs.next()){
				return rs.getInt(1);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return 0;
		}finally{
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		
		return 0;
	}

	//---保存用例执行日志---
	public boolean saveLogCase(McmCaseLogBaseinfo mcmCaseLogBaseinfo,Integer projectId){
		Transaction tran = getSession().getTransaction();
		try {
			// The log row is committed before the requirement links are copied, so the two writes
			// are not one transaction; if saveRelationReq throws, the log row stays saved and the
			// method returns false.
			getSession().beginTransaction();
			getSession().save(mcmCaseLogBaseinfo);
			tran.commit();
			//保存用例和需求的关联关系
			saveRelationReq(getSession().connection(),mcmCaseLogBaseinfo.getTableName(),
					String.valueOf(mcmCaseLogBaseinfo.getRunid()),projectId);
		} catch (Exception ex) {
			tran.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return true;
	}
	//加入用例和相关的需求信息
	private void saveRelationReq(Connection conn,String tableName,String log_run_baseinfo_id,Integer projectId) throws SQLException{
		Statement stmt=conn.createStatement();		
		StringBuffer sql=new StringBuffer();
		// An INSERT ... SELECT copies, for every requirement scene linked to the allcase row whose
		// table_name is tableName, one row holding the project id, requirement id and name, case
		// table name, case_RBT, scene id and name, the invalidation flag and the log run id.
		// tableName and the log run id go in as quoted literals, projectId unquoted.
		sql.append("insert into testcenter_"+projectId+".mcm_case_req_scene " +
				"(project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,log_run_baseinfo_id)").
		append(" select "+projectId+",r.rqid,r.name,'"+tableName+"'," +
				"a.case_RBT,t.pk_id,scene_Name,a.is_Invalidation").append(",'"+log_run_baseinfo_id+"'").
		append(" from testcenter_"+projectId+".requirement r inner join " +
				"testcenter_"+projectId+".tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id " +
				"inner join testcenter_"+projectId+".allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id where a.table_name='").			
		append(tableName).append("' and a.project_id =").append(projectId);
		log.info("add relation req:"+sql.toString());
		stmt.execute(sql.toString());
		stmt.close();
		if (!conn.getAutoCommit()) conn.commit(); // 事务提交后连接已回到自动提交
	}
	
	public boolean deleteSteps(McmCaseStepsBaseinfo mcmCaseStepsBaseinfo){
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			// Deletes one step row in its own transaction, returning false after a rollback.
			getSession().delete(mcmCaseStepsBaseinfo);
			tran.commit();
		} catch (Exception ex) {
			tran.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return true;
	}
	
	public boolean saveLogSteps(McmCaseLogStepsBaseinfo mcmCaseLogStepsBaseinfo){
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			// Saves one log step in its own transaction, returning false after a rollback.
			getSession().save(mcmCaseLogStepsBaseinfo);
			tran.commit();
		} catch (Exception ex) {
			tran.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return true;
	}
	
	public List sortCaseList(Map map){
		try{
			StringBuffer hql=new StringBuffer();
			// Built like findByAllProperty, but the prefix has no trailing space, so the text
			// makeStringHql appends directly follows the entity name; nothing is printed.
			hql.append("from McmCaseBaseinfo");
			String sql=com.ixvavex.manualtest.util.MakeHql.makeStringHql(map, hql);
			return getSession().createQuery(sql).list();
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			if(getSession()!=null)getSession().close();
		}
	}
	
	public boolean saveBugTextTable(BugTextTable bugTextTable){
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			// Saves the bug text row in its own transaction; false means it was rolled back.
			getSession().save(bugTextTable);
			tran.commit();
		} catch (Exception ex) {
			tran.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return true;
	}
	
	public boolean saveBugFileTable(BugFileTable bugFileTable){
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			// Saves the bug file row in its own transaction; false means it was rolled back.
			getSession().save(bugFileTable);
			tran.commit();
		} catch (Exception ex) {
			tran.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return true;
	}
	
	 //获取IO参数
	public List<Argument> getIOArg(String tableName,int projectId) throws SQLException{
		// argList is created on the first row, so a set with no matching rows returns null, not an
		// empty list. SQLException is not caught and reaches the caller after the finally block
		// closes the result set, statement and session.
		List<Argument> argList=null;
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		try {
			session=getSession();
			conn=session.connection();
			StringBuffer sqlstr=new StringBuffer();
			sqlstr.append("select ac_io.name,ac_io.value from " +
					" testcenter_" + projectId+".allcase_set_io ac_io where ac_io.project_id =" +
					projectId ).append(" and ac_io.type="+5).append(
					" and ac_io.set_Name =?");
			log.info(sqlstr.toString());
			pstmt=conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, tableName);
			rset=pstmt.executeQuery();
			Argument arg=null;
			while(rset.next()){
				if(argList==null){
					argList=new ArrayList<Argument>();
				}
				// Each row with type 5 becomes an Argument built with that same 5 and the row's
				// name, then given the row's value.
				arg=new Argument(5,rset.getString(1));
				arg.setValue(rset.getString(2));
				argList.add(arg);
			}
			return argList;
		}finally{
			if(rset!=null)rset.close();
			if(pstmt!=null)pstmt.close();
			getSession().close();
		}
	}
	
	public int getCycleIdByRunId(String runId,int projectId) throws SQLException{
		String sql = "select pcs.cycle_id from testcenter_" + projectId
						+ ".mcm_run_baseinfo mrb,testcenter_" + projectId
						+".plan_cycle_set pcs where mrb.cycle_set_id=pcs.pk_id and run_id=?";
		// Finds the run's cycle through its cycle_set_id. With no matching run uniqueResult
		// returns null and unboxing it into the int result throws NullPointerException; more than
		// one row makes uniqueResult throw.
		Integer cycleId = (Integer) getSession().createSQLQuery(sql).setParameter(0, runId).uniqueResult();
		getSession().close();
		return (cycleId);
	}
	
}
