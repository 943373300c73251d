package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * The phases a request goes through on its handler, in order.
 */
enum KNYHttpServicePhase {
    BeginPrepare, EndPrepare, BeginRequest, ProcessRequest;

    void sendMessageTo(KNYHttpServiceHandler handler) {
        handler.sendMessage(handler.obtainMessage(ordinal()));
    }
}
