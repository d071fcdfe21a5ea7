// Plain stand-in for the Hyphenate chat SDK: its checked error so that the app's code runs.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
