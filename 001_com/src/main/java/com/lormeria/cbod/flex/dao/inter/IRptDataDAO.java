package com.lormeria.cbod.flex.dao.inter;

/**
 * 报表数据数据访问接口 (目前无调用者声明的成员)
 */
public interface IRptDataDAO {
}
