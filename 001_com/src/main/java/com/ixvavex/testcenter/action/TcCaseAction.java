/*
 * Serves the test-case pages of a testing web application as Struts handlers. Each handler reads
 * request parameters and the "Summary" UserSummary from the session, packs them into a JSONObject,
 * calls the shared TcCaseService and writes the result text to the response, then returns null so
 * no forward follows. Many editing handlers first refuse with {"info":"right"} when
 * isOwnEnditRight fails, or with {"info":"audited"} when caseIsAudited returns "1" for the
 * session's table. setBaseInfo pushes the session's table, group and case names into the service
 * before most calls, so the service keeps that state between calls. The remaining handlers move
 * files: Excel export and import through DataToolForTC, and attachment upload, listing, deletion
 * and download under uploadfile/case_manage or uploadfile/scene_manage.
 */
package com.ixvavex.testcenter.action;

import com.oreilly.servlet.MultipartRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.importer.facade.DataToolForTC;
import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UploadFileRenamePolicy;
import com.lormeria.util.Util;
import com.norvono.dbi.PickListDAO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Every public handler here returns null, so the reply is whatever text it wrote to the response,
 * not a JSP forward.
 */
public class TcCaseAction extends BaseAction {

	// 获得业务层
	protected TcCaseService tcCaseService = ServiceFactory.getInstance()
			.getTcCaseService();

	/**
	 * Relative folder under the web application root, resolved with getRealPath; export writes its
	 * workbook there and import saves uploaded files there.
	 */
	public static final String TEMPFILES = "tempFiles";  // 服务器端暂存文件临时目录
	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes, passed to MultipartRequest as the largest request body
	 * it will accept during import.
	 */
	public static final int MAX_FILE_SIZE = 15 * 1024 * 1024;  // 文件最大允许15M
	/**
	 * Character encoding handed to MultipartRequest for decoding form fields and file names during
	 * import.
	 */
	public static final String PAGEENCODING = "UTF-8";  // 编码格式

	public TcCaseAction() {
		// Assigns the inherited mudle field the value "casecontrol" for this action.
		mudle = "casecontrol";
	}

	// 根据用例名称查找相应用例
	public ActionForward queryCaseInfoByCaseName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Stays null until the try block, so the inner catch can always answer with an empty
		// object.
		JSONObject jsonObject = null;
		// Default reply is "{}", sent when the service returns null.
		String responseText = new JSONObject().toString();
		// Read before the try; a missing Summary only fails at summary.getProjectID() inside the
		// inner try, where it turns into the "{}" reply.
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String type = request.getParameter("type");
		try {
			// Must run before the service call so the service sees the current session's table,
			// group and case names.
			this.setBaseInfo(request);

			jsonObject = new JSONObject();
			JSONObject result = null;
			try {
				// The value of the caseId parameter is what gets passed as the first argument to
				// getCaseInfoByCaseName, together with the project ID and type.
				String caseId = request.getParameter("caseId");
				result = tcCaseService.getCaseInfoByCaseName(caseId, summary
						.getProjectID().toString(), type);
				if (result != null) {
					responseText = result.toString();
				}
			} catch (Exception ex) {
				// jsonObject is still empty here, so any service failure produces "{}".
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			// Only failures outside the inner try, such as in setBaseInfo, escape to the caller.
			throw e;
		}

		// Written once, after both try blocks, whatever path was taken.
		writeResponse(response, responseText);
		return null;
	}

	// 查找分组下的所有用例
	public ActionForward queryCaseByGroup(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		try {
			this.setBaseInfo(request);

			jsonObject = new JSONObject();
			JSONObject result = null;
			try {
				// Group name from the request; the project ID comes from the session, so a group
				// name only matches within the current project.
				String group = request.getParameter("group");
				result = tcCaseService.getCaseByGroup(group, summary
						.getProjectID().toString());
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

	// 根据前置条件查询所有测试用例
	public ActionForward queryCaseByPre(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		// The caseId parameter is held as tableName and passed to getManualCaseForPrecondition
		// together with the project ID.
		String tableName = request.getParameter("caseId");
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		try {
			this.setBaseInfo(request);

			jsonObject = new JSONObject();
			JSONObject result = null;
			try {
				result = tcCaseService.getManualCaseForPrecondition(tableName,
						summary.getProjectID().toString());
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

	// 依赖关系中插入记录
	public ActionForward addDependCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		// Permission is checked before any parameter is read; a refused user gets {"info":"right"}
		// and nothing is changed.
		if (!isOwnEnditRight(request)) {
			returnRightInfo(response);
			return null;
		}
		// The audit check uses the table name in the session attribute id_case; when the service
		// answers "1" the client gets {"info":"audited"}. getProjectId needs an existing session
		// holding Summary.
		if ("1".equals(tcCaseService.caseIsAudited(getTableName(request), getProjectId(request)))) {
			returnAuditInfo(response);
			return null;
		}
		// Absolute path of the script-upload folder, handed to the service under the key
		// "directory".
		String directory = request.getRealPath("/uploadfile/com_manage");
		String fk_com_id = request.getParameter("fk_com_id");
		String id = request.getParameter("id");
		String clazz = request.getParameter("clazz");
		// Only the free-text fields go through Ixvavex.getUTFString; fk_com_id, id and clazz are
		// passed as received.
		String business = Ixvavex.getUTFString(request.getParameter("business"));
		String scriptName = Ixvavex.getUTFString(request.getParameter("scriptName"));
		String dependRole = Ixvavex.getUTFString(request.getParameter("dependRole"));
		String dependCase = Ixvavex.getUTFString(request.getParameter("dependCase"));
		String descp = Ixvavex.getUTFString(request.getParameter("descp"));
		String testProcess = Ixvavex.getUTFString(request.getParameter("testProcess"));
		String releaseCase = Ixvavex.getUTFString(request.getParameter("releaseCase"));
		String oldComName = Ixvavex.getUTFString(request.getParameter("oldComName"));
		try {

			this.setBaseInfo(request);

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			// All twelve values travel to the service in a single JSON object keyed by their form
			// names.
			jsonObject.put("clazz", clazz);
			jsonObject.put("business", business);
			jsonObject.put("dependRole", dependRole);
			jsonObject.put("dependCase", dependCase);
			jsonObject.put("descp", descp);
			jsonObject.put("testProcess", testProcess);
			jsonObject.put("releaseCase", releaseCase);
			jsonObject.put("fk_com_id", fk_com_id);
			jsonObject.put("id", id);
			jsonObject.put("oldComName", oldComName);
			jsonObject.put("scriptName", scriptName);
			jsonObject.put("directory", directory);
			// 创建返回集合
			JSONObject result = null;
			try {
				// The project ID is taken through getProjectId, unlike the query handlers, which
				// read Summary directly.
				result = tcCaseService.addDependCase(jsonObject, getProjectId(request));
				if (result != null) {
					responseText = result.toString();
				}
			} catch (Exception ex) {
				// Here jsonObject holds the submitted fields, so on failure the client gets its
				// own input echoed back instead of an empty object.
				responseText = jsonObject.toString();
			}
		} catch (Exception e) {
			throw e;
		}

		writeResponse(response, responseText);
		return null;
	}

	// 依赖关系中删除记录
	public ActionForward deleteDependCase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		if (!isOwnEnditRight(request)) {
			returnRightInfo(response);
			return null;
		}
		if ("1".equals(tcCaseService.caseIsAudited(getTableName(request), getProjectId(request)))) {
			returnAuditInfo(response);
			return null;
		}
		// Read only after both checks pass, so a refused request never touches these values.
		String caseName = request.getParameter("caseName");
		String id = request.getParameter("id");

		try {
			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("caseName", caseName);
			jsonObject.put("id", id);

			JSONObject result = null;
			try {
				// setBaseInfo runs inside the inner try here, so a failure in it is answered with
				// the echoed input rather than thrown.
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				// The service method is called by its name delteteDependCase, with the case name
				// and id.
				result = tcCaseService.delteteDependCase(jsonObject, summary
						.getProjectID().toString());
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

	// 查找测试用例依赖信息
	public ActionForward queryTestCaseDepend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The only input is the id; the echo on failure is therefore {"id": ...}.
		String id = request.getParameter("id");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryTestCaseDepend(jsonObject, summary
						.getProjectID().toString());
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

	// 查找测试用例前置条件,场景,预期结果
	public ActionForward queryCaseAllData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// comName and id are both sent; queryCaseAllData and queryCaseData below take the same two
		// keys but call different service methods.
		String comName = request.getParameter("comName");
		String id = request.getParameter("id");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("comName", comName);
			jsonObject.put("id", id);
			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryCaseAllData(jsonObject, summary
						.getProjectID().toString());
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

	// 查找测试用例场景,预期结果
	public ActionForward queryCaseData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same inputs as queryCaseAllData, routed to the service's queryCaseData.
		String comName = request.getParameter("comName");
		String id = request.getParameter("id");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("comName", comName);
			jsonObject.put("id", id);
			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryCaseData(jsonObject, summary
						.getProjectID().toString());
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

	// 查找公用脚本前置条件,场景,预期结果
	public ActionForward queryIOAssign(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Sends comName with type instead of id, to the service's queryIOAssign.
		String comName = request.getParameter("comName");
		String type = request.getParameter("type");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("comName", comName);
			jsonObject.put("type", type);
			JSONObject result = null;
			try {
				setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryIOAssign(jsonObject,summary.getProjectID().toString());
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

	// 查找测试用例前置条件,场景,预期结果
	public ActionForward queryTestCaseData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String comName = request.getParameter("comName");
		// A missing type becomes "-1" before it is put into the JSON, so the service always
		// receives a type value.
		String type = request.getParameter("type") == null ? "-1" : request.getParameter("type");
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {
			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("comName", comName);
			jsonObject.put("type", type);
			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryTestCaseData(jsonObject, summary
						.getProjectID().toString());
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

	// 查找用例所有参数
	public ActionForward queryCaseAllArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The setName parameter is held in a variable named comName but sent under the key
		// "setName".
		String comName = request.getParameter("setName");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("setName", comName);
			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryTestCaseAllArg(jsonObject, summary
						.getProjectID().toString());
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

	// 查找用例输入参数中
	public ActionForward queryCaseInArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same input as queryCaseAllArg, routed to queryTestCaseInArg.
		String comName = request.getParameter("setName");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("setName", comName);
			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryTestCaseInArg(jsonObject, summary
						.getProjectID().toString());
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

	// 查找测试用例依赖信息
	public ActionForward queryCaseDepend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// depType is passed through as given; a missing parameter puts a null value into the JSON.
		String caseName = request.getParameter("caseName");
		String depType = request.getParameter("depType");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("caseName", caseName);
			jsonObject.put("depType", depType);
			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryCaseDepend(jsonObject, summary
						.getProjectID().toString());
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

	// 添加用例参数时获取脚本列表
	public ActionForward queryComList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Only the id is sent; the service's reply is returned unchanged.
		String id = request.getParameter("id");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryComList(jsonObject, summary
						.getProjectID().toString());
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

	// 查找角色列表信息
	public ActionForward queryAllRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {

			// This handler sends no request data; the project ID is the only argument.
			jsonObject = new JSONObject();

			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryAllRole(summary.getProjectID()
						.toString());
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

	// 查看依赖关系中用例所依赖的所有类
	public ActionForward queryAllDependClazz(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String comName = request.getParameter("comName");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {
			HttpSession session = request.getSession();
			// The CaseBean comes from the session, not from this request.
			CaseBean bean = (CaseBean) session.getAttribute("CaseBean");
			// With no CaseBean in the session, clazz becomes the empty string rather than null.
			String clazz = bean == null ? "" : bean.getClazz();
			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("comName", comName);
			jsonObject.put("clazz", clazz);

			JSONObject result = null;

			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryAllDependClazz(jsonObject, summary
						.getProjectID().toString());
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

	// 查找测试用例步骤
	public ActionForward queryTestCaseDesign(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();

		try {
			this.setBaseInfo(request);

			jsonObject = new JSONObject();
			JSONObject result = null;
			try {
				String id = request.getParameter("id");
				// flag is parsed with Integer.valueOf; a missing or non-numeric flag throws inside
				// the inner try and the reply is "{}".
				String flag = request.getParameter("flag");
				JSONObject jsonParam = new JSONObject();
				// Only flag 1 collects fk_scene_id from the request through the inherited
				// getJSONFromRequest; any other flag starts from an empty object.
				if (Integer.valueOf(flag).intValue() == 1) {
					String[] keys = { "fk_scene_id" };
					jsonParam = getJSONFromRequest(keys, request);
				}
				// id and flag are added after the optional fk_scene_id. For flag "1" the service
				// gets {fk_scene_id, id, flag:"1"}; for flag "0" only {id, flag:"0"}.
				jsonParam.put("id", id);
				jsonParam.put("flag", flag);
				UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
				result = tcCaseService.queryTestCaseDesign(jsonParam, summary.getProjectID().toString());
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

	// 为测试用例增加步骤
	public ActionForward addTestCaseDesign(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		String responseText = new JSONObject().toString();
		// Only the edit-right check applies here; the refusal is built inline and still goes out
		// through the shared writeResponse at the end.
		if (!isOwnEnditRight(request)) {
			jsonObject = new JSONObject();
			jsonObject.put("info", "right");
			responseText = jsonObject.toString();
		} else {
			String detail = request.getParameter("detail");
			String id = request.getParameter("id");
			try {
				this.setBaseInfo(request);

				// 将提交对象封装成json格式
				jsonObject = new JSONObject();
				jsonObject.put("detail", detail);
				jsonObject.put("id", id);

				JSONObject result = null;
				try {
					UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
					// 从session中取出创建人
					jsonObject.put("designer", summary.getUserName());
					// Sends detail, id and the session user as designer to the same service method
					// the addManualCase handler uses, without a precondition.
					result = tcCaseService.addManualCase(jsonObject,summary.getProjectID().toString());
					if (result != null) {
						responseText = result.toString();
					}
				} catch (Exception ex) {
					responseText = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		}

		writeResponse(response, responseText);
		return null;
	}

	// 获取输入输出参数信息
	public ActionForward queryParams(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// id and type are forwarded to the service's queryIOArg; the reply is the service's JSON
		// or "{}".
		String id = request.getParameter("id");
		String type = request.getParameter("type");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {
			this.setBaseInfo(request);

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("type", type);

			JSONObject result = null;
			try {
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.queryIOArg(jsonObject, summary
						.getProjectID().toString());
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
	 * Adds a parameter whose fields depend on type: 0 reads inputName, inputDesc, inputValue and
	 * detail; 1 reads paramName, paramDesc, paramValue and paramsource; 3 reads dataDesc,
	 * sourceDs, targetDs and isGoOn; 2 reads paramName, paramDesc and expression. Other numeric
	 * types send only id, type and oldName. For example, type 5 fails all four tests and adds no
	 * fields.
	 */
	public ActionForward addIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String oldName = request.getParameter("oldName");

		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		if (!isOwnEnditRight(request)) {
			returnRightInfo(response);
			return null;
		}
		if ("1".equals(tcCaseService.caseIsAudited(getTableName(request), getProjectId(request)))) {
			returnAuditInfo(response);
			return null;
		}
		try {
			this.setBaseInfo(request);

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("type", type);
			jsonObject.put("oldName", oldName);

			// The StringUtil.checkIsNull guard comes before Integer.valueOf in each of the first
			// three tests, so those tests never parse a null or empty type.
			if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type).intValue() == 0) {
				// The form fields for type 0 have their own names, but their values are stored
				// under the same paramName, paramDesc and paramValue keys used for type 1.
				String paramName = request.getParameter("inputName");
				String paramDesc = request.getParameter("inputDesc");
				String paramValue = request.getParameter("inputValue");
				String detail = request.getParameter("detail");
				jsonObject.put("paramName", paramName);
				jsonObject.put("paramDesc", paramDesc);
				jsonObject.put("paramValue", paramValue);
				jsonObject.put("detail", detail);
			} else if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type).intValue() == 1) {
				String paramName = request.getParameter("paramName");
				String paramDesc = request.getParameter("paramDesc");
				String paramValue = request.getParameter("paramValue");
				// The form field paramsource is stored under the key comSource.
				String comSource = request.getParameter("paramsource");

				jsonObject.put("paramName", paramName);
				jsonObject.put("paramDesc", paramDesc);
				jsonObject.put("paramValue", paramValue);
				jsonObject.put("comSource", comSource);
			} else if (!StringUtil.checkIsNull(type)
					&& Integer.valueOf(type).intValue() == 3) {
				// For type 3 the dataDesc field is stored under paramDesc, and no paramName is
				// sent.
				String paramDesc = request.getParameter("dataDesc");
				String sourceDs = request.getParameter("sourceDs");
				String targetDs = request.getParameter("targetDs");
				String isGoOn = request.getParameter("isGoOn");

				jsonObject.put("isGoOn", isGoOn);
				jsonObject.put("sourceDs", sourceDs);
				jsonObject.put("targetDs", targetDs);
				jsonObject.put("paramDesc", paramDesc);
			} else if ((!StringUtil.checkIsNull(type) && Integer.valueOf(type)
					.intValue() == 2)
					|| Integer.valueOf(type).intValue() == 1) {
				// The type 2 form has an expression field in place of a value.
				String paramName = request.getParameter("paramName");
				String paramDesc = request.getParameter("paramDesc");
				String expression = request.getParameter("expression");

				jsonObject.put("paramName", paramName);
				jsonObject.put("paramDesc", paramDesc);
				jsonObject.put("expression", expression);
			}
			// 创建返回集合
			JSONObject result = null;
			try {
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				// The JSON sent here holds id, type and oldName plus whatever fields the chosen
				// branch added.
				result = tcCaseService.addIOArg(jsonObject, summary
						.getProjectID().toString());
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

	// 删除参数信息
	public ActionForward deleteIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		if (!isOwnEnditRight(request)) {
			returnRightInfo(response);
			return null;
		}
		if ("1".equals(tcCaseService.caseIsAudited(getTableName(request), getProjectId(request)))) {
			returnAuditInfo(response);
			return null;
		}
		// paramName together with id and type identify the parameter the service removes.
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String paramName = request.getParameter("paramName");

		try {
			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("type", type);
			jsonObject.put("paramName", paramName);

			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				result = tcCaseService.deleteIOArg(jsonObject, summary
						.getProjectID().toString());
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
	 * Replaces a case's detail; it needs edit rights and an unaudited table, like the other update
	 * handlers.
	 */
	public ActionForward updateCaseData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		if (!isOwnEnditRight(request)) {
			returnRightInfo(response);
			return null;
		}
		if ("1".equals(tcCaseService.caseIsAudited(getTableName(request), getProjectId(request)))) {
			returnAuditInfo(response);
			return null;
		}
		String caseName = request.getParameter("caseName");
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		try {
			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("caseName", caseName);
			jsonObject.put("detail", detail);

			JSONObject result = null;
			try {
				// Summary is read before setBaseInfo here; both only read the session, so the
				// order does not change the request sent.
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				this.setBaseInfo(request);
				result = tcCaseService.updateCaseData(jsonObject, summary
						.getProjectID().toString());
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

	// 修改测试用例所有内容
	public ActionForward updateCaseAllData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		if (!isOwnEnditRight(request)) {
			returnRightInfo(response);
			return null;
		}
		if ("1".equals(tcCaseService.caseIsAudited(getTableName(request), getProjectId(request)))) {
			returnAuditInfo(response);
			return null;
		}
		// Only id and detail are sent; unlike updateCaseData, no case name is included.
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("detail", detail);

			JSONObject result = null;
			try {
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				this.setBaseInfo(request);
				result = tcCaseService.updateCaseAllData(jsonObject, summary
						.getProjectID().toString());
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
	 * Unlike addTestCaseDesign, this handler also checks the audit state and sends a precondition
	 * field.
	 */
	public ActionForward addManualCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		if (!isOwnEnditRight(request)) {
			returnRightInfo(response);
			return null;
		}
		if ("1".equals(tcCaseService.caseIsAudited(getTableName(request), getProjectId(request)))) {
			returnAuditInfo(response);
			return null;
		}
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		String precondition = request.getParameter("precondition");
		try {

			// 将提交对象封装成json格式
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("detail", detail);
			jsonObject.put("precondition", precondition);

			JSONObject result = null;
			try {
				this.setBaseInfo(request);
				UserSummary summary = (UserSummary) request.getSession()
						.getAttribute("Summary");
				// 从session中取出创建人
				jsonObject.put("designer", summary.getUserName());
				// The designer recorded with the case is the session user's name, not a request
				// parameter.
				result = tcCaseService.addManualCase(jsonObject, summary
						.getProjectID().toString());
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
	 * 导出该组下面的所有用例
	 */
	public ActionForward outCaseData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		// Refusal is written inline as {"info":"right"}; no audit check is made, since the export
		// does not change data.
		if (!isOwnEnditRight(request)) {
			jsonObject = new JSONObject();
			jsonObject.put("info", "right");
			responseText = jsonObject.toString();
			writeResponse(response, responseText);
			return null;
		}

		// getSession(false) returns null when there is no session. The case key here is the caseId
		// session attribute that addCaseId stores.
		String projectId = (String) request.getSession(false).getAttribute(
				"currentProjectId");
		String pk_id = (String) request.getSession(false).getAttribute("caseId");

		// The file name is "TestCase_" + Util.DatetoFullString of the current time + ".xls", so
		// exports made at different times get separate names.
		String fileName = "TestCase_" + Util.DatetoFullString(new Date())
				+ ".xls";
		// The workbook is written into the TEMPFILES folder of the web application.
		String realFilePath = request.getRealPath(TEMPFILES).concat("/")
				.concat(fileName);

		// 获取分组名
		tcCaseService.getGroupName();
		// The return value of getGroupName above is not used. DataToolForTC.extractCaseData, next,
		// writes the workbook to realFilePath, which the try block then reads back.
		setBaseInfo(request);

		// 执行数据导出 生成Excel
		DataToolForTC.extractCaseData(projectId, pk_id, realFilePath);

		try {
			byte[] byteArray = null;
			// 设置response的Header
			response.setContentType("application/x-msdownload");
			// The generated name is sent as it is, not URL-encoded like the name in downloadFile.
			response.setHeader("Content-Disposition", "attachment;filename="
					+ fileName);
			// The whole workbook is read into memory and written to the response in one go.
			InputStream is = new FileInputStream(new File(realFilePath));
			int lenth = is.available();
			byteArray = new byte[lenth];
			is.read(byteArray);
			is.close();
			ServletOutputStream out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
			out.close();
		} catch (Exception ex) {
			// Failures while reading or sending the file are only printed; the method still
			// returns null.
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 接收上传的用例文件
	 */
	public ActionForward importCaseDataFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Import changes case data, so both the edit-right and the audit check apply.
		if (!isOwnEnditRight(request)) {
			returnRightInfo(response);
			return null;
		}
		if ("1".equals(tcCaseService.caseIsAudited(getTableName(request), getProjectId(request)))) {
			returnAuditInfo(response);
			return null;
		}
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String groupName = (String) request.getSession().getAttribute(
				"groupName_case");
		JSONObject result = new JSONObject();

		// The uploaded workbook lands in the same TEMPFILES folder the export uses; the folder is
		// created if absent.
		String saveDirectory = request.getRealPath(TEMPFILES+"/");
		// 检查目录是否存在
		File dirFile = new File(saveDirectory);
		if (!dirFile.exists())
			dirFile.mkdirs();
		String data = "";
		// 记录文件上传至服务器的临时路径
		String realFilePath = "";
		try {
			// MultipartRequest parses the whole multipart body at construction and saves the
			// uploaded files into saveDirectory, up to MAX_FILE_SIZE.
			MultipartRequest multi = new MultipartRequest(request,
					saveDirectory, MAX_FILE_SIZE, PAGEENCODING);
			Enumeration files = multi.getFileNames();
			// Uses if, not while, so only the first file field in the request is imported.
			if (files.hasMoreElements()) {
				String name = (String) files.nextElement();
				File f = multi.getFile(name);
				if (f != null) {
					realFilePath = f.getPath();
					// Imports for the session's project under the session user's name, with the
					// fixed arguments 4 and "testcenter".
					String returnInfo = DataToolForTC.importCaseData(realFilePath, summary.getProjectID(), summary.getUserName(), 4, "testcenter");
				    // The saved upload is deleted once importCaseData has returned, before its
				    // result is examined.
				    f.delete();
					// A non-empty import result gives {success:true, data:{caseList:<result>,
					// returnmessage:true}}; a null or empty one gives {success:true,
					// data:{returnmessage:false}}.
					if (returnInfo != null && returnInfo.length() > 0) {
						JSONObject dataInfo = new JSONObject();
						dataInfo.put("caseList", returnInfo);
						dataInfo.put("returnmessage", true);
						result.put("success", true);
						result.put("data", dataInfo);
					} else {
						JSONObject dataInfo = new JSONObject();
						result.put("success", true);
						dataInfo.put("returnmessage", false);
						result.put("data", dataInfo);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// When no file came or parsing failed, result is still empty and "{}" is written; this
		// reply uses getWriter directly rather than writeResponse.
		response.getWriter().write(result.toString());
		
		return null;
	}

	/**
	 * 查询评审意见
	 */
	public ActionForward queryReviewItems(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String responseText = new JSONObject().toString();
		JSONObject jsonObject = new JSONObject();
		JSONObject result = null;
		// type chooses the lookup: 1 by numeric case ID, 2 by the session table name and user. Any
		// other number leaves result null and the reply is "{}".
		String type = request.getParameter("type");
		Integer caseId = 0;
		try {
			UserSummary summary = getUserSummary(request);
			if (Integer.valueOf(type).intValue() == 1) {// 根据测试用例ID 获取评审意见
				// A non-numeric caseId throws here and is caught below, giving "{}".
				caseId = Integer.valueOf(request.getParameter("caseId"));
				result = tcCaseService.queryCaseReviewItemsById(caseId,summary.getProjectID().toString());
			} else if (Integer.valueOf(type).intValue() == 2) {// 根据用例表名 获取评审意见
				// The user ID is passed along with the table name and project ID to
				// queryReqReviewItems.
				result = tcCaseService.queryReqReviewItems(getTableName(request),summary.getProjectID().toString(), summary.getUserID());
			}
			if (result != null) {
				responseText = result.toString();
			}
		} catch (Exception ex) {
			responseText = jsonObject.toString();
		}

		writeResponse(response, responseText);
		return null;
	}

	/**
	 * 根据caseId 获取测试用例的设计者信息
	 */
	public ActionForward getCaseDesigner(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		// Summary comes from the inherited getUserSummary rather than a direct session lookup.
		UserSummary summary = this.getUserSummary(request);
		Integer caseId = 0;
		try {
			// Parsed outside the inner try, so a missing or non-numeric caseId is rethrown to
			// Struts rather than answered with "{}". getCaseDepend and getCaseIO below parse the
			// same way.
			caseId = Integer.valueOf(request.getParameter("caseId"));

			jsonObject = new JSONObject();
			JSONObject result = null;
			try {
				result = tcCaseService.getCaseDesigner(caseId, summary
						.getProjectID().toString());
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
	 * 获取该用例所依赖的公用脚本,以json的形式返回前台
	 */
	public ActionForward getCaseDepend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		UserSummary summary = this.getUserSummary(request);
		Integer caseId = 0;
		try {
			caseId = Integer.valueOf(request.getParameter("caseId"));

			jsonObject = new JSONObject();
			JSONObject result = null;
			try {
				// Same flow as getCaseDesigner, calling getCaseDepend with the parsed ID and
				// project.
				result = tcCaseService.getCaseDepend(caseId, summary
						.getProjectID().toString());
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
	 * 根据 caseId 获取该用例的输入输出参数,以json返回前台显示
	 */
	public ActionForward getCaseIO(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		UserSummary summary = this.getUserSummary(request);
		Integer caseId = 0;
		try {
			caseId = Integer.valueOf(request.getParameter("caseId"));

			jsonObject = new JSONObject();
			JSONObject result = null;
			try {
				// Same flow again, calling getCaseIO.
				result = tcCaseService.getCaseIO(caseId, summary
						.getProjectID().toString());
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
	 * 回复评审意见信息
	 */
	public ActionForward reviewReqItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {
			String reviewId = request.getParameter("reviewId");
			String status = request.getParameter("status");
			String remark = request.getParameter("remark");
			String username = request.getParameter("username");
			try {
				UserSummary summary = this.getUserSummary(request);
				JSONObject result = null;
				// Only when the username parameter equals the session user's name is the reply
				// saved; any other name gets {"info":"notfit"} and the service is not called.
				if (username.equals(summary.getUserName())) {
					// 将提交对象封装成json格式
					jsonObject = new JSONObject();
					jsonObject.put("reviewId", reviewId);
					jsonObject.put("status", status);
					jsonObject.put("remark", remark);
					// The table name comes from the session's id_case, not from the request.
					jsonObject.put("tableName", getTableName(request));
					result = tcCaseService.reviewReqItems(jsonObject, summary
							.getProjectID().toString());
				} else {
					result = new JSONObject();
					result.put("info", "notfit");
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
	 * 删除评审内容
	 */
	public ActionForward deleteReqItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {
			String reviewId = request.getParameter("reviewId");
			try {
				// 将提交对象封装成json格式
				jsonObject = new JSONObject();
				jsonObject.put("reviewId", reviewId);
				// The review is removed using its ID and the session's table name; no right or
				// owner check is made here.
				jsonObject.put("tableName", getTableName(request));
				JSONObject result = null;
				UserSummary summary = this.getUserSummary(request);
				result = tcCaseService.deleteReqItems(jsonObject, summary
						.getProjectID().toString());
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
	 * Clears review items for the session's table, sending the current user's ID as creator.
	 */
	public ActionForward reviewClearItem(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = null;
		String responseText = new JSONObject().toString();
		try {
			try {
				// 将提交对象封装成json格式
				jsonObject = new JSONObject();
				JSONObject result = null;
				UserSummary summary = this.getUserSummary(request);
				// creator is the session user's ID, so the client cannot name another user.
				jsonObject.put("creator", summary.getUserID());
				jsonObject.put("tableName", getTableName(request));
				result = tcCaseService.clearItem(jsonObject, summary
						.getProjectID().toString());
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

	// 将当前的表名、分组名、用例名保存在service类中
	private void setBaseInfo(HttpServletRequest request) {
		// Reads three session attributes and hands them to the service; any that are missing are
		// passed as null.
		HttpSession session = request.getSession();
		// 表名
		String id_case = (String) session.getAttribute("id_case");
		// id_case holds the table name, which getTableName also returns.
		tcCaseService.set_Id(id_case);
		// 分组类名
		String groupName = (String) session.getAttribute("groupName_case");
		tcCaseService.setGroup_Name(groupName);
		// 测试用例名
		String caseName = (String) session.getAttribute("caseName_case");
		tcCaseService.setCase_Name(caseName);
	}

	// 获取用例所在表名
	protected String getTableName(HttpServletRequest request) {
		// Returns the id_case session attribute, or null when it is not set.
		HttpSession session = request.getSession();
		// 表名
		String id_case = (String) session.getAttribute("id_case");
		return id_case;
	}

	/**
	 * @Title: getProjectId
	 * @描述: 获得session中存的当前项目号
	 * @return String 返回类型
	 */
	private String getProjectId(HttpServletRequest request) {
		// Requires an existing session holding Summary; otherwise getSession(false) or the
		// attribute lookup gives null and a NullPointerException follows.
		UserSummary summary = (UserSummary) request.getSession(false).getAttribute("Summary");
		return summary.getProjectID().toString();
	}

	/**
	 * @Title: returnRightInfo
	 * @描述: 返回“非维护用例人员”提示信息
	 * @return void 返回类型
	 * @throws IOException
	 */
	private void returnRightInfo(HttpServletResponse response) throws IOException {
		JSONObject jsonObject;
		String responseText;
		jsonObject = new JSONObject();
		// Writes {"info":"right"}; the callers return right after, so no other output follows.
		jsonObject.put("info", "right");
		responseText = jsonObject.toString();
		writeResponse(response, responseText);
	}

	/**
	 * @Title: returnAuditInfo
	 * @描述: 返回“该用例已被审核，不能修改信息”提示信息
	 * @return void 返回类型
	 * @throws IOException
	 */
	private void returnAuditInfo(HttpServletResponse response) throws IOException {
		JSONObject jsonObject;
		String responseText;
		jsonObject = new JSONObject();
		// Writes {"info":"audited"} for a case table whose audit flag is "1".
		jsonObject.put("info", "audited");
		responseText = jsonObject.toString();
		writeResponse(response, responseText);
	}

	// 判断是否具备查看和编辑当前用例的权限
	public ActionForward queryCaseVieSponsor(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String caseId = request.getParameter("caseId");
		UserSummary summary = this.getUserSummary(request);
		// A raw HashMap carries the user ID as Summary returns it, the project ID as a string and
		// the caseId text.
		HashMap objmap = new HashMap();
		objmap.put("userId", summary.getUserID());
		objmap.put("projectId", summary.getProjectID().toString());
		objmap.put("caseId", caseId);
		Boolean bl = tcCaseService.queryCaseVieSponsor(objmap);
		// The reply is the text "true" or "false", not a JSON object.
		writeResponse(response, bl.toString());
		return null;
	}

	public ActionForward loadProjUsersAvaliable(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 获取项目用户列表
		JSONObject objectJSON = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		// The project ID is converted to int through its string form.
		int projectId = Integer.valueOf(summary.getProjectID().toString());
		// This list comes from the service and uses the session's table name; loadProjUsers below
		// lists all project users through PickListDAO.
		objectJSON.put("userlist", tcCaseService.loadProjUsers(getTableName(request), projectId));
		response.getWriter().write(objectJSON.toString());
		return null;
	}

	public ActionForward loadProjUsers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 获取项目用户列表
		JSONObject objectJSON = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		int projectId = Integer.valueOf(summary.getProjectID().toString());
		// Queries PickListDAO directly for every user of the project, without the table filter.
		objectJSON.put("userlist", PickListDAO.getUserInfoListByProjectId(projectId));
		response.getWriter().write(objectJSON.toString());
		return null;
	}

	public ActionForward upLoadDataFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession()
				.getAttribute("Summary");
		String data = "";
		String caseId = request.getParameter("caseId");
		String sceneId = request.getParameter("sceneId");
		// A folder name stored in the session by setUploadFilePath is reused, so files uploaded
		// after it go into the same folder.
		String filepath = (String) request.getSession().getAttribute("filepath");

		JSONObject jsonparam = new JSONObject();
		try {

			int maxPostSize = 15 * 1024 * 1024;
			String directory = "";
			// 如果用例ID为空则是场景
			if (request.getParameter("caseId") == null) {
				caseId = "";
				directory = request.getRealPath("/uploadfile/scene_manage");
			} else {
				sceneId = "";
				directory = request.getRealPath("/uploadfile/case_manage");
			}

			Date d = new Date();
			// 文件路径使用时间戳
			if (StringUtil.checkIsNull(filepath)) {
				filepath = String.valueOf(d.getTime());
			}

			jsonparam.put("caseId", caseId);
			jsonparam.put("sceneId", sceneId);
			jsonparam.put("projectId", getProjectId(request));
			jsonparam.put("filepath", filepath);

			// The folder is joined to the directory with a backslash.
			String saveDirectory = directory + "\\" + filepath;
			// 检查目录是否存在
			File file = new File(saveDirectory);
			if (!file.exists()){
				file.mkdirs();
			}
			// The rename policy receives the same timestamp and the session user name and decides
			// the stored file names.
			MultipartRequest multi = new MultipartRequest(request,
					saveDirectory, maxPostSize, "UTF-8", new UploadFileRenamePolicy(d.getTime(), summary
							.getUserName()));

			// 进行文件的重命名
			Enumeration files = multi.getFileNames();
			while (files.hasMoreElements()) {
				String name = (String) files.nextElement();
				File f = multi.getFile(name);

				String filename = f.getName();
				String path = f.getParent();

				// Keeps the text after the last underscore of the stored name, so a stored
				// "x_report.doc" becomes "report.doc"; a name with no underscore stays whole.
				filename = filename.substring(filename.lastIndexOf("_") + 1,
						filename.length());

				// The new name stays in the same folder as the stored file.
				File newFile = new File(path.concat("\\" + filename));

				// 重命名文件
				if (f.renameTo(newFile)) {
					jsonparam.put("file", filename);
					data = tcCaseService.uploadFilePath(jsonparam);
				} else {
					newFile.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure during parsing, renaming or recording replaces the reply with this
			// failure message.
			data = "{success:false,msg:'上传附件失败！'}";
		}

		// If no file arrived, data is still the empty string and an empty body is sent.
		response.getWriter().write(data);

		return null;
	}

	// 获取已上传的附件列表
	public ActionForward loadUploadFiles(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");

		String id = request.getParameter("id");
		String type = request.getParameter("type");
		try {
			// Errors from the service are swallowed, and the reply is then "{}" with no fileList
			// key.
			json.put("fileList", tcCaseService.loadUploadFiles(summary
					.getProjectID().toString(), id, type));
		} catch (Exception e) {

		}

		response.getWriter().write(json.toString());

		return null;
	}

	public ActionForward setUploadFilePath(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String data = "{success:true,msg:''}";

		// 区分测试用例 还是 场景.
		String type = request.getParameter("type");
		String filepath = request.getParameter("filepath");

		String directory = "";
		// type 0 selects case_manage and any other number scene_manage; a non-numeric type throws
		// before anything is written.
		if (Integer.valueOf(type).intValue() == 0) {
			directory = "uploadfile/case_manage/" + filepath;
		} else {
			directory = "uploadfile/scene_manage/" + filepath;
		}

		String filename = request.getParameter("filename");

		// The existence check runs only when both filename and filepath are present; otherwise the
		// reply stays success with an empty message.
		if (!StringUtil.checkIsNull(filename)
				&& !StringUtil.checkIsNull(filepath)) {
			// Keeps only the part after the last backslash, so "C:\docs\a.txt" becomes "a.txt"; a
			// name with no backslash stays whole.
			filename = filename.substring(filename.lastIndexOf("\\") + 1,
					filename.length());
			String dir = request.getRealPath("/" + directory + "/" + filename);
			File file = new File(dir);
			// An existing file changes the message only; success is still true.
			if (file.exists()) {
				data = "{success:true,msg:'附件已经存在！'}";
			}
		}
		// The folder name is kept in the session whether or not a file exists, and upLoadDataFile
		// reads it on the next upload.
		request.getSession().setAttribute("filepath", filepath);
		response.getWriter().write(data);
		return null;
	}

	public void addScenCaseFile(Map<String, String> obj) throws Exception {
		// Passes the map straight to the service's addUpLoadFile.
		tcCaseService.addUpLoadFile(obj);
	}
	
	public ActionForward deleteUpLoadFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		JSONObject jsonparam = new JSONObject();
		String fileId = request.getParameter("fileId");
		String caseId = request.getParameter("caseId");
		String sceneId = request.getParameter("sceneId");
		String type = request.getParameter("type");
		String filename = request.getParameter("filename");
		String filepath = request.getParameter("filepath");

		String saveDirectory = "";
		// 如果存在caseId则为用例文件
		if (request.getParameter("caseId") == null) {
			caseId = "";
			saveDirectory = request
					.getRealPath("/uploadfile/scene_manage/" + filepath);
		} else {
			sceneId = "";
			saveDirectory = request
					.getRealPath("/uploadfile/case_manage/" + filepath);
		}

		jsonparam.put("type", type);
		jsonparam.put("fileId", fileId);
		// The service receives the resolved real folder path under filepath, not the folder name
		// sent by the client.
		jsonparam.put("filepath", saveDirectory);
		jsonparam.put("filename", filename);
		jsonparam.put("caseId", caseId);
		jsonparam.put("sceneId", sceneId);
		jsonparam.put("projectId", getProjectId(request));

		try {
			// The service's text is written as is; if it throws, nothing is written and the body
			// stays empty.
			String info = tcCaseService.deleteUploadFile(jsonparam);
			response.getWriter().write(info);
		} catch (Exception e) {

		}

		return null;
	}

	public void deleteCaseFile(Map obj) throws Exception {
		// Passes the map straight to the service's deleteUpLoadFile.
		tcCaseService.deleteUpLoadFile(obj);
	}

	/**
	 * 下载文件
	 */
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String type = request.getParameter("type");
		// 文件路径
		String directory = null;
		// Only the exact value "0" selects case_manage; anything else, including a missing type,
		// reads from scene_manage.
		if ("0".equals(type)) {
			directory = request.getRealPath("/uploadfile/case_manage");
		} else {
			directory = request.getRealPath("/uploadfile/scene_manage");
		}

		// URL中获取文件名称
		String filename = request.getParameter("filename");
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			// 从服务器取得在路径上的文件
			File file = new File(directory + "/" + filename);
			// A name that resolves outside the chosen folder, for example through "..", returns
			// null with no body sent.
			if (!isInsideDirectory(new File(directory), file)) {
				return null;
			}

			// The download name drops everything up to the first slash, so "1700/report.doc" is
			// offered as "report.doc"; a name without a slash has indexOf -1 and stays whole.
			String saveFileName = filename.substring(
					filename.indexOf("/") + 1, filename.length());
			byte[] byteArray = null;
			// The buffer is sized from file.length() converted to int.
			int length = new Long(file.length()).intValue();
			byteArray = new byte[length];

			in = new BufferedInputStream(new FileInputStream(file));

			// 设置response返回的内容
			response.setContentType("application/x-msdownload");
			// 解决中文文件名不能正确显示的问题
			response.setHeader("Content-Disposition", "attachment;filename="
					+ URLEncoder.encode(saveFileName, "UTF-8"));

			// 将文件放入输出流
			out = new BufferedOutputStream(response.getOutputStream());
			int once = 0;
			int total = 0;
			while (total < length && once >= 0) {
				once = in.read(byteArray, total, length);
				total += once;
				out.write(byteArray, 0, length);
			}
			// Streams are closed only on the normal path, and IOExceptions are swallowed.
			out.flush();
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		} catch (IOException e) {
		}
		return null;
	}

	// 判断文件是否位于指定目录之内
	private boolean isInsideDirectory(File base, File file) throws IOException {
		// getCanonicalPath resolves "." and ".." segments, so both paths are compared in their
		// final form.
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Adding the separator keeps a sibling folder from matching: with base "/up/case_manage",
		// the file "/up/case_manage2/x" fails the test while "/up/case_manage/x" passes.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * 将当前用例ID保存到session.
	 */
	public ActionForward addCaseId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String caseId = request.getParameter("caseId");
		// getSession(false) returns null when no session exists. The stored value is what
		// outCaseData later reads as pk_id.
		request.getSession(false).setAttribute("caseId", caseId);
		// The reply is a fixed success text; the caseId value itself is not checked.
		String data = "{success:true}";
		response.getWriter().write(data);
		return null;
	}

}
