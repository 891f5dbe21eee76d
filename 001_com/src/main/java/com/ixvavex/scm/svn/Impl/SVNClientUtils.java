/*
 * Wraps svnkit's low-level repository access in static helpers. A properties file fills the static
 * url, username and password, and createSVNRepository opens a session under that root. The commit
 * helpers drive an ISVNEditor through open, add and close calls in strict nesting order. makeDirs
 * and putFile are the building blocks that addFile, modifyFile, addAllDir and rollBackHistory feed
 * with paths and streams. Every editor commit is aborted and the SVNException rethrown on failure.
 * Helpers that open their own session close it in finally, while sessions passed in stay open for
 * the caller.
 */
package com.ixvavex.scm.svn.Impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * 直接对版本库操作（svnkit）。配置文件 scm_config.properties：scm.url（版本库根，
 * 支持 file://、svn://、http(s)://）、scm.username、scm.password。
 * 库内路径相对于 scm.url，\ 与 / 都可作分隔符。
 */
public class SVNClientUtils {

	/**
	 * Passed straight to loadProperties as the properties file path; while it is null the config
	 * is empty and url stays null.
	 */
	public static String DEFAULT_CFG_DIR;
	/**
	 * Shared by every caller in the JVM and filled only by loadSVNProperty; username and password
	 * fall back to "" when their keys are absent.
	 */
	private static String url;
	private static String username;
	private static String password;

	static {
		// Registering the http(s), svn and file protocol factories once at class load lets
		// SVNRepositoryFactory.create accept all three URL schemes.
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
	}

	/** 读取 DEFAULT_CFG_DIR 指向的配置 */
	public static void loadSVNProperty() {
		Properties prop = loadProperties(DEFAULT_CFG_DIR);
		url = prop.getProperty("scm.url");
		username = prop.getProperty("scm.username", "");
		password = prop.getProperty("scm.password", "");
		// 本机 file:// 版本库不存在时新建
		try {
			// Only file: URLs are checked; a missing directory gets a new local repository, and an
			// SVNException here is printed so loading still completes.
			if (url != null && url.startsWith("file:")) {
				SVNURL root = SVNURL.parseURIEncoded(url);
				if (!new File(root.getPath()).exists()) SVNRepositoryFactory.createLocalRepository(new File(root.getPath()), true, false);
			}
		} catch (SVNException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns empty properties for a null path; an IOException such as a missing file is printed
	 * and whatever was loaded is returned, and the stream is closed either way.
	 */
	public static Properties loadProperties(String file) {
		Properties prop = new Properties();
		if (file == null) return prop;
		try {
			InputStream in = new FileInputStream(file);
			try {
				prop.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop;
	}

	public static ISVNAuthenticationManager authManager(String user, String pass) {
		// A null password becomes an empty char array.
		return SVNWCUtil.createDefaultAuthenticationManager(user, pass == null ? new char[0] : pass.toCharArray());
	}

	/** 库内路径规整为 a/b/c 的形式 */
	public static String normalize(String path) {
		// Example: "\a//b\c/" becomes "/a//b/c/", then "/a/b/c/", then "a/b/c"; null and "/" both
		// give "".
		String p = path == null ? "" : path.replace('\\', '/');
		while (p.contains("//")) p = p.replace("//", "/");
		while (p.startsWith("/")) p = p.substring(1);
		while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	/** 版本库根下 path 处的 URL */
	public static SVNURL toURL(String root, String path) throws SVNException {
		// Fails early with a clear message instead of a parse error when no scm.url was loaded.
		if (root == null) throw new IllegalStateException("没有配置版本库地址 scm.url");
		SVNURL base = SVNURL.parseURIEncoded(root);
		String p = normalize(path);
		// An empty path yields the root URL itself; otherwise the path is appended as unencoded
		// text, so svnkit encodes it.
		return p.length() == 0 ? base : base.appendPath(p, false);
	}

	/** 打开指向库内 path（目录或文件）的连接 */
	public static SVNRepository createSVNRepository(String path) throws SVNException {
		// Loads the static config on first use; if no scm.url is found, each call reloads and
		// toURL then throws IllegalStateException.
		if (url == null) loadSVNProperty();
		return createSVNRepository(url, username, password, path);
	}

	public static SVNRepository createSVNRepository(String root, String user, String pass, String path) throws SVNException {
		SVNRepository repository = SVNRepositoryFactory.create(toURL(root, path));
		repository.setAuthenticationManager(authManager(user, pass));
		return repository;
	}

	/** 建立库内目录 dir 及其缺少的上级目录 */
	public static void addAllDir(String msg, String dir) throws SVNException {
		// Opened at the root, so dir is relative to scm.url; the session is closed even if the
		// commit fails.
		SVNRepository repository = createSVNRepository("");
		try {
			makeDirs(repository, msg, dir);
		} finally {
			close(repository);
		}
	}

	/** 在 repository 所指目录下建立 dir 中缺少的各级目录 */
	public static void makeDirs(SVNRepository repository, String msg, String dir) throws SVNException {
		// Example: for "a/b/c" with only a present, paths is [a, a/b, a/b/c] and exists is [true,
		// false, false]; after the first missing level the short-circuit skips further checkPath
		// calls.
		String[] parts = normalize(dir).split("/");
		List<String> paths = new ArrayList<String>();
		List<Boolean> exists = new ArrayList<Boolean>();
		String cur = "";
		boolean missing = false;
		for (String part : parts) {
			if (part.length() == 0) continue;
			cur = cur.length() == 0 ? part : cur + "/" + part;
			boolean e = !missing && repository.checkPath(cur, -1) == SVNNodeKind.DIR;
			missing = !e;
			paths.add(cur);
			exists.add(e);
		}
		// When nothing is missing, including an empty dir, no commit is made.
		if (!missing) return;
		// The editor needs each directory opened inside its parent, so existing levels are opened
		// and missing ones added from the top down.
		ISVNEditor editor = repository.getCommitEditor(msg, null);
		try {
			editor.openRoot(-1);
			for (int i = 0; i < paths.size(); i++) {
				if (exists.get(i)) editor.openDir(paths.get(i), -1);
				else editor.addDir(paths.get(i), null, -1);
			}
			// Closes one directory per entry in paths plus the root; three paths give four
			// closeDir calls.
			for (int i = 0; i <= paths.size(); i++) {
				editor.closeDir();
			}
			editor.closeEdit();
		} catch (SVNException e) {
			// Aborting drops the unfinished commit transaction before the error is rethrown.
			editor.abortEdit();
			throw e;
		}
	}

	/**
	 * 以 data 为内容提交 repository 所指目录下的文件 path（可带子目录）：文件已有时改写，
	 * 没有时加入，缺少的目录一并建立。
	 */
	public static void putFile(SVNRepository repository, String msg, String path, InputStream data) throws SVNException {
		String p = normalize(path);
		int slash = p.lastIndexOf('/');
		// Parent directories are created in their own earlier commit, so the loop below can simply
		// open each of them.
		if (slash > 0) {
			makeDirs(repository, msg, p.substring(0, slash));
		}
		// Only an existing file is opened; in every other case the path is added.
		boolean exists = repository.checkPath(p, -1) == SVNNodeKind.FILE;
		String[] parts = p.split("/");
		ISVNEditor editor = repository.getCommitEditor(msg, null);
		try {
			editor.openRoot(-1);
			String cur = "";
			// Opens the parts.length - 1 parent levels; "x/y/f.txt" opens x and then x/y.
			for (int i = 0; i < parts.length - 1; i++) {
				cur = cur.length() == 0 ? parts[i] : cur + "/" + parts[i];
				editor.openDir(cur, -1);
			}
			if (exists) editor.openFile(p, -1);
			else editor.addFile(p, null, -1);
			// A null base checksum and sendDelta over the whole stream send the full text rather
			// than a diff; the returned checksum lets the server verify the content at closeFile.
			editor.applyTextDelta(p, null);
			String checksum = new SVNDeltaGenerator().sendDelta(p, data, editor, true);
			editor.closeFile(p, checksum);
			// Closes the parents plus the root: three closeDir calls for "x/y/f.txt".
			for (int i = 0; i < parts.length; i++) {
				editor.closeDir();
			}
			editor.closeEdit();
		} catch (SVNException e) {
			editor.abortEdit();
			throw e;
		}
	}

	/** 把本地文件以 name 加入 repository 所指目录 */
	public static void addFile(SVNRepository repository, String msg, String name, File file) throws SVNException, IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The file stream is closed in finally even when the commit fails.
			putFile(repository, msg, name, in);
		} finally {
			in.close();
		}
	}

	/** 以 newData 改写 repository 所指目录下的文件 name（按全文提交，oldData 不参与） */
	public static void modifyFile(SVNRepository repository, String msg, String name, InputStream oldData,
			InputStream newData) throws SVNException, IOException {
		try {
			putFile(repository, msg, name, newData);
		} finally {
			newData.close();
			if (oldData != null) oldData.close();
		}
	}

	/** 删除 repository 所指目录下的 name */
	public static void deleteDir(SVNRepository repository, String msg, String name) throws SVNException {
		ISVNEditor editor = repository.getCommitEditor(msg, null);
		try {
			editor.openRoot(-1);
			// Deletes at HEAD (-1), whether the entry is a file or a directory; only the root then
			// needs closing.
			editor.deleteEntry(normalize(name), -1);
			editor.closeDir();
			editor.closeEdit();
		} catch (SVNException e) {
			editor.abortEdit();
			throw e;
		}
	}

	/** repository 所指文件（或目录）最后一次改动的版本号 */
	public static Long getCurrentVersion(SVNRepository repository) throws SVNException {
		return Long.valueOf(repository.info("", -1).getRevision());
	}

	/** 取 repository 所指目录下 path（"" 为其本身）在 version 版本（-1 为最新）的内容，写完关闭 out */
	public static void getFile(SVNRepository repository, String path, OutputStream out, long version) throws SVNException, IOException {
		try {
			// The output is closed even when the read fails, so callers must not write to it
			// afterward.
			repository.getFile(normalize(path), version, null, out);
		} finally {
			out.close();
		}
	}

	/** 版本区间内的提交记录（SVNLogEntry，含改动路径）；end 为 -1 时到最新 */
	public static Collection getHistoryVersion(SVNRepository repository, long start, long end) throws SVNException {
		// Paths [""] means the session location itself; changed paths are included, and strictNode
		// true stops the log at copy points.
		return repository.log(new String[] { "" }, null, start, end, true, true);
	}

	/**
	 * 把库内文件 svnPath 还原为 revision 版本的内容：写到本地目录 localDir 下的同名文件，
	 * 并作为新版本提交（提交说明 msg）。
	 */
	public static void rollBackHistory(String svnPath, long revision, String msg, String localDir) throws SVNException, IOException {
		// Example: "docs/a/r.xls" opens a session at docs/a and reads r.xls; a name without a
		// slash opens the root. normalize strips leading slashes, so slash is -1 or positive.
		String p = normalize(svnPath);
		int slash = p.lastIndexOf('/');
		String name = p.substring(slash + 1);
		SVNRepository repository = createSVNRepository(slash > 0 ? p.substring(0, slash) : "");
		try {
			// The old content is buffered once in memory so the local copy and the new commit
			// carry identical bytes.
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			repository.getFile(name, revision, null, buf);
			File dir = new File(localDir);
			dir.mkdirs();
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				out.write(buf.toByteArray());
			} finally {
				out.close();
			}
			// Committed as full text through putFile, so it replaces HEAD, or re-adds the file if
			// it no longer exists there.
			putFile(repository, msg, name, new ByteArrayInputStream(buf.toByteArray()));
		} finally {
			close(repository);
		}
	}

	public static void close(SVNRepository repository) {
		// Null-safe, so finally blocks can call it unconditionally.
		if (repository != null) repository.closeSession();
	}
}
