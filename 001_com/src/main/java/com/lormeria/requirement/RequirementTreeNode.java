/*
 * Represents one requirement as a node of a Swing tree table and holds the static lookups between
 * requirement codes and display names. The label functions build an array whose index is the
 * stored code. Each entry comes from TCLang when a translation exists, and otherwise from the
 * built-in Chinese or English column. compareString and labelIndex go the other way, from a
 * display name back to its index. toString returns the name, so the tree shows requirement names.
 */
package com.lormeria.requirement;

import com.ralrivo.tc.gui.TCLang;
import java.sql.Date;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/** 需求树节点 (requirement 表一行), 也是需求树表格 RequirementTreeModel 的节点 */
public class RequirementTreeNode extends DefaultMutableTreeTableNode {
	/** 覆盖状态 (requirement.covered): 0 未覆盖, 1 已覆盖 */
	public static final String[] requirementCover = { "未覆盖", "已覆盖" };
	/** 评审状态 (requirement.review): 0 未评审, 1 评审中, 2 已评审 */
	public static final String[] requirementReview = { "未评审", "评审中", "已评审" };

	/**
	 * Each row holds the Chinese name and then the English name; the row index is the stored
	 * priority value.
	 */
	private static final String[][] PRIORITY = { { "高", "High" }, { "中", "Medium" }, { "低", "Low" } };
	private static final String[][] TYPE = { { "功能需求", "Functional" }, { "性能需求", "Performance" },
			{ "接口需求", "Interface" }, { "其他需求", "Other" } };
	private static final String[][] STATUS = { { "未覆盖", "Not covered" }, { "已覆盖", "Covered" } };

	/** 需求状态(覆盖)的显示名, 按语言 */
	public static String[] requirementStatus(String lang) {
		return labels("requirement.status.", STATUS, lang);
	}

	/** 需求优先级的显示名, 下标即 requirement.priority 的值 */
	public static String[] requirementPriority(String lang) {
		return labels("requirement.priority.", PRIORITY, lang);
	}

	/** 需求类型的显示名, 下标即 requirement.type 的值 */
	public static String[] requirementType(String lang) {
		return labels("requirement.type.", TYPE, lang);
	}

	/** 语言文件有 key 时用语言文件, 否则中文环境用中文名, 其余用英文名 */
	private static String[] labels(String key, String[][] defs, String lang) {
		// The output has one entry per row of defs, in the same order.
		String[] out = new String[defs.length];
		for (int i = 0; i < defs.length; i++) {
			// For example, the prefix "requirement.priority." with i = 1 gives the key
			// "requirement.priority.1".
			String k = key + i;
			String text = TCLang.getString(k, lang);
			// A null result, or one equal to the key itself, counts as no translation.
			if (text == null || text.equals(k)) {
				// A null lang or one starting with "zh" (such as "zh_CN") takes column 0; any
				// other, such as "en", takes column 1.
				text = (lang == null || lang.startsWith("zh")) ? defs[i][0] : defs[i][1];
			}
			out[i] = text;
		}
		return out;
	}

	/** 显示名在数组中的下标, 找不到时为 0 */
	public static int compareString(String value, String[] names) {
		// A null value falls through to 0.
		if (value != null) {
			for (int i = 0; i < names.length; i++) {
				// Only value is trimmed, and the match is exact and case-sensitive.
				if (value.trim().equals(names[i])) {
					return i;
				}
			}
		}
		// A name that is not found also gives 0, which cannot be told apart from a match on the
		// first entry.
		return 0;
	}

	/** 优先级显示名 (可带 "编号-" 前缀) 对应的值 */
	public static int getPriority(String value, String lang) {
		return labelIndex(value, requirementPriority(lang));
	}

	/** 需求类型显示名 (可带 "编号-" 前缀) 对应的值 */
	public static int getType(String value, String lang) {
		return labelIndex(value, requirementType(lang));
	}

	private static int labelIndex(String value, String[] names) {
		// The "number-" prefix is stripped only when the whole string did not match a name. For
		// example, with zh, "2-低" first gives 0 and is not "高", so "低" is looked up and gives 2.
		// Everything after the first '-' is kept, so "1-a-b" becomes "a-b".
		if (value != null && value.indexOf('-') >= 0 && compareString(value, names) == 0 && !value.trim().equals(names[0])) {
			value = value.substring(value.indexOf('-') + 1);
		}
		return compareString(value, names);
	}

	public RequirementTreeNode() {
		super();
	}

	/** 树表格显示需求名 */
	public String toString() {
		// Returns null for a node whose name was never set.
		return name;
	}
	private int rqid;
	private int reqid;
	private String name;
	/**
	 * The int codes status, priority, type and review line up by index with the label arrays
	 * above.
	 */
	private int status;
	private String author;
	/**
	 * This uses java.sql.Date, as does rqLastModifiedDate.
	 */
	private Date date;
	/**
	 * proirity is a separate field from priority, with its own accessors; setting one does not
	 * change the other.
	 */
	private int proirity;
	private int priority;
	private int type;
	private int review;
	private String description;
	private String remark;
	private String theme;
	private String reqRBT;
	private int level;
	private int parentId;
	private int parentRqid;
	private int projectId;
	private String accessoryName;
	private int rqState;
	private String rqLastMender;
	private Date rqLastModifiedDate;
	private String userName;
	private String group;
	private String principal_User;
	private int reqImpact;

	public int getRqid() {
		return rqid;
	}

	public void setRqid(int rqid) {
		this.rqid = rqid;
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

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getProirity() {
		return proirity;
	}

	public void setProirity(int proirity) {
		this.proirity = proirity;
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

	public int getReview() {
		return review;
	}

	public void setReview(int review) {
		this.review = review;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getReqRBT() {
		return reqRBT;
	}

	public void setReqRBT(String reqRBT) {
		this.reqRBT = reqRBT;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getParentRqid() {
		return parentRqid;
	}

	public void setParentRqid(int parentRqid) {
		this.parentRqid = parentRqid;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getAccessoryName() {
		return accessoryName;
	}

	public void setAccessoryName(String accessoryName) {
		this.accessoryName = accessoryName;
	}

	public int getRqState() {
		return rqState;
	}

	public void setRqState(int rqState) {
		this.rqState = rqState;
	}

	public String getRqLastMender() {
		return rqLastMender;
	}

	public void setRqLastMender(String rqLastMender) {
		this.rqLastMender = rqLastMender;
	}

	public Date getRqLastModifiedDate() {
		return rqLastModifiedDate;
	}

	public void setRqLastModifiedDate(Date rqLastModifiedDate) {
		this.rqLastModifiedDate = rqLastModifiedDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPrincipal_User() {
		return principal_User;
	}

	public void setPrincipal_User(String principal_User) {
		this.principal_User = principal_User;
	}

	public int getReqImpact() {
		return reqImpact;
	}

	public void setReqImpact(int reqImpact) {
		this.reqImpact = reqImpact;
	}

}
