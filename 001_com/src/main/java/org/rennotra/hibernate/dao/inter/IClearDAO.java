package org.rennotra.hibernate.dao.inter;

/**
 * Adds a single bulk operation to the base DAO that clears all workflow-related data.
 */
public interface IClearDAO extends IBaseDAO{
	/**
	 * clear all data include: attorneys,workflow,status,activity
	 */
	boolean clearAllData();
}
