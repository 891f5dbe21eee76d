package org.rennotra.hibernate.dao.inter;

/**
 * ActpriviousactivityDAO interface.
 * 
 */
public interface IActpriviousactivityDAO extends IBaseDAO {
	
}
