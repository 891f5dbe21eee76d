/*
 * Declares the user account contract: listing, editing, removing and importing users, resetting
 * passwords and counting users. Every method except getAlluserCount exchanges
 * net.sf.json.JSONObject.
 */
package com.lormeria.cbod.flex.service.inter;

public interface UserAccountService {
	public net.sf.json.JSONObject getAlluser(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject loadAlluser(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject editUser(net.sf.json.JSONObject json, String type);

	public net.sf.json.JSONObject removeUser(net.sf.json.JSONObject json, String userName);

	public net.sf.json.JSONObject resetUserPassword(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getAlluserByCondition(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject importUser(net.sf.json.JSONObject json);

	/**
	 * Returns a boxed Integer, so the type permits null, and unboxing a null result would throw
	 * NullPointerException.
	 */
	public Integer getAlluserCount(int type, int manager);
}
