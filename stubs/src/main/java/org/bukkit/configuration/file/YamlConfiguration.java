// Stand-in for the Bukkit API: a FileConfiguration in YAML, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions o = new DumperOptions();
        o.setIndent(2);
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setWidth(4096);
        // SafeConstructor builds only maps, lists and scalars, so a map carrying Bukkit's "=="
        // type key stays a section here, where Bukkit rebuilds the serialized object.
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(o), o);
    }

    @Override public String saveToString() { return map.isEmpty() ? "" : yaml().dump(toPlainMap()); }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object o;
        try {
            o = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (o != null && !(o instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.", null);
        map.clear();
        if (o != null) ((Map<?, ?>) o).forEach((k, v) -> set(String.valueOf(k), v));
    }

    /** Loads a file; a missing one gives an empty configuration, a broken one is also logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            c.load(file);
        } catch (NoSuchFileException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return c;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            c.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return c;
    }
}
