package com.welrevik.blotslib;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class GameItemClickListener implements AdapterView.OnItemClickListener {
    private NewGameMenuActivity activity;
    private final ListView list;

    GameItemClickListener(NewGameMenuActivity activity, ListView listView) {
        this.activity = activity;
        this.list = listView;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // List items must be NewGameMenuItem, and their id is passed on as the mode.
        activity.onModeSelected(((NewGameMenuItem) list.getItemAtPosition(position)).id);
    }
}
