package com.brameria.smartaircondition.mime.bean;

import java.io.Serializable;

/**
 * A photo of the user's album: where it is and the name shown for it.
 */
public class CloudPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	public String fileName;

	public CloudPhoto(String url, String fileName) {
		this.url = url;
		this.fileName = fileName;
	}
}
