/*
 * Shares web pages and images to WeChat through a lazily created single instance that owns the
 * registered IWXAPI. Each public share method picks a scene, either chat session or timeline, and
 * builds a WXMediaMessage. Every attached thumbnail goes through compressBitmap, which halves the
 * image until its PNG bytes fit 32 KB. Image shares also keep their transaction id in
 * ShareManager, and every share method returns whether sendReq accepted the request.
 */
package gz.calrovia.lsecg.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.calrovia.logger.Logger;
import com.calrovia.component.usermanager.wechat.WeChatConfig;
import com.calrovia.foundation.AppContext;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import gz.calrovia.lsecg.logic.share.manager.ShareManager;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 */
public class WeChatShare {

    private static final String logTag = "am";

    private static WeChatShare instance;

    private IWXAPI wxApi;
    private boolean registered = false;

    public IWXAPI getWxApi() {
        return wxApi;
    }

    private WeChatShare() {
        wxApi = WeChatConfig.createApi(AppContext.getApplication());
        // Registration with the configured app id happens once, when the singleton is first
        // created, and its result is kept in registered.
        registered = wxApi.registerApp(WeChatConfig.getAppId(AppContext.getApplication()));
    }

    /**
     * The class-level lock stops concurrent first callers from constructing the API more than
     * once.
     */
    public static WeChatShare getInstance() {
        if (instance == null) {
            synchronized (WeChatShare.class) {
                if (instance == null) {
                    instance = new WeChatShare();
                }
            }
        }

        return instance;
    }

    public boolean isWeChatInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public boolean shareWebpageToTimeline(String title, String desc, String url, Bitmap thumb) {
        return sendWebpage(title, desc, url, thumb, false);
    }

    public boolean shareWebpage(String title, String desc, String url, Bitmap thumb) {
        return sendWebpage(title, desc, url, thumb, true);
    }

    private boolean sendWebpage(String title, String desc, String url, Bitmap thumb, boolean toSession) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        if (thumb != null) {
            // The scaled size equals the source size; the thumbnail bytes come from
            // compressBitmap, which shrinks the image as needed.
            Bitmap thumbnail = Bitmap.createScaledBitmap(thumb, thumb.getWidth(), thumb.getHeight(), true);
            msg.thumbData = compressBitmap(thumbnail, false);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for web page shares.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        if (toSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        return wxApi.sendReq(req);
    }

    public boolean shareImage(String title, String desc, Bitmap image) {
        return sendImage(title, desc, image, true);
    }

    public boolean shareImageToTimeline(String title, String desc, Bitmap image) {
        return sendImage(title, desc, image, false);
    }

    private boolean sendImage(String title, String desc, Bitmap image, boolean toSession) {

        if(image == null){
            return false;
        }

        int w=image.getWidth();
        int h=image.getHeight();
        // Only on the "Le+X625" model are images taller than 3000 pixels rescaled to 2950 pixels
        // high, with the width kept in proportion. For example, a 1080x5900 image gives a ratio of
        // 2.0 and becomes 540x2950.
        if(image.getHeight()>3000) {
            if(AppContext.getModel().equals("Le+X625")){ // 该机型下将过高的图片缩放到2950像素高
                float window = (float) image.getHeight() / 2950;
                image = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / window), 2950, true);
            }
        }

        WXImageObject imageObject = new WXImageObject(image);
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = desc;
        msg.mediaObject = imageObject;

        // The thumbnail starts from the full image and is halved by compressBitmap until it fits
        // 32 KB, while the full image travels in the WXImageObject.
        Bitmap thumbnail = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), true);
        msg.thumbData = compressBitmap(thumbnail, false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A transaction already held by ShareManager is reused; otherwise a timestamp is used.
        if (TextUtils.isEmpty(ShareManager.getTransaction())) {
            req.transaction = String.valueOf(System.currentTimeMillis());
        } else {
            req.transaction = ShareManager.getTransaction();
        }
        req.message = msg;

        // The suffix records the scene: "_USER" for a chat session and "_FRIEND" for the timeline.
        // The suffixed id is then stored back in ShareManager.
        if (toSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.transaction += "_USER";
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            req.transaction += "_FRIEND";
        }
        ShareManager.setTransaction(req.transaction);

        return wxApi.sendReq(req);
    }

    public byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 has no effect, and the size can only be reduced by
        // shrinking the dimensions.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] bitmapData = byteArrayOutputStream.toByteArray();

        Logger.d(logTag, "bitmap size: " + (bitmapData.length / 1024f));
        Bitmap scaled = bitmap;
        // Each pass halves both sides with integer division, cutting the pixel count to about a
        // quarter. An 800x800 bitmap whose PNG is 90 KB is retried at 400x400, then 200x200, until
        // the data is 32 KB or less.
        while (bitmapData.length / 1024f > 32) {
            byteArrayOutputStream.reset();
            scaled = Bitmap.createScaledBitmap(scaled, scaled.getWidth() / 2, scaled.getHeight() / 2, true);
            scaled.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            bitmapData = byteArrayOutputStream.toByteArray();
            Logger.d(logTag, "bitmap size: " + (bitmapData.length / 1024f));
        }

        // Recycling applies to the bitmap passed in and happens after all encoding is done.
        if (needRecycle) {
            bitmap.recycle();
        }

        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapData;
    }
}
