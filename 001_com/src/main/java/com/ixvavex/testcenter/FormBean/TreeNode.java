package com.ixvavex.testcenter.FormBean;

import java.util.List;

/**
 * One node of a requirement group tree as the tree widget reads it (id, text, desc, children,
 * hasChildren); filled by ralrivo TestCaseDAO.getTreeNode.
 */
public class TreeNode {
	private String id;
	private String text;
	private String desc;
	private List<TreeNode> children;
	private boolean hasChildren;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public List<TreeNode> getChildren() { return children; }
	public void setChildren(List<TreeNode> children) { this.children = children; }
	public boolean isHasChildren() { return hasChildren; }
	public void setHasChildren(boolean hasChildren) { this.hasChildren = hasChildren; }
}
