/*
 * Feeds each JSON element it is given into the shared pushes list, using the stored Gson to parse
 * it through PushInfoList.addFromJson.
 */
package com.samsung.scsp.framework.core.identity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class PushElementConsumer implements Consumer {
    public final List pushes;
    public final Gson gson;

    public PushElementConsumer(ArrayList pushes, Gson gson) {
        this.pushes = pushes;
        this.gson = gson;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object element) {
        // Elements that are not JsonElement instances fail the cast.
        PushInfoList.addFromJson(this.pushes, this.gson, (JsonElement) element);
    }
}
