// Stand-in for com.google.firebase.firestore.Query (firebase-firestore is not served): filters and
// orders the documents of a catalogue collection (see FirebaseFirestore) as the real query does.
// A document lacking a filtered or ordered field is left out; ties are ordered by document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {ASCENDING, DESCENDING}

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final List<String> filterFields;
    private final List<JsonElement> filterValues;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<String> filterFields, List<JsonElement> filterValues,
                  List<String> orderFields, List<Direction> orderDirections) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filterFields.add(field);
        query.filterValues.add(new Gson().toJsonTree(value));
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    /** Runs the query off the main thread; the Task's listeners are called on the main thread. */
    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        boolean online = firestore.isOnline();
        String query = collectionPath + filterFields + filterValues + orderFields + orderDirections;
        firestore.worker.execute(() -> {
            try {
                // Offline, the answer is looked up by the query's full text (collection, filters
                // and orders), so only an earlier identical online query gives results; the real
                // client instead runs any query against all the documents it has cached.
                source.setResult(online ? firestore.remember(query, new QuerySnapshot(run(firestore.readCollection(collectionPath))))
                        : firestore.cached(query));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Any mix of equality filters and orders runs here, while the real service can fail such a
     * query when it lacks a composite index.
     */
    private List<QueryDocumentSnapshot> run(JsonObject documents) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, JsonElement> document : documents.entrySet()) {
            JsonObject fields = document.getValue().getAsJsonObject();
            boolean matches = true;
            for (int i = 0; i < filterFields.size() && matches; i++) {
                JsonElement value = fields.get(filterFields.get(i));
                matches = value != null && compare(value, filterValues.get(i)) == 0;
            }
            for (String field : orderFields)
                matches = matches && fields.has(field);
            if (matches) result.add(new QueryDocumentSnapshot(document.getKey(), fields));
        }
        Direction last = orderDirections.isEmpty() ? Direction.ASCENDING : orderDirections.get(orderDirections.size() - 1);
        Collections.sort(result, (a, b) -> {
            for (int i = 0; i < orderFields.size(); i++) {
                int order = compare(a.fields.get(orderFields.get(i)), b.fields.get(orderFields.get(i)));
                if (order != 0) return orderDirections.get(i) == Direction.ASCENDING ? order : -order;
            }
            int order = a.getId().compareTo(b.getId());
            return last == Direction.ASCENDING ? order : -order;
        });
        return result;
    }

    /** Orders values as Firestore does: null, booleans, numbers, strings, then other values by their JSON text. */
    private static int compare(JsonElement a, JsonElement b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        switch (rank(a)) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare(a.getAsBoolean(), b.getAsBoolean());
            case 2:
                return Double.compare(a.getAsDouble(), b.getAsDouble());
            case 3:
                return a.getAsString().compareTo(b.getAsString());
            // Arrays, maps and other non-primitive values share one rank and are ordered by their
            // JSON text, unlike Firestore, which ranks each such type apart and compares arrays
            // and maps by their elements.
            default:
                return a.toString().compareTo(b.toString());
        }
    }

    private static int rank(JsonElement value) {
        if (value.isJsonNull()) return 0;
        if (value.isJsonPrimitive()) {
            JsonPrimitive primitive = value.getAsJsonPrimitive();
            if (primitive.isBoolean()) return 1;
            if (primitive.isNumber()) return 2;
            return 3;
        }
        return 4;
    }

    private Query copy() {
        return new Query(firestore, collectionPath, new ArrayList<>(filterFields), new ArrayList<>(filterValues),
                new ArrayList<>(orderFields), new ArrayList<>(orderDirections));
    }
}
