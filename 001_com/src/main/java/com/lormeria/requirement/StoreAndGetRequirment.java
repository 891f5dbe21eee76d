package com.lormeria.requirement;

/**
 * 标记接口: 保存与读取需求的 DAO (RequirementDAO) 实现它。
 */
public interface StoreAndGetRequirment {
}
