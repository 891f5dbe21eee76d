/*
 * Manages custom field definitions stored as CustomFieldTable rows: adding, loading into the form,
 * updating, deleting one or many, counting, and listing them ten per page. submit dispatches on
 * the "oper" field to the write and load methods, shows a result message and sets the next page
 * URL with a func_code. setDef fills the form through query before a screen is shown. Each method
 * opens its own Hibernate session and closes it in finally, and values move between the entity and
 * named context fields, with numbers parsed from strings. Failures are logged and become false, an
 * empty list or zero.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Customfield.java
 * Admin自定义字段
 */

public class Customfield implements ITXBean { 
	Logger log = Logger.getLogger(Customfield.class);
	/**
	 * 添加自定义字段数据
	 * @param uc
	 * @return
	 */
	public synchronized boolean add(IUserContext uc){	
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			
			CustomFieldTable user = new CustomFieldTable();
			user.setName(uc.getField("custom_field_table_name").getValue());
			user.setType(Short.parseShort(uc.getField("custom_field_table_type").getValue()));
			user.setPossibleValues(uc.getField("custom_field_table_possible_values").getValue());
			user.setDefaultValue(uc.getField("custom_field_table_default_value").getValue());
			user.setValidRegexp(uc.getField("custom_field_table_valid_regexp").getValue());
			user.setAccessLevelR(Short.parseShort("1")); //默认-高级用户
			user.setAccessLevelRw(Short.parseShort(uc.getField("user_table_access_level").getValue()));
			user.setAccessLevelRw(Short.parseShort(uc.getField("user_table_access_level").getValue()));
			user.setLengthMin(Integer.parseInt(uc.getField("custom_field_table_length_min").getValue()));
			user.setLengthMax(Integer.parseInt(uc.getField("custom_field_table_length_max").getValue()));
			// The require and display flags are fixed at 1 for every new field, whatever the form
			// holds.
			user.setRequireClosed(Byte.parseByte("1"));
			user.setRequireReport(Byte.parseByte("1"));
			user.setRequireResolved(Byte.parseByte("1"));
			user.setRequireUpdate(Byte.parseByte("1"));
			user.setDisplayClosed(Byte.parseByte("1"));
			user.setDisplayReport(Byte.parseByte("1"));
			user.setDisplayResolved(Byte.parseByte("1"));
			user.setDisplayUpdate(Byte.parseByte("1"));

			String customFieldName =  uc.getField("custom_field_table_name").getValue();
            // The name is matched exactly through a bound positional parameter, inside the same
            // transaction that would save the row.
            String Hql = "from CustomFieldTable cft where cft.name=?";
            Query q = session.createQuery(Hql);
            q.setString(0,customFieldName);
            List userlist = q.list(); 
           
            // Returning here skips save and commit, and finally still closes the session. Because
            // add is synchronized, two calls on the same instance cannot both pass this check
            // before one of them saves, though calls on other instances are not covered.
            if(userlist.size()>0){          	
            	/* 如果已有同名自定义字段，则不保存 */
            	return false;
            }
            
			session.save(user);			                    
			tx.commit();
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			log.error(ex.getMessage()+"ddddd");
			return false;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return true;
	}
	public boolean query(IUserContext uc){
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			TField custom_field_id = uc.getField("custom_field_table_id");
			// A missing or empty id is replaced by "0" in the form and reported as false without
			// querying the database.
			if((custom_field_id.getValue()==null)||(custom_field_id.getValue().length()==0)){
				custom_field_id.setValue("0");
				return false;
			}

			CustomFieldTable cft = null;
			// get returns null when no row has this id, which the next branch handles; a
			// non-numeric id throws and ends in the catch.
			cft = (CustomFieldTable) session.get(CustomFieldTable.class, Integer.parseInt(custom_field_id.getValue()));
			if (cft == null) {
				// With no row found, the text and length fields are blanked and false is returned;
				// the type field keeps its previous value.
				uc.getField("custom_field_table_name").setValue("");
				uc.getField("custom_field_table_possible_values").setValue(""); 
				uc.getField("custom_field_table_default_value").setValue(""); 
				uc.getField("custom_field_table_valid_regexp").setValue(""); 

				uc.getField("custom_field_table_access_level_rw").setValue(""); 
				uc.getField("custom_field_table_length_min").setValue("");
				uc.getField("custom_field_table_length_max").setValue("");

				return false;
			}
			
			uc.getField("custom_field_table_name").setValue(cft.getName()); 
			uc.getField("custom_field_table_type").setValue(cft.getType());
			uc.getField("custom_field_table_possible_values").setValue(cft.getPossibleValues()); 
			uc.getField("custom_field_table_default_value").setValue(cft.getDefaultValue()); 
			uc.getField("custom_field_table_valid_regexp").setValue(cft.getValidRegexp()); 

			uc.getField("custom_field_table_access_level_rw").setValue(cft.getAccessLevelRw()); 
			uc.getField("custom_field_table_length_min").setValue(cft.getLengthMin());
			uc.getField("custom_field_table_length_max").setValue(cft.getLengthMax());				
		} catch (Exception e) {
			log.error(e.getMessage());
			
			return false;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return true;
	}
	public boolean myupdate(IUserContext uc){
		Session session = null;
		Transaction tx = null;
        try{
        	session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
                      
            /*更改自定义字段信息*/
            CustomFieldTable cft = (CustomFieldTable) session.load(CustomFieldTable.class, Integer.parseInt(uc.getField("custom_field_table_id").getValue()));
            // load returns a proxy without checking the row, so a missing id first fails here,
            // when the proxy is touched, and the catch rolls back and returns false.
            cft.setName(uc.getField("custom_field_table_name").getValue());
			cft.setType(Short.parseShort(uc.getField("custom_field_table_type").getValue()));
			cft.setPossibleValues(uc.getField("custom_field_table_possible_values").getValue());
			cft.setDefaultValue(uc.getField("custom_field_table_default_value").getValue());
			cft.setValidRegexp(uc.getField("custom_field_table_valid_regexp").getValue());
			cft.setAccessLevelR(Short.parseShort("1")); //默认-高级用户
			// Unlike add, the access level comes from custom_field_table_access_level_rw, the same
			// field query fills.
			cft.setAccessLevelRw(Short.parseShort(uc.getField("custom_field_table_access_level_rw").getValue()));
			cft.setLengthMin(Integer.parseInt(uc.getField("custom_field_table_length_min").getValue()));
			cft.setLengthMax(Integer.parseInt(uc.getField("custom_field_table_length_max").getValue()));
			
			// These flags are forced to 1 on each update, overwriting whatever was stored.
			cft.setAdvanced(Byte.parseByte("1"));
			cft.setDisplayReport(Byte.parseByte("1"));
			cft.setDisplayUpdate(Byte.parseByte("1"));
			cft.setDisplayClosed(Byte.parseByte("1"));
			cft.setDisplayResolved(Byte.parseByte("1"));

			cft.setRequireReport(Byte.parseByte("1"));
			cft.setRequireUpdate(Byte.parseByte("1"));
			cft.setDisplayResolved(Byte.parseByte("1"));
			cft.setRequireClosed(Byte.parseByte("1"));		
	        session.update(cft);     
			tx.commit();
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			log.error(ex.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return true;
	}
	public boolean mydelete(IUserContext uc){
        // An HQL bulk delete runs straight against the table; the affected-row count is not
        // checked, so an id with no row still yields true.
        final String delete = "delete from CustomFieldTable cft where cft.id =?";
        Session session = null;
		Transaction tx = null;
		
        try {
        	session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            Query q = session.createQuery(delete);
            q.setInteger(0,Integer.parseInt(uc.getField("custom_field_table_id").getValue()));
            q.executeUpdate(); 
            tx.commit();
			
        } catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			log.error(ex.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return true;
	}
	public boolean allMyDelete(IUserContext uc){
        final String delete = "delete from CustomFieldTable cft where cft.id =?";
        Session session = null;
		Transaction tx = null;
		
        try {
        	session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
            
            // Ids arrive as one comma-separated string, for example "3,7,12", which gives three
            // deletes in one transaction. A part that is not a number, such as the empty middle
            // part of "3,,7", throws and rolls back the deletes already run.
            String[] strID=uc.getField("custom_field_50").getValue().split(",");
            if(strID.length>0){
            	for(int i=0;i<strID.length;i++){
	            	Query q = session.createQuery(delete);
	    			q.setInteger(0,Integer.parseInt(strID[i]));
	    			q.executeUpdate();
            	}
			}
           
            tx.commit();
			
        } catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			log.error(ex.getMessage());
			return false;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		return true;
	}
	/**
	 * 按id查询自定义字段
	 * @param field_id
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	public List fieldall(int field_id) {
		Session session = null;
		// The list is only replaced when the query succeeds, so a failure returns this empty list
		// rather than null.
		List list = Collections.emptyList();
 
		try {
			session = HibernateSessionFactory.getSession();
			Query q = session.createQuery("from CustomFieldTable c where c.id=:fieldid");
			q.setInteger("fieldid", field_id);
			list =q.list();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}finally{
			if(session != null){
				session.close();
			}
		}
		return list;
	}
	
	/**
	 * 得到全部的customfield字段
	 * 
	 * @param uc
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List customfield(IUserContext uc) {
		Session session = null;
		List list = Collections.emptyList();
 
		try {
			session = HibernateSessionFactory.getSession();
			Query q1 =session.createQuery("select count(*) from CustomFieldTable");      //统计总数   
			Integer resultCount = (Integer) q1.uniqueResult();
	        
	        // A missing page index defaults to 1 and is written back so the page shows it.
	        Integer pageIndex = uc.getField("pageIndex").getIntegerValue();
	        if (pageIndex==null){
	        	pageIndex=1;
	        	uc.getField("pageIndex").setIntegerValue(pageIndex);
	        }

	        /* 计算总的页数 */
	        Integer pageSize=10;
	        // Page count is the ceiling of rows over page size: 23 rows give 23 / 10 = 2 with
	        // remainder 3, so 3 pages; 0 rows give 0 pages.
	        int pageCount = resultCount / pageSize;
	        if ((resultCount % pageSize) > 0){
	        	pageCount++;
	        }
	        uc.getField("pageCount").setIntegerValue(pageCount);
	        
	        // head is 1 on the first page or below. A page index under 1 is raised by one only in
	        // the context field, while the local pageIndex used for the offset stays as it was.
	        if(pageIndex<=1){
				uc.getField("head").setIntegerValue(1);
				if (pageIndex<1){
					uc.getField("pageIndex").setIntegerValue(pageIndex+1); //当前页避免负数
				}
			}else{
				uc.getField("head").setIntegerValue(0);
			}
			// tail is 1 at or past the last page. With an empty table pageCount is 0, so page 1
			// sets both head and tail and lowers the context pageIndex to 0.
			if(pageIndex>=pageCount){
				uc.getField("tail").setIntegerValue(1);
				if(pageIndex>pageCount){
					uc.getField("pageIndex").setIntegerValue(pageIndex-1); //当前页避免超过总页数
				}
			}else {
				uc.getField("tail").setIntegerValue(0);
			}
	          
	        
	        //计算FirstResult 取决于PageIndex和PageSize  
	        int firstResult = (pageIndex-1) * pageSize;  
	        //计算MaxResults 取决于PageSize  
	        int maxResult = pageSize;
	        
			// Page 3 gives firstResult (3 - 1) * 10 = 20 and returns rows 21 to 30. The query has
			// no order by, so which rows form a page follows the database's row order.
			Query q =session.createQuery("from CustomFieldTable");			
			list =q.setFirstResult(firstResult).setMaxResults(maxResult).list();
		} catch (Exception ex){
			// On failure the list stays empty, though pageIndex, pageCount, head and tail may
			// already have been set.
			log.error(ex.getMessage());
		}finally{
			if(session != null){
				session.close();
			}
		}
		return list;
	}
	@SuppressWarnings("unchecked")
	public int countCustom(){
		Session session = null;
		int resultCount=0;
		try {
			session = HibernateSessionFactory.getSession();
			Query q1 =session.createQuery("select count(*) from CustomFieldTable");      //统计总数   
			// A failed count is logged and leaves 0, the same result as an empty table.
			resultCount = (Integer) q1.uniqueResult();
		} catch (Exception ex){
			log.error(ex.getMessage());
		}finally{
			if(session != null){
				session.close();
			}
		}
		return resultCount;
	}

	@Override
	public boolean afterTx(IUserContext uc) throws Exception{
		return false;
	}

	@Override
	public String getTxCode() {
		return null;
	}

	@Override
	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	@Override
	public boolean setDef(IUserContext uc) throws Exception {
		// query fills the form from custom_field_table_id; its false result is ignored, so a
		// missing row still lets setDef return true.
		query(uc);
		
		// For func_code 008051, the screen that submit's add branch returns to, the fields are
		// blanked so the form starts empty; a null func_code throws.
		if(uc.getField("func_code").getValue().equals("008051")){
			uc.getField("custom_field_table_name").setValue("");
			uc.getField("custom_field_table_possible_values").setValue(""); 
			uc.getField("custom_field_table_default_value").setValue(""); 
			uc.getField("custom_field_table_valid_regexp").setValue("");   
			uc.getField("custom_field_table_access_level_rw").setValue(""); 
			uc.getField("custom_field_table_length_min").setValue("");
			uc.getField("custom_field_table_length_max").setValue("");
		}
		return true;
	}

	@Override
	public boolean submit(IUserContext uc) throws Exception {
		String oper = uc.getField("oper").getValue();
		log.debug("oper:" + oper);
		// Each branch reports through showError for both success and failure, then picks the
		// screen to show next. An unrecognised oper does nothing, and submit returns true in every
		// case that does not throw.
		if(oper.equals("add")){
			if(!this.add(uc)){
				uc.showError("添加自定义失败,已经含有该自定义名称!");
			}else{
				uc.showError("添加自定义成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code="+"008051");
		}else if(oper.equals("query")){
			if(!this.query(uc)){
				uc.showError("changed failed!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code="+"008050");
		}else if(oper.equals("update")){
			if(!this.myupdate(uc)){
				uc.showError("修改自定义失败!");
			}else{
				uc.showError("修改自定义成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code="+"008052");
		}else if(oper.equals("delete")){
			if(!this.mydelete(uc)){
				uc.showError("删除自定义失败!");
			}else{
				uc.showError("删除自定义成功!");
			}
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code="+"008050");
			
		}else if(oper.equals("allDelete")){
			if(!this.allMyDelete(uc)){
				uc.showError("删除自定义失败!");
			}else{
				uc.showError("删除自定义成功!");
			}
			// After a bulk delete the func_code goes into the context field rather than into the
			// URL.
			uc.getField("func_code").setValue("008050");
			uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit");
		}
		return true;
	}

}
