/*
 * Small file-system helpers: create one directory level, test whether a path exists, and copy a
 * file. Every method is static synchronized on the class, so calls from different threads run one
 * at a time.
 */
package com.ixvavex.testcenter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileMake {

	public static synchronized void makeDir(String parentPath,String dirName) {
		// Joins the two parts with a forward slash. mkdir creates only the last level and its
		// result is ignored, so a missing parent means nothing is created and no error is
		// reported.
		File f = new File(parentPath.concat("/").concat(dirName));
		if(!f.exists()){
			f.mkdir();
		}
	}
	
	public static synchronized boolean isDirExist(String path) {
		File f = new File(path);
		// Returns true for any existing path, whether it is a file or a directory.
		if(f.exists()){
			return true;
		}
		return false;
	}
	
	public static synchronized void fileCopy(File file,String toPath) {
		FileInputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(file);
			// Opening the output truncates any file already at toPath. Errors are printed rather
			// than thrown, so a caller cannot tell that a copy failed.
			out = new FileOutputStream(toPath);
			byte[] b = new byte[1024];
			int count = -1;
			// Copies in 1024-byte chunks. A 2500-byte file is written as 1024, 1024 and 452 bytes.
			while((count = in.read(b)) != -1) {
				out.write(b, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
