/*
 * Shows a test log as a tree table with each case's name, class, type name, a readable log-state
 * label, and for sets the total and per-state counts. Leaf status comes from each case's type code
 * rather than from its children, and single cases leave all count columns blank.
 */
package com.ralrivo.tc.model;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;

import com.ralrivo.tc.gui.TreeNodeTableModel;

public class SetLogModel extends TreeNodeTableModel {

    /**
     * Nine labels whose order must match the column indices in getValueAt; getColumnCount and
     * getColumnName both read this array.
     */
    private static String columns[] = { TCLang.getString("TestCase.Name"),
	    TCLang.getString("ProtoType"), TCLang.getString("Type"),
	    TCLang.getString("Run.State"),
	    TCLang.getString("Run.State.Total"),
	    TCLang.getString("Run.State.ReadyCount"),
	    TCLang.getString("Run.State.SuccessCount"),
	    TCLang.getString("Run.State.FailedCount"),
	    TCLang.getString("Run.State.CheckFailedCount") };

    public SetLogModel() {
	// Each model gets its own fresh TestSet root.
	this.root = new TestSet(null, "TestSet", "TestSet", null, "data");
    }

    @Override
    public int getColumnCount() {
	return columns.length;
    }

    @Override
    public String getColumnName(int column) {
	return columns[column];
    }

    @Override
    public Object getValueAt(Object node, int column) {
	// Nodes must be AbstractCase instances, or the cast throws ClassCastException.
	AbstractCase tcase = (AbstractCase) node;
	switch (column) {
	case 0:
	    return tcase.getName();
	case 1:
	    return tcase.getClazz();
	case 2:
	    return tcase.getTypeName();
	case 3:
	    // Log states 0 and 5 both map to the same not-run label; states 1 to 4 each have their own
	    // text.
	    switch (tcase.getLogState()) {
	    case 0:
		return "未运行";
	    case 1:
		return "运行中";
	    case 2:
		return "运行成功";
	    case 3:
		return "运行失败";
	    case 4:
		return "检查点失败";
	    case 5:
		return "未运行";
	    }
	    // unknown log states fall through to the total column
	case 4:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		// The total comes straight from getTotal, not from summing the separate counters.
		return tset.getTotal();
	    }
	    // Single cases return null here and in the columns below, so those cells stay empty
	    // instead of showing 0 or 1.
	    return null;
	case 5:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		return tset.getReadyCount();
	    }
	    return null;
	case 6:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		return tset.getSuccessCount();
	    }
	    return null;

	case 7:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		return tset.getFailedCount();
	    }
	    return null;

	case 8:
	    if (tcase instanceof TestSet) {
		TestSet tset = (TestSet) tcase;
		return tset.getCheckFailedCount();
	    }
	    return null;

	}
	return null;
    }

    /**
     * Edits are ignored.
     */
    @Override
    public void setValueAt(Object aValue, Object node, int column) {
    }

    /**
     * Type 2 is a leaf; types 0 and 1 and any unknown code are branches, so a type-5 case is drawn
     * expandable even with no children.
     */
    public boolean isLeaf(Object node) {
	AbstractCase tcase = (AbstractCase) node;
	switch (tcase.getType()) {
	case 0:
	case 1:
	    return false;
	case 2:
	    return true;
	}
	return false;
    }
}
