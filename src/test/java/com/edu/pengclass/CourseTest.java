/*
 * Robolectric tests cover the about and VIP agreement pages, course detail, the favourites list,
 * my-study pages and the login prompts shown when logged out. Each test builds an activity, waits
 * with the inherited waitFor for the server's replies, then checks texts, toasts and started
 * intents. Favourite and like toggles are checked twice: on screen, and by reading the course
 * detail JSON back from the server for user 1. Watch and favourite records are posted before the
 * activity is built, because its lists load when it is created.
 */
package com.edu.pengclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.pengclass.adapter.MyPagerAdapter;
import com.edu.pengclass.ui.AboutActivity;
import com.edu.pengclass.ui.DetailActivity;
import com.edu.pengclass.ui.LoginActivity;
import com.edu.pengclass.ui.MyStudyActivity;
import com.edu.pengclass.ui.ProtocolActivity;
import com.edu.pengclass.ui.SearchOrCollectActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 11, 12, 13, 15, 16: about, VIP agreement, course detail, my favourites, my study; the logged-out gates. */
public class CourseTest extends AppTestBase {

    @Test
    public void aboutShowsServerTextAndVersion() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView content = a.findViewById(R.id.activity_about_synopsis_txt);
        // The about text comes from the server, so the test polls until it arrives.
        waitFor(() -> content.getText().toString().contains("在线课程学习应用"));
        assertEquals("V1.0.0", ((TextView) a.findViewById(R.id.activity_about_version)).getText().toString());
    }

    @Test
    public void vipAgreementShowsServerText() {
        ProtocolActivity a = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        TextView content = a.findViewById(R.id.activity_protocol_content);
        waitFor(() -> content.getText().toString().contains("会员服务协议"));
    }

    @Test
    public void detailShowsIntroAndEpisodesAndTogglesFavouriteAndLike() throws Exception {
        // The favourite and like buttons act only when a user is logged in.
        loggedIn();
        DetailActivity a = detail("1001");
        assertEquals("英语口语入门", text(a, R.id.detailTitle));
        assertEquals("点赞：25次", text(a, R.id.detailLove));
        assertTrue(text(a, R.id.detail_content).contains("轻松开口说英语"));
        // The episode list is filled only after the detail reply, which detail() waits for.
        assertEquals(3, ((ListView) a.findViewById(R.id.fragment_listview)).getAdapter().getCount());

        // Each click toggles the state. The server's "favored" flag must follow the label both
        // ways.
        a.findViewById(R.id.detail_collect).performClick();
        waitFor(() -> "已收藏".equals(text(a, R.id.detail_collect)));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detailJson("1001").contains("\"favored\":true"));
        a.findViewById(R.id.detail_collect).performClick();
        waitFor(() -> "收藏".equals(text(a, R.id.detail_collect)));
        assertTrue(detailJson("1001").contains("\"favored\":false"));

        // Likes follow the same toggle, checked through the server's "liked" flag.
        a.findViewById(R.id.detail_love).performClick();
        waitFor(() -> "已点赞".equals(text(a, R.id.detail_love)));
        assertTrue(detailJson("1001").contains("\"liked\":true"));
        a.findViewById(R.id.detail_love).performClick();
        waitFor(() -> "点赞".equals(text(a, R.id.detail_love)));
        assertTrue(detailJson("1001").contains("\"liked\":false"));
    }

    @Test
    public void myFavouritesListsFavouredCoursesAndOpensOne() throws Exception {
        loggedIn();
        // The favourite is posted before the list opens, so its first load already holds course
        // 2002.
        post("/course/favor?userId=1&courseId=2002");
        SearchOrCollectActivity a = Robolectric.buildActivity(SearchOrCollectActivity.class,
                new Intent().putExtra("currentView", 5)).setup().get();
        assertEquals("我的收藏", text(a, R.id.menubarCenter));
        AdapterView<?> grid = ((PullToRefreshGridView) a.findViewById(R.id.fragment_grid)).getRefreshableView();
        // The adapter is null until the first reply arrives, so it is checked before its count.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        assertEquals("2002", shadowOf(a).getNextStartedActivity().getStringExtra("courseId"));
    }

    @Test
    public void myStudySplitsUnfinishedAndFinishedCourses() throws Exception {
        loggedIn();
        // 1001 has one unfinished watch; both of 1002's episodes are completed. Each list
        // therefore holds one course plus the header row.
        post("/course/afterWatch?courseId=1001&videoId=10011&userId=1&seconds=30&completion=false");
        post("/course/afterWatch?courseId=1002&videoId=10021&userId=1&seconds=60&completion=true");
        post("/course/afterWatch?courseId=1002&videoId=10022&userId=1&seconds=60&completion=true");
        MyStudyActivity a = Robolectric.buildActivity(MyStudyActivity.class).setup().get();
        MyPagerAdapter pages = (MyPagerAdapter) ((ViewPager) a.findViewById(R.id.myStudyPager)).getAdapter();
        ListView unfinished = studyList(pages, 0), finished = studyList(pages, 1);
        // row 0 is the pull-to-refresh header
        waitFor(() -> unfinished.getAdapter().getCount() == 2 && finished.getAdapter().getCount() == 2);
        // Position 1 skips the header row and picks the only course.
        finished.performItemClick(null, 1, 0);
        assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("courseId"));
        unfinished.performItemClick(null, 1, 0);
        assertEquals("1001", shadowOf(a).getNextStartedActivity().getStringExtra("courseId"));
    }

    /** A pull-up in my study made offline, or one that failed, leaves the next pull-up to load that page. */
    @Test
    public void myStudyPullUpAfterOfflineOrFailureLoadsThePage() throws Exception {
        loggedIn();
        // Twelve unfinished courses give a first page of 10; with the header row that makes 11.
        for (String c : new String[]{"1001", "1002", "1003", "1004", "1005", "2001", "2002", "2003", "2004", "3001", "3002", "3003"}) {
            post("/course/afterWatch?courseId=" + c + "&videoId=" + c + "1&userId=1&seconds=30&completion=false");
        }
        MyStudyActivity a = Robolectric.buildActivity(MyStudyActivity.class).setup().get();
        MyPagerAdapter pages = (MyPagerAdapter) ((ViewPager) a.findViewById(R.id.myStudyPager)).getAdapter();
        PullToRefreshListView list = pages.getItem(0).getView().findViewById(R.id.fragment_list);
        waitFor(() -> list.getRefreshableView().getAdapter() != null && list.getRefreshableView().getAdapter().getCount() == 11);
        // An offline pull-up still reports a started refresh but must not advance the page.
        network(false);
        assertTrue(pullUp(list));
        network(true);
        System.setProperty("pengclass.server", "http://127.0.0.1:1"); // the server can't be reached
        // The request fails. Once replies() has run it through, the page to load is still the
        // second one.
        assertTrue(pullUp(list));
        replies();
        System.setProperty("pengclass.server", root);
        // With the server back, the same pull-up loads the last two courses: header + 12 = 13.
        assertTrue(pullUp(list));
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 13);
    }

    /** A drag released with the list scrolled to its end. */
    private boolean pullUp(PullToRefreshListView list) {
        // getCount on the refreshable view includes the header, so this selects the true last row.
        list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A negative release distance counts as a drag upward, which is a pull-up.
        return list.onPullReleased(-200);
    }

    /** Logged out: favourite, like and a paid episode each ask to log in, and the dialog's login opens LoginActivity. */
    @Test
    public void loggedOutGatesAskToLogIn() {
        // Permissions are granted but no one logs in, so every gate below meets a logged-out user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DetailActivity a = detail("1001");
        a.findViewById(R.id.detail_collect).performClick();
        loginDialogOpensLogin(a, "请登录后收藏");
        a.findViewById(R.id.detail_love).performClick();
        loginDialogOpensLogin(a, "请登录后点赞");
        ListView episodes = a.findViewById(R.id.fragment_listview);
        // Episode 1 is paid, unlike episode 0 in the other tests, so tapping it raises the login
        // gate.
        episodes.performItemClick(null, 1, 1);
        // The paid-episode dialog appears after a delayed message, so until keeps advancing the
        // clock until it shows.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        loginDialogOpensLogin(a, "付费课程，请登录后观看");
        // None of the gated taps changed the buttons' state.
        assertEquals("收藏", text(a, R.id.detail_collect));
        assertEquals("点赞", text(a, R.id.detail_love));
    }

    private void loginDialogOpensLogin(Activity a, String message) {
        // The latest dialog is the one the tap just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.dialog_status_content)).getText().toString().contains(message));
        // The dialog's login button is the one that opens LoginActivity.
        d.findViewById(R.id.dialog_status_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private DetailActivity detail(String courseId) {
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("courseId", courseId)).setup().get();
        // The episode list and its adapter exist only after the detail reply.
        waitFor(() -> a.findViewById(R.id.fragment_listview) != null
                && ((ListView) a.findViewById(R.id.fragment_listview)).getAdapter() != null);
        return a;
    }

    private String detailJson(String courseId) throws Exception {
        // The server answers with the detail as user 1 sees it, including the favored and liked
        // flags.
        return post("/course/detail", "courseId", courseId, "userId", "1");
    }

    private static ListView studyList(MyPagerAdapter pages, int page) {
        // Page 0 of the pager holds unfinished courses and page 1 finished ones.
        return ((PullToRefreshListView) pages.getItem(page).getView().findViewById(R.id.fragment_list))
                .getRefreshableView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Like waitFor, but also lets the main looper's clock run, for the app's delayed messages. */
    private void until(BooleanSupplier condition) {
        waitFor(() -> {
            // Advancing 100 ms on each poll lets timed messages fire, which plain waitFor would
            // not do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
