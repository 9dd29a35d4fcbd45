/*
 * Routes each PushInfo to one of two sinks chosen by kind: a PushInfoList or a JsonArray held in
 * value.
 */
package com.samsung.scsp.framework.core.identity;

import com.google.gson.JsonArray;

import java.util.function.Consumer;

public final class PushInfoConsumer implements Consumer {
    public final int kind;
    public final Object value;

    public PushInfoConsumer(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object pushInfo) {
        // Kind 0 adds to the list; any other kind casts value to JsonArray.
        switch (kind) {
            case 0:
                PushInfoList.addToList((PushInfoList) this.value, (PushInfo) pushInfo);
                return;
            default:
                PushInfoList.addToJsonArray((JsonArray) this.value, (PushInfo) pushInfo);
                return;
        }
    }
}
