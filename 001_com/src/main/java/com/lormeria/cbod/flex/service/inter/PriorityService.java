/*
 * Declares priority and function-group operations, each taking and returning JSON: query by
 * project, add, update, delete selected groups, import, and updateButionSelected.
 */
package com.lormeria.cbod.flex.service.inter;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.service.inter.PriorityService;
import java.sql.SQLException;
import java.util.List;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.jfree.util.Log;

/** 服务接口, 实现为 PriorityServiceImpl */
public interface PriorityService {
	public JSONObject queryFunGoupByProjectId(JSONObject param);
	public JSONObject addPriority(JSONObject param);
	public JSONObject updatePriority(JSONObject param);
	public JSONObject deleteSelectedFunGroup(JSONObject param);
	/**
	 * As with the bug import, the language string is passed beside the JSON parameters.
	 */
	public JSONObject importPriority(JSONObject param,String lang);
	public JSONObject updateButionSelected(JSONObject params);
}
