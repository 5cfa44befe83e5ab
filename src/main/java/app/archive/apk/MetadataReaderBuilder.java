package app.archive.apk;

import android.content.Context;

import java.util.ArrayList;

import app.installer.postprocess.Postprocessor;

/** Collects what a MetadataReader needs: the URI opener and the postprocessors, in order. */
public final class MetadataReaderBuilder {
    public final Context context;
    public final androidx.emoji2.text.p_2 opener;
    public final ArrayList<Postprocessor> postprocessors = new ArrayList<>();

    public MetadataReaderBuilder(Context context, androidx.emoji2.text.p_2 opener) {
        this.context = context;
        this.opener = opener;
    }

    public void addPostprocessor(Postprocessor postprocessor) {
        postprocessors.add(postprocessor);
    }
}
