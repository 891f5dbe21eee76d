package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO {

	private void initTestSet(Connection conn, TestSet set, Vector<Argument> args, Integer projectId)
			throws SQLException {
		String sql = null;
		Statement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			String fromTableName = set.getTypeTest();
			String fromSet = fromTableName;
			String fromSetDep = fromTableName + "_dep";
			String fromSetIO = fromTableName + "_io";
			String toSet = "allrun_set";
			String toSetDep = "allrun_set_dep";
			String toSetIO = "allrun_set_io";
			String toSetErr = "allrun_set_err";
			String toSetLog = "allrun_set_log";
			String toSetImg = "l";
			//copy set
			stmt = conn.createStatement();
			sqlstr = "insert into "
					+ toSet
					+ " select project_Id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,'"
					+ set.getRunName() + "',flag" + " from " + fromSet
					+ " where set_name='" + set.getTableName()
					+ "' and project_Id='" + projectId + "'";
			stmt.execute(sqlstr);
			sqlstr = "update " + toSet + " set case_state = 0"
					+ " where  set_name = '" + set.getTableName()
					+ "' and project_id = '" + projectId + "'" + " and runname='"
					+ set.getRunName() + "'";
			stmt.execute(sqlstr);
			//copy dep
			sql = "insert into "
					+ toSetDep
					+ " select project_id,case_name,depend,depend_state,set_name,'"
					+ set.getRunName() + "'" + " from " + fromSetDep
					+ " where set_name = '" + set.getTableName() + "'"
					+ " and project_Id='" + projectId + "'";
			stmt.execute(sql);
			sql = "update " + toSetDep + " set depend_state = 0"
					+ " where set_name='" + set.getTableName()
					+ "' and project_id = '" + projectId + "'" + " and runname='"
					+ set.getRunName() + "'";
			stmt.execute(sql);
			//copy IO
			sql = "insert into "
					+ toSetIO
					+ " select project_id,type,name,assign,value,description,state,set_name,'"
					+ set.getRunName() + "'" + " from " + fromSetIO
					+ " where set_name='" + set.getTableName() + "'"
					+ " and project_Id='" + projectId + "'";
			stmt.execute(sql);
			
			set.removeAllCases();
			TestSet parent = set.getACParent();
			if(parent == null){
				if(args!=null && args.size()>0){
					sqlstr = "update "+ toSetIO
					+" set value = ? where runname = '"+set.getRunName() + "'"
					+" and set_name='"+set.getTableName()+"'"
					+" and name = ? and type = ? and project_Id='"+projectId + "'";
					pstmt = conn.prepareStatement(sqlstr);
					Iterator<Argument> iargs = args.iterator();
					while(iargs.hasNext()){
						Argument arg = iargs.next();
						pstmt.setString(1, (String)arg.getValue());
						pstmt.setString(2, arg.getName());
						pstmt.setInt(3, 0);
						pstmt.execute();
					}
					pstmt.close();
				}
			}else{ 
				String parentIOTable = parent.getTypeTest()+"_io";
				sqlstr = "update "+toSetIO+" a"
				+" set value = (select value from "+parentIOTable+" b"
				+" where  project_Id = '" + projectId + "' and set_Name = '"+parent.getTableName()+"'" 
				+" and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? )"
				+" where project_Id = '" + projectId + "' and set_Name = '"+parent.getTableName()+"' and a.type = ?"
				+" and exists ( select 1 from "+parentIOTable+" c where"
				+"  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'"
				+" and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?"
				+")";
				pstmt = conn.prepareStatement(sqlstr);
				//copy the parent's out values named "<set name>.<var>" into this set's in variables
				pstmt.setString(1, set.getName());
				pstmt.setInt(2, 4);
				pstmt.setInt(3, 0);
				pstmt.setInt(4, 0);
				pstmt.setString(5, set.getName());
				pstmt.setInt(6, 4);
				pstmt.setInt(7, 0);
				pstmt.execute();
				pstmt.close();
				sqlstr = "update "+toSetIO+" a"
				+" set value = (select value from "+parentIOTable+" b"
				+" where  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'" 
				+" and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? )"
				+" where project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"' and a.type = ?"
				+" and exists ( select 1 from "+parentIOTable+" c where"
				+"  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'"
				+" and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?"
				+")";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, set.getName());
				pstmt.setInt(2, 0);
				pstmt.setInt(3, 3);
				pstmt.setInt(4, 0);
				pstmt.setInt(5, 0);
				
				pstmt.setString(6, set.getName());
				pstmt.setInt(7, 0);
				pstmt.setInt(8, 3);
				pstmt.setInt(9, 0);
				pstmt.execute();
				pstmt.close();
			}
			
			sqlstr = "select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from " + toSet 
			+ " where runname = '" + set.getRunName() + "' and set_name='"+set.getTableName() 
			+ "' and project_id='" + projectId + "'";
			rset = stmt.executeQuery(sqlstr);
			int i = 0;
			while(rset!=null && rset.next()){
				i++;
				String name = rset.getString(1);
				String clazz = rset.getString(2);
				int type = rset.getInt(3);
				String role = rset.getString(4);
				String data = rset.getString(5);
				String tablename = rset.getString(6);
				int wlAction = rset.getInt(7);
				String wlCases = rset.getString(8);
				String setName = rset.getString(9);
				String runname = rset.getString(10);
				AbstractCase testcase = null;
				if(type==2){
					testcase = new ComponentTreeNode(name);
				}else{
					testcase = new TestSet(set, name, clazz, role, data);
					((TestSet)testcase).setTableName(tablename);
					((TestSet)testcase).setRunName(runname);
					if(type==0){
						((TestSet)testcase).setTypeTest("allcase_set");
					}else if(type==1){
						((TestSet)testcase).setTypeTest("allset_set");
					}
				}
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				set.addCase(testcase);
			}
			set.setReadyCaseCount(i);
			set.setInitialized(true);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 用于IO表中包涵的参数与set相关性只为一项时的处理
	 * @param conn
	 * @param set
	 * @param args
	 * @param projectId 
	 * @throws SQLException
	 */
	private void initTestSet1(Connection conn, TestSet set, Vector<Argument> args, Integer projectId)
		throws SQLException {
		String sql = null;
		Statement stmt = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			String fromTableName = set.getTypeTest();
			String fromSet = fromTableName;
			String fromSetDep = fromTableName + "_dep";
			String fromSetIO = fromTableName + "_io";
			String toSet = "allrun_set";
			String toSetDep = "allrun_set_dep";
			String toSetIO = "allrun_set_io";
			String toSetErr = "allrun_set_err";
			String toSetLog = "allrun_set_log";
			String toSetImg = "allrun_set_img";
			Vector<Map> vcSetDep = new Vector<Map>();
			StringBuffer sqlstr = new StringBuffer();
			//copy set
			stmt = conn.createStatement();
			sqlstr.append("insert into "+toSet
					+" select project_Id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,'"
					+ set.getRunName() + "'" + " from " + fromSet
					+ " where set_name='" + set.getTableName()
					+ "' and project_Id='" + projectId + "'");
			stmt.execute(sqlstr.toString());
			//复制dep表
			sql = "insert into "
					+ toSetDep
					+ " select project_id,case_name,depend,depend_state,set_name,'"
					+ set.getRunName() + "'" + " from " + fromSetDep
					+ " where set_name = '" + set.getTableName() + "'"
					+ " and project_Id='" + projectId + "'";
			stmt.execute(sql);
			
			vcSetDep.removeAllElements();
			if(sqlstr.length()>0){
				sqlstr.delete(0,sqlstr.length());
			}
			
			//查询from表io中的所有语句 
			sqlstr.append(" select project_id,type,name,assign,value,description,state,set_name,'"+
				(set.getRunName() + "'" + " from " + fromSetIO)+
				(" where set_name='" + set.getTableName())+
				("' and project_Id='" + projectId + "'"));
			rset = stmt.executeQuery(sqlstr.toString());
			while(rset.next()){
				Map map = new HashMap();
				map.put("project_id",rset.getString("project_id"));
				map.put("type",rset.getInt("type"));
				map.put("name",rset.getString("name"));
				map.put("assign",rset.getString("assign"));
				map.put("value",rset.getString("value"));
				map.put("description",rset.getString("description"));
				map.put("state",rset.getInt("state"));
				map.put("set_name",rset.getString("set_name"));
				map.put("runname",set.getRunName());
				vcSetDep.add(map);
			}
			if(vcSetDep.size()>0){ //如果有需要拷贝的信息
				for(Map entry : vcSetDep){
					if(sqlstr.length()>0){
						sqlstr.delete(0,sqlstr.length());
					}
					//查询是否存在同样的数据
					sqlstr.append(" select project_id,type,name,assign,value,description,state,set_name,'"+
							(set.getRunName() + "'" + " from " + toSetIO)+
							(" where set_name='" + entry.get("set_name"))+
							("' and project_Id='" + entry.get("project_id")+"' and runname = '"+set.getRunName() + "' and name='"+entry.get("name")+ "' and assign='"+entry.get("assign")+
									"' and value='"+entry.get("value")+"' and type="+entry.get("type")+" and state="+entry.get("state")));
					rset = stmt.executeQuery(sqlstr.toString());
					//如果没数据则拷贝
					if(!rset.next()){
						sqlstr.delete(0,sqlstr.length());
						sqlstr.append("insert into " + toSetIO + " value "+
								("('"+entry.get("project_id")+"'")+
								(","+entry.get("type"))+
								(",'"+entry.get("name")+"'")+
								(",'"+entry.get("assign")+"'")+
								(",'"+entry.get("value")+"'")+
								(",'"+entry.get("description")+"'")+
								(","+entry.get("state"))+
								(",'"+entry.get("set_name")+"'")+
								(",'"+entry.get("runname")+"')"));
						stmt.execute(sqlstr.toString());
					}
				}
			}
			set.removeAllCases();
			TestSet parent = set.getACParent();
			if(parent == null){//如果是第一个set
				if(args != null && args.size()>0){//if arg input,set value to the IO table
					if(sqlstr.length()>0){
						sqlstr.delete(0,sqlstr.length());
					}
					sqlstr.append("update "+ toSetIO)
					.append(" set value = ? where runname = '"+set.getRunName() + "'")
					.append(" and set_name='"+set.getTableName()+"'")
					.append(" and name = ? and type = ? and project_Id='"+projectId + "'");
					pstmt = conn.prepareStatement(sqlstr.toString());
					Iterator<Argument> iargs = args.iterator();
					while(iargs.hasNext()){
						Argument arg = iargs.next();
						pstmt.setString(1, (String)arg.getValue());
						pstmt.setString(2, arg.getName());
						pstmt.setInt(3, 0);
						pstmt.execute();
					}
					pstmt.close();
				}
			}else{ 
				String parentIOTable = parent.getTypeTest()+"_io";
				if(sqlstr.length()>0){
					sqlstr.delete(0,sqlstr.length());
				}
				sqlstr.append("update "+toSetIO+" a")//?代表当前set名
				.append(" set value = (select value from "+parentIOTable+" b")
				.append(" where  project_Id = '" + projectId + "' and set_Name = '"+parent.getTableName()+"'")
				.append(" and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? )")
				.append(" where project_Id = '" + projectId + "' and set_Name = '"+parent.getTableName()+"' and a.type = ?") 
				.append(" and exists ( select 1 from "+parentIOTable+" c where")
				.append("  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'")
				.append(" and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?")
				.append(")");
				pstmt = conn.prepareStatement(sqlstr.toString());
				//拷贝out值信息
				pstmt.setString(1, set.getName());
				pstmt.setInt(2, 4);
				pstmt.setInt(3, 0);
				pstmt.setInt(4, 0);
				pstmt.setString(5, set.getName());
				pstmt.setInt(6, 4);
				pstmt.setInt(7, 0);
				pstmt.execute();
				pstmt.close();
				
				//拷贝out assign信息
				if(sqlstr.length()>0){
					sqlstr.delete(0,sqlstr.length());
				}
				sqlstr.append("update "+toSetIO+" a")
				.append(" set value = (select value from "+parentIOTable+" b")
				.append(" where  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'")
				.append(" and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? )")
				.append(" where project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"' and a.type = ?")
				.append(" and exists ( select 1 from "+parentIOTable+" c where")
				.append("  project_Id = '" + projectId + "' and set_name = '"+parent.getTableName()+"'")
				.append(" and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?")
				.append(")");
				pstmt = conn.prepareStatement(sqlstr.toString());

				pstmt.setString(1, set.getName());
				pstmt.setInt(2, 0);
				pstmt.setInt(3, 3);
				pstmt.setInt(4, 0);
				pstmt.setInt(5, 0);
				
				pstmt.setString(6, set.getName());
				pstmt.setInt(7, 0);
				pstmt.setInt(8, 3);
				pstmt.setInt(9, 0);
				pstmt.execute();
				pstmt.close();
			}
			if(sqlstr.length()>0){
				sqlstr.delete(0,sqlstr.length());
			}
			sqlstr.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from " + toSet) 
			.append(" where runname = '" + set.getRunName() + "' and set_name='"+set.getTableName()) 
			.append("' and case_state=0 and project_id='" + projectId + "'");
			rset = stmt.executeQuery(sqlstr.toString());
			int i = 0;
			while(rset!=null && rset.next()){
				i++;
				String name = rset.getString(1);
				String clazz = rset.getString(2);
				int type = rset.getInt(3);
				String role = rset.getString(4);
				String data = rset.getString(5);
				String tablename = rset.getString(6);
				int wlAction = rset.getInt(7);
				String wlCases = rset.getString(8);
				String setName = rset.getString(9);
				String runname = rset.getString(10);
				AbstractCase testcase = null;
				if(type==2){
					testcase = new ComponentTreeNode(name);
				}else{
					testcase = new TestSet(set, name, clazz, role, data);
					((TestSet)testcase).setTableName(tablename);
					((TestSet)testcase).setRunName(runname);
					if(type==0){
						((TestSet)testcase).setTypeTest("allcase_set");
					}else if(type==1){
						((TestSet)testcase).setTypeTest("allset_set");
					}
				}
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				set.addCase(testcase);
			}
			set.setReadyCaseCount(i);
			set.setInitialized(true);
			sqlstr.delete(0, sqlstr.length());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void getRootString(AbstractCase set , StringBuffer sb){
		if(set == null){
			return;
		}
		sb.append(set.getName() + ";");
	}

	public synchronized boolean initTestSet2(Connection conn, TestSet set, Integer projectId) throws Exception {
		initTestSet2(conn, set, null, projectId);
		return true;
	}
}
