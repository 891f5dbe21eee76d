/*
 * Runs report queries through JDBC on the connection of a session from BaseDAO and packs the rows
 * into QueryResultBean title and value maps. Through Hibernate it also saves, lists, counts and
 * deletes TmReportQueryinfo definitions and their parameter and item rows. Data-list and
 * single-value queries share the static CLOB/BLOB map, and columns of those types get an empty
 * string instead of their value. The paged list and its count use one WHERE builder, so both see
 * the same filtered rows; a flag decides whether ORDER BY is added. Lookups by code or name reuse
 * the exact-match listing with a page of one row.
 */
package com.ixvavex.report.dao.impl;

import com.ixvavex.framework.db.SQLUtil;
import com.ixvavex.report.dao.inter.IReportSysDAO;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoItem;
import com.ixvavex.report.mapping.TmReportQueryinfoParemeter;
import com.ixvavex.report.utils.DataBaseUtil;
import com.ixvavex.report.utils.ValidationUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ReportSysDAO extends BaseDAO implements IReportSysDAO {
	
	/**
	 * Only the presence of a non-empty value counts; lookups use the upper-cased JDBC type name,
	 * so a key added here blanks that type in both query methods.
	 */
	private static Map<String, String> exceptionTypeMap = new HashMap<String, String>();
	
	static{
		exceptionTypeMap.put("CLOB", "CLOB");
		exceptionTypeMap.put("BLOB", "BLOB");
	}

	/**
	 * Runs SQL_QUERY after SQLUtil conversion, with PARAM bound in order. Each row maps a title
	 * key NAME_sequence to a value bean that also links back to its title, and rows are keyed 0,
	 * 1, 2 in result-set order. Autocommit is switched off before the query, and the connection
	 * and session go to closeSession whether the query succeeds or throws.
	 */
	public QueryResultBean processQueryForDataList(final String SQL_QUERY,final List<?> PARAM )
			throws Exception {
		
		// Keys of LOB columns found in the metadata, so the row loop knows not to read them.
		Map<String,String>exceptionFieldMap = new HashMap<String, String>();
		PreparedStatement pstmt  = null;
		Session session = null;
		Connection conn  = null;
		
		try {
			session = getSession();
			conn = session.connection() ;
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(SQLUtil.convertToNativeSQL(SQL_QUERY, 100, 1));
			DataBaseUtil.setParameters(pstmt, PARAM);
			
			final ResultSet rs = pstmt.executeQuery();
			
			final ResultSetMetaData metaDatas = rs.getMetaData();
			List<QueryTitleBean> titles = new ArrayList<QueryTitleBean>();
			
			// Titles keep the JDBC column index as their sequence even after ROWNUM_ is skipped;
			// e.g. columns ROWNUM_, A, B give titles with keys A_2 and B_3.
			for (int columnIndex=1,columnCount=metaDatas.getColumnCount() ; columnIndex<=columnCount; ++columnIndex) {
				//跳过 ROWNUM_ 列
				if(!"ROWNUM_".equals(metaDatas.getColumnName(columnIndex))){
					QueryTitleBean title=new QueryTitleBean();
					title.setName(metaDatas.getColumnName(columnIndex));
					// The index suffix keeps columns with the same name apart in the row map; e.g.
					// two ID columns at positions 1 and 3 become ID_1 and ID_3.
					title.setSequence(columnIndex);
					//原始标题名称Key
					title.setOriginalIndentifierKey(new StringBuilder(String.valueOf(title.getName())).append("_").append(title.getSequence()).toString());
					
					//如果是异常类型(CLOB/BLOB)记入 exceptionFieldMap
					if(ValidationUtil.isNotEmpty(metaDatas.getColumnTypeName(columnIndex))
						&&ValidationUtil.isNotEmpty(exceptionTypeMap.get(metaDatas.getColumnTypeName(columnIndex).toUpperCase()))){
						
						exceptionFieldMap.put(title.getOriginalIndentifierKey(), title.getOriginalIndentifierKey());
					}
					
					titles.add(title);
				}
			}
			
			int rowIndex = 0;
			final Map<Integer,Map<String,QueryValueBean>> valuesMap = new HashMap<Integer, Map<String,QueryValueBean>>();
			while (rs.next()) {
				final Map<String, QueryValueBean> values = new HashMap<String, QueryValueBean>();
				for (final QueryTitleBean queryTitleBean : titles) {
					
					final QueryValueBean value = new QueryValueBean();
					
					// A LOB column is stored as an empty string and is never read from the result
					// set.
					if(ValidationUtil.isNotEmpty(exceptionFieldMap.get(queryTitleBean.getOriginalIndentifierKey()))){
						value.setValue("");
					}else{
						// Reads by column label, not index; when two columns share a name, JDBC
						// returns the first matching column for both titles.
						value.setValue(rs.getObject(queryTitleBean.getName()));
					}
					
					value.setTitle(queryTitleBean);
					
					values.put(queryTitleBean.getOriginalIndentifierKey(), value);
				}
				
				// Row keys start at 0, so a three-row result is stored under 0, 1 and 2.
				valuesMap.put(rowIndex, values);
				rowIndex++; 
			}
			
			final QueryResultBean result = new QueryResultBean();
			result.setTitles(titles);
			result.setValues(valuesMap);
			
			return result;
		}catch (final Exception e) {
			throw e;
		}finally{
			closeSession(null, null,conn, session);
		}
	}

	/**
	 * Counts the rows SQL_QUERY would return, by wrapping it in a COUNT over a derived table. The
	 * private overload does the work, and the connection and session are closed here in the
	 * finally block.
	 */
	public int processQueryCount(String SQL_QUERY ,final List<?> PARAM)
			throws Exception {
		Session session = null;
		Connection conn = null;
		
		try{
			session = getSession();
			conn = session.connection() ;
			conn.setAutoCommit(false);
			return processQueryCount(conn ,SQL_QUERY, PARAM) ;
		}catch(Exception e){
			throw e ;
		}finally{
			closeSession(null, null, conn, session);
		} 
	}
	
	private int processQueryCount( Connection con ,String SQL_QUERY ,final List<?> PARAM) throws Exception{
		// E.g. SELECT A FROM X WHERE B = ? becomes SELECT COUNT(1) FROM (SELECT A FROM X WHERE B =
		// ?) T, so PARAM binds to the same placeholders in the same order.
		String sql = new StringBuilder("SELECT COUNT(1) FROM (").append(SQL_QUERY).append(") T ").toString();
		PreparedStatement pstmt = con.prepareStatement(sql);
		DataBaseUtil.setParameters(pstmt, PARAM);
		ResultSet rs = pstmt.executeQuery();
		int result = 0 ;
		// COUNT returns one row; the loop keeps the last value read, and result stays 0 if no row
		// comes back.
		while(rs.next()){
			result = rs.getInt(1);
		}
		
		return result ;
	}

	/**
	 * Saves a query definition in one transaction and returns true after commit. Any exception is
	 * printed, the transaction is rolled back and false is returned.
	 */
	public boolean addQueryInfo(TmReportQueryinfo info) throws Exception {
		Session session = null;
		Transaction trans = null;
		try {
			session = getSession();
			trans = session.beginTransaction();
			 
			// A non-empty id marks an update. The old parameter and item rows are deleted in the
			// same transaction as the save, so a failed save rolls the deletes back too.
			if(ValidationUtil.isNotEmpty(info.getId())){
				
				//先删除从表数据
				session.createQuery("DELETE FROM TmReportQueryinfoParemeter p WHERE p.tmReportQueryinfo.id =  ?")
				.setParameter(0, info.getId()).executeUpdate();
				
				session.createQuery("DELETE FROM TmReportQueryinfoItem it WHERE it.tmReportQueryinfo.id =  ?")
				.setParameter(0, info.getId()).executeUpdate();
			}
			
			session.saveOrUpdate(info);
			session.flush();
			trans.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			trans.rollback();
			return false;
		}finally{
			session.close();
		}
	}

	/**
	 * Fetches a single value. Only the first column of the first row is kept, under key NAME_1 and
	 * row 0; with no rows the value map is empty. A CLOB or BLOB first column yields an empty
	 * string.
	 */
	public QueryResultBean processQueryForSimpleText(String SQL_QUERY,
			List<?> PARAM) throws Exception {
		PreparedStatement pstmt  = null;
		Session session = null;
		Connection conn  = null;
		// Holds the first column's JDBC type name for the LOB check in the row step.
		String mataType = "";
		
		try {
			session = getSession();
			conn = session.connection() ;
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(SQLUtil.convertToNativeSQL(SQL_QUERY, 2, 1));
			DataBaseUtil.setParameters(pstmt, PARAM);
			
			final ResultSet rs = pstmt.executeQuery();
			
			final ResultSetMetaData metaDatas = rs.getMetaData();
			List<QueryTitleBean> titles = new ArrayList<QueryTitleBean>();
			
			
				QueryTitleBean title=new QueryTitleBean();
				title.setName(metaDatas.getColumnName(1));
				title.setSequence(1);
				
				//获取文本类型
				mataType = metaDatas.getColumnTypeName(1);
				
				//原始标题名称Key
				title.setOriginalIndentifierKey(new StringBuilder(String.valueOf(title.getName())).append("_").append(title.getSequence()).toString());
				
				titles.add(title);
			
			
			int rowIndex = 0;
			final Map<Integer,Map<String,QueryValueBean>> valuesMap = new HashMap<Integer, Map<String,QueryValueBean>>();
			// Uses if rather than while, so any rows after the first are ignored.
			if (rs.next()) {
				final Map<String, QueryValueBean> values = new HashMap<String, QueryValueBean>();
				for (final QueryTitleBean queryTitleBean : titles) {
					
					final QueryValueBean value = new QueryValueBean();

					// The type name is upper-cased before the lookup, as for data lists.
					if(ValidationUtil.isNotEmpty(exceptionTypeMap.get(String.valueOf(mataType).toUpperCase()))){
						value.setValue("");
					}else{
						value.setValue(rs.getObject(queryTitleBean.getName()));
					}
					
					
					value.setTitle(queryTitleBean);
					
					values.put(queryTitleBean.getOriginalIndentifierKey(), value);
				}
				
				valuesMap.put(rowIndex, values);
			}
			
			final QueryResultBean result = new QueryResultBean();
			result.setTitles(titles);
			result.setValues(valuesMap);
			
			return result;
		}catch (final Exception e) {
			throw e;
		}finally{
			closeSession(null, null,conn, session);
		}
		
	}

	/**
	 * Returns one page of definitions filtered with LIKE on name and code, and on exact type
	 * unless it is -1. page is 1-based, so page 3 with rows 10 starts at offset 20, and both must
	 * be non-null to unbox. Values are bound in the order the builder appended their placeholders.
	 */
	public List<TmReportQueryinfo> getQueryInfos(TmReportQueryinfo info, Integer page, Integer rows) {
		Session session = getSession() ;
		try{
			List<Object> params = new ArrayList<Object>();
			String sql = builedQuerySql("SELECT * FROM TM_REPORT_QUERYINFO info WHERE 1=1 ", info, 0, params);
			SQLQuery query = session.createSQLQuery(sql.toString());
			for(int i = 0; i < params.size(); i++){
				query.setParameter(i, params.get(i));
			}
			return query.addEntity(TmReportQueryinfo.class).setFirstResult((page-1)*rows).setMaxResults(rows).list();
		}finally{
			closeSession(session);
		}
	}
	
	/**
	 * Same paging as getQueryInfos, but name and code must match exactly and type is not filtered.
	 */
	public List<TmReportQueryinfo> getQueryInfosExact(TmReportQueryinfo info, Integer page, Integer rows) {
		Session session = getSession() ;
		try{
			List<Object> params = new ArrayList<Object>();
			String sql = builedExactQuerySql("SELECT * FROM TM_REPORT_QUERYINFO info WHERE 1=1 ", info, params);
			SQLQuery query = session.createSQLQuery(sql.toString());
			for(int i = 0; i < params.size(); i++){
				query.setParameter(i, params.get(i));
			}
			return query.addEntity(TmReportQueryinfo.class).setFirstResult((page-1)*rows).setMaxResults(rows).list();
		}finally{
			closeSession(session);
		}
	}
	
	/**
	 * Adds = conditions for name and code only when they are non-empty; with both empty every row
	 * matches. Rows are ordered by highest ID first.
	 */
	private String builedExactQuerySql(String sql, TmReportQueryinfo info, List<Object> params) {
		StringBuffer sb = new StringBuffer(sql);
		if(ValidationUtil.isNotEmpty(info.getName())){
			sb.append(" AND info.NAME = ? ");
			params.add(info.getName());
		}
		if(ValidationUtil.isNotEmpty(info.getCode())){
			sb.append(" AND info.CODE = ? ");
			params.add(info.getCode());
		}

		sb.append(" ORDER BY ID DESC");
		System.out.println(sb.toString());
		return sb.toString();
	}

	/**
	 * Builds the shared WHERE clause. Name and code become %value% LIKE parameters, while type is
	 * written into the SQL text as a number. type 0 appends ORDER BY ID DESC for listing, and any
	 * other value leaves it out for counting. E.g. name sales and type 2 give AND info.NAME like ?
	 * AND info.TYPE =2 with params [%sales%].
	 */
	private String builedQuerySql(String sql, TmReportQueryinfo info , int type, List<Object> params) {
		StringBuffer sb = new StringBuffer(sql);
		if(ValidationUtil.isNotEmpty(info.getName())){
			sb.append(" AND info.NAME like ? ");
			params.add("%" + info.getName() + "%");
		}
		if(ValidationUtil.isNotEmpty(info.getCode())){
			sb.append(" AND info.CODE like ? ");
			params.add("%" + info.getCode() + "%");
		}
		// -1 stands for every type, so it adds no condition.
		if(ValidationUtil.isNotEmpty(info.getType()) && info.getType()!=-1){
			sb.append(" AND info.TYPE =");
			sb.append(info.getType());
		}
		//0时说明是获取数据
		if(type==0){
			sb.append(" ORDER BY ID DESC");
		}
		
		
		System.out.println(sb.toString());
		return sb.toString();
	}

	/**
	 * Counts the rows matching the getQueryInfos filters through JDBC on the session's connection.
	 * JDBC indexes start at 1, hence i + 1. An SQLException is printed and returns 0.
	 */
	public int getQueryInfosCount(TmReportQueryinfo info) {
		Session session = getSession() ;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<Object> params = new ArrayList<Object>();
		//1时说明是获取总条数
		String sql = builedQuerySql("SELECT COUNT(*) count FROM TM_REPORT_QUERYINFO info WHERE 1=1 ", info, 1, params);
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
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}finally{
			closeSession(rset, stmt, conn, session);
		}
		
	}

	/**
	 * Deletes every listed id in one transaction. Each id is parsed as an integer, so a
	 * non-numeric id throws NumberFormatException before commit, and an id with no row makes the
	 * delete fail instead of being skipped.
	 */
	public void deleteQueryInfos(List<String> ids) {
		Session session = getSession() ;
		try{
			Transaction tr = session.beginTransaction() ;
			for(String id : ids){
				TmReportQueryinfo pt = (TmReportQueryinfo) session.load(TmReportQueryinfo.class, Integer.parseInt(id)); 
				session.delete(pt);
			}
			session.flush();
			tr.commit();
		}finally{
			closeSession(session);
		}
	}

	/**
	 * Returns the stored definition, or null when no row has this id, because session.get returns
	 * null and replaces the pre-built tq.
	 */
	public TmReportQueryinfo getQueryInfoById(Integer id) {
		
		Session session = getSession() ;
		TmReportQueryinfo tq = new TmReportQueryinfo();
		tq.setId(id);
		try{
			tq = (TmReportQueryinfo) session.get(TmReportQueryinfo.class, id);
			session.flush();
		}finally{
			closeSession(session);
		}
		return tq;
	}

	/**
	 * Uses an exact-match page of one row, so when several rows share the code the one with the
	 * highest ID is returned. No match makes get(0) throw, and any exception returns null.
	 */
	public TmReportQueryinfo getQueryInfoByCode(String code) {
		TmReportQueryinfo info = new TmReportQueryinfo();
		info.setCode(code);
		try{
			info = getQueryInfosExact(info, 1, 1).get(0);
		}catch (Exception e) {
			info = null;
		}
		return info;
	}
	
	/**
	 * Same as getQueryInfoByCode but matches on name.
	 */
	public TmReportQueryinfo getQueryInfoByName(String name){
		TmReportQueryinfo info = new TmReportQueryinfo();
		info.setName(name);
		try{
			info = getQueryInfosExact(info, 1, 1).get(0);
		}catch (Exception e) {
			info = null;
		}
		return info;
	} 

	/**
	 * Parameter rows whose parent definition has this id; no match gives an empty list.
	 */
	public List<TmReportQueryinfoParemeter> getParemeterByInfoId(Integer id) {
		Session session = getSession();
		List<TmReportQueryinfoParemeter> list = null;
		try {
			String HQL = "FROM TmReportQueryinfoParemeter p WHERE p.tmReportQueryinfo.id = ?";
			Query query = session.createQuery(HQL);
			query.setInteger(0, id);
			list = query.list();
			return list;
		} finally {
			this.closeSession(session);
		}
	}

	/**
	 * Item rows whose parent definition has this id; no match gives an empty list.
	 */
	public List<TmReportQueryinfoItem> getItemByInfoId(Integer id) {
		Session session = getSession();
		List<TmReportQueryinfoItem> list = null;
		try {
			String HQL = "FROM TmReportQueryinfoItem p WHERE p.tmReportQueryinfo.id = ?";
			Query query = session.createQuery(HQL);
			query.setInteger(0, id);
			list = query.list();
			return list;
		} finally {
			this.closeSession(session);
		}
	}
	
	
}
