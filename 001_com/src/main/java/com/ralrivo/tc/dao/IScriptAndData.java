package com.ralrivo.tc.dao;

import java.util.Vector;

/**
 * Does not extend IDAO. getAllScript returns a raw Vector. getData returns rows as String arrays,
 * the same shape setData takes.
 */
public interface IScriptAndData {
	
	/**
	 * @return 
	 * 
	 */
	public Vector getAllScript();

	/**
	 * Each lookup is keyed by a String scriptId. Full and relative paths have separate methods.
	 */
	public String getScript(String scriptId);

	/**
	 * @param scriptId
	 * @return
	 */
	public Vector<String[]>  getData(String scriptId);

	/**
	 * @param dataInfo
	 */
	public void setData(String scriptId, Vector<String[]> dataInfo);

	/**
	 * @see: 返回的是绝对路径
	 * @return
	 */
	public String getScriptPath();
	
	/**
	 * @return
	 */
	public String getScriptFullPath(String scriptId);

	/**
	 * @param scriptId
	 * @return
	 */
	public String getScriptRelativePath(String scriptId);

	/**
	 * @param scriptId
	 */
	public void setResourceScript(String scriptId);


}
