/*
 * Syncs bug records between this system and the remote VP service. Inbound, createNewBug fetches
 * InnerBugs.xml through FileTransClient and saves the parsed bug with saveBugInfo. If the bug code
 * already exists, updateBug edits the bug and clears its old attachment folder. addBugFile then
 * downloads each attachment into a time-named folder. Outbound, CreateNewBugForVP sends the bug
 * file and its attachments to a time-named server folder and calls newProblemNotify. The other
 * methods relay status changes in both directions or list a project's bugs as JSON.
 */
package tc.service.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.ixvavex.filetrans.client.FileTransClient;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

import tc.service.dictionary.TCVPDictionary;
import tc.service.factory.ServiceFactory;
import tc.service.util.AnalyticXML;

/**
 * 缺陷操作类
 */
public class BugOperator {

	Logger log=Logger.getLogger(BugOperator.class);
	/**
	 * 创建新VP系统的缺陷
	 * @param xmlPath xml文件地址
	 * @return
	 */
	public boolean createNewBug(String xmlPath) throws Exception {
		boolean flag = false ;
		try{
			log.info("get bug filepath:"+xmlPath);
			//获得缺陷XML文件信息
			String bugxmlPath = xmlPath.concat("/InnerBugs.xml");
				
			String xmlstr=null;
			try{
				// Any transfer failure is replaced by an exception whose message is "6". The
				// original cause survives only in the printed stack trace.
				xmlstr=FileTransClient.receiveFileString(ServiceFactory.socketUrl, Integer.parseInt(ServiceFactory.port),"Windows", bugxmlPath, "UTF-8");
			}catch(Exception ex){
				ex.printStackTrace();
				throw new Exception("6");
			}
			log.info(xmlstr);
			//获取缺陷信息
			if(xmlstr!=null&&!"".equals(xmlstr)){
				// The XML text itself, not a path, is passed on here, whatever saveBugInfo's
				// parameter name says.
				BugTable bug=saveBugInfo(xmlstr);//保存缺陷信息
				//拷贝附件
				if(bug!=null){
					
					log.info("缺陷同步附件开始 !");
					// Attachments are processed only after the bug row is saved, so a failure here
					// leaves the bug stored without its files.
					addBugFile(bug,xmlPath);
					log.info("缺陷同步附件成功 !");
				}
				
				flag = true;
				log.info("缺陷同步操作成功 !");
			}else{
				flag = false;
			}
		}catch(Exception ex){
			throw ex;
		}
		return flag;
	}
	
	/**
	 * 从VPService下载附件，以当前时间重命名，并把新文件名存入Bugfile的标题中
	 * 
	 * @param remotePath 附件远程路径
	 * @param bugfile    BugFIle对像
	 * @param localPath
	 */
	private void copyServiceFile(String remotePath, BugFileTable bugfile,String localPath) {
		
		// Checking the name before any transfer means a rejected attachment never gets a title,
		// and addBugFile then leaves it out of the saved list.
		if (!isPlainFileName(bugfile.getFilename())) {
			log.info("附件名称无效: " + bugfile.getFilename());
			return;
		}
		FileTransClient.receiveFile(ServiceFactory.socketUrl, Integer.parseInt(ServiceFactory.port),"Windows",remotePath.concat("/").concat(bugfile.getFilename()), localPath);
		File tmpfile = new File(localPath + "/"	+ bugfile.getFilename());
		if (tmpfile.exists()) {

			// The new name is the current time plus the extension from the last dot, so "log.txt"
			// becomes "<time>.txt". A name with no dot gives lastIndexOf -1, and substring then
			// throws.
			String newFileName = StringUtil.getTime().toString()
					+ bugfile.getFilename().substring(
							bugfile.getFilename().lastIndexOf("."));
			File newFile = new File(localPath + "/" + newFileName);
			tmpfile.renameTo(newFile);
			// A non-null title is the sign addBugFile uses to tell that the file arrived and was
			// renamed.
			bugfile.setTitle(newFileName);
			bugfile.setFilesize(0L);

		}
	}
	
	/**
	 * 判断附件名称是否为不含目录的单一文件名
	 * @param name 附件名称
	 * @return
	 */
	private static boolean isPlainFileName(String name) {
		// Null, empty, "." and ".." are rejected because none of them names a single regular file.
		if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			return false;
		}
		// Slash, backslash, drive colon and NUL are refused, so both Unix and Windows separators
		// are covered.
		if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf(':') >= 0 || name.indexOf('\0') >= 0) {
			return false;
		}
		// File.getName returns only the last path component, so equality means the platform sees
		// no parent part in the name.
		return name.equals(new File(name).getName());
	}
	
	/**
	 * 分析xml获取缺陷信息,并保存至缺陷表  Bug_Table
	 * @param xmlPath
	 * @return
	 * @throws Exception 
	 */
	private BugTable saveBugInfo(String xmlPath) throws Exception{
		BugTable bug=null;
		try{
			// Failure codes thrown here are "1" when parsing fails, "2" when no project access
			// level is found, "5" when saving fails for another reason, and "6" when updating an
			// existing bug fails.
			bug= AnalyticXML.getInstance().getBugBugTable(xmlPath);
			
			if(bug==null){
				log.info("获取缺陷信息失败!");
				throw new Exception("1");
			}else{
				log.info("获取缺陷信息成功!");
			}
			int accesslevel = ServiceFactory.getInstance().getBugDAO().getProjectInfo(bug,TCVPDictionary.QXProjectCode);
			// An access level of zero is treated as a missing project.
			if(accesslevel==0){
				log.info("获取项目信息失败");
				throw new Exception("2");
			}else{
				try{
					log.info("获取项目信息成功");
					//保存缺陷
					//判断代码重复
					BugDAOFactory.getInstance().getBugReportDAO().saveBugInfoFromWeb(bug, "", accesslevel, "zn");
					log.info("缺陷 保存到数据库 成功 ");
				}catch(Exception ex){
					   String mes = ex.getMessage();
					   // The DAO signals a duplicate bug code through this exception message, and
					   // only that case falls through to an update.
					   if("bug_code_exist".equals(mes)){//如果已存在则修改
						   log.info("缺陷 编号已存在，进行修改 ");
						   if(!updateBug(bug,TCVPDictionary.QXProjectCode)){
							   throw new Exception("6");
						   }
					   }else{
						   throw new Exception("5");
					   }					
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
		return bug;
	}
	
	public boolean updateBug(BugTable bt,String projectCode) throws Exception{
		
		// Missing ids are looked up lazily. Project id comes first, because the bug id lookup
		// needs it together with the code held in getOs.
		if(bt.getProjectId() == 0){
			ServiceFactory.getInstance().getBugDAO().getProjectInfo(bt, projectCode);
		}
		if(bt.getProjectId() ==0){
			this.log.error("项目为空！");
		    return false;
		}
		if(bt.getId() == 0)
			bt.setId(ServiceFactory.getInstance().getBugDAO().getBugIdByBugCode(bt.getOs(), bt.getProjectId()));
		if(bt.getId() ==0){
			this.log.error("缺陷为空！");
		    return false;
		}
			
		// The DAO returns the bug's previous attachments. Only the first entry's folder is
		// cleared, since addBugFile stores one sync's attachments in a single time folder.
		List<BugFileTable> list= ServiceFactory.getInstance().getBugDAO().updateBugInfoFromDB(bt);
		log.info("缺陷修改成功!");
		if(list!=null&&list.size()>0){
			String filePath = SessionConfigListener.realPath.concat("/file/").concat(String.valueOf(bt.getProjectId()))
							.concat("/bug/");
			//删除缺陷原有附件目录
			BugFileTable bfile = list.get(0);
			if(bfile.getFolder() != null){
				filePath = filePath.concat("/").concat(bfile.getFolder());
				File f = new File(filePath);
				if (f.exists()) {
					// Only files directly inside the folder are deleted. File.delete returns false
					// on a non-empty directory, so the folder stays if it holds subfolders.
					File[] childrenFile = f.listFiles();
					if (childrenFile != null && childrenFile.length > 0) {
						for (int i = 0; i < childrenFile.length; i++) {
							childrenFile[i].delete();
						}
					}
					f.delete();
				}
			}
			log.info("缺陷删除已存在 附件 成功!");
		}
		return true;
	}
	/**
	 * 保存缺陷附件信息
	 * @param bug BUG对像
	 * @param xmlPath 
	 * @throws SQLException 
	 */
	private boolean addBugFile(BugTable bug, String xmlPath) throws SQLException {
		if(bug.getAttachmentNameList()!=null){
			// One timestamp is shared by all attachments of this sync, so they land in one folder
			// that updateBug can later remove.
			String timePath = StringUtil.getTime().toString();//获取当前时间作为目录名
			String filePath=SessionConfigListener.realPath.concat("/file");
			// Each makeDir call creates one level, and the path is extended after each call. The
			// order builds file/<projectId>/bug/<time>.
			FileMake.makeDir(filePath, bug.getProjectId()+"");//创建项目文件目录
			filePath=filePath+File.separator+bug.getProjectId();//更新保存文件的地址
			FileMake.makeDir(filePath, "bug");//创建bug目录
			filePath=filePath+File.separator+"bug";//更新保存文件的地址
			FileMake.makeDir(filePath, timePath);//创建时间命名目录
			filePath=filePath+File.separator+timePath;//更新保存文件的地址
			
			// Attachments are expected under a "files" folder beside the remote XML.
			String remotefilePath=xmlPath.concat("/files");//VPService文件存放位置
			int len = bug.getAttachmentNameList().size();
			List<BugFileTable> bugFileList = new ArrayList<BugFileTable>(len);
			for (BugFileTable bugfile : bug.getAttachmentNameList()) {
				copyServiceFile(remotefilePath,bugfile,filePath);
				
				// Attachments that were not downloaded are skipped. The saved list can therefore
				// be shorter than the parsed list, or empty.
				if(bugfile.getTitle() != null){
					bugfile.setFolder(timePath);
					bugfile.setBugId(bug.getId());
					bugfile.setContent(null);
					bugfile.setDescription("");
					bugfile.setFileType("");
					bugfile.setDiskfile("");
					bugFileList.add(bugfile);
				}
			}
					
			//保存附件信息至数据库
			ServiceFactory.getInstance().getBugDAO().saveBugFile(bugFileList,bug.getProjectId());
		}
		return true;
	}
	/**
	 * 策略中心 创建新缺陷的时候，通知 VP
	 * @param projectId QX项目编号
	 * @param bugId   缺陷编号
	 * @return 成功：true 不成功：不管是什么原因都是false
	 */
	public boolean CreateNewBugForVP(Integer projectId,Integer bugId){
		try{
			BugTable bt=ServiceFactory.getInstance().getBugDAO().getBugInfoFromDB(projectId, bugId);
			String filePath =  AnalyticXML.getInstance().createBugFile(bt);//创建缺陷文件
			if(filePath==null){
				return false;
			}
			System.out.println("file1  "+new Date().getSeconds());
			//将缺陷信息文件传送到VPService
		    String serverPath = ServiceFactory.serviceFilePath+File.separator+StringUtil.getTime();
			File f=new File(filePath);
			// If the bug file is missing, the attachments are still sent and VP is still notified.
			if(f.exists())
				FileTransClient.sendFile(ServiceFactory.socketUrl, Integer.parseInt(ServiceFactory.port),"Windows", filePath, serverPath);
			
			//将缺陷附件传送到VPService
			if(bt.getAttachmentNameList()!=null){
				
				String attempFiles=serverPath.concat("/files");//附件存放路径
				//BUG存放路径
				String bugFilePath=SessionConfigListener.realPath+"/file/"+projectId+"/bug/";	
				for(BugFileTable bfile:bt.getAttachmentNameList()){
					
					// The local path is rebuilt from the stored folder and the time-based title.
					// The file is sent under its original filename, which undoes the rename done
					// in copyServiceFile.
					String fileRealPath = bugFilePath.concat(bfile.getFolder())+"/"+bfile.getTitle();
					f=new File(fileRealPath);
					if(f.exists()){
						FileTransClient.sendFile(ServiceFactory.socketUrl, Integer.parseInt(ServiceFactory.port), "Windows", fileRealPath, attempFiles,bfile.getFilename());
					}
				}
			}
			System.out.println("file2  "+new Date().getSeconds());
			Thread.sleep(300);
			//调用webervice 服务 通知 VP接收缺陷
			String[] param={serverPath};
			Object xmlPath = ServiceFactory.getInstance().getResult("newProblemNotify",param);
			//通知VP失败
			if(xmlPath==null||"0".equals(xmlPath.toString())){
				log.info("通知VP接收缺陷失败！");
				return false;
			} else {
				log.info("通知VP接收缺陷 成功！");
			}
			System.out.println("file3  "+new Date().getSeconds());
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 根据VP状态修改缺陷状态，并发送缺陷消息
	 * @param projectCode
	 * @param bugCode
	 * @param userId
	 * @param status
	 * @param type
	 * @return
	 */
	public boolean updateproblemStatus(String projectCode, String bugCode, String userId, String status,String type) {
		try{
			BugTable bt=null;
			// Only the finished and closed statuses are handled. Any other status leaves bt null
			// and returns false, and a non-numeric status or user id throws and returns false as
			// well.
			if(TCVPDictionary.statusFinised==Integer.parseInt(status)){
				bt=ServiceFactory.getInstance().getBugDAO().updateBugFinished(projectCode,bugCode, Integer.parseInt(userId),type);
			}else if(TCVPDictionary.statusClosed==Integer.parseInt(status)){
				bt=ServiceFactory.getInstance().getBugDAO().updateBugColsed(projectCode,bugCode,Integer.parseInt(userId),type);
			}
			if(bt==null){
				return false;
			}
			// A message is sent only when the updated bug has an alias.
			if(bt.getAlias()!=null)
				ServiceFactory.getInstance().getSendMessage().sendBugMessage(bt);
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 将缺陷的状态的修改 通知VP
	 * @param projectId  QX项目编号
	 * @param bugId  缺陷编号
	 * @param userId 修改用户id
	 * @param status 缺陷状态
	 * @return true,false
	 */
	public boolean updateproblemStatus(Integer projectId,Integer bugId,Integer userId,Integer status){
		try{
			boolean flag = false;
			log.info(".....updateproblemStatus....status:"+status);
			String statusValue=null;
			// A value is set only for closed or reopen. Any other status is sent to VP as null.
			if(status.intValue()==TCVPDictionary.statusClosed.intValue()){
				statusValue = TCVPDictionary.statusClosed+"";
			} else if (status.intValue()==TCVPDictionary.statusReopen.intValue()){
				statusValue = TCVPDictionary.statusReopen+"";
			}
			BugTable bt=ServiceFactory.getInstance().getBugDAO().getBugCodeById(bugId, projectId);
			Integer vpUserId = ServiceFactory.getInstance().getUserDAO().getVPUserIdByUserId(userId);
			String proCode=ServiceFactory.getInstance().getBugDAO().getProjectIdByProCode(projectId);

			// If the bug or the VP user mapping is missing, the method returns false without
			// calling the remote service.
			if(bt!=null&&vpUserId!=null){
				//缺陷Build 为 0 时，通知VP修改缺陷状态
				if("0".equals(bt.getBuild())){
					log.info(".....updateproblemStatus....:");
					String[] param={proCode,bt.getOs(),statusValue,vpUserId.toString()};
					Object xmlPath = ServiceFactory.getInstance().getResult("updateproblemStatus",param);
					// Only the reply "1" counts as success. A null reply throws here and ends up
					// as false.
					if("1".equals(xmlPath.toString())){
						flag = true;
					} else {
						flag = false;
					}
				//否则通知VP更新测试人员
				} else {
					String[] param1 = {bt.getOs(),vpUserId.toString()};
					Object xmlPath = ServiceFactory.getInstance().getResult("updateTestUser",param1);
					if("1".equals(xmlPath.toString())){
						flag = true;
					} else {
						flag = false;
					}
				}
				
			}
			return flag;
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * 从VP获取缺陷并保存
	 * @param bugCode  缺陷编号
	 * @return 1 成功 2 VP未返回缺陷 0 出错
	 */
	public int loadBugInfoByCode(String bugCode){
		try{
			
			String[] param={bugCode};
			Object xmlPath = ServiceFactory.getInstance().getResult("getInnerBug",param);
			// A null or empty reply means VP has no such bug, and the method returns 2.
			if(xmlPath==null||"".equals(xmlPath.toString())){
				return 2;
			}
			//保存缺陷
			createNewBug(xmlPath.toString());
		}catch(Exception ex){
			ex.printStackTrace();
			return 0;
		}
		
		return 1;
	}
	
	/**
	 * 根据项目编号 获得项目下缺陷列表(JSON)
	 * @param proCode 项目编号
	 * @return
	 */
	public String getBugInfoByIdProCode(String proCode){
		Integer projectId=0;
		JSONArray jsonArr=new JSONArray();
		try {
		projectId = ServiceFactory.getInstance().getProjectDAO().getProjectIdByProcode(proCode);
		// An unknown code yields no positive id, so "[]" is returned. After an exception, whatever
		// rows were already added are returned.
		if(projectId>0){
			List<Object[]> list=ServiceFactory.getInstance().getBugDAO().getBugInfoListById(projectId);
			if(list!=null&&list.size()>0){
				
				for(Object[] bugInfo:list){
					JSONObject json=new JSONObject();
					// Each row is read with index 0 as name and index 1 as id.
					json.put("name", bugInfo[0]);
					json.put("id", bugInfo[1]);
					jsonArr.add(json);
				}
			}
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return jsonArr.toString();
	}
	/**
	 * Standalone entry point that makes one receiveFile call with fixed arguments.
	 */
	public static void main(String[] args){
		FileTransClient.receiveFile("192.168.10.221", 8521, "Windows", "d:/test/aa.jpg", "d:/");
	}
	
}
