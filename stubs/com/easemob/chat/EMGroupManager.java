// Stands in for the Easemob chat SDK 2.x (not served here): groups. The app has no group chats.
package com.easemob.chat;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /**
     * Nothing to load: no groups are kept.
     */
    public void loadAllGroups() {
    }
}
