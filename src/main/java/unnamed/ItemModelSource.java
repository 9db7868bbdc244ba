/*
 * Supplies a view-model factory and its creation extras as a pair.
 */
package unnamed;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public interface ItemModelSource {

    ViewModelProvider.Factory getPrimaryModel();

    CreationExtras getSecondaryModel();
}
