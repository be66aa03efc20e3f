/*
 * The README's start: Robolectric is the app's host here. Starts the TranslationServer stand-in,
 * points the app at it, launches MainActivity (the manifest's launcher, after MyApplication) with
 * the text of -Dq as the "Q" extra, waits for the translation and prints what the main screen
 * shows. Run: mvn -q test -Dtest=AppStart -Dq="hola mundo"
 */
package com.raltevo.english;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bktranslator.english.spanish.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        HttpServer server = TranslationServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("Q", System.getProperty("q", "hola mundo"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("source: " + ((TextView) activity.findViewById(R.id.et_source)).getText());
        System.out.println("translation: " + ((TextView) activity.findViewById(R.id.tv_translate)).getText());
        server.stop(0);
    }
}
