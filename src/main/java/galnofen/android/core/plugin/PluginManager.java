/*
 * Keeps the plug-in objects given at construction, in order, and filters them by type on request.
 */
package galnofen.android.core.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the plug-ins that the app hands in and gives them out by type.
 */
public class PluginManager {
    private final PluginContext pluginContext;
    private final List<Object> plugins;

    public PluginManager(PluginContext pluginContext, Object... plugins) {
        this.pluginContext = pluginContext;
        // Arrays.asList gives a fixed-size list backed by the varargs array, so no plug-in can be
        // added later.
        this.plugins = Arrays.asList(plugins);
    }

    public PluginContext getPluginContext() {
        return pluginContext;
    }

    /**
     * Subclasses and implementers of the type match too; an empty list comes back when nothing
     * matches.
     */
    public <T> List<T> getPlugins(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Object plugin : plugins) {
            if (type.isInstance(plugin)) {
                found.add(type.cast(plugin));
            }
        }
        return found;
    }
}
