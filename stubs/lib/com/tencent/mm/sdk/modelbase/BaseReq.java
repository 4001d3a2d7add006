/*
 * Stand-in for the old WeChat SDK's BaseReq (billing: not served, not rebuilt).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
