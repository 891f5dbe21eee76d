package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.dao.mysql.impl.BugManageDAO;
import com.lormeria.cbod.flex.service.inter.IBugViewService;

/**
 * 描述:缺陷操作service实现类
 */
public class BugViewServiceImpl extends BugManageDAO implements IBugViewService  {
}
