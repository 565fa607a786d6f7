// Stand-in for the MeterView widget of the meter number picker library (not served here): a small
// working number field that shows a meter value and lets the user change it.
package com.alexzaitsev.meternumberpicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class MeterView extends EditText {

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /** The value shown, or 0 while the field is empty. */
    public int getValue() {
        String text = getText().toString().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    public void setValue(int value) {
        setText(String.valueOf(value));
    }
}
