/*
 * Builds one ApiManager for the given context and hands that same instance out to callers.
 */
package galnofen.android.core;

import galnofen.android.core.api.ApiManager;

public class GalnofenServices {
    private final ApiManager apiManager;

    public GalnofenServices(GalnofenContext context) {
        this.apiManager = new ApiManager(context);
    }

    public ApiManager getApiManager() {
        return apiManager;
    }
}
