/*
 * Shared settings: four encrypted values that TranslationApi and SpeechTask pass through
 * AesCipher.decrypt before use, a fallback error text, and SharedPreferences key names.
 */
package com.raltevo.english;

public class AppConstants {
    public static String translateUrl="20fsmZ7TvyTuh2lm3C3DXKA/uqqXxtnLbUoziTxkCp70P/J/y/ZAUk9uCJ0DPbBTElmCxw0Amo5WU+NG/gPgaC9mrqGzaQqo+EWMQE+9FcRVQWW3uqF3vDEg7yAHwFxa";
    public static String translateUserAgent ="yYGsASwdWPHLqiT8Pr5tnit44ikgb6hM9jbKg4OxDU++7cvhYnAFKRphrQbTIisG";
    public static String ttsUrl="20fsmZ7TvyTuh2lm3C3DXKA/uqqXxtnLbUoziTxkCp6Nzfl645a3FA1Un8uMVkq5bMts9kwrF9rwj3v0kmEd8U3LTTzOSlGmPGF1EhsIvmtCbbVvkGNZYZDhRfTGgGtu";
    public static String ttsUserAgent ="Zt2FxQxIMHyZX/eLZtXrgeEsxhTmpUQF8xDmIUrXPpsKF86ddMrZ7f+UkERIyXdkXZwvCIhZXQadZ0mxbELLIgvLnGANzTsTBVyumUfi2/iogbxwt5egMfkg0lrsR5UR";
    public static String connectionErrorMessage ="Cannot connect to server!";
    public static String clipboardOnKey ="IS_CLIPBOARD_ON";
    public static boolean clipboardFlag =false;
    /**
     * The key strings are read by MyApplication and TranslationApi through these constants, so
     * changing a value orphans already stored preferences.
     */
    public  static String translateLangKey="TRANSALATE_LANG";
    public  static String sourceLangKey="SOURCE_LANG";
}
