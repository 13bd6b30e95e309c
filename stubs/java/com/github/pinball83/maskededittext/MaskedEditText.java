package com.github.pinball83.maskededittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the MaskedEditText library, which no registry here serves: an EditText that puts
 * the digits typed into its mask, where each not-masked symbol (for example "*" in
 * "(**) *****-****") takes one digit. The mask comes from the Builder or from the XML attributes
 * app:mask and app:notMaskedSymbol (stubs/res/values/attrs.xml).
 */
public class MaskedEditText extends EditText {
    private String mask = "";
    private char notMaskedSymbol = '*';
    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            String pkg = context.getPackageName();
            int[] styleable = {
                context.getResources().getIdentifier("mask", "attr", pkg),
                context.getResources().getIdentifier("notMaskedSymbol", "attr", pkg)
            };
            TypedArray values = context.obtainStyledAttributes(attrs, styleable);
            if (values.getString(0) != null) mask = values.getString(0);
            if (values.getString(1) != null) notMaskedSymbol = values.getString(1).charAt(0);
            values.recycle();
        }
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || mask.isEmpty()) return;
                formatting = true;
                String masked = applyMask(digitsOf(s.toString()));
                s.replace(0, s.length(), masked);
                formatting = false;
            }
        });
    }

    /** Shows the given digits through the mask. */
    public void setMaskedText(CharSequence text) {
        setText(text == null ? "" : text.toString());
        setSelection(getText().length());
    }

    /** The digits typed, without the mask's characters. */
    public CharSequence getUnmaskedText() {
        return digitsOf(getText().toString());
    }

    private String digitsOf(String text) {
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) digits.append(c);
        }
        int slots = 0;
        for (char c : mask.toCharArray()) {
            if (c == notMaskedSymbol) slots++;
        }
        return mask.isEmpty() || digits.length() <= slots ? digits.toString() : digits.substring(0, slots);
    }

    private String applyMask(String digits) {
        if (digits.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (char c : mask.toCharArray()) {
            if (next == digits.length()) break;
            out.append(c == notMaskedSymbol ? digits.charAt(next++) : c);
        }
        return out.toString();
    }

    public static class Builder {
        private final Context context;
        private String mask = "";
        private char notMaskedSymbol = '*';

        public Builder(Context context) {
            this.context = context;
        }

        public Builder mask(String mask) {
            this.mask = mask;
            return this;
        }

        public Builder notMaskedSymbol(String symbol) {
            this.notMaskedSymbol = symbol.charAt(0);
            return this;
        }

        public MaskedEditText build() {
            MaskedEditText editText = new MaskedEditText(context);
            editText.mask = mask;
            editText.notMaskedSymbol = notMaskedSymbol;
            return editText;
        }
    }
}
