/*
 * Builds a three-tab Swing editor over the settings reached through TCConfig's static methods. The
 * first tab is a runner table with add, modify and delete. The second holds four numeric run
 * parameters with apply and reset. The third has start, stop and auto-start controls for the
 * tnameserv service. Each component is created lazily by a getter that returns the cached field
 * after the first call, so initialize() building the tabs in order fixes when each part reads
 * TCConfig. Clicking a table row copies it into the four runner text fields and stores its first
 * column in mouse_click_id, which the modify and delete handlers later parse as the key of the
 * entry to change; after every runner change queryResult rebuilds the table from
 * TCConfig.getRunners().
 */
package com.ralrivo.tc.sysconf;

import com.ralrivo.tc.gui.TCLang;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableModel;

/**
 * Extends JTabbedPane directly, so the pane itself is the tab container that initialize() fills
 * and main sets as a frame's content pane.
 */
public class TCConfigPane extends JTabbedPane {
	
	
	private JPanel jPanelRunnerInfo = null; //测试器管理
    private JLabel jLabelRunnerId = null;
    private JTextField jTextFieldRunnerId = null;
    private JLabel jLabelRunnerName = null;
    private JTextField jTextFieldRunnerName = null;
    private JLabel jLabelScript = null;
    private JTextField jTextFieldScript = null;
    private JButton jButtonBrowseScript = null;
    private JLabel jLabelDesc = null;
    private JTextField jTextFieldDesc = null;
    private JPanel jPanel_running_para = null; //运行参数
    private JLabel jLabelMaxIdle = null;
    private JTextField jTextFieldMax = null;
    private JLabel jLabel_running_com = null;
    private JTextField jTextFieldMax_count = null;
    private JLabel jLabelrole = null;
    private JTextField jTextFielduser = null;
    private JLabel jLabelprosser = null;
    private JTextField jTextFieldpro_count = null;
    private JButton amend = null;
    private JButton jButton_can = null;
    private JPanel jPanelAgent = null; //Agent注册
    private JLabel jLabelAgent_status = null;
    private JButton jButtonstart = null;
    private JButton jButtonstop = null;
    private JCheckBox jCheckBoxee = null;
    private JLabel jLabelrrr = null;
    private JScrollPane jScrollPaneRunnerList = null;
    private JTable jTableRunnerList = null;
    private JScrollPane jScrollPane = null;
    private JButton jButton = null;
    private JLabel jLabelZhuantai = null;
    private JButton jButton2 = null;
    /**
     * Created by getJScrollPane while the runner tab is built; the button listeners read it only
     * when clicked, by which point it is set.
     */
    private JTable resultTable = null;
    /**
     * Text of column 0 from the last clicked table row; it stays empty until a row is clicked,
     * which makes Integer.parseInt fail in the modify and delete handlers and sends them to their
     * error dialog.
     */
    private String mouse_click_id = "";
    private JButton jButton31 = null;
    
    
    @SuppressWarnings("deprecation")
    private AncestorListener ancestorListener = new AncestorListener() {
        @Override
        public void ancestorAdded(AncestorEvent event) {
           
        }

        @Override
        public void ancestorMoved(AncestorEvent event) {
          
        }

        @Override
        public void ancestorRemoved(AncestorEvent event) {
           
        }
    };

	
	/**
	 * All tab content is built here through initialize(), so constructing the pane already reads
	 * TCConfig, fills the runner table and, when auto-start is set, starts the name service.
	 */
	public TCConfigPane() {
		super();
		initialize();
			
	}
	
	//初始化
	private void initialize() {	
    	this.setSize(new Dimension(641, 389));
		// Tab order here is tab index order: runners 0, run parameters 1, agent service 2.
		this.addTab("测试器管理", getJPanelRunnerInfo());
		this.addTab("运行参数", getJPanel_running_para());
		this.addTab("Agent注册服务", getJPanelAgent());
	}
	
	/**
	 * Builds the runner tab on the first call and caches it; building it also creates resultTable
	 * and loads it, through getJScrollPaneRunnerList.
	 */
	private JPanel getJPanelRunnerInfo() {
        if (jPanelRunnerInfo == null) {
        	
        	// Grid used below: row 0 holds the ID label and field, then the name label and field,
        	// in columns 0 to 3. Row 1 holds the script label, field and browse button, and row 2
        	// the description field spanning columns 1 to 3. Row 3 has add, modify and delete in
        	// columns 0, 1 and 2. Row 4 has the list spanning all four columns; it is the only
        	// cell with weighty, so it takes all spare height.
        	GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        	gridBagConstraints24.gridx = 1;
        	gridBagConstraints24.gridy = 3;
        	GridBagConstraints gridBagConstraints110 = new GridBagConstraints();
        	gridBagConstraints110.gridx = 2;
        	gridBagConstraints110.gridy = 3;
            GridBagConstraints gridBagConstraints151 = new GridBagConstraints();
            gridBagConstraints151.gridx = 0;
            gridBagConstraints151.gridy = 3;
            GridBagConstraints gridBagConstraints131 = new GridBagConstraints();
            gridBagConstraints131.gridx = 1;
            gridBagConstraints131.insets = new Insets(4, 4, 4, 4);
            gridBagConstraints131.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints131.gridy = 3;
            GridBagConstraints gridBagConstraints121 = new GridBagConstraints();
            gridBagConstraints121.gridx = 0;
            gridBagConstraints121.gridy = 3;
            GridBagConstraints gridBagConstraints111 = new GridBagConstraints();
            gridBagConstraints111.fill = GridBagConstraints.BOTH;
            gridBagConstraints111.gridy = 3;
            gridBagConstraints111.weightx = 1.0;
            gridBagConstraints111.weighty = 1.0;
            gridBagConstraints111.gridwidth = 4;
            gridBagConstraints111.gridx = 0;
            GridBagConstraints gridBagConstraints101 = new GridBagConstraints();
            gridBagConstraints101.fill = GridBagConstraints.BOTH;
            gridBagConstraints101.gridy = 4;
            gridBagConstraints101.weightx = 1.0;
            gridBagConstraints101.weighty = 1.0;
            gridBagConstraints101.gridwidth = 4;
            gridBagConstraints101.gridx = 0;
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.fill = GridBagConstraints.BOTH;
            gridBagConstraints8.gridy = 2;
            gridBagConstraints8.weightx = 1.0;
            gridBagConstraints8.gridwidth = 3;
            gridBagConstraints8.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints8.gridx = 1;
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.gridx = 0;
            gridBagConstraints7.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints7.gridy = 2;
            jLabelDesc = new JLabel();
            jLabelDesc.setText("\u6d4b\u8bd5\u5668\u63cf\u8ff0\uff1a");
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 2;
            gridBagConstraints6.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints6.gridy = 1;
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.fill = GridBagConstraints.BOTH;
            gridBagConstraints5.gridy = 1;
            gridBagConstraints5.weightx = 1.0;
            gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints5.gridx = 1;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 0;
            gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints4.gridy = 1;
            jLabelScript = new JLabel();
            jLabelScript.setText("\u6267\u884c\u811a\u672c\uff1a");
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.weightx = 1.0;
            gridBagConstraints3.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints3.gridx = 3;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 2;
            gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints2.gridy = 0;
            jLabelRunnerName = new JLabel();
            jLabelRunnerName.setText("\u6d4b\u8bd5\u53c2\u6570\uff1a");
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.weightx = 1.0;
            gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints1.gridx = 1;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.insets = new Insets(2, 2, 2, 2);
            gridBagConstraints.gridy = 0;
            jLabelRunnerId = new JLabel();
            jLabelRunnerId.setText("\u6d4b\u8bd5\u5668ID\uff1a");
            jPanelRunnerInfo = new JPanel();
            jPanelRunnerInfo.setLayout(new GridBagLayout());
            jPanelRunnerInfo.add(jLabelRunnerId, gridBagConstraints);
            jPanelRunnerInfo.add(getJTextFieldRunnerId(), gridBagConstraints1);
            jPanelRunnerInfo.add(jLabelRunnerName, gridBagConstraints2);
            jPanelRunnerInfo.add(getJTextFieldRunnerName(), gridBagConstraints3);
            jPanelRunnerInfo.add(jLabelScript, gridBagConstraints4);
            jPanelRunnerInfo.add(getJTextFieldScript(), gridBagConstraints5);
            jPanelRunnerInfo.add(getJButtonBrowseScript(), gridBagConstraints6);
            jPanelRunnerInfo.add(jLabelDesc, gridBagConstraints7);
            jPanelRunnerInfo.add(getJTextFieldDesc(), gridBagConstraints8);
            // This call is what builds resultTable and fills it from TCConfig.getRunners().
            jPanelRunnerInfo.add(getJScrollPaneRunnerList(), gridBagConstraints101);
            jPanelRunnerInfo.add(getJButton(), gridBagConstraints24);
            jPanelRunnerInfo.add(getJButton2(), gridBagConstraints110);
            // The add button uses gridBagConstraints121, column 0 of row 3, beside modify and
            // delete.
            jPanelRunnerInfo.add(getJButton31(), gridBagConstraints121);
            
            // Inside the null check, so the listener is added to the tabbed pane only once.
            this.addAncestorListener(ancestorListener);
        }
        return jPanelRunnerInfo;
    }
	
	
	/**
	 * Add handler: the ID field is parsed first, so a blank or non-numeric ID, or one outside the
	 * int range such as 3000000000, throws NumberFormatException before anything reaches TCConfig,
	 * and only the error dialog appears.
	 */
	private JButton getJButton31() {
		if (jButton31 == null) {
			jButton31 = new JButton();
			jButton31.setText("\u6dfb\u52a0");
			jButton31.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {	
				
				try{
				int id = Integer.parseInt(getJTextFieldRunnerId().getText());	
				String name = getJTextFieldRunnerName().getText();
				String script = getJTextFieldScript().getText();
				String desc = getJTextFieldDesc().getText();				
				// The other three fields go in as typed, empty strings included; only the ID is
				// checked.
				Runner r = new Runner(id, name, script, desc);
				TCConfig.addExtRunner(r);
				// Reloads the whole table so the new entry shows in the order
				// TCConfig.getRunners() returns.
				queryResult(resultTable);	
				}catch(NumberFormatException ee){
					JOptionPane.showMessageDialog(null, "ID\u53ea\u80fd\u662f\u6570\u5b57!");
				}
						
				
				}
			});
		}
		return jButton31;
	}
	
	/**
	 * Modify handler: asks for confirmation, then replaces the entry keyed by the last clicked row
	 * with a Runner built from the four fields, so the ID itself can be changed by the edit.
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("\u4fee\u6539");
			jButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
				
				try{
					int flagmessage = JOptionPane.showConfirmDialog(new JDialog(),TCLang.getString("SystemConfig.confupdate"),TCLang.getString("SystemConfig.updateshowMessage"),JOptionPane.YES_NO_OPTION);
					  // 0 is JOptionPane.YES_OPTION; No, or closing the dialog (CLOSED_OPTION,
					  // -1), does nothing.
					  if(flagmessage==0){
					int id = Integer.parseInt(getJTextFieldRunnerId().getText());	
					String name = getJTextFieldRunnerName().getText();
					String script = getJTextFieldScript().getText();
					String desc = getJTextFieldDesc().getText();
					// Parsed after the ID field, so when no row has been clicked the empty string
					// fails here and shows the same ID error dialog even if the ID field is valid.
					int idd = Integer.parseInt(mouse_click_id);					
					Runner r = new Runner(id, name, script, desc);
					// idd keys the old entry and r is its replacement; e.g. after clicking a row
					// whose first column is 5, typing 7 in the ID field and confirming, this calls
					// amendRunner(5, a Runner with id 7).
					TCConfig.amendRunner(idd, r);				
					queryResult(resultTable);	
					}
				}catch(NumberFormatException ee){
					JOptionPane.showMessageDialog(null, "ID\u53ea\u80fd\u662f\u6570\u5b57!");
				}
									
				}
			});
		}
		return jButton;
	}

	/**
	 * Delete handler: confirms, then removes the entry whose key is the first column of the last
	 * clicked row; the text fields are left as they were.
	 */
	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("\u5220\u9664");
			jButton2.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
				try{
				int delsysmessage = JOptionPane.showConfirmDialog(new JDialog(),TCLang.getString("SystemConfig.confdelete"),TCLang.getString("SystemConfig.deleteshowMessage"),JOptionPane.YES_NO_OPTION);	
					
					if(delsysmessage==0){
					// An empty mouse_click_id, meaning no row has been clicked yet, throws here
					// and leads to the catch's dialog.
					int id = Integer.parseInt(mouse_click_id);
					TCConfig.removeRunner(id);
					queryResult(resultTable);
					}				
				}catch(NumberFormatException ee){
					JOptionPane.showMessageDialog(null, "\u60a8\u6ca1\u6709\ufffd\u9009\ufffd\u62e9!");
				}
				
				}
			});
		}
		return jButton2;
	}

	private JTextField getJTextFieldRunnerId() {
        if (jTextFieldRunnerId == null) {
            jTextFieldRunnerId = new JTextField();
        }
        return jTextFieldRunnerId;
    }

    private JTextField getJTextFieldRunnerName() {
        if (jTextFieldRunnerName == null) {
            jTextFieldRunnerName = new JTextField();
        }
        return jTextFieldRunnerName;
    }

    private JTextField getJTextFieldScript() {
        if (jTextFieldScript == null) {
            jTextFieldScript = new JTextField();
        }
        return jTextFieldScript;
    }

    /**
     * Browse handler: copies the absolute path of the chosen file into the script field.
     */
    private JButton getJButtonBrowseScript() {
        if (jButtonBrowseScript == null) {
            jButtonBrowseScript = new JButton();
            jButtonBrowseScript.setText("\u6d4f\u89c8...");
            jButtonBrowseScript.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                   try{
              	   // This frame is never shown; it only serves as the chooser's parent.
              	   JFrame frame=new JFrame ();
             	 //Create a file Chooser
             	 final JFileChooser fDialog=new JFileChooser ();
             	//Show it
             	 fDialog.showOpenDialog(frame);
             	 // Get selected files
             	 File file = fDialog.getSelectedFile();
             	// The dialog's return value is not checked; if no file was selected, file is null,
             	// this line throws NullPointerException, and the empty catch leaves the script
             	// field unchanged.
             	String fname=file.getAbsoluteFile().toString();
             	getJTextFieldScript().setText(fname);  
                		 }catch(Exception e1){
                		 }
                }
            });
        }
        return jButtonBrowseScript;
    }

    private JTextField getJTextFieldDesc() {
        if (jTextFieldDesc == null) {
            jTextFieldDesc = new JTextField();
        }
        return jTextFieldDesc;
    }
    
    
    /**
     * Builds the run-parameter tab. Labels sit in column 0 anchored east and fields in column 1
     * spanning two columns, on rows 0, 1, 3 and 4; GridBagLayout gives the unused row 2 no height.
     * The apply and reset buttons sit on row 5 in columns 1 and 2.
     */
    private JPanel getJPanel_running_para() {
    	if (jPanel_running_para == null) {
    		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
    		gridBagConstraints18.gridx = 2;
    		gridBagConstraints18.gridheight = 2;
    		gridBagConstraints18.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints18.anchor = GridBagConstraints.WEST;
    		gridBagConstraints18.gridy = 5;
    		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
    		gridBagConstraints17.gridx = 1;
    		gridBagConstraints17.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints17.gridy = 5;
    		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
    		gridBagConstraints16.fill = GridBagConstraints.BOTH;
    		gridBagConstraints16.gridy = 4;
    		gridBagConstraints16.weightx = 1.0;
    		gridBagConstraints16.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints16.gridwidth = 2;
    		gridBagConstraints16.gridx = 1;
    		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
    		gridBagConstraints15.gridx = 0;
    		gridBagConstraints15.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints15.anchor = GridBagConstraints.EAST;
    		gridBagConstraints15.gridy = 4;
    		jLabelprosser = new JLabel();
    		jLabelprosser.setText("\u5904\u7406\u5668\u4e2a\u6570");
    		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
    		gridBagConstraints14.fill = GridBagConstraints.BOTH;
    		gridBagConstraints14.gridy = 3;
    		gridBagConstraints14.weightx = 1.0;
    		gridBagConstraints14.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints14.gridwidth = 2;
    		gridBagConstraints14.gridx = 1;
    		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    		gridBagConstraints13.gridx = 0;
    		gridBagConstraints13.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints13.anchor = GridBagConstraints.EAST;
    		gridBagConstraints13.gridy = 3;
    		jLabelrole = new JLabel();
    		jLabelrole.setText("\u6bcf\u4e2a\u89d2\u8272\u6700\u5927\u7528\u6237\u6570");
    		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    		gridBagConstraints12.fill = GridBagConstraints.BOTH;
    		gridBagConstraints12.gridy = 1;
    		gridBagConstraints12.weightx = 1.0;
    		gridBagConstraints12.gridwidth = 2;
    		gridBagConstraints12.gridx = 1;
    		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    		gridBagConstraints11.gridx = 0;
    		gridBagConstraints11.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints11.anchor = GridBagConstraints.EAST;
    		gridBagConstraints11.gridy = 1;
    		jLabel_running_com = new JLabel();
    		jLabel_running_com.setText("\u8fd0\u884c\u7ec4\u4ef6\u6700\u5927\u4e2a\u6570");
    		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
    		gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
    		gridBagConstraints10.gridy = 0;
    		gridBagConstraints10.weightx = 1.0;
    		gridBagConstraints10.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints10.gridwidth = 2;
    		gridBagConstraints10.gridx = 1;
    		
    		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    		gridBagConstraints9.gridx = 0;
    		gridBagConstraints9.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints9.anchor = GridBagConstraints.EAST;
    		gridBagConstraints9.gridy = 0;
    		jLabelMaxIdle =  new JLabel("\u6700\u5927\u7a7a\u95f2\u65f6\u95f4", JLabel.RIGHT);
    		
    		jPanel_running_para = new JPanel();
    		jPanel_running_para.setLayout(new GridBagLayout());
    		jPanel_running_para.add(jLabelMaxIdle, gridBagConstraints9);
    		jPanel_running_para.add(getJTextFieldMax(), gridBagConstraints10);
    		jPanel_running_para.add(jLabel_running_com, gridBagConstraints11);
    		jPanel_running_para.add(getJTextFieldMax_count(), gridBagConstraints12);
    		jPanel_running_para.add(jLabelrole, gridBagConstraints13);
    		jPanel_running_para.add(getJTextFielduser(), gridBagConstraints14);
    		jPanel_running_para.add(jLabelprosser, gridBagConstraints15);
    		jPanel_running_para.add(getJTextFieldpro_count(), gridBagConstraints16);
    		jPanel_running_para.add(getAmend(), gridBagConstraints17);
    		jPanel_running_para.add(getJButton_can(), gridBagConstraints18);
    	}
		return jPanel_running_para;
	}
	

    /**
     * Each of the four parameter fields is filled once from its TCConfig getter when first built;
     * + "" turns the returned value into its text.
     */
    private JTextField getJTextFieldMax() {
    	if (jTextFieldMax == null) {
    		jTextFieldMax = new JTextField();
    		jTextFieldMax.setText(TCConfig.getWLMaxIdle()+"");
    	}
		return jTextFieldMax;
	}
	
    private JTextField getJTextFieldMax_count() {
    	if (jTextFieldMax_count == null) {
    		jTextFieldMax_count = new JTextField();
    		jTextFieldMax_count.setText(TCConfig.getRunMaxComsInQueue()+"");
    	}
		return jTextFieldMax_count;	
	}

    private JTextField getJTextFielduser() {
    	if (jTextFielduser == null) {
    		jTextFielduser = new JTextField();
    		jTextFielduser.setText(TCConfig.getMaxUsesPerRole()+"");
    		
    	}
		return jTextFielduser;
	}

    private JTextField getJTextFieldpro_count() {
    	if (jTextFieldpro_count == null) {
    		jTextFieldpro_count = new JTextField();
    		jTextFieldpro_count.setText(TCConfig.getFinishedComProcessorCount()+"");
    	}
		return jTextFieldpro_count;
	}

	/**
	 * Apply handler: all four fields are parsed before TCConfig.setRunning is called, so one bad
	 * field, e.g. "10a" in the processor count, aborts the whole update and nothing is passed on.
	 */
	private JButton getAmend() {
    	if (amend == null) {
    		amend = new JButton();
    		amend.setText("\u66f4\u6539");
    		amend.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
               
                	try{
                	// Idle is read as a long, so it accepts values past the int range; the other
                	// three must fit in an int.
                	long idle = Long.parseLong(getJTextFieldMax().getText());
                	int con = Integer.parseInt(getJTextFieldMax_count().getText());
                	int user = Integer.parseInt(getJTextFielduser().getText());
                	int pro = Integer.parseInt(getJTextFieldpro_count().getText());
                	TCConfig.setRunning(idle, con, user, pro);
                	}catch(NumberFormatException ee){
					JOptionPane.showMessageDialog(null, "\u8f93\u5165\u53ea\u80fd\u662f\u6570\u5b57!");
					}
                 }    
            });
    		
    	}
		return amend;
	}

	/**
	 * Reset handler: overwrites all four fields with the current TCConfig values, discarding edits
	 * that were not applied.
	 */
	private JButton getJButton_can() {
    	if (jButton_can == null) {
    		jButton_can = new JButton();
    		jButton_can.setText("\u53d6\u6d88");
    		jButton_can.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    		jButton_can.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                	getJTextFieldMax().setText(TCConfig.getWLMaxIdle()+"");
                	getJTextFieldMax_count().setText(TCConfig.getRunMaxComsInQueue()+"");
                	getJTextFielduser().setText(TCConfig.getMaxUsesPerRole()+"");
                	getJTextFieldpro_count().setText(TCConfig.getFinishedComProcessorCount()+"");
                 }    
            });
    		
    	}
		return jButton_can;
	}
	
	@SuppressWarnings("deprecation")
    private JPanel getJPanelAgent() {
    	if (jPanelAgent == null) {
    		GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
    		gridBagConstraints25.gridx = 2;
    		gridBagConstraints25.fill = GridBagConstraints.BOTH;
    		gridBagConstraints25.gridy = 0;
    		jLabelZhuantai = new JLabel();
    		
    		GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
    		gridBagConstraints23.gridx = 2;
    		gridBagConstraints23.gridwidth = 2;
    		gridBagConstraints23.fill = GridBagConstraints.BOTH;
    		gridBagConstraints23.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints23.gridy = 6;
    		jLabelrrr = new JLabel();
    		jLabelrrr.setText("\u968ftestcenter\u4e00\u8d77\u542f\u52a8");
    		GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
    		gridBagConstraints22.gridx = 0;
    		gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
    		gridBagConstraints22.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints22.anchor = GridBagConstraints.EAST;
    		gridBagConstraints22.gridy = 6;
    		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
    		gridBagConstraints21.gridx = 2;
    		gridBagConstraints21.gridheight = 2;
    		gridBagConstraints21.fill = GridBagConstraints.VERTICAL;
    		gridBagConstraints21.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints21.gridy = 4;
    		GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
    		gridBagConstraints20.gridx = 0;
    		gridBagConstraints20.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints20.gridy = 4;
    		GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
    		gridBagConstraints19.gridx = 0;
    		gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
    		gridBagConstraints19.insets = new Insets(2, 2, 2, 2);
    		gridBagConstraints19.gridy = 0;
    		jLabelAgent_status = new JLabel();
    		jLabelAgent_status.setText("\u76ee\u524dAgent\u6ce8\u518c\u670d\u52a1\u7684\u72b6\u6001\uff1a");
    		jPanelAgent = new JPanel();
    		jPanelAgent.setLayout(new GridBagLayout());
    		jPanelAgent.add(getJCheckBoxee(), gridBagConstraints22);
    		jPanelAgent.add(jLabelAgent_status, gridBagConstraints19);
    		jPanelAgent.add(getJButtonstart(), gridBagConstraints20);
    		jPanelAgent.add(getJButtonstop(), gridBagConstraints21);
    		jPanelAgent.add(jLabelrrr, gridBagConstraints23);
    		jPanelAgent.add(jLabelZhuantai, gridBagConstraints25);
    		// Bold italic 14-point Dialog font for the status text.
    		jLabelZhuantai.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
    		jLabelZhuantai.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
    		
    		// The colour comes from the getTnameserv() string: green only for exactly "running",
    		// red for "stop" or anything else.
    		String status= TCConfig.getTnameserv();
    		if (status.equals("running")){
    			jLabelZhuantai.setForeground(Color.green);
    		}
    		else{
    			jLabelZhuantai.setForeground(Color.red);
    		}
    		
	    		if(!status.equals("stop") && !status.equals("running")){
	    		status = "\u672a\u77e5";
	    		}
	    	// The final text is chosen from isTnameserv_Running() alone, one of two fixed strings,
	    	// while the colour above came from getTnameserv().
	    	if(!TCConfig.isTnameserv_Running()){
	    		status="\u5df2\u7ecf\u505c\u6b62"; 
	    	}
	    	else {
	    		status="\u6b63\u5728\u8fd0\u884c";
	    	}
	    	jLabelZhuantai.setText(status);
    	}
    	return jPanelAgent;
    }
    
    /**
     * Start button, disabled at creation when getTnameserv() already reports "running".
     */
    private JButton getJButtonstart() {
    	if (jButtonstart == null) {
    		jButtonstart = new JButton();
    		jButtonstart.setText("\u542f\u52a8\u670d\u52a1");
    		
    		if(TCConfig.getTnameserv().equals("running"))
    			jButtonstart.setEnabled(false);
    		
    		   jButtonstart.addActionListener(new java.awt.event.ActionListener() { 
    		    public void actionPerformed(java.awt.event.ActionEvent e) {   
    		    	// Asks TCConfig to start the service, then reads the state back rather than
    		    	// assuming success.
    		    	TCConfig.setTnameserv(true);
    		    	String status=TCConfig.getTnameserv();
    		    	// Trace: "stop" leaves both buttons as they are and shows the stopped text;
    		    	// "running" or any other value falls to the else branch, which disables start,
    		    	// enables stop and shows the running text.
    		    	if(!status.equals("running") &&  !status.equals("stop"))status = "\u672a\u77e5";
    		    	if(status.equals("stop"))status = "\u5df2\u7ecf\u505c\u6b62";
    		    	else {
    		    		// jButtonstop is read from the field; getJPanelAgent builds it right after
    		    		// this button, so it exists before any click arrives.
    		    		jButtonstart.setEnabled(false); 
    		    		jButtonstop.setEnabled(true);
    		    		status = "\u6b63\u5728\u8fd0\u884c";
    		    		}
    		    	 jLabelZhuantai.setText(status);
    		    	 // Green is set whatever state was read back.
    		    	 jLabelZhuantai.setForeground(Color.green);
    		    	} 
    		   }); 
    		}  
    	return jButtonstart;
    }

	/**
	 * Stop button, disabled at creation only when getTnameserv() reports "stop"; any other value
	 * leaves it enabled, so with an unexpected state both buttons start enabled.
	 */
	private JButton getJButtonstop() {
		if (jButtonstop == null) {
			jButtonstop = new JButton();
	    	jButtonstop.setText("\u505c\u6b62\u670d\u52a1");
	    	
	    	if(TCConfig.getTnameserv().equals("stop"))
    			jButtonstop.setEnabled(false);
	    	
	    	jButtonstop.addActionListener(new java.awt.event.ActionListener() { 
	    		public void actionPerformed(java.awt.event.ActionEvent e) {   
	    			TCConfig.setTnameserv(false);
	    			// The buttons are toggled before the state is read back, so start is
	    			// re-enabled whatever the service then reports.
	    			jButtonstart.setEnabled(true);
	    			jButtonstop.setEnabled(false);
	    			String status= TCConfig.getTnameserv();
	    			if(!status.equals("running") &&  !status.equals("stop"))status = "\u672a\u77e5";
			    	// "stop" shows the stopped text, while "running" and any other value show the
			    	// running text; the colour below is always red.
			    	if(status.equals("stop"))status = "\u5df2\u7ecf\u505c\u6b62";
			    	else {
			    		status = "\u6b63\u5728\u8fd0\u884c";
			    		}
			    	 jLabelZhuantai.setText(status);
			    	 jLabelZhuantai.setForeground(Color.red);
	    	     } 
	    	    }); 
			}
		return jButtonstop;
	}

	/**
	 * Checkbox built checked when TCConfig.getAuto() equals "yes"; in that case it also calls
	 * startup_tnameserv() at once, so building the agent tab starts the service.
	 */
	private JCheckBox getJCheckBoxee() {
    	if (jCheckBoxee == null) {
    		jCheckBoxee = new JCheckBox();
    		jCheckBoxee.setSelected(TCConfig.getAuto().equals("yes"));
    		boolean b = jCheckBoxee.isSelected();
    		if(b)
    			TCConfig.startup_tnameserv();
    		jCheckBoxee.addActionListener(new java.awt.event.ActionListener(){
    			public void actionPerformed(java.awt.event.ActionEvent e){ 
    				// Only stores the auto-start choice; toggling does not start or stop the
    				// service now.
    				TCConfig.setAuto(jCheckBoxee.isSelected());	
    		}
    		}
    	);
    		}
    	return jCheckBoxee;
    }

    private JScrollPane getJScrollPaneRunnerList() {
        if (jScrollPaneRunnerList == null) {
            jScrollPaneRunnerList = new JScrollPane(getJTableRunnerList());
            // setViewportView replaces the constructor's view, so this pane shows the inner scroll
            // pane from getJScrollPane, which holds resultTable.
            jScrollPaneRunnerList.setViewportView(getJScrollPane());
        }
        return jScrollPaneRunnerList;
    }

    private JTable getJTableRunnerList() {
        if (jTableRunnerList == null) {
            jTableRunnerList = new JTable();
        }
        return jTableRunnerList;
    }
    
    /**
     * Builds resultTable, fills it and attaches the row-click listener. The table is created
     * outside the null check, so each call makes a new one; getJScrollPaneRunnerList calls this
     * only in its one-time setup.
     */
    private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
		}
		resultTable = new JTable();
		// Four columns, matching the four values queryResult adds per runner.
		resultTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]{},
				new String[]{
						"ID", "\u6d4b\u8bd5\u5668\u540d", "\u8d44\u6e90\u811a\u672c", "\u63cf\u8ff0"
				}
				){
					Class[] types = new Class[]{
                            java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
                    };
                    // All false, so no cell can be edited in place; changes go through the text
                    // fields and buttons.
                    boolean[] canEdit = new boolean[]{
                            false,false,false,false
                    };

                	@Override
                    public Class getColumnClass(int columnIndex) {
                        // columnIndex runs 0 to 3 for this four-column model.
                        return types[columnIndex];
                    }
                	
                	@Override
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return canEdit[columnIndex];
                    }
				});
		resultTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		jScrollPane.setViewportView(resultTable);

		queryResult(resultTable);
		
		resultTable.addMouseListener(new MouseAdapter(){			
            @Override
			public void mouseClicked(MouseEvent e){
            	
            	  // rowAtPoint gives a view row, used directly as a model row; no row sorter is
            	  // set, so the two match.
            	  int row = resultTable.rowAtPoint(e.getPoint());
            	  // Column 0 holds Runner.getType() as text, put there by queryResult, so that
            	  // value is what modify and delete use as the key.
            	  mouse_click_id =resultTable.getValueAt(row, 0).toString();
            	  getJTextFieldRunnerId().setText(resultTable.getValueAt(row, 0).toString());
            	  getJTextFieldRunnerName().setText(resultTable.getValueAt(row, 1).toString());
            	  getJTextFieldScript().setText(resultTable.getValueAt(row, 2).toString());
            	  getJTextFieldDesc().setText(resultTable.getValueAt(row, 3).toString());
            	
			}
		});
		
		return jScrollPane;
	}
    
    /**
     * Empties the model and refills it from TCConfig.getRunners(), one row per Runner in list
     * order.
     */
    private void queryResult(JTable resultTable) {
    	
    	Vector tem = new Vector(1,1);	
	    DefaultTableModel tModel = (DefaultTableModel) resultTable.getModel();
	    int rn = tModel.getRowCount();
	    // Removing index 0 rn times empties the model because rows shift up: with 3 rows,
	    // removeRow(0) runs three times and the count goes 3, 2, 1, 0.
	    for (int j = 0; j < rn; j++) {
		tModel.removeRow(0);
	    }
	    
	    //测试器列表
	    List l = TCConfig.getRunners();
	    for (int i = 0; i < l.size(); i++) {
	    	// Each element is cast to Runner, so a list holding anything else throws
	    	// ClassCastException and ends the refill partway.
	    	Runner r = (Runner) l.get(i);
	    	String[] rowData = new String[4];
	    	tem = new Vector(1,1);
	    	// + "" turns a null getter result into the text "null", so the click handler's
	    	// toString() calls never meet a null cell.
	    	tem.add(r.getType() + "");
	    	tem.add(r.getName() + "");
	    	tem.add(r.getResScript() + "");
	    	tem.add(r.getDesc() + "");
	    	tModel.addRow(tem);			
	    }
	   
    }

	/**
	 * Launcher: picks the system look and feel, loads the configuration, then shows the pane in a
	 * frame.
	 */
	public static void main(String[] args) {
		 try {
	            // A look-and-feel failure is ignored and the default one stays.
	            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	        } catch (Exception e) {
	        }
		// 先载入运行设置（参数给出 tc_runner.xml 的路径，缺省为 web 应用目录下的那份），改动写回同一文件
		DAOXMLTCConfig.load(args.length > 0 ? args[0] : "WEB-INF/testcenterConfig/tc_runner.xml");
		// Must come after load, since constructing the pane reads TCConfig for every tab.
		TCConfigPane tabPane = new TCConfigPane();

    	final JFrame frame = new JFrame("\u542f\u52a8\u754c\u9762");

    	// Closing the frame ends the JVM.
    	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	frame.setVisible(true);
    	frame.setContentPane(tabPane);
    	// pack() after setContentPane sizes the already visible frame to the pane's preferred
    	// size.
    	frame.pack();

	}

}
