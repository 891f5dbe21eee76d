package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementExtendDAO;

/**
 * 需求扩展操作
 */
public class TcRequirementExtendDAO extends UserInfoDAO implements ITcRequirementExtendDAO {
}
