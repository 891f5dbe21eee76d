package org.rennotra.model;

/**
 * 流程的应用数据（模板中的 app-data-url，引擎不读取）。
 */
public class AppData {
}
