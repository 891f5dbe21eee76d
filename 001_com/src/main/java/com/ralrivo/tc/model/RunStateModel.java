/*
 * Supplies a read-only tree-table view of test run progress, where each row is a test case or test
 * set showing its name, start and finish times and per-state counts. Sets report their own
 * counters, while single cases report 1 or 0 by matching their numeric state code against each
 * count column.
 */
package com.ralrivo.tc.model;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

public class RunStateModel extends DefaultTreeTableModel {

    /**
     * Labels are looked up once, when the class loads; their order must match the column indices
     * handled in getValueAt, and getColumnCount follows this array's length.
     */
    private static String columns[] = { TCLang.getString("TestCase.Name"),
	    TCLang.getString("starttime"), TCLang.getString("finishtime"),
	    TCLang.getString("Run.State.Total"),
	    TCLang.getString("Run.State.ReadyCount"),
	    TCLang.getString("Run.State.SuccessCount"),
	    TCLang.getString("Run.State.FailedCount"),
	    TCLang.getString("Run.State.CheckFailedCount") };

    public RunStateModel() {
	// Each model starts with its own new TestSet as root, replacing any root the superclass held.
	this.root = new TestSet(null, "TestSet", "TestSet", null, "data");
    }

    @Override
    public int getColumnCount() {
	return columns.length;
    }

    @Override
    public String getColumnName(int column) {
	// An index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	return columns[column];
    }

    @Override
    public Object getValueAt(Object node, int column) {
	// Every node is assumed to be an AbstractCase; any other node type throws ClassCastException
	// here.
	AbstractCase tcase = (AbstractCase) node;
	switch (column) {
	case 0:
	    return tcase.getName();
	case 1:
	    return tcase.getStartRun();
	case 2:
	    return tcase.getEndRun();
	case 3:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		// A set's total sums five counters, running included: ready 2, running 1, failed 0,
		// success 3, check-failed 1 gives 7. A single case counts as 1.
		return (tset.getReadyCount() + tset.getRunningCount()
			+ tset.getFailedCount() + tset.getSuccessCount() + tset
			.getCheckFailedCount());
	    }
	    return 1;
	case 4:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		return tset.getReadyCount();
	    }
	    // For a single case, columns 4 to 6 give 1 only when its state is 0, 2 or 3 respectively,
	    // so it adds to at most one of them.
	    if (tcase.getState() == 0) {
		return 1;
	    }
	    return 0;
	case 5:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		return tset.getSuccessCount();
	    }
	    if (tcase.getState() == 2) {
		return 1;
	    }
	    return 0;
	case 6:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		return tset.getFailedCount();
	    }
	    if (tcase.getState() == 3) {
		return 1;
	    }
	    return 0;
	case 7:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		return tset.getCheckFailedCount();
	    }
	    // A single case shows 0 check-failed here whatever its state.
	    return 0;
	}
	// A column outside the switch yields an empty cell.
	return null;
    }

    /**
     * Edits are discarded, so the table never changes the cases.
     */
    @Override
    public void setValueAt(Object aValue, Object node, int column) {
    }
}
