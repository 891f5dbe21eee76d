/*
 * Pairs a userId int with a printPref String. The no-argument constructor leaves them 0 and null,
 * and the setters or the two-argument constructor fill them.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class UserPrintPrefTable implements Serializable {
	
	private int userId;
	private String printPref;
	
	public UserPrintPrefTable(){
		
	}
	
	public UserPrintPrefTable(int userId,String printPref){
		this.userId=userId;
		this.printPref=printPref;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPrintPref() {
		return printPref;
	}

	public void setPrintPref(String printPref) {
		this.printPref = printPref;
	}
	
}
