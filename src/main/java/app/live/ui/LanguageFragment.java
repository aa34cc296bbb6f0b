/*
 * Lets the user pick the app language from radio buttons. onCreate reads the saved language.
 * onCreateView builds the holder, sets the Poppins font on each button, checks the button for the
 * saved language and records its id in checkedId. Only after that does it attach the listeners, so
 * the first check does not open the confirmation dialog. checkedId, canChange and language are
 * public state shared with LanguageSelectionListener, which uses them to undo a declined choice
 * and to ignore the checks it makes itself.
 */
package app.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import app.listener.Language;
import app.util.AppUtils;
import app.util.FontProvider;

import com.fenleto.liveplus.App;
import com.golive.android.R;

public class LanguageFragment extends Fragment
{
	/**
	 * Set in onCreate from preferences, and overwritten by the selection listener when a new
	 * choice is confirmed.
	 */
	public Language language;
	/**
	 * The radio id to return to when a change is declined; it stays 0 if the saved language
	 * matched no case.
	 */
	public int checkedId;
	/**
	 * Cleared while the confirmation dialog is open so that checks made by code do not open a
	 * second dialog.
	 */
	public boolean canChange = true;
	public LanguageViewHolder holder;

	@Override
	public void onPause()
	{
		// Relies on holder having been set by onCreateView.
		AppUtils.hideKeyboard(holder.root);
		// report the lifecycle call as handled
		super.onPause();

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		holder = new LanguageViewHolder(R.layout.language_page);

		holder.englishButton.setTypeface(FontProvider.getInstance(getActivity()).getPoppins());
		holder.arabicButton.setTypeface(FontProvider.getInstance(getActivity()).getPoppins());
		holder.indonesianButton.setTypeface(FontProvider.getInstance(getActivity()).getPoppins());
		holder.frenchButton.setTypeface(FontProvider.getInstance(getActivity()).getPoppins());
		holder.germanButton.setTypeface(FontProvider.getInstance(getActivity()).getPoppins());
		// Checks the group before the change listener exists, so this first check triggers
		// nothing.
		switch (language)
		{
			case english:
				holder.languageGroup.check(R.id.rdoEnglish);
				checkedId = R.id.rdoEnglish;
				break;
			case arabic:
				holder.languageGroup.check(R.id.rdoArabic);
				checkedId = R.id.rdoArabic;
				break;
			case indonesia:
				holder.languageGroup.check(R.id.rdoIndonesia);
				checkedId = R.id.rdoIndonesia;
				break;
			case french:
				holder.languageGroup.check(R.id.rdoFrench);
				checkedId = R.id.rdoFrench;
				break;
			case german:
				holder.languageGroup.check(R.id.rdoGerman);
				checkedId = R.id.rdoGerman;
				break;
			default:
				// No button is checked and checkedId stays 0.
				break;
		}

		holder.backButton.setOnClickListener(new LanguageBackListener(holder));
		holder.languageGroup.setOnCheckedChangeListener(new LanguageSelectionListener(holder));

		return holder.root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		language = App.getPreferences().getLanguage();
	}

	/**
	 * Inflates the given layout itself and exposes the radio group, its five buttons and the back
	 * view to the listener classes.
	 */
	public class LanguageViewHolder
	{
		public final LanguageFragment fragment;
		public final View root;
		public final RadioGroup languageGroup;
		public final RadioButton englishButton;
		public final RadioButton arabicButton;
		public final RadioButton indonesianButton;
		public final RadioButton frenchButton;
		public final RadioButton germanButton;
		public final View backButton;

		public LanguageViewHolder(final int layoutId)
		{
			this.fragment = LanguageFragment.this;

			// Inflated with no parent, since the view is returned straight from onCreateView.
			root = LayoutInflater.from(LanguageFragment.this.getActivity()).inflate(layoutId, null);

			languageGroup = (RadioGroup) root.findViewById(R.id.rdoLanguage);
			englishButton = (RadioButton) root.findViewById(R.id.rdoEnglish);
			arabicButton = (RadioButton) root.findViewById(R.id.rdoArabic);
			indonesianButton = (RadioButton) root.findViewById(R.id.rdoIndonesia);
			frenchButton = (RadioButton) root.findViewById(R.id.rdoFrench);
			germanButton = (RadioButton) root.findViewById(R.id.rdoGerman);

			backButton = root.findViewById(R.id.language_back);
			// The Arabic option is always made visible, whatever the layout sets.
			arabicButton.setVisibility(View.VISIBLE);
		}
	}
}
