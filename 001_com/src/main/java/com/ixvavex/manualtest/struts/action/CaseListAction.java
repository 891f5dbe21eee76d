/*
 * Struts dispatch actions for the manual-test case list of one run and for submitting bugs from a
 * case. Each method reads the logged-in user's UserSummary from the session attribute "Summary",
 * calls CaseListService or BugSubmitService, stores the results as request or session attributes,
 * and forwards to a JSP. readCaseList starts the flow: it puts "runId", "selectgroup" and an empty
 * criteria "map" into the session, and selectCaseList, sortList and the list page depend on them.
 * The bug-submit methods pass state to each other through the session keys "reqid", "caseId",
 * "caseName" and "errordesc". The list page number is kept in the static PageCon.nowpage.
 */
package com.ixvavex.manualtest.struts.action;

import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.service.inter.BugSubmitService;
import com.ixvavex.manualtest.service.inter.CaseListService;
import com.ixvavex.manualtest.struts.form.CaseListForm;
import com.ixvavex.manualtest.util.PageCon;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Role;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 用例列表Action
 * 
 * 
 */
public class CaseListAction extends BaseAction {

    /**
     * 排序的方式
     * 
     */
    private static int i = 0;

    /**
     * Each service handle is fetched once from ServiceFactory when the action object is built, and
     * every request handled by this instance reuses it.
     */
    private CaseListService caseListService = ServiceFactory
            .getCaseListService();

    private BugSubmitService bugSubmitService = ServiceFactory
            .getBugSubmitService();

    /**
     * download uses a generic binary content type so the browser saves the file instead of
     * rendering it.
     */
    private static final String CONTENT_TYPE = "application/octet-stream;charset=UTF-8";

    /**
     * 读取用例列表信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward readCaseList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // The session must already hold "Summary" and "uc"; if either is missing, the calls below
        // throw NullPointerException.
        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");

        UserContext uc = (UserContext) request.getSession().getAttribute("uc");
        // Permission is true only when "my_role" holds a role whose "ispr" application is enabled.
        // Otherwise it is set to false, so a true value left from an earlier request does not
        // survive.
        Role objrole = (Role) uc.getField("my_role").getObjectValue();
        if (objrole != null && objrole.getApplication("ispr").isEnabled()) {
            objSummary.setPermissions(true);
        } else {
            objSummary.setPermissions(false);
        }
        // The summary is stored again after the change so the session attribute reflects the new
        // flag.
        request.getSession().setAttribute("Summary", objSummary);

        CaseListForm objCaseListForm = (CaseListForm) form;

        // A separate Boolean copy of the flag for pages that read "permissions" directly.
        request.getSession().setAttribute("permissions",
                objSummary.isPermissions());
        request.setAttribute("UserName", objSummary.getUserName());
        request.setAttribute("userID", objSummary.getUserID().toString());
        // PageCon.nowpage is static and shared by all sessions; resetting it to 0 shows a newly
        // loaded run from its first page, and changeList moves it.
        PageCon.nowpage = 0;
        // The run id comes from form map key "Integer-runID"; if that key is missing, toString
        // throws. Run and plan names are looked up within the user's project.
        McmRunBaseinfo mrb = caseListService.getRunNamePlanName(objCaseListForm
                .getMap("Integer-runID").toString(), objSummary.getProjectID());
        request.getSession().setAttribute("runname", mrb.getRunName());
        request.getSession().setAttribute("planname", mrb.getPlanRunName());
        request.setAttribute("caseList", caseListService
                .getCaseListByRunID(objCaseListForm.getMap("Integer-runID")
                        .toString()));
        // Kept in the session because selectCaseList and sortList read the run id from here, not
        // from their own forms.
        request.getSession().setAttribute("runId",
                objCaseListForm.getMap("Integer-runID").toString());
        request.getSession().setAttribute("selectgroup",
                caseListService.getSelectGroup(objCaseListForm.getMap(
                        "Integer-runID").toString()));
        // Clears any earlier filter and sort criteria. sortList puts its order keys into this map,
        // so the map must exist before any sort.
        request.getSession().setAttribute("map",
                new HashMap<String, Object>());
        return new ActionForward("/mc/mccaselist.jsp");
    }

    /**
     * 根据条件筛选用例列表Action(组名、执行人、用例状态)
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward selectCaseList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");

        CaseListForm objCaseListForm = (CaseListForm) form;
        request.setAttribute("UserName", objSummary.getUserName());
        request.setAttribute("userID", objSummary.getUserID().toString());
        // Filters by every criterion in the form map (group name, executor, state) within the run
        // that readCaseList stored. If session "runId" is unset, toString throws.
        request
                .setAttribute("caseList", caseListService.getCaseListByAll(
                        objCaseListForm.getMapList(), request.getSession()
                                .getAttribute("runId").toString()));
        // The chosen group name and state go into the session so the list page can show them
        // again.
        request.getSession().setAttribute("StringGroupName",
                objCaseListForm.getMap("String-%-groupName-%").toString());
        request.getSession().setAttribute("caseState",
                objCaseListForm.getMap("Integer-caseState"));
        PageCon.nowpage = 0;
        request.getSession().setAttribute(
                "selectgroup",
                caseListService.getSelectGroup(request.getSession()
                        .getAttribute("runId").toString()));
        // The filter map itself is stored, so a later sortList adds its order keys to these same
        // criteria and the sort keeps the filter.
        request.getSession().setAttribute("map", objCaseListForm.getMapList());
        request.getSession().setAttribute("runId",
                request.getSession().getAttribute("runId").toString());
        return new ActionForward("/mc/mccaselist.jsp");
    }

    /**
     * 更改执行用例人员 Action
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward updateCaseUser(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");
        // Note the lowercase "caseid" parameter here. The project's user table is sent to
        // mcadmincase.jsp together with the check string.
        request.setAttribute("checkStr", caseListService.getCaseTestName(
                request.getParameter("caseName"),
                request.getParameter("caseid")));
        request.setAttribute("projectUser",
                caseListService.getUserTable(objSummary.getProjectID()
                        .toString()));
        return new ActionForward("/mc/mcadmincase.jsp");
    }

    /**
     * 提交Bug的Action
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward submitBUG(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");

        // The project's bug state info is loaded whichever branch below runs.
        request.setAttribute("bugInfo", bugSubmitService.getBugState(objSummary
                .getProjectID().toString()));

        // When "Report" is present and not "1", the case info is built from DAO lookups and
        // request parameters, and reqid, caseId and caseName are saved in the session for
        // deleteFileT. When "Report" is absent or "1", the case is loaded through
        // updateCaseBaseinfo.
        if (request.getParameter("Report") != null
                && !request.getParameter("Report").equals("1")) {
            McmCaseBaseinfoDAO caseBaseinfoDAO = new McmCaseBaseinfoDAO();
            McmCaseBaseinfo obj = new McmCaseBaseinfo();
            obj.setCaseId(request.getParameter("caseId"));
            obj.setDemandId(request.getParameter("tableName"));
            obj.setFile(caseBaseinfoDAO.findByFile(request
                    .getParameter("caseId"), 0));
            obj.setSteps(caseBaseinfoDAO.findBySteps(request
                    .getParameter("caseId"), 0));
            // Integer.valueOf throws NumberFormatException when "reqid" is missing or not numeric.
            obj.setReqStr(caseBaseinfoDAO.findByREQ(Integer.valueOf(request
                    .getParameter("reqid"))));
            obj.setCaseName(request.getParameter("caseName"));
            request.getSession().setAttribute("reqid",
                    request.getParameter("reqid"));
            request.getSession().setAttribute("caseId",
                    request.getParameter("caseId"));
            request.getSession().setAttribute("caseName",
                    request.getParameter("caseName"));
            request.setAttribute("caseInfo", obj);

        } else
            request.setAttribute("caseInfo", caseListService
                    .updateCaseBaseinfo(objSummary.getProjectID(), request
                            .getParameter("caseId")));
        // Here bugTableInfo comes from the service; deleteFileT instead rebuilds it from posted
        // form fields.
        request.setAttribute("bugTableInfo", caseListService.returnBugTable());

        return new ActionForward("/mc/mubugsubmit.jsp");
    }

    /**
     * 更改执行用例状态Action
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward updateCaseState(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");

        // Case info is fetched for the user's project and the posted "caseId"; "userTxt" is passed
        // back unchanged for the page.
        request.setAttribute("caseInfo", caseListService.updateCaseBaseinfo(
                objSummary.getProjectID(), request.getParameter("caseId")));
        request.setAttribute("userTxt", request.getParameter("userTxt"));

        return new ActionForward("/mc/mccaseinfo.jsp");
    }

    /**
     * Shows a case as recorded under the log entry "logId", using the same case-info page with an
     * empty userTxt.
     */
    public ActionForward showCaseLogState(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");

        McmCaseBaseinfo mcase = caseListService.showCaseLogState(objSummary
                .getProjectID(), request.getParameter("logId"));

        request.setAttribute("caseInfo", mcase);
        request.setAttribute("userTxt", "");
        return new ActionForward("/mc/mccaseinfo.jsp");
    }

    /**
     * 
     * changeOwner (改变用例的执行人)
     * 
     */
    public ActionForward changeOwner(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String strID = request.getParameter("strID");
        String text = request.getParameter("text");
        // strID and text go to the service together with the session list "allList". The returned
        // list becomes caseList for close.jsp.
        request.setAttribute("caseList", caseListService.changeOwner(strID,
                text, (List) request.getSession().getAttribute(
                        "allList")));
        return new ActionForward("/mc/close.jsp");
    }

    /**
     * 列表导航Action
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward changeList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");
        request.setAttribute("UserName", objSummary.getUserName());
        request.setAttribute("userID", objSummary.getUserID().toString());

        // Only the shared page index changes; no caseList attribute is set here. parseInt throws
        // when "nextpage" is missing or not numeric.
        PageCon.nowpage = Integer.parseInt(request.getParameter("nextpage")
                .toString());

        return new ActionForward("/mc/mccaselist.jsp");
    }

    /**
     * 根据执行状态排序 Action
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward sortList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        HttpSession session = request.getSession();
        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");
        request.setAttribute("UserName", objSummary.getUserName());
        request.setAttribute("userID", objSummary.getUserID().toString());

        String str = request.getParameter("case");

        // Uses the criteria map stored by readCaseList or selectCaseList. If no map is present it
        // is null and put throws.
        @SuppressWarnings("unchecked")
        Map map = (Map) request.getSession().getAttribute("map");
        // i is static, so the toggle is shared by every user and action instance: odd counts give
        // asc, even counts give desc. For example, the first call makes i=1 (asc), the next makes
        // i=2 (desc), whoever makes it.
        i++;
        if (i % 2 == 0)
            map.put("orderby", "desc");
        else
            map.put("orderby", "asc");

        // Only "state" and "time" set the order column. Any other value keeps whatever "order" the
        // map already has, or none. A missing "case" parameter throws NullPointerException.
        if (str.equals("state"))
            map.put("order", "caseState");
        else if (str.equals("time"))
            map.put("order", "caseStarttime");

        // The session map is changed in place, so the chosen order and direction stay in effect
        // for later sorts in the session.
        request.setAttribute("caseList", caseListService.sortByCaseList(map,
                session.getAttribute("runId").toString()));

        return new ActionForward("/mc/mccaselist.jsp");
    }

    /**
     * 下载
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward download(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            String path = request.getParameter("path");
            // "path" is passed as an id to findFileById, limited to the user's project. The stored
            // server name is then resolved under <webroot>/file/handfile.
            McmCaseFile mcasefile = caseListService.findFileById(path,
                    ((UserSummary) request.getSession().getAttribute("Summary")).getProjectID());
            File file = new File(request.getRealPath("/")
                    + "/file/handfile/" + mcasefile.getServerStr());
            // If the file is missing, nothing is written and the method still returns null.
            if (file.exists()) {

                OutputStream outs = null;
                String filename = null;
                FileInputStream finput = null;

                response.setContentType(CONTENT_TYPE);
                outs = response.getOutputStream();

                // The stored original name is URL-encoded as UTF-8 for the header, so non-ASCII
                // names get through; spaces become '+'.
                filename = URLEncoder.encode(mcasefile.getFileStr(), "UTF-8");
                response.setHeader("Content-Disposition", "attachment;filename="
                                + filename);

                finput = new FileInputStream(file);
                // available() is taken as the file size, and the content is read into that buffer
                // with one read call.
                byte[] bbug = new byte[finput.available()];
                finput.read(bbug, 0, bbug.length);
                outs.write(bbug);
                outs.flush();
                outs.close();
                finput.close();
            }

        } catch (Exception e) {
            // Any failure is only printed; the method still returns null below.
            e.printStackTrace();
        }
        // Returning null tells Struts the response has been handled, so no forward follows.
        return null;
    }

    /**
     * 删除上传文件Action
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward deleteFile(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");
        // A null errordesc is stored as an empty string, so the page never shows the text "null".
        request.getSession().setAttribute(
                "errordesc",
                request.getParameter("errordesc") == null ? "" : request
                        .getParameter("errordesc"));
        request.getSession().setAttribute("time",
                request.getParameter("time"));
        request.setAttribute("userTxt", request.getParameter("caseName"));

        // Uploaded files live under <webroot>/file/handfile. The service gets that directory and
        // the numeric "fileId", and parseInt throws if fileId is missing or not numeric.
        String filePath = request.getRealPath("/").concat("/file/handfile");

        caseListService.deleteFile(filePath, Integer.parseInt(request
                .getParameter("fileId")));

        // After the delete, the case is reloaded and then overlaid with the unsaved form values,
        // so the page keeps what the user typed. A missing caseState defaults to 0.
        McmCaseBaseinfo obj = caseListService.updateCaseBaseinfo(objSummary
                .getProjectID(), request.getParameter("caseId"));

        obj.setCaseDesc(request.getParameter("desc") == null ? "" : request
                .getParameter("desc"));
        obj.setCaseErrorDesc(request.getParameter("errordesc") == null ? ""
                : request.getParameter("errordesc"));
        obj.setCaseState(Integer.parseInt(request.getParameter("caseState") == null ? "0"
                : request.getParameter("caseState")));

        request.setAttribute("caseInfo", obj);

        return new ActionForward("/mc/mccaseinfo.jsp");
    }

    /**
     * 
     * saveCaseState (更新用例状态表)
     * 
     */
    public ActionForward saveCaseState(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String caseId = request.getParameter("caseId");
        // caseState is required here; parseInt throws on null or a non-numeric value.
        int caseState = Integer.parseInt(request.getParameter("caseState"));
        String casedesc = request.getParameter("desc");
        String errordesc = request.getParameter("errordesc");
        String flag = request.getParameter("flag");
        // The state is saved under the session user's name. Ixvavex.changeCaseState then applies
        // the same state to caseId in the session list "allList", and the result goes to
        // close.jsp.
        caseListService.saveCaseState(caseId, caseState, casedesc, errordesc,
                flag, ((UserSummary) request.getSession().getAttribute("Summary")).getUserName());
        List list = Ixvavex.changeCaseState(caseState, (List) request.getSession().getAttribute("allList"), caseId); 
        request.setAttribute("caseList", list);
        return new ActionForward("/mc/close.jsp");
    }

    /**
     * 下载
     * 
     * @param mapping
     * @param form
     * @param request
     * @param responseT
     * @return
     */
    public ActionForward downloadT(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse responseT) {

        // Does no work; it only forwards to close.jsp.
        return new ActionForward("/mc/close.jsp");
    }

    /**
     * 删除上传文件Action
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward deleteFileT(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        // Deletes the file the same way deleteFile does, but returns to the bug-submit page
        // instead of the case page.
        String filePath = request.getRealPath("/").concat("/file/handfile");

        caseListService.deleteFile(filePath, Integer.parseInt(request
                .getParameter("fileId")));

        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");

        request.setAttribute("bugInfo", bugSubmitService.getBugState(objSummary
                .getProjectID().toString()));

        /**
         * 保存bug表内容
         */
        saveBugTableBaseInfo(request);

        // Replaces the errordesc that saveBugTableBaseInfo just stored with the raw "errordesc"
        // parameter, which may be null.
        request.getSession().setAttribute("errordesc",
                request.getParameter("errordesc"));

        // In this class, only the DAO branch of submitBUG sets session "reqid". Without it, the
        // case is reloaded through the service. With it, the case is rebuilt from the stored
        // caseId, caseName and reqid, which must all be present.
        if (request.getSession().getAttribute("reqid") == null) {
            request.setAttribute("caseInfo", caseListService
                    .updateCaseBaseinfo(objSummary.getProjectID(), request
                            .getParameter("caseId")));

            // When an error description is posted, it replaces the stored one so the user's edit
            // is kept.
            if (request.getParameter("errordesc") != null)
                ((McmCaseBaseinfo) request.getAttribute("caseInfo"))
                        .setCaseErrorDesc(request.getParameter("errordesc"));

        }

        else {
            McmCaseBaseinfoDAO caseBaseinfoDAO = new McmCaseBaseinfoDAO();
            McmCaseBaseinfo obj = new McmCaseBaseinfo();
            obj.setCaseId(request.getSession().getAttribute("caseId").toString());
            obj.setCaseName(request.getSession().getAttribute("caseName")
                    .toString());

            obj
                    .setFile(caseBaseinfoDAO.findByFile(request.getSession()
                            .getAttribute("caseId").toString(), 0));
            obj.setSteps(caseBaseinfoDAO.findBySteps(request.getSession()
                    .getAttribute("caseId").toString(), 0));
            obj.setReqStr(caseBaseinfoDAO.findByREQ(Integer.valueOf(request
                    .getSession().getAttribute("reqid").toString())));
            obj.setCaseErrorDesc(request.getParameter("errordesc") == null ? ""
                    : request.getParameter("errordesc"));
            request.setAttribute("caseInfo", obj);

        }
        return new ActionForward("/mc/mubugsubmit.jsp");
    }

    /**
     * 保存bug表内容
     * 
     * @param request
     */
    private void saveBugTableBaseInfo(HttpServletRequest request) {
        // Rebuilds the bug form from the posted "map(...)" fields so the page can show them again.
        // A field that is absent becomes "0"; a value that is present but not numeric throws
        // NumberFormatException.
        BugTable bug = new BugTable();
        bug.setCategoryId(Short.parseShort(request
                .getParameter("map(casegoryId)") == null ? "0" : request
                .getParameter("map(casegoryId)")));
        bug.setSeverity(Short.parseShort(request.getParameter("map(severity)") == null ? "0"
                : request.getParameter("map(severity)")));
        bug.setPriority(Short.parseShort(request.getParameter("map(priority)") == null ? "0"
                : request.getParameter("map(priority)")));
        bug.setHandlerId(Integer.parseInt(request.getParameter("map(assigned)") == null ? "0"
                : request.getParameter("map(assigned)")));
        bug.setReproducibility(Short.parseShort(request
                .getParameter("map(reproducibility)") == null ? "0" : request
                .getParameter("map(reproducibility)")));
        // The summary takes the "map(endTime)" value, or "0" when it is absent.
        bug.setSummary(request.getParameter("map(endTime)") == null ? "0"
                : request.getParameter("map(endTime)"));
        request.setAttribute("bugTableInfo", bug);
        // Here a missing error description is stored as "0", unlike the empty-string default used
        // in deleteFile.
        String errordesc = request.getParameter("map(errorDesc)") == null ? "0"
                : request.getParameter("map(errorDesc)");
        request.getSession().setAttribute("errordesc", errordesc);
    }

    /**
     * 保存Bug信息Action
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward saveBugInfo(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");

        // The whole form map and the user summary go to the service, which does the saving; this
        // action then only closes the window through close.jsp.
        bugSubmitService.saveBugInfo(
                ((CaseListForm) form).getMapList(), objSummary);

        return new ActionForward("/mc/close.jsp");
    }

    /**
     * 结束运行ACTION
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward runEnd(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        UserSummary objSummary = (UserSummary) request.getSession()
                .getAttribute("Summary");

        // The service returns false when the run cannot be ended; the failure message asks the
        // user to check for unexecuted cases. Both outcomes forward to the run list, carrying a
        // message.
        boolean bool = caseListService
                .runEnd(request.getParameter("runid"), objSummary
                        .getProjectID(), objSummary.getUserName());
        if (bool) {
            request.setAttribute("message", "结束运行成功！");
            return new ActionForward("/runList.do?method=readRunList");
        } else {
            request.setAttribute("message", "结束运行失败，查看是否还有用例未执行！");
            return new ActionForward("/runList.do?method=readRunList");
        }

    }

}
