// Stand-in server for trying the plug-in: loads one plug-in, then runs console actions on one main thread.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.*;

/**
 * Loads one plug-in from its plugin.yml, then runs console actions, commands, clicks and scheduled
 * tasks on one main thread, recording every printed line for run and waitTicks to return.
 * Commands, permission defaults and online players are held in plain maps filled by load and join.
 */
public class StandInServer implements Server {
    private final File workDir;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(r -> daemon(r, "Async task"));
    private final Thread mainThread;
    private final StandInScheduler scheduler = new StandInScheduler(this, main, async);
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final Logger logger = Logger.getLogger("Server");
    private final UnsafeValues unsafe = new UnsafeValues();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>(); // by lower-case name
    private final Map<String, String> knownNames = new LinkedHashMap<>();     // UUID to name, usercache.json
    private final Set<String> ops = new HashSet<>();                           // lower-case names
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();      // names and aliases
    private final List<String> output = new ArrayList<>();
    private JavaPlugin plugin;
    private URLClassLoader jarLoader;

    /** Prints log records as "[LoggerName] message", with WARN / ERROR before warnings and errors. */
    private final Handler logHandler = new Handler() {
        private final java.util.logging.Formatter f = new SimpleFormatter();
        @Override public void publish(LogRecord r) {
            int lv = r.getLevel().intValue();
            print("[" + r.getLoggerName() + "] " + (lv >= Level.SEVERE.intValue() ? "ERROR " : lv >= Level.WARNING.intValue() ? "WARN " : "") + f.formatMessage(r));
            if (r.getThrown() != null) printTrace(r.getThrown());
        }
        @Override public void flush() {}
        @Override public void close() {}
    };

    private StandInServer(File workDir) {
        this.workDir = workDir;
        mainThread = call(Thread::currentThread);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.setUseParentHandlers(false);
        logger.addHandler(logHandler);
        File cache = new File(workDir, "usercache.json");
        try {
            if (cache.isFile()) knownNames.putAll(new Gson().fromJson(Files.readString(cache.toPath()), new TypeToken<Map<String, String>>() {}.getType()));
        } catch (Exception e) {
            printError("Could not read " + cache, e);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static UUID offlineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    /** Starts a server in workDir with the plug-in whose plugin.yml is on the context class path. */
    public static StandInServer start(File workDir) {
        StandInServer s = new StandInServer(workDir.getAbsoluteFile());
        s.load(Thread.currentThread().getContextClassLoader(), new File(s.workDir, "plugins"));
        return s;
    }

    /** Reads plugin.yml, creates the plug-in (data folder pluginsDir/NAME), registers its commands and enables it. */
    private void load(ClassLoader cl, File pluginsDir) {
        Bukkit.setServer(this);
        call(() -> {
            URL yml = cl.getResource("plugin.yml");
            if (yml == null) throw new IllegalStateException("No plugin.yml found");
            PluginDescriptionFile desc;
            try (Reader r = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
                desc = new PluginDescriptionFile(r);
            }
            plugin = JavaPluginLoader.load(this, desc, new File(pluginsDir, desc.getName()), cl);
            pluginManager.add(plugin);
            // Only each declared node's default is kept, op when none is given as in Bukkit;
            // children and descriptions of nodes are not read.
            desc.getPermissions().forEach((node, v) -> permissionDefaults.put(String.valueOf(node).toLowerCase(),
                    String.valueOf(v instanceof Map<?, ?> m && m.get("default") != null ? m.get("default") : "op").toLowerCase()));
            desc.getCommands().forEach((name, v) -> {
                Map<?, ?> m = v instanceof Map<?, ?> x ? x : Map.of();
                PluginCommand c = new PluginCommand(String.valueOf(name), plugin);
                // Only usage and aliases are read from a command's entry; Bukkit also sets
                // description, permission and permission-message, so a permission key in
                // plugin.yml does not gate the command here.
                c.setUsage((String) m.get("usage"));
                // Bukkit also registers each label under a plugin-name prefix; here only bare
                // lower-case names and aliases exist, and an alias already taken is skipped.
                commands.put(c.getName().toLowerCase(), c);
                Object a = m.get("aliases");
                for (Object alias : a instanceof List<?> l ? l : a == null ? List.of() : List.of(a)) commands.putIfAbsent(String.valueOf(alias).toLowerCase(), c);
            });
            plugin.onLoad();
            try {
                JavaPluginLoader.enable(plugin);
                print("Enabled " + desc.getFullName());
            } catch (Throwable t) {
                printError("Error occurred while enabling " + desc.getFullName() + " (Is it up to date?)", t);
                pluginManager.disablePlugin(plugin);
            }
            return null;
        });
    }

    /** Disables the plug-in, stops both executors and clears Bukkit's facade. */
    public void stop() {
        try {
            call(() -> {
                if (plugin != null && plugin.isEnabled()) {
                    pluginManager.disablePlugin(plugin);
                    print("Disabled " + plugin.getDescription().getFullName());
                }
                return null;
            });
        } finally {
            main.shutdownNow();
            async.shutdownNow();
            try {
                main.awaitTermination(5, TimeUnit.SECONDS);
                if (jarLoader != null) jarLoader.close();
            } catch (InterruptedException | IOException ignored) {
            }
            logger.removeHandler(logHandler);
            if (Bukkit.getServer() == this) Bukkit.setServer(null);
        }
    }

    // ---- output ----

    /** Prints a line to stdout and records it for run and waitTicks. */
    void print(String line) {
        synchronized (output) {
            System.out.println(line);
            output.add(line);
        }
    }

    void printError(String headline, Throwable t) {
        print("[Server] ERROR " + headline);
        printTrace(t);
    }

    /** The exception and its causes with their first stack lines, up to the server's own machinery. */
    private void printTrace(Throwable t) {
        for (String lead = "  "; t != null; t = t.getCause(), lead = "  Caused by: ") {
            print(lead + t);
            StackTraceElement[] st = t.getStackTrace();
            for (int i = 0; i < Math.min(st.length, 6); i++) {
                String c = st[i].getClassName();
                if (i > 0 && (c.startsWith("standin.") || c.startsWith("java.util.concurrent.") || c.contains(".reflect."))) break;
                print("    at " + st[i]);
            }
        }
    }

    private List<String> since(int mark) {
        synchronized (output) { return new ArrayList<>(output.subList(mark, output.size())); }
    }
    private int mark() {
        synchronized (output) { return output.size(); }
    }

    // ---- in-process API ----

    /** Runs one console action on the main thread and returns the lines printed meanwhile. */
    public List<String> run(String action) {
        int m = mark();
        call(() -> {
            try {
                act(action.trim());
            } catch (RuntimeException e) { // a malformed action; handler and command errors are caught nearer
                print("Bad action: " + action + " (" + e + ")");
            }
            return null;
        });
        return since(m);
    }

    /** Waits that many ticks (and for async tasks then pending, up to 5 s more); returns the lines printed meanwhile. */
    public List<String> waitTicks(int ticks) {
        int m = mark();
        long end = System.currentTimeMillis() + ticks * StandInScheduler.TICK_MS;
        try {
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) Thread.sleep(left);
            call(() -> null);
            while (scheduler.asyncPending.get() > 0 && System.currentTimeMillis() < end + 5000) Thread.sleep(10);
            call(() -> null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return since(m);
    }

    /** Runs c on the main thread and waits for it. */
    private <T> T call(Callable<T> c) {
        try {
            return Thread.currentThread() == mainThread ? c.call() : main.submit(c).get();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- console actions ----

    private void act(String line) {
        String[] w = line.split("\\s+");
        if (line.isEmpty() || line.startsWith("#") || line.equals("quit")) return;
        if (w.length == 2 && w[0].equals("join")) join(w[1]);
        else if (w.length == 2 && w[0].equals("op")) {
            ops.add(w[1].toLowerCase());
            print("Made " + w[1] + " a server operator");
        } else if (w.length < 2) print("Unknown action: " + line);
        else if (!players.containsKey(w[0].toLowerCase())) print("No player online named " + w[0]);
        else {
            StandInPlayer p = players.get(w[0].toLowerCase());
            if (w[1].startsWith("/")) command(p, line.substring(line.indexOf('/') + 1).trim().split("\\s+"));
            else switch (w[1]) {
                case "click" -> click(p, w);
                case "give" -> give(p, w);
                case "close" -> p.closeInventory();
                case "show" -> {
                    if (p.hasContainerOpen()) show(p.getName() + " sees \"" + ChatColor.stripColor(p.getOpenInventory().getTitle()) + "\"", p.getOpenInventory().getTopInventory());
                    else print(p.getName() + " has no inventory open");
                }
                case "inv" -> show(p.getName() + "'s inventory", p.getInventory());
                default -> print("Unknown action: " + line);
            }
        }
    }

    private void join(String name) {
        if (players.containsKey(name.toLowerCase())) { print(name + " is already online"); return; }
        StandInPlayer p = new StandInPlayer(this, name);
        players.put(name.toLowerCase(), p);
        if (!name.equals(knownNames.put(p.getUniqueId().toString(), name))) {
            try {
                // Bukkit's usercache.json is a list of name and UUID entries with an expiry; this
                // file is a plain JSON object from UUID to name, rewritten whenever a UUID joins
                // with a name it did not have.
                Files.writeString(new File(workDir, "usercache.json").toPath(), new Gson().toJson(knownNames));
            } catch (IOException e) {
                printError("Could not write usercache.json", e);
            }
        }
        print(name + " joined the game");
    }

    private void command(StandInPlayer p, String[] w) {
        PluginCommand c = commands.get(w[0].toLowerCase());
        if (c == null) { p.sendMessage("Unknown command. Type \"/help\" for help."); return; }
        try {
            c.execute(p, w[0], Arrays.copyOfRange(w, 1, w.length));
        } catch (Throwable t) {
            printError("Unhandled exception executing command '" + w[0] + "' in plugin " + c.getPlugin().getDescription().getFullName(), t);
            p.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    private void click(StandInPlayer p, String[] w) {
        int raw = Integer.parseInt(w[2]);
        ClickType type = w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT;
        InventoryView view = p.getOpenInventory();
        Inventory clicked = view.getInventory(raw);
        if (clicked == null) { print("Raw slot " + raw + " is outside the view (0-" + (view.countSlots() - 1) + ")"); return; }
        int slot = view.convertSlot(raw);
        InventoryAction action = type == ClickType.NUMBER_KEY ? InventoryAction.HOTBAR_SWAP
                : clicked.getItem(slot) == null ? InventoryAction.NOTHING
                : type == ClickType.SHIFT_LEFT || type == ClickType.SHIFT_RIGHT ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : type == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
        InventoryClickEvent e = new InventoryClickEvent(view, raw, type, action);
        pluginManager.callEvent(e);
        // No cursor: taking a whole stack moves it into the other inventory; what does not fit stays.
        ItemStack item = clicked.getItem(slot);
        // Non-shift clicks other than a plain left click on a filled slot are classed PICKUP_HALF
        // and move nothing after the event, where Bukkit's server would split the stack onto the
        // cursor.
        if (e.isCancelled() || p.getOpenInventory() != view || item == null
                || (action != InventoryAction.PICKUP_ALL && action != InventoryAction.MOVE_TO_OTHER_INVENTORY)) return;
        Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
        int left = other.addItem(new ItemStack(item)).values().stream().mapToInt(ItemStack::getAmount).sum();
        if (left == 0) clicked.setItem(slot, null);
        else item.setAmount(left);
    }

    private void give(StandInPlayer p, String[] w) {
        Material m = Material.getMaterial(w[2].toUpperCase());
        if (m == null || m == Material.AIR) { print("Unknown material: " + w[2]); return; }
        ItemStack item = new ItemStack(m, w.length > 3 ? Integer.parseInt(w[3]) : 1);
        if (w.length > 4) { // the rest is a display name, then lore lines, split by |
            String[] text = ChatColor.translateAlternateColorCodes('&', String.join(" ", Arrays.copyOfRange(w, 4, w.length))).split("\\|");
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(text[0]);
            if (text.length > 1) meta.setLore(Arrays.asList(Arrays.copyOfRange(text, 1, text.length)));
            item.setItemMeta(meta);
        }
        int left = p.getInventory().addItem(item).values().stream().mapToInt(ItemStack::getAmount).sum();
        if (left > 0) print("Inventory full: " + left + " " + m + " did not fit");
    }

    /** The header, then a line per filled slot: "  SLOT: MATERIAL xAMOUNT name=".." lore=[..] glow texture=..". */
    private void show(String header, Inventory inv) {
        print(header + " (" + inv.getSize() + " slots)");
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s == null) continue;
            ItemMeta meta = s.getItemMeta();
            print("  " + i + ": " + s.getType() + " x" + s.getAmount()
                    + (s.getDurability() != 0 ? " damage=" + s.getDurability() : "")
                    + (meta.hasDisplayName() ? " name=\"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "")
                    + (meta.hasLore() ? " lore=" + meta.getLore().stream().map(ChatColor::stripColor).toList() : "")
                    + (meta.hasEnchants() ? " glow" : "")
                    + (meta.hasCustomModelData() ? " model=" + meta.getCustomModelData() : "")
                    + (meta.getTexture() != null ? " texture=" + meta.getTexture() : ""));
        }
    }

    // ---- players and permissions ----

    boolean isOp(String name) { return name != null && ops.contains(name.toLowerCase()); }

    /** A node declared in plugin.yml follows its default (true, false, op, not op); an undeclared one is for ops. */
    boolean hasPermission(Player p, String node) {
        // Bukkit also accepts spellings such as notop or admin and ignores spaces; here any value
        // but true, false, not op or !op counts as op, so notop grants to ops only.
        return switch (permissionDefaults.getOrDefault(node.toLowerCase(), "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !p.isOp();
            default -> p.isOp();
        };
    }

    /** A player as known when asked for; online state and op are taken at that moment. */
    private record Offline(UUID getUniqueId, String getName, boolean isOnline, boolean isOp) implements OfflinePlayer {}

    // ---- org.bukkit.Server ----

    @Override public String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }
    @Override public Logger getLogger() { return logger; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public StandInPluginManager getPluginManager() { return pluginManager; }
    /**
     * Fixed at false, where Bukkit returns the server's online-mode setting.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public UnsafeValues getUnsafe() { return unsafe; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    @Override public Player getPlayerExact(String name) { return name == null ? null : players.get(name.toLowerCase()); }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    @Override public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        return new SimpleInventory(holder, size, title);
    }

    @Override public Player getPlayer(UUID id) {
        for (StandInPlayer p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new Offline(id, knownNames.get(id.toString()), false, isOp(knownNames.get(id.toString())));
    }
    @Override public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        return p != null ? p : new Offline(offlineUuid(name), name, false, isOp(name));
    }

    // ---- console ----

    /** java -jar standin-server.jar PLUGIN.jar, then actions on standard input until quit or end of input. */
    public static void main(String[] args) throws IOException {
        if (args.length != 1 || !new File(args[0]).isFile()) {
            System.err.println("Usage: java -jar standin-server.jar path/to/plugin.jar");
            System.exit(2);
        }
        // Resources come from the plug-in's own jar only, as with a server's plug-in class loader.
        URLClassLoader cl = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()) {
            @Override public URL getResource(String name) { return findResource(name); }
        };
        StandInServer s = new StandInServer(new File(".").getAbsoluteFile());
        s.jarLoader = cl;
        s.load(cl, new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line.trim());
            s.run(line);
        }
        s.stop();
        System.exit(0);
    }
}
