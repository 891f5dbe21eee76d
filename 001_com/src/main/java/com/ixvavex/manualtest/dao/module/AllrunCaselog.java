/*
 * Holds one row of per-case run counts plus display-only extras, and defines identity over five
 * fields so an instance can act as its own composite key. equals and hashCode read the same five
 * fields: projectId, runname, setName, caseName and type. Objects that agree on those five compare
 * equal and hash alike, whatever their counts, state or table name.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体：表 allrun_caselog（映射见 AllrunCaselog.hbm.xml）
 */
public class AllrunCaselog implements Serializable {
	/**
	 * First of the five identity fields. Changing any identity field after the object is put in a
	 * HashSet or used as a map key moves it to another hash bucket, so later lookups miss it.
	 */
	private String projectId;
	private String runname;
	private String setName;
	private String caseName;
	private Integer type;
	private Integer rqid;
	private String caseClazz;
	/**
	 * The counters are primitive ints, so an object built without setting them reports 0 rather
	 * than null, and equality ignores them.
	 */
	private int ready;
	private int total;
	private int success;
	private int failed;
	private int checktotal;
	private int checkfailed;
	private Integer state;
	private String tableName;
	// 非持久化字段
	private String rrName;
	// 非持久化字段
	private String planName;
	// 非持久化字段
	private String runner;
	// 非持久化字段
	private Date endTime;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getRunname() {
		return runname;
	}

	public void setRunname(String runname) {
		this.runname = runname;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getRqid() {
		return rqid;
	}

	public void setRqid(Integer rqid) {
		this.rqid = rqid;
	}

	public String getCaseClazz() {
		return caseClazz;
	}

	public void setCaseClazz(String caseClazz) {
		this.caseClazz = caseClazz;
	}

	public int getReady() {
		return ready;
	}

	public void setReady(int ready) {
		this.ready = ready;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public int getChecktotal() {
		return checktotal;
	}

	public void setChecktotal(int checktotal) {
		this.checktotal = checktotal;
	}

	public int getCheckfailed() {
		return checkfailed;
	}

	public void setCheckfailed(int checkfailed) {
		this.checkfailed = checkfailed;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getRrName() {
		return rrName;
	}

	public void setRrName(String rrName) {
		this.rrName = rrName;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getRunner() {
		return runner;
	}

	public void setRunner(String runner) {
		this.runner = runner;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}


	/** 复合主键实体的相等判断 */
	public boolean equals(Object other) {
		// A null argument fails the instanceof test and returns false. An instance of a subclass
		// passes, since the check is not on the exact class.
		if (!(other instanceof AllrunCaselog)) return false;
		AllrunCaselog o = (AllrunCaselog) other;
		// Each field goes through eq, so null matches only null. For example, two objects with
		// projectId null and equal other keys compare equal, while null against any value gives
		// false.
		return eq(projectId, o.projectId) && eq(runname, o.runname) && eq(setName, o.setName) && eq(caseName, o.caseName) && eq(type, o.type);
	}

	public int hashCode() {
		// Sums the five field hashes, counting a null field as 0, which keeps it consistent with
		// equals; int addition wraps on overflow. Because addition ignores order, swapping runname
		// "a" and setName "b" gives the same hash, though the objects are not equal.
		return (projectId == null ? 0 : projectId.hashCode()) + (runname == null ? 0 : runname.hashCode()) + (setName == null ? 0 : setName.hashCode()) + (caseName == null ? 0 : caseName.hashCode()) + (type == null ? 0 : type.hashCode());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
