package com.lormeria.cbod.flex.mc.dao.inter;

import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;

import java.util.List;
import java.util.Map;

/**
 * The annotation on findByAnyProperty does not type the result. Callers still receive a raw List.
 */
public interface IMcmRunBaseinfoDAO {
	/**
	 * find all McmRunBaseinfo entities with specific property values.
	 * 
	 * @param propertyNames
	 *            the McmRunBaseinfo properties and values to match
	 * @param proId
	 *            project id
	 * @return List<McmRunBaseinfo> found by query
	 */
	@SuppressWarnings("unchecked")
	List findByAnyProperty(Map propertyNames, Integer proId);

	/**
	 * Description:
	 * 
	 * update runName info
	 * 
	 * @param instance McmRunBaseinfo
	 * @param proId
	 */
	void updateRunInfo(McmRunBaseinfo instance,Integer proId);
	
	/**
	 * Unlike findByRunId, this takes no separate project id.
	 */
	public List sortRunList(Map proProperty, String columns);

	public McmRunBaseinfo findByRunId(String runId, Integer proId);

}
