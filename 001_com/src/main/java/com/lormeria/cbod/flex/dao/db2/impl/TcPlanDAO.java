/*
 * Reads and writes test versions, test plans, plan cycles, the sets attached to cycles, run and
 * case logs, requirement links and per-project attribute values, all in a project-specific
 * database schema. Every public method opens its own Hibernate session, borrows its JDBC
 * connection and builds SQL that prefixes each table with the schema name. Versions and plans
 * share the testplan table and form a hierarchy through the tier string, built in three-character
 * steps: a three-character tier is a version (planType 1) and longer tiers hang below it. Children
 * are found with LIKE patterns on that prefix. The delete operations pass one connection through
 * several private helpers so that all their statements commit together.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Relies on setDatabase, openSession and closeSession inherited from UserInfoDAO; setDatabase
 * returns the schema name that each query puts in front of its table names.
 */
public class TcPlanDAO extends UserInfoDAO implements ITcPlanDAO
{
	/**
	 * Receives each generated SQL string at debug level and the message of rethrown SQL errors at
	 * error level.
	 */
	Logger log = Logger.getLogger(TcPlanDAO.class);
	

	
	/**
	 * Builds a two-level plan tree for a project. Rows come back ordered by tier, so a parent
	 * always precedes the rows whose tier starts with its own. Columns default1, default2 and
	 * default3 go to setMp, setCr and setHj.
	 */
	public List<TestPlan> loadPlan(Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlan> list = new ArrayList<TestPlan>();
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder("SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,")
					.append("description,tier,default1,default2,default3 from ").append(database).append(".testplan where project_Id =? order by tier").toString();
			log.debug(sqlstr);
			// Starts empty so the first row can never match the child test and always becomes a
			// top-level entry.
			String tier = "";
			String tmptier = null;
			TestPlan test = null;
			TestPlan child = null;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{	
				 tmptier = rset.getString(8);
				// Example: tiers 001, 001001, 001002, 002 arrive in that order. 001 becomes a
				// top-level plan; 001001 and 001002 start with 001 and are handed to its setChild;
				// 002 does not match and opens a new top-level entry.
				if(!"".equals(tier) && tmptier.startsWith(tier))
				{
					child = new TestPlan();
					child.setPkId(rset.getInt(1));
					child.setPlanName(rset.getString(2));
					child.setEstiStartDate(rset.getTimestamp(3));
					child.setEstiEndDate(rset.getTimestamp(4));
					child.setFactStartDate(rset.getTimestamp(5));
					child.setFactEndDate(rset.getTimestamp(6));
					child.setDesc(rset.getString(7));
					child.setTier(rset.getString(8));
					child.setMp(rset.getString(9));
					child.setCr(rset.getString(10));
					child.setHj(rset.getString(11));
					// The test variable is never null here, because the empty starting tier sends
					// the first row down the top-level branch.
					test.setChild(child);
				}
				else
				{
					test = new TestPlan();
					test.setPkId(rset.getInt(1));
					test.setPlanName(rset.getString(2));
					test.setEstiStartDate(rset.getTimestamp(3));
					test.setEstiEndDate(rset.getTimestamp(4));
					test.setFactStartDate(rset.getTimestamp(5));
					test.setFactEndDate(rset.getTimestamp(6));
					test.setDesc(rset.getString(7));
					test.setTier(rset.getString(8));
					test.setMp(rset.getString(9));
					test.setCr(rset.getString(10));
					test.setHj(rset.getString(11));
					list.add(test);
					// Remembers the tier of the latest top-level plan, and only rows under that
					// prefix count as its children.
					tier = tmptier;
				}
			}
			return list;
		}
		finally
		{
				closeSession(rset, pstmt, conn, session);
		}
		
	}
	

	/**
	 * Returns the cycles of one plan as a tree one level deep. Rows with parentId 0 become list
	 * entries and are indexed by pk_id, and the other rows are attached to their parent through
	 * addChild.
	 */
	public List<TestPlanCycle> loadCycle(Integer planId,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycle> list = new ArrayList<TestPlanCycle>();
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			TestPlanCycle parent;
			Map<Integer,TestPlanCycle> keyMap = new HashMap<Integer,TestPlanCycle>();
			// Ordering by parentId places the top-level rows, whose parentId is 0, ahead of rows
			// with positive parent ids, so keyMap already holds a parent when its children are
			// read.
			String sqlstr = new StringBuilder("SELECT pk_id,name,startDate,endDate,Description,cycle_type,cycle_state,parentId,")
					.append("default1,default2,default3 FROM ").append(database).append(".plan_cycle where plan_id =? order by parentId").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				TestPlanCycle test = new TestPlanCycle();
				test.setPkId(rset.getInt(1));
				test.setName(rset.getString(2));
				test.setStartDate(rset.getTimestamp(3));
				test.setEndDate(rset.getTimestamp(4));
				test.setDescription(rset.getString(5));
				test.setCycleType(rset.getInt(6));
				test.setCycleState(rset.getInt(7));
				test.setParentId(rset.getInt(8));
				
				if(rset.getInt("parentId") == 0)
				{
					keyMap.put(test.getPkId(),test);
					list.add(test);
				}
				else
				{
					// The lookup covers only top-level cycles stored in keyMap, so a child's
					// parentId is expected to name a top-level cycle.
					parent = keyMap.get(test.getParentId());
					parent.addChild(test);
				}
			}
			return list;
		}
		finally
		{
				closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Returns only the versions of a project, meaning plans whose tier is exactly three characters
	 * long. Each entry carries just pk_id and name.
	 */
	public List<TestPlan> getAllPlanVersion(Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlan> list = new ArrayList<TestPlan>();
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder("SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,")
					.append("description,tier from ").append(database).append(".testplan where project_Id =? order by tier").toString();
			log.debug(sqlstr);
			
			TestPlan testPlan = null;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				// A three-character tier marks a top-level version. Deeper tiers such as 001001
				// are plans under it and are skipped.
				if(rset.getString("tier").length() == 3)
				{
					testPlan = new TestPlan();
					testPlan.setPkId(rset.getInt("pk_id"));
					testPlan.setPlanName(rset.getString("name"));
					list.add(testPlan);
				}
			}
			return list;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Loads one plan by id, restricted to planType 2, so asking for a version id returns null.
	 * Tier is not selected, so the returned object has no tier set.
	 */
	public TestPlan getTestPlanById(Integer projectId,Integer testPlanId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		TestPlan testPlan = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder("SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,")
					.append("description,default1,default2,default3 from ").append(database).append(".testplan where project_Id =? and pk_id = ? and planType = 2 order by tier").toString();
			log.debug(sqlstr);
			
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, testPlanId);
			rset = pstmt.executeQuery();
			
			if(rset.next())
			{
				testPlan = new TestPlan();
				testPlan.setPkId(rset.getInt("pk_id"));
				testPlan.setPlanName(rset.getString("name"));
				testPlan.setEstiStartDate(rset.getTimestamp("estimate_startDate"));
				testPlan.setEstiEndDate(rset.getTimestamp("estimate_endDate"));
				testPlan.setFactStartDate(rset.getTimestamp("fact_startDate"));
				testPlan.setFactEndDate(rset.getTimestamp("fact_endDate"));
				testPlan.setDesc(rset.getString("description"));
				testPlan.setMp(rset.getString("default1"));
				testPlan.setCr(rset.getString("default2"));
				testPlan.setHj(rset.getString("default3"));
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return testPlan;
	}

	/**
	 * Tells whether another plan with the same name already sits directly below the given tier.
	 * Only the first matching row is checked. The method returns true when that row's id differs
	 * from pkId, which lets an edited plan keep its own name.
	 */
	public boolean isPlanExists(String planName,Integer pkId,String tier,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder("select pk_Id from ").append(database).append(".testplan where project_Id =? and name = ? and tier like ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, planName);
			// In LIKE, each underscore matches exactly one character, so tier 001 yields 001___.
			// That matches 001001 but not 001 itself, and not 001001001.
			pstmt.setString(3, tier.concat("___"));
			rset = pstmt.executeQuery();
			if(rset.next())
			{
				// pkId is unboxed for the comparison. A new plan passes an id that matches no row,
				// so any hit counts as a duplicate.
				if(pkId != rset.getInt(1))
					flag=true;
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * Same-name check for cycles of a plan. Type 2 cycles are also scoped to their parent cycle,
	 * so the same name may repeat under different parents. It returns false when nothing matches
	 * or when the first match is the cycle being edited (pkId).
	 */
	public boolean isPlanCycleExists(String name,Integer planId,Integer pkId,Integer cycleId,Integer type,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer().append(new StringBuilder("SELECT pk_id FROM ").append(database).append(".plan_cycle where plan_id = ?")
					.append(" and name = ? and cycle_type=?").toString());
			// The fourth placeholder exists only for type 2. The parameter binding below repeats
			// the same test so the indexes stay aligned.
			if(type == 2)
				sqlstr.append(" and parentId=?");
			log.debug(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setInt(1, planId);
			pstmt.setString(2, name);
			pstmt.setInt(3, type);
			if(type == 2)
				pstmt.setInt(4, cycleId);
			
			rset = pstmt.executeQuery();
			if(!rset.next())
				return false;
			if(pkId == rset.getInt(1))
			{
				return false;
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return true;
	}

	/**
	 * Inserts a version or plan and returns its generated key, or -1 if the driver returns none.
	 * The method is synchronized, so tier allocation and the insert do not interleave with another
	 * addPlan call on this instance.
	 */
	public synchronized Integer addPlan(TestPlan plan,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int pk_id=-1;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Turns off auto-commit so that the tier lookup and the insert on this connection are
			// committed together by the single commit below.
			conn.setAutoCommit(false);
			String tier = "000";
			// A version (planType 1) asks getPlanTier for a tier starting from an empty prefix. A
			// plan passes the tier already stored in the plan object, and the result overwrites
			// that tier both on the object and in the insert.
			if(plan.getPlanType() == 1)
			{
				tier = getPlanTier("TestPlan","", conn,projectId);
			}
			else
			{
				tier = getPlanTier("TestPlan",plan.getTier() , conn,projectId);
			}
			plan.setTier(tier);
			String sqlstr = new StringBuilder("insert into ").append(database).append(".testplan (project_id,name,estimate_startDate,estimate_endDate,")
					.append("Description,created_User,created_Date,tier,planType,default1,default2,default3) values (?,?,") 
					.append("?,?,?,?,?,?,?,?,?,?)").toString();
			log.debug(sqlstr);
			// Asks the driver for the generated key, which is read from getGeneratedKeys after
			// execute.
			pstmt = conn.prepareStatement(sqlstr, Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, plan.getPlanName());
			pstmt.setTimestamp(3, plan.getEstiStartDate());
			pstmt.setTimestamp(4, plan.getEstiEndDate());
			pstmt.setString(5, plan.getDesc());
			pstmt.setString(6, plan.getCreatedUser());
			pstmt.setTimestamp(7, plan.getCreatedDate());
			pstmt.setString(8, tier);
			pstmt.setInt(9, plan.getPlanType());
			pstmt.setString(10, plan.getMp());
			pstmt.setString(11, plan.getCr());
			pstmt.setString(12, plan.getHj());
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if(rset.next())
				pk_id=rset.getInt(1);
			conn.commit();
		}
		catch(SQLException ex)
		{
			// Logs only the message, then rethrows so the caller still sees the original
			// exception.
			log.error(ex.getMessage());
			throw ex;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return pk_id;
	}

	/**
	 * Updates a plan's names, dates, description and the three default columns by pk_id. It then
	 * renames the matching plan_version_req rows, which are keyed by version_id equal to the same
	 * pk_id.
	 */
	public void updatePlan(TestPlan plan,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		PreparedStatement ps=null;
		ResultSet rset = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = new StringBuilder("update ").append(database).append(".testplan set name=?,estimate_startDate=?,estimate_endDate=?,")
					.append("fact_startDate=?,Fact_EndDate=?,Description=?,default1=?,default2=?,default3=? where pk_id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, plan.getPlanName());
			pstmt.setTimestamp(2, plan.getEstiStartDate());
			pstmt.setTimestamp(3, plan.getEstiEndDate());
			pstmt.setTimestamp(4, plan.getFactStartDate());
			pstmt.setTimestamp(5, plan.getFactEndDate());
			pstmt.setString(6, plan.getDesc());
			pstmt.setString(7, plan.getMp());
			pstmt.setString(8, plan.getCr());
			pstmt.setString(9, plan.getHj());
			pstmt.setInt(10, plan.getPkId());
			pstmt.executeUpdate();
			
			
			
			// Keeps version_name in plan_version_req consistent with the new plan name. Both
			// updates share the transaction committed below.
			sqlstr = new StringBuilder("update ").append(database).append(".plan_version_req set version_name = ? where version_id = ?").toString();
			ps = conn.prepareStatement(sqlstr);
			ps.setString(1, plan.getPlanName());
			ps.setInt(2, plan.getPkId());
			ps.executeUpdate();
			
			
			conn.commit();
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	
	/**
	 * Deletes a version and everything below it in one transaction. First the plans one level
	 * under its tier are found, then their cycles, then the cycle-set links and the cycles are
	 * removed. Next the version's plan_version_req rows are removed, and finally every testplan
	 * row whose tier starts with the version's tier.
	 */
	public void deleteVersion(Integer id,String userName,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// A null tier means no testplan row has this id. Nothing is deleted, but the commit
			// still runs.
			String versionTier=getTierById(id, projectId, conn);
			//删除计划
			if(versionTier != null)
			{
				// The helpers return null rather than an empty list when nothing matches, which is
				// why each step tests for null before going deeper.
				List<Integer> planIdList=getDeletedPlanIdList(versionTier, projectId, conn);
				if(planIdList != null){
					//删除测试包
					List<Integer> cycleIdList=getDeletedCycleIdList(planIdList, projectId, conn);
					if(cycleIdList != null){
						//删除测试集与测试包关系
						deletePlanCycleSet(cycleIdList, projectId, conn);
						//删除测试包
						deletePlanCycle(planIdList, projectId, conn);
					}
				}
				//删除版本关系表
				deleteVersionRelationReq(id, projectId, conn);
				// Runs last because the plan and cycle ids above are looked up by tier and plan
				// id. Deleting the plans first would leave nothing to find.
				deleteTestPlanByTier(versionTier, projectId, conn);
			}
			
			// Commits every delete issued through the shared connection at once.
			conn.commit();
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		
	}
	
	/**
	 * Returns the tier of one testplan row, or null when the id is absent. The schema name comes
	 * from DefaultSchema.getDatabase instead of setDatabase.
	 */
	private String getTierById(Integer pkId,Integer projectId,Connection conn) throws SQLException
	{
		String versionTier = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String sqlstr = new StringBuilder("select tier from ").append(DefaultSchema.getDatabase(projectId)).append(".testPlan where pk_id = ?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, pkId);
			rset = pstmt.executeQuery();
			if(rset.next())
			{
				versionTier = rset.getString(1);
			}
			
		}finally
		{
			// The connection and session arguments are null because the caller owns them and
			// closes them after its remaining steps.
			closeSession(rset, pstmt, null, null);
		}
		return versionTier;
	}
	/**
	 * Collects the ids of plans exactly one tier level below versionTier within the project. The
	 * result is null when there are none.
	 */
	private List<Integer> getDeletedPlanIdList(String versionTier,Integer projectId,Connection conn) throws SQLException
	{
		List<Integer> planIdList= null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String sql = new StringBuilder("select pk_id from ").append(DefaultSchema.getDatabase(projectId))
					.append(".testplan where tier like ? and project_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			// Example: version tier 002 becomes 002___, which finds plans 002001 and 002002 but
			// not deeper tiers.
			pstmt.setString(1, versionTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				if(planIdList == null)
				{
					planIdList = new ArrayList<Integer>();
				}
				planIdList.add(rset.getInt(1));
			}
		}	
		finally
		{
			closeSession(rset, pstmt, null, null);
		}	
		return planIdList;
	}
	/**
	 * Gathers the cycle ids of every given plan by re-running one prepared query per plan id. The
	 * result is null if no plan has cycles.
	 */
	private List<Integer> getDeletedCycleIdList(List<Integer> planIdList,Integer projectId,Connection conn) throws SQLException
	{
		List<Integer> CycleIdList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String sqlstr = new StringBuilder("select pk_id from ").append(DefaultSchema.getDatabase(projectId)).append(".plan_cycle where plan_id=?").toString();
			pstmt = conn.prepareStatement(sqlstr);
			// Each iteration reassigns rset, and only the last result set is handed to
			// closeSession in the finally block.
			for(Integer planId:planIdList)
			{
				pstmt.setInt(1,planId);
				rset = pstmt.executeQuery();
				while(rset.next())
				{
					if(CycleIdList == null)
					{
						CycleIdList = new ArrayList<Integer>();
					}
					CycleIdList.add(rset.getInt(1));
				}
			}
		}
		finally
		{
			closeSession(rset, pstmt, null, null);
		}
		
		return CycleIdList;
	}
	/**
	 * Deletes the plan_cycle_set rows of the given cycles in JDBC batches. The batch is sent every
	 * 30 rows, and the final executeBatch sends the rest.
	 */
	private void deletePlanCycleSet(List<Integer> cycleIdList,Integer projectId,Connection conn) throws SQLException
	{
		PreparedStatement pstmt = null;
		int count = 0;
		try
		{
			String sqlstr = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId))
					.append(".plan_cycle_set where project_Id=? and cycle_Id=?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			for(Integer cycleId:cycleIdList)
			{
				pstmt.setInt(1, projectId);
				pstmt.setInt(2,cycleId);
				pstmt.addBatch();
				count++;
				// Example: 65 cycle ids send batches after ids 30 and 60, and the last 5 go in the
				// executeBatch after the loop. With exactly 60 ids that final call finds an empty
				// batch.
				if(count%30 ==0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		}finally
		{
			closeSession(null, pstmt, null, null);
		}
	}
	/**
	 * Deletes all cycles of the listed plans, batched in groups of 30 in the same way as
	 * deletePlanCycleSet.
	 */
	private void deletePlanCycle(List<Integer> planIdList,Integer projectId,Connection conn) throws SQLException
	{
		PreparedStatement pstmt = null;
		int count = 0;
		try
		{
			String sqlstr = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId))
					.append(".plan_cycle where plan_id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			for(Integer pkId :planIdList)
			{
				pstmt.setInt(1,pkId);
				pstmt.addBatch();
				count++;
				if(count%30 ==0)
				{
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}
	/**
	 * Removes the plan_version_req rows whose version_id is the deleted version, scoped to the
	 * project.
	 */
	private void deleteVersionRelationReq(Integer pk_Id,Integer projectId,Connection conn) throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			String sqlstr = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId))
					.append(".plan_version_req where project_id = ? and version_id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2,pk_Id);
			pstmt.execute();
		}
		finally
		{	
			closeSession(null, pstmt, null, null);
		}
	}
	/**
	 * Deletes the testplan row with this tier and all rows whose tier extends it, at any depth.
	 */
	private void deleteTestPlanByTier(String tier,Integer projectId,Connection conn) throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			String sqlstr = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId))
					.append(".TestPlan where tier like ? and project_Id =? ").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			// Example: tier 001 gives 001%, which matches 001, 001001 and 001001001 but not 002.
			pstmt.setString(1, new StringBuilder().append(tier).append("%").toString() );
			pstmt.setInt(2,projectId);
			pstmt.execute();
		}
		finally
		{
			closeSession(null, pstmt, null, null);
		}
	}
	/**
	 * Deletes one plan in a single transaction: the set links of its cycles, its cycles, then the
	 * plan and any rows below its tier. Unlike deleteVersion, it leaves plan_version_req
	 * untouched.
	 */
	public void deletePlan(Integer id,String userName,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String planTier=getTierById(id, projectId, conn);
			if(planTier != null)
			{
				// Wraps the single id in a list so that the same list-based helpers used by
				// deleteVersion can be reused.
				List<Integer> planIdList =new ArrayList<Integer>(1);
				planIdList.add(id);
				List<Integer> cycleIdList=getDeletedCycleIdList(planIdList, projectId, conn);
				if(cycleIdList != null)
				{
					//删除测试集与测试包关系
					deletePlanCycleSet(cycleIdList, projectId, conn);
					//删除测试包
					deletePlanCycle(planIdList, projectId, conn);
				}
				// Runs even when the plan has no cycles, so a plan without cycles is still
				// removed.
				deleteTestPlanByTier(planTier, projectId, conn);
			}
			conn.commit();
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Returns true when at least one set is attached to any cycle of the plan. It counts
	 * plan_cycle_set rows joined to the plan's cycles through cycle_Id.
	 */
	public boolean checkPlanIsUsed(Integer id,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder("select count(*) count from ").append(database).append(".plan_cycle_set tmp inner join ")
					.append(database).append(".plan_cycle cycle on tmp.cycle_Id = cycle.pk_id where tmp.project_Id = ? and  plan_id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, id);
			rset = pstmt.executeQuery();
			if(rset.next())
			{
				if(rset.getInt(1) > 0)
				{
					flag = true;
				}
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * Deletes one cycle after removing its set links, and both statements commit together.
	 */
	public void deleteCycle(Integer id,String userName,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Set links go first. They reference the cycle by cycle_id, and this is the only place
			// in the method that removes them.
			String sqlstr = new StringBuilder("delete from ").append(database).append(".plan_cycle_set where project_Id = ? and  cycle_id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, id);
			pstmt.execute();
			sqlstr = new StringBuilder("delete from ").append(database).append(".plan_cycle where pk_id = ?").toString();
			log.debug(sqlstr);
			pstmt =  conn.prepareStatement(sqlstr);
			pstmt.setInt(1, id);
			pstmt.execute();
			conn.commit();
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Returns true when any set is attached to the cycle. SQL errors are logged and rethrown.
	 */
	public boolean checkCycleisUsed(Integer id,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder("select count(*) from ").append(database).append(".plan_cycle_set tmp where tmp.project_Id = ? and  cycle_id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, id);
			rset = pstmt.executeQuery();
			if(rset.next())
			{
				if(rset.getInt(1) > 0)
				{
					return true;
				}
			}
		}
		catch(SQLException ex)
		{
			log.error(ex.getMessage());
			throw ex;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * Inserts a cycle and returns its pk_id, or -1 when the lookup finds nothing. The id is read
	 * back with a second query instead of through generated keys.
	 */
	public Integer addPlanCycle(TestPlanCycle planCycle,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int pk_id=-1;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = new StringBuilder("insert into ").append(database).append(".plan_cycle (plan_Id,name,startDate,endDate,description,cycle_type,cycle_state,created_user,created_date,parentId)")
					.append(" values (?,?,?,?,?,?,?,?,?,?)").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planCycle.getPlanId());
			pstmt.setString(2, planCycle.getName());
			pstmt.setTimestamp(3, planCycle.getStartDate());
			pstmt.setTimestamp(4, planCycle.getEndDate());
			pstmt.setString(5, planCycle.getDescription());
			pstmt.setInt(6, planCycle.getCycleType());
			pstmt.setInt(7, planCycle.getCycleState());
			pstmt.setString(8, planCycle.getCreatedUser());
			pstmt.setTimestamp(9, planCycle.getCreatedDate());
			pstmt.setInt(10, planCycle.getParentId());
			pstmt.execute();
			// The insert is committed before the lookup, and the lookup then runs on the same
			// connection.
			conn.commit();
			
			// Finds the new row by plan, name and type, plus parent for type 2. These are the
			// fields isPlanCycleExists uses for uniqueness, so the first match is taken as the new
			// row when names are kept unique.
			sqlstr = new StringBuilder("select pk_id from ").append(database).append(".plan_cycle where plan_id =? and name = ? and cycle_type = ?").toString();
			if(planCycle.getCycleType()==2)
				sqlstr += " and parentId=?";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planCycle.getPlanId());
			pstmt.setString(2, planCycle.getName());
			pstmt.setInt(3, planCycle.getCycleType());
			if(planCycle.getCycleType()==2)
			{
				pstmt.setInt(4, planCycle.getParentId());
			}
			rset = pstmt.executeQuery();
			if(rset.next())
			{
				pk_id = rset.getInt(1);
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return pk_id;
	}

	/**
	 * Changes only the name, dates and description of a cycle. Type, state, plan and parent stay
	 * as they are.
	 */
	public synchronized void updatePlanCycle(TestPlanCycle planCycle,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			//开启事务
			conn.setAutoCommit(false);
			String sqlstr = new StringBuilder("update ").append(database).append(".plan_cycle set name=?,startDate=?,endDate=?,description=? where pk_id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, planCycle.getName());
			pstmt.setTimestamp(2, planCycle.getStartDate());
			pstmt.setTimestamp(3, planCycle.getEndDate());
			pstmt.setString(4, planCycle.getDescription());
			pstmt.setInt(5, planCycle.getPkId());
			pstmt.executeUpdate();
			conn.commit();
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Lists at most 20 sets of the project that are not yet attached to the cycle, optionally
	 * filtered by name. The left join keeps every allset row, and the set_table_name is null test
	 * leaves those with no link to this cycle.
	 */
	public List<TestPlanCycleSet> getAllSet(Integer projectId,String qstr,Integer cycleId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> allcaseList = new ArrayList<TestPlanCycleSet>();
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer().append("select a.* from").append(new StringBuilder(" (select name,table_Name from ")
					.append(database).append(".allset where table_name is not null and project_id = ?) a").toString())
					.append(" left join").append(new StringBuilder(" (SELECT name,set_table_name FROM ").append(database)
					.append(".plan_cycle_set where cycle_id = ?) b")
					.toString()).append(" on a.table_name = b.set_table_name where ");

			// A null or empty query string skips the name filter and its third placeholder.
			boolean hasQuery = qstr!=null&&!"".equals(qstr);
			if(hasQuery){
				sql.append(" a.name like ? and ");
			}
			// FETCH FIRST 20 ROWS ONLY caps the result at 20 rows whether or not a name filter is
			// used.
			sql.append("set_table_name is null  FETCH FIRST 20 ROWS ONLY");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, cycleId);
			if(hasQuery){
				// Wraps the text in percent signs so that the filter matches it anywhere in the
				// name. For example, login becomes %login%.
				pstmt.setString(3, "%" + qstr + "%");
			}
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				TestPlanCycleSet caseTmp = new TestPlanCycleSet();
				caseTmp.setSet_Name(rset.getString(1));
				caseTmp.setTableName(rset.getString(2));
				allcaseList.add(caseTmp);
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return allcaseList;
	}
	
	/**
	 * Returns every set attached to one cycle with its link id, name, table name and cycle_state.
	 */
	public List<TestPlanCycleSet> getAllSetloadCycleSetList(Integer cycleId,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> allcaseList = new ArrayList<TestPlanCycleSet>();
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer().append(new StringBuilder("SELECT pk_id,name,set_table_name,cycle_state FROM ")
					.append(database).append(".plan_cycle_set where cycle_id = ?").toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				TestPlanCycleSet caseTmp = new TestPlanCycleSet();
				caseTmp.setPkId(rset.getInt(1));
				caseTmp.setSet_Name(rset.getString(2));
				caseTmp.setTableName(rset.getString(3));
				caseTmp.setCycleState(rset.getInt(4));
				allcaseList.add(caseTmp);
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return allcaseList;
	}
	
	/**
	 * Attaches sets to a cycle and returns the new link ids in the order of the input list. The
	 * rows are inserted with state 0, the given user and the current time. The ids are then found
	 * by reading back all links of the cycle and matching them on table name.
	 */
	public synchronized List<Integer> addSetToCycle(List<TestPlanCycleSet> list,String userName,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Integer> idList = new ArrayList<Integer>();
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("insert into ").append(database).append(".plan_cycle_set (cycle_id,name,set_table_name,cycle_state,created_user,created_date,project_id) values (?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			for(TestPlanCycleSet tmpSet : list)
			{
				pstmt.setInt(1, tmpSet.getCycleId());
				pstmt.setString(2,tmpSet.getSet_Name());
				pstmt.setString(3, tmpSet.getTableName());
				// New links always start with cycle_state 0.
				pstmt.setInt(4, 0);
				pstmt.setString(5, userName);
				pstmt.setTimestamp(6, StringUtil.getNow());
				pstmt.setInt(7, projectId);
				pstmt.execute();
			}
			
			conn.commit();
			Map<String,Integer> keyMap = new HashMap<String,Integer>();
			sql = new StringBuilder("select pk_Id,set_table_name from ").append(database).append(".plan_cycle_set where cycle_id = ?").toString();
			pstmt =conn.prepareStatement(sql);
			// The list must not be empty. Its first element's cycle id drives the read-back, so
			// every element is expected to carry that same cycle id.
			pstmt.setInt(1,list.get(0).getCycleId());
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				// Keys by table name. If a table is linked twice, the later row overwrites the
				// earlier one in the map.
				keyMap.put(rset.getString(2), rset.getInt(1));
			}
			// Input sets whose table name has no link row are skipped, so the returned list can be
			// shorter than the input.
			for(TestPlanCycleSet tmpSet : list)
			{
				Integer id = keyMap.get(tmpSet.getTableName());
				if(id!=null)
				{
					idList.add(id);
				}
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return idList;
	}

	/**
	 * Removes set links by their pk_id in one batch and one commit. The message of any SQL error
	 * is logged and the error is rethrown.
	 */
	public synchronized void deleteSetFromCycle(List<TestPlanCycleSet> list,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql  = new StringBuilder("delete from ").append(database).append(".plan_cycle_set where pk_id = ?").toString();
			pstmt =conn.prepareStatement(sql);
			for(TestPlanCycleSet tmpSet : list)
			{
				pstmt.setInt(1, tmpSet.getPkId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}
		catch(SQLException ex)
		{
			log.error(ex.getMessage());
			throw ex;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Returns the run_id recorded for a cycle set in a project, or an empty string when no run
	 * exists. Only the first row is used.
	 */
	public String getRunId(Integer runProId, Integer cycleSetId) throws SQLException{
		String database = setDatabase(runProId);
		Session session = openSession(); 
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String runId = "";
		String sql = new StringBuilder().append("select run_id from ").append(database)
				.append(".mcm_run_baseinfo where RUN_PROJECT_ID = ? and CYCLE_SET_ID = ?").toString();
		ps = conn.prepareStatement(sql);
		ps.setInt(1, runProId);
		ps.setInt(2, cycleSetId);
		rs = ps.executeQuery();
		if(rs.next()){
			runId = rs.getString("run_id");
		}
		closeSession(rs, ps, conn, session);
		return runId;
	}
	
	/**
	 * Lists the case-level progress of the runs started from cycle sets. The first parameter is
	 * bound to pcs.project_id and the second to pcs.cycle_id, so the second argument acts as a
	 * cycle id. The projectId argument only selects the schema.
	 */
	public List<Object[]> loadCycleProcess(Integer runProId,Integer cycleSetId,Integer projectId) throws SQLException
	{
		List<Object[]> list = new ArrayList<Object[]>();
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append("\tselect run.*,mcb.case_state,mcb.case_User_name,mcb.case_startTime from")
					.append(" (").append(new StringBuilder(" SELECT run_id,plan_run_name,run_name,pcs.name,run_perform_starttime FROM ").append(database).append(".plan_cycle_set pcs inner join ").append(database)
					.append(".mcm_run_baseinfo mrb on pcs.project_id = mrb.run_project_id and pcs.pk_id = mrb.cycle_set_id  where pcs.project_id = ? and pcs.cycle_id = ?")
					.toString())
					.append(" ) run").append(" inner join").append(new StringBuilder(" ")
					.append(database).append(".mcm_case_baseinfo mcb on run.run_id = mcb.group_run_id").toString());
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, runProId);
			pstmt.setInt(2, cycleSetId);
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				// Element 0 is run_id, the first column of run.*. The others are run_name,
				// plan_run_name, case_state, case_User_name and case_startTime, with the start
				// time read as a date.
				Object[] ob = new Object[6];
				ob[0] = rset.getString(1);
				ob[1] = rset.getString("run_name");
				ob[2] = rset.getString("plan_run_name");
				ob[3] = rset.getString("case_state");
				ob[4] = rset.getString("case_User_name");
				ob[5] = rset.getDate("case_startTime");
				list.add(ob);
			}
		}
		catch(SQLException ex)
		{
			log.error(ex.getMessage());
			throw ex;
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}
	/**
	 * Lists run logs for every set of a cycle. The project id is bound twice, once for the set
	 * table and once for the log table, and each row becomes a map of six strings.
	 */
	public List<Map<String, String>> getRunLogInfoByCycleId(int projectId,int cycleId) throws SQLException
	{
		List<Map<String, String>> runLogList = new ArrayList<Map<String,String>>();
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(new StringBuilder("SELECT lr.run_plan_name,lr.run_name,lr.run_owner_uname,lr.run_starttime,lr.run_endtime,lr.run_log_id FROM ")
					.append(database).append(".plan_cycle_set as cs").toString());
		sql.append(new StringBuilder(" inner join ").append(database).append(".mcm_run_log_baseinfo as lr on cs.pk_id = lr.cycle_set_id").toString());
		sql.append(" where cs.project_id = ? and lr.project_id = ? and cs.cycle_Id = ?");
				
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, cycleId);
		rs = ps.executeQuery();
		
		while(rs.next())
		{
			Map<String, String> runLog = new HashMap<String, String>();
			// The setName key holds the run log's run_plan_name column.
			runLog.put("setName",rs.getString(1));
			runLog.put("runName",rs.getString(2));
			runLog.put("executeName", rs.getString(3));
			runLog.put("startTime", rs.getString(4));
			runLog.put("endTime", rs.getString(5));
			runLog.put("runLogId", rs.getString(6));
			runLogList.add(runLog);
		}
		closeSession(rs, ps, conn, session);
		return runLogList;
	}
	
	/**
	 * Returns the plan name, cycle name, plan tier and the owning version's name for a cycle. Any
	 * exception is printed and turns the result into null.
	 */
	public Map<String,String> getPlanAndCycleByCycleId(Integer cycleId,Integer projectId) {
		Map<String,String> map = new HashMap<String,String>();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String database = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			conn = session.connection();
			sql.append(new StringBuilder("SELECT p.name,c.name,p.tier FROM ")
					.append(database).append(".plan_cycle as c inner join ")
					.append(database).append(".testplan as p on c.plan_id = p.pk_id where project_id = ? and c.pk_id = ?").toString());
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			if(rs.next()) {
				map.put("planName", rs.getString(1));
				map.put("cycleName", rs.getString(2));
				map.put("planTier", rs.getString(3));
			}
			rs.close();
			ps.close();
			sql = new StringBuffer();
			// The first three characters of a plan tier are its version's tier. For example, plan
			// 003002 belongs to version 003, whose name is read next. If no cycle matched,
			// planTier is missing, this call throws, and the method returns null.
			String tier = map.get("planTier").substring(0, 3);
			sql.append(new StringBuilder("select name from ").append(database).append(".testplan where project_id = ? and tier = ?").toString());
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setString(2, tier);
			rs = ps.executeQuery();
			if(rs.next()) {
				map.put("versionName", rs.getString(1));
			}
			
			
		} catch(Exception ex) {
			ex.printStackTrace();
			map = null;
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return map;
	}
	/**
	 * Lists the case results of the given run logs with their requirement, scene and run names.
	 * Case state is turned into localized text through TCLang using the lang argument.
	 */
	public List<Map<String,String>> getCaseByRunLogId(int projectId,List runLogIdList,String lang) throws SQLException {
		List<Map<String,String>> caseList = new ArrayList<Map<String,String>>();
		Session session=openSession(); 
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String runLogIdStr="";
		int runLogIdListLen=runLogIdList.size();
		try {
			String value=null;
			// Builds an OR group with one placeholder per id. For example, three ids give " and
			// (lc.log_run_baseinfo_id = ? or lc.log_run_baseinfo_id = ? or lc.log_run_baseinfo_id
			// = ?)".
			runLogIdStr += " and";
			for (int i = 0; i < runLogIdListLen; i++) {
				if (i == 0) {
					runLogIdStr += " (lc.log_run_baseinfo_id = ?";
				} else {
					runLogIdStr += " or lc.log_run_baseinfo_id = ?";
				}
			}
			runLogIdStr += ")";
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT lc.log_source_id,lc.log_case_name,lc.log_state,lc.case_error_desc,lr.run_name,mc.reqName,mc.req_id,mc.senceName,mc.scene_id ")
				.append(" FROM  ").append(DefaultSchema.getDatabase(Integer.valueOf(projectId))).append(".mcm_run_log_baseinfo as lr inner join")
				.append(" ").append(DefaultSchema.getDatabase(Integer.valueOf(projectId))).append(".mcm_case_log_baseinfo as lc")
				.append(" on lr.run_log_id = lc.log_run_baseinfo_id inner join ").append(DefaultSchema.getDatabase(Integer.valueOf(projectId))).append(".mcm_case_req_scene mc")
				.append(" on lr.run_log_id = mc.log_run_baseinfo_id and lc.log_table_name = mc.case_table_name where lr.project_id =").append(projectId);
			// With an empty id list the OR group is left out, so every run log of the project is
			// returned.
			if(runLogIdListLen>0){
				sql.append(runLogIdStr);
			}
			ps = conn.prepareStatement(sql.toString());
			if(runLogIdListLen>0){
				for (int i = 0; i < runLogIdListLen; i++) {
					ps.setObject(i + 1, runLogIdList.get(i));
				}
			}
			rs = ps.executeQuery();
			while(rs.next())
			{
				Map<String, String> testCase = new HashMap<String, String>();
				testCase.put("caseId", new StringBuilder().append(rs.getInt("log_source_id")).toString());
				testCase.put("caseName",rs.getString("log_case_name").trim());
				testCase.put("caseState",new StringBuilder().append(rs.getInt("log_state")).toString());
				// Only states 0, 2 and 3 get a caseStateStr, mapped to the notRun, success and
				// fails texts. Any other state leaves that key absent.
				if (0 == rs.getInt(3)) {
					value = TCLang.getString("tcPlanDao.notRun", lang);
					testCase.put("caseStateStr", value);
				}
				if (2 == rs.getInt(3)) {
					value = TCLang.getString("tcPlanDao.success", lang);
					testCase.put("caseStateStr", value);
				}
				if (3 == rs.getInt(3)) {
					value = TCLang.getString("tcPlanDao.fails", lang);
					testCase.put("caseStateStr", value);
				}
				testCase.put("reqId", new StringBuilder().append(rs.getInt("req_id")).toString());
				testCase.put("reqName", rs.getString("reqName").trim());
				// A null error description becomes an empty string. The name columns are trimmed.
				testCase.put("caseError", rs.getString("case_error_desc")==null ? "" : rs.getString("case_error_desc").trim());
				testCase.put("sceneId", new StringBuilder().append(rs.getInt("scene_id")).toString());
				testCase.put("runName", rs.getString("run_name").trim());
				caseList.add(testCase);
			}
		} finally {
			closeSession(rs, ps, conn, session);
		}
		
		return caseList;
	}

	/**
	 * Counts the requirement rows of the project. It returns 0 if the query yields no row.
	 */
	public int getReqNumByProjectId(int projectId) throws SQLException {
		int reqNum = 0;
		String database = setDatabase(projectId);
		Session session=openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(new StringBuilder("SELECT count(rqid) FROM ")
				.append(database).append(".requirement where project_id = ?").toString());
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		rs = ps.executeQuery();
		if(rs.next()) {
			reqNum = rs.getInt(1);
		}
		closeSession(rs, ps, conn, session);
		return reqNum;
	}
	
	/**
	 * Lists the plans below a version tier taken from the JSON tier key, with their id, name and
	 * estimated dates as strings.
	 */
	public JSONArray getPlanByVersionId(JSONObject param,Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray planArr = new JSONArray();
		try{
			String tier = param.getString("tier");
			ps = conn.prepareStatement(new StringBuilder("select pk_id,name,Estimate_StartDate,Estimate_EndDate from ")
					.append(database).append(".testplan where tier like ? and tier != ?").toString());
			// tier% together with tier != tier selects every descendant but not the version
			// itself. For example, 001 returns 001001 and 001001001 but not 001.
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			rs = ps.executeQuery();
			JSONObject plan = null;
			while(rs.next()) {
				plan = new JSONObject();
				plan.put("planId", rs.getInt(1));
				plan.put("planName", rs.getString(2));
				plan.put("planStartTime", rs.getString(3));
				plan.put("planEndTime", rs.getString(4));
				planArr.add(plan);
			}
			rs.close();
			ps.close();
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return planArr;
	}

	/**
	 * Returns one entry per case log run under any plan below the version, tagged with that plan's
	 * id so that the caller can count per plan.
	 */
	public JSONArray countPlanCaseByVersionId(JSONObject param, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray planArr = new JSONArray();
		try {
			String tier = param.getString("tier");
			// The join chain goes plans below the tier, then their cycles, then the sets of those
			// cycles, then run logs by cycle_set_id, then case logs by log_run_baseinfo_id.
			ps = conn.prepareStatement(new StringBuilder("select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.planId as planId ")
					.append("from (select rl.run_log_id as runLogId,cs.planId as planId from (select cs.pk_id as planCycleId,c.planId from ")
					.append(database).append(".plan_cycle_set as cs inner join ")
					.append("(SELECT c.pk_id as id,c.plan_id as planId FROM ").append(database)
					.append(".testplan as p inner join ").append(database)
					.append(".plan_cycle as c on p.pk_id = c.plan_id where tier like ? and tier != ?) as c ")
					.append("on cs.cycle_id = c.id) as cs inner join ").append(database).append(".mcm_run_log_baseinfo as rl ")
					.append("on rl.cycle_set_id = cs.planCycleId) as r inner join ").append(database).append(".mcm_case_log_baseinfo as cl ")
					.append("on r.runLogId = cl.log_run_baseinfo_id").toString());
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			while(rs.next()) {
				caseObj = new JSONObject();
				caseObj.put("planId", rs.getString("planId"));
				caseObj.put("caseName", rs.getString("name"));
				caseObj.put("caseState", rs.getString("run_state"));
				
				planArr.add(caseObj);
				
			}
			rs.close();
			ps.close();
		}catch(SQLException e) {
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		
		
		
		return planArr;
	}

	/**
	 * Returns the requirements covered by the sets of each plan below the version, with planId,
	 * requirement name and rq_state.
	 */
	public JSONArray countPlanReqByVersionId(JSONObject param, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray planArr = new JSONArray();
		try {
			String tier = param.getString("tier");
			// The join chain goes plans, cycles, plan_cycle_set table names, matching allset_set
			// rows, cases in allcase with those table names, their scenes in tc_req_scene, and
			// finally requirement rows. The distinct keeps one row per requirement and plan.
			ps = conn.prepareStatement(new StringBuilder("select name,planId,rq_state from ").append(database).append(".requirement as r inner join ")
					.append("(select distinct(fk_req_id) as reqId,planId from ").append(database).append(".tc_req_scene as rs inner join ")
					.append("(select pk_id,NAME,run_state,planId,fk_scene_id as sceneId from ").append(database).append(".allcase as c inner join ")
					.append("(select distinct(TABLE_NAME),planId from ").append(database).append(".allset_set as ss inner join ")
					.append("(select Set_Table_Name as set_name,planId from ").append(database).append(".plan_cycle_set as cs inner join ")
					.append("(SELECT c.pk_id as id,c.plan_id as planId FROM ").append(database).append(".testplan as p inner join ").append(database)
					.append(".plan_cycle as c on p.pk_id = c.plan_id where tier like ? and tier != ?) as c ")
					.append("on cs.cycle_Id = c.id) as s ").append("on ss.set_name = s.set_name) as s ").append("on c.TABLE_NAME = s.TABLE_NAME) as c ")
					.append("on rs.pk_id = c.sceneId) as s ").append("on r.rqid = s.reqId").toString());
			ps.setString(1, tier + "%");
			ps.setString(2, tier);
			rs = ps.executeQuery();
			JSONObject reqObj = null;
			while(rs.next()) {
				reqObj = new JSONObject();
				reqObj.put("planId", rs.getString("planId"));
				reqObj.put("reqName", rs.getString("name"));
				reqObj.put("reqState", rs.getString("rq_state"));
				planArr.add(reqObj);
			}
			rs.close();
			ps.close();
		}catch(SQLException e) {
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return planArr;
	}

	/**
	 * Lists the cycles of the plan given by the JSON planId key, with their dates read as strings.
	 */
	public JSONArray getCycleByPlanId(JSONObject param, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try{
			int planId = param.getInt("planId");
			ps = conn.prepareStatement(new StringBuilder("select pk_id,name,StartDate,EndDate from ")
					.append(database).append(".plan_cycle where plan_id = ?").toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject cycle = null;
			while(rs.next()) {
				cycle = new JSONObject();
				cycle.put("cycleId", rs.getInt(1));
				cycle.put("cycleName", rs.getString(2));
				cycle.put("startDate", rs.getString(3));
				cycle.put("endDate", rs.getString(4));
				cycleArr.add(cycle);
			}
			rs.close();
			ps.close();
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return cycleArr;
	}

	/**
	 * Returns one entry per case log run under each cycle of the plan, tagged with the cycle id.
	 * It follows the same join chain as countPlanCaseByVersionId, starting from a single plan.
	 */
	public JSONArray countCycleCaseByPlanId(JSONObject param, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try {
			int planId = param.getInt("planId");
			ps = conn.prepareStatement(new StringBuilder("select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.cycleId as cycleId ")
					.append("from (select rl.run_log_id as runLogId,cs.cycleId from (select cs.cycle_Id as cycleId,cs.pk_id as planCycleId from ")
					.append(database).append(".plan_cycle_set as cs inner join ")
					.append(database).append(".plan_cycle as c on cs.cycle_Id = c.pk_id where plan_id = ?) as cs inner join ").append(database).append(".mcm_run_log_baseinfo as rl ")
					.append("on rl.cycle_set_id = cs.planCycleId) as r inner join ").append(database).append(".mcm_case_log_baseinfo as cl ")
					.append("on r.runLogId = cl.log_run_baseinfo_id").toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject caseObj = null;
			while(rs.next()) {
				caseObj = new JSONObject();
				caseObj.put("cycleId", rs.getString("cycleId"));
				caseObj.put("caseName", rs.getString("name"));
				caseObj.put("caseState", rs.getString("run_state"));
				
				cycleArr.add(caseObj);
				
			}
			rs.close();
			ps.close();
		}catch(SQLException e) {
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return cycleArr;
	}

	/**
	 * Returns the requirements covered by each cycle of the plan. It follows the join chain of
	 * countPlanReqByVersionId, grouped by cycle instead of plan.
	 */
	public JSONArray countCycleReqByPlanId(JSONObject param, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try {
			int planId = param.getInt("planId");
			ps = conn.prepareStatement(new StringBuilder("select name,cycleId,rq_state from ").append(database).append(".requirement as r inner join ")
					.append("(select distinct(fk_req_id) as reqId,cycleId from ").append(database).append(".tc_req_scene as rs inner join ")
					.append("(select pk_id,name,run_state,cycleId,fk_scene_id as sceneId from ").append(database).append(".allcase as c inner join ").append("(select distinct(TABLE_NAME),cycleId from ")
					.append(database).append(".allset_set as ss inner join ")
					.append("(select cs.Set_Table_Name as set_name,c.pk_id as cycleId from ").append(database).append(".plan_cycle_set as cs inner join ").append(database)
					.append(".plan_cycle as c on cs.cycle_Id = c.pk_id where plan_id = ?) as s ").append("on ss.set_name = s.set_name) as s on c.TABLE_NAME = s.TABLE_NAME) as c ")
					.append("on rs.pk_id = c.sceneId) as s ").append("on r.rqid = s.reqId").toString());
			ps.setInt(1, planId);
			rs = ps.executeQuery();
			JSONObject reqObj = null;
			while(rs.next()) {
				reqObj = new JSONObject();
				reqObj.put("cycleId", rs.getString("cycleId"));
				reqObj.put("reqName", rs.getString("name"));
				reqObj.put("reqState", rs.getString("rq_state"));
				cycleArr.add(reqObj);
			}
			rs.close();
			ps.close();
		}catch(SQLException e) {
			e.printStackTrace();
			throw e;
		}finally{
			closeSession(session);
		}
		return cycleArr;
	}

	/**
	 * 赋值属性
	 * 
	 * @param projectId
	 * @param moduleType
	 */
	public Map<Integer, AttriButeProject> getAttributeProject(int projectId,Integer moduleType) throws SQLException {
		// Stays null when the project has no attributes for this module type, so callers receive
		// null rather than an empty map.
		Map<Integer, AttriButeProject> attributeMap = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// The integer arguments are appended directly into the SQL text of this plain
			// Statement.
			String sql = new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM ").append(database)
					.append(".AttriButeProject ap left join ").append(database)
					.append(".attribute a on ap.fk_attribute_id = a.id where ap.ap_moduleType =").append(moduleType)
					.append(" and projectId =").append(projectId)
					.toString();
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				if (attributeMap == null) {
					attributeMap = new HashMap<Integer, AttriButeProject>();
				}
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				// Keys by column_seq, which later names the valueN column in plan_attribute_value.
				// A repeated column_seq keeps only the last row.
				attributeMap.put(rset.getInt("column_seq"), ap);
			}
			return attributeMap;
		} catch(SQLException ex) {
			throw ex;
		}finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * 取得需求属性值
	 * @param apMap
	 * @param rqId
	 * @param projectId
	 */
	public void getReqAttributeValue(Map<Integer, AttriButeProject> apMap, int rqId,int projectId)
			throws SQLException {
		// Fills the value of each AttriButeProject in apMap from the plan_attribute_value row of
		// rqId. The map's objects are changed in place and nothing is returned.
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator();
			while (iter.hasNext()) {
				java.util.Map.Entry<Integer, AttriButeProject> entry = iter.next();
				// Example: keys 1 and 3 produce "select value1,value3".
				if (sb.length() == 0) {
					sb.append("select value").append(entry.getKey());
				} else {
					sb.append(",value").append(entry.getKey());
				}
			}

			// An empty map builds no column list, so no query runs and no values change.
			if (sb.length() > 0) {
				sb.append(new StringBuilder(" from ").append(database).append(".plan_attribute_value where RQID=").toString())
						.append(rqId).append(" and project_Id=").append(projectId);
				log.debug(sb.toString());
				rset = stmt.executeQuery(sb.toString());
				if (rset.next()) {
					iter = apMap.entrySet().iterator();
					while (iter.hasNext()) {
						java.util.Map.Entry<Integer, AttriButeProject> entry = iter.next();
						AttriButeProject ap = entry.getValue();
						// Only the first matching row is used. Each key's valueN column goes into
						// its own map entry.
						ap.setValue(rset.getString(new StringBuilder("value").append(entry.getKey()).toString()));
					}
				}

			}
		} catch(SQLException ex) {
			throw ex;
		}finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * 保存属性值
	 * 
	 * @param apMap
	 * @param pkId
	 * @param projectId
	 */
	public void saveOrUpdateAttriBute(Map<Integer,AttriButeProject> apMap,int pkId,Integer projectId) throws SQLException {
		// Writes the attribute values of one record. An existing row is updated; otherwise
		// insertReqAttribute inserts a new one. Both paths run on this connection with auto-commit
		// off and are committed at the end.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		boolean flag = false;
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder("select count(*) from ").append(database).append(".plan_attribute_value where RQID=? and project_Id = ?").toString());
		pstmt = conn.prepareStatement(sb.toString());
		pstmt.setInt(1, pkId);
		pstmt.setInt(2,projectId);
		rset = pstmt.executeQuery();
		if(rset.next()){
			// Only a count of exactly 1 selects the update path. Any other count, including 0,
			// goes to the insert path.
			if(rset.getInt(1) == 1){
				flag = true;
			}
		}
		
		if(flag){
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator();
			sb.delete(0, sb.length());
			while(iter.hasNext()){
				Map.Entry<Integer, AttriButeProject> entry = iter.next();
				AttriButeProject ap = entry.getValue();
				if(sb.length() > 0){
					sb.append(",");
				}
				// Example: keys 2 and 5 give "value2=?,value5=?", followed by the RQID and
				// project_Id conditions.
				sb.append("value").append(entry.getKey()).append("=?"); 
			}
			
			if(sb.length() > 0){
				sb.append(" where RQID=? and project_Id = ?");
				String sql = new StringBuilder("update ").append(database).append(".plan_attribute_value set ".concat(sb.toString())).toString();
				log.debug(sql);
				pstmt = conn.prepareStatement(sql);
				// The second pass over the same map visits entries in the same order as the first,
				// so each value lands on its own valueN placeholder. pkId and projectId fill the
				// last two placeholders.
				int index = 1;
				iter = apMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<Integer, AttriButeProject> entry = iter.next();
					AttriButeProject ap = entry.getValue();
					pstmt.setString(index++, ap.getValue());
				}
				pstmt.setInt(index++, pkId);
				pstmt.setInt(index++, projectId);
				pstmt.execute();
			}
		}else{
			// The insert runs on this connection, so it is covered by the commit below.
			insertReqAttribute(apMap, projectId,pkId, conn);
		}
		conn.commit();
	}
	
	/**
	 * Inserts an attribute-value row using the caller's connection and transaction. The columns
	 * are RQID and project_ID followed by one valueN column per map key.
	 */
	private void insertReqAttribute(Map<Integer,AttriButeProject> apMap,int projectId,int reqId,Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuffer columnSb = new StringBuffer().append("RQID,project_ID");
		StringBuffer valueSb = new StringBuffer().append("?,?");
		Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<Integer, AttriButeProject> entry = iter.next();
			// Example: keys 2 and 5 give "(RQID,project_ID,value2,value5) values (?,?,?,?)", and
			// the values are bound from index 3 in map order.
			columnSb.append(",value").append(entry.getKey());
			valueSb.append(",?");
		}
		
		// columnSb always starts with RQID,project_ID, so this test always passes, even for an
		// empty map.
		if(columnSb.length() > 0){
			iter = apMap.entrySet().iterator();
			String sql = new StringBuilder("insert into ").append(database).append(".plan_attribute_value (".concat(columnSb.toString()).concat(") values (").concat(valueSb.toString()).concat(")")).toString();
			log.debug(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			int columnIndex=3;
			while(iter.hasNext()){
				Map.Entry<Integer, AttriButeProject> entry = iter.next();
				AttriButeProject ap = entry.getValue();
				pstmt.setString(columnIndex++,ap.getValue());
			}
			pstmt.execute();
		}
		
		if(pstmt != null)
			pstmt.close();
	}

	/**查询json提供数据
	 * @param cycleIds
	 * @param projectId
	 * @param flag
	 * @return
	 * @throws SQLException
	 */
	public JSONArray qureyBugByVersion(List<String> cycleIds, int projectId,int flag) throws SQLException {
		// For each cycle id, reads the cycle's name and then the bugs linked to it (flag 1) or not
		// linked to it (any other flag). Each bug becomes a JSON entry carrying that cycle id and
		// name. Any exception is printed, and the entries collected so far are returned.
		JSONArray arr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ResultSet bug_rs = null;
		try{
			setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			//查询测试包名字，计划名，版本名等字
			String sql = "";
			for(String cycleId : cycleIds){
				// Uses the schema testcenter_ plus the project id. It joins the cycle to its plan
				// (planType 2) and to the version (planType 1) whose tier is the plan tier's first
				// three characters.
				sql = new StringBuilder("select t3.name,t2.name,t1.name,t1.pk_id").append(" from  testcenter_").append(projectId).append(".plan_cycle t1 ").
						append(" inner join  testcenter_").append(projectId).append(".testplan t2 on t1.plan_id=t2.pk_id and t2.project_Id=").append(projectId).append(" and t2.planType=2 ").
						append(" inner join  testcenter_").append(projectId).append(".testplan t3 on substr(t2.tier,1,3)=t3.tier and t3.planType=1 and t3.project_Id=").append(projectId).
						append(" where t1.pk_id=?").toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, cycleId);
				rs = pstmt.executeQuery();
				String bug_sql = "";
				String cycleName = "";
				// Column 3 is t1.name, the cycle's own name. The name stays empty if the cycle id
				// matches nothing.
				if(rs.next())
					cycleName = rs.getString(3);
				//查询缺陷表
				if(flag==1)
					bug_sql = new StringBuilder("select b1.alias,b1.id,b1.reporter_id,b1.severity,b1.priority,b1.status").
							append(" from testcenter_").append(projectId).append(".bug_table b1").
							append(" where b1.fk_cycle_id like ?").
							append(" and b1.project_id=").append(projectId).toString();
				else
					bug_sql = new StringBuilder("select b1.alias,b1.id,b1.reporter_id,b1.severity,b1.priority,b1.status").
							append(" from testcenter_").append(projectId).append(".bug_table b1").
							append(" where b1.fk_cycle_id not like ?").
							append(" and b1.project_id=").append(projectId).toString();
				pstmt = conn.prepareStatement(bug_sql);
				// fk_cycle_id holds cycle ids each followed by #. The pattern needs a # on both
				// sides, so for cycle 12 the text #12#40# matches, while #112# does not.
				pstmt.setString(1, "%#" + cycleId + "#%");
				bug_rs = pstmt.executeQuery();
				while(bug_rs.next()){
					JSONObject bugJson = new JSONObject();
					bugJson.put("cycleId", cycleId);
					bugJson.put("reporter", bug_rs.getInt(3));
					bugJson.put("severity",bug_rs.getInt(4));
					bugJson.put("priority",bug_rs.getInt(5));
					bugJson.put("status", bug_rs.getInt(6));
					bugJson.put("bugName", bug_rs.getString(1));
					bugJson.put("bugId", bug_rs.getInt(2));
					bugJson.put("cycleName", cycleName);
					arr.add(bugJson);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeSession(rs, pstmt, conn, session);
		}
		return arr;
	}

	/**
	 * Runs caller-supplied SQL and collects the first column of each row as strings. Errors are
	 * printed and the list gathered so far is returned.
	 */
	public List<String> qureyCycleIds(String sql) throws SQLException {
		List<String> cycleIds = new ArrayList<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while(rs.next()){
				cycleIds.add(rs.getString(1));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeSession(rs, pstmt, conn, session);
		}
		return cycleIds;
	}
	/**
	 * 根据缺陷Id绑定测试包
	 * @param param
	 * @throws SQLException
	 */
	public void updateCycleIdByBugId(JSONObject param) throws SQLException {
		// Expects the JSON keys projectId, id (the cycle id) and bugIds, an array of objects that
		// each carry bugId.
		int projectId = param.getInt("projectId");
		//测试包id
		int cycleId = param.getInt("id");
		JSONArray bugIds = param.getJSONArray("bugIds");
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			//绑定测试包
			for(Object obj:bugIds){
				JSONObject bugJson = JSONObject.fromObject(obj);
				// Appends the cycle id and a # to the bug's fk_cycle_id. For example, #12# plus
				// cycle 40 becomes #12#40#, the form that qureyBugByVersion searches for.
				String sql = new StringBuilder("update testcenter_").append(projectId).
						append(".bug_table t1 set t1.fk_cycle_id=").
						append("concat(t1.fk_cycle_id,'").append(cycleId).append("#')").
						append(" where t1.id=").append(bugJson.getInt("bugId"))
						.append(" and t1.project_id=").append(projectId).toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
			}
			// A single commit follows all the updates. Any exception rolls back, is printed, and
			// is not rethrown to the caller.
			conn.commit();
		}catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		} 
		finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	//测试版本是否已经被使用
	public boolean checkVersionIsUsed(Integer id,Integer projectId) throws SQLException
	{
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Counts set links on cycles of every plan whose tier begins with the version's tier,
			// the version row itself included. The version's tier is found by the inner select on
			// pk_id.
			String sqlstr = new StringBuilder("select count(*) ct from ").append(database).append(".plan_cycle_set tmp ")
					.append("inner join ").append(database).append(".plan_cycle cycle on tmp.cycle_Id = cycle.pk_id where tmp.project_Id = ? and  plan_id in (")
					.append("select t1.pk_id from ").append(database).append(".testplan t1 where substr(t1.tier,1,3)=(SELECT t.tier FROM ")
					.append(database).append(".testplan t where t.pk_id=?)) ").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, id);
			rset = pstmt.executeQuery();
			if(rset.next())
			{
				if(rset.getInt(1) > 0)
				{
					return true;
				}
			}
		}
		finally
		{
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}


}
