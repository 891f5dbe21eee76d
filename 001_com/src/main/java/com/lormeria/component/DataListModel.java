/*
 * Swing list model over a package-visible vector, whose contents come only from code that fills
 * that vector.
 */
package com.lormeria.component;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class DataListModel extends AbstractListModel {

	Vector vector = new Vector();
	public int getSize() {
		return vector.size();
	}

	public Object getElementAt(int arg0) {
		return vector.elementAt(arg0);
	}

}
