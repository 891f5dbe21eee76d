/*
 * Stores and reads data pools for test parameters: named columns mapped to numbered value slots,
 * rows of values, records of which case run used which rows, and bindings from case or scene
 * parameters to columns. Most methods pick the project's schema through setDatabase and either run
 * one statement or wrap several in execute, which hands a single Connection to a Work callback so
 * related deletes and inserts run on it together. Column sequence numbers tie the parts together:
 * addColumnFromSeq assigns them, insertValues writes into value<seq>, getDataPortValue reads them
 * back, and deleteColumn clears them. Row use is kept both as an is_used counter and as usage
 * records, and the methods that mark or clear use change both.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.model.DataPortBindingModel;
import com.ralrivo.tc.model.DataPortModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.manualtest.dao.module.DataPortValue;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcDataportDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 数据池：数据池(tc_dataport)、列(tc_dp_columns，列序号 column_seq 对应 tc_dp_values 的 value<seq> 列)、
 * 数据行(tc_dp_values)、用例使用记录(tc_dp_values_cases)、参数与列的绑定(tc_dp_req_relation)
 */
public class TcDataportDAO extends CommanDAO implements ITcDataportDAO {
	Logger log = Logger.getLogger(TcDataportDAO.class);

	/** tc_dp_values 中数据列 value1..valueN 的个数 */
	public static final int MAX_COLUMNS = 50;

	/**
	 * Reads by position, so the select must list column_name before column_seq, as
	 * getDataPortColumn does.
	 */
	private static final RowMapper<DataPortColumn> COLUMN = new RowMapper<DataPortColumn>() {
		public DataPortColumn map(ResultSet r) throws SQLException {
			DataPortColumn c = new DataPortColumn();
			c.setColumnName(r.getString(1));
			c.setColumnSeq(r.getInt(2));
			return c;
		}
	};

	/**
	 * Reads by position, in the order pk_id, name, remark, useType that loadDataPortTree selects.
	 */
	private static final RowMapper<DataPortModel> PORT = new RowMapper<DataPortModel>() {
		public DataPortModel map(ResultSet r) throws SQLException {
			DataPortModel m = new DataPortModel();
			m.setDpId(r.getInt(1));
			m.setDpName(r.getString(2));
			m.setDpMark(r.getString(3));
			m.setUseType(r.getInt(4));
			return m;
		}
	};

	/**
	 * Builds one insert per row that names only the value slots the row carries, so absent slots
	 * stay null. A row with values for seq 2 and 5 becomes insert
	 * (projectId,fk_dp_id,is_used,value2,value5) values (?,?,0,?,?) with parameters projectId,
	 * dpId and the two values.
	 */
	private void insertValues(Connection conn, String db, int dpId, int projectId, List<List<DataPortValue>> rows) throws SQLException {
		if (rows == null)
			return;
		for (List<DataPortValue> row : rows) {
			// is_used is written as the literal 0, so every imported row starts unused and needs
			// no parameter for it.
			StringBuilder cols = new StringBuilder("projectId,fk_dp_id,is_used");
			StringBuilder marks = new StringBuilder("?,?,0");
			List<Object> params = new ArrayList<Object>();
			params.add(projectId);
			params.add(dpId);
			for (DataPortValue v : row) {
				// A null sequence or one outside 1..MAX_COLUMNS has no value column and is
				// skipped, which keeps the built column name valid; a row whose values are all
				// skipped is still inserted, with every slot empty.
				if (v.getColumnSeq() == null || v.getColumnSeq() < 1 || v.getColumnSeq() > MAX_COLUMNS)
					continue;
				cols.append(",value").append(v.getColumnSeq());
				marks.append(",?");
				params.add(v.getValue());
			}
			update(conn, "insert into " + db + ".tc_dp_values (" + cols + ") values (" + marks + ")", params.toArray());
		}
	}

	/** 导入数据行：(数据池ID, 项目ID, 行) */
	public void addTcDatportValue(final int dpId, final int projectId, final List<List<DataPortValue>> values) throws SQLException {
		// All rows go through one execute call on one connection; existing rows are kept, so
		// repeated imports append.
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				insertValues(conn, setDatabase(projectId), dpId, projectId, values);
				return 1;
			}
		});
	}

	/** 保存界面编辑的数据行：(数据池ID, 标识, 项目ID, 行)；标识为 1 时先清除原有数据行 */
	public void addColumnsValue(final int dpId, final int mark, final int projectId, final List<List<DataPortValue>> values) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// With mark 1 the usage records are deleted before the rows: their subquery reads
				// tc_dp_values, so deleting the rows first would leave records pointing at rows
				// that are gone. Any other mark only appends.
				if (mark == 1) {
					update(conn, "delete from " + db + ".tc_dp_values_cases where projectId = ? and fk_dp_value_id in (select pk_id from " + db
							+ ".tc_dp_values where fk_dp_id = ? and projectId = ?)", projectId, dpId, projectId);
					update(conn, "delete from " + db + ".tc_dp_values where fk_dp_id = ? and projectId = ?", dpId, projectId);
				}
				insertValues(conn, db, dpId, projectId, values);
				return 1;
			}
		});
	}

	/** 数据池的绑定关系：(数据池ID, 项目ID) */
	public List<Map<String, Object>> loadBindingData(int dpId, int projectId) throws SQLException {
		// Reads by column label into a LinkedHashMap, so each map keeps the key order shown and
		// the list follows pk_id.
		return query("select pk_id,req_id,req_name,scene_name,para_name,cols_name,check_mode,bind_desc,user_name,binding_date,fk_dp_id,fk_id,type from "
				+ setDatabase(projectId) + ".tc_dp_req_relation where fk_dp_id = ? and project_id = ? order by pk_id", new RowMapper<Map<String, Object>>() {
			public Map<String, Object> map(ResultSet r) throws SQLException {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", r.getInt("pk_id"));
				m.put("reqId", r.getInt("req_id"));
				m.put("groupName", r.getString("req_name"));
				m.put("name", r.getString("scene_name"));
				m.put("paramName", r.getString("para_name"));
				m.put("colName", r.getString("cols_name"));
				m.put("chckType", r.getInt("check_mode"));
				m.put("desc", r.getString("bind_desc"));
				m.put("userName", r.getString("user_name"));
				m.put("bindingDate", r.getString("binding_date"));
				m.put("dpId", r.getInt("fk_dp_id"));
				m.put("fkId", r.getInt("fk_id"));
				m.put("type", r.getInt("type"));
				return m;
			}
		}, dpId, projectId);
	}

	/** 修改绑定：(绑定, 项目ID) */
	public void updateParamsBindingCols(DataPortBindingModel b, Integer projectId) throws SQLException {
		// The row is chosen by binding id alone; projectId only selects the schema.
		update("update " + setDatabase(projectId) + ".tc_dp_req_relation set cols_name=?,check_mode=?,bind_desc=?,binding_date=?,user_name=? where pk_id=?",
				b.getColsName(), b.getChecks(), b.getDesc(), b.getBindingDate(), b.getUserName(), b.getBindingId());
	}

	/** 用例编号（表名或名称）对应的用例主键，没有时为 0 */
	public int getCaseInfoByPkId(String caseNumber, int projectId) throws SQLException {
		// A case matches when either its table_name or its name equals caseNumber.
		return queryInt("select pk_id from " + setDatabase(projectId) + ".allcase where project_id = ? and (table_name = ? or name = ?)", projectId,
				caseNumber, caseNumber);
	}

	private void insertBinding(Connection conn, String db, int projectId, DataPortBindingModel b) throws SQLException {
		// The project id comes from the argument, not from the model.
		update(conn, "insert into " + db + ".tc_dp_req_relation (project_id,req_id,bind_desc,user_name,binding_date,req_name,scene_name,para_name,cols_name,"
				+ "check_mode,fk_dp_id,fk_id,type) values (?,?,?,?,?,?,?,?,?,?,?,?,?)", projectId, b.getReqId(), b.getDesc(), b.getUserName(),
				b.getBindingDate(), b.getReqName(), b.getSceneName(), b.getParamsName(), b.getColsName(), b.getChecks(), b.getDpId(), b.getFk_id(),
				b.getType());
	}

	/** 参数绑定数据池列；该参数已绑定时返回 true（不写入） */
	public boolean paramsBindingCols(final DataPortBindingModel model, final int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<Boolean>() {
			public Boolean run(Connection conn) throws SQLException {
				// A binding counts as a duplicate when fk_id, parameter name and type all match;
				// the count and the insert share one connection.
				if (queryInt(conn, "select count(*) from " + db + ".tc_dp_req_relation where project_id = ? and fk_id = ? and para_name = ? and type = ?",
						projectId, model.getFk_id(), model.getParamsName(), model.getType()) > 0)
					return true;
				insertBinding(conn, db, projectId, model);
				return false;
			}
		});
	}

	/** 需求下的场景：(项目ID, 需求ID) */
	public List<ReqScene> getSceneByReqId(Integer projectId, int reqId) throws SQLException {
		return query("select pk_id,scene_name from " + setDatabase(projectId) + ".tc_req_scene where project_id = ? and fk_req_id = ? order by pk_id",
				new RowMapper<ReqScene>() {
					public ReqScene map(ResultSet r) throws SQLException {
						ReqScene s = new ReqScene();
						s.setPkId(r.getInt(1));
						s.setName(r.getString(2));
						return s;
					}
				}, projectId, reqId);
	}

	/** 参数：flag 为 1 时取场景(sceneId)的参数，否则取用例(表名 tableName)的参数 */
	public List<Argument> getIOArg(int projectId, int sceneId, String tableName, int type, int flag) throws SQLException {
		RowMapper<Argument> m = new RowMapper<Argument>() {
			public Argument map(ResultSet r) throws SQLException {
				Argument a = new Argument(r.getInt(1), r.getString(2));
				a.setValue(r.getString(3));
				return a;
			}
		};
		String db = setDatabase(projectId);
		// flag 1 reads the scene io table by sceneId and ignores tableName; any other flag reads
		// the case io table by set_name and ignores sceneId. distinct drops repeated (type, name,
		// value) rows.
		if (flag == 1)
			return query("select distinct type,name,value from " + db + ".tc_scene_set_io where project_id = ? and fk_scene_id = ? and type = ? order by name", m,
					projectId, sceneId, type);
		return query("select distinct type,name,value from " + db + ".allcase_set_io where project_id = ? and set_name = ? and type = ? order by name", m,
				projectId, tableName, type);
	}

	public void deleteParamsBindingCols(List<Integer> ids, Integer projectId) throws SQLException {
		// An empty or null list returns without running a statement, since the in list gets one
		// placeholder per id.
		if (ids == null || ids.isEmpty())
			return;
		update("delete from " + setDatabase(projectId) + ".tc_dp_req_relation where pk_id in " + marks(ids.size()), ids.toArray());
	}

	/** 数据池的列；没有列时返回 null：(数据池ID, 项目ID) */
	public List<DataPortColumn> getDataPortColumn(int dpId, int projectId) throws SQLException {
		List<DataPortColumn> list = query("select column_name,column_seq from " + setDatabase(projectId)
				+ ".tc_dp_columns where fk_dp_id = ? and projectId = ? order by column_seq", COLUMN, dpId, projectId);
		// No columns gives null, not an empty list, so callers test for null.
		return list.isEmpty() ? null : list;
	}

	/**
	 * 数据行：每行为各列的值、pk_id、is_used；useType 1 只取已用的，2 只取未用的。没有数据时返回 null。
	 * 参数：(useType, 数据池ID, 项目ID, 列)
	 */
	public List<List<String>> getDataPortValue(int useType, int dpId, int projectId, final List<DataPortColumn> columns) throws SQLException {
		// The select list follows columns: seqs 1 and 3 give select value1,value3,pk_id,is_used,
		// so each row holds the values in column order followed by pk_id and is_used. columns must
		// not be null; an empty list selects only those two fields.
		StringBuilder sql = new StringBuilder("select ");
		for (DataPortColumn c : columns)
			sql.append("value").append(c.getColumnSeq()).append(",");
		sql.append("pk_id,is_used from ").append(setDatabase(projectId)).append(".tc_dp_values where fk_dp_id = ? and projectId = ?");
		// useType 1 keeps rows used at least once, 2 keeps unused rows, and any other value
		// applies no filter.
		if (useType == 1)
			sql.append(" and is_used > 0");
		else if (useType == 2)
			sql.append(" and is_used = 0");
		List<List<String>> list = query(sql.append(" order by pk_id").toString(), new RowMapper<List<String>>() {
			public List<String> map(ResultSet r) throws SQLException {
				List<String> row = new ArrayList<String>();
				// Reads columns.size() + 2 fields by position, matching the select list built
				// above.
				for (int i = 1; i <= columns.size() + 2; i++)
					row.add(r.getString(i));
				return row;
			}
		}, dpId, projectId);
		return list.isEmpty() ? null : list;
	}

	/** 用例执行(runCaseId)用过的数据行：(执行用例ID, 数据池ID, 项目ID, 绑定的列) */
	public List<List<String>> getCaseUsedDataPortValue(final String caseId, final int dpId, final int projectId, final List<DataPortBindingModel> models)
			throws SQLException {
		return execute(new Work<List<List<String>>>() {
			public List<List<String>> run(Connection conn) throws SQLException {
				// The extended DAO gets the connection opened by execute, so its queries run on
				// it.
				return new TcDataportExtendDAO().getCaseUsedDataPortValue(caseId, dpId, projectId, models, conn);
			}
		});
	}

	/** 新增列，返回其列序号；同名列已存在或列已满时返回 0：(项目ID, 数据池ID, 列名) */
	public int addColumnFromSeq(final int projectId, final int dpId, final String columnName) throws SQLException {
		final String db = setDatabase(projectId);
		return execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// A duplicate name returns 0 before any sequence is taken.
				if (queryInt(conn, "select count(*) from " + db + ".tc_dp_columns where fk_dp_id = ? and projectId = ? and column_name = ?", dpId, projectId,
						columnName) > 0)
					return 0;
				List<Integer> used = query(conn, "select column_seq from " + db + ".tc_dp_columns where fk_dp_id = ? and projectId = ?", INT, dpId, projectId);
				// The lowest free sequence is reused: with 1, 2 and 4 taken, 1 and 2 are skipped
				// and 3 is returned.
				int seq = 1;
				while (used.contains(seq))
					seq++;
				// With all 50 sequences taken the search reaches 51, and 0 is returned without
				// inserting.
				if (seq > MAX_COLUMNS)
					return 0;
				update(conn, "insert into " + db + ".tc_dp_columns (projectId,fk_dp_id,column_name,column_seq) values (?,?,?,?)", projectId, dpId, columnName, seq);
				return seq;
			}
		});
	}

	/** 删除列：列定义、该列的数据与绑定：(项目ID, 数据池ID, 列序号) */
	public void deleteColumn(final int projectId, final int dpId, final List<Integer> columnIds) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Integer seq : columnIds) {
					if (seq == null || seq < 1 || seq > MAX_COLUMNS)
						continue;
					// The name is read before the column row is deleted because bindings refer to
					// columns by name and it cannot be looked up afterwards; a sequence with no
					// column gives null and leaves bindings alone.
					String name = queryOne(conn, "select column_name from " + db + ".tc_dp_columns where fk_dp_id = ? and projectId = ? and column_seq = ?", STR,
							dpId, projectId, seq);
					update(conn, "delete from " + db + ".tc_dp_columns where fk_dp_id = ? and projectId = ? and column_seq = ?", dpId, projectId, seq);
					// The slot is cleared in every row of the pool, so a later column given the
					// same sequence by addColumnFromSeq starts empty.
					update(conn, "update " + db + ".tc_dp_values set value" + seq + " = null where fk_dp_id = ? and projectId = ?", dpId, projectId);
					if (name != null)
						update(conn, "delete from " + db + ".tc_dp_req_relation where fk_dp_id = ? and project_id = ? and cols_name = ?", dpId, projectId, name);
				}
				// The count includes entries skipped as out of range.
				return columnIds.size();
			}
		});
	}

	private void deleteContent(Connection conn, String db, int dpId, int projectId) throws SQLException {
		// Usage records go first because their subquery needs the rows, then the rows, then the
		// columns; bindings and the pool row are kept.
		update(conn, "delete from " + db + ".tc_dp_values_cases where projectId = ? and fk_dp_value_id in (select pk_id from " + db
				+ ".tc_dp_values where fk_dp_id = ? and projectId = ?)", projectId, dpId, projectId);
		update(conn, "delete from " + db + ".tc_dp_values where fk_dp_id = ? and projectId = ?", dpId, projectId);
		update(conn, "delete from " + db + ".tc_dp_columns where fk_dp_id = ? and projectId = ?", dpId, projectId);
	}

	/** 清除数据池的列与数据（重新导入前）：(数据池ID, 项目ID) */
	public void deleteDataPortInfoById(final int dpId, final int projectId) throws SQLException {
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				deleteContent(conn, setDatabase(projectId), dpId, projectId);
				return 1;
			}
		});
	}

	/** 删除数据池及其列、数据和绑定：(数据池ID, 项目ID) */
	public void deleteDataPortById(final int dpId, final int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				deleteContent(conn, db, dpId, projectId);
				// Bindings are removed after the content and before the pool row; the result is
				// the number of pool rows deleted, 0 when none matched.
				update(conn, "delete from " + db + ".tc_dp_req_relation where fk_dp_id = ? and project_id = ?", dpId, projectId);
				return update(conn, "delete from " + db + ".tc_dataport where pk_id = ? and project_id = ?", dpId, projectId);
			}
		});
	}

	/** 新增数据池，返回主键；同名数据池已存在时返回 -1 */
	public int insertDataPort(DataPortModel dp, int projectId) throws SQLException {
		String db = setDatabase(projectId);
		// A duplicate name returns -1 before an id is taken. The key comes from the system DAO's
		// tc_dataport counter rather than from the insert, and the creator is the inherited
		// username.
		if (queryInt("select count(*) from " + db + ".tc_dataport where project_id = ? and name = ?", projectId, dp.getDpName()) > 0)
			return -1;
		int pk = FlexDAOFactory.getInstance().getSystemDAO().increaseTranIndex("tc_dataport", projectId);
		update("insert into " + db + ".tc_dataport (pk_id,project_id,name,remark,useType,created_user,created_date) values (?,?,?,?,?,?,?)", pk, projectId,
				dp.getDpName(), dp.getDpMark(), dp.getUseType(), username, StringUtil.getNow());
		return pk;
	}

	/** 按名称模糊查询数据池：(名称, 项目ID) */
	public List<DataPortModel> loadDataPortTree(String name, int projectId) throws SQLException {
		// A null name becomes "%%", which matches every pool with a non-null name; % or _ inside
		// name act as wildcards.
		return query("select pk_id,name,remark,useType from " + setDatabase(projectId) + ".tc_dataport where project_id = ? and name like ? order by pk_id",
				PORT, projectId, "%" + (name == null ? "" : name) + "%");
	}

	public boolean updateDataPort(DataPortModel dp, Integer projectId) throws SQLException {
		// True when at least one row matched both id and project.
		return update("update " + setDatabase(projectId) + ".tc_dataport set name=?,remark=?,useType=? where pk_id=? and project_id=?", dp.getDpName(),
				dp.getDpMark(), dp.getUseType(), dp.getDpId(), projectId) > 0;
	}

	/** 撤销数据行的使用：清除使用记录并置为未用：(数据行ID, 项目ID) */
	public void deleteUsedData(final List<Integer> ids, final Integer projectId) throws SQLException {
		if (ids == null || ids.isEmpty())
			return;
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				// Usage records of the given rows are deleted and is_used is set back to 0
				// whatever its count was, so counter and records stay in step.
				update(conn, "delete from " + db + ".tc_dp_values_cases where fk_dp_value_id in " + marks(ids.size()), ids.toArray());
				return update(conn, "update " + db + ".tc_dp_values set is_used = 0 where pk_id in " + marks(ids.size()), ids.toArray());
			}
		});
	}

	/** 用例(表名)绑定的数据池及其绑定列，列按列序号排序 */
	@SuppressWarnings("unchecked")
	public List<DataPortModel> getDataPort(String tableName, int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		List<DataPortModel> ports = new ArrayList<DataPortModel>();
		// map finds a pool already seen and ports keeps the result order; rows come sorted by pool
		// and column sequence, so rows (5, seq 1), (5, seq 3), (7, seq 2) give pool 5 with two
		// bindings, then pool 7 with one. Only type 0 bindings whose column name still exists in
		// the pool are joined.
		Map<Integer, DataPortModel> map = new LinkedHashMap<Integer, DataPortModel>();
		for (String[] r : query("select d.pk_id,d.name,d.remark,d.useType,c.column_seq,r.cols_name,r.para_name from " + db + ".tc_dp_req_relation r inner join "
				+ db + ".allcase a on a.pk_id = r.fk_id and a.project_id = r.project_id inner join " + db + ".tc_dataport d on d.pk_id = r.fk_dp_id inner join "
				+ db + ".tc_dp_columns c on c.fk_dp_id = r.fk_dp_id and c.column_name = r.cols_name"
				+ " where a.table_name = ? and r.project_id = ? and r.type = 0 order by d.pk_id,c.column_seq", ROW, tableName, projectId)) {
			int dpId = Integer.parseInt(r[0]);
			DataPortModel m = map.get(dpId);
			if (m == null) {
				m = new DataPortModel();
				m.setDpId(dpId);
				m.setDpName(r[1]);
				m.setDpMark(r[2]);
				m.setUseType(Integer.parseInt(r[3]));
				m.setColumnList(new ArrayList<DataPortBindingModel>());
				map.put(dpId, m);
				ports.add(m);
			}
			DataPortBindingModel b = new DataPortBindingModel();
			b.setDpId(dpId);
			b.setColumnSeq(Integer.parseInt(r[4]));
			b.setColsName(r[5]);
			b.setParamsName(r[6]);
			m.getColumnList().add(b);
		}
		return ports;
	}

	/** 用例执行(runCaseId)使用手工选择的数据行：(数据行ID, 执行用例ID, 项目ID) */
	public void useHandData(final List<Integer> dataId, final String runCaseId, final int projectId) throws SQLException {
		final String db = setDatabase(projectId);
		execute(new Work<Integer>() {
			public Integer run(Connection conn) throws SQLException {
				for (Integer id : dataId) {
					// Each id adds one usage record and raises is_used by one, so is_used counts
					// the records; an id listed twice counts twice.
					update(conn, "insert into " + db + ".tc_dp_values_cases (projectId,fk_dp_value_id,run_caseId) values (?,?,?)", projectId, id, runCaseId);
					update(conn, "update " + db + ".tc_dp_values set is_used = is_used + 1 where pk_id = ?", id);
				}
				return dataId.size();
			}
		});
	}

	/**
	 * 场景生成的用例按手工参数 dataName 的取值分组：{取值: [[用例主键, 用例名称], ...]}
	 */
	public Map<String, List<String[]>> queryCaseIdBySceneIdAndDataName(int sceneId, String dataName, int projectId) {
		String db = setDatabase(projectId);
		Map<String, List<String[]>> map = new LinkedHashMap<String, List<String[]>>();
		try {
			for (String[] r : query("select io.value,a.pk_id,a.name from " + db + ".allcase a inner join " + db + ".allcase_set_io io"
					+ " on io.project_id = a.project_id and io.set_name = a.table_name where a.fk_scene_id = ? and a.project_id = ? and io.name = ? order by a.pk_id",
					ROW, sceneId, projectId, dataName)) {
				// Cases 1, 2 and 3 with values A, B and A give {A: [[1, name1], [3, name3]], B:
				// [[2, name2]]}, keys in first-seen order.
				if (!map.containsKey(r[0]))
					map.put(r[0], new ArrayList<String[]>());
				map.get(r[0]).add(new String[] { r[1], r[2] });
			}
		} catch (SQLException e) {
			// A failed query is logged and yields the empty map instead of an exception.
			log.error(e.getMessage());
		}
		return map;
	}

	/** 批量绑定：同一用例同名参数的旧绑定先删除 */
	public void paramsBindingColsBat(final List<DataPortBindingModel> bindings, final int projectId, Map<String, List<String[]>> map) {
		final String db = setDatabase(projectId);
		try {
			execute(new Work<Integer>() {
				public Integer run(Connection conn) throws SQLException {
					for (DataPortBindingModel b : bindings) {
						// Each binding first removes any binding with the same case, parameter
						// name and type, so within one batch the last binding for a parameter
						// wins. A SQL error is logged and rethrown as a RuntimeException.
						update(conn, "delete from " + db + ".tc_dp_req_relation where project_id = ? and fk_id = ? and para_name = ? and type = ?", projectId,
								b.getFk_id(), b.getParamsName(), b.getType());
						insertBinding(conn, db, projectId, b);
					}
					return bindings.size();
				}
			});
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}
	}
}
