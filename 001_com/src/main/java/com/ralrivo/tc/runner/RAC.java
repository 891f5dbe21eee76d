package com.ralrivo.tc.runner;

/**
 * 运行队列中的结点，type 取 ICase 的 TYPE_*：0 用例、1 用例集、2 组件、3 角色用户。
 */
public class RAC {

	protected int type;

	public int getType() {
		return type;
	}
}
