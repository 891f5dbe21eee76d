/*
 * Holds the identity of one work line, meaning its host, tester name, type and index, together
 * with the line object and the components it has already run; the fields are protected, so
 * workLine and fullName, which have only getters, are filled by subclasses or code in the same
 * package.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.tester.IWorkLine;

import java.util.List;
import java.util.Vector;

/**
 * 一条工作线的信息。工作线名形如 WL_<主机>_<测试机>_<类型>_<序号>。
 */
public class WLInfo {

	protected IWorkLine workLine;

	/**
	 * role and user start as empty strings rather than null.
	 */
	protected String role = "";

	protected String user = "";

	protected String fullName;

	protected String host;

	protected String testerName;

	protected int type;

	protected int wlIndex;

	/** 本工作线已执行过的组件全名 */
	protected List<String> runnedComs = new Vector<String>();

	public WLInfo() {
	}

	public IWorkLine getWorkLine() {
		return workLine;
	}

	public String getFullName() {
		return fullName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getTesterName() {
		return testerName;
	}

	public void setTesterName(String testerName) {
		this.testerName = testerName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
