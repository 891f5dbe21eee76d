package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;

/**
 * One existence check, keyed by projectId and runName.
 */
public interface IEXTExecutorDAO extends IUserInfoDAO {
	
	/**
	 * 判别当前执行名是否存在
	 * @param projectId
	 * @param runName
	 * @return
	 * @throws SQLException
	 */
	public boolean checkRunNameIsExist(int projectId, String runName) throws SQLException ;
}
