package com.ralrivo.tc.dao;

import com.ralrivo.tc.plan.TestPlan;
import com.ralrivo.tc.tester.RunEnvInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Plan data access. Most operations come in pairs, one with a caller-supplied Connection and one
 * without. The pairs do not keep the same argument order: updatePlanName takes (planName,
 * newPlanName, connection, projectName) in one form and (projectName, planName, newPlanName) in
 * the other. The Strings are interchangeable to the compiler, so match arguments by parameter
 * name.
 */
public interface IPlanDAO extends IDAO{


	/**
	 * @param conn
	 * @throws Exception 
	 */
	boolean isPlanExists(String projectName, Connection conn, String planName) throws Exception;

	/**
	 * Both the query and the result use net.sf.json types. The result is a JSONArray rather than a
	 * single object.
	 */
	JSONArray getTestPlanByName(Connection conn, JSONObject json) throws Exception; 
	
		
	/**
	 * Declares no checked exception, while isPlanExists with a Connection declares Exception.
	 */
	public   Vector<TestPlan>   getAll(Connection connection, String projectName); 


	/**
	 * Takes no Connection and declares no checked exception.
	 */
	public   void   addPlan(TestPlan plan, String projectName) ;

	/**
	 * @param connection
	 */
	public  void  addPlan(TestPlan plan, Connection connection, String projectName);

	/**
	 * @param plan
	 * @param connection
	 * @throws SQLException 
	 */
	public  void  removePlan(TestPlan plan, Connection connection, String projectName) throws SQLException ;
	
	/**
	 * @param planName
	 * @param connection
	 * @throws Exception 
	 */
	public  void  updatePlanName(String planName, String newPlanName, Connection connection, String projectName) throws Exception; 
	
	/**
	 * @param planName
	 * @param connection
	 * @throws Exception 
	 */
	public  void  updatePlanDesc(String projectName, String planName, Connection connection, String desc) throws Exception; 
	

	/**
	 * @param planName
	 * @param connection
	 * @throws Exception 
	 */
	public  void  updatePlanReqs(String projectName, String planName, Connection connection, String desc) throws Exception;
	

	/**
	 * @param planName
	 * @param connection
	 * @throws Exception 
	 */
	public  void  updatePlanEnvDesc(String projectName, String planName, Connection connection, String desc) throws Exception;
	

	/**
	 * @param projectName
	 * @param runTimeDBInfo
	 * @throws Exception 
	 */
	public  void  addPlanRunInfo(TestPlan plan, String projectName, String runTimeDBInfo) throws Exception;

	/**
	 * @param projectName
	 * @param connection
	 * @param runTimeDBInfo
	 * @throws Exception 
	 */
	public  void  addPlanRunInfo(TestPlan plan, String projectName, Connection connection, String runTimeDBInfo) throws Exception;

	/**
	 * @return 
	 * @throws Exception 
	 */
	public  Vector<RunEnvInfo>   getRunLog(TestPlan plan, String projectName) throws Exception;
	
	/**
	 * Arguments are (projectName, planName). The Connection form puts the connection between them.
	 */
	public  boolean   isPlanExists(String projectName, String planName);

	/**
	 * Form of getAll(Connection, String) without a Connection.
	 */
	public   Vector<TestPlan>   getAll(String projectName); 
	

	/**
	 * @param plan
	 * @throws SQLException 
	 */
	public  void  removePlan(TestPlan plan, String projectName) throws SQLException ;
	
	/**
	 * @param planName
	 * @throws Exception 
	 */
	public  void  updatePlanName(String projectName, String planName, String newPlanName) throws Exception; 
	
	/**
	 * @param planName
	 * @throws Exception 
	 */
	public  void  updatePlanDesc(String projectName, String planName, String desc) throws Exception; 
	
	/**
	 * @param planName
	 * @throws Exception 
	 */
	public  void  updatePlanReqs(String projectName, String planName, String desc) throws Exception;
	
	/**
	 * @param planName
	 * @throws Exception 
	 */
	public  void  updatePlanEnvDesc(String projectName, String planName, String desc) throws Exception;

	/**
	 * @return 
	 * @throws Exception 
	 */
	public  Vector<RunEnvInfo>   getRunLog(TestPlan plan, Connection connection, String projectName) throws Exception; 
	
	/**
	 * Returns a raw List, so the element type is not fixed here.
	 */
	public List loadSetRoleList(String planName, Connection connection,String suiteName) throws SQLException;
	
	/** 
	 * @param connection
	 * @return 
	 */
	public List getAvaliableNodeInfo(String field, String planName, String userName, String tableName, Connection connection, String userid) throws SQLException;
	
	/**
	 * @param strings 
	 * @param planName
	 * @param connection
	 * @throws SQLException 
	 */
	public void addRoleToComponent(String[][] strings, String planName,
			String suiteName, String roleName, String flag, int count,
			Connection connection, String userid) throws SQLException;
	
	/** 
	 * @param planName
	 * @param connection
	 * @return
	 * @throws SQLException 
	 */
	public List loadSetSelectedRoles(String planName, String suiteName,
			String flag, Connection connection, String userid) throws SQLException;
	
	/** 
	 * @param planName
	 * @param connection
	 * @throws SQLException 
	 */
	public void deleteSetRole(String planName, String suiteName, String table,
			Connection connection, String userid) throws SQLException;
	
	
	
		
}
