/*
 * Decides whether a request may proceed under the product license and the online-user count.
 * CheckLiscence first asks a new JniServerImpl whether the license is valid (getValid() == 1). It
 * then looks up the caller's remote IP in the static list EncodingActionServlet.list and compares
 * the list size with getLicCount(), storing that size in the session attribute currentOnLineCount.
 * checkLicenseNumAvaliable registers new IPs through ManageUser.addUser. The Public variants skip
 * the license and count limits.
 */
package com.allarel.struts.controller;

import com.allarel.bean.UsrBean;
import com.ixvavex.jniImpl.JniServerImpl;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CheckControl extends ProductBaseInfo implements ICheckControl{

	public static ICheckControl instance;
	
	public static ICheckControl getInstance(){
		if(instance == null){
			System.out.println(".........初始化校验");
			instance = new CheckControl();
		}
		return instance;
	}
	
	/**
	 * Returns true only when getJniServerValid reports 1; no user counting happens here.
	 */
	public boolean checkLicenseAvaliable() {
		int result = 0;
		JniServerImpl objJni = getJniServerImpl();
		result = getJniServerValid(objJni);
		if (result == 1) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Synchronized so the size check and the add happen as one step among calls to this method.
	 * The limit is checked before the IP lookup, so a full list refuses even an IP already listed:
	 * with a count of 5 and 5 entries it returns false. A listed IP returns true without being
	 * added again.
	 */
	public synchronized boolean checkLicenseNumAvaliable(String currentLoginUserIP,String sessionId,String username){
		JniServerImpl objJni = getJniServerImpl();
		if(getCurrentLoginUser().size() >= objJni.getLicCount()){
			return false;
		}else{
			int k = checkIpIsExit(currentLoginUserIP);
			if(k == -1){
				ManageUser.addUser(currentLoginUserIP, sessionId, username);
			}
			return true;
		}
	}
	
	/**
	 * Returns -1 when the license is invalid, 0 when this caller exceeds the online limit, and 1
	 * otherwise; EncodingActionServlet turns -1 and 0 into JSON error replies.
	 */
	public int CheckLiscence(HttpServletRequest request)
			 {
		JniServerImpl objJni = getJniServerImpl();
		boolean licenseBoo = getJniServerValid(objJni)!=1 ;
		if (licenseBoo) {
			return -1;
		}else{
			// ip已经存在于当前在线人数，判断当前ip是在前面多少位， 判断之后的紧急处理超标数， ip不存在直接加入
			if(dealIpExist(request, objJni) == 0){
				return 0;
			}
			//判断是否是登陆用户
			addCurrentUser(request);
			return 1;
		}
	}
	
	/**
	 * Same flow as CheckLiscence without the license check; with the public helpers' fixed results
	 * it returns 1 for both known and new IPs.
	 */
	public int CheckLiscencePublic(HttpServletRequest request) throws Exception{
			if(dealIpExistPublic(request) == 0){
				return 0;
			}
			//判断是否是登陆用户
			addCurrentUser(request);
			return 1;
	}
	
	/**
	 * Returns 1 when a non-Free license has getLicCount() or more listed users, else 0; the Free
	 * type is never limited here.
	 */
	public int checkLicenseIsAvaliable(){
		int result = 0;
		JniServerImpl objJni = getJniServerImpl();
		if (!objJni.getType().equals(IProductType.Free_TYPE)) {
			if(getCurrentLoginUser().size() >= objJni.getLicCount()){
				result = 1;	//1代表许可已经达到最大
			}
		}
		return result;
	}
	
	private int checkIpIsExit(HttpServletRequest request){
		return checkIpIsExit(request.getRemoteAddr());
	}
	/**
	 * Returns the index of the last entry (Object[]{ip,sessionId,userName}) with this IP, or -1
	 * when the list is empty or has no match.
	 */
	private int checkIpIsExit(String ip){
		int k = -1;
		List list = getCurrentLoginUser();
		if(list!= null && list.size() != 0){
			// The loop does not stop at the first match, so a later duplicate IP replaces an
			// earlier index.
			for(int i = 0; i<getCurrentLoginUser().size(); i++){
				if(ip.equals(((Object[]) getCurrentLoginUser().get(i))[0])){
					k = i;
				}
			}
		}
		return k;
	}
	
	/**
	 * Handles an IP already listed. The caller is refused (0) only when the list exceeds
	 * getLicCount() and this IP is at the last index, so earlier entries keep access. With a limit
	 * of 3 and 4 entries, a match at index 3 gives 0 and a match at index 1 gives 1. The result is
	 * 2 when the list is within the limit.
	 */
	private int removeExtraUser(HttpServletRequest request,JniServerImpl objJni,int k){
		if(getCurrentLoginUser().size() > objJni.getLicCount()){
			if(k == getCurrentLoginUser().size() - 1){
				HttpSession session =  request.getSession();
				session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
				return 0;//销毁session
			}
			return 1;//内部CheckLiscence的调用
		}
		return 2;//什么都不用做
	}
	
	private int removeExtraUserPublic(HttpServletRequest request,int k){
		return 2;//public版没有在线人数限制
	}
	
	/**
	 * For an IP not in the list, refuses only when the list already exceeds the limit; the current
	 * size is written to the session in both branches.
	 */
	private int checkNewUser(HttpServletRequest request,JniServerImpl objJni){
		HttpSession session =  request.getSession();
		if(getCurrentLoginUser().size() > objJni.getLicCount()){
			session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
			return 0;//销毁session
		}else{
			session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
		}
		return 1;
	}
	
	private int checkNewUserPublic(HttpServletRequest request){
		HttpSession session =  request.getSession();
		session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
		return 1;
	}
	
	/**
	 * All counting reads this one static list, so every CheckControl instance sees the same
	 * entries.
	 */
	private List getCurrentLoginUser(){
		return EncodingActionServlet.list;
	}
	
	private int getJniServerValid(JniServerImpl objJni){
		if (objJni.getValid() == 1) {
			objJni.getType();
			return 1;
		}
		return 0;
	}
	
	/**
	 * A new JniServerImpl is created on each call; nothing is cached in this class.
	 */
	private JniServerImpl getJniServerImpl(){
		JniServerImpl objJni = new JniServerImpl();
		return objJni;
	}
	
	/**
	 * Refreshes currentOnLineCount only for a session holding a userBean while the list is
	 * non-empty.
	 */
	private void addCurrentUser(HttpServletRequest request){
		UsrBean userBean = (UsrBean) request.getSession().getAttribute("userBean");
		if(userBean != null ){
			if(getCurrentLoginUser().size() > 0 ){
				HttpSession session =  request.getSession();
				session.setAttribute("currentOnLineCount", getCurrentLoginUser().size());
			}
		}
	}

	/**
	 * Sends known IPs to removeExtraUser and new ones to checkNewUser, reducing both to 0 (refuse)
	 * or 1; removeExtraUser's 1 and 2 both become 1.
	 */
	private int dealIpExist(HttpServletRequest request,JniServerImpl objJni){
		int k = checkIpIsExit(request);
		boolean boo = k > -1;
		if(boo){
			int result = removeExtraUser(request, objJni, k);
			if(result == 0){
				return 0;//销毁session
			}
			return 1;
		}else{
			int result = checkNewUser(request, objJni);
			if(result == 0){
				return 0;//销毁session
			}
		}
		return 1;
	}
	
	private int dealIpExistPublic(HttpServletRequest request){
		int k = checkIpIsExit(request);
		boolean boo = k > -1;
		if(boo){
			int result = removeExtraUserPublic(request, k);
			if(result == 1){
				CheckLiscence(request);
			}else if(result == 0){
				return 0;//销毁session
			}
			return 1;
		}else{
			int result = checkNewUserPublic(request);
			if(result == 0){
				return 0;//销毁session
			}
		}
		return 1;

	}

	@Override
	public int getType() {
		return 1;
	}

	/**
	 * Maps the license type string to its display name through PRODUCT_NAME; a type that is not
	 * one of the three keys yields null.
	 */
	@Override
	public String getTypeName() {
		String strType = null;
		JniServerImpl objJni = getJniServerImpl();
		strType = PRODUCT_NAME.get(objJni.getType());
		return strType;
	}
	public static void main(String[] args) {
	}

}
