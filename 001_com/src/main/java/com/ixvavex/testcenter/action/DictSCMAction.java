/*
 * Serves Struts dispatch actions that each gather request parameters and session details into a
 * JSONObject, hand it to tcDataDicService, and write the service's JSON result straight to the
 * response. The add, delete, modify and commit actions share one shape: read dictId and dictName,
 * resolve the working-copy directory through getSCMCurrentPath, and pass dictId parsed as an
 * Integer alongside the JSON. Checkout, import and make-dir skip the dictionary parameters and
 * send only a path or the project name. Every action returns null, so Struts forwards nowhere and
 * the written JSON is the whole reply.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.TestConstant;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 有版本管理功能的测试集合数据字典操作类
 */
public class DictSCMAction extends TcDictAction {

	/**
	 * 添加数据字典条目
	 * @return null
	 */
	public ActionForward doAdd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		JSONObject json = null;
		// The default reply is an empty JSON object, which is what gets sent when the service
		// returns null.
		String data = new JSONObject().toString();
		getUserSummary(request);
		try {
			//提取参数
			String dicId = request.getParameter("dictId");
			String dicName = request.getParameter("dictName");
			String fileDir = getSCMCurrentPath(request);
			
			try {
				//保存进数据库
				json = new JSONObject();
				json.put("dictId", dicId);
				json.put("dictName", dicName);
				json.put("fileDir", fileDir);
				json.put("projectId", getUserSummary(request).getProjectID());
				JSONObject result = null;
				// Integer.valueOf throws NumberFormatException when dictId is absent or not a
				// number; for example dictId "12" yields 12, while "abc" drops into the catch
				// below.
				result = tcDataDicService.doAdd(json, Integer.valueOf(dicId));
				if (result != null) {
					data = result.toString();
				}
			} catch (Exception e) {
				// On any failure in this inner block, the fields collected so far are echoed back
				// as the reply, so the caller receives its own input rather than an error status.
				data = json.toString();
			}
		} catch(Exception e) {
			// Rethrows unchanged, so failures outside the inner block, such as reading parameters
			// or resolving the path, reach Struts instead of being turned into a JSON reply.
			throw e;
		}
		// Runs only after both blocks finish without a rethrow, so exactly one body is written per
		// request.
		writeResponse(response,data);
		return null;
	}
	
	/**
	 * 删除数据字典条目
	 * @return null
	 */
	public ActionForward doDelete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		JSONObject json = null;
		String data = new JSONObject().toString();
		// Fetched once and reused below for projectId, whereas doAdd and doCommit call
		// getUserSummary a second time.
		UserSummary userSummary = getUserSummary(request);
		try {
			//提取参数
			String dicId = request.getParameter("dictId");
			String dicName = request.getParameter("dictName");
			String fileDir = getSCMCurrentPath(request);
			
			try {
				json = new JSONObject();
				json.put("dictId", dicId);
				json.put("dictName", dicName);
				json.put("fileDir", fileDir);
				json.put("projectId", userSummary.getProjectID());
				JSONObject result = null;
				result = tcDataDicService.doDelete(json, Integer.valueOf(dicId));
				if (result != null) {
					data = result.toString();
				}
			} catch (Exception e) {
				// As in doAdd, a parse or service failure replies with the dictId, dictName,
				// fileDir and projectId that were sent.
				data = json.toString();
			}
		} catch(Exception e) {
			throw e;
		}
		writeResponse(response,data);
		return null;
	}
	
	/**
	 * 修改数据字典条目
	 * @return null
	 */
	public ActionForward doModify(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		JSONObject json = null;
		String data = new JSONObject().toString();
		getUserSummary(request);
		try {
			//提取参数
			String dicId = request.getParameter("dictId");
			String dicName = request.getParameter("dictName");
			String fileDir = getSCMCurrentPath(request);
			
			try {
				//保存进数据库
				json = new JSONObject();
				json.put("dictId", dicId);
				// Unlike add, delete and commit, modify puts no projectId into the JSON.
				json.put("dictName", dicName);
				json.put("fileDir", fileDir);
				JSONObject result = null;
				result = tcDataDicService.doModify(json, Integer.valueOf(dicId));
				if (result != null) {
					data = result.toString();
				}
			} catch (Exception e) {
				data = json.toString();
			}
		} catch(Exception e) {
			throw e;
		}
		writeResponse(response,data);
		return null;
	}
	
	
	/**
	 * 提交对应工作空间的变更
	 * @return null
	 */
	public ActionForward doCommit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		JSONObject json = null;
		String data = new JSONObject().toString();
		getUserSummary(request);
		try {
			//提取参数
			String dicId = request.getParameter("dictId");
			String dicName = request.getParameter("dictName");
			String fileDir = getSCMCurrentPath(request);
			try {
				json = new JSONObject();
				json.put("dictId", dicId);
				json.put("dictName", dicName);
				json.put("fileDir", fileDir);
				json.put("projectId", getUserSummary(request).getProjectID());
				JSONObject result = null;
				// Commit passes the same four fields and parsed dictId as add, so the two differ
				// only in the service method called.
				result = tcDataDicService.doCommit(json, Integer.valueOf(dicId));
				if (result != null) {
					data = result.toString();
				}
			} catch (Exception e) {
				data = json.toString();
			}
		} catch(Exception e) {
			throw e;
		}
		writeResponse(response,data);
		return null;
	}
	
	/**
	 * 从库中提取对应工作空间根目录下的文件
	 * @return null
	 */
	public ActionForward doCheckout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		JSONObject json = null;
		String data = new JSONObject().toString();
		try {
			//获取参数
			String workingCopyPath = getRealPath(request,TestConstant.SCM_PATH);//路径
			try {
				UserSummary userSummary = getUserSummary(request);
				// The same path as getSCMCurrentPath: the SCM root, which the requirement and
				// component checkouts use too.
				json = new JSONObject();
				json.put("workingCopyPath", workingCopyPath);
				JSONObject result = null;
				// Here the second argument is the project id as a string, not a dictionary id; if
				// getProjectID returns null, toString throws inside this block and the reply
				// becomes the JSON holding only workingCopyPath.
				result = tcDataDicService.doCheckout(json,userSummary.getProjectID().toString());
				if (result != null) {
					data = result.toString();
				}
			} catch (Exception e) {
				data = json.toString();
			}
		} catch(Exception e) {
			throw e;
		}
		writeResponse(response,data);
		return null;
	}
	
	/**
	 * 从工作空间目录下的文件导入至数据库中
	 * @return null
	 */
	public ActionForward doImport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		JSONObject json = null;
		String data = new JSONObject().toString();
		// Resolved outside both try blocks, so a failure here propagates straight out of the
		// method without any JSON reply.
		String workingCopyPath = getRealPath(request,TestConstant.SCM_PATH);//路径
		try {
			try {
				//保存进数据库
				json = new JSONObject();
				JSONObject result = null;
				getUserSummary(request);
				// The JSON carries only the working-copy path; no dictionary or project parameters
				// are read from the request.
				json.put("workingCopyPath", workingCopyPath);
				// Import passes 0 as the id and the SCM root, as checkout and the dict operations do.
				result = tcDataDicService.doImport(json,0);
				if (result != null) {
					data = result.toString();
				}
			} catch (Exception e) {
				data = json.toString();
			}
		} catch(Exception e) {
			throw e;
		}
		writeResponse(response,data);
		return null;
	}
	
	/**
	 * 生成目录文件夹
	 * @return null
	 */
	public ActionForward doMakeDir(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		
		JSONObject json = null;
		String data = new JSONObject().toString();
		try {
			try {
				json = new JSONObject();
				JSONObject result = null;
				UserSummary userSummary = getUserSummary(request);
				// Only the project name is sent, with no path and no dictionary id.
				json.put("projectName", userSummary.getProjectName());
				result = tcDataDicService.doMakeDir(json);
				if (result != null) {
					data = result.toString();
				}
			} catch (Exception e) {
				data = json.toString();
			}
		} catch(Exception e) {
			throw e;
		}
		writeResponse(response,data);
		return null;
	}
	
	/**
	 * 获得当前工作空间实际路径
	 */
	private String getSCMCurrentPath(HttpServletRequest request) {
		// The returned directory comes from getRealPath with SCM_PATH alone, so every dictionary
		// action that calls this method receives the same path for the same request.
		String fileDir = getRealPath(request,TestConstant.SCM_PATH);
		UserSummary userSummary = getUserSummary(request);
		// The working copy is the SCM root, checked out from the repository root, where the
		// dictionary files lie as <dictName>/DICT_<dictName>.xls (the requirement and component
		// checkouts use the same root).
		return fileDir;
	}
}
