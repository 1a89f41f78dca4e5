// Stand-in for the Bukkit API: a command declared in plugin.yml.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private String usage = "";

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public void setUsage(String u) { usage = u == null ? "" : u; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
