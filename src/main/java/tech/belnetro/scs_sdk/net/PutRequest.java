/*
 * Uploads a local file with a WebDAV PUT and then confirms the upload with a checksum request. The
 * constructor opens the file and rejects files larger than SdkConfig.MAX_UPLOAD_SIZE. onPreExecute
 * builds the target URL and the request around the open stream. performRequest adds Content-MD5
 * and Content-Length headers, starts a thread that polls the stream position for progress, and
 * runs the upload. handleResult stops that thread and, on success, starts a FileChecksumRequest
 * for the uploaded path with the file's bytes, whose onResult callback gives the listener the
 * final outcome.
 */
package tech.belnetro.scs_sdk.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.ProgressListener;
import tech.belnetro.scs_sdk.callback.Result;

public class PutRequest extends BaseRequest implements
		FileChecksumRequest.Callback {

	/**
	 * One stream serves as the request body and is also what the progress thread polls; its
	 * channel position counts the bytes sent so far.
	 */
	private FileInputStream stream;
	private File file;
	private ProgressListener listener;
	private String fileName;

	@Override
	protected RequestResult doInBackground(Void... params) {
		return performRequest(params);
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		handleResult(result);
	}

	public PutRequest(SdkConfig config, String path, String fileName,
			String local, ProgressListener listener) throws Exception {
		super(config, path);
		file = new File(local);
		stream = new FileInputStream(file);
		// The size check throws before the listener is stored, so an oversized file never produces
		// a callback.
		if (stream.getChannel().size() > SdkConfig.MAX_UPLOAD_SIZE)
			throw new IllegalArgumentException("File size > 100 MB");
		this.listener = listener;

		// Stored URL-encoded so it can be compared with the already-encoded last segment of the
		// URL.
		this.fileName = urlEncode(fileName);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String putUrl = url;
		System.out.println(putUrl);

		// Append the file name unless the path already ends with it
		if (fileName != null) {
			String[] segments = putUrl
					.split("/");
			if (segments.length == 0) {
				putUrl += "/" + fileName;
			} else if (segments.length > 0
					&& !segments[segments.length - 1]
							.equals(fileName)) {
				putUrl += "/" + fileName;
			}
		}

		System.out.println(putUrl);
		request = new PutMethod(putUrl);
		InputStreamRequestEntity entity = new InputStreamRequestEntity(stream);
		((PutMethod) request).setRequestEntity(entity);

		// A new monitor is made for each execution, because a Thread can be started only once and
		// stopProgressMonitor discards it.
		progressMonitor = new ProgressMonitor();
	}

	/**
	 * Read by the monitor's loop, which ends only once this becomes false.
	 */
	private boolean running = false;

	private void startProgressMonitor() {
		running = true;
		progressMonitor.start();
	}

	private void stopProgressMonitor() {
		running = false;
		// Interrupting does not end the poll loop, which never checks the interrupt flag; it stops
		// because running was set to false.
		progressMonitor.interrupt();
		progressMonitor = null;
	}

	private ProgressMonitor progressMonitor;

	@Override
	protected RequestResult performRequest(Void... params) {
		try {
			// The digest is taken from a separate read of the whole file, so the upload stream's
			// position stays at zero.
			request.setRequestHeader("Content-MD5", DigestUtils.md5Hex(readFileBytes()));
			request.setRequestHeader("Content-Length",
					String.valueOf(stream.getChannel().size()));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		startProgressMonitor();
		return super.performRequest(params);
	}

	protected void handleResult(RequestResult result) {
		// The monitor is stopped first, on both success and failure.
		stopProgressMonitor();

		if (result.isSuccess()) {
			try {
				if (fileName != null) {
					// Applies the same name-appending rule to encodedPath so the checksum request
					// names the uploaded file.
					String[] segments = encodedPath
							.split("/");
					if (segments.length == 0) {
						encodedPath += "/" + fileName;
					} else if (segments.length > 0
							&& !segments[segments.length - 1]
									.equals(fileName)) {
						encodedPath += "/" + fileName;
					}
				}
				new FileChecksumRequest(serverConfig, encodedPath, readFileBytes(),
						this).execute(new Void[0]);
			} catch (Exception e) {
				e.printStackTrace();
				listener.onRequestFailed(123);
			}
		} else {
			listener.onRequestFailed(result.getStatusCode());
		}
	}

	private byte[] readFileBytes() throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {

			long length = f.length();

			// A length that does not fit in an int changes when cast; for example, 3 GB wraps to a
			// different value, so the method throws instead of allocating.
			int size = (int) length;
			if (size != length) {
				throw new IOException("File size >= 2 GB");
			}

			byte bytes[] = new byte[size];
			f.readFully(bytes);
			return bytes;

		} finally {
			f.close();
		}
	}

	@Override
	public void onResult(FileChecksumRequest.ChecksumStatus status) {
		// The local file is deleted only when it sits in the SDK temp folder where ZipUtils writes
		// its archives, and the checksum status does not change that.
		if (file.getAbsoluteFile().getParent().contains("/Android/data/SCS_SDK/tmp")) {
			file.delete();
		}

		// OK reports the PUT's HTTP status as success, TOKEN_FAILED reports 401, and any other
		// status reports 131.
		if (status.equals(FileChecksumRequest.ChecksumStatus.OK))
			listener.onRequestSucceed(new Result<>(request.getStatusCode()));
		else if (status.equals(FileChecksumRequest.ChecksumStatus.TOKEN_FAILED))
			listener.onRequestFailed(401);
		else
			listener.onRequestFailed(131);
	}

	// Polls the stream position while uploading and reports changes as progress
	private class ProgressMonitor extends Thread {

		/**
		 * Spins without pausing and calls the listener only when the position moves, for example 0
		 * then 8192 gives one call with 8192.
		 */
		@Override
		public void run() {
			try {
				long oldPosition = stream.getChannel().position();
				long newPosition = 0;
				while (running) {
					newPosition = stream.getChannel().position();
					if (oldPosition != newPosition) {
						oldPosition = newPosition;
						listener.onProgress(newPosition);
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

}
