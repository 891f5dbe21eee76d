/*
 * Multipart parser that passes through only .docx file parts. parseRequest records every parsed
 * item and returns only the accepted file parts; if any name is rejected, it deletes all recorded
 * items and throws with the rejected names. Recorded items pile up across calls until dispose is
 * called, and dispose is public so the owner can call it after handling the returned files.
 */
package com.ixvavex.report.upload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 报表模板上传：只接受 .docx 文件，普通表单字段被略过；有不允许的文件时抛出
 * InvalidFileUploadException（带被拒文件名），已收下的临时文件随之删除。
 */
public class HttpFileUpload extends ServletFileUpload {

	private static final String[] ALLOWED = { ".docx" };
	private List<FileItem> items = new ArrayList<FileItem>();

	public HttpFileUpload(FileItemFactory factory) {
		super(factory);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List parseRequest(HttpServletRequest request) throws FileUploadException {
		List<FileItem> all = super.parseRequest(request);
		List<FileItem> files = new ArrayList<FileItem>();
		List<String> invalid = new ArrayList<String>();
		for (FileItem item : all) {
			// Every item, form fields included, is recorded first, so that dispose can delete its
			// temporary storage even when the item is not returned.
			items.add(item);
			if (item.isFormField()) continue;
			if (isAllowed(item.getName())) {
				files.add(item);
			} else {
				// Rejected names are wrapped in <p> tags, so the exception's list holds ready-made
				// HTML fragments; a null name appears as <p>null</p>.
				invalid.add("<p>" + item.getName() + "</p>");
			}
		}
		if (!invalid.isEmpty()) {
			dispose();
			throw new InvalidFileUploadException(invalid);
		}
		return files;
	}

	/** 删除本次上传留下的临时文件 */
	public void dispose() {
		for (Iterator<FileItem> it = items.iterator(); it.hasNext();) {
			it.next().delete();
		}
		items.clear();
	}

	private boolean isAllowed(String name) {
		if (name == null) return false;
		String n = name.toLowerCase();
		for (String ext : ALLOWED) {
			if (n.endsWith(ext)) return true;
		}
		return false;
	}

	public static class InvalidFileUploadException extends FileUploadException {
		private static final long serialVersionUID = 1L;
		private final Collection invalidFileList;

		public InvalidFileUploadException(Collection invalidFileList) {
			super("不允许的文件类型");
			this.invalidFileList = invalidFileList;
		}

		public Collection getInvalidFileList() {
			return invalidFileList;
		}
	}
}
