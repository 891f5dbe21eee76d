/*
 * Checks through the executor DAO whether a run name already exists in a project and reports the
 * answer as a JSON flag.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEXTExecutorDAO;
import com.lormeria.cbod.flex.service.inter.EXTExecutorService;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class EXTExecutorServiceImpl implements EXTExecutorService {
	Logger	log = Logger.getLogger(EXTExecutorServiceImpl.class);

	private IEXTExecutorDAO exectDAO = FlexDAOFactory.getInstance().getEXTExecutorDAO();
	
	/**
	 * flag stays true only when the DAO returns false. It turns false when the DAO returns true or
	 * anything throws, such as a missing runName or projectId, and then only the exception message
	 * is logged.
	 */
	public JSONObject checkRunNameIsExist(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		
		returnJson.put("flag", true);

		try {
			String runName  = param.getString("runName");
			Integer projectId = param.getInt("projectId");
			boolean flag = exectDAO.checkRunNameIsExist(projectId, runName);
			
			if(flag){
				returnJson.put("flag", false);
			}
			
		} catch (Exception ex) {
			returnJson.put("flag", false);
			log.error(ex.getMessage());
		}
		return returnJson;
	}
}
