/*
 * Stand-in for the iFlytek speech SDK's error (com.iflytek.cloud.SpeechError), which can't be
 * had here.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }

    public String getPlainDescription(boolean withCode) {
        return getMessage();
    }
}
