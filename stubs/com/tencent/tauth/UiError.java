/* Stand-in for the Tencent QQ SDK's UiError (not served): the app uses it as a type only. */
package com.tencent.tauth;

public class UiError {
}
