// Stand-in for ShareSDK's Platform (the share/sign-in SDK is not served by any registry).
// Sign-in is a service that is not rebuilt: authorize and showUser report an error to the listener.
// share hands the text and link to the host's share sheet (ACTION_SEND) and then reports complete,
// or reports the error when the host cannot take it.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import com.mob.MobSDK;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * Ignored in this stub, where no sign-in runs; in ShareSDK, passing true turns off single
     * sign-on through the platform's own app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void authorize() {
        signInUnavailable(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        signInUnavailable(ACTION_USER_INFOR);
    }

    private void signInUnavailable(int action) {
        if (listener != null) {
            listener.onError(this, action, new UnsupportedOperationException(name + " sign-in is not available"));
        }
    }

    /**
     * Only title, text and url reach the share sheet here; the image, share type and WeChat fields
     * are dropped, while ShareSDK sends them to the platform.
     */
    public void share(ShareParams params) {
        Context context = MobSDK.getContext();
        try {
            if (context == null) {
                throw new IllegalStateException("MobSDK is not initialized");
            }
            StringBuilder text = new StringBuilder();
            for (String key : new String[]{"title", "text", "url"}) {
                Object v = params.map.get(key);
                if (v != null && !v.toString().isEmpty()) {
                    text.append(text.length() > 0 ? "\n" : "").append(v);
                }
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, (String) params.map.get("title"));
            send.putExtra(Intent.EXTRA_TEXT, text.toString());
            Intent chooser = Intent.createChooser(send, name);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        // Reported as soon as the chooser starts, whether or not the user goes on to share, unlike
        // ShareSDK, which reports the outcome the platform gives back.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        final HashMap<String, Object> map = new HashMap<String, Object>();

        public void setTitle(String title) {
            map.put("title", title);
        }

        public void setText(String text) {
            map.put("text", text);
        }

        public void setUrl(String url) {
            map.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            map.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            map.put("shareType", shareType);
        }

        public void setWxMiniProgramType(int type) {
            map.put("wxMiniProgramType", type);
        }

        public void setWxPath(String path) {
            map.put("wxPath", path);
        }

        public void setWxUserName(String userName) {
            map.put("wxUserName", userName);
        }

        public void setWxWithShareTicket(boolean withTicket) {
            map.put("wxWithShareTicket", withTicket);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(map);
        }
    }
}
