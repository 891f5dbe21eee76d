/*
 * Holds scene data made of a column length, a scene foreign key and a column list, all as Strings.
 * It also holds a JSON result from the json-lib library and an untyped default data object. It can
 * be built empty or with the three String fields.
 */
package com.ixvavex.testcenter.FormBean;

import net.sf.json.JSONObject;

public class SceneBean {
	private String columnlen;
	private String fk_scene_id;
	private String comExistColumn;
	private JSONObject result;
	/**
	 * Typed as Object, so readers must cast it to whatever was stored.
	 */
	private Object defaultData;

	
	public Object getDefaultData() {
		return defaultData;
	}

	public void setDefaultData(Object defaultData) {
		this.defaultData = defaultData;
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	/**
	 * The no-argument constructor leaves every field null, so the bean can be created first and
	 * then filled through its setters.
	 */
	public SceneBean() {
		
	}
	
	/**
	 * Sets only the three String fields, and leaves result and defaultData null.
	 */
	public SceneBean(String _columnlen, String _fk_scene_id, String _comExistColumn) {
        this.columnlen = _columnlen;
        this.fk_scene_id = _fk_scene_id;
        this.comExistColumn = _comExistColumn;
    }
	

	public String getColumnlen() {
		return columnlen;
	}

	public void setColumnlen(String columnlen) {
		this.columnlen = columnlen;
	}

	public String getComExistColumn() {
		return comExistColumn;
	}

	public void setComExistColumn(String comExistColumn) {
		this.comExistColumn = comExistColumn;
	}

	public String getFk_scene_id() {
		return fk_scene_id;
	}

	public void setFk_scene_id(String fk_scene_id) {
		this.fk_scene_id = fk_scene_id;
	}
}
