/*
 * Adapts the HttpDns library's service to the HttpDnsProvider interface: it obtains one service
 * for the given context and account id at construction, then forwards both lookups to it
 * unchanged.
 */
package com.valrevio.base.net.httpdns;

import android.content.Context;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

public class AliyunHttpDnsProvider implements HttpDnsProvider
{
    private HttpDnsService mHttpDnsService;

    public AliyunHttpDnsProvider(Context context, String accountId) {
        mHttpDnsService = HttpDns.getService(context, accountId);
    }

    @Override
    public String getIpByHost(String hostname) {
        return mHttpDnsService.getIpByHost(hostname);
    }

    @Override
    public String getIpByHostAsync(String hostname) {
        return mHttpDnsService.getIpByHostAsync(hostname);
    }
}
