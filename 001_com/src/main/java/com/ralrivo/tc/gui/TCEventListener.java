/*
 * Callback for run events; it receives the source and an argument array.
 */
package com.ralrivo.tc.gui;

import java.util.EventListener;

/**
 * 运行事件监听：source 为事件源，args 为事件参数。
 */
public interface TCEventListener extends EventListener {

	public void actionPerformed(Object source, Object[] args);
}
