/* Stand-in for the one-key phone login SDK (sign-in stand-in, no carrier or network): the game's hook into the custom layout on the
 * auth page; the page calls setRootView, then onViewCreated. */
package com.mobile.auth.gatewayauth.ui;

import android.content.Context;
import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public void setRootView(View view) {
        rootView = view;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public Context getContext() {
        return rootView.getContext();
    }
}
