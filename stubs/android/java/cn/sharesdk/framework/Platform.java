/*
 * Stand-in for ShareSDK's Platform (sign-in with QQ or WeChat). No sign-in service is reached: the account
 * that the platform's service holds is read from the shared preferences file "ShareSDK", key
 * "<platform name>.account", a JSON object with "userId" and the user's info fields. showUser answers
 * with that info (and keeps the user id as the authorization), or cancels when no account is held.
 * removeAccount drops the authorization.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final SharedPreferences mStore;
    private final PlatformDb mDb;
    private PlatformActionListener mListener;

    protected Platform(Context context) {
        mStore = context.getApplicationContext().getSharedPreferences("ShareSDK", Context.MODE_PRIVATE);
        mDb = new PlatformDb();
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * No client app is installed here, so single sign-on and web authorization are the same.
     */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * Asks the service for the user's info; the answer arrives later on the main thread.
     */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ShareSDK.isInitialized()) {
                    mListener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException("ShareSDK is not initialized"));
                    return;
                }
                String held = mStore.getString(getName() + ".account", null);
                if (held == null) {
                    mListener.onCancel(Platform.this, ACTION_USER_INFOR);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(held);
                    HashMap<String, Object> info = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        info.put(key, json.get(key));
                    }
                    mStore.edit().putString(getName() + ".userId", json.getString("userId")).commit();
                    mListener.onComplete(Platform.this, ACTION_USER_INFOR, info);
                } catch (JSONException e) {
                    mListener.onError(Platform.this, ACTION_USER_INFOR, e);
                }
            }
        });
    }

    /**
     * Whether the user has authorized this app on the platform.
     */
    public boolean isValid() {
        return mDb.getUserId() != null;
    }

    public void removeAccount() {
        mStore.edit().remove(getName() + ".userId").commit();
    }

    public PlatformDb getDb() {
        return mDb;
    }

    /**
     * The authorization that the platform keeps.
     */
    public class PlatformDb {
        public String getUserId() {
            return mStore.getString(getName() + ".userId", null);
        }
    }
}
