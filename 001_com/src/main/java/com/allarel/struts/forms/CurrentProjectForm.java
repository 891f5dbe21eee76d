/*
 * Struts form carrying the chosen project id as text; the action has to parse it.
 */
package com.allarel.struts.forms;

/** 切换当前项目表单 */
public class CurrentProjectForm extends org.apache.struts.action.ActionForm {
	private static final long serialVersionUID = 1L;
	private String currentProjectId;

	public String getCurrentProjectId() { return currentProjectId; }
	public void setCurrentProjectId(String currentProjectId) { this.currentProjectId = currentProjectId; }
}
