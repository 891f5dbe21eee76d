/*
 * Mutable counters for one run, tied to the run environment given at construction; callers set
 * each count through its setter, and the class itself neither increments the counts nor
 * cross-checks them.
 */
package com.ralrivo.tc.plan;

import com.ralrivo.tc.tester.RunEnvInfo;

/**
 * 一次运行的结果统计：用例、组件与检查点各自的总数、待运行、成功、失败数。
 */
public class RunStatistics {

	/**
	 * All counts start at 0. Setters overwrite, so a caller that adds must read, add and set: if
	 * getCaseSuccess() returns 4, one more success means setCaseSuccess(5).
	 */
	private int caseTotal;
	private int caseReady;
	private int caseSuccess;
	private int caseFailed;
	/**
	 * Counted separately from caseFailed; whether a case with a failed check point is also counted
	 * there depends on the caller, because nothing here links the two.
	 */
	private int caseCheckFailed;
	private int comTotal;
	private int comReady;
	private int comSuccess;
	private int comFailed;
	/**
	 * Check points have no ready count, unlike cases and components.
	 */
	private int checkTotal;
	private int checkSuccess;
	private int checkFailed;

	/**
	 * Final and set by the only constructor, so each statistics object stays tied to one run
	 * environment.
	 */
	private final RunEnvInfo runEnvInfo;

	public RunStatistics(RunEnvInfo runEnvInfo) {
		this.runEnvInfo = runEnvInfo;
	}

	public RunEnvInfo getRunEnvInfo() {
		return runEnvInfo;
	}

	public int getCaseTotal() {
		return caseTotal;
	}

	public void setCaseTotal(int caseTotal) {
		this.caseTotal = caseTotal;
	}

	public int getCaseReady() {
		return caseReady;
	}

	public void setCaseReady(int caseReady) {
		this.caseReady = caseReady;
	}

	public int getCaseSuccess() {
		return caseSuccess;
	}

	public void setCaseSuccess(int caseSuccess) {
		this.caseSuccess = caseSuccess;
	}

	public int getCaseFailed() {
		return caseFailed;
	}

	public void setCaseFailed(int caseFailed) {
		this.caseFailed = caseFailed;
	}

	public int getCaseCheckFailed() {
		return caseCheckFailed;
	}

	public void setCaseCheckFailed(int caseCheckFailed) {
		this.caseCheckFailed = caseCheckFailed;
	}

	public int getComTotal() {
		return comTotal;
	}

	public void setComTotal(int comTotal) {
		this.comTotal = comTotal;
	}

	public int getComReady() {
		return comReady;
	}

	public void setComReady(int comReady) {
		this.comReady = comReady;
	}

	public int getComSuccess() {
		return comSuccess;
	}

	public void setComSuccess(int comSuccess) {
		this.comSuccess = comSuccess;
	}

	public int getComFailed() {
		return comFailed;
	}

	public void setComFailed(int comFailed) {
		this.comFailed = comFailed;
	}

	public int getCheckTotal() {
		return checkTotal;
	}

	public void setCheckTotal(int checkTotal) {
		this.checkTotal = checkTotal;
	}

	public int getCheckSuccess() {
		return checkSuccess;
	}

	public void setCheckSuccess(int checkSuccess) {
		this.checkSuccess = checkSuccess;
	}

	public int getCheckFailed() {
		return checkFailed;
	}

	public void setCheckFailed(int checkFailed) {
		this.checkFailed = checkFailed;
	}

}
