/*
 * Runs the whole app once and prints what its home screen shows, as a manual check rather than an
 * assertion. It starts a CourseServer and passes its port to the app through the
 * "pengclass.server" system property. It then plays the splash screen and follows the Intent that
 * screen starts into MainActivity. It waits until the course sections appear, then prints the
 * banner count, the category names and the section titles. The server is stopped in the finally
 * block whether or not a step fails.
 */
package com.edu.pengclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.edu.pengclass.ui.AnimActivity;
import com.edu.pengclass.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.CourseServer;

/**
 * The start: runs the app in its host here, Robolectric, against the stub server, and prints what the home
 * screen shows. Surefire leaves it out of `mvn test`; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 is handed over and the real port is read back with getPort() after start(), so
        // the URL below always matches the listening socket.
        CourseServer server = new CourseServer(0);
        server.start();
        // The property must be set before any activity is built so that the app's first requests
        // already go to this server.
        System.setProperty("pengclass.server", "http://127.0.0.1:" + server.getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Android sends the connectivity broadcast sticky, so a receiver gets it as it registers.
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            // setup() drives the activity through create, start and resume, so its views and
            // posted work exist before the version text is read.
            AnimActivity splash = Robolectric.buildActivity(AnimActivity.class).setup().get();
            System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.animVersionTxt)).getText());
            // Advancing the paused main looper by three seconds of clock runs the splash's delayed
            // tasks, so by the next line it has started its follow-on screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

            ViewGroup sections = main.findViewById(R.id.mainClassifyCourseRl);
            // Replies are handled off the main thread, so this polls at most 100 times, 100 ms
            // apart (about ten seconds of real time). idle() runs what was posted in between, and
            // the loop stops once the section container exists and has children.
            for (int i = 0; i < 100 && (sections == null || sections.getChildCount() == 0); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                sections = main.findViewById(R.id.mainClassifyCourseRl);
            }
            // One more pause and idle lets replies that land after the sections, such as banners
            // and categories, reach the views.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();

            ViewGroup dots = main.findViewById(R.id.layout_viewpager_indicator);
            // When the indicator layout is missing, 0 is printed instead of failing.
            System.out.println("Banners: " + (dots == null ? 0 : dots.getChildCount()));
            StringBuilder names = new StringBuilder();
            GridView grid = main.findViewById(R.id.mainClassifyPager);
            ListAdapter categories = grid.getAdapter();
            for (int i = 0; categories != null && i < categories.getCount(); i++) {
                // Each cell is built fresh from the adapter with getView(i, null, grid), so the
                // names come out even when the grid has laid out no children.
                View cell = categories.getView(i, null, grid);
                names.append(i == 0 ? "" : ", ").append(((TextView) cell.findViewById(R.id.classifyTxt)).getText());
            }
            System.out.println("Categories: " + names);
            // A null container, left over when the polling loop ran out, prints no sections.
            for (int i = 0; sections != null && i < sections.getChildCount(); i++) {
                TextView title = sections.getChildAt(i).findViewById(R.id.mainClassifyCourseTxt);
                System.out.println("Section: " + title.getText());
            }
        } finally {
            server.stop();
        }
    }
}
