package com.ixvavex.io;

import com.hibernate.mapping.ProjectTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.filechooser.FileSystemView;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class DBBackupImpl extends DbConnection implements IDBBackup{
	
	private IProjectDAO projectDAO = FlexDAOFactory.getInstance().getProjectDAO();
	
	private static Logger log = Logger.getLogger(DBBackupImpl.class); 
	
	private final static String CHAR_CODING = "utf8";
	
	private String user = "root";	
	
	private String password = "root";
	
	private String host = "127.0.0.1";
	
	private String database = "testcenter";
	
	private String filePath = "";
	
	private String dataBackPath = "c:/TestCenter_Data_back/";
	
	private String databaseName = "testcenter";
	
	private String stateScript = null;
	
	//备份信息缓存
	private StringBuffer messageBuf = new StringBuffer();
	
	public DBBackupImpl() {
		this.filePath = StringUtil.now("yyyy-MM-dd")+".sql";
	}
	
	public void setHost(String host,String tcName,String userName,String path){
		this.dataBackPath = path.substring(0,Math.max(path.indexOf("\\"),0)).concat("/").concat("TestCenter_Data_back/");
		this.filePath = tcName.concat("_").concat(StringUtil.getNowShort()).concat("_").concat(userName).concat(".sql");
		this.host = host;
	}
	
	public void setFileName(String reName,String host,String path){
		this.dataBackPath = path.substring(0,Math.max(path.indexOf("\\"),0)).concat("/").concat("TestCenter_Data_back/");
		this.filePath = reName+".sql";
		this.host = host;
	}
	
	public DBBackupImpl(String host) {
		this.filePath = StringUtil.now("yyyy-MM-dd")+".sql";
		this.host = host;
	}
	
	private String getBackupScript(){		
		stateScript = "mysqldump " + " -h"+host+ " -u"+user +" -p"+password + " "  + database;
		log.info("Backup Database "+database+" from "+host+" ::-->"+stateScript.replace(" -p"+password, " -p******"));
		return stateScript;
	}
	private String getRecoverScript(){		
		stateScript = "mysql " + " -h"+host+ " -u"+user +" -p"+password + " "  + database;		
		log.info("recover Database "+database+" to "+host+" ::--> " + stateScript.replace(" -p"+password, " -p******"));
		return stateScript;
	}
	
	/**
	 * 数据库恢复
	 */
	@Override
	public JSONObject recover(JSONObject param) throws Exception {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		String path = param.getString("path");
		//解压
		String projectId = param.getString("projectId");
		String fileName = param.getString("fileName");
		String DBBackTempFile = path + "/DBBackTempFile/" + projectId + "/" + fileName;
		String outPath = path + "/file" + "/" + projectId ;
		unZip(DBBackTempFile+".zip", outPath);
		String importSql = outPath + "/testcenter_" + projectId + ".sql";
		if(projectDAO.isNotExistsDatabase(projectId)){
			String[] dbCfg = getDBConfig();
			String stmt2 = "mysql -P"+dbCfg[4]+" -h "+dbCfg[0]+" -u "+dbCfg[1]+" -p****** testcenter_"+projectId+" < \""+importSql+"\"";
			System.out.println(stmt2);
			String[] cmd = {"mysql", "-P"+dbCfg[4], "-h", dbCfg[0], "-u", dbCfg[1], "--password="+dbCfg[2], "testcenter_"+projectId}; // 空密码时 -p 会要求输入密码
			String line = null;
			try {
				ProcessBuilder pb = new ProcessBuilder(cmd);
				pb.redirectInput(new File(importSql));
				Process pro = pb.start();
				BufferedReader br = new BufferedReader(new InputStreamReader(pro.getInputStream(),"gbk"));
				while((line=br.readLine())!=null){
					System.out.println(line);
				}
				br.close(); 
				br = new BufferedReader(new InputStreamReader(pro.getErrorStream(),"gbk"));
				while((line=br.readLine())!=null){
					System.out.println(line);
				}
				br.close(); 
				log.info("数据已从 "+filePath + " 导入到数据库中");
			} catch (IOException e) {
				e.printStackTrace();
				returnJson.put("errorInfo", "数据脚本导入出现错误！");
				return returnJson;
			}
			try{
				projectDAO.copyTableToBaseDB(projectId);
			}catch (Exception e) {
				return returnJson;
			}
			
		}
		File sqlFile = new File(importSql);
		if(sqlFile.exists()){
			sqlFile.delete();
		}
		
		returnJson.put("flag", true);
		return returnJson;
	}

	public boolean backup(JSONObject param) throws Exception {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		String path = param.getString("path");
		Integer projectId = param.getInt("projectId");
		String DBBackTempFile = path + "/DBBackTempFile/" + projectId + "/" +sdf.format(new Date()) + "_Admin";
		
		//创建相应的备份文件目录
		File dbbackFile = new File(DBBackTempFile);
		if(!dbbackFile.exists()){
			dbbackFile.mkdirs();
		}
		
		//导出项目数据
		refleshBackMessage("1、开始导出项目数据......", 1);
		
		String projectPath = path + "/file/" + projectId + "/";
		File copyBackFile = new File(projectPath);
		if(!copyBackFile.exists()){
			copyBackFile.mkdirs();
		}
		String copyPath = path + "/file/" + projectId + "/" + DefaultSchema.getDatabase(projectId) + ".sql";

		String[] strs = getDBConfig();
        
        StringBuffer sb = new StringBuffer();
        sb.append("mysqldump ");
        sb.append("--opt ");
        sb.append("-P").append(strs[4]).append(" ");
        sb.append("-h ").append(strs[0]).append(" ");
        sb.append("--user=").append(strs[1]).append(" ");
        sb.append("--password=").append(strs[2]).append(" ");
        sb.append("--lock-all-tables=true ");
        sb.append("--result-file=\"").append(copyPath).append("\"").append(" ");
        sb.append("--default-character-set=").append(CHAR_CODING).append(" ");
        sb.append(DefaultSchema.getDatabase(projectId));
        
        log.info("1.导出脚本命令："+sb.toString().replace("--password="+strs[2]+" ", "--password=****** "));
        log.info("2.开始导出mysql脚本...");
        Runtime cmd  =Runtime.getRuntime();
        // 参数逐个传给 mysqldump: exec(String) 只按空格切分, 不去掉 --result-file 两边的引号
        Process pro= cmd.exec(new String[] {"mysqldump", "--opt", "-P" + strs[4], "-h", strs[0], "--user=" + strs[1], "--password=" + strs[2],
                "--lock-all-tables=true", "--result-file=" + copyPath, "--default-character-set=" + CHAR_CODING, DefaultSchema.getDatabase(projectId)});
        String line = null;
        BufferedReader br=null;
        try{
        	br = new BufferedReader(new InputStreamReader(pro.getInputStream(),"gbk"));
        	while((line=br.readLine())!=null){
        		System.out.println(line);
        	}
        	
        	refleshBackMessage("2、项目数据导出完成......", 1);
        	br.close();
        	br = new BufferedReader(new InputStreamReader(pro.getErrorStream(),"gbk"));
        	if((line=br.readLine())!=null){
        		System.out.println(line);
        		refleshBackMessage("3、项目数据导出失败......", 1);
        		return false;
        	}
        }catch(Exception ex){
        	ex.printStackTrace();
        	refleshBackMessage("3、项目数据导出失败......", 1);
        	return false;
        }finally{
        	if(br!=null){
        		br.close();         	
        	}
        }
        log.info("4.mysql脚本导入成功...");
        try{
        	//写入相应的配置文件
        	refleshBackMessage("3、开始写项目备份配置文件......", 1);
        	String configPath = path + "/file/" + projectId + "/config";
        	File file = new File(configPath);
        	if(!file.exists()){
        		file.mkdirs();
        	}
        	BufferedWriter out = new BufferedWriter(new FileWriter(configPath+"/dbback.ini"));
        	out.write("projectId="+projectId);
        	out.newLine();
        	out.write("projectName="+param.getString("projectName"));
        	out.flush();
        	out.close();
        	refleshBackMessage("4、项目备份配置文件完成......", 1);
        	
        	log.info("5.ini文件路径:"+configPath+"/dbback.ini");
        	//压缩文件
        	refleshBackMessage("5、开始压缩项目备份数据......", 1);
        	zip(path+"/file/"+param.getString("projectId"), path+"/file/file_"+projectId+".zip");
        	refleshBackMessage("6、项目备份数据压缩完成......", 1);
        	//拷贝到指定目录
        	refleshBackMessage("7、拷贝数据到指定备份目录......", 1);
        	String sourceFile = path+"/file/file_"+projectId+".zip";
        	copyFile(sourceFile, DBBackTempFile + ".zip");
        	
        	refleshBackMessage("8、拷贝数据完成......", 1);
        	refleshBackMessage("9、清理备份的临时文件......", 1);
        	//删除多余文件
        	File deleteFile = new File(sourceFile);
        	if(deleteFile.exists()){
        		deleteFile.delete();
        	}
        	deleteFile = new File(copyPath);
        	if(deleteFile.exists()){
        		deleteFile.delete();
        	}
        	refleshBackMessage("10、项目备份数据完成#......", 1);
        	return true;
        }catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public JSONObject refleshBackUpInfo(){
		JSONObject returnJson = new JSONObject();
		//获取日志信息
		String mes = refleshBackMessage("", 2);
		returnJson.put("message", mes);
		
		if(mes.contains("#")){
			returnJson.put("close", true);
		}else{
			returnJson.put("close", false);
		}
		return returnJson;
	}
	
	private synchronized String refleshBackMessage(String mes,Integer type){
		String returnMes = null;
		if(type == 1){
			messageBuf.append(";").append(mes);
		}else{
			returnMes = messageBuf.toString();
			messageBuf.delete(0, messageBuf.length());
		}
		return returnMes;
	}
	
	/**
	 * 
	 * 压缩文件夹
	 * @param inputFileName 测压文件夹
	 * @param zipFileName 标准压缩包名字
	 * @throws Exception
	 */
	public void zip(String inputFileName, String zipFileName) throws Exception {
		File inputFile = new File(inputFileName);
		
		if(!inputFile.exists()){
			inputFile.mkdirs();
		}
		
		zip(zipFileName, inputFile);
		
	}
	public void zip(String zipFileName, File inputFile) throws Exception {
		ZipOutputStream out = null;
		try{
			out = new ZipOutputStream(new FileOutputStream(zipFileName));  
			out.setEncoding("gbk");
		    zip(out, inputFile, "");  
		}finally{
			if(out!=null){
				out.close();	
			}
		}
	   
	}

	public void zip(ZipOutputStream out, File file, String base) throws Exception{
		final int BUFFER = 2048;
		
		byte[] data = new byte[BUFFER];
		
       if (file.isDirectory()) {  
           File[] fileArr = file.listFiles();  
           out.putNextEntry(new ZipEntry(base + "/"));
           base = base.length() == 0 ? "" : base + "/";  
           for (int i = 0; i < fileArr.length; i++) {  
               zip(out, fileArr[i], base + fileArr[i].getName());  
            }
      
        } else {
        	out.putNextEntry(new ZipEntry(base));
			FileInputStream fileInputStream = new FileInputStream(file);
			int count;
			while ((count = fileInputStream.read(data, 0, BUFFER)) != -1) {
				out.write(data, 0, count);
			}
			fileInputStream.close();
        }  
		
	}
	
	/**
   * 创建文件目录
   * @param directory ：获取绝对路径
   * @param subDirectory ：存放的上级目录
   */
  private static void createDirectory(String directory, String subDirectory) {
    String[] dir;
    File fl = new File(directory);
    try {
        if (subDirectory == "" && fl.exists() != true)
          fl.mkdir(); 
        else if (subDirectory != "") {
          dir = subDirectory.replace("//", "/").split("/");
          for (int i = 0; i < dir.length; ++i) {
            File subFile = new File(directory + File.separator + dir[i]);
            if (subFile.exists() == false)
              subFile.mkdir(); 
            directory = directory + File.separator + dir[i];
          } 
        } 
    } catch (Exception ex) {
        System.out.println(ex.getMessage());
      } 
  }
  
  /**
   * 解压缩文,或创建目录.文件,目录
   * @param zipFileName ：压缩文件
   * @param outputDirectory ：解压到指定目录
   */
  @SuppressWarnings("unchecked")
public static void unZip(String zipFileName, String outputDirectory) throws Exception {
    // 文件,目录
    String fileName;
    String name;
    File f;
    try {
        ZipFile zipFile = new ZipFile(zipFileName);
        Enumeration e = zipFile.getEntries();
        ZipEntry zipEntry = null;
        // 创建解压目录
        createDirectory(outputDirectory, "");
        while (e.hasMoreElements()) {
          zipEntry = (ZipEntry) e.nextElement();
          if (zipEntry.isDirectory()) {
            name = zipEntry.getName();
            name = name.substring(0, name.length() - 1);
            f = new File(outputDirectory + File.separator + name);
            f.mkdir();
          } 
          else 
          {
            fileName = zipEntry.getName();
            fileName = fileName.replace("//", "/");
            // 文件名含有路径时，先创建文件路径
            if (fileName.indexOf("/") != -1) {
              createDirectory(outputDirectory, fileName.substring(0, fileName.lastIndexOf("/")));
              fileName = fileName.substring(fileName.lastIndexOf("/") + 1,fileName.length());
            }
            f = new File(outputDirectory + File.separator + zipEntry.getName());
            f.createNewFile();
            InputStream in = zipFile.getInputStream(zipEntry);
            FileOutputStream out = new FileOutputStream(f);
            byte[] byteArray = new byte[1024];
            int count;
            while ((count = in.read(byteArray)) != -1)
              out.write(byteArray, 0, count);
            out.close();
            in.close();
          }
        }
     } 
     catch (Exception ex) 
       {
        System.out.println(ex.getMessage());
       }
  }
  
  /**
   * 拷贝文件
   * @param sourceFile 源文件
   * @param tageterFile 对象文件
   * @throws IOException
   */
  public void copyFile(String sourceFile,String tageterFile) throws IOException{
	  
		InputStream input =null;
		OutputStream out = null;
		try{
			input = new FileInputStream(sourceFile);
			out = new FileOutputStream(tageterFile);
			
			byte[] byteArray = new byte[4096];
			int count;
			while((count=input.read(byteArray))!=-1){
				out.write(byteArray, 0, count);
			}
			out.flush();
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(input!=null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(out!=null){
				out.close();
			}
		}
  }

	public boolean isImportFileExist() {
		File f = new File(dataBackPath.concat(filePath));
		if (!f.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 获取所有项目
	 * return JSONObject {jsonArr:[]}
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getAllProject(Integer manager) {
		JSONObject returnObj = new JSONObject();
		JSONArray projectArr = new JSONArray();
		try {
			List<ProjectTable> projectList  = projectDAO.getAllProject(null, 1, 10000, -1, manager);
			JSONObject obj = null;
			ProjectTable project = null;
			for (int i =0;i<projectList.size();i++) {
				obj = new JSONObject();
				project = projectList.get(i);
				obj.put("id", project.getId());
				obj.put("name", project.getName());
				obj.put("status", project.getStatus());
				obj.put("enabled", project.getStatus());
				obj.put("view_state", project.getViewState());
				obj.put("access_min", project.getAccessMin());
				obj.put("description",project.getDescription());
				obj.put("createDate", StringUtil.getFormatDate(project.getCreateDate()));
				projectArr.add(obj);
			}
			returnObj.put("jsonArr", projectArr);
			return returnObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}


	@Override
	public JSONObject loadDB2Properties() {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String filePath = SessionConfigListener.realPath+File.separator+"WEB-INF/classes"+File.separator+"db2_back_config.properties";
		Properties properties = new Properties();
		InputStream is = null;
		try {
			is = new FileInputStream(new File(filePath));
			properties.load(is);
			is.close();
			String len = properties.getProperty("len");
			if (len == null) {
				returnJson.put("flag", false);
			} else {
				returnJson.put("message", properties.getProperty("db2BackPath"+len));
			}
		} catch (Exception e) {
			returnJson.put("flag", false);
			returnJson.put("message", e.getMessage());
		}
		return returnJson;
	}
	
	@Override
	public JSONObject db2PackageBackFile(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		String filePath = SessionConfigListener.realPath;
		String projectId = param.getString("projectId");
		if("-1".equals(projectId)){
			filePath = filePath.concat(File.separator).concat("file");
		}else{
			filePath = filePath.concat(File.separator).concat("file").concat(File.separator).concat(projectId);
		}
		File file = new File(filePath);
		if(!file.exists()){
			returnJson.put("flag", false);
			returnJson.put("message", "项目还未上传附件！");
		}else{
			try{
				// 创建备份文件
				String createPath = filePath.concat(File.separator).concat("备注.txt");
				CreateDB2File(param,createPath);
				
				// 复制文件到db2
				String db2FilePath = param.getString("db2BackPath").concat(File.separator).concat(StringUtil.now("").replaceAll(":", " "));
				file = new File(db2FilePath);
				if(!file.exists()){
					file.mkdirs();
				}
				zip(filePath, filePath.concat(".zip"));
				copyFile(filePath.concat(".zip"), db2FilePath.concat(File.separator).concat("-1".equals(projectId) ? "file":projectId).concat(".zip"));
				// 删除多余文件
				new File(filePath.concat(".zip")).delete();
				new File(createPath).delete();
				System.gc();
			}catch (Exception e) {
				returnJson.put("flag", false);
				returnJson.put("message", "压缩文件出现异常！");
			}
		}
		return returnJson;
	}
	
	private void CreateDB2File(JSONObject param,String filePath) throws IOException{
		File file = new File(filePath);
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		// 写入项目名称
		if(!"-1".equals(param.getString("projectId"))){
			out.write("项目名称:"+param.getString("projectName")+"\n");
		}
		// 写入备份人
		out.write("备份人:"+param.getString("userName")+"\n");
		// 写入备份时间
		out.write("备份时间:"+StringUtil.now("")+"\n");
		// 写入备注
		out.write("备注:"+param.getString("db2Remark")+"\n");
		out.flush();
		out.close();
	}
	
	@Override
	public JSONObject writeDB2Properties(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		//校验路径
		if(validateFileRoot(param.get("db2BackPath"))){
			
			// 保存db2链接信息
			String filePath = SessionConfigListener.realPath.concat(File.separator).concat("WEB-INF/classes").concat(File.separator).concat("db2_back_config.properties");
			InputStream is = null;
			OutputStream out = null;
			File file = null;
			try {
				file = new File(filePath);
				is = new FileInputStream(file);
				Properties properties = new Properties();
				properties.load(is);
				is.close();
				
				String len = properties.getProperty("len");
				Integer lenValue = 0;
				// 第一次读取，新增属性
				if (len == null) {
					lenValue = 1;
				} else {
					lenValue = Integer.parseInt(len) + 1;
				}
				out = new FileOutputStream(file);
				
				properties.setProperty("len", lenValue.toString());
				properties.setProperty("db2BackPath"+lenValue, param.getString("db2BackPath"));
				
				properties.store(out, new Date().toLocaleString()); 
				out.flush();
				out.close();
				returnJson.put("flag", true);
			} catch (Exception e) {
				returnJson.put("flag", false);
			}
		}else{
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * 校验数据库备份路径
	 * @param db2BackPath
	 * @return true:合法路径，false:非法路径
	 */
	private boolean validateFileRoot(Object db2BackPath){
		if(db2BackPath == null){
			return false;
		}
		
		String path = StringUtil.trimUpper(db2BackPath.toString());
		
		if("".equals(path)){
			return false;
		}
		
		path = path.replaceAll("/", "\\\\");
		
		FileSystemView fileSystemView = FileSystemView.getFileSystemView();
		
		Locale l = Locale.getDefault();
		String localDisk = "";
		if(l.getLanguage().equals("zh")){
			// 中文
			localDisk = "本地磁盘";
		}else if(l.getLanguage().equals("en")){
			// 英语
			localDisk = "Local Disk";
		}
		
		boolean flag = false;
		// 获取本地磁盘跟对象
		
    	for (File file : File.listRoots()) {
	    	// 获取不同的类型描述
	        String fileDisk = fileSystemView.getSystemTypeDescription(file);
	        String filePath = file.getPath();
        	if(localDisk.equals(fileDisk) && path.startsWith(filePath)){
        		return true;
        	}
        }
    	return flag;
	}

	public static void main(String[] args) {
		try {
			unZip("e:/tcd_workspace.zip", "e:/tcd_workspace");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void excuteCommand(String command){
		Runtime r = Runtime.getRuntime();
       try {
           Process p=r.exec(command);
           BufferedReader br=new BufferedReader(new InputStreamReader(p.getInputStream()));
           String inline;
           while((inline=br.readLine())!=null){
               System.out.println(inline);
           }
           br.close();
       } catch (IOException e) {
           e.printStackTrace();
       }
	}
	
}
