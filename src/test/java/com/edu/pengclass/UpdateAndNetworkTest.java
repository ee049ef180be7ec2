/*
 * Checks the version update flow, the contact and host data taken on a network change, and how
 * often network listeners are told. Each test builds MainActivity and lets AppTestBase's waitFor,
 * settle and idle wait for work from the server. The text helper reads views only from the latest
 * dialog that is showing, and drawnPercent reads the progress ring by drawing it onto a recording
 * canvas. The update test follows a fixed order: the hint dialog appears, the immediate-update
 * button is tapped, a progress dialog opens, and an install Intent is started once the download
 * ends.
 */
package com.edu.pengclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.edu.pengclass.config.CommonParametersConstant;
import com.edu.pengclass.ui.MainActivity;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.receiver.NetworkChange;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** Jobs 19 (version check and update) and 20 (network change), then the version being current. */
public class UpdateAndNetworkTest extends AppTestBase {

    /**
     * Robolectric's application for this test, used for the package manager, the files folder and
     * SharedData.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newerVersionOffersUpdateDownloadsAndInstalls() throws Exception {
        // Lets the package manager report that installs may be requested, so the install step can
        // be reached after the download.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // the user allowed installs
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity checks the version itself at start, so the hint dialog appears with no tap;
        // the wait ends once its version text can be read.
        waitFor(() -> text(R.id.dialog_updata_hint_version_txt) != null);
        assertEquals("V1.0.1", text(R.id.dialog_updata_hint_version_txt));
        assertEquals("发现新版本", text(R.id.dialog_updata_hint_title_txt));

        // Tapping the immediate-update button replaces the hint with a progress dialog, which
        // becomes the latest dialog read below.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_updata_hint_promptly_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在更新…", text(R.id.dialog_updata_progress_title_txt));
        // The download counts as done once an ACTION_VIEW Intent is started.
        // peekNextStartedActivity does not consume the Intent, so getNextStartedActivity can still
        // read it below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(main).peekNextStartedActivity().getAction()));
        assertEquals("100%", drawnPercent(progress.findViewById(R.id.idCircularProBar)));

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK goes out as a content URI through the fileprovider authority, under the "files"
        // path, named after version 1.0.1.
        assertEquals("content://com.edu.pengclass.fileprovider/files/pengclass_1.0.1.apk", install.getData().toString());
        // Opening the saved file as a zip and finding the entry assets/update.txt shows that the
        // served bytes were written, not just the name.
        try (ZipFile apk = new ZipFile(new File(app.getFilesDir(), "pengclass_1.0.1.apk"))) {
            assertEquals("assets/update.txt", apk.entries().nextElement().getName());
        }
    }

    @Test
    public void currentVersionSaysUpToDate() {
        // Setting the installed version name to the one the server offers leaves nothing to
        // update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meBtn).performClick();
        waitFor(() -> main.findViewById(R.id.meUpdateRl) != null);
        settle(); // MainActivity's own check has answered: no update dialog
        // text() returns null when no dialog is showing, so null here means no update hint opened.
        assertNull(text(R.id.dialog_updata_hint_version_txt));
        assertEquals("当前版本V1.0.1", ((TextView) main.findViewById(R.id.meUpdateCurrentTxt)).getText().toString());

        // The same check, started by hand from the Me tab, answers with a status dialog instead of
        // the update hint.
        main.findViewById(R.id.meUpdateRl).performClick();
        waitFor(() -> text(R.id.dialog_status_content) != null);
        assertEquals("当前已是最新版本V1.0.1", text(R.id.dialog_status_content));
    }

    @Test
    public void networkChangeStoresContactAndVideoHost() {
        // Setting a different host first means the wait below can only pass once the network
        // change has replaced it with this server's address.
        CommonParametersConstant.host = "data.video.example";
        stickyConnectivity();
        // The broadcast is sent before the activity exists; being sticky, it still reaches the
        // receiver the activity registers.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both conditions are needed: the hotline shows the contact data was stored, and the host
        // shows the video host was switched.
        waitFor(() -> "400-800-8000".equals(SharedData.readString(app, "contactHotLine"))
                && CommonParametersConstant.host.equals("127.0.0.1:" + server.getPort()));
        assertEquals("800800800", SharedData.readString(app, "contactQQ"));
        assertEquals("示例市示例区学堂路1号", SharedData.readString(app, "contactAddress"));
    }

    /** Each connectivity broadcast tells the application's listeners once, after the previous state; with no network left, "none". */
    @Test
    public void eachNetworkChangeIsToldOnce() {
        List<int[]> told = new ArrayList<>();
        // Each call records a pair of {previous state, current state}.
        NetworkChange.OnNetWorkChange listener = (wifi, mobile, none, pre, current) -> told.add(new int[]{pre, current});
        NetworkChange.getInstance().setOnNetWorkChange(listener);
        try {
            stickyConnectivity();
            idle();
            // A single sticky broadcast must produce exactly one call.
            assertEquals(1, told.size());
            // The connected state is kept so the next call can be checked to report it as the
            // previous state.
            int connected = told.get(0)[1];
            // Clearing every network makes the plain broadcast that follows find no connection.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertEquals(2, told.size());
            // The second call must carry the old connected state as previous and the singleton's
            // none value as current.
            assertArrayEquals(new int[]{connected, NetworkChange.getInstance().none}, told.get(1));
        } finally {
            // Removing the listener in finally stops it recording after this test ends, pass or
            // fail.
            NetworkChange.getInstance().delOnNetWorkChange(listener);
        }
    }

    /** What the progress ring draws: the percentage in its middle. */
    private static String drawnPercent(View ring) {
        // Robolectric's canvas records draw calls, so drawing the ring onto it exposes the first
        // text it drew, its percentage.
        Canvas canvas = new Canvas();
        ring.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    /** Text of a view in the latest dialog, or null when no such dialog shows. */
    private static String text(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when the latest dialog is hidden, or when the view is not
        // in it.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(id);
        return t == null ? null : t.getText().toString();
    }
}
