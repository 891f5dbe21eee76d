package com.ixvavex.testcenter.util;

import java.io.File;

import com.oreilly.servlet.multipart.FileRenamePolicy;

/**
 * 上传文件命名：保存为 "<时间戳>_<用户名>_<原文件名>"。
 * Stands for the (time, user) MultipartRequest constructor of the patched cos.jar the code was
 * built with; the standard cos takes this policy instead. Callers cut the time stamp off the front
 * (up to the first "_") and the original name off the back (after the last "_").
 */
public class UploadFileRenamePolicy implements FileRenamePolicy {
	private final String prefix;

	public UploadFileRenamePolicy(long time, String userName) {
		this.prefix = time + "_" + userName + "_";
	}

	public File rename(File f) {
		return new File(f.getParentFile(), prefix + f.getName());
	}
}
