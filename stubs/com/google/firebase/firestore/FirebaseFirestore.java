// Replacement for Cloud Firestore, client and server together: one process-wide in-memory document
// store (starts empty) with merge/plain set, update (NOT_FOUND on a missing document), FieldValue
// increment/delete, batches applied whole, get, and snapshot listeners delivered on the main thread.
// It also plays the server's part: when db/{X} gets isDriving, each follower F (a key of
// db/{X}/Additional/Followers) gets {X: isDriving} merged into db/{F}/Additional/Following.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Firestore, all data lives in this process's memory, tasks are already complete when
 * returned, and commit also acts as a server function by copying isDriving to followers.
 */
public class FirebaseFirestore {
    static final int SET = 0, MERGE = 1, UPDATE = 2;

    static final class Op {
        final String path;
        final int kind;
        final Map<String, Object> data;

        Op(String path, int kind, Map<String, Object> data) {
            this.path = path;
            this.kind = kind;
            this.data = data;
        }
    }

    private final class Registration implements ListenerRegistration {
        final String path;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean removed;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                List<Registration> list = listeners.get(path);
                if (list != null) list.remove(this);
            }
        }

        void deliver(DocumentSnapshot snapshot) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed) listener.onEvent(snapshot, null);
            });
        }
    }

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Map<String, Map<String, Object>> docs = new HashMap<>();
    private final Map<String, List<Registration>> listeners = new HashMap<>();

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    /**
     * Nothing checks the path here, where Firestore throws for a path with an even number of
     * segments.
     */
    public CollectionReference collection(String path) { return new CollectionReference(this, path); }

    public WriteBatch batch() { return new WriteBatch(this); }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> d = docs.get(path);
        return new DocumentSnapshot(d == null ? null : new HashMap<>(d));
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        Registration r = new Registration(path, listener);
        List<Registration> list = listeners.get(path);
        if (list == null) listeners.put(path, list = new ArrayList<>());
        list.add(r);
        r.deliver(snapshot(path));
        return r;
    }

    /** Applies all the writes or none of them. */
    Task<Void> commit(List<Op> ops) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            Map<String, Map<String, Object>> next = new LinkedHashMap<>();
            for (Op op : ops) {
                Map<String, Object> cur = next.containsKey(op.path) ? next.get(op.path) : docs.get(op.path);
                if (op.kind == UPDATE && cur == null) {
                    source.setException(new FirebaseFirestoreException(
                            "No document to update: " + op.path, FirebaseFirestoreException.Code.NOT_FOUND));
                    return source.getTask();
                }
                Map<String, Object> doc = op.kind == SET || cur == null ? new HashMap<>() : new HashMap<>(cur);
                apply(doc, op.data, op.kind == MERGE);
                next.put(op.path, doc);
            }
            for (Map.Entry<String, Map<String, Object>> e : next.entrySet()) store(e.getKey(), e.getValue());
            for (Op op : ops) {
                if (op.data.containsKey("isDriving")) pushDrivingToFollowers(op.path);
            }
        }
        source.setResult(null);
        return source.getTask();
    }

    /** The server's part: copies db/{X}.isDriving into each follower's Following document. */
    private void pushDrivingToFollowers(String path) {
        String[] parts = path.split("/");
        Map<String, Object> user = docs.get(path);
        if (parts.length != 2 || !parts[0].equals("db") || user == null || !user.containsKey("isDriving")) return;
        Map<String, Object> followers = docs.get(path + "/Additional/Followers");
        if (followers == null) return;
        Map<String, Object> entry = new HashMap<>();
        entry.put(parts[1], user.get("isDriving"));
        for (String follower : followers.keySet()) {
            if (follower.isEmpty() || follower.contains("/")) continue;
            String target = "db/" + follower + "/Additional/Following";
            Map<String, Object> doc = docs.containsKey(target) ? new HashMap<>(docs.get(target)) : new HashMap<>();
            apply(doc, entry, true);
            store(target, doc);
        }
    }

    /** Stores a document and, when it changed, sends its new state to the document's listeners. */
    private void store(String path, Map<String, Object> doc) {
        boolean existed = docs.containsKey(path);
        if (existed && doc.equals(docs.get(path))) return;
        docs.put(path, doc);
        List<Registration> list = listeners.get(path);
        if (list == null) return;
        for (Registration r : list) r.deliver(new DocumentSnapshot(new HashMap<>(doc)));
    }

    /** Writes src into target; nested maps are merged when deep, replaced otherwise. */
    @SuppressWarnings("unchecked")
    private static void apply(Map<String, Object> target, Map<String, Object> src, boolean deep) {
        for (Map.Entry<String, Object> e : src.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            // This is applied in a plain set too, where Firestore rejects FieldValue.delete()
            // without merge.
            if (v == FieldValue.DELETE) {
                target.remove(k);
            } else if (v instanceof FieldValue) {
                target.put(k, ((FieldValue) v).addTo(target.get(k)));
            } else if (v instanceof Map) {
                Map<String, Object> sub = new HashMap<>();
                Object old = target.get(k);
                if (deep && old instanceof Map) sub.putAll((Map<String, Object>) old);
                apply(sub, asMap(v), deep);
                target.put(k, sub);
            } else {
                target.put(k, normalize(v));
            }
        }
    }

    /** Stores numbers as Firestore does: integers as Long, floating point as Double. */
    private static Object normalize(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(normalize(o));
            return out;
        }
        return v;
    }

    static Map<String, Object> asMap(Object data) {
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Only maps can be written to this store: " + data);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        // Non-String keys are turned into strings here, where Firestore rejects maps with such
        // keys.
        for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) out.put(String.valueOf(e.getKey()), e.getValue());
        return out;
    }
}
