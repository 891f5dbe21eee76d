/*
 * Reads and writes a per-project data dictionary: dictionaries in tc_data_dict, their items in
 * tc_data_items, item values in tc_data_value, and item references in com_dict_relation, with
 * every table name prefixed by the project's schema. Most public methods open a Hibernate session
 * and take its JDBC connection. They then either query rows into maps, JSON or model objects, or
 * write through helpers that share one connection, so that one commit or rollback covers the whole
 * change. The database field is shared state: setDatabase must run for the project before any
 * method that only reads the field. New primary keys come from ISystemDAO counters as blocks of
 * consecutive ids, which the write paths hand out in order.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.DataDictModel;
import com.ralrivo.tc.model.DicItemsModel;
import com.ralrivo.tc.model.ItemsValueModel;
import com.ixvavex.testcenter.dao.inter.IDataDicExtDao;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * ClassName: DataDicExtDao
 * 数据字典
 */
public class DataDicExtDao extends UserInfoDAO implements IDataDicExtDao {
    /** 公共日志记录器 */
    Logger log = Logger.getLogger(DataDicExtDao.class);
    /** 取唯一标识ID的服务类 */
    private ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
    /**
     * Schema prefix for every SQL string that reads the field instead of a local copy. It is empty
     * until setDatabase runs and is read when each statement is built, so the last setDatabase
     * call on this instance decides which project's tables later calls touch. Methods such as
     * queryDataDic, storeDataDic and importItemsInfo call setDatabase themselves, so they also
     * change the value later calls see.
     */
    private String database = "";

    /** Also selects the project for the methods that qualify table names with the field. */
    @Override
    public String setDatabase(int projectId) {
        // Storing the superclass result keeps the field and the caller's returned copy identical,
        // so a method holding a local copy and a helper reading the field address the same schema.
        database = super.setDatabase(projectId);
        return database;
    }

    /**
     * Returns the direct children of parentId in the project, one map per row with keys id, name,
     * desc and level, sorted by name. A non-empty name adds a substring filter. For example, name
     * "user" binds "%user%" to the second placeholder. Integer.parseInt(projectId) runs first, so
     * a non-numeric project id throws NumberFormatException before any SQL is built.
     */
    public List<Map> queryDataDic(String name, String parentId, String projectId) throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement stmt = null;
        ResultSet rset = null;
        // Also sets the database field, so helpers called later on this instance use this
        // project's schema.
        String database = this.setDatabase(Integer.parseInt(projectId));
        // 根据参数构建sql
        String sqlStr = "select pk_id,data_dicti_name,data_dict_desc,level from " + database + ".tc_data_dict " + "where project_id = "
                + projectId + " and parentId =?";
        // likeName stays null when there is no filter; the binding step tests it so that the
        // number of bound values always matches the number of placeholders in the final SQL.
        String likeName = null;
        if (name != null && !"".equals(name)) {
            sqlStr = sqlStr.concat(" and data_dicti_name like ?");
            likeName = "%" + name + "%";
        }
        // The ordering clause is appended only after the optional like clause, because SQL needs
        // ORDER BY after every WHERE condition.
        sqlStr = sqlStr + " order by data_dicti_name";
        log.debug("sql:" + sqlStr);
        stmt = conn.prepareStatement(sqlStr);
        // parentId is bound as a string to the first placeholder; the name pattern, when present,
        // is always the second.
        stmt.setString(1, parentId);
        if (likeName != null) {
            stmt.setString(2, likeName);
        }
        rset = stmt.executeQuery();
        List<Map> list = new ArrayList<Map>();
        while (rset.next()) {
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
     * 根据字典名称查询字典，用于字典树检索
     * 
     * @param name
     * @param projectId
     * @return
     * @throws Exception
     */
    public JSONObject queryDataDictByName(String name, String projectId) throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String database = this.setDatabase(Integer.parseInt(projectId));
        // 根据参数构建sql
        String sqlStr = "select pk_id,data_dicti_name,data_dict_desc,level from " + database + ".tc_data_dict " + "where project_id = "
                + projectId;
        // There is no parent filter here, so the like pattern, when present, is the first and only
        // placeholder. An empty or null name returns every dictionary of the project, in no set
        // order.
        String likeName = null;
        if (name != null && !"".equals(name)) {
            sqlStr = sqlStr.concat(" and data_dicti_name like ?");
            likeName = "%" + name + "%";
        }
        log.debug("sql:" + sqlStr);
        stmt = conn.prepareStatement(sqlStr);
        if (likeName != null) {
            stmt.setString(1, likeName);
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
        // The rows are wrapped under the key "jsonArr", so callers read the array from that key
        // and get an empty array when nothing matched.
        JSONObject returnObj = new JSONObject();
        returnObj.put("jsonArr", objArr);
        return returnObj;
    }

    /**
     * 运行时
     * 
     * @param list
     * @param conn
     * @throws SQLException
     */
    private void deleteDataItem(List<DicItemsModel> list, Connection conn) throws SQLException {
        // Deletes item rows by primary key on the caller's connection and leaves commit or
        // rollback to the caller. The test i % 10 == 0 sends the batch after indexes 0, 10, 20 and
        // so on, and the last executeBatch sends the remainder. For 12 items: the batch is sent
        // after index 0, then after indexes 1 to 10, then index 11 goes with the final call.
        PreparedStatement pstmt = null;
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
            // The statement is closed in finally so that it is released even when a batch fails;
            // the transaction itself stays with the caller.
            pstmt.close();
        }
    }

    /**
     * 当删除某个数据项，则其后续的依赖项都必须被删除掉
     * 
     * @param list
     */
    private void deleteDependItem(List<DicItemsModel> list, Connection conn, int projectId) throws SQLException {
        // Removes only the com_dict_relation rows in quote mode that point at each item in the
        // list, limited to the given project. The project id is written into the SQL text, and the
        // item id is bound per batch entry. It uses the same batch pattern as deleteDataItem: sent
        // at 0, 10, 20 and so on, and again at the end.
        PreparedStatement pstmt = null;
        String sqlStr = "delete from " + database + ".com_dict_relation where " + "dict_itemsId=? and checkMode='quote' and project_id = " + projectId;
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
     * 查询出某个字典下的所有数据项
     * 
     * @param dictId
     * @return
     * @throws SQLException
     */
    public List<DicItemsModel> exportDataItems(int dictId) throws Exception {
        // Lists every item whose fk_dict_id equals dictId, with no project filter, in the schema
        // left by the last setDatabase call. Each model gets id, dictionary id, name, description
        // and type; lock state, combination type and check value are not read.
        Session session = this.openSession();
        Connection conn = session.connection();
        Statement stmt = conn.createStatement();
        ResultSet rset = null;
        String sqlStr = "select pk_id,fk_dict_id, data_items_name,data_items_desc,data_items_type ";
        sqlStr = sqlStr.concat("from " + database + ".tc_data_items where fk_dict_id=" + dictId);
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
        return list;
    }

    /**
     * 返回某个字典下的下的所有的数据项的具体信息
     * 
     * @param dicId
     *            为0时返回项目下所有的数据项
     * @param projectId
     * @return
     * @throws SQLException
     */
    public List<DicItemsModel> getDataItems(int dicId, int projectId) throws SQLException {
        // projectId always limits the rows; dicId 0 skips the dictionary filter and returns every
        // item of the project, while any other value narrows to that dictionary. Both ids are
        // concatenated into the SQL text.
        Session session = this.openSession();
        Connection conn = session.connection();
        Statement stmt = conn.createStatement();
        ResultSet rset = null;
        String sqlStr = "select pk_id, fk_dict_id,data_items_name,data_items_desc,data_items_type ";
        sqlStr = sqlStr.concat("from " + database + ".tc_data_items where project_id = " + projectId);
        if (dicId != 0) {
            sqlStr = sqlStr.concat(" and fk_dict_id=" + dicId);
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
        // The session goes to closeSession only after the result set has been fully copied into
        // models, because the rows cannot be read once the connection is handed back.
        closeSession(null, null, conn, session);
        return list;
    }

    /**
     * 数据项导入，在同一事务中写入，出错时回滚
     * 
     * @param list
     * @param projectId
     * @return
     * @throws SQLException
     */

    public boolean importDataItems(List<DicItemsModel> list, String projectId) throws SQLException {
        // Inserts every item and its values in one transaction and returns false if a SQLException
        // was caught and rolled back. Ids are taken from two reserved blocks in list order.
        // Example: two items with 3 and 1 values, item block starting at 100 and value block at
        // 500. Item 100 gets values 500 to 502, and item 101 gets value 503. Other exceptions,
        // such as NumberFormatException from projectId, are not caught here.
        boolean isImport = true;
        Session session = null;
        Connection conn = null;
        try {
            // All values are counted before anything is reserved, because the value id block must
            // be large enough for every item's list together.
            int valuecount = 0;
            for (int i = 0; i < list.size(); i++) {
                DicItemsModel dim = list.get(i);
                valuecount = valuecount + (dim.getList().size());
            }
            int itemsId = syDao.increaseTranLenIndex("tc_data_items", list.size(), -1);
            int valueId = syDao.increaseTranLenIndex("tc_data_value", valuecount, -1);
            session = openSession();
            conn = session.connection();
            // With auto-commit off, each insert made by the two helpers joins one transaction that
            // is committed only after the last item.
            conn.setAutoCommit(false);
            for (int i = 0; i < list.size(); i++) {
                // The item row is written before its values. itemsId++ passes the current id to
                // storeItemsValue and then advances it for the next item, keeping item ids in step
                // with the reserved block.
                DicItemsModel dim = list.get(i);
                // 放置针对数据项细化信息的sql语句，并且获得返回的数据项的id
                importItemsInfo(dim, itemsId, Integer.parseInt(projectId), conn);
                // 放置针对数据项细化信息集合的sql语句
                storeItemsValue(dim.getList(), valueId, itemsId++, projectId, conn);
                // storeItemsValue advances only its own copy of valueId, so the caller moves past
                // this item's values itself; otherwise the next item would reuse the same value
                // ids.
                valueId = valueId + dim.getList().size();
            }
            conn.commit();
        } catch (SQLException e) {
            isImport = false;
            conn.rollback();
        } finally {
            closeSession(null, null, conn, session);
        }
        return isImport;
    }

    /**
     * 完成对数据项信息的导入
     * 
     * @param dim
     * @param itemsId
     * @param projectId
     * @param conn
     * @return
     * @throws SQLException
     */
    private int importItemsInfo(DicItemsModel dim, int itemsId, int projectId, Connection conn) throws SQLException {
        // Inserts one complete item row, including lock state, combination type and check value,
        // as a one-row batch on the caller's connection. Its setDatabase call also sets the field,
        // and storeItemsValue, called right after by importDataItems, reads that field, so both
        // inserts target the same project schema.
        PreparedStatement pstmt = null;
        String database = this.setDatabase(projectId);
        String sqlStr = "insert into " + database + ".tc_data_items(pk_id,fk_dict_id,data_items_name,data_items_desc,"
                + "data_items_type,locked_state,combination_type,check_value,project_id)" + " values(?,?,?,?,?,?,?,?,?)";
        try {
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.setInt(1, itemsId);
            pstmt.setInt(2, dim.getDicId());
            pstmt.setString(3, dim.getItemsName());
            pstmt.setString(4, dim.getItemsDesc());
            pstmt.setInt(5, dim.getItemsType());
            pstmt.setInt(6, dim.getLockState());
            pstmt.setInt(7, dim.getCombType());
            pstmt.setString(8, dim.getConsRegx());
            pstmt.setInt(9, projectId);
            pstmt.addBatch();
            pstmt.executeBatch();
        } finally {
            pstmt.close();
        }
        // Returns the id it was given, unchanged; the caller already holds it.
        return itemsId;
    }

    /**
     * 根据显示返回关于某个数据项的具体信息
     * 
     * @param itemsId
     * @param dicId
     * @return
     */
    public DicItemsModel returnDataItemsInfo(int itemsId, int dicId) throws Exception {
        // Looks up one item by primary key; a non-zero dicId also requires the item to belong to
        // that dictionary. Only the dictionary id, description, type and check value are filled
        // in. When no row matches, the new model comes back with its default values, so callers
        // cannot tell "not found" from "found" by a null check.
        Session session = this.openSession();
        Connection conn = session.connection();
        Statement stmt = conn.createStatement();
        ResultSet rset = null;
        DicItemsModel dim = new DicItemsModel();
        String sqlStr = "select fk_dict_id,data_items_desc,data_items_type,check_value";
        sqlStr = sqlStr.concat(" from " + database + ".tc_data_items where pk_id=" + itemsId);
        if (dicId != 0) {
            sqlStr = sqlStr.concat(" and fk_dict_id=" + dicId);
        }
        log.debug("sql:" + sqlStr);
        rset = stmt.executeQuery(sqlStr);
        List<DicItemsModel> list = new ArrayList<DicItemsModel>();
        while (rset.next()) {
            dim.setDicId(rset.getInt("fk_dict_id"));
            dim.setItemsDesc(rset.getString("data_items_desc"));
            dim.setItemsType(rset.getInt("data_items_type"));
            dim.setConsRegx(rset.getString("check_value"));
        }
        return dim;
    }

    /**
     * 字典添加
     * 
     * @param arrays
     * @return
     * @throws SQLException
     */
    public int storeDataDic(String projectId, String[] arrays) throws SQLException {
        // Inserts one dictionary and returns its new id. The array holds name, description,
        // parentId and level, in that order. parentId and level go through Integer.valueOf, so
        // non-numeric text throws NumberFormatException, which the SQLException catch does not
        // handle. dicId is set before the insert, so a caught insert failure is rolled back and
        // logged while that reserved id is still returned.
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        // 数据字典的存储位置由项目id决定
        String database = this.setDatabase(Integer.parseInt(projectId));
        String sqlStr = "insert into " + database + ".tc_data_dict(pk_id,data_dicti_name,data_dict_desc," + "project_id,parentId,level)" + " values(?,?,?,?,?,?)";
        int dicId = 0;
        try {
            // The dictionary id is reserved before the session opens; this call passes the project
            // id, while the other reservations in this class pass -1.
            dicId = syDao.increaseTranIndex("tc_data_dict", Integer.parseInt(projectId));
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.setInt(1, dicId);
            pstmt.setString(2, arrays[0]);
            pstmt.setString(3, arrays[1]);
            pstmt.setInt(4, Integer.parseInt(projectId));
            pstmt.setInt(5, Integer.valueOf(arrays[2]));
            pstmt.setInt(6, Integer.valueOf(arrays[3]));
            log.debug("sql:" + sqlStr);
            pstmt.execute();
            sqlStr = null;
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            e.printStackTrace();
        } finally {
            pstmt.close();
            closeSession(null, null, conn, session);
        }
        return dicId;
    }

    /**
     * 存储某个数据项的详细信息
     * 
     * @param dim
     * @param list
     * @param projectId
     * @return
     * @throws SQLException
     */
    public int storeDataItems(DicItemsModel dim, List<ItemsValueModel> list, String projectId) throws SQLException {
        // Creates one item with its values and returns the new item id, or -2 when a SQLException
        // was caught and rolled back. One item id and list.size() consecutive value ids are
        // reserved. For example, three values with a block starting at 40 get ids 40, 41 and 42,
        // all pointing at the new item. The item row holds only the six basic columns written by
        // storeItemInfo.
        int id = -2;
        Session session = null;
        Connection conn = null;
        try {
            int itemsId = syDao.increaseTranIndex("tc_data_items", -1);
            int valueId = syDao.increaseTranLenIndex("tc_data_value", list.size(), -1);
            session = openSession();
            conn = session.connection();
            storeItemInfo(dim, itemsId, projectId, conn);
            storeItemsValue(list, valueId, itemsId, projectId, conn);
            conn.commit();
            id = itemsId;
        } catch (SQLException e) {
            conn.rollback();
            e.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        return id;
    }

    /**
     * 添加数据项
     * 
     * @param dim
     *            数据项的详细信息
     * @param itemId
     *            数据项的id
     * @return
     * @throws SQLException
     */
    private int storeItemInfo(DicItemsModel dim, int itemId, String projectId, Connection conn) throws SQLException {
        // Writes only id, dictionary id, name, description, type and project id. Lock state,
        // combination type and check value are not written, unlike importItemsInfo. The project id
        // string is parsed here, so a non-numeric value throws NumberFormatException after the
        // statement is prepared.
        PreparedStatement pstmt = null;
        String sqlStr = "insert into " + database + ".tc_data_items(pk_id,fk_dict_id,data_items_name," + "data_items_desc,data_items_type,project_id) values(?,?,?,?,?,?)";
        try {
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.setInt(1, itemId);
            pstmt.setInt(2, dim.getDicId());
            pstmt.setString(3, dim.getItemsName());
            pstmt.setString(4, dim.getItemsDesc());
            pstmt.setInt(5, dim.getItemsType());
            pstmt.setInt(6, Integer.parseInt(projectId));
            log.debug("sql:" + sqlStr);
            pstmt.execute();
        } finally {
            pstmt.close();
        }
        return itemId;
    }

    /**
     * 更新数据项信息：先更新数据项表(tc_data_items)及字典引用中的数据项名称，
     * 再删除数据值表(tc_data_value)中该数据项原有的明细，按传入的明细重新生成
     * 
     * @param dim
     * @param details
     * @param projectId
     * @return
     * @throws SQLException
     */
    public boolean updateDataItems(DicItemsModel dim, List<ItemsValueModel> details, String projectId) throws SQLException {
        // Changes an item in four steps on one transaction: update its row, copy the new name into
        // its references, delete all of its old values, then insert the given details under
        // freshly reserved value ids. Old value ids are never reused. With an empty details list
        // the item ends up with no values. Any SQLException rolls back all four steps and the
        // method returns false.
        boolean isUpdate = true;
        Session session = null;
        Connection conn = null;
        try {
            int valueId = syDao.increaseTranLenIndex("tc_data_value", details.size(), -1);
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);// 设置不自动提交，使用事物进行批量数据的操作
            updateItemsInfo(dim, conn);
            // 如果原数据项已经被其他模块引用，更改数据项名称后，原引用也更改为现在的数据项名称
            updataCom_dictQuote(conn, dim, Integer.parseInt(projectId));
            // 再添加明细项 ,先删除明细项
            List<DicItemsModel> list = new ArrayList<DicItemsModel>();
            // The item is wrapped in a one-element list so that the batch delete helper, which
            // takes a list, can be reused for a single item.
            list.add(dim);
            delValueByItemId(list, conn);
            // 如果存在明细项数据则重新写入
            if (details != null && details.size() > 0) {
                storeItemsValue(details, valueId, dim.getItemsId(), projectId, conn);
            }
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            conn.rollback();
            isUpdate = false;
        } finally {
            closeSession(null, null, conn, session);
        }
        return isUpdate;
    }

    /**
     * 更新数据项的名称、描述和类型
     * 
     * @param dim
     * @param conn
     * @throws SQLException
     */

    private void updateItemsInfo(DicItemsModel dim, Connection conn) throws SQLException {
        // Matches on the primary key alone, with no project condition, so it relies on the
        // database field pointing at the right project's schema.
        PreparedStatement pstmt = null;
        String sqlStr = "update " + database + ".tc_data_items set data_items_name=?," + "data_items_desc=?,data_items_type=? " + " where pk_id=?";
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
     * 同步更新字典引用(com_dict_relation)中的数据项名称
     */
    private void updataCom_dictQuote(Connection conn, DicItemsModel dim, int projectId) throws SQLException {
        // com_dict_relation keeps its own copy of the item name, so a rename has to be copied
        // there too. Unlike deleteDependItem, this update does not limit itself to quote-mode
        // rows.
        PreparedStatement pstmt = null;
        String sqlStr = "update " + database + ".com_dict_relation set dict_itemsName = ? where project_id = ? and dict_itemsId = ?";
        try {
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.setString(1, dim.getItemsName());
            pstmt.setInt(2, projectId);
            pstmt.setInt(3, dim.getItemsId());
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    /**
     * 根据名称查询出数据字典
     * 
     * @param dictName
     * @param projectId
     * @return
     * @throws Exception
     */
    public DataDictModel queryDictModel(String dictName, int projectId) throws Exception {
        // Finds a dictionary by exact name within the project and returns an empty model when none
        // matches. If several rows share the name, each overwrites the model and the last one read
        // wins. String.valueOf turns a null name into the text "null". A SQLException is caught
        // and rolled back, and whatever was filled in so far is returned.
        DataDictModel ddm = new DataDictModel();
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement stmt = null;
        ResultSet rset = null;
        // 根据参数构建sql
        String sqlStr = "select pk_id,data_dicti_name,data_dict_desc,data_dict_ascript from " + database + ".tc_data_dict";
        sqlStr = sqlStr + " where data_dicti_name=? and project_id=" + projectId;
        try {
            stmt = conn.prepareStatement(sqlStr);
            stmt.setString(1, String.valueOf(dictName));
            log.debug("sql:" + sqlStr);
            rset = stmt.executeQuery();
            while (rset.next()) {
                ddm.setDictId(rset.getInt("pk_id"));
                ddm.setDictName(rset.getString("data_dicti_name"));
                ddm.setDictDesc(rset.getString("data_dict_desc"));
                ddm.setData_dict_ascript(rset.getString("data_dict_ascript"));
            }
        } catch (SQLException e) {
            conn.rollback();
        } finally {
            stmt.close();
            closeSession(null, null, conn, session);
        }
        return ddm;
    }

    /**
     * 查询出指定id的数据字典
     * 
     * @param dictId
     * @return
     * @throws Exception
     */
    public DataDictModel queryDictModel(int dictId, String projectId) throws Exception {
        // dictId is concatenated into the SQL text while projectId is bound as a string to the
        // single placeholder. This overload also fills in project_id, which the other two
        // queryDictModel overloads do not read.
        DataDictModel ddm = new DataDictModel();
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement stmt = null;
        ResultSet rset = null;
        // 根据参数构建sql
        String sqlStr = "";
        sqlStr = "select pk_id,data_dicti_name,data_dict_desc, data_dict_ascript,project_id " + "from " + database + ".tc_data_dict where pk_id=" + dictId;
        sqlStr = sqlStr.concat(" and project_id = ?");
        try {
            stmt = conn.prepareStatement(sqlStr);
            stmt.setString(1, projectId);
            log.debug("sql:" + sqlStr);
            rset = stmt.executeQuery();
            while (rset.next()) {
                ddm.setDictId(rset.getInt("pk_id"));
                ddm.setDictName(rset.getString("data_dicti_name"));
                ddm.setDictDesc(rset.getString("data_dict_desc"));
                ddm.setData_dict_ascript(rset.getString("data_dict_ascript"));
                ddm.setProjectId(rset.getInt("project_id"));
            }
        } catch (SQLException e) {
            conn.rollback();
        } finally {
            stmt.close();
            closeSession(null, null, conn, session);
        }
        return ddm;
    }

    /**
     * 查询满足条件的数据项
     * 
     * @param itemsName
     * @param dictId
     * @return
     * @throws Exception
     */
    public List<DicItemsModel> loadDataItemsList(String itemsName, int dictId, int projectId) throws Exception {
        // Lists items of the project, optionally filtered by a substring of the item name and,
        // when dictId is greater than 0, by dictionary. No name filter is added when
        // StringUtil.checkIsNull reports true or the name is empty. The like clause is the only
        // placeholder, because the dictionary id is concatenated into the SQL text; that keeps the
        // bound index fixed at 1.
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement stmt = null;
        ResultSet rset = null;
        // 传入的查询条件itemsName为null或为""时，自动拼写的sql语句不同
        String sqlStr = "select pk_id ,fk_dict_id ,data_items_name,data_items_desc," + "data_items_type";
        sqlStr = sqlStr.concat(" from " + database + ".tc_data_items where  project_id = " + projectId);
        String likeName = null;
        if ((StringUtil.checkIsNull(itemsName) || itemsName.equals(""))) {// 添加的数据项名称为空，查询所有
        } else {// 查询名称为itemsName的项
            sqlStr = sqlStr.concat(" and data_items_name like ?");
            likeName = "%" + itemsName + "%";
        }
        if (dictId > 0) {
            sqlStr = sqlStr.concat(" and fk_dict_id=" + dictId);
        }
        log.debug("sql:" + sqlStr);
        stmt = conn.prepareStatement(sqlStr);
        if (likeName != null) {
            stmt.setString(1, likeName);
        }
        rset = stmt.executeQuery();
        // The commit happens right after the query and before the rows are read; the result set is
        // then read on the same connection.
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
     * 当数据项存在时，将与其变量值相应的信息存入数据库
     * 
     * @param list
     * @param valueId
     * @param itemId
     * @throws SQLException
     */
    private void storeItemsValue(List<ItemsValueModel> list, int valueId, int itemId, String projectId, Connection conn) throws SQLException {
        // Inserts each value with consecutive ids starting at valueId, all tied to itemId, on the
        // caller's connection. The i > 0 guard sends the batch at 10, 20 and so on. For 23 values:
        // indexes 0 to 10 go first, then 11 to 20, and 21 and 22 go with the final executeBatch.
        // valueId is incremented only locally, so callers must advance their own counter.
        PreparedStatement pstmt = null;
        String sql = "insert into " + database + ".tc_data_value(pk_id,value_type,items_value,value_desc,fk_items_id) values (?,?,?,?,?)";
        try {
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < list.size(); i++) {
                pstmt.setInt(1, valueId++);
                pstmt.setString(2, list.get(i).getValueType());
                pstmt.setString(3, list.get(i).getValue());
                pstmt.setString(4, list.get(i).getValueDesc());
                pstmt.setInt(5, itemId);
                pstmt.addBatch();
                if (i > 0 && i % 10 == 0) {// 每10次操作提交一次
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
        } finally {
            pstmt.close();
        }
    }

    /**
     * 根据数据项的id，删除数据项对应的数据项明细
     * 
     * @param list
     * @param conn
     * @throws SQLException
     */
    private void delValueByItemId(List<DicItemsModel> list, Connection conn) throws SQLException {
        // Deletes every value row whose fk_items_id matches an item in the list, on the caller's
        // connection, sending the batch at 10, 20 and so on, and again at the end.
        PreparedStatement pstmt = null;
        String sqlStr = "delete from " + database + ".tc_data_value where fk_items_id=?";
        try {
            pstmt = conn.prepareStatement(sqlStr);
            for (int i = 0; i < list.size(); i++) {
                pstmt.setInt(1, list.get(i).getItemsId());
                pstmt.addBatch();
                if (i > 0 && i % 10 == 0) {
                    pstmt.executeBatch();
                }
            }
            pstmt.executeBatch();
        } finally {
            pstmt.close();
        }
    }

    /**
     * 当条件中的dicId等于0时，是在运行过程中删除数据项和对应的明细，非零是在运行后指定字典删除数据项和对应的明细
     * 删除数据项明细表，删除对应数据项明细
     * 
     * @param dictId
     * @param list
     * @throws SQLException
     */
    public void delItemAndValue(List<DicItemsModel> list, int dictId, int projectId) throws SQLException {
        // Deletes the listed items' values and quote references, then the items themselves, and
        // commits. With dictId 0, only the listed items are deleted, on this connection. Otherwise
        // deleteItemsById deletes every item of the dictionary through a session it opens itself,
        // so that delete does not run on this connection and is not covered by this method's
        // commit or rollback.
        Session session = openSession();
        Connection conn = session.connection();
        try {
            delValueByItemId(list, conn);
            // 只要删除项数据项，则后续的依赖项都被强制删除
            deleteDependItem(list, conn, projectId);
            if (dictId == 0) {
                deleteDataItem(list, conn);
            } else {
                deleteItemsById(dictId);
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
     * Returns the values of one item as maps with keys valueType, value and valueDesc. Result set
     * and statement are closed in finally before the session, so they are released even if a read
     * fails.
     */
    public List<Map> queryItemsValue(int itemId) throws SQLException {
        Session session = this.openSession();
        Connection conn = session.connection();
        List<Map> list = new ArrayList<Map>();
        Statement stmt = null;
        ResultSet rset = null;
        try {
            stmt = conn.createStatement();
            String sqlStr = "select selectedValue, value_type,items_value,value_desc ";
            sqlStr = sqlStr.concat("from " + database + ".tc_data_value where fk_items_id=" + itemId);
            log.debug("sql:" + sqlStr);
            rset = stmt.executeQuery(sqlStr);
            while (rset.next()) {
                Map map = new HashMap();
                map.put("valueType", rset.getString("value_type"));
                map.put("value", rset.getString("items_value"));
                map.put("valueDesc", rset.getString("value_desc"));
                list.add(map);
            }
        } finally {
            if (rset != null)
            	rset.close();
            if (stmt != null)
            	stmt.close();
            closeSession(null, null, conn, session);
        }
        return list;
    }

    /**
     * 根据数据项Id和字典id取出该数据项以及它的明细列表
     * 
     * @param itemsId
     * @param dictId
     * @return
     */
    public JSONObject getDictItemsById(int itemsId, int dictId) throws Exception {
        // Builds a JSON object with itemsList and valueList. The item query filters only by
        // dictId, and rs.next() is tested once, so itemsList holds at most the first item
        // returned. Its values are then read on the same connection. Any exception is caught,
        // rolled back and printed, and the object is returned with whatever keys were set before
        // the failure.
        JSONObject returnObj = new JSONObject();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        Session session = null;
        try {
            session = this.openSession();
            conn = session.connection();
            StringBuffer sbSQL = new StringBuffer();
            sbSQL.append("SELECT pk_id, fk_dict_id, data_items_name, data_items_desc, data_items_type, ");
            sbSQL.append("locked_state,read_only_marking,combination_type, check_value FROM  " + database + ".tc_data_items ");
            sbSQL.append(" WHERE  fk_dict_id = " + dictId);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sbSQL.toString());
            List<Map> itemsList = new FastList<Map>();
            if (rs.next()) {
                Map<String, Object> map = new FastMap<String, Object>();
                map.put("pk_id", rs.getInt("pk_id"));
                map.put("fk_dict_id", rs.getString("fk_dict_id"));
                map.put("data_items_name", rs.getString("data_items_name"));
                map.put("data_items_desc", rs.getString("data_items_desc"));
                map.put("data_items_type", rs.getInt("data_items_type"));
                map.put("locked_state", rs.getString("locked_state"));
                map.put("read_only_marking", rs.getString("read_only_marking"));
                map.put("combination_type", rs.getString("combination_type"));
                map.put("check_value", rs.getString("check_value"));
                itemsList.add(map);
            }

            returnObj.put("itemsList", itemsList);
            List valueList = this.queryItemsValueById(itemsList, conn);
            returnObj.put("valueList", valueList);
        } catch (Exception ex) {
            conn.rollback();// 具有查询操作的方法
            ex.printStackTrace();
        } finally {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
            closeSession(null, null, conn, session);
        }
        return returnObj;
    }

    /**
     * 根据数据项的id查询列出该数据项所对应的细化信息列表
     * 
     * @param itemlist
     * @param conn
     * @return
     * @throws SQLException
     */
    private List<Map> queryItemsValueById(List<Map> itemlist, Connection conn) throws Exception {
        // Runs one value query per item map on a single reused Statement; under JDBC, executing
        // the next query closes the previous result set. pk_id goes through toString and
        // Integer.valueOf, so it may be stored as an Integer or as numeric text. Each value map
        // has keys pk_id, fk_items_id, selectedValue, valueType and value.
        Statement stmt = conn.createStatement();
        ResultSet rset = null;
        List<Map> list = new ArrayList<Map>();
        for (int i = 0; i < itemlist.size(); i++) {
            Map<String, Object> maps = itemlist.get(i);
            Object object = maps.get("pk_id");
            int itemsId = Integer.valueOf(object.toString());
            String sqlStr = "select pk_id,fk_items_id,selectedValue,value_type,items_value";
            sqlStr = sqlStr.concat(" from " + database + ".tc_data_value" + " where fk_items_id=" + itemsId);
            log.debug("sql:" + sqlStr);
            rset = stmt.executeQuery(sqlStr);
            while (rset.next()) {
                Map map = new HashMap();
                map.put("pk_id", rset.getInt("pk_id"));
                map.put("fk_items_id", rset.getInt("fk_items_id"));
                map.put("selectedValue", rset.getString("selectedValue"));
                map.put("valueType", rset.getString("value_type"));
                map.put("value", rset.getString("items_value"));
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 删除某个字典以及其对应的所有数据项和数据项明细
     * 
     * @param dictId
     * @throws SQLException
     */
    public void deleteDictInfo(List<DicItemsModel> list, int dictId, int projectId) throws SQLException {
        // Deletes the dictionary row, the values and quote references of the items in list, then
        // every item whose fk_dict_id is dictId, and commits once at the end. Values and
        // references are removed only for items present in list, while items are removed by
        // dictionary id. A SQLException propagates after the finally block closes the statement
        // and session.
        Connection conn = null;
        PreparedStatement pstmt = null;
        Session session = null;
        String sqlStr = "";
        try {
            session = this.openSession();
            conn = session.connection();
            sqlStr = "delete from " + database + ".tc_data_dict where pk_id=" + dictId;
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.execute();
            delValueByItemId(list, conn);
            deleteDependItem(list, conn, projectId);
            deleteItemsByDictId(dictId, conn);
            conn.commit();
        } finally {
            pstmt.close();
            closeSession(null, null, conn, session);
        }
    }

    /**
     * 删除某个字典下的所有数据项
     * 
     * @param dictId
     * @throws SQLException
     */
    public void deleteItemsByDictId(int dictId, Connection conn) throws SQLException {
        // Runs on the caller's connection and leaves commit to the caller, which lets
        // deleteDictInfo include it in its single commit.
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
     * 当在其父节点相同的情况下,要更改的字典名称已存在
     * 
     * @param oldName
     * @param newName
     * @param parentId
     * @param projectId
     * @return boolean
     * @throws SQLException
     */
    public boolean isDictNameExist(String oldName, String newName, int parentId, int projectId) throws SQLException {
        // Returns true when a dictionary of the project is named newName and that name differs
        // from oldName. When oldName equals newName, the two conditions contradict, so the result
        // is false. For example, renaming "A" to "B" finds any existing "B". A parentId of 0
        // checks the whole project; any other value checks only that parent's children.
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement stmt = null;
        boolean isExist = false;
        ResultSet rset = null;
        StringBuffer sqlStr = new StringBuffer();
        try {
            sqlStr.append("SELECT * FROM " + database + ".tc_data_dict" + " where data_dicti_name != ? and data_dicti_name = ?"
                    + " and project_Id = " + projectId);
            if (parentId != 0) {// 不为0，则为添加子字典时判断，否则为在主字典数时判断
                sqlStr.append(" and parentId =" + parentId);
            }
            stmt = conn.prepareStatement(sqlStr.toString());
            stmt.setString(1, String.valueOf(oldName));
            stmt.setString(2, String.valueOf(newName));
            rset = stmt.executeQuery();
            if (rset.next()) {
                isExist = true;
            }
        } finally {
            if (rset != null)
                rset.close();
            if (stmt != null)
                stmt.close();
            closeSession(null, null, conn, session);
        }
        return isExist;
    }

    /**
     * 更新字典信息
     * 
     * @param array
     * @throws SQLException
     */
    public void updateDataDicInfo(String[] array) throws SQLException {
        // The array holds id, new name and new description, in that order. The id is parsed while
        // the SQL is built, before the try, so non-numeric text throws NumberFormatException. A
        // SQLException is rolled back and not rethrown, so callers are not told the update failed.
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement pstmt = null;
        String sqlStr = "update " + database + ".tc_data_dict set data_dicti_name=?,data_dict_desc=?" + " where pk_id = " + Integer.valueOf(array[0]);
        try {
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.setString(1, array[1]);
            pstmt.setString(2, array[2]);
            pstmt.execute();
            conn.commit();
        } catch (SQLException e) {
            if (conn != null)
                conn.rollback();
        } finally {
            pstmt.close();
            closeSession(null, null, conn, session);
        }
    }

    /**
     * 查询出指定id的数据字典
     * 
     * @param dictId
     * @return
     * @throws Exception
     */
    public DataDictModel queryDictModel(int dictId) throws Exception {
        // Looks up a dictionary by id alone, with no project filter, in the schema the database
        // field names; an empty model comes back when there is no match.
        DataDictModel ddm = new DataDictModel();
        Session session = this.openSession();
        Connection conn = session.connection();
        Statement stmt = null;
        ResultSet rset = null;
        // 根据参数构建sql
        String sqlStr = "select pk_id,data_dicti_name ,data_dict_desc,data_dict_ascript " + "from " + database + ".tc_data_dict where pk_id=" + dictId;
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
        } catch (SQLException e) {
            conn.rollback();
            e.printStackTrace();
        } finally {
            stmt.close();
            closeSession(null, null, conn, session);
        }
        return ddm;
    }

    /**
     * 删除某个字典下的所有数据项
     * 
     * @param dictId
     * @throws SQLException
     */
    public void deleteItemsByDictId(int dictId) throws SQLException {
        // Same delete as the overload that takes a connection, but on its own session, which is
        // handed to closeSession afterwards; this method makes no explicit commit.
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement pstmt = null;
        String sqlStr = "delete from " + database + ".tc_data_items where fk_dict_id=" + dictId;
        try {
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.execute();
        } finally {
            pstmt.close();
            closeSession(null, null, conn, session);
        }
    }

    /**
     * 删除某个字典下的所有数据项
     * 
     * @param dictId
     * @throws SQLException
     */
    public void deleteItemsById(int dictId) throws SQLException {
        // Deletes all items of the dictionary by fk_dict_id on a new session of its own.
        // delItemAndValue relies on it when it is given a non-zero dictionary id.
        Session session = this.openSession();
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
     * 查询获取某个项目下的所有字典
     * 
     * @param paramObj
     * @return List
     * @throws SQLException
     */
    public List getAllDictGroup(JSONObject paramObj) throws SQLException {
        // Returns every dictionary of the project as a map with keys id, name, parentId, level and
        // an empty path for the caller to fill in. parentId and level are read as strings.
        // paramObj.getInt throws if projectId is missing or not numeric.
        Session session = this.openSession();
        Connection conn = session.connection();
        Statement stmt = conn.createStatement();
        ResultSet rset = null;
        String sqlStr = "select pk_id,data_dicti_name,parentId,level from " + database + ".tc_data_dict where project_id = " + paramObj.getInt("projectId");
        log.debug("sql:" + sqlStr);
        rset = stmt.executeQuery(sqlStr);
        List dictS = new ArrayList<Map>();
        while (rset.next()) {
            Map dict = new HashMap();
            dict.put("id", rset.getInt("pk_id"));
            dict.put("name", rset.getString("data_dicti_name"));
            dict.put("parentId", rset.getString("parentId"));
            dict.put("level", rset.getString("level"));
            dict.put("path", "");
            dictS.add(dict);
        }
        return dictS;
    }

    /**
     * 获取某个项目下所有的数据项
     * 
     * @param paramObj
     * @return List
     * @throws SQLException
     */
    public List getAllItems(JSONObject paramObj) throws SQLException {
        // Returns every item of the project as a map with keys id, dictId, name and an empty path
        // for the caller to fill in.
        Session session = this.openSession();
        Connection conn = session.connection();
        Statement stmt = conn.createStatement();
        ResultSet rset = null;
        String sqlStr = "select pk_id,fk_dict_id,data_items_name from " + database + ".tc_data_items where project_id = " + paramObj.getInt("projectId");
        log.debug("sql:" + sqlStr);
        rset = stmt.executeQuery(sqlStr);
        List itemsList = new ArrayList<Map>();
        while (rset.next()) {
            Map items = new HashMap();
            items.put("id", rset.getInt("pk_id"));
            items.put("dictId", rset.getInt("fk_dict_id"));
            items.put("name", rset.getString("data_items_name"));
            items.put("path", "");
            itemsList.add(items);
        }
        return itemsList;
    }

    /**
     * 导入数据字典
     * 
     * @param dictItemsPath
     */
    public void importDataDict(Map<String, Map> dictItemsPath, List dictObjs, Map<String, DicItemsModel> dataItems, List<String> dataItemsNames, int projectId)
            throws SQLException {
        // Imports dictionaries, items and values in four stages: give each new dictionary an id,
        // resolve each dictionary's parent, give ids to items and their values, then insert all
        // three tables in one transaction. dictItemsPath is keyed by dictionary path and dataItems
        // by item path. dictObjs lists existing dictionaries with path and id, and dataItemsNames
        // fixes the order in which items take ids.
        int dictLen = dictItemsPath.size(); // 获取数据字典的长度
        int dictId = syDao.increaseTranLenIndex("tc_data_dict", dictLen, -1); // 从tc_data_dict表中创建唯一主键的数据
        // 令所有的路径对应的树都获取自己的ID
        for (Map.Entry<String, Map> entry : dictItemsPath.entrySet()) {
            // Ids are given in map iteration order; only their uniqueness within the reserved
            // block matters, since parents are linked by id in the next loop.
            Map path = entry.getValue();
            path.put("id", dictId);
            dictId++;
        }
        // 令所有的路径对应的树获取各自的父节点，或者是即将导入树的相应目录节点(因为现存的树的结构可能不是新导入树的直接父类)
        for (Map.Entry<String, Map> entry : dictItemsPath.entrySet()) {
            Map path = entry.getValue();
            // An empty parentName marks a root, stored with parentId 0; parentName must be present
            // in every map, because toString is called on it.
            if ("".equals(path.get("parentName").toString())) { // 如果该路径对应的树并没有父节点，则parentId则设置为0
                path.put("parentId", 0);
            } else { // 存在父节点的情况，则需要判断是在自己的树上，还是在已有的字典中
                // A parent that is also being imported wins over an existing dictionary with the
                // same path. For example, "root/sub" with parentName "root" takes the new id of
                // "root" if "root" is being imported. Otherwise it takes the id of the first entry
                // in dictObjs whose path is "root".
                Map parentPath = dictItemsPath.get(path.get("parentName").toString());
                if (parentPath == null) { // 父节点不在自己的树上
                    for (int i = 0; i < dictObjs.size(); i++) {
                        Map dictObj = (Map) dictObjs.get(i);
                        if (path.get("parentName").toString().equals(dictObj.get("path").toString())) {
                            path.put("parentId", dictObj.get("id"));
                            break;
                        }
                    }
                } else { // 父节点在自己的树上
                    path.put("parentId", parentPath.get("id"));
                }
            }
        }
        List<DicItemsModel> itemsList = new ArrayList<DicItemsModel>(); // DicItemsModel集合
        List<ItemsValueModel> itemsValueList = new ArrayList<ItemsValueModel>(); // ItemsValueModel集合
        int itemsLen = dataItems.size(); // 数据项的长度
        // The item id block is sized from dataItems while ids are handed out by walking
        // dataItemsNames, so each name in that list should be a key of dataItems.
        int itemsId = syDao.increaseTranLenIndex("tc_data_items", itemsLen, -1); // 从tc_data_items表中创建itemsLen个唯一主键
        int itemsValueLen = 0;
        for (int i = 0; i < dataItemsNames.size(); i++) {
            String name = dataItemsNames.get(i);
            DicItemsModel dicItemsModel = dataItems.get(name);
            itemsValueLen += dicItemsModel.getList().size();
        }
        int itemsValueId = syDao.increaseTranLenIndex("tc_data_value", itemsValueLen, -1);
        for (int i = 0; i < dataItemsNames.size(); i++) {
            String name = dataItemsNames.get(i); // 获取数据项的路径
            DicItemsModel dicItemsModel = dataItems.get(name);
            // Cutting at the last "/" turns an item path into its dictionary path, for example
            // "root/sub/itemA" into "root/sub". A name without "/" makes lastIndexOf return -1 and
            // substring throw.
            name = name.substring(0, name.lastIndexOf("/")); // 去除数据项的名称
            Map dictObj = dictItemsPath.get(name); // 先在dictItemsPath中获取名称为name的dictObj(Map)
            dicItemsModel.setItemsId(itemsId); // 设置DicItemsModel对象的ID
            // An item whose dictionary is not being imported is linked to the existing dictionary
            // with the same path. If none matches, setDicId is not called for it.
            if (dictObj == null) { // 说明数据项路径所指定的数据字典并不存在于即将存入的数据字典中
                for (int j = 0; j < dictObjs.size(); j++) {
                    Map obj = (Map) dictObjs.get(j);
                    if (name.equals(obj.get("path").toString())) {
                        dicItemsModel.setDicId(Integer.parseInt(obj.get("id").toString()));
                        break;
                    }
                }
            } else {
                dicItemsModel.setDicId(Integer.parseInt(dictObj.get("id").toString())); // 设置DicItemsModel对象的字典ID
            }
            itemsList.add(dicItemsModel); // 添加去itemsList
            ItemsValueModel itemsValueModel = null;
            for (int j = 0; j < dicItemsModel.getList().size(); j++) {
                itemsValueModel = dicItemsModel.getList().get(j);
                // The value models are changed in place, taking consecutive ids across all items
                // in name order and pointing at their item's new id, before being gathered for one
                // batch insert.
                itemsValueModel.setValueId(itemsValueId); // 设置valueId
                itemsValueModel.setItemId(dicItemsModel.getItemsId()); // 设置itemsId
                itemsValueList.add(itemsValueModel); // 添加到itemsValueList
                itemsValueId++;
            }
            itemsId++;
        }
        Session session = this.openSession();
        Connection conn = session.connection();
        // With auto-commit off, the dictionary, item and value batches are committed together by
        // the single commit that follows them.
        conn.setAutoCommit(false); // 设置不自动提交
        this.addDictImpl(conn, dictItemsPath, projectId); // 导入数据字典
        this.addDictItmesImpl(conn, itemsList, projectId); // 导入数据项
        this.addItemsValueImpl(conn, itemsValueList, projectId); // 导入数据值对象
        conn.commit(); // 进行提交
        closeSession(null, null, conn, session);
    }

    /**
     * 导入数据字典
     * 
     * @param conn
     * @param dictItemsPath
     * @param projectId
     * @throws SQLException
     */
    public void addDictImpl(Connection conn, Map<String, Map> dictItemsPath, int projectId) throws SQLException {
        // Inserts all dictionaries in one batch. id, parentId and level are bound with setString
        // from the map values, so the driver converts them to the column types.
        String sql = "insert into " + database + ".tc_data_dict(pk_id,data_dicti_name,parentId,level,project_id) values(?,?,?,?,?)";
        PreparedStatement ps = conn.prepareStatement(sql);
        for (Map.Entry<String, Map> entry : dictItemsPath.entrySet()) {
            Map obj = entry.getValue();
            int i = 1;
            ps.setString(i++, obj.get("id").toString());
            ps.setString(i++, obj.get("name").toString());
            ps.setString(i++, obj.get("parentId").toString());
            ps.setString(i++, obj.get("level").toString());
            ps.setInt(i, projectId);
            ps.addBatch();
            i = 1;
        }
        ps.executeBatch();
        ps.close();
    }

    /**
     * 导入数据项
     * 
     * @param conn
     * @param itemsList
     * @throws SQLException
     */
    public void addDictItmesImpl(Connection conn, List<DicItemsModel> itemsList, int projectId) throws SQLException {
        // index is reset to 1 after each addBatch so that every row fills the same six
        // placeholders.
        String sql = "insert into " + database + ".tc_data_items(pk_id,fk_dict_id,data_items_name,data_items_desc,"
                + "data_items_type,project_id) values(?,?,?,?,?,?)";
        PreparedStatement ps = conn.prepareStatement(sql);
        DicItemsModel dicItemsModel = null;
        int index = 1;
        for (int i = 0; i < itemsList.size(); i++) {
            dicItemsModel = itemsList.get(i);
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
     * 导入数据项值对象
     * 
     * @param conn
     * @param itemsValueList
     * @throws SQLException
     */
    public void addItemsValueImpl(Connection conn, List<ItemsValueModel> itemsValueList, int projectId) throws SQLException {
        // The column order differs from storeItemsValue: fk_items_id is the fourth placeholder and
        // value_desc the fifth, and the bindings below follow that order.
        String sql = "insert into " + database + ".tc_data_value(pk_id,value_type,items_value,fk_items_id,value_desc) "
                + "values(?,?,?,?,?)";
        PreparedStatement ps = conn.prepareStatement(sql);
        ItemsValueModel itemsValueModel = null;
        int index = 1;
        for (int i = 0; i < itemsValueList.size(); i++) {
            itemsValueModel = itemsValueList.get(i);
            ps.setInt(index++, itemsValueModel.getValueId());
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
     * 获取指定项目下所有的数据项
     * 
     * @param paramObj
     * @return
     * @throws SQLException
     */
    public List<DicItemsModel> getAllItemsList(JSONObject paramObj) throws SQLException {
        // Returns the project's items, each carrying its values. A non-empty dictList adds one
        // placeholder per dictionary, for example three entries give "in(?,?,?)"; an empty list
        // leaves the dictionary unfiltered. dictList must be present in paramObj, because its size
        // is read without a null check. All value rows of the schema are then loaded on the same
        // connection before the session is closed.
        Session session = this.openSession();
        Connection conn = session.connection();
        List<DicItemsModel> itemsList = new ArrayList<DicItemsModel>();
        List<ItemsValueModel> itemsValueList = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "select pk_id,fk_dict_id,data_items_name,data_items_desc,data_items_type from "
                + database + ".tc_data_items where project_id = " + paramObj.getInt("projectId");
        List dictList = (List) paramObj.get("dictList");
        if (dictList.size() > 0) {
            sql += " and fk_dict_id in(";
            Map dictObj = null;
            for (int i = 0; i < dictList.size(); i++) {
                if (i == 0) {
                    sql += "?";
                } else {
                    sql += ",?";
                }
            }
            sql += ")";
        }
        ps = conn.prepareStatement(sql);
        for (int i = 0; i < dictList.size(); i++) {
            Map dictParam = (Map) dictList.get(i);
            ps.setInt(i + 1, Integer.parseInt(dictParam.get("id").toString()));
        }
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
        itemsValueList = this.getAllItemsValue(conn, paramObj);
        closeSession(null, null, conn, session);
        DicItemsModel itemsObj = null;
        ItemsValueModel itemsValueObj = null;
        // Values are matched to items in memory. A matched value is removed so later items scan a
        // shorter list, and j-- re-checks the element that slid into the removed slot. For
        // example, scanning [v5, v7, v5] for item 5 removes index 0, re-checks v7 at index 0, then
        // removes v5 at index 1. Values with no matching item are left over and dropped.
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
     * 获取所有的数据项值对象
     * 
     * @param conn
     * @param paramObj
     * @return
     * @throws SQLException
     */
    public List<ItemsValueModel> getAllItemsValue(Connection conn, JSONObject paramObj) throws SQLException {
        // Reads every row of tc_data_value in the current schema, with no project or item filter,
        // into models carrying id, item id, value, type and description. getAllItemsList then
        // matches these models to items.
        List<ItemsValueModel> itemsValueList = new ArrayList<ItemsValueModel>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sql = "select pk_id,value_type,items_value,fk_items_id,value_desc from " + database + ".tc_data_value";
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
        rs.close();
        ps.close();
        return itemsValueList;
    }

    /**
     * 删除字典
     * 
     * @param objArr
     * @throws SQLException
     */
    public void delDict(List objArr, List<DicItemsModel> itemsList, int projectId) throws SQLException {
        // Deletes the listed dictionaries of the project in one batch, then their items, values
        // and quote references through delItems, all in one transaction. Each map in objArr must
        // hold an id. A SQLException is logged, rolled back and rethrown, and the session is
        // closed in every case.
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        try {
            conn.setAutoCommit(false);
            List dictList = objArr;
            String sql = "delete from " + database + ".tc_data_dict where project_id = " + projectId + " and pk_id = ?";
            ps = conn.prepareStatement(sql);
            Map dictObj = null;
            for (int i = 0; i < dictList.size(); i++) {
                dictObj = (Map) dictList.get(i);
                ps.setInt(1, Integer.parseInt(dictObj.get("id").toString()));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.close();
            this.delItems(conn, itemsList, projectId); // 删除数据项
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
     * 删除数据项
     * 
     * @param conn
     * @param itemsList
     * @throws SQLException
     */
    public void delItems(Connection conn, List<DicItemsModel> itemsList, int projectId) throws SQLException {
        // Deletes items by id in the project, then deletes values by their own ids, gathered from
        // each item's getList(). Only values present in the models are removed, so items should
        // arrive with their values filled in, as getAllItemsList returns them. Quote references
        // are deleted last. The item batch is sent at 10, 20 and so on, and again at the end;
        // start and end times are printed to standard output.
        PreparedStatement ps = null;
        List itemsValueList = new ArrayList<ItemsValueModel>();
        String sql = "delete from " + database + ".tc_data_items where project_id = " + projectId + " and pk_id = ?";
        ps = conn.prepareStatement(sql);
        DicItemsModel itemsObj = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        System.out.println("开始时间：" + format.format(new Date()));
        for (int i = 0; i < itemsList.size(); i++) {
            itemsObj = itemsList.get(i);
            for (int j = 0; j < itemsObj.getList().size(); j++) {
                itemsValueList.add(itemsObj.getList().get(j));
            }
            ps.setInt(1, itemsObj.getItemsId());
            ps.addBatch();
            if (i > 0 && i % 10 == 0) {
                ps.executeBatch();
            }
        }
        ps.executeBatch();
        ps.close();
        System.out.println("结束时间：" + format.format(new Date()));
        this.delItemsVolue(conn, itemsValueList); // 删除数据值对象
        this.delICom_ItemsQuote(conn, itemsList, projectId); // 删除com_dict_relation(model,id)中的字典引用数据项
    }

    /**
     * 删除数据值对象
     * 
     * @param conn
     * @param itemsValueList
     * @throws SQLException
     */
    public void delItemsVolue(Connection conn, List itemsValueList) throws SQLException {
        // Each element is cast to ItemsValueModel, and all deletes go in one batch on the caller's
        // connection.
        PreparedStatement ps = null;
        String sql = "delete from " + database + ".tc_data_value where pk_id = ?";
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
     * 删除com_dict_relation(model,id)中的字典引用数据项
     * 
     * @param conn
     * @param itemsList
     * @throws SQLException
     */
    public void delICom_ItemsQuote(Connection conn, List<DicItemsModel> itemsList, int projectId) throws SQLException {
        // Removes the quote-mode references in com_dict_relation for each item of the project,
        // sending the batch at 10, 20 and so on, and again at the end.
        PreparedStatement ps = null;
        String sql = "delete from " + database + ".com_dict_relation where project_id = " + projectId + " and checkMode = 'quote' and dict_itemsId = ?";
        ps = conn.prepareStatement(sql);
        DicItemsModel itemsObj = null;
        for (int i = 0; i < itemsList.size(); i++) {
            itemsObj = itemsList.get(i);
            ps.setInt(1, itemsObj.getItemsId());
            ps.addBatch();
            if (i > 0 && i % 10 == 0) {
                ps.executeBatch();
            }
        }
        ps.executeBatch();
        ps.close();
    }

    /**
     * 判断是否有同名称的数据项
     * 
     * @param paramObj
     * @return
     */
    public boolean isDuplicate(Object paramObj) {
        // Returns true when another item of the same project and dictionary already has newName
        // and is not named oldName, so keeping an item's current name is not reported. The map
        // must hold projectId, dictId, newName and oldName; a missing key throws from toString. A
        // SQLException returns false, which reads as "no duplicate". Result set and statement are
        // passed to closeSession as well.
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map obj = (Map) paramObj;
        String sql = "select data_items_name from " + database + ".tc_data_items where project_id = ? and fk_dict_id = ? and "
                + "data_items_name = ? and data_items_name != ?";
        try {
            ps = conn.prepareStatement(sql);
            ps.setInt(1, Integer.parseInt(obj.get("projectId").toString()));
            ps.setInt(2, Integer.parseInt(obj.get("dictId").toString()));
            ps.setString(3, obj.get("newName").toString());
            ps.setString(4, obj.get("oldName").toString());
            rs = ps.executeQuery();
            if (rs.next()) { // 存在
                return true;
            } else { // 不存在
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
        	closeSession(rs, ps, conn, session);
        }
    }

    /**
     * 判断是否存在指定名称的数据项
     * 
     * @param paramObj
     * @return
     */
    public boolean isExist(Object paramObj) {
        // Unlike isDuplicate, this checks the whole project and excludes the item by its primary
        // key (itemsId) instead of by its old name. It returns true when any other item of the
        // project is named itemsName; a SQLException returns false.
        Session session = this.openSession();
        Connection conn = session.connection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map obj = (Map) paramObj;
        String sql = "select data_items_name from " + database + ".tc_data_items where project_id = ? and pk_id != ? and data_items_name = ?";
        try {
            ps = conn.prepareStatement(sql);
            ps.setInt(1, Integer.parseInt(obj.get("projectId").toString()));
            ps.setInt(2, Integer.parseInt(obj.get("itemsId").toString()));
            ps.setString(3, obj.get("itemsName").toString());
            rs = ps.executeQuery();
            if (rs.next()) { // 存在
                return true;
            } else { // 不存在
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
        	closeSession(rs, ps, conn, session);
        }
    }
}
