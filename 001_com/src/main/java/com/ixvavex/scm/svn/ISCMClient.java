package com.ixvavex.scm.svn;

import java.io.File;
import java.io.InputStream;

/**
 * 版本管理客户端。库内路径相对于配置的 scm.url，分隔符 / 或 \ 均可。
 */
public interface ISCMClient {

	/** 读取配置并连接版本库（连不上时抛出异常） */
	void init() throws Exception;

	/** 建立工作副本操作所用的客户端管理器 */
	void setSVNClientManager();

	/** 把本地目录导入到版本库中同名目录下 */
	void doImport(String localPath) throws Exception;

	/** 在版本库中建目录（含上级目录；已存在时不做事） */
	void doMakeDir(String dir) throws Exception;

	/** 把工作副本中的文件或目录更新到最新版本 */
	void doModify(String localPath) throws Exception;

	/** 删除版本库中的文件或目录 */
	void doDelete(String path) throws Exception;

	/** 把版本库检出到本地目录（已是工作副本时更新） */
	void doCheckout(String localPath) throws Exception;

	/** 在版本库的 dir 目录下加入文件 path（内容取自 data），缺少的目录一并建立 */
	void doAdd(String dir, String path, InputStream data) throws Exception;

	/** 提交工作副本中的文件 */
	void doCommit(File file, boolean keepLocks) throws Exception;

	/** 以 newData 为新内容提交版本库中的文件 path（不存在时加入）；oldData 不参与 */
	void doCommit(String dir, String path, InputStream oldData, InputStream newData) throws Exception;
}
