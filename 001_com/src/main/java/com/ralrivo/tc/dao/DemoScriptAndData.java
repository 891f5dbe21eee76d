/*
 * Answers script and data queries by calling functions (getAllScriptNames, getScript, getData,
 * getScriptFullPath, getScriptPath, getScriptRelativePath) defined in a BeanShell file under
 * PathConfig.getResourcePath(), which is tc.bsh unless setResourceScript names another. Arguments
 * pass to the script through the interpreter variable currentScriptName. When evaluation throws,
 * the error is printed and a default is returned. getDataNames, getAllDataName, getDataField and
 * getData(int, String) do not use the script; each builds twenty generated entries from its
 * arguments.
 */
package com.ralrivo.tc.dao;

import bsh.Interpreter;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.util.PathConfig;

import java.io.File;
import java.util.Map;
import java.util.Vector;

public class DemoScriptAndData implements IScriptAndData {

	private String resourceScript;
	
	private Interpreter interpreter =new Interpreter();
	public DemoScriptAndData(){
		try{
			interpreter.source(PathConfig.getResourcePath() +File.separator+"tc.bsh");			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setResourceScript(String resourceScript) {
		if(resourceScript!=null &&!resourceScript.trim().equals("")){
			this.resourceScript = resourceScript;
		}else{
			this.resourceScript = "tc.bsh";
			
		}
		// A fresh interpreter replaces the old one, so variables set on the previous interpreter
		// are gone; a blank or null name falls back to tc.bsh.
		interpreter =new Interpreter();
		try{
			interpreter.source(PathConfig.getResourcePath() +File.separator+this.resourceScript);			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setData(String dataName, Vector<String[]> v) {
		// Needs v to have a first row with at least three entries; it prints that row's third
		// value and stores nothing.
		System.err.println(v.elementAt(0)[2]);
	}

	public Vector<String> getDataNames(String componentName, String version) {
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < 20; i++) {
			v.add(componentName + "_" + version + "_" + i);
		}
		return v;
	}
	/**
	 * Recursively collects .class files (matched case-insensitively) as dotted names without the
	 * extension. For example, root/a/b/X.class with an empty pre gives "a" then "a.b" as prefixes
	 * and adds "a.b.X". f must be a listable directory, because listFiles returns null otherwise.
	 */
	protected void getScripts(File f,String pre, Vector<String> scripts){
		File[] files  = f.listFiles();
		for(int i=0;i<files.length;i++){
			String fileName = files[i].getName();
			if(files[i].isFile()){
				if(fileName.toUpperCase().endsWith(".CLASS")){
					
					String script = null;
					if(pre==null||pre.trim().equals(""))
						script = fileName.substring(0,fileName.lastIndexOf("."));
					else
						script= pre.trim()+"."+fileName.substring(0,fileName.lastIndexOf("."));
					
					scripts.add(script);
				}
			}else{
				String newPre=null;
				if(pre==null||pre.trim().equals(""))
					newPre = fileName;
				else
					newPre= pre.trim()+"."+fileName;
				getScripts(files[i],newPre,scripts);
			}
		}
	}
	public Vector<String> getAllScript() {
		Vector<String> v = new Vector<String>();
		try{
			// On an exception the empty vector created above is returned; a null returned by the
			// script is passed through unchanged.
			v=(Vector)interpreter.eval("getAllScriptNames()");
		}catch(Exception e){
			e.printStackTrace();
		}
		return v;
	}

	public Vector<String> getAllDataName() {
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < 20; i++) {
			v.add("dataName" + i);
		}
		return v;
	}

	public String getScript(String scriptName) {
		String script="";
		try{
			interpreter.set("currentScriptName",scriptName);
			script=(String)interpreter.eval("getScript(currentScriptName)");
		}catch(Exception e){
			e.printStackTrace();
		}
		return script;
	}

	public Vector<String[]> getData(String dataName) {
		Vector<String[]> v = new Vector<String[]>();
		try{
			interpreter.set("currentScriptName",dataName);
			v=(Vector)interpreter.eval("getData(currentScriptName)");
		}catch(Exception e){
			e.printStackTrace();
		}
		return v;
	}

	public void setData(String dataName, Map data) {

	}

	public Vector<String> getDataField(String dataName) {
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < 20; i++) {
			v.add(dataName + "_F" + i);
		}
		return v;
	}

	/**
	 * Builds twenty Arguments; entry i has the field name dataName_Fi, description dataName_Di and
	 * value dataName_Vi.
	 */
	public Vector<Argument> getData(int cols, String dataName) {
		Vector<Argument> v = new Vector<Argument>();
		for (int i = 0; i < 20; i++) {
			Argument arg = new Argument(4, dataName
					+ "_F" + i);
			arg.setDescription(dataName + "_D" + i);
			arg.setValue(dataName + "_V" + i);
			v.add(arg);
		}
		return v;
	}
	/**
	 * 根据脚本名查找其存放的完整路径值.
	 * 
	 * @return String 脚本物理存放的位置
	 */
	public String getScriptFullPath(String script){
		try{
			interpreter.set("currentScriptName",script);
			// The parameter is reused to hold the result, so if evaluation fails the caller gets
			// back the script name it passed in; getScriptRelativePath below works the same way.
			script=(String)interpreter.eval("getScriptFullPath(currentScriptName)");
		}catch(Exception e){
			e.printStackTrace();
		}
		return script;
	}

	/**
	 * 获取脚本存储根路径.
	 * 
	 * @return root path
	 */
	public String getScriptPath(){
		String root="/";
		try{
			root=(String)interpreter.eval("getScriptPath()");
		}catch(Exception e){
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * 根据脚本名查找相对脚本根路径的相对值
	 */
	public String getScriptRelativePath(String script) {
		try{
			interpreter.set("currentScriptName",script);
			script=(String)interpreter.eval("getScriptRelativePath(currentScriptName)");
		}catch(Exception e){
			e.printStackTrace();
		}
		return script;
	}

}
