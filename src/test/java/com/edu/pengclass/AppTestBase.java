package com.edu.pengclass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.edu.pengclass.utils.FileUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.SharedData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.CourseServer;

/**
 * Starts the stub server on a free port for each test and points the pengclass.server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String MOBILE = "13800138000";
    protected static final String PASSWORD = "abc123";

    protected CourseServer server;
    protected String root;

    @Before
    public void startServer() throws IOException {
        server = new CourseServer(0);
        server.start();
        root = "http://127.0.0.1:" + server.getPort();
        System.setProperty("pengclass.server", root);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("pengclass.server");
    }

    /** Android sends the connectivity broadcast sticky: a receiver gets it as it registers. */
    protected void stickyConnectivity() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A list in the stub server's seed (e.g. "vipCards", "banners"), which it serves from; changing it changes what it serves. */
    @SuppressWarnings("unchecked")
    protected List<Object> seed(String list) throws Exception {
        Field seed = CourseServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        Object data = seed.get(server);
        Field field = data.getClass().getDeclaredField(list);
        field.setAccessible(true);
        return (List<Object>) field.get(data);
    }

    /** The device loses (false) or gets back (true) its network connection. */
    protected void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds (replies arrive on okhttp's thread). */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Waits until every request the app has sent got its reply, and runs what the replies posted (and sent in turn). */
    protected void replies() {
        for (int i = 0; i < 250; i++) {
            if (runningCalls() == 0) {
                idle();
                if (runningCalls() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting for replies");
    }

    /** Requests in flight on the app's two HTTP clients (the API's and the play-list download's). */
    private static int runningCalls() {
        return running(NetRequest.class, "client") + running(FileUtils.class, "okHttpClient");
    }

    private static int running(Class<?> owner, String clientField) {
        try {
            Field client = owner.getDeclaredField(clientField);
            client.setAccessible(true);
            return ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending replies arrive, then runs what they posted to the main looper. */
    protected void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** POSTs a form to the stub server as another client would (a logged-in session). */
    protected String post(String path, String... keyValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(root + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Logs the seed user in at the server and stores what LoginManager stores after a login. */
    protected void loggedIn() throws IOException {
        String json = post("/user/loginByPassword?mobile=" + MOBILE + "&password=" + PASSWORD);
        JsonObject result = JsonParser.parseString(json).getAsJsonObject()
                .getAsJsonObject("result");
        Context app = RuntimeEnvironment.getApplication();
        SharedData.addInt(app, "mobileuserId", result.get("userId").getAsInt());
        SharedData.addInt(app, "vipDay", result.get("vipDay").getAsInt());
        SharedData.addString(app, "loginToken", result.get("token").getAsString());
        SharedData.addString(app, "mobile", MOBILE);
    }
}
