// A small stand-in for the third-party library MaskedEditText (com.vicmikhailau.maskededittext),
// which no registry here serves; written from its callers in this app.
package com.vicmikhailau.maskededittext;

/**
 * Formats text by a mask: '#' stands for one digit, and every other character is a literal.
 */
public class MaskedFormatter {
    private static final char DIGIT = '#';

    private final String mMask;

    public MaskedFormatter(String mask) {
        mMask = mask;
    }

    /**
     * Walks the mask. A literal is emitted, and the same character in the input is skipped if
     * present; a '#' takes the next digit. Stops when the mask or the input runs out, so text that
     * already fits the mask, such as "+7" or "+7 701 1234567", comes back unchanged.
     */
    public String formatString(String text) {
        StringBuilder result = new StringBuilder();
        int pos = 0;
        for (int i = 0; i < mMask.length() && pos < text.length(); i++) {
            char maskChar = mMask.charAt(i);
            if (maskChar == DIGIT) {
                while (pos < text.length() && !Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
                if (pos == text.length()) {
                    break;
                }
                result.append(text.charAt(pos++));
            } else {
                result.append(maskChar);
                if (text.charAt(pos) == maskChar) {
                    pos++;
                }
            }
        }
        return result.toString();
    }
}
