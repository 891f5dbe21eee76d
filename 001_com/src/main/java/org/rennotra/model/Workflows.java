/*
 * Holds the map of loaded templates; the field stays null until setWorkflows is called.
 */
package org.rennotra.model;

import java.util.Map;

/**
 * 已加载的流程模板，按模板id存放。
 */
public class Workflows {
	private Map<Integer, Workflow> workflows;

	public Map<Integer, Workflow> getWorkflows() {
		return workflows;
	}
	public void setWorkflows(Map<Integer, Workflow> workflows) {
		this.workflows = workflows;
	}
}
