package com.lormeria.cbod.flex.service.inter;

/** 缺陷查看服务 (标记接口; 实现 BugViewServiceImpl 直接继承缺陷数据访问) */
public interface IBugViewService {
}
