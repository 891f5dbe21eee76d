/*
 * Converts HTML content to a Word .doc. Image sources are rewritten to local file URIs, the result
 * is written to a temporary HTML file, and a hidden Word instance opened through COM saves it as a
 * document in the same directory.
 */
package com.lormeria.cbod.flex.service.word;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * 用 Word (Jacob/COM) 把需求的 HTML 内容转成 Word 文档。只能在装有 Word 的 Windows 上运行。
 */
public class JacobBean {
	private static Logger log = Logger.getLogger(JacobBean.class);
	/**
	 * Group 1 is the tag up to the opening quote of src, group 2 the address and group 3 the
	 * closing quote, so a replacement keeps the tag around a new address.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("(<img [^>]*src=\")([^\"]*)(\")");
	/** Word SaveAs 格式: wdFormatDocument */
	private static final int WD_FORMAT_DOCUMENT = 0;

	/**
	 * @param path 输出目录
	 * @param content HTML 内容
	 * @param imagePathList 内容中各图片(按首次出现顺序)的本地绝对路径
	 * @param htmlContent 原始 HTML (内容为空时使用)
	 * @return 生成的 .doc 文件, 失败时 null
	 */
	public File createHTMLFile(String path, String content, List<String> imagePathList, String htmlContent) {
		File dir = new File(path);
		dir.mkdirs();
		String name = String.valueOf(System.currentTimeMillis());
		File html = new File(dir, name + ".html");
		File doc = new File(dir, name + ".doc");
		ActiveXComponent word = null;
		try {
			String body = content == null || content.length() == 0 ? htmlContent : content;
			// 图片地址换成本地文件
			List<String> srcs = new ArrayList<String>();
			StringBuffer sb = new StringBuffer();
			Matcher m = IMG_SRC.matcher(body);
			while (m.find()) {
				if (!srcs.contains(m.group(2))) srcs.add(m.group(2));
				int i = srcs.indexOf(m.group(2));
				// Distinct addresses are numbered by first appearance, so a repeated address
				// reuses its path. For example, sources a, b, a with two paths map to path 0, 1,
				// 0, and a third distinct address keeps its original value.
				String src = i < imagePathList.size() ? new File(imagePathList.get(i)).toURI().toString() : m.group(2);
				// quoteReplacement stops dollar signs and backslashes in the path from being read
				// as group references.
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + src + m.group(3)));
			}
			m.appendTail(sb);
			FileUtils.writeStringToFile(html, sb.toString(), "UTF-8");

			// The COM thread is set up before Word is created and released in finally on every
			// path. Any failure, including a null body or image list, is caught and yields null.
			ComThread.InitSTA();
			word = new ActiveXComponent("Word.Application");
			word.setProperty("Visible", new Variant(false));
			Dispatch docs = word.getProperty("Documents").toDispatch();
			Dispatch document = Dispatch.call(docs, "Open", html.getAbsolutePath()).toDispatch();
			Dispatch.call(document, "SaveAs", doc.getAbsolutePath(), new Variant(WD_FORMAT_DOCUMENT));
			Dispatch.call(document, "Close", new Variant(false));
			return doc.exists() ? doc : null;
		} catch (Throwable e) {
			log.error("createHTMLFile: " + e.getMessage());
			return null;
		} finally {
			if (word != null) {
				try { word.invoke("Quit", new Variant[0]); } catch (Throwable e) { }
			}
			try { ComThread.Release(); } catch (Throwable e) { }
			// Word is told to quit before the COM release, and the temporary HTML is deleted
			// whether or not conversion worked.
			html.delete();
		}
	}
}
