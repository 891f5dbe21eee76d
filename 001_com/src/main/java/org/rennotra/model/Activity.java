/*
 * In-memory node of a workflow template graph that also carries one instance's state. Its maps
 * link next statuses, roles, groups and preceding activities by Integer key, and its set holds the
 * outgoing Transitions. The copy constructor gives each instance its own collections, so adding or
 * removing entries in a copy leaves the template unchanged. The elements inside those collections
 * are still shared objects.
 */
package org.rennotra.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 流程环节。isPassed/userRef/userRefType 是每个流程实例（缺陷）的状态：
 * userRefType 为 false 时 userRef 是用户id，为 true 时是环节id。
 */
public class Activity {
	private Integer id;
	private String name;
	private boolean head = false;
	private boolean isPassed = false;
	private Status status;
	/**
	 * Every collection starts empty rather than null, so callers can add to it without a null
	 * check; the setters can still replace a collection with null.
	 */
	private Map<Integer, Status> nextStatus = new HashMap<Integer, Status>();
	private Map<Integer, Role> roles = new HashMap<Integer, Role>();
	private Map<Integer, Group> groups = new HashMap<Integer, Group>();
	private Set<Transition> transitions = new HashSet<Transition>();
	private Map<Integer, Activity> priviousActivities = new HashMap<Integer, Activity>();
	private Integer userRef;
	private boolean userRefType = false;

	public Activity() {
	}

	/**
	 * 复制：集合为新集合，元素共用（前序环节只按id使用）。
	 */
	public Activity(Activity other) {
		// other must not be null, because its fields are read directly without any check.
		this.id = other.id;
		this.name = other.name;
		this.head = other.head;
		this.isPassed = other.isPassed;
		// Status is copied one level deep, so renaming the copy's status leaves the original
		// activity's status untouched.
		this.status = other.status == null ? null : new Status(other.status);
		// Each new HashMap copies only the key-to-value links; the Status, Role, Group and
		// Activity values stay shared with other, and so do the Transitions in the new HashSet.
		this.nextStatus = new HashMap<Integer, Status>(other.nextStatus);
		this.roles = new HashMap<Integer, Role>(other.roles);
		this.groups = new HashMap<Integer, Group>(other.groups);
		this.transitions = new HashSet<Transition>(other.transitions);
		this.priviousActivities = new HashMap<Integer, Activity>(other.priviousActivities);
		this.userRef = other.userRef;
		this.userRefType = other.userRefType;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isHead() {
		return head;
	}
	public void setHead(boolean head) {
		this.head = head;
	}
	/**
	 * Uses the get prefix for a boolean, so bean-style tools see a property named isPassed,
	 * matching setIsPassed.
	 */
	public boolean getIsPassed() {
		return isPassed;
	}
	public void setIsPassed(boolean isPassed) {
		this.isPassed = isPassed;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	/**
	 * Returns the live map rather than a copy, so changes made through it change this activity
	 * directly; the other collection getters behave the same way.
	 */
	public Map<Integer, Status> getNextStatus() {
		return nextStatus;
	}
	public void setNextStatus(Map<Integer, Status> nextStatus) {
		this.nextStatus = nextStatus;
	}
	public Map<Integer, Role> getRoles() {
		return roles;
	}
	public void setRoles(Map<Integer, Role> roles) {
		this.roles = roles;
	}
	public Map<Integer, Group> getGroups() {
		return groups;
	}
	public void setGroups(Map<Integer, Group> groups) {
		this.groups = groups;
	}
	public Set<Transition> getTransitions() {
		return transitions;
	}
	public void setTransitions(Set<Transition> transitions) {
		this.transitions = transitions;
	}
	public Map<Integer, Activity> getPriviousActivities() {
		return priviousActivities;
	}
	public void setPriviousActivities(Map<Integer, Activity> priviousActivities) {
		this.priviousActivities = priviousActivities;
	}
	public Integer getUserRef() {
		return userRef;
	}
	public void setUserRef(Integer userRef) {
		this.userRef = userRef;
	}
	public boolean getUserRefType() {
		return userRefType;
	}
	public void setUserRefType(boolean userRefType) {
		this.userRefType = userRefType;
	}
}
