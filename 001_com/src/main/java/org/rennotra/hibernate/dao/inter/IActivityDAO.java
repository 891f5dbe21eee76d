/*
 * Declares activity persistence: single and batch add and delete, lookups by id, by workflow, and
 * by referencing user or activity, passed and not-passed filters, update, and clearing of
 * isPassed. Most methods take a Connection and several take a projectId. SimpleWorkflow uses
 * updateActivity, whose boolean result decides whether it throws, and clearIsPassed, together with
 * the connection methods inherited from IBaseDAO.
 */
package org.rennotra.hibernate.dao.inter;

import java.sql.Connection;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.rennotra.hibernate.mapping.Activity;

public interface IActivityDAO extends IBaseDAO {
	void addActivity(Activity activity, Connection conn);
	boolean addActivitySet(Activity[] activities, int cache, Integer projectId, Connection conn);
	boolean deleteActivity(Serializable identifier, Connection conn);
	boolean deleteActivitySet(Serializable[] identifiers, Connection conn);
	Activity getActivityByActivityId(Serializable identifier, Connection conn);
	Activity getActivityByIdAndWorkflowId(Integer id, Integer workflowId, Integer projectId, Connection conn);
	/**
	 * Takes neither a connection nor a projectId, unlike most of the methods here.
	 */
	List getActivityByRefUser(Integer[] refUserIds);
	List getPassedActivityByRefUser(Integer[] refUserIds, Integer workflowId);
	List getPassedActivityByRefActivity(Integer[] refActivityIds, Integer workflowId);
	List getNotPassedActivityByRefUser(Integer[] refUserIds, Integer workflowId);
	List getNotPassedActivityByRefActivity(Integer[] refActivityIds, Integer workflowId, Integer projectId);
	boolean updateActivity(Activity activity, Integer projectId, Connection conn);
	void clearIsPassed(Integer activityId, Integer workflowId, Integer projectId, Connection conn);
	List getActivityByWorkflowId(Integer workflowId, Integer projectId, Connection conn);
	Map<Integer,Activity> getActivityMapByWorkflowId(Integer workflowId, Integer projectId, Connection conn);
}
