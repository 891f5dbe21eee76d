/*
 * Stores and reads test-plan data for one project: versions, plans under them, test cycles, the
 * sets attached to cycles, run and case logs, bug links and per-record attribute values. Versions
 * and plans share the testplan table and form a hierarchy through the tier string, where a
 * version's tier is three characters long and each child extends its parent's tier, so lookups and
 * cascading deletes use LIKE patterns and three-character prefixes. Most public methods resolve
 * the schema name with setDatabase, open a session, borrow its JDBC connection and close
 * everything in a finally block. Writes switch off auto-commit and commit explicitly, and the
 * private delete helpers share the caller's connection so a whole cascade commits once.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;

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
 * Inherits session handling (openSession, closeSession), setDatabase, getPlanTier,
 * saveDeletedDataList and the username field from UserInfoDAO, so every query here depends on
 * those helpers for its connection and schema name.
 */
public class TcPlanDAO extends UserInfoDAO implements ITcPlanDAO {
	Logger log = Logger.getLogger(TcPlanDAO.class);

	/**
	 * Builds a two-level plan tree from rows ordered by tier, reading columns by position in the
	 * order of the SELECT list.
	 */
	public List<TestPlan> loadPlan(Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlan> list = new ArrayList<TestPlan>();
		try {
			// The returned name is spliced into the SQL as a schema qualifier, so it must be
			// resolved before the statement text is built.
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder(
					"SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,description,tier,default1,default2,default3 from ")
					.append(database).append(".testplan where project_Id =? order by tier").toString();
			log.debug(sqlstr);
			// Holds the tier of the current top-level row; the empty string marks that no
			// top-level row has been seen yet.
			String tier = "";
			TestPlan test = null;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			// ORDER BY tier is required: a prefix sorts before its extensions, so with tiers 001,
			// 001001, 001002, 002 the rows 001001 and 001002 arrive while 001 is current and are
			// handed to its setChild, and 002 starts a new entry.
			for (rset = pstmt.executeQuery(); rset.next();) {
				String tmptier = rset.getString(8);
				// rows whose tier extends the current top-level tier become its children
				if ("".equals(tier) || !tmptier.startsWith(tier)) {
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
					// Only top-level rows move the prefix, so deeper rows such as 001001001 still
					// match 001 and attach to it rather than to 001001.
					tier = tmptier;
				} else {
					TestPlan child = new TestPlan();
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
					// Children are not added to the returned list; they are reachable only through
					// the top-level plan they were attached to.
					test.setChild(child);
				}
			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Returns the root cycles of one plan with their sub-cycles attached, using keyMap to find a
	 * parent by its pk_id.
	 */
	public List<TestPlanCycle> loadCycle(Integer planId, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycle> list = new ArrayList<TestPlanCycle>();
		try {
			// The schema is chosen from projectId, while the rows are filtered only by planId.
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// Only root cycles are registered here, so a cycle can attach only to a root and the
			// tree is at most two levels deep.
			Map<Integer, TestPlanCycle> keyMap = new HashMap<Integer, TestPlanCycle>();
			String sqlstr = new StringBuilder(
					"SELECT pk_id,name,startDate,endDate,Description,cycle_type,cycle_state,parentId,default1,default2,default3 FROM ")
					.append(database).append(".plan_cycle where plan_id =? order by parentId").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planId);
			// Sorting by parentId puts rows with parentId 0 ahead of rows with a positive
			// parentId, so each root is in keyMap before its children are read.
			for (rset = pstmt.executeQuery(); rset.next();) {
				TestPlanCycle test = new TestPlanCycle();
				test.setPkId(rset.getInt(1));
				test.setName(rset.getString(2));
				test.setStartDate(rset.getTimestamp(3));
				test.setEndDate(rset.getTimestamp(4));
				test.setDescription(rset.getString(5));
				test.setCycleType(rset.getInt(6));
				test.setCycleState(rset.getInt(7));
				test.setParentId(rset.getInt(8));
				// parentId 0 marks a root cycle.
				if (rset.getInt("parentId") == 0) {
					keyMap.put(test.getPkId(), test);
					list.add(test);
				} else {
					TestPlanCycle parent = keyMap.get(test.getParentId());
					parent.addChild(test);
				}
			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Lists only versions, meaning testplan rows whose tier is exactly three characters, each
	 * carrying just its id and name.
	 */
	public List<TestPlan> getAllPlanVersion(Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlan> list = new ArrayList<TestPlan>();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder(
					"SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,description,tier from ")
					.append(database).append(".testplan where project_Id =? order by tier").toString();
			log.debug(sqlstr);
			TestPlan testPlan = null;
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			for (rset = pstmt.executeQuery(); rset.next();) {
				// A three-character tier is a version; longer tiers are plans below it and are
				// skipped.
				if (rset.getString("tier").length() == 3) {
					testPlan = new TestPlan();
					testPlan.setPkId(rset.getInt("pk_id"));
					testPlan.setPlanName(rset.getString("name"));
					list.add(testPlan);
				}
			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * Loads one plan by id, and only if its planType is 2, which leaves versions out; returns null
	 * when no row matches.
	 */
	public TestPlan getTestPlanById(Integer projectId, Integer testPlanId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		TestPlan testPlan = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder(
					"SELECT pk_id,name,estimate_startDate,estimate_endDate,fact_startDate,fact_endDate,description,default1,default2,default3 from ")
					.append(database).append(".testplan where project_Id =? and pk_id = ? and planType = 2 order by tier").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, testPlanId);
			// pk_id is unique, so at most one row is read and ORDER BY has no effect on the
			// result.
			rset = pstmt.executeQuery();
			if (rset.next()) {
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
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return testPlan;
	}

	/**
	 * Tells whether another plan under the same parent already uses planName. Pass pkId 0 for a
	 * plan that does not exist yet, or the plan's own id when renaming.
	 */
	public boolean isPlanExists(String planName, Integer pkId, String tier, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = (new StringBuilder("select pk_Id from ")).append(database)
					.append(".testplan where project_Id =? and name = ? and tier like ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, planName);
			// Each underscore matches exactly one character, so tier "001" plus "___" matches
			// 001001 but neither 001 nor 001001001: only direct children of the given tier are
			// checked.
			pstmt.setString(3, tier.concat("___"));
			// a match other than the plan itself means the name is taken
			for (rset = pstmt.executeQuery(); rset.next();)
				if (pkId.intValue() == 0 || pkId.intValue() != rset.getInt(1)) {
					flag = true;
					break;
				}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * Tells whether a cycle named name of the given type already exists in the plan, leaving out
	 * the cycle whose id is pkId. For type 2 the check is limited to siblings under parent
	 * cycleId.
	 */
	public boolean isPlanCycleExists(String name, Integer planId, Integer pkId, Integer cycleId, Integer type,
			Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sqlstr = (new StringBuffer(new StringBuilder("SELECT pk_id FROM ").append(database)
					.append(".plan_cycle where plan_id = ? and name = ? and cycle_type=?").toString()));
			// The parentId filter and its fourth parameter are added under the same condition, so
			// the placeholder count always matches the bindings.
			if (type.intValue() == 2)
				sqlstr.append(" and parentId=?");
			log.debug(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			pstmt.setInt(1, planId);
			pstmt.setString(2, name);
			pstmt.setInt(3, type);
			if (type.intValue() == 2)
				pstmt.setInt(4, cycleId);
			rset = pstmt.executeQuery();
			// Only the first matching row is compared with pkId; pass 0 for a new cycle so that
			// any match counts.
			if (rset.next() && pkId.intValue() != rset.getInt(1))
				return true;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * synchronized on this DAO instance, so on the same object the tier computation and the insert
	 * that uses it do not interleave with another addPlan call.
	 */
	public synchronized Integer addPlan(TestPlan plan, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int pk_id = -1;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// With auto-commit off, the tier read by getPlanTier and the insert run on one
			// connection and are committed together below.
			conn.setAutoCommit(false);
			String tier = "000";
			// planType 1 asks getPlanTier for a top-level tier (empty parent); any other type asks
			// for a new tier under the parent tier the caller stored in plan.
			if (plan.getPlanType() == 1)
				tier = getPlanTier("TestPlan", "", conn, projectId);
			else
				tier = getPlanTier("TestPlan", plan.getTier(), conn, projectId);
			// The computed tier is written back so the caller sees the tier the row was stored
			// with.
			plan.setTier(tier);
			String sqlstr = new StringBuilder(
					"insert into ").append(database).append(".testplan (project_id,name,estimate_startDate,estimate_endDate,Description,created_User,created_Date,tier,planType,default1,default2,default3) values (?,?,?,?,?,?,?,?,?,?,?,?)")
					.toString();
			log.debug(sqlstr);
			// The second argument 1 is the value of Statement.RETURN_GENERATED_KEYS, which makes
			// the new pk_id available through getGeneratedKeys.
			pstmt = conn.prepareStatement(sqlstr, 1);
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
			if (rset.next())
				pk_id = rset.getInt(1);
			conn.commit();
		} catch (SQLException ex) {
			// The error is logged here and then rethrown unchanged to the caller.
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return Integer.valueOf(pk_id);
	}

	/**
	 * Updates a plan's editable fields and copies its new name into plan_version_req, both in one
	 * transaction.
	 */
	public void updatePlan(TestPlan plan, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = new StringBuilder("update ").append(database).append(".testplan set name=?,"
					+ "estimate_startDate=?,estimate_endDate=?,"
					+ "fact_startDate=?,Fact_EndDate=?,Description=?,default1=?,default2=?,default3=? where pk_id = ?").toString();
			log.debug(sqlstr);
			pstmt = (PreparedStatement)conn.prepareStatement(sqlstr);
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
			// plan_version_req stores the name as version_name keyed by version_id, so the plan's
			// pk_id is used as the version id to keep that copy in step with the rename.
			sqlstr = new StringBuilder("update ").append(database).append(".plan_version_req set version_name = ? where version_id = ?").toString();
			ps = (PreparedStatement)conn.prepareStatement(sqlstr);
			ps.setString(1, plan.getPlanName());
			ps.setInt(2, plan.getPkId());
			ps.executeUpdate();
			// One commit covers both updates, so the rename reaches either both tables or neither.
			conn.commit();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Deletes a version and everything under it in a fixed order: cycle sets, then cycles, then
	 * requirement links, then the testplan rows themselves, then records the deletion. The private
	 * helpers share conn, so all deletes commit together.
	 */
	public void deleteVersion(Integer id, String userName, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Element 0 is the version name, used for the deletion record; element 1 is its tier,
			// used to find the plans below it.
			String tier[] = getTierById(id, projectId, conn);
			if(tier != null){
				// Finds the plans one level below the version; the helper returns null instead of
				// an empty list when there are none.
				List<Integer> planIdList = getDeletedPlanIdList(tier[1], projectId, conn);
				if(planIdList != null){
					List<Integer> cycleIdList = getDeletedCycleIdList(planIdList, projectId, conn);
					if(cycleIdList != null){
						// Cycle sets are removed before their cycles because they are found
						// through plan_cycle.cycle_id; once the cycles are gone those set rows
						// could no longer be reached by this cascade.
						deletePlanCycleSet(cycleIdList, projectId, conn);
						deletePlanCycle(planIdList, projectId, conn);
					}
				}
				deleteVersionRelationReq(id, projectId, conn);
				// Deleting by tier prefix removes the version row together with every plan whose
				// tier starts with it.
				deleteTestPlanByTier(tier[1], projectId, conn);
			}
			conn.commit();
			List<String> nameList = new ArrayList(1);
			// The name gets a fixed prefix that marks the entry as a version in the deleted-data
			// list.
			nameList.add((new StringBuilder("\u3010\u7248\u672C\u3011")).append(tier[0]).toString());
			// The inherited username field is set just before saveDeletedDataList, which is called
			// without a user argument.
			super.username = userName;
			saveDeletedDataList(conn, 1, nameList, projectId.intValue());
			// A second commit covers the deletion record written after the cascade was committed.
			conn.commit();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
	
	/**
	 * Returns {name, tier} for a testplan row, or null if pkId matches nothing. The schema comes
	 * from DefaultSchema.getDatabase, and the caller's connection is left open for further use.
	 */
	private String[] getTierById(Integer pkId, Integer projectId, Connection conn) throws SQLException{
		String versionTier[] = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sqlstr = new StringBuilder("select name,tier from ")
				.append(DefaultSchema.getDatabase(projectId))
				.append(".testPlan where pk_id = ?")
				.toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, pkId.intValue());
			rset = pstmt.executeQuery();
			if(rset.next()){
				versionTier = (new String[] { rset.getString(1), rset.getString(2)});
			}
			
		}finally{
			// Passing null for the connection and session closes only this helper's result set and
			// statement.
			closeSession(rset, pstmt, null,null);
		}
		return versionTier;
	}
	
	/**
	 * Collects the pk_ids of rows exactly one tier level below versionTier, or null when there are
	 * none, so callers test for null rather than for an empty list.
	 */
	private List<Integer> getDeletedPlanIdList(String versionTier, Integer projectId, Connection conn) throws SQLException{
		List<Integer> planIdList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sql = (new StringBuilder("select pk_id from "))
					.append(DefaultSchema.getDatabase(projectId))
					.append(".testplan where tier like ? and project_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			// String.valueOf makes a null tier become the text "null" here rather than throwing;
			// the three underscores limit matches to direct children.
			pstmt.setString(1, new StringBuilder(String.valueOf(versionTier)).append("___").toString());
			pstmt.setInt(2, projectId.intValue());
			for(rset = pstmt.executeQuery(); rset.next();){
				if(planIdList == null)
					planIdList = new ArrayList();
				planIdList.add(Integer.valueOf(rset.getInt(1)));
			}
			
		}finally{
			closeSession(rset, pstmt, null,null);
		}
		return planIdList;
	}
	
	/**
	 * Collects every cycle id of the given plans by running one prepared query once per plan;
	 * returns null when no plan has any cycle.
	 */
	private List<Integer> getDeletedCycleIdList(List<Integer> planIdList, Integer projectId, Connection conn) throws SQLException{
		List<Integer> CycleIdList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			String sqlstr = (new StringBuilder("select pk_id from "))
					.append(DefaultSchema.getDatabase(projectId))
					.append(".plan_cycle where plan_id=?")
					.toString();
			pstmt = conn.prepareStatement(sqlstr);
			for(Integer planId : planIdList){
				pstmt.setInt(1, planId);
				// Re-executing the statement replaces rset, and ids are added in plan order, then
				// in row order within each plan.
				for(rset = pstmt.executeQuery(); rset.next();){
					if(CycleIdList == null)
						CycleIdList = new ArrayList();
					CycleIdList.add(Integer.valueOf(rset.getInt(1)));
				}
			}
			
		}finally{
			closeSession(rset, pstmt, null,null);
		}
		return CycleIdList;
	}
	
	/**
	 * Removes the cycle-set rows of each given cycle, sending the deletes in batches.
	 */
	private void deletePlanCycleSet(List<Integer> cycleIdList, Integer projectId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		int count = 0;
		try{
			String sqlstr = new StringBuilder("delete from ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".plan_cycle_set where project_Id=? and cycle_Id=?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			for(Integer cycleId : cycleIdList){
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, cycleId);
				pstmt.addBatch();
				count++;
				// A batch is flushed after every 30 rows and the final executeBatch sends the
				// rest: with 65 ids, batches run at 30 and 60 and the last 5 go out after the
				// loop.
				if(count%30 == 0)
					pstmt.executeBatch();
			}
			pstmt.executeBatch();
		}finally{
			closeSession(null,pstmt,null,null);
		}
	}
	
	/**
	 * Removes every cycle of the given plans, batched 30 at a time like deletePlanCycleSet.
	 */
	private void deletePlanCycle(List<Integer> planIdList, Integer projectId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		int count = 0;
		try{
			String sqlstr = new StringBuilder("delete from ")
				.append(DefaultSchema.getDatabase(projectId))
				.append(".plan_cycle where plan_id = ?")
				.toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			for(Integer pkId : planIdList){
				pstmt.setInt(1, pkId.intValue());
				pstmt.addBatch();
				count++;
				if(count%30 == 0)
					pstmt.executeBatch();
			}
			pstmt.executeBatch();
		}finally{
			closeSession(null,pstmt,null,null);
		}
	}
	
	/**
	 * Removes the requirement links stored under this version id in the project.
	 */
	private void deleteVersionRelationReq(Integer pk_Id, Integer projectId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try{
			String sqlstr = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId))
					.append(".plan_version_req where project_id = ? and version_id = ?")
					.toString();
			log.debug(sqlstr);
			pstmt = (PreparedStatement)conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId.intValue());
			pstmt.setInt(2, pk_Id.intValue());
			pstmt.execute();
		}finally{
			closeSession(null,pstmt,null,null);
		}
	}
	
	
	/**
	 * Deletes by tier prefix with %, so the row with that tier and every descendant at any depth
	 * go in one statement, unlike the ___ pattern, which reaches a single level.
	 */
	private void deleteTestPlanByTier(String tier, Integer projectId, Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try{
			String sqlstr = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId))
					.append(".TestPlan where tier like ? and project_Id =? ")
					.toString();
			log.debug(sqlstr);
			pstmt = (PreparedStatement)conn.prepareStatement(sqlstr);
			pstmt.setString(1, new StringBuilder(String.valueOf(tier)).append("%").toString());
			pstmt.setInt(2, projectId.intValue());
			pstmt.execute();
		}finally{
			closeSession(null,pstmt,null,null);
		}
	}

	/**
	 * Deletes a single plan: the sets and cycles of that plan, then the plan and any rows whose
	 * tier extends its tier, then records the deletion. Requirement links are not touched here,
	 * unlike deleteVersion.
	 */
	public void deletePlan(Integer id, String userName, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String planTier[] = getTierById(id, projectId, conn);
			if(planTier != null){
				// The plan's own id is wrapped in a list so the same cycle helpers used for whole
				// versions can be reused.
				List<Integer> planIdList = new ArrayList<Integer>(1);
				planIdList.add(id);
				List<Integer> cycleIdList = getDeletedCycleIdList(planIdList, projectId, conn);
				if(cycleIdList != null){
					deletePlanCycleSet(cycleIdList, projectId, conn);
					deletePlanCycle(planIdList, projectId, conn);
				}
				deleteTestPlanByTier(planTier[1], projectId, conn);
			}
			conn.commit();
			List<String> nameList = new ArrayList<String>(1);
			// The name gets a fixed prefix that marks the entry as a plan in the deleted-data
			// list.
			nameList.add(new StringBuilder("\u3010\u8BA1\u5212\u3011").append(planTier[0]).toString());
			super.username = userName;
			saveDeletedDataList(conn, 1, nameList, projectId.intValue());
			conn.commit();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Tells whether any cycle of the plan has at least one set attached, by counting
	 * plan_cycle_set rows joined to the plan's cycles.
	 */
	public boolean checkPlanIsUsed(Integer id, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder("select count(*) count from ")
					.append(database).append(".plan_cycle_set tmp ")
					.append("inner join ").append(database).append(".plan_cycle cycle ")
					.append("on tmp.cycle_Id = cycle.pk_id where tmp.project_Id = ? and  plan_id = ?")
					.toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId.intValue());
			pstmt.setInt(2, id.intValue());
			// COUNT(*) always yields one row, so the loop runs once and the result depends only on
			// whether the count is above zero.
			for (rset = pstmt.executeQuery(); rset.next();)
				if (rset.getInt(1) > 0)
					return true;

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * Deletes one cycle and its attached sets in one transaction, then writes the deletion record
	 * after the session is closed.
	 */
	public void deleteCycle(Integer id, String userName, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String deleteCycleName = "";
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The name is read before the delete so it can still appear in the deletion record; it
			// stays empty if the id matches nothing.
			String sqlstr = new StringBuilder("select name from ")
			.append(database).append(".plan_cycle where pk_id = ?")
			.toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, id.intValue());
			rset = pstmt.executeQuery();
			if (rset.next()) {
				deleteCycleName = rset.getString(1);
			}
			// Sets go first so no set row is left behind pointing at the removed cycle id.
			sqlstr = new StringBuilder("delete from ")
					.append(database).append(".plan_cycle_set where project_Id = ? and  cycle_id = ?")
					.toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId.intValue());
			pstmt.setInt(2, id.intValue());
			pstmt.execute();
			sqlstr = new StringBuilder("delete from ")
					.append(database).append(".plan_cycle where pk_id = ?")
					.toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, id.intValue());
			pstmt.execute();
			conn.commit();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		List<String> nameList = new ArrayList<String>(1);
		nameList.add(new StringBuilder("\u3010\u8F6E\u6B21\u3011").append(deleteCycleName).toString());
		// This saveDeletedDataList overload takes the user name directly and is called without the
		// closed connection, after the transaction has already committed.
		saveDeletedDataList(1, nameList, userName, projectId.intValue());
	}

	/**
	 * Tells whether a cycle has any set attached, by counting its plan_cycle_set rows within the
	 * project.
	 */
	public boolean checkCycleisUsed(Integer id, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = new StringBuilder("select count(*) from ")
					.append(database).append(".plan_cycle_set tmp ")
					.append("where tmp.project_Id = ? and  cycle_id = ?")
					.toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId.intValue());
			pstmt.setInt(2, id.intValue());
			for (rset = pstmt.executeQuery(); rset.next();)
				if (rset.getInt(1) > 0)
					return true;

		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}

	/**
	 * Inserts a cycle and returns its pk_id, or -1 if the follow-up lookup finds no row.
	 */
	public Integer addPlanCycle(TestPlanCycle planCycle, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int pk_id = -1;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = new StringBuilder("insert into ")
					.append(database).append(".plan_cycle (plan_Id,name,startDate,endDate,description,cycle_type,cycle_state,created_user,created_date,parentId) values (?,?,?,?,?,?,?,?,?,?)")
					.toString();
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
			// The insert is committed before the id lookup; the id is then read back by query
			// rather than from generated keys.
			conn.commit();
			// The lookup uses the same identity rule as isPlanCycleExists, namely plan, name and
			// type, plus parentId for type 2, so it finds the row just inserted if that rule was
			// kept.
			sqlstr = new StringBuilder("select pk_id from ").append(database).append(".plan_cycle where plan_id =? and name = ? and cycle_type = ?").toString();
            if(planCycle.getCycleType().intValue() == 2)
                sqlstr = (new StringBuilder(String.valueOf(sqlstr))).append(" and parentId=?").toString();
            pstmt = conn.prepareStatement(sqlstr);
            pstmt.setInt(1, planCycle.getPlanId());
            pstmt.setString(2, planCycle.getName());
            pstmt.setInt(3, planCycle.getCycleType());
            if(planCycle.getCycleType().intValue() == 2)
                pstmt.setInt(4, planCycle.getParentId());
            rset = pstmt.executeQuery();
            // If several rows match, the first row returned is taken.
            if(rset.next())
                pk_id = rset.getInt(1);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return Integer.valueOf(pk_id);
	}

	/**
	 * Changes only a cycle's name, dates and description; its type, state, plan and parent are
	 * left as stored.
	 */
	public synchronized void updatePlanCycle(TestPlanCycle planCycle, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sqlstr = new StringBuilder("update ")
					.append(database).append(
							".plan_cycle set name=?,startDate=?,endDate=?,description=? where pk_id = ?").toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, planCycle.getName());
			pstmt.setTimestamp(2, planCycle.getStartDate());
			pstmt.setTimestamp(3, planCycle.getEndDate());
			pstmt.setString(4, planCycle.getDescription());
			pstmt.setInt(5, planCycle.getPkId());
			pstmt.executeUpdate();
			conn.commit();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Lists up to 20 sets of the project that have a table name and are not yet attached to the
	 * cycle, optionally filtered by a name substring.
	 */
	public List<TestPlanCycleSet> getAllSet(Integer projectId, String qstr, Integer cycleId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> allcaseList = new ArrayList<TestPlanCycleSet>();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			// The LEFT JOIN combined with "set_table_name is null" keeps only allset rows that
			// have no matching set table name in this cycle's plan_cycle_set rows.
			sql.append("select a.* from")
					.append((new StringBuilder(" (select name,table_Name from ")).append(database)
                            .append(".allset where table_name is not null and project_id = ?) a").toString())
					.append(" left join")
                    .append((new StringBuilder(" (SELECT name,set_table_name FROM ")).append(database)
                            .append(".plan_cycle_set where cycle_id = ?) b").toString())
					.append(" on a.table_name = b.set_table_name where ");
			// A null or empty query string leaves out the name filter and its parameter.
			boolean hasQuery = qstr != null && !"".equals(qstr);
			if (hasQuery) {
				sql.append(" a.name like ? and ");
			}
			sql.append("set_table_name is null  limit 20");

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, projectId.intValue());
			pstmt.setInt(2, cycleId.intValue());
			if (hasQuery) {
				// The name pattern binds as parameter 3 because its placeholder comes after the
				// two in the subqueries; qstr "log" becomes "%log%".
				pstmt.setString(3, new StringBuilder("%").append(qstr).append("%").toString());
			}
			for (rset = pstmt.executeQuery(); rset.next();) {
				TestPlanCycleSet caseTmp = new TestPlanCycleSet();
				caseTmp.setSet_Name(rset.getString(1));
				caseTmp.setTableName(rset.getString(2));
				allcaseList.add(caseTmp);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return allcaseList;
	}

	/**
	 * Returns every set attached to a cycle, with its pk_id, name, table name and state.
	 */
	public List<TestPlanCycleSet> getAllSetloadCycleSetList(Integer cycleId, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<TestPlanCycleSet> allcaseList = new ArrayList<TestPlanCycleSet>();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("SELECT pk_id,name,set_table_name,cycle_state FROM ")
                    .append(database).append(".plan_cycle_set where cycle_id = ?").toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, cycleId.intValue());
			for (rset = pstmt.executeQuery(); rset.next();) {
				TestPlanCycleSet caseTmp = new TestPlanCycleSet();
				caseTmp.setPkId(rset.getInt(1));
				caseTmp.setSet_Name(rset.getString(2));
				caseTmp.setTableName(rset.getString(3));
				caseTmp.setCycleState(rset.getInt(4));
				allcaseList.add(caseTmp);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return allcaseList;
	}

	/**
	 * Attaches the given sets to their cycle and returns the new pk_ids in input order. Each
	 * entry's cycle id is written as given, but the ids are read back only for the first entry's
	 * cycle, so the list must be non-empty and should name one cycle.
	 */
	public synchronized List<Integer> addSetToCycle(List<TestPlanCycleSet> list, String userName, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Integer> idList = new ArrayList<Integer>();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("insert into ")
					.append(database).append(".plan_cycle_set (cycle_id,name,set_table_name,cycle_state,created_user,created_date,project_id) values (?,?,?,?,?,?,?)")
					.toString();
			pstmt = conn.prepareStatement(sql);
			for (TestPlanCycleSet tmpSet : list) {
				pstmt.setInt(1, tmpSet.getCycleId());
				pstmt.setString(2, tmpSet.getSet_Name());
				pstmt.setString(3, tmpSet.getTableName());
				// New attachments always start with cycle_state 0.
				pstmt.setInt(4, 0);
				pstmt.setString(5, userName);
				pstmt.setTimestamp(6, StringUtil.getNow());
				pstmt.setInt(7, projectId.intValue());
				pstmt.execute();
			}
			conn.commit();
			// keyMap maps set_table_name to pk_id across all of the cycle's sets; when one table
			// name appears twice, the row read last wins.
			Map<String, Integer> keyMap = new HashMap<String, Integer>();
			sql = new StringBuilder("select pk_Id,set_table_name from ")
					.append(database).append(".plan_cycle_set where cycle_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, ((TestPlanCycleSet) list.get(0)).getCycleId());
			for (rset = pstmt.executeQuery(); rset.next();)
				keyMap.put(rset.getString(2), Integer.valueOf(rset.getInt(1)));

			for (TestPlanCycleSet tmpSet : list) {
				Integer id = keyMap.get(tmpSet.getTableName());
				// An entry whose table name is not found is simply left out, so the result may be
				// shorter than the input.
				if (id != null) {
					idList.add(id);
				}
			}

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return idList;
	}

	/**
	 * Removes attached sets by their pk_id in one batch and one commit; on an SQLException the
	 * message is logged and the exception rethrown.
	 */
	public synchronized void deleteSetFromCycle(List<TestPlanCycleSet> list, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = new StringBuilder("delete from ")
					.append(database).append(".plan_cycle_set where pk_id = ?")
					.toString();
			pstmt = conn.prepareStatement(sql);
			java.util.Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				TestPlanCycleSet tmpSet = (TestPlanCycleSet) iterator.next();
				pstmt.setInt(1, tmpSet.getPkId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Returns the run_id linked to a cycle set in the given run project, or "" when none exists.
	 * runProId also selects the schema.
	 */
	public String getRunId(Integer runProId, Integer cycleSetId) throws SQLException {
		String database = setDatabase(runProId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String runId = "";
		String sql = (new StringBuilder("select run_id from ")).append(database)
				.append(".mcm_run_baseinfo where RUN_PROJECT_ID = ? and CYCLE_SET_ID = ?").toString();
		ps = conn.prepareStatement(sql);
		ps.setInt(1, runProId.intValue());
		ps.setInt(2, cycleSetId.intValue());
		rs = ps.executeQuery();
		if (rs.next())
			runId = rs.getString("run_id");

		closeSession(rs, ps, conn, session);
		return runId;
	}

	/**
	 * Lists case progress for the runs linked to a cycle's sets as Object arrays of {run_id,
	 * run_name, plan_run_name, case_state, case user name, case start date}.
	 */
	public List<Object[]> loadCycleProcess(Integer runProId, Integer cycleSetId, Integer projectId) throws SQLException {
		List<Object[]> list = new ArrayList<Object[]>();
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// projectId only chooses the schema; the rows are filtered by runProId as project and
			// by cycleSetId, which is compared with pcs.cycle_id.
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// The inner query joins cycle sets to run base info by project and set id; the outer
			// join expands each run into one row per case whose group_run_id is that run.
			sb.append("\tselect run.*,mcb.case_state,mcb.case_User_name,mcb.case_startTime from").append(" (").append(
					(new StringBuilder(" SELECT run_id,plan_run_name,run_name,pcs.name,run_perform_starttime FROM "))
							.append(database).append(".plan_cycle_set pcs inner join ").append(database)
							.append(".mcm_run_baseinfo mrb on pcs.project_id = mrb.run_project_id and pcs.pk_id = mrb.cycle_set_id  where pcs.project_id = ? and pcs.cycle_id = ?")
							.toString())
					.append(" ) run").append(" inner join")
					.append((new StringBuilder(" ")).append(database).append(".mcm_case_baseinfo mcb on run.run_id = mcb.group_run_id").toString());
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setInt(1, runProId.intValue());
			pstmt.setInt(2, cycleSetId.intValue());
			for (rset = pstmt.executeQuery(); rset.next();) {
				Object ob[] = new Object[6];
				ob[0] = rset.getString(1);
				ob[1] = rset.getString("run_name");
				ob[2] = rset.getString("plan_run_name");
				ob[3] = rset.getString("case_state");
				ob[4] = rset.getString("case_User_name");
				ob[5] = rset.getDate("case_startTime");
				list.add(ob);
			}

			return list;
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Lists the run logs of every set in a cycle as string maps keyed setName, runName,
	 * executeName, startTime, endTime and runLogId.
	 */
	public List<Map<String, String>> getRunLogInfoByCycleId(int projectId, int cycleId) throws SQLException {
		List<Map<String, String>> runLogList = new ArrayList();
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(new StringBuilder(
				"SELECT lr.run_plan_name,lr.run_name,lr.run_owner_uname,lr.run_starttime,lr.run_endtime,lr.run_log_id FROM ")
				.append(database).append(".plan_cycle_set as cs").toString());
		sql.append((new StringBuilder(" inner join ")).append(database).append(".mcm_run_log_baseinfo as lr on cs.pk_id = lr.cycle_set_id")
				.toString());
		sql.append(" where cs.project_id = ? and lr.project_id = ? and cs.cycle_Id = ?");
		ps = conn.prepareStatement(sql.toString());
		// projectId fills both project filters, once for the cycle set and once for the run log.
		ps.setInt(1, projectId);
		ps.setInt(2, projectId);
		ps.setInt(3, cycleId);
		for (rs = ps.executeQuery(); rs.next();) {
			Map<String, String> runLog = new HashMap();
			runLog.put("setName", rs.getString(1));
			runLog.put("runName", rs.getString(2));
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
	 * Returns the plan name, cycle name, plan tier and version name for a cycle; any exception is
	 * printed and null returned.
	 */
	public Map<String, String> getPlanAndCycleByCycleId(Integer cycleId, Integer projectId) {
		Map<String, String> map = new HashMap<String, String>();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String database = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			conn = session.connection();
			sql.append((new StringBuilder("SELECT p.name,c.name,p.tier FROM "))
					.append(database).append(".plan_cycle as c inner join ").append(database)
					.append(".testplan as p on c.plan_id = p.pk_id where project_id = ? and c.pk_id = ?").toString());
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, cycleId);
			rs = ps.executeQuery();
			if (rs.next()) {
				map.put("planName", rs.getString(1));
				map.put("cycleName", rs.getString(2));
				map.put("planTier", rs.getString(3));
			}

			rs.close();
			ps.close();
			sql = new StringBuffer();
			// the first three tier characters identify the version
			String tier = ((String) map.get("planTier")).substring(0, 3);
			sql.append((new StringBuilder("select name from ")).append(database).append(".testplan where project_id = ? and tier = ?")
					.toString());
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			ps.setString(2, tier);
			rs = ps.executeQuery();
			if (rs.next())
				map.put("versionName", rs.getString(1));

			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(rs, ps, conn, session);
		}
		return null;
	}

	/**
	 * Loads the case results of the given run logs and attaches the requirement each case's scene
	 * belongs to. Two queries run on one connection: cases first, then scene-to-requirement rows
	 * matched back by scene id.
	 */
	public List<Map<String, String>> getCaseByRunLogId(int projectId, List runLogIdList, String lang)
			throws SQLException {
		List<Map<String, String>> caseList = new ArrayList();
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String runLogIdStr = "";
		int runLogIdListLen = runLogIdList.size();
		String value = null;
		// Builds an OR group over the run-log ids; with three ids it reads " and
		// (lc.log_run_baseinfo_id = ? or lc.log_run_baseinfo_id = ? or lc.log_run_baseinfo_id =
		// ?)".
		runLogIdStr = (new StringBuilder(String.valueOf(runLogIdStr))).append(" and").toString();
		for (int i = 0; i < runLogIdListLen; i++)
			if (i == 0)
				runLogIdStr = (new StringBuilder(String.valueOf(runLogIdStr))).append(" (lc.log_run_baseinfo_id = ?")
						.toString();
			else
				runLogIdStr = (new StringBuilder(String.valueOf(runLogIdStr))).append(" or lc.log_run_baseinfo_id = ?")
						.toString();

		runLogIdStr = (new StringBuilder(String.valueOf(runLogIdStr))).append(")").toString();
		StringBuffer sql = new StringBuffer(new StringBuilder(
				"SELECT c.pk_id,c.name,c.run_state,lc.case_error_desc,c.fk_scene_id,lr.run_name FROM  ")
				.append(database).append(".mcm_run_log_baseinfo as lr ").toString());
		sql.append((new StringBuilder("inner join ")).append(database).append(".mcm_case_log_baseinfo as lc on lr.run_log_id = lc.log_run_baseinfo_id ")
				.toString());
		sql.append((new StringBuilder("inner join ")).append(database).append(".allcase as c on lc.log_source_id = c.pk_id ")
				.toString());
		sql.append((new StringBuilder("where c.project_id = ")).append(projectId).append(" ").toString());
		// The group is appended only for a non-empty list; with none, every case of the project
		// that has a run log is returned.
		if (runLogIdListLen > 0)
			sql.append(runLogIdStr);
		sql.append(" order by c.pk_id");
		ps = conn.prepareStatement(sql.toString());
		if (runLogIdListLen > 0)
			for (int i = 0; i < runLogIdListLen; i++)
				ps.setString(i + 1, runLogIdList.get(i).toString());
		rs = ps.executeQuery();
		String sceneIdStr = "";
		// The scene filter is built from the case rows as they are read, producing " and ( s.pk_id
		// = 4 or s.pk_id = 9)" for scenes 4 and 9.
		sceneIdStr = (new StringBuilder(String.valueOf(sceneIdStr))).append(" and (").toString();
		for (int index = 0; rs.next();) {
			Map<String, String> testCase = new HashMap();
			testCase.put("caseId", rs.getString(1));
			testCase.put("caseName", rs.getString(2));
			testCase.put("caseState", rs.getString(3));
			// Only states 0, 2 and 3 get a localized label from TCLang; any other state leaves
			// caseStateStr out of the map.
			if (rs.getInt(3) == 0) {
                // \u672A\u6267\u884C
                value = TCLang.getString("tcPlanDao.notRun", lang);
                testCase.put("caseStateStr", value);
            }
			if (2 == rs.getInt(3)) {
                // \u901A\u8FC7
                value = TCLang.getString("tcPlanDao.success",lang);
				testCase.put("caseStateStr", value);
			}
			if (3 == rs.getInt(3)) {
                //  \u5931\u8D25
                value = TCLang.getString("tcPlanDao.fails",lang);
                testCase.put("caseStateStr", value);
            }
			// Requirement fields start empty and are filled only when the second query finds the
			// case's scene.
			testCase.put("reqId", "");
			testCase.put("reqName", "");
			testCase.put("caseError", rs.getString(4) == null ? "" : rs.getString(4));
			testCase.put("sceneId", rs.getString(5) == null ? "" : rs.getString(5));
			testCase.put("runName", rs.getString(6));
			caseList.add(testCase);
			if (index == 0) {
				sceneIdStr = (new StringBuilder(String.valueOf(sceneIdStr))).append(" s.pk_id = ")
						.append(rs.getString(5)).toString();
				index++;
			} else {
				sceneIdStr = (new StringBuilder(String.valueOf(sceneIdStr))).append(" or s.pk_id = ")
						.append(rs.getString(5)).toString();
			}
		}

		sceneIdStr = (new StringBuilder(String.valueOf(sceneIdStr))).append(")").toString();
		rs.close();
		ps.close();
		sql = new StringBuffer(new StringBuilder("SELECT s.pk_id,r.rqId,r.name FROM ")
				.append(database).append(".tc_req_scene as s inner join ").append(database)
				.append(".requirement as r on s.fk_req_id = r.rqid ").toString());
		sql.append((new StringBuilder("where s.project_id = ")).append(projectId).append(" ").toString());
		sql.append((new StringBuilder("and r.project_id = ")).append(projectId).append(" ").toString());
		// The scene filter is appended only when at least one case was read, since with none it
		// would be an empty parenthesised group.
		if (caseList.size() > 0)
			sql.append(sceneIdStr);
		ps = conn.prepareStatement(sql.toString());
		for (rs = ps.executeQuery(); rs.next();) {
			for (Map<String, String> caseObj : caseList) {
				// Every case that shares a scene receives the same requirement; if a scene maps to
				// several requirements, the row read last overwrites the earlier ones.
				if (rs.getString(1).equals(caseObj.get("sceneId"))) {
					caseObj.put("reqId", rs.getString(2));
					caseObj.put("reqName", rs.getString(3));
				}
			}
		}

		closeSession(rs, ps, conn, session);
		return caseList;
	}

	/**
	 * Counts the requirements of a project; the COUNT query yields one row, so the loop assigns
	 * once.
	 */
	public int getReqNumByProjectId(int projectId) throws SQLException {
		int reqNum = 0;
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(
				(new StringBuilder("SELECT count(rqid) FROM ")).append(database).append(".requirement where project_id = ?")
						.toString());
		ps = conn.prepareStatement(sql.toString());
		ps.setInt(1, projectId);
		for (rs = ps.executeQuery(); rs.next();)
			reqNum = rs.getInt(1);

		closeSession(rs, ps, conn, session);
		return reqNum;
	}

	/**
	 * Lists the plans of a version, with dates read as strings, given the version tier in param.
	 */
	public JSONArray getPlanByVersionId(JSONObject param, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray planArr = new JSONArray();
		try {
			String tier = param.getString("tier");
			ps = conn.prepareStatement((new StringBuilder(
					"select pk_id,name,Estimate_StartDate,Estimate_EndDate from "))
					.append(database).append(".testplan where tier like ? and tier != ?").toString());
			ps.setString(1, new StringBuilder(String.valueOf(tier)).append("%").toString());
			ps.setString(2, tier);
			JSONObject plan = null;
			for (rs = ps.executeQuery(); rs.next();) {
				plan = new JSONObject();
				plan.put("planId", Integer.valueOf(rs.getInt(1)));
				plan.put("planName", rs.getString(2));
				plan.put("planStartTime", rs.getString(3));
				plan.put("planEndTime", rs.getString(4));
				planArr.add(plan);
			}

			// The result set and statement are closed here because the finally block closes only
			// the session.
			rs.close();
			ps.close();
			return planArr;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Returns one JSON object per case log run under any plan of a version, tagged with the plan
	 * id so that results can be grouped per plan.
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
			// The nested joins go from version tier to plans, then to their cycles, cycle sets,
			// run logs and finally case logs, carrying planId through each level.
			ps = conn.prepareStatement((new StringBuilder(
					"select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.planId as planId from "))
							.append("(").append("select rl.run_log_id as runLogId,").append("cs.planId as planId ")
							.append("from ").append("(select cs.pk_id as planCycleId,c.planId from ")
							.append(database).append(".plan_cycle_set as cs inner join ")
							.append("(SELECT c.pk_id as id,c.plan_id as planId FROM ")
							.append(database).append(".testplan as p ").append("inner join ")
							.append(database).append(".plan_cycle as c ").append("on p.pk_id = c.plan_id ")
							.append("where tier like ? and tier != ?) as c ").append("on cs.cycle_id = c.id) as cs ")
							.append("inner join ").append(database).append(".mcm_run_log_baseinfo as rl ")
							.append("on rl.cycle_set_id = cs.planCycleId) as r ").append("inner join ")
							.append(database).append(".mcm_case_log_baseinfo as cl ")
							.append("on r.runLogId = cl.log_run_baseinfo_id").toString());
			ps.setString(1, new StringBuilder(String.valueOf(tier)).append("%").toString());
			ps.setString(2, tier);
			JSONObject caseObj = null;
			for (rs = ps.executeQuery(); rs.next();) {
				caseObj = new JSONObject();
				caseObj.put("planId", rs.getString("planId"));
				caseObj.put("caseName", rs.getString("name"));
				caseObj.put("caseState", rs.getString("run_state"));
				planArr.add(caseObj);
			}

			rs.close();
			ps.close();
			return planArr;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Returns the requirements covered by each plan of a version together with their state, one
	 * row per distinct requirement and plan pair.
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
			// The joins go from plans to cycles, cycle sets, allset_set tables, cases in those
			// tables, scenes and finally requirements; DISTINCT applies to all selected columns,
			// so each requirement appears once per plan but may repeat across plans.
			ps = conn.prepareStatement((new StringBuilder("select name,planId,rq_state from "))
					.append(database).append(".requirement as r ").append("inner join ").append("(select distinct(fk_req_id) as reqId,planId from ")
					.append(database).append(".tc_req_scene as rs ").append("inner join ")
					.append("(select pk_id,NAME,run_state,planId,fk_scene_id as sceneId ").append("from ")
					.append(database).append(".allcase as c ").append("inner join ")
					.append("(select distinct(TABLE_NAME),planId from ").append(database)
					.append(".allset_set as ss ").append("inner join ")
					.append("(select Set_Table_Name as set_name,planId from ").append(database)
					.append(".plan_cycle_set as cs ").append("inner join ")
					.append("(SELECT c.pk_id as id,c.plan_id as planId FROM ").append(database)
					.append(".testplan as p ").append("inner join ").append(database)
					.append(".plan_cycle as c ").append("on p.pk_id = c.plan_id ")
					.append("where tier like ? and tier != ?) as c ")
					.append("on cs.cycle_Id = c.id) as s ").append("on ss.set_name = s.set_name) as s ")
					.append("on c.TABLE_NAME = s.TABLE_NAME) as c ").append("on rs.pk_id = c.sceneId) as s ")
					.append("on r.rqid = s.reqId").toString());
			ps.setString(1, new StringBuilder(String.valueOf(tier)).append("%").toString());
			ps.setString(2, tier);
			JSONObject reqObj = null;
			for (rs = ps.executeQuery(); rs.next();) {
				reqObj = new JSONObject();
				reqObj.put("planId", rs.getString("planId"));
				reqObj.put("reqName", rs.getString("name"));
				reqObj.put("reqState", rs.getString("rq_state"));
				planArr.add(reqObj);
			}

			rs.close();
			ps.close();
			return planArr;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Lists the cycles of one plan, read from param.planId, with their dates as strings.
	 */
	public JSONArray getCycleByPlanId(JSONObject param, Integer projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray cycleArr = new JSONArray();
		try {
			int planId = param.getInt("planId");
			ps = conn.prepareStatement(
					(new StringBuilder("select pk_id,name,StartDate,EndDate from ")).append(database).append(".plan_cycle where plan_id = ?").toString());
			ps.setInt(1, planId);
			JSONObject cycle = null;
			for (rs = ps.executeQuery(); rs.next();) {
				cycle = new JSONObject();
				cycle.put("cycleId", Integer.valueOf(rs.getInt(1)));
				cycle.put("cycleName", rs.getString(2));
				cycle.put("startDate", rs.getString(3));
				cycle.put("endDate", rs.getString(4));
				cycleArr.add(cycle);
			}

			rs.close();
			ps.close();
			return cycleArr;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Returns one JSON object per case log run in any cycle of the plan, tagged with its cycle id
	 * so results can be grouped per cycle.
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
			ps = conn.prepareStatement((new StringBuilder(
					"select cl.log_id as caseLogId,cl.log_case_name as name,cl.log_state as run_state,r.cycleId as cycleId from "))
							.append("(").append("select rl.run_log_id as runLogId,cs.cycleId from ")
							.append("(select cs.cycle_Id as cycleId,cs.pk_id as planCycleId from ")
							.append(database).append(".plan_cycle_set as cs ").append("inner join ")
							.append(database).append(".plan_cycle as c ").append("on cs.cycle_Id = c.pk_id where plan_id = ?) as cs ")
							.append("inner join ").append(database).append(".mcm_run_log_baseinfo as rl ")
							.append("on rl.cycle_set_id = cs.planCycleId) as r ").append("inner join ")
							.append(database).append(".mcm_case_log_baseinfo as cl ")
							.append("on r.runLogId = cl.log_run_baseinfo_id").toString());
			ps.setInt(1, planId);
			JSONObject caseObj = null;
			for (rs = ps.executeQuery(); rs.next();) {
				caseObj = new JSONObject();
				caseObj.put("cycleId", rs.getString("cycleId"));
				caseObj.put("caseName", rs.getString("name"));
				caseObj.put("caseState", rs.getString("run_state"));
				cycleArr.add(caseObj);
			}

			rs.close();
			ps.close();
			return cycleArr;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Returns the requirements covered by each cycle of a plan with their state, using the same
	 * join chain as countPlanReqByVersionId but keyed by cycle id.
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
			ps = conn.prepareStatement((new StringBuilder("select name,cycleId,rq_state from ")).append(database).append(".requirement as r ").append("inner join ")
					.append("(select distinct(fk_req_id) as reqId,cycleId from ").append(database).append(".tc_req_scene as rs ").append("inner join ")
					.append("(select pk_id,name,run_state,cycleId,fk_scene_id as sceneId ").append("from ")
					.append(database).append(".allcase as c ").append("inner join ")
					.append("(select distinct(TABLE_NAME),cycleId from ").append(database).append(".allset_set as ss ").append("inner join ")
					.append("(select cs.Set_Table_Name as set_name,c.pk_id as cycleId from ").append(database).append(".plan_cycle_set as cs ").append("inner join ").append(database)
					.append(".plan_cycle as c ").append("on cs.cycle_Id = c.pk_id where plan_id = ?) as s ").append("on ss.set_name = s.set_name) as s ").append("on c.TABLE_NAME = s.TABLE_NAME) as c ").append("on rs.pk_id = c.sceneId) as s ").append("on r.rqid = s.reqId").toString());
			ps.setInt(1, planId);
			JSONObject reqObj = null;
			for (rs = ps.executeQuery(); rs.next();) {
				reqObj = new JSONObject();
				reqObj.put("cycleId", rs.getString("cycleId"));
				reqObj.put("reqName", rs.getString("name"));
				reqObj.put("reqState", rs.getString("rq_state"));
				cycleArr.add(reqObj);
			}

			rs.close();
			ps.close();
			return cycleArr;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(session);
		}
	
	}

	/**
	 * Maps column_seq to the attribute configured at that position for the module type, with its
	 * name from the attribute table; returns null, not an empty map, when nothing is configured.
	 */
	public Map<Integer, AttriButeProject> getAttributeProject(int projectId, Integer moduleType) throws SQLException {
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
			String sql = (new StringBuilder("SELECT ap.column_seq,ap.fk_attribute_id,a.ab_name FROM "))
					.append(database).append(".AttriButeProject ap left join ")
					.append(database).append(".attribute a on ap.fk_attribute_id = a.id ")
					.append("where ap.ap_moduleType =").append(moduleType)
					.append(" and projectId =").append(projectId)
					.toString();
			rset = stmt.executeQuery(sql);
			// The first row is handled apart so the map is created only when at least one row
			// exists.
			if (rset.next()) {
				attributeMap = new HashMap<Integer, AttriButeProject>();
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				// column_seq is the key, so two rows with the same sequence leave only the one
				// read last.
				attributeMap.put(Integer.valueOf(rset.getInt("column_seq")), ap);
			}

			while (rset.next()) {
				AttriButeProject ap = new AttriButeProject();
				ap.setAppName(rset.getString("ab_name"));
				ap.setColumIndex(rset.getInt("column_seq"));
				ap.setAttributeId(rset.getInt("fk_attribute_id"));
				attributeMap.put(Integer.valueOf(rset.getInt("column_seq")), ap);
			}

		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return attributeMap;
	}

	/**
	 * Fills in each AttriButeProject's value, in place, from the plan_attribute_value row for
	 * rqId, reading column "value" plus the map key.
	 */
	public void getReqAttributeValue(Map<Integer, AttriButeProject> apMap, int rqId, int projectId) throws SQLException {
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
				Map.Entry<Integer, AttriButeProject> entry = iter.next();
				// The column list follows the map keys: keys 3 and 5 give "select value3,value5".
				if (sb.length() == 0)
					sb.append("select value").append(entry.getKey());
				else
					sb.append(",value").append(entry.getKey());
			}
			// An empty map builds no query, and the entries keep their current values.
			if (sb.length() > 0) {
				sb.append((new StringBuilder(" from ")).append(database).append(".plan_attribute_value where RQID=")
						.toString()).append(rqId).append(" and project_Id=").append(projectId);
				log.debug(sb.toString());
				rset = stmt.executeQuery(sb.toString());
				// When no row exists for rqId, the entries also keep their current values.
				if (rset.next()) {
					for (iter = apMap.entrySet().iterator(); iter.hasNext();) {
						Map.Entry<Integer, AttriButeProject> entry = iter.next();
						AttriButeProject ap = entry.getValue();
						ap.setValue(rset.getString((new StringBuilder("value")).append(entry.getKey()).toString()));
					}
				}

			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

	/**
	 * Writes the attribute values for pkId: updates the existing row when exactly one is found,
	 * otherwise inserts a new row through insertReqAttribute.
	 */
	public void saveOrUpdateAttriBute(Map<Integer, AttriButeProject> apMap, int pkId, Integer projectId)
			throws SQLException {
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
		sb.append(new StringBuilder("select count(*) from ")
                .append(database).append(".plan_attribute_value where RQID=? and project_Id = ?")
                .toString());
		pstmt = conn.prepareStatement(sb.toString());
		pstmt.setInt(1, pkId);
		pstmt.setInt(2, projectId.intValue());
		rset = pstmt.executeQuery();
		// flag is set only for a count of exactly 1; a count of 0, or of more than one, takes the
		// insert branch.
		if (rset.next() && rset.getInt(1) == 1)
			flag = true;

		// update the existing row, otherwise insert a new one
		if (flag) {
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator();
			sb.delete(0, sb.length());
			while (iter.hasNext()) {
			    Map.Entry<Integer, AttriButeProject> entry = iter.next();
			    AttriButeProject ap = entry.getValue();
			    if (sb.length() > 0)
			        sb.append(",");
			    // Builds "value3=?,value5=?" from the keys; the second pass below binds values in
			    // the same iteration order, which holds because the map is not changed between the
			    // two passes.
			    sb.append("value").append(entry.getKey()).append("=?");
			}
			if (sb.length() > 0) {
				sb.append(" where RQID=? and project_Id = ?");
				String sql = (new StringBuilder("update ")).append(database).append(".plan_attribute_value set ".concat(sb.toString())).toString();
				log.debug(sql);
				pstmt = conn.prepareStatement(sql);
				int index = 1;
				for (iter = apMap.entrySet().iterator(); iter.hasNext();) {
					Map.Entry<Integer, AttriButeProject> entry = iter.next();
					AttriButeProject ap = entry.getValue();
					pstmt.setString(index++, ap.getValue());
				}

				// The two key parameters follow the value placeholders, matching the WHERE clause
				// appended after them.
				pstmt.setInt(index++, pkId);
				pstmt.setInt(index++, projectId.intValue());
				pstmt.execute();
			}
		} else {
			insertReqAttribute(apMap, projectId, pkId, conn);
		}
		// The insert path runs on the same connection, so this commit covers both branches.
		conn.commit();
	}

	/**
	 * Inserts one plan_attribute_value row holding the record id, the project and one value column
	 * per map key.
	 */
	private void insertReqAttribute(Map<Integer, AttriButeProject> apMap, int projectId, int reqId, Connection conn)
			throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// The column list starts with RQID and project_ID, so it is never empty and the insert
		// runs even for an empty map, writing just those two columns.
		StringBuffer columnSb = (new StringBuffer()).append("RQID,project_ID");
		StringBuffer valueSb = (new StringBuffer()).append("?,?");
		for (Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Integer, AttriButeProject> entry = iter.next();
			columnSb.append(",value").append(entry.getKey());
			valueSb.append(",?");
		}
		if (columnSb.length() > 0) {
			Iterator<Map.Entry<Integer, AttriButeProject>> iter = apMap.entrySet().iterator();
			String sql = (new StringBuilder("insert into ")).append(database).append(".plan_attribute_value (".concat(columnSb.toString()).concat(") values (")
					.concat(valueSb.toString()).concat(")")).toString();
			log.debug(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			// Value parameters start at 3, after the two key placeholders, and follow the same
			// iteration order as the column list.
			for (int columnIndex = 3; iter.hasNext();) {
                Map.Entry<Integer, AttriButeProject> entry = iter.next();
				AttriButeProject ap = entry.getValue();
                pstmt.setString(columnIndex++, ap.getValue());
            }
			pstmt.execute();
		}
		if (pstmt != null)
			pstmt.close();
	}

	/**
	 * For each cycle id, lists bugs as JSON whose fk_cycle_id contains "#id#" when flag is 1, and
	 * those that do not contain it for any other flag. Errors are printed and the bugs gathered so
	 * far are returned.
	 */
	public JSONArray qureyBugByVersion(List<String> cycleIds, int projectId, int flag) throws SQLException {
		JSONArray arr = new JSONArray();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ResultSet bug_rs = null;
		try {
			setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sql = "";
			for (String cycleId : cycleIds) {
				// The schema is written as testcenter_ plus projectId rather than taken from
				// setDatabase; only the cycle name from column 3 is used from this row.
				sql = (new StringBuilder(
						"select t3.name,t2.name,t1.name,t1.pk_id from  testcenter_"))
								.append(projectId)
								.append(".plan_cycle t1 ")
								.append(" inner join  testcenter_").append(projectId)
								.append(".testplan t2 on t1.plan_id=t2.pk_id and t2.project_Id=")
								.append(projectId)
								.append(" and t2.planType=2 ")
								.append(" inner join  testcenter_").append(projectId)
								.append(".testplan t3 on substring(t2.tier,1,3)=t3.tier and t3.planType=1 and t3.project_Id=")
								.append(projectId).append(" where t1.pk_id=?").toString();
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, cycleId);
				rs = pstmt.executeQuery();
				String bug_sql = "";
				String cycleName = "";
				if (rs.next()) {
					cycleName = rs.getString(3);
				}
				// flag 1 selects bugs linked to the cycle, otherwise the unlinked ones
				if (flag == 1) {
					bug_sql = (new StringBuilder(
							"select b1.alias,b1.id,b1.reporter_id,b1.severity,b1.priority,b1.`status` from testcenter_"))
									.append(projectId)
									.append(".bug_table b1 where b1.fk_cycle_id like ? and b1.project_id=")
									.append(projectId).toString();
				} else {
					bug_sql = (new StringBuilder(
							"select b1.alias,b1.id,b1.reporter_id,b1.severity,b1.priority,b1.`status` from testcenter_"))
									.append(projectId)
									.append(".bug_table b1 where b1.fk_cycle_id not like ? and b1.project_id=")
									.append(projectId).toString();
				}

				pstmt = conn.prepareStatement(bug_sql);
				// The pattern wraps the id in # marks so id 2 matches "#2#" but not "#12#": a
				// field such as "#5#12#" matches "%#12#%" and "%#5#%" but not "%#2#%".
				pstmt.setString(1, new StringBuilder("%#").append(cycleId).append("#%").toString());
				bug_rs = pstmt.executeQuery();
				while (bug_rs.next()) {
					JSONObject bugJson = new JSONObject();
					bugJson.put("cycleId", cycleId);
					bugJson.put("reporter", Integer.valueOf(bug_rs.getInt(3)));
					bugJson.put("severity", Integer.valueOf(bug_rs.getInt(4)));
					bugJson.put("priority", Integer.valueOf(bug_rs.getInt(5)));
					bugJson.put("status", Integer.valueOf(bug_rs.getInt(6)));
					bugJson.put("bugName", bug_rs.getString(1));
					bugJson.put("bugId", Integer.valueOf(bug_rs.getInt(2)));
					bugJson.put("cycleName", cycleName);
					arr.add(bugJson);
				}
			}

			return arr;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return arr;
	}

	/**
	 * Runs the given SQL as is and collects the first column of each row as a string; on error it
	 * prints the trace and returns what was collected so far.
	 */
	public List<String> qureyCycleIds(String sql) throws SQLException {
		List<String> cycleIds = new ArrayList<String>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			for (rs = pstmt.executeQuery(); rs.next();) {
				cycleIds.add(rs.getString(1));
			}

			return cycleIds;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn, session);
		}
		return cycleIds;
	}

	/**
	 * Links bugs to a cycle by appending the cycle id and "#" to each bug's fk_cycle_id, the
	 * format that qureyBugByVersion searches for.
	 */
	public void updateCycleIdByBugId(JSONObject param) throws SQLException {
		int projectId = param.getInt("projectId");
		int cycleId = param.getInt("id");
		JSONArray bugIds = param.getJSONArray("bugIds");
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			JSONObject bugJson;
			// executeUpdate sits in the loop's update clause, so each statement is prepared in the
			// body and executed once when that iteration ends.
			for (Iterator iterator = bugIds.iterator(); iterator.hasNext(); pstmt.executeUpdate()) {
				Object obj = iterator.next();
				bugJson = JSONObject.fromObject(obj);
				// After appending cycle 12 to "#5#", the field reads "#5#12#".
				String sql = (new StringBuilder("update testcenter_")).append(projectId)
						.append(".bug_table t1 set t1.fk_cycle_id=concat(t1.fk_cycle_id,'")
						.append(cycleId).append("#') where t1.id=")
						.append(bugJson.getInt("bugId")).append(" and t1.project_id=")
						.append(projectId).toString();
				pstmt = conn.prepareStatement(sql);
			}

			conn.commit();
		} catch (Exception e) {
			// On any failure the pending updates are rolled back and the exception is printed, not
			// rethrown.
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * Tells whether any plan of the version, or the version row itself, has a cycle with an
	 * attached set. Plans are matched by the first three characters of their tier against the tier
	 * of row id.
	 */
	public boolean checkVersionIsUsed(Integer id, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			String sqlstr = (new StringBuilder("select count(*) count from ")).append(database).append(".plan_cycle_set tmp ")
					.append("inner join ").append(database).append(".plan_cycle cycle ")
					.append("on tmp.cycle_Id = cycle.pk_id where tmp.project_Id = ? and  plan_id in (")
					.append("select t1.pk_id from ").append(database).append(".testplan t1 where substring(t1.tier,1,3)=")
					.append("(SELECT t.tier FROM ").append(database).append(".testplan t where t.pk_id=?)) ")
					.toString();
			log.debug(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId.intValue());
			pstmt.setInt(2, id.intValue());
			// COUNT(*) returns one row, so true means at least one attached set was found.
			for (rset = pstmt.executeQuery(); rset.next();)
				if (rset.getInt(1) > 0)
					return true;

		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}
}
