/*
 * Drives the course tab of the running app through Robolectric, checking the course list, the
 * per-course menu, the detail screen, downloads and package import against the server the base
 * class provides. Most tests start from openCourseTab, reach screens through openMenu and choose,
 * and then read the activity that was started next. The download tests instead build
 * CourseMenuActivity directly from an intent with the same extras. Background work is awaited with
 * waitUntil polls, and results are checked in the DLInfo table, in files under
 * /sdcard/MinLan/Downloads and in the list's row texts. The slowLink and relay pair throttles
 * server answers so that a download can be paused mid-file.
 */
package com.example.lwyread;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lwyread.activity.CourseMenuActivity;
import com.example.lwyread.activity.HotActivity;
import com.example.lwyread.activity.LearningActivity;
import com.example.lwyread.activity.MainActivity;
import com.example.lwyread.db.DLInfo;
import com.example.lwyread.fragment.MenuOption;
import com.example.lwyread.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 6 of the course tab: list, menu, detail, download, import. */
public class CourseTest extends AppTestCase {

    /** the status text of the course row at the list's data position (0 = first course) */
    private static String status(XListView list, int position) {
        // Rows are built from the adapter directly, so rows that are off screen are read too.
        // Until the list holds more than position items, the text reads "(not loaded)", which lets
        // a waitUntil poll start before the data arrives. The adapter is asked for position + 1
        // because its first entry is skipped: data position 2, the third course, is adapter entry
        // 3, the same position the ad test clicks.
        if (items(list) <= position) return "(not loaded)";
        View row = list.getAdapter().getView(position + 1, null, list);
        return ((TextView) row.findViewById(R.id.tv_course_stauts)).getText().toString();
    }

    private void record(long id, String version, long length) {
        // Writes or overwrites the download record for the given id, so a test can fake an earlier
        // download; only the id, total length and package version vary, and the record goes
        // through the app's own DAO.
        Global.getDbHelper(app).getDLInfoDao().insertOrReplace(new DLInfo(id, 0L, length, "course", "url", new Date(), version));
    }

    @Test
    public void courseListShowsDownloadStateAfterPullToRefreshAndOpensAds() throws IOException {
        // Before any refresh has matched the courses with records, the rows show only the course
        // names.
        XListView list = openCourseTab();
        assertEquals("演示课件", status(list, 0));
        assertEquals("精品课件", status(list, 1));
        assertEquals("限时广告", status(list, 2));

        // a download record with its package on the card; an older version can be updated
        File pkg = new File("/sdcard/MinLan/Downloads/lao101.lwyr");
        pkg.getParentFile().mkdirs();
        new FileOutputStream(pkg).close();
        // Version 0.9 is below the 1.0 the server reports for this course, so after the refresh
        // the row reads downloaded and updatable.
        record(1, "0.9", 100);
        // a record whose package is gone is dropped
        record(2, "2.1", 100);

        // A 10-pixel pull leaves the header at its idle text, while a 400-pixel pull is far enough
        // to start a reload.
        pull(list, 10);
        assertEquals("下拉刷新", header(list));
        pull(list, 400);
        assertEquals("正在刷新...", header(list));
        waitUntil("the refreshed list", () -> header(list).equals("下拉刷新"));
        assertEquals(3, items(list));
        // Course 1 keeps its record because its package file exists; course 2's record is gone
        // after the refresh, since nothing lies at its package path.
        assertEquals("演示课件 已下载 可更新", status(list, 0));
        assertEquals("精品课件", status(list, 1));
        assertNull(Global.getDbHelper(app).getDLInfoDao().load(2L));

        // Position 3 is data position 2 under the same one-entry offset that status uses; tapping
        // this ad row opens HotActivity on the course ad page.
        list.performItemClick(null, 3, 3);
        HotActivity hot = next(main, HotActivity.class);
        assertEquals(serverBase() + "MinLanApp/ad/courseAd", shadowOf((WebView) hot.findViewById(R.id.wv_hot_activity)).getLastLoadedUrl());

        // a refresh that fails stops
        serverDown();
        // With the server down, the header still returns to its idle text, so a failed request
        // also ends the refreshing state.
        pull(list, 400);
        waitUntil("the failed refresh", () -> header(list).equals("下拉刷新"));
    }

    /** a tap on the menu while storage is denied: the request alone; then the user grants it, as Android answers */
    private void tapThenGrantStorage(MenuOption menu, int item) {
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Denying first forces the app through the runtime request; the checks that follow prove
        // the request intent is the only activity started, so the chosen action has not run yet.
        shadowOf(app).denyPermissions(storage);
        choose(menu, item);
        assertEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The grant is delivered with the names and results extras that Android's permission
        // request screen returns, so the activity's own callback handles it; idle then lets the
        // waiting action run.
        shadowOf(app).grantPermissions(storage);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{storage})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED}));
        idle();
    }

    @Test
    public void courseMenuChecksStorageLoginAndPurchaseBeforeOpening() {
        XListView list = openCourseTab();
        // After the grant, course 0 opens the download screen in DOWNLOAD mode, keyed by its
        // cidStr.
        tapThenGrantStorage(openMenu(list, 0), MenuOption.ITEM_OPEN);
        Intent toDownload = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseMenuActivity.DOWNLOAD, toDownload.getIntExtra("mode", -1));
        assertEquals("lao101", toDownload.getStringExtra("cidStr"));

        MenuOption menu = openMenu(list, 1);
        // Course 1 while logged out gets the login prompt, starts nothing and has its menu
        // fragment removed.
        tapThenGrantStorage(menu, MenuOption.ITEM_OPEN);
        assertEquals("请先登录", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(menu.isAdded());

        menu = openMenu(list, 0);
        MenuOption free = menu;
        // menu is reassigned later, so the lambda captures the effectively final copy free. This
        // time the menu's server check is awaited before choosing, and opening then starts
        // LearningActivity with id 1, the cidStr and available set to true.
        waitUntil("the server's permission", () -> checked(free));
        choose(menu, MenuOption.ITEM_OPEN);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("id", -1));
        assertEquals("lao101", open.getStringExtra("cidStr"));
        assertTrue(open.getBooleanExtra("available", false));

        logIn("xiaoming", "password1");
        // The next menu is opened only once the list that the login reloads has its three rows
        // again.
        waitUntil("the list that the login reloads", () -> items(list) == 3);
        menu = openMenu(list, 1);
        choose(menu, MenuOption.ITEM_OPEN);
        // Logged in but without a purchase, course 1 is refused by toast and nothing is started.
        waitUntil("the refusal", () -> "请先购买课件！".equals(toast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        choose(openMenu(list, 1), MenuOption.ITEM_DETAIL);
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The detail item for course 1 opens CourseMenuActivity in DETAIL_IMAGE mode for course id
        // 2.
        assertEquals(CourseMenuActivity.DETAIL_IMAGE, detail.getIntExtra("mode", -1));
        assertEquals(2, detail.getIntExtra("id", -1));

        menu = openMenu(list, 1);
        choose(menu, MenuOption.ITEM_CANCEL);
        // Cancel only dismisses the menu.
        assertFalse(menu.isAdded());
    }

    @Test
    public void courseDetailShowsThePageAndTheFactsTable() {
        XListView list = openCourseTab();
        choose(openMenu(list, 0), MenuOption.ITEM_DETAIL);
        CourseMenuActivity detail = next(main, CourseMenuActivity.class);
        assertEquals("课件详情", text(detail, R.id.tv_common_title));
        WebView page = detail.findViewById(R.id.web_course_detail);
        // Robolectric's WebView loads no page and reports no progress, so the test waits for the
        // URL to be recorded and then calls onPageFinished itself; this is what lets it check that
        // the progress bar gets hidden.
        waitUntil("the detail page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(serverBase() + "MinLanWeb/detail/1.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.pb_course_detail).getVisibility());

        // The facts table fills in later than the page; a non-empty price marks its arrival, and
        // this free course reads 0.
        waitUntil("the facts table", () -> text(detail, R.id.tv_detailTable_price).length() > 0);
        assertEquals("老挝语入门", text(detail, R.id.tv_detailTable_name));
        assertEquals("1.0", text(detail, R.id.tv_detailTable_version));
        assertEquals("2026-11-01", text(detail, R.id.tv_detailTable_mtime));
        assertEquals("0元", text(detail, R.id.tv_detailTable_price));
    }

    @Test
    public void downloadUnzipsRecordsAndRefreshesTheList() {
        XListView list = openCourseTab();
        choose(openMenu(list, 0), MenuOption.ITEM_DOWNLOAD);
        CourseMenuActivity download = next(main, CourseMenuActivity.class);
        assertEquals("课件下载", text(download, R.id.tv_common_title));
        // A web version of 1.0 means the course facts have loaded; with no record yet, the local
        // version reads 0.0 and the button offers to start.
        waitUntil("the course facts", () -> text(download, R.id.tv_dl_webVersion).equals("1.0"));
        assertEquals("开始下载", text(download, R.id.btn_dl_pause));
        assertEquals("0.0", text(download, R.id.tv_dl_localVersion));

        click(download, R.id.btn_dl_pause);
        // The screen finishes itself once the download and the unzip are done, so isFinishing
        // serves as the end signal. The package stays on the card next to its unpacked MMsource
        // folder.
        waitUntil("download and unzip", download::isFinishing);
        assertEquals("100.00%", text(download, R.id.tv_dl_rate));
        assertEquals("解压完成", toast());
        File pkg = new File("/sdcard/MinLan/Downloads/lao101.lwyr");
        assertTrue(new File("/sdcard/MinLan/Downloads/lao101/MMsource/data1.dat").exists());
        assertTrue(new File("/sdcard/MinLan/Downloads/lao101/MMsource/audio/a101.dat").exists());
        DLInfo info = Global.getDbHelper(app).getDLInfoDao().load(1L);
        // The stored total length must equal the size of the file written, and the version becomes
        // the server's 1.0, so the refreshed row loses its updatable note.
        assertEquals(pkg.length(), (long) info.getTotalLength());
        assertEquals("1.0", info.getPkgVersion());
        waitUntil("the refreshed list", () -> status(list, 0).equals("演示课件 已下载"));
    }

    /** a slow network to the stand-in: its answers come 256 bytes every 50 ms; the local port */
    private int slowLink() throws IOException {
        // Port 0 lets the system pick a free local port, which is returned for the test to put
        // into a download URL. Each accepted connection is paired with a new connection to the
        // server. The request is copied through at once, and the answer at 256 bytes per 50 ms, so
        // a 25,600-byte answer takes at least 100 × 50 ms = 5 s. The accept loop ends only when
        // accepting or connecting throws.
        ServerSocket link = new ServerSocket(0);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket app = link.accept();
                    Socket stand = new Socket("127.0.0.1", server.getPort());
                    relay(app.getInputStream(), stand.getOutputStream(), 0);
                    relay(stand.getInputStream(), app.getOutputStream(), 50);
                } catch (IOException e) {
                    return;
                }
            }
        });
        // Both this thread and the relay threads are daemons, so leftover connections never keep
        // the test JVM alive.
        accept.setDaemon(true);
        accept.start();
        return link.getLocalPort();
    }

    /**
     * Copies from in to out on its own thread, so slowLink can run both directions of a connection
     * at once without blocking its accept loop.
     */
    private static void relay(InputStream in, OutputStream out, long pause) {
        Thread relay = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                // The sleep sits in the loop's update part, so it follows every written chunk, and
                // a pause of 0 adds no delay. Flushing each chunk lets the receiver see the bytes
                // as they come rather than at the close.
                for (int n; (n = in.read(buffer)) != -1; Thread.sleep(pause)) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
                // At the end of input the output is closed, which for a socket stream closes that
                // socket and passes the end on.
                out.close();
            } catch (IOException | InterruptedException e) {
                // the other side closed
            }
        });
        relay.setDaemon(true);
        relay.start();
    }

    @Test
    public void downloadPausesAndResumesWhereItStopped() throws IOException {
        // The whole package is fetched directly first, so the resumed file can be compared byte
        // for byte.
        byte[] whole = download(serverBase() + "MinLanWeb/file_source/lao101/lao101.lwyr");
        Intent intent = new Intent(app, CourseMenuActivity.class).putExtra("mode", CourseMenuActivity.DOWNLOAD)
                .putExtra("id", 1).putExtra("name", "老挝语入门").putExtra("cidStr", "lao101").putExtra("free", true)
                .putExtra("url", "http://127.0.0.1:" + slowLink() + "/MinLanWeb/file_source/lao101/lao101.lwyr");
        // The url extra points at the slow link, so a pause can land in the middle of the file.
        CourseMenuActivity download = Robolectric.buildActivity(CourseMenuActivity.class, intent).setup().get();
        waitUntil("the course facts", () -> text(download, R.id.tv_dl_webVersion).equals("1.0"));
        assertEquals("开始下载", text(download, R.id.btn_dl_pause));
        click(download, R.id.btn_dl_pause);
        // Any rate that does not start with 0 means bytes have arrived; the second click then
        // pauses.
        waitUntil("some progress", () -> !text(download, R.id.tv_dl_rate).startsWith("0"));
        click(download, R.id.btn_dl_pause);
        assertEquals("继续下载", text(download, R.id.btn_dl_pause));
        DLInfo info = Global.getDbHelper(app).getDLInfoDao().load(1L);
        long stoppedAt = info.getCurPos();
        // The saved position lies strictly inside the file and the total length is already known,
        // which is what a resume needs.
        assertTrue(stoppedAt > 0 && stoppedAt < whole.length);
        assertEquals(whole.length, (long) info.getTotalLength());
        String rate = text(download, R.id.tv_dl_rate);
        // The rate stays the same through 300 ms of idle time, which shows the transfer really
        // stopped.
        idleFor(300);
        assertEquals(rate, text(download, R.id.tv_dl_rate));

        click(download, R.id.btn_dl_pause);
        assertEquals("暂停下载", text(download, R.id.btn_dl_pause));
        waitUntil("the rest and the unzip", download::isFinishing);
        // An identical file proves the resumed part was written at the stored offset, with nothing
        // repeated or skipped.
        assertArrayEquals(whole, java.nio.file.Files.readAllBytes(new File("/sdcard/MinLan/Downloads/lao101.lwyr").toPath()));
        assertTrue(new File("/sdcard/MinLan/Downloads/lao101/MMsource/data2.dat").exists());
    }

    /**
     * Builds the download screen for lao101 as a free course, varying only the record id and the
     * URL.
     */
    private CourseMenuActivity openDownload(int id, String url) {
        Intent intent = new Intent(app, CourseMenuActivity.class).putExtra("mode", CourseMenuActivity.DOWNLOAD)
                .putExtra("id", id).putExtra("name", "老挝语入门").putExtra("cidStr", "lao101").putExtra("free", true).putExtra("url", url);
        return Robolectric.buildActivity(CourseMenuActivity.class, intent).setup().get();
    }

    @Test
    public void downloadOfADamagedPackageKeepsTheVersionAndOfACourseTheServerDoesNotKnowStillRuns() {
        // The URL serves an audio file rather than a package, so the download completes but the
        // unzip fails. The local version then stays 0.0 both on screen and in record 1, which the
        // download created.
        CourseMenuActivity damaged = openDownload(1, serverBase() + "MinLanWeb/file_source/lao101/source/audio/a101.mp3");
        waitUntil("the course facts", () -> text(damaged, R.id.tv_dl_webVersion).equals("1.0"));
        click(damaged, R.id.btn_dl_pause);
        waitUntil("the failed unzip", damaged::isFinishing);
        assertEquals("压缩文件已损坏!", toast());
        assertEquals("0.0", text(damaged, R.id.tv_dl_localVersion));
        assertEquals("0.0", Global.getDbHelper(app).getDLInfoDao().load(1L).getPkgVersion());

        CourseMenuActivity unknown = openDownload(99, serverBase() + "MinLanWeb/file_source/lao101/lao101.lwyr");
        // Id 99 is one the server does not know. The test waits until the screen has written its
        // local record before starting, and the download still ends in a finished unzip.
        waitUntil("the local record", () -> Global.getDbHelper(app).getDLInfoDao().load(99L) != null);
        click(unknown, R.id.btn_dl_pause);
        waitUntil("download and unzip", unknown::isFinishing);
        assertEquals("解压完成", toast());
    }

    /** a picker's document provider: it names the document; its bytes are handed to the resolver */
    public static class PickedDocument extends ContentProvider {
        /**
         * The test sets this before the provider is registered; query reads it on every call.
         */
        static File document;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever the URI or projection, query returns one row whose DISPLAY_NAME is the
            // file's name, which is how the app learns the picked name, here lao101.lwyr.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{document.getName()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void downloadOfAPaidCourseWaitsForThePurchase() {
        logIn("xiaoming", "password1");
        Intent intent = new Intent(app, CourseMenuActivity.class).putExtra("mode", CourseMenuActivity.DOWNLOAD)
                .putExtra("id", 2).putExtra("name", "老挝语旅游会话").putExtra("cidStr", "lao201").putExtra("free", false)
                .putExtra("url", serverBase() + "MinLanWeb/file_source/lao201/lao201.lwyr");
        CourseMenuActivity download = Robolectric.buildActivity(CourseMenuActivity.class, intent).setup().get();
        waitUntil("the course facts", () -> text(download, R.id.tv_dl_webVersion).equals("2.1"));
        // Logged in but not a buyer, the user is refused when start is pressed on course 2, and no
        // package file appears.
        click(download, R.id.btn_dl_pause);
        waitUntil("the refusal", () -> "请先购买课件！".equals(toast()));
        assertFalse(new File("/sdcard/MinLan/Downloads/lao201.lwyr").exists());
    }

    @Test
    public void importCopiesUnzipsAndRecordsAPackageAndRefusesOtherFiles() throws IOException {
        XListView list = openCourseTab();
        // The package is written from the server's bytes into a folder outside Downloads, so the
        // import itself has to copy it in.
        File picked = new File("/sdcard/MinLan/picked/lao101.lwyr");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(download(serverBase() + "MinLanWeb/file_source/lao101/lao101.lwyr"));
        }
        File other = new File("/sdcard/MinLan/picked/notes.txt");
        new FileOutputStream(other).close();

        click(main, R.id.iv_common_sth);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A file URI to the .txt file is refused with a dialog asking for a lwyr file, and no copy
        // lands in Downloads.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        idle();
        assertEquals("请选择lwyr类型的文件！", dialogMessage());
        assertFalse(new File("/sdcard/MinLan/Downloads/notes.txt").exists());

        PickedDocument.document = picked;
        // The content URI's name comes from PickedDocument's query and its bytes from the stream
        // registered on the resolver, so the app can reach the document only through the resolver;
        // the document path itself is never read.
        Robolectric.setupContentProvider(PickedDocument.class, "picked.documents");
        Uri document = Uri.parse("content://picked.documents/document/7");
        shadowOf(app.getContentResolver()).registerInputStream(document, new java.io.FileInputStream(picked));
        click(main, R.id.iv_common_sth);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(document));
        waitUntil("the unzip", () -> "解压完成".equals(toast()));
        assertTrue(new File("/sdcard/MinLan/Downloads/lao101/MMsource/data0.dat").exists());
        // The import creates record 1 with version 1.0, and its package URL field holds the course
        // name.
        DLInfo info = Global.getDbHelper(app).getDLInfoDao().load(1L);
        assertNotNull(info);
        assertEquals("1.0", info.getPkgVersion());
        assertEquals("老挝语入门", info.getPkgUrl());
        waitUntil("the refreshed list", () -> status(list, 0).equals("演示课件 已下载"));
    }
}
