/*
 * Declares the contract for the component service, covering a component tree, component groups and
 * leaves, scripts, check information, attributes, imports and uploaded files. Almost every
 * operation takes its request as a net.sf.json.JSONObject and answers with a JSONObject or a
 * JSONArray. The types do not enforce the field names an implementation reads and writes, so those
 * names are an agreement between caller and implementation. Some operations also take the caller's
 * user id as a separate String beside the request.
 */
package com.lormeria.cbod.flex.service.inter;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;

public interface TcComService {
	/**
	 * Returns a JSONArray rather than a JSONObject, so the caller receives a plain list with no
	 * wrapping result object.
	 */
	public net.sf.json.JSONArray loadComTree(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject storeComponentGroup(net.sf.json.JSONObject json, String userId);

	public net.sf.json.JSONObject deleteComponentNode(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject queryInheritChildCom(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updateComponentName(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getComponentInfo(net.sf.json.JSONObject json, String userId);

	public net.sf.json.JSONObject saveManualComponent(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject storeComponent(net.sf.json.JSONObject json, String userId);

	public net.sf.json.JSONArray fillRunEnviromentList(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject getExtendComponentList(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray getScriptName(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updateComponent(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray getComponentData(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject checkParam(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteUploadFile(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray loadComponentDesignInfo(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject deleteManualComponent(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updateComponentData(net.sf.json.JSONObject json);
	/**
	 * storeCheckInfo, deleteCheckInfo, updateCheckInfo, getFieldList and getCompontChecksList
	 * declare throws Exception, unlike most methods here, so every caller must catch or rethrow a
	 * checked exception.
	 */
	public net.sf.json.JSONObject storeCheckInfo(net.sf.json.JSONObject json)throws Exception;

	public net.sf.json.JSONObject deleteCheckInfo(net.sf.json.JSONObject json) throws Exception;

	public net.sf.json.JSONObject updateCheckInfo(net.sf.json.JSONObject json)throws Exception;

	public net.sf.json.JSONArray getFieldList(net.sf.json.JSONObject json) throws Exception;

	public net.sf.json.JSONArray getCompontChecksList(net.sf.json.JSONObject json)throws Exception;

	/**
	 * copyQuoteDict and deleteCopyQuote use the imported JSONObject, which is the same
	 * net.sf.json.JSONObject as the fully qualified name used elsewhere, so the two spellings are
	 * interchangeable.
	 */
	public JSONObject copyQuoteDict(net.sf.json.JSONObject json);

	public JSONObject deleteCopyQuote(net.sf.json.JSONObject json);

	public net.sf.json.JSONArray getEachComponentInfo(net.sf.json.JSONObject json);

	/**
	 * Returns void and declares no exception, so the caller gets no result object and learns of a
	 * failure only through an unchecked exception.
	 */
	public void copyFile(net.sf.json.JSONObject param);
	public net.sf.json.JSONObject getChildrenByParentId(net.sf.json.JSONObject json);
	public net.sf.json.JSONObject queryBaseInfo(net.sf.json.JSONObject json);

	
	
	/**
	 * Receives entries already parsed into Apache Commons FileUpload FileItem objects, so parsing
	 * the multipart request is left to the caller. It also takes a path, the project id, the user
	 * id, a boolean and a type string.
	 */
	public JSONObject uploadFile(List<FileItem> items, String path,String projectId, String userId, boolean oversold, String type);

	/**
	 * Names its user parameter userIds where sibling methods say userId, but it is a single String
	 * either way.
	 */
	public JSONObject updateComponentGroup(JSONObject json, String userIds);

	public net.sf.json.JSONObject deleteComponentGroup(net.sf.json.JSONObject json, String userId);

	public net.sf.json.JSONObject deleteComponent(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject addHandLeaf(net.sf.json.JSONObject json, String userId);

	public net.sf.json.JSONObject getAttributeValueByComId(net.sf.json.JSONObject json);

	public net.sf.json.JSONObject updateComAttributeInfo(net.sf.json.JSONObject json);

	/**
	 * Declares throws Exception, so callers must handle a checked exception.
	 */
	public JSONObject importComponent(JSONObject json) throws Exception;

	public JSONObject savaData(JSONObject json);

	public JSONObject getComByAttribute(JSONObject json);

	public JSONObject getComByLikeName(JSONObject json);

	public JSONObject addGroup(JSONObject json, String userId);

	/**
	 * The second String here is named saveLocalScript and is not a user id, unlike the second
	 * parameter of addGroup above.
	 */
	public JSONObject addLeaf(JSONObject json, String saveLocalScript);

	public JSONObject updateScript(JSONObject json);

	public JSONObject getComScriptFile(JSONObject json);

	public JSONObject toEditScriptByAr(JSONObject json);
}
