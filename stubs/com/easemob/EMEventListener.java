// Stands in for the Easemob chat SDK 2.x (not served here): receives the chat events it was registered for.
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
