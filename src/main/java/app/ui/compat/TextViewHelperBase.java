/*
 * Base helper that reads TextView.getHorizontallyScrolling through ReflectionHelper, while its
 * StaticLayout builder hook does nothing, so subclasses may override either.
 */
package app.ui.compat;

import android.text.StaticLayout;
import android.widget.TextView;

public class TextViewHelperBase {

    @SuppressWarnings("ConstantConditions")
    public boolean isHorizontallyScrolling(TextView textView) {
        return (Boolean)ReflectionHelper.invokeMethod(textView, "getHorizontallyScrolling", false);
    }

    public void configureBuilder(StaticLayout.Builder builder, TextView textView) { /* do nothing */ }
}
