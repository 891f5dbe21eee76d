/*
 * Implements IScriptAndData over a BeanShell Interpreter that sources a script from the resource
 * path. Script names, script text, paths and data rows come from evaluating functions in that
 * script, with the argument passed in the variable currentScriptName. Data names, fields and
 * Argument lists are 20 generated strings each, and the Map form of setData stores nothing.
 * Evaluation failures are printed and a fallback value is returned.
 */
package com.ralrivo.tc.sqlserver.dao;

import bsh.Interpreter;

import com.ralrivo.tc.dao.IScriptAndData;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.util.PathConfig;

import java.io.File;
import java.util.Map;
import java.util.Vector;

public class DemoScriptAndData implements IScriptAndData {
	private Interpreter interpreter = new Interpreter();
	private String resourceScript;

	public DemoScriptAndData() {
		try {
			// If sourcing fails the error is printed and the interpreter stays empty, so later
			// evaluations fall back.
			interpreter.source(PathConfig.getResourcePath()+File.separator+"tc.bsh");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setResourceScript(String rs) {
		if (rs==null||rs.trim().equals(""))
			this.resourceScript = "tc.bsh";
		else
			this.resourceScript = rs;
		// A fresh interpreter keeps functions from the previous script from lingering.
		interpreter = new Interpreter();
		try {
			interpreter.source(PathConfig.getResourcePath()+File.separator+this.resourceScript);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setData(String string, Vector<String[]> vector) {
		// Prints the third column of the first row; an empty vector throws
		// ArrayIndexOutOfBoundsException.
		System.err.println(((String[])vector.elementAt(0))[2]);
	}

	public Vector<String> getDataNames(String testerName, String IP) {
		Vector<String> vector = new Vector<String>();
		// ("t", "h") yields "t_h_0" through "t_h_19".
		for (int i = 0; i < 20; i++) {
			vector.add((testerName + "_" + IP + "_" + i));
		}
		return vector;
	}

	protected void getScripts(File dirFiles, String prefix, Vector<String> vector) {
		// Recurses into subdirectories, building dotted names: a/b/C.class under an empty prefix
		// becomes "a.b.C". Only files ending in ".class", in any case, are added.
		File[] files = dirFiles.listFiles();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if (files[i].isFile()) {
				if (name.toUpperCase().endsWith(".CLASS")) {
					String pkName;
					if (prefix == null || prefix.trim().equals("")) {
						pkName = name.substring(0, name.lastIndexOf("."));
					} else {
						pkName = prefix.trim() + "." + name.substring(0, name.lastIndexOf("."));
					}
					vector.add(pkName);
				}
			} else {
				String pkName;
				if (prefix == null || prefix.trim().equals("")) {
					pkName = name;
				} else {
					pkName = prefix.trim() + "." + name;
				}
				this.getScripts(files[i], pkName, vector);
			}
		}
	}

	public Vector<String> getAllScript() {
		Vector<String> vector = new Vector<String>();
		try {
	// On failure the empty vector is returned.
	vector = (Vector<String>)interpreter.eval("getAllScriptNames()");}
		catch (Exception e) {
			e.printStackTrace();
		}
		return vector;
	}

	public Vector<String> getAllDataName() {
		Vector<String> vector = new Vector<String>();
		for (int i = 0; i < 20; i++) {
			vector.add("dataName" + i);
		}
		return vector;
	}

	public String getScript(String script) {
		try {
			// Arguments reach the script through the variable currentScriptName; "" is returned on
			// failure.
			interpreter.set("currentScriptName",script);
			return (String)interpreter.eval("getScript(currentScriptName)");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public Vector<String[]> getData(String dataName) {
		Vector<String[]> vector = new Vector<String[]>();
		try {
			interpreter.set("currentScriptName",dataName);
			vector = (Vector<String[]>)interpreter.eval("getData(currentScriptName)");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return vector;
	}

	public void setData(String dataName, Map data) {
	}

	public Vector<String> getDataField(String dataName) {
		Vector<String> dataNames = new Vector<String>();
		for (int i = 0; i < 20; i++) {
			dataNames.add(dataName + "_F" + i );
		}
		return dataNames;
	}

	public Vector<Argument> getData(int params, String dataName) {
		Vector<Argument> dataNames = new Vector<Argument>();
		for (int i = 0; i < 20; i++) {
			// Type 4; for "d" the first entry has name "d_F0", description "d_D0" and value
			// "d_V0".
			Argument arg = new Argument(4,dataName + "_F" + i );
			arg.setDescription(dataName + "_D" + i );
			arg.setValue(dataName + "_V" + i );
			dataNames.add(arg);
		}
		return dataNames;
	}

	public String getScriptFullPath(String scriptName) {
		// Falls back to the given name if evaluation fails.
		String fullPath = scriptName;
		try {
			interpreter.set("currentScriptName",scriptName);
			fullPath = (String) interpreter.eval("getScriptFullPath(currentScriptName)");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return fullPath;
	}

	public String getScriptPath() {
		// "/" is returned if the script call fails.
		String fullPath = "/";
		try {
			fullPath = (String) interpreter.eval("getScriptPath()");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return fullPath;
	}

	public String getScriptRelativePath(String scriptName) {
		// Falls back to the given name if evaluation fails.
		String fullPath = scriptName;
		try {
			interpreter.set("currentScriptName",scriptName);
			fullPath = (String) interpreter.eval("getScriptRelativePath(currentScriptName)");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return fullPath;
	}
}
