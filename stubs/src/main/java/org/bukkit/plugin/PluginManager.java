// Stand-in for the Paper/Bukkit API, written from its callers here: hands events to listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Ignores the plugin, so null passes; Bukkit rejects a plugin not enabled.
        listeners.add(listener);
    }

    /**
     * Calls each registered @EventHandler method whose parameter takes this event, lowest priority
     * first, skipping those that ignore a cancelled event once it is cancelled.
     */
    public void callEvent(Object event) throws ReflectiveOperationException {
        for (EventPriority priority : EventPriority.values()) {
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    EventHandler handler = method.getAnnotation(EventHandler.class);
                    if (handler != null && handler.priority() == priority && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event)
                            && !(handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())) {
                        // A handler's exception escapes here; Bukkit logs it and goes on.
                        method.invoke(listener, event);
                    }
                }
            }
        }
    }
}
