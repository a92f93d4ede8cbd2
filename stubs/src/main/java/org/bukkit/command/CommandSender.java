// Stand-in for the Bukkit API (not part of the plug-in): whoever runs a command, a player or the console.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean isOp();

    void setOp(boolean op);

    /** A permission granted explicitly, else true only for an operator, as for one no plugin declares. */
    boolean hasPermission(String permission);
}
