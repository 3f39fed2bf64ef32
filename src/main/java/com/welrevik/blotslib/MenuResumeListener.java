/*
 * Resumes the game GameStarter holds. Each click starts a fresh GameActivity, which looks the game
 * up again by the id in the stored-game extra.
 */
package com.welrevik.blotslib;

import android.content.Intent;
import android.view.View;

/**
 * Opens the game activity for an existing game.
 */
final class MenuResumeListener implements View.OnClickListener {

    private MenuActivity activity;

    MenuResumeListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The menu is not finished here, so back returns to it.
        Intent intent = new Intent(activity, GameActivity.class);
        // Passes the id of the game that findGameById returns for a null id.
        intent.putExtra("GameActivity.Stored.Game.ID", GameStarter.findGameById(null).getId());
        activity.startActivity(intent);
    }

}
