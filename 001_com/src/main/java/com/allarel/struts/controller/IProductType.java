/*
 * License type constants; the three TestCenter values are compared with JniServerImpl.getType()
 * and used as PRODUCT_NAME keys.
 */
package com.allarel.struts.controller;

public interface IProductType {
	String Enterprise_TYPE = "TestCenter:Enterprise;";
	String Professional_TYPE = "TestCenter:Professional;";
	String Free_TYPE = "TestCenter:Free;";
	String USE_FUL = "USE_FUL";
	String LIMITED_TYPE = "LIMITED_TYPE";
	String UNLIMITED_TYPE = "UNLIMITED_TYPE";
}
