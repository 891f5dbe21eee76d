package com.ralrivo.tc.testcase;

import java.io.Serializable;

/**
 * Serialization also requires whatever object is held in value to be serializable.
 */
public class Argument implements Serializable{

	private String name;

	private Object value;

	private String description;
	private String assign;
	private int type;
	private String dataPortId;
	private String dataportValue;
	private int sequence;
	
	/**
	 * Values for type. The STATE_ constants below are the values for the state field.
	 */
	public static final int TYPE_INPUT = 0;
	public static final int TYPE_OUTPUT = 1;
	public static final int TYPE_CHECKPOINT = 2;
	public static final int TYPE_EXCHANGE = 3;

	public static final int TYPE_DATA = 4;
	public static final int TYPE_HAND_DATA = 5;
	
	    public static final int STATE_READY = 0;
	    public static final int STATE_FAILED = 1;
	    public static final int STATE_SUCCESS = 2;
	/**
	 * @param _type 输入输出标识  _name 名称
	 * @param _desc 描述  _value 值  _setName 接口名称 
	 */
	public Argument(Integer _type,String _name ,String _desc,String _value,String _setName) {
		this.type = _type;
		this.name = _name;
		this.desc = _desc;
		this.value = _value;
		this.setName = _setName;
	}

	/**
	 * @param _name 名称  _desc 描述  _value 值
	 */
	public Argument(String _name ,String _desc,String _value) {
		this.name = _name;
		this.desc = _desc;
		this.value = _value;
	}
	
	public Argument(String _name ,String _assign,String _desc,String _value) {
		this.name = _name;
		this.desc = _desc;
		this.value = _value;
		this.assign = _assign;
	}

	/**
	 * Leaves the value null, which getValue reports as "".
	 */
	public Argument(int type, String name) {
		this(type,name,null);
	}

	public Argument(int type, String name, String value) {
		this.setType(type);
		this.setName(name);
		this.setValue(value);
	}



	/**
	 * 获取描述内容
	 * 
	 * @return Returns the description.
	 */
	public String getDescription() {
		// Null is returned as "", and other text is trimmed.
		return description == null ? "" : description.trim();
	}

	/**
	 * 设置描述内容
	 * 
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 获取栏位名称（必须是英文名）
	 * 
	 * @return Returns the name.
	 */
	public String getName() {
		return name == null ? "" : name.trim();
	}

	/**
	 * 设置栏位名称（必须是英文名）
	 * 
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取栏位的值
	 * 
	 * @return Returns the value.
	 */
	public Object getValue() {
		// Always returns a trimmed String or "", never the stored object itself.
		return value == null ? "" : value.toString().trim();
	}

	/**
	 * 设置栏位的值
	 * 
	 * @param value
	 *            The value to set.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 获取栏位的值（栏位的名称）
	 */
	public String toString() {
		return getName();
	}

	public String getAssign() {
		return assign == null ? "" : assign.trim();
	}

	public void setAssign(String assign) {
		this.assign = assign;
	}

	/**
	 * 获取栏位类型
	 * 
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置栏位类型
	 * 
	 * @param type
	 *            The type to set.
	 */
	public void setType(int type) {
		this.type = type;
	}

	
    /**
     * dataitem description
     */
    public String desc;

    /**
     * the dataitem state,see STATE_* constants
     */
    public Integer state;

    /**
     * the data expression
     */
    public String expression;

    /**
     * the data source
     */
    public String datasource;
    
    /*
     * 数据来源接口名称
     */
    public String setName;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Stays null unless set; no constructor assigns it.
	 */
	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getDataPortId() {
		return dataPortId;
	}

	public void setDataPortId(String dataPortId) {
		this.dataPortId = dataPortId;
	}

	/**
	 * Null is returned as "", and other text is trimmed.
	 */
	public String getDataportValue() {
		return dataportValue== null ? "" : dataportValue.trim();
	}

	public void setDataportValue(String dataportValue) {
		this.dataportValue = dataportValue;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	
}
