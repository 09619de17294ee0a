/*
 * Shows two availability pages, today and tomorrow, in a ViewPager linked to tabs and using a
 * scaling page transition. The adapter creates each AvailabilityFragment on first request and
 * caches it. A refresh broadcast received while the activity is resumed replaces the adapter,
 * which drops that cache, so both pages are created again from the current date. Any options-menu
 * item opens the roadmap, and touches on the activity run a long-press timer.
 */
package com.pelterix.hyprapro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseDrawerActivity;
import app.reservation.AvailabilityFragment;

import com.google.android.material.tabs.TabLayout;
import com.pelterix.hyprapro.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AvailabilityActivity extends BaseDrawerActivity 
	implements AvailabilityFragment.OnFragmentInteractionListener {
	
	ViewPager viewPager;
	DayPagerAdapter pagerAdapter;
	
	public class DayPagerAdapter extends FragmentStatePagerAdapter {	
		/**
		 * Exactly two pages: position 0 is today and position 1 is tomorrow, matching the title
		 * order.
		 */
		final int pageCount = 2;
		final String[] titles = new String[pageCount]; 
		
		AvailabilityFragment fragments[] = new AvailabilityFragment[pageCount];
		
		public DayPagerAdapter(FragmentManager fm) {
			super(fm);
			
			Resources res = getResources();
			Locale loc = Locale.getDefault(); 
			// Titles are upper-cased with the default locale, so the tab text follows the device
			// language rules.
			titles[0] = res.getString(R.string.title_availability_today).toUpperCase(loc);	
			titles[1] = res.getString(R.string.title_availability_tomorrow).toUpperCase(loc);			
		}

		@Override
		public int getCount() {
			return pageCount;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is built once per adapter, and later calls for the same position
			// return the cached instance. The date is taken at first request: tomorrow adds one
			// calendar day and passes false as the current flag.
			if (fragments[position] == null) {				
				Calendar c = Calendar.getInstance();
				boolean current = true;
				if (position > 0) {
					// tomorrow
					c.add(Calendar.DAY_OF_YEAR, 1);
					current = false;
				}
				Date date = c.getTime();
				fragments[position] = AvailabilityFragment.newInstance(date,  current);
			}
			return fragments[position];
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_availability);
        super.setupNavigationDrawer();
        super.refreshStatusInfo();
        
        pagerAdapter = new DayPagerAdapter(getSupportFragmentManager());                
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
		viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View v, float position) {
				// Pages shrink as they move off center. Position 0 gives 1 and scale 1.0, ±1 gives
				// 0 and scale 0.5, and ±0.5 gives 0.5 and scale 0.75.
				final float normalizedposition = Math.abs(Math.abs(position) - 1);
				float scale = normalizedposition / 2 + 0.5f;
				v.setScaleX(scale);
				v.setScaleY(scale);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from getPageTitle, so they follow the titles array.
        tabLayout.setupWithViewPager(viewPager);
        
        // retrieve selected index, if any
        Bundle b = getIntent().getExtras();
		if (b != null) {
			// getInt returns 0 when the key is absent, so today's page is shown unless another
			// index is passed.
			int i = b.getInt("pager_index");
			viewPager.setCurrentItem(i);
		}
        
	}

	RefreshReceiver refreshReceiver = null;
	
	public class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("hp.action.availability_refresh")) {
				// A new adapter starts with an empty fragment cache, so both pages are built again
				// with dates taken from the current time.
				pagerAdapter = new DayPagerAdapter(getSupportFragmentManager());
		        viewPager.setAdapter(pagerAdapter);
			}			
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so at most one receiver is registered, and only while the activity
		// is resumed.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}	
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		refreshReceiver = new RefreshReceiver();
		// register for refreshing the pages
		IntentFilter intf = new IntentFilter("hp.action.availability_refresh");
		// RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within this app.
		androidx.core.content.ContextCompat.registerReceiver(this, refreshReceiver, intf, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	private void openRoadmap() {
		Intent intent = new Intent(getApplicationContext(),
				RoadmapActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP together with the finish call below removes this screen from the
		// back stack on the way to the roadmap.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		openRoadmap();
		return true;
	}

	@Override
	protected int getHiddenMenuItemId() {
		return R.id.nav_availability;
	}

	// to handle long-press cases
	public static int longPressDelay = 500;
	final Handler handler = new Handler();
	Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), "long pressed", Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			
		// ACTION_DOWN schedules the runnable after longPressDelay milliseconds (500). A MOVE or UP
		// before then cancels it. Returning true consumes every touch event that reaches the
		// activity.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			handler.postDelayed(longPressRunnable, longPressDelay);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPressRunnable);
			break;
		default:
			break;
		}
		return true;
	}

}
