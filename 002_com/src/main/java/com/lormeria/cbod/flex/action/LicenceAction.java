/*
 * Struts dispatch actions for the licence exchange: downLicence builds a licence request file from
 * posted names, time and person, streams it to the client as a download and deletes it, while
 * upLicence stores uploaded files under WEB-INF/lisr. The request file comes either from running
 * RequestLicense.exe with an argument array or, when the context parameter requestLicenseProgram
 * names a class, from invoking that class's main with the same arguments minus the exe path. Both
 * generation paths and createReqFile synchronize on the static lock, so generation runs one at a
 * time against the single testcenter.req path.
 */
package com.lormeria.cbod.flex.action;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * License请求文件下载与License文件上传的Action
 *
 */
public class LicenceAction extends DispatchAction {
    /**
     * Static so it serializes generation across all action instances and both createReqFile
     * overloads.
     */
    public static Object lock = new Object();
    /**
     * Passed to setSizeMax in upLicence; a larger request makes parseRequest throw, which answers
     * flag false.
     */
    private int maxPostSize = 1024 * 1024 * 15;//上传文件限制为15M

    public ActionForward downLicence(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request, HttpServletResponse response) throws Exception {
        request.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=utf-8");
        JSONObject json = new JSONObject();
        // json-lib turns JSON text in data into a structure; getJSONArray below needs it to be an
        // array of objects that each carry abName.
        json.put("data", request.getParameter("data"));
        String time = request.getParameter("time");
        String person = request.getParameter("person");
        //去掉引号和空白，避免注入额外的命令参数
        time = time == null ? null : time.replaceAll("[\"\\s]", "");
        person = person == null ? null : person.replaceAll("[\"\\s]", "");
        JSONArray jsonArray = json.getJSONArray("data");
        String AbName = "";
        String[] cmd;
        String realPath = request.getSession().getServletContext().getRealPath(""); //获取web站点根目录
        String reqFilePath = realPath + File.separator + "testcenter.req";//req文件完整路径
        String exePath = realPath + File.separator + "WEB-INF" + File.separator + "lisr" + File.separator + "RequestLicense.exe";//exe完整路径
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            json = jsonArray.getJSONObject(i);
            // Builds a semicolon-terminated list with quotes removed, e.g. names A and B give the
            // argument TestCenter:A;B; while an empty array gives just TestCenter:.
            AbName += json.getString("abName").replace("\"", "") + ";";
        }
        // Argument order is exe, names, the word request, time, person, output path; a missing
        // time or person becomes the text null through String.valueOf.
        cmd = new String[]{exePath, "TestCenter:" + AbName, "request", String.valueOf(time), String.valueOf(person), reqFilePath};//组装调用exe的参数命令

        String program = request.getSession().getServletContext().getInitParameter("requestLicenseProgram");//设置：代替exe运行的程序类（main取同样的参数）
        // The exe branch waits for the process to exit so the file check below sees its output;
        // the configured class receives cmd without the exe path and runs under the same lock.
        if (program == null) createReqFile(cmd);//调用exe，生成req文件
        else synchronized (lock) { Class.forName(program).getMethod("main", String[].class).invoke(null, (Object) java.util.Arrays.copyOfRange(cmd, 1, cmd.length)); }
        File file = new File(reqFilePath);
        // When no file was generated nothing is written and the response body stays empty.
        if (file.exists()) {
            try {
                byte[] byteArray = null;
                response.setContentType("application/x-msdownload");
                response.setHeader("Content-Disposition", "attachment;filename=" + file.getName());
                InputStream is = new FileInputStream(file);
                // The whole file is read into one buffer sized by available() and sent in a single
                // write.
                int lenth = is.available();
                byteArray = new byte[lenth];
                is.read(byteArray);
                is.close();
                ServletOutputStream out = response.getOutputStream();
                out.write(byteArray);
                out.flush();
                out.close();
                // Removed after sending so the next request does not find a leftover file.
                file.delete();
            } catch (Exception Ex) {
                Ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 上传License文件
     */
    public ActionForward upLicence(ActionMapping mapping, ActionForm form,
                                   HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject result = new JSONObject();
        try {
            DiskFileItemFactory diskFactory = new DiskFileItemFactory();
            // Parts up to 4 KB stay in memory; larger ones are buffered in temporary files.
            diskFactory.setSizeThreshold(4 * 1024);
            ServletFileUpload upload = new ServletFileUpload(diskFactory);
            String exportPath = request.getSession().getServletContext().getRealPath("WEB-INF") + File.separator + "lisr" + File.separator;
            //路径中的TCLicence替换为TestLab
            exportPath = exportPath.replace("TCLicence", "TestLab");
            new File(exportPath).mkdirs();
            upload.setSizeMax(maxPostSize);
            //从request取得文件列表
            List<FileItem> fileItems = upload.parseRequest(request);
            File exportFile = null;
            for (FileItem item : fileItems) {
                if (!item.isFormField()) {
                    //只取文件名，去掉客户端带来的路径
                    String exportFilepath = exportPath.concat(FilenameUtils.getName(item.getName()));
                    exportFile = new File(exportFilepath);
                    // Each file part is written; a file already there under the same name is
                    // overwritten.
                    item.write(exportFile);
                }
            }
            // Set only after every part was written; any exception, including an oversize upload,
            // yields flag false instead.
            result.put("flag", true);
        } catch (Exception ex) {
            ex.printStackTrace();
            result.put("flag", false);
        }
        response.getWriter().write(result.toString());
        return null;
    }

    /**
     * 执行调用exe的cmd命令。加锁保证多人访问时的一致性
     *
     * @param cmd
     * @throws IOException
     * @throws InterruptedException
     */
    public void createReqFile(String cmd) throws IOException, InterruptedException {
        // Runtime.exec(String) splits the command on whitespace, so an argument containing spaces
        // is not kept whole; the array overload below passes each argument as given.
        synchronized (lock) {
            Runtime run = Runtime.getRuntime();
            Process process = run.exec(cmd);
            process.waitFor();
        }
    }

    private void createReqFile(String[] cmd) throws IOException, InterruptedException {
        synchronized (lock) {
            // waitFor blocks while the lock is held, so concurrent downloads queue until the
            // process finishes.
            Process process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
        }
    }
}
