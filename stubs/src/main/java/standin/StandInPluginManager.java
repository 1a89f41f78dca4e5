// Stand-in server for trying the plug-in: plug-in lookup and @EventHandler dispatch.
package standin;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;

class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(Listener listener, Method method, EventHandler info, Plugin plugin) {}

    StandInPluginManager(StandInServer server) { this.server = server; }

    void add(Plugin p) { plugins.add(p); }

    @Override public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    @Override public boolean isPluginEnabled(String name) { return getPlugin(name) != null && getPlugin(name).isEnabled(); }

    /** Calls onDisable (errors are printed), cancels the plug-in's tasks and drops its listeners. */
    @Override public void disablePlugin(Plugin p) {
        try {
            if (p instanceof JavaPlugin jp) JavaPluginLoader.disable(jp);
        } catch (Throwable t) {
            server.printError("Error occurred while disabling " + p.getDescription().getFullName(), t);
        }
        server.getScheduler().cancelTasks(p);
        handlers.removeIf(h -> h.plugin == p);
    }

    /**
     * Listeners are taken even from a disabled plug-in, unlike Bukkit, which throws
     * IllegalPluginAccessException then.
     */
    @Override public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                plugin.getLogger().severe("Invalid EventHandler method signature: " + m);
                continue;
            }
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, eh, plugin));
        }
    }

    /** Runs the matching handlers, LOWEST to MONITOR; a handler's exception is printed and the rest still run. */
    @Override public void callEvent(Event event) {
        // No thread check is made, unlike Bukkit, which throws IllegalStateException when a
        // synchronous event is called off the main thread.
        List<Handler> order = new ArrayList<>(handlers);
        order.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : order) {
            if (!h.method.getParameterTypes()[0].isInstance(event) || !h.plugin.isEnabled()) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                server.printError("Could not pass event " + event.getEventName() + " to " + h.plugin.getDescription().getFullName(),
                        e instanceof InvocationTargetException ite ? ite.getCause() : e);
            }
        }
    }
}
