/*
 * Imports a list of test cases into the allcase table of a given schema, creating any groups named
 * by their slash-separated group paths. checkImportCase2 drives the steps: it loads the project's
 * stored group paths, builds a tree of the paths the cases use with new groups marked -1, and
 * rejects the import if case names clash. Otherwise it reserves blocks of ids and assigns ids and
 * tiers to new groups and to cases through a shared map from path to {id, tier}. It then inserts
 * groups, cases and steps on one connection with a single commit. Two further public methods read
 * a project's attribute column numbers and names.
 */
package com.ixvavex.testcenter.importer.dao;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jfree.util.Log;

public class DATAManageDAOExtend extends UserInfoDAO {
	/**
	 * Supplies increaseTranLenIndex, which checkImportCase2 uses to reserve blocks of ids for new
	 * groups, cases and set tables before any row is written.
	 */
	protected final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO(); 
	/**
	 * Used only for the debug listing of assigned group ids; errors elsewhere go through the
	 * static Log.
	 */
	Logger log = Logger.getLogger(DATAManageDAOExtend.class);
	
	/**
	 * 查询出实际不存在的所有的组名
	 * @param caseList
	 * @return
	 */
	private List<CaseDataItems> getNotExistGroup(List<CaseBean> caseList,Map<String, String[]> returnMap){
		// Builds a forest from every case's slash-separated group path. Each distinct prefix
		// becomes one node, attached to the node of its shorter prefix or, for a first segment,
		// added to the returned roots. A prefix found in returnMap keeps that database id and
		// tier; otherwise it gets pk_id -1 and a null tier, marking it as new. Example: "A/B" and
		// "A/C" with only "A" stored give one root A (its stored id) with children B and C, both
		// -1.
		String groupPath = null;
		String parentGroupPath = null;
		// Records every prefix already turned into a node, new or stored, so a shared prefix like
		// "A" is built once across all cases.
		Map<String,Integer> notExistMap = new HashMap<String, Integer>();
		Map<String,CaseDataItems> treeNode = new HashMap<String, CaseDataItems>();
		List<CaseDataItems> groupNode = new ArrayList<CaseDataItems>();
		CaseDataItems parent = null;
		String[] groupStrArr = null;
		String[] info=null;
		CaseDataItems acase = null;
		Integer parentId = 0;
		String parentTier = "";
		Integer pkId = null;
		String tier = null;
		for(CaseBean bean:caseList){
			List<CaseDataItems> nodeValue = new ArrayList<CaseDataItems>();
			groupPath = "";
			parentGroupPath = "";
			// Nodes are created with parent id 0 here; setEachGroupPkId later writes the real
			// parent id.
			parentId = 0;
			parentTier = "";
			groupStrArr = bean.getGroup_Name().split("/");
			for(int i=0;i<groupStrArr.length;i++){
				if(i==0){
					groupPath = groupStrArr[i];
				}else{
					groupPath = groupPath.concat("/").concat(groupStrArr[i]);
				}
				if(notExistMap.get(groupPath)==null){
					info = returnMap.get(groupPath);
					pkId = null;
					tier = null;
					if(info==null){
						pkId = -1;
					}else{
						pkId = Integer.parseInt(info[0]);
					}
					tier = (info==null?null:info[1]);
					acase = new CaseDataItems();
					acase.setCaseName(groupStrArr[i]);
					acase.setParentId(parentId);
					acase.setTier(tier);
					acase.setGroupName(groupPath);
					acase.setPk_id(pkId);
					notExistMap.put(groupPath, -1);
					// For i == 0 the parent path is "", which has no node, so a first segment
					// always lands in groupNode.
					if(treeNode.get(parentGroupPath)!=null){
						parent = treeNode.get(parentGroupPath);
						parent.setChildren(acase);
					}else{
						groupNode.add(acase);
					}
					treeNode.put(groupPath, acase);
				}
				
				parentGroupPath = groupPath;
			}
			
		}
		return groupNode;
	}
	
	/**
	 * Maps each stored group (level 0) of the project to its full path, with the value holding its
	 * pk_id as text and its tier. A row's path is its parent's path plus "/" plus its name, looked
	 * up in keyMap, so a parent row has to be read before its children; the query sorts by
	 * parent_id for that, and top-level rows have parent_id 0. On any exception the error is
	 * logged and the paths read so far are returned.
	 */
	private Map<String,String[]> getDataBaseGroupPath(Integer projectId,String database) throws SQLException{
		Map<Integer,CaseDataItems> keyMap = new HashMap<Integer, CaseDataItems>();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String,String[]> returnMap2 = new HashMap<String,String[]>();
		try {
			session = openSession();
			conn = session.connection();
			// database is concatenated in as the schema name, while projectId is bound as a
			// parameter.
			String sql = "select pk_Id,name,parent_id,tier from " + database + ".allcase where level = 0 and project_id = ? order by parent_id";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(rset.getInt(3)==0){
					CaseDataItems child = new CaseDataItems();
					child.setPk_id(rset.getInt(1));
					child.setCaseName(rset.getString(2));
					keyMap.put(rset.getInt(1), child);
					returnMap2.put(child.getCaseName(), new String[]{String.valueOf(child.getPk_id()),rset.getString(4)});
				}else{
					CaseDataItems tmpParent = keyMap.get(rset.getInt(3));
					CaseDataItems child = new CaseDataItems();
					child.setPk_id(rset.getInt(1));
					child.setCaseName(tmpParent.getCaseName().concat("/").concat(rset.getString(2)));
					tmpParent.setChildren(child);
					keyMap.put(rset.getInt(1), child);
					returnMap2.put(child.getCaseName(), new String[]{String.valueOf(child.getPk_id()),rset.getString(4)});
				}
			}
			return returnMap2;
		} catch (Exception e) {
			Log.error(e.getMessage());
		}finally{
			closeSession(rset, pstmt, conn, null);
		}
		return returnMap2;
	}
	
	/**
	 * Flattens the forest into full path -> {pk_id, tier}, so each case can find its own group's
	 * entry by its group name; new groups map to "-1".
	 */
	private Map<String,String[]> getLastGroupPath(List<CaseDataItems> notExistGroup){
		Map<String,String[]> lastGroupMap = new HashMap<String, String[]>();
		for(CaseDataItems child:notExistGroup){
			getChildLastPath(child,lastGroupMap);
		}
		return lastGroupMap;
	}
	
	/**
	 * Depth-first walk that writes a node before its children; a null children list ends the
	 * branch.
	 */
	private void getChildLastPath(CaseDataItems parent,Map<String,String[]> lastGroupMap){
		List<CaseDataItems> children = parent.getChildren();
		lastGroupMap.put(parent.getGroupName(), new String[]{String.valueOf(parent.getPk_id()),parent.getTier()});
		if(children==null){
			return;
		}
		for(CaseDataItems child:children){
			getChildLastPath(child,lastGroupMap);
		}
	}
	
	/**
	 * Returns the clashing entries joined by "、", or an empty string when the import may go on.
	 * Two clashes are counted: a case whose stored group already has a level-1 row of the same
	 * name (reported by case name), and a case whose name repeats one recorded for its group in
	 * this list (reported by row id). Groups marked -1 are new, so they skip the database query.
	 */
	private String checkCaseIsExist(List<CaseBean> caseList,Map<String, String[]> lastGroupMap,Integer projectId,String database) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Integer parentId = null;
		Map<String,List<String>> existCase = new HashMap<String,List<String>>();
		List<String> caseNameList = null;
		int count = 0;
		StringBuffer errorSb = new StringBuffer();

		try {
			session = openSession();
			conn = session.connection();
			String sql ="select pk_Id from " + database + ".allcase where name = ? and level = 1 and project_id = ? and parent_id = ?";
			pstmt = conn.prepareStatement(sql);
			String[] caseInfo = null;
			for(CaseBean bean:caseList){
				// getNotExistGroup turned every case's full group path into a node, so this lookup
				// finds an entry.
				caseInfo = lastGroupMap.get(bean.getGroup_Name());
				parentId = Integer.parseInt(caseInfo[0]);
				if(parentId!=null && parentId!=-1){
					pstmt.setString(1, bean.getCaseName());
					pstmt.setInt(2, projectId);
					pstmt.setInt(3, parentId);
					rset = pstmt.executeQuery();
					while(rset.next()){
						count++;
						errorSb.append(bean.getCaseName()).append("、");
					}
				}
				
				if(existCase.get(bean.getGroup_Name())==null){
					caseNameList = new ArrayList<String>();
					caseNameList.add(bean.getCaseName());
					existCase.put(bean.getGroup_Name(), caseNameList);
				}else{
					caseNameList = existCase.get(bean.getGroup_Name());
					if(caseNameList.contains(bean.getCaseName())){
						count++;
						errorSb.append(bean.getRowId()).append("、");
					}
				}
				// Scanning stops once more than ten clashes are counted; the message lists those
				// found so far.
				if(count>10){
					break;
				}
			}
			// Drops the trailing separator left by the last append.
			if(errorSb.length()>0)
				errorSb.deleteCharAt(errorSb.length()-1);
			System.out.println("errorInfo:"+errorSb.toString());
		} catch (SQLException ex) {
			Log.error(ex.getMessage());
		}catch(Exception e){
			Log.error(e.getMessage());
		}finally{
			
			closeSession(rset, pstmt, conn, session);
		}
		
		return errorSb.toString();
	}
	
	/**
	 * Adds to count the number of nodes still marked -1 in this subtree, the new groups that need
	 * ids; the caller threads the running total through every root.
	 */
	private int getEachGroupCount(CaseDataItems parent,int count){
		if(parent.getPk_id()==-1){
			count++;
		}
		List<CaseDataItems> children = parent.getChildren();
		if(children!=null){
			for(CaseDataItems child:children){
			count = getEachGroupCount(child,count);
			}
			return count;
		}
		return count;
	}
		
	/**
	 * Assigns ids and tiers to the new groups of each root tree, starting at pkId, and returns
	 * them as CaseBeans ready for insertion. A root without a tier takes the next free top-level
	 * tier, checked against the tiers of the project's groups whose parent is 0; tierList gains
	 * each tier handed out, so two new roots never share one.
	 */
	private List<CaseBean> setGroupPkId(List<CaseDataItems> notExistGroup,
			Integer pkId, Map<String, String[]> lastGroupMap,	Integer projectId) throws SQLException {
		List<CaseBean> groupList = new ArrayList<CaseBean>();
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			List<String> tierList = getChildrenTierList("allcase",0,conn,projectId);
			if(tierList==null){
				tierList = new ArrayList<String>();
			}
			String tier = null;
			for(CaseDataItems value:notExistGroup){
				if(value.getTier()==null){
					tier = getChildTier("",tierList);
					value.setTier(tier);
				}
				pkId = setEachGroupPkId(value,value.getParentId(),pkId,groupList,lastGroupMap,conn,projectId);
			}
			tierList.clear();
			
			return groupList;
		} catch (SQLException ex) {
			Log.error(ex.getMessage());
			throw ex;
		}finally{
			closeSession(null, null, conn, session);
		}
	}


	
	/**
	 * 获取同级目录下一个可用的层级
	 * @param parentTier
	 * @param tierList
	 * @return
	 */
	private String getChildTier(String parentTier, List<String> tierList){
		// Tries parentTier + "001", "002" and so on until one is not in tierList, then adds it so
		// the next call skips it. Example: parent "001" with "001001" and "001002" taken yields
		// "001003". From 100 on the number needs no padding, and from 1000 it is four digits long.
		String tier = parentTier.concat("001");
		int count = 2;
		while(tierList.contains(tier)){
			if(count<10)
				tier = parentTier.concat("00").concat(String.valueOf(count));
			else if(count>=10 && count<100)
				tier = parentTier.concat("0").concat(String.valueOf(count));
			else
				tier = parentTier.concat(String.valueOf(count));
			count++;
		}
		tierList.add(tier);
		return tier;
	}
	
	/**
	 * Pre-order walk: a node still marked -1 takes the current pkId and the given parent id and is
	 * added to groupList, then each child without a tier gets the next free one under this node's
	 * tier. Returns the next unused id, so sibling subtrees continue the same sequence.
	 */
	private Integer setEachGroupPkId(CaseDataItems parent, Integer parentId, Integer pkId,
			List<CaseBean> groupList, Map<String, String[]> lastGroupMap, Connection conn,Integer projectId) throws SQLException {
		List<CaseDataItems> children = parent.getChildren();
		if(parent.getPk_id() == -1){
			parent.setPk_id(pkId++);
			parent.setParentId(parentId);
			CaseBean bean = new CaseBean();
			bean.setGroup_Name(parent.getCaseName());
			bean.setPkId(parent.getPk_id());
			bean.setParentId(parent.getParentId());
			bean.setTier(parent.getTier());
			groupList.add(bean);
		}
		// Updating lastGroupMap lets setCasePkId place cases under the new id, and under the tier a group without one was given.
		lastGroupMap.put(parent.getGroupName(), new String[]{String.valueOf(parent.getPk_id()),parent.getTier()});
		// The recursion passes this node's id, new or stored, as the children's parent id.
		if(children!=null){
			List<String> tierList = null;
			// By this point a new node already holds its assigned id, so the check passes for it
			// too and its child tiers are read from the database as well.
			if(parent.getPk_id()!=-1){
				tierList = getChildrenTierList("allcase",parent.getPk_id(),conn,projectId);
			}
			if(tierList==null){
				tierList = new ArrayList<String>();
			}
			for(CaseDataItems child:children){
				if(child.getTier()==null){
					//添加tier
					child.setTier(getChildTier(parent.getTier(),tierList));
				}
				pkId = setEachGroupPkId(child,parent.getPk_id(),pkId,groupList, lastGroupMap,conn,projectId);
			}
			tierList.clear();
			return pkId;
		}else{
			return pkId;
		}
	}

	/**
	 * 检查excel中的用例是否可以导入
	 * @param caseList
	 * @param projectId
	 * @param database 用例所在的库：测试中心页面为中心库 testcenter，flex 页面为项目库
	 * @return
	 * @throws Exception 
	 */
	public String checkImportCase2(List<CaseBean> caseList, int projectId,String userName,List<String[]> dynTitleList,String database) throws Exception{
		//step1、根据组名查询出以存在的组名
		Map<String,String[]> db_group_path = getDataBaseGroupPath(projectId,database);
		//step2、根据excel中所有组的路径、查询出真正需要添加的组，组名、父级名、父级id、层级
		List<CaseDataItems> notExistGroup = getNotExistGroup(caseList,db_group_path);
		//step3、根据需要添加组的范围，查询出每个最小组应该保存的对应数据，父级id、层级
		Map<String,String[]> lastGroupMap = getLastGroupPath(notExistGroup);
		//step4查询所在的组中是否包含重名
		 String errorInfo = checkCaseIsExist(caseList,lastGroupMap,projectId,database);
		 // An empty string from checkCaseIsExist means no clash; only then are ids reserved and
		 // rows written, otherwise the clashing entries are returned behind a prefix.
		 if("".equals(errorInfo)){
				 //可以导入
				//step5、计算所有组应该增加的组长度。
				int groupCount = 0;
				for(CaseDataItems value:notExistGroup){
					groupCount = getEachGroupCount(value,groupCount);
				}
				//step6、如何给这些组编上健
				int caseGroupId = sysdao.increaseTranLenIndex("allcase",groupCount,projectId);
				int caseId = sysdao.increaseTranLenIndex("allcase",caseList.size(),projectId);
				int tableId = sysdao.increaseTranLenIndex("set_allcase",caseList.size(),projectId);
				List<CaseBean> groupList = setGroupPkId(notExistGroup,caseGroupId,lastGroupMap,projectId);
				for(int i=0;i<groupList.size();i++){
					CaseBean b = groupList.get(i);
					log.debug("....name:"+b.getGroup_Name()+"...pkId:"+b.getPkId()+".....parentId:"+b.getParentId()+"..tier:"+b.getTier());
				}
				// Must run after setGroupPkId, because it reads the new group ids and tiers that
				// setGroupPkId wrote into lastGroupMap.
				setCasePkId(caseList,caseId,tableId,lastGroupMap);
				//step7、保存数据
				Session session = null;
				Connection conn = null;
				
				try {
					session = openSession();
					conn = session.connection();
					// With autocommit off, the group, case and step inserts become visible
					// together at commit; groups go first because cases name them as parents, and
					// steps refer to cases through the table name.
					conn.setAutoCommit(false);
					//step5、开事务
					addCaseGroup(groupList,conn,projectId,userName,database);
					addCase(caseList,userName,conn,projectId,dynTitleList,database);
					addCaseStep(caseList,conn,projectId,database);
					conn.commit();
					
				} catch (SQLException ex) {
					ex.printStackTrace();
					return "";
				}finally{
					closeSession(null, null, conn, session);
				}
				return "";
		 }else{
			 Log.info("用例名重复！"+errorInfo);
			 return "用例名重复 :" + errorInfo;
		 }
	}
	
	/**
	 * Returns the column_seq values of the project's attributes for one module type, in
	 * AP_Order_Id order; the schema name comes from setDatabase. On an exception it returns
	 * whatever it read before.
	 */
	public List<Integer> getColumnSeq(Integer projectId,Integer moduleType){
		List<Integer> result = new ArrayList<Integer>();
		String sql = "select column_seq from " + setDatabase(projectId) + ".attributeproject a where projectId = ? and AP_ModuleType= ? order by AP_Order_Id ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, projectId);
			ps.setObject(2, moduleType);
			res = ps.executeQuery();
			while(res.next()){
				result.add(res.getInt("column_seq"));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}finally{
			closeSession(res,null, conn, session);
		}
	}
	
	/**
	 * 查询属性名
	 * @param projectId
	 * @param module_type
	 * @param show_type
	 * @return
	 */
	public Map<String,Integer> getDynamicAttributeNames(Integer projectId,Integer module_type,Integer show_type){
		// LinkedHashMap keeps the result-set order; a repeated attribute name keeps its first
		// position but takes the later column_seq.
		Map<String,Integer> result = new LinkedHashMap<String,Integer>();
		String sql = "select column_seq,ab_name from " + setDatabase(projectId) + ".attributeproject ap inner join " + setDatabase(projectId) + ".attribute a on ap.fk_attribute_id = a.id where  a.module_type =? and projectid = ?;";
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, module_type);
			ps.setObject(2, projectId);
			res = ps.executeQuery();
			while(res.next()){
				result.put(res.getString("AB_Name"),res.getInt("column_seq"));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}finally{
			closeSession(res,ps, conn, session);
		}
		
	}
	/**
	 * 给用例设置pk_id及父目录。
	 * @param caseList
	 * @param pkId
	 * @param tableId
	 * @param lastGroupMap
	 */
	private void setCasePkId(List<CaseBean> caseList, Integer pkId,Integer tableId, Map<String, String[]> lastGroupMap) {
		// Gives each case, in list order, the next case id, a table name "Set" plus the next table
		// number, its group's id as parent, and its group's tier with "000" appended. Example:
		// starting ids 500 and 20 in group tier "001002" give pk 500, table "Set20", tier
		// "001002000"; the next case gets 501 and "Set21".
		Integer parentId =null;
		List<Integer> usedTableId = new ArrayList<Integer>();
		for(Entry<String, String[]> value:lastGroupMap.entrySet()){
			
		}
		for(CaseBean value:caseList){
			String[] caseInfo = lastGroupMap.get(value.getGroup_Name());
			parentId = Integer.parseInt(caseInfo[0]);
			
			value.setPkId(pkId++);
			value.setTableName("Set".concat(String.valueOf(tableId++)));
			value.setParentId(parentId);
			
			value.setTier(caseInfo[1].concat("000"));
			
		}
	}

	
	/**
	 * 保存所有新增的用例组
	 * @param groupList
	 * @param conn
	 * @param projectId
	 * @param userName
	 * @throws SQLException
	 */
	private void addCaseGroup(List<CaseBean> groupList, Connection conn,
			int projectId,String userName,String database) throws SQLException {
		// Inserts each new group as a level-0 row with RQID -1 and auditing_state 0; GROUP_NAME
		// and NAME both hold the group's own segment name, not the full path. It runs on the
		// caller's connection, so commit and close stay with the caller; only the statement is
		// closed here.
		PreparedStatement ps = null;
		
		String sql = "insert into " + database + ".allcase (PK_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,auditing_state,CREATED_USER,CREATED_DATE,parent_Id,level,tier) values (?,?,?,?,?,?,?,?,?,?,?)";
		int index = 1;
		int i = 0;
		try {
			ps = conn.prepareStatement(sql);
			for (CaseBean bean : groupList) {
				ps.setInt(index++, bean.getPkId());
				ps.setInt(index++, projectId);
				ps.setInt(index++, -1);
				ps.setString(index++, bean.getGroup_Name());
				ps.setString(index++, bean.getGroup_Name());
				ps.setInt(index++, 0);
				ps.setString(index++, userName);
				ps.setDate(index++, StringUtil.getNowDate());
				ps.setInt(index++, bean.getParentId());
				ps.setInt(index++, 0);
				ps.setString(index++, bean.getTier());
				ps.addBatch();
				if (i > 0 && i % 100 == 0) {
					ps.executeBatch();
				}
				// Parameter positions restart at 1 for every row of the batch.
				index = 1;
			}
			ps.executeBatch();

		} finally {
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * 保存用例
	 * @param caseList
	 * @param userName
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	private void addCase(List<CaseBean> caseList, String userName,
			Connection conn, int projectId,List<String[]> dynTitleList,String database) throws SQLException {
			// Builds an insert with the fifteen fixed columns plus one attribute_ column and one
			// placeholder for each entry of dynTitleList. Each case's attribute values are bound
			// in the iteration order of its attribute map's key set, so that order and count must
			// match dynTitleList for values to land in the right columns.
			PreparedStatement ps = null;
			StringBuffer sqlsb = new StringBuffer();
			sqlsb.append("insert into ").append(database).append(".allcase (PK_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,")
				.append("auditing_state,precondition,CREATED_USER,CREATED_DATE,parent_Id,level,tier ");
			String flag = "";
			for(String[] arr:dynTitleList){
				sqlsb.append(",attribute_").append(arr[0]); 
				flag+=",?";
			}
			sqlsb.append(") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
			sqlsb.append(flag).append(")");
	
			int index = 1;
			try {
				ps = conn.prepareStatement(sqlsb.toString());
				CaseBean caseBean = null;
				for (int i = 0; i < caseList.size(); i++) {
					caseBean = caseList.get(i);
					ps.setInt(index++, caseBean.getPkId());
					ps.setInt(index++, projectId);
					ps.setInt(index++, -1);
					ps.setString(index++, "");
					ps.setString(index++, caseBean.getCaseName());
					ps.setString(index++, caseBean.getTableName());
					ps.setString(index++, "");
					ps.setString(index++, "");
					ps.setInt(index++, 0);
					ps.setString(index++, "");
					ps.setString(index++, userName);
					ps.setDate(index++, StringUtil.getNowDate());
					ps.setInt(index++, caseBean.getParentId());
					ps.setInt(index++, 1);
					ps.setString(index++, caseBean.getTier());
					if(caseBean.getAttributeMap()!=null){
						Set<Integer> set = caseBean.getAttributeMap().keySet();
						for(Integer seq:set){
							ps.setString(index++, caseBean.getAttributeMap().get(seq));
						}
					}
					ps.addBatch();
					// Sends the batch at i = 100, 200 and so on, so the first flush carries 101
					// rows; the final executeBatch sends the rest.
					if (i > 0 && i % 100 == 0) {
						ps.executeBatch();
					}
					index = 1;
				}
				ps.executeBatch();
			} finally {
				if (ps != null)
					ps.close();
			}
	}


	/**
	 * Inserts each case's steps into manualcase, linked to the case by its table name. Steps with
	 * null or empty text are skipped, but seq stays the step's position in the list, so steps "a",
	 * "", "c" are stored with seq 1 and 3. Rows are flushed every 100 and all share one creation
	 * date.
	 */
	private void addCaseStep(List<CaseBean> caseList, Connection conn,
			int projectId,String database) throws SQLException {
		PreparedStatement ps = null;
		String sql = "INSERT INTO " + database + ".manualcase(seq,contant,project_id,table_name,expected_result,created_date,designer,precondition) VALUES(?,?,?,?,?,?,?,?)";
		try {
			Date dateNow = StringUtil.getNowDate();
			ps = conn.prepareStatement(sql);
			ManualCase step = null;
			int count = 0;
			int index = 1;
			for (CaseBean bean : caseList) {
				List<ManualCase> stepList = bean.getSteps();
				for (int i = 0; i < stepList.size(); i++) {
					step = stepList.get(i);
					if (step.getStep() == null
							|| "".equals(step.getStep()))
						continue;
					index = 1;
					ps.setInt(index++, (i + 1));
					ps.setString(index++, step.getStep());
					ps.setInt(index++, projectId);
					ps.setString(index++, bean.getTableName());
					ps.setString(index++, step.getExpectedResult());
					ps.setDate(index++, dateNow);
					ps.setString(index++, step.getDesigner());
					ps.setString(index++, "");
					ps.addBatch();
					count++;
					if (count > 0 && count % 100 == 0) {
						ps.executeBatch();
					}
				}
			}
			ps.executeBatch();
		} finally {
			if (ps != null)
				ps.close();
		}
	}
	
	
	
}
