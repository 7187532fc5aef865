/*
 * Contract for turning a host name into an IP string, offered in two lookup variants.
 */
package com.valrevio.base.net.httpdns;

public interface HttpDnsProvider
{
    public String getIpByHost(String host);
    public String getIpByHostAsync(String host);
}
