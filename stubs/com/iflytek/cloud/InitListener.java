/* Stand-in for the iFlytek speech SDK's InitListener (not served): told how setting up an engine went. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
