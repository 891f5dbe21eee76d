/*
 * Serves the test center's requirement screens by reading requirement trees, scenes, linked cases,
 * change history and review records through the requirement and test-case DAOs, and turning them
 * into lists of maps or JSON objects for the front end. Tree readers fetch one level of nodes per
 * DAO call and build one map per node. They then either recurse through the child levels or stay
 * at one level, and sort each level by name or id. Update methods rebuild a RequirementTreeNode
 * from caller strings, compare it with the stored row to find the changed fields, and hand those
 * fields to the DAO, some along with history records. Several query and write paths first copy the
 * inherited user settings onto both DAOs through setBaseInfo, and many methods catch exceptions,
 * log them and return null, an empty list or a failure string.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.HistoryModel;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.dao.inter.IRequirementExtDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;
import com.ixvavex.testcenter.service.inter.TcRequirementService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.requirement.RequirementTreeNode;
import com.norvono.dbi.PickListDAO;
import com.norvono.webteller.appbean.BugView;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 *测试中心 - 测试需求service
 */
public abstract class TcRequirementServiceImpl extends UserInfoDAO implements
        TcRequirementService {	

    // 测试中心需求数据DAO
    protected IRequirementExtDAO extDAO = DAOFactroy.getInstance()
            .getRequirementExtDAO();

    // 测试中心用例DAO
    protected ITestCaseExtDAO caseExtDAO = DAOFactroy.getInstance()
            .getTestCaseExtDAO();
    private Logger log = Logger.getLogger(TcRequirementServiceImpl.class);

    /**
     * Copies the username and udtion inherited from UserInfoDAO onto both DAOs, so the calls after
     * it run with the current user's settings; methods that skip this call use whatever the DAOs
     * already hold.
     */
    private void setBaseInfo() {

        extDAO.setUername(username);
        extDAO.setUserDataCondition(udtion);

        caseExtDAO.setUername(username);
        caseExtDAO.setUserDataCondition(udtion);
    }

    /**
     * 查在需求树。
     * 
     */
    public List getAll(String keyword, Integer projectid, String lang) {

        // Starts from parent id 0 with the keyword, then builds the nested tree with getChildAll;
        // if the DAO call throws, maplist stays null and an empty list comes back instead of an
        // error. The keyword only narrows this first level, because getChildAll queries every
        // child level with an empty keyword.
        Map maplist = null;
        try {
            // 在查询之前设置用户信息
            this.setBaseInfo();
            // 查询当前项目树
            maplist = extDAO.getAll(0, keyword, projectid);
        } catch (Exception e) {

            log.error(e.getMessage());

        }
        List list = this.getChildAll(maplist, new ArrayList(), "", projectid,
                lang);
        return list;

    }

    /**
     * Stores the stream as the requirement's attachment; failures are only logged, so the caller
     * cannot tell whether the file was saved. deleteFile reuses this same DAO call with a null
     * stream.
     */
    public void addFileByReqId(int reqid, FileInputStream in, String name,
            int length, Integer projectid) {
        try {
            extDAO.storeRequirementAccessory(reqid, in, name, length, projectid);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * There is no catch here, so DAO exceptions reach the caller; the project id goes through as a
     * string, unlike the tree queries.
     */
    public List selectFile(int reqid, String projectid) {
        return extDAO.getRequirementAccessory(reqid, projectid);
    }

    /**
     * 查在需求树。
     * 
     */
    public List getCovAll(String pprid, String keyword, Integer projectid) {

        // Loads the direct children of pprid and renders them as a single id-sorted level with
        // getCovChildAll in mode 1, which leaves out the checked flag. A non-numeric pprid is
        // caught as NumberFormatException and yields an empty list.
        Map maplist = null;
        try {
            // 在查询之前设置用户信息
            this.setBaseInfo();
            // 查询当前项目树
            maplist = extDAO.getAll(Integer.parseInt(pprid), keyword, projectid);
        } catch (NumberFormatException e) {

            log.error(e.getMessage());

        } catch (Exception e) {

            log.error(e.getMessage());

        }
        return this
                .getCovChildAll(maplist, new ArrayList(), projectid, 1);

    }

    /**
     * 需求引导抽取
     * 
     */
    public List getCovAllForGuid(String pprid, String keyword, Integer projectid) {

        // Same query as getCovAll, but mode 2 makes getCovChildAll add checked=false to every node
        // map.
        Map maplist = null;
        try {

            this.setBaseInfo();
            maplist = extDAO.getAll(Integer.parseInt(pprid), keyword, projectid);
        } catch (NumberFormatException e) {

            log.error(e.getMessage());

        } catch (Exception e) {

            log.error(e.getMessage());

        }
        return this
                .getCovChildAll(maplist, new ArrayList(), projectid, 2);

    }

    /**
     * 查询场景树
     * 
     */
    public List getCovSceneAll(String pprid, String keyword, Integer projectid) {

        // Reads scene nodes with getSceneAll instead of getAll and formats them with
        // getCovChildAll in mode 2, so each carries an icon, isTarget and checked=false;
        // getAllSceneById reads the same data but builds plainer maps.
        Map maplist = null;
        try {
           
            this.setBaseInfo();
            maplist = extDAO.getSceneAll(Integer.parseInt(pprid), keyword,
                    projectid);
        } catch (NumberFormatException e) {

            log.error(e.getMessage());

        } catch (Exception e) {

            log.error(e.getMessage());

        }
        
        return this.getCovChildAll(maplist, new ArrayList(), projectid, 2);

    }

    /**
     * 用例名称
     * 
     */
    public List getCaseAll(String prid, int scenceId, String projectid) {
        // Returns the DAO's case list for the requirement and scene as it is; any exception gives
        // null rather than an empty list, so callers must check for null.
        try {
            this.setBaseInfo();
            return caseExtDAO.getAllCaseByRq(prid, scenceId, projectid);

        } catch (Exception ex) {

            log.error(" getCaseAll Error" + ex.getMessage());

        }
        return null;
    }

    /**
     * Builds one level of tree-grid rows and recurses. Each node becomes a map of display fields,
     * the first character of its key decides between folder and leaf, and a further getAll on the
     * node's rqid fills children when that level is non-empty. Status, priority, type and review
     * are ints used as indexes into RequirementTreeNode's label arrays, so each must fall inside
     * its array. The result is sorted by name; the list argument is only a work area and ends up
     * emptied.
     */
    private List getChildAll(Map maplist, List list, String keyword,
            Integer projectid, String lang) {

    	List sortList = new ArrayList();

        if (maplist != null && maplist.size() > 0) {

            Iterator iter = maplist.entrySet().iterator();

            while (iter.hasNext()) {

                Map.Entry entry = (Map.Entry) iter.next();

                // Only the first character of the key matters: a key beginning with '1' gives a
                // folder row with iconCls task-folder and cls master-task, and any other first
                // character gives a leaf row with iconCls task.
                String flag = entry.getKey().toString().substring(0, 1);

                RequirementTreeNode rnode = (RequirementTreeNode) entry
                        .getValue();
                sortList.add(rnode.getName());
                Map map = new HashMap();

                map.put("task", rnode.getName());
                map.put("id", rnode.getRqid());
                map.put("run_id", "Rq_"+rnode.getRqid());
                map.put("rq_str", RequirementTreeNode.requirementCover[rnode
                        .getStatus()]);
                map.put("rq_new_User", rnode.getAuthor());
                // A null date becomes an empty string, so the map never holds null for this field.
                map.put("rq_new_Data", rnode.getDate()==null ? "":rnode.getDate().toString());
                map.put("rq_starOrBefore", RequirementTreeNode
                        .requirementPriority(lang)[rnode
                        .getProirity()]);
                map.put("run_type", RequirementTreeNode
                        .requirementType(lang)[rnode.getType()]);
                map.put("run_to", RequirementTreeNode.requirementReview[rnode
                        .getReview()]);
                map.put("description", rnode.getDescription());

                if (flag.equals("1")) {
                    map.put("iconCls", "task-folder");
                    map.put("cls", "master-task");

                } else {
                    map.put("leaf", true);
                    map.put("iconCls", "task");
                }
                map.put("uiProvider", "col");
                // 递归
                Map cmap = null;

                try {
                    // Children are always queried with an empty keyword. A failure here is logged,
                    // and the node simply gets no children entry.
                    cmap = extDAO.getAll(rnode.getRqid(), "", projectid);

                } catch (Exception e) {
                    log.error(e.getMessage());
                }

                if (cmap != null && cmap.size() > 0) {
                    List cList = new ArrayList();
                    map.put("children", this.getChildAll(cmap, cList, keyword,
                            projectid, lang));
                }

                list.add(map);
            }
            
            
            // 按名称排序，再把名称替换为对应的节点数据
            java.util.Collections.sort(sortList);
			// Each sorted name is swapped for the first remaining map whose task equals it, and
			// that map is removed, so duplicate names each get their own row. Example: names b, a,
			// b sort to a, b, b; the a map fills slot 0, the first b map slot 1 and the second b
			// map slot 2. Every map finds a slot, which is why list is empty afterwards.
			for(int i=0;i<sortList.size();i++){
				
				String text= sortList.get(i).toString() ;
				for(int j=0;j<list.size();j++){
					Map tmpMap=(Map)list.get(j);
					if(text.equals(tmpMap.get("task").toString())){
						sortList.set(i, tmpMap);
						list.remove(j);
						break;
					}
				}
			}			
		return sortList;
        }
        
        return sortList;
    }

    /*
     * 导出需求用到的函数
     */
    private List getChildAllForOutData(Map maplist, List list, String keyword,
            Integer projectid, String lang) {

        // Export variant of getChildAll: it fills the same per-node fields plus casedetail from
        // getCaseByRqid, and recurses into children the same way. Rows are appended to the passed
        // list in map iteration order without sorting, and that list is what is returned. If
        // getCaseByRqid throws, the child query in the same try is skipped, so that node is
        // exported without children.
        if (maplist != null && maplist.size() > 0) {

            Iterator iter = maplist.entrySet().iterator();

            while (iter.hasNext()) {

                Map.Entry entry = (Map.Entry) iter.next();

                String flag = entry.getKey().toString().substring(0, 1);

                RequirementTreeNode rnode = (RequirementTreeNode) entry
                        .getValue();

                Map map = new HashMap();

                map.put("task", rnode.getName());
                map.put("id", rnode.getRqid());
                map.put("run_id", "Rq_"+rnode.getRqid());
                map.put("rq_str", RequirementTreeNode.requirementCover[rnode
                        .getStatus()]);
                map.put("rq_new_User", rnode.getAuthor());
                map.put("rq_new_Data", rnode.getDate()==null ? "":rnode.getDate().toString());
                map.put("rq_starOrBefore", RequirementTreeNode
                        .requirementPriority(lang)[rnode
                        .getProirity()]);
                map.put("run_type", RequirementTreeNode
                        .requirementType(lang)[rnode.getType()]);
                map.put("run_to", RequirementTreeNode.requirementReview[rnode
                        .getReview()]);
                map.put("description", rnode.getDescription());

                if (flag.equals("1")) {
                    map.put("iconCls", "task-folder");
                    map.put("cls", "master-task");

                } else {
                    map.put("leaf", true);
                    map.put("iconCls", "task");
                }
                map.put("uiProvider", "col");
                // 递归
                Map cmap = null;

                try {
                    String casedetail = extDAO
                            .getCaseByRqid(rnode.getRqid(), projectid);
                    map.put("casedetail", casedetail);
                    cmap = extDAO.getAll(rnode.getRqid(), "", projectid);

                } catch (Exception e) {

                    log.error(e.getMessage());

                }

                if (cmap != null && cmap.size() > 0) {
                    List cList = new ArrayList();
                    map.put("children", this.getChildAllForOutData(cmap, cList,
                            keyword, projectid, lang));
                }

                list.add(map);
            }

            return list;
        }
        return list;
    }

    private List getCovChildAll(Map maplist, List list, Integer projectid,
            int type) {
    	// Builds a single level of tree nodes with no recursion. Each map gets id, text, a leaf
    	// flag and an icon path chosen by the key's first character, plus isTarget, which is false
    	// only when review is 0. Mode 2 adds checked=false, and any other mode leaves it out.
    	List sortList = new ArrayList();
        if (maplist != null && maplist.size() > 0) {

            Iterator iter = maplist.entrySet().iterator();

            while (iter.hasNext()) {

                Map.Entry entry = (Map.Entry) iter.next();

                String flag = entry.getKey().toString().substring(0, 1);
                System.out.println("flag=" + flag);
                RequirementTreeNode rnode = (RequirementTreeNode) entry
                        .getValue();
                sortList.add(rnode.getRqid());
                Map map = new HashMap();
                map.put("id", rnode.getRqid());

                if (flag.equals("1")) {

                    map
                            .put("icon", "/TestLab/testcenter/image/treetablestruct.gif");
                    map.put("leaf", false);
                    map.put("text", rnode.getName());

                } else {
                    map.put("leaf", true);

                    map
                            .put("icon", "/TestLab/testcenter/image/treetableleaf.gif");
                    map.put("text", rnode.getName());
                }
                if (rnode.getReview() == 0) {
                    map.put("isTarget", false);
                } else {
                    map.put("isTarget", true);
                }
                if (type == 2) {
                    map.put("checked", false);

                }
                list.add(map);
            }
            
            // 按需求ID排序，再把ID替换为对应的节点数据
            java.util.Collections.sort(sortList);
			// The collected ids are numbers, so the sort is numeric: 12, 3, 7 becomes 3, 7, 12.
			// Each id is then replaced by the first remaining map whose id prints the same, and
			// that map leaves list; both sides come from getRqid, so each id finds its map.
			for(int i=0;i<sortList.size();i++){
				String tmpId = sortList.get(i).toString() ;
				for(int j=0;j<list.size();j++){
					Map tmpMap=(Map)list.get(j);
					if(tmpId.equals(tmpMap.get("id").toString())){
						sortList.set(i, tmpMap);
						list.remove(j);
						break;
					}
				}
			}
			return sortList;
        }
        return sortList;
    }

    @Override
    public List getAllSceneById(String pprid, String keyword, Integer projectid) {

        // Reads scene nodes under pprid and returns them through getSceneByReq, which keeps only
        // id, text and leaf for each node. A non-numeric pprid or a DAO error ends in an empty
        // list.
        Map maplist = null;
        try {
            this.setBaseInfo();
            maplist = extDAO.getSceneAll(Integer.parseInt(pprid), keyword,
                    projectid);
        } catch (NumberFormatException e) {

            log.error(e.getMessage());

        } catch (Exception e) {

            log.error(e.getMessage());

        }
      
        return this
                .getSceneByReq(maplist, new ArrayList(), projectid, 2);

    }

    private List getSceneByReq(Map maplist, List list, Integer projectid,
            int type) {
    	// Same one-level, id-sorted build as getCovChildAll, but each map holds only id, text and
    	// leaf, with leaf false only for keys starting with '1'.
    	List sortList = new ArrayList();
        if (maplist != null && maplist.size() > 0) {

            Iterator iter = maplist.entrySet().iterator();

            while (iter.hasNext()) {

                Map.Entry entry = (Map.Entry) iter.next();

                String flag = entry.getKey().toString().substring(0, 1);

                RequirementTreeNode rnode = (RequirementTreeNode) entry
                        .getValue();
                sortList.add(rnode.getRqid());

                Map map = new HashMap();
                map.put("id", rnode.getRqid());

                if (flag.equals("1")) {

                    map.put("leaf", false);
                    map.put("text", rnode.getName());

                } else {
                    map.put("leaf", true);

                    map.put("text", rnode.getName());
                }

                list.add(map);
            }            
            // 按需求ID排序，再把ID替换为对应的节点数据
            java.util.Collections.sort(sortList);
			// Same swap as in getCovChildAll: list is emptied, and the returned list holds the
			// maps in ascending id order.
			for(int i=0;i<sortList.size();i++){
				String tmpId = sortList.get(i).toString() ;
				for(int j=0;j<list.size();j++){
					Map tmpMap=(Map)list.get(j);
					if(tmpId.equals(tmpMap.get("id").toString())){
						sortList.set(i, tmpMap);
						list.remove(j);
						break;
					}
				}
			}
			return sortList;
        }
        return sortList;
    }

    /**
     * 添加同级别需求
     */
    public String[] addBroReq(String reqName, int status, int type,
            int parentRqid, String description, int proirity, String theme,
            Integer projectid, String userName) {

        // Returns a two-slot array: 'success' plus the new id, or 'exist' with the second slot
        // left null; an exception yields null for the whole array. A new node starts with review
        // 0, today's date, a fixed accessory name and the level the DAO computes from the parent.
        String returnMsg[] = new String[2];

        try {

            RequirementTreeNode objthreenode = new RequirementTreeNode();

            objthreenode.setName(reqName);
            objthreenode.setStatus(status);
            objthreenode.setType(type);
            objthreenode.setAccessoryName("accessoryName");
            objthreenode.setParentRqid(parentRqid);
            objthreenode.setLevel(extDAO.getLevel(parentRqid, projectid));
            objthreenode.setDescription(description);
            objthreenode.setProirity(proirity);
            objthreenode.setTheme(theme);
            objthreenode.setReview(0);
            objthreenode.setDate(StringUtil.getNowDate());

            // A true result from ishaveReqName lets the insert go ahead, while false returns
            // 'exist'. setBaseInfo is called only on the insert branch, just before the store.
            Boolean bool = extDAO.ishaveReqName(reqName, projectid);
            if (bool) {
                this.setBaseInfo();
                extDAO.storeTreeNodeToDB(objthreenode, projectid, userName);
                returnMsg[0] = "success";
                // The id is read from the node after storeTreeNodeToDB, since nothing earlier in
                // this method sets rqid.
                returnMsg[1] = String.valueOf(objthreenode.getRqid());
                return returnMsg;
            } else {
                returnMsg[0] = "exist";
                return returnMsg;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }

        return null;
    }

    /**
     * 删除需求
     */
    @Override
    public String deleteReq(JSONObject reqJson) {

        // rid is normalised to an int and pid to a string in the JSON before the DAO reads them. A
        // true DAO result gives 'success' and false gives 'childreview'; an exception is logged
        // and is also reported as 'success'.
        try {
            this.setBaseInfo();
            // 取结果，主要在于转成数组的时候是字符串型

            reqJson.put("rid", reqJson.getInt("rid"));
            reqJson.put("pid", reqJson.getString("pid"));

            if (extDAO.deleRequirement(reqJson))
                    return "success";
            else
                return "childreview";

        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return "success";
    }

    /**
     * 修改需求名称
     */
    public String updateReqInfo(String reqid, String value, int flag,
            Integer projectid, String userName) {
        // The flag serves as both the update mode and the only change type. The caller always gets
        // "". The node is read first, so only its name changes.
        int[] type = { flag };
        try {
            // If RequirementTreeNodeById returns null, which outRequirementNode allows for,
            // setName throws; that is logged like any DAO error. value is used twice: set on the
            // node and passed as its own argument.
            RequirementTreeNode node = extDAO.RequirementTreeNodeById(Integer.parseInt(reqid), projectid);
            node.setName(value);
            extDAO
                    .updateRequirementToDB(flag, node, value, type, projectid, userName);
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        return "";
    }

    /**
     * 修改需求信息（更改需求的优先级，类别，审查状态）
     */
    public String updateReqStatus(String reqid, String value, int flag,
            Integer projectid, String userName, String lang) {
        // Builds a sparse node that holds only the id, project, user and the one field chosen by
        // flag: 3 sets priority, 4 type and 5 review, and any other flag sets no field. No name is
        // set, and getReqHis compares the text fields only when the name is non-null. reqid and
        // value are parsed outside the try, so non-numeric input throws to the caller instead of
        // returning 'failture'.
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

            // 加入需求历史记录
            Vector vecReqHis = getReqHis(node, reqid, projectid, lang);
            // History rows are computed against the stored values before the DAO writes the new
            // status; if getReqHis fails it returns null, and that null is passed on.
            extDAO.updateRequirementStatus(node, vecReqHis);
            return "success";

        } catch (Exception ex) {
            log.error(ex.getMessage());
        }

        return "failture";
    }

    // 检测需求内容是否更改
    // 返回需要更改的类型（数组形式）
    private int[] getStatus(RequirementTreeNode node, String reqid,
            Integer projectid, String lang) {
        // Compares the candidate node with the stored row from getReqList and returns the indexes
        // of the changed fields, which updateAllInfo passes on as change types. The row layout
        // used here is 0 name, 1 theme, 3 priority label, 4 type label, 5 review label, 7 RBT and
        // 8 description; slots 2 and 6 are never compared. Labels go through compareString with
        // the same arrays before being compared with the node's ints. Example: a new name and a
        // new description give {0, 8}. Any exception gives null.
        ArrayList array = new ArrayList();
        try {
            List list = extDAO.getReqList(Integer.parseInt(reqid), projectid,
                    lang);
            if (!node.getName().equals(list.get(0)))
                    array.add(0);
            if (!node.getTheme().equals(list.get(1)))
                    array.add(1);

            if (node.getProirity() != RequirementTreeNode.compareString(list
                    .get(3).toString(), RequirementTreeNode
                    .requirementPriority(lang)))
                    array.add(3);
            if (node.getType() != RequirementTreeNode.compareString(list.get(4)
                    .toString(), RequirementTreeNode.requirementType(lang)))
                    array.add(4);
            if (node.getReview() != RequirementTreeNode.compareString(list.get(
                    5).toString(), RequirementTreeNode.requirementReview))
                    array.add(5);
            if (!node.getReqRBT().equals(list.get(7)))
                    array.add(7);
            if (!node.getDescription().equals(list.get(8)))
                    array.add(8);
            // The boxed indexes are copied into an int array in the order they were found, which
            // is always ascending because the checks run in index order.
            int[] btypes = new int[array.size()];
            for (int i = 0; i < btypes.length; i++) {
                btypes[i] = Integer.parseInt(array.get(i).toString());
            }

            return btypes;
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return null;
    }

    // 得到需求修改历史记录
    private Vector getReqHis(RequirementTreeNode node, String reqid,
            Integer projectid, String lang) {
        // Builds one HistoryModel per changed field, each with its row index, old text and new
        // text. Fields 0, 1, 7 and 8 are checked only when the node has a name, so sparse nodes
        // from updateReqStatus record only priority, type or review changes. For those three, the
        // new index is turned back into its label, so old and new are both display text: a
        // priority change to index 2 stores requirementPriority(lang)[2]. Failures are logged at
        // debug level and give null.
        Vector vecHis = new Vector();
        try {
            List list = extDAO.getReqList(Integer.parseInt(reqid), projectid,
                    lang);

            if (node.getName() != null) {
                if (!node.getName().equals(list.get(0))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(0);
                    model.setOldValue(list.get(0).toString());
                    model.setNewValue(node.getName());
                    vecHis.add(model);
                }
                if (!node.getTheme().equals(list.get(1))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(1);
                    model.setOldValue(list.get(1).toString());
                    model.setNewValue(node.getTheme());
                    vecHis.add(model);
                }

                if (!node.getReqRBT().equals(list.get(7))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(7);
                    model.setOldValue(list.get(7).toString());
                    model.setNewValue(node.getReqRBT());
                    vecHis.add(model);
                }
                if (!node.getDescription().equals(list.get(8))) {
                    HistoryModel model = new HistoryModel();
                    model.setIndex(8);
                    model.setOldValue(list.get(8).toString());
                    model.setNewValue(node.getDescription());
                    vecHis.add(model);
                }

            }

            if (node.getProirity() != RequirementTreeNode.compareString(list
                    .get(3).toString(), RequirementTreeNode
                    .requirementPriority(lang))) {

                HistoryModel model = new HistoryModel();
                model.setIndex(3);
                model.setOldValue(list.get(3).toString());
                model.setNewValue(RequirementTreeNode
                        .requirementPriority(lang)[node.getProirity()]);
                vecHis.add(model);
            }

            if (node.getType() != RequirementTreeNode.compareString(list.get(4)
                    .toString(), RequirementTreeNode.requirementType(lang))) {
                HistoryModel model = new HistoryModel();
                model.setIndex(4);
                model.setOldValue(list.get(4).toString());
                model.setNewValue(RequirementTreeNode
                        .requirementType(lang)[node.getType()]);
                vecHis.add(model);
            }

            if (node.getReview() != RequirementTreeNode.compareString(list.get(
                    5).toString(), RequirementTreeNode.requirementReview)) {
                HistoryModel model = new HistoryModel();
                model.setIndex(5);
                model.setOldValue(list.get(5).toString());
                model.setNewValue(RequirementTreeNode.requirementReview[node
                        .getReview()]);
                vecHis.add(model);
            }

            return vecHis;

        } catch (Exception ex) {
            log.debug(ex.getMessage());
        }
        return null;
    }

    /**
     * 修改需求所有信息（更改需求名称，优先级，类别，审查状态，内容，覆盖状态，主题）
     * 
     */

    public String updateAllInfo(String reqid, String[] value, int flag,
            Integer projectid, String username, String lang) {
        // Expects value as 0 name, 1 priority, 2 type, 3 review, 4 description and 5 coverage
        // status, then optional 6 theme (default '') and 7 RBT (default '0'). Fewer than six
        // entries throw, and the failure text is returned. Slots 1, 2, 3 and 5 may each come as
        // 'x-label', and then only the part after the first hyphen is looked up.
        try {
            RequirementTreeNode node = new RequirementTreeNode();
            if (value == null || value.length < 0) {
                return "需求信息修改失败！";
            }
            node.setName(value[0]);

            node.setProjectId(projectid);
            node.setUserName(username);

            String arr[] = value[1].split("-");
            String arr1[] = value[2].split("-");
            String arr2[] = value[3].split("-");
            String arr3[] = value[5].split("-");

            // Only arr[1] is used, so 'a-b' is matched as 'b', and 'a-b-c' is matched as 'b' as
            // well.
            if (arr.length > 1) {
                node.setProirity(RequirementTreeNode.compareString(arr[1],
                        RequirementTreeNode.requirementPriority(lang)));
            } else {
                node.setProirity(RequirementTreeNode.compareString(value[1],
                        RequirementTreeNode.requirementPriority(lang)));
            }

            if (arr1.length > 1) {
                node.setType(RequirementTreeNode.compareString(arr1[1],
                        RequirementTreeNode.requirementType(lang)));
            } else {
                node.setType(RequirementTreeNode.compareString(value[2],
                        RequirementTreeNode.requirementType(lang)));
            }

            if (arr2.length > 1) {
                node.setReview(RequirementTreeNode.compareString(arr2[1],
                        RequirementTreeNode.requirementReview));
            } else {
                node.setReview(RequirementTreeNode.compareString(value[3],
                        RequirementTreeNode.requirementReview));
            }

            if (arr3.length > 1) {
                node.setStatus(RequirementTreeNode.compareString(arr3[1],
                        RequirementTreeNode.requirementCover));
            } else {
                node.setStatus(RequirementTreeNode.compareString(value[5],
                        RequirementTreeNode.requirementCover));
            }

            node.setDescription(value[4]);
            node.setRqid(Integer.parseInt(reqid));
            if (value.length > 6) {
                node.setTheme(value[6]);
            } else {
                node.setTheme("");
            }
            if (value.length > 7) {
                node.setReqRBT(value[7]);
            } else {
                node.setReqRBT("0");
            }
            int[] type = { flag };
            // A name containing a hyphen is cut to the part before it and saved without the
            // duplicate-name check, so 'Login-Old' is stored as 'Login' directly. A name without a
            // hyphen must get true from ishaveReqName first. In both branches getStatus picks the
            // changed fields against the stored row, and if it fails, its null result is handed to
            // the DAO as the type array.
            String[] nameParts = node.getName().split("-");
            int length = nameParts.length;
            if (length > 1) {
                node.setName(nameParts[0]);
                type = this.getStatus(node, reqid, projectid, lang);
                extDAO
                        .updateRequirementToDB(flag, node, null, type, projectid, username);
                return "success";
            } else {
                Boolean bool = extDAO.ishaveReqName(nameParts[0], projectid);
                node.setName(nameParts[0]);
                if (bool) {
                    type = this.getStatus(node, reqid, projectid, lang);
                    extDAO.updateRequirementToDB(flag, node, null, type,
                            projectid, username);
                    return "success";
                } else {
                    return "该需求已存在！";
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return "需求信息修改失败！";
        }
    }

    /***
     * 修改 需求所有信息
     * 
     * 1.验证即将修改的名称是否在同级需求中已经存在 2.提交修改信息并记录历史数据
     */
    public String updateReqDetail(String reqid, String[] value,
            Integer projectid, String username, String lang) {
        try {
            // Needs at least nine entries: fillReqNode reads slots 0 to 7, and slot 8 holds the
            // name before editing. An unchanged name skips the duplicate check, while a new name
            // must get true from ishaveReqName. Both paths build the node, compute history against
            // the stored row, and hand both to the two-argument updateRequirementToDB. A short
            // array or any DAO error lands in the catch and returns its fixed message.
            if (value == null || value.length < 0) {
                return "需求信息修改失败！";
            }

            String newReqName = value[0];
            String oldReqName = value[8];
            if (newReqName.equals(oldReqName)) {
                RequirementTreeNode node = this.fillReqNode(reqid, value,
                        projectid, username, lang);
                Vector vecReqHis = this.getReqHis(node, reqid, projectid, lang);
                extDAO.updateRequirementToDB(node, vecReqHis);
                return "success";
            } else {
                Boolean isExist = extDAO
                        .ishaveReqName(newReqName, projectid);
                if (isExist) {
                    RequirementTreeNode node = this.fillReqNode(reqid, value,
                            projectid, username, lang);
                    Vector vecReqHis = this
                            .getReqHis(node, reqid, projectid, lang);
                    extDAO.updateRequirementToDB(node, vecReqHis);
                    return "success";
                } else {
                    return "该需求已存在！";
                }
            }

        } catch (Exception ex) {
            log.error(ex.getMessage());
            return "需求信息修改失败！原因 1、备注信息过长";
        }

    }

    /***
     * 填充需求信息
     */
    private RequirementTreeNode fillReqNode(String reqid, String[] value,
            Integer projectId, String userName, String lang) {
        // Unlike updateAllInfo, labels are looked up whole without hyphen splitting, and theme and
        // RBT are required, so value needs at least eight entries. Priority, type, review and
        // coverage hold whatever compareString returns against the matching label array.
        RequirementTreeNode node = new RequirementTreeNode();
        node.setRqid(Integer.parseInt(reqid));

        node.setProjectId(projectId);
        node.setUserName(userName);

        node.setName(value[0]);
        node.setProirity(RequirementTreeNode.compareString(value[1],
                RequirementTreeNode.requirementPriority(lang)));
        node.setType(RequirementTreeNode.compareString(value[2],
                RequirementTreeNode.requirementType(lang)));
        node.setReview(RequirementTreeNode.compareString(value[3],
                RequirementTreeNode.requirementReview));
        node.setDescription(value[4]);
        node.setStatus(RequirementTreeNode.compareString(value[5],
                RequirementTreeNode.requirementCover));
        node.setTheme(value[6]);
        node.setReqRBT(value[7]);
        return node;
    }

    /**
     * 得到需求变更历史数据
     */
    @Override
    public List getupdateInfo(String reqid, Integer projectid, String update_date) {

        // Each history row is a String array read by position: 0 field, 1 initial value, 2 new
        // value, 3 author and 4 date. Each value is copied into a map under a fixed key. Errors,
        // including a non-numeric reqid, give an empty list.
        try {
            Vector<String[]> ve = extDAO.getHistoryUpdate(Integer
                    .parseInt(reqid), projectid, update_date);
            List list = new ArrayList();
            for (int i = 0; i < ve.size(); i++) {
                Map map = new HashMap();
                map.put("updateField", ve.get(i)[0]);
                map.put("intialValue", ve.get(i)[1]);
                map.put("updateValue", ve.get(i)[2]);
                map.put("updateAuthor", ve.get(i)[3]);
                map.put("updateDate", ve.get(i)[4]);

                list.add(map);
            }

            return list;
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return new ArrayList();
    }

    /**
     * 查找需求信息
     */
    public List getReqInfo(String reqid, Integer projectid, String lang) {
        try {

            // Returns the same positional row that getStatus and getReqHis compare against; errors
            // give an empty list.
            return extDAO.getReqList(Integer.valueOf(reqid), projectid, lang);

        } catch (Exception e) {
            log.error(e.getMessage());
        }

        return new ArrayList();
    }

    /**
     * 测试需求的关联用例（用于管理需求关联用例列表）
     */
    @Override
    public List getReqByCaseList(String reqid, Integer projectid) {
        try {
            // Wraps the id in the key form '_' + reqid + '->', so reqid 12 becomes '_12->', and
            // treats each entry getCaseByRqid returns as a TestSet. Each entry becomes a map with
            // its name, its table name and a state label. Errors, including a state outside 0 to
            // 5, give null.
            List list = new ArrayList();
            Vector vec = new Vector();
            vec.add("_" + reqid + "->");

            Vector vc = extDAO.getCaseByRqid(vec, projectid);
            for (int i = 0; i < vc.size(); i++) {
                Map map = new HashMap();

                TestSet set = (TestSet) vc.get(i);
                map.put("one", set.getName());
                map.put("tablename", set.getTableName());
                map.put("two", getStateStr(set.getState()));
                list.add(map);
            }
            return list;
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return null;
    }

    private String getStateStr(int state) {
        // Maps a state code from 0 to 5 to its label: 0, 1 and 5 share the not-executed label, 2
        // means passed, 3 failed and 4 a check error. Any other code throws
        // ArrayIndexOutOfBoundsException.
        String[] state_names = { "未执行", "未执行", "执行成功", "执行失败", "校验错误",
                "未执行" };
        return state_names[state];
    }

    /**
     * 用例删除需求
     * 
     */@Override
        public boolean deleteCaseByRq(String tableName, String projectid,
                int reqid) {

        // Direct pass-through; nothing here catches what the DAO throws.
        return extDAO.deleteCaseByRq(tableName, projectid, reqid);
    }

    /**
     * 修改用例关联需求
     */
    @Override
    public String updateCaseByRq(String id, String caseNames, String reqid,
            String projectid) {
        try {
            // Both lists are comma-separated and index 0 is skipped, so ',a,b' yields a and b. id
            // must have at least as many entries as caseNames, or the loop throws and the failure
            // message is returned. Ids and names go to updateRqid paired by position.
            Vector<String> vec = new Vector<String>();
            Vector<String> vid = new Vector<String>();
            String ss[] = caseNames.split(",");
            String sid[] = id.split(",");
            for (int i = 1; i < ss.length; i++) {
                vec.add(ss[i]);

                vid.add(sid[i]);
            }
            extDAO.updateRqid(vid, vec, Integer.valueOf(reqid), projectid);
            return "success";

        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return "关联用例失败！";
    }

    /**
     * 
     * 测试需求的关联场景加入用例
     * 
     */
    public String addSceneRelatedCase(String tableNames, String caseNames,
            String sceneId, String projectid) {

        try {
            // Parsed the same way as in updateCaseByRq: entries from index 1 on, paired by
            // position. For example, table names 'x,t1,t2' with case names 'x,c1,c2' pass t1 with
            // c1 and t2 with c2. The DAO's own string is returned on success, and 'fail' on any
            // error.
            Vector<String> vcCaseTbs = new Vector<String>();
            Vector<String> vcCaseNames = new Vector<String>();

            String arrayTbs[] = tableNames.split(",");
            String arrayNames[] = caseNames.split(",");

            for (int i = 1; i < arrayTbs.length; i++) {
                vcCaseTbs.add(arrayTbs[i]);
                vcCaseNames.add(arrayNames[i]);
            }

            return extDAO.addSceneRelatedCase(vcCaseTbs, vcCaseNames, Integer
                    .valueOf(sceneId), projectid);

        } catch (Exception ex) {

            log.error(" AddSceneRelatedCase fail" + ex.getMessage());

        }
        return "fail";
    }

    /**
     * 得到所有测试集分组
     */
    @Override
    public List getSetGroup(String projectid) {

        try {
            // Each group name serves as both desc and code; errors give null.
            List list = new ArrayList();
            Vector<String> vec = extDAO.getAllGroupName(projectid);
            for (int i = 0; i < vec.size(); i++) {
                Map map = new HashMap();
                map.put("desc", vec.get(i).toString());
                map.put("code", vec.get(i).toString());
                list.add(map);
            }
            return list;
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return null;
    }

    /**
     * 得到不重复的某个分组下的某级别需求
     */
    @Override
    public List getAllReqBySet(String reqName, String selectReq,
            String projectid) {
        try {
            // Filters the DAO's node strings in one of two modes. When selectReq is empty and
            // reqName has no underscore, reqName is a prefix filter on the part before each node's
            // first underscore. Otherwise reqName is a comma list of exact node strings, and
            // selectReq is a prefix filter on the part after '>'. A null reqName or selectReq, or
            // a node without '_' in the first mode, throws and gives null.
            List list = new ArrayList();
            Vector<String> vec = extDAO.getAllNode(projectid);
            for (int i = 0; i < vec.size(); i++) {
                String reqNode = vec.get(i).toString();
                String[] cc = reqName.split("_");
                if (selectReq.equals("") && cc.length <= 1) {
                    String sss = reqNode.substring(0, reqNode.indexOf("_"));
                    Map map = new HashMap();
                    if (reqName != null && !reqName.equals("")) {
                        int reqlength = reqName.length();
                        int ssslength = sss.length();
                        // The equal-length and shorter cases together make a prefix test: reqName
                        // 'ab' keeps node 'abc_1', because 'abc' starts with 'ab', and drops
                        // 'a_1'. An empty reqName keeps every node.
                        if (reqlength == ssslength) {
                            if (reqName.equals(sss)) {
                                map.put("desc", vec.get(i).toString());
                                map.put("code", vec.get(i).toString());
                                list.add(map);
                            }
                        } else if (reqlength < ssslength) {
                            if (reqName.equals(sss.substring(0, reqlength))) {
                                map.put("desc", vec.get(i).toString());
                                map.put("code", vec.get(i).toString());
                                list.add(map);
                            }
                        }

                    } else {
                        map.put("desc", vec.get(i).toString());
                        map.put("code", vec.get(i).toString());
                        list.add(map);
                    }

                } else {
                    String[] sr = reqName.split(",");
                    for (int k = 0; k < sr.length; k++) {
                        // Matching is exact against each comma entry, so a node listed twice in
                        // reqName is added twice. Example: node 'a_1->xy' with selectReq 'x' is
                        // kept, since the text after '>' is 'xy'.
                        if (reqNode.equals(sr[k])) {
                            String sss = reqNode.substring(
                                    reqNode.indexOf(">") + 1, reqNode.length());
                            Map map = new HashMap();
                            if (selectReq != null && !selectReq.equals("")) {
                                int reqlength = selectReq.length();
                                int ssslength = sss.length();

                                if (reqlength == ssslength) {
                                    if (selectReq.equals(sss)) {
                                        map.put("desc", vec.get(i).toString());
                                        map.put("code", vec.get(i).toString());
                                        list.add(map);
                                    }
                                } else if (reqlength < ssslength) {
                                    if (selectReq.equals(sss.substring(0,
                                            reqlength))) {
                                        map.put("desc", vec.get(i).toString());
                                        map.put("code", vec.get(i).toString());
                                        list.add(map);
                                    }
                                }
                            } else {
                                map.put("desc", vec.get(i).toString());
                                map.put("code", vec.get(i).toString());
                                list.add(map);
                            }

                        }
                    }
                }
            }
            return list;
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return null;
    }

    /**
     * 需求引导界面点击抽取测试集
     */
    @Override
    public JSONObject createGuidlineSet(JSONObject param, String projectId) {
        // Builds a TestSet from group, name, version and desc, passing the last two through
        // checkIsNullReturnDefault with a single space as the default. It then collects each
        // detail entry's caseId and saves the set and its cases together with addSetGuid. Without
        // a detail value nothing is saved, and the result still reads 'success'. A missing group
        // or name throws from getString, and the result is 'fail'.
        JSONObject result = new JSONObject();

        try {
            TestSet set = new TestSet();
            set.setGroup(param.getString("group"));
            set.setName(param.getString("name"));
            set.setVersion(StringUtil.checkIsNullReturnDefault(param
                    .getString("version"), " "));
            set.setDescription(StringUtil.checkIsNullReturnDefault(param
                    .getString("desc"), " "));
            JSONArray jsonArray = null;
            Vector<String> vecCase = new Vector();
            if (param.get("detail") != null) {
                jsonArray = JSONArray.fromObject(param.get("detail"));
                Iterator<JSONObject> it = jsonArray.iterator();
                while (it.hasNext()) {
                    JSONObject jsonObj = (JSONObject) it.next();
                    jsonObj.getString("caseId");
                    vecCase.add(jsonObj.getString("caseId"));
                }
                extDAO.addSetGuid(set, vecCase, projectId);
            }

            result.put("info", "success");
        } catch (Exception ex) {
            result.put("info", "fail");
            log.info(" createGuidlineSet " + ex.getMessage());
        }

        return result;
    }

    @Override
    public String insertCaseByRq(String caseNames, String setNames, int reqid,
            String projectid) {

        // setNames is read by position as name, group, optional version and optional description,
        // so 'S1,G1,v2' gives version v2 and an empty description. A set is created with every
        // given case name only when isSetDuplicated returns false; otherwise the existing-set
        // message is returned. A new set with fewer than two entries throws and gives the failure
        // message.
        String message = "";

        try {
            String[] caseArray = caseNames.split(",");
            String[] set = setNames.split(",");
            Vector<String> vec = new Vector<String>();
            Boolean bool = extDAO.isSetDuplicated(set[0], projectid);

            if (!bool) {
                TestSet set1 = new TestSet();
                set1.setName(set[0]);
                set1.setGroup(set[1]);
                if (set.length > 3) {
                    set1.setDescription(set[3]);
                } else {
                    set1.setDescription("");
                }
                if (set.length > 2) {

                    set1.setVersion(set[2]);
                } else {
                    set1.setVersion("");
                }

                for (int i = 0; i < caseArray.length; i++) {
                    vec.add(caseArray[i]);
                }

                extDAO.addSetGuid(set1, vec, projectid);
                message = "success";
            } else {
                message = "该测试集已存在！";
            }

        } catch (Exception ex) {
            log.error(ex.getMessage());
            message = "添加测试集失败！";
        }
        return message;
    }

    @Override
    public boolean deleteHirstroy(int reqid, String projectid, String date) {
        return extDAO.deleteHirstory(reqid, projectid, date);
    }

    @Override
    public List getReqByCase(String str, String select, Integer projectid) {
        try {
            // Splits str on commas into lookup keys for getCaseByRqid, then keeps each result, as
            // text, that starts with select; an empty select keeps everything. Example: select
            // 'log' keeps 'login' and drops 'lo'. Each kept name serves as both desc and code; a
            // null select or a DAO error gives null.
            Vector vec = new Vector();
            String[] arr = str.split(",");
            for (int i = 0; i < arr.length; i++) {
                vec.add(arr[i]);
            }
            Vector caseV = extDAO.getCaseByRqid(vec, projectid);
            List list = new ArrayList();
            for (int j = 0; j < caseV.size(); j++) {
                Map map = new HashMap();
                String caseName = caseV.get(j).toString();

                int caseNamelength = caseName.length();
                int selectlength = select.length();

                if (!select.equals("")) {
                    if (caseNamelength == selectlength) {
                        if (caseName.equals(select)) {
                            map.put("desc", caseName);
                            map.put("code", caseName);
                            list.add(map);
                        }

                    } else if (selectlength < caseNamelength) {
                        if (select.equals(caseName.substring(0, selectlength))) {
                            map.put("desc", caseName);
                            map.put("code", caseName);
                            list.add(map);
                        }
                    }
                } else {
                    map.put("desc", caseName);
                    map.put("code", caseName);
                    list.add(map);
                }
            }
            return list;
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return null;
    }

    // 删除附件信息
    public void deleteFile(int reqid, Integer projectid) {
        try {
            // Clears the attachment by storing a null stream with the name 'no accessory' and
            // length 0, through the same call addFileByReqId uses; errors are only logged.
            extDAO.storeRequirementAccessory(reqid, null, "no accessory", 0,
                    projectid);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    // 将需求复制为用例
    @Override
    public String copyRequirementToCase(int reqid, String projectid) {
        try {
            // Returns the DAO's string, or 'fail' when the DAO throws.
            return extDAO.copyRequirementToCase(reqid, projectid);
        } catch (Exception e) {
            log.error(e.getMessage());
            return "fail";
        }
    }

    // 导出用到的方法
    public List outRequirementNode(String reqid, Integer projectid, String lang) {

        // Exports the subtree rooted at one requirement. The node is wrapped in a one-entry map
        // under the key '0_' + rqid, so getChildAllForOutData gives the root leaf=true and the
        // task icon even when it then attaches children. Returns null for an unknown id, and an
        // empty list if anything throws.
        List list = new ArrayList();
        RequirementTreeNode node = null;
        try {

            int rqid = Integer.parseInt(reqid);
            node = extDAO.RequirementTreeNodeById(rqid, projectid);
            if (node == null)
                    return null;
            Map map = new HashMap();
            map.put("0_" + node.getRqid(), node);
            list = this
                    .getChildAllForOutData(map, list, "", projectid, lang);
        } catch (Exception e) {
            log.error("outRequirementNode 导出测试需求" + e.getMessage());
        }
        return list;
    }

    @Override
    public JSONObject querySceneCase(String reqid, String projectId) {
        JSONObject result = new JSONObject();
        try {
           
            // On error the stack trace is printed and an empty JSON object is returned, without an
            // objList key.
            List list = extDAO.querySceneCase(reqid, projectId);
            result.put("objList", list);
       

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    @Override
    public JSONObject querySceneCaseBug(String sceneId, String projectId) {
        JSONObject result = new JSONObject();
        try {
          
            // Both ids are parsed to int here, so a non-numeric one ends in an empty result
            // object.
            List list = extDAO.querySceneCaseBug(1, Integer.parseInt(sceneId),
                    Integer.parseInt(projectId));
            result.put("objList", list);
          
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject queryBugBaseInfo(String bugId, String projectId)
            throws Exception {
        JSONObject result = new JSONObject();

        try {
            // Declares Exception but catches everything itself, so callers get an empty object
            // rather than an exception when an id is not numeric or the DAO fails.
            int bgId = Integer.valueOf(bugId);
            int proId = Integer.valueOf(projectId);
           
            List list = extDAO.queryBugBaseInfo(bgId, proId);
            result.put("objList", list);
          
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public JSONObject queryBugHistory(String bugId, String projectId)
            throws Exception {

        JSONObject result = new JSONObject();
        BugView bugView = new BugView();
        try {
            // 校验缺陷ID是否为数字
            Integer.valueOf(bugId).intValue();
         
            // History is fetched with the original string id; a failed number check or lookup
            // leaves objList out of the result.
            List list = bugView.getBugModifyHistory(bugId);
            result.put("objList", list);
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    public JSONObject createReviewReqItems(JSONObject param, String projectId,String lang) {
        JSONObject result = new JSONObject();
        // reqId and userName are read outside the try, so a missing key throws to the caller
        // instead of producing 'fail'. Inside the try, the DAO is set to the project's database,
        // the review entries are added, and updateReqStatus is called with flag 5 and value '1'.
        // Its return value is not checked, so the result is 'success' unless something throws.
        String reqId=param.getString("reqId");
        String userName=param.getString("userName");
        try {
            
            int proId = Integer.valueOf(projectId);
            extDAO.setDatabase(proId);
            extDAO.addReqReview(param, proId);
            updateReqStatus(reqId,"1",5,projectId,userName,lang);
           
            result.put("info", "success");

           
        } catch (Exception ex) {
            result.put("info", "fail");
            log.info(" createReviewReqItems " + ex.getMessage());
        }

        return result;
    }
    
    public JSONObject queryReqReviewItems(String reqId,String projectId,Integer user){
        JSONObject result = new JSONObject();

        try {

            int rqId = Integer.valueOf(reqId);
            int proId = Integer.valueOf(projectId);
            extDAO.setDatabase(proId);

            // user is forwarded as given, while queryReqReviewer calls the same DAO method with
            // null. Errors leave objList out and are both printed and logged.
            List list = extDAO.queryReqReviewItems(rqId, proId,user);

            result.put("objList", list);

        } catch (Exception e) {
            e.printStackTrace();
            log.info(" queryReqReviewItems " + e.getMessage());
        }

        return result;
    }
    public boolean queryReqVieSponsor(Object obj) throws SQLException{
   	 	
   	 	// obj must be a HashMap holding userId. Returns false only when the DAO finds an id that
   	 	// differs from userId: with userId 7, a stored 9 gives false, while 7 or null gives true.
   	 	// Exceptions from the DAO or the casts are not caught here.
   	 	HashMap objMap=(HashMap)obj;
   	 	Object id=extDAO.queryReqVieSponsor(obj);
   	 	int userId=Integer.parseInt(objMap.get("userId").toString());
   	 	if(id!=null) {
   	 		if(userId!=Integer.parseInt(id.toString())) {
   	 			return false;
   	 				}
   	 			}
   	 	
   	 	
   	 	return true;
   	 }
    
    public JSONObject queryReqReviewer(String reqId,String projectId){
        
        // Returns the project's users who are not yet reviewers of this requirement. Each user and
        // each reviewer is reduced to a map of userid and username, and since HashMap equality
        // compares entries, removing a reviewer's map drops the equal user map from the set.
        // Example: users A, B and C with reviewer B leave A and C. Removal needs both values to be
        // equal, types included, and duplicate users collapse into one entry.
        JSONObject result = new JSONObject();

        try {

            int rqId = Integer.valueOf(reqId);
            int proId = Integer.valueOf(projectId);

            Set set=new HashSet();
            List userList=PickListDAO.getUserInfoListByProjectId(proId);
            List reviewerlist=extDAO.queryReqReviewItems(rqId, proId,null);
            for(Object object:userList){
                Map map=(Map)object;
                Map temp=new HashMap();
                temp.put("userid", map.get("userid"));
                temp.put("username", map.get("username"));
                set.add(temp);
            }
            for(Object object:reviewerlist){
                Map map=(Map)object;
                Map temp=new HashMap();
                temp.put("userid", map.get("userid"));
                temp.put("username", map.get("username"));
                set.remove(temp);
            }
            
            result.put("objList", set);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            log.info(" queryReqReviewer " + e.getMessage());
        }

        return result;
    
    }
    
    public JSONObject reviewReqItems(JSONObject param, String projectId) {
        JSONObject result = new JSONObject();

        try {
            // Records the review from param and calls checkReviewStatus for the requirement only
            // after reviewReqItems has returned. Unlike the other review methods here, this one
            // calls setBaseInfo first. Any failure, including a missing or non-numeric reqId,
            // gives 'fail'.
            int proId = Integer.valueOf(projectId);
            int reqId=param.getInt("reqId");
            setBaseInfo();
            extDAO.setDatabase(proId);
            extDAO.reviewReqItems(param, proId);
          
           extDAO.checkReviewStatus(reqId, proId);
            result.put("info", "success");

           
        } catch (Exception ex) {
            result.put("info", "fail");
            log.info(" reviewReqItems " + ex.getMessage());
        }

        return result;
    }
    
    public JSONObject review2Item(JSONObject param, String projectId, String lang) throws Exception{
        JSONObject result = new JSONObject();

        try {
            
            // Removes review entries with deleteReview, then calls updateReqStatus with flag 5 and
            // value '0', where createReviewReqItems passes '1'; as there, its return value is not
            // checked. Everything in this method is caught, so the declared Exception never leaves
            // it.
            int proId = Integer.valueOf(projectId);
            String userName=param.getString("userName");
            int reqId=param.getInt("reqId");
            extDAO.setDatabase(proId);
            extDAO.deleteReview(param, proId);
            updateReqStatus(String.valueOf(reqId),"0",5,projectId,userName,lang);

            result.put("info", "success");
          
        } catch (Exception ex) {
            result.put("info", "fail");
            log.info(" review2Item " + ex.getMessage());
        }

        return result;
    }
    
    public JSONObject deleteReview(JSONObject param, String projectId) throws Exception{
        
        JSONObject result = new JSONObject();

        try {
            
            // Same DAO call as review2Item, but the requirement's review status is left untouched.
            int proId = Integer.valueOf(projectId);
            extDAO.setDatabase(proId);
            extDAO.deleteReview(param, proId);
         
            result.put("info", "success");

      
        } catch (Exception ex) {
            result.put("info", "fail");
            log.info(" deleteReview " + ex.getMessage());
        }

        return result;
    }
    public boolean isAddReview(String projectId,int rqid){
        JSONObject result = new JSONObject();

        try {
            
           // Returns the DAO's answer, or false when it throws, so an error reads the same as a
           // negative answer.
           return extDAO.isAddReview(projectId,rqid);
           
        } catch (Exception ex) {
           
            log.info(" isAddView " + ex.getMessage());
        }

        return false;
    }
    public JSONObject getReqDataById(String projectId,int rqid){
        JSONObject result = new JSONObject();

        try {
            
           // Returns the DAO's JSON for the requirement, or null if projectId is not numeric or
           // the DAO fails.
           return extDAO.getReqDataById(Integer.parseInt(projectId),rqid);
           
        } catch (Exception ex) {
           
            log.info(" isAddView " + ex.getMessage());
        }

        return null;
    }
}
