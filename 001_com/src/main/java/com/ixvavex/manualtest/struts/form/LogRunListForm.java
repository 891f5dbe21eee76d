package com.ixvavex.manualtest.struts.form;

/** LogRunListForm 页面的表单，字段见 MapForm */
public class LogRunListForm extends MapForm {
}
