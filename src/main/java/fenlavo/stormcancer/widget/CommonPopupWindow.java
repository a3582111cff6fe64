/*
 * A full-width popup shown at the bottom of the activity's window, built in code as a vertical
 * list of centered text items. Tapping an item dismisses the popup, then passes the item's
 * position, counted from 1, to the listener set through setClicklistener. It is made focusable and
 * given a background, which lets PopupWindow close on the back key.
 */
package fenlavo.stormcancer.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 底部弹出的选项菜单，选项从1开始编号
 */
public class CommonPopupWindow extends PopupWindow {

    private Activity activity;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        void doAction(int action);
    }

    public CommonPopupWindow(Activity activity, String[] items) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.length; i++) {
            // The position is 1-based, so for items {"A", "B"} the actions are 1 and 2.
            final int action = i + 1;
            TextView item = new TextView(activity);
            item.setText(items[i]);
            item.setTextSize(18);
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.CENTER);
            // The padding is in raw pixels, not dp.
            item.setPadding(0, 30, 0, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // With no listener set, a tap only closes the popup.
                    if (clickListenerInterface != null) {
                        clickListenerInterface.doAction(action);
                    }
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void show() {
        // The decor view serves only as the anchor that supplies the window token.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
