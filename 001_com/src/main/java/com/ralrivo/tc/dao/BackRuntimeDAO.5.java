package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.RoleUser;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Runtime-table access that borrows JDBC connections from the Hibernate session. The public
 * wrappers close the connection they take, and the Connection overloads leave closing to the
 * caller.
 */
public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO
{
	private String sourceDB;
	private String runtimeDB;
	private final Map<String, Integer> tableIndex = new HashMap<String, Integer>();
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance must not be used from
	 * concurrent threads.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	protected Session session = null;
	
	static Logger logger = Logger.getLogger(BackRuntimeDAO.class);
	
	public RoleUser getUserEnterCase(String roleName, String userName,
			Integer projectId, String runName)
	{
		Connection conn = null;
		RoleUser testcase = null;
		try
		{
			conn = session.connection();
			testcase  = getUserEnterCase(roleName, userName, runName, projectId, conn);
			return testcase;
		}
		finally
		{
			try{if(conn!=null) conn.close();}catch(Exception e){e.printStackTrace();}
		}
	}

	/**
	 * Claims a free (state 0) user of the given role for the run, loads its name-value arguments,
	 * and marks it logged in. Returns null when no free user matches or on any error.
	 */
	public RoleUser getUserEnterCase(String roleName, String userName,
			String runName, Integer projectId, Connection conn)  {
		// 在运行环境表中取出相应的信息.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		RoleUser testcase = null;
		// A leading "lv_" or "en_" is dropped so that, for example, "en_admin" matches the stored
		// name "admin".
		if (roleName != null
				&& (roleName.startsWith("lv_") || roleName.startsWith("en_")))
			roleName = roleName.substring(3);
		if (userName != null
				&& (userName.startsWith("lv_") || userName
						.startsWith("en_")))
			userName = userName.substring(3);
		try {
			String userTable = "allrun_roleuser";
			String userCond = "";
			String roleCond = "";
			// An empty or null userName adds no user filter, so the first free user of the role is
			// taken.
			if (userName != null && !userName.equals(""))
				userCond = " and username = ?";
			if (roleName != null)
				roleCond = " and rolename = ?";

			String sqlstr = new StringBuilder(
					"SELECT B.username ,A.loginname ,A.logintable FROM role A, ")
					.append(userTable)
					.append(" B ")
					.append("WHERE A.name = B.rolename ")
					.append("AND A.project_id = B.project_id ")
					.append("AND B.state = 0 AND B.argtype=? ")
					.append("AND A.project_id =?").append(roleCond).append(userCond)
					.append(" AND B.set_Name = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			// argtype 2 selects the row holding the user itself. Argument rows are read below with
			// argtype 0.
			pstmt.setInt(1, 2);
			pstmt.setInt(2, projectId);
			// Placeholders 1 and 2 are fixed. The optional role and user values follow in the same
			// order their conditions were appended, and runName takes the last index.
			int i = 3;
			if (roleName != null)
				pstmt.setString(i++, roleName);
			if (userName != null && !userName.equals(""))
				pstmt.setString(i++, userName);
			pstmt.setString(i, runName);
			logger.info(new StringBuilder("sql:").append(sqlstr).toString());
			rset = pstmt.executeQuery();
			if (rset != null && rset.next()) {
				// 根据读出来的内容, 产生的统测用例的名字/干什么的类/到哪儿去找这些统测用例.
				String name = "en_" + rset.getString(1);
				String clazz = rset.getString(2);
				String data = rset.getString(3);
				// Overwritten with the stored name so the later queries use the matched user even
				// when no name was passed in.
				userName = rset.getString(1);
				testcase = new RoleUser(name, clazz, data);
				// 用户是整个测试用例树的根...
				testcase.setACParent(null);
				testcase.setRunName(runName);
				testcase.setTableName(data);
				testcase.setUser(userName);
			}
			if (testcase == null)
				return null;
			rset.close();
			pstmt.close();

			// 取出跟该用户关联量名值表.
			sqlstr = new StringBuilder(
					"select argname, argvalue from ").append(userTable)
					.append(" where userName = ? and argtype = ? and project_id=? and set_Name = ?")
					.toString();
			logger.info(new StringBuilder("sql:").append(sqlstr).toString());
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, userName);
			pstmt.setInt(2, 0);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);
			rset = pstmt.executeQuery();
			Vector<Argument> args = new Vector<Argument>();
			while (rset.next()) {
				args.add(new Argument(0,
						rset.getString(1), rset.getString(2)));
			}
			rset.close();
			pstmt.close();

			// Arguments are loaded before the state update, so a failure here leaves the user
			// unclaimed.
			initTestSet2(conn, testcase, args, projectId);

			// 将运行环境表中相应的信息, 状态设为用户已登录.
			sqlstr = new StringBuilder("update ").append(userTable)
					.append(" set State = 1").append(
							" where State=0 and roleName = ? "
									+ "and userName = ? and  project_id=? and set_Name = ?")
					.toString();
			logger.info(new StringBuilder("sql:").append(sqlstr).toString());
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, roleName);
			pstmt.setString(2, userName);
			pstmt.setInt(3, projectId);
			pstmt.setString(4, runName);
			pstmt.executeUpdate();
			pstmt.close();
			return testcase;
		}
		catch(SQLException se){
			se.printStackTrace();
			logger.error("获取用户", se);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("获取用户", e);
		} 
		finally {
			try {
				pstmt.close();
				rset.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setRunEnvState(String runName, int state, Integer projectId)
	{
		Connection conn = null;
		try
		{
			conn = session.connection();
			setRunEnvState(conn, runName, state, projectId);
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}

	}

	protected void setRunEnvState(Connection conn, String runName,
			int state, Integer projectId)
	{
		PreparedStatement stmt = null;
		try
		{
			// -1 is stored when the new state is neither 3 nor 4.
			int maxReqLevel = - 1;
			if (state == 4 || state == 3)
			{
				//根据结果库的用例，请求的先后顺序规范层关系
				tableIndex.clear();
				maxReqLevel = genReqLogData(conn, sourceDB, runtimeDB, projectId);
			}
			String finishTime = simpleDateFormat.format(new java.sql.Date(
					System.currentTimeMillis()));
			String sqlstr = "update allrun set state = ?,maxReqLevel = ?,finish = ?"
					+ " where project_Id = ? and runName=?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, state);
			stmt.setInt(2, maxReqLevel);
			stmt.setString(3, finishTime);
			stmt.setString(4, String.valueOf(projectId));
			stmt.setString(5, runName);
			stmt.execute();
		}
		catch (Exception se)
		{
			se.printStackTrace();
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
		}

	}

	/**
	 * Picks waiting cases (case_state 0) whose dependency rows all have depend_state 2. It moves
	 * them to state 1 in the table and to state 5 in memory. Returns null on SQLException; other
	 * errors roll back and are rethrown.
	 */
	public Vector<AbstractCase> getCasesToRun(TestSet set, int[] caseTypes,
			Integer projectId) throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		try
		{
			conn = session.connection();
			String tableName = "allrun_set";
			//提取出结果总库中该run_name下等待运行的用例
			String caseTypeCond = "";
			// Case types are inlined as integers, so {1,3} gives " and case_type in(1,3) ". A null
			// or empty array applies no type filter.
			if(caseTypes != null && caseTypes.length > 0)
			{
				caseTypeCond = " and case_type in(";
				for(int i=0;i<caseTypes.length;i++)
				{
					caseTypeCond += caseTypes[i];
					if(i < caseTypes.length -1)
						caseTypeCond += ",";
				}
				caseTypeCond += ") ";
			}
			sqlstr = new StringBuilder("select a.case_name, a.table_name from ")
				.append(tableName)
				.append("  a")
				.append(" where case_state=?").append(caseTypeCond)
				.append(" and project_id='").append(projectId).append("' ")
				.append("and set_name=? ")
				.append("and NOT EXISTS ")
				.append("(select 1 from ").append(tableName).append("_dep b where ")
				.append( "b.depend_state != ? and b.case_Name = a.case_Name ")
				.append("and project_id='").append(projectId).append("' ")
				.append("and runname=? ")
				.append("and set_name=?")
				.append(")")
				.toString();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, 0);
			stmt.setString(2, set.getRunName());
			stmt.setInt(3, 2);
			stmt.setString(4, set.getRunName());
			stmt.setString(5, set.getSetName());
			rset = stmt.executeQuery();
			while (rset.next())
			{
				String name = rset.getString(1);
				AbstractCase ac = set.getCase(name);
				ac.setState(5);
				if(ac instanceof TestSet)
				{
					TestSet ts = (TestSet)ac;
					ts.setRunName(set.getRunName());
					ts.setSetName(rset.getString(2));
					ts.setType(0);
				}
				vctn.add(ac);
			}
			stmt.close();
			if (vctn.size() > 0)
			{
				// One placeholder per selected case. For 3 cases this gives "?,?,?", with the
				// state at index 1, names at 2 to 4 and set_name at 5.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < vctn.size(); i++)
				{
					sb.append('?');
					if (i < vctn.size() - 1)
					{
						sb.append(',');
					}
				}
				//将状态从等待运行改成已进入运行环境
				sqlstr = new StringBuilder("update ").append(tableName)
						.append(" set case_state = ?")
						.append(" where case_name in (").append(sb.toString())
						.append(") and project_id=").append(projectId)
						.append(" and ").append("set_name=?")
						.toString();
				stmt = conn.prepareStatement(sqlstr);
				stmt.setInt(1, 1);
				for (int i = 0; i < vctn.size(); i++)
				{
					stmt.setString(i + 2, ((AbstractCase) vctn.get(i))
							.getName());
				}
				// The last index is vctn.size() + 2 because index 1 holds the new state.
				stmt.setString(vctn.size() + 2, set.getRunName());
				stmt.execute();
				//根据具体节点提取各个组件信息
				for (AbstractCase ac:vctn){
					if (ac instanceof ComponentTreeNode)
					{
						ac.setRunEnv(set.getRunName());
						initComponent(stmt, (ComponentTreeNode) ac, projectId);
					}
				
				}			
			}
		}
		catch(SQLException se){
			se.printStackTrace();
			return null;
		}catch (Exception e)
		{
			conn.rollback();
			throw e;
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				rset.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return vctn;
	}
	
	/**
	 * 基于allrun_set_dep依赖表，排出往DISPATCHER提供的待运行用例：
	 * 有依赖的用例排在其所依赖的用例之后，没有依赖关系的用例放在最后。
	 * 本方法不做conn.commit，单独调用时上层要负责提交或回滚。
	 * @param conn
	 * @param set
	 * @param caseTypes
	 * @param projectId
	 * @return 排好顺序的待运行用例
	 * @throws Exception
	 */
	
	public Vector<AbstractCase> getCasesToRun2(Connection conn, TestSet set, int[] caseTypes,
			Integer projectId) throws Exception
	{
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<AbstractCase> vctn = new Vector<AbstractCase>();
		Vector<AbstractCase> vctntmp = new Vector<AbstractCase>();
		Map dependMap = new HashMap();
		try
		{
			sqlstr = "select case_Name,depend from allrun_set_dep where project_id=? and runname=? " +
					"and set_name=? and depend_state=?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, projectId);
			stmt.setString(2, set.getRunName());
			stmt.setString(3, set.getTableName());
			stmt.setInt(4, 0);
			rset = stmt.executeQuery();
			while (rset.next())
			{
				Vector<String> depends = (Vector<String>)dependMap.get(rset.getString(1));
				if(depends == null)
				{
					depends = new Vector<String>();
					dependMap.put(rset.getString(1), depends);
				}
				depends.add(rset.getString(2));
			}
			// Cases with dependencies come after the cases they depend on, and free cases go last.
			// For example, if A depends on B and C is free, the order is B, A, C.
			Map addedMap = new HashMap();
			List<AbstractCase> existRelationMap = new ArrayList<AbstractCase>();
			Enumeration<AbstractCase> children = set.children();
			while(children.hasMoreElements())
			{
				AbstractCase ac = children.nextElement();
				//根据具体节点提取各个组件信息
				if (ac instanceof ComponentTreeNode)
				{
					System.out.println("..................ac.getName："+ac.getName());
					ac.setRunEnv(set.getRunName());
					initComponent(stmt, (ComponentTreeNode) ac, projectId);
				}
				//有依赖关系的用例留到下面按依赖顺序处理
				if(dependMap.get(ac.getName()) == null && addedMap.get(ac.getName())==null)
				{
					vctntmp.add(ac);
				}
				else
				{
					existRelationMap.add(ac);
				}
			}
			// A case is added only after its dependencies, and addedMap keeps each case from being
			// added twice.
			for(AbstractCase ac : existRelationMap)
			{
				getDepends(ac.getName(), set, vctn, dependMap, ac, addedMap, stmt, projectId);
				if(addedMap.get(ac.getName()) == null)
				{
					addedMap.put(ac.getName(), ac.getName());
					vctn.add(ac);
				}
			}
			// Drops free cases that were already placed as a dependency of another case. The index
			// steps back after each removal so no element is skipped.
			for(int i=0;i<vctntmp.size();i++)
			{
				AbstractCase ac = vctntmp.get(i);
				if(addedMap.get(ac.getName()) != null)
				{
					vctntmp.remove(i);
					i--;
				}
			}
			if(vctntmp.size()  > 0)
			{
				vctn.addAll(vctntmp);
			}
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				rset.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return vctn;
	}
	
	private void getDepends(String rootName, TestSet set, Vector<AbstractCase> vctn, 
			Map dependMap, AbstractCase ac, Map addedMap, 
			PreparedStatement stmt) throws Exception
	{
		if(dependMap.get(ac.getName()) == null)
			return ;
		Vector<String> depends = (Vector<String>)dependMap.get(ac.getName());
	}
	
	/**
	 * Depth-first walk that appends each dependency of ac, and that dependency's own dependencies
	 * first, to vctn. The walk does not descend into rootName, so a dependency leading straight
	 * back to the root ends the recursion there.
	 */
	private void getDepends(String rootName, TestSet set, Vector<AbstractCase> vctn, 
			Map dependMap, AbstractCase ac, Map addedMap, 
			PreparedStatement stmt, Integer projectId) throws Exception
	{
		if(dependMap.get(ac.getName()) == null)
			return ;
		Vector<String> depends = (Vector<String>)dependMap.get(ac.getName());
		for(String value : depends)
		{
			AbstractCase acbefore = set.getCase(value);
			
			if(!rootName.equals(acbefore.getName()))
			{
				getDepends(rootName, set, vctn, dependMap, acbefore, addedMap, stmt, projectId);
			}
			
			if(addedMap.get(value) == null)
			{
				vctn.add(acbefore);
				addedMap.put(value, value);
			}
		}
	}
	
	/**
	 * Runs the selection in one transaction. It commits on success, rolls back only on
	 * SQLException, and returns null on any failure.
	 */
	public Vector<AbstractCase> getCasesToRun1(TestSet set, int[] caseTypes,
			Integer projectId)
	{
		Connection conn = null;
		Vector<AbstractCase> vctn = null;
		try
		{
			conn = session.connection();
			conn.setAutoCommit(false);
			vctn = getCasesToRun1(set, caseTypes, projectId, conn);
			conn.commit();
			return vctn;
		}
		catch (SQLException se)
		{
			if (conn != null)
			{
				try
				{
					conn.rollback();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			se.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
}
