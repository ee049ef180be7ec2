/*
 * Robolectric tests drive the app's browsing screens (splash, home page, all-courses tree, keyword
 * search and the category list with its filter dialog) and check what they show and which intents
 * they send. Each test builds an activity, waits with the inherited waitFor until server replies
 * have filled its adapters, then clicks views and reads the next started intent or the latest
 * toast. Time passes only through later, which advances the main looper's clock so the app's
 * delayed messages run. Requests are made to fail by pointing the "pengclass.server" property at
 * an unreachable address, and root is put back afterwards.
 */
package com.edu.pengclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.edu.pengclass.ui.AnimActivity;
import com.edu.pengclass.ui.DetailActivity;
import com.edu.pengclass.ui.MainActivity;
import com.edu.pengclass.ui.SearchOrCollectActivity;
import com.edu.pengclass.view.FiltrateDialog;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 1-5 (splash, home, all courses, search, course list with filter) and the rules they rest on. */
public class BrowseTest extends AppTestBase {

    // ---------------------------------------------------------------- jobs

    @Test
    public void splashShowsVersionThenOpensMain() {
        // setup() runs create, start and resume, so the version label is filled before it is read.
        AnimActivity splash = Robolectric.buildActivity(AnimActivity.class).setup().get();
        assertEquals("V1.0.0", text(splash, R.id.animVersionTxt));
        // Advancing 1600 ms runs the splash's delayed hand-off, so the switch to MainActivity must
        // be scheduled within that time.
        later(1600);
        // getNextStartedActivity removes the intent from the queue, so each started intent can be
        // checked only once.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsBannersCategoriesSectionsAndOpensThem() {
        // startMain primes connectivity first, so the home page sends its requests as soon as it
        // is created.
        MainActivity main = startMain();
        ViewGroup sections = main.findViewById(R.id.mainClassifyCourseRl);
        // Sections and banner dots both come from asynchronous replies; reading them any earlier
        // would find empty containers.
        waitFor(() -> sections.getChildCount() == 3 && dots(main) == 3);
        AdapterView<?> grid = main.findViewById(R.id.mainClassifyPager);
        // texts inflates every adapter cell, so this checks the adapter's data rather than the
        // children laid out on screen.
        assertEquals(Arrays.asList("语言学习", "兴趣特长", "中小学"), texts(grid, R.id.classifyTxt));
        View lang = sections.getChildAt(0);
        assertEquals("语言学习", ((TextView) lang.findViewById(R.id.mainClassifyCourseTxt)).getText().toString());

        // Position 1 is the second category, 兴趣特长. The list it opens gets categoryId 2, and
        // because there is no channelId extra, assertCourseList reads its default of -1.
        grid.performItemClick(null, 1, 1);
        assertCourseList(shadowOf(main).getNextStartedActivity(), 2, -1, "兴趣特长");
        // The section's "more" button opens the same category list, here for category 1, again
        // with no channel.
        lang.findViewById(R.id.mainClassifyCourseMore).performClick();
        assertCourseList(shadowOf(main).getNextStartedActivity(), 1, -1, "语言学习");
        AdapterView<?> courses = lang.findViewById(R.id.mainClassifyCourseContent);
        courses.performItemClick(null, 0, 0);
        assertDetail(shadowOf(main).getNextStartedActivity(), "1001"); // most liked of 语言学习
        ViewGroup pager = main.findViewById(R.id.viewPager);
        // Tapping the first banner page opens that banner's course.
        pager.getChildAt(0).performClick();
        assertDetail(shadowOf(main).getNextStartedActivity(), "1001"); // the banner shown first

        // A first back press only toasts and starts a window in which a second press exits.
        main.onBackPressed();
        assertEquals(main.getString(R.string.againClickExit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        later(2100); // the first back press expires after 2 s
        // Because the earlier press has expired, this press counts as a first press again. It only
        // toasts, and the press right after it finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void allCoursesTreeOpensChannelList() {
        // Checking the course tab swaps in the all-courses fragment, and idle runs that pending
        // transaction before the tree is read.
        MainActivity main = startMain();
        ((RadioButton) main.findViewById(R.id.courseBtn)).setChecked(true);
        idle();
        ViewGroup tree = main.findViewById(R.id.fragmentAllCourseRl);
        // One row per category: 语言学习, 兴趣特长 and 中小学.
        waitFor(() -> tree.getChildCount() == 3);
        View interest = tree.getChildAt(1);
        assertEquals("兴趣特长", ((TextView) interest.findViewById(R.id.fragmentClassifyName)).getText().toString());
        AdapterView<?> channels = interest.findViewById(R.id.fragmentClassifyGrid);
        assertEquals(Arrays.asList("书法", "绘画"), texts(channels, R.id.allCourseClassifyName));
        // Position 1 in 兴趣特长's channel grid is 绘画, so the list opens with category 2, channel 22
        // and that channel's name as its title.
        channels.performItemClick(null, 1, 1);
        assertCourseList(shadowOf(main).getNextStartedActivity(), 2, 22, "绘画");
    }

    @Test
    public void searchFromTopBarShowsResultsAndPages() {
        // main() skips stickyConnectivity, because the search button only builds an intent.
        MainActivity main = main();
        ((EditText) main.findViewById(R.id.menubarCenterEditText)).setText(" 。 ");
        main.findViewById(R.id.menubarRight).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchOrCollectActivity.class.getName(), sent.getComponent().getClassName());
        // currentView 4 marks a keyword search, while 6 marks a category list.
        assertEquals(4, sent.getIntExtra("currentView", 0));
        assertEquals("。", sent.getStringExtra("keyword"));

        // Feeding the captured intent into a new activity stands in for the navigation that
        // Robolectric does not perform.
        SearchOrCollectActivity search = Robolectric.buildActivity(SearchOrCollectActivity.class, sent).setup().get();
        PullToRefreshGridView list = search.findViewById(R.id.fragment_grid);
        waitFor(() -> rows(list) == 10); // all 12 summaries end in "。"; one page is 10
        assertEquals(main.getString(R.string.search), text(search, R.id.menubarCenter));
        // pull returns true when the release starts a refresh. A pull-up adds the second page: 10
        // + 2 = 12 rows.
        assertTrue(pull(list, true)); // pull up: next page appended
        waitFor(() -> rows(list) == 12);
        // A second of clock passes before the next pull, so the delayed work from the previous
        // refresh has run.
        later(1000);
        // A pull-down reloads from the first page and replaces the rows, so 12 drops back to 10.
        assertTrue(pull(list, false)); // pull down: first page again
        waitFor(() -> rows(list) == 10);
        list.getRefreshableView().performItemClick(null, 0, 0);
        assertEquals(DetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void courseListByCategoryFiltersByChannel() {
        SearchOrCollectActivity act = courseList(1, "语言学习");
        PullToRefreshGridView list = act.findViewById(R.id.fragment_grid);
        // Category 1 holds five courses, fewer than one page of 10.
        waitFor(() -> rows(list) == 5);
        assertEquals("语言学习", text(act, R.id.menubarCenter));
        // The filter entry shows for category lists.
        assertEquals(View.VISIBLE, act.findViewById(R.id.filtrate_textView).getVisibility());

        FiltrateDialog dialog = openFilter(act);
        pick(dialog, R.id.channel_listview, 2); // 日语
        dialog.findViewById(R.id.filtrate_confirm).performClick();
        // Only category 1's two 日语 courses stay. The title becomes the channel name, and
        // confirming closes the dialog.
        waitFor(() -> rows(list) == 2);
        assertEquals(Arrays.asList("日语五十音速成", "日语日常会话"), texts(list.getRefreshableView(), R.id.courseTitle));
        assertEquals("日语", text(act, R.id.menubarCenter));
        assertFalse(dialog.isShowing());
        // Row 1 is 日语日常会话, course 1005.
        list.getRefreshableView().performItemClick(null, 1, 1);
        assertDetail(shadowOf(act).getNextStartedActivity(), "1005");
    }

    // ---------------------------------------------------------------- rules

    /** A pull-up that failed is asked for again; once every row is shown, a pull-up only says "is_bottom" and sends nothing. */
    @Test
    public void pagingStopsAtTheEnd() {
        // "。" ends all 12 summaries, so the rows come in two pages, 10 and then 2.
        SearchOrCollectActivity search = search("。");
        PullToRefreshGridView list = search.findViewById(R.id.fragment_grid);
        waitFor(() -> rows(list) == 10);
        System.setProperty("pengclass.server", "http://127.0.0.1:1"); // the server can't be reached
        // This pull-up fails with requestError. The retry after root is restored must ask for the
        // same second page, so a failed request must not move the page counter on.
        pull(list, true);
        waitFor(() -> search.getString(R.string.requestError).equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("pengclass.server", root);
        later(1000);
        pull(list, true);
        waitFor(() -> rows(list) == 12);
        later(1000);
        // a request would now fail and toast requestError
        System.setProperty("pengclass.server", "http://127.0.0.1:1");
        // Taking the count before the pull lets the test prove that exactly one toast follows. A
        // request sent to the unreachable address would add a requestError toast as well.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(pull(list, true));
        // settle, a second of clock and settle again give any request the time to fail and toast
        // before the count is read.
        settle();
        later(1000);
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(search.getString(R.string.is_bottom), ShadowToast.getTextOfLatestToast());
        // The bottom pull-up leaves the 12 rows as they were.
        assertEquals(12, rows(list));
    }

    /** A new filter confirmed offline: the old rows go at once, no loading dialog stays, the no-network message shows. */
    @Test
    public void filterConfirmedOfflineClearsTheRows() {
        SearchOrCollectActivity act = courseList(1, "语言学习");
        PullToRefreshGridView list = act.findViewById(R.id.fragment_grid);
        waitFor(() -> rows(list) == 5);
        FiltrateDialog dialog = openFilter(act);
        pick(dialog, R.id.channel_listview, 2);
        // Going offline after the channel is picked means only the confirm meets the missing
        // network.
        network(false);
        dialog.findViewById(R.id.filtrate_confirm).performClick();
        idle();
        // The five old rows must be cleared at once, not kept until a reply that never comes.
        assertEquals(0, list.getRefreshableView().getChildCount());
        // Whichever dialog the confirm left last must be closed, so no spinner is left over the
        // page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, act.findViewById(R.id.errorNoNet).getVisibility());
    }

    /** With no banners served, the home page still shows its categories and sections. */
    @Test
    public void homeWithoutBannersShowsTheRest() throws Exception {
        // Emptying the seeded banners before the activity starts makes the banner reply come back
        // empty.
        seed("banners").clear();
        MainActivity main = startMain();
        ViewGroup sections = main.findViewById(R.id.mainClassifyCourseRl);
        waitFor(() -> sections.getChildCount() == 3);
        // Letting pending replies finish ensures a late banner reply cannot still add dots after
        // the check.
        replies();
        // dots gives 0 both when the indicator layout is absent and when it has no children.
        assertEquals(0, dots(main));
        assertEquals(Arrays.asList("语言学习", "兴趣特长", "中小学"), texts(main.findViewById(R.id.mainClassifyPager), R.id.classifyTxt));
    }

    /** A search with no match shows no rows, only the "no content" message. */
    @Test
    public void emptyResultShowsNoContent() {
        // No course summary contains this keyword.
        SearchOrCollectActivity search = search("量子物理");
        TextView none = search.findViewById(R.id.errorNoContent);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.error_no_content), none.getText().toString());
        // rows counts 0 both for a missing adapter and for an empty one.
        assertEquals(0, rows(search.findViewById(R.id.fragment_grid)));
    }

    /**
     * The filter names the list: channel alone -> channel, channel + hot word -> both, no channel -> category,
     * the "all" category -> "全部".
     */
    @Test
    public void filterTitleRules() {
        SearchOrCollectActivity act = courseList(1, "语言学习");
        PullToRefreshGridView list = act.findViewById(R.id.fragment_grid);
        waitFor(() -> rows(list) == 5);

        FiltrateDialog dialog = openFilter(act);
        // The picks stack across openings of the dialog: 英语 keeps 3 of the 5 rows, adding the hot
        // word 口语 keeps 2, clearing the channel brings back 5, and the all category shows a full
        // first page of 10.
        pick(dialog, R.id.channel_listview, 1); // 英语
        confirm(dialog, list, 3);
        assertEquals("英语", text(act, R.id.menubarCenter));

        dialog = openFilter(act);
        pick(dialog, R.id.hotword_listview, 1); // 口语
        confirm(dialog, list, 2);
        assertEquals("英语口语", text(act, R.id.menubarCenter));

        dialog = openFilter(act);
        pick(dialog, R.id.channel_listview, 0); // 全部 channels
        confirm(dialog, list, 5);
        assertEquals("语言学习", text(act, R.id.menubarCenter));

        dialog = openFilter(act);
        pick(dialog, R.id.category_listview, 0); // 全部 categories
        // 10 is exactly one page, so only the first page of every course is loaded here.
        confirm(dialog, list, 10);
        assertEquals(act.getString(R.string.all), text(act, R.id.menubarCenter));
    }

    /** A blank keyword in the top bar only asks for one. */
    @Test
    public void blankKeywordAsksForOne() {
        // The keyword is only spaces, so after trimming it is empty.
        MainActivity main = main();
        ((EditText) main.findViewById(R.id.menubarCenterEditText)).setText("   ");
        main.findViewById(R.id.menubarRight).performClick();
        assertEquals(main.getString(R.string.home_keyword), ShadowToast.getTextOfLatestToast());
        // A blank keyword starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity startMain() {
        // Connectivity is primed before the activity is built, so the page sees a network from its
        // first request.
        stickyConnectivity();
        return main();
    }

    /** MainActivity with the storage permission it asks for already granted. */
    private MainActivity main() {
        // Granting both storage permissions up front keeps the permission request from
        // interrupting the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A drag released with the list scrolled to its end (a pull-up) or to its top (a pull-down). */
    private boolean pull(PullToRefreshGridView list, boolean up) {
        // Selecting the last row (or the first) puts the grid at its end (or its top), where a
        // release counts as a pull. later(100) lets that selection lay out.
        list.getRefreshableView().setSelection(up ? rows(list) - 1 : 0);
        later(100);
        // A negative distance is a drag upward (pull-up); a positive one is a drag downward
        // (pull-down).
        return list.onPullReleased(up ? -200 : 200);
    }

    /** The list as MainFragment opens it for a category. */
    private SearchOrCollectActivity courseList(int categoryId, String name) {
        Intent intent = new Intent().putExtra("titleName", name).putExtra("categoryId", categoryId)
                .putExtra("currentView", 6);
        return Robolectric.buildActivity(SearchOrCollectActivity.class, intent).setup().get();
    }

    /** The list as the top bar opens it for a keyword. */
    private SearchOrCollectActivity search(String keyword) {
        // currentView 4 selects the keyword-search mode.
        Intent intent = new Intent().putExtra("keyword", keyword).putExtra("currentView", 4);
        return Robolectric.buildActivity(SearchOrCollectActivity.class, intent).setup().get();
    }

    private FiltrateDialog openFilter(Activity act) {
        act.findViewById(R.id.filtrate_textView).performClick();
        FiltrateDialog dialog = (FiltrateDialog) ShadowDialog.getLatestDialog();
        ListView categories = dialog.findViewById(R.id.category_listview);
        // Four entries means the categories reply has arrived: position 0 is 全部, followed by the
        // three categories.
        waitFor(() -> categories.getAdapter().getCount() == 4);
        return dialog;
    }

    private void pick(FiltrateDialog dialog, int listId, int position) {
        ((ListView) dialog.findViewById(listId)).performItemClick(null, position, position);
    }

    private void confirm(FiltrateDialog dialog, PullToRefreshGridView list, int rows) {
        dialog.findViewById(R.id.filtrate_confirm).performClick();
        // The confirm reloads the list, so this waits for the expected row count.
        waitFor(() -> rows(list) == rows);
    }

    private void assertCourseList(Intent intent, int categoryId, int channelId, String title) {
        assertEquals(SearchOrCollectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("currentView", 0));
        assertEquals(categoryId, intent.getIntExtra("categoryId", -1));
        // -1 here stands for both a missing channelId and an explicit -1.
        assertEquals(channelId, intent.getIntExtra("channelId", -1));
        assertEquals(title, intent.getStringExtra("titleName"));
    }

    private void assertDetail(Intent intent, String courseId) {
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(courseId, intent.getStringExtra("courseId"));
    }

    private void later(long ms) {
        // idleFor runs every message due within the given time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static int dots(Activity act) {
        ViewGroup dots = act.findViewById(R.id.layout_viewpager_indicator);
        // Returns 0 when the layout has no indicator.
        return dots == null ? 0 : dots.getChildCount();
    }

    private static int rows(PullToRefreshGridView list) {
        Adapter a = list.getRefreshableView().getAdapter();
        // The adapter is null until the first reply arrives.
        return a == null ? 0 : a.getCount();
    }

    /** What each cell of the list shows in its text view textId. */
    private static List<String> texts(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // getView with no convertView inflates a fresh cell each time, so every row is read
            // even though none is laid out on screen.
            out.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }
}
