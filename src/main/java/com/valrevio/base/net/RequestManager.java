/*
 * Process-wide holder of the Volley queue, the user agent and the HTTP DNS switch, reached through
 * getInstance. init must run before addRequest or getUserAgent, because both read fields that only
 * init sets. Failed requests are handled two ways: storeNetFailedRequest writes a row to the local
 * database on a pooled thread, while sendFaileInfoToServer posts a report with its own
 * HttpNetWorkService and blocks its caller, which is why SendErrorTask calls it from a worker.
 */
package com.valrevio.base.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.valrevio.base.AppConfig;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.datasource.PrefStore;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.UserNetDetailEntity;
import com.valrevio.base.tool.ThreadPoolManager;
import com.valrevio.base.tool.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * RequestQueue请求队列管理类
 */
public class RequestManager {

    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String ENCODING_GZIP = "gzip";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    /**
     * Failure reports go to this fixed address, unless the host setting (AppConfig.HOST_PROPERTY)
     * is given: then they go to PATH_REQUEST_FAILURE on that host (see requestFailureUrl).
     */
    static final String URL_REQUEST_FAILURE = "http://203.0.113.10/commservice/unhost.do";
    static final String PATH_REQUEST_FAILURE = "/commservice/unhost.do";


    private static RequestManager me;
    private RequestQueue mRequestQueue;
    private String mUserAgent;
    private HttpNetWorkService mFaileHttpClient;

    /**
     * Defaults to true; it is only stored here and read back through shouldUseHttpDns.
     */
    private boolean shouldUseHttpDns = true;

    private RequestManager() {
    }

    /**
     * The unlocked check skips the lock once the instance exists; the second check inside the lock
     * stops two threads from both creating one.
     */
    public static RequestManager getInstance() {
        if (me == null) {
            synchronized (RequestManager.class) {
                if (me == null) {
                    me = new RequestManager();
                }
            }
        }
        return me;
    }

    /**
     * 
     * <p>
     * Function: 初始化请求队列
     * </p>
     */
    public void init() {
        mUserAgent = Util.generateUserAgent(AndroidBase.getBaseContext());
        HttpStack stack = new HurlStack();
        BasicNetwork network = new BasicNetwork(stack);

        // NoCache keeps Volley from storing any response, and start launches the queue's
        // dispatcher threads.
        mRequestQueue = new RequestQueue(
                new NoCache(), network);
        mRequestQueue.start();
    }

    public void addRequest(Request req){
        // Throws NullPointerException if init has not run, because the queue is only created
        // there.
        getRequestQueue().add(req);
    }

    void sendFaileInfoToServer(NetRequest request, Throwable t) {
        // The report client is made on the first failure and reused for later ones.
        if (mFaileHttpClient == null) {
            mFaileHttpClient = new HttpNetWorkService("", 30000);
        }
        Map<String, String> param = new HashMap<String, String>();
        try {
            // getRequest runs the host and HTTP DNS lookup again, so the reported url is rebuilt
            // now; param holds the request parameters as JSON and otherparams the throwable's text
            // plus Util's extra info.
            param.put("url", request.getRequest());
            param.put("appv", "" + Util.getAppConfig().getAppVersion());
            param.put("param", JSON.toJSONString(request.getParams()));
            StringBuffer bf = new StringBuffer();
            bf.append(t.toString());
            param.put("otherparams", Util.createExtraInfo(bf).toString());
            mFaileHttpClient.sendRequest(requestFailureUrl(), param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void storeNetFailedRequest(final NetRequest request,
                               final int statusCode, final String errorMsg) {
        ThreadPoolManager.getInstance().getSharedCachedThreadExecutorService().submit(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            UserNetDetailEntity entity = new UserNetDetailEntity();
                            entity.setUrl(request.getRequest());
                            // getParamStr also locks this request's parameters against setParams.
                            entity.setParams(request.getParamStr());
                            entity.setState("" + statusCode);
                            entity.setMsg(errorMsg);

                            UserInfo userInfo = PrefStore.getInstance()
                                    .getUserInfo();
                            // With no stored user, the row is saved with a null user id.
                            entity.setUserId(userInfo != null ? userInfo.getUserId() : null);

                            // Creation and modification share one timestamp, in milliseconds since
                            // the epoch.
                            Long time = new Date().getTime();
                            entity.setGmtCreate(time);
                            entity.setGmtModified(time);
                            LocalDbManager.getInstance().saveOrUpdate(entity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    static String requestFailureUrl() {
        String host = AppConfig.getHostSetting();
        return host != null ? host + PATH_REQUEST_FAILURE : URL_REQUEST_FAILURE;
    }

    private RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    String getUserAgent() {
        return mUserAgent;
    }

    public boolean shouldUseHttpDns() {
        return shouldUseHttpDns;
    }

    public void setShouldUseHttpDns(boolean shouldUseHttpDns) {
        this.shouldUseHttpDns = shouldUseHttpDns;
    }

}
