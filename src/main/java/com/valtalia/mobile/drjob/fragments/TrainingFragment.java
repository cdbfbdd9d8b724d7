/*
 * Builds the training screen's carousel cards from three string arrays and fixed picture tables,
 * and sends a tap on card i to one of four activities. The quiz card, index 3, shows the mean quiz
 * score from QuizzReader. Its owl picture is chosen once at creation from that score, while
 * refresh, run on every onResume, rewrites the score text against MAX_SCORE and asks the adapter
 * to redraw.
 */
package com.valtalia.mobile.drjob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.activities.CheckListActivity;
import com.valtalia.mobile.drjob.activities.QuestionActivity;
import com.valtalia.mobile.drjob.activities.QuizzActivity;
import com.valtalia.mobile.drjob.activities.TrickActivity;
import com.valtalia.mobile.drjob.adapters.TrainingCardsAdapter;
import com.valtalia.mobile.drjob.components.CarouselLayout;
import com.valtalia.mobile.drjob.model.TrainingCard;
import com.valtalia.mobile.drjob.util.QuizzReader;

import java.util.ArrayList;
import java.util.List;

/**Fragment for the training cards screen. Contains:
 * -a carousel {@link CarouselLayout} for the different training cards
 * @see CarouselLayout
 * 
 */
public class TrainingFragment extends BaseFragment {


	private List<TrainingCard> _items;
	private CarouselLayout _carousel;
	private TrainingCardsAdapter _trainingAdapter;
	private QuizzReader _quizzReader;
	private TrainingCard _quizzCard;
	/**
	 * Maximum shown next to the mean score on the quiz card.
	 */
	private static final String MAX_SCORE="5";
	
	
	
	public int getTitleRessourceId()
	{
		return R.string.training_card_title_bar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.fragment_training_card, null);
		
		_quizzReader = new QuizzReader();
		// The mean score picks the drawable named "quiz_result_hibou_" plus the score, so a mean
		// of 3 picks quiz_result_hibou_3. getIdentifier returns 0 when no such drawable exists.
		int meanScore = _quizzReader.getMeanScore();

		_carousel = (CarouselLayout) result.findViewById(R.id.training_card_carousel);
		//generate items
		_items = new ArrayList<TrainingCard>();
		String[] titleT = getResources().getStringArray(R.array.training_cards_title_strings);
		String[] descriptionT = getResources().getStringArray(R.array.training_cards_desciption_strings);
		String[] buttonT = getResources().getStringArray(R.array.training_cards_button_strings);
		
		// Both tables hold four entries and are indexed by the card loop, so a title array longer
		// than four throws. The button and description arrays must be at least as long as the
		// title array.
		int[] pictoId = new int[] {R.drawable.training_fiche_astuces,R.drawable.training_fiche_check, R.drawable.training_fiche_question, R.drawable.training_fiche_quiz};
		int[] hibouId = new int [] {R.drawable.training_hibou_astuces, R.drawable.training_hibou_checklist, R.drawable.training_fiche_questions_hibou, getResources().getIdentifier("quiz_result_hibou_"+meanScore, "drawable", getActivity().getPackageName())};

		for (int i=0; i< titleT.length; i++){
			// A final copy of i, so each click listener keeps its own card's index.
			final int index = i;
			TrainingCard card = new TrainingCard();
			card.setTitle(titleT[i]);
			card.setButtonText(buttonT[i]);
			card.setDescription(descriptionT[i]);
			card.setPictoId(pictoId[i]);
			card.setImageId(hibouId[i]);
			card.setCallback(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					processClickOnCard(index);
					
				}
				
			});
			_items.add(card);
			// Card 3 is the quiz one, whose score refresh keeps up to date.
			if (i == 3) {
				_quizzCard = card;
			}
		}
		
		// The adapter keeps the same card objects, so changes refresh makes to _quizzCard show up
		// after notifyDataSetChanged.
		_trainingAdapter = new TrainingCardsAdapter(getSherlockActivity(),_items);
        _carousel.setAdapter(_trainingAdapter);
		
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreateView, so the score is filled
		// in before any quiz has been played.
		refresh();
	}
	
	protected void processClickOnCard(int index) {
		// The cases follow the order of the cards in the arrays; an index outside 0 to 3 starts
		// nothing.
		switch (index) {
		case 0: // tricks
			Intent intent = new Intent(getActivity(), TrickActivity.class);
			getActivity().startActivity(intent);
			break;
		case 1: // check list
			Intent intent2 = new Intent(getActivity(), CheckListActivity.class);
			getActivity().startActivity(intent2);
			break;
		case 2 : // question
			Intent intent3 = new Intent(getActivity(), QuestionActivity.class);
			getActivity().startActivity(intent3);
			break;
		case 3: // quizz
			Intent intent4 = new Intent(getActivity(), QuizzActivity.class);
			getActivity().startActivity(intent4);
			break;
		}
		
	}

	@Override
	public void refresh() {
		// Both fields are set only in onCreateView. Before that, or when there are fewer than four
		// titles so that no quiz card exists, refresh does nothing.
		if (_trainingAdapter != null && _quizzCard!= null) {
			// The score is read again on each refresh, so a result recorded in QuizzActivity shows
			// up when this screen resumes.
			_quizzCard.setScore(Integer.toString(_quizzReader.getMeanScore()));
			_quizzCard.setMaxScore(MAX_SCORE);
			_quizzCard.setRecorded(true);
			_trainingAdapter.notifyDataSetChanged();
		}
	}

	
}
