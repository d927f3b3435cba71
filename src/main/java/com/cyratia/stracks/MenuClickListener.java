/*
 * A click opens the layout's main menu with showAt, using the custom dialog theme.
 */
package com.cyratia.stracks;

import android.view.View;

/**
 * Opens the main menu.
 */
class MenuClickListener implements View.OnClickListener
{
    final sTracksLayout layout;

    MenuClickListener(sTracksLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        layout.mainMenu.showAt(1, -1, R.style.custom_dialog_theme);
    }
}
