package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A transaction function of the TX front end (func_ctl), keyed by its function code: the page that
 * takes its input, the bean that runs it and the authorisation it needs.
 */
public class FuncCtl implements Serializable {

	// Fields

	private String func_code;
	private String func_name;
	private String input_pagename;
	private String system_id;
	private String subsystem_id;
	private String is_local;
	private String bean_name;
	private String auth;

	// Constructors

	/** default constructor */
	public FuncCtl() {
	}

	// Property accessors

	public String getFunc_code() {
		return this.func_code;
	}

	public void setFunc_code(String func_code) {
		this.func_code = func_code;
	}

	public String getFunc_name() {
		return this.func_name;
	}

	public void setFunc_name(String func_name) {
		this.func_name = func_name;
	}

	public String getInput_pagename() {
		return this.input_pagename;
	}

	public void setInput_pagename(String input_pagename) {
		this.input_pagename = input_pagename;
	}

	public String getSystem_id() {
		return this.system_id;
	}

	public void setSystem_id(String system_id) {
		this.system_id = system_id;
	}

	public String getSubsystem_id() {
		return this.subsystem_id;
	}

	public void setSubsystem_id(String subsystem_id) {
		this.subsystem_id = subsystem_id;
	}

	public String getIs_local() {
		return this.is_local;
	}

	public void setIs_local(String is_local) {
		this.is_local = is_local;
	}

	public String getBean_name() {
		return this.bean_name;
	}

	public void setBean_name(String bean_name) {
		this.bean_name = bean_name;
	}

	public String getAuth() {
		return this.auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

}
