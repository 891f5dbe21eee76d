/*
 * Reads and writes one project's requirements in that project's own schema, whose name setDatabase
 * returns and which prefixes every table in the SQL. A requirement's tree position is kept in
 * parent_id, tier (a path code that starts with the parent's tier), level, rq_order_id among
 * siblings and the parent's rq_child_no counter; the insert, delete and move methods update these
 * together inside one execute Work. Custom attribute values sit in one requirement_attribute_value
 * row per requirement, in columns named value plus the attribute's column_seq. JSON-facing methods
 * read projectId and a requirement id under reqId, RQID or rqid.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRequirementDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.dao.inter.IRequirementExtDAO;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 需求：需求树(requirement，按 tier 分层、rq_order_id 排序)、自定义属性值(requirement_attribute_value.value<列序号>)、
 * 变更历史(tc_req_history)、需求正文(requirement.content / word_file)、常用过滤器(req_filter / req_filter_condition)、
 * 使用点与测试点(requirement_usepoint / requirement_testpoint / requirement_testpoint_scene)。
 * 需求树节点的增改、历史等与其他模块共用的操作由 ralrivo 的 RequirementDAO 与 testcenter 的 RequirementExtDAO 完成。
 */
public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
	/**
	 * Used by the JSON and list methods that catch SQLException: they log only the message and
	 * return an empty or false result, so callers cannot tell a failure from no data.
	 */
	Logger log = Logger.getLogger(TcRequirementDAO.class);

	/** 需求属性的模块类型 */
	private static final int REQ_MODULE = 2;
	/** 附件表中需求的模块类型 */
	private static final int REQ_FILE_MODULE = 2;

	/**
	 * Shared select list for every Requirement query; it ends with "from ", so callers append db +
	 * ".requirement r" and must use the alias r. has_word is 1 when word_file is not null and 0
	 * otherwise, so the document blob itself is never loaded here.
	 */
	private static final String REQ_COLS = "select r.rqid,r.project_id,r.name,r.priority,r.type,r.review,r.parent_id,r.level,r.rq_remark,r.created_user,"
			+ "r.created_date,r.rq_last_mender,r.rq_last_modified_date,r.rq_order_id,r.tier,r.rq_state,r.rq_child_no,r.req_rbt,r.rq_lock_type,r.rq_lock_user,"
			+ "r.principal_user,r.req_impact,case when r.word_file is null then 0 else 1 end has_word from ";

	/**
	 * Maps a row selected with REQ_COLS; it reads the has_word alias, so a query built without
	 * REQ_COLS would fail in this mapper.
	 */
	private static final RowMapper<Requirement> REQ = new RowMapper<Requirement>() {
		public Requirement map(ResultSet r) throws SQLException {
			Requirement q = new Requirement();
			q.setRqid(r.getInt("rqid"));
			q.setProjectId(r.getInt("project_id"));
			q.setName(r.getString("name"));
			q.setPriority(r.getInt("priority"));
			q.setType(r.getInt("type"));
			q.setReview(r.getInt("review"));
			q.setParentId(r.getInt("parent_id"));
			q.setLevel(r.getInt("level"));
			q.setRemark(r.getString("rq_remark"));
			q.setCreatedUser(r.getString("created_user"));
			q.setCreateDate(r.getTimestamp("created_date"));
			q.setRqLastMender(r.getString("rq_last_mender"));
			q.setRqLastModifiedDate(r.getTimestamp("rq_last_modified_date"));
			q.setOrderId(r.getInt("rq_order_id"));
			q.setTier(r.getString("tier"));
			q.setRqState(r.getInt("rq_state"));
			q.setRqChildNO(r.getInt("rq_child_no"));
			q.setReqRBT(r.getString("req_rbt"));
			q.setLockType(r.getInt("rq_lock_type"));
			q.setRqLockUser(r.getString("rq_lock_user"));
			q.setPrincipal_User(r.getString("principal_user"));
			q.setReqImpact(r.getInt("req_impact"));
			q.setHasWord(r.getInt("has_word") == 1);
			return q;
		}
	};

	/**
	 * Maps REQ_COLS rows for the import and filter views; it reads fewer columns than REQ, and a
	 * null rq_remark becomes "".
	 */
	private static final RowMapper<ReqBean> BEAN = new RowMapper<ReqBean>() {
		public ReqBean map(ResultSet r) throws SQLException {
			ReqBean b = new ReqBean();
			b.setReqid(r.getInt("rqid"));
			b.setProjectId(r.getInt("project_id"));
			b.setName(r.getString("name"));
			b.setPriority(r.getInt("priority"));
			b.setType(r.getInt("type"));
			b.setReview(r.getInt("review"));
			b.setParentId(r.getInt("parent_id"));
			b.setLevel(r.getInt("level"));
			b.setRemark(r.getString("rq_remark") == null ? "" : r.getString("rq_remark"));
			b.setCreateUser(r.getString("created_user"));
			// getDate, unlike getTimestamp in REQ, yields a java.sql.Date, so only the date part
			// of created_date is kept.
			b.setCreateDate(r.getDate("created_date"));
			b.setRqLastMender(r.getString("rq_last_mender"));
			b.setOrderId(r.getInt("rq_order_id"));
			b.setTier(r.getString("tier"));
			b.setStatus(r.getInt("rq_state"));
			b.setRqChildNO(r.getInt("rq_child_no"));
			b.setRetRBT(r.getString("req_rbt"));
			b.setLockType(r.getInt("rq_lock_type"));
			b.setRqLockUser(r.getString("rq_lock_user"));
			return b;
		}
	};

	/**
	 * Each helper below looks its DAO up from the factory on every call; nothing is cached in this
	 * object.
	 */
	private ISystemDAO sys() {
		return FlexDAOFactory.getInstance().getSystemDAO();
	}

	private IRequirementDAO reqDao() {
		return DSDAOFactory.getInstance().getRequirementDAO();
	}

	private IRequirementExtDAO extDao() {
		return DAOFactroy.getInstance().getRequirementExtDAO();
	}

	/** 父需求下的子需求，keyword 为名称过滤：(父ID, 关键字, 项目ID) */
	public Vector<Requirement> getRequirementByPrentId(int parentId, String keyword, Integer projectId) throws SQLException {
		String db = setDatabase(projectId);
		// A null or blank keyword returns every child of the parent; otherwise the name must
		// contain the keyword. Both branches sort by sibling order, then by id when orders tie.
		if (StringUtil.checkIsNull(keyword))
			return new Vector<Requirement>(query(REQ_COLS + db + ".requirement r where r.project_id = ? and r.parent_id = ? order by r.rq_order_id,r.rqid", REQ,
					projectId, parentId));
		return new Vector<Requirement>(query(REQ_COLS + db + ".requirement r where r.project_id = ? and r.parent_id = ? and r.name like ? order by r.rq_order_id,r.rqid",
				REQ, projectId, parentId, "%" + keyword + "%"));
	}

	/**
	 * Builds one requirement row on the caller's connection and returns its id. The id comes from
	 * the project counter, the tier from getPlanTier under the parent's tier, and the order from
	 * either a chosen slot or the end of the sibling list. It also bumps the parent's child count,
	 * writes attribute values, and copies id, tier and order back into the bean so later inserts
	 * in the same batch can use it as a parent.
	 */
	private int insertRequirement(Connection conn, String db, int projectId, ReqBean b, Map<Integer, AttriButeProject> attrs, int addType) throws SQLException {
		int rqid = sys().increaseTranIndex(ISystemDAO.REQUIREMENT, projectId, conn);
		// A null parent id is stored as 0, meaning a top-level requirement with an empty parent
		// tier.
		int parentId = b.getParentId() == null ? 0 : b.getParentId();
		String parentTier = parentId > 0 ? queryOne(conn, "select tier from " + db + ".requirement where rqid = ? and project_id = ?", STR, parentId, projectId) : "";
		String tier = getPlanTier(ISystemDAO.REQUIREMENT, parentTier == null ? "" : parentTier, conn, projectId);
		int orderId;
		// Positional insert: with siblings ordered 1, 2, 3 and orderId 2, the old 2 and 3 become 3
		// and 4 and the new requirement takes 2. Any other case appends after the current highest
		// order.
		if (addType == 1 && b.getOrderId() != null && b.getOrderId() > 0) {
			// 插入到指定位置，其后的同级需求顺延
			orderId = b.getOrderId();
			update(conn, "update " + db + ".requirement set rq_order_id = rq_order_id + 1 where parent_id = ? and project_id = ? and rq_order_id >= ?", parentId, projectId,
					orderId);
		} else {
			orderId = queryInt(conn, "select max(rq_order_id) from " + db + ".requirement where parent_id = ? and project_id = ?", parentId, projectId) + 1;
		}
		String remark = b.getRemark() == null ? "" : b.getRemark();
		// covered, rq_child_no, rq_lock_type and req_impact are written as literal 0, so a new
		// requirement starts unlocked, childless and unflagged; description falls back to the
		// remark when the bean has none.
		update(conn, "insert into " + db + ".requirement (rqid,project_id,name,covered,author,created_date,created_user,priority,type,review,parent_id,level,"
				+ "description,rq_remark,theme,tier,rq_order_id,rq_state,rq_child_no,req_rbt,rq_lock_type,rq_last_mender,rq_last_modified_date,req_impact)"
				+ " values (?,?,?,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,?,0,?,?,0)", rqid, projectId, b.getName(), b.getCreateUser(),
				b.getCreateDate() == null ? StringUtil.getNow() : b.getCreateDate(), b.getCreateUser(), b.getPriority(), b.getType(), b.getReview(), parentId,
				b.getLevel(), b.getDescription() == null ? remark : b.getDescription(), remark, b.getTheme() == null ? "" : b.getTheme(), tier, orderId,
				b.getStatus(), b.getRetRBT() == null ? "0" : b.getRetRBT(), b.getRqLastMender(), StringUtil.getNow());
		// Keeps the parent's counter equal to the children just inserted under it.
		if (parentId > 0)
			update(conn, "update " + db + ".requirement set rq_child_no = rq_child_no + 1 where rqid = ? and project_id = ?", parentId, projectId);
		// Attribute defaults come first, then the bean's own map is put over them, so for the same
		// column the bean's value wins; e.g. default {3:"Low"} plus bean {3:"High"} stores "High".
		Map<Integer, String> values = new LinkedHashMap<Integer, String>();
		if (attrs != null) {
			for (Map.Entry<Integer, AttriButeProject> e : attrs.entrySet())
				if (e.getValue().getValue() != null)
					values.put(e.getValue().getColumIndex(), e.getValue().getValue());
		}
		if (b.getAttributeMap() != null)
			values.putAll(b.getAttributeMap());
		saveAttributeValues(conn, db, projectId, rqid, values);
		b.setReqid(rqid);
		b.setTier(tier);
		b.setOrderId(orderId);
		return rqid;
	}

	/**
	 * Creates the attribute row when it is missing, so even an empty map leaves one row per
	 * requirement, then runs one update per entry. The key becomes part of the column name:
	 * {3:"High"} gives "set value3 = ?".
	 */
	private void saveAttributeValues(Connection conn, String db, int projectId, int rqid, Map<Integer, String> values) throws SQLException {
		if (queryInt(conn, "select count(*) from " + db + ".requirement_attribute_value where rqid = ? and project_id = ?", rqid, projectId) == 0)
			update(conn, "insert into " + db + ".requirement_attribute_value (rqid,project_id) values (?,?)", rqid, projectId);
		for (Map.Entry<Integer, String> e : values.entrySet())
			update(conn, "update " + db + ".requirement_attribute_value set value" + e.getKey().intValue() + " = ? where rqid = ? and project_id = ?", e.getValue(),
					rqid, projectId);
	}

	/** 新增需求及其属性值，返回需求ID；addType 为 1 时插入到 orderId 的位置 */
	public int addReqAttribute(final ReqBean reqModel, final Map<Integer, AttriButeProject> attributeMap, final int addType) throws Exception {
		final int projectId = reqModel.getProjectId();
		// The whole insert runs in a single Work; besides returning the id, the passed bean now
		// carries the new id, tier and order.
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				return insertRequirement(conn, setDatabase(projectId), projectId, reqModel, attributeMap, addType);
			}
		});
	}

	/** 需求信息；不存在时为 null：(项目ID, 需求ID) */
	public Requirement getRequirementById(int projectId, int reqId) throws SQLException {
		return queryOne(REQ_COLS + setDatabase(projectId) + ".requirement r where r.rqid = ? and r.project_id = ?", REQ, reqId, projectId);
	}

	/** 按需求ID或名称查询 */
	public Vector<Requirement> getRequirementByIdOrName(int projectId, String nameOrId) throws SQLException {
		// Parameters are added in placeholder order: project, name pattern, then the optional id.
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		params.add("%" + nameOrId + "%");
		String sql = REQ_COLS + setDatabase(projectId) + ".requirement r where r.project_id = ? and (r.name like ?";
		// Input that is all digits after trimming also matches the id exactly; "42" finds names
		// containing 42 or rqid 42. Sorting by tier lists a parent before its descendants, since a
		// child's tier starts with its parent's.
		if (nameOrId != null && nameOrId.trim().matches("\\d+")) {
			sql += " or r.rqid = ?";
			params.add(Integer.valueOf(nameOrId.trim()));
		}
		return new Vector<Requirement>(query(sql + ") order by r.tier", REQ, params.toArray()));
	}

	public Requirement getRequirementByName(String reqName, int projectId) throws SQLException {
		// Exact, case as stored by the database, name match within the project.
		return queryOne(REQ_COLS + setDatabase(projectId) + ".requirement r where r.name = ? and r.project_id = ?", REQ, reqName, projectId);
	}

	/** 需求属性的列序号 */
	private List<Integer> attributeSeqs(Connection conn, String db, int projectId) throws SQLException {
		// The attribute column numbers configured for requirements in ascending order; each N
		// names a valueN column.
		return query(conn, "select column_seq from " + db + ".attributeproject where projectid = ? and ap_moduletype = ? order by column_seq", INT, projectId,
				REQ_MODULE);
	}

	/** 需求已有的属性值 (attributeId, 值)：(需求ID, 项目ID) */
	public List<AttriButeValue> getExistAttributeValue(final int reqId, final int projectId) {
		final String db = setDatabase(projectId);
		try {
			// One select per configured attribute; a missing attribute row or null value gives "",
			// so the list always has one entry per attribute.
			return execute(new Work<List<AttriButeValue>>() {
				public List<AttriButeValue> run(Connection conn) throws SQLException {
					List<AttriButeValue> list = new ArrayList<AttriButeValue>();
					for (String[] ap : query(conn, "select fk_attribute_id,column_seq from " + db + ".attributeproject where projectid = ? and ap_moduletype = ?", ROW,
							projectId, REQ_MODULE)) {
						// The column number is parsed to an int before it enters the column name.
						String v = queryOne(conn, "select value" + Integer.parseInt(ap[1]) + " from " + db + ".requirement_attribute_value where rqid = ? and project_id = ?",
								STR, reqId, projectId);
						AttriButeValue av = new AttriButeValue();
						av.setAttributeId(Integer.valueOf(ap[0]));
						av.setModuleId(reqId);
						av.setProjectId(projectId);
						av.setAbValue(v == null ? "" : v);
						list.add(av);
					}
					return list;
				}
			});
		} catch (SQLException e) {
			// Errors are logged and an empty list returned instead of being thrown.
			log.error(e.getMessage());
			return new ArrayList<AttriButeValue>();
		}
	}

	/** 需求的属性值 {列序号: 值}：(需求ID, 项目ID) */
	public Map<Integer, String> getReqAttributeValue(final int reqId, final int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		// Same lookup as getExistAttributeValue but keyed by column number and with SQLException
		// passed to the caller; the HashMap keeps no order.
		return execute(new Work<Map<Integer, String>>() {
			public Map<Integer, String> run(Connection conn) throws SQLException {
				Map<Integer, String> map = new HashMap<Integer, String>();
				for (Integer seq : attributeSeqs(conn, db, projectId)) {
					String v = queryOne(conn, "select value" + seq + " from " + db + ".requirement_attribute_value where rqid = ? and project_id = ?", STR, reqId,
							projectId);
					map.put(seq, v == null ? "" : v);
				}
				return map;
			}
		});
	}

	/** 保存需求基本信息、属性值与变更历史 */
	public void saveReqAttributeInfo(final Requirement q, final Map<Integer, AttriButeProject> attributeMap, final Vector<ReqHistoryModel> historyList)
			throws SQLException {
		final int projectId = q.getProjectId();
		final String db = setDatabase(projectId);
		// History ids are reserved up front as a block: addHistory numbers the rows hisId,
		// hisId+1, and so on, one per entry. No history means no reservation and hisId 0.
		final int hisId = historyList != null && historyList.size() > 0 ? sys().increaseTranLenIndex(ISystemDAO.REQ_REQHIS, historyList.size(), projectId) : 0;
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// Every listed column is overwritten from q, including nulls, so q must carry the
				// full current values, not only the changed ones.
				update(conn, "update " + db + ".requirement set name=?,rq_remark=?,rq_state=?,req_rbt=?,priority=?,rq_last_mender=?,rq_last_modified_date=?,"
						+ "principal_user=?,req_impact=? where rqid=? and project_id=?", q.getName(), q.getRemark(), q.getRqState(), q.getReqRBT(), q.getPriority(),
						q.getRqLastMender(), q.getRqLastModifiedDate(), q.getPrincipal_User(), q.getReqImpact(), q.getRqid(), projectId);
				// A null map leaves attribute values untouched; an attribute whose value is null
				// is skipped, so its stored value is kept.
				if (attributeMap != null) {
					Map<Integer, String> values = new LinkedHashMap<Integer, String>();
					for (AttriButeProject ap : attributeMap.values())
						if (ap.getValue() != null)
							values.put(ap.getColumIndex(), ap.getValue());
					saveAttributeValues(conn, db, projectId, q.getRqid(), values);
				}
				if (historyList != null && !historyList.isEmpty())
					addHistory(conn, db, historyList, hisId);
				return 1;
			}
		});
	}

	/**
	 * Inserts one row per entry with consecutive ids; for firstId 50 and three entries the ids are
	 * 50, 51 and 52. A null update date is stored as the current time.
	 */
	private void addHistory(Connection conn, String db, List<ReqHistoryModel> list, int firstId) throws SQLException {
		int id = firstId;
		for (ReqHistoryModel m : list) {
			update(conn, "insert into " + db + ".tc_req_history (pk_id,project_id,update_field,initial_value,update_value,update_author,update_date,fk_req_id)"
					+ " values (?,?,?,?,?,?,?,?)", id++, m.getProjectId(), m.getUpdateField(), m.getInitValue(), m.getUpdateValue(), m.getUserName(),
					m.getUpdateDate() == null ? StringUtil.getNow() : m.getUpdateDate(), m.getFkReqId());
		}
	}

	/**
	 * 删除需求(tier 下的整棵子树)及其属性值、历史、附件记录、场景关联；
	 * 子树中有被他人锁定的需求时不删除并返回其名称，成功返回 null。
	 * 参数：(需求ID, 层级, 项目ID, 收集的附件, 操作人, 语言, 收集的需求正文文件名)
	 */
	public String deleRequirement(final int id, final String tier, final int projectId, final List<FileManage> fileManages, final String userName,
			final String lang, final List<String> htmlFiles) throws Exception {
		final String db = setDatabase(projectId);
		return execute(new Work<String>() {
			public String run(Connection conn) throws SQLException {
				// A blank tier is looked up from the id; if the requirement does not exist, null
				// is returned, the same value as a successful delete.
				String t = tier;
				if (StringUtil.checkIsNull(t))
					t = queryOne(conn, "select tier from " + db + ".requirement where rqid = ? and project_id = ?", STR, id, projectId);
				if (t == null)
					return null;
				// The prefix match selects the requirement and its whole subtree; tier "001002"
				// also matches "001002005".
				List<Requirement> reqs = query(conn, REQ_COLS + db + ".requirement r where r.tier like ? and r.project_id = ?", REQ, t + "%", projectId);
				// All locks are checked before anything is deleted, so a lock anywhere in the
				// subtree aborts with nothing removed. A lock held by userName, or one with no
				// user, does not block; "{0}" in the message is replaced by the lock holder.
				for (Requirement q : reqs) {
					if (q.getLockType() == 1 && q.getRqLockUser() != null && !q.getRqLockUser().equals(userName))
						return q.getName() + " " + TCLang.getString("tcrequimentServiceImpl.userReqLock", lang).replaceAll("[{]0[}]", q.getRqLockUser());
				}
				List<String> names = new ArrayList<String>();
				for (Requirement q : reqs) {
					// Attachment records are collected into the caller's list before their rows
					// are deleted, so the caller still knows which files belong to the removed
					// requirements; fileManages and htmlFiles must be non-null and modifiable.
					fileManages.addAll(query(conn, "select id,File_name,Save_path,File_type from " + db + ".file_manage where projectId = ? and Module_type = ? and Module_Id = ?",
							new RowMapper<FileManage>() {
								public FileManage map(ResultSet r) throws SQLException {
									FileManage f = new FileManage();
									f.setId(r.getInt(1));
									f.setFileName(r.getString(2));
									f.setSavePath(r.getString(3));
									f.setFileType(r.getInt(4));
									return f;
								}
							}, projectId, REQ_FILE_MODULE, q.getRqid()));
					update(conn, "delete from " + db + ".file_manage where projectId = ? and Module_type = ? and Module_Id = ?", projectId, REQ_FILE_MODULE, q.getRqid());
					// Only requirements with a stored Word document add their id, as text, to
					// htmlFiles.
					if (q.isHasWord())
						htmlFiles.add(String.valueOf(q.getRqid()));
					// History rows reference the requirement through fk_req_id, attribute rows
					// through rqid.
					for (String tb : new String[] { "requirement_attribute_value", "tc_req_history" })
						update(conn, "delete from " + db + "." + tb + " where " + ("tc_req_history".equals(tb) ? "fk_req_id" : "rqid") + " = ? and project_id = ?",
								q.getRqid(), projectId);
					// Cases in this requirement's scenes are detached first, because the scene
					// rows they point to are deleted next.
					update(conn, "update " + db + ".allcase set fk_scene_id = null where project_id = ? and fk_scene_id in (select pk_id from " + db
							+ ".tc_req_scene where fk_req_id = ? and project_id = ?)", projectId, q.getRqid(), projectId);
					update(conn, "delete from " + db + ".tc_req_scene where fk_req_id = ? and project_id = ?", q.getRqid(), projectId);
					update(conn, "delete from " + db + ".requirement where rqid = ? and project_id = ?", q.getRqid(), projectId);
					names.add(q.getName());
				}
				// The requested requirement is found in the list; the first row is used only when
				// the id is not among them. Only its parent loses a child, since every other
				// deleted row's parent is deleted too.
				Requirement top = reqs.isEmpty() ? null : reqs.get(0);
				for (Requirement q : reqs)
					if (q.getRqid() == id)
						top = q;
				// The rq_child_no > 0 guard keeps the counter from going below zero.
				if (top != null && top.getParentId() > 0)
					update(conn, "update " + db + ".requirement set rq_child_no = rq_child_no - 1 where rqid = ? and project_id = ? and rq_child_no > 0", top.getParentId(),
							projectId);
				// The names of all deleted requirements are recorded for the user; a null user is
				// stored as "".
				sys().saveDeletedDataList(conn, userName == null ? "" : userName, REQ_MODULE, names, projectId);
				return null;
			}
		});
	}

	/** 按需求的层级路径在用例树中建立同名的用例组（已有的不重复建立） */
	public void copyReqPathToCase(final int reqId, final int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// A requirement that does not exist creates nothing and the Work returns 0.
				String tier = queryOne(conn, "select tier from " + db + ".requirement where rqid = ? and project_id = ?", STR, reqId, projectId);
				if (tier == null)
					return 0;
				int parentId = 0;
				String parentTier = "";
				// Walks the tier three characters at a time, each prefix being an ancestor's tier:
				// "001004" yields "001" then "001004". Characters left over past the last full
				// step of three are not visited.
				for (int i = 3; i <= tier.length(); i += 3) {
					String name = queryOne(conn, "select name from " + db + ".requirement where tier = ? and project_id = ?", STR, tier.substring(0, i), projectId);
					// Looks for a level-0 case group with the ancestor's name under the group
					// found in the previous step, starting from the top (parent 0).
					String[] row = queryOne(conn, "select pk_id,tier from " + db + ".allcase where parent_id = ? and level = 0 and name = ? and project_id = ?", ROW,
							parentId, name, projectId);
					// A missing group is created with a new id and a tier under the previous
					// group's tier; every group created here gets rqid set to this requirement,
					// even those named after ancestors.
					if (row == null) {
						int pk = sys().increaseTranIndex(ISystemDAO.ALLCASE, projectId, conn);
						String newTier = getPlanTier(ISystemDAO.ALLCASE, parentTier, conn, projectId);
						update(conn, "insert into " + db + ".allcase (pk_id,project_id,rqid,group_name,name,auditing_state,created_user,created_date,parent_id,level,tier)"
								+ " values (?,?,?,?,?,0,?,?,?,0,?)", pk, projectId, reqId, name, name, username, StringUtil.getNow(), parentId, newTier);
						// The new group becomes the parent for the next, deeper prefix.
						row = new String[] { String.valueOf(pk), newTier };
					}
					parentId = Integer.parseInt(row[0]);
					parentTier = row[1];
				}
				return 1;
			}
		});
	}

	/** 为每个需求填入其场景下用例的执行状态数 {未执行, 成功, 失败}：(需求, 项目ID) */
	public void getRelatedCaseState(final List<Requirement> list, final int projectId) throws Exception {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Requirement q : list) {
					int[] state = new int[3];
					// One grouped count per requirement over level-1 cases whose scene belongs to
					// it.
					for (String[] r : query(conn, "select a.run_state,count(*) from " + db + ".allcase a inner join " + db
							+ ".tc_req_scene s on a.fk_scene_id = s.pk_id and a.project_id = s.project_id where s.fk_req_id = ? and a.project_id = ? and a.level = 1"
							+ " group by a.run_state", ROW, q.getRqid(), projectId)) {
						// A null run state counts as not run; rows (2,5), (3,1) and (null,4) give
						// {4, 5, 1}.
						int st = r[0] == null ? 0 : Integer.parseInt(r[0]);
						// run_state 2 成功、3 失败，其余为未执行（同 ProjectProcessDAO）
						state[st == 2 ? 1 : st == 3 ? 2 : 0] += Integer.parseInt(r[1]);
					}
					q.setRunState(state);
				}
				return list.size();
			}
		});
	}

	/** 需求变更时(reqImpact 为 1)标记其场景下的用例受影响 */
	private void markImpact(Connection conn, String db, int reqId, Integer reqImpact, int projectId) throws SQLException {
		// The flag is always written, with null stored as 0; only a value of 1 flags the cases of
		// the requirement's scenes, and other values do not clear flags already set on cases.
		update(conn, "update " + db + ".requirement set req_impact = ? where rqid = ? and project_id = ?", reqImpact == null ? 0 : reqImpact, reqId, projectId);
		if (reqImpact != null && reqImpact.intValue() == 1)
			update(conn, "update " + db + ".allcase set req_impact = '1' where project_id = ? and fk_scene_id in (select pk_id from " + db
					+ ".tc_req_scene where fk_req_id = ? and project_id = ?)", projectId, reqId, projectId);
	}

	/** 保存 Word 生成的需求正文文件：(需求ID, 变更影响, 项目ID, 文件) */
	public void saveWordReqContent(final Integer reqId, final Integer reqImpact, final Integer projectId, final File upfile) throws Exception {
		// The file is read before the Work starts, so a read error leaves the database unchanged.
		final byte[] data = readFile(upfile);
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// The same bytes are stored twice: raw in word_file and decoded as UTF-8 text in
				// content.
				update(conn, "update " + db + ".requirement set word_file = ?, content = ? where rqid = ? and project_id = ?", data, new String(data,
						java.nio.charset.Charset.forName("UTF-8")), reqId, projectId);
				markImpact(conn, db, reqId, reqImpact, projectId);
				return 1;
			}
		});
	}

	/**
	 * Reads the whole file into memory; the stream is closed in finally even when reading fails.
	 */
	private static byte[] readFile(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 保存需求正文：(需求ID, 变更影响, 项目ID, 正文) */
	public void saveReqContent(final Integer reqId, final Integer reqImpact, final Integer projectId, final String content) throws Exception {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				update(conn, "update " + db + ".requirement set content = ? where rqid = ? and project_id = ?", content, reqId, projectId);
				markImpact(conn, db, reqId, reqImpact, projectId);
				return 1;
			}
		});
	}

	/** 需求正文：(需求ID, 项目ID) */
	public String getReqContent(Integer reqId, Integer projectId) throws Exception {
		// A missing requirement and a null content both return "".
		String c = queryOne("select content from " + setDatabase(projectId) + ".requirement where rqid = ? and project_id = ?", STR, reqId, projectId);
		return c == null ? "" : c;
	}

	private String reqIdOf(JSONObject j) {
		// Key order: reqId, then RQID, then rqid; with none of them getString throws, and callers
		// then parse the text with Integer.valueOf or Integer.parseInt.
		return j.has("reqId") ? j.getString("reqId") : j.has("RQID") ? j.getString("RQID") : j.getString("rqid");
	}

	/** 需求锁状态 {isEnableLock, rqLockType, rqLockUser}：projectId, reqId */
	public JSONObject getLock(JSONObject dataJson) throws SQLException {
		int projectId = dataJson.getInt("projectId");
		String db = setDatabase(projectId);
		// Adds the project's lock switch for the requirement module to the requirement's own lock
		// state; a missing lock_manage row reports 0.
		JSONObject ret = getLockByReqId(dataJson);
		Integer enable = queryOne("select isEnableLock from " + db + ".lock_manage where project_id = ? and module_id = ?", INT, projectId, REQ_MODULE);
		ret.put("isEnableLock", enable == null ? 0 : enable);
		return ret;
	}

	/** 加锁或解锁需求：projectId, reqId, rqLockUser, rqLockType(默认 1 加锁) */
	public void upLock(JSONObject dataJson) throws Exception {
		int projectId = dataJson.getInt("projectId");
		// rqLockType is preferred, then lockType, and with neither the call locks (1).
		int type = dataJson.optInt("rqLockType", dataJson.optInt("lockType", 1));
		// Unlocking (type 0) clears the user; any other type stores rqLockUser or, when absent,
		// the inherited username.
		update("update " + setDatabase(projectId) + ".requirement set rq_lock_type = ?, rq_lock_user = ? where rqid = ? and project_id = ?", type,
				type == 0 ? null : dataJson.optString("rqLockUser", username), Integer.valueOf(reqIdOf(dataJson)), projectId);
	}

	/** 需求锁 {rqLockType, rqLockUser}：projectId, RQID(或 reqId) */
	public JSONObject getLockByReqId(JSONObject dataJson) throws SQLException {
		int projectId = dataJson.getInt("projectId");
		String[] r = queryOne("select rq_lock_type,rq_lock_user from " + setDatabase(projectId) + ".requirement where rqid = ? and project_id = ?", ROW,
				Integer.valueOf(reqIdOf(dataJson)), projectId);
		JSONObject ret = new JSONObject();
		// A missing requirement or null columns report an unlocked state with an empty user.
		ret.put("rqLockType", r == null || r[0] == null ? 0 : Integer.parseInt(r[0]));
		ret.put("rqLockUser", r == null || r[1] == null ? "" : r[1]);
		return ret;
	}

	private Map<Integer, AttriButeProject> attributeProjects(int projectId, int moduleType, final boolean byAttributeId) throws SQLException {
		String db = setDatabase(projectId);
		final Map<Integer, AttriButeProject> map = new LinkedHashMap<Integer, AttriButeProject>();
		// Joins each configured attribute to its definition in column order; value is preset to
		// the attribute's default_value, which insertRequirement writes for new requirements.
		for (AttriButeProject ap : query("select ap.fk_attribute_id,ap.column_seq,ap.ap_order_id,ap.projectid,a.ab_name,a.default_value from " + db
				+ ".attributeproject ap inner join " + db + ".attribute a on ap.fk_attribute_id = a.id where ap.projectid = ? and ap.ap_moduletype = ? order by ap.column_seq",
				new RowMapper<AttriButeProject>() {
					public AttriButeProject map(ResultSet r) throws SQLException {
						AttriButeProject ap = new AttriButeProject();
						ap.setAttributeId(r.getInt(1));
						ap.setColumIndex(r.getInt(2));
						ap.setOrderId(r.getInt(3));
						ap.setProjectId(r.getInt(4));
						ap.setAppName(r.getString(5));
						ap.setValue(r.getString(6));
						return ap;
					}
				}, projectId, moduleType))
			map.put(byAttributeId ? ap.getAttributeId() : ap.getColumIndex(), ap);
		// The LinkedHashMap keeps column order; with no attributes null is returned, not an empty
		// map, so callers must check for null.
		return map.isEmpty() ? null : map;
	}

	/** 项目中某模块使用的属性，键为列序号；没有时为 null：(项目ID, 模块类型) */
	public Map<Integer, AttriButeProject> getAttributeProject(int projectId, int modelKey) throws SQLException {
		return attributeProjects(projectId, modelKey, false);
	}

	/** 项目中某模块使用的属性，键为属性ID；没有时为 null：(项目ID, 模块类型) */
	public Map<Integer, AttriButeProject> getAttributeColumIndexProject(int projectId, int modelKey) throws SQLException {
		return attributeProjects(projectId, modelKey, true);
	}

	/** 把需求的属性值填入 attributeMap（键为列序号）：(属性, 需求ID, 项目ID) */
	public void getReqAttributeValue(Map<Integer, AttriButeProject> attributeMap, Integer reqId, Integer projectId) throws SQLException {
		// Every entry's value is overwritten with the stored one or "", replacing any default; the
		// map's keys are not used, only each entry's column number.
		Map<Integer, String> values = getReqAttributeValue(reqId.intValue(), projectId.intValue());
		for (AttriButeProject ap : attributeMap.values()) {
			String v = values.get(ap.getColumIndex());
			ap.setValue(v == null ? "" : v);
		}
	}

	/** 保存常用过滤器及其条件，返回过滤器ID（ID 大于 0 时修改该过滤器） */
	public Integer addReqFilter(final ReqFilter f, final List<ReqFilterCondition> conditions) throws SQLException {
		final String db = setDatabase(f.getProjectId());
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				int id;
				// An id above 0 only renames the filter; a new filter's id is the value returned
				// by insert.
				if (f.getId() != null && f.getId() > 0) {
					id = f.getId();
					update(conn, "update " + db + ".req_filter set filter_name = ? where id = ?", f.getFilterName(), id);
				} else {
					id = insert(conn, "insert into " + db + ".req_filter (filter_name,project_id,user_id) values (?,?,?)", f.getFilterName(), f.getProjectId(),
							f.getUserId());
				}
				// Conditions are only inserted, never replaced: when editing, the old ones stay
				// unless deleteReqFilter with side 1 ran first. An empty list leaves the filter
				// with no conditions.
				for (ReqFilterCondition c : conditions)
					update(conn, "insert into " + db + ".req_filter_condition (filter_id,column_index,column_name,filter_flag,filter_type,filter_value,show_flag)"
							+ " values (?,?,?,?,?,?,?)", id, c.getColumnIndex(), c.getColumnName(), c.getFilterFlag(), c.getFilterType(), c.getFilterValue(), c.getShowFlag());
				return id;
			}
		});
	}

	/** 删除过滤器：side 为 1 时只删除条件（随后重新保存），0 时连过滤器一并删除 */
	public void deleteReqFilter(final List<ReqFilter> filterList, final int side, Integer projectId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (ReqFilter f : filterList) {
					// Conditions are removed before their filter; any side other than 0 keeps the
					// filter row.
					update(conn, "delete from " + db + ".req_filter_condition where filter_id = ?", f.getId());
					if (side == 0)
						update(conn, "delete from " + db + ".req_filter where id = ?", f.getId());
				}
				return filterList.size();
			}
		});
	}

	public Vector<ReqFilter> loadReqFilter(Integer projectId, Integer userId) throws SQLException {
		// Only the given user's filters, oldest id first; projectId also selects the schema.
		return new Vector<ReqFilter>(query("select id,filter_name,project_id,user_id from " + setDatabase(projectId)
				+ ".req_filter where project_id = ? and user_id = ? order by id", new RowMapper<ReqFilter>() {
			public ReqFilter map(ResultSet r) throws SQLException {
				ReqFilter f = new ReqFilter();
				f.setId(r.getInt(1));
				f.setFilterName(r.getString(2));
				f.setProjectId(r.getInt(3));
				f.setUserId(r.getInt(4));
				return f;
			}
		}, projectId, userId));
	}

	public Vector<ReqFilterCondition> queryFilterConditionByFilterId(Integer filterId, Integer projectId) throws SQLException {
		return new Vector<ReqFilterCondition>(query("select column_index,column_name,filter_flag,filter_type,filter_value,show_flag from " + setDatabase(projectId)
				+ ".req_filter_condition where filter_id = ? order by id", new RowMapper<ReqFilterCondition>() {
			public ReqFilterCondition map(ResultSet r) throws SQLException {
				ReqFilterCondition c = new ReqFilterCondition();
				c.setColumnIndex(r.getInt(1));
				c.setColumnName(r.getString(2));
				c.setFilterFlag(r.getInt(3));
				c.setFilterType(r.getString(4));
				c.setFilterValue(r.getString(5));
				c.setShowFlag(r.getInt(6));
				// Filter flag 1 marks a condition on a base requirement column.
				c.setBase(c.getFilterFlag() == 1);
				return c;
			}
		}, filterId));
	}

	/** 按过滤条件 {基本列条件, 属性列(valueN)条件}（调用者拼好的 SQL 片段）查询需求 */
	public Vector<ReqBean> getRequirementByFilterCondtion(String[] filterIds, Integer projectId) throws SQLException {
		String db = setDatabase(projectId);
		// Both fragments are appended as is after the project condition, so each must be empty or
		// start with " and "; conditions on valueN columns use the alias ra. The left join keeps
		// requirements without an attribute row for base-column filters.
		return new Vector<ReqBean>(query(REQ_COLS + db + ".requirement r left join " + db
				+ ".requirement_attribute_value ra on r.rqid = ra.rqid and r.project_id = ra.project_id where r.project_id = ?" + filterIds[0] + filterIds[1]
				+ " order by r.tier", BEAN, projectId));
	}

	/** 把需求挂到 tbase 中其父需求下，找不到父需求的放入 rets */
	public void fillRequirementTree(List<ReqBean> rets, Map<Integer, ReqBean> tbase, Integer projectId) throws SQLException {
		// Iterates a copy of the values. Each bean is handed to its parent's setChild when the
		// parent is in tbase; roots and beans whose parent was not loaded go to rets once. With
		// {1:A(parent 0), 2:B(parent 1)}, B goes under A and rets becomes [A].
		for (ReqBean b : new ArrayList<ReqBean>(tbase.values())) {
			ReqBean parent = tbase.get(b.getParentId());
			if (parent != null && parent != b)
				parent.setChild(b);
			else if (!rets.contains(b))
				rets.add(b);
		}
	}

	/** 层级在 filterId 中的需求 */
	public Vector<ReqBean> getRequirementTreeMapByTier(List<String> tiers, Integer projectId) throws SQLException {
		// Null or empty input returns an empty result without querying.
		if (tiers == null || tiers.isEmpty())
			return new Vector<ReqBean>();
		// Tiers fill the in-list placeholders first, then the project id, matching the order in
		// the SQL.
		List<Object> params = new ArrayList<Object>(tiers);
		params.add(projectId);
		return new Vector<ReqBean>(query(REQ_COLS + setDatabase(projectId) + ".requirement r where r.tier in " + marks(tiers.size()) + " and r.project_id = ? order by r.tier",
				BEAN, params.toArray()));
	}

	/** 同一父需求下是否已有该名称：(名称, 父ID, 项目ID) */
	public boolean isReqNameExist(String reqName, Integer parentId, Integer projectId) throws SQLException {
		// True when any sibling under the same parent already has this exact name.
		return queryInt("select count(*) from " + setDatabase(projectId) + ".requirement where name = ? and parent_id = ? and project_id = ?", reqName, parentId,
				projectId) > 0;
	}

	/** 版本中的需求 {需求ID, 名称}：(项目ID, 版本ID) */
	public List<Object[]> loadReqByVersionId(Integer projectId, Integer versionId) throws SQLException {
		// Each row becomes {Integer id, String name}.
		return query("select req_id,req_name from " + setDatabase(projectId) + ".plan_version_req where project_id = ? and version_id = ? order by req_id",
				new RowMapper<Object[]>() {
					public Object[] map(ResultSet r) throws SQLException {
						return new Object[] { r.getInt(1), r.getString(2) };
					}
				}, projectId, versionId);
	}

	private int[] sibling(Connection conn, String db, int reqId, int projectId, boolean before) throws SQLException {
		// Returns {own order, neighbour id, neighbour order} for the nearest sibling before or
		// after, or null when the requirement or such a sibling is missing. With siblings A(1),
		// B(3), C(7), B's previous is A and its next is C.
		String[] me = queryOne(conn, "select parent_id,rq_order_id from " + db + ".requirement where rqid = ? and project_id = ?", ROW, reqId, projectId);
		if (me == null)
			return null;
		// Strict comparison with order by nearest first: a sibling with the same order id is never
		// picked.
		String[] other = queryOne(conn, "select rqid,rq_order_id from " + db + ".requirement where parent_id = ? and project_id = ? and rq_order_id " + (before ? "<" : ">")
				+ " ? order by rq_order_id " + (before ? "desc" : "asc"), ROW, Integer.valueOf(me[0]), projectId, Integer.valueOf(me[1]));
		if (other == null)
			return null;
		return new int[] { Integer.parseInt(me[1]), Integer.parseInt(other[0]), Integer.parseInt(other[1]) };
	}

	private void move(final JSONObject dataJson, final boolean up) throws SQLException {
		final int projectId = dataJson.getInt("projectId");
		final int reqId = Integer.parseInt(reqIdOf(dataJson));
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				int[] s = sibling(conn, db, reqId, projectId, up);
				if (s == null)
					return 0;
				// Swaps the two order values: moving B(3) up past A(1) leaves B at 1 and A at 3;
				// with no neighbour nothing changes.
				update(conn, "update " + db + ".requirement set rq_order_id = ? where rqid = ? and project_id = ?", s[2], reqId, projectId);
				return update(conn, "update " + db + ".requirement set rq_order_id = ? where rqid = ? and project_id = ?", s[0], s[1], projectId);
			}
		});
	}

	/** 与前一个同级需求交换顺序：projectId, reqId */
	public void reqMoveUp(JSONObject dataJson) throws SQLException {
		move(dataJson, true);
	}

	public void reqMoveDown(JSONObject dataJson) throws SQLException {
		// Swaps with the next sibling, the counterpart of reqMoveUp.
		move(dataJson, false);
	}

	/** 把需求(及子树)移到新父需求下的最后，返回 {reqId, parentId, tier, level, orderId} */
	private JSONObject reparent(Connection conn, String db, int reqId, int newParent, int projectId) throws SQLException {
		String[] me = queryOne(conn, "select parent_id,tier,level from " + db + ".requirement where rqid = ? and project_id = ?", ROW, reqId, projectId);
		// A new parent of 0 means the top level: empty parent tier and parent level -1, so the
		// moved requirement gets level 0.
		String parentTier = newParent > 0 ? queryOne(conn, "select tier from " + db + ".requirement where rqid = ? and project_id = ?", STR, newParent, projectId) : "";
		int parentLevel = newParent > 0 ? queryInt(conn, "select level from " + db + ".requirement where rqid = ? and project_id = ?", newParent, projectId) : -1;
		String oldTier = me[1];
		String newTier = getPlanTier(ISystemDAO.REQUIREMENT, parentTier == null ? "" : parentTier, conn, projectId);
		// Shift applied to every level in the subtree: moving a level-2 requirement under a
		// level-0 parent gives 0 + 1 - 2 = -1.
		int levelDelta = parentLevel + 1 - Integer.parseInt(me[2]);
		// The moved requirement is placed after the new parent's current last child.
		int orderId = queryInt(conn, "select max(rq_order_id) from " + db + ".requirement where parent_id = ? and project_id = ?", newParent, projectId) + 1;
		// The tier prefix is rewritten for the requirement and its subtree first; the level update
		// below finds its rows by the new prefix, so the two steps cannot be swapped.
		replacePrefix(conn, db + ".requirement", "tier", oldTier, newTier, " and project_id = ?", projectId);
		update(conn, "update " + db + ".requirement set level = level + ? where tier like ? and project_id = ?", levelDelta, newTier + "%", projectId);
		update(conn, "update " + db + ".requirement set parent_id = ?, rq_order_id = ? where rqid = ? and project_id = ?", newParent, orderId, reqId, projectId);
		int oldParent = Integer.parseInt(me[0]);
		// Child counters move with the requirement; the > 0 guard keeps the old parent's counter
		// from going negative.
		if (oldParent > 0)
			update(conn, "update " + db + ".requirement set rq_child_no = rq_child_no - 1 where rqid = ? and project_id = ? and rq_child_no > 0", oldParent, projectId);
		if (newParent > 0)
			update(conn, "update " + db + ".requirement set rq_child_no = rq_child_no + 1 where rqid = ? and project_id = ?", newParent, projectId);
		JSONObject ret = new JSONObject();
		ret.put("reqId", reqId);
		ret.put("parentId", newParent);
		ret.put("tier", newTier);
		ret.put("level", parentLevel + 1);
		ret.put("orderId", orderId);
		return ret;
	}

	/** 升级：移到父需求的父需求下：projectId, reqId */
	public JSONObject reqMoveLeft(JSONObject dataJson) throws SQLException {
		final int projectId = dataJson.getInt("projectId");
		final int reqId = Integer.parseInt(reqIdOf(dataJson));
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				// A top-level requirement cannot be promoted further; the Work throws.
				int parent = queryInt(conn, "select parent_id from " + db + ".requirement where rqid = ? and project_id = ?", reqId, projectId);
				if (parent <= 0)
					throw new SQLException("requirement is already at the top level");
				// The grandparent may be 0, in which case the requirement becomes top-level; it is
				// appended after the grandparent's last child.
				int grand = queryInt(conn, "select parent_id from " + db + ".requirement where rqid = ? and project_id = ?", parent, projectId);
				return reparent(conn, db, reqId, grand, projectId);
			}
		});
	}

	/** 降级：移到前一个同级需求下：projectId, reqId */
	public JSONObject reqMoveRight(JSONObject dataJson) throws SQLException {
		final int projectId = dataJson.getInt("projectId");
		final int reqId = Integer.parseInt(reqIdOf(dataJson));
		final String db = setDatabase(projectId);
		return execute(new Work<JSONObject>() {
			public JSONObject run(Connection conn) throws SQLException {
				// The previous sibling becomes the new parent and the requirement its last child;
				// a first child has none and the Work throws.
				int[] s = sibling(conn, db, reqId, projectId, true);
				if (s == null)
					throw new SQLException("no previous requirement to move under");
				return reparent(conn, db, reqId, s[1], projectId);
			}
		});
	}

	/** 需求是否可以执行：有评审时须全部通过 */
	public boolean checkReviewStatus(int id, int projectId) throws Exception {
		// Answered by the testcenter requirement DAO.
		return extDao().checkReviewStatus(id, projectId);
	}

	public void updateRequirementStatus(int flag, RequirementTreeNode node, Connection conn) throws Exception {
		// Runs on the caller's connection through the ralrivo requirement DAO.
		reqDao().updateRequirementStatus(flag, node, conn);
	}

	public void updateRequirementStatus(RequirementTreeNode node, Vector nodes) throws Exception {
		extDao().updateRequirementStatus(node, nodes);
	}

	public boolean updateRequirementToDB(RequirementTreeNode node, Vector nodes) throws Exception {
		return extDao().updateRequirementToDB(node, nodes);
	}

	public void updateRequirement(RequirementTreeNode rNode, Connection conn, Integer userId) throws Exception {
		reqDao().updateRequirement(rNode, conn, rNode.getProjectId());
	}

	public void addHistoryByField(Connection conn, List<ReqHistoryModel> historys, int projectId) throws SQLException {
		// Ids are reserved on the caller's connection, one per entry, then inserted by addHistory
		// starting at the first one.
		addHistory(conn, setDatabase(projectId), historys, sys().increaseTranLenIndex(ISystemDAO.REQ_REQHIS, historys.size(), projectId, conn));
	}

	/** 项目中没有该名称的需求时为 true */
	public boolean ishaveReqName(String projectName, Integer projectId) throws Exception {
		return extDao().ishaveReqName(projectName, projectId);
	}

	public boolean isReqName(String reqName, Connection connection, Integer projectId) throws Exception {
		return reqDao().isReqName(reqName, connection, projectId);
	}

	/** 新增需求节点（分配需求ID）：(节点, 项目ID, 创建人) */
	public void storeTreeNodeToDB(final RequirementTreeNode node, final Integer projectId, String userName) throws SQLException {
		try {
			// The ext DAO inserts the node and sets its rqid, which the Work below uses.
			extDao().storeTreeNodeToDB(node, projectId, userName);
			// 旧接口不写层级码和顺序：按父需求补上，删除、移动按 tier 查找子树
			final String db = setDatabase(projectId);
			execute(new Work<Void>() {
				public Void run(Connection conn) throws SQLException {
					int parentId = node.getParentRqid();
					String parentTier = parentId > 0 ? queryOne(conn, "select tier from " + db + ".requirement where rqid = ? and project_id = ?", STR, parentId, projectId) : "";
					// The node's own row is excluded so it does not count as its own last sibling.
					int orderId = queryInt(conn, "select max(rq_order_id) from " + db + ".requirement where parent_id = ? and project_id = ? and rqid <> ?", parentId, projectId, node.getRqid()) + 1;
					update(conn, "update " + db + ".requirement set tier = ?, rq_order_id = ? where rqid = ? and project_id = ?",
							getPlanTier(ISystemDAO.REQUIREMENT, parentTier == null ? "" : parentTier, conn, projectId), orderId, node.getRqid(), projectId);
					return null;
				}
			});
		} catch (SQLException e) {
			// SQLExceptions pass through as they are; any other failure is wrapped with its
			// message and cause.
			throw e;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public void storeTreeNodeToDB(RequirementTreeNode node, Connection conn, Integer projectId, String userName) throws Exception {
		reqDao().storeTreeNodeToDB(node, conn, projectId, userName);
	}

	/** 测试集的组名 */
	public Vector<String> getAllGroupName(Integer projectId) throws Exception {
		// The testcenter DAO takes the project id as text.
		return extDao().getAllGroupName(String.valueOf(projectId));
	}

	/** 按需求选中的用例建立指引测试集 */
	public boolean addSetGuid(TestSet testSet, Vector<String> suitObjId, Integer projectId) {
		try {
			// Failures are logged and reported as false.
			return extDao().addSetGuid(testSet, suitObjId, String.valueOf(projectId));
		} catch (Exception e) {
			log.error(e.getMessage());
			return false;
		}
	}

	/** 需求下的场景及其用例：(需求ID, 项目ID) */
	public List querySceneCase(String treeId, Integer projectId) throws Exception {
		return extDao().querySceneCase(treeId, String.valueOf(projectId));
	}

	/** 需求的变更历史：(需求ID, 项目ID, 变更时间，空为全部) */
	public Vector<String[]> getHistoryUpdate(int reqId, Integer projectId, String updateDate) throws Exception {
		return extDao().getHistoryUpdate(reqId, projectId, updateDate);
	}

	public Vector<String[]> getHistoryUpdate(RequirementTreeNode rNode, Connection connection, Integer projectId, String updateDate) throws Exception {
		return reqDao().getHistoryUpdate(rNode, connection, projectId, updateDate);
	}

	/** 删除变更历史：(需求ID, 项目ID, 变更时间) */
	public boolean deleteHirstory(int id, Integer projectId, String hisId) {
		return extDao().deleteHirstory(id, String.valueOf(projectId), hisId);
	}

	public void deleteHistoryFromDB(RequirementTreeNode node, Statement st, String updateDate, Integer projectId) throws Exception {
		reqDao().deleteHistoryFromDB(node, st, updateDate, projectId);
	}

	/** 需求信息列表（名称、主题、覆盖度、优先级、类型、评审、附件、RBT、描述）：(需求ID, 项目ID, 语言) */
	public List getReqList(int reqId, Integer projectId, String lang) throws Exception {
		return extDao().getReqList(reqId, projectId, lang);
	}

	/** 需求、场景或用例关联的缺陷：(类型, ID, 项目ID) */
	public List querySceneCaseBug(int type, int fkId, int projectId) throws Exception {
		return extDao().querySceneCaseBug(type, fkId, projectId);
	}

	/** 项目成员 {id, username, realname}：projectId */
	public JSONArray loadUsers(JSONObject dataJson) {
		try {
			// Users come from the shared testcenter schema, not the project schema; errors give an
			// empty array.
			return queryJson("select u.id,u.username,u.realname from testcenter.user_table u inner join testcenter.project_user_list_table p on u.id = p.user_id"
					+ " where p.project_id = ? order by u.username", dataJson.getInt("projectId"));
		} catch (SQLException e) {
			log.error(e.getMessage());
			return new JSONArray();
		}
	}

	/** 批量新增需求（如导入）：父需求取 bean 的 parent，没有时取 parentId */
	public void addReqAttribute(final List<ReqBean> reqModelList, final Integer projectId, final Map<Integer, AttriButeProject> attributeMap, final int comment)
			throws Exception {
		// All beans are inserted in one Work, each with the same attribute defaults and with
		// comment passed as addType.
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				String db = setDatabase(projectId);
				for (ReqBean b : reqModelList) {
					// The bean's own project id is overwritten with the argument.
					b.setProjectId(projectId);
					// A parent bean's id is set only when insertRequirement has run for it, so
					// parents must come before their children in the list.
					if (b.getParent() != null)
						b.setParentId(b.getParent().getReqid());
					insertRequirement(conn, db, projectId, b, attributeMap, comment);
				}
				return reqModelList.size();
			}
		});
	}

	// ---------------------------------------------------------------- 使用点与测试点

	private static final String USEPOINT = "." + ISystemDAO.REQUIREMENT_USEPOINT.toLowerCase();
	/**
	 * Table names come from the ISystemDAO constants in lower case; the leading "." lets them
	 * follow the schema name directly.
	 */
	private static final String TESTPOINT = "." + ISystemDAO.REQUIREMENT_TESTPOINT.toLowerCase();
	private static final String TESTPOINT_SCENE = "." + ISystemDAO.REQUIREMENT_TESTPOINT_SCENE.toLowerCase();

	/**
	 * SQL errors are logged and turned into an empty array.
	 */
	private JSONArray safeJson(String sql, Object... params) {
		try {
			return queryJson(sql, params);
		} catch (SQLException e) {
			log.error(e.getMessage());
			return new JSONArray();
		}
	}

	/**
	 * True whenever no exception occurs, even if no row was changed.
	 */
	private boolean safeUpdate(String sql, Object... params) {
		try {
			update(sql, params);
			return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			return false;
		}
	}

	/** 需求的使用点 {id, name, description, created_user, created_date}：projectId, reqId */
	public JSONArray loadUsePointByRqId(JSONObject d) {
		int projectId = d.getInt("projectId");
		// Use points of one requirement, in id order.
		return safeJson("select id,name,description,created_user,created_date from " + setDatabase(projectId) + USEPOINT + " where rqid = ? and project_id = ? order by id",
				Integer.valueOf(reqIdOf(d)), projectId);
	}

	/** 保存使用点（id 大于 0 时修改）：projectId, reqId, id, name, description, userName */
	public boolean saveUsePoint(JSONObject d) {
		int projectId = d.getInt("projectId");
		String db = setDatabase(projectId);
		// An id above 0 updates name and description only; otherwise a new point is inserted. name
		// is required, description defaults to "" and the author to the inherited username.
		if (d.optInt("id", 0) > 0)
			return safeUpdate("update " + db + USEPOINT + " set name = ?, description = ? where id = ? and project_id = ?", d.getString("name"),
					d.optString("description", ""), d.getInt("id"), projectId);
		return safeUpdate("insert into " + db + USEPOINT + " (project_id,rqid,name,description,created_user,created_date) values (?,?,?,?,?,?)", projectId,
				Integer.valueOf(reqIdOf(d)), d.getString("name"), d.optString("description", ""), d.optString("userName", username), StringUtil.getNow());
	}

	/** 需求下是否已有该名称的测试点（id 除外）：projectId, reqId, name, id */
	public boolean isTestNameExist(JSONObject d) throws SQLException {
		int projectId = d.getInt("projectId");
		// The id defaults to 0, so a new point is checked against all of the requirement's test
		// points, while an edit skips its own row.
		return queryInt("select count(*) from " + setDatabase(projectId) + TESTPOINT + " where rqid = ? and project_id = ? and testname = ? and id <> ?",
				Integer.valueOf(reqIdOf(d)), projectId, d.getString("name"), d.optInt("id", 0)) > 0;
	}

	/** 由使用点生成测试点：projectId, reqId, usePointId, name, description, userName */
	public boolean addUsePiontToTestPoint(JSONObject d) {
		int projectId = d.getInt("projectId");
		// usePointId defaults to 0 when the test point is not made from a use point.
		return safeUpdate("insert into " + setDatabase(projectId) + TESTPOINT + " (project_id,rqid,fk_usepoint_id,testname,description,created_user,created_date)"
				+ " values (?,?,?,?,?,?,?)", projectId, Integer.valueOf(reqIdOf(d)), d.optInt("usePointId", 0), d.getString("name"), d.optString("description", ""),
				d.optString("userName", username), StringUtil.getNow());
	}

	/** 需求下使用点的最大ID：projectId, reqId */
	public int queryUsePointMaxId(JSONObject d) {
		int projectId = d.getInt("projectId");
		try {
			// SQL errors give 0.
			return queryInt("select max(id) from " + setDatabase(projectId) + USEPOINT + " where rqid = ? and project_id = ?", Integer.valueOf(reqIdOf(d)), projectId);
		} catch (SQLException e) {
			log.error(e.getMessage());
			return 0;
		}
	}

	/** 需求的场景 {id, label}：projectId, reqId */
	public JSONArray loadSceneByRqid(JSONObject d) {
		int projectId = d.getInt("projectId");
		// Scene columns are renamed to id and label for the caller.
		return safeJson("select pk_id id,scene_name label from " + setDatabase(projectId) + ".tc_req_scene where fk_req_id = ? and project_id = ? order by pk_id",
				Integer.valueOf(reqIdOf(d)), projectId);
	}

	/** 需求的测试点 {id, name, description, fk_usepoint_id, created_user, created_date}：projectId, reqId */
	public JSONArray loadTestPointByRqId(JSONObject d) {
		int projectId = d.getInt("projectId");
		return safeJson("select id,testname name,description,fk_usepoint_id,created_user,created_date from " + setDatabase(projectId) + TESTPOINT
				+ " where rqid = ? and project_id = ? order by id", Integer.valueOf(reqIdOf(d)), projectId);
	}

	/** 场景关联到需求：projectId, reqId, sceneId */
	public boolean bingSceneByRqid(JSONObject d) {
		int projectId = d.getInt("projectId");
		// Moves the scene to this requirement, replacing any earlier link.
		return safeUpdate("update " + setDatabase(projectId) + ".tc_req_scene set fk_req_id = ? where pk_id = ? and project_id = ?", Integer.valueOf(reqIdOf(d)),
				d.getInt("sceneId"), projectId);
	}

	/** 保存测试点（id 大于 0 时修改）：projectId, reqId, id, name, description, userName */
	public boolean saveTestPoint(JSONObject d) {
		int projectId = d.getInt("projectId");
		String db = setDatabase(projectId);
		if (d.optInt("id", 0) > 0)
			return safeUpdate("update " + db + TESTPOINT + " set testname = ?, description = ? where id = ? and project_id = ?", d.getString("name"),
					d.optString("description", ""), d.getInt("id"), projectId);
		// New test points go through the same insert, so usePointId, when given, is kept.
		return addUsePiontToTestPoint(d);
	}

	/** 场景关联的测试点：projectId, sceneId */
	public JSONArray loadTestPointBySceneId(JSONObject d) {
		int projectId = d.getInt("projectId");
		String db = setDatabase(projectId);
		// Test points linked to one scene through the link table, in id order.
		return safeJson("select t.id,t.testname name,t.description,t.rqid from " + db + TESTPOINT + " t inner join " + db + TESTPOINT_SCENE
				+ " s on s.test_id = t.id where s.scene_id = ? and t.project_id = ? order by t.id", d.getInt("sceneId"),
				projectId);
	}

	/** 取消测试点与场景的关联：projectId, testPointId, sceneId */
	public boolean cancelRelateRTPoint(JSONObject d) {
		int projectId = d.getInt("projectId");
		return safeUpdate("delete from " + setDatabase(projectId) + TESTPOINT_SCENE + " where test_id = ? and scene_id = ? and project_id = ?",
				d.getInt("testPointId"), d.getInt("sceneId"), projectId);
	}

	/** 测试点关联到场景：projectId, testPointId, sceneId */
	public boolean addRelateRTPoint(JSONObject d) {
		int projectId = d.getInt("projectId");
		String db = setDatabase(projectId);
		try {
			// An existing link returns true without inserting a second one; an error in this check
			// returns false.
			if (queryInt("select count(*) from " + db + TESTPOINT_SCENE + " where test_id = ? and scene_id = ? and project_id = ?", d.getInt("testPointId"),
					d.getInt("sceneId"), projectId) > 0)
				return true;
		} catch (SQLException e) {
			log.error(e.getMessage());
			return false;
		}
		return safeUpdate("insert into " + db + TESTPOINT_SCENE + " (project_id,test_id,scene_id) values (?,?,?)", projectId, d.getInt("testPointId"),
				d.getInt("sceneId"));
	}

	/** 项目成员 */
	public List<UserTable> queryUserInCurrentProject(int projectId) throws SQLException {
		return FlexDAOFactory.getInstance().getProjectDAO().queryUserInCurrentProject(projectId);
	}

	private JSONArray pickList(String plname, int projectId) {
		// Options defined for the project are used when any exist; otherwise the shared list
		// stored under project -1. Because errors also yield an empty array, a failed first query
		// falls back as well.
		JSONArray arr = safeJson("select tx_index id,tx_desc label from testcenter.tx_pklistmemo where plname = ? and project_id = ? order by tx_index", plname,
				projectId);
		return arr.isEmpty() ? safeJson("select tx_index id,tx_desc label from testcenter.tx_pklistmemo where plname = ? and project_id = -1 order by tx_index", plname)
				: arr;
	}

	/** 需求优先级选项 {id, label}：("req_priority", 项目ID) */
	public JSONArray loadReqPriotry(String propertyCode, int projectId) {
		return pickList(propertyCode, projectId);
	}

	/** 需求状态选项 {id, label}：("req_state", 项目ID) */
	public JSONArray loadReqState(String propertyCode, int projectId) {
		// Same lookup as loadReqPriotry; only the list name passed in differs.
		return pickList(propertyCode, projectId);
	}
}
