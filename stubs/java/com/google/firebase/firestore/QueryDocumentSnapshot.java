// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (firebase-firestore is not
// served): one catalogue document. toObject maps its fields by name with Gson (the app's models
// name their fields with @SerializedName); fields the class lacks are skipped.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class QueryDocumentSnapshot {
    private final String id;
    final JsonObject fields;

    QueryDocumentSnapshot(String id, JsonObject fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    /**
     * Gson fills classes with no no-argument constructor here; the real mapper throws for them.
     */
    public <T> T toObject(Class<T> valueType) {
        return new Gson().fromJson(fields, valueType);
    }
}
