/*
 * Holds seven schedule fields and has only the implicit no-argument constructor, so every value
 * comes from a setter. Unset ints read 0 and the other fields read null.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

public class Whine_schedules implements Serializable {
	private int id;
	private int filter_id;
	private String run_day;
	private String run_time;
	/**
	 * run_next stores the caller's Date object itself, so later changes to that object show
	 * through getRun_next.
	 */
	private Date run_next;
	private String mailto;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Bean introspection decapitalizes the part after get, so this pair forms a property named
	 * filter_id with the underscore kept.
	 */
	public int getFilter_id() {
		return filter_id;
	}

	public void setFilter_id(int filter_id) {
		this.filter_id = filter_id;
	}

	public String getRun_day() {
		return run_day;
	}

	public void setRun_day(String run_day) {
		this.run_day = run_day;
	}

	public String getRun_time() {
		return run_time;
	}

	public void setRun_time(String run_time) {
		this.run_time = run_time;
	}

	public Date getRun_next() {
		return run_next;
	}

	public void setRun_next(Date run_next) {
		this.run_next = run_next;
	}

	public String getMailto() {
		return mailto;
	}

	public void setMailto(String mailto) {
		this.mailto = mailto;
	}

}
