package com.ixvavex.testcenter.FormBean;

/**
 * Session bean of the system pages ("systemBean"), created at login; no page state is kept in it yet.
 */
public class SystemBean {
}
