/*
 * Adds two watch records for uid 1 through the server's AddVideoRecord address, using
 * PlayerTest.get. It then opens the record screen and waits for the two-record header, with
 * today's date as the next shown text. Clicking adapter position 1 starts PlayActivity with the
 * second record's TagInfo, and that intent is opened until playback starts. The backend is reset
 * and players released first, as PlayerTest.setUp does.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.welsanor.view.gelingtv.PlayActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.WatchRecordActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.ConfigInfo;
import model.TagInfo;
import testing.App;

/** J27: the older watch-record screen lists the user's records by day; one opens PlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class WatchRecordTest {

    @Test
    public void listsRecordsByDayAndPlaysOne() throws Exception {
        App.backend();
        GSYVideoPlayer.releaseAllVideos();
        App.login();
        PlayerTest.get(ConfigInfo.AddVideoRecord + "&uid=1&videoid=110101");
        PlayerTest.get(ConfigInfo.AddVideoRecord + "&uid=1&videoid=110102");

        WatchRecordActivity activity = App.launch(WatchRecordActivity.class, null);
        App.waitUntil(() -> App.texts(activity).contains("共2条记录"));
        List<String> texts = App.texts(activity);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Both records were added just now, so the text laid out right after the header is today's
        // date in yyyy-MM-dd form.
        assertEquals(today, texts.get(texts.indexOf("共2条记录") + 1));

        RecyclerView list = activity.findViewById(R.id.watch_record);
        // The two same-day records give three adapter items, and item 1 is the record for 110102.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = PlayerTest.started();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        TagInfo info = (TagInfo) intent.getSerializableExtra("tagInfo");
        assertEquals("110102", info.id);

        App.open(intent);
        App.waitUntil(PlayerTest::playing);
    }
}
