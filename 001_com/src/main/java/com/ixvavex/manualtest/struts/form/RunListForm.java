package com.ixvavex.manualtest.struts.form;

/** RunListForm 页面的表单，字段见 MapForm */
public class RunListForm extends MapForm {
}
