/*
 * Edit field that turns off keyboard suggestions in every constructor and, each time a keyboard
 * connects, clears the flag that would hide the Enter action key.
 */
package br.com.pelveren.influxdigitalbooks.utils;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class ActionEditText  extends AppCompatEditText {
    public ActionEditText(Context context) {
        super(context);
        setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
    public ActionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // super fills outAttrs first and can set IME_FLAG_NO_ENTER_ACTION, for example on
        // multi-line text, so the flag has to be cleared after that call; clearing it before would
        // be overwritten.
        outAttrs.imeOptions&= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }
}
