/*
 * Runs the install sheet in stages. A file list arrives through the arguments, the system picker
 * or a pre-read result. read parses it off the main thread into tree, and an observer on tree
 * reacts to the result. proceed turns the checked entries into an ApkSource, records the source
 * paths and commits an installer session. tree and sourceFiles carry the state between these
 * stages, and activeDialog points at the sheet whose view is live.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.archive.apk.MetadataReaderBuilder;
import app.archive.reader.MetadataReader;
import app.installer.postprocess.ConfigDescriptionPostprocessor;
import app.installer.postprocess.ConfigSortPostprocessor;
import app.installer.ui.InstallerAdapter;
import app.jalnorix.AppPreferences;
import app.listeners.MultiCallback;
import app.source.ApkSource;
import app.ui.sheets.DismissibleDialog;
import filetree.FileItem;
import filetree.Folder;
import filetree.TreeCollector;
import installer.InstallerBase;
import installer.InstallerFactory;
import installstate.InstallRequest;
import ru.jalvatra.tapk.R;
import state.Settings;

/**
 * The install sheet ("InstallerX"): reads the picked or opened file, lists its parts for review
 * and hands the chosen ones to the installer that the settings pick. Opened without a file, it
 * asks the system picker for one first.
 */
public final class UpdateDialog extends BottomSheetDialogFragment implements DismissibleDialog, MessageDialogHost {
    /**
     * Set when the view is created and cleared when it is destroyed, but only by the sheet it
     * still points to.
     */
    public static DismissibleDialog activeDialog;

    public Button installButton;
    public InstallerAdapter adapter;
    /**
     * The same instance as adapter.
     */
    public InstallerAdapter detailsBinder;
    public RecyclerView recyclerView;
    public View progressView;
    public TextView errorView;
    /** 1 once the storage-access warning was seen. */
    public int safState;
    /**
     * Set directly when newInstance gets a pre-read result, or posted from the reading thread.
     * proceed reads it and does nothing while it is null.
     */
    public final MutableLiveData<TreeCollector> tree = new MutableLiveData<>();
    /** Every file read: the APK files picked together, or the one file. */
    public List sourceFiles;

    public static UpdateDialog newInstance(Uri uri, Settings settings) {
        // A null uri becomes a null list, which makes the sheet open the system picker.
        return newInstance(uri == null ? null : new ArrayList<>(Collections.singletonList(uri)), settings);
    }

    /** Several APK files are read together, as one app's base and split parts. */
    public static UpdateDialog newInstance(ArrayList<Uri> uris, Settings settings) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        // Only the uris are kept in the arguments; sourceFiles and tree are plain fields.
        args.putParcelableArrayList("uris", uris);
        dialog.setArguments(args);
        // A file already read (the consent overlay's preview) is not read again.
        if (settings != null && settings.enabled && settings.source != null) {
            dialog.sourceFiles = settings.entries;
            dialog.tree.setValue(settings.source);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_installerx, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activeDialog = this;
        installButton = view.findViewById(R.id.button_installerx_install);
        recyclerView = view.findViewById(R.id.recycler_installerx);
        progressView = view.findViewById(R.id.progress_installerx);
        errorView = view.findViewById(R.id.text_installerx_error);
        adapter = detailsBinder = new InstallerAdapter(requireContext());
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(1, this));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        installButton.setOnClickListener(v -> proceed(false));
        ArrayList<Uri> uris = getArguments() != null ? getArguments().getParcelableArrayList("uris") : null;
        // Only a file on the storage itself can be deleted after the install, not a copy.
        adapter.deleteEnabled = uris != null && "file".equals(uris.get(0).getScheme());
        tree.observe(getViewLifecycleOwner(), new MultiCallback(8, this));
        // A pre-read tree skips both reading and the picker.
        if (tree.getValue() != null) return;
        if (uris != null) {
            read(uris);
        } else if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            startActivityForResult(pick, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or a result without a uri, closes the sheet.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            dismiss();
            return;
        }
        ArrayList<Uri> picked = new ArrayList<>(Collections.singletonList(data.getData()));
        // Stored in the arguments so that a recreated sheet reads the picked file instead of
        // asking again.
        requireArguments().putParcelableArrayList("uris", picked);
        read(picked);
    }

    public void read(List<Uri> uris) {
        Context context = requireContext().getApplicationContext();
        // Parsing runs on a new thread. The result therefore reaches tree through postValue, and
        // the error reaches the views through errorView.post, back on the main thread.
        new Thread(() -> {
            MetadataReaderBuilder builder = new MetadataReaderBuilder(context, new androidx.emoji2.text.p_2(context, 2));
            builder.addPostprocessor(new ConfigDescriptionPostprocessor(context));
            builder.addPostprocessor(new ConfigSortPostprocessor());
            Settings settings = new MetadataReader(context, builder).readTogether(uris);
            if (settings.enabled) {
                sourceFiles = settings.entries;
                tree.postValue(settings.source);
            } else if (errorView != null) {
                errorView.post(() -> {
                    progressView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    // The message comes from the failed read's callback.
                    errorView.setText(getString(R.string.installerx_dialog_error, settings.callback.message));
                });
            }
        }).start();
    }

    public void revealBottomSheet() {
        progressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        installButton.setEnabled(true);
        // Expands the sheet fully once the list is ready; a dialog that is not a BottomSheetDialog
        // is left as it is.
        if (getDialog() instanceof BottomSheetDialog) {
            ((BottomSheetDialog) getDialog()).getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** Hands the checked parts to the chosen installer and closes the sheet. */
    public void proceed(boolean confirmed) {
        TreeCollector collector = tree.getValue();
        // If nothing has been read yet, the install button does nothing.
        if (collector == null) return;
        ArrayList<String> entries = new ArrayList<>();
        // Each node is a Folder of FileItems; only included items are added, by path.
        for (Object node : collector.nodes) {
            for (Object child : ((Folder) node).children) {
                FileItem item = (FileItem) child;
                if (item.isIncluded()) entries.add(item.getPath());
            }
        }
        // The first file read serves as the source; the remaining files only go into the saved
        // paths.
        File sourceFile = (File) sourceFiles.get(0);
        // One checked entry equal to the source file's own path, for example /sdcard/a.apk picked
        // alone, passes null instead of the list.
        boolean plain = entries.size() == 1 && entries.get(0).equals(sourceFile.getAbsolutePath());
        ApkSource source = new ApkSource(sourceFile, plain ? null : entries);
        Context context = requireContext();
        // The set from getStringSet is copied, since SharedPreferences must not have its returned
        // set modified.
        HashSet<String> saved = new HashSet<>(AppPreferences.getInstance(context).preferences.getStringSet("savedFilePaths", Collections.emptySet()));
        for (Object file : sourceFiles) saved.add(((File) file).getAbsolutePath());
        AppPreferences.getInstance(context).preferences.edit().putStringSet("savedFilePaths", saved).apply();
        InstallerBase installer = InstallerFactory.get(context);
        // The package name comes from the parsed metadata in collector.settings.
        installer.commitSession(installer.createSession(new InstallRequest(source, collector.settings.packageName)));
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // A newer sheet may already have replaced activeDialog; in that case it is not cleared.
        if (activeDialog == this) activeDialog = null;
        super.onDestroyView();
    }
}
