/*
 * Reads and writes test-case data: a tree of groups and cases in the table named by allTableName
 * (parent_id and level link the nodes, and a null table_name marks a group), the components of
 * each case in its _set table with dependency (_set_dep) and parameter (_set_io) rows, manual
 * steps in manualcase, attachments in allupload_file, and links to scenes, requirements, roles and
 * reviewers. Many public methods take the caller's Connection and leave commit to the caller. The
 * overloads without one borrow a connection from session.connection(), delegate, sometimes commit
 * or roll back, and close it. Deletion first collects every affected node, walking the tree
 * recursively and rejecting role-bound or audited cases, then removes rows in batches and deletes
 * attachment directories on disk.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.DemoScriptAndData;
import com.ralrivo.tc.dao.IScriptAndData;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.FormBean.TreeNode;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Fields used below but not declared here (log, allTableName, session, username and sysdao) come
 * from the superclass. The constructor fixes allTableName, and every query that names
 * allTableName, alone or with the _set, _set_dep and _set_io suffixes, depends on that value.
 */
public class TestCaseDAO extends TestDAO implements ITestCaseDAO {

	// 数据表存放地址，sourceDB为设计库名称，runtimeDB为正式库名称
	private String sourceDB;
	/**
	 * Schema prefix in getCasesCount: with runtimeDB "rt" and set name "login", the count query
	 * reads from rt.login.
	 */
	private String runtimeDB;

	@Override
	public void setProjectId(String projectid) {
		
	}
	
	@Override
	public void setUserName(String iuserName) {
		
	}
	

	/**
	 * Runs the superclass constructor, which may throw, then replaces the logger with one named
	 * for this class and sets the case table name to ALLCASE.
	 */
	public TestCaseDAO() throws Exception {
		super();
		log = Logger.getLogger(TestCaseDAO.class);
		allTableName = "ALLCASE";
	}

	/**
	 * Counts case_name values in a table of the runtimeDB schema. A SQLException is printed and
	 * the method falls through to return 0. The finally block closes the statement and the result
	 * set in separate try blocks, so a null or failing one does not skip the other.
	 */
	public int getCasesCount(String setName, Connection conn, String projectId) {
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		try {
			stmt = conn.createStatement();
			setName = runtimeDB + "." + setName;
			sqlstr = "select count(case_name) from " + setName;
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			return rset.getInt(0);
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}
	
	/**
	 * Fills a TestSet with the component rows of one case in two queries. The first looks up the
	 * case row in allTableName by TABLE_NAME = typeTest and copies its table name, version and
	 * fk_scene_id. The second reads the case's components from the _set table joined to component.
	 * Returns null for a null setName or a blank table name, otherwise the filled set. A
	 * SQLException opens a Swing error dialog, and the partly filled set is returned at the end.
	 */
	public TestSet fillTestCase(String setName, String typeTest, TestSet set,
			Connection conn, String projectId) {
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer sqlstr = new StringBuffer();
		// Checked before any query runs; setName only becomes the set's display name.
		if (setName == null) {
			return null;
		}
		TestSet testSet = null;
		// A caller-supplied set is filled in place, so the caller's reference sees the changes
		// even when null or a partly filled set comes back.
		if (set != null) {
			testSet = set;
		} else {
			testSet = new TestSet();
		}
		testSet.setName(setName);
		try {
			stmt = conn.createStatement();
			// The project id is parsed with Integer.parseInt. A non-numeric value throws
			// NumberFormatException, which the SQLException handler does not catch, so it leaves
			// the method after finally closes what was opened.
			sqlstr.append("SELECT TABLE_NAME,VERSION,FK_SCENE_ID FROM").append(
					" ").append(allTableName).append(" WHERE project_id =")
					.append(Integer.parseInt(projectId)).append(
							" and TABLE_NAME='").append(typeTest).append("'");
			log.info(sqlstr);
			rs = stmt.executeQuery(sqlstr.toString());
			// When the case row exists, typeTest is replaced by the stored TABLE_NAME. When it
			// does not, the caller's typeTest is kept, so a non-blank value still reaches the
			// component query below.
			if (rs != null && rs.next()) {
				typeTest = rs.getString(1);
				testSet.setTableName(typeTest);
				testSet.setVersion(rs.getString(2));
				testSet.setFk_scene_id(rs.getInt(3));
				rs.close();
			}
			if (typeTest == null || typeTest.trim().equals("")) {
				return null;
			} else {
				// The component table becomes allTableName + "_set" (ALLCASE_set).
				// addComponentToCase, updateComponentInCase, removeComponentInCase and
				// returnComponentDep later use getTypeTest() as a table name and derive the _dep
				// and _io names from it.
				testSet.setTypeTest(allTableName + "_set");
				testSet.setSetName(typeTest);
				sqlstr.delete(0, sqlstr.length());
				// Clears earlier components so that refilling a reused set does not duplicate
				// them.
				testSet.removeAllCases();
				// Components come back ordered by wl_action, then case_type, then case_name. The
				// left join keeps a component whose fk_com_id has no component row, with a null
				// module name, runner id and script name.
				sqlstr
						.append(
								"SELECT a.case_name name,b.modulename protype,a.case_type type,a.case_role role,a.case_data data,a.wl_action wlaction,a.wl_case wlcase,a.description descrp,a.version ver,b.runnerid runnerid,b.scriptname,a.fk_com_id")
						.append(" FROM ").append(testSet.getTypeTest()).append(
								" a left join component b on a.fk_com_id = b.pk_id and a.project_id=b.project_id").append(" where a.project_id=")
						.append(Integer.parseInt(projectId)).append(
								" and set_Name='").append(testSet.getSetName())
						.append("' order by wl_action,case_type,case_name");
				log.info("sql:" + sqlstr.toString());
				rs = stmt.executeQuery(sqlstr.toString());
				while (rs != null && rs.next()) {
					// Each row becomes a ComponentTreeNode of type 2 whose parent is the set being
					// filled.
					AbstractCase tcase = new ComponentTreeNode(rs
							.getString("name"));
					tcase.setParent(testSet);
					tcase.setType(2);
					tcase.setClazz(rs.getString("protype"));
					tcase.setRole(rs.getString("role"));
					tcase.setWlAction(rs.getInt("wlaction"));
					tcase.setDataName(rs.getString("data"));
					tcase.addWlCases(rs.getString("wlcase"));
					tcase.setVersion(rs.getString("ver"));
					tcase.setDescription(rs.getString("descrp"));
					// getInt returns 0 both for runner id 0 and for SQL NULL from the left join,
					// and either is stored as WL type -1; runner id 5 stays 5.
					tcase.setWLType(rs.getInt("runnerid")==0?-1:rs.getInt("runnerid"));
					tcase.setFk_com_id(rs.getInt("fk_com_id"));
					testSet.addCase(tcase);
				}
				return testSet;
			}
		} catch (SQLException se) {
			se.printStackTrace();
			// showConfirmDialog is modal, so the calling thread waits until the dialog is
			// dismissed before the finally block and the return run.
			JOptionPane.showConfirmDialog(null, "Query Failed\n\n"
					+ se.getLocalizedMessage(), "Error",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return testSet;
	}

	/**
	 * 查询关联指定需求的用例，flag=0返回用例节点，flag=1返回用例名称及其执行状态
	 */
	public Vector initCaseList(int id, int flag, Connection conn, String projectid) {
		// Collects the cases linked to requirement id. Two queries run on one statement: the
		// run-log states first, then the case rows.
		Vector vector = new Vector();
		Statement stmt = null;
		ResultSet rset = null;
		String caseName = null;
		try {
			int caseState;
			// Labels indexed by the stored state code: codes 0, 1 and 5 read as not executed, 2 as
			// success, 3 as failure and 4 as verification error. A code outside 0..5 throws
			// ArrayIndexOutOfBoundsException, which the empty catch swallows, leaving the entries
			// added so far.
			String[] state_names = { "未执行", "未执行", "执行成功", "执行失败", "校验错误", "未执行" };
			Map<String, Integer> map_casestate = new HashMap<String, Integer>();
			stmt = conn.createStatement();
			// Run logs are read in ascending finish order and put into the map, so the state from
			// the latest finished run overwrites earlier ones. A case logged with 3 and later with
			// 2 ends with 2.
			String exeStr = "SELECT c.case_clazz,c.state FROM allrun a, allrun_caselog c "
					+ "where a.project_id = c.project_id and a.runtimetable = c.runname and c.type=0 order by a.finish asc";
			log.info(exeStr);
			rset = stmt.executeQuery(exeStr);
			while (rset.next()) {
				caseName = rset.getString(1);
				caseState = rset.getInt(2);
				map_casestate.put(caseName, caseState);
			}
			// Reusing stmt for the second query closes the first result set, as JDBC does when a
			// Statement executes again.
			exeStr = new StringBuilder(
					"select * from allcase where project_id=")
					.append(Integer.parseInt(projectid)).append(
							" and RQID = ").append(id).toString();
			log.info(exeStr);
			rset = stmt.executeQuery(exeStr);
			// flag 0 yields TestSet nodes. flag 1 yields alternating entries (name, label, name,
			// label). Any other flag returns an empty vector.
			if (flag == 0) {
				while (rset.next()) {
					TestSet node = new TestSet(rset.getString("group_name"),
							rset.getString("name"), rset
									.getString("table_name"));
					node.setDescription(rset.getString("description"));
					vector.add(node);
				}
			}
			if (flag == 1) {
				while (rset.next()) {
					caseName = rset.getString("name");
					vector.add(caseName);
					Integer state = (Integer) map_casestate.get(caseName);// 0，未执行；1，未执行；2，执行成功；3，执行失败；4，校验错误
					// A case with no run-log entry at all gets the label for code 0.
					if (state == null) {
						vector.add(state_names[0]);// 0:未执行
						continue;
					}
					int st = (int) state;
					vector.add(state_names[st]);
				}
			}
		} catch (Exception se) {
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return vector;
	}

	/**
	 * Inserts one tc_scene_case row linking a case (table name and case name) to a scene, with all
	 * values written into the SQL text; a null sceneId or projectId appears as null. Failures are
	 * logged and printed but not thrown. The SQL is logged only after it runs, so a failing
	 * statement leaves only the error message.
	 */
	public void addCaseBySceneId(String tablename, String casename,
			Integer sceneId, Connection conn, Integer projectId) {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL
					.append("insert into tc_scene_case( project_id,scene_id,case_table_name,case_name)");
			sbSQL.append(" values (").append(projectId);
			sbSQL.append(",").append(sceneId);
			sbSQL.append(",'").append(tablename);
			sbSQL.append("','").append(casename).append("')");
			stmt.executeUpdate(sbSQL.toString());
			log.info(sbSQL.toString());
		} catch (Exception ex) {
			log.error("addCaseBySceneId 新增场景关联用例" + ex.getMessage());
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Marks as covered (covered = 1) each requirement of the project whose rqId appears as
	 * fk_req_id on the tc_req_scene row with pk_id = sceneId. Returns false only when an exception
	 * occurs; an update that touches zero rows still returns true.
	 */
	public boolean updateReqCoverage(Connection conn, Integer projectId,
			Integer sceneId) {
		PreparedStatement pst = null;
		boolean result = false;
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" update requirement set covered = ? where project_id = ? and rqId in  ");
			sbSQL.append(" ( select fk_req_id from tc_req_scene where project_id =? and pk_id =?)  ");

			pst = conn.prepareStatement(sbSQL.toString());
			pst.setInt(1, 1);
			pst.setInt(2, projectId);
			pst.setInt(3, projectId);
			pst.setInt(4, sceneId);
			int row = pst.executeUpdate();
			if (row > 0) {
				result = true;
			}
		} catch (Exception ex) {
			log.error("updateReqCoverage 修改覆盖度 1" + ex.getMessage());
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * 根据场景ID删除场景用例关联关系
	 * 
	 * @param tableName
	 * @param projectid
	 * @param sceneId
	 * @param conn
	 * @return
	 */
	public boolean deleteCaseBySceneId(String tableName, String projectid,
			int sceneId, Connection conn) {
		// Returns true once the delete runs, whether or not any rows matched. Any exception,
		// including a non-numeric projectid, is logged and gives false.
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String deleteStr = "delete from tc_scene_case where project_id="
					+ Integer.parseInt(projectid) + " and scene_id=" + sceneId
					+ " and case_table_name='" + tableName + "'";
			log.info(deleteStr);
			stmt.execute(deleteStr);
		} catch (Exception ex) {
			log.error("deleteCaseByRq 删除场景关联用例" + ex.getMessage());
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

	// 删除用例关联需求
	public void deleteRqid(String casename, Connection conn, String projectid) {
		// Writes rqid '-1' on every row of the project whose name equals casename, group rows
		// included. Errors are printed and dropped. Nothing is committed here; the two-argument
		// deleteRqid commits.
		Statement stmt = null;
		String updateStr = null;
		try {
			stmt = conn.createStatement();
			int id = -1;
			updateStr = "update allcase set rqid = '" + id + "'"
					+ " where project_id=" + Integer.parseInt(projectid)
					+ " and name = " + "'" + casename + "'";
			log.info(updateStr);
			stmt.executeUpdate(updateStr);
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 自动复制用例依赖信息到新用例下
	 * 
	 * @param targetName
	 * @param name
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public boolean copyCaseDepend(String targetName, String name,
			Connection conn, int projectId) throws Exception {
		// Duplicates every allCase_set component row of set name under set name targetName with
		// one INSERT ... SELECT. Parameter 1 sits in the select list and supplies the new
		// set_name; parameters 2 and 3 choose the source rows. The returned flag comes from
		// PreparedStatement.execute(), which is false for an INSERT, so it is false after a
		// successful copy as well as after a printed exception.
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret = false;
		try {
			sqlSb = new StringBuffer();
			sqlSb
					.append("insert into allCase_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,");
			sqlSb
					.append(" wl_action,wl_case,version,description,case_state,set_name,flag,fk_com_id) ");
			sqlSb
					.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ");
			sqlSb
					.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,?,flag,fk_com_id ");
			sqlSb.append(" from allCase_set a  ");

			sqlSb.append(" where a.project_id = ?");
			sqlSb.append(" and a.set_Name = ? ");
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, name);
			ret = pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 自动复制用例参数信息到新建用例下
	 * 
	 * @param targetName
	 * @param name
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public boolean copyCaseIO(String targetName, String name, Connection conn,
			int projectId) throws Exception {
		// Copies the parameter rows (allcase_set_io) of set name to set targetName. The join with
		// allcase requires a case row whose table_name equals the source set name, and it repeats
		// each parameter once per such row: two allcase rows with that table_name insert every
		// parameter twice. The flag has the same execute() meaning as in copyCaseDepend.
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret = false;
		try {
			sqlSb = new StringBuffer();
			sqlSb.append("insert into allcase_set_io ");
			sqlSb
					.append(" (project_id,type,name,assign,value,state,set_name) ");
			sqlSb
					.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from allcase_set_io a,allcase b ");
			sqlSb.append(" where a.project_id = b.project_id and a.set_name = b.table_name ");
			sqlSb.append(" and  a.project_id  = ? and a.set_name = ?  ");
			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetName);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, name);
			ret = pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 自动复制手工用例信息到新的用例下
	 */
	public boolean copyManualCase(String targetGroup, String targetName,
			String name, Connection conn, int projectId) throws Exception {
		// Copies the manual steps whose table_name is name, keeping seq, text, expected result,
		// precondition, dates, designer and auditor. targetGroup, bound as parameter 1, becomes
		// the copies' table_name. Exceptions are printed and swallowed.
		PreparedStatement pstmt = null;
		StringBuffer sqlSb = null;
		boolean ret = false;
		try {
			sqlSb = new StringBuffer();
			sqlSb.append("insert into manualcase ");
			sqlSb
					.append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date) ");
			sqlSb
					.append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date from  ");
			sqlSb.append(" manualcase m where m.project_id  = ? and m.table_name = ?  ");

			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setString(1, targetGroup);
			pstmt.setInt(2, projectId);
			pstmt.setString(3, name);
			ret = pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 将用例节点内记录插入新建的记录行里
	 * 
	 * @param pk_id
	 * @param targetGroup
	 * @param targetName
	 * @param targetTable
	 * @param sourceTable
	 * @param conn
	 * @param projectid
	 * @throws Exception
	 */
	public void copyLeaf(int pk_id, int targetGroup, String targetName,
			String targetTable, String sourceTable, Connection conn,
			int projectid) throws Exception {
		// Clones the allcase row whose table_name is sourceTable into a new node under parent
		// targetGroup. The parent's group_name is read first so the copy can carry it. The INSERT
		// ... SELECT then sets the new pk_id, group_name, name, table_name and parent_id and
		// copies the remaining columns, level included.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlSb = null;
		String groupName = "";
		try {
			sqlSb = new StringBuffer();
			sqlSb
					.append("select group_name from allcase where pk_id = ? and project_id=?");

			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setInt(1, targetGroup);
			pstmt.setInt(2, projectid);
			rset = pstmt.executeQuery();
			// If no parent row matches, groupName stays an empty string and the copy gets an empty
			// group_name.
			if (rset.next()) {
				groupName = rset.getString(1);
			}

			// The buffer is cleared and reused for the second statement. Its placeholders are
			// bound in textual order: five in the select list, then the project and the source
			// table in the WHERE clause.
			sqlSb.delete(0, sqlSb.length());
			sqlSb
					.append("insert into allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,created_user,created_date,parent_id,level)");
			sqlSb
					.append(" select ?,fk_scene_id,project_Id,rqid,?,?,?,version,description,is_invalidation,created_user,created_date,?,level from allcase s");
			sqlSb.append(" where s.project_Id = ? and s.table_name = ? ");

			log.info(sqlSb.toString());
			pstmt = conn.prepareStatement(sqlSb.toString());
			pstmt.setInt(1, pk_id);
			pstmt.setString(2, groupName);
			pstmt.setString(3, targetName);
			pstmt.setString(4, targetTable);
			pstmt.setInt(5, targetGroup);
			pstmt.setInt(6, projectid);
			pstmt.setString(7, sourceTable);
			// Exceptions are printed and not rethrown despite the throws clause, so a caller sees
			// no failure.
			pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Each element of v holds a requirement id between its first underscore and its first "->".
	 * "REQ_12->Login" gives 12, and the elements "REQ_12->A" and "REQ_15->B" build the list 12,15
	 * for the IN clause. The grouped query yields one row per caseName, each turned into a TestSet
	 * with name, table name and type 0. Exceptions are printed and the nodes collected so far are
	 * returned.
	 */
	public Vector getCaseByRqid(Vector v, Connection conn, Integer projectId) {
		Vector returnVector = new Vector();
		Statement stmt = null;
		ResultSet rset = null;
		String exeStr = null;
		try {
			stmt = conn.createStatement();
			String rqid = "";
			int i = 0;
			while (i < v.size()) {
				String combinStr = (String) v.elementAt(i);
				// An element without "_" makes indexOf return -1, so the id starts at index 0. An
				// element without "->" makes substring throw, and the catch prints it.
				String id = combinStr.substring(combinStr.indexOf("_") + 1,
						combinStr.indexOf("->"));
				if (i == 0) {
					rqid = id;
				} else if (i > 0) {
					rqid += ("," + id);
				}
				i++;
			}
			exeStr = new StringBuilder("select * from requirement_Case where projectid=")
					.append(projectId).append(" and reqid in (")
					.append(rqid).append(") group by caseName").toString();
			log.info(exeStr);
			rset = stmt.executeQuery(exeStr);
			while (rset.next()) {
				TestSet node = new TestSet();
				node.setName(rset.getString("caseName"));
				node.setTableName(rset.getString("caseTableName"));
				node.setType(0);
				returnVector.add(node);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return returnVector;
	}

	/**
	 * 通过场景ID，获取与之关联的用例ID
	 * @param sceneId
	 * @param conn
	 * @param projectid
	 * @return
	 */
	public Vector<Integer> getCaseTableNameBySceneId(int sceneId, Connection conn,
			String projectid) throws SQLException {
		// Collects the case_id of every tc_scene_case row linked to the scene, as integers in row
		// order. SQL exceptions propagate to the caller after finally closes the result set and
		// statement. A non-numeric projectid fails in Integer.valueOf before any statement exists.
		Statement stmt = null;
		ResultSet rset = null;
		String exeStr = null;
		
		Integer projectId = Integer.valueOf(projectid);
		
		Vector<Integer> v_tableName = new Vector<Integer>();
		try {
			stmt = conn.createStatement();
			exeStr = "select case_table_name,case_id from tc_scene_case where project_id="+projectId
					+" and scene_id ="+sceneId;
			log.info(exeStr);
			rset = stmt.executeQuery(exeStr);
			while (rset.next()) {
				v_tableName.add(rset.getInt("case_id"));
			}

		} finally {
			if (rset != null) {
				rset.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}

		return v_tableName;
	}
	
	/**
	 * 查询所有用例节点并按用例组返回 Map <组节点,用例节点>
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn,String projectId) throws Exception {
		// Same as getAllNode with an empty filter, which leaves out the LIKE condition.
		return getAllNode(conn, "",projectId);
	}

	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection conn,
			String qstr, String projectId) throws Exception {
		// Groups the project's rows into an insertion-ordered map from one SetTreeNode per group
		// name to that group's TestSet nodes. The query is sorted by group_name and name, so the
		// rows of one group arrive together, and a new key starts whenever group_name differs,
		// ignoring case, from the previous row's. Rows (A,x), (A,y), (B,z) give {A: [x, y], B:
		// [z]}. A non-empty qstr keeps only rows whose group_name or name contains it.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Map<SetTreeNode, Vector<TestSet>> groups = new LinkedHashMap<SetTreeNode, Vector<TestSet>>();
		try {
			sqlstr
					.append("select rqid,group_name,name,table_name,description from ")
					.append(allTableName).append(" where project_id=")
					.append(Integer.parseInt(projectId));
			if (!"".equals(qstr)) {
				sqlstr.append(" and (group_name like ?").append(" or name like ?)");
			}
			sqlstr.append(" order by group_name,name");
			pstmt = conn.prepareStatement(sqlstr.toString());
			if (!"".equals(qstr)) {
				pstmt.setString(1, "%"+qstr+"%");
				pstmt.setString(2, "%"+qstr+"%");
			}
			log.info(sqlstr);
			rset = pstmt.executeQuery();
			int i = 0;
			String group = "";
			Vector<TestSet> vg = new Vector<TestSet>();
			while (rset.next()) {
				// The key's description comes from the first row of each group. A row with an
				// empty group_name resets the tracker to "", so each such row starts a key of its
				// own.
				if ("".equals(group)
						|| !group.equalsIgnoreCase(rset.getString(2))) {
					SetTreeNode stn = new SetTreeNode();
					stn.setGroup(rset.getString(2));
					stn.setDescription(rset.getString(5));
					vg = new Vector<TestSet>();
					groups.put(stn, vg);
					group = rset.getString(2);
				}
				// Rows with an empty or null name contribute only their group key, with no
				// TestSet.
				if (rset.getString(3) != null
						&& !"".equals(rset.getString(3))) {
					TestSet set = new TestSet(rset.getString(2),
							rset.getString(3), rset.getString(4));
					set.setDescription(rset.getString(5));
					set.setRqid(rset.getInt(1));
					set.setType(0);
					vg.add(set);
				}
			}

		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return groups;
	}

	/**
	 * 查询所有用例二级节点
	 * @param group	一级节点对象
	 * @param name	用例名称（模糊查询条件）
	 * @param conn	数据库链接
	 * @param projectId	项目编号
	 * @return	用例二级节点
	 */
	public Map getTreeNodeByGroup(String group, String name, Connection conn,
			String projectId) {
		// Returns the children of one tree node or, when a name filter is given, every row whose
		// name contains it, regardless of parent. Entries are keyed "level_pkId", so level 1 with
		// pk_id 37 gives "1_37". The HashMap keeps no order even though the query is sorted by
		// group_name and name. Exceptions are printed and the map built so far is returned.
		Map map = new HashMap();
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			sqlstr
					.append("select pk_id,rqid,group_name,name,table_name,description,level from ")
					.append(allTableName).append(" where project_id=").append(Integer.parseInt(projectId));
			if (StringUtil.checkIsNull(name)) {
				// group is parsed as the parent's pk_id only in this branch; a non-numeric group
				// ends in the catch.
				sqlstr.append(" and parent_id = ").append(Integer.parseInt(group));
			} else {
				sqlstr.append(" and (name like ?").append(")");
			}
			
			// 添加数据权限
			getUserDataConditionSqlBuffer(sqlstr, 3);
			sqlstr.append(" order by group_name,name");
			pstmt = conn.prepareStatement(sqlstr.toString());
			// The single placeholder exists only in the name branch, so binding is skipped
			// otherwise.
			if (!StringUtil.checkIsNull(name)) {
				pstmt.setString(1, "%"+name+"%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			TestSet ts = null;
			while (rSet.next()) {
				ts = new TestSet();
				ts.setPkId(rSet.getInt(1));
				ts.setGroup(rSet.getString(3));
				ts.setName(rSet.getString(4));
				ts.setTableName(rSet.getString(5));
				ts.setDescription(rSet.getString(6));
				map.put(rSet.getInt("level")+"_"+ts.getPkId(), ts);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try{
				if (rSet != null){
					rSet.close();
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
	    	try{
				if (stmt != null){
					stmt.close();
				}
				
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 查询出与场景没有绑定的用例二级节点 
	 * @param group 一级节点对象
	 * @param name 用例名称（模糊查询条件）
	 * @param conn 数据库链接
	 * @param projectId 项目编号
	 * @return 用例二级节点
	 */
	public Map getNoBoundTreeNodeByGroup(String group, String name,
			Connection conn, String projectId) {
		// Works like getTreeNodeByGroup, with the same two query modes and "level_pkId" keys, but
		// keeps only rows whose fk_scene_id is -1 or NULL.
		Map map = new HashMap();
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Vector<TestSet>> groups = new Vector<Vector<TestSet>>();
		try {
			sqlstr
					.append("select pk_id,group_name,name,table_name,description,level from ")
					.append(allTableName).append(" where project_id=").append(Integer.parseInt(projectId));
			sqlstr.append(" and (fk_scene_id = -1 or fk_scene_id is null)");
			if (StringUtil.checkIsNull(name)) {
				sqlstr.append(" and parent_id = ").append(Integer.parseInt(group));
			} else {
				sqlstr.append(" and (name like ?").append(")");
			}
			
			// 添加数据权限
			getUserDataConditionSqlBuffer(sqlstr, 3);
			sqlstr.append(" order by group_name,name");
			pstmt = conn.prepareStatement(sqlstr.toString());
			if (!StringUtil.checkIsNull(name)) {
				pstmt.setString(1, "%"+name+"%");
			}
			log.info(sqlstr);
			rSet = pstmt.executeQuery();
			TestSet ts = null;
			while (rSet.next()) {
				ts = new TestSet();
				ts.setPkId(rSet.getInt("pk_id"));
				ts.setGroup(rSet.getString(2));
				ts.setName(rSet.getString(3));
				ts.setTableName(rSet.getString(4));
				ts.setDescription(rSet.getString(5));
				map.put(rSet.getInt("level")+"_"+ts.getPkId(), ts);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try{
				if (rSet != null){
					rSet.close();
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
	    	try{
				if (stmt != null){
					stmt.close();
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 获取用例树节点，并递归填充各节点的下级节点
	 * 
	 * @param conn
	 * @param group
	 * @param name
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */

	public List<TreeNode> getTreeNode(Connection conn, String group,
			String name, String projectId) throws SQLException {
		// Builds the tree top-down. findByGroup returns the nodes whose group_name equals group
		// ('-1' when group is empty), then get fills in their children recursively.
		List<TreeNode> list = findByGroup(conn, group, name, projectId);
		return get(list, conn, name, projectId);
	}

	/**
	 * For each node, the children are the rows whose group_name equals the node's text, that is,
	 * its name. One query runs per node, so a tree of n nodes costs n + 1 queries in total. The
	 * name filter applies at every level, so a matching case under a non-matching group is not
	 * reached.
	 */
	private List<TreeNode> get(List<TreeNode> list, Connection conn,
			String name, String projectId) {
		for (TreeNode bean : list) {
			List<TreeNode> list2 = findByGroup(conn, bean.getText(), name,
					projectId);
			if (list2.size() > 0) {
				bean.setChildren(list2);
				bean.setHasChildren(true);
				get(list2, conn, name, projectId); // 递归调用函数自身
			} else {
				bean.setHasChildren(false);
			}
		}
		return list;
	}

	private List<TreeNode> findByGroup(Connection conn, String group,
			String name, String projectId) {
		// Lists the nodes directly under one group name. Each node's id is its table_name, or its
		// group_name when table_name is NULL. A case row (G, login, t_login) gets id t_login, and
		// a group row (G, Sub, null) gets id G. SQL errors are printed and the list built so far
		// is returned.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		List<TreeNode> list = new ArrayList<TreeNode>();
		try {
			sqlstr
					.append("select rqid,group_name,name,table_name,description from ")
					.append(allTableName)
					.append(" where project_id=").append(
							Integer.parseInt(projectId));
			// An empty group selects the rows whose group_name is '-1'.
			if (StringUtil.checkIsNull(group)) {
				sqlstr.append("and group_name = '-1'");
			} else {
				sqlstr.append("and group_name = '").append(group).append("'");
			}
			if (!StringUtil.checkIsNull(name)) {
				sqlstr.append(" and (name like ?").append(")");

			}
			sqlstr.append(" order by group_name,name");

			pstmt = conn.prepareStatement(sqlstr.toString());
			if (!StringUtil.checkIsNull(name)) {
				pstmt.setString(1, "%"+name+"%");
			}

			log.info(sqlstr);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TreeNode node = new TreeNode();
				String id = null;
				if (rset.getString(4) != null) {
					id = rset.getString(4);
				} else {
					id = rset.getString(2);
				}
				node.setId(id);
				node.setText(rset.getString(3));
				node.setDesc(rset.getString(5));
				list.add(node);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rset != null) {
					rset.close();
					rset = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	// 获得组记录的详细信息
	public TestSet getCaseByGroup(Connection conn, String name, String projectId)
			throws Exception {
		// Reads one group row by pk_id; name carries the numeric id and table_name must be NULL.
		// The TestSet's group field receives the row's name column, not its group_name, and
		// tableName stays null. With no match, an empty TestSet comes back. Errors propagate.
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		TestSet set = new TestSet();
		try {
			stmt = conn.createStatement();
			sqlstr = "select group_name,table_name,description,name from "
					+ allTableName + " where project_id="
					+ Integer.parseInt(projectId);
			sqlstr += " and pk_id =" + Integer.parseInt(name)
					+ " and table_name is null";
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				set.setGroup(rset.getString(4));
				set.setTableName(rset.getString(2));
				set.setDescription(rset.getString(3));
			}
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return set;
	}

	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			Connection conn, String projectId) throws Exception {
		// Returns the distinct runner ids of the components in one set by joining allcase_set to
		// component on case_clazz = modulename within the project. Exceptions propagate after the
		// finally block.
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Integer> vi = new Vector<Integer>();
		try {
			stmt = conn.createStatement();
			sqlstr = "select distinct runnerid runidcount "
					+ "from allcase_set a,component b "
					+ "where b.project_id = " + Integer.parseInt(projectId)
					+ " and a.project_id=" + Integer.parseInt(projectId)
					+ " and a.case_clazz = b.modulename and set_Name = '"
					+ setName + "'";
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			int i = 0;
			while (rset.next()) {
				vi.add(rset.getInt(1));
			}
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return vi;
	}

	// 将一个节点下的所有角色全部设置成同一角色
	public void setComponentRole(String tableName, String role,
			Connection conn, String projectId) throws Exception {
		// Gives every component of one set (set_name = tableName) the role bound to the
		// placeholder; the set name is written into the SQL text. Exceptions are printed and
		// swallowed. Commit is left to the caller, as the wrapper without a connection does.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "update allcase_set"
					+ " set case_role = ? where project_id="
					+ Integer.parseInt(projectId) + " and set_name = '"
					+ tableName + "'";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, role);
			pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
	}

	// 将使用旧角色的组件全部改为新角色
	public void updateComponentRole(String newrole, String oldrole,
			Connection conn, String projectId) throws Exception {
		// Replaces oldrole with newrole on all components of the project. The table is qualified
		// with a schema built from the raw projectId text: projectId "7" addresses
		// testcenter_7.allcase_set. Exceptions are printed and swallowed.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		try {
			sqlstr = "update testcenter_"
					+ projectId
					+ ".allcase_set"
					+ " set case_role = ? where project_id="
					+ Integer.parseInt(projectId) + " and case_role = '"
					+ oldrole + "'";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newrole);
			pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 根据参数查询用例
	 * 
	 * @param vt
	 *            需排除的用例名称
	 * @param conn
	 * @return
	 */
	@Override
	public Vector<Object> getAllExcept(Vector<String> vt, Connection conn,
			String projectId) {
		// Lists every case row of the project (non-empty name, table_name present) except those
		// whose name is in vt. Each becomes a TestSet of type 0 with setName equal to its table
		// name and typeTest allcase_set. SQL errors are printed and the list so far is returned.
		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Object> cases = new Vector<Object>();
		try {
			stmt = conn.createStatement();
			sqlstr = "select rqid,group_name,name,table_name,description from "
					+ allTableName
					+ " where project_id="
					+ Integer.parseInt(projectId)
					+ " and name<>'' " + " and name is not null and table_name is not null";
			String exceptStr = "";
			// Names are quoted and comma-joined: vt [a, b] appends " and name not in ('a','b')". A
			// null or empty vt adds no exclusion.
			if (vt != null && vt.size() > 0) {
				exceptStr = " and name not in (";
				Iterator<String> vts = vt.iterator();
				boolean havePre = false;
				while (vts.hasNext()) {
					String en = vts.next();
					if (havePre) {
						exceptStr += (",'" + en + "'");
					} else {
						exceptStr += ("'" + en + "'");
						havePre = true;
					}
				}
				exceptStr += ")";

			}

			sqlstr += (exceptStr + "  order by group_name,name");

			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			int i = 0;
			while (rset.next()) {
				TestSet set = new TestSet(rset.getString(2), rset.getString(3),
						rset.getString(4));
				set.setType(0);
				set.setDescription(rset.getString(5));
				set.setRqid(rset.getInt(1));
				set.setSetName(rset.getString(4));
				set.setTypeTest("allcase_set");
				cases.add(set);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return cases;
	}
	
	/**
	 * 根据参数查询用例
	 * @param vt
	 * @param clazz
	 * @param conn
	 * @return
	 */
	@Override
	public Vector<Object> getAllExcept(Vector<String> vt, String clazz, Connection conn,
			String projectId) {
		// Lookup variant. It keeps only level-1 case rows, adds an optional name filter and the
		// same exclusion list, and returns at most 10 rows because of LIMIT 10; it also fills
		// pk_id. The LIKE is the only placeholder, since the excluded names go into the SQL text.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Object> cases = new Vector<Object>();
		try {
			sqlstr.append("select rqid,group_name,name,table_name,description,pk_id from ").
					append(allTableName).append(" where project_id="+Integer.parseInt(projectId)).
					append(" and name<>'' and table_name is not null").append(" and level=1");
			if(!"".equals(clazz)){
				sqlstr.append(" and name like ?");
			}
			if (vt != null && vt.size() > 0) {
				sqlstr.append(" and name not in (");
				Iterator<String> vts = vt.iterator();
				boolean havePre = false;
				while (vts.hasNext()) {
					String en = vts.next();
					if (havePre) {
						sqlstr.append(",'" + en + "'");
					} else {
						sqlstr.append("'" + en + "'");
						havePre = true;
					}
				}
				sqlstr.append(")");

			}

			sqlstr.append("  order by group_name,name limit 10");

			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			if(!"".equals(clazz)){
				// '%' + clazz + '%' is a char plus a String, so it concatenates: clazz "log" binds
				// "%log%".
				pstmt.setString(1, '%'+clazz+'%');
			}
			rset = pstmt.executeQuery();
			int i = 0;
			while (rset.next()) {
				TestSet set = new TestSet(rset.getString(2), rset.getString(3), rset
						.getString(4));
				set.setPkId(rset.getInt(6));
				set.setType(0);
				set.setDescription(rset.getString(5));
				set.setRqid(rset.getInt(1));
				set.setSetName(rset.getString(4));
				set.setTypeTest("allcase_set");
				cases.add(set);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return cases;
	}
	
	/**
	 * 根据参数查询用例
	 * @param conn
	 * @param allcase 查询条件（projectId, parentId, name）
	 * @return
	 */
	public Vector<Map> getRoleCase(Connection conn,
			Object allcase) {
		// Reads its filters from a HashMap with the keys projectId, parentId and name; any other
		// Map type throws ClassCastException before the try. Each row becomes a map of strings
		// keyed pkId, name, tableName, parentId and level. A name filter also excludes group rows
		// by requiring table_name. SQL errors are printed and the rows so far are returned.
		Map c = (HashMap) allcase;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Vector<Map> cases = new Vector<Map>();
		StringBuffer sqlstr = new StringBuffer();
		try {
			sqlstr.append("select pk_id,name,table_name,parent_id,level from ").
					append(allTableName).append(" where project_id="+c.get("projectId"));
			if (c.get("parentId")!=null && !"".equals(c.get("parentId"))) {
				sqlstr.append(" and parent_id ='" + c.get("parentId").toString()+"'");
			}
			if(c.get("name")!=null && !"".equals(c.get("name"))){
				sqlstr.append(" and table_name is not null and name like " + "'%"+c.get("name")+"%'");
			}
			sqlstr.append("  order by group_name,name");

			log.info(sqlstr.toString());
			pstmt = conn.prepareStatement(sqlstr.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				Map testSet =new HashMap();
				testSet.put("pkId", rset.getString("pk_id"));
				testSet.put("name", rset.getString("name"));
				testSet.put("tableName", rset.getString("table_name"));
				testSet.put("parentId", rset.getString("parent_id"));
				testSet.put("level", rset.getString("level"));
				cases.add(testSet);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				rset.close();
			} catch (Exception e) {
			}
		}
		return cases;
	}

	// 增加组记录，直接将名字插入，表名不填
	@Override
	public boolean addGroup(String group, Connection conn, String projectId)
			throws Exception {
		// Inserts a group row by column position with seven values: project id, -1, the group
		// text, an empty string and three NULLs. This overload commits and then closes the
		// connection it was given, so the caller cannot use that connection afterwards. Errors
		// propagate.
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			stmt = conn.createStatement();
			sqlstr = "insert into " + allTableName + " values ("
					+ Integer.parseInt(projectId) + ",-1,'" + group
					+ "','',NULL,NULL,NULL)";
			log.info(sqlstr);
			stmt.execute(sqlstr);
			conn.commit();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	// 增加组记录，直接将名字插入，表名不填
	public String addGroup(String parentId, String group, String name, JSONObject jsonParam, Connection conn, String projectId)
			throws Exception {
		// Inserts a group node with explicit columns: pk_id from the "id" key of jsonParam, rqid
		// -1, NULL table_name, version and description, the inherited username as creator, the
		// current time, the parsed parent id and level 0. Returns "0" once the insert runs. Errors
		// propagate, and a non-numeric parentId fails before the try.
		PreparedStatement stmt = null;
		String sqlstr = null;
		int rqId=-1;
		int parent_Id = Integer.parseInt(parentId);
		try {
		sqlstr = "insert into "+allTableName +" (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
		int id = jsonParam.getInt("id");
		sqlstr = "insert into "+allTableName +" (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
			stmt = conn.prepareStatement(sqlstr);
			// The counter i walks the placeholders in order 1..8, matching the column list once
			// the three literal NULLs are skipped.
			int i = 1;
			stmt.setInt(i++, id);
			stmt.setInt(i++, Integer.parseInt(projectId));
			stmt.setInt(i++, rqId);
			stmt.setString(i++, group);
			stmt.setString(i++, name);
			stmt.setString(i++, username);
			stmt.setTimestamp(i++, StringUtil.getNow());
			stmt.setInt(i++, parent_Id);
			log.info(sqlstr);
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return "0";
	}

	// 修改用例组名
	@Override
	public boolean updateGroup(String oldGroup, String newGroup,
			Connection conn, String projectId) {
		// Renames every row of the project whose name equals oldGroup, groups and cases alike. The
		// children's group_name is not touched here; updateCaseParent does that. Returns false on
		// SQLException.
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			stmt = conn.createStatement();
			sqlstr = "update "
					+ allTableName
					+ " set name = '"
					+ newGroup
					+ "' where project_id="
					+ Integer.parseInt(projectId)
					+ " and name = '" + oldGroup + "'";
			log.info(sqlstr);
			stmt.execute(sqlstr);
		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	// 修改用例名称
	@Override
	public boolean updateGroupName(String oldName, String newName,
			Connection conn, String projectId) throws Exception {
		// Same rename as updateGroup, but errors propagate instead of turning into false.
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			stmt = conn.createStatement();
			sqlstr = "update " + allTableName + " set name  = '" + newName
					+ "' where project_id=" + Integer.parseInt(projectId)
					+ " and name = '" + oldName + "'";
			log.info(sqlstr);
			stmt.execute(sqlstr);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	// 修改用例组描述
	@Override
	public boolean updateGroupDesc(String name, String desc, Connection conn,
			String projectId) throws Exception {
		// Sets the description of group rows only (table_name NULL) that carry the given name.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			sqlstr = "update " + allTableName
					+ " set description =? where project_id="
					+ Integer.parseInt(projectId) + " and name = ?"
					+ " and table_name is NULL";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, desc);
			pstmt.setString(2, name);
			pstmt.execute();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public boolean updateCaseParent(String oldName, String newName,
			Connection conn, String projectId) throws Exception {
		// Moves children from one parent name to another by rewriting group_name from oldName to
		// newName, first in the case table and then in manualcase. The first statement is closed
		// before the variable is reused, and the finally block closes the second. The two updates
		// commit together only if the caller's transaction covers both.
		PreparedStatement pstmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			sqlstr = "update " + allTableName
					+ " set group_name =? where project_id="
					+ Integer.parseInt(projectId) + " and group_name = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.execute();
			pstmt.close();
			sqlstr = "update manualcase set group_name =? where project_id="
					+ Integer.parseInt(projectId) + " and group_name = ?";
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.execute();
		}
		finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/*
	 * 删除用例组及其下所有用例（含组件、依赖、参数、手工步骤及附件），
	 * 已与角色绑定或已审核的用例不可删除
	 */
	public boolean removeCaseGroup(String group, String path, List<String> deleteNode, Connection conn,String projectId) throws Exception {
		// The work runs in two phases, so a blocked case stops the call before anything is
		// deleted. getSelectNode first collects every node under group and throws on a blocked
		// case; only then are deletes queued. Groups are collected with a null table name, so only
		// case entries queue the dependent deletes and add pk_ids for attachment removal. Each
		// collected name is appended to deleteNode for the caller. Exceptions are rethrown and
		// nothing is committed here.
		boolean ret = true;
		Statement stmt = null;
		PreparedStatement nodeStmt = null;
		PreparedStatement nodeDependStmt = null;
		PreparedStatement nodeDependDep = null;
		PreparedStatement nodeDependIo = null;
		PreparedStatement manualStmte = null;
		PreparedStatement updateRefleshStmt = null;
		List<String[]> deleteNodeList = new ArrayList<String[]>();
		
		int project_Id = Integer.parseInt(projectId);
		try {
			stmt = conn.createStatement();
			Map roleMap=getCaseRoleMap(stmt,projectId);
			// 得到要删除的用例
			getSelectNode(group, path, roleMap, deleteNodeList, stmt, projectId);
			
			if(deleteNodeList.size()>0){
				String updateReflshSql = "update tc_depends_refresh set update_mode =? where project_Id =? and obj_type=? and depend_obj=?";
				String deleteManual = "DELETE FROM manualcase WHERE table_name=? AND project_id=?";
				String deleteCaseDepend = "delete from " + allTableName + "_set where project_id=? and set_name= ?";
				String deleteCaseDependDep = "delete from " + allTableName + "_set_dep where project_id=? and set_name= ?";
				String deleteCaseDependIo = "delete from " + allTableName + "_set_io where project_id=? and set_name= ?";
				String deleteCase = "delete from " + allTableName + "  where project_id = ?  and pk_id=?";
				nodeStmt = conn.prepareStatement(deleteCase);
				
				int caseAndGruopcount = 0;
				int allcaseCount = 0;
				StringBuffer pkid = new StringBuffer();
				// 删除所有的用例
				for (String nodeinfo[] : deleteNodeList) {
					caseAndGruopcount++;
					deleteNode.add(nodeinfo[1]);
					if (nodeinfo[2] != null) {
						if(allcaseCount==0){
							// The five dependent statements are prepared on the first case entry,
							// because a selection holding only groups needs none of them.
							updateRefleshStmt = conn.prepareStatement(updateReflshSql);
							manualStmte = conn.prepareStatement(deleteManual);
							nodeDependStmt = conn.prepareStatement(deleteCaseDepend);
							nodeDependDep = conn.prepareStatement(deleteCaseDependDep);
							nodeDependIo = conn.prepareStatement(deleteCaseDependIo);
						}
						// 更新依赖刷新状态
						updateRefleshStmt.setInt(1, 2);
						updateRefleshStmt.setInt(2, project_Id);
						updateRefleshStmt.setInt(3, 9);
						updateRefleshStmt.setString(4, nodeinfo[2]);
						updateRefleshStmt.addBatch();
						
						manualStmte.setString(1, nodeinfo[2]);
						manualStmte.setInt(2, project_Id);
						manualStmte.addBatch();
						// allcase_set
						nodeDependStmt.setInt(1, project_Id);
						nodeDependStmt.setString(2, nodeinfo[2]);
						nodeDependStmt.addBatch();
						// allcase_set_dep
						nodeDependDep.setInt(1, project_Id);
						nodeDependDep.setString(2, nodeinfo[2]);
						nodeDependDep.addBatch();
						// allcase_set_io
						nodeDependIo.setInt(1, project_Id);
						nodeDependIo.setString(2, nodeinfo[2]);
						nodeDependIo.addBatch();
						allcaseCount++;
						pkid.append(Integer.parseInt(nodeinfo[0])).append(",");
					}
					nodeStmt.setInt(1, project_Id);
					nodeStmt.setInt(2, Integer.parseInt(nodeinfo[0]));
					nodeStmt.addBatch();
					
					//100批量提交
					if(allcaseCount > 0 && allcaseCount%100 ==0){
						updateRefleshStmt.executeBatch();
						manualStmte.executeBatch();
						nodeDependStmt.executeBatch();
						nodeDependIo.executeBatch();
						nodeDependDep.executeBatch();
					}
					if(caseAndGruopcount%100 ==0){
						nodeStmt.executeBatch();
					}
				}
				// Flushes what remains. The dependent statements exist only if at least one case
				// entry was seen, hence the check.
				if(allcaseCount > 0){
					updateRefleshStmt.executeBatch();
					manualStmte.executeBatch();
					nodeDependStmt.executeBatch();
					nodeDependIo.executeBatch();
					nodeDependDep.executeBatch();
				}
				
				nodeStmt.executeBatch();
				// pkid holds something like "12,15," at this point. Dropping the trailing comma
				// gives the IN list for removeRelationFileByCaseIdList, which reuses stmt.
				if(pkid.length()>0){//批量删除文件信息
					pkid.deleteCharAt(pkid.length()-1);
					removeRelationFileByCaseIdList(path, pkid, stmt, projectId);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (nodeStmt != null) {
				nodeStmt.close();
			}
			if (nodeDependStmt != null) {
				nodeDependStmt.close();
			}
			if (nodeDependIo != null) {
				nodeDependIo.close();
			}
			if (nodeDependDep != null) {
				nodeDependDep.close();
			}
			if (updateRefleshStmt != null) {
				updateRefleshStmt.close();
			}
			if (manualStmte != null) {
				manualStmte.close();
			}
		}
		return ret;
	}
	
	/**
	 * 获取角色的登录/登出用例与角色名的对应关系
	 * @param stmt
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	private Map getCaseRoleMap(Statement stmt,String projectId) throws SQLException{
		// Maps each role's login case name and logout case name to the role name, so a case whose
		// name is a key here is bound to a role. Uses the caller's statement and closes only its
		// own result set.
		ResultSet rset =null; 
		Map map = new HashMap();
		try{
			rset = stmt.executeQuery("select name,loginname,logoutname from role  where project_Id="+Integer.parseInt(projectId));
			while(rset.next()){
				map.put(rset.getString("loginname"), rset.getString("name"));
				map.put(rset.getString("logoutname"), rset.getString("name"));
			}
			return map;
		}finally{
			if(rset!=null){
				rset.close();
			}
		}
		
	}

	/**
	 * 删除时, 选中具体节点
	 * 
	 * @param group
	 *            选中节点
	 * @param path
	 *            根路径
	 * @param roleMap
	 *            角色绑定的用例
	 * @param deleteNodeList
	 *            用来存放用例 id,name,table_name
	 * @param stmt
	 * @param projectid
	 * @throws SQLException
	 * @throws Exception
	 */
	private void getSelectNode(String group, String path, Map roleMap,List<String[]> deleteNodeList, Statement stmt,String projectid)
			throws SQLException, Exception {
		// Collects the subtree under node id group in post-order. Each child case is added as
		// [pk_id, name, table_name], each child group through recursion, and the group itself last
		// as [id, label, null], so children precede their parents. Tree 5 → {group 8 → {case c2},
		// case c1} gives c2, 8, c1, 5 when 8 is read before c1.
		ResultSet rset = null;
		String sqlstr = null;
		Vector<String[]> groups = new Vector<String[]>();
		String group_name = "";
		try {
			sqlstr = "select pk_id,name,table_name,auditing_state,group_name from " + allTableName
					+ " a where a.project_id=" + Integer.parseInt(projectid)
					+ " and a.parent_Id = " + Integer.parseInt(group);
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				String[] tmp = new String[4];
				tmp[0] = rset.getString(1);
				tmp[1] = rset.getString(2);
				tmp[2] = rset.getString(3);
				tmp[3] = rset.getString(4);
				group_name = rset.getString(5);
				groups.add(tmp);
			}
			// The children are copied out and the result set is closed before recursing. The
			// recursive call runs a new query on the same Statement, which would close an open
			// result set.
			rset.close();
			for (String tmp[] : groups) {
				// 如果是组,递归，否则删除该用例
				if (StringUtil.checkIsNull(tmp[2])) {
					getSelectNode(tmp[0], path, roleMap, deleteNodeList,stmt,projectid);
				} else {
					if(roleMap.get(tmp[1])!=null){
						throw new Exception("用例"+tmp[1]+"已与角色绑定");
					}
					// getSelectNode throws on the first blocked case. Nothing has been deleted at
					// that point, so the whole removal stops.
					if("1".equals(tmp[3])){
						throw new Exception("用例"+tmp[1]+"已审核，不可删除");
					}
					deleteNodeList.add(new String[] { tmp[0], tmp[1], tmp[2] });

				}
			}

			// The group's label uses the group_name of its last child row, or an empty name when
			// the group has no children.
			deleteNodeList.add(new String[] { group,"用例组："+group_name, null});
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (rset != null) {
				rset.close();
			}
		}
	}
	
	
	/**
	 * 删除指定用例表对应的用例及其组件、依赖、参数记录
	 * 
	 * @param stmt
	 * @param table
	 * @param projectId
	 * @throws SQLException
	 */
	private void removeGroupleaf(Statement stmt, String table,String projectId) throws SQLException {
		// Deletes one case row by table name, then its _set_dep, _set_io and _set rows, all
		// through the caller's statement and without committing.
		String sqlstr = null;
		sqlstr = "delete from " + allTableName + " where project_id="
				+ Integer.parseInt(projectId) + " and table_name= '" + table + "'";
		stmt.execute(sqlstr);
		sqlstr = "delete from " + allTableName + "_set_dep where set_name='"
				+ table + "' and project_Id = " + Integer.parseInt(projectId);
		stmt.execute(sqlstr);
		sqlstr = "delete from " + allTableName + "_set_io where set_name='"
				+ table + "' and project_Id = " + Integer.parseInt(projectId);
		stmt.execute(sqlstr);
		sqlstr = "delete from " + allTableName + "_set where set_name='"
				+ table + "' and project_Id = " + Integer.parseInt(projectId);
		stmt.execute(sqlstr);
	}

	@Override
	public void addLeaf(String group, String name, String table,
			Connection conn, String projectId) throws Exception {
		
	}
	
	// 增加叶子记录
	public boolean addLeaf2(String group, String name, String table, Connection conn, String projectid) 
			throws Exception {
		// Adds a case row under a group by column position: project id, the next rqid from
		// getNextRQId, group, name, table and two NULLs. The result is Statement.execute(), which
		// is false for an INSERT, so it is false both after success and after a printed exception.
		Statement stmt = null;
		String sqlstr = null;
		boolean result = false;
		int rqId = getNextRQId(conn, projectid);
		try {
			stmt = conn.createStatement();
			sqlstr = "insert into " + allTableName + " values (" + Integer.parseInt(projectid) + "," + rqId
								+ ",'" + group + "','" + name + "','" + table + "',NULL,NULL)";
			log.info(sqlstr);
			result = stmt.execute(sqlstr);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

		}
		return result;
	}
	
	public int getNextRQId(Connection conn,String projectid) {
		// Returns one more than the project's largest RQID: max 41 gives 42. An empty project,
		// whose MAX is NULL and read as 0, gives 1. A SQLException is printed and leaves 0.
		Statement stmt = null;
		ResultSet rSet = null;
		int maxRQID = 0;
		String sql = "select max(RQID) from "+allTableName + " where project_id="+Integer.parseInt(projectid);
		try {
			stmt = conn.createStatement();
			rSet = stmt.executeQuery(sql);
			if(rSet.next()){
				maxRQID = rSet.getInt(1);
			}
			log.info(sql);
			maxRQID ++;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				if(rSet != null){
					rSet.close();
				}
				if(stmt != null){
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
		return maxRQID;
	}
	
	/*
	 * 往指定的测试用例中添加一个组件
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			Connection conn, String projectId) throws Exception {

		// Appends a component to a case. The component row is inserted into the set's own table
		// (getTypeTest()), its dependency rows are replaced, the inherited refresh helpers are
		// called, and addCaseData receives the set and component. Errors are printed and rethrown;
		// the wrapper without a connection rolls back.
		String table = set.getTypeTest();
		String depTable = table + "_dep";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlstr = null;
		//查询用例最大序列
		int seq = 0;
		sqlstr="select max(wl_action)  FROM allcase_set where project_id= ? and set_name = ? ";
		stmt = conn.prepareStatement(sqlstr);
		log.info(sqlstr);
		stmt.setInt(1, Integer.parseInt(projectId));
		stmt.setString(2, set.getTableName());
		rs = stmt.executeQuery();
		while(rs.next()){
			seq = rs.getInt(1);
	    }
		// seq becomes the new component's wl_action: for a case whose components have 1, 2 and 4,
		// the new one gets 5, and an empty case gives 1.
		seq++;
		
		try {
			// Values are positional: placeholders 1–11, a literal 0, placeholder 12, a literal 0,
			// placeholder 13. The case's table name fills both placeholder 7 and placeholder 12,
			// and getFk_scene_id() fills the last. getRole() is trimmed, so a null role fails
			// here.
			sqlstr = "insert into " + table+ " values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setInt(1, Integer.parseInt(projectId));
			stmt.setString(2, tcase.getName());
			stmt.setString(3, tcase.getClazz());
			stmt.setInt(4, tcase.getType());
			stmt.setString(5, tcase.getRole().trim());
			stmt.setString(6, tcase.getDataName());
			stmt.setString(7, set.getTableName());
			stmt.setInt(8, seq);
			stmt.setString(9, tcase.getWlCasesString());
			stmt.setString(10, tcase.getVersion());
			stmt.setString(11, tcase.getDescription());
			stmt.setString(12, set.getTableName());
			stmt.setInt(13, tcase.getFk_scene_id());
			log.info(sqlstr);
			stmt.execute();

			List<AbstractCase> lacs = tcase.getDepends();
			// This component's dependency rows are cleared before the current getDepends() list is
			// written, so stored dependencies mirror the list instead of accumulating.
			sqlstr = "delete from " + depTable + " where project_id='"
					+ projectId + "' " + "and set_name='" + set.getSetName()
					+ "' and case_name = '" + tcase.getName() + "'";
			log.info(sqlstr);
			stmt.execute(sqlstr);

			Iterator<AbstractCase> iter = lacs.iterator();
			while (iter.hasNext()) {
				// One row per dependency: project, this component, the dependency's name, 0 and
				// the case's table name. All rows are sent as one batch.
				sqlstr = "insert into " + depTable + " values( '" + projectId
						+ "','" + tcase.getName() + "','"
						+ iter.next().getName() + "',0,'" + set.getTableName()
						+ "')";
				stmt.addBatch(sqlstr);
			}
			log.info(sqlstr);
			stmt.executeBatch();
			// The refresh helpers run only after the component and dependency writes, with
			// addRefleshRelation getting type 4 and updateRefleshRelation getting 3 and 9, and
			// addCaseData comes last.
			addRefleshRelation(set.getTableName(), String.valueOf(tcase
					.getFk_scene_id()), tcase.getName(), 4,
					conn, projectId);
			updateRefleshRelation("", set.getTableName(), "",
					3, 9,
					stmt, projectId);
			addCaseData(conn, set, tcase, projectId);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 更新一个指定测试用例(set)中的组件信息，删除不存在的依赖关系，添加新的依赖关系
	 * 
	 * @param set
	 *            指定的测试用例集合（所有组件）
	 * @param oldComp
	 *            老的组件
	 * @param newComp
	 *            新的组件
	 * 
	 */
	public boolean updateComponentInCase(TestSet set,
			ComponentTreeNode oldComp, ComponentTreeNode newComp,
			Connection conn, String projectId) throws Exception {

		// Applies the differences between oldComp and newComp one field at a time, issuing an
		// UPDATE only for a field that changed, and always rewrites the dependency rows. These
		// UPDATEs filter on project and case_name only, so every row of the table carrying that
		// component name changes. On any exception the connection is rolled back and the exception
		// is rethrown.
		if (oldComp == null || newComp == null) {
			throw new Exception("New Component and oldComponent can not be null");
		}

		String table = set.getTypeTest();
		String depTable = table + "_dep";
		String argTable = table + "_io";
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		String oldValue = null;
		String newValue = null;
		PreparedStatement pstmt = null;

		try {
			stmt = conn.createStatement();
			// A rename runs first and cascades to the component row, to dependency rows naming it
			// as case_name or as depend, and to its type-4 parameter rows. Every later statement
			// therefore matches on newComp.getName().
			if (!oldComp.getName().equals(newComp.getName())) {
				sqlstr = "update " + table + " set case_name = '"
						+ newComp.getName() + "' where project_id='"
						+ projectId + "' and case_name = '" + oldComp.getName()
						+ "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
				sqlstr = "update " + depTable + " set case_name = '"
						+ newComp.getName() + "' where project_id='"
						+ projectId + "' and case_name = '" + oldComp.getName()
						+ "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
				sqlstr = "update " + depTable + " set depend = '"
						+ newComp.getName() + "' where project_id='"
						+ projectId + "' and depend = '" + oldComp.getName()
						+ "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
				// CONCAT_WS and substring_index keep the text after the last dot. Renaming login
				// turns "login.user" into "newLogin.user", and renaming "a.b" turns "a.b.c" into
				// "new.c".
				sqlstr = "update "
						+ argTable
						+ " set name=CONCAT_WS('.','"
						+ newComp.getName()
						+ "',substring_index(name,'.',-1)) where project_id='"
						+ projectId + "' and name like '" + oldComp.getName()
						+ ".%' " + "and type = "
						+ 4;
				log.info(sqlstr);
				stmt.execute(sqlstr);
			}

			if (!oldComp.getDataName().equals(newComp.getDataName())) {
				sqlstr = "update " + table + " set case_data = '"
						+ newComp.getDataName() + "' where project_id='"
						+ projectId + "' and case_name = '" + newComp.getName()
						+ "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);

			}

			// A class change also reloads the parameter definitions. The runner for newComp's WL
			// type supplies the resource script, each data row [name, value, description] becomes
			// a type-4 Argument, and removeCaseData then addCaseData are called with them.
			if (!oldComp.getClazz().equals(newComp.getClazz())) {
				sqlstr = "update " + table + " set case_clazz = '"
						+ newComp.getClazz() + "' where project_id='"
						+ projectId + "' and case_name = '" + newComp.getName()
						+ "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);

				IScriptAndData sa = new DemoScriptAndData();

				sa.setResourceScript(TCConfig.getRunner(newComp.getWLType())
						.getResScript());

				Vector<String[]> data = sa.getData(newComp.getScriptName());
				Vector<Argument> args = new Vector<Argument>();
				Iterator<String[]> id = data.iterator();
				while (id.hasNext()) {
					String[] d = id.next();
					Argument arg = new Argument(
							4, d[0], d[1]);
					arg.setDescription(d[2]);
					args.add(arg);
				}

				removeCaseData(conn, set, newComp.getName(), projectId);
				addCaseData(conn, set, newComp.getName(), args, projectId);

			}

			// Dependency rows are deleted and re-inserted on every call, one execute per row, so
			// the stored list matches getDepends().
			List<AbstractCase> lacs = newComp.getDepends();
			sqlstr = "delete from " + depTable + " where project_id='"
					+ projectId + "' and case_name = '" + newComp.getName()
					+ "' and set_name = '" + set.getTableName() + "'";
			log.info(sqlstr);
			stmt.execute(sqlstr);

			Iterator<AbstractCase> iter = lacs.iterator();
			while (iter.hasNext()) {
				sqlstr = "insert into " + depTable + " values( '" + projectId
						+ "','" + newComp.getName() + "','"
						+ iter.next().getName() + "',0,'" + set.getTableName()
						+ "')";
				log.info(sqlstr);
				stmt.execute(sqlstr);
			}

			// Roles are compared after trimming, so " admin" and "admin" count as equal. The
			// update stores the untrimmed new role.
			oldValue = oldComp.getRole().trim();
			newValue = newComp.getRole().trim();
			if (oldValue == null) {
				oldValue = "";
			}
			if (newValue == null) {
				newValue = "";
			}
			if (!oldValue.equals(newValue)) {
				sqlstr = "update " + table + " set case_role = ? where "
						+ "project_id='" + projectId + "' and case_name =?";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getRole());
				pstmt.setString(2, newComp.getName());
				log.info(sqlstr);
				pstmt.execute();
				pstmt.close();
			}

			// wl_action values are ints compared directly; the update writes the number as a
			// quoted literal.
			if (oldComp.getWlAction() != newComp.getWlAction()) {
				sqlstr = "update " + table + " set wl_Action = '"
						+ newComp.getWlAction()
						+ "' where project_id='" + projectId
						+ "' and case_name = '" + newComp.getName() + "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
			}

			// Null wl_case strings and descriptions are treated as empty, so null and "" count as
			// the same value.
			oldValue = oldComp.getWlCasesString();
			newValue = newComp.getWlCasesString();
			if (oldValue == null) {
				oldValue = "";
			}
			if (newValue == null) {
				newValue = "";
			}
			if (!oldValue.equals(newValue)) {
				sqlstr = "update " + table + " set wl_case = '"
						+ newComp.getWlCasesString() + "' where project_id='"
						+ projectId + "' and case_name = '"
						+ newComp.getName() + "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
			}

			oldValue = oldComp.getDescription();
			newValue = newComp.getDescription();
			if (oldValue == null) {
				oldValue = "";
			}
			if (newValue == null) {
				newValue = "";
			}

			if (!oldValue.equals(newValue)) {
				sqlstr = "update " + table + " set description = ? "
						+ "where project_id='" + projectId + "' "
						+ "and case_name = ?";
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getDescription());
				pstmt.setString(2, newComp.getName());
				pstmt.execute();
				pstmt.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
			log.info(e.getMessage());
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	/**
	 * 更新指定用例组件及参数和依赖关系
	 * @param set
	 * @param oldComp
	 * @param newComp
	 * @param args
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public boolean updateComponentInCase(TestSet set,
			ComponentTreeNode oldComp, ComponentTreeNode newComp,
			Vector<Argument> args,Connection conn, String projectId) throws Exception {

		// Variant that takes the new parameter list from args instead of the runner's script. Its
		// rename and class-change updates are limited to the set and also write fk_com_id from
		// newComp.getFk_scene_id(). The remaining updates filter on project and case_name as in
		// the other overload. Errors roll back the connection and are rethrown.
		if (oldComp == null || newComp == null) {
			throw new Exception("New Component and oldComponent can not be null");
		}
		
		String table = set.getTypeTest();
		String depTable = table + "_dep";
		String argTable = table + "_io";
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		String oldValue = null;
		String newValue = null;
		PreparedStatement pstmt = null;

		try {
			stmt = conn.createStatement();
			if (!oldComp.getName().equals(newComp.getName())) {
				sqlstr = "update " + table + " set case_name = '"
						+ newComp.getName() + "',fk_com_id="+ newComp.getFk_scene_id()+
						" where project_id=" + Integer.parseInt(projectId) + " and case_name = '"
						+ oldComp.getName() + "' and set_Name = '"+ set.getSetName() + "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
				// The rename rewrites, within the set, the dependency rows whose case_name is the
				// old name.
				sqlstr = "update " + depTable + " set case_name = '"
						+ newComp.getName() + "',depend = '"+ newComp.getName() 
						+ "' where project_id=" + Integer.parseInt(projectId) 
						+ " and case_name = '"+ oldComp.getName() 
						+ "' and set_Name = '"+ set.getSetName() + "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
				sqlstr = "update "
						+ argTable
						+ " set name=CONCAT_WS('.','"
						+ newComp.getName()
						+ "',substring_index(name,'.',-1)) where project_id="
						+ Integer.parseInt(projectId) + " and name like '"
						+ oldComp.getName() + ".%' "
						+ "and type = "
						+ 4+" and set_Name = '"+ set.getSetName() + "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
			}

			if (!oldComp.getDataName().equals(newComp.getDataName())) {
				sqlstr = "update " + table + " set case_data = '"
						+ newComp.getDataName() + "' where project_id="
						+ Integer.parseInt(projectId) + " and case_name = '"
						+ newComp.getName() + "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);

			}

			if (!oldComp.getClazz().equals(newComp.getClazz())) {
				sqlstr = "update " + table + " set case_clazz = '"
						+ newComp.getClazz() + "',fk_com_id="+ newComp.getFk_scene_id()+" where project_id="
						+ Integer.parseInt(projectId) + " and case_name = '"
						+ newComp.getName() + "' and set_Name = '"+ set.getSetName() + "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);

				removeCaseData(conn, set, newComp.getName(), projectId);
				addCaseData(conn, set, newComp.getName(), args, projectId);

			}

			// Deletes this component's own dependency rows plus rows in which a component from its
			// new depends list depends back on it. The list starts with '', so an empty depends
			// list still yields valid SQL: depends [A, B] give case_name in ('','A','B'), and none
			// gives in ('').
			List<AbstractCase> lacs = newComp.getDepends();
			StringBuffer sql = new StringBuffer();
			sql.append("delete from " + depTable + " where project_id=")
					.append(Integer.parseInt(projectId));
			sql.append(" and (case_name = '" + newComp.getName());
			sql.append("' or (depend ='" + newComp.getName()
					+ "' and case_name in (''");
			for(AbstractCase tmpCom:lacs){
				sql.append(",'" + tmpCom.getName() + "'");
			}
			// The three parentheses close the IN list, the depend branch and the OR group, so the
			// set_name condition applies to both branches.
			sql.append(")))");
			sql.append(" and set_name = '" + set.getTableName()+"'");
			log.info(sql.toString());
			stmt.execute(sql.toString());

			Iterator<AbstractCase> iter = lacs.iterator();
			while (iter.hasNext()) {
				sqlstr = "insert into " + depTable + " values( "
						+ Integer.parseInt(projectId) + ",'" + newComp.getName() + "','"
						+ iter.next().getName() + "',0,'" + set.getTableName()
						+ "')";
				log.info(sqlstr);
				stmt.execute(sqlstr);
			}

			oldValue = oldComp.getRole().trim();
			newValue = newComp.getRole().trim();
			if (oldValue == null) {
				oldValue = "";
			}
			if (newValue == null) {
				newValue = "";
			}
			if (!oldValue.equals(newValue)) {
				sqlstr = "update " + table + " set case_role = ? where "
						+ "project_id="+Integer.parseInt(projectId) +" and case_name =?";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getRole());
				pstmt.setString(2, newComp.getName());
				log.info(sqlstr);
				pstmt.execute();
				pstmt.close();
			}

			if (oldComp.getWlAction() != newComp.getWlAction()) {
				sqlstr = "update " + table + " set wl_Action = '"
						+ newComp.getWlAction()
						+ "' where project_id="+Integer.parseInt(projectId)
						+ " and case_name = '" + newComp.getName() + "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
			}

			oldValue = oldComp.getWlCasesString();
			newValue = newComp.getWlCasesString();
			if (oldValue == null) {
				oldValue = "";
			}
			if (newValue == null) {
				newValue = "";
			}
			if (!oldValue.equals(newValue)) {
				sqlstr = "update " + table + " set wl_case = '"
						+ newComp.getWlCasesString() + "' where project_id="
						+ Integer.parseInt(projectId) + " and case_name = '"
						+ newComp.getName() + "'";
				log.info(sqlstr);
				stmt.execute(sqlstr);
			}

			oldValue = oldComp.getDescription();
			newValue = newComp.getDescription();
			if (oldValue == null) {
				oldValue = "";
			}
			if (newValue == null) {
				newValue = "";
			}

			if (!oldValue.equals(newValue)) {
				sqlstr = "update " + table + " set description = ? "
						+ "where project_id="+Integer.parseInt(projectId) + " and case_name = ?";
				log.info(sqlstr);
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, newComp.getDescription());
				pstmt.setString(2, newComp.getName());
				pstmt.execute();
				pstmt.close();
			}

		} catch (Exception e) {
			log.info(e.getMessage());
			ret = false;
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 删除数据库中指定测试用例中的组件及其依赖和参数定义
	 * 
	 * @param set
	 * @param ac
	 * @param conn
	 * @return
	 */
	public boolean removeComponentInCase(TestSet set, AbstractCase ac,
			Connection conn, String projectId) {
		// Deletes, within one case table, the component row, its dependency rows, and its type-4
		// parameter rows whose names start with the component name and a dot. result ends as the
		// execute() flag of the last DELETE, which is false for an update count. On exception the
		// connection is rolled back and false is returned.
		String table = set.getTypeTest();
		String depTable = set.getTypeTest() + "_dep";
		String argTable = table + "_io";
		String sqlstr = null;
		PreparedStatement pstmt = null;
		boolean result = false;
		try {
			sqlstr = "delete from " + table + " where project_id="
					+ Integer.parseInt(projectId) + " and case_name=? "
					+ "and table_name ='" + set.getTableName() + "'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			log.info(sqlstr);
			result = pstmt.execute();

			sqlstr = "delete from " + depTable + " where project_id="
					+ Integer.parseInt(projectId) + " and case_name=? "
					+ "and Table_name='" + set.getTableName() + "'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			log.info(sqlstr);
			result = pstmt.execute();

			sqlstr = "delete from " + argTable + " where project_id="
					+ Integer.parseInt(projectId) + " and type=? "
					+ "and name like ? and table_name='" + set.getTableName()
					+ "'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, 4);
			pstmt.setString(2, ac.getName() + ".%");
			log.info(sqlstr);
			result = pstmt.execute();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {

			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 获取手工测试用例数据的业务方法
	 * 
	 * @param name测试用例名称
	 * @param group组名称
	 * @return 手工测试用例内容，数组内存储每一行的内容字符串
	 */
	public ArrayList getManualCase(String name, String group, Connection conn,
			String projectId) {
		// Reads the text of the manual steps stored under name and group, in database order.
		// Errors are printed and the list so far is returned.
		StringBuffer sql = new StringBuffer();
		ArrayList arr_rtn = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			sql.append("SELECT contant FROM manualcase WHERE `name`=? AND `group_name`=? AND project_id=?");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, name);
			pstmt.setString(2, group);
			pstmt.setInt(3, Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			while (rs.next())
				arr_rtn.add(rs.getString(1));
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return arr_rtn;
	}
	/**
	 * 获取手工测试用例的准备条件
	 * @param name	用例名称
	 * @param group	父用例组
	 * @param projectId	项目编号
	 * @return	封装TestSet的对象
	 */
	public TestSet getManualCaseForPrecondition(String name, String group, Connection conn,
			String projectId) {
		// Joins the step with seq 0 to its case row by group and name, and returns the
		// description, the auditing state and the precondition. The precondition is placed in the
		// TestSet's name field. A NULL auditing_state fails in Integer.parseInt, and the partly
		// filled set is returned.
		StringBuffer sql = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TestSet testSet = new TestSet();
		try {
			sql.append("SELECT a.description,a.auditing_state,m.precondition FROM manualcase m,allcase a ");
			sql.append(" where m.project_id = a.project_id and a.group_name = m.group_name and a.name = m.name");
			sql.append(" and m.name=? AND m.group_name=? AND m.seq = ? AND m.project_id=? ");
			log.info(sql);
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, name);
			pstmt.setString(2, group);
			pstmt.setInt(3, 0);
			pstmt.setInt(4, Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			if (rs.next()) {
				testSet.setDescription(rs.getString(1));
				testSet.setState(Integer.parseInt(rs.getString(2)));
				testSet.setName(rs.getString(3));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return testSet;
	}
	
	public TestSet getManualCaseForPrecondition1(String tableName, Connection conn,
			String projectId) {
		// Reads the same values directly from the case row by table name, plus pk_id. Again the
		// precondition goes into name; updatePrecondition is what writes it.
		StringBuffer sql = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TestSet testSet = new TestSet();
		try {
			sql.append("select description,auditing_state,precondition,pk_id from allcase where table_Name =? and project_Id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, tableName);
			pstmt.setInt(2, Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			if (rs.next()) {
				testSet.setDescription(rs.getString(1));
				testSet.setState(Integer.parseInt(rs.getString(2)));
				testSet.setName(rs.getString(3));
				testSet.setPkId(rs.getInt("pk_id"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return testSet;
	}

	/**
	 * 获取手工测试用例数据的业务方法
	 * 
	 * @param name
	 *            测试用例表名称
	 * @return List 手工测试用例内容，集合内封装ManualCase对象
	 */
	public List getManualCasex(String name, String group, Connection conn,
			String projectId) {
		// Returns the non-empty manual steps stored under table_name = name as ManualCase objects.
		// They are numbered 1, 2, 3 in read order rather than by the seq column, and "<br>"
		// becomes a CR LF line break. Errors are printed and the list so far is returned.
		StringBuffer sql = new StringBuffer();
		List<ManualCase> list = new ArrayList<ManualCase>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			//group为-1.则查询父用例组
			if("-1".equals(group)){
				sql.append("select group_name from allcase where name=? and project_id = ?");
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1, name);
				pstmt.setInt(2, Integer.parseInt(projectId));
				rs = pstmt.executeQuery();
				if(rs.next()){
					group=rs.getString(1);
				}
				sql.delete(0,sql.length());
			}
			
			sql.append("SELECT m.contant,m.expected_result,m.created_date,m.designer,m.auditor,m.audited_date FROM manualcase m");
			sql.append(" WHERE m.table_name=? AND m.project_id=? AND m.contant <>'' ");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, name);
			pstmt.setInt(2, Integer.parseInt(projectId));
			rs = pstmt.executeQuery();
			int i=0;
			while (rs.next()) {
				ManualCase mc = new ManualCase();
				mc.setSequence(i + 1);
				String step = rs.getString(1);
				if(!StringUtil.checkIsNull(step)){
					mc.setStep(step.replaceAll("<br>", "\r\n"));
				}
				mc.setExpectedResult(rs.getString(2));
				mc.setCreatedDate(rs.getDate(3));
				mc.setDesigner(rs.getString(4));
				mc.setAuditor(rs.getString(5));
				mc.setAuditedDate(rs.getDate(6));
				i++;
				list.add(mc);
			}
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * 保存测试用例
	 * 
	 * @param manualCases
	 *            一组手工测试用例
	 * @return 保存成功-true 保存失败-false
	 * @throws SQLException 
	 * @throws NumberFormatException 
	 */
	public boolean saveManualCaseOfCasex(List manualCases, String name, String group, Connection conn,
			String projectId) throws NumberFormatException, SQLException {
		// Replaces all steps of a case. Every manualcase row with table_name = name is deleted,
		// then the list is inserted as seq 0, 1, 2... with the current time and the designer,
		// leaving auditor and audit date NULL. The delete happens before the null check, so a null
		// list clears the steps and returns true. No commit is made here.
		Statement stmt = conn.createStatement();
		boolean res = removeManualCaseOfCase(name, "", stmt, projectId);
		stmt.close();
		if (!res) {
			return false;
		}
		StringBuffer sql = new StringBuffer();
		PreparedStatement pstmt = null;
		ManualCase mc = null;
		try {
			sql
					.append("INSERT INTO manualcase(seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date)");
			sql.append(" VALUES(?,?,?,?,?,?,?,?,NULL,NULL);");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			if(manualCases == null){
				return true;
			}
			for (int i = 0; i < manualCases.size(); i++) {
				mc = (ManualCase)manualCases.get(i);
				pstmt.setInt(1, i);
				pstmt.setString(2, mc.getStep());
				pstmt.setInt(3, Integer.parseInt(projectId));
				pstmt.setString(4, name);
				pstmt.setString(5, mc.getExpectedResult());
				pstmt.setString(6, mc.getPrecondition());
				pstmt.setTimestamp(7, StringUtil.getNow());
				pstmt.setString(8, mc.getDesigner());
				pstmt.addBatch();
			}
			int[] rs = pstmt.executeBatch();
			// An update count of 0 for any row is reported as false. Other counts pass, including
			// JDBC's SUCCESS_NO_INFO (-2).
			for (int i = 0; i < rs.length; i++) {
				if (rs[i] == 0) {
					return false;
				}
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	/**
	 * 保存测试用例
	 * 
	 * @param arr_ManualCases
	 *            一组手工测试用例
	 * @return 保存成功-true 保存失败-false
	 * @throws SQLException 
	 * @throws NumberFormatException 
	 */
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases, String name, String group, Connection conn,
			String projectId) throws NumberFormatException, SQLException {
		// Same replacement in another layout: the inserted rows are keyed by group_name and name
		// and store only seq and text.
		Statement stmt = conn.createStatement();
		boolean res = removeManualCaseOfCase(name, group, stmt, projectId);
		stmt.close();
		if (!res) {
			return false;
		}
		StringBuffer sql = new StringBuffer();
		PreparedStatement pstmt = null;
		try {
			sql.append("INSERT INTO manualcase(seq,contant,project_id,group_name,`name`) VALUES(?,?,?,?,?);");
			log.info(sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			if(arr_ManualCases == null){
				return true;
			}
			for (int i = 0; i < arr_ManualCases.size(); i++) {
				String contant = (String)arr_ManualCases.get(i);
				pstmt.setInt(1, i);
				pstmt.setString(2, contant);
				pstmt.setInt(3, Integer.parseInt(projectId));
				pstmt.setString(4, group);
				pstmt.setString(5, name);
				pstmt.addBatch();
			}
			int[] rs = pstmt.executeBatch();
			for (int i = 0; i < rs.length; i++) {
				if (rs[i] == 0) {
					return false;
				}
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Deletes by table_name = name within the project; group plays no part in the condition.
	 * Returns true whenever the statement runs; errors propagate.
	 */
	public boolean removeManualCaseOfCase(String name, String group, Statement stmt, String projectId) throws NumberFormatException, SQLException {
		String sql = "DELETE FROM manualcase WHERE table_name='" + name + "' AND project_id=" + Integer.parseInt(projectId);
		log.debug(sql);
		stmt.executeUpdate(sql);
		return true;
	}
	
	public boolean removeManualCase(int seq, String groupname, String name, Connection conn,
			String projectId){
		// Deletes one step by seq, group and name. It switches the connection to manual commit and
		// does not commit, so the delete takes effect only when the caller commits, as the wrapper
		// without a connection does.
		PreparedStatement pstmt = null;
		String delsql = null;
		try {
			delsql = "delete from manualcase where seq=? and group_name=? and name=? and project_id=?";
			log.info(delsql);
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(delsql);
			pstmt.setInt(1, seq);
			pstmt.setString(2, groupname);
			pstmt.setString(3, name);
			pstmt.setInt(4, Integer.parseInt(projectId));
			pstmt.execute();
		} catch (SQLException sqlesx) {
			sqlesx.printStackTrace();
			return false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 删除与用例关联的附件
	 * 
	 * @param path
	 * @param tableName
	 * @param stmt
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean removeRelationFile(String path,String tableName,
			Statement stmt, String projectId) throws SQLException {
		// Resolves the case's pk_id from its table name (0 when nothing matches) and removes its
		// attachments. The return value is false whether or not anything was removed.
		StringBuffer sql = new StringBuffer();
		List<String> deleteFile = new ArrayList<String>();
		int pk_id = 0;
		
		// 得到case_id
		pk_id = getCaseIdByTableName(tableName,stmt,projectId);
		// 删除文件
		removeRelationFileByCaseId(path, pk_id, stmt, projectId);
		return false;
	}
	
	private boolean removeRelationFileByCaseId(String path,int pk_id,
			Statement stmt, String projectId) throws SQLException {
		// Removes the attachments of one case. It reads the three file paths of the first
		// attachment row and deletes all type-0 attachment rows of the case. It then deletes the
		// directory named by the part of the first non-empty path before its first underscore.
		// With path "/up" and a stored name "37_plan.doc", the directory "/up/37" is emptied and
		// deleted. Only plain files inside it are removed, because File.delete on a non-empty
		// subdirectory returns false.
		StringBuffer sql = new StringBuffer();
		ResultSet rset  = null;
		List<String> deleteFile = new ArrayList<String>();
		try {
			sql.append("SELECT filepath,filepath2,filepath3 FROM allupload_file")
					.append(" where project_id =").append(Integer.parseInt(projectId))
					.append(" and fk_id =").append(pk_id).append(" and file_type=0");
			log.info("sql:" + sql.toString());
			rset = stmt.executeQuery(sql.toString());
			if(rset.next()){
				if (rset.getString(1) != null && !"".equals(rset.getString(1))){
					deleteFile.add(rset.getString(1));
				}
	
				if (rset.getString(2) != null && !"".equals(rset.getString(2))){
					deleteFile.add(rset.getString(2));
				}
				if (rset.getString(3) != null && !"".equals(rset.getString(3))){
					deleteFile.add(rset.getString(3));
				}
			}
			sql.delete(0, sql.length());
			sql.append("delete from allupload_file where project_id =")
					.append(Integer.parseInt(projectId)).append(" and fk_id =")
					.append(pk_id).append(" and file_type=0");
			stmt.execute(sql.toString());
			// 删除文件
	
			if (deleteFile.size() > 0) {
				String tmpFile = deleteFile.get(0);
				path = path + "/" + tmpFile.substring(0, tmpFile.indexOf("_"));
				File file = new File(path);
				if (file.exists()) {
					File[] filelist = file.listFiles();
					for (int i = 0; i < filelist.length; i++) {
						filelist[i].delete();
					}
					file.delete();
				}
			}
	
		} finally {
			try {
				rset.close();
			} catch (Exception ex) {
	
			}
		}
		return false;
	}
	
	private boolean removeRelationFileByCaseIdList(String path,StringBuffer pk_id,
			Statement stmt, String projectId) throws SQLException {
		// Batch form for a comma-separated pk_id list such as "12,15". Every attachment row is
		// read and then the rows are deleted. For each row, the directory comes from the last
		// non-empty of its three paths: {"12_a.png", null, "12_c.png"} uses "12_c.png" and removes
		// path/12. Returns false when it completes.
		StringBuffer sql = new StringBuffer();
		ResultSet rset  = null;
		List<String[]> deleteFile = new ArrayList<String[]>();
		try {
			sql.append("SELECT filepath,filepath2,filepath3 FROM allupload_file")
					.append(" where project_id =").append(Integer.parseInt(projectId))
					.append(" and fk_id in (").append(pk_id.toString()).append(") and file_type=0");
			log.info("sql:" + sql.toString());
			rset = stmt.executeQuery(sql.toString());
			while(rset.next()){
				String[] tmpFile = new String[3];
				if (rset.getString(1) != null && !"".equals(rset.getString(1))){
					tmpFile[0] = rset.getString(1);
				}
	
				if (rset.getString(2) != null && !"".equals(rset.getString(2))){
					tmpFile[1] = rset.getString(2);
				}
				if (rset.getString(3) != null && !"".equals(rset.getString(3))){
					tmpFile[2] = rset.getString(3);
				}
				deleteFile.add(tmpFile);
			}
			sql.delete(0, sql.length());
			sql.append("delete from allupload_file where project_id =")
					.append(Integer.parseInt(projectId)).append(" and fk_id in (")
					.append(pk_id.toString()).append(") and file_type=0");
			stmt.execute(sql.toString());
			// 删除文件
	
			if (deleteFile.size() > 0) {
				String tfile = null;
				for(String[] tmpFile:deleteFile){
					tfile = null;
					for(int i=0;i<3;i++){
						if(tmpFile[i]!=null){
							tfile =tmpFile[i];
						}
					}
					if(tfile!=null){
						String dir = path + "/" + tfile.substring(0, tfile.indexOf("_"));
						File file = new File(dir);
						if (file.exists()) {
							File[] filelist = file.listFiles();
							for (int i = 0; i < filelist.length; i++) {
								filelist[i].delete();
							}
							file.delete();
						}
					}
				}
			}
		} finally {
			try {
				rset.close();
			} catch (Exception ex) {
	
			}
		}
		return false;
	}

	public TestSet getCaseInfo(String pkId, Connection conn, String projectId) {
		// Loads a node by pk_id together with its components through a left join, taking case
		// fields from a.* and component fields from s.*. When there are several component rows,
		// each overwrites the same TestSet, so the last row wins. Without a component (empty
		// CASE_CLAZZ, such as a group or an empty case), defaults are set: type 2, blank role and
		// data, wl action 1, version "1", state 0. Returns null on any exception and an empty
		// TestSet when no row matches.
		Statement sta = null;
		ResultSet rs = null;
		TestSet set = null;
		try {
			sta=conn.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append(" select a.*,s.* from allcase as a left join allcase_set s ");
			sb.append(" on a.project_id = s.project_id and a.table_name = s.set_name ");
			sb.append(" where a.project_id = ").append(Integer.parseInt(projectId));
			sb.append(" and a.pk_id =").append(Integer.parseInt(pkId));
			rs = sta.executeQuery(sb.toString());
			
			set = new TestSet();
			log.info(sb.toString());
			while(rs.next()){
				set.setGroup(rs.getString("a.GROUP_NAME"));
				set.setName(rs.getString("a.NAME"));
				set.setVersion(rs.getString("a.VERSION"));
				set.setDescription(rs.getString("a.DESCRIPTION"));
				set.setTableName(rs.getString("a.TABLE_NAME"));
				set.setType(rs.getInt("s.CASE_TYPE"));
				String comName = rs.getString("s.CASE_CLAZZ");
				set.setSetName(rs.getString("s.SET_NAME"));
				if(comName==null||comName.equals("")){
					set.setType(2);
					set.setRole(" ");
					set.setDataName(" ");
					set.setWlAction(1);
					set.setVersion("1");
					set.setState(0);
				}else{
					set.setClazz(comName);
					set.setRole(rs.getString("s.CASE_ROLE"));
					set.setDataName(rs.getString("s.CASE_DATA"));
					set.setWlAction(rs.getInt("s.WL_ACTION"));
					set.setWlActionName(rs.getString("s.WL_CASE"));
					set.setState(rs.getInt("s.CASE_STATE"));
				}
				
			}
		} catch (Exception se) {
			se.printStackTrace();
			return null;
		} finally {
			try {
				rs.close();
				sta.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return set;
	}
	public TestSet getCaseInfoByCaseName(String caseName, Connection conn, String projectId) {
		// Looks a case up by table name, since caseName is compared with table_name. Returns null
		// when nothing matches or on error; with several matches the last row wins.
		Statement sta = null;
		ResultSet rs = null;
		TestSet set = null;
		try {
			sta=conn.createStatement();
			String sql = "select a.pk_id,a.name,a.version,a.description,a.table_name,a.fk_scene_id from allcase as a  where a.PROJECT_ID="+(Integer.parseInt(projectId))
					+" and a.table_name='"+caseName+"'";
			rs = sta.executeQuery(sql);
			log.info(sql);
			while(rs.next()){
				set = new TestSet();
				set.setPkId(rs.getInt("a.pk_id"));
				set.setName(rs.getString("a.name"));
				set.setVersion(rs.getString("a.version"));
				set.setDescription(rs.getString("a.description"));
				set.setTableName(rs.getString("a.table_name"));
				set.setFk_scene_id(rs.getInt("a.fk_scene_id"));
			}
		} catch (Exception se) {
			se.printStackTrace();
			return null;
		} finally {
			try {
				sta.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return set;
	}

	public int getCasesCount(String setName, String projectId) {
		// From here on, the overloads without a Connection borrow one from the inherited session,
		// delegate to the overload with a connection and close it in finally. This one returns the
		// delegate's count, which is 0 on SQL errors.
		Connection conn = null;
		try {
			conn = session.connection();
			return getCasesCount(setName, conn, projectId);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * There is no catch here, so runtime errors from the delegate propagate after the connection
	 * closes.
	 */
	public TestSet fillTestCase(String setName, String typeTest, TestSet set,
			String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			set = fillTestCase(setName, typeTest, set, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return set;
	}

	/**
	 * Swallows every exception; in that case the empty vector created here is returned.
	 */
	public Vector initCaseList(int id, int flag, String projectId) {
		Vector vector = new Vector();
		Connection conn = null;
		try {
			conn = session.connection();
			vector = initCaseList(id, flag, conn, projectId);
		} catch (Exception e) {
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return vector;
	}

	/**
	 * Prints exceptions and returns an empty vector in that case.
	 */
	public Vector getCaseByRqid(Vector v, Integer projectId) {
		Vector returnVector = new Vector();
		Connection conn = null;
		try {
			conn = session.connection();
			returnVector = getCaseByRqid(v, conn, projectId);
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return returnVector;
	}

	/**
	 * Prints exceptions and returns an empty map in that case.
	 */
	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(String projectId) {
		Connection conn = null;
		Map<SetTreeNode, Vector<TestSet>> groups = new LinkedHashMap<SetTreeNode, Vector<TestSet>>();
		try {
			conn = session.connection();
			groups = getAll(conn, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return groups;
	}

	public Vector<Integer> getCaseRunnerids(String tableName, String setName,
			String projectId) throws Exception {
		Connection conn = null;
		Vector<Integer> vi = new Vector<Integer>();
		try {
			conn = session.connection();
			vi = getCaseRunnerids(tableName, setName, conn, projectId);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return vi;
	}

	/**
	 * Commits after the delegate. Errors are printed and swallowed, so the caller cannot tell that
	 * an update failed.
	 */
	public void setComponentRole(String tableName, String role,
			String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			setComponentRole(tableName, role, conn, projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public Vector<Object> getAllExcept(Vector<String> vt, String projectId) {
		Connection conn = null;
		Vector<Object> cases = new Vector<Object>();
		try {
			conn = session.connection();
			cases = getAllExcept(vt, conn, projectId);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return cases;
	}

	/**
	 * Turns autocommit off before delegating. The three-argument addGroup commits and closes this
	 * connection itself.
	 */
	@Override
	public boolean addGroup(String group, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			addGroup(group, conn, projectId);
			conn.commit();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	@Override
	public void addLeaf(String group, String name, String table, String projectId) {
		Connection conn = null;
		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			addLeaf(group, name, table, conn, projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs the insert, the dependency rows, the refresh helpers and the addCaseData call in one
	 * transaction: commit on success, rollback and rethrow on failure.
	 */
	public void addComponentToCase(TestSet set, ComponentTreeNode tcase,
			String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			addComponentToCase(set, tcase, conn, projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
			throw e;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same transaction pattern. ret becomes false only on the path that rethrows, so a normal
	 * return carries the delegate's value.
	 */
	public boolean updateComponentInCase(TestSet set,
			ComponentTreeNode oldComp, ComponentTreeNode newComp,
			String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = updateComponentInCase(set, oldComp, newComp, conn, projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
			throw e;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * The delegate catches its own errors and rolls back; this commit then applies whatever it
	 * left in place.
	 */
	public boolean removeComponentInCase(TestSet set, AbstractCase ac,
			String projectId) {
		boolean result = false;
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			result = removeComponentInCase(set, ac, conn, projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public ArrayList getManualCase(String name, String group, String projectId) {
		Connection conn = null;
		ArrayList arr_rtn = new ArrayList();
		try {
			conn = session.connection();
			arr_rtn = getManualCase(name, group, conn, projectId);
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return arr_rtn;
	}

	/**
	 * Deletes the steps first on a separate connection through the private helper. The connection
	 * overload then deletes them again and inserts the new list. Only an exception makes this
	 * method return false.
	 */
	public boolean saveManualCaseOfCase(ArrayList arr_ManualCases, String name,
			String group, String projectId) {
		boolean res = removeManualCaseOfCase(name, group, projectId);
		if (!res) {
			return false;
		}
		Connection conn = null;
		try {
			conn = session.connection();
			saveManualCaseOfCase(arr_ManualCases, name, group, conn, projectId);
		} catch (Exception se) {
			se.printStackTrace();
			return false;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Opens its own connection and statement for the delete and returns false on any exception.
	 */
	private boolean removeManualCaseOfCase(String name, String group, String projectId) {
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			removeManualCaseOfCase(name, group, stmt, projectId);
		} catch (Exception se) {
			se.printStackTrace();
			return false;
		} finally {
			try {
				stmt.close();
				conn.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Commits the delete made by the connection overload, which had switched off autocommit.
	 */
	public boolean removeManualCase(int seq, String groupname, String name,
			String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			removeManualCase(seq, groupname, name, conn, projectId);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
			}
		}
		return true;
	}

	public ComponentTreeNode returnComponentDep(TestSet set, String caseName,
			Connection conn, String projectId) {
		// Reads the first component row named caseName in the set's table and returns its name,
		// class, wl action and role, or null when nothing matches. The finally block closes the
		// caller's connection too, so the caller must not reuse it.
		ComponentTreeNode node = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select * from " + set.getTypeTest()
					+ " where case_name=? and set_Name =? and project_Id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseName);
			pstmt.setString(2, set.getSetName());
			pstmt.setInt(3, Integer.parseInt(projectId));
			log.info(sql);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				node = new ComponentTreeNode();
				node.setName(rset.getString("CASE_NAME"));
				node.setClazz(rset.getString("CASE_CLAZZ"));
				node.setWlAction(rset.getInt("WL_ACTION"));
				node.setRole(rset.getString("CASE_ROLE"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				rset.close();
				pstmt.close();
				conn.close();
			} catch (SQLException e) {
			}
		}
		return node;
	}

	/**
	 * Returns the group_name of the group row (table_name NULL) named groupname, which is its
	 * parent's name, or null.
	 */
	public String getCaseParentByName(String groupname, Connection conn,
			String projectid) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "select group_name from allcase where name = ? and project_Id = ? and table_name is null";
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, groupname);
		pstmt.setInt(2, Integer.parseInt(projectid));
		rset = pstmt.executeQuery();
		if (rset.next()) {
			return rset.getString(1);
		}
		return null;
	}

	/**
	 * Returns the pk_id of the case with this table name, or 0 when none exists. The caller's
	 * statement stays open for further use.
	 */
	public Integer getCaseIdByTableName(String tableName, Statement stmt,
			String projectid) throws SQLException {
		ResultSet rset = null;
		Integer id = 0;
		String sql = "select pk_id from allcase where project_Id = "
				+ Integer.parseInt(projectid) + " and table_name = '"
				+ tableName + "'";
		rset = stmt.executeQuery(sql);
		if (rset.next()) {
			id = rset.getInt(1);
		}
		rset.close();
		return id;
	}

	public String getCaseNameByTableName(String tableName, Connection conn,
			String projectid) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "select name from allcase where project_Id = ? and table_name = ?";
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, Integer.parseInt(projectid));
		pstmt.setString(2, tableName);
		rset = pstmt.executeQuery();
		if (rset.next()) {
			return rset.getString(1);
		}
		return null;
	}

	/**
	 * Only case rows qualify (table_Name not null). Returns [group_name, name, table_name], or
	 * null when nothing matches.
	 */
	public String[] getCaseInfoById(int pk_Id, Connection conn, String projectid)
			throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String[] returnInfo = null;
		String sql = "select group_Name,name,table_name from allcase where project_Id = ? and pk_Id = ? and table_Name is not null";
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, Integer.parseInt(projectid));
		pstmt.setInt(2, pk_Id);
		rset = pstmt.executeQuery();
		if (rset.next()) {
			returnInfo = new String[3];
			returnInfo[0] = rset.getString(1);
			returnInfo[1] = rset.getString(2);
			returnInfo[2] = rset.getString(3);
			return returnInfo;
		}
		return null;
	}

	/**
	 * Removes the requirement links that match both the case's table name and its name. No commit
	 * is made here.
	 */
	public void deleteReqRelationDeletedCase(String tableName, String name,
			Connection conn, String projectId) throws SQLException {
		Statement stmt = null;
		String sqlstr = "delete from requirement_case where projectId = "
				+ Integer.parseInt(projectId) + " and caseTableName='"
				+ tableName + "' and caseName='" + name + "'";
		stmt = conn.createStatement();
		stmt.execute(sqlstr);
		stmt.close();
	}

	/**
	 * Stamps the auditing state, the auditor and the current local time, as "yyyy-MM-dd HH:mm:ss"
	 * text, on the case row with this table name.
	 */
	public void AuditingCase(String state, String operator, String setName,
			Connection conn, String projectid) throws Exception {
		PreparedStatement pstmt = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sqlstr = "update allcase set auditing_state =?,AUDITING_TIME=?,auditor=? where table_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, state);
		pstmt.setString(2, sdf.format(new Date()));
		pstmt.setString(3, operator);
		pstmt.setString(4, setName);
		pstmt.setInt(5, Integer.parseInt(projectid));
		pstmt.execute();
		pstmt.close();
	}

	/**
	 * True when the case's auditing_state is "1" or "2". A table name with no row reads as "" and
	 * gives false.
	 */
	public boolean caseIsAudited(String tableName, Connection conn,
			String projectId) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sqlstr = "select auditing_state from allcase where table_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, tableName);
		pstmt.setInt(2, Integer.parseInt(projectId));
		rset = pstmt.executeQuery();
		String auditing_state = "";
		if (rset.next()) {
			auditing_state = rset.getString(1);
		}
		if (auditing_state.equals("1") || auditing_state.equals("2")) {
			flag = true;
		}
		rset.close();
		pstmt.close();
		return flag;
	}

	/**
	 * Stores the precondition on the case row, where getManualCaseForPrecondition1 reads it back.
	 */
	public void updatePrecondition(String precondition, String tableName,
			Connection conn, String projectId) throws Exception {
		PreparedStatement pstmt = null;
		String sqlstr = "update allcase set precondition =? where table_name=? and project_Id = ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, precondition);
		pstmt.setString(2, tableName);
		pstmt.setInt(3, Integer.parseInt(projectId));
		pstmt.execute();
		pstmt.close();
	}

	public void addGroupList(RequirementTreeNode node, Connection conn,
			String projectId) throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			addGroupBach(conn, stmt, node, projectId);
			stmt.executeBatch();
		} finally {
			stmt.close();
		}
	}

	private void addGroupBach(Connection conn, Statement pst,
			RequirementTreeNode node, String projectId) throws SQLException {
	}

	// 只保留在用例表中已存在的名称
	public void getExitNodeByReqName(List<String> returnNames, Connection conn,
			String projectId) throws SQLException {
		// Narrows returnNames in place to the names that exist in the case table: [A, B, C] with
		// only A and C stored becomes [A, C], in the order the database returns them. The list is
		// emptied only after the query has run, because its names build the IN clause.
		StringBuffer sb = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			sb.append("select name from allcase where ").append("project_Id=")
					.append(Integer.parseInt(projectId)).append(" and name in(");
			for (String name : returnNames) {
				sb.append("'").append(name).append("',");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
			pstmt = conn.prepareStatement(sb.toString());
			rset = pstmt.executeQuery();
			returnNames.removeAll(returnNames);
			while (rset.next()) {
				returnNames.add(rset.getString(1));
			}
		} finally {
			rset.close();
			pstmt.close();
		}
	}

	/**
	 * 批量删除选中的用例，存在与角色绑定的用例时不删除并返回这些用例名称
	 */
	public String deleteAllSelectedCase(String path, String tableNames,
			Connection conn, String projectId) throws SQLException {
		// tableNames is inserted verbatim into the IN clauses, so it must already be a quoted,
		// comma-separated list such as 't1','t2'. The connection is switched to manual commit, and
		// role bindings are checked before anything is deleted. If any case is bound, the names
		// come back as "c1 ; c2 ; " with nothing deleted or committed. Otherwise the attachments
		// and all rows of the cases are deleted, the transaction is committed and null is
		// returned.
		Statement stmt = null;
		ResultSet rset = null;
		List<Integer> pkids = new ArrayList<Integer>();
		StringBuffer sb = new StringBuffer();
		try {
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			Map roleMap = getCaseRoleMap(stmt, projectId);
			String sqlstr = "select pk_id,name from " + allTableName
					+ " where project_id=" + Integer.parseInt(projectId)
					+ " and table_name in (" + tableNames
					+ ") and project_Id = " + Integer.parseInt(projectId);
			rset = stmt.executeQuery(sqlstr);
			while (rset.next()) {
				if (roleMap.get(rset.getString(2)) != null) {
					sb.append(rset.getString(2)).append(" ; ");
					continue;
				}
				pkids.add(rset.getInt(1));
			}
			if (sb.length() > 0) {
				return sb.toString();
			}
			// Attachment removal starts only after the loop has finished reading rset. It runs new
			// queries on the same Statement, which would close that result set.
			for (Integer pkId : pkids) {
				removeRelationFileByCaseId(path, pkId, stmt, projectId);
			}
			String sqlstr1 = "delete from " + allTableName + " where project_id="
					+ Integer.parseInt(projectId) + " and table_name in ("
					+ tableNames + ") and project_Id = "
					+ Integer.parseInt(projectId);
			stmt.execute(sqlstr1);
			sqlstr1 = "delete from " + allTableName
					+ "_set_dep where set_name in (" + tableNames
					+ ") and project_Id = " + Integer.parseInt(projectId);
			stmt.execute(sqlstr1);
			sqlstr1 = "delete from " + allTableName
					+ "_set_io where set_name in (" + tableNames
					+ ") and project_Id = " + Integer.parseInt(projectId);
			stmt.execute(sqlstr1);
			sqlstr1 = "delete from " + allTableName
					+ "_set where set_name in (" + tableNames
					+ ") and project_Id = " + Integer.parseInt(projectId);
			stmt.execute(sqlstr1);
			sqlstr1 = "delete from manualcase where table_name in ("
					+ tableNames + ") and project_id="
					+ Integer.parseInt(projectId);
			stmt.execute(sqlstr1);
			conn.commit();
			return null;
		} finally {
			if (rset != null) {
				rset.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	public void updateRqid(String tablename, String casename, int id,Connection conn,String projectid) {
	}

	public boolean updateReqStatus(Connection conn, String projectid,
			String reqid) {
		return false;
	}

	public boolean checkRunName(String runName, String projectId, Connection conn) throws Exception {
		return false;
	}

	public void saveSetSequence(String[] ob, String setName, Connection conn, String projectId) throws SQLException{
	
	}
	public boolean deleteCaseByRq(String tableName, String projectid, int reqid, Connection conn) {
		return false;
	}

	public Map getCaseAllData(Connection conn, String setName, int projectId)throws Exception{
		return null;
	}
	public void setDatabase(Integer projectId) {
	}

	@Override
	public List<AbstractCase> getCaseDepends(TestSet set, String caseName, ITestCaseDAO.DEP_TYPE depType, String projectid){
		return null;
	}

	public void updateRqid(String tablename, String casename, int id, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			updateRqid(tablename, casename, id, conn, projectId);
			conn.commit();
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Commits the rqid reset made by the connection overload.
	 */
	public void deleteRqid(String casename, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			deleteRqid(casename, conn, projectId);
			conn.commit();
		} catch (Exception se) {
			se.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

	public void addUserToAuditing(String[] users, int caseId, java.sql.Date date, int userId,Connection conn,int projectId) throws SQLException {
		// Assigns reviewers to a case. One key per entry of users is drawn from sysdao before any
		// insert. Each non-empty entry gets a review row with status 0, the deadline and the
		// assigner's id as text. Finally the case's auditing_state is set to 1, which
		// caseIsAudited and getSelectNode treat as audited. Users ["3", "", "8"] draw three keys
		// and insert two rows, keyed by the first and third. No commit is made here.
		ResultSet rset = null;
		// 为每个审核人获取 tc_allcase_review 的主键序号
		int[] indexs = new int[users.length];
		for(int i=0;i<users.length;i++){
			indexs[i] =sysdao.increasePropertyIndex("tc_allcase_review", ""+projectId, conn);
		}
		PreparedStatement pstmt = conn.prepareStatement("insert into tc_allcase_review (pk_id,fk_case_id,project_id,reviewer,status,review_deadline,default1) values (?,?,?,?,?,?,?)");
		for(int i=0;i<users.length;i++){
			if(!"".equals(users[i])){
				pstmt.setInt(1, indexs[i]);
				pstmt.setInt(2, caseId);
				pstmt.setInt(3, projectId);
				pstmt.setInt(4, Integer.parseInt(users[i]));
				pstmt.setInt(5, 0);
				pstmt.setDate(6, date);
				pstmt.setString(7, ""+userId);
				pstmt.addBatch();
			}
		}
		pstmt.executeBatch();
		pstmt = conn.prepareStatement("update allcase set auditing_state = ? where pk_id = ? and project_Id = ?");
		pstmt.setInt(1, 1);
		pstmt.setInt(2, caseId);
		pstmt.setInt(3, projectId);
		pstmt.execute();
	}

	public Map<String,String> getAuditedUsers(int caseId, Connection conn, int projectId) throws SQLException {
		// Returns the distinct user names of the case's reviewers as map keys with empty values. A
		// reviewer with no user_table row contributes a null key.
		Map<String,String> map = new HashMap<String,String>();
		ResultSet rset = null;
		String sqlstr = "SELECT distinct username FROM tc_allcase_review t left join user_table u on t.reviewer = u.id where t.fk_case_id = ? and project_id = ?";
		PreparedStatement pstmt = conn.prepareStatement(sqlstr);
		pstmt.setInt(1, caseId);
		pstmt.setInt(2, projectId);
		rset = pstmt.executeQuery();
		while(rset.next()){
			map.put(rset.getString(1), "");
		}
		rset.close();
		pstmt.close();
		return map;
	}

	public boolean copySetDepend(String targetName, String name2, Connection conn, String projectId) throws Exception{
		return false;
	}

	public boolean copySetIO(String targetName, String name2, Connection conn, String projectId)throws Exception {
		return false;
	}

}
