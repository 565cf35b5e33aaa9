package tech.belnetro.scs_sdk.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.b.a.c.d_2;
import org.apache.b.a.c.f;
import org.apache.b.a.c.g;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.RemoteFileInfo;

/**
 * Lists a remote path and turns each returned entry's properties into a RemoteFileInfo.
 */
public class FileListRequest extends BaseRequest {

	private int splitSize;
	private org.apache.b.a.c_2 zipFile;
	private RequestListener listener;

	@Override
	protected Object doInBackground(Object[] params) {
		return performRequest((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleFileList((RequestResult) result);
	}

	public FileListRequest(SdkConfig config, String path, int splitSize, RequestListener listener)
			throws UnsupportedEncodingException {
		super(config, path);
		this.splitSize = splitSize;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The properties requested here must cover every one read in handleFileList, including the
		// four built from "NS1" and "SCS".
		f headers = new f();
		headers.a(d_2.e);
		headers.a(d_2.d);
		headers.a(d_2.g);
		headers.a(d_2.h);
		headers.a(d_2.j);
		headers.a(d_2.o);
		headers.a("sha1", org.apache.b.a.e.d_2.a(
				"NS1", "SCS"));
		headers.a("md5", org.apache.b.a.e.d_2.a(
				"NS1", "SCS"));
		headers.a("share", org.apache.b.a.e.d_2.a(
				"NS1", "SCS"));
		headers.a("id", org.apache.b.a.e.d_2.a(
				"NS1", "SCS"));
		try {
			this.request = new org.apache.b.a.a.a.g(
					url, 1, splitSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parsed response is read right after the base call so that handleFileList can use it.
	 */
	@Override
	protected RequestResult performRequest(Void... params) {
		RequestResult result = null;
		try {
			result = super.performRequest(params);
			zipFile = ((org.apache.b.a.a.a.g) request)
					.K();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception marks an existing result as failed with 123. A null result stays null
			// and is reported as 123 later.
			if (result != null) {
				result.setSuccess(false);
				result.setStatusCode(123);
			}
		}
		return result;
	}

	protected void handleFileList(RequestResult result) {
		// Null means the base call threw before it returned a result.
		if (result != null) {
			if (result.isSuccess()) {
				org.apache.b.a.d_2[] headers = zipFile
						.a();
				g[] headerEntries = new g[headers.length];
				List<RemoteFileInfo> remoteFiles = new ArrayList<RemoteFileInfo>();
				RemoteFileInfo remoteFile = null;
				// Entries are kept in response order, one RemoteFileInfo each. An empty response
				// still succeeds with an empty list.
				for (int i = 0; i < headers.length; i++) {
					headerEntries[i] = headers[i].a(200);

					String path, name, type, locked, share, lastModified, fileSize, mimeType, id, md5, sha1;

					path = headers[i].a();
					type = headerEntries[i].a(d_2.o)
							.b().toString();
					share = headerEntries[i].a("share", org.apache.b.a.e.d_2.a(
							"NS1", "SCS"))
							.b().toString();
					locked = headerEntries[i].a(d_2.h)
							.b().toString();
					mimeType = headerEntries[i].a(
							d_2.d).b().toString();
					name = headerEntries[i].a(
							d_2.e).b().toString();
					lastModified = headerEntries[i].a(
							d_2.j).b().toString();
					// Entries whose type value is "false" carry the extra file properties
					if (type.equalsIgnoreCase("false")) {
						fileSize = headerEntries[i].a(
								d_2.g).b().toString();
						sha1 = headerEntries[i]
								.a("sha1",
										org.apache.b.a.e.d_2.a("NS1",
												"SCS")).b()
								.toString();
						md5 = headerEntries[i]
								.a("md5",
										org.apache.b.a.e.d_2.a("NS1",
												"SCS")).b()
								.toString();
						id = headerEntries[i]
								.a("id",
										org.apache.b.a.e.d_2.a("NS1",
												"SCS")).b()
								.toString();

						remoteFile = new RemoteFileInfo(path, name, mimeType,
								lastModified, locked, type, id, fileSize, md5,
								sha1, share);
					} else {
						// Other entries are built without size, checksums or id.
						remoteFile = new RemoteFileInfo(path, name, mimeType,
								lastModified, locked, type, share);
					}
					remoteFiles.add(remoteFile);
				}

				listener.onRequestSucceed(new Result<List<RemoteFileInfo>>(remoteFiles));
			} else {
				listener.onRequestFailed(result.getStatusCode());
			}
		} else {
			listener.onRequestFailed(123);
		}
	}

}
