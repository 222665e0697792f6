package com.evvonor.byzxy;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evvonor.byzxy.httpUtil.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import queryservice.QueryServer;

/**
 * The README's start command (not part of the test run): starts the replacement query server,
 * points the app at it, opens MainActivity under Robolectric and prints what each page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Robolectric's clock starts in 1970: set it to this machine's, as a phone's would be.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        QueryServer server = new QueryServer();
        System.setProperty(Util.BASE, server.base());
        MainActivity activity = AppTest.open();
        // && binds tighter than ||, so the first toast also ends the wait, and a failure is
        // printed without waiting the full ten seconds.
        AppTest.waitFor(() -> ShadowToast.shownToastCount() > 0
                || !AppTest.text(activity, R.id.text_zodiac_name).isEmpty()
                && !AppTest.text(activity, R.id.text_constellation_name).isEmpty());
        // Taken before the switch; pages[1] is the birthday book, which is already made next to
        // page 0.
        Fragment[] pages = activity.getSupportFragmentManager().getFragments().toArray(new Fragment[0]);
        print("Page 0, birth eight", pages[0].getView());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        AppTest.waitFor(() -> ShadowToast.shownToastCount() > 0
                || !AppTest.text(activity, R.id.text_book_title).isEmpty());
        print("Page 1, birthday book", pages[1].getView());
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        server.stop();
    }

    private static void print(String title, View page) {
        System.out.println("==== " + title);
        printTexts(page);
    }

    private static void printTexts(View view) {
        // isShown leaves out text in hidden views, such as a panel set to GONE.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
