/*
 * Handles clicks and closes for the shared-vault screens, and tells each screen apart by the
 * holder type of the clicked inventory. From the sharing menu a player creates a vault through a
 * confirm screen or opens a vault they may use. An owner can also right-click their own vault to
 * reach its member settings, where clicks cycle a member's permission level or lead to a removal
 * confirm screen. Opening a vault records "owner:vault:level" in PlayerinSharingInventory and
 * "owner:vault" in PlayerOccupyInventory, keyed by player. The click guards read that level, and
 * the close handler uses it to write the vault back through SQLiteConnect and then clears both
 * entries.
 */
package com.selrolor.Listener;

import com.google.gson.Gson;
import com.selrolor.InvHolder.MemberRemoveConfirmHolder;
import com.selrolor.InvHolder.SharingMenuHolder;
import com.selrolor.InvHolder.SharingSettingHolder;
import com.selrolor.InvHolder.VaultCreateConfirmHolder;
import com.selrolor.InvHolder.VaultHolder_NoBarrier_Share;
import com.selrolor.InvHolder.VaultHolder_Share;
import com.selrolor.LocaleUtil;
import com.selrolor.MainGUI.MainMenu;
import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;
import com.selrolor.SQLite.SQLiteConnect;
import com.selrolor.ShareMenu.SharingMenu;
import com.selrolor.ShareMenu.VaultMemberSettings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps no state of its own; every handler reads and writes the static maps on PlayerInv, which
 * link one player's clicks across several screens.
 */
public class SharingListener implements Listener {

    /*
    监听玩家在共享菜单内的点击指令
     */
    @EventHandler
    public void onSharingMenuClick(InventoryClickEvent event) throws Exception {
        // Every handler in this class receives every InventoryClickEvent, so this holder check is
        // what limits the method to the sharing menu.
        if (event.getInventory().getHolder() instanceof SharingMenuHolder) {

            int clicked_slot = event.getRawSlot();
            Player player = (Player) event.getWhoClicked();
            // Clicks on empty space or outside the window have no current item; they are cancelled
            // before any map lookup.
            if (event.getCurrentItem() == null) {
                event.setCancelled(true);
                return;
            }


            if (event.getCurrentItem() != null) {
                // The config maps use one-based slot numbers, so raw slot 0 is looked up as key 1
                // and raw slot 8 as key 9.
                if (PlayerInv.SharingMenuItemMap.containsKey(clicked_slot + 1)) {
                    switch (PlayerInv.SharingMenuItemMap.get(clicked_slot + 1)) {
                        case "close" -> {
                            event.setCancelled(true);
                            player.closeInventory();
                            return;
                        }
                        case "previous" -> {
                            event.setCancelled(true);
                            player.playSound(player.getLocation(), Sound.valueOf(PluginSet.GUISoundValue), PluginSet.GUISoundVolume, PluginSet.GUISoundPitch);
                            // The back button rebuilds the main menu for this player rather than
                            // reusing an older inventory.
                            player.openInventory(MainMenu.Main_GUI(player));
                            return;
                        }
                        case "create" -> {
                            event.setCancelled(true);
                            int points = SQLiteConnect.getPlayerPoints(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
                            // The point check applies only when need_points is on; with it off, a
                            // player with 0 points can still go on to the limit checks.
                            if (points <= 0 && PluginSet.need_points()) {
                                player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Sharing_vault_create_points_less()));
                                return;
                            }

                            List<Integer> list = PlayerInv.SharingMenuConfig.getIntegerList("vault_items.vault_slots");
                            int amount = SQLiteConnect.getPlayerShareAmount(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
                            // Scans the permission tiers playerinv.share.vault.max.1 up to the
                            // number of configured vault slots, and opens the confirm screen at
                            // the first held tier that exceeds the vaults already owned. Example:
                            // with 4 slots, 2 vaults owned and tier 3 granted, i=3 passes 3 > 2.
                            for (int i = 1; i <= list.size(); i++) {
                                if (player.hasPermission("playerinv.share.vault.max." + i)) {
                                    if (i > amount) {
                                        event.setCancelled(true);
                                        player.openInventory(SharingMenu.VaultCreateConfirm());
                                        return;
                                    }
                                }
                            }
                            // Reached only when no held tier allows another vault; the config
                            // default then caps the count, so with max_vault 1 a player who owns 1
                            // vault gets the failure message.
                            int default_value = PlayerInv.plugin.getConfig().getInt("Sharing_vault.Default.max_vault");
                            if (amount < default_value) {
                                event.setCancelled(true);
                                player.openInventory(SharingMenu.VaultCreateConfirm());
                            } else {
                                event.setCancelled(true);
                                player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Sharing_vault_create_failed()));
                            }
                            return;
                        }
                    }
                }

                // This per-player map is filled when the sharing menu is drawn; each value has the
                // form "ownerUUID:vaultNumber:permissionLevel".
                HashMap<Integer, String> click_map = PlayerInv.SharingMenuVaultSlotMap_Apart.get(player);
                if (click_map.containsKey(clicked_slot + 1)) {
                    event.setCancelled(true);
                    String vault_set = click_map.get(clicked_slot + 1);
                    String[] vault_detail = vault_set.split(":");
                    /*
                    若点击格子属于自己的共享仓库
                     */
                    if (player.getUniqueId().toString().equals(vault_detail[0])) {
                        // Only a right click on an owned vault opens its member settings; a left
                        // click on it falls through and opens the vault like any other.
                        if (event.getClick() == ClickType.RIGHT) {
                            player.playSound(player.getLocation(), Sound.valueOf(PluginSet.GUISoundValue), PluginSet.GUISoundVolume, PluginSet.GUISoundPitch);
                            // The vault number parsed from the slot string picks which of the
                            // owner's vaults the settings screen shows.
                            player.openInventory(VaultMemberSettings.VaultSettings(player, Integer.parseInt(vault_detail[1])));
                            return;
                        }
                    }

                    /*
                    若点击的仓库已被玩家占用，则提示仓库被占用
                     */
                    if (PlayerInv.PlayerOccupyInventory.containsValue(vault_detail[0] + ":" + vault_detail[1])) {
                        // The occupancy map holds one "owner:vault" value per player who has a
                        // vault open, so a second player clicking the same vault lands here and
                        // the vault is not opened twice at once.
                        player.playSound(player.getLocation(), Sound.ENTITY_SHULKER_HURT_CLOSED, 0.5F, 0.6F);
                        player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Sharing_vault_occupy()));
                    } else {
                        /*
                        点击格子不产生玩家。则将对应仓库变量标注
                         */
                        String invcode = SQLiteConnect.InvCode_Share(SQLiteConnect.con, vault_detail[0], Integer.valueOf(vault_detail[1]));
                        // Parsing through Double accepts both the "4" and "4.0" forms; intValue
                        // yields 4 for either.
                        Double perm = Double.valueOf(vault_detail[2]);
                        // Both entries are recorded before the vault opens, because the vault
                        // click guards and onSharingVaultClose look them up by player, and the
                        // close handler removes them.
                        PlayerInv.PlayerinSharingInventory.put(player, vault_set);
                        PlayerInv.PlayerOccupyInventory.put(player, vault_detail[0] + ":" + vault_detail[1]);
                        // item_barrier picks how the level is enforced: the first branch passes
                        // the level to inventoryPermission_Encrypt, while the second opens the
                        // stored contents unchanged and leaves limits to the slot ranges in
                        // onSharingVaultNoBarrierClick.
                        if (PluginSet.item_barrier()) {
                            Inventory inventory = PluginSet.inventoryFromBase64_Share(invcode);
                            Inventory inventory_encrypt = PluginSet.inventoryPermission_Encrypt(inventory, perm.intValue());
                            player.playSound(player.getLocation(), Sound.valueOf(PluginSet.VaultSoundValue), PluginSet.VaultSoundVolume, PluginSet.VaultSoundPitch);
                            player.openInventory(inventory_encrypt);
                        } else {
                            Inventory inventory = PluginSet.inventoryFromBase64_NoBarrier_Share(invcode);
                            player.playSound(player.getLocation(), Sound.valueOf(PluginSet.VaultSoundValue), PluginSet.VaultSoundVolume, PluginSet.VaultSoundPitch);
                            player.openInventory(inventory);
                        }
                    }
                }
                // Any click that gets this far, including clicks in the player's own inventory
                // below the menu, ends cancelled, so no item moves into or out of the menu.
                event.setCancelled(true);
            }
        }
    }

    /*
    监听玩家点击共享设置菜单内的点击指令
     */
    @EventHandler
    public void onSharingSetClick(InventoryClickEvent event) throws Exception {
        // Covers the member settings screen of one vault; which vault is set by SettingsTempNum.
        if (event.getInventory().getHolder() instanceof SharingSettingHolder) {
            int clicked_slot = event.getRawSlot();
            Player player = (Player) event.getWhoClicked();
            if (event.getCurrentItem() == null) {
                event.setCancelled(true);
                return;
            }

            if (event.getCurrentItem() != null) {
                // The settings screen has its own item map, with the same one-based slot keys as
                // the sharing menu.
                if (PlayerInv.SharingSetItemMap.containsKey(clicked_slot + 1)) {
                    switch (PlayerInv.SharingSetItemMap.get(clicked_slot + 1)) {
                        case "previous" -> {
                            event.setCancelled(true);
                            player.playSound(player.getLocation(), Sound.valueOf(PluginSet.GUISoundValue), PluginSet.GUISoundVolume, PluginSet.GUISoundPitch);
                            // Going back rebuilds the sharing menu from the player's current share
                            // set in the database, so it reflects any changes made here.
                            player.openInventory(SharingMenu.SharingMenu(player, SQLiteConnect.getPlayerShareSet(SQLiteConnect.con, String.valueOf(player.getUniqueId()))));
                            return;
                        }
                        case "close" -> {
                            event.setCancelled(true);
                            player.closeInventory();
                            return;
                        }
                    }
                }

                // The values are member keys of the vault's member map; the clicked one becomes
                // the target whose level is changed or who is removed.
                HashMap<Integer, String> click_map = PlayerInv.SharingSetVaultSlotMap_Apart.get(player);
                if (click_map.containsKey(clicked_slot + 1)) {
                    event.setCancelled(true);
                    String target = click_map.get(clicked_slot + 1);
                    // SettingsTempNum holds the number of the vault whose settings are shown, and
                    // together with the owner's UUID it selects the member-map row.
                    int vault_num = PlayerInv.SettingsTempNum.get(player);
                    Gson gson = new Gson();
                    LinkedHashMap vault_player_map = null;
                    try {
                        // Gson reads the JSON object into a raw LinkedHashMap, and numbers stored
                        // without quotes come back as Double, which is why the level below goes
                        // through String and Double.
                        vault_player_map = gson.fromJson(
                                SQLiteConnect.getShareMap(SQLiteConnect.con, String.valueOf(player.getUniqueId()), vault_num),
                                LinkedHashMap.class);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    // Shift-right is checked before the level is read, so removal works at any
                    // level; the confirm screen receives the member name and the vault number.
                    if (event.getClick() == ClickType.SHIFT_RIGHT) {
                        player.openInventory(VaultMemberSettings.RemoveMemberConfirm(player, target, vault_num));
                        return;
                    }

                    // Example: a stored 4 reads back as 4.0, giving "4.0" and then 4.0, while a
                    // stored "2" gives 2.0; both reach the switch as whole levels.
                    String string_permission = String.valueOf(vault_player_map.get(target));
                    Double double_permission = Double.valueOf(string_permission);

                    // Each click raises the member one level, 1 to 2 to 3 to 4, and level 4 wraps
                    // back to 1, with a higher sound pitch for each step up. The new level is
                    // saved as a string, and the screen is reopened so it shows the change.
                    switch (double_permission.intValue()) {
                        case 1 -> {
                            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.9F, 1.15F);
                            vault_player_map.replace(target, String.valueOf(2));
                            String fixed_map = gson.toJson(vault_player_map);
                            try {
                                SQLiteConnect.updateShareMap(SQLiteConnect.con, String.valueOf(player.getUniqueId()), vault_num, fixed_map);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            player.openInventory(VaultMemberSettings.VaultSettings(player, vault_num));
                        }
                        case 2 -> {
                            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.9F, 1.25F);
                            vault_player_map.replace(target, String.valueOf(3));
                            String fixed_map = gson.toJson(vault_player_map);
                            try {
                                SQLiteConnect.updateShareMap(SQLiteConnect.con, String.valueOf(player.getUniqueId()), vault_num, fixed_map);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            player.openInventory(VaultMemberSettings.VaultSettings(player, vault_num));
                        }
                        case 3 -> {
                            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.9F, 1.35F);
                            vault_player_map.replace(target, String.valueOf(4));
                            String fixed_map = gson.toJson(vault_player_map);
                            try {
                                SQLiteConnect.updateShareMap(SQLiteConnect.con, String.valueOf(player.getUniqueId()), vault_num, fixed_map);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            player.openInventory(VaultMemberSettings.VaultSettings(player, vault_num));
                        }
                        case 4 -> {
                            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.9F, 1.01F);
                            vault_player_map.replace(target, String.valueOf(1));
                            String fixed_map = gson.toJson(vault_player_map);
                            try {
                                SQLiteConnect.updateShareMap(SQLiteConnect.con, String.valueOf(player.getUniqueId()), vault_num, fixed_map);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            player.openInventory(VaultMemberSettings.VaultSettings(player, vault_num));
                        }
                    }
                }
                // Clicks that hit neither a control nor a member, and levels outside 1 to 4, still
                // end cancelled here.
                event.setCancelled(true);
            }
        }
    }

    /*
    监听玩家关闭共享仓库菜单事件
     */
    @EventHandler
    public void onSharingVaultClose(InventoryCloseEvent event) throws Exception {
        // Closing writes the vault back; the owner's UUID, the vault number and the level all come
        // from the entry saved when it opened.
        if (event.getInventory().getHolder() instanceof VaultHolder_Share) {
            Player player = (Player) event.getPlayer();
            // The occupancy entry is freed first, so others can open the vault as soon as this
            // close runs.
            PlayerInv.PlayerOccupyInventory.remove(player);
            Inventory current_inventory = event.getInventory();
            // Barrier items are only markers placed in this view; removing them keeps them out of
            // the merge and out of the stored contents.
            if (current_inventory.contains(Material.BARRIER)) {
                current_inventory.remove(Material.BARRIER);
            }
            String vault_set = PlayerInv.PlayerinSharingInventory.get(player);
            String[] vault_detail = vault_set.split(":");

            /*
            获取关闭菜单前的箱子物品
             */
            String before_invcode = SQLiteConnect.InvCode_Share(SQLiteConnect.con, vault_detail[0], Integer.valueOf(vault_detail[1]));
            // The contents stored before this session are reloaded so inventoryPermission_Decrypt
            // can combine them with the edited view according to the viewer's level.
            Inventory before_inventory = PluginSet.inventoryFromBase64_Share(before_invcode);

            Double type_num = Double.valueOf(vault_detail[2]);

            /*
            物品权限处理
             */
            Inventory new_inventory = PluginSet.inventoryPermission_Decrypt(before_inventory, current_inventory, type_num.intValue());
            // The combined inventory replaces the stored one, and the session entry is dropped
            // only after the write.
            SQLiteConnect.updateInv_Share(SQLiteConnect.con, vault_detail[0], PluginSet.inventoryToBase64(new_inventory), Integer.valueOf(vault_detail[1]));
            PlayerInv.PlayerinSharingInventory.remove(player);
        }

        // Without barriers the view already holds the real contents, so it is written back as is,
        // with no merge and no barrier cleanup.
        if (event.getInventory().getHolder() instanceof VaultHolder_NoBarrier_Share) {
            Player player = (Player) event.getPlayer();
            PlayerInv.PlayerOccupyInventory.remove(player);
            Inventory current_inventory = event.getInventory();

            String vault_set = PlayerInv.PlayerinSharingInventory.get(player);
            String[] vault_detail = vault_set.split(":");

            SQLiteConnect.updateInv_Share(SQLiteConnect.con, vault_detail[0], PluginSet.inventoryToBase64(current_inventory), Integer.valueOf(vault_detail[1]));
            PlayerInv.PlayerinSharingInventory.remove(player);
        }
    }

    /*
    玩家点击创建共享仓库确认按钮事件
     */
    @EventHandler
    public void onVaultCreateConfirmClick(InventoryClickEvent event) throws Exception {
        if (event.getInventory().getHolder() instanceof VaultCreateConfirmHolder) {
            Player player = (Player) event.getWhoClicked();
            // Every click in this menu is cancelled, so no item enters or leaves it.
            event.setCancelled(true);

            // Number-key swaps are denied as well as cancelled and are then ignored.
            if (event.getAction() == InventoryAction.HOTBAR_SWAP) {
                event.setResult(Event.Result.DENY);
                return;
            }

            /*
            返回按钮
             */
            if (event.getRawSlot() == 11) {
                // The back button returns to the sharing menu rebuilt from the database.
                player.openInventory(SharingMenu.SharingMenu(player, SQLiteConnect.getPlayerShareSet(SQLiteConnect.con, String.valueOf(player.getUniqueId()))));
                return;
            }

            /*
            创建按钮
             */
            if (event.getRawSlot() == 15) {
                // The share set is the player's JSON list of "ownerUUID:vault" keys; null means
                // the player has no record yet.
                String list = SQLiteConnect.getPlayerShareSet(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
                if (list == null) {
                    // First vault: the set starts with vault 1, the member map gives the creator
                    // level 4 under their name, and the share count is set to 1.
                    LinkedHashSet<String> set = new LinkedHashSet<>();
                    LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
                    set.add(player.getUniqueId() + ":" + 1);
                    map.put(player.getName(), 4);
                    Gson gson = new Gson();
                    String json = gson.toJson(set);
                    SQLiteConnect.updatePlayerShareSet(SQLiteConnect.con, String.valueOf(player.getUniqueId()), json);
                    String json_map = gson.toJson(map);
                    // The same literal is used as the initial stored contents of every new vault,
                    // here and in the branch below.
                    SQLiteConnect.insert_vault_sharing(SQLiteConnect.con, String.valueOf(player.getUniqueId()), 1, "rO0ABXcEAAAAJHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcA==", json_map);
                    SQLiteConnect.updatePlayerShareAmount(SQLiteConnect.con, String.valueOf(player.getUniqueId()), 1);

                    // One point is deducted by reading the balance and writing it back one lower,
                    // so for example 5 becomes 4.
                    int amount = SQLiteConnect.getPlayerPoints(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
                    int new_amount = amount - 1;
                    SQLiteConnect.updatePlayerPoints(SQLiteConnect.con, String.valueOf(player.getUniqueId()), new_amount);

                    // The menu is rebuilt from the freshly written share set, so the new vault
                    // appears at once.
                    player.openInventory(SharingMenu.SharingMenu(player, SQLiteConnect.getPlayerShareSet(SQLiteConnect.con, String.valueOf(player.getUniqueId()))));
                    return;
                }
                if (list != null) {
                    List<Integer> slist = PlayerInv.SharingMenuConfig.getIntegerList("vault_items.vault_slots");
                    Gson gson = new Gson();
                    LinkedHashSet<String> set = gson.fromJson(list, LinkedHashSet.class);
                    // Takes the lowest vault number, from 1 up to the number of configured slots,
                    // that is not yet in the set. Example: with 4 slots and a set of "U:1" and
                    // "U:3", i=2 is created. If every number is taken, nothing is created and the
                    // confirm screen stays open.
                    for (int i = 1; i <= slist.size(); i++) {
                        if (!set.contains(player.getUniqueId() + ":" + i)) {
                            // The share count is read before the set is changed and is stored as
                            // that count plus one.
                            int current_amount = SQLiteConnect.getPlayerShareAmount(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
                            set.add(player.getUniqueId() + ":" + i);
                            LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
                            map.put(player.getName(), 4);
                            String json = gson.toJson(set);
                            SQLiteConnect.updatePlayerShareSet(SQLiteConnect.con, String.valueOf(player.getUniqueId()), json);
                            String json_map = gson.toJson(map);
                            SQLiteConnect.updatePlayerShareAmount(SQLiteConnect.con, String.valueOf(player.getUniqueId()), current_amount + 1);
                            SQLiteConnect.insert_vault_sharing(SQLiteConnect.con, String.valueOf(player.getUniqueId()), i, "rO0ABXcEAAAAJHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcHBwcA==", json_map);

                            int amount = SQLiteConnect.getPlayerPoints(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
                            int new_amount = amount - 1;
                            SQLiteConnect.updatePlayerPoints(SQLiteConnect.con, String.valueOf(player.getUniqueId()), new_amount);

                            player.openInventory(SharingMenu.SharingMenu(player, SQLiteConnect.getPlayerShareSet(SQLiteConnect.con, String.valueOf(player.getUniqueId()))));
                            return;
                        }
                    }
                }
            }
        }
    }

    /*
    玩家点击共享成员删除确认按钮事件
     */
    @EventHandler
    public void onRemoveMemberConfirmClick(InventoryClickEvent event) throws Exception {
        if (event.getInventory().getHolder() instanceof MemberRemoveConfirmHolder) {
            Player player = (Player) event.getWhoClicked();
            event.setCancelled(true);
            if (event.getAction() == InventoryAction.HOTBAR_SWAP) {
                event.setResult(Event.Result.DENY);
                return;
            }

            if (event.getRawSlot() == 11) {
                // RemoveTempMap holds "memberName:vaultNumber" for the pending removal; cancelling
                // reopens that vault's settings and then clears the entry.
                String remove_set = PlayerInv.RemoveTempMap.get(player);
                String[] remove_detail = remove_set.split(":");
                player.openInventory(VaultMemberSettings.VaultSettings(player, Integer.parseInt(remove_detail[1])));
                PlayerInv.RemoveTempMap.remove(player);
                return;
            }

            if (event.getRawSlot() == 15) {
                String remove_set = PlayerInv.RemoveTempMap.get(player);
                String[] remove_detail = remove_set.split(":");
                // The target is a member name, which is the key used in the vault's member map.
                String target = remove_detail[0];
                int vault_num = Integer.parseInt(remove_detail[1]);

                /*
                 更新SQL内共享仓库状态
                 */
                Gson gson = new Gson();
                LinkedHashMap vault_map = gson.fromJson(SQLiteConnect.getShareMap(SQLiteConnect.con,
                        String.valueOf(player.getUniqueId()), vault_num), LinkedHashMap.class);
                // Dropping the name from the member map removes all of that member's access to
                // this vault at once.
                vault_map.remove(target);

                String fixed_map = gson.toJson(vault_map);
                SQLiteConnect.updateShareMap(SQLiteConnect.con, String.valueOf(player.getUniqueId()), vault_num, fixed_map);


                /*
                更新SQL内对应变量状态
                 */
                OfflinePlayer target_offplayer = Bukkit.getOfflinePlayer(target);
                // Bukkit.getOfflinePlayer(String) resolves the name to a player, so the member's
                // own share set, which is stored under their UUID, can lose the "ownerUUID:vault"
                // key for this vault.
                LinkedHashSet player_set = gson.fromJson(SQLiteConnect.getPlayerShareSet(SQLiteConnect.con,
                        String.valueOf(target_offplayer.getUniqueId())), LinkedHashSet.class);
                player_set.remove(player.getUniqueId().toString() + ":" + vault_num);
                String fixed_player_set = gson.toJson(player_set);
                SQLiteConnect.updatePlayerShareSet(SQLiteConnect.con, String.valueOf(target_offplayer.getUniqueId()), fixed_player_set);
                // The settings screen is reopened with the vault number that was already parsed,
                // and only after that is the pending entry removed.
                player.openInventory(VaultMemberSettings.VaultSettings(player, Integer.parseInt(remove_detail[1])));

                PlayerInv.RemoveTempMap.remove(player);
                return;
            }
        }
    }

    /*
    允许玩家在共享仓库内检索修改内容
    但是阻止修改屏障物品
     */
    @EventHandler
    public void onSharingVaultClick(InventoryClickEvent event) {
        // Barrier items mark the slots the viewer's level does not allow; clicks on them are
        // cancelled, and other slots behave normally.
        if (event.getInventory().getHolder() instanceof VaultHolder_Share) {
            // Number-key swaps are blocked anywhere in the vault, not only on barrier slots.
            if (event.getAction() == InventoryAction.HOTBAR_SWAP) {
                event.setCancelled(true);
                event.setResult(Event.Result.DENY);
            }

            if (event.getCurrentItem() != null && event.getCurrentItem().getType().equals(Material.BARRIER)) {
                event.setCancelled(true);
            }
        }
    }

    /*
    不使用屏障块作为权限界限时
    按玩家的权限级别限制可操作的格子：
        1    禁止操作 9-35 号格子
        2    禁止操作 18-35 号格子
        3    禁止操作 27-35 号格子
        4    不做限制
     */
    @EventHandler
    public void onSharingVaultNoBarrierClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof VaultHolder_NoBarrier_Share) {
            // The swap is cancelled, but the handler carries on, so the slot check below can still
            // send the refusal message.
            if (event.getAction() == InventoryAction.HOTBAR_SWAP) {
                event.setCancelled(true);
                event.setResult(Event.Result.DENY);
            }

            // Empty slots are restricted too, so nothing can be placed in them.
            int slot = event.getRawSlot();
            Player player = (Player) event.getWhoClicked();
            // Reads the level saved when the vault opened, which is the third field of
            // "owner:vault:level".
            String player_set = PlayerInv.PlayerinSharingInventory.get(player);
            String[] player_detail = player_set.split(":");
            String string_permission = player_detail[2];
            Double double_permission = Double.valueOf(string_permission);
            // Example: at level 2, raw slot 20 falls in 18 to 35, so the click is refused with a
            // message, while raw slot 5 returns untouched. Raw slots above 35 are never
            // restricted, and a level outside 1 to 4 matches no case and restricts nothing.
            switch (double_permission.intValue()) {
                case 1 -> {
                    if (!(slot >= 9 && slot <= 35)) {
                        return;
                    }
                    player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Sharing_vault_not_allowed()));
                    event.setCancelled(true);
                }
                case 2 -> {
                    if (!(slot >= 18 && slot <= 35)) {
                        return;
                    }
                    player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Sharing_vault_not_allowed()));
                    event.setCancelled(true);
                }
                case 3 -> {
                    if (!(slot >= 27 && slot <= 35)) {
                        return;
                    }
                    player.sendMessage(PluginSet.color(PluginSet.prefix() + LocaleUtil.Sharing_vault_not_allowed()));
                    event.setCancelled(true);
                }
                case 4 -> {
                    return;
                }
            }
        }
    }

    /*
    读取配置内的共享仓库黑名单
    阻止玩家在共享仓库内操作黑名单内的物品
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlackListBlockClickEvent(InventoryClickEvent event) {


        // HIGHEST priority makes Bukkit run this after the lower-priority handlers above, so for
        // blacklisted items in either kind of vault its cancel and DENY override their outcome.
        if (event.getInventory().getHolder() instanceof VaultHolder_Share || event.getInventory().getHolder() instanceof VaultHolder_NoBarrier_Share) {
            String prefix = PluginSet.prefix();
            Player player = (Player) event.getWhoClicked();
            ItemStack item = event.getCurrentItem();

            // Only the item in the clicked slot is checked, matched by its material name against
            // the config list.
            if (item == null) return;

            // An empty blacklist ends the check before any lookup.
            if (PlayerInv.plugin.getConfig().getStringList("Sharing_vault.Default.blacklist").isEmpty()) return;
            if (PlayerInv.plugin.getConfig().getStringList("Sharing_vault.Default.blacklist").contains(item.getType().toString())) {
                // cancel starts true and every listed action also sets it true, so any click on a
                // blacklisted item is cancelled whatever its action.
                Boolean cancel = true;
                switch (event.getAction()) {
                    case PICKUP_ALL, PICKUP_SOME, PICKUP_HALF, PICKUP_ONE, MOVE_TO_OTHER_INVENTORY -> cancel = true;
                    case PLACE_ALL, PLACE_SOME, PLACE_ONE, SWAP_WITH_CURSOR -> cancel = true;
                    case DROP_ALL_SLOT, DROP_ONE_SLOT -> cancel = true;
                    case HOTBAR_MOVE_AND_READD -> cancel = true;
                }
                if (cancel) {
                    event.setCancelled(true);
                    event.setResult(Event.Result.DENY);
                    // Barrier markers are blocked without the chat message, so clicking a locked
                    // slot does not announce a blacklist hit.
                    if (item.getType().equals(Material.BARRIER)) {
                        return;
                    }
                    player.sendMessage(PluginSet.color(prefix + LocaleUtil.Messages_Vault_blacklist_items()));
                }
            }
        }

    }

}
