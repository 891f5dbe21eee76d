package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IRptDataDAO;

/**
 * 报表数据 DAO: 由 FlexDAOFactory/BugDAOFactory 提供; 调用者只用到 UserInfoDAO 的成员。
 */
public class RptDataDAO extends UserInfoDAO implements IRptDataDAO {
}
