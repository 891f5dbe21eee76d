/*
 * Shared component queries. They list the child components of a node through a Hibernate SQL
 * query, and read a component's constraint-rule rows over a JDBC connection supplied by the
 * caller. They also turn those rows into Argument objects named after a test case.
 * getComponentData opens the session and connection and passes the connection to getScriptData.
 * getScriptData closes only its own statement and result set, so the connection stays open until
 * getComponentData's finally block.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 测试中心与自动化共享DAO
 * 
 * 
 */
public class ComponentShareDAO extends UserInfoDAO {
	
	Logger log = Logger.getLogger(ComponentShareDAO.class);
	
	/**
	 * 根据父节点id和项目id获取节点信息
	 * @param parentId 父节点id
	 * @param projectId 项目id
	 * @return 返回ComponentBean对象列表
	 */
	@SuppressWarnings("unchecked")
	public List<ComponentBean> getChildrenByParentId(Integer parentId, Integer projectId){
		Session session = null;
		// Starts as the immutable empty list and is replaced by the query result. If the query
		// throws, the exception propagates after closeSession runs.
		List<ComponentBean> list = Collections.emptyList();
		String qstr = "";
		
		try {
			session = openSession();
			// Only the schema name is concatenated; the parent and project ids are bound as
			// positional parameters 0 and 1.
			qstr = "select * from " + setDatabase(projectId) + ".component p where p.parent_Id = ?"
					+ " and p.project_Id = ?";

			Query q = session.createSQLQuery(qstr)
			.addEntity(ComponentBean.class)
			.setInteger(0, parentId).setInteger(1, projectId);			
			list = q.list();
		} finally {
			closeSession(session);
		}		
		return list;
	}
	

	/**
	 * 获取最后执行脚本里的参数值（附件）
	 * @param com_pkId
	 * @param projectId
	 * @param conn
	 * @return List<String[]>
	 * @throws SQLException 
	 */
	public List<String[]> getScriptData(Integer com_pkId, Integer projectId, Connection conn) throws SQLException{
		List<String[]> vc = new ArrayList<String[]>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select pk_id ,target_field,paramValue,read_only_marking,description ";
			sql = sql.concat(new StringBuilder("from ").append(setDatabase(projectId)).append(".tc_constraints_rule where project_Id = ? and fk_com_id = ?").toString());
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, com_pkId);
			rset  = pstmt.executeQuery();
			String[] tmp = null;
			while(rset.next()){
				// Rows for which StringUtil.checkIsNull reports the target field as null are
				// skipped.
				if(StringUtil.checkIsNull(rset.getString("target_field")))
					continue;
				// The array has ten slots, but only indexes 0 to 4 are filled: field name, value,
				// read-only mark, description and pk_id as text. The other slots stay null.
				tmp = new String[10];
				tmp[0] = rset.getString("target_field");
				tmp[1] = rset.getString("paramValue");
				tmp[2] = rset.getString("read_only_marking");
				tmp[3] = rset.getString("description");
				tmp[4] = String.valueOf(rset.getInt("pk_id"));
				vc.add(tmp);
			}
		}finally{
			// Null is passed for the connection and session so the caller's connection stays open
			// for its own cleanup.
			closeSession(rset, pstmt, null, null);
		}
		return vc;
		
	}
	
	/**
	 * 获取后台脚本执行参数值
	 * @param caseName
	 * @param com_pkId
	 * @param projectId
	 * @return List<Argument>
	 * @throws SQLException 
	 */
	public List<Argument> getComponentData(String caseName, int com_pkId, int projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		List<Argument> argList = null;
		Argument arg;
		try{
			session = openSession();
			conn = session.connection();
			
			List<String[]> list = getScriptData(com_pkId, projectId, conn);
			// When there are no rule rows, argList stays null and null is returned.
			if(list != null && list.size() > 0){
				argList = new ArrayList<Argument>();
				for(String[] values : list){
					// Each Argument is named caseName.field, so case "login" and field "user" give
					// "login.user", and the assign value is "login.null". The read-only mark in
					// values[2] and the pk_id in values[4] are not used here.
					arg = new Argument(4, caseName.concat(".").concat(values[0]));

					arg.setValue(values[1]);
					arg.setAssign(caseName.concat(".null"));
					arg.setDesc(values[3]);
					argList.add(arg);
				}
			}
		}finally{
			closeSession(null, null, conn, session);
		}
		return argList;
	}
}
