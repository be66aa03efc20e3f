/*
 * Exercises MainActivity under Robolectric with a fresh history database and the local translation
 * and speech server. AsyncTasks run inline, so a click runs the background step at once and leaves
 * the result posted until the main looper idles. The tests cover stored defaults, translation into
 * the history, the "Q" extra, server failure, speech caching, the clipboard switch with its
 * overlay permission, and the drawer links with their web fallbacks.
 */
package com.raltevo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private HistoryDatabase database;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        // Reset before the activity is built, so the history holds only what the test adds.
        database = HistoryTest.freshDatabase();
        server = TranslationServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void translate(String source) {
        ((TextView) activity.findViewById(R.id.et_source)).setText(source);
        activity.findViewById(R.id.bt_translate).performClick();
        // onPreExecute has run, but the result is still posted, so the placeholder shows until the
        // idle below.
        assertEquals(activity.getString(R.string.translating), text(R.id.tv_translate));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startStoresTheLanguagesOnceAndOpensWithToolbarAndDrawer() {
        // Starting the app stores es as source and en as target.
        assertEquals("es", preferences.getString(AppConstants.sourceLangKey, ""));
        assertEquals("en", preferences.getString(AppConstants.translateLangKey, ""));
        preferences.edit().putString(AppConstants.sourceLangKey, "en").putString(AppConstants.translateLangKey, "es").commit();
        // Re-running the application's onCreate keeps values already stored, so the defaults are
        // written only when the keys are absent.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("en", preferences.getString(AppConstants.sourceLangKey, ""));
        assertEquals("es", preferences.getString(AppConstants.translateLangKey, ""));

        assertNotNull(activity.getSupportActionBar());
        // A navigation icon on the toolbar shows that the drawer setup ran.
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer) instanceof FragmentDrawer);
    }

    @Test
    public void translationIsShownAndKeptInTheHistory() {
        // The server splits after "." into two sentences, "hello world. " and "thanks", which
        // MainActivity joins.
        translate("hola mundo. gracias");
        assertEquals("hello world. thanks", text(R.id.tv_translate));

        activity.findViewById(R.id.menu_history).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        HistoryActivity historyActivity = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
        ListView list = historyActivity.findViewById(R.id.lv_history);
        // The newest history entry is the source and translation joined by "@@".
        assertEquals("hola mundo. gracias@@hello world. thanks", list.getItemAtPosition(0));
    }

    @Test
    public void theQExtraIsTranslatedAtStart() {
        Intent intent = new Intent(activity, MainActivity.class).putExtra("Q", "adiós amigo");
        MainActivity started = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("adiós amigo", ((TextView) started.findViewById(R.id.et_source)).getText().toString());
        assertEquals("goodbye friend", ((TextView) started.findViewById(R.id.tv_translate)).getText().toString());
    }

    @Test
    public void serverDownShowsTheErrorAndKeepsNothing() {
        // With the server down, translate returns no valid JSON, so the error is shown and nothing
        // is stored.
        server.stop(0);
        translate("hola");
        assertEquals(activity.getString(R.string.error_notify), text(R.id.tv_translate));
        assertTrue(database.getRecentWords(100).isEmpty());
    }

    @Test
    public void speakButtonsFetchOnceAndPlay() throws Exception {
        // A 500 ms duration lets playback reach completion within one looper idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((TextView) activity.findViewById(R.id.et_source)).setText("hola mundo");
        ImageButton speak = activity.findViewById(R.id.ib_source_speak);
        speak.performClick();
        // The speaker-on icon shows during playback, and speaker-off returns after completion.
        assertEquals(R.drawable.ic_speaker_on, shadowOf(speak.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_speaker_off, shadowOf(speak.getDrawable()).getCreatedFromResId());

        // The cache file name is the form-encoded text and the language joined by an encoded
        // newline, as "hola+mundo%0Aes.mp3" shows.
        File audio = new File(activity.getCacheDir(), "hola+mundo%0Aes.mp3");
        assertTrue(audio.length() > 44);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(players.size() - 1).getState());
        assertEquals(DataSource.toDataSource(audio.getAbsolutePath()), players.get(players.size() - 1).getDataSource());

        // With the server stopped, the same text must play from the unchanged cached file.
        server.stop(0);
        long length = audio.length();
        speak.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(length, audio.length());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(players.size() - 1).getState());

        // With no network nothing is cached, so the text is fetched once the network is back,
        // with "&", "#" and accents sent whole.
        speak("tú & yo #1");
        // Accented letters, "&" and "#" are percent-encoded in the file name. Nothing was cached
        // while the server was down.
        File both = new File(activity.getCacheDir(), "t%C3%BA+%26+yo+%231%0Aes.mp3");
        assertFalse(both.exists());
        server = TranslationServer.start();
        speak("tú & yo #1");
        // The server makes 800 samples per character of q after a 44-byte header. The text plus
        // its newline is 11 characters, so the file is 44 + 8800 = 8844 bytes, which shows the
        // whole text reached the server.
        assertEquals(44 + 800 * "tú & yo #1\n".length(), both.length());

        // An error status is not cached; an answer with no length is cached whole.
        server.removeContext("/tts");
        speak("gracias");
        File thanks = new File(activity.getCacheDir(), "gracias%0Aes.mp3");
        assertFalse(thanks.exists());
        server.createContext("/tts", exchange -> {
            // A length of 0 makes the server send the body chunked, with no Content-Length; all 3
            // bytes must still be cached.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[] {1, 2, 3});
            exchange.close();
        });
        speak("gracias");
        assertEquals(3, thanks.length());
    }

    private void speak(String source) {
        ((TextView) activity.findViewById(R.id.et_source)).setText(source);
        activity.findViewById(R.id.ib_source_speak).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clipboardSwitchStartsAndStopsTheServiceAndAsksForThePermission() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        SwitchCompat clipboardSwitch = activity.findViewById(R.id.tv_clipboard);
        // Turning the switch on with no overlay permission shows a dialog. Its positive button
        // opens the overlay-permission settings, starts the service and stores the setting as on.
        clipboardSwitch.setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(ClipboadListenerService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        assertTrue(preferences.getBoolean(AppConstants.clipboardOnKey, false));

        // Turning it off stops the service and stores the setting as off.
        clipboardSwitch.setChecked(false);
        assertEquals(ClipboadListenerService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        assertFalse(preferences.getBoolean(AppConstants.clipboardOnKey, true));

        ShadowSettings.setCanDrawOverlays(true);
        preferences.edit().putBoolean(AppConstants.clipboardOnKey, true).commit();
        // On resume, the stored on-setting with the permission granted turns the switch back on
        // and starts the service. No new dialog appears, because the latest dialog is still the
        // first one.
        controller.pause().resume();
        assertTrue(clipboardSwitch.isChecked());
        assertNotNull(application.getNextStartedService());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerLinksOpenTheStoreOrTheWebPage() {
        // The store's web page for this package, expected once a browser can handle it.
        String store = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        activity.findViewById(R.id.menu_rate).performClick();
        // With no activity check, the store-scheme intents are started as built.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.menu_share_book).performClick();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + store, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.menu_store).performClick();
        assertEquals("market://search?q=pub:Sample+Apps", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.tv_privacy).performClick();
        assertEquals("http://publisher.example/privacy-policy/app/en.html", shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName browser = new ComponentName("browser.example", "browser.example.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // From here, only intents that some activity can handle are started. The registered
        // browser handles http and https, so rate and store fall back to their web pages.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.menu_rate).performClick();
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.menu_store).performClick();
        assertEquals("http://play.google.com/store/apps/developer?id=Sample+Apps", shadowOf(activity).getNextStartedActivity().getDataString());
        // Each click started one activity and no others.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
