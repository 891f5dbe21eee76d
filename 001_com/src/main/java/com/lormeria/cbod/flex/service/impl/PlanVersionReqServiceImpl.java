/*
 * Wraps the version-requirement DAO for JSON callers: each method passes the request object to one
 * DAO call, puts the result under a fixed key and sets "flag" true, or sets "flag" false and
 * prints the stack trace when the call throws. The one method with its own logic filters a
 * caller-supplied list against rows the DAO already holds.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPlanVersionReqDao;
import com.lormeria.cbod.flex.service.inter.IPlanVersionReqService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class PlanVersionReqServiceImpl implements IPlanVersionReqService{
	
	/**
	 * The DAO is taken from the shared factory when the service is built, and every method goes
	 * through this one instance.
	 */
	private IPlanVersionReqDao versionReqDao=FlexDAOFactory.getInstance().getVersionReqDao();

	@Override
	public JSONObject getVersionReq(JSONObject paramObj) {
		JSONObject returnObj=new JSONObject();
		try {
			returnObj.put("versionReqArr", versionReqDao.getVersionReq(paramObj));
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject getVersionReqByReqIdAndVersionId(JSONObject paramObj) {
		JSONObject returnObj=new JSONObject();
		try {
			// reqVersionArr is the caller's candidate list; it is edited in place, and whatever is
			// left after the loops is returned.
			JSONArray reqVersionArr=paramObj.getJSONArray("reqVersionArr");
			JSONArray versionReqArr = versionReqDao.getVersionReqByReqIdAndVersionId(paramObj);
			for(int i=0;i<versionReqArr.size();i++){
				JSONObject obj=versionReqArr.getJSONObject(i);
				for(int j=0;j<reqVersionArr.size();j++){
					JSONObject reqVersion=reqVersionArr.getJSONObject(j);
					// The match key depends on the stored row. With a non-empty reqVersionNumber,
					// versionId, reqId and reqVersionNumber must all match. Otherwise versionId
					// and reqId alone decide. For example, a stored row {versionId 3, reqId 7,
					// reqVersionNumber ""} removes a candidate with versionId 3 and reqId 7,
					// whatever number that candidate carries.
					if(obj.getString("reqVersionNumber")!=null&&!"".equals(obj.getString("reqVersionNumber"))){
						if(reqVersion.getString("versionId").equals(obj.getString("versionId")) 
								&&reqVersion.getString("reqId").equals(obj.getString("reqId"))
								&&reqVersion.getString("reqVersionNumber").equals(obj.getString("reqVersionNumber"))){
							reqVersionArr.remove(j);
						}
					}else{
						if(reqVersion.getString("versionId").equals(obj.getString("versionId")) 
							&&reqVersion.getString("reqId").equals(obj.getString("reqId"))){
							reqVersionArr.remove(j);
						}
					}
				}
			}
			returnObj.put("reqVersionArr", reqVersionArr);
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject getVersionReqByReqId(JSONObject paramObj) {
		JSONObject headReq=paramObj;
		JSONObject returnObj=new JSONObject();
		try {
			returnObj.put("versionReqArr", versionReqDao.getRelateVersionReqByReqId(headReq));
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject getNotRelateVersion(JSONObject paramObj) {
		JSONObject headReq=paramObj;
		JSONObject returnObj=new JSONObject();
		try {
			returnObj.put("versionReqArr", versionReqDao.getNotRelateVersion(headReq));
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject addVersionReq(JSONObject paramObj) {
		JSONObject returnObj=new JSONObject();
		try {   
			int id=versionReqDao.addVersionReq(paramObj);
			returnObj.put("id", id);
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			// Unlike the other methods, a failure here also returns the exception message under
			// "errorInfo".
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject delVersionReq(JSONObject paramObj) {
		JSONObject returnObj=new JSONObject();
		try {
			versionReqDao.delVersionReq(paramObj);
			returnObj.put("flag", true);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

}
