// Stand-in for the Bukkit API: enchantments, equal by key.
package org.bukkit.enchantments;

import java.io.Serializable;

public final class Enchantment implements Serializable {
    private static final long serialVersionUID = 1L; // vaults are stored serialized
    public static final Enchantment ARROW_FIRE = new Enchantment("flame");
    private final String key;
    private Enchantment(String key) { this.key = key; }

    @Override public boolean equals(Object o) { return o instanceof Enchantment e && e.key.equals(key); }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return key; }
}
