// Stand-in for the Firebase Realtime Database client, which no registry here serves: a working
// database in this process. The data is a tree of maps and leaves (strings, numbers, booleans);
// a node left empty vanishes. Writes return play-services Tasks. Listeners get their first event,
// and one after each write that changes their location, on the main looper. Models are stored
// through their getters and read back through their setters; unknown keys are ignored.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    // Each write copies the maps along its path, so a tree once read never changes.
    private Object root;
    private long lastPushTime;
    private long pushCount;

    private static class Listener {
        final String path;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;

        Listener(String path, ValueEventListener value, ChildEventListener child, boolean once) {
            this.path = path;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        // Keys here end in a per-millisecond counter starting at zero, so keys made in the same
        // millisecond differ only in their last characters, whereas the real client fills those
        // twelve characters randomly.
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return encode(now, 8) + encode(pushCount, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    synchronized void listen(String path, ValueEventListener value, ChildEventListener child, boolean once) {
        Listener registration = new Listener(path, value, child, once);
        if (!once) {
            listeners.add(registration);
        }
        raise(registration, null, read(path), true);
    }

    synchronized void unlisten(Object listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).value == listener || listeners.get(i).child == listener) {
                listeners.remove(i);
            }
        }
    }

    /** Applies every path-to-value write at once, then raises the events it causes. */
    synchronized Task<Void> write(Map<String, Object> writes) {
        List<Listener> current = new ArrayList<>(listeners);
        List<Object> before = new ArrayList<>();
        for (Listener listener : current) {
            before.add(read(listener.path));
        }
        for (Map.Entry<String, Object> write : writes.entrySet()) {
            root = put(root, keys(write.getKey()), 0, toTree(write.getValue()));
        }
        for (int i = 0; i < current.size(); i++) {
            raise(current.get(i), before.get(i), read(current.get(i).path), false);
        }
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        // The task completes on a later pass of the main looper without any server
        // acknowledgement, which is what the real client waits for.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    private void raise(final Listener registration, Object before, final Object after, boolean first) {
        if (registration.value != null) {
            if (first || !Objects.equals(before, after)) {
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        registration.value.onDataChange(snapshot(registration.path, after));
                    }
                });
            }
            return;
        }
        final ChildEventListener listener = registration.child;
        final Map<String, Object> old = children(before);
        final Map<String, Object> now = children(after);
        for (final Map.Entry<String, Object> child : old.entrySet()) {
            if (!now.containsKey(child.getKey())) {
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildRemoved(snapshot(registration.path + "/" + child.getKey(), child.getValue()));
                    }
                });
            }
        }
        String previous = null;
        for (final Map.Entry<String, Object> child : now.entrySet()) {
            final String previousChildName = previous;
            final Object oldValue = old.get(child.getKey());
            if (!child.getValue().equals(oldValue)) {
                post(registration, new Runnable() {
                    @Override
                    public void run() {
                        DataSnapshot snapshot = snapshot(registration.path + "/" + child.getKey(), child.getValue());
                        if (oldValue == null) {
                            listener.onChildAdded(snapshot, previousChildName);
                        } else {
                            listener.onChildChanged(snapshot, previousChildName);
                        }
                    }
                });
            }
            previous = child.getKey();
        }
    }

    private void post(final Listener registration, final Runnable event) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                boolean attached;
                synchronized (FirebaseDatabase.this) {
                    attached = registration.once || listeners.contains(registration);
                }
                if (attached) {
                    event.run();
                }
            }
        });
    }

    private DataSnapshot snapshot(String path, Object value) {
        return new DataSnapshot(new DatabaseReference(this, path), value);
    }

    private Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = children(node).get(key);
        }
        return node;
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>(children(node));
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            map.remove(keys[index]);
        } else {
            map.put(keys[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    /** Turns a value, a map or a model into the tree's form; null stands for nothing. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                // Any public no-argument getX or isX method is read whatever its return type, and
                // public fields and annotations such as Exclude or PropertyName are not honoured,
                // unlike the real client.
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                try {
                    putChild(map, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), toTree(method.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Can't read " + name + ": " + e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** Reads a tree value as the given type: a leaf as itself, a map as a model through its setters. */
    @SuppressWarnings("unchecked")
    static <T> T toObject(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        // A leaf must already be an instance of the requested type, so a stored Long read as
        // Integer or int throws here, whereas the real client converts between number types.
        if (type.isInstance(value)) {
            return (T) value;
        }
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert " + value + " to " + type.getName());
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> child : children(value).entrySet()) {
                String setter = "set" + Character.toUpperCase(child.getKey().charAt(0)) + child.getKey().substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(object, toObject(child.getValue(), method.getParameterTypes()[0]));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't convert to " + type.getName() + ": " + e);
        }
    }
}
