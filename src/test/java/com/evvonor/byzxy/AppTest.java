/*
 * Robolectric tests that open MainActivity and drive its pages through their views and dialogs,
 * with every request sent to a QueryServer on loopback. For each test, startServer starts a fresh
 * server and points Util.BASE at it, and stopServer undoes both, so the server is always up and
 * the property set before any activity is opened. Answers arrive on OkHttp threads and reach the
 * views only when the main looper runs. The tests therefore poll with waitFor, which runs that
 * looper, instead of checking right after a click. The helpers text, icon and pickDate read views
 * and pick dates in the same way for every test.
 */
package com.evvonor.byzxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.Contant;
import com.evvonor.byzxy.httpUtil.Util;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import queryservice.QueryServer;

/** The app's jobs, run through MainActivity against the replacement query server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    QueryServer server;

    @Before
    public void startServer() throws Exception {
        server = new QueryServer();
        // From here on, Util swaps the scheme and host of every request address for the server's
        // and keeps the path and query, so the app's queries reach the local server without
        // changing its addresses.
        System.setProperty(Util.BASE, server.base());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that a later test in the same JVM does not send its requests to this test's
        // closed port.
        System.clearProperty(Util.BASE);
    }

    @Test
    public void opensBothPagesAndTellsPageOneWhenItIsShown() {
        MainActivity activity = open();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Both pages exist at once because the pager also creates the page next to the current
        // one.
        assertEquals(2, fragments.size());
        assertTrue(fragments.get(0) instanceof BirtheightFragment);
        // Under the adapter's one-argument constructor the page that is not current gets
        // setUserVisibleHint(false), and it gets true once the pager moves to it; false skips the
        // scroll animation so the switch takes effect at once.
        assertFalse(fragments.get(1).getUserVisibleHint());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        assertTrue(fragments.get(1) instanceof BirthdayBookFragment);
        assertTrue(fragments.get(1).getUserVisibleHint());
    }

    @Test
    public void birthEightQueriesOnlyOnceDateAndTimeArePicked() throws Exception {
        MainActivity activity = open();
        // Built from the same values the app starts with, so the expectation holds on whatever day
        // the test runs.
        String today = Contant.YEAR + "年" + Contant.MONTH + "月" + Contant.DAY + "日";
        // The zodiac and constellation names come from the two answers sent at start, so once both
        // are filled every start-up answer on this page has been shown.
        assertTrue(waitFor(() -> !text(activity, R.id.text_zodiac_name).isEmpty()
                && !text(activity, R.id.text_constellation_name).isEmpty()));
        assertEquals(today, text(activity, R.id.text_nongliriqi));

        pickDate(activity, R.id.text_date, 2000, 1, 1);
        assertEquals("请再选择出生时间", ShadowToast.getTextOfLatestToast());
        // The sleep and looper run give a query that should not have been sent time to come back;
        // the date line still showing today proves none did.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today, text(activity, R.id.text_nongliriqi));

        activity.findViewById(R.id.text_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 0 on 2000-01-01 falls before the lunar new year, so the reading belongs to lunar
        // year 己卯. That is why the zodiac name is 卯兔 and why the hour pillar 壬子 comes last in the
        // eight.
        timePicker.updateTime(0, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> text(activity, R.id.text_zodiac_name).equals("卯兔")
                && text(activity, R.id.text_constellation_name).equals("摩羯座解读")));
        assertEquals("2000年1月1日", text(activity, R.id.text_nongliriqi));
        assertEquals("星期六", text(activity, R.id.text_week));
        assertEquals("冬月 廿五", text(activity, R.id.text_nongliriqi2));
        assertEquals("己卯 丙子 戊午", text(activity, R.id.text_ganzi));
        assertEquals("摩羯座", text(activity, R.id.text_astro));
        // Each pillar is followed by a space, so four pillars end with a trailing space.
        assertEquals("己卯 丙子 戊午 壬子 ", text(activity, R.id.text_eight));
        assertEquals("土木 火水 土火 水水 ", text(activity, R.id.text_five));
        // The five elements 土木 火水 土火 水水 hold 土, 木, 火 and 水 but no 金. Of the server's 金木水火土 only 金
        // is missing, so lose is 金.
        assertEquals("金", text(activity, R.id.text_lose));
        // The server's aq text holds a <br>; the page must show it as a line break.
        assertTrue(text(activity, R.id.text_zodiac_aq).contains("\n"));
        // The server walks the days of 2000 with the sign already held on 1999-12-31. It records
        // the day Capricorn begins again in December and the last day before it ends in January,
        // which gives 12月22日-1月19日.
        assertEquals("12月22日-1月19日", text(activity, R.id.text_constellation_range));
        assertEquals(R.drawable.icon_tu, icon(activity, R.id.zodiacIcon));
        assertEquals(R.drawable.icon_moxie, icon(activity, R.id.constellationIcon));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("---->")) {
            assertFalse(item.msg, item.msg.startsWith("http:"));
        }
    }

    @Test
    public void birthdayBookShowsTheSharedDateAndEachPickedDate() {
        MainActivity activity = open();
        assertTrue(waitFor(() -> !text(activity, R.id.text_book_title).isEmpty()));
        assertEquals(Contant.MONTH + "月" + Contant.DAY + "日", text(activity, R.id.text_book_birthday));
        String nature = text(activity, R.id.text_book_nature);
        // The server wraps the text in two <p> paragraphs; the page must drop the tags and keep a
        // line break between them.
        assertFalse(nature.contains("<p>") || nature.contains("</p>"));
        assertTrue(nature.contains("\n"));

        pickDate(activity, R.id.text_date, 2000, 1, 1);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        assertTrue(waitFor(() -> text(activity, R.id.text_book_birthday).equals("1月1日")));

        // Picking a date on page 1's own birthday field queries again with that date alone.
        pickDate(activity, R.id.text_book_birthday, 1990, 5, 20);
        assertTrue(waitFor(() -> text(activity, R.id.text_book_birthday).equals("5月20日")));
    }

    @Test
    public void failedQueriesHideThePanelAndTellTheUser() throws Exception {
        // A nonzero error_code: the server knows no query under this prefix.
        System.setProperty(Util.BASE, server.base() + "/none");
        MainActivity activity = open();
        // Every start-up query gets a nonzero error_code under the unknown prefix. The wait ends
        // at the number of toasts those failures give, and the part below waits for the same
        // number again.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_values).getVisibility());
        assertEquals("查询失败 请检查网络", ShadowToast.getTextOfLatestToast());

        // No answer at all.
        server.stop();
        MainActivity unanswered = open();
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 4));
        assertEquals(View.GONE, unanswered.findViewById(R.id.linearLayout_values).getVisibility());
        assertEquals("查询失败 请检查网络", ShadowToast.getTextOfLatestToast());

        // Failures that come once the user has left: dropped, with no crash.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty(Util.BASE, "http://127.0.0.1:" + silent.getLocalPort());
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Still four toasts, so failures that arrive after the activity is destroyed show nothing
        // and throw nothing.
        assertEquals(4, ShadowToast.shownToastCount());
    }

    static MainActivity open() {
        // setup takes the activity through create, start and resume, so the fragments are attached
        // and have sent their start-up queries on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, for ten seconds at most; says whether it held. */
    static boolean waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Runs whatever the OkHttp threads posted to the main looper since the last pass,
            // before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The pause lets the network threads work; an interrupt ends the wait as not held.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int icon(Activity activity, int id) {
        // Robolectric records the resource id a drawable was loaded from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the view with that id and picks the date in the dialog that it opens; month from 1. */
    static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so January, given as 1, becomes 0.
        datePicker.updateDate(year, month - 1, day);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so that whatever the pick starts, a toast or a query, has happened
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
