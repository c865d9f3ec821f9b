package com.brameria.smartaircondition.framework.uploadimage;

import java.io.InputStream;

/**
 * One file part of a multipart upload: the form field's name, the file's content and the file
 * name sent with it.
 */
public class FormFile {

	private final String parameterName;
	private final InputStream inStream;
	private final String fileName;
	private final String contentType = "application/octet-stream";

	public FormFile(String parameterName, InputStream inStream, String fileName) {
		this.parameterName = parameterName;
		this.inStream = inStream;
		this.fileName = fileName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}
}
