/*
 * Creates a TestSet node with a null first argument and an empty fourth argument, then tags it
 * with ICase.TYPE_ROLE.
 */
package com.ralrivo.tc.testcase;

import com.ralrivo.tc.tester.ICase;

/**
 * 角色用户结点：按角色运行时，进入/离开用例集的执行者（类型 ICase.TYPE_ROLE）。
 */
public class RoleUser extends TestSet {

	public RoleUser(String name, String clazz, String data) {
		super(null, name, clazz, "", data);
		setType(ICase.TYPE_ROLE);
	}
}
