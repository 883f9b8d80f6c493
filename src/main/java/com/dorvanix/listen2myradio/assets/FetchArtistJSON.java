/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorvanix.listen2myradio.assets;

public class FetchArtistJSON {
}
