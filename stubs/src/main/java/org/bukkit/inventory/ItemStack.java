// Stand-in for the Bukkit API: a stack of items with type, amount, durability and meta.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack implements Serializable {
    private static final long serialVersionUID = 1L; // vaults are stored serialized
    private final Material type;
    private int amount;
    private short durability;
    private ItemMeta meta; // null while it carries nothing

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }
    public ItemStack(Material type, int amount, short durability) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        this.amount = amount;
        this.durability = durability;
    }
    public ItemStack(ItemStack other) {
        this(other.type, other.amount, other.durability);
        setItemMeta(other.meta);
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short d) { durability = d; }
    public int getMaxStackSize() { return 64; }
    public MaterialData getData() { return new MaterialData((byte) durability); }

    /** A copy of the meta (a new empty one when none is set); null for AIR. */
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone(); }
    public boolean hasItemMeta() { return meta != null; }
    public boolean setItemMeta(ItemMeta m) {
        meta = m == null || m.isEmpty() ? null : m.clone();
        return true;
    }

    /** Same type, durability and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack o) {
        return o != null && type == o.type && durability == o.durability && Objects.equals(meta, o.meta);
    }
    @Override public boolean equals(Object o) { return o instanceof ItemStack s && amount == s.amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, durability, meta); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (meta != null ? ", " + meta : "") + "}"; }
}
