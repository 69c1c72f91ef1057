/*
 * A checked exception with no message or fields, thrown when the IMEI read is refused.
 */
package com.pribetra.plugin.exception;

public class SdkException extends Exception {
}
