package com.github.pinball83.maskededittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the MaskedEditText library, which no registry serves. Each '*' of the layout's
 * "mask" takes a digit.
 */
public class MaskedEditText extends AppCompatEditText {
    private String mask = "";

    /**
     * Only setMaskedText applies the mask here and typed input stays unformatted, whereas the
     * library fills the mask's places as the user types.
     */
    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++)
            if ("mask".equals(attrs.getAttributeName(i)))
                mask = attrs.getAttributeValue(i);
    }

    public void setMaskedText(String digits) {
        StringBuilder text = new StringBuilder();
        for (int i = 0, d = 0; i < mask.length() && d < digits.length(); i++)
            text.append(mask.charAt(i) == '*' ? digits.charAt(d++) : mask.charAt(i));
        setText(text);
    }

    public String getUnmaskedText() {
        String text = getText().toString();
        String prefix = mask.substring(0, Math.max(mask.indexOf('*'), 0));
        String digits = (text.startsWith(prefix) ? text.substring(prefix.length()) : text).replaceAll("\\D", "");
        int places = mask.replaceAll("[^*]", "").length();
        return digits.length() > places ? digits.substring(0, places) : digits;
    }
}
