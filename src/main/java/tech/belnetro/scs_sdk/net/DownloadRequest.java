/*
 * Downloads one remote file into a target directory, verifies it against the server's SHA-1, and
 * only then gives it its final name. The background step streams the GET body into a temporary
 * file in targetDir and reports progress. onPostExecute loads that file and starts a
 * FileChecksumRequest with this object as its callback. onResult then renames the file, optionally
 * unzips it, and tells the listener. Failures reach onRequestFailed either as the HTTP status or
 * as fixed codes.
 */
package tech.belnetro.scs_sdk.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.methods.GetMethod;

import tech.belnetro.scs_sdk.network.SdkConfig;
import tech.belnetro.scs_sdk.callback.ProgressListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.storage.ZipUtils;

public class DownloadRequest extends BaseRequest implements FileChecksumRequest.Callback {

    private String fileName;
    private String targetDir;
    private ProgressListener listener;
    /**
     * The expected size in bytes. A value of 0 switches progress reports from percentages to raw
     * byte counts.
     */
    private int totalSize;
    private boolean unzip;
    
    /**
     * Set by downloadToTempFile in the background, then read by readFileBytes and onResult on the
     * UI thread.
     */
    private File tempFile;
    private String tempName;
    
    public DownloadRequest(SdkConfig serverConfig, String filePath, int totalSize, String targetDir, String fileName, boolean unzip, ProgressListener listener) throws UnsupportedEncodingException {

        super(serverConfig, filePath);
        this.fileName = fileName;
        this.listener = listener;
        this.targetDir = targetDir;
        this.totalSize = totalSize;
        this.unzip = unzip;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.request = new GetMethod(this.url);
    }
    
    @Override
    protected RequestResult performRequest(Void... unused) {
        
        request.setRequestHeader("authorization", "basic "+ new String(Base64.encodeBase64(credentials.toString().getBytes())));
        request.setRequestHeader("token-base", "true");
        request.setRequestHeader("Api_Key", serverConfig.getAppKey());
        
        RequestResult result = new RequestResult();
        
        try {
            client.executeMethod(request);
        
            if (request.getStatusCode() >= 200 && request.getStatusCode() < 400) {

                // An IOException while writing, including a name that resolves outside targetDir,
                // lands in the catch below and becomes code 123.
                downloadToTempFile();
                result.setSuccess(true);
                
            } else {
                    result.setStatusCode(request.getStatusCode()); 
                    result.setSuccess(false);
                    return result;
            }
            
        } catch (IOException e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setStatusCode(123);
        }
        
        request.releaseConnection();
        return result;
    }
        
    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        if (result.isSuccess()) {

            try {
                (new FileChecksumRequest(serverConfig, this.encodedPath, readFileBytes(), this)).execute(new Void[0]);

            } catch (Exception e) {
                e.printStackTrace();
                listener.onRequestFailed(123);
            }

        } else {
            listener.onRequestFailed(result.getStatusCode());
        }
    }

    @Override
    public void onResult(FileChecksumRequest.ChecksumStatus status) {

        if (status.equals(FileChecksumRequest.ChecksumStatus.OK)) {
    
            File targetFile;
            
            try {
                // fileName is URL-decoded here but was used raw for the temporary name, so
                // "a%20b.zip" downloads as "a%20b.zip.SCS_SDK_temp" and ends up as "a b.zip".
                targetFile = insideTargetDir(new File(this.targetDir, urlDecode(fileName)));
                
            } catch (IOException e) {
                e.printStackTrace();
                listener.onRequestFailed(123);
                return;
            }

            if (tempFile.renameTo(targetFile)) {
                if (unzip) {
                    if (ZipUtils.unzipFile(targetFile, true)) {
                        tempFile.delete();
                    }
                }
            } else {
                tempFile.delete();
                listener.onRequestFailed(123);
                return;
            }
            // Reached after a successful rename whether or not unzipping succeeded, and reports
            // the GET's status code.
            listener.onRequestSucceed(new Result<Integer>(request.getStatusCode()));
            
        } else if(status.equals(FileChecksumRequest.ChecksumStatus.TOKEN_FAILED))
        	listener.onRequestFailed(401);
        else {
            
            listener.onRequestFailed(131);
        }
    }
    
    private byte[] readFileBytes() throws IOException {
        RandomAccessFile f = new RandomAccessFile(tempFile, "r");
        try {
            long longlength = f.length();
            int length = (int) longlength;
            // The cast keeps only the low 32 bits, so any length of 2^31 bytes or more fails this
            // comparison.
            if (length != longlength)
                    throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    
    
    private void downloadToTempFile() throws IOException {
        
        InputStream in = request.getResponseBodyAsStream();

        tempFile = insideTargetDir(prepareTempFile()); 
        
        FileOutputStream out = new FileOutputStream(tempFile);
        byte[] buff = new byte[4096];
        int read;
        long total = 0;

        // reports a percentage when the total size is known, otherwise the bytes read so far
        while ((read = in.read(buff)) != -1) {
            out.write(buff, 0, read);
            out.flush();
            // With a totalSize of 10000 and a 10000-byte body, the reports are 40, 81 and 100,
            // because long division truncates each percentage.
            if (totalSize != 0)
                listener.onProgress((total += (long)read)*100/totalSize);
            else
                listener.onProgress((int)(total += (long)read));
        }
        out.close();
        
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. With targetDir "/d", the
     * name "../x" resolves to "/x", none of whose parents equals "/d", so the exception is thrown.
     */
    private File insideTargetDir(File file) throws IOException {
        File base = new File(targetDir, ".").getCanonicalFile();
        for (File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()) {
            if (p.equals(base))
                return file;
        }
        throw new IOException("File name points outside the target directory");
    }

    private File prepareTempFile() {

        // Without a name from the caller, the last segment of the encoded path is used, still
        // percent-encoded. It is stored back into fileName so that onResult decodes the same
        // value.
        if (fileName == null) {
            String [] fileHeaders = encodedPath.split("/");
            fileName = fileHeaders[fileHeaders.length - 1];
        }

        tempName = fileName.concat(".SCS_SDK_temp");
        
        File checkFile = new File(targetDir);

        // Creates targetDir, with any missing parents, when it is not already a directory.
        if (!checkFile.isDirectory())
            checkFile.mkdirs();
        
        return new File(targetDir, this.tempName);   
    }
}
