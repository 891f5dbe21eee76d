/*
 * Backs up a database and checks restore files through an IDBBackup obtained from
 * IOHandlerFactory. Each method configures that shared instance, with setHost or setFileName, just
 * before using it. doBackup passes the web root, project id and project name to backup and reports
 * the result in "backInfo". doRecover only checks that the named backup file exists in the
 * project's backup directory and reports in "recoverInfo". Both return to /desktop/dbMgt.jsp.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.io.IDBBackup;
import com.ixvavex.io.IOHandlerFactory;
import com.ixvavex.manualtest.struts.form.LogRunListForm;
import com.ixvavex.manualtest.util.UserSummary;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 数据库备份与恢复 Action
 *
 */
public class DBBackupAction extends BaseAction{
    
    /**
     * One instance per action object, reused by every request; each method sets its target first.
     */
    private IDBBackup backup = IOHandlerFactory.getDBBackImpl();
    
    /**
     * 备份数据库
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward doBackup(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Host and name come from form map keys. A missing key throws NullPointerException before
        // the try block, so the exception leaves the method.
        String tcDBIP = ((LogRunListForm) form).getMap("tcDBIP").toString();
        String tcName = ((LogRunListForm) form).getMap("tcName").toString();
        UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
        String userName = summary.getUserName().toString();
        String path = servlet.getServletContext().getRealPath("/");
        backup.setHost(tcDBIP,tcName,userName, path);
        try{
            JSONObject param = new JSONObject();
            param.put("path", path);
            param.put("projectId", summary.getProjectID());
            param.put("projectName", summary.getProjectName());
            // The two failure paths give different messages: a false result reports a failed
            // backup, while an exception is logged with the host and shown as a file read/write
            // failure.
            if (backup.backup(param)) {
                request.setAttribute("backInfo", "备份数据库成功！");
            } else {
               request.setAttribute("backInfo", "备份数据库失败！");
            }
        }catch(Exception e) {
            String message = "be failture recover Database  "+tcDBIP+ e.getMessage();
            this.log.error(message);
            request.setAttribute("backInfo", "备份数据，读写文件失败！");
        }
        return new ActionForward("/desktop/dbMgt.jsp");
    }
    
    /**
     * 检查恢复用的数据库备份文件是否存在
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward doRecover(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception{
      
        String reName = ((LogRunListForm) form).getMap("reName").toString();
        String tcDBIP = ((LogRunListForm) form).getMap("tcDBIP").toString();
        try{
        	UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
        	// doBackup 的备份写在 <web root>/DBBackTempFile/<项目>/<名>.zip
        	backup.setFileName(reName, tcDBIP, new File(servlet.getServletContext().getRealPath("/"), "DBBackTempFile/" + summary.getProjectID()).getPath());
            // Only existence is checked and no restore runs. When the file is found, recoverInfo
            // is left unset.
            if (!backup.isImportFileExist()) {
                request.setAttribute("recoverInfo", " 找不到 " + reName + " 备份的数据库脚本文件！");
            }
        }catch(Exception e) {
            String message = "be failture recover Database "+reName+ e.getMessage();
            this.log.error(message);
            request.setAttribute("recoverInfo", " 找不到 " + reName + " 备份的数据库脚本文件！");
        }
        return new ActionForward("/desktop/dbMgt.jsp");
    }
}
