/*
 * Holds one user account as a plain bean: each getter returns its field and each setter stores the
 * given value, with no check, copy or conversion. Besides the stored columns it carries two
 * collections and several per-project values that other code fills in before use, so which fields
 * are set depends on the caller.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A user account (user_table). accessLevel is the user's role (7 = administrator), manager the
 * number of the company the account belongs to in the cloud version.
 * isBookMail, accessLevelValue, projectRole and defaultPM are not stored in user_table: they are
 * filled for one project (mail subscription, role name, role in and default-manager mark of that project).
 * project_user_list holds the projects the user belongs to, buguser the bugs the user monitors.
 */
public class UserTable implements Serializable {

	// Fields

	private Integer id;
	private String username;
	private String realname;
	private String password;
	private String email;
	private String phone;
	private String mobile;
	private Date dateCreated;
	private Date lastVisit;
	/**
	 * enabled, protected_ and accessLevel are Short wrappers, so they read as null until set,
	 * unlike the primitive counters below.
	 */
	private Short enabled;
	private Short protected_;
	private Short accessLevel;
	/**
	 * Primitive counter: it reads 0 when never set, and an int pushed past 2147483647 wraps to a
	 * negative number.
	 */
	private int loginCount;
	/**
	 * Both counters are short, holding -32768 to 32767; a value computed past 32767 needs a cast
	 * to be stored and wraps, for example (short) 32768 gives -32768.
	 */
	private short lostPasswordRequestCount;
	private short failedLoginCount;
	private Integer currentProjectId;
	private Integer manager;
	/**
	 * isBookMail and defaultPM are primitives, so an object never filled for a project reports 0
	 * for both, the same as an explicit 0; projectRole is an Integer and stays null instead.
	 */
	private int isBookMail;
	private String accessLevelValue;
	private Integer projectRole;
	private int defaultPM;
	/**
	 * Both sets start empty rather than null, so a freshly built object can be added to or
	 * iterated at once.
	 */
	private Set project_user_list = new HashSet(0);
	private Set buguser = new HashSet(0);

	// Constructors

	/** default constructor */
	public UserTable() {
	}

	// Property accessors

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return this.realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return this.mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Date getDateCreated() {
		return this.dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getLastVisit() {
		return this.lastVisit;
	}

	public void setLastVisit(Date lastVisit) {
		this.lastVisit = lastVisit;
	}

	public Short getEnabled() {
		return this.enabled;
	}

	public void setEnabled(Short enabled) {
		this.enabled = enabled;
	}

	public Short getProtected_() {
		return this.protected_;
	}

	public void setProtected_(Short protected_) {
		this.protected_ = protected_;
	}

	public Short getAccessLevel() {
		return this.accessLevel;
	}

	public void setAccessLevel(Short accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getLoginCount() {
		return this.loginCount;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public short getLostPasswordRequestCount() {
		return this.lostPasswordRequestCount;
	}

	public void setLostPasswordRequestCount(short lostPasswordRequestCount) {
		this.lostPasswordRequestCount = lostPasswordRequestCount;
	}

	public short getFailedLoginCount() {
		return this.failedLoginCount;
	}

	public void setFailedLoginCount(short failedLoginCount) {
		this.failedLoginCount = failedLoginCount;
	}

	public Integer getCurrentProjectId() {
		return this.currentProjectId;
	}

	public void setCurrentProjectId(Integer currentProjectId) {
		this.currentProjectId = currentProjectId;
	}

	public Integer getManager() {
		return this.manager;
	}

	public void setManager(Integer manager) {
		this.manager = manager;
	}

	public int getIsBookMail() {
		return this.isBookMail;
	}

	public void setIsBookMail(int isBookMail) {
		this.isBookMail = isBookMail;
	}

	public String getAccessLevelValue() {
		return this.accessLevelValue;
	}

	public void setAccessLevelValue(String accessLevelValue) {
		this.accessLevelValue = accessLevelValue;
	}

	public Integer getProjectRole() {
		return this.projectRole;
	}

	public void setProjectRole(Integer projectRole) {
		this.projectRole = projectRole;
	}

	public int getDefaultPM() {
		return this.defaultPM;
	}

	public void setDefaultPM(int defaultPM) {
		this.defaultPM = defaultPM;
	}

	/**
	 * Returns the set itself, not a copy, so changes made through it change this object's
	 * membership collection.
	 */
	public Set getProject_user_list() {
		return this.project_user_list;
	}

	/**
	 * Replaces the reference outright; passing null makes the getter return null from then on.
	 */
	public void setProject_user_list(Set project_user_list) {
		this.project_user_list = project_user_list;
	}

	/**
	 * Same live reference as getProject_user_list: edits to the returned set change buguser here.
	 */
	public Set getBuguser() {
		return this.buguser;
	}

	public void setBuguser(Set buguser) {
		this.buguser = buguser;
	}

}
