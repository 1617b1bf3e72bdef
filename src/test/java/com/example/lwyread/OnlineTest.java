/*
 * Drives the online-translation screens through Robolectric against a running server, using
 * helpers inherited from AppTestCase such as startApp, logIn, click, type, waitUntil, next and
 * returnResult. Most tests call logIn before startApp, so MainActivity begins signed in. They then
 * act through clicks, typed text and raw touch events, and check views, toasts, dialogs, the local
 * history table and the server's own replies. Work that finishes later is awaited with waitUntil
 * on a named condition. The recording test is the exception: it spends real and clock time. The
 * history and recording tests read the inherited played list of media paths.
 */
package com.example.lwyread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.activity.OnlineMenuActivity;
import com.example.lwyread.activity.PayActivity;
import com.example.lwyread.activity.TranslateActivity;
import com.example.lwyread.activity.UntranslatedActivity;
import com.example.lwyread.fragment.HistoryVoiceFragment;
import com.example.lwyread.fragment.MessageFragment;
import com.example.lwyread.util.SaveDBUtil;
import com.example.lwyread.view.ClearableEditText;
import com.example.lwyread.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 to 15 and 21: the online tab, history, messages, push, recharge and translating. */
public class OnlineTest extends AppTestCase {

    /**
     * Dispatches one raw MotionEvent at (x, 5), stamped with the current uptime as both down and
     * event time. Callers send ACTION_DOWN and then ACTION_UP to make a full gesture. This is used
     * where the position matters, as at a field's right edge, or where press and release are
     * separate steps, as with the hold-to-record button.
     */
    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
    }

    @Test
    public void onlineTabNeedsLoginTogglesClearsAndHoldsThePaidTimeCheck() {
        // A visitor with no login only gets the toast, and the language pair stays on its starting
        // value.
        MainActivity visitor = startApp();
        click(visitor, R.id.btn_online_mode);
        assertEquals("请先登录！", toast());
        assertEquals("中文--老挝", text(visitor, R.id.btn_online_mode));

        // A fresh MainActivity is started after logIn so that it begins in the signed-in state.
        logIn("xiaoming", "password1");
        MainActivity main = startApp();
        // The default -1 means nothing is written yet. The test waits until the app has stored 0,
        // so the actions below meet the purchase check instead of racing the lookup.
        waitUntil("the paid time", () -> Global.getmIniUser(app).getLong("TransDate", -1) == 0);
        // Each click swaps between the Lao and Dai pairs, so two clicks bring back the starting
        // pair.
        click(main, R.id.btn_online_mode);
        assertEquals("中文--傣语", text(main, R.id.btn_online_mode));
        click(main, R.id.btn_online_mode);
        assertEquals("中文--老挝", text(main, R.id.btn_online_mode));

        type(main, R.id.edtTxt_online_source, "你好");
        type(main, R.id.edtTxt_online_result, "ສະບາຍດີ");
        // One clear empties both fields and also hides the clear icon itself.
        click(main, R.id.iv_online_clear);
        assertEquals("", text(main, R.id.edtTxt_online_source));
        assertEquals("", text(main, R.id.edtTxt_online_result));
        assertEquals(View.GONE, main.findViewById(R.id.iv_online_clear).getVisibility());

        ClearableEditText source = main.findViewById(R.id.edtTxt_online_source);
        source.setText("谢谢");
        // The human-translation button is forced visible first so the check below can show that
        // clearing the field hides it again.
        main.findViewById(R.id.btn_online_human).setVisibility(View.VISIBLE);
        // A press and release two pixels in from the right edge clear the field, as the assertions
        // show.
        touch(source, MotionEvent.ACTION_DOWN, source.getWidth() - 2);
        touch(source, MotionEvent.ACTION_UP, source.getWidth() - 2);
        assertEquals("", source.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_online_human).getVisibility());

        // With TransDate at 0, recording, photo and translate each open the same purchase dialog.
        // It is dismissed each time so the next click opens its own, and the source text is set
        // again before every pass.
        for (int id : new int[]{R.id.iv_online_record, R.id.iv_online_takePhoto, R.id.btn_online_trans}) {
            source.setText("谢谢");
            click(main, id);
            AlertDialog buy = lastDialog();
            assertEquals("购买权限？", shadowOf(buy).getTitle().toString());
            buy.dismiss();
        }
        // Confirming the dialog this time leads on to PayActivity.
        click(main, R.id.btn_online_trans);
        click(lastDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        next(main, PayActivity.class);
    }

    @Test
    public void rechargeListsThePricesAndShowsTheUnpaidAnswer() {
        logIn("xiaoming", "password1");
        MainActivity main = startApp();
        // tv_common_sth on the online tab opens the recharge screen.
        click(main, R.id.tv_common_sth);
        PayActivity pay = next(main, PayActivity.class);
        assertTrue(text(pay, R.id.tv_pay_due).startsWith("您的到期时间:"));
        LinearLayout container = pay.findViewById(R.id.lnrLyt_pay_modeContainer);
        // The prices come from the server later and are built into a single RadioGroup inside the
        // container.
        waitUntil("the price list", () -> container.getChildCount() == 1);
        RadioGroup prices = (RadioGroup) container.getChildAt(0);
        // Three options come back, the second reading 3 months for 80 yuan, and the first is
        // preselected.
        assertEquals(3, prices.getChildCount());
        assertEquals("3个月/80元", ((RadioButton) prices.getChildAt(1)).getText().toString());
        assertTrue(((RadioButton) prices.getChildAt(0)).isChecked());

        ((RadioButton) prices.getChildAt(2)).setChecked(true);
        // Commit offers a channel list, and item 1 is picked. The inherited pay helper then
        // completes the round trip through the payment screen.
        click(pay, R.id.btn_pay_commit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pay(pay);
        // PaymentActivity answers every charge with "fail" and this error_msg, so the dialog shows
        // it and TransDate stays 0: no time is added.
        assertEquals("出错:支付服务不可用", dialogMessage());
        assertEquals(0, Global.getmIniUser(app).getLong("TransDate", -1));
    }

    /**
     * Builds a MessageItem ready for SaveDBUtil.save. In the history test, types 1, 2 and 3 put
     * one row each on the text, image and recording pages.
     */
    private static History history(int type, String source, String target, int aswType) {
        return new History(type, source, target, aswType);
    }

    /** an answer opened earlier, as the messages screen stores it */
    private static final class History {
        final MessageFragment.MessageItem item = new MessageFragment.MessageItem();

        History(int type, String source, String target, int aswType) {
            item.setQstType(type);
            item.setQstCon(source);
            item.setAswCon(target);
            item.setAswType(aswType);
        }
    }

    /**
     * tv_common_sth_left opens OnlineMenuActivity. The title check confirms it opened on the
     * history page, not on messages.
     */
    private OnlineMenuActivity openHistory(MainActivity main) {
        click(main, R.id.tv_common_sth_left);
        OnlineMenuActivity menu = next(main, OnlineMenuActivity.class);
        assertEquals("历史记录", text(menu, R.id.tv_common_title));
        return menu;
    }

    @Test
    public void historyShowsStoredAnswersByTypeAndAPickShowsInTheOnlineTab() {
        // Rows are saved before the app starts, so the history screen finds them when it first
        // loads.
        SaveDBUtil.save(app, history(1, "早上好", "ສະບາຍດີຕອນເຊົ້າ", 0).item);
        SaveDBUtil.save(app, history(2, "upload/q5.jpg", "出口", 0).item);
        SaveDBUtil.save(app, history(3, "upload/q6.wav", "/video/a6.wav", 1).item);
        logIn("xiaoming", "password1");
        MainActivity main = startApp();

        OnlineMenuActivity menu = openHistory(main);
        ViewPager pager = menu.findViewById(R.id.vp_FindFragment_pager);
        assertEquals("录音", pager.getAdapter().getPageTitle(2));
        ListView texts = menu.findViewById(R.id.lv_history_txt);
        // The text and image pages each show only the row of their own type.
        assertEquals(1, texts.getAdapter().getCount());
        GridView images = menu.findViewById(R.id.gv_history_img);
        assertEquals(1, images.getAdapter().getCount());
        // Picking a row finishes the menu with a result. returnResult hands it back to
        // MainActivity, which fills both online fields.
        texts.performItemClick(null, 0, 0);
        assertTrue(menu.isFinishing());
        returnResult(menu, main);
        assertEquals("早上好", text(main, R.id.edtTxt_online_source));
        assertEquals("ສະບາຍດີຕອນເຊົ້າ", text(main, R.id.edtTxt_online_result));

        // The menu is opened again because the first one has finished.
        menu = openHistory(main);
        pager = menu.findViewById(R.id.vp_FindFragment_pager);
        // The recording page reuses the id lv_history_txt, so its list is looked up inside its own
        // fragment. A findViewById on the activity could return the text page's list instead.
        pager.setCurrentItem(2);
        // Lets the pager attach the page fragment before the lookup.
        idle();
        Fragment voice = null;
        // The pager's page fragments live in the child manager of the fragment in
        // frmLyt_menuOnline_container.
        for (Fragment f : menu.getSupportFragmentManager().findFragmentById(R.id.frmLyt_menuOnline_container)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof HistoryVoiceFragment) voice = f;
        }
        ListView voices = voice.getView().findViewById(R.id.lv_history_txt);
        assertEquals(1, voices.getAdapter().getCount());
        voices.performItemClick(null, 0, 0);
        returnResult(menu, main);
        // A recording row switches the online tab to its play-only layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lnrlyt_online_justPlay).getVisibility());
        click(main, R.id.iv_online_justPlay);
        click(main, R.id.iv_online_resultVoice);
        // Both paths are joined to serverBase() + "media/". The answer path already starts with a
        // slash, so its URL carries "media//video/a6.wav", and that is exactly what the app
        // requests.
        assertEquals(Arrays.asList(serverBase() + "media/upload/q6.wav", serverBase() + "media//video/a6.wav"), played);
    }

    @Test
    public void messagesShowUnreadAnswersAndOpeningOneStoresItAndLowersTheBadge() {
        logIn("xiaoming", "password1");
        MainActivity main = startApp();
        // The badge shows only once the server's unread count arrives; here it is 1.
        waitUntil("the unread count", () -> main.findViewById(R.id.tv_common_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.tv_common_count));

        // iv_common_sth opens the same menu activity, this time on its messages page.
        click(main, R.id.iv_common_sth);
        OnlineMenuActivity menu = next(main, OnlineMenuActivity.class);
        assertEquals("未读消息", text(menu, R.id.tv_common_title));
        waitUntil("the unread answers", () -> messages(menu).getAdapter() != null && messages(menu).getAdapter().getCount() == 1);
        // the fragment's view is made again, as when it comes back from the back stack: the list shows once more
        Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.frmLyt_menuOnline_container);
        // commitNow runs each step at once, so the view is destroyed and rebuilt before the list
        // is looked up again.
        menu.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        menu.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        // The list is fetched after reattaching because the old ListView belonged to the destroyed
        // view.
        ListView messages = messages(menu);
        waitUntil("the unread answers again", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);
        assertEquals("火车站在哪里", ((MessageFragment.MessageItem) messages.getAdapter().getItem(0)).getMsg());
        // The menu does not finish at once after the pick, so the test waits for isFinishing
        // instead of asserting it.
        messages.performItemClick(null, 0, 0);
        waitUntil("the answer", menu::isFinishing);
        returnResult(menu, main);

        // Back in MainActivity, the badge is hidden because the count has dropped to zero.
        assertEquals(View.GONE, main.findViewById(R.id.tv_common_count).getVisibility());
        assertEquals("火车站在哪里", text(main, R.id.edtTxt_online_source));
        assertEquals("ສະຖານີລົດໄຟຢູ່ໃສ", text(main, R.id.edtTxt_online_result));
        // The opened answer is kept locally as a History row with question type 1 and the Lao
        // answer as its target.
        com.example.lwyread.db.History stored = Global.getDbHelper(app).getHistoryDao().loadAll().get(0);
        assertEquals(1, stored.getQstType());
        assertEquals("ສະຖານີລົດໄຟຢູ່ໃສ", stored.getTarget());
    }

    private static ListView messages(OnlineMenuActivity menu) {
        return menu.findViewById(R.id.lv_msg_all);
    }

    @Test
    public void pushedAnswerRaisesTheBadge() throws Exception {
        logIn("xiaoming", "password1");
        MainActivity main = startApp();
        waitUntil("the unread count", () -> "1".equals(text(main, R.id.tv_common_count)));
        // An answer posted before the app's push connection is open would reach nobody, so the
        // test waits for the server to report one client.
        waitUntil("the push client", () -> server.pushClients(1) == 1);
        // a translator answers from another device; the server pushes to this one
        assertTrue(post("cs/answer", "id=1&userId=2&userName=a&aswType=0&answer=ok").contains("\"code\":0"));
        // The pushed answer raises the badge from 1 to 2 and shows a toast.
        waitUntil("the pushed answer", () -> "2".equals(text(main, R.id.tv_common_count)));
        assertEquals("你有新的翻译回答", toast());
    }

    @Test
    public void pushedQuestionReloadsTheTranslatorsList() throws Exception {
        logIn("fanyi01", "translate1");
        // UntranslatedActivity is built directly here, not reached through the settings tab as
        // openQuestion does.
        UntranslatedActivity list = org.robolectric.Robolectric.buildActivity(UntranslatedActivity.class).setup().get();
        XListView waiting = list.findViewById(R.id.xlv_untrans_all);
        waitUntil("the waiting questions", () -> items(waiting) == 1);
        // the server refuses the list to a login that is not a translator's: the refresh stops
        Global.getmIniUser(app).edit().putInt("Id", 1).commit();
        pull(waiting, 400);
        waitUntil("the refusal", () -> "只有翻译员可以查看".equals(toast()));
        // After the refusal, the header is back to its idle pull-to-refresh text, so the refresh
        // did not stay stuck.
        assertEquals("下拉刷新", header(waiting));
        // Restoring Id 2 lets the next pull succeed.
        Global.getmIniUser(app).edit().putInt("Id", 2).commit();
        pull(waiting, 400);
        waitUntil("the list again", () -> items(waiting) == 1);
        // another translator answers it, so the list here is out of date until a push reloads it
        post("cs/answer", "id=1&userId=2&userName=a&aswType=0&answer=ok");
        // the server pushes code 3 when a learner with paid time asks; no user here has any, so the
        // pushed line is handed to the push handler directly
        Global.handler.obtainMessage(0, "{\"code\":3}").sendToTarget();
        // The reload finds no waiting question, so the count falls from 1 to 0.
        waitUntil("the reloaded list", () -> items(waiting) == 0);
        assertEquals("有客户提出新的问题", toast());
    }

    /**
     * Shared by both translator tests. It signs in as the translator, opens the untranslated list
     * from settings (tab 2), checks paging and opens the single waiting question.
     */
    private TranslateActivity openQuestion() {
        logIn("fanyi01", "translate1");
        MainActivity main = startApp();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        assertEquals("未翻译列表", text(main, R.id.tv_setting_favorite));
        click(main, R.id.rltLyt_setting_favorite);
        UntranslatedActivity list = next(main, UntranslatedActivity.class);
        XListView waiting = list.findViewById(R.id.xlv_untrans_all);
        waitUntil("the waiting questions", () -> items(waiting) == 1);
        // Clicking the view at this position asks for the next page. The wait then checks that the
        // list still holds one item, so paging adds no duplicate.
        click(waiting.getAdapter().getView(waiting.getFooterViewsCount() + 1, null, waiting));
        waitUntil("the next page", () -> items(waiting) == 1);
        // Position 1 is clicked because position 0 is taken by the list's header view.
        waiting.performItemClick(null, 1, 1);
        TranslateActivity translate = next(list, TranslateActivity.class);
        assertEquals("早上好怎么说", text(translate, R.id.tv_trans_txt));
        return translate;
    }

    /**
     * Logs in as the asker directly on the server and cuts the token out of the reply by text. The
     * token starts 9 characters after the index of "token":", which is that marker's length, and
     * ends where ","sex" begins. It then asks for user 1's unread answers.
     */
    private String unreadOfTheAsker() throws Exception {
        String login = post("user/login", "name=xiaoming&key=password1&deviceid=x");
        String token = login.substring(login.indexOf("\"token\":\"") + 9, login.indexOf("\",\"sex\""));
        return post("question/unread", "id=1&token=" + token);
    }

    @Test
    public void translatorAnswersAWaitingQuestionByText() throws Exception {
        TranslateActivity translate = openQuestion();
        // nothing typed and nothing recorded: nothing is sent
        click(translate, R.id.btn_trans_commit);
        assertEquals("请先翻译", toast());
        type(translate, R.id.edtTxt_trans_txt, "ສະບາຍດີຕອນເຊົ້າ");
        click(translate, R.id.btn_trans_commit);
        // The success dialog appears only after the server replies, hence the wait.
        waitUntil("the server's answer", () -> lastDialog() != null && "翻译提交成功！".equals(dialogMessage()));
        click(lastDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(translate.isFinishing());
        // The asker's unread list now holds question 1 with answer type 0, a text answer.
        assertTrue(unreadOfTheAsker().contains("\"id\":1,\"qstType\":0,\"qstCon\":\"早上好怎么说\",\"aswType\":0"));
    }

    @Test
    public void translatorAnswersByARecordingThatCanBePlayedBack() throws Exception {
        // Each read sleeps 20 ms so the recording spends real time. It writes 12000 as a
        // little-endian 16-bit sample at the start of the buffer and leaves the rest of the buffer
        // as it was. A return of 0 on interrupt ends the reading.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                ByteBuffer.wrap(audioData, offsetInBytes, sizeInBytes).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 12000);
                return sizeInBytes;
            }
        });
        TranslateActivity translate = openQuestion();
        Button record = translate.findViewById(R.id.btn_trans_sound);
        touch(record, MotionEvent.ACTION_DOWN, 5);
        // While held, the button shows the release prompt.
        assertEquals("松开结束", record.getText().toString());
        // Thread.sleep gives the recording thread real time to read samples. SystemClock.sleep
        // then advances Robolectric's clock by 2000 ms, which yields the 2" length checked below.
        Thread.sleep(200);
        SystemClock.sleep(2000);
        touch(record, MotionEvent.ACTION_UP, 5);
        assertEquals(View.VISIBLE, translate.findViewById(R.id.rltLyt_trans_voice).getVisibility());
        assertEquals("2\"", text(translate, R.id.tv_trans_long));

        click(translate, R.id.rltLyt_trans_voice);
        // Before upload, the recording is a local file under /sdcard/MinLan/Record/.
        assertTrue(played.get(0).startsWith("/sdcard/MinLan/Record/"));

        click(translate, R.id.btn_trans_commit);
        // For a recording, success is reported by a toast rather than the text answer's dialog.
        waitUntil("the upload", () -> "翻译提交成功！".equals(toast()));
        assertTrue(unreadOfTheAsker().contains("\"id\":1,\"qstType\":0,\"qstCon\":\"早上好怎么说\",\"aswType\":1"));
        // The uploaded answer to question 1 is served as media/video/a1.wav.
        byte[] answer = download(serverBase() + "media/video/a1.wav");
        assertEquals("RIFF", new String(answer, 0, 4, "US-ASCII"));
        assertTrue(answer.length > 44);
        // A plain WAV header is 44 bytes, so the first sample follows it and must be the 12000 the
        // fake source wrote.
        assertEquals(12000, ByteBuffer.wrap(answer, 44, 2).order(ByteOrder.LITTLE_ENDIAN).getShort());
    }
}
