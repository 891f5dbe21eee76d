/*
 * Edits one system user through a form of labels and fields laid out in a four-column grid, with
 * Add, Modify and Remove buttons below it. setUser fills the form from a SysUser and switches the
 * buttons between add-only and modify/remove modes, while getUser reads the form back into a fresh
 * SysUser. The button actions call addUser, modifyUser and removeUser, which pass the form's data
 * to the SUTreeTableModel given to the constructor. The field su holds the user currently loaded,
 * and both modify and remove work on it.
 */
package com.ralrivo.tc.sysuser;

import com.ralrivo.tc.gui.TCLang;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SysUserConfPane extends JPanel {

	private JLabel jLabelGroup = null;
	private JLabel jLabelName = null;
	private JLabel jLabelPasswd = null;
	private JLabel jLabelEmail = null;
	private JLabel jLabelPhone = null;
	private JLabel jLabelMobile = null;
	private JComboBox jComboBoxGroup = null;
	private JTextField jTextFieldName = null;
	private JPasswordField jPasswordFieldPasswd = null;
	private JTextField jTextFieldEmail = null;
	private JTextField jTextFieldPhone = null;
	private JTextField jTextFieldMobile = null;
	private JPanel jPanelAction = null;
	private JButton jButtonAdd = null;
	private JButton jButtonModify = null;
	private JButton jButtonRemove = null;

	/**
	 * User last loaded by setUser or last added by addUser. modifyUser takes its id and removeUser
	 * passes it to the model. It is null while the form holds no user.
	 */
	private SysUser su = null;

	/**
	 * Model shared with the tree table in SysUserManagePane; every add, modify and remove request
	 * from this form goes to it.
	 */
	private SUTreeTableModel sttm = null;
	/**
	 * @param sttm
	 * 
	 */
	public SysUserConfPane(SUTreeTableModel sttm) {
		super();
		this.sttm = sttm;

		// The action fields further down are instance initializers, which run after super() and
		// before this call, so the buttons built in initialize already have their Actions.
		initialize();
	}

	/**
	 * initialize the context of the component
	 */
	private void initialize() {
		// Constraint names follow grid row then column. Columns 0 and 2 hold right-aligned labels,
		// and columns 1 and 3 hold fields that stretch with weightx 1.0 and a 2-pixel inset.
		GridBagConstraints gbc00 = new GridBagConstraints();
		gbc00.gridy = 0;
		gbc00.gridx = 0;
		gbc00.anchor = GridBagConstraints.EAST;

		GridBagConstraints gbc01 = new GridBagConstraints();
		gbc01.fill = GridBagConstraints.BOTH;
		gbc01.gridy = 0;
		gbc01.gridx = 1;
		gbc01.weightx = 1.0;
		gbc01.anchor = GridBagConstraints.WEST;
		gbc01.insets = new java.awt.Insets(2, 2, 2, 2);

		GridBagConstraints gbc02 = new GridBagConstraints();
		gbc02.gridy = 0;
		gbc02.gridx = 2;
		gbc02.anchor = GridBagConstraints.EAST;

		GridBagConstraints gbc03 = new GridBagConstraints();
		gbc03.fill = GridBagConstraints.BOTH;
		gbc03.gridy = 0;
		gbc03.gridx = 3;
		gbc03.weightx = 1.0;
		gbc03.anchor = GridBagConstraints.WEST;
		gbc03.insets = new java.awt.Insets(2, 2, 2, 2);

		GridBagConstraints gbc10 = new GridBagConstraints();
		gbc10.gridy = 1;
		gbc10.gridx = 0;
		gbc10.anchor = GridBagConstraints.EAST;

		GridBagConstraints gbc11 = new GridBagConstraints();
		gbc11.fill = GridBagConstraints.BOTH;
		gbc11.gridy = 1;
		gbc11.gridx = 1;
		gbc11.weightx = 1.0;
		gbc11.insets = new java.awt.Insets(2, 2, 2, 2);
		gbc11.anchor = GridBagConstraints.WEST;

		GridBagConstraints gbc12 = new GridBagConstraints();
		gbc12.gridy = 1;
		gbc12.gridx = 2;
		gbc12.anchor = GridBagConstraints.EAST;

		GridBagConstraints gbc13 = new GridBagConstraints();
		gbc13.fill = GridBagConstraints.BOTH;
		gbc13.gridy = 1;
		gbc13.gridx = 3;
		gbc13.weightx = 1.0;
		gbc13.insets = new java.awt.Insets(2, 2, 2, 2);
		gbc13.gridwidth = 1;
		gbc13.anchor = GridBagConstraints.WEST;

		GridBagConstraints gbc20 = new GridBagConstraints();
		gbc20.gridy = 2;
		gbc20.gridx = 0;
		gbc20.anchor = GridBagConstraints.EAST;

		GridBagConstraints gbc21 = new GridBagConstraints();
		gbc21.fill = GridBagConstraints.BOTH;
		gbc21.gridy = 2;
		gbc21.gridx = 1;
		gbc21.weightx = 1.0;
		gbc21.insets = new java.awt.Insets(2, 2, 2, 2);
		gbc21.anchor = GridBagConstraints.WEST;

		GridBagConstraints gbc22 = new GridBagConstraints();
		gbc22.gridy = 2;
		gbc22.gridx = 2;
		gbc22.anchor = GridBagConstraints.EAST;

		GridBagConstraints gbc23 = new GridBagConstraints();
		gbc23.gridy = 2;
		gbc23.gridx = 3;
		gbc23.fill = GridBagConstraints.BOTH;

		// Row 3, starting at column 0 and spanning all four columns; it holds the button panel.
		GridBagConstraints gbc304 = new GridBagConstraints();
		gbc304.gridy = 3;
		gbc304.gridx = 0;
		gbc304.gridwidth = 4;

		jLabelGroup = new JLabel();
		jLabelGroup.setText("用户组：");

		jLabelName = new JLabel();
		jLabelName.setText("姓名：");

		jLabelPasswd = new JLabel();
		jLabelPasswd.setText("密码：");

		jLabelEmail = new JLabel();
		jLabelEmail.setText("电子邮箱：");

		jLabelPhone = new JLabel();
		jLabelPhone.setText("固定电话：");

		jLabelMobile = new JLabel();
		jLabelMobile.setText("移动电话：");

		this.setBorder(javax.swing.BorderFactory.createEmptyBorder( 5, 5, 5, 5));
		this.setLayout(new GridBagLayout());
		this.add(jLabelGroup, gbc00);
		this.add(getJComboBoxGroup(), gbc01);
		this.add(jLabelName, gbc02);
		this.add(getJTextFieldName(), gbc03);
		this.add(jLabelPasswd, gbc10);
		this.add(getJPasswordFieldPasswd(), gbc11);
		this.add(jLabelEmail, gbc12);
		this.add(getJTextFieldEmail(), gbc13);
		this.add(jLabelPhone, gbc20);
		this.add(getJTextFieldPhone(), gbc21);
		this.add(jLabelMobile, gbc22);
		this.add(getJTextFieldMobile(), gbc23);
		this.add(getJPanelAction(), gbc304);

		// Index -1 leaves the group box empty instead of showing the first entry, so a fresh form
		// has no group chosen.
		getJComboBoxGroup().setSelectedIndex(-1);
	}

	/**
	 * This method initializes jComboBoxGroup	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxGroup() {
		if (jComboBoxGroup == null) {
			// The position in this list is the user type. setUser selects index getType() and
			// getUser stores the selected index, so type 2 shows as the third entry and an empty
			// selection stores -1.
			jComboBoxGroup = new JComboBox(new String[]{"系统管理员", "测试经理", "BA", "Viewer"});
		}
		return jComboBoxGroup;
	}

	/**
	 * This method initializes jPasswordFieldPasswd	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getJPasswordFieldPasswd() {
		if (jPasswordFieldPasswd == null) {
			jPasswordFieldPasswd = new JPasswordField();
		}
		return jPasswordFieldPasswd;
	}

	/**
	 * This method initializes jTextFieldEmail	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldEmail() {
		if (jTextFieldEmail == null) {
			jTextFieldEmail = new JTextField();
		}
		return jTextFieldEmail;
	}

	/**
	 * This method initializes jTextFieldMobile	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldMobile() {
		if (jTextFieldMobile == null) {
			jTextFieldMobile = new JTextField();
		}
		return jTextFieldMobile;
	}

	/**
	 * This method initializes jTextFieldName	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldName() {
		if (jTextFieldName == null) {
			jTextFieldName = new JTextField();
		}
		return jTextFieldName;
	}

	/**
	 * This method initializes jTextFieldPhone	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldPhone() {
		if (jTextFieldPhone == null) {
			jTextFieldPhone = new JTextField();
		}
		return jTextFieldPhone;
	}

	/**
	 * This method initializes jPanelAction	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelAction() {
		if (jPanelAction == null) {
			jPanelAction = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			// Puts a 40-pixel horizontal gap between the three buttons.
			flowLayout.setHgap(40);
			jPanelAction = new JPanel();
			jPanelAction.setLayout(flowLayout);
			jPanelAction.add(getJButtonAdd(), null);
			jPanelAction.add(getJButtonModify(), null);
			jPanelAction.add(getJButtonRemove(), null);
		}
		return jPanelAction;
	}

	/**
	 * This method initializes jButtonAdd	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonAdd() {
		if (jButtonAdd == null) {
			// The button takes its label and click handler from actionAdd.
			jButtonAdd = new JButton(actionAdd);
		}
		return jButtonAdd;
	}

	/**
	 * This method initializes jButtonModify	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonModify() {
		if (jButtonModify == null) {
			jButtonModify = new JButton(actionModify);
		}
		return jButtonModify;
	}

	/**
	 * This method initializes jButtonRemove	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonRemove() {
		if (jButtonRemove == null) {
			jButtonRemove = new JButton(actionRemove);
		}
		return jButtonRemove;
	}

	/**
	 * Each Action only names its button and forwards the click to the matching public method, so
	 * the same logic can also be called directly.
	 */
	private Action actionAdd = new AbstractAction("添加") {

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent arg0) {
			addUser();
		}

	};

	private Action actionModify = new AbstractAction("修改") {

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent arg0) {
			modifyUser();
		}

	};

	private Action actionRemove = new AbstractAction("删除") {

		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent arg0) {
			removeUser();
		}

	};

	/**
	 * Loads su into the form, or clears the form when su is null, and keeps su as the current
	 * user. It uses the fields directly, so initialize must have run first. su.getType() must be
	 * from -1 to 3, or JComboBox.setSelectedIndex throws IllegalArgumentException.
	 */
	public void setUser(SysUser su) {
		this.su = su;

		if (su != null) {
			jComboBoxGroup.setSelectedIndex(su.getType());
			jTextFieldName.setText(su.getName());
			jPasswordFieldPasswd.setText(su.getPasswd());
			jTextFieldEmail.setText(su.getEmail());

			jTextFieldPhone.setText(su.getPhone());
			jTextFieldMobile.setText(su.getMobile());

			// A loaded user can be changed or removed but not added again.
			setModifyOrRemove();
		} else {
			jComboBoxGroup.setSelectedIndex(-1);
			jTextFieldName.setText("");
			jPasswordFieldPasswd.setText("");
			jTextFieldEmail.setText("");

			jTextFieldPhone.setText("");
			jTextFieldMobile.setText("");
			// With nothing loaded, only adding is offered.
			setAddOnly();
		}
	}

	/**
	 * Builds a new SysUser from the current form contents. Its id is left unset, so a caller that
	 * updates an existing user must copy the id itself, as modifyUser does. With no group chosen,
	 * the type is -1.
	 */
	public SysUser getUser() {
		SysUser su = new SysUser();
		su.setType(jComboBoxGroup.getSelectedIndex());
		su.setName(jTextFieldName.getText());
		// The password field returns a char array, which is turned into a String for SysUser.
		su.setPasswd(new String(jPasswordFieldPasswd.getPassword()));
		su.setEmail(jTextFieldEmail.getText());

		su.setPhone(jTextFieldPhone.getText());
		su.setMobile(jTextFieldMobile.getText());

		return su;
	}

	public void addUser() {
		try {
			SysUser su = getUser();
			// A name that is empty or only whitespace is rejected before the model is touched. For
			// example, "  " trims to "" and shows the error dialog.
			if (su.getName() == null || su.getName().trim().equals("")) {
				JOptionPane.showConfirmDialog(this, TCLang.getString("SysUser.Error.AddUser") + ": 请输入用户名",
						TCLang.getString("Error"),JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				return;
			}

			sttm.addUser(su);
			// The added user becomes the current one, so a following modify or remove targets it.
			this.su = su;
		} catch (Exception e) {
			// Any failure from getUser or the model is printed and shown with its message, and the
			// form keeps its contents.
			e.printStackTrace();
			JOptionPane.showConfirmDialog(this, TCLang.getString("SysUser.Error.AddUser") + ": " + e.getMessage(),
					TCLang.getString("Error"),JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	}

	public void removeUser() {
		try {
			int ret = JOptionPane.showConfirmDialog(this, TCLang.getString("TestSet.Warn.ConfirmRemoveSysUser"),
					TCLang.getString("Warning"),JOptionPane.YES_NO_OPTION);
			// Only an explicit Yes removes the user; No or closing the dialog leaves everything as
			// it is.
			if (ret == JOptionPane.YES_OPTION) {
				sttm.removeUser(su);
				// Clearing the form drops the removed user and returns the buttons to add-only.
				setUser(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showConfirmDialog(this, TCLang.getString("SysUser.Error.RemoveUser") + ": " + e.getMessage(),
					TCLang.getString("Error"),JOptionPane.DEFAULT_OPTION);
		}
	}

	public void modifyUser() {
		try {
			// With nothing loaded there is no user to replace, so it returns without a message.
			if (su == null)
				return;
			SysUser nsu = getUser();
			// The new object carries the old id so the model can match the edited record; the old
			// object is passed as well.
			nsu.setId(su.getId());

			sttm.modifyUser(su, nsu);
			// After a change the form is cleared and put back in add-only mode, rather than
			// reloaded with the edited user.
			setUser(null);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showConfirmDialog(this, TCLang.getString("SysUser.Error.ModifyUser") + ": " + e.getMessage(),
					TCLang.getString("Error"),JOptionPane.DEFAULT_OPTION);
		}
	}

	public void setAddOnly() {
		getJButtonAdd().setEnabled(true);
		getJButtonModify().setEnabled(false);
		getJButtonRemove().setEnabled(false);
	}

	public void setModifyOrRemove() {
		getJButtonAdd().setEnabled(false);
		getJButtonModify().setEnabled(true);
		getJButtonRemove().setEnabled(true);
	}

}
