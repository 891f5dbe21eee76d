package com.ralrivo.tc.model;

/**
 * RTM-RQM联动
 *
 */
public class RQMItemModel extends BaseModel {
	/**
	 * 对应RQM 水平和垂直追溯表主键值
	 */
	private String content;
	/**
	 * 备注说明
	 */
	private String desc;
	
}
