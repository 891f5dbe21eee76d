package com.ralrivo.tc.dao;

import org.hibernate.Session;

/**
 * 各 DAO 接口的公共部分：取得 Hibernate Session，项目库名由 setDatabase(int) 给出 testcenter_<项目ID>。
 */
public interface IDAO extends IUserInfoDAO {

	public void setSession(Session session);
}
