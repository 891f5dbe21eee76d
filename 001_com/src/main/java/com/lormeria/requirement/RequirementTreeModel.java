/*
 * Supplies a tree-table model that shows requirement nodes in eight columns, with headers taken
 * from localized strings through TCLang. getValueAt maps a column index to one field of a
 * RequirementTreeNode. Status, priority, type and review codes become labels by using the code as
 * an index into lookup arrays on RequirementTreeNode. Only the last three columns are editable.
 */
package com.lormeria.requirement;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRequirementDAO;
import com.ralrivo.tc.gui.TCLang;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public class RequirementTreeModel extends DefaultTreeTableModel{

	/**
	 * This order fixes the column indexes used by getValueAt and isCellEditable, and
	 * getColumnCount returns its length of eight.
	 */
	private final String columnHeaders[] = {TCLang.getString("requirements"),TCLang.getString("pathCoverStatus"),TCLang.getString("requirementsID"),TCLang.getString("creator"),
			TCLang.getString("creatDate"),TCLang.getString("requirementProprity"),TCLang.getString("requirementType"),TCLang.getString("reviewLabel")};//树表格中列名
	private IRequirementDAO reqDao = DSDAOFactory.getInstance().getRequirementDAO();
		
	//*********************** 构造函数 ***************************
	public RequirementTreeModel(RequirementTreeNode  root) {
		super(root);
	}

	public int getColumnCount() {
		return columnHeaders.length;
	}
	public String getColumnName(int columnIndex) {
		return columnHeaders[columnIndex];
	}
	/**
	 * The codes index the label arrays directly, so a code outside an array's range throws
	 * ArrayIndexOutOfBoundsException. For example, column 2 for a node with rqid 15 yields
	 * "Rq_15". Column 7 ignores lang.
	 */
	public Object getValueAt(Object node, int column, String lang) {
		RequirementTreeNode mn = (RequirementTreeNode) node;
		switch (column) {
			case 0:
				return mn.getName();
			case 1:
				return RequirementTreeNode.requirementStatus(lang)[mn.getStatus()];
			case 2:
				return "Rq_"+mn.getRqid();
			case 3:
				return mn.getAuthor();
			case 4:
				return mn.getDate();
			case 5:
				return RequirementTreeNode.requirementPriority(lang)[mn.getProirity()];
			case 6:
				return RequirementTreeNode.requirementType(lang)[mn.getType()];
			case 7:
				return RequirementTreeNode.requirementReview[mn.getReview()];
			default:
				return null;
		}
	}
	// 树表格可编辑性
	public boolean isCellEditable(Object node, int column) {
		// Columns 5, 6 and 7 are editable, and every other column, including the name, is
		// read-only.
		if (column == 5||column==6||column==7) {
			return true;
		} else {
			return false;
		}
	}
}
