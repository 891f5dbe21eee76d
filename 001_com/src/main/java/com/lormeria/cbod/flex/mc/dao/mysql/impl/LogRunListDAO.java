/*
 * Binds the inherited UserInfoDAO behaviour to the ILogRunListDAO interface, adding no members.
 */
package com.lormeria.cbod.flex.mc.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.ILogRunListDAO;

public class LogRunListDAO extends UserInfoDAO implements ILogRunListDAO {
}
