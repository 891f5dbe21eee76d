/*
 * Declares no members of its own, so it offers only what BaseHibernateDAO provides.
 */
package com.ixvavex.manualtest.dao.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;

public class AllrunDAO extends BaseHibernateDAO {
}
