/*
 * Base for the license classes, extending DbConnection, that supplies a per-instance PRODUCT_NAME
 * map from the three IProductType TestCenter strings to display names. The constructor fills the
 * map, so it is ready once an instance exists. PRODUCT_TYPES and version are fixed constants.
 */
package com.allarel.struts.controller;

import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.util.HashMap;
import java.util.Map;

public class ProductBaseInfo extends DbConnection{
	public ProductBaseInfo(){
		super();
		PRODUCT_NAME.put(IProductType.Enterprise_TYPE, "企业版");
		PRODUCT_NAME.put(IProductType.Professional_TYPE, "专业版");
		PRODUCT_NAME.put(IProductType.Free_TYPE, "免费版");
	}
	public final String[] PRODUCT_TYPES = { "EXPERIENCE_TYPE" ,"STUDENT_TYPE" , "ENTERPRISE_TYPE" , "STAND_TYPE" ,"FREE_TYPE"};
    protected final Map<String,String> PRODUCT_NAME = new HashMap<String,String>();
    public static final String version = "版本5.0";
}
