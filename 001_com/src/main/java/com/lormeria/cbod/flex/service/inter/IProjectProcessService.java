/*
 * Declares counting and query operations over versions, requirements, cases and bugs, each
 * returning a JSONObject built from a JSONObject of request parameters. Two methods are overloaded
 * with an extra String argument, so callers choose the variant by passing that value or not.
 */
package com.lormeria.cbod.flex.service.inter;

import net.sf.json.JSONObject;

public interface IProjectProcessService {

	public JSONObject queryVersionAll(JSONObject params);

	public JSONObject countReqByProperty(JSONObject params);
	
	/**
	 * Overload of countReqByProperty that also takes a userName String; the one-argument form has
	 * no user value.
	 */
	public JSONObject countReqByProperty(JSONObject params,String userName);
	
	public JSONObject getPropertyAll(JSONObject params,String type);
	
	public JSONObject countReqCaseAndBug(JSONObject params);
	
	/**
	 * Overload of countReqCaseAndBug that adds a type String whose allowed values are set by the
	 * implementation.
	 */
	public JSONObject countReqCaseAndBug(JSONObject params,String type);
	
	public JSONObject countCaseByState(JSONObject params);
	
	public JSONObject countCaseByName(JSONObject params);
	
	public JSONObject countReqCaseByState(JSONObject params);
	
	public JSONObject countCaseBugByState(JSONObject params);
	
	public JSONObject countBugByProperty(JSONObject params);
	
	/**
	 * A separate method from countBugByProperty with the same parameter list, so callers must pick
	 * it by name.
	 */
	public JSONObject countBugByProperty0(JSONObject params);
	
	public JSONObject queryReqCaseBugByPropertyValue(JSONObject params);
	
	public JSONObject queryBugByName(JSONObject params);
	
	public JSONObject countUserCaseAndBug(JSONObject params);
	
	public JSONObject countCaseOrBugByUser(JSONObject params);
	
	public JSONObject queryRequirement(JSONObject params);
	
	public JSONObject queryReqByName(JSONObject params);
}
