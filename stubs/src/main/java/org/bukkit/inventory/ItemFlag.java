// Stand-in for the Bukkit API: tooltip parts an item may hide.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS, HIDE_ATTRIBUTES }
