/*
 * Read-only Swing table model over a vector of string rows, with name, value and description
 * headers taken from TCLang. Each row needs at least three entries, because getValueAt indexes the
 * row array by column. Replacing the vector fires a full data change.
 */
package com.lormeria.component;

import com.ralrivo.tc.gui.TCLang;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DataTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -4312940908288060334L;

	String s[] = {
		TCLang.getString("DataTableModel.name"),
		TCLang.getString("DataTableModel.value"),
		TCLang.getString("Description")
	};
	Vector<String[]> componentData =
		new Vector<String[]> ();

	public int getRowCount() {
		return componentData.size();
	}

	public String getColumnName(int c) {
		return s[c];
	}

	public int getColumnCount() {
		return s.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return componentData.elementAt(rowIndex)[columnIndex];
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Only the description column is written, by changing the row array in place. isCellEditable
	 * is false, so table editing never calls this, and it fires no change event.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(columnIndex == 2){
			String value[] = componentData.elementAt(rowIndex);
			value[2] = (String)aValue;
			componentData.setElementAt(value, rowIndex);
		}
	}

	public Vector<String[]> getComponentData() {
		return componentData;
	}

	public void setComponentData(Vector<String[]> data) {
		this.componentData = data;
		this.fireTableDataChanged();
	}
}
