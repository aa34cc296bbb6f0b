/*
 * Lists the request verbs a call can use. BaseApiCall.execute maps each one to Volley's method
 * code.
 */
package app.api.base;

public enum HttpMethod {
    get,
    post,
    put,
    delete,
    head
}
