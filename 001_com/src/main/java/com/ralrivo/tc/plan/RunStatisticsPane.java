/*
 * Shows twelve read-only counters for one run, grouped into case, check-point and component
 * sections, each with a header label, a row of labels and a row of text fields. setRunEnvInfo asks
 * the runtime DAO for a RunStatistics object and writes each count into its field as decimal text,
 * while a null run info clears every field instead. Fields are created lazily by getters, so
 * initialize, clearData, setEditable and setRunEnvInfo all work on the same instances.
 * RunReportPane forwards its run info here each time it loads or clears a run.
 */
package com.ralrivo.tc.plan;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IRuntimeDAO;
import com.ralrivo.tc.tester.RunEnvInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class RunStatisticsPane extends JPanel
{
    private Logger       logger               = Logger.getLogger( RunStatisticsPane.class );

    private JTextField   jTextFieldCaseTotal  = null;
    private JTextField   jTextFieldCaseReady      = null;
    private JTextField   jTextFieldCaseSuccess    = null;
    private JTextField   jTextFieldCaseFailed     = null;
    private JTextField   jTextFieldCaseCheckFailed= null;

    private JTextField   jTextFieldCheckTotal = null;
    private JTextField   jTextFieldCheckSuccess = null;
    private JTextField   jTextFieldCheckFailed  = null;

    private JTextField   jTextFieldComTotal     = null;
    private JTextField   jTextFieldComReady     = null;
    private JTextField   jTextFieldComSuccess   = null;
    private JTextField   jTextFieldComFailed    = null;

    /**
     * Stores the last info passed to setRunEnvInfo, including null.
     */
    private RunEnvInfo    rei                  = null;
    /**
     * Holds the counts from the most recent successful DAO call.
     */
    private RunStatistics runStatistics        = null;

    /**
     * Obtained once at construction and reused for every statistics query.
     */
    private IRuntimeDAO   rtDao = DSDAOFactory.getInstance().getRuntimeDAO();

    public RunStatisticsPane()
    {
        super();
        initialize();
    }

    public void initialize()
    {
        // Layout rows: 0 to 2 hold the case section (header, labels, fields), 3 to 5 the
        // check-point section and 6 to 8 the component section; in each section a label and its
        // field share a column index, e.g. jLabelCaseFailed at (3,1) above its field at (3,2).
        JLabel jLabelCaseStatistic = new JLabel( "\u7528\u4f8b\u7edf\u8ba1\u6570\u636e" );
        JLabel jLabelCaseTotal = new JLabel( "\u603b\u7528\u4f8b\u4e2a\u6570" );
        JLabel jLabelCaseReady = new JLabel( "\u672a\u6267\u884c\u4e2a\u6570" );
        JLabel jLabelCaseSuccess = new JLabel( "\u6210\u529f\u4e2a\u6570" );
        JLabel jLabelCaseFailed = new JLabel( "\u5931\u8d25\u4e2a\u6570" );
        JLabel jLabelCaseChkFailed = new JLabel( "\u6821\u9a8c\u5931\u8d25\u4e2a\u6570" );

        JLabel jLabelCheckStatistic = new JLabel( "\u6821\u9a8c\u70b9\u7edf\u8ba1\u6570\u91cf" );
        JLabel jLabelCheckTotal  = new JLabel( "\u603b\u6821\u9a8c\u70b9\u4e2a\u6570" );
        JLabel jLabelCheckSuccess= new JLabel( "\u6821\u9a8c\u70b9\u6210\u529f\u4e2a\u6570" );
        JLabel jLabelCheckFailed = new JLabel( "\u6821\u9a8c\u70b9\u5931\u8d25\u4e2a\u6570" );

        JLabel jLabelComStatistic = new JLabel( "\u7ec4\u4ef6\u7edf\u8ba1\u6570\u636e" );
        JLabel jLabelComTotal   = new JLabel( "\u603b\u7ec4\u4ef6\u4e2a\u6570" );
        JLabel jLabelComReady   = new JLabel( "\u672a\u6267\u884c\u7ec4\u4ef6\u4e2a\u6570" );
        JLabel jLabelComSuccess = new JLabel( "\u6210\u529f\u4e2a\u6570" );
        JLabel jLabelComFailed  = new JLabel( "\u5931\u8d25\u4e2a\u6570" );
        this.setLayout( new GridBagLayout() );

        // Every call passes width 1 and fill 1; fill 1 equals GridBagConstraints.BOTH, so each
        // cell's component stretches to fill its cell.
        this.add( jLabelCaseStatistic, getGBC( 0, 0, 1, 1 ) );
        this.add( jLabelCaseTotal, getGBC( 0, 1, 1, 1 ) );
        this.add( jLabelCaseReady, getGBC( 1, 1, 1, 1 ) );
        this.add(jLabelCaseSuccess, getGBC(2, 1, 1, 1));
        this.add(jLabelCaseFailed, getGBC( 3, 1, 1, 1 ) );
        this.add(jLabelCaseChkFailed,getGBC(4,1,1,1));

        this.add(getJTextFieldCaseTotal(), getGBC(0, 2, 1, 1));
        this.add(getJTextFieldCaseReady(), getGBC(1, 2, 1, 1));
        this.add(getJTextFieldCaseSuccess(), getGBC(2, 2, 1, 1));
        this.add(getJTextFieldCaseFailed(), getGBC(3, 2, 1, 1));
        this.add(getJTextFieldCaseCheckFailed(),getGBC(4,2,1,1));


        this.add(  jLabelCheckStatistic, getGBC( 0, 3, 1, 1) );
        this.add(  jLabelCheckTotal, getGBC( 0, 4, 1, 1) );
        this.add(  jLabelCheckSuccess, getGBC(1, 4, 1, 1) );
        this.add( jLabelCheckFailed, getGBC( 2, 4, 1, 1 ) );

        this.add(getJTextFieldCheckTotal(), getGBC(0, 5, 1, 1 ) );
        this.add(this.getJTextFieldCheckSuccess(), getGBC(1, 5, 1, 1) );
        this.add(this.getJTextFieldCheckFailed(), getGBC(2, 5, 1, 1) );

        this.add(  jLabelComStatistic, getGBC( 0, 6, 1, 1) );
        this.add(  jLabelComTotal, getGBC( 0, 7, 1, 1) );
        this.add(  jLabelComReady  , getGBC( 1, 7, 1, 1 ) );
        this.add(  jLabelComSuccess, getGBC( 2, 7, 1, 1) );
        this.add(  jLabelComFailed,  getGBC( 3, 7, 1, 1)  );

        this.add(getJTextFieldComTotal(),      getGBC( 0, 8, 1, 1 ) );
        this.add(getJTextFieldComReady(),    getGBC( 1, 8, 1, 1 ) );
        this.add(getJTextFieldComSuccess(), getGBC(2, 8, 1, 1));
        this.add(getJTextFieldComFailed(), getGBC(3, 8, 1, 1));

        // Runs last because setEditable goes through the getters and must reach the fields added
        // above, so the counters are read-only from construction on.
        this.setEditable( false );
    }

    private JTextField getJTextFieldCaseCheckFailed()
    {
        if(jTextFieldCaseCheckFailed == null)
        {
            jTextFieldCaseCheckFailed = new JTextField();
        }

        return jTextFieldCaseCheckFailed;
    }

    private JTextField getJTextFieldCaseFailed()
    {
        if (jTextFieldCaseFailed == null)
        {
            jTextFieldCaseFailed = new JTextField();
        }
        return jTextFieldCaseFailed;
    }

    private JTextField getJTextFieldCaseReady()
    {
        if (jTextFieldCaseReady == null)
        {
            jTextFieldCaseReady = new JTextField();
        }
        return jTextFieldCaseReady;
    }

    private JTextField getJTextFieldCaseSuccess()
    {
        if (jTextFieldCaseSuccess == null)
        {
            jTextFieldCaseSuccess = new JTextField();
        }
        return jTextFieldCaseSuccess;
    }

    private JTextField getJTextFieldCaseTotal()
    {
        if (jTextFieldCaseTotal == null)
        {
            jTextFieldCaseTotal = new JTextField();
        }
        return jTextFieldCaseTotal;
    }

    private JTextField getJTextFieldCheckTotal()
    {
        if (jTextFieldCheckTotal == null)
        {
            jTextFieldCheckTotal = new JTextField();
        }
        return jTextFieldCheckTotal;
    }

    /**
     * The only public field getter, so outside code can reach the check-success field directly.
     */
    public JTextField getJTextFieldCheckSuccess()
    {
        if (jTextFieldCheckSuccess == null)
        {
            jTextFieldCheckSuccess = new JTextField();
        }
        return jTextFieldCheckSuccess;
    }

    private JTextField getJTextFieldCheckFailed()
    {
        if (jTextFieldCheckFailed == null)
        {
            jTextFieldCheckFailed = new JTextField();
        }
        return jTextFieldCheckFailed;
    }

    private JTextField getJTextFieldComFailed()
    {
        if (jTextFieldComFailed == null)
        {
            jTextFieldComFailed = new JTextField();
        }
        return jTextFieldComFailed;
    }

    private JTextField getJTextFieldComReady()
    {
        if (jTextFieldComReady == null)
        {
            jTextFieldComReady = new JTextField();
        }
        return jTextFieldComReady;
    }

    private JTextField getJTextFieldComSuccess()
    {
        if (jTextFieldComSuccess == null)
        {
            jTextFieldComSuccess = new JTextField();
        }
        return jTextFieldComSuccess;
    }

    private JTextField getJTextFieldComTotal()
    {
        if (jTextFieldComTotal == null)
        {
            jTextFieldComTotal = new JTextField();
        }
        return jTextFieldComTotal;
    }

    /**
     * Weight 1.0 on both axes shares extra space evenly across all cells, and the 2-pixel insets
     * keep neighbouring cells apart.
     */
    private GridBagConstraints getGBC( int x, int y, int width, int fill )
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = fill;
        gbc.gridy = y;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = width;
        gbc.gridx = x;
        gbc.insets = new Insets( 2, 2, 2, 2 );
        return gbc;
    }

    /**
     * Sets empty text rather than "0", so a cleared panel looks different from a run whose counts
     * are all zero.
     */
    public void clearData()
    {
        getJTextFieldCaseTotal().setText( "" );
        getJTextFieldCaseReady().setText( "" );
        getJTextFieldCaseSuccess().setText( "" );
        getJTextFieldCaseFailed().setText( "" );
        getJTextFieldCaseCheckFailed().setText("");
        
        getJTextFieldCheckTotal().setText("");
        getJTextFieldCheckSuccess().setText("");
        getJTextFieldCheckFailed().setText("");

        getJTextFieldComTotal().setText("");
        getJTextFieldComReady().setText("");
        getJTextFieldComSuccess().setText("");
        getJTextFieldComFailed().setText("");
    }

    /**
     * Applies one flag to all twelve fields; initialize passes false.
     */
    public void setEditable( boolean editable )
    {
        getJTextFieldCaseTotal().setEditable( editable );
        getJTextFieldCaseReady().setEditable( editable );
        getJTextFieldCaseSuccess().setEditable( editable );
        getJTextFieldCaseFailed().setEditable( editable );
        getJTextFieldCaseCheckFailed().setEditable(editable);
        
        getJTextFieldCheckTotal().setEditable( editable );
        getJTextFieldCheckSuccess().setEditable( editable );
        getJTextFieldCheckFailed().setEditable( editable );
        
        getJTextFieldComTotal().setEditable( editable );
        getJTextFieldComReady().setEditable( editable );
        getJTextFieldComSuccess().setEditable( editable );
        getJTextFieldComFailed().setEditable( editable );
    }

    /**
     * The info is stored before the null test, so a null call both records null and blanks the
     * fields through clearData.
     */
    public void setRunEnvInfo( RunEnvInfo rei )
    {
        this.rei = rei;
        if( rei == null )
        {
            clearData();
            return;
        }
        try
        {
            // If the DAO call or any getter throws, the fields written so far keep their new text
            // and the rest keep their old text; if null comes back, the first setText throws and
            // no field changes. Worked example: a case total of 12 is shown as "12".
            runStatistics = rtDao.getRunStatistic2( rei, 1 );
            getJTextFieldCaseTotal().setText( Integer.toString( runStatistics.getCaseTotal() ) );
            getJTextFieldCaseReady().setText( Integer.toString( runStatistics.getCaseReady() ) );
            getJTextFieldCaseSuccess().setText( Integer.toString( runStatistics.getCaseSuccess() ) );
            getJTextFieldCaseFailed().setText( Integer.toString( runStatistics.getCaseFailed() ) );
            getJTextFieldCaseCheckFailed().setText(Integer.toString(runStatistics.getCaseCheckFailed()));
            
            getJTextFieldCheckTotal().setText( Integer.toString( runStatistics.getCheckTotal() ) );
            getJTextFieldCheckSuccess().setText( Integer.toString( runStatistics.getCheckSuccess() ) );
            getJTextFieldCheckFailed().setText(Integer.toString(runStatistics.getCheckFailed()));
            
            getJTextFieldComTotal().setText( Integer.toString( runStatistics.getComTotal() ) );
            getJTextFieldComReady().setText( Integer.toString( runStatistics.getComReady() ) );
            getJTextFieldComSuccess().setText( Integer.toString( runStatistics.getComSuccess() ) );
            getJTextFieldComFailed().setText(Integer.toString(runStatistics.getComFailed()));

        }
        catch( Exception e )
        {
            // The failure is logged at debug level with an empty message and also printed, and no
            // exception reaches the caller.
            this.logger.debug( "", e );
            e.printStackTrace();
        }
    }

}
