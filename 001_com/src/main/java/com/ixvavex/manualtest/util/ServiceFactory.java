/*
 * Hands out service implementations through static getters. Each static field starts null and no
 * code in this class assigns it. So every getter call takes its null branch and builds a new
 * implementation instance, and callers never share one. The return types are the concrete classes,
 * which callers such as the upload action hold through the service interfaces.
 */
package com.ixvavex.manualtest.util;

import com.ixvavex.manualtest.service.impl.BugSubmitServiceimpl;
import com.ixvavex.manualtest.service.impl.CaseInfoServiceimpl;
import com.ixvavex.manualtest.service.impl.CaseListServiceimpl;
import com.ixvavex.manualtest.service.impl.JfreeChartServiceImpl;
import com.ixvavex.manualtest.service.impl.LogCaseListServiceimpl;
import com.ixvavex.manualtest.service.impl.LogRunListServiceimpl;
import com.ixvavex.manualtest.service.impl.RunInfoServiceimpl;
import com.ixvavex.manualtest.service.impl.RunListServiceimpl;
import com.ixvavex.manualtest.service.inter.BugSubmitService;
import com.ixvavex.manualtest.service.inter.CaseInfoService;
import com.ixvavex.manualtest.service.inter.CaseListService;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.service.inter.LogCaseListService;
import com.ixvavex.manualtest.service.inter.LogRunListService;
import com.ixvavex.manualtest.service.inter.RunInfoService;
import com.ixvavex.manualtest.service.inter.RunListService;

public class ServiceFactory {
	/**
	 * These fields are only read, by the null checks below, and stay null for the life of the
	 * class.
	 */
	private static BugSubmitService bugsubmitService = null; 
	 private static CaseInfoService caseInfoService = null; 
	 private static CaseListService caseListService = null; 
	 private static LogCaseListService logCaseListService = null; 
	 private static LogRunListService logRunListService = null; 
	 private static RunInfoService runInfoService = null; 
	 private static RunListService runListService = null; 
	 private static JfreeChartService jfreeChartService = null;
	 
	 /**
	  * Since the field is always null here, each call returns a new BugSubmitServiceimpl; the
	  * other getters follow the same pattern.
	  */
	 public static BugSubmitServiceimpl getBugSubmitService() {
		 if (bugsubmitService == null) {
			 return new BugSubmitServiceimpl();
		 }
	// This null return would be reached only if the field were non-null, which no code in this
	// class makes happen.
	return null;
	 }
	 
	 public static CaseInfoServiceimpl getCaseInfoService() {
		 if (caseInfoService == null) {
			 return new CaseInfoServiceimpl();
		 }
	return null;
	 }
	 
	 public static CaseListServiceimpl getCaseListService() {
		 if (caseListService == null) {
			 return new CaseListServiceimpl();
		 }
	return null;
	 }
	 
	 public static LogCaseListServiceimpl getLogCaseListService() {
		 if (logCaseListService == null) {
			 return new LogCaseListServiceimpl();
		 }
	return null;
	 }
	 
	 public static LogRunListServiceimpl getLogRunListService() {
		 if (logRunListService == null) {
			 return new LogRunListServiceimpl();
		 }
	return null;
	 }
	 public static RunInfoServiceimpl getRunInfoService() {
		 if (runInfoService == null) {
			 return new RunInfoServiceimpl();
		 }
	return null;
	 }
	 
	 public static RunListServiceimpl getRunListService() {
		 if (runListService == null) {
			 return new RunListServiceimpl();
		 }
	return null;
	 }
	 public static JfreeChartServiceImpl getJfreeChartService() {
		 if (jfreeChartService == null) {
			 return new JfreeChartServiceImpl();
		 }
	return null;
	}
	 
	 /**
	  * Instance method that only asks the JVM for a garbage collection; it clears none of the
	  * static fields.
	  */
	 public void destroy() {
		System.gc(); 
	}
}
