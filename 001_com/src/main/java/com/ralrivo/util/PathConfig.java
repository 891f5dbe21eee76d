/*
 * Finds, once, the absolute path of WEB-INF/testcenterConfig/resource from the location this class
 * was loaded from, and caches it in a static field. Example: classes at /app/WEB-INF/classes give
 * /app/WEB-INF/testcenterConfig/resource.
 */
package com.ralrivo.util;

import java.io.File;
import java.net.URISyntaxException;

/**
 * 资源脚本目录：存放 tc.bsh 与各执行器的 RESOURCE_SCRIPT 脚本，
 * 即 WEB-INF/testcenterConfig/resource（由本类所在的 WEB-INF/classes 推得）。
 */
public class PathConfig {

	private static String resourcePath = null;

	public static synchronized String getResourcePath() {
		if (resourcePath == null) {
			File classes;
			try {
				classes = new File(PathConfig.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			} catch (URISyntaxException e) {
				// Used when the location URL is not a valid URI; this takes its raw path instead.
				classes = new File(PathConfig.class.getProtectionDomain().getCodeSource().getLocation().getPath());
			}
			// 由 WEB-INF/classes 或 WEB-INF/lib/xxx.jar 向上找到 WEB-INF
			File webInf = classes;
			while (webInf != null && !"WEB-INF".equals(webInf.getName())) {
				webInf = webInf.getParentFile();
			}
			// No WEB-INF ancestor was found, so the parent of the code location is used as the
			// base.
			if (webInf == null) {
				webInf = classes.getParentFile();
			}
			resourcePath = new File(new File(webInf, "testcenterConfig"), "resource").getAbsolutePath();
		}
		return resourcePath;
	}
}
