/*
 * Implements UserService: hello greets the name or "Guest" for null, addUser with a bean prints
 * its fields and returns 1, or 0 for null, and the byte-array addUser returns 0.
 */
package org.sytania.ws;

import com.xfire.bean.UserBean;

public class UserServiceImpl implements UserService {

	@Override
	public int addUser(byte[] file) {

		return 0;
	}


	@Override
	public String hello(String name) {
		if(name == null){
			return "Hello Guest";
		}
		return "Hello " + name;
	}

	@Override
	public int addUser(UserBean user) {
		if(user == null){
			return 0;
		}
		System.out.println("username:" + user.getUserName() + "....."+ "realname:" +user.getRealName()+ "..email:" + user.getEmail());
		return 1;
	}
	
}
