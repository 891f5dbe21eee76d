/*
 * Accepts GET and POST and sends both to doService, whose body is empty, so a request returns
 * without reading parameters or writing any response content.
 */
package com.lormeria.cbod.flex.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginServlet extends HttpServlet {
	protected void doService(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	}
	
	/**
	 * Both verbs reach the same empty handler.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doService(req, resp);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doService(req, resp);
	}
}
