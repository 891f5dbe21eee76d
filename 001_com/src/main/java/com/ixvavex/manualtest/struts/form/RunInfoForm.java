package com.ixvavex.manualtest.struts.form;

/** RunInfoForm 页面的表单，字段见 MapForm */
public class RunInfoForm extends MapForm {
}
