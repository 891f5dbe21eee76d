/*
 * Links users to projects by project code. A comma-separated string of external user IDs is parsed
 * and narrowed to IDs that exist locally. For adding, IDs already in the project are dropped and
 * the rest are added in one batch; for removal, the narrowed list is deleted from the project.
 * Each public method resolves the project ID first, treats 0 as a missing project, and turns
 * exceptions into integer status codes.
 */
package tc.service.impl;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;

import java.util.ArrayList;
import java.util.List;

import tc.service.factory.ServiceFactory;
import tc.service.inter.IProjectService;

public class ProjectServiceImpl implements IProjectService {

	/**
	 * 获取项目相关的用户，先检查项目是否存在，如果存在则通过接口获取，不存在返回1.
	 */
	public int queryUsersByProCode(String procode) {
		try {
			// A null ID would fail on unboxing in the comparison below and land in the catch,
			// returning 0.
			Integer projectId = ServiceFactory.getInstance().getProjectDAO()
					.getProjectIdByProcode(procode);
			if (projectId == 0) {
				return 1;
			} else {
				String[] param = new String[] { procode };
				Object userIdStr = ServiceFactory.getInstance().getResult(
						"getUsersByProjectCode", param);
				if (userIdStr != null) {
					// 解析数据，加入到项目中
					addUserToProject(userIdStr.toString(), projectId);
				}
				// Returns 2 even when the remote lookup yields null and nothing is added.
				return 2;// 成功
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	private void addUserToProject(String userIdStr, Integer projectId)
			throws Exception {
		List<Integer> userIdVP = getUserIdListFromVP(userIdStr.toString()); // 从VP中返回的用户ID,已转换为数组
		List<Integer> userInTcList = ServiceFactory.getInstance()
				.getProjectDAO().getExistUserInTC(userIdVP);// 在TC中存在的用户列表
		List<Integer> userIdInTCProject = ServiceFactory.getInstance()
				.getProjectDAO().getExistUserInProject(projectId);// 已存在于项目中的用户列表
		if (userInTcList != null && userIdInTCProject != null) {
			// removeExistUserId edits userInTcList in place, so only users not yet in the project
			// remain for the add call.
			removeExistUserId(userInTcList, userIdInTCProject); // 移除已存在的用户
		}
		if (userInTcList != null && userInTcList.size() > 0) {
			Integer[] userIdArr = new Integer[userInTcList.size()]; // 在TC中存在，但不在项目中的用户ID
			for (int i = 0; i < userInTcList.size(); i++) {
				userIdArr[i] = userInTcList.get(i);
			}
			FlexDAOFactory.getInstance().getProjectDAO()
					.add_users_proj(userIdArr, null, 2, projectId);
		}
	}

	private List<Integer> getUserIdListFromVP(String userIdStr) {
		String[] userIds = userIdStr.toString().split(",");
		List<Integer> userIdsArr = new ArrayList<Integer>(userIds.length);
		for (int i = 0; i < userIds.length; i++) {
			// Each piece must be a plain integer: "3,7,12" gives [3, 7, 12], while " 7" or the
			// leading empty piece of ",3" throws NumberFormatException; trailing empty pieces are
			// dropped by split.
			userIdsArr.add(Integer.parseInt(userIds[i]));
		}
		return userIdsArr;
	}

	private void removeExistUserId(List<Integer> userIdVP,
			List<Integer> userIdTC) {
		if (userIdTC != null) {
			for (Integer userId : userIdTC) {
				// The argument is an Integer, so List.remove(Object) is chosen and removes the
				// first equal ID rather than the element at that index.
				userIdVP.remove(userId);
			}
		}
	}

	/**
	 * 添加或者移除用户关联，flag为0时添加，不为0时移除。
	 */
	public int addOrRemoveProjectUsers(String useridstr, String procode,
			int flag) {
		try {
			// Status codes here: 2 for empty input, 1 for unknown project, 0 on success, 3 on any
			// exception.
			if (useridstr == null || "".equals(useridstr)) {
				return 2; // 传入的用户ID为空
			}
			Integer projectId = ServiceFactory.getInstance().getProjectDAO()
					.getProjectIdByProcode(procode);
			if (projectId == 0) {
				return 1;
			}
			if (flag != 0) {
				// 移除用户（VP用户ID转换为TC用户ID）
				List<Integer> userInTcList = ServiceFactory.getInstance()
						.getProjectDAO().getExistUserInTC(getUserIdListFromVP(useridstr));
				if (userInTcList != null) {
					FlexDAOFactory.getInstance().getProjectDAO()
							.delete_users_proj(userInTcList.toArray(new Integer[userInTcList.size()]), projectId);
				}
			} else {
				// 添加用户
				addUserToProject(useridstr.toString(), projectId);
			}
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 3;
		}
	}

	/**
	 * 检查项目是否存在，存在返回1.
	 */
	public int checkProjectExist(String projectCode) {
		try {
			Integer projectId = ServiceFactory.getInstance().getProjectDAO()
					.getProjectIdByProcode(projectCode);
			if (projectId > 0) {
				return 1;
			}
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

}
