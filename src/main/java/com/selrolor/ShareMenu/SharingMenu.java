/*
 * Builds two chest menus from the sharing-menu config: a list of the shared vaults a player
 * belongs to, and a yes/no screen for creating a vault. The list menu decodes a JSON set of
 * "uuid:vaultNumber" entries and looks up each vault's member map in SQLite. It renders an owner
 * or member item for each entry into the configured vault slots, then lays out the fixed items
 * from the "items" section. While building, it records slot data in
 * PlayerInv.SharingMenuVaultSlotMap_Apart, keyed by player, and slot actions in
 * PlayerInv.SharingMenuItemMap, shared across players. On legacy servers it may also rewrite and
 * save the menu config file.
 */
package com.selrolor.ShareMenu;

import com.google.gson.Gson;
import com.selrolor.InvHolder.SharingMenuHolder;
import com.selrolor.InvHolder.VaultCreateConfirmHolder;
import com.selrolor.LocaleUtil;
import com.selrolor.MainGUI.MenuItemException;
import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;
import com.selrolor.SQLite.SQLiteConnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SharingMenu {
    /**
     * The list argument is a JSON array of "uuid:vaultNumber" strings; null leaves the set empty,
     * so only the fixed items are drawn. Configured slots are 1-based and are placed at slot-1 in
     * the inventory.
     */
    public static Inventory SharingMenu(Player player,String list){
        // Maps each vault item's 1-based slot to "uuid:vaultNum:permission" for this viewer, so
        // the slot can later be resolved back to a vault.
        HashMap<Integer,String> click_map_personal = new HashMap<>();
        int size = PlayerInv.SharingMenuConfig.getInt("size");
        String title =  PlayerInv.SharingMenuConfig.getString("menu_title");
        Inventory main = Bukkit.createInventory(new SharingMenuHolder(),size,PluginSet.color(title));
        List<Integer> slot_list =  PlayerInv.SharingMenuConfig.getIntegerList("vault_items.vault_slots");
        Gson gson = new Gson();
        LinkedHashSet<String> share_list = new LinkedHashSet<>();
        if (list != null){
            // Gson fills a LinkedHashSet in JSON order, so the i-th entry lines up with the i-th
            // configured vault slot; the elements come back as strings and are cast below.
            share_list = gson.fromJson(list,LinkedHashSet.class);
        }
        for (int i = 0; i < share_list.size(); i++) {
            String path = null;
            // There must be at least as many vault_slots as shared entries, or get(i) throws once
            // the slots run out.
            int slot = slot_list.get(i);
            // A set has no index access, so it is copied to an array to pick the i-th entry.
            Object[] share_array = share_list.toArray();
            String player_set = (String) share_array[i];
            // For example, "uuid:3" gives the owner UUID in player_detail[0] and vault number 3
            // from player_detail[1]; an entry without a colon or number throws here.
            String[] player_detail = player_set.split(":");
            int vault_num =  Integer.parseInt(player_detail[1]);
            OfflinePlayer player_show =  Bukkit.getOfflinePlayer(UUID.fromString(player_detail[0]));
            String share_vault_map = null;
            try {
                // Any database failure is rethrown unchecked, which aborts building the whole menu
                // rather than skipping one vault.
                share_vault_map = SQLiteConnect.getShareMap(SQLiteConnect.con,player_detail[0],vault_num);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The stored map goes from member name to permission value; Gson reads JSON numbers as
            // Double, which is why the value is later parsed through Double and intValue.
            LinkedHashMap player_map = gson.fromJson(share_vault_map,LinkedHashMap.class);
            Set member_show = player_map.keySet();

            // The viewer sees the owner layout only for vaults whose UUID matches their own; all
            // other entries use the member layout.
            if (player_detail[0].equals(String.valueOf(player.getUniqueId()))){
                path = "vault_items.share_vault_owner.";
            }else {
                path ="vault_items.share_vault_member.";
            }
            // With no material for the chosen layout the entry is skipped entirely, so no slot is
            // recorded for it either.
            if (PlayerInv.SharingMenuConfig.getString(path+"material")==null){
                continue;
            }
            int amount = 1;
            String displayName = PlayerInv.SharingMenuConfig.getString(path+"display-name");
            // Without a display-name the item keeps its own name.
            if (displayName != null) displayName = displayName.replaceAll("%vault_num%",String.valueOf(vault_num)).
                    replaceAll("%vault_player%", player_show.getName());
            List<String> lore = PlayerInv.SharingMenuConfig.getStringList(path+"lore");
            ArrayList<String> lore_list = new ArrayList<>();
            // The vault item is only built when amount is set to a non-zero value; a missing
            // amount places nothing for this entry, and an amount over 64 is reported instead of
            // built.
            if (PlayerInv.SharingMenuConfig.getInt(path+"amount") != 0) {
                amount = PlayerInv.SharingMenuConfig.getInt(path+"amount");
                if (amount > 64){
                    MenuItemException.overloadAmount(path);
                }else {
                    Material material = Material.getMaterial(PlayerInv.SharingMenuConfig.getString(path+"material"));
                    if (material == null) {
                        MenuItemException.invalidMaterial(PlayerInv.SharingMenuFile, PlayerInv.SharingMenuConfig.getString(path+"material"));
                        continue;
                    }
                    ItemStack item = new ItemStack(Material.getMaterial(PlayerInv.SharingMenuConfig.getString(path+"material")), amount);
                    if (displayName != null) {
                        ItemMeta meta = item.getItemMeta();
                        meta.setDisplayName(PluginSet.color(displayName));
                        item.setItemMeta(meta);
                    }
                    if(lore != null) {
                        // The viewer's own name must be a key in the member map; its value, e.g.
                        // 2.0, becomes 2 and is turned into a permission label by LocaleUtil.
                        Object type = player_map.get(player.getName());
                        Double type_num = Double.valueOf(type.toString());
                        String permission = LocaleUtil.Sharing_vault_permissions(type_num.intValue());
                        if (PlayerInv.hasPAPI){
                            // PlaceholderAPI runs first, so the plugin's own %vault_...% tokens
                            // are replaced afterwards on the already expanded lines.
                            lore = PlaceholderAPI.setPlaceholders(player, lore);
                        }
                        for (String s : lore) {
                            // The member set prints in collection form, so members Alex and Sam
                            // give "[Alex, Sam]" for %vault_member% and 2 for
                            // %vault_member_amount%.
                            lore_list.add(PluginSet.color(s.replaceAll("%vault_num%",String.valueOf(vault_num)).replaceAll("%vault_player%",player_show.getName()).replaceAll("%vault_member%",member_show.toString())
                                    .replaceAll("%vault_member_amount%",String.valueOf(member_show.size())).replaceAll("%vault_permission%",permission)));
                        }
                        ItemMeta meta = item.getItemMeta();
                        meta.setLore(lore_list);
                        item.setItemMeta(meta);
                    }
                    // Pre-1.13 servers take a durability sub-id; newer servers may instead get a
                    // textured player head.
                    if (PlayerInv.isBelow113){
                        if (PlayerInv.SharingMenuConfig.contains(path+"item-subid")){
                            int id = PlayerInv.SharingMenuConfig.getInt(path+"item-subid");
                            item.setDurability((short) id);
                        }
                    }else {
                        if (item.getType().toString().equalsIgnoreCase("PLAYER_HEAD")&&PlayerInv.SharingMenuConfig.contains(path+"head-textures")&&!PlayerInv.isBelow113&&PlayerInv.SharingMenuConfig.getString(path+"head-textures")!=null){
                            PluginSet.setCustomSkull(item,PlayerInv.SharingMenuConfig.getString(path+"head-textures"));
                        }
                    }
                    // Legacy heads use the SKULL_ITEM type, so textures are applied here only when
                    // the server is below 1.13.
                    if (item.getType().toString().equalsIgnoreCase("SKULL_ITEM")&&PlayerInv.SharingMenuConfig.contains(path+"head-textures")&&PlayerInv.isBelow113&&PlayerInv.SharingMenuConfig.getString(path+"head-textures")!=null){
                        PluginSet.setCustomSkull(item,PlayerInv.SharingMenuConfig.getString(path+"head-textures"));
                    }
                    // Custom model data is set only when the server is neither 1.13 nor older.
                    if((!PlayerInv.is113)&&(!PlayerInv.isBelow113)){
                        if (PlayerInv.SharingMenuConfig.contains(path+"custom-model-data")){
                            ItemMeta meta = item.getItemMeta();
                            meta.setCustomModelData(PlayerInv.SharingMenuConfig.getInt(path+"custom-model-data"));
                            item.setItemMeta(meta);
                        }

                    }
                    if (PlayerInv.SharingMenuConfig.contains(path+"enchant-glow")){
                        if (PlayerInv.SharingMenuConfig.getBoolean(path+"enchant-glow")) {
                            ItemMeta meta = item.getItemMeta();
                            // The enchantment only adds the glint; HIDE_ENCHANTS keeps it out of
                            // the tooltip.
                            meta.addEnchant(Enchantment.ARROW_FIRE, 1, false);
                            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                            item.setItemMeta(meta);
                        }
                    }
                    main.setItem(slot-1, item);
                    // For example, entry "uuid:3" viewed by a member whose map value is 1.0 is
                    // stored as "uuid:3:1.0" under its slot.
                    click_map_personal.put(slot,player_set+":"+player_map.get(player.getName()));
                }
            }
        }
        // The viewer's slot map is replaced on every build, so it only reflects the menu most
        // recently opened for that player.
        PlayerInv.SharingMenuVaultSlotMap_Apart.put(player,click_map_personal);
        // The "items" section must exist, otherwise getConfigurationSection returns null and this
        // loop throws.
        for (String path : PlayerInv.SharingMenuConfig.getConfigurationSection("items").getKeys(false)) {
            String path_prefix = "items."+path+".";
            if (!PlayerInv.SharingMenuConfig.contains(path_prefix+"slot")){
                MenuItemException.invalidSlot(path);
                continue;
            }
            // Like the vault slots, this value is 1-based and placed at slot - 1.
            int slot = PlayerInv.SharingMenuConfig.getInt(path_prefix+"slot");
            int amount = 1;
            String displayName = PlayerInv.SharingMenuConfig.getString(path_prefix+"display-name");
            List<String> lore = PlayerInv.SharingMenuConfig.getStringList(path_prefix+"lore");
            ArrayList<String> lore_list = new ArrayList<>();
            // Unlike vault items, a zero or missing amount here falls back to 1 and the item is
            // still built; only amounts over 64 are skipped.
            if (PlayerInv.SharingMenuConfig.getInt(path_prefix+"amount") != 0) {
                amount = PlayerInv.SharingMenuConfig.getInt(path_prefix+"amount");
                if (amount > 64){
                    MenuItemException.overloadAmount(path);
                    continue;
                }
            }
            if (PlayerInv.SharingMenuConfig.getString(path_prefix+"material") != null) {
                // Legacy versions: turn colored pane names into STAINED_GLASS_PANE with a sub id and save the config
                if (PlayerInv.isBelow113&&PlayerInv.SharingMenuConfig.getString(path_prefix+"material").contains("STAINED_GLASS_PANE")&&!PlayerInv.SharingMenuConfig.getString(path_prefix+"material").equals("STAINED_GLASS_PANE")){
                    // For example, "RED_STAINED_GLASS_PANE" leaves "RED", which sets item-subid
                    // 14; colours not listed keep whatever sub-id the config already has.
                    String color = PlayerInv.SharingMenuConfig.getString(path_prefix+"material").replaceAll("_STAINED_GLASS_PANE","");
                    switch (color){
                        case "WHITE":
                            PlayerInv.SharingMenuConfig.set(path_prefix+"item-subid",0);
                            break;
                        case "RED":
                            PlayerInv.SharingMenuConfig.set(path_prefix+"item-subid",14);
                            break;
                        case "LIME":
                            PlayerInv.SharingMenuConfig.set(path_prefix+"item-subid",5);
                            break;
                        case "ORANGE":
                            PlayerInv.SharingMenuConfig.set(path_prefix+"item-subid",1);
                            break;
                        default:
                            break;
                    }
                    // After saving, the material reads exactly STAINED_GLASS_PANE, so this rewrite
                    // does not run again for the same item on later opens.
                    PlayerInv.SharingMenuConfig.set(path_prefix+"material","STAINED_GLASS_PANE");
                    try {
                        PlayerInv.SharingMenuConfig.save(PlayerInv.SharingMenuFile);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                // An unknown material name is reported against the menu file and the item is left
                // out.
                Material material = Material.getMaterial(PlayerInv.SharingMenuConfig.getString(path_prefix+"material"));
                if (material==null){
                    MenuItemException.invalidMaterial(PlayerInv.SharingMenuFile,PlayerInv.SharingMenuConfig.getString(path_prefix+"material"));
                    continue;
                }
                ItemStack item = new ItemStack(Material.getMaterial(PlayerInv.SharingMenuConfig.getString(path_prefix+"material")), amount);
                if (displayName != null) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(PluginSet.color(displayName));
                    item.setItemMeta(meta);
                }
                if(lore != null) {
                    if (PlayerInv.hasPAPI){
                        lore = PlaceholderAPI.setPlaceholders(player, lore);
                    }
                    for (String s : lore) {
                        lore_list.add(PluginSet.color(s));
                    }
                    ItemMeta meta = item.getItemMeta();
                    meta.setLore(lore_list);
                    item.setItemMeta(meta);
                }
                if (PlayerInv.SharingMenuConfig.contains(path_prefix+"enchant-glow")){
                    if (PlayerInv.SharingMenuConfig.getBoolean(path_prefix+"enchant-glow")) {
                        ItemMeta meta = item.getItemMeta();
                        meta.addEnchant(Enchantment.ARROW_FIRE, 1, false);
                        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        item.setItemMeta(meta);
                    }
                }
                // Same version handling as for the vault items: sub-id below 1.13, textured
                // PLAYER_HEAD otherwise.
                if (PlayerInv.isBelow113){
                    if (PlayerInv.SharingMenuConfig.contains(path_prefix+"item-subid")){
                        int id = PlayerInv.SharingMenuConfig.getInt(path_prefix+"item-subid");
                        item.setDurability((short) id);
                    }
                }else {
                    if (item.getType().toString().equalsIgnoreCase("PLAYER_HEAD")&&PlayerInv.SharingMenuConfig.contains(path_prefix+"head-textures")&&!PlayerInv.isBelow113&&PlayerInv.SharingMenuConfig.getString(path_prefix+"head-textures")!=null){
                        PluginSet.setCustomSkull(item,PlayerInv.SharingMenuConfig.getString(path_prefix+"head-textures"));
                    }
                }
                // Legacy SKULL_ITEM heads get their textures here when the server is below 1.13.
                if (item.getType().toString().equalsIgnoreCase("SKULL_ITEM")&&PlayerInv.SharingMenuConfig.contains(path_prefix+"head-textures")&&PlayerInv.isBelow113&&PlayerInv.SharingMenuConfig.getString(path_prefix+"head-textures")!=null){
                    PluginSet.setCustomSkull(item,PlayerInv.SharingMenuConfig.getString(path_prefix+"head-textures"));
                }
                if((!PlayerInv.is113)&&(!PlayerInv.isBelow113)){
                    if (PlayerInv.SharingMenuConfig.contains(path_prefix+"custom-model-data")){
                        ItemMeta meta = item.getItemMeta();
                        meta.setCustomModelData(PlayerInv.SharingMenuConfig.getInt(path_prefix+"custom-model-data"));
                        item.setItemMeta(meta);
                    }

                }
                // Slot actions go into one map shared by all players, keyed by slot; if several
                // flags are true, the later checks overwrite earlier ones, so previous wins over
                // create and create over close.
                if (PlayerInv.SharingMenuConfig.contains(path_prefix+"close-menu")){
                    if (PlayerInv.SharingMenuConfig.getBoolean(path_prefix+"close-menu")) {
                        PlayerInv.SharingMenuItemMap.put(slot, "close");
                    }
                }
                if (PlayerInv.SharingMenuConfig.contains(path_prefix+"open-vault-create")){
                    if (PlayerInv.SharingMenuConfig.getBoolean(path_prefix+"open-vault-create")) {
                        PlayerInv.SharingMenuItemMap.put(slot, "create");
                    }
                }
                if (PlayerInv.SharingMenuConfig.contains(path_prefix+"previous-menu")){
                    if (PlayerInv.SharingMenuConfig.getBoolean(path_prefix+"previous-menu")) {
                        PlayerInv.SharingMenuItemMap.put(slot, "previous");
                    }
                }
                // Items with no material are never placed, and no action is recorded for their
                // slot.
                main.setItem(slot - 1, item);
            }
        }
        return  main;
    }
    /**
     * Builds a fixed 27-slot confirmation menu with cancel at index 11 and confirm at index 15;
     * LocaleUtil entries 1, 2 and 3 give the title, confirm label and cancel label.
     */
    public static Inventory VaultCreateConfirm(){
        Inventory confirm = Bukkit.createInventory(new VaultCreateConfirmHolder(),27, PluginSet.color(LocaleUtil.Sharing_vault_confirm(1)));

        if (PlayerInv.isBelow113){
            // Legacy servers look WOOL up by name and pick its colour through the data value, 5
            // for confirm and 14 for cancel.
            ItemStack access = new ItemStack(Material.valueOf("WOOL"),1,(short) 5);
            ItemMeta meta1 = access.getItemMeta();
            meta1.setDisplayName(PluginSet.color(LocaleUtil.Sharing_vault_confirm(2)));
            access.setItemMeta(meta1);
            ItemStack cancel = new ItemStack(Material.valueOf("WOOL"),1,(short) 14);
            ItemMeta meta2 = cancel.getItemMeta();
            meta2.setDisplayName(PluginSet.color(LocaleUtil.Sharing_vault_confirm(3)));
            cancel.setItemMeta(meta2);
            confirm.setItem(11,cancel);
            confirm.setItem(15,access);
        }else {
            // Newer servers have separate coloured wool materials, so no data value is needed.
            ItemStack access = new ItemStack(Material.LIME_WOOL,1);
            ItemMeta meta1 = access.getItemMeta();
            meta1.setDisplayName(PluginSet.color(LocaleUtil.Sharing_vault_confirm(2)));
            access.setItemMeta(meta1);
            ItemStack cancel = new ItemStack(Material.RED_WOOL,1);
            ItemMeta meta2 = cancel.getItemMeta();
            meta2.setDisplayName(PluginSet.color(LocaleUtil.Sharing_vault_confirm(3)));
            cancel.setItemMeta(meta2);
            confirm.setItem(11,cancel);
            confirm.setItem(15,access);
        }
        return confirm;
    }
}
