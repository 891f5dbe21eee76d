package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IComponentDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javolution.util.FastList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class CaseSceneExtDAO extends UserInfoDAO implements ICaseSceneDAO {
	/**
	 * Case-data lookup used only by queryColumnsValue, which calls setDatabase on it before each
	 * getCaseAllData.
	 */
	private final ITestCaseDAO tcdao = DSDAOFactory.getInstance().getTestCaseDAO();
	/**
	 * Component lookup; each use first calls comdao.setDatabase(projectId) and then getScriptData.
	 * Its Vector entries are read here as String arrays, with the field name at index 0, the value
	 * used as default component data at index 1 and a description at index 3.
	 */
	protected final IComponentDAO comdao = DSDAOFactory.getInstance().getComponentDAO();
	Logger log = Logger.getLogger(CaseSceneExtDAO.class);
	/**
	 * Key generator: increaseTranIndex yields one new id for a table, and increaseTranLenIndex
	 * reserves a run of ids whose first value is returned and then counted up by the callers. For
	 * example, a reservation of 3 starting at 40 is used as 40, 41 and 42.
	 */
	protected ISystemDAO syDao = FlexDAOFactory.getInstance().getSystemDAO();

	/**
	 * Callers take the JDBC connection of this session with session.connection() and later release
	 * both through closeSession.
	 */
	@Override
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Closes the connection before the session, printing rather than rethrowing a close failure;
	 * either argument may be null. Result sets and statements are not touched here, so callers
	 * close those first.
	 */
	protected void closeSession(Connection conn, Session session) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (session != null)
			session.close();
	}

	/**
	 * Lists the scenes of one requirement as JSON objects and, as a side effect, writes each
	 * scene's stored image under path through downLoadSceneImage. targetSource and fileName come
	 * from the row as it was selected, so a path that downLoadSceneImage stores during this call
	 * only shows up in a later call. On SQLException the rows read so far are returned.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public List queryReqSceneByReqId(int projectId, int reqId, String path) {
		JSONArray list = new JSONArray();
		JSONObject map = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = openSession();
		Connection conn = null;
		try {
			String database = setDatabase(projectId);
			conn = session.connection();
			// projectId and reqId are ints, so inlining them only ever yields digits; the schema
			// prefix is whatever setDatabase returns for the project.
			String sql = new StringBuilder(" select pk_id,scene_name,scene_desc,scene_RBT, ").append(
					" scene_Complexity,target_source,file_name,master,created_user").append(",created_date,sceneimg from  ").append(database)
					.append(".tc_req_scene").append(" where project_id= ").append(projectId).append(" and fk_req_id=")
					.append(reqId).toString();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				map = new JSONObject();
				map.put("sceneId", rs.getString("pk_id"));
				map.put("sceneName", rs.getString("scene_name"));
				map.put("sceneDesc", rs.getString("scene_desc"));
				map.put("sceneRBT", rs.getString("scene_RBT"));
				map.put("sceneComplexity", rs.getString("scene_Complexity"));
				Blob blob = rs.getBlob("sceneimg");
				// Runs once per row, before the remaining columns are read. The scene id is parsed
				// from the pk_id text, and a NumberFormatException from that parse is not caught
				// by the SQLException handler.
				downLoadSceneImage(map.get("sceneName").toString(), blob, path, Integer.parseInt(map.get("sceneId").toString()),projectId);
				map.put("targetSource", rs.getString("target_source"));

				map.put("fileName", rs.getString("file_name"));
				map.put("master", rs.getString("master"));
				map.put("createdUser", rs.getString("created_user"));
				java.sql.Date createdDate = rs.getDate("created_date");
				// created_date is expected to be non-null here; java.sql.Date.toString gives the
				// yyyy-mm-dd form.
				map.put("createdDate", createdDate.toString());
				list.add(map);
			}
			return list;
		} catch (SQLException e) {
			log.error(new StringBuilder(" queryReqSceneByReqId ").append(e.getMessage()).toString());
			e.printStackTrace();
			return list;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}

			// Runs on both the normal and the error path, after the result set and statement are
			// closed.
			closeSession(conn, session);
		}
	}
	public void downLoadSceneImage(String sceneName,Blob blob,String imgPath ,int sceneId,int projectId) {
		Session session = openSession();
		Connection conn = session.connection();
		String target_source = new StringBuilder("\\uploadfile\\scene_file\\").append(String.valueOf(projectId)).append(String.valueOf(sceneId)).append(sceneName).toString();
		String file_name = new StringBuilder(String.valueOf(sceneName)).append(".png").toString();
		try {
			File file = null;
			// A scene without an image leaves both the disk and the row untouched.
			if(blob==null){
				return;
			}
			InputStream is= blob.getBinaryStream();
			file = new File(new StringBuilder(String.valueOf(imgPath)).append(target_source).toString());
			// An existing directory is taken to mean the image was already written, so nothing is
			// copied or updated. The check is on the directory, not on the png file.
			if (file.exists()) {
				return;
			}
			// mkdirs creates the directory named by target_source together with any missing
			// parents.
			file.mkdirs();
			file = new File(new StringBuilder(String.valueOf(imgPath)).append(target_source).append("\\").append(file_name).toString());
			FileOutputStream fos = new FileOutputStream(file);
			byte bits[] = new byte[1024];
			int len = 0;
			// Copies the blob in 1024-byte chunks until read returns -1.
			while((len=is.read(bits))!=-1){
				fos.write(bits, 0, len);
			}
			is.close();
			fos.flush();
			fos.close();
			
			String sql = new StringBuilder("update ").append(setDatabase(projectId)).append(".tc_req_scene set target_source = ? , file_name = ? where project_id = ? and pk_id = ?").toString();
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, target_source.replace("\\", "/"));
			ps.setString(2, file_name);
			ps.setInt(3, projectId);
			ps.setInt(4, sceneId);
			ps.executeUpdate();
			conn.commit();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports whether a scene name is already taken within the same project and requirement. When
	 * sceneId is present the scene itself is excluded, so saving an edited scene under its own
	 * name returns false. All values are bound as text through String.valueOf; an SQLException
	 * yields false.
	 */
	public Boolean querySceneName(JSONObject param) {
		boolean result = false;
		PreparedStatement stmt = null;
	    ResultSet rs = null;
	    Session session = openSession();
		Connection conn = null;
		try {
			String database = setDatabase(param.getInt("projectId"));
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(new StringBuilder(" select count(*) flag from ").append(database).append(".tc_req_scene ").toString());
			sbSQL.append(" where project_id= ?");
			sbSQL.append(" and fk_req_id = ?");
			// A missing or empty sceneId means a new scene, and only then is the pk_id exclusion
			// left out.
			boolean hasSceneId = !(null == param.get("sceneId") || "".equals(param.get("sceneId")));
			if (hasSceneId) {
				sbSQL.append(" and pk_id != ?");
			}
			sbSQL.append(" and scene_name = ?");
			stmt = conn.prepareStatement(sbSQL.toString());
			// The running index keeps the placeholders aligned whether or not the pk_id clause was
			// added: the name is parameter 3 without it and parameter 4 with it.
			int index = 1;
			stmt.setString(index++, String.valueOf(param.get("projectId")));
			stmt.setString(index++, String.valueOf(param.get("reqId")));
			if (hasSceneId) {
				stmt.setString(index++, String.valueOf(param.get("sceneId")));
			}
			stmt.setString(index, String.valueOf(param.get("sceneName")));
			rs = stmt.executeQuery();
			if (rs.next()) {
				int flag = rs.getInt("flag");
				if (flag > 0) result = true;
			}
		} catch (SQLException e) {
			log.error(new StringBuilder(" querySceneName ").append(e.getMessage()).toString());
			e.printStackTrace();
		} finally {

			closeSession(rs, stmt, conn, session);
		}
		return result;
	}

	/**
	 * Finds the scenes of a project whose requirement joins on rqid, narrowed by an optional name
	 * fragment and an optional list of requirement ids, and returns them as id, label and rbt
	 * objects. Optional values go into sqlParams in the order their placeholders were appended:
	 * the LIKE pattern first, then one entry per requirement id.
	 */
	@Override
	public JSONArray querySceneByReq(JSONObject param, int projectId) {
		JSONArray list = new JSONArray();
		Statement stmt = null;
		ResultSet rs = null;
		JSONArray jsonArray = null;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			StringBuffer sbSQL = new StringBuffer();
			String database = setDatabase(projectId);
			sbSQL.append(new StringBuilder(" select pk_id,scene_name,scene_RBT from ").append(database)
					.append(".requirement rq,").append(database).append(".tc_req_scene rs ").toString());
			sbSQL.append(" where rq.project_id = rs.project_id and rq.rqid = rs.fk_req_id ");
			sbSQL.append(new StringBuilder(" and rq.project_id = ").append(projectId).toString());
			List<String> sqlParams = new ArrayList<String>();
			Object sceneName = param.get("sceneName");
			if (null != sceneName) {
				sceneName = param.getString("sceneName");
				// The fragment is wrapped in % on both sides, so sceneName abc matches xabcy.
				sbSQL.append(" and rs.scene_name like ?");
				sqlParams.add(new StringBuilder("%").append(sceneName).append("%").toString());
			}
			Object reqObj = param.get("detail");
			if (reqObj != null) {
				sbSQL.append(" and rq.RQID in (");
				// detail is read as a JSON array of objects, each carrying a requirement id under
				// the key id.
				jsonArray = JSONArray.fromObject(param.get("detail"));
				Iterator<JSONObject> it = jsonArray.iterator();
				while (it.hasNext()) {
					JSONObject jsonObj = it.next();
					String reqId = jsonObj.getString("id");
					sbSQL.append("?,");
					sqlParams.add(reqId);
				}
				// Removes the comma after the last ?, which assumes at least one id was appended.
				// With ids 4 and 9 the clause reads rq.RQID in (?,?).
				sbSQL.deleteCharAt(sbSQL.length() - 1);
				sbSQL.append(")");
			}
			PreparedStatement ps = conn.prepareStatement(sbSQL.toString());
			stmt = ps;
			for (int i = 0; i < sqlParams.size(); i++) {
				ps.setString(i + 1, sqlParams.get(i));
			}
			rs = ps.executeQuery();

			// Logged after execution, so the statement text appears only when the query succeeded.
			log.info(new StringBuilder(" querySceneByReq ").append(sbSQL.toString()).toString());

			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rs.getString("pk_id"));
				json.put("label", rs.getString("scene_name"));
				json.put("rbt", rs.getString("scene_RBT"));
				list.add(json);
			}
			return list;
		} catch (SQLException e) {
			log.error(new StringBuilder(" querySceneByReq ").append(e.getMessage()).toString());
			e.printStackTrace();
			return list;
		} finally {
			try {
				if (rs != null)
					rs.close();

				if (stmt != null)
					stmt.close();

			} catch (SQLException e) {

				e.printStackTrace();
			}

			closeSession(conn, session);
		}
	}
	/**
	 * Selects cases from the scenes listed in sceneDetail according to param type, which
	 * queryCaseByCondition sets. Type 1 returns all cases matching a name, 2 the highest-RBT share
	 * of all listed scenes together, 5 the single highest-RBT case of each scene, and 6 the
	 * highest-RBT share of each scene. rbtMap drives the final query. It stays empty, and so does
	 * the result, when sceneDetail is absent or the type is none of these. Key -1 marks the
	 * single-query types; otherwise scene ids map to per-scene limits.
	 */
	@Override
	public List queryCaseByScene(JSONObject param, int projectId) {
		List list = new JSONArray();
		Statement stmt = null;
		ResultSet rs = null;
		Session session = openSession();
		Connection conn = null;
		Map rbtMap = new HashMap();
		JSONArray jsonArray = null;
		List<String> sqlParams = new ArrayList<String>();
		try {
			conn = session.connection();
			String database = setDatabase(projectId);
			String SQL = null;
			if (null != param.get("sceneDetail")) {
				jsonArray = JSONArray.fromObject(param.get("sceneDetail"));
				// Any other value, including 3 and 4, leaves SQL null and rbtMap empty, so the
				// method returns an empty list.
				int type = param.getInt("type");
				switch (type) {
				case 1:
					// 场景中所有的用例
					StringBuffer sbSQL = new StringBuffer();
					sbSQL.append(new StringBuilder("select  pk_id,name,table_name,fk_scene_id,case_rbt from ").append(database).append(
							".allcase where project_id =").toString()).append(projectId);
					sbSQL.append(" and name like ? and fk_scene_id in (");
					// A missing caseName is appended as the text null, so the pattern then only
					// matches names containing null.
					sqlParams.add(new StringBuilder("%").append(param.get("caseName")).append("%").toString());
					Iterator<JSONObject> it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject jsonObj = it.next();
						int sceneId = jsonObj.getInt("sceneId");
						// Scene ids are read with getInt, so only integers reach the inlined IN
						// list.
						sbSQL.append(new StringBuilder(String.valueOf(sceneId)).append(",").toString());
					}
					// Strips the comma after the last id; at least one scene entry is assumed.
					sbSQL.deleteCharAt(sbSQL.length() - 1);
					sbSQL.append(")");
					SQL = sbSQL.toString();
					// The value 1 is only a marker: the -1 key makes rbtMap non-empty so the query
					// below runs.
					rbtMap.put(-1, 1);
					break;
				case 2:
					// 场景 占比RBT 用例
					sbSQL = new StringBuffer();
					StringBuffer sceneSb = new StringBuffer();
					sbSQL.append(new StringBuilder("select count(*) count from ").append(database).append(".allcase where project_id =").toString())
							.append(projectId);
					sbSQL.append(" and fk_scene_id in (");
					it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject jsonObj = it.next();
						int sceneId = jsonObj.getInt("sceneId");
						sceneSb.append(new StringBuilder(String.valueOf(sceneId)).append(",").toString());
					}
					sceneSb.deleteCharAt(sceneSb.length() - 1);
					sbSQL.append(sceneSb).append(")");
					log.info(new StringBuilder(" queryCaseCountByScene ").append(sbSQL.toString()).toString());
					stmt = conn.createStatement();
					rs = stmt.executeQuery(sbSQL.toString());
					// count is declared here but is in scope for the whole switch block; case 6
					// assigns it before each read.
					int count = 0;
					if (rs.next()) {
						// The limit is rbtTotal times the case count of all listed scenes,
						// truncated: rbtTotal 0.5 with 9 cases gives 4.5 and then 4.
						BigDecimal bd = new BigDecimal(param.getDouble("rbtTotal") * rs.getInt(1));
						bd = bd.setScale(0, BigDecimal.ROUND_DOWN);
						count = bd.intValue();
					}
					// A share that truncates to 0, such as 0.05 of 10 cases, still returns one
					// case.
					if (count == 0)
						count = 1;
					sbSQL = null;
					SQL = new StringBuilder("select pk_id,name,table_name,fk_scene_id,case_rbt from ").append(database).append(
							".allcase where project_id=").append(projectId).append("  and fk_scene_id in (").append(
							sceneSb.toString()).append(")").toString();
					if (param.get("caseName") != null) {
						SQL = SQL.concat(" and name like ?");
						sqlParams.add(new StringBuilder("%").append(param.getString("caseName")).append("%").toString());
					}
					// The limit follows the optional name filter, so cases are ranked by case_RBT
					// after filtering.
					SQL = SQL.concat(new StringBuilder(" order by case_RBT desc limit ").append(count).toString());
					rbtMap.put(-1, count);
					break;
				case 5:
					it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject jsonObj = it.next();
						int sceneId = jsonObj.getInt("sceneId");
						// A limit of 1 per scene makes checkSQL return the top case_RBT row of
						// each listed scene.
						rbtMap.put(sceneId, 1);
					}
					SQL = checkSQL(rbtMap, param.get("caseName"), projectId);
					// checkSQL puts one LIKE placeholder into every union part, so the pattern is
					// added once per rbtMap entry.
					if (param.get("caseName") != null) {
						for (int k = 0; k < rbtMap.size(); k++) {
							sqlParams.add(new StringBuilder("%").append(param.get("caseName").toString()).append("%").toString());
						}
					}
					break;
				case 6:
					// 场景 占比RBT 用例
					sbSQL = new StringBuffer();
					sbSQL.append(new StringBuilder("select count(*) count,fk_scene_id from ").append(database).append(".allcase where project_id =").toString())
							.append(projectId);
					sbSQL.append(" and fk_scene_id in (");
					it = jsonArray.iterator();
					while (it.hasNext()) {
						JSONObject jsonObj = it.next();
						int sceneId = jsonObj.getInt("sceneId");
						sbSQL.append(new StringBuilder(String.valueOf(sceneId)).append(",").toString());
					}
					sbSQL.deleteCharAt(sbSQL.length() - 1);
					// Grouping by scene yields one count per scene that has cases; scenes without
					// cases get no row and therefore no union part.
					sbSQL.append(") group by fk_scene_id");
					log.info(new StringBuilder(" queryCaseCountByScene ").append(sbSQL.toString()).toString());
					stmt = conn.createStatement();
					rs = stmt.executeQuery(sbSQL.toString());
					while (rs.next()) {
						if (rs.getInt(1) > 0) {
							// Per-scene limit: rbtTotal 0.5 and 9 cases in scene 7 gives a limit
							// of 4 for scene 7, and the limit is never below 1.
							BigDecimal bd = new BigDecimal(param.getDouble("rbtTotal") * rs.getInt(1));
							bd = bd.setScale(0, BigDecimal.ROUND_DOWN);
							count = bd.intValue();
							if (count == 0)
								count = 1;
							rbtMap.put(rs.getInt(2), count);
						}
					}
					sbSQL = null;
					SQL = checkSQL(rbtMap, param.get("caseName"), projectId);
					if (param.get("caseName") != null) {
						for (int k = 0; k < rbtMap.size(); k++) {
							sqlParams.add(new StringBuilder("%").append(param.get("caseName").toString()).append("%").toString());
						}
					}
					break;
				}
			}
			// Skipped when no type filled rbtMap, so the list comes back empty without a query.
			if (rbtMap.size() > 0) {
				log.info(new StringBuilder(" queryCaseByScene ").append(SQL).toString());
				PreparedStatement ps = conn.prepareStatement(SQL);
				stmt = ps;
				for (int i = 0; i < sqlParams.size(); i++) {
					ps.setString(i + 1, sqlParams.get(i));
				}
				rs = ps.executeQuery();

				// Each row becomes a plain HashMap with caseId as an int and the other three
				// values as text. The label case_RBT finds the case_rbt column because JDBC label
				// lookup ignores case.
				while (rs.next()) {
					Map map = new HashMap();
					map.put("caseId", rs.getInt("pk_id"));
					map.put("tblName", rs.getString("table_name"));
					map.put("caseName", rs.getString("name"));
					map.put("caseRBT", rs.getString("case_RBT"));
					list.add(map);
				}
			}
			return list;
		} catch (SQLException e) {
			log.error(new StringBuilder(" queryCaseByScene ").append(e.getMessage()).toString());
			e.printStackTrace();
			return list;
		} finally {
			try {
				if (rs != null)
					rs.close();

				if (stmt != null)
					stmt.close();

			} catch (SQLException e) {

				e.printStackTrace();
			}

			closeSession(conn, session);
		}
	}


	/**
	 * Chooses a search mode from which of caseName, rbtTotal and coverage are present, stores it
	 * as type in param for queryCaseByScene, and dispatches. caseName alone gives 1, and rbtTotal
	 * without coverage gives 2 whatever caseName is. Coverage 0 or 1 without rbtTotal gives 3 or
	 * 4, and coverage 0 or 1 with rbtTotal gives 5 or 6. Any other combination, such as no keys at
	 * all or coverage 2, stays 0 and returns an empty array.
	 */
	@Override
	public List queryCaseByCondition(JSONObject param, int projectId) {
		List list = null;
		int project = Integer.valueOf(projectId).intValue();
		String caseName = null;
		String rbtTotal = null;
		String coverage = null;
		int nextAction = 0;

		if (param.get("caseName") != null && param.get("coverage") == null && param.get("rbtTotal") == null) {
			caseName = param.getString("caseName");
			nextAction = 1;
		}
		if (param.get("coverage") == null && param.get("rbtTotal") != null) {
			rbtTotal = param.getString("rbtTotal");
			nextAction = 2;
		}
		if (param.get("coverage") != null && param.get("rbtTotal") == null) {
			coverage = param.getString("coverage");
			if (coverage.equals("0"))
				nextAction = 3;
			else if (coverage.equals("1"))
				nextAction = 4;
		}
		if (param.get("coverage") != null && param.get("rbtTotal") != null) {
			rbtTotal = param.getString("rbtTotal");
			coverage = param.getString("coverage");
			if (coverage.equals("0"))
				nextAction = 5;
			else if (coverage.equals("1"))
				nextAction = 6;
		}
		// param is changed in place; queryCaseByScene reads this value back to pick its branch.
		param.put("type", nextAction);
		switch (nextAction) {
		case 0:
			list = new JSONArray();
			break;
		case 1:
			list = queryCaseByScene(param, project);
			break;
		case 2:
			list = queryCaseByScene(param, project);
			break;
		case 3:
			list = queryOneCaseByCoverage(param, projectId);
			break;
		case 4:
			list = queryCaseByCoverage(param, projectId);
			break;
		case 5:
			list = queryCaseByScene(param, projectId);
			break;
		case 6:
			list = queryCaseByScene(param, project);
			break;
		}
		return list;
	}
	

	/**
	 * 单条覆盖率
	 * 
	 * @param param
	 * @param projectId
	 * @return
	 */
	@Override
	public List queryOneCaseByCoverage(JSONObject param, int projectId) {
		// Lists the cases linked to the chosen scenes through tc_scene_case, which has no schema
		// prefix and so resolves in the connection's current schema. The query and result shape
		// are the same as in queryCaseByCoverage. caseName is the only bound value, so it is
		// always parameter 1, while scene ids are inlined.
		List list = new JSONArray();
		StringBuffer sbSQL = new StringBuffer();
		JSONArray jsonArray = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			String database = setDatabase(projectId);
			sbSQL.append(new StringBuilder(" select pk_id,name,table_name,case_RBT from ").append(database).append(".allcase cs,tc_scene_case sc ")
					.toString());
			sbSQL.append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
			sbSQL.append(new StringBuilder(" and cs.project_id = ").append(projectId).toString());
			Object caseName = param.get("caseName");
			if (null != caseName) {
				caseName = param.getString("caseName");
				sbSQL.append(" and cs.name like ?");
			}
			Object scenesObj = param.get("sceneDetail");
			if (scenesObj != null) {
				sbSQL.append(" and sc.scene_id in (");
				jsonArray = JSONArray.fromObject(param.get("sceneDetail"));
				Iterator<JSONObject> it = jsonArray.iterator();
				while (it.hasNext()) {
					JSONObject jsonObj = it.next();
					String sceneId = jsonObj.getString("sceneId");
					// Integer.valueOf throws NumberFormatException for a non-numeric sceneId
					// before it can reach the SQL text.
					sbSQL.append(Integer.valueOf(sceneId) + ",");
				}
				sbSQL.deleteCharAt(sbSQL.length() - 1);
				sbSQL.append(")");
			}
			PreparedStatement ps = conn.prepareStatement(sbSQL.toString());
			stmt = ps;
			if (null != caseName) {
				ps.setString(1, new StringBuilder("%").append(caseName).append("%").toString());
			}
			rs = ps.executeQuery();

			log.info(new StringBuilder(" queryCaseByScene ").append(sbSQL.toString()).toString());
			while (rs.next()) {
				Map map = new HashMap();
				map.put("caseId", rs.getInt("pk_id"));
				map.put("tblName", rs.getString("table_name"));
				map.put("caseName", rs.getString("name"));
				map.put("caseRBT", rs.getString("case_RBT"));
				list.add(map);
			}
			return list;
		} catch (SQLException e) {
			log.error(new StringBuilder(" queryCaseByScene ").append(e.getMessage()).toString());
			e.printStackTrace();
			return list;
		} finally {
			try {
				if (rs != null)
					rs.close();

				if (stmt != null)
					stmt.close();

			} catch (SQLException e) {

				e.printStackTrace();
			}

			closeSession(conn, session);
		}
	}

	/**
	 * 覆盖率查询case
	 * 
	 * @param param
	 * @param projectId
	 * @return
	 */
	@Override
	public List queryCaseByCoverage(JSONObject param, int projectId) {
		// Same statement and mapping as queryOneCaseByCoverage. Cases are joined to tc_scene_case
		// on project and case id, the optional name fragment is bound as parameter 1, and scene
		// ids are validated as integers and inlined.
		List list = new JSONArray();
		StringBuffer sbSQL = new StringBuffer();
		JSONArray jsonArray = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			String database = setDatabase(projectId);
			sbSQL.append(new StringBuilder(" select pk_id,name,table_name,case_RBT from ").append(database).append(".allcase cs,tc_scene_case sc ")
					.toString());
			sbSQL.append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
			sbSQL.append(new StringBuilder(" and cs.project_id = ").append(projectId).toString());
			Object caseName = param.get("caseName");
			if (null != caseName) {
				caseName = param.getString("caseName");
				sbSQL.append(" and cs.name like ?");
			}
			Object scenesObj = param.get("sceneDetail");
			if (scenesObj != null) {
				sbSQL.append(" and sc.scene_id in (");
				jsonArray = JSONArray.fromObject(param.get("sceneDetail"));

				Iterator<JSONObject> it = jsonArray.iterator();
				while (it.hasNext()) {
					JSONObject jsonObj = it.next();
					String sceneId = jsonObj.getString("sceneId");
					sbSQL.append(Integer.valueOf(sceneId) + ",");
				}
				sbSQL.deleteCharAt(sbSQL.length() - 1);
				sbSQL.append(")");
			}

			PreparedStatement ps = conn.prepareStatement(sbSQL.toString());
			stmt = ps;
			if (null != caseName) {
				ps.setString(1, new StringBuilder("%").append(caseName).append("%").toString());
			}
			rs = ps.executeQuery();
			log.info(new StringBuilder(" queryCaseByScene ").append(sbSQL.toString()).toString());

			while (rs.next()) {
				Map map = new HashMap();
				map.put("caseId", rs.getInt("pk_id"));
				map.put("tblName", rs.getString("table_name"));
				map.put("caseName", rs.getString("name"));
				map.put("caseRBT", rs.getString("case_RBT"));
				list.add(map);
			}
			return list;
		} catch (SQLException e) {
			log.error(new StringBuilder(" queryCaseByScene ").append(e.getMessage()).toString());
			e.printStackTrace();
			return list;
		} finally {
			try {
				if (rs != null)
					rs.close();

				if (stmt != null)
					stmt.close();

			} catch (SQLException e) {

				e.printStackTrace();
			}

			closeSession(conn, session);
		}
	}

	private String checkSQL1(JSONObject param, int projectId) {
		String caseName = null;
		String rbtTotal = null;
		StringBuffer sbSQL = new StringBuffer();
		JSONArray jsonArray = null;
		sbSQL.append(" select ");
		Object rbtObj = param.get("rbtTotal");
		if (rbtObj != null) {
			sbSQL.append(" sum(case_RBT) totalRBT, ");
		}
		sbSQL.append(new StringBuilder(" pk_id,name,table_name,case_RBT from ").append(setDatabase(projectId)).append(".allcase cs ").toString());
		Object caseName1 = param.get("caseName");
		if (null != caseName1) {
			caseName = param.getString("caseName");
			sbSQL.append(new StringBuilder(" where cs.name like '%").append(caseName).append("%'").toString());
		}
		Object scenesObj = param.get("sceneDetail");
		if (scenesObj != null) {
			sbSQL.append(" and fk_scene_id in (");
			jsonArray = JSONArray.fromObject(param.get("sceneDetail"));
			Iterator<JSONObject> it = jsonArray.iterator();
			while (it.hasNext()) {
				JSONObject jsonObj = it.next();
				String sceneId = jsonObj.getString("sceneId");
				sbSQL.append(Integer.valueOf(sceneId) + ",");
			}
			sbSQL.deleteCharAt(sbSQL.length() - 1);
			sbSQL.append(")");
		}

		if (rbtObj != null) {
			rbtTotal = param.getString("rbtTotal");
			sbSQL.append(new StringBuilder(" group by sc.scene_id having totalRBT >= ").append(rbtTotal).toString());
		}
		return sbSQL.toString();
	}

	/**
	 * Builds a UNION with one part per rbtMap entry; each part selects the top cases of one scene
	 * by case_RBT, using that entry's value as LIMIT. Each part is wrapped as a derived table so
	 * its own ORDER BY and LIMIT apply before the union. For {4=2, 9=1} the text is select * from
	 * (... fk_scene_id =4 order by case_RBT desc limit 2) tab union select * from (... fk_scene_id
	 * =9 ... limit 1) tab. When caseName is non-null, every part carries one LIKE placeholder.
	 */
	private String checkSQL(Map<Integer, Integer> rbtMap, Object caseName, int projectId) {
		StringBuffer sbSQL = new StringBuffer();
		Map.Entry<Integer, Integer> entry;
		for (Iterator iter = rbtMap.entrySet().iterator(); iter.hasNext();) {
			entry = (Map.Entry<Integer, Integer>) iter.next();
			// union is inserted only between parts, never before the first.
			if (sbSQL.length() > 0)
				sbSQL.append(" union ");
			sbSQL.append(
					new StringBuilder(
							"select * from (select pk_id,name,table_name,fk_scene_id,case_rbt from ")
							.append(setDatabase(projectId)).append(".allcase where project_id=").toString())
					.append(projectId);
			if (caseName != null)
				sbSQL.append(" and name like ?");
			sbSQL.append(" and fk_scene_id =").append(entry.getKey()).append(" order by case_RBT desc limit ")
					.append(entry.getValue()).append(") tab");
		}
		return sbSQL.toString();
	}

	/**
	 * Inserts a new scene row for a requirement from the JSON fields and writes the new key back
	 * into json as sceneId. Every field is read with getString or getInt, so a missing key fails
	 * before any database work, and sceneRBT must parse as a double. The key comes from syDao
	 * before the session is opened, and source_type is fixed at 0. Returns false on SQLException.
	 */
	@Override
	public boolean addScene(JSONObject json) {
		int projectId = json.getInt("projectId");
		String reqId = json.getString("reqId");
		String sceneName = json.getString("sceneName");
		String sceneDesc = json.getString("sceneDesc");
		String sceneCom = json.getString("sceneCom");
		String targetSource = json.getString("filePath");
		String fileName = json.getString("fileName");
		String sceneMaster = json.getString("sceneMaster");
		String userName = json.getString("userName");
		java.sql.Date date = StringUtil.getNowDate();
		String rbt = json.getString("sceneRBT");
		double sceneRBT = Double.parseDouble(rbt);

		boolean result = false;
		PreparedStatement pst = null;
		Session session = null;
		Connection conn = null;
		StringBuffer sbSQL = new StringBuffer();
		try {
			// Because the key is reserved first, a failed insert still consumes that id.
			Integer sceneId = syDao.increaseTranIndex("tc_req_scene", projectId);
			// Written back so the caller can read the id of the scene just created.
			json.put("sceneId", sceneId);
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			sbSQL.append(new StringBuilder(" insert into ").append(database).append(
					".tc_req_scene(pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ").toString());
			sbSQL.append(
					" scene_complexity,target_source,file_name,master,created_date,created_user,source_type) ");
			sbSQL.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
			log.debug(sbSQL.toString());
			pst = conn.prepareStatement(sbSQL.toString());
			pst.setInt(1, sceneId);
			pst.setInt(2, projectId);
			pst.setInt(3, Integer.valueOf(reqId));
			pst.setString(4, sceneName);
			pst.setString(5, sceneDesc);
			// The RBT is stored as the text of the parsed double, so input 1 is saved as 1.0 and
			// 0.25 as 0.25.
			pst.setString(6, String.valueOf(sceneRBT));
			pst.setString(7, sceneCom);
			pst.setString(8, targetSource);
			pst.setString(9, fileName);
			pst.setString(10, sceneMaster);
			pst.setDate(11, date);
			pst.setString(12, userName);
			pst.setInt(13, 0);
			pst.executeUpdate();
			// result is set before the commit; if the commit throws, the catch sets it back to
			// false.
			result = true;
			conn.commit();
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally {

			try {
				if (pst != null)
					pst.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
			closeSession(conn, session);
		}
		return result;
	}

	/**
	 * Deletes the given scenes of one requirement and everything tied to them in one transaction.
	 * That includes dependency, step, parameter and manual-step rows, the generated cases, their
	 * upload records, manual cases and set rows. The return value is true only when at least one
	 * scene row was deleted, but the related deletes run either way.
	 */
	@Override
	public boolean deleteScene(int projectId, int reqId, int[] sceneId) {

		boolean result = false;
		Statement stmt = null;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			String database = setDatabase(projectId);
			// Seeding with 0 keeps the IN list valid for an empty array; ids 5 and 8 give 0,5,8.
			StringBuffer deleteIds = new StringBuffer("0");
			for (int i = 0; i < sceneId.length; i++) {
				deleteIds.append(",").append(sceneId[i]);
			}
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder(" delete from ").append(database).append(".tc_req_scene where ").toString())
					.append(new StringBuilder(" project_id=").append(projectId).toString())
					.append(new StringBuilder(" and fk_req_id=").append(reqId).toString())
					.append(" and pk_id in (").append(deleteIds.toString()).append(")");
			stmt = conn.createStatement();
			int flag = stmt.executeUpdate(sql.toString());
			if (flag > 0)
				result = true;
			// 删除场景关连依赖信息
			deleteRelatedSceneInfo(reqId, "tc_scene_set_dep", deleteIds, conn, projectId);

			// 删除场景关连用例信息表
			deleteRelatedSceneInfo(reqId, "tc_scene_set", deleteIds, conn, projectId);

			// 删除场景关连参数表
			deleteRelatedSceneInfo(reqId, "tc_scene_set_io", deleteIds, conn, projectId);

			// 删除场景关联的手工用例信息
			deleteRelatedSceneInfo(reqId, "manualscene", deleteIds, conn, projectId);

			// 删除场景所含的用例
			PreparedStatement ps = null;
			ResultSet rs = null;
			String tn = "";
			// The case table names must be collected before the allcase rows are deleted below,
			// because manualcase and the allcase_set tables are keyed by those names.
			String sqlGC = new StringBuilder("select table_name from ").append(database).append(
					".allcase where project_id = ").append(projectId).append(" and fk_scene_id in(").append(
					deleteIds).append(")").toString();
			ps = conn.prepareStatement(sqlGC);
			rs = ps.executeQuery();
			int i = 0;
			while (rs.next()) {
				if (i == 0) {
					i++;
					tn = new StringBuilder(String.valueOf(tn)).append("'").append(rs.getString("table_name"))
							.append("'").toString();
				} else {
					// Builds a quoted list such as 'Set3','Set4' for the IN clauses below.
					tn = new StringBuilder(String.valueOf(tn)).append(",'").append(rs.getString("table_name"))
							.append("'").toString();
				}
			}
			rs.close();
			ps.close();
			deleteRelatedSceneInfo(reqId, "allcase", deleteIds, conn, projectId);
			String sqlcase;

			// allupload_file has no schema prefix and is matched on fk_id against the scene ids.
			StringBuffer sqlfile = new StringBuffer().append("delete from ").append("allupload_file").append(" where fk_id in (").append(deleteIds.toString()).append(new StringBuilder(") and project_Id=").append(projectId).toString());
			ps = conn.prepareStatement(sqlfile.toString());
			ps.executeUpdate();
			ps.close();
			// Nothing is left to clean when the scenes had no cases.
			if (!tn.equals("")) {
				String sqlmanual = new StringBuilder("delete from ").append(database).append(
						".manualcase where project_id = ").append(projectId).append(" and table_name in (")
						.append(tn).append(")").toString();
				ps = conn.prepareStatement(sqlmanual);
				ps.executeUpdate();
				ps.close();
				String[] ctNames = { "allcase_set", "allcase_set_dep", "allcase_set_io" };
				for (String ctName : ctNames) {
					sqlcase = new StringBuilder("delete from ").append(database).append(".").append(ctName)
							.append(" where project_id = ").append(projectId).append(" and set_name in (")
							.append(tn).append(")").toString();
					ps = conn.prepareStatement(sqlcase);
					ps.executeUpdate();
					ps.close();
				}
			}
			// This single commit covers every delete above on this connection.
			conn.commit();
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
			closeSession(conn, session);
		}
		return result;
	}

	/**
	 * Deletes the rows of the named scene table whose fk_scene_id is in the prepared id list,
	 * within the project. It executes on the caller's connection and leaves the commit to the
	 * caller.
	 */
	private void deleteRelatedSceneInfo(int rqId, String table, StringBuffer deleteIds, Connection conn,
			int projectId) throws SQLException {

		PreparedStatement pstmt = null;

		StringBuffer deleteSql = new StringBuffer().append(
				new StringBuilder("delete from ").append(setDatabase(projectId)).append(".").toString()).append(table).append(
				" where fk_scene_id in (").append(deleteIds.toString()).append(") and project_Id=?");
		log.info(new StringBuilder("sql:").append(deleteSql.toString()).toString());
		pstmt = conn.prepareStatement(deleteSql.toString());

		pstmt.setInt(1, projectId);
		pstmt.execute();
		pstmt.close();
		deleteSql.delete(0, deleteSql.length());
	}

	/**
	 * Saves a scene edit while keeping its previous state. The current row is copied into
	 * tc_req_scene_history, then the scene is updated, and both writes are committed together. The
	 * history copy happens only when the scene row exists; true means the update matched a row.
	 */
	@Override
	public boolean updateScene(JSONObject json) {

		Integer projectId = json.getInt("projectId");
		Integer reqId = json.getInt("reqId");
		Integer sceneId = json.getInt("sceneId");

		String rbt = json.getString("sceneRBT");
		double sceneRBT = Double.parseDouble(rbt);

		boolean result = false;
		PreparedStatement ps = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer sbSQL = new StringBuffer();
		try {
			String database = setDatabase(projectId);
			session = openSession();
			conn = session.connection();
			// 查询要修改之前的场景信息，保存到 tc_req_scene_history 中；
			String sql = new StringBuilder("select scene_name,master,scene_RBT,scene_complexity,file_name,scene_desc from ").append(database).append(".tc_req_scene where project_id=").append(projectId).append(" and fk_req_id=").append(reqId).append(" and pk_id=").append(sceneId).toString();
			String sqlin = new StringBuilder("insert into ").append(database).append(".tc_req_scene_history(updateuser,updatetime,sc_name,master,RBT,complexity,file_name,scene_desc,fk_scene_id,req,project_id) values(?,?,?,?,?,?,?,?,?,?,?)").toString();

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				ps = conn.prepareStatement(sqlin);
				ps.setString(1, json.getString("userName"));
				// The history time is the java.sql.Date text, so only the date part, yyyy-mm-dd,
				// is kept.
				ps.setString(2, StringUtil.getNowDate().toString());
				ps.setString(3, rs.getString(1));
				// master and complexity are read as ints for the history row; scene name, RBT,
				// file name and description are read as text.
				ps.setInt(4, rs.getInt(2));
				ps.setString(5, rs.getString(3));
				ps.setInt(6, rs.getInt(4));
				ps.setString(7, rs.getString(5));
				ps.setString(8, rs.getString(6));
				ps.setInt(9, sceneId);
				ps.setInt(10, reqId);
				ps.setInt(11, projectId);
				ps.executeUpdate();
			}

			sbSQL.append(new StringBuilder(" update ").append(database).append(".tc_req_scene set ").toString());
			sbSQL.append(" scene_name = ?,scene_RBT = ?,master = ?,scene_Complexity = ?,target_Source = ?,file_name = ?,scene_Desc = ?");
			sbSQL.append(" where  project_id=? and fk_req_id=? and pk_id=?");
			log.debug(sbSQL.toString());
			ps = conn.prepareStatement(sbSQL.toString());
			ps.setString(1, json.getString("sceneName"));
			// Same double round trip as in addScene, so the stored RBT text is normalized: 2
			// becomes 2.0.
			ps.setString(2, String.valueOf(sceneRBT));
			ps.setString(3, json.getString("sceneMaster"));
			ps.setString(4, json.getString("sceneCom"));
			ps.setString(5, json.getString("filePath"));
			ps.setString(6, json.getString("fileName"));
			ps.setString(7, json.getString("sceneDesc"));
			ps.setInt(8, projectId);
			ps.setInt(9, reqId);
			ps.setInt(10, sceneId);
			int flag = ps.executeUpdate();
			ps.close();
			conn.commit();
			if (flag > 0)
				result = true;
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally {

			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
			closeSession(conn, session);
		}
		return result;
	}

	/**
	 * 加载场景信息修改记录
	 */
	@Override
	public JSONArray loadSceneUpdateHoistory(JSONObject json) {
		// Returns the change history of a scene, read by column position. Position 1 becomes id,
		// and positions 2 to 9 follow the column order that updateScene inserts, from updateuser
		// to scene_desc. The request uses the keys project_id, fk_scene_id and reqId; an
		// SQLException yields the rows read so far.
		JSONArray list = new JSONArray();
		JSONObject map;
		int projectId = json.getInt("project_id");
		int fk_scene_id = json.getInt("fk_scene_id");
		int req_id = json.getInt("reqId");

		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		session = openSession();
		conn = session.connection();
		String database = setDatabase(projectId);
		String sql = new StringBuilder("select * from ").append(database).append(".tc_req_scene_history where fk_scene_id=? and req =? and project_id=?").toString();
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, fk_scene_id);
			ps.setInt(2, req_id);
			ps.setInt(3, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				map = new JSONObject();
				map.put("id", rs.getInt(1));
				map.put("updateuser", rs.getString(2));
				map.put("updatetime", rs.getString(3));
				map.put("sc_name", rs.getString(4));
				map.put("master", rs.getInt(5));
				map.put("rbt", rs.getInt(6));
				map.put("complexity", rs.getInt(7));
				map.put("file_name", rs.getString(8));
				map.put("desc", rs.getString(9));
				list.add(map);
			}
			ps.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		} finally {
			closeSession(rs, null, conn, session);
		}
	}

	/**
	 * 查询场景详细信息
	 */

	@Override
	public JSONObject querySenceBaseInfo(JSONObject jsonparam) throws SQLException {
		// Reads one scene's descriptive fields and returns them under d_ prefixed keys. The query
		// helper binds fk_scene_id from jsonparam to pk_id=? and project_id to project_id=?, in
		// that order. The scene must exist, because get(0) on the empty list the helper returns
		// for no match throws IndexOutOfBoundsException.
		JSONObject json = new JSONObject();

		Map tmpMap;
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = session.connection();
			String querycolumn[] = { "scene_Name", "scene_desc", "scene_rbt", "scene_complexity", "auditing_state",
					"precondition" };

			String columns[][] = { { "fk_scene_id", "2" }, { "project_id", "2" } };
			String sql = new StringBuilder("SELECT scene_Name,scene_desc,scene_rbt,scene_complexity,auditing_state,precondition FROM ").append(setDatabase(jsonparam.getInt("project_id"))).append(".tc_req_scene t where pk_id=? and project_id=?").toString();
			List<Map> list = query(jsonparam, querycolumn, columns, sql, conn);
			tmpMap = list.get(0);
			if (tmpMap != null) {
				json.put("d_sceneName", tmpMap.get("scene_Name"));
				json.put("d_sceneDesc", tmpMap.get("scene_desc"));
				json.put("d_sceneRbt", tmpMap.get("scene_rbt"));
				json.put("d_sceneComplexity", tmpMap.get("scene_complexity"));
				json.put("d_auditingState", tmpMap.get("auditing_state"));
				json.put("d_preconDition", tmpMap.get("precondition"));
			}
		} finally {
			closeSession(conn, session);
		}
		return json;
	}

	/**
	 * Adds or edits a component step of a scene together with its dependencies. A non-empty
	 * old_com_name selects the edit path. That path updates the step by pk_id, drops every
	 * dependency row naming the new case_name on either side, and re-inserts those listed in
	 * dependCase. Otherwise a new step is inserted after a duplicate-name check. Both paths commit
	 * on their own connection and return flag true; a duplicate returns flag false with errorInfo
	 * exist.
	 */
	@Override
	public JSONObject addDependCom(JSONObject jsonParam) throws SQLException {
		JSONObject jsonReturn = null;
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			String database = setDatabase(jsonParam.getInt("project_id"));
			if (!"".equals(jsonParam.getString("old_com_name"))) {
				session = openSession();
				conn = session.connection();
				stmt = conn.createStatement();
				// Each pair is a JSON key, lowercased when read, and its type code, 1 for text and
				// 2 for integer. The order matches the placeholders of the update statement.
				String columns[][] = { { "CASE_NAME", "1" }, { "FK_COM_ID", "2" }, { "CASE_ROLE", "1" },
						{ "DESCRIPTION", "1" }, { "pk_id", "2" }, { "PROJECT_ID", "2" } };
				String sql = new StringBuilder("update ").append(database).append(".tc_scene_set set case_name = ?,FK_COM_ID=?,case_role=?,DESCRIPTION=? where pk_id=? and project_id=?").toString();
				update(jsonParam, columns, sql, conn);
				// 删除依赖关系
				sql = new StringBuilder("delete from ").append(database).append(".tc_scene_set_dep where fk_scene_id = ").append(jsonParam.getInt("fk_scene_id")).append(" and project_id=").append(jsonParam.getInt("project_id")).append(" and (case_name=? or depend=?)").toString();
				PreparedStatement depStmt = conn.prepareStatement(sql);
				depStmt.setString(1, jsonParam.getString("case_name"));
				depStmt.setString(2, jsonParam.getString("case_name"));
				depStmt.execute();
				depStmt.close();
				// 设置依赖关系
				String dependCase = jsonParam.getString("dependCase");
				if (!"".equals(dependCase)) {

					// dependCase is a comma-separated list of the case names this step depends on;
					// b,c gives the rows (name, b) and (name, c).
					String[] depend = dependCase.split(",");
					// Values are positional: project id, scene id, then the bound case_name and
					// depend.
					StringBuffer sqlstr = new StringBuffer().append(new StringBuilder("insert into ").append(database).append(".tc_scene_set_dep values (").toString()).append(jsonParam.getInt("project_id")).append(",").append(jsonParam.getInt("fk_scene_id")).append(",?,?)");
					List depList = new ArrayList();
					for (int i = 0; i < depend.length; i++) {
						depList.add(new String[] { jsonParam.getString("case_name"), depend[i] });
					}
					insertBath(jsonParam, sqlstr.toString(), depList, conn);
				}
				conn.commit();
				jsonReturn = new JSONObject();
				jsonReturn.put("flag", true);
				return jsonReturn;
			}

			// The key is reserved before the existence check, so a rejected duplicate still
			// consumes it.
			Integer pk_id = syDao.increaseTranIndex("tc_scene_set", jsonParam.getInt("project_id"));

			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// checkNameIsExist selects the first column and filters on the rest, so this checks
			// for the same case_name within the scene and project.
			String checkColumn[][] = { { "CASE_NAME", "1" }, { "CASE_NAME", "1" }, { "FK_SCENE_ID", "2" },
					{ "project_id", "2" } };
			if (checkNameIsExist(jsonParam, checkColumn, database + ".tc_scene_set", conn)) {
				jsonReturn = new JSONObject();
				jsonReturn.put("flag", false);
				jsonReturn.put("errorInfo", "exist");
				return jsonReturn;
			}
			String columns[][] = { { "pk_id", "2" }, { "PROJECT_ID", "2" }, { "FK_SCENE_ID", "2" },
					{ "CASE_NAME", "1" }, { "FK_COM_ID", "2" }, { "CASE_TYPE", "2" }, { "CASE_ROLE", "1" },
					{ "DESCRIPTION", "1" }, { "CREATED_USER", "1" }, { "CREATED_DATE", "3" } };
			jsonParam.put("pk_id", pk_id);
			// created_date is stored as text, which the insert helper binds for type 3 columns.
			jsonParam.put("created_date", StringUtil.getNow().toString());
			// Columns absent from jsonParam are inserted as empty text or 0; a missing case_type,
			// for example, becomes 0.
			insert(jsonParam, columns, database + ".tc_scene_set", conn);
			String dependCase = jsonParam.getString("dependCase");
			if (!"".equals(dependCase)) {

				String[] depend = dependCase.split(",");
				StringBuffer sql = new StringBuffer().append(new StringBuilder("insert into ").append(database).append(".tc_scene_set_dep values (").toString()).append(jsonParam.getInt("project_id")).append(",").append(jsonParam.getInt("fk_scene_id")).append(",?,?)");
				List depList = new ArrayList();
				for (int i = 0; i < depend.length; i++) {
					depList.add(new String[] { jsonParam.getString("case_name"), depend[i] });
				}
				insertBath(jsonParam, sql.toString(), depList, conn);
			}
			jsonReturn = new JSONObject();
			jsonReturn.put("flag", true);
			jsonReturn.put("pk_id", pk_id);
			conn.commit();
		} finally {
			stmt.close();
			closeSession(conn, session);
		}
		return jsonReturn;
	}

	/**
	 * Removes the scene steps listed in pk_ids, separated by ~. Their parameter and dependency
	 * rows go first through removeSceneDependCaseData; delete() then removes the dependency rows
	 * again along with the tc_scene_set rows. The returned value is null, so failures surface only
	 * as SQLException.
	 */
	@Override
	public JSONObject removeDependCom(JSONObject jsonParam) throws SQLException {
		JSONObject jsonReturn = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			jsonParam.getString("pk_ids").split("~");
			removeSceneDependCaseData(jsonParam, conn);
			delete(jsonParam, "tc_scene_set", conn);
			conn.commit();
		} finally {
			closeSession(conn, session);
		}
		return jsonReturn;
	}
	
	/**
	 * Looks up the case names of the steps in pk_ids. For each name it deletes the scene's
	 * parameter rows whose name or assign starts with that case name followed by a dot, plus its
	 * dependency rows on either side. The schema is spelled testcenter_ plus the project id rather
	 * than taken from setDatabase. Runs on the caller's connection without committing.
	 */
	private void removeSceneDependCaseData(JSONObject jsonParam,Connection conn) throws SQLException {
		ResultSet rset = null;
		int projectId = jsonParam.getInt("project_id");
		List<String> caseNames = new ArrayList<String>();
		Statement pstmt = conn.createStatement();
		// The -1 seed keeps the IN list valid: pk_ids 3~7 gives (-1,3,7), and parseInt rejects any
		// non-numeric entry.
		StringBuffer sql = new StringBuffer(new StringBuilder("select case_name from testcenter_").append(projectId).append(".tc_scene_set where  project_id = ").append(jsonParam.getInt("project_id")).toString()).append(" and pk_id in (-1");
		String pk_ids[] = jsonParam.getString("pk_ids").split("~");
		for (int i = 0; i < pk_ids.length; i++) {
			sql.append(",").append(Integer.parseInt(pk_ids[i]));
		}
		sql.append(")");
		rset = pstmt.executeQuery(sql.toString());
		while (rset.next()) {
			caseNames.add(rset.getString(1));
		}
		rset.close();
		
		for(String value : caseNames){
			String sql1 = new StringBuilder("delete from testcenter_").append(projectId).append(".tc_scene_set_io where name like ? and project_id = ").append(projectId).append(" and fk_scene_id =").append(jsonParam.getInt("fk_scene_id")).toString();
			PreparedStatement dstmt = conn.prepareStatement(sql1);
			// For case login the pattern is login.%, which matches login.user; an _ or % inside a
			// case name also acts as a LIKE wildcard.
			dstmt.setString(1, String.valueOf(value).concat(".%"));
			dstmt.execute();
			dstmt.close();
			sql1 = new StringBuilder("delete from  testcenter_").append(projectId).append(".tc_scene_set_io where assign like ? and project_id = ").append(projectId).append(" and fk_scene_id =").append(jsonParam.getInt("fk_scene_id")).toString();
			dstmt = conn.prepareStatement(sql1);
			dstmt.setString(1, String.valueOf(value).concat(".%"));
			dstmt.execute();
			dstmt.close();
			sql1 = new StringBuilder("delete from testcenter_").append(projectId).append(".tc_scene_set_dep where  project_id = ").append(projectId).append(" and fk_scene_id =").append(jsonParam.getInt("fk_scene_id")).append(" and (case_name = ? or depend = ?)").toString();
			dstmt = conn.prepareStatement(sql1);
			dstmt.setString(1, value);
			dstmt.setString(2, value);
			dstmt.execute();
			dstmt.close();
		}
		pstmt.close();
	}

	/**
	 * Lists a scene's component steps in wl_action order, with the component module name from the
	 * left join. Each step gets a comDepends string naming the cases it depends on, and the list
	 * is returned under objList. Steps without a matching component get an empty modulename,
	 * because the query helper turns null into empty text.
	 */
	@Override
	public JSONObject querySceneDependCom(JSONObject param) throws Exception {
		JSONObject result = new JSONObject();
		Session session = openSession();
		Connection conn = null;
		Statement stmt = null;
		try {
			String database = setDatabase(param.getInt("project_id"));
			conn = session.connection();
			stmt = conn.createStatement();
			String querycolumn[] = { "pk_id", "case_name", "modulename", "fk_com_Id", "case_role", "description" };
			String columns[][] = { { "fk_scene_id", "2" }, { "project_id", "2" } };
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT t.pk_id,case_name,modulename,fk_com_Id,case_role,t.description").append(
					new StringBuilder(" FROM ").append(database).append(".tc_scene_set t").toString()).append(
					new StringBuilder(" left join ").append(database).append(".component c").toString()).append(
					" on t.fk_com_id = c.pk_id and t.project_id = c.project_id where t.fk_scene_id = ? and t.project_id = ? order by t.wl_action");
			log.info(sql.toString());
			List<Map> dependComList = query(param, querycolumn, columns, sql.toString(), conn);
			Map<String, String> tmpMap;
			for (Iterator localIterator = dependComList.iterator(); localIterator.hasNext();) {
				tmpMap = (Map) localIterator.next();
				// stmt serves only as a handle to its connection inside getComDepends.
				tmpMap.put("comDepends",
						getComDepends(param.getInt("fk_scene_id"), param.getInt("project_id"),
								tmpMap.get("case_name").toString(), stmt));
			}
			result.put("objList", dependComList);
			return result;
		} finally {
			stmt.close();
			closeSession(conn, session);
		}

	}

	/**
	 * Joins the depend values recorded for one step into a comma list such as a,b; a step with
	 * none yields the empty string. It prepares its own statement on the connection behind pstmt
	 * and closes it before returning.
	 */
	private String getComDepends(int fk_scene_id, int project_id, String case_name, Statement pstmt)
			throws SQLException {
		StringBuffer returnStr = new StringBuffer();
		ResultSet rset = null;
		String sql = new StringBuilder("select depend from ").append(setDatabase(project_id)).append(".tc_scene_set_dep where project_id =").append(project_id).append(" and fk_scene_id=").append(fk_scene_id).append(" and case_name=?").toString();
		PreparedStatement depStmt = pstmt.getConnection().prepareStatement(sql);
		depStmt.setString(1, case_name);
		rset = depStmt.executeQuery();
		while (rset.next()) {
			if (returnStr.length() == 0) {
				returnStr.append(rset.getString(1));
			} else {
				returnStr.append(",").append(rset.getString(1));
			}
		}
		rset.close();
		depStmt.close();
		return returnStr.toString();
	}

	/**
	 * Collects the script data of each scene step that has a module name; a null module name,
	 * including a step without a matching component, shows as nousing and is skipped. Each kept
	 * Vector gets the key fkComId~caseName, such as 12~login, appended as its last element. After
	 * all the vectors, the list ends with a Map from those keys to module names.
	 */
	@Override
	public List queryComponentColumns(JSONObject jsonParam) throws SQLException {
		List list = new ArrayList();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> comIds = new ArrayList<String[]>();
		try {
			conn = session.connection();
			String database = setDatabase(jsonParam.getInt("project_id"));
			String sql = new StringBuilder("select fk_com_Id,case_name,case when modulename is null then 'nousing' else modulename end modulename from ").append(database).append(".tc_scene_set t left join ").append(database).append(".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, jsonParam.getInt("fk_scene_id"));
			pstmt.setInt(2, jsonParam.getInt("project_id"));
			rset = pstmt.executeQuery();
			while (rset.next()) {
				comIds.add(new String[] { rset.getString(1), rset.getString(2), rset.getString(3) });
			}
			Map comNames = new HashMap();
			for (int i = 0; i < comIds.size(); i++) {
				String eachComIds[] = comIds.get(i);
				if ("nousing".equals(eachComIds[2])) {

				} else {
					String uniqueComName = eachComIds[0].concat("~").concat(eachComIds[1]);
					comNames.put(uniqueComName, eachComIds[2]);
					comdao.setDatabase(jsonParam.getInt("project_id"));
					Vector vc = comdao.getScriptData(Integer.parseInt(eachComIds[0]), conn,
							jsonParam.getInt("project_id"));
					vc.add(uniqueComName);
					list.add(vc);
				}
			}
			list.add(comNames);
			return list;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Saves the manual part of a scene. It updates the precondition, deletes all old manual steps
	 * and batch-inserts the steps in list order with seq starting at 1, all in one commit. steps
	 * holds ManualCase objects.
	 */
	@Override
	public JSONObject addManualScene(JSONObject jsonparam, List steps) throws SQLException {
		JSONObject json = new JSONObject();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		try {
			String database = setDatabase(jsonparam.getInt("project_id"));
			conn = session.connection();
			stmt = conn.createStatement();
			String columns[][] = { { "precondition", "1" }, { "pk_id", "2" }, { "project_id", "2" } };
			String sql = new StringBuilder("update ").append(database).append(".tc_req_scene set precondition = ? where pk_id = ? and project_id=?").toString();
			// The update helper reads pk_id, so the scene id is copied under that key.
			jsonparam.put("pk_id", jsonparam.getInt("fk_scene_id"));
			update(jsonparam, columns, sql, conn);
			sql = new StringBuilder("delete from ").append(database).append(".manualscene where fk_scene_id = ").append(jsonparam.getInt("fk_scene_id")).append(" and project_Id = ").append(jsonparam.getInt("project_id")).toString();
			System.out.println(sql);
			deleteSql(sql, stmt);
			// Positional insert: seq, project, scene, step text, expected result, creator, today's
			// date, description.
			sql = new StringBuilder("insert into ").append(database).append(".manualscene values (?,?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < steps.size(); i++) {
				int count = 1;
				ManualCase mcase = (ManualCase) steps.get(i);
				pstmt.setInt(count++, i + 1);
				pstmt.setInt(count++, jsonparam.getInt("project_id"));
				pstmt.setInt(count++, jsonparam.getInt("fk_scene_id"));
				pstmt.setString(count++, mcase.getStep());
				pstmt.setString(count++, mcase.getExpectedResult());
				pstmt.setString(count++, jsonparam.getString("created_user"));
				pstmt.setDate(count++, StringUtil.getNowDate());
				pstmt.setString(count++, mcase.getDescription());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} finally {
			stmt.close();
			pstmt.close();
			closeSession(conn, session);
		}
		return json;
	}

	/**
	 * Returns the scene's manual steps as maps keyed seq, name and expected_result, with every
	 * value as text and SQL null as empty.
	 */
	@Override
	public List<Map> queryManualScene(JSONObject jsonparam) throws SQLException {
		List<Map> returnMap = new ArrayList<Map>();
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			String querycolumn[] = { "seq", "name", "expected_result" };
			String columns[][] = { { "fk_scene_id", "2" }, { "project_id", "2" } };
			String sql = new StringBuilder("select seq,name,expected_result from ").append(setDatabase(jsonparam.getInt("project_id"))).append(".manualscene where fk_scene_id = ? and project_id = ?").toString();
			
			returnMap = query(jsonparam, querycolumn, columns, sql, conn);
		} finally {
			closeSession(conn, session);
		}

		return returnMap;
	}

	/**
	 * Returns the fields of a component that are not yet assigned for step com_name in this scene
	 * and parameter type. Existing assignments are stored as com_name.field, and
	 * SUBSTRING_INDEX(assign,'.',-1) keeps the part after the last dot for the comparison. The
	 * filtering edits the list that getScriptData returned.
	 */
	@Override
	public List queryDependComData(JSONObject jsonparam) throws NumberFormatException, SQLException {
		List comData = null;
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> existData = new ArrayList<String>();
		try {
			conn = session.connection();
			comdao.setDatabase(jsonparam.getInt("project_id"));
			// 获取组件数据
			comData = comdao.getScriptData(Integer.parseInt(jsonparam.get("fk_com_Id").toString()), conn,
					jsonparam.getInt("project_id"));
			// 获取已经存在的依赖关系

			String sql = new StringBuilder("select  SUBSTRING_INDEX(assign,'.',-1) from ").append(setDatabase(jsonparam.getInt("project_id"))).append(".tc_scene_set_io where type=").append(jsonparam.getInt("type")).append(" and fk_scene_id=").append(jsonparam.getInt("fk_scene_id")).append(" and project_id=").append(jsonparam.getInt("project_id")).append(" and assign like ?").toString();

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, jsonparam.getString("com_name").concat(".%"));
			rset = pstmt.executeQuery();

			while (rset.next()) {
				existData.add(rset.getString(1));
			}
			// 对两个数据进行过滤
			for (int i = 0; i < comData.size(); i++) {
				String tmp[] = (String[]) comData.get(i);
				for (int j = 0; j < existData.size(); j++) {
					if (tmp[0].equals(existData.get(j))) {
						comData.remove(i);
						i--;
						break;
					}
				}
			}
			return comData;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			closeSession(conn, session);
		}
	}

	/**
	 * Saves scene parameters as one batch. When oldName is set this is an edit, so the old
	 * parameter is first removed through removeIOArg on the same connection, and the delete and
	 * the inserts commit together. Each Argument fills seven positional columns: project, scene,
	 * type, name, assign, value and description. Returns null.
	 */
	@Override
	public JSONObject addIOArg(JSONObject jsonparam, List<Argument> args) throws SQLException {
		JSONObject json = null;
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = session.connection();
			// 修改参数时
			if (!"".equals(jsonparam.getString("oldName"))) {
				// removeIOArg reads paramName; for type 3 the old name must have the name~assign
				// form that it splits.
				jsonparam.put("paramName", jsonparam.getString("oldName"));
				this.removeIOArg(jsonparam, conn);
			}
			String sql = new StringBuilder("insert into ").append(setDatabase(jsonparam.getInt("project_id"))).append(".tc_scene_set_io values (?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			for (Argument arg : args) {
				pstmt.setInt(1, jsonparam.getInt("project_id"));
				pstmt.setInt(2, jsonparam.getInt("fk_scene_id"));
				pstmt.setInt(3, arg.getType());
				pstmt.setString(4, arg.getName());
				pstmt.setString(5, arg.getAssign());
				pstmt.setObject(6, arg.getValue());
				pstmt.setString(7, arg.getDesc());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} finally {
			pstmt.close();
			closeSession(conn, session);
		}
		return json;
	}
	/**
	 * Opens a session, inserts the arguments through the connection overload and commits.
	 */
	public void addIOArg(List<Argument> args,String oldName,int projectId,int sceneId) throws SQLException{
		Session session = openSession();
		Connection conn = null;
		try{
			conn = session.connection();
			addIOArg(args, projectId, sceneId,conn);
			conn.commit();
		}finally{
			closeSession(conn, session);
		}
	}

	/**
	 * Inserts on the caller's connection and leaves the commit to the caller; only its own
	 * statement is closed.
	 */
	public void addIOArg(List<Argument> args,int projectId , int sceneId,Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try{
			String	sql = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".tc_scene_set_io values (?,?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			for (Argument arg : args) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, sceneId);
				pstmt.setInt(3, arg.getType());
				pstmt.setString(4, arg.getName());
				pstmt.setString(5, arg.getAssign());
				pstmt.setObject(6, arg.getValue());
				pstmt.setString(7, arg.getDesc());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}finally{
			closeSession(null, pstmt, null, null);
		}
	}

	/**
	 * Returns a scene's parameters of one type as four-element string arrays. For type 0 the
	 * columns are name, value, description and assign, and rows sharing a name are folded into one
	 * entry whose assign values are joined with a full-width semicolon. For other types the order
	 * is name, assign, description, value.
	 */
	@Override
	public List<String[]> getIOArg(JSONObject jsonparam) throws SQLException {
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> args = new ArrayList<String[]>();
		try {
			conn = session.connection();
			String sqlstr = null;
			int type = jsonparam.getInt("type");
			if (type == 0) {
				sqlstr = "select distinct name,value,description,assign from " + setDatabase(jsonparam.getInt("project_id")) + ".tc_scene_set_io where project_id="
						.concat(String.valueOf(jsonparam.getInt("project_id"))).concat(" and fk_scene_id = ?")
						.concat(new StringBuilder(" and type=").append(type).toString())
						.concat(" order by name");
			} else {
				sqlstr = "select name,assign,description,value from " + setDatabase(jsonparam.getInt("project_id")) + ".tc_scene_set_io where project_id="
						.concat(String.valueOf(jsonparam.getInt("project_id"))).concat(" and fk_scene_id = ?")
						.concat(new StringBuilder(" and type=").append(type).toString());
			}
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, jsonparam.getString("fk_scene_id"));
			rset = pstmt.executeQuery();
			String name = null;
			String arg[] = (String[]) null;
			while (rset.next()) {
				if(type == 0){
					// Folding relies on order by name putting equal names next to each other:
					// (p,1,d,c1.x) and (p,1,d,c2.y) become one entry with assign c1.x；c2.y.
					if (name != null && name.equals(rset.getString(1))) {
						arg[3] = arg[3].concat("；").concat(rset.getString(4));
					} else {
						arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), };
						name = rset.getString(1);
						args.add(arg);
					}
				}else{
					arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3), rset.getString(4), };
					args.add(arg);
				}
			}
			return args;
		} finally {
			rset.close();
			pstmt.close();
			closeSession(conn, session);
		}
	}

	/**
	 * Fills ioDataPort and ioDataPortId into each object of list in place, looking up the type 1
	 * binding of that object's ioName for this scene. A binding shows as dataport name->column
	 * name plus the dataport id; a missing one shows as two empty strings. The one prepared
	 * statement is rebound for each object, and only the first matching row is used.
	 */
	@Override
	public void getIODataPort(JSONObject jsonparam, JSONArray list) throws SQLException {
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			StringBuffer sqlstr = new StringBuffer();
			sqlstr	.append("select tcdata.name,cols_name,tcdata.pk_id from")
					.append(" (SELECT cols_name,fk_dp_id,project_id FROM ").append(setDatabase(jsonparam.getInt("project_id"))).append(".tc_dp_req_relation  where para_name = ? and  fk_id=? and project_id = ? and type=1) tc_r")
					.append(" left join ").append(setDatabase(jsonparam.getInt("project_id"))).append(".tc_dataport tcdata on tc_r.fk_dp_id = tcdata.pk_id and tc_r.project_id=tcdata.project_id");
			pstmt = conn.prepareStatement(sqlstr.toString());
			JSONObject map;
			for(int i=0;i<list.size();i++){
				 map = (JSONObject) list.getJSONObject(i);
				 pstmt.setString(1, map.getString("ioName"));
				 pstmt.setInt(2, jsonparam.getInt("fk_scene_id"));
				 pstmt.setInt(3, jsonparam.getInt("project_id"));
				 rset = pstmt.executeQuery();
					if (rset.next()) {
						map.put("ioDataPort",rset.getString(1).concat("->").concat(rset.getString(2)));
						map.put("ioDataPortId",rset.getString(3));
					}else{
						map.put("ioDataPort", "");
						map.put("ioDataPortId","");
					}
			}
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * Removes the type 1 binding of one parameter name in the scene and commits.
	 */
	@Override
	public void removeBindingCols(JSONObject jsonparam) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		try{
			String sqlStr = "delete from " + setDatabase(jsonparam.getInt("project_id")) + ".tc_dp_req_relation where project_id=? and fk_id=? and para_name=? and type=1";
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, jsonparam.getInt("project_id"));
			pstmt.setInt(2, jsonparam.getInt("fk_scene_id"));
			pstmt.setString(3, jsonparam.getString("paramName"));
			log.info(new StringBuilder("sqlStr:").append(sqlStr).toString());
			pstmt.execute();
			conn.commit();
		}finally{
			pstmt.close();
			closeSession(conn, session);
		}
	}

	/**
	 * Returns each assign value recorded for one parameter name and type in the scene, wrapped as
	 * {caseArgument: value}.
	 */
	@Override
	public List getIOAssignByParamName(JSONObject jsonparam) throws SQLException {
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<JSONObject> args = new ArrayList<JSONObject>();
		try {
			conn = session.connection();
			String sqlstr = null;
			int type = jsonparam.getInt("type");
			sqlstr = "select assign from " + setDatabase(jsonparam.getInt("project_id")) + ".tc_scene_set_io where project_id="
					.concat(String.valueOf(jsonparam.getInt("project_id"))).concat(" and fk_scene_id = ?")
					.concat(new StringBuilder(" and type=").append(type).toString())
					.concat(" and name=?");
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, jsonparam.getString("fk_scene_id"));
			pstmt.setString(2, jsonparam.getString("paramName"));
			rset = pstmt.executeQuery();
			while (rset.next()) {
				JSONObject json = new JSONObject();
				json.put("caseArgument",rset.getString(1));
				args.add(json);
			}
			return args;
		} finally {
			rset.close();
			pstmt.close();
			closeSession(conn, session);
		}
	}

	/**
	 * Deletes one parameter through removeIOArg and commits; it returns true whenever no exception
	 * is thrown.
	 */
	@Override
	public boolean deleteIOArg(JSONObject jsonparam) throws SQLException {
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			this.removeIOArg(jsonparam, conn);
			conn.commit();
		} finally {
			closeSession(conn, session);
		}
		return true;
	}

	/**
	 * Deletes parameter rows of one type in a scene on the caller's connection. Type 3 rows are
	 * identified by name and assign together, passed as name~assign, for example
	 * total~login.amount. All other types are matched by name alone, which removes every row with
	 * that name.
	 */
	private void removeIOArg(JSONObject jsonparam, Connection conn) throws SQLException {
		int type = jsonparam.getInt("type");
		String paramName = jsonparam.getString("paramName");
		int fk_scene_id = jsonparam.getInt("fk_scene_id");
		int project_id = jsonparam.getInt("project_id");
		// 删除参数
		StringBuffer sql = new StringBuffer().append("delete from ").append(setDatabase(project_id)).append(".tc_scene_set_io where fk_scene_id=").append(
				fk_scene_id).append(" and project_id=").append(project_id).append(" and type=").append(type);
		String[] values;
		if (type != 3) {
			sql.append(" and name =?");
			values = new String[] { paramName };
		} else {
			// A type 3 paramName without ~ leaves params with one element, so params[1] throws
			// ArrayIndexOutOfBoundsException.
			String params[] = paramName.split("~");
			sql.append(" and name =? and assign=?");
			values = new String[] { params[0], params[1] };
		}
		log.info(new StringBuilder("sql:").append(sql.toString()).toString());
		PreparedStatement stmt = conn.prepareStatement(sql.toString());
		for (int i = 0; i < values.length; i++) {
			stmt.setString(i + 1, values[i]);
		}
		stmt.execute();
		stmt.close();
	}

	/**
	 * Reports whether a parameter name is already used in the scene by any parameter type. On
	 * edit, rows named oldName are excluded, so keeping the name unchanged reports false.
	 */
	@Override
	public boolean isIOArgNameExist(JSONObject jsonparam) throws SQLException {
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// 查询数据库中是否存在
		try {
			conn = session.connection();
			jsonparam.getInt("type");
			String paramName = jsonparam.getString("paramName");
			String oldName = jsonparam.getString("oldName");
			int fk_scene_id = jsonparam.getInt("fk_scene_id");
			int project_id = jsonparam.getInt("project_id");
			StringBuffer sql = new StringBuffer().append("select count(*) from ").append(setDatabase(project_id)).append(".tc_scene_set_io where fk_scene_id=")
					.append(fk_scene_id).append(" and project_id=").append(project_id).append(" and name =?");
			if (!"".equals(oldName)) {
				sql.append(" and name<>?");

			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, paramName);
			if (!"".equals(oldName)) {
				pstmt.setString(2, oldName);
			}
			rset = pstmt.executeQuery();
			if (rset.next()) {
				if (rset.getInt(1) > 0) {
					// 已经存在
					return true;
				}
			}
		} finally {
			rset.close();
			pstmt.close();
			closeSession(conn, session);
		}
		return false;
	}

	/**
	 * Returns the scene's steps that have a module name, as maps of fk_com_Id, case_name and
	 * modulename; rows showing nousing are dropped by the query helper. Keys keep the spelling
	 * used in querycolumn, so callers read fk_com_Id.
	 */
	private List<Map> getComIds(JSONObject jsonparam, Connection conn) throws SQLException {
		String querycolumn[] = { "fk_com_Id", "case_name", "modulename" };
		String columns[][] = { { "fk_scene_id", "2" }, { "project_id", "2" } };
		String database = setDatabase(jsonparam.getInt("project_id"));
		String sql = "select case_name,fk_com_Id,case when modulename is null then 'nousing' else modulename end modulename from " + database + ".tc_scene_set t left join " + database + ".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?";
		List<Map> com_pk_ids = query(jsonparam, querycolumn, columns, sql, conn);
		return com_pk_ids;
	}

	/**
	 * Builds the rows of a data grid for a scene. With isDefault true it returns one row labelled
	 * 默认组件数据 that holds each component's index 1 script values as v0, v1 and onward. Otherwise it
	 * returns one row per case of the scene. Those values come from getCaseAllData for the case
	 * table and each step, restricted to the columns listed in queryColumnsValue under
	 * fkComId~caseName, the key form queryComponentColumns produces. Every row carries case_pk_id,
	 * which is 0 for the default row.
	 */
	@Override
	public List queryColumnsValue(JSONObject jsonParam, Map queryColumnsValue) throws Exception {
		List<JSONObject> list = new JSONArray();
		Session session = openSession();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Connection conn = null;
		try {
			conn = session.connection();
			List<String[]> comIds = null;
			String sql = "select case_name,fk_com_Id from " + setDatabase(jsonParam.getInt("project_id")) + ".tc_scene_set where fk_scene_id = ? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, jsonParam.getInt("fk_scene_id"));
			pstmt.setInt(2, jsonParam.getInt("project_id"));
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (comIds == null)
					comIds = new ArrayList<String[]>();
				comIds.add(new String[] { rset.getString(1), rset.getString(2) });
			}
			int count = 0;
			// isDefault must be present as a Boolean, otherwise the cast or the unboxing fails.
			if ((Boolean) jsonParam.get("isDefault")) {
				JSONObject map = new JSONObject();
				if (comIds != null) {
					for (int i = 0; i < comIds.size(); i++) {
						String eachComIds[] = comIds.get(i);
						comdao.setDatabase(jsonParam.getInt("project_id"));
						Vector vc = comdao.getScriptData(Integer.parseInt(eachComIds[1]), conn, jsonParam
								.getInt("project_id"));
						map.put("case_id", "默认组件数据");
						for (int j = 0; j < vc.size(); j++) {
							String va[] = (String[]) vc.get(j);
							// count runs across all components, so a first component with 2 fields
							// gives v0 and v1 and a second with 3 fields gives v2 to v4.
							map.put("v".concat(String.valueOf(count++)), va[1]);
						}
					}
				} else {
					map.put("case_id", "默认组件数据");
				}
				map.put("case_pk_id", 0);
				list.add(map);
				return list;
			}
			List<String[]> tableNames = new ArrayList<String[]>();
			sql = "select name,table_name,pk_id from " + setDatabase(jsonParam.getInt("project_id")) + ".allcase where fk_scene_id = ? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, jsonParam.getInt("fk_scene_id"));
			pstmt.setInt(2, jsonParam.getInt("project_id"));
			rset = pstmt.executeQuery();
			while (rset.next()) {
				tableNames.add(new String[] { rset.getString(1), rset.getString(2), rset.getString(3) });
			}
			for (int i = 0; i < tableNames.size(); i++) {
				String eachCase[] = tableNames.get(i);
				// Numbering restarts for each case, so every row uses the same v indexes as the
				// default row.
				count = 0;
				JSONObject json = new JSONObject();
				json.put("case_id", eachCase[0]);
				if (comIds != null) {
					for (int j = 0; j < comIds.size(); j++) {
						String eachCom[] = comIds.get(j);
						tcdao.setDatabase(jsonParam.getInt("project_id"));

						Map dataMap = tcdao.getCaseAllData(conn, eachCase[1], eachCom[0], jsonParam
								.getInt("project_id"));
						List<String> columnList = (List) queryColumnsValue.get(eachCom[1].concat("~").concat(eachCom[0]));
						if(columnList!=null){
							for (int k = 0; k < columnList.size(); k++) {
								// A column without data becomes empty text rather than null.
								String value = (dataMap.get(columnList.get(k)) == null ? "" : dataMap.get(columnList
										.get(k)).toString());
								json.put("v".concat(String.valueOf(count++)), value);
							}
						}
					}
				}
				json.put("case_pk_id", eachCase[2]);
				list.add(json);
			}
			return list;
		} finally {
			closeSession(conn, session);
		}
	}

	/**
	 * 通用方法 columns[i][0]=列名， columns[i][1]=字段格式 1=字符串 2=数字 3=时间
	 */
	public boolean checkNameIsExist(JSONObject jsonparam, String columns[][], String table, Connection conn)
			throws SQLException {
		// Returns true when any row of table matches. columns[0][0] is only the selected column.
		// Each later pair adds an equality on its column, with the value read from jsonparam under
		// the lowercased name: text for type 1, int for type 2 with missing or empty as 0, and no
		// condition for other types. With CASE_NAME, CASE_NAME, FK_SCENE_ID, project_id the query
		// is select CASE_NAME from table where CASE_NAME=? and FK_SCENE_ID=? and project_id=?.
		boolean returnFlag = false;

		PreparedStatement pstmt = null;
		StringBuffer sb = new StringBuffer();
		ResultSet rset = null;

		List<Object> values = new ArrayList<Object>();
		sb.append("select ").append(columns[0][0]).append(" from ").append(table).append(" where ");
		for (int i = 1; i < columns.length; i++) {
			String tmpValue = (jsonparam.get(columns[i][0].toLowerCase()) == null ? ""
					: jsonparam.get(columns[i][0].toLowerCase()).toString());
			if (i == 1) {
				switch (Integer.parseInt(columns[i][1])) {
				case 1:
					sb.append(columns[i][0]).append("=?");
					values.add(tmpValue);
					break;
				case 2:
					sb.append(columns[i][0]).append("=?");
					values.add(("".equals(tmpValue) ? 0 : Integer.parseInt(tmpValue)));
					break;
				}
			} else {
				switch (Integer.parseInt(columns[i][1])) {
				case 1:
					sb.append(" and ").append(columns[i][0]).append("=?");
					values.add(tmpValue);
					break;
				case 2:
					sb.append(" and ").append(columns[i][0]).append("=?");
					values.add(("".equals(tmpValue) ? 0 : Integer.parseInt(tmpValue)));
					break;
				}
			}
		}
		pstmt = conn.prepareStatement(sb.toString());
		for (int i = 0; i < values.size(); i++) {
			pstmt.setObject(i + 1, values.get(i));
		}
		rset = pstmt.executeQuery();
		if (rset.next()) {
			returnFlag = true;
		}
		rset.close();
		pstmt.close();
		return returnFlag;
	}

	/**
	 * 删除数据
	 * 
	 */
	public void delete(JSONObject jsonparam, String table, Connection conn) throws SQLException {
		// Deletes the rows of table whose pk_id is listed in pk_ids, separated by ~, after
		// dropping the scene dependency rows that name any of their case names on either side.
		// Case names are looked up in tc_scene_set of scene fk_scene_id, with -1 seeding the IN
		// list. Runs on the caller's connection without committing.
		ResultSet rset = null;
		int projectId = jsonparam.getInt("project_id");
		String pk_ids[] = jsonparam.getString("pk_ids").split("~");
		List<String> caseNames = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder("select case_name from testcenter_").append(projectId).append(".tc_scene_set where project_id=").toString()).append(jsonparam.getInt("project_id")).append(" and fk_scene_id=? and pk_id in(-1");
		for (String value : pk_ids) {
			sb.append(",").append(Integer.parseInt(value));
		}
		sb.append(")");
		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setInt(1, jsonparam.getInt("fk_scene_id"));
		rset = pstmt.executeQuery();
		while (rset.next()) {
			caseNames.add(rset.getString(1));
		}
		pstmt.close();
		// 删除依赖关系;
		StringBuffer sqlStr = new StringBuffer().append("delete from ").append(new StringBuilder(" testcenter_").append(projectId).append(".tc_scene_set_dep ").toString()).append(" where project_id=").append(projectId).append(" and (case_name=? or depend=?)").append(" and fk_scene_id=?");
		pstmt = conn.prepareStatement(sqlStr.toString());
		// One batch entry per case name; an empty name list runs an empty batch.
		for (String case_name : caseNames) {
			pstmt.setString(1, case_name);
			pstmt.setString(2, case_name);
			pstmt.setInt(3, jsonparam.getInt("fk_scene_id"));
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		pstmt.close();
		StringBuffer sql = new StringBuffer().append("delete from ").append(new StringBuilder(" testcenter_").append(projectId).append(".").append(table).toString()).append(" where project_id=").append(jsonparam.getInt("project_id")).append(" and pk_id=?");
		pstmt = conn.prepareStatement(sql.toString());
		// pk_ids are parsed again here, giving one batched delete per id.
		for (String value : pk_ids) {
			pstmt.setInt(1, Integer.parseInt(value));
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Runs the SQL text exactly as given on the caller's statement.
	 */
	public void deleteSql(String sql, Statement pstmt) throws SQLException {
		pstmt.execute(sql);
	}

	/**
	 * 通用方法 columns[模式代表是，字符串还是数字][类型 0=列， ] 1=字符串 2=数字
	 */
	public List<Map> query(JSONObject jsonparam, String querycolumn[], String columns[][], String sql, Connection conn)
			throws SQLException {
		// Runs a select and returns its rows as maps. columns binds placeholders in order from
		// jsonparam under lowercased names: type 1 as text, type 2 as int with missing or empty as
		// 0. Other type codes bind nothing and do not advance the index. Each querycolumn label is
		// read as text, with null as empty, and the map keys keep the querycolumn spelling. A row
		// in which any value read equals nousing is left out; callers pair this with a CASE that
		// turns a null module name into nousing.
		List<Map> list = new ArrayList<Map>();
		ResultSet rset = null;

		int count = 0;
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (int i = 0; i < columns.length; i++) {
			String tmpValue = (jsonparam.get(columns[i][0].toLowerCase()) == null ? "" : jsonparam.get(
					columns[i][0].toLowerCase()).toString());
			switch (Integer.parseInt(columns[i][1])) {
			case 1:
				count++;
				pstmt.setString(count, tmpValue);
				break;
			case 2:
				// Non-numeric text throws NumberFormatException here.
				int key = ("".equals(tmpValue) ? 0 : Integer.parseInt(tmpValue));
				count++;
				pstmt.setInt(count, key);
				break;

			}
		}
		rset = pstmt.executeQuery();
		Map map = null;
		while (rset.next()) {
			boolean flag = false;
			map = new HashMap();
			for (String key : querycolumn) {
				if ("nousing".equals(rset.getString(key))) {
					// 包括了没有使用的组件，这条数据不返回
					flag = true;
				}
				map.put(key, (rset.getObject(key) == null ? "" : rset.getObject(key).toString()));
			}
			if (!flag) {
				list.add(map);
			}

		}
		rset.close();
		pstmt.close();
		return list;
	}

	/**
	 * 新增数据
	 */
	private void insert(JSONObject jsonparam, String columns[][], String table, Connection conn) throws SQLException {
		// Builds and runs one insert from a column spec. The column list follows columns, and each
		// value is read from jsonparam under the lowercased name. After the first column, type 1
		// and type 3 values bind as text and type 2 as int, with missing or empty as 0. Runs on
		// the caller's connection without committing.
		PreparedStatement pstmt = null;
		StringBuffer sql = new StringBuffer();
		StringBuffer values = new StringBuffer().append("(");

		List<Object> params = new ArrayList<Object>();
		sql.append("insert into ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++) {
			String tmpValue = (jsonparam.get(columns[i][0].toLowerCase()) == null ? "" : jsonparam.get(
					columns[i][0].toLowerCase()).toString());
			if (i == 0) {
				sql.append(columns[i][0]);
				switch (Integer.parseInt(columns[i][1])) {
				case 1:
					values.append("?");
					params.add(tmpValue);
					break;
				case 2:
					values.append("?");
					params.add(("".equals(tmpValue) ? 0 : Integer.parseInt(tmpValue)));
					break;
				case 3:
					break;
				}
			} else {
				sql.append(",").append(columns[i][0]);
				switch (Integer.parseInt(columns[i][1])) {
				case 1:
					values.append(",?");
					params.add(tmpValue);
					break;
				case 2:
					int key = ("".equals(tmpValue) ? 0 : Integer.parseInt(tmpValue));
					values.append(",?");
					params.add(key);
					break;
				case 3:
					values.append(",?");
					params.add(tmpValue);
					break;
				}
			}
		}
		sql.append(") values ").append(values).append(")");

		log.info(new StringBuilder("insert:").append(sql.toString()).toString());
		pstmt = conn.prepareStatement(sql.toString());
		for (int i = 0; i < params.size(); i++) {
			pstmt.setObject(i + 1, params.get(i));
		}
		pstmt.execute();
		pstmt.close();
	}

	/**
	 * 批量插入
	 */
	private void insertBath(String columns[][], String table, List addList, Connection conn) throws SQLException {
		// Batch insert in which each element of addList is a JSONObject keyed by lowercased column
		// names, as JSONObjectClone produces. Types 1 and 3 bind as text. Type 2 binds with
		// parseInt, so, unlike insert, an empty value throws NumberFormatException. The batch is
		// flushed periodically and the remainder is sent at the end.
		StringBuffer sql = new StringBuffer();
		StringBuffer values = new StringBuffer().append("(");
		sql.append("insert into ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++) {
			if (i == 0) {
				sql.append(columns[i][0]);
				values.append("?");
			} else {
				sql.append(",").append(columns[i][0]);
				values.append(",?");
			}
		}
		sql.append(") values ").append(values).append(")");

		log.info(new StringBuilder("insert:").append(sql.toString()).toString());
		PreparedStatement pstmt = conn.prepareStatement(sql.toString());
		JSONObject jsonparam = null;
		for (int j = 0; j < addList.size(); j++) {
			jsonparam = (JSONObject) addList.get(j);
			for (int i = 0; i < columns.length; i++) {
				String tmpValue = (jsonparam.get(columns[i][0].toLowerCase()) == null ? "" : jsonparam.get(
						columns[i][0].toLowerCase()).toString());
				switch (Integer.parseInt(columns[i][1])) {
				case 1:
				case 3:
					pstmt.setString(i + 1, tmpValue);
					break;
				case 2:
					System.out.println(new StringBuilder("....").append(tmpValue).toString());
					pstmt.setInt(i + 1, Integer.parseInt(tmpValue));
					break;
				}
			}
			pstmt.addBatch();
			// j counts from 0, so the first flush happens once 101 rows have been added, at j 100.
			if (j > 0 && j % 100 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * 批量插入
	 */
	private void insertBath(JSONObject jsonparam, String sql, List<String[]> addIoData, Connection conn)
			throws SQLException {

		// Batch insert of positional string rows into the given SQL. An empty string is bound as
		// SQL NULL, and that element of the caller's array is overwritten with null. The batch is
		// sent each time 100 rows have been added, then the rest at the end.
		log.info(new StringBuilder("insert:").append(sql).toString());
		int count = 0;
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (String ioData[] : addIoData) {
			for (int i = 0; i < ioData.length; i++) {
				if (ioData[i].equals("")) {
					ioData[i] = null;
				}
				pstmt.setString(i + 1, ioData[i]);
			}
			pstmt.addBatch();
			if (++count > 1 && count % 100 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * 修改数据
	 */
	private void update(JSONObject jsonparam, String columns[][], String sql, Connection conn) throws SQLException {
		// Binds each column value to placeholder i+1 in column order, text for type 1 and parseInt
		// for type 2, then executes on the caller's connection. Unlike query and insert, an empty
		// type 2 value throws NumberFormatException.
		log.info(new StringBuilder("insert:").append(sql).toString());

		PreparedStatement pstmt = conn.prepareStatement(sql);
		int count = 0;
		for (int i = 0; i < columns.length; i++) {
			String tmpValue = (jsonparam.get(columns[i][0].toLowerCase()) == null ? "" : jsonparam.get(
					columns[i][0].toLowerCase()).toString());
			switch (Integer.parseInt(columns[i][1])) {
			case 1:
				pstmt.setString(i + 1, tmpValue);
				break;
			case 2:
				pstmt.setInt(i + 1, Integer.parseInt(tmpValue));
				break;
			}
		}
		pstmt.execute();
		pstmt.close();
	}

	/**
	 * 修改数据
	 */
	private void updateBath(String columns[][], String sql, List updateList, Connection conn) throws SQLException {
		// Batched form of update, with one entry per JSONObject in updateList, flushed when the
		// zero-based index reaches 100, 200 and so on, and once more at the end.
		log.info(new StringBuilder("insert:").append(sql).toString());

		PreparedStatement pstmt = null;
		JSONObject jsonparam;
		int count = 0;
		int len = updateList.size();
		pstmt = conn.prepareStatement(sql);
		for (int j = 0; j < len; j++) {
			jsonparam = (JSONObject) updateList.get(j);
			for (int i = 0; i < columns.length; i++) {
				String tmpValue = (jsonparam.get(columns[i][0].toLowerCase()) == null ? "" : jsonparam.get(
						columns[i][0].toLowerCase()).toString());
				switch (Integer.parseInt(columns[i][1])) {
				case 1:
					pstmt.setString(i + 1, tmpValue);
					break;
				case 2:
					pstmt.setInt(i + 1, Integer.parseInt(tmpValue));
					break;
				}
			}
			pstmt.addBatch();
			if (j > 0 && j % 100 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * 根据场景生成用例
	 */
	public JSONObject createCaseByScene(JSONObject jsonparam) throws SQLException {
		// Generates test cases for a scene from the grid posted as data, a JSON array whose rows
		// hold a case name in case_id, an existing case key or 0 in case_pk_id, and values v0
		// onward. Keys are reserved first: with 5 rows of which 2 match existing cases, 3 allcase
		// ids and 3 Set table numbers are taken. Then, on one connection with autocommit off, it
		// writes missing groups and removes stale cases and all set rows. It inserts or renames
		// cases, rebuilds their data, parameters, steps and dependencies, replaces bindings and
		// commits once. The result carries returnInfo, holding the new cases' names and keys.
		JSONObject result = new JSONObject();
		Session session = null;
		Connection conn = null;
		Statement pstmt = null;
		try {
			Integer fk_scene_Id = jsonparam.getInt("fk_scene_id");
			Integer projectId = jsonparam.getInt("project_id");
			List groupListInfo = this.checkNewCaseGroupIsExist(projectId, fk_scene_Id);
			// checkNewCaseGroupIsExist returns an empty list when the requirement has no tier, and
			// then get(0) throws. Otherwise element 0 holds the parent id and tier for the new
			// cases.
			Map<String, String> parentGroup = (Map<String, String>) groupListInfo.get(0);
			jsonparam.put("parent_id", parentGroup.get("parentId"));
			jsonparam.put("tier", parentGroup.get("tier"));
			// The case insert in createCase reads these keys: no requirement link, review state 0,
			// level 1.
			jsonparam.put("rqid", -1); // 需求id 默认为-1
			jsonparam.put("auditing_state", 0); // 审核状态默认为0
			jsonparam.put("level", 1);
			jsonparam.put("created_date", StringUtil.getNow1());
			List oldcaseInfo = this.getCurrentSceneCase(jsonparam);
			Map<Integer, String> caseExistId = (Map<Integer, String>) oldcaseInfo.get(0);
			// Element 4 is the number of rows in data; element 0 maps the matched existing case
			// keys to their table names.
			int caseCount = (Integer) oldcaseInfo.get(4);
			int len = caseCount - caseExistId.size();
			int pk_id = 0; // 用例主键
			int tableId = 0; // tableName
			int sceneId = 0; // 场景文件id
			if (len > 0) {
				pk_id = syDao.increaseTranLenIndex("allcase", len, jsonparam.getInt("project_id"));
				tableId = syDao.increaseTranLenIndex("set_allcase", len, jsonparam.getInt("project_id"));
			}
			// 获取场景需求的绑定关系
			List<Map<String, String>> relations = this.getReqRelation(jsonparam.getString("project_id"), jsonparam
					.getString("fk_scene_id"));
			// One binding id is reserved per new case and scene binding, from the allupload_file
			// counter; these become the pk_id values of the copied tc_dp_req_relation rows.
			if (relations != null)
				sceneId = syDao.increaseTranLenIndex("allupload_file", len * relations.size(), jsonparam
						.getInt("project_id"));

			session = openSession();
			conn = session.connection();
			// Autocommit is off so that every step below commits or fails together at the commit
			// call.
			conn.setAutoCommit(false);
			pstmt = conn.createStatement();
			// Element 1 is null when every group on the path already exists.
			if (groupListInfo.get(1) != null) {
				List<Allcase> groupList = (List<Allcase>) groupListInfo.get(1);
				// 写组套
				String userName = jsonparam.getString("created_user");
				this.insertCaseGroup(groupList, conn, userName, projectId);
			}
			// 删除用例
			this.removeCurrentSceneCase(jsonparam, oldcaseInfo, pstmt);
			// 新增用例
			Map map = this.createCase(jsonparam, caseExistId, pk_id, tableId, conn);
			// 插入运行数据
			this.inserCaseData(jsonparam, map, conn);
			// 增加参数
			this.insertIOArg(jsonparam, map, conn);
			// 创建对应计算逻辑
			this.addCaseSet(jsonparam, map, conn);
			// 创建对应包的逻辑
			this.addCasetSetDep(jsonparam, map, conn);
			
			// Old type 0 bindings of the posted case keys are removed before the copies from the
			// scene are inserted.
			this.deleteCaseReLation(jsonparam,conn);
			// 批量增加关联数据
			if (sceneId > 0)
				this.addCaseRelation(jsonparam, relations, sceneId, conn);
			conn.commit();
			result.put("returnInfo", jsonparam.get("returnInfo"));
		} finally {
			closeSession(conn, session);
		}
		return result;
	}

	/**
	 * Batch-inserts the planned group rows with their key, parent and tier; rqid -1, an empty
	 * group_name and review state 0 are fixed in the SQL. Uses the caller's transaction.
	 */
	private void insertCaseGroup(List<Allcase> caseGroupList, Connection conn, String userName, Integer projectId)
			throws SQLException {
		PreparedStatement pstmt = null;
		java.sql.Date d = StringUtil.getNowDate();
		StringBuffer sql = new StringBuffer()
				.append("insert into ").append(setDatabase(projectId)).append(".allcase (")
				.append("pk_Id,PROJECT_ID,rqid,group_name,name")
				.append(",auditing_state,CREATED_USER,CREATED_DATE,parent_id,tier)")
				.append(" values (?,?,-1,'',?,0,?,?,?,?)");
		pstmt = conn.prepareStatement(sql.toString());
		for (Allcase ac : caseGroupList) {
			pstmt.setInt(1, ac.getPkId());
			pstmt.setInt(2, projectId);
			pstmt.setString(3, ac.getName());
			pstmt.setString(4, userName);
			pstmt.setDate(5, d);
			pstmt.setInt(6, ac.getParentId());
			pstmt.setString(7,  ac.getTier());
			pstmt.addBatch();
		}
		pstmt.executeBatch();
	}

	/**
	 * 根据场景创建用例 Package表
	 * 
	 * @param jsonparam
	 * @param case_tableName
	 * @throws SQLExcetpion
	 */
	@Override
	public void addCasetSetDep(JSONObject jsonparam, Map case_tableName, Connection conn) throws SQLException {

		// Copies every scene dependency into allcase_set_dep once per grid row, with set_name set
		// to that case's table name from case_tableName; 3 dependencies and 2 cases give 6 rows.
		// Runs on the caller's connection.
		String data = jsonparam.getString("data");
		JSONArray jsonArr = JSONArray.fromObject(data);
		JSONObject tmpJson;
		List<String[]> addIoData = new ArrayList<String[]>();
		Map m;
		String querycolumn[] = { "case_name", "depend" };
		String columns[][] = { { "fk_scene_id", "2" }, { "project_id", "2" } };
		String sql = "SELECT case_name,depend FROM " + setDatabase(jsonparam.getInt("project_id")) + ".tc_scene_set_dep where fk_scene_id = ? and project_id = ?";
		List<Map> dependName = this.query(jsonparam, querycolumn, columns, sql, conn);
		for (int k = 0; k < jsonArr.size(); k++) {
			tmpJson = jsonArr.getJSONObject(k);
			// case_tableName is keyed by the case_id strings that createCase read, so each row's
			// case_id must be one of them.
			String tableName = case_tableName.get(tmpJson.get("case_id")).toString();
			for (int i = 0; i < dependName.size(); i++) {
				m = dependName.get(i);
				addIoData.add(new String[] { m.get("case_name").toString(), m.get("depend").toString(), tableName });
			}
		}
		if (addIoData.size() > 0) {
			sql = new StringBuilder("insert into ").append(setDatabase(jsonparam.getInt("project_id"))).append(".allcase_set_dep(project_id,case_name,depend,set_name) values (")
					.append(jsonparam.getString("project_id")).append(",?,?,?)").toString();
			this.insertBath(jsonparam, sql, addIoData, conn);
		}

	}

	/**
	 * 根据场景创建用例 Package表
	 * 
	 * @param jsonparam
	 * @param case_tableName
	 * @throws SQLExcetpion
	 */
	@Override
	public void addCaseSet(JSONObject jsonparam, Map case_tableName, Connection conn) throws SQLException {
		// Copies each scene step that has a module name into allcase_set once per grid row. The
		// module name becomes case_clazz, and the case table name fills both table_name and
		// set_name. case_data, wl_case and description are written as empty text, with case_state
		// 0. Empty values from the helper are stored as NULL by insertBath.
		String data = jsonparam.getString("data");
		JSONArray jsonArr = JSONArray.fromObject(data);
		JSONObject tmpJson;
		List<String[]> addIoData = new ArrayList<String[]>();
		Map m;
		String querycolumn[] = { "case_name", "case_type", "case_role", "wl_action", "fk_com_id", "modulename" };
		String columns[][] = { { "fk_scene_id", "2" }, { "project_id", "2" } };
		String sql = "SELECT case_name,case_type,case_role,wl_action,fk_com_id,case when modulename is null then 'nousing' else modulename end modulename FROM " + setDatabase(jsonparam.getInt("project_id")) + ".tc_scene_set t left join " + setDatabase(jsonparam.getInt("project_id")) + ".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?";
		List<Map> dependName = this.query(jsonparam, querycolumn, columns, sql, conn);
		for (int k = 0; k < jsonArr.size(); k++) {
			tmpJson = jsonArr.getJSONObject(k);
			String tableName = case_tableName.get(tmpJson.get("case_id")).toString();
			for (int i = 0; i < dependName.size(); i++) {
				m = dependName.get(i);
				addIoData.add(new String[] { m.get("case_name").toString(), m.get("modulename").toString(),
						m.get("case_type").toString(), m.get("case_role").toString(), tableName,
						m.get("wl_action").toString(), tableName, m.get("fk_com_id").toString() });
			}
		}
		if (addIoData.size() > 0) {

			sql = new StringBuilder(
					"insert into " + setDatabase(jsonparam.getInt("project_id")) + ".allcase_set (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,description,case_state,set_name,fk_com_id) values (")
					.append(jsonparam.getString("project_id")).append(",?,?,?,?,'',?,?,'','',0,?,?)").toString();
			this.insertBath(jsonparam, sql, addIoData, conn);
		}
	}

	/**
	 * 根据场景创建用例 参数表
	 * 
	 * @param jsonparam
	 * @param case_tableName
	 * @throws SQLException
	 */
	private void insertIOArg(JSONObject jsonparam, Map case_tableName, Connection conn) throws SQLException {
		// Copies the scene's parameters, except types 4 and 5, into allcase_set_io once per grid
		// row, tagging each copy with the case table name; the fixed 0 fills the column just
		// before it. Returns without writing when the scene has no such parameters.
		String data = jsonparam.getString("data");
		JSONArray jsonArr = JSONArray.fromObject(data);
		JSONObject tmpJson;
		List<String[]> addIoData = new ArrayList<String[]>();
		Map m;
		String querycolumn[] = { "type", "name", "assign", "value", "description" };
		String columns[][] = { { "fk_scene_id", "2" }, { "project_id", "2" } };
		String sql = "SELECT type,name,assign,value,description FROM " + setDatabase(jsonparam.getInt("project_id")) + ".tc_scene_set_io where fk_scene_id = ? and project_id = ? and type <>4 and type <> 5";
		List<Map> ioName = this.query(jsonparam, querycolumn, columns, sql, conn);
		if (ioName.size() <= 0) {
			// 没有参数不增加
			return;
		}

		for (int k = 0; k < jsonArr.size(); k++) {
			tmpJson = jsonArr.getJSONObject(k);
			String tableName = case_tableName.get(tmpJson.get("case_id")).toString();
			for (int i = 0; i < ioName.size(); i++) {
				m = ioName.get(i);
				addIoData.add(new String[] { m.get("type").toString(), m.get("name").toString(),
						m.get("assign").toString(), m.get("value").toString(), m.get("description").toString(),
						tableName });
			}
		}
		if (addIoData.size() > 0) {
			sql = new StringBuilder("insert into ").append(setDatabase(jsonparam.getInt("project_id"))).append(".allcase_set_io values (")
					.append(jsonparam.getString("project_id")).append(",?,?,?,?,?,0,?)").toString();
			this.insertBath(jsonparam, sql, addIoData, conn);
		}
	}

	/**
	 * 根据场景创建用例 运行数据
	 * 
	 * @param jsonparam
	 * @param case_tableName
	 * @throws SQLException
	 */
	private void inserCaseData(JSONObject jsonparam, Map case_tableName, Connection conn) throws SQLException {
		// Writes each grid row's values as type 4 rows of allcase_set_io. For each row, every
		// field of every step component gets the name caseName.field, the assign caseName.null and
		// the row's next v value. count runs across components in the same order queryColumnsValue
		// numbers them. Step login with fields user and pwd and a row with v0 a, v1 b gives
		// login.user=a and login.pwd=b for that case table.
		String data = jsonparam.getString("data");
		JSONArray jsonArr = JSONArray.fromObject(data);
		JSONObject tmpJson;
		List<String[]> addIoData = new ArrayList<String[]>();
		Map m;
		// 获取该场景下的所有组件.
		List<Map> com_pk_ids = getComIds(jsonparam, conn);
		String querycolumn[] = { "case_name" };
		String columns[][] = { { "fk_scene_id", "2" }, { "project_id", "2" } };
		String sql = "SELECT case_name FROM " + setDatabase(jsonparam.getInt("project_id")) + ".tc_scene_set where fk_scene_id = ? and project_id = ?";
		List<Map> dependName = this.query(jsonparam, querycolumn, columns, sql, conn);
		for (int k = 0; k < jsonArr.size(); k++) {
			tmpJson = jsonArr.getJSONObject(k);
			String tableName = case_tableName.get(tmpJson.get("case_id")).toString();
			int count = 0;
			for (int i = 0; i < com_pk_ids.size(); i++) {
				// The case name is taken from dependName at the same index as the component in
				// com_pk_ids; both lists are read from the scene's tc_scene_set rows.
				String caseName = dependName.get(i).get("case_name").toString();
				Map tmpMap = com_pk_ids.get(i);
				comdao.setDatabase(jsonparam.getInt("project_id"));
				Vector vc = comdao.getScriptData(Integer.parseInt(tmpMap.get("fk_com_Id").toString()), conn, jsonparam
						.getInt("project_id"));

				for (int l = 0; l < vc.size(); l++) {
					String tmpField[] = (String[]) vc.get(l);
					addIoData
							.add(new String[] { caseName.concat(".").concat(((String[]) vc.get(l))[0]),
									caseName.concat(".null"), tmpJson.getString("v".concat(String.valueOf(count++))),
									tableName });
				}
			}
		}
		if (addIoData.size() > 0) {
			sql = new StringBuilder("insert into ").append(setDatabase(jsonparam.getInt("project_id"))).append(".allcase_set_io values (")
					.append(jsonparam.getString("project_id")).append(",4,?,?,?,NULL,0,?)").toString();
			this.insertBath(jsonparam, sql, addIoData, conn);
		}
	}

	// 删除数据
	private Map<Integer, String> removeCurrentSceneCase(JSONObject jsonparam, List list, Statement pstmt)
			throws SQLException {
		// Deletes what the rebuild will replace, using the list from getCurrentSceneCase. Element
		// 1 is the kept keys seeded with 0, element 2 every existing table name, and element 3 the
		// other table names seeded with '-1'. Cases that are not kept lose their allcase and
		// manualcase rows. The set, dependency and parameter rows of every existing table, kept
		// ones included, are removed so they can be written again. Example: cases 10 (Set3) and 11
		// (Set4), with only 10 kept, give allcase pk_id not in (0,10), manualcase in ('-1','Set4')
		// and set rows in ('Set3','Set4').
		Map<Integer, String> caseExistId = (Map<Integer, String>) list.get(0);
		StringBuffer existPkIds = (StringBuffer) list.get(1);
		List tableName = (List) list.get(2);
		StringBuffer notExistTableName = (StringBuffer) list.get(3);
		StringBuffer tn = null;
		for (int i = 0; i < tableName.size(); i++) {
			if (i != 0) {
				tn.append(",");
			} else {
				tn = new StringBuffer();
			}
			tn.append(new StringBuilder("'").append(tableName.get(i)).append("'").toString());
		}

		String dCSql = "delete from " + setDatabase(jsonparam.getInt("project_id")) + ".allcase where fk_scene_id ="
				+ jsonparam.getInt("fk_scene_id")
				+ " and project_id = "
				+ jsonparam.getInt("project_id")
				+ " and pk_id not in ("
				+ existPkIds.toString() + ")";
		deleteSql(dCSql, pstmt);
		dCSql = "delete from " + setDatabase(jsonparam.getInt("project_id")) + ".manualcase where project_id = " + jsonparam.getInt("project_id")
				+ " and table_name in (" + notExistTableName.toString() + ")";
		deleteSql(dCSql, pstmt);
		// tn stays null when the scene had no cases, and then the set deletes are skipped.
		if (tn != null) {
			String dCSSql = new StringBuilder("delete from ").append(setDatabase(jsonparam.getInt("project_id"))).append(".allcase_set where project_id = ").append(
					jsonparam.getInt("project_id")).append(" and set_name in(").append(tn.toString()).append(")")
					.toString();
			deleteSql(dCSSql, pstmt);
			String dCSDSql = new StringBuilder("delete from ").append(setDatabase(jsonparam.getInt("project_id"))).append(".allcase_set_dep where project_id = ").append(
					jsonparam.getInt("project_id")).append(" and set_name in(").append(tn.toString()).append(")")
					.toString();
			deleteSql(dCSDSql, pstmt);
			String dCSOSql = new StringBuilder("delete from ").append(setDatabase(jsonparam.getInt("project_id"))).append(".allcase_set_io where project_id = ").append(
					jsonparam.getInt("project_id")).append(" and set_name in(").append(tn.toString()).append(")")
					.toString();
			deleteSql(dCSOSql, pstmt);
		}
		return caseExistId;
	}

	/**
	 * 获取场景
	 * 
	 * @param jsonparam
	 * @throws SQLException
	 */
	private List getCurrentSceneCase(JSONObject jsonparam) throws SQLException {
		// Compares the posted rows with the scene's existing cases on its own connection. It
		// returns five elements in a fixed order that createCaseByScene and removeCurrentSceneCase
		// index: kept key to table name, kept keys as 0,k1,k2, all existing table names, the table
		// names not kept as '-1','t1', and the row count.
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		Session session = null;
		Connection conn = null;
		List returnList = new ArrayList();
		try {
			session = openSession();
			conn = session.connection();
			// 存在的数据直接进行修改
			Map<Integer, String> caseExistId = new HashMap<Integer, String>();
			// 存在的主键ids
			StringBuffer existPkIds = new StringBuffer().append(0);
			String data = jsonparam.getString("data");
			JSONArray jsonArr = JSONArray.fromObject(data);
			JSONObject jsonTmp;
			Map pkids = new HashMap();
			for (int i = 0; i < jsonArr.size(); i++) {
				jsonTmp = jsonArr.getJSONObject(i);
				// Rows with case_pk_id 0 are new and never count as kept.
				if (jsonTmp.getInt("case_pk_id") != 0) {
					pkids.put(jsonTmp.getInt("case_pk_id"), 0);
				}
			}
			String gCSql = "select table_name,pk_id from " + setDatabase(jsonparam.getInt("project_id")) + ".allcase where project_id = ? and fk_scene_id = ?";
			pstmt = conn.prepareStatement(gCSql);
			// Set out of order but matching the placeholders: the project is parameter 1 and the
			// scene parameter 2.
			pstmt.setInt(2, jsonparam.getInt("fk_scene_id"));
			pstmt.setInt(1, jsonparam.getInt("project_id"));
			rst = pstmt.executeQuery();
			List tableName = new ArrayList();
			StringBuffer notExistTableName = new StringBuffer().append("'-1'");
			while (rst.next()) {
				// A posted key that belongs to no case of this scene is not found here, so
				// createCase treats its row as new.
				if (pkids.get(rst.getInt("pk_id")) != null) {
					// 如果已经存在了
					caseExistId.put(rst.getInt("pk_id"), rst.getString("table_name"));
					existPkIds.append(",").append(rst.getInt("pk_id"));
				} else {
					notExistTableName.append(",'").append(rst.getString("table_name")).append("'");
				}
				tableName.add(rst.getString("table_name"));
			}

			returnList.add(caseExistId);
			returnList.add(existPkIds);
			returnList.add(tableName);
			returnList.add(notExistTableName);
			returnList.add(jsonArr.size());

			return returnList;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			if (rst != null)
				rst.close();
			if (pstmt != null)
				pstmt.close();
			closeSession(conn, session);
		}
		return returnList;
	}

	/**
	 * 根据情景部分创建用例
	 * 
	 * @param jsonparam
	 * @throws SQLException
	 */
	private Map createCase(JSONObject jsonparam, Map<Integer, String> caseExistId, int pk_id, int tableId,
			Connection conn) throws SQLException {
		// Splits the grid rows into renames and inserts, and returns a map from case name to table
		// name for the copy steps. A row whose case_pk_id is in caseExistId keeps its table, and
		// only its name is updated. Any other row gets the next pk_id and the table Set plus the
		// next tableId, and all new cases share the tier childTier. The names and keys of the new
		// cases go into jsonparam as returnInfo.
		Map<String, String> caseName_tableName = new HashMap<String, String>();
		JSONArray returnJsonArr = new JSONArray();
		String data = jsonparam.getString("data");
		JSONArray jsonArr = JSONArray.fromObject(data);
		JSONObject jsonTmp;
		// 新增sql初始化
		String insertColumn[][] = { { "pk_id", "2" }, { "PROJECT_ID", "2" }, { "fk_scene_id", "2" },
				{ "rqid", "2" }, { "group_name", "1" }, { "name", "1" }, { "TABLE_NAME", "1" }, { "VERSION", "1" },
				{ "DESCRIPTION", "1" }, { "auditing_state", "2" }, { "CREATED_USER", "1" }, { "CREATED_DATE", "3" },
				{ "parent_id", "2" }, { "level", "2" }, { "tier", "1" }, };
		jsonparam.put("version", "");
		jsonparam.put("description", "");
		jsonparam.put("level", "1");
		// 修改sql初始化
		String updateSql = "update " + setDatabase(jsonparam.getInt("project_id")) + ".allcase set name = ? where pk_id = ? and project_id=?";
		String updateColumns[][] = { { "name", "1" }, { "pk_id", "2" }, { "project_id", "2" } };
		List updateList = null;
		List insertList = null;
		boolean lock = false;
		// childTier is the parent tier plus 000, so 001001 becomes 001001000; it is computed once
		// for all new cases.
		String childTier = jsonparam.getString("tier").concat("000");
		jsonparam.getInt("project_id");
		for (int i = 0; i < jsonArr.size(); i++) {
			jsonTmp = jsonArr.getJSONObject(i);
			if (caseExistId.get(jsonTmp.getInt("case_pk_id")) != null) {
				caseName_tableName.put(jsonTmp.getString("case_id"), caseExistId.get(jsonTmp.getInt("case_pk_id")));
				jsonparam.put("pk_id", jsonTmp.getInt("case_pk_id"));
				jsonparam.put("name", jsonTmp.getString("case_id"));
				if (updateList == null) {
					updateList = new ArrayList();
				}
				// jsonparam is reused as a scratch record, so a copy holding just the needed
				// columns is stored for each row.
				updateList.add(JSONObjectClone(jsonparam, updateColumns));
			} else {
				JSONObject json = new JSONObject();
				json.put("name", jsonTmp.getString("case_id"));
				json.put("pk_id", pk_id);
				returnJsonArr.add(json);
				caseName_tableName.put(jsonTmp.getString("case_id"), "Set".concat(String.valueOf(tableId)));
				jsonparam.put("group_name", "");
				jsonparam.put("name", jsonTmp.getString("case_id"));
				// pk_id and tableId advance only on new rows, using the ids reserved by the
				// caller.
				jsonparam.put("pk_id", pk_id++);
				jsonparam.put("table_name", "Set".concat(String.valueOf(tableId++)));
				jsonparam.put("tier", childTier);
				if (insertList == null) {
					insertList = new ArrayList();
				}
				insertList.add(JSONObjectClone(jsonparam, insertColumn));
			}
		}
		// 批量生成修改的sql
		if (updateList != null)
			updateBath(updateColumns, updateSql, updateList, conn);
		// 批量生成新增的sql
		if (insertList != null)
			insertBath(insertColumn, setDatabase(jsonparam.getInt("project_id")) + ".allcase", insertList, conn);
		jsonparam.put("returnInfo", returnJsonArr);
		return caseName_tableName;
	}

	/**
	 * Finds or plans the case groups that mirror a scene's requirement path. The requirement tier
	 * is split into 3-character prefixes, each naming an ancestor requirement; their names ordered
	 * by tier, followed by the scene name, form the path. The path is walked through level 0
	 * allcase groups starting from parent 0. Names from the first missing one onward get new keys
	 * and are returned in element 1, while element 0 holds the parent id and tier for the cases.
	 * When no tier is found the list comes back empty.
	 */
	private List<Object> checkNewCaseGroupIsExist(int projectId, int sceneId) throws SQLException {
		Map tmpMap = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Allcase> addCaseGroup = null;
		List<Object> returnList = new ArrayList<Object>();
		try {
			String sceneName = null; //场景名称
			Integer reqId = null; //需求编号
			String tier = null;
			session = openSession();
			conn = session.connection();
			String database = setDatabase(projectId);
			String sql = "select fk_req_id,scene_Name from " + database + ".tc_req_scene where pk_id=? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,sceneId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				sceneName = rset.getString("scene_Name");
				reqId = rset.getInt("fk_req_id");
			}
			pstmt.clearParameters();
			// 获取需求层级
			sql = "select tier from " + database + ".requirement where rqid=? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				tier = rset.getString("tier");
			}
			if(tier!=null){
				// 对找到的rqid进行检测，看是否存在, 如果存在的话直接获取pkId，不存在需要新增加记录
				Integer pkId = null; 
				List<String> list = new ArrayList<String>();
				// Tier 001004 gives the prefixes 001 and 001004; characters past the last full
				// group of 3 are ignored.
				String[] reqArr = new String[tier.length() / 3];
				for (int i = 0; i < reqArr.length; i++) {
					reqArr[i] = tier.substring(0, (i + 1) * 3);
				}
				pstmt.clearParameters();
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select name from ").append(database).append(".requirement where project_id = ? and (");
				for (int i = 0; i < reqArr.length; i++) {
					if (i == 0) {
						sqlstr.append("tier='").append(reqArr[i]).append("'");
					} else {
						sqlstr.append(" or tier='").append(reqArr[i]).append("'");
					}
				}
				sqlstr.append(") order by tier");
				log.debug(sqlstr.toString());
				pstmt = conn.prepareStatement(sqlstr.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					list.add(rset.getString(1));
				}
				// The scene name is the last and deepest level of the path.
				list.add(sceneName);
				pstmt.clearParameters();
				int parentId = 0;
				String parentTier = "";
				
				//检查数据库中是否存在
				int i=0;
				sql = "select pk_id,tier from " + database + ".allcase where parent_id = ? and level=0 and name=? and project_id=?";
				pstmt = conn.prepareStatement(sql);
				int len = list.size();
				for (i=0;i<len;i++) {
					pstmt.setInt(1, parentId);
					pstmt.setString(2, list.get(i));
					pstmt.setInt(3, projectId);
					rset = pstmt.executeQuery();
					// Stops at the first name not found under the current parent; parentId and
					// parentTier then belong to the deepest existing group.
					if(!rset.next())
						break;
					parentId = rset.getInt("pk_id");
					parentTier = rset.getString("tier");
				}
				if(i<len){
					addCaseGroup = new ArrayList<Allcase>(len-i);
					pkId = syDao.increaseTranLenIndex("allcase", len-i, projectId);
					// If the session is no longer open after the key reservation, a new one is
					// opened for the rest of the method.
					if(!session.isOpen()){
						session = openSession();
						conn = session.connection();
					}
					// Each planned group hangs under the previous one and takes the current
					// parentTier, which then grows by 001. Example: ReqA exists with key 50 and
					// tier 001, ReqB and SceneX are missing, and keys are reserved from 70. ReqB
					// gets key 70, parent 50, tier 001; SceneX gets 71, parent 70, tier 001001;
					// the method returns parent 71 and tier 001001001.
					for(;i<len;i++){
						Allcase ac = new Allcase();
						ac.setPkId(pkId);
						ac.setParentId(parentId);
						ac.setTier(parentTier);
						ac.setName(list.get(i));
						addCaseGroup.add(ac);
						parentId = pkId++;
						parentTier = parentTier.concat("001");
					}
				}
				
				Map<String,String> map = new HashMap<String,String>();
				map.put("parentId", String.valueOf(parentId)); //父ID
				map.put("tier", parentTier);	//层级
				returnList.add(map);
				returnList.add(addCaseGroup);
				return returnList;
			}
			
		} finally {
			closeSession(conn, session);
		}
		return returnList;
	}

	/**
	 * 检查用例组是否存在，如果不存在生成相对应的sql
	 * 
	 * @param jsonparam
	 * @throws SQLException
	 */
	private List checkNewCaseGroupIsExist(JSONObject jsonparam) throws SQLException {
		Map tmpMap = null;
		List nameSort = new ArrayList();
		Session session = null;
		Connection conn = null;
		List returnList = null;
		List addCaseGroup = null;
		try {
			jsonparam.getInt("project_id");
			session = openSession();
			conn = session.connection();
			String querycolumn[] = { "fk_req_id", "scene_Name" };
			String columns[][] = { { "pk_id", "2" }, { "project_id", "2" } };
			String sql = "select fk_req_id,scene_Name from " + setDatabase(jsonparam.getInt("project_id")) + ".tc_req_scene where pk_id=? and project_id = ?";
			jsonparam.put("pk_id", jsonparam.getInt("fk_scene_id"));
			List<Map> list = query(jsonparam, querycolumn, columns, sql, conn);
			tmpMap = list.get(0);
			nameSort.add(tmpMap.get("scene_Name"));
			jsonparam.put("scene_Name", tmpMap.get("scene_Name"));// 更新查询场景名称条件
			jsonparam.put("rqid", tmpMap.get("fk_req_id"));// 更新查询场景的rqID条件
			querycolumn[0] = "name";
			querycolumn[1] = "parent_id";
			columns[0][0] = "rqid";
			columns[0][1] = "2";
			sql = "select parent_id,name from " + setDatabase(jsonparam.getInt("project_id")) + ".requirement where rqid=? and project_id = ?"; // 查询父名称条件
			list = query(jsonparam, querycolumn, columns, sql, conn);
			while (list.size() > 0) {
				tmpMap = list.get(0);
				nameSort.add(tmpMap.get("name"));
				jsonparam.put("rqid", tmpMap.get("parent_id"));
				list = query(jsonparam, querycolumn, columns, sql, conn);
			}
			// 开始根据需求进行命名查询
			int parent_id = 0;
			querycolumn[0] = "pk_id";
			querycolumn[1] = "name";
			String columns1[][] = { { "group_name", "1" }, { "name", "1" }, { "project_id", "2" } };
			sql = "select pk_id,name from " + setDatabase(jsonparam.getInt("project_id")) + ".allcase where group_name=? and name=? and project_id=?";
			int len = nameSort.size() - 1;
			int i = 0;
			for (i = len; i >= 0; i--) {
				// 查询，查询组名称不能为空，不为空则是上一级的名称。
				if (i == len) {
					jsonparam.put("group_name", -1);
				} else {
					jsonparam.put("group_name", nameSort.get(i + 1));
				}
				jsonparam.put("name", nameSort.get(i));
				list = query(jsonparam, querycolumn, columns1, sql, conn);
				if (list.size() == 0) {
					break;
				} else {
					parent_id = Integer.parseInt(String.valueOf(list.get(0).get("pk_id")));
				}
			}
			String insertColumn[][] = { { "pk_id", "2" }, { "PROJECT_ID", "2" }, { "rqid", "2" },
					{ "group_name", "1" }, { "name", "1" }, { "auditing_state", "2" }, { "CREATED_USER", "1" },
					{ "CREATED_DATE", "3" }, { "parent_id", "2" }, { "tier", "1" }, };
			// 批量获取用例主键
			int allpk_id_Len = (len - (len - i)) + 1;
			Integer pk_id = 0;
			if (allpk_id_Len >= 0) {
				pk_id = syDao.increaseTranLenIndex("allcase", allpk_id_Len, jsonparam.getInt("project_id"));
			}
			if (!session.isOpen()) {
				session = openSession();
				conn = session.connection();
			}
			jsonparam.put("created_date", StringUtil.getNow().toString());
			jsonparam.put("auditing_state", 0);
			jsonparam.put("rqid", -1);
			String parentTier = "";
			boolean lock = false;
			for (; i >= 0; i--) {
				// 查询，查询组名称不能为空，不为空则是上一级的名称。
				if (i == len) {
					jsonparam.put("group_name", -1);
				} else {
					jsonparam.put("group_name", nameSort.get(i + 1));
				}
				jsonparam.put("pk_id", pk_id++);
				jsonparam.put("name", nameSort.get(i));
				jsonparam.put("parent_id", parent_id);
				if (lock) {
					parentTier = parentTier.concat("001");
				} else {
					String tmptier = null;
					if (!"".equals(parentTier) && "001".equals(tmptier)) {
						lock = true;
						parentTier = parentTier.concat("001");
					} else {
						parentTier = tmptier;
					}
				}
				if (addCaseGroup == null) {
					addCaseGroup = new ArrayList();
				}
				jsonparam.put("tier", parentTier);
				addCaseGroup.add(JSONObjectClone(jsonparam, insertColumn));
				parent_id = pk_id - 1;
			}
			if (addCaseGroup != null && addCaseGroup.size() > 0) {
				returnList = new ArrayList();
				returnList.add(addCaseGroup);
				returnList.add(insertColumn);// 列信息传递
			}
			jsonparam.put("parent_id", parent_id);
			jsonparam.put("tier", parentTier);
		} finally {
			closeSession(conn, session);
		}
		return returnList;
	}

	/**
	 * Copies only the listed columns from json into a new object under their lowercased names, so
	 * later put calls on json leave the copy's entries unchanged; returns null for null json.
	 */
	public JSONObject JSONObjectClone(JSONObject json, String columns[][]) {
		if (json == null)
			return null;
		JSONObject returnJson = new JSONObject();
		int len = columns.length;
		for (int i = 0; i < len; i++) {
			returnJson.put(columns[i][0].toLowerCase(), json.get(columns[i][0].toLowerCase()));
		}
		return returnJson;
	}

	/**
	 * 根据填写的变量，获取需求的所有参数信息
	 * 
	 * @param jsonparam
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Map<String, String> getAllParamsFromSceneDefine(JSONObject jsonparam) throws SQLException {
		// Collects a name-to-value map for the scene: first its parameters except types 3 and 4,
		// then each component's script fields with their index 1 value. Later puts replace earlier
		// ones, so a component field that shares a name with a parameter or with another
		// component's field takes the last value read.
		Map<String, String> map = new HashMap<String, String>();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			conn = session.connection();
			String sqlstr = new StringBuilder("select name, value from ").append(setDatabase(jsonparam.getInt("project_id"))).append(".tc_scene_set_io where project_id=").append(
					jsonparam.getInt("project_id")).append(" and fk_scene_id=").append(
					jsonparam.getInt("fk_scene_id")).append(" and type !=").append(4).append(
					" and type !=").append(3).toString();

			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				map.put(rset.getString(1), rset.getString(2));
			}
			// 根据数据库查询所有组件
			List<Map> com_pk_ids = this.getComIds(jsonparam, conn);
			Map tmpMap;
			for (int i = 0; i < com_pk_ids.size(); i++) {
				tmpMap = com_pk_ids.get(i);
				comdao.setDatabase(jsonparam.getInt("project_id"));
				Vector vc = comdao.getScriptData(Integer.parseInt(tmpMap.get("fk_com_Id").toString()), conn, jsonparam
						.getInt("project_id"));
				for (int j = 0; j < vc.size(); j++) {
					String tmpField[] = (String[]) vc.get(j);
					map.put(tmpField[0], tmpField[1]);
				}

			}
			return map;
		} finally {
			if (rset != null)
				rset.close();
			if (pstmt != null)
				pstmt.close();
			closeSession(conn, session);
		}
	}

	/**
	 * Assigns reviewers to a scene. It writes one tc_scene_review row per non-empty id in users,
	 * separated by ~, with status 0 and the current date as deadline, then sets the scene's
	 * AUDITING_STATE to 1, all in one commit. Keys are reserved for every split entry, so empty
	 * entries leave gaps. Any exception is printed and not rethrown.
	 */
	@Override
	public void addUserToAuditing(JSONObject jsonparam) throws SQLException {
		Connection conn = null;
		Session session = null;
		try {
			SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting and parsing back drops the milliseconds from the current time.
			java.util.Date date = sim.parse(sim.format(new java.util.Date()));
			jsonparam.put("date", date);
			String users[] = jsonparam.getString("users").split("~");
			java.sql.Date dateTime = new java.sql.Date(date.getTime());
			int pk_id = syDao.increaseTranLenIndex("tc_scene_review", users.length, jsonparam.getInt("projectId"));

			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			PreparedStatement pstmt = conn
					.prepareStatement("insert into tc_scene_review (pk_id,fk_scene_id,project_id,reviewer,status,review_deadline,create_user) values (?,?,?,?,?,?,?)");
			for (int i = 0; i < users.length; i++) {
				if (!"".equals(users[i])) {
					pstmt.setInt(1, pk_id++); // 主键
					pstmt.setInt(2, jsonparam.getInt("sceneId")); // 场景主键
					pstmt.setInt(3, jsonparam.getInt("projectId")); // 项目编号
					pstmt.setInt(4, Integer.parseInt(users[i])); // 审核人
					pstmt.setInt(5, 0); // 当前状态
					pstmt.setDate(6, dateTime); // 截止日期
					pstmt.setString(7, jsonparam.getString("username")); // 提交人
					pstmt.addBatch();
				}
			}
			pstmt.executeBatch();
			pstmt = conn.prepareStatement("update " + setDatabase(jsonparam.getInt("projectId")) + ".tc_req_scene set AUDITING_STATE = ? where pk_id = ? and project_id = ?");
			pstmt.setInt(1, 1);
			pstmt.setInt(2, jsonparam.getInt("sceneId"));
			pstmt.setString(3, String.valueOf(jsonparam.getInt("projectId")));
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.close();
			closeSession(conn, session);
		}
	}

	/**
	 * Returns the distinct user names of the scene's reviewers as map keys with empty values, a
	 * set in map form. On SQLException the names read so far are returned.
	 */
	@Override
	public Map getAuditedUsers(JSONObject jsonparam) {
		Session session = openSession();
		Connection conn = session.connection();
		Map<String, String> map = new HashMap<String, String>();
		ResultSet rset = null;
		String sqlstr = "SELECT distinct username FROM tc_scene_review t left join user_table u on t.reviewer = u.id where t.fk_scene_id = ? and project_id = ?";
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, jsonparam.getInt("sceneId"));
			pstmt.setInt(2, jsonparam.getInt("projectId"));
			rset = pstmt.executeQuery();
			while (rset.next()) {
				map.put(rset.getString(1), "");
			}
			rset.close();
			pstmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 场景审核记录，审核个人和审核结果
	 */

	public List querySceneReviewItemsById(JSONObject jsonparam) {
		// Lists the review records of a scene with reviewer name, status, remark and date, binding
		// project and scene as parameters. flag is 1, through MySQL IF, for records whose reviewer
		// is userId, and 0 for every record when userId is absent; userId is read with getInt
		// before it is inlined. reviewTime appears only for records that have a review date. An
		// SQLException is logged at debug level and the rows read so far are returned.
		Session session = null;
		Connection conn = null;
		List list = new FastList();
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sbSQL = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sbSQL.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.username ");
			if (jsonparam.get("userId") != null) {
				sbSQL.append(new StringBuilder(", if(review.reviewer=").append(jsonparam.getInt("userId")).append(
						",1,0) flag ").toString());
			} else {
				sbSQL.append(", 0 flag ");
			}
			sbSQL.append(" FROM tc_scene_review review ");
			sbSQL.append(" left join User_table usr on review.reviewer = usr.id");
			sbSQL.append(" where review.project_id = ?");
			sbSQL.append(" and review.fk_scene_id = ?");

			stmt.close();
			PreparedStatement pstmt = conn.prepareStatement(sbSQL.toString());
			stmt = pstmt;
			pstmt.setString(1, String.valueOf(jsonparam.get("projectId")));
			pstmt.setString(2, String.valueOf(jsonparam.get("sceneId")));
			rSet = pstmt.executeQuery();
			log.debug(new StringBuilder("SQL queryReqReviewItems").append(sbSQL.toString()).toString());
			while (rSet.next()) {
				Map map = new HashMap();
				map.put("itemId", rSet.getInt("pk_id"));
				map.put("status", rSet.getString("status"));
				map.put("remark", rSet.getString("remark"));
				java.sql.Date reveview = rSet.getDate("review_datetime");
				if (reveview != null) {
					map.put("reviewTime", reveview.toString());
				}
				map.put("reviewer", rSet.getString("username"));
				map.put("flag", rSet.getInt("flag"));
				list.add(map);
			}
			return list;
		} catch (SQLException sqle) {
			log.debug(new StringBuilder("SQL queryReqReviewItems").append(sbSQL.toString()).append(
					sqle.getMessage()).toString());
			return list;
		} finally {
			try {
				if (rSet != null)
					rSet.close();
			} catch (Exception e) {

			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {

			}
			closeSession(conn, session);
		}
	}

	/**
	 * 场景审核记录，审核个人和审核结果
	 */
	@Override
	public List querySceneReviewItems(JSONObject jsonparam) {
		// Same result as querySceneReviewItemsById, but projectId and sceneId are read with getInt
		// and inlined instead of bound.
		Session session = null;
		Connection conn = null;
		List list = new FastList();
		Statement stmt = null;
		ResultSet rSet = null;
		StringBuffer sbSQL = new StringBuffer();
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			sbSQL.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.username ");
			if (jsonparam.get("userId") != null) {
				sbSQL.append(new StringBuilder(", if(review.reviewer=").append(jsonparam.getInt("userId")).append(
						",1,0) flag ").toString());
			} else {
				sbSQL.append(", 0 flag ");
			}
			sbSQL.append(" FROM tc_scene_review review ");
			sbSQL.append(" left join User_table usr on review.reviewer = usr.id");
			sbSQL.append(new StringBuilder(" where review.project_id = ").append(jsonparam.getInt("projectId"))
					.toString());
			sbSQL.append(new StringBuilder(" and review.fk_scene_id =").append(jsonparam.getInt("sceneId")).toString());

			rSet = stmt.executeQuery(sbSQL.toString());
			log.debug(new StringBuilder("SQL queryReqReviewItems").append(sbSQL.toString()).toString());
			while (rSet.next()) {
				Map map = new HashMap();
				map.put("itemId", rSet.getInt("pk_id"));
				map.put("status", rSet.getString("status"));
				map.put("remark", rSet.getString("remark"));
				java.sql.Date reveview = rSet.getDate("review_datetime");
				if (reveview != null) {
					map.put("reviewTime", reveview.toString());
				}
				map.put("reviewer", rSet.getString("username"));
				map.put("flag", rSet.getInt("flag"));
				list.add(map);
			}
			return list;
		} catch (SQLException sqle) {
			log.debug(new StringBuilder("SQL queryReqReviewItems").append(sbSQL.toString()).append(
					sqle.getMessage()).toString());
			return list;
		} finally {
			try {
				if (rSet != null)
					rSet.close();
			} catch (Exception e) {

			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {

			}
			closeSession(conn, session);
		}
	}

	@Override
	public void reviewReqItems(JSONObject param) throws Exception {
		// Records one review decision, then sets the scene's AUDITING_STATE to 2 once no
		// tc_scene_review row of the scene has status 0 or 2. The decision is written to
		// tc_allcase_review by reviewId, with today's date as text. Both writes commit together;
		// failures are logged and rethrown.
		int reviewId = param.getInt("reviewId");
		int status = param.getInt("status");
		String remark = param.getString("remark");
		java.sql.Date time = StringUtil.getNowDate();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" update tc_allcase_review set status = ?, remark = ?, review_datetime = ? where project_id = ? and pk_id = ?");
			PreparedStatement pstmt = conn.prepareStatement(sbSQL.toString());
			pstmt.setInt(1, status);
			pstmt.setString(2, remark);
			pstmt.setString(3, String.valueOf(time));
			pstmt.setInt(4, param.getInt("projectId"));
			pstmt.setInt(5, reviewId);
			pstmt.executeUpdate();
			pstmt.close();
			// 检测所有需求项审核是否都通过，如果全部通过，修改场景审核状态
			PreparedStatement checkStmt = conn.prepareStatement("select * from tc_scene_review where fk_scene_id = ? and project_Id = ? and status in (0,2) limit 1");
			checkStmt.setInt(1, param.getInt("sceneId"));
			checkStmt.setString(2, param.getString("projectId"));
			rs = checkStmt.executeQuery();
			boolean found = rs.next();
			rs.close();
			checkStmt.close();
			if (!found) {
				PreparedStatement updateStmt = conn.prepareStatement("update " + setDatabase(param.getInt("projectId")) + ".tc_req_scene set AUDITING_STATE = 2 where pk_id=? and project_Id = ?");
				updateStmt.setInt(1, param.getInt("sceneId"));
				updateStmt.setString(2, param.getString("projectId"));
				updateStmt.executeUpdate();
				updateStmt.close();
			}
			log.debug(sbSQL.toString());
			conn.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(new StringBuilder("reviewReqItems 评审场景").append(ex.getMessage()).toString());
			throw ex;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {

			}
			closeSession(conn, session);
		}

	}

	@Override
	public void deleteReqItems(JSONObject param) throws Exception {
		// Withdraws review records of a scene. With reviewId, only that record is deleted, and
		// only while its status is 0. Without it, every record of the scene is deleted and the
		// scene's auditing_state returns to 0; a given creator narrows either case. The deletes
		// and the state reset commit together; failures are logged and rethrown.
		StringUtil.getNowDate();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer sbSQL = new StringBuffer();
			String projectIdValue = param.getString("projectId");
			sbSQL.append(" delete from tc_scene_review").append(" where project_id = ?").append(
					new StringBuilder(" and fk_scene_id = ").append(param.getInt("sceneId")).toString());
			if (param.get("reviewId") != null) {
				int reviewId = param.getInt("reviewId");
				sbSQL.append(" and status = 0");
				sbSQL.append(new StringBuilder(" and pk_id = ").append(reviewId).toString());
			}
			if (param.get("creator") != null) {
				int creator = param.getInt("creator");
				// creator is read as an int and compared as quoted text with create_user.
				sbSQL.append(new StringBuilder(" and create_user = '").append(creator).append("'").toString());
			}
			PreparedStatement deleteStmt = conn.prepareStatement(sbSQL.toString());
			deleteStmt.setString(1, projectIdValue);
			deleteStmt.execute();
			deleteStmt.close();

			// The scene state is reset only when the whole review set is withdrawn, not for a
			// single record.
			if (param.get("reviewId") == null) {
				pstmt = conn.prepareStatement("update " + setDatabase(param.getInt("projectId")) + ".tc_req_scene set auditing_state = ? where pk_id = ? and project_Id = ?");
				pstmt.setInt(1, 0);
				pstmt.setInt(2, param.getInt("sceneId"));
				pstmt.setString(3, param.getString("projectId"));
				pstmt.execute();
			}

			log.debug(sbSQL.toString());
			conn.commit();
		} catch (Exception ex) {
			log.error(new StringBuilder("reviewReqItems 删除 场景评审").append(ex.getMessage()).toString());
			throw ex;
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {

			}
			closeSession(conn, session);
		}

	}

	/**
	 * 删除所选场景的关联文件
	 */
	@Override
	public void deleteUpLoadFile(List<Map> upLoadFiles) throws SQLException {
		// Deletes the file_type 0 upload records given by project_id and id in each map, as one
		// batch, then commits.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		String sql = "delete from allupload_file where project_id = ? and pk_id = ? and file_type = 0";
		pstmt= conn.prepareStatement(sql);
		int index = 1;
		for(Map obj:upLoadFiles){
			pstmt.setString(index++, obj.get("project_id").toString());
			pstmt.setString(index++, obj.get("id").toString());
			pstmt.addBatch();
			// index is reset so each row binds parameters 1 and 2 again.
			index = 1;
		}
		pstmt.executeBatch();
		conn.commit();
		conn.close();
		
	}

	/**
	 * 这个方法作用获取场景路径获取上传文件信息
	 */
	@Override
	public List<Map> getFilebySceneId(Map scene) throws SQLException {
		// Returns the upload records attached to the cases of a scene: allupload_file.fk_id is
		// matched to allcase.pk_id, and those cases to the scene through fk_scene_id. Each map
		// carries id, project_id and the three file paths.
		List<Map> obj = new ArrayList<Map>();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt=null;
		ResultSet rst = null;
		String sql = "select f.pk_id , f.project_id , f.filepath , f.filepath2 , f.filepath3 from allupload_file f inner join " + setDatabase(Integer.parseInt(scene.get("projectId").toString())) + ".allcase c on f.fk_id = c.pk_id inner join " + setDatabase(Integer.parseInt(scene.get("projectId").toString())) + ".tc_req_scene s on c.fk_scene_id = s.pk_id where s.pk_id = ? and  f.project_id =? and c.project_id = ? and s.project_id =?";
		pstmt = conn.prepareStatement(sql);
		int index = 1;
		pstmt.setString(index++, scene.get("id").toString());
		pstmt.setString(index++, scene.get("projectId").toString());
		pstmt.setString(index++, scene.get("projectId").toString());
		pstmt.setString(index++, scene.get("projectId").toString());
		rst = pstmt.executeQuery();
		while(rst.next()){
			Map file = new HashMap();
			file.put("id", rst.getString("f.pk_id"));
			file.put("project_id", rst.getString("f.project_id"));
			file.put("filePath", rst.getString("f.filepath"));
			file.put("filePath2", rst.getString("f.filepath2"));
			file.put("filePath3", rst.getString("f.filepath3"));
			obj.add(file);
		}
		conn.close();
		return obj;
	}

	/**
	 * Returns the keys of the scene's cases as strings; errors are printed and logged, leaving the
	 * keys read so far.
	 */
	@Override
	public List<String> getCaseIdBySceneId(int sceneId,int projectId) {
		List caseId = new ArrayList();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		String sqlStr= "select pk_id from " + setDatabase(projectId) + ".allcase where fk_scene_id = ? and project_id = ?";
		try {
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1,sceneId);
			pstmt.setInt(2, projectId);
			rst = pstmt.executeQuery();
			while(rst.next()){
				caseId.add(rst.getString("pk_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.info(e.getMessage());
		}finally{
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return caseId;
	}

	/**
	 * Returns the first upload record whose fk_id is the scene id, the same link deleteScene uses
	 * for scene files. Without one, the path and file keys are present as empty strings, while id
	 * and projectId are absent.
	 */
	@Override
	public Map<String,String> getSceneFile(Map<String, String> obj) throws SQLException {
		Map<String,String> sfile = new HashMap<String, String>();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		String sql = "select pk_id , project_id , filepath , filepath2 , filepath3 , file1 , file2 ,file3 from allupload_file where project_id = ? and fk_id = ?";
		pstmt = conn.prepareStatement(sql);
		int index = 1;
		pstmt.setString(index++, obj.get("projectId"));
		pstmt.setString(index++, obj.get("sceneId"));
		rst = pstmt.executeQuery();
		if(rst.next()){
			sfile.put("id",rst.getString("pk_id"));
			sfile.put("projectId",rst.getString("project_id"));
			sfile.put("filePath",rst.getString("filepath"));
			sfile.put("filePath2",rst.getString("filepath2"));
			sfile.put("filePath3",rst.getString("filepath3"));
			sfile.put("file1",rst.getString("file1"));
			sfile.put("file2",rst.getString("file2"));
			sfile.put("file3",rst.getString("file3"));
		}else{
			sfile.put("filePath","");
			sfile.put("filePath2","");
			sfile.put("filePath3","");
			sfile.put("file1","");
			sfile.put("file2","");
			sfile.put("file3","");
		}
		conn.close();
		return sfile;
	}

	/**
	 * Inserts upload records as one batch, with each map supplying its own column values as text.
	 * Keys for the whole list are reserved in one run under the project of the first map. A null
	 * or empty list returns at once; other exceptions are printed and not rethrown.
	 */
	@Override
	public void addUpLoadFile(List<Map<String, String>> upLoadFiles)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt=null;
		String sql =null;
		try{
			if(upLoadFiles==null||upLoadFiles.size()==0){
				return ;
			}
			Map<String,String> tmpMapq = upLoadFiles.get(0);
			int projectId = Integer.parseInt(tmpMapq.get("projectId").toString());
			int pkId = syDao.increaseTranLenIndex("allupload_file", upLoadFiles.size(), projectId);
			session = openSession();
			conn = session.connection();
			sql = "insert into allupload_file (pk_id , project_id , file_type , filepath , filepath2 , filepath3 , file1 , file2 , file3 , fk_id) values(?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			int in = 1;
			for(Map<String,String> obj:upLoadFiles){
				in = 1;
				pstmt.setInt(in++,pkId++);
				pstmt.setString(in++, obj.get("projectId"));
				pstmt.setString(in++, obj.get("fileType"));
				pstmt.setString(in++, obj.get("filepath"));
				pstmt.setString(in++, obj.get("filepath2"));
				pstmt.setString(in++, obj.get("filepath3"));
				pstmt.setString(in++, obj.get("file1"));
				pstmt.setString(in++, obj.get("file2"));
				pstmt.setString(in++, obj.get("file3"));
				pstmt.setString(in++, obj.get("fk_id"));
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
		conn.close();
	}


	/**
	 * Removes the type 0 bindings whose fk_id is a case_pk_id from the posted grid, one batch
	 * entry per row, on the caller's connection.
	 */
	@Override
	public void deleteCaseReLation(JSONObject jsonparam, Connection conn) throws SQLException {
		String sql="delete from " + setDatabase(jsonparam.getInt("project_id")) + ".tc_dp_req_relation where project_id = ? and type = 0 and fk_id =?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		JSONObject tmpJson;
		String data = jsonparam.getString("data");
		JSONArray jsonArr = JSONArray.fromObject(data);
		for(int k = 0; k < jsonArr.size(); k++){
			tmpJson = jsonArr.getJSONObject(k);
			pstmt.setInt(1, jsonparam.getInt("project_id"));
			pstmt.setInt(2, tmpJson.getInt("case_pk_id"));
			pstmt.addBatch();
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Returns the scene's data bindings, the rows whose fk_id equals the scene id, keeping only
	 * bind_desc, para_name, cols_name, check_mode and fk_dp_id. The list is empty when there are
	 * none, never null.
	 */
	@Override
	public List<Map<String,String>> getReqRelation(String projectId, String sceneId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		Session session = null;
		Connection conn = null;
		List<Map<String, String>> relations = null;
		try{
			session = openSession();
			conn = session.connection();
			relations = new ArrayList<Map<String, String>>();
			String sql="select project_id,req_id,bind_desc,user_name,binding_date,req_name,scene_name,para_name,cols_name,check_mode,fk_dp_id,fk_id,type,default1,default2,default3,default4,default5 from " + setDatabase(Integer.parseInt(projectId)) + ".tc_dp_req_relation where project_id = ? and fk_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,projectId);
			pstmt.setString(2,sceneId);
			rst = pstmt.executeQuery();
			while(rst.next()){
				Map<String,String> relation = new HashMap<String, String>();
				relation.put("bind_desc", rst.getString("bind_desc"));
				relation.put("para_name", rst.getString("para_name"));
				relation.put("cols_name", rst.getString("cols_name"));
				relation.put("check_mode", rst.getString("check_mode"));
				relation.put("fk_dp_id", rst.getString("fk_dp_id"));
				relations.add(relation);
			}
			return relations;
		}finally{
			if(rst!=null)
				rst.close();
			if(pstmt!=null)
				pstmt.close();
			closeSession(conn, session);
		}
	}

	/**
	 * Copies each scene binding once per grid row as a type 0 row with req_id 0, numbering pk_id
	 * upward from sceneId. scene_name and fk_id are read from jsonparam's case_id and case_pk_id
	 * keys, and fk_dp_id must parse as an int. Uses the caller's transaction.
	 */
	@Override
	public void addCaseRelation(JSONObject jsonparam,List<Map<String, String>> relations,int sceneId,Connection conn) throws SQLException {
		String data = jsonparam.getString("data");
		String sql = "insert into " + setDatabase(jsonparam.getInt("project_id")) + ".tc_dp_req_relation(pk_id , project_id , req_id , bind_desc , user_name, scene_name,para_name , cols_name , check_mode , fk_dp_id , fk_id , type) values(?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		JSONArray jsonArr = JSONArray.fromObject(data);
		for(int k = 0;k < jsonArr.size();k++){
			jsonArr.getJSONObject(k);
			for(Map<String, String> relation:relations){
				int i = 1;
				pstmt.setInt(i++,sceneId++);
				pstmt.setInt(i++, jsonparam.getInt("project_id"));
				pstmt.setInt(i++, 0);
				pstmt.setString(i++, relation.get("bind_desc"));
				pstmt.setString(i++, jsonparam.getString("created_user"));
				pstmt.setString(i++, jsonparam.getString("case_id"));
				pstmt.setString(i++, relation.get("para_name"));
				pstmt.setString(i++, relation.get("cols_name"));
				pstmt.setString(i++, relation.get("check_mode"));
				pstmt.setInt(i++, Integer.parseInt(relation.get("fk_dp_id")));
				pstmt.setInt(i++, jsonparam.getInt("case_pk_id")); 
				pstmt.setInt(i++, 0);
				pstmt.addBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Detaches cases from their scene by clearing fk_scene_id and resetting case_RBT to 0.0.
	 * caseIds is a comma list trimmed per entry, so 4, 7 gives pk_id in(?,?), with 4 and 7 bound
	 * after the project.
	 */
	@Override
	public void unbindCaseDao(JSONObject cases) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		conn.setAutoCommit(false);
		PreparedStatement ps=null;
		String[] caseIds = String.valueOf(cases.get("caseIds")).split(",");
		StringBuilder sqlBuilder = new StringBuilder("update ").append(setDatabase(cases.getInt("projectId"))).append(".allcase set fk_scene_id = null,case_RBT=0.0 where project_id = ?")
				.append(" and pk_id in(");
		for (int i = 0; i < caseIds.length; i++) {
			sqlBuilder.append(i == 0 ? "?" : ",?");
		}
		String sql = sqlBuilder.append(")").toString();
		ps = conn.prepareStatement(sql);
		ps.setString(1, String.valueOf(cases.get("projectId")));
		for (int i = 0; i < caseIds.length; i++) {
			ps.setString(i + 2, caseIds[i].trim());
		}
		ps.executeUpdate();
		conn.commit();
		ps.close();
		closeSession(conn, session);
	}
	
	/**
	 * 加载场景用例信息
	 */
	@Override
	public JSONObject loadSceneCaseInfo(JSONObject param) throws SQLException {
		// Builds the scene run grid. field lists every script field of each step component that
		// has a module name; the component's first field carries the name module_case, such as
		// Pay_p1, and the rest carry an empty name. head holds the case names. data holds, per
		// case, the type 4 values from allcase_set_io whose name starts with each step's case
		// name, in step order. The scene must have at least one step, because comIds otherwise
		// stays null.
		JSONObject returnJson = new JSONObject();
		JSONObject json;
		JSONArray jsonArr =new JSONArray();
		String eachCom[];
		Session session = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String[]> comIds = null;
		try{
			conn = session.connection();
			String database = setDatabase(param.getInt("project_id"));
			String sql = "select fk_com_Id,case_name,case when modulename is null then 'nousing' else modulename end modulename from " + database + ".tc_scene_set t left join " + database + ".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("fk_scene_id"));
			pstmt.setInt(2, param.getInt("project_id"));
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(comIds==null)
					comIds = new ArrayList<String[]>();
				comIds.add(new String[]{rset.getString(1),rset.getString(2),rset.getString(3)});
			}
			for(int i=0;i<comIds.size();i++){
				json = new JSONObject();
				eachCom = comIds.get(i);
				if("nousing".equals(eachCom[2])){
					
				}else{
					json.put("name", new StringBuilder(String.valueOf(eachCom[2])).append("_").append(eachCom[1]).toString());
					comdao.setDatabase(param.getInt("project_id"));
					Vector vc = comdao.getScriptData(Integer.parseInt(eachCom[0]), conn, param.getInt("project_id"));
					String tmpvc[];
					for(int j=0;j<vc.size();j++){
						tmpvc = (String[])vc.get(j);
						json.put("description", tmpvc[3]);
						json.put("field", tmpvc[0]);
						// A fresh object is started after each field so that only the first field
						// of a component carries its name; the last fresh object is never added.
						jsonArr.add(json);
						json = new JSONObject();
						json.put("name", "");
					}
				}
			}
			returnJson.put("field", jsonArr);
			List<String[]> tableNames = new ArrayList<String[]>();
			sql = "select name,table_name,pk_id from " + database + ".allcase where fk_scene_id = ? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, param.getInt("fk_scene_id"));
			pstmt.setInt(2, param.getInt("project_id"));
			rset = pstmt.executeQuery();
			while(rset.next()){
				tableNames.add(new String[] { rset.getString(1), rset.getString(2), rset.getString(3) });
			}
			JSONArray jsonData = new JSONArray();
			JSONArray headArr = new JSONArray();
			for(int i = 0; i < tableNames.size(); i++){
				JSONArray columnArr =new JSONArray();
				JSONObject child;
				String eachCase[] = tableNames.get(i);
				headArr.add(eachCase[0]);
				for(int j=0;j<comIds.size();j++){
					eachCom = comIds.get(j);
					String sqlstr = new StringBuilder("select SUBSTRING_INDEX(name,'.',-1),value from ").append(database).append(".allcase_set_io where project_Id=").append(param.getInt("project_id")).append(" and set_Name = ? and name like ? and type = ").append(4).toString();
					pstmt = conn.prepareStatement(sqlstr);
					pstmt.setString(1, eachCase[1]);
					// Only the case-name prefix is matched, which groups the type 4 rows by step
					// in the caseName.field form that inserCaseData writes.
					pstmt.setString(2, String.valueOf(eachCom[1]).concat("%"));
					rset = pstmt.executeQuery();
					while(rset.next()){
						child = new JSONObject();
						child.put("info", rset.getString(2));
						columnArr.add(child);
					}
				}
				jsonData.add(columnArr);
			}
			returnJson.put("data", jsonData);
			returnJson.put("head", headArr);
		}finally{
			closeSession(conn, session);
		}
		return returnJson;
	}

	/**
	 * Stores a run of the scene grid from loadSceneCaseInfo. It writes one tc_scene_run row with
	 * state 0, one field row per entry of field, and one data row per case and value position.
	 * Keys are reserved up front: fieldlen is the case count and columnlen the value count of the
	 * first case, so 3 cases of 4 values take 1 run id, 4 field ids and 12 data ids. The scene
	 * needs at least one case, and every case needs at least columnlen values. Any failure rolls
	 * back and is rethrown.
	 */
	@Override
	public JSONObject runScene(JSONObject param) throws Exception {
		//保存用例运行信息及结果信息
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			JSONObject sceneJson = this.loadSceneCaseInfo(param);
			JSONObject json;
			JSONArray fieldArr = (JSONArray) sceneJson.get("field");
			JSONArray caseArr = (JSONArray) sceneJson.get("head");
			JSONArray dataArr = (JSONArray) sceneJson.get("data");
			JSONArray columnArr = (JSONArray) dataArr.get(0);
			int fieldlen = dataArr.size();
			int columnlen = columnArr.size();
			int scene_pk_id = syDao.increaseTranIndex("tc_scene_run", param.getInt("project_id"));
			int field_pk_ids = syDao.increaseTranLenIndex("tc_scene_run_field", columnlen, param.getInt("project_id"));
			int data_pk_ids = syDao.increaseTranLenIndex("`tc_scene_run_data", fieldlen*columnlen, param.getInt("project_id"));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "insert into tc_scene_run (pk_id,project_id,runName,reqId,reqName,sceneName,state,start_date,username) values (?,?,?,?,?,?,?,?,?)";
			log.info(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, scene_pk_id);
			pstmt.setInt(2, param.getInt("project_id"));
			pstmt.setString(3, param.getString("runName"));
			pstmt.setInt(4, param.getInt("reqId"));
			pstmt.setString(5, param.getString("reqName"));
			pstmt.setString(6, param.getString("sceneName"));
			pstmt.setInt(7, 0);
			pstmt.setString(8, StringUtil.getNow1());
			pstmt.setString(9, param.getString("userName"));
			pstmt.execute();
			sql = "insert into tc_scene_run_field (pk_id,project_id,fk_scene_run_id,f_index,f_field,description,comName) values (?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for(int i = 0; i < fieldArr.size(); i++){
				json = (JSONObject) fieldArr.getJSONObject(i);
				pstmt.setInt(1, field_pk_ids++);
				pstmt.setInt(2, param.getInt("project_id"));
				pstmt.setInt(3, scene_pk_id);
				pstmt.setInt(4, i);
				pstmt.setString(5, json.getString("field"));
				pstmt.setString(6, json.getString("description"));
				pstmt.setString(7, json.getString("name"));
				pstmt.addBatch();
				// Field rows are sent when the index reaches 100, 200 and so on, and once more at
				// the end.
				if(i>0 && i%100 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			sql = "insert into tc_scene_run_data (pk_id,project_id,fk_scene_run_id,d_index,d_value,state,caseName) values (?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for(int i = 0; i < fieldlen; i++){
				columnArr = (JSONArray) dataArr.get(i);
				for(int j = 0; j < columnlen; j++){
					json = columnArr.getJSONObject(j);
					pstmt.setInt(1, data_pk_ids++);
					pstmt.setInt(2, param.getInt("project_id"));
					pstmt.setInt(3, scene_pk_id);
					pstmt.setInt(4, j);
					pstmt.setString(5, json.getString("info"));
					pstmt.setInt(6, 0);
					// caseArr holds the case names in the same order as dataArr, so index i names
					// the case of row i.
					pstmt.setString(7, caseArr.getString(i));
					pstmt.addBatch();
				}
				// Data rows are sent after every tenth case and once more at the end.
				if(i>0 && i%10 == 0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			returnJson.put("flag", true);
			conn.commit();
		}catch(Exception ex){
			if(conn!=null)
				conn.rollback();
			throw ex; 
		}finally{
			if(pstmt!=null)
				pstmt.close();
			closeSession(conn, session);
		}
		return returnJson;
	}
	
	public static void main(String argv[]){
		BigDecimal bd = new BigDecimal("5.95");
		bd = bd.setScale(0, BigDecimal.ROUND_DOWN);
		int r = bd.intValue();
		System.out.println(r);
	}
	
}
