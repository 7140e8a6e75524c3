/*
 * Carries one HTTP response as mutable fields: content type, numeric status, status text, body,
 * and a header map from name to list of values. getDerivedStatusText combines the code and text
 * into one readable message.
 */
package com.telsavan.common.util;

import java.util.List;
import java.util.Map;

public class HttpResult {
    private String cls_ContentType;
    private long cls_StatusCode;
    private String cls_StatusText;
    private String cls_Content;

    private Map<String, List<String>> cls_Headers;

    public HttpResult() {

    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.cls_Headers = headers;
    }

    public Map<String, List<String>> getHeaders() {
        return cls_Headers;
    }

    public void setContentType(String contentType) {
        this.cls_ContentType = contentType;
    }

    public String getContentType() {
        return cls_ContentType;
    }

    public void setStatusCode(long statusCode) {
        this.cls_StatusCode = statusCode;
    }

    public long getStatusCode() {
        return cls_StatusCode;
    }

    public void setStatusText(String statusText) {
        this.cls_StatusText = statusText;
    }

    public String getStatusText() {
        return cls_StatusText;
    }

    public void setContent(String content) {
        this.cls_Content = content;
    }

    public String getContent() {
        return cls_Content;
    }
    
    /**
     * Appends the code to the status text, swapping in a fixed phrase for the standard 404 and 401
     * texts: 404 "Not Found" gives "URL was not available. (404 - Not Found)", 404 "Gone" gives
     * "Gone (404)", 401 "Unauthorized" gives "Authentication failed. (401 - Unauthorized)", and
     * 200 "OK" gives "OK (200)"; a null text becomes "null (…)".
     */
    public String getDerivedStatusText() {
        String result = getStatusText();
        if (getStatusCode() == 404) {
            if (Constants.NOT_FOUND.equals(result)) {
                result = "URL was not available. ("+getStatusCode()+" - "+getStatusText()+")";
            }
            else {
                result = result + " ("+getStatusCode()+")";
            }
        }
        else if (getStatusCode() == 401) {
            if ("Unauthorized".equals(getStatusText())) {
                result = "Authentication failed. (" + getStatusCode() + " - " + getStatusText() + ")";
            }
            else {
                result = result + " ("+getStatusCode()+")";
            }
        }
        else {
            result = result + " ("+getStatusCode()+")";
        }
        return result;
    }
}
