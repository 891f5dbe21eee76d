package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.ReqHistoryModel;
import com.lormeria.requirement.RequirementTreeModel;
import com.lormeria.requirement.RequirementTreeNode;

import java.awt.Component;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * Requirement tree data access. Many methods take both an int reqId or id and a separate Integer
 * reqid, for example getlevel(int reqId, Integer reqid). Autoboxing lets an int go into the
 * Integer slot and an Integer into the int slot, so a swap compiles. Keep each value in its own
 * position.
 */
public interface IRequirementDAO extends IDAO {

	/**
	 * Takes no Connection and declares no checked exception. The Connection form declares
	 * Exception, so failures surface differently between the two.
	 */
	void storeTreeNodeToDB(RequirementTreeNode reqTree, Integer reqId, String userName);

	
	/**
	 * @param node
	 */
	void updateRequirementToDB(int parentId, RequirementTreeNode node, Object transValue, Integer reqid);

	/**
	 * Overloaded with deleRequirement(JSONObject, List, Statement), which takes a Statement rather
	 * than a Connection and declares Exception.
	 */
	void deleRequirement(int parentId, Integer reqid);

	/**
	 * @return
	 * @throws Exception
	 */
	RequirementTreeModel getRequirementTreeModelFromTable(Integer reqid)
			throws Exception;

	/**
	 * @param string
	 */
	void getAllNode(String string);
	
	/**
	 * @param node
	 */
	void storeHistoryUpdate(RequirementTreeNode node, int cloumnIndex, Integer reqid, String username);

	/**
	 * Each row comes back as a String[]. The Connection form also takes a username that this form
	 * does not.
	 */
	Vector<String[]> getHistoryUpdate(RequirementTreeNode node, Integer reqid);

	/**
	 * @param node
	 */
	void deleteHistoryFromDB(RequirementTreeNode node, String username, String reqid);
	
	
	/** 
	 *  
	 * @param reqId
	 */
	void storeDetailInfoOfRequirement(int reqId, String fieldName, String value);

	/**
	 * @param data
	 * @param filename
	 * @param range
	 * @param reqid
	 */
	void storeRequirementAccessory(int id, InputStream data, String filename, int range, Integer reqid);

	/**
	 * The Connection form takes a String reqQName where this one takes fileName. Both are Strings,
	 * so the compiler will not catch a mix-up.
	 */
	void deleteRequirementAccessory(int reqId, String fileName);

	/**
	 * @param reqId
	 */
	List getRequirementAccessory(int reqId, Connection conn, String reqname);


	/** 
	 * @return
	 */
	Vector getTreeVector();
	
	/** 
	 * @param id
	 * @param reqid
	 * @return
	 * @throws Exception
	 */
	Map getRequirementByPrentId(int id, String string, Integer reqid)
			throws Exception;

	/** 
	 * @return
	 */
	boolean isReqName(String reqName, Integer reqid);
	
	
	/** 
	 * @param reqId
	 * @return
	 */
	int getlevel(int reqId, Integer reqid);
	
	/** 
	 * @param reqId
	 * @param reqid
	 * @return
	 */
	List getReqInfo(int reqId, Integer reqid, String strKey);

	/**
	 * @param conn
	 * @param reqid
	 */
	void storeTreeNodeToDB(RequirementTreeNode reqNode, Connection conn,
			Integer reqid, String userName) throws Exception;


	/**
	 * @param parentId
	 * @param transValue
	 * @param conn
	 * @throws Exception
	 */
	void updateRequirementToDB(int parentId, RequirementTreeNode reqNode,
			Object transValue, Connection conn, Integer reqid) throws Exception;


	/**
	 * @param params
	 * @param stat
	 * @throws Exception
	 */
	void deleRequirement(JSONObject params, List reqIds, Statement stat) throws Exception;


	/**
	 * @return
	 * @throws Exception
	 */
	RequirementTreeModel getRequirementTreeModelFromTable(Connection conn, Integer reqid)
			throws Exception;


	/**
	 * @param conn
	 * @param reqQName
	 * @throws Exception
	 */
	void getAllNode(Connection conn, String reqQName) throws Exception;


	/**
	 * @param node
	 * @param columnIndex
	 * @param conn
	 * @throws Exception
	 */
	void storeHistoryUpdate(RequirementTreeNode node, int columnIndex, Connection conn, Integer reqid, String userName) throws Exception;


	/**
	 * @param node
	 * @return
	 * @throws Exception 
	 */
	Vector<String[]> getHistoryUpdate(RequirementTreeNode node, Connection conn, Integer reqid, String username) throws Exception;


	/**
	 * @param node
	 * @param stat
	 * @throws Exception
	 */
	void deleteHistoryFromDB(RequirementTreeNode node, Statement stat, String username, Integer reqid)
			throws Exception;


	/**
	 * @param reqId
	 * @param conn
	 */
	void storeDetailInfoOfRequirement(int reqId, String strKey, Connection conn, String value)
			throws Exception;


	/**
	 * The fourth int parameter is named filesize here and range in the other overload. The caller
	 * supplies the InputStream in both forms. Unlike the other form, this one also takes a
	 * Connection and declares Exception.
	 */
	void storeRequirementAccessory(int reqId, InputStream input, String fileName, int filesize, Connection conn, Integer reqid)
			throws Exception;


	/**
	 * @param reqId
	 * @param conn
	 * @param reqQName
	 */
	void deleteRequirementAccessory(int reqId, Connection conn, String reqQName) throws Exception;


	/**
	 * @param parent
	 * @param reqTable
	 * @param conn
	 * @param reqQName
	 */
	void getRequirementAccessory(Component parent, RequirementTreeNode reqTable,
			Connection conn, String reqQName) throws Exception;


	/**
	 * @param id
	 * @param caseId
	 * @param conn
	 * @return
	 * @throws Exception 
	 */
	Map getRequirementByPrentId(int id, String caseId, Connection conn, Integer reqid)
			throws Exception;


	/**
	 * @param conn
	 * @return
	 * @throws Exception 
	 */
	boolean isReqName(String reqName, Connection conn, Integer reqid) throws Exception;

	/**
	 * @return
	 * @throws Exception 
	 */
	int getlevel(int reqId, Connection conn, Integer reqid) throws Exception;


	/**
	 * @param id
	 * @param conn
	 * @param string
	 * @return
	 * @throws Exception 
	 */
	List getReqInfo(int id, Connection conn, Integer reqid, String string)
			throws Exception;



	/**
	 * @param reqid
	 * @return
	 */
	RequirementTreeNode getRequirementTreeNodeById(int reqid, Statement stat, Integer reqQID)
			throws Exception;



	/**
	 * The int reqId and the Integer reqid are distinct arguments, and the result is a single
	 * String.
	 */
	String getCaseByRqid(int reqId, Connection conn,Integer reqid) throws Exception;


	/**
	 * @param node
	 * @param names
	 * @param conn
	 * @param reqid
	 * @throws SQLException 
	 */
	void getAllChild(RequirementTreeNode node, List<String> names, Connection conn, String reqid)
			throws SQLException;


	/** 
	 * @param node
	 * @throws Exception 
	 */
	void updateRequirement(RequirementTreeNode node, Connection conn, Integer reqid) throws Exception;


	/** 
	 * @param conn
	 * @throws SQLException 
	 */
	void addHistoryByField(Connection conn, List<ReqHistoryModel> histories) throws SQLException;


	/** 
	 * @param affectedId
	 * @param node
	 * @throws Exception 
	 */
	void updateRequirementStatus(int affectedId, RequirementTreeNode node, Connection conn)
			throws Exception;


	/** 
	 * @param sceneId
	 * @param id
	 */
	void addCaseBySceneId(String sceneId, String id, Integer reqid, Connection conn, Integer projectId);


	/** 
	 * @return
	 */
	boolean updateReqCoverage(Connection conn, Integer reqId, Integer caseId);


	/** 
	 * @param sceneId
	 * @param id
	 * @param conn
	 * @return
	 */
	boolean deleteCaseBySceneId(String sceneId, Integer id, Integer reqid, Connection conn);
	
	/** 
	 * @param id
	 * @param reqid
	 * @return
	 * @throws SQLException 
	 */
	Map getSceneByPrentId(int id, String reqid, Connection conn, Integer projectId) throws SQLException;


	/**
	 * The other addCaseBySceneId takes (String sceneId, String id, Integer reqid, Connection,
	 * Integer projectId). Here the scene id is an Integer, the cases come as a List of Strings,
	 * and the Connection is third. Neither form declares a checked exception.
	 */
	void addCaseBySceneId(List<String> cases, Integer sceneId, Connection conn, Integer reqid);


	/** 
	 * @param conn
	 * @return
	 */
	List<Integer> getCaseCom(Connection conn, Integer caseId, Integer requirementId);


	/** 
	 * @param conn
	 * @return
	 */
	List<Integer> getSceneCom(Connection conn, Integer sceneId, Integer requirementId);


	/** 
	 * @param conn
	 * @return
	 */
	boolean checkAllCaseSetByCaseID(Connection conn, Integer caseId, Integer requirementId);


	/** 
	 * @param conn
	 * @param reqId
	 * @return
	 */
	boolean checkAllcaseAndRequirment(Connection conn, Integer caseId,
			Integer reqId, Integer requirementId);


	/** 
	 * @param conn
	 * @param sceneId
	 * @return
	 */
	boolean checkSceneBAllCase(Connection conn, Integer sceneId, Integer requirementId);


	/** 
	 * @param conn
	 * @param caseId
	 * @param requirementId
	 * @return
	 */
	boolean checkSceneBCom(Connection conn, Integer caseId, Integer requirementId);

	
	/** 
	 * @param conn
	 */
	void deleteSceneCase(Connection conn, Integer sceneId, Integer caseId);


	/** 
	 * @param connection
	 * @param sceneId
	 * @return
	 */
	List getAllCaseSetBySceneId(Connection connection, String sceneId, String caseSetName);


	/** 
	 * @param conn
	 * @param name
	 * @param reqQName
	 * @return
	 */
	List getAllCaseSetDepBySceneId(Connection conn, String name, String reqQName);


	/** 
	 * @param connection
	 * @param sceneQName
	 * @param reqQName
	 * @return
	 */
	List getAllCaseSetIOBySceneId(Connection connection, String sceneQName,
			String reqQName);


	/** 
	 * @param connection
	 * @param reqQName
	 * @param v
	 */
	void addTc_scene_set(Connection connection, String string, String reqQName,
			List v, int size);


	/** 
	 * @param conn
	 * @param sceneQName
	 * @param reqQName
	 * @param v
	 */
	void addTc_scene_set_dep(Connection conn, String sceneQName,
			String reqQName, List v);


	/** 
	 * @param connection
	 * @param sceneQName
	 * @param reqQName
	 * @param v
	 */
	void addTc_scene_set_io(Connection connection, String sceneQName,
			String reqQName, List v);

}
