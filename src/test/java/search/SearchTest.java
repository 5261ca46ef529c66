/*
 * Tests for the search screen and the rules it rests on. The key helper finds an on-screen
 * keyboard button by the letter's index in ConfigInfo.character; press clicks letters one at a
 * time and waits for each search's loading dialog to close. results reads only the course names of
 * rows currently laid out, and count reads the result-count text. The tests cover searching from
 * home by pinyin initials, deleting and clearing, and replies that come in late. They also cover
 * ChinaInitial on its own, and that a one-letter search lists names starting with that letter
 * first and lets D-pad moves cross between keyboard, box and results.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welsanor.view.gelingtv.CourseDetailActivity;
import com.welsanor.view.gelingtv.MainActivity;
import com.welsanor.view.gelingtv.R;
import com.welsanor.view.gelingtv.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import config.ConfigInfo;
import testing.App;
import utils.ChinaInitial;

/** J18 search, and the rules it rests on (pinyin initials, one-letter ordering, keyboard moves). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The keyboard's adapter follows ConfigInfo.character, so the matching index is the button's
     * adapter position. A letter not on the keyboard fails with an AssertionError naming it.
     */
    private static View key(SearchActivity s, String text) {
        RecyclerView keyboard = s.findViewById(R.id.my_keyboard);
        for (int i = 0; i < ConfigInfo.character.length; i++) {
            if (ConfigInfo.character[i].equals(text)) {
                return keyboard.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(text);
    }

    private static void press(SearchActivity s, String keys) {
        for (char c : keys.toCharArray()) {
            key(s, String.valueOf(c)).performClick();
            // Each key starts its own search: let it answer before the next key, as a viewer would.
            App.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Only laid-out children are read, so rows scrolled out of view are left out.
     */
    private static List<String> results(SearchActivity s) {
        RecyclerView list = s.findViewById(R.id.searchHotRecyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.course_name)).getText().toString());
        }
        return names;
    }

    private static String count(SearchActivity s) {
        return ((TextView) s.findViewById(R.id.search_history)).getText().toString();
    }

    @Test
    public void searchFromHomeByInitials() {
        App.backend();
        MainActivity home = App.launch(MainActivity.class, null);
        // The home search button starts SearchActivity, which follow opens.
        home.findViewById(R.id.search).performClick();
        SearchActivity s = (SearchActivity) App.follow();

        RecyclerView hot = s.findViewById(R.id.searchHot);
        // Hot courses load from the server, and the start layout shows until a search is typed.
        App.waitUntil(() -> hot.getChildCount() > 0);
        assertTrue(s.findViewById(R.id.search_start_layout).isShown());

        // Initials SZ match 三字经; the box echoes the typed letters, and the count text equals the
        // number of laid-out rows.
        press(s, "SZ");
        App.waitUntil(() -> results(s).contains("三字经"));
        assertEquals("SZ", ((EditText) s.findViewById(R.id.search_text)).getText().toString());
        assertEquals("共搜索到" + results(s).size() + "个结果", count(s));

        // Delete drops the last letter and searches again, so the test waits for the count text to
        // change.
        String before = count(s);
        s.findViewById(R.id.delete).performClick();
        App.waitUntil(() -> !count(s).equals(before));
        assertEquals("S", ((EditText) s.findViewById(R.id.search_text)).getText().toString());
        // Empty clears the box, shows the start layout again and resets the count to 0.
        s.findViewById(R.id.empty).performClick();
        App.idle();
        assertEquals("", ((EditText) s.findViewById(R.id.search_text)).getText().toString());
        assertTrue(s.findViewById(R.id.search_start_layout).isShown());
        assertEquals("共搜索到0个结果", count(s));

        // No course matches QQQ: a toast appears and the count stays 0.
        press(s, "QQQ");
        App.waitUntil(() -> ShadowToast.showedToast("暂无数据"));
        assertEquals("共搜索到0个结果", count(s));

        s.findViewById(R.id.empty).performClick();
        press(s, "SZJ");
        App.waitUntil(() -> results(s).contains("三字经"));
        ((RecyclerView) s.findViewById(R.id.searchHotRecyclerView)).getChildAt(0).performClick();
        // The click starts the detail screen at once, so no wait is needed; the first SZJ row is
        // course 1101.
        Intent detail = App.nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1101", detail.getStringExtra("courseId"));

        hot.getChildAt(0).performClick();
        detail = App.nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void lateRepliesChangeNeitherTheShownRowsNorAClearedBox() {
        App.backend();
        SearchActivity s = App.launch(SearchActivity.class, null);
        press(s, "S");
        App.waitUntil(() -> results(s).size() > 2);
        RecyclerView list = s.findViewById(R.id.searchHotRecyclerView);

        // The viewer types Z, backs out of the loading dialog and opens the last shown row just as
        // the reply for "SZ" (two courses) comes in: the row opens what it shows.
        key(s, "Z").performClick();
        // Back dismisses the loading dialog for "SZ" while its search is still outstanding.
        ShadowDialog.getLatestDialog().onBackPressed();
        // The looper is not run, so the "SZ" reply is queued but not handled and the rows still
        // show the results for "S".
        sleep();
        String shown = results(s).get(list.getChildCount() - 1);
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(shown, App.nextStarted().getStringExtra("title"));
        // Once the looper runs, the rows become the two SZ courses.
        App.waitUntil(() -> results(s).equals(Arrays.asList("三字经", "认识数字")));

        // Delete asks again for "S"; the viewer clears the box before that reply comes in.
        s.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        // Empty is clicked while the repeated "S" search is still outstanding; settle then lets
        // that late reply run.
        s.findViewById(R.id.empty).performClick();
        App.settle();
        assertTrue(s.findViewById(R.id.search_start_layout).isShown());
        assertEquals("共搜索到0个结果", count(s));
    }

    /** Waits without running the screen, so a worker's reply arrives but is not yet handled. */
    private static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void initialsOfChineseTextKeepOtherCharacters() {
        // true gives upper-case initials, false lower-case; other characters such as Y2 are kept,
        // with letters following the chosen case.
        assertEquals("SZJ", ChinaInitial.getPYIndexStr("三字经", true));
        assertEquals("ety2", ChinaInitial.getPYIndexStr("儿童Y2", false));
    }

    @Test
    public void oneLetterPutsNamesStartingWithItFirstAndKeysMoveFocus() {
        App.backend();
        SearchActivity s = App.launch(SearchActivity.class, null);
        press(s, "S");
        App.waitUntil(() -> !results(s).isEmpty());
        List<String> names = results(s);
        // others turns true at the first name not starting with S; any S name after that fails, so
        // S names form a leading block.
        boolean others = false;
        for (String name : names) {
            boolean first = ChinaInitial.getPYIndexStr(name.substring(0, 1), true).equals("S");
            assertFalse(name, first && others);
            others |= !first;
        }
        // The block must also be non-empty: the first row starts with S.
        assertTrue(ChinaInitial.getPYIndexStr(names.get(0).substring(0, 1), true).equals("S"));

        // Up from the C button moves focus to the search box.
        key(s, "C").requestFocus();
        App.key(s, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(R.id.search_text, s.getCurrentFocus().getId());
        // Right from the keyboard's last column goes to the first result, from any row.
        key(s, "L").requestFocus();
        App.key(s, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, ((RecyclerView) s.findViewById(R.id.searchHotRecyclerView)).getChildAdapterPosition(s.getCurrentFocus()));
    }
}
