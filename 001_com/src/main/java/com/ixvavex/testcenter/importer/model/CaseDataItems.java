/*
 * Holds the data for one spreadsheet row or tree node of test cases: the case fields, the row
 * number used in error messages, extra attributes, steps, and parent and child links. setGroupName
 * trims the slash-separated group path and expands it into cumulative prefixes in groupNames,
 * recording any problem in errorInfo. setGroupMap records instead the parent and child name pairs
 * for each level, together with the row. Several setters (setChildren, setSteps, setAttribute,
 * setGroupList, setChildren1) add to collections created on first use rather than replacing them,
 * so each call adds or overwrites one entry.
 */
package com.ixvavex.testcenter.importer.model;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CaseDataItems {

	
	private int pk_id;
	private String groupName;
	private String caseName;
	private String version;
	private String precondition;
	private boolean isleaf;
	private String tableName;
	private String description;
	private String createdUser;
	private String createdDate;
	/**
	 * -1 is treated the same as null by isSceneAvaliable, meaning no scene is set.
	 */
	private Integer fk_scene_id = -1;  //默认是-1
	private Integer parentId;
	private int level;
	private String tier;
	private String targetTier;
	private int rowIndex = 0;//存储excel文件行号，用来提示导入错误的行号
	private String[] groupNames;//分离的groupname
	/**
	 * setGroupNames only ever sets this to 1, 2 or 3 and never back to 0, and a later segment's
	 * code overwrites an earlier one, so it holds the last problem found.
	 */
	private int errorInfo = 0;//0是正确，1是groupName有空值, 2是groupName有特殊字符,3是Group名称过长
	private int is_invalidation = 0;//0是有效,非0有是无效
	private Map<Integer, String> attribute;
	private List<Argument> caseDate = new ArrayList<Argument>();
	private String sceneName;
	private List<String> testName;
	private String toTableName;//设置要导入的目标表
	private Vector<ManualCase> steps;
	private Vector<String[]> depends;
	private Map<Integer, Vector<Argument>> argIo;

	public List<Argument> getCaseDate() {
		return caseDate;
	}

	public void setCaseDate(List<Argument> caseDate) {
		this.caseDate = caseDate;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public List<String> getTestName() {
		return testName;
	}

	public void setTestName(List<String> testName) {
		this.testName = testName;
	}
	/**
	 * @return the errorInfo
	 */
	public int getErrorInfo() {
		return errorInfo;
	}

	/**
	 * @param errorInfo the errorInfo to set
	 */
	public void setErrorInfo(int errorInfo) {
		this.errorInfo = errorInfo;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getTargetTier() {
		return targetTier;
	}

	public void setTargetTier(String targetTier) {
		this.targetTier = targetTier;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public String getToTableName() {
		return toTableName;
	}

	public void setToTableName(String toTableName) {
		this.toTableName = toTableName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Keyed by case name, so setChildren1 with a name already present replaces the earlier child.
	 */
	private Map<String, CaseDataItems> children1 = new HashMap<String, CaseDataItems>();
	private Map<String, Object> groupList;
	private String fullName = "";
	private CaseDataItems parent;
	/**
	 * Each entry is {parentName, name, row}, with "-1" as the parent of the first level.
	 */
	private List<String[]> groupMap = new ArrayList<String[]>();

	public List<String[]> getGroupMap() {
		return groupMap;
	}

	/**
	 *设置groupMap
	 * @param tmpName
	 * @param row
	 * @param sb
	 */
	public void setGroupMap(String[] tmpName, int row, StringBuffer sb) {
		// tmpName must have at least one element, since the last one becomes the group name; for
		// example ["A","B"] at row 7 adds {"-1","A","7"} and {"A","B","7"}.
		int len = tmpName.length - 1;
		setGroupName(tmpName[len]);
		String[] tmp = null;
		out:for(int i = 0;i<=len;i++){
			tmp = new String[3];
			// At the first null or empty segment the row is appended to sb, with the heading only
			// if sb was empty, and the loop stops; pairs already added stay in groupMap.
			if(tmpName[i]==null || tmpName[i].equals("")){
				if(sb.length()==0){
					sb.append("用例组结构存在空值,行号:<br/>");
				}
				sb.append(row).append("、");
				break out;
			}
			if(i == 0){
				tmp[0] = "-1";
				tmp[1] = tmpName[i];
				tmp[2] = new StringBuilder().append(row).toString();
			} else {
				tmp[0] = tmpName[i-1];
				tmp[1] = tmpName[i];
				tmp[2] = new StringBuilder().append(row).toString();
			}
			groupMap.add(tmp);
		}
	}

	public String getFullName() {
		return fullName.toString();
	}

	public void setFullName(String value) {
		fullName = value;
	}

	public void setFullName1(String value) {
		// Prepends a segment: with fullName "B/", setFullName1("A") gives "A/B/", while
		// setFullName2 appends, so "A/" plus setFullName2("B") also gives "A/B/".
		fullName = value.concat("/").concat(fullName);
	}

	public void setFullName2(String value) {
		fullName = fullName.concat(value).concat("/");
	}

	public CaseDataItems getParent() {
		return parent;
	}

	public void setParent(CaseDataItems parent) {
		this.parent = parent;
	}

	public Map<String, Object> getGroupList(){
		return groupList;
	}

	public void setGroupList(String groupName){
		if(groupList == null){
			groupList = new HashMap<String, Object>();
		}
		// Used as a set of names: every key maps to the same value 1, and a repeated name changes
		// nothing.
		groupList.put(groupName, 1);
	}

	private Vector<CaseDataItems> children;

	public Vector<CaseDataItems> getChildren() {
		return children;
	}

	public void setChildren(CaseDataItems value) {
		if(children == null){
			children = new Vector<CaseDataItems>();
		}
		children.add(value);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public boolean isIsleaf() {
		return isleaf;
	}

	public void setIsleaf(boolean isleaf) {
		this.isleaf = isleaf;
	}

	private String reqid;

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public String getReqid() {
		return reqid;
	}

	public void setReqid(String reqid) {
		this.reqid = reqid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public Vector<ManualCase> getSteps() {
		return steps;
	}

	public void setSteps(ManualCase mcase) {
		// steps stays null until the first step is added, so getSteps can return null.
		if(steps == null){
			steps = new Vector<ManualCase>();
		}
		steps.add(mcase);
	}

	public Vector<String[]> getDepends() {
		return depends;
	}

	public void setDepends(Vector<String[]> depends) {
		this.depends = depends;
	}

	public Map<Integer, Vector<Argument>> getArgIo() {
		return argIo;
	}

	public void setArgIo(Map<Integer, Vector<Argument>> argIo) {
		this.argIo = argIo;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
		setGroupNames();
	}
	public void setGroupNames(){
		// Leading and trailing slashes are stripped before splitting, so "/A/B/" becomes "A/B";
		// groupName must not be null.
		while(groupName.startsWith("/")){
			groupName=groupName.substring(1);
		}
		while(groupName.endsWith("/")){
			groupName=groupName.substring(0,groupName.length()-1);
		}
		// When every segment passes, "A/B/C" gives {"A","A/B","A/B/C"}. A segment given code 2 or
		// 3 keeps its bare name, and the next segment is joined to that bare name instead of the
		// full prefix.
		groupNames = groupName.split("/");
		for(int i=0;i<groupNames.length;i++){
			if(StringUtil.isEmpty(groupNames[i])){
				errorInfo = 1;
			}
			if(StringUtil.checkInputStringValid(groupNames[i])){
				errorInfo = 2;
				continue;
			}else if(groupNames[i].length()>30){
				errorInfo = 3;
				continue;
			}else{
				StringUtil.parseLikeQueryStr(groupNames[i]);
				if(i!=0){
					groupNames[i]=groupNames[i-1].concat("/").concat(groupNames[i]);
				}
			}
		}
	}

	public String[] getGroupNames(){
		return groupNames;
	}

	public Map<String, CaseDataItems> getChildren1() {
		return children1;
	}

	public CaseDataItems getEachChild(String caseName){
		// Returns null when no child has this case name.
		Object ob = children1.get(caseName);
		return (CaseDataItems)ob;
	}

	public void setChildren1(CaseDataItems value) {
		children1.put(value.getCaseName(), value);
	}

	public String getCreatedDate() {
		return createdDate == null ? "" : createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public int getPk_id() {
		return pk_id;
	}

	public void setPk_id(int pk_id) {
		this.pk_id = pk_id;
	}

	public int getFk_scene_id() {
		return fk_scene_id;
	}

	public void setFk_scene_id(Integer fk_scene_id) {
		this.fk_scene_id = fk_scene_id;
	}

	public boolean isSceneAvaliable() {
		// The null test must come first, because comparing with -1 unboxes the Integer.
		if(fk_scene_id == null
				|| fk_scene_id == -1)
			return false;

		return true;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	/**
	 * 返回excel表中每行记录的其他参数（非固定项目），以Map的形式表示，key值为属性ID，value值为属性对应的值。
	 * @return
	 */
	public Map<Integer, String> getAttribute() {
		return attribute;
	}

	/**
	 * 设置对应Map的值
	 * @param key
	 * @param value
	 */
	public void setAttribute(Integer key, String value) {
		// The map is created on the first put, so getAttribute returns null for a row that has no
		// extra attributes.
		if(this.attribute == null){
			this.attribute = new HashMap<Integer, String>();
		}
		this.attribute.put(key, value);
	}

	/**
	 * @return the is_invalidation
	 */
	public int getIs_invalidation() {
		return is_invalidation;
	}

	/**
	 * @param is_invalidation the is_invalidation to set
	 */
	public void setIs_invalidation(int is_invalidation) {
		this.is_invalidation = is_invalidation;
	}
}
