package com.example.lwyread;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lwyread.activity.LoginActivity;
import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.activity.WelcomeActivity;
import com.example.lwyread.fragment.MenuOption;
import com.example.lwyread.view.XListView;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import com.example.lwyread.db.DBHelper;
import com.example.lwyread.service.GetMsgService;
import com.example.lwyread.util.MediaPlayerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.pingplusplus.android.PaymentActivity;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh server stand-in per test. The app's settings point at
 * the stand-in, external storage is this machine's /sdcard (the code also names /sdcard literally), and
 * media playback lasts 300 ms per source, recording each source played.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static {
        // as on a device: Retrofit then hands its answers to the main looper
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected StandInServer server;
    protected Application app;
    protected final List<String> played = new ArrayList<>();

    @Before
    public void startServerAndApp() throws Exception {
        server = StandInServer.start(0, 0);
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields between tests: drop what the app cached from an earlier one
        for (String name : new String[]{"mIniApp", "mIniUser", "mHelper", "mService"}) {
            setStatic(Global.class, name, null);
        }
        setStatic(DBHelper.class, "mInstance", null);
        setStatic(MediaPlayerUtil.class, "mInstance", null);
        Global.getmIniApp(app).edit()
                .putString("Server", "http://127.0.0.1:" + server.getPort() + "/")
                .putString("Media", "http://127.0.0.1:" + server.getPort() + "/media/")
                .putInt("PushPort", server.getPushPort()).commit();
        File sdcard = new File("/sdcard");
        deleteTree(new File(sdcard, "MinLan"));
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        ShadowMediaPlayer.setMediaInfoProvider(this::mediaInfo);
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    /** a local file that is not an MP3 (a course's .dat audio not decoded, say) is marked as such */
    protected ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path;
        try {
            Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            path = (String) name.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (path.endsWith(".mp3") && new File(path).exists()) {
            try (InputStream in = new java.io.FileInputStream(path)) {
                if (in.read() != 0xFF || in.read() != 0xFB) path += " (not mp3)";
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        played.add(path);
        return new ShadowMediaPlayer.MediaInfo(300, 0);
    }

    /** lets the given time pass on the main looper (media playback runs on it) */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** the billing stand-in's payment screen that the payer started, and its answer handed back */
    protected static void pay(Activity payer) {
        Intent[] started = new Intent[1];
        waitUntil("the payment screen", () -> {
            ShadowActivity.IntentForResult next = shadowOf(payer).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null && started[0].getComponent().getClassName().equals(PaymentActivity.class.getName());
        });
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, started[0]).setup().get();
        assertTrue(payment.isFinishing());
        returnResult(payment, payer);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** runs the main looper until the condition holds, while the app talks to the stand-in */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // a frame's time passes too, for layout and drawing
            idleFor(16);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the last alert dialog shown */
    protected static android.app.AlertDialog lastDialog() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof android.app.AlertDialog)
                return (android.app.AlertDialog) shown.get(i);
        }
        return null;
    }

    protected static String dialogMessage() {
        return String.valueOf(shadowOf(lastDialog()).getMessage());
    }

    /** a form posted to the stand-in's API by another device; its JSON answer */
    protected String post(String path, String form) throws IOException {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(serverBase() + "MinLanApp/" + path).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = conn.getInputStream()) {
            return new String(readAll(in), "UTF-8");
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the activity that the given one (or one of its fragments) started last, created and resumed */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** hands a finished activity's result back to the activity that started it */
    protected static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * The launcher activity, then the main screen it opens. Robolectric does not create bound services
     * itself: this does what Android does when OnlineFragment binds GetMsgService with the stored user's
     * id and token.
     */
    protected MainActivity startApp() {
        SharedPreferences user = Global.getmIniUser(app);
        Intent intent = new Intent(app, GetMsgService.class)
                .putExtra("id", user.getInt("Id", -1)).putExtra("token", user.getString("Token", ""));
        GetMsgService service = Robolectric.buildService(GetMsgService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GetMsgService.class), service.new MyBinder());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        MainActivity main = next(welcome, MainActivity.class);
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        service.onBind(intent);
        idle();
        return main;
    }

    /** logs in through the login screen */
    protected void logIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtTxt_login_username, name);
        type(login, R.id.edtTxt_login_passwd, password);
        click(login, R.id.btn_login_login);
        waitUntil("login", login::isFinishing);
        // the broadcasts that the login sends
        idle();
    }

    protected String serverBase() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    protected byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    protected MainActivity main;

    protected XListView openCourseTab() {
        main = startApp();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        idle();
        XListView list = main.findViewById(R.id.xlv_courseList_all);
        waitUntil("the course list", () -> items(list) == 3);
        return list;
    }

    protected MenuOption openMenu(XListView list, int position) {
        list.performItemClick(null, position + 1, position + 1);
        idle();
        java.util.List<android.support.v4.app.Fragment> shown = main.getSupportFragmentManager().findFragmentByTag("mine")
                .getChildFragmentManager().getFragments();
        MenuOption menu = (MenuOption) shown.get(shown.size() - 1);
        assertTrue(menu.getDialog().isShowing());
        return menu;
    }

    protected static void choose(MenuOption menu, int item) {
        ListView options = find(menu.getDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("取消", options.getAdapter().getItem(MenuOption.ITEM_CANCEL));
        options.performItemClick(null, item, item);
        idle();
    }

    protected static boolean checked(MenuOption menu) {
        try {
            java.lang.reflect.Field available = MenuOption.class.getDeclaredField("mAvailable");
            available.setAccessible(true);
            return available.getBoolean(menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** a finger that pulls the list down by the given distance */
    protected static void pull(XListView list, float distance) {
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    /** the hint of a list's pull-to-refresh header and of its load-more footer */
    protected static String header(XListView list) {
        return ((android.widget.TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }

    protected static String footer(XListView list) {
        return ((android.widget.TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString();
    }

    /** the stand-in stops, and starts again on the same port, as a server that is down a while */
    protected int serverDown() throws IOException {
        server.stop();
        return server.getPort();
    }

    protected void serverUp(int port) throws IOException {
        server = StandInServer.start(port, 0);
    }

    /** the data rows of a list with header and footer rows */
    protected static int items(android.widget.ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
