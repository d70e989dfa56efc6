/*
 * Builds the address of one GET call from a base address, a method name, an optional id and an
 * optional query string. The constructors fill as many parts as they are given, setters can change
 * any part later, and toString joins the parts on demand, so the address always reflects the
 * current values.
 */
package com.gallavex.model;

import android.text.TextUtils;

/**
 * A GET request to the web service: requestUrl/methodName[/id][?parameters].
 */
public class RequestModel {

    // The service address can be changed with the system property ws.url.
    private String requestUrl = System.getProperty("ws.url", "http://203.0.113.54:8081");
    private String methodName;
    private String id;
    private String parameters;

    public RequestModel() {
    }

    public RequestModel(String methodName) {
        this.methodName = methodName;
    }

    public RequestModel(String methodName, String id) {
        this.methodName = methodName;
        this.id = id;
    }

    public RequestModel(String methodName, String id, String parameters) {
        this.methodName = methodName;
        this.id = id;
        this.parameters = parameters;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParameters() {
        return parameters;
    }

    /**
     * Keeps the string as given, e.g. "a=1&b=2" or "?a=1&b=2".
     */
    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    /**
     * Joins the "name=value" pairs with "&".
     */
    public void setParameters(String[] parameters) {
        // {"locale=en", "lat=31.2"} becomes "locale=en&lat=31.2", and an empty array becomes "",
        // which adds no query. Values are joined as given, without URL encoding.
        this.parameters = TextUtils.join("&", parameters);
    }

    /**
     * The request address, e.g. http://host:port/coupon/all?locale=en&lat=31.2&lon=121.4
     */
    @Override
    public String toString() {
        // With methodName "coupon/all", no id and parameters "locale=en", the result is the base
        // address followed by "/coupon/all?locale=en". A null methodName appears as the text
        // "null".
        StringBuilder sb = new StringBuilder(requestUrl).append("/").append(methodName);
        // Only null skips the id; an empty id still adds a trailing "/".
        if (id != null) {
            sb.append("/").append(id);
        }
        if (!TextUtils.isEmpty(parameters)) {
            // A "?" is added only when the parameters do not start with one, so both accepted
            // forms end up with a single "?". Null or empty parameters add no query at all.
            if (!parameters.startsWith("?")) {
                sb.append("?");
            }
            sb.append(parameters);
        }
        return sb.toString();
    }
}
