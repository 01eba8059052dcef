/*
 * OK-button listener for a prompt dialog; it confirms with the EditText's text as read at click
 * time, so an emptied field returns an empty string rather than null.
 */
package i7;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

final class JsPromptYesListener implements DialogInterface.OnClickListener {
    final ChromeClient chrome;
    final JsPromptResult result;
    final EditText input;

    JsPromptYesListener(ChromeClient chrome, JsPromptResult result, EditText input) {
        this.chrome = chrome;
        this.result = result;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm(input.getText().toString());
    }
}
