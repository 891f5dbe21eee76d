/*
 * Carries only a serialVersionUID, so requests bind no properties into it.
 */
package com.ixvavex.scm.svn.from;

import org.apache.struts.action.ActionForm;

/**
 * SVN 管理页面的表单（无字段）。
 */
public class SvnForm extends ActionForm {
	private static final long serialVersionUID = 1L;
}
