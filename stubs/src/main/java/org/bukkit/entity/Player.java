// Stand-in for the Bukkit API (not part of the plug-in): a player on the server.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
