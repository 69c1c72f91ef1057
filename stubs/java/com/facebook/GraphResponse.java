package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse, handed to a request's callback.
 */
public class GraphResponse {
}
