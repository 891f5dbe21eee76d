package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.UploadBean;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.bsh.BSHAnalyzerBean;
import com.lormeria.cbod.flex.service.inter.TcComService;
import com.lormeria.cbod.flex.service.inter.TcDataDicService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcComponentsAction extends BaseAction {
	
	private TcComService tcComService = ServiceFactory.getInstance().getTcComService();
	
	protected TcDataDicService tcDataDicService = ServiceFactory.getInstance().getTcDataDicService(); 
	/**
	 * 
		* @Description: TODO(添加分类)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws Exception
	 */
	  @SuppressWarnings("unchecked")
	  public ActionForward addGroup(ActionMapping mapping, ActionForm form, 
				  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  String lang = getUserSummary(request).getLang();
		  JSONObject json = null;
		  UserSummary summary = getUserSummary(request);
		  JSONObject param = new JSONObject();
		  param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		  param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		  param.put("parentId", request.getParameter("parentId"));
		  param.put("tier", request.getParameter("tier"));
		  param.put("userName", summary.getUserName());
		  param.put("projectId", summary.getProjectID());
		  json = tcComService.addGroup(param, lang);
		  this.writeResponse(response, json.toString());
		  return null;
	  }

	  /**
	   * 
		* @Description: TODO(添加模块)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws Exception
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward addLeaf(ActionMapping mapping, ActionForm form,
				  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  Integer projectId = getUserSummary(request).getProjectID();
		  String path = this.getContextPath(request, "/");
		  path += "/file" + File.separator + projectId + File.separator + "components";
		  JSONObject json = null;
		  JSONObject param = new JSONObject();
		  String lang = getUserSummary(request).getLang();
		  param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		  param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		  param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
		  param.put("extendsComId", request.getParameter("extendsComId"));
		  param.put("scriptName", Ixvavex.getUTFString(request.getParameter("scriptName")));
		  param.put("runId", request.getParameter("runId"));
		  param.put("groupName", request.getParameter("groupName"));
		  param.put("dataName", request.getParameter("dataName"));
		  param.put("parentId", request.getParameter("parentId"));
		  param.put("userName", this.getUserSummary(request).getUserName());
		  param.put("projectId", this.getUserSummary(request).getProjectID());
		  param.put("tier", request.getParameter("tier"));
		  param.put("path", path);
		  json = tcComService.addLeaf(param, lang);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
	   * 
		* @Description: TODO(根据分类编号取得分类相关信息)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward getChildrenByParentId(ActionMapping mapping, ActionForm form,
				  HttpServletRequest request, HttpServletResponse response) throws IOException{
		  JSONObject json = null;
		  UserSummary summary = getUserSummary(request);
		  JSONObject param = new JSONObject();
		  param.put("parentId", request.getParameter("parentId"));
		  param.put("projectId", summary.getProjectID());
		  json = tcComService.getChildrenByParentId(param);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  /**
	   * 取得模块下详细信息
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward getComponentInfo(ActionMapping mapping, ActionForm form,
				  HttpServletRequest request, HttpServletResponse response) throws IOException{
		  //取得对相应路径
		  Integer projectId = getUserSummary(request).getProjectID();
		  String path = this.getContextPath(request, "/");
		  path += "/file/" + projectId + "/components";
		  //取得语言类型
		  String lang = getUserSummary(request).getLang();
		  JSONObject json = null;
		  String directory = path;
		  UserSummary summary = getUserSummary(request);
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("comId", request.getParameter("comId"));
		  paramObj.put("path", directory);
		  paramObj.put("type", request.getParameter("type"));
		  paramObj.put("projectId", summary.getProjectID());
		  json = tcComService.getComponentInfo(paramObj, lang);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  /**
	   * 根据模块名取得管理对应信息为Loding操作所用
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward loadAllFieldsByComName(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  //参数取得
		  JSONObject objectJSON = new JSONObject();
		  String comId = request.getParameter("comId");
		  String comsName = Ixvavex.getUTFString(request.getParameter("comName"));
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("comId", comId);
		  paramObj.put("comName", comsName);
		  paramObj.put("projectId", summary.getProjectID());
		  objectJSON.put("jsonArr", tcComService.getFieldList(paramObj));
		  this.writeResponse(response, objectJSON.toString());
		  return null;
	  }
	  /**
	   * 模块检索功能
	   * @param mapping
	   * @param form
	   * @param request
	   * @param response
	   * @return
	   * @throws Exception
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward loadExtendsComList(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  //参数取得
		  JSONObject json = new JSONObject();
		  UserSummary summary = getUserSummary(request);
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("extendsComsName", Ixvavex.getUTFString(request.getParameter("extendCom")));
		  paramObj.put("projectId", summary.getProjectID());
		  json = tcComService.getExtendComponentList(paramObj);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
	   * 取得脚本名
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward loadAllScripName(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request,  HttpServletResponse response) throws Exception {
		  JSONObject objectJSON = new JSONObject();
		  String runEnv = request.getParameter("runEnv");
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("resourceScript", Ixvavex.getUTFString(runEnv));
		  paramObj.put("projectId", summary.getProjectID());
		  if(runEnv != null && !"".equals(runEnv)){
			  objectJSON.put("ScriptNameList", tcComService.getScriptName(paramObj));
		  }
		  this.writeResponse(response, objectJSON.toString());
		  return null;
	  }
	  
	  /**
	   * 取得具体模板信息 
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward loadComponentInfo(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  JSONObject objectJSON = null;
		  String lang = getUserSummary(request).getLang();
		  String comId = request.getParameter("comId");
		  String modulename = request.getParameter("comName");
		  String realPath = this.getContextPath(request, "") + "/uploadfile/" + this.getUserSummary(request).getProjectID() + File.separator + 
		  	"/com_manage";
		  String directory = realPath;
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("comId", comId);
		  paramObj.put("name", Ixvavex.getUTFString(modulename));
		  paramObj.put("path", directory);
		  paramObj.put("projectId", summary.getProjectID());
		  paramObj.put("type", request.getParameter("type"));
		  if(Ixvavex.getUTFString(modulename) != null){
			  objectJSON = tcComService.getComponentInfo(paramObj, lang);
		  }
		  this.writeResponse(response, objectJSON.toString());
		  return null;
	  }
	  
	  /**
	   *  字典项目管理
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward loadDataItemsList(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  JSONObject jsonreturn = null;
		  JSONObject dataItems = null;
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  String itemsName = request.getParameter("itemsName");
		  dataItems = new JSONObject();
		  dataItems.put("projectId", summary.getProjectID());
		  dataItems.put("dictId", -1);
		  dataItems.put("itemsName", Ixvavex.getUTFString(itemsName));
		  jsonreturn = new JSONObject();
		  jsonreturn.put("jsonArr", this.tcDataDicService.loadDataItemsList(dataItems));
		  this.writeResponse(response, jsonreturn.toString());
		  return null;
	  }
	  
	  /**
	   * 填充管理表
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward loadComponentData(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  JSONObject objectJSON = new JSONObject();
		  String modulename = request.getParameter("moduleName");
		  String realPath = this.getContextPath(request, "") + "/uploadfile/" + this.getUserSummary(request).getProjectID() + File.separator + 
		  	"/com_manage";
		  String directory = realPath;
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("modulename", Ixvavex.getUTFString(modulename));
		  paramObj.put("path", directory);
		  paramObj.put("projectId", summary.getProjectID());
		  if(Ixvavex.getUTFString(modulename) != null){
			  objectJSON.put("dataList", tcComService.getComponentData(paramObj));
		  }
		  this.writeResponse(response, objectJSON.toString());
		  return null;
	  }
	  /**
	   * 根据模块名称取得相对应(扩展信息内容)
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward loadComponentDesignInfo(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  JSONObject objectJSON = new JSONObject();
		  int comId = Integer.parseInt(request.getParameter("comId"));
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("comId",comId);
		  paramObj.put("projectId", summary.getProjectID());
		  objectJSON.put("jsonArr", tcComService.loadComponentDesignInfo(paramObj));
		  this.writeResponse(response, objectJSON.toString());
		  return null;
	  }
	  /**
	   * 取得相对应组件信息
	   */
	  public ActionForward loadComponentChecks(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  String moduleName = request.getParameter("moduleName");
		  String comId = request.getParameter("comId");
		  moduleName = Ixvavex.getUTFString(moduleName);
		  JSONObject objectJSON = new JSONObject();
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("comId",comId);
		  paramObj.put("moduleName", moduleName);
		  paramObj.put("projectId", summary.getProjectID());
		  if(moduleName != null){
			  objectJSON.put("jsonArr", tcComService.getCompontChecksList(paramObj));
		  }
		  this.writeResponse(response, objectJSON.toString());
		  return null;
	  }
	  
	  /**
	   * 取得当前时间
	   */
	  public ActionForward getTimestamp(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  JSONObject resultObj = new JSONObject();
		  resultObj.put("flag", true);
		  resultObj.put("info", StringUtil.getTime());
		  this.writeResponse(response, resultObj.toString());
		  return null;
	  }
	  public ActionForward uploadMoreScipt(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  return null;
	  }
	  
	  public ActionForward uploadRelationScipt(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  JSONObject json = new JSONObject();
		  UserSummary summary = null;
		  int maxPostSize = 15728640;
		  String path = this.getContextPath(request, "/");
		  summary = (UserSummary)request.getSession().getAttribute("Summary");
		  path += "/file/" + summary.getProjectID() + "/components";
		  String timestamp = request.getParameter("saveDirectory");
		  File file = new File(path.concat(File.separator).concat(timestamp));
		  File temp = null;
		  List<UploadBean> list = new ArrayList<UploadBean>();
		  List<File> bshFiles = new ArrayList<File>();
		  if(!isPlainName(timestamp)){
			  json.put("flag", false);
			  json.put("listInfo", list);
			  this.writeResponse(response, json.toString());
			  return null;
		  }
		  if(!file.exists()){
			  file.mkdirs();
		  }
		  try {
			  json.put("flag", true);
			  DiskFileItemFactory factory = new DiskFileItemFactory();
			  factory.setSizeThreshold(4096);
			  ServletFileUpload upload = new ServletFileUpload(factory);
			  upload.setSizeMax(maxPostSize);
			  List<FileItem> fileItems = upload.parseRequest(request);
			  for(FileItem item : fileItems){
				  if(item.isFormField()){
					  continue;
				  }else{
					  UploadBean uploadBean = new UploadBean();
					  uploadBean.setName(item.getName().toLowerCase());
					  try {
						  if(!isPlainName(item.getName())){
							  throw new IOException("invalid file name: " + item.getName());
						  }
						  path = file.getAbsolutePath().concat(File.separator).concat(item.getName());
						  temp = new File(path);
						  item.write(temp);
						  uploadBean.setStateName("YES");
					  } catch (Exception e) {
						  e.printStackTrace();
						  uploadBean.setStateName("FAIL");
					  }
					  list.add(uploadBean);
					  if(item.getName().toLowerCase().endsWith(".bsh") == false || 
							  temp == null || temp.exists() == false){
						  continue;
					  }
					  bshFiles.add(temp);
					  List<String> refScriptInfo = BSHAnalyzerBean.instance.analyzer(temp);
					  for(String refScript : refScriptInfo){
						  uploadBean = new UploadBean();
						  uploadBean.setName(refScript);
						  uploadBean.setStateName("NO");
						  list.add(uploadBean);
					  }
				  }
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
			  json.put("flag", false);
		  }
		  json.put("listInfo", list);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  /**
	   * 开始上传文件
	   * @param mapping
	   * @param form
	   * @param request
	   * @param response
	   * @return
	   * @throws IOException
	   */
	  public ActionForward uploadScipt(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject json = null;
		  int maxPostSize = 15728640;
		  String path = this.getContextPath(request, "/");
		  path += "/file" + File.separator + summary.getProjectID() + File.separator + "components";
		  String timestamp = request.getParameter("saveDirectory");
		  File file = new File(path);
		  if(!file.exists()){
			  file.mkdirs();
		  }
		  
		  String dataName = request.getParameter("dataName");
		  boolean isRePeat = Boolean.valueOf(request.getParameter("isRepeat"));
		  try {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				factory.setSizeThreshold(4096);
				ServletFileUpload upload = new ServletFileUpload(factory);
				upload.setSizeMax(maxPostSize);
				List fileItems = upload.parseRequest(request);
				json = tcComService.uploadFile(fileItems, path, timestamp, dataName, isRePeat, 
						this.getUserSummary(request).getUserName());
		  } catch (Exception ex) {
			  log.error(ex.getMessage());
			  json = new JSONObject();
			  json.put("flag", false);
			  json.put("errorInfo", "upload file fail");
		  }
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
	   * 删除上传文件
	   * @param mapping
	   * @param form
	   * @param request
	   * @param response
	   * @return
	   * @throws IOException
	   */
	  public ActionForward deleteUploadFile(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  JSONObject json = new JSONObject();
		  try {
			  json.put("flag", true);
			  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			  String saveRootDir = this.getContextPath(request, "/");
			  //保存文件根目录
			  saveRootDir = saveRootDir.concat(new StringBuilder("/file/").append(summary.getProjectID()).
					  append("/components").toString());
			  if(!isPlainName(request.getParameter("saveDirectory").trim())){
				  throw new IOException("invalid directory name");
			  }
			  String saveFileDir = new StringBuilder(saveRootDir).append("/").append(request.getParameter("saveDirectory").trim()).
					  toString();
			  File file = new File(saveFileDir);
			  File[] files = file.listFiles();
			  if(files != null){
				  for(int i = 0; i < files.length; i++){
					  files[i].delete();
				  }
			  }
			  file.delete();
			  //delete xml file
			  File xmlFile = new File(new StringBuilder(saveRootDir).append("/xml/").
					  append(request.getParameter("saveDirectory").trim()).append(".xml").toString());
			  xmlFile.delete();
		  } catch (Exception ex) {
			  ex.printStackTrace();
		  }
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
	   * 脚本管理导入文件
	   */
	  public ActionForward importComponent(ActionMapping mapping, 
			  ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject returnObj = new JSONObject();
		  //设定文件大小
		  int maxPostSize = 15728640;
		  String saveDirectory = super.servlet.getServletContext().getRealPath("/");
		  saveDirectory = saveDirectory.concat(new StringBuilder("/file/").append(summary.getProjectID()).append("/tempFiles").
				  toString());
		  File tempFile = new File(saveDirectory);
		  if(!tempFile.exists()){
			  tempFile.mkdirs();
		  }
		  //文件储存目录
		  String realFilePath = "";   
		  try {
			  DiskFileItemFactory factory = new DiskFileItemFactory();
			  //设置内存存储区
			  factory.setSizeThreshold(4096);
			  //上传处理
			  ServletFileUpload upload = new ServletFileUpload(factory);
			  upload.setSizeMax(maxPostSize);
			  List fileItems = upload.parseRequest(request);
			  // 依次处理每个上传的文件
			  Iterator iter = fileItems.iterator();
			  while (iter.hasNext()) {
				  FileItem item = (FileItem) iter.next();
				  //忽略其他不是文件域的所有表单信息
				  if (!item.isFormField()) {
					  if (!isPlainName(item.getName())) {
						  throw new IOException("invalid file name: " + item.getName());
					  }
					  realFilePath = new StringBuilder(saveDirectory).append("/").append(item.getName()).
							  toString();
					  File file = new File(realFilePath);
					  file.delete();
					  item.write(new File(realFilePath));
				  }
			  }
			  JSONObject paramObj = new JSONObject();
			  paramObj.put("projectId", summary.getProjectID());
			  paramObj.put("filePath", realFilePath);
			  returnObj = tcComService.importComponent(paramObj);
		  } catch (Exception e) {
			  returnObj.put("info", "failder");
			  e.printStackTrace();
		  }
		  this.writeResponse(response, returnObj.toString());     
		  return null;
	  }
	  
	  /**
	   * 下载脚本名
	   */
	  public ActionForward downloadScriptName(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws Exception {
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  String directory = super.servlet.getServletContext().getRealPath("/");
		  directory = directory.concat(new StringBuilder("/file/").append(summary.getProjectID()).append("/components").
				  toString());
		  String filename = request.getParameter("filename");
		  FileInputStream in = null;
		  ServletOutputStream out = null;
		  try {
			  out = response.getOutputStream();
			  File file = new File(new StringBuilder(directory).append("/").append(filename.substring(0, 
					  filename.indexOf("_"))).toString());
			  if(file.exists()){
				  File[] tmpfiles = file.listFiles();
				  for (int i = 0; i < tmpfiles.length; i++) {
					  File tmpfile = tmpfiles[i];
					  if (filename.equals(tmpfile.getName())) {
						  response.setContentType("application/x-msdownload");
						  response.setHeader("Content-Disposition", new StringBuilder(
								  "attachment;filename=").append(filename).toString());
						  in = new FileInputStream(tmpfile);
						  byte[] b = new byte[in.available()];
						  in.read(b,0,b.length);
						  out.write(b);
						  out.flush();
						  break;
					  }
				  }
			  }
		  } catch (IOException e) {
			  e.printStackTrace();
		  } finally {
			  try {
				  if (in != null) {
					  in.close();
				  }
				  if (out != null) {
					  out.close();
				  }
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
		  }
		  return null;
	  }
	  
	  @SuppressWarnings("unchecked")
	  private ActionForward getComBean(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request) {
		  HttpSession session = request.getSession();
		  JSONObject json = new JSONObject();
		  return null;
	  }
	  /**
	   * 树展示数据
	   * @param mapping
	   * @param form
	   * @param request
	   * @param response
	   * @return
	   * @throws IOException 
	   * ActionForward
	   * @throws
	   */
	  public ActionForward getTree(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException{
		  String nodeId = request.getParameter("nodeId");
		  String name = request.getParameter("name");
		  name = (name == null ? "" : Ixvavex.getUTFString(name));
		  String searchName = request.getParameter("searchName");
		  searchName = (searchName == null ? "" : searchName);
		  if(searchName != null){
			  searchName = Ixvavex.getUTFString(searchName);
		  }
		  if(!"*".equals(nodeId)){
			  HttpSession session = request.getSession(true);
			  session.setAttribute("group_Name", nodeId);
		  }
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("name", name);
		  paramObj.put("searchName", searchName == null ? "" : searchName);
		  paramObj.put("projectId", summary.getProjectID());
		  JSONObject resultObj = new JSONObject();
		  resultObj.put("flag", true);
		  resultObj.put("jsonArr", tcComService.loadComTree(paramObj));
		  this.writeResponse(response, resultObj.toString());
		  return null;
	  }
	  
	  /**
		* @Description: TODO(储存分类)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
	   * @throws IOException 
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward storeComponentGroup(ActionMapping mapping, ActionForm form, 
				  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  JSONObject json = null;
		  String lang = getUserSummary(request).getLang();
		  UserSummary summary = getUserSummary(request);
		  JSONObject param = new JSONObject();
		  param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		  param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		  param.put("parentId", request.getParameter("parentId"));
		  param.put("userName", summary.getUserName());
		  param.put("projectId", summary.getProjectID());
		  json = tcComService.storeComponentGroup(param, lang);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
		* @Description: TODO(模块分类信息修改)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward updateComponentGroup(ActionMapping mapping, ActionForm form, 
				  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  JSONObject json = null;
		  String lang = getUserSummary(request).getLang();
		  UserSummary summary = getUserSummary(request);
		  JSONObject param = new JSONObject();
		  param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		  param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		  param.put("id", request.getParameter("id"));
		  param.put("parentId", request.getParameter("parentId"));
		  param.put("projectId", summary.getProjectID());
		  json = tcComService.updateComponentGroup(param, lang);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
		* @Description: TODO(删除模块分类信息)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward deleteComponentGroup(ActionMapping mapping, ActionForm form, 
				  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  JSONObject json = null;
		  String lang = getUserSummary(request).getLang();
		  UserSummary summary = getUserSummary(request);
		  String path = super.servlet.getServletContext().getRealPath("/");
		  path = path.concat(new StringBuilder("/file/").append(summary.getProjectID()).append("/components").
				  toString());
		  JSONObject param = new JSONObject();
		  param.put("id", request.getParameter("id"));
		  param.put("path", path);
		  param.put("projectId", summary.getProjectID()); 
		  param.put("userName", summary.getUserName());
		  json = tcComService.deleteComponentGroup(param, lang);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
	   * 查询继承该模块的子模块
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward queryInheritChildCom(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException
			  {
		  String name = request.getParameter("name");
		  name = Ixvavex.getUTFString(name);
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("name", name);
		  paramObj.put("projectId", summary.getProjectID());
		  this.writeResponse(response, tcComService.queryInheritChildCom(paramObj).toString());
		  return null;
	  }
	  
	  /**
		* @Description: TODO(模块删除)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward deleteComponentNode(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  String name = Ixvavex.getUTFString(request.getParameter("name"));
		  String level = Ixvavex.getUTFString(request.getParameter("level"));
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  String path = super.servlet.getServletContext().getRealPath("/");
		  path = path.concat(new StringBuilder("/file/").append(summary.getProjectID()).append("/components").toString());
		  String directory = path;
		  JSONObject paramObj = new JSONObject();
		  paramObj.put("name", name);
		  paramObj.put("path", directory);
		  paramObj.put("level", level);
		  paramObj.put("projectId", summary.getProjectID());
		  paramObj.put("userName", summary.getUserName());
		  this.writeResponse(response, tcComService.deleteComponentNode(paramObj).toString());
		  return null;
	  }
	  
	  /**
	   * 保存模块
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward storeComponent(ActionMapping mapping, ActionForm form, 
				  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject json = new JSONObject();
		  JSONObject param = new JSONObject();
		  String lang = getUserSummary(request).getLang();
		  String path = super.servlet.getServletContext().getRealPath("/");
		  path = path.concat(new StringBuilder("/file/").append(summary.getProjectID()).append("/components").toString());
		  param.put("path", path);
		  param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		  param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		  param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
		  param.put("extendsComId", request.getParameter("extendsComId"));
		  param.put("scriptName", request.getParameter("scriptName"));
		  param.put("runId", request.getParameter("runId"));
		  param.put("groupName", request.getParameter("groupName"));
		  param.put("dataName", request.getParameter("dataName"));
		  param.put("parentId", request.getParameter("parentId"));
		  param.put("userName", this.getUserSummary(request).getUserName());
		  param.put("projectId", this.getUserSummary(request).getProjectID());
		  json = tcComService.storeComponent(param, lang);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  /**
	   * 脚本档案保存
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward updateComponent(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  JSONObject json = new JSONObject();
		  JSONObject param = new JSONObject();
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  String path = super.servlet.getServletContext().getRealPath("/");
		  path = path.concat(new StringBuilder("/file/").append(summary.getProjectID()).
				  append("/components").toString());
		  param.put("path", path);
		  param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		  param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		  param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
		  param.put("extendsComId", request.getParameter("extendsComId"));
		  param.put("scriptName", request.getParameter("scriptName"));
		  param.put("parentId", request.getParameter("parentId"));
		  param.put("runId", request.getParameter("runId"));
		  param.put("dataName", request.getParameter("dataName"));
		  param.put("id", request.getParameter("id"));
		  param.put("oldName", request.getParameter("oldName"));
		  param.put("deleteFile", request.getParameter("deleteFile"));
		  param.put("userName", this.getUserSummary(request).getUserName());
		  param.put("projectId", this.getUserSummary(request).getProjectID());
		  json = tcComService.updateComponent(param);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
		* @Description: TODO(增加手动脚本)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws Exception 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward addHandComponent(ActionMapping mapping, ActionForm form,
			  HttpServletRequest req, HttpServletResponse response) throws Exception {
		  JSONObject json = new JSONObject();
		  JSONObject param = new JSONObject();
		  String lang = getUserSummary(req).getLang();
		  param.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		  param.put("version", Ixvavex.getUTFString(req.getParameter("version")));
		  param.put("description", Ixvavex.getUTFString(req.getParameter("desc")));
		  param.put("attribute", Ixvavex.getUTFString(req.getParameter("attribute")));
		  param.put("type", req.getParameter("type"));
		  param.put("parentId", req.getParameter("parentId"));
		  param.put("projectId", this.getUserSummary(req).getProjectID());
		  param.put("userName", this.getUserSummary(req).getUserName());
		  json = tcComService.addHandLeaf(param, lang);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  /**
		* @Description: TODO(根据模块编号取得属性值)
		* @param mapping
		* @param form
		* @param req
		* @param response
		* @return
		* @throws Exception 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward getAttributeValueByComId(ActionMapping mapping, 
				  ActionForm form, HttpServletRequest req, HttpServletResponse response) 
				  throws Exception {
		  JSONObject json = new JSONObject();
		  JSONObject param = new JSONObject();
		  param.put("id", req.getParameter("id"));
		  param.put("projectId", this.getUserSummary(req).getProjectID());
		  json = tcComService.getAttributeValueByComId(param);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  /**
		* @Description: TODO(手动脚本维护)
		* @param mapping
		* @param form
		* @param req
		* @param response
		* @return
		* @throws Exception 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward updateComAttributeInfo(ActionMapping mapping, ActionForm form,
			  HttpServletRequest req, HttpServletResponse response) throws Exception {
		  JSONObject json = new JSONObject();
		  JSONObject param = new JSONObject();
		  param.put("name", Ixvavex.getUTFString(req.getParameter("name")));
		  param.put("version", Ixvavex.getUTFString(req.getParameter("version")));
		  param.put("description", Ixvavex.getUTFString(req.getParameter("desc")));
		  param.put("attribute", Ixvavex.getUTFString(req.getParameter("attribute")));
		  param.put("parentId", req.getParameter("parentId"));
		  param.put("projectId", this.getUserSummary(req).getProjectID());
		  param.put("id", req.getParameter("id"));
		  json = tcComService.updateComAttributeInfo(param);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
		* @Description: TODO(删除组件)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException 
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward deleteComponent(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  JSONObject json = new JSONObject();
		  JSONObject param = new JSONObject();
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  String path = super.servlet.getServletContext().getRealPath("/");
		  path = path.concat(new StringBuilder("/file/").append(summary.getProjectID()).
				  append("/components").toString());
		  param.put("id", request.getParameter("id"));
		  param.put("path", path);
		  param.put("userName", summary.getUserName());
		  param.put("projectId", summary.getProjectID());
		  json = tcComService.deleteComponent(param);
		  this.writeResponse(response, json.toString());
		  return null;
	  }
	  
	  /**
		* @Description: TODO(模块重命名)
		* @param mapping
		* @param form
		* @param request
		* @param response
		* @return
		* @throws IOException
		* ActionForward
		* @throws
	   */
	  @SuppressWarnings("unchecked")
	  public ActionForward updateComponentName(ActionMapping mapping, ActionForm form, 
				  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  String newName = request.getParameter("newName");
		  String oldName = request.getParameter("oldName");
		  String type = request.getParameter("type");
		  newName = Ixvavex.getUTFString(newName);
		  oldName = Ixvavex.getUTFString(oldName);
		  UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		  JSONObject jsonParam = new JSONObject();
		  jsonParam.put("newName", newName);
		  jsonParam.put("oleName", oldName);
		  jsonParam.put("type", type);
		  jsonParam.put("projectId", summary.getProjectID());
		  this.writeResponse(response, tcComService.updateComponentName(jsonParam).toString());
		  return null;
	  }

	public String Hello() {
		return "true";
	}

	public void setGroupName(String groupname) {
		
	}

	public JSONArray getScriptName(String resourceScript) {
		return null;
	}

	public JSONObject deleteUseLessFile(String name, String[] filenames,
			int inherit) {
		return null;
	}

	public ActionForward downloadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String scriptName = Ixvavex.getUTFString(request.getParameter("scriptName"));
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		String path = super.servlet.getServletContext().getRealPath("/");
		path = path.concat(new StringBuilder("/file/").append(summary.getProjectID()).
				append("/components").toString());
		String com_managePath;
		String xmlFilePath;
		if(!isPlainName(request.getParameter("directory")) || 
				(scriptName != null && !isPlainName(scriptName))){
			return null;
		}
		try{
			com_managePath = path;
			xmlFilePath = new StringBuilder(com_managePath).append("/xml/")
					.append(request.getParameter("directory")).append(".xml").toString();
			String directory = new StringBuilder(path).append("/").append(request.getParameter(
					"directory")).toString();
			File file = new File(directory);
			if(file.exists()){
				File xmlFile = new File(new StringBuilder(directory).append("/").append(scriptName).
						append(".xml").toString());
				if(!xmlFile.exists()){
					copyFile(xmlFilePath, new StringBuilder(directory).append("/").append(scriptName).
							append(".xml").toString());
				}
				scriptZIP(path, request.getParameter("directory"));
				//读入文件
				byte[] byteArray = null;
				response.setHeader("Content-Disposition","attachment;filename=" + 
						request.getParameter("directory") + ".zip");
				InputStream input = new FileInputStream(new File(directory + ".zip"));
				int lenth = input.available();
				byteArray = new byte[lenth];	
				input.read(byteArray);
				input.close();
				OutputStream out = response.getOutputStream();
				out.write(byteArray);
				out.flush();
				out.close();
				File zipFile = new File(directory + ".zip");
				zipFile.delete();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && name.indexOf('/') < 0 
				&& name.indexOf('\\') < 0 && !".".equals(name) && !"..".equals(name);
	}
	
	public void copyFile(String oldPath, String newPath) {   
		 try {   
			 int bytesum = 0;   
			 int byteread = 0;   
			 File oldfile = new File(oldPath);   
			 if (oldfile.exists()) { //文件存在时   
				 InputStream inStream = new FileInputStream(oldPath); //读入原文件   
				 FileOutputStream fs = new FileOutputStream(newPath);   
				 byte[] buffer = new byte[1024];   
				 while ((byteread = inStream.read(buffer)) != -1){   
					 bytesum += byteread; //字节数 文件大小   
					 fs.write(buffer, 0, byteread);   
				 }   
				 inStream.close();   
			 }   
		 }catch (Exception e) {   
		 log.info("复制源文件路径：" + oldPath);   
	  }   

	}
	
	public void scriptZIP(String path, String fileName){
		 int BUFFER = 2048;
		 try{
		  BufferedInputStream origin = null;
		  FileOutputStream dest = new FileOutputStream(path + "/" + fileName + ".zip");
		  ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
		  byte[] data = new byte[BUFFER];

		  File f = new File(path + "/" + fileName);
		  File files[] = f.listFiles();

		  for(int i=0; i<files.length; i++){
		      FileInputStream fi = new FileInputStream(files[i]);
		      origin = new BufferedInputStream(fi,BUFFER);
		      ZipEntry entry = new ZipEntry(files[i].getName());
		    out.putNextEntry(entry);
		    int count;
		    while((count = origin.read(data, 0, BUFFER)) != -1)
		    {
		    	out.write(data, 0, count);
		    }
		    origin.close();
		    }
			  out.close();
			}
			catch(Exception e)
			{
			 e.printStackTrace();
			}
	}

	public JSONObject isFileExit(String filename) {
		return null;
	}

	public ActionForward saveManualComponent(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String detail = Ixvavex.getUTFString(request.getParameter("detail").replaceAll("\r", "\\\\r").
				replaceAll("\n", "\\\\n"));
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject paramObj = JSONObject.fromObject(detail);
		paramObj.put("projectId", summary.getProjectID());
		this.writeResponse(response, tcComService.saveManualComponent(paramObj).toString());
		return null;
	}

	
	public JSONObject deleteManualComponent(String param) {
		return null;
	}

	public ActionForward updateComponentData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldObj"));
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", summary.getProjectID());
		this.writeResponse(response, tcComService.updateComponentData(paramObj).toString());
		return null;
	}


	public JSONObject setTreeStr(String qstr) {
		return null;
	}

	public ActionForward updateSript(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		Integer projectId = this.getUserSummary(request).getProjectID();
		String path = this.getContextPath(request, "/");
		path += "/file" + File.separator + projectId + File.separator + "components";
		JSONObject paramObj = new JSONObject();
		paramObj.put("path", path);
		paramObj.put("script", Ixvavex.getUTFString(request.getParameter("script")));
		paramObj.put("dataName", request.getParameter("dataName"));
		paramObj.put("fileName", Ixvavex.getUTFString(request.getParameter("fileName")));
		JSONObject json = tcComService.updateScript(paramObj);
		this.writeResponse(response, json.toString());
		return null;
	}
	public ActionForward toEditScriptByAr(ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response) throws IOException {
		  JSONObject paramObj = new JSONObject();
		  Integer projectId = null;
		  Integer pk_id = null;
		  projectId = this.getUserSummary(request).getProjectID();
		  pk_id = Integer.parseInt(request.getParameter("id"));
		  paramObj.put("path", this.getContextPath(request, "file/".concat(projectId + "/").
				  concat("components/")));
		  paramObj.put("clientIp", this.getIpAddr(request));
		  paramObj.put("projectId", projectId);
		  paramObj.put("pkId", pk_id);
		  JSONObject json = tcComService.toEditScriptByAr(paramObj);
		  this.writeResponse(response, json.toString());
		  return null;
	}

	public ActionForward updateCheckInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String paramStr = Ixvavex.getUTFString(request.getParameter("checkObj"));
		JSONObject paramObj = JSONObject.fromObject(paramStr);
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		paramObj.put("projectId", summary.getProjectID());
		this.writeResponse(response, tcComService.updateCheckInfo(paramObj).toString());
		return null;
	}

	public ActionForward storeCheckInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String paramStr = Ixvavex.getUTFString(request.getParameter("checkObj"));
		JSONObject paramObj = JSONObject.fromObject(paramStr);
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		paramObj.put("projectId", summary.getProjectID());
		this.writeResponse(response, tcComService.storeCheckInfo(paramObj).toString());
		return null;
	}

	public ActionForward copyQuoteDict(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String strObj = Ixvavex.getUTFString(request.getParameter("fieldItems"));
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", summary.getProjectID());
		this.writeResponse(response, tcComService.copyQuoteDict(paramObj).toString());
		return null;
	}

	public ActionForward deleteCheckInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String conId = request.getParameter("conIds");
		JSONObject paramObj = new JSONObject();
		paramObj.put("conIds", conId);
		paramObj.put("comId", request.getParameter("comId"));
		paramObj.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, this.tcComService.deleteCheckInfo(paramObj).toString());
		return null;
	}

	public ActionForward deleteCopyQuote(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject paramObj = new JSONObject();
		paramObj.put("ids", Ixvavex.getUTFString(request.getParameter("ids")));
		paramObj.put("projectId", this.getUserSummary(request).getProjectID());
		this.writeResponse(response, this.tcComService.deleteCopyQuote(paramObj).toString());
		return null;
	}

	public JSONArray getEachComponentInfo(String comName) {
		return null;
	}

	/**
	 * 通过模糊查询取得模块信息
	 */
	public ActionForward getComByLikeName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		JSONObject json = null;
		UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("projectId", summary.getProjectID());
		json = tcComService.getComByLikeName(param);
		this.writeResponse(response, json.toString());
		return null;
	}

	public ActionForward queryBaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", this.getUserSummary(req).getProjectID());
		json = tcComService.queryBaseInfo(params);
		this.writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 取得组件运行环境
	 */
	public ActionForward loadRunEnviromentList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject objectJSON = new JSONObject();
		JSONObject paramObj = new JSONObject();
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		paramObj.put("projectId", summary.getProjectID());
		objectJSON.put("jsonArr", tcComService.fillRunEnviromentList(paramObj));
		this.writeResponse(response, objectJSON.toString());
		return null;
	}

	/**
	 * 保存模块信息
	 */
	public ActionForward saveData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		String strObj = Ixvavex.getUTFString(request.getParameter("dataObj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", summary.getProjectID());
		this.writeResponse(response, tcComService.savaData(paramObj).toString());
		return null;
	}

	public ActionForward getComByAttribute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		String strObj = Ixvavex.getUTFString(request.getParameter("obj"));
		JSONObject paramObj = JSONObject.fromObject(strObj);
		paramObj.put("projectId", summary.getProjectID());
		this.writeResponse(response, tcComService.getComByAttribute(paramObj).toString());
		return null;
	}

	/**
	 * 下载，档案，文件，运行资源，脚本
	 */
	public ActionForward downLoadScriptionFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		String path = super.servlet.getServletContext().getRealPath("/");
		path = path.concat(new StringBuilder("/file/").append(summary.getProjectID()).
				append("/components").toString());
		JSONObject json = null;
		String realPath = path;
		String comId = request.getParameter("comId");
		String lang = getUserSummary(request).getLang();
		Integer projectId =this.getUserSummary(request).getProjectID();
		JSONObject param = new JSONObject();
		param.put("path", realPath);
		param.put("comId", comId);
		param.put("lang", lang);
		param.put("projectId", projectId);
		param.put("tempFile", this.getContextPath(request, "file/tmpFile"));
		json = tcComService.getComScriptFile(param);
		boolean flag = json.getBoolean("flag");
		this.writeResponse(response, json.toString());
		if(flag){
			System.gc();
			String temp = json.getString("outDir");
			new File(temp).delete();
			temp = json.getString("zipPath");
			new File(temp).delete();
		}
		return null;
	}
	
}
