/*
 * Wraps a SOAP client for an instant-messaging web service. The constructor reads
 * rtix_service.properties under the web app's WEB-INF/classes to set the service URL, the bug link
 * base and the connectToRTIX switch, and getInstance keeps one shared object. openService lazily
 * builds the shared XFire Client. sendMsg uses that client to push a notification linking back to
 * a bug. authSign uses the same client, so openService must have run before it.
 */
package tc.service.rtx;

import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.codehaus.xfire.client.Client;

import tc.service.factory.ServiceFactory;

/**
 * rtx即时通讯服务
 */
public class RTXServiceImp {
	
	static org.apache.log4j.Logger log = Logger.getLogger(RTXServiceImp.class); 
	
	private static RTXServiceImp instance = null;
	
	 /**
	  * web service 入口地址   
	  */
	private static String wsdl = "RtxWebSvr/services/RtxWebService?wsdl";
	
	private static Client client = null;
    
	/**
	 * 通讯服务url
	 */
	private static String url = "http://127.0.0.1:8088/";
	
	private static String tcUrl = null;
	
	/**
	 * Set only by the constructor; parseBoolean turns a missing or non-"true" value into false.
	 */
	public static boolean connectToRTIX=false;
	
	public RTXServiceImp(){
		
		Properties prop = new Properties();
		try {	
			// Any failure loading the file is printed and leaves prop empty, so url keeps its
			// default, tcUrl becomes null and connectToRTIX false.
			String filePath = SessionConfigListener.realPath + File.separator + "WEB-INF/classes" + File.separator 
			+ "rtix_service.properties";
				log.info("rtix-file-path:" + filePath);
				prop.load(new FileInputStream(filePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		url = prop.getProperty("rtixUrl", url);
		tcUrl = prop.getProperty("tcUrl");
		connectToRTIX = Boolean.parseBoolean(prop.getProperty("connectToRTIX"));
		// Appends the WSDL path, adding a slash only when needed, so a configured base with or
		// without a trailing slash yields exactly one separator.
		if(url.endsWith("/")){
			url += wsdl;
		}else{
			url += "/" + wsdl;
		}
		
	}
	
	public static RTXServiceImp getInstance(){
		try {
			if(instance==null){
				instance =  new RTXServiceImp();
			}
		} catch (Exception ex) {
			return null;
		}
		
		return instance;
	}
	
	/**
	 * 打开服务
	 * @return
	 */
	public boolean  openService(){
		try {
			
			// The field is static, so the Client built here once is reused by every later call on
			// any instance.
			if(RTXServiceImp.client!=null) {
				return true;
			} else {
				log.info("url:" + url);
				client = new Client(new URL(url));
				if(client!=null){
					return true;
				} else {
					System.out.println("url:" + url);
				}
			}
		} catch (Exception e) {
			
			log.error(e.getMessage() + "",e);
		}
		return false;
	}
	
	/**
	  * 用户验证
	  * @param userName 用户名
	  * @param sign 验证签名
	  * @return 服务返回的验证结果，调用出错时返回false
	  */
	public boolean  authSign(String userName,String sign){
		try {
			
			String[] params={userName,sign};
			// If openService has not yet created client, this throws; the catch then returns
			// false, as it does when results is empty or its first entry is not a Boolean.
			Object[] results = client.invoke("authSign", params);
			
			log.info("调用RTX服务成功："+results[0]);
			return (Boolean)results[0];
			
		} catch (Exception e) {
			log.debug(e.getMessage());
		}
		return false;
	}
	
	/**
	 * 发送消息
	 * @param message 消息内容
	 * @param susers 用户名
	 * @param bugId 缺陷编号
	 */
	public void sendMsg(String message,String susers, Integer  bugId){
		try {
			if(openService()){
				log.info("send to rtx begin........");
				if(susers != null){
					// With bugId 14 the link is tcUrl followed by ?bugId=14, and the text sent is
					// [message|link], along with the fixed title and two "0" arguments.
					String tmpUrl = tcUrl + "?bugId=" + bugId;
					Object[] results = this.client.invoke("sendNotify", new Object[] { susers,
							"消息提醒",
							"[" + message + "|" + tmpUrl + "]", "0", "0" });
					log.info("调用RTX服务成功："+results[0]);
				}else{
					log.info("无接收用户");
				}
			}else{
				log.info("rtix 服务没有启动");
			}
		} catch (Exception e) {
			log.error("调用RTX服务出错："+e.getMessage());
		}
		log.info("send to rtx end.");
	}
	
	
	public Integer getUserIdByUserName(String userName){
		
		return ServiceFactory.getInstance().getUserOperator().getUserIdByUserName(userName);
		
	}
	
	public void test(){
		
		 String s1 = "000000000000000000000000000";
		 String s2 = "111111111111111111111111111";
	}
}
