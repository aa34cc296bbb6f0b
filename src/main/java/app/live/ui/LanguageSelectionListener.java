/*
 * Asks the user to confirm before switching the app language. A change made while canChange is
 * true clears the flag and opens a dialog. Yes maps the checked id to a Language, saves it, sets
 * the app locale and restarts the activity with its own intent. No, back or an outside tap closes
 * the dialog and re-checks the previous button. The flag is set again only after that, so the
 * revert does not open another dialog.
 */
package app.live.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioGroup;

import app.listener.Language;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;

import java.util.Locale;

public class LanguageSelectionListener implements RadioGroup.OnCheckedChangeListener
{
	public final LanguageFragment.LanguageViewHolder holder;

	public LanguageSelectionListener(LanguageFragment.LanguageViewHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, final int checkedId)
	{
		// ignore changes made while the confirmation dialog is open or being reverted
		if (holder.fragment.canChange)
		{
			// Cleared before the dialog opens, so the re-check made by No comes back here and is
			// ignored.
			holder.fragment.canChange = false;
			final Dialog dialog = new Dialog(holder.fragment.getActivity(), R.style.NewDialog);
			dialog.setContentView(R.layout.restart_confirmation);
			// A transparent window background lets the layout's own shape show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			CompatTextView yes = (CompatTextView) dialog.findViewById(R.id.btn_yes);
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					holder.fragment.canChange = true;
					switch (checkedId)
					{
						case R.id.rdoEnglish:
							holder.fragment.language = Language.english;
							break;
						case R.id.rdoArabic:
							holder.fragment.language = Language.arabic;
							break;
						case R.id.rdoIndonesia:
							holder.fragment.language = Language.indonesia;
							break;
						case R.id.rdoFrench:
							holder.fragment.language = Language.french;
							break;
						case R.id.rdoGerman:
							holder.fragment.language = Language.german;
							break;
						default:
							// An unknown id leaves language as it was, and that value is still
							// saved below.
							break;
					}
					dialog.dismiss();
					App.getPreferences().setLanguage(holder.fragment.language);
					// The locale is built from the chosen language's code field.
					Locale locale = new Locale(holder.fragment.language.code);
					App.setLocale(locale);
					// restart the activity so the new locale takes effect
					Intent i = holder.fragment.getActivity().getIntent();
					holder.fragment.getActivity().finish();
					holder.fragment.getActivity().startActivity(i);
				}
			});
			CompatTextView no = (CompatTextView) dialog.findViewById(R.id.btn_no);
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// This check calls onCheckedChanged again, but canChange is still false so
					// nothing opens; the flag is restored on the next line.
					holder.languageGroup.check(holder.fragment.checkedId);
					holder.fragment.canChange = true;
				}
			});
			// Closing the dialog with the back key or a tap outside it counts as No.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					no.performClick();
				}
			});
		}
	}
}
