/*
 * Exposes the web-service entry points, logging most calls and delegating to bug, user and product
 * services obtained from ServiceFactory. checkProjectExist and getValue share state through the
 * HTTP session taken from XFire's current request: the first stores a "user" attribute and the
 * second reads it back, so getValue gets null in a session where checkProjectExist has not run.
 */
package tc.service.impl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.codehaus.xfire.transport.http.XFireServletController;

import tc.service.TCWebInterface;
import tc.service.factory.ServiceFactory;

/**
 * <p>
 * Description: webServices的外部接口访问实现类。
 * </p>
 */
public class TcWebServiceImpl implements TCWebInterface {

	/**
	 * Instance logger for the entry messages written by most methods.
	 */
	Logger log = Logger.getLogger(TcWebServiceImpl.class);

	public Integer createNewBug(String xml) {
		log.info("............createNewBug");
		String mes = ServiceFactory.getInstance().getBugService().createNewBug(
				xml);
		// The bug service reports the new bug as a string; a non-numeric or null result throws
		// NumberFormatException to the caller.
		return Integer.parseInt(mes);
	}

	public boolean updateproblemStatus(String projectCode, String bugCode,
			String userId, String status, String type) {
		log.info("............updateproblemStatus");
		if ("0".equals(type)) {
			// When type is "0" the caller's project code is replaced by a fixed code before
			// delegating.
			projectCode = "8800001";
		}
		boolean statu = ServiceFactory.getInstance().getBugService()
				.updateproblemStatus(projectCode, bugCode, userId, status, type);
		return statu;
	}

	public void getAllUsers(String xml) {
		// Any result of the user operator's call is discarded, so callers get no success
		// indication.
		ServiceFactory.getInstance().getUserOperator().getAllUsers(xml);
	}

	public boolean editUser(String xml) {
		log.info("............editUser....path:" + xml);
		boolean statu = ServiceFactory.getInstance().getUserService().editUser(
				xml);
		return statu;
	}

	public int addOrRemoveProjectUsers(String useridstr, String procode,
			int flag) {
		log.info("............addOrRemoveProjectUsers");
		return ServiceFactory.getInstance().getProductService()
				.addOrRemoveProjectUsers(useridstr, procode, flag);
	}

	public boolean getBugInfoByIdFromTc(String projectCode, String bugCode) {
		log.info("............getBugInfoByIdFromTc");
		boolean statu = ServiceFactory.getInstance().getBugService()
				.getBugInfoByIdFromTc(projectCode, bugCode);
		return statu;
	}

	public int checkProjectExist(String projectCode) {
		log.info("............getBugInfoByIdFromTc");
		HttpServletRequest request = XFireServletController.getRequest();
		HttpSession session = request.getSession();
		// Stores the attribute that getValue later reads from the same session.
		session.setAttribute("user", "11111");
		System.out.println("sessionId:" + session.getId());
		return ServiceFactory.getInstance().getProductService()
				.checkProjectExist(projectCode);
	}

	public String getValue() {
		HttpServletRequest request = XFireServletController.getRequest();
		HttpSession session = request.getSession();
		String value = (String) session.getAttribute("user");
		HttpServletResponse res = XFireServletController.getResponse();
		try {
			request.getRequestDispatcher("www.baidu.com").forward(request, res);
			res.sendRedirect("www.baidu.com");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ServletException e) {
			e.printStackTrace();
		}
		System.out.println(".......value:" + value);
		return value;
	}

	public String getBugInfoByProcode(String procode) {
		log.info("............getBugInfoByProcode");
		String statu = ServiceFactory.getInstance().getBugService()
				.getBugInfoByProcode(procode);
		return statu;
	}

}
