/*
 * Builds, saves, reloads and runs bug-search filters for the logged-in user and the current
 * project, and supplies the option lists (project users, categories, severity, status, priority,
 * profiles) that a filter form offers. Form choices live in named fields of the user context;
 * append encodes each multi-select field as "type(v1,v2,...)" and the pieces are joined into one
 * filter string. save stores that string in FiltersTable, and load splits a stored string back
 * into the fields. search turns the same string into an HQL query over BugTable and keeps it in
 * the "filtersql" field, which getResultBySql then runs ten rows at a time while writing paging
 * fields back to the context. Most database methods open their own Hibernate session and, on
 * failure, log the message and return null, an empty list, an empty string or false.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

@SuppressWarnings({ "static-access", "unchecked", "unused" })
public class Filter implements ITXBean{
	// Static, so one value is shared by every instance and request. getResultBySql forces page 1
	// while it is 1 and then sets it to 0, so only the first paged query after start-up is pinned
	// to page 1. Nothing in this class sets it back to 1.
	public static int filterflag = 1;

	Logger log = Logger.getLogger(Filter.class);
	/**
	 * 项目的可用数据列表
	 */
	public static   String[][] dataShowList ={
		{"0","请选择数据列"},
		{"1_","缺陷名"},
		{"2_","缺陷ID"},
		{"3_","创建时间"},
		{"4_","最后修改时间"},
		{"5_","最后期限"},
		{"6_","摘要"}};
	/**
	 * 项目数据查询条件
	 */
	public static   String[][] queryCondition ={
		{"0","请选择条件"},
		{"=","等于"},
		{">","大于"},
		{"<","小于"},
		{">=","大于等于"},
		{"<=","小于等于"},
		{"L","左模糊"},
		{"R","右模糊"},
		{"LR","模糊"}};
	// Returns one filter of the current user in the current project. If any of them is public, the
	// query is limited to public ones; otherwise any of the user's filters may be returned. "limit
	// 1" has no ordering, so which row comes back is up to the database. Returns null when nothing
	// matches or when any step throws, for example when "currentProjectId" is missing from the
	// HTTP session and parseInt fails.
	public FiltersTable getUsedFilter(HttpServletRequest request,UserContext uc){
		FiltersTable filter = null;
		Session session = null;
		List list =null;
		String SQL =null;
		boolean flag =false;
		try {
			session =HibernateSessionFactory.getSession();
			int myid = Integer.parseInt(uc.getField("myid").getValue());
			HttpSession httpSession = request.getSession();
			if(httpSession == null){
				throw new Exception("Session out time!");
			}
			// The project id is kept in the HTTP session as a String. It is cast and parsed here,
			// and a missing or non-numeric value ends in the catch below.
			int projectid =Integer.parseInt((String)httpSession.getAttribute("currentProjectId"));
			 flag = getDefaultIsPublic(myid,projectid);
			 if(flag){
				 SQL="select * from Filters_Table a where a.user_Id="+myid+" and a.project_Id="+projectid+" and a.is_public=1 limit 1";
			 }
			 else{
			  SQL ="select * from Filters_Table a where a.user_Id="+myid+" and a.project_Id="+projectid+" limit 1";
			 }
			 log.debug("...........sql"+SQL);
			 // addEntity maps each raw result row onto FiltersTable, so list elements can be cast
			 // directly.
			 list = session.createSQLQuery(SQL).addEntity(FiltersTable.class).list();
			 if(list == null || list.size() == 0){
				 return filter;
			 }
			filter =(FiltersTable)list.get(0);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return filter;	
	}
	// Looks a filter up by id, but only inside the current project. An id that belongs to another
	// project yields null, just as an unknown id does.
	public FiltersTable getFiltersTableById(HttpServletRequest request,int filterid){
		FiltersTable filter = null;
		Session session = null;
		List list =null;
		String SQL =null;
		try {
			session =HibernateSessionFactory.getSession();
			HttpSession httpSession = request.getSession();
			int projectid =Integer.parseInt((String)httpSession.getAttribute("currentProjectId"));
			 SQL ="select * from Filters_Table a where a.id="+filterid+" and a.project_Id="+projectid+" limit 1";
			 log.debug("...........sql"+SQL);
			 list = session.createSQLQuery(SQL).addEntity(FiltersTable.class).list();
			 if(list == null || list.size() == 0){
				 return filter;
			 }
			filter =(FiltersTable)list.get(0);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return filter;	
	}

	// Returns true as soon as any of the user's filters in the project has isPublic 1. An empty
	// result or a failed query gives false, so getUsedFilter then falls back to an unrestricted
	// query.
	public boolean getDefaultIsPublic(int myid,int projectid){
		Session session = null;
		Query q =null;
		FiltersTable ft = null;
		int ispublic = 0;
		String HQL="from FiltersTable ft where ft.userId="+myid+" and ft.projectId="+projectid;
		try {
			session = HibernateSessionFactory.getSession();
			q = session.createQuery(HQL);
			List list =q.list();
			for(int i=0;i<list.size();i++){
				ft = (FiltersTable)list.get(i);
				ispublic = ft.getIsPublic();
				if(ispublic == 1){
					return true;
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return false;
	}
	// Lists the user's filters in the current project and sets each one's bug count through
	// Bugmange.eachFilter_bug_allcount. The counts are computed with the still-open session before
	// the finally block closes it. On failure the result is the immutable empty list.
	public List getRelationFilters(HttpServletRequest request,UserContext uc){
		Session session = null;
		HttpSession httpSession = request.getSession();
		List<FiltersTable> list = Collections.emptyList();
		try {
			session =HibernateSessionFactory.getSession();
			int myid = Integer.parseInt(uc.getField("myid").getValue());
			int projectId =Integer.parseInt((String)httpSession.getAttribute("currentProjectId"));
			String SQL =new String();
			// A project id of -1 is looked up as project 0. For example, currentProjectId "-1"
			// matches filters stored with projectId 0.
			projectId = projectId ==-1 ? 0 : projectId;
			SQL = "from FiltersTable a where a.userId="+myid +" and a.projectId="+projectId;
			list = session.createQuery(SQL).list();
			if(list!=null&&list.size()>0){
				Bugmange bug=new Bugmange();
				for(FiltersTable filter : list)
					filter.setCount(bug.eachFilter_bug_allcount(filter, session));
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return list;
	}
	// Builds the filter drop-down. For project -1 every filter of the user is listed, otherwise
	// only those of the current project. A placeholder is prepended at index 0. If the query
	// throws, the result can be null.
	public List filters(IUserContext uc){
		Session session = null;
		HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();
		List list =null;
		try {
			session =HibernateSessionFactory.getSession();
			int myid = Integer.parseInt(uc.getField("myid").getValue());
			int projectid =Integer.parseInt((String)httpSession.getAttribute("currentProjectId"));
			String SQL =new String();
			if(projectid == -1){
				SQL = "from FiltersTable a where a.userId="+myid;
			}
			else{
			    SQL = "from FiltersTable a where a.userId="+myid +" and a.projectId="+projectid;
			}
			 list = session.createQuery(SQL).list();
			// The placeholder is never saved. Its userId 0 and its prompt name only fill the first
			// option position.
			FiltersTable fu =new FiltersTable();
			fu.setUserId(0);
			fu.setName("请选择过滤器");
			if(list == null){
				list = new ArrayList();
			}
			list.add(0, fu);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return list;
	}
	// Lists every filter the user owns across all projects. The current project id is still
	// parsed, so a missing session attribute still ends in the catch and returns the empty list.
	public List myallfilters(IUserContext uc){
		Session session = null;
		HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();
		List list =Collections.emptyList();
		try {
			session =HibernateSessionFactory.getSession();
			int myid = Integer.parseInt(uc.getField("myid").getValue());
			int projectid =Integer.parseInt((String)httpSession.getAttribute("currentProjectId"));
			String SQL ="from FiltersTable a where a.userId="+myid;
			 list = session.createQuery(SQL).list();
			
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return list;
	}
	// Users linked to the project through project_user_list_table. "{u.*}" lets Hibernate expand
	// the alias into UserTable's mapped columns, and the project id is bound as a parameter. Only
	// HibernateException is caught; it yields the immutable empty list.
	public List reporter(int projectid){
		Session session = null;
		try {
			session =HibernateSessionFactory.getSession();
			String sql = "select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = :projectId";        
            SQLQuery query = session.createSQLQuery(sql);        
            query.addEntity("u", UserTable.class);        
            query.setInteger("projectId", projectid);                
            List list = query.list(); 
            
			return list;
		} catch (HibernateException he) {
			log.error(he.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return Collections.emptyList();
	}
	// Runs the same join as reporter, with the same empty-list fallback on HibernateException.
	public List handler(int projectid){
		Session session = null;
		try {
			session =HibernateSessionFactory.getSession();
			String sql = "select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = :projectId";        
            SQLQuery query = session.createSQLQuery(sql);        
            query.addEntity("u", UserTable.class);        
            query.setInteger("projectId", projectid);                
            List list = query.list(); 
			return list;
		} catch (HibernateException he) {
			log.error(he.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return Collections.emptyList();
	}
	// HQL join fetch over each user's project_user_list, keeping rows whose joined entry has id
	// equal to projectid.
	public List user(int projectid){
		Session session =null;
		try {
			session = HibernateSessionFactory.getSession();
			String SQL ="from UserTable u left join fetch u.project_user_list m where m.id ="+projectid;
			List list= session.createQuery(SQL).list(); 
			return list;
		} catch (HibernateException he) {
			log.error(he.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return Collections.emptyList();
		
	}
	// Categories of one project, with the id bound as a parameter. On any exception the result is
	// the immutable empty list.
	public List category(int projectId){
		Session session =null;
		try {
			session = HibernateSessionFactory.getSession();
			String hql="from ProjectCategoryTable pct where pct.projectId=:projectId";
			Query query=session.createQuery(hql);
			query.setInteger("projectId", projectId);
			List list=query.list();
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return Collections.emptyList();
	}
	// Categories of all projects, grouped by sorting on projectId.
	public List categoryAll(){
		Session session =null;
		try {
			session = HibernateSessionFactory.getSession();
			String hql="from ProjectCategoryTable pct order by pct.projectId";
			Query query=session.createQuery(hql);
			List list=query.list();
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return Collections.emptyList();		
	}
	
	// Severity entries are stored in Tx_pklistmemo under plname 'bug_table_severity' per project,
	// sorted by their index. A non-numeric project id is caught and gives the empty list.
	public List severity(String currentProjectId ){
		Session session =null;
		List query =Collections.emptyList();
		try {
			session =HibernateSessionFactory.getSession();
			String SQL="from Tx_pklistmemo a where a.plname='bug_table_severity' and a.projectId="+Integer.parseInt(currentProjectId)+" order by a.index";
			query=session.createQuery(SQL).list();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return query;
	}
	// Profiles of one project. On failure the result is the immutable empty list.
	public List profile(int projectid){
		Session session =null;
		List query =Collections.emptyList();
		try {
			session =HibernateSessionFactory.getSession();
			String SQL="from ProjectProfileTable a where a.projectId="+projectid;
			query=session.createQuery(SQL).list();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return query;
	}
	// Status entries are looked up by plname only, with no project restriction, unlike severity.
	public List status(){
		Session session =null;
		List query =Collections.emptyList();
		try {
			session =HibernateSessionFactory.getSession();
			String SQL="from Tx_pklistmemo a where a.plname='bug_table_status' order by a.index";
			query=session.createQuery(SQL).list();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return query;
	}
	// Priority entries, likewise global and sorted by index.
	public List priority(){
		Session session =null;
		List query =Collections.emptyList();
		try {
			session =HibernateSessionFactory.getSession();
			String SQL="from Tx_pklistmemo a where a.plname='bug_table_priority' order by a.index";
			query=session.createQuery(SQL).list();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return query;
	}
	// Turns one clause of the filter string into an OR group. The caller splits the string on ")",
	// so the clause arrives as "reporter(3,7". With tablename " a.reporterId=" the result is " (
	// a.reporterId=3 or  a.reporterId=7)". With no text after "(", as in "reporter" or
	// "reporter(", split yields one element and the method returns "".
	public String searchappend(String tablename,String detail){
		StringBuffer subappend = new StringBuffer();
		int  length =0;
		String[] reporters = detail.split("\\(");
		if(reporters.length == 1 ){
			return "";
		}
		String[] reporter = reporters[1].split(",");

		subappend.append(" (");
		for(String item:reporter){
			subappend.append(tablename);
			subappend.append(item);
			subappend.append(" or ");
		}
		length = subappend.length();
		// Removes the final " or " (four characters) left by the loop. The loop has added at least
		// one item, so the buffer is longer than four characters here.
		subappend =subappend.delete(length-4,length);
		subappend.append(")");
		return subappend.toString();
	}
	// Turns the current form selections into an HQL query, stores it in "filtersql" and clears the
	// selections. The query is run later by getResults.
	public boolean search(IUserContext uc){		
		// Unless the request comes from the view state "filterPage", the previously built query is
		// dropped first.
		if(!"filterPage".equals(((UserContext) uc).getQuerybean().viewState)){
			uc.getField("filtersql").setValue("");
		}
		// Must run before append reads "filter_condition_sql". It replaces the coded condition
		// items with an HQL fragment, which the "filtersql" branch below copies in as it is.
		getFilterQuerySql(uc);
		
		
		StringBuffer sqlstring = new StringBuffer();
		HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();
		String currentProjectId =(String) httpSession.getAttribute("currentProjectId");
		// Fields with nothing selected add "". For example, reporters 3 and 7 plus status 10 give
		// "reporter(3,7)status(10)". The condition text is appended last, which the early break in
		// the loop depends on.
		sqlstring.append(append(uc, "reporter_id_filter", "reporter"));
		sqlstring.append(append(uc, "user_monitor_filter", "monitor"));
		sqlstring.append(append(uc, "handler_id_filter", "handler"));
		sqlstring.append(append(uc, "show_category_filter", "category"));
		sqlstring.append(append(uc, "show_severity_filter", "severity"));
		sqlstring.append(append(uc, "show_profile_filter", "profile"));
		sqlstring.append(append(uc, "show_status_filter", "status"));
		sqlstring.append(append(uc, "show_priority_filter", "priority"));
		sqlstring.append(append(uc, "filter_condition_sql", "filtersql"));
		// A null page index makes getResultBySql start again at page 1.
		uc.getField("pageIndex").setIntegerValue(null);
		uc.getField("filters_table_filter_string").setValue(sqlstring.toString());

		String temp	= uc.getField("filters_table_filter_string").getValue();
		if(temp == null){
			return false;
		}
		char[] aa= temp.toCharArray();
		int length = ((char[])aa).length;
		StringBuffer SQLquery =new StringBuffer();
		StringBuffer query = new StringBuffer();		
		// Splitting on ")" gives clauses such as "reporter(3,7" and "status(10". Because matching
		// uses indexOf on the whole clause, the first keyword in this chain that occurs anywhere
		// in it decides the column.
		String[] clauses = temp.split("\\)");
		int i =0;
		for (String clause:clauses){
			StringBuffer subquery = new StringBuffer();
			if(clauses[i].indexOf("reporter") >=0){
				subquery.append(searchappend(" a.reporterId=", clauses[i]));
			}else if(clauses[i].indexOf("monitor") >= 0){
				// Monitor ids are matched through alias m, and the presence of "m.id" later
				// selects the join-fetch form of the query.
				subquery.append(searchappend(" m.id=", clauses[i]));
			
			}else if(clauses[i].indexOf("handler") >= 0){
				subquery.append(searchappend(" a.handlerId=", clauses[i]));
			}
			else if(clauses[i].indexOf("category") >= 0){
				subquery.append(searchappend(" a.categoryId=", clauses[i]));
			}

			else if(clauses[i].indexOf("severity") >= 0){
				subquery.append(searchappend(" a.severity=", clauses[i]));
			}
			else if(clauses[i].indexOf("profile") >= 0){

				subquery.append(searchappend(" a.profileId=", clauses[i]));
			}
			else if(clauses[i].indexOf("status") >= 0){
				subquery.append(searchappend(" a.status=", clauses[i]));
			}
			else if(clauses[i].indexOf("priority") >= 0){
				subquery.append(searchappend(" a.priority=", clauses[i]));
			}
			else if(clauses[i].indexOf("filtersql") >= 0){
				String[] reporters = clauses[i].split("\\(");
				if(reporters.length == 1){
					break;
				}
				if(query.length() != 0 ){
					query.append(" and ");
				}
				query.append("(" +reporters[1]+")");
				break;
			}
			// " and " is inserted only when both the query built so far and this clause's group
			// are non-empty, so clauses that produced "" add nothing.
			if(query.length() == 0 || subquery.length() ==0){
				
			}else{
				query.append(" and ");
			}
			query.append(subquery.toString());
			i++;
		}
		System.out.print("SQLquery="+SQLquery.toString());
		// With no conditions, the query covers the current project's bugs, or every bug when the
		// project id is "-1".
		if(query.toString().length() == 0){

			if(!currentProjectId.equals("-1")){
				SQLquery.append( "from BugTable a where a.projectId = ");
				SQLquery.append(currentProjectId);
			}else{
			SQLquery.append( "from BugTable" );
			}
		}
		else if(query.toString().indexOf("m.id") >= 0){
			SQLquery.append( "from BugTable a left join fetch a.userbug m where");
			SQLquery.append(query.toString());
			if(!currentProjectId.equals("-1")){
				SQLquery.append( " and a.projectId = ");
				SQLquery.append(currentProjectId);
			}
			

		}
		else{
			SQLquery.append( "from BugTable a where");
			SQLquery.append(query.toString());
			if(!currentProjectId.equals("-1")){
				SQLquery.append( " and a.projectId = ");
				SQLquery.append(currentProjectId);
			}
		}
		// The selection fields are reset to "" after the query is stored, so the form comes back
		// empty while "filtersql" keeps the query.
		uc.getField("filtersql").setValue(SQLquery.toString());
		uc.getField("reporter_id_filter").setValue("");
		uc.getField("user_monitor_filter").setValue("");
		uc.getField("handler_id_filter").setValue("");
		uc.getField("show_category_filter").setValue("");
		uc.getField("show_severity_filter").setValue("");
		uc.getField("show_profile_filter").setValue("");
		uc.getField("show_status_filter").setValue("");
		uc.getField("show_priority_filter").setValue("");
		// getField can return null for this field, as getFilterQuerySql also allows for, so it is
		// checked before being cleared.
		if(uc.getField("filter_condition_sql") != null){
			uc.getField("filter_condition_sql").setValue("");
		}
		return true;
	}
	// Rewrites "filter_condition_sql" in place from coded items to an HQL fragment. For example,
	// "1_='x',6_ like '%y%'" becomes " a.alias='x' and a.summary like '%y%'". Each non-empty item
	// must start with an integer followed by an underscore, or parsing throws out of search. Items
	// whose number is not 1 to 6 are dropped.
	private void getFilterQuerySql(IUserContext uc) {
		if(uc.getField("filter_condition_sql") == null){
			return;
		}
		String filterSql = uc.getField("filter_condition_sql").getValue();
		String[] tmpsql = filterSql.split(",");
		if(tmpsql == null || tmpsql.length == 0)return;
		StringBuffer userfulSql = new StringBuffer();
		for (String tmp : tmpsql) {
			if(!"".equals(tmp)){
				tmp = tmp.trim();
				int flag = Integer.parseInt(tmp.substring(0, tmp.indexOf("_")));
				String value = tmp.substring(tmp.indexOf("_")+1, tmp.length());
				switch (flag) {
				case 1:
					getFilterQuerySqlPart(userfulSql, "alias", value);
					break;
				case 2:
					getFilterQuerySqlPart(userfulSql, "bugnewid", value);
					break;
				case 3:
					getFilterQuerySqlPart(userfulSql, "dateSubmitted", value);
					break;
				case 4:
					getFilterQuerySqlPart(userfulSql, "lastUpdated", value);
					break;
				case 5:
					getFilterQuerySqlPart(userfulSql, "deadline", value);
					break;
				case 6:
					getFilterQuerySqlPart(userfulSql, "summary", value);
					break;
				}
			}
		}
		// Removes the trailing " and" (four characters) added by the last getFilterQuerySqlPart
		// call.
		if(userfulSql.length()>0){
			userfulSql.delete(userfulSql.length()-4,userfulSql.length());
		}
		uc.getField("filter_condition_sql").setValue(userfulSql.toString());
	}
	// Appends " a.<column><value> and". The value must begin with the operator, since nothing is
	// placed between column and value.
	private void getFilterQuerySqlPart(StringBuffer userfulSql, String column,
			String value) {
		userfulSql.append(" a."+column+value+" and");
	}
	public List getResults(IUserContext uc){
		String sql = uc.getField("filtersql").getValue();
		return getResultBySql(sql,uc);
	}
	// Runs a stored query one page at a time and writes "pageIndex", "pageCount", "head" and
	// "tail" into the context. The count query is the query text prefixed with "select count(*) ".
	// The word "fetch" is removed first because Hibernate rejects fetch joins when the fetched
	// owner is not selected, as in a count. The stripped text is also what the page query runs.
	public List getResultBySql(String sql,IUserContext uc){
		if(sql != null && sql.length() > 0){
			if(sql.indexOf("fetch") >= 0){
				sql = sql.replaceAll("fetch", "");
			}
			String countingsql = "select count(*) "+sql;
			Session session =null;
			try {
				session = HibernateSessionFactory.getSession();
				Query q1 =session.createQuery(countingsql);
				Integer resultCount = (Integer)q1.uniqueResult();

				Integer pageIndex = uc.getField("pageIndex").getIntegerValue();
				if(pageIndex == null){
					pageIndex =1;
					uc.getField("pageIndex").setIntegerValue(pageIndex);
				}
				// See filterflag: only the first call after it is set to 1 is forced to page 1.
				if(filterflag == 1){
				pageIndex =1;
				uc.getField("pageIndex").setIntegerValue(pageIndex);
				}
				filterflag =0 ;
				Integer pageSize = 10;
				// Ceiling division by the page size of 10. For example, 23 results give 2 full
				// pages plus 1, so pageCount is 3.
				int pageCount = resultCount/pageSize;
				if(resultCount % pageSize > 0){
					pageCount++;
				}
				uc.getField("pageCount").setIntegerValue(pageCount);
				
				// "head" is 1 on the first page and "tail" is 1 on the last one. An index outside
				// 1..pageCount is moved one step back toward the range in the "pageIndex" field
				// only.
				if(pageIndex <= 1){
					uc.getField("head").setIntegerValue(1);
					if(pageIndex <1){
						uc.getField("pageIndex").setIntegerValue(pageIndex+1);
					}
				}else{
					uc.getField("head").setIntegerValue(0);
				}
				if(pageIndex >= pageCount){
					uc.getField("tail").setIntegerValue(1);
					if(pageIndex >pageCount){
						uc.getField("pageIndex").setIntegerValue(pageIndex-1);
					}
				}
				else if(pageCount == 1){
					uc.getField("tail").setIntegerValue(1);
				}else{
					uc.getField("tail").setIntegerValue(0);
				}
				// Page 3 starts at row (3-1)*10 = 20 and returns up to 10 rows.
				int firstResult = (pageIndex-1)*pageSize;
				int maxResult = pageSize;
				List list =null;
				Query q =session.createQuery(sql);
				list =q.setFirstResult(firstResult).setMaxResults(maxResult).list();
				return list;
			} catch (HibernateException he) {
				log.error(he.getMessage());
			}finally{
				if(session != null){
					session.close();
				}
			}
		}
		// Reached when there is no stored query, and also after a HibernateException, since the
		// catch does not return. Both cases zero the paging fields and return the immutable empty
		// list.
		uc.getField("pageIndex").setIntegerValue(0);
		uc.getField("pageSize").setIntegerValue(0);
		uc.getField("pageCount").setIntegerValue(0);
		return Collections.emptyList(); 
	}

	// The same count that getResultBySql computes, without paging. It is 0 when no query is stored
	// or when the count fails.
	public Integer countBugs(IUserContext uc){
		String sql = uc.getField("filtersql").getValue();
		if(sql != null && sql.length() > 0){
			if(sql.indexOf("fetch") >= 0){
				sql = sql.replaceAll("fetch", "");
			}
			String countingsql = "select count(*) "+sql;
			Session session =null;
			Integer resultCount =0;
			try {
				session = HibernateSessionFactory.getSession();
				Query q1 =session.createQuery(countingsql);
				resultCount = (Integer)q1.uniqueResult();
				return resultCount;
			} catch (HibernateException he) {
				log.error(he.getMessage());
			}finally{
				if(session != null){
					session.close();
				}
			}
		}
		return 0;
	}
	// Persists the current selections as a new FiltersTable row, using the same encoding as
	// search. The project comes from "current_project_id" parsed as a short, and the visibility
	// from "filters_table_is_public" parsed as a byte. Any parse or database failure rolls back
	// and returns false. Other filters' isPublic flags are not changed here; defaultFilter does
	// that.
	public boolean save(IUserContext uc){
		Session session = null;
		Transaction tx = null;
		HttpSession  httpsession =((UserContext)uc).gethttpServletRequest().getSession();
		
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			StringBuffer sqlstring = new StringBuffer();
			sqlstring.append(append(uc, "reporter_id_filter", "reporter"));
			sqlstring.append(append(uc, "user_monitor_filter", "monitor"));
			sqlstring.append(append(uc, "handler_id_filter", "handler"));
			sqlstring.append(append(uc, "show_category_filter", "category"));
			sqlstring.append(append(uc, "show_severity_filter", "severity"));
			sqlstring.append(append(uc, "show_profile_filter", "profile"));
			sqlstring.append(append(uc, "show_status_filter", "status"));
			sqlstring.append(append(uc, "show_priority_filter", "priority"));
			sqlstring.append(append(uc, "filter_condition_sql", "filtersql"));
			uc.getField("filters_table_filter_string").setValue(sqlstring.toString());

			FiltersTable filter =new FiltersTable();
			filter.setId(0);
			filter.setUserId(Integer.parseInt(uc.getField("myid").getValue()));
			filter.setProjectId(Short.parseShort(uc.getField("current_project_id").getValue()));
			filter.setIsPublic(Byte.parseByte(uc.getField("filters_table_is_public").getValue()));
			filter.setName(uc.getField("filters_table_name").getValue());
			System.out.println("<<<<<<<<<<<<<<<filters_table_name>>>>>>>>>>>>>>");
			log.debug(uc.getField("filters_table_name").getValue());
			filter.setFilterString(uc.getField("filters_table_filter_string").getValue());
			session.save(filter);
			tx.commit();
		} catch (Exception ex) {
			if(tx != null){
				tx.rollback();
			}
			log.error(ex.getMessage());
			return false;
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return true;
	}
	// Restores one multi-select field from a clause. For example, "status(10,12" sets the field's
	// array value to {"10","12"}. Both paths return false, and load ignores the result.
	public boolean setselect(IUserContext uc,String fieldname,String detail){
		String[] fileds = detail.split("\\(");
		if(fileds.length == 1){
			return false;
		}
		String[] fieldvalues = fileds[1].split(",");
		uc.getField(fieldname).setArrayValue(fieldvalues);
		return false;
	}
	// Empties all eight selection fields and both text fields, so a following save or search
	// encodes nothing left over from before.
	public boolean blank(IUserContext uc){
		uc.getField("reporter_id_filter").setArrayValue(new String[]{});
		uc.getField("user_monitor_filter").setArrayValue(new String[]{});
		uc.getField("handler_id_filter").setArrayValue(new String[]{});
		uc.getField("show_category_filter").setArrayValue(new String[]{});
		uc.getField("show_severity_filter").setArrayValue(new String[]{});
		uc.getField("show_profile_filter").setArrayValue(new String[]{});
		uc.getField("show_status_filter").setArrayValue(new String[]{});
		uc.getField("show_priority_filter").setArrayValue(new String[]{});
		uc.getField("filters_table_filter_string").setValue("");
		uc.getField("filter_condition_sql").setValue("");
		return true;
	}
	// Loads the filter named by "filters_table_id" and refills the form from its stored string.
	// The form is blanked first, so fields missing from the string end up empty. An unknown id
	// makes session.get return null, and the NullPointerException that follows is caught, giving
	// false. evict detaches the entity, so nothing on it is flushed when the session closes.
	public boolean load(IUserContext uc){
		Session session = null;
		try {
			session =HibernateSessionFactory.getSession();
			int  filterid = Integer.parseInt(uc.getField("filters_table_id").getValue());
			blank(uc);
			FiltersTable filter =(FiltersTable)session.get(FiltersTable.class,filterid);
			uc.getField("filters_table_filter_string").setValue(filter.getFilterString());
			uc.getField("filters_table_name").setValue(filter.getName());
			session.evict(filter);
			String temp= uc.getField("filters_table_filter_string").getValue();
			// A filter with an empty string returns false, so submit reports a failed load even
			// though the form has been blanked.
			if(temp == null || temp.equals("")){
				return false;
			}
			String[] clauses = temp.split("\\)");
			int i =0;
			for(String item:clauses){
				StringBuffer fieldname = new StringBuffer();
				if(item.indexOf("reporter") >=0){
					fieldname.append("reporter_id_filter");
				}else if(item.indexOf("monitor") >= 0){
					fieldname.append("user_monitor_filter");
				
				}else if(item.indexOf("handler") >= 0){
					fieldname.append("handler_id_filter");
				}
				else if(item.indexOf("category") >= 0){
					fieldname.append("show_category_filter");
				}else if(item.indexOf("severity") >= 0){
					fieldname.append("show_severity_filter");
				}
				else if(item.indexOf("profile") >= 0){
					fieldname.append("show_profile_filter");
				}
				else if(item.indexOf("status") >= 0){
					fieldname.append("show_status_filter");
				}
				else if(item.indexOf("priority") >= 0){
					fieldname.append("show_priority_filter");
				}
				else if(item.indexOf("filtersql") >= 0){
					String[] fileds = item.split("\\(");
					if(fileds.length == 1){
						return true;
					}
					uc.getField("filter_condition_sql").setValue(fileds[1]);
					return true;
				}
				setselect(uc, fieldname.toString(), item);
				i++;
			}
			return true;
		} catch (Exception e) {
			log.error(e.getMessage());
		}finally{
			if(session != null){
				session.close();
			}
		}
		return false;
	}
	// Deletes the row with a JDBC statement on the session's connection inside the Hibernate
	// transaction, then blanks the form. The id is parsed before the try, so a non-numeric id
	// throws out of delete instead of returning false.
	public boolean delete(IUserContext uc){
		Session session = null;
		Transaction tx = null;
		Statement stmt =null;
		int filterid = Integer.parseInt(uc.getField("filters_table_id").getValue());
		try {
			session =HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			Connection conn = session.connection();
			 stmt = conn.createStatement();
			String sql= "delete from filters_table where `id` = "+filterid;
			stmt.executeUpdate(sql);
			
			tx.commit();
			blank(uc);
		} catch (Exception ex) {
			if(tx != null){
				tx.rollback();
			}
			log.error(ex.getMessage());
			return false;
			
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return true;
	}
	// This ITXBean callback and the next two do no work and return false or null.
	public boolean afterTx(IUserContext uc) throws Exception {
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	// An empty "filters_table_id" is set to "0", so later parseInt calls in load and delete get a
	// number.
	public boolean setDef(IUserContext uc) throws Exception {
		if(uc.getField("filters_table_id").getValue().equals("")){
			uc.getField("filters_table_id").setValue("0");
		}
		return false;
	}
	// Encodes one multi-select field as "type(v1,v2,...)", or "" when the field is absent or has
	// no values. The value "-1" is replaced by the current user's id. "0" stops the loop, so it
	// and later items are dropped. For example, {"-1","7"} with myid 3 gives "reporter(3,7)".
	// {"5","0"} gives "reporter(5,)", and the trailing comma has no effect later because
	// String.split drops trailing empty strings.
	public String append(IUserContext uc,String fieldname,String type){
		TField selectField = uc.getField(fieldname);
		if(selectField == null){
			return "";
		}
		StringBuffer subappend = new StringBuffer();
		if(selectField.getArrayValue() != null&&selectField.getArrayValue().length > 0){
			int i =0;
			int length = selectField.getArrayValue().length;
			subappend.append(type);
			subappend.append("(");
			for(String item : selectField.getArrayValue()){
				if(item.equals("0")){
					break;
				}
				if(item.equals("-1")){
					subappend.append(uc.getField("myid").getValue());
					if(i < length-1){
						subappend.append(",");
					}
					i++;
				}
				else{
					subappend.append(item);
					if(i < length-1){
						subappend.append(",");
					}
					i++;
				}
			}
			subappend.append(")");
		}
		return subappend.toString();
	}
	// Looks up the description of a Tx_pklistmemo value within one list name, using the first
	// match. Returns "" when there is no match or the query fails.
	public String valuetodesc(String pkname,int value){
		Session session =null;
		String desc = "";
		try {
			session= HibernateSessionFactory.getSession();
			String SQL ="from Tx_pklistmemo a where a.value="+value+" and a.plname=:plname";
			List query = session.createQuery(SQL).setString("plname", pkname).list();
			if(query == null || query.size() == 0){
				return "";
			}
			Tx_pklistmemo pklist= (Tx_pklistmemo)query.get(0);
			desc = pklist .getDesc();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return desc;
	}
	// Looks up a user's real name by id, or "" when the user is not found or the query fails.
	public String idtoname(int userid){
		Session session =null;
		String name = "";
		try {
			session= HibernateSessionFactory.getSession();
			String SQL ="from UserTable a where a.id="+userid;
			List query = session.createQuery(SQL).list();
			if(query == null || query.size() == 0){
				return "";
			}
			UserTable realname = (UserTable)query.get(0);
			name =realname.getRealname();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return name;
	}
	// Returns the name of the first category with that categoryId, or "".
	public String getcategory(int categoryid){
		Session session =null;
		String category = "";
		try {
			session= HibernateSessionFactory.getSession();
			String SQL ="from ProjectCategoryTable a where a.categoryId="+categoryid;
			List query = session.createQuery(SQL).list();
			if(query == null || query.size() == 0){
				return "";
			}
			ProjectCategoryTable thecategory = (ProjectCategoryTable)query.get(0);
			category =thecategory.getCategory();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return category;
	}
	// Readable form of the coded condition items: each item becomes its dataShowList label
	// followed by the value text, and items are joined by " , ". Unknown numbers are skipped.
	// Deleting the last two characters of the trailing " , " leaves one trailing space, so
	// "1_='x'" yields the first label followed by "='x' ".
	public String getFilterCondtionSqlText(IUserContext uc) {
		if(uc.getField("filter_condition_sql") == null){
			return "";
		}
		String filterSql = uc.getField("filter_condition_sql").getValue();
		if(filterSql ==null || "".equals(filterSql))return "";
		String[] tmpsql = filterSql.split(",");
		StringBuffer userfulSql = new StringBuffer();
		for (String tmp : tmpsql) {
			if(!"".equals(tmp)){
				tmp = tmp.trim();
				int flag = Integer.parseInt(tmp.substring(0, tmp.indexOf("_")));
				String value = tmp.substring(tmp.indexOf("_")+1, tmp.length());
				switch (flag) {
				case 1:
					userfulSql.append(dataShowList[1][1]+value+" , ");
					break;
				case 2:
					userfulSql.append(dataShowList[2][1]+value+" , ");
					break;
				case 3:
					userfulSql.append(dataShowList[3][1]+value+" , ");
					break;
				case 4:
					userfulSql.append(dataShowList[4][1]+value+" , ");
					break;
				case 5:
					userfulSql.append(dataShowList[5][1]+value+" , ");
					break;
				case 6:
					userfulSql.append(dataShowList[6][1]+value+" , ");
					break;
				default:
				}
			}
		}
		if(userfulSql.length()>0){
			userfulSql.delete(userfulSql.length()-2,userfulSql.length());
		}
		return userfulSql.toString();
	}
	public void getFilterCondtionSqlTextPart(StringBuffer userfulSql,
			int flag) {
	}
	// Dispatches on "oper": load, delete, search, blank or save. Any other value does nothing.
	// Success messages are also sent through showError. It returns true whatever the outcome, and
	// exceptions thrown by the called methods propagate.
	public boolean submit(IUserContext uc) throws Exception {
		String oper=uc.getField("oper").getValue();

		if(oper.equals("load"))
		{
			if(!load(uc))
			{
				uc.showError("load failed!");
			}
		}
		else if(oper.equals("delete"))
		{
			if(!delete(uc))
			{
				uc.showError("delete failed!");
			}
			else
			{
				uc.showError("delete success");
			}
		}
		else if(oper.equals("search"))
		{
			if(!search(uc))
			{
				uc.showError("search error");
			}
		}
		else if(oper.equals("blank"))
		{
			if(!blank(uc))
			{
				uc.showError("blank failed!");
			}
		}
		else if(oper.equals("save"))
		{
			if(!save(uc))
			{
				uc.showError("save failed!");
			}
			else
			{
				uc.showError("save success");
			}
		}
		return true;
		
	}
	
	//设置默认默认过滤器，当过滤器列表中有值时
	public boolean defaultFilter(IUserContext uc,String projectid,String filterid){
		Session session =null;
		Query q =null;
		Transaction  tx =null;
		HttpSession  httpsession =((UserContext)uc).gethttpServletRequest().getSession();

		int myid = Integer.parseInt(uc.getField("myid").getValue());
		try {
			session =HibernateSessionFactory.getSession();
			tx =session.beginTransaction();
			q =session.createQuery("from FiltersTable as ft where (ft.isPublic=1 and ft.userId="+myid+" and projectId="+Integer.parseInt(projectid)+") or (ft.id="+Integer.parseInt(filterid)+")");
			List list =q.list();
			FiltersTable filter=null;
			if(list.size() >0){
				for(int i=0;i<list.size();i++){
					filter =(FiltersTable)list.get(i);
					if(filter.getId() ==Integer.parseInt(filterid)){
						//同项目内只能有一个访问权限为"共享"的过滤器
						filter.setIsPublic((byte)1);
					}else{
						filter.setIsPublic((byte)0);
					}
					session.update(filter);
				}
			}
			tx.commit();			
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return false;
		}
		finally{
			if(session != null){
				session.close();
			}
		}
		return true;
	}
}
