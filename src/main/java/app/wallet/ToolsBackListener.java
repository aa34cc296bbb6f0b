/*
 * Pops the host activity's support fragment back stack on a tap, reaching the activity through the
 * RootViews holder's fragment.
 */
package app.wallet;

import android.view.View;

public class ToolsBackListener implements View.OnClickListener {

    private final WalletRootFragment.RootViews holder;

    ToolsBackListener(WalletRootFragment.RootViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.getActivity()
                .getSupportFragmentManager()
                .popBackStack();
    }
}
