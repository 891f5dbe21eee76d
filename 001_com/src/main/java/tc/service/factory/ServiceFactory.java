/*
 * Reads connection settings from a properties file under WEB-INF/classes into static fields, makes
 * sure a local folder for received files exists, and hands out one lazily created object of each
 * service, operator and DAO type. getInstance builds the single instance from
 * vp_service.properties on its first call. Other classes read socketUrl, port, serviceFilePath and
 * connectToVP straight from the static fields, so those values exist only once getInstance has
 * run. getResult calls a remote web-service operation by name through one Client shared by all
 * callers.
 */
package tc.service.factory;

import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.codehaus.xfire.client.Client;

import tc.service.dao.BugDAO;
import tc.service.dao.ProjectDAO;
import tc.service.dao.UserDAO;
import tc.service.impl.BugOperator;
import tc.service.impl.BugServiceImpl;
import tc.service.impl.ProjectServiceImpl;
import tc.service.impl.UserOperator;
import tc.service.impl.UserServiceImpl;
import tc.service.rtx.SendMessage;

import vp.service.VPWebInterface;

public class ServiceFactory {

	Logger log=Logger.getLogger(ServiceFactory.class);
	
	/**
	 * Static, so every instance shares it; getResult uses it once, when it first builds the
	 * Client.
	 */
	private static String wsdl ="";
	public static ServiceFactory instance = null;
	public static String socketUrl = null;
	public static String port=null;
	
	public static String serviceFilePath=null;
	
	public static boolean connectToVP = false;//是否连接VP 
	
	
	public static String filePath=null;//保存从VP拷贝来文件的地址
	
	//所有数据操作对像init
	private UserServiceImpl userService = null;
	private ProjectServiceImpl productService = null;
	private BugServiceImpl bugService = null;
	private BugOperator bugOperator=null;//缺陷操作
	private UserOperator userOperator=null;
	private SendMessage sendMessage = null;
	private BugDAO bugDAO = null;
	private UserDAO userDAO = null;
	private ProjectDAO projectDAO=null;

	private static Client client = null;
	
	
	/**
	 * 初始化WebService 路劲
	 * @param fileName
	 */
	public ServiceFactory(String fileName) {
		Properties prop = new Properties();
		try {
			String filePath = SessionConfigListener.realPath
					+ java.io.File.separator + "WEB-INF/classes"
					+ java.io.File.separator + fileName;
			// If the file is missing or unreadable, the error is only printed and prop stays
			// empty, so each getProperty below returns null and Boolean.parseBoolean(null) leaves
			// connectToVP false.
			prop.load(new FileInputStream(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		wsdl = prop.getProperty("serviceUrl");
		socketUrl=prop.getProperty("socketUrl");
		port=prop.getProperty("socketPort");
		serviceFilePath=prop.getProperty("serviceFilePath");
		connectToVP=Boolean.parseBoolean(prop.getProperty("connectToVP"));
		System.out.println("url："+wsdl+"...socketUrl:"+socketUrl+"...port:"+port);
		try{
			
			// The filePath declared in the first try block is out of scope here, so this sets the
			// static field, giving realPath/file/vpservicefile.
			filePath=SessionConfigListener.realPath+File.separator+"file"+File.separator+"vpservicefile";
			File f=new File(filePath);
			if(!f.exists()){
				f.mkdir();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static ServiceFactory getInstance() {		
		if (instance == null) {
			instance = new ServiceFactory("vp_service.properties");

		}

		return instance;
	}
	
	/**
	 * 调用远程服务
	 * @param method 方法名
	 * @param params 参数
	 * @return 返回对像 
	 */
	public Object getResult(String method, String[] params) {
		
		VPWebInterface service=null;
		try {
			if(client==null){
				client = new Client(new URL(wsdl));
			}
			// The first element of the reply is the result; any failure, an empty reply array
			// included, is logged and turned into null, which the callers treat as a failed call.
			Object[] results = client.invoke(method, params);
			return results[0];
		}catch(Exception ex){
			ex.printStackTrace();
			log.error("webservice isn't start");
			return null;
		}		
	}
	
	/**
	 * Each getter creates its object on first call and then returns that same object, so callers
	 * going through getInstance share one copy of each.
	 */
	public UserServiceImpl getUserService() {
		if (userService == null) {
			userService = new UserServiceImpl();
		}
		return userService;
	}

	public ProjectServiceImpl getProductService() {
		if (productService == null) {
			productService = new ProjectServiceImpl();
		}
		return productService;
	}

	public BugServiceImpl getBugService() {
		if (bugService == null) {
			bugService = new BugServiceImpl();
		}
		return bugService;
	}

	public BugOperator getBugOperator() {
		if (bugOperator == null) {
			bugOperator = new BugOperator();
		}
		return bugOperator;
	}

	public BugDAO getBugDAO() {
		if (bugDAO == null) {
			bugDAO = new BugDAO();
		}
		return bugDAO;
	}
	
	public UserDAO getUserDAO() {
		if(userDAO == null) {
			userDAO = new UserDAO();
		}
		return userDAO;
	}

	public UserOperator getUserOperator() {
		if (userOperator == null) {
			userOperator = new UserOperator();
		}
		return userOperator;
	}
	public ProjectDAO getProjectDAO() {
		if (projectDAO == null) {
			projectDAO = new ProjectDAO();
		}
		return projectDAO;
	}
	public SendMessage getSendMessage(){
		if(sendMessage == null){
			sendMessage = new SendMessage();
		}
		return sendMessage;
	}
}
