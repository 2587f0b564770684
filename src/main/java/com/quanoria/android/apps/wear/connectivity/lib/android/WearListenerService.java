/*
 * Forwards data-change and message events from the wearable layer to the shared WearConnectivity
 * instance. Changed data items go straight to onDataItemChanged one by one. Incoming messages are
 * turned into a WearMessage made of a path, a text payload and the sending node id, logged, then
 * handed to the registered message listener through the connectivity executor.
 */
package com.quanoria.android.apps.wear.connectivity.lib.android;

import android.util.Log;

import bh.k_2;

import connectivity.WearConnectivity;
import connectivity.WearListeners;
import connectivity.WearMessage;

import ec.g_2;
import ec.h_2;
import ec.i_2;
import ec.u_2;

import fc.s2_2;

import hb.c_2;

import oh.j_2;

import vh.m_2;

public final class WearListenerService extends u_2 {
    @Override
    public final void e(h_2 dataEvents) {
        WearConnectivity connectivity = WearConnectivity.instance;
        // With no instance set, the whole batch of events is dropped unprocessed.
        if (connectivity != null) {
            c_2 it = new c_2<>(dataEvents);
            // Items are forwarded in the order the event batch yields them.
            while (it.hasNext()) {
                g_2 item = (g_2) it.next();
                i_2 dataItem = item.a();
                j_2.e(dataItem, "getDataItem(...)");
                connectivity.onDataItemChanged(dataItem);
            }
        }
    }

    @Override
    public final void f(s2_2 messageEvent) {
        j_2.f(messageEvent, "messageEvent");
        WearConnectivity connectivity = WearConnectivity.instance;
        if (connectivity != null) {
            WearListeners.MessageListener listener = connectivity.messageListener;
            // Without a registered listener nothing is decoded or logged, so the message is lost.
            if (listener != null) {
                byte[] data = messageEvent.c;
                j_2.e(data, "getData(...)");
                String payload = new String(data, vh.a_2.b);
                String path = messageEvent.b;
                j_2.e(path, "getPath(...)");
                String messagePath = m_2.a0(path, "/wear");
                String sourceNodeId = messageEvent.d;
                j_2.e(sourceNodeId, "getSourceNodeId(...)");
                // A blank payload is passed on as null
                WearMessage message = new WearMessage(messagePath, vh.i_2.G(payload) ? null : payload, sourceNodeId);
                Log.d("halo_wear_connectivity", k_2.L(new Object[]{"receivedMessage: " + message}, ", ", 62));
                // The listener is not called here; delivery is queued on the connectivity
                // executor.
                connectivity.executor.execute(new t0.g_2(message, 5, listener));
            }
        }
    }
}
