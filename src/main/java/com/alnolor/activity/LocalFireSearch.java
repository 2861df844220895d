/*
 * Searches for fires on the local network through LocalFireList and lists those the app does not
 * already know. update receives each found fire as a LocalFire, and any other payload marks the
 * end of a search round. An empty round triggers another search until three rounds have come back
 * empty, and then the no-fire layout is shown; Try again resets the count and searches again.
 * Tapping a listed fire opens AccessCode with that fire under "local_fire".
 */
package com.alnolor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alnolor.AlnoLorApplication;
import com.alnolor.R;
import com.alnolor.fires.FireList;
import com.alnolor.fires.LocalFire;
import com.alnolor.fires.LocalFireComm;
import com.alnolor.fires.LocalFireList;
import com.alnolor.util.FoundFireAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class LocalFireSearch extends AppCompatActivity implements Observer,
                                                                  View.OnClickListener {

    private static final String TAG = "LocalFireSearch";
    
    private Context mCtx;
    LinearLayout searchingLayout;
    LinearLayout noFireFoundLayout;
    ListView foundFiresListview;
    FoundFireAdapter foundFireAdapter;
    /**
     * Fires collected in the current round whose serials the app's fire list does not hold.
     */
    ArrayList<LocalFire> foundLocalFires;
    LocalFireList localFireList;
    /**
     * Counts empty rounds since creation or the last Try again.
     */
    int search_attempts = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_fires_screen);

        mCtx = this;
        foundLocalFires = new ArrayList<>();
        // The observer is added before the first search so that the search's notifications reach
        // update.
        localFireList = new LocalFireList(getApplicationContext());
        localFireList.addObserver(this);
        localFireList.requestSearch();

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchingLayout = findViewById(R.id.searching_layout);
        noFireFoundLayout = findViewById(R.id.no_fire_found_layout);
        foundFiresListview = findViewById(R.id.found_fires_listview);
        Button tryAgainBtn = findViewById(R.id.try_again_btn);

        tryAgainBtn.setOnClickListener(this);

        foundFiresListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view,
                                    final int position, final long id) {
                // Launch AccessCode for the pressed fire.
                final Intent accessCodeItem = new Intent(mCtx, AccessCode.class);
                // The list items are LocalFire objects, so the cast to Parcelable lets the fire
                // travel in the intent.
                accessCodeItem.putExtra("local_fire",
                                        (Parcelable) foundFiresListview.getItemAtPosition(position));
                startActivity(accessCodeItem);
            }
        });
    }

    public void update(final Observable observable, final Object o) {
        // Found another fire.
        if (observable == localFireList) {
            android.util.Log.d(TAG, "Update got called");
            // Each LocalFire payload is one found fire; any other payload ends the round.
            if (o instanceof LocalFire) {
                final FireList fireList = ((AlnoLorApplication) getApplication()).fireList;
                final LocalFire fire = (LocalFire) o;

                // We have a local fire AND it has not yet been added to the fire list
                if (fireList.getFire(fire.getSerial()) == null) {
                    foundLocalFires.add(fire);
                }

            } else {
                // The round is over: an empty result counts as a failed attempt, otherwise the
                // collected fires replace the searching view.
                if (foundLocalFires.isEmpty()) {
                    onNoFires();
                } else {
                    searchingLayout.setVisibility(View.INVISIBLE);
                    noFireFoundLayout.setVisibility(View.INVISIBLE);
                    // Each round that finds fires builds a new adapter over the collected list.
                    foundFireAdapter = new FoundFireAdapter(this, foundLocalFires);
                    foundFiresListview.setAdapter(foundFireAdapter);
                    foundFiresListview.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onNoFires() {
        // Trace: the first empty round sets the count to 1 and searches again, the second sets it
        // to 2 and searches again, and the third sets it to 3 and shows the no-fire layout, so
        // three searches are made in all.
        search_attempts++;
        if (search_attempts < 3) {
            localFireList.requestSearch();
        } else {
            searchingLayout.setVisibility(View.INVISIBLE);
            noFireFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        super.onPause();
        android.util.Log.d(TAG, "onPause() called.");
        // Runs on every pause, including when AccessCode is opened from the list.
        LocalFireComm.cleanUp();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.try_again_btn) {
            search_attempts = 0;
            // A new list starts the search empty, so fires from earlier rounds are not carried
            // over.
            foundLocalFires = new ArrayList<>();
            localFireList.requestSearch();
            noFireFoundLayout.setVisibility(View.INVISIBLE);
            searchingLayout.setVisibility(View.VISIBLE);
        }
    }
}
