package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Reads and writes run-time data for cases and sets through the JDBC connection of the Hibernate
 * session.
 */
public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO{

	public void getDataFromDatapool(Statement stmt, ComponentTreeNode comp,
			Map<String, String> mp_argname, Integer projectId) throws Exception{
		ResultSet rset = null;
		TestSet tcase = comp.getACParent();
		String runName = comp.getRunEnv();
		String ioTable = "allrun" + "_set_io";
		Map<String, String> fieldMap = new HashMap<String, String>();
		List<String[]> dataList = new ArrayList<String[]>();
		int fk_case_id = 0;
		int datapool_id = 0;
		int row_flag = 0;
		Connection conn = stmt.getConnection();
		PreparedStatement pstmt = null;
		String sqlstr = "select pk_id from allcase where project_id ="
				+ projectId +" and table_name = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, tcase.getTableName());
		rset = pstmt.executeQuery();
		// With no matching case, fk_case_id stays 0, and the relation query below matches only
		// rows with fk_id 0.
		if(rset.next()){
			fk_case_id = rset.getInt(1);
		}
		rset.close();
		pstmt.close();
		//获取调用总例,数据的名称.数据池id
		sqlstr = "SELECT para_name,cols_name,fk_dp_id,check_mode FROM tc_dp_req_relation where" +
				" fk_id =" + fk_case_id +" and type=0 and project_id = "+projectId +" order by fk_dp_id";
		rset = stmt.executeQuery(sqlstr);
		while(rset.next()){
			dataList.add(new String[] { rset.getString(1), rset.getString(2),
					rset.getString(3), rset.getString(4) });
		}
		rset.close();
		// Without relations there is nothing to bind, so the pool is never read.
		if(dataList.size()>0 == false)
			return;
		//获取调用总例的数据ID--value
		sqlstr = "select name,assign,value,type from " + ioTable + " where "
				+"project_id=" +projectId + " " + "and runname=? "
				+ "and assign like ? " + "and type=" + 0;
		System.out.println("数据池—sql:"+ sqlstr);
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, runName);
		pstmt.setString(2, comp.getName() + ".%");
		rset = pstmt.executeQuery();
		while (rset.next()) {
			// Keys and values keep only their last dotted segment: name "a.b.x" with assign "c.y"
			// maps "x" to "y". A value without a dot is kept whole.
			String key = rset.getString(1).replace(".", ";");
			String value = rset.getString(2).replace(".", ";");
			fieldMap.put(key.substring(key.lastIndexOf(";") + 1),
					value.substring(value.lastIndexOf(";") + 1));
		}
		rset.close();
		pstmt.close();
		//在数据池中筛选出被调用总例,数据对应的数据池记录
		if (fieldMap.size() > 0)
			getDataFromPool(stmt, comp, projectId,dataList, fieldMap, mp_argname);
	}
	
	/**
	 * Binds one value per relation from tc_dp_datas into comp and marks each chosen row as used.
	 */
	private void getDataFromPool(Statement stmt, ComponentTreeNode comp, 
			Integer projectId, List dataList, Map<String, String> fieldMap, 
			Map<String, String> mp_argname) throws Exception{
		StringBuffer sb = new StringBuffer();
		Connection conn = stmt.getConnection();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int datapool_id = 0;
		int row_flag = 0;
		for(int i=0; i<dataList.size(); i++){
			String[] value = (String[])dataList.get(i);
			// Relations arrive ordered by fk_dp_id, so a change of pool id starts a fresh row
			// choice.
			if (datapool_id==0 || datapool_id != Integer.parseInt(value[2])){
				datapool_id = Integer.parseInt(value[2]);
				row_flag = 0;
			}
			int pk_id=0;
			switch(Integer.parseInt(value[3])){
			case 1:
				sb.append("select datas,row_flag,pk_id from tc_dp_datas "
								+"where fk_dp_id=")
						.append(datapool_id)
						.append(" and headername=?")
						.append(" and projectid=")
						.append(projectId)
						.append(" and state=0");
				// Once a value has been taken from a pool, later columns of the same pool are
				// pinned to that row_flag, so all values bound from one pool come from the same
				// data row.
				if(row_flag!=0)
					sb.append(" and row_flag=")
						.append(row_flag);
				sb.append(" limit 1");
				break;
			case 2:
				sb.append("select datas,row_flag,pk_id from tc_dp_datas "
								+"where fk_dp_id=")
						.append(datapool_id)
						.append(" and headername=?")
						.append(" and projectid=")
						.append(projectId);
				if(row_flag!=0)
					sb.append(" and row_flag=")
						.append(row_flag);
				// Mode 2 may reuse rows, and ordering by the use count picks the least-used row
				// first. Mode 1 above takes only rows never used.
				sb.append(" order by state limit 1");
				break;
			}
			if (pstmt != null)
				pstmt.close();
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, value[1]);
			rset = pstmt.executeQuery();
			String dataname = fieldMap.get(value[0]);
			if(dataname==null){
				// The buffer is shared by every query, so it is emptied on each path before the
				// next append.
				sb.delete(0, sb.length());
				continue;
			}
			// When no row is left, the message names the pool if its name can be found, and
			// otherwise only the column.
			if(rset.next()==false){
				sb.delete(0, sb.length());
				sb.append("select name from tc_dataport where pk_id=")
					.append(datapool_id)
					.append(" and project_Id=")
					.append(projectId);
				rset = stmt.executeQuery(sb.toString());
				if(rset.next())
					throw new Exception("数据池:\""+rset.getString(1)+"\""
										+"  数据列：\""+value[0]+"\""
										+" 已全部被使用");
				throw new Exception("数据池中 数据列：\""+value[0]+"\" 已全部被使用");
			}
			//获取到相应的值，循环赋值到comp
			comp.setDataItem(dataname, rset.getString(1));
			row_flag = rset.getInt(2);
			pk_id = rset.getInt(3);
			sb.delete(0, sb.length());
			//更新数据池中数据使用状态为已使用
			sb.append("update tc_dp_datas set state = state+1 where pk_id =")
					.append(pk_id).append(" and projectid=").append(
							projectId);
			// The use count grows by one per pick. In mode 1 this removes the row from later
			// picks; in mode 2 it moves the row behind less-used ones.
			stmt.execute(sb.toString());
			sb.delete(0, sb.length());
		}
		if (pstmt != null)
			pstmt.close();
	}
	

	/**
	 * Loads this set's io rows from ioTable in two passes; errors are printed, not thrown.
	 */
	private void getOutAndExchangeDatas(AbstractCase set, Integer projectId,
			String runName, String ioTable, 
			Map<String, String> mp_argname, Statement stmt, ResultSet rset){
		try {
			//获取set数据
			String sqlstr = "select name,assign,value,type from " + ioTable + " where "
					+ "project_id="+projectId+" " + "and runname=? "
					+ "and assign like ? " + "and (type ="+3+" or type="+0+")";
			log.info("sql:" + sqlstr);
			PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, set.getName() + ".%");
			rset = pstmt.executeQuery();
			while (rset.next()) {
				String argname = rset.getString(1);
				String dataname = rset.getString(2);
				// Type 3 rows become exchange data this set waits for. Type 0 rows become
				// input/output mappings, and type 2 sets also take their value as a data item
				// named by the last segment.
				if(rset.getInt("type")==3){
					String value = argname.replace(".", ";");
					String key = dataname.replace(".", ";");
					switch (set.getType()) {
					case 2:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
						break;
					default:
						set.setExchangeData(key, value);
						set.setWaitForValue(key);
					}
				}else{
						dataname = dataname.replace(".", ";");
						set.setInputOutMap(argname, dataname);
						switch (set.getType()) {
						case 2:
							dataname = dataname.substring(dataname
									.lastIndexOf(";") + 1, dataname.length());
							mp_argname.put(argname, dataname);// 获取参数在数据池中所对应的名字;
							String value = rset.getString(3);
							set.setDataItem(dataname, value);
							break;
						}
				}
			}
			//获取需要等待并要切换状态的case
			sqlstr = "select name,assign,type from " + ioTable + " where "
					+ "project_id="+projectId+" " + "and runname=? "
					+ "and ((name like ? and type = "+3+") or (assign like ?"
					+ " and type = "+1+"))";
			log.info("sql:" + sqlstr);
			pstmt.close();
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, set.getName() + ".%");
			pstmt.setString(3, set.getName() + ".%");
			rset = pstmt.executeQuery();
			// Type 3 rows named under this set, and type 1 rows assigned under it, mark return
			// data; type 1 rows are also mapped from name to assign.
			while (rset.next()) {
				String name = rset.getString(1).replace(".", ";");
				if(rset.getInt("type")==3){
					if(set.isReturnDataExist(name)){
						switch (set.getType()) {
						case 2:
							set.setReturnData(name);
							break;
						default:
							set.setReturnData(name);
						}
					}
				}else{
					String assign = rset.getString(2).replace(".", ";");
					if(set.isReturnDataExist(assign)){
						set.setReturnData(assign);
					}
					set.setInputOutMap(name, assign);
				}
			}
			pstmt.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The statement and connection are closed on every path, and errors from opening or closing
	 * them are printed or swallowed, not thrown.
	 */
	public void initComponent(
			ComponentTreeNode comp, Integer projectId) {
		Statement stmt = null;
		Connection conn = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			initComponent(stmt , comp, projectId);
		}catch (Exception sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			try {
				conn.close();
			} catch (Exception ex) {
			}
		}
	}

	public void exposeCaseData(AbstractCase tcase, Integer projectId) {
		if(tcase.getACParent() == null)
			return;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			if(tcase.getParent()!=null){//tcase is a case
				tcase.getACParent().getTableName();
				String ioTable = tcase.getACParent().getTableName()+"_io";
				String sqlstr = "select assign from "+ioTable
						+" where type = "+1+ " and assign like ?";
				PreparedStatement pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, tcase.getName() + ".%");
				rs = pstmt.executeQuery();
				String as ;
				String[] assigns;
				while(rs.next()){
					as = rs.getString(1);
					// The LIKE pattern ensures a dot, so assigns[1] exists. It is the segment
					// after the first dot, so "c1.user" gives "user".
					assigns = as.split("\\.");
					sqlstr = "update "+ioTable+" set value = '"+tcase.getDataItem(assigns[1])
					+ "' where type = "+1+" and assign ='"+as+"'";
					stmt.equals(sqlstr);
				}
				sqlstr = "select name from "+ioTable
				+" where type = "+3+ " and name like ?";
				pstmt.close();
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, tcase.getName() + ".%");
				rs = pstmt.executeQuery();
				while(rs.next()){
					as = rs.getString(1);
					assigns = as.split("\\.");
					sqlstr = "update "+ioTable+" set value = '"+tcase.getDataItem(assigns[1])
					+ "' where type = "+3+" and name ='"+as+"'";
					stmt.equals(sqlstr);
				}
				pstmt.close();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			try {
				rs.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Writes the new state to the case and its dependents; states 2 and 3 also pass data up to the
	 * parent's io table.
	 */
	public void setCaseState(AbstractCase tcase, int state, Integer projectId) {
		if(tcase.getACParent() == null)
			return;
		Statement stmt = null;
		Connection conn = null;
		ResultSet rset = null;
		String sqlstr ;
		try {
			conn = session.connection();
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_UPDATABLE);
			String tableName = tcase.getACParent().getTypeTest();
			sqlstr = "update "+tableName+" set case_state="
							   +state+" where case_name=?";
			executeUpdate(conn, sqlstr, tcase.getName());
			// Dependent rows in the "_dep" table take the same state as the case itself.
			sqlstr = "update "+tableName+"_dep"+" set depend_state="
								+state+" where depend=?";
			executeUpdate(conn, sqlstr, tcase.getName());
			if(state==3 || state==2){
				String argTable = tableName+"_io";
				if(tcase instanceof ComponentTreeNode){
					// for test case
					ComponentTreeNode ctn = (ComponentTreeNode)tcase;
					if(state==2){
						Map<String, Object> data = tcase.getAllDataItems();
						Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator();
						while(di.hasNext()){
							Map.Entry<String, Object> item = di.next();
							// Each data item is written back under "<case>.<key>", to output rows
							// (type 1, matched on assign) and to exchange rows (type 3, matched on
							// name).
							sqlstr = "update "+argTable+" set value = ?"
								+" where (assign = ? and type="+1
								+" ) OR (name = ? and type = "
								+3+")";
							executeUpdate(conn, sqlstr, String.valueOf(item.getValue()),
									tcase.getName()+"."+item.getKey(),
									tcase.getName()+"."+item.getKey());
						}
					}
					// Results are cleared after state 3 as well as state 2; only state 2 writes
					// them back first.
					ctn.clearResult();
				}else if(tcase instanceof TestSet ){
					TestSet tc = (TestSet)tcase;
					String cargTable = tc.getTypeTest()+"_io";
					// Copies each child output value (type 1 in the child's io table) into this
					// table's rows that refer to it as "<set>.<name>", either as the assign of a
					// type 1 row or the name of a type 3 row. With set "s1" and child row "out",
					// both match "s1.out". The EXISTS clause keeps rows with no match from being
					// set to NULL. Two type 1 child rows with the same name make the subquery
					// return more than one row, and the update fails.
					sqlstr = "update "+argTable+" a set value="
							+ "(select value from "+cargTable +
								   " b where b.type="+1+" and ((a.assign = CONCAT_WS('.',?, b.name ) and a.type="+1+")" +
								   " OR (a.name =  CONCAT_WS('.',?,b.name ) and a.type="+3+"))) " +
								   "where exists (select 1 from "+cargTable+" c where c.type="+1+" and ((a.assign = CONCAT_WS('.',?,c.name ) and a.type="+1+")" +
								   " OR (a.name =  CONCAT_WS('.',?,c.name) and a.type="+3+")))";
					executeUpdate(conn, sqlstr, tcase.getName(), tcase.getName(),
							tcase.getName(), tcase.getName());
					// Type 0 sets evaluate checkpoints; type 1 sets refresh counts for each child
					// still in state 0.
					if(tc.getType()==0){
						int totalCheck = 0;
						int checkFailed = 0;
						boolean result = false;
						if(state == 2){
							CheckPointProcessor cpp = new CheckPointProcessor();
							sqlstr = "select name,assign,value from "+cargTable
															+" where type = "+2;
							rset = stmt.executeQuery(sqlstr);
							Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
							while (rset.next()) {
								try {
									// The counter rises before evaluation, so a checkpoint that
									// throws counts toward the total but neither as failed nor in
									// checkResult.
									totalCheck++;
									result = cpp.evalCheckPoint(tc, rset.getString("assign"));
									if(!result)
										checkFailed++;
									checkResult.put(rset.getString(1), result);
								} catch (SQLException sqle) {
									sqle.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if(checkResult.isEmpty() == false){
								Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, Boolean> entry = iter.next();
									// Each checkpoint result is written as "true" or "false" to
									// the type 3 row that shares the checkpoint's name.
									sqlstr = "update "+cargTable+" set value = ?"
										+" where type="+3+" and name = ?";
									executeUpdate(conn, sqlstr, String.valueOf(entry.getValue()),
											entry.getKey());
								}
							}
						}
						tc.setTotalCheck(totalCheck);
						tc.setCheckFailedCount(checkFailed);
						// Any failed checkpoint overrides the given state with 4, both on the set
						// and in the case table.
						if (checkFailed > 0) {
							tc.setState(4);
							sqlstr = "update "+tableName+" set case_state="
										   +4+" where case_name=?";
							executeUpdate(conn, sqlstr, tcase.getName());
						}
						addCaseLog(conn, tc,projectId);
					}else if(tc.getType()==1){
						Enumeration menum = tc.children();
						TestSet ctc;
						while(menum.hasMoreElements()){
							ctc = (TestSet)menum.nextElement();
							if(ctc.getState() != 0)
								continue;
							String ctcTable = ctc.getTableName();
							String ctcArgTable = ctc.getTableName()+"_io";
							sqlstr = "select count(*) from " + ctcTable;
							rset = stmt.executeQuery(sqlstr);
							if(rset!=null && rset.next()){
								ctc.setReadyCaseCount(rset.getInt(1));
							}
							try {
								rset.close();
							}catch(Exception ex){}
							sqlstr = "select count(*) from "+ctcArgTable;
							rset = stmt.executeQuery(sqlstr);
							if(rset!=null && rset.next()){
								ctc.setTotalCheck(rset.getInt(1));
							}
							try {
								rset.close();
							}catch(Exception ex){}
							addCaseLog(conn, tc,projectId);
						}
					}
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
			}
			try {
				conn.close();
			} catch (Exception ex) {
			}
			try {
				rset.close();
			} catch (Exception ex) {
			}
		}
	}
	/**
	 * Binds every parameter as a string in order, returns the affected row count and always closes
	 * the statement.
	 */
	private int executeUpdate(Connection conn, String sql, String... params)
			throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				pstmt.setString(i + 1, params[i]);
			return pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Must be assigned before any public method runs; each of those methods closes the connection
	 * it obtains from it.
	 */
	protected Session session = null;
	Logger log = Logger.getLogger(BackRuntimeDAO.class);

}
