// Stand-in for the Weibo SDK's WbConnectErrorMessage: why a Weibo sign-in failed (the stand-in
// sign-in does not fail).
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
