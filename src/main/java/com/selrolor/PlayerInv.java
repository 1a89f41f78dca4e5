/*
 * Starts the plug-in and holds the state its menus share. onEnable runs in a fixed order: it
 * detects the server (Folia, minor version, online mode, PlaceholderAPI), copies any missing
 * default files and loads them, fills the head-texture cache and the summarize item and list
 * tables, and opens the SQLite database. Only then does it register the listeners, the /playerinv
 * command, the schedulers and the update check. The listeners and menu builders read and write the
 * static fields, many of which are maps keyed by player, name or UUID. An invitation waits in
 * PlayerInviteInventory from invite until acceptInvite or a deny removes it.
 */
package com.selrolor;

import com.google.gson.Gson;
import com.selrolor.InviteComponent.InviteTextComponent;
import com.selrolor.Listener.MainMenuListener;
import com.selrolor.Listener.SharingListener;
import com.selrolor.Listener.SortInventory;
import com.selrolor.Listener.SummarizeListener;
import com.selrolor.SQLite.SQLiteConnect;
import com.selrolor.Scheduler.CooldownScheduler;
import com.selrolor.Scheduler.ExtractCooldownScheduler;
import com.selrolor.Scheduler.InviteScheduler;
import com.selrolor.updatechecker.UpdateCheckSource;
import com.selrolor.updatechecker.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import space.arim.morepaperlib.MorePaperLib;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: its files, its database, its listeners, its command and the state the
 * menus share while players use them.
 */
public class PlayerInv extends JavaPlugin {
    /**
     * Assigned first in onEnable, because loadSounds, the menu warnings and other static helpers
     * reach the configuration and the logger through it.
     */
    public static PlayerInv plugin;
    /**
     * Here it tells onEnable whether the server runs Folia.
     */
    public static MorePaperLib FoliaLib;

    public static File MainMenu;
    public static File SharingMenuFile;
    public static File SharingSetFile;
    public static File SummarizeMenu;
    public static File StorgeHeadFile;
    public static YamlConfiguration MainMenuConfig;
    public static YamlConfiguration SharingMenuConfig;
    public static YamlConfiguration SharingSetConfig;
    public static YamlConfiguration SummarizeMenuConfig;

    // Button actions keyed by the 1-based slot, shared by every player.
    public static HashMap<Integer, String> SharingMenuItemMap = new HashMap<>();
    public static HashMap<Integer, String> SharingSetItemMap = new HashMap<>();
    public static HashMap<Integer, String> SummarizeMenuItemMap = new HashMap<>();
    public static HashMap<Integer, String> SummarizeMenuOpenList = new HashMap<>();
    // Per player: the vault or member behind each slot of the menu they have open.
    public static HashMap<Player, HashMap<Integer, String>> SharingMenuVaultSlotMap_Apart = new HashMap<>();
    public static HashMap<Player, HashMap<Integer, String>> SharingSetVaultSlotMap_Apart = new HashMap<>();
    // "ownerUUID:number:level" of the shared vault a player has open.
    public static HashMap<Player, String> PlayerinSharingInventory = new HashMap<>();
    // "ownerUUID:number" of the shared vault a player has open.
    public static HashMap<Player, String> PlayerOccupyInventory = new HashMap<>();
    // "memberName:number" waiting for the removal to be confirmed.
    public static HashMap<Player, String> RemoveTempMap = new HashMap<>();
    public static HashMap<Player, Integer> SettingsTempNum = new HashMap<>();
    // Invitee name to "ownerUUID:number".
    public static HashMap<String, String> PlayerInviteInventory = new HashMap<>();
    // Player name to skin texture value, kept in StorgeHead.yml; the head-fetching tasks write it
    // from other threads.
    public static ConcurrentHashMap<String, String> StorgeHeadMap = new ConcurrentHashMap<>();
    public static HashMap<String, Integer> PlayerPointMap = new HashMap<>();
    public static HashMap<UUID, Boolean> PlayerExtractCooldown = new HashMap<>();
    public static HashMap<UUID, String> PlayerinSummarizeList = new HashMap<>();
    public static HashMap<UUID, LinkedHashMap<String, Integer>> PlayerSummarizeStatistic = new HashMap<>();
    // Summarize list file name (such as "Ores.yml") to the file, its summarize_items, and its
    // slots to "type:NAME".
    public static HashMap<String, File> SummarizeFileList = new HashMap<>();
    public static HashMap<String, List<String>> SummarizeFile_ListDetail = new HashMap<>();
    public static HashMap<String, HashMap<Integer, String>> SummarizeFile_ListDetailMap_Extract = new HashMap<>();
    // Custom summarize items by key, and back.
    public static HashMap<String, ItemStack> Summarize_ItemStack = new HashMap<>();
    /**
     * A lookup by item finds its key only when the item equals the stored one. ItemStack equality
     * includes the amount, which is 1 for every stored item.
     */
    public static HashMap<ItemStack, String> Summarize_ItemStack_UpDown = new HashMap<>();

    public static boolean hasPAPI;
    public static boolean is113;
    public static boolean isBelow113;
    public static boolean isFolia;
    public static boolean isOnlineMode;

    @Override
    public void onEnable() {
        plugin = this;
        FoliaLib = new MorePaperLib(this);
        isFolia = FoliaLib.scheduling().isUsingFolia();
        // The minor number is the second field of the server's version string split on dots and
        // dashes. 13 sets is113, anything lower sets isBelow113, and newer servers leave both
        // false.
        int minor = Integer.parseInt(Bukkit.getBukkitVersion().split("[.-]")[1]);
        is113 = minor == 13;
        isBelow113 = minor < 13;
        isOnlineMode = Bukkit.getOnlineMode();
        // PlaceholderAPI counts as present when a plug-in of that name is loaded, and MainMenu
        // fills placeholders only then.
        hasPAPI = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;

        // The default config.yml has to be in place before loadSounds reads the sound settings
        // from it.
        saveDefaultConfig();
        PluginSet.loadSounds();
        // The locale is loaded before any menu or message can ask LocaleUtil for text.
        LocaleUtil.load(defaultFile("Locale/en_US.yml"));
        MainMenu = defaultFile("MainMenu.yml");
        SharingMenuFile = defaultFile("SharingMenu.yml");
        SharingSetFile = defaultFile("SharingSetting.yml");
        SummarizeMenu = defaultFile("SummarizeMenu.yml");
        StorgeHeadFile = defaultFile("StorgeHead.yml");
        MainMenuConfig = YamlConfiguration.loadConfiguration(MainMenu);
        SharingMenuConfig = YamlConfiguration.loadConfiguration(SharingMenuFile);
        SharingSetConfig = YamlConfiguration.loadConfiguration(SharingSetFile);
        SummarizeMenuConfig = YamlConfiguration.loadConfiguration(SummarizeMenu);
        YamlConfiguration heads = YamlConfiguration.loadConfiguration(StorgeHeadFile);
        // StorgeHead.yml maps each player name, at the top level, to a texture value; these pairs
        // seed the shared cache.
        for (String name : heads.getKeys(false)) {
            StorgeHeadMap.put(name, heads.getString(name));
        }
        loadSummarizeItems(YamlConfiguration.loadConfiguration(defaultFile("SummarizeItems.yml")));
        File summarizeFolder = new File(getDataFolder(), "Summarize");
        // Ores.yml is written only when the whole Summarize folder is missing, and saveResource
        // creates the folder. An existing folder is left as it is, even when it is empty.
        if (!summarizeFolder.exists()) {
            saveResource("Summarize/Ores.yml", false);
        }
        loadSummarizeLists(summarizeFolder);

        // A failure here ends onEnable by throwing, before any listener or the command is
        // registered, so no handler runs without SQLiteConnect.con.
        try {
            SQLiteConnect.connect(new File(getDataFolder(), "PlayerInv.db"));
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to open the database", e);
        }

        getServer().getPluginManager().registerEvents(new MainMenuListener(), this);
        getServer().getPluginManager().registerEvents(new SharingListener(), this);
        getServer().getPluginManager().registerEvents(new SortInventory(), this);
        getServer().getPluginManager().registerEvents(new SummarizeListener(), this);
        // getCommand finds the command only if plugin.yml declares playerinv; this class becomes
        // its executor.
        getCommand("playerinv").setExecutor(this);

        CooldownScheduler.Cooldown_start();
        // scheduleWithFixedDelay refuses a delay of 0, and 0 turns the cooldown off.
        if (PluginSet.Summarize_extract_cooldown() > 0) {
            ExtractCooldownScheduler.Cooldown_start();
        }
        // Update_check.source must name a constant of UpdateCheckSource exactly, since valueOf
        // throws on any other text.
        if (getConfig().getBoolean("Update_check.enable")) {
            new UpdateChecker(this, UpdateCheckSource.valueOf(getConfig().getString("Update_check.source")),
                    getConfig().getString("Update_check.id")).checkNow();
        }
    }

    @Override
    public void onDisable() {
        try {
            // con is null when opening the database failed, and then there is nothing to close. A
            // failure while closing is only logged.
            if (SQLiteConnect.con != null) SQLiteConnect.con.close();
        } catch (SQLException e) {
            getLogger().warning("Unable to close the database: " + e.getMessage());
        }
    }

    /**
     * The file in the data folder, written from the jar's default the first time.
     */
    private File defaultFile(String name) {
        File file = new File(getDataFolder(), name);
        // saveResource with false never overwrites, and the exists check skips it entirely, so
        // edited files keep their contents across restarts.
        if (!file.exists()) {
            saveResource(name, false);
        }
        return file;
    }

    /**
     * Each key of the items file is a custom item with a material, a display name and lore.
     */
    private void loadSummarizeItems(YamlConfiguration items) {
        for (String key : items.getKeys(false)) {
            // An entry with an unknown material name is reported and skipped. Every other entry
            // becomes a single item keyed by its YAML key.
            Material material = Material.getMaterial(items.getString(key + ".material"));
            if (material == null) {
                getLogger().warning("Invalid material " + items.getString(key + ".material") + " in SummarizeItems.yml");
                continue;
            }
            ItemStack item = new ItemStack(material, 1);
            ItemMeta meta = item.getItemMeta();
            if (items.contains(key + ".display-name")) {
                meta.setDisplayName(PluginSet.color(items.getString(key + ".display-name")));
            }
            List<String> lore = new ArrayList<>();
            for (String line : items.getStringList(key + ".lore")) {
                lore.add(PluginSet.color(line));
            }
            if (!lore.isEmpty()) meta.setLore(lore);
            item.setItemMeta(meta);
            Summarize_ItemStack.put(key, item);
            // Both directions are stored so that a shown item can be turned back into its key.
            Summarize_ItemStack_UpDown.put(item, key);
        }
    }

    /**
     * Each file in the Summarize folder is a list; its summarize_items read "type:NAME:slot".
     */
    private void loadSummarizeLists(File folder) {
        // listFiles gives null when the folder does not exist or cannot be read, and then no list
        // is loaded.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;
        for (File file : files) {
            List<String> items = YamlConfiguration.loadConfiguration(file).getStringList("summarize_items");
            HashMap<Integer, String> slots = new HashMap<>();
            for (String entry : items) {
                // An entry "type:NAME:12" maps slot 12 to "type:NAME". Each entry needs three
                // colon-separated parts with a whole number last, and a slot given twice keeps the
                // later entry.
                String[] part = entry.split(":");
                slots.put(Integer.parseInt(part[2]), part[0] + ":" + part[1]);
            }
            SummarizeFileList.put(file.getName(), file);
            SummarizeFile_ListDetail.put(file.getName(), items);
            SummarizeFile_ListDetailMap_Extract.put(file.getName(), slots);
        }
    }

    /**
     * Writes the cached skin textures to StorgeHead.yml. Head lookups run on async tasks, so
     * writes are taken one at a time.
     */
    public static synchronized void insertStorgeHeadFile() {
        YamlConfiguration heads = new YamlConfiguration();
        // The keys are copied first, so the set being written stays fixed while async tasks keep
        // adding names.
        for (String name : new ArrayList<>(StorgeHeadMap.keySet())) {
            heads.set(name, StorgeHeadMap.get(name));
        }
        try {
            // The file is rewritten from the cache as a whole. A save failure is logged, and the
            // cache is left as it is.
            heads.save(StorgeHeadFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Unable to save StorgeHead.yml: " + e.getMessage());
        }
    }

    private static void tell(CommandSender sender, String message) {
        // The prefix is joined to the message before translation, so color codes in either part
        // take effect.
        sender.sendMessage(PluginSet.color(PluginSet.prefix() + message));
    }

    /**
     * /playerinv opens the main menu; /playerinv points PLAYER AMOUNT gives points;
     * /playerinv invite PLAYER NUMBER, invite accept and invite deny handle invitations.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            // points is checked before the player test so that the console can use it; it needs
            // playerinv.admin.
            if (args.length == 3 && args[0].equalsIgnoreCase("points")) {
                if (!sender.hasPermission("playerinv.admin")) {
                    tell(sender, LocaleUtil.Messages_no_permission());
                    return true;
                }
                int amount;
                try {
                    amount = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    tell(sender, LocaleUtil.Messages_usage());
                    return true;
                }
                // getOfflinePlayer resolves the typed name to a UUID even for a player who is not
                // online, and that UUID keys the points row.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                String uuid = String.valueOf(target.getUniqueId());
                // The new balance is the stored balance plus amount, so -5 takes five points away.
                // The message names the player as typed.
                SQLiteConnect.updatePlayerPoints(SQLiteConnect.con, uuid, SQLiteConnect.getPlayerPoints(SQLiteConnect.con, uuid) + amount);
                tell(sender, LocaleUtil.Messages_points_added(args[1], amount));
                return true;
            }
            if (!(sender instanceof Player)) {
                tell(sender, LocaleUtil.Messages_usage());
                return true;
            }
            Player player = (Player) sender;
            if (args.length == 0) {
                player.playSound(player.getLocation(), Sound.valueOf(PluginSet.GUISoundValue), PluginSet.GUISoundVolume, PluginSet.GUISoundPitch);
                // The MainMenu field of this class hides the menu class of the same name, so the
                // class is named in full here.
                player.openInventory(com.selrolor.MainGUI.MainMenu.Main_GUI(player));
                return true;
            }
            // The two-word invite forms are checked before the three-word one.
            if (args.length == 2 && args[0].equalsIgnoreCase("invite") && args[1].equalsIgnoreCase("accept")) {
                acceptInvite(player);
                return true;
            }
            if (args.length == 2 && args[0].equalsIgnoreCase("invite") && args[1].equalsIgnoreCase("deny")) {
                // Denying just drops the pending invitation; remove returning null means none was
                // pending.
                tell(player, PlayerInviteInventory.remove(player.getName()) == null ? LocaleUtil.invite_none() : LocaleUtil.invite_denied());
                return true;
            }
            // Any other three-word invite is taken as an invitation, with args[1] as the player
            // and args[2] as the vault number.
            if (args.length == 3 && args[0].equalsIgnoreCase("invite")) {
                invite(player, args[1], args[2]);
                return true;
            }
            tell(player, LocaleUtil.Messages_usage());
            return true;
        } catch (SQLException e) {
            // onCommand cannot throw SQLException, so a database failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private void invite(Player owner, String name, String number) throws SQLException {
        int num;
        try {
            num = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            tell(owner, LocaleUtil.Messages_usage());
            return;
        }
        // A null member map for the sender's UUID and this number is taken to mean the sender owns
        // no such shared vault.
        if (SQLiteConnect.getShareMap(SQLiteConnect.con, String.valueOf(owner.getUniqueId()), num) == null) {
            tell(owner, LocaleUtil.invite_not_owner());
            return;
        }
        // The invitee has to be online under this exact name.
        Player invitee = Bukkit.getPlayerExact(name);
        if (invitee == null) {
            tell(owner, LocaleUtil.invite_player_offline());
            return;
        }
        // Pending invitations are keyed by the invitee's name, so a newer invitation replaces an
        // older one for the same player.
        PlayerInviteInventory.put(invitee.getName(), owner.getUniqueId() + ":" + num);
        InviteScheduler.start(invitee.getName());
        tell(invitee, LocaleUtil.invite_received(owner.getName(), num));
        // The accept and deny buttons go out as one chat line, with a space component between
        // them.
        List<BaseComponent> buttons = new ArrayList<>(List.of(InviteTextComponent.acceptcomponents()));
        buttons.add(new TextComponent(" "));
        buttons.addAll(List.of(InviteTextComponent.denycomponents()));
        invitee.spigot().sendMessage(buttons.toArray(new BaseComponent[0]));
        tell(owner, LocaleUtil.invite_sent(invitee.getName(), num));
    }

    /**
     * Adds the invitee to the vault's member map at level "1", as onSharingSetClick writes levels
     * (one already there keeps their level), and the vault to the invitee's share set.
     */
    private void acceptInvite(Player player) throws SQLException {
        // The invitation is removed before anything else, so the same invitation cannot be
        // accepted twice.
        String vault = PlayerInviteInventory.remove(player.getName());
        if (vault == null) {
            tell(player, LocaleUtil.invite_none());
            return;
        }
        // For example, "UUID:2" gives the owner's UUID string and vault number 2.
        String[] detail = vault.split(":");
        int num = Integer.parseInt(detail[1]);
        Gson gson = new Gson();
        // The member map is read as JSON, changed and written back as a whole.
        LinkedHashMap members = gson.fromJson(SQLiteConnect.getShareMap(SQLiteConnect.con, detail[0], num), LinkedHashMap.class);
        members.putIfAbsent(player.getName(), "1");
        SQLiteConnect.updateShareMap(SQLiteConnect.con, detail[0], num, gson.toJson(members));
        String list = SQLiteConnect.getPlayerShareSet(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
        // The invitee's share set is a JSON array of "ownerUUID:number" entries. With no row yet
        // it starts empty, and being a set it adds no second copy of a vault already listed.
        LinkedHashSet set = list == null ? new LinkedHashSet<>() : gson.fromJson(list, LinkedHashSet.class);
        set.add(vault);
        SQLiteConnect.updatePlayerShareSet(SQLiteConnect.con, String.valueOf(player.getUniqueId()), gson.toJson(set));
        tell(player, LocaleUtil.invite_accepted());
        // The owner is told only when online, since getPlayer gives null otherwise.
        Player owner = Bukkit.getPlayer(UUID.fromString(detail[0]));
        if (owner != null) {
            tell(owner, LocaleUtil.invite_member_joined(player.getName()));
        }
    }
}
