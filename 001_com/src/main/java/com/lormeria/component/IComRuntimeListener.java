package com.lormeria.component;

/**
 * 组件运行监听者: 由 ComponentTreeNode.addComRuntimeListener 登记。
 */
public interface IComRuntimeListener {
}
