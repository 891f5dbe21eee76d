package org.sytania.ws;

import com.xfire.bean.UserBean;

/** 用户 web 服务 (XFire) */
public interface UserService {
	String hello(String name);

	int addUser(byte[] file);

	int addUser(UserBean user);
}
