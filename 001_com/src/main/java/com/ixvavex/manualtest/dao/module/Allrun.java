/*
 * Holds one run row from allrun whose identity is the pair projectId and runtimetable: equals and
 * hashCode look at only those two fields, so two objects with the same pair are equal even when
 * state, dates or names differ.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体：表 allrun（映射见 Allrun.hbm.xml）
 */
public class Allrun implements Serializable {
	/**
	 * projectId is text here, so "7" and "07" are different keys.
	 */
	private String projectId;
	private String runtimetable;
	private String sourcedb;
	private String runname;
	private String runner;
	private String setname;
	private String setversion;
	private String description;
	/**
	 * state and maxreqlevel read 0 until set.
	 */
	private int state;
	private Date start;
	private Date finish;
	private int maxreqlevel;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getRuntimetable() {
		return runtimetable;
	}

	public void setRuntimetable(String runtimetable) {
		this.runtimetable = runtimetable;
	}

	public String getSourcedb() {
		return sourcedb;
	}

	public void setSourcedb(String sourcedb) {
		this.sourcedb = sourcedb;
	}

	public String getRunname() {
		return runname;
	}

	public void setRunname(String runname) {
		this.runname = runname;
	}

	public String getRunner() {
		return runner;
	}

	public void setRunner(String runner) {
		this.runner = runner;
	}

	public String getSetname() {
		return setname;
	}

	public void setSetname(String setname) {
		this.setname = setname;
	}

	public String getSetversion() {
		return setversion;
	}

	public void setSetversion(String setversion) {
		this.setversion = setversion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public int getMaxreqlevel() {
		return maxreqlevel;
	}

	public void setMaxreqlevel(int maxreqlevel) {
		this.maxreqlevel = maxreqlevel;
	}


	/** 复合主键实体的相等判断 */
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(other instanceof Allrun)) return false;
		Allrun o = (Allrun) other;
		return eq(projectId, o.projectId) && eq(runtimetable, o.runtimetable);
	}

	public int hashCode() {
		// Sums the two field hashes, with 0 for a null; equal pairs therefore give equal hashes,
		// as HashSet and HashMap need.
		return (projectId == null ? 0 : projectId.hashCode()) + (runtimetable == null ? 0 : runtimetable.hashCode());
	}

	private static boolean eq(Object a, Object b) {
		// Null-safe comparison: two nulls count as equal, a null and a value do not.
		return a == null ? b == null : a.equals(b);
	}
}
