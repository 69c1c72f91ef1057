/*
 * Pay-check answer holding a single URL string, changePayUrl, read-only.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultPayCheckBody {
    private String changePayUrl;

    public String getChangePayUrl() {
        return changePayUrl;
    }
}
