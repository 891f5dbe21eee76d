/*
 * Declares data dictionary operations that load priority definitions and their data and that save
 * data, each taking and returning a JSON object.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.flex.dao.inter.IDataDictionaryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DataDictionaryDAO;
import com.lormeria.cbod.flex.service.inter.IDataDictionaryService;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** 服务接口, 实现为 DataDictionaryServiceImpl */
public interface IDataDictionaryService {
	public JSONObject loadPriority(JSONObject param);
	public JSONObject loadPriorityData(JSONObject param);
	public JSONObject saveData(JSONObject param);
}
