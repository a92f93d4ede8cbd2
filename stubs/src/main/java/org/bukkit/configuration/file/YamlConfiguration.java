// Stand-in for the Bukkit API (not part of the plug-in): a configuration kept in a YAML file, read and
// written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public void load(String file) throws IOException, InvalidConfigurationException {
        this.map.clear();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object content = new Yaml().load(reader);
            if (content instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) content).entrySet()) {
                    // Nested maps stay plain maps in this stub, unlike Bukkit, which turns them
                    // into configuration sections, so only top-level keys behave as in the
                    // library.
                    this.map.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            } else if (content != null) {
                throw new InvalidConfigurationException("The top of " + file + " is not a map");
            }
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException(ex.getMessage());
        }
    }

    @Override
    public void save(String file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File target = new File(file).getAbsoluteFile();
        target.getParentFile().mkdirs();
        Files.writeString(target.toPath(), this.map.isEmpty() ? "" : new Yaml(options).dump(this.map), StandardCharsets.UTF_8);
    }

    /** A configuration holding the file's content; empty when the file is missing or can't be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file.toString());
        } catch (FileNotFoundException ex) {
            // A missing file gives an empty configuration.
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }
}
