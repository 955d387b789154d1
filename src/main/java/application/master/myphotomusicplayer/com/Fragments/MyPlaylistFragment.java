/*
 * Shows the saved queue as a plain list of titles, built in code each time the view is made.
 */
package application.master.myphotomusicplayer.com.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import application.master.myphotomusicplayer.com.DataBase.OpenHelper;
import application.master.myphotomusicplayer.com.GetterSetter.MediaItems;

import java.util.ArrayList;

/**
 * Lists the titles of the saved queue.
 */
public class MyPlaylistFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> titles = new ArrayList<>();
        // Titles come from the database, not from Global.mediaItemsArrayList, so the list shows
        // what was last saved. The read runs on the main thread, and an empty table gives an empty
        // list.
        for (MediaItems item : new OpenHelper(getActivity()).getQueueData(getActivity())) {
            titles.add(item.getTitle());
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        return list;
    }
}
