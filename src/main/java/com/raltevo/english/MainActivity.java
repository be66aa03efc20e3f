/*
 * Sets up the toolbar and drawer, then wires three buttons. Translate starts a TranslateTask: it
 * shows a placeholder, calls TranslationApi.translate off the main thread, joins the returned
 * sentences, shows them and stores them in HistoryDatabase. Each speak button hands its text, and
 * the language read from preferences, to a SpeechTask. A "Q" extra is copied into the source field
 * and translated as soon as the screen is created.
 */
package com.raltevo.english;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bktranslator.english.spanish.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: translates the typed text, or the text handed in as the "Q" extra, keeps each
 * translation in the history and speaks either text. Hosts the navigation drawer.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.DrawerCallbacks {
    public static String adId = "";
    SharedPreferences preferences;
    EditText sourceText;
    TextView translatedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The drawer fragment must already be in the layout under this id, or the cast result is
        // null and setUpDrawer throws.
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUpDrawer(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setCallbacks(this);

        // Both task types read the language keys from these preferences when they are created or
        // run, so a change made elsewhere applies to the next click.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sourceText = findViewById(R.id.et_source);
        translatedText = findViewById(R.id.tv_translate);
        findViewById(R.id.bt_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TranslateTask(sourceText.getText().toString()).execute();
            }
        });
        final ImageButton sourceSpeakButton = findViewById(R.id.ib_source_speak);
        sourceSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "en" is used only when the key was never stored.
                new SpeechTask(MainActivity.this, sourceSpeakButton, sourceText.getText().toString(), preferences.getString(AppConstants.sourceLangKey, "en")).execute();
            }
        });
        final ImageButton translateSpeakButton = findViewById(R.id.ib_translate_speak);
        translateSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SpeechTask(MainActivity.this, translateSpeakButton, translatedText.getText().toString(), preferences.getString(AppConstants.translateLangKey, "en")).execute();
            }
        });

        // Set when the clipboard popup's source text is clicked; the text is shown and translated
        // right away.
        String query = getIntent().getStringExtra("Q");
        if (query != null) {
            sourceText.setText(query);
            new TranslateTask(query).execute();
        }
    }

    /**
     * Reads and writes the activity's views and preferences directly, so it must finish while the
     * activity is alive.
     */
    class TranslateTask extends AsyncTask<Void, Void, String> {
        String sLookupStr;

        TranslateTask(String lookup) {
            sLookupStr = lookup;
        }

        @Override
        protected void onPreExecute() {
            translatedText.setText(getString(R.string.translating));
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on the AsyncTask worker thread; the raw response string goes to onPostExecute
            // on the main thread.
            return TranslationApi.translate(preferences, sLookupStr);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray sentences = new JSONObject(result).getJSONArray("sentences");
                String translation = "";
                for (int i = 0; i < sentences.length(); ++i) {
                    // optString gives "" for an entry without "trans", so a trailing
                    // "src_translit" entry adds nothing. For example, "hello world. " and "thanks"
                    // join to "hello world. thanks".
                    translation += sentences.getJSONObject(i).optString("trans");
                }
                translatedText.setText(translation);
                // Source and translation are stored as one string joined by "@@"; the history
                // screen later shows the two parts in separate fields.
                HistoryDatabase.getInstance(getApplicationContext()).addWord(sLookupStr + "@@" + translation);
            } catch (JSONException e) {
                // A response without a valid "sentences" array ends here, so nothing reaches the
                // history.
                translatedText.setText(getString(R.string.error_notify));
            }
        }
    }
}
