/*
 * Queries, adds, edits and deletes the test items of one requirement, answering each request with
 * JSON. Add, edit and delete first ask the requirement service whether that requirement is under
 * review. If it is, the reply is {"info":"review"} and the item service is not called. Each reply
 * starts as an empty JSON object and is replaced by any non-null service result. A failing inner
 * call makes the reply the request's payload object instead. Delete takes its item IDs from a JSON
 * array in the detail parameter, collected by fillList.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.TcRequirementService;
import com.ixvavex.testcenter.service.inter.TestItemService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TestItemAction extends BaseAction {
	
	private TestItemService itemService = ServiceFactory.getInstance().getTestItemService();

	protected TcRequirementService  reqSevice=ServiceFactory.getInstance().getTcRequirementService();

	/**
	 * 查询测试项
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doQuery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		// 获取项目id
		UserSummary summary = this.getUserSummary(request);

		String reqId= request.getParameter("reqId");
		try {
			jsonObject = new JSONObject();
			JSONObject result = null;
			try {
				result = itemService.queryTestItem(summary.getProjectID().toString(),reqId);
				if (result != null) {
					responseText = result.toString();
				}
			} catch (Exception ex) {
				// jsonObject is never filled in doQuery, so callers get {} whether the service
				// fails or returns null.
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, responseText);
		return null;
	}

	/**
	 * 添加测试项
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doAdd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {
			jsonObject = new JSONObject();
			// 获取项目id
			UserSummary summary = this.getUserSummary(request);

			String reqId= request.getParameter("reqId");
			String detail = request.getParameter("detail");
			// reqId and detail are copied as raw strings; add and edit do not parse detail.
			jsonObject.put("reqId", reqId);
			jsonObject.put("detail", detail);
			JSONObject result = new JSONObject();
				try {
					//需求处于评审时不添加测试项,返回review
					if (reqSevice.isAddReview(summary.getProjectID().toString(),Integer.parseInt(reqId))) {
						result.put("info","review");
					}else{
						// result is replaced by the service's object; if that object is null, the
						// default {} is sent.
						result = itemService.addTestItem(jsonObject,summary.getProjectID().toString());
					}
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, responseText);
		return null;
	}

	/**
	 * 编辑测试项
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doEdit(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception {
				
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {
			jsonObject = new JSONObject();
			// 获取项目id
			UserSummary summary = this.getUserSummary(request);

			String reqId= request.getParameter("reqId");
			String detail = request.getParameter("detail");
			jsonObject.put("reqId", reqId);
			jsonObject.put("detail", detail);
			JSONObject result = new JSONObject();
				try {
					//需求处于评审时不能修改测试项,返回review
					if (reqSevice.isAddReview(summary.getProjectID().toString(),Integer.parseInt(reqId))) {
						result.put("info","review");
					}else{
						result = itemService.updateTestItem(jsonObject,summary.getProjectID().toString());
					}
					if (result != null) {
						responseText = result.toString();
					}
					
				} catch (Exception ex) {
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, responseText);
		return null;
	}

	/**
	 * 删除测试项
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doDelete(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response)throws Exception {
				
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {
			jsonObject = new JSONObject();
			// 获取项目id
			UserSummary summary = this.getUserSummary(request);
			String reqId= request.getParameter("reqId");
			// fillList runs in the outer try, so malformed detail JSON is rethrown out of the
			// action rather than turned into a reply.
			List itemIdList = fillList(request);
			JSONObject result = new JSONObject();
				try {
					//需求处于评审时不删除测试项,返回review
					if (reqSevice.isAddReview(summary.getProjectID().toString(),Integer.parseInt(reqId))) {
						result.put("info","review");
					}else{
						result = itemService.deleteTestItem(summary.getProjectID().toString(),reqId,itemIdList);
					}
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					// jsonObject is never filled in doDelete, so a failed delete also answers {}.
					responseText = jsonObject.toString();
				}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, responseText);
		return null;
	}


	/**
	 * Collects the integer itemId of each element of the detail JSON array; for example,
	 * [{"itemId":3},{"itemId":7}] gives [3, 7]. An absent detail gives an empty list. An element
	 * that is not an object, or whose itemId cannot be read as an int, throws; the error is logged
	 * at debug level and rethrown.
	 */
	private List fillList(HttpServletRequest request) throws Exception{
		List list =new ArrayList();
		try {
			JSONArray jsonArray = null;
			String detail = request.getParameter("detail");
			if(detail!=null){
				jsonArray = JSONArray.fromObject(detail);
				// 收集所有测试项的itemId
				for (Iterator it = jsonArray.iterator(); it.hasNext();) {
					JSONObject jsonObj = (JSONObject) it.next();
					int itemId = jsonObj.getInt("itemId");
					// The int is stored through autoboxing as an Integer in the raw list.
					list.add(itemId);
				}
				return list;
			}
		} catch (Exception e) {
			log.debug("fillList fail");
			throw e;
		}
		return  list;
	}
}
