/*
 * A countdown that disables a text view and shows the remaining whole seconds on each tick. When
 * it finishes it re-enables the view, restores the label and notifies an optional listener.
 */
package fenlavo.stormcancer.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时按钮：倒计时中显示剩余秒数并不可点，结束后恢复文字
 */
public class CommonCountTimer extends CountDownTimer {

    private TextView textView;
    private String label;
    private onFinishListener listener;

    public interface onFinishListener {

        void onFinish();
    }

    public CommonCountTimer(long millisInFuture, long countDownInterval, TextView textView, String label) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.label = label;
    }

    public void setOnFinishListener(onFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Disabled on each tick, not in the constructor, so the view stays clickable until start()
        // delivers the first tick.
        textView.setEnabled(false);
        // Integer division rounds down, so 59999 ms shows as "59秒".
        textView.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(label);
        if (listener != null) {
            listener.onFinish();
        }
    }
}
