package com.ixvavex.manualtest.service.inter;

import com.ixvavex.manualtest.form.CaseBugForm;
import com.ixvavex.manualtest.util.UserSummary;

import java.util.Map;

/**
 * Bug lookup and saving; bug fields arrive as a Map with the current user's summary.
 */
public interface BugSubmitService {
	/**
	 * 获得一个Bug状态信息
	 * @param id	BugID
	 * @return
	 */
	public CaseBugForm getBugState(String id);
	/**
	 * 保存Bug信息
	 * @param bugInfo	存放Bug信息的Map
	 * @param objUser	当前用户摘要
	 */
	public void saveBugInfo(Map bugInfo,UserSummary objUser) ;
}
