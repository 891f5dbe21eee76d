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

import org.apache.log4j.Logger;

public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO
{
	Logger log = Logger.getLogger(BackRuntimeDAO.class);
	private String runtimeDB;
	static Logger logger = Logger.getLogger(BackRuntimeDAO.class);

	// 根据表名再追加一次当前用例集的内容
	public void initTestSet2(Connection conn, TestSet set, Vector<Argument> args, Integer projectId) throws SQLException
	{
		String sql = null;
		Statement stmt = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;

		try
		{
			String fromTableName = set.getTypeTest();
			String fromSet = fromTableName;
			String fromSetDep = fromTableName + "_dep";
			String fromSetIO = fromTableName + "_io";
			String toSet = "allrun_set";
			String toSetDep = "allrun_set_dep";
			String toSetIO = "allrun_set_io";
			StringBuffer sqlstr = new StringBuffer();

			stmt = conn.createStatement();

			// 将集合表的相关数据复制到运行表
			// 计算所要转移的内容的决策表的根节点的名称,父决策表名称将作为前缀,与用例名组合构成运行表中的caseName字段
			StringBuffer rootStr = new StringBuffer();
			getRootString(set, rootStr);

			// The root prefix is prepended to case_name here and to depend, name and assign below,
			// so copies of the same set under different parents stay distinct in the shared allrun
			// tables.
			sqlstr.append("insert into ").append(toSet)
					.append(" select project_Id,concat(?,case_name),case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,")
					.append("set_name,?,Flag from ")
					.append(fromSet).append(" where set_name=?")
					.append(" and project_Id='").append(projectId).append("'");
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, set.getRunName());
			pstmt.setString(3, set.getTableName());
			pstmt.execute();
			pstmt.close();

			Vector<Map> vcSetDep = new Vector<Map>();

			// 将决策表依赖关系拷贝到运行表
			sql = "insert into " + toSetDep + " select project_id,concat(?,case_name),concat(?,depend),depend_state,set_name,? from " + fromSetDep
					+ " where set_name = ? and project_Id='" + projectId + "'";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, rootStr.toString());
			pstmt.setString(3, set.getRunName());
			pstmt.setString(4, set.getTableName());
			pstmt.execute();
			pstmt.close();
			vcSetDep.removeAllElements();

			// 将决策表中参数拷贝到运行表
			sql = "insert into " + toSetIO
					+ " select project_id,type,concat(?,name),concat(?,assign),value,description,state,set_name,? from " + fromSetIO
					+ " where set_name=? and project_Id='" + projectId + "'";
			logger.debug("sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, rootStr.toString());
			pstmt.setString(2, rootStr.toString());
			pstmt.setString(3, set.getRunName());
			pstmt.setString(4, set.getTableName());
			pstmt.execute();
			pstmt.close();

			// Cases are cleared before the rebuild from the runtime table so they are not doubled
			// when this runs again.
			set.removeAllCases();
			TestSet parent = set.getACParent();
			if (parent == null)
			{
				// 没有父决策表:从传递参数表中获取数据
				if ((args != null) && (args.size() > 0))
				{
					// 需将参数的持有者也构建成新的形式
					if (sqlstr.length() > 0)
						sqlstr.delete(0, sqlstr.length());
					sqlstr.append("update ").append(toSetIO)
							.append(" set value = ? where runname = ? and set_name=?")
							.append(" and name = ? and type = ? and project_Id='")
							.append(projectId + "'");
					pstmt = conn.prepareStatement(sqlstr.toString());
					Iterator<Argument> iargs = args.iterator();
					while (iargs.hasNext())
					{
						Argument arg = (Argument) iargs.next();
						pstmt.setString(1, (String) arg.getValue());
						pstmt.setString(2, set.getRunName());
						pstmt.setString(3, set.getTableName());
						// Names in allrun_set_io already carry the root prefix from the copy
						// above, so the argument name must carry it too or no row matches.
						pstmt.setString(4, rootStr.toString() + arg.getName());
						pstmt.setInt(5, 0);
						pstmt.execute();
					}
					pstmt.close();
				}
			} else
			{
				// 有父决策表:从父决策表中获取此决策表数据
				String parentIOTable = parent.getTypeTest() + "_io";
				if (sqlstr.length() > 0)
					sqlstr.delete(0, sqlstr.length());
				// The exists clause repeats the lookup so that rows with no match in the parent
				// table keep their value; without it the scalar subquery would yield NULL and
				// blank them.
				sqlstr.append("update ").append(toSetIO)
						.append(" a set value = (select value from ")
						.append(parentIOTable)
						.append(" b where  project_Id = '")
						.append(projectId)
						.append("' and set_Name = ?")
						.append(" and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) where project_Id = '")
						.append(projectId)
						.append("' and set_Name = ?")
						.append(" and a.type = ?")
						.append(" and exists ( select 1 from ")
						.append(parentIOTable)
						.append(" c where  project_Id = '")
						.append(projectId)
						.append("' and set_name = ?")
						.append(" and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)");

				pstmt = conn.prepareStatement(sqlstr.toString());
				pstmt.setString(1, parent.getTableName());
				pstmt.setString(2, set.getName());
				pstmt.setInt(3, 4);// 父决策表传入参数
				pstmt.setInt(4, 0);// 本决策表对外接口(value为空的内容待填充)
				pstmt.setString(5, parent.getTableName());
				pstmt.setInt(6, 0);// 条件限定
				pstmt.setString(7, parent.getTableName());
				pstmt.setString(8, set.getName());
				pstmt.setInt(9, 4);
				pstmt.setInt(10, 0);
				pstmt.execute();
				pstmt.close();
				if (sqlstr.length() > 0)
					sqlstr.delete(0, sqlstr.length());
				// 对某些没有导入的参数，需从父决策表往本决策表直接对应的参数上做复制
				sqlstr.append("update ").append(toSetIO)
						.append(" a set value = (select value from ")
						.append(parentIOTable)
						.append(" b where  project_Id = '")
						.append(projectId)
						.append("' and set_name = ?")
						.append(" and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) where project_Id = '")
						.append(projectId)
						.append("' and set_name = ?")
						.append(" and a.type = ? and exists ( select 1 from ")
						.append(parentIOTable)
						.append(" c where  project_Id = '")
						.append(projectId)
						.append("' and set_name = ?")
						.append(" and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)");
				pstmt = conn.prepareStatement(sqlstr.toString());
				pstmt.setString(1, parent.getTableName());
				pstmt.setString(2, set.getName());// 对外接口参数持有者
				pstmt.setInt(3, 0);// 父决策表对外接口
				pstmt.setInt(4, 3);
				pstmt.setInt(5, 0);// 本决策表对外接口
				pstmt.setString(6, parent.getTableName());
				pstmt.setInt(7, 0);
				pstmt.setString(8, parent.getTableName());
				pstmt.setString(9, set.getName());
				pstmt.setInt(10, 0);
				pstmt.setInt(11, 3);
				pstmt.setInt(12, 0);
				pstmt.execute();
				pstmt.close();
			}
			// 准备决策表中的用例到测试用例或子决策表中
			int type = 2;
			if (sqlstr.length() > 0)
				sqlstr.delete(0, sqlstr.length());
			sqlstr.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from ")
					.append(toSet)
					.append(" where runname = ?")
					.append(" and set_name=?")
					.append(" and case_state=0 and case_Name like ?")
					.append(" and project_id='").append(projectId)
					.append("' order by flag asc,wL_action asc");
			log.info("logstr:" + sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setString(1, set.getRunName());
			pstmt.setString(2, set.getTableName());
			// Only cases whose name starts with this set's name followed by ';' are read back, so
			// the prefix built by getRootString must end that way for any case to load.
			pstmt.setString(3, set.getName() + ";%");
			rset = pstmt.executeQuery();
			String name;
			String clazz;
			String role;
			String data;
			String tablename;
			int wlAction;
			String wlCases,setName,runname;
			AbstractCase testcase = null;
			int i = 0;
			while ((rset != null) && (rset.next()))
			{
				i++;
				name = rset.getString(1);
				clazz = rset.getString(2);
				type = rset.getInt(3);
				role = rset.getString(4);
				data = rset.getString(5);
				tablename = rset.getString(6);
				wlAction = rset.getInt(7);
				wlCases = rset.getString(8);
				setName = rset.getString(9);
				runname = rset.getString(10);
				testcase = null;
				// Type 2 becomes a component node and any other type a nested set; only types 0
				// and 1 get a typeTest here, other values keep the TestSet default.
				if (type == 2){
					testcase = new ComponentTreeNode(name);
				}else{
					testcase = new TestSet(set, name, clazz, role, data);
					((TestSet) testcase).setTableName(tablename);
					((TestSet) testcase).setRunName(runname);
					if(type == 0){
						((TestSet) testcase).setTypeTest("allcase_set");
					}else if(type == 1){
						((TestSet) testcase).setTypeTest("allset_set");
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
			// The ready count is the number of rows read, so an empty result leaves 0 and the set
			// is still marked initialized.
			set.setReadyCaseCount(i);
			set.setInitialized(true);

			sqlstr.delete(0, sqlstr.length());
			// The commit is reached only when every insert, update and read above succeeded.
			conn.commit();
		} finally
		{
			// Each close has its own try so a failure in one still lets the others run; closing an
			// already closed statement is a no-op in JDBC.
			try
			{
				if (stmt != null)
					stmt.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if (rset != null)
					rset.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

    private void initTestSet_de(Connection conn, TestSet set, Vector<Argument> args, Integer projectId) throws SQLException
	{
		Statement stmt = null;
		String sqlstr = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		try 
		{
			String fromTableName = set.getTableName();
			String fromSet=fromTableName;
			String fromSetDep=fromTableName+"_dep";
			String fromSetIO=fromTableName+"_io";
			
			// Each run gets its own copies named with an index suffix in runtimeDB; dropping first
			// lets a reused index start from empty tables.
			String toTableName=fromTableName+"_"+getTableIndex(fromTableName,projectId);
			String toSet = runtimeDB+"."+toTableName;
			String toSetDep=runtimeDB+"."+toTableName+"_dep";
			String toSetIO=runtimeDB+"."+toTableName+"_io";
			String toSetErr=runtimeDB+"."+toTableName+"_err";
			String toSetLog=runtimeDB+"."+toTableName+"_log";
			String toSetImg=runtimeDB+"."+toTableName+"_img";

			stmt = conn.createStatement();
			
			sqlstr="drop table if exists "+toSet;
			stmt.execute(sqlstr);
			sqlstr="create table "+toSet+" like "+ fromSet;
			stmt.execute(sqlstr);
			sqlstr="insert into "+toSet+" select * from "+ fromSet;
			stmt.execute(sqlstr);
			// Copied cases and dependencies are reset to state 0 so the run starts with every case
			// and dependency in that state.
			sqlstr="update "+toSet+" set case_state = 0";
			stmt.execute(sqlstr);
			
			sqlstr="drop table if exists "+toSetDep;
			stmt.execute(sqlstr);
			sqlstr="create table "+toSetDep+" like "+ fromSetDep;
			stmt.execute(sqlstr);
			sqlstr="insert into "+toSetDep+" select * from "+ fromSetDep;
			stmt.execute(sqlstr);
			sqlstr="update "+toSetDep+" set depend_state = 0 ";
			stmt.execute(sqlstr);

			sqlstr="drop table if exists "+toSetIO;
			stmt.execute(sqlstr);
			sqlstr="create table "+toSetIO+" like "+fromSetIO;
			stmt.execute(sqlstr);
			sqlstr="insert into "+toSetIO+" select * from "+ fromSetIO;
			stmt.execute(sqlstr);

			sqlstr="drop table if exists "+toSetErr;
			stmt.execute(sqlstr);
			sqlstr="drop table if exists "+toSetLog;
			stmt.execute(sqlstr);
			sqlstr="drop table if exists "+toSetImg;
			stmt.execute(sqlstr);
		
			// Error, log and image tables are empty clones of the module templates, one set per
			// run copy.
			sqlstr="create table "+toSetErr+" like RUNSETERRMODULE";
			stmt.execute(sqlstr);
			sqlstr="create table "+toSetLog+" like RUNSETLOGMODULE";
			stmt.execute(sqlstr);
			sqlstr="create table "+toSetImg+" like RUNSETIMGMODULE";
			stmt.execute(sqlstr);
			
			// The set now points at its run copy, so later reads and nested sets use the copy, not
			// the source table.
			set.setTableName(toSet);
			set.removeAllCases();
			
			TestSet parent = set.getACParent();
			if(parent == null )
			{
				if( (args!=null) && (args.size()>0))
				{
					Iterator<Argument> iargs = args.iterator();
					while(iargs.hasNext())
					{
						Argument a = (Argument)iargs.next();
						// These updates need no set_name or project filter because the copy holds
						// only this set's rows.
						sqlstr = "update "+toSetIO+" set value = ? where name = ? and type = ? ";
						pstmt = conn.prepareStatement(sqlstr);
						pstmt.setString(1, (String)a.getValue());
						pstmt.setString(2, a.getName());
						pstmt.setInt(3, 0);
						pstmt.execute();
						pstmt.close();
					}
				}
			}
			else
			{
				String parentIOTable = parent.getTableName()+"_io";
				sqlstr = "update "+toSetIO+" a set value = (select value from " +
						 parentIOTable + " b where  b.name = CONCAT_WS('.',?,a.name) and b.type = " +
						 4 +
						 " and a.type = " +
						 0 +
						 " ) " +
						 "where a.type = " +
						 0 +
						 " and exists ( select 1 from " +
						 parentIOTable +
						 " c where  c.name = CONCAT_WS('.',?,a.name) and c.type = " +
						 4 + 
						 " and a.type = " +
						 0 +
						 ")";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, set.getName());
				pstmt.setString(2, set.getName());
				pstmt.execute();
				pstmt.close();
				
				sqlstr = "update "+toSetIO+" a set value = (select value from " +
				 		parentIOTable + " b where  b.assign = CONCAT_WS('.',?,a.name) and b.type in ( "+
				 		0 + "," +
				 		3 + ")" +
				 		" and a.type = " +
				 		0 + " ) " +
				 		"where a.type = " +
				 		0 +
				 		" and exists ( select 1 from " +
				 		parentIOTable +
				 		" c where  c.assign = CONCAT_WS('.',?,a.name) and c.type in ( " +
				 		0 + "," +
				 		3 + 
				 		") and a.type = " +
				 		0 + ")";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, set.getName());
				pstmt.setString(2, set.getName());
				pstmt.execute();
				pstmt.close();
				sqlstr = "update "+parent.getTableName()+ " set table_name = ? where case_name = ?";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, toSet + " ");
				pstmt.setString(2, set.getName());
				pstmt.execute();
				pstmt.close();
			} 
			int type;
			sqlstr = "select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case from "+toSet;
			rset = stmt.executeQuery(sqlstr);
			String name;
			String clazz;
			String role;
			String data;
			String tn;
			int wlAction;
			String wlCases;
			AbstractCase testcase = null;
			int i=0;
			while ( rset != null && rset.next() )
			{
				i++;
				name = rset.getString(1);
				clazz = rset.getString(2);
				type = rset.getInt(3);
				role = rset.getString(4);
				data = rset.getString(5);
				tn = rset.getString(6);
				wlAction = rset.getInt(7);
				wlCases = rset.getString(8);
				testcase = null;
				if (type == 2)
					testcase = new ComponentTreeNode(name);
				else
				{
					testcase = new TestSet(set,name, clazz, role, data);
					((TestSet)testcase).setTableName(tn);
				}
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				
				set.addCase(testcase);
			}
			set.setReadyCaseCount(i);
		}
		finally
		{
			// Exceptions from close are ignored, so a null or failing resource does not hide an
			// exception from the try block.
			try{stmt.close();}catch(Exception e){}
			try{rset.close();}catch(Exception e){}
			try{pstmt.close();}catch(Exception e){}
		}
	}

    //db执行前准备
	private void initComponent(Statement stmt, ComponentTreeNode comp, Integer projectId) throws Exception
	{
		log.info("*************************comp.getName:"+comp.getName()+"\n*****************");
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try{
			Map<String,String> mp_argname = new HashMap<String,String>();
			TestSet parent = comp.getACParent();
			String runName = ((ComponentTreeNode)comp).getRunEnv();
			String ioTable = "allrun_set_io";
			
			// SUBSTRING_INDEX(name,'.',-1) keeps the part after the last dot, e.g. "C1.x" gives
			// "x", which becomes the data item key.
			String sqlstr = "select SUBSTRING_INDEX(name,'.',-1),value from "+ioTable+" where "+"project_id="+projectId+" "+"and runname=? "+"and name like ? " +"and type="+4+" ";
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, comp.getName()+".%");
			rset = pstmt.executeQuery();
			String name;
			String value;
			while(rset.next())
			{
				name = rset.getString(1);
				value = rset.getString(2);
				((ComponentTreeNode)comp).setDataItem(name, value);
			}
			rset.close();

			getOutAndExchangeDatas(comp, projectId, runName, ioTable, mp_argname, stmt, rset);

			while (parent != null)
			{
				String setname = parent.getName();
				sqlstr = "select name, assign,value,type from "+ioTable+" where "+"project_id="+projectId+" "+"and runname=? "+"and assign like ? "+"and type in ("+0+","+3+") ";
				log.info("sql:"+sqlstr);
				// Closing the previous statement also closes its result set, so only one query is
				// open at a time on the shared connection.
				pstmt.close();
				pstmt = stmt.getConnection().prepareStatement(sqlstr);
				pstmt.setString(1, runName);
				pstmt.setString(2, setname+".%");
				rset = pstmt.executeQuery();
				while(rset.next())
				{
					String argname = rset.getString(1);
					
					String dataname = rset.getString(2);
					String rootdataname = null;
					// With dots turned into ';', "P.x" becomes "P;x", matching keys built with ';'
					// below.
					dataname= dataname.replace(".", ";");//mp_argname的keys是添加了";"的,此处dataname要保持一致
					
					mp_argname.put(argname, dataname);

					// 沿映射链查找根数据名
					while (mp_argname.get(dataname) != null)
					{
						rootdataname = mp_argname.get(dataname);
						dataname = rootdataname;
					}

					value = rset.getString(3);
					// A value is only set when at least one mapping link was followed; a name with
					// no mapping is skipped.
					if (rootdataname != null)
					{
						((ComponentTreeNode)comp).setDataItem(rootdataname, value);
					}
				}

				sqlstr = "select SUBSTRING_INDEX(name,'.',1), SUBSTRING_INDEX(name,'.',-1),value from "+ioTable+" where "+"project_id="+projectId+" "+"and runname=? "+"and name like ? " +"and type in ("+4+") ";
				log.info("sql:"+sqlstr);
				pstmt.close();
				pstmt = stmt.getConnection().prepareStatement(sqlstr);
				pstmt.setString(1, runName);
				pstmt.setString(2, setname+".%");
				rset = pstmt.executeQuery();
				while(rset.next())
				{
					String argname = rset.getString(1);
					// First and last name segments are joined with ';', e.g. "P.x" gives key "P"
					// mapped to "P;x".
					String dataname = argname.concat(";").concat(rset.getString(2));
					String rootdataname = null;
					mp_argname.put(argname, dataname);
					
					while (mp_argname.get(dataname) != null)
					{
						rootdataname = mp_argname.get(dataname);
						dataname = rootdataname;
					}
					value = rset.getString(3);
					if (rootdataname != null)
					{
						((ComponentTreeNode)comp).setDataItem(rootdataname, value);
					}
				}
				
				getOutAndExchangeDatas(parent, projectId, runName, ioTable, mp_argname, stmt, rset);
				
				// Each ancestor is handled in turn from the nearest upward, so mappings from inner
				// sets are already present when outer ones are read.
				parent = parent.getACParent();
			}
			// The data pool is read last, after every ancestor has added its mappings.
			getDataFromDatapool(stmt,comp,mp_argname, projectId);
		}
		finally
		{
			try{rset.close();}catch(Exception e){}
			try{pstmt.close();}catch(Exception e){}
		}
	}
}
