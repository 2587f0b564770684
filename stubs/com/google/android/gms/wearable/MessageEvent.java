// Stand-in for Google Play services' Wearable MessageEvent, written for this app: a message from
// the watch. The host (a test or a start command) builds one and hands it to
// WearableListenerService.onMessageReceived.
package com.google.android.gms.wearable;

/**
 * A class built with a public constructor, where the library's MessageEvent is an interface.
 */
public final class MessageEvent {
    private final String path;
    private final byte[] data;
    private final String sourceNodeId;

    public MessageEvent(String path, byte[] data, String sourceNodeId) {
        this.path = path;
        this.data = data;
        this.sourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }
}
