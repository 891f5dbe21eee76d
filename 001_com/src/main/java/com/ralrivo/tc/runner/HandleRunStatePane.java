/*
 * Swing form where a user names a manual run of a test set and records it through
 * IRunHandlePlanDao. The caller passes the set with setSet, wraps the panel with createDialog and
 * shows the dialog. The run button calls start. start checks the run name and builds a
 * HandlePlanModel with a new id. If the DAO already knows a run for it, start asks whether to
 * replace it. It then sends the test data, shows the DAO's message and disposes the dialog.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRunHandlePlanDao;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.util.UUIDHexGenerator;
import com.lormeria.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * window for start the test plan
 */
public class HandleRunStatePane extends JPanel {

	/**
	 * The logger is registered under RunStatePane's class, so this panel's entries appear under
	 * that category.
	 */
	private final Logger logger = Logger.getLogger(RunStatePane.class);
	
	private JLabel jLabelSetName = null;
	
	private JTextField jTextFieldSetName = null;
	
	private JLabel jLabelRunID = null;
	
	private JTextField jTextFieldRunID = null;
	
	private JLabel jLabelDescription = null;
	
	private JTextField jTextFieldDesc = null;
	
	private JButton jButtonStartRun = null;
	
	private JButton jButtonCancel = null;
	
	private TestSet setToRun = null;
	
	private JDialog dialog = null;
	
	private JPanel jPanelAction = null;
	
	/**
	 * This area, despite its name, is where the user types the run description; start stores its
	 * trimmed text.
	 */
	private JTextArea jTextAreaLog = null;
	
	/**
	 * Obtained from DSDAOFactory when the panel is constructed.
	 */
	IRunHandlePlanDao runHandlePlanDao = DSDAOFactory.getInstance().getRunHandlePlanDao();	
	
	/**
	 * Both actions only delegate, so start and cancel can also be called directly.
	 */
	private final Action startAction = new AbstractAction() {
		public void actionPerformed(ActionEvent ae) {
			start();
		}
	};
	private final Action cancelAction = new AbstractAction() {
		public void actionPerformed(ActionEvent ae) {
			cancel();
		}
	};
	
	/**
	 * 启动运行计划
	 */
	public void start(){
		/*写入到数据库表中*/
		String msg = "";
		String runplanname = this.getJTextFieldRunID().getText();
		HandlePlanModel hpm = new HandlePlanModel();
		// An empty run name only shows an error; nothing is written and the dialog stays open.
		if(runplanname.equals("")||runplanname==null){
			JOptionPane.showMessageDialog(HandleRunStatePane.this, TCLang.getString("runHandle.error.null"));
		}else{
			// Each attempt gets a freshly generated plan id, so the id never matches an earlier
			// model.
			hpm.setPlanid(UUIDHexGenerator.generate());
			hpm.setRunPlanName(runplanname);
			// setToRun must have been given through setSet, or this dereference throws.
			hpm.setPlanName(setToRun.getName());
			hpm.setRunPlanNameDesc(this.getJTextAreaLog().getText().trim());
			// A non-null run id means the DAO found an existing run for this model, so the user
			// must choose whether to replace it.
			String runid = this.runHandlePlanDao.selectPlanRunId(hpm,"1");
			if(runid!=null){
				int opflag = JOptionPane.showConfirmDialog(HandleRunStatePane.this,TCLang.getString("runHandle.recover.plandata"),TCLang.getString("runHandle.recover.dialoginfo.msg"), JOptionPane.YES_NO_OPTION);
				// Yes deletes the old case info for that run id before sending, so the new data
				// replaces it. No returns with nothing written and the dialog still open.
				if(opflag==JOptionPane.YES_OPTION){
					this.runHandlePlanDao.deleteAllMcmCaseInfo(runid,"1");
					msg = this.runHandlePlanDao.sendHandlerTestDate(setToRun,hpm,"1");
					JOptionPane.showMessageDialog(HandleRunStatePane.this,msg);
					cancel();
					return;
				}else{
					return;
				}
			}
			// No earlier run: send, show the DAO's returned message, then close.
			msg = this.runHandlePlanDao.sendHandlerTestDate(setToRun,hpm,"1");
			JOptionPane.showMessageDialog(HandleRunStatePane.this,msg);
			cancel();
		}		
	}
	
	/**
	 * Does nothing unless createDialog built a dialog for this panel.
	 */
	public void cancel(){
		if (dialog != null) {
			dialog.dispose();
		}
	}
	
	public HandleRunStatePane(){
		initialize();
	}
	
	private void initialize() {
		// This BorderLayout is replaced straight away by the GridBagLayout below; only the border
		// remains.
		this.setLayout(new BorderLayout());
		this.setBorder(new EmptyBorder(5, 5, 5, 5));

		// running set info center
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		
		jLabelDescription = new JLabel("运行描述：");
		jLabelRunID = new JLabel("运行名称：");
		add(jLabelRunID, getGBC(0, 0, 1, 1));
		add(getJTextFieldRunID(), getGBC(1, 0, 1, 1));
		
		jLabelSetName = new JLabel("测试集名：");
		add(jLabelSetName, getGBC(2, 0, 1, 1));
		add(getJTextFieldSetName(), getGBC(3, 0, 1, 1));
		
		add(jLabelDescription, getGBC(0, 1, 1, 1));
		// The description spans three columns under the name fields, and the button row spans all
		// four columns on grid row 3.
		add(getJTextAreaLog(),getGBC(1, 1, 3, 1));
		add(getJPanelAction(), getGBC(0, 3, 4, 1));
	}
	
	/**
	 * Every cell fills in both directions with 2-pixel insets, whatever the fill argument.
	 */
	private GridBagConstraints getGBC(int x, int y, int width, int fill) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}
	
	/**
	 * Created on first call and reused, so the layout and start read the same field.
	 */
	private JTextField getJTextFieldRunID() {
		if (jTextFieldRunID == null) {
			jTextFieldRunID = new JTextField();
			jTextFieldRunID.setPreferredSize(new Dimension(160, 22));
			jTextFieldRunID.setBorder(BorderFactory.createLineBorder(Color.gray,1));
			jTextFieldRunID.setSize(new Dimension(160,22));
		}
		return jTextFieldRunID;
	}
	
	private JTextField getJTextFieldSetName() {
		if (jTextFieldSetName == null) {
			jTextFieldSetName = new JTextField();
			jTextFieldSetName.setBorder(BorderFactory.createLineBorder(Color.gray,1));
			// Read-only: the set name only comes from setSet.
			jTextFieldSetName.setEditable(false);
		}
		return jTextFieldSetName;
	}
	
	private JTextField getJTextFieldDesc() {
		if (jTextFieldDesc == null) {
			jTextFieldDesc = new JTextField();
		}
		return jTextFieldDesc;
	}
	
	/**
	 * The set must not be null, since its name is read at once.
	 */
	public void setSet(TestSet set){
		setToRun = set;
		getJTextFieldSetName().setText(setToRun.getName());
	}
	
	public void setLabelSetName(String setName){
		if(jLabelSetName == null){
			jLabelSetName = new JLabel();
		}
		jLabelSetName.setText(setName);
	}
	
	/**
	 * The dialog is parented to the window holding parentComponent, or to no frame if there is
	 * none. It is modal and ignores the close button, so it closes only through cancel or start.
	 * The caller must still make it visible.
	 */
	public JDialog createDialog(Component parentComponent, String title)
	throws HeadlessException {
		Window w = WindowUtils.findWindow(parentComponent);
		if (w instanceof Frame) {
			dialog = new JDialog((Frame) w);
		} else if (w instanceof Dialog) {
			dialog = new JDialog((Dialog) w);
		} else {
			dialog = new JDialog((Frame) null);
		}
		
		dialog.setTitle(title);
		dialog.getContentPane().add(this);
		dialog.pack();
		dialog.setLocationRelativeTo(w);

		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		dialog.setModal(true);
		return dialog;
	}
	
	private JPanel getJPanelAction() {
		if (jPanelAction == null) {
			FlowLayout flowLayout = new FlowLayout();
			// Buttons sit centred, 20 pixels apart.
			flowLayout.setHgap(20);
			flowLayout.setAlignment(FlowLayout.CENTER);
			jPanelAction = new JPanel();
			jPanelAction.setLayout(flowLayout);
			jPanelAction.setPreferredSize(new Dimension(200,30));
			jPanelAction.add(getJButtonStartRun(), null);
			jPanelAction.add(getJButtonStartRun(), null);
			jPanelAction.add(getJButtonCancel(), null);
			jPanelAction.add(getJButtonCancel(), null);
		}
		return jPanelAction;
	}
	
	private JButton getJButtonStartRun() {
		if (jButtonStartRun == null) {
			jButtonStartRun = new JButton();
			jButtonStartRun.setPreferredSize(new Dimension(60,22));
			jButtonStartRun.setText("运行");
			jButtonStartRun.addActionListener(startAction);
		}
		return jButtonStartRun;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setPreferredSize(new Dimension(60,22));
			jButtonCancel.setText("取消");
			jButtonCancel.addActionListener(cancelAction);
		}
		return jButtonCancel;
	}
	
	private JTextArea getJTextAreaLog() {
		if (jTextAreaLog==null) {
			jTextAreaLog = new JTextArea();
			jTextAreaLog.setEditable(true);
			jTextAreaLog.setRows(4);
			jTextAreaLog.setPreferredSize(new Dimension(500,50));
			jTextAreaLog.setAutoscrolls(true);
			jTextAreaLog.setBorder(BorderFactory.createLineBorder(Color.gray,1));
			jTextAreaLog.setLineWrap(true);
		}
		return jTextAreaLog;
	}
}
