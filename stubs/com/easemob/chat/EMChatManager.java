// Stands in for the Easemob chat SDK 2.x (not served here). There is no chat server: the logged-in
// user's conversations live in memory and in a small JSON file per user under the app's files dir
// (files/easemob/<user>.json), so they survive a restart. A message sent to user B is also written
// into B's file as unread, so B finds it on login. receiveMessage is the one entry point a chat
// server push would call for the logged-in user; importMessage stores messages fetched elsewhere
// (roaming) without telling listeners.
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final String TAG = "EMChatManager";
    private static final String PREFS = "easemob_session";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** onError code when there is no logged-in user or the arguments are empty. */
    public static final int ERROR_NOT_LOGGED_IN = 201;
    public static final int ERROR_INVALID_ARGUMENT = 101;

    private static EMChatManager instance;

    private Context appContext;
    private String currentUser;
    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners =
            new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    /** Starts afresh from the stored session: its user (if any) and that user's conversations. */
    synchronized void init(Context context) {
        appContext = context;
        String user = prefs().getString("user", null);
        currentUser = TextUtils.isEmpty(user) ? null : user;
        loadAllConversations();
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /** Any non-empty user and password log in; the callback comes on the main thread. */
    public void login(final String username, final String password, final EMCallBack callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            post(new Runnable() {
                public void run() {
                    callback.onError(ERROR_INVALID_ARGUMENT, "username or password is empty");
                }
            });
            return;
        }
        synchronized (this) {
            if (!username.equals(currentUser)) {
                currentUser = username;
                loadAllConversations();
            }
            if (appContext != null) {
                prefs().edit().putString("user", username).commit();
            }
        }
        post(new Runnable() {
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public synchronized void logout() {
        currentUser = null;
        conversations.clear();
        if (appContext != null) {
            prefs().edit().clear().commit();
        }
    }

    public void logout(final EMCallBack callback) {
        logout();
        post(new Runnable() {
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The logged-in user, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * The nick would go to the chat server's push texts; with no server it is not kept. The app
     * sends its names in each message's attributes.
     */
    public synchronized boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    /** (Re)reads the logged-in user's conversations from the store. */
    public synchronized void loadAllConversations() {
        synchronized (conversations) {
            conversations.clear();
            if (currentUser == null) {
                return;
            }
            for (EMConversation conversation : readStore(currentUser)) {
                conversations.put(conversation.getUserName(), conversation);
            }
        }
    }

    /** The live table of the logged-in user's conversations, by the other user's name. */
    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /** The conversation with this user; made (empty) when there is none yet. */
    public EMConversation getConversation(String username) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation(username);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }

    public boolean deleteConversation(String username) {
        if (username == null || conversations.remove(username) == null) {
            return false;
        }
        saveConversations();
        return true;
    }

    /** Unread messages over all conversations. */
    public int getUnreadMsgsCount() {
        int count = 0;
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    /**
     * Stores the message (from the logged-in user to its receipt) in the conversation with the
     * receiver, and a copy, unread, in the receiver's store. The callback comes on the main thread.
     */
    public void sendMessage(EMMessage message, final EMCallBack callback) {
        final String me = getCurrentUser();
        if (me == null || TextUtils.isEmpty(message.getTo())) {
            post(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.onError(ERROR_NOT_LOGGED_IN, "not logged in or no receiver");
                    }
                }
            });
            return;
        }
        message.setFrom(me);
        message.setUnread(false);
        getConversation(message.getTo()).addMessage(message);
        saveConversations();
        if (!me.equals(message.getTo())) {
            EMMessage copy = message.copy();
            copy.setUnread(true);
            deliverToStore(message.getTo(), me, copy);
        }
        post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * The entry point of an incoming message for the logged-in user (what a chat server push
     * calls): stores it unread in the conversation with its sender and tells the listeners
     * registered for EventNewMessage, on the calling thread. False when nobody is logged in, the
     * message is not for the logged-in user, or it is already held.
     */
    public boolean receiveMessage(EMMessage message) {
        String me = getCurrentUser();
        if (me == null || message.getFrom() == null
                || (message.getTo() != null && !me.equals(message.getTo()))) {
            return false;
        }
        message.setReceipt(me);
        EMConversation conversation = getConversation(message.getFrom());
        if (conversation.hasMessage(message.getMsgId())) {
            return false;
        }
        message.setUnread(true);
        conversation.addMessage(message);
        saveConversations();
        notifyListeners(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
        return true;
    }

    /**
     * Stores a message between the logged-in user and another user (either way) that is not
     * already held, without telling listeners. False when it is held already or not the logged-in
     * user's.
     */
    public boolean importMessage(EMMessage message, boolean unread) {
        String me = getCurrentUser();
        if (me == null) {
            return false;
        }
        String other;
        if (me.equals(message.getFrom())) {
            other = message.getTo();
        } else if (me.equals(message.getTo())) {
            other = message.getFrom();
        } else {
            return false;
        }
        if (TextUtils.isEmpty(other)) {
            return false;
        }
        EMConversation conversation = getConversation(other);
        if (conversation.hasMessage(message.getMsgId())) {
            return false;
        }
        message.setUnread(unread);
        conversation.addMessage(message);
        saveConversations();
        return true;
    }

    /** Registering the same listener again replaces its events. */
    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        synchronized (listeners) {
            listeners.put(listener, new ArrayList<EMNotifierEvent.Event>(Arrays.asList(events)));
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners(EMNotifierEvent event) {
        List<EMEventListener> targets = new ArrayList<EMEventListener>();
        synchronized (listeners) {
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : listeners.entrySet()) {
                if (entry.getValue().contains(event.getEvent())) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (EMEventListener listener : targets) {
            listener.onEvent(event);
        }
    }

    /** Writes the logged-in user's conversations to the store. */
    synchronized void saveConversations() {
        if (currentUser == null) {
            return;
        }
        List<EMConversation> list;
        synchronized (conversations) {
            list = new ArrayList<EMConversation>(conversations.values());
        }
        writeStore(currentUser, list);
    }

    /** Adds a message to the store of a user who is not logged in here. */
    private synchronized void deliverToStore(String owner, String other, EMMessage message) {
        List<EMConversation> list = readStore(owner);
        EMConversation target = null;
        for (EMConversation conversation : list) {
            if (conversation.getUserName().equals(other)) {
                target = conversation;
            }
        }
        if (target == null) {
            target = new EMConversation(other);
            list.add(target);
        }
        if (!target.hasMessage(message.getMsgId())) {
            target.addMessage(message);
            writeStore(owner, list);
        }
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private File storeFile(String owner) {
        String name = owner.replaceAll("[^A-Za-z0-9_.-]", "_");
        return new File(new File(appContext.getFilesDir(), "easemob"), name + ".json");
    }

    // File format: {"conversations":[{"user":"<other>","messages":[<message>, ...]}, ...]}
    private List<EMConversation> readStore(String owner) {
        List<EMConversation> list = new ArrayList<EMConversation>();
        if (appContext == null) {
            return list;
        }
        File file = storeFile(owner);
        if (!file.exists()) {
            return list;
        }
        try {
            JSONObject json = new JSONObject(readFile(file));
            JSONArray array = json.optJSONArray("conversations");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                EMConversation conversation = new EMConversation(item.getString("user"));
                JSONArray messages = item.optJSONArray("messages");
                for (int j = 0; messages != null && j < messages.length(); j++) {
                    EMMessage message = EMMessage.fromJson(messages.getJSONObject(j));
                    if (message != null) {
                        conversation.addMessage(message);
                    }
                }
                list.add(conversation);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
        } catch (JSONException e) {
            Log.w(TAG, "bad store " + file, e);
        }
        return list;
    }

    private void writeStore(String owner, List<EMConversation> list) {
        if (appContext == null) {
            return;
        }
        File file = storeFile(owner);
        try {
            JSONArray array = new JSONArray();
            for (EMConversation conversation : list) {
                List<EMMessage> messages = conversation.getAllMessages();
                if (messages.isEmpty()) {
                    continue;
                }
                JSONArray jsonMessages = new JSONArray();
                for (EMMessage message : messages) {
                    jsonMessages.put(message.toJson());
                }
                JSONObject item = new JSONObject();
                item.put("user", conversation.getUserName());
                item.put("messages", jsonMessages);
                array.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("conversations", array);
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(json.toString().getBytes(UTF8));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                Log.w(TAG, "cannot replace " + file);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        } catch (JSONException e) {
            Log.w(TAG, "cannot write " + file, e);
        }
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF8);
        } finally {
            in.close();
        }
    }
}
