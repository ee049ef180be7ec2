/*
 * Calls the utility library's public methods one after another in a single Robolectric test and
 * checks their results against SharedData, the display metrics and real files. It covers host
 * setup, screen-relative sizing, a two-key map, file save, scan and delete under external storage,
 * bitmap saving, the uninstall Intent and MIME lookup. Later steps depend on earlier ones: the
 * storage state is set to mounted before any file call, and folders made in one step are scanned
 * and removed in the next.
 */
package com.edu.pengclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.edu.pengclass.utils.SharedData;
import com.nortevex.android.utils.ConfigUtils;
import com.nortevex.android.utils.DisplayConfig;
import com.nortevex.android.utils.DoubleKeyValueMap;
import com.nortevex.android.utils.FileBean;
import com.nortevex.android.utils.FileUtils;
import com.nortevex.android.utils.MimeTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/** Job 21: the in-house utility library's public calls work. */
@RunWith(RobolectricTestRunner.class)
public class UtilsLibraryTest {

    @Test
    public void utilityCallsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // initHost writes the host entries into SharedData, and the asserts read them back under
        // the ConfigUtils keys.
        ConfigUtils.initHost(app);
        assertEquals("api.example", SharedData.readString(app, ConfigUtils.HTTP_HOST1));
        assertEquals(80, SharedData.readInt(app, ConfigUtils.HTTP_PORT1));            // a number is stored as one
        assertEquals("data.video.example", SharedData.readString(app, ConfigUtils.DOWN_HOST)); // the empty proxy entry is passed over

        DisplayConfig.onCreate(app);                                                 // a first call with no Activity
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Given an Activity, the returned object measures that screen, so its width must equal the
        // application's display width.
        DisplayConfig display = DisplayConfig.onCreate(screen);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, display.getDisplayW());
        View box = new View(screen);
        display.setHeight(box, 2);                                                   // half the screen's height
        // setHeight(box, 2) sets the view's layout height to the screen height divided by 2.
        assertEquals(app.getResources().getDisplayMetrics().heightPixels / 2, box.getLayoutParams().height);

        DoubleKeyValueMap<String, Integer, String> map = new DoubleKeyValueMap<>();
        map.put("a", 1, "x");
        map.put("a", 2, "y");
        map.put("b", 1, "z");
        // Values are found by both keys together; ("a", 2) holds "y" even though "a" also maps 1
        // to "x".
        assertEquals("y", map.get("a", 2));
        // size() counts the three key pairs, not the two first keys.
        assertEquals(3, map.size());
        map.remove("a");
        // Removing first key "a" drops both of its entries, leaving only ("b", 1).
        assertEquals(1, map.size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's card is in
        File dir = new File(Environment.getExternalStorageDirectory(), "notes");
        dir.mkdirs();
        String path = new File(dir, "hello.txt").getPath();
        FileUtils.saveFile("hello".getBytes(), path);
        File readme = new File(dir, "README");                                      // a file without an extension
        FileUtils.saveFile("todo".getBytes(), readme.getPath());
        // The ".txt" filter leaves out README, which has no extension, so one file is found. Its
        // name is given without the extension, and its 5 bytes show as "5 B".
        List<FileBean> found = FileUtils.getFoldFile(new String[]{".txt"}, dir.getPath());
        assertEquals(1, found.size());
        assertEquals("hello", found.get(0).getDesCn());
        assertEquals("5 B", found.get(0).getSize());
        FileUtils.deleteFile(path);
        assertFalse(new File(path).exists());
        // With hello.txt deleted, an unfiltered scan lists README, whose type is empty because the
        // name has no dot.
        found = FileUtils.getFoldFile(dir.getPath());
        assertEquals("README", found.get(0).getDesCn());
        assertEquals("", found.get(0).getType());
        assertEquals("README", FileUtils.getFileName(readme.getPath()));
        // A folder that does not exist gives an empty list rather than an error.
        assertTrue(FileUtils.getFoldFile(new File(dir, "not-made-yet").getPath()).isEmpty());
        File clips = new File(Environment.getExternalStorageDirectory(), "clips/week1");
        clips.mkdirs();
        FileUtils.saveFile("12".getBytes(), new File(clips, "a.mp4").getPath());
        found = FileUtils.getFoldFile(clips.getParent());                           // the path given, not the last scan
        // clips holds only the week1 folder, yet a.mp4 is found, so the scan reaches into
        // subfolders and lists files, not folders.
        assertEquals(1, found.size());
        assertEquals(".mp4", found.get(0).getType());
        FileUtils.deleteFile(clips.getParent());                                     // a folder with folders and files
        assertFalse(clips.getParentFile().exists());

        Bitmap pic = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Checking that shots is absent first shows that saveBitmap creates the folder it is
        // given.
        File shots = new File(FileUtils.getRoot(), "shots");
        assertFalse(shots.exists());
        File shot = new File(FileUtils.saveBitmap(pic, "shots"));                   // a folder not made yet
        assertEquals(shots, shot.getParentFile());
        assertTrue(shot.isFile());
        shot = new File(FileUtils.saveBitmap(pic));                                 // the default folder
        // With no folder named, the bitmap goes to ConfigUtils.SD_DEFAULT_FOLED under getRoot().
        assertEquals(new File(FileUtils.getRoot(), ConfigUtils.SD_DEFAULT_FOLED), shot.getParentFile());
        assertTrue(shot.isFile());
        assertNotEquals(FileUtils.saveFile("http://v.example/1", null, ".mp4"),     // two URLs with one suffix, two files
                FileUtils.saveFile("http://v.example/2", null, ".mp4"));

        FileUtils.uninstallAPK(screen, "com.example.old");
        // Uninstalling starts an ACTION_DELETE Intent on the given activity, read back here from
        // its shadow.
        assertEquals(Intent.ACTION_DELETE, shadowOf(screen).getNextStartedActivity().getAction());

        // The mapping is registered so that Robolectric's MimeTypeMap has an answer for "apk".
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        assertEquals("application/vnd.android.package-archive", MimeTypeUtils.getMimeType("dl/pengclass_1.0.1.apk"));
        // A path with no extension falls back to "application/octet-stream".
        assertEquals("application/octet-stream", MimeTypeUtils.getMimeType("README"));
    }
}
