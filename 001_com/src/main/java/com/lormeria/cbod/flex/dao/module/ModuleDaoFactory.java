package com.lormeria.cbod.flex.dao.module;

/**
 * 模块DAO工厂
 * 
 *
 */
public class ModuleDaoFactory {
}
