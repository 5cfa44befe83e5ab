// Smallest declaration of a library internal (androidx.loader's package-private
// LoaderManagerImpl.LoaderViewModel, a ViewModel that holds nothing here) that the ViewModel-factory
// role of app.common.AppServices creates.
package viewmodel;

import androidx.lifecycle.ViewModel;

public class EmptyViewModel extends ViewModel {
}
