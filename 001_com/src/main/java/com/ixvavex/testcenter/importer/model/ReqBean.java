/*
 * Holds one requirement node: descriptive fields, a place in a tree through parent and children,
 * and a name-keyed map of nodes shared by getReqMap, isNodeExist and setReqMap. Several setters
 * accumulate instead of replacing: setCount and setReadyCount add to the current value and
 * setRemark appends, so calling them twice sums or concatenates. The children list and
 * attributeMap stay null until something is first added.
 */
package com.ixvavex.testcenter.importer.model;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class ReqBean {
    private String key;
    private String name;
    private Integer projectId, orderId, parentId;
    /**
     * Starts empty, so getRemark returns "" before any setRemark call.
     */
    private StringBuffer remark = new StringBuffer();
    private ReqBean parent;
    /**
     * Null until setChild, setChildren or addChildren runs, so getChildren returns null for a node
     * that never had children.
     */
    protected List<ReqBean> children = null;
    private int level;
    private int count = 0;
    private int reqid;
    private String theme;
    private int priority;
    private int type;
    private int status;
    private Integer rqChildNO;
    private int isUsed = 0;
    private int review = 0;
    private String tier;
    private Date createDate;
    private String createUser;
    private String rqLastMender;
    private String path;
    private boolean isNew = true;
    private Integer lockType;
    private String rqLockUser;
    private Map<Integer, String> attributeMap;
    private String retRBT;
    private List<String> TestXiang;
    private List<String> TestScene;
    private String wordFilePath;

    public String getRetRBT() {
        return retRBT;
    }

    public void setRetRBT(String retRBT) {
        this.retRBT = retRBT;
    }

    public List<String> getTestScene() {
        return TestScene;
    }

    public void setTestScene(List<String> testScene) {
        TestScene = testScene;
    }

    public List<String> getTestXiang() {
        return TestXiang;
    }

    public void setTestXiang(List<String> testXiang) {
        TestXiang = testXiang;
    }

    public String getWordFilePath() {
        return wordFilePath;
    }

    public void setWordFilePath(String wordFilePath) {
        this.wordFilePath = wordFilePath;
    }

    public Map<Integer, String> getAttributeMap() {
        return attributeMap;
    }

    /**
     * Despite the setter name, adds one entry, creating the map on first use; a repeated key
     * replaces its value, and getAttributeMap returns null before the first call.
     */
    public void setAttributeMap(Integer indexKey,
                                String value) {
        if (attributeMap == null)
            attributeMap = new HashMap<Integer, String>();
        attributeMap.put(indexKey, value);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public int getReview() {
        return review;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setReview(int review) {
        this.review = review;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private int readyCount = 0;
    /**
     * Nodes by name for this bean, filled by setReqMap and read by the getReqMap overloads and
     * isNodeExist.
     */
    private Map<String, ReqBean> reqMap = new HashMap<String, ReqBean>();

    /**
     * Returns the stored node for reqName, or a new ReqDataItems with priority 2, type 0 and empty
     * description that is not added to the map. The level is set either way, so a stored node is
     * changed in place. Stored values must be ReqDataItems, otherwise the cast fails.
     */
    public ReqDataItems getReqMap(String reqName, int level) {
        ReqDataItems reqNode = (ReqDataItems) reqMap.get(reqName);
        if (reqNode == null) {
            reqNode = new ReqDataItems();
            reqNode.setName(reqName);
            reqNode.setPriority(2);
            reqNode.setType(0);
            reqNode.setDescription("");
        }
        reqNode.setLevel(level);
        return reqNode;
    }

    /**
     * Returns null for an unknown name; unlike the two-argument form it creates nothing and leaves
     * level alone.
     */
    public ReqDataItems getReqMap(String reqName) {
        return (ReqDataItems) reqMap.get(reqName);
    }

    public boolean isNodeExist(String name) {
        return ((ReqBean) reqMap.get(name) != null);
    }

    /**
     * Keys by the node's current name: a second node with the same name replaces the first, and
     * renaming a node later does not move its entry.
     */
    public void setReqMap(ReqBean reqNode) {
        reqMap.put(reqNode.getName(), reqNode);
    }

    public int getReadyCount() {
        return readyCount;
    }

    /**
     * Adds to the counter rather than setting it: setReadyCount(2) on 3 leaves 5.
     */
    public void setReadyCount(int readyCount) {
        this.readyCount += readyCount;
    }

    /**
     * Copies only key, name, level and count; every other field takes its default, including a new
     * empty remark and node map and no children.
     */
    public ReqBean(ReqBean bean) {
        key = bean.getKey();
        name = bean.getName();
        level = bean.getLevel();
        count = bean.getCount();
    }

    public ReqBean() {
    }

    public int getReqid() {
        return reqid;
    }

    public void setReqid(int reqid) {
        this.reqid = reqid;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark.toString();
    }

    /**
     * Appends rather than replaces; null is ignored, so "ab" then "c" reads back "abc".
     */
    public void setRemark(String _remark) {
        if (_remark != null)
            remark.append(_remark);
    }

    public ReqBean getParent() {
        return parent;
    }

    public void setParent(ReqBean parent) {
        this.parent = parent;
    }

    public List<ReqBean> getChildren() {
        return children;
    }

    public void setChildren(List<ReqBean> children) {
        this.children = children;
    }

    /**
     * Appends to an existing list; with none, keeps the given list object itself, so later changes
     * to that list show up here.
     */
    public void addChildren(List<ReqBean> children) {
        if (this.children != null)
        {
            this.children.addAll(children);
        } else
            this.children = children;
    }

    public void setChild(ReqBean value) {
        if (children == null) {
            children = new ArrayList<ReqBean>();//注意　创建的ArrayList 长度为０；
        }
        children.add(value);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public int getCount() {
        return count;
    }

    /**
     * Accumulates like setReadyCount: setCount(2) twice on 0 gives 4.
     */
    public void setCount(int count) {
        this.count += count;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public Integer getRqChildNO() {
        return rqChildNO;
    }

    public void setRqChildNO(Integer rqChildNO) {
        this.rqChildNO = rqChildNO;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public Integer getLockType() {
        return lockType;
    }

    public void setLockType(Integer lockType) {
        this.lockType = lockType;
    }

    public String getRqLockUser() {
        return rqLockUser;
    }

    public void setRqLockUser(String rqLockUser) {
        this.rqLockUser = rqLockUser;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public String getRqLastMender() {
        return rqLastMender;
    }

    public void setRqLastMender(String rqLastMender) {
        this.rqLastMender = rqLastMender;
    }

}
