/*
 * Shows a list of TrainingCard objects, each bound to a card layout with a title, description,
 * background resource, image and button. Rows are recycled through a TrainingCardsViewHolder kept
 * in the view's tag. Every bind resets the button text and click listener, so a recycled card's
 * button always runs the callback of the card now shown. The adapter keeps the list given to it
 * and never changes it.
 */
package com.valtalia.mobile.drjob.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.model.TrainingCard;

import java.util.List;

public class TrainingCardsAdapter extends BaseAdapter
{

	Context _context;
	List<TrainingCard> _cards;


	public TrainingCardsAdapter(Context context, List<TrainingCard> cards)
	{
		this._context = context;
		this._cards = cards;
	}

	@Override
	public int getCount()
	{
		return _cards.size();
	}

	/**
	 * Returns TrainingCard rather than Object, so getView can call the card getters without
	 * casting.
	 */
	@Override
	public TrainingCard getItem(int position)
	{
		return _cards.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TrainingCardsViewHolder holder;
		if (convertView == null)
		{
			// inflate the layout
			LayoutInflater inflater = LayoutInflater.from(_context);
			// Inflated with a null parent, so the layout's root parameters are not applied against
			// the list.
			convertView = inflater.inflate(R.layout.training_card_item, null);

			// well set up the ViewHolder
			holder = new TrainingCardsViewHolder(convertView);

			// store the holder with the view.
			convertView.setTag(holder);
		}
		else
		{
			// we've just avoided calling findViewById() on resource every time
			// just use the viewHolder
			holder = (TrainingCardsViewHolder) convertView.getTag();
		}

		// object item based on the position
		holder.title.setText(getItem(position).getTitle());
		holder.description.setText(getItem(position).getDescription());
		// The picto id is applied as the background of the card's main layout, not as an image.
		holder.picto.setBackgroundResource(getItem(position).getPictoId());
		holder.image.setImageResource(getItem(position).getImageId());

		holder.button.setText(getItem(position).getButtonText());
		// Reset on every bind, since a recycled button would otherwise keep the previous card's
		// callback.
		holder.button.setOnClickListener(getItem(position).getCallback());

		return convertView;
	}

	/**
	 * Holds the five views looked up once per inflated card.
	 */
	class TrainingCardsViewHolder
	{
		TextView title;
		TextView description;
		LinearLayout picto;
		ImageView image;
		Button button;

		TrainingCardsViewHolder(View v)
		{
			title = (TextView) v.findViewById(R.id.training_card_item_title);
			description = (TextView) v.findViewById(R.id.training_card_item_description);
			picto = (LinearLayout) v.findViewById(R.id.training_card_item_main);
			image = (ImageView) v.findViewById(R.id.training_card_item_hibou);
			button = (Button) v.findViewById(R.id.training_card_item_button);
		}
	}
}
