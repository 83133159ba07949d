/*
 * Exposes an extras Bundle together with a raw-typed AdNetworkLoader.
 */
package ad.policy;

import android.os.Bundle;

public interface AdRequestSource {

    Bundle getExtras();

    @SuppressWarnings("rawtypes")
    AdNetworkLoader getLoader();
}
