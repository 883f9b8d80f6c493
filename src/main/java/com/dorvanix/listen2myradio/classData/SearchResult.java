/*
 * Enumerates the outcomes a station search can report to callers.
 */
package com.dorvanix.listen2myradio.classData;

public enum SearchResult {
    RADIO_FOUND,
    RADIO_NOT_EXIST,
    RADIO_QR_CODE_INVALID,
    RADIO_INVALID,
    NO_NETWORK,
    EMPTY_INPUT
}
