/*
 * Value object for a runner keyed by its integer type, which is also its ID in the XML file;
 * runners sort by type and display as their name.
 */
package com.ralrivo.tc.sysconf;

public class Runner implements Comparable{
	
	private int type;
	
	private String name;
	
	private String resScript;//resource script
	
	private String desc;

	public Runner(int type, String name) {
		this(type,name,null);
	}
	
	public Runner(int type, String name, String resScript) {
		this(type, name, resScript, "");
	}

	
	public Runner(int type, String name, String resScript, String desc) {
		super();
		this.type = type;
		this.name = name;
		// A blank or whitespace-only script is stored as null, and TCConfig writes null back as an
		// empty attribute, so the two round-trip.
		if(resScript != null && resScript.trim().equals(""))
			resScript = null;
		this.resScript = resScript;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResScript() {
		return resScript;
	}

	public void setResScript(String resScript) {
		this.resScript = resScript;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Ascending by type, e.g. types 3 and 5 give -2; a non-Runner argument gets a fixed 10000.
	 */
	public int compareTo(Object arg0) {
		if(!(arg0 instanceof Runner))
			return 10000;
		Runner r = (Runner)arg0;
		return type-r.getType();
	}

	@Override
	public String toString() {
		
		return name;
	}
}
