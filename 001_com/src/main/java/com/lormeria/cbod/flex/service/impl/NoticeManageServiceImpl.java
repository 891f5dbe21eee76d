/*
 * Runs project notice management on top of a notice DAO: a paged list with a total count, deletion
 * from a comma-separated id list, editing and adding. Each method reads its inputs from a JSON
 * parameter object and reports the outcome through a flag key plus errorInfo, catching only some
 * exceptions.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.Notice;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.INoticeManageDAO;
import com.lormeria.cbod.flex.service.inter.NoticeManageService;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class NoticeManageServiceImpl extends CommanServiceImpl implements NoticeManageService {

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private INoticeManageDAO noticeManageDAO = DAOFactory.getInstance()
			.getNoticeManageDAO();
	
	public JSONObject query(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true); 
		// These reads sit outside the try, so a missing or non-integer key propagates to the
		// caller instead of setting flag.
		int pageIndex = param.getInt("pageIndex");
		int pageCount = param.getInt("pageCount");
		int isEnable  = param.getInt("isEnable");
		int projectId = param.getInt("projectId"); 
		try {
			Vector<Notice> nlist = this.noticeManageDAO.query(projectId, pageIndex, pageCount,isEnable);
			// With a null list, getInfoArray throws on size(), and the catch replaces errorInfo
			// with "query fail".
			if(nlist == null){
				returnJson.put("flag", false);
				returnJson.put("errorInfo","list is null");
			}
			returnJson.put("nlist", getInfoArray(nlist));
			int num =  noticeManageDAO.queryCount(projectId,isEnable);
			returnJson.put("num", num);
		} catch (Exception e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo","query fail");
		}
		return returnJson;
	}
	
	/**
	 * Returns null, not an empty array, when there are no notices, so nlist is then null; isAdmin
	 * is true only for notices whose projectId is -1.
	 */
	private JSONArray getInfoArray(Vector<Notice> items) {
		JSONArray jsonArr = null;
		if (items.size() > 0) {
			jsonArr = new JSONArray();
			JSONObject json;
			boolean isAdmin;
			for (Notice item : items) {
				isAdmin = (item.getProjectId() == -1 ? true : false);
				json = new JSONObject(); 
				json.put("pid", item.getPid());
				json.put("title", item.getTitle());
				json.put("significance",item.getSignificance());
				json.put("content", item.getContent());
				json.put("createDate", item.getCreateDate().toString());
				json.put("status", item.getStatus());
				json.put("createUser", item.getCreateUser());
				json.put("modifedUser", item.getModifedUser());
				json.put("modifedDate", item.getCreateDate().toString());
				json.put("isAdmin",isAdmin);
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return jsonArr;
	}

	
	public JSONObject delete(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		Integer projectId = param.getInt("projectId");
		String pids = param.getString("pids");
		String[] pidsc = pids.split(",");
		if(pidsc!=null){
			// Ids are deleted one at a time; a failed delete sets flag false but the loop goes on,
			// while a non-numeric id throws NumberFormatException out of the method.
			for (int i = 0; i < pidsc.length; i++) {
				try {
				boolean b = this.noticeManageDAO.deleteNotice(projectId, Integer.parseInt(pidsc[i]));
				if(!b){
					returnJson.put("flag", false);
					returnJson.put("errorInfo","delete false");
				}
				} catch (SQLException e) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo","delete false");
					e.printStackTrace();
				}
			}
		}else{
			returnJson.put("pids", pids);
			returnJson.put("errorInfo","pid is null");
		}
		return returnJson;
	}

	
	public JSONObject editNotice(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Notice notice = new Notice();
			notice.setProjectId(param
					.getInt("projectId"));
			notice.setPid(param
					.getInt("pid"));
			notice.setContent(param.getString("content"));
			notice.setTitle(param.getString("title"));
			notice.setModifedUser(param.getString("userName"));
			notice.setModifedDate(StringUtil.getNow1());
			// significance is read as a string and parsed here, while noticeAdd reads it with
			// getInt.
			notice.setSignificance(Integer.parseInt(param.getString("significance")));
			
			notice.setStatus(param.getInt("status"));
			this.noticeManageDAO.updateNotice(notice);
			// The returned date comes from a second getNow1 call, not from the value stored on the
			// notice.
			returnJson.put("modifedDate",StringUtil.getNow1());
			returnJson.put("modifedUser",notice.getModifedUser());
		} catch (SQLException e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo","updateNotice is fail");
		}
		return returnJson;
	}

	
	public JSONObject noticeAdd(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Notice notice = new Notice();
			// Starts at 0; the id returned below is read from the object after addNotice, so it is
			// 0 unless the DAO sets an id on this object.
			notice.setPid(0);
			notice.setContent(param.getString("content"));
			notice.setTitle(param.getString("title"));
			notice.setSignificance(param.getInt("significance"));
			notice.setCreateDate(StringUtil.getNow1());
			notice.setProjectId(param.getInt("projectId"));
			notice.setStatus(param.getInt("status"));
			notice.setCreateUser(param.getString("userName"));
			this.noticeManageDAO.addNotice(notice);
			returnJson.put("id", notice.getPid());
			//添加时将日期返回
			returnJson.put("createDate", notice.getCreateDate().toString());
			returnJson.put("userName", notice.getCreateUser());
		} catch (SQLException e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "noticeAdd is fail!");
			
		}
		return returnJson;
	}
	
	public static void main(String[] args) {
		Date d = StringUtil.getNow();
		System.out.println(d.toString());
	}

}
