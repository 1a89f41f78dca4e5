/*
 * Builds two chest menus for sharing a vault: a member settings menu and a confirmation menu for
 * removing a member. VaultSettings reads the owner's share map for one vault from SQLite as JSON.
 * It places a head for each listed member except the owner into configured slots, then draws the
 * static items from the config's items section. It also records per-player state in PlayerInv maps
 * (the slot-to-member click map and the vault number) for the click handlers to read later. In
 * online mode a member head whose texture is not cached is filled in by an async task, possibly
 * after the inventory has already been returned. RemoveMemberConfirm records which member and
 * vault are pending before it builds its two-button menu.
 */
package com.selrolor.ShareMenu;

import com.google.gson.Gson;
import com.selrolor.InvHolder.MemberRemoveConfirmHolder;
import com.selrolor.InvHolder.SharingSettingHolder;
import com.selrolor.LocaleUtil;
import com.selrolor.MainGUI.MenuItemException;
import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;
import com.selrolor.SQLite.SQLiteConnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class VaultMemberSettings {
    /**
     * Returns the settings inventory for vault num of the given owner. It has side effects: it
     * replaces the player's entries in SharingSetVaultSlotMap_Apart and SettingsTempNum, writes
     * into the shared SharingSetItemMap, and can rewrite and save the sharing config file.
     */
    public static Inventory VaultSettings(Player player, int num){
        // Keys are the 1-based slot numbers from the config, not inventory indexes; values are
        // member names.
        HashMap<Integer, String> click_map = new HashMap<>();
        String head_path = "vault_items.vault_member.";
        String vault_string_map;
        try {
            // Any database failure is rethrown unchecked, so no menu is built.
            vault_string_map = SQLiteConnect.getShareMap(SQLiteConnect.con ,String.valueOf(player.getUniqueId()),num);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Gson gson = new Gson();
        // Parsing into a LinkedHashMap keeps the JSON key order, so members fill the slot list in
        // stored order.
        LinkedHashMap<String,String> vault_map = gson.fromJson(vault_string_map, LinkedHashMap.class);
        Inventory main = Bukkit.createInventory(new SharingSettingHolder(), PlayerInv.SharingSetConfig.getInt("size"), PluginSet.color(PlayerInv.SharingSetConfig.getString("menu_title")));
        List<Integer> slot_list = PlayerInv.SharingSetConfig.getIntegerList("vault_items.slot_set");
        int count = 0;
        for(final Map.Entry<String, String> entry : vault_map.entrySet()){
            // The owner is skipped without using up a slot, because count only advances after this
            // check.
            if(entry.getKey().equals(player.getName())) continue;
            // Members beyond the slot list are dropped: with 5 configured slots, the sixth
            // non-owner member and all later ones are not shown.
            if(count > slot_list.size()-1) break;
            int slot = slot_list.get(count);
            count++;
            // The stored value is parsed as a double and truncated, so both "2" and "2.0" give
            // permission 2.
            int permission = Double.valueOf(entry.getValue()).intValue();
            // Online mode gives textured heads, either from the cache or fetched async; offline
            // mode falls through to the plain head below.
            if(PlayerInv.isOnlineMode){
                // A cached texture lets the head be built synchronously, so it is in place when
                // the inventory is returned.
                if(PlayerInv.StorgeHeadMap.containsKey(entry.getKey())){
                    String v = PlayerInv.StorgeHeadMap.get(entry.getKey());
                    ItemStack head;
                    if(PlayerInv.isBelow113) head = new ItemStack(Material.valueOf("SKULL_ITEM"), 1,(short)3); else head = new ItemStack(Material.PLAYER_HEAD, 1);
                    // Both halves of the UUID come from the texture string's hash, so the same
                    // texture always gets the same owner id across builds.
                    UUID hashAsId = new UUID(v.hashCode(), v.hashCode());
                    head = Bukkit.getUnsafe().modifyItemStack(head,"{SkullOwner:{Id:\"" + hashAsId + "\",Properties:{textures:[{Value:\"" + v + "\"}]}}}");
                    ItemMeta meta = head.getItemMeta();
                    if(PlayerInv.SharingSetConfig.contains(head_path +"display-name")){
                        String name = PlayerInv.SharingSetConfig.getString(head_path +"display-name").replaceAll("%vault_member%", entry.getKey());
                        meta.setDisplayName(PluginSet.color(name));
                    }
                    if(PlayerInv.SharingSetConfig.contains(head_path +"lore")){
                        List<String> list = PlayerInv.SharingSetConfig.getStringList(head_path +"lore");
                        List<String> lore_list = new ArrayList<>();
                        for(String s : list){
                            lore_list.add(PluginSet.color(s.replaceAll("%vault_permission%", LocaleUtil.Sharing_vault_permissions(permission))));
                        }
                        meta.setLore(lore_list);
                    }
                    head.setItemMeta(meta);
                    // Config slots are 1-based and inventory indexes are 0-based: config slot 1 is
                    // index 0.
                    main.setItem(slot-1, head);
                    click_map.put(slot, entry.getKey());
                    continue;
                }
                // On Folia the head is built on an async task, but the click entry below is added
                // at once, so the slot can be clicked before its head appears.
                if(PlayerInv.isFolia) {
                    PlayerInv.FoliaLib.scheduling().asyncScheduler().run(new Runnable() {
                        @Override
                        public void run() {
                            String value = PluginSet.getHeadValue(entry.getKey());
                            ItemStack head;
                            if(PlayerInv.isBelow113) head = new ItemStack(Material.valueOf("SKULL_ITEM"), 1,(short)3); else head = new ItemStack(Material.PLAYER_HEAD, 1);
                            UUID hashAsId = new UUID(value.hashCode(), value.hashCode());
                            head = Bukkit.getUnsafe().modifyItemStack(head,"{SkullOwner:{Id:\"" + hashAsId + "\",Properties:{textures:[{Value:\"" + value + "\"}]}}}");
                            // Caching the fetched texture and writing the cache file sends the
                            // next build of this menu down the synchronous cached path above.
                            PlayerInv.StorgeHeadMap.put(entry.getKey(), value);
                            PlayerInv.insertStorgeHeadFile();
                            ItemMeta meta = head.getItemMeta();
                            if(PlayerInv.SharingSetConfig.contains(head_path +"display-name")){
                                String name = PlayerInv.SharingSetConfig.getString(head_path +"display-name").replaceAll("%vault_member%", entry.getKey());
                                meta.setDisplayName(PluginSet.color(name));
                            }
                            if(PlayerInv.SharingSetConfig.contains(head_path +"lore")){
                                List<String> list = PlayerInv.SharingSetConfig.getStringList(head_path +"lore");
                                List<String> lore_list = new ArrayList<>();
                                for(String s : list){
                                    lore_list.add(PluginSet.color(s.replaceAll("%vault_permission%", LocaleUtil.Sharing_vault_permissions(permission))));
                                }
                                meta.setLore(lore_list);
                            }
                            head.setItemMeta(meta);
                            main.setItem(slot-1, head);
                        }
                    });
                    // The slot and member captured here are the loop's current values, which the
                    // task also uses.
                    click_map.put(slot, entry.getKey());
                    continue;
                }
                // Non-Folia branch: the click entry is recorded once the task has fetched the
                // texture, back on the main thread, so this slot is only in the click map then.
                Bukkit.getScheduler().runTaskAsynchronously(PlayerInv.plugin, new Runnable() {
                    @Override
                    public void run() {
                        String value = PluginSet.getHeadValue(entry.getKey());
                        ItemStack head;
                        if(PlayerInv.isBelow113) head = new ItemStack(Material.valueOf("SKULL_ITEM"), 1,(short)3); else head = new ItemStack(Material.PLAYER_HEAD, 1);
                        UUID hashAsId = new UUID(value.hashCode(), value.hashCode());
                        head = Bukkit.getUnsafe().modifyItemStack(head,"{SkullOwner:{Id:\"" + hashAsId + "\",Properties:{textures:[{Value:\"" + value + "\"}]}}}");
                        PlayerInv.StorgeHeadMap.put(entry.getKey(), value);
                        PlayerInv.insertStorgeHeadFile();
                        ItemMeta meta = head.getItemMeta();
                        if(PlayerInv.SharingSetConfig.contains(head_path +"display-name")){
                            String name = PlayerInv.SharingSetConfig.getString(head_path +"display-name").replaceAll("%vault_member%", entry.getKey());
                            meta.setDisplayName(PluginSet.color(name));
                        }
                        if(PlayerInv.SharingSetConfig.contains(head_path +"lore")){
                            List<String> list = PlayerInv.SharingSetConfig.getStringList(head_path +"lore");
                            List<String> lore_list = new ArrayList<>();
                            for(String s : list){
                                lore_list.add(PluginSet.color(s.replaceAll("%vault_permission%", LocaleUtil.Sharing_vault_permissions(permission))));
                            }
                            meta.setLore(lore_list);
                        }
                        head.setItemMeta(meta);
                        // The menu and its click map are changed on the main thread.
                        ItemStack member_head = head;
                        Bukkit.getScheduler().runTask(PlayerInv.plugin, () -> {
                            main.setItem(slot-1, member_head);
                            click_map.put(slot, entry.getKey());
                        });
                    }
                });
                continue;
            }

            // Offline mode: a plain head with no texture, but with the same configured name and
            // lore as the textured heads.
            ItemStack head;
            if(PlayerInv.isBelow113) head = new ItemStack(Material.valueOf("SKULL_ITEM"), 1,(short)3); else head = new ItemStack(Material.PLAYER_HEAD, 1);
            ItemMeta meta = head.getItemMeta();
            if(PlayerInv.SharingSetConfig.contains(head_path +"display-name")){
                String name = PlayerInv.SharingSetConfig.getString(head_path +"display-name").replaceAll("%vault_member%", entry.getKey());
                meta.setDisplayName(PluginSet.color(name));
            }
            if(PlayerInv.SharingSetConfig.contains(head_path +"lore")){
                List<String> list = PlayerInv.SharingSetConfig.getStringList(head_path +"lore");
                List<String> lore_list = new ArrayList<>();
                for(String s : list){
                    lore_list.add(PluginSet.color(s.replaceAll("%vault_permission%", LocaleUtil.Sharing_vault_permissions(permission))));
                }
                meta.setLore(lore_list);
            }
            head.setItemMeta(meta);
            main.setItem(slot-1, head);
            click_map.put(slot, entry.getKey());
        }
        //Map<Integer,String> => Apart
        PlayerInv.SharingSetVaultSlotMap_Apart.put(player,click_map);
        // Static items are drawn after the heads, so an item configured on a member slot
        // overwrites a synchronously placed head. An async head that arrives later overwrites the
        // item instead.
        for (String path : PlayerInv.SharingSetConfig.getConfigurationSection("items").getKeys(false)) {
            String path_prefix = "items." + path + ".";
            if (PlayerInv.SharingSetConfig.contains(path_prefix + "slot")) {
                int slot = PlayerInv.SharingSetConfig.getInt(path_prefix + "slot");
                int amount = 1;
                String displayName = PlayerInv.SharingSetConfig.getString(path_prefix + "display-name");
                List<String> lore = PlayerInv.SharingSetConfig.getStringList(path_prefix + "lore");
                ArrayList<String> lore_list = new ArrayList<>();
                // A missing or zero amount keeps the default of 1; an amount over 64 is reported
                // and the item is skipped.
                if (PlayerInv.SharingSetConfig.getInt(path_prefix + "amount") != 0) {
                    amount = PlayerInv.SharingSetConfig.getInt(path_prefix + "amount");
                    if (amount > 64) {
                        MenuItemException.overloadAmount(path);
                        continue;
                    }
                }
                if (PlayerInv.SharingSetConfig.getString(path_prefix + "material") != null) {
                    // On legacy servers a coloured pane name such as LIME_STAINED_GLASS_PANE is
                    // converted to the plain STAINED_GLASS_PANE material plus a sub-id; for LIME
                    // that sub-id is 5.
                    if (PlayerInv.isBelow113 && PlayerInv.SharingSetConfig.getString(path_prefix + "material").contains("STAINED_GLASS_PANE") && !PlayerInv.SharingSetConfig.getString(path_prefix + "material").equals("STAINED_GLASS_PANE")) {
                        String color = PlayerInv.SharingSetConfig.getString(path_prefix + "material").replaceAll("_STAINED_GLASS_PANE", "");
                        switch (color) {
                            case "RED":
                                PlayerInv.SharingSetConfig.set(path_prefix + "item-subid", 14);
                                break;
                            case "ORANGE":
                                PlayerInv.SharingSetConfig.set(path_prefix + "item-subid", 1);
                                break;
                            case "LIME":
                                PlayerInv.SharingSetConfig.set(path_prefix + "item-subid", 5);
                                break;
                            case "WHITE":
                                PlayerInv.SharingSetConfig.set(path_prefix + "item-subid", 0);
                                break;
                            default:
                                break;
                        }
                        // The material is rewritten and the file saved even for a colour not in
                        // the switch, which leaves no item-subid. Because of the save, later
                        // builds skip this conversion.
                        PlayerInv.SharingSetConfig.set(path_prefix + "material", "STAINED_GLASS_PANE");
                        try {
                            PlayerInv.SharingSetConfig.save(PlayerInv.SharingSetFile);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // An unknown material name is reported and the item skipped, so one bad entry
                    // does not stop the rest of the menu.
                    if (Material.getMaterial(PlayerInv.SharingSetConfig.getString(path_prefix + "material")) == null) {
                        MenuItemException.invalidMaterial(PlayerInv.SharingSetFile, PlayerInv.SharingSetConfig.getString(path_prefix + "material"));
                        continue;
                    }
                    ItemStack item = new ItemStack(Material.getMaterial(PlayerInv.SharingSetConfig.getString(path_prefix + "material")), amount);
                    if (displayName != null) {
                        ItemMeta meta = item.getItemMeta();
                        meta.setDisplayName(PluginSet.color(displayName));
                        item.setItemMeta(meta);
                    }
                    if (lore != null) {
                        // Placeholders are resolved for this player only in the lore, and only
                        // when PlaceholderAPI is present; the display name gets colour codes only.
                        if (PlayerInv.hasPAPI) lore = PlaceholderAPI.setPlaceholders(player, lore);
                        for (String str : lore) {
                            lore_list.add(PluginSet.color(str));
                        }
                        ItemMeta meta = item.getItemMeta();
                        meta.setLore(lore_list);
                        item.setItemMeta(meta);
                    }
                    // The enchantment is added with its tooltip hidden, so the item glows without
                    // showing an enchantment line.
                    if (PlayerInv.SharingSetConfig.contains(path_prefix + "enchant-glow") && PlayerInv.SharingSetConfig.getBoolean(path_prefix + "enchant-glow")) {
                        ItemMeta meta = item.getItemMeta();
                        meta.addEnchant(Enchantment.ARROW_FIRE, 1, false);
                        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        item.setItemMeta(meta);
                    }
                    // The sub-id is applied as durability only on legacy servers; the glass-pane
                    // conversion above relies on this to produce the colour.
                    if (PlayerInv.isBelow113 && PlayerInv.SharingSetConfig.contains(path_prefix + "item-subid")) {
                        int id = PlayerInv.SharingSetConfig.getInt(path_prefix + "item-subid");
                        item.setDurability((short) id);
                    }
                    // Custom textures are applied only to the head material that matches the
                    // server version: PLAYER_HEAD on newer servers, SKULL_ITEM on legacy ones.
                    if (item.getType().toString().equalsIgnoreCase("PLAYER_HEAD") && PlayerInv.SharingSetConfig.contains(path_prefix + "head-textures") && !PlayerInv.isBelow113 && PlayerInv.SharingSetConfig.getString(path_prefix + "head-textures") != null) {
                        PluginSet.setCustomSkull(item, PlayerInv.SharingSetConfig.getString(path_prefix + "head-textures"));
                    }
                    if (item.getType().toString().equalsIgnoreCase("SKULL_ITEM") && PlayerInv.SharingSetConfig.contains(path_prefix + "head-textures") && PlayerInv.isBelow113 && PlayerInv.SharingSetConfig.getString(path_prefix + "head-textures") != null) {
                        PluginSet.setCustomSkull(item, PlayerInv.SharingSetConfig.getString(path_prefix + "head-textures"));
                    }
                    // SharingSetItemMap is keyed by slot only, not by player. If both flags are
                    // set, "close" is written second and wins.
                    if (PlayerInv.SharingSetConfig.contains(path_prefix + "previous-menu") && PlayerInv.SharingSetConfig.getBoolean(path_prefix + "previous-menu")) {
                        PlayerInv.SharingSetItemMap.put(slot, "previous");
                    }
                    if (PlayerInv.SharingSetConfig.contains(path_prefix + "close-menu") && PlayerInv.SharingSetConfig.getBoolean(path_prefix + "close-menu")) {
                        PlayerInv.SharingSetItemMap.put(slot, "close");
                    }
                    // Custom model data is set only when neither the is113 nor the isBelow113 flag
                    // is set.
                    if(!PlayerInv.is113 && !PlayerInv.isBelow113) {
                        if(PlayerInv.SharingSetConfig.contains(path_prefix+"custom-model-data")){
                            ItemMeta meta = item.getItemMeta();
                            meta.setCustomModelData(PlayerInv.SharingSetConfig.getInt(path_prefix+"custom-model-data"));
                            item.setItemMeta(meta);
                        }
                    }
                    main.setItem(slot - 1, item);
                }
            } else MenuItemException.invalidSlot(path);
        }
        // Records which vault this menu edits, for use when its slots are clicked.
        PlayerInv.SettingsTempNum.put(player, num);
        return main;
    }

    /**
     * Builds the yes/no menu for removing member from vault number. The pending removal is stored
     * first, so the click handler can read it when the player confirms.
     */
    public static Inventory RemoveMemberConfirm(Player player, String member, int number){
        // Stored as member, colon, vault number: member1 on vault 2 becomes "member1:2".
        PlayerInv.RemoveTempMap.put(player,member+":"+number);
        // 27 slots is three rows; the title and the two button names come from locale entries 1, 2
        // and 3.
        Inventory confirm = Bukkit.createInventory(new MemberRemoveConfirmHolder(), 27, PluginSet.color(LocaleUtil.Member_remove_confirm(1)));
        if(PlayerInv.isBelow113) {
            // On legacy servers wool colours are data values: 5 and 14 are the same sub-ids that
            // the glass-pane conversion gives LIME and RED.
            ItemStack access = new ItemStack(Material.valueOf("WOOL"),1,(short)5);
            ItemMeta meta1 = access.getItemMeta();
            meta1.setDisplayName(PluginSet.color(LocaleUtil.Member_remove_confirm(2)));
            access.setItemMeta(meta1);

            ItemStack cancel = new ItemStack(Material.valueOf("WOOL"),1,(short)14);
            ItemMeta meta2 = cancel.getItemMeta();
            meta2.setDisplayName(PluginSet.color(LocaleUtil.Member_remove_confirm(3)));
            cancel.setItemMeta(meta2);

            // Cancel goes on index 11 and accept on index 15. These are 0-based inventory indexes,
            // unlike the 1-based config slots above.
            confirm.setItem(11, cancel);
            confirm.setItem(15, access);
            return confirm;
        }
        ItemStack access = new ItemStack(Material.LIME_WOOL,1);
        ItemMeta meta1 = access.getItemMeta();
        meta1.setDisplayName(PluginSet.color(LocaleUtil.Member_remove_confirm(2)));
        access.setItemMeta(meta1);

        ItemStack cancel = new ItemStack(Material.RED_WOOL,1);
        ItemMeta meta2 = cancel.getItemMeta();
        meta2.setDisplayName(PluginSet.color(LocaleUtil.Member_remove_confirm(3)));
        cancel.setItemMeta(meta2);

        // The same layout as the legacy branch, using the colour-named wool materials instead of
        // data values.
        confirm.setItem(11, cancel);
        confirm.setItem(15, access);
        return confirm;
    }
}
