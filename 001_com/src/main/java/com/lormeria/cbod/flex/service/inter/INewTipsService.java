/*
 * Declares one operation that returns bug news as JSON for JSON parameters.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.flex.service.inter.INewTipsService;
import java.util.Hashtable;
import net.sf.json.JSONObject;

/** 服务接口, 实现为 NewTipsServiceImpl */
public interface INewTipsService {
	public JSONObject getBugNews(JSONObject param);
}
