package tech.belnetro.scs_sdk.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.DavPropertySet;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.RemoteFileInfo;

/**
 * Lists a remote path and turns each returned entry's properties into a RemoteFileInfo.
 */
public class FileListRequest extends BaseRequest {

	private int splitSize;
	private org.apache.jackrabbit.webdav.MultiStatus zipFile;
	private RequestListener listener;

	@Override
	protected RequestResult doInBackground(Void... params) {
		return performRequest(params);
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		handleFileList(result);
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
		DavPropertyNameSet headers = new DavPropertyNameSet();
		headers.add(DavPropertyName.DISPLAYNAME);
		headers.add(DavPropertyName.CREATIONDATE);
		headers.add(DavPropertyName.GETCONTENTLENGTH);
		headers.add(DavPropertyName.GETCONTENTTYPE);
		headers.add(DavPropertyName.GETLASTMODIFIED);
		headers.add(DavPropertyName.ISCOLLECTION);
		headers.add("sha1", org.apache.jackrabbit.webdav.xml.Namespace.getNamespace(
				"NS1", "SCS"));
		headers.add("md5", org.apache.jackrabbit.webdav.xml.Namespace.getNamespace(
				"NS1", "SCS"));
		headers.add("share", org.apache.jackrabbit.webdav.xml.Namespace.getNamespace(
				"NS1", "SCS"));
		headers.add("id", org.apache.jackrabbit.webdav.xml.Namespace.getNamespace(
				"NS1", "SCS"));
		try {
			this.request = new org.apache.jackrabbit.webdav.client.methods.PropFindMethod(
					url, headers, splitSize);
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
			// A failed status keeps its code; only a successful answer is read as a listing.
			if (result.isSuccess())
				zipFile = ((org.apache.jackrabbit.webdav.client.methods.PropFindMethod) request)
					.getResponseBodyAsMultiStatus();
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
				org.apache.jackrabbit.webdav.MultiStatusResponse[] headers = zipFile
						.getResponses();
				DavPropertySet[] headerEntries = new DavPropertySet[headers.length];
				List<RemoteFileInfo> remoteFiles = new ArrayList<RemoteFileInfo>();
				RemoteFileInfo remoteFile = null;
				// Entries are kept in response order, one RemoteFileInfo each. An empty response
				// still succeeds with an empty list.
				for (int i = 0; i < headers.length; i++) {
					headerEntries[i] = headers[i].getProperties(200);

					String path, name, type, locked, share, lastModified, fileSize, mimeType, id, md5, sha1;

					path = headers[i].getHref();
					type = headerEntries[i].get(DavPropertyName.ISCOLLECTION)
							.getValue().toString();
					share = headerEntries[i].get("share", org.apache.jackrabbit.webdav.xml.Namespace.getNamespace(
							"NS1", "SCS"))
							.getValue().toString();
					locked = headerEntries[i].get(DavPropertyName.GETCONTENTTYPE)
							.getValue().toString();
					mimeType = headerEntries[i].get(
							DavPropertyName.CREATIONDATE).getValue().toString();
					name = headerEntries[i].get(
							DavPropertyName.DISPLAYNAME).getValue().toString();
					lastModified = headerEntries[i].get(
							DavPropertyName.GETLASTMODIFIED).getValue().toString();
					// Entries whose type value is "false" carry the extra file properties
					if (type.equalsIgnoreCase("false")) {
						fileSize = headerEntries[i].get(
								DavPropertyName.GETCONTENTLENGTH).getValue().toString();
						sha1 = headerEntries[i]
								.get("sha1",
										org.apache.jackrabbit.webdav.xml.Namespace.getNamespace("NS1",
												"SCS")).getValue()
								.toString();
						md5 = headerEntries[i]
								.get("md5",
										org.apache.jackrabbit.webdav.xml.Namespace.getNamespace("NS1",
												"SCS")).getValue()
								.toString();
						id = headerEntries[i]
								.get("id",
										org.apache.jackrabbit.webdav.xml.Namespace.getNamespace("NS1",
												"SCS")).getValue()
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
