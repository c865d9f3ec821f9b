/*
 * Serializable image record carrying location, thumbnail, selection state and upload progress. Two
 * items are equal only when their imagePath values match, so two items with null paths also match.
 */
package com.brameria.smartaircondition.picpick.util;

import java.io.Serializable;

/**
 * 图片bean
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = -8414622710766231974L;
	public String url;
	public String fileName;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	public String imageId;
	public boolean isUploading;
	public int progress;

	public ImageItem() {
		super();
	}

	public ImageItem(String thumbnailPath) {
		super();
		this.thumbnailPath = thumbnailPath;
	}

	public ImageItem(String url, String fileName) {
		super();
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageItem)) return false;
		ImageItem ii = (ImageItem)o;
		// A null imagePath equals only another null imagePath; url, fileName and every other field
		// are ignored.
		return imagePath == null ? ii.imagePath == null : imagePath.equals(ii.imagePath);
	}
}
