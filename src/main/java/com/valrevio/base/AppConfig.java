/*
 * Holds one application's settings in mutable fields that callers fill through setters and read
 * back through getters, with no validation. The constructor sets defaults for the timeout,
 * database name and version, and scan package, and seeds the remote-service list. addTableEntity,
 * addHttpCacheHandler, addRpcService and addSingleBean then grow their class lists while skipping
 * classes already present. getHost resolves the host on every call, letting the system property
 * named by HOST_PROPERTY override whatever setHost stored. The error handler list stays null until
 * a list is set or the first handler is added.
 */
package com.valrevio.base;

import android.content.Context;

import com.valrevio.base.net.IHttpCacheHandler;
import com.valrevio.base.sdk.IErrorHandler;
import com.valrevio.base.sdk.IRPCService;
import com.valrevio.base.sdk.RPCattachHandler;
import com.valrevio.base.sdk.service.TestUserService;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用配置
 */
public class AppConfig {
    /**
     * Java system property that, when set, is the host of every request (e.g.
     * -Dvalrevio.host=http://127.0.0.1:8080), whatever setHost was given. A run or test points the
     * app at its server through it.
     */
    public static final String HOST_PROPERTY = "valrevio.host";

    /**
     * Value stored by setHost; it is read only through getHost, which returns it only when the
     * host property is unset or blank.
     */
    private String         host;
    private Context        context;
    private String         appName;
    //安全配置
    private String         signKeyMd5;
    /**
     * Reference value that isDebugVersion compares appSignHeyHash against.
     */
    private int            debugSignHeyHash;
    /**
     * Written by both setSignHeyHash and setAppSignHeyHash and read by both getSignHeyHash and
     * getAppSignHeyHash, so the two pairs are interchangeable.
     */
    private int            appSignHeyHash;
    //版本号
    private int            appVersion;
    private String         channel;
    private String         svnVersion;
    //网络配置
    private int            netTimeOut;
    //数据库配置
    private String         sqliteDbName;
    private int            sqliteVersion;
    //包名配置
    private String         scanPackage;
    //实体配置
    private boolean        hasUser;

    /**
     * Created at declaration, so the add methods and getters never see null here; rpcServices and
     * singleBeans get the same treatment in the constructor.
     */
    private List<Class<? extends ITableEntity>> tableEntitys          = new ArrayList<Class<? extends ITableEntity>>();
    private List<Class<? extends IHttpCacheHandler>> httpCacheHandlers = new ArrayList<Class<? extends IHttpCacheHandler>>();
    private List<Class<? extends IRPCService>>   rpcServices;
    private List<Class>                          singleBeans;
    private RPCattachHandler                     attachHandler;//发请求需要捆绑的参数

    /**
     * Free-form keyed settings; HashMap accepts a null key and null values.
     */
    private Map<String, Object> extendParam       = new HashMap<String, Object>();

    /**
     * Stays null until setNetErrorHandlers or addNetErrorHandler runs, so getErrorHandlers can
     * return null.
     */
    private List<IErrorHandler>                    errorHandlers;
    private int logLevel;
    private boolean isLogout;

    public boolean isHasUser() {
        return hasUser;
    }

    public void setHasUser(boolean hasUser) {
        this.hasUser = hasUser;
    }

    /**
     * Defaults are a timeout of 3000, database app.db at version 1, and a fixed scan package; the
     * matching setters overwrite them.
     */
    public AppConfig() {
        rpcServices = new ArrayList<Class<? extends IRPCService>>();
        singleBeans = new ArrayList<Class>();
        netTimeOut = 3000;
        sqliteDbName = "app.db";
        sqliteVersion = 1;
        scanPackage = "com.example.androidbase";
        // Seeded here, so a later addRpcService(TestUserService.class) changes nothing, and the
        // list is not empty unless a caller removes the entry through getRpcServices.
        rpcServices.add(TestUserService.class);
    }
    /**
     * 获取host; the HOST_PROPERTY setting wins over setHost.
     */
    public String getHost() {
        // The property is read on every call, so setting or clearing it at run time changes the
        // result without touching the stored host.
        String setting = getHostSetting();
        return setting != null ? setting : host;
    }

    /**
     * The host given by HOST_PROPERTY, or null when it is unset or blank.
     */
    public static String getHostSetting() {
        String setting = System.getProperty(HOST_PROPERTY);
        // The value is trimmed, so " abc " yields "abc". A value of only spaces counts as unset,
        // and getHost then falls back to the stored host.
        return setting != null && setting.trim().length() > 0 ? setting.trim() : null;
    }
    /**
     * 获取连接超时时间
     */
    public int getNetTimeOut() {
        return netTimeOut;
    }
    /**
     * 获取app版本
     */
    public int getAppVersion() {
        return appVersion;
    }
    /**
     * 获取数据库名称
     */
    public String getSqliteDbName() {
        return sqliteDbName;
    }
    /**
     * 获取数据库版本
     */
    public int getSqliteVersion() {
        return sqliteVersion;
    }


    /**
     * 设置app版本
     */
    public void setAppversion( int version){
        // Writes the same field as setAppVersion, so either spelling works.
        this.appVersion = version;
    }

    /**
     * Returns the list itself, so items added through it skip the duplicate check of
     * addRpcService. getSingleBeans, getTableEntitys and getHttpCacheHandlers behave the same way.
     */
    public List<Class<? extends IRPCService>> getRpcServices() {
        return rpcServices;
    }

    public List<Class> getSingleBeans() {
        return singleBeans;
    }

    /**
     * 设置app版本
     */
    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }
    /**
     * 设置host
     */
    public void setHost(String host) {
        this.host = host;
    }
    /**
     * 设置连接超时时间
     */
    public void setNetTimeOut(int netTimeOut) {
        this.netTimeOut = netTimeOut;
    }
    /**
     * 设置数据库名称
     */
    public void setSqliteDbName(String sqliteDbName) {
        this.sqliteDbName = sqliteDbName;
    }
    /**
     * 获取app 名称
     */
    public String getAppName() {
        return appName;
    }
    /**
     * 设置app 名称
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }
    /**
     * 设置数据库版本
     */
    public void setSqliteVersion(int sqliteVersion) {
        this.sqliteVersion = sqliteVersion;
    }

    public List<Class<? extends IHttpCacheHandler>> getHttpCacheHandlers() {
        return httpCacheHandlers;
    }

    public List<Class<? extends ITableEntity>> getTableEntitys() {
        return tableEntitys;
    }

    /**
     * 添加表实体
     */
    public void addTableEntity(Class<? extends ITableEntity> tableEntity){
        // contains compares with Class.equals, so registering the same class twice keeps one entry
        // at its first position.
        if (!tableEntitys.contains(tableEntity)) {
            tableEntitys.add(tableEntity);
        }
    }
    /**
     * 添加http 缓存处理器
     */
    public void addHttpCacheHandler(Class<? extends IHttpCacheHandler> cacheHandler){
        if(!httpCacheHandlers.contains(cacheHandler)){
            httpCacheHandlers.add(cacheHandler);
        }
    }
    /**
     * 添加远程服务
     * @param rpcService 远程服务
     */
    public void addRpcService(Class<? extends IRPCService>  rpcService){
        if (!rpcServices.contains(rpcService)) {
            rpcServices.add(rpcService);
        }
    }
    /**
     * 添加单例
     */
    public void addSingleBean(Class bean){
        if (!singleBeans.contains(bean)) {
            singleBeans.add(bean);
        }
    }


    /**
     * 获取包扫描目录
     */
    public String getScanPackage() {
        return scanPackage;
    }
    /**
     * 设置包扫描目录
     */
    public void setScanPackage(String scanPackage) {
        this.scanPackage = scanPackage;
    }

    /**
     * 获取签名信息md5
     */
    public String getSignKeyMd5() {
        return signKeyMd5;
    }
    /**
     * 设置签名信息md5
     */
    public void setSignKeyMd5(String signKeyMd5) {
        this.signKeyMd5 = signKeyMd5;
    }
    /**
     * 获取包的摘要信息
     */
    public int getSignHeyHash() {
        return appSignHeyHash;
    }
    /**
     * 设置包的摘要信息
     */
    public void setSignHeyHash(int signHeyHash) {
        this.appSignHeyHash = signHeyHash;
    }

    /**
     * 获取全局上下文
     */
    public Context getContext() {
        return context;
    }
    /**
     * 设置全局上下文
     */
    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * 添加自定义参数
     */
    public void addExtendParam(String key,Object val){
        // A second call with the same key replaces the earlier value.
        extendParam.put(key, val);
    }
    /**
     * 获取自定义参数
     */
    public Object getExtendParam(String key){
        // Returns null both for an absent key and for a key stored with null.
        return extendParam.get(key);
    }

    /**
     * 是否是调试版本
     */
    public boolean isDebugVersion(){
        // True exactly when the two hashes hold the same int, whatever values they were set to.
        return appSignHeyHash==debugSignHeyHash;
    }

    public int getAppSignHeyHash() {
        return appSignHeyHash;
    }

    public void setAppSignHeyHash(int appSignHeyHash) {
        this.appSignHeyHash = appSignHeyHash;
    }

    public int getDebugSignHeyHash() {
        return debugSignHeyHash;
    }

    public void setDebugSignHeyHash(int debugSignHeyHash) {
        this.debugSignHeyHash = debugSignHeyHash;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public RPCattachHandler getAttachHandler() {
        return attachHandler;
    }

    /**
     * 设置请求捆绑处理器
     */
    public void setAttachHandler(RPCattachHandler attachHandler) {
        this.attachHandler = attachHandler;
    }

    public List<IErrorHandler> getErrorHandlers() {
        return errorHandlers;
    }

    /**
     * Keeps the caller's list itself, so later addNetErrorHandler calls append to that same list.
     */
    public void setNetErrorHandlers(List<IErrorHandler> errorHandlers) {
        this.errorHandlers = errorHandlers;
    }

    public String getSvnVersion() {
        return svnVersion;
    }

    public void setSvnVersion(String svnVersion) {
        this.svnVersion = svnVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public AppConfig addNetErrorHandler(IErrorHandler errorHandler){
        // Creates the list on first use. Unlike the other add methods, this one does not skip
        // duplicates, so a handler added twice is stored twice.
        if(this.errorHandlers==null){
            this.errorHandlers = new ArrayList<IErrorHandler>();
        }
        this.errorHandlers.add(errorHandler);
        // Returns this so calls can be chained.
        return this;
    }

    public boolean isLogout() {
        return isLogout;
    }

    public void setLogout(boolean logout) {
        isLogout = logout;
    }
}
