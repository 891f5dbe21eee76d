/*
 * Struts controller servlet that checks a license on each GET or POST, then hands the request to
 * normal Struts dispatch. The static checker returns a code: -1 and 0 each produce a JSON error
 * body with "flag" false, plus a session "errorInfo" attribute. Dispatch runs afterwards whatever
 * the code was.
 */
package com.allarel.struts.controller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionServlet;

public class EncodingActionServlet extends ActionServlet {

	private static final long serialVersionUID = -8924069101902276337L;
	
	public static boolean falg = false;
	public static List<Object[]> list = new ArrayList<Object[]>();
	/**
	 * Static, so one checker instance serves every request thread and every instance of this
	 * servlet.
	 */
	static public ICheckControl icheck = new CheckControl();
	
	protected void process(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		String encoding = getInitParameter("encoding");
		// The charset comes from the servlet init parameter "encoding" (request fields, multipart
		// forms included, and the response).
		request.setCharacterEncoding(encoding);
		response.setCharacterEncoding(encoding);
		super.process(request, response);
		
	}
	
	/**
	 * Routing POST through doGet applies the same license check to both methods.
	 */
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			ServletException {
		doGet(request, response);
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			
			// A code of -1 takes the else branch and 0 the inner branch; any other value, such as
			// 3, writes nothing.
			int result = icheck.CheckLiscence(request);
			if (result != -1) {
				if (result == 0) {
					JSONObject json = new JSONObject();
					json.put("flag", false);
					json.put("errorInfo", "liences人数已满");
					request.getSession().setAttribute("errorInfo",json.get("errorInfo"));
					writeResponse(response, json.toString());
				}
			}else{
				JSONObject json = new JSONObject();
				json.put("flag", false);
				json.put("errorInfo", "liences已过期");
				request.getSession().setAttribute("errorInfo",json.get("errorInfo"));
				writeResponse(response, json.toString());
			}
	
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("liences已过期！");
		}
		
		// Runs for every outcome, including after an error body has been written.
		super.doGet(request, response);
	}

	protected void writeResponse(HttpServletResponse response, String data)
			throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		response.getWriter().print(data);
	}
	public static synchronized void addUser(){
		
	}
}
