// Stand-in of Bukkit's PluginManager, for the stand-in server in stubs/: the plugins by name, and the
// @EventHandler methods they register, called by event type in priority order while their plugin is enabled.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(EventPriority priority, Plugin plugin, Listener listener, Method method) {
    }

    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getDescription().getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) handlers.add(new Handler(handler.priority(), plugin, listener, method));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    // A handler that throws is logged, as a server does, and the others still run
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.plugin().isEnabled() || !handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin().getDescription().getName(), e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
    }
}
