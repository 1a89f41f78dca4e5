// Stand-in for the Bukkit API: a ConfigurationSection in memory. A value missing here is looked
// up in the root's defaults under the same full path.
package org.bukkit.configuration;

import java.util.*;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String path; // full path of this section, "" for the root
    protected ConfigurationSection defaults; // on the root only

    protected MemorySection() { root = this; path = ""; }
    private MemorySection(MemorySection parent, String key) { root = parent.root; path = parent.full(key); }

    private String full(String p) { return path.isEmpty() ? p : path + "." + p; }

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof MemorySection s) for (String sub : s.getKeys(true)) keys.add(k + "." + sub);
        });
        return keys;
    }

    /** This section's own value at the path, without defaults. */
    private Object own(String p) {
        MemorySection s = this;
        String[] parts = p.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) if (!(s.map.get(parts[i]) instanceof MemorySection next)) return null; else s = next;
        return s.map.get(parts[parts.length - 1]);
    }

    /**
     * An empty path gives the section itself in Bukkit; here it is looked up as an empty key.
     */
    @Override public Object get(String p) {
        Object v = own(p);
        return v != null || root.defaults == null ? v : root.defaults.get(full(p));
    }
    @Override public boolean contains(String p) { return get(p) != null; }
    @Override public boolean isSet(String p) { return own(p) != null; }

    /** Sets a value (a Map becomes a section); null removes it. */
    @Override public void set(String p, Object value) {
        String[] parts = p.split("\\.");
        MemorySection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.map.get(parts[i]) instanceof MemorySection)) {
                if (value == null) return;
                s.map.put(parts[i], new MemorySection(s, parts[i]));
            }
            s = (MemorySection) s.map.get(parts[i]);
        }
        String key = parts[parts.length - 1];
        // Bukkit's set stores a Map as a plain value; this stub turns it into a section.
        if (value instanceof Map<?, ?> m) {
            MemorySection sub = new MemorySection(s, key);
            m.forEach((k, v) -> sub.set(String.valueOf(k), v));
            value = sub;
        }
        if (value == null) s.map.remove(key);
        else s.map.put(key, value);
    }

    /**
     * When only the defaults hold a section, this returns the defaults' own section, where Bukkit
     * creates an empty one at the path.
     */
    @Override public ConfigurationSection getConfigurationSection(String p) { return get(p) instanceof ConfigurationSection s ? s : null; }
    @Override public String getString(String p) { return get(p) == null ? null : get(p).toString(); }
    @Override public int getInt(String p) { return get(p) instanceof Number n ? n.intValue() : 0; }
    @Override public long getLong(String p) { return get(p) instanceof Number n ? n.longValue() : 0; }
    @Override public double getDouble(String p) { return get(p) instanceof Number n ? n.doubleValue() : 0; }
    @Override public boolean getBoolean(String p) { return get(p) instanceof Boolean b && b; }
    @Override public List<?> getList(String p) { return get(p) instanceof List<?> l ? l : null; }

    @Override public List<String> getStringList(String p) {
        List<String> out = new ArrayList<>();
        if (getList(p) != null) for (Object o : getList(p)) if (o instanceof String || o instanceof Number || o instanceof Boolean) out.add(String.valueOf(o));
        return out;
    }

    @Override public List<Integer> getIntegerList(String p) {
        List<Integer> out = new ArrayList<>();
        // Bukkit skips an out-of-range numeric string and counts a Character; here the first
        // throws and the second is skipped.
        if (getList(p) != null) for (Object o : getList(p)) {
            if (o instanceof Number n) out.add(n.intValue());
            else if (o instanceof String s && s.trim().matches("-?\\d+")) out.add(Integer.valueOf(s.trim()));
        }
        return out;
    }

    /** The section as plain maps, for writing out. */
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toPlainMap() : v));
        return out;
    }

    @Override public String toString() { return "MemorySection[path='" + path + "']"; }
}
