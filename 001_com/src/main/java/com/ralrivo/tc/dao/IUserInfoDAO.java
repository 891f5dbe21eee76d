/*
 * Hands a DAO the current user's name, data condition and project id; setDatabase returns a
 * String.
 */
package com.ralrivo.tc.dao;

import com.ixvavex.manualtest.util.UserDataCondition;

/**
 * 带当前用户信息的数据访问接口：记录操作人与其数据过滤条件。
 */
public interface IUserInfoDAO {

    public void setUername(String username);

    public void setUserDataCondition(UserDataCondition udtion);

    public String setDatabase(int projectId);
}
