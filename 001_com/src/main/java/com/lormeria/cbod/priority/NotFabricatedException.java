/*
 * Checked exception whose only constructor sets a fixed English message.
 */
package com.lormeria.cbod.priority;

/**
 * 角色的应用权限尚未生成 (Role.fabricate 未调用) 时抛出
 */
public class NotFabricatedException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotFabricatedException() {
		super("The role's applications have not been fabricated");
	}
}
