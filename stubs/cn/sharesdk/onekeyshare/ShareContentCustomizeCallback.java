/*
 * Stand-in for ShareSDK's ShareContentCustomizeCallback (the sharing service is not served): lets
 * the app change a share's parameters for the platform it goes to.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
