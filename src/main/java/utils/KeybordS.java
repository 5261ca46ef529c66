/*
 * Shows the soft keyboard for an EditText.
 */
package utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard.
 */
public class KeybordS {

    public static void openKeybord(EditText editText, Context context) {
        // Focus first, since the input method shows only for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the input method may decline.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
