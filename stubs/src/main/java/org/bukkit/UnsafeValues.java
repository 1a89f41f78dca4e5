// Stand-in for the Bukkit API: applying an NBT snippet to an item (only a skull texture is understood).
package org.bukkit;

import java.util.regex.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class UnsafeValues {
    private static final Pattern TEXTURE = Pattern.compile("Value:\"([^\"]*)\"");

    public ItemStack modifyItemStack(ItemStack item, String nbt) {
        Matcher m = TEXTURE.matcher(nbt);
        if (m.find()) {
            ItemMeta meta = item.getItemMeta();
            meta.setTexture(m.group(1));
            item.setItemMeta(meta);
        }
        return item;
    }
}
