/*
 * Fills one new RunByCaseForm for a run from six McmRunBaseinfoDAO queries, all keyed by the same
 * runID: the run time and five case-related values, each set into its own form field.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.dao.impl.McmRunBaseinfoDAO;
import com.ixvavex.manualtest.form.RunByCaseForm;
import com.ixvavex.manualtest.service.inter.RunInfoService;

public class RunInfoServiceimpl implements RunInfoService {

	private McmRunBaseinfoDAO objRunBaseinfoDAO = new McmRunBaseinfoDAO();

	/**
	 * 根据执行的运行ID获得其中用例的相关情况
	 */
	public RunByCaseForm getCaseInfoByRunID(String runID) {
		RunByCaseForm objRunByCase = new RunByCaseForm();
		objRunByCase.setRunTime(objRunBaseinfoDAO.getRunTime(runID));
		objRunByCase.setCaseGroupG(objRunBaseinfoDAO.getGourpCaseG(runID));
		objRunByCase.setCaseG(objRunBaseinfoDAO.getCaseG(runID));
		objRunByCase.setFailCaseG(objRunBaseinfoDAO.getFailCaseG(runID));
		objRunByCase.setNoCaseG(objRunBaseinfoDAO.getNoCaseG(runID));
		objRunByCase.setSucessCaseG(objRunBaseinfoDAO.getSucessCaseG(runID));
		return objRunByCase;
	}

}
