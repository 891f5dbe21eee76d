/*
 * Maps a project ID to its database name: 0 gives testcenter, and 12 gives testcenter_12.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

/**
 * 每个项目的数据保存在各自的库 testcenter_<项目ID> 中；项目号 0 为中心库 testcenter（旧页面的手工运行日志在那里）。
 */
public class DefaultSchema {

    public static String getDatabase(Integer projectId) {
        return projectId != null && projectId.intValue() == 0 ? "testcenter" : "testcenter_" + projectId;
    }
}
