/*
 * Turns InstallerFragment's filtered session list into rows. refreshSessions replaces items
 * wholesale and calls notifyDataSetChanged, so the adapter never edits the list itself. Each row
 * shows a title, a state text chosen by the entry's status code, and a hide button that is shown
 * only for entries InstallerFragment.canHide accepts.
 */
package app.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import installer.InstallerSessionCallback;
import installstate.InstallLogEntry;
import ru.jalvatra.tapk.R;

/**
 * The installer tab's session list: one row per install with its latest state.
 */
public final class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.Holder> {
    public final InstallerFragment fragment;
    public List<InstallLogEntry> items = new ArrayList<>();

    public SessionAdapter(InstallerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installer_session, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        InstallLogEntry entry = items.get(position);
        // The title falls back from package name to the file name of the install path, then to the
        // session id. Example: no package name and installPath "/sdcard/x.apk" gives "x.apk".
        String title = entry.packageName != null ? entry.packageName
                : entry.installPath != null ? new File(entry.installPath).getName() : entry.sessionId;
        holder.title.setText(title);
        String state;
        // Codes 2 to 4 have texts of their own; 5 and any other code land in the default case,
        // which shows the error message or the generic error text.
        switch (entry.status) {
            case 2:
                state = fragment.getString(R.string.installer_state_queued);
                break;
            case 3:
                state = entry.progressText != null ? entry.progressText : fragment.getString(R.string.installer_state_installing);
                break;
            case 4:
                state = fragment.getString(R.string.installer_state_installed);
                break;
            default:
                state = entry.errorMessage != null ? entry.errorMessage : fragment.getString(R.string.installer_error_generic);
        }
        holder.state.setText(state);
        holder.hide.setVisibility(InstallerFragment.canHide(entry) ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind because rows are recycled, so the button always
        // refers to the entry bound right now.
        holder.hide.setOnClickListener(new InstallerSessionCallback(this, entry));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once per row, not on every bind.
     */
    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView state;
        public final View hide;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.session_title);
            state = itemView.findViewById(R.id.session_state);
            hide = itemView.findViewById(R.id.session_hide);
        }
    }
}
