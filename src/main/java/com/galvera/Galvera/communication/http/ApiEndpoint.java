/*
 * HTTP methods that a request can name when passed to HttpHelper.
 */
package com.galvera.Galvera.communication.http;

public enum ApiEndpoint {
    GET,
    POST,
    PUT,
    DELETE
}
