/*
 * Reads case hierarchy data from a project's allcase table, opening a session for each public
 * call. getTier turns the rows for a set of tier values into a forest of Allcase nodes.
 * getCaseClazz gathers name and table-name pairs for the level-1 cases under given groups, found
 * by tier prefix, and for cases given directly by pk_id, using one connection for both lookups.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestCaseExtendDAO extends UserInfoDAO implements ITestCaseExtendDAO{

	Logger log = Logger.getLogger(TestCaseExtendDAO.class);

	/**
	 * 通过导入用例中的tier获取对应的用例组或用例,将其封装为tree<br>
	 * @param projectId 选中项目id
	 * @param tierSet 传入的tier集合
	 * @return 顶层节点的集合，子节点挂在其父节点下
	 * @throws SQLException
	 */
		public Vector<Allcase> getTier(final Set<String> tierSet, Integer projectId) throws SQLException{
		// A null or empty set returns an empty vector without opening a session.
		Vector<Allcase> vc = new Vector<Allcase>();
		if(tierSet == null || tierSet.size()==0){
			return vc;
		}
		PreparedStatement stmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		try{
			session = this.openSession();
			conn = session.connection();
			Map<Integer,Allcase> keyMap = new HashMap<Integer, Allcase>();
			StringBuffer sqlcondtion = new StringBuffer();
			sqlcondtion.append("select pk_id,name,parent_id,tier from ").append(setDatabase(projectId.intValue())).append(".allcase where project_id = ").append(projectId).append(" and (");
			int i = 0;
			// Adds one tier=? placeholder per set element, joined by or; the second loop binds
			// them in the same iteration order of the unchanged set.
			for(String tier : tierSet){
				if(i>0){
					sqlcondtion.append(" or ");
				}else if(i==0){
					i++;
				}
				sqlcondtion.append("tier=?");				
			}
			sqlcondtion.append(") order by tier");
			log.debug(new StringBuilder("...sql:").append(sqlcondtion.toString()).toString());
			stmt = conn.prepareStatement(sqlcondtion.toString());
			int index = 1;
			for(String tier : tierSet){
				stmt.setString(index++, tier);
			}
			rset = stmt.executeQuery();
			Allcase tmpAcase = null;
			while(rset.next()){
				tmpAcase = new Allcase();
				tmpAcase.setName(rset.getString(2));
				tmpAcase.setPkId(rset.getInt(1));
				tmpAcase.setParentId(rset.getInt(3));
				tmpAcase.setTier(rset.getString(4));
				//组装树型结构
				if(!keyMap.containsKey(tmpAcase.getParentId())){
					keyMap.put(tmpAcase.getPkId(), tmpAcase);
					vc.add(tmpAcase);
				}else{
					Allcase parentCase  = keyMap.get(tmpAcase.getParentId());
					if(parentCase!=null){
						parentCase.setChildren(tmpAcase);
					}
					keyMap.put(tmpAcase.getPkId(), tmpAcase);
				}
			}
			keyMap.clear();
		}finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return vc;
	}
	
	/* (non-Javadoc)
	 * @see com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO#getCaseClazz(java.util.List, java.util.List, java.lang.Integer)
	 */
	public List<String[]> getCaseClazz(List<Integer> groupIdList,List<Integer> caseIdList,
			Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		List<String[]> caseList = null;
		try{
			session = this.openSession();
			conn = session.connection();
			// Both helpers use this connection and close only their own statements and result
			// sets; the session is closed here.
			caseList = getCaseByGroupId(groupIdList, conn, projectId);
			List<String []> tmpList = getCaseById(caseIdList, conn, projectId);
			// Either helper may return null: the group list is kept and extended when present,
			// otherwise the id list is returned, which may itself be null.
			if(caseList != null){
				if(tmpList != null){
					caseList.addAll(tmpList);
				}
			}else{
				caseList = tmpList;
			}
		}finally {
			this.closeSession(null, null, conn, session);
		}
		return caseList;
	}

	/**
	 * 根据用例组id拿到该组下面
	 * 数据的数据
	 * @param groupIdList
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
		private List<String []> getCaseByGroupId(List<Integer> groupIdList,Connection conn,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			if(groupIdList != null && groupIdList.size()>0){
				List<String> tierList = new ArrayList<String>(groupIdList.size());
				StringBuffer sql = new StringBuffer();
				sql.append("select tier from ").append(setDatabase(projectId.intValue())).append(".allcase where project_id = ? and (");
				int i = 0;
				for(Integer pkId : groupIdList){
					if (i > 0) {
						sql.append(" or ");
					} else {
						i++;
					}
					// Group ids are appended as integer literals; only project_id is bound.
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					tierList.add(rset.getString(1));
				}
				sql.delete(0, sql.length());
				// The second query selects level-1 cases whose tier begins with any group's tier,
				// e.g. group tier "A1" matches both "A1" and "A1B2".
				sql.append("select name,table_name from ").append(setDatabase(projectId.intValue())).append(".allcase where level = 1 and project_id = ? and (");
				i=0;
				for(String tier : tierList){
					if (i > 0) {
						sql.append(" or ");
					} else {
						i++;
					}
					sql.append("tier like '").append(tier).append("%'");
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					if (caseList == null) {
						caseList = new ArrayList<String[]>();
					}
					// The result stays null when no row matches, and also when groupIdList is null
					// or empty.
					caseList.add(new String [] {rset.getString(1),rset.getString(2),""}); //这里考虑到数据中是有一个描述，预留空间'
				}
			}
		}finally {
			this.closeSession(rset, pstmt, null, null);
		}
		return caseList;
	}
	
	/**
	 * 根据用例id得到相关用例
	 * @param caseIdList
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	private List<String []> getCaseById(List<Integer> caseIdList,Connection conn,Integer projectId) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> caseList = null;
		try {
			if(caseIdList != null && caseIdList.size()>0){
				// Unlike the group lookup, this returns an empty list rather than null when ids
				// are given but none match; it returns null only when caseIdList is null or empty.
				caseList = new ArrayList<String[]>(caseIdList.size());
				StringBuffer sql = new StringBuffer();
				sql.append("select name,table_name from ").append(setDatabase(projectId.intValue())).append(".allcase where project_id = ? and (");
				int i = 0;
				for(Integer pkId : caseIdList){
					if (i > 0) {
						sql.append(" or ");
					} else {
						i++;
					}
					sql.append("pk_id=").append(pkId);
				}
				sql.append(")");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					caseList.add(new String [] {rset.getString(1),rset.getString(2),""}); //这里考虑到数据中是有一个描述，预留空间'
				}
			}
		}finally {
			this.closeSession(rset, pstmt, null, null);
		}
		return caseList;
	}
}
