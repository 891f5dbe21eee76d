/*
 * JDBC access for the directory tree in directoryinfo, where each row points to its parent through
 * parentId, 0 marks a root, and tier is the parent's tier with three more digits appended. Some
 * methods read a single level as JSON for the client. Others load the whole table in one scan to
 * build the object tree or a path. The rest add, rename and delete rows, and getTier computes the
 * tier a new child should get. The Connection belongs to the caller and is not closed here.
 */
package com.lormeria.cbod.flex.dm.dao.impl;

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

/**
 * Title:目录Dao实现类
 *
 * Description:目录Dao实现类
 */

public class DMDirDaoImpl implements IDMDirDao {

	/**
	 * Returns the direct children of param's parentId as JSON objects keyed id, name, created,
	 * createData, desc, parentId and tier. The creation timestamp is turned into text by
	 * StringUtil.getFormatDate.
	 */
	public Object getAllDir(Connection conn, Object paramObj) throws Exception {
		JSONObject param = (JSONObject) paramObj;
		JSONArray objArr = new JSONArray();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select dirId, dirName, dirCreated, dirCreateDate, description, parentId, tier, disk ,service from directoryinfo where parentId = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, param.getInt("parentId"));
			rs = ps.executeQuery();
			while(rs.next()){
				JSONObject dir = new JSONObject();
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
	 * Every value, parentId included, is bound as a string, and disk is always stored as NULL. The
	 * tier is taken as given, for example one produced by getTier. Returns the generated dirId, or
	 * -1 when no key comes back.
	 */
	public int addDirectory(Connection conn, Object paramObj) throws Exception {
		JSONObject param = (JSONObject) paramObj;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = -1;
		String sql = "insert into directoryinfo(dirName, dirCreated, dirCreateDate, description, parentId, tier, disk, service) values(?,?,?,?,?,?,NULL,?)";
		ps = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		int index = 1;
		ps.setString(index++, param.getString("dirName"));
		ps.setString(index++, param.getString("dirCreated"));
		ps.setString(index++, param.getString("dirCreateDate"));
		ps.setString(index++, param.getString("description"));
		ps.setString(index++, param.getString("parentId"));
		ps.setString(index++, param.getString("tier"));
		ps.setString(index++, param.getString("service"));
		ps.executeUpdate();
		rs = ps.getGeneratedKeys();
		if (rs.next()){
			id = Integer.parseInt(rs.getObject(1).toString());
		}
		rs.close();
		ps.close();
		return id;
	}

	/**
	 * Only the name and description change; parentId and tier stay, so the directory keeps its
	 * place in the tree.
	 */
	public void upDirectory(Connection conn, Object paramObj) throws Exception {
		JSONObject param = (JSONObject) paramObj;
		PreparedStatement ps = null;
		String sql ="update directoryinfo set dirName = ?, description = ? where dirId = ?";
		ps = conn.prepareStatement(sql);
		int index = 1;
		ps.setString(index++, param.getString("dirName"));
		ps.setString(index++, param.getString("description"));
		ps.setInt(index++, param.getInt("dirId"));
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * paramObj is a JSONArray of dirIds, with one batched delete per id. Child directories and
	 * documents are not removed by this method.
	 */
	public void delDirectory(Connection conn, Object paramObj) throws Exception {
		JSONArray param = (JSONArray) paramObj;
		PreparedStatement ps = null;
		String sql = "delete from directoryinfo where dirId = ?";
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < param.size(); i++) {
			ps.setInt(1, param.getInt(i));
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Same check as the category version but on dirId. For [4,9] it queries "where dirId = 4 or
	 * dirId = 9"; an empty array returns false at once.
	 */
	public boolean isExistFile(Connection conn, Object paramObj) throws Exception {
		JSONArray param = (JSONArray) paramObj;
		Statement sta =null;
		ResultSet rs = null;
		boolean isExist =false;
		String sql = "select docId from documentinfo";
		if(param.size()==0){
			return isExist;
		}
		for(int i = 0; i < param.size(); i++){
			if(i==0){
				sql += " where dirId = "+param.getInt(i);
			}else{
				sql += " or dirId = "+param.getInt(i);
			}
		}
		sta = conn.createStatement();
		rs = sta.executeQuery(sql);
		if(rs.next()){
			isExist =true;
		}
		rs.close();
		sta.close();
		return isExist;
	}

	/**
	 * Names only clash among siblings under the same parentId. Keeping the current name, where
	 * oldName equals newName, gives false.
	 */
	public boolean isExistDirName(Connection conn, String oldName, String newName, int parentId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isExist =false;
		String sql = "select dirId from directoryinfo where dirName != ? and dirName = ? and parentId = ?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, oldName);
		ps.setString(2, newName);
		ps.setInt(3, parentId);
		rs = ps.executeQuery();
		if(rs.next()){
			isExist =true;
		}
		rs.close();
		ps.close();
		return isExist;
	}

	/**
	 * Builds the tier for a new child of parentId. The suffix is the first unused three-digit
	 * value from 001 upward among the existing child tiers. The table name is joined into the SQL
	 * text rather than bound, and "-1" is returned when 001 to 999 are all taken.
	 */
	public String getTier(String table, Integer parentId, String parentTier, Connection conn) throws SQLException {
		String tier = "";
		//查询表中所有父编号为parentId的节点的tier
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> childrenTierList = null;
		String sql = new StringBuilder("select distinct tier from ")
				.append(table)
				.append(" where parentId = ?")
				.toString();
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, parentId);
		rset = pstmt.executeQuery();
		// The list is created only when a first row exists, so a null list later means the parent
		// has no children yet.
		if (rset.next()) {
			//创建容器
			childrenTierList = new ArrayList<>();
			//存入查得的第一个tier
			childrenTierList.add(rset.getString(1));
		}
		while (rset.next()) {
			//资料集非空，将其他的tier依次存入childTierList
			childrenTierList.add(rset.getString(1));
		}
		//创建新增子节点的tier
		if (childrenTierList != null) {
			int count = 1;
			// Example: parentTier "001" with children "001001" and "001002". The count rises to 2,
			// "001002" is taken, it rises to 3, and "001003" is free and returned.
			tier = parentTier.concat("001");
			for ( ; ; ) {
				/*如果tier重复，子节点tier自增与调整*/
				if (childrenTierList.contains(tier)) {
					++count;
					// Padding keeps the suffix three digits: 5 gives "005", 42 gives "042" and 123
					// gives "123".
					if (count < 10) {
						//子节点tier递增，补足三位
						tier = parentTier.concat("00") + count;
					} else if(count < 100) {
						//子节点tier递增，补足三位
						tier = parentTier.concat("0") + count;
					} else if (count < 1000 ) {// 三位
						tier = parentTier + count;
					} else {
						return tier = "-1";
					}
				} else {
					break;
				}
			}
		} else {
			/*不存在子节点时，生成第一个子节点的tier*/
			tier = parentTier.concat("001");
		}
		return tier; // 返回最终生成的tier字符串
	}

	/**
	 * Loads the whole table in one query and builds the tree in memory. A child is handed to its
	 * parent through setChild after the parent is looked up in objMap, so the parent row must
	 * already have been read. Rows arrive ordered by parentId. Roots are returned in the order
	 * they were read.
	 */
	public List<DirectoryInfo> getMLJG(Connection conn) throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<Integer, DirectoryInfo> objMap = new HashMap<Integer, DirectoryInfo>();
		String sql = "select dirId, dirName,dirCreated,dirCreateDate,description, parentId, tier ,disk ,service from directoryinfo order by parentId";
		List<DirectoryInfo> dirList = new ArrayList<DirectoryInfo>();
		List<Integer> rootIdList = new ArrayList<Integer>();
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {

				DirectoryInfo dir = new DirectoryInfo();
				dir.setDirId(rs.getInt("dirId"));
				dir.setDirName(rs.getString("dirName"));
				dir.setDirCreated(rs.getString("dirCreated"));
				dir.setDirCreateDate(StringUtil.getFormatDate(rs.getTimestamp("dirCreateDate")));
				dir.setDescription(rs.getString("description"));
				dir.setParentId(rs.getString("parentId"));
				dir.setTier(rs.getString("tier"));
				dir.setDisk(rs.getString("disk"));
				dir.setService(rs.getString("service"));

				if (Integer.parseInt(dir.getParentId()) == 0) {
					objMap.put(dir.getDirId(), dir);
					rootIdList.add(dir.getDirId());
				} else {
					DirectoryInfo parentObj = objMap.get(Integer.parseInt(dir.getParentId()));
					parentObj.setChild(dir);
					objMap.put(dir.getDirId(), dir);
				}
			}


		} finally {
			rs.close();
			ps.close();
		}
		for (int i = 0; i < rootIdList.size(); i++){
			dirList.add(objMap.get(rootIdList.get(i)));
		}
		return dirList;
	}

	/**
	 * Repeats the same ordered scan but keeps only id, name and a backslash-joined path for each
	 * row. It returns the path for dirObj's id, so root "docs" with child "img" gives "docs\img".
	 */
	public String getDirPath(Connection conn, DirectoryInfo dirObj) throws SQLException{

		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<Integer, Map<String, String>> objMap = new HashMap<Integer, Map<String, String>>();
		String sql = "select dirId, dirName,dirCreated,dirCreateDate,description, parentId, tier ,disk ,service from directoryinfo order by parentId";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		while (rs.next()) {
			Map<String,String> dir = new HashMap<String,String>();
			dir.put("dirId", rs.getString("dirId"));
			dir.put("dirName", rs.getString("dirName"));
			dir.put("parentId", rs.getString("parentId"));
			if (Integer.parseInt(dir.get("parentId")) == 0) {
				dir.put("path", dir.get("dirName"));
				objMap.put(Integer.parseInt(dir.get("dirId")), dir);
			} else {
				Map<String, String> parentObj = objMap.get(Integer.parseInt(dir.get("parentId")));
				dir.put("path", parentObj.get("path")+"\\"+ dir.get("dirName"));
				objMap.put(Integer.parseInt(dir.get("dirId")), dir);
			}
		}
		Map<String, String> dir = objMap.get(dirObj.getDirId());
		rs.close();
		ps.close();
		return dir.get("path");
	}

	/**
	 * Appends one node per direct child of parentId to the caller's array, which is why nothing is
	 * returned. Each node has nodeType "1" and an empty children array ready to be filled.
	 */
	public void getDir(Connection conn, JSONArray children, int parentId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select dirId, dirName, dirCreated, dirCreateDate, description, parentId, tier, disk ,service from directoryinfo where parentId = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, parentId);
			rs = ps.executeQuery();
			while(rs.next()){
				JSONObject dir = new JSONObject();
				dir.put("dirId", rs.getInt("dirId"));
				dir.put("dirName", rs.getString("dirName"));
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
