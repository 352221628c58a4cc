/*
 * Downloads one URL to a file on a background thread and reports to an optional Handler. run
 * deletes any existing destination, sends a HEAD request for Content-Length and reports that size.
 * It then GETs the body and writes it in 16 KB chunks, reporting the running byte count after each
 * chunk, and finally sends a success or failure report and shuts the HTTP client down. Each report
 * is a message whose what is MSG_DOWNLOADER, arg1 the REPORT_ kind and arg2 the value, and one
 * instance serves one download.
 */
package com.torvirex.mw_hongbei.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class Downloader implements Runnable {
	private static final int CHUNK_SIZE = 16 * 1024;	
	/**
	 * Reused for every read, so an instance must not run on two threads at once.
	 */
	private byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
	/**
	 * Cumulative bytes including any prefix already on disk; this is the value sent with each
	 * progress report.
	 */
	private long mDownloadedSize = 0;
	private long mTotalSize = 0;	
	private String mUrl = null;
	private String mDestPath = null;
	/**
	 * Holds the GET in flight so an interrupt can abort it; set to null once its stream is closed.
	 */
	private HttpGet mHttpGet;
	private Handler mHandler = null;
	private int mStatus = 0;
	private DefaultHttpClient mHttpClient;
	
	public static final int MSG_DOWNLOADER = 127;
	public static final int REPORT_TOTALSIZE = 1;
	public static final int REPORT_PROGRESS = 2;
	public static final int REPORT_SUCCESS = 3;
	public static final int REPORT_FAILURE = 4;
	
	public static final int STATUS_DONE = 1;
	public static final int STATUS_RUN = 2;
		
	public Downloader(String url, String dest, Handler handler) {
		mDownloadedSize = 0;
		mTotalSize = 0;
		mUrl = url;
		mDestPath = dest;
		mHandler = handler;
		mStatus = STATUS_RUN;
		mHttpClient = new DefaultHttpClient();
	}
	
	@Override
	public void run() {
		try {
			File f = new File(mDestPath);
			 // With the old file removed, downloadFile finds nothing on disk and starts from
			 // offset zero.
			 if(f.exists()){
			    f.delete();
			  }
			doDownload();
			Log.e("sp", ">>"+f.getPath());
			reportSuccess();
		} catch (IOException e) {
			reportFailure();
			e.printStackTrace();
		} finally {
			// Runs on both the success and failure paths, releasing the client's connections.
			mHttpClient.getConnectionManager().shutdown();
		}
	}
	
	private void doDownload() throws IOException {
		// Makes a single attempt; the exception is rethrown to run, which turns it into a failure
		// report.
		for(int i=0; i<1; i++) {
			try {
				download();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	private void download() throws IOException {
		mUrl = normalizeUrl(mUrl);
		
		mTotalSize = getTotalSize(mUrl);
		// When no Content-Length came back, the size reported is -1.
		reportSize((int)mTotalSize);
		
		downloadFile(mUrl, mDestPath);
	}

	private void downloadFile(String url, String destpath)
			throws IOException {
		boolean resume = false;
		long resumePos = 0;
		
		File dest = new File(destpath);
		// open file
		if (dest.exists() && dest.isFile()) {
			// file exists, resume from its current length
			resumePos = dest.length();
			resume = true;
			// Counting the existing length keeps progress relative to the whole file, e.g. 1000
			// bytes on disk plus 4000 received reports 5000.
			mDownloadedSize += resumePos;
		}
		
		FileOutputStream fos = null;		
		try {
			fos = openOutput(destpath, resume);
			
			// The existing length becomes the start offset for the request.
			downloadPart(url, fos, resumePos, mTotalSize);
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException f) {}
			}
		}
	}
	
	private void downloadPart(String src, FileOutputStream os, 
			long startOffset, long expectedLength) throws IOException {
		boolean lengthIsKnown = expectedLength > 0;
		if (startOffset < 0) {
			throw new IllegalArgumentException("Negative startOffset:" + startOffset);
		}
		// A file on disk longer than the reported size cannot be continued, so this throws.
		if (lengthIsKnown && startOffset > expectedLength) {
			throw new IllegalArgumentException("startOffset > expectedLength" + startOffset + " " + expectedLength);
		}
		
		// get input stream
		InputStream is = getInputStream(src, startOffset, expectedLength);
		try {
			long bytesRead = downloadStream(is, os);
			if (lengthIsKnown) {
				// E.g. length 5000 from offset 1000 must yield exactly 4000 bytes, and any other
				// count fails the download; with unknown length (-1) no check is made.
				long expectedBytesRead = expectedLength - startOffset;
				if (expectedBytesRead != bytesRead) {
					throw new IOException("Incorrect number of bytes received from server");
				}
			}
		} finally {
			is.close();
			// Cleared after each part so a later interrupt check does not abort an old request.
			mHttpGet = null;
		}
	}
	
	private long downloadStream(InputStream is, FileOutputStream os) 
			throws IOException {
		long totalBytesRead = 0;
		while (true) {
			// Checked once per chunk; Thread.interrupted also clears the flag, and the GET is
			// aborted to drop the connection before failing.
			if (Thread.interrupted()) {
				mHttpGet.abort();
				throw new IOException("Thread interrupted");
			}
			
			int bytesRead = is.read(mFileIOBuffer);
			if (bytesRead < 0) {
				break;
			}
			
			totalBytesRead += bytesRead;
			os.write(mFileIOBuffer, 0, bytesRead);
			
			mDownloadedSize += bytesRead;
			// Sends the cumulative total rather than the size of this chunk.
			reportProgress((int)mDownloadedSize);
		}
		
		return totalBytesRead;
	}
	
	private InputStream getInputStream(String url, long startOffset, long expectedLength) 
			throws IOException {		
		mHttpGet = new HttpGet(url);
		
		long bytesToSkip = 0;
		int expectedStatusCode = HttpStatus.SC_OK;
		if (startOffset > 0) {
			// add range header
			String range = "bytes=" + startOffset + "-";
			if (expectedLength > 0) {
				// A known length closes the range, e.g. offset 1000 and length 5000 give
				// "bytes=1000-4999"; otherwise it stays open-ended as "bytes=1000-".
				range += (expectedLength - 1);
			}
			mHttpGet.addHeader("Range", range);
			// A ranged request must be answered with 206 Partial Content.
			expectedStatusCode = HttpStatus.SC_PARTIAL_CONTENT;
		}
		HttpResponse response = mHttpClient.execute(mHttpGet);
		StatusLine status = response.getStatusLine();
		int statusCode = status.getStatusCode();
		if (statusCode != expectedStatusCode) {
			// we requested partial content but did not get it,
			// if we set bytesToSkip, download will continue, or else
			// we will get a whole document download.
			if (statusCode == HttpStatus.SC_OK && expectedStatusCode == HttpStatus.SC_PARTIAL_CONTENT) {
				// The server ignored the range and sent the whole body, so the prefix already
				// stored is skipped from the stream.
				bytesToSkip = startOffset;
			} else {
				throw new IOException("Unexpected Http status code " + statusCode +
						" expected " + expectedStatusCode);				
			}
		}
		HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		if (bytesToSkip > 0) {
			is.skip(bytesToSkip);
		}
		
		return is;
	}	
	
	public void setStatus(int status) {
		mStatus = status;
	}
	
	private String normalizeUrl(String url) throws MalformedURLException {
		// Round-trips through java.net.URL, throwing MalformedURLException for strings it cannot
		// parse.
		return new URL(url).toString();
	}
	
	private long getTotalSize(String url) throws IOException {
		url = normalizeUrl(url);
		
		HttpHead httpHead = new HttpHead(url);
		HttpResponse response = mHttpClient.execute(httpHead);
		// Only 200 is accepted for the HEAD request, and any other status fails the download
		// before a body is fetched.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("Unexpected Http status code " + response.getStatusLine().getStatusCode());
		}
		// -1 marks an unknown length, which downloadPart treats as not known because it is not
		// positive.
		long expectedLength = -1;
		Header[] clHeaders = response.getHeaders("Content-Length");
		if (clHeaders.length > 0) {
			Header clHeader = clHeaders[0];
			// Only the first Content-Length header is read.
			expectedLength = Long.parseLong(clHeader.getValue());
		}
		
		return expectedLength;
	}
	
	private FileOutputStream openOutput(String dest, boolean append) throws IOException {
		File destFile = new File(dest);

		File parent = destFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
				
		// Rechecked because mkdirs reports failure through its return value, not by throwing.
		if (parent != null && !parent.exists()) {
			throw new IOException("Could not create directory " 
					+ parent.toString());
		}
		
		// With append true, writing continues after the existing bytes; with false, the file is
		// truncated.
		return new FileOutputStream(destFile, append);
	}
	
	private void reportSize(int size) {
		if (mHandler != null) {
			// The message's arg1 is REPORT_TOTALSIZE and arg2 the size, which is -1 when the
			// length is unknown.
			mHandler.sendMessage(
				Message.obtain(mHandler, MSG_DOWNLOADER, REPORT_TOTALSIZE, size));			
		}
	}
	
	private void reportProgress(int progress) {
		if (mHandler != null) {
			mHandler.sendMessage(
				Message.obtain(mHandler, MSG_DOWNLOADER, REPORT_PROGRESS, progress));			
		}
	}
	
	private void reportFailure() {
		if (mHandler != null) {
			mHandler.sendMessage(
				Message.obtain(mHandler, MSG_DOWNLOADER, REPORT_FAILURE, 0));			
		}
	}
	
	private void reportSuccess() {
		if (mHandler != null) {
			mHandler.sendMessage(
				Message.obtain(mHandler, MSG_DOWNLOADER, REPORT_SUCCESS, 0));
		}
	}
}
