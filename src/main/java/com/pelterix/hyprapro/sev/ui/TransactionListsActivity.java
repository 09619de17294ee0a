/*
 * Hosts three tabs of invoice lists in a ViewPager with a tab strip, using the muid, puid, tmode
 * and modImpr extras of the launching intent. It is the click handler for the fragments' add and
 * close buttons and the ResultListener for their rows. Tapping a row opens InvoiceActivity for
 * that record. The listener is set both on the fragments from the pager adapter and on any list
 * fragment attached later through onAttachFragment.
 */
package com.pelterix.hyprapro.sev.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.ResultListener;

import com.google.android.material.tabs.TabLayout;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.hyprapro.R;

public class TransactionListsActivity extends SevSessionActivity implements ResultListener, View.OnClickListener {
    private String modImpr;
    private String tmode;
    private String puid;
    private String muid;
    private ViewPager viewPager;
    private TransactionPagerAdapter pagerAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // The add button only maps the current tab's mode code to a label and shows it in
                // a toast. For example, tab 0 is "mrf", which gives "Add clicked... Recu de
                // fermeture".
                int currentItem = viewPager.getCurrentItem();
                String modImpr = pagerAdapter.titles[currentItem];
                String message = "";
                switch (modImpr) {
                    case "mad":
                        message = "Addition";
                        break;
                    case "mre":
                        message = "Remboursement";
                        break;
                    case "mrf":
                        message = "Recu de fermeture";
                        break;
                }
                message = "Add clicked... " + message;
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_close:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onComplete(Object src) {
        // src is the InvoiceRecord passed from the row click. The print mode passed on is the
        // intent's modImpr, not the current tab's code.
        InvoiceRecord record = (InvoiceRecord) src;
        InvoiceActivity.launch(this,
                record.transactionType,
                modImpr,
                null,
                record.type,
                record.paymentStatus);
    }

    @Override
    public void onProgress(int status, Object src) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_lists);
        super.setupToolbarWithIcon(null);

        Intent intent = getIntent();
        if (intent != null) {
            // With no intent all four values stay null and are passed on as such.
            this.modImpr = intent.getStringExtra("modImpr");
            this.muid = intent.getStringExtra("muid");
            this.puid = intent.getStringExtra("puid");
            this.tmode = intent.getStringExtra("tmode");
        }
        viewPager = findViewById(R.id.pager);
        // Sets the tab order and each tab's mode code: index 0 is "mrf", 1 "mad", 2 "mre".
        String[] titles = new String[]{"mrf", "mad", "mre"};
        pagerAdapter = new TransactionPagerAdapter(getSupportFragmentManager(), titles, muid, puid, tmode, getResources());
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TransactionListFragment fragment = (TransactionListFragment) pagerAdapter.getItem(i);
            fragment.setListener(this);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new PageTransformer());
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments attached by the system, as on recreation, get this activity as their row
        // listener as well.
        if (fragment instanceof TransactionListFragment) {
            ((TransactionListFragment) fragment).setListener(this);
        }
    }

    /**
     * Fades, shrinks and turns pages by their offset from the center. At position 0, alpha is 1,
     * scale 1 and rotation 0. At 0.5, alpha is 0.5, scale 0.75 and rotation -15. At ±1, alpha is 0
     * and scale 0.5. Since alpha is ||p|-1|, a page at position 2 is fully opaque again.
     */
    private class PageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            float alpha = Math.abs(Math.abs(position) - 1.0f);
            page.setAlpha(alpha);
            float scale = alpha / 2 + 0.5f;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(position * -30.0f);
        }
    }
}
