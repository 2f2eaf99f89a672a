/*
 * Callback interface that hands an Android Configuration object to its implementer.
 */
package callback;

import android.content.res.Configuration;

public interface ConfigurationListener {
    void onConfigurationChanged(Configuration configuration);
}
