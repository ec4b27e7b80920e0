/* Stand-in for the WeChat SDK: the app declares a field of this type and never calls it. */
package com.tencent.mm.sdk.openapi;

/**
 * Declares no methods, unlike the WeChat SDK's IWXAPI, which declares registerApp and sendReq
 * among others.
 */
public interface IWXAPI {
}
