// Stand-in for the Bukkit API: creates, enables and disables JavaPlugins for the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private JavaPluginLoader() {}

    /** Instantiates the description's main class, wired to the server and its data folder. */
    public static synchronized JavaPlugin load(Server server, PluginDescriptionFile desc, File dataFolder, ClassLoader loader) throws Exception {
        Class<? extends JavaPlugin> main = Class.forName(desc.getMain(), true, loader).asSubclass(JavaPlugin.class);
        JavaPlugin.pending = new JavaPlugin.Init(server, desc, dataFolder, loader);
        try {
            return main.getDeclaredConstructor().newInstance();
        } finally {
            JavaPlugin.pending = null;
        }
    }

    /** Calls onEnable; on a throwable the plug-in is left disabled and the throwable passed on. */
    public static void enable(JavaPlugin plugin) {
        plugin.enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.enabled = false;
            throw t;
        }
    }

    public static void disable(JavaPlugin plugin) {
        if (!plugin.enabled) return;
        plugin.enabled = false;
        plugin.onDisable();
    }
}
