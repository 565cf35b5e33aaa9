/*
 * Lists a remote WebDAV collection and hands the entries to a listener as RemoteFileInfo objects.
 * onPreExecute builds a PROPFIND for the standard properties plus four SCS-namespace properties at
 * the requested depth. The background step runs it through the base class and keeps the parsed
 * multistatus in a field, and onPostExecute turns each response into a RemoteFileInfo. That field
 * is shared between the two steps, so building the list depends on the background step having
 * succeeded first. Failures reach the listener as a status code, and 123 is used when no result
 * exists or the listing cannot be parsed.
 */
package tech.belnetro.scs_sdk.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.apache.jackrabbit.webdav.xml.Namespace;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.RemoteFileInfo;

public class FileListRequest extends BaseRequest {

	/**
	 * Passed to the PROPFIND as its Depth, so it sets how many levels below the path the server
	 * reports: 0 for the resource itself, 1 for its direct children.
	 */
	private int depth;
	/**
	 * Set in performRequest only when the request succeeds, and read in handleFileList; it stays
	 * null otherwise.
	 */
	private MultiStatus multiStatus;
	private RequestListener listener;

	@Override
	protected RequestResult doInBackground(Void... params) {
		return performRequest(params);
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		handleFileList(result);
	}

	public FileListRequest(SdkConfig config, String path, int depth, RequestListener listener)
			throws UnsupportedEncodingException {
		super(config, path);
		this.depth = depth;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DavPropertyNameSet propertyNames = new DavPropertyNameSet();
		propertyNames.add(DavPropertyName.DISPLAYNAME);
		propertyNames.add(DavPropertyName.CREATIONDATE);
		propertyNames.add(DavPropertyName.GETCONTENTLENGTH);
		propertyNames.add(DavPropertyName.GETCONTENTTYPE);
		propertyNames.add(DavPropertyName.GETLASTMODIFIED);
		propertyNames.add(DavPropertyName.ISCOLLECTION);
		// The custom properties use prefix "NS1" with namespace URI "SCS", and handleFileList must
		// look them up with the same namespace or they will not be found.
		propertyNames.add("sha1", Namespace.getNamespace(
				"NS1", "SCS"));
		propertyNames.add("md5", Namespace.getNamespace(
				"NS1", "SCS"));
		propertyNames.add("share", Namespace.getNamespace(
				"NS1", "SCS"));
		propertyNames.add("id", Namespace.getNamespace(
				"NS1", "SCS"));
		// If building the PROPFIND throws, the error is only printed and request is left unset.
		try {
			this.request = new PropFindMethod(
					url, propertyNames, depth);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected RequestResult performRequest(Void... params) {
		RequestResult result = null;
		try {
			result = super.performRequest(params);
			// A failed status keeps its code; only a successful answer is read as a listing.
			if (result.isSuccess())
				multiStatus = ((PropFindMethod) request)
					.getResponseBodyAsMultiStatus();
		} catch (Exception e) {
			e.printStackTrace();
			// If parsing the multistatus fails after a successful status, the result is turned
			// into a failure with code 123; if the base call itself throws, result stays null and
			// handleFileList reports 123.
			if (result != null) {
				result.setSuccess(false);
				result.setStatusCode(123);
			}
		}
		return result;
	}

	protected void handleFileList(RequestResult result) {
		if (result != null) {
			if (result.isSuccess()) {
				MultiStatusResponse[] responses = multiStatus
						.getResponses();
				DavPropertySet[] properties = new DavPropertySet[responses.length];
				List<RemoteFileInfo> remoteFiles = new ArrayList<RemoteFileInfo>();
				RemoteFileInfo remoteFile = null;
				for (int i = 0; i < responses.length; i++) {
					// Only properties reported under status 200 in each response are looked up.
					properties[i] = responses[i].getProperties(200);

					String path, name, isCollection, contentType, share, lastModified, contentLength, creationDate, id, md5, sha1;

					// The entry path is the href as the server returned it.
					path = responses[i].getHref();
					isCollection = properties[i].get(DavPropertyName.ISCOLLECTION)
							.getValue().toString();
					share = properties[i].get("share", Namespace.getNamespace(
							"NS1", "SCS"))
							.getValue().toString();
					contentType = properties[i].get(DavPropertyName.GETCONTENTTYPE)
							.getValue().toString();
					creationDate = properties[i].get(
							DavPropertyName.CREATIONDATE).getValue().toString();
					name = properties[i].get(
							DavPropertyName.DISPLAYNAME).getValue().toString();
					lastModified = properties[i].get(
							DavPropertyName.GETLASTMODIFIED).getValue().toString();
					// Entries whose isCollection value is "false" carry the extra file properties
					if (isCollection.equalsIgnoreCase("false")) {
						// Length, checksums and id are read only for non-collection entries.
						contentLength = properties[i].get(
								DavPropertyName.GETCONTENTLENGTH).getValue().toString();
						sha1 = properties[i]
								.get("sha1",
										Namespace.getNamespace("NS1",
												"SCS")).getValue()
								.toString();
						md5 = properties[i]
								.get("md5",
										Namespace.getNamespace("NS1",
												"SCS")).getValue()
								.toString();
						id = properties[i]
								.get("id",
										Namespace.getNamespace("NS1",
												"SCS")).getValue()
								.toString();

						remoteFile = new RemoteFileInfo(path, name, creationDate,
								lastModified, contentType, isCollection, id, contentLength, md5,
								sha1, share);
					} else {
						// Collections use the shorter constructor; share is read for both kinds.
						remoteFile = new RemoteFileInfo(path, name, creationDate,
								lastModified, contentType, isCollection, share);
					}
					remoteFiles.add(remoteFile);
				}

				// The list holds one entry per response, in the order the server returned them.
				listener.onRequestSucceed(new Result<List<RemoteFileInfo>>(remoteFiles));
			} else {
				// Passes on the failing status code from the base request.
				listener.onRequestFailed(result.getStatusCode());
			}
		} else {
			// No result at all is reported with the same code 123 used for parse failures.
			listener.onRequestFailed(123);
		}
	}

}
