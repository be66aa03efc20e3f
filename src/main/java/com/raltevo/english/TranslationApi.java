package com.raltevo.english;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends HTTP requests to a translation service and a speech service whose URLs and user agents
 * come from AesCipher.decrypt on AppConstants values. translate posts the source text with
 * languages read from SharedPreferences and returns the whole response body as one string;
 * downloadFile saves a 200 response body to a file; speakAsync joins download, caching and
 * playback on a new thread, the same path SpeechTask follows. Failures are caught and surface as
 * an empty string or false.
 */
public class TranslationApi {
    public static String translate(SharedPreferences sp, String source) {
        String output = "";
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            // Connect and read timeouts are both 10000 ms, i.e. 10 seconds.
            params.setParameter("http.connection.timeout", 10000);
            params.setParameter("http.socket.timeout", 10000);
            params.setParameter("http.protocol.content-charset", "UTF-8");
            HttpProtocolParams.setUserAgent(params, AesCipher.decrypt(AppConstants.translateUserAgent));
            String encodedValue = URLEncoder.encode(source, "UTF-8");
            // Only the source text is URL-encoded; a missing language preference falls back to
            // "en", though MyApplication normally stores es and en at startup.
            String url = AesCipher.decrypt(AppConstants.translateUrl) + encodedValue
                    + "&sl=" + sp.getString(AppConstants.sourceLangKey, "en") + "&tl="
                    + sp.getString(AppConstants.translateLangKey, "en");
            HttpPost post = new HttpPost(url);
            HttpResponse resp = client.execute(post);
            InputStream input = resp.getEntity().getContent();
            // The status code is not examined here, so whatever body the server returns becomes
            // the output text.
            if (input != null) {
                output = readStream(input);
            } else {
                output = AppConstants.connectionErrorMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static boolean downloadFile(String fileUrl, File downloadFile) {
        boolean result = false;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpUriRequest request = new HttpGet(fileUrl);
            request.setHeader("User-Agent", AesCipher.decrypt(AppConstants.ttsUserAgent));
            HttpResponse response = client.execute(request);
            // Only status 200 writes the file; anything else leaves result false and the file is
            // deleted below.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The whole body is read into memory before being written out.
                byte[] buffer = EntityUtils.toByteArray(response.getEntity());
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(downloadFile));
                fos.write(buffer);
                fos.flush();
                fos.close();
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed download leaves no file behind, so the next request fetches it again.
        if (!result) {
            downloadFile.delete();
        }
        return result;
    }

    /**
     * Throws IOException when the name resolves outside dir, e.g. via "../" segments.
     */
    private static File cacheFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name");
        }
        return file;
    }

    /**
     * readLine strips line breaks, so a body "a\nb" is returned as "ab".
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String readLine = "";
        String text = "";
        while ((readLine = bufferReader.readLine()) != null) {
            text += readLine;
        }
        is.close();
        return text;
    }

    /**
     * Fire-and-forget speech on a new thread: nothing reports completion or failure back to the
     * caller.
     */
    public static void speakAsync(final Context ctx, final String text, final String language) {
        new Thread() {
            @Override
            public void run() {
                MediaPlayer player = new MediaPlayer();
                String requestText = Uri.encode(text.replace('\n', '.'), " ").replace(' ', '+');
                requestText = requestText + "%0A";
                try {
                    String urlstr = AesCipher.decrypt(AppConstants.ttsUrl) + requestText + "&tl=" + language + "&textlen=" + requestText.length();
                    // The file name matches SpeechTask's for the same text and language, so both
                    // share one cached download.
                    File audio = cacheFile(ctx.getCacheDir(), requestText + language + ".mp3");
                    if (!audio.exists()) {
                        audio.createNewFile();
                        // The result is ignored; a failed download deletes the file and playback
                        // then fails into the handlers below.
                        downloadFile(urlstr, audio);
                    }
                    player = new MediaPlayer();
                    player.setDataSource(audio.getAbsolutePath());
                    player.prepare();
                    player.start();
                } catch (IllegalArgumentException e) {
                    player.reset();
                } catch (IllegalStateException e) {
                    player.reset();
                } catch (IOException e) {
                    player.reset();
                }
            }
        }.start();
    }
}
