/*
 * Shows a swipeable series of guidance cards for one parent id taken from the launching intent,
 * loaded from the database and ordered by index. onCreate reads the id and title extras, then
 * displayPager loads the list into _guidances, which the inner adapter and the page listener both
 * read. A counter in the custom action bar shows the current page as position over total. The
 * adapter keeps pages removed by the pager and reuses them before inflating new ones, and each
 * page's "next advice" area moves forward or wraps back to the first card.
 */
package com.valtalia.mobile.drjob.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.model.Guidance;

import java.util.ArrayList;
import java.util.List;

public class CoachMeActivity extends SherlockActivity {

    private static final String TAG = "CoachMeActivity";

    private String _title;

    private ViewPager _viewPager;
    private List<Guidance> _guidances;
    private TextView _coachmeStickerIdTextView;

    /**
     * Method called when activity first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_me);

        // Configuring action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View cView = getLayoutInflater().inflate(R.layout.actionbar_coachme, null);
        actionBar.setCustomView(cView);

        // Falls back to 0 when the extra is absent; the int is widened to long when passed on to
        // displayPager and getAll.
        int guidancesId = getIntent().getIntExtra("GUIDANCES_ID", 0);
        // May be null if the extra is missing; this one title is shown on every page.
        _title = getIntent().getStringExtra("GUIDANCES_TITLE");
        Log.i(TAG, "Selected guidances: " + guidancesId);

        _coachmeStickerIdTextView = (TextView) cView.findViewById(R.id.coachmeStickerIdTextView);

        displayPager(guidancesId);
    }

    /**
     * Selects Guidance rows whose ZPARENT equals parentId, sorted by ZIDX, and returns an empty
     * list when none match.
     */
    public static List<Guidance> getAll(Context context, long parentId) {
        Log.i(TAG, "ParentId: " + parentId);
        return new Select().from(Guidance.class).where("ZPARENT = ?", parentId).orderBy("ZIDX").execute();
    }

    private void displayPager(long guidancesId) {
        _guidances = getAll(this, guidancesId);
        // The counter starts at the first page, so for 5 guidances it reads "1/5"; with none it
        // reads "1/0" and the adapter reports zero pages.
        _coachmeStickerIdTextView.setText("1/" + _guidances.size());
        CoachMePagerAdapter adapter = new CoachMePagerAdapter(this);

        _viewPager = (ViewPager) findViewById(R.id.coachMeViewPager);
        _viewPager.setAdapter(adapter);
        _viewPager.setCurrentItem(0);
        _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int index) {
                // index is zero-based, so selecting index 2 of 5 pages shows "3/5".
                _coachmeStickerIdTextView.setText((index + 1) + "/" + _guidances.size());
            }
        });
    }

    private class CoachMePagerAdapter extends PagerAdapter {

        /**
         * Pages detached in destroyItem are added here and taken back out by retreiveView, so the
         * list grows and shrinks as the pager drops and creates pages.
         */
        private List<View> _pageViewRecylcer;
        private Context _context;

        public CoachMePagerAdapter(Activity context) {
            _context = context;
            _pageViewRecylcer = new ArrayList<View>();
        }

        @Override
        public int getCount() {
            return _guidances.size();
        }

        /**
         * Reuses the first recycled page if any, otherwise inflates one and tags it with a new
         * PageViewHolder, so every returned view carries the holder that instantiateItem casts
         * from its tag.
         */
        private View retreiveView() {
            View view;
            if (_pageViewRecylcer.size() > 0) {
                view = _pageViewRecylcer.get(0);
                _pageViewRecylcer.remove(view);
            } else {
                view = LayoutInflater.from(_context).inflate(R.layout.coachme_pager_view, null, false);
                PageViewHolder viewHolder = new PageViewHolder(view);
                view.setTag(viewHolder);
            }

            return view;
        }

        private void releaseView(View view) {
            _pageViewRecylcer.add(view);
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            Log.i(TAG, "Instanciate view for pos: " + position);
            Guidance guidance = _guidances.get(position);

            View view = this.retreiveView();
            PageViewHolder holder = (PageViewHolder) view.getTag();

            // The position is stored on the view and read back at click time, because a recycled
            // page is rebound to a different position.
            holder.nextAdviceWrapperView.setTag(position);
            holder.nextAdviceWrapperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();

                    // The last page wraps around: with 4 guidances, a click on position 3 goes to
                    // 0, and any other position goes to the next one.
                    if (position == _guidances.size() - 1) {
                        _viewPager.setCurrentItem(0, true);
                    } else {
                        _viewPager.setCurrentItem(position + 1, true);
                    }
                }
            });

            // Recycled pages keep the visibility and image from their previous position, so both
            // branches set all three text views and the background explicitly.
            if (position < _guidances.size() - 1) {
                Guidance nextGuidance = _guidances.get(position + 1);
                holder.nextAdviceContentTextView.setText(nextGuidance.getText());

                holder.nextAdviceTitleTextView.setVisibility(View.VISIBLE);
                holder.nextAdviceContentTextView.setVisibility(View.VISIBLE);
                holder.returnFirstTextView.setVisibility(View.GONE);

                holder.pagerImageView.setImageResource(R.drawable.antiseches_bkg_fiche_full);
            } else {
                holder.returnFirstTextView.setVisibility(View.VISIBLE);
                holder.nextAdviceTitleTextView.setVisibility(View.GONE);
                holder.nextAdviceContentTextView.setVisibility(View.GONE);

                holder.pagerImageView.setImageResource(R.drawable.antiseches_bkg_fiche_full_last);
            }

            // Both forms of the HTML break tag become line breaks, since the text is set as plain
            // text rather than parsed as HTML.
            String htmlText = guidance.getText().replace("</br>", "\r\n").replace("<br />", "\r\n");
            holder.contentTextView.setText(htmlText);
            holder.titleTextView.setText(_title);

            ((ViewPager) collection).addView(view);

            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
            // The page is detached from the pager first, then kept for reuse by a later
            // instantiateItem.
            this.releaseView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a plain identity check
            // matches them.
            return view == object;
        }



        /**
         * Looks up each page's child views once when the page is inflated, so reused pages skip
         * the findViewById calls.
         */
        class PageViewHolder {

            TextView titleTextView;
            TextView contentTextView;
            TextView nextAdviceTitleTextView;
            TextView returnFirstTextView;
            TextView nextAdviceContentTextView;
            RelativeLayout nextAdviceWrapperView;
            ImageView pagerImageView;

            PageViewHolder(View view) {
                titleTextView = (TextView) view.findViewById(R.id.titleTextView);
                contentTextView = (TextView) view.findViewById(R.id.contentTextView);
                nextAdviceContentTextView = (TextView) view.findViewById(R.id.nextAdviceContentTextView);
                nextAdviceTitleTextView =  (TextView) view.findViewById(R.id.nextAdviceTitleTextView);
                returnFirstTextView  = (TextView) view.findViewById(R.id.returnFirstAdviceTitleTextView);
                pagerImageView = (ImageView) view.findViewById(R.id.pagerImageView);
                nextAdviceWrapperView = (RelativeLayout) view.findViewById(R.id.nextAdviceWrapperView);
            }

        }
    }
}
