// Smallest declaration of a library internal (emoji2 EmojiTextWatcher) that the merged library code in
// app.util.TypedHolder compiles against; the app's own jobs never run that branch.
package d1;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class i_2 implements TextWatcher {
    public i_2(EditText editText) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
