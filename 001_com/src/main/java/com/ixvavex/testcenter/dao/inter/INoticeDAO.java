/*
 * Declares storage of notices per project and of the files attached to notices. Those files are
 * listed by a refer id and refer_type pair.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;

import java.util.List;

import net.sf.json.JSONObject;

public interface INoticeDAO {

    public List queryNotice(int projectID) throws Exception;

    public int addNotice(NoticeModel notice) throws Exception;

    public boolean deleteNotice(int noticeId, int userID) throws Exception;

    /**
     * This overload takes userID first and a raw List of ids second. That is the reverse order of
     * deleteNotice(noticeId, userID), and mixing the two int-first forms up still compiles.
     */
    public boolean deleteNotice(int userID, List ids) throws Exception;

    public boolean updateNotice(NoticeModel notice) throws Exception;

    public boolean updateNoticeFile(NoticeFileModel file);

    // 根据NoticeId查询出的Notice
    public NoticeModel queryNoticeById(int noteId, int projectID)
            throws Exception;

    public int saveUpLoadNoticeFile(NoticeFileModel file);
    
    public boolean deleteUploadFile(JSONObject obj);
    
    public List<NoticeFileModel> loadNoticeFileList(int refer, int refer_type);
}
