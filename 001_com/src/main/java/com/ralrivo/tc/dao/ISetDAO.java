/*
 * Declares data access for test sets on top of ITestDAO. It covers filling a set, building maps
 * from SetTreeNode to vectors of TestSet, creating groups and leaves, and moving cases and their
 * arguments between sets. It also covers editing a leaf's description, name and version, and
 * querying group names, duplicates and input/output arguments. Most operations come as a pair, one
 * with and one without a caller-supplied Connection. In nearly every pair the Connection sits just
 * before the last parameter, so the other arguments keep their order.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;

import java.sql.Connection;
import java.util.Map;
import java.util.Vector;

public interface ISetDAO extends ITestDAO{
	
	
	/**
	 * 获得顶级 
	 * @param set
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public TestSet  fillTestSet(String projectName, String userId, TestSet set, Connection connection, String setName) throws Exception;
	/**
	 * 获得顶级 
	 * @param set
	 * @return
	 */
	public TestSet  fillTestSet(String projectName, String userId, TestSet set, String setName);
	
	/**
	 * 获得 下级节点
	 * @return
	 */
	public  Map<SetTreeNode, Vector<TestSet>>  getAll(String tableName);
	
	/**
	 * @param statement
	 * @return
	 * @throws Exception 
	 */
	public  Map<SetTreeNode, Vector<TestSet>>  getAllNodeMap(Connection statement, String tableName, String separator) throws Exception;
	
	/**
	 * @param statement
	 * @return
	 * @throws Exception 
	 */
	public  Map<SetTreeNode, Vector<TestSet>>  getAll(Connection statement, String tableName) throws Exception; 
	
	/**
	 * 添加 
	 */
	public boolean addGroup(String projectName, String setName) throws Exception;

	/**
	 * Same arguments as the connection-free addGroup with the Connection before setName; both
	 * return boolean and declare Exception.
	 */
	public boolean addGroup(String projectName, Connection connection, String setName) throws Exception;
	
	
	/**
	 * @param userName 
	 * @throws Exception 
	 */
	public  void addLeaf(String tableName, String affectRecord, String string2, String userName) throws Exception;

	/**
	 * A third addLeaf, declared further down, takes a whole TestSet instead of a table name and
	 * record strings.
	 */
	public  void addLeaf(String tableName, String affectRecord, String string2, Connection connection, String userName) throws Exception;

	/**
	 * Copying a leaf exists only in a Connection form. leafName, newLeafName and groupName are all
	 * Strings, so swapping them still compiles.
	 */
	public  void copyLeaf(String tableName, String leafName, String newLeafName, String groupName, Connection connection, String userName) throws Exception;
	

	/**
	 * @param names
	 * @return
	 */
	public Vector<Object> getAllExcept(Vector<String> names, String projectName) ;

	/**
	 * Declares Exception while the two-argument form declares none, so only this form forces
	 * callers to handle it.
	 */
	public Vector<Object> getAllExcept(Vector<String> names, Connection connection, String projectName) throws Exception;
	
	/**
	 * @param string
	 * @throws Exception 
	 */
	public void  addCaseToSet(TestSet aCaseSet, TestSet bCaseSet, String string) throws Exception;

	/**
	 * The two TestSet arguments keep their order, aCaseSet before bCaseSet, in both forms.
	 */
	public void  addCaseToSet(TestSet aCaseSet, TestSet bCaseSet, Connection connection, String string) throws Exception;
	
	/**
	 * @param string
	 * @throws Exception 
	 */
	public boolean commitCaseInSet(TestSet acaseName, TestSet caseSet, String string, String userName) throws Exception;

	/**
	 * Here the trailing string and userName surround the Connection, and both are Strings, so
	 * their order has to be kept by hand.
	 */
	public boolean commitCaseInSet(TestSet acaseName, TestSet caseSet, String string, Connection connection, String userName) throws Exception;
	
	/**
	 * @throws Exception 
	 */
	public boolean updateCaseInSet(TestSet acaseName, TestSet set1, TestSet set2, String string) throws Exception;

	public boolean updateCaseInSet(TestSet acaseName, TestSet set1, TestSet set2, Connection connection, String string) throws Exception;
	
	/**
	 * @param string
	 * @throws Exception 
	 */
	public void  commitCaseArgToSet(TestSet aCaseSet, TestSet bCaseSet, String string) throws Exception;

	public void  commitCaseArgToSet(TestSet aCaseSet, TestSet bCaseSet, Connection connection, String string) throws Exception;

	/**
	 * @param string2
	 */
	public boolean removeCaseInSet(TestSet caseSet, AbstractCase caze, String string2);

	/**
	 * Unlike the connection-free removeCaseInSet, this form declares Exception.
	 */
	public boolean removeCaseInSet(TestSet caseSet, AbstractCase caze, Connection connection, String string2) throws Exception;
	
	
	/** 
	 * @throws Exception
	 */
	public boolean updateLeafDesc(String plan, String rvplan, String plan2, Connection connection, String desCvc) throws Exception;

	/**
	 * In this pair and the next two, the Connection form is declared first. All six update methods
	 * return boolean and declare Exception.
	 */
	public boolean updateLeafDesc(String plan, String rvplan, String plan2, String desCvc) throws Exception;
	
	
	/** 
	 * @throws Exception 
	 */
	public boolean updateLeafName(String plan, String rvplan, String plan2, Connection connection, String ranameCelc) throws Exception;

	public boolean updateLeafName(String plan, String rvplan, String plan2, String ranameCelc) throws Exception;
	
	/** 
	 * @throws Exception
	 */
	public boolean updateLeafVersion(String plan, String rvplan, String plan2, Connection connection, String numberTnmberText) throws Exception;

	public boolean updateLeafVersion(String plan, String rvplan, String plan2, String numberTnmberText) throws Exception;

	
	/**
	 * @param arguments
	 * @param string3
	 *  
	 */
	public void replaceCaseData(TestSet leaf, String plan, Vector<Argument> arguments, String string3) throws Exception;

	/**
	 * Besides the arguments it takes a plan string and a trailing string, while replaceCaseAllData
	 * takes only a projectId with the Connection.
	 */
	public void replaceCaseData(TestSet leaf, String plan, Vector<Argument> arguments, Connection connection, String string3) throws Exception;
	

	/**
	 * Declares no checked exception.
	 */
	public boolean isGroupExist(String databaseName, String setName);

	/**
	 * Besides the Connection this form needs an int id that the connection-free form has no slot
	 * for, so callers switching forms must supply it.
	 */
	public boolean isGroupExist(String databaseName, int id, Connection connection, String setName) throws Exception;

	/** 
	 * @return
	 */
	Vector<String> getAllGroupName(String databaseName) throws Exception;

	/**
	 * Here the Connection comes first and only databaseName follows; both forms declare Exception.
	 */
	Vector<String> getAllGroupName(Connection connection, String databaseName) throws Exception;
	
	
	/** 
	 * @return
	 */
	boolean isSetDuplicated(String databaseName,  String key);

	/**
	 * Unlike its connection-free counterpart, this duplicate check declares Exception.
	 */
	boolean isSetDuplicated(String databaseName, Connection connection, String key) throws Exception;

	/**
	 * Exists only in a Connection form, and its return type is AbstractCase rather than TestSet.
	 */
	public AbstractCase getTestSetBySetName(String databaseName, Connection connection, String setName) throws Exception;


	/**
	 * Returns rows as String arrays and declares no checked exception.
	 */
	public Vector<String[]> getIOArg(TestSet set, int length, String userName);

	/**
	 * Same parameters with the Connection placed before userName; this form declares Exception.
	 */
	public Vector<String[]> getIOArg(TestSet set, int length, Connection connection, String userName) throws Exception;

	/**
	 * A third getAllExcept, taking a plan name and a user name around the Connection. Unlike the
	 * three-argument Connection form, it declares no checked exception.
	 */
	public Vector<Object> getAllExcept(Vector<String> outputCase, String planName,
			Connection connection, String userName);

	/**
	 * @param string
	 * @return
	 */
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection conn, String projectName, String string) throws Exception;


	/**
	 * @param leaf
	 * @return
	 */
	public TestSet getAllsetSet(Connection conn, String projectName, String leaf, String getSetName);


	/**
	 * @param conn 
	 * @param string
	 * @param projectName
	 * @return
	 */
	public TestSet getSetByGroup(Connection conn, String string, String projectName);
	
	/**
	 * @param entity
	 * @param conn
	 * @param string
	 * @throws Exception
	 */
	void addLeaf(TestSet entity, Connection conn, String string) throws Exception;
	


	/**
	 * @param statement
	 * @throws Exception
	 */
	void addSetToSet(String tableName, String setToName, Connection statement,
			String userName) throws Exception;



	/**
	 * 用 args 替换集合的全部输入输出参数；连接由调用方关闭。
	 */
	public void replaceCaseAllData(TestSet set, Vector<Argument> args, Connection conn, String projectId) throws Exception;
}
