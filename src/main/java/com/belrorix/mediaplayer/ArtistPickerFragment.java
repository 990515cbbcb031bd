/*
 * Lets the user type an artist name, shows matching artists in a grid through ArtistAdapter and,
 * on a pick, stores the artist id and name in the delegate's shared bundle before moving to the
 * TAG screen. Text edits go through ArtistNameChanged: non-empty text is submitted as a search and
 * empty text clears the list. The soft keyboard is forced open shortly after resume when no
 * hardware keyboard is exposed. It is hidden on pause, while the grid is scrolled, on the search
 * action and when the adapter calls minNumberArtists. Network failures reported by the adapter
 * appear as a long toast.
 */
package com.belrorix.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.mediaplayer.view.adapter.ArtistAdapter;
import com.belrorix.soundboard.data.ArtistInfo;

/**
 * View that presents a text input where the name of the artists can be searched
 * for.
 * 
 */
public class ArtistPickerFragment extends Fragment implements CenterFragment, ArtistAdapter.Delegate {

	/**
	 * The maximum number of search result we will display.
	 */
	public static final int MAX_ARTISTS_RESULTS = 20;

	/**
	 * Obtained in onCreateView, so the keyboard helpers here only work once the view has been
	 * created.
	 */
	private InputMethodManager mInputManager;
	private EditText mArtistNameEditBox;

	protected IAppDelegate mDelegate;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement IAppDelegate, or this cast throws ClassCastException
		// when the fragment attaches.
		mDelegate = (IAppDelegate) activity;
	}

	/**
	 * Gets the activity resources and inflates the layout
	 */
	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
			Bundle pSavedInstanceState) {
		Activity aActivity = getActivity();
		mInputManager = (InputMethodManager) aActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		//Get layout elements
		View aView = pInflater.inflate(R.layout.add_content_artist_picker,
				pContainer, false);
		mArtistNameEditBox = (EditText) aView
				.findViewById(R.id.add_content_artist_picker_search);

		ImageView aCancel = (ImageView) aView.findViewById(R.id.add_content_artist_picker_cancel);
		aCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which resets the
				// adapter's artist list.
				mArtistNameEditBox.setText("");
			}
		});

		// Setting up the artist to display in grid
		Resources aResources = aActivity.getResources();
		final String aNoArtistsMessage = aResources.getString(R.string.add_content_empty_search);
		TextView aNoArtists = (TextView) aView.findViewById(R.id.add_content_artists_picker_empty_message);
		TextView aSearchingFor = (TextView) aView.findViewById(R.id.add_content_artist_picker_searching_for);
		String aSearchingForText = aResources.getString(R.string.add_content_searching_for);

		// This fragment is passed as the adapter's Delegate, so selection, minimum-count and
		// network-failure callbacks arrive in the methods below.
		final ArtistAdapter aAdapter = new ArtistAdapter(pInflater, aResources,
				new Handler(), this, getActivity(), aSearchingFor, aSearchingForText, aNoArtists, aNoArtistsMessage);

		GridView aArtistsTiles = (GridView) aView
				.findViewById(R.id.add_content_artist_picker_artists);
		// While the adapter holds no items, the grid is hidden and the no-artists message is shown
		// in its place.
		aArtistsTiles.setEmptyView(aNoArtists);

		// Setting text input listener
		ArtistNameChanged aArtistNameChanged = new ArtistNameChanged(
				mArtistNameEditBox, aAdapter, mInputManager);
		mArtistNameEditBox.addTextChangedListener(aArtistNameChanged);
		mArtistNameEditBox.setOnEditorActionListener(aArtistNameChanged);

		// Associating it with the grid view
		aArtistsTiles.setAdapter(aAdapter);
		
		aArtistsTiles.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only user-driven scrolling (touch or fling) hides the keyboard; going back to
				// idle leaves it as it is.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					hideKeyboard();
					break;
				}
			}
		});

		return aView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// reFocus runs 200 ms after resume, and by then the fragment may already be detached, so
		// reFocus returns early when getActivity() is null.
		mArtistNameEditBox.postDelayed(new Runnable() {
			@Override
			public void run() {
				reFocus();
			}
		}, 200L);
	}

	/**
	 * Static so that ArtistNameChanged, a static nested class with no fragment reference, can hide
	 * the keyboard using its own manager and view.
	 */
	protected static void hideKeyboard(InputMethodManager pIMM, View pView) {
		pIMM.hideSoftInputFromWindow(pView.getWindowToken(), 0);
	}
	
	protected void hideKeyboard() {
		hideKeyboard(mInputManager, mArtistNameEditBox);
	}

	/**
	 * Hides the keyboard when moved away from focus. Will be re-open if the
	 * needed
	 */
	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}
	
	@Override
	public void onLeftAction() {
	}

	@Override
	public void onRightAction() {
	}
	
	@Override
	public Songbird.SCREENS getScreen() {
		return Songbird.SCREENS.TAG_ARTIST_PICKER;
	}
	
	protected void reFocus() {
		if (getActivity() == null)
			return;
		Configuration config = getResources().getConfiguration();
		// HARDKEYBOARDHIDDEN_YES means no hardware keyboard is exposed, so the soft keyboard is
		// forced open; focus is cleared and input restarted before the field takes focus again.
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			mArtistNameEditBox.clearFocus();
			mInputManager.restartInput(mArtistNameEditBox);
			mInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			mArtistNameEditBox.requestFocus();
		}
	}

	/**
	 * Occured when the user selects an artist from the list. The user should be
	 * now directed toward the tag fragment with the proper artist information.
	 */
	@Override
	public void onArtistSelection(ArtistInfo pInfo) {
		// CaptionFragment reads these keys after copying the delegate bundle into its arguments on
		// attach.
		mDelegate.getBundle().putString("artist_id", pInfo.getArtistId());
		mDelegate.getBundle().putString("artist_name", pInfo.getArtistName());

		Bundle aArguments = getArguments();
		// "data" carries the image URI string that CaptionFragment parses; it is forwarded only
		// when this fragment was created with arguments.
		if (aArguments != null) {
			mDelegate.getBundle().putString("data", aArguments.getString("data"));
		}
		mDelegate.moveToScreen(Songbird.SCREENS.TAG);
	}

	/**
	 * Hides the keyboard.
	 */
	@Override
	public void minNumberArtists() {
		hideKeyboard();
	}

	/**
	 * Handles the call when the network fails.
	 */
	@Override
	public void networkFailed() {
		Utils.showLongToast(getActivity(), getString(R.string.network_error));
	}
	
	// ////////////////////////////////////////////
	// /////// HELPER CLASS 
	// ////////////////////////////////////////////
	static class ArtistNameChanged implements TextWatcher, TextView.OnEditorActionListener {

		private View mArtistNameEditBox;
		private ArtistAdapter mAdapter;
		private InputMethodManager mInputMethodManager;

		public ArtistNameChanged(View pArtistNameEditBox,
				ArtistAdapter pAdapter, InputMethodManager pInputMethodManager) {
			mArtistNameEditBox = pArtistNameEditBox;
			mAdapter = pAdapter;
			mInputMethodManager = pInputMethodManager;
		}

		@Override
		public void beforeTextChanged(CharSequence pText, int pStart,
				int pCount, int pAfter) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable pEditable) {
			String aArtistName = pEditable.toString();
			// An empty box clears the grid through setArtists(null) instead of searching for an
			// empty name.
			if (aArtistName.length() > 0) {
				mAdapter.submitSearch(aArtistName, mArtistNameEditBox);
			} else {
				mAdapter.setArtists(null);
			}
		}

		@Override
		public boolean onEditorAction(TextView pTextView, int pActionId,
				KeyEvent pEvent) {
			// Only the search action hides the keyboard; returning false also leaves the event to
			// the default handling.
			if(pActionId == EditorInfo.IME_ACTION_SEARCH) {
				hideKeyboard(mInputMethodManager, mArtistNameEditBox);
			}
			return false;
		}

	}

}
