package btc.askthepresident;

import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the live database listeners of a screen by the row or view that they write into, so that
 * a row's listeners go when it is bound again and all of them go when the screen closes.
 */
public class LiveListeners {

    /**
     * Maps each owner to its listeners, and each listener to the query it is attached to, so
     * removal detaches it from the right query.
     */
    private final Map<Object, Map<ValueEventListener, Query>> byOwner = new HashMap<>();

    public void add(Object owner, Query query, ValueEventListener listener) {
        Map<ValueEventListener, Query> attached = byOwner.get(owner);
        if (attached == null) {
            attached = new HashMap<>();
            byOwner.put(owner, attached);
        }
        // addValueEventListener returns the listener it was given. Adding the same listener twice
        // for one owner keeps only the last query.
        attached.put(query.addValueEventListener(listener), query);
    }

    public void remove(Object owner) {
        Map<ValueEventListener, Query> attached = byOwner.remove(owner);
        if (attached != null) {
            for (Map.Entry<ValueEventListener, Query> listener : attached.entrySet()) {
                listener.getValue().removeEventListener(listener.getKey());
            }
        }
    }

    public void removeAll() {
        // The keys are copied first, because remove changes the map while this loop runs.
        for (Object owner : new ArrayList<>(byOwner.keySet())) {
            remove(owner);
        }
    }
}
