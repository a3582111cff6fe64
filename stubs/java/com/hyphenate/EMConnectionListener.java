// Stand-in for the Hyphenate chat SDK's EMConnectionListener (called on the main thread).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
