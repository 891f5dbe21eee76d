/*
 * Plain holder with public fields and no methods; every field starts as null or 0 except
 * viewState, which starts empty.
 */
package com.lormeria.cbod.priority;

/**
 * 缺陷列表的查询条件 (旧界面, 保存在 UserContext 中)
 */
public class QueryParameterBean {
	public int flag;
	public int pageIndex;
	public int current_project_id;
	/**
	 * An array, so several person ids can be held at once.
	 */
	public String[] person_Id;
	public String my_id;
	public String bug_id;
	public String beginTime;
	public String endTime;
	public String name;
	public String showname;
	public String flag_id;
	public String filter_id;
	public String user_ids;
	public String user_names;
	public String statusId;
	public String orderType;
	public String orderStatus;
	/** "Y": 从详细页返回 */
	public String isAflterDetail;
	/** 视图状态; "" 表示按请求重新取条件 */
	public String viewState = "";
	/** 过滤器条件 sql */
	public String filterSql;
}
