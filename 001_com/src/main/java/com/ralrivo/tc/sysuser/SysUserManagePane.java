/*
 * Arranges a user-management view as a vertical split, with the SysUserConfPane form on top and a
 * JXTreeTable of users below it. Both are built on the same SUTreeTableModel, so edits made in the
 * form reach the table's data. Selecting a user row in the table loads that user into the form,
 * while selecting a group node or clearing the selection empties it. The pane also records the
 * lead selection path from tree selection events in selectedPath, and the role and user helpers
 * check that path by its depth.
 */
package com.ralrivo.tc.sysuser;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.model.User;
import com.lormeria.util.Util;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class SysUserManagePane extends JSplitPane implements TreeSelectionListener {

	private Component currentComponent = null;

	/**
	 * Lead path of the last selection seen by valueChanged. Its length gives the depth: 2 for a
	 * node directly under the root and 3 for a node one level below that.
	 */
	private TreePath selectedPath = null;

	private JScrollPane jScrollPaneSysUser = null;

	private JXTreeTable jXTreeTableSysUser = null;

	private SysUserConfPane sucp = null;

	/**
	 * Created together with the pane, so getSUTreeTableModel normally returns this same instance
	 * to both the table and the form.
	 */
	private SUTreeTableModel suttm = new SUTreeTableModel();

	/**
	 * This is the default constructor
	 */
	public SysUserManagePane() {
		super();
		initialize();
	}

	/**
	 * This method initializes jScrollPaneSysUser	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPaneSysUser() {
		if (jScrollPaneSysUser == null) {
			jScrollPaneSysUser = new JScrollPane(getJXTreeTableSysUser());
		}
		return jScrollPaneSysUser;
	}

	private SysUserConfPane getSysUserConfPane() {
		if (sucp == null) {
			sucp = new SysUserConfPane(getSUTreeTableModel());
		}
		return sucp;
	}

	/**
	 * This method initializes jXTreeTableSysUser	
	 * 	
	 * @return org.jdesktop.swingx.JXTreeTable	
	 */
	private JXTreeTable getJXTreeTableSysUser() {
		if (jXTreeTableSysUser == null) {
			jXTreeTableSysUser = new JXTreeTable(getSUTreeTableModel());
			// Single selection, so each event has at most one lead path to load into the form.
			jXTreeTableSysUser.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			jXTreeTableSysUser.setShowGrid(true);
			jXTreeTableSysUser.setShowHorizontalLines(true);
			jXTreeTableSysUser.setShowVerticalLines(true);
			jXTreeTableSysUser.addTreeSelectionListener(new TreeSelectionListener() {

				/* (non-Javadoc)
				 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
				 */
				public void valueChanged(TreeSelectionEvent tse) {

					// A null new lead path means the selection was cleared, which empties the
					// form. sucp is already set here because initialize builds the form first.
					if (tse.getNewLeadSelectionPath() != null) {
						Object o = tse.getNewLeadSelectionPath().getLastPathComponent();
						// Group rows clear the form. Every other row is taken to be a
						// DefaultMutableTreeNode whose user object is a SysUser, and any other
						// object there throws ClassCastException.
						if (o instanceof SUGroup) {
							sucp.setUser(null);
						} else {
							SysUser su = (SysUser) ((DefaultMutableTreeNode) o).getUserObject();
							sucp.setUser(su);
						}
					} else {
						sucp.setUser(null);
					}
				}

			});

		}
		return jXTreeTableSysUser;
	}

	/**
	 * This method initializes suttm	
	 * 	
	 * @return com.ralrivo.tc.sysuser.SUTreeTableModel	
	 */
	private SUTreeTableModel getSUTreeTableModel() {
		if (suttm == null) {
			suttm = new SUTreeTableModel();
		}
		return suttm;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(427, 367);
		// The form is created before the scroll pane and table, so sucp exists by the time the
		// table's listener can fire.
		this.setTopComponent(getSysUserConfPane());
		this.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		this.setBottomComponent(getJScrollPaneSysUser());
	}

	public void valueChanged(TreeSelectionEvent e) {
		selectedPath = e.getNewLeadSelectionPath();
	}

	private void show(Component component) {
		if (currentComponent != null) {
			remove(2);
		}

		this.setRightComponent(component);
		this.revalidate();
		this.repaint();
	}

	private void removeRole() {
		// Path length 2 is taken as a role node; any other depth, or no selection, shows the
		// not-selected error.
		if (selectedPath != null && selectedPath.getPath().length == 2) {
			JOptionPane.showConfirmDialog(this, TCLang.getString("RoleUser.ConfirmRemoveRole"),
					TCLang.getString("RoleUser.RemoveRole"),JOptionPane.YES_NO_OPTION);
		} else {
			JOptionPane.showConfirmDialog(this, TCLang.getString("RoleUser.Error.RoleNotSelected"),
					TCLang.getString("Error"),JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	}

	private void addUser() {

		if (selectedPath != null && selectedPath.getPath().length == 2) {
			try {
				String userName =
						JOptionPane.showInputDialog(this, TCLang.getString("RoleUser.UserName"),
								TCLang.getString("RoleUser.NewUser"),JOptionPane.PLAIN_MESSAGE);
				// A null result means the input dialog was cancelled.
				if (userName == null)
					return;
				if (userName.trim().equals("")) {
					JOptionPane.showConfirmDialog(this, TCLang.getString("RoleUser.Error.UserNameInvalid"),
							TCLang.getString("Error"),JOptionPane.DEFAULT_OPTION);
					return;
				}

				// Names that fail Util.isInputStringValid are dropped here without a message.
				if (!Util.isInputStringValid(userName))
					return;

				// The node at depth 2 is cast to Role; any other node type throws
				// ClassCastException, which the catch below prints.
				Role role = (Role) selectedPath.getLastPathComponent();

				new User(role, userName);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			JOptionPane.showConfirmDialog(this, TCLang.getString("RoleUser.Error.RoleNotSelected"),
					TCLang.getString("Error"),JOptionPane.DEFAULT_OPTION);
		}
	}

	private void removeSysUser() {
		// Depth 3 is taken as a user node under a role.
		if (selectedPath != null && selectedPath.getPath().length == 3) {

			JOptionPane.showConfirmDialog(this, TCLang.getString("RoleUser.ConfirmRemoveUser"),
					TCLang.getString("RoleUser.RemoveUser"),JOptionPane.YES_NO_OPTION);
		} else {
			JOptionPane.showConfirmDialog(this, TCLang.getString("RoleUser.Error.UserNotSelected"),
					TCLang.getString("Error"),JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	}
}
