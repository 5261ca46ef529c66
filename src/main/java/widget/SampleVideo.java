package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.welsanor.view.gelingtv.R;

import java.util.List;

import model.SwitchVideoModel;

/**
 * The app's player view: the GSY player with a quality switch (mSwitchSize opens
 * definition_layout; picking a quality plays its URL from the same position), a thin progress bar
 * under the video, stepwise seeking by key and a listener told when a video plays to its end.
 */
public class SampleVideo extends StandardGSYVideoPlayer {

    /* One seek step of LEFT/RIGHT, in ms */
    private static final long SEEK_STEP = 10 * 1000;
    private static final int[] QUALITY_IDS = {R.id.high_definition, R.id.standard_definition, R.id.fluent};

    public TextView mSwitchSize;
    public RadioGroup definition_layout;
    private ProgressBar bottomProgressBar;
    private List<SwitchVideoModel> mUrlList;
    /* Index of the quality playing in mUrlList: high, standard, fluent; standard at first */
    private int mSourcePosition = 1;
    private c_interface.OnClickListener completion;

    public SampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sample_video_menu, this);
        mSwitchSize = (TextView) findViewById(R.id.switchSize);
        definition_layout = (RadioGroup) findViewById(R.id.definition_layout);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        bottomProgressBar.setMax(mProgressBar.getMax());
        mSwitchSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (definition_layout.getVisibility() == VISIBLE) {
                    definition_layout.setVisibility(GONE);
                } else {
                    definition_layout.setVisibility(VISIBLE);
                    findViewById(QUALITY_IDS[mSourcePosition]).requestFocus();
                }
            }
        });
        for (int i = 0; i < QUALITY_IDS.length; i++) {
            final int quality = i;
            findViewById(QUALITY_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchQuality(quality);
                }
            });
        }
    }

    public void setIsShowBottomViewProgressBar(boolean show) {
        bottomProgressBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIsmShowBottom(boolean show) {
        mBottomContainer.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /** Outside list mode the quality button shows at once; in list mode it comes with the menu. */
    public void setIsList(boolean isList) {
        mSwitchSize.setVisibility(isList ? GONE : VISIBLE);
    }

    public void setCompletion(c_interface.OnClickListener completion) {
        this.completion = completion;
    }

    public boolean setUp(List<SwitchVideoModel> urls, boolean cacheWithPlay, String title) {
        mUrlList = urls;
        showQuality();
        return setUp(urls.get(mSourcePosition).getUrl(), cacheWithPlay, title);
    }

    private void showQuality() {
        mSwitchSize.setText(mUrlList.get(mSourcePosition).getName());
        definition_layout.check(QUALITY_IDS[mSourcePosition]);
    }

    private void switchQuality(int quality) {
        definition_layout.setVisibility(GONE);
        if (mUrlList == null || quality == mSourcePosition) {
            return;
        }
        int position = getCurrentPositionWhenPlaying();
        mSourcePosition = quality;
        showQuality();
        setUp(mUrlList.get(quality).getUrl(), false, mTitle);
        startPlayLogic();
        seekTo(position);
    }

    /** Moves the pending seek target (or, with none, the play position) one step back. */
    public long goBack(long position) {
        long target = Math.max(0, (position > 0 ? position : getCurrentPositionWhenPlaying()) - SEEK_STEP);
        mProgressBar.setProgress((int) target);
        return target;
    }

    /** Moves the pending seek target (or, with none, the play position) one step on. */
    public long fastForward(long position) {
        long target = Math.min(mProgressBar.getMax(), (position > 0 ? position : getCurrentPositionWhenPlaying()) + SEEK_STEP);
        mProgressBar.setProgress((int) target);
        return target;
    }

    /** Seeks to the position (0: no pending seek) and plays on from there. */
    public void fastForwardSeeBar(long position) {
        if (position > 0) seekTo(position);
        onVideoResume();
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();
        bottomProgressBar.setProgress(getCurrentPositionWhenPlaying());
    }

    @Override
    protected void onAutoCompletion() {
        super.onAutoCompletion();
        if (completion != null) {
            completion.OnClick(this, mSourcePosition);
        }
    }
}
