package com.valtalia.mobile.drjob.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.adapters.CheckListListViewAdapter;
import com.valtalia.mobile.drjob.model.Check;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

/**
 * Lists every Check row ordered by ZIDX. A row swiped sideways by more than half the list width is
 * removed from _entries, and the "all checked" layout appears once none are left. The tip view
 * slides in on each resume and slides back out 5 s later.
 */
public class CheckListActivity extends SherlockActivity {

    protected static final String TAG = "CheckListActivity";
    protected ListView _listView;

    private float _tipViewHeight;
    private LinearLayout _allCheckedView;
    private RelativeLayout _tipView;
    private CheckListListViewAdapter _checkListViewAdapter;
    private List<Check> _entries;

    /**
     * Method called when activity first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);

        // Configuring action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View cView = getLayoutInflater().inflate(R.layout.actionbar_checklist, null);
        actionBar.setCustomView(cView);

        // Setting event for "re-init" button.
        Button reInitButton = (Button) cView.findViewById(R.id.action_bar_right_btn);
        // Reloads all entries from the database. This undoes every swipe removal, because those
        // removals only touch _entries in this class.
        reInitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialize();
            }
        });

        // We retrieve checklistLayout
        _allCheckedView = (LinearLayout) findViewById(R.id.check_list_allchecked);
        _listView = (ListView) findViewById(android.R.id.list);

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume registers a new listener, so every resume replays the slide-in and schedules
        // another slide-out.
        _tipView = (RelativeLayout) findViewById(R.id.tipView);

        // notification box initialization
        // given RelativeLayout is global, we have to wait until it has some dimensions
        //						    + a called is attached to ViewTreeObserver.OnGlobalLayoutListener
        ViewTreeObserver tipViewVto = _tipView.getViewTreeObserver();
        tipViewVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the animation runs once per resume and not on
                // every later layout pass.
                _tipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Read inside the layout callback because the measured height is still 0 before
                // the first layout pass.
                _tipViewHeight = _tipView.getMeasuredHeight();

                // A zero-duration move pushes the tip down by its own height, then it slides up to
                // 0 over 1300 ms.
                ObjectAnimator moveDown = ObjectAnimator.ofFloat(_tipView, "translationY", _tipViewHeight);
                moveDown.setDuration(0).start();

                ObjectAnimator moveUp = ObjectAnimator.ofFloat(_tipView, "translationY", 0.0f);
                moveUp.setDuration(1300).start();

                // The slide-out runs 5000 ms later. handleMessage ignores the message code.
                _animHandler.sendEmptyMessageDelayed(1, 5000);
            }
        });
    }

    /**
     * Initialize the list view.
     */
    private void initialize() {
        // Get all entries.
        _entries = CheckListActivity.getAll();

        // Attach the adapter to the List View.
        _checkListViewAdapter = new CheckListListViewAdapter(this, _entries, _gestureListener);
        _listView.setAdapter(_checkListViewAdapter);

        // We hide the "all checked" layout.
        _allCheckedView.setVisibility(View.GONE);
    }

    /**
     * Static method to retrieve all the entries from the given data model, ordered by index.
     *
     * @return List<Check>
     */
    public static List<Check> getAll() {
        return new Select().from(Check.class).orderBy("ZIDX ASC").execute();
    }

    /**
     * Same effect as the re-init button.
     */
    public void onClickUnDoute(View v) {
        this.initialize();
    }

    /*****************************************************************************
     *                                                                           *
     * Animation Event handler, and associated management.                       *
     *                                                                           *
     *****************************************************************************/
    private final transient Handler _animHandler = new Handler() {
        // Always slides the tip down by the height stored at layout time, whatever the message.
        @Override
        public void handleMessage(Message msg) {
            // Move view down
            ObjectAnimator moveDown = ObjectAnimator.ofFloat(_tipView, "translationY", _tipViewHeight);
            moveDown.setDuration(1300).start();
        }
    };

    /**
     * One listener is shared by all rows, so its fields describe only the gesture in progress.
     */
    View.OnTouchListener _gestureListener = new View.OnTouchListener() {

        private CheckListListViewAdapter.ViewHolder viewHolder;
        private int deltaX = 0;
        private int deltaY = 0;

        private int initialx = 0;
        private int initialy = 0;
        private int currentx = 0;
        private int currenty = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumeEvent = false;
            // The view's tag must be a CheckListListViewAdapter.ViewHolder, or the cast throws.
            viewHolder = (CheckListListViewAdapter.ViewHolder) v.getTag();

            if(event.getAction()== MotionEvent.ACTION_DOWN){
                // deltaY is reset to 0 here, so the DOWN event is consumed below and the rest of
                // the gesture reaches this listener.
                deltaX = 0;
                deltaY = 0;

                initialx = (int) event.getX();
                initialy = (int) event.getY();
                currentx = (int) event.getX();
                currenty = (int) event.getY();
            }

            if(event.getAction()== MotionEvent.ACTION_MOVE){
                currentx = (int) event.getX();
                currenty = (int) event.getY();

                deltaX = currentx - initialx;
                deltaY = currenty - initialy;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.swipingViewLayout.getLayoutParams();

                // A swipe needs at least 20 px of horizontal travel, no less than the vertical
                // travel. For example, dx 30 with dy 25 swipes; dx 15 does not.
                if (Math.abs(deltaX) >= 20 && Math.abs(deltaX) >= Math.abs(deltaY)) {
                    if (deltaX > 0) {
                       lp.setMargins(deltaX, 0, 0, 0);
                    } else {
                        // The right margin mirrors a negative left margin so the row keeps its
                        // width. dx -40 gives margins (-40, 0, 40, 0).
                        lp.setMargins(deltaX, 0, -deltaX, 0);
                    }

                    // Progress as a fraction of list width: 240 px on a 480 px list gives 0.5, and
                    // left swipes are negative.
                    viewHolder.animateOnMove((float) deltaX / _listView.getWidth(), 0);

                    viewHolder.swipingViewLayout.setLayoutParams(lp);
                    // Need this to prevent Scrolling off
                    _listView.requestDisallowInterceptTouchEvent(true);
                    // Cancel the list view's own handling so the gesture is not taken as a scroll
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // Keeps the pointer index bits of the original action on the cancel event.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex()<<MotionEvent.ACTION_POINTER_INDEX_SHIFT) );
                    _listView.onTouchEvent(cancelEvent);

                    consumeEvent = true;
                } else {
                    Log.d(TAG, "SCROLL IN Y");
                }
            } else {
                if( ( event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL) ) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.swipingViewLayout.getLayoutParams();

                    // Check if we need to delete the entry.
                    if (Math.abs(deltaX) > _listView.getWidth() / 2) {
                        Log.i(TAG, "Need to delete index: " + viewHolder.index);
                        _entries.remove(viewHolder.index); // Delete the item from the list
                        _checkListViewAdapter.notifyDataSetChanged(); // Need to refresh the layout.

                        // We also need to check when there is no elements to display
                        // and display the "You are all set view".
                        if (_entries.size() == 0) {
                            _allCheckedView.setVisibility(View.VISIBLE);
                        }
                    }

                    // The row snaps back whether or not it was deleted. deltaY is left as is, so
                    // the return value below depends on the gesture's vertical travel.
                    viewHolder.animateOnMove(0, 0);
                    lp.setMargins(0,0,0,0);
                    viewHolder.swipingViewLayout.setLayoutParams(lp);

                    deltaX = 0;
                    initialx = 0;
                    currentx = 0;
                }

                // Outside of a move, keep the event only while there was no vertical movement.
                consumeEvent = Math.abs(deltaY) <= 0;
            }

            return consumeEvent;
        }

    };

}
