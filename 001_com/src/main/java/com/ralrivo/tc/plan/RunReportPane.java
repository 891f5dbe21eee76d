/*
 * Builds a read-only report panel for one recorded run: a header of fixed-position text fields
 * sits above a two-tab pane that holds a statistics panel and a tree table of per-set run state.
 * setRunEnvInfo fills everything. It clones the run's test set, copies the header values, maps the
 * run state onto the clone's root state and has the runtime DAO fill per-node run state. It then
 * installs the clone as the tree-table model root and forwards the same info to the statistics
 * panel. Components are built lazily by getters, and the constructor's initialize creates the tree
 * table before setRunEnvInfo uses its field directly. createDialog wraps the panel in a modal
 * dialog owned by the parent's window.
 */
package com.ralrivo.tc.plan;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.SetLogModel;
import com.ralrivo.tc.runner.RunStateTreeCellRenderer;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;
import com.lormeria.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class RunReportPane extends JPanel
{

    private JPanel jPanelBasicInfo = null;

    private JLabel jLabelTime = null;

    private JTextField jTextFieldTime = null;

    private JLabel jLabelPlanName = null;

    private JTextField jTextFieldRunName = null;

    private JLabel jLabelUser = null;

    private JTextField jTextFieldUser = null;

    private JLabel jLabelRunName = null;

    private JTextField jTextFieldVersion = null;

    private JLabel jLabelDescription = null;

    private JTextField jTextFieldDescription = null;

    private JScrollPane jScrollPaneSetLog = null;

    /**
     * Read directly, not through its getter, by setRunEnvInfo and the mouse handler; it is
     * non-null from the constructor onward because initialize reaches getJXTreeTableSetLog through
     * the tab pane.
     */
    JXTreeTable         jXTreeTableSetLog = null;


    /**
     * The clone currently shown as the tree root; setRunEnvInfo(null) resets it to null.
     */
    private TestSet   set         = null;

    private TestSet   testSet     = null;
    /**
     * Single model shared by the tree table for the panel's lifetime; setRunEnvInfo swaps only its
     * root, so column setup done once in getJXTreeTableSetLog stays valid.
     */
    SetLogModel           setLogModel  = new SetLogModel();
    private JTabbedPane   jTabbedPane  = null;

    private RunStatisticsPane runStatisticsPane = null;

    /**
     * Formats the run start time shown in the header; one instance is reused, and SimpleDateFormat
     * is not thread-safe, so it should only be used from the event thread.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

    /**
     * Holds the most recent dialog from createDialog; each call replaces it.
     */
    private JDialog dialog;

    /**
     * Obtained once when the panel is constructed and reused by every setRunEnvInfo call.
     */
    private IRuntimeDAO rtDao = DSDAOFactory.getInstance().getRuntimeDAO();

    public RunReportPane()
    {
        super();
        initialize();
    }

    public void initialize()
    {

        this.setLayout(new BorderLayout());
        this.add(getJPanelBasicInfo(), java.awt.BorderLayout.NORTH);
        this.add(getJTabbedPane(), java.awt.BorderLayout.CENTER);

    }

    /**
     * Uses a null layout, so each child appears only where its setLocation/setSize put it; labels
     * sit in columns x=10 and x=235 and fields in columns x=90 and x=320, on rows y=10, 40 and 70.
     * The 360x100 preferred size is what BorderLayout.NORTH uses for the header height.
     */
    private JPanel getJPanelBasicInfo()
    {
        if (jPanelBasicInfo == null)
        {
            jLabelPlanName = new JLabel();
            jLabelPlanName.setPreferredSize(new Dimension(70, 22));
            jLabelPlanName.setLocation(new Point(10, 10));
            jLabelPlanName.setSize(new Dimension(70, 22));
            jLabelPlanName.setText("\u8ba1\u5212\u540d\u79f0\uff1a");
            jLabelRunName = new JLabel();
            jLabelRunName.setText("\u8fd0\u884c\u540d\u79f0\uff1a");
            jLabelRunName.setSize(new Dimension(100, 22));
            jLabelRunName.setPreferredSize(new Dimension(100, 22));
            jLabelRunName.setLocation(new Point(235, 10));
            jLabelUser = new JLabel();
            jLabelUser.setText("\u8fd0\u884c\u4eba\uff1a");
            jLabelUser.setSize(new Dimension(70, 22));
            jLabelUser.setPreferredSize(new Dimension(70, 22));
            jLabelUser.setLocation(new Point(10, 40));
            jLabelTime = new JLabel();
            jLabelTime.setPreferredSize(new Dimension(100, 22));
            jLabelTime.setLocation(new Point(235, 40));
            jLabelTime.setSize(new Dimension(100, 22));
            jLabelTime.setText("\u8fd0\u884c\u65e5\u671f\uff1a");
            jLabelDescription = new JLabel();
            jLabelDescription.setText("\u63cf\u8ff0:");
            jLabelDescription.setLocation(new Point(10, 70));
            jLabelDescription.setPreferredSize(new Dimension(70, 22));
            jLabelDescription.setSize(new Dimension(70, 22));
            jPanelBasicInfo = new JPanel();
            jPanelBasicInfo.setLayout(null);
            jPanelBasicInfo.setPreferredSize(new Dimension(360, 100));
            jPanelBasicInfo.add(jLabelTime, null);
            jPanelBasicInfo.add(getJTextFieldTime(), null);
            jPanelBasicInfo.add(jLabelPlanName, null);
            jPanelBasicInfo.add(getJTextFieldPlanName(), null);
            jPanelBasicInfo.add(jLabelUser, null);
            jPanelBasicInfo.add(getJTextFieldUser(), null);
            jPanelBasicInfo.add(jLabelRunName, null);
            jPanelBasicInfo.add(getJTextFieldRunName(), null);
            jPanelBasicInfo.add(jLabelDescription, null);
            jPanelBasicInfo.add(getJTextFieldDescription(), null);
        }
        return jPanelBasicInfo;
    }

    private JTextField getJTextFieldTime()
    {
        if (jTextFieldTime == null)
        {
            jTextFieldTime = new JTextField();
            jTextFieldTime.setEditable(false);
            jTextFieldTime.setSize(new Dimension(140, 22));
            jTextFieldTime.setPreferredSize(new Dimension(140, 22));
            jTextFieldTime.setLocation(new Point(320, 40));
        }
        return jTextFieldTime;
    }

    /**
     * Despite the getter name, it creates and returns jTextFieldRunName at (90,10), next to
     * jLabelPlanName; setRunEnvInfo writes the set name into it.
     */
    private JTextField getJTextFieldPlanName()
    {
        if (jTextFieldRunName == null)
        {
            jTextFieldRunName = new JTextField();
            jTextFieldRunName.setEditable(false);
            jTextFieldRunName.setSize(new Dimension(100, 22));
            jTextFieldRunName.setPreferredSize(new Dimension(100, 22));
            jTextFieldRunName.setLocation(new Point(90, 10));
        }
        return jTextFieldRunName;
    }

    private JTextField getJTextFieldUser()
    {
        if (jTextFieldUser == null)
        {
            jTextFieldUser = new JTextField();
            jTextFieldUser.setPreferredSize(new Dimension(100, 22));
            jTextFieldUser.setSize(new Dimension(100, 22));
            jTextFieldUser.setEditable(false);
            jTextFieldUser.setLocation(new Point(90, 40));
        }
        return jTextFieldUser;
    }

    /**
     * Creates and returns jTextFieldVersion at (320,10), next to jLabelRunName; setRunEnvInfo
     * writes rei.getRunName() into it.
     */
    private JTextField getJTextFieldRunName()
    {
        if (jTextFieldVersion == null)
        {
            jTextFieldVersion = new JTextField();
            jTextFieldVersion.setLocation(new Point(320, 10));
            jTextFieldVersion.setPreferredSize(new Dimension(120, 22));
            jTextFieldVersion.setEditable(false);
            jTextFieldVersion.setSize(new Dimension(120, 22));
        }
        return jTextFieldVersion;
    }

    /**
     * Only setSize is applied here, which is enough under the header's null layout; at width 372
     * it spans x=90 to x=462, the full header row.
     */
    private JTextField getJTextFieldDescription()
    {
        if (jTextFieldDescription == null)
        {
            jTextFieldDescription = new JTextField();
            jTextFieldDescription.setEditable(false);
            jTextFieldDescription.setLocation(new Point(90, 70));
            jTextFieldDescription.setSize(new Dimension(372, 22));
        }
        return jTextFieldDescription;
    }

    private JScrollPane getJScrollPaneSetLog()
    {
        if (jScrollPaneSetLog == null)
        {
            jScrollPaneSetLog = new JScrollPane();
            jScrollPaneSetLog.setViewportView(getJXTreeTableSetLog());
        }
        return jScrollPaneSetLog;
    }

    private JXTreeTable getJXTreeTableSetLog()
    {
        if (jXTreeTableSetLog == null)
        {
            jXTreeTableSetLog = new JXTreeTable();
            // With SINGLE_SELECTION, the addRowSelectionInterval call in the mouse handler
            // replaces any earlier selection rather than extending it.
            jXTreeTableSetLog.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            jXTreeTableSetLog.setTreeCellRenderer(new RunStateTreeCellRenderer());
            jXTreeTableSetLog.setRootVisible(false);
            // The model must be installed before the getColumn calls below, since the columns are
            // created from it; getColumn looks columns up by header text, so the model must report
            // exactly these TCLang strings or JTable throws IllegalArgumentException.
            jXTreeTableSetLog.setTreeTableModel(setLogModel);
            DefaultTableCellRenderer numberRenderer = new DefaultTableCellRenderer();
            numberRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            jXTreeTableSetLog.getColumn(TCLang.getString("TestCase.Name")).setPreferredWidth(150);
            jXTreeTableSetLog.getColumn(TCLang.getString("Run.State.Total")).setCellRenderer(numberRenderer);
            jXTreeTableSetLog.getColumn(TCLang.getString("Run.State.ReadyCount")).setCellRenderer(numberRenderer);
            jXTreeTableSetLog.getColumn(TCLang.getString("Run.State.SuccessCount")).setCellRenderer(numberRenderer);
            jXTreeTableSetLog.getColumn(TCLang.getString("Run.State.FailedCount")).setCellRenderer(numberRenderer);
            jXTreeTableSetLog.getColumn(TCLang.getString("Run.State.CheckFailedCount")).setCellRenderer(numberRenderer);

            // This preferred viewport size, not the row count, drives how large createDialog's
            // pack makes the dialog.
            jXTreeTableSetLog.setPreferredScrollableViewportSize(new Dimension(680, 300));
            jXTreeTableSetLog.addMouseListener(new MouseListener(){

                public void mouseClicked(MouseEvent e)
                {
                    int cn = e.getButton();
                    
                    // Only single right-clicks are handled; a double click or any other button
                    // returns before the selection changes.
                    if(e.getClickCount() > 1)
                    {
                        return;
                    }

                    if (e.getButton() != MouseEvent.BUTTON3)
                    {
                        return;
                    }

                    int x = e.getX();
                    int y = e.getY();
                    Point point = e.getPoint();
                    // rowAtPoint gives -1 below the last row; the selection is then left alone and
                    // getPathForRow(-1) yields null, which ends the handler at the path check.
                    int i = jXTreeTableSetLog.rowAtPoint(point);

                    if (i >= 0)
                    {
                        jXTreeTableSetLog.addRowSelectionInterval(i, i);
                    }

                    TreePath path = jXTreeTableSetLog.getPathForRow(i);

                    if (path == null)
                    {
                        return;
                    }

                    // Every node the model exposes is cast to AbstractCase, so a node of another
                    // class would throw ClassCastException here.
                    AbstractCase ac = (AbstractCase) path.getLastPathComponent();

                    // Type 0 nodes are treated as TestSet and passed to showCaseLogPane; type 1
                    // and any other type do nothing.
                    switch (ac.getType())
                    {

                        case 0:
                        {

                            showCaseLogPane((TestSet) ac);

                            break;
                        }

                        case 1:
                        {
                            break;
                        }
                    }
                }

                public void mousePressed(MouseEvent e)
                {

                }

                public void mouseReleased(MouseEvent e)
                {

                }

                public void mouseEntered(MouseEvent e)
                {

                }

                public void mouseExited(MouseEvent e)
                {

                }
            });
        }
        return jXTreeTableSetLog;
    }


    /**
     * Any exception, such as one from clone or the DAO, is printed and the remaining steps are
     * skipped, so the tree can keep its previous root and the statistics tab can keep old counts.
     */
    public void setRunEnvInfo(RunEnvInfo rei)
    {
        try
        {
            if (rei == null)
            {

                getJTextFieldDescription().setText("");
                getJTextFieldPlanName().setText("");
                getJTextFieldTime().setText("");
                getJTextFieldUser().setText("");
                getJTextFieldRunName().setText("");
                
                // An empty TestSet root with the root hidden leaves the tree blank without giving
                // the model a null root.
                setLogModel.setRoot(new TestSet());
                jXTreeTableSetLog.setRootVisible(false);
                set = null;
            }
            else
            {
                // Every change below (state, group, run name, filled run state) is made on the
                // clone, not on the object returned by rei.getTestSet().
                set = (TestSet) rei.getTestSet().clone();
                
                getJTextFieldDescription().setText(rei.getDescription());
                getJTextFieldPlanName().setText(set.getName());
                SimpleDateFormat initFormatter = new SimpleDateFormat();
                getJTextFieldTime().setText(simpleDateFormat.format(rei.getStart()));
                getJTextFieldUser().setText(rei.getRunner());
                getJTextFieldRunName().setText(rei.getRunName());

                // map the run state onto the root set's display state
                if (rei.getState() == 3)
                {
                    // Worked mapping: a run state of 3 gives root state 2, a run state of 4 gives
                    // 3, and any other value, for example 1, gives 0.
                    set.setState(2);
                }
                else
                    if (rei.getState() == 4)
                    {
                        set.setState(3);
                    }
                    else
                    {
                        set.setState(0);
                    }

                // Group and run name are set before fillSetRunState, and filling happens before
                // setRoot, so the tree first appears with the states already filled in.
                set.setGroup(null);
                set.setRunName(rei.getRuntimeDB());
                rtDao.fillSetRunState(set.getTableName(), set, 1);
                setLogModel.setRoot(set);
                // The root is shown only when a real run set is loaded, in contrast to the hidden
                // empty root in the null branch.
                jXTreeTableSetLog.setRootVisible(true);
            }
            // Reached in both branches, so a null rei also clears the statistics tab.
            getRunStatisticsPane().setRunEnvInfo(rei);

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

    }

    private void showCaseLogPane(TestSet tcase)
    {



    }

    public void caseFinished(AbstractCase tcase)
    {

        

    }

    public void caseStarted(AbstractCase tcase)
    {

        

    }


    public void runnerStarted()
    {

        

    }

    public void actionPerformed(Object source, Object[] args)
    {

        

    }


    /**
     * The statistics tab is added first, so it is the one selected when the pane is first shown.
     */
    private JTabbedPane getJTabbedPane()
    {
        if (jTabbedPane == null)
        {
            jTabbedPane = new JTabbedPane();
            jTabbedPane.add("\u7edf\u8ba1\u4fe1\u606f", getRunStatisticsPane());
            jTabbedPane.add("\u6267\u884c\u65e5\u5fd7", getJScrollPaneSetLog());


        }
        return jTabbedPane;
    }

    /**
     * Lazily created so the tab pane and setRunEnvInfo reach the same instance.
     */
    private RunStatisticsPane getRunStatisticsPane()
    {
        if (runStatisticsPane == null)
        {
            runStatisticsPane = new RunStatisticsPane();
        }
        return runStatisticsPane;
    }



    /**
     * The dialog is only built and configured here; the caller must make it visible, and because
     * it is modal that call blocks until it closes.
     */
    public JDialog createDialog(Component parentComponent, String title)
    {
        Window w = WindowUtils.findWindow(parentComponent);
        // A null or non-Frame, non-Dialog window fails both instanceof tests and gives an
        // ownerless dialog.
        if (w instanceof Frame)
        {
            dialog = new JDialog((Frame) w);
        }
        else
            if (w instanceof Dialog)
            {
                dialog = new JDialog((Dialog) w);
            }
            else
            {
                dialog = new JDialog((Frame) null);
            }
        dialog.setTitle(title);
        // Swing removes the panel from any earlier parent when it is added, so one panel can only
        // be shown in the latest dialog.
        dialog.getContentPane().add(this);
        dialog.pack();
        // With a null window, setLocationRelativeTo centres the dialog on the screen.
        dialog.setLocationRelativeTo(w);
        dialog.setModal(true);

        return dialog;
    }

}
