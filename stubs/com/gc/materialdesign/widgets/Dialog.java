// Stand-in for the MaterialDesign library's dialog (navasmdc, not served here): a plain
// android.app.Dialog built in code with a title, a message, an accept and an optional cancel button.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

    private final Button buttonAccept;
    private final Button buttonCancel;
    private View.OnClickListener onAcceptButtonClickListener;
    private View.OnClickListener onCancelButtonClickListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);

        buttonCancel = new Button(context);
        buttonCancel.setVisibility(View.GONE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelButtonClickListener != null) {
                    onCancelButtonClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(buttonCancel);

        buttonAccept = new Button(context);
        buttonAccept.setText("OK");
        // In the library, the accept click always dismisses the dialog before it calls the
        // listener; here, a listener that is set replaces the dismiss.
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener decides whether the dialog closes (the callers dismiss it themselves);
                // without one the click just closes it.
                if (onAcceptButtonClickListener != null) {
                    onAcceptButtonClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(buttonAccept);

        root.addView(buttons);
        setContentView(root);
    }

    public void addCancelButton(String text) {
        buttonCancel.setText(text);
        buttonCancel.setVisibility(View.VISIBLE);
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        onAcceptButtonClickListener = listener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        onCancelButtonClickListener = listener;
    }

    /**
     * The library returns its own ButtonFlat view here, while this stub returns a plain
     * android.widget.Button.
     */
    public Button getButtonAccept() {
        return buttonAccept;
    }
}
