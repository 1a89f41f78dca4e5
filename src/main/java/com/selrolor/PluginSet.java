package com.selrolor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrolor.InvHolder.VaultHolder_Large;
import com.selrolor.InvHolder.VaultHolder_Medium;
import com.selrolor.InvHolder.VaultHolder_NoBarrier_Share;
import com.selrolor.InvHolder.VaultHolder_Share;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Base64;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Settings read from config.yml, and the helpers that store vaults as Base64 text.
 */
public class PluginSet {
    public static String GUISoundValue;
    public static float GUISoundVolume;
    public static float GUISoundPitch;
    public static String VaultSoundValue;
    public static float VaultSoundVolume;
    public static float VaultSoundPitch;

    public static void loadSounds() {
        GUISoundValue = PlayerInv.plugin.getConfig().getString("Sound.GUI.value");
        GUISoundVolume = (float) PlayerInv.plugin.getConfig().getDouble("Sound.GUI.volume");
        GUISoundPitch = (float) PlayerInv.plugin.getConfig().getDouble("Sound.GUI.pitch");
        VaultSoundValue = PlayerInv.plugin.getConfig().getString("Sound.Vault.value");
        VaultSoundVolume = (float) PlayerInv.plugin.getConfig().getDouble("Sound.Vault.volume");
        VaultSoundPitch = (float) PlayerInv.plugin.getConfig().getDouble("Sound.Vault.pitch");
    }

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static String prefix() {
        return PlayerInv.plugin.getConfig().getString("prefix");
    }

    public static boolean need_points() {
        return PlayerInv.plugin.getConfig().getBoolean("need_points");
    }

    public static boolean item_barrier() {
        return PlayerInv.plugin.getConfig().getBoolean("item_barrier");
    }

    /**
     * Seconds between the sweeps that end extract cooldowns; 0 turns the cooldown off.
     */
    public static int Summarize_extract_cooldown() {
        return PlayerInv.plugin.getConfig().getInt("Summarize.extract_cooldown");
    }

    /**
     * Writes the size, then every slot (null for an empty one).
     */
    public static String inventoryToBase64(Inventory inventory) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes);
            out.writeInt(inventory.getSize());
            for (int i = 0; i < inventory.getSize(); i++) {
                out.writeObject(inventory.getItem(i));
            }
            out.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to save the vault", e);
        }
    }

    /**
     * Reads what inventoryToBase64 wrote into a new inventory of the given size, or of the stored
     * size when size is 0. A null code gives an empty inventory.
     */
    private static Inventory inventoryFromBase64(String code, InventoryHolder holder, int size, String title) {
        try {
            BukkitObjectInputStream in = null;
            if (code != null) {
                in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(code)));
            }
            int stored = in == null ? 0 : in.readInt();
            Inventory inventory = Bukkit.createInventory(holder, size == 0 ? stored : size, color(title));
            for (int i = 0; i < stored; i++) {
                ItemStack item = (ItemStack) in.readObject();
                if (i < inventory.getSize()) inventory.setItem(i, item);
            }
            if (in != null) in.close();
            return inventory;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to read the vault", e);
        }
    }

    public static Inventory inventoryFromBase64_Large(String code, int num) {
        return inventoryFromBase64(code, new VaultHolder_Large(), 54, LocaleUtil.Vault_title_large(num));
    }

    public static Inventory inventoryFromBase64_Medium(String code, int num) {
        return inventoryFromBase64(code, new VaultHolder_Medium(), 27, LocaleUtil.Vault_title_medium(num));
    }

    public static Inventory inventoryFromBase64_Share(String code) {
        return inventoryFromBase64(code, new VaultHolder_Share(), 0, LocaleUtil.Vault_title_share());
    }

    public static Inventory inventoryFromBase64_NoBarrier_Share(String code) {
        return inventoryFromBase64(code, new VaultHolder_NoBarrier_Share(), 0, LocaleUtil.Vault_title_share());
    }

    /**
     * The first slot a member level may not use: level 1 uses slots 0-8, 2 uses 0-17, 3 uses
     * 0-26 and 4 the whole vault.
     */
    private static int permittedSlots(int level, int size) {
        return level >= 1 && level <= 3 ? level * 9 : size;
    }

    /**
     * A copy of the vault with a barrier in every slot the level may not use.
     */
    public static Inventory inventoryPermission_Encrypt(Inventory inventory, int level) {
        Inventory encrypted = Bukkit.createInventory(new VaultHolder_Share(), inventory.getSize(), color(LocaleUtil.Vault_title_share()));
        encrypted.setContents(inventory.getContents());
        for (int i = permittedSlots(level, inventory.getSize()); i < inventory.getSize(); i++) {
            encrypted.setItem(i, new ItemStack(Material.BARRIER));
        }
        return encrypted;
    }

    /**
     * The stored vault, with the slots the level may use taken from what the member left there.
     */
    public static Inventory inventoryPermission_Decrypt(Inventory before, Inventory current, int level) {
        Inventory decrypted = Bukkit.createInventory(new VaultHolder_Share(), before.getSize(), color(LocaleUtil.Vault_title_share()));
        decrypted.setContents(before.getContents());
        for (int i = 0; i < permittedSlots(level, before.getSize()); i++) {
            decrypted.setItem(i, current.getItem(i));
        }
        return decrypted;
    }

    /**
     * Gives a player head item the skin texture whose Base64 value is given.
     */
    public static void setCustomSkull(ItemStack item, String texture) {
        UUID hashAsId = new UUID(texture.hashCode(), texture.hashCode());
        ItemStack textured = Bukkit.getUnsafe().modifyItemStack(new ItemStack(item),
                "{SkullOwner:{Id:\"" + hashAsId + "\",Properties:{textures:[{Value:\"" + texture + "\"}]}}}");
        item.setItemMeta(textured.getItemMeta());
    }

    /**
     * Looks up a player's skin texture value through Mojang's profile service (online mode only).
     * Null when the lookup fails.
     */
    public static String getHeadValue(String name) {
        try {
            Gson gson = new Gson();
            JsonObject profile = gson.fromJson(new InputStreamReader(new URL("https://api.mojang.com/users/profiles/minecraft/" + name).openStream()), JsonObject.class);
            JsonObject session = gson.fromJson(new InputStreamReader(new URL("https://sessionserver.mojang.com/session/minecraft/profile/" + profile.get("id").getAsString()).openStream()), JsonObject.class);
            return session.getAsJsonArray("properties").get(0).getAsJsonObject().get("value").getAsString();
        } catch (Exception e) {
            PlayerInv.plugin.getLogger().warning("Could not fetch the skin of " + name + ": " + e.getMessage());
            return null;
        }
    }
}
