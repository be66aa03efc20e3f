/*
 * Watches the system clipboard from a started service and shows each newly copied text with its
 * translation in an overlay at the bottom of the screen. onStartCommand registers the clip
 * listener once; the listener passes the text to showTranslationPopup, which replaces any earlier
 * popup, wires its buttons and runs a TranslateTask that translates off the UI thread and parses
 * the JSON reply into the popup. Language codes live in the default SharedPreferences, forward
 * tracks swaps, and AppConstants.clipboardFlag keeps the copy button's own write from reopening a
 * popup.
 */
package com.raltevo.english;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bktranslator.english.spanish.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipboadListenerService extends Service {
    public static String secretKey = "YOUR_SECRET_KEY";
    ImageButton copyButton;
    SharedPreferences preferences;
    ClipboardManager clipboardManager;
    ClipboardManager.OnPrimaryClipChangedListener clipListener;
    WindowManager windowManager;
    TextView sourceText;
    TextView translatedText;
    Button translateButton;
    ImageButton sourceSpeakButton;
    ImageButton translateSpeakButton;
    View view;
    /**
     * Text of the last popup; copying the same text again is skipped once and resets this to
     * empty, so copying "hi" three times in a row shows popups on the first and third copy.
     */
    String lastClipText = "";
    /**
     * Flipped by each press of the language button; the speak buttons use it to pick which stored
     * code matches each text.
     */
    boolean forward = true;

    private void registerClipListener() {
        // Registration needs API 12 or later; below that clipListener stays null, so every
        // onStartCommand calls this again without effect.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            if (clipboardManager != null) {
                clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        // The copy button sets this just before writing the translation, so the
                        // first change after it is swallowed and the flag reset instead of showing
                        // a popup for the service's own clip.
                        if (AppConstants.clipboardFlag) {
                            AppConstants.clipboardFlag = false;
                        } else {
                            Log.d("PGPClipperService", "Clipboard data change detected!");

                            if (clipboardManager.hasPrimaryClip()) {
                                // Read the text of the first clip item
                                try {
                                    // getText is null for clips without text, so toString throws
                                    // NullPointerException and the catch below retries with
                                    // coerceToText, which converts the item, such as a URI, to
                                    // text.
                                    String copiedText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                                    if (copiedText.equals(lastClipText)) {
                                        lastClipText = "";
                                    } else {
                                        Log.d("PGPClipperService", copiedText);
                                        showTranslationPopup(copiedText);

                                        lastClipText = copiedText;
                                    }
                                } catch (NullPointerException e) {
                                    String copiedText = clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(getApplicationContext()).toString();
                                    if (copiedText.equals(lastClipText)) {
                                        lastClipText = "";
                                    } else {
                                        Log.d("PGPClipperService_E", copiedText);
                                        showTranslationPopup(copiedText);

                                        lastClipText = copiedText;
                                    }
                                }
                            }
                        }
                    }
                };

                clipboardManager.addPrimaryClipChangedListener(clipListener);
            }
        }

    }

    public void showTranslationPopup(String sLookupStr) {
        // Only one popup exists at a time: the previous view is removed first, and the exception
        // thrown when it was already removed, for example by its close button, is ignored.
        if (windowManager != null && view != null) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
            }
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT draws over other apps, which on API 23 and later requires the overlay
        // permission that FragmentDrawer sends the user to grant.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (params.height > 400) {
            params.height = 400;
        }

        // Inflated without a parent; the view and widget fields are overwritten for every popup,
        // so handlers reading translatedText or view act on the newest popup.
        view = View.inflate(getApplicationContext(), R.layout.content_view, null);
        sourceText = view.findViewById(R.id.tv_source);
        translatedText = view.findViewById(R.id.tv_translate);
        ImageButton closeButton = view.findViewById(R.id.ib_close);
        translateButton = view.findViewById(R.id.bt_translate);
        sourceSpeakButton = view.findViewById(R.id.ib_source_speak);
        translateSpeakButton = view.findViewById(R.id.ib_translate_speak);
        copyButton = view.findViewById(R.id.ib_translate_copy);

        sourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // The original text goes to MainActivity as extra Q; FLAG_ACTIVITY_NEW_TASK is
                // required when starting an activity from a service context.
                intent.putExtra("Q", sLookupStr);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if (windowManager != null && view != null) {
                    try {
                        windowManager.removeView(view);
                    } catch (Exception e) {
                    }
                }
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // Set before setPrimaryClip so this service's clip listener ignores the change
                    // it triggers; the branch runs only on API 11 and later.
                    AppConstants.clipboardFlag = true;
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("text", translatedText.getText().toString()));
                    Toast.makeText(getApplicationContext(), getString(R.string.add_to_clipoad), Toast.LENGTH_LONG).show();
                    if (windowManager != null && view != null) {
                        try {
                            windowManager.removeView(view);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        sourceSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping exchanges the stored codes and flips forward, so with en to es the
                // source text is spoken as en before a swap, and after it translateLangKey again
                // holds en.
                if (forward) {
                    TranslationApi.speakAsync(getApplicationContext(), sLookupStr, preferences.getString(AppConstants.sourceLangKey, "en"));
                } else {
                    TranslationApi.speakAsync(getApplicationContext(), sLookupStr, preferences.getString(AppConstants.translateLangKey, "en"));
                }
            }
        });
        translateSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forward) {
                    // Mirrors the source button: in the en to es example the translated text is
                    // spoken with es both before and after a swap.
                    TranslationApi.speakAsync(getApplicationContext(), translatedText.getText().toString(), preferences.getString(AppConstants.translateLangKey, "en"));
                } else {
                    TranslationApi.speakAsync(getApplicationContext(), translatedText.getText().toString(), preferences.getString(AppConstants.sourceLangKey, "en"));
                }
            }
        });


        sourceText.setText(sLookupStr);
        // TranslateTask copies the sourceText and translatedText fields when constructed, so it
        // must be created after the lookups above for this popup.
        new TranslateTask(sLookupStr, forward).execute();
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes the view but keeps the view field, so a later removal attempt lands in
                // the ignored exceptions of the other handlers.
                windowManager.removeView(view);
            }
        });
        // Label shows source>target from the stored codes, both defaulting to en, e.g. en>es;
        // after a swap the handler below writes es - en.
        translateButton.setText(preferences.getString(AppConstants.sourceLangKey, "en") + ">" + preferences.getString(AppConstants.translateLangKey, "en"));
        translateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swap source and target languages
                forward = !forward;
                // Swaps the two stored codes through sTmp with two synchronous commits, so later
                // popups start with the swapped pair.
                String sTmp = preferences.getString(AppConstants.translateLangKey, "en");
                preferences.edit().putString(AppConstants.translateLangKey, preferences.getString(AppConstants.sourceLangKey, "en")).commit();
                preferences.edit().putString(AppConstants.sourceLangKey, sTmp).commit();
                translateButton.setText(preferences.getString(AppConstants.sourceLangKey, "en") + " - " + preferences.getString(AppConstants.translateLangKey, "en"));
                // Retranslates the same text; the preferences passed to translate now hold the
                // swapped codes.
                new TranslateTask(sLookupStr, forward).execute();
            }
        });

        windowManager.addView(view, params);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request; the listener is added on the first only.
        if (clipListener == null) {
            registerClipListener();
        }
        // Service's default result, which has the system restart the service with a null intent
        // after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stop reacting to clipboard changes once the service is stopped
        if (clipboardManager != null && clipListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        if (windowManager != null && view != null) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    /**
     * Fetches one translation off the UI thread and writes it into the popup that existed when the
     * task was built.
     */
    class TranslateTask extends AsyncTask<Void, Void, String> {
        String sLookupStr = "";
        boolean forward = true;
        // The views of the popup the task was started for, so a late result stays in that popup.
        TextView sourceText = ClipboadListenerService.this.sourceText;
        TextView translatedText = ClipboadListenerService.this.translatedText;

        TranslateTask(String lookup, boolean forward) {
            super();
            sLookupStr = lookup;
            // Sets the source text again, clearing any transliteration suffix left by an earlier
            // task on this popup.
            sourceText.setText(lookup);
            this.forward = forward;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            translatedText.setText(getString(R.string.translating));
        }

        @Override
        protected String doInBackground(Void... voids) {
            return requestTranslation(voids);
        }

        protected String requestTranslation(Void... voids) {
            return TranslationApi.translate(preferences, sLookupStr);
        }

        @Override
        protected void onPostExecute(String result) {
            showTranslation(result);
        }

        protected void showTranslation(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals(AppConstants.connectionErrorMessage)) {
                    translatedText.setText(getString(R.string.error_notify));
                } else {
                    String translation = "";
                    // Each sentences entry appends its non-empty trans with no separator, so
                    // entries with trans "Hola " and "mundo" yield "Hola mundo".
                    JSONArray sentences = new JSONObject(result).optJSONArray("sentences");
                    for (int i = 0; i < sentences.length(); ++i) {
                        JSONObject sentence = sentences.getJSONObject(i);
                        String trans = sentence.optString("trans");
                        if (trans.length() > 0) {
                            translation = translation + trans;
                        }
                        Log.e("TAG", translation);
                        String translit = sentence.optString("src_translit");
                        // A non-empty src_translit is shown in parentheses after the source text;
                        // a later entry's value overwrites an earlier one.
                        if (translit.length() > 0) {
                            sourceText.setText(sLookupStr + " (" + translit + ")");
                        }
                        Log.e("TAG", translit);
                    }
                    translatedText.setText(translation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // JSON parsing failures show the same error message as a connection failure.
                translatedText.setText(getString(R.string.error_notify));
            }
        }
    }
}
