// Stand-in for the Bukkit API: what plugin.yml says about a plug-in.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Map;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final Map<?, ?> yml;

    public PluginDescriptionFile(Reader reader) {
        if (!(new Yaml(new SafeConstructor(new LoaderOptions())).load(reader) instanceof Map<?, ?> m)) throw new IllegalArgumentException("plugin.yml is not a map");
        yml = m;
        for (String key : new String[] {"name", "main"}) if (m.get(key) == null) throw new IllegalArgumentException(key + " is not defined in plugin.yml");
    }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getMain() { return String.valueOf(yml.get("main")); }
    public String getVersion() { return yml.get("version") == null ? "" : String.valueOf(yml.get("version")); }
    public String getFullName() { return getName() + " v" + getVersion(); }
    /** Command name to its settings (aliases, usage, permission...). */
    public Map<?, ?> getCommands() { return yml.get("commands") instanceof Map<?, ?> c ? c : Map.of(); }
    /** Permission node to its settings (default...). */
    public Map<?, ?> getPermissions() { return yml.get("permissions") instanceof Map<?, ?> p ? p : Map.of(); }
}
