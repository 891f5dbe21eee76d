/*
 * Holds the settings of one run as a plain bean: its names, databases, the test set with its table
 * and version, timing, state and a maximum request level. The String overloads of setStart and
 * setFinish turn text into a Date through parse, while the Date overloads store the value as
 * given. Nothing is validated; the int fields start at 0 and the others at null until set.
 */
package com.ralrivo.tc.tester;

import com.ralrivo.tc.testcase.TestSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一次运行（allrun 的一行）的环境信息：运行名、运行库、源库、用例集、起止时间与状态。
 */
public class RunEnvInfo {

	private String description;
	private String runName;
	private String runner;
	private String runtimeDB;
	private String sourceDB;
	private String setName;
	private String setTable;
	private String setVersion;
	private Date start;
	private Date finish;
	private int state;
	private int maxReqLevel;
	private TestSet testSet;

	public RunEnvInfo() {
	}

	/**
	 * 数据库读出的时间串（yyyy-MM-dd HH:mm:ss），空串或不能解析时置为 null。
	 */
	public void setStart(String start) {
		this.start = parse(start);
	}

	public void setFinish(String finish) {
		this.finish = parse(finish);
	}

	private static Date parse(String s) {
		// Null, empty or blank text clears the time rather than failing.
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		try {
			// Trimmed text longer than 10 characters uses the date-and-time pattern, and anything
			// shorter uses the date-only pattern: a 19-character timestamp takes the first, a
			// 10-character date the second. A new formatter per call avoids sharing one
			// SimpleDateFormat across threads. In its default lenient mode, fields out of range
			// roll over instead of being rejected.
			return new SimpleDateFormat(s.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s.trim());
		} catch (ParseException e) {
			// Text that cannot be parsed also gives null, so a bad value looks the same as no
			// value.
			return null;
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getRunner() {
		return runner;
	}

	public void setRunner(String runner) {
		this.runner = runner;
	}

	public String getRuntimeDB() {
		return runtimeDB;
	}

	public void setRuntimeDB(String runtimeDB) {
		this.runtimeDB = runtimeDB;
	}

	public String getSourceDB() {
		return sourceDB;
	}

	public void setSourceDB(String sourceDB) {
		this.sourceDB = sourceDB;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getSetTable() {
		return setTable;
	}

	public void setSetTable(String setTable) {
		this.setTable = setTable;
	}

	public String getSetVersion() {
		return setVersion;
	}

	public void setSetVersion(String setVersion) {
		this.setVersion = setVersion;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getFinish() {
		return finish;
	}

	public void setFinish(Date finish) {
		this.finish = finish;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getMaxReqLevel() {
		return maxReqLevel;
	}

	public void setMaxReqLevel(int maxReqLevel) {
		this.maxReqLevel = maxReqLevel;
	}

	public TestSet getTestSet() {
		return testSet;
	}

	public void setTestSet(TestSet testSet) {
		this.testSet = testSet;
	}

}
