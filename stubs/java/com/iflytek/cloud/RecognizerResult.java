/*
 * Stand-in for the iFlytek speech SDK's recognition result (com.iflytek.cloud.RecognizerResult),
 * which can't be had here. It holds the result as JSON: {"ws":[{"cw":[{"w":"<words>"}]}]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
