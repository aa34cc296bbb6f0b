/*
 * Handles the back button on the category screen by popping the top entry off the activity's
 * fragment back stack.
 */
package app.wallet;

import android.view.View;

public class CoinsBackListener implements View.OnClickListener {


    public final CategoryFragment.CategoryHolder holder;

    public CoinsBackListener(CategoryFragment.CategoryHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.fragment.getActivity().getSupportFragmentManager().popBackStack();

    }
}
