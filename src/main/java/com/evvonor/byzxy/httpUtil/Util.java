package com.evvonor.byzxy.httpUtil;

import com.evvonor.byzxy.entity.BirthEight;
import com.evvonor.byzxy.entity.BirthdayBook;
import com.evvonor.byzxy.entity.Constellation;
import com.evvonor.byzxy.entity.Zodiac;
import com.google.gson.Gson;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends the query requests and parses their JSON answers.
 */
public class Util {

    /**
     * System property naming the server that every request goes to, such as http://127.0.0.1:8080:
     * it replaces the scheme and host of the address. Unset, the addresses stay as written.
     */
    public static final String BASE = "byzxy.api.base";

    /**
     * One client serves every call, so all requests share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    /** Sends a GET to address; callback is called on an OkHttp thread. */
    public static void sendOkHttpRequest(String address, Callback callback) {
        // Read on each call, so setting or clearing the property takes effect on the next request.
        String base = System.getProperty(BASE);
        if (base != null) {
            address = address.replaceFirst("^\\w+://[^/]+", base);
        }
        // Returns at once; both the answer and any failure arrive only through callback.
        client.newCall(new Request.Builder().url(address).build()).enqueue(callback);
    }

    /**
     * A null or empty string gives null. Malformed JSON throws JsonSyntaxException, which is
     * unchecked.
     */
    public static BirthdayBook getBookByJsonStr(String json) {
        return gson.fromJson(json, BirthdayBook.class);
    }

    public static BirthEight getBirthEightByJsonStr(String json) {
        return gson.fromJson(json, BirthEight.class);
    }

    public static Constellation getConstellationByJsonStr(String json) {
        return gson.fromJson(json, Constellation.class);
    }

    public static Zodiac getZodiacByJsonStr(String json) {
        return gson.fromJson(json, Zodiac.class);
    }
}
