/*
 * Mutable holder for a MIME type, an encoding label and a data InputStream, set through the
 * constructor or the setters. The class itself never reads or closes the stream.
 */
package com.vallalia.wagon.wagoncore.tool;

import java.io.InputStream;

public class QunarWebResourceResponse {

	private String mMimeType;
	private String mEncoding;
	private InputStream mInputStream;

	public QunarWebResourceResponse(String mimeType, String encoding,
									InputStream data) {
		mMimeType = mimeType;
		mEncoding = encoding;
		mInputStream = data;
	}

	public String getmMimeType() {
		return mMimeType;
	}

	public void setmMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}

	public String getmEncoding() {
		return mEncoding;
	}

	public void setmEncoding(String mEncoding) {
		this.mEncoding = mEncoding;
	}

	public InputStream getmInputStream() {
		return mInputStream;
	}

	public void setmInputStream(InputStream mInputStream) {
		this.mInputStream = mInputStream;
	}

}
