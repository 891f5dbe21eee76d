/*
 * Persists and reads test components, their groups, data-model rows, constraint rules and script
 * files for a project. Most public methods open a Hibernate session through openSession, take its
 * JDBC connection, hand it to the component DAOs from the two factories or run SQL on it directly,
 * and release both through closeSession in that order. Several component-table methods point the
 * connection at the project database with setCatalog for the duration of the call and restore the
 * previous catalog before closing. Write methods generally disable auto-commit, commit on success
 * and roll back on failure, often reporting failure only through the return value. The menu-sync
 * path runs updateOrSaveZj first, which stores the project schema in the database field that
 * updateComponentByName and saveComponentByName then read.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IComponentDAO;
import com.ralrivo.tc.dao.IScriptAndData;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ralrivo.tc.sysconf.Runner;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ixvavex.testcenter.dao.inter.IComponentExtDAO;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.component.ComponentTreeNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Sessions used here all come from the openSession override below, which delegates to
 * HibernateSessionFactory.
 */
public abstract class ComponentExtDAO extends UserInfoDAO implements IComponentExtDAO {
	/**
	 * Target of almost all delegated component work; each call passes it the connection opened by
	 * the calling method.
	 */
	protected final IComponentDAO comdao = DSDAOFactory.getInstance().getComponentDAO();
	/**
	 * Used only for lookups by component id (returnComponentInfo, getComponentInfo), which take
	 * the project id as an int rather than a String.
	 */
	protected final com.lormeria.cbod.flex.dao.inter.IComponentDAO comdaoflex = FlexDAOFactory.getInstance().getComponentDAO();
	/**
	 * Reserves ids for tc_com_checks rows in storeFieldById and storeCheckInfo before those
	 * methods open their own connection.
	 */
	protected ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	Logger log = Logger.getLogger(ComponentExtDAO.class);
	/**
	 * Schema name shared across calls on this instance: updateOrSaveZj sets it from setDatabase,
	 * and updateComponentByName and saveComponentByName prefix their table with it, so calling
	 * those two on their own uses the initial empty value or whichever project was synced last.
	 */
	private String database = "";
	
	private void setBaseInfo(){
	}
	
	/**
	 * 判断开发中的组件名称是否存在
	 * @param name
	 * @param oldName
	 * @param type 0:数据建模、脚本代码、脚本步骤编辑 1:组件设计  2:组件管理
	 * @return
	 */
	public boolean isCompenentExit(String name,String oldName,int type,String projectid){
		// Stays false when the DAO finds nothing; a SQLException raised in the try is rethrown
		// wrapped in RuntimeException.
		boolean flag = false;
		Session session = openSession();
		Connection conn = null;
		try{
			conn = session.connection();
			// 组件表在项目库，语句不带库名：查询期间切到 testcenter_<projectId>，用完换回
			String catalog = conn.getCatalog();
			// Integer.valueOf throws NumberFormatException for a non-numeric project id before the
			// catalog changes; that exception is not caught here and reaches the caller after the
			// session is closed.
			conn.setCatalog(com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectid)));
			try {
				flag = comdao.isCompenentExit(name,oldName,type,conn,projectid);
			} finally {
				conn.setCatalog(catalog);
			}
		}catch(java.sql.SQLException e){
			throw new RuntimeException(e);
		}finally{
			closeSession(conn,session);
		}
		return flag;
	}
	
	/**
	 * 删除组件
	 * @param name
	 * @param path
	 * @throws SQLException
	 */
	public void deleteComponentNode(String name,String path,int level,String projectid) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		ComponentTreeNode node = null;
		int inherit = 0;
		// 组件表在项目库，语句不带库名：期间切到 testcenter_<projectId>，用完换回
		String catalog = conn.getCatalog();
		try{
			setBaseInfo();
			conn.setCatalog(com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectid)));
			// Row deletion and the loop of file removals share one transaction window; a rollback
			// undoes only the database rows, and files removed before the failure stay removed.
			conn.setAutoCommit(false);
			Vector<String> deleteFiles = null;
			// At level 1 a bare node is built from the name and the DAO lists the folders to
			// remove; at other levels the component is loaded by name on this already-switched
			// connection, and its upload script name, when non-empty, is the only entry.
			if(level == 1){
				node = new ComponentTreeNode(name);
				deleteFiles = this.comdao.getDeleteFileList(name,conn,projectid);
			}else{
				node = getEachComponentInfo(name,conn,projectid);
				deleteFiles = new Vector<String>();
				if(node.getUploadScriptName()!=null&&!"".equals(node.getUploadScriptName())){
					deleteFiles.add(node.getUploadScriptName());
				}
			}
			
			this.comdao.deleteComponentNode(node,level,conn,projectid);
			if(deleteFiles!=null&&deleteFiles.size()>0)
				for(String filename:deleteFiles){
					// inherit is set to 1 when the node's extend id is 0 and is not reset, so once
					// set it applies to every remaining file in the loop.
					if(node.getExtendCompId()==0){
						inherit = 1;
					}
					// The folder of a component's script is its data name (at level 1 listed by
					// getDeleteFileList).
					deleteUploadFile(path,level == 1 ? filename : node.getDataName(),inherit);
				}
			conn.commit();
		}catch(Exception e){
			// Any exception, including one from a file delete, is rolled back and not rethrown, so
			// the caller sees a normal return.
			conn.rollback();
		}finally{
			conn.setCatalog(catalog);
			closeSession(conn,session);
		}
	}
	
	/**
	 * 初始化组建管理树形图
	 * @param name
	 * @return
	 */
	public JSONArray getInitComponentNode(String name,String searchName,String projectid){
		List tmpList = new ArrayList();
		JSONArray root = null;
		Session session = openSession();
		Connection conn = null;
		try{
			conn = session.connection();
			setBaseInfo();
			// 组件表在项目库，查询不带库名：查询期间切到 testcenter_<projectId>，用完换回
			String catalog = conn.getCatalog();
			conn.setCatalog(com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectid)));
			try {
				// Returns whatever JSON tree the DAO builds; a SQLException from the catalog
				// switch is wrapped in RuntimeException.
				root = this.comdao.getComponentNode(conn,name,searchName,projectid);
			} finally {
				conn.setCatalog(catalog);
			}
		}catch(java.sql.SQLException e){
			throw new RuntimeException(e);
		}finally{
			closeSession(conn,session);
		}
		return root;
	}
	
	/**
	 * 根据查询项查询数据树
	 * @param comName
	 * @return
	 */
	public List getComponentNodeByName(String comName,String projectid){
		// Builds a two-level list of maps for a tree view from [group, component] rows. A group
		// node starts whenever the first column differs from the previous row, so rows must arrive
		// ordered by group: (A,x),(A,y),(B,z) gives A with two leaves and B with one, while a
		// group that reappears later gets a second node.
		List list = new ArrayList();
		Session session = openSession();
		Connection conn = null;
		try{
			conn = session.connection();
			Vector<String[]> vc = this.comdao.getComponentNodeByName(comName,conn,projectid);
			if(vc!=null&&vc.size()>0){
				Map groupMap = null;
				String group = "";
				List children = null;
				for(int i = 0,len=vc.size();i<len;i++){
					String[] tmpstr = vc.get(i);
					// An empty group name never passes the "already started" test, so each row
					// whose first column is "" opens its own group node.
					if("".equals(group)||!group.equals(tmpstr[0])){
						group = tmpstr[0];
						groupMap = new HashMap();
						groupMap.put("id", tmpstr[0]);
						groupMap.put("text", tmpstr[0]);
						groupMap.put("leaf", false);
						children = new ArrayList();
						groupMap.put("children", children);
						list.add(groupMap);
					}
					Map map = new HashMap();
					map.put("id", tmpstr[0]+"*"+tmpstr[1]);
					map.put("id", tmpstr[1]);
					map.put("leaf",true);
					children.add(map);
				}
			}
		}catch(Exception e){
			
		}finally{
			closeSession(conn,session);
		}
		return list;
	}
	
	/**
	 * 保存组件信息
	 * @param newnode
	 * @param rootname
	 * @param groupname
	 * @return
	 * @throws SQLException
	 */
	public int storeComponent(ComponentTreeNode newnode, String rootname, String groupname,String projectid) throws SQLException{
		Session session = openSession();
		Connection conn = null;
		// comId stays 0 when anything fails, because the exception is swallowed after rollback;
		// callers can read 0 as failure.
		int comId  = 0;
		// catalog stays null if the connection or getCatalog fails, and the finally block then
		// leaves the catalog untouched.
		String catalog = null;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			setBaseInfo();
			// 组件表在项目库，语句不带库名：期间切到 testcenter_<projectId>，用完换回
			catalog = conn.getCatalog();
			conn.setCatalog(com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectid)));
			comId  = this.comdao.storeComponent(newnode,rootname,groupname,conn,projectid);
			conn.commit();
		}catch(Exception e){
			conn.rollback();
		}finally{
			if(catalog != null) conn.setCatalog(catalog);
			closeSession(conn,session);
		}
		return comId;
	}
	
	/**
	 * 保存组
	 * @param name
	 * @throws SQLException
	 */
	public void storeComponentGroup(String name,String rootname,String projectid) throws SQLException{
		Session session = openSession();
		Connection conn = null;
		String catalog = null;
		try{
			conn = session.connection();
			setBaseInfo();
			// 组件表在项目库，语句不带库名：期间切到 testcenter_<projectId>，用完换回
			catalog = conn.getCatalog();
			conn.setCatalog(com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectid)));
			// The group name is trimmed before it is stored, so " g " and "g" name the same group.
			ComponentTreeNode newnode = new ComponentTreeNode(name.trim());
			this.comdao.storeComponentGroup(newnode,rootname,conn,projectid);
			conn.commit();
		}catch(Exception e){
			conn.rollback();
		}finally{
			if(catalog != null) conn.setCatalog(catalog);
			closeSession(conn,session);
		}
	}
	
	/**
	 * 修改组件名称或组名称
	 * @param node
	 * @param oldname
	 * @param flag
	 * @return
	 * @throws SQLException 
	 */
	public boolean updateComponentName(ComponentTreeNode node,String oldname,int flag,String projectid) throws SQLException{
		Session session = openSession();
		Connection conn = null;
		// 组件表在项目库，语句不带库名：期间切到 testcenter_<projectId>，用完换回
		String catalog = null;
		try{
			conn = session.connection();
			catalog = conn.getCatalog();
			conn.setCatalog(com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectid)));
			conn.setAutoCommit(false);
			this.comdao.updateComponentName(node, oldname, flag,conn,projectid);
			conn.commit();
		}catch(Exception e){
			// Any failure is rolled back, printed and reported as false; the finally block still
			// restores the catalog before closing.
			conn.rollback();
			e.printStackTrace();
			return false;
		}finally{
			conn.setCatalog(catalog);
			closeSession(conn,session);
		}
		return true;
	}
	
	
	public ComponentTreeNode returnComponentInfo(String comId,String projectid){
		Session session = openSession();
		Connection conn = session.connection();
		// No catalog switch here; Integer.parseInt throws NumberFormatException for a non-numeric
		// project id.
		ComponentTreeNode node = this.comdaoflex.getComponentByComId(comId, conn ,Integer.parseInt(projectid));
		closeSession(conn,session);
		return node;
	}
	
	public void updateComponentData(int com_pkId,String path,String[][] detail,String projectId) throws SQLException{
		Session session = openSession();
		Connection conn = null;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			// DAO exceptions propagate to the caller; the finally block only closes the connection
			// and session.
			this.comdao.updateComponentData(com_pkId,detail,conn,Integer.parseInt(projectId));
			conn.commit();
		}finally{
			closeSession(conn,session);
		}
	}
	
	/**
	 * Self-contained lookup with its own session and catalog switch, unlike the private overload
	 * below, which runs on a connection the caller already prepared.
	 */
	public ComponentTreeNode getEachComponentInfo(String comName, String projectid){
		Session session = openSession();
		Connection conn = session.connection();
		try{
			// 组件表在项目库，查询不带库名：查询期间切到 testcenter_<projectId>，用完换回
			String catalog = conn.getCatalog();
			conn.setCatalog(com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema.getDatabase(Integer.valueOf(projectid)));
			try {
				return this.comdao.getComponentByName(comName,conn,projectid);
			} finally {
				conn.setCatalog(catalog);
			}
		}catch(java.sql.SQLException e){
			throw new RuntimeException(e);
		}finally{
			closeSession(conn,session);
		}
	}
	
	/**
	 * Uses the caller's connection as is: deleteComponentNode calls it after switching the
	 * catalog, while getComponentData(String,String,String) calls it on a fresh connection without
	 * switching.
	 */
	private ComponentTreeNode getEachComponentInfo(String comName, Connection conn, String projectid) {
			return this.comdao.getComponentByName(comName,conn,projectid);
	}
	
	/**
	 * Returns a four-element array in fixed order: the component's property map, its script source
	 * text, its data rows as nested arrays, and an empty array. The script text is "" when there
	 * is no upload script or reading it fails.
	 */
	public JSONArray getComponentInfo(String comId, String path, String projectid) throws Exception{
		JSONArray list = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		ComponentTreeNode node = this.comdaoflex.getComponentByComId(comId, conn ,Integer.parseInt(projectid));
		JSONObject map=new JSONObject(); 
		String script = "";
		if(node!=null){
			map.put("name", node.getName());
			map.put("version", node.getVersion());
			map.put("desc", node.getDescription());
			map.put("dataname", node.getDataName());
			map.put("scriptname", node.getScriptName());
			map.put("uploadScriptname", node.getUploadScriptName());
			map.put("extendComId", node.getExtendCompId());
			/**获得扩展组件信息**/
			JSONObject jsonParam = getComponentById(Integer.valueOf(projectid),node.getExtendCompId());
			List cList = (List) jsonParam.get("comList");
			if(cList.size()>0){
				Map cMap = (Map)cList.get(0);
				map.put("extendComName",cMap.get("MODULENAME").toString());
			}
			
			// A fresh session and connection are taken because the nested getComponentById call
			// may already have closed the session this method started with.
			closeSession(conn,session);
			session = openSession();
			conn = session.connection();
			Runner r = TCConfig.getRunner(node.getWLType());
			// Without a configured runner for the node's type, fixed placeholders are sent:
			// runnerid "No RunEnviroment" and type "0".
			if(r==null){
				map.put("runnerid", "No RunEnviroment");
				map.put("type", "0");
			}
			else{
				map.put("runnerid", r.getName());
				map.put("type", r.getType());
			}
		}
		list.add(map);
		if(node.getUploadScriptName()!=null&&!"".equals(node.getUploadScriptName())){
			try{
				script = getScriptSource(path,node);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		list.add(script);
		// Each String[] row becomes one inner JSON array in column order, so a row {"a","b"}
		// becomes ["a","b"].
		Vector vc = this.comdao.getScriptData(node.getComId(),conn,Integer.parseInt(projectid));
		JSONArray jsonarrs = new JSONArray();
		JSONArray jsonarr = null;
		for(int i = 0;i<vc.size();i++){
			jsonarr = new JSONArray();
			String[] tmp =  (String[]) vc.get(i);
			for(int j = 0;j<tmp.length;j++){
				jsonarr.add(tmp[j]);
			}
			jsonarrs.add(jsonarr);
		}
		list.add(jsonarrs);
		JSONArray liststep = new JSONArray();
		list.add(liststep);
		
		closeSession(conn,session);
		return list;
	}
	
	/**
	 * 获取数据建模页的数据
	 * @param com_id
	 * @return
	 * @throws SQLException
	 */
	public Vector<String[]> getComponentData(int com_id,int projectId) throws SQLException {
		Vector<String[]> vc = null;
		Session session = openSession();
		Connection conn = session.connection();
		vc = this.comdao.getScriptData(com_id,conn,projectId);
		closeSession(conn,session);
		return vc;
	}
	
	/**
	 * 获取组件约束信息
	 * @param projectId
	 * @param componentId
	 * @return List<String[]>
	 * @throws SQLException
	 */
	public List<String[]> getCompontChecksList(int projectId, int componentId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		List<String[]> checkList = this.comdao.getConstraintInfo(conn, projectId, componentId);
		closeSession(conn,session);
		return checkList;
	}
	
	/**
	 * 获得各个脚本的数据建模页信息
	 * @param comName
	 * @param path
	 * @param projectid
	 * @return
	 */
	public Vector<String[]> getComponentData(String comName,String path,String projectid){
		// The connection serves only the name lookup; the rows come from the CSV file on disk
		// through getScriptData. A read exception yields an empty vector, but an upload script
		// name with no "_" after its first character makes getScriptData return null, which is
		// passed back as is.
		Session session = openSession();
		Connection conn = session.connection();
		ComponentTreeNode node = getEachComponentInfo(comName,conn,projectid);
		Vector<String[]> componentData = new Vector<String[]>();
		if(node.getUploadScriptName()!=null&&!"".equals(node.getUploadScriptName())){
			try{
				componentData = getScriptData(path,node.getUploadScriptName());
			}catch(Exception ex){
				componentData = new Vector<String[]>();
				ex.printStackTrace();
			}
		}
		
		closeSession(conn,session);
		return componentData;
	}
	
	/**
	 * 根据组件id从数据库查询组件的信息
	 * @param comId
	 * @param projectid
	 * @return
	 * @throws Exception
	 */
	public Vector<String[]> loadComponentDesignInfo(String comId, String projectid) throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		Vector<String[]> componentData = null;
		try{
			componentData = this.comdao.loadComponentDesignInfo(comId,conn,projectid);
		}finally{
			closeSession(conn,session);
		}
		return componentData;
	}
	/**
	 * 根据组件名称在数据库里查询对应组件的设计步骤信息
	 * @param comName
	 * @param projectid
	 * @return
	 * @throws Exception
	 */
	private Vector<String[]> loadComponentDesignStep(String comName, String projectid, Connection conn) throws Exception{
		Vector<String[]> componentData = this.comdao.loadComponentDesignInfo(comName,conn,projectid);
		return componentData;
	}
	
	
	/**
	 * 保存脚本和数据建模信息
	 * @param comname
	 * @param groupname
	 * @param value
	 * @param flag
	 * @return
	 * @throws SQLException
	 */
	public boolean updateScriptAndData(String comname,String groupname,String value,int flag,String projectid) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		try{
			conn.setAutoCommit(false);
			// A transient node carries the names for the DAO: its parent is a node built from
			// groupname, and value is used as both the script name and the data name.
			ComponentTreeNode newnode = new ComponentTreeNode(comname);
			newnode.setParent(new ComponentTreeNode(groupname));
			newnode.setScriptName(value);
			newnode.setDataName(value);
			this.comdao.updateScriptAndData(newnode, flag,conn,projectid);
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			return false;
		}finally{
			closeSession(conn,session);
		}
		return false;
	}
	
	/**
	 * 获得脚本名称列表
	 * @param resourceScript
	 * @return
	 */
	public Vector getScriptName(String resourceScript,String projectid){
		Vector vc = new Vector();
		// The resource script is set on the factory's script-and-data DAO before listing, and the
		// list it returns replaces the vector created above.
		IScriptAndData sad = DSDAOFactory.getInstance().getScriptAndData();
		sad.setResourceScript(resourceScript);
		vc = sad.getAllScript();
		return vc;
	}
	
	/**
	 * 获得运行环境信息列表
	 * @return
	 */
	public List getRunner(){
		//生成运行环境列表
		List<Runner> rnrs = TCConfig.getRunners();
		return rnrs;
	}
	
	/**
	 * 获得hibernate的session
	 * @return
	 */
	@Override
	public Session openSession() {
		// Every session in this class comes from here, so changing it changes where all wrapper
		// methods get their connections.
		return HibernateSessionFactory.getSession();
	}
	
	/**
	 * Closes the connection first, then the session. Either may be null, and the session may
	 * already be closed (the thread's session, closed by a nested call such as getComponentById).
	 * A failure to close the connection is printed, not thrown.
	 */
	protected void closeSession(Connection conn,Session session){
		if(conn!=null){
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if(session!=null && session.isOpen()) session.close();
	}
	
	/**
	 * 获取脚本内容
	 * @param path 
	 * @param node
	 * @return
	 */
	public String getScriptSource(String path,ComponentTreeNode node){
		StringBuffer sb = new StringBuffer();
		String filename = "";
		// The folder is the part of the script name before its first "_": script login_01 with WL
		// type 1 reads path\login\login_01.bsh, and any other type reads login_01.java in the same
		// folder. A name without "_" makes substring throw StringIndexOutOfBoundsException, which
		// is not caught here.
		String directory = node.getScriptName().substring(0,node.getScriptName().indexOf("_"));
		filename = node.getScriptName();
		File file=null;
		if(node.getWLType()==1){
			file = new File(path+"\\"+directory+"\\"+filename+".bsh");
		}else{
			file = new File(path+"\\"+directory+"\\"+filename+".java");
		}
		BufferedReader reader = null;
		try{
			// A missing file yields an empty string; every line read, including the last, is
			// followed by "\n".
			if(file.exists()){
				reader = new BufferedReader(new FileReader(file));
				String tmpline = null;
				while( (tmpline=reader.readLine())!=null ){
					sb.append(tmpline).append("\n");
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * 获得脚本数据
	 * @param path
	 * @param filename
	 * @return
	 */
	public Vector getScriptData(String path,String filename){
		Vector<String[]> vc = new Vector<String[]>();
		// The name must contain "_" after its first character, otherwise null is returned rather
		// than an empty vector; login_01 maps to path\login\login_01.csv.
		if(filename.indexOf("_")>0){
			String directory = filename.substring(0, filename.indexOf("_"));
			File file=null;
			file = new File(path+"\\"+directory+"\\"+filename+".csv");
			BufferedReader reader = null;
			try{
				if(file.exists()){
					reader = new BufferedReader(new FileReader(file));
					String tmpline = null;
					String[] tmpField = null;
					while( (tmpline=reader.readLine())!=null ){
						// Fields are split on every comma and quotes are stripped afterwards, so a
						// comma inside quotes still splits. Only the first three fields are kept
						// and shorter rows are padded with "": the line "user",pwd becomes {user,
						// pwd, ""}.
						String[] tmp = tmpline.split(",");
						// String.split drops trailing empty strings, so a line of only commas such
						// as ",," gives length 0, while an empty line gives one empty field and
						// takes the length-1 branch.
						if(tmp.length==0){
							tmpField = new String[]{"","",""};
						}else if(tmp.length==1){
							tmpField = new String[]{getFilterField(tmp[0]),"",""};
						}else if(tmp.length==2){
							tmpField = new String[]{getFilterField(tmp[0]),getFilterField(tmp[1]),""};
						}else{
							tmpField = new String[]{getFilterField(tmp[0]),getFilterField(tmp[1]),getFilterField(tmp[2])};
						}
						vc.add(tmpField);
					}
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(reader!=null){
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			return null;
		}
		return vc;
	}
	
	private String getFilterField(String field){
		// Removes every double quote, not only surrounding ones: a"b becomes ab.
		String str = field.replace("\"", "");
		return str;
	}
	
	/**
	 * 删除上传脚本文件
	 * @param filename
	 * @throws Exception 
	 */
	public void deleteUploadFile(String directory,String filename,int inherit) throws Exception{
		// This path joins with "/" while the script readers use "\\". An empty folder is deleted
		// directly; otherwise its direct children are deleted one level deep and then the folder,
		// and File.delete results are ignored, so a non-empty subfolder leaves the folder in place
		// without an error.
		if(filename!=null&&!"".equals(filename)){
			File file = new File(directory+"/"+filename);
			// The empty-folder branch never removes the XML file, even with inherit set to 1.
			if(file.exists()&&file.listFiles().length==0){
				file.delete();
			}else if(file.exists()){
				File[] delFile = file.listFiles();
				for(int j = 0;j<delFile.length;j++){
					File f = new File(delFile[j].getAbsolutePath());
					if(f.exists()) f.delete();
					// With inherit set to 1, the folder's XML file under directory/xml, named as
					// the folder, is removed too: folder abc removes xml/abc.xml.
					if(inherit==1){
						String xmlName = filename;
						File xmlFile = new File(directory+"/xml/"+xmlName+".xml");
						if(xmlFile.exists()) xmlFile.delete();
					}
				}
				file.delete();
			}
		}
	}
	
	/**
	 * 保存数据建模
	 * @throws Exception 
	 */
	public void saveManualComponent(String com1,String[][] detail,String projectid) throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		try{
			conn.setAutoCommit(false);
			this.comdao.saveManualComponent(com1,detail,conn,projectid);
			conn.commit();
		}catch(Exception ex){
			// Although the method declares Exception, any failure is rolled back and swallowed
			// here, so the caller cannot tell the save failed.
			conn.rollback();
		}finally{
			closeSession(conn,session);
		}
	}
	
	/**
	 * 删除数据建模
	 * @param param
	 * @param com1
	 * @param projectid
	 * @throws SQLException
	 */
	public void deleteManualComponent(String param,String com1,String projectid) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		try{
			conn.setAutoCommit(false);
			// Exceptions from the DAO propagate to the caller; the finally block closes the
			// connection without a rollback call.
			this.comdao.deleteManualComponent(param,com1,conn,projectid);
			conn.commit();
		}finally{
			closeSession(conn,session);
		}
	}
	
	public void compress() throws IOException{
		String outputFileName = "E:\\test\\hello.zip";
	    String inputFileName = "E:\\test\\123.txt";
	    
	    FileOutputStream fout = new FileOutputStream(outputFileName);
	    CheckedOutputStream cout=new CheckedOutputStream(fout,new CRC32());
	    ZipOutputStream zos = new ZipOutputStream(fout);
	    zos.setMethod(ZipOutputStream.DEFLATED);
	    BufferedOutputStream out = new BufferedOutputStream(zos);
	    
	    BufferedReader in = new BufferedReader(new FileReader(inputFileName));
	    InputStream ins= new BufferedInputStream(new FileInputStream(inputFileName));
	    zos.putNextEntry(new ZipEntry(outputFileName));
	    int data;
	    while ((data = ins.read()) != -1) {
	    	out.write(data);
	    }
	    ins.close();
	    in.close();
	    out.close();
	}
	
public void jieya(){
		
	try{
		String inFilename="E:\\test\\test\\hello.zip";
		ZipInputStream in = new ZipInputStream(new FileInputStream(  
                inFilename));
	    // 定位到zip中的第一个条目
	    in.getNextEntry();
	    
	    String outFilename="o";
	    OutputStream out = new FileOutputStream(outFilename);
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    out.close();
	    in.close();

	} catch (IOException e) {      
	}	 
}

/**
 * Extracts the archive's entries under outputDirectory, writing files byte by byte and creating
 * folders for directory entries; any exception is printed and stops extraction at that entry.
 */
public void unzip(String zipFileName, String outputDirectory){ 
    try{  
        // 定义输出流对象  
        OutputStream out = null;  
        // 打开zip输入流  
        ZipInputStream in1 = new ZipInputStream(new FileInputStream(zipFileName));  
        ZipEntry z = in1.getNextEntry();  
        // 构建解压输出的文件对象  
        File f;  
        while(z!=null){  
            // 解压输出提示  
            System.out.println("unziping "+z.getName());  
            // 创建输出目录  
            f = new File(outputDirectory); 
            // mkdir creates only the last path level and returns false once the folder exists, so
            // outputDirectory's parent must already exist.
            f.mkdir();  
            
            if(!z.isDirectory()){  
                // 解压输出文件  
                f = resolveZipEntry(outputDirectory, z.getName());  
                // Parent folders of a nested file are not created here; they must come from
                // earlier directory entries in the archive, otherwise createNewFile throws and
                // extraction stops.
                f.createNewFile();  
                // 创建文件输出流对象，准备输出数据  
                out = new FileOutputStream(f);  
                int b;  
                while((b=in1.read())!=-1){  
                    out.write(b);  
                }  
                // 关闭文件输出流  
                out.close();  
            }else{  
                String name = z.getName();  
                // Directory entry names end with "/", which is cut off: sub/ becomes sub.
                name = name.substring(0, name.length()-1);  
                System.out.println("name "+name);  
                f = resolveZipEntry(outputDirectory, name);  
                f.mkdir();  
                System.out.println("mkdir "+outputDirectory + File.separator +name);  
            }  
            // 读取下一个ZipEntry  
            z = in1.getNextEntry();  
        }  
        // 关闭输入流对象  
        in1.close();  
    }catch(Exception e){  
        // 异常打印  
        e.printStackTrace();  
    }  
} 

/**
 * Resolves an entry name against the output folder and throws IOException when its canonical path
 * falls outside that folder, for example an entry named ../x.
 */
private File resolveZipEntry(String outputDirectory, String name) throws IOException {
    String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
    File target = new File(outputDirectory + File.separator + name);
    String targetPath = target.getCanonicalPath();
    // The separator is appended so a sibling with a shared prefix is not accepted: base /out
    // rejects /outside/x, which starts with /out but not with /out/.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if(!targetPath.equals(basePath) && !targetPath.startsWith(prefix)){
        throw new IOException("Zip entry is outside of the output directory: " + name);
    }
    return target;
}
	 
	/**
	 * 保存字段信息（根据组件Id）
	 * @param projectId
	 * @param comsId
	 * @param fieldName
	 * @return
	 */
	public synchronized boolean storeFieldById(String projectId, int comsId, Vector<String[]> fieldName) throws Exception{
		Session session = null;
		Connection conn = null;
		boolean isAdd = true;
		try{
			// A block of fieldName.size() ids is reserved before this method's connection exists,
			// so the rollback below does not cover that reservation; the method is synchronized on
			// this instance.
			int fieldId = syDao.increaseTranLenIndex("tc_com_checks",fieldName.size(),Integer.parseInt(projectId));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			this.comdao.storeFieldById(conn, projectId, comsId, fieldName,fieldId);
			conn.commit();
		}catch(Exception e){
			// Any failure, including one in the id reservation, yields false.
			isAdd = false;
			conn.rollback();
		}finally{
			closeSession(conn,session);
		}
		return isAdd;
	}
	
	/**
	 * 获取组件约束信息
	 * @param projectId
	 * @param componentId
	 * @return List<ComponentTreeNode>
	 * @throws SQLException
	 */
	public List<ComponentTreeNode> getCompontConstraits(int projectId, int componentId) throws SQLException{
		// On SQLException the still-null list is returned, so callers get null rather than an
		// empty list.
		Session session = openSession();
		Connection conn = session.connection();
		List<ComponentTreeNode> consList = null;
		try{
			consList = this.comdao.getComChecksInfo(conn, projectId, componentId);
		}catch(SQLException e){
			return consList;
		}finally{
			closeSession(conn,session);
		}
		return consList;
	}
	
	/**
	 * 获取部件的字段信息
	 * @param projectId 项目ID
	 * @param componentId 部件ID
	 * @return 部件字段信息
	 */
	public List<Map> getFieldList(int projectId, int componentId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		List<ConstraintsModel> list = null;
		// Each constraint becomes a map with desc (its field name) and code (its constraint id);
		// no constraints gives an empty list.
		List<Map> fieldList = new ArrayList<Map>();
		try{
			list = this.comdao.getComChecksInfo(conn, projectId, componentId);
			for(int i = 0; i < list.size(); i++) {
				Map map = new HashMap();
				map.put("desc", list.get(i).getFiledName());
				map.put("code", list.get(i).getConsId());
				fieldList.add(map);
			}
		}finally{
			closeSession(conn,session);
		}
		return fieldList;
    }
	
	/**
	 * 删除字段
	 * @param consId 约束ID
	 * @return 是否删除
	 */
	public boolean deleteCheckInfo(int consId, int comsId, int projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		boolean isDel = false;
		try{
			// Returns the DAO's answer, or false after a rollback when anything throws.
			isDel = this.comdao.deleteCheckInfo(conn, consId, comsId, projectId);
			conn.commit();
		}catch(Exception e) {
			conn.rollback();
			isDel = false;
		}finally{
			closeSession(conn,session);
		}
		return isDel;
	}
	
	/**
	 * 保存
	 * @param cm
	 * @return 是否保存成功
	 */
	public boolean storeCheckInfo(ConstraintsModel cm, String projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		boolean isStore = false;
		try{
			// The new id is written into cm before the insert, so cm keeps that id even when the
			// insert then fails.
			int checkId = syDao.increaseTranIndex("tc_com_checks",Integer.parseInt(projectId));
			cm.setConsId(checkId);
			session = openSession();
			conn = session.connection();
			this.comdao.storeCheckInfo(conn, cm, projectId);
			conn.commit();
			isStore = true;
		}catch(Exception e){
			conn.rollback();
			isStore = false;
		}finally{
			closeSession(conn,session);
		}
		return isStore;
	}
	
	/**
	 * 修改约束信息
	 * @param cm
	 * @return 是否修改成功
	 */
	public boolean updateCheckInfo(ConstraintsModel cm, int projectId) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		boolean isModify = false;
		try{
			// Failures are rolled back and reported as false.
			isModify = this.comdao.updateCheckInfo(conn, cm, projectId);
		}catch(Exception e){
			conn.rollback();
			isModify = false;
		}finally{
			closeSession(conn,session);
		}
		return isModify;
	}
	
	/**
	 * 根据约束Id，查询对应信息项 组件约束弹框 点修改时
	 * @param consId 约束ID
	 * @return 部件约束
	 */
	public ConstraintsModel queryById(int consId) throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		ConstraintsModel cm = null;
		try{
			// On any failure the connection is rolled back and null is returned.
			cm = this.comdao.queryById(conn, consId);
			conn.commit();
		}catch(Exception e){
			conn.rollback();
		}finally{
			closeSession(conn,session);
		}
		return cm;
	}
	
	/**
	 * 获取组件（根据组件id）
	 * @param projectId
	 * @param comId
	 * @return
	 * @throws Exception
	 */
	public JSONObject getComponentById(int projectId,int comId) throws Exception{
		// Runs two plain queries on the connection's current catalog: the component row matching
		// both ids goes into comList (zero or one map) and all its constraint rules into
		// checkList. If the first query fails neither key is set; if only the second fails, only
		// comList is present.
		JSONObject returnObj = new JSONObject(); //返回结果
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("SELECT C.pk_id, C.PROJECT_ID, C.RUNNERID, C.ROOTNAME, C.GROUPNAME, C.MODULENAME,C.DESCRIPTION,");
			sbSQL.append("C.SCRIPTNAME, C.DATANAME, C.VERSION, C.created_user, C.created_date, C.extend_com_Id");
			sbSQL.append(" FROM  component C");
			sbSQL.append(" WHERE  C.PROJECT_ID = "+projectId);
			sbSQL.append(" AND C.pk_id = "+comId);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
			List comList = new FastList();
			if(rs.next()){
				Map map = new FastMap();
				map.put("pk_id", rs.getInt("pk_id"));
				map.put("PROJECT_ID", rs.getString("C.PROJECT_ID"));
				map.put("RUNNERID", rs.getInt("C.RUNNERID"));
				map.put("ROOTNAME", rs.getString("C.ROOTNAME"));
				map.put("GROUPNAME", rs.getString("C.GROUPNAME"));
				map.put("MODULENAME", rs.getString("C.MODULENAME"));
				map.put("DESCRIPTION", rs.getString("C.DESCRIPTION"));
				map.put("SCRIPTNAME", rs.getString("C.SCRIPTNAME"));
				map.put("DATANAME", rs.getString("C.DATANAME"));
				map.put("VERSION", rs.getString("C.VERSION"));
				map.put("created_user", rs.getString("C.created_user"));
				map.put("created_date", rs.getString("C.created_date"));
				map.put("extend_com_Id", rs.getInt("C.extend_com_Id"));
				comList.add(map);
			}
			returnObj.put("comList",comList);
			//组件约束信息
			rs.close();
			stmt.close();
			sbSQL.delete(0,sbSQL.length());
			sbSQL.append("SELECT cr.pk_id,cr.project_id,cr.fk_com_id,cr.target_field,cr.condition_field,cr.conditions,");
			sbSQL.append("cr.check_field,cr.check_rule,cr.read_only_marking,cr.check_name,cr.description,cr.paramvalue");
			sbSQL.append(" FROM  tc_constraints_rule cr");
			sbSQL.append(" WHERE  cr.project_id = "+projectId);
			sbSQL.append(" AND cr.fk_com_id = "+comId);
			System.out.println("sql:"+sbSQL.toString());
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
			List consList = new FastList();
			while(rs.next()){
				Map map = new FastMap();
				map.put("pk_id", rs.getInt("cr.pk_id"));
				map.put("project_id", rs.getInt("cr.project_id"));
				map.put("fk_com_id", rs.getInt("cr.fk_com_id"));
				map.put("target_field", rs.getString("cr.target_field"));
				map.put("condition_field", rs.getString("cr.condition_field"));
				map.put("conditions", rs.getString("cr.conditions"));
				map.put("check_rule", rs.getString("cr.check_rule"));
				map.put("read_only_marking", rs.getString("cr.read_only_marking"));
				map.put("description", rs.getString("cr.description"));
				map.put("paramvalue", rs.getString("cr.paramvalue"));
				
				consList.add(map);
			}
			returnObj.put("checkList",consList);
		} catch (SQLException ex) {
			log.error("出现异常信息："+ex.getMessage());
			conn.rollback();
		}finally{
			try{
				if(rs!=null)
					rs.close();
				if(stmt!=null)	
					stmt.close();
			} catch(SQLException e){
				e.printStackTrace();
			}
			closeSession(conn,session);
		}
		return returnObj;
	}
	
	/**
	 * 删除部件
	 * @param comId 组件ID
	 * @param projectId 组件所在的项目ID
	 */
	public void deleteComponentData(int comId, int projectId){
		// Deletes the component row, then its constraint rules, each under the connection's
		// current commit mode with no commit or rollback here; errors are printed, not thrown.
		Connection conn = null;
		PreparedStatement pstmt = null;
		Session session = null;
		String sqlStr = "";
		try{
			session = openSession();
			conn = session.connection();
			sqlStr = "delete from component where pk_id=" + comId + " and PROJECT_ID=" + projectId;
			pstmt = conn.prepareStatement(sqlStr);
			log.info("excute delete sql:"+sqlStr);
			pstmt.execute();
			
			sqlStr = "delete from tc_constraints_rule where fk_com_id=" + comId + " and project_id=" + projectId;
			pstmt = conn.prepareStatement(sqlStr);
			log.info("excute delete sql:"+sqlStr);
			pstmt.execute();
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn,session);
		}
	}
	
	/**
	 * 判断复制的引用字典是否存在
	 * @param dataId 引用所在的数据建模
	 * @param itemsId 复制的引用字典序号
	 * @param checkMode 引用方式
	 * @return
	 */
	public boolean isExistCopyQuote(int dataId, int itemsId, String checkMode) throws SQLException{
		boolean isExist = false;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		// Only checkMode is bound as a parameter; the two int ids are concatenated into the text.
		// Returns true when at least one relation row matches, and false on any SQL error.
		String sqlStr = "select * from com_dict_relation where fk_data_id=" + dataId + " and checkMode=? and dict_itemsId=" + itemsId;
		try{
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, checkMode);
			ResultSet rset = stmt.executeQuery();
			
			if(rset.next())
				isExist = true;
		}catch(SQLException e){
			e.printStackTrace();
			conn.rollback();
			isExist = false;
			log.debug(e.getMessage());
		}finally{
			closeSession(conn,session);
		}
		
		return isExist;
	}
	
	/**
	 * 菜单同步——数据库的组件名放在一个集合中
	 * @param id projectId
	 */
	public List getAllComponentName(int id)throws SQLException{
		// The table name is qualified with setDatabase(id); names come back in result order, and
		// the return inside the try still runs the finally that closes the result set, statement
		// and session.
		String sql = "select modulename from "+setDatabase(id)+".component where modulename is not null "
					+" and project_id =" + id;
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rst = null;
		Statement sta = null;
		List pk_id = null;
		try {
			sta = conn.createStatement();
			rst = sta.executeQuery(sql);
			pk_id = new ArrayList();
			int i =0;
			while(rst.next()){
				pk_id.add(rst.getString("modulename"));
				}
			return pk_id;
		} finally {
			if(rst!=null) rst.close();
			if(sta!=null) sta.close();
			closeSession(conn,session);
		}
	}
	
	/**
	 * 菜单同步——数据库的组件id放在一个集合中
	 * @param id projectId
	 */
	public List getAllComponentId(int id)throws SQLException{
		String sql = "select pk_id from "+setDatabase(id)+".component where modulename is not null "
					+" and project_id =" + id;
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rst = null;
		Statement sta = null;
		List pk_id = null;
		try {
			sta = conn.createStatement();
			rst = sta.executeQuery(sql);
			pk_id = new ArrayList();
			int i =0;
			while(rst.next()){
				// Ids are read as strings so updateOrSaveZj can match them against toString() of
				// the incoming pk_id: 42 becomes "42".
				pk_id.add(rst.getString("pk_id"));
				}
			return pk_id;
		} finally {
			if(rst!=null) rst.close();
			if(sta!=null) sta.close();
			closeSession(conn,session);
		}
	}
	
	/**
	 * 菜单同步修改
	 * @param jsonObject
	 * @return
	 * @throws SQLException
	 */
	public Object updateOrSaveZj(JSONObject jsonObject) throws SQLException{
		// Input needs projectId, a ZJ array whose items each hold a comList with the component map
		// first, and isModify. Items whose MODULENAME already exists in the project are dropped
		// and reported; the rest are updated when their pk_id exists, and otherwise inserted only
		// when isModify is "Not". The result is the string "true" when nothing was dropped, else
		// the dropped names joined by commas.
		Object returnObj = new Object();
		returnObj = "true";
		// Must run before updateComponentByName and saveComponentByName, which read this field for
		// their schema prefix.
		database = setDatabase(jsonObject.getInt("projectId"));
		List componentName = getAllComponentName(jsonObject.getInt("projectId"));
		List componentId = getAllComponentId(jsonObject.getInt("projectId"));
		JSONArray jsonArray = jsonObject.getJSONArray("ZJ");
		List updateList = new ArrayList();
		List addList = new ArrayList();
		String r ="";
		for(int j = 0; j<jsonArray.size(); j++){
			JSONObject zj = (JSONObject)jsonArray.get(j);
			List comList = zj.getJSONArray("comList");
			Map map = (Map) comList.get(0);
			if( map != null && componentName.contains(map.get("MODULENAME").toString())){	
				r = r + map.get("MODULENAME").toString() +" ";
				// Removing an item shifts the next one into slot j, so j is stepped back to
				// examine it. Because these items are removed before the id check, a component
				// whose name already exists is never updated here even if its pk_id exists.
				jsonArray.remove(j);
				j--;
			}
		}
		if(!r.equals("")){
			// Each name is collected with a trailing space, so A and B give "A B " and then
			// "A,B,".
			returnObj = r.replace(" ",",");
		}
		for(int i = 0; i<jsonArray.size(); i++){
			JSONObject zj = (JSONObject)jsonArray.get(i);
			List comList = zj.getJSONArray("comList");
			Map map = (Map)comList.get(0);
			if( map != null && componentId.contains(map.get("pk_id").toString())){
				updateList.add(zj);
			}else if(map!=null){
				addList.add(zj);
			}
		}
		// The boolean results of both batch calls are not used; the returned value reflects only
		// the name check.
		updateComponentByName(updateList);
		if(jsonObject.get("isModify").equals("Not")){
			saveComponentByName(addList);
		}
		return returnObj;
	}
	
	/**
	 * 菜单更新之component表
	 * @param obj
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean updateComponentByName(List obj)throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement preSta = null;
		boolean isUpdate = true;
		try{
			conn.setAutoCommit(false);
			// One batch of updates, one per item with a non-empty comList, every value bound as a
			// string. An SQLException rolls back the whole batch and gives false; other
			// exceptions, such as a NullPointerException from a missing key, pass up after the
			// finally closes. An empty list commits nothing and returns true.
			preSta = conn.prepareStatement("UPDATE "+database+".component SET RUNNERID=?,version=?, description=?, scriptname=?,MODULENAME=? "
								+"WHERE PROJECT_ID = ? and PK_ID=?");
			for(Object object : obj){
				JSONObject jsonObject = (JSONObject)object;
				List comList = jsonObject.getJSONArray("comList");
				if(comList.size() > 0){
					Map zj = (Map)comList.get(0);
					int i = 1;
					preSta.setString(i++, zj.get("RUNNERID").toString());
					preSta.setString(i++, zj.get("VERSION").toString());
					preSta.setString(i++, zj.get("DESCRIPTION").toString());
					preSta.setString(i++, zj.get("SCRIPTNAME").toString());
					preSta.setString(i++, zj.get("MODULENAME").toString());
					preSta.setString(i++ , zj.get("PROJECT_ID").toString());
					preSta.setString(i++, zj.get("pk_id").toString());
					preSta.addBatch();
				}
			}
			preSta.executeBatch();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			isUpdate = false;
		}finally{
			if(preSta != null)
				preSta.close();
			closeSession(conn,session);
		}
		
		return isUpdate;
	}
	
	/**
	 * 菜单更新之tc_constraints_rule表
	 * @param obj
	 * @param con
	 * @return
	 * @throws SQLException
	 */
	public boolean updateComCheckByComId(List obj, Connection con) throws SQLException{
		// Works on the caller's connection: it turns auto-commit off and neither commits nor
		// closes, so the caller must commit or roll back and close. A missing or null key is bound
		// as SQL NULL.
		Connection conn = con;
		PreparedStatement preSta = null;
		boolean isUpdate = true;
		try{
			conn.setAutoCommit(false);
			preSta = conn.prepareStatement("update tc_constraints_rule set check_name=?,condition_field=?,conditions=?,check_field=?,check_rule=?,pk_id=? where fk_com_id=? and project_id=?");
			for(Object object : obj){
				JSONObject jsonObject = (JSONObject)object;
				List checkList = jsonObject.getJSONArray("checkList");
				if(checkList.size() > 0){
					for(Object zjck : checkList) {
						Map zjCheck = (Map)zjck;
						if(zjCheck.get("check_name") == null){
							preSta.setString(1, null);
						} else {
							preSta.setString(1, zjCheck.get("check_name").toString());
						}
						
						if(zjCheck.get("condition_field") == null) {
							preSta.setString(2, null);
						} else {
							preSta.setString(2, zjCheck.get("condition_field").toString());
						}
						if(zjCheck.get("conditions") == null) {
							preSta.setString(3, null);
						} else {
							preSta.setString(3, zjCheck.get("conditions").toString());
						}
						if(zjCheck.get("check_field") == null) {
							preSta.setString(4, null);
						} else {
							preSta.setString(4, zjCheck.get("check_field").toString());
						}
						if(zjCheck.get("check_rule") == null) {
							preSta.setString(5, null);
						} else {
							preSta.setString(5, zjCheck.get("check_rule").toString());
						}
						if(zjCheck.get("pk_id") == null) {
							preSta.setString(6, null);
						} else {
							preSta.setString(6, zjCheck.get("pk_id").toString());
						}
						if(zjCheck.get("fk_com_id") == null) {
							preSta.setString(7, null);
						} else {
							preSta.setString(7, zjCheck.get("fk_com_id").toString());
						}
						if(zjCheck.get("project_id") == null) {
							preSta.setString(8, null);
						}else {
							preSta.setString(8, zjCheck.get("project_id").toString());
						}
						preSta.addBatch();
					}
				}
			}
			preSta.executeBatch();
			preSta.close();
		}catch(SQLException e){
			conn.rollback();
			isUpdate = false;
		}
		return isUpdate;
	}
	
	
	/**
	 * 菜单同步insert的组件存入数据表component中
	 * @param obj
	 * @return
	 */
	public boolean saveComponentByName(List obj){
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement preSta = null;
		try{
			conn.setAutoCommit(false);
			// Inserts each item with its incoming pk_id, binding every other column as a string,
			// into the schema held in database.
			preSta = conn.prepareStatement("INSERT INTO "+database+".COMPONENT (PK_ID,PROJECT_ID,RUNNERID,ROOTNAME,GROUPNAME,MODULENAME,DESCRIPTION,SCRIPTNAME,DATANAME,VERSION) values (?,?,?,?,?,?,?,?,?,?)");
			for(Object object : obj){
				JSONObject jsonObject = (JSONObject)object;
				List comList = jsonObject.getJSONArray("comList");
				if(comList.size() > 0){
					Map zj = (Map)comList.get(0);
					preSta.setInt(1, Integer.parseInt(zj.get("pk_id").toString()));
					preSta.setString(2, zj.get("PROJECT_ID").toString());
					preSta.setString(3, zj.get("RUNNERID").toString());
					preSta.setString(4, zj.get("ROOTNAME").toString());
					preSta.setString(5, zj.get("GROUPNAME").toString());
					preSta.setString(6, zj.get("MODULENAME").toString());
					preSta.setString(7, zj.get("DESCRIPTION").toString());
					preSta.setString(8, zj.get("SCRIPTNAME").toString());
					preSta.setString(9, zj.get("DATANAME").toString());
					preSta.setString(10 , zj.get("VERSION").toString());
					preSta.addBatch();
				}
			}
			preSta.executeBatch();
			conn.commit();
		}catch(SQLException e){
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return true;
		}
		finally{
			try {
				if(preSta != null)
					preSta.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(conn,session);
		}
		return true;
	}
	
	/**
	 * 存入部件约束
	 * @param obj
	 * @param con
	 * @return
	 */
	public boolean saveComCheckByComId(List obj, Connection con){
		// Also works on the caller's connection, but commits it here and does not close it. Every
		// key must be present and non-null, since toString on a missing value throws
		// NullPointerException, which the SQLException handler does not catch.
		Connection conn = con;
		PreparedStatement preSta = null;
		try{
			conn.setAutoCommit(false);
			preSta = conn.prepareStatement("insert into tc_constraints_rule(pk_id,check_name, condition_field, conditions, check_field, check_rule, fk_com_id, project_id) values(?,?,?,?,?,?,?,?)");
			for(Object object : obj){
				JSONObject jsonObject = (JSONObject)object;
				List checkList = jsonObject.getJSONArray("checkList");
				if(checkList.size() > 0){
					for(Object zjck : checkList){
						Map zjCheck = (Map)zjck;
						preSta.setString(1, zjCheck.get("pk_id").toString());
						preSta.setString(2, zjCheck.get("check_name").toString());
						preSta.setString(3, zjCheck.get("condition_field").toString());
						preSta.setString(4, zjCheck.get("conditions").toString());
						preSta.setString(5, zjCheck.get("check_field").toString());
						preSta.setString(6, zjCheck.get("check_rule").toString());
						preSta.setString(7, zjCheck.get("fk_com_id").toString());
						preSta.setString(8, zjCheck.get("project_id").toString());
						preSta.addBatch();
					}
				}
			}
			preSta.executeBatch();
			conn.commit();
			return true;
		}catch(SQLException e){
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		
		return true;
	}
	/**
	 * 判断复制的部件约束名是否存在
	 * @param projectId 
	 * @param comId
	 * @param oldName 原部件约束名
	 * @param newName 新部件约束名
	 * @return
	 * @throws SQLException
	 */
	public boolean isExistCheckName(int projectId, int comId, String oldName, String newName) throws SQLException {
		// True when another rule of the same component already uses newName. oldName is excluded,
		// so renaming a rule to its own name (old len, new len) finds nothing and returns false.
		// An SQL error returns true, treating the name as taken.
		boolean isExist = false;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		String sqlStr = "select * from tc_constraints_rule where " + 
			"project_id = ? and fk_com_id = ? " + 
			"and check_name is not null and check_name != ? " + 
			"and check_name = ?";
		try{
			ps = conn.prepareStatement(sqlStr);
			ps.setInt(1, projectId);
			ps.setInt(2, comId);
			ps.setString(3, oldName);
			ps.setString(4, newName);
			ResultSet rset = ps.executeQuery();
			if(rset.next())
				isExist = true;
		}catch(SQLException e){
			e.printStackTrace();
			conn.rollback();
			isExist = true;
			log.debug(e.getMessage());
		}finally{
			closeSession(conn,session);
		}
		
		return isExist;
	}

	
	public static void main(String[] args) {
	}
	
}
