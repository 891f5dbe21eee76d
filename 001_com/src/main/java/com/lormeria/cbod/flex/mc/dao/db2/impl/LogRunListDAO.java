/*
 * Adds nothing of its own: it inherits UserInfoDAO behavior under ILogRunListDAO.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.ILogRunListDAO;

public class LogRunListDAO extends UserInfoDAO implements ILogRunListDAO{

}
