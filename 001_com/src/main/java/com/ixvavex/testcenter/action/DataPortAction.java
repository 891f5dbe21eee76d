/*
 * Serves the data-port screens. Handlers bind and unbind data sets to cases, upload and parse an
 * Excel file, and pull rows through a stored database connection. They also list connections,
 * columns and bound data, each delegated to TcDataportService with JSON written back. The Excel
 * import is a multi-step flow sharing one DataPortModel, kept in the HTTP session under dpBean:
 * setInfoBeforeImport seeds it, importDataPortFile stores the parsed result in it, and
 * loadColumnsValue reads that result back. Both session helpers use getSession(false), so these
 * steps need an existing session. Some handlers go through the overridden writeResponse, which
 * sets UTF-8 and a JSON content type; others write to the raw writer without either.
 */
package com.ixvavex.testcenter.action;

import com.oreilly.servlet.MultipartRequest;
import com.ralrivo.tc.model.DataPortModel;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.TcDataportService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DataPortAction  extends BaseAction{
        /**
         * Obtained from the ServiceFactory singleton when each action instance is constructed.
         */
        private TcDataportService dataportService = ServiceFactory.getInstance().getTcDataportService();



	public DataPortAction() {
		super();
		// Sets the inherited mudle field before any handler runs.
		mudle="test";
	}

	/**
	 * Resolved against the web application root in importDataPortFile to give the upload
	 * directory.
	 */
	public static final String TEMPFILES = "tempFiles"; // 临时文件存放路径
	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes. MultipartRequest throws an IOException for larger
	 * uploads, which importDataPortFile catches.
	 */
	public static final int MAX_FILE_SIZE = 15 * 1024 * 1024;
	// 15m
	public static final String PAGEENCODING = "UTF-8"; // 编码

    /**
     * 描     述：
     * 验证用例和数据集是否已经存在，如果不存在，则新增用例和数据集，并给用例添加数据集，
     * 更新数据绑定表，
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward caseBingdingDP(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The body starts as an empty string, not {}, so a null service result sends an empty
        // response.
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = "";

        try {
            // These names are the request parameters collected into the payload by the inherited
            // getJSONFromRequest.
            String [] keys = {"reqId","reqName","fk_case_id","case_name","headname","checksrule","desc","dataportId","paramName"};
            //获得JSON
            jsonObject = getJSONFromRequest(keys,request);
            try{
                JSONObject result = dataportService.caseBingdingDP(jsonObject);
                if (result != null)
                    //获取返回
                    responseText = result.toString();
            }catch(Exception e){
                // On a service failure, the collected parameters are echoed back as the reply.
                responseText = jsonObject.toString();
            }


        }
        catch (Exception e) {
            throw e;
        }
        //向浏览器响应
        writeResponse(response, responseText);
        return null;
    }

    /**
     * 描     述：
     * 移除用例并更新数据集绑定表
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward removeDataport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject jsonObject = null;
        //初始化返回
        String responseText = "";

        try {
            // Unbinding is keyed by the case, the data set and the parameter name.
            String [] keys = {"fk_case_id","dataportId","paramName"};
            //获得JSON
            jsonObject = getJSONFromRequest(keys,request);
            try{
                JSONObject result = dataportService.removeDataport(jsonObject);
                if (result != null)
                    //获取返回
                    responseText = result.toString();
            }catch(Exception e){
                responseText = jsonObject.toString();
            }


        }
        catch (Exception e) {
            throw e;
        }
        //向浏览器响应
        writeResponse(response, responseText);
        return null;
    }



    /**动态获取数据源的数据列。
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */

    public ActionForward loadDataPortValue(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject objectJSON = new JSONObject();
        String dpId = request.getParameter("dpId");
        UserSummary usu = getUserSummary(request);
        // dpId must be a decimal integer. A missing or non-numeric value makes Integer.valueOf
        // throw, and nothing here catches it.
        objectJSON.put("valueList", dataportService.loadDynamicColumns(Integer.valueOf(dpId), usu.getProjectID().toString()));
        // Written through the raw writer, so the UTF-8 and JSON headers that writeResponse sets
        // are not applied.
        response.getWriter().write(objectJSON.toString());
        return null;
    }

    /**
     * 导入、结果显示、完成导入（把数据存入数据库）这三个过程共用一个dpBean
     * 所以在创建修改和浏览模式下直接打开这个导入页面时，
     * 应该先准备dpBean的基本信息，然后在跳转到想要的导入步骤，其他的步骤可直接用这个
     * 已经准备了的Bean，防止在跳过第一步时出现空指针等异常
     * */

    public ActionForward setInfoBeforeImport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        DataPortModel bean = getDataPortBean(request);
        // Saving the bean even when it was just created lets later import steps find it in the
        // session. No response body is written.
        request.getSession(false).setAttribute("dpBean", bean);
        return null;

    }



    public ActionForward loadColumnsValue(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject result = new JSONObject();
        try {
            DataPortModel dpBean = getDataPortBean(request);
            // Returns the result stored by importDataPortFile. Storing it and the bean back leaves
            // the session content unchanged.
            result = dpBean.getResult();
            dpBean.setResult(result);
            setDataPortBean(request, dpBean);
            // 输出
            log.info("result.toString():"+result.toString());
        }
        catch (Exception e) {
            throw e;
        }
        writeResponse(response, result.toString());
        return null;
    }

    /**
     * 导入Excel文件，并进行解析
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward importDataPortFile(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject returnObject = new JSONObject();
        // 上传附件保存的位置
        String saveDirectory = request.getRealPath(TEMPFILES + "/");
        // 创建保存上传文件的目录
        File dirFile = new File(saveDirectory);
        // mkdirs also creates any missing parent folders.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String realFilePath = "";// 文件真实路径（含文件名）
        MultipartRequest multi = null;
        try {
            // Parsing the multipart body saves uploaded files into saveDirectory at once; uploads
            // over MAX_FILE_SIZE throw here.
            multi = new MultipartRequest(request, saveDirectory,MAX_FILE_SIZE, PAGEENCODING);
            Enumeration files = multi.getFileNames();
            // Only the first file field is used. With no file field, nextElement throws and the
            // catch below leaves the reply as {}.
            String name = (String) files.nextElement();
            File f = multi.getFile(name);
            if (f != null) {

                // getFilesystemName gives the name the file was saved under on disk.
                realFilePath = saveDirectory + "/"+ multi.getFilesystemName(name);
                //导入excel表，并将字段名和值传到前台
                JSONObject tmpResult= dataportService.importDataPortExcel(realFilePath);
                //删除文件
                f.delete();
                // success is set once a file was parsed, whatever info the service returned; the
                // session bean is updated only when info equals success.
                returnObject.put("success", true);
                // 将文件名和字段值存入bean中
                if("success".equals(tmpResult.getString("info"))){
                    // Replaces any earlier parsed result in the shared bean, so loadColumnsValue
                    // returns this file's columns.
                    DataPortModel dpBean = getDataPortBean(request);
                    dpBean.getResult();
                    dpBean.setResult(tmpResult);
                    setDataPortBean(request, dpBean);
                }

            }
        }catch (Exception ex) {
            // Errors are printed to stderr and swallowed, so the client receives {} without a
            // success key.
            ex.printStackTrace();
        }
        //把结果传到前台
        response.getWriter().write(returnObject.toString());
        return null;
    }

    /**
     * 将数据库中的dataport的数据取出来
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getDataFromDataBase(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject jsonObject = new JSONObject();
        //从数据库中取出数据
        String connId = request.getParameter("dbConn");
        String sqlStr = request.getParameter("sql");
        String headers = request.getParameter("headers");
        String projectId = getUserSummary(request).getProjectID().toString();
        // The SQL text, connection ID and header list are passed as sent, together with the user's
        // project ID.
        JSONObject tmpResult = this.dataportService.getDataFromDataBase(sqlStr, connId, headers, projectId);
        writeResponse(response, tmpResult.toString());
        return null;
    }

    /**
     * 将数据集与数据集库链接，并将数据安排到基础数据表
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward createDataIntoDB(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String connId = request.getParameter("dbConn");
        String sqlStr = request.getParameter("sql");
        // Unlike getDataFromDataBase, no headers parameter is passed here.
        String projectId = getUserSummary(request).getProjectID().toString();
        //从数据库中取出数据
        JSONObject jsonObject = this.dataportService.createDataIntoDB(sqlStr, connId, projectId);
        //把结果传到前台
        response.getWriter().write(jsonObject.toString());
        return null;
    }

    /**
     * 加载数据库连接列表
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward loadDBConnInfo(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject jsonObject = new JSONObject();
        String projectId = getUserSummary(request).getProjectID().toString();
        // The service result is wrapped under dbList before writing.
        jsonObject.put("dbList", dataportService.loadDBConnInfo(projectId));
        //把结果传到前台
        response.getWriter().write(jsonObject.toString());
        return null;
    }

    public ActionForward loadBindingData(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject jsonObject = new JSONObject();
        //从request中获取dpId
        UserSummary usu = getUserSummary(request);
        String dpId = request.getParameter("dpId");
        jsonObject.put("dpId", dpId);
        jsonObject.put("projectId", usu.getProjectID());
        // The same object is both the service input and the reply, so the response carries dpId
        // and projectId alongside paramsColsList.
        jsonObject.put("paramsColsList", dataportService.loadBindingData(jsonObject));
        //把结果传到前台
        response.getWriter().write(jsonObject.toString());
        return null;
    }

    public ActionForward loadDataByDp(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject jsonObject = new JSONObject();
        //从request中获取dpId
        String dpId = request.getParameter("dpId");
        // A separate parameter object keeps the reply limited to dataList.
        JSONObject jsonparam = new JSONObject();
        UserSummary usu = getUserSummary(request);
        jsonparam.put("dpId", dpId);
        jsonparam.put("projectId", usu.getProjectID());
        jsonObject.put("dataList", dataportService.loadDataByDpId(jsonparam));
        //把结果传到前台
        response.getWriter().write(jsonObject.toString());
        return null;
    }

    /**
     * 取得数据导入对象
     */
    private DataPortModel getDataPortBean(HttpServletRequest request) {
        // getSession(false) does not create a session, so one must already exist.
        HttpSession session = request.getSession(false);
        DataPortModel bean = (DataPortModel) session.getAttribute("dpBean");
        // A missing attribute yields a new model, which stays out of the session until
        // setDataPortBean is called.
        return bean == null ? new DataPortModel() : bean;
    }

    /**
     * 保存数据导入对象
     */
    private void setDataPortBean(HttpServletRequest request, DataPortModel bean) {
        HttpSession session = request.getSession(false);
        // Removing first means session attribute listeners see a removal then an addition rather
        // than a replacement.
        session.removeAttribute("dpBean");
        session.setAttribute("dpBean", bean);
    }
    
    
    /**
     * 向浏览器响应数据
     * @param response
     * @param data
     * @throws IOException
     */
    @Override
	protected void writeResponse(HttpServletResponse response, String data)
            throws IOException {
        // Set before getWriter is called, since the servlet API applies the encoding only to
        // writers obtained afterwards.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json");
        response.getWriter().print(data);
    }
}
