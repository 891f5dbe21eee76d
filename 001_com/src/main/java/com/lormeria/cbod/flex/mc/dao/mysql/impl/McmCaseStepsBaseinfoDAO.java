/*
 * Declares a case-steps DAO that adds only a logger to what BaseHibernateDAO provides.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseStepsBaseinfoDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class McmCaseStepsBaseinfoDAO extends BaseHibernateDAO implements IMcmCaseStepsBaseinfoDAO {
    private static final Log log = LogFactory.getLog(McmCaseStepsBaseinfoDAO.class);


}
