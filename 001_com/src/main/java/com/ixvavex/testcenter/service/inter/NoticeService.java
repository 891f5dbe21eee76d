/*
 * Declares notice operations, most of them keyed by String user, notice and project ids. addNotice
 * takes a whole NoticeModel and returns an int. Deletion comes as a single-id form and a List
 * form. Attachments go through NoticeFileModel, where projectId and noticeId are ints, so callers
 * convert between the two id types.
 */
package com.ixvavex.testcenter.service.inter;

import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;
import com.ixvavex.testcenter.util.exception.TestCenterException;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface NoticeService {
	public JSONObject queryNotices(String userId) throws TestCenterException;
	public List queryNotice(String noticeId, String userId) throws TestCenterException;
	
	public int addNotice(NoticeModel notice) throws TestCenterException; 
	
	public boolean deleteNotice(String noticeId,String userId, String projectId) throws TestCenterException;
	/**
	 * This List overload puts the user id first, while the single-id form puts it second. Check
	 * the argument order when switching between them.
	 */
	public boolean deleteNotice(String userId, List noticeIds, String projectId) throws TestCenterException;
	public boolean updateNotice(NoticeModel notice) throws TestCenterException;
	
	/**
	 * It declares no checked exception, unlike the notice methods above it.
	 */
	public int uploadNoticeFile(NoticeFileModel fileModel);
    public boolean deleteUploadFile(JSONObject jsonData);
    
    //加载剧文件信息
    public List<NoticeFileModel> loadNoticeFileList(int projectId,int noticeId);
    //加载剧文件信息
    public List<Map> loadNoticeFile(int projectId,int noticeId);
    
    public NoticeModel queryNoticeById(String noticeId,Integer projectId) throws Exception;
}
