/*
 * Reads deletion history from tc_delete_history with native SQL through a Hibernate session. One
 * getDeleteHistory overload counts a project's matching rows; the other returns one page of them,
 * newest first, as DeleteHistory objects. Both append a clause with a placeholder for each
 * non-empty name, start-time or end-time filter and collect the bound values in the same order, so
 * parameter indexes match placeholders. The page method also loads every project's name to label
 * rows, and turns the numeric module column into a label from models.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.DeleteHistory;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.classic.Session;

/**
 * 
 * 删除历史
 *
 */
public class DeleteHistoryManage {
	
	/**
	 * Rows per page for the paged query: page 3 starts at offset (3 - 1) * 13 = 26.
	 */
	private int pagesize=13;//设置每页显示数量
	private final String[] filterWord = {"'", "%"};//过滤关键字
	
	Logger log = Logger.getLogger(DeleteHistoryManage.class);
	/**
	 * Indexed by the module column's value, so only values 0 to 4 map to a label.
	 */
	private String[] models = {"测试计划","测试需求","测试组件","测试用例","测试集"};
	
	
	/**
	 * getDeleteHistory()
	 * 查询删除历史的总数
	 * @return
	 */
	public int getDeleteHistory(String projectId,Map map){
		Integer num=0;
		Session session = null;
		List<String> params = new ArrayList<String>();
		
		StringBuffer sb = new StringBuffer();
		// The inner join counts only rows whose project_id exists in project_table.
		sb.append("SELECT t.module,t.name,created_user,t.created_date,p.name FROM tc_delete_history t inner join project_table p on t.project_id = p.id where 1=1");
		// projectId is parsed to an int before entering the SQL text. This runs outside the try,
		// so a non-numeric id throws out of the method.
		sb.append(" and t.project_id=").append(Integer.parseInt(projectId));
		
		// Each of the three map keys must be present, since a null value makes toString throw; an
		// empty string skips that filter.
		if(!"".equals(map.get("objectName").toString())){
			sb.append(" and t.name like ?");
			// The name matches anywhere in the text: "abc" becomes "%abc%".
			params.add("%" + map.get("objectName") + "%");
		}
		if(!"".equals(map.get("startTime").toString())){
			sb.append(" and t.created_date >= ?");
			params.add(map.get("startTime").toString());
		}
		if(!"".equals(map.get("endTime").toString())){
			sb.append(" and t.created_date <= ?");
			params.add(map.get("endTime").toString());
		}
				
		try{
			session = (Session) HibernateSessionFactory.getSession();
			
			Query query = session.createSQLQuery(sb.toString());
			for(int i=0;i<params.size();i++){
				query.setString(i, params.get(i));
			}
			List tmplist = query.list();
			// The count is the size of the fetched list, so every matching row is read.
			num = tmplist.size();
		}catch(HibernateException ex){
			log.error(ex.getMessage());
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(session != null){
				session.close();
			}
		}
		return num;
	}
	
	
	/**
	 * getDeleteHistory()
	 * 查询删除的历史信息
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List<DeleteHistory> getDeleteHistory(int currentPage,String projectId,Map map){
		List<DeleteHistory> list = new ArrayList<DeleteHistory>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> params = new ArrayList<String>();
		
		
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT t.module,t.name,t.created_user,t.created_date,t.project_id FROM tc_delete_history t where 1=1" );
		
		// Unlike the count, a project id of 0 or less adds no project filter and lists every
		// project's rows.
		if(Integer.parseInt(projectId)>0){
			sb.append(" and t.project_id=").append(Integer.parseInt(projectId));
		}
		
		if(!"".equals(map.get("objectName").toString())){
			sb.append(" and t.name like ?");
			params.add("%" + map.get("objectName") + "%");
		}
		if(!"".equals(map.get("startTime").toString())){
			sb.append(" and t.created_date >= ?");
			params.add(map.get("startTime").toString());
		}
		if(!"".equals(map.get("endTime").toString())){
			sb.append(" and t.created_date <= ?");
			params.add(map.get("endTime").toString());
		}
		
		sb.append(" order by t.created_date desc");
		
		
		try{
			session = (Session) HibernateSessionFactory.getSession();
			conn = session.connection();			
			Map projectMap = new HashMap();
			pstmt = conn.prepareStatement("SELECT id,name FROM project_table");
			rset = pstmt.executeQuery();
			while(rset.next()){
				projectMap.put(rset.getInt(1), rset.getString(2));
			}
			
			Query query = session.createSQLQuery(sb.toString());
			for(int i=0;i<params.size();i++){
				query.setString(i, params.get(i));
			}
			List tmplist = query.setFirstResult((currentPage-1)*pagesize).setMaxResults(pagesize).list();
    		if (tmplist != null) {
    			DeleteHistory dh = null;
    			for(int j=0;j<tmplist.size(); j++){
    				// Each row is an array in select order: module, name, user, date, project_id.
    				Object[] o = (Object[]) tmplist.get(j);
    				dh = new DeleteHistory();
    				
    				if(o[0]!=null)
    					dh.setModelValue(models[Integer.parseInt(o[0].toString())]);
    				if(o[1]!=null)
    					dh.setName(o[1].toString());
    				if(o[2]!=null)
    					dh.setUsername(o[2].toString());
    				if(o[3]!=null)
    					dh.setCreateDate(o[3].toString());
    				// A project_id with no entry in projectMap makes get return null and toString
    				// throw, as does a module value outside models. The generic catch then ends
    				// the loop, and the rows built so far are returned.
    				if(o[4]!=null)
    					dh.setProjectName(projectMap.get(o[4]).toString());
    				list.add(dh);
    			}
	    		
    		}
		}catch(HibernateException ex){
			log.error(ex.getMessage());
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(session != null){
				session.close();
			}
		}
		
		return list;
	}
	
	/**
	 * test method 
	 * @param args
	 */
	public static void main(String args[]){
		String str = "abcd'123'%'13123213";
		System.out.println(".......str:"+str);
		String[] filterWord1 = {"'", "%"};
		for(int i=0;i<filterWord1.length;i++){
			// Neither filter word is a regex metacharacter, so replaceAll removes them literally:
			// the sample becomes "abcd12313123213".
			str = str.replaceAll(filterWord1[i], "");
		}
		System.out.println(".......str:"+str);
	}
}
