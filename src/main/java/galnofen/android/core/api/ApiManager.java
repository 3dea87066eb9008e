package galnofen.android.core.api;

import galnofen.android.core.GalnofenContext;

/**
 * Hands out Api calls bound to one GalnofenContext; each one is a new object.
 */
public class ApiManager {
    private final GalnofenContext context;

    public ApiManager(GalnofenContext context) {
        this.context = context;
    }

    /**
     * @return a new call for the context
     */
    public Api Api() {
        return new Api(context);
    }
}
