/*
 * Shows a list of Check items: each row has the check's index, title, comment and an icon, drawn
 * over alternating background colours. The icon is found among the app's drawables by the file
 * name in the picto URL. A touch listener from the caller is set on every row. The ViewHolder
 * exposes the row's swiping layout, its checked label and its position, and animateOnMove scales
 * and rotates that label. The constructor loads the bold typeface into a static field that
 * ViewHolder's constructor reads, so an adapter must exist before any row is inflated.
 * updateEntries and removeEntry change the list in place and then notify the list.
 */
package com.valtalia.mobile.drjob.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.model.Check;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class CheckListListViewAdapter extends BaseAdapter
{
	private static final String TAG = "FeedsListViewAdapter";

	List<Check> _entries;
	public Activity _context;
	public LayoutInflater _inflater;
	View.OnTouchListener _gestureListener;
	/**
	 * Static, so every ViewHolder can reach it; each new adapter loads the font again and
	 * overwrites it.
	 */
	private static Typeface _bold;


	public CheckListListViewAdapter(Activity context, List<Check> entries, View.OnTouchListener gestureListener)
	{
		// Kept by reference and not null-checked, so the list must not be null: getCount calls
		// size on it.
		_entries = entries;
		_context = context;
		_gestureListener = gestureListener;

		_inflater = (LayoutInflater)_context
				    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		_bold = Typeface.createFromAsset(_context.getAssets(), "fonts/Formula-Serial-Heavy-Regular.ttf");
	}

	public int getCount()
	{
		System.out.println("Count: " + _entries.size());

		return _entries.size();
	}

	public Object getItem(int position)
	{
		return _entries.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		if (convertView == null)
		{
			convertView = _inflater.inflate(R.layout.checklist_listview_item, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		Check entry = _entries.get(position);
		holder.titleTextView.setText(entry.getTitle());
		holder.descriptionTextView.setText(entry.getComment());
		holder.indexTextView.setText(String.valueOf(entry.getIndex()));
		// A recycled holder moves between positions, so its index is rewritten on every bind to
		// match the row now shown.
		holder.index = position;

		String iconUrl = entry.getPictoUrl();
		// For example, "img/picto/check_cv.png" becomes "check_cv.png" here and "check_cv" on the
		// next line; a name with no dot makes indexOf return -1 and substring throw.
		iconUrl = iconUrl.substring(iconUrl.lastIndexOf("/") + 1, iconUrl.length());
		iconUrl = iconUrl.substring(0, iconUrl.indexOf("."));

		// getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
		// Resources.NotFoundException.
		Drawable drawable = _context.getResources().getDrawable(
				                    _context.getResources().getIdentifier(iconUrl, "drawable",
						                    _context.getPackageName()));
		holder.iconImgView.setImageDrawable(drawable);

		int colorPos = position % _colors.length;
		// The colour goes on the swiping layout rather than the whole row, alternating by position
		// as in the other adapters.
		holder.swipingViewLayout.setBackgroundColor(_colors[colorPos]);

		if (_gestureListener != null)
		{
			// Set on every bind, so recycled rows keep the current listener; with a null listener
			// rows get none.
			convertView.setOnTouchListener(_gestureListener);
		}

		return convertView;
	}

	private int[] _colors = new int[] {0xfff4f8fa, 0xffffffff};

	public void updateEntries(List<Check> entries)
	{
		if (entries != null)
		{
			// Clears and refills the list given to the constructor, so the caller's list changes
			// as well; null input is ignored.
			_entries.clear();
			_entries.addAll(entries);
			this.notifyDataSetChanged();
		}
	}

	public void removeEntry(int index)
	{
		_entries.remove(index);
		System.out.println("Size: " + _entries.size());
		this.notifyDataSetChanged();
	}


	public static class ViewHolder
	{
		public ImageView iconImgView;

		TextView indexTextView;
		TextView titleTextView;
		TextView descriptionTextView;

		public RelativeLayout swipingViewLayout;
		public TextView       checkedView;

		public int index;


		ViewHolder(View convertView)
		{
			iconImgView = (ImageView)convertView.findViewById(R.id.iconImageView);
			indexTextView = (TextView)convertView.findViewById(R.id.checkIndexTextView);
			titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
			descriptionTextView = (TextView)convertView.findViewById(R.id.descriptionTextView);

			swipingViewLayout = (RelativeLayout)convertView.
					                                       findViewById(R.id.swipingViewLayout);
			checkedView = (TextView)convertView.
					                                   findViewById(R.id.checklist_listview_item_checked);
			// Reads the static typeface, which the adapter constructor has to set first.
			checkedView.setTypeface(_bold);
			// Each new row starts with the checked label at scale 0, so it is hidden until
			// animateOnMove is called with a larger value.
			animateOnMove(0, 0);
		}

		public void animateOnMove(float val, int duration)
		{
			AnimatorSet animset = new AnimatorSet();
			float coeff = 0.6f;

			// val is the scale; rotation falls as val grows: val 0 gives (160 - 0) * 0.6 = 96
			// degrees, val 0.5 gives 42, val 1 gives (160 - 180) * 0.6 = -12.
			float rot = (160 - (180 * val)) * coeff;
			ObjectAnimator[] anims = {ObjectAnimator.ofFloat(checkedView, "scaleX", val),
					                         ObjectAnimator.ofFloat(checkedView, "scaleY", val),
					                         ObjectAnimator.ofFloat(checkedView, "rotation", rot)

			};

			animset.playTogether(anims);
			// Runs the three animators together with zero duration, so the label takes its new
			// scale and rotation at once.
			animset.setDuration(0).start();
		}
	}
}
