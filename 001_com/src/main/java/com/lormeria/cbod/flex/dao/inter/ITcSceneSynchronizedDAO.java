/*
 * Declares adding and updating a scene's dependent components from a list of strings, per project,
 * each reporting success as a boolean; only adding takes the user name.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;
import com.ixvavex.manualtest.dao.module.ReqScene;

import java.sql.SQLException;
import java.util.List;

/**
 * 场景级依赖组件操作
 */
public interface ITcSceneSynchronizedDAO extends IUserInfoDAO {
	public boolean addDependCom(ReqScene scene, List<String> dependList, String userName, int projectId) throws SQLException;

	public boolean updateDependCom(ReqScene scene, List<String> dependList, int projectId) throws SQLException;
}
