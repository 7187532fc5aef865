/*
 * Stand-in for the Alibaba httpdns SDK's HttpDns (not served): only the member the app calls.
 * There is no HTTP DNS server here: getIpByHost asks the system resolver and remembers the answer;
 * getIpByHostAsync never blocks and gives only a remembered answer, else null (the app then keeps
 * the host name).
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class HttpDns {
    private static final Map<String, HttpDnsService> SERVICES = new HashMap<String, HttpDnsService>();

    private HttpDns() {
    }

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        HttpDnsService service = SERVICES.get(accountId);
        if (service == null) {
            service = new Resolver();
            SERVICES.put(accountId, service);
        }
        return service;
    }

    private static class Resolver implements HttpDnsService {
        private final Map<String, String> known = new HashMap<String, String>();

        @Override
        public String getIpByHost(String host) {
            if (host == null) {
                return null;
            }
            try {
                String ip = InetAddress.getByName(host).getHostAddress();
                synchronized (known) {
                    known.put(host, ip);
                }
                return ip;
            } catch (UnknownHostException e) {
                return null;
            }
        }

        @Override
        public String getIpByHostAsync(String host) {
            synchronized (known) {
                return host == null ? null : known.get(host);
            }
        }
    }
}
