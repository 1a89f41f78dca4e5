// Stand-in server for trying the plug-in: an online player whose messages are printed as [NAME] text.
package standin;

import java.util.*;
import net.md_5.bungee.api.chat.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;

class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new OwnInventory();
    private final InventoryView craftingView; // what a player "has open" when no container is
    private InventoryView view;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = StandInServer.offlineUuid(name);
        craftingView = view = new InventoryView(new SimpleInventory(this, 5, "Crafting"), inventory, this, "Crafting");
    }

    private class OwnInventory extends SimpleInventory implements PlayerInventory {
        OwnInventory() { super(StandInPlayer.this, 36, "Inventory"); }
        @Override public HumanEntity getHolder() { return StandInPlayer.this; }
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return server.getPlayerExact(name) == this; }
    @Override public boolean isOp() { return server.isOp(name); }
    @Override public boolean hasPermission(String node) { return server.hasPermission(this, node); }
    /**
     * A fixed position, unlike Bukkit, which returns where the player actually stands.
     */
    @Override public Location getLocation() { return new Location(0.5, 64, 0.5); }
    /**
     * Plays nothing, unlike Bukkit, which sends the sound to the player's client.
     */
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {}
    /**
     * Does nothing, unlike Bukkit, which resends the inventory contents to the client.
     */
    @Override public void updateInventory() {}
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }
    boolean hasContainerOpen() { return view != craftingView; }

    @Override public void sendMessage(String message) {
        if (message != null) for (String line : message.split("\n", -1)) server.print("[" + name + "] " + ChatColor.stripColor(line));
    }

    /** Fires InventoryCloseEvent for the container that was open, then shows the new one. */
    @Override public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent is fired, unlike Bukkit, where one is fired and can cancel the
        // opening.
        closeInventory();
        return view = new InventoryView(inv, inventory, this, inv instanceof SimpleInventory s ? s.getTitle() : "Chest");
    }

    @Override public void closeInventory() {
        if (!hasContainerOpen()) return;
        InventoryView old = view;
        view = craftingView;
        server.getPluginManager().callEvent(new InventoryCloseEvent(old));
    }

    private final Spigot spigot = new Spigot() {
        /** Prints the plain text; each clickable part is followed by " [its command]". */
        @Override public void sendMessage(BaseComponent... components) {
            List<Object[]> parts = new ArrayList<>();
            for (BaseComponent c : components) flatten(c, null, parts);
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < parts.size(); i++) {
                Object click = parts.get(i)[1];
                b.append(parts.get(i)[0]);
                if (click != null && (i + 1 == parts.size() || !click.equals(parts.get(i + 1)[1]))) b.append(" [").append(((ClickEvent) click).getValue()).append("]");
            }
            StandInPlayer.this.sendMessage(b.toString());
        }
    };
    @Override public Spigot spigot() { return spigot; }

    private static void flatten(BaseComponent c, ClickEvent inherited, List<Object[]> out) {
        ClickEvent click = c.getClickEvent() != null ? c.getClickEvent() : inherited;
        out.add(new Object[] {c instanceof TextComponent t ? t.getText() : c.getExtra() == null ? c.toPlainText() : "", click});
        if (c.getExtra() != null) for (BaseComponent e : c.getExtra()) flatten(e, click, out);
    }

    @Override public boolean equals(Object o) { return o instanceof StandInPlayer p && p.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
