// Stand-in for the Facebook SDK's GraphResponse (SDK not served): handed to a Graph request's callback.
package com.facebook;

/**
 * Empty here; the SDK's response holds the JSON and any error.
 */
public class GraphResponse {
}
