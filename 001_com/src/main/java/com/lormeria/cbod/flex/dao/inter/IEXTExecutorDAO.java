package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;

/**
 * One existence check, keyed by rqId and runName.
 */
public interface IEXTExecutorDAO extends IUserInfoDAO {
	
	/**
	 * 判别当前执行名是否存在
	 * @param rqId
	 * @param runName
	 * @return
	 * @throws SQLException
	 */
	public boolean checkRunNameIsExist(int rqId, String runName) throws SQLException ;
}
