/*
 * Volley string request that sends a NetRequest as a form POST. The URL is fixed at construction
 * from NetRequest.getRequest, so the HTTP DNS lookup happens then; the parameters become the body,
 * responses go to ResponseListener and errors to ResponseErrorListener. The headers ask for gzip
 * and send RequestManager's user agent, so RequestManager.init must have run.
 */
package com.valrevio.base.net;

import com.alibaba.fastjson.JSONException;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class YTVolleyRequest extends StringRequest {

    private final static String HEADER_USER_AGENT = "User-Agent";
    private final static String ENCODING_GZIP = "gzip";
    private final static String HEADER_ENCODING = "Content-Encoding";
    private final static String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String TAG = "YTVolleyRequest";

    private NetRequest request;

    public YTVolleyRequest(NetRequest request, NetCallBack netCalBack) {
        // 1: POST
        super(1, request.getRequest(), new ResponseListener(request, netCalBack), new ResponseErrorListener(request, netCalBack));
        this.request = request;
        // On each retry Volley adds the timeout times the multiplier to the timeout: the first try
        // waits 20 s and the single retry 40 s.
        setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        // Volley form-encodes this map into the POST body when it dispatches the request, so the
        // parameters must be set by then.
        return request.getParams();
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
        headers.put(HEADER_USER_AGENT, RequestManager.getInstance().getUserAgent());
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result = null;
        try {
            // Takes the charset from Content-Type; Volley's parser falls back to ISO-8859-1 when
            // none is given.
            String charset = HttpHeaderParser.parseCharset(response.headers);
            String jsonString;
            if (isGzipped(response)) {
                jsonString = new String(Util.decompressResponse(response.data), charset);
            } else {
                jsonString = new String(response.data, charset);
            }
            // getParamStr here also locks the request's parameters against setParams.
            Logger.d(TAG, String.format("request: %s %s params:%s", getMethod(), getUrl(), request.getParamStr()));
            Logger.d(TAG, String.format("response: %s", jsonString));
            result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // A ParseError built from an exception carries no network response, so
            // ResponseErrorListener passes it to the callback but does not store it locally.
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        } catch (IOException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    private boolean isGzipped(NetworkResponse response) {
        Map<String, String> headers;
        // Volley's header map ignores the case of names; the value is compared ignoring case too.
        if ((headers = response.headers) != null && !headers.isEmpty() && headers.containsKey(HEADER_ENCODING) && headers.get(HEADER_ENCODING).equalsIgnoreCase(ENCODING_GZIP)) {
            return true;
        }
        return false;
    }

    @Override
    public Request.Priority getPriority() {
        // A null priority on the NetRequest falls back to Volley's default.
        return request.getPriority() == null ? super.getPriority() : request.getPriority();
    }
}
