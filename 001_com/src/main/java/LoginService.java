/*
 * Authenticates users through the account DAO and builds UserTableBean replies holding project id,
 * role and workflow, or an error text. login can open the user's stored current project,
 * loginProject opens a chosen one, and getBelongProjectList lists a user's projects as beans. A
 * user with access level 7 is handled like a missing user.
 */
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ProjectDAO;
import com.lormeria.webservice.bean.ProjectTableBean;
import com.lormeria.webservice.bean.UserTableBean;
import com.norvono.webteller.appbean.AppBeanFactory;

import java.util.ArrayList;
import java.util.List;

public class LoginService {

	private IAccountDAO userAccount = null;
	ProjectDAO project = null;

	/**
	 * Both DAOs are obtained once per service instance and reused by every call.
	 */
	public LoginService() {
		userAccount = BugDAOFactory.getInstance().getAccountDAO();
		project = new ProjectDAO();
	}

	/**
	 * login function
	 */
	public UserTableBean login(String username, String password, Integer isAutoLogin) {
		UserTableBean uBean = new UserTableBean();
		UserTable userTable = userAccount.getUserByName(
				username, password);
		if (userTable != null && userTable.getAccessLevel() != 7) {
			uBean.setId(userTable.getId());
			uBean.setUsername(userTable.getUsername());

			// isAutoLogin is unboxed, so null throws. A current project of -1 skips the role and
			// workflow lookup, and only the id -1 is returned.
			if (isAutoLogin == 1
					&& userTable.getCurrentProjectId() != -1) {
				uBean.setProjectRole(project.queryProjectRole(
						userTable.getCurrentProjectId(),
						userTable.getId()));
				ProjectTable projectTable = project
						.queryProjectById(userTable.getCurrentProjectId());
				// A missing project sets an error, but the id, role and user data already set are
				// still returned.
				if (projectTable == null) {
					uBean.setErrorInfo("project not exist");
				} else {
					uBean.setWorkflow(projectTable.getWorkflow());
				}
				uBean.setProjectId(userTable.getCurrentProjectId());
			} else {
				uBean.setProjectId(userTable.getCurrentProjectId());
			}

		} else {
			uBean.setErrorInfo("user not exist");
		}
		return uBean;
	}

	/**
	 * get the project list which related to specific userID
	 * 
	 * @param userId
	 * @return project list
	 */
	public List<ProjectTableBean> getBelongProjectList(
			Integer userId) {

		List<ProjectTableBean> list = new ArrayList<ProjectTableBean>();
		List listAllProjects = AppBeanFactory.getInstance()
				.getProject().queryProjectByUserId(userId);
		// A null result from the DAO yields the empty list rather than null.
		if (listAllProjects != null) {
			for (int i = 0; i < listAllProjects.size(); i++) {
				ProjectTable projectTable = (ProjectTable) listAllProjects
						.get(i);
				ProjectTableBean pBean = new ProjectTableBean();
				pBean.setId(projectTable.getId());
				pBean.setName(projectTable.getName());
				pBean.setPro_code(projectTable.getPro_code());
				list.add(pBean);
			}
			return list;
		}
		// if the user assigned no project, then return the empty
		// arraylist
		return list;
	}

	/**
	 * call when user choose one project from project list after login
	 */
	public UserTableBean loginProject(String username, String password,
			Integer projectId) {

		UserTableBean uBean = new UserTableBean();
		UserTable userTable = userAccount.getUserByName(
				username, password);
		if (userTable != null && userTable.getAccessLevel() != 7) {
			uBean.setId(userTable.getId());
			uBean.setUsername(userTable.getUsername());
			// Role and workflow come from the given projectId, while the returned project id is
			// the user's stored current project.
			uBean.setProjectRole(project.queryProjectRole(
					projectId, userTable.getId()));
			ProjectTable projectTable = project
					.queryProjectById(projectId);
			if (projectTable == null) {
				uBean.setErrorInfo("project not exist");
			} else {
				uBean.setWorkflow(projectTable.getWorkflow());
			}
			uBean.setProjectId(userTable.getCurrentProjectId());
		} else {
			// A failed user lookup returns the same text as a missing project.
			uBean.setErrorInfo("project not exist");
		}
		return uBean;
	}

}
