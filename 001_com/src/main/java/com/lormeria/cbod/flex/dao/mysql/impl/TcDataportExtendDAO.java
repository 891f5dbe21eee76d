/*
 * Reads and maintains the bindings between data-port columns and case parameters in per-project
 * relation tables, and turns the bound values into JSON. queryCaseUsedData groups bound columns by
 * data-port id and keeps the order in which ports first appear. For each port it calls
 * getCaseUsedDataPortValue to fetch that port's value rows for a run case, then builds one JSON
 * object per port from a header array and a data array. The remaining methods rename, delete,
 * batch-insert and reconcile relation rows. All of them use the caller's connection, but only
 * queryCaseUsedData also passes that connection to closeSession.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.DataPortBindingModel;
import com.lormeria.cbod.flex.dao.inter.ITcDataportExtendDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcDataportExtendDAO extends UserInfoDAO implements ITcDataportExtendDAO 
{
	Logger log = Logger.getLogger(TcDataportExtendDAO.class);

	/**
	 * Returns null when no columns are bound; otherwise returns an array that can be empty. For
	 * example, rows (7,2,"a"), (7,5,"b"), (9,1,"c") give ports 7 and 9, with headers [a/2, b/5]
	 * and [c/1].
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONArray queryCaseUsedData(int projectId, int caseId, String runCaseId,Connection conn)
	throws SQLException
	{
		JSONArray dataPortArr = new JSONArray();
		PreparedStatement pstmt = null;
		ResultSet	rset = null;
		
		try {
			Map<Integer,List<DataPortBindingModel>> dataPortMap = new HashMap<Integer,List<DataPortBindingModel>>();
			
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT tdc.fk_dp_id,column_seq,para_name FROM testcenter_").append(projectId).append(".tc_dp_columns tdc inner join");
			sb.append(" (SELECT fk_dp_id,cols_name,para_name,project_id FROM testcenter_").append(projectId).append(".tc_dp_req_relation t where ");
			// Only relation rows with check_mode 1 and type 0 for this case (fk_id) count as
			// bindings.
			sb.append(" check_mode = 1 and type = 0 and project_id=? and fk_id = ?) tdrr");
			sb.append(" on tdc.fk_dp_id = tdrr.fk_dp_id and tdc.column_name = tdrr.cols_name and tdc.projectId = tdrr.project_Id ");
			sb.append(" where tdc.projectId = ?");
			pstmt = conn.prepareStatement(sb.toString());
			// projectId is bound twice, once inside the subquery and once in the outer filter,
			// with caseId between them.
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, caseId);
			pstmt.setInt(3, projectId);
			rset = pstmt.executeQuery();
			
			List<DataPortBindingModel> dpmList = null;
			List<Integer> dpIdList = null;
			
			while (rset.next())
			{
				DataPortBindingModel dpm = new DataPortBindingModel();
				dpm.setDpId(rset.getInt(1));
				dpm.setColumnSeq(rset.getInt(2));
				dpm.setParamsName(rset.getString(3));
				
				// The map groups columns per port, and dpIdList records the order in which ports
				// first appear, because HashMap iteration order is not defined.
				if (dataPortMap.containsKey(dpm.getDpId()))
					dpmList = dataPortMap.get(dpm.getDpId());
				else
				{
					dpmList= new ArrayList<DataPortBindingModel>();
					dataPortMap.put(dpm.getDpId(), dpmList);
					if (dpIdList == null)
						dpIdList = new ArrayList<Integer>();
					dpIdList.add(dpm.getDpId());
				}
				dpmList.add(dpm);
			}
			
			// Callers must handle a null result here, as opposed to an empty JSONArray.
			if (dpIdList == null || dpIdList.size() == 0)
				return null;
			else
			{
				for (Integer pkId : dpIdList)
				{
					JSONObject dataPortJson = new JSONObject();
					List<DataPortBindingModel> columnList = dataPortMap.get(pkId);
					JSONArray headArr = new JSONArray();
					int len = columnList.size();
					
					for (int i = 0; i < len; i++)
					{
						JSONObject head = new JSONObject();
						head.put("colName", columnList.get(i).getParamsName());
						head.put("columnSeq", columnList.get(i).getColumnSeq());
						headArr.add(head);
					}
					
					dataPortJson.put("headArr", headArr);
					
					// Each returned row holds the column values in columnList order, followed by
					// pk_id at index len.
					List<List<String>> DataValueList = getCaseUsedDataPortValue(runCaseId, pkId, projectId, columnList, conn);
					
					// A port whose value query returns null or no rows is left out of the result,
					// even though its header array was already built.
					if (DataValueList != null && DataValueList.size() > 0)
					{
						JSONArray dataArr = new JSONArray();
						
						for (List<String>valuelist : DataValueList)
						{
							JSONObject data = new JSONObject();
							
							// Reads only the first len entries, so the trailing pk_id never
							// reaches the JSON; each value is keyed by its column's sequence
							// number, for example value2 and value5 under keys 2 and 5.
							for (int i = 0; i< len; i++)
							{
								data.put(columnList.get(i).getColumnSeq(), valuelist.get(i));
							}
							
							dataArr.add(data);
						}
						
						dataPortJson.put("dataArr", dataArr);
					
						dataPortArr.add(dataPortJson);
					}
				}
				
			  return dataPortArr;
			}
		}catch(SQLException ex)
		{
			log.error(ex.getMessage());
			throw ex;
		}finally
		{
			// Passes the caller's connection as well as the statement and result set, unlike the
			// other methods in this class.
			closeSession(rset,pstmt,conn,null);
		}
	}
	
	/**
	 * Builds one value column per bound column; sequences 2 and 5 give "SELECT
	 * tdv.pk_id,value2,value5". Returns null when no value rows link to this run case.
	 */
	public List<List<String>> getCaseUsedDataPortValue(String caseId,int dpId,int projectId, List<DataPortBindingModel> columnList,Connection conn)
	throws SQLException
	{
		List<List<String>> dataValueList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
	
		String database = setDatabase(projectId);
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT tdv.pk_id");
		
		int i = 0;
		int len = columnList.size();
		for (DataPortBindingModel dpc : columnList)
		{
			sb.append(",value").append(dpc.getColumnSeq());
		}
		
		// The values table uses the schema from setDatabase, while the case-link table is always
		// named testcenter_<projectId>.
		sb.append(" FROM ").append(database).append(".tc_dp_values tdv inner join testcenter_").append(projectId).append(
		".tc_dp_values_cases tdvc on tdv.pk_id = tdvc.fk_dp_value_id where tdv.fk_dp_id = ? and tdv.projectId = ? and tdvc.run_caseId = ?");
		
		try {
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, dpId);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, caseId);
			
			rset = pstmt.executeQuery();
			List<String> dataList = null;
			
			while (rset.next())
			{
				dataList = new ArrayList<String>();
				
				for (i = 1; i <= len; i++)
				{	
					// Reads each value by its label ("value" plus the sequence number), so the
					// list order follows columnList and not the select order.
					dataList.add(rset.getString("value".concat(String.valueOf(columnList.get(i-1).getColumnSeq()))));
				}
				dataList.add(rset.getString("pk_id"));
				if (dataValueList == null)
					dataValueList = new ArrayList<List<String>>();
				
				dataValueList.add(dataList);
			}
			
			return dataValueList;
		}catch (SQLException e)
		{
			// Logs the full generated SQL at info level before rethrowing, so a bad column
			// sequence can be seen in the log.
			log.info("Sql:".concat(sb.toString()));
			throw e;
		}finally
		{
			closeSession(rset,pstmt,null,null);
		}
		
	}
	
	/**
	 * Renames the parameter on every relation row that matches all five filters and still holds
	 * oldName; if no row matches, nothing changes and no error is raised.
	 */
	public void updateDataPortRelatedParam(String paramName, String oldName, int fkId, int type, int checkMode,int projectId, Connection conn)
	throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		
		String sql = "update ".concat(database).concat(".tc_dp_req_relation set para_name = ? where check_mode = ? and type = ? and para_name=? and project_id = ? and fk_id = ?");
		
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, paramName);
			pstmt.setInt(2, checkMode);
			pstmt.setInt(3, type);
			pstmt.setString(4, oldName);
			pstmt.setInt(5, projectId);
			pstmt.setInt(6, fkId);
			
			pstmt.execute();
		}catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}finally
		{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * Deletes every relation row for this parameter name under the given check mode, type, project
	 * and fk_id.
	 */
	public void deleteRelationByParam(String paramName,int fkId, int type, int checkMode,int projectId, Connection conn)
	throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		
		String sql = "delete from ".concat(database).concat(".tc_dp_req_relation where para_name =? and check_mode = ? and type = ? and project_id = ? and fk_id = ?");
		
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, paramName);
			pstmt.setInt(2, checkMode);
			pstmt.setInt(3, type);
			pstmt.setInt(4, projectId);
			pstmt.setInt(5, fkId);
			
			pstmt.execute();
		}catch (SQLException e)
		{
			log.error(e.getMessage());
			throw e;
		}finally
		{
			closeSession(null, pstmt, null, null);
		}
	}
	
	/**
	 * Queues one insert per model and sends them all with a single executeBatch on one prepared
	 * statement.
	 */
	public void addParamDataPortRelation(List<DataPortBindingModel> dbmList,int projectId,Connection conn)
	throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;

		try {
			StringBuffer sqlStr = new StringBuffer();

			sqlStr.append("insert into ".concat(database).concat(".tc_dp_req_relation(pk_id,project_id,req_id,bind_desc,"))
					.append("user_name,binding_date,req_name,scene_name,para_name,cols_name,")
					.append("check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			pstmt = conn.prepareStatement(sqlStr.toString());
						
			for (DataPortBindingModel dbm: dbmList)
			{
				// pk_id is bound as 0 for every row.
				pstmt.setInt(1, 0);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3,dbm.getReqId());
				pstmt.setString(4, dbm.getDesc());
				pstmt.setString(5,dbm.getUserName());
				pstmt.setString(6, dbm.getBindingDate());
				pstmt.setString(7, dbm.getReqName());
				pstmt.setString(8,dbm.getSceneName());
				pstmt.setString(9, dbm.getParamsName());
				pstmt.setString(10,dbm.getColsName());
				pstmt.setInt(11, dbm.getChecks());
				pstmt.setInt(12, dbm.getDpId());
				pstmt.setInt(13, dbm.getFk_id());
				pstmt.setInt(14, dbm.getType());
				pstmt.addBatch();
			}
			
			pstmt.executeBatch();
			
		} catch (SQLException ex) 
		{
			log.error(ex.getMessage());
			throw ex;
		} finally
		{
			pstmt.close();
		}
	}
	
	/**
	 * Reconciles the stored relations for one case with dpMap, whose keys are para_name
	 * concatenated with cols_name. Rows whose key is present get para_name set to the mapped
	 * value, and all other rows are deleted. For example, a row "p1"/"c3" with dpMap {"p1c3":"p2"}
	 * is renamed to p2. projectId only selects the schema and is not used in the WHERE clause.
	 */
	public void updateHandParamRelation(Map<String,String> dpMap, int projectId, int caseId, int type, int checkMode,Connection conn)
	throws SQLException
	{
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			List<Object[]> updateList = null; 
			List<Integer> deleteList = null;
			String sql = "select pk_id, para_name,cols_name from ".concat(database).concat(".tc_dp_req_relation where check_mode = ? and type =? and fk_id = ?");
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, checkMode);
			pstmt.setInt(2, type);
			pstmt.setInt(3, caseId);
			rset = pstmt.executeQuery();
			
			while (rset.next())
			{
				if (dpMap.containsKey(rset.getString("para_name").concat(rset.getString("cols_name"))))
				{
					if (updateList == null)
						updateList = new ArrayList<Object[]>();
					
					updateList.add(new Object[]{rset.getInt(1),dpMap.get(rset.getString("para_name").concat(rset.getString("cols_name")))});
				}else
				{
					if (deleteList == null)
						deleteList = new ArrayList<Integer>();
					deleteList.add(rset.getInt(1));
				}
			}
			
			// Each selected row lands in exactly one list, so the update batch and the delete
			// batch touch different pk_ids.
			if (updateList != null)
			{
				sql = "update ".concat(database).concat(".tc_dp_req_relation set para_name = ? where pk_id = ?");
				pstmt = conn.prepareStatement(sql);
				for (Object[] ob : updateList)
				{
					pstmt.setString(1, ob[1].toString());
					pstmt.setInt(2, Integer.parseInt(ob[0].toString()));
					pstmt.addBatch();
				}
				
				pstmt.executeBatch();
			}
			
			if (deleteList != null)
			{
				sql = "delete from ".concat(database).concat(".tc_dp_req_relation where pk_id = ?");
				pstmt = conn.prepareStatement(sql);
				
				for (Integer pkId: deleteList)
				{
					pstmt.setInt(1, pkId);
					pstmt.addBatch();
				}
				
				pstmt.executeBatch();
			}
		}catch (SQLException ex)
		{
			log.error(ex.getMessage());
			throw ex;
		}finally
		{
			pstmt.close();
		}
		
	}

}
