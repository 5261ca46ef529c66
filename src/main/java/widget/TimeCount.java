package widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;

/**
 * The "get code" button's countdown: disabled with the seconds left while running, then its own
 * text again.
 */
public class TimeCount extends CountDownTimer {

    private final TextView button;
    private final CharSequence text;

    public TimeCount(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setText(button.getContext().getString(R.string.time_count_retry, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
