/*
 * Builds and runs the bug-list queries behind the main bug page, turning request parameters and
 * the user context into a QueryParameterBean, then into native SQL with positional placeholders,
 * run through Hibernate sessions with optional paging. Saved filters are parsed from a stored
 * filter string into a name-to-values map, which becomes IN conditions used either to list
 * matching bugs or to count them. Each count method mirrors a list method, either through a JDBC
 * count query over the same SQL fragments or by listing everything with pageIndex -1 and taking
 * the size. The instance field pagesize is shared state, so setPageShowLine must run before a
 * paged query for the user's page size to apply. The bean cached in the user context lets later
 * calls reuse earlier search conditions.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;

/**
 * @ClassName:Bugmange
 * @functon:bug_main页面处理类
 */
public class Bugmange implements ITXBean {

	/**
	 * Static, so one value is shared by every instance; getSql sets it to 1 whenever it receives a
	 * non-null bean.
	 */
	private static int TOTAL_FALG = 0;// 设置查询条件状态
	/**
	 * Default rows per page. setPageShowLine overwrites it per user, and it drives both the paging
	 * offset and getPageCount.
	 */
	public int pagesize = 13;// 每页显示的数量
	Logger log = Logger.getLogger(BugReport.class);
	/**
	 * Characters that stringSpilit removes from dates and bug ids. Each entry is used as a split
	 * regex; neither character has a special meaning there, so both match literally.
	 */
	private final String[] filterWord = { "'", "%" }; // 过滤词

	/**
	 * @Description:全局搜索
	 * @param request
	 * @param uc
	 * @param pageIndex
	 * @return
	 */
	public List<BugTable> queryBugByCondition(HttpServletRequest request,
			UserContext uc, int pageIndex) {
		// Must run before the query so the offset (pageIndex - 1) * pagesize uses the user's page
		// size rather than the default.
		setPageShowLine(uc);
		List<BugTable> myBugList = new ArrayList<BugTable>();
		// May return the bean cached in the user context instead of reading the request; see
		// getConditons.
		QueryParameterBean querybean = getConditons(request, uc, pageIndex);
		// 返回检索出来的结果集
		myBugList = getMyRelationBug(querybean);
		// Fills the workflow participant names into the same BugTable objects and returns the same
		// list.
		return addRelationPerson(myBugList);
	}

	/**
	 * @Description:查询所有的BUG
	 * @param request
	 * @param uc
	 * @param type
	 * @return
	 */
	public List<BugTable> queryAllBugs(HttpServletRequest request,
			UserContext uc, String type) {
		List<BugTable> myBugList = new ArrayList<BugTable>();
		// pageIndex -1 tells getMyRelationBug to return every row without paging.
		QueryParameterBean querybean = getConditons(request, uc, -1);
		// Each type selects a getRelationSql case: "all" gives 7, with no status limit;
		// "waitCheck" gives 8, status 5; "waitSolution" gives 9, status 3; "waitAssign" gives 10,
		// status 1 or 7. Any other type keeps the flag that getConditons produced.
		if ("all".equals(type)) {
			querybean.flag = 7;
		} else if ("waitCheck".equals(type)) {
			querybean.flag = 8;
		} else if ("waitSolution".equals(type)) {
			querybean.flag = 9;
		} else if ("waitAssign".equals(type)) {
			querybean.flag = 10;
		}
		// 返回检索出来的结果集
		myBugList = getMyRelationBug(querybean);
		return myBugList;
	}

	/**
	 * @Description::查询所有的BUG
	 * @param request
	 * @param uc
	 * @param type
	 * @return
	 */
	public List<BugTable> queryTotalBugs(HttpServletRequest request,
			UserContext uc, String type) {
		List<BugTable> myBugList = new ArrayList<BugTable>();
		QueryParameterBean querybean = getConditons(request, uc, -1);
		if ("all".equals(type)) {
			querybean.flag = 7;
		} else if ("waitCheck".equals(type)) {
			querybean.flag = 8;
		} else if ("waitSolution".equals(type)) {
			querybean.flag = 9;
		} else if ("waitAssign".equals(type)) {
			querybean.flag = 10;
		}
		// With these fields null, getSql adds no alias or date placeholders and getSqlParams binds
		// no values for them, so the two stay aligned.
		querybean.beginTime = null; // 去掉时间约束条件
		querybean.endTime = null;
		querybean.bug_id = null; // 去掉编号条件
		// 返回检索出来的结果集
		myBugList = getMyRelationBug(querybean);
		return myBugList;
	}

	/**
	 * @Description:过滤器查询BUG
	 * @param request
	 * @param filter_id
	 * @return
	 */
	public List<BugTable> queryFiterByCondition(HttpServletRequest request,
			UserContext uc, int filter_id, int pageIndex) {
		setPageShowLine(uc);
		List<BugTable> myBugList = new ArrayList<BugTable>();
		// This bean is not null, so queryRelationBugByFilterId rebuilds it from the request with
		// this pageIndex unless its isAflterDetail is "Y".
		QueryParameterBean querybean = new QueryParameterBean();
		querybean.pageIndex = pageIndex;
		// 返回检索出来的结果集
		myBugList = queryRelationBugByFilterId(request, uc, filter_id,
				querybean);
		return myBugList;
	}

	/**
	 * @Description:搜索框参数
	 * @param request
	 * @param uc
	 * @param pageIndex
	 */
	public QueryParameterBean getConditons(HttpServletRequest request,
			UserContext uc, int pageIndex) {
		try {
			// Set before any getParameter call so that parameter values are decoded as UTF-8. A
			// failure is only logged, and reading continues.
			request.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage());
		}
		// Any viewState on the cached bean other than the empty string, null included, returns
		// that bean as it is, and both the request and pageIndex are ignored.
		if (!"".equals(uc.getQuerybean().viewState)) {
			return uc.getQuerybean();
		}
		HttpSession httpSession = request.getSession();
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		String bug_id = request.getParameter("bugId");
		String user_ids = request.getParameter("user_ids");
		String personIdList = request.getParameter("personIdList");
		String status = request.getParameter("status");
		// The session attribute must hold numeric text. If it is missing or non-numeric,
		// Integer.parseInt throws NumberFormatException.
		int current_id = Integer.parseInt((String) httpSession
				.getAttribute("currentProjectId"));
		String runname = request.getParameter("name");
		String showname = request.getParameter("showname");
		String flag_id = request.getParameter("flag_id");
		String filter_id = request.getParameter("filter_id");
		String statusId = request.getParameter("statusId");
		// When orderType is absent it becomes "-1", which setOrderCondtion turns into newest-first
		// by date_submitted.
		String orderType = request.getParameter("orderType") == null ? "-1"
				: request.getParameter("orderType");
		String orderStatus = request.getParameter("orderData") == null ? "ASC"
				: request.getParameter("orderData");
		// 排序方向只允许 ASC / DESC
		if (!"DESC".equalsIgnoreCase(orderStatus)) {
			orderStatus = "ASC";
		}
		QueryParameterBean querybean = new QueryParameterBean();
		// Dates are stripped of filter words and widened to the whole day: a value D becomes "D
		// 00:00:00" here and "D 23:59:59" for the end date, and both are compared with > and <.
		if (startTime != null && !"".equals(startTime)) {
			startTime = stringSpilit(startTime) + " 00:00:00";
		}
		if (endTime != null && !"".equals(endTime)) {
			endTime = stringSpilit(endTime) + " 23:59:59";
		}
		querybean.beginTime = startTime;
		querybean.endTime = endTime;
		// The trimmed and stripped id later becomes a LIKE pattern "%id%" in getSqlParams.
		if (bug_id != null) {
			bug_id = stringSpilit(bug_id.trim());
		}
		querybean.bug_id = bug_id;
		if (user_ids != null && !"".equals(user_ids)) {
			// 人员ID只保留数字
			querybean.person_Id = user_ids.replaceAll("[^0-9;]", "").split(";");
		}
		// Status must be numeric text; otherwise NumberFormatException propagates to the caller.
		if (status != null)
			querybean.flag = Integer.parseInt(status);
		// The current user's id. getRelationSql concatenates it into the flag 1 and flag 2
		// conditions.
		querybean.my_id = uc.getField("myid").getValue();
		querybean.pageIndex = pageIndex;
		// A project id of -1 is stored as 0, so getRelationSql adds "b.project_id = 0".
		querybean.current_project_id = current_id != -1 ? current_id : 0;
		querybean.name = runname;
		querybean.showname = showname;
		querybean.flag_id = flag_id;
		querybean.filter_id = filter_id;
		querybean.user_ids = user_ids;
		querybean.user_names = personIdList;
		querybean.statusId = statusId;
		querybean.orderType = orderType;
		querybean.orderStatus = orderStatus;
		// The bean is cached in the user context for later reuse, except when backPage is
		// "firstIn".
		if (!"firstIn".equals(uc.getBackPage())) {
			uc.setQuerybean(null);
			uc.setQuerybean(querybean);
		}
		return querybean;
	}

	/**
	 * @Description:初始化BUG列表
	 * @param request
	 * @param uc
	 * @param pageIndex
	 * @param status
	 * @return
	 */
	public List<BugTable> queryBugFirstin(HttpServletRequest request,
			UserContext uc, String status, int pageIndex) {
		setPageShowLine(uc);
		List<BugTable> myBugList = null;
		QueryParameterBean querybean = getConditons(request, uc, pageIndex);
		// Status "0" skips the query, so the list stays null and addRelationPerson returns null
		// unchanged.
		if (!"0".equals(status)) {
			querybean.flag = Integer.parseInt(status);

			myBugList = getMyRelationBug(querybean);
		}
		return addRelationPerson(myBugList);
	}

	/**
	 * @Description:按钮查询
	 * @param request
	 * @param uc
	 * @param pageIndex
	 * @param status
	 * @return
	 */
	public List<BugTable> queryPublicBugs(HttpServletRequest request,
			UserContext uc, int pageIndex, String status) {
		setPageShowLine(uc);
		List<BugTable> myBugList = null;
		QueryParameterBean querybean = getConditons(request, uc, pageIndex);
		// status must be numeric, and it replaces whatever flag getConditons set.
		querybean.flag = Integer.parseInt(status);
		myBugList = getMyRelationBug(querybean);
		addRelationPerson(myBugList);
		return myBugList;
	}

	/**
	 * @Description:查询bug总数
	 * @param request
	 * @param uc
	 * @param pageIndex
	 * @param status
	 * @return
	 */
	public int queryPublicBugsCount(HttpServletRequest request, UserContext uc,
			int pageIndex, String status) {
		QueryParameterBean querybean = getConditons(request, uc, pageIndex);
		querybean.flag = Integer.parseInt(status);
		// queryCount applies the same getRelationSql conditions, without ordering or paging.
		return queryCount(querybean);
	}

	/**
	 * @Description:按条件检索
	 * @param querybean
	 * @return
	 */
	public List<BugTable> getMyRelationBug(QueryParameterBean querybean) {
		List<BugTable> list = null;
		Session session = null;
		StringBuffer sql = new StringBuffer();
		// Only flag 7 without person ids works from bug_table alone. Every other case joins
		// user_table u and relies on getRelationSql adding the link condition between b and u.
		if (querybean.flag == 7
				&& (querybean.person_Id == null || querybean.person_Id.length <= 0)) {
			sql.append("select b.* from bug_table b where 1 = 1");
		} else {
			sql.append("select b.* from bug_table b,user_table u where 1 = 1");
		}
		try {
			session = HibernateSessionFactory.getSession();
			// Conditions come first and ORDER BY last. All placeholders come from getSql, so
			// bindSqlParams fills them in the same order.
			sql = getRelationSql(sql, querybean);
			sql = setOrderCondtion(sql, querybean);
			// -1 means unpaged. Otherwise, for example, pageIndex 3 with pagesize 13 gives first
			// result 26 and at most 13 rows.
			if (querybean.pageIndex == -1) {
				list = bindSqlParams(session.createSQLQuery(sql.toString()).addEntity(
						BugTable.class), querybean).list();
			} else {
				list = bindSqlParams(session.createSQLQuery(sql.toString()).addEntity(
						BugTable.class), querybean).setFirstResult(
						(querybean.pageIndex - 1) * pagesize).setMaxResults(
						pagesize).list();
			}
		} catch (HibernateException he) {
			// On a Hibernate error the result is null, because list was never assigned.
			log.error(he.getMessage());
			return list;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	/**
	 * @Description:根据条件查询BUG sql
	 * @param sql
	 * @param querybean
	 * @return
	 */
	public StringBuffer getRelationSql(StringBuffer sql,
			QueryParameterBean querybean) {
		if (querybean != null) {
			// A project condition is always added; a non-positive id becomes project 0.
			if (querybean.current_project_id > 0) {
				sql.append(" and b.project_id = " + querybean.current_project_id);
			} else {
				sql.append(" and b.project_id = 0");
			}
			// getSql runs before the flag cases so that the alias and date placeholders appear in
			// the order getSqlParams produces their values.
			sql = getSql(sql, querybean);
			// Only flags 1 to 5 and 7 to 10 add conditions; 0, 6 or any other value adds nothing
			// here.
			switch (querybean.flag) {
			case 1: // 我报告的BUG
				// With person ids, the reporter is joined to u, limited to my_id, and u limited to
				// the list. The loop writes "12,3," and deleteCharAt removes the trailing comma,
				// giving "u.id in (12,3)".
				if (querybean.person_Id != null && querybean.person_Id.length > 0) {
					sql.append(" and b.reporter_id=u.id and b.reporter_id='"
							+ querybean.my_id + "' and u.id in (");
					for (int i = 0; i < querybean.person_Id.length; i++) {
						sql.append(querybean.person_Id[i]).append(",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(")");
				} else if (querybean.my_id != null && !"".equals(querybean.my_id)
						&& querybean.flag != 7) {
					sql.append(" and b.reporter_id=u.id and u.id=" + querybean.my_id
							+ " ");
				}
				break;
			case 2: // 指定处理人
				// Matches the handler column against my_id, while u still joins on the reporter
				// for the person list. Without person ids, u joins on the handler and equals the
				// current user.
				if (querybean.person_Id != null && querybean.person_Id.length > 0) {
					sql.append(" and b.reporter_id=u.id and handler_id= '"
							+ querybean.my_id + "' and u.id in (");
					for (int i = 0; i < querybean.person_Id.length; i++) {
						sql.append(querybean.person_Id[i]).append(",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(")");
				} else {
					sql.append(" and b.handler_id=u.id and u.id="
							+ querybean.my_id + " ");
				}
				break;
			case 3: // 新报告的
				// Without person ids, this case joins on the handler and keeps bugs whose
				// date_submitted lies within 3 calendar days of now, using the TO_DAYS and NOW SQL
				// functions.
				if (querybean.person_Id != null && querybean.person_Id.length > 0) {
					sql.append(" and b.reporter_id=u.id and u.id in (");
					for (int i = 0; i < querybean.person_Id.length; i++) {
						sql.append(querybean.person_Id[i]).append(",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(")");
				} else {
					sql.append(" and b.handler_id=u.id and TO_DAYS(NOW()) - TO_DAYS(b.date_submitted) <=3 ");
				}
				break;
			case 4: // 已解决的bug
				if (querybean.person_Id != null && querybean.person_Id.length > 0) {
					sql.append(" and b.reporter_id=u.id and u.id in (");
					for (int i = 0; i < querybean.person_Id.length; i++) {
						sql.append(querybean.person_Id[i]).append(",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(")");
				} else {
					// Without person ids, only status 8 is kept, with u joined on the reporter.
					sql.append(" and b.status in (8) and b.reporter_id=u.id ");
				}
				break;
			case 5: // 未指定处理人
				if (querybean.person_Id != null && querybean.person_Id.length > 0) {
					sql.append(" and b.reporter_id=u.id and u.id in (");
					for (int i = 0; i < querybean.person_Id.length; i++) {
						sql.append(querybean.person_Id[i]).append(",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(")");
				} else {
					// Without person ids, only status 1 is kept, with u joined on the reporter.
					sql.append(" and b.status=1 and b.reporter_id=u.id ");
				}
				break;
			case 7: // 查询所有的BUG
				// Adds a join only when person ids are given, which matches the join-free FROM
				// clause that getMyRelationBug and queryCount pick for flag 7 without ids.
				if (querybean.person_Id != null && querybean.person_Id.length > 0) {
					sql.append(" and b.reporter_id=u.id and u.id in (");
					for (int i = 0; i < querybean.person_Id.length; i++) {
						sql.append(querybean.person_Id[i]).append(",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(")");
				}
				break;
			case 8:
				// Flags 8, 9 and 10 share one pattern: an optional reporter IN list, then status
				// 5, 3, or 1 and 7 respectively. These match count[2], count[1] and count[0] in
				// queryAllBugCount.
				if (querybean.person_Id != null && querybean.person_Id.length > 0) {
					sql.append(" and b.reporter_id=u.id and u.id in (");
					for (int i = 0; i < querybean.person_Id.length; i++) {
						sql.append(querybean.person_Id[i]).append(",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(") and b.status=5");
				} else {
					sql.append(" and b.reporter_id=u.id and b.status=5");
				}
				break;
			case 9:
				if (querybean.person_Id != null && querybean.person_Id.length > 0) {
					sql.append(" and b.reporter_id=u.id and u.id in (");
					for (int i = 0; i < querybean.person_Id.length; i++) {
						sql.append(querybean.person_Id[i]).append(",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(") and b.status=3");
				} else {
					sql.append(" and b.reporter_id=u.id and b.status=3");
				}
				break;
			case 10:
				if (querybean.person_Id != null && querybean.person_Id.length > 0) {
					sql.append(" and b.reporter_id=u.id and u.id in (");
					for (int i = 0; i < querybean.person_Id.length; i++) {
						sql.append(querybean.person_Id[i]).append(",");
					}
					sql.deleteCharAt(sql.length() - 1);
					sql.append(") and (b.status=1 or b.status=7)");
				} else {
					sql.append(" and b.reporter_id=u.id and (b.status=1 or b.status=7)");
				}
				break;
			}
		}
		return sql;
	}

	/**
	 * @Description:设置查询条件
	 * @param sql
	 * @param querybean
	 * @return
	 */
	private StringBuffer getSql(StringBuffer sql, QueryParameterBean querybean) {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
		Calendar selecttime = Calendar.getInstance();
		selecttime.add(Calendar.MONTH, -1);
		if (querybean != null) {
			TOTAL_FALG = 1; // 表示有查询条件
			// Placeholder order here is alias, then begin time, then end time. getSqlParams must
			// add its values in exactly this order.
			if (querybean.bug_id != null && !"".equals(querybean.bug_id)) {
				sql.append(" and b.alias like ?");
			}
			if (querybean.beginTime == null) {
				querybean.beginTime = null;
			}
			if (querybean.beginTime != null && !"".equals(querybean.beginTime)) {
				sql.append(" and date_submitted > ?");
			}
			if (querybean.endTime != null && !"".equals(querybean.endTime)) {
				sql.append(" and date_submitted < ?");
			}
			// statusId is parsed to int before concatenation, so only a number reaches the SQL.
			// "0" and "" mean no status filter, and non-numeric text throws NumberFormatException.
			if (querybean.statusId != null && !"0".equals(querybean.statusId)
					&& !"".equals(querybean.statusId))
				sql.append(" and status ="
						+ Integer.parseInt(querybean.statusId));
		}
		return sql;
	}

	/**
	 * Produces the bind values in the same order and under the same conditions as getSql's
	 * placeholders; for example bug_id "7" plus a begin time gives ["%7%", "<begin> 00:00:00"].
	 */
	private List<String> getSqlParams(QueryParameterBean querybean) {
		List<String> params = new ArrayList<String>();
		if (querybean != null) {
			if (querybean.bug_id != null && !"".equals(querybean.bug_id)) {
				params.add("%" + querybean.bug_id + "%");
			}
			if (querybean.beginTime != null && !"".equals(querybean.beginTime)) {
				params.add(querybean.beginTime);
			}
			if (querybean.endTime != null && !"".equals(querybean.endTime)) {
				params.add(querybean.endTime);
			}
		}
		return params;
	}

	/**
	 * Hibernate positional parameters are 0-based here, while queryCount binds the same list
	 * through JDBC with 1-based indexes.
	 */
	private Query bindSqlParams(Query query, QueryParameterBean querybean) {
		List<String> params = getSqlParams(querybean);
		for (int i = 0; i < params.size(); i++) {
			query.setString(i, params.get(i));
		}
		return query;
	}

	/**
	 * 获取当前状态
	 * 
	 * @param runname
	 * @return
	 */
	public String getCurrentStatus(String runname) {
		// Maps a page run name to the flag string that getRelationSql switches on; for example
		// "nohandlerdetail" gives "5". Null or an unknown name gives "0".
		String status;
		if (runname == null) {
			status = "0";
		} else {
			if ("myreportdetail".equals(runname) || (runname.equals("myreport"))) {
				status = "1";
			} else if ("myhandling".equals(runname)
					|| (runname.equals("myhandlingdetail"))) {
				status = "2";
			} else if ("latestupdatedetail".equals(runname)
					|| (runname.equals("latestupdate"))) {
				status = "3";
			} else if ("nohandler".equals(runname)
					|| ("nohandlerdetail".equals(runname))) {
				status = "5";
			} else if ("fixed".equals(runname)
					|| (runname.equals("fixeddetail"))) {
				status = "4";
			} else if ("mymonitoring".equals(runname)
					|| ("mymonitoringdetail".equals(runname))) {
				status = "6";
			} else if ("all".equals(runname)) {
				status = "7";
			} else if ("eigth".equals(runname)) {
				status = "8";
			} else if ("nine".equals(runname)) {
				status = "9";
			} else if ("ten".equals(runname)) {
				status = "10";
			} else {
				status = "0";
			}
		}
		return status;
	}

	/**
	 * @Description:获得一个项目中所有相关的人
	 * @param project_id
	 * @return
	 */
	public List<UserTable> allRelationPersons(int project_id) {
		List<UserTable> list = Collections.emptyList();
		String sql;
		Session session = null;
		// -1 selects users of every project; any other id is bound as the single placeholder.
		if (project_id == -1) {
			sql = "select distinct a.* from user_table a inner join project_user_list_table b on a.id = b.user_id ";
		} else {
			sql = "select distinct a.* from user_table a inner join project_user_list_table b on a.id = b.user_id where b.project_id=?";
		}
		try {
			session = HibernateSessionFactory.getSession();
			if (project_id == -1) {
				list = session.createSQLQuery(sql).addEntity(UserTable.class)
						.list();
			} else {
				list = session.createSQLQuery(sql).addEntity(UserTable.class)
						.setInteger(0, project_id).list();
			}
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		// Returns an empty list on a Hibernate error.
		return list;
	}

	/**
	 * @Description:查询过滤器的
	 * @param request
	 * @param uc
	 * @param filter_id
	 * @param querybean
	 * @return
	 */
	public List<BugTable> queryRelationBugByFilterId(HttpServletRequest request,
			UserContext uc, int filter_id, QueryParameterBean querybean) {
		setPageShowLine(uc);
		List<BugTable> list = Collections.emptyList();
		// A null bean means fresh conditions on page 1. A bean marked "Y" in isAflterDetail, as
		// when returning from a detail page, is used as it is. Otherwise the bean is rebuilt from
		// the request while keeping its pageIndex.
		if (querybean == null) {
			querybean = getConditons(request, uc, 1);
		} else {
			if (!"Y".equals(querybean.isAflterDetail)) {
				querybean = getConditons(request, uc, querybean.pageIndex);
			}
		}
		// The argument always overrides whatever filter id the bean carried.
		querybean.filter_id = String.valueOf(filter_id);
		list = queryRelationBugByFilter(querybean);
		return addRelationPerson(list);
	}

	/**
	 * @Description:通过过滤器条件查询相关的bug
	 * @param querybean
	 * @return
	 */
	private List<BugTable> queryRelationBugByFilter(QueryParameterBean querybean) {
		Session session = null;
		List<BugTable> list = Collections.emptyList();
		try {
			session = HibernateSessionFactory.getSession();
			// filter_id must be numeric text, because it is parsed here.
			FiltersTable myfilter = getRelationFilter(session, Integer
					.parseInt(querybean.filter_id));
			// An unknown filter id leaves the empty list.
			if (myfilter != null) {
				// The filter's own IN conditions come first, then the shared search conditions and
				// ordering. The same bean then supplies the bind values, so the placeholders line
				// up.
				StringBuffer sb = getFilterSql(getRelationData(myfilter),
						myfilter.getProjectId());
				if (querybean != null) {
					sb = getSql(sb, querybean);
					sb = setOrderCondtion(sb, querybean);
				}
				if (querybean.pageIndex == -1) {
					list = bindSqlParams(session.createSQLQuery(sb.toString()).addEntity(
							BugTable.class), querybean).list();
				} else {
					list = bindSqlParams(session.createSQLQuery(sb.toString()).addEntity(
							BugTable.class), querybean).setFirstResult(
							(querybean.pageIndex - 1) * pagesize)
							.setMaxResults(pagesize).list();
				}
			}
		} catch (HibernateException he) {
			log.error(he.getMessage());
			return list;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return list;
	}

	/**
	 * @Description:查询该过滤器bean
	 * @param session
	 * @param filter_id
	 * @return
	 */
	private FiltersTable getRelationFilter(Session session, int filter_id) {
		FiltersTable fiter = null;
		String sql = "From FiltersTable where id=?";
		@SuppressWarnings("unchecked")
		List<FiltersTable> filters = (List<FiltersTable>)session.createQuery(sql)
				.setInteger(0, filter_id).list();
		// Returns the first match, or null when no filter has this id.
		if (filters != null && filters.size() > 0) {
			fiter = filters.get(0);
		}
		return fiter;
	}

	/**
	 * @Description:获得过滤器的字段及对应的值
	 * @param filter
	 * @return
	 */
	private HashMap getRelationData(FiltersTable filter) {
		new StringBuffer();
		String filterString = null;
		if (filter != null) {
			filterString = filter.getFilterString(); // 获得过滤器
		}
		StringBuffer sbtype = new StringBuffer(); // 类型
		StringBuffer sbvalue = new StringBuffer(); // 值
		// Parses text such as "status(1,3)handler(5)": characters before '(' collect into the
		// name, and characters up to ')' into the value, giving {status=1,3, handler=5}. A name
		// must follow the previous ')' directly, because any separator becomes part of the next
		// name. An empty value drops its name. A repeated name keeps its last value.
		HashMap hash = new HashMap();
		for (int i = 0; i < filterString.length(); i++) {
			char tmp = filterString.charAt(i);
			if (tmp == '(') {
				// Ends the value at ')' without keeping it, or right after a space, which is kept.
				// The outer loop's i++ then steps past the closing character.
				while (tmp != ')' && tmp != ' ') {
					i++;
					tmp = filterString.charAt(i);
					if (tmp == ')') {
						break;
					}
					sbvalue.append(tmp);
				}
				if (sbvalue.length() > 0) {
					hash.put(sbtype.toString(), sbvalue.toString());
				}
				int a = sbvalue.length();
				// Both buffers are cleared after every group, so each name starts fresh.
				sbvalue.delete(0, a);
				int b = sbtype.length();
				sbtype.delete(0, b);
			} else {
				sbtype.append(tmp);
			}
		}
		return hash;
	}

	/**
	 * @Description:根据过滤器ID查询相关的BUG
	 * @param hash
	 * @param projectId
	 * @return
	 */
	private StringBuffer getFilterSql(HashMap hash, Integer projectId) {
		// Lists full bug rows of the filter's project; getEachFilterSql builds the same conditions
		// over count(*).
		StringBuffer sb = new StringBuffer();
		sb.append("select b.* from bug_table b where 1=1 and project_Id="
				+ projectId);
		return getEachFilterSqlCondition(hash, projectId, sb);
	}

	/**
	 * @Description:获取某一过滤器相关BUG
	 * @param hash
	 * @param projectId
	 * @return
	 */
	public StringBuffer getEachFilterSql(HashMap hash, Integer projectId) {
		StringBuffer sb = new StringBuffer();
		// Same WHERE text as getFilterSql, but returns one row whose first column is the count,
		// which eachFilter_bug_allcount reads.
		sb.append("select count(*) 'count' from bug_table b where 1=1 and project_Id="
				+ projectId);
		return getEachFilterSqlCondition(hash, projectId, sb);
	}
	/**
	 * @Description:拼接过滤器的查询条件
	 * @param hash
	 * @param projectId
	 * @param sb
	 * @return
	 */
	private StringBuffer getEachFilterSqlCondition(HashMap hash, Integer projectId,
			StringBuffer sb) {
		// HashMap order is unspecified, so the order of the AND conditions varies, which does not
		// change the result. Each value is inserted as stored inside IN (...). "monitor" and
		// unknown names add nothing.
		Object[] keys = hash.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			if ("handler".equals(keys[i].toString())) {
				sb.append(" and handler_id in (").append(hash.get(keys[i].toString())).append(")");
			} else if ("category".equals(keys[i].toString())) {
				sb.append(" and category_id in (").append(hash.get(keys[i].toString())).append(")");
			} else if ("profile".equals(keys[i].toString())) {
				sb.append(" and profile_id in (").append(hash.get(keys[i].toString())).append(")");
			} else if (keys[i].toString().equals("reporter")) {
				sb.append(" and reporter_id in (").append(hash
						.get(keys[i].toString())).append(")");
			} else if (keys[i].toString().equals("handler")) {
				sb.append(" and handler_id in (").append(hash
						.get(keys[i].toString())).append(")");
			} else if (keys[i].toString().equals("category")) {
				sb.append(" and category_id in (").append(hash
						.get(keys[i].toString())).append(")");
			} else if (keys[i].toString().equals("severity")) {
				sb.append(" and severity in (").append(hash.get(keys[i].toString())).append(")");
			} else if (keys[i].toString().equals("profile")) {
				sb.append(" and profile_id in (").append(hash.get(keys[i].toString())).append(")");
			} else if (keys[i].toString().equals("status")) {
				sb.append(" and status in (").append(hash.get(keys[i].toString())).append(")");
			} else if (keys[i].toString().equals("priority")) {
				sb.append(" and priority in (").append(hash.get(keys[i].toString())).append(")");
			} else if (keys[i].toString().equals("monitor")) {
				sb.append("");
			} else if (keys[i].toString().equals("filtersql")) {
				sb.append(" and (").append(getFilterQuerySql(hash
						.get(keys[i].toString()))).append(")");
			}
		}
		return sb;
	}

	/**
	 * @Description:设置过滤条件SQL
	 * @param filterSql
	 * @return
	 */
	private String getFilterQuerySql(Object filterSql) {
		// The value is a comma-separated list of "<n>_<rest>" entries. n picks the column and rest
		// is appended right after it; for example "2_=5,6_ like 'a%'" gives " bug_new_id=5 and
		// summary like 'a%'". Unknown n is skipped. An entry without '_' makes substring throw.
		StringBuffer userfulSql = new StringBuffer();
		String[] tmpsql = filterSql.toString().split(",");
		for (String tmp : tmpsql) {
			if (!"".equals(tmp)) {
				tmp = tmp.trim();
				final int flag = Integer.parseInt(tmp.substring(0, tmp
						.indexOf("_")));
				String value = tmp.substring(tmp.indexOf("_") + 1, tmp
						.length());
				switch (flag) {
				case 1:
					userfulSql.append(" alias").append(value).append(" and");
					break;
				case 2:
					userfulSql.append(" bug_new_id").append(value).append(
							" and");
					break;
				case 3:
					userfulSql.append(" date_Submitted").append(value).append(
							" and");
					break;
				case 4:
					userfulSql.append(" last_Updated").append(value).append(
							" and");
					break;
				case 5:
					userfulSql.append(" deadline").append(value).append(" and");
					break;
				case 6:
					userfulSql.append(" summary").append(value).append(" and");
					break;
				}
			}
		}
		// Removes the final " and", which is exactly four characters.
		if (userfulSql.length() > 0)
			userfulSql.delete(userfulSql.length() - 4, userfulSql.length());
		return userfulSql.toString();
	}

	/**
	 * @Description:下拉框初始化
	 * @param sql
	 * @return
	 */
	public HashMap<Short, PickListItem> returnHashMap(String sql) {
		// Key 0 holds the "select a status" prompt item. A list item whose index is 0 would
		// replace it, and an index outside the short range makes Short.valueOf throw.
		PickListDAO p = new PickListDAO();
		List<PickListItem> bug_status_list = p.queryForProjectPLMemos(sql, 0);
		HashMap<Short, PickListItem> map = new HashMap<Short, PickListItem>();
		PickListItem item = new PickListItem();
		item.setDesc("请选择状态");
		map.put(Short.valueOf("0"), item);
		for (Object o1 : bug_status_list) {
			item = (PickListItem) o1;
			map.put(Short.valueOf(Integer.toString(item.getIndex())), item);
		}
		return map;
	}

	/**
	 * @Description:获得总页数
	 * @return
	 */
	public int getPageCount(int allcount) {
		// Ceiling division: 27 bugs at 13 per page give 3 pages, 26 give 2, and 0 gives 0.
		int pagecount = 0;
		pagecount = allcount == 0 ? 0
				: (allcount % pagesize == 0 ? allcount / pagesize : allcount
						/ pagesize + 1);
		return pagecount;
	}

	/**
	 * 查询过滤器的BUG总数量
	 * 
	 * @param request
	 * @param filter_id
	 * @param pageIndex
	 * @return
	 */
	public int queryFiterByConditionCount(HttpServletRequest request,
			UserContext uc, int filter_id, int pageIndex) {
		List<BugTable> myBugList = new ArrayList<BugTable>();
		QueryParameterBean querybean = getConditons(request, uc, pageIndex);
		// Unpaged, so the size of the full list is the count. The list is also cached in the user
		// context as queryBuglist.
		querybean.pageIndex = -1;
		myBugList = queryRelationBugByFilterId(request, uc, filter_id,
				querybean);
		uc.setQueryBuglist(null);
		uc.setQueryBuglist(myBugList);
		return myBugList == null ? 0 : myBugList.size();
	}

	public int getFilterBugCount(HttpServletRequest request, int filter_id,
			QueryParameterBean querybean, UserContext uc) {
		List<BugTable> list = null;
		if (querybean == null) {
			// Used when the caller has no bean; unless isAflterDetail is "Y",
			// queryRelationBugByFilterId rebuilds it from the request, still with pageIndex -1.
			querybean = new QueryParameterBean();
			querybean.pageIndex = -1;
		}
		list = queryRelationBugByFilterId(request, uc, filter_id, querybean);
		uc.setQueryBuglist(null);
		uc.setQueryBuglist(list);
		return list == null ? 0 : list.size();
	}

	/**
	 * @Description:查询单击对应详细信息
	 * @param request
	 * @param uc
	 * @param status
	 * @return
	 */
	public int queryBugFirstinCount(HttpServletRequest request,
			UserContext uc, String status) {
		// Mirrors queryBugFirstin, which runs no query for status "0".
		if ("0".equals(status)) {
			return 0;
		}
		QueryParameterBean querybean = getConditons(request, uc, -1);
		querybean.flag = Integer.parseInt(status);
		return queryCount(querybean);
	}

	/**
	 * @Description:查询检索BUG结果
	 * @param request
	 * @param uc
	 * @return
	 */
	public int queryBugByConditionCount(HttpServletRequest request,
			UserContext uc) {
		// The paging value does not matter, because queryCount never pages.
		QueryParameterBean querybean = getConditons(request, uc, 0);
		querybean.pageIndex = -1;
		return queryCount(querybean);
	}

	/**
	 * @Description:查询检索BUG结果
	 * @param querybean
	 * @return
	 */
	public List queryBugByConditionCount(QueryParameterBean querybean) {
		List<BugTable> list = new ArrayList<BugTable>();
		querybean.pageIndex = -1;
		// A non-empty filter id chooses the saved-filter query; otherwise the main conditions are
		// used. Both run unpaged.
		if (querybean.filter_id != null && !"".equals(querybean.filter_id)) { // 过滤器条件
			list = queryRelationBugByFilter(querybean);
		} else { // 首页检索
			list = getMyRelationBug(querybean);
		}
		addRelationPerson(list);
		return list;
	}

	/**
	 * @Description:过滤器下BUG的数量
	 * @param request
	 * @param uc
	 * @return
	 */
	public int eachFilter_bug_Count(FiltersTable filter,
			HttpServletRequest request, UserContext uc, Session session) {
		QueryParameterBean querybean = null;
		// When returning from the detail page, the cached conditions are reused; otherwise they
		// are read from the request. The caller's session runs the query and is not closed here,
		// and the count comes from loading every matching row.
		if ("main_back".equals(uc.getBackPage())) { // 从详细页面返回
			querybean = uc.getQuerybean();
		} else {
			querybean = getConditons(request, uc, -1);
		}
		StringBuffer sb = getFilterSql(getRelationData(filter), filter
				.getProjectId());
		if (querybean != null) {
			sb = getSql(sb, querybean);
		}
		@SuppressWarnings("unchecked")
		List list=bindSqlParams(session.createSQLQuery(sb.toString()).addEntity(BugTable.class), querybean).list();
		return list == null ? 0 : list.size();
	}

	/**
	 * @Description:过滤器下BUG的数量
	 * @param filter
	 * @param session
	 * @return
	 */
	public int eachFilter_bug_allcount(FiltersTable filter, Session session) {
		// Counts only by the filter's own conditions, ignoring the search box. It uses the
		// caller's session connection and closes the result set, statement and connection in
		// finally. Any failure is logged and yields 0.
		StringBuffer sb = getEachFilterSql(getRelationData(filter), filter
				.getProjectId());
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sb.toString());
			if (rs.next()) {
				count = rs.getInt(1);
			} else {
				count = 0;
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
		return count;
	}

	/**
	 * Splits on each filter word and rejoins the pieces, removing every occurrence; for example
	 * "ab'c%d" becomes "abcd". Empty input is returned as it is.
	 */
	private String stringSpilit(String str) {
		for (int i = 0; i < filterWord.length; i++) {
			if (str.length() > 0) {
				String[] spilit_string = str.split(filterWord[i]);
				StringBuffer strb = new StringBuffer();
				if (spilit_string != null && spilit_string.length > 0) {
					for (int k = 0; k < spilit_string.length; k++) {
						strb.append(spilit_string[k]);
					}
				}
				str = strb.toString();
			}
		}
		return str;
	}

	/**
	 * 从详细页面回到主页面时刷新bug列表
	 * 
	 * @param uc
	 * @param querybean
	 * @param status
	 * @param pageIndex
	 * @return
	 */
	public List queryBugListAfterDetail(UserContext uc,
			QueryParameterBean querybean, String status, int pageIndex) {
		setPageShowLine(uc);
		List list = null;
		// The given bean is reused with its flag and page replaced, so the earlier search
		// conditions still apply.
		querybean.flag = Integer.parseInt(status);
		querybean.pageIndex = pageIndex;
		list = getMyRelationBug(querybean);
		addRelationPerson(list);
		return list;
	}

	/**
	 * 从详细页面回到主页面时刷新bug列表
	 * 
	 * @param uc
	 * @param querybean
	 * @param status
	 * @param pageIndex
	 * @return
	 */
	public int queryBugListAfterDetailCount(UserContext uc,
			QueryParameterBean querybean, String status, int pageIndex) {
		int all_size = 0;
		querybean.pageIndex = -1;
		// Clearing backPage means eachFilter_bug_Count no longer sees "main_back" and reads
		// conditions from the request again.
		uc.setBackPage("");
		return queryCount(querybean);
	}

	/**
	 * Lists bugs submitted in the last seven days, newest first, limited to one project only when
	 * projectid is positive. projectid must not be null, because it is unboxed for the comparison.
	 */
	public List recently_Revision(Integer projectid) {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			Calendar now1 = Calendar.getInstance();
			now1.add(Calendar.DATE, -7);
			Calendar now2 = Calendar.getInstance();
			String hql = "from BugTable b where b.dateSubmitted between :lastweek and :thisweek";
			if (projectid > 0) {
				hql += " and b.projectId = :projectId";
			}
			hql += " order by b.dateSubmitted desc";
			Query query = session.createQuery(hql).setCalendar("lastweek", now1)
					.setCalendar("thisweek", now2);
			if (projectid > 0) {
				query.setInteger("projectId", projectid);
			}
			hql += " order by b.date_submitted desc";
			List list = query.list();
			return list;
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * 按名字查找id
	 * 
	 * @param uname
	 * @return
	 */
	public int searchuId(String uname) {
		// Returns the id of the first user with this username, or -1 on a Hibernate error. When no
		// user matches, list.get(0) throws IndexOutOfBoundsException, which is not caught here.
		List list = null;
		Session session = null;
		int handid = -1;
		try {
			session = HibernateSessionFactory.getSession();
			UserTable use = new UserTable();
			list = session.createQuery(
					"from UserTable u where u.username=:uname").setString(
					"uname", uname).list();
			use = (UserTable) list.get(0);
			handid = use.getId();
		} catch (HibernateException he) {
			log.error(he.getMessage());
			return handid;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return handid;
	}

	/**
	 * 返回全部都是汇报员的人名
	 * 
	 * @return
	 */
	public List allreportman() {
		// Runs a fixed HQL fetch join and returns the result, or an empty list on a Hibernate
		// error.
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			List list = session
					.createQuery(
							"from UserTable u left join fetch u.project_user_list q where q.id=1")
					.list();
			return list;
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * 返回全部都是监控的人名
	 * 
	 * @return
	 */
	public List allmonitor() {
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			List list = session
					.createQuery("from UserTable u left join fetch u.buguser q")
					.list();
			return list;
		} catch (HibernateException he) {
			log.error(he.getMessage());
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return Collections.emptyList();
	}

	/**
	 * @Description:主页面初始化时显示BUG数量
	 * @param uc
	 * @return
	 */
	public int[] queryAllBugCount(UserContext uc) {
		// Four counts for the current project: [0] status 1 or 7, [1] status 3, [2] status 5, [3]
		// all bugs. They match flags 10, 9, 8 and 7 of getRelationSql. A project of -1 is counted
		// as project 0.
		int[] count = new int[4];
		Session session = null;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String projectId = uc.getField("current_project_id").getValue();
			String myid = uc.getField("myid").getValue();
			int project_Id = "-1".equals(projectId) ? 0 : Integer
					.parseInt(projectId);
			int my_id = myid == null ? 0 : Integer.parseInt(myid);
			String sql = null;
			sql = "select count(*) from Bug_table where project_id = "
					+ project_Id + " and (status=1 or status=7)";
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				count[0] = rs.getInt(1);
			} else {
				count[0] = 0;
			}
			// The statement is reused for every query, so each result set is closed before the
			// next query is run.
			rs.close();
			sql = "select count(*) from Bug_table where project_id = "
					+ project_Id + " and status=3";
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				count[1] = rs.getInt(1);
			} else {
				count[1] = 0;
			}
			rs.close();
			sql = "select count(*) from Bug_table where project_id = "
					+ project_Id + " and status=5";
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				count[2] = rs.getInt(1);
			} else {
				count[2] = 0;
			}
			rs.close();
			sql = "select count(*) from Bug_Table where project_Id="
					+ project_Id;
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				count[3] = rs.getInt(1);
			} else {
				count[3] = 0;
			}
		} catch (HibernateException he) {
			log.error(he.getMessage());
			// The counts filled so far are returned, and finally still closes the resources.
			return count;
		} catch (SQLException e) {
			log.error(e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
			if (session != null) {
				session.close();
			}
		}
		return count;
	}

	/**
	 * @Description:设置排序条件
	 * @param sql
	 * @param querybean
	 * @return
	 */
	private StringBuffer setOrderCondtion(StringBuffer sql,
			QueryParameterBean querybean) {
		// "-1" means newest first. Codes 0 to 3 pick severity, submit date, last update or
		// priority. Any other number adds no ORDER BY, and non-numeric text throws. The direction
		// comes from getConditons, which limits it to ASC or DESC.
		if ("-1".equals(querybean.orderType)) {
			sql.append(" order by b.date_submitted desc");
		} else {
			switch (Integer.parseInt(querybean.orderType)) {
			case 0:
				sql.append(" order by b.severity ").append(querybean.orderStatus)
						.append(", b.date_submitted desc");
				break;
			case 1:
				sql.append(" order by b.date_submitted ").append(
						querybean.orderStatus);
				break;
			case 2:
				sql.append(" order by b.last_updated ").append(
						querybean.orderStatus);
				break;
			case 3:
				sql.append(" order by b.priority ").append(
						querybean.orderStatus);
				break;
			}
		}
		return sql;
	}

	@SuppressWarnings("unchecked")
	private List addRelationPerson(List bugList) {
		// For each bug, the workflow is looked up by bug id, and the user refs of activity copies
		// 1, 2, 4 and 8 are turned into four names with one shared session. A null or empty list
		// is returned without opening a session.
		Engine engine = Engine.getInstance();
		Session session = null;
		if (bugList != null && bugList.size() > 0) {
			session = HibernateSessionFactory.getSession();
			try {
				for (int i = 0; i < bugList.size(); i++) {
					BugTable bg = (BugTable) bugList.get(i);
					// 创建人/评估人/修复人/复查人
					try {
						System.out.println("..." + bg.getAlias() + "  "
								+ bg.getId());
						SimpleWorkflow sw = engine.getWorkflow(bg.getId(), 0);
						if (sw != null) {
							Integer[] persionIds = {
									sw.getActivityCopy(1).getUserRef(),
									sw.getActivityCopy(2).getUserRef(),
									sw.getActivityCopy(4).getUserRef(),
									sw.getActivityCopy(8).getUserRef() };
							String[] personNames = getRelationPerson(
									persionIds, session);
							bg.setCreateName(personNames[0]);
							bg.setConfirmName(personNames[1]);
							bg.setFitName(personNames[2]);
							bg.setCompleteName(personNames[3]);
						}
					} catch (NotConfiguredException e) {
						log.error(e.getMessage());
					}
				}
				return bugList;
			} catch (HibernateException he) {
				log.error(he.getMessage());
			} catch (Exception e) {
				log.error(e.getMessage());
				return bugList;
			} finally {
				if (session != null) {
					session.close();
				}
			}
		}
		return bugList;
	}

	public String[] getRelationPerson(Integer[] persionIds, Session session) {
		// Null ids become 0 and all four are resolved in one query. Each returned row is checked
		// against every slot, so one user can fill several roles; for example {5,null,5,9} fills
		// slots 0 and 2 with user 5's name, slot 3 with user 9's, and leaves slot 1 "".
		String[] personNames = { "", "", "", "" };
		int createrid = persionIds[0] == null ? 0 : persionIds[0]; // 创建人
		int comfirmid = persionIds[1] == null ? 0 : persionIds[1]; // 评估人
		int fitid = persionIds[2] == null ? 0 : persionIds[2]; // 处理人
		int completeid = persionIds[3] == null ? 0 : persionIds[3]; // 复查人
		String sql = "select id,username from user_table where id in (" + createrid + "," + comfirmid
				+ "," + fitid + "," + completeid + ")";
		@SuppressWarnings("unchecked")
		List<Object[]> list = session.createSQLQuery(sql).list();
		if (list != null && list.size() > 0) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Object[] o = list.get(i);
				int id = Integer.parseInt(o[0].toString());
				if (id == createrid) {
					personNames[0] = o[1].toString();
				}
				if (id == comfirmid) {
					personNames[1] = o[1].toString();
				}
				if (id == fitid) {
					personNames[2] = o[1].toString();
				}
				if (id == completeid) {
					personNames[3] = o[1].toString();
				}
			}
			return personNames;
		}
		return personNames;
	}

	/**
	 * Display title for a run name; any name not listed gives "".
	 */
	public String getShowName(String type) {
		String showname = "";
		if ("all".equals(type)) {
			showname = "查询所有的bug";
		} else if ("ten".equals(type)) {
			showname = "待确认的问题";
		} else if ("nine".equals(type)) {
			showname = "已分配的问题";
		} else if ("eigth".equals(type)) {
			showname = "已完成的问题";
		} else if ("myhandling".equals(type)) {
			showname = "显示指定给我的bug";
		} else if ("myhandlingdetail".equals(type)) {
			showname = "查看指定给我的bug";
		} else if ("myreport".equals(type)) {
			showname = "显示我报告的bug";
		} else if ("myreportdetail".equals(type)) {
			showname = "查看我报告的bug";
		} else if ("latestupdate".equals(type)) {
			showname = "显示最近修改的bug";
		} else if ("latestupdatedetail".equals(type)) {
			showname = "查看最近修改的bug";
		} else if ("nohandler".equals(type)) {
			showname = "显示未指定的bug";
		} else if ("nohandlerdetail".equals(type)) {
			showname = "查看未指定的bug";
		} else if ("fixed".equals(type)) {
			showname = "显示已解决的bug";
		} else if ("fixeddetail".equals(type)) {
			showname = "查看已解决的bug";
		} else if ("mymonitoring".equals(type)) {
			showname = "显示我正在监视的bug";
		} else if ("mymonitoringdetail".equals(type)) {
			showname = "查看我正在监视的bug";
		}
		return showname;
	}

	/**
	 * Only a positive numeric field value replaces pagesize. A missing or empty field keeps the
	 * current size, and non-numeric text throws. The value stays on this instance for later calls.
	 */
	public void setPageShowLine(IUserContext uc) {
		TField filed = uc.getField("showLineCount");
		if (filed != null && !"".equals(filed.getValue())) {
			if (Integer.parseInt(filed.getValue()) > 0) {
				pagesize = Integer.parseInt(filed.getValue());
			}
		}
	}

	/**
	 * @Description 从详细页面回到主页面时刷新bug列表 bug Id列表。
	 * @param querybean
	 * @param status
	 * @param pageIndex
	 * @return
	 */
	public StringBuffer queryBugIDListAfterDetail(QueryParameterBean querybean,
			String status, int pageIndex) {
		// Returns the matching bug ids, each followed by ':', so ids 4 and 9 give "4:9:". No
		// ordering or paging is applied, and no rows give an empty buffer.
		StringBuffer returnQstr = new StringBuffer();
		List list = null;
		querybean.flag = Integer.parseInt(status);
		querybean.pageIndex = pageIndex;
		Session session = null;

		StringBuffer sql = new StringBuffer();
		sql.append("select b.Id from bug_table b,user_table u where 1 = 1");
		try {
			session = HibernateSessionFactory.getSession();
			sql = getRelationSql(sql, querybean);
			// Without addEntity, the native query returns the id column values directly.
			list = bindSqlParams(session.createSQLQuery(sql.toString()), querybean).list();
			if (list != null && list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					returnQstr.append(list.get(i) + ":");
				}
				log.info("........returnQstr:" + returnQstr.toString());
				return returnQstr;
			}
		} catch (HibernateException he) {
			log.error(he.getMessage());
			return returnQstr;
		} finally {
			if (session != null) {
				session.close();
			}
		}

		return returnQstr;
	}

	/**
	 * @Description:查询问题的数量
	 * @param querybean
	 * @return
	 */
	private int queryCount(QueryParameterBean querybean) {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		// Stays 0 when the query fails or returns no row.
		Integer count = 0;
		StringBuffer sql = new StringBuffer();
		// Chooses the FROM clause exactly as getMyRelationBug does, so the count matches the
		// listed rows.
		if (querybean.flag == 7
				&& (querybean.person_Id == null || querybean.person_Id.length <= 0)) {
			sql.append("select count(*) count from bug_table b where 1 = 1");
		} else {
			sql
					.append("select count(*) count from bug_table b,user_table u where 1 = 1");
		}
		sql = getRelationSql(sql, querybean);
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql.toString());
			List<String> params = getSqlParams(querybean);
			for (int i = 0; i < params.size(); i++) {
				// JDBC parameters are 1-based, hence i + 1, while bindSqlParams binds the same
				// values from index 0.
				pstmt.setString(i + 1, params.get(i));
			}
			rset = pstmt.executeQuery();
			if (rset.next()) {
				count = rset.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (session != null) {
				session.close();
			}
		}
		return count;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pagesize;
	}

	/**
	 * Part of the ITXBean contract; this bean returns false here.
	 */
	public boolean afterTx(IUserContext uc) throws Exception {
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	public boolean setDef(IUserContext uc) throws Exception {
		return false;
	}

	/**
	 * The only transaction hook with an effect: it sends the page to the main bug page and reports
	 * success.
	 */
	public boolean submit(IUserContext uc) throws Exception {
		uc.getZZPage().setUrl("/trans/main.jsp");
		return true;
	}

}
