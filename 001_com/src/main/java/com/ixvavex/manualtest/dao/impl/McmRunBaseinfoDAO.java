/*
 * Data access for test-run records, mixing Hibernate HQL, native SQL and raw JDBC against the run
 * and case tables. Most methods get a session through getSession(), run one query and close the
 * session in a finally block, so each call is self-contained and no session state is carried
 * between calls. Failures are caught, printed and turned into a neutral value (null, 0, "" or no
 * effect) rather than thrown. Several methods take a project id and prefix the table with the
 * schema name that setDatabase(projectId) returns.
 */
package com.ixvavex.manualtest.dao.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;

import flex.messaging.io.ArrayList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class McmRunBaseinfoDAO extends BaseHibernateDAO {
	/**
	 * Used only to log the SQL built by the filtered findByRunProjectId overload.
	 */
	private static final Log log = LogFactory.getLog(McmRunBaseinfoDAO.class);

	/**
	 * 删除执行任务
	 * 
	 * @param mcmRunBaseinfo
	 */
	public void deleteRun(McmRunBaseinfo mcmRunBaseinfo) {
		// The transaction handle is fetched before beginTransaction; commit or rollback goes
		// through it. Errors are swallowed, so callers cannot tell whether the delete happened.
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			getSession().delete(mcmRunBaseinfo);
			tran.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			tran.rollback();
		} finally {
			if (getSession() != null)
				getSession().close();
		}

	}

	/**
	 *  根据执行ID获取执行开始时间
	 */
	@SuppressWarnings("unchecked")
	public String getRunTime(String runID) {
		try {
			// Reads a single column by run id; only the first row is used.
			List ls = getSession().createSQLQuery("select RUN_PERFORM_STARTTIME from mcm_run_baseinfo where RUN_ID=:runId")
					.setString("runId", runID).list();
			if (ls.size() > 0) {
				// Concatenating with "" turns a database NULL into the text "null", which the next
				// check catches; in that case control falls through to the fixed not-started
				// message at the end.
				String purceID = ls.get(0) + "";
				if (!purceID.equals(null + ""))
					return purceID;

			} else {
				// No matching run yields an empty string, the same as a failure, unlike a run that
				// exists with no start time.
				return "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		} finally {
			if (getSession() != null)
				getSession().close();
		}
		return "未开始执行";

	}

	/**
	 *  根据GROUP_RUN_ID获取用例总数
	 */
	@SuppressWarnings("unchecked")
	public int getCaseG(String runID) {
		try {
		        // Counts by materialising every matching row and taking the list size, so the cost
		        // grows with the number of cases in the run.
		        return  getSession().createSQLQuery("select * from mcm_case_baseinfo where GROUP_RUN_ID=:runId").setString("runId", runID).list().size();
		     
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (getSession() != null)	getSession().close();
		}

	}

	/**
	 *  根据GROUP_RUN_ID获取场景总数
	 */
	@SuppressWarnings("unchecked")
	public int getGourpCaseG(String runID) {
		try {
		        // Grouping by GROUP_NAME leaves one row per distinct group name, so the size is
		        // the number of distinct groups; for cases in groups A, A, B it returns 2.
		        return  getSession().createSQLQuery("select * from mcm_case_baseinfo where GROUP_RUN_ID=:runId group by GROUP_NAME").setString("runId", runID).list().size();
		     
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (getSession() != null) getSession().close();
		}
		
	}
	
	/**
	 *  根据计划ID获取用例执行状态未开始数目
	 */
	@SuppressWarnings("unchecked")
	public int getNoCaseG(String runID) {
		try {
            // Same row-count approach, restricted to CASE_STATE 0.
            return  getSession().createSQLQuery("select * from mcm_case_baseinfo where GROUP_RUN_ID=:runId and CASE_STATE=0").setString("runId", runID).list().size();
         
         } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            if (getSession() != null) getSession().close();
        }

	}
	
	/**
	 *  根据计划ID获取用例执行状态成功数
	 */
	@SuppressWarnings("unchecked")
	public int getSucessCaseG(String runID) {
		try {
		        // Same row-count approach, restricted to CASE_STATE 2.
		        return  getSession().createSQLQuery("select * from mcm_case_baseinfo where GROUP_RUN_ID=:runId and CASE_STATE=2").setString("runId", runID).list().size();
		     
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (getSession() != null) getSession().close();
		}

	}
	
	/**
	 *  根据计划ID获取用例执行状态失败数
	 */
	@SuppressWarnings("unchecked")
	public int getFailCaseG(String runID) {
		try {
		        // Same row-count approach, restricted to CASE_STATE 3.
		        return  getSession().createSQLQuery("select * from mcm_case_baseinfo where GROUP_RUN_ID=:runId and CASE_STATE=3").setString("runId", runID).list().size();
		     
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (getSession() != null) getSession().close();
		}

	}
	
	/**
	 * 根据项目ID获取列表
	 * 
	 * @param projectid
	 * @return
	 */
	public List findByRunProjectId(String projectid) {
		try {
			// HQL over the mapped entity, so it uses the property name runProjectId rather than
			// the column name.
			return getSession().createQuery("from McmRunBaseinfo as m where m.runProjectId=:projectId").setString("projectId", projectid).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) getSession().close();
		}
	}
	
	/**
	 * 根据项目ID获取列表带查询条件
	 * 
	 * @param projectid
	 * @return
	 */
	public List findByRunProjectId(Integer projectid,String runName,String setName,String date,String runState) {
		Connection conn = null;// 声明数据库链接
		PreparedStatement pstmt = null; // 声明执行句柄
		ResultSet rset = null; // 声明运行结果集
		Session session = null;
		
		List<McmRunBaseinfo> list = null;
		try {
			StringBuffer sql = new StringBuffer();
			
			sql.append("select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc," +
					"cycle_set_id " +
					"from mcm_run_baseinfo as m where run_project_id=");
			// The project id is written into the SQL text; the string filters below use
			// placeholders instead.
			sql.append(projectid);
			
			// An empty string skips a filter; each filter that is kept adds placeholders that must
			// be bound later in this same order.
			if(!"".equals(runName)){
				sql.append(" and run_name like ?");
			}
			
			if(!"".equals(setName)){
				sql.append(" and plan_run_name like ?");
			}
			
			if(!"".equals(date)){
				// Both bounds are strict, so for date D the range is after D and before "D
				// 23:59:59"; rows stamped exactly at either bound are excluded.
				sql.append(" and (run_add_time > ? and run_add_time < ?)");
			}
			if(!"".equals(runState)){
				// runState is parsed as an integer; non-numeric text throws NumberFormatException,
				// which the catch turns into a null result.
				sql.append(" and plan_state = ").append(Integer.parseInt(runState));
			}
			
			session = getSession();
			// 获取数据库链接
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			// JDBC parameters are 1-based; i advances once per bound value, so the binding order
			// must mirror the append order above.
			int i = 1;
			// 按条件拼接的顺序绑定参数
			if(!"".equals(runName)){
				// Wrapping in % makes the LIKE match the text anywhere in the column.
				pstmt.setString(i++, "%" + runName + "%");
			}
			if(!"".equals(setName)){
				pstmt.setString(i++, "%" + setName + "%");
			}
			if(!"".equals(date)){
				pstmt.setString(i++, date);
				pstmt.setString(i++, date.concat(" 23:59:59"));
			}
			log.info(sql.toString());
			
			rset = pstmt.executeQuery();
			
			while(rset.next()){
				// The list is created lazily, so a query with no matching rows returns null, just
				// as an error does.
				if(null == list){
					list = new flex.messaging.io.ArrayList();
				}
				McmRunBaseinfo mc = new McmRunBaseinfo();
				mc.setRunId(rset.getString("run_id"));
				mc.setRunName(rset.getString("run_name"));
				mc.setPlanRunName(rset.getString("plan_run_name"));
				// getDate returns a java.sql.Date, so only the date part of run_add_time is
				// copied.
				mc.setRunAddTime(rset.getDate("run_add_time"));
				mc.setPlanState(rset.getInt("plan_state"));
				mc.setRunDesc(rset.getString("run_desc"));
				mc.setPlanCycleSetId(rset.getInt("cycle_set_id"));
				list.add(mc);
			}
			
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Result set, statement and connection are closed in reverse order of creation, each
			// in its own try so one failure does not stop the others.
			try {
				if (rset != null)
					rset.close();
			} catch (SQLException e) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
			try {
				if (conn != null)
					conn.close(); // 关闭数据库链接
			} catch (SQLException e) {
			}
			if (getSession() != null) {
				getSession().close();
			}
		}
	}

	/**
	 * 根据项目ID获取执行列表
	 * 
	 * @param projectid
	 * @return
	 */
	public List findCaseByRunId(String projectid) {
		try {
			// Returns the same project-filtered run list as the String findByRunProjectId.
			return getSession().createQuery("from McmRunBaseinfo as m where m.runProjectId=:projectId").setString("projectId", projectid).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null) getSession().close();
		}
	}

	/**
	 * 按条件查找执行
	 * 
	 * @param map
	 * @param projectId
	 * @return
	 */
	public List findByAnyProperty(Map map, Integer projectId) {
		try {
			String database = setDatabase(projectId);
			StringBuffer hql = new StringBuffer();
			// Queries the project's schema; MakeHql.makeStringHql combines this base query with
			// the conditions in map into the final SQL.
			hql.append("select * from " + database + ".mcm_run_baseinfo");
			String sql = MakeHql.makeStringHql(map, hql);
			return getSession().createSQLQuery(sql).addEntity(McmRunBaseinfo.class).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
	}

	/**
	 * 根据执行ID查找执行信息
	 * 
	 * @param runId
	 * @param projectId
	 * @return
	 */
	public McmRunBaseinfo findByRunId(String runId, Integer projectId) {
		try {
			String database = setDatabase(projectId);
			McmRunBaseinfo mcmRunBaseInfo = null;
			// Looks up the run in the project's schema and maps the row onto the entity.
			List list = getSession().createSQLQuery(
					"select * from " + database + ".mcm_run_baseinfo as m where m.run_id=:runId")
					.addEntity(
					McmRunBaseinfo.class).setString("runId", runId).list();
			if (list != null && list.size() > 0) {
				mcmRunBaseInfo = (McmRunBaseinfo) list.get(0);
				// Attaches the run's cases, those whose group_run_id equals this run id, before
				// returning; a missing run returns null without querying cases.
				String sql = "select * from " + database + ".mcm_Case_Baseinfo where group_run_id=:runId";
				mcmRunBaseInfo.setMcmCaseBaseinfos(getSession().createSQLQuery(sql).addEntity(McmCaseBaseinfo.class)
						.setString("runId", mcmRunBaseInfo.getRunId()).list());
				return mcmRunBaseInfo;
			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
	}

	/**
	 * 更新执行信息
	 * 
	 * @param mcmRunBaseinfo
	 */
	public void updateRunInfo(McmRunBaseinfo mcmRunBaseinfo, Integer projectId) {
		// Builds a partial UPDATE that touches only fields that are set, so unset fields keep
		// their stored values.
		String database = setDatabase(projectId);
		Session session = getSession();
		Connection conn = session.connection();
		try {
			session.beginTransaction();
			// 按字段拼接的顺序收集参数值
			List<Object> params = new java.util.ArrayList<Object>();
			String sql = "update " + database + ".mcm_run_baseinfo set ";
			if (!mcmRunBaseinfo.getPlanRunName().equals("")) {
				sql += "plan_run_name=? ";
				params.add(mcmRunBaseinfo.getPlanRunName());
			}
			if (mcmRunBaseinfo.getRunName() != null && !mcmRunBaseinfo.getRunName().equals("")) {
				sql += (",run_name=? ");
				params.add(mcmRunBaseinfo.getRunName());
			}
			if (mcmRunBaseinfo.getRunAddTime() != null && !mcmRunBaseinfo.getRunAddTime().equals("")) {
				sql += (",RUN_ADD_TIME=? ");
				params.add(mcmRunBaseinfo.getRunAddTime());
			}
			if (mcmRunBaseinfo.getRunPerformStarttime() != null
					&& !mcmRunBaseinfo.getRunPerformStarttime().equals("")) {
				sql += (",RUN_PERFORM_STARTTIME=? ");
				params.add(mcmRunBaseinfo.getRunPerformStarttime());
			}
			if (mcmRunBaseinfo.getRunPerformEndtime() != null && !mcmRunBaseinfo.getRunPerformEndtime().equals("")) {
				sql += (",RUN_PERFORM_ENDTIME=?");
				params.add(mcmRunBaseinfo.getRunPerformEndtime());
			}
			if (mcmRunBaseinfo.getRunPerformUname() != null && !mcmRunBaseinfo.getRunPerformUname().equals("")) {
				sql += (",RUN_PERFORM_UNAME=?");
				params.add(mcmRunBaseinfo.getRunPerformUname());
			}
			if (mcmRunBaseinfo.getPlanState() != null && !mcmRunBaseinfo.getPlanState().equals("")) {
				sql += (",PLAN_STATE=?");
				params.add(mcmRunBaseinfo.getPlanState());
			}
			if (mcmRunBaseinfo.getRunDesc() != null && !mcmRunBaseinfo.getRunDesc().equals("")) {
				sql += (",RUN_DESC=?");
				params.add(mcmRunBaseinfo.getRunDesc());
			}
			if (mcmRunBaseinfo.getRunRemarks() != null && !mcmRunBaseinfo.getRunRemarks().equals("")) {
				sql += (",RUN_REMARKS=?");
				params.add(mcmRunBaseinfo.getRunRemarks());
			}
			if (mcmRunBaseinfo.getPlanCycleSetId() != null && !mcmRunBaseinfo.getPlanCycleSetId().equals("")) {
				sql += (",CYCLE_SET_ID=?");
				params.add(mcmRunBaseinfo.getPlanCycleSetId());
			}

			sql += (" where run_id=?");
			// The run id is always the last value, matching the trailing where placeholder.
			params.add(mcmRunBaseinfo.getRunId());
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.size(); i++) {
				// setObject lets each value keep its own Java type; the index is shifted by one
				// for JDBC's 1-based parameters.
				stmt.setObject(i + 1, params.get(i));
			}
			stmt.executeUpdate();
			// The commit and rollback go through the session's JDBC connection, not through the
			// Hibernate transaction begun above.
			conn.commit();
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		} finally {
			if (getSession() != null)
				getSession().close();
		}
	}

	/**
	 * 保存需要的对象,返回id
	 * 
	 * @param mcmRunLogBaseinfo
	 * @return
	 */
	public Integer saveRunGetID(McmRunLogBaseinfo mcmRunLogBaseinfo) {
		Transaction tran = getSession().getTransaction();
		try {
			getSession().beginTransaction();
			getSession().save(mcmRunLogBaseinfo);
			tran.commit();
			// Hibernate's save assigns the generated identifier to the entity, so it can be read
			// back after the commit; 0 is returned on any failure.
			return mcmRunLogBaseinfo.getRunLogId();
		} catch (Exception ex) {
			tran.rollback();
			ex.printStackTrace();
			return 0;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
	}

	/**
	 * 按条件查找执行
	 * 
	 * @param map
	 * @param projectId
	 * @return
	 */
	public List sortRunList(Map map, String projectId) {
		try {
			// Adds the project filter to the caller's map, so the map passed in is modified and
			// keeps this entry after the call.
			map.put("String-runProjectId", projectId);
			StringBuffer hql = new StringBuffer();
			// Unlike findByAnyProperty, no schema prefix is used; project scoping relies on the
			// runProjectId entry added to the map.
			hql.append("select * from mcm_run_baseinfo"); // 与 findByRunProjectId 同在中心库，按项目号过滤
			String sql = MakeHql.makeStringHql(map, hql);
			return getSession().createSQLQuery(sql).addEntity(McmRunBaseinfo.class).list();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (getSession() != null)
				getSession().close();
		}
	}

}
