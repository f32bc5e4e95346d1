package com.brinofen.phone.core.voice.model;

/**
 * Stand-in for the SDK's attachment download request: where from and to which local file.
 */
public class DownloadInfo {

	private final String url;
	private final String localPath;
	private final boolean chunked;

	public DownloadInfo(String url, String localPath, boolean isChunked) {
		this.url = url;
		this.localPath = localPath;
		this.chunked = isChunked;
	}

	public String getUrl() {
		return url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public boolean isChunked() {
		return chunked;
	}
}
