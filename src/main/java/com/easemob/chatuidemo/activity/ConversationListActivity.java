/*
 * Shows a screen that only hosts an HXContactFragment in its container.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;

import com.quarora.R;
import com.quarora.ui.BaseActivity;

/**
 * 会话列表界面：承载 HXContactFragment
 */
public class ConversationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_conversation_list_layout);
        // On recreation the fragment manager restores the existing fragment, so adding only on a
        // fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.app_fl_conversation_container, new HXContactFragment())
                    .commit();
        }
    }
}
