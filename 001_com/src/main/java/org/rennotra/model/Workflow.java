/*
 * Holds one workflow as stored in the database: its id and name, application data, and the
 * statuses, activities and routes of the flow, each kept in a map keyed by Integer. The copy
 * constructor gives a new object with its own maps, whose values are rebuilt with the Status,
 * Route and Activity copy constructors, while appData stays shared.
 */
package org.rennotra.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Workflow {
	
	private Integer id;
	private String name;//name in db
	
	private AppData appData;
	private Map<Integer, Status> statuses;
	private Map<Integer, Activity> activities;
	private Map<Integer, Route> routes;
	/**
	 * All fields start null, so the map getters return null until a setter or the full constructor
	 * supplies maps.
	 */
	public Workflow(){
		id = null;
		name = null;//name in db
		
		appData = null;
		statuses = null;
		activities = null;
		routes = null;
	}
	/**
	 * The maps are stored as passed, so later changes made through the caller's references show up
	 * in this workflow.
	 */
	public Workflow(Integer id, String name, AppData appData, Map<Integer, Status> statuses, Map<Integer, Activity> activities, 
			Map<Integer,Route> routes){
		super();
		this.id = id;
		this.name = name;//name in db
		
		this.appData = appData;
		this.statuses = statuses;
		this.activities = activities;
		this.routes = routes;
	}
	/**
	 * Needs other's id, name, statuses, routes and activities to be non-null; any null one throws
	 * NullPointerException.
	 */
	public Workflow(Workflow other){
		super();
		this.id = new Integer(other.id.intValue());
		this.name = new String(other.name);
		// Only this reference is shared, so changing appData through the copy also changes it for
		// other.
		this.appData = other.appData;
		
		this.statuses = new HashMap<Integer, Status>();
		Iterator<Map.Entry<Integer, Status>> it_s = other.statuses.entrySet().iterator();
		while(it_s.hasNext()){
			Map.Entry<Integer, Status> entry = it_s.next();
			this.statuses.put(entry.getKey(), new Status(entry.getValue()));
		}
		
		this.routes = new HashMap<Integer, Route>();
		Iterator<Map.Entry<Integer, Route>> it_r = other.routes.entrySet().iterator();
		while(it_r.hasNext()){
			Map.Entry<Integer, Route> entry = it_r.next();
			this.routes.put(entry.getKey(), new Route(entry.getValue()));
		}
		
		this.activities = new HashMap<Integer, Activity>();
		Iterator<Map.Entry<Integer, Activity>> it_a = other.activities.entrySet().iterator();
		while(it_a.hasNext()){
			Map.Entry<Integer, Activity> entry = it_a.next();
			this.activities.put(entry.getKey(), new Activity(entry.getValue()));
		}
		
	}
	/**
	 * Getters hand out the stored map itself, so a caller editing it changes this workflow
	 * directly.
	 */
	public Map<Integer, Activity> getActivities() {
		return activities;
	}
	public void setActivities(Map<Integer, Activity> activities) {
		this.activities = activities;
	}
	public AppData getAppData() {
		return appData;
	}
	public void setAppData(AppData appData) {
		this.appData = appData;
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
	public Map<Integer, Status> getStatuses() {
		return statuses;
	}
	public void setStatuses(Map<Integer, Status> statuses) {
		this.statuses = statuses;
	}
	public Map<Integer, Route> getRoutes() {
		return routes;
	}
	public void setRoutes(Map<Integer, Route> routes) {
		this.routes = routes;
	}
	
}
