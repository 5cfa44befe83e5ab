/*
 * Builds the BackupManageAppViewModel for one package name, whichever ViewModel class the provider
 * asks for.
 */
package factories;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import models.BackupManageAppViewModel;

/** Makes the BackupManageAppViewModel of one package. */
public final class BackupManageAppViewModelFactory implements ViewModelProvider.Factory {
    public final Context context;
    public final String packageName;

    public BackupManageAppViewModelFactory(Context context, String packageName) {
        // Only the application context is kept, so the view model built from it does not hold the
        // activity that was passed in.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The cast throws ClassCastException if modelClass cannot hold a BackupManageAppViewModel.
        return modelClass.cast(new BackupManageAppViewModel(context, packageName));
    }
}
