package com.lanvovex.go.fantasy.singleton;

import java.util.ArrayList;

/** Values shared across the app's screens. */
public class AppData {
    /** Pictures in the special category, as the server reports it; a whole number. */
    public static String specialPhotosCount = "0";
    public static ArrayList<String> urlM = new ArrayList<>();
    public static ArrayList<String> urlO = new ArrayList<>();
}
