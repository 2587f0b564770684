// Stand-in for Google Play services' Wearable DataEventBuffer, written for this app: a list of
// DataEvents handed to DataApi.DataListener.onDataChanged.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {
    private List<DataEvent> events;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int index) {
        return events.get(index);
    }

    /** Empties the buffer. */
    public void release() {
        events = new ArrayList<>();
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Collections.unmodifiableList(events).iterator();
    }
}
