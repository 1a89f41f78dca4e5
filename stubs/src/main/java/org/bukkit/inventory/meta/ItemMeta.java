// Stand-in for the Bukkit API: an item's name, lore, enchantments, flags and the like.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.*;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L; // vaults are stored serialized
    private String displayName, localizedName, texture;
    private ArrayList<String> lore;
    private Integer customModelData;
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLocalizedName() { return localizedName != null && !localizedName.isEmpty(); }
    public String getLocalizedName() { return localizedName; }
    public void setLocalizedName(String name) { localizedName = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> l) { lore = l == null ? null : new ArrayList<>(l); }
    public boolean hasCustomModelData() { return customModelData != null; }
    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(Integer data) { customModelData = data; }
    public boolean hasEnchants() { return !enchants.isEmpty(); }
    /**
     * The level-restriction flag is ignored and any level is stored, unlike Bukkit, which refuses
     * a level outside the enchantment's range unless the flag is true.
     */
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) { return !Objects.equals(enchants.put(e, level), level); }
    public void addItemFlags(ItemFlag... f) { flags.addAll(Arrays.asList(f)); }
    /** Skull texture value given to Bukkit.getUnsafe().modifyItemStack (stand-in only). */
    public String getTexture() { return texture; }
    public void setTexture(String t) { texture = t; }

    public boolean isEmpty() { return equals(new ItemMeta()); }

    @Override public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.enchants = new LinkedHashMap<>(enchants);
            m.flags = EnumSet.copyOf(flags);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private List<Object> key() { return Arrays.asList(displayName, localizedName, texture, lore, customModelData, enchants, flags); }
    @Override public boolean equals(Object o) { return o instanceof ItemMeta m && key().equals(m.key()); }
    @Override public int hashCode() { return key().hashCode(); }
    @Override public String toString() { return "meta" + key(); }
}
