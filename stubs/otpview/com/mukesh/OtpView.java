/*
 * Stand-in for com.mukesh.OtpView (the OTP input view of the "otpview" library, which no registry
 * reachable here serves). Only what the app calls: an input view for the digits, read by getOTP().
 * Compiled with the app; see README.md.
 */
package com.mukesh;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

    public String getOTP() {
        return getText().toString();
    }
}
