/*
 * Serves as the base node of a test tree: it carries a case's identity, run metadata, state and
 * named data items, and acts as a Swing MutableTreeNode. Each node keeps two separate links: a
 * tree parent used by equals, and a TestSet acParent that receives state-change callbacks and
 * prefixes fullName. Exchange and input/output values written through setExchangeData and
 * setInputOutMap live on the topmost acParent ancestor, so every node under one root shares them.
 * fullName is recomputed only when this node's own name or acParent is set.
 */
package com.ralrivo.tc.testcase;

import com.ralrivo.tc.tester.ICasePOA;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.tree.MutableTreeNode;

/**
 * <p>
 * Title: CASE工作管理IP功能抽象类
 * </p>
 * 
 * <p>
 * Description:TAF结构中的TEST CASE结构
 * </p>
 */
abstract public class AbstractCase extends ICasePOA implements MutableTreeNode {

    /**
     * Runner identifier, exposed as the WL type through getWLType and setWLType; it stays -1 until
     * set.
     */
    protected int runnerId = -1;

    /**
     * Tree parent used by getParent and by equals; it is independent of acParent, and the
     * six-argument constructor sets only this link.
     */
    private MutableTreeNode parent = null;

    /**
     * Owning TestSet: setState reports changes to it, setFullName prefixes its full name, and the
     * exchange lookups climb through it.
     */
    private TestSet acParent = null;

    // 标识
    private String name = "";

    // 完整标识
    private String fullName = "";

    // 测试组件
    private String clazz = "";

    // 标识类型 0：默认
    private int type = 0;

    private String dataName = "";

    private String role = "";

    private String user = "";

    /**
     * Holds one of the WLACTION_* codes; getWlActionName and setWlActionName only map codes 0 and
     * 1, the two entries of wlActionNames.
     */
    private int wlAction = 0;

    private String setName = null;

    private String projectId = null;

    /**
     * Case names parsed from comma-separated text by addWlCases and joined back by
     * getWlCasesString.
     */
    private List<String> wlCases = new ArrayList<>();

    // 依赖项
    private List<AbstractCase> depends = new ArrayList<>();

    // 当前状态
    private int state = 0;

    private int logState = 0;

    private Date startRun = null;

    private Date endRun = null;

    // 开始本次测试和停止本次测试的用ID
    private String tester = null;

    // 测试所使用的环境
    private String runEnv = null;

    // 执行用例规格描述
    private String description = null;

    // 版本号
    private String version;

    private String scriptName = null;

    // 上传脚本名称
    private String uploadScriptName = null;

    private int fk_scene_id = 0;

    private int fk_com_id = 0;

    // 该测试用例的完整数据项
    protected Map<String, Object> data = new LinkedHashMap<>();

    /**
     * The wlAction codes pair a condition (always, success, failed) with release or keep.
     */
    public static final int WLACTION_ALWAYS_RELEASE = 0;

    public static final int WLACTION_ALWAYS_KEEP = 1;

    public static final int WLACTION_SUCCESS_RELEASE = 2;

    public static final int WLACTION_SUCCESS_KEEP = 3;

    public static final int WLACTION_FAILED_RELEASE = 4;

    public static final int WLACTION_FAILED_KEEP = 5;

    /**
     * 0:准备
     * 
     * 1:运行
     * 
     * 2:成功
     * 
     * 3:失败
     * 
     * 4:校验失败
     * 
     * 5:队列
     */
    public static final String[] stateNames = new String[] { "准备", "运行", "成功", "失败", "校验失败", "队列" };

    /**
     * 0:初始状态
     * 
     * 1:被依赖对象修改
     * 
     * 2:被依赖对象已删除
     * 
     * 3:数据栏位发生改变
     * 
     */
    public static final String[] refleshStates = new String[] { "初始状态", "被依赖对象修改", "被依赖对象已删除", "数据栏位发生改变" };

    /**
     * This node's own map, filled by setExchangeMap; setExchangeData writes to the root ancestor's
     * field of the same name instead.
     */
    private Map<String, String> exchangeMap;

    /**
     * Written only through setInputOutMap on the root ancestor, and null until the first put
     * there.
     */
    private Map<String, String> inputOutMap;

    /**
     * Created on the first setReturnData call, so it is null until then.
     */
    private Vector<String> returnData;

    /**
     * Created on the first setWaitForValue call; isWaitForValueExist tests only whether the vector
     * exists, not what it holds.
     */
    private Vector<String> waitForValue;

    // 当前刷新状态值
    private String refleshStateValue = "";

    private int is_Invalidation = 0;

    private String case_RBT = "0";

    private String oldName;

    public String getOldName() {
	return oldName;
    }

    public void setOldName(String oldName) {
	this.oldName = oldName;
    }

    /**
     * 0-测试用例；1-测试集；2-测试组件
     * 
     */
    public static final String[] typeNames = new String[] { "测试用例", "测试集", "测试组件" };

    public static final String[] wlActionNames = new String[] { "释放", "保持" };

    public AbstractCase() {
    }

    /**
     * Stores the tree parent but leaves acParent null, so fullName starts equal to the plain name.
     */
    public AbstractCase(AbstractCase parent, String name, String clazz, int type, String role, String data) {
	this.name = name;
	this.clazz = clazz;
	this.type = type;
	this.role = role;
	dataName = data;
	this.parent = parent;
	setFullName(name);
    }

    /**
     * 获取标识
     * 
     * @return 用例标识
     */
    public String getName() {
	return name;
    }

    /**
     * 设置标识
     * 
     * @param name
     *            用例标识
     */
    public void setName(String name) {
	// The new name is passed in as an argument, so fullName is derived from it even though the
	// field is assigned afterwards.
	setFullName(name);
	this.name = name;
    }

    /**
     * 获取链接的测试组件
     * 
     * @return 测试组件
     */
    public String getClazz() {
	return clazz;
    }

    public Map getExchangeMap() {
	return exchangeMap;
    }

    /**
     * Lazily creates this node's map; a repeated key overwrites its earlier value.
     */
    public void setExchangeMap(String key, String value) {
	if (exchangeMap == null) {
	    exchangeMap = new HashMap<>();
	}
	exchangeMap.put(key, value);
    }

    public Vector<String> getReturnData() {
	return returnData;
    }

    public void setReturnData(String value) {
	if (returnData == null) {
	    returnData = new Vector<>();
	}
	returnData.add(value);
    }

    public boolean isReturnDataExist(String value) {
	if (returnData != null && returnData.contains(value)) {
	    return false;
	} else {
	    return true;
	}
    }

    public boolean isWaitForValueExist() {
	if (waitForValue == null) {
	    return false;
	} else {
	    return true;
	}
    }

    public Vector<String> getWaitForValue() {
	return waitForValue;
    }

    public void setWaitForValue(String value) {
	if (waitForValue == null) {
	    waitForValue = new Vector<>();
	}
	waitForValue.add(value);
    }

    /**
     * 设置测试用例的测试组件
     * 
     * @param type
     *            测试组件
     */
    public void setClazz(String type) {
	this.clazz = type;
    }

    /**
     * 获取测试用例所绑定的测试数据
     * 
     * @return 测试数据
     */
    public String getDataName() {
	return dataName;
    }

    /**
     * 设置测试用例所绑定的测试数据
     * 
     * @param data
     *            测试数据
     */
    public void setDataName(String data) {
	this.dataName = data;
    }

    /**
     * 获取测试用例当前状态
     * 
     * @return 测试用例当前状态
     */
    public int getState() {
	return state;
    }

    /**
     * 获取测试用例当前状态名称
     * 
     * @return 测试用例当前状态名称
     */
    public String getStateName() {
	// Defaults to the state-0 name, so any state outside 0–5 is reported with that name.
	String stateName = stateNames[0];
	switch (getState()) {
	case 0:
	    stateName = stateNames[0];
	    break;
	case 1:
	    stateName = stateNames[1];
	    break;
	case 2:
	    stateName = stateNames[2];
	    break;
	case 3:
	    stateName = stateNames[3];
	    break;
	case 4:
	    stateName = stateNames[4];
	    break;
	case 5:
	    stateName = stateNames[5];
	    break;
	default:
	    break;
	}
	return stateName;
    }

    /**
     * 设置测试用例当前状态
     * 
     * @param state
     *            测试用例当前的状态值
     */
    synchronized public void setState(int state) {
	// Only a real change notifies the parent TestSet, so setting the same state again sends no
	// callback; the log line below prints either way.
	if (this.state != state) {
	    this.state = state;
	    if (this.acParent != null) {
		this.acParent.caseStateChanged(this);
	    }
	}
	// For types 1, 3 and 0 the state indexes stateNames, so it must lie in 0–5 there; other types
	// print nothing.
	if (getType() == 1)
	    System.out.println("Set " + this.name + " state: " + stateNames[state]);
	else if (getType() == 3)
	    System.out.println("Role " + this.name + " state: " + stateNames[state]);
	else if (getType() == 0)
	    System.out.println("Case " + this.name + " state: " + stateNames[state]);
    }

    /**
     * 判断测试用例是否相等
     * 
     * @param ac
     *            （被）比较的测试用例对象
     * @return 相等T 不等F
     */
    @Override
    public boolean equals(Object ac) {
	if (ac == null)
	    return false;
	if (ac instanceof AbstractCase) {
	    AbstractCase ac1 = (AbstractCase) ac;
	    // Equality needs equal name and clazz and the very same tree parent object, while acParent
	    // and data are ignored. For example, two cases named "A" with clazz "X" under different
	    // parents are unequal.
	    if ((name.equals(ac1.getName()) && clazz.equals(ac1.getClazz()) && parent == ac1.parent)) {
		return true;
	    } else {
		return false;
	    }
	}
	return false;
    }

    /**
     * 获取测试角色
     * 
     * @return 测试角色
     */

    public String getRole() {
	return role;
    }

    /**
     * 设置测试角色
     * 
     * @param role
     *            测试用例的测试角色
     */
    public void setRole(String role) {
	// null is stored as "", so getRole returns no null after this setter.
	if (role == null)
	    this.role = "";
	else
	    this.role = role;
    }

    /**
     * 获取父节点
     * 
     * @return 树的父节点
     */
    public MutableTreeNode getParent() {
	return parent;
    }

    /**
     * 获取AC父节点
     * 
     * @return AC树父节点
     */
    public TestSet getACParent() {
	return acParent;
    }

    /**
     * 设置父节点
     * 
     * @param parent
     *            树的父节点
     */
    public void setParent(MutableTreeNode parent) {
	this.parent = parent;
    }

    /**
     * 设置AC父节点
     * 
     * @param acParent
     *            AC树的父节点
     */
    public void setACParent(TestSet acParent) {
	this.acParent = acParent;
	// Recomputes fullName against the new parent's current full name.
	setFullName(name);
    }

    /**
     * 获取测试用例类型
     * 
     * @return 类型编号
     */
    public int getType() {
	return type;
    }

    /**
     * 设置测试用例类型
     * 
     * @param type
     *            类型编号
     */
    public void setType(int type) {
	this.type = type;
    }

    /**
     * 获取测试用例类型名称
     * 
     * @return 类型名称
     */
    public String getTypeName() {
	// type must index typeNames, so it must lie in 0–2.
	return typeNames[type];
    }

    /**
     * 设置测试用例类型
     * 
     * @param name
     *            类型名称
     */
    public void setTypeName(String name) {
	// A name not found in typeNames leaves type unchanged, and the first match wins.
	for (int i = 0; i < typeNames.length; i++) {
	    if (typeNames[i].equals(name)) {
		type = i;
		break;
	    }
	}
    }

    public int getWlAction() {
	return wlAction;
    }

    public String getWlActionName() {
	return wlActionNames[wlAction];
    }

    public void setWlAction(int wlAction) {
	this.wlAction = wlAction;
    }

    public void setWlActionName(String actionName) {
	for (int i = 0; i < wlActionNames.length; i++) {
	    if (wlActionNames[i].equals(actionName)) {
		wlAction = i;
		break;
	    }
	}
    }

    public List<String> getWlCases() {
	return wlCases;
    }

    /**
     * 以逗号连接的用例列表
     * 
     * @return
     */
    public String getWlCasesString() {
	// Joins entries with commas, so ["a","b","c"] gives "a,b,c". While the text built so far trims
	// to empty, the next entry replaces it, so leading blank entries drop out.
	Iterator<String> wlcs = wlCases.iterator();
	String text = "";
	while (wlcs.hasNext()) {
	    if (text.trim().equals("")) {
		text = wlcs.next();
	    } else {
		text += "," + wlcs.next();
	    }
	}
	return text;
    }

    public void setWlCases(List<String> cases) {
	this.wlCases = cases;
    }

    /**
     * 添加以逗号分隔的用例
     * 
     * @param cases
     */
    public void addWlCases(String cases) {
	String[] wlcs = (String[]) null;
	// null or blank input adds nothing.
	if (cases == null || cases.trim().equals("")) {
	    return;
	}
	// Pieces are added untrimmed and duplicates are kept: "a, b,,c" adds "a", " b", "" and "c".
	// Trailing empty pieces vanish because String.split drops them.
	wlcs = cases.split(",");
	for (int i = 0; wlcs != null && i < wlcs.length; i++) {
	    wlCases.add(wlcs[i]);
	}
    }

    /**
     * 获取用例作者
     * 
     * @return 作者名称
     */
    public String getUser() {
	return user;
    }

    /**
     * 设置用例作者
     * 
     * @param user
     *            作者名称
     */
    public void setUser(String user) {
	this.user = user;
    }

    /**
     * 获取开始运行时间
     * 
     * @return 开始运行时间
     */
    public Date getStartRun() {
	return startRun;
    }

    /**
     * 设置开始运行时间
     * 
     * @param startRun
     *            开始运行时间
     */
    public void setStartRun(Date startRun) {
	this.startRun = startRun;
    }

    /**
     * 获取停止运行时间
     * 
     * @return 停止运行时间
     */
    public Date getEndRun() {
	return endRun;
    }

    /**
     * 设置停止运行时间
     * 
     * @param endRun
     *            停止运行时间
     */
    public void setEndRun(Date endRun) {
	this.endRun = endRun;
    }

    /**
     * 获取测试人员
     * 
     * @return 测试人员
     */
    public String getTester() {
	return tester;
    }

    /**
     * 设置测试人员
     * 
     * @param tester
     *            测试人员
     */
    public void setTester(String tester) {
	this.tester = tester;
    }

    /**
     * 获取测试环境
     * 
     * @return 测试环境
     */
    public String getRunEnv() {
	return runEnv;
    }

    /**
     * 设置测试环境
     * 
     * @param runEnv
     *            测试环境
     */
    public void setRunEnv(String runEnv) {
	this.runEnv = runEnv;
    }

    /**
     * 返回用例名称
     * 
     * @return 用例名称
     */
    @Override
    public String toString() {
	return name;
    }

    /**
     * 获取用例说明（执行描述）
     * 
     * @return 用例说明
     */
    public String getDescription() {
	return description;
    }

    /**
     * 设置用例说明（执行描述）
     * 
     * @param description
     *            用例说明
     */
    public void setDescription(String description) {
	this.description = description;
    }

    /**
     * 获取用例依赖关系
     * 
     * @return 用例关系对象
     */
    public List<AbstractCase> getDepends() {
	return depends;
    }

    /**
     * 设置用例依赖关系
     * 
     * @param depends
     *            用例关系对象
     */

    public void setDepends(List<AbstractCase> depends) {
	this.depends = depends;
    }

    /**
     * 获取用例版本号
     * 
     * @return 用例版本号
     */
    public String getVersion() {
	return version;
    }

    /**
     * 设置用例版本号
     * 
     * @param version
     *            用例版本号
     */
    public void setVersion(String version) {
	this.version = version;
    }

    /**
     * 新增所有数据栏位
     */
    public void addAllDataItems(Map<String, Object> data) {
	// Copies entries into this node's LinkedHashMap; an existing key gets the new value but keeps
	// its original position.
	this.data.putAll(data);
    }

    /**
     * 删除所有数据栏位
     */
    public void removeAllDataItems() {
	data.clear();
    }

    /**
     * 删除指定的数据栏位
     */
    public void removeDataItem(String key) {
	data.remove(key);
    }

    /**
     * 获取所有的数据栏位
     * 
     * @return 所有数据栏位
     */
    public Map<String, Object> getAllDataItems() {
	return data;
    }

    /**
     * 获取指定的数据栏位
     * 
     * @param itemName
     *            指定的数据栏位名称
     * @return 数据栏位值
     */
    public String getDataItem(String itemName) {
	// The stored value is cast, so it must be a String or null; any other type stored through
	// setDataItem(String, Object) throws ClassCastException here.
	return (String) data.get(itemName);
    }

    /**
     * 设置数据栏位
     * 
     * @param itemName
     *            栏位名称
     * @param value
     *            数据栏位值
     */
    public void setDataItem(String itemName, Object value) {
	data.put(itemName, value);
    }

    /**
     * 设置数据栏位
     * 
     * @param itemName
     *            栏位名称
     * @param value
     *            数据栏位值
     */
    public void setDataItem(String itemName, String value) {
	data.put(itemName, value);
    }

    /**
     * 设置数据栏位
     * 
     * @param data
     *            new string[][]{栏位名称，栏位值}
     */
    public void setData(String[][] data) {
	// Each row holds the key at [0] and the value at [1]; a later row with the same key overwrites
	// the value of an earlier one.
	for (int i = 0; i < data.length; i++) {
	    this.data.put(data[i][0], data[i][1]);
	}
    }

    public String[] getDataItemNames() {
	Set<String> dks = data.keySet();
	// Names come back in the LinkedHashMap's insertion order.
	return dks.toArray(new String[dks.size()]);

    }

    public String getScriptName() {
	return scriptName;
    }

    public void setScriptName(String scriptName) {
	this.scriptName = scriptName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
	AbstractCase ac = null;
	// Type 2 produces a ComponentTreeNode and every other type a TestSet, so the copy's class may
	// differ from this object's.
	switch (type) {
	case 2:
	    ac = new ComponentTreeNode();
	    break;
	default:
	    ac = new TestSet();
	    break;
	}
	// The name is set before acParent, and setACParent then rebuilds fullName from both.
	ac.setName(this.getName());
	ac.setACParent(this.getACParent());
	ac.setParent(this.getParent());
	ac.setClazz(this.getClazz());
	ac.setDataName(this.getDataName());
	ac.setVersion(this.getVersion());
	// depends and wlCases are passed by reference, so the copy shares these two lists with this
	// node. Data items are put entry by entry into the copy's own map. State, timings, tester and
	// the exchange maps are not copied by this method.
	ac.setDepends(this.getDepends());
	ac.setWlAction(this.getWlAction());
	ac.setWlCases(this.getWlCases());
	ac.setDescription(this.getDescription());
	ac.setRole(this.getRole());
	ac.addAllDataItems(this.getAllDataItems());
	ac.setType(this.getType());
	ac.setWLType(this.getWLType());
	return ac;
    }

    public int getWLType() {
	return runnerId;
    }

    public void setWLType(int runnerId) {
	this.runnerId = runnerId;
    }

    /**
     * Does nothing in this class.
     */
    public void logResult(String[] logmsg, String[] errmsg, String[] imgnames, byte[][] imgs) {
    }

    // 完整标识由父节点完整标识与本名称最后一个";"之后的部分以","连接而成
    private void setFullName(String name) {
	// Example: a parent full name "Root,SetA" and the name "p;q;Login" give "Root,SetA,Login". A
	// name without ";" is used whole, because lastIndexOf returns -1. With no acParent the full
	// name is the raw name, semicolons included.
	if (acParent != null) {
	    this.fullName = ((AbstractCase) acParent).getFullName() + ","
		    + name.substring(name.lastIndexOf(";") + 1);
	} else {
	    this.fullName = name;
	}
    }

    public String getFullName() {
	return fullName;
    }

    public String getSetName() {
	return setName;
    }

    public void setSetName(String setName) {
	this.setName = setName;
    }

    public int getLogState() {
	return logState;
    }

    public void setLogState(int logState) {
	this.logState = logState;
    }

    public String getUploadScriptName() {
	return uploadScriptName;
    }

    public void setUploadScriptName(String uploadScriptName) {
	this.uploadScriptName = uploadScriptName;

    }

    public String getProjectId() {
	return projectId;
    }

    public void setProjectId(String projectId) {
	this.projectId = projectId;
    }

    // 交换数据保存在最顶层的父节点中
    public void setExchangeData(String key, String value) {

	// Climbs acParent links to the topmost ancestor. With no acParent at all nothing is stored, so
	// a root node cannot hold exchange data through this method.
	AbstractCase parent = this.getACParent();
	if (parent != null) {
	    while (parent != null) {
		if (parent.getACParent() != null) {
		    parent = parent.getACParent();
		} else {
		    break;
		}
	    }
	    if (parent.exchangeMap == null) {
		parent.exchangeMap = new HashMap<>();
	    }
	    parent.exchangeMap.put(key, value);
	}
    }

    /**
     * Returns the root ancestor's map, or null when this node has no acParent or nothing has been
     * stored yet; unlike getExchangeMap it never reads this node's own field.
     */
    public Map<String, String> getExchangeData() {
	AbstractCase parent = this.getACParent();
	if (parent != null) {
	    while (parent != null) {
		if (parent.getACParent() != null) {
		    parent = parent.getACParent();
		} else {
		    break;
		}
	    }
	    return parent.exchangeMap;
	} else {
	    return null;
	}
    }

    /**
     * Uses the same root lookup as setExchangeData, writing to the root's inputOutMap and creating
     * it on first use.
     */
    public void setInputOutMap(String key, String value) {
	AbstractCase parent = this.getACParent();
	if (parent != null) {
	    while (parent != null) {
		if (parent.getACParent() != null) {
		    parent = parent.getACParent();
		} else {
		    break;
		}
	    }
	    if (parent.inputOutMap == null) {
		parent.inputOutMap = new HashMap<>();
	    }
	    parent.inputOutMap.put(key, value);
	}
    }

    /**
     * Returns null for a node without acParent, or before any put at the root.
     */
    public Map<String, String> getInputOutMap() {
	AbstractCase parent = this.getACParent();
	if (parent != null) {
	    while (parent != null) {
		if (parent.getACParent() != null) {
		    parent = parent.getACParent();
		} else {
		    break;
		}
	    }
	    return parent.inputOutMap;
	} else {
	    return null;
	}
    }

    /**
     * 获取指定索引的刷新状态名称，0 为“初始状态”
     * 
     * @param index
     * @return
     */
    public String getRefleshStateValue(int index) {
	// index must lie in 0–3, the range of refleshStates.
	return refleshStates[index];
    }

    public String getRefleshStateValue() {
	return refleshStateValue;
    }

    /**
     * Takes free text; nothing here checks it against refleshStates.
     */
    public void setRefleshStateValue(String refleshStateValue) {
	this.refleshStateValue = refleshStateValue;
    }

    public int getFk_scene_id() {
	return fk_scene_id;
    }

    public void setFk_scene_id(int fk_scene_id) {
	this.fk_scene_id = fk_scene_id;
    }

    public int getFk_com_id() {
	return fk_com_id;
    }

    public void setFk_com_id(int fk_com_id) {
	this.fk_com_id = fk_com_id;
    }

    public int getIs_Invalidation() {
	return is_Invalidation;
    }

    public void setIs_Invalidation(int is_Invalidation) {
	this.is_Invalidation = is_Invalidation;
    }

    public String getCase_RBT() {
	return case_RBT;
    }

    public void setCase_RBT(String case_RBT) {
	this.case_RBT = case_RBT;
    }

    private final EventListenerList eventListeners = new EventListenerList();

}
