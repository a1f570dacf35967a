// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

/**
 * Holds the plugins by name and the listeners' handlers, and passes events to them.
 */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {}

    private final StandInServer server;
    private final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(StandInServer server) {
        this.server = server;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
    }

    /** Handlers run by priority, LOWEST first. A cancelled event goes on to the later ones too. */
    public <T extends Event> T callEvent(T event) {
        // Events run on whatever thread calls this, with no check, unlike Paper, which throws
        // IllegalStateException when a synchronous event is fired off the main thread or an
        // asynchronous one on it.
        List<Handler> matching = handlers.stream()
                .filter(h -> h.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(Handler::priority))
                .toList();
        for (Handler handler : matching) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.report("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    /** Fires the event and tells whether the action it stands for may go ahead. */
    public boolean allows(Event event) {
        return !(callEvent(event) instanceof Cancellable c && c.isCancelled());
    }

    public boolean isPluginEnabled(String name) {
        JavaPlugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            server.report("Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (!javaPlugin.isEnabled()) return;
        javaPlugin.setEnabled(false);
        try {
            javaPlugin.onDisable();
        } catch (Throwable t) {
            server.report("Error occurred while disabling " + plugin.getName(), t);
        }
        // Only the handlers are dropped here; the plugin's scheduled tasks still run, unlike
        // Bukkit, which also cancels them on disable.
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    public List<JavaPlugin> getPlugins() {
        return List.copyOf(plugins.values());
    }
}
