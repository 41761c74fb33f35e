/*
 * Lets a subclass activity share one title, description, picture URL and link to WeChat (chat or
 * timeline), QQ or a WeChat mini program. The subclass stores the content with setShareData, then
 * doShare opens ShareDialog, whose click callbacks set wxScene and enter the WeChat or QQ path.
 * The WeChat path creates the api lazily, may first download the picture with a Volley request,
 * stores it in bmp, and only then chooses a webpage, picture or text message. QQ results come back
 * through onActivityResult, which hands them to qqShareListener for the toasts.
 */
package com.lansano.fly.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lansano.fly.R;
import com.lansano.fly.application.ConfigKey;
import com.lansano.fly.imgselector.preview.BitmapUtils;
import com.lansano.lsn.dialog.ShareDialog;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.SystemUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public abstract class BaseShareActivity extends BaseActivity implements ShareDialog.ShareListener, ConfigKey {

	/**
	 * Width and height in pixels of the square preview built for picture messages; a non-square
	 * picture is stretched to fit.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Limit handed to BitmapUtils.getResizedBitmap for webpage thumbnails; its unit is whatever
	 * that method uses.
	 */
	private static final int MAX_SIZE = 99;

	/**
	 * Created on the first QQ share and reused after that.
	 */
	private Tencent mTencent = null;

	/**
	 * Created by initWx; every method that calls api assumes initWx has already run.
	 */
	private IWXAPI api = null;
	/**
	 * Picture downloaded by wx_loadBitmap; null means no picture, which steers the choice made in
	 * __doShareToWeixin.
	 */
	private Bitmap bmp = null;
	/**
	 * Set by the dialog callbacks just before doShareToWeixin and read by the webpage, picture and
	 * text senders; doShareMini ignores it and always uses the chat scene.
	 */
	public int wxScene = 0;

	private String shareTitle = "";// 分享标题
	private String shareDesc = "";// 分享描述
	private String sharePicUrl = "";// 分享图标
	private String shareUrl = "";// 分享网址


	/**
	 * Values are read only when a target is chosen, so calling this again before a dialog click
	 * changes what that click shares.
	 */
	public void setShareData(String shareTitle, String shareDesc, String sharePicUrl, String shareUrl) {
		this.shareTitle = shareTitle;
		this.shareDesc = shareDesc;
		this.sharePicUrl = sharePicUrl;
		this.shareUrl = shareUrl;
	}

	/***
	 * 执行分享
	 */
	public final void doShare() {
		// The dialog reports the user's choice back through this activity's ShareListener methods.
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.setOnShareListener(this);
		shareDialog.show();
	}

	@Override
	public void onFriendCircleClick() {
		wxScene = SendMessageToWX.Req.WXSceneTimeline;
		doShareToWeixin();
	}

	@Override
	public void onWechatFriendClick() {
		wxScene = SendMessageToWX.Req.WXSceneSession;
		doShareToWeixin();
	}

	@Override
	public void onQqFriendClick() {
		doQqShare();
	}

	/**
	 * Checks run in order: QQ installed, title non-empty (a title of only spaces passes, since it
	 * is not trimmed), then link non-blank; the description and picture URL are not checked.
	 */
	private void doQqShare() {
		if (!SystemUtils.checkMobileQQ(this)) {
			showToast("QQ未安装");
			return;
		}
		if (shareTitle == null || shareTitle.length() <= 0) {
			showToast("分享标题不存在");
			return;
		}
		if (shareUrl == null || shareUrl.trim().equals("")) {
			showToast("分享内容不存在");
			return;
		}
		__doshareWebpageQQ();

	}

	/**
	 * 分享到QQ
	 */
	private void __doshareWebpageQQ() {
		Bundle params = new Bundle();
		// Default type is a link card; QQ fetches the picture from the URL itself, so no local
		// download is needed here.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);// 标题
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDesc);// 摘要
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);// 内容地址
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, sharePicUrl);// 网络图标

		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		}
		// The outcome arrives later through onActivityResult, which forwards it to
		// qqShareListener.
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	/**
	 * A cancel is silent; an error or a completion each shows a toast.
	 */
	IUiListener qqShareListener = new IUiListener() {

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError e) {
			showToast("分享失败");
		}

		@Override
		public void onComplete(Object response) {
			showToast("分享成功");
		}

	};

	public void doShareToWeixin() {
		// initWx must run before wxIsInstalled, because api is still null until it does.
		initWx();
		if (!wxIsInstalled()) {// 未安装
			showToast("微信未安装");
			return;
		}
		// With no picture URL the message is sent at once; otherwise the download callbacks
		// continue the share.
		if (sharePicUrl == null || sharePicUrl.trim().equals("")) {
			__doShareToWeixin();
			return;
		} else {
			wx_loadBitmap();
		}
	}

	public void initWx() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			// The null check above means the app is registered once for each activity instance.
			api.registerApp("YOUR_WX_APP_ID");
		}
	}

	/**
	 * Needs initWx first, since api is only created there.
	 */
	public boolean wxIsInstalled() {
		return api.isWXAppInstalled();
	}

	private final void wx_loadBitmap() {
		// Width and height limits of 0 make Volley decode at full size, in RGB_565. Success and
		// failure both hide the loading dialog and continue the share; failure clears bmp, so the
		// share falls back to content that needs no picture.
		ImageRequest imageRequest = new ImageRequest(sharePicUrl, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				hideLoadingDialog();
				bmp = response;
				__doShareToWeixin();
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingDialog();
				bmp = null;
				__doShareToWeixin();
			}
		});
		executeRequest(imageRequest);
	}

	// 分享到微信，微信好友和朋友圈
	private void __doShareToWeixin() {
		// Link and title give a webpage; a link without a title gives a picture if bmp exists,
		// else a toast; no link gives a picture if bmp exists, else text if there is a title, else
		// a toast. Example: picture download failed, link empty, title "Hi" leads to a text
		// message.
		if (shareUrl != null && !shareUrl.trim().equals("")) {
			if (shareTitle != null && !shareTitle.trim().equals("")) {
				__doShareWebpageToWeixin();
			} else {
				if (bmp != null) {
					__doShareWeixinPicToWeixin();
				} else {
					showToast("分享内容不存在");
				}
			}
		} else if (bmp != null) {// 图片分享
			__doShareWeixinPicToWeixin();
		} else if (shareTitle != null && !shareTitle.trim().equals("")) {
			__doShareWeixinTextToWeixin();
		} else {
			showToast("分享内容不存在");
		}
	}

	/**
	 * The thumbnail is added only when bmp exists, shrunk by getResizedBitmap and turned into
	 * bytes.
	 */
	private void __doShareWebpageToWeixin() {
		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;// 分享的标题
		msg.description = shareDesc;
		if (bmp != null) {
			msg.thumbData = BitmapUtils.bmpToByteArray(BitmapUtils.getResizedBitmap(bmp, MAX_SIZE), true);
		}
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = wxScene;
		api.sendReq(req);
	}
	
	private void __doShareWeixinPicToWeixin() {
		//初始化一个WXImageObject对象
		WXImageObject imgObj = new WXImageObject(bmp);
		
		//初始化一个WXMediaMessage对象
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		//设置预览图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		// Recycled only after createScaledBitmap has read its pixels; recycling earlier would make
		// the scaling fail.
		bmp.recycle();
		msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = wxScene;
		api.sendReq(req);
	}

	/**
	 * The title becomes the text body, and the description is attached to the message as well.
	 */
	private void __doShareWeixinTextToWeixin() {
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareTitle;
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = shareDesc;
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = wxScene;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Gives the type followed by the current millisecond count, such as "img" plus that
		// number; a null type gives the number alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only QQ and QZone share request codes are forwarded; any other code reaches only super.
		if (requestCode == Constants.REQUEST_QQ_SHARE || requestCode == Constants.REQUEST_QZONE_SHARE) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
	}

	/**
	 * 分享小程序
	 * 
	 * @param miniPath
	 *            小程序path路径
	 */
	public final void shareMiniProgram(String miniPath) {
		initWx();
		if (!api.isWXAppInstalled()) {
			showToast("未安装微信");
			return;
		}
		// The link picture is downloaded even when its URL is blank. A null response and a failed
		// request both fall back to the app icon, so doShareMini always receives a bitmap from
		// this request.
		ImageRequest imageRequest = new ImageRequest(sharePicUrl, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				if (response != null) {
					doShareMini(miniPath, response);
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
					doShareMini(miniPath, bitmap);
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
				doShareMini(miniPath, bitmap);
			}
		});
		executeRequest(imageRequest, false);
	}

	/**
	 * Uses a fixed web page URL, the release mini program type and a fixed mini program id; the
	 * thumbnail is resized with a limit of 128.
	 */
	private void doShareMini(String miniPath, Bitmap bitmap) {
		WXMiniProgramObject miniProgram = new WXMiniProgramObject();
		miniProgram.webpageUrl = "http://www.share-site.example";
		miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
		miniProgram.userName = "YOUR_MINI_PROGRAM_ID";// 小程序原始id
		miniProgram.path = miniPath;// 小程序页面路径
		WXMediaMessage wxMediaMessage = new WXMediaMessage(miniProgram);
		wxMediaMessage.title = shareTitle;// 小程序消息title
		wxMediaMessage.description = shareDesc;// 小程序消息desc
		if (bitmap != null) {
			Bitmap resizeBitmap = BitmapUtils.getResizedBitmap(bitmap, 128);
			wxMediaMessage.thumbData = BitmapUtils.bmpToByteArray(resizeBitmap, true);// 小程序消息封面图片
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = wxMediaMessage;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

}
