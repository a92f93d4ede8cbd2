// Stand-in for the Bukkit API (not part of the plug-in): the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private final FileConfiguration config = new YamlConfiguration();
    private File dataFolder;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    /** The one configuration the plug-in keeps for its life; it is read and saved by the plug-in. */
    public FileConfiguration getConfig() {
        // Starts empty; Bukkit's loads config.yml on first call.
        return this.config;
    }

    public File getDataFolder() {
        return this.dataFolder;
    }

    /** Called by the stand-in server before onEnable. */
    public void setDataFolder(File dataFolder) {
        this.dataFolder = dataFolder;
    }
}
