// Stand-in for the AMap search SDK: a failed search.
package com.amap.api.search.core;

public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
