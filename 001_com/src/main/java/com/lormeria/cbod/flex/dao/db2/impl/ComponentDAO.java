/*
 * Reads and writes component data in per-project tables whose names are prefixed by
 * setDatabase(projectId). The tables are the component tree, tc_constraints_rule (whose rows act
 * as script fields when target_field is set and as checkpoints when check_name is set),
 * com_dict_relation links, manualcomponent steps, attribute values, and the data dictionary and
 * data port tables. Most public methods open a session, work on its JDBC connection and close it
 * in a finally block. Methods that take a Connection leave commit and closing to the caller. Most
 * multi-table writes run as one transaction, and new keys come from syDao counters or from
 * max(PK_ID)+1.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ralrivo.tc.testcase.Argument;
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
import java.util.ArrayList;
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
 * Implements IComponentDAO on top of the inherited openSession, closeSession and setDatabase
 * helpers and the static CommanDAO.getComponentBean row mapper. No state is kept between calls
 * apart from the syDao counter service and the logger.
 */
public class ComponentDAO extends CommanDAO implements IComponentDAO {

	/**
	 * Counter service that save, both saveLeaf overloads and saveData ask for new component or
	 * rule keys before they insert.
	 */
	protected ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	Logger log = Logger.getLogger(ComponentDAO.class);

	/**
	 * Loads one component by key and project with bound parameters, and returns null when no row
	 * matches. Unlike findBeanById it does not read extend_com_id. Its finally passes only the
	 * session to closeSession.
	 */
	public ComponentBean getComponentById(Integer comId, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String qstr = null;
		ComponentBean bean = null;
		try {
			session = openSession();
			conn = session.connection();
			qstr = "select pk_id,runnerid,modulename,scriptname,dataname,parent_id,level,type,tier from "
					+ setDatabase(projectId)
					+ ".Component p where p.pk_Id = ? and p.project_Id = ?";
			pstmt = conn.prepareStatement(qstr);
			pstmt.setInt(1, comId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				bean = new ComponentBean();
				bean.setPkId(rset.getInt("pk_id"));
				bean.setRunnerId(rset.getInt("runnerid"));
				bean.setName(rset.getString("modulename"));
				bean.setScriptName(rset.getString("scriptname"));
				bean.setDataName(rset.getString("dataname"));
				bean.setParentId(rset.getInt("parent_id"));
				bean.setLevel(rset.getInt("level"));
				bean.setType(rset.getInt("type"));
				bean.setTier(rset.getString("tier"));
				bean.setProjectId(projectId);
			}
		} finally {
			closeSession(session);
		}
		return bean;
	}

	/**
	 * Lists the direct children of a component, each row mapped by CommanDAO.getComponentBean. The
	 * list is created on the first row, so a parent with no children yields null rather than an
	 * empty list.
	 */
	public List<ComponentBean> getChildrenByParentId(Integer parentId,
			Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<ComponentBean> list = null;
		String qstr = "";
		try {
			session = openSession();
			conn = session.connection();
			qstr = "select * from " + setDatabase(projectId)
					+ ".component p where p.parent_Id = ? and p.project_Id = ?";
			pstmt = conn.prepareStatement(qstr);
			pstmt.setInt(1, parentId);// 父控件id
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

	/**
	 * 获取脚本需要的 字段id,字段名,字段值,黑白名单，有效性,存储方式，关联对象,日期类 时,分,秒,年,月,日,其中:格式转换,时区转换
	 */

	public List<String[]> getScriptData(int com_pkId, int projectId,
			String lang) throws SQLException {
		// Builds the script-field rows for a component on one connection. It gets the arrays from
		// the overload that takes a Connection, then queryByDataId fills slots 5 to 9 from
		// com_dict_relation on that same connection before closeSession runs.
		List<String[]> vc = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			vc = getScriptData((Integer) com_pkId, (Integer) projectId, conn);
			queryByDataId(vc, conn, projectId, lang);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return vc;
	}

	/**
	 * For each array in vc, reads the com_dict_relation row keyed by tmp[4], parsed as an int. It
	 * writes the dictionary name, item id, check mode and relation key into slots 5 to 8, turning
	 * each null into an empty string. Every array therefore needs at least ten slots. Arrays with
	 * no matching row keep those slots unchanged. One prepared statement serves all arrays, with
	 * both parameters rebound on each pass.
	 */
	public void queryByDataId(List<String[]> vc, Connection conn,
			Integer projectId, String lang) throws SQLException {
		String sql = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			sql = "select dict_itemsName,dict_itemsId,checkMode,pk_id,itemsValue from "
					+ setDatabase(projectId)
					+ ".com_dict_relation "
					+ "where fk_data_id =? and project_id=?";
			log.debug(sql);
			pstmt = conn.prepareStatement(sql);
			for (String[] tmp : vc) {
				pstmt.setInt(1, Integer.parseInt(tmp[4]));
				pstmt.setInt(2, projectId);
				rset = pstmt.executeQuery();
				if (rset.next()) {
					tmp[5] = StringUtil.checkIsNullReturnDefault(
							rset.getString("dict_itemsName"), "");
					tmp[6] = StringUtil.checkIsNullReturnDefault(
							rset.getString("dict_itemsId"), "");
					tmp[7] = StringUtil.checkIsNullReturnDefault(
							rset.getString("checkMode"), "");
					tmp[8] = StringUtil.checkIsNullReturnDefault(
							rset.getString("pk_id"), "");
					// When checkMode is "quote", the value text is built live from tc_data_value
					// through itemsValueByItemsId using the linked item id. Otherwise the stored
					// itemsValue column is used. In both cases conversionType relabels the keys
					// for the requested language.
					if ("quote".equals(rset.getString("checkMode"))) {
						tmp[9] = StringUtil.checkIsNullReturnDefault(
								conversionType(itemsValueByItemsId(conn,
										rset.getInt("dict_itemsId"), projectId), lang),
								"");
					} else {
						tmp[9] = StringUtil.checkIsNullReturnDefault(
								conversionType(rset.getString("itemsValue"), lang),
								"");
					}
				}
			}
		} finally {
			// Only the statement and the last result set are closed here; the caller's connection
			// stays open.
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * Relabels a comma list of key=value pairs for display. Key "0" becomes the TCLang text for
	 * componentDao.border, key "1" the text for componentDao.invalidate, and any other key the
	 * text for componentDao.inner. Values pass through unchanged, and commas are rebuilt only
	 * between pairs, so "0=5,2=9" becomes border-text=5,inner-text=9. Null or empty input gives an
	 * empty string. A pair with no "=" has no keyValueArr[1] and ends in an index error.
	 */
	public String conversionType(String value, String lang) {
		String newValue = "";
		String langValue = null;
		if (value != null && !"".equals(value)) {
			String[] objArr = value.split(",");
			String[] keyValueArr = (String[]) null;
			for (int i = 0; i < objArr.length; i++) {
				keyValueArr = objArr[i].split("=");
				if (keyValueArr[0].equals("0")) {
					langValue = TCLang.getString(
							"componentDao.border", lang);
					keyValueArr[0] = langValue;
				} else if (keyValueArr[0].equals("1")) {
					langValue = TCLang.getString(
							"componentDao.invalidate", lang);
					keyValueArr[0] = langValue;
				} else {
					langValue = TCLang.getString("componentDao.inner",
							lang);
					keyValueArr[0] = langValue;
				}
				if (i == 0) {
					newValue = newValue + keyValueArr[0] + "=" + keyValueArr[1];
				} else {
					newValue = newValue + "," + keyValueArr[0] + "="
							+ keyValueArr[1];
				}
			}
			return newValue;
		}
		return newValue;
	}

	/**
	 * 
	 * <p>
	 * 功能描述：通过关联对象的id查找存储方式和字段值<br>
	 * </p>
	 * 
	 * @param conn
	 * @param itemsId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */

	public String itemsValueByItemsId(Connection conn, int itemsId,
			Integer projectId) throws SQLException {
		// Joins every tc_data_value row for the item into one comma-separated string of
		// value_type=items_value pairs, in result order, for conversionType to relabel. Rows
		// (0,"a") and (1,"b") give "0=a,1=b", and no rows give an empty string. The counter i only
		// tells the first row from the rest. Any failure is printed and rethrown as a new
		// SQLException with no message.
		PreparedStatement ps = null;
		ResultSet rs = null;
		String value = "";
		String sql = "select value_type, items_value from "
				+ setDatabase(projectId)
				+ ".tc_data_value where fk_items_id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, itemsId);
			rs = ps.executeQuery();
			int i = 0;
			while (rs.next()) {
				if (i == 0) {
					value = value + rs.getString("value_type") + "="
							+ rs.getString("items_value");
					i++;
				} else {
					value = value + "," + rs.getString("value_type") + "="
							+ rs.getString("items_value");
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
	 * 
	 * <p>
	 * 功能描述： 通过控件ID查找所有的检查点 <br>
	 * </p>
	 * 
	 * @param projectId
	 * @param comId
	 * @return
	 * @throws SQLException
	 */

	public List<String[]> getConstraintInfo(int projectId, int comId)
			throws SQLException {
		// Returns the checkpoint rows of a component as string arrays laid out as the inline index
		// notes show. Rows whose check_name StringUtil.checkIsNull reports as null are skipped,
		// which leaves out field rows that carry no check name. The ids are concatenated into the
		// SQL as ints rather than bound.
		Session session = null;
		Connection conn = null;
		List<String[]> checkList = new ArrayList<String[]>();
		StringBuffer sqlStr = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			sqlStr.append(
					"select pk_id, project_id, fk_com_id, target_field, condition_field, con_value,")
					.append("check_field, res_value,check_name,con_value_index, res_value_index, hasCondition ")
					.append(" from ")
					.append(setDatabase(projectId))
					.append(".tc_constraints_rule")
					.append(" where fk_com_id =").append(comId)
					.append(" and project_id = ").append(projectId);// 添加条件，限制查询;
			log.debug("sql:" + sqlStr.toString());
			stmt = conn.prepareStatement(sqlStr.toString());
			rset = stmt.executeQuery();
			while (rset.next()) {
				boolean isNull = StringUtil.checkIsNull(rset.getString("check_name"));
				if (isNull) {
					continue;
				}
				String[] checkStr = { String.valueOf(rset.getInt("pk_id")),// 0
																			// ConId
						String.valueOf(rset.getInt("fk_com_id")), // 1控件ID
						rset.getString("check_name"), // 2 检查点名称
						rset.getString("condition_field"), // 3条件字段
						rset.getString("con_value"), // 4条件预期值
						rset.getString("check_field"), // 5 检查字段
						rset.getString("res_value"), // 6检查预期值
						String.valueOf(rset.getInt("con_value_index")), // 7条件值所对应变量
						String.valueOf(rset.getInt("res_value_index")), // 8结果值所对应变量
						String.valueOf(rset.getInt("hasCondition")) } // 9是否存拥条件
				;
				checkList.add(checkStr);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return checkList;
	}

	/**
	 * 
	 * <p>
	 * 功能描述：获取控件设计信息<br>
	 * </p>
	 * 
	 * @param comId
	 * @param projectid
	 * @return
	 * @throws SQLException
	 */

	public List<String[]> getComponentDesignInfo(int comId, int projectid)
			throws SQLException {
		// Returns the manual steps of a component in seq order, reading columns 4, 5 and 6 by
		// position. These are the three strings saveManualComponent inserts after its seq, project
		// and component columns. SQL errors are logged and rethrown.
		Session session = null;
		Connection conn = null;
		List<String[]> list = new ArrayList<String[]>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select * from " + setDatabase(projectid) +
					".manualcomponent where comId = ? and project_Id = ? order by seq";
			log.debug("sql:" + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, comId);
			stmt.setInt(2, projectid);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String[] tmp = new String[3];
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
	 * 
	 * <p>
	 * 功能描述：模糊查找节点<br>
	 * </p>
	 * 
	 * @param name
	 * @return
	 * @throws SQLException
	 */

	public List<ComponentBean> getComByLikeName(String name, Integer projectId)
			throws SQLException {
		// With a non-empty name, searches level-1 components whose modulename contains that name;
		// with an empty name, returns the root components (parent_Id 0) instead. A null name takes
		// the first branch and searches for "%null%". The result is null when nothing matches.
		// getExtendCom then fills in extendsBean after the session has been closed.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<ComponentBean> list = null;
		String qstr = "";
		try {
			session = openSession();
			conn = session.connection();
			if(!"".equals(name)){
				qstr = "select * from " + setDatabase(projectId)
						+ ".component p where p.level = ? and modulename like ? and p.project_Id = ?";
				pstmt = conn.prepareStatement(qstr);
				pstmt.setInt(1, 1);// 是找二级
				pstmt.setString(2, "%" + name + "%");
				pstmt.setInt(3, projectId);
				rset = pstmt.executeQuery();
			}else{
				qstr = "select * from " + setDatabase(projectId)
						+ ".component p where p.parent_Id = ? and p.project_Id = ?";
				pstmt = conn.prepareStatement(qstr);
				pstmt.setInt(1, 0);//找根节点
				pstmt.setInt(2, projectId);
				rset = pstmt.executeQuery();
			}
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<ComponentBean>();
				}
				list.add(CommanDAO.getComponentBean(rset));
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		getExtendCom(list);
		return list;
	}

	/**
	 * 根据项目ID查找所有控件
	 * 
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Map<Integer, ComponentBean> getAllComponentByProjectId(
			Integer projectId) throws SQLException {
		// Builds the whole component tree of a project in one pass. Rows come ordered by
		// parent_Id, so the roots (parent 0) are mapped first, and each later row is attached
		// through addChild to the bean already stored under its parent id. Each child's parent
		// must therefore be mapped before the child is reached. The map holds every node, roots
		// and children alike, keyed by pk_id, and is empty when the project has no components.
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		Map<Integer, ComponentBean> map = new HashMap<Integer, ComponentBean>();
		String qstr = "";
		try {
			session = openSession();
			conn = session.connection();

			List<ComponentBean> list = null;
			qstr = "select * from " + setDatabase(projectId)
					+ ".component p where  p.project_Id = ? order by parent_Id";
			pstmt = conn.prepareStatement(qstr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<ComponentBean>();
				}
				list.add(CommanDAO.getComponentBean(rset));
			}

			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ComponentBean bean = list.get(i);
					if (bean.getParentId().intValue() == 0)
						map.put(bean.getPkId(), bean);
					else {
						ComponentBean parentBean = map.get(bean.getParentId());

						parentBean.addChild(bean);// 父节点把子节点加上
						map.put(bean.getPkId(), bean);
					}
				}
			}
		} finally {
			closeSession(session);
		}

		return map;
	}

	/**
	 * For each bean with a positive extendId, attaches the component it extends. Each lookup goes
	 * through findBeanById, which opens its own session per bean.
	 */
	private void getExtendCom(List<ComponentBean> list) {
		// 无匹配控件时列表为null
		if (list == null) {
			return;
		}
		for (ComponentBean bean : list) {
			if (bean.getExtendId() != null && bean.getExtendId().intValue() > 0) {
				bean.setExtendsBean(findBeanById(bean.getExtendId(),bean.getProjectId()));
			}
		}
	}

	/**
	 * 
	 * <p>
	 * 功能描述：保存控件叶子节点 <br>
	 * </p>
	 * 
	 * @param bean
	 * @return
	 */

	public Integer save(ComponentBean bean) {
		// Takes the next component key from syDao, stores it on the bean, inserts the bean through
		// Hibernate in one transaction and returns that key. No rollback is issued here if save or
		// commit throws; the exception propagates after the session is closed.
		Session session = null;
		Transaction tx = null;
		try {
			Integer pkId = syDao.increaseTranIndex("component",
					bean.getProjectId());
			bean.setPkId(pkId);
			session = openSession();
			tx = session.beginTransaction();
			session.save(bean);
			tx.commit();
			return bean.getPkId();
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Loads the component by key and deletes it through Hibernate inside a transaction. Any
	 * exception is logged by its message and swallowed, so the caller cannot tell success from
	 * failure.
	 */
	public void delete(Integer pkId, Integer projectId) {
		Session session = null;
		Transaction tx = null;
		try {
			ComponentBean bean = findBeanById(pkId,projectId);
			session = openSession();
			tx = session.beginTransaction();
			session.delete(bean);
			tx.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return;
		} finally {
			closeSession(session);
		}

	}

	/**
	 * Copies only groupName and description from newBean onto the row read by findBeanById. It
	 * then rewrites every listed column from that bean with a plain JDBC update keyed by pk_id.
	 * Errors are printed and swallowed, and no explicit commit is issued in this method.
	 */
	public void update(ComponentBean newBean) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String database = setDatabase(newBean.getProjectId());
		try{
			ComponentBean oldBean = this.findBeanById(newBean.getPkId(), newBean.getProjectId());
			String sql = "update "+database+".component set runnerid=?,rootname=?,groupname=?,modulename=?,"
				+ "description=?,scriptname=?,dataname=?,version=?,created_user=?,created_date=?,"
				+ "extend_com_id=?,parent_id=?,level=?,type=?,tier=? where pk_id=?";
			session = openSession();
			oldBean.setGroupName(newBean.getGroupName());
			oldBean.setDescription(newBean.getDescription());
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			int index = 1;
			ps.setInt(index++, oldBean.getRunnerId());		
			ps.setString(index++, oldBean.getRootName());
			ps.setString(index++, oldBean.getGroupName());
			ps.setString(index++, oldBean.getName());
			ps.setString(index++, oldBean.getDescription());
			ps.setString(index++, oldBean.getScriptName());
			ps.setString(index++, oldBean.getDataName());
			ps.setString(index++, oldBean.getVersion());
			ps.setString(index++, oldBean.getCreateUser());
			ps.setString(index++, oldBean.getCreateDate());
			ps.setInt(index++, oldBean.getExtendId());
			ps.setInt(index++,oldBean.getParentId());
			ps.setInt(index++,oldBean.getLevel());
			ps.setInt(index++,oldBean.getType());
			ps.setString(index++, oldBean.getTier());
			ps.setInt(index++, oldBean.getPkId());
			ps.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			closeSession(session);
		}
		
	}

	/**
	 * 判断组名是否存在
	 * 
	 * @param name
	 * @param parentId
	 * @param projectId
	 * @param pkId
	 * @return
	 */
	public boolean isGroupNameExist(String name, int parentId, int projectId,
			int pkId) {
		// Checks whether a sibling under parentId already uses this group name. A non-zero pkId
		// adds pk_Id <> ? so that, while editing, the record's own row does not count; pkId 0
		// stands for a new record. Hibernate positions are zero-based, so the parameters bind at 0
		// to 3.
		boolean flag = false;
		Session session = null;
		try {
			session = openSession();
			StringBuffer sql = new StringBuffer(
					"select * from " + setDatabase(projectId) +
					".component where groupName =? and parent_Id=? and project_Id=?");
			if (pkId != 0) {
				sql.append(" and pk_Id <> ?");
			}
			Query query = session.createSQLQuery(sql.toString())
					.setString(0, name).setInteger(1, parentId)
					.setInteger(2, projectId);
			if (pkId != 0) {
				query.setInteger(3, pkId);
			}
			ComponentBean bean = (ComponentBean) query.uniqueResult();
			if (bean != null) {
				flag = true;
			}
		} finally {
			closeSession(session);
		}
		return flag;
	}

	/**
	 * 判断控件名或控件组名是否存在
	 * 
	 * @param name
	 * @param parentId
	 * @param projectId
	 * @param pkId
	 * @param type : type=1为控件，2为节点
	 * @return
	 */
	
	public boolean isComNameExist(String name, int parentId, int projectId,
			int pkId, int type) throws SQLException {
		// Type 1 checks component names across the whole project among type-1 rows; any other type
		// checks names only among the siblings under parentId. As in isGroupNameExist, a non-zero
		// pkId excludes the record being edited. The name counts as taken when a row comes back
		// whose first column is above zero.
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			if(type==1){//新增控件时，判断控件名
				StringBuffer sql = new StringBuffer(
						"select * from " + setDatabase(projectId) +
						".component where modulename =? and project_Id=? and type = 1");
				if (pkId != 0) {
					sql.append(" and pk_Id <> ?");
				}
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1, name);
				pstmt.setInt(2, projectId);
				if (pkId != 0) {
					pstmt.setInt(3, pkId);
				}
				rset = pstmt.executeQuery();
			}else{//新增节点时，判断节点名
				StringBuffer sql = new StringBuffer(
						"select * from " + setDatabase(projectId) +
						".component where modulename =? and parent_Id=? and project_Id=?");
				if (pkId != 0) {
					sql.append(" and pk_Id <> ?");
				}
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1, name);
				pstmt.setInt(2, parentId);
				pstmt.setInt(3, projectId);
				if (pkId != 0) {
					pstmt.setInt(4, pkId);
				}
				rset = pstmt.executeQuery();
			}
			if (rset.next() && rset.getInt(1) > 0) {
				flag = true;
			}
		} finally {
				closeSession(rset,pstmt,conn,session);
		}
		return flag;
	}

	/**
	 * 保存控件为叶子节点
	 * 
	 * @param bean
	 * @param attributeList
	 * @return
	 * @throws Exception
	 */
	public Integer saveLeaf(ComponentBean bean,
			List<AttriButeValue> attributeList) throws Exception {
		// Inserts the component under a fresh syDao key and saves each attribute value with
		// moduleId set to that key, all in one Hibernate transaction. flush sends the statements
		// before the commit. On any exception the transaction is rolled back and the exception
		// rethrown.
		Integer pkId = 0;
		Session session = null;
		Transaction tx = null;
		try {
			pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			session = openSession();
			tx = session.beginTransaction();
			bean.setPkId(pkId);
			session.save(bean);// 保存控件
			for (AttriButeValue value : attributeList) {
				value.setModuleId(pkId);
				session.saveOrUpdate(value);
			}
			session.flush();
			tx.commit();
		} catch (Exception ex) {
			tx.rollback();
			throw ex;
		}

		finally {
			closeSession(session);
		}
		return pkId;
	}

	public Integer saveLeaf(ComponentBean bean, Vector<String[]> vt)
			throws Exception {
		// Uses the same key and insert steps as the other saveLeaf. Here the bean is flushed
		// before storeFieldById, so its row is written ahead of the field rows, which go through
		// session.connection(). Each vt entry needs the field name, parameter value and
		// description at indexes 0 to 2. Field rows are skipped when vt is null or empty.
		Integer pkId = 0;
		Session session = null;
		Transaction tx = null;
		try {
			pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			session = openSession();
			tx = session.beginTransaction();
			bean.setPkId(pkId);
			session.save(bean);// 保存控件
			session.flush();
			if (vt != null && vt.size() > 0) {
				storeFieldById(session.connection(),bean.getProjectId(), pkId,vt);// 保存字段属性信息
			}
			tx.commit();
		} catch (Exception ex) {
			tx.rollback();
			throw ex;
		}

		finally {
			closeSession(session);
		}
		return pkId;
	}

	/**
	 * 修改控件叶子节点，并重新保存字段属性信息
	 * 
	 * @param bean
	 * @param vt
	 * @param projectId
	 * @throws Exception
	 */

	public Integer updateleaf(ComponentBean bean, List<String[]> vt, Integer projectId)
			throws Exception {
		// Reads the stored row as a ComponentBean. It overlays name, version, description, data
		// name, runner and extendId from bean, plus the script name when one is given, then
		// rewrites all listed columns with JDBC. Auto-commit is off, so the work ends at
		// conn.commit(), and any exception is rolled back and rethrown. The returned key is the
		// stored row's pk_Id.
		Integer pkId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String database = setDatabase(projectId);
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ComponentBean oldBean = (ComponentBean) session.createSQLQuery(
							"select * from " + setDatabase(projectId) +
							".component where pk_Id=? and project_Id=?")
					.addEntity(ComponentBean.class)// 查询
					.setInteger(0, bean.getPkId())
					.setInteger(1, bean.getProjectId())
					.uniqueResult();
			pkId = oldBean.getPkId();
			oldBean.setName(bean.getName());
			oldBean.setVersion(bean.getVersion());
			oldBean.setDescription(bean.getDescription());
			oldBean.setDataName(bean.getDataName());
			oldBean.setRunnerId(bean.getRunnerId());
			if(bean.getScriptName() != null&&!"".equals(bean.getScriptName())){
				// 给脚本名加上项目id和控件名
				String scriptName = bean.getScriptName();
				// Renames the script so it carries the project and component ids, and writes the
				// result back into bean as well. The bare file name is the part after the last
				// "-"; if there is no "-" past position 0, it is the part after the last "_".
				// Everything up to the last "_" is kept as a prefix. With project 5 and key 42:
				// "x_123-login.txt" becomes "x_p5c42-login.txt", "lib_login.txt" becomes
				// "lib_p5c42-login.txt", and "login.txt" becomes "p5c42-login.txt".
				String realFileName = "";
				if (scriptName.indexOf("-") > 0) {// 新上传脚本
					realFileName = scriptName.substring(
							scriptName.lastIndexOf("-") + 1, scriptName
									.length());
				} else {// 从库中导入脚本
					realFileName = scriptName.substring(
							scriptName.lastIndexOf("_") + 1, scriptName
									.length());
				}
	
				String fileName = new StringBuilder("p").append(bean.getProjectId())
						.append("c").append(pkId).append("-").append(realFileName)
						.toString();
	
				bean
						.setScriptName(scriptName.substring(0, scriptName
								.lastIndexOf("_") + 1).concat(fileName));
	
				oldBean.setScriptName(bean.getScriptName());
			}
			oldBean.setExtendId(bean.getExtendId());
			
			String sql = "update "+database+".component set runnerid=?,rootname=?,groupname=?,modulename=?,"
				+ "description=?,scriptname=?,dataname=?,version=?,created_user=?,created_date=?,"
				+ "extend_com_id=?,parent_id=?,level=?,type=?,tier=? where pk_id=?";
			// Field rows are replaced before the component row is updated. A null or empty vt
			// skips storeFieldById, which leaves the existing field and checkpoint rows in place.
			if (vt != null && vt.size() > 0) {
				storeFieldById(session.connection(),bean.getProjectId(), pkId,vt); // 保存字段属性信息
			}
			ps = conn.prepareStatement(sql);
			int index = 1;
			ps.setInt(index++, oldBean.getRunnerId());		
			ps.setString(index++, oldBean.getRootName());
			ps.setString(index++, oldBean.getGroupName());
			ps.setString(index++, oldBean.getName());
			ps.setString(index++, oldBean.getDescription());
			ps.setString(index++, oldBean.getScriptName());
			ps.setString(index++, oldBean.getDataName());
			ps.setString(index++, oldBean.getVersion());
			ps.setString(index++, oldBean.getCreateUser());
			ps.setString(index++, oldBean.getCreateDate());
			ps.setInt(index++, oldBean.getExtendId());
			ps.setInt(index++,oldBean.getParentId());
			ps.setInt(index++,oldBean.getLevel());
			ps.setInt(index++,oldBean.getType());
			ps.setString(index++, oldBean.getTier());
			ps.setInt(index++,oldBean.getPkId());
			ps.execute();
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(session);
		}
		return pkId;
	}

	/**
	 * Updates the component's name, version and description. It then batch-updates ab_value for
	 * each listed attribute, matched by component and attribute id; only existing attribute rows
	 * change and none are inserted. Auto-commit is off, so both steps commit or roll back
	 * together, and failures are rethrown.
	 */
	public void updateHandLeaf(ComponentBean bean,
			List<AttriButeValue> attributeList, Integer projectId) throws Exception {
		Session session = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql  = "update "+setDatabase(projectId)+".component set modulename = ?,version=?,description=? where pk_id =? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, bean.getName());
			pstmt.setString(2, bean.getVersion());
			pstmt.setString(3, bean.getDescription());
			pstmt.setInt(4, bean.getPkId());
			pstmt.setInt(5, bean.getProjectId());
			pstmt.execute();
			sql =  "update "+setDatabase(projectId)+".attributevalue set ab_value = ? where  fk_module_id =? and fk_attribute_id = ?";
			pstmt = conn.prepareStatement(sql);
			for (AttriButeValue value : attributeList) {
				pstmt.setString(1, value.getAbValue());
				pstmt.setInt(2, bean.getPkId());
				pstmt.setInt(3, value.getAttributeId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 删除控件
	 * 
	 * @param bean
	 * @throws SQLException
	 */

	public boolean removeLeaf(ComponentBean bean, String userName, Integer projectId)
			throws  SQLException {
		// Deletes one component and its dependent rows by wrapping it in a single-item list for
		// deleteComList. It commits only when every batch succeeds and rolls back on SQLException.
		// It returns true whenever it returns normally; failures surface as the rethrown
		// exception.
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<ComponentBean> list = new ArrayList<ComponentBean>();
			list.add(bean);
			deleteComList(conn,list,projectId);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
		return true;
	}

	/**
	 * Replaces the field rows of a component in three steps. First it deletes the
	 * com_dict_relation links of the component's tc_constraints_rule rows, then all of those rule
	 * rows, checkpoints included, then it inserts one row per array. The link delete must run
	 * first because its subquery finds the links through the rule rows. Inserted rows get
	 * read_only_marking 0, target_field from [0], paramValue from [1] and description from [2].
	 * The caller's connection is neither committed nor closed here.
	 */
	public void storeFieldById(Connection conn,int projectId,
			int comsId,List<String[]> fieldName) throws SQLException {
		PreparedStatement com_DictPs = null;
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			String delCom_dictSql = "delete from "
					+ setDatabase(projectId)
					+ ".com_dict_relation where project_id = ? and fk_data_id in (select pk_id from tc_constraints_rule where project_id = ? and fk_com_id = ?)";
			com_DictPs = conn.prepareStatement(delCom_dictSql);
			com_DictPs.setInt(1, projectId);
			com_DictPs.setInt(2, projectId);
			com_DictPs.setInt(3, comsId);
			com_DictPs.executeUpdate();

			String deleSql = "delete from " + setDatabase(projectId)
					+ ".tc_constraints_rule where project_id = ? and fk_com_id=?";
			pstmt = conn.prepareStatement(deleSql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, comsId);
			pstmt.execute();

			if (fieldName != null && fieldName.size() > 0) {
				String exeStr = "insert into "
						+ setDatabase(projectId)
						+ ".tc_constraints_rule(project_id,fk_com_id,target_field,read_only_marking,paramValue,description) values(?,?,?,?,?,?)";
				pstmt = conn.prepareStatement(exeStr);
				for (String[] value : fieldName) {
					pstmt.setInt(1, projectId);
					pstmt.setInt(2, comsId);
					pstmt.setString(3, value[0]);
					pstmt.setInt(4, 0);
					pstmt.setString(5, value[1]);
					pstmt.setString(6, value[2]);
					pstmt.addBatch();
					count++;
					// Inserts are sent every 100 rows and the remainder in the final executeBatch,
					// so 250 fields go out in batches of 100, 100 and 50.
					if (count > 0 && count % 100 == 0){
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}
		} finally {
			com_DictPs.close();
			pstmt.close();
		}
	}

	/**
	 * 删除控件叶子节点
	 * 
	 * @param pkId
	 * @throws Exception
	 */

	public void removeLeaf(int pkId,int projectId, String userName) throws Exception {
		// Deletes the component and its attribute values in one Hibernate transaction. It flushes
		// so these deletes are sent before saveDeletedData writes its record through
		// session.connection(), with the literal 3 and the component name. Any exception is rolled
		// back and rethrown.
		Session session = null;
		Transaction tx = null;
		try {
			ComponentBean bean = findBeanById(pkId, projectId);
			session = openSession();
			tx = session.beginTransaction();
			session.delete(bean);// 删除控件
			List<AttriButeValue>  attributeList  = session.createSQLQuery(
											"select * from " + setDatabase(projectId) +
											".AttriButeValue where moduleId = ? and projectId = ?")
			.addEntity(AttriButeValue.class)// 查询
			.setInteger(0, pkId)
			.setInteger(1, projectId).list();
			for (AttriButeValue value : attributeList) {				
				session.delete(value);
			}
			session.flush();
			saveDeletedData(session.connection(), userName, 3, bean.getName(), projectId);
			tx.commit(); 
		} catch (Exception ex) {
			tx.rollback();
			throw ex;
		}

		finally {
			closeSession(session);
		}
	}

	/**
	 * 查找控件
	 * 
	 * @param pkId
	 * @return
	 */
	public ComponentBean findBeanById(Integer pkId, Integer projectId) {
		// Reads one component with a plain Statement, concatenating the key and project into the
		// SQL. It returns null both when no row matches and when an SQLException is logged. Unlike
		// getComponentById it also reads extend_com_id, which getExtendCom and update depend on.
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		ComponentBean bean = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = "select * from " + setDatabase(projectId) + ".component where pk_Id = "
					+ pkId+" and project_Id = "+projectId;
			rset = stmt.executeQuery(sql);
			if (rset.next()) {
				bean = new ComponentBean();
				bean.setPkId(rset.getInt("pk_id"));
				bean.setRunnerId(rset.getInt("runnerid"));
				bean.setName(rset.getString("modulename"));
				bean.setScriptName(rset.getString("scriptname"));
				bean.setDataName(rset.getString("dataname"));
				bean.setParentId(rset.getInt("parent_id"));
				bean.setLevel(rset.getInt("level"));
				bean.setType(rset.getInt("type"));
				bean.setTier(rset.getString("tier"));
				bean.setExtendId(rset.getInt("extend_com_id"));
				bean.setProjectId(projectId);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
		} finally {
			closeSession(session);
		}
		return bean;
	}

	/**
	 * 取控件列表 依据项目ID和模糊查询控件名
	 * 
	 * @param comName
	 * @param projectId
	 * @return
	 */
	public List<ComponentBean> getComponentList(String comName, int projectId)
			throws Exception {
		// Lists base components only: type 1, with a group name and extend_com_Id 0. When comName
		// is non-empty, the list is narrowed to modulenames that contain it.
		Session session = null;
		List<ComponentBean> list;
		try {
			session = openSession();
			StringBuffer sql = new StringBuffer();
			sql
					.append("select * from ").append(setDatabase(projectId))
					.append(".component where project_Id=? and groupname is not null and extend_com_Id=0 and type=1");
			if (comName != null && !"".equals(comName)) {
				sql.append(" and modulename like ?");
			}
			Query query = session.createSQLQuery(sql.toString());
			query.setInteger(0, projectId);
			if (comName != null && !"".equals(comName)) {
				query.setString(1, "%" + comName + "%");
			}
			list = query.list();
		} finally {
			closeSession(session);
		}
		return list;
	}

	/**
	 * 批量删除控件
	 * 
	 * @param deleteList
	 * @param userName
	 * @param projectId
	 * @return
	 */
	public boolean deleteComponentList(List<ComponentBean> deleteList,
			String userName, Integer projectId) throws SQLException {
		// Deletes a batch of components in one transaction through deleteComList. flag is never
		// set, so the method returns false even after a successful commit.
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			deleteComList(conn,deleteList,projectId);
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return flag;
	}

	/**
	 * For each component, deletes its com_dict_relation links, its tc_constraints_rule rows and
	 * its manualcomponent steps (these three only for level-1 components), then the component row
	 * itself. The four batches are sent in that order every 20 components and once more at the
	 * end. The link delete finds its rows by joining rules to the component, and the rule delete
	 * finds its rows through the component, so each must run before the table it reads is emptied.
	 * Parameters use each bean's own projectId, while the table prefixes use the projectId
	 * argument.
	 */
	private void deleteComList(Connection conn, List<ComponentBean> deleteList,Integer projectId) throws SQLException {
		PreparedStatement dictStmt  = null;
		PreparedStatement ruleStmt  = null;
		PreparedStatement stepStmt = null;
		PreparedStatement comStmt = null;
		// 数据字典关系表
		StringBuffer deleteDictSql = new StringBuffer();
		deleteDictSql.append("delete from ").append(setDatabase(projectId))
				.append(".com_dict_relation a where ").append("a.fk_data_id in (")
				.append("select b.pk_Id from ").append(setDatabase(projectId))
				.append(".tc_constraints_rule b,").append(setDatabase(projectId))
				.append(".component c where b.project_id=a.project_id and b.fk_com_id = c.pk_Id and b.project_id =c.project_Id and c.project_Id = ? and c.pk_Id = ?) ");

		// 检查点表
		StringBuffer deleteRuleSql = new StringBuffer();
		deleteRuleSql.append("delete from ").append(setDatabase(projectId)).append(
						".tc_constraints_rule a where a.fk_com_id in ").append("(select c.pk_Id from ")
						.append(setDatabase(projectId)).append(
								".component c where c.project_id=a.project_id and c.project_Id = ? and c.pk_id=?) ");

		// 手工测试表
		String deleteStepSql = "delete from " + setDatabase(projectId)
				+ ".manualcomponent where project_id = ? and comId = ?";

		// 控件表
		String deleteCom = "delete from " + setDatabase(projectId)
				+ ".component where project_id = ? and pk_id = ?";

		try {
			dictStmt = conn.prepareStatement(deleteDictSql.toString());
			ruleStmt = conn.prepareStatement(deleteRuleSql.toString());
			stepStmt = conn.prepareStatement(deleteStepSql);
			comStmt = conn.prepareStatement(deleteCom);
			int count = 0;
			for(ComponentBean bean: deleteList){
				count++;
				if(bean.getLevel() == 1){
					dictStmt.setInt(1, bean.getProjectId());
					dictStmt.setInt(2, bean.getPkId());
					dictStmt.addBatch();
					
					ruleStmt.setInt(1, bean.getProjectId());
					ruleStmt.setInt(2, bean.getPkId());
					ruleStmt.addBatch();
					
					stepStmt.setInt(1, bean.getProjectId());
					stepStmt.setInt(2, bean.getPkId());
					stepStmt.addBatch();
				}
				// 删除控件表
				comStmt.setInt(1, bean.getProjectId());
				comStmt.setInt(2, bean.getPkId());
				comStmt.addBatch();
				
				// With 45 components, batches go out after the 20th and the 40th, and the last 5
				// in the final calls below.
				if(count%20 == 0){
					dictStmt.executeBatch();
					ruleStmt.executeBatch();
					stepStmt.executeBatch();
					comStmt.executeBatch();
				}
			}
			dictStmt.executeBatch();
			ruleStmt.executeBatch();
			stepStmt.executeBatch();
			comStmt.executeBatch();	
		} finally{
			closeSession(null, dictStmt, null, null);
			closeSession(null, ruleStmt, null, null);
			closeSession(null, stepStmt, null, null);
			closeSession(null, comStmt, null, null);
		}
	}
	/**
	 * 查找字段
	 * @param comId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Map<Integer, String> getData(int comId, int projectId)
			throws SQLException {
		// Maps rule pk_id to target_field for the component's field rows only, where target_field
		// is not null, so checkpoint rows without a target field are excluded. saveData compares
		// the incoming fields against this map.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pk_id,target_field from " + setDatabase(projectId)
				+ ".tc_constraints_rule where fk_com_id = ? and project_id = ? and target_field is not null";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, comId);
		ps.setInt(2, projectId);
		rs = ps.executeQuery();
		Map<Integer, String> obj = new HashMap<Integer, String>();
		while (rs.next()) {
			obj.put(rs.getInt("pk_id"), rs.getString("target_field"));
		}
		rs.close();
		ps.close();
		return obj;
	}

	/**
	 * Syncs the component's field list with dataArr. Incoming objects whose id is already a stored
	 * field go to upObj and are removed from both dataArr and dataMap. Whatever stays in dataMap
	 * was dropped by the client and is deleted; whatever stays in dataArr is inserted as new.
	 * Names of renamed and dropped fields, prefixed with comName and a dot, collect in delCheck.
	 * Example: stored {10:"a",11:"b"}, incoming ids 10 (renamed) and 0 give update 10, delete 11,
	 * insert one row, and delCheck ["C.a","C.b"].
	 */
	public List<Integer> saveData(JSONObject paramObj) throws SQLException {
		int projectId = paramObj.getInt("projectId");
		int comId = paramObj.getInt("comId");
		String comName = paramObj.getString("comName");
		JSONArray dataArr = paramObj.getJSONArray("dataArr");
		// 修改的对象
		List<JSONObject> upObj = new ArrayList<JSONObject>();
		// 删除的对象
		List<Integer> delObj = new ArrayList<Integer>();
		Map<Integer, String> dataMap = getData(comId, projectId);
		// 被删除的字段名
		List<String> delCheck = new ArrayList<String>();
		JSONObject obj = null;
		for (int i = 0; i < dataArr.size(); i++) {
			obj = dataArr.getJSONObject(i);
			// 找出修改的字段标号
			if (dataMap.get(obj.getInt("id")) != null) {
				upObj.add(obj);
				// 被修改前的字段名
				if (obj.getBoolean("isUpdate")) {// 两种修改： 1、字段名 2、描述和参数值
					delCheck.add(comName + "."
							+ dataMap.get(obj.getInt("id")).toString());
				}
				// 删除后不能做删除的操作
				dataMap.remove(obj.getInt("id"));
				// Removing at i shifts the next object into slot i, so i is stepped back to
				// examine it; otherwise the object after each update would be skipped.
				dataArr.remove(i);
				i--;
			}
		}

		// 找出删除的字段标号
		for (Map.Entry<Integer, String> entry : dataMap.entrySet()) {
			delCheck.add(comName + "." + entry.getValue());
			delObj.add(entry.getKey());
		}

		// 计算出插入新字段的起始编号
		int dataId = syDao.increaseTranLenIndex("tc_com_checks", dataArr
				.size(), projectId);
		// Insert keys run upward from dataId, one per remaining new field, and default1 holds each
		// field's 1-based position among the new fields. With dataId 300 and two new fields, the
		// rows get keys 300 and 301 and default1 values 1 and 2.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		conn.setAutoCommit(false);
		String sql = "insert into "
				+ setDatabase(projectId)
				+ ".tc_constraints_rule (pk_id,project_id,fk_com_id,target_field,read_only_marking,default1,description,paramvalue) values (?,?,?,?,?,?,?,?)";
		try {
			ps = conn.prepareStatement(sql);
			int index = 1;
			for (int i = 0; i < dataArr.size(); i++) {
				obj = dataArr.getJSONObject(i);
				ps.setInt(index++, dataId++);
				ps.setInt(index++, projectId);
				ps.setInt(index++, comId);
				ps.setString(index++, obj.getString("name"));
				ps.setInt(index++, 1);
				ps.setInt(index++, i + 1);
				ps.setString(index++, obj.getString("desc"));
				ps.setString(index++, obj.getString("value"));
				ps.addBatch();
				index = 1;
			}
			ps.executeBatch();
			ps.close();
			
			// Order within the transaction: inserts, updates, field deletes and their
			// com_dict_relation links. After that, checkpoints naming the dropped or renamed
			// fields are deleted, and those still referring to them by value get their indexes
			// reset. An SQLException rolls everything back and is only printed, and the method
			// returns null in every case.
			if (upObj.size() > 0) {
				// 更新
				updata(conn, upObj, projectId);
			}
			if (delObj.size() > 0) {
				// 删除字段
				delData(conn, delObj, projectId);
				// 删除数据关系表
				delCom_dict(conn, delObj, projectId);
			}
			if (delCheck.size() > 0) {
				// 删除被删除的字段的检查点
				delCheck(conn, projectId, comId, delCheck);
				// 检查点的条件字段或者结果字段在删除或者更新的时候
				updatCheck(conn, projectId, comId, delCheck);
			}

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
		}
		closeSession(session);
		return null;
	}

	/**
	 * Batch-updates the name, description and parameter value of existing field rows by id,
	 * rebinding all five parameters for each object.
	 */
	public void updata(Connection conn, List<JSONObject> dataList, int projectId)
			throws SQLException {
		PreparedStatement ps = null;
		String sql = "update "
				+ setDatabase(projectId)
				+ ".tc_constraints_rule set target_field = ?,description = ?,paramvalue = ? where pk_id = ? and project_id = ?";
		ps = conn.prepareStatement(sql);
		JSONObject obj = null;
		for (int i = 0; i < dataList.size(); i++) {
			obj = dataList.get(i);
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
	 * Deletes rule rows by key. Batches are sent when i is a positive multiple of 20, so the first
	 * batch carries 21 keys (i = 0 to 20) and later ones 20; the final executeBatch sends the
	 * rest.
	 */
	public void delData(Connection conn, List<Integer> dataIdList, int projectId)
			throws SQLException {
		PreparedStatement ps = null;
		String sql = "delete from " + setDatabase(projectId)
				+ ".tc_constraints_rule where pk_id = ? and project_id = "
				+ projectId;
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < dataIdList.size(); i++) {
			ps.setInt(1, dataIdList.get(i));
			ps.addBatch();
			if (i > 0 && i % 20 == 0)
				ps.executeBatch();
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Deletes the component's checkpoints whose condition_field or check_field is a dropped or
	 * renamed field name followed by exactly four characters, since each _ in a LIKE pattern
	 * matches one character. "C.a" matches "C.a|0|1", but neither "C.a" alone nor "C.a|10|1".
	 */
	public void delCheck(Connection conn, int projectId, int comId,
			List<String> fieldNames) throws SQLException {
		PreparedStatement ps = null;
		String sql = "delete from "
				+ setDatabase(projectId)
				+ ".tc_constraints_rule where project_id = "
				+ projectId
				+ " and fk_com_id = "
				+ comId
				+ " and (condition_field like ? or check_field like ?)";
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < fieldNames.size(); i++) {
			ps.setString(1, fieldNames.get(i) + "____");
			ps.setString(2, fieldNames.get(i) + "____");
			ps.addBatch();
			if (i > 0 && i % 20 == 0)
				ps.executeBatch();
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * For checkpoints whose con_value or res_value equals a dropped or renamed field name exactly,
	 * sets both con_value_index and res_value_index to -1. getRestrictionInfoByScript reads -1 as
	 * having no time id. Both indexes are reset even when only one of the values matched.
	 */
	public void updatCheck(Connection conn, int projectId, int comId,
			List<String> fieldNames) throws SQLException {
		PreparedStatement ps = null;
		String sql = "update "
				+ setDatabase(projectId)
				+ ".tc_constraints_rule set con_value_index =-1"
				+ ",res_value_index =-1 where project_id = "
				+ projectId
				+ " and fk_com_id = "
				+ comId
				+ " and (con_value = ? or res_value = ?)";
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < fieldNames.size(); i++) {
			ps.setString(1, fieldNames.get(i));
			ps.setString(2, fieldNames.get(i));
			ps.addBatch();
			if (i > 0 && i % 20 == 0)
				ps.executeBatch();
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Removes the com_dict_relation links of deleted field rows, keyed by fk_data_id, sending
	 * batches in the same 21-then-20 pattern as delData.
	 */
	public void delCom_dict(Connection conn, List<Integer> dataIdList,
			int projectId) throws SQLException {
		PreparedStatement ps = null;
		String sql = "delete from "
				+ setDatabase(projectId)
				+ ".com_dict_relation where fk_data_id = ? and project_id = "
				+ projectId;
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < dataIdList.size(); i++) {
			ps.setInt(1, dataIdList.get(i));
			ps.addBatch();
			if (i > 0 && i % 20 == 0)
				ps.executeBatch();
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * 通过属性值查找包含此关键字的控件组或者控件名
	 * 
	 * @param paramObj
	 * @return
	 * @throws Exception
	 */

	public List getComByAttValue(Object paramObj) throws Exception {
		// Searches the project's components by up to three filters: modulename contains comName,
		// version contains version (each of these adds type = 2), and pk_id is among the modules
		// found by getAttributeValue. When comName and version are both empty strings and there
		// are no attribute matches, it returns an empty list before querying. The ids are written
		// into the SQL as an IN list, so ids 3 and 7 give "and pk_id in(3,7)". The text filters
		// are bound through setParameter in the order they were added.
		JSONObject objMap = (JSONObject) paramObj;
		Integer projectId = objMap.getInt("projectId");
		List<Integer> idList = this.getAttributeValue(paramObj, projectId);
		List<ComponentBean> comList = new ArrayList<ComponentBean>();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Object> params = new ArrayList<Object>();
		String sql = "select * from " + setDatabase(projectId)
				+ ".component where PROJECT_ID = "
				+ objMap.get("projectId");
		if (objMap.get("comName") != null && !"".equals(objMap.get("comName"))) {
			sql = sql + " and type = 2 and MODULENAME like ?";
			params.add("%"+objMap.get("comName").toString()+"%");
		}
		if(objMap.get("version") != null && !"".equals(objMap.get("version"))){
			sql = sql + " and type = 2 and VERSION like ?";
			params.add("%"+objMap.get("version").toString()+"%");
		}
		if("".equals(objMap.get("version")) && "".equals(objMap.get("comName")) && idList.size()==0){
			return comList;
		}
		if (idList.size() > 0) {
			sql = sql + " and pk_id in";
			for (int i = 0; i < idList.size(); i++) {
				if (i == 0)
					sql = sql + "(" + idList.get(i);
				else
					sql = sql + "," + idList.get(i);
			}
			sql = sql + ")";
		}
		ps = conn.prepareStatement(sql);
		setParameter(params.toArray(), ps);
		rs = ps.executeQuery();
		ComponentBean com = null;
		while (rs.next()) {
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
	 * Finds module ids by attribute values. Each attValue entry adds an "ab_value like ?"
	 * alternative bound to its value plus "%", which makes it a prefix match. Rows are grouped by
	 * fk_module_id, and only modules counted exactly 2 are kept. An empty attValue array returns
	 * an empty list without querying.
	 */
	public List<Integer> getAttributeValue(Object paramObj, Integer projectid)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Integer> idList = new ArrayList<Integer>();
		// 1、查找到符合条件的属性值所对应的ID
		JSONObject objMap = (JSONObject)paramObj;
		JSONArray attValueList = objMap.getJSONArray("attValue");
		if(attValueList.size()==0)
			return idList;
		List<Object> params = new ArrayList<Object>();
		String sql = "select a.fk_module_id from "
				+ "(SELECT fk_module_id,count(fk_attribute_id) cout FROM"
				+ " " + setDatabase(projectid)+ "" + ".attributevalue a where ";
		if (attValueList.size() > 0) {
			JSONObject obj = null;
			for (int i = 0; i < attValueList.size(); i++) {
				obj = attValueList.getJSONObject(i);
				if (i == 0) {
					sql = sql + " ab_value like ?";
				} else {
					sql = sql + " or ab_value like ?";
				}
				params.add(obj.getString("value") + "%");
			}
			sql = sql
					+ " and projectId = 1 group by fk_module_id) a where a.cout = 2"; // 满足二个都有值
		}
		ps = conn.prepareStatement(sql);
		setParameter(params.toArray(), ps);
		rs = ps.executeQuery();
		while (rs.next()) {
			idList.add(rs.getInt("fk_module_id"));
		}
		rs.close();
		ps.close();
		closeSession(session);
		return idList;
	}

	/**
	 * Counts the component's other checkpoints already named newName, ignoring rows named oldName
	 * so that a checkpoint keeps its own name while being edited. An SQLException is printed and
	 * answered with true, so a failed check blocks the name rather than allowing it.
	 */
	public boolean isExistCheckName(int projectId, int comId, String oldName,
			String newName) throws SQLException {
		boolean isExist = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sqlStr = "select count(*) from "
					+ setDatabase(projectId)
					+ ".tc_constraints_rule where project_id = ? and fk_com_id = ? and check_name is not null and check_name <> ? and check_name = ?";
			log.debug(sqlStr);
			ps = conn.prepareStatement(sqlStr);
			ps.setInt(1, projectId);
			ps.setInt(2, comId);
			ps.setString(3, oldName);
			ps.setString(4, newName);
			rset = ps.executeQuery();
			if (rset.next() && rset.getInt(1) > 0) {
				isExist = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			isExist = true;
			log.debug(e.getMessage());
		} finally {
			closeSession(rset,ps,conn,session);
		}
		return isExist;

	}

	/**
	 * Assigns the next checkpoint key from selectID, then inserts through storeCheckInfo. The
	 * result is true only when that insert committed.
	 */
	public boolean storeCheck(ConstraintsModel cm, Integer projectId) throws SQLException {
		boolean isStore = false;
		cm.setConsId(selectID(projectId));
		isStore = storeCheckInfo(cm,projectId);
		return isStore;
	}

	// 获得tc_constraints_rule中最大的id
	private int  selectID(Integer projectId) {
		// @todo 数据为多个项目共用所以应添加项目ID
		int maxID = 0;
		// Returns one more than the largest PK_ID in tc_constraints_rule across all projects. For
		// an empty table it returns 1, because max over no rows is NULL and getInt reads NULL as
		// 0. If the query fails, it returns 0.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		session = openSession();
		conn = session.connection();
		String sql = "select max(PK_ID) from " + setDatabase(projectId)
				+ " .tc_constraints_rule";
		try {
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				maxID = rset.getInt(1) + 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return maxID;
	}

	/**
	 * Inserts one checkpoint row, with the model's targetField going to check_name and Check_value
	 * to res_value. It commits on success and returns true. Any exception is rolled back, logged
	 * and turned into false instead of propagating.
	 */
	private boolean storeCheckInfo(ConstraintsModel cm,Integer projectId) throws SQLException {
		boolean isStore = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("insert into ").append(setDatabase(projectId)).append(".tc_constraints_rule").
		append("(pk_id,fk_com_id,project_id,check_name,condition_field,con_value,con_value_index," +
				"check_field,res_value,res_value_index,hasCondition) values(?,?,?,?,?,?,?,?,?,?,?)");
		try {
			log.debug("sql:"+sqlStr);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sqlStr.toString());
			pstmt.setInt(1,cm.getConsId());
			pstmt.setInt(2, cm.getComsId());
			pstmt.setInt(3, projectId);
			pstmt.setString(4, cm.getTargetField());
			pstmt.setString(5, cm.getConditionField());
			pstmt.setString(6, cm.getCon_Value());
			pstmt.setInt(7, cm.getCon_value_index());
			pstmt.setString(8, cm.getCheckField());
			pstmt.setString(9, cm.getCheck_value());
			pstmt.setInt(10, cm.getRes_value_index());
			pstmt.setInt(11,cm.getHasCondition());
			pstmt.execute();
			conn.commit();
			isStore = true;
		}catch (Exception e) {
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(null,pstmt,conn,session);
		}
		return isStore;
	}

	/**
	 * Rewrites a checkpoint's name, condition and result fields and both value indexes, matched by
	 * key, component and project. It uses the same model-to-column mapping as storeCheckInfo.
	 * Errors are logged at debug level and give false.
	 */
	public boolean updateCheckInfo(ConstraintsModel cm, int projectId)throws Exception{
		boolean isUpdate = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		String upSql = "update "+setDatabase(projectId)+".tc_constraints_rule set " +
				"check_name=?,condition_field=?,con_value=?," +
				"check_field=?,res_value=?,con_value_index=?,res_value_index=?,hasCondition=?" +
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
				pstmt.setInt(10,cm.getComsId());
				pstmt.setInt(11, projectId);
				pstmt.execute();
				conn.commit();
				isUpdate = true;
			}catch(Exception e){
				log.debug("sql:"+upSql);
				log.debug(e.getMessage());
			}finally{
				closeSession(null, pstmt, conn, session);
			}
		return isUpdate;
	}

	/**
	 * Replaces all manual steps of component com. It deletes the existing rows, then inserts one
	 * row per detail entry with seq i+1, the project, the component and the entry's first three
	 * strings, matching the column order getComponentDesignInfo reads. Batches are sent after 11
	 * rows and then every 10. One commit covers the delete and the inserts, and errors are printed
	 * and rethrown.
	 */
	public void saveManualComponent(Integer com,String[][] detail, Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String delsql = "delete from "+setDatabase(projectId)+".manualcomponent where comId = ? and project_id = ?";
			pstmt = conn.prepareStatement(delsql);
			pstmt.setInt(1,com);
			pstmt.setInt(2,projectId);
			pstmt.execute();
			pstmt.close();
			String sql = "insert into "+setDatabase(projectId)+".manualcomponent values (?,?,?,?,?,?)";
			log.debug("sql:"+sql);
			pstmt = conn.prepareStatement(sql);
			for(int i = 0; i < detail.length; i++){
				String[] tmp = detail[i];
				pstmt.setInt(1, i+1);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3,com);
				pstmt.setString(4, tmp[0]);
				pstmt.setString(5, tmp[1]);
				pstmt.setString(6, tmp[2]);
				pstmt.addBatch();
				if(i > 0 && i%10 == 0)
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
	 * Batch-updates the description and read_only_marking of field rows matched by pk_Id alone,
	 * then commits on the session connection.
	 */
	public void updateComponentData(List<ComponentData> dataList,
			Integer projectId) throws SQLException {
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
			closeSession(null,pstmt,conn,session);
		}
	}
	
	/**
	 * Turns the component's checkpoints (rows with a null target_field and a non-null check_name)
	 * into restriction beans for script data. udbList supplies the time ids: the numeric parts of
	 * condition_field and check_field, and the value indexes, are positions in it. A hasCondition
	 * of 0 means the checkpoint has a condition. from ends as "TC", replacing the localized text
	 * set first.
	 */
	public List<TCDRestrictionBean> getRestrictionInfoByScript(int pid,
			String cid, List<String> udbList, String lang) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		String value = null;

		List<TCDRestrictionBean> result = new ArrayList<TCDRestrictionBean>();

		String sql = "SELECT t.condition_field, t.con_value, t.check_field, t.res_value,"
				+ " t.check_name, t.con_value_index, t.res_value_index, t.hasCondition"
				+ " FROM "
				+ setDatabase(pid)
				+ ".tc_constraints_rule t where project_id=? and fk_com_id = ? and target_field is null";

		try {
			session = openSession();
			conn = session.connection();

			ps = conn.prepareStatement(sql);
			ps.setInt(1, pid);
			ps.setInt(2, Integer.parseInt(cid));

			res = ps.executeQuery();

			while (res.next()) {
				String res_desc = res.getString("check_name");
				if (res_desc == null) {
					continue;
				}

				TCDRestrictionBean info = new TCDRestrictionBean();

				info.setRes_desc(res_desc);
				value = TCLang.getString(
						"componentDao.this.setDatabase(projectId)",
						lang);
				info.setFrom(value);

				int condition = res.getInt("hasCondition");
				if (condition == 0) {
					info.setHasCondition(true);
				} else {
					info.setHasCondition(false);
				}

				String temp = null;
				String[] arr = null;

				if (info.isHasCondition()) {
					temp = res.getString("condition_field");
					if (temp != null && !temp.equals("")) {
						// condition_field has the form "name|index|command". "Login.user|2|0" with
						// udbList [a, b, c] sets condition name Login.user, name time id c and
						// command 0. A con_value_index of -1, as set by updatCheck, leaves the
						// value time id null; any other value indexes into udbList.
						arr = Utils.split(temp, "|");
						info.setCon_name(arr[0]);

						int nameIndex = Integer.parseInt(arr[1]);
						info.setCon_command(Integer.parseInt(arr[2]));
						info.setCon_name_timeId(udbList.get(nameIndex));

						info.setCon_value(res.getString("con_value"));
						int con_Values_Index = res.getInt("con_value_index");
						if (con_Values_Index == -1) {
							info.setCon_value_timeId(null);
						} else {
							info.setCon_value_timeId(udbList
									.get(con_Values_Index));
						}
					}
				} else if (temp != null) {
					info.setCon_name(temp);
				}

				// check_field is parsed the same way with no null or length check, so every
				// checkpoint row needs a check_field with all three parts and indexes within
				// udbList.
				temp = res.getString("check_field");
				arr = Utils.split(temp, "|");
				info.setRes_name(arr[0]);

				int res_name_index = Integer.parseInt(arr[1]);
				info.setRes_name_timeId(udbList.get(res_name_index));
				info.setRes_command(Integer.parseInt(arr[2]));

				info.setRes_value(res.getString("res_value"));
				int res_Value_index = res.getInt("res_value_index");
				if (res_Value_index == -1) {
					info.setRes_value_timeId(null);
				} else {
					info.setRes_value_timeId(udbList.get(res_Value_index));
				}

				info.setFrom("TC");
				result.add(info);
			}
		} finally {
			closeSession(res, ps, conn, session);
		}
		return result;
	}

	/**
	 * Binds params in order to placeholders 1 to n with setObject; null or empty arrays bind
	 * nothing.
	 */
	private void setParameter(Object[] params, PreparedStatement ps)
			throws SQLException {
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
		}
	}

	/**
	 * 
	* <p>功能描述：删除拷贝的引用<br></p>
	* @param pkIdList
	* @param projectId
	* @throws SQLException
	 */
	public void deleteCopyQuote(List<Integer> pkIdList, Integer projectId) throws SQLException {
		// Deletes com_dict_relation rows by key in one batch, skipping keys equal to 0. It
		// commits, and on SQLException rolls back, logs and rethrows.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			session = openSession();
			conn = session.connection();
			String sqlStr  = "delete from "+setDatabase(projectId)+".com_dict_relation where pk_id=?";
			pstmt = conn.prepareStatement(sqlStr);
			for(Integer pkId : pkIdList){
				if(pkId == 0){
					continue;
				}
				pstmt.setInt(1, pkId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(null,pstmt,conn,session);
		}
	}
	
	/**
	 * 数据池管理，获取所有数据项
	 * */
	@SuppressWarnings("resource")
	public List<DataBean> getDataBeans(int itemId, Integer projectId) throws SQLException {
		// Returns every tc_data_value row of an item as a bean holding the value, the value type
		// and the row's pk_id as time id. The list is empty, not null, when the item has no
		// values.
		List<DataBean> datBeanList = new ArrayList<DataBean>();
		String sql = "SELECT * FROM " + setDatabase(projectId) + ".tc_data_value where fk_items_id=? ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		DataBean data = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, itemId);
			res = pstmt.executeQuery();
			while(res.next()) {
				data = new DataBean();
				data.setDataValue(res.getString("items_value"));
				data.setDataValueType(res.getInt("value_type"));
				data.setTimeId(res.getString("pk_id"));
				datBeanList.add(data);
			}
			return datBeanList;
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}
		
		
	}
	
	/**
	 * 取得所有的项目分类：根节点及其下一层子节点
	 * */
	@SuppressWarnings("resource")
	public List<TCDDataDict> getDataDictionary(int projectId) throws SQLException {
		// Builds a two-level tree. Rows come ordered by parentId, so the roots (parentId 0) are
		// read first and registered in allDataMap, and each later row is added to its root's child
		// list. Only roots are registered, so rows whose parent is not a root are skipped and
		// deeper levels never appear.
		List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();
		
		String sql = "SELECT * FROM " + setDatabase(projectId) + ".tc_data_dict dict where project_id=? order by parentId";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataDict tdict = null;
		TCDDataDict parentNode = null;
		int parentId = -1;
		Map<Integer, TCDDataDict> allDataMap = new HashMap<Integer, TCDDataDict>();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			res = pstmt.executeQuery();
			while(res.next()) {
				tdict = new TCDDataDict();
				parentId = res.getInt("parentId");
				
				if (parentId == 0) {
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					dictList.add(tdict);
					//记录父节点，其子节点好直接插入
					allDataMap.put(tdict.getId(), tdict);
				} else {
					parentNode = allDataMap.get(parentId);
					if (parentNode == null) {
						continue;
					}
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
	 * 取得pk_id对应的节点以及该节点下面的节点
	 * @param pk_id 项目分类节点的id值
	 * */
	@SuppressWarnings("resource")
	public TCDDataDict getDataDictionary(int projectId, int pk_id) throws SQLException {
		// Reads node pk_id and the rows whose parentId is pk_id, builds them under the same
		// root-only rule, and returns the node whose id equals pk_id. When that node has parentId
		// 0, it comes back with its children. When it has another parent, it is skipped like any
		// non-root whose parent is unmapped, and the result is null. dictList is filled but not
		// returned.
		List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();
		
		String sql = "SELECT * FROM " + setDatabase(projectId) + ".tc_data_dict dict where project_id= ? "
				+ "and pk_id = ? or parentId = ? order by parentId ";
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
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, pk_id);
			pstmt.setInt(3, pk_id);
			res = pstmt.executeQuery();
			while(res.next()) {
				tdict = new TCDDataDict();
				parentId = res.getInt("parentId");
				
				if (parentId == 0) {
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					dictList.add(tdict);
					//记录父节点，其子节点好直接插入
					allDataMap.put(tdict.getId(), tdict);
				} else {
					parentNode = allDataMap.get(parentId);
					if (parentNode == null) {
						continue;
					}
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					parentNode.getDictList().add(tdict);
				}
				if (tdict.getId() == pk_id) {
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
	 * 根据项目分类节点id获取该节点下的所有数据项
	* @param dataDictId
	* @param projectId
	* @return
	* @throws SQLException
	 */
	@SuppressWarnings("resource")
	public List<TCDDataItem> getDataItems(int dataDictId, Integer projectId) throws SQLException {
		// Lists the data items of one dictionary node with id, name and description, returning an
		// empty list when there are none.
		List<TCDDataItem> dataItem = new ArrayList<TCDDataItem>();
		String sql = "SELECT * FROM " + setDatabase(projectId) + ".tc_data_items where fk_dict_id=?";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataItem item = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, dataDictId);
			res = pstmt.executeQuery();
			while(res.next()) {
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
	 * Lists the data ports of a project, narrowed to names that contain name when name is
	 * non-empty. It returns null, not an empty list, when no port matches. The project id is
	 * concatenated into the SQL while the name is bound.
	 */
	public List<DataPoolBeanVo> loadDataPortTree(String name, int projectId)
			throws SQLException {
		List<DataPoolBeanVo> list = null;
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String sqlStr = "select pk_id,name,remark,useType from "+setDatabase(projectId)+".tc_dataport where project_id=".concat(String.valueOf(projectId));
			boolean hasName = name != null && !name.equals("");
			if (hasName) {
				sqlStr = sqlStr.concat(" and name like ?");
			}
			PreparedStatement pstmt = conn.prepareStatement(sqlStr);
			stmt = pstmt;
			if (hasName) {
				pstmt.setString(1, "%".concat(name).concat("%"));
			}
			rset = pstmt.executeQuery();
			while (rset.next()) {
				DataPoolBeanVo dpb = new DataPoolBeanVo();
				dpb.setId(rset.getString("pk_id"));
				dpb.setName(rset.getString("name"));
				dpb.setReMark(rset.getString("remark"));
				dpb.setUseType(rset.getInt("useType"));
				if (list == null) {
					list = new ArrayList<DataPoolBeanVo>();
				}
				list.add(dpb);
			}

		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Returns each column's sequence and name for a data port, read by position (column 1 is seq,
	 * 2 is name), or null when the port has no columns. On SQLException the SQL is logged at info
	 * level and the exception rethrown.
	 */
	public List<DataPortColumn> getDataPortColumn(int dpId,int projectId)
			throws SQLException {
		List<DataPortColumn>  columnList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlStr = "SELECT column_Seq,column_name FROM "+setDatabase(projectId)+".tc_dp_columns where projectId = ? and fk_dp_Id = ?";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();		
			while(rset.next()){
				if(columnList == null){
					columnList = new ArrayList<DataPortColumn>();
				}
				DataPortColumn dpc = new DataPortColumn();
				dpc.setColumnName(rset.getString(2));
				dpc.setColumnSeq(rset.getInt(1));
				columnList.add(dpc);
			}
		}catch (SQLException e) {
			log.info("Sql:"+sqlStr);
			throw e;
		}finally{
			closeSession(rset,pstmt,conn,session);			
			
		}
		return columnList;
	}

	/**
	 * 删除检查点
	 * */
	public void deleteCheckInfo(List<Integer> consIdList, int comsId, int projectId) 
			throws Exception{
		// Deletes the listed checkpoints of the component in one batch and commits; exceptions are
		// logged and rethrown.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String delSql = "delete from "+setDatabase(projectId)+".tc_constraints_rule where pk_id=? and fk_com_id=? and project_id=?";
		log.debug("sql:"+delSql);
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(delSql);
			for(Integer consId : consIdList){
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
			closeSession(null,pstmt,conn,session);
		}
	}
	
	/**
	* <p>功能描述：组名或控件名是否存在<br></p>
	* @param name:新名称
	* @param oldName:原名称
	* @param type:1为组名，其他为控件名
	* @param conn
	* @param projectId
	* @return
	 */
	public boolean isCompenentExit(String name, String oldName, 
			int type, Connection conn, Integer projectId) {
		// Works on the caller's connection and closes only its own statement and result set. Type
		// 1 checks groupname in the schema-prefixed component table; any other type checks
		// modulename. The query also requires the value to differ from oldName, so renaming "A" to
		// "A" returns false. SQL errors are printed and answered with false.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean flag = false;
		try{
		if(type == 1){
			sqlstr = "select groupname from "+setDatabase(projectId)+
				".component where project_Id = '"+projectId +"' and groupname = ? and groupname != ?";
		}else {
			sqlstr = "select groupname from component where project_Id = "+projectId+" and modulename = ? and modulename != ?";
		}
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, name);
		pstmt.setString(2, oldName);
		log.debug("sql:"+sqlstr);
		 rset = pstmt.executeQuery();
		if(rset !=null && rset.next()){
			 flag = true;//控件名存在
		}
		}catch(SQLException se){
			se.printStackTrace();
		}finally{
			try{
				rset.close();
			}catch(Exception e){}
			try{
				pstmt.close();
			}catch(Exception e){}
		}
		return flag;
	}

	/**
	* <p>功能描述：取控件基本信息<br></p>
	* @param comId
	* @param conn
	* @param projectId
	* @return
	 */
	public ComponentTreeNode getComponentByComId(String comId, 
			Connection conn, Integer projectId) {
		// Reads one component into a ComponentTreeNode named after modulename. runnerid is copied
		// to both runner id and WL type, and scriptname to both script name and upload script
		// name. comId must parse as an int, otherwise NumberFormatException propagates. A missing
		// row or an SQLException returns null, and the caller's connection stays open.
		String sql = null;
		ComponentTreeNode moduleNode = null;
		Statement stmt = null;
		ResultSet rset = null;
		try{
			stmt  = conn.createStatement();
			sql = "select pk_id,RUNNERID,GROUPNAME,MODULENAME,DESCRIPTION," +
			"SCRIPTNAME,DATANAME,VERSION,extend_com_Id,parent_id,level,type,tier" +
			" from "+setDatabase(projectId)+".component where pk_id = "+Integer.parseInt(comId)
			+" and project_Id = " + projectId;
			log.info("sql:"+sql);
			rset = stmt.executeQuery(sql);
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
			}catch(Exception e){}
		}
		return moduleNode;
	}

	/**
	 * Maps every rule row of the component to a model holding its key and target_field; checkpoint
	 * rows are included, with a null field name. The caller owns conn, and SQL errors propagate.
	 */
	public List<ConstraintsModel> getComChecksInfo(Connection conn,int projectId,
			int comId) throws SQLException {
		ArrayList<ConstraintsModel> checkList = new ArrayList<ConstraintsModel>();
		String sql = null;
		Statement stmt = null;
		ResultSet rset = null;
		try{
			stmt = conn.createStatement();
			sql = "select pk_id,target_field from "+setDatabase(projectId)+".tc_constraints_rule where fk_com_id =" 
			+ comId + " and project_id = " + projectId;
			log.debug("sql:"+sql);
			rset = stmt.executeQuery(sql);
			ConstraintsModel cm = null;
			while(rset.next()){
				cm = new ConstraintsModel();
				cm.setConsId(rset.getInt("pk_id"));
				cm.setFiledName(rset.getString("target_field"));
				checkList.add(cm);
			}
		}
		finally{
			try{
				stmt.close();
				rset.close();
			}catch(Exception e){
				
			}
		}
		return checkList;
	}

	/**
	 * 通过脚本第一次导入控件时，把参数导入到数据池中
	 * @throws SQLException 
	 * */
	public List<Argument> getComponentData(String caseName, int com_pkId,
			int projectId) throws SQLException {
		// Turns each script-data array into an Argument named caseName.<values[0]>, with value
		// values[1], description values[3] and assignment caseName.null; the literal 4 is passed
		// to the constructor as is. It returns null when there is no script data. Unlike
		// getScriptData(int, int, String), it does not call queryByDataId.
		Session session = null;
		Connection conn = null;
		List<Argument> argList = null;
		try{
			session = openSession();
			conn = session.connection();
			List<String[]> list = getScriptData(com_pkId, projectId, conn);
			if(list != null && list.size()>0){
				argList = new ArrayList<Argument>();
				for(String[] values : list){
					Argument arg = new Argument(4,caseName.concat(".").concat(values[0]));
					arg.setValue(values[1]);
					arg.setAssign(caseName.concat(".null"));
					arg.setDesc(values[3]);
					argList.add(arg);
				}
				return argList;
			}
		}finally{
			closeSession(null,null,conn,session);
		}
		return argList;
	}

	
}
