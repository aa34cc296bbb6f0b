/*
 * Insertion-ordered map that also keeps its keys in a public list, updated by put, putAll, remove
 * and clear.
 */
package app.room;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderedMap<K, V> extends LinkedHashMap<K, V> {
    public ArrayList<K> keys = new ArrayList<>();

    // Value at the given insertion position, or null if there is none
    public V valueAt(int index) {
        V value = null;
        try {
            // keySet follows first-insertion order, so re-putting an existing key keeps its
            // position; an out-of-range index is caught and yields null.
            value = get(keySet().toArray()[index]);
        } catch (Exception ignore) {}
        return value;
    }

    @Override
    public void clear() {
        keys.clear();
        super.clear();
    }

    @Override
    public V put(K key, V value) {
        // Putting an existing key appends it again, so keys can hold duplicates, and remove drops
        // only the first copy.
        keys.add(key);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        keys.addAll(map.keySet());
        super.putAll(map);
    }

    @Override
    public V remove(Object key) {
        keys.remove(key);
        return super.remove(key);
    }
}
