/*
 * Serializable bean for one project. Its core columns use wrapper types and can be null, while the
 * numeric pro_* card fields are primitives that default to 0. The user set starts empty and can be
 * replaced wholesale through setUser. Every other field passes unchanged through a plain getter
 * and setter pair, with no validation or conversion.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A project (project_table) with its state flags, workflow and the pro_* descriptive fields of the
 * project card. user holds the users that belong to the project.
 */
public class ProjectTable implements Serializable {

	// Fields

	private Integer id;
	private String name;
	/**
	 * status, enabled, viewState and accessMin are Short wrappers, so null means not set. Unboxing
	 * one into a short without a null check throws NullPointerException.
	 */
	private Short status;
	private Short enabled;
	private Short viewState;
	private Short accessMin;
	private String description;
	/**
	 * workflow and manager are Integer values and are nullable like the flags above.
	 */
	private Integer workflow;
	private Integer manager;
	/**
	 * createDate is a real Date, unlike the pro_* begin and end times further down, which are
	 * text.
	 */
	private Date createDate;
	private String pro_code;
	private String pro_pm;
	private String pro_testManager;
	/**
	 * pro_type, pro_scope, pro_test_type and pro_parent_system are primitive int codes. An unset
	 * value reads as 0 and cannot be told apart from a stored 0.
	 */
	private int pro_type;
	private int pro_scope;
	private int pro_test_type;
	private int pro_parent_system;
	/**
	 * The actual and planned begin and end times are kept as text. No parsing is done here, and
	 * nothing checks that begin comes before end.
	 */
	private String pro_beginTime;
	private String pro_endTime;
	private String pro_planBeginTime;
	private String pro_planEndTime;
	private String pro_info;
	/**
	 * The head count is a primitive int and defaults to 0, including when it is unknown.
	 */
	private int pro_person_number;
	private String pro_pm_phone;
	private String pro_tm_phone;
	private String pro_req_code;
	private String pro_testResouce;
	/**
	 * A raw Set, started empty so getUser never returns null on a new instance. setUser can still
	 * put null or any other set in its place, and this class does not fix the element type.
	 */
	private Set user = new HashSet(0);

	// Constructors

	/** default constructor */
	public ProjectTable() {
	}

	// Property accessors

	public Integer getId() {
		// id is an Integer and stays null until it is set.
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Short getStatus() {
		return this.status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public Short getEnabled() {
		return this.enabled;
	}

	public void setEnabled(Short enabled) {
		this.enabled = enabled;
	}

	public Short getViewState() {
		return this.viewState;
	}

	public void setViewState(Short viewState) {
		this.viewState = viewState;
	}

	public Short getAccessMin() {
		return this.accessMin;
	}

	public void setAccessMin(Short accessMin) {
		this.accessMin = accessMin;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getWorkflow() {
		return this.workflow;
	}

	public void setWorkflow(Integer workflow) {
		this.workflow = workflow;
	}

	public Integer getManager() {
		return this.manager;
	}

	public void setManager(Integer manager) {
		this.manager = manager;
	}

	public Date getCreateDate() {
		return this.createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getPro_code() {
		return this.pro_code;
	}

	public void setPro_code(String pro_code) {
		this.pro_code = pro_code;
	}

	public String getPro_pm() {
		return this.pro_pm;
	}

	public void setPro_pm(String pro_pm) {
		this.pro_pm = pro_pm;
	}

	public String getPro_testManager() {
		return this.pro_testManager;
	}

	public void setPro_testManager(String pro_testManager) {
		this.pro_testManager = pro_testManager;
	}

	public int getPro_type() {
		return this.pro_type;
	}

	public void setPro_type(int pro_type) {
		this.pro_type = pro_type;
	}

	public int getPro_scope() {
		return this.pro_scope;
	}

	public void setPro_scope(int pro_scope) {
		this.pro_scope = pro_scope;
	}

	public int getPro_test_type() {
		return this.pro_test_type;
	}

	public void setPro_test_type(int pro_test_type) {
		this.pro_test_type = pro_test_type;
	}

	public int getPro_parent_system() {
		return this.pro_parent_system;
	}

	public void setPro_parent_system(int pro_parent_system) {
		this.pro_parent_system = pro_parent_system;
	}

	public String getPro_beginTime() {
		return this.pro_beginTime;
	}

	public void setPro_beginTime(String pro_beginTime) {
		this.pro_beginTime = pro_beginTime;
	}

	public String getPro_endTime() {
		return this.pro_endTime;
	}

	public void setPro_endTime(String pro_endTime) {
		this.pro_endTime = pro_endTime;
	}

	public String getPro_planBeginTime() {
		return this.pro_planBeginTime;
	}

	public void setPro_planBeginTime(String pro_planBeginTime) {
		this.pro_planBeginTime = pro_planBeginTime;
	}

	public String getPro_planEndTime() {
		return this.pro_planEndTime;
	}

	public void setPro_planEndTime(String pro_planEndTime) {
		this.pro_planEndTime = pro_planEndTime;
	}

	public String getPro_info() {
		return this.pro_info;
	}

	public void setPro_info(String pro_info) {
		this.pro_info = pro_info;
	}

	public int getPro_person_number() {
		return this.pro_person_number;
	}

	public void setPro_person_number(int pro_person_number) {
		this.pro_person_number = pro_person_number;
	}

	public String getPro_pm_phone() {
		return this.pro_pm_phone;
	}

	public void setPro_pm_phone(String pro_pm_phone) {
		this.pro_pm_phone = pro_pm_phone;
	}

	public String getPro_tm_phone() {
		return this.pro_tm_phone;
	}

	public void setPro_tm_phone(String pro_tm_phone) {
		this.pro_tm_phone = pro_tm_phone;
	}

	public String getPro_req_code() {
		return this.pro_req_code;
	}

	public void setPro_req_code(String pro_req_code) {
		this.pro_req_code = pro_req_code;
	}

	public String getPro_testResouce() {
		return this.pro_testResouce;
	}

	public void setPro_testResouce(String pro_testResouce) {
		this.pro_testResouce = pro_testResouce;
	}

	/**
	 * Returns the live set itself, not a copy, so adding or removing through it changes this
	 * project's users directly.
	 */
	public Set getUser() {
		return this.user;
	}

	/**
	 * Replaces the whole set reference. The passed set is kept, not copied, so later changes to it
	 * show up here.
	 */
	public void setUser(Set user) {
		this.user = user;
	}

}
