// Stand-in for the Bukkit API: a plug-in's command, run by its executor (the plug-in by default).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
        this.executor = (CommandExecutor) owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor e) { executor = e == null ? (CommandExecutor) owner : e; }

    /** Runs the executor and sends the usage when it returns false. */
    @Override public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) throw new IllegalStateException("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
        boolean ok = executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        return ok;
    }
}
