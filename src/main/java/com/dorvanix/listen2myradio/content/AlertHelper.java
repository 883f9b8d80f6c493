/*
 * Declares an empty class with no fields or methods.
 */
package com.dorvanix.listen2myradio.content;

public class AlertHelper {
}
