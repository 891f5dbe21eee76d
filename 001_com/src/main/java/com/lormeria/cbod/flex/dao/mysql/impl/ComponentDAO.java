/*
 * Reads and maintains a project's component tree and the rows attached to each component: data
 * constraints and check points in tc_constraints_rule, dictionary links in com_dict_relation,
 * attribute values and manual steps. It also looks up data dictionaries, data values and data
 * ports. Most SQL names its tables through setDatabase(projectId), so each project's rows sit in a
 * schema of their own. A typical method opens a Hibernate session, works through Hibernate mapping
 * or the session's raw JDBC connection, and closes everything in finally; write paths turn
 * autocommit off and commit or roll back as one unit. Helpers that take a Connection argument run
 * inside the caller's transaction and never commit it themselves.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ComponentData;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import com.ralrivo.tc.testcase.Argument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.TCDDataDict;
import ixvavex.tcder.bean.TCDDataItem;
import ixvavex.tcder.bean.TCDRestrictionBean;
import ixvavex.tcder.bean.vo.DataPoolBeanVo;
import ixvavex.tcder.util.Utils;

/**
 * Methods that open their own session release it through the inherited closeSession overloads.
 * Methods handed a Connection close only the statements and result sets they create, and leave
 * commit and close to the caller.
 */
public class ComponentDAO extends CommanDAO implements IComponentDAO {
	/**
	 * Reserves primary keys: increaseTranIndex gives one key for a new component row, and
	 * increaseTranLenIndex gives a block of constraint ids. The DAO fetches it once, when it is
	 * created.
	 */
	protected ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	Logger log = Logger.getLogger(ComponentDAO.class);
	
	/**
	 * 根据Id查找模块
	 * @param comId
	 * @param projectId
	 * @return
	 */
	public ComponentBean getComponentById(Integer comId, Integer projectId){
		// Binds comId and projectId by position to the native query. uniqueResult returns null
		// when no component matches, and Hibernate throws if several rows do.
		Session session = null;
		ComponentBean bean = null;
		try{
		      session = this.openSession();
		      String qstr="select * from "+setDatabase(projectId)+".Component p where p.pk_Id = ? and p.project_Id = ?";
		      Query q = session.createSQLQuery(qstr).addEntity(ComponentBean.class).setInteger(0,comId).setInteger(1,projectId);
		      bean = (ComponentBean)q.uniqueResult();
		}finally
	    {
		      closeSession(session);
	    }
		return bean;
	}
	
	/**
	 * 获取代码块对应的data数据
	 */
	@Override
	public List<String[]> getScriptData(int com_pkId, int projectId, String lang) throws SQLException {
		// Opens one session so the script rows and their dictionary details are read over the same
		// connection. The three-argument overload loads the rows, then queryByDataId fills their
		// dictionary slots in place before the session is closed.
		List<String[]> vc = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try{
			session = this.openSession();
			conn = session.connection();
			vc = getScriptData(com_pkId, projectId, conn);
			//查找数据字典
			queryByDataId(vc,conn, projectId, lang);
		}finally
	    {
		      closeSession(rset,pstmt,conn,session);
	    }
		return vc;
	}
	
	/**
	 * 根据data_id查找关联数据字典
	 * @param vc
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public void queryByDataId(List<String[]> vc, Connection conn, Integer projectId, String lang) throws SQLException{
		// Fills slots 5 to 9 of each row in place, keyed by the data id in slot 4. Each array must
		// therefore have at least ten slots, and slot 4 must parse as an int. One statement is
		// prepared and re-executed per row; only the first matching relation row is used, and rows
		// with no match are left untouched.
		String sql = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		
		try{
			sql = "select dict_itemsName,dict_itemsId," +
							"checkMode,pk_id,itemsValue from " + setDatabase(projectId) + ".com_dict_relation "+
							"where fk_data_id =? and project_id=?";
			log.debug(sql);
			pstmt = conn.prepareStatement(sql);
			for(String[] tmp:vc){
				pstmt.setInt(1, Integer.parseInt(tmp[4]));
				pstmt.setInt(2, projectId);
				rset = pstmt.executeQuery();
				if(rset.next()){
					tmp[5] = StringUtil.checkIsNullReturnDefault(rset.getString("dict_itemsName"), "");
					tmp[6] = StringUtil.checkIsNullReturnDefault(rset.getString("dict_itemsId"), "");
					tmp[7] = StringUtil.checkIsNullReturnDefault(rset.getString("checkMode"), "");
					tmp[8] = StringUtil.checkIsNullReturnDefault(rset.getString("pk_id"), "");
					// For checkMode quote, the value list is built from the referenced dictionary
					// item's tc_data_value rows; otherwise the stored itemsValue string is used.
					// In both cases conversionType localizes the keys, and a null result becomes
					// an empty string.
					if("quote".equals(rset.getString("checkMode")))
						tmp[9] = StringUtil.checkIsNullReturnDefault(conversionType(
								itemsValueByItemsId(conn, rset.getInt("dict_itemsId"), projectId),lang), "");
					else
						tmp[9] = StringUtil.checkIsNullReturnDefault(conversionType(rset.getString("itemsValue"),lang), "");
				}
			}
		}finally{
			closeSession(rset, pstmt, null, null);
		}
		
	}
	
	/**
	 * 国际化,用于转换由于Sql语句取出来的类型
	 * @param value
	 * @param lang
	 */
	public String conversionType(String value, String lang){
		// Expects a comma-separated list of key=value pairs and rewrites only the keys: 0 becomes
		// the componentDao.border text, 1 the componentDao.invalidate text, and any other key the
		// componentDao.inner text. Values and order are kept, so 0=5,2=abc turns into
		// border-text=5,inner-text=abc. Null or empty input gives an empty string, and every entry
		// must contain = or indexing element 1 fails.
		String newValue = "";// 存放转化之后的字符串
		String[] objArr = null;
		String[] keyValueArr = null;
		String langValue = null;
		if (value == null || "".equals(value)) {
			return newValue;
		} else {
		   objArr = value.split(",");
		   for (int i = 0; i < objArr.length; i++) {
			  keyValueArr = objArr[i].split("=");
			  if(keyValueArr[0].equals("0")){
				  langValue = TCLang.getString("componentDao.border",lang);
				  keyValueArr[0] = langValue;
			  }else if(keyValueArr[0].equals("1")){
				  langValue = TCLang.getString("componentDao.invalidate",lang);
				  keyValueArr[0] = langValue;
			  }else {
				  langValue = TCLang.getString("componentDao.inner",lang);
				  keyValueArr[0] = langValue;
			  }
			  // The first pair is written without a leading comma, so the output keeps the
			  // comma-separated shape of the input.
			  if (i == 0) {
				  newValue += keyValueArr[0] + "=" + keyValueArr[1];
			  } else {
				  newValue += "," + keyValueArr[0] + "=" + keyValueArr[1];
			  }
		   }
		  return  newValue;
		}
	}
	
	/**
	 * 根据数据项Id获取value
	 * @param conn
	 * @param itemsId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public  String itemsValueByItemsId(Connection conn, int itemsId, Integer projectId) throws SQLException {
		// Joins every tc_data_value row of the item as value_type=items_value, comma separated, in
		// result-set order. This produces the format that conversionType reads; for rows (1, a)
		// and (2, b) the result is 1=a,2=b. An item without rows gives an empty string.
		PreparedStatement ps = null;
		ResultSet rs = null;
		String value = "";

		String sql = "select value_type, items_value from "+ setDatabase(projectId) + ".tc_data_value where fk_items_id = ?";
		try {
			
			ps = conn.prepareStatement(sql);
			ps.setInt(1, itemsId);
			rs = ps.executeQuery();
			int i=0;
			while(rs.next()){
				// The counter only marks the first row, so no leading comma is written.
				if(i==0){
					value+=rs.getString("value_type")+"="+rs.getString("items_value");
					i++;
				}else{
					value+=","+rs.getString("value_type")+"="+rs.getString("items_value");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException();
		} finally {
			rs.close();
			ps.close();
		}
		return value;
	}
	
	/**
	 * 根据projectId和comId查找检查事件
	 * @param comId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public  List<String[]> getConstraintInfo(int projectId,int comId) throws SQLException{
		// Loads the check-point rows of one component, in the order the database returns them, as
		// ten-slot string arrays.
		Session session = null;
		Connection conn = null;
		List<String[]> checkList = new ArrayList<String[]>();
		StringBuffer sqlStr = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try{
			session = openSession();
			conn = session.connection();
			sqlStr.append("select pk_id, project_id, fk_com_id, target_field, condition_field, con_value,")
					.append("check_field, res_value,check_name,con_value_index, res_value_index, hasCondition ")
					.append(" from ")
					.append(setDatabase(projectId))
					.append(".tc_constraints_rule")
					.append(" where fk_com_id =")
					.append(comId)
					.append(" and project_id = ")
					.append(projectId);
			log.debug("sql:" + sqlStr.toString());
			stmt = conn.prepareStatement(sqlStr.toString());
			rset = stmt.executeQuery();
			while (rset.next()) {
				// Rows with no check_name, as judged by StringUtil.checkIsNull, are skipped. The
				// insert statements in saveData and storeFieldById do not set check_name.
				boolean isNull = StringUtil.checkIsNull(rset.getString("check_name"));
				if(isNull) continue;
				// Slot layout: pk_id, fk_com_id, check_name, condition_field, con_value,
				// check_field, res_value, con_value_index, res_value_index, hasCondition.
				// target_field is selected but not copied, and the int columns are stored as
				// decimal strings.
				String[] checkStr = new String[] { String.valueOf(rset.getInt("pk_id")),
						String.valueOf(rset.getInt("fk_com_id")),
						rset.getString("check_name"),rset.getString("condition_field"),
						rset.getString("con_value"), rset.getString("check_field"),
						rset.getString("res_value"), String.valueOf(rset.getInt("con_value_index")), 
						String.valueOf(rset.getInt("res_value_index")), String.valueOf(rset.getInt("hasCondition")) };
				checkList.add(checkStr);
			}

		}finally {
			closeSession(rset, stmt, conn, session);
		}
		return checkList;
	}
	
	/**
	 * 根据id查找Details数据
	 * @param comId
	 * @return
	 * @throws SQLException
	 */
	public  List<String[]> getComponentDesignInfo(int comId, int projectid) throws SQLException{
		// Returns the manual steps of one component in seq order, each as an array of three
		// strings; a SQLException is logged and rethrown.
		Session session = null;
		Connection conn = null;
		List<String[]> list = new ArrayList<String[]>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select * from " + setDatabase(projectid) + ".manualcomponent" + " where comId = ? and project_Id = ? order by seq";
			log.debug("sql:" + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, comId);
			stmt.setInt(2, projectid);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String[] tmp = new String[3];
				// Columns 4 to 6 are read by position. saveManualComponent inserts seq, project id
				// and component id first and then the three detail strings, so these are those
				// strings in their stored order.
				tmp[0] = rset.getString(4);
				tmp[1] = rset.getString(5);
				tmp[2] = rset.getString(6);
				list.add(tmp);
			}
		} catch (SQLException se) {
			log.error(se.getMessage());
			throw se;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	
	/**
	 * 根据模块名查找叶子节点
	 * @param name
	 * @param projectId
	 * @return
	 */
	public List<ComponentBean> getComByLikeName(String name, Integer projectId){
		// A non-empty name searches level-1 components whose modulename contains it. An empty name
		// returns the roots, the rows with parent_Id 0. A null name is not treated as empty and
		// takes the search branch with the pattern %null%. Extended components are attached only
		// after this session is closed, through getExtendCom.
		Session session = null;
		List<ComponentBean> list = Collections.emptyList();
		String qstr="";
		try{
		      session = this.openSession();
		      Query q = null;
		      if(!"".equals(name)){
		    	  qstr="select * from "+setDatabase(projectId)+".component p where p.level = ? and modulename like ? and p.project_Id = ?";
		    	  q = session.createSQLQuery(qstr).addEntity(ComponentBean.class).setInteger(0,1).setString(1,"%"+name+"%").setInteger(2,projectId);
		      }else{
		    	  qstr="select * from "+setDatabase(projectId)+".component p where p.parent_Id = ? and p.project_Id = ?";
		    	  q = session.createSQLQuery(qstr).addEntity(ComponentBean.class).setInteger(0, 0).setInteger(1, projectId);
		      }
		      list = q.list();
		}finally
	    {
		      closeSession(session);
	    }
		//加载父模块对象
		getExtendCom(list);
		return list;
	}
	
	/**
	 * 根据项目Id，取项目下的模块目录树
	 * @param projectId
	 * @return
	 */
	public Map<Integer,ComponentBean> getAllComponentByProjectId(Integer projectId){
		// Builds the tree in one pass over rows ordered by parent_Id, so roots with parent 0 come
		// first. Every bean, root or not, is stored under its pk id so that later rows can find
		// their parent. A child whose parent has not appeared earlier in that order leaves
		// parentBean null and fails on addChild. The map returned holds all components keyed by
		// id, not only the roots.
		Session session = null;
		Map<Integer,ComponentBean> map = new HashMap<Integer,ComponentBean>();
		String qstr="";
		try{
		      session = this.openSession();
		      qstr = "select * from "+setDatabase(projectId)+".component p where  p.project_Id = ? order by parent_Id";
		      List<ComponentBean> list = session.createSQLQuery(qstr).addEntity(ComponentBean.class).setInteger(0, projectId).list();
		      if(list!=null)
		      {
			      for(int i=0;i<list.size();i++)
			      {
			    	  ComponentBean bean = list.get(i);
			    	  if(bean.getParentId()==0)
			    	  {
			    		  map.put(bean.getPkId(), bean);
			    	  }else
			    	  {
			    		  ComponentBean parentBean = (ComponentBean)map.get(bean.getParentId());
			    		  parentBean.addChild(bean);
			    		  map.put(bean.getPkId(), bean);
			    	  }
			      }
			      return map;
		      }else
		      {
		    	  return map;
		      }
		}finally
	    {
		      closeSession(session);
	    }
	}
	
	/**
	 * 取扩展模块对象
	 * @param list
	 */
	private void getExtendCom(List<ComponentBean> list){
		// Only beans with a positive extendId get their extended bean attached. Each lookup is a
		// separate findBeanById call, with its own session, in the bean's own project.
		for(ComponentBean bean:list){
			if(bean.getExtendId()!=null && bean.getExtendId()>0){
				bean.setExtendsBean(findBeanById(bean.getExtendId(), bean.getProjectId()));
			}
		}
	}

	/** 组件实体写入项目库 testcenter_<projectId>（连接默认库为 testcenter），返回原库名 */
	private String useProjectSchema(Session session, Integer projectId) {
		// Reads the current catalog before changing it; the value returned is what restoreCatalog
		// must later receive. A SQLException from either call is rethrown as a HibernateException,
		// so callers need no checked handling.
		try {
			String catalog = session.connection().getCatalog();
			session.connection().setCatalog(setDatabase(projectId));
			return catalog;
		} catch (SQLException e) {
			throw new org.hibernate.HibernateException(e);
		}
	}

	/**
	 * Puts the original catalog back before the session is closed, so the connection is not left
	 * on the project schema. Nothing happens when no catalog was captured, for example when
	 * openSession or useProjectSchema failed. Errors are only logged, so the close in the caller's
	 * finally still runs.
	 */
	private void restoreCatalog(Session session, String catalog) {
		try {
			if (catalog != null && session != null && session.isOpen()) session.connection().setCatalog(catalog);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * 保存模块
	 * @param bean
	 * @return
	 */
	public Integer save(ComponentBean bean){
		// Reserves the primary key from syDao before any session is opened and sets it on the
		// bean, so session.save inserts that explicit id. The catalog switch happens inside the
		// transaction and is undone in finally, before the session closes.
		Session session = null;
		Transaction tx = null;
		String catalog = null;
		try{
			Integer pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			bean.setPkId(pkId);
		      session = this.openSession();
		      tx = session.beginTransaction();
		      catalog = useProjectSchema(session, bean.getProjectId());
		      session.save(bean);
		      tx.commit();
		      return bean.getPkId();
		}finally
	    {
		      restoreCatalog(session, catalog);
		      closeSession(session);
	    }
	}

	/**
	 * 删除模块
	 * @param pkId
	 * @param projectId
	 */
	public void delete(Integer pkId, Integer projectId){
		// findBeanById loads the bean in a separate session, and it is then deleted as a detached
		// object in a new transaction. Only the component row is removed; attribute values,
		// constraints and steps are not touched here.
		Session session = null;
		Transaction tx = null;
		try{
			  ComponentBean bean = findBeanById(pkId, projectId);
		      session = this.openSession();
		      tx = session.beginTransaction();
		      session.delete(bean);
		      tx.commit();
		}finally
	    {
		      closeSession(session);
	    }
	}

	/**
	 * 修改模块
	 * @param newBean
	 */
	public void update(ComponentBean newBean){
		// Copies only groupName and description from newBean onto a freshly loaded copy. Every
		// other field of newBean is ignored, and the stored values of the other columns are
		// written back unchanged.
		Session session = null;
		Transaction tx = null;
		try{
			ComponentBean oldBean = findBeanById(newBean.getPkId(), newBean.getProjectId());
		      session = this.openSession();
		      tx = session.beginTransaction();
		      //修改模块分组名称和描述信息
		      oldBean.setGroupName(newBean.getGroupName());
		      oldBean.setDescription(newBean.getDescription());
		      session.update(oldBean);
		      tx.commit();
		}finally
	    {
		      closeSession(session);
	    }
	}

	/**
	 * 修改时检测分组名
	 * @param name
	 */
	public boolean isGroupNameExist(String name, int parentId, int projectId, int pkId){
		// A pkId of 0 checks a new group, so every row with the same name under the parent counts.
		// Any other pkId excludes that row, which lets a group keep its own name while it is being
		// edited. The extra placeholder is bound at index 3 only when it was appended.
		// uniqueResult throws if two or more rows match.
		boolean flag = false;
		Session session = null;
		try{
			session = this.openSession();
			StringBuffer sql = new StringBuffer("select * from " + setDatabase(projectId) + ".component where groupName =? and parent_Id=? and project_Id=?");
			if(pkId!=0){
				sql.append(" and pk_Id <> ?");
			}
			Query query = session.createSQLQuery(sql.toString()).addEntity(ComponentBean.class)
				.setString(0, name).setInteger(1,parentId).setInteger(2,projectId);
			if(pkId!=0){
				query.setInteger(3,pkId);
			}
			ComponentBean bean = (ComponentBean)query.uniqueResult();
			if(bean!=null){
				flag = true;
			}
		}finally
	    {
		      closeSession(session);
	    }
		return flag;
	}
	
	/**
	 * 判断叶子节点模块名是否存在
	 * @param name
	 * @param parentId
	 * @param projectId
	 * @param pkId
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	public boolean isComNameExist(String name, int parentId, int projectId, int pkId, int type) throws SQLException{
		// Type 1 names must be unique across all type-1 components of the project; other types
		// only among siblings with the same parent_Id. A non-zero pkId excludes the row being
		// edited. The parameter positions shift with the branch, so the pk placeholder is 3 in the
		// first query and 4 in the second.
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			session = this.openSession();
			conn = session.connection();
			if(type==1){
				StringBuffer sql = new StringBuffer("select * from " + setDatabase(projectId) + ".component where modulename =? and project_Id=? and type = 1");
				if(pkId!=0){
					sql.append(" and pk_Id <> ?");
				}
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1,name);
				pstmt.setInt(2, projectId);
				if(pkId!=0){
					pstmt.setInt(3, pkId);
				}
				rset = pstmt.executeQuery();
			}else{
				StringBuffer sql = new StringBuffer("select * from "+setDatabase(projectId)+".component where modulename =? and parent_Id=? and project_Id=?");
				if(pkId!=0){
					sql.append(" and pk_Id <> ?");
				}
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1,name);
				pstmt.setInt(2, parentId);
				pstmt.setInt(3, projectId);
				if(pkId!=0){
					pstmt.setInt(4, pkId);
				}
				rset = pstmt.executeQuery();
			}
	        // A match counts only when the first column of the first returned row is positive.
	        if(rset.next()){
	        	if(rset.getInt(1)>0){
	        		flag = true;
	        	}
	        }
		}finally
	    {
	    	closeSession(rset,pstmt,conn,session);
	    }
		return flag;
	}
	
	/**
	 * 保存叶子节点,同时存放属性值
	 * @param bean
	 * @param attributeList
	 * @return 主键
	 * @throws Exception 
	 */
	public Integer saveLeaf(ComponentBean bean, List<AttriButeValue> attributeList) throws Exception{
		// Reserves the key, then saves the component and each attribute value, with moduleId set
		// to that key, in one transaction. A failure therefore rolls back the component and its
		// attributes together. flush pushes the inserts before the commit.
		Integer pkId = 0;
		Session session = null;
		Transaction tx = null;
		String catalog = null;
		try{
			pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			session = this.openSession();
			tx = session.beginTransaction();
			catalog = useProjectSchema(session, bean.getProjectId());
			//set主键再save
			bean.setPkId(pkId);
			session.save(bean);
			//实体属性值
			for(AttriButeValue value:attributeList){
				value.setModuleId(pkId);
				session.saveOrUpdate(value);
			}
			session.flush();
			tx.commit();
		}catch(Exception ex){
			tx.rollback();
			throw ex;
		}
		finally
	    {
		      restoreCatalog(session, catalog);
		      closeSession(session);
	    }
		return  pkId;
	}
	
	@Override
	public Integer saveLeaf(ComponentBean bean, Vector<String[]> vt)throws Exception {
		// Follows the same flow as the attribute variant, but the data-constraint rows in vt go
		// through storeFieldById on the session's own JDBC connection. The flush before that call
		// sends the component insert first. The raw statements then run after it in the same
		// transaction and are committed or rolled back with it.
		Integer pkId = 0;
		Session session = null;
		Transaction tx = null;
		String catalog = null;
		try{
			pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			session = this.openSession();
			tx = session.beginTransaction();
			catalog = useProjectSchema(session, bean.getProjectId());
			//set主键再save
			bean.setPkId(pkId);
			session.save(bean);
			session.flush();
			//数据约束,check关键字
			if(vt!=null && vt.size()>0)
				storeFieldById(session.connection(), bean.getProjectId(), pkId, vt);
			tx.commit();
		}catch(Exception ex){
			tx.rollback();
			throw ex;
		}
		finally
	    {
		      restoreCatalog(session, catalog);
		      closeSession(session);
	    }
		return  pkId;
	}
	
	/**
	 * 修改查询所得叶子节点
	 * @param bean
	 * @param vt
	 * @param projectId
	 * @return
	 * @throws Exception 
	 */
	public Integer updateleaf(ComponentBean bean, List<String[]> vt, Integer projectId) throws Exception{
		// Updates the leaf row over raw JDBC with autocommit off, then rewrites its data
		// constraints on the same connection, so the row and its constraints commit or roll back
		// together. getExtendId is unboxed into setInt, so it must not be null. The where clause
		// uses the projectId argument, while storeFieldById receives bean.getProjectId().
		Integer pkId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//更新叶子模块记录
			String sql = "update " + DefaultSchema.getDatabase(projectId) + ".component " +
					"set modulename = ?," +
					"version = ?," +
					"description=?," +
					"scriptName=?," +
					"dataname=?," +
					"extend_com_id=? " +
					"where project_id = ? and pk_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, bean.getName());
			pstmt.setString(2, bean.getVersion());
			pstmt.setString(3, bean.getDescription());
			pstmt.setString(4, bean.getScriptName());
			pstmt.setString(5, bean.getDataName());
			pstmt.setInt(6, bean.getExtendId());
			pstmt.setInt(7, projectId);
			pstmt.setInt(8, bean.getPkId());
			pstmt.execute();
			//数据约束,check关键字
			if(vt!=null && vt.size()>0)
				storeFieldById(conn, bean.getProjectId(), bean.getPkId(), vt);
			conn.commit();
		}catch(Exception ex){
			conn.rollback();
			ex.printStackTrace();
			throw ex;
		}
		finally
	    {
		      closeSession(null, pstmt, conn, session);
	    }
		return pkId;
	}
	
	/**
	 * 修改VIP叶子节点模块,修改属性值
	 * @param bean
	 * @param attributeList
	 * @param projectId
	 * @throws Exception
	 */
	public void updateHandLeaf(ComponentBean bean, List<AttriButeValue> attributeList, Integer projectId) throws Exception{
		// Updates the component's name, version and description, then batch-updates ab_value per
		// attribute id for that module; both steps commit together. Rows are only updated, so an
		// attribute with no existing attributevalue row is not created.
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try{
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//更新叶子模块记录
			String sql = "update " + setDatabase(projectId) + ".component " +
					"set modulename = ?,version=?,description=?" +
					" where pk_id =? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, bean.getName());
			pstmt.setString(2, bean.getVersion());
			pstmt.setString(3, bean.getDescription());
			pstmt.setInt(4, bean.getPkId());
			pstmt.setInt(5, bean.getProjectId());
			pstmt.execute();
			//更新属性值
			sql = "update " + setDatabase(projectId) + ".attributevalue " +
					"set ab_value = ? where  fk_module_id =? and fk_attribute_id = ?";
			pstmt = conn.prepareStatement(sql);
			for(AttriButeValue value:attributeList){
				pstmt.setString(1, value.getAbValue());
				pstmt.setInt(2, bean.getPkId());
				pstmt.setInt(3, value.getAttributeId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}catch(Exception ex){
			conn.rollback();
			throw ex;
		}
		finally
	    {
			closeSession(session);
	    }
	}
	
	/**
	 * 移出组件模块，同时保存组件注销语句,注销叶子,并保存注销记录
	 * @param bean
	 * @param userName
	 * @param projectId
	 * @throws SQLException
	 */
	public boolean removeLeaf(ComponentBean bean, String userName, Integer projectId) throws SQLException{
		// Reuses deleteComList with a one-element list, so a level-1 bean also loses its
		// dictionary links, constraints, attribute values and manual steps in the same commit.
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<ComponentBean> list = new ArrayList<ComponentBean>();
			list.add(bean);
			//删除组件模块
			deleteComList(conn, list, projectId);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}finally{
			closeSession(session);
		}
		
		//组件注销保存记录
		List<String> deleteNode = new ArrayList<String>(1);
		// The deletion record is written only after the delete has committed and the session is
		// closed, so a failure here leaves the delete in place. It stores the bean name with
		// record type 3 and also sets the inherited username field.
		deleteNode.add(bean.getName());
		username = userName;
		//保存记录
        saveDeletedDataList(3, deleteNode, userName, projectId);
		return true;
	}
	
	
	/**
	 * 重新写入模块的数据约束
	 * @param conn
	 * @param projectId
	 * @param comsId
	 * @param fieldName
	 * @throws SQLException 
	 */
	public void storeFieldById(Connection conn, int projectId, int comsId, List<String[]> fieldName) throws SQLException{
		
		// Replaces all data constraints of one component. First it deletes the dictionary links of
		// the component's rule rows, which must go first because they are found through those
		// rows. Then it deletes every tc_constraints_rule row of the component, check points
		// included, and inserts the rows of fieldName. Each array holds target_field, paramValue
		// and description in slots 0 to 2, and read_only_marking is written as 0. Nothing is
		// committed here.
		PreparedStatement com_DictPs = null;//tc_com_dict_relation表中操作所用
		PreparedStatement pstmt = null;//tc_constraints_rule表中操作所用
		int count = 0;//计数器
		try{
			// The inner select names tc_constraints_rule without a schema prefix, so it reads from
			// whatever catalog the connection currently uses.
			String delCom_dictSql = "delete from " + setDatabase(projectId)+".com_dict_relation" +
									" where project_id = ? and fk_data_id in (select pk_id from tc_constraints_rule " +
									"where project_id = ? and fk_com_id = ?)";
			com_DictPs = conn.prepareStatement(delCom_dictSql);
			com_DictPs.setInt(1, projectId);
			com_DictPs.setInt(2, projectId);
			com_DictPs.setInt(3, comsId);
			com_DictPs.executeUpdate();
			
			
			String deleSql = "delete from "+setDatabase(projectId)+".tc_constraints_rule"+
							 " where project_id = ? and fk_com_id=?";
			pstmt = conn.prepareStatement(deleSql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, comsId);
			pstmt.execute();
			
			//数据约束变量
			if(fieldName!=null && fieldName.size()>0){
				
				String exeStr = "insert into "+setDatabase(projectId)+
								".tc_constraints_rule(project_id,fk_com_id,target_field,read_only_marking,paramValue,description) values(?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(exeStr);
				for(String[] value:fieldName){
					pstmt.setInt(1, projectId);
					pstmt.setInt(2, comsId);
					pstmt.setString(3, value[0]);
					pstmt.setInt(4, 0);
					pstmt.setString(5, value[1]);
					pstmt.setString(6, value[2]);
					pstmt.addBatch();
					//分批次
					if(++count>0 && count%100==0){
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}
		}finally{
			com_DictPs.close();
			pstmt.close();
		}
		
	}
	
	/**
	 * 删除叶子时同时保存记录
	 * @param pkId
	 * @param projectId
	 * @param userName
	 * @throws Exception 
	 */
	public void removeLeaf(int pkId, int projectId, String userName) throws Exception{
		// Unlike the other removeLeaf, this one writes the deletion record through saveDeletedData
		// on the session's own connection before the commit. The component, its attribute values
		// and the record therefore commit or roll back as one transaction. flush sends the
		// Hibernate deletes before that raw insert.
		Session session = null;
		Transaction tx = null;
		try{
		    ComponentBean bean = findBeanById(pkId, projectId);
		    session = this.openSession();
		    tx = session.beginTransaction();
		    session.delete(bean);
		    //注销属性
		    List<AttriButeValue> attributeList = session.createSQLQuery("select * from "+setDatabase(projectId)+".AttriButeValue where moduleId = ? and projectId = ?").addEntity(AttriButeValue.class).setInteger(0, pkId).setInteger(1, projectId).list();
		    for(AttriButeValue value:attributeList){
		    	session.delete(value);
		    }
		    session.flush();
		    saveDeletedData(session.connection(),userName,3,bean.getName(),projectId);
		    tx.commit();
		}catch(Exception ex){
			tx.rollback();
			throw ex;
		}finally
	    {
		      closeSession(session);
	    }
	}

	/**
	 * 根据Id查找模块
	 * @param pkId
	 * @return
	 */
	public ComponentBean findBeanById(Integer pkId, Integer projectId){
		// Each call opens and closes its own session, so the bean returned is detached. null means
		// the project has no row with that id.
		Session session = null;
		try{
		      session = this.openSession();
		      ComponentBean bean = (ComponentBean)session.createSQLQuery("select * from "+setDatabase(projectId)+".component where pk_Id = ? and project_Id = ?").addEntity(ComponentBean.class).setInteger(0, pkId).setInteger(1, projectId).uniqueResult();
		      return bean;
		}finally
	    {
		      closeSession(session);
	    }
	}
	
	/**
	 * 查找所有分组模块
	 * @param comName
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public List<ComponentBean> getComponentList(String comName, int projectId) throws Exception{
		// Lists grouped components: rows with a group name, no extended component and type 1,
		// optionally filtered to modulename containing comName. The like parameter is bound at
		// index 1 only when that condition was appended.
		Session session = null;
		try{
			session = openSession();
			StringBuffer sql = new StringBuffer().append("select * from " + setDatabase(projectId) +".component " +
					"where project_Id=? and groupname is not null and extend_com_Id=0 and type=1");
			if (comName!=null && !"".equals(comName)){
				sql.append(" and modulename like ?");
			}
			Query query = session.createSQLQuery(sql.toString());
			query.setInteger(0, projectId);
			if(comName!=null && !"".equals(comName)){
				query.setString(1, "%"+comName+"%");
			}
			List objList = query.list();
			return objList;
		}finally{
			closeSession(session);
		}
	}

	@Override
	public boolean deleteComponentList(List<ComponentBean> deleteList,String userName, Integer projectId) throws SQLException {
		// Deletes the whole list in one transaction through deleteComList. After closing the
		// session it records one deletion entry, holding the first bean's group name in brackets,
		// whatever the list size. An empty list deletes nothing and records nothing.
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			deleteComList(conn, deleteList,projectId);
			conn.commit();
		}finally {
			closeSession(null, pstmt, conn, session);
		}
		
		//保存已注销的组件记录
		if(deleteList.size() > 0 ){
			List<String> deleteNode = new ArrayList<String>(1);
			ComponentBean bean = deleteList.get(0);
			deleteNode.add("【" + bean.getGroupName() + "】");
			
			//保存记录
			saveDeletedDataList(3, deleteNode, userName, projectId);
		}
		return flag;
	}

	
	/**
	 * 删除组件时打包删除组件中涉及到的所有实例和数据
	 * @param conn
	 * @param deleteList
	 * @param projectId
	 * @throws SQLException 
	 */
	private void deleteComList(Connection conn, List<ComponentBean> deleteList,Integer projectId) throws SQLException{
		// Batches five statements side by side. For level-1 beans, the dictionary links,
		// constraint rules, attribute values and manual steps are deleted; every bean's component
		// row is deleted as well. The dictionary delete joins through the rule and component rows,
		// and the rule delete joins through the component row. Each flush therefore runs them in
		// the order dict, rule, attribute, step, component.
		PreparedStatement dictStmt = null;
		PreparedStatement ruleStmt = null;
		PreparedStatement attributeStmt = null;
		PreparedStatement stepStmt = null;
		PreparedStatement comStmt = null;
		//删除com_dict_relation表
		StringBuffer deleteDictSql = new StringBuffer();
		deleteDictSql.append("delete " + setDatabase(projectId) + ".a FROM ")
		.append(setDatabase(projectId)+".com_dict_relation a,")
		.append(setDatabase(projectId)+".tc_constraints_rule b,")
		.append(setDatabase(projectId)+".component c")
		.append(" where a.fk_data_id = b.pk_Id and a.project_id = b.project_Id")
		.append(" and b.fk_com_id = c.pk_Id and b.project_id =c.project_Id")
		.append(" and c.project_Id = ? and c.pk_Id = ?");
		//删除tc_constraints_rule表
		StringBuffer deleteRuleSql = new StringBuffer();
		deleteRuleSql.append("delete " + setDatabase(projectId) + ".a FROM  ")
		.append(setDatabase(projectId)+".tc_constraints_rule a, ")
		.append(setDatabase(projectId)+".component c")
		.append(" where a.fk_com_id = c.pk_Id and a.project_id = c.project_Id")
		.append(" and c.project_Id = ? and c.pk_Id = ?");
		//删除属性表
		String deleteAttributeSql = "delete from " + setDatabase(projectId) + ".attributevalue where projectId = ? and fk_module_id = ?";
		//删除manualcomponent表
		String deleteStepSql = "delete from " + setDatabase(projectId) + ".manualcomponent where project_id = ? and comId = ?";
		//删除component表
		String deleteCom = "delete from " + setDatabase(projectId) + ".component where project_id = ? and pk_id = ?";
		try {
			dictStmt = conn.prepareStatement(deleteDictSql.toString());
			ruleStmt = conn.prepareStatement(deleteRuleSql.toString());
			attributeStmt = conn.prepareStatement(deleteAttributeSql);
			stepStmt = conn.prepareStatement(deleteStepSql);
			comStmt = conn.prepareStatement(deleteCom);
			int count = 0;
			for(ComponentBean bean : deleteList){
				count++;
				if(bean.getLevel()==1){
					dictStmt.setInt(1, bean.getProjectId());
					dictStmt.setInt(2, bean.getPkId());
					dictStmt.addBatch();
					
					ruleStmt.setInt(1, bean.getProjectId());
					ruleStmt.setInt(2, bean.getPkId());
					ruleStmt.addBatch();
					//删除属性值
					attributeStmt.setInt(1, bean.getProjectId());
					attributeStmt.setInt(2, bean.getPkId());
					attributeStmt.addBatch();
					//数据驱动手工步骤
					stepStmt.setInt(1, bean.getProjectId());
					stepStmt.setInt(2, bean.getPkId());
					stepStmt.addBatch();
				}
				comStmt.setInt(1,bean.getProjectId());
				comStmt.setInt(2,bean.getPkId());
				comStmt.addBatch();
				// Flushes after every 20 beans; for example, 45 beans go as 20, 20 and the last 5
				// after the loop.
				if(count%20==0){
					dictStmt.executeBatch();
					ruleStmt.executeBatch();
					attributeStmt.executeBatch();
					stepStmt.executeBatch();
					comStmt.executeBatch();
				}
			}
			
			dictStmt.executeBatch();
			ruleStmt.executeBatch();
			attributeStmt.executeBatch();
			stepStmt.executeBatch();
			comStmt.executeBatch();
		}finally{
			closeSession(null,dictStmt,null, null);
			closeSession(null,ruleStmt,null, null);
			closeSession(null,attributeStmt,null, null);
			closeSession(null,stepStmt,null, null);
			closeSession(null,comStmt,null, null);
		}
	}
	
	/**
	 * 载入模块的数据约束
	 * @param comId
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public Map<Integer, String> getData(int comId,int projectId) throws SQLException{
		// Maps pk_id to target_field for the component's data-constraint rows, the ones with a
		// non-null target_field, so check points are left out. saveData diffs its input against
		// this map as the stored state.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pk_id,target_field from " + setDatabase(projectId) + ".tc_constraints_rule " +
				"where fk_com_id = ? and project_id = ? and target_field is not null";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, comId);
		ps.setInt(2, projectId);
		rs = ps.executeQuery();
		Map<Integer, String> obj = new HashMap<Integer, String>();
		while(rs.next()){
			obj.put(rs.getInt("pk_id"), rs.getString("target_field"));			
		}
		
		rs.close();
		ps.close();
		closeSession(session);
		return obj;
	}
	
	/**
	 * 保存模块的数据约束
	 * @param paramObj
	 * @return
	 * @throws SQLException 
	 */
	public List<Integer> saveData(JSONObject paramObj) throws SQLException{
		// Synchronises the constraint list in dataArr with the stored rows. Entries whose id
		// already exists become updates and are taken out of dataArr; stored ids that were not
		// sent become deletions; whatever remains in dataArr is inserted. The qualified names
		// comName.field of deleted constraints, and of updated ones flagged isUpdate, go into
		// delCheck so that dependent check points can be cleaned up.
		int projectId = paramObj.getInt("projectId");
		int comId = paramObj.getInt("comId");
		String comName = paramObj.getString("comName");
		JSONArray dataArr = paramObj.getJSONArray("dataArr");
		
		List<JSONObject> upObj = new ArrayList<JSONObject>();//待修改的数据约束
		List<Integer> delObj = new ArrayList<Integer>();//待删除的数据约束
		
		Map<Integer, String> dataMap = getData(comId,projectId);//数据库原有数据
		
		List<String> delCheck = new ArrayList<String>();//待删除被绑定的checkpoint成员数据
		//根据Id把数据分成修改和新增
		for(int i=0;i<dataArr.size();i++){
			JSONObject obj = dataArr.getJSONObject(i);
			// Example: stored {10: a, 11: b} with dataArr [{id 10, isUpdate true}, {id 0}] gives
			// upObj [10] and delCheck [Com.a]. 11 stays in dataMap and becomes a deletion, adding
			// Com.b, and only the id 0 entry is inserted.
			if(dataMap.get(obj.getInt("id"))!=null){
				//修改
				upObj.add(obj);
				if(obj.getBoolean("isUpdate")){
					delCheck.add(comName+"."+dataMap.get(obj.getInt("id")).toString());	
				}
				dataMap.remove(obj.getInt("id"));
				// Removing entry i shifts the next entry down into position i, so i is decremented
				// to visit that entry as well.
				dataArr.remove(i);//修改和新增的list，将修改的偷出来
				i--;
			}
		}
		//剩下的要删除
		for (Map.Entry<Integer, String> entry : dataMap.entrySet()) {
            delCheck.add(comName+"."+entry.getValue());	
            delObj.add(entry.getKey());
        }
		// Reserves as many consecutive ids as there are inserts; dataId is incremented once per
		// inserted row.
		int dataId = syDao.increaseTranLenIndex("tc_com_checks", dataArr.size(), projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		conn.setAutoCommit(false);
		String sql = "insert into " + setDatabase(projectId) + ".tc_constraints_rule " +
				"(pk_id,project_id,fk_com_id,target_field,read_only_marking,default1,description,paramvalue)" +
				" values (?,?,?,?,?,?,?,?)";
		try{
			ps = conn.prepareStatement(sql);
			int index = 1;//确定字段在sql中的位置
			JSONObject obj = null;
			for(int i=0;i<dataArr.size();i++){
				//get方法
				obj = dataArr.getJSONObject(i);
				//set方法
				ps.setInt(index++, dataId++);
				ps.setInt(index++, projectId);
				ps.setInt(index++, comId);
				ps.setString(index++, obj.getString("name"));
				// read_only_marking is 1 for rows saved here, and default1 on the next line stores
				// the 1-based position of the entry among the inserts.
				ps.setInt(index++, 1);
				ps.setInt(index++, i+1);
				ps.setString(index++, obj.getString("desc"));
				ps.setString(index++, obj.getString("value"));
				ps.addBatch();
				index = 1;
			}
			ps.executeBatch();
			ps.close();
			//修改
			if(upObj.size()>0)
				updata(conn, upObj, projectId);
			//删除
			if(delObj.size()>0){
				delData(conn, delObj, projectId);
				//删除对象数据
				delCom_dict(conn, delObj, projectId);
			}
			//删除被绑定的checkpoint成员数据
			if(delCheck.size()>0){
				//删除关联的checkPoint成员
				delCheck(conn,projectId,comId,delCheck);
				//修改关联的checkPoint成员
				updatCheck(conn,projectId,comId,delCheck);
			}
			// All changes commit together. A SQLException rolls them back and is printed, not
			// rethrown, and the method returns null in both cases.
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			e.printStackTrace();
		}
		closeSession(session);
		
		return null;
	}
	
	/**
	 * 数据约束的修改
	 * @param conn
	 * @param dataList
	 * @param projectId
	 * @throws SQLException 
	 */
	public void updata(Connection conn, List<JSONObject> dataList, int projectId) throws SQLException{
		// Batch-updates the name, description and value of each existing constraint, matched by
		// its id within the project. Nothing is committed here.
		PreparedStatement ps = null;
		String sql = "update " + setDatabase(projectId) + ".tc_constraints_rule " +
				"set target_field = ?,description = ?,paramvalue = ?" +
				" where pk_id = ? and project_id = ?";
		ps = conn.prepareStatement(sql);
		JSONObject obj = null;
		for(int i=0;i<dataList.size();i++){
			obj = dataList.get(i);
			//set方法
			ps.setString(1, obj.getString("name"));
			ps.setString(2, obj.getString("desc"));
			ps.setString(3, obj.getString("value"));
			ps.setInt(4, obj.getInt("id"));
			ps.setInt(5, projectId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}
	
	/**
	 * 数据约束的删除
	 * @param conn
	 * @param dataIdList
	 * @param projectId
	 * @throws SQLException 
	 */
	public void delData(Connection conn, List<Integer> dataIdList, int projectId) throws SQLException{
		// Sends the batch whenever i is a positive multiple of 20, that is after the 21st, 41st,
		// and so on id. The final executeBatch sends the rest, so 25 ids go as 21 and 4.
		PreparedStatement ps = null;
		String sql = "delete from " + setDatabase(projectId) + ".tc_constraints_rule where pk_id = ? " +
				"and project_id = " + projectId;
		ps = conn.prepareStatement(sql);
		for(int i=0;i<dataIdList.size();i++){
			ps.setInt(1, dataIdList.get(i));
			ps.addBatch();
			//分批次
			if(i>0 && i%20==0){
				ps.executeBatch();
			}
		}
		ps.executeBatch();
		ps.close();
	}
	
	/**
	 * 检测checkPoint成员关联数据的删除
	 * @param conn
	 * @param projectId
	 * @param comId
	 * @param fieldNames
	 * @throws SQLException 
	 */
	public void delCheck(Connection conn, int projectId, int comId,List<String> fieldNames) throws SQLException{
		// Deletes the component's check points whose condition_field or check_field starts with a
		// deleted or renamed field name. In LIKE each _ matches exactly one character, so
		// Com.a____ matches Com.a plus exactly four more characters: Com.a|0|1 matches, but
		// Com.a|12|1 does not.
		PreparedStatement ps = null;
		String sql = "delete from " + setDatabase(projectId) + ".tc_constraints_rule where project_id = " + projectId +" and " +
				"fk_com_id = " + comId + " and (condition_field like ? or check_field like ?)";
		ps = conn.prepareStatement(sql);
		for(int i=0;i<fieldNames.size();i++){
			ps.setString(1, fieldNames.get(i)+"____");
			ps.setString(2, fieldNames.get(i)+"____");
			ps.addBatch();
			//分批次
			if(i>0 && i%20==0){
				ps.executeBatch();
			}
		}
		ps.executeBatch();
		ps.close();
		
	}
	
	/**
	 * 检测checkPoint成员关联数据的修改
	 * @param conn
	 * @param projectId
	 * @param comId
	 * @param fieldNames
	 * @throws SQLException 
	 */
	public void updatCheck(Connection conn, int projectId, int comId,List<String> fieldNames) throws SQLException{
		// Check points whose con_value or res_value equals a removed field name keep their row,
		// but both value indexes are set to -1. getRestrictionInfoByScript reads -1 as having no
		// value time id.
		PreparedStatement ps = null;
		String sql = "update " + setDatabase(projectId) + ".tc_constraints_rule set con_value_index =-1,res_value_index =-1" +
				" where project_id = " + projectId +" and fk_com_id = " + comId + " and (con_value = ? or res_value = ?)";
		ps = conn.prepareStatement(sql);
		for(int i=0;i<fieldNames.size();i++){
			ps.setString(1, fieldNames.get(i));
			ps.setString(2, fieldNames.get(i));
			ps.addBatch();
			//分批次
			if(i>0 && i%20==0){
				ps.executeBatch();
			}
		}
		ps.executeBatch();
		ps.close();
		
	}
	
	
	/**
	 * 删除对象数据
	 * @param conn
	 * @param dataIdList
	 * @param projectId
	 * @throws SQLException 
	 */
	public void delCom_dict(Connection conn, List<Integer> dataIdList, int projectId) throws SQLException{
		// Removes the dictionary links of deleted constraints. saveData calls it after delData on
		// the same connection, inside the same uncommitted transaction.
		PreparedStatement ps = null;
		String sql = "delete from " + setDatabase(projectId) + ".com_dict_relation where fk_data_id = ? and project_id = " + projectId;
		ps = conn.prepareStatement(sql);
		for(int i=0;i<dataIdList.size();i++){
			ps.setInt(1, dataIdList.get(i));
			ps.addBatch();
			//分批次
			if(i>0 && i%20==0){
				ps.executeBatch();
			}
		}
		ps.executeBatch();
		ps.close();
	}
	
	/**
	 * 按属性值查找语句块
	 * @param paramObj
	 * @return
	 * @throws Exception 
	 */
	public List getComByAttValue(Object paramObj) throws Exception{
		// Builds one component search from the optional comName and version filters and from the
		// module ids matched by attribute values. Either text filter adds type = 2 and a
		// contains-match parameter, and the ids are appended literally as pk_id in(...). Rows are
		// copied into fresh ComponentBean objects field by field.
		JSONObject objMap = (JSONObject) paramObj;
		Integer projectId = objMap.getInt("projectId");
		List<Integer> idList = getAttributeValue(paramObj,projectId);
		
		List<ComponentBean> comList = new ArrayList<ComponentBean>();//存放component对象的组
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> params = new ArrayList<String>();//like条件的参数值
		String sql = "select * from " + setDatabase(projectId) + ".component where PROJECT_ID = " + objMap.get("projectId");
		if(objMap.get("comName")!=null && !"".equals(objMap.get("comName"))){
			sql += " and type = 2 and MODULENAME like ?";
			params.add("%" + objMap.get("comName").toString() + "%");
		}
		if(objMap.get("version")!=null && !"".equals(objMap.get("version"))){
			sql += " and type = 2 and VERSION like ?";
			params.add("%" + objMap.get("version").toString() + "%");
		}
		// Only empty strings trigger this shortcut, because a null value is not equal to the empty
		// string. getAttributeValue has already run by this point.
		if("".equals(objMap.get("version")) && "".equals(objMap.get("comName")) && idList.size()==0){
			closeSession(session);
			return comList;
		}
		if(idList.size()>0){
			// Example: ids 4 and 7 append and pk_id in(4,7) after the other conditions.
			sql += " and pk_id in";
			for(int i=0;i<idList.size();i++){
				if(i==0)
					sql += "(" + idList.get(i);
				else
					sql += "," + idList.get(i);
			}
			sql += ")";
		}
		ps = conn.prepareStatement(sql);
		for(int i=0;i<params.size();i++){
			ps.setString(i+1, params.get(i));
		}
		rs = ps.executeQuery();
		ComponentBean com = null;
		while(rs.next()){
			com = new ComponentBean();
			com.setPkId(rs.getInt("pk_id"));
			com.setRootName(rs.getString("ROOTNAME"));
			com.setGroupName(rs.getString("GROUPNAME"));
			com.setName(rs.getString("MODULENAME"));
			com.setDescription(rs.getString("DESCRIPTION"));
			com.setScriptName(rs.getString("SCRIPTNAME"));
			com.setDataName(rs.getString("DATANAME"));
			com.setVersion(rs.getString("VERSION"));
			com.setParentId(rs.getInt("parent_id"));
			com.setLevel(rs.getInt("level"));
			com.setType(rs.getInt("type"));
			comList.add(com);
		}
		rs.close();
		ps.close();
		closeSession(session);
		return comList;
	}
	
	/**
	 * 属性查找语句块
	 * @param paramObj
	 * @param projectid
	 * @return
	 * @throws SQLException 
	 */
	public List<Integer> getAttributeValue(Object paramObj, Integer projectid)throws SQLException{
		// Returns no ids when attValue is empty. Otherwise every entry adds one ab_value like ?
		// term, bound below to the entry's value plus a trailing %, so values match by prefix. The
		// ids come from fk_module_id of the grouped subquery.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;		
		List<Integer> idList = new ArrayList<Integer>();
		JSONObject objMap = (JSONObject) paramObj;
		
		JSONArray attValueList = objMap.getJSONArray("attValue");
		if(attValueList.size()==0){
			closeSession(session);
			return idList;
		}
		String sql = "select a.fk_module_id from (SELECT fk_module_id,count(fk_attribute_id) cout FROM " + setDatabase(projectid) + ".attributevalue a where ";
		if(attValueList.size()>0){
			for(int i=0;i<attValueList.size();i++){
				if(i==0){
					sql += " ab_value like ?";
				}else{
					sql += " or ab_value like ?";
				}
			}
			sql += " and projectId = 1 group by fk_module_id) a where a.cout = 2";
		}
		
		ps = conn.prepareStatement(sql);
		JSONObject obj = null;
		for(int i=0;i<attValueList.size();i++){
			obj = attValueList.getJSONObject(i);
			ps.setString(i+1, obj.getString("value") + "%");
		}
		rs = ps.executeQuery();
		while(rs.next()){
			idList.add(rs.getInt("fk_module_id"));
		}
		
		rs.close();
		ps.close();
		closeSession(session);
		return idList;
		
	}
	
	/**
	 * 判断检测点的名称(checkName)是否在此数据域内已经存在
	 * @param projectId
	 * @param comId
	 * @param oldName
	 * @param newName
	 * @return
	 * @throws SQLException
	 */
	public boolean isExistCheckName(int projectId, int comId, String oldName, String newName) throws SQLException{
		// Counts other check points of the component named newName, excluding rows named oldName,
		// so renaming a check to its own name finds no clash. For example, old A and new A give
		// check_name <> A and = A, which counts 0. A SQLException makes the result true instead of
		// false.
		boolean isExist = false;

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try{
			session = openSession();
			conn = session.connection();
			String sqlStr = "select count(*) from "+setDatabase(projectId)+".tc_constraints_rule where project_id = ?" +
					" and fk_com_id = ? and check_name is not null and check_name <> ? and check_name = ?";
			log.debug(sqlStr);
			ps = conn.prepareStatement(sqlStr);
			ps.setInt(1, projectId);
			ps.setInt(2, comId);
	        ps.setString(3, oldName);
	        ps.setString(4, newName);
	        rset = ps.executeQuery();
	        if(rset.next()){
	        	if(rset.getInt(1)>0){
	        		isExist = true;
	        	}
	        }
		}catch(SQLException e){
			e.printStackTrace();
			conn.rollback();
			isExist = true;
			log.debug(e.getMessage());
		}finally{
			closeSession(rset, ps, conn, session);
		}
		
		return isExist;
	}
	
	/**
	 * 保存检测点
	 * @param cm
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	public boolean storeCheck(ConstraintsModel cm,Integer projectId) throws SQLException{
		// Binds pk_id as 0 for every new check point, then storeCheckInfo writes the row in its
		// own transaction.
		boolean isStore = false;
		cm.setConsId(0);
		isStore = storeCheckInfo(cm, projectId);
		return isStore;
	}
	
	/**
	 * 添加检测点
	 * @param cm
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	private boolean storeCheckInfo(ConstraintsModel cm,Integer projectId) throws SQLException{
		
		// Column mapping: targetField goes into check_name, and check_value into res_value. Any
		// exception is rolled back, logged and turned into false, so callers see a failure only
		// through the return value.
		boolean isStore = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("insert into ")
			.append(setDatabase(projectId)).append(".tc_constraints_rule")
			.append("(pk_id,fk_com_id,project_id,check_name,condition_field,con_value,con_value_index,")
			.append("check_field,res_value,res_value_index,hasCondition) values(?,?,?,?,?,?,?,?,?,?,?)");
		try{
			log.debug("sql:" + sqlStr);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sqlStr.toString());
			pstmt.setInt(1, cm.getConsId());
			pstmt.setInt(2, cm.getComsId());
			pstmt.setInt(3, projectId);
			pstmt.setString(4, cm.getTargetField());
			pstmt.setString(5, cm.getConditionField());
			pstmt.setString(6, cm.getCon_Value());
			pstmt.setInt(7, cm.getCon_value_index());
			pstmt.setString(8, cm.getCheckField());
			pstmt.setString(9, cm.getCheck_value());
			pstmt.setInt(10, cm.getRes_value_index());
			pstmt.setInt(11, cm.getHasCondition());
			pstmt.execute();
			conn.commit();
			isStore = true;
		}catch(Exception e){
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		
		return isStore;
	}
	
	
	/**
	 * 修改检测点
	 * @param cm
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public boolean updateCheckInfo(ConstraintsModel cm,int projectId) throws  Exception {
		
		// Uses the same column mapping as storeCheckInfo and matches the row by pk_id, component
		// and project. Failures are logged at debug level and reported as false, with no explicit
		// rollback.
		boolean isUpdate = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String upSql = "update "+setDatabase(projectId)+".tc_constraints_rule set check_name=?,condition_field=?,con_value=?," +
				"check_field=?,res_value=?,con_value_index=?,res_value_index=?,hasCondition=?"+
				" where pk_id=? and fk_com_id=? and project_id=?";
		
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(upSql);
			pstmt.setString(1, cm.getTargetField());
			pstmt.setString(2, cm.getConditionField());
			pstmt.setString(3, cm.getCon_Value());
			pstmt.setString(4, cm.getCheckField());
			pstmt.setString(5, cm.getCheck_value());
			pstmt.setInt(6, cm.getCon_value_index());
			pstmt.setInt(7, cm.getRes_value_index());
			pstmt.setInt(8, cm.getHasCondition());
			pstmt.setInt(9, cm.getConsId());
			pstmt.setInt(10, cm.getComsId());
			pstmt.setInt(11, projectId);
			pstmt.execute();
			conn.commit();
			isUpdate = true;
		}catch(Exception e){
			log.debug("sql:" + upSql);
			log.debug(e.getMessage());
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		return isUpdate;
	}
	
	
	/**
	 * 保存手工驱动步骤信息
	 * @param com1
	 * @param detail
	 * @param projectId
	 * @throws Exception
	 */
	public void saveManualComponent(Integer com1,String detail[][],Integer projectId) throws Exception{
		// Replaces all manual steps of the component, all committed together. The old rows are
		// deleted, then each detail row is inserted with seq i+1, project id, component id and its
		// first three strings. Each detail row needs at least three entries.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String delsql = "delete from "+setDatabase(projectId)+".manualcomponent where comId = ? and project_id = ?";
			pstmt = conn.prepareStatement(delsql);
			pstmt.setInt(1,com1);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			pstmt.close();
			String sql = "insert into "+setDatabase(projectId)+".manualcomponent values (?,?,?,?,?,?)";
			log.debug("sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			for(int i=0;i<detail.length;i++){
               String[] tmp = detail[i];
               pstmt.setInt(1, i+1);
               pstmt.setInt(2, projectId);
               pstmt.setInt(3, com1);
               pstmt.setString(4, tmp[0]);
               pstmt.setString(5, tmp[1]);
               pstmt.setString(6, tmp[2]);
               pstmt.addBatch();
               // Sends the batch when i is a positive multiple of 10, that is after the 11th,
               // 21st, and so on row; the remainder goes after the loop.
               if(i>0 && i%10==0)
                  pstmt.executeBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	
	/**
	 * 更新数据约束的描述和只读标记
	 * @param dataList
	 * @param projectId
	 * @throws SQLException
	 */
	public void updateComponentData(List<ComponentData> dataList, Integer projectId) throws SQLException{
		// Batch-updates the description and read_only_marking of constraint rows, matched by pk_Id
		// alone, then commits.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			session = openSession();
			conn = session.connection();
			String sql = "update "+setDatabase(projectId)+".tc_constraints_rule set description=?,read_only_marking=? where pk_Id=?";
			pstmt = conn.prepareStatement(sql);
			for(ComponentData data:dataList){
				pstmt.setString(1, data.getDescription());
				pstmt.setInt(2, data.getReadType());
				pstmt.setInt(3, data.getPkId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 获取脚本的检测点(methodtype 约束)
	 */
	@Override
	public List<TCDRestrictionBean> getRestrictionInfoByScript(int pid, String cid, List<String> udbList, String lang) 
				throws SQLException {
		
		// Turns the component's check points, the rule rows with a null target_field and a
		// check_name, into TCDRestrictionBean objects. condition_field and check_field are parsed
		// as name|index|command: the index picks a time id from udbList, and the command is parsed
		// as an int. A stored value index of -1 means no value time id, and udbList must be long
		// enough for every stored index.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		String value = null;//国际化字符
		
		List<TCDRestrictionBean> result = new ArrayList<TCDRestrictionBean>();
		
		String sql = "SELECT t.condition_field, t.con_value, t.check_field, t.res_value, " +
				"t.check_name, t.con_value_index, t.res_value_index, t.hasCondition FROM "+setDatabase(pid)+
				".tc_constraints_rule t where project_id=? and fk_com_id = ? and target_field is null";
		
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			Object [] params = new Object[] {
				pid,
				cid
			};
			setParameter(params, ps);
			res = ps.executeQuery();
			while(res.next()){
				String res_desc = res.getString("check_name");
				if(res_desc==null){
					continue;
				}
				TCDRestrictionBean info = new TCDRestrictionBean();
				info.setRes_desc(res_desc);
				
				// This localized label is overwritten by TC before the bean is added, so every
				// returned bean has TC as its from value.
				value = TCLang.getString("componentDao.this.setDatabase(projectId)", lang);
				info.setFrom(value);
				int condition = res.getInt("hasCondition");
				
				
				//取出主表数据
				if(condition == 0){
					info.setHasCondition(true);
				}else {
					info.setHasCondition(false);
				}
				String temp = null;
				String[] arr = null;
				// Example: condition_field Amount|2|1, split by Utils.split on |, sets con_name
				// Amount, con_name_timeId to udbList.get(2) and con_command 1.
				if(info.isHasCondition()){
					temp = res.getString("condition_field");
					if(temp!=null&&!temp.equals("")){
						arr = Utils.split(temp, "|");
						info.setCon_name(arr[0]);

						int nameIndex = Integer.parseInt(arr[1]);
						info.setCon_command(Integer.parseInt(arr[2]));
					
						//设置name的Id值
						info.setCon_name_timeId(udbList.get(nameIndex));
						info.setCon_value(res.getString("con_value"));
						int con_Values_Index = res.getInt("con_value_index");
						if(con_Values_Index==-1){
							info.setCon_value_timeId(null);
						}else{
							//这里list的下标是对应的
							info.setCon_value_timeId(udbList.get(con_Values_Index));
						}
					}
				}else{
					if(temp!=null)
					info.setCon_name(temp);
				}
				// check_field is parsed for every row, so every check point needs one in the same
				// name|index|command form.
				temp = res.getString("check_field");
				arr = Utils.split(temp, "|");
				info.setRes_name(arr[0]);
				int res_name_index = Integer.parseInt(arr[1]);
				info.setRes_name_timeId(udbList.get(res_name_index));
				
				info.setRes_command(Integer.parseInt(arr[2]));
				info.setRes_value(res.getString("res_value"));
				int res_Value_index = res.getInt("res_value_index");
				
				if(res_Value_index==-1){
					info.setRes_value_timeId(null);
				}else{
					info.setRes_value_timeId(udbList.get(res_Value_index));
				}
				
				info.setFrom("TC");
				result.add(info);
				
			}
			return result;
		} finally {
			closeSession(res, ps, conn, session);
		}
		
	
	}

	/**
	 * 设置sql语句中的参数
	 * @param params
	 * @param ps
	 * @throws SQLException 
	 */
	private void setParameter(Object[] params, PreparedStatement ps) throws SQLException{
		// Binds params to placeholders 1, 2 and so on, in array order, with setObject. A null or
		// empty array binds nothing.
		if(params!=null && params.length>0){
			for(int i=0;i<params.length;i++){
				ps.setObject(i+1, params[i]);
			}
		}
	}
	
	/**
	 * 删除拷贝的方法引用
	 * @param pkIdList
	 * @param projectId
	 * @throws SQLException 
	 */
	public void deleteCopyQuote(List<Integer> pkIdList,Integer projectId) throws SQLException{
		// Skips entries equal to 0; the remaining relation rows are deleted in one batch and
		// committed. A failure rolls back and is rethrown.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			//pkIdList里面包含方法引用，删除方法引用
			session = openSession();
			conn = session.connection();
			String sqlStr = "delete from "+setDatabase(projectId)+ ".com_dict_relation where pk_id=?";
			pstmt = conn.prepareStatement(sqlStr);
			for(Integer pkId:pkIdList){
				if(pkId==0) continue;
				pstmt.setInt(1, pkId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		
	}
	
	/**
	 * Lists the value rows of one dictionary item, the same tc_data_value rows that
	 * itemsValueByItemsId joins into text, with pk_id as the time id.
	 */
	public List<DataBean> getDataBeans(int itemId,Integer projectId) throws SQLException{
		
		List<DataBean> datBeanList = new ArrayList<DataBean>();
		String sql = "SELECT * FROM " + setDatabase(projectId.intValue()) + ".tc_data_value where fk_items_id=? ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		DataBean data = null;
		try{
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, itemId);
			res = pstmt.executeQuery();
			while(res.next()){
				data = new DataBean();
				data.setDataValue(res.getString("items_value"));
				data.setDataValueType(res.getInt("value_type"));
				data.setTimeId(res.getString("pk_id"));
				datBeanList.add(data);
			}
			return datBeanList;
			
		}catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(res, pstmt, conn, session);
		}
		
	}
	
	/**
	 * Builds a two-level dictionary tree. Ordering by parentId brings the roots, parentId 0,
	 * first; each root goes into both the result and the map, and a later row is attached to its
	 * root's child list. Rows whose parent is not a root are skipped, so deeper levels never
	 * appear.
	 */
	public List<TCDDataDict> getDataDictionary(int projectId) throws SQLException {
		List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();
		String sql = "SELECT * FROM " + setDatabase(projectId) + ".tc_data_dict dict where project_id=? order by parentId ;";

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataDict tdict = null;
		TCDDataDict parentNode = null;
		int parentId = -1;

		Map<Integer, TCDDataDict> allDataMap = new HashMap<Integer, TCDDataDict>();
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			res = pstmt.executeQuery();
			while (res.next()) {
				tdict = new TCDDataDict();
				parentId = res.getInt("parentId");
				if (parentId == 0) {
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					dictList.add(tdict);
					allDataMap.put(tdict.getId(), tdict);
				} else {
					parentNode = allDataMap.get(parentId);
					if (parentNode == null)
						continue;
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					parentNode.getDictList().add(tdict);
				}
			}
			return dictList;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}
	}
	
	/**
	 * Because AND binds tighter than OR, the SQL evaluates as (project_id and pk_id) or parentId,
	 * so children are selected by parentId alone. A root pk_id returns that root with its children
	 * attached, for example root 5 with rows 8 and 9 under it. A non-root pk_id returns null,
	 * because its parent is not fetched and its row is skipped.
	 */
	public TCDDataDict getDataDictionary(int projectId,int pk_id) throws SQLException {
		List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();
		String sql = "SELECT * FROM " + setDatabase(projectId) + ".tc_data_dict dict where project_id= ? "
		           + "and pk_id = ? or parentId = ? order by parentId ;";

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataDict tdict = null;
		TCDDataDict parentNode = null;
		TCDDataDict current = null;

		int parentId = -1;

		Map<Integer, TCDDataDict> allDataMap = new HashMap<Integer, TCDDataDict>();
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, pk_id);
			pstmt.setInt(3, pk_id);
			res = pstmt.executeQuery();
			while (res.next()) {
				tdict = new TCDDataDict();
				parentId = res.getInt("parentId");
				if (parentId == 0) {
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					dictList.add(tdict);
					allDataMap.put(tdict.getId(), tdict);
				} else {
					parentNode = allDataMap.get(parentId);
					if (parentNode == null)
						continue;
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					parentNode.getDictList().add(tdict);
				}
				if(tdict.getId()==pk_id){
					current = tdict;
				}
			}
			return current;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}
	}

	/**
	 * Lists the data items of one dictionary by fk_dict_id; the project id only selects the
	 * schema.
	 */
	public List<TCDDataItem> getDataItems(int dataDictId,Integer projectId) throws SQLException {
		List<TCDDataItem> dataItem = new ArrayList<TCDDataItem>();
		String sql = "SELECT * FROM " + setDatabase(projectId.intValue()) + ".tc_data_items where fk_dict_id=? ;";

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataItem item = null;

		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, dataDictId);
			res = pstmt.executeQuery();
			while (res.next()) {
				item = new TCDDataItem();
				item.setId(res.getInt("pk_id"));
				item.setDataItemName(res.getString("data_items_name"));
				item.setDateItemDesc(res.getString("data_items_desc"));
				dataItem.add(item);
			}
			return dataItem;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}

	}

	/**
	 * Returns null, not an empty list, when no data port matches. A non-empty name adds a
	 * contains-match on name.
	 */
	public List<DataPoolBeanVo> loadDataPortTree(String name,int projectId) throws SQLException {
		List<DataPoolBeanVo> list = null;
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String sqlStr = "select pk_id,name,remark,useType from "+setDatabase(projectId)+".tc_dataport where project_id="+String.valueOf(projectId);
			boolean hasName = name!=null&&!name.equals("");
			if(hasName){
				sqlStr=sqlStr.concat(" and name like ?");
			}
			stmt = conn.prepareStatement(sqlStr);
			if(hasName){
				stmt.setString(1, "%"+name+"%");
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				DataPoolBeanVo dpb = new DataPoolBeanVo();
				dpb.setId(rset.getString("pk_id"));
				dpb.setName(rset.getString("name"));
				dpb.setReMark(rset.getString("remark"));
				dpb.setUseType(rset.getInt("useType"));
				if(list==null){
					list = new ArrayList<DataPoolBeanVo>();
				}
				list.add(dpb);
			}
			return list;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}
	
	/**
	 * Returns null when the data port has no columns. Columns are read by position, 1 as seq and 2
	 * as name, in result order.
	 */
	public List<DataPortColumn> getDataPortColumn(int dpId,int projectId) throws SQLException {
		List<DataPortColumn> columnList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		//pk_id int(11) NOT NULL auto_increment,project_id int(11) NOT NULL,fk_dp_Id int(11) NOT 
		//NULL,column_name varchar(100),column_remark varchar(200),column_Seq int(11)
		String sqlStr = "SELECT column_Seq,column_name FROM "+setDatabase(projectId)+".tc_dp_columns where projectId = ? and fk_dp_Id = ?";
		try{
			
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,dpId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(columnList==null){
					columnList = new ArrayList<DataPortColumn>();
				}
				DataPortColumn dpc = new DataPortColumn();
				dpc.setColumnName(rset.getString(2));
				dpc.setColumnSeq(rset.getInt(1));
				columnList.add(dpc);
			}
		}catch(SQLException e){
			log.info("Sql:"+sqlStr);
			throw e;
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return columnList;
	}
	
	/**
	 * 删除检测点
	 * @param consIdList
	 * @param comsId
	 * @param projectId
	 * @throws Exception
	 */
	public void deleteCheckInfo(List<Integer> consIdList, int comsId,
			int projectId) throws Exception{
		// Deletes the listed check points of one component in a single batch and commits; errors
		// are logged and rethrown.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String delSql = "delete from "+setDatabase(projectId)+".tc_constraints_rule where pk_id=? and fk_com_id=? and project_id=?";
	
		log.debug("sql:" + delSql);
		try{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(delSql);
			for(Integer consId:consIdList){
				pstmt.setInt(1, consId);
				pstmt.setInt(2, comsId);
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}catch(Exception e){
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * 判断name组件名或者节点名是否在数据库中存在
	 * @param name
	 * @param oldName
	 * @return
	 */
	public boolean isCompenentExit(String name, String oldName, int type, Connection conn,Integer projectId){
		
		// Type 1 checks group names and other types check module names, in each case ignoring rows
		// that still carry oldName, so an unchanged name never counts as a clash. The second query
		// has no schema prefix and reads from the connection's current catalog. SQL errors are
		// printed and yield false.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean flag = false;
		try{
			if(type==1){
				sqlstr = "select groupname from "+setDatabase(projectId.intValue())+".component where project_Id = '"+projectId+"' and groupname = ? and groupname <> ?";
			}else{
				sqlstr = "select groupname from component where project_Id = "+projectId+" and modulename = ? and modulename <> ?";
			}
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setString(2, oldName);
			log.debug("sql:" + sqlstr);
			rset = pstmt.executeQuery();
			if(rset!=null && rset.next()){
				flag = true;
			}
		}catch(SQLException se){
			se.printStackTrace();
		}finally{
			try{
				rset.close();
			}catch(Exception e){
				
			}
			try{
				pstmt.close();
			}catch(Exception e){
				
			}
		}
		return flag;
		
	}
	
	
	/**
	 * 根据组件的id和项目id查找component
	 * @param comId
	 * @param conn
	 * @param projectId
	 * @return
	 */
	public ComponentTreeNode getComponentByComId(String comId, Connection conn,Integer projectId){
		
		// Returns null when the id is not found in the project or a SQL error occurs. runnerid
		// feeds both the runner id and the WL type, and scriptname feeds both the script name and
		// the upload script name. The caller keeps ownership of conn.
		String sql = null;
		ComponentTreeNode moduleNode = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try{
			sql = "select pk_id,RUNNERID,GROUPNAME,MODULENAME,DESCRIPTION,SCRIPTNAME,DATANAME,VERSION,extend_com_Id,parent_id,level,type,tier from "+setDatabase(projectId)+".component where pk_id = ? and project_Id = "+projectId;
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, comId);
			log.info("sql:" + sql);
			rset = stmt.executeQuery();
			if(rset.next()){
				moduleNode = new ComponentTreeNode(rset.getString("modulename"));
				moduleNode.setComId(rset.getInt("pk_id"));
				moduleNode.setExtendCompId(rset.getInt("extend_com_Id"));
				moduleNode.setRunnerId(rset.getInt("runnerid"));
				moduleNode.setWLType(rset.getInt("runnerid"));
				moduleNode.setDescription(rset.getString("description"));
				moduleNode.setVersion(rset.getString("version"));
				String scriptname = rset.getString("scriptname");
				moduleNode.setScriptName(scriptname);
				moduleNode.setDataName(rset.getString("DATANAME"));
				moduleNode.setUploadScriptName(scriptname);
			}
		}catch(SQLException se){
			se.printStackTrace();
		}finally{
			try{
				rset.close();
				stmt.close();
			}catch(Exception e){
				
			}
		}
		return moduleNode;
	}
	/**
	 * 根据模块projectId和模块id读取tc_constraints_rule
	 * @param conn
	 * @param projectId
	 * @param comId
	 * @return
	 * @throws SQLException
	 */
	public List<ConstraintsModel> getComChecksInfo(Connection conn,int projectId,int comId) throws SQLException{
		// Lists every rule row of the component, data constraints and check points alike, with
		// only pk_id and target_field filled. target_field is null for check points.
		ArrayList<ConstraintsModel> checkList = new ArrayList<ConstraintsModel>();
		String sql = null;
		Statement stmt = null;
		ResultSet rset = null;
		try{
			stmt = conn.createStatement();
			sql = "select pk_id,target_field from "+setDatabase(projectId)+".tc_constraints_rule where fk_com_id ="+"'"+comId+"'"+" and project_id = "+projectId;
			log.debug("sql:" + sql);
			rset = stmt.executeQuery(sql);
			ConstraintsModel cm = null;
			while(rset.next()){
				cm = new ConstraintsModel();
				cm.setConsId(rset.getInt("pk_id"));
				cm.setFiledName(rset.getString("target_field"));
				checkList.add(cm);
			}
		}finally{
			try{
				stmt.close();
				rset.close();
			}catch(Exception e){}
		}
		return checkList;
	}

	/**
	 * 通过脚本第一次导入控件时，把参数导入到数据池中: 每个脚本参数一个 Argument ("caseName.参数名")；
	 * 组件无脚本数据时返回 null。
	 */
	public List<Argument> getComponentData(String caseName, int com_pkId, int projectId) throws SQLException {
		// Reuses the three-argument getScriptData on a fresh connection. Each row becomes an
		// Argument with value slot 1, description slot 3 and assignment caseName.null; slot 2 is
		// not used.
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			List<String[]> list = getScriptData(com_pkId, projectId, conn);
			if (list == null || list.isEmpty()) {
				return null;
			}
			List<Argument> argList = new ArrayList<Argument>();
			for (String[] values : list) {
				Argument arg = new Argument(4, caseName.concat(".").concat(values[0]));
				arg.setValue(values[1]);
				arg.setAssign(caseName.concat(".null"));
				arg.setDesc(values[3]);
				argList.add(arg);
			}
			return argList;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 父控件下的子控件; 没有子控件时返回 null。
	 */
	public List<ComponentBean> getChildrenByParentId(Integer parentId, Integer projectId) throws SQLException {
		// Maps rows with CommanDAO.getComponentBean straight from the result set, without
		// Hibernate, and returns them in database order.
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<ComponentBean> list = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement("select * from " + setDatabase(projectId) + ".component p where p.parent_id = ? and p.project_id = ?");
			pstmt.setInt(1, parentId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<ComponentBean>();
				}
				list.add(CommanDAO.getComponentBean(rset));
			}
			return list;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}
}
