/*
 * Long-duration toast with a skinned background and text, shown at the top center, which can show
 * an optional icon beside its message. The activity's themer styles the view at construction and
 * sets the icon on each showMessage call, so the activity must have its themer ready before either
 * step.
 */
package com.welrevik.blotslib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

final class GameToast extends Toast {

    private ImageView iconView;
    private TextView messageView;
    private GameActivity activity;

    public GameToast(GameActivity activity, Context context) {
        super(context);
        this.activity = activity;
        final View view = LayoutInflater.from(context).inflate(R.layout.game_toast, null);
        this.activity.themer.showDrawable(view.findViewById(R.id.toast_background),
                "backToast");
        this.iconView = (ImageView) view.findViewById(R.id.toast_icon);
        this.messageView = (TextView) view.findViewById(R.id.toast_text);
        this.activity.themer.applyTextAttributes(messageView, "textToast");
        this.setDuration(Toast.LENGTH_LONG);
        // Places the toast at the top and horizontally centered, offset 80 pixels down.
        this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80);
        this.setView(view);
    }

    public final void showMessage(final String message, final String resourceId) {
        if (resourceId != null) {
            this.activity.themer.showDrawable(this.iconView, resourceId);
        }
        // With no resource id, the icon view is hidden, so an icon from an earlier call is not
        // shown with the new message.
        this.iconView.setVisibility(resourceId != null ? View.VISIBLE : View.GONE);
        this.messageView.setText(message);
        this.show();
    }
}
