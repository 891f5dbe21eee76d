/*
 * Finds the window that holds a Swing component, and falls back to JOptionPane's shared root frame
 * for a null or detached component.
 */
package com.lormeria.util;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Swing 窗口工具
 */
public class WindowUtils {

	/** 组件所在的窗口 (组件本身是窗口时即它); 没有时为共享的根窗口 */
	public static Window findWindow(Component c) {
		if (c instanceof Window) return (Window) c;
		Window w = c == null ? null : SwingUtilities.getWindowAncestor(c);
		return w != null ? w : JOptionPane.getRootFrame();
	}
}
