/*
 * Builds, for one test set, a lookup from each case data table to its data ports, and for each
 * data port a map from parameter name to that parameter's column index in the data file.
 * getDataPortInfo reads the set's table names from allset_set and hands them, with a Statement on
 * the same connection, to getDataPortParamInfo. That method reads the parameter relations and data
 * port use types, then calls getDataportColumnIndex to turn "dpId_column" keys into column_seq
 * values. SQL errors in the public methods are logged and the result comes back null instead of an
 * exception. The caller's connection is passed to closeSession by getDataPortInfo.
 */
package com.ralrivo.tc.dao;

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
		IRunTimeAddFunDAO {
	Logger logger = Logger.getLogger(RunTimeAddFunDAO.class);
	/**
	 * 获得testset对应的数据接口，及数据接口的参数对应的列号
	 * @param testSet
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Map<String, Map<Integer, Map<String, Integer>>> getDataPortInfo(TestSet testSet,
			Integer projectId,Connection conn) throws SQLException {
		// Stays null when the query fails or when no data port parameter rows are found.
		Map<String, Map<Integer, Map<String, Integer>>> returnMap = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Statement stmt = null;
		PreparedStatement pstmt = null;
		try {
			String database = setDatabase(projectId);
			List<String> tablesList = null;
			// This Statement is not used for the first query; getDataPortParamInfo uses it both to
			// reach the connection and to run the column index query.
			stmt = conn.createStatement();
			// projectId is concatenated as a number, while the set name is bound; the set_Name
			// column is matched against testSet.getTableName(), not getName().
			sqlstr.append("select table_name from ").append(database).append(".allset_set where project_Id= ").append(projectId);
			sqlstr.append(" and set_Name = ?");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, testSet.getTableName());
			rset = pstmt.executeQuery();
			while(rset.next()){
				// tablesList is created only on the first row, so it remains null when the set has
				// no rows.
				if(tablesList == null){
					tablesList = new ArrayList<String>();
				}
				tablesList.add(rset.getString(1));
			}
			rset.close();
			returnMap = getDataPortParamInfo(stmt,projectId,tablesList);
		} catch (SQLException ex) {
			logger.error(new StringBuilder("sql").append(sqlstr.toString()).toString());
			logger.error(ex.getMessage());
		} finally {
			// The nested finally makes closeSession run even if closing pstmt throws.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} finally {
				closeSession(rset, stmt, conn, null);
			}
		}
		return returnMap;
	}
	/**
	 * 获得用例中数据接口对应的列号
	 * @param stmt
	 * @param projectId
	 * @param tablesList
	 * @return
	 * @throws SQLException
	 */
	public  Map<String,Map<Integer,Map<String,Integer>>> getDataPortParamInfo(Statement stmt,int projectId,List<String> tablesList) throws SQLException{
		Map<String,Map<Integer,Map<String,Integer>>> returnMap = null;
		Map<String,List<DataPortInfo>> dataPortMap = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			String database = setDatabase(projectId);
			List<Integer> dpIdList = new ArrayList<Integer>();
		// The inner query keeps only relations with check_mode 0 and type 0 on cases whose table
		// is in tablesList; the outer join adds each data port's useType, and rows come sorted by
		// data port id.
		sqlstr.append("select tc.para_name,tc.cols_name,tc.fk_dp_id,tc.table_Name,d.useType from (selECT para_name,cols_name,fk_dp_id,ac.table_Name ")
		.append("FROM ").append(database).append(".tc_dp_req_relation tdrr inner join ").append(database).append(".allcase ac ")
		.append("on tdrr.fk_id=ac.pk_Id and tdrr.project_id = ac.project_Id where  tdrr.check_mode = 0 and tdrr.type=0 and tdrr.project_id =").append(projectId).append(" and (");
		// One bound condition per table, joined with " or"; two tables give "( ac.table_name = ?
		// or ac.table_name = ?)".
		for(int i = 0;i<tablesList.size();i++){
			if(i>0){
				sqlstr.append(" or");
			}
			sqlstr.append(" ac.table_name = ?");
		}
		sqlstr.append(")) tc inner join ").append(database).append(".tc_dataport d on tc.fk_dp_id = d.pk_id where d.project_id = ").append(projectId).append(" order by fk_dp_id");    
			logger.info(sqlstr.toString());
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			// Binds the table names in list order, 1-based, to match the placeholders written
			// above.
			for(int i = 0;i<tablesList.size();i++){
				pstmt.setString(i + 1, tablesList.get(i));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (dataPortMap == null) {
					dataPortMap = new HashMap<String,List<DataPortInfo>>();
				}
				List<DataPortInfo> dataPortList = null;
				// Groups the rows by the case table they belong to, one list per table.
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
				// The key is prefixed with the data port id, e.g. port 7 and column "amount" give
				// "7_amount", the same format getDataportColumnIndex builds, so column names only
				// match within their own port.
				dpi.setColumName(dpi.getDpId()+"_"+rset.getString("cols_name"));
				dataPortList.add(dpi);
				// Keeps each data port id once, which keeps the OR list in getDataportColumnIndex
				// free of repeats.
				if(!dpIdList.contains(rset.getInt("fk_dp_id"))){
					dpIdList.add(rset.getInt("fk_dp_id"));
				}
			}
			// With no matching rows the column index query is skipped and null is returned.
			if(dpIdList == null || dpIdList.size() == 0 ){
				return null;
			}
			Map<String,Integer> columnMap = getDataportColumnIndex(dpIdList,projectId,stmt);
			if(dataPortMap != null && columnMap!=null) {
				returnMap = new HashMap<String,Map<Integer,Map<String,Integer>>>();
				Iterator<Map.Entry<String, List<DataPortInfo>>> iter = dataPortMap.entrySet().iterator();
				while(iter.hasNext()){
					// For each table: data port id to a map of parameter name to column index,
					// where the reserved key "useType" holds the port's use type, so a parameter
					// named "useType" would overwrite it.
					Map<Integer,Map<String,Integer>> dpMap = new HashMap<Integer,Map<String,Integer>>();
					Map<String,Integer> paramMap = null;
					Map.Entry<String, List<DataPortInfo>> entry = iter.next();
					List<DataPortInfo> dpList = entry.getValue();
					for(DataPortInfo dpi:dpList){
						if(dpMap.containsKey(dpi.getDpId())){
							paramMap = dpMap.get(dpi.getDpId());
						}else{
							paramMap = new HashMap<String,Integer>();
							paramMap.put("useType",dpi.getUseType());
							dpMap.put(dpi.getDpId(), paramMap);
						}
						// Yields null for a parameter whose "dpId_column" key has no row in
						// tc_dp_columns.
						paramMap.put(dpi.getParam(),columnMap.get(dpi.getColumName()));
					}
					returnMap.put(entry.getKey(), dpMap);
				}
				dataPortMap.clear();
			}
		} catch (SQLException ex) {
		    logger.error(new StringBuilder("sql").append(sqlstr.toString()).toString());
			logger.error(ex.getMessage());
		} catch(Exception ex1) {
			logger.error(ex1.getMessage());
		}finally{
			// Only the result set and prepared statement are closed here; the Statement belongs to
			// the caller.
			try {
				if(rset != null){
					rset.close();
				}
			} finally {
				if(pstmt != null){
					pstmt.close();
				}
			}
		}
		return returnMap;
	}
	/**
	 * 获得dataport数据接口在数据文件中的列号
	 * @param dpIdList
	 * @param projectId
	 * @param stmt
	 * @return
	 * @throws SQLException
	 */
	private Map<String,Integer> getDataportColumnIndex(List<Integer> dpIdList,int projectId,Statement stmt) throws SQLException{
		ResultSet rset = null;
		Map<String,Integer> columnMap = new HashMap<String,Integer>();
		try{
			String database = setDatabase(projectId);
			StringBuffer sqlstr = new StringBuffer()
				.append("SELECT fk_dp_id,column_name,column_seq FROM ")
				.append(database).append(".tc_dp_columns where projectId = ")
				.append(projectId).append(" and (");
			// i only moves from 0 to 1 to mark that a condition was written; ids [3, 5] give "(
			// fk_dp_id = 3 or fk_dp_id = 5)".
			int i = 0;
			for(Integer pkId:dpIdList){
				if(i>0){
					sqlstr.append(" or");
				}else{
					i++;
				}
				sqlstr.append(" fk_dp_id = ").append(pkId);
			}
			sqlstr.append(")");
			// Runs on the caller's Statement; only this result set is closed in the finally.
			rset = stmt.executeQuery(sqlstr.toString());
			while(rset.next()){
				// Key is "fk_dp_id_column_name" mapped to column_seq; a repeated key keeps the
				// last row's value.
				columnMap.put(new StringBuilder().append(rset.getInt(1)).append("_").append(rset.getString(2)).toString(), rset.getInt(3));
			}
			return columnMap;
		}finally{
			closeSession(rset, null, null, null);
		}
	}
	
	/**
	 * Ignores the session passed in and only prints two separator lines to standard output.
	 */
	@Override
	public void setSession(Session session) {
		System.out.println("+++++++++++++++++++++++++++");
		System.out.println("+++++++++++++++++++++++++++");
	}
}
