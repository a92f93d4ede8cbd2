// Stand-in for the Bukkit API (not part of the plug-in): nested maps read and written by dotted paths.
// Every section here is the root of its file.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    /**
     * deep is ignored and only the top keys come back, whereas Bukkit with deep true also lists
     * the nested paths.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(this.map.keySet());
    }

    private Object get(String path) {
        Object value = this.map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = this.map;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        section.put(keys[keys.length - 1], value);
    }

    /** Only the root, named by "", is a section here. */
    public ConfigurationSection getConfigurationSection(String path) {
        return path.isEmpty() ? this : null;
    }

    /** The full path of key in section; the sections here are all roots. */
    public static String createPath(ConfigurationSection section, String key) {
        return key;
    }
}
