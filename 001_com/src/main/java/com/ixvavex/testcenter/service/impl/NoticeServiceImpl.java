/*
 * Manages project notices and their attached files through INoticeDAO. Adding a notice passes its
 * new id to updateNoticeFile. Deleting notices also deletes their files on disk and their
 * tc_notice_file rows through deleteUploadFile, and listing notices first runs the same cleanup
 * for notice id 0. Most methods catch exceptions, log them and return a default value (0, true,
 * null or an empty object).
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;
import com.ixvavex.testcenter.dao.inter.INoticeDAO;
import com.ixvavex.testcenter.service.inter.NoticeService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class NoticeServiceImpl implements NoticeService {
	private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
			
	protected INoticeDAO noticeDao = DAOFactroy.getInstance().getNoticeDAO();
	
	private Logger log = Logger.getLogger(NoticeServiceImpl.class);

	@Override
	public int addNotice(NoticeModel notice) throws TestCenterException {
		int pkId = 0;
		try {
			// The new key goes with the project id to updateNoticeFile. If addNotice throws, that
			// step is skipped and 0 is returned.
			pkId = noticeDao.addNotice(notice);
			
			NoticeFileModel nFile = new NoticeFileModel();
			nFile.setProjectId(notice.getProjectId());
			nFile.setNoticeId(pkId);
			noticeDao.updateNoticeFile(nFile);
		} catch (Exception e) {
			String message="addNotice is fail " + e.getMessage();
			log.error(message);
		}
		return pkId;
	}

	@Override
	public boolean deleteNotice(String projectId, String id, String directory) throws TestCenterException {
		JSONObject jsonparam = new JSONObject();
		try {
			int proId = Integer.valueOf(projectId); 
			int pkId = Integer.valueOf(id); 
			
			// The notice row is deleted before its files; a bad id aborts before either step, and
			// the result is still true.
			noticeDao.deleteNotice(proId, pkId);
			//删除公告对应的文件，传入单一公告ID，根据公告ID查出多个公告文件对象，但是对应一个公告id的文件不会有多个
			jsonparam.put("noticeId", pkId);
			jsonparam.put("projectId", proId);
			//传入参数标记删除方式是删除公告时删除文件还是单个文件删除，1 则是得到需要删除的文件ID后再删除，2则是直接删除
			jsonparam.put("flag", 2);
			jsonparam.put("directory", directory);
			deleteUploadFile(jsonparam);
		} catch (Exception e) {
			String message="deleteNotice is fail " + e.getMessage();
			log.error(message);
		}
		return true;
	}

	@Override
	public boolean deleteNotice(String projectId, List list, String directory) throws TestCenterException {
		try {
			JSONObject jsonparam = null;
			int proId = Integer.valueOf(projectId); 			
			noticeDao.deleteNotice(proId, list);
			//删除公告对应的文件，传入单一公告ID，根据公告ID查出多个公告文件对象，但是对应一个公告id的文件不会有多个
			for(int i=0;i<list.size();i++){
				jsonparam = new JSONObject();
				jsonparam.put("noticeId", Integer.valueOf(list.get(i).toString()));
				jsonparam.put("projectId", proId);
				//传入参数标记删除方式是删除公告时删除文件还是单个文件删除，1 则是得到需要删除的文件ID后再删除，2则是直接删除
				jsonparam.put("flag", 2);
				jsonparam.put("directory", directory);
				deleteUploadFile(jsonparam);
			}
		} catch (Exception e) {
			String message="deleteNotice is fail " + e.getMessage();
			log.error(message);
		}
		return true;
	}


	@Override
	public NoticeModel queryNoticeById(String projectId, Integer pk)
			throws Exception {
		try {
			int proId = Integer.valueOf(projectId); 
			return noticeDao.queryNoticeById(proId, pk);
		} catch (Exception e) {
			String message="queryNoticeById is fail " + e.getMessage();
			log.error(message);
		}
		// Null means the lookup failed or projectId was not numeric.
		return null;
	}

	@Override
	public boolean updateNotice(NoticeModel notice) throws TestCenterException {
		try {
			noticeDao.updateNotice(notice);
		} catch (Exception e) {
			String message="updateNotice is fail " + e.getMessage();
			log.error(message);
		}
		return true;
	}

	//获取公告列表
	@Override
	public JSONObject queryNotices(String projectId) throws TestCenterException {
		JSONObject objReturn = new JSONObject(); 
		// Parsed outside the try, so a non-numeric projectId reaches the caller.
		int proId = Integer.valueOf(projectId); 
		try {
			List list = noticeDao.queryNotice(proId);
			objReturn.put("objList", list);
		} catch (Exception e) {		
			String message="queryNotice is fail " + e.getMessage();
			log.error(message);
		}
		return objReturn;
	}

	@Override
	public List queryNotice(String projectId, String directory) throws TestCenterException {
		//查询时候删除一下文件空目录
		JSONObject jsonparam = new JSONObject();
		List noticeList = new ArrayList();
		try {
			int proId = Integer.valueOf(projectId); 
			//传入空的公告id 查出空目录
			jsonparam.put("noticeId", 0);
			jsonparam.put("projectId", proId);
			//传入参数标记删除方式是删除公告时删除文件还是单个文件删除，1 则是得到需要删除的文件ID后再删除，2则是直接删除
			jsonparam.put("flag", 2);
			jsonparam.put("directory", directory);
			deleteUploadFile(jsonparam);
			
			List list = noticeDao.queryNotice(proId);
			for (Object obj : list) {	
				Map map = (Map)obj;
				NoticeModel model = new NoticeModel();
				// Every map key read here must be present; a null value throws, which is caught
				// and makes the method return null instead of a partial list.
				model.setPkId(Integer.valueOf(map.get("id").toString()));
				model.setTitle(map.get("title").toString());
				model.setContent(map.get("content").toString());
				model.setSignificance(Integer.valueOf(map.get("significance").toString()));
				model.setStatus(Integer.valueOf(map.get("status").toString()));
				String date = map.get("createdDate").toString();
				StringUtil.parse(date);
				model.setCreatedDate(StringUtil.getFormatTimestamp(date));
				model.setUser(map.get("createdUser").toString());
				noticeList.add(model);
			}
			return noticeList;
		} catch (Exception e) {		
			String message="queryNotice is fail " + e.getMessage();
			log.error(message);
		}
		return null;
	}
	/**
	 * 保存上传文件信息
	 * @param nFile
	 * @return
	 */
	@Override
	public int uploadNoticeFile(NoticeFileModel nFile) {
		// No exception handling; DAO failures reach the caller.
		return noticeDao.saveUpLoadNoticeFile(nFile);
	}
	
	/**
	 * 删除文件
	 * @param jsonParam
	 */
	public boolean deleteUploadFile(JSONObject jsonParam){
		int projectId = jsonParam.getInt("projectId");
		String filepath = "";
		String sql = "";
		File file = null;
		//flag为2时按公告ID删除文件目录，否则按文件ID删除单个文件
		if(jsonParam.getInt("flag") == 2){
			sql = "delete from tc_notice_file where tc_notice_id=? and project_id=?";
			jsonParam.put("sql", sql);
			jsonParam.put("id", jsonParam.getInt("noticeId"));
			List<NoticeFileModel> list = noticeDao.loadNoticeFileList(jsonParam.getInt("noticeId"), projectId);
			if(list.size()>0){
				// The directory prefix is joined directly to the stored path, so one of them must
				// supply the separator.
				filepath = jsonParam.getString("directory") + list.get(0).getFilePath();
				file = new File(filepath);
				if(file.isDirectory()){
					// listFiles returns null when the path is not a readable directory. Only
					// direct children are deleted, and File.delete does not remove a non-empty
					// subdirectory, in which case the final delete also leaves the directory.
					File[] child = file.listFiles();
					if(child == null || child.length == 0){
					}else{
						//包含文件，循环删除
						for(int i=0;i<child.length;i++){
							child[i].delete();
						}
					}
				}
				//删除空的目录
				file.delete();
			}
			
		}else{
			sql = "delete from tc_notice_file where id=? and project_id=?";
			jsonParam.put("sql", sql);
			// This branch needs filepath and fileId in jsonParam.
			filepath = jsonParam.getString("filepath");
			jsonParam.put("id", jsonParam.getInt("fileId"));
			file = new File(filepath);
			if(file.exists()){
				file.delete();
			}
		}
		return noticeDao.deleteUploadFile(jsonParam);
	}

	@Override
	public List<NoticeFileModel> loadNoticeFileList(int noticeId, int projectId) {
		return noticeDao.loadNoticeFileList(noticeId, projectId);
	}
	
	@Override
	public List<Map> loadNoticeFile(int noticeId, int projectId) {
		List<Map> returnList = new ArrayList<Map>();
		// count tags each path with its position: two records both stored as "a" come out as "a_1"
		// and "a_2".
		int count = 1;
		List<NoticeFileModel> list = noticeDao.loadNoticeFileList(noticeId, projectId);
		for(int i=0;i<list.size();i++){
			Map map = new HashMap();
			map.put("filepath", list.get(i).getFilePath()+"_"+count++);
			map.put("filename", list.get(i).getFilename());
			returnList.add(map);
		}
		return returnList;
	}
	
}
