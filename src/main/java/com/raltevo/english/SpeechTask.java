package com.raltevo.english;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.ImageButton;

import com.bktranslator.english.spanish.R;

import java.io.File;
import java.io.IOException;

/**
 * Plays text aloud from a downloaded MP3 on a background thread, showing the speaker-on icon
 * before and the off icon after. doInBackground builds the request from the decrypted speech URL,
 * the encoded text and the language, reuses a cached file for that text and language when one
 * exists, downloads it otherwise, then plays it.
 */
public class SpeechTask extends AsyncTask<Void, Void, Void> {

    String text, language;
    ImageButton icon;
    Context context;

    public SpeechTask(Context ctx, ImageButton icon, String text, String lang) {
        this.context = ctx;
        this.icon = icon;
        this.text = text;
        this.language = lang;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        icon.setImageResource(R.drawable.ic_speaker_on);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        icon.setImageResource(R.drawable.ic_speaker_off);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        MediaPlayer player = new MediaPlayer();
        // Newlines become periods and spaces become '+', e.g. "hi there\nok" becomes
        // "hi+there.ok", then "%0A" is appended.
        String requestText = Uri.encode(text.replace('\n', '.'), " ").replace(' ', '+');
        requestText = requestText + "%0A";
        try{
            // textlen counts the encoded text with its "%0A", 14 characters for "hi+there.ok%0A".
            String urlstr=AesCipher.decrypt(AppConstants.ttsUrl)+requestText+"&tl="+language+"&textlen="+requestText.length();
            // Audio is cached per text and language
            File audio = cacheFile(context.getCacheDir(), requestText + language + ".mp3");
            // The empty file is created first; downloadFile deletes it on failure, so a failed
            // fetch is retried next time.
            if(!audio.exists()){
                audio.createNewFile();
                TranslationApi.downloadFile(urlstr,audio);
            }
            player=new MediaPlayer();
            player.setDataSource(audio.getAbsolutePath());
            player.prepare();
            player.start();
        }catch (IllegalArgumentException e){
            player.reset();
        } catch (IllegalStateException e){
            player.reset();
        } catch (IOException e){
            player.reset();
        }
        // onPostExecute runs only after this returns, so the on icon shows for at least three
        // seconds whatever the audio length.
        SystemClock.sleep(3000);
        return null;
    }

    /**
     * Throws IOException for a name whose canonical path resolves outside dir, which the
     * IOException handler above catches.
     */
    private static File cacheFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name");
        }
        return file;
    }
}
