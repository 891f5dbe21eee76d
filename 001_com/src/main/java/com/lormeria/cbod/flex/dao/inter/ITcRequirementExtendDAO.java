package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * 需求扩展操作（目前无扩展方法）
 */
public interface ITcRequirementExtendDAO extends IUserInfoDAO {
}
