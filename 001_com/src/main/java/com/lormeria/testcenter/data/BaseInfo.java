/*
 * Constructing any subclass overwrites the static projectId that every data class reads.
 */
package com.lormeria.testcenter.data;

public abstract class BaseInfo {
	public static String projectId=null;
	public BaseInfo(String porjectid){
		projectId=porjectid;
	}
}
