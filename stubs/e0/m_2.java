// Smallest declaration of a work item of androidx.core.app.JobIntentService (its package-private
// GenericWorkItem), as app.info.InfoTask uses it: the intent, and a() to mark it complete.
package e0;

import android.content.Intent;

public interface m_2 {
    Intent getIntent();

    void a();
}
