/*
 * Routes GET and POST requests by the "flag" parameter to one of three OutDataService download
 * methods: "bugfile", "scenefile" or "detailBug". A missing or other flag ends the request without
 * writing anything.
 */
package com.lormeria.cbod.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出数据格式：excel等格式
 */
public class OutDataServlet extends HttpServlet {
	private int pagesize=30;
	
	protected void doService(HttpServletRequest req,HttpServletResponse resp)throws ServletException,IOException{
		String flag=req.getParameter("flag");
		// A fresh service is built for each request; its fields hold only constants.
		OutDataService os=new OutDataService();
		if("bugfile".equals(flag)){
			os.doBugFileService(req, resp);
		}else if("scenefile".equals(flag)){
			os.doSceneFileService(req,resp);
		}else if("detailBug".equals(flag)){
			os.doDetaiBugFileService(req,resp);
		}
	}
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
	doService(req,resp);
	}
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		doService(req,resp);
	}
}
