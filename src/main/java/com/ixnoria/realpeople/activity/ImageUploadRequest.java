/*
 * Builds a Volley request whose body is multipart form data. getBody asks getMultipartParams for
 * named ImagePart files and writes each one as a part framed by the boundary. It then appends the
 * closing delimiter. getBodyContentType advertises the same boundary so that the receiver can
 * split the parts. The reply is passed on unparsed to the listener on the main delivery path.
 */
package com.ixnoria.realpeople.activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request that posts multipart/form-data: a file part for each of getMultipartParams().
 * The listener gets the raw NetworkResponse.
 */
public class ImageUploadRequest extends Request<NetworkResponse> {

    /**
     * Fixed once per request from the current time. getBodyContentType, every part and the closing
     * delimiter all use this one value, so the header and the body always agree.
     */
    private final String boundary = "apc" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public ImageUploadRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, keyed by part name. Subclasses override it.
     */
    protected Map<String, ImagePart> getMultipartParams() throws AuthFailureError {
        // With null, getBody skips the part loop and the body holds only the closing delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, ImagePart> files = getMultipartParams();
            if (files != null) {
                for (Map.Entry<String, ImagePart> file : files.entrySet()) {
                    writePart(body, "form-data; name=\"" + file.getKey() + "\"; filename=\""
                            + file.getValue().fileName + "\"", file.getValue().data);
                }
            }
            // The closing delimiter is the boundary with two trailing dashes, which marks the end
            // of all parts.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // OutputStream.write declares IOException even on a byte-array stream, so it is
            // rethrown unchecked rather than added to the signature.
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private void writePart(ByteArrayOutputStream body, String disposition, byte[] data) throws IOException {
        // Each part gets the boundary line, its Content-Disposition, and a Content-Type of
        // image/png whatever the bytes are. After a blank line come the raw bytes, then CRLF.
        body.write(("--" + boundary + "\r\nContent-Disposition: " + disposition
                + "\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse becomes the result, with cache entries taken from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * Pairs the file name sent in the part's disposition with the bytes written as its content.
     */
    public static class ImagePart {
        private final String fileName;
        private final byte[] data;

        public ImagePart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }
}
