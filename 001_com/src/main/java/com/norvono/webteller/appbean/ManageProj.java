/*
 * Manages project records and their linked rows (hierarchy links, categories, custom-field
 * assignments, user memberships and platform profiles) through Hibernate sessions, with some raw
 * JDBC run on the session's own connection. Requests arrive through the transaction-bean
 * interface. submit reads the "oper" field, runs one mutating method, reports the outcome through
 * showError and sets the next page URL, while setDef fills the form by running query and then
 * profquery. Each method opens its own session and closes it in finally, so no Hibernate state
 * carries between calls. Inputs come from named context fields, request parameters, or the HTTP
 * session attribute currentProjectId.
 */
package com.norvono.webteller.appbean;

import com.allarel.struts.controller.EncodingActionServlet;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldProjectTableId;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.ProjectHierarchyTableId;
import com.hibernate.mapping.ProjectProfileTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.ProjectUserListTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.QueryException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Holds no per-request state apart from the logger, so one instance can serve many calls. The
 * synchronized methods lock only on this instance, so they serialize callers that share it and no
 * one else.
 */
public class ManageProj implements ITXBean {
	Logger log=Logger.getLogger(ManageProj.class);
	/**
	 * Copies one project into the form fields, returning true when it was found. With an empty or
	 * null id the lookup is skipped, so the fields are filled from a fresh, unsaved ProjectTable.
	 * An id with no row blanks every field and returns false. A non-numeric id throws
	 * NumberFormatException, which the catch turns into false.
	 */
	public boolean query(IUserContext uc) {
		Session session = null;
		try {			
			session = HibernateSessionFactory.getSession();			
			ProjectTable project = new ProjectTable();
			System.err.println("prjid:"+uc.getField("project_table_id").value);
			String prjId=uc.getField("project_table_id").getValue();
			if(!(prjId==null || prjId.equals(""))){
			// session.get returns null for a missing row rather than a proxy, which is what makes
			// the null check below meaningful.
			project = (ProjectTable) session.get(ProjectTable.class, 
						Integer.valueOf(Integer.parseInt(uc.getField("project_table_id").getValue())));
			// Only this branch clears project_table_file_path; the success path below leaves that
			// field as it was.
			if (project==null){
				uc.getField("project_table_name").setValue("");
				uc.getField("project_table_status").setValue("");
				uc.getField("project_table_enabled").setValue("");
				uc.getField("project_table_view_state").setValue("");
				uc.getField("project_table_access_min").setValue("");
				uc.getField("project_table_file_path").setValue("");
				uc.getField("project_table_description").setValue("");
				return false;
			}
			}
			uc.getField("project_table_name").setValue(project.getName());
			uc.getField("project_table_status").setValue(project.getStatus());
			uc.getField("project_table_enabled").setValue(project.getEnabled());
			uc.getField("project_table_view_state").setValue(project.getViewState());
			uc.getField("project_table_access_min").setValue(project.getAccessMin());
			uc.getField("project_table_description").setValue(project.getDescription());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}
		return true;
	}
	
	/**
	 * Inserts a project only if no project already has the same name. Status and enabled must
	 * parse as shorts (range -32768 to 32767); otherwise the NumberFormatException rolls the
	 * transaction back and the method returns false.
	 */
	public boolean add(IUserContext uc){
		Session session = null;
		Transaction tx = null;		
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			ProjectTable proj = new ProjectTable();			
			proj.setName(uc.getField("project_table_name").getValue());
			proj.setStatus(Short.parseShort(uc.getField("project_table_status").getValue()));
			proj.setEnabled(Short.parseShort(uc.getField("project_table_enabled").getValue()));
			proj.setDescription(uc.getField("project_table_description").getValue());
			// The name check runs inside the same transaction as the save, so a match rolls back
			// before anything is written.
			String Hql="from ProjectTable pt where pt.name=?";
            Query q=session.createQuery(Hql);
            q.setString(0, uc.getField("project_table_name").getValue());
            List listproj=q.list();          
            // Any existing row with this name, even one, makes the method return false without
            // saving.
            if (listproj.size()>0){
            	tx.rollback();
            	return false;
            }
			session.save(proj);
			tx.commit();
		} catch (Exception e) {
			if (tx!=null) 
				tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}		
		return true;
	}
	/*
	 *Update a ProjectTable
	 */
	public boolean update(IUserContext uc) {
		Session session = null;
		Transaction tx = null;		
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			ProjectTable proj = new ProjectTable();
			// session.load may hand back an uninitialized proxy. A missing id then surfaces as an
			// exception when the setters below first touch the proxy, and the catch turns it into
			// a rollback and false.
			proj = (ProjectTable) session.load(ProjectTable.class,
					Integer.valueOf(Integer.parseInt(uc.getField("project_table_id").getValue())));	
			proj.setName(uc.getField("project_table_name").getValue());
			proj.setStatus(Short.parseShort(uc.getField("project_table_status").getValue()));
			proj.setEnabled(Short.parseShort(uc.getField("project_table_enabled").getValue()));
			proj.setDescription(uc.getField("project_table_description").getValue());
			// Name, status, enabled and description are overwritten on every call, so blank form
			// fields replace the stored values.
			session.update(proj);
			tx.commit();			
		} catch (Exception e) {
			if (tx != null) 
				tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}		
		return true;
	}
	
	/**
	 * Deletes every project whose id appears in the comma-separated custom_field_50 field. For
	 * example, "3,7,12" splits into three loads and deletes. All of them share one transaction, so
	 * a single bad or missing id rolls back the whole batch.
	 */
	private boolean allProDelete(IUserContext uc){
		Session session = null; 
		Transaction tx = null;		
		try {
			 session = HibernateSessionFactory.getSession();
			 tx = session.beginTransaction();
			 String strID = uc.getField("custom_field_50").getValue();
			 // An empty field splits into one empty string, which parseInt rejects, so nothing is
			 // deleted and false is returned.
			 String[] strID1 = strID.split(",");
			 for(int i=0;i<strID1.length;i++){
			    ProjectTable proj = null;
				proj = (ProjectTable) session.load(ProjectTable.class,Integer.valueOf(Integer.parseInt(strID1[i])));			
				session.delete(proj);
			 }
			tx.commit();			
		}catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}
		return true;
	}
	
	/*
	 *Delete a ProjectTable
	 */
	public boolean projDelete(IUserContext uc) {
		Session session = null; 
		Transaction tx = null;		
		try {
			 session = HibernateSessionFactory.getSession();
			 tx = session.beginTransaction();			
			 ProjectTable proj = null;
			 // The id comes from project_table_id. A missing row fails when delete initializes the
			 // proxy, and the whole step is rolled back.
			 proj = (ProjectTable) session.load(ProjectTable.class,Integer.valueOf(Integer.parseInt(uc.getField("project_table_id").getValue())));			
			 session.delete(proj);
			 tx.commit();			
		}catch (Exception e) {
			tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}
		return true;
	}
	
	/**
	 * Records a parent/child link between two projects, saving the identifier object itself with
	 * both ids parsed from the form. Either id failing to parse rolls back and returns false.
	 */
	public synchronized boolean subprojAdd(IUserContext uc){
		Session session = null;
		Transaction tx = null;		
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			ProjectHierarchyTableId subproj = new ProjectHierarchyTableId();			
			subproj.setChildId(Integer.parseInt(uc.getField("project_hierarchy_table_child_id").getValue()));
			subproj.setParentId(Integer.parseInt(uc.getField("project_hierarchy_table_parent_id").getValue()));
			session.save(subproj);	
			tx.commit();
		} catch (Exception e) {
			tx.rollback();			
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}			
		return true;
	}
	
	/**
	 * Adds a category to the project held in the HTTP session attribute currentProjectId. That
	 * attribute is parsed before the try block, so a missing or non-numeric value throws out of
	 * the method before any session is opened.
	 */
	public boolean add_category_proj(IUserContext uc){
		HttpSession httpSession=((UserContext)uc).gethttpServletRequest().getSession();						
		Integer projectId=Integer.parseInt((String)httpSession.getAttribute("currentProjectId"));
		String project_category_table_category=uc.getField("project_category_table_category").getValue();		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			ProjectCategoryTable category = new ProjectCategoryTable();
			category.setProjectId(projectId);
			category.setCategory(project_category_table_category);
			
			String categoryName=uc.getField("project_category_table_category").getValue();			
			// The duplicate check matches on category name alone and is not limited to projectId.
			// A name used by any project therefore blocks the insert.
			String Hql="from ProjectCategoryTable pct where pct.category=?";
            Query q=session.createQuery(Hql);
            q.setString(0, categoryName);
            List userlist=q.list();
            if (userlist.size()>0){
            	//existed category
            	tx.rollback();
            	return false;
            }else{
            	session.save(category);
            	tx.commit();		        
            }
		} catch (Exception ex) {
			if (tx!=null) 
				tx.rollback();
			ex.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}			
		return true;
	}
	
	public boolean delete_category_proj(IUserContext uc) {
		// The request parameter is parsed to an Integer before the try block. Only a number
		// reaches the SQL below, and a bad value throws before any session is opened.
		Integer category_id_to_delete=Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("category_id_to_delete"));
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			String sql = "delete from project_category_table where category_id = "+category_id_to_delete;			
			// The raw statement runs on the session's own connection, inside the transaction begun
			// above, so the commit and rollback apply to it.
			Connection conn=session.connection();
			Statement stmt=conn.createStatement();
			stmt.execute(sql);			
			tx.commit();
			
		} catch (Exception ex) {
			if (tx!=null) 
				tx.rollback();
			ex.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}
		return true;
	}
	
	/**
	 * Lists the categories of the project in project_table_id. The entities are detached once
	 * finally closes the session, and any failure yields an empty immutable list.
	 */
	public List queryCategoryInCurrentProject(IUserContext uc){
		Integer projectId=Integer.parseInt(uc.getField("project_table_id").getValue());
		Session session=null;
		try{
			session=HibernateSessionFactory.getSession();
			String hql="from ProjectCategoryTable pct where pct.projectId=:projectId";
			Query query = session.createQuery(hql);
			query.setInteger("projectId", projectId);
			List list = query.list();
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if (session!=null)
				session.close();
		}
		return Collections.emptyList();
	}
	
    /**
     * Returns every UserTable row. On failure it returns the immutable empty list set up front.
     */
    public List users(){
    	Session session=null;
    	List list=Collections.emptyList();
        try{
			session = HibernateSessionFactory.getSession();
			list=session.createQuery("from UserTable").list();
		}catch (Exception ex) {
			ex.printStackTrace();
			return list;
		}finally{
			if (session!=null)
				session.close();
		}		
        return list;
    }
       
    /**
     * Returns one page of projects and publishes the paging state to the page. It writes
     * pageCount, a head flag (1 on the first page) and a tail flag (1 on the last page), and
     * defaults pageIndex to 1 and pageSize to 5 when they are unset.
     */
    public List projects(IUserContext uc){
    	Session session=null;
    	List list=Collections.emptyList();
        try{
			session = HibernateSessionFactory.getSession();
			Query q1=session.createQuery("select count(*) from ProjectTable");
			Integer resultCount=(Integer)q1.uniqueResult();
			// An unset pageIndex comes back as null. The default is written back so the page
			// renders page 1 as selected.
			Integer pageIndex=uc.getField("pageIndex").getIntegerValue();	
			if (pageIndex==null){
				pageIndex=1;
				uc.getField("pageIndex").setIntegerValue(pageIndex);
			}
			Integer pageSize=uc.getField("pageSize").getIntegerValue();			
			if (pageSize==null){
				pageSize=5;
			}
			// Ceiling division. For example, 12 rows with pageSize 5 give 12/5 = 2, and the
			// remainder of 2 adds one more, so pageCount is 3.
			int pageCount=resultCount/pageSize;
			if(resultCount%pageSize>0)
				pageCount++;			
			uc.getField("pageCount").setIntegerValue(pageCount);
			// Out-of-range indexes are nudged by one step in the context field only. The local
			// pageIndex used for the offset below keeps the original value.
			if(pageIndex<=1){
				uc.getField("head").setIntegerValue(1);
				if(pageIndex<1){
					uc.getField("pageIndex").setIntegerValue(pageIndex+1);
				}
			}else
				uc.getField("head").setIntegerValue(0);				
			if(pageIndex>=pageCount){
				uc.getField("tail").setIntegerValue(1);
				if(pageIndex>pageCount){
					uc.getField("pageIndex").setIntegerValue(pageIndex-1);
				}
			}else
				uc.getField("tail").setIntegerValue(0);
			// Converts a 1-based page to a row offset. Page 3 of size 5 starts at offset 10 and
			// fetches up to 5 rows, which is rows 11 to 15.
			int firstResult=(pageIndex-1)*pageSize;
			int maxResult=pageSize;			
			Query query=session.createQuery("from ProjectTable");
			list = query.setFirstResult(firstResult).setMaxResults(maxResult).list();
		}catch (Exception ex) {
			ex.printStackTrace();
			return list;
		}finally{
			if (session!=null)
				session.close();
		}		
        return list;
    }
    
    /**
     * Pages the users linked to one project, using the same head, tail and pageCount rules as
     * projects. Only HibernateException is caught here; other runtime exceptions propagate to the
     * caller after finally closes the session.
     */
    public List projusers(int projectid,IUserContext uc){
    	Session session=null;
        try{
			session = HibernateSessionFactory.getSession();
			// projectid is an int parameter, so only a number is concatenated into the HQL.
			String hql1="select count(u.id) from UserTable u left join u.project_user_list q where q.id="+projectid;
			Query q1=session.createQuery(hql1);
			Integer resultCount=(Integer)q1.uniqueResult();
			Integer pageIndex=uc.getField("pageIndex").getIntegerValue();						
			if (pageIndex==null){
				pageIndex=1;
				uc.getField("pageIndex").setIntegerValue(pageIndex);
			}
			
			Integer pageSize=uc.getField("pageSize").getIntegerValue();			
			if (pageSize==null){
				pageSize=5;
			}
			int pageCount=resultCount/pageSize;
			if(resultCount%pageSize>0)
				pageCount++;			
			uc.getField("pageCount").setIntegerValue(pageCount);
			if(pageIndex<=1){
				uc.getField("head").setIntegerValue(1);
				if(pageIndex<1){
					uc.getField("pageIndex").setIntegerValue(pageIndex+1);
				}
			}else
				uc.getField("head").setIntegerValue(0);				
			if(pageIndex>=pageCount){
				uc.getField("tail").setIntegerValue(1);
				if(pageIndex>pageCount){
					uc.getField("pageIndex").setIntegerValue(pageIndex-1);
				}
			}else
				uc.getField("tail").setIntegerValue(0);
			int firstResult=(pageIndex-1)*pageSize;
			int maxResult=pageSize;
			
			// The fetch join loads each user's project_user_list with the user, so the association
			// can still be read after the session closes.
			String hql="from UserTable u left join fetch u.project_user_list q where q.id="+projectid;
			List list = null;			
			Query query=session.createQuery(hql);
			list = query.setFirstResult(firstResult).setMaxResults(maxResult).list();
			return list;		
		}catch (HibernateException he) {
			he.printStackTrace();
		}finally{
			if (session!=null)
				session.close();
		}		
        return Collections.emptyList();
    }
    
    /**
     * Adds every user id in the array field allusers to the project, all with the single access
     * level from the form. The rows are inserted through one JDBC batch on the session connection,
     * so they are committed or rolled back together.
     */
    public synchronized boolean addusers(IUserContext uc){
		Session session = null;
		Transaction tx = null;		
		try {	
			TField projectid = uc.getField("project_table_id");
			TField users = uc.getField("allusers");
			TField levels = uc.getField("project_user_list_table_access_level");
			
			session = HibernateSessionFactory.getSession();
			Connection conn=session.connection();
			tx = session.beginTransaction();
			
			String sql = "insert into project_user_list_table(project_id,user_id,access_level) values(?,?,?)";
			PreparedStatement pstmt = conn.prepareStatement(sql);
			int i = 0;
			int cache = 20;
			// Every element must parse as an int. One bad id throws, and the whole batch is rolled
			// back.
			for(String item: users.getArrayValue()){
				pstmt.setInt(1,Integer.parseInt(projectid.getValue()));
				pstmt.setInt(2,Integer.parseInt(item));	
				pstmt.setInt(3,Integer.parseInt(levels.getValue()));				
				pstmt.addBatch();
				if(i>0&&i%cache==0){
					pstmt.executeBatch();
				}
			}
			// The final executeBatch sends whatever is still queued before the commit.
			pstmt.executeBatch();
			tx.commit();
						
		} catch (Exception ex) {
			if (tx!=null) 
				tx.rollback();
			ex.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}			
		return true;
    }

    /**
     * Pages projects 10 at a time, sorted by the validated ordercol and order. A
     * current_project_id of -1 means all projects; any other value restricts both the count and
     * the page to that single id, so the count is 0 or 1.
     */
    public List allProj(IUserContext uc,String ordercol, String order){
    	Session session=null;
    	List list=Collections.emptyList();
    	String qstr = "";
        try{
			session = HibernateSessionFactory.getSession();
			
    		// Only HibernateException is caught below, so a non-numeric current_project_id
    		// propagates as NumberFormatException.
    		int projectId = Integer.parseInt(uc.getField("current_project_id").getValue());
    		Query q1 = null;
    		if(projectId==-1){
    			qstr = "select count(*) from ProjectTable";
    			q1=session.createQuery(qstr);
    		}else{
    			qstr = "select count(*) from ProjectTable where id = ?";
        		q1 = session.createQuery(qstr).setInteger(0,projectId);
    		}    		
			Integer resultCount=(Integer)q1.uniqueResult();
			Integer pageIndex=uc.getField("pageIndex").getIntegerValue();	
			if (pageIndex==null){
				pageIndex=1;
				uc.getField("pageIndex").setIntegerValue(pageIndex);
			}
			Integer pageSize = 10;		//default
			int pageCount=resultCount/pageSize;
			if(resultCount%pageSize>0)
				pageCount++;			
			uc.getField("pageCount").setIntegerValue(pageCount);
			if(pageIndex<=1){
				uc.getField("head").setIntegerValue(1);
				if(pageIndex<1){
					uc.getField("pageIndex").setIntegerValue(pageIndex+1);
				}
			}else
				uc.getField("head").setIntegerValue(0);				
			if(pageIndex>=pageCount){
				uc.getField("tail").setIntegerValue(1);
				if(pageIndex>pageCount){
					uc.getField("pageIndex").setIntegerValue(pageIndex-1);
				}
			}else
				uc.getField("tail").setIntegerValue(0);
			int firstResult=(pageIndex-1)*pageSize;
			int maxResult=pageSize;			
			Query q = null;
			if(projectId==-1){
				// orderBy throws QueryException, a HibernateException, for bad input. The catch
				// below then returns the empty list instead of running the query.
				qstr = "from ProjectTable p order by "+orderBy(ordercol, order);
				q = session.createQuery(qstr);
			}else{
				qstr = "from ProjectTable p where id = ? order by "+orderBy(ordercol, order);
				q = session.createQuery(qstr).setInteger(0,projectId);
			} 			
			list = q.setFirstResult(firstResult).setMaxResults(maxResult).list();
		}catch (HibernateException he) {
			he.printStackTrace();
		}finally{
			if (session!=null)
				session.close();
		}		
        return list;
    }
    
    /**
     * Returns all projects unpaged, in the order given by orderBy. A rejected order argument
     * yields an empty list.
     */
    public List allProj(String ordercol, String order){
    	Session session=null;
        try{
			session = HibernateSessionFactory.getSession();					
			List list=null;
			Query q=session.createQuery("from ProjectTable p order by "+orderBy(ordercol, order));			
			list= q.list();
			return list;
		}catch (HibernateException he) {
			he.printStackTrace();
		}finally{
			if (session!=null)
				session.close();
		}		
	    return Collections.emptyList();
    }

    /**
     * Builds an ORDER BY clause on alias p from caller-supplied text that is checked before it
     * reaches HQL. Each dot-separated part of the column must be a Java identifier, and the
     * direction must be blank, asc or desc in any case. For example, ("name","DESC") gives "p.name
     * DESC", while "owner.name" is also accepted.
     */
    private static String orderBy(String ordercol, String order){
    	String col = ordercol == null ? "" : ordercol.trim();
    	boolean valid = col.length() > 0;
    	// The -1 limit keeps empty parts, so "a..b" or a trailing dot fails. A null or blank
    	// column enters the loop with valid already false and breaks on the first pass.
    	for (String part : col.split("\\.", -1)) {
    		if (!valid || part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
    			valid = false;
    			break;
    		}
    		for (int k = 1; k < part.length(); k++) {
    			// Any character outside the identifier set, such as ';' or a space in "name;x",
    			// clears valid. The next part's check, or the test after the loop, then rejects
    			// the column.
    			if (!Character.isJavaIdentifierPart(part.charAt(k))) {
    				valid = false;
    			}
    		}
    	}
    	if (!valid)
    		throw new QueryException("invalid order column: " + ordercol);
    	String dir = order == null ? "" : order.trim();
    	if (!(dir.length() == 0 || dir.equalsIgnoreCase("asc") || dir.equalsIgnoreCase("desc")))
    		throw new QueryException("invalid sort order: " + order);
    	// A blank direction yields "p.name " with a trailing space, which leaves the database's
    	// default ascending order.
    	return "p." + col + " " + dir;
    }

    /**
     * Like the unpaged allProj, but returns only projects whose enabled value is 1.
     */
    public List allEnabledProj(String ordercol, String order){
    	Session session=null;
        try{
			session = HibernateSessionFactory.getSession();					
			List list=null;
			Query q=session.createQuery("from ProjectTable p where p.enabled = 1 order by "+orderBy(ordercol, order));			
			list= q.list();
			return list;
		}catch (HibernateException he) {
			he.printStackTrace();
		}finally{
			if (session!=null)
				session.close();
		}		
	    return Collections.emptyList();
    }

	/**
	 * Links a custom field to a project by saving a row keyed on the composite (fieldId,
	 * projectId), with sequence 0. Both ids are parsed before the try block, so a bad id throws
	 * out of the method instead of returning false.
	 */
	public boolean add_customfield_proj(IUserContext uc) {
		Integer project_table_id=Integer.parseInt(uc.getField("project_table_id").getValue());
		Integer custom_field_table_id=Integer.parseInt(uc.getField("custom_field_table_id").getValue());
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			CustomFieldProjectTableId cfptId = new CustomFieldProjectTableId();
			cfptId.setFieldId(custom_field_table_id);
			cfptId.setProjectId(project_table_id);
			CustomFieldProjectTable cfpt = new CustomFieldProjectTable();
			cfpt.setId(cfptId);						
			cfpt.setSequence(Short.valueOf("0"));
			session.save(cfpt);
			tx.commit();
		} catch (Exception e) {
			if (tx!=null) 
				tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}			
		return true;
	}

	/**
	 * Deletes the link by building a new instance that carries only the composite id. The field id
	 * comes from the request parameter selected_customfield_id, not from the form fields.
	 */
	public boolean delete_customfield_proj(IUserContext uc) {
		Integer project_table_id=Integer.parseInt(uc.getField("project_table_id").getValue());
		Integer custom_field_table_id=Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("selected_customfield_id"));
		Session session = null;
		Transaction tx = null;
		try {		
			
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			CustomFieldProjectTableId cfptId = new CustomFieldProjectTableId();
			cfptId.setFieldId(custom_field_table_id);
			cfptId.setProjectId(project_table_id);
			CustomFieldProjectTable cfpt = new CustomFieldProjectTable();
			cfpt.setId(cfptId);
			session.delete(cfpt);
			tx.commit();			
		} catch (Exception e) {
			if (tx!=null) 
				tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}			
		return true;
	}
	
    public boolean update_customfield_sequence(IUserContext uc){
		Integer project_table_id=Integer.parseInt(uc.getField("project_table_id").getValue());
		Integer custom_field_table_id=Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("selected_customfield_id"));
		// The sequence is parsed as a short before any session opens. A missing or out-of-range
		// parameter throws out of the method.
		Short sequence=Short.parseShort(((UserContext)uc).gethttpServletRequest().getParameter("sequence"));
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			CustomFieldProjectTableId cfptId = new CustomFieldProjectTableId();
			cfptId.setFieldId(custom_field_table_id);
			cfptId.setProjectId(project_table_id);
			CustomFieldProjectTable cfpt = new CustomFieldProjectTable();
			cfpt.setId(cfptId);
			cfpt.setSequence(sequence);
			// update on a new instance that carries the composite id writes the given sequence to
			// the row with that id.
			session.update(cfpt);
			tx.commit();			
		}catch (Exception e) {
			if (tx!=null) 
				tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}			
		return true;
    }

	/**
	 * Adds each user id from the multi-valued request parameter selected_user_ids to the project
	 * with access level 0, in one transaction. When the parameter is absent, the empty array skips
	 * the loop, and an empty batch is executed and committed.
	 */
	public boolean add_users_proj(IUserContext uc) {
		Integer project_table_id=Integer.parseInt(uc.getField("project_table_id").getValue());
		String[] selected_user_ids=((UserContext)uc).gethttpServletRequest().getParameterValues("selected_user_ids");
		if (selected_user_ids==null) {
			selected_user_ids=new String[0];
		}
		Session session = null;
		Transaction tx = null;
		try {			
			session = HibernateSessionFactory.getSession();			
			tx = session.beginTransaction();
			String sql = "insert into project_user_list_table(project_id,user_id,access_level) values(?,?,?)";
			Connection conn=session.connection();        			 
			PreparedStatement pstmt = conn.prepareStatement(sql);
			int i = 0;
			int cache = 20;	
			for(String selected_user_id:selected_user_ids){
				pstmt.setInt(1,project_table_id);
				pstmt.setInt(2,Integer.parseInt(selected_user_id));
				pstmt.setInt(3,0);
				pstmt.addBatch();
				// Counting from i = 0, the batch is flushed after the 1st, 21st, 41st and later
				// rows. For example, 45 users are sent as 1, then 20, then 20, and the last 4 go
				// in the final executeBatch.
				if(i%cache==0){
					pstmt.executeBatch();
				}
				i++;
			}
			pstmt.executeBatch();
			tx.commit();
		} catch (Exception e) {
			if (tx!=null) 
				tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}			
		return true;
	}

	/**
	 * Removes one user from the project by deleting a new ProjectUserListTable instance that
	 * carries the project and user ids. The user id comes from the request parameter
	 * user_to_delete.
	 */
	public boolean delete_users_proj(IUserContext uc) {
		Integer project_table_id=Integer.parseInt(uc.getField("project_table_id").getValue());
		Integer selected_user_id=Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("user_to_delete"));
		Session session = null;
		Transaction tx = null;
		try{			
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			ProjectUserListTable pult = new ProjectUserListTable();
			pult.setProjectId(project_table_id);
			pult.setUserId(selected_user_id);			
			session.delete(pult);
			tx.commit();			
		} catch (Exception e) {
			if (tx!=null) 
				tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}			
		return true;
	}
	
	public boolean delete_all_users_proj(IUserContext uc) {
		Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
		Session session = null;
		Transaction tx = null;
		try{			
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			ProjectUserListTable pult = new ProjectUserListTable();
			// project_table_id was parsed to an Integer above, so only a number is concatenated.
			// executeUpdate removes every membership row of the project in one statement.
			String sql = "delete from project_user_list_table  where project_id = " + project_table_id;
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			tx.commit();
		} catch (Exception e) {
			if (tx != null) 
				tx.rollback();
			e.printStackTrace();
			return false;
		}finally{
			if (session != null)
				session.close();
		}
		return true;
	}
	
	/**
	 * Dispatches on the oper field to one operation and then chooses the page to show next. Both
	 * success and failure text go through showError, and the method returns true in every case. An
	 * unrecognized oper does nothing and sets no URL.
	 */
	public boolean submit(IUserContext uc) {
		String oper=uc.getField("oper").getValue();	
		System.out.println(">>>>>>>>>>>>>>>>>");
		System.out.println("oper:::"+oper);
		
		if (oper.equals("add")) {
			if (!add(uc)) {
				uc.showError("新增项目工程失败,可能产生的原因是已经含有该工程名或数据库操作失败!");
			}else{
			   uc.showError("新增工程项目成功!");	
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008032");
		}else if(oper.equals("update")){
			if (!update(uc)) {
				uc.showError("更新项目工程失败,可能产生的原因是数据库操作失败!");
			}else{
				uc.showError("更新项目工程成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("delete")) {
			if (!projDelete(uc)) {
				uc.showError("删除项目工程失败,可能产生的原因是数据库操作失败!");
			}else{
				uc.showError("删除项目工程成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008030");
		} else if(oper.equals("allDelete")) {
			if (!allProDelete(uc)) {
			    uc.showError("删除所有项目失败!");
			}else{
			    uc.showError("删除所有项目成功");
			}
			uc.getField("func_code").setValue("008030");
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit");
		} else if (oper.equals("addcustomfield")) {
			// Skips the insert when no custom field was chosen, so an empty selection shows no
			// message at all.
			if(uc.getField("custom_field_table_id").getValue()!=null&&uc.getField("custom_field_table_id").getValue().length()>0){
				if (!add_customfield_proj(uc)) {
					uc.showError("add customfield to current project failed!");
				}
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("deletecustomfield")) {			
			if (!delete_customfield_proj(uc)) {
				uc.showError("删除自定义数据失败!");
			}else{
				uc.showError("删除自定义数据成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("updatesequence")) {
			if (!update_customfield_sequence(uc)) {
				uc.showError("修改自定义数据的顺序失败!");
			}else{
				uc.showError("修改自定义数据的顺序成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("adduser")) {
			if (!add_users_proj(uc)) {
				uc.showError("添加用户失败!");
			}else{
				uc.showError("添加用户成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("deleteuser")) {
			if (!delete_users_proj(uc)) {
				uc.showError("删除用户失败!");
			}else{
				uc.showError("删除用户成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("deletealluser")) {
			if (!delete_all_users_proj(uc)) {
				uc.showError("删除所有用户失败!");
			}else{
				uc.showError("删除所有用户成功!");
			}	
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("updatac")) {
			if (!add_customfield_proj(uc)) {
				uc.showError("add customfield failed!");
			}
		}else if (oper.equals("addcategory")) {			
			if (!add_category_proj(uc)) {
				uc.showError("添加分类失败,已经含有该分类名!");
			}else{
				uc.showError("添加分类成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("deletecategory")) {			
			if (!delete_category_proj(uc)) {
				uc.showError("删除分类失败!S");
			}else{
				uc.showError("删除分类成功!");
			}	
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("profadd")) {
			if (!profadd(uc)) {
				uc.showError("添加平台配置信息失败,已经含有该配置信息!");
			}else{
				uc.showError("添加平台配置信息成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("profquery")) {
			if (!profquery(uc)) {
				uc.showError("query profile failed!");
			}
		}else if (oper.equals("deleteallprof")) {
			if (!delete_all_profile_proj(uc)) {
				uc.showError("删除所有平台配置信息失败!");
			}else{
				uc.showError("删除所有平台配置信息成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}else if (oper.equals("deleteprof")) {		
			if (!delete_profile_proj(uc)) {
				uc.showError("删除平台配置信息失败!");
			}else{
				uc.showError("删除平台配置信息成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
		}
		return true;	
	}

	/**
	 * Lists enabled users with an access level other than 7 who are not yet members of the
	 * project. addEntity expands the {u.*} placeholder into the UserTable columns and maps each
	 * row to a UserTable.
	 */
	public List queryUserNotInCurrentProject(IUserContext uc){
		Integer project_table_id=Integer.parseInt(uc.getField("project_table_id").getValue());
		Session session=null;
		try{
			session=HibernateSessionFactory.getSession();
			
			String sql ="select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (select pult.user_id from project_user_list_table pult where pult.project_id = :projectId)";
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("u", UserTable.class);
			query.setInteger("projectId", project_table_id);
			List custom_field_list = query.list();
			return custom_field_list;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (session!=null)
				session.close();
		}
		return Collections.emptyList();
	}
	
	/**
	 * Lists the enabled members of a project with their mail flag and a role-group name. The query
	 * returns one row per user and group pair, and these rows are folded into one UserTable per
	 * username. The project id is an Integer, so only a number is appended to the SQL.
	 */
	public List queryUserInCurrentProject(IUserContext uc){
		Integer project_table_id=Integer.parseInt(uc.getField("project_table_id").getValue());
		Session session=null; 
		Connection conn = null;		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			session=HibernateSessionFactory.getSession();
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer();
			sqlstr.append("select u.id,u.username,u.email,u.access_level,pult.is_book_mail,case when tmp.fun_group_name is null")
		     	  .append(" then '' else tmp.fun_group_name end fun_group_name from user_table u")
		     	  .append(" inner join project_user_list_table pult")
		     	  .append(" on u.id = pult.user_id")
		     	  .append(" left join (select username,fun_group_name from role_fun_group rfg,priority_table pt where rfg.project_id = pt.project_Id and rfg.fk_priority_id = pt.pk_Id and rfg.project_Id = ")
		     	  .append(project_table_id)
			      .append(") tmp")
			      .append(" on u.username = tmp.username")
			      .append(" where pult.project_id = ")
			      .append(project_table_id)
			      .append("  and u.enabled = 1")
			      .append(" order by tmp.username");
			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			rset = pstmt.executeQuery();			
			List tmp=new ArrayList(); //存放解析后的数据  
			Map tmpMap = new HashMap();
			UserTable ut = null;
			// Rows for the same user share tmp.username, so the ORDER BY keeps them adjacent and
			// ut still points at that user. Each later row overwrites accessLevelValue. For
			// example, a user in groups A and B ends up with whichever group's row came last.
			while(rset.next()){
				//同一用户的第一行建立实体，之后的行只更新其角色名
				if(tmpMap.get(rset.getString(2))==null){
					ut = new UserTable();
					ut.setId(rset.getInt(1));
					ut.setUsername(rset.getString(2));
					ut.setEmail(rset.getString(3));
					// access_level is read as an int and narrowed to a short by going through its
					// decimal string.
					ut.setAccessLevel(Short.parseShort(String.valueOf(rset.getInt(4))));
					ut.setIsBookMail(rset.getInt(5));
					// The protected_ property is filled with the current project id, narrowed to a
					// short.
					ut.setProtected_(project_table_id.shortValue());
					ut.setAccessLevelValue(rset.getString(6));
					tmp.add(ut);
					tmpMap.put(rset.getString(2), "");
				}else
					ut.setAccessLevelValue(rset.getString(6));
				  
			}
			return tmp;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (session!=null)
				session.close();
		}
		return Collections.emptyList();
	}	

	/**
	 * Lists custom fields not yet linked to the project, mapped as CustomFieldTable entities via
	 * addEntity.
	 */
	public List queryCustomFieldNotInCurrentProject(IUserContext uc){
		Integer project_table_id=Integer.parseInt(uc.getField("project_table_id").getValue());
		Session session=null;
		try{
			session=HibernateSessionFactory.getSession();
			
			String sql ="select {cft.*} from custom_field_table cft where cft.id not in (select cfpt.field_id from custom_field_project_table cfpt where cfpt.project_id = :projectId)";
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("cft", CustomFieldTable.class);
			query.setInteger("projectId", project_table_id);
			List custom_field_list = query.list();
			return custom_field_list;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (session!=null)
				session.close();
		}
		return Collections.emptyList();
	}	

	/**
	 * With two addEntity calls, each list element is an Object[] of {CustomFieldTable,
	 * CustomFieldProjectTable} for one linked field.
	 */
	public List queryCustomFieldInCurrentProject(IUserContext uc){
		Integer project_table_id=Integer.parseInt(uc.getField("project_table_id").getValue());
		Session session=null;
		try{
			session=HibernateSessionFactory.getSession();
			
			String sql ="select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  where cfpt.project_id = :projectId";
			SQLQuery query = session.createSQLQuery(sql);
			query.addEntity("cft", CustomFieldTable.class);
			query.addEntity("cfpt", CustomFieldProjectTable.class);
			query.setInteger("projectId", project_table_id);
			List custom_field_list = query.list();
			return custom_field_list;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (session!=null)
				session.close();
		}
		return Collections.emptyList();
	}
	
	/**
	 * Adds a platform profile to the project in the HTTP session attribute currentProjectId.
	 * Before saving, it checks in the same transaction for an existing row with the same platform,
	 * os and osBuild. That check covers all projects, so a match in any project rolls back and
	 * returns false.
	 */
	public synchronized boolean profadd(IUserContext uc){
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			HttpSession httpSession=((UserContext)uc).gethttpServletRequest().getSession();			
			tx = session.beginTransaction();
			ProjectProfileTable up = new ProjectProfileTable();
			up.setProjectId(Integer.parseInt((String)httpSession.getAttribute("currentProjectId")));
			up.setOsBuild(uc.getField("user_profile_table_os_build").getValue());
			up.setPlatform(uc.getField("user_profile_table_platform").getValue());
			up.setOs(uc.getField("user_profile_table_os").getValue());
			up.setDescription(uc.getField("user_profile_table_description").getValue());
			String Hql="from ProjectProfileTable ppt where ppt.platform=? and ppt.os=? and ppt.osBuild=?";
            Query q=session.createQuery(Hql);
            q.setString(0, uc.getField("user_profile_table_platform").getValue());
            q.setString(1, uc.getField("user_profile_table_os").getValue());
            q.setString(2, uc.getField("user_profile_table_os_build").getValue());
            List listppt=q.list();      
            if (listppt.size()>0){            	
            	tx.rollback();
            	return false;
            }
			session.save(up);
			tx.commit();			
		} catch (Exception ex) {
			if (tx!=null) 
				tx.rollback();
			ex.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}			
		return true;
    }
	
	/**
	 * Bulk-deletes the profile with id user_profile_table_id through HQL, which bypasses the
	 * session cache. If no row matches, the commit still succeeds and the method returns true.
	 */
	public boolean delete_profile_proj(IUserContext uc){
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();	
			ProjectProfileTable ppt = new ProjectProfileTable();
			String hql="delete from ProjectProfileTable ppt where ppt.id=?";
			Query q=session.createQuery(hql);
			q.setInteger(0, Integer.parseInt(uc.getField("user_profile_table_id").getValue()));			
			q.executeUpdate();					
			tx.commit();			
		} catch (Exception ex) {
			if (tx!=null) 
				tx.rollback();
			ex.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}
		return true;
	}
	
	/**
	 * Removes every profile of the project in project_table_id in one bulk HQL delete.
	 */
	public boolean delete_all_profile_proj(IUserContext uc){
		Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			String HQL = "delete from ProjectProfileTable ppt where ppt.projectId =?";
			Query query = session.createQuery(HQL);
			query.setInteger(0, project_table_id);
			query.executeUpdate();
			tx.commit();			
		} catch (Exception ex) {
			if (tx!=null) 
				tx.rollback();
			ex.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}
		return true;
	}
	
	/**
	 * Copies one profile into the user_profile_table_* fields. An empty id writes "0" into the id
	 * field and returns false without opening a session. A missing row blanks the fields and
	 * returns false.
	 */
	public boolean profquery(IUserContext uc) {
		Session session = null;
		try {
			TField user_profile_id = uc.getField("user_profile_table_id");
			if(user_profile_id.getValue()==null||user_profile_id.getValue().length()==0){
				uc.getField("user_profile_table_id").setValue("0");
				return false;
			}
			session = HibernateSessionFactory.getSession();						
			ProjectProfileTable user = new ProjectProfileTable();
			user = (ProjectProfileTable) session.get(ProjectProfileTable.class, 
						Integer.valueOf(Integer.parseInt(user_profile_id.getValue())));
			if (user==null) {
				uc.getField("user_profile_table_platform").setValue("");
				uc.getField("user_profile_table_os").setValue("");
				uc.getField("user_profile_table_os_build").setValue("");
				uc.getField("user_profile_table_description").setValue("");
				return false;
			}
			uc.getField("user_profile_table_platform").setValue(user.getPlatform());
			uc.getField("user_profile_table_os").setValue(user.getOs());
			uc.getField("user_profile_table_os_build").setValue(user.getOsBuild());
			uc.getField("user_profile_table_description").setValue(user.getDescription());
			session.evict(user);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if (session!=null)
				session.close();
		}
		return true;
	}
	
	//根据项目ID得到项目名称
	public String queryByProjectId(String project_id){
		// Looks up the row in project whose id is project_id, follows its jbts_Project_Id to
		// project_table, and returns that name. It returns "" when nothing matches or the query
		// fails.
		Session session=null;		
		try {			
			session = HibernateSessionFactory.getSession();
			String sql = "SELECT p.name FROM project_table p,project a where a.id=? and p.id=a.jbts_Project_Id";	
			SQLQuery sQuery=session.createSQLQuery(sql);
			sQuery.setString(0, project_id);
			List list=sQuery.list();
			if(list!=null && list.size()>0){
				String name = (String)list.get(0);
				return name;
			}			
		} catch (Exception e) {
			e.printStackTrace();			
		}finally{
			if (session!=null)
				session.close();
		}
		return "";
	}

	public int queryByProject(String project_id){
		Session session=null;		
		try {			
			session = HibernateSessionFactory.getSession();
			// Returns the linked project_table id. Callers can tell the cases apart: -1 means no
			// match and 0 means the query threw.
			String sql = "SELECT p.id FROM project_table p,project a where a.id=? and p.id=a.jbts_Project_Id";	
			SQLQuery sQuery=session.createSQLQuery(sql);
			sQuery.setString(0, project_id);
			List list=sQuery.list();
			if(list!=null && list.size()>0){
				int id = (Integer)list.get(0);
				return id;
			}else
				return -1;
		} catch (Exception e) {
			e.printStackTrace();			
		}finally{
			if (session!=null)
				session.close();
		}
		return 0;
	}
	/*
	 * 设置用户在项目中是否接收邮件（is_book_mail 为 0 或 1）
	 */
	public boolean isBookMail(int projectId,int userId,int value){
		// Sets is_book_mail for one project membership to value through a plain JDBC statement.
		// The change is committed directly on the connection, not through a Hibernate transaction.
		// The method returns true once the update runs without error, even if no row matched.
		boolean flag = false;
		Session session = null;
		Connection con = null;
		Statement stmt = null;
		try{
			String sql = "update project_user_list_table set is_book_mail="+value+" where project_id="+projectId+" and user_id="+userId;
			session = HibernateSessionFactory.getSession();
			con = session.connection();
			stmt = con.createStatement();
			stmt.execute(sql);
			con.commit();
			flag = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			   // Closes the statement, then the connection, then the session. A SQLException while
			   // closing is printed and does not change the result.
			   try {
				   if(stmt != null)
					   stmt.close();
				   if(con != null)
					   con.close();
			   } catch (SQLException e) {
				   e.printStackTrace();
			   }
			   if(session != null)
			       session.close();
		}
		return flag;
	}
	/*
	 * 当前在线人数
	 */
	public static int getCurrentOnLine(){		
		// Counts entries in the static list kept on EncodingActionServlet, and returns 0 while
		// that list is null.
		return EncodingActionServlet.list==null?0:EncodingActionServlet.list.size();
	}
	/**
	 * The remaining interface hooks return fixed values: false for afterTx and localBL, and null
	 * for getTxCode.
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
		// The && short-circuits, so profquery runs only after query succeeds. An empty profile id
		// therefore makes profquery return false, and setDef returns false even when the project
		// loaded.
		if(query(uc)&&profquery(uc)){
			return true;
		}
		return false;
	}

	
}
