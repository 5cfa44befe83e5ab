/*
 * A titled list of CertificateField2 rows that forms one card on the intents screen and one block
 * in its reports.
 */
package app.info;

import java.util.ArrayList;

public final class IntentSection {
    public final ArrayList fields;
    public final String title;

    public IntentSection(String str, ArrayList arrayList) {
        this.title = str;
        this.fields = arrayList;
    }
}
