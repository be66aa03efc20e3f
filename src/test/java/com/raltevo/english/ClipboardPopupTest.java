/*
 * Exercises the clipboard service under Robolectric against the local translation server started
 * in setUp. Each copy sets the primary clip and idles the main looper; the popup is the first view
 * in the window manager. The tests cover translating, copying back, opening the main screen,
 * swapping languages, error text, stale results and cached speech.
 */
package com.raltevo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.bktranslator.english.spanish.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClipboardPopupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    private HttpServer server;
    private ServiceController<ClipboadListenerService> service;

    @Before
    public void setUp() throws Exception {
        server = TranslationServer.start();
        // Runs every AsyncTask inline on the calling thread, so only the main looper's posted
        // results are left for idle() to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(ClipboadListenerService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<View> overlays() {
        // The popup is added to the window manager as an overlay, so the shadow's view list shows
        // whether it is open.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no popup was added.
        return overlays().isEmpty() ? null : overlays().get(0);
    }

    private static String text(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void copiedTextIsTranslatedOnceAndCopiedBack() {
        // A second start while running still leaves one listener.
        service.startCommand(0, 2);
        View popup = copy("hola mundo");
        assertEquals(1, overlays().size());
        assertEquals("hola mundo", text(popup, R.id.tv_source));
        assertEquals("hello world", text(popup, R.id.tv_translate));
        // Copying the same text again leaves the same view in place.
        assertSame(popup, copy("hola mundo"));

        // Copy puts the translation on the clipboard, shows a toast and closes the popup.
        popup.findViewById(R.id.ib_translate_copy).performClick();
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.add_to_clipoad), ShadowToast.getTextOfLatestToast());
        assertTrue(overlays().isEmpty());

        popup = copy("adiós");
        // The server adds "src_translit" when accent stripping changes the text, and the popup
        // appends it in parentheses: "adiós" shows as "adiós (adios)".
        assertEquals("adiós (adios)", text(popup, R.id.tv_source));
        popup.findViewById(R.id.tv_source).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("adiós", main.getStringExtra("Q"));
        assertTrue(overlays().isEmpty());

        // After destroy, a clip change opens no popup.
        service.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "gracias"));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void languageButtonSwapsTheLanguagesAndTranslatesAgain() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        View popup = copy("thanks friend");
        // "thanks friend" is sent es>en; neither word is known in that direction, so the text
        // comes back unchanged.
        assertEquals("es>en", text(popup, R.id.bt_translate));
        assertEquals("thanks friend", text(popup, R.id.tv_translate));
        popup.findViewById(R.id.bt_translate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click swaps both stored language keys and translates again en to es, which gives
        // "gracias amigo".
        assertEquals("en - es", text(popup, R.id.bt_translate));
        assertEquals("en", preferences.getString(AppConstants.sourceLangKey, ""));
        assertEquals("es", preferences.getString(AppConstants.translateLangKey, ""));
        assertEquals("gracias amigo", text(popup, R.id.tv_translate));

        popup.findViewById(R.id.ib_close).performClick();
        assertTrue(overlays().isEmpty());
        // After close, the next copy builds a new popup view.
        assertNotSame(popup, copy("hola"));
    }

    @Test
    public void serverDownShowsTheError() {
        server.stop(0);
        assertEquals(context.getString(R.string.error_notify), text(copy("hola"), R.id.tv_translate));
    }

    @Test
    public void aLateTranslationStaysInItsOwnPopup() {
        List<Runnable> requests = new ArrayList<>();
        // Holds the background runs so the order in which the two requests finish can be chosen.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        copy("hola");
        View popup = copy("gracias");
        // The "gracias" request finishes first and the "hola" request second; the popup must still
        // show the result for its own text.
        requests.get(1).run();
        requests.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("thanks", text(popup, R.id.tv_translate));
    }

    @Test
    public void speakButtonFetchesTheAudioOnceAndPlaysIt() throws Exception {
        // Any data source reports a 500 ms duration, so the shadow players can start and complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The loop below polls this list while playback starts asynchronously; a copy-on-write
        // list can be read while another thread adds to it.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        View popup = copy("hola");
        File audio = new File(context.getCacheDir(), "hola%0Aes.mp3");
        // Click 1 fetches and caches the audio. Click 2 must replay the cache. Click 3 uses new
        // text with the server stopped.
        for (int click = 1; click <= 3; click++) {
            if (click == 3) {
                server.stop(0);
                popup = copy("amigo");
            }
            popup.findViewById(R.id.ib_source_speak).performClick();
            long deadline = System.currentTimeMillis() + 10000;
            // Waits until click players have started, and fails after 10 seconds.
            while (players.stream().filter(player -> player.getState() == ShadowMediaPlayer.State.STARTED).count() < click) {
                assertTrue(System.currentTimeMillis() < deadline);
                Thread.sleep(20);
            }
            if (click == 1) {
                // The fetched WAV is longer than its 44-byte header. Overwriting it with one byte
                // makes a re-fetch detectable.
                assertTrue(audio.length() > 44);
                Files.write(audio.toPath(), new byte[] {1});
            }
        }
        // The one-byte file is still there, so click 2 played from the cache without fetching
        // again.
        assertEquals(1, audio.length());
        // With no network nothing is cached.
        assertFalse(new File(context.getCacheDir(), "amigo%0Aes.mp3").exists());
    }
}
