/* Stand-in for the Alibaba httpdns SDK's HttpDnsService (not served): only the members the app calls. */
package com.alibaba.sdk.android.httpdns;

public interface HttpDnsService {
    String getIpByHost(String host);

    String getIpByHostAsync(String host);
}
