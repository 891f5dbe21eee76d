/*
 * Swing list model filled once in its constructor, which points the DAO from DSDAOFactory at the
 * given resource script and takes every script it returns. A null list shows as an empty model.
 */
package com.lormeria.component;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.IScriptAndData;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class ScriptListModel extends AbstractListModel {

	

	Vector vector = new Vector();
	
	private String resourceScript = null;
	

	public ScriptListModel(String resourceScript){
		this.resourceScript = resourceScript;
		IScriptAndData sad = DSDAOFactory.getInstance()
				.getScriptAndData();
		sad.setResourceScript(resourceScript);
		vector =sad.getAllScript();

	}
	public int getSize() {
		if(vector!=null){
			return vector.size();
		}
		return 0;
	}

	public Object getElementAt(int arg0) {
        if(vector!=null){
        	return vector.elementAt(arg0);
        }
		return null;
		
	}

}
