/*
 * Callbacks for an Api's outcome, each called once per execute on the Api's worker thread.
 */
package galnofen.android.core.api;

import java.util.List;

import galnofen.android.core.exception.GalnofenException;

public interface ApiListener {
    void apiSuccess(Api api);

    void apiFailed(Api api, List<GalnofenException> errors);
}
