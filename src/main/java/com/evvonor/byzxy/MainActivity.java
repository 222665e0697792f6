package com.evvonor.byzxy;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Start of the app: page 0 is the birth-eight reading, page 1 the birthday book. The adapter's
 * one-argument constructor keeps the setUserVisibleHint calls that the birthday book reloads on.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The page count and getItem must agree: positions are only 0 and 1.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the birthday book.
                return position == 0 ? new BirtheightFragment() : new BirthdayBookFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
