/*
 * Empty base class for model objects; it holds no state.
 */
package com.ralrivo.tc.model;

/**
 * 模型基类。
 */
public class BaseModel {


	public BaseModel() {
	}

}
