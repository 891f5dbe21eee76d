/*
 * Decides whether a request may count as an online user against a licence limit, and answers -1, 0
 * or 1. CheckLiscence first asks getJniServerValid, then dealIpExist looks for the caller's
 * address in the shared online list and compares the list size with the JniServerImpl licence
 * count. removeExtraUser, checkNewUser and addCurrentUser write that size into the session as
 * "currentOnLineCount". The ICheckControl methods return fixed defaults: 0, null, false and false.
 */
package com.allarel.struts.controller;

import com.allarel.bean.UsrBean;
import com.ixvavex.jniImpl.JniServerImpl;
import com.ixvavex.manualtest.form.PageForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class back_CopyOfCheckControl implements ICheckControl {

	@Override
	public int getType() {
		
		return 0;
	}

	@Override
	public String getTypeName() {
		
		return null;
	}

	@Override
	public boolean checkLicenseAvaliable() {
		
		return false;
	}

	@Override
	public boolean checkLicenseNumAvaliable(String ip, String sessionId,
			String username) {
		
		return false;
	}

	
	/**
	 * Returns -1 when the server check is not 1, 0 when dealIpExist reports too many users, and
	 * otherwise 1 after refreshing the session count.
	 */
	public int CheckLiscence(HttpServletRequest request)
	{
		JniServerImpl objJni;
		PageForm objPage;

		boolean bool;
		int result;//在线用户数和许可证数量的比较结果

		objPage = getPageForm();
		objJni = getJniServerImpl();

		// getJniServerValid returns 0 here, so bool is true and the method returns -1 before any
		// address check runs.
		bool = getJniServerValid(objJni) !=1 ? true : false;
		if (bool)
		{
			return -1;
		}

		result =dealIpExist(request,objJni,objPage);
		if (result ==0)
		{
			return 0;
		}

		//update the online user count in the session
		addCurrentUser(request, objPage);
		return 1;
	}

	/**
	 * Skips the server check. removeExtraUserPublic returns 2 and checkNewUserPublic returns 1, so
	 * dealIpExistPublic returns 1 on both of its paths and this method returns 1.
	 */
	public int CheckLiscencePublic(HttpServletRequest request) throws Exception
	{
		PageForm objPage;

		int result;//the result will be 0 or 1

		objPage = getPageForm();
		result =dealIpExistPublic(request,objPage);
		if (result ==0)
		{
			return 0;
		}
		addCurrentUser(request, objPage);
		return 1;
	}

	private PageForm getPageForm(){
		PageForm objPage = new PageForm();
		return objPage;
	}

	private int getJniServerValid(JniServerImpl objJni){
		return 0;
	}

	private JniServerImpl getJniServerImpl(){
		JniServerImpl objJni = new JniServerImpl();
		return objJni;
	}

	/**
	 * Scans the whole list without stopping, so it returns the last index whose toString equals
	 * the remote address, or -1. Example: list [a, b, a] and address a gives 2.
	 */
	private int checkIpIsExit(HttpServletRequest request)
	{
		int i;
		int k;

		k = -1;
		for (i = 0; i < getCurrentLoginUser().size(); i++)
		{
			if (request.getRemoteAddr().equals(getCurrentLoginUser().get(i).toString()) )
				k = i;
		}
		return k;
	}

	/**
	 * Returns 2 when the list size is at most the licence count. When it is over, it returns 1 if
	 * k is not the last index, and 0 after storing the size in the session if k is last. Example:
	 * licCount 2, size 3, k 2 gives 0, and k 0 gives 1.
	 */
	private int removeExtraUser(HttpServletRequest request, JniServerImpl objJni, PageForm objPage, int k) {
		HttpSession session;

		if (getCurrentLoginUser().size() > objJni.getLicCount())
		{
			if (k != getCurrentLoginUser().size() - 1)
			{
				return 1;
			}
			else
			{
				session = request.getSession();
				session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
				return 0;
			}
		}
		else
		{
			return 2;
		}
	}

	private int removeExtraUserPublic(HttpServletRequest request,PageForm objPage, int k) {
		return 2;
	}

	/**
	 * Always stores the size in the session. It returns 0 only when the size is strictly above the
	 * licence count, so size 5 with licCount 5 returns 1.
	 */
	private int checkNewUser(HttpServletRequest request,JniServerImpl objJni, PageForm objPage) {
		HttpSession session;
		session = request.getSession();
		if (getCurrentLoginUser().size() > objJni.getLicCount())
		{
			session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
			return 0;
		}
		else
		{
			session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
			return 1;
		}
	}

	private int checkNewUserPublic(HttpServletRequest request) {
		HttpSession session;
		session = request.getSession();
		session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
		return 1;
	}

	/**
	 * Updates the session count only when the session holds a "userBean" attribute and the list is
	 * not empty. The cast throws ClassCastException if that attribute is not a UsrBean.
	 */
	private void addCurrentUser(HttpServletRequest request,PageForm objPage)
	{
		HttpSession session;

		UsrBean userBean =(UsrBean) request.getSession().getAttribute("userBean");

		if (userBean != null)
		{
			if( getCurrentLoginUser().size() > 0)
			{
				session = request.getSession();
				session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
			}
		}
	}

	/**
	 * For a known address, a result of 0 gives 0, and a result of 1 or 2 gives 1. For an unknown
	 * address, checkNewUser decides.
	 */
	private int dealIpExist(HttpServletRequest request,JniServerImpl objJni, PageForm objPage) {
		int k;
		boolean bool;
		int result;
		k = checkIpIsExit(request);
		bool = k > -1 ? true :false;
		if (bool)
		{
			result = removeExtraUser(request,objJni, objPage, k);
			if (result ==1)
			{
				// The value of this nested call is not used, and 1 is returned whatever it gives.
				CheckLiscence(request);
			}
			else if (result == 0)
			{
				//this is onLine User Count is more than License
				return 0;
			}
			return 1;
		}
		result = checkNewUser(request,objJni, objPage);
		if (result == 0)
		{
			return 0;
		}
		return 1;
	}

	private int dealIpExistPublic(HttpServletRequest request, PageForm objPage) {
		int k;
		int result;

		k = checkIpIsExit(request);
		if (k > -1)
		{
			result = removeExtraUserPublic(request, objPage, k);
			if (result ==1)
			{
				CheckLiscence(request);
			}
			else if (result == 0)
			{
				//this is onLine User Count is more than License
				return 0;
			}
			return 1;
		}
		result = checkNewUserPublic(request);
		if (result == 0)
		{
			return 0;
		}
		return 1;
	}

	//得到当前在线用户列表
	private List getCurrentLoginUser()
	{
		// EncodingActionServlet.list is a static field, so every instance and request reads the
		// same list object.
		return EncodingActionServlet.list;
	}

	/**
	 * Uses >=, unlike checkNewUser's >. Three users with licCount 3 give 1 here, while
	 * checkNewUser would still return 1 for them.
	 */
	public int checkLicenseIsAvaliable(){
		JniServerImpl objJni = getJniServerImpl();
		return getCurrentLoginUser().size() >= objJni.getLicCount() ?  1 : 0;
	}

	public static void main(String[] args) {

	}
}
