// Stand-in for the Bukkit API (not part of the plug-in): a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
    /** Replaces what is held with the file's content; a missing file throws FileNotFoundException. */
    public abstract void load(String file) throws IOException, InvalidConfigurationException;

    /** Writes what is held, creating the folders above the file. */
    public abstract void save(String file) throws IOException;
}
