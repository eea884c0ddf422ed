// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore is not served):
// the collections are read from a local catalogue file instead of the cloud database.
// Setting stub.catalogue: path of the catalogue JSON (default stubs/catalogue.json, relative to the
// working directory). Setting stub.server: base URL put in place of the token {server} in its strings
// (default http://127.0.0.1:<stub.port, default 8765>).
package com.google.firebase.firestore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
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

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public Query collection(String collectionPath) {
        return new Query(this, collectionPath);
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
