/*
 * Swing tree node for one test plan, labelled in a JTree by its name through toString; it also
 * carries the TestSet it runs and, separately, that set's table name, which this class does not
 * keep in step with the set.
 */
package com.ralrivo.tc.plan;

import com.ralrivo.tc.testcase.TestSet;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 测试计划（testplan 表的一行）：计划号、名称、描述、环境描述、需求、用例集及其表名。
 */
public class TestPlan extends DefaultMutableTreeNode {

	/**
	 * Primitive int, so a plan built with the no-argument constructor has id 0 until setId is
	 * called.
	 */
	private int id;
	private String name;
	private String desc;
	private String envDesc;
	private String reqs;
	private TestSet set;
	private String setTable;

	public TestPlan() {
	}

	public String toString() {
		return name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEnvDesc() {
		return envDesc;
	}

	public void setEnvDesc(String envDesc) {
		this.envDesc = envDesc;
	}

	public String getReqs() {
		return reqs;
	}

	public void setReqs(String reqs) {
		this.reqs = reqs;
	}

	public TestSet getSet() {
		return set;
	}

	public void setSet(TestSet set) {
		this.set = set;
	}

	public String getSetTable() {
		return setTable;
	}

	public void setSetTable(String setTable) {
		this.setTable = setTable;
	}

}
