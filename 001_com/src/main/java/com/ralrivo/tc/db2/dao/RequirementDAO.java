package com.ralrivo.tc.db2.dao;

/**
 * db2 配置下的需求 DAO：需求表的 SQL 与 MySQL 版相同（库名同为 testcenter_<项目ID>），沿用其实现。
 */
public class RequirementDAO extends com.ralrivo.tc.dao.RequirementDAO {
}
