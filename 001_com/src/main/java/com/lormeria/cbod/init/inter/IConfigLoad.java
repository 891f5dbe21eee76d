package com.lormeria.cbod.init.inter;

/**
 * 启动配置: path 为 web 根目录 (无结尾斜杠)
 */
public interface IConfigLoad {
	boolean load(String path);
}
