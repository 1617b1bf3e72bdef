/*
 * Drives the settings tab and the pages it opens through Robolectric against the test server,
 * checking shown text, started activities, toasts and the stored user preferences. Most tests sign
 * in with logIn, open the tab through settings, then click and type as a user would. They wait
 * with waitUntil for background answers before asserting. The stored user in shared preferences
 * carries the login state between pages, and stopping and restarting the server checks how pages
 * react to network failures.
 */
package com.example.lwyread;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lwyread.activity.AboutActivity;
import com.example.lwyread.activity.FavoriteActivity;
import com.example.lwyread.activity.FeedbackActivity;
import com.example.lwyread.activity.HotActivity;
import com.example.lwyread.activity.LoginActivity;
import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.activity.PersonalActivity;
import com.example.lwyread.activity.RegisterActivity;
import com.example.lwyread.bean.Favorites;
import com.example.lwyread.db.DLInfo;
import com.example.lwyread.util.SaveDBUtil;
import com.example.lwyread.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Date;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 to 20 and 22 to 25: the settings tab and the pages it opens. */
public class AccountTest extends AppTestCase {

    /**
     * Starts the app, switches the tab host to index 2, the settings tab, and lets queued work run
     * so the tab is laid out.
     */
    private MainActivity settings() {
        MainActivity main = startApp();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        return main;
    }

    /**
     * The preferences that hold the signed-in user; the tests read an Id of -1 as no one signed
     * in.
     */
    private SharedPreferences user() {
        return Global.getmIniUser(app);
    }

    @Test
    public void settingsTabOpensEachPageForItsUser() {
        MainActivity visitor = settings();
        assertEquals("设置", text(visitor, R.id.tv_common_title));
        assertEquals("点击登录", text(visitor, R.id.tv_setting_nameOrLogin));
        // First, as a visitor: login opens the login page, the favorites row only shows a toast,
        // and the activity row loads the ad page.
        click(visitor, R.id.rltLyt_setting_login);
        next(visitor, LoginActivity.class);
        click(visitor, R.id.rltLyt_setting_favorite);
        assertEquals("您还未登录,请您先登录", toast());
        // The favorites row started no activity while signed out.
        assertNull(shadowOf(visitor).getNextStartedActivity());
        click(visitor, R.id.rltLyt_setting_activity);
        HotActivity hot = next(visitor, HotActivity.class);
        assertEquals(serverBase() + "MinLanApp/ad/meAd", shadowOf((WebView) hot.findViewById(R.id.wv_hot_activity)).getLastLoadedUrl());

        // After signing in, the same rows name the user and lead to the personal, favorites and
        // feedback pages.
        logIn("xiaoming", "password1");
        MainActivity main = settings();
        assertEquals("小明", text(main, R.id.tv_setting_nameOrLogin));
        assertEquals("我的单词本", text(main, R.id.tv_setting_favorite));
        click(main, R.id.rltLyt_setting_login);
        next(main, PersonalActivity.class);
        click(main, R.id.rltLyt_setting_favorite);
        next(main, FavoriteActivity.class);
        click(main, R.id.rltLyt_setting_feedback);
        // Feedback receives the signed-in id 1 as the mid extra; -1 would mean the extra is
        // missing.
        assertEquals(1, next(main, FeedbackActivity.class).getIntent().getIntExtra("mid", -1));
    }

    /** the one view that shows the text */
    private static TextView shown(View root, String text) {
        // Fails unless exactly one view under root shows the text, so a duplicated label is caught
        // as well as a missing one.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return (TextView) found.get(0);
    }

    /**
     * Native graphics mode lays text out for real, so getLineCount reflects actual wrapping.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logInChecksThePasswordStoresTheUserAndNamesThemInSettings() {
        MainActivity main = settings();
        click(main, R.id.rltLyt_setting_login);
        LoginActivity login = next(main, LoginActivity.class);
        // the third-party labels show whole, on one line each
        assertEquals(1, shown(login.getWindow().getDecorView(), "微信登录").getLineCount());
        type(login, R.id.edtTxt_login_username, "xiaoming");
        // A five-character password is refused on the field itself before any request, so no toast
        // appears.
        type(login, R.id.edtTxt_login_passwd, "12345");
        click(login, R.id.btn_login_login);
        assertEquals("密码6～20位", String.valueOf(((android.widget.EditText) login.findViewById(R.id.edtTxt_login_passwd)).getError()));
        assertNull(toast());

        type(login, R.id.edtTxt_login_passwd, "password2");
        click(login, R.id.btn_login_login);
        // A wrong password reaches the server, whose refusal is shown with a server: prefix, and
        // nothing is stored.
        waitUntil("the refusal", () -> "server: 用户名或密码错误".equals(toast()));
        assertEquals(-1, user().getInt("Id", -1));

        type(login, R.id.edtTxt_login_passwd, "password1");
        click(login, R.id.btn_login_login);
        // A correct login closes the page and stores the id, the address and the global hc value.
        waitUntil("the login", login::isFinishing);
        assertEquals("登陆成功", toast());
        assertEquals(1, user().getInt("Id", -1));
        assertEquals("云南大学", user().getString("Address", null));
        assertNotNull(Global.hc);
        // Handing the login's result back to the main page makes the settings row show the user's
        // name.
        returnResult(login, main);
        assertEquals("小明", text(main, R.id.tv_setting_nameOrLogin));

        // A fresh login page still links to registration.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.tv_login_register);
        next(again, RegisterActivity.class);
    }

    /**
     * Stores a JSON account under the platform's key in the ShareSDK preferences before a
     * third-party sign-in.
     */
    private void holdAccount(String platform, String json) {
        app.getSharedPreferences("ShareSDK", Context.MODE_PRIVATE).edit().putString(platform + ".account", json).commit();
    }

    /**
     * Builds a new login page, clears earlier toasts, taps the given button and waits until the
     * page closes or a toast appears, so both success and failure end the wait.
     */
    private LoginActivity signIn(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        org.robolectric.shadows.ShadowToast.reset();
        click(login, button);
        waitUntil("the sign-in", () -> login.isFinishing() || toast() != null);
        return login;
    }

    @Test
    public void qqAndWechatSignInThroughTheStandInAndTheServersThirdPartyLogin() {
        // With no account held, the first sign-in is cancelled.
        signIn(R.id.btn_login_qq);
        assertEquals("QQauthorize canceled!", toast());

        holdAccount(QQ.NAME, "{\"userId\":\"qq-1001\",\"gender\":\"男\",\"nickname\":\"阿福\",\"city\":\"昆明\"}");
        assertTrue(signIn(R.id.btn_login_qq).isFinishing());
        assertEquals("阿福", user().getString("Name", null));
        // The held gender 男 is stored as Sex 1, and the second account's sex 0 is kept as 0.
        assertEquals("1", user().getString("Sex", null));
        int qqUser = user().getInt("Id", -1);
        // The third-party user gets a new id greater than 2.
        assertTrue(qqUser > 2);
        assertTrue(new QQ(app).isValid());

        holdAccount(Wechat.NAME, "{\"userId\":\"o-2002\",\"unionid\":\"wx-2002\",\"sex\":\"0\",\"nickname\":\"小兰\",\"city\":\"万象\"}");
        assertTrue(signIn(R.id.btn_login_wechat).isFinishing());
        assertEquals("小兰", user().getString("Name", null));
        assertEquals("0", user().getString("Sex", null));

        // Signing in with the first account again returns the same id instead of making another
        // user.
        signIn(R.id.btn_login_qq);
        assertEquals(qqUser, user().getInt("Id", -1));

        // a user without a login name does not stop a password login from being checked
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtTxt_login_username, "xiaoming");
        type(login, R.id.edtTxt_login_passwd, "password2");
        click(login, R.id.btn_login_login);
        waitUntil("the refusal", () -> "server: 用户名或密码错误".equals(toast()));
    }

    @Test
    public void registerChecksTheFormAndStoresTheNewUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        // An empty form is refused locally before any request.
        click(register, R.id.btn_reg_commit);
        assertEquals("个人信息不完整！", toast());

        type(register, R.id.edtTxt_reg_nickname, "阿强");
        type(register, R.id.edtTxt_reg_loginName, "xiaoming");
        type(register, R.id.edtTxt_reg_sex, "男");
        type(register, R.id.edtTxt_reg_belongAddress, "大理");
        type(register, R.id.edtTxt_reg_curAddress, "昆明");
        type(register, R.id.edtTxt_reg_passwd, "short");
        type(register, R.id.edtTxt_reg_passwdRepeat, "short");
        // Checks run in order: a complete form, then password length, then a matching repeat, and
        // only then the server, which refuses a login name already taken.
        click(register, R.id.btn_reg_commit);
        assertEquals("密码太短,8个字符以上~", toast());
        type(register, R.id.edtTxt_reg_passwd, "password9");
        click(register, R.id.btn_reg_commit);
        assertEquals("密码不一致", toast());
        type(register, R.id.edtTxt_reg_passwdRepeat, "password9");
        click(register, R.id.btn_reg_commit);
        waitUntil("the refusal", () -> "用户名已存在".equals(toast()));

        type(register, R.id.edtTxt_reg_loginName, "aqiang");
        click(register, R.id.btn_reg_commit);
        waitUntil("the new user", register::isFinishing);
        // The new account gets id 3 and becomes the signed-in user, stored under its login name.
        assertEquals(3, user().getInt("Id", -1));
        assertEquals("aqiang", user().getString("Name", null));
        // The register result closes the login page and passes the name on to its caller.
        returnResult(register, login);
        assertTrue(login.isFinishing());
        assertEquals("aqiang", shadowOf(login).getResultIntent().getStringExtra("name"));

        // The new account's password works for a later login.
        logIn("aqiang", "password9");
        assertEquals(3, user().getInt("Id", -1));
    }

    /**
     * Finds a dialog fragment that the personal page showed under the given tag.
     */
    private static DialogFragment dialog(PersonalActivity personal, String tag) {
        return (DialogFragment) personal.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Sets text directly on a field inside the dialog's view.
     */
    private static void type(DialogFragment dialog, int id, String text) {
        ((android.widget.EditText) dialog.getView().findViewById(id)).setText(text);
    }

    @Test
    public void personalPageShowsTheServersInfoChangesAddressAndPasswordAndLogsOut() {
        logIn("xiaoming", "password1");
        // what this device stored is out of date; the page shows the server's info
        user().edit().putString("Sex", "0").putString("City", "大理").putString("Address", "大理古城").commit();
        MainActivity main = settings();
        click(main, R.id.rltLyt_setting_login);
        PersonalActivity personal = next(main, PersonalActivity.class);
        // Once the server answers, the page shows the server's values in place of the stale ones
        // stored on the device.
        waitUntil("the server's info", () -> text(personal, R.id.tv_personal_curAddress).equals("云南大学"));
        assertEquals("男", text(personal, R.id.tv_personal_sex));
        assertEquals("昆明", text(personal, R.id.tv_personal_belongAddress));
        // the page hides the common title and shows the Toolbar's own
        assertTrue(shown(personal.findViewById(R.id.toolbar_common_tools), "个人").getWidth() > 0);

        click(personal, R.id.tv_personal_curAddress);
        DialogFragment address = dialog(personal, "modifyAddress");
        type(address, R.id.edtTxt_modifyAddr_new, "昆明市五华区");
        // The new address is saved locally after the server accepts it.
        click(address.getView().findViewById(R.id.btn_modifyAddr_commit));
        waitUntil("the change", () -> "修改成功".equals(toast()));
        assertEquals("昆明市五华区", user().getString("Address", null));

        click(personal, R.id.tv_personal_password);
        DialogFragment password = dialog(personal, "modifyPWD");
        View commit = password.getView().findViewById(R.id.btn_modifyPwd_commit);
        // An empty password dialog gets a playful refusal; then a short, a mismatched and a wrong
        // old password are each refused in turn.
        click(commit);
        assertEquals("亲,不要调皮呦~", toast());
        type(password, R.id.edtTxt_modifyPwd_old, "password1");
        type(password, R.id.edtTxt_modifyPwd_new, "new123");
        type(password, R.id.edtTxt_modifyPwd_newRepeat, "new123");
        click(commit);
        assertEquals("密码需要大于8个字符呦~", toast());
        type(password, R.id.edtTxt_modifyPwd_new, "newpassword");
        click(commit);
        assertEquals("两次输入新密码不一致!", toast());
        type(password, R.id.edtTxt_modifyPwd_newRepeat, "newpassword");
        type(password, R.id.edtTxt_modifyPwd_old, "password0");
        click(commit);
        waitUntil("the refusal", () -> "原密码错误".equals(toast()));
        type(password, R.id.edtTxt_modifyPwd_old, "password1");
        click(commit);
        waitUntil("the change", () -> "修改成功!".equals(toast()));
        // A successful change dismisses the dialog.
        assertFalse(password.isAdded());

        // Stores a third-party user id so the test can check that logging out removes that account
        // as well.
        app.getSharedPreferences("ShareSDK", Context.MODE_PRIVATE).edit().putString(QQ.NAME + ".userId", "qq-1").commit();
        click(personal, R.id.btn_personal_logout);
        click(lastDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(personal.isFinishing());
        // Confirming logout ends the page and clears the stored id.
        assertEquals(-1, user().getInt("Id", -1));
        assertFalse(new QQ(app).isValid());
        returnResult(personal, main);
        assertEquals("点击登录", text(main, R.id.tv_setting_nameOrLogin));

        // Only the changed password is used from here on, and the server accepts it.
        logIn("xiaoming", "newpassword");
        assertEquals(1, user().getInt("Id", -1));
    }

    @Test
    public void personalPageWithAnExpiredLoginCloses() {
        // A stored id with a token the server rejects makes the page close itself with RESULT_OK
        // after the expiry toast.
        user().edit().putInt("Id", 1).putString("Token", "expired").commit();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        waitUntil("the server's answer", personal::isFinishing);
        assertEquals("登录已过期,请重新登录", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(personal).getResultCode());
    }

    @Test
    public void personalPageTellsOfANetworkError() throws java.io.IOException {
        logIn("xiaoming", "password1");
        // With the server stopped, the page's request fails and its toast begins with the network
        // error text.
        server.stop();
        Robolectric.buildActivity(PersonalActivity.class).setup().get();
        waitUntil("the error", () -> toast().startsWith("网络错误"));
    }

    @Test
    public void favoritesPageByPagePlayUnfavoriteAndCopy() throws java.io.IOException {
        logIn("xiaoming", "password1");
        MainActivity main = settings();
        click(main, R.id.rltLyt_setting_favorite);
        FavoriteActivity favorites = next(main, FavoriteActivity.class);
        assertEquals("我的单词本", text(favorites, R.id.tv_common_title));
        XListView list = favorites.findViewById(R.id.xlv_favorite_all);
        // The first page holds 20 items.
        waitUntil("the first page", () -> items(list) == 20);
        // a page that fails stops the loading and is asked for again the next time
        int port = serverDown();
        // The last adapter row is the footer, so clicking its view asks for the next page.
        click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        waitUntil("the failure", () -> footer(list).equals("点击加载更多"));
        serverUp(port);
        click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        // With the server back, the second page brings the total to 22.
        waitUntil("the second page", () -> items(list) == 22);
        list.setSelection(0);
        serverDown();
        // A pull of 400 from the top refreshes while the server is down, and the failure resets
        // the header hint.
        pull(list, 400);
        waitUntil("the failed refresh", () -> header(list).equals("下拉刷新"));
        serverUp(port);
        pull(list, 400);
        // A successful refresh replaces the list with the first page again, 20 items.
        waitUntil("the first page again", () -> items(list) == 20);

        // Position 1 is the first favorite, since the header takes row 0.
        View row = list.getAdapter().getView(1, null, list);
        ImageView play = row.findViewById(R.id.iv_phrase_play);
        click(play);
        idleFor(400);
        // Playing requests the phrase's audio from the server, and once it ends the icon shows the
        // play image again.
        assertEquals(serverBase() + "MinLanWeb/file_source/lao101/source/audio/a101.mp3", played.get(0));
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        click(row.findViewById(R.id.iv_phrase_copy));
        // Copying puts the phrase's Lao text on the clipboard.
        assertEquals("ສະບາຍດີ", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        ImageView star = row.findViewById(R.id.iv_phrase_favorite);
        // Unfavoriting shows a toast and turns the star off; after a refresh the page is still
        // full at 20, but a different phrase comes first.
        click(star);
        waitUntil("the unfavorite", () -> "取消收藏成功！".equals(toast()));
        assertEquals(R.drawable.ic_star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
        pull(list, 400);
        waitUntil("the list without it", () -> items(list) == 20
                && "你好吗".equals(((Favorites.Phrase) list.getAdapter().getItem(1)).getChinese()));
    }

    @Test
    public void feedbackNeedsBothFieldsAndShowsTheServersThanks() {
        logIn("xiaoming", "password1");
        MainActivity main = settings();
        click(main, R.id.rltLyt_setting_feedback);
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        // Submitting checks the contact first, then the suggestion, before anything is sent.
        click(feedback, R.id.btn_feedback_submit);
        assertEquals("请让我们知道你是谁~", toast());
        type(feedback, R.id.edtTxt_feedback_contact, "13800000001");
        click(feedback, R.id.btn_feedback_submit);
        assertEquals("亲,您真的不想说点儿什么吗?", toast());
        type(feedback, R.id.edtTxt_feedback_sugg, "希望增加更多数字的课程");
        click(feedback, R.id.btn_feedback_submit);
        waitUntil("the server's thanks", feedback::isFinishing);
        assertEquals("感谢您的反馈,我们会尽快处理!", toast());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        MainActivity main = settings();
        click(main, R.id.rltLyt_setting_about);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("关于", text(about, R.id.tv_common_title));
        assertEquals("版本 1.0", text(about, R.id.tv_about_version));
    }

    @Test
    public void shareHandsTitleTextAndLinkToTheChooser() {
        MainActivity main = settings();
        click(main, R.id.rltLyt_setting_share);
        // Sharing starts a chooser wrapping a SEND intent with the app's subject and the share
        // text followed by a link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("老挝语阅读", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.shareContent) + " http://example.com/lwyread", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cleanRecordsDeletesHistoryAndDownloadRecordsWhenConfirmed() {
        com.example.lwyread.fragment.MessageFragment.MessageItem answer = new com.example.lwyread.fragment.MessageFragment.MessageItem();
        answer.setQstType(1);
        answer.setQstCon("早上好");
        answer.setAswCon("ສະບາຍດີຕອນເຊົ້າ");
        SaveDBUtil.save(app, answer);
        // One history row and one download record are stored first; the history count is still 1
        // while the dialog is open, and confirming empties both tables.
        Global.getDbHelper(app).getDLInfoDao().insert(new DLInfo(1L, 0L, 10L, "course", "url", new Date(), "1.0"));
        MainActivity main = settings();
        click(main, R.id.rltLyt_setting_clean);
        assertEquals("删除记录?", dialogMessage());
        assertEquals(1, Global.getDbHelper(app).getHistoryDao().count());
        click(lastDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("清除完成!", toast());
        assertEquals(0, Global.getDbHelper(app).getHistoryDao().count());
        assertEquals(0, Global.getDbHelper(app).getDLInfoDao().count());
    }
}
