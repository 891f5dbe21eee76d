/*
 * Imports test cases into a project's schema. Cases that carry a pk_id are updated; cases without
 * one are inserted after fresh ids and Set table names are reserved for them. The two-list entry
 * splits the incoming list, then one transaction on a single connection writes case attributes
 * through TcCaseDeal, replaces manual steps in manualcase and replaces each case's argument rows
 * in allcase_set_io. Other entries turn imported requirement-scene references into tc_req_scene
 * ids, and copy attachment files out of an unpacked archive folder into the case folder while
 * recording them in file_manage. getExistCase maps each given group's child case names to their
 * pk_id and table name.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestCaseConfigDAO extends UserInfoDAO implements
		ITestCaseConfigDAO {
	
	Logger log = Logger.getLogger(TestCaseConfigDAO.class);
	
	/**
	 * Shared id allocator: getCaseId reserves blocks of pk_id and Set table numbers through it
	 * before any insert runs.
	 */
	protected ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();

	

	/*
	 * 该方法分为save和update两种情形
	 * 
	 */
	public void addCaseToDB(List<CaseBean> caseList, String userName,
			Integer projectId) throws SQLException {

		// Stays null when no bean has a pk_id, so the four-argument overload sees null and skips
		// the update phase; inList is never null.
		List<CaseBean> updateList = null;
		List<CaseBean> inList = new ArrayList<CaseBean>();
		for (int i = 0; i < caseList.size(); i++) {
			CaseBean bean = caseList.get(i);
			if(bean.getPkId()!=null){ //已有pkId的是需要update的用例
				if(updateList==null){
					updateList =  new ArrayList<CaseBean>();
				}
				updateList.add(bean);
			}else{
				inList.add(bean);
			}
		}
		addCaseToDB(inList,updateList, userName, projectId);
	}
	
	/*
	 * 此方法对导入的关联需求信息转成数据库的reqId  
	 * 
	 * @param caseList,projectId
	 */
	public void getreqSeneID(List<CaseBean> caseList, Integer projectId) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		session = this.openSession();
		conn = session.connection();
		String database = setDatabase(projectId);
		// Collects each distinct reqId once; only the keys are used, and the -1 values are never
		// read.
		Map<String,Integer> map = new HashMap<String,Integer>();
		for(CaseBean bean : caseList){
			if(map.containsKey(bean.getReqId())){
				//不作处理  
			}else{
				map.put(bean.getReqId(),-1);
			}
		}
		StringBuffer buf = new StringBuffer();	
		List<String[]> params = new ArrayList<String[]>();
		Set<Map.Entry<String,Integer>> set = map.entrySet(); 
	    Iterator<Map.Entry<String,Integer>> it= set.iterator(); 
	    while(it.hasNext()){ 
	    	Map.Entry<String,Integer> entry = it.next();	
	        String str = entry.getKey();
	        String[] ar = new String[2];
	        if(str!=null && !"".equals(str)){
	        	// The key is split on '-' into fk_req_id and scene name, e.g. "12-Login" adds the
	        	// condition (fk_req_id=12 and scene_Name=Login); a null or empty key adds no
	        	// condition.
	        	ar = str.split("-");
	        	if(buf.length()>0){
					buf.append(" or ");
				}
	        	buf.append("(fk_req_id=? and scene_Name =?)");
	        	params.add(new String[]{ar[0], ar[1]});
	        }
	    } 
	    // With no usable keys every case gets reqId "-1" and no query runs.
	    if (buf.length() == 0) {
	    	for(CaseBean bean : caseList)
	    		bean.setReqId("-1");
	    	return;
	    }	    
		StringBuffer sql = new StringBuffer("select fk_req_id,scene_Name, pk_id from ").append(database).append(".tc_req_scene");
		sql.append(" where project_id=").append(projectId).append(" and ");
		sql.append(buf.toString());
		map.clear();
		try {
			ps = conn.prepareStatement(sql.toString());
			int index = 1;
			for (String[] param : params) {
				ps.setString(index++, param[0]);
				ps.setString(index++, param[1]);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// Rebuilds the same requirementId-sceneName key from the row so the lookup below
				// matches it, e.g. row (12, Login, 7) stores "12-Login" -> 7.
				map.put(new StringBuilder(String.valueOf(rs.getInt(1))).append("-").append(rs.getString(2)).toString(),rs.getInt(3));
			}
			for(CaseBean bean : caseList) {
				Integer sceneId = map.get(bean.getReqId());
				// Each reqId is replaced by the matching scene pk_id, or by "-1" when no row
				// matched, so after this call reqId holds a scene id rather than the imported
				// text.
				bean.setReqId(sceneId != null ? sceneId.toString() : "-1");
			}
		} catch (SQLException e) {
			// A query failure is only printed; the beans keep their original reqId values.
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
	}

	/*
	 * 此方法根据用例的ID在项目路径创建目录及相关的文件
	 * 
	 * @param caseList zip文件解压文件夹 目的文件夹 projectId
	 */
	public void addRequirementFile(List<CaseBean> caseList, String userName,
			String zipPath, String caseFilePath, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		FileOutputStream ou = null;
		FileInputStream in = null;

		session = this.openSession();
		conn = session.connection();
		// Autocommit is off, so the file_manage rows are written only by the commit after the
		// whole batch; an exception skips that commit.
		conn.setAutoCommit(false);
		String sql = new StringBuilder(
				"insert into ")
				.append(DefaultSchema.getDatabase(Integer.valueOf(projectId)))
				.append(
						".file_manage(projectId,Module_type,Module_Id,File_name,Save_path,File_type,size,createUser,createDate,last_modified) values(?,?,?,?,?,?,?,?,?,?)")
				.toString();
		ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < caseList.size(); i++) {
				CaseBean caseItem = caseList.get(i);
				if (caseItem.getFile() != null && caseItem.getFile().size() > 0) {
					for (int x = 0; x < caseItem.getFile().size(); x++) {
						FileManage file = (FileManage) caseItem.getFile().get(x);

						ps.setInt(1, projectId);
						ps.setInt(2, file.getModuleType());
						// Module_Id is the case pk_id, so each case needs a pk_id when this runs.
						ps.setInt(3, caseItem.getPkId());
						ps.setString(4, file.getFileName());
						ps.setString(5, file.getSavePath());
						ps.setInt(6, file.getFileType());
						ps.setString(7, file.getSize());
						ps.setString(8, userName);
						ps.setDate(9, new java.sql.Date(StringUtil.getNow()
								.getTime()));
						ps.setDate(10, new java.sql.Date(StringUtil.getNow()
								.getTime()));

						// The row is batched before its file is copied, but nothing is sent until
						// executeBatch runs after every copy has finished.
						ps.addBatch();

						// resolveInside rejects a save path or file name that resolves outside its
						// base folder, throwing before any bytes are written.
						File f = resolveInside(caseFilePath, file.getSavePath());
						if (!f.exists()) {
							f.mkdirs();
						}
						in = new FileInputStream(resolveInside(zipPath,
								file.getFileName()));
						// The file name is appended directly to the save path, so the copy lands
						// inside the folder created above only when the save path ends with a
						// separator.
						ou = new FileOutputStream(resolveInside(caseFilePath,
								file.getSavePath().concat(file.getFileName())));
						int length = -1;
						byte[] buff = new byte[1024];
						// Copies in 1 KB chunks until read returns -1 at end of file.
						while ((length = in.read(buff)) != -1) {
							ou.write(buff, 0, length);
						}
						ou.flush();

						in.close();
						ou.close();
					}
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the copies succeeded: the direct entries of zipPath are deleted,
			// then zipPath itself.
			this.closeSession(null, ps, conn, session);
			File file = new File(zipPath);
			File[] filearr = file.listFiles();
			for (int i = 0; i < filearr.length; i++) {
				File fileItem = filearr[i];
				fileItem.delete();
			}
			file.delete();
		}
	}

	/**
	 * Returns the canonical form of base/relative, or throws IOException when that is neither the
	 * base folder itself nor inside it. The trailing separator in prefix stops a sibling such as
	 * /data2 from passing as inside /data; e.g. base /data with relative ../etc/x resolves to
	 * /etc/x and is rejected.
	 */
	private static File resolveInside(String base, String relative)
			throws IOException {
		String basePath = new File(base.concat("/")).getCanonicalPath();
		File target = new File(base.concat("/").concat(relative))
				.getCanonicalFile();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath.concat(File.separator);
		String targetPath = target.getPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Path outside base folder: " + relative);
		}
		return target;
	}

	/**
	 * 
	 * @param caseNewList
	 *            要导入的新用例集合
	 * @param caseUpdateList
	 *            要修改的已存在用例集合
	 * @param userName
	 *            操作者用户名
	 * @throws SQLException
	 */
	public void addCaseToDB(List<CaseBean> caseNewList,List<CaseBean> caseUpdateList, String userName,
			Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			/*生成自增id*/
			getCaseId(caseNewList,projectId);
			// Ids were reserved through syDao just above, before this session is opened.
			session = this.openSession();
			conn = session.connection();
			// Both phases share this connection with autocommit off, so inserts, updates and
			// argument rewrites commit together, or roll back together on any exception.
			conn.setAutoCommit(false);
			if(caseNewList.size()>0){
				log.info("导入系统不存在的用例");
				addCaseToDB(caseNewList, userName, projectId,conn);
				addHandIoArg(projectId, conn, caseNewList);
			}			
			if(caseUpdateList!=null && caseUpdateList.size()>0){
				log.info("修改系统存在的用例");
				updateCaseToDB(caseUpdateList, userName, projectId, conn);
				// For updated cases the old argument rows are deleted before the current ones are
				// inserted, so the rows are replaced rather than appended.
				removeHandIOArg(caseUpdateList, projectId, conn);
				addHandIoArg(projectId, conn, caseUpdateList);
			}
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			ex.printStackTrace();
		} finally {
			this.closeSession(null, null, conn, session);
		}
	}
	
/*
 * 此方法对导入的用例参数添加到数据库中
 * 
 * @param projectId conn caseList
 */
	protected void addHandIoArg(int projectId, Connection conn,
			List<CaseBean> caseList) throws SQLException {
		PreparedStatement stmt = null;
		// Inserts positionally into all nine columns of allcase_set_io, so the value order below
		// must follow the table's column order.
		String sqlstr = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".allcase_set_io values (?,?,?,?,?,?,?,?,?)").toString();
		log.info(sqlstr);
		stmt = conn.prepareStatement(sqlstr);
		try {
			for (CaseBean caseItem : caseList) {
				// seq restarts at 1 for each case, numbering that case's arguments in list order.
				int seq = 1;
				for (Argument arg : caseItem.getCaseDate()) {
					int i = 1;
					stmt.setInt(i++, projectId);
					stmt.setInt(i++, arg.getType());
					stmt.setString(i++, arg.getName());
					stmt.setString(i++, arg.getAssign());
					stmt.setObject(i++, arg.getValue());
					stmt.setString(i++, arg.getDesc());
					stmt.setInt(i++, 5);
					stmt.setString(i++, caseItem.getTableName());
					stmt.setInt(i++, seq++);
					stmt.addBatch();
				}
			}
			// The arguments of all cases go out in a single batch.
			stmt.executeBatch();
		} finally {
			if(stmt!=null)
				stmt.close();
		}
	}
	
	/*
	 * 此方法移除被导入用例参数
	 * 
	 * @param caseList projectId conn
	 */
	public void removeHandIOArg(List<CaseBean> caseList, int projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// Builds the tail of the WHERE clause; for tables Set1 and Set2 in project 5 the
			// statement becomes ... where set_name='Set1' or set_name= 'Set2' and project_id=5 and
			// type=5.
			String str = "";
			for (CaseBean caseItem : caseList) {
				// str is the empty literal only before the first case, so " or set_name= '" is
				// prefixed to every name except the first.
				if (str != "") {
					str += (" or set_name= '");
				}
				str += caseItem.getTableName() + "'";
			}
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("delete from ").append(setDatabase(projectId)).append(".allcase_set_io where set_name='").toString())
					.append(str).append(" and project_id=")
					.append(projectId).append(" and type=5");
			log.info(new StringBuilder("sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.execute();

		} finally {
			// Only the statement is handed to closeSession; the connection belongs to the caller's
			// transaction.
			this.closeSession(null, pstmt, null, null);
		}
	}
	
	/*
	 * 此方法是对需要保存的用例集合caseList处理
	 * 
	 * @param caseList projectId conn
	 */
	public void addCaseToDB(List<CaseBean> caseUpdateList, String userName,
			Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		// TcCaseDeal writes the cases' own attributes first on the same connection; this method
		// then adds their manual steps.
		TcCaseDeal.addLeafAttribute(caseUpdateList, userName, projectId, conn, setDatabase(projectId));
		StringBuffer sql = new StringBuffer();
		sql.append(new StringBuilder("insert into ").append(setDatabase(projectId.intValue()))
				.append(".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)").toString());
		pstmt = conn.prepareStatement(sql.toString());
		int count = 0;
		for (CaseBean bean : caseUpdateList) {
			if (bean.getSteps() != null) {
				int i = 1;
				for (ManualCase mc : bean.getSteps()) {
					// Step seq restarts at 1 for each case.
					pstmt.setInt(1, i++);
					pstmt.setString(2, mc.getStep());
					pstmt.setInt(3, projectId);
					pstmt.setString(4, bean.getTableName());
					pstmt.setString(5, (mc.getExpectedResult())); 
					pstmt.setString(6, mc.getDescription());
					pstmt.addBatch();
					count++;
					// count runs across all cases, so a batch is sent every 30 steps overall; e.g.
					// 65 steps flush at 30 and at 60, and the last 5 go in the final executeBatch.
					if (count % 30 == 0) {
						
						// 30 条数据执行一次批量插数据库 
						pstmt.executeBatch();
					}
				}
			}
		}
		pstmt.executeBatch();
	}
	/*
	 * 此方法是对需要修改的用例集合处理
	 * 
	 * @param caseList projectId conn
	 */
	public void updateCaseToDB(List<CaseBean> caseNewList, String userName, Integer projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		 try {
			 // Attributes are updated first. Then every manualcase row tied to each case's table
			 // name through allcase is removed, and the current steps are inserted, so old steps
			 // do not mix with new ones.
			 TcCaseDeal.updateLeafAttribute(caseNewList,projectId, conn, setDatabase(projectId));
			 //更新案例步骤需要删除原来的allcase关联的案例步骤，然后再添加
				int count=0;
				// Multi-table delete joining manualcase to allcase on table_name and project_id;
				// one batched execution per case pk_id.
				String sql = new StringBuilder("delete ").append(setDatabase(projectId.intValue())).append
				              (".tmp from ").append(setDatabase(projectId.intValue())).append(".manualcase tmp, ").append(setDatabase(projectId.intValue())).append(".allcase ac where tmp.table_name = ac.table_name and tmp.project_id = ac.project_id and ac.project_id = ? and ac.pk_id = ?").toString();
				pstmt = conn.prepareStatement(sql);
				for(CaseBean bean : caseNewList){
					 pstmt.setInt(1, projectId);
					 pstmt.setInt(2, bean.getPkId());
					 pstmt.addBatch();
					count++;
					if(count%30==0){
						
						pstmt.executeBatch();
					}
				}	
				pstmt.executeBatch();	
				if(caseNewList!=null && caseNewList.size()>0){
					sql = new StringBuilder("insert into ").append(setDatabase(projectId.intValue())).append(".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)").toString();
					pstmt = conn.prepareStatement(sql);
					count=0;
					// Same insert as the new-case path, with step seq again starting at 1 per case
					// and a flush every 30 rows.
					for(CaseBean bean : caseNewList){
						if (bean.getSteps() != null) {
							int i = 1;
							for (ManualCase mc : bean.getSteps()) {
								pstmt.setInt(1, i++);
								pstmt.setString(2, mc.getStep());
								pstmt.setInt(3, projectId);
								pstmt.setString(4, bean.getTableName());
								pstmt.setString(5, (mc.getExpectedResult()));
								pstmt.setString(6, mc.getDescription());
								pstmt.addBatch();
								count++;
								if(count%30==0){
									
									pstmt.executeBatch();
								}
							}
						}
					}
					pstmt.executeBatch();	
				}
		}
	    finally {
			pstmt.close();
		}
	}

	/**
	 * 为要导入的用例生成pk_id和表名
	 * @param caseList 要导入的用例集合
	 */
	private void getCaseId(List<CaseBean> caseList, Integer projectId) {
		int size = caseList.size();
		// The returned values are used as the first number of each block of size ids; e.g. size 3
		// with returns 100 and 40 gives pk_ids 100, 101, 102 and table names Set40, Set41, Set42.
		int pkId = syDao.increaseTranLenIndex("allcase", size, projectId);
		int tableId = syDao.increaseTranLenIndex("set_allcase", size, projectId);
		for (CaseBean bean : caseList) {
			bean.setPkId(pkId++);
			bean.setTableName(new StringBuilder("Set").append(tableId++).toString());
		}
	}

	/**
	 * 通过用例组id得到其下面的用例<br>
	 * 将得到的map封装为<br>
	 * key为用例组id，value为Map&lt;String, Object[]&gt;，其key为用例名，
	 * Object[]封装着用例的pk_id和table_name
	 * @param existGroupId
	 *            已存在的用例组id
	 * @return
	 * @throws SQLException
	 */
	public Map<Integer, Map<String,Object[]>> getExistCase(List<Integer> existGroupId,
			Integer projectId) throws SQLException {
		Map<Integer, Map<String,Object[]>> caseGroupMap = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			StringBuilder sql = new StringBuilder("select pk_id,name,table_name from ").append(setDatabase(projectId.intValue()));
			sql.append(".allcase where project_id = ? and parent_id = ?");
			pstmt = conn.prepareStatement(sql.toString());
			Map<String,Object[]> caseMap = null;
			// The same statement is reused for each group; only groups with at least one child
			// case get an entry, so the result is null when none do or when the query fails.
			for(Integer pkId : existGroupId){
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, pkId);
				rset = pstmt.executeQuery();
				caseMap = null;
				// The first row creates the map, so a group with no rows leaves caseMap null and
				// is skipped; a repeated name keeps the last row read.
				if(rset.next()){
					caseMap = new HashMap<String,Object[]>();
					caseMap.put(rset.getString("name"), new Object[]{rset.getInt("pk_id"),rset.getString("table_name")});
				}				
				while (rset.next()) {
					caseMap.put(rset.getString("name"), new Object[]{rset.getInt("pk_id"),rset.getString("table_name")});					
				}
				if(caseMap!=null){
					if(caseGroupMap==null)
						caseGroupMap = new HashMap<Integer,Map<String,Object[]>>();				
					caseGroupMap.put(pkId, caseMap);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.closeSession(rset, pstmt, conn, session);
		}
		return caseGroupMap;
	}
	
	/**
	 * 根据项目id得到用例顺序标识，目前固定返回0
	 * @param projectId 项目id
	 * @return orderId 用例顺序标识
	 * @throws SQLException
	 */
	public int getCaseOrderIdByProject(int projectId) throws SQLException{
		// Always 0; projectId is not read.
		int orderId = 0;		
		return orderId;
	}
	
}
