/*
 * Reads and writes data dictionaries, their items and the items' values in tc_data_dict,
 * tc_data_items and tc_data_value, plus the name copies and 'quote' links kept in
 * com_dict_relation. Every table name is prefixed with the string setDatabase returns for the
 * project. Public methods open a Hibernate session, take its JDBC connection and pass that
 * connection to helper methods. This lets a multi-step change, such as an item plus its values or
 * a dictionary plus its items, values and links, run as one transaction with auto-commit off.
 * Imports reserve runs of keys through syDao before inserting, so child rows can point at parent
 * keys before any row exists. Read methods turn rows into maps, JSON objects or model objects for
 * callers.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.DataDictModel;
import com.ralrivo.tc.model.DicItemsModel;
import com.ralrivo.tc.model.ItemsValueModel;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcDataDictDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TcDataDictDAO extends UserInfoDAO implements ITcDataDictDAO {

	/**
	 * Key allocator: storeDataDic takes one new key per call from increaseTranIndex, and
	 * importDataDict treats the value from increaseTranLenIndex as the first of a run of
	 * consecutive keys.
	 */
	private ISystemDAO syDao = FlexDAOFactory.getInstance().getSystemDAO();

	/**
	 * Records SQL text at debug level and exception messages at error level.
	 */
	Logger log = Logger.getLogger(TcDataDictDAO.class);

	/**
	 * Returns true if another item in the same project and dictionary already has newName. The
	 * extra data_items_name <> oldName condition means an unchanged name never counts: with
	 * newName "A" and oldName "A", no row can be both "A" and not "A", so the result is false.
	 */
	public boolean isDuplicate(int projectId, int dictId, String newName,
			String oldName) throws SQLException {
		String database = setDatabase(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuilder buf = new StringBuilder();
		String sql = buf
				.append("select ")
				.append("data_items_name ")
				.append("from ")
				.append(database)
				.append(
						".tc_data_items where project_id = ? and fk_dict_id = ? and data_items_name = ? and data_items_name <> ?")
				.toString();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dictId);
			pstmt.setString(3, newName);
			pstmt.setString(4, oldName);
			rset = pstmt.executeQuery();
			// Only existence matters, so the first row, if any, decides the answer.
			return rset.next() ? true : false;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error("sql:" + sql);
			// The message and the SQL are logged, then the exception is rethrown to the caller;
			// finally still closes the result set, statement and session.
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
	}

	/**
	 * Inserts one item and all of its values in a single transaction. storeItemInfo returns the
	 * generated key, and storeItemsValue writes that key into each value's fk_items_id, so the two
	 * calls must run in this order.
	 */
	@Override
	public int storeDataItems(DicItemsModel dim,
			List<ItemsValueModel> list, int projectId) throws SQLException {
		// Starts at -1, which is also what storeItemInfo returns when the insert yields no
		// generated key.
		int itemsId = -1;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is off so the item insert and the value inserts commit or roll back
			// together.
			conn.setAutoCommit(false);
			itemsId = storeItemInfo(dim, projectId, conn);
			storeItemsValue(list, itemsId, projectId, conn);
			conn.commit();
		} catch (SQLException e) {
			// Undoes both inserts; the exception is logged here rather than rethrown.
			conn.rollback();
			log.error(e.getMessage());
		} finally {
			closeSession(null, null, conn, session);
		}
		return itemsId;
	}

	/**
	 * Rewrites an existing item: its own row, the name copies in com_dict_relation, and its
	 * values, which are replaced as a whole instead of being compared one by one.
	 */
	@Override
	public void updateDataItems(DicItemsModel dim, List<ItemsValueModel> details, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			updateItemsInfo(dim, conn,projectId);

			// Runs after the row update so the name copied into com_dict_relation matches the new
			// data_items_name.
			updataCom_dictQuote(conn, dim,projectId);
			// delValueByItemId takes a list, so the single item is wrapped in one.
			List<DicItemsModel> list = new ArrayList<DicItemsModel>();
			list.add(dim);
			// All old values go first; when details is null or empty, the item is left with no
			// values at all.
			delValueByItemId(list, conn,projectId);
			if (details != null && details.size() > 0) {
				storeItemsValue(details, dim.getItemsId(), projectId, conn);
			}
			// Commits the row update, the relation rename, the deletion and the reinsertion as one
			// unit.
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Inserts the item row without a pk_id and reads back the key the database generates. It uses
	 * the caller's connection and transaction and closes only its own statement.
	 */
	private int storeItemInfo(DicItemsModel dim, int projectId, Connection conn)
			throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// Stays -1 when the driver returns no generated-key row.
		int pkId = -1;
		StringBuilder buf = new StringBuilder();
		String sqlStr = buf
				.append("insert into ")
				.append(database)
				.append(
						".tc_data_items(fk_dict_id,data_items_name,")
				.append(
						"data_items_desc,data_items_type,project_id) values(?,?,?,?,?)")
				.toString();
		try {
			// RETURN_GENERATED_KEYS is what makes getGeneratedKeys below return the new pk_id.
			pstmt = conn.prepareStatement(sqlStr,
					Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, dim.getDicId());
			pstmt.setString(2, dim.getItemsName());
			pstmt.setString(3, dim.getItemsDesc());
			pstmt.setInt(4, dim.getItemsType());
			pstmt.setInt(5, projectId);
			log.debug("sql:" + sqlStr);
			pstmt.execute();
			rset = pstmt.getGeneratedKeys();
			if (rset.next()) {
				pkId = rset.getInt(1);
			}
		} finally {
			pstmt.close();
		}
		return pkId;
	}

	/**
	 * Updates the name, description and type of the row whose pk_id is dim.getItemsId(); the
	 * dictionary and project columns are left unchanged. A statement that matches no row raises no
	 * error.
	 */
	private void updateItemsInfo(DicItemsModel dim, Connection conn,int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuilder build = new StringBuilder();
		String sqlStr = build.append("update ").append(database).append(
				".tc_data_items set data_items_name=?,data_items_desc=?,")
				.append(
						"data_items_type=?  where pk_id=?")
				.toString();
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1, dim.getItemsName());
			pstmt.setString(2, dim.getItemsDesc());
			pstmt.setInt(3, dim.getItemsType());
			pstmt.setInt(4, dim.getItemsId());
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * 更新被com_dict_relation表被关联的字典项名称
	 *
	 * @param conn
	 * @param dim
	 * @throws SQLException
	 */
	private void updataCom_dictQuote(Connection conn, DicItemsModel dim,int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuilder buf = new StringBuilder();
		String sqlStr = buf
				.append("update ")
				.append(database)
				.append(
						".com_dict_relation set dict_itemsName = ? where project_id = ? and dict_itemsId = ?")
				.toString();
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1, dim.getItemsName());
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, dim.getItemsId());
			// Matches on project and item id; if no relation row refers to the item, nothing
			// changes and no error is raised.
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Deletes every value row of each listed item, reusing one prepared statement as a batch on
	 * the caller's connection.
	 */
	private void delValueByItemId(List<DicItemsModel> list, Connection conn,
			int projectId) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuilder buf = new StringBuilder();
		String sqlStr = buf
				.append("delete from ")
				.append(database)
				.append(".tc_data_value where fk_items_id=?")
				.toString();
		try {
			pstmt = conn.prepareStatement(sqlStr);
			for (int i = 0; i < list.size(); i++) {
				pstmt.setInt(1, list.get(i).getItemsId());
				pstmt.addBatch();
				// Flushing waits for i > 0 and i % 10 == 0. The first flush, at i = 10, sends 11
				// deletes, and later flushes at 20, 30 and so on send 10 each. For 25 items the
				// batches are 11, 10 and a final 4.
				if (i > 0) {
					if (i % 10 == 0) {
						pstmt.executeBatch();
					}
				}
			}
			// Sends the statements queued since the last flush.
			pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Inserts each value with fk_items_id set to itemId and leaves pk_id to the database. It
	 * flushes on the same schedule as delValueByItemId, on the caller's connection.
	 */
	private void storeItemsValue(List<ItemsValueModel> list, int itemId,
			Integer projectId, Connection conn) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		StringBuilder bud = new StringBuilder();
		String sql = bud
				.append("insert into ")
				.append(database)
				.append(
						".tc_data_value(value_type,items_value,value_desc,fk_items_id) values (?,?,?,?)")
				.toString();
		try {
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < list.size(); i++) {
				pstmt.setString(1, list.get(i).getValueType());
				pstmt.setString(2, list.get(i).getValue());
				pstmt.setString(3, list.get(i).getValueDesc());
				pstmt.setInt(4, itemId);
				pstmt.addBatch();
				if (i > 0) {
					if (i % 10 == 0) {
						pstmt.executeBatch();
					}
				}
			}
			pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Lists the child dictionaries of parentId in a project, optionally filtered by a substring of
	 * the name and sorted by name. projectId must parse as an integer, and parentId must parse as
	 * one after trimming, or NumberFormatException is thrown.
	 */
	public List<Map> queryDataDic(String name, String parentId, String projectId)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rset = null;
		StringBuilder buf = new StringBuilder();
		String database = setDatabase(Integer.parseInt(projectId));
		String sqlStr = buf
				.append("select pk_id,data_dicti_name,data_dict_desc,level from ")
				.append(database).append(
						".tc_data_dict where project_id = ").append(Integer.parseInt(projectId))
				.append(" and parentId = ?").toString();
		// A null or empty name drops the filter. parentId is always parameter 1, and the name
		// pattern, when present, is parameter 2.
		boolean hasName = name != null && !"".equals(name);
		if (hasName) {
			sqlStr = sqlStr.concat(" and data_dicti_name like ?");
		}
		sqlStr = sqlStr.concat(" order by data_dicti_name");
		log.debug("sql:" + sqlStr);
		PreparedStatement stmt = conn.prepareStatement(sqlStr);
		stmt.setInt(1, Integer.parseInt(parentId.trim()));
		if (hasName) {
			// Wrapping the name in % makes LIKE a contains match: "abc" becomes "%abc%".
			stmt.setString(2, "%" + name + "%");
		}
		rset = stmt.executeQuery();
		List<Map> list = new ArrayList<Map>();
		while (rset.next()) {
			// Each row becomes a map with the keys id, name, desc and level; level is read as a
			// string.
			Map map = new HashMap();
			map.put("id", rset.getInt("pk_id"));
			map.put("name", rset.getString("data_dicti_name"));
			map.put("desc", rset.getString("data_dict_desc"));
			map.put("level", rset.getString("level"));
			list.add(map);
		}
		return list;
	}

	/**
	 * 根据字典名称得到字典相关信息
	 *
	 * @param name
	 *            字典名称
	 * @param projectId
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject queryDataDictByName(String name, String projectId)
			throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rset = null;
		StringBuilder buf = new StringBuilder();
		String database = setDatabase(Integer.parseInt(projectId));
		String sqlStr = buf
				.append("select pk_id,data_dicti_name,data_dict_desc,level from ")
				.append(database).append(
						".tc_data_dict where project_id = ").append(projectId)
				.toString();
		// Without a name, every dictionary of the project is returned, at any level and in no set
		// order.
		boolean hasName = name != null && !"".equals(name);
		if (hasName) {
			sqlStr = sqlStr.concat(" and data_dicti_name like ?");
		}
		log.debug("sql:" + sqlStr);
		PreparedStatement stmt = conn.prepareStatement(sqlStr);
		if (hasName) {
			stmt.setString(1, "%" + name + "%");
		}
		rset = stmt.executeQuery();

		JSONArray objArr = new JSONArray();
		JSONObject dictObj = null;
		while (rset.next()) {
			dictObj = new JSONObject();
			dictObj.put("id", rset.getInt("pk_id"));
			dictObj.put("name", rset.getString("data_dicti_name"));
			dictObj.put("desc", rset.getString("data_dict_desc"));
			dictObj.put("level", rset.getString("level"));
			objArr.add(dictObj);
		}
		JSONObject returnObj = new JSONObject();
		// The rows sit under the key jsonArr; an empty result gives an empty array, not null.
		returnObj.put("jsonArr", objArr);
		return returnObj;
	}

	/**
	 * 得到项目中的所有字典
	 *
	 * @param paramObj
	 * @return
	 * @throws SQLException
	 */
	public List getAllDictGroup(JSONObject paramObj) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		ResultSet rset = null;
		StringBuilder buff = new StringBuilder();
		// paramObj must carry projectId as an integer; it is used both for the schema prefix and
		// for the filter.
		String database = setDatabase(paramObj.getInt("projectId"));
		String sqlStr = buff.append(
				"select pk_id,data_dicti_name,parentId,level from ").append(
				database).append(".tc_data_dict where project_id = ").append(
				paramObj.getInt("projectId")).toString();
		log.debug("sql:" + sqlStr);
		rset = stmt.executeQuery(sqlStr);
		List dictS = new ArrayList();
		while (rset.next()) {
			Map dict = new HashMap();
			dict.put("id", rset.getInt("pk_id"));
			dict.put("name", rset.getString("data_dicti_name"));
			dict.put("parentId", rset.getString("parentId"));
			dict.put("level", rset.getString("level"));
			// Every map starts with an empty path; nothing in this method fills it.
			dict.put("path", "");
			dictS.add(dict);
		}
		return dictS;
	}

	/**
	 * 得到项目中的所有字典项
	 *
	 * @param paramObj
	 * @return
	 * @throws SQLException
	 */
	public List<DicItemsModel> getAllItemsList(JSONObject paramObj) throws SQLException {
		String database = setDatabase(paramObj.getInt("projectId"));
		Session session = openSession();
		Connection conn = session.connection();
		List<DicItemsModel> itemsList = new ArrayList<DicItemsModel>();
		List<ItemsValueModel> itemsValueList = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder buff = new StringBuilder();
		String sql = buff
				.append(
						"select pk_id,fk_dict_id,data_items_name,data_items_desc,data_items_type from ")
				.append(database).append(".tc_data_items where project_id = ")
				.append(paramObj.getInt("projectId")).toString();
		// dictList is a list of maps whose id values are joined into an IN list: ids 3 and 7 give
		// " and fk_dict_id in(3,7)". An empty list leaves every item of the project in the query,
		// and a null dictList throws NullPointerException.
		List dictList = (List) paramObj.get("dictList");
		if (dictList.size() > 0) {
			sql += " and fk_dict_id in(";
			Map dictObj = null;
			for (int i = 0; i < dictList.size(); i++) {
				dictObj = (Map) dictList.get(i);
				if (i == 0) {
					sql += dictObj.get("id").toString();
				} else {
					sql += "," + dictObj.get("id").toString();
				}
			}
			sql += ")";
		}
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		DicItemsModel items = null;
		while (rs.next()) {
			items = new DicItemsModel();
			items.setItemsId(rs.getInt("pk_id"));
			items.setDicId(rs.getInt("fk_dict_id"));
			items.setItemsName(rs.getString("data_items_name"));
			items.setItemsDesc(rs.getString("data_items_desc"));
			items.setItemsType(rs.getInt("data_items_type"));
			itemsList.add(items);
		}
		rs.close();
		ps.close();
		// The values are fetched on the same connection before the session is closed, then matched
		// to the items in memory.
		itemsValueList = getAllItemsValue(conn, paramObj);
		closeSession(null, null, conn, session);
		DicItemsModel itemsObj = null;
		ItemsValueModel itemsValueObj = null;
		// For each item, matching values are moved from itemsValueList into the item's own list.
		// After each removal j steps back, so the element that shifts into slot j is still
		// checked. Example: with values for items [5,5,9], item 5 takes a match at j=0 twice,
		// leaving [9]. Moved values are no longer scanned for later items.
		for (int i = 0; i < itemsList.size(); i++) {
			itemsObj = itemsList.get(i);
			for (int j = 0; j < itemsValueList.size(); j++) {
				itemsValueObj = itemsValueList.get(j);
				if (itemsObj.getItemsId() == itemsValueObj.getItemId()) {
					itemsObj.getList().add(itemsValueObj);
					itemsValueList.remove(j);
					j--;
				}
			}
		}
		return itemsList;
	}

	/**
	 * 得到项目中的所有字典项值
	 *
	 * @param conn
	 * @param paramObj
	 * @return
	 * @throws SQLException
	 */
	public List<ItemsValueModel> getAllItemsValue(Connection conn, JSONObject paramObj)
			throws SQLException {
		String database = setDatabase(paramObj.getInt("projectId"));
		List<ItemsValueModel> itemsValueList = new ArrayList<ItemsValueModel>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder buff = new StringBuilder();
		// There is no item or project filter here: every row of this schema's tc_data_value is
		// loaded, and the caller decides which item each row belongs to.
		String sql = buff.append(
				"select pk_id,value_type,items_value,fk_items_id,value_desc from ")
				.append(database).append(".tc_data_value").toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		ItemsValueModel itemsValue = null;

		while (rs.next()) {
			itemsValue = new ItemsValueModel();
			itemsValue.setValueId(rs.getInt("pk_id"));
			itemsValue.setItemId(rs.getInt("fk_items_id"));
			itemsValue.setValue(rs.getString("items_value"));
			itemsValue.setValueType(rs.getString("value_type"));
			itemsValue.setValueDesc(rs.getString("value_desc"));
			itemsValueList.add(itemsValue);
		}
		// Only the statement and result set are closed; the connection stays open for the caller.
		rs.close();
		ps.close();
		return itemsValueList;
	}

	/**
	 * 删除字典
	 *
	 * @param objArr
	 * @param projectId
	 * @throws SQLException
	 */
	public void delDict(List objArr, List<DicItemsModel> itemsList, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		try {
			// Dictionaries, items, values and relations change in one transaction. On any
			// SQLException, everything deleted so far is rolled back and the exception is
			// rethrown.
			conn.setAutoCommit(false);
			List dictList = objArr;
			String sql = "";
			StringBuilder buff = new StringBuilder();
			sql = buff.append("delete from ").append(database).append(
					".tc_data_dict where project_id = ").append(projectId)
					.append(" and pk_id = ?").toString();
			ps = conn.prepareStatement(sql);
			Map dictObj = null;
			for (int i = 0; i < dictList.size(); i++) {
				dictObj = (Map) dictList.get(i);
				// Each element of objArr is a map whose id is parsed as an int.
				ps.setInt(1, Integer.parseInt(dictObj.get("id").toString()));
				ps.addBatch();
			}
			ps.executeBatch();
			ps.close();
			// Runs after the dictionary deletes, on the same connection and before the commit.
			delItems(conn, itemsList, projectId);
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			throw e;
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * Deletes the listed items, then their values, then their 'quote' relations, all on the
	 * caller's connection and without committing. Values are not looked up in the database: they
	 * are collected from each item's getList(), so only the values already attached to the item
	 * objects are deleted.
	 */
	public void delItems(Connection conn, List<DicItemsModel> itemsList, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement ps = null;
		List itemsValueList = new ArrayList();
		String sql = "";
		StringBuilder buff = new StringBuilder();
		sql = buff.append("delete from ").append(database).append(
				".tc_data_items where project_id = ").append(projectId).append(
				" and pk_id = ?").toString();
		ps = conn.prepareStatement(sql);
		DicItemsModel itemsObj = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// The start and end times of the item batch go to standard output rather than to the
		// logger.
		System.out.println("开始时间："+format.format(new Date()));
		
		for (int i = 0; i < itemsList.size(); i++) {
			itemsObj = itemsList.get(i);
			for (int j = 0; j < itemsObj.getList().size(); j++) {
				itemsValueList.add(itemsObj.getList().get(j));
			}
			ps.setInt(1, itemsObj.getItemsId());
			ps.addBatch();
			// Same flush schedule as delValueByItemId: first 11 statements at i = 10, then 10 at a
			// time, with the remainder sent after the loop.
			if (i > 0) {
				if (i % 10 == 0) {
					ps.executeBatch();
				}
			}
		}
		ps.executeBatch();
		ps.close();
		System.out.println("结束时间："+format.format(new Date()));
		// Values and relation rows are removed only after the item batch has run.
		delItemsVolue(conn, itemsValueList, projectId);
		delICom_ItemsQuote(conn, itemsList, projectId);
	}

	/**
	 * Deletes values by their own pk_id in one batch with no intermediate flushes. Every list
	 * element must be an ItemsValueModel, or the cast throws ClassCastException.
	 */
	public void delItemsVolue(Connection conn, List itemsValueList, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement ps = null;
		String sql = "";
		StringBuilder buff = new StringBuilder();
		sql = buff.append("delete from ").append(database).append(
				".tc_data_value where pk_id = ?").toString();
		ps = conn.prepareStatement(sql);
		ItemsValueModel itemsValue = null;
		for (int i = 0; i < itemsValueList.size(); i++) {
			itemsValue = (ItemsValueModel) itemsValueList.get(i);
			ps.setInt(1, itemsValue.getValueId());
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * 删除字典时 删除关联的关联关系表里的引用关系
	 *
	 * @param conn
	 * @param itemsList
	 * @throws SQLException
	 */
	public void delICom_ItemsQuote(Connection conn, List<DicItemsModel> itemsList, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement ps = null;
		String sql = "";
		StringBuilder buff = new StringBuilder();
		sql = buff.append("delete from ").append(database).append(
				".com_dict_relation where project_id = ").append(projectId)
				.append(" and checkMode = 'quote' and dict_itemsId = ?")
				.toString();
		ps = conn.prepareStatement(sql);
		DicItemsModel itemsObj = null;
		for (int i = 0; i < itemsList.size(); i++) {
			itemsObj = itemsList.get(i);
			ps.setInt(1, itemsObj.getItemsId());
			ps.addBatch();
			if (i > 0) {
				if (i % 10 == 0) {
					ps.executeBatch();
				}
			}
		}
		ps.executeBatch();
		ps.close();
	}

	// 根据字典ID取的字典的具体信息
	public DataDictModel queryDictModel(int dictId, String projectId)
			throws Exception {
		// projectId arrives as a string and must parse as an integer to build the schema prefix.
		String database = setDatabase(Integer.parseInt(projectId));
		DataDictModel ddm = new DataDictModel();
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = null;
		ResultSet rset = null;
		String sqlStr = "";
		sqlStr = "select pk_id,data_dicti_name,data_dict_desc, data_dict_ascript,project_id "
				.concat("from " + database + ".tc_data_dict where pk_id=" + dictId);
		sqlStr = sqlStr.concat(" and project_id = " + projectId);
		try {
			stmt = conn.createStatement();
			log.debug("sql:" + sqlStr);
			rset = stmt.executeQuery(sqlStr);
			// If several rows match, the last one read fills the model; if none match, the model
			// is returned unfilled.
			while (rset.next()) {
				ddm.setDictId(rset.getInt("pk_id"));
				ddm.setDictName(rset.getString("data_dicti_name"));
				ddm.setDictDesc(rset.getString("data_dict_desc"));
				ddm.setData_dict_ascript(rset.getString("data_dict_ascript"));
				ddm.setProjectId(rset.getInt("project_id"));
			}
			return ddm;
		} catch (SQLException e) {
			// On a query failure, the rollback runs and the model is returned as filled so far, so
			// callers see no exception for SQL errors.
			conn.rollback();
			return ddm;

		} finally {
			stmt.close();
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 根据字典id得到字典相对应的字典项
	 *
	 * @param dicId
	 *            字典ID
	 * @param projectId
	 *            项目ID
	 * @return list
	 * @throws SQLException
	 */
	public List<DicItemsModel> getDataItems(int dicId, int projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		ResultSet rset = null;
		String sqlStr = "select pk_id, fk_dict_id,data_items_name,data_items_desc,data_items_type "
				.concat("from " + database + ".tc_data_items where project_id = " + projectId);
		// dicId 0 means no dictionary filter, so every item of the project is listed.
		if (dicId != 0) {
			sqlStr = sqlStr.concat(" and fk_dict_id=").concat(
					String.valueOf(dicId));
		}
		log.debug("sql:" + sqlStr);
		rset = stmt.executeQuery(sqlStr);
		List<DicItemsModel> list = new ArrayList<DicItemsModel>();
		while (rset.next()) {
			DicItemsModel dim = new DicItemsModel();
			dim.setItemsId(rset.getInt("pk_id"));
			dim.setDicId(rset.getInt("fk_dict_id"));
			dim.setItemsName(rset.getString("data_items_name"));
			dim.setItemsDesc(rset.getString("data_items_desc"));
			dim.setItemsType(rset.getInt("data_items_type"));
			list.add(dim);
		}
		closeSession(null, null, conn, session);
		return list;
	}

	/**
	 * 根据ID读取指定的字典
	 *
	 * @param dictId
	 *            字典ID
	 * @param projectId
	 *            项目ID
	 * @return DataDictModel
	 * @throws Exception
	 */
	public DataDictModel queryDictModel(int dictId, int projectId) throws Exception {
		String database = setDatabase(projectId);
		DataDictModel ddm = new DataDictModel();
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = null;
		ResultSet rset = null;
		// Matches on pk_id alone, with no project_id condition, and does not read project_id into
		// the model.
		String sqlStr = "select pk_id,data_dicti_name ,data_dict_desc,data_dict_ascript "
				.concat("from " + database + ".tc_data_dict where pk_id=" + dictId);
		try {
			stmt = conn.createStatement();
			log.debug("sql:" + sqlStr);
			rset = stmt.executeQuery(sqlStr);
			while (rset.next()) {
				ddm.setDictId(rset.getInt("pk_id"));
				ddm.setDictName(rset.getString("data_dicti_name"));
				ddm.setDictDesc(rset.getString("data_dict_desc"));
				ddm.setData_dict_ascript(rset.getString("data_dict_ascript"));
			}
			return ddm;
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			return ddm;
		} finally {
			stmt.close();
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 得到项目中的所有字典项
	 *
	 * @param paramObj
	 * @return
	 * @throws SQLException
	 */
	public List getAllItems(JSONObject paramObj) throws SQLException {
		String database = setDatabase(paramObj.getInt("projectId"));
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		ResultSet rset = null;

		String sqlStr = "select pk_id,fk_dict_id,data_items_name from " + database
				+ ".tc_data_items where project_id = " + paramObj.getInt("projectId");
		log.debug("sql:" + sqlStr);
		rset = stmt.executeQuery(sqlStr);
		List itemsList = new ArrayList();
		while (rset.next()) {
			Map items = new HashMap();
			items.put("id", rset.getInt("pk_id"));
			// Each map carries id, dictId, name and an empty path.
			items.put("dictId", rset.getInt("fk_dict_id"));
			items.put("name", rset.getString("data_items_name"));
			items.put("path", "");
			itemsList.add(items);
		}
		return itemsList;
	}

	/**
	 * import字典及字典项
	 *
	 * @param dictItemsPath
	 * @param dictObjs
	 *            已存在的字典
	 * @param dataItems
	 * @param dataItemsNames
	 * @param projectId
	 * @throws SQLException
	 */
	public void importDataDict(Map<String, Map> dictItemsPath, List dictObjs, Map<String, DicItemsModel> dataItems,
							   List<String> dataItemsNames, int projectId) throws SQLException {
		// 给字典设置ID
		int dictLen = dictItemsPath.size();
		// Reserves keys for all new dictionaries at once: if increaseTranLenIndex returns 100 for
		// three entries, they get 100, 101 and 102 in map iteration order.
		int dictId = syDao.increaseTranLenIndex("tc_data_dict", dictLen, projectId);
		Map.Entry<String, Map> entry;
		Map path = null;
		for (Iterator<Map.Entry<String, Map>> iter = dictItemsPath.entrySet()
				.iterator(); iter.hasNext();) {
			entry = iter.next();
			path = entry.getValue();
			// 给字典赋ID
			path.put("id", dictId);

			dictId += 1;
		}

		// 给字典parentId赋值
		for (Iterator<Map.Entry<String, Map>> iter = dictItemsPath.entrySet()
				.iterator(); iter.hasNext();) {
			// A second pass is needed because a child may come before its parent in iteration
			// order, so every dictionary must already have its id.
			entry = iter.next();
			path = entry.getValue();

			Map parentPath = null;
			// An empty parentName marks a root, which gets parentId 0. Otherwise the parent is
			// looked up first among the dictionaries being imported, then among the existing ones
			// in dictObjs by their path. If neither holds it, parentId stays unset and addDictImpl
			// throws when it calls toString on it.
			if ("".equals(path.get("parentName").toString())) {
				path.put("parentId", 0);
			} else {

				parentPath = (Map) dictItemsPath.get(path.get("parentName").toString());
				if (parentPath == null) {
					Map dictObj = null;
					for (int i = 0; i < dictObjs.size(); i++) {
						dictObj = (Map) dictObjs.get(i);
						if (path.get("parentName").toString().equals(
								dictObj.get("path").toString())) {
							path.put("parentId", dictObj.get("id"));
							break;
						}
					}
				} else {
					path.put("parentId", parentPath.get("id"));
				}
			}
		}

		// 存放将要导入的字典项
		List<DicItemsModel> itemsList = new ArrayList<DicItemsModel>();
		// 存放将要导入的字典项值
		List<ItemsValueModel> itemsValueList = new ArrayList<ItemsValueModel>();
		int itemsLen = dataItems.size();
		// Item keys are reserved for every entry in dataItems; the value keys reserved next cover
		// only the items named in dataItemsNames.
		int itemsId = syDao.increaseTranLenIndex("tc_data_items", itemsLen, projectId);
		int itemsValueLen = 0;
		String name = "";

		// Sums the value counts of the named items: two items with 3 and 2 values reserve 5 value
		// keys.
		for (int i = 0; i < dataItemsNames.size(); i++) {
			name = dataItemsNames.get(i);
			DicItemsModel dicItemsModel = (DicItemsModel) dataItems.get(name);
			itemsValueLen += dicItemsModel.getList().size();
		}

		int itemsValueId = syDao.increaseTranLenIndex("tc_data_value", itemsValueLen, projectId);
		// 给选中的字典项及其值赋ID
		for (int i = 0; i < dataItemsNames.size(); i++) {
			name = dataItemsNames.get(i);
			DicItemsModel dicItemsModel = dataItems.get(name);

			// 取到字典项的所属字典ID
			name = name.substring(0, name.lastIndexOf("/"));

			// name has been cut to the text before its last "/", which is the owning dictionary's
			// path: "root/child/item" gives "root/child". A name without "/" makes substring(0,
			// -1) throw. The dictionary is looked up among the new ones first, then among the
			// existing ones.
			Map dictObj = dictItemsPath.get(name);

			// Items receive consecutive reserved keys in dataItemsNames order; itemsId advances at
			// the end of each pass.
			dicItemsModel.setItemsId(itemsId);
			// When the path is in neither place, the item keeps whatever dictionary id it already
			// had.
			if (dictObj == null) {
				for (int j = 0; j < dictObjs.size(); j++) {
					Map obj = (Map) dictObjs.get(j);
					if (name.equals(obj.get("path").toString())) {
						dicItemsModel.setDicId(Integer.parseInt(obj.get("id")
								.toString()));
						break;
					}
				}
			} else {
				dicItemsModel.setDicId(Integer.parseInt(dictObj.get("id")
						.toString()));
			}

			itemsList.add(dicItemsModel);
			ItemsValueModel itemsValueModel = null;
			for (int j = 0; j < dicItemsModel.getList().size(); j++) {
				itemsValueModel = (ItemsValueModel) dicItemsModel.getList()
						.get(j);

				// Each value gets the next reserved value key and its item's new key, so the
				// inserts below need no generated keys.
				itemsValueModel.setValueId(itemsValueId);

				itemsValueModel.setItemId(dicItemsModel.getItemsId());
				itemsValueList.add(itemsValueModel);
				itemsValueId += 1;
			}
			itemsId += 1;
		}

		Session session = openSession();
		Connection conn = session.connection();

		// Dictionaries, items and values are inserted in that order, parents before children, and
		// committed together.
		conn.setAutoCommit(false);

		// 导入字典
		addDictImpl(conn, dictItemsPath, projectId);

		// 导入字典项
		addDictItmesImpl(conn, itemsList, projectId);

		// 导入字典项值
		addItemsValueImpl(conn, itemsValueList, projectId);

		conn.commit();

		closeSession(null, null, conn, session);
	}

	/**
	 * 导入字典
	 *
	 * @param conn
	 * @param dictItemsPath
	 * @throws SQLException
	 */
	public void addDictImpl(Connection conn, Map<String, Map> dictItemsPath, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		String sql = "";
		StringBuilder build = new StringBuilder();
		sql = build.append("insert into ").append(database).append(
				".tc_data_dict(pk_id,data_dicti_name,parentId,level,project_id) values(?,?,?,?,?)").toString();
		PreparedStatement ps = conn.prepareStatement(sql);
		Map.Entry<String, Map> entry;
		Map obj = null;
		// Parameters are filled through a running index that is reset to 1 after each row; ids,
		// parentId and level are bound as strings.
		int i = 1;
		for (Iterator<Map.Entry<String, Map>> iter = dictItemsPath.entrySet()
				.iterator(); iter.hasNext();) {
			entry = iter.next();
			obj = entry.getValue();
			ps.setString(i++, obj.get("id").toString());
			ps.setString(i++, obj.get("name").toString());
			ps.setString(i++, obj.get("parentId").toString());
			ps.setString(i++, obj.get("level").toString());
			// projectId goes into the fifth slot without advancing i, and i is then reset for the
			// next row.
			ps.setInt(i, projectId);
			ps.addBatch();
			i = 1;
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * 导入字典项
	 *
	 * @param conn
	 * @param itemsList
	 * @throws SQLException
	 */
	public void addDictItmesImpl(Connection conn, List<DicItemsModel> itemsList, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		String sql = "";
		StringBuilder build = new StringBuilder();
		sql = build
				.append("insert into ")
				.append(database)
				.append(
						".tc_data_items(pk_id,fk_dict_id,data_items_name,data_items_desc,data_items_type,project_id) values(?,?,?,?,?,?)")
				.toString();
		PreparedStatement ps = conn.prepareStatement(sql);
		DicItemsModel dicItemsModel = null;
		// Inserts items with the keys importDataDict assigned; index walks parameters 1 to 6 and
		// is reset for each row.
		int index = 1;
		for (int i = 0; i < itemsList.size(); i++) {
			dicItemsModel = (DicItemsModel) itemsList.get(i);
			ps.setInt(index++, dicItemsModel.getItemsId());
			ps.setInt(index++, dicItemsModel.getDicId());
			ps.setString(index++, dicItemsModel.getItemsName());
			ps.setString(index++, dicItemsModel.getItemsDesc());
			ps.setInt(index++, dicItemsModel.getItemsType());
			ps.setInt(index, projectId);
			ps.addBatch();
			index = 1;
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * 导入字典项值
	 *
	 * @param conn
	 * @param itemsValueList
	 * @throws SQLException
	 */
	public void addItemsValueImpl(Connection conn,
			List<ItemsValueModel> itemsValueList, int projectId) throws SQLException {
		String database = setDatabase(projectId);
		String sql = "";
		StringBuilder build = new StringBuilder();
		sql = build
				.append("insert into ")
				.append(database)
				.append(
						".tc_data_value(pk_id,value_type,items_value,fk_items_id,value_desc) values(?,?,?,?,?)")
				.toString();
		PreparedStatement ps = conn.prepareStatement(sql);
		ItemsValueModel itemsValueModel = null;
		// The column order here is pk_id, value_type, items_value, fk_items_id, value_desc, and
		// the setters below must follow it.
		int index = 1;
		for (int i = 0; i < itemsValueList.size(); i++) {
			itemsValueModel = (ItemsValueModel) itemsValueList.get(i);
			ps
					.setInt(index++, itemsValueModel
							.getValueId());
			ps.setString(index++, itemsValueModel.getValueType());
			ps.setString(index++, itemsValueModel.getValue());
			ps.setInt(index++, itemsValueModel.getItemId());
			ps.setString(index++, itemsValueModel.getValueDesc());
			ps.addBatch();
			index = 1;
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Returns true when some dictionary in the project, under parentId when that is not 0, has
	 * newName while oldName differs from it. A rename from "A" to "A" can match no row, so the
	 * result is false. parentId 0 checks the whole project.
	 */
	public boolean isDictNameExist(String oldName, String newName, int parentId, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		boolean isExist = false;
		ResultSet rset = null;
		StringBuffer sqlStr = new StringBuffer();
		try {
			sqlStr.append("SELECT * FROM ");
			sqlStr.append(database);
			sqlStr.append(".tc_data_dict where data_dicti_name != ?");
			sqlStr.append(" and data_dicti_name = ?");
			sqlStr.append(" and project_Id = ");
			sqlStr.append(projectId);
			if (parentId != 0) {
				sqlStr.append(" and parentId =" + parentId);
			}

			stmt = conn.prepareStatement(sqlStr.toString());
			// String.valueOf turns a null name into the text "null", so a null is compared as that
			// literal string.
			stmt.setString(1, String.valueOf(oldName));
			stmt.setString(2, String.valueOf(newName));
			rset = stmt.executeQuery();
			if (rset.next()) {
				isExist = true;
			}

		} finally {
			if (rset != null) {
				rset.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			closeSession(null, null, conn, session);
		}
		return isExist;
	}

	/**
	 * 保存字典
	 *
	 * @param projectId
	 *            项目ID
	 * @param arrays
	 *            字典信息
	 * @return int
	 */
	public int storeDataDic(String projectId, String[] arrays)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String database = setDatabase(Integer.parseInt(projectId));
		String sqlStr = "insert into " + database
				+ ".tc_data_dict(pk_id,data_dicti_name,data_dict_desc,project_id,parentId,level) values(?,?,?,?,?,?)";
		 // The key comes from increaseTranIndex before the session opens, and the same key is
		 // returned whether or not the insert commits.
		 int dicId=0;
		try {
			 dicId = syDao.increaseTranIndex(
					"tc_data_dict", Integer.parseInt(projectId));
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, dicId);
			// arrays holds the name, description, parentId and level in slots 0 to 3; the last two
			// must parse as integers.
			pstmt.setString(2, arrays[0]);
			pstmt.setString(3, arrays[1]);
			pstmt.setInt(4, Integer.parseInt(projectId));
			pstmt.setInt(5, Integer.valueOf(arrays[2]));
			pstmt.setInt(6, Integer.valueOf(arrays[3]));
			log.debug("sql:" + sqlStr);
			pstmt.execute();
			sqlStr = null;
			conn.commit();
		}catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			return dicId;
		} 		finally {
			closeSession(null, pstmt, conn, session);
		}
		return dicId;
	}

	/**
	 * 删除字典项
	 *
	 * @param list
	 *            字典项集合
	 * @param dictId
	 *            字典id
	 * @param projectId
	 *            项目ID 同时删除依赖关系 当dictId为0时 根据项目根据字典项ID删除字典项
	 * @throws SQLException
	 */
	public void delItemAndValue(List<DicItemsModel> list, int dictId, int projectId)
			throws SQLException {
		// Deletes in dependency order on one connection: values first, then 'quote' relations,
		// then the items. A SQLException is rolled back and printed, not passed on.
		Session session = openSession();
		Connection conn = session.connection();
		try {
			// 先删除所有跟本字典相关的字典项值信息
			delValueByItemId(list, conn, projectId);
			// 再删除依赖关系
			deleteDependItem(list, conn, projectId);
			// 最后删除字典项
			if (dictId == 0) {
				// 根据项目根据字典项ID删除字典项
				deleteDataItem(list, conn, projectId);
			} else {
				// A non-zero dictId removes every item of that dictionary by fk_dict_id, instead
				// of only the listed ids.
				deleteItemsById(dictId, projectId);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 删除与此字典项相依赖的关系
	 *
	 * @param list
	 *            字典项集合
	 * @param conn
	 *            数据库连接
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 */
	public void deleteDependItem(List<DicItemsModel> list, Connection conn, int projectId)
			throws SQLException {
		PreparedStatement pstmt = null;
		String database = setDatabase(projectId);
		String sqlStr = "delete from " + database
				+ ".com_dict_relation where dict_itemsId=? and checkMode='quote' and project_id = " + projectId;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			for (int i = 0; i < list.size(); i++) {
				pstmt.setInt(1, list.get(i).getItemsId());
				pstmt.addBatch();
				// With no i > 0 check, the first flush comes at i = 0 with one statement, then at
				// every tenth index: for 25 items the batches are 1, 10, 10 and a final 4.
				if (i % 10 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * 删除字典项
	 *
	 * @param list
	 *            字典项集合
	 * @param conn
	 *            数据库连接
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 */
	public void deleteDataItem(List<DicItemsModel> list, Connection conn,
			int projectId) throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// Deletes by pk_id alone, not by project, on the same flush schedule as deleteDependItem.
		String sqlStr = "delete from " + database + ".tc_data_items where pk_id=?";
		try {
			pstmt = conn.prepareStatement(sqlStr);
			for (int i = 0; i < list.size(); i++) {
				pstmt.setInt(1, list.get(i).getItemsId());
				pstmt.addBatch();
				if (i % 10 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * 根据项目根据字典ID删除字典项信息
	 *
	 * @param dictId
	 *            字典ID
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 */
	public void deleteItemsById(int dictId, int projectId) throws SQLException {
		String database = setDatabase(projectId);
		// Opens its own session and connection to delete every item whose fk_dict_id equals
		// dictId.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		String sqlStr = "delete from " + database + ".tc_data_items where fk_dict_id=" + dictId;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * 根据字典名称取得字典信息
	 *
	 * @param dictName
	 *            字典名称
	 * @param projectId
	 *            项目ID
	 * @return DataDictModel
	 * @throws Exception
	 */
	public DataDictModel queryDictModel(String dictName,
			int projectId) throws Exception {

		String database = setDatabase(projectId);
		DataDictModel ddm = new DataDictModel();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlStr = "select pk_id,data_dicti_name,data_dict_desc,data_dict_ascript from " + database
				+ ".tc_data_dict where data_dicti_name=? and project_id=" + projectId;
		try {
			stmt = conn.prepareStatement(sqlStr);
			// The name must match exactly; with duplicates, the last row read fills the model.
			stmt.setString(1, String.valueOf(dictName));
			log.debug("sql:" + sqlStr);
			rset = stmt.executeQuery();
			while (rset.next()) {
				ddm.setDictId(rset.getInt("pk_id"));
				ddm.setDictName(rset.getString("data_dicti_name"));
				ddm.setDictDesc(rset.getString("data_dict_desc"));
				ddm.setData_dict_ascript(rset.getString("data_dict_ascript"));
			}
			return ddm;
		} catch (SQLException e) {
			conn.rollback();
			return ddm;
		} finally {
			stmt.close();
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 查询并取得字典项列表
	 *
	 * @param itemsName
	 *            查询字典项的名称
	 * @param dictId
	 *            查询字典项所属字典的ID
	 * @param projectId
	 *            查询字典项所属项目的ID
	 * @return
	 * @throws Exception
	 */
	public List<DicItemsModel> loadDataItemsList(String itemsName, int dictId,
			int projectId) throws Exception {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rset = null;
		String sqlStr = "select pk_id ,fk_dict_id ,data_items_name,data_items_desc,data_items_type"
				.concat(" from " + database + ".tc_data_items where  project_id = " + projectId);
		// A name that StringUtil.checkIsNull flags, or an empty one, drops the LIKE filter. A
		// dictId of 0 or below drops the dictionary filter, so with both unset the whole project
		// is listed.
		boolean hasName = !StringUtil.checkIsNull(itemsName) && !itemsName.equals("");
		if (hasName) {
			sqlStr = sqlStr.concat(" and data_items_name like ?");
		}
		if (dictId > 0) {
			sqlStr = sqlStr.concat(" and fk_dict_id=").concat(
					String.valueOf(dictId));
		}
		log.debug("sql:" + sqlStr);
		PreparedStatement stmt = conn.prepareStatement(sqlStr);
		if (hasName) {
			stmt.setString(1, "%" + itemsName + "%");
		}
		rset = stmt.executeQuery();
		conn.commit();
		List<DicItemsModel> list = new ArrayList<DicItemsModel>();
		while (rset.next()) {
			DicItemsModel dim = new DicItemsModel();
			dim.setItemsId(rset.getInt("pk_id"));
			dim.setDicId(rset.getInt("fk_dict_id"));
			dim.setItemsName(rset.getString("data_items_name"));
			dim.setItemsDesc(rset.getString("data_items_desc"));
			dim.setItemsType(rset.getInt("data_items_type"));
			list.add(dim);
		}
		closeSession(null, null, conn, session);
		return list;
	}

	/**
	 * 查询字典项值
	 *
	 * @param itemId
	 *            字典项ID
	 * @param projectId
	 *            项目ID
	 * @return List<Map>
	 * @throws SQLException
	 */
	public List<Map> queryItemsValue(int itemId, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> list = new ArrayList<Map>();
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			String sqlStr = "select pk_id,selectedValue, value_type,items_value,value_desc ".concat(
					"from " + database + ".tc_data_value where fk_items_id=" + itemId);
			log.debug("sql:" + sqlStr);
			rset = stmt.executeQuery(sqlStr);
			while (rset.next()) {
				Map map = new HashMap();
				// id is stored as a string here, unlike the integer ids in the other maps.
				map.put("id", rset.getString("pk_id"));
				map.put("valueType", rset.getString("value_type"));
				map.put("value", rset.getString("items_value"));
				map.put("valueDesc", rset.getString("value_desc"));
				list.add(map);
			}
			return list;
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 删除字典信息
	 *
	 * @param list
	 *            字典项结果集合
	 * @param dictId
	 *            字典ID
	 * @param projectId
	 *            项目ID
	 * @throws SQLException
	 */
	public void deleteDictInfo(List<DicItemsModel> list, int dictId, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		Connection conn = null;
		PreparedStatement pstmt = null;
		Session session = null;
		String sqlStr = "";
		try {
			session = openSession();
			conn = session.connection();
			// Removes the dictionary row first, then the values and 'quote' relations of the
			// listed items, then every item of dictId, and commits once at the end. The list is
			// used only for the value and relation deletes.
			sqlStr = "delete from " + database + ".tc_data_dict where pk_id=" + dictId;
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();

			// 根据字典项ID批量删除字典项值
			delValueByItemId(list, conn, projectId);
			deleteDependItem(list, conn, projectId);
			// 根据字典ID删除字典项信息
			deleteItemsByDictId(dictId, conn, projectId);
			conn.commit();
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 根据字典ID删除字典项信息
	 *
	 * @param dictId
	 *            字典ID
	 * @param conn
	 *            数据库连接
	 * @throws SQLException
	 */
	public void deleteItemsByDictId(int dictId, Connection conn, int projectId)
			throws SQLException {
		String database = setDatabase(projectId);
		PreparedStatement pstmt = null;
		// Uses the caller's connection and leaves the commit to the caller, unlike
		// deleteItemsById.
		String sqlStr = "delete from " + database + ".tc_data_items where fk_dict_id=" + dictId;
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * 更新字典
	 * 
	 * @param array
	 *            字典信息
	 * @throws SQLException
	 */
	public void updateDataDicInfo(String[] array, int projectId) throws SQLException {
		String database = setDatabase(projectId);
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		// array holds the dictionary id, the new name and the new description in slots 0 to 2, and
		// the id must parse as an integer. An SQLException is rolled back here and not rethrown.
		String sqlStr = "update " + database + ".tc_data_dict set data_dicti_name=?,data_dict_desc=? where pk_id = "
				+ Integer.valueOf(array[0]);
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1, array[1]);
			pstmt.setString(2, array[2]);
			pstmt.execute();
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				conn.rollback();
			}
		} finally {
			pstmt.close();
			closeSession(null, null, conn, session);
		}
	}
}
