package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.ConstraintsModel;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;

/**
 * Component tree persistence. Most operations have two overloads, one without a Connection and one
 * that takes a caller-supplied Connection. Argument order differs between the overloads.
 */
public interface IComponentDAO extends IDAO {

	/**
	 * Runs raw SQL on behalf of userName. See the overload at the Connection variant for use
	 * inside a caller's connection.
	 */
	abstract public  boolean execute(String sql,String userName);

	/**
	 * 
	 * storeComponent(构件存储 将树形结构存成数据库) 
	 * @param root 
	 * @param componentName 
	 * @param projectId
	 */
	abstract public void storeComponent(ComponentTreeNode root,String projectId,String componentName,String userName)throws Exception;
	 
	/**
	 * storeComponentGroup(存储构件组) 
	 * @param root 
	 * @param componentGroup
	 * @param userName
	 */
	abstract public void storeComponentGroup(ComponentTreeNode root,String componentGroup,String userName);

	/**
	 * getInitComponentNode(根据项目id，取得构件树初始值)
	 * 		 
	 * @param proid
	 * @return 
	 * Node
	 */
	abstract public ComponentTreeNode getInitComponentNode(String proid);

	/**
	 * 
	 * getComponentByName (根据名称取构件) 
	 * @param name 构件名称
	 * @param projectId 项目编号
	 * @return
	 */
	abstract public ComponentTreeNode getComponentByName(Connection conn,String name,String projectId);

	/**
	 * 
	 * deleteComponentNode (删除树形结构节点（包括子节点）) 
	 * @param node
	 * @param projectId
	 * @param author
	 */
	abstract public void deleteComponentNode(ComponentTreeNode node,int projectId,String author);
	
	/**
	 * 
	 * updateComponentName (更新构件名称) 
	 * @param node 
	 * @param name
	 * @param projectId 
	 * @param author 
	 */
	abstract public void updateComponentName(ComponentTreeNode node,String name,int projectId,String author)throws Exception;
	 
	
	/**
	 * 
	 * updateScriptAndData (更新脚本名称和数据名称) 
	 * @param node 
	 * @param projectId
	 */
	abstract public void updateScriptAndData(ComponentTreeNode node,int projectId,String userName);
	
	/**
	 * 
	 * updateRqid (更新需求编号) 
	 * @param rqidNew
	 * @param projectId
	 */
	abstract public void updateRqid(String rqidNew,String Id,int projectId,String userName);
	
	
	/**
	 * 
	 * initList (初始化构件列表) 
	 * @param projectId
	 * @return
	 */
	abstract public Vector initList(int projectId,String userName);
	
	/**
	 * 
	 * getComponentByRqid (根据需求编号取构件) 
	 * @param rqids
	 * @return
	 */
	abstract public Vector getComponentByRqid(Vector rqids,String userName);

	/**
	 * 
	 * getAllName (取得所有不是文件夹的构件节点名) 
	 * @param projectId
	 * @return
	 */
	abstract public String[] getAllName(String projectId);
	
	/**
	 * 
	 * getAllExcept (取得构件列表) 
	 * @return
	 */
	abstract public Vector<Object> getAllExcept(Vector<String>tcList,String userName);
	
	/**
	 * Connection variant of execute. The other variant takes no Connection.
	 */
	abstract public boolean execute(String sql,Connection conn,String userName);

	/**
	 * Unlike the overload without a Connection, this one returns an int.
	 */
	public abstract int storeComponent(ComponentTreeNode root, String projectId,
			String componentName, Connection conn, String userName)
			throws Exception;

	/**
	 * Connection variant of storeComponentGroup.
	 */
	public abstract void storeComponentGroup(ComponentTreeNode root,
			String componentGroup, Connection conn, String userName);

	/**
	 * Here conn comes first. The other getInitComponentNode takes only the project id.
	 */
	public abstract ComponentTreeNode getInitComponentNode(Connection conn,
			String proid);

	/**
	 * Here name comes before conn. The other getComponentByName puts conn first.
	 */
	public abstract ComponentTreeNode getComponentByName(String name,
			Connection conn, String projectId);

	/**
	 * Connection variant. The project id is an int here, while several lookups take it as a
	 * String.
	 */
	public abstract void deleteComponentNode(ComponentTreeNode node,
			int projectId, Connection conn, String author);

	/**
	 * Connection variant of updateComponentName. It throws Exception like the other one.
	 */
	public abstract void updateComponentName(ComponentTreeNode node,
			String name, int projectId, Connection conn, String author)
			throws Exception;

	/**
	 * Connection variant of updateScriptAndData.
	 */
	public abstract void updateScriptAndData(ComponentTreeNode node,
			int projectId, Connection conn, String userName);

	/**
	 * Connection variant of updateRqid. The record id is passed as the String Id.
	 */
	public abstract void updateRqid(String rqidNew, String Id,
			int projectId, Connection conn, String userName);

	/**
	 * Returns a raw Vector; element types are not fixed by this interface.
	 */
	public abstract Vector initList(int projectId, Connection conn,
			String userName);

	/**
	 * rqids is a raw Vector, the same as in the overload without a Connection.
	 */
	public abstract Vector getComponentByRqid(Vector rqids, Connection conn,
			String userName);

	/**
	 * conn comes before projectId here. The other getAllName takes only the project id.
	 */
	public abstract String[] getAllName(Connection conn, String projectId);

	/**
	 * There are three getAllExcept overloads. The one with filerTcList also filters out manual
	 * components.
	 */
	public abstract Vector<Object> getAllExcept(Vector<String> tcList,
			Connection conn, String userName);
	
	/**
	 * 
	 * getAllExcept (取得构件列表,并过滤掉手工构件列表) 
	 * @param tcList 脚本列表
	 * @param filerTcList 手工构件列表
	 * @param conn 数据库连接对象
	 * @param userName 用户名
	 * @return
	 */
	public abstract Vector<Object> getAllExcept(Vector<String> tcList,String filerTcList, Connection conn,
			String userName);
	
	/**
	 * 
	 * isCompenentExit (构件名称是否重复) 
	 * @param componentName
	 * @param projectId
	 * @param componentId
	 * @param conn
	 * @param parentNode
	 * @return
	 */
	public abstract boolean isCompenentExit(String componentName,String projectId,int componentId,Connection conn,String parentNode);

	/**
	 * 
	 * getComponentInfo(根据构件名称取构件信息) 
	 * @param name 构件名称
	 * @param conn 连接对象
	 * @param projectId 项目编号
	 * @return
	 */
	public abstract ComponentTreeNode getComponentInfo(String name,Connection conn,String projectId);
	
	/**
	 * 
	 * getComponentNodeByName(根据构件名取构件) 
	 * @param name
	 * @param conn
	 * @param projectId
	 * @return
	 */
	public abstract Vector getComponentNodeByName(String name,Connection conn,String projectId);

	/**
	 * 
	 * getComponentNode (根据构件id取得所有构件名) 
	 * @param conn 数据库连接
	 * @param projectId 项目编号
	 * @param inCompentId 构件id
	 * @param userName 用户id
	 * @return
	 */
	public abstract JSONArray getComponentNode(Connection conn,String projectId,String inCompentId,String userName);
    
	/**
	 * 
	 * getDeleteFileList (删除构件时，取得节点或叶子节点构件名以便删除文件) 
	 * @param name 构件名称
	 * @param conn 数据库连接对象
	 * @param projectId 项目编号
	 * @return
	 */
	public abstract Vector<String> getDeleteFileList(String name,Connection conn,String projectId);
	
	/**
	 * 
	 * saveManualComponent (存储手工构件) 
	 * @param componentName 构件名
	 * @param data 手工构件内容
	 * @param conn 数据库连接
	 * @param userName 用户名
	 * @throws Exception 
	 */
	public abstract void saveManualComponent(String componentName,String[][] data, Connection conn, String userName) throws Exception;
	
	/**
	 * 
	 * loadComponentDesignInfo (读取构件设置中的信息，用于手工构件) 
	 * @param name 构件名
	 * @param conn 数据库连接
	 * @param userName 用户名
	 * @throws Exception 
	 */
	public abstract Vector<String[]> loadComponentDesignInfo(String name,Connection conn,String userName) throws Exception;
	
	/**
	 * 
	 * deleteManualComponent (删除手工构件) 
	 * @param conn 数据库连接对象
	 * @param userName 用户名
	 * @throws SQLException
	 */
	public abstract void deleteManualComponent(String componentName, String projectId, Connection conn, String userName) throws SQLException;
	
	/**
	 * 
	 * getConstraintInfo (约束信息) 
	 * @param conn
	 * @param componentId
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public abstract List getConstraintInfo(Connection conn, int componentId,int type) throws SQLException;
	
	/**
	 * 
	 * getComChecksInfo (查询校验点信息) 
	 * @param conn 数据库连接
	 * @param componentId 构件id
	 * @param type 类型
	 * @return
	 * @throws SQLException
	 */
	public abstract List getComChecksInfo(Connection conn, int componentId,int type) throws SQLException;
	
	/**
	 * 
	 * storeFieldById (手工将字段保存到数据库中) 
	 * @param conn 数据库连接
	 * @param userName 用户名
	 * @param projectId 项目id
	 * @param s_data 数据
	 * @param stype 
	 * @throws SQLException 
	 */
	public abstract void storeFieldById(Connection conn, String userName,int projectId, Vector<String[]> s_data, int stype) throws SQLException;
	
	/**
	 * Stores a check or constraint model. The boolean result reports success.
	 */
	public abstract boolean storeCheckInfo(Connection conn, ConstraintsModel model,String userName) throws Exception;
	
	/**
	 * The component id and type together pick the records. The extra int is passed through to
	 * implementations.
	 */
	public abstract boolean deleteCheckInfo(Connection conn, int componentId,int type,int param) throws Exception;
	
	/**
	 * Updates from the model. param carries the same extra int as deleteCheckInfo.
	 */
	public abstract boolean updateCheckInfo(Connection conn, ConstraintsModel model, int param) throws Exception;
	
	/**
	 * Looks up a constraints model by component id. It is the only check method without a throws
	 * clause.
	 */
	public abstract ConstraintsModel queryById(Connection conn, int comId);
	
	/**
	 * 
	 * updateComponentData (手工存储时更新原有的数据) 
	 * @param comId 构件id
	 * @param data 数据
	 * @param conn 数据库连接
	 * @param userName 用户名
	 * @throws SQLException 
	 */
	public abstract void updateComponentData(int comId,String[][] data, Connection conn, int userName) throws SQLException;
	
	/**
	 * 
	 * getScriptData (根据构件ID查询构件配置数据) 
	 * @param componentId 构件ID
	 * @param conn 数据库连接
	 * @param flag 标识
	 * @return
	 * @throws SQLException 
	 */
	public abstract Vector<String[]> getScriptData(int componentId, Connection conn, int flag) throws SQLException;
	
	/**
	 * getComponentByComId(根据构件编号取构件) 
	 * @param componentId
	 * @param conn
	 * @param projectId
	 * @return
	 */
	public abstract ComponentTreeNode getComponentByComId(String componentId,Connection conn,String projectId);
}
