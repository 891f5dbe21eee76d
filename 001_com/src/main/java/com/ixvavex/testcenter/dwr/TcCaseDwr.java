/*
 * Exposes case-tree operations to browser scripts through DWR, delegating each to the
 * TcCaseService obtained from ServiceFactory and using the session to carry per-user state.
 * Editing calls first check isOwnEnditRight against the "casecontrol" module and return "right"
 * when denied; several also ask caseIsAudited and return "audited" for an audited case. A CaseBean
 * stored under "CaseBean" in the session holds a pending tree query string, a class name and a
 * refresh flag: setCaseTreeStr stores a query that the next loadCaseTree consumes and clears, and
 * updateComponentData raises a flag that getIsReflesh returns once and resets.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.service.inter.TcCaseService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

public class TcCaseDwr extends BaseDwr {

    private TcCaseService caseService = ServiceFactory.getInstance().getTcCaseService();

    public TcCaseDwr() {
        mudel = "casecontrol";
    }

    public List loadCaseTree(String qstr) throws Exception {
        setBaseInfo();
        // The stored query string is applied to this load only; clearing it afterwards means the
        // next load runs unfiltered unless setCaseTreeStr is called again.
        List list = caseService.loadCaseTree(qstr, getCaseBean().getQueryStr(), getProjectId());
        CaseBean caseBean = getCaseBean();
        caseBean.setQueryStr("");
        setCaseBean(caseBean);
        return list;
    }

    public List getAllCaseForDelete(String qstr) throws Exception {
        setBaseInfo();
        List list = caseService.getAllCaseForDelete(qstr, getCaseBean().getQueryStr(), getProjectId());
        return list;
    }

    public String deleteAllSelectedCase(String qstr) {
        HttpServletRequest request = (HttpServletRequest)WebContextFactory.get().getHttpServletRequest();
        // getRealPath maps the relative caseFile folder onto the server's disk, and the service
        // receives that absolute path along with qstr.
        String filePath = request.getRealPath(caseFile);
        return caseService.deleteAllSelectedCases(filePath, qstr, getProjectId());
    }

    public String[] addCaseGroup(String groupParentId, String qstr, String groupName) throws Exception {
        // Denial is reported as a two-element array whose first element is "right", matching the
        // "right" string the other editing calls return.
        if(!isOwnEnditRight())
            return new String[]{"right", ""};
        setBaseInfo();
        return caseService.addCaseGroup(groupParentId, qstr, groupName, getProjectId());
    }

    public String deleteCaseGroup(String qstr) throws Exception{
        HttpServletRequest request = (HttpServletRequest) WebContextFactory.get().getHttpServletRequest();
        HttpSession session = request.getSession();
        String oldCaseName = (String) session.getAttribute("id_case");
        String filePath = request.getRealPath(caseFile);
        if(!isOwnEnditRight())
            return "right";
        setBaseInfo();
        return caseService.deleteCaseGroup(qstr, filePath, getProjectId());
    }

    public String updateCaseGroup(String groupParentId, String qstr, String oldGroupName, String newGroupName,
            String nodeAttr) throws Exception {
        if(!isOwnEnditRight()) return "right";
        return caseService.updateCaseGroup(groupParentId, qstr, oldGroupName, newGroupName, nodeAttr, getProjectId());
    }

    public String addTestCase(String groupParentId, String qstr, String nodeAttr) {
        if(!isOwnEnditRight()) return "right";
        setBaseInfo();
        return caseService.addTestCase(groupParentId, qstr, nodeAttr, getProjectId());
    }

    public String updateTestCaseLeaf(String groupParentId, String qstr, String upNodeName, String nodeAttr,
            String upNodeAttr, String nodeType) throws Exception{
        HttpServletRequest request = (HttpServletRequest) WebContextFactory.get().getHttpServletRequest();
        HttpSession session = request.getSession();
        String oldCaseName = (String) session.getAttribute("id_case");
        if(!isOwnEnditRight()) return "right";

        // The case name comes from the "id_case" session attribute; a result of "1" from
        // caseIsAudited blocks the edit and returns "audited".
        if("1".equals(caseService.caseIsAudited(oldCaseName, getProjectId()))){
            return "audited";
        }
        return caseService.updateTestCaseLeaf(groupParentId, qstr, upNodeName, nodeAttr, upNodeAttr, nodeType, getProjectId());
    }

    public String deleteCase(String qstr, String nodeAttr) throws Exception{
        HttpServletRequest request = (HttpServletRequest) WebContextFactory.get().getHttpServletRequest();
        HttpSession session = request.getSession();
        String oldCaseName = (String) session.getAttribute("id_case");

        if(!isOwnEnditRight()) return "right";

        if("1".equals(caseService.caseIsAudited(oldCaseName, getProjectId()))){
            return "audited";
        }

        // setBaseInfo runs after both checks, so denied or audited requests never push user data
        // into the service.
        setBaseInfo();
        String filePath = request.getRealPath(caseFile);
        return caseService.deleteCase(filePath, nodeAttr, getProjectId());
    }

    public String addUserToAuditing(String qstr, String nodeAttr) {
            HttpServletRequest request = (HttpServletRequest) WebContextFactory.get().getHttpServletRequest();
            HttpSession session = request.getSession();
            if(!isOwnEnditRight()) return "right";
            // Integer.parseInt converts the String project id and throws NumberFormatException if
            // it is not numeric.
            return caseService.addUserToAuditing(qstr, nodeAttr, getUserId(), Integer.parseInt(getProjectId()));
    }

    public String[] pasteCase(String qstr, String groupName, String caseName, String sourceQstr, String ts) throws Exception{
        return caseService.pasteCase(qstr, groupName, caseName, sourceQstr, ts, getProjectId());
    }

    public String[] cutCase(String qstr, String groupName, String caseName, String ts) throws Exception{
        return caseService.cutCase(qstr, groupName, caseName, ts, getProjectId());
    }

    public String updateComponentData(String qstr, String groupName, String ts) {
        HttpServletRequest request = (HttpServletRequest)WebContextFactory.get().getHttpServletRequest();
        HttpSession session = request.getSession();
        String filePath = request.getRealPath("/uploadfile/com_manage");
        if(!isOwnEnditRight()) return "right";
        // Here the audit check uses ts as the case name instead of the session's "id_case" value.
        if("1".equals(caseService.caseIsAudited(ts, getProjectId()))){
            return "audited";
        }
        CaseBean obj = getCaseBean();
        // Raising the flag lets the next getIsReflesh call report "1" once.
        obj.setIsReflesh("1");
        setCaseBean(obj);
        return caseService.updateComponentData(qstr, groupName, ts, filePath, getProjectId());
    }

    public String setCaseTreeStr(String qstr) {
        CaseBean obj = getCaseBean();
        if(obj == null)obj = new CaseBean();
        obj.setQueryStr(qstr);
        setCaseBean(obj);
        return "success";
    }

    public String isFileExit(String[] args){
        // args holds a folder selector, a file name and a subfolder; a missing or empty name gives
        // "none" without touching the disk, otherwise all three elements must be present. For
        // {"0","a.doc","12"} the checked file is uploadfile/case_manage/12/a.doc under the web
        // root.
        if(args[1]==null ||args[1].length()<=0)
            return "none";
        HttpServletRequest request = (HttpServletRequest) WebContextFactory.get().getHttpServletRequest();
        String basePath =null;
        if("0".equals(args[0]))
            basePath = request.getRealPath("/uploadfile/case_manage");
        else
            basePath = request.getRealPath("/uploadfile/scene_manage");

        File base = new File(basePath);
        File file = new File(base, args[2]+"/"+args[1]);
        // The file must resolve inside the chosen base folder before its existence is reported.
        if(isInsideFolder(base, file) && file.exists())
            return "exist";
        else
            return "none";
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the test; appending
     * the separator makes /x/case_manage2/a fail for base /x/case_manage, and the base itself
     * fails too. Any IOException counts as outside.
     */
    private boolean isInsideFolder(File base, File file){
        try {
            String basePath = base.getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public String setClazzName(String qstr) {
        CaseBean obj = getCaseBean();
        if(obj == null)obj = new CaseBean();
        obj.setClazz(qstr);
        setCaseBean(obj);
        return "success";
    }

    public String AuditingCase(String auditingStr){
        HttpServletRequest request = (HttpServletRequest) WebContextFactory.get().getHttpServletRequest();
        HttpSession session = request.getSession();
        String oldCaseName = (String) session.getAttribute("id_case");
        // Passes the session user's name and the current case name from "id_case" along with
        // auditingStr, returning the service's result as is.
        return caseService.AuditingCase(auditingStr, getUserSummary().getUserName(), oldCaseName, getProjectId());
    }

    public String getIsReflesh() {
        CaseBean obj = getCaseBean();
        String returnStr = obj.getIsReflesh();
        // Read-and-reset: a "1" is returned once and stored back as "0", so later calls see "0"
        // until updateComponentData raises it again.
        if("1".equals(returnStr)){
            obj.setIsReflesh("0");
            setCaseBean(obj);
        }
        return returnStr;
    }

    private void setBaseInfo(){
            // Copies the session user's name and data condition into the shared service so the
            // following service calls run for that user; it requires a Summary in the session.
            caseService.setUername(getUserSummary().getUserName());
            caseService.setUserDataCondition(getUserSummary().getUction());
    }

    private void setCaseBean(CaseBean obj){
        HttpServletRequest request = (HttpServletRequest) WebContextFactory.get().getHttpServletRequest();
        HttpSession session = request.getSession();
        session.setAttribute("CaseBean",obj);
    }

    private CaseBean getCaseBean(){
        HttpServletRequest request = (HttpServletRequest) WebContextFactory.get().getHttpServletRequest();
        HttpSession session = request.getSession();
        // When no bean is stored, a fresh one is returned but not saved, so changes persist only
        // after setCaseBean.
        CaseBean obj = (CaseBean) session.getAttribute("CaseBean");
        if(obj!=null){
            return obj;
        }
        else{
            return new CaseBean();
        }
    }
}
