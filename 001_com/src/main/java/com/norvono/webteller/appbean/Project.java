/*
 * Keeps project records and their per-project settings: members, categories, severity and role
 * lists, custom fields and profiles. Most public methods read input from IUserContext fields or
 * servlet request parameters, open their own session from HibernateSessionFactory, run HQL, native
 * SQL or plain JDBC, and close the session in a finally block. submit reads the "oper" field,
 * calls the matching add, update or delete method, shows a result message and sets the page URL
 * for the next view. setDef calls queryOne for one function code, and refresh clears the form
 * fields. Apart from the logger, no state is kept between calls. The paging methods write
 * pageIndex, pageCount, head and tail back into the context.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldProjectTableId;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.hibernate.mapping.ProjectHierarchyTableId;
import com.hibernate.mapping.ProjectProfileTable;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.ProjectUserListTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.init.impl.StringUtilInitData;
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
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Implements the ITXBean hooks. afterTx and localBL return false and getTxCode returns null, so
 * all real work is done through submit, setDef and the query methods that the pages call directly.
 */
@SuppressWarnings("unchecked")
public class Project implements ITXBean {
    /**
     * Each instance has its own logger. Catch blocks log only the exception message, so an
     * exception with a null message leaves just a bare entry in the log.
     */
    Logger log = Logger.getLogger(Project.class);
    /***
     * 根据项目ID 查询该项目的信息
     */
    public ProjectTable queryProjectById(Integer iProjectId) {
        Session session = null;
        try {
            // A null id is turned into 0 before the lookup. If no project has id 0, session.get
            // returns null, so the caller gets null both when the row is missing and when a
            // HibernateException is caught.
            int projectId = iProjectId == null ? 0 : iProjectId.intValue();
            session = HibernateSessionFactory.getSession();
            // The entity is returned after the session in finally has closed, so the caller gets a
            // detached object and only the state that was loaded here.
            ProjectTable projectTable = (ProjectTable) session.get(ProjectTable.class, projectId);
            return projectTable;
        } catch (HibernateException he) {
            he.printStackTrace();
            return null;
        } finally {
            if (null != session) {
                session.close();
            }
        }
    }
    /***
     * 查询所有项目
     */
    public List queryAllProjects() {
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            // Loads every ProjectTable row in one HQL query, with no filter and no ORDER BY, so
            // the order of the list is whatever the database returns.
            Query query = session.createQuery("from ProjectTable");
            List listProjects = query.list();
            return listProjects;
        } catch (HibernateException he) {
            log.error(he.getMessage());
        } finally {
            if (null != session)
                session.close();
        }
        // On a HibernateException the method gets here and returns a new, modifiable ArrayList.
        // Other list methods in this class return the immutable Collections.emptyList instead.
        return new ArrayList();
    }
    
    
    
    
    /***
     * 根据客户端传入的用户id 查询该用户拥有的项目权限，以便用户可以id去选。
     * @return
     */
    public  List<ProjectTable> queryProjectByUserId(Integer userid) {
	Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        // The list is created before the try block, so the return after finally can hand back the
        // rows that were added before any failure.
        List<ProjectTable> listProjects = new ArrayList<ProjectTable>();
        try {
            session = HibernateSessionFactory.getSession();
         
            conn = session.connection();
	    stmt = conn.createStatement();
	    // The user id is appended to the SQL text directly. A null userid becomes the word null,
	    // which gives "pu.user_id = null"; in SQL that comparison matches no row, so the result is
	    // an empty list.
	    String sql = new StringBuilder()
	        .append("select p.id,p.name,p.enabled,p.status,p.view_state,p.description  from testcenter.project_table p")   
	        .append(" inner join testcenter.project_user_list_table pu on p.id = pu.project_id ")   
	        .append("where p.enabled=1 and pu.user_id = ")
	        .append(userid).toString();
	    
	    // Only enabled projects (enabled = 1) where the user has a membership row. On failure, the
	    // rows read so far are still returned.
	    rset = stmt.executeQuery(sql);
	    // Columns are read by position 1 to 6 in the order of the select list above, so the two
	    // must change together. Properties not selected, such as accessMin and createDate, keep
	    // the defaults of a new ProjectTable.
	    while (rset.next()) {
      	ProjectTable pt = new ProjectTable();
      	pt.setId(rset.getInt(1));
      	pt.setName(rset.getString(2));
      	pt.setEnabled(rset.getShort(3));
      	pt.setStatus(rset.getShort(4));
      	pt.setViewState(rset.getShort(5));
      	pt.setDescription(rset.getString(6));
	      
	      listProjects.add(pt);
	    }
	    return listProjects;
	    
	}catch (Exception he) {
	    log.error(he.getMessage());
	}finally {
		
	    // Resources are closed in the reverse order of opening: result set, statement, connection,
	    // then the Hibernate session. Each close error is swallowed so that the later closes still
	    // run.
	    if (null != rset) {
		try {
		    rset.close();
		} catch (SQLException e) {
		}
	    }
	    if (null != stmt) {
		try {
		    stmt.close();
		} catch (SQLException e) {
		}
	    }
	    if (null != conn) {
		try {
		    conn.close();
		} catch (SQLException e) {
		}
	    }
	    if (null != session)
		session.close();
	}
	return listProjects;
    }
  
    /***
     * 查询项目相关信息。
     * 
     */

    public boolean query(IUserContext uc) {
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            ProjectTable project = new ProjectTable();
            System.err.println("prjid:" + uc.getField("project_table_id").value);
            String prjId = uc.getField("project_table_id").getValue();
            // An empty or null project_table_id marks a new row. The new ProjectTable created
            // above is then used as is, so the fields are filled from its default getters.
            if (prjId == null || prjId.equals("")) { // 新增行 
	    }else{ // 修改行 
		// The id is parsed from the field. A value that is not a number throws
		// NumberFormatException; the catch below logs it and the method returns false.
		project = (ProjectTable) session.get(ProjectTable.class, Integer.parseInt(uc.getField("project_table_id").getValue()));
		// When no project has the given id, the same seven fields that refresh blanks are cleared
		// here, and false is returned so that the caller sees the lookup failed.
		if (project == null) {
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
            // project_table_file_path is not written on success, so it keeps whatever value it had
            // before this call.
            uc.getField("project_table_name").setValue(project.getName());
            uc.getField("project_table_status").setValue(project.getStatus());
            uc.getField("project_table_enabled").setValue(project.getEnabled());
            uc.getField("project_table_view_state").setValue(project.getViewState());
            uc.getField("project_table_access_min").setValue(project.getAccessMin());
            uc.getField("project_table_description").setValue(project.getDescription());
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        } finally {
            if (null != session)
                session.close();
        }
        return true;
    }

    /**
     * 增加项目
     */
    public boolean add(IUserContext uc) {
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            ProjectTable proj = new ProjectTable();
            proj.setName(uc.getField("project_table_name").getValue());
            // Status and enabled must be numbers that fit in a short. A value such as "abc" or ""
            // throws, the transaction is rolled back and add returns false.
            proj.setStatus(Short.parseShort(uc.getField("project_table_status").getValue()));
            proj.setEnabled(Short.parseShort(uc.getField("project_table_enabled").getValue()));
            proj.setDescription(uc.getField("project_table_description").getValue());
            // New projects always start with accessMin 0, viewState 0 and the current time as
            // createDate. These values are not read from the form.
            proj.setAccessMin(Short.valueOf("0"));
            proj.setViewState(Short.valueOf("0"));
            proj.setCreateDate(new Date());
            session.save(proj);
            tx.commit();
            // The project info is passed to StringUtilInitData only after tx.commit has succeeded,
            // so the call is made for a saved project and never for one that was rolled back.
            StringUtilInitData.addProjectInfo(proj);
        } catch (Exception e) {
            if (tx != null)
                tx.rollback();
            log.error(e.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }

        }
        return true;
    }

    /**
     * 更新项目
     */
    public boolean update(IUserContext uc) {
        Session session = null;
        Transaction tx = null;
        // The id and the enabled flag are parsed before the try block. A value that is not a
        // number throws NumberFormatException out of update, without the log entry or false return
        // that later errors get.
        Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
        short proj_enabled = Short.parseShort(uc.getField("project_table_enabled").getValue());
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            ProjectTable proj = new ProjectTable();
            // session.get returns null when no project has this id. The setName call that follows
            // then throws, the catch rolls back, and update returns false.
            proj = (ProjectTable) session.get(ProjectTable.class, project_table_id);
            proj.setName(uc.getField("project_table_name").getValue());
            proj.setStatus(Short.parseShort(uc.getField("project_table_status").getValue()));
            proj.setEnabled(proj_enabled);
            proj.setDescription(uc.getField("project_table_description").getValue());
            session.update(proj);
            //如果项目是禁用状态则项目无人接管
            if (proj_enabled == 2) {
                String hql = "update UserTable u set u.currentProjectId=-1 where u.currentProjectId=:currentProjectId";
                Query query = session.createQuery(hql);
                query.setParameter("currentProjectId", project_table_id);
                query.executeUpdate();
            }
            tx.commit();
            // The StringUtilInitData copy is refreshed only after the commit, using the same
            // entity that was just saved.
            StringUtilInitData.updateProjectInfo(proj);
        } catch (Exception e) {
            e.printStackTrace();
            if (tx != null)
                tx.rollback();
            log.error(e.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }
        }
        return true;
    }

    /**
     * 删除所有项目
     */
    private boolean allProDelete(IUserContext uc) {
        try {
            // custom_field_50 holds a comma-separated list of project ids. Each id is written into
            // project_table_id in turn, because projDelete reads its id from that field. For
            // example, "3,7" deletes project 3 and then project 7, and afterwards the field holds
            // "7".
            String[] strID = uc.getField("custom_field_50").getValue().split(",");
            for (int i = 0; i < strID.length; i++) {
                uc.getField("project_table_id").setValue(strID[i]);
                // The boolean result of projDelete is not checked, so a delete that fails and
                // returns false does not stop the loop or change the result. Only an exception
                // thrown out of projDelete, such as a bad id, ends the loop and returns false.
                projDelete(uc);
            }
            return true;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * 删除项目
     */
    public boolean projDelete(IUserContext uc) {
        Session session = null;
        Transaction tx = null;
        Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            ProjectTable proj = null;
            // The entity is loaded first because session.delete needs an instance. When no row has
            // this id, delete receives null and throws, so the method rolls back and returns
            // false.
            proj = (ProjectTable) session.get(ProjectTable.class, project_table_id);
            session.delete(proj);
            tx.commit();
        } catch (Exception e) {
            tx.rollback();
            log.error(e.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }

        }
        return true;
    }

    /**
     * 增加子项目
     */

    public synchronized boolean subprojAdd(IUserContext uc) {
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            // The child and parent ids are read from two form fields and saved as one hierarchy
            // record. Because the method is synchronized, calls on the same Project instance run
            // one at a time.
            ProjectHierarchyTableId subproj = new ProjectHierarchyTableId();
            subproj.setChildId(Integer.parseInt(uc.getField("project_hierarchy_table_child_id").getValue()));
            subproj.setParentId(Integer.parseInt(uc.getField("project_hierarchy_table_parent_id").getValue()));
            session.save(subproj);
            tx.commit();
        } catch (Exception e) {
            tx.rollback();
            log.error(e.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }

        }
        return true;
    }
    /**
     * 给某个项目增加某个分类，如果已经有该类存在，则返回false,添加失败
     */
    public boolean add_category_proj(IUserContext uc) {
	
	HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();
	Integer projectId = Integer.parseInt(uc.getField("project_table_id").getValue());
        String project_category_table_category = uc.getField("project_category_table_category").getValue();
	
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            ProjectCategoryTable category = new ProjectCategoryTable();
            category.setProjectId(projectId);
            category.setCategory(project_category_table_category);
            String categoryName = uc.getField("project_category_table_category").getValue();
            // Checks whether this project already has a category with the same name. Both the
            // check and the save run in the same session and transaction.
            String Hql = "from ProjectCategoryTable pct where pct.category=? and projectId=?";
            Query q = session.createQuery(Hql);
            q.setString(0, categoryName);
            q.setInteger(1,projectId);
            List userlist = q.list();
            // When the name already exists, the transaction is rolled back and false is returned.
            // For this case submit shows the "category name already exists" message.
            if (userlist.size() > 0) {
        	tx.rollback();
        	return false;
            }else {
        	session.save(category);
        	tx.commit();
            }
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            log.error(ex.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }

        }
        return true; 
    }
    
   public boolean add_Ponderance_proj(IUserContext uc) {
	
	HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();
	Integer projectId = Integer.parseInt(uc.getField("project_table_id").getValue());
        String Ponderance = uc.getField("bug_table_severity").getValue();
        PreparedStatement pstmt = null;
        Session session = null;
        Connection conn = null;
        Transaction tx = null;
        
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            Tx_pklistmemo tpkmemo = new Tx_pklistmemo();
            // Although the variable is named Hql, this is native SQL mapped to Tx_pklistmemo. It
            // finds a severity entry with the same text in this project; if one exists, the method
            // returns false without saving.
            String Hql = "select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=?";
            List list = session.createSQLQuery(Hql).addEntity(Tx_pklistmemo.class).setString(0, "bug_table_severity").setString(1,Ponderance).setInteger(2,projectId).list();
            if (list.size() > 0) {
        	return false;
            }
            
            // Orders this project's severity entries by index, highest first, and keeps only the
            // first row, which gives the current highest entry.
            String Hql1 = "from Tx_pklistmemo tpk where tpk.plname =? and projectId=? order by index desc";
            Query q = session.createQuery(Hql1).setString(0,"bug_table_severity").setInteger(1, projectId).setMaxResults(1);
	    List list1 = q.list();
	    if(null != list1 && list1.size() > 0) {	
		Tx_pklistmemo tpkmemo1 = (Tx_pklistmemo)list1.get(0);
		// The new entry takes index and value one above the top row. For example, if the top row
		// has index 4 and value 4, the new entry gets 5 and 5. The value comes from the row with
		// the highest index, not from a separate maximum of value. When there are no entries, both
		// start at 1.
		tpkmemo.setIndex(tpkmemo1.getIndex() + 1);
		tpkmemo.setValue(tpkmemo1.getValue() + 1);
        	tpkmemo.setDesc(Ponderance);
	    } else {
        	    tpkmemo.setIndex(1);
        	    tpkmemo.setValue(1);
        	    tpkmemo.setDesc(Ponderance);
            }
            tpkmemo.setProjectId(projectId);
            tpkmemo.setDisplay("");
            tpkmemo.setPlname("bug_table_severity");
            session.save(tpkmemo);
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            ex.printStackTrace();
            log.error(ex.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }

        }
        return true; 
    }
    
    public boolean importPonderance(IUserContext uc) {
	Integer projectId = Integer.parseInt(uc.getField("project_table_id").getValue());
        Session session = null;
        Transaction tx = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            
            // Project id -1 holds the shared severity list. This native query finds the project's
            // own severity entries whose text also appears in the shared list.
            String sql = "SELECT * FROM tx_pklistmemo t where project_Id = ? and plname = 'bug_table_severity'  and tx_desc in (select tx_desc from tx_pklistmemo where project_id = -1 and plname = 'bug_table_severity')";
            Query q = session.createSQLQuery(sql).addEntity(Tx_pklistmemo.class).setInteger(0, projectId);
            List list = q.list();
            // If any texts would clash, they are all listed in one error message and nothing is
            // imported. submit shows no message of its own for this case because this method has
            // already called showError.
            if(null != list && list.size() > 0) {
        	StringBuffer sb = new StringBuffer().append("特性名称已存在： ");
        	for (int i = 0; i < list.size(); i++) {
        	    Tx_pklistmemo tpkmemo = (Tx_pklistmemo)list.get(i);
        	    sb.append(" ").append(tpkmemo.getDesc()).append(" ;");
                }
		uc.showError(sb.toString());
        	return false;
            }
            
            // maxIndex starts at the project's highest existing severity index, or at 0 when the
            // project has none. Imported entries are numbered upward from there.
            int maxIndex = 0;
            String sql1 = "from Tx_pklistmemo tpk where tpk.plname =? and projectId=? order by index desc";
            
            Query q1 = session.createQuery(sql1).setString(0,"bug_table_severity").setInteger(1, projectId).setMaxResults(1);
	    List list1 = q1.list();
	    if(null != list1 && list1.size() > 0) {	
		Tx_pklistmemo tpkmemo1 = (Tx_pklistmemo)list1.get(0);
		maxIndex = tpkmemo1.getIndex();
	    }
	    
	    // The same HQL is run again for project -1, this time without a row limit. The shared
	    // entries therefore arrive in descending index order, and that is the order in which they
	    // are numbered.
	    q1 = session.createQuery(sql1).setString(0,"bug_table_severity").setInteger(1, -1);
		list1 = q1.list();
		if(null != list1 && list1.size() > 0) {	
	    	    // The batch runs on the session's JDBC connection, the one the transaction above
	    	    // was begun on, and it is committed by tx.commit below.
	    	    conn = session.connection();
    		    // The positional insert depends on the column order of Tx_pklistmemo. plname is
    		    // fixed to the severity list, the five parameters follow, and the last column is
    		    // always 0.
    		    sql1 = "insert into Tx_pklistmemo values ('bug_table_severity',?,?,?,?,?,0)";
    		    pstmt = conn.prepareStatement(sql1);
    		    for (int i = 0; i < list1.size(); i++) {
    			Tx_pklistmemo tpkmemo = (Tx_pklistmemo)list1.get(i);
    			// tx_index and value both take the next number. Example: the project's top index
    			// is 3 and the shared rows come as B (index 2) then A (index 1); B is stored with
    			// 4 and 4, and A with 5 and 5.
    			maxIndex++;
			pstmt.setInt(1, maxIndex);
			pstmt.setInt(2, maxIndex);
			pstmt.setString(3, tpkmemo.getDesc());
			pstmt.setString(4, tpkmemo.getDisplay());
			pstmt.setInt(5, projectId);
			pstmt.addBatch();
    		    }
    		    pstmt.executeBatch();
		}
	    
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            ex.printStackTrace();
            log.error(ex.getMessage());
            return false;
        } finally {
	    try {
                if (null != pstmt) {
                    pstmt.close();
                }
                if (null != conn) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (null != session) {
                session.close();
            }
        }
        return true; 
    }
   
    /**
     * Adds a role name to the shared user_table_access_level list, which is stored in
     * Tx_pklistmemo under project id -1. It uses the same duplicate check and next-index rule as
     * add_Ponderance_proj.
     */
    public boolean addRole(IUserContext uc) {
	
	HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();
        String role_name = uc.getField("role_name").getValue();
	PreparedStatement pstmt = null;
        Session session = null;
        Connection conn = null;
        Transaction tx = null;
        
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            Tx_pklistmemo tpkmemo = new Tx_pklistmemo();
            // Native SQL looks for the same role text in the shared list. A match returns false,
            // and submit then shows the failed-to-add-role message.
            String Hql = "select * from Tx_pklistmemo tpk where tpk.plname =? and tpk.tx_desc=? and tpk.project_Id=?";
            List list = session.createSQLQuery(Hql).addEntity(Tx_pklistmemo.class).setString(0, "user_table_access_level").setString(1,role_name).setInteger(2,-1).list();
            if (list.size() > 0) {
        	return false;
            }
            
            String Hql1 = "from Tx_pklistmemo tpk where tpk.plname =? and projectId=? order by index desc";
            Query q = session.createQuery(Hql1).setString(0,"user_table_access_level").setInteger(1, -1).setMaxResults(1);
	    List list1 = q.list();
	    if(null != list1 && list1.size() > 0) {	
		Tx_pklistmemo tpkmemo1 = (Tx_pklistmemo)list1.get(0);
		tpkmemo.setIndex(tpkmemo1.getIndex() + 1);
		tpkmemo.setValue(tpkmemo1.getValue() + 1);
        	tpkmemo.setDesc(role_name);
	    } else {
        	    tpkmemo.setIndex(1);
        	    tpkmemo.setValue(1);
        	    tpkmemo.setDesc(role_name);
            }
            // Roles are always stored under project id -1, so every project shares the same role
            // list.
            tpkmemo.setProjectId(-1);
            // DISPLAY = 角色备注信息
            tpkmemo.setDisplay(uc.getField("role_remark").getValue());
            tpkmemo.setPlname("user_table_access_level");
            session.save(tpkmemo);
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            ex.printStackTrace();
            log.error(ex.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }

        }
        return true; 
    }
    
    public boolean delete_category_proj(IUserContext uc) {
	// The category id comes from the raw request parameter, not from a context field. A missing
	// parameter or one that is not a number throws NumberFormatException out of this method.
	Integer category_id_to_delete = Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("category_id_to_delete"));
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            // Checks whether any bug still refers to this category; LIMIT 1 stops after the first
            // match. If one does, showError("used") marks the failure, and submit compares
            // getErrorMsg() with "used" to choose its message.
            String sql = new StringBuilder().append("select * from bug_table where category_id = ").append(category_id_to_delete).append(" limit 1").toString();
            List list = session.createSQLQuery(sql).list();
            if (list != null && list.size() > 0){
        	uc.showError("used");
        	return false;
            }
            
            String sql1 = new StringBuilder().append("delete from project_category_table where category_id = ").append(category_id_to_delete).toString();
            
            // The delete runs as plain JDBC on the session's connection, inside the transaction
            // begun above, and is committed by tx.commit.
            Connection conn = session.connection();
	    Statement stmt = conn.createStatement();
	    stmt.execute(sql1);
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            log.error(ex.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }

        }
        return true;
	
    }
    
    
    public boolean delete_ponderance_proj(IUserContext uc) {
	// The request parameter bug_table_severity carries the pk_id of the Tx_pklistmemo row to
	// remove, not the severity value itself.
	Integer ponderance_id_to_delete = Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("bug_table_severity"));
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            // A bug refers to a severity by its tx_index. The subquery converts the pk_id to that
            // index, and any bug using it blocks the delete with the "used" marker.
            String sql = new StringBuilder().append("select * from bug_table where severity = (select tx_index from tx_pklistmemo where pk_id = ").append(ponderance_id_to_delete).append(") limit 1").toString();
            List list = session.createSQLQuery(sql).list();
            if (list != null && list.size() > 0){
        	uc.showError("used");
        	return false;
            }
            
            // The delete also requires plname to be bug_table_severity, so a pk_id that belongs to
            // another list removes nothing.
            String sql1 = new StringBuilder().append("delete from Tx_pklistmemo where pk_id = ").append(ponderance_id_to_delete).append(" and plname='bug_table_severity'").toString();
            
            Connection conn = session.connection();
	    Statement stmt = conn.createStatement();
	    stmt.execute(sql1);
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            log.error(ex.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }

        }
        return true;
	
    }
    
   public boolean deleteRole(IUserContext uc) {
	// The request parameter role_name carries the pk_id of the role's Tx_pklistmemo row, not the
	// name of the role.
	Integer role_id_to_delete = Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("role_name"));
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            // Both usage checks compare the role's tx_index: one with roleId in sw_role and one
            // with access_level in user_table. Both queries run before either result is looked at.
            String sql = new StringBuilder().append("select * from sw_role where roleId = (select tx_index from tx_pklistmemo where pk_id = ").append(role_id_to_delete).append(") limit 1").toString();
            List list = session.createSQLQuery(sql).list();
    	    String querySql = new StringBuilder().append("select * from user_table where access_level = (select tx_index from tx_pklistmemo where pk_id = ").append(role_id_to_delete).append(") limit 1").toString();
    	    List userList = session.createSQLQuery(querySql).list();	    
            // A role used by either table is kept, and "used" is set so that submit shows the
            // role-in-use message.
            if (list != null && list.size() > 0){
        	uc.showError("used");
        	return false;
            }
            if (userList != null && userList.size() > 0){
        	uc.showError("used");
        	return false;
            }
            // The role row is deleted by pk_id alone, with no plname condition.
            String sql1 = new StringBuilder().append("delete from Tx_pklistmemo where pk_id = ").append(role_id_to_delete).toString();
            Connection conn = session.connection();
	    Statement stmt = conn.createStatement();
	    stmt.execute(sql1);
	    stmt.close();
	    conn.close();
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            log.error(ex.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }
        }
        return true;
	
    }
    
    public boolean endit_Req_level(IUserContext uc) {
	
	String req_avaliable_level = uc.getField("req_avaliable_level").getValue(); 
	Integer projectId = Integer.parseInt(uc.getField("project_table_id").getValue());
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = HibernateSessionFactory.getSession();
	    conn = session.connection();
  	    // No Hibernate transaction is begun here. Auto-commit is switched off on the session's
  	    // connection, so the delete and the insert below are committed together by conn.commit.
  	    conn.setAutoCommit(false);
	    // Removes every existing req_avaliable_level entry for the project, so at most one entry
	    // is left after the insert.
	    String sql = new StringBuilder().append("delete from Tx_pklistmemo where plname = 'req_avaliable_level' and project_Id = ").append(projectId).toString();
  	    pstmt = conn.prepareStatement(sql);
  	    pstmt.execute();
  	    
  	    // The single new entry has index 1, value 1, the form text as its description, empty
  	    // display text and a last column of 0.
  	    sql = "insert into Tx_pklistmemo values ('req_avaliable_level',1,1,?,'',?,0)";
  	    pstmt = conn.prepareStatement(sql);
  	    pstmt.setString(1, req_avaliable_level);
  	    pstmt.setInt(2, projectId);
  	    pstmt.execute();
  	    conn.commit();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        } finally {
	    try {
                if (null != pstmt) {
                    pstmt.close();
                }
                if (null != conn) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (null != session) {
                session.close();
            }
        }
        return true; 
    }
    public List queryCategoryInCurrentProject(IUserContext uc) {
        Integer projectId = Integer.parseInt(uc.getField("project_table_id").getValue());
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            // Returns the ProjectCategoryTable rows for the project in project_table_id. On any
            // exception the list is the immutable Collections.emptyList.
            String hql = "from ProjectCategoryTable pct where pct.projectId=:projectId";
            Query query = session.createQuery(hql);
            query.setInteger("projectId", projectId);
            List list = (List)query.list();
            return list;
        } catch (Exception ex) {
            log.error(ex.getMessage());
        } finally {
            if (null != session)
                session.close();
        }
        return Collections.emptyList();
    }
    
    
    /**
     * Loads every UserTable row. On failure the immutable empty list set before the try block is
     * returned.
     */
    public List users() {
        Session session = null;
        List list =Collections.emptyList();
        try {
            session = HibernateSessionFactory.getSession();
            list = session.createQuery("from UserTable").list();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return list;
        } finally {
            if (null != session)
                session.close();
        }
        return list;
    }
    
    public List projects(IUserContext uc){
        Session session = null;
        List list = Collections.emptyList();
        try {
            session = HibernateSessionFactory.getSession();
                String hql1="select count(*) from ProjectTable";
                Query q1=session.createQuery(hql1);
                Integer resultCount=(Integer)q1.uniqueResult();
                // A missing pageIndex defaults to 1, and that value is written back to the context
                // field. A missing pageSize defaults to 5 but is not written back.
                Integer pageIndex=uc.getField("pageIndex").getIntegerValue();
                if(pageIndex==null) {
                    pageIndex=1;
                    uc.getField("pageIndex").setIntegerValue(pageIndex);
                }
                Integer pageSize=uc.getField("pageSize").getIntegerValue();
                if(pageSize==null)
                    pageSize=5;
                // pageCount is the row count divided by pageSize, rounded up. For example, 12 rows
                // with page size 5 give 2, plus 1 for the remainder of 2, so 3 pages.
                int pageCount=resultCount/pageSize;
                if(resultCount%pageSize>0)pageCount++;
    
                uc.getField("pageCount").setIntegerValue(pageCount);
    
                // head is 1 when the page is the first or earlier. A page below 1 is corrected
                // only in the context field; the local pageIndex used for firstResult keeps the
                // value that was requested.
                if (pageIndex <= 1) {
                    uc.getField("head").setIntegerValue(1);
                    if (pageIndex < 1) {
                        uc.getField("pageIndex").setIntegerValue(pageIndex+1);
                    }
                } else {
                    uc.getField("head").setIntegerValue(0);
                }
    
                // tail is 1 on the last page or beyond. With 0 rows pageCount is 0, so page 1 sets
                // both head and tail to 1 and writes 0 into the pageIndex field.
                if (pageIndex >= pageCount) {
                    uc.getField("tail").setIntegerValue(1);
                    if (pageIndex > pageCount) {
                        uc.getField("pageIndex").setIntegerValue(pageIndex-1);
                    }
                } else {
                    uc.getField("tail").setIntegerValue(0);
                }
                // Converts the page to a row offset. For example, page 3 with size 5 gives
                // firstResult 10 and at most 5 rows, which for 12 rows means rows 11 and 12.
                int firstResult=(pageIndex-1)*pageSize;
                int maxResult=pageSize;
                Query query = session.createQuery("from ProjectTable");
                
                list= query.setFirstResult(firstResult).setMaxResults(maxResult).list();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return list;
        } finally {
            if (null != session)
                session.close();
        }
        return list;
    }
    
    public List projusers(int projectid,IUserContext uc) {
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            // The project id is an int, so only digits go into the HQL text. The count and the
            // page query use the same join and condition, so pageCount matches the rows that are
            // paged.
            String hql1="select count(u.id) from UserTable u left join u.project_user_list q where q.id="+projectid;
            Query q1=session.createQuery(hql1);
            Integer resultCount=(Integer)q1.uniqueResult();
            Integer pageIndex=uc.getField("pageIndex").getIntegerValue();
            if(pageIndex==null) {
                pageIndex=1;
                uc.getField("pageIndex").setIntegerValue(pageIndex);
            }
            Integer pageSize=uc.getField("pageSize").getIntegerValue();
            if(pageSize==null)
                pageSize=5;
            int pageCount=resultCount/pageSize;
            if(resultCount%pageSize>0)pageCount++;

            uc.getField("pageCount").setIntegerValue(pageCount);

            if (pageIndex <= 1) {
                uc.getField("head").setIntegerValue(1);
                if (pageIndex < 1) {
                    uc.getField("pageIndex").setIntegerValue(pageIndex+1);
                }
            } else {
                uc.getField("head").setIntegerValue(0);
            }

            if (pageIndex >= pageCount) {
                uc.getField("tail").setIntegerValue(1);
                if (pageIndex > pageCount) {
                    uc.getField("pageIndex").setIntegerValue(pageIndex-1);
                }
            } else {
                uc.getField("tail").setIntegerValue(0);
            }
            int firstResult=(pageIndex-1)*pageSize;
            int maxResult=pageSize;
            String hql = "from UserTable u left join fetch u.project_user_list q where q.id="+projectid;
            List list = null;
            Query query = session.createQuery(hql);
            list=query.setFirstResult(firstResult).setMaxResults(maxResult).list();
            return list;
        } catch (HibernateException he) {
            log.error(he.getMessage());
        } finally {
            if (null != session)
                session.close();
        }
        return Collections.emptyList();
    }
    
    public synchronized boolean addusers(IUserContext uc) {
        Session session = null;
        Transaction tx = null;
        
        try {
            // The project id and access level come from single-value fields, and the user ids come
            // from the array value of "allusers". Every user gets a row with the same project and
            // the same level.
            TField projectid = uc.getField("project_table_id");
            TField users = uc.getField("allusers");
            TField levels = uc.getField("project_user_list_table_access_level");
            session = HibernateSessionFactory.getSession();
            Connection conn =session.connection();
            tx = session.beginTransaction();
            String sql = "insert into project_user_list_table(project_id,user_id,access_level) values(?,?,?)";
            PreparedStatement pstmt = conn.prepareStatement(sql);
            int i = 0;
            //批量缓存数据
            int cache = 20; 
            // Each user id is parsed inside the loop. One id that is not a number throws, and the
            // whole transaction, including rows already batched, is rolled back.
            for(String item:users.getArrayValue()) {
                pstmt.setInt(1, Integer.parseInt(projectid.getValue()));
                pstmt.setInt(2, Integer.parseInt(item));
                pstmt.setInt(3, Integer.parseInt(levels.getValue()));
                pstmt.addBatch();
                if(i>0&&i%cache==0) {
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            log.error(ex.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }

        }
        return true;
    }
    
    public List allProj(IUserContext uc,String ordercol,String order) {
        Session session = null;
        List list = Collections.emptyList();
        try {
            session = HibernateSessionFactory.getSession();
            String hql1="select count(*) from ProjectTable";
            Query q1=session.createQuery(hql1);
            Integer resultCount=(Integer)q1.uniqueResult();
            Integer pageIndex=uc.getField("pageIndex").getIntegerValue();
            if(pageIndex==null) {
                pageIndex=1;
                uc.getField("pageIndex").setIntegerValue(pageIndex);
            }
            // This paging uses a fixed page size of 10 and does not read the pageSize field. The
            // head, tail and pageIndex handling is the same as in projects.
            Integer pageSize=10;
            int pageCount=resultCount/pageSize;
            if(resultCount%pageSize>0)pageCount++;

            uc.getField("pageCount").setIntegerValue(pageCount);

            if (pageIndex <= 1) {
                uc.getField("head").setIntegerValue(1);
                if (pageIndex < 1) {
                    uc.getField("pageIndex").setIntegerValue(pageIndex+1);
                }
            } else {
                uc.getField("head").setIntegerValue(0);
            }

            if (pageIndex >= pageCount) {
                uc.getField("tail").setIntegerValue(1);
                if (pageIndex > pageCount) {
                    uc.getField("pageIndex").setIntegerValue(pageIndex-1);
                }
            } else {
                uc.getField("tail").setIntegerValue(0);
            }
            int firstResult=(pageIndex-1)*pageSize;
            int maxResult=pageSize;
            // orderClause checks the column and the direction before they are put into the HQL. If
            // it throws, the catch leaves list as the empty list, even though the paging fields
            // have already been written.
            Query q=session.createQuery("from ProjectTable p order by " + orderClause(ordercol, order));
            list=q.setFirstResult(firstResult).setMaxResults(maxResult).list();
        } catch (HibernateException he) {
            log.error(he.getMessage());
        } finally {
            if (null != session)
                session.close();
        }
        return list;
    }
    /**
     * 查询所有的项目 按特定条件
     * 排序
     */
   public List allProj(String ordercol,String order) {
	Session session = null;
	try {
	    session = HibernateSessionFactory.getSession();
	    List list = null;
	    // Same ordering as the paged allProj, but every project is returned, in one list.
	    Query q=session.createQuery("from ProjectTable p order by " + orderClause(ordercol, order));
	    list = q.list();
	    return list;
	} catch (HibernateException he) {
	    log.error(he.getMessage());
	} finally {
	    if (null != session)
		session.close();
	}
	return Collections.emptyList();
    }
   public List allEnabledProj(String ordercol,String order) {
	Session session = null;
	try {
	    session = HibernateSessionFactory.getSession();
	    List list = null;
	    // Only projects with enabled = 1 are returned, sorted by the checked order clause.
	    Query q=session.createQuery("from ProjectTable p where p.enabled = 1 order by " + orderClause(ordercol, order));
	    list = q.list();
	    return list;
	} catch (HibernateException he) {
	    log.error(he.getMessage());
	} finally {
	    if (null != session)
		session.close();
	}
	return Collections.emptyList();
    }    
    /***
     * 给某个项目增加某个自定义字段
     */
    
    
    
    public boolean add_customfield_proj(IUserContext uc) {
		Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
	        Integer custom_field_table_id = Integer.parseInt(uc.getField("custom_field_table_id").getValue());
	        Session session = null;
	        Transaction tx = null;
	        try {
	            session = HibernateSessionFactory.getSession();
	            tx = session.beginTransaction();
	            // Links a custom field to a project through the composite key (fieldId,
	            // projectId). The sequence always starts at 0, and update_customfield_sequence
	            // changes it later.
	            CustomFieldProjectTableId cfptId = new CustomFieldProjectTableId();
	            cfptId.setFieldId(custom_field_table_id);
	            cfptId.setProjectId(project_table_id);
	            CustomFieldProjectTable cfpt = new CustomFieldProjectTable();
	            cfpt.setId(cfptId);
	            cfpt.setSequence(Short.valueOf("0"));
	            session.save(cfpt);
	            tx.commit();
	        } catch (Exception e) {
	            if (tx != null)
	                tx.rollback();
	            log.error(e.getMessage());
	            return false;
	        } finally {
	            if (null != session) {
	                session.close();
	            }
	        }
	        return true; 
    }
    /***
     * 删除某个项目中的某个自定义字段
     */
    public boolean delete_customfield_proj(IUserContext uc) {
		Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
	        // The project id comes from a context field, but the field id comes from the request
	        // parameter selected_customfield_id.
	        Integer custom_field_table_id = Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("selected_customfield_id"));
	        Session session = null;
	        Transaction tx = null;
	        try {
	            session = HibernateSessionFactory.getSession();
	            tx = session.beginTransaction();
	            CustomFieldProjectTableId cfptId = new CustomFieldProjectTableId();;
	            cfptId.setFieldId(custom_field_table_id);
	            cfptId.setProjectId(project_table_id);
	            CustomFieldProjectTable cfpt = new CustomFieldProjectTable();
	            cfpt.setId(cfptId);
	            // Deleting a new instance that holds only the composite key lets Hibernate remove
	            // the row by its key without loading it first.
	            session.delete(cfpt);
	            tx.commit();
	        } catch (Exception e) {
	            if (tx != null)
	                tx.rollback();
	            log.error(e.getMessage());
	            return false;
	        } finally {
	            if (null != session) {
	                session.close();
	            }
	        }
	        return true;
    }
    
    public boolean update_customfield_sequence(IUserContext uc) {
		Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
	        Integer custom_field_table_id = Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("selected_customfield_id"));
	        Short sequence = Short.parseShort(((UserContext)uc).gethttpServletRequest().getParameter("sequence"));
	        Session session = null;
	        Transaction tx = null;
	        try {
	            session = HibernateSessionFactory.getSession();
	            tx = session.beginTransaction();
	            CustomFieldProjectTableId cfptId = new CustomFieldProjectTableId();;
	            cfptId.setFieldId(custom_field_table_id);
	            cfptId.setProjectId(project_table_id);
	            CustomFieldProjectTable cfpt = new CustomFieldProjectTable();
	            cfpt.setId(cfptId);
	            cfpt.setSequence(sequence);
	            // The update is built from a new object that holds only the key and the sequence.
	            // If the entity maps other columns, they are written from this object's defaults.
	            session.update(cfpt);
	            tx.commit();
	        } catch (Exception e) {
	            if (tx != null)
	                tx.rollback();
	            log.error(e.getMessage());
	            return false;
	        } finally {
	            if (null != session) {
	                session.close();
	            }
	        }
	        return true; 
    }
    
    /***
     * 增加用户到项目里
     */
   public boolean add_users_proj(IUserContext uc) {
	Integer project_table_id = Integer
		.parseInt(uc.getField("project_table_id").getValue());
	String[] selected_user_ids = ((UserContext) uc).gethttpServletRequest().getParameterValues(
		"selected_user_ids");
	// fun_group_ids is split on ";". An empty field gives one empty element, and parsing it in the
	// role loop below throws whenever at least one username was found.
	String[] fun_group_ids = uc.getField("fun_group_ids").getValue().split(";");
	// A request with no selected users becomes an empty array, so the batches below are empty and
	// the method still commits and returns true.
	if (selected_user_ids == null)
	    selected_user_ids = new String[0];
	Session session = null;
	Transaction tx = null;
	ResultSet rset = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	try {
	    session = HibernateSessionFactory.getSession();
	    tx = session.beginTransaction();
	    StringBuffer sql = new StringBuffer();
	    // Membership rows are inserted by position: project, user, then 0 for the last two
	    // columns.
	    sql.append("insert into project_user_list_table values(?,?,?,?)");
	    conn = session.connection();
	    pstmt = conn.prepareStatement(sql.toString());
	    int i = 0;
	    for (String selected_user_id : selected_user_ids) {
		pstmt.setInt(1, project_table_id);
		pstmt.setInt(2, Integer.parseInt(selected_user_id));
		pstmt.setInt(3, 0);
		pstmt.setInt(4, 0);
		pstmt.addBatch();
		// Because i starts at 0, the batch runs after row 1, then after rows 21, 41 and so on. For
		// 45 users it runs for 1, 20 and 20 rows, and the final executeBatch below sends the last
		// 4.
		if (i % 20 == 0) {
		    pstmt.executeBatch();
		}
		i++;
	    }

	    pstmt.executeBatch();

	    // 插入角色分组
	    i = 0;
	    sql.delete(0, sql.length());
	    List<String> usernames = new ArrayList<String>();
	    // The IN list starts with -1 so the SQL stays valid even when no ids are selected. Each id
	    // is parsed as an int before it is appended, so only numbers reach the SQL text.
	    sql.append("select username from User_table where id in (-1");
	    for (String selected_user_id : selected_user_ids) {
		sql.append(",").append(Integer.parseInt(selected_user_id));
	    }
	    sql.append(")");
	    pstmt = conn.prepareStatement(sql.toString());
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		usernames.add(rset.getString(1));
	    }

	    // 插入项目用户的权限信息
	    sql.delete(0, sql.length());
	    // Adds one role_fun_group row for each pair of username and function group, with a literal
	    // 0 first. For example, 3 users and 2 groups give 6 rows.
	    sql.append("insert into role_fun_group values (0,?,?,?)");
	    pstmt = conn.prepareStatement(sql.toString());
	    for (String username : usernames) {
		for (int j = 0; j < fun_group_ids.length; j++) {
		    pstmt.setInt(1, project_table_id);
		    pstmt.setInt(2, Integer.parseInt(fun_group_ids[j]));
		    pstmt.setString(3, username);
		    pstmt.addBatch();
		}
	    }
	    pstmt.executeBatch();

	    tx.commit();
	} catch (Exception e) {
	    if (tx != null)
		tx.rollback();
	    log.error(e.getMessage());
	    return false;
	} finally {

	    // Only the statement and result set last assigned to pstmt and rset are closed here,
	    // followed by the connection and then the session.
	    try {
		if (null != rset) {
		    rset.close();
		}
		if (null != pstmt) {
		    pstmt.close();
		}
		if (null != conn) {
		    conn.close();
		}
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	    if (null != session) {
		session.close();
	    }
	}
	return true;
    }
    
    
    /***
     * 从项目里把人除掉
     */

    public boolean delete_users_proj(IUserContext uc) {
	Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
	Integer selected_user_id = Integer.parseInt(((UserContext)uc).gethttpServletRequest().getParameter("user_to_delete"));
	
	PreparedStatement pstmt = null;
	Session session = null;
	Transaction tx = null;
	try {
	    session = HibernateSessionFactory.getSession();
	    String sql = "delete from project_user_list_table where project_id = ? and user_id=?";
	    Connection conn = session.connection();
	    // No Hibernate transaction is used here. Auto-commit is turned off, so the two deletes are
	    // committed together by conn.commit, and tx stays null.
	    conn.setAutoCommit(false);
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, project_table_id);
	    pstmt.setInt(2, selected_user_id);
	    pstmt.execute();

	    // delete role_fun_group in project
	    sql = "delete from role_fun_group where project_id=? and username in (select username from user_table where id = ?)";
	    // Also removes the user's role_fun_group rows for this project, matched by the username
	    // that belongs to the user id.
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, project_table_id);
	    pstmt.setInt(2, selected_user_id);
	    pstmt.execute();

	    conn.commit();
	} catch (Exception e) {
	    if (tx != null)
		tx.rollback();
	    log.error(e.getMessage());
	    return false;
	} finally {
	    if (null != pstmt) {
		try {
		    pstmt.close();
		} catch (SQLException e) {
		    log.error(e.getMessage());
		}
	    }
	    if (null != session) {
		session.close();
	    }
	}
	return true;
    }
    /***
     * 从项目中 删除所有人
     */
    public boolean delete_all_users_proj(IUserContext uc) {
		Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
	        Session session = null;
	        Transaction tx = null;
	        try {
	            session = HibernateSessionFactory.getSession();
	            tx = session.beginTransaction();
	            ProjectUserListTable pult = new ProjectUserListTable();
	            // Removes all membership rows for the project in one statement. Unlike
	            // delete_users_proj, it leaves the role_fun_group rows as they are.
	            String sql = new StringBuilder().append("delete from project_user_list_table ").append(" where project_id = ").append(project_table_id).toString();
	            Connection conn = session.connection();
	            Statement stmt = conn.createStatement();
	            stmt.executeUpdate(sql);
	            tx.commit();
	        } catch (Exception e) {
	            if (tx != null)
	                tx.rollback();
	            log.error(e.getMessage());
	            return false;
	        } finally {
	            if (null != session) {
	                session.close();
	            }

	        }
	        return true;
	        
    }
    
    /***提交子对话框*/
    public boolean submit(IUserContext uc) {
    	
        // A null oper throws NullPointerException at the first equals call. An oper that matches
        // no branch does nothing, and the method still returns true.
        String oper = uc.getField("oper").getValue();
        // Each branch calls one operation, shows a success or failure message through showError,
        // and sets the URL of the page to show next.
        if (oper.equals("add")) {
            if (!add(uc)) {
                uc.showError("新增项目工程失败,可能产生的原因是已经含有该工程名或数据库操作失败!");
            } else {
                uc.showError("新增工程项目成功!");
            }
            uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008032");
        } else if (oper.equals("update")) {
            if (!update(uc)) {
                uc.showError("更新项目工程失败,可能产生的原因是数据库操作失败!");
            } else {
                uc.showError("更新项目工程成功!");
            }
            uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008031");
        } else if (oper.equals("delete")) {
            if (!projDelete(uc)) {
                uc.showError("删除项目工程失败,可能产生的原因是数据库操作失败!");
            } else {
                uc.showError("删除项目工程成功!");
            }
            uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008030");
        }

        else if (oper.equals("allDelete")) {
            // allDelete writes func_code into the context field and leaves it out of the URL,
            // while the other branches put func_code in the URL.
            if (allProDelete(uc)) {
                uc.showError("删除所有项目成功");
            } else {
                uc.showError("删除所有项目失败!");
            }
            uc.getField("func_code").setValue("008030");
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit");
        }
	else if (oper.equals("addcustomfield")) {
	    // The custom field is added only when a field id was chosen. Without one, the page is
	    // redirected and no message is shown.
	    if(uc.getField("custom_field_table_id").getValue() != null && uc.getField("custom_field_table_id").getValue().length() > 0)
		if (!add_customfield_proj(uc)) {
		uc.showError("add customfield to current project failed!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008035");
	} else if (oper.equals("deletecustomfield")) {
	    if (!delete_customfield_proj(uc)) {
		uc.showError("删除自定义数据失败!");
	    } else {
		uc.showError("删除自定义数据成功!");
	    }
	     uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008035");
	} else if (oper.equals("updatesequence")) {
	    if (!update_customfield_sequence(uc)) {
		uc.showError("修改自定义数据的顺序失败!");
	    } else {
		uc.showError("修改自定义数据的顺序成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008035");
	} else if (oper.equals("adduser")) {
	    if (!add_users_proj(uc)) {
		uc.showError("添加用户失败!");
	    } else {
		uc.showError("添加用户成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008034");
	} else if (oper.equals("deleteuser")) {
	    if (!delete_users_proj(uc)) {
		uc.showError("删除用户失败!");
	    } else {
		uc.showError("删除用户成功!");
	    }
	     uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008034");
	} else if (oper.equals("deletealluser")) {
	    if (!delete_all_users_proj(uc)) {
		uc.showError("删除所有用户失败!");
	    } else {
		uc.showError("删除所有用户成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008034");
	} else if (oper.equals("updatac")) {
	    // updatac adds the custom field without checking for an empty id, and it sets no redirect
	    // URL.
	    if (!add_customfield_proj(uc)) {
		uc.showError("add customfield failed!");
	    }
	}else if (oper.equals("addcategory")) {
	    if (!add_category_proj(uc)) {
		uc.showError("添加分类失败,已经含有该分类名!");
	    } else {
		uc.showError("添加分类成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008033");
	} else if (oper.equals("deletecategory")) {
	    if (!delete_category_proj(uc)) {
		// The "used" marker set by delete_category_proj is read back here to tell a category still
		// in use from other failures.
		String msg = ((UserContext)uc).getErrorMsg();
		if ("used".equals(msg))
		    uc.showError("删除分类失败！该分类已被使用！");
		else
		    uc.showError("删除分类失败!");
	    } else {
		uc.showError("删除分类成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008033");
	}else if (oper.equals("addponderance")) {
	    if (!add_Ponderance_proj(uc)) {
		uc.showError("添加特性失败,已经含有该特性名!");
	    } else {
		uc.showError("添加特性成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008033");
	} else if (oper.equals("deleteponderance")) {
	    if (!delete_ponderance_proj(uc)) {
		String msg = ((UserContext)uc).getErrorMsg();
		if ("used".equals(msg))
		    uc.showError("删除特性失败！该特性已被使用！");
		else
		    uc.showError("删除特性失败!");
	    } else {
		uc.showError("删除特性成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008033");
	} else if (oper.equals("importponderance")) {
	    // Only success is reported here. On a name clash importPonderance has already shown the
	    // list of clashing names, and other failures show no message.
	    if (importPonderance(uc)) {
		uc.showError("导入特性成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008033");
	}else if (oper.equals("deleteRole")) {
		    if (!deleteRole(uc)) {
		    String msg = ((UserContext)uc).getErrorMsg();
			if ("used".equals(msg))
			    uc.showError("删除角色失败！该角色已被使用！");
			else
			    uc.showError("删除角色失败!");
			} else {
			    uc.showError("删除角色成功!");
			}
		uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008036");
	} else if (oper.equals("addRole")) {
	    if (!addRole(uc)) {
		uc.showError("添加角色失败!");
	    } else {
		uc.showError("添加角色成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008036");
	}else if ("editReqLevel".equals(oper)) {
	    // Unlike the other branches, this one compares with "editReqLevel".equals(oper), but oper
	    // has already been dereferenced by the earlier branches.
	    if (!endit_Req_level(uc)) {
		uc.showError("保存需求有效性查询失败!");
	    } else {
		uc.showError("保存成功!");
	    }
	    uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=008033");
	}
	// The return value is always true. Whether the operation worked is shown only through the
	// messages above.
	return true;
    }
   public List queryUserNotInCurrentProject(IUserContext uc) {
        Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            // {u.*} lets Hibernate expand the alias into the columns of UserTable. The query picks
            // enabled users whose access_level is not 7 and who are not yet members of the
            // project.
            String sql="select {u.*} from user_table u where u.enabled = 1 and u.access_level != 7 and u.id not in (" +
            		"select pult.user_id from project_user_list_table pult where pult.project_id = :projectId)";
            SQLQuery query=session.createSQLQuery(sql);
            query.addEntity("u", UserTable.class);
            query.setInteger("projectId", project_table_id);
            List custom_field_list=query.list();
            return custom_field_list;
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            if (null != session)
                session.close();
        }
        return Collections.emptyList();
    }
    
   public List queryUserInCurrentProject(IUserContext uc) {
       Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
       Session session = null;
       try {
           session = HibernateSessionFactory.getSession();
           // Only enabled members are returned. A disabled user who still has a membership row is
           // left out.
           String sql="select {u.*} from user_table u inner join project_user_list_table pult on u.id = pult.user_id where pult.project_id = :projectId  and u.enabled = 1";
           SQLQuery query=session.createSQLQuery(sql);
           query.addEntity("u", UserTable.class);
           query.setInteger("projectId", project_table_id);
           List custom_field_list=query.list();
           return custom_field_list;
       } catch (Exception e) {
           log.error(e.getMessage());
       } finally {
           if (null != session)
               session.close();
       }
       return Collections.emptyList();
   }
    
    public List queryCustomFieldNotInCurrentProject(IUserContext uc) {
        Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            // Returns the custom fields not yet linked to the project, which are the candidates
            // for add_customfield_proj.
            String sql="select {cft.*} from custom_field_table cft where cft.id not in (" +
            		"select cfpt.field_id from custom_field_project_table cfpt where cfpt.project_id = :projectId)";
            SQLQuery query=session.createSQLQuery(sql);
            query.addEntity("cft", CustomFieldTable.class);
            query.setInteger("projectId", project_table_id);
            List custom_field_list=query.list();
            return custom_field_list;
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            if (null != session)
                session.close();
        }
        return Collections.emptyList();
    }
    
    public List queryCustomFieldInCurrentProject(IUserContext uc) {
        Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            // With two addEntity calls, each element of the list is an Object[] holding a
            // CustomFieldTable and a CustomFieldProjectTable, with the link row carrying the
            // sequence.
            String sql="select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  where cfpt.project_id = :projectId";
            SQLQuery query=session.createSQLQuery(sql);
            query.addEntity("cft", CustomFieldTable.class);
            query.addEntity("cfpt", CustomFieldProjectTable.class);
            query.setInteger("projectId", project_table_id);
            List custom_field_list=query.list();
            return custom_field_list;
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            if (null != session)
                session.close();
        }
        return Collections.emptyList();
    }
    public synchronized boolean profadd(IUserContext uc) {
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            ProjectProfileTable up = new ProjectProfileTable();
	    HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();
	    // The project id is read from the HTTP session attribute currentProjectId, not from a form
	    // field. If the attribute is missing, parseInt receives null and throws, so the method
	    // returns false.
	    up.setProjectId(Integer.parseInt((String)httpSession.getAttribute("currentProjectId")));
            up.setOsBuild(uc.getField("user_profile_table_os_build").getValue());
            up.setPlatform(uc.getField("user_profile_table_platform").getValue());
            up.setOs(uc.getField("user_profile_table_os").getValue());
            up.setDescription(uc.getField("user_profile_table_description").getValue());
            
            // The duplicate check compares platform, os and osBuild across all profiles without a
            // project filter, so a match in any project blocks the save.
            String Hql = "from ProjectProfileTable ppt where ppt.platform=? and ppt.os=? and ppt.osBuild=?";
            Query q = session.createQuery(Hql);
            q.setString(0, uc.getField("user_profile_table_platform").getValue());
            q.setString(1, uc.getField("user_profile_table_os").getValue());
            q.setString(2, uc.getField("user_profile_table_os_build").getValue());
            List listppt = q.list();
            if (listppt.size() > 0) {
        	tx.rollback();
        	return false;
            }
            
            session.save(up);
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            log.error(ex.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }
        }
        return true;
    }
    
    public boolean delete_profile_proj(IUserContext uc) {
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            ProjectProfileTable ppt = new ProjectProfileTable();
            // An HQL bulk delete removes the profile by id without loading it, and the count of
            // deleted rows is not checked.
            String hql = "delete from ProjectProfileTable ppt where ppt.id=?";
            Query q = session.createQuery(hql);
            q.setInteger(0, Integer.parseInt(uc.getField("user_profile_table_id").getValue()));
            q.executeUpdate();
            tx.commit();
        } catch (Exception ex) {
            if (tx != null)
                tx.rollback();
            log.error(ex.getMessage());
            return false;
        } finally {
            if (null != session) {
                session.close();
            }
        }
        return true;
    }
    public boolean delete_all_profile_proj(IUserContext uc) {
	Integer project_table_id = Integer.parseInt(uc.getField("project_table_id").getValue());
	Session session = null;
	Transaction tx = null;
	try {
	    session = HibernateSessionFactory.getSession();
	    tx = session.beginTransaction();
	    // Removes every profile of the project with one HQL bulk delete inside the transaction.
	    String HQL = "delete from ProjectProfileTable ppt where ppt.projectId =?";
	    Query query = session.createQuery(HQL);
	    query.setInteger(0, project_table_id);
	    query.executeUpdate();
	    tx.commit();
	} catch (Exception ex) {
	    if (tx != null)
		tx.rollback();
	    log.error(ex.getMessage());
	    return false;
	} finally {
	    if (null != session) {
		session.close();
	    }
	}
	return true;
    }
    
    public String queryByProjectId(String project_id){
		Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
	    	// Joins project_table with the project table through jbts_Project_Id. Returns the
	    	// first name found, or "" when nothing matches or on an exception.
	    	String sql = "SELECT p.name FROM project_table p,project a where a.id=? and p.id=a.jbts_Project_Id";
            List list = session.createSQLQuery(sql).setString(0, project_id).list();
            if (list != null && list.size() > 0){
        		return (String)list.get(0);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            if (null != session) {
            	session.close();
            }

        }
        return ""; 
    }
    public int queryByProject(String project_id){
	Session session = null;
	try {
	    session = HibernateSessionFactory.getSession();
	    	String sql = "SELECT p.id FROM project_table p,project a where a.id=? and p.id=a.jbts_Project_Id";
	    List list = session.createSQLQuery(sql).setString(0, project_id).list();
	    if (list != null && list.size() > 0){
		// Casting the Object to int works only if the driver returns an Integer for p.id. Any
		// other type throws ClassCastException, which the catch turns into 0.
		return (int)(list.get(0));
	    }
	    // The results are kept apart: -1 means no matching row, and the 0 returned after the catch
	    // means the query or the cast failed.
	    return -1;
	} catch (Exception e) {
	    log.error(e.getMessage());
	} finally {
	    if (null != session) {
		session.close();
	    }

	}
	return 0; 
    }
    
    
    private String orderClause(String ordercol, String order) {
        // A null or empty column name is rejected at once with a HibernateException, which the
        // allProj methods catch and log.
        if (ordercol == null || ordercol.length() == 0) {
            throw new HibernateException("invalid order column: " + ordercol);
        }
        // The limit -1 keeps empty parts, so "name." and "a..b" fail. Each part must be a Java
        // identifier; for example, "name desc" fails because a space is not an identifier
        // character.
        for (String part : ordercol.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                throw new HibernateException("invalid order column: " + ordercol);
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    throw new HibernateException("invalid order column: " + ordercol);
                }
            }
        }
        // The direction may be empty, asc or desc in any case, with surrounding spaces trimmed.
        // Any other word is rejected.
        String dir = order == null ? "" : order.trim();
        if (dir.length() > 0 && !"asc".equalsIgnoreCase(dir) && !"desc".equalsIgnoreCase(dir)) {
            throw new HibernateException("invalid order direction: " + order);
        }
        // For example, ("name", "DESC") gives "p.name DESC", and ("a.b", null) gives "p.a.b " with
        // a trailing space, which HQL accepts.
        return "p." + ordercol + " " + dir;
    }

    /**
     * ITXBean hook. Here it does nothing and returns false.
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

    public void refresh(IUserContext uc) {
        // Blanks the seven project fields. The same set is cleared in query when the project id is
        // not found.
        uc.getField("project_table_name").setValue("");
        uc.getField("project_table_status").setValue("");
        uc.getField("project_table_enabled").setValue("");
        uc.getField("project_table_view_state").setValue("");
        uc.getField("project_table_access_min").setValue("");
        uc.getField("project_table_file_path").setValue("");
        uc.getField("project_table_description").setValue("");
    }

    /***
     * 查询单个项目信息并填入字段
     */
    public void queryOne(IUserContext uc) {
        // Fields are cleared first, so a new row or a failed lookup leaves an empty form instead
        // of values from an earlier project.
        refresh(uc); // 清空所有字段
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            ProjectTable project = new ProjectTable();
            String prjId = uc.getField("project_table_id").getValue();
            if (prjId == null || prjId.equals("")) { // 新增行
               
            }else{ // 修改行 
                // If no project has this id, project is null and the first getter throws. The
                // catch logs the error and the fields stay cleared.
                project = (ProjectTable) session.get(ProjectTable.class,
		        Integer.parseInt(uc.getField("project_table_id").getValue()));
                    uc.getField("project_table_name").setValue(project.getName());
                    uc.getField("project_table_status").setValue(String.valueOf(project.getStatus()));
                    uc.getField("project_table_enabled").setValue(String.valueOf(project.getEnabled()));
                    uc.getField("project_table_view_state").setValue(String.valueOf(project.getViewState()));
                    uc.getField("project_table_access_min").setValue(String.valueOf(project.getAccessMin()));
                    uc.getField("project_table_description").setValue(project.getDescription());
                }
            } catch (Exception e) {
                log.error(e.getMessage());
                return;
            } finally {
                if (null != session)
                    session.close();
            }
        }

    public boolean setDef(IUserContext uc) throws Exception {
        String func_code = uc.getField("func_code").getValue();
        // Only func_code 008031 loads a project into the form, and the other two codes do nothing.
        // A null func_code throws NullPointerException, which the throws clause lets through to
        // the caller.
        if (func_code.equals("008030")) {
        	
        } else if (func_code.equals("008031")){
        	queryOne(uc);
        } else if (func_code.equals("008032")){
        	
        }
        return true;
    }
}
