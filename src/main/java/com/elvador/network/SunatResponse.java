/*
 * Mutable holder for one HTTP reply: status code, body text and a location string.
 */
package com.elvador.network;

public class SunatResponse {
    public int httpCode;
    public String html;
    public String location;

    public SunatResponse(int httpCode, String html, String location) {
        this.httpCode = httpCode;
        this.html = html;
        this.location = location;
    }
}
