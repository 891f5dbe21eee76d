package com.ixvavex.manualtest.struts.form;

/** CaseListForm 页面的表单，字段见 MapForm */
public class CaseListForm extends MapForm {
}
