/*
 * Manages custom attributes in each project's database: attribute definitions, which attributes a
 * project uses and in which column and order, and the values stored per record. Every table name
 * is qualified with the database that setDatabase gives for a project id, and rows are mapped by
 * the ATTR and AP mappers. Multi-statement operations run inside execute as a Work callback, so
 * all statements of one call share the connection passed to run. Deleting a definition is refused
 * while any project use or value still points at it, and copying definitions or adding uses skips
 * entries that already exist.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.AttriButeValue;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 自定义属性：属性定义(attribute)、项目使用的属性(attributeproject)、属性值(attributevalue)，均在项目库中
 */
public class AttributeDAO extends CommanDAO implements IAttributeDAO {

	/**
	 * Ends with "from " so callers append a qualified table with alias a; ATTR reads these eight
	 * columns by position, so their order here must match the mapper.
	 */
	private static final String COLS = "select a.id,a.ab_name,a.ab_desc,a.default_value,a.default1,a.module_type,a.show_type,a.visible_type from ";

	/**
	 * Maps one row selected through COLS into a definition, reading columns 1 to 8 in the order
	 * COLS lists them.
	 */
	private static final RowMapper<AttriButeTable> ATTR = new RowMapper<AttriButeTable>() {
		public AttriButeTable map(ResultSet rset) throws SQLException {
			AttriButeTable at = new AttriButeTable();
			at.setId(rset.getInt(1));
			at.setAbName(rset.getString(2));
			at.setAbDesc(rset.getString(3));
			at.setDefaultValue(rset.getString(4));
			at.setDefault1(rset.getString(5));
			at.setModuleType(rset.getInt(6));
			at.setShowType(rset.getInt(7));
			at.setVisibleType(rset.getInt(8));
			return at;
		}
	};

	/**
	 * Reads by column name rather than position, so any query using it must select projectid,
	 * fk_attribute_id, column_seq, ap_order_id and ap_moduletype under exactly these names.
	 */
	private static final RowMapper<AttriButeProject> AP = new RowMapper<AttriButeProject>() {
		public AttriButeProject map(ResultSet rset) throws SQLException {
			AttriButeProject ap = new AttriButeProject();
			ap.setProjectId(rset.getInt("projectid"));
			ap.setAttributeId(rset.getInt("fk_attribute_id"));
			ap.setColumIndex(rset.getInt("column_seq"));
			ap.setOrderId(rset.getInt("ap_order_id"));
			ap.setModuleType(rset.getInt("ap_moduletype"));
			return ap;
		}
	};

	/** 项目库中的所有属性定义，按模块类型排序 */
	public List<AttriButeTable> getAllAttribute(int projectId) throws SQLException {
		return query(COLS + setDatabase(projectId) + ".attribute a order by a.module_type,a.id", ATTR);
	}

	/** 新增属性（id 大于 0 时修改），返回主键；第二个参数为项目ID */
	public Integer addAttribute(AttriButeTable at, Integer projectId) throws SQLException {
		String db = setDatabase(projectId);
		// An id above 0 updates the row in place and returns that same id; the update leaves
		// default1 unchanged, while the insert branch writes it.
		if (at.getId() > 0) {
			update("update " + db + ".attribute set ab_name=?,ab_desc=?,default_value=?,module_type=?,show_type=?,visible_type=? where id=?",
					at.getAbName(), at.getAbDesc(), at.getDefaultValue(), at.getModuleType(), at.getShowType(), at.getVisibleType(), at.getId());
			return at.getId();
		}
		return insert("insert into " + db + ".attribute (ab_name,ab_desc,default_value,default1,module_type,show_type,visible_type) values (?,?,?,?,?,?,?)",
				at.getAbName(), at.getAbDesc(), at.getDefaultValue(), at.getDefault1(), at.getModuleType(), at.getShowType(), at.getVisibleType());
	}

	/** 把所选项目(tageterProjectId)的属性定义复制到当前项目(currentProjectId)，与项目属性、自定义字段的拷贝同向；已有同名同模块的属性跳过 */
	public JSONObject copyAttribute(JSONObject json, Integer projectId) throws SQLException {
		// getInt throws if tageterProjectId is missing from the JSON, before anything is read.
		final int from = json.getInt("tageterProjectId");
		final int to = projectId;
		final JSONObject ret = new JSONObject();
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				int count = 0;
				for (AttriButeTable at : query(conn, COLS + setDatabase(from) + ".attribute a order by a.id", ATTR)) {
					// The check and the insert share one connection, so a source row whose name
					// and module match one inserted earlier in this loop is skipped too; count
					// therefore holds only rows actually inserted.
					if (queryInt(conn, "select count(*) from " + setDatabase(to) + ".attribute where ab_name=? and module_type=?",
							at.getAbName(), at.getModuleType()) > 0)
						continue;
					insert(conn, "insert into " + setDatabase(to) + ".attribute (ab_name,ab_desc,default_value,default1,module_type,show_type,visible_type)"
							+ " values (?,?,?,?,?,?,?)", at.getAbName(), at.getAbDesc(), at.getDefaultValue(), at.getDefault1(),
							at.getModuleType(), at.getShowType(), at.getVisibleType());
					count++;
				}
				ret.put("count", count);
				return count;
			}
		});
		// flag is set only after the callback finishes; a failure inside it propagates as
		// SQLException and no result object is returned.
		ret.put("flag", true);
		return ret;
	}

	/** 删除属性；已被项目使用或已有属性值时不删除并返回 0，否则返回 1 */
	public Integer deleteAttribute(final Integer[] ids, Integer projectId) throws SQLException {
		// A null or empty id array counts as success without touching the database.
		if (ids == null || ids.length == 0)
			return 1;
		final String db = setDatabase(projectId);
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				String in = marks(ids.length);
				// Both usage counts run before the delete and use the same id list; a hit in
				// either table for any one id returns 0 and deletes none of the ids, not even the
				// unused ones.
				if (queryInt(conn, "select count(*) from " + db + ".attributeproject where fk_attribute_id in " + in, (Object[]) ids) > 0
						|| queryInt(conn, "select count(*) from " + db + ".attributevalue where fk_attribute_id in " + in, (Object[]) ids) > 0)
					return 0;
				update(conn, "delete from " + db + ".attribute where id in " + in, (Object[]) ids);
				return 1;
			}
		});
	}

	/**
	 * Builds the full cross product: each project gets every attribute, with the attribute's
	 * position in attIds as its order, e.g. two projects and three attributes give six entries
	 * ordered 0, 1, 2 within each project. A SQLException is printed and reported as 0.
	 */
	public Integer addAttributeToProj(Integer[] projectIds, Integer[] attIds) {
		List<AttriButeProject> list = new ArrayList<AttriButeProject>();
		for (Integer pid : projectIds) {
			for (int j = 0; j < attIds.length; j++) {
				AttriButeProject ap = new AttriButeProject();
				ap.setProjectId(pid);
				ap.setAttributeId(attIds[j]);
				ap.setOrderId(j);
				list.add(ap);
			}
		}
		try {
			return addAttributeToProj(list);
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 项目使用属性：每个属性在其模块类型下占用下一个空闲的列序号(column_seq)，已使用的跳过；返回新增条数
	 */
	public Integer addAttributeToProj(final List<AttriButeProject> pas) throws SQLException {
		// A null or empty list returns 0 without opening a connection.
		if (pas == null || pas.isEmpty())
			return 0;
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				int count = 0;
				for (AttriButeProject ap : pas) {
					// The database is chosen per entry from its own project id, so one list may
					// span several projects.
					String db = setDatabase(ap.getProjectId());
					if (queryInt(conn, "select count(*) from " + db + ".attributeproject where projectid=? and fk_attribute_id=?",
							ap.getProjectId(), ap.getAttributeId()) > 0)
						continue;
					// A module type of 0 means the caller did not give one, so it is taken from
					// the attribute definition itself.
					int moduleType = ap.getModuleType();
					if (moduleType == 0) {
						moduleType = queryInt(conn, "select module_type from " + db + ".attribute where id=?", ap.getAttributeId());
					}
					// An explicit column index above 0 wins; otherwise the column is one past the
					// highest used in that project and module type, e.g. used columns 1, 2 and 4
					// give 5, so gaps are not reused.
					int seq = ap.getColumIndex() > 0 ? ap.getColumIndex() : queryInt(conn, "select max(column_seq) from " + db
							+ ".attributeproject where projectid=? and ap_moduletype=?", ap.getProjectId(), moduleType) + 1;
					update(conn, "insert into " + db + ".attributeproject (projectid,fk_attribute_id,column_seq,ap_order_id,ap_moduletype) values (?,?,?,?,?)",
							ap.getProjectId(), ap.getAttributeId(), seq, ap.getOrderId(), moduleType);
					count++;
				}
				return count;
			}
		});
	}

	public List<AttriButeProject> getAllProjectAttribute(Integer projectId) throws SQLException {
		return query("select projectid,fk_attribute_id,column_seq,ap_order_id,ap_moduletype from " + setDatabase(projectId)
				+ ".attributeproject order by projectid,ap_moduletype,ap_order_id", AP);
	}

	/**
	 * Each delete matches on the entry's own project id while the database comes from projectId;
	 * the method returns true whenever no exception is thrown.
	 */
	public boolean deleteProjectAttribute(final List<AttriButeProject> pas, final Integer projectId) throws SQLException {
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (AttriButeProject ap : pas) {
					update(conn, "delete from " + setDatabase(projectId) + ".attributeproject where projectid=? and fk_attribute_id=?",
							ap.getProjectId(), ap.getAttributeId());
				}
				return pas.size();
			}
		});
		return true;
	}

	/** 项目中某模块类型使用的属性，按显示顺序 */
	public List<AttriButeTable> getAllAttribute(int projectId, int menuGroup) throws SQLException {
		// The inner join drops attributes the project does not use; results follow the project's
		// display order ap_order_id.
		String db = setDatabase(projectId);
		return query(COLS + db + ".attributeproject ap inner join " + db + ".attribute a on ap.fk_attribute_id = a.id"
				+ " where ap.projectid = ? and ap.ap_moduletype = ? order by ap.ap_order_id", ATTR, projectId, menuGroup);
	}

	/** {id, moduleType, abName, showType, defaultValue, column_seq} */
	public List<Object[]> getAllAttributeForModule(int projectId, int menuGroup) throws SQLException {
		String db = setDatabase(projectId);
		return query("select a.id,a.module_type,a.ab_name,a.show_type,a.default_value,ap.column_seq from " + db + ".attributeproject ap inner join "
				+ db + ".attribute a on ap.fk_attribute_id = a.id where ap.projectid = ? and ap.ap_moduletype = ? order by ap.ap_order_id",
				new RowMapper<Object[]>() {
					public Object[] map(ResultSet rset) throws SQLException {
						// Array positions follow the select list: id, module_type, ab_name,
						// show_type, default_value, column_seq.
						return new Object[] { rset.getInt(1), rset.getInt(2), rset.getString(3), rset.getInt(4), rset.getString(5), rset.getInt(6) };
					}
				}, projectId, menuGroup);
	}

	/** 某条记录(moduleId)在某模块类型下的属性值；参数依调用者为 (moduleId, moduleType, projectId) */
	public List<AttriButeValue> getAttributeValueById(final int id, int moduleType, final int projectId) {
		String db = setDatabase(projectId);
		try {
			// Values are joined to their definition so the moduleType filter applies to the
			// attribute's module type; a SQLException is printed and an empty list returned
			// instead of thrown.
			return query("select v.fk_attribute_id,v.ab_value from " + db + ".attributevalue v inner join " + db
					+ ".attribute a on v.fk_attribute_id = a.id where v.fk_module_id = ? and a.module_type = ?", new RowMapper<AttriButeValue>() {
				public AttriButeValue map(ResultSet rset) throws SQLException {
					AttriButeValue v = new AttriButeValue();
					v.setAttributeId(rset.getInt(1));
					v.setAbValue(rset.getString(2));
					// Module id and project id are filled from the arguments, not from the row.
					v.setModuleId(id);
					v.setProjectId(projectId);
					return v;
				}
			}, id, moduleType);
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<AttriButeValue>();
		}
	}

	/** 同一模块类型下是否已有同名的其他属性 */
	public boolean isAttributeNameExist(AttriButeTable table, Integer projectId) throws SQLException {
		// Excluding the attribute's own id lets an edit keep its current name without counting as
		// a clash with itself.
		return queryInt("select count(*) from " + setDatabase(projectId) + ".attribute where ab_name=? and module_type=? and id<>?",
				table.getAbName(), table.getModuleType(), table.getId()) > 0;
	}

	/**
	 * Only ap_order_id changes, matched by each entry's project and attribute; returns true
	 * whenever no exception is thrown.
	 */
	public boolean savePrjectAttributeSeq(final List<AttriButeProject> pas, final Integer projectId) throws SQLException {
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (AttriButeProject ap : pas) {
					update(conn, "update " + setDatabase(projectId) + ".attributeproject set ap_order_id=? where projectid=? and fk_attribute_id=?",
							ap.getOrderId(), ap.getProjectId(), ap.getAttributeId());
				}
				return pas.size();
			}
		});
		return true;
	}
}
