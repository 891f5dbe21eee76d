/*
 * Reads and rewrites two properties files under WEB-INF/classes of the web application root given
 * by SessionConfigListener.realPath, one for the VP service and one for the RTIX service. The load
 * methods split each stored http URL into host and port with getIpAndPortByUrl and return them,
 * with the other settings, as JSON. The config methods take new host and port values from the
 * request JSON, splice them into the stored URLs, set the remaining keys and write the whole file
 * back. Each call rereads the file, so no state is kept between calls.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.service.inter.IWebServiceService;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import net.sf.json.JSONObject;

public class WebServiceServiceImpl implements IWebServiceService {

	private static final String VP_SERVICE = "vp_service.properties";
	private static final String RTIX_SERVICE = "rtix_service.properties";
	
	
	/**
	 * Returns {"flag": true} only when the file was read, updated and stored; an IOException
	 * leaves flag false. Expects params to hold serviceUrl_IP, serviceUrl_PORT, socketUrl,
	 * socketPort and connectToVP as strings.
	 */
	public  JSONObject vpServiceConfig(JSONObject params) {
		
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			String filePath = SessionConfigListener.realPath + File.separator + "WEB-INF/classes"
			+ File.separator + VP_SERVICE;
			Properties properties = readProperties(filePath);
			
			String serviceUrl = properties.getProperty("serviceUrl");
			// The old host and port are taken from the stored URL so they can be found and
			// replaced, while the path after the port is kept.
			JSONObject serviceParam = this.getIpAndPortByUrl(serviceUrl);
			
			serviceUrl = serviceUrl.replace(serviceParam.getString("ip"), params.getString("serviceUrl_IP"));
			serviceUrl = serviceUrl.replace(":" + serviceParam.getString("port") + "/", ":" + params.getString("serviceUrl_PORT") + "/");
			
			properties.setProperty("serviceUrl", serviceUrl);
			properties.setProperty("socketUrl", params.getString("socketUrl"));
			properties.setProperty("socketPort", params.getString("socketPort"));
			
			properties.setProperty("connectToVP", params.getString("connectToVP"));
			
			
			// Opening this stream truncates the file, so the read above must finish first; store
			// then writes every loaded key, including the changed ones.
			OutputStream out = new FileOutputStream(filePath);
			// The header comment written to the file is the current date in local format.
			properties.store(out, new Date().toLocaleString());
			out.flush();
			out.close();
			returnJson.put("flag", true);
		} catch (IOException e) {}
		return returnJson;
	}
	
	/**
	 * Same flow as vpServiceConfig, but for two URLs, rtixUrl and tcUrl, each with its own host
	 * and port from params, plus connectToRTIX.
	 */
	public  JSONObject rtixServiceConfig(JSONObject params) {

		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			String filePath = SessionConfigListener.realPath + File.separator + "WEB-INF/classes"
					+ File.separator + RTIX_SERVICE;
			Properties properties = readProperties(filePath);
			String rtixUrl = properties.getProperty("rtixUrl");
			String tcUrl = properties.getProperty("tcUrl");
			JSONObject rtixParam = this.getIpAndPortByUrl(rtixUrl);
			JSONObject tcParam = this.getIpAndPortByUrl(tcUrl);
			
			// 替换url中的ip和端口
			rtixUrl = rtixUrl.replace(rtixParam.getString("ip"), params.getString("rtixUrl_IP"));
			rtixUrl = rtixUrl.replace(":" + rtixParam.getString("port") + "/", ":" + params.getString("rtixUrl_PORT") + "/");
			tcUrl = tcUrl.replace(tcParam.getString("ip"), params.getString("tcUrl_IP"));
			tcUrl = tcUrl.replace(":" + tcParam.getString("port") + "/", ":" + params.getString("tcUrl_PORT") + "/");
			
			// 给property赋值
			properties.setProperty("rtixUrl", rtixUrl);
			properties.setProperty("tcUrl", tcUrl);
			
			properties.setProperty("connectToRTIX", params.getString("connectToRTIX"));
			
			// 写配置属性到文件中
			OutputStream out = new FileOutputStream(filePath);
			properties.store(out, new Date().toLocaleString());
			out.flush();
			out.close();
			returnJson.put("flag", true);
		} catch (IOException e) {}
		return returnJson;
	}
	
	/**
	 * On IOException the trace is printed and the keys already put, possibly none, are returned.
	 */
	public  JSONObject loadRtixConfig() {
		JSONObject returnJson = new JSONObject();
		try {
			String filePath = SessionConfigListener.realPath + File.separator + "WEB-INF/classes" + File.separator + RTIX_SERVICE;
			Properties rtixPP = readProperties(filePath);
			
			JSONObject rtixParam = this.getIpAndPortByUrl(rtixPP.getProperty("rtixUrl"));
			JSONObject tcParam = this.getIpAndPortByUrl(rtixPP.getProperty("tcUrl"));
			
			returnJson.put("rtixIp", rtixParam.getString("ip"));
			returnJson.put("rtixPort", rtixParam.getString("port"));
			returnJson.put("tcIp", tcParam.getString("ip"));
			returnJson.put("tcPort", tcParam.getString("port"));
			
			returnJson.put("connectToRTIX", rtixPP.getProperty("connectToRTIX"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnJson;
	}
	
	public  JSONObject loadVpConfig() {
		JSONObject returnJson = new JSONObject();
		try {
			String filePath = SessionConfigListener.realPath + File.separator + "WEB-INF/classes"
			+ File.separator + VP_SERVICE;
			Properties vpPP = readProperties(filePath);
			
			JSONObject serviceParam = this.getIpAndPortByUrl(vpPP.getProperty("serviceUrl"));
			
			returnJson.put("serviceIp", serviceParam.getString("ip"));
			returnJson.put("servicePort", serviceParam.getString("port"));
			// socketUrl is returned as stored, under the key socketIp, without being parsed.
			returnJson.put("socketIp", vpPP.getProperty("socketUrl"));
			returnJson.put("socketPort", vpPP.getProperty("socketPort"));
			
			returnJson.put("connectToVP", vpPP.getProperty("connectToVP"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	private Properties readProperties(String fileName) throws IOException {
		Properties properties = new Properties();
		InputStream is = new FileInputStream(fileName);
		properties.load(is);
		is.close();
		return properties;
	}
	
	private JSONObject getIpAndPortByUrl(String url){
		JSONObject returnJson = new JSONObject();
		int begIndex = -1;
		int endIndex = -1;
		begIndex =url.indexOf("http://") + 7;
		endIndex = url.lastIndexOf(":");
		returnJson.put("ip", url.substring(begIndex, endIndex));
		begIndex = endIndex + 1;
		endIndex = url.indexOf("/", begIndex);
		returnJson.put("port", url.substring(begIndex, endIndex));
		return returnJson;
	}
}
