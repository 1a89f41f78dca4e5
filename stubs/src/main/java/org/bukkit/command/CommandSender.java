// Stand-in for the Bukkit API: whoever runs a command (on the stand-in always a player).
package org.bukkit.command;

public interface CommandSender {
    String getName();
    void sendMessage(String message);
    boolean hasPermission(String node);
    boolean isOp();
}
