/*
 * Saves report templates and reads back templates and their layouts through Hibernate sessions
 * from BaseDAO. When an existing template is saved, its format arguments, items and layouts are
 * first deleted with plain JDBC on the session's connection. The template itself is then saved
 * through the session. The paged list and its count share one filter builder, so both see the same
 * rows, and only the list adds ordering. Lookups by id, name or layout description return null
 * when nothing matches.
 */
package com.ixvavex.report.dao.impl;

import com.ixvavex.report.dao.inter.IReportTemplateDAO;
import com.ixvavex.report.mapping.TmReportDatasource;
import com.ixvavex.report.mapping.TmReportLayout;
import com.ixvavex.report.mapping.TmReportTemplate;
import com.ixvavex.report.utils.ValidationUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ReportTemplateDAO extends BaseDAO implements IReportTemplateDAO {

	/**
	 * Returns the template id after the save, or null if any step throws. The child deletes are
	 * committed on the connection before the Hibernate save begins, so the later rollbacks cover
	 * only work done after that commit.
	 */
	public Integer saveReportTemplate(TmReportTemplate reportTemplate)
			throws Exception {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		Transaction trans = null;
		
		try{
			session = getSession();
			conn = session.connection() ;
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			trans = session.beginTransaction();
			
			if(ValidationUtil.isNotEmpty(reportTemplate.getId())){
				
				// Format arguments and items are found through a subquery on TM_REPORT_LAYOUT by
				// REPORT_ID, so they must be deleted while those layout rows still exist. Deleting
				// layouts first would leave the subqueries matching nothing. The id is written
				// into the SQL text, not bound.
				stmt.execute(new StringBuilder("DELETE FROM TM_REPORT_FORMAT_ARGUMENTS WHERE LAYOUT_ID IN (SELECT ID  FROM TM_REPORT_LAYOUT WHERE REPORT_ID = ")
								.append(reportTemplate.getId()).append(")")
								.toString());

				stmt.execute(new StringBuilder("DELETE FROM TM_REPORT_ITEM WHERE LAYOUT_ID IN (SELECT ID  FROM TM_REPORT_LAYOUT WHERE REPORT_ID = ")
								.append(reportTemplate.getId()).append(")")
								.toString());
				stmt.execute(new StringBuilder("DELETE FROM TM_REPORT_LAYOUT WHERE REPORT_ID =  ")
								.append(reportTemplate.getId())
								.toString());
			}
			conn.commit();
			session.saveOrUpdate(reportTemplate);
			session.flush();
			trans.commit();
			
		}catch(Exception e){
			e.printStackTrace();
			conn.rollback();
			trans.rollback();
			return null;
		}finally{
			if(stmt!=null){
				stmt.close();
			} 
			if(conn!=null){
				conn.close() ;
			}
			session.close();
		}
		
		// Read after saveOrUpdate, so a new template returns the id assigned during the save.
		return reportTemplate.getId();
	}

	/**
	 * Returns null when no template has this id, because session.get returns null and replaces the
	 * pre-set tt.
	 */
	public TmReportTemplate getReportTemplateById(Integer id) throws Exception {
		Session session = getSession();
		TmReportTemplate tt = new TmReportTemplate();
		tt.setId(id);
		try{
			 tt = (TmReportTemplate) session.get(TmReportTemplate.class, id);
		}finally{
			closeSession(session);
		}
		return tt;
	}

	/**
	 * Layouts whose template has this id; an empty list when there are none.
	 */
	public List<TmReportLayout> getLayoutListByTemplateId(int templateId)throws Exception {
		Session session = getSession();
		List<TmReportLayout> list = null;
		try {
			String HQL  = "FROM TmReportLayout layout WHERE layout.tmReportTemplate.id = ?";
			Query query = session.createQuery(HQL);
			query.setInteger(0, templateId);
			list = query.list();
			return list;
		}finally{
			closeSession(session);
		}
	}
	
	/**
	 * Matches templateCode against each layout's refQueryinfoCode field, not against a template
	 * column.
	 */
	public List<TmReportLayout> getLayoutListByTemplateCode(String templateCode)throws Exception {
		Session session = getSession();
		List<TmReportLayout> list = null;
		try {
			String HQL  = "FROM TmReportLayout layout WHERE layout.refQueryinfoCode = ?";
			Query query = session.createQuery(HQL);
			query.setString(0, templateCode);
			list = query.list();
			return list;
		}finally{
			closeSession(session);
		}
	}

	public List<TmReportDatasource> getDataSourceByTemplateId(int templateId)throws Exception {
		return null;
	}

	/**
	 * Returns one page with the newest RECORD_DATE first. page is 1-based, so page 2 with 15 rows
	 * skips the first 15.
	 */
	public List<TmReportTemplate> getTmReportTemplates(
			TmReportTemplate template, Integer page, Integer rows)throws Exception {
		Session session = getSession() ;
		List<Object> params = new ArrayList<Object>();
		String sql = builedQuerySql("SELECT * FROM  TM_REPORT_TEMPLATE template WHERE 1=1 ", template, params);
		// Ordering is added here rather than in the builder, so the count query can reuse the same
		// clause.
		sql = sql+ "  ORDER BY RECORD_DATE  DESC";
		SQLQuery query = session.createSQLQuery(sql.toString());
		for(int i = 0; i < params.size(); i++){
			query.setParameter(i, params.get(i));
		}
		return query.addEntity(TmReportTemplate.class).setFirstResult((page-1)*rows).setMaxResults(rows).list();
	}

	/**
	 * Counts with the same filters as the list, binding parameters from JDBC index 1; an empty
	 * result gives 0.
	 */
	public int getTmReportTemplatesCount(TmReportTemplate template)
			throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		Session session = getSession() ;
		List<Object> params = new ArrayList<Object>();
		String sql = builedQuerySql("SELECT COUNT(1) FROM TM_REPORT_TEMPLATE template WHERE 1=1 ", template, params);
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			for(int i = 0; i < params.size(); i++){
				stmt.setObject(i + 1, params.get(i));
			}
			rset = stmt.executeQuery();
			if(!rset.next())
				return 0;
			else
				return rset.getInt(1);
		}finally{
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Name and dates are bound as ? parameters in the order they are appended. Isactive,
	 * SCURITY_POLICY and project id are written as numbers into the SQL text. -1 means no filter
	 * for isactive and SCURITY_POLICY.
	 */
	private String builedQuerySql(String sql, TmReportTemplate template, List<Object> params) {
		StringBuffer sb = new StringBuffer(sql);
		if(ValidationUtil.isNotEmpty(template.getName())){
			sb.append(" AND template.NAME like ? ");
			params.add("%" + template.getName() + "%");
		}
		if(ValidationUtil.isNotEmpty(template.getIsactive()) && template.getIsactive()!=-1){
			sb.append(" AND template.ISACTIVE  =");
			sb.append(template.getIsactive());
			sb.append(" ");
		}
		if(ValidationUtil.isNotEmpty(template.getScurityPolicy()) && template.getScurityPolicy()!=-1){
			sb.append(" AND template.SCURITY_POLICY  =");
			sb.append(template.getScurityPolicy());
			sb.append(" ");
		}
		// For project id, an empty value or -1 selects only templates with no project. E.g.
		// project 5 with only a start date gives AND template.PROJECT_ID =5 AND
		// template.RECORD_DATE >= ? with one param.
		if(ValidationUtil.isNotEmpty(template.getProjectId()) && template.getProjectId()!=-1){
			sb.append(" AND template.PROJECT_ID  =");
			sb.append(template.getProjectId());
		}
		else{
			sb.append(" AND template.PROJECT_ID is null");
		}
		//如果开始时间或结束时间有值
		if(ValidationUtil.isNotEmpty(template.getStartSearchDate()) || ValidationUtil.isNotEmpty(template.getEndSearchDate())){
			//开始时间有值，查询录入时间大于等于开始时间的记录
			if(ValidationUtil.isNotEmpty(template.getStartSearchDate())){
				sb.append(" AND template.RECORD_DATE  >= ? ");
				params.add(template.getStartSearchDate());
			}
			//结束时间有值，查询录入时间小于等于结束时间的记录
			if(ValidationUtil.isNotEmpty(template.getEndSearchDate()) ){
				sb.append(" AND template.RECORD_DATE  <= ? ");
				params.add(template.getEndSearchDate());
			}
		}else{
			// A start or end date range takes precedence; the exact record date is compared only
			// when neither is set.
			if(ValidationUtil.isNotEmpty(template.getRecordDate())){
				sb.append(" AND template.RECORD_DATE = ? ");
				params.add(template.getRecordDate());
			}
		}
		return sb.toString();
	}

	/**
	 * Deletes templates by id in one transaction; a non-numeric id throws NumberFormatException.
	 */
	public void deleteQueryInfos(List<String> ids) {
		Session session = getSession() ;
		try{
			Transaction tr = session.beginTransaction() ;
			for(String id : ids){
				TmReportTemplate pt = (TmReportTemplate) session.load(TmReportTemplate.class, Integer.parseInt(id)); 
				session.delete(pt);
			}
			session.flush();
			tr.commit();
		}finally{
			closeSession(session);
		}
		
	}

	/**
	 * Finds the layout of a template whose description equals queryKey. templateId is parsed as an
	 * int, and only the first match is returned, or null if none.
	 */
	public TmReportLayout getTemplateLayoutsByQueryKey(String templateId,String queryKey) throws Exception {
		Session session = getSession();
		List<TmReportLayout> list = null;
		try {
			String HQL  = "FROM TmReportLayout layout WHERE layout.description = ?   and layout.tmReportTemplate.id = ?";
			Query query = session.createQuery(HQL);
			query.setString(0, queryKey);
			query.setInteger(1, Integer.parseInt(templateId));
			list = query.list();
			return (list.size()==0)?null:list.get(0);
		}finally{
			closeSession(session);
		}
	}

	/**
	 * Returns the first template whose name matches exactly, or null.
	 */
	public TmReportTemplate getTemplateByName(String name) throws Exception {
		Session session = getSession();
		List<TmReportTemplate> list = null;
		try {
			String HQL  = "FROM TmReportTemplate template WHERE template.name = ?";
			Query query = session.createQuery(HQL);
			query.setString(0, name);
			list = query.list();
			return (list.size()==0)?null:list.get(0);
		}finally{
			closeSession(session);
		}
	}

}
