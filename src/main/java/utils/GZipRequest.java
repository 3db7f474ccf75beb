/*
 * A Volley string request whose response body is gunzipped before it is delivered as a string to
 * the listener.
 */
package utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class GZipRequest extends StringRequest {

    public GZipRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public GZipRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }


    /**
     * Decompresses the whole body without checking the Content-Encoding header; a body that is not
     * gzip data raises an IOException and becomes a ParseError. The cache entry is still built
     * from the response headers.
     */
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
            InputStreamReader reader = new InputStreamReader(gzipInputStream);
            BufferedReader in = new BufferedReader(reader);

            String read;
            String dataRead = "";
            // readLine strips line terminators, so the lines are joined with nothing between them:
            // a two-line body of a and b becomes ab.
            while ((read = in.readLine()) != null) {
                dataRead += read;
            }
            reader.close();
            in.close();
            gzipInputStream.close();
            return Response.success(dataRead, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError());
        }
    }
}
