/*
 * Builds a project's database name: project 12 gives testcenter_12.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

/**
 * 每个项目的数据保存在各自的库 testcenter_<项目ID> 中。
 */
public class DefaultSchema {

    public static String getDatabase(Integer projectId) {
        return "testcenter_" + projectId;
    }
}
