/*
 * Builds the default HttpDnsProvider, returning a new HttpDns-backed provider with the fixed
 * account id on every call.
 */
package com.valrevio.base.net.httpdns;

import android.content.Context;

public abstract class HttpDnsProviderFactory
{
    private static final String DEFAULT_ACCOUNT_ID = "YOUR_HTTPDNS_ACCOUNT_ID";

    public static HttpDnsProvider makeProvider(Context context) {
        return new AliyunHttpDnsProvider(context, DEFAULT_ACCOUNT_ID);
    }
}
