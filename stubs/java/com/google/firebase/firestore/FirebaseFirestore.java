// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore is not served):
// the collections are read from a local catalogue file instead of the cloud database.
// Setting stub.catalogue: path of the catalogue JSON (default stubs/catalogue.json, relative to the
// working directory). Setting stub.server: base URL put in place of the token {server} in its strings
// (default http://127.0.0.1:<stub.port, default 8765>).
// With no active network it reads no file: with persistence on, a query gets what the same query
// answered online earlier in this process, else an empty answer.
package com.google.firebase.firestore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Queries run one after another off the main thread, as the real client's worker queue does. */
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "firestore-stub");
        thread.setDaemon(true);
        return thread;
    });
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    /** The last online answer of each query, kept while persistence is on. */
    private final Map<String, QuerySnapshot> cache = new ConcurrentHashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * Accepted at any time here and applied to later queries; the real client throws
     * IllegalStateException once the instance has been used.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public Query collection(String collectionPath) {
        return new Query(this, collectionPath);
    }

    /** Whether the device has an active network, as the app's ConnectivityManager tells. */
    boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) FirebaseApp.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    QuerySnapshot remember(String query, QuerySnapshot answer) {
        if (settings.isPersistenceEnabled()) cache.put(query, answer);
        return answer;
    }

    QuerySnapshot cached(String query) {
        QuerySnapshot answer = settings.isPersistenceEnabled() ? cache.get(query) : null;
        return answer != null ? answer : new QuerySnapshot(new ArrayList<>());
    }

    /** Reads the catalogue afresh and returns the documents (id to fields) of one collection. */
    JsonObject readCollection(String collectionPath) throws IOException {
        File file = new File(System.getProperty("stub.catalogue", "stubs/catalogue.json"));
        String server = System.getProperty("stub.server", "http://127.0.0.1:" + Integer.getInteger("stub.port", 8765));
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement collection = catalogue.get(collectionPath);
        if (collection == null) return new JsonObject();
        return substitute(collection, server).getAsJsonObject();
    }

    private static JsonElement substitute(JsonElement element, String server) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
                copy.add(entry.getKey(), substitute(entry.getValue(), server));
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) copy.add(substitute(item, server));
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString())
            return new JsonPrimitive(element.getAsString().replace("{server}", server));
        return element;
    }
}
