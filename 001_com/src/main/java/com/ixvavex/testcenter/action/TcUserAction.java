/*
 * Answers role-control requests for cases, role-case trees, role info and user data, each scoped
 * to the project ID in the session's Summary object. Most handlers return JSON; the case tree is
 * sent as a hand-built JavaScript array literal. queryRoleInfo keeps its RoleUserBean criteria in
 * the session. getUserData returns data only when such a bean is present there, so it relies on
 * queryRoleInfo having run first in the same session. The inherited add, delete, update and select
 * handlers are overridden to do nothing.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.service.inter.TcUserService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcUserAction extends BaseAction {

	private TcUserService tcUserService = ServiceFactory.getInstance().getTcUserService();
	
	public TcUserAction(){
		super();
		this.mudle = "rolecontrol";
	}	

	/**
	 * The four base handlers are overridden as no-ops that write nothing and return null, so
	 * requests routed to them get an empty response.
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	@Override
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	@Override
	public ActionForward select(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}
	
	/**
	* @label获取所有用例
	* @return ActionForward
	* @throws Exception
	*/
	public ActionForward loadAllCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		//得到前台传参数
        String caseName = request.getParameter("caseName");
		JSONObject objectJSON = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		// caseName is passed on as-is, including null or empty, together with the session project
		// ID as a string.
		objectJSON.put("allcaseList", tcUserService.getAllCases(caseName,summary.getProjectID().toString()));
		response.getWriter().write(objectJSON.toString());
		return null;
	}
	
	/**
	* @label获取角色用例树
	* @return ActionForward
	* @throws Exception
	*/
	public ActionForward loadAllRoleCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		Map allCase = new HashMap();
		String casename = request.getParameter("name"); 
		String id = request.getParameter("id");
		String level = request.getParameter("level");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
			
		// An empty name becomes null, so an empty field and an absent parameter reach the service
		// the same way.
		if ("".equals(casename)) {
			casename=null;
		}
		allCase.put("name", casename);
		allCase.put("parentId", id);
		allCase.put("level", level);
		allCase.put("projectId", summary.getProjectID());
		// parentId defaults to 0 when id is missing or empty, and to 1 when id is missing but a
		// name is given, the later put winning. For example, id=null and name=abc give 1; id=""
		// and name=abc give 0; id=5 keeps "5".
		if ("".equals(id) || id == null) {
			allCase.put("parentId", 0);
		}
		if (id == null && casename != null) {
			allCase.put("parentId", 1);
		}
		List allCases = tcUserService.getRoleCase(allCase);
		// If the service returns null, the reply is an empty body rather than [], while an empty
		// list gives [].
		String tree = "";
		if(allCases !=null){
			tree = "[";
			for(int i = 0 ; i<allCases.size() ;i++){
				Map set = (Map)allCases.get(i);
				// level must be present and numeric, or parseInt throws. Non-zero levels become
				// leaf nodes and read the row's tableName key; level 0 nodes read tabelName. Both
				// are emitted under the key tabelName.
				if(Integer.parseInt(set.get("level").toString()) !=0){
					// Keys are unquoted, so the output is a JavaScript object literal rather than
					// strict JSON. Values pass through quote, so a missing value appears as the
					// quoted text null.
					tree += "{id : "+quote(set.get("pkId"))+",text : "+quote(set.get("name"))+", leaf:true ,tabelName : "+quote(set.get("tableName"))+"}";
				}else{
					tree += "{id : "+quote(set.get("pkId"))+",text : "+quote(set.get("name"))+",tabelName : "+quote(set.get("tabelName"))+"}";
				}
				
				// A comma goes between entries only, never after the last one.
				if(i !=allCases.size()-1){
					tree += ",";
				}
			}
			tree += "]";
		}
		response.getWriter().write(tree);
		return null;
	}

	/** 角色查询  */
	public ActionForward queryRoleInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession();
		RoleUserBean bean=(RoleUserBean) session.getAttribute("RoleUserBean");
		// Reuses criteria already stored in the session, or starts from an empty bean on the first
		// call.
		bean = bean==null ? new RoleUserBean() : bean;
		UserSummary sumary = (UserSummary)getUserSummary(request);
		int count = tcUserService.getRoleUserCount(bean.getRole(),sumary.getProjectID().toString());
		// The count is stored on the bean as text before the bean is saved back and passed to
		// getRoleInfo, so the stored criteria carry the latest count.
		bean.setUserCount(count+"");
		setBean(request, bean);
		JSONObject result = new JSONObject();
		result.put("success", true);
		result.put("data", tcUserService.getRoleInfo(bean));
		response.getWriter().write(result.toString());
		return null;
	}
	
	/** 按会话中的角色和用户名查询用户数据 */
	public ActionForward getUserData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession();
		String type = request.getParameter("type");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		RoleUserBean bean=(RoleUserBean) session.getAttribute("RoleUserBean");
		JSONObject result = new JSONObject();
		// Without a session bean the reply is {} with no success flag.
		if(bean!=null){
			result.put("success", true);
			result.put("datalist", tcUserService.getUserData(bean.getRole(), bean.getUsername(), type, summary.getProjectID().toString()));
		}
		response.getWriter().write(result.toString());
		return null;
	}
	
	/** 将值转换为带引号的JS字符串字面量 */
	private static String quote(Object value){
		// String.valueOf turns null into the text null before quoting, so this method never
		// returns null.
		return JSONUtils.quote(String.valueOf(value));
	}
	
	/** 将角色查询条件保存到会话 */
	private void setBean(HttpServletRequest request, RoleUserBean bean){
		// Removing before setting makes session attribute listeners see a removal and a new
		// addition rather than a replacement.
		request.getSession().removeAttribute("RoleUserBean");
		request.getSession().setAttribute("RoleUserBean", bean);
	 }
	
}
