/*
 * Counts and withdraws items from a player's vaults, which are stored in SQLite as Base64-encoded
 * inventories keyed by vault number, in separate large and medium sets. Both public methods load
 * every large and medium vault for the player's UUID, decode each non-null entry into an Inventory
 * and walk its slots, large vaults before medium. StatisticVault only reads and returns totals.
 * extractVaultItem removes one stack, hands it to the player through keepLeftover and writes that
 * vault back. Custom items are resolved through the shared PlayerInv maps: Summarize_ItemStack
 * turns a name into a template stack, and Summarize_ItemStack_UpDown turns a stack back into a
 * name.
 */
package com.selrolor.Summarize;

import com.selrolor.PlayerInv;
import com.selrolor.PluginSet;
import com.selrolor.SQLite.SQLiteConnect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PlayerVaultStatistic {
    /**
     * Returns totals keyed "m:<MATERIAL>" for materials and "i:<name>" for custom items, in the
     * order each key is first met. For example, vault slots holding 64 and 10 DIAMOND give
     * "m:DIAMOND"=74. Only kinds named in VaultStatisticList are counted, and a kind with no
     * stacks gets no key at all.
     */
    public static LinkedHashMap<String, Integer> StatisticVault(Player player, List<String> VaultStatisticList) {
        HashSet<String> materialSet = new HashSet<>();
        HashSet<ItemStack> itemstacksSet = new HashSet<>();

        // Entries have the form "kind:name", such as "material:DIAMOND" or "item:Test_Item".
        // Entries with any other kind are ignored, and an entry whose kind matches needs a name
        // after the colon.
        for (String s : VaultStatisticList) {
            String[] type = s.split(":");
            if (type[0].equals("material")) {//如果是material
                // The name is compared with item.getType().toString(), which is the enum constant
                // name, so it must be written exactly that way, e.g. "DIAMOND".
                materialSet.add(type[1]);
            } else if (type[0].equals("item")) {
                // Stores the template stack that vault slots are later matched against with
                // isSimilar.
                itemstacksSet.add(PlayerInv.Summarize_ItemStack.get(type[1]));//item:Test_Item类型
            }
        }
        LinkedHashMap<Integer, String> large_map;
        LinkedHashMap<Integer, String> medium_map;
        LinkedHashMap<String, Integer> Temp_Map = new LinkedHashMap<>();
        try {//将所有保管箱取出
            // Each map goes from vault number to its encoded contents. A database failure is
            // rethrown unchecked, so the caller gets no partial totals.
            large_map = SQLiteConnect.getAllLargeInvCode(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
            medium_map = SQLiteConnect.getAllMediumInvCode(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (Map.Entry<Integer, String> entry : large_map.entrySet()) {
            // A vault with no saved contents is skipped instead of being decoded.
            if (entry.getValue() == null) {
                continue;
            }
            Inventory inventory = PluginSet.inventoryFromBase64_Large(entry.getValue(), entry.getKey());//获取箱子内容物
            for (ItemStack item : inventory.getContents()) {//获取每个格子
                if (item != null) {
                    String item_material = item.getType().toString();
                    // The material check comes first, so a slot whose material is listed is
                    // counted only under "m:" and never also as a custom item.
                    if (materialSet.contains(item_material)) {
                        if (Temp_Map.containsKey("m:" + item_material)) {//如果有这个材料
                            Integer value = Temp_Map.get("m:" + item_material);
                            int new_value = value + item.getAmount();
                            Temp_Map.replace("m:" + item_material, new_value);
                        } else {
                            Temp_Map.put("m:" + item_material, item.getAmount());
                        }
                    } else {//如果是道具
                        // isSimilar compares the stacks and ignores amount, so a stack of any size
                        // matches its template.
                        for (ItemStack itemStack : itemstacksSet) {
                            if (item.isSimilar(itemStack)) {
                                // The exact-key lookup depends on ItemStack equality, which
                                // includes the amount. A stack of 5 therefore misses a key stored
                                // with amount 1, and that case is handled by the isSimilar scan
                                // below.
                                String item_name = PlayerInv.Summarize_ItemStack_UpDown.get(item);
                                if (item_name == null && item.getAmount() > 1) {
                                    for (ItemStack itemStack1 : PlayerInv.Summarize_ItemStack_UpDown.keySet()) {//此处仅限数量>1
                                        if (itemStack1.isSimilar(item)) {
                                            item_name = PlayerInv.Summarize_ItemStack_UpDown.get(itemStack1);
                                            break;
                                        }
                                    }
                                }
                                // Totals are summed across slots and vaults. Two similar stacks of
                                // 3 and 16 end as "i:<name>"=19.
                                if (Temp_Map.containsKey("i:" + item_name)) {//如果有这个材料
                                    int value = Temp_Map.get("i:" + item_name);
                                    int new_value = value + item.getAmount();
                                    Temp_Map.replace("i:" + item_name, new_value);
                                } else {
                                    Temp_Map.put("i:" + item_name, item.getAmount());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Same tally as the large-vault loop, continuing the same map so the totals cover both
        // vault sizes.
        for (Map.Entry<Integer, String> entry : medium_map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            Inventory inventory = PluginSet.inventoryFromBase64_Medium(entry.getValue(), entry.getKey());//获取箱子内容物
            for (ItemStack item : inventory.getContents()) {//获取每个格子
                if (item != null) {
                    String item_material = item.getType().toString();
                    if (materialSet.contains(item_material)) {
                        if (Temp_Map.containsKey("m:" + item_material)) {//如果有这个材料
                            Integer value = Temp_Map.get("m:" + item_material);
                            int new_value = value + item.getAmount();
                            Temp_Map.replace("m:" + item_material, new_value);
                        } else {
                            Temp_Map.put("m:" + item_material, item.getAmount());
                        }
                    } else {//如果是道具
                        for (ItemStack itemStack : itemstacksSet) {
                            if (item.isSimilar(itemStack)) {
                                String item_name = PlayerInv.Summarize_ItemStack_UpDown.get(item);
                                if (item_name == null && item.getAmount() > 1) {
                                    for (ItemStack itemStack1 : PlayerInv.Summarize_ItemStack_UpDown.keySet()) {//此处仅限数量>1
                                        if (itemStack1.isSimilar(item)) {
                                            item_name = PlayerInv.Summarize_ItemStack_UpDown.get(itemStack1);
                                            break;
                                        }
                                    }
                                }
                                if (Temp_Map.containsKey("i:" + item_name)) {//如果有这个材料
                                    int value = Temp_Map.get("i:" + item_name);
                                    int new_value = value + item.getAmount();
                                    Temp_Map.replace("i:" + item_name, new_value);
                                } else {
                                    Temp_Map.put("i:" + item_name, item.getAmount());
                                }
                            }
                        }
                    }
                }
            }
        }
        System.out.println(Temp_Map);
        // The caller receives the map itself, with its first-seen key order kept.
        return Temp_Map;
    }

    /**
     * Moves the first matching whole stack out of the first vault that holds it (large before
     * medium) into the player's inventory, saves that vault and returns the amount moved; what
     * doesn't fit stays in the vault. Moves at most one stack per call and returns 0 if none is
     * found.
     */
    public static int extractVaultItem(String type,String item, Player player) {
        LinkedHashMap<Integer, String> large_map;
        LinkedHashMap<Integer, String> medium_map;
        try {//将所有保管箱取出
            large_map = SQLiteConnect.getAllLargeInvCode(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
            medium_map = SQLiteConnect.getAllMediumInvCode(SQLiteConnect.con, String.valueOf(player.getUniqueId()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if(type.equals("material")){
            // The name is uppercased here to look up the Material, but the slot check further down
            // compares it to the type name exactly as given.
            ItemStack itemStack = new ItemStack(Material.getMaterial(item.toUpperCase()));
            for (Map.Entry<Integer, String> entry : large_map.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                Inventory inventory = PluginSet.inventoryFromBase64_Large(entry.getValue(), entry.getKey());//获取箱子内容物
                // Cheap pre-check that skips vaults holding none of this material before their
                // slots are scanned.
                if(inventory.containsAtLeast(itemStack,1)){
                    ItemStack[] inv = inventory.getContents();
                    for(int i=0;i<inv.length;i++){//找到保管箱中的材料
                        if(inv[i]==null){
                            continue;
                        }
                        if(inv[i].getType().toString().equals(item)) {
                            int am = inv[i].getAmount();
                            // The slot is emptied before the stack is offered to the player, so
                            // that keepLeftover can put back whatever does not fit. For example,
                            // with 64 in the slot and room for 40, the slot ends with 24 and 40 is
                            // returned.
                            inventory.setItem(i, new ItemStack(Material.AIR));
                            // What doesn't fit in the player's inventory stays in the slot.
                            am -= keepLeftover(inventory, i, player.getInventory().addItem(inv[i]));
                            try {
                                // The vault is saved only after its slot has been updated, so the
                                // stored copy matches what the player received.
                                SQLiteConnect.updateInv_Large(SQLiteConnect.con, String.valueOf(player.getUniqueId()), PluginSet.inventoryToBase64(inventory), entry.getKey());
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            // The method returns after the first matching stack, so extra stacks
                            // of the same material stay in the vault until later calls.
                            return am;
                        }
                    }
                }
            }
            // Medium vaults are searched only when no large vault had a matching stack.
            for (Map.Entry<Integer, String> entry : medium_map.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                Inventory inventory = PluginSet.inventoryFromBase64_Medium(entry.getValue(), entry.getKey());//获取箱子内容物
                if(inventory.containsAtLeast(itemStack,1)){
                    ItemStack[] inv = inventory.getContents();
                    for(int i=0;i<inv.length;i++){//找到保管箱中的材料
                        if(inv[i]==null){
                            continue;
                        }
                        if(inv[i].getType().toString().equals(item)) {
                            int am = inv[i].getAmount();
                            inventory.setItem(i, new ItemStack(Material.AIR));
                            am -= keepLeftover(inventory, i, player.getInventory().addItem(inv[i]));
                            try {
                                SQLiteConnect.updateInv_Medium(SQLiteConnect.con, String.valueOf(player.getUniqueId()), PluginSet.inventoryToBase64(inventory), entry.getKey());
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            return am;
                        }
                    }
                }
            }
        }
        if(type.equals("item")){//此处未设置合并功能
            // Custom items are matched with isSimilar against this template, so any stack size
            // counts and there is no containsAtLeast pre-check.
            ItemStack itemStack = PlayerInv.Summarize_ItemStack.get(item);
            for (Map.Entry<Integer, String> entry : large_map.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                Inventory inventory = PluginSet.inventoryFromBase64_Large(entry.getValue(), entry.getKey());//获取箱子内容物
                ItemStack[] inv = inventory.getContents();
                for(int i=0;i<inv.length;i++){//找到保管箱中的道具
                    if(inv[i]==null){
                        continue;
                    }
                    if(inv[i].isSimilar(itemStack)) {
                        int am = inv[i].getAmount();
                        // Same empty-then-offer order as in the material branch, so a partial fit
                        // leaves the rest in this slot.
                        inventory.setItem(i, new ItemStack(Material.AIR));
                        am -= keepLeftover(inventory, i, player.getInventory().addItem(inv[i]));
                        try {
                            SQLiteConnect.updateInv_Large(SQLiteConnect.con, String.valueOf(player.getUniqueId()), PluginSet.inventoryToBase64(inventory), entry.getKey());
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        return am;
                    }
                }
            }
            for (Map.Entry<Integer, String> entry : medium_map.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                Inventory inventory = PluginSet.inventoryFromBase64_Medium(entry.getValue(), entry.getKey());//获取箱子内容物
                ItemStack[] inv = inventory.getContents();
                for(int i=0;i<inv.length;i++){//找到保管箱中的道具
                    if(inv[i]==null){
                        continue;
                    }
                    if(inv[i].isSimilar(itemStack)) {
                        int am = inv[i].getAmount();
                        inventory.setItem(i, new ItemStack(Material.AIR));
                        am -= keepLeftover(inventory, i, player.getInventory().addItem(inv[i]));
                        try {
                            SQLiteConnect.updateInv_Medium(SQLiteConnect.con, String.valueOf(player.getUniqueId()), PluginSet.inventoryToBase64(inventory), entry.getKey());
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        return am;
                    }
                }
            }
        }

        // Reached when type is neither "material" nor "item", or when no vault holds a match.
        return 0;
    }

    /**
     * Puts what addItem could not fit back into the vault slot it came from and returns its amount,
     * 0 when everything fitted.
     */
    private static int keepLeftover(Inventory inventory, int slot, HashMap<Integer, ItemStack> left) {
        // addItem keys its leftovers by the index of the argument, and a single stack was passed,
        // so index 0 holds everything that did not fit.
        ItemStack rest = left.get(0);
        if (rest == null) {
            return 0;
        }
        // The leftover goes back into the slot it came from, which the caller emptied beforehand.
        inventory.setItem(slot, rest);
        return rest.getAmount();
    }
}
