/*
 * Declares the data dictionary service contract: loading a dictionary tree; storing, updating and
 * deleting dictionaries, groups and their items; and importing or exporting items through a
 * temporary path. Requests and replies are net.sf.json objects, except that getDataItems returns a
 * raw List.
 */
package com.lormeria.cbod.flex.service.inter;

import java.util.List;

import net.sf.json.JSONObject;

public interface TcDataDicService {
	public net.sf.json.JSONArray loadDataDicTree(net.sf.json.JSONObject json) throws Exception;

	public net.sf.json.JSONObject storeDataDic(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject storeDataItems(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteDataItems(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updateDataItems(net.sf.json.JSONObject json);

	/**
	 * The raw List type hands elements back as Object, so callers must cast them and the compiler
	 * cannot check those casts.
	 */
	public List getDataItems(net.sf.json.JSONObject json);

	public JSONObject importDataItems(net.sf.json.JSONObject json,String tempPath);

	/**
	 * Returns nothing and declares throws Exception, so a caller learns that an export failed only
	 * through that exception.
	 */
	public void exportDataItems(net.sf.json.JSONObject json,String tempPath) throws Exception;

	public net.sf.json.JSONArray returnDictModelByName(JSONObject json);

	public net.sf.json.JSONArray loadDataItemsList(JSONObject json);

	public net.sf.json.JSONArray queryItemsValue(JSONObject json) throws Exception;

	public net.sf.json.JSONObject delDataDicInfo(JSONObject json);

	public net.sf.json.JSONObject delDataDicGroup(JSONObject json);

	public net.sf.json.JSONObject updateDataDic(JSONObject json);

	public net.sf.json.JSONObject getDataDictByName(JSONObject json);

	public net.sf.json.JSONObject deleteDictById(JSONObject json);
}
