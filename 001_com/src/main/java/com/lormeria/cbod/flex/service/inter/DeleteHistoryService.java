/*
 * Declares one query over delete history that takes a raw Map, a JSON parameter object and a
 * language string, and returns a JSON result.
 */
package com.lormeria.cbod.flex.service.inter;

import com.hibernate.mapping.DeleteHistory;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IDeleteHistoryDAO;
import com.lormeria.cbod.flex.service.inter.DeleteHistoryService;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/** 服务接口, 实现为 DeleteHistoryServiceImpl */
public interface DeleteHistoryService {
	/**
	 * Database failures surface to the caller as SQLException.
	 */
	public JSONObject queryAll(Map map,JSONObject param,String lang) throws SQLException;
}
