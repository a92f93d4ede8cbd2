// Stand-in for the Bukkit API (not part of the plug-in): keeps the listeners and hands each event to
// every @EventHandler method whose parameter takes it, whatever the method is called.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * plugin is ignored; Bukkit refuses a listener from a plugin that is not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        this.listeners.add(listener);
    }

    public void callEvent(PlayerEvent event) {
        for (Listener listener : this.listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException ex) {
                        Logger.getLogger("Minecraft").log(Level.SEVERE,
                                "Could not pass " + event.getClass().getSimpleName() + " to " + listener.getClass().getName(), ex);
                    }
                }
            }
        }
    }
}
