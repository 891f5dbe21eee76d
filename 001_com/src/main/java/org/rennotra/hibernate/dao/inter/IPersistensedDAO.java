/*
 * Gets and sets one boolean flag; the setter reports success as a boolean.
 */
package org.rennotra.hibernate.dao.inter;

public interface IPersistensedDAO extends IBaseDAO {
	boolean IfPersistensed();
	boolean setPersistenseInfo(boolean isPersistensed);
}
