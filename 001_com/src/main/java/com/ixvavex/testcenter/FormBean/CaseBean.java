package com.ixvavex.testcenter.FormBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralrivo.tc.testcase.Argument;

/**
 * Two roles in one class: the session bean of the case tree (queryStr, clazz, isReflesh, saved
 * under "CaseBean"), and one case record read from an import sheet (group, name,
 * steps, dynamic attribute columns) that the importer DAOs write to allcase/manualcase.
 * The session Strings start as "" like ComBean.
 */
public class CaseBean {
	private String queryStr = "";
	private String clazz = "";
	private String isReflesh = "";

	private String group_Name;
	private String caseName;
	private String description;
	private String precondition;
	private String version;
	private String reqId;
	private String tier;
	private String tableName;
	/** allcase.pk_id; null until the case has one (a case without it is new, with it an update) */
	private Integer pkId;
	private int parentId;
	private int rowId;
	private List<ManualCase> steps;
	private Map<Integer, String> attributeMap;
	private List<Argument> caseDate;
	private List file;

	public String getQueryStr() { return queryStr; }
	public void setQueryStr(String queryStr) { this.queryStr = queryStr; }
	public String getClazz() { return clazz; }
	public void setClazz(String clazz) { this.clazz = clazz; }
	public String getIsReflesh() { return isReflesh; }
	public void setIsReflesh(String isReflesh) { this.isReflesh = isReflesh; }

	public String getGroup_Name() { return group_Name; }
	public void setGroup_Name(String group_Name) { this.group_Name = group_Name; }
	public String getCaseName() { return caseName; }
	public void setCaseName(String caseName) { this.caseName = caseName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getPrecondition() { return precondition; }
	public void setPrecondition(String precondition) { this.precondition = precondition; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getReqId() { return reqId; }
	public void setReqId(String reqId) { this.reqId = reqId; }
	public String getTier() { return tier; }
	public void setTier(String tier) { this.tier = tier; }
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public Integer getPkId() { return pkId; }
	public void setPkId(Integer pkId) { this.pkId = pkId; }
	public int getParentId() { return parentId; }
	public void setParentId(int parentId) { this.parentId = parentId; }
	/** Sheet row of the case (0 until an importer sets it). */
	public int getRowId() { return rowId; }
	public void setRowId(int rowId) { this.rowId = rowId; }

	public List<ManualCase> getSteps() { return steps; }
	public void setSteps(List<ManualCase> steps) { this.steps = steps; }
	/** Appends one step, creating the list on first use. */
	public void addChildStep(ManualCase step) {
		if (steps == null)
			steps = new ArrayList<ManualCase>();
		steps.add(step);
	}

	public Map<Integer, String> getAttributeMap() { return attributeMap; }
	/** Puts one attribute value under its column key; the map is created on the first put (as ReqBean). */
	public void setAttributeMap(Integer key, String value) {
		if (attributeMap == null)
			attributeMap = new HashMap<Integer, String>();
		attributeMap.put(key, value);
	}

	/** Data arguments of the case (allcase_set_io rows). */
	public List<Argument> getCaseDate() {
		if (caseDate == null)
			caseDate = new ArrayList<Argument>();
		return caseDate;
	}
	public void setCaseDate(List<Argument> caseDate) { this.caseDate = caseDate; }
	/** Attached files (com.hibernate.mapping.FileManage). */
	public List getFile() { return file; }
	public void setFile(List file) { this.file = file; }
}
