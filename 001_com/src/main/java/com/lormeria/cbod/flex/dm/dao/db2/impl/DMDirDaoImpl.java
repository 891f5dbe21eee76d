/*
 * Reads and writes the directory tree stored in testcenter.directoryinfo, where each row points to
 * its parent through parentId and 0 marks a root. Methods list one parent's children as JSON,
 * insert, rename or batch-delete directories, and check for documents or for name clashes between
 * siblings. Others pick the next free tier code for a new child, or rebuild the whole tree or one
 * directory's path in memory. All work runs on a caller-supplied connection that is never
 * committed or closed here.
 */
package com.lormeria.cbod.flex.dm.dao.db2.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dm.bean.DirectoryInfo;
import com.lormeria.cbod.flex.dm.dao.inter.IDMDirDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DMDirDaoImpl implements IDMDirDao {

	/**
	 * 根据父目录取得子目录
	 */
	public Object getAllDir(Connection conn, Object paramObj) throws Exception {
		JSONObject param = (JSONObject) paramObj;
		JSONArray objArr = new JSONArray();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select dirId, dirName, dirCreated, dirCreateDate, description, parentId, tier, disk ,service from testcenter.directoryinfo where parentId = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, param.getInt("parentId"));
			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject dir = new JSONObject();
				// Keys here are id, name, created, createData, desc, parentId and tier, which
				// differ from the keys getDir uses.
				dir.put("id", rs.getInt("dirId"));
				dir.put("name", rs.getString("dirName"));
				dir.put("created", rs.getString("dirCreated"));
				dir.put("createData", StringUtil.getFormatDate(rs.getTimestamp("dirCreateDate")));
				dir.put("desc", rs.getString("description"));
				dir.put("parentId", rs.getString("parentId"));
				dir.put("tier", rs.getString("tier"));
				dir.put("tier", rs.getString("tier"));
				objArr.add(dir);
			}
		} finally {
			rs.close();
			ps.close();
		}
		return objArr;
	}

	/**
	 * 添加目录
	 */
	public int addDirectory(Connection conn, Object paramObj) throws Exception {
		JSONObject param = (JSONObject) paramObj;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = -1;
		// Seven placeholders for eight columns: disk is always inserted as NULL, and parentId is
		// bound as a string taken from the JSON.
		String sql = "insert into testcenter.directoryinfo(dirName, dirCreated, dirCreateDate, description, parentId, tier, disk, service) values(?,?,?,?,?,?,NULL,?)";
		ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		int index = 1;
		ps.setString(index++, param.getString("dirName"));
		ps.setString(index++, param.getString("dirCreated"));
		ps.setString(index++, param.getString("dirCreateDate"));
		ps.setString(index++, param.getString("description"));
		ps.setString(index++, param.getString("parentId"));
		ps.setString(index++, param.getString("tier"));
		ps.setString(index++, param.getString("service"));
		ps.execute();
		rs = ps.getGeneratedKeys();
		if (rs.next()) {
			// Returns the generated dirId, or -1 when no key comes back.
			id = Integer.parseInt(rs.getObject(1).toString());
		}
		rs.close();
		ps.close();
		return id;
	}

	/**
	 * 更新目录
	 */
	public void upDirectory(Connection conn, Object paramObj) throws Exception {
		JSONObject param = (JSONObject) paramObj;
		PreparedStatement ps = null;
		// Only the name and description change; parentId and tier stay, so the directory keeps its
		// place in the tree.
		String sql = "update testcenter.directoryinfo set dirName = ?, description = ? where dirId = ?";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setString(index++, param.getString("dirName"));
		ps.setString(index++, param.getString("description"));
		ps.setInt(index++, param.getInt("dirId"));
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * 删除目录
	 */
	public void delDirectory(Connection conn, Object paramObj) throws Exception {
		JSONArray param = (JSONArray) paramObj;
		PreparedStatement ps = null;
		String sql = "delete from testcenter.directoryinfo where dirId = ?";
		ps = conn.prepareStatement(sql);
		// Queues one delete per id and sends them in a single batch; only the listed ids are
		// removed, so child rows whose parentId points at them are not deleted here.
		for (int i = 0; i < param.size(); i++) {
			ps.setInt(1, param.getInt(i));
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * 判断这些目录下面是否有文件 return boolean
	 */
	public boolean isExistFile(Connection conn, Object paramObj) throws Exception {
		JSONArray param = (JSONArray) paramObj;
		Statement sta = null;
		ResultSet rs = null;
		boolean isExist = false;
		String sql = "select docId from testcenter.documentinfo";
		if (param.size() == 0) {
			return isExist;
		}
		for (int i = 0; i < param.size(); i++) {
			if (i == 0) {
				// Same OR chain as the category check but with unquoted ids: [4, 9] gives where
				// dirId = 4 or dirId = 9; an empty array already returned false above.
				sql += " where dirId = "+param.getInt(i);
			} else {
				sql += " or dirId = "+param.getInt(i);
			}
		}
		sta = conn.createStatement();
		rs = sta.executeQuery(sql);
		if (rs.next()) {
			isExist = true;
		}
		rs.close();
		sta.close();
		return isExist;
	}

	/**
	 * 判断目录名是否已经存在
	 */
	public boolean isExistDirName(Connection conn, String oldName, String newName, int parentId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isExist = false;
		// Name uniqueness is checked only among siblings under parentId, and a name equal to
		// oldName never counts as a clash.
		String sql = "select dirId from testcenter.directoryinfo where dirName != ? and dirName = ? and parentId = ?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, oldName);
		ps.setString(2, newName);
		ps.setInt(3, parentId);
		rs = ps.executeQuery();
		if (rs.next()) {
			isExist = true;
		}
		rs.close();
		ps.close();
		return isExist;
	}

	/**
	 * Returns the parent's tier followed by the lowest free three-digit suffix among existing
	 * sibling tiers, or the string -1 once 001 through 999 are all taken.
	 */
	public String getTier(String table, Integer parentId, String parentTier, Connection conn) throws SQLException {
		String tier = "";
		// A bare table name gets the schema prefix, so directoryinfo becomes
		// testcenter.directoryinfo; a name already containing testcenter is used as is.
		table = (table.indexOf("testcenter") == -1) ? "testcenter." + table : table;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> childrenTierList = null;

		String sql = "select distinct tier from " + table + " where parentId = ?";
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, parentId);
		rset = pstmt.executeQuery();
		while (rset.next()) {
			if (childrenTierList == null) {
				childrenTierList = new ArrayList<String>();
			}
			childrenTierList.add(rset.getString(1));
		}
		// With siblings present, counting starts at 001 and steps past every taken code; gaps are
		// reused, so siblings 001001 and 001003 under parent tier 001 yield 001002.
		if (childrenTierList != null) {
			int count = 1;
			tier = parentTier.concat("001");
			while (childrenTierList.contains(tier)) {
				count++;
				// Zero-padding keeps the suffix three digits wide: count 7 gives 007, count 42
				// gives 042 and count 123 gives 123.
				if (count < 10) {
					tier = parentTier.concat("00") + count;
				} else if (count < 100) {
					tier = parentTier.concat("0") + count;
				} else if (count < 1000) {
					tier = parentTier + count;
				} else {
					tier = "-1";
					break;
				}

			}
		} else {
			// With no existing children, the first child always gets suffix 001.
			tier = parentTier.concat("001");
		}
		return tier;
	}

	/**
	 * 取得总的树结构
	 * 
	 * @param conn
	 *            数据库连接对象
	 * @return List 根目录列表
	 * @throws SQLException
	 */
	public List<DirectoryInfo> getMLJG(Connection conn) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<Integer, DirectoryInfo> objMap = new HashMap<Integer, DirectoryInfo>();// 存放子目录
		// Every directory is loaded in one query and linked in memory. A child is attached only if
		// its parent was read earlier, which ordering by parentId ensures when each row's parentId
		// is lower than its own dirId; otherwise objMap has no entry and setChild is called on
		// null.
		String sql = "select dirId, dirName,dirCreated,dirCreateDate,description, parentId, tier ,disk ,service from testcenter.directoryinfo order by parentId";
		DirectoryInfo dir = null;
		DirectoryInfo parentObj = null;
		List<DirectoryInfo> dirList = new ArrayList<DirectoryInfo>();// 总目录
		List<Integer> rootIdList = new ArrayList<Integer>();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while (rs.next()) {
			dir = new DirectoryInfo();
			dir.setDirId(rs.getInt("dirId"));
			dir.setDirName(rs.getString("dirName"));
			dir.setDirCreated(rs.getString("dirCreated"));
			dir.setDirCreateDate(StringUtil.getFormatDate(rs.getTimestamp("dirCreateDate")));
			dir.setDescription(rs.getString("description"));
			dir.setParentId(rs.getString("parentId"));
			dir.setTier(rs.getString("tier"));
			dir.setDisk(rs.getString("disk"));
			dir.setService(rs.getString("service"));
			// Roots are recorded separately so the result lists only top-level directories, in
			// read order, each carrying its subtree through the children lists.
			if (Integer.parseInt(dir.getParentId()) == 0) {// 根目录
				objMap.put(dir.getDirId(), dir);
				rootIdList.add(dir.getDirId());
			} else {
				System.err.println(dir.getParentId());
				// objMap holds every directory read so far by dirId, so a later row can find its
				// parent here.
				parentObj = objMap.get(Integer.parseInt(dir.getParentId()));
				parentObj.setChild(dir);
				objMap.put(dir.getDirId(), dir);
			}
		}

		for (int i = 0; i < rootIdList.size(); i++) {
			dirList.add(objMap.get(rootIdList.get(i)));
		}
		return dirList;
	}

	/**
	 * 取得某个路径
	 * 
	 * @param conn
	 *            数据库连接对象
	 * @param dirObj
	 *            当前的目录
	 * @return String 目录路径
	 * @throws SQLException
	 */
	public String getDirPath(Connection conn, DirectoryInfo dirObj) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<Integer, Map<String, String>> objMap = new HashMap<Integer, Map<String, String>>();// 存放子目录
		// Uses the same parent-before-child order as getMLJG, but keeps only id, name, parent and
		// a built path for each row.
		String sql = "select dirId, dirName,dirCreated,dirCreateDate,description, parentId, tier ,disk ,service from  testcenter.directoryinfo order by parentId";
		Map<String, String> dir = null;
		Map<String, String> parentObj = null;
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while (rs.next()) {
			dir = new HashMap<String, String>();
			dir.put("dirId", rs.getString("dirId"));
			dir.put("dirName", rs.getString("dirName"));
			dir.put("parentId", rs.getString("parentId"));
			if (Integer.parseInt(dir.get("parentId")) == 0) {// 根目录
				dir.put("path", dir.get("dirName"));// 把根目录的名字赋给根路径
				objMap.put(Integer.parseInt(dir.get("dirId")), dir);
			} else {
				parentObj = objMap.get(Integer.parseInt(dir.get("parentId")));
				// Paths join names with a backslash: root A with id 1 and its child B give the
				// path A\B for B.
				dir.put("path", parentObj.get("path") + "\\" + dir.get("dirName"));
				objMap.put(Integer.parseInt(dir.get("dirId")), dir);
			}
		}
		// Only the dirId of dirObj is used; an id not found in the table leaves dir null, and the
		// path lookup then throws.
		dir = objMap.get(dirObj.getDirId());
		rs.close();
		ps.close();
		return dir.get("path");
	}

	/**
	 * 根据父目录取得子目录
	 */
	public void getDir(Connection conn, JSONArray children, int parentId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select dirId, dirName, dirCreated, dirCreateDate, description, parentId, tier, disk ,service from  testcenter.directoryinfo where parentId = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, parentId);
			rs = ps.executeQuery();
			while (rs.next()) {

				JSONObject dir = new JSONObject();
				dir.put("dirId", rs.getInt("dirId"));
				dir.put("dirName", rs.getString("dirName"));
				// Each child gets nodeType 1 and an empty children array; this method fills one
				// level only, adding to the caller's array rather than returning a new one.
				dir.put("nodeType", "1");
				dir.put("children", new JSONArray());
				children.add(dir);
			}
		} finally {
			rs.close();
			ps.close();
		}
	}

}
