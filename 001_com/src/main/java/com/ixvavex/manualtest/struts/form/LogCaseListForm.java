package com.ixvavex.manualtest.struts.form;

/** LogCaseListForm 页面的表单，字段见 MapForm */
public class LogCaseListForm extends MapForm {
}
