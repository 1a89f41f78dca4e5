// Stand-in for the Bukkit API: a position (the stand-in has no worlds).
package org.bukkit;

public record Location(double x, double y, double z) {}
