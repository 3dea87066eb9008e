/*
 * Gives plug-ins the SDK's GalnofenContext by holding the one it was built with and returning it
 * unchanged.
 */
package galnofen.android.core.plugin;

import galnofen.android.core.GalnofenContext;

public class PluginContext {
    private final GalnofenContext galnofenContext;

    public PluginContext(GalnofenContext galnofenContext) {
        this.galnofenContext = galnofenContext;
    }

    public GalnofenContext getGalnofenContext() {
        return galnofenContext;
    }
}
