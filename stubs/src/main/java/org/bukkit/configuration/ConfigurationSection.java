// Stand-in for the Bukkit API: a tree of values addressed by dotted paths ("a.b.c").
package org.bukkit.configuration;

import java.util.*;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    boolean isSet(String path);
    Object get(String path);
    void set(String path, Object value);
    ConfigurationSection getConfigurationSection(String path);
    String getString(String path);
    int getInt(String path);
    long getLong(String path);
    double getDouble(String path);
    boolean getBoolean(String path);
    List<?> getList(String path);
    List<String> getStringList(String path);
    List<Integer> getIntegerList(String path);
}
