package com.brinofen.langyi.ui.plugin.updater;

import com.brinofen.langyi.core.ReadDataListener;
import com.brinofen.langyi.core.net.HandlerException;
import com.brinofen.langyi.ui.preference.SystemConfigPrefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update file over HTTP. It goes on after the bytes an earlier, broken download
 * saved (sumByte, asking the server for the rest with a Range header) and keeps the count in
 * "updater_sumByte" when it stops early; a finished download sets it back to 0.
 */
public class UpdaterDownloader {

	private final int mSumByte;
	/** May be null: no screen follows the download. */
	private final ReadDataListener mListener;
	private volatile boolean mCancelled;

	public UpdaterDownloader(int sumByte, ReadDataListener listener) {
		mSumByte = sumByte;
		mListener = listener;
	}

	/** Stops a running download after its current block; the listener hears onCancel. */
	public void cancel() {
		mCancelled = true;
	}

	/**
	 * Runs on the caller's thread until the file at path is complete, cancelled or failed.
	 */
	public void doDownload(String url, String path) throws HandlerException {
		File file = new File(path);
		int done = file.exists() ? (int) Math.min(mSumByte, file.length()) : 0;
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new HandlerException("download " + url + " answered " + code);
			}
			// A server that ignores the range sends the whole file again.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}
			int total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				out.setLength(done);
				out.seek(done);
				byte[] buffer = new byte[8192];
				for (int n; !mCancelled && (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					if (mListener != null) {
						mListener.notifyByteProgress(done, total);
					}
				}
			} finally {
				out.close();
				in.close();
				saveSumByte(done);
			}
		} catch (IOException e) {
			throw new HandlerException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (mCancelled) {
			if (mListener != null) {
				mListener.onCancel();
			}
			return;
		}
		saveSumByte(0);
		if (mListener != null) {
			mListener.onComplete();
		}
	}

	private void saveSumByte(int sumByte) {
		SystemConfigPrefs.getSystemConfigPrefsEdit().putInt(SystemConfigPrefs.UPDATER_SUMBYTE, sumByte).commit();
	}
}
