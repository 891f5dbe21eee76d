/*
 * Turns JSON requests about requirements into calls on the inherited tcReqDao and the DAO fields
 * below, then packs the results back into JSON objects or arrays. Most methods report the outcome
 * through a "flag" key plus an "errorInfo" code instead of throwing. The editing methods compare
 * incoming values with stored ones and build change-history records before saving. Saved filters
 * are turned into SQL condition text and the matching rows are rebuilt into a tree by their tier
 * strings. Word-style content is scanned for image sources, and the temporary file it produces is
 * removed afterwards.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.AttriButeValue;
import com.hibernate.mapping.FileManage;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.model.ReqHistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.ReqFilterCondition;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.dao.inter.ITestItemDAO;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAttributeDAO;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.service.word.JacobBean;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Inherits tcReqDao and the moduleType field from ReviewServiceImpl; the constructor fixes
 * moduleType so that every attribute lookup in this class asks for the same module's attributes.
 */
public class TcRequirementServiceImpl extends ReviewServiceImpl implements TcRequirementService {
	/**
	 * Used only by getAttributeName to list the attribute definitions of a project.
	 */
	private IAttributeDAO attributeDAO = FlexDAOFactory.getInstance().getAttributeDAO();

	/**
	 * Used by CancelCaseImpact to clear the requirement-impact mark on cases.
	 */
	protected ITestCaseDAO caseDao = FlexDAOFactory.getInstance().getTestCaseDAO();

	/**
	 * Serves scene queries and case unbinding, and passes their JSON straight back to callers.
	 */
	private ITcSceneDAO sceneDao = FlexDAOFactory.getInstance().getTcSceneDAO();

	/**
	 * Backs guideline-set creation and the set-name existence check.
	 */
	private ISetDAO setDAO = FlexDAOFactory.getInstance().getSetDAO();

	/**
	 * Starts as null and is created by saveTestItem or queryTestItem on first use, then reused by
	 * both.
	 */
	protected ITestItemDAO itemDAO = null;

	Logger log = Logger.getLogger(TcRequirementServiceImpl.class);

	/**
	 * Sets moduleType to 2 before any method runs, so getAttributeProject,
	 * getAttributeColumIndexProject and getAllAttribute all receive 2.
	 */
	public TcRequirementServiceImpl() {
		moduleType = 2;
	}

	/**
	 * Loads the direct children of parentId, optionally narrowed by keyword, and converts them
	 * through getGenerateTreeArr. Returns an empty array when there are no rows, but null when the
	 * DAO or the conversion throws.
	 */
	@Override
    @SuppressWarnings("unchecked")
    public JSONArray getReqByParentId(int parentId, String keyword, Integer projectId, String userName) {
		try {
			Vector<Requirement> vc = tcReqDao.getRequirementByPrentId(parentId, keyword, projectId);
			return getGenerateTreeArr(vc, projectId, userName);

		} catch (SQLException e) {
			log.error(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Builds one tree-node JSON object per requirement. getRelatedCaseState is called first
	 * because it fills each requirement's run-state array, which is read inside the loop. A null
	 * array counts as all zeros. Index 0 is not run, index 1 success and index 2 failure, so
	 * [4,7,1] gives notRun 4, runSuccess 7, runFail 1. A null userName throws NullPointerException
	 * at the isshow check.
	 */
	@SuppressWarnings("unchecked")
	private JSONArray getGenerateTreeArr(Vector<Requirement> vc, Integer projectId, String userName) throws Exception {
		JSONArray jsonArr = new JSONArray();
		if (vc != null && vc.size() != 0) {
			tcReqDao.getRelatedCaseState(vc, projectId);
			for (Requirement req : vc) {
				JSONObject json = new JSONObject();
				json.put("id", req.getRqid());
				json.put("label", req.getName());
				json.put("level", req.getLevel());
				json.put("parentId", req.getParentId());
				json.put("orderId", req.getOrderId());
				json.put("rqChildNo", req.getRqChildNO());
				json.put("createDate", StringUtil.getFormatDate(req.getCreateDate()));
				json.put("tier", req.getTier());
				json.put("lockType", req.getLockType());
				json.put("lockUser", req.getRqLockUser());
				int[] runState = req.getRunState();
				if (runState == null)
					runState = new int[3];
				json.put("notRun", runState[0]);
				json.put("runFail", runState[2]);
				json.put("runSuccess", runState[1]);
				json.put("hasWord", req.isHasWord());
				json.put("principal_User", req.getPrincipal_User());

				// 只有操作人是负责人或创建人时才显示
				if (!userName.equals(req.getPrincipal_User()) && !userName.equals(req.getCreatedUser())) {
					// isshow is false unless userName equals the principal or the creator; equals
					// on a null field simply fails, so such a node is hidden.
					json.put("isshow", false);
				} else {
					json.put("isshow", true);
				}

				jsonArr.add(json);
			}
			return jsonArr;
		} else
			return jsonArr;
	}

	// 需求信息修改 名称 类型 重要性 描述
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject saveReqInfo(JSONObject param, String lang) {
		// flag starts as true and is switched off only on the duplicate-name branch or on an
		// exception. The combo texts for priority, type and cover are mapped to indexes with
		// compareString against the language's option list.
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			String newReqName = param.getString("reqname");
			String oldReqName = param.getString("oldCovReqName");

			RequirementTreeNode node = new RequirementTreeNode();
			node.setRqid(param.getInt("reqId"));
			node.setProjectId(param.getInt("projectId"));
			node.setUserName(param.getString("userName"));
			node.setName(param.getString("reqname"));
			node.setProirity(RequirementTreeNode.compareString(param.getString("covProirity"),
					RequirementTreeNode.requirementPriority(lang)));
			node.setType(RequirementTreeNode.compareString(param.getString("covType"),
					RequirementTreeNode.requirementType(lang)));
			node.setDescription(param.getString("covDesc"));
			node.setStatus(RequirementTreeNode.compareString(param.getString("covcover"),
					RequirementTreeNode.requirementCover));
			node.setTheme(param.getString("covTheme"));
			node.setReqRBT(param.getString("covReqRBT"));

			// A name that did not change skips the name check. A new name is saved only when
			// ishaveReqName returns true; false ends the call with req_name_already_exist. In both
			// saving branches getReqHis builds the history before the update so that it compares
			// against the stored row.
			if (newReqName.equals(oldReqName)) {
				Vector vecReqHis = getReqHis(node, param.getString("reqId"), node.getProjectId(), lang);
				tcReqDao.updateRequirementToDB(node, vecReqHis);
			} else {
				Boolean isExist = tcReqDao.ishaveReqName(newReqName, node.getProjectId());
				if (isExist) {
					Vector vecReqHis = getReqHis(node, param.getString("reqId"), node.getProjectId(), lang);
					tcReqDao.updateRequirementToDB(node, vecReqHis);
				} else {
					returnInfo.put("flag", false);
					returnInfo.put("errorInfo", "req_name_already_exist");
					return returnInfo;
				}
			}
			return returnInfo;
		} catch (Exception ex) {
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "save_reqInfo_fail");
			return returnInfo;
		}
	}

	/*
	 * 属性扩展之后的保存需要调用的需求信息保存
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject saveReqAttributeInfo(JSONObject param, String lang) {
		// Saves the extended form: name, description, state, RBT, priority, principal and custom
		// attributes. Each changed field adds one ReqHistoryModel, and the node plus all history
		// rows go to saveReqAttributeInfo in a single call.
		JSONObject returnJson = new JSONObject();
		String value = null;
		returnJson.put("flag", true);
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			String newName = param.getString("reqname");
			String oldName = param.getString("oldName");
			String userName = param.getString("userName");

			Requirement node = tcReqDao.getRequirementById(projectId, reqId);

			// The uniqueness check runs only when the name changed and is scoped to the
			// requirement's current parent, so the same name may exist under another parent.
			if (!newName.equals(oldName)) {
				// 判断名称是否已经存在
				boolean bool = tcReqDao.isReqNameExist(newName, node.getParentId(), projectId);
				if (bool) {
					returnJson.put("flag", false);
					returnJson.put("errorInfo", "req_name_already_exist");
					return returnJson;
				}
			}

			Vector<ReqHistoryModel> vecReqHis = null;
			// getAttributeValueFromRequest copies the submitted attribute values into the map's
			// entries. The old values are then fetched so getReqHisUpdate can diff them. With no
			// attribute map, no attribute history is made and the null map is still passed to the
			// DAO.
			Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, this.moduleType);
			if (attributeMap != null) {
				getAttributeValueFromRequest(param, attributeMap);
				Map<Integer, String> existValueKey = tcReqDao.getReqAttributeValue(reqId, projectId);
				if (existValueKey != null) {
					vecReqHis = getReqHisUpdate(attributeMap, reqId, projectId, userName, existValueKey);
				}
			}

			// The last mender must be set before any getReqHistoryModel call, because each history
			// row copies its user name from the node.
			node.setRqLastMender(userName);
			node.setReqImpact(param.getInt("reqImpact"));
			node.setRqLastModifiedDate(StringUtil.getNow());
			node.setPrincipal_User(param.getString("principal_user"));

			// getReqHisUpdate returns null on an exception and is skipped when there are no
			// attributes, so an empty vector is made here for the built-in field history.
			if (vecReqHis == null) {
				vecReqHis = new Vector<ReqHistoryModel>();
			}
			if (!newName.equals(oldName)) {
				value = TCLang.getString("tcrequimentServiceImpl.reqName", lang);
				vecReqHis.add(getReqHistoryModel(node, value, oldName, newName));
				node.setName(newName);
			}

			// A null stored remark counts as empty text. Each side longer than 25 characters is
			// cut to its first 22 plus "...", so a 30-character description is logged as 25
			// characters. The full text is still what gets saved.
			if (!param.getString("covDesc").equals(node.getRemark())) {
				String initValue = node.getRemark() == null ? "" : node.getRemark();
				if (initValue.length() > 25) {
					initValue = initValue.substring(0, 22).concat("...");
				}
				String updateValue = param.getString("covDesc");
				if (updateValue.length() > 25) {
					updateValue = updateValue.substring(0, 22).concat("...");
				}
				value = TCLang.getString("tcrequimentServiceImpl.remark", lang);
				vecReqHis.add(getReqHistoryModel(node, value, initValue, updateValue));
				node.setRemark(param.getString("covDesc"));
			}

			int reqState = param.getInt("reqState");
			if (reqState != node.getRqState()) {
				value = TCLang.getString("tcrequimentServiceImpl.state", lang);
				String state1 = null;
				String state2 = null;

				// Both state numbers index the language's state-name array. A value outside that
				// array throws ArrayIndexOutOfBoundsException, which the outer catch turns into
				// save_reqInfo_fail.
				state1 = TcReqFileServiceImpl.getReqState(lang)[node.getRqState()];
				state2 = TcReqFileServiceImpl.getReqState(lang)[reqState];

				vecReqHis.add(getReqHistoryModel(node, value, state1, state2));
				node.setRqState(reqState);
			}

			String reqRbt = param.getString("reqRbt");
			// Compared with equals on the submitted value, so a null stored RBT with any submitted
			// text counts as a change and logs null as the old value.
			if (!reqRbt.equals(node.getReqRBT())) {

				vecReqHis.add(getReqHistoryModel(node, "RBT", node.getReqRBT(), reqRbt));
				node.setReqRBT(reqRbt);
			}

			int priority = param.getInt("priority");
			if (priority != node.getPriority()) {
				value = TCLang.getString("tcrequimentServiceImpl.priority", lang);
				String pri1 = null;
				String pri2 = null;

				// Priority numbers index the language's priority-name array, so stored and
				// submitted values must both fall inside it. For example, 0 to 2 gives the first
				// and third names.
				pri1 = TcReqFileServiceImpl.getPriority(lang)[node.getPriority()];
				pri2 = TcReqFileServiceImpl.getPriority(lang)[priority];

				vecReqHis.add(getReqHistoryModel(node, value, pri1, pri2));
				node.setPriority(priority);
			}

			// Written after all comparisons so the DAO gets the node already carrying every new
			// value along with the complete history vector.
			tcReqDao.saveReqAttributeInfo(node, attributeMap, vecReqHis);

			returnJson.put("lastMender", node.getRqLastMender());
			returnJson.put("lastModifiedDate", StringUtil.getFormatDate(node.getRqLastModifiedDate()));
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "save_reqInfo_fail");
		}
		return returnJson;
	}

	/**
	 * Builds one history row for a built-in field. The requirement id, project and user are taken
	 * from the node, and the time is taken now, so the node must already carry the last mender.
	 */
	private ReqHistoryModel getReqHistoryModel(Requirement node, String title, String initValue, String updateValue) {
		ReqHistoryModel model = new ReqHistoryModel();
		model.setFkReqId(node.getRqid());
		model.setUserName(node.getRqLastMender());
		model.setInitValue(initValue);
		model.setUpdateValue(updateValue);
		model.setProjectId(node.getProjectId());
		model.setUpdateDate(StringUtil.getNow());
		model.setUpdateField(title);
		return model;
	}

	/**
	 * Maps each attribute definition id to its display name for this module type; an empty
	 * definition list gives an empty map.
	 */
	@SuppressWarnings("unused")
	private Map<Integer, String> getAttributeName(int projectId) throws SQLException {
		Map<Integer, String> map = new HashMap<Integer, String>();

		List<AttriButeTable> list = attributeDAO.getAllAttribute(projectId, this.moduleType);
		for (AttriButeTable value : list) {
			map.put(value.getId(), value.getAbName());
		}

		return map;
	}

	/**
	 * Diffs new attribute values in list against old ones in attributeList by attribute id. Each
	 * matched old entry is removed, so later lookups scan fewer items. Entries of list that did
	 * not change or had no match are removed, with i-- keeping the index on the next element. For
	 * example, new {1:x, 2:y} against old {1:x, 2:z} leaves only attribute 2 in list and makes one
	 * history row titled by attributeMap.
	 */
	private Vector<ReqHistoryModel> getReqHisUpdate(List<AttriButeValue> attributeList, int reqId, int projectId,
			String userName, List<AttriButeValue> list, Map<Integer, String> attributeMap) {
		Vector<ReqHistoryModel> vecHis = new Vector<ReqHistoryModel>();
		try {
			Timestamp d = StringUtil.getNow();
			ReqHistoryModel model = null;
			boolean flag = false;
			for (int i = 0; i < list.size(); i++) {
				AttriButeValue abValue = list.get(i);

				flag = false;

				for (int j = 0; j < attributeList.size(); j++) {
					AttriButeValue value = attributeList.get(j);

					if (value.getAttributeId().intValue() == abValue.getAttributeId().intValue()) {
						if (!value.getAbValue().equals(abValue.getAbValue())) {
							model = new ReqHistoryModel();
							model.setFkReqId(reqId);
							model.setUserName(userName);
							model.setInitValue(value.getAbValue());
							model.setUpdateValue(abValue.getAbValue());
							model.setProjectId(projectId);
							model.setUpdateDate(d);
							model.setUpdateField(attributeMap.get(value.getAttributeId()));
							vecHis.add(model);

							abValue.setAbValue(value.getAbValue());

							flag = true;
						}

						attributeList.remove(j);
						break;
					}
				}

				if (!flag)
					list.remove(i--);
			}

			return vecHis;
		} catch (Exception ex) {
			log.debug(ex.getMessage());
			return null;
		}
	}

	/**
	 * Compares only keys 1 through oldValueMap.size(), so the old map must be numbered
	 * consecutively from 1 or some keys are never checked. For old {1:a, 2:b} and new values a and
	 * c, one row is made for key 2 with initial b and update c. A null new value throws, the catch
	 * logs it at debug, and the method returns null.
	 */
	private Vector<ReqHistoryModel> getReqHisUpdate(Map<Integer, AttriButeProject> newValueMap, int reqId,
			int projectId, String userName, Map<Integer, String> oldValueMap) {
		Vector<ReqHistoryModel> vecHis = new Vector<ReqHistoryModel>();
		try {
			Timestamp d = StringUtil.getNow();
			ReqHistoryModel model = null;

			for (int i = 1; i <= oldValueMap.size(); i++) {
				if (newValueMap.get(i) != null) {
					AttriButeProject ap = newValueMap.get(i);
					if (!ap.getValue().equals(oldValueMap.get(i))) {
						model = new ReqHistoryModel();
						model.setFkReqId(reqId);
						model.setUserName(userName);
						model.setInitValue(oldValueMap.get(i));
						model.setUpdateValue(ap.getValue());
						model.setProjectId(projectId);
						model.setUpdateDate(d);
						model.setUpdateField(ap.getAppName());
						vecHis.add(model);
					}
				}
			}

			return vecHis;
		} catch (Exception ex) {
			log.debug(ex.getMessage());
			return null;
		}
	}

	// 需求文件夹及子需求删除
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject deleteReq(JSONObject param, String lang) {
		// The DAO reports a refusal as a non-null message and fills fileList and htmlFils with
		// what must be removed. Files are deleted from disk only after it succeeds, so a refused
		// delete leaves every file in place.
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			String tier = param.getString("tier");
			String path = param.getString("path");
			String userName = param.getString("userName");
			List<FileManage> fileList = new ArrayList<FileManage>();
			List<String> htmlFils = new ArrayList<String>();
			String reqHtmlRealPath = param.getString("htmlRealPath");

			String errorInfo = tcReqDao.deleRequirement(reqId, tier, projectId, fileList, userName, lang, htmlFils);
			if (errorInfo != null) {
				returnInfo.put("flag", false);
				returnInfo.put("errorName", errorInfo);
				returnInfo.put("errorInfo", errorInfo);
			} else {
				deleteFileList(path, fileList);
				deleteReqHTMLFils(reqHtmlRealPath, projectId + "", htmlFils);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "delete_req_fail");
		}
		return returnInfo;
	}

	/**
	 * Files live under realPath/projectId/. For each name, name.html is deleted, then the
	 * name.files directory is emptied child by child before deleting it, since File.delete fails
	 * on a non-empty directory. A non-directory at that path is deleted directly.
	 */
	private void deleteReqHTMLFils(String realPath, String projectId, List<String> reqHTMLFiles) {
		File f = null;
		realPath = realPath.concat(File.separator);
		realPath = realPath.concat(projectId).concat(File.separator);

		String childFileStr = null;
		for (String fileName : reqHTMLFiles) {
			// 删除HTML文件
			f = new File(realPath.concat(fileName).concat(".html"));
			f.delete();

			// 删除html目录文件
			f = new File(realPath.concat(fileName).concat(".files"));
			if (!f.isDirectory()) {
				f.delete();
				continue;
			}

			for (String child : f.list()) {
				childFileStr = f.getAbsolutePath().concat(File.separator).concat(child);
				new File(childFileStr).delete();

			}
			f.delete();
		}

		// Only the parent of the last handled path is checked, which is the project folder shared
		// by every entry. It is removed once list() shows it empty. An empty name list leaves f
		// null and returns here.
		if (f == null)
			return;
		if (f.getParentFile() == null)
			return;
		if (f.getParentFile().list() == null)
			return;
		if (f.getParentFile().list().length == 0) {
			System.gc();
			f.getParentFile().delete();
		}
	}

	// 需求文件夹及子需求新增
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject addReq(JSONObject jsonParam) {

		// Creates a requirement node from the form. The new id is read from the node after
		// storeTreeNodeToDB, so it is whatever the DAO set on it. Unlike the other savers, an
		// exception makes this method return null instead of a flag object.
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {

			RequirementTreeNode objthreenode = new RequirementTreeNode();

			objthreenode.setName(jsonParam.getString("reqName"));
			objthreenode.setStatus(0);
			objthreenode.setType(jsonParam.getInt("type"));
			objthreenode.setAccessoryName("accessoryName");
			objthreenode.setParentRqid(jsonParam.getInt("parentId"));

			objthreenode.setLevel(jsonParam.getInt("level"));
			objthreenode.setDescription(jsonParam.getString("remark"));
			objthreenode.setProirity(jsonParam.getInt("priority"));
			objthreenode.setTheme(jsonParam.getString("reqTheme"));
			objthreenode.setReview(0);
			objthreenode.setDate(StringUtil.getNowDate());
			// The store happens only when ishaveReqName returns true; false returns
			// req_name_already_exist without writing anything.
			Boolean bool = tcReqDao.ishaveReqName(jsonParam.getString("reqName"), jsonParam.getInt("projectId"));

			if (bool) {
				tcReqDao.storeTreeNodeToDB(objthreenode, jsonParam.getInt("projectId"), jsonParam.getString("userName"));

				returnInfo.put("flag", true);
				returnInfo.put("reqId", objthreenode.getRqid());
				return returnInfo;
			} else {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "req_name_already_exist");
				return returnInfo;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * 新增时教验名称是否已经存在 projectId reqName
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject addReqAttribute(JSONObject jsonParam) {
		// Rejects a name already used under the same parent, then builds a ReqBean from the form.
		// Attribute values from the request are copied into the project's attribute map, and the
		// bean, map and addType go to addReqAttribute. The returned primary key becomes reqId in
		// the reply.
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int projectId = jsonParam.getInt("projectId");
			String reqName = jsonParam.getString("reqName");
			Integer parentId = jsonParam.getInt("parentId");

			// 判断是否名称已经存在
			Boolean bool = tcReqDao.isReqNameExist(reqName, parentId, projectId);
			if (bool) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "req_name_already_exist");
				return returnInfo;
			}
			int priority = jsonParam.getInt("reqPriority");
			int reqState = jsonParam.getInt("reqState");
			String reqRBT = jsonParam.getString("reqRBT");
			int orderId = jsonParam.getInt("orderId");
			int addType = jsonParam.getInt("addType");
			String tier = jsonParam.getString("tier");

			ReqBean reqNode = new ReqBean();
			reqNode.setName(reqName);
			reqNode.setType(0);
			reqNode.setParentId(parentId);
			reqNode.setLevel(jsonParam.getInt("level"));
			reqNode.setDescription(jsonParam.getString("remark"));
			reqNode.setRemark(jsonParam.getString("remark"));
			reqNode.setCreateUser(jsonParam.getString("userName"));
			reqNode.setRqLastMender(reqNode.getCreateUser());
			reqNode.setProjectId(projectId);
			reqNode.setPriority(priority);
			reqNode.setStatus(reqState);
			reqNode.setRetRBT(reqRBT);
			// Tier is set twice; the second call leaves the request's tier as the stored value.
			reqNode.setTier("");
			reqNode.setOrderId(orderId);
			reqNode.setRqChildNO(0);
			reqNode.setTheme("");
			reqNode.setTier(tier);
			reqNode.setReview(0);
			reqNode.setCreateDate(StringUtil.getNowDate());

			Vector<ReqHistoryModel> vecReqHis = null;
			Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, this.moduleType);
			if (attributeMap != null) {
				getAttributeValueFromRequest(jsonParam, attributeMap);
			}

			int pkId = tcReqDao.addReqAttribute(reqNode, attributeMap, addType);
			returnInfo.put("flag", true);
			returnInfo.put("reqId", pkId);
			returnInfo.put("orderId", reqNode.getOrderId());
			returnInfo.put("tier", reqNode.getTier());
			returnInfo.put("createUser", jsonParam.getString("userName"));
			returnInfo.put("rqLastMender", jsonParam.getString("userName"));
			returnInfo.put("createData", reqNode.getCreateDate().toString());

			return returnInfo;
		} catch (Exception ex) {
			ex.printStackTrace();
			returnInfo.put("flag", false);
			returnInfo.put("errorInfo", "add_req_fail");
			return returnInfo;
		}
	}

	/**
	 * 
	 * 根据需求ID查询需求附件值
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject getAttributeValueByReqId(JSONObject param) {
		// The projectId and reqId reads sit before the try, so a missing key throws to the caller
		// instead of setting flag false.
		int projectId = param.getInt("projectId");
		int reqId = param.getInt("reqId");

		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {

			Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, this.moduleType);
			JSONArray jsonArr = null;
			AttriButeProject ap = null;
			if (attributeMap != null) {
				jsonArr = new JSONArray();
				// Fills each attribute entry's value for this requirement in place, so the loop
				// below reads the stored values. returnInfo stays null when the project has no
				// attribute map.
				tcReqDao.getReqAttributeValue(attributeMap, Integer.valueOf(reqId), Integer.valueOf(projectId));

				Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry<Integer, AttriButeProject> entry = iter.next();
					ap = entry.getValue();

					JSONObject json = new JSONObject();
					json.put("id", ap.getColumIndex());
					json.put("value", ap.getValue());
					jsonArr.add(json);
				}
			}
			Requirement req = tcReqDao.getRequirementById(projectId, reqId);

			returnJson.put("remark", req.getRemark());
			returnJson.put("reqState", req.getRqState());
			returnJson.put("priority", req.getPriority());
			returnJson.put("rqRbt", req.getReqRBT());
			returnJson.put("createdUser", req.getCreatedUser());
			returnJson.put("createDate", StringUtil.getFormatShortDate(req.getCreateDate()));
			returnJson.put("rqLastMender", req.getRqLastMender());
			returnJson.put("rqLastModifiedDate", StringUtil.getFormatShortDate(req.getRqLastModifiedDate()));

			List<Requirement> reqList = new ArrayList<Requirement>(1);
			reqList.add(req);
			// getRelatedCaseState takes a list, so the single requirement is wrapped in a
			// one-element list. The run-state mapping matches getGenerateTreeArr: index 0 not run,
			// 1 success, 2 failure.
			tcReqDao.getRelatedCaseState(reqList, projectId);
			int[] runState = req.getRunState();
			if (runState == null)
				runState = new int[3];
			returnJson.put("notRun", runState[0]);
			returnJson.put("runFail", runState[2]);
			returnJson.put("runSuccess", runState[1]);

			returnJson.put("returnInfo", jsonArr);
			return returnJson;
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "get_AttributeValue_fail");
			return returnJson;
		}
	}

	/**
	 * 加载分组名称
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONArray loadSetGroup(Integer projectId) {
		// Each group name serves as both label and id. A DAO failure is logged and whatever was
		// added before it is returned.
		JSONArray jsonArr = new JSONArray();

		try {
			Vector<String> vec = tcReqDao.getAllGroupName(projectId);
			for (int i = 0; i < vec.size(); i++) {
				JSONObject json = new JSONObject();
				json.put("label", vec.get(i).toString());
				json.put("id", vec.get(i).toString());
				jsonArr.add(json);
			}

			return jsonArr;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

		return jsonArr;
	}

	/**
	 * 加载需求根据版本
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject loadReqByVersionId(JSONObject param) {
		// Each row is read as [id, name]. A null DAO result gives a null returnInfo while flag
		// stays true.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer versionId = param.getInt("versionId");
			List<Object[]> list = tcReqDao.loadReqByVersionId(projectId, versionId);
			JSONArray jsonArr = null;
			if (list != null) {
				jsonArr = new JSONArray();
				for (Object[] ob : list) {
					JSONObject json = new JSONObject();
					json.put("reqId", ob[0]);
					json.put("name", ob[1]);
					jsonArr.add(json);
				}
			}

			returnJson.put("returnInfo", jsonArr);
			return returnJson;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
			return returnJson;
		}
	}

	/**
	 * 根据需求加载场景
	 */
	@Override
    public JSONArray loadSceneByRqIds(JSONObject jsonParam) {
		// Returns the DAO's array as it is; on an exception the empty array made here is returned.
		JSONArray returnInfo = new JSONArray();
		try {
			returnInfo = sceneDao.querySceneByReq(jsonParam, jsonParam.getInt("projectId"));
			return returnInfo;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

		return returnInfo;
	}

	/***************************************************************************
	 * 根据场景查询
	 */
	@Override
    public JSONArray queryCaseByScene(JSONObject jsonParam) {

		JSONArray returnInfo = new JSONArray();
		try {
			returnInfo = (JSONArray) sceneDao.queryCaseByCondition(jsonParam, jsonParam.getInt("projectId"));
			return returnInfo;
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

		return returnInfo;
	}

	/***
	 * 创建指引方案
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject createGuidlineSet1(JSONObject param) {
		// group and name are taken as given, while empty version and description default to a
		// single space. The set is written only when detail is present; without it the reply still
		// has flag true. Each detail entry must carry caseId.
		JSONObject result = new JSONObject();
		try {
			TestSet set = new TestSet();
			set.setGroup(param.getString("group"));
			set.setName(param.getString("name"));
			set.setVersion(StringUtil.checkIsNullReturnDefault(param.getString("version"), " "));
			set.setDescription(StringUtil.checkIsNullReturnDefault(param.getString("desc"), " "));
			JSONArray jsonArray = null;
			Vector<String> vecCase = new Vector<String>();
			if (param.get("detail") != null) {
				jsonArray = JSONArray.fromObject(param.get("detail"));
				JSONObject jsonObj;
				for (Iterator<JSONObject> it = jsonArray.iterator(); it.hasNext();) {
					jsonObj = it.next();
					jsonObj.getString("caseId");
					vecCase.add(jsonObj.getString("caseId"));
				}
				tcReqDao.addSetGuid(set, vecCase, param.getInt("projectId"));
			}
			result.put("flag", true);
			return result;
		} catch (Exception ex) {
			result.put("flag", false);
			log.info(" createGuidlineSet " + ex.getMessage());
			result.put("errorInfo", "create_set_fail");
			return result;
		}
	}

	/**
	 * The whole request object goes to setDAO.createReqGuid; any exception becomes
	 * create_set_fail.
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject createGuidlineSet(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			setDAO.createReqGuid(param);
			return result;
		} catch (Exception ex) {
			result.put("flag", false);
			log.info(" createGuidlineSet " + ex.getMessage());
			result.put("errorInfo", "create_set_fail");
			return result;
		}
	}

	/***
	 * 保存测试项
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject saveTestItem(JSONObject param) {
		// Creates itemDAO on first use. flag mirrors the boolean from addTestItem and is false on
		// any exception.
		JSONObject returnInfo = new JSONObject();
		try {
			if (itemDAO == null) {
				itemDAO = new DAOFactroy().getTestItemDAO();
			}
			if (itemDAO.addTestItem(param, param.getInt("projectId"))) {
				returnInfo.put("flag", true);
			} else {
				returnInfo.put("flag", false);
			}
		} catch (Exception e) {

			returnInfo.put("flag", false);
			String message = "addTestItem is fail " + e.getMessage();
			log.error(message);
		}
		return returnInfo;
	}

	/***
	 * 查询测试项
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONArray queryTestItem(JSONObject param) {
		// Shares the lazily created itemDAO with saveTestItem, and returns an empty array if the
		// query throws.
		JSONArray jsonArr = new JSONArray();
		try {
			if (itemDAO == null) {
				itemDAO = new DAOFactroy().getTestItemDAO();
			}
			jsonArr = (JSONArray) itemDAO.queryTestItem(param.getInt("projectId"), param.getInt("reqId"));
		} catch (Exception e) {

			String message = "addTestItem is fail " + e.getMessage();
			log.error(message);
		}
		return jsonArr;
	}

	/***
	 * 查询基于需求的场景用例
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONArray querySceneCase(JSONObject param) {
		// Note that reqId is passed as a string here; a failure returns an empty array after
		// printing the trace.
		JSONArray jsonArr = null;
		try {
			jsonArr = (JSONArray) tcReqDao.querySceneCase(param.getString("reqId"), param.getInt("projectId"));
		} catch (Exception e) {
			e.printStackTrace();
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

	/*****************************************************************************
	 * 解绑用例
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject UnbindCase(JSONObject param) {
		// On failure flag holds the text unbind_case_fail rather than false, so callers must test
		// for the value true.
		JSONObject returnJson = new JSONObject();
		try {
			sceneDao.unbindCaseDao(param);
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error("unbind_case_fail！");
			returnJson.put("flag", "unbind_case_fail");
		}
		return returnJson;
	}

	/* 需求变更记录的查询 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONArray loadhistortyInfo(JSONObject param) {
		// Each row is read as [field, initial value, new value, author, date]; the reply key
		// intialValue keeps that spelling. The same mapping is used by getupdateInfo.
		JSONArray jsonArr = null;
		try {
			Vector<String[]> ve = tcReqDao.getHistoryUpdate(param.getInt("reqId"), param.getInt("projectId"), param
					.getString("update_date"));

			jsonArr = new JSONArray();
			for (int i = 0; i < ve.size(); i++) {
				JSONObject map = new JSONObject();
				map.put("updateField", ve.get(i)[0]);
				map.put("intialValue", ve.get(i)[1]);
				map.put("updateValue", ve.get(i)[2]);
				map.put("updateAuthor", ve.get(i)[3]);
				map.put("updateDate", ve.get(i)[4]);
				jsonArr.add(map);
			}

			return jsonArr;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

	/**
	 * As in UnbindCase, failure puts the text delete_req_history_fail in flag rather than false.
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject deleteHirstroy(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			tcReqDao.deleteHirstory(param.getInt("reqId"), param.getInt("projectId"), param.getString("update_date"));
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error("delete req history fail!");
			returnJson.put("flag", "delete_req_history_fail");
		}
		return returnJson;
	}

	/**
	 * 需求变更记录的查询
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONArray getupdateInfo(JSONObject param) {

		// Same query and row mapping as loadhistortyInfo, filtered by reqId, projectId and
		// update_date.
		JSONArray jsonArr = null;
		try {
			Vector<String[]> ve = tcReqDao.getHistoryUpdate(param.getInt("reqId"), param.getInt("projectId"), param
					.getString("update_date"));

			jsonArr = new JSONArray();
			for (int i = 0; i < ve.size(); i++) {
				JSONObject map = new JSONObject();
				map.put("updateField", ve.get(i)[0]);
				map.put("intialValue", ve.get(i)[1]);
				map.put("updateValue", ve.get(i)[2]);
				map.put("updateAuthor", ve.get(i)[3]);
				map.put("updateDate", ve.get(i)[4]);
				jsonArr.add(map);
			}
			return jsonArr;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			jsonArr = new JSONArray();
		}
		return jsonArr;
	}

	/*********************************************************************************
	 * 添加审核人员
	 */
	@SuppressWarnings("unchecked")
	@Override
    public JSONObject addReviewer(JSONObject param, String lang) {
		// Adds the reviewers with the inherited addPerson, then sets the requirement's review
		// state to 1 through updateReqStatus with code 5. returnInfo is filled only when that
		// update returns true. Only SQLException is caught here.
		JSONObject result = new JSONObject();
		String reqId = param.getString("fkid");
		String userName = param.getString("userName");
		try {
			JSONArray jsonArray = addPerson(param);

			if (this.updateReqStatus(reqId, "1", 5, param.getInt("projectId"), userName, lang)) {
				result.put("flag", true);
				result.put("returnInfo", jsonArray);
			} else {
				result.put("flag", false);
			}
		} catch (SQLException ex) {
			result.put("flag", false);
			log.info(" createReviewReqItems " + ex.getMessage());
			result.put("errorInfo", "add_reviewer_fail");
		}
		return result;
	}

	/***
	 * 删除已有审核需求项人员包括修改状态
	 */
	@SuppressWarnings("unchecked")
	@Override
    public JSONObject clearAllReview(JSONObject param, String lang) {
		// Clears all reviewers with the inherited clearAll, then resets the review state to 0. The
		// boolean returned by updateReqStatus is ignored, so flag is true whenever neither step
		// throws.
		JSONObject result = new JSONObject();
		try {
			this.clearAll(param);
			this.updateReqStatus(param.getString("fkid"), "0", 5, param.getInt("projectId"), param
					.getString("userName"), lang);
			result.put("flag", true);
		} catch (Exception ex) {
			result.put("flag", false);
			log.info(" deleteReview " + ex.getMessage());
			result.put("errorInfo", "rereview_fail");
		}
		return result;
	}

	/**
	 * flag selects which field value sets: 3 priority, 4 type, 5 review; any other code leaves all
	 * three unset. reqid and value are parsed before the try, so non-numeric text throws to the
	 * caller. History is taken from getReqHis before the update is sent.
	 */
	public boolean updateReqStatus(String reqid, String value, int flag, Integer projectid, String userName,
			String lang) {
		RequirementTreeNode node = new RequirementTreeNode();
		node.setRqid(Integer.valueOf(reqid));
		node.setProjectId(projectid);
		node.setUserName(userName);
		switch (flag) {
		case 3:
			node.setProirity(Integer.valueOf(value));
			break;
		case 4:
			node.setType(Integer.valueOf(value));
			break;
		case 5:
			node.setReview(Integer.valueOf(value));
			break;

		}
		try {

			Vector vecReqHis = this.getReqHis(node, reqid, projectid, lang);
			tcReqDao.updateRequirementStatus(node, vecReqHis);
			return true;

		} catch (Exception ex) {
			log.error(ex.getMessage());
			return false;
		}
	}

	/**
	 * Compares the node with the stored row from getReqList. Positions 0, 1, 7 and 8 hold name,
	 * theme, RBT and description, and 3, 4 and 5 hold priority, type and review as display text.
	 * Text fields are compared only when the node has a name, so updateReqStatus, which sets none,
	 * logs only the numeric fields.
	 */
	private Vector getReqHis(RequirementTreeNode node, String reqid, Integer projectid, String lang) {
		Vector vecHis = new Vector();
		try {
			List list = tcReqDao.getReqList(Integer.parseInt(reqid), projectid, lang);
			HistoryModel model = null;
			if (node.getName() != null) {

				if (!node.getName().equals(list.get(0))) {
					model = new HistoryModel();
					model.setIndex(0);
					model.setOldValue(list.get(0).toString());
					model.setNewValue(node.getName());
					vecHis.add(model);
				}

				if (!node.getTheme().equals(list.get(1))) {
					model = new HistoryModel();
					model.setIndex(1);
					model.setOldValue(list.get(1).toString());
					model.setNewValue(node.getTheme());
					vecHis.add(model);
				}

				if (!node.getReqRBT().equals(list.get(7))) {
					model = new HistoryModel();
					model.setIndex(7);
					model.setOldValue(list.get(7).toString());
					model.setNewValue(node.getReqRBT());
					vecHis.add(model);
				}

				if (!node.getDescription().equals(list.get(8))) {
					model = new HistoryModel();
					model.setIndex(8);
					model.setOldValue(list.get(8).toString());
					model.setNewValue(node.getDescription());
					vecHis.add(model);
				}
			}
			// The stored display text is mapped back to an index with compareString so it can be
			// compared with the node's number. The new value is logged as the matching display
			// name, e.g. priority 2 logs the third entry of requirementPriority(lang).
			if (node.getProirity() != RequirementTreeNode.compareString(list.get(3).toString(),
					RequirementTreeNode.requirementPriority(lang))) {
				model = new HistoryModel();
				model.setIndex(3);
				model.setOldValue(list.get(3).toString());
				model.setNewValue(RequirementTreeNode.requirementPriority(lang)[node.getProirity()]);
				vecHis.add(model);
			}

			if (node.getType() != RequirementTreeNode.compareString(list.get(4).toString(), RequirementTreeNode
					.requirementType(lang))) {
				model = new HistoryModel();
				model.setIndex(4);
				model.setOldValue(list.get(4).toString());
				model.setNewValue(RequirementTreeNode.requirementType(lang)[node.getType()]);
				vecHis.add(model);
			}

			if (node.getReview() != RequirementTreeNode.compareString(list.get(5).toString(),
					RequirementTreeNode.requirementReview)) {
				model = new HistoryModel();
				model.setIndex(5);
				model.setOldValue(list.get(5).toString());
				model.setNewValue(RequirementTreeNode.requirementReview[node.getReview()]);
				vecHis.add(model);
			}

			// On any exception this returns null, and callers still pass that null on to the DAO
			// update.
			return vecHis;
		} catch (Exception ex) {
			log.debug(ex.getMessage());
			return null;
		}
	}

	// 需求属性查询
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject queryReqAttribute(JSONObject param) {
		// Delegates to the inherited getAttributeModuleByProjectId; getProperty reads its
		// returnInfo array.
		return getAttributeModuleByProjectId(param);
	}

	/**
	 * 路径复制到基线
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject copyReqPathToCase(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");

			tcReqDao.copyReqPathToCase(reqId, projectId);
		} catch (Exception e) {
			returnInfo.put("flag", false);
			log.error("copyReqPathToCase" + e.getMessage());
			returnInfo.put("errorInfo", "copy_reqPath_fail");
		}
		return returnInfo;
	}

	/**
	 * 查询需求关联的缺陷
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject queryReqBugList(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			// The first argument 2 is passed to querySceneCaseBug together with the requirement
			// and project ids, and the DAO's result is returned under returnInfo.
			JSONArray jsonArr = (JSONArray) tcReqDao.querySceneCaseBug(2, reqId, projectId);

			returnInfo.put("returnInfo", jsonArr);
		} catch (Exception e) {
			returnInfo.put("flag", false);
			log.error("queryReqBugList" + e.getMessage());
			returnInfo.put("errorInfo", "queryReqBugList_fail");
		}
		return returnInfo;
	}

	/**
	 * Stores the content text and the impact value; a missing key or DAO error becomes
	 * saveReqContent_fail.
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject saveReqContent(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			String content = param.getString("content");
			Integer reqImpact = param.getInt("reqImpact");
			tcReqDao.saveReqContent(reqId, reqImpact, projectId, content);
		} catch (Exception e) {
			returnInfo.put("flag", false);
			log.error("saveReqContent" + e.getMessage());
			returnInfo.put("errorInfo", "saveReqContent_fail");
		}
		return returnInfo;
	}

	/**
	 * Collects the image sources from the content, resolves them to absolute file paths, and
	 * writes an HTML file through JacobBean from the content and those images. That file is handed
	 * to saveWordReqContent. A null file ends the call with flag false before the DAO is reached.
	 */
	@Override
    public JSONObject saveWordReqContent(JSONObject param) {
		JSONObject returnInfo = new JSONObject();
		returnInfo.put("flag", true);
		File wordF = null;
		try {
			int reqId = param.getInt("reqId");
			int projectId = param.getInt("projectId");
			String content = param.getString("content");
			String path = param.getString("path");
			Integer reqImpact = param.getInt("reqImpact");

			String url = param.getString("url");
			String basePath = param.getString("basePath");

			String htmlContent = content;
			// 处理图片
			List<String> imagePathList = new ArrayList<String>();
			// htmlContent keeps the submitted text, and imagePathList is filled with each distinct
			// src value in order of appearance.
			content = reparetInputImage(content, imagePathList);

			for (int i = 0; i < imagePathList.size(); i++) {
				String img = imagePathList.get(i);
				// url is removed with replaceAll, so it acts as a regular expression. For an src
				// of url followed by upload/a.png, the result is /upload/a.png, which becomes
				// basePath/../upload/a.png and then an absolute path.
				img = img.replaceAll(url, "");
				if (!img.startsWith("/"))
					img = "/".concat(img);

				// 补上base路径
				img = basePath.concat("/").concat("..").concat(img);

				// 图片处理成绝对路径
				File f = new File(img);
				imagePathList.set(i, f.getAbsolutePath());
			}

			JacobBean jacob = new JacobBean();
			wordF = jacob.createHTMLFile(path, content, imagePathList, htmlContent);
			if (wordF == null) {
				returnInfo.put("flag", false);
				returnInfo.put("errorInfo", "saveReqContent fail");
				return returnInfo;
			}

			tcReqDao.saveWordReqContent(reqId, reqImpact, projectId, wordF);

		} catch (Exception e) {
			returnInfo.put("flag", false);
			log.error("saveReqContent" + e.getMessage());
			returnInfo.put("errorInfo", "saveReqContent_fail");
		} finally {
			// 不保留本地的word
			if (wordF != null && wordF.exists()) {
				System.gc();
				wordF.delete();
			}
		}
		return returnInfo;
	}

	/**
	 * Content must contain <body>, or substring(0, -1) throws. Each <img ...> tag up to its first
	 * /> is renamed with a placeholder so the next indexOf finds the following tag. Its src
	 * between src=" and the next quote is recorded once. The placeholders are restored at the end,
	 * so the returned text keeps its tags and the list is the real output.
	 */
	private String reparetInputImage(String content, List<String> imageSrcList) {
		int index = content.indexOf("<body>");

		String beforBody = content.substring(0, index);
		String bodyContent = content.substring(index);

		String temp = null;
		String inputString = null;
		String imgStr = "";
		String srcStr = "";

		int endInputIndex = 0, srcIndex = 0;
		while (true) {
			index = bodyContent.indexOf("<img ");
			if (index == -1)
				break;

			temp = bodyContent.substring(0, index);
			bodyContent = bodyContent.substring(index);

			endInputIndex = bodyContent.indexOf("/>") + 2;
			inputString = bodyContent.substring(0, endInputIndex);
			bodyContent = bodyContent.substring(endInputIndex);

			imgStr = inputString.replaceFirst("<img ", "占位标记img ");
			bodyContent = temp.concat(imgStr).concat(bodyContent);

			srcIndex = imgStr.indexOf("src=\"");
			imgStr = imgStr.substring(srcIndex + 5);
			srcStr = imgStr.substring(0, imgStr.indexOf("\""));

			if (!imageSrcList.contains(srcStr))
				imageSrcList.add(srcStr);
		}

		bodyContent = beforBody.concat(bodyContent);
		bodyContent = bodyContent.replaceAll("占位标记img ", "<img ");

		return bodyContent;
	}

	/**
	 * Returns the stored content under content; a DAO error gives flag false with
	 * get_content_fail.
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject getReqContent(Integer reqId, Integer projectId) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			String content = tcReqDao.getReqContent(reqId, projectId);
			returnJson.put("content", content);
			return returnJson;
		} catch (Exception e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "get_content_fail");
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * 取消基线影响
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject CancelCaseImpact(JSONObject param) {
		// Collects the numeric case ids, skipping entries whose caseId is empty text, and clears
		// their requirement impact in one DAO call. An empty array still reaches clearReqImpact.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONArray caseIdsArr = (JSONArray) param.getJSONArray("caseIds");
			Integer projectId = param.getInt("projectId");
			List<Integer> list = new ArrayList<Integer>(caseIdsArr.size());
			JSONObject jsonCase = null;
			for (int i = 0; i < caseIdsArr.size(); i++) {
				jsonCase = (JSONObject) caseIdsArr.getJSONObject(i);
				if (!"".equals(jsonCase.getString("caseId")))
					list.add(jsonCase.getInt("caseId"));
			}
			caseDao.clearReqImpact(list, projectId);

		} catch (Exception e) {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "cancel_impact_fail");
			log.error(e.getMessage());
		}
		return returnJson;
	}

	/**
	 * Synchronized on this service, so concurrent checks run one at a time. With locking enabled,
	 * lock type 0 refuses with the not-locked message. Type 1 refuses when another user holds the
	 * lock, putting that user into the {0} slot of the message. Otherwise flag stays true. If
	 * getLock throws, the reply has no flag at all.
	 */
	public synchronized JSONObject checkLock(JSONObject paramObj, String lang) {
		JSONObject returnObj = new JSONObject();
		JSONObject lock;
		String value = null;
		try {
			lock = tcReqDao.getLock(paramObj);
			returnObj.put("flag", true);

			if (lock.get("isEnableLock") != null && lock.getInt("isEnableLock") == 1
					&& lock.getInt("rqLockType") == 0) {
				returnObj.put("flag", false);

				value = TCLang.getString("tcrequimentServiceImpl.reqNotLock", lang);

				returnObj.put("errorInfo", value);

			} else if (lock.get("isEnableLock") != null && lock.getInt("isEnableLock") == 1
					&& lock.getInt("rqLockType") == 1) {
				if (!paramObj.getString("userName").equals(lock.getString("rqLockUser"))) {
					returnObj.put("flag", false);

					value = TCLang.getString("tcrequimentServiceImpl.userReqLock", lang);

					// The pattern [{]0[}] matches the literal text {0}, so a message with that
					// slot gets the lock holder's name there.
					String error = value.replaceAll("[{]0[}]", lock.getString("rqLockUser"));
					returnObj.put("errorInfo", error);
					returnObj.put("userName", lock.getString("rqLockUser"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Refuses only when locking is enabled, the type is 1 and the holder is someone else.
	 * Otherwise the caller becomes rqLockUser and upLock is called. isEnableLock is read without a
	 * null check, so a missing key throws and yields flag false.
	 */
	public JSONObject upLock(JSONObject paramObj, String lang) {
		JSONObject returnObj = new JSONObject();
		JSONObject lock;
		try {
			lock = tcReqDao.getLock(paramObj);
			if (lock.getInt("isEnableLock") == 1 && lock.getInt("rqLockType") == 1
					&& !paramObj.getString("userName").equals(lock.getString("rqLockUser"))) {
				returnObj.put("flag", false);
				String error = null;
				error = TCLang.getString("tcrequimentServiceImpl.userReqLock", lang);
				error = error.replaceAll("[{]0[}]", lock.getString("rqLockUser"));
				returnObj.put("errorInfo", error);
				returnObj.put("userName", lock.getString("rqLockUser"));
			} else {
				paramObj.put("rqLockUser", paramObj.getString("userName"));
				tcReqDao.upLock(paramObj);
				returnObj.put("flag", true);
			}
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Renames reqId to the RQID key that getLockByReqId expects. The DAO's object becomes the
	 * reply with flag added, and only SQLException is caught.
	 */
	public JSONObject getLockByReqId(JSONObject paramObj) {
		JSONObject returnObj = new JSONObject();
		try {
			JSONObject lockParamObj = new JSONObject();
			lockParamObj.put("projectId", paramObj.getString("projectId"));
			lockParamObj.put("RQID", paramObj.getString("reqId"));
			returnObj = tcReqDao.getLockByReqId(lockParamObj);
			returnObj.put("flag", true);
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Builds a saved filter from the request. Module type 1 marks a base column named directly.
	 * Any other value means column holds an attribute id looked up in the column-index map, and
	 * conditions with an unknown id are dropped. An id greater than 0 means editing, so the old
	 * filter is deleted first and then saved again.
	 */
	public JSONObject addReqFilter(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer userId = param.getInt("userId");
			String filterName = param.getString("filterName");
			Integer id = param.getInt("id");
			JSONArray detail = param.getJSONArray("detail");

			Map<Integer, AttriButeProject> attributeMap = null;
			attributeMap = tcReqDao.getAttributeColumIndexProject(projectId, this.moduleType);

			ReqFilter filter = new ReqFilter();
			filter.setId(id);
			filter.setFilterName(filterName);
			filter.setProjectId(projectId);
			filter.setUserId(userId);

			ReqFilterCondition reqcondtion = null;
			List<ReqFilterCondition> condtionList = new ArrayList<ReqFilterCondition>();

			for (int i = 0; i < detail.size(); i++) {
				JSONObject json = detail.getJSONObject(i);
				reqcondtion = new ReqFilterCondition();

				if (json.getInt("moduleType") == 1)
					reqcondtion.setColumnName(json.getString("column"));
				else {
					Integer attributeId = Integer.parseInt(json.getString("column"));
					AttriButeProject ap = attributeMap.get(attributeId);
					if (ap == null)
						continue;
					reqcondtion.setColumnIndex(ap.getColumIndex());
				}

				reqcondtion.setShowFlag(json.getInt("showType"));
				reqcondtion.setFilterFlag(json.getInt("moduleType"));
				reqcondtion.setFilterType(json.getString("filterType"));
				reqcondtion.setFilterValue(json.getString("value"));
				condtionList.add(reqcondtion);
			}

			List<ReqFilter> deleteFilterList = new ArrayList<ReqFilter>(1);
			deleteFilterList.add(filter);
			if (filter.getId() > 0) {
				tcReqDao.deleteReqFilter(deleteFilterList, 1, projectId);
			}

			Integer filterId = tcReqDao.addReqFilter(filter, condtionList);

			returnObj.put("id", filterId);
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		} catch (Exception e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		}

		return returnObj;
	}

	/**
	 * Each element of the id array must be an object with an id key. A null array skips the DAO
	 * call and returns flag true.
	 */
	public JSONObject deleteReqFilter(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			JSONArray idArr = param.getJSONArray("id");
			Integer projectId = param.getInt("projectId");

			if (idArr != null) {
				List<ReqFilter> filterList = new ArrayList<ReqFilter>();
				ReqFilter rf;
				for (int i = 0; i < idArr.size(); i++) {
					JSONObject json = idArr.getJSONObject(i);
					rf = new ReqFilter();
					rf.setId(json.getInt("id"));
					filterList.add(rf);
				}

				tcReqDao.deleteReqFilter(filterList, 0, projectId);
			}
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		} catch (Exception e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		}

		return returnObj;
	}

	/**
	 * Lists only id and name of each saved filter for the user; a null DAO result leaves
	 * returnInfo unset.
	 */
	public JSONObject loadReqFilter(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer userId = param.getInt("userId");
			Vector<ReqFilter> vc = tcReqDao.loadReqFilter(projectId, userId);
			if (vc != null) {
				JSONArray jsonArr = new JSONArray();
				for (ReqFilter filter : vc) {
					JSONObject json = new JSONObject();
					json.put("id", filter.getId());
					json.put("name", filter.getFilterName());
					jsonArr.add(json);
				}
				returnObj.put("returnInfo", jsonArr);
			}
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		} catch (Exception e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		}

		return returnObj;
	}

	/**
	 * Custom conditions put into id the attribute entry found under the condition's column index,
	 * and base conditions put 0. The attribute map is cleared after use.
	 */
	public JSONObject loadReqFilterCondtion(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("flag", true);
		try {
			Integer filterId = param.getInt("filterId");
			Integer projectId = param.getInt("projectId");

			Map<Integer, AttriButeProject> attributeMap = tcReqDao.getAttributeProject(projectId, this.moduleType);

			Vector<ReqFilterCondition> vc = tcReqDao.queryFilterConditionByFilterId(filterId, projectId);
			if (vc != null) {

				JSONArray jsonArr = new JSONArray();
				for (ReqFilterCondition condtion : vc) {
					JSONObject json = new JSONObject();
					json.put("name", condtion.getColumnName());
					if (condtion.getFilterFlag() != 1) {
						AttriButeProject ab = attributeMap.get(condtion.getColumnIndex());
						json.put("id", ab);
					} else {
						json.put("id", 0);
					}

					json.put("showType", condtion.getShowFlag());
					json.put("moduleType", condtion.getFilterFlag());
					json.put("filterType", condtion.getFilterType());
					json.put("value", condtion.getFilterValue());

					jsonArr.add(json);
				}

				returnObj.put("returnInfo", jsonArr);
			}

			if (attributeMap != null)
				attributeMap.clear();
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		} catch (Exception e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		}

		return returnObj;
	}

	/****************************************************************************
	 * 根据过滤条件查询需求
	 */
	@Override
    public JSONObject queryReqByFilterId(JSONObject param) {
		// 查询需求
		JSONObject returnObj = new JSONObject();
		// Rebuilds a requirement tree from the filter's matches. Matches are grouped under any
		// match that came earlier in the list. The ancestor tiers are then loaded, and each group
		// is hung on its ancestor in that loaded tree. The DAO must return parents before
		// children, because a child whose parent has not been seen yet starts a new top-level
		// group.
		returnObj.put("flag", true);
		try {
			Integer projectId = param.getInt("projectId");
			Integer filterId = param.getInt("filterId");

			Vector<ReqFilterCondition> vc = tcReqDao.queryFilterConditionByFilterId(filterId, projectId);
			JSONArray jsonArr;
			String[] condtions = getFilterCondition(vc);

			Vector<ReqBean> reqVc = tcReqDao.getRequirementByFilterCondtion(condtions, projectId);
			if (reqVc != null && reqVc.size() > 0) {
				Map<Integer, ReqBean> keyMap = new HashMap<Integer, ReqBean>();
				List<ReqBean> reqList = new ArrayList<ReqBean>();
				ReqBean parentReq = null;
				for (ReqBean req : reqVc) {
					if (!keyMap.containsKey(req.getParentId())) {
						reqList.add(req);
						keyMap.put(req.getReqid(), req);
					} else {
						parentReq = keyMap.get(req.getParentId());
						if (parentReq != null)
							parentReq.setChild(req);
						keyMap.put(req.getReqid(), req);
					}
				}

				// A tier has 3 characters per level. For 001002003, the prefixes 001 and 001002
				// are added and the full tier is not. A root tier like 001 is added itself. The
				// contains check stops the same ancestor from being listed twice.
				List<String> tierList = new ArrayList<String>(); // 构造成树，把tier给构造好
				String tier = null;
				int len = 0;
				for (ReqBean req : reqList) {
					int i = 1;
					tier = req.getTier();
					len = i * 3;
					while (len <= tier.length()) {
						String tmpTier = tier.substring(0, len);
						if (tierList.contains(tmpTier)) {
							i++;
							len = i * 3;
							continue;
						}

						if (len < tier.length() || (len == tier.length() && len == 3)) {
							tierList.add(tmpTier);
						}
						i++;
						len = i * 3;
					}
				}

				Vector<ReqBean> treeVc = tcReqDao.getRequirementTreeMapByTier(tierList, projectId);
				boolean isRoot = false;

				// A root match replaces the children of its loaded copy with its own. Any other
				// match is hung under its parent by searching each loaded tree with
				// checkParentReq, stopping at the first hit.
				for (ReqBean req : reqList) {
					if (req.getTier().length() == 3)
						isRoot = true;
					else
						isRoot = false;

					for (ReqBean tmpReq : treeVc) {
						if (isRoot) {
							if (req.getReqid() == tmpReq.getReqid()) {
								tmpReq.setChildren(req.getChildren());
								break;
							}
							continue;
						}

						if (checkParentReq(req, tmpReq))
							break;
					}
				}

				jsonArr = new JSONArray();
				log.debug("+++++++++++++++++++++++++++++++打印结果");
				for (ReqBean tmpReq : treeVc) {
					log.debug("..reqName:" + tmpReq.getName() + "...tier:" + tmpReq.getTier());
					JSONObject json = getReqJSONObject(tmpReq);
					// The first getTreeReqInfo call's result is not used; the second call builds
					// the children array placed in the node.
					getTreeReqInfo(tmpReq);
					json.put("children", getTreeReqInfo(tmpReq));
					jsonArr.add(json);
				}

				returnObj.put("returnInfo", jsonArr);
			}
		} catch (SQLException e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		} catch (Exception e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", e.getMessage());
			log.error(e.getMessage());
		}
		return returnObj;
	}

	/**
	 * Builds the basic node fields for the filtered tree; unlike getGenerateTreeArr it has no
	 * run-state or visibility keys.
	 */
	private JSONObject getReqJSONObject(ReqBean req) {
		JSONObject json = new JSONObject();
		json.put("id", req.getReqid());
		json.put("label", req.getName());
		json.put("level", req.getLevel());
		json.put("parentId", req.getParentId());
		json.put("orderId", req.getOrderId());
		json.put("rqChildNo", req.getRqChildNO());
		json.put("createDate", StringUtil.getFormatDate(req.getCreateDate()));
		json.put("tier", req.getTier());
		json.put("lockType", req.getLockType());
		json.put("lockUser", req.getRqLockUser());
		return json;
	}

	// 在树中查找父节点并挂上子需求
	private boolean checkParentReq(ReqBean childReq, ReqBean parentReq) {
		// Depth-first search: attaches childReq at the first node whose id equals its parent id
		// and returns true, otherwise recurses into the children. The ids are compared with == on
		// the getter results.
		boolean flag = false;
		if (childReq.getParentId() == parentReq.getReqid()) {
			parentReq.setChild(childReq);
			return true;
		} else {
			List<ReqBean> children = parentReq.getChildren();
			if (children != null && children.size() > 0) {
				for (ReqBean tmpChildReq : children) {
					flag = checkParentReq(childReq, tmpChildReq);
					if (flag)
						return flag;
				}
			}
		}
		return flag;
	}

	/**
	 * Recursively turns the children into JSON; a node with a null child list yields null rather
	 * than an empty array.
	 */
	@SuppressWarnings("unchecked")
	private JSONArray getTreeReqInfo(ReqBean tmpReq) {
		List<ReqBean> children = tmpReq.getChildren();
		if (children != null) {
			JSONArray jsonArr = new JSONArray();
			for (ReqBean childReq : children) {
				log.debug("..reqName:" + childReq.getName() + "...tier:" + childReq.getTier());
				JSONObject json = getReqJSONObject(childReq);
				json.put("children", getTreeReqInfo(childReq));
				jsonArr.add(json);
			}
			return jsonArr;
		}
		return null;
	}

	// 第一个为基础属性条件，第二个为自定义属性条件
	private String[] getFilterCondition(Vector<ReqFilterCondition> vc) {
		// Element 0 collects base-column conditions and element 1 collects custom ones on columns
		// named value plus the column index. Each starts with " and ". For example, a custom
		// condition on index 3 with showFlag 2 and value a;b gives " and value3 in ('a','b')".
		StringBuffer sbBase = new StringBuffer();
		StringBuffer sbCustom = new StringBuffer();

		for (ReqFilterCondition condtion : vc) {
			if (condtion.getFilterFlag() == 1) {
				// For DT the column name is not written, because getFilterString appends the
				// stored value itself as a full clause.
				if (!condtion.getFilterType().equals("DT"))
					sbBase.append(" and ").append(condtion.getColumnName());
				getFilterString(sbBase, condtion);
			} else {
				sbCustom.append(" and ").append("value").append(condtion.getColumnIndex());
				getFilterString(sbCustom, condtion);
			}
		}

		log.debug("baseCondtion: " + sbBase.toString());
		log.debug("sbCustomSQL: " + sbCustom.toString());
		return new String[] { sbBase.toString(), sbCustom.toString() };
	}

	/**
	 * showFlag 2 builds an IN list from values split on semicolons. Base columns other than
	 * created_user and RQ_Last_Mender are parsed as integers, so text there throws
	 * NumberFormatException. Other filter types pick the operator: L and R match an ending or a
	 * start, LR matches anywhere, and S and SE give < and <=. Any other type is written as the
	 * operator itself, e.g. = gives " = 'x'".
	 */
	private void getFilterString(StringBuffer sb, ReqFilterCondition condtion) {
		if (condtion.getShowFlag() == 2) {
			sb.append(" in (");
			String[] values = condtion.getFilterValue().split(";");
			for (int i = 0; i < values.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				if (condtion.isBase()
						&& (!condtion.getColumnName().equalsIgnoreCase("created_user") && !condtion.getColumnName()
								.equalsIgnoreCase("RQ_Last_Mender")))
					sb.append(Integer.parseInt(values[i]));
				else
					sb.append("'").append(escapeSqlValue(values[i])).append("'");
			}
			sb.append(")");
		} else {
			String filterValue = escapeSqlValue(condtion.getFilterValue());
			if (condtion.getFilterType().equals("L")) {
				sb.append(" like '%").append(filterValue).append("'");
			} else if (condtion.getFilterType().equals("R")) {
				sb.append(" like '").append(filterValue).append("%'");
			} else if (condtion.getFilterType().equals("LR")) {
				sb.append(" like '%").append(filterValue).append("%'");
			} else if (condtion.getFilterType().equals("S")) {
				sb.append(" < '").append(filterValue).append("'");
			} else if (condtion.getFilterType().equals("SE")) {
				sb.append(" <= '").append(filterValue).append("'");
			} else if (condtion.getFilterType().equals("DT")) {
				// DT appends the raw filter value after " and ", not the escaped copy made above.
				sb.append(" and ").append(condtion.getFilterValue());
			} else {
				sb.append(" ").append(condtion.getFilterType()).append(" '").append(filterValue)
						.append("'");
			}
		}
	}

	// 引号内的值需把单引号转义，防止拼出的SQL被篡改
	private String escapeSqlValue(String value) {
		// Doubles each single quote, so it's becomes it''s; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * flag is true when the group and set name are free and false when they exist. An exception
	 * leaves it true and is only logged.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject checkSetNameIsExist(JSONObject param) {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try {
			String groupName = param.getString("groupName");
			String setName = param.getString("setName");
			Integer projectId = param.getInt("projectId");
			if (setDAO.isSetNameExist(groupName, setName, projectId)) {
				json.put("flag", false);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return json;
	}

	/**
	 * Finds requirements by id or name and formats them with getGenerateTreeArr. A null userName
	 * makes toString throw, which gives query_reqInfo_fail.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getRequirementByIdOrName(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		try {
			int projectId = param.getInt("projectId");
			String value = param.getString("value");
			Vector<Requirement> reqVector = tcReqDao.getRequirementByIdOrName(projectId, value);
			if (reqVector != null) {
				returnObj.put("reqArr", getGenerateTreeArr(reqVector, projectId, param.get("userName").toString()));
				returnObj.put("flag", true);
			} else {
				returnObj.put("flag", false);
				returnObj.put("errorInfo", "no_query_reqInfo");
			}
		} catch (Exception e) {
			returnObj.put("flag", false);
			returnObj.put("errorInfo", "query_reqInfo_fail");
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Returns 26 entries whose propetryIndex runs from 0 to 25 with propertyValue A to Z.
	 */
	public JSONObject getFileProperty() throws Exception {
		String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
				"S", "T", "U", "V", "W", "X", "Y", "Z" };

		JSONObject returnObj = new JSONObject();
		try {
			JSONArray filePropertyArr = new JSONArray();

			JSONObject fileProperty = null;
			for (int i = 0; i < 26; i++) {
				fileProperty = new JSONObject();
				fileProperty.put("propetryIndex", i);
				fileProperty.put("propertyValue", letters[i]);
				filePropertyArr.add(fileProperty);
			}
			returnObj.put("filePropertyArr", filePropertyArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * Combines the attribute list from queryReqAttribute with the 26 letter entries; a missing
	 * returnInfo array throws and sets flag false.
	 */
	public JSONObject getProperty(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			JSONObject reqProperty = queryReqAttribute(param);
			returnJson.put("reqProperty", reqProperty.getJSONArray("returnInfo"));
			JSONObject fileProperty = getFileProperty();
			returnJson.put("filePropertyArr", fileProperty.getJSONArray("filePropertyArr"));

			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}

		return returnJson;
	}

	public JSONObject reqMoveUp(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			// The DAO call does the reordering; flag only records whether it threw.
			tcReqDao.reqMoveUp(param);
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject reqMoveDown(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			tcReqDao.reqMoveDown(param);
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject reqMoveLeft(JSONObject json) {
		JSONObject returnJson = new JSONObject();
		try {
			// On success the reply is the DAO's own object with flag added; on failure it is a new
			// empty object with flag false.
			returnJson = tcReqDao.reqMoveLeft(json);
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject reqMoveRight(JSONObject json) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson = tcReqDao.reqMoveRight(json);
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject loadUsers(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("userList", tcReqDao.loadUsers(param));
			returnJson.put("flag", true);
		} catch (Exception e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * No try block here, so a DAO exception reaches the caller.
	 */
	public JSONObject loadUsePointByRqId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("list", tcReqDao.loadUsePointByRqId(param));
		return returnJson;
	}

	public JSONObject queryUsePointMaxId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("id", tcReqDao.queryUsePointMaxId(param));
		return returnJson;
	}

	/**
	 * On an exception the reply has no flag key at all, only the printed trace.
	 */
	public JSONObject saveUsePoint(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", tcReqDao.saveUsePoint(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 使用点加入测试点
	 */
	public JSONObject addUsePiontToTestPoint(JSONObject param) {
		// flag starts false and stays false when the test name already exists, in which case
		// returnInfo holds the message text. Otherwise flag is the DAO's result.
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			if (tcReqDao.isTestNameExist(param)) {
				returnJson.put("returnInfo", "测试项名称已经存在！");
			} else {
				returnJson.put("flag", tcReqDao.addUsePiontToTestPoint(param));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject loadSceneByRqid(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", false);
		try {
			returnJson.put("sList", tcReqDao.loadSceneByRqid(param));
			returnJson.put("flag", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject loadTestPointByRqId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("list", tcReqDao.loadTestPointByRqId(param));
		return returnJson;
	}

	/**
	 * Same pattern as saveUsePoint: flag is the DAO's result and is absent when the call throws.
	 */
	public JSONObject bingSceneByRqid(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", tcReqDao.bingSceneByRqid(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject saveTestPoint(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", tcReqDao.saveTestPoint(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject loadTestPointBySceneId(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("list", tcReqDao.loadTestPointBySceneId(param));
		return returnJson;
	}

	public JSONObject cancelRelateRTPoint(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", tcReqDao.cancelRelateRTPoint(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	public JSONObject addRelateRTPoint(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag", tcReqDao.addRelateRTPoint(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * Only SQLException is caught; on that the reply has no existUser key.
	 */
	@Override
    @SuppressWarnings("unchecked")
	public JSONObject queryUserOfProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {

			List<UserTable> userList = tcReqDao.queryUserInCurrentProject(param.getInt("projectId"));
			returnJson.put("existUser", getUserInfo(userList));

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return returnJson;
	}

	@SuppressWarnings("unchecked")
	private JSONArray getUserInfo(List<UserTable> list) {
		// A null list gives an empty array, so callers always get an array.
		JSONArray jsonArr = new JSONArray();

		if (list != null) {

			for (int i = 0; i < list.size(); i++) {
				UserTable user = list.get(i);
				JSONObject json = new JSONObject();
				json.put("userName", user.getUsername());
				json.put("realName", user.getRealname());
				json.put("email", user.getEmail());
				json.put("role", user.getAccessLevel());
				json.put("projectRole", user.getProjectRole());
				json.put("id", user.getId());
				json.put("isBookMail", user.getIsBookMail());
				json.put("accessValue", user.getAccessLevelValue());
				json.put("defaultPM", user.getDefaultPM());
				jsonArr.add(json);
			}

			return jsonArr;
		} else {
			return jsonArr;
		}
	}

	/**
	 * Reads the priority and state option lists under the keys req_priority and req_state for the
	 * project; there is no try, so errors reach the caller.
	 */
	@Override
	public JSONObject loadPriotryAndState(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("priList", tcReqDao.loadReqPriotry("req_priority", param.getInt("projectId")));
		returnObj.put("stateList", tcReqDao.loadReqState("req_state", param.getInt("projectId")));
		return returnObj;
	}

}
