/*
 * Serves the document-management screens: it reads and writes document records through two DAOs
 * over a JDBC connection taken from a Hibernate session, and keeps file contents in an SVN
 * repository under a "DM" root path. getDocTree picks a document query, gets back documents
 * grouped by directory id, and hands them to getSetDocTree, which walks the directory structure
 * through the recursive dgTree. The write methods turn off auto-commit, run the DAO change, then
 * run the matching SVN step (addDocFile, upDocFile or a delete), and commit only when both
 * succeed. Methods that open a session close it through closeSession before returning, and the
 * download methods check local target paths with isInsideDir.
 */
package com.lormeria.cbod.flex.dm.service.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.scm.svn.Impl.SVNClientUtils;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dm.bean.DirectoryInfo;
import com.lormeria.cbod.flex.dm.bean.DocumentInfo;
import com.lormeria.cbod.flex.dm.dao.inter.IDMDirDao;
import com.lormeria.cbod.flex.dm.dao.inter.IDMDocDao;
import com.lormeria.cbod.flex.dm.service.inter.IDMDocService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;

public class DMDocServiceImpl implements IDMDocService{
	/**
	 * Directory DAO, used only by getSetDocTree to load the directory structure; both DAOs come
	 * from the factory when the service is created.
	 */
	private IDMDirDao dmDao = DAOFactroy.getInstance().getDmDao();
	/**
	 * Document DAO for every document read and write; each call gets the connection of the calling
	 * method's session, so it takes part in that method's transaction.
	 */
	private IDMDocDao dmDocDao = DAOFactroy.getInstance().getDmDocDao();
	/**
	 * 根据参数 queryType 查询文档, 返回文档树及成功失败标志
	 */
	public JSONObject getDocTree(JSONObject param) {
		Session session = openSession();
		Connection conn = session.connection();
		// The initial 1 is replaced straight away; a value other than 1 to 3 leaves docMap null,
		// dgTree then fails on its first lookup, getSetDocTree swallows that, and the caller gets
		// an empty docTree with flag true.
		int queryType = 1;
		queryType = param.getInt("queryType");
		JSONObject returnObj = new JSONObject();
		Map<Integer, JSONArray> docMap = null; 
		try {
			switch (queryType) {
			case 1: // 最新文档
				docMap = dmDocDao.getDoc_recent(conn, 30);
				break;
			case 2:// 浏览最多
				docMap = dmDocDao.getDoc_limit(conn, 30);
				break;
			case 3:// 高级查找
				// Advanced search: getString is called for all seven keys, so the caller must send
				// each of them, and the upload field is read from the key spelled "docUpLoad".
				DocumentInfo documentInfo = new DocumentInfo();
				documentInfo.setDocCreated(param.getString("docCreated"));
				documentInfo.setDocCreateDate(param.getString("docCreateDate"));
				documentInfo.setDocUpload(param.getString("docUpLoad"));
				documentInfo.setLastModified(param.getString("lastModified"));
				documentInfo.setDocName(param.getString("docName"));
				documentInfo.setCateName(param.getString("cateName"));
				documentInfo.setDateType(param.getString("dateType"));

				docMap = dmDocDao.getDoc_doc(conn,documentInfo);
				break;
			default:
				break;
			}
			// The tree object replaces returnObj, so the flag is added next to "docTree" on the
			// same object.
			returnObj = getSetDocTree(conn,docMap);
			returnObj.put("flag", true);
		} catch (SQLException e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}
	
	//根据目录结构构建文档树
	public JSONObject getSetDocTree(Connection conn, Map<Integer, JSONArray> docMap) {
		JSONObject returnObj = new JSONObject();
		JSONArray docTree = new JSONArray();
		List<DirectoryInfo> dirList = null;
		try {
			dirList = dmDao.getMLJG(conn);
			for (int i = 0; i < dirList.size(); i++) {
				DirectoryInfo dir = dirList.get(i);
				JSONObject root = new JSONObject();
				if (dir != null) {
					dgTree(dir, root,docMap);
					docTree.add(root);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnObj.put("docTree", docTree);
		return returnObj;
	}
	
	/**
	 * Marks obj as a directory node (nodeType "1") and fills its children with this directory's
	 * documents first, in DAO order, then one recursively built node per subdirectory. Example:
	 * directory 5 with documents a, b and subdirectory 7 holding c gives {dirId:5, children:[a, b,
	 * {dirId:7, children:[c]}]}. Recursion depth equals directory depth, and docMap must not be
	 * null.
	 */
	public JSONObject dgTree(DirectoryInfo dir,JSONObject obj,Map<Integer, JSONArray> docMap)
	{
		obj.put("dirId", dir.getDirId());
		obj.put("dirName", dir.getDirName());
		obj.put("nodeType", "1");
		obj.put("selected", "false");
		
		JSONArray objArr = new JSONArray();
		// A directory with no entry in docMap still appears, just without document children.
		JSONArray doc_chilren = docMap.get(dir.getDirId());
		if(doc_chilren != null)
		{
			int len = doc_chilren.size();
			for (int i = 0; i < len; i++) {
				// Document entries are copied into the node as the DAO built them; only directory
				// nodes get fields set here.
				objArr.add(doc_chilren.get(i));
			}
		}
		if(dir.getChilden() != null && dir.getChilden().size()>0)
		{
			int len = dir.getChilden().size();
			for (int i = 0; i < len; i++) {
				JSONObject dir_chilren = dgTree((DirectoryInfo)(dir.getChilden()).get(i), new JSONObject(),docMap);
				if(dir_chilren != null)
				{
					objArr.add(dir_chilren);
				}
			}
		}
		obj.put("children", objArr);
		return obj;
	}
	
	/**
	 * Turns every DocumentInfo into a JSON object with the same fifteen keys searchDoc uses;
	 * because "jsonArr" is set after the catch, a failure part-way returns the documents converted
	 * so far.
	 */
	public JSONObject getAllDoc()
	{
		Session session = null;
		Connection conn = null;
		JSONObject returnObj = new JSONObject();
		JSONArray docArr = new JSONArray();
		
		try {
			session = openSession();
			conn = session.connection();
			List docList = dmDocDao.getAllDoc(conn);
			for (int i = 0; i < docList.size(); i++) {
				DocumentInfo obj = (DocumentInfo)docList.get(i);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("docId", obj.getDocId());
				jsonObj.put("cateId", obj.getCateId());
				jsonObj.put("cateName", obj.getCateName());
				jsonObj.put("dirId", obj.getDirId());
				jsonObj.put("dirName", obj.getDirName());
				jsonObj.put("docName", obj.getDocName());
				jsonObj.put("docCreated", obj.getDocCreated());
				jsonObj.put("docCreateDate", obj.getDocCreateDate());
				jsonObj.put("docUpLoad", obj.getDocUpload());
				jsonObj.put("docDown", obj.getDocDown());
				jsonObj.put("lastModified", obj.getLastModified());
				jsonObj.put("docType", obj.getDocType());
				jsonObj.put("docSize", obj.getDocSize());
				jsonObj.put("description", obj.getDescription());
				jsonObj.put("fileDirPath", obj.getFileDirPath());
				docArr.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnObj.put("jsonArr", docArr);
		closeSession(session);
		return returnObj;
	}
	
	/**
	 * Applies the same seven filter fields as the advanced tree search but returns a flat list;
	 * here "jsonArr" is set inside the try, so on any failure the result has no "jsonArr" key.
	 */
	public JSONObject searchDoc(JSONObject paramObj)
	{
		Session session = null;
		Connection conn = null;
		JSONObject returnObj = new JSONObject();
		JSONArray docArr = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			DocumentInfo di = new DocumentInfo();
			di.setDocCreated(paramObj.getString("docCreated"));
			di.setDocCreateDate(paramObj.getString("docCreateDate"));
			di.setDocUpload(paramObj.getString("docUpLoad"));
			di.setLastModified(paramObj.getString("lastModified"));
			di.setDocName(paramObj.getString("docName"));
			di.setCateName(paramObj.getString("cateName"));
			di.setDateType(paramObj.getString("dateType"));
			List docList = dmDocDao.searchDoc(conn,di);
			
			for (int i = 0; i < docList.size(); i++) {
				DocumentInfo doc = (DocumentInfo)docList.get(i);
				JSONObject obj = new JSONObject();
				obj.put("docId", doc.getDocId());
				obj.put("cateId", doc.getCateId());
				obj.put("cateName", doc.getCateName());
				obj.put("dirId", doc.getDirId());
				obj.put("dirName", doc.getDirName());
				obj.put("docName", doc.getDocName());
				obj.put("docCreated", doc.getDocCreated());
				obj.put("docCreateDate", doc.getDocCreateDate());
				obj.put("docUpLoad", doc.getDocUpload());
				obj.put("docDown", doc.getDocDown());
				obj.put("lastModified", doc.getLastModified());
				obj.put("docType", doc.getDocType());
				obj.put("docSize", doc.getDocSize());
				obj.put("description", doc.getDescription());
				obj.put("fileDirPath", doc.getFileDirPath());
				docArr.add(obj);
			}
			returnObj.put("jsonArr", docArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}
	/**
	 * 检查同一节点下文件名
	 * @param param
	 * @return
	 * @throws SQLException
	 */
	public JSONObject checkFileName(JSONObject param) throws SQLException 
	{
		Session session = openSession();
		Connection conn = session.connection();
		int dirId = param.getInt("dirId");
		String fileName = param.getString("fileName");
		JSONObject returnObj = new JSONObject();
		try {
			// The DAO decides whether the name exists under dirId; when it fails, "exist" is
			// absent and flag is false. The parameters are read before the try, so a missing key
			// is not caught here.
			boolean exist = dmDocDao.checkFileName(conn, dirId, fileName);
			returnObj.put("exist",exist);
			returnObj.put("flag",true);
		} catch (Exception e) {
			e.printStackTrace();
			returnObj.put("flag",false);
		}
		closeSession(session);
		return returnObj;
	}
	
	/**
	 * 检测同一目录下是否已存在给定的同名文件
	 * @param param
	 * @return
	 * @throws SQLException
	 */
	public JSONObject checkByDirFileName(JSONObject param) throws SQLException 
	{
		// Returns the names in fileNameArr that already exist in directory dirId, compared with
		// exact, case-sensitive equals.
		JSONObject returnObj = new JSONObject();
		JSONArray existFileNameArr = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		int dirId = param.getInt("dirId");
		JSONArray fileNameArr = param.getJSONArray("fileNameArr");
		try {
			// Each stored name is checked against every requested name, so the output follows the
			// stored order. Example: stored [a.doc, b.doc], requested [b.doc, c.doc] gives
			// [b.doc]; a name requested twice is added twice.
			List<String> existFileNameList = dmDocDao.checkByDirFileName(conn, dirId);
			int existFileNameListLen = existFileNameList.size();
			for(int i=0;i<existFileNameListLen;i++)
			{
				int fileNameArrLen = fileNameArr.size();
				for(int j =0;j<fileNameArrLen;j++)
				{
					 if(existFileNameList.get(i).equals(fileNameArr.getString(j)))
					 {
						 existFileNameArr.add(existFileNameList.get(i));
					 }
				} 
				
			}
			returnObj.put("flag",true);
			returnObj.put("existFileNameArr",existFileNameArr);
		} catch (Exception e) {
			e.printStackTrace();
			returnObj.put("flag",false);
		}
		closeSession(session);
		return returnObj;
	}
	/**
	 * 添加文档
	 */
	public JSONObject addDoc(JSONObject paramObj,String lang) throws SQLException {
		Session session = null;
		Connection conn = null;
		JSONObject returnObj = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			DocumentInfo doc = new DocumentInfo();
			doc.setCateId(paramObj.getInt("cateId"));
			doc.setCateName(paramObj.getString("cateName"));
			doc.setDirId(paramObj.getInt("dirId"));
			doc.setDirName(paramObj.getString("dirName"));
			doc.setDocName(paramObj.getString("docName"));
			doc.setDocCreated(paramObj.getString("docCreated"));
			doc.setDocCreateDate(paramObj.getString("docCreateDate"));
			doc.setDocUpload(paramObj.getString("docUpLoad"));
			doc.setDocDown(0);
			doc.setLastModified(paramObj.getString("lastModified"));
			doc.setDocType(paramObj.getString("docType"));
			doc.setDocSize(paramObj.getString("docSize"));
			doc.setDescription(paramObj.getString("description"));
			doc.setFileDirPath(paramObj.getString("svnFileDirPath"));
			// Auto-commit is off so that the inserted row is kept only if the SVN upload in
			// addDocFile also succeeds; an exception there reaches the catch and rolls the insert
			// back.
			conn.setAutoCommit(false);
			int id = dmDocDao.addDoc(conn, doc);
			// The generated id is written back into paramObj; addDocFile then reads
			// svnFileDirPath, localReqFilePath, logMessege and fileName from the same object.
			paramObj.put("id", id);
			
			addDocFile(paramObj,lang);
			conn.commit();
			// The outcome is reported through paramObj ("info" on success, "errorInfo" on
			// failure), so the caller reads it from the object it passed in, not from the returned
			// one.
			paramObj.put("info", "success");
		} catch (Exception e) {
			conn.rollback();
			paramObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}
	/**
	 * 修改文档
	 */
	public JSONObject upDoc(JSONObject paramObj) throws SQLException{
		Session session = null;
		Connection conn = null;
		JSONObject returnObj = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			DocumentInfo doc = new DocumentInfo();
			doc.setDocId(paramObj.getInt("docId"));
			doc.setDocUpload(paramObj.getString("docUpLoad"));
			doc.setLastModified(paramObj.getString("lastModified"));
			conn.setAutoCommit(false);
			// Only the upload and last-modified fields of the row with docId change; the new file
			// version is written to SVN before the commit, so a failed SVN write rolls back the
			// row update.
			dmDocDao.upDoc(conn, doc);
			upDocFile(paramObj);
		    //执行成功后提交数据
			conn.commit();
			paramObj.put("info", "success");
		} catch (Exception e) {
			conn.rollback();
			paramObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}
	/**
	 * 修改文档下载量
	 */
	public JSONObject upDocDown(JSONObject paramObj) throws SQLException {
		Session session = null;
		Connection conn = null;
		JSONObject returnObj = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			DocumentInfo doc = new DocumentInfo();
			doc.setDocId(paramObj.getInt("docId"));
			doc.setDocDown(paramObj.getInt("docDown"));
			
			conn.setAutoCommit(false);
			// The DAO gets the docDown value from the request, and the change is committed on its
			// own without any SVN step; failures are printed and rolled back, with nothing
			// reported to the caller.
			dmDocDao.upDocDown(conn, doc);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		}		
		closeSession(session);
		return returnObj;
	}
	
	public JSONObject batchUpDocDown(JSONArray fileArr) throws SQLException
	{
		Session session = null;
		Connection conn = null;
		JSONObject returnObj = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			List<DocumentInfo> docList = new ArrayList<DocumentInfo>();
			int fileArrLen = fileArr.size();
			// Each element contributes only its "fileId" as the document id; the DAO then handles
			// the whole list inside one transaction that is committed once. An empty array still
			// reaches the DAO, with an empty list.
			for (int i = 0; i < fileArrLen; i++) {
				DocumentInfo doc = new DocumentInfo();
				doc.setDocId(fileArr.getJSONObject(i).getInt("fileId"));
				docList.add(doc);
			}
			conn.setAutoCommit(false);
			dmDocDao.batchUpDocDown(conn, docList);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
		}		
		closeSession(session);
		return returnObj;
	}
	
	//上传文件保存到svn服务器
	public JSONObject addDocFile(JSONObject obj,String lang) throws Exception
	{
		// Repository paths are built with backslash separators under the "DM" root.
		String svnFileDirPath = "DM\\"+obj.getString("svnFileDirPath");
		File file = new File(obj.getString("localReqFilePath"));
		//如果上传文件不存在,抛出异常
		String value = null;
		String value1 = null;
		// The local file is checked before any SVN change, so a missing upload throws and addDoc
		// rolls back the database insert.
		if(!file.exists())
		{
			throw new Exception("未找到上传文件!");
		}
		// The directory-creation log message is the localized text for lang wrapped around the
		// target path.
		value = TCLang.getString("dmdocServiceImpl.create",lang);
		value1 = TCLang.getString("dmdocServiceImpl.dir",lang);
		String logMessage = value+svnFileDirPath+value1;
		//建立目录
		SVNClientUtils.addAllDir(logMessage,svnFileDirPath);
		System.out.println("-------- 文件目录创建成功  -----------");
		SVNRepository repository = SVNClientUtils.createSVNRepository(svnFileDirPath);
		// The file is added under the caller-supplied name, with the message read from the key
		// spelled "logMessege"; the null return is ignored by addDoc.
		SVNClientUtils.addFile(repository, obj.getString("logMessege"), obj.getString("fileName"), file);
		SVNClientUtils.close(repository);
		return null;
	}

	//修改svn中的文档(实际为添加新版本文件)
	public JSONObject upDocFile(JSONObject obj) throws Exception
	{
		JSONObject returnObj = new JSONObject();
		String svnFileDirPath = "DM\\"+obj.getString("svnFileDirPath");		
		File file = new File(obj.getString("localReqFilePath"));
		InputStream oldData = new ByteArrayInputStream("dfdsf".getBytes()); 
		InputStream newData = new FileInputStream(file);
		SVNRepository repository = SVNClientUtils.createSVNRepository(svnFileDirPath);
		// Writes the local file's content as a new revision of fileName inside svnFileDirPath,
		// using the same "logMessege" key as addDocFile.
		SVNClientUtils.modifyFile(repository, obj.getString("logMessege"),obj.getString("fileName"),oldData,newData);		
		SVNClientUtils.close(repository);			
		
		return returnObj;
	}
	//将文件下载到本地
	public JSONObject downloadFile(JSONObject obj) throws Exception
	{
		//文件夹路径
		String localFileDirPath = obj.getString("localFileDirPath");
		JSONObject returnObj = new JSONObject();
		File fileDir = new File(localFileDirPath);
		if(!fileDir.exists())
		{
			fileDir.mkdirs();
		}
		// The local file path is the target directory plus the caller's fileName, so the check
		// below is what keeps that name inside the directory.
		String localFilePath = localFileDirPath+"/"+obj.getString("fileName");
		File file = new File(localFilePath);
		// A fileName such as "../e.txt" in directory /tmp/d resolves to /tmp/e.txt, fails the
		// check and throws before any file is created or written.
		if(!isInsideDir(fileDir, file))
		{
			throw new Exception("文件路径无效!");
		}
		if(!file.exists())
		{
			file.createNewFile();
		}
		OutputStream outputStream = new FileOutputStream(file);
		// The repository is opened at the file itself, which is why getFile is given an empty
		// relative path together with the requested revision.
		String svnFilePath = "DM\\"+obj.getString("svnFileDirPath")+"\\"+obj.getString("fileName");
		//SVN目录下的文档信息
		SVNRepository repository = SVNClientUtils.createSVNRepository(svnFilePath);
		SVNClientUtils.getFile(repository, "", outputStream, obj.getLong("version"));	
		SVNClientUtils.close(repository);
		
		returnObj.put("localFileDirPath", localFileDirPath);
		returnObj.put("localFilePath", localFilePath);
		return returnObj;
	}
	
	/**
	 * Downloads the current revision of each listed document into localFileRootPath/fileDirPath,
	 * with the file name prefixed by the revision. Example: revision 12, fileDirPath "x" and
	 * fileName "a.doc" give root/x/[12]a.doc.
	 */
	public JSONObject batchDownloadFile(String localFileRootPath,JSONArray docArr)throws Exception
	{
		JSONObject returnObj = new JSONObject();
		
		int docArrLen = docArr.size();
		for (int i = 0; i < docArrLen; i++) {
			JSONObject doc = docArr.getJSONObject(i);
			//文件夹路径
			String fileDirPath = doc.getString("fileDirPath");
			String svnFilePath = "DM\\"+fileDirPath+"\\"+doc.getString("fileName");
			//SVN目录下的文档信息
			SVNRepository repository = null;
			// Failures to open the repository, read its revision or fetch the content are only
			// printed and the loop moves on; a revision that cannot be read stays -1, giving a
			// file named "[-1]a.doc".
			try {
				repository = SVNClientUtils.createSVNRepository(svnFilePath);
			} catch (Exception e) {
				System.out.println("文件库获取失败!");
			}			
			Long version = -1L;
			try {
				version = SVNClientUtils.getCurrentVersion(repository);
			} catch (Exception e) {
				System.out.println("文件版本获取失败!");
			}
			
			String localFileDirPath = localFileRootPath+"/"+fileDirPath;
			File fileDir = new File(localFileDirPath);
			String localFilePath = localFileDirPath+"/"+"["+version.toString()+"]"+doc.getString("fileName");
			File file = new File(localFilePath);
			File rootDir = new File(localFileRootPath);
			// Both the directory and the file are checked against the root before anything is
			// created, and a bad path throws and ends the whole batch, leaving earlier files in
			// place.
			if(!isInsideDir(rootDir, fileDir) || !isInsideDir(rootDir, file))
			{
				throw new Exception("文件路径无效!");
			}
			if(!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			if(!file.exists())
			{
				try 
				{
					file.createNewFile();
				} catch (Exception e) {
					System.out.println(localFilePath);
					throw e;
				}
				
			}
			OutputStream outputStream = new FileOutputStream(file);
			try {
				SVNClientUtils.getFile(repository, "", outputStream, version);
				SVNClientUtils.close(repository);
			} catch (Exception e) {
				System.out.println("文件获取失败!");
			}
			
		}
		return returnObj;
		
	}
	//取得文档历史信息
	@SuppressWarnings("unchecked")
	public JSONObject getDocHistory(JSONObject docObj)
	{
		JSONObject returnObj = new JSONObject();
		JSONArray docHistoryArr = new JSONArray();

		// The repository is opened at the document's own path, so the log entries describe that
		// single file.
		String svnDirPath = "DM\\"+docObj.getString("svnFileDirPath") + "\\" + docObj.getString("fileName");
		try 
		{
			SVNRepository repository = SVNClientUtils.createSVNRepository(svnDirPath);
			Collection collection =	SVNClientUtils.getHistoryVersion(repository, 0L, -1L);
			Iterator<SVNLogEntry> iterator = collection.iterator();
			while (iterator.hasNext()) {
				JSONObject history = new JSONObject();
				SVNLogEntry logEntry = (SVNLogEntry)iterator.next();
				history.put("revision", logEntry.getRevision());
				history.put("author", logEntry.getAuthor());
				history.put("logMessage", logEntry.getMessage());
				// Each entry carries its revision, author, message and a date formatted by
				// StringUtil; the revision value is what restoreDoc later takes back as
				// "revision".
				history.put("date", StringUtil.getFormatDate(logEntry.getDate()));
				docHistoryArr.add(history);
			}
			returnObj.put("jsonArr", docHistoryArr);
			returnObj.put("info", "success");
			return returnObj;
		} catch (SVNException e) {
			// On an SVNException the result has neither "jsonArr" nor "info", which callers can
			// use to tell failure apart from an empty history.
			e.printStackTrace();
		} 
		return returnObj;
	}
	
	public JSONObject restoreDoc(JSONObject paramObj)
	{
		JSONObject returnObj = new JSONObject();
		String docLocalDirPath = paramObj.getString("docLocalDirPath");
		// The path mixes a backslash after "DM" with a forward slash before the file name.
		String reqDirPath = "DM\\" + paramObj.getString("svnFileDirPath") + "/" + paramObj.getString("fileName");
		File reqLocalDir = new File(docLocalDirPath);
		// The local directory is created before the call because rollBackHistory is given it as a
		// working location.
		if(!reqLocalDir.exists())
		{
			reqLocalDir.mkdirs();
		}
		try {
			// The regex matches a single backslash and swaps each one for a forward slash, so
			// "DM\a\b/x.doc" becomes "DM/a/b/x.doc" before the rollback to the given revision.
			SVNClientUtils.rollBackHistory(reqDirPath.replaceAll("\\\\", "/"),paramObj.getLong("revision"),paramObj.getString("logMessage"),docLocalDirPath);
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			e.printStackTrace();
		}
		return returnObj;
	}
	
	public JSONObject getAllUserName() throws SQLException
	{
		Session session = null;
		Connection conn = null;
		JSONObject returnObj = new JSONObject();
		JSONArray userNameArr = new JSONArray();

		try {
			session = openSession();
			conn = session.connection();
			List uList = dmDocDao.getAllUserName(conn);
			// Each name from the DAO is wrapped as its own {userName: ...} object, so callers read
			// the same "jsonArr" shape as the document lists.
			for (int i = 0; i < uList.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("userName", uList.get(i));
				userNameArr.add(obj);
			}
			returnObj.put("jsonArr", userNameArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}
	
	/**
	 * 删除文件
	 * 
	 * @param paramObj
	 * @return
	 * @throws SQLException
	 */
	public JSONObject delFile(JSONObject paramObj,String lang) throws SQLException
	{
		JSONObject returnObj = new JSONObject();
		String fileDirPath = "";
		// "DM" is joined to docPath with no separator, so docPath supplies its own leading one:
		// "/proj" gives "DM/proj/"; an empty docPath leaves the repository path as "".
		if (paramObj.getString("docPath") != null && !"".equals(paramObj.getString("docPath")))
		{
		    fileDirPath = "DM" + paramObj.getString("docPath") + "/";
		}
		String fileName = "";
		fileName = paramObj.getString("docName");
		// An empty or missing name returns "failer" before any session is opened, so nothing is
		// deleted.
		if(fileName == null || "".equals(fileName))
		{
			returnObj.put("info", "failer");
			return returnObj;
		}
		Session session = null;
		Connection conn = null;
		session = openSession();
		conn = session.connection();
		try {
			conn.setAutoCommit(false);
			// The row is deleted first and committed only after the SVN delete of fileName under
			// fileDirPath succeeds; a failed SVN step rolls back the row deletion.
			dmDocDao.delFile(conn, paramObj.getInt("docId"));
			SVNRepository repository  = SVNClientUtils.createSVNRepository(fileDirPath);
			SVNClientUtils.deleteDir(repository,TCLang.getString("dmdocServiceImpl.deleteFile",lang), fileName);
			SVNClientUtils.close(repository);
			conn.commit();
			returnObj.put("info", "success");
		} catch (Exception e) {
			conn.rollback();
			returnObj.put("info", "failer");
			e.printStackTrace();
		}
		closeSession(session);
		return returnObj;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links, and the trailing separator keeps base
	 * /data/ab from matching /data/abc. The endsWith test covers a base that already ends in a
	 * separator, such as a filesystem root.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * Each service call gets its session from the factory; protected so a subclass can supply
	 * sessions another way.
	 */
	protected Session openSession() {
        return HibernateSessionFactory.getSession();
    }
	
	/**
	 * Accepts null or an already closed session, so callers can call it on every path without
	 * checking first.
	 */
	protected void closeSession(Session session) {
        if (session != null && session.isOpen()) {
            session.close();
        }
    }
}
