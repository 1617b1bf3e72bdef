/*
 * Drives the learning side of the app: the activation and purchase screens reached from the course
 * menu, LearningActivity's phrase list in its online and downloaded forms, and CatalogueActivity's
 * chapter picks. Phrase checks go through phrases, which waits for the adapter to hold a given row
 * count, and row, which scrolls a position into view before reading it. Row 0 of each list checked
 * is a header, so each count is one more than the number of phrases shown. Playback is checked
 * through played, the list of audio paths handed to the player. The downloaded-course test unzips
 * a real package and stops the server, so all data must come from the card.
 */
package com.example.lwyread;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lwyread.Interface.ZipListener;
import com.example.lwyread.activity.CatalogueActivity;
import com.example.lwyread.activity.CourseMenuActivity;
import com.example.lwyread.activity.LearningActivity;
import com.example.lwyread.adapter.LocalPhraseAdapter;
import com.example.lwyread.adapter.OnlinePhraseAdapter;
import com.example.lwyread.fragment.MenuOption;
import com.example.lwyread.util.ZipUtil;
import com.example.lwyread.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 10: activate, buy, learn and the catalogue, online and from a downloaded course. */
public class LearningTest extends AppTestCase {

    private CourseMenuActivity menuScreen(int course, int item) {
        XListView list = openCourseTab();
        MenuOption menu = openMenu(list, course);
        // Only course 0's menu waits for the server's permission check; for other courses, or once
        // the menu is gone, the wait passes at once.
        waitUntil("the server's permission check", () -> !menu.isAdded() || checked(menu) || course != 0);
        choose(menu, item);
        return next(main, CourseMenuActivity.class);
    }

    @Test
    public void activationSendsNoEmptyCodeAndShowsTheRefusal() throws InterruptedException {
        logIn("xiaoming", "password1");
        CourseMenuActivity active = menuScreen(1, MenuOption.ITEM_ACTIVE);
        assertEquals("课件激活", text(active, R.id.tv_common_title));
        assertEquals("老挝语旅游会话", text(active, R.id.tv_active_name));

        // An empty code must not produce an answer: after 300 ms and an idle pass, the last toast
        // is still the same.
        String before = toast();
        click(active, R.id.btn_active_submit);
        Thread.sleep(300);
        idle();
        assertEquals(before, toast());

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("code", "LWY-2026-0001"));
        // The paste button fills the field with the code from the clipboard; the server rejects it
        // and the screen stays open.
        click(active, R.id.btn_active_paste);
        assertEquals("LWY-2026-0001", text(active, R.id.edtTxt_active_code));
        click(active, R.id.btn_active_submit);
        waitUntil("the refusal", () -> "激活码无效".equals(toast()));
        assertFalse(active.isFinishing());
    }

    @Test
    public void buyingACourseShowsTheUnpaidAnswer() {
        logIn("xiaoming", "password1");
        CourseMenuActivity purchase = menuScreen(1, MenuOption.ITEM_PURCHASE);
        assertEquals("课件价格：30", text(purchase, R.id.tv_purchase_price));
        click(purchase, R.id.btn_purchase_commit);
        // Item 1 is the second choice in the dialog; after pay, the error answer appears as a
        // dialog and the screen stays open.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pay(purchase);
        assertEquals("出错:支付服务不可用", dialogMessage());
        assertFalse(purchase.isFinishing());
    }

    private static RecyclerView phrases(LearningActivity learning, int rows) {
        RecyclerView list = learning.findViewById(R.id.rv_learning_phrases);
        // Ready means the adapter exists, holds exactly rows items and has bound row 0; for
        // example, 5 is the header plus four phrases.
        waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes RecyclerView bind the position; without it, a far row has no view
        // holder.
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static int image(View view) {
        // Reads which drawable resource the image was made from, so icon changes are compared by
        // resource id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** a logged-in learner opens the first course from the course tab's menu */
    private LearningActivity openOnlineCourse() {
        logIn("xiaoming", "password1");
        XListView list = openCourseTab();
        MenuOption menu = openMenu(list, 0);
        waitUntil("the server's permission check", () -> checked(menu));
        choose(menu, MenuOption.ITEM_OPEN);
        return next(main, LearningActivity.class);
    }

    @Test
    public void learningOnlineShowsTheSectionPlaysFavoritesCopiesAndSearches() {
        LearningActivity learning = openOnlineCourse();
        RecyclerView phrases = phrases(learning, 5);
        assertTrue(phrases.getAdapter() instanceof OnlinePhraseAdapter);
        assertEquals("老挝语入门", rowText(phrases, 0, R.id.tv_phraseHead_title));
        assertEquals("你好", rowText(phrases, 1, R.id.tv_phrase_chn));
        assertEquals("ສະບາຍດີ (沙拜迪)", rowText(phrases, 1, R.id.tv_phrase_lang));

        ViewGroup first = (ViewGroup) row(phrases, 1);
        // The action bar is the row's last child and starts hidden; tapping the Chinese text opens
        // it.
        View actions = first.getChildAt(first.getChildCount() - 1);
        assertEquals(View.GONE, actions.getVisibility());
        click(first.findViewById(R.id.tv_phrase_chn));
        waitUntil("the row to open", () -> ((ViewGroup) row(phrases, 1)).getChildAt(2).getVisibility() == View.VISIBLE);

        View play = row(phrases, 1).findViewById(R.id.iv_phrase_play);
        click(play);
        // While playing, the icon shows pause, and after 400 ms it is back to play, with one URL
        // handed to the player; row 4 has no recording and gets a toast instead.
        assertEquals(R.drawable.ic_pause, image(play));
        idleFor(400);
        assertEquals(R.drawable.ic_play, image(play));
        assertEquals(Arrays.asList(serverBase() + "MinLanWeb/file_source/lao101/source/audio/a101.mp3"), played);
        click(row(phrases, 4).findViewById(R.id.iv_phrase_play));
        assertEquals("录音正在紧张制作中...", toast());

        View star = row(phrases, 1).findViewById(R.id.iv_phrase_favorite);
        click(star);
        waitUntil("the favorite", () -> "添加收藏成功！".equals(toast()));
        assertEquals(R.drawable.ic_star_on, image(star));

        click(row(phrases, 1).findViewById(R.id.iv_phrase_copy));
        // The copy holds the Chinese and the Lao text only, without the bracketed reading shown in
        // the row.
        assertEquals("你好\nສະບາຍດີ", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        played.clear();
        click(learning, R.id.btn_learning_playAll);
        assertEquals("播放中...", text(learning, R.id.btn_learning_playAll));
        idleFor(2000);
        assertEquals("全部播放", text(learning, R.id.btn_learning_playAll));
        // Play all hands over three of the four phrases in order, ending with a103, and restores
        // the button text when it is done.
        assertEquals(3, played.size());
        assertTrue(played.get(2).endsWith("/a103.mp3"));

        type(learning, R.id.edtTxt_learning_search, "谢");
        click(learning, R.id.btn_learning_search);
        // The search result holds the header plus the two phrases that contain the search text.
        RecyclerView found = phrases(learning, 3);
        assertEquals("搜索: 谢", rowText(found, 0, R.id.tv_phraseHead_title));
        assertEquals("谢谢", rowText(found, 1, R.id.tv_phrase_chn));
        assertEquals("非常感谢", rowText(found, 2, R.id.tv_phrase_chn));
    }

    @Test
    public void favoritesWaitForTheCourseToBeAvailable() {
        logIn("xiaoming", "password1");
        // The screen is built directly with available set to false, so favoriting is refused with
        // a prompt to activate first.
        LearningActivity learning = org.robolectric.Robolectric.buildActivity(LearningActivity.class,
                new android.content.Intent(app, LearningActivity.class).putExtra("id", 1).putExtra("cidStr", "lao101")
                        .putExtra("name", "老挝语入门").putExtra("available", false)).setup().get();
        RecyclerView phrases = phrases(learning, 5);
        click(row(phrases, 1).findViewById(R.id.iv_phrase_favorite));
        assertEquals("您好，请先激活后再收藏，谢谢！", toast());
    }

    private static void unzipCourse() throws IOException {
        File pkg = new File("/sdcard/MinLan/Downloads/lao101.lwyr");
        // Unpacks the package already on the card into its course folder, with a listener that
        // ignores both start and finish.
        new ZipUtil(new ZipListener() {
            @Override
            public void onUnzipStart() {
            }

            @Override
            public void onUnzipFinished(int unzipState, String filePath) {
            }
        }, false).upZipFile(pkg, "/sdcard/MinLan/Downloads/lao101/");
    }

    @Test
    public void catalogueOnlinePicksASection() {
        LearningActivity learning = openOnlineCourse();
        phrases(learning, 5);
        click(learning, R.id.btn_learning_catalogue);
        CatalogueActivity catalogue = next(learning, CatalogueActivity.class);
        ExpandableListView groups = catalogue.findViewById(R.id.lv_catalogue_groups);
        waitUntil("the catalogue", () -> groups.getExpandableListAdapter() != null);
        // The catalogue has two chapters, and the first has two sections.
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("第一章 问候", groups.getExpandableListAdapter().getGroup(0));
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));

        // Flat position 2 picks section 2 of the first chapter. The catalogue finishes with that
        // in its result, and returnResult passes it back to LearningActivity, which then lists 9
        // rows under that chapter and section header.
        groups.performItemClick(null, 2, 0);
        assertTrue(catalogue.isFinishing());
        assertEquals(2L, shadowOf(catalogue).getResultIntent().getLongExtra("section", -1));
        returnResult(catalogue, learning);
        RecyclerView phrases = phrases(learning, 9);
        assertEquals("第一章 问候", rowText(phrases, 0, R.id.tv_phraseHead_title));
        assertEquals("第二节 道谢", rowText(phrases, 0, R.id.tv_phraseHead_subTitle));
        assertEquals("谢谢", rowText(phrases, 1, R.id.tv_phrase_chn));

        // a favorite's star stays with its phrase when its row is scrolled away and used again
        click(row(phrases, 1).findViewById(R.id.iv_phrase_favorite));
        waitUntil("the favorite", () -> "添加收藏成功！".equals(toast()));
        // Walking from row 8 back to row 1 scrolls row 1 out and in again, so reused views must
        // take the star from their own phrase, and only row 1 is on.
        for (int i = 8; i >= 1; i--) {
            assertEquals("row " + i, i == 1 ? R.drawable.ic_star_on : R.drawable.ic_star_off, image(row(phrases, i).findViewById(R.id.iv_phrase_favorite)));
        }
    }

    @Test
    public void downloadedCourseIsLearnedFromTheCardWithItsCatalogue() throws IOException {
        File pkg = new File("/sdcard/MinLan/Downloads/lao101.lwyr");
        pkg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pkg)) {
            out.write(download(serverBase() + "MinLanWeb/file_source/lao101/lao101.lwyr"));
        }
        unzipCourse();
        // Stopping the server makes every phrase, sound and catalogue entry come from the unpacked
        // folder.
        server.stop();

        LearningActivity learning = org.robolectric.Robolectric.buildActivity(LearningActivity.class,
                new android.content.Intent(app, LearningActivity.class).putExtra("id", 1).putExtra("cidStr", "lao101")
                        .putExtra("name", "老挝语入门").putExtra("available", true)).setup().get();
        RecyclerView phrases = phrases(learning, 5);
        // Here the local adapter is used, not the online one.
        assertTrue(phrases.getAdapter() instanceof LocalPhraseAdapter);
        assertEquals("我很好", rowText(phrases, 3, R.id.tv_phrase_chn));

        click(row(phrases, 1).findViewById(R.id.iv_phrase_play));
        idleFor(400);
        // The player receives the mp3 path inside the unpacked folder, even though no file by that
        // name exists there.
        assertEquals(Arrays.asList("/sdcard/MinLan/Downloads/lao101/MMsource/audio/a101.mp3"), played);
        assertFalse(new File("/sdcard/MinLan/Downloads/lao101/MMsource/audio/a101.mp3").exists());

        played.clear();
        click(learning, R.id.btn_learning_playAll);
        idleFor(2000);
        assertEquals(3, played.size());
        assertEquals("/sdcard/MinLan/Downloads/lao101/MMsource/audio/a103.mp3", played.get(2));

        click(learning, R.id.btn_learning_catalogue);
        CatalogueActivity catalogue = next(learning, CatalogueActivity.class);
        ExpandableListView groups = catalogue.findViewById(R.id.lv_catalogue_groups);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        groups.performItemClick(null, 3, 0);
        // Flat position 3 comes back as chapter 2, section 1, and the list then shows 11 rows: the
        // chapter header and ten phrases, the last being 十.
        assertEquals(2L, shadowOf(catalogue).getResultIntent().getLongExtra("chapter", -1));
        assertEquals(1L, shadowOf(catalogue).getResultIntent().getLongExtra("section", -1));
        returnResult(catalogue, learning);
        phrases = phrases(learning, 11);
        assertEquals("第二章 数字", rowText(phrases, 0, R.id.tv_phraseHead_title));
        assertEquals("十", rowText(phrases, 10, R.id.tv_phrase_chn));
        // Picking from the catalogue starts no further activity.
        assertNull(shadowOf(learning).getNextStartedActivity());

        // a damaged catalogue file is told of, not a crash
        try (FileOutputStream out = new FileOutputStream("/sdcard/MinLan/Downloads/lao101/MMsource/data1.dat")) {
            // data1.dat is cut off after the start of a JSON array, so parsing it fails, and
            // opening the catalogue then shows the damaged-data toast.
            out.write("[{\"chapter\":1,".getBytes("UTF-8"));
        }
        click(learning, R.id.btn_learning_catalogue);
        next(learning, CatalogueActivity.class);
        assertEquals("数据文件不存在或已损坏,请从新下载~", toast());
    }
}
