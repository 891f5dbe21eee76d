/*
 * Handles the function-permission page: submit reads the oper field, routes to add, update,
 * delete, bulk delete or template import of priority_table rows, then reports the outcome through
 * showError and sets the page URL. Single-row add, update and delete go through Hibernate entities
 * inside a transaction, while import and bulk delete run SQL on the session's JDBC connection with
 * autocommit off. The current project comes from the HTTP session attribute currentProjectId, and
 * the role, name, key and field values come from user context fields. updatePriority separately
 * marks a role's in-memory applications against the submitted form.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.PriorityTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Application;
import com.lormeria.cbod.priority.Priority;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ManagePriority implements ITXBean {

	/**添加已经修改的功能权限和功能权限的值到map中*/
	public boolean updatePriority(IUserContext uc) {
		 // Works in two passes over the role's application map, keyed by application name. The
		 // first pass clears every priority value and sets flag "1" when the form holds a
		 // parameter of that name and "0" otherwise, marking isChange only when the flag differs
		 // from the stored one.
		 HttpServletRequest request = ((UserContext)uc).gethttpServletRequest();
		 Integer current_role_id = Integer.parseInt(request.getParameter("current_role_id"));
		 Map paraMap = request.getParameterMap();
		 HashMap<String, Application> application_map = Priority.getRoleById(current_role_id,-1).getAppMap();
		 for (Application application : application_map.values()) {
			 application.setPriorityValue(0);
			 String flag = (request.getParameter(application.getAppName()) == null ? "0" : "1");
			 if(!flag.equals(application.getFlag())){
				 application.setIsChange(1);
				 application.setFlag(flag);
			 }
		}
	
        // The second pass gives each application named by a form parameter the first value of that
        // parameter as its priority, so a multi-valued parameter ["3","5"] yields 3. A non-integer
        // value throws NumberFormatException out of the method after the first pass has already
        // changed the map.
        Iterator iter = paraMap.entrySet().iterator();
        while (iter.hasNext()) { 
	           Map.Entry<String, Object> param = (Map.Entry)iter.next();
	           String name = param.getKey();
	           Object value = (Object)param.getValue();
	           String newvalue = "0";
	           if(value instanceof String[]){
	        	   newvalue = ((String[]) value)[0];
	           }else if(value instanceof String){
	        	   newvalue = (String) value;
	           }
	           if(application_map.containsKey(name)){
	             Application oldApp = application_map.get(name);
	             oldApp.setPriorityValue(Integer.parseInt(newvalue));
	             // The entry already holds oldApp, so this put leaves the map's contents
	             // unchanged; the new value lives in the object itself.
	             application_map.put(name, oldApp);
	        	}
	    }
        // Always true; no database work happens here.
        return true;
	}
	
	/**
	 * 修改管理功能权限
	 * @param uc
	 * @return
	 */
	private boolean modifyPriority(IUserContext uc) {
		
		// Returns false on success and true on failure, which submit inverts when choosing its
		// message.
		boolean flag = false;
		Session session = null;
		Transaction tx = null;
		String roleStr = null;
        try {
           session = HibernateSessionFactory.getSession();
           tx = session.beginTransaction();
           String fun_group_pk_id = uc.getField("fun_group_pk_id").getValue();
  		   // session.load does not query here; a missing id surfaces as ObjectNotFoundException, a
  		   // HibernateException, when the proxy is first used, and the catch below turns that into
  		   // a failure.
  		   PriorityTable prior = (PriorityTable)session.load(PriorityTable.class, Integer.parseInt(fun_group_pk_id));
  		   if(prior != null){
  			   String current_role_id = uc.getField("current_role_id").getValue();
	  		   prior.setFunGroupName(uc.getField("fun_group_name").getValue());
	           prior.setAccess_level(Integer.parseInt(current_role_id));
	           prior.setPriority_field(uc.getField("priority_field").getValue());
        	   session.update(prior);
  		   }
          	
           tx.commit();
        } catch (HibernateException he) {
           flag = true;
           if(tx != null){
        	 tx.rollback();
           }
          he.printStackTrace();
        } finally {
          if((session != null) && session.isOpen()){
        	  session.close();
          }
       }
      return flag;
	}

	/**
	 * 添加管理功能权限
	 * @param uc
	 * @return
	 */
	private int addPriority(IUserContext uc) {
		/*1.判断是否存在重复的Name；
		2.向表中插入记录；
*/
		Session session = null;
		// Returns 0 on success, 1 when Hibernate fails and 2 when the name already exists in the
		// current project; submit maps each to its own message.
		Transaction tx = null;
		String roleStr = null;
       try {
          session = HibernateSessionFactory.getSession();
          tx = session.beginTransaction();
          PriorityTable prior = new PriorityTable();
  		  String current_role_id = uc.getField("current_role_id").getValue();
  		  String fun_group_name = uc.getField("fun_group_name").getValue();
  		  // The project comes from the HTTP session, not the form; a missing attribute makes
  		  // parseInt throw NumberFormatException, which the catch does not handle.
  		  String currentProjectId = (String)((UserContext)uc).gethttpServletRequest().getSession().getAttribute("currentProjectId");
  		  //判断项目中是否存在此功能名称
  		   List list = session.createQuery("from PriorityTable where funGroupName=? and projectId=?")
  		     				.setString(0, fun_group_name)
  		     				.setInteger(1, Integer.parseInt(currentProjectId))
  		     				.list();
  		     			
  		     // A name is checked only within the current project, so the same name in another
  		     // project does not block the insert.
  		     if(list != null && list.size()>0){
  		        return 2;
  		     }
  		      prior.setAccess_level(Integer.parseInt(current_role_id));
  		      prior.setFunGroupName(fun_group_name);
  		      prior.setProjectId(Integer.parseInt(currentProjectId));
  		      prior.setIsDefault(0);
  		      prior.setPriority_field(uc.getField("priority_field").getValue());
          	  session.save(prior);
          	  // flush sends the insert before commit; after commit the generated pkid is copied
          	  // into fun_group_pk_id so submit can put it in the redirect URL.
          	  session.flush();
           tx.commit();
           uc.getField("fun_group_pk_id").setValue(prior.getPkid());
       } catch (HibernateException he) {
          if(tx != null){
        	 tx.rollback();
          }
          he.printStackTrace();
          // The finally block still closes the session after this return and after the one for a
          // duplicate name.
          return 1;
       } finally {
          if((session != null) && session.isOpen()){
        	  session.close();
          }
     }
     return 0;
	}
	
	private boolean delfyPriority(IUserContext uc) {
		
		// Same flag convention as modifyPriority: false means the row was deleted.
		boolean flag = false;
		Session session = null;
		Transaction tx = null;
		String roleStr = null;
       try {
          session = HibernateSessionFactory.getSession();
          tx = session.beginTransaction();
          String fun_group_pk_id = uc.getField("fun_group_pk_id").getValue();
 		  PriorityTable prior = (PriorityTable)session.load(PriorityTable.class, Integer.parseInt(fun_group_pk_id));
 		 if(prior != null){
 			 session.delete(prior);
 		 }
          tx.commit();
          // Clearing the name and key after commit leaves the page with no selected function; on
          // failure they keep their values.
          uc.getField("fun_group_name").setValue("");
          uc.getField("fun_group_pk_id").setValue("");
       } catch (HibernateException he) {
          flag = true;
          if(tx != null){
        	 tx.rollback();
          }
         he.printStackTrace();
       } finally {
         if((session != null) && session.isOpen()){
       	  session.close();
         }
      }
     return flag;
	}
	
	/**
	 * 导入功能模板：
	 * 如果当前项目中已有与模板同名的功能，把这些名称返回给前台；
	 * 否则把模板中的功能插入当前项目。
	 */
	private boolean importPriority(IUserContext uc) {
		
		// Returns true both when names clash, after showError has set the list, and when no
		// project is set; submit adds the generic failure text only if no error message is
		// present.
		boolean flag = false;
		Session session = null;
		Connection conn=null;
        PreparedStatement pstmt=null;
        ResultSet rset=null;
       try {
          session = HibernateSessionFactory.getSession();
          conn=session.connection(); 
          // With autocommit off, the insert below takes effect only at conn.commit().
          conn.setAutoCommit( false );
          String projectId = (String)((UserContext)uc).gethttpServletRequest().getSession().getAttribute("currentProjectId");
          //判断是否名称相同，如果相同就返回给前台，通知操作人员相同的功能名称
          if (projectId != null && !"".equals(projectId)) { 
	          // Finds template rows (project_id -1) whose names already occur in the current
	          // project, leaving out the current project's row with pk_id 1.
	          String sql = "select fun_group_name from priority_table where fun_group_name in (select fun_group_name from priority_table where project_id = ? and pk_id != 1) and project_id = -1";
	          pstmt=conn.prepareStatement(sql);
			  pstmt.setInt(1,Integer.parseInt(projectId));
			  rset=pstmt.executeQuery();
			  StringBuffer returnStr = new StringBuffer();
			  // The first name gets the prefix and each later one follows a ";": names A and B
			  // give "功能名称已存在:A;B;", and the trailing ";" is then dropped.
			  if(rset.next()){
				  returnStr.append("功能名称已存在:").append(rset.getString(1)).append(";");
			  }
			  while(rset.next()){
				  returnStr.append(rset.getString(1)).append(";");
			  }
			  if (returnStr.length() > 0) {
				 returnStr.deleteCharAt(returnStr.length() - 1);
				 uc.showError(returnStr.toString());
				 return true;
			 }
			 //执行导入操作
			 sql = "insert into priority_table select 0,?,priority_field,fun_group_name,remark,access_level,0 from priority_table where project_id = -1 and pk_id != 1";
			 pstmt=conn.prepareStatement(sql);
			 pstmt.setInt(1,Integer.parseInt(projectId));
			 pstmt.execute();
			 conn.commit();
          } else {
        	 return true;
          }
       } catch (HibernateException he) {
          flag = true;
         he.printStackTrace();
       } catch (SQLException e) {
    	flag = true;
        e.printStackTrace();
       }finally {
         //关闭连接
    	 try {
				// Statement and connection are closed before the session; a failure while closing
				// is only printed.
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
         if((session != null) && session.isOpen()){
       	  session.close();
         }
      }
     return flag;
	}
	
	/**
	 * 删除选择的，功能集合
	 */
	public boolean deleteSelectedFunGroup(IUserContext uc){
		// Same failure-flag convention; it returns false without touching the database when no
		// current project is set.
		boolean flag = false;
		Session session = null;
		Connection conn=null;
        PreparedStatement pstmt=null;
        try {
           session = HibernateSessionFactory.getSession();
           conn=session.connection(); 
           conn.setAutoCommit( false );
           String projectId = (String)((UserContext)uc).gethttpServletRequest().getSession().getAttribute("currentProjectId");
           if (projectId != null && !"".equals(projectId)) { 
	           // fun_group_pk_id holds the selected keys joined by ";". An empty value splits into
	           // one empty string, which parseInt rejects with an uncaught NumberFormatException.
	           String[] pkids = uc.getField("fun_group_pk_id").getValue().split(";");
	           if (pkids != null && pkids.length > 0) {
	        	  //执行删除操作
	    		  StringBuffer sql = new StringBuffer();
	  			  // The list starts with -1 so every key can be appended after a comma; keys "3;7"
	  			  // build "in (-1,3,7)". Each key passes through parseInt, so only integers reach
	  			  // the SQL text.
	  			  sql.append("delete from priority_table where pk_id in (-1");
	              for (int i = 0; i < pkids.length; i++){
	            	  sql.append(",").append(Integer.parseInt(pkids[i]));
	              }
	              // The project condition limits the delete to rows of the current project even if
	              // a listed key belongs to another one.
	              sql.append(") and project_Id = ?");
	              pstmt=conn.prepareStatement(sql.toString());
	              pstmt.setString(1, projectId);
	  			  pstmt.execute();
	  			  conn.commit();
	           } else {
	        	  return true;
	           }
           } else {
        	 return false;
           }
        } catch (HibernateException he) {
           flag = true;
          he.printStackTrace();
        } catch (SQLException e) {
     	   flag = true;
           e.printStackTrace();
        }finally {
        	//关闭连接
        	try {
   				if (pstmt != null) {
   					pstmt.close();
   					pstmt = null;
   				}
   				if (conn != null) {
   					conn.close();
   					conn = null;
   				}
   			} catch (SQLException e1) {
   				e1.printStackTrace();
   			}
          if((session != null) && session.isOpen()){
        	  session.close();
          }
       }
      return flag;
	}

	public boolean afterTx(IUserContext uc) throws Exception {
		return false;
	}

	public String getTxCode() {
		
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	/**
	 * 首次进入页面（未切换角色）时设置默认的角色
	 * 
	 */
	public boolean setDef(IUserContext uc) throws Exception {
		// Unless the request carries changerole=1, the role field is set to "8" on every call, so
		// a freshly opened page shows that role.
		HttpServletRequest request = ((UserContext)uc).gethttpServletRequest();
		String changerole = request.getParameter("changerole");
		if(changerole == null || !changerole.equals("1")){
			uc.getField("current_role_id").setValue("8");
		}
		return true;
	}

	/**
	 *根据传进来的oper参数执行对应的功能权限操作，
	 *并设置返回的页面。
	 */
	public boolean submit(IUserContext uc) throws Exception {
		 // oper "changerole" skips every operation and only resets the page URL; unrecognised
		 // values do the same.
		 String oper = uc.getField("oper").getValue();
		 if(!oper.equals("changerole")){
		 if(oper.equals("updatepriority")){
			 // The helper returns false on success, so the negation picks the success text.
			 if(!modifyPriority(uc)){
				 uc.showError("功能更新成功!");
			 }else{
				 uc.showError("功能更新失败!");
			 }
		 }else if("addpriority".equals(oper)){
			 int flag = addPriority(uc);
			 switch(flag){
			 case 0 :uc.showError("功能添加成功!");
			 break;
			 case 1 :uc.showError("功能添加失败!");
			 break;
			 case 2 :uc.showError("功能名称已存在!");
			 break;
			 }
			 // Add returns here with its own URL carrying the key field, so the page reopens on
			 // that function.
			 uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&sys_ifsave=1"+"&fun_group_pk_id="+uc.getField("fun_group_pk_id").getValue());
				return true;
		 }else if("delpriority".equals(oper)){
			 if(!delfyPriority(uc)){
				 uc.showError("功能删除成功!");
			 }else{
				 uc.showError("功能删除失败!");
			 }
		 }else if("importPriority".equals(oper)){
			 //导入整个功能模板，注：要查找出不能重复的功能名称。
			 if(!importPriority(uc)){
				 uc.showError("功能模板导入成功!");
			 }else{
				 // importPriority may already have shown the list of clashing names; the generic
				 // failure text is added only when no error message exists yet.
				 if("".equals(((UserContext)uc).getErrorMsg())){
					 uc.showError("功能模板导入失败!");
				 }
			 }
		 }else if("deleteSelectedFunGroup".equals(oper)){
			 if(!deleteSelectedFunGroup(uc)){
				 uc.showError("功能删除成功!");
			 }else{
				 uc.showError("功能删除失败!");
			 }
		 }
		 }
		// Every path except add reloads the page without a key.
		uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&sys_ifsave=1");
		return true;
	}
	
}
