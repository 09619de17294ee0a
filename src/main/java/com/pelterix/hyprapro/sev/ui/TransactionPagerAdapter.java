/*
 * Backs a pager whose pages are given by an array of codes. "mrf", "mad" and "mre" each map to a
 * title string and a TransactionListFragment factory. All pages share the same member, parent and
 * mode values. The page count is the array length, and only the visible page's fragment is
 * resumed.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelterix.hyprapro.R;

public class TransactionPagerAdapter extends FragmentPagerAdapter {
	String memberUid;
	String parentUid;
	String transactionMode;

	/**
	 * Used only to resolve the page titles.
	 */
	Resources resources;
	
	String[] titles;
	
	public TransactionPagerAdapter(FragmentManager fm, String[] titles,
								   String memberUid,
								   String parentUid,
								   String transactionMode,
								   Resources resources) {
		// With this behaviour, pages that are not visible are held below the resumed state.
		super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.titles = titles;
		this.memberUid = memberUid;
		this.parentUid = parentUid;
		this.transactionMode = transactionMode;
		this.resources = resources;
	}
	
	 @Override
     public int getCount() {
		 // A null titles array gives zero pages.
		 return titles!=null?titles.length:0;
	 }
	 
	 @Override
	 public CharSequence getPageTitle(int position) {
		 // A code outside the three known ones gets the title "?".
		 switch(titles[position]) {
         	case "mrf":
         		return resources.getString(R.string.sev_title_recu_fermeture);
         	case "mad":
         		return resources.getString(R.string.sev_title_addition);
         	case "mre":
         		return resources.getString(R.string.sev_title_refund);
         }
		 return "?";
	 }
	 
	 @Override
     public Fragment getItem(int position) {
		 // A position past the end, or an unknown code, yields null instead of a fragment.
		 if(position >= titles.length)
			 return null;
		 
		 switch(titles[position]) {
         	case "mrf":
         		return TransactionListFragment.newReceiptInstance(this.memberUid, this.parentUid, this.transactionMode);
         	case "mad":
         		return TransactionListFragment.newMadInstance(this.memberUid, this.parentUid, this.transactionMode);
         	case "mre":
         		return TransactionListFragment.newRefundInstance(this.memberUid, this.parentUid, this.transactionMode);
         }
		 return null;
	 }

}
