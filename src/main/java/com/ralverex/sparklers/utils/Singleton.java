package com.ralverex.sparklers.utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.mime.TypedFile;

/**
 * Process-wide state shared between screens; it does not survive process death.
 */
public class Singleton {

    private static Singleton instance;

    /**
     * Picked feedback photos keyed by the tag of their image slot.
     */
    public Map<String, TypedFile> mapImg = new HashMap<>();
    /**
     * Status handed to the feedback screen, e.g. "afterwash".
     */
    public String status;

    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }
}
