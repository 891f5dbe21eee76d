/*
 * Runs Subversion operations against one repository URL, with credentials read lazily from the
 * configuration directory. The connection test, the existence check before mkdir, and adding or
 * replacing files each open a fresh SVNRepository and close it in finally. Import, mkdir, delete,
 * commit, checkout and update go through one cached SVNClientManager built on first use.
 * DEFAULT_CFG_DIR must be set before the first operation, because loadConfig reads it until a URL
 * has been loaded.
 */
package com.ixvavex.scm.svn;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

import com.ixvavex.scm.svn.Impl.SVNClientUtils;

/**
 * 基于 svnkit 的版本管理客户端，配置取自 DEFAULT_CFG_DIR（scm_config.properties：scm.url、
 * scm.username、scm.password）。
 */
public class SVNClientImpl implements ISCMClient {

	/**
	 * Static, so every instance shares it; it must be assigned before any method that loads the
	 * configuration runs.
	 */
	public static String DEFAULT_CFG_DIR;

	private String url;
	private String username;
	private String password;
	private SVNClientManager clientManager;

	private void loadConfig() {
		// A loaded URL marks the configuration as read. If scm.url is absent, url stays null and
		// each call reads the file again; username and password default to empty strings.
		if (url != null) return;
		Properties prop = SVNClientUtils.loadProperties(DEFAULT_CFG_DIR);
		url = prop.getProperty("scm.url");
		username = prop.getProperty("scm.username", "");
		password = prop.getProperty("scm.password", "");
	}

	private SVNRepository repository() throws SVNException {
		loadConfig();
		// Each call returns a new repository session, so every caller closes it in finally.
		return SVNClientUtils.createSVNRepository(url, username, password, "");
	}

	public void init() throws Exception {
		SVNRepository repository = repository();
		try {
			repository.testConnection();
		} finally {
			SVNClientUtils.close(repository);
		}
	}

	public void setSVNClientManager() {
		loadConfig();
		// Public so the manager can be rebuilt; the credentials come from the same loaded
		// configuration.
		clientManager = SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true),
				SVNClientUtils.authManager(username, password));
	}

	/**
	 * Builds the manager on first use, and later calls reuse it.
	 */
	private SVNClientManager manager() {
		if (clientManager == null) setSVNClientManager();
		return clientManager;
	}

	public void doImport(String localPath) throws Exception {
		File dir = new File(localPath);
		SVNURL target = SVNClientUtils.toURL(url(), dir.getName());
		// Imports the whole directory tree under the configured URL, using the directory's last
		// path element as the child name; local /tmp/proj goes to the URL plus /proj.
		manager().getCommitClient().doImport(dir, target, "导入 " + dir.getName(), null, true, false, SVNDepth.INFINITY);
	}

	public void doMakeDir(String dir) throws Exception {
		SVNRepository repository = repository();
		try {
			// Revision -1 asks for the latest revision, so the directory is created only when it
			// does not exist there. The field url is already set here because repository() ran
			// loadConfig.
			if (repository.checkPath(SVNClientUtils.normalize(dir), -1) == SVNNodeKind.NONE) {
				manager().getCommitClient().doMkDir(new SVNURL[] { SVNClientUtils.toURL(url, dir) },
						"创建目录 " + SVNClientUtils.normalize(dir), null, true);
			}
		} finally {
			SVNClientUtils.close(repository);
		}
	}

	public void doModify(String localPath) throws Exception {
		// 检出之后增加的目录和文件同样并入工作副本
		manager().getUpdateClient().doUpdate(new File(localPath), SVNRevision.HEAD, SVNDepth.INFINITY, true, false);
	}

	public void doDelete(String path) throws Exception {
		manager().getCommitClient().doDelete(new SVNURL[] { SVNClientUtils.toURL(url(), path) },
				"删除 " + SVNClientUtils.normalize(path));
	}

	public void doCheckout(String localPath) throws Exception {
		File dir = new File(localPath);
		// An existing working copy is updated to HEAD instead of being checked out again;
		// otherwise the repository root is checked out into the directory.
		if (SVNWCUtil.isVersionedDirectory(dir)) {
			doModify(localPath);
		} else {
			// 增加、提交时已在本地建好的目录和文件并入检出的工作副本
			manager().getUpdateClient().doCheckout(SVNClientUtils.toURL(url(), ""), dir, SVNRevision.HEAD,
					SVNRevision.HEAD, SVNDepth.INFINITY, true);
		}
	}

	public void doAdd(String dir, String path, InputStream data) throws Exception {
		SVNRepository repository = repository();
		try {
			// makeDirs runs before putFile. data is closed in finally whether or not the put
			// succeeds, so the caller hands the stream over.
			SVNClientUtils.makeDirs(repository, "创建目录 " + SVNClientUtils.normalize(dir), dir);
			SVNClientUtils.putFile(repository, "加入 " + SVNClientUtils.normalize(path), path, data);
		} finally {
			data.close();
			SVNClientUtils.close(repository);
		}
	}

	public void doCommit(File file, boolean keepLocks) throws Exception {
		manager().getCommitClient().doCommit(new File[] { file }, keepLocks, "提交 " + file.getName(), null, null,
				false, false, SVNDepth.INFINITY);
	}

	public void doCommit(String dir, String path, InputStream oldData, InputStream newData) throws Exception {
		SVNRepository repository = repository();
		try {
			// Only newData is written. oldData is only closed, and is skipped when it is the same
			// object as newData, so one stream is not closed twice.
			SVNClientUtils.putFile(repository, "提交 " + SVNClientUtils.normalize(path), path, newData);
		} finally {
			newData.close();
			if (oldData != null && oldData != newData) oldData.close();
			SVNClientUtils.close(repository);
		}
	}

	/**
	 * Loads the configuration before operations that use the URL without opening a repository
	 * first.
	 */
	private String url() {
		loadConfig();
		return url;
	}
}
