/*
 * A Volley request that sends a prepared byte body and turns the reply into an object. Volley
 * calls getBody and getBodyContentType while sending, parseNetworkResponse on its worker thread,
 * then deliverResponse with the parsed object. A reply that cannot be decoded or parsed reaches
 * the error listener as a ParseError instead.
 */
package pk.gov.rendanix.utils.web;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import pk.gov.rendanix.utils.StaticUtils;

/**
 * Sends the given body (JSON) and parses the answer into responseClass with gson.
 */
public class GsonWebRequest<T> extends Request<T> {

    private final byte[] mBody;
    private final Class<T> mResponseClass;
    private final Response.Listener<T> mListener;

    public GsonWebRequest(int method, String url, byte[] body, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mBody = body;
        mResponseClass = responseClass;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mBody;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, with UTF-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // parseCacheHeaders builds Volley's cache entry for this result from the response
            // headers.
            return Response.success(StaticUtils.getGson().fromJson(json, mResponseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Reached only after a successful parse; gson gives null for an empty body, so the
        // listener may get null.
        mListener.onResponse(response);
    }
}
