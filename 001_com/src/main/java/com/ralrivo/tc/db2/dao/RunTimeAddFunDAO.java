/*
 * Finds, for a test set, which column index feeds each dataport parameter of each table in that
 * set. getDataPortInfo reads the set's table names from allset_set. getDataPortParamInfo then
 * joins the requirement-relation, case and dataport tables for those tables and groups the rows
 * per table. getDataportColumnIndex supplies the column sequence numbers, keyed "dpId_columnName".
 * The result is keyed by table name, then by dataport id, then by parameter name, and each
 * dataport map also carries a "useType" entry.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.IRunTimeAddFunDAO;
import com.ralrivo.tc.runner.DataPortInfo;
import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class RunTimeAddFunDAO extends UserInfoDAO implements
	IRunTimeAddFunDAO  {
	Logger logger = Logger.getLogger(RunTimeAddFunDAO.class);
	
	/**读取set中各表的dataport参数列序号
     * @throws SQLException 
	 */
	public Map<String,Map<Integer,Map<String,Integer>>> getDataPortInfo(TestSet set, Integer projectId, Connection conn) throws SQLException {
		
		// Stays null when the set has no dataport rows, or when an SQLException is caught below,
		// which is only logged and not rethrown.
		Map<String,Map<Integer,Map<String,Integer>>> dataPortMap = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
	    try{
	    	String database = setDatabase(projectId);
			List<String> tablesList = null;
			stmt = conn.createStatement();
			// The project id is concatenated into the SQL, while the set's table name is bound as
			// the set_Name parameter.
			sqlstr.append("select table_name from ").append(database).append(".allset_set where project_Id= ").append(projectId)
				  .append(" and set_Name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, set.getTableName());
			rset = pstmt.executeQuery();
			// tablesList is created only when the first row arrives, so it stays null if no row
			// matches.
			while(rset.next()){
				if (tablesList == null)
					tablesList = new ArrayList<String>();
				tablesList.add(rset.getString(1));
			}
			rset.close();
			pstmt.close();
			// stmt is handed on so the helper can reach the same connection through
			// stmt.getConnection() and run its column-index query on this statement.
			dataPortMap = getDataPortParamInfo(stmt, projectId, tablesList);
	    }catch(SQLException e){
	    	logger.error("sql" + sqlstr.toString());
			logger.error(e.getMessage());
	    }finally{
	    	// The prepared statement is closed here because closeSession only receives the result
	    	// set, the plain statement and the connection.
	    	if (pstmt != null) {
	    		try {
	    			pstmt.close();
	    		} catch (SQLException e) {
	    			logger.error(e.getMessage());
	    		}
	    	}
	    	closeSession(rset,stmt,conn,null);
	    }
		return dataPortMap;
	}

   
	/**
	 * Returns table name to dataport id to a map of parameter name to column index plus "useType".
	 * It returns null when no dataport rows match or the column map is null. On a caught exception
	 * it logs and returns returnMap as it stood.
	 */
	public Map<String, Map<Integer, Map<String, Integer>>> getDataPortParamInfo(
			Statement stmt,int projectId,List<String> tablesList) throws SQLException{
		Map<String, Map<Integer, Map<String, Integer>>> returnMap = null;
		Map<String,List<DataPortInfo>> dataPortMap = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		try{
			String database = setDatabase(projectId);
			List<Integer> dpIdList = new ArrayList<Integer>();
			sqlstr.append("select tc.para_name,tc.cols_name,tc.fk_dp_id,tc.table_Name,d.useType from (")
		    .append("selECT para_name,cols_name,fk_dp_id,ac.table_Name FROM ").append(database)
			.append(".tc_dp_req_relation tdrr inner join ").append(database)
			.append(".allcase ac on tdrr.fk_id=ac.pk_Id and tdrr.project_id = ac.project_Id where  tdrr.check_mode = 0 " +
					"and tdrr.type=0 and tdrr.project_id =")
		    .append(projectId).append(" and (");
			// Emits one placeholder per table joined by OR; for two tables this gives "(
			// ac.table_name = ? or ac.table_name = ?)".
			for(int i = 0; i < tablesList.size(); i++){
				if (i > 0)
					sqlstr.append(" or");
				sqlstr.append(" ac.table_name = ?");
			}
			sqlstr.append(")) tc")
			.append(" inner join ").append(database).append(".tc_dataport d on tc.fk_dp_id = d.pk_id")
			.append(" where d.project_id = ").append(projectId).append(" order by fk_dp_id");
			logger.info(sqlstr.toString());
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			// Binds the table names in placeholder order; JDBC indexes start at 1, hence i + 1.
			for(int i = 0; i < tablesList.size(); i++){
				pstmt.setString(i + 1, tablesList.get(i));
			}
			rset = pstmt.executeQuery();
			while(rset.next()){
				if (dataPortMap == null)
					dataPortMap = new HashMap<String,List<DataPortInfo>>();
				List<DataPortInfo> dataPortList = null;
				if(dataPortMap.containsKey(rset.getString("table_name"))){
					dataPortList = dataPortMap.get(rset.getString("table_name"));
				}else{
					dataPortList = new ArrayList<DataPortInfo>();
					dataPortMap.put(rset.getString("table_name"), dataPortList);
				}
				DataPortInfo dpi = new DataPortInfo();
				dpi.setDpId(rset.getInt("fk_dp_id"));
				dpi.setParam(rset.getString("para_name"));
				dpi.setUseType(rset.getInt("useType"));
				// Uses the same "dpId_column" key format that getDataportColumnIndex builds;
				// dataport 7 with column "amount" becomes "7_amount".
				dpi.setColumName(dpi.getDpId() + "_" + rset.getString("cols_name"));
				dataPortList.add(dpi);
				// contains compares the boxed ids with equals, so each dataport id is listed once.
				if(!dpIdList.contains(rset.getInt("fk_dp_id")))
					dpIdList.add(rset.getInt("fk_dp_id"));
			}
			if(dpIdList == null || dpIdList.size() == 0)
				return null;
			Map<String,Integer> columnMap = getDataportColumnIndex(dpIdList,projectId,stmt);
			if (dataPortMap != null && columnMap != null){
				returnMap = new HashMap<String,Map<Integer,Map<String,Integer>>>();
				Iterator<Map.Entry<String,List<DataPortInfo>>> iter = dataPortMap.entrySet().iterator();
				while(iter.hasNext()){
					Map<Integer, Map<String, Integer>> dpMap = new HashMap<Integer, Map<String, Integer>>();
					Map<String,Integer> paramMap = null;
					Map.Entry<String, List<DataPortInfo>> entry = iter.next();
					List<DataPortInfo> dpList = entry.getValue();
					for (DataPortInfo dpi : dpList) {
						if(dpMap.containsKey(dpi.getDpId())){
							paramMap = dpMap.get(dpi.getDpId());
						}else{
							paramMap = new HashMap<String, Integer>();
							// useType is stored only when a dataport's map is first created; later
							// rows for that dataport add parameter entries only.
							paramMap.put("useType", dpi.getUseType());
							dpMap.put(dpi.getDpId(), paramMap);
						}
						// The value is null when tc_dp_columns has no row for that "dpId_column"
						// key.
						paramMap.put(dpi.getParam(), columnMap.get(dpi.getColumName()));
					}
					returnMap.put(entry.getKey(), dpMap);
				}
				// Clearing the grouping map is harmless because returnMap holds its own freshly
				// built maps.
				dataPortMap.clear();
				return returnMap;
			}
			return null;
		}catch(SQLException e){
			logger.error("sql" + sqlstr.toString());
			logger.error(e.getMessage());
		}catch(Exception ex){
			logger.error(ex.getMessage());
		}finally{
			if (rset != null)
				rset.close();
			if (pstmt != null)
				pstmt.close();
		}
		return returnMap;
	}
	
	/**
	 * Maps "fk_dp_id_column_name" to column_seq for the given dataport ids. The ids are integers
	 * appended directly into the SQL, and the query runs on the caller's statement.
	 */
	private Map<String,Integer> getDataportColumnIndex(List<Integer> dpIdList,int projectId,Statement stmt)throws SQLException{
		ResultSet rset = null;
		Map<String,Integer> columnMap = new HashMap<String,Integer>();
		try{
			String database = setDatabase(projectId);
			StringBuffer sqlstr = new StringBuffer()
			.append("SELECT fk_dp_id,column_name,column_seq FROM ").append(database)
			.append(".tc_dp_columns where projectId = ").append(projectId).append(" and (");
			int i = 0;
			for(Integer pkId:dpIdList){
				// i becomes 1 after the first id, so " or" precedes every later one; ids [3, 7]
				// give "( fk_dp_id = 3 or fk_dp_id = 7)".
				if(i > 0){
					sqlstr.append(" or");
				}else{
					i++;
				}
				sqlstr.append(" fk_dp_id = ").append(pkId);
			}
			sqlstr.append(")");
			rset = stmt.executeQuery(sqlstr.toString());
			while(rset.next()){
				columnMap.put(rset.getInt(1) + "_" + rset.getString(2), rset.getInt(3));
			}
			return columnMap;
		}finally{
			closeSession(rset,null,null,null);
		}
	}

	public void setSession(Session session) {
		System.out.println("+++++++++++++++++++++++++++");
		System.out.println("+++++++++++++++++++++++++++");
		
	}
}
