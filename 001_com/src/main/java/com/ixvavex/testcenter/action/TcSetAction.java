/*
 * Serves the Struts dispatch handlers for managing test sets, and most of them answer the browser
 * with JSON. Each JSON handler reads request parameters, packs them into a JSONObject, and passes
 * that object to the TcSetService together with the project id from the session's "Summary"
 * UserSummary. It then writes the service's JSON back through writeResponse and returns null, so
 * Struts forwards nowhere. Most handlers first call setBaseInfo, which copies the current set's
 * id, group name and set name from the session into the service, where they stay as shared state;
 * downLoadDataFile depends on that order because it reads the id back from the service. The add,
 * delete and update handlers check isOwnEnditRight before doing anything, and two handlers move
 * files: one imports an uploaded spreadsheet through DataToolForTC, the other exports set data to
 * a temporary .xls file and streams it to the client.
 */
package com.ixvavex.testcenter.action;

import com.oreilly.servlet.MultipartRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.importer.facade.DataToolForTC;
import com.ixvavex.testcenter.service.impl.TcSetServiceImpl;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.TCControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 测试集管控器
 * 
 */
public class TcSetAction extends BaseAction {
	/**
	 * Obtained from ServiceFactory when the action is constructed and kept for the instance's
	 * life; handlers both send request data to it and push session values into it through
	 * setBaseInfo, so those values remain on this object until the next setBaseInfo call.
	 */
	private TcSetService tcSetService = ServiceFactory.getInstance().getTcSetService();

	public TcSetAction() {
		// Sets BaseAction's inherited mudle field once at construction, so every handler of this
		// class runs with the "setcontrol" value already in place.
		this.mudle = "setcontrol";
	}
	/**
	 * 校验计划名字是否重复
	 */
	public ActionForward checkRunName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// field is read and normalised to an empty string, while runName is the value the service
		// actually checks.
		String field = request.getParameter("field");
		String runName = request.getParameter("value");
		if (field == null) {
			field = "";
		}
		// The logged-in user's UserSummary is looked up in session attribute "Summary"; its
		// project id scopes each service call in this class that takes one.
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		// The default reply is an empty JSON object "{}", which is what the client receives when
		// the service returns null.
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();

			try {
				// Unlike the other handlers, the name goes to the service as a plain string rather
				// than inside a JSONObject.
				returnJOBJ = tcSetService.checkRunName(runName, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				// Any failure in the service call is swallowed here, including a missing Summary
				// that makes getProjectID throw; because the assignment never completed,
				// returnJOBJ is still the empty object built above, so the client gets "{}".
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			// Only errors raised outside the inner try reach this rethrow, and in that case no
			// response body is written by this method.
			throw e;
		}
		// writeResponse, inherited from BaseAction, sends the JSON text; returning null tells
		// Struts not to forward to any view.
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 查询测试集的输入输出参数
	 * 
	 */
	public ActionForward querySetIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// setBaseInfo is not called here, so the service still carries whatever set id, group and
		// name the last setBaseInfo call on this action left on it.
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			// The request's id and type travel in this object; if the service throws, the
			// reassignment below never happens and the client gets these inputs echoed back, for
			// example {"id":"7","type":"1"}.
			returnJOBJ.put("id", id);
			returnJOBJ.put("type", type);

			try {
				returnJOBJ = tcSetService.queryIOArg(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 查询测试用例的输出参数
	 * 
	 */
	public ActionForward queryJalmeVelArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// setBaseInfo runs first so the service already holds the session's current set id, group
		// and set name when queryTestJalmeVelArg is called.
		setBaseInfo(request);
		String setName = request.getParameter("setName");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			// setName comes from the request and may be null when the parameter is absent; it is
			// stored as sent.
			returnJOBJ.put("setName", setName);
			try {
				returnJOBJ = tcSetService.queryTestJalmeVelArg(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 查询测试用例的所有可用参数
	 * 
	 */
	public ActionForward queryCaseAllArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String setName = request.getParameter("setName");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("setName", setName);

			try {
				// Same reply rules as the other queries: the service's JSON when non-null, "{}"
				// when it returns null, and the echoed request object when it throws.
				returnJOBJ = tcSetService.queryTestCaseAllArg(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 查询测试用例的输入参数
	 * 
	 */
	public ActionForward queryCaseInArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String setName = request.getParameter("setName");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("setName", setName);

			try {
				// Only the set name is sent; the service receives the session set state through
				// the earlier setBaseInfo call.
				returnJOBJ = tcSetService.queryTestCaseInArg(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 增加测试集的可用参数，按type收集不同的请求参数
	 * 
	 */
	public ActionForward addSetIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String type = request.getParameter("type");
		String oldName = request.getParameter("oldName");
		JSONObject returnJOBJ = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String returnString = new JSONObject().toString();
		// Edit rights are checked before any data is assembled; a user without them gets
		// {"info":"right"} and the service is never called.
		if (!isOwnEnditRight(request)) {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("info", "right");
			returnString = returnJOBJ.toString();
			writeResponse(response, returnString);
			return null;
		}
		try {
			returnJOBJ = new JSONObject();
			// oldName is always sent, whatever the type, alongside the type itself.
			returnJOBJ.put("oldName", oldName);
			returnJOBJ.put("type", type);
			// The type selects which request fields fill the object. For type 0, inputName,
			// inputDesc and inputValue are renamed onto the common paramName, paramDesc and
			// paramValue keys, and detail is added. Integer.valueOf sits in the outer try, so a
			// non-numeric type such as "a" raises NumberFormatException, which is rethrown instead
			// of being turned into JSON. A type that checkIsNull flags skips every branch.
			if (!StringUtil.checkIsNull(type) && Integer.valueOf(type) == 0) {
				returnJOBJ.put("paramName", request.getParameter("inputName"));
				returnJOBJ.put("paramDesc", request.getParameter("inputDesc"));
				returnJOBJ.put("paramValue", request.getParameter("inputValue"));
				returnJOBJ.put("detail", request.getParameter("detail"));
			} else if (!StringUtil.checkIsNull(type) && Integer.valueOf(type) == 3) {
				// Type 3 carries source fields instead of a name: inputSource and outSource pass
				// through unchanged, and the request's dataDesc is stored under paramDesc.
				returnJOBJ.put("inputSource", request.getParameter("inputSource"));
				returnJOBJ.put("paramDesc", request.getParameter("dataDesc"));
				returnJOBJ.put("outSource", request.getParameter("outSource"));
			} else if (!StringUtil.checkIsNull(type) && Integer.valueOf(type) == 1) {
				// Type 1 copies same-named fields and adds paramSource; any other numeric type
				// reaches the service with only oldName and type.
				returnJOBJ.put("paramName", request.getParameter("paramName"));
				returnJOBJ.put("paramDesc", request.getParameter("paramDesc"));
				returnJOBJ.put("paramValue", request.getParameter("paramValue"));
				returnJOBJ.put("paramSource", request.getParameter("paramSource"));
			}
			try {
				// The service may replace the whole object; if it throws, the client gets back the
				// request object assembled above.
				returnJOBJ = tcSetService.addIOArg(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 删除测试集的可用参数
	 * 
	 */
	public ActionForward deleteSetIOArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String id = request.getParameter("id");
		String type = request.getParameter("type");
		String paramName = request.getParameter("paramName");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		// Same rights gate as the add handler: without edit rights the reply is {"info":"right"}
		// and nothing is deleted.
		if (!isOwnEnditRight(request)) {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("info", "right");
			returnString = returnJOBJ.toString();
			writeResponse(response, returnString);
			return null;
		}
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("id", id);
			returnJOBJ.put("type", type);
			// id, type and paramName together identify the parameter to remove; any of them is
			// null when its request parameter is missing.
			returnJOBJ.put("paramName", paramName);
			try {
				returnJOBJ = tcSetService.deleteIOArg(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 查询测试集的依赖项
	 * 
	 */
	public ActionForward queryTestSetDepend(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String id = request.getParameter("id");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("id", id);

			try {
				// Only the set id is sent; the dependency data in the reply comes entirely from
				// the service.
				returnJOBJ = tcSetService.queryTestSetDepend(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 查询测试集下的测试用例
	 * 
	 */
	public ActionForward queryTestCaseList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String id = request.getParameter("id");
		String setName = request.getParameter("setName");
		String groupName = request.getParameter("groupName");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("id", id);
			returnJOBJ.put("setName", setName);
			// id, setName and groupName are all forwarded, even though setBaseInfo has already
			// given the service the session's set values.
			returnJOBJ.put("groupName", groupName);

			try {
				returnJOBJ = tcSetService.queryTestCaseList(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * Passes the request's caseName to queryIOAssign and returns its JSON, with the same fallbacks
	 * as the other query handlers: "{}" for a null result and an echo of the inputs when the
	 * service throws.
	 */
	public ActionForward queryIOAssign(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String caseName = request.getParameter("caseName");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("caseName", caseName);
			try {
				returnJOBJ = tcSetService.queryIOAssign(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 获得测试用例的输入参数来源
	 * 
	 */
	public ActionForward queryCaseSourceArg(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String caseName = request.getParameter("caseName");
		String setName = request.getParameter("setName");
		String type = request.getParameter("type");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("caseName", caseName);
			returnJOBJ.put("setName", setName);
			// type is forwarded as a raw string; this handler does not interpret it, unlike
			// addSetIOArg.
			returnJOBJ.put("type", type);

			try {
				returnJOBJ = tcSetService.queryCaseSourceArg(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 获得测试集集间依赖的可选项
	 * 
	 */
	public ActionForward queryTestSetAssign(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String setName = request.getParameter("setName");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("setName", setName);

			try {
				// The set name is the only input; setBaseInfo has already placed the session set
				// state on the service.
				returnJOBJ = tcSetService.queryTestSetAssign(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * Sends depType and caseName to queryCaseDepend; the reply follows the usual rule of service
	 * JSON, "{}" on a null result, or the echoed inputs on failure.
	 */
	public ActionForward queryCaseDepend(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String depType = request.getParameter("depType");
		String caseName = request.getParameter("caseName");
		JSONObject returnJOBJ = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("depType", depType);
			returnJOBJ.put("caseName", caseName);

			try {
				returnJOBJ = tcSetService.queryCaseDepend(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * Takes the same depType and caseName inputs as queryCaseDepend but calls queryCaseInDepends,
	 * with identical reply and error handling.
	 */
	public ActionForward queryCaseInDepends(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		setBaseInfo(request);
		String depType = request.getParameter("depType");
		String caseName = request.getParameter("caseName");
		JSONObject returnJOBJ = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("depType", depType);
			returnJOBJ.put("caseName", caseName);

			try {
				returnJOBJ = tcSetService.queryCaseInDepends(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}
	/**
	 * 查询集间依赖的依赖类名称
	 * 
	 */
	public ActionForward queryAllDependClazz(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String caseName = request.getParameter("caseName");
		String clazzType = request.getParameter("clazzType");
		JSONObject returnJOBJ = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("caseName", caseName);
			// caseName and clazzType are forwarded unchanged; the service decides what a null
			// value means.
			returnJOBJ.put("clazzType", clazzType);

			try {
				returnJOBJ = tcSetService.queryAllDependClazz(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 将前台选择的依赖测试用例添加为依赖项
	 * 
	 */
	public ActionForward addTestSetDepend(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String clazzType = request.getParameter("clazzType");
		String clazz = request.getParameter("clazz");
		String clazzSetName = request.getParameter("clazzSetName");
		String desc = request.getParameter("desc");
		String oldCaseName = request.getParameter("oldCaseName");
		String dependCase = request.getParameter("dependCase");
		JSONObject returnJOBJ = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String returnString = new JSONObject().toString();
		// Adding a dependency needs edit rights; without them the reply is {"info":"right"} and no
		// request values reach the service.
		if (!isOwnEnditRight(request)) {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("info", "right");
			returnString = returnJOBJ.toString();
			writeResponse(response, returnString);
			return null;
		}
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("id", id);
			returnJOBJ.put("name", name);
			returnJOBJ.put("clazz", clazz);
			returnJOBJ.put("clazzType", clazzType);
			returnJOBJ.put("clazzSetName", clazzSetName);
			returnJOBJ.put("desc", desc);
			returnJOBJ.put("oldCaseName", oldCaseName);
			// All eight request values are sent as given, each as null when absent; no checks
			// happen in this handler.
			returnJOBJ.put("dependCase", dependCase);

			try {
				returnJOBJ = tcSetService.addTestSetDepend(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * Removes a dependency identified by id and caseName. It returns {"info":"right"} to users
	 * without edit rights and otherwise follows the usual reply rules.
	 */
	public ActionForward deleteTestSetDepend(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String id = request.getParameter("id");
		String caseName = request.getParameter("caseName");
		JSONObject returnJOBJ = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String returnString = new JSONObject().toString();
		if (!isOwnEnditRight(request)) {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("info", "right");
			returnString = returnJOBJ.toString();
			writeResponse(response, returnString);
			return null;
		}
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("id", id);
			returnJOBJ.put("caseName", caseName);

			try {
				returnJOBJ = tcSetService.deleteTestSetDepend(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 查询测试用例的数据内容
	 * 
	 */
	public ActionForward queryCaseData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String caseName = request.getParameter("caseName");
		String id = request.getParameter("id");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("caseName", caseName);
			returnJOBJ.put("id", id);

			try {
				// The handler name says case data, but the service method called is
				// queryTestSetData, which receives caseName and id.
				returnJOBJ = tcSetService.queryTestSetData(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * Sends only the set id to queryTestSetAllData, using the usual reply and fallback rules and
	 * no rights check.
	 */
	public ActionForward queryCaseAllData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String id = request.getParameter("id");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("id", id);

			try {
				returnJOBJ = tcSetService.queryTestSetAllData(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 更新测试用例的detail
	 * 
	 */
	public ActionForward updateCaseData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String caseName = request.getParameter("caseName");
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		JSONObject returnJOBJ = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String returnString = new JSONObject().toString();
		// Writing detail text requires edit rights; without them the reply is {"info":"right"}.
		if (!isOwnEnditRight(request)) {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("info", "right");
			returnString = returnJOBJ.toString();
			writeResponse(response, returnString);
			return null;
		}
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("id", id);
			returnJOBJ.put("caseName", caseName);
			returnJOBJ.put("detail", detail);

			try {
				// detail is passed exactly as posted, so a missing parameter reaches
				// upadateTestSetData as null.
				returnJOBJ = tcSetService.upadateTestSetData(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * Like updateCaseData but without a caseName: it sends id and detail to upadateTestSetAllData
	 * after the same edit-rights gate.
	 */
	public ActionForward updateCaseAllData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String id = request.getParameter("id");
		String detail = request.getParameter("detail");
		JSONObject returnJOBJ = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String returnString = new JSONObject().toString();
		if (!isOwnEnditRight(request)) {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("info", "right");
			returnString = returnJOBJ.toString();
			writeResponse(response, returnString);
			return null;
		}
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("id", id);
			returnJOBJ.put("detail", detail);

			try {
				returnJOBJ = tcSetService.upadateTestSetAllData(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 加载测试集运行树信息
	 * 
	 */
	public ActionForward loadSetRunTreeInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		String id = request.getParameter("id");
		// The client sends the parameter as caseName, but it is stored under the key "name" for
		// the service.
		String name = request.getParameter("caseName");
		JSONObject returnJOBJ = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();
			returnJOBJ.put("id", id);
			returnJOBJ.put("name", name);

			JSONObject result = null;
			try {
				result = tcSetService.loadSetRunTreeInfo(returnJOBJ, summary.getProjectID().toString());
				// The service result must hold an "objList" entry that is a List; a null result or
				// a value of another type throws here and falls to the catch, which echoes the
				// request object.
				List list = (List) result.get("objList");
				// Unlike the other handlers, this one replies with a JSON array built from that
				// list, not a JSON object.
				JSONArray objectJSON = JSONArray.fromObject(list);
				if (objectJSON != null) {
					returnString = objectJSON.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * Takes no request parameters: getSetByGroup receives only the project id, and the reply is
	 * its JSON or "{}" when it returns null.
	 */
	public ActionForward queryGroupInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		setBaseInfo(request);
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			returnJOBJ = new JSONObject();

			try {
				returnJOBJ = tcSetService.getSetByGroup(summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 按类型加载测试集列表
	 * 
	 */
	public ActionForward querySetInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		String type = request.getParameter("type");
		try {
			// Here setBaseInfo sits inside the outer try, so a failure in it is rethrown rather
			// than answered with JSON.
			setBaseInfo(request);
			returnJOBJ = new JSONObject();

			try {
				// type is passed as the raw request string, null when the parameter is absent.
				returnJOBJ = tcSetService.querySetInfo(type, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * Forwards setName to loadSetRunBasicInfo with the usual JSON reply and fallbacks; as in
	 * querySetInfo, setBaseInfo runs inside the outer try.
	 */
	public ActionForward loadSetRunBasicInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String setName = request.getParameter("setName");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			setBaseInfo(request);
			returnJOBJ = new JSONObject();
			returnJOBJ.put("setName", setName);

			try {
				returnJOBJ = tcSetService.loadSetRunBasicInfo(returnJOBJ, summary.getProjectID().toString());
				if (returnJOBJ != null) {
					returnString = returnJOBJ.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * Character encoding used when MultipartRequest decodes the multipart form fields.
	 */
	public static final String PAGEENCODING = "UTF-8"; // 页面编码
	/**
	 * 1024 * 1024 * 15 = 15,728,640 bytes; MultipartRequest refuses request bodies larger than
	 * this.
	 */
	public static final int MAX_FILE_SIZE = 1024 * 1024 * 15; // 附件最大为15M
	private static final String CONTENT_TYPE = "application/octet-stream;charset=UTF-8"; // 数据下载类型
	/**
	 * Directory name, resolved against the web application's real path, where exported data files
	 * are written.
	 */
	public static final String TEMPFILES = "tempFiles"; // 临时文件夹

	/**
	 * 上传测试数据
	 * 
	 */
	public ActionForward upLoadDataFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		// The servlet container publishes the application's temporary directory under this
		// standard context attribute; uploaded files are saved there.
		File uploadDir = (File) request.getSession().getServletContext().getAttribute("javax.servlet.context.tempdir");
		String saveDirectory = uploadDir.getPath(); // 上载文件的保存路径
		String data = "";
		String realFilePath = "";
		try {
			setBaseInfo(request);
			// Constructing MultipartRequest parses the whole request body and writes uploaded
			// files into saveDirectory; an oversized or malformed body throws, and the reply
			// becomes the import-failed message.
			MultipartRequest multi = new MultipartRequest(request, saveDirectory, MAX_FILE_SIZE, PAGEENCODING);
			// Success is the default reply, so a request that contains no file at all still
			// reports success.
			data = "{success:true,msg:'数据导入成功！'}";
			Enumeration files = multi.getFileNames();
			// Only the first file field is handled; other uploaded files are not read by this
			// method.
			if (files.hasMoreElements()) {
				String name = (String) files.nextElement();
				File f = multi.getFile(name);
				if(f!=null){
					
					InputStream is = new FileInputStream(f);
					realFilePath = f.getPath();
					System.out.println("开始解析.... 路径为:"+realFilePath);  
					// importSetData returning false yields the template-mismatch reply; an
					// exception from it yields the general import-failed reply instead.
					if(!DataToolForTC.importSetData(realFilePath)){
						data = "{success:false,msg:'数据导入模板不正确！'}";
					}
					// 删除临时文件
					f.delete();
				}
			}
		} catch (Exception e) {
			data = "{success:false,msg:'数据导入失败！'}";
			System.out.println(data);
			e.printStackTrace();
		}
		System.out.println(data);
		// The reply is written straight to the response writer rather than through writeResponse,
		// and it is a JavaScript-style literal with unquoted keys and single quotes, not strict
		// JSON.
		response.getWriter().write(data); 
		return null;
	}

	/**
	 * 下载测试集数据文件
	 * 
	 */
	public ActionForward downLoadDataFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// The project id comes from session attribute "currentProjectId" rather than from the
		// UserSummary the other handlers use.
		String projectId = (String) request.getSession(false).getAttribute("currentProjectId");
		// A millisecond timestamp keeps names distinct between requests, giving "planData"
		// followed by the current milliseconds and ".xls".
		String fileName = "planData" + System.currentTimeMillis() + ".xls";// 按时间戳生成文件名称
		String realFilePath = request.getRealPath(TEMPFILES) + "/" + fileName;
		// setBaseInfo must run before the extraction below, so that getId on the service returns
		// the session's id_set value.
		setBaseInfo(request);
		// The cast requires the factory to supply a TcSetServiceImpl; otherwise a
		// ClassCastException escapes, because this line is outside the try.
		DataToolForTC.extractSetData(projectId,((TcSetServiceImpl)this.tcSetService).getId(),  realFilePath);
		try {
			byte[] byteArray = null;
			// Content type and attachment header are set before any bytes are written, so the
			// browser saves the body under fileName instead of displaying it.
			response.setContentType("application/x-msdownload");
			response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
			InputStream is = new FileInputStream(new File(realFilePath));
			// The buffer is sized from available() and filled in one read; the whole file is then
			// copied to the response output stream.
			int lenth = is.available();
			byteArray = new byte[lenth];
			is.read(byteArray);
			is.close();
			ServletOutputStream out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
			out.close();
		} catch (Exception ex) {
			// Errors are only printed, so the client gets no error message, just whatever bytes
			// were written before the failure.
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得测试集权限控制
	 * 
	 */
	public ActionForward getSecMudleControl(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject returnJOBJ = null;
		String returnString = new JSONObject().toString();
		try {
			JSONObject result = new JSONObject();
			// A missing flag becomes "-1" before it is passed to TCControl.getModuleControl.
			String testSetFlag = request.getParameter("flag") == null ? "-1" : request.getParameter("flag");
			try {
				// The reply takes the form {"info": …}, holding whatever getModuleControl returns
				// for the flag.
				result.put("info", TCControl.getModuleControl(testSetFlag));
				if (result != null) {
					returnString = result.toString();
				}
			} catch (Exception e) {
				returnString = returnJOBJ.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeResponse(response, returnString);
		return null;
	}

	/**
	 * 判断该测试集下是否存在测试用例
	 * 
	 * @throws IOException
	 */
	public ActionForward isLeafExit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String setName = request.getParameter("setName");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		// Created before the try, so that when the service throws the client still gets valid
		// JSON, "{}"; on success the reply is {"info": result}.
		JSONObject returnJOBJ = new JSONObject();
		try {
			// setBaseInfo is not called; only setName and the project id reach isLeafExit.
			returnJOBJ.put("info", tcSetService.isLeafExit(setName, summary.getProjectID().toString()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		writeResponse(response, returnJOBJ.toString());
		return null;
	}

	/**
	 * 前置准备设置：把会话中的当前测试集信息传给服务
	 * 
	 * @param request
	 */
	private void setBaseInfo(HttpServletRequest request) {
		// Each session value is read with a String cast, so an attribute of another type throws
		// ClassCastException, and an absent attribute is passed on as null.
		HttpSession session = request.getSession();
		String id_case = (String) session.getAttribute("id_set");
		// id_set goes to set_Id, groupName_set to setGroup_Name and setName_set to setSet_Name;
		// these values stay on the service until the next call to this method.
		this.tcSetService.set_Id(id_case);
		String groupName = (String) session.getAttribute("groupName_set");
		this.tcSetService.setGroup_Name(groupName);
		String setName = (String) session.getAttribute("setName_set");
		this.tcSetService.setSet_Name(setName);
	}
}
