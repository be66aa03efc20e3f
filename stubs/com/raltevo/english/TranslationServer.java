/*
 * Stand-in for the outside translation and speech servers, which can't be had here. It serves both
 * on 127.0.0.1 with com.sun.net.httpserver:
 *   /translate?q=TEXT&sl=..&tl=..  answers {"sentences":[{"trans":..},..,{"src_translit":..}]}, each
 *       sentence translated word by word with stubs/words.txt, unknown words kept as they are;
 *   /tts?q=TEXT&tl=..&textlen=..   answers a WAV of silence whose length grows with the text.
 * start() also points the app at it: it sets AppConstants.translateUrl and ttsUrl to its own URLs,
 * encrypted the way AesCipher.decrypt reads them.
 */
package com.raltevo.english;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TranslationServer {
    private static final Pattern WORD = Pattern.compile("\\p{L}+");
    private final Map<String, String> spanishToEnglish = new HashMap<>();
    private final Map<String, String> englishToSpanish = new HashMap<>();

    /** Starts the stand-in on a free port and points the app at it. */
    public static HttpServer start() throws Exception {
        TranslationServer words = new TranslationServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/translate", exchange -> words.translate(exchange));
        server.createContext("/tts", TranslationServer::speak);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConstants.translateUrl = encrypt(base + "/translate?q=");
        AppConstants.ttsUrl = encrypt(base + "/tts?q=");
        return server;
    }

    private TranslationServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "words.txt"))) {
            String[] pair = line.split(" ");
            if (!line.startsWith("#") && pair.length == 2) {
                spanishToEnglish.putIfAbsent(pair[0], pair[1]);
                englishToSpanish.putIfAbsent(pair[1], pair[0]);
            }
        }
    }

    /** Encrypts as AesCipher.decrypt reads: AES/CBC, the key (and IV) cut or padded to 16 bytes. */
    private static String encrypt(String url) throws Exception {
        byte[] key = Arrays.copyOf((ClipboadListenerService.secretKey + MainActivity.adId).getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance(AesCipher.transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(url.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length == 2 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private void translate(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        String text = params.get("q");
        Map<String, String> words = "es".equals(params.get("sl")) && "en".equals(params.get("tl")) ? spanishToEnglish
                : "en".equals(params.get("sl")) && "es".equals(params.get("tl")) ? englishToSpanish : new HashMap<>();
        JSONArray sentences = new JSONArray();
        String[] parts = text.split("(?<=[.!?])\\s+");
        for (int i = 0; i < parts.length; i++) {
            Matcher matcher = WORD.matcher(parts[i]);
            StringBuffer trans = new StringBuffer();
            while (matcher.find()) {
                String word = words.getOrDefault(matcher.group().toLowerCase(), matcher.group());
                matcher.appendReplacement(trans, Matcher.quoteReplacement(word));
            }
            matcher.appendTail(trans);
            sentences.put(new JSONObject(Map.of("trans", i < parts.length - 1 ? trans + " " : trans.toString())));
        }
        String translit = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        if (!translit.equals(text)) {
            sentences.put(new JSONObject(Map.of("src_translit", translit)));
        }
        send(exchange, new JSONObject(Map.of("sentences", sentences)).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 8 kHz, 8-bit mono silence, a tenth of a second for each character of the text. */
    private static void speak(HttpExchange exchange) throws IOException {
        int samples = 800 * query(exchange).get("q").length();
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        send(exchange, wav.array());
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
