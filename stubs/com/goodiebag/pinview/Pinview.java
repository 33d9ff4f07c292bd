package com.goodiebag.pinview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the pin-entry widget (its library is not served): a numeric password field whose
 * value is the entered PIN.
 */
public class Pinview extends EditText {

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public String getValue() {
        return getText().toString();
    }
}
