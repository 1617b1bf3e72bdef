/*
 * Stand-in for ShareSDK's one-key share menu: hands the title, text and link to Android's own share
 * chooser. The image, comment and site, which only ShareSDK's own platforms use, are not passed on.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mUrl;

    /**
     * The chooser signs in nowhere, so there is no single sign-on to turn off.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, mText + " " + (mUrl != null ? mUrl : mTitleUrl));
        Intent chooser = Intent.createChooser(send, mTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
