/*
 * Lists the child keys stored under a database path as selectable levels for the subject chosen
 * earlier, and on a tap opens EvekActivity with that path extended by the chosen key. The keys
 * come from the snapshot that FilterViewModel publishes, and a progress dialog stays up until the
 * first snapshot arrives. The screen also shows the subject's icon and an adaptive banner ad sized
 * to the display width.
 */
package com.torlevio.erettsegiapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

import app.ui.FilterViewModel;

public class SzintekActivity extends AppCompatActivity implements LevelAdapter.LevelItemClickListener {
    public LevelAdapter adapter;
    public ArrayList<String> items = new ArrayList<>();
    /**
     * Static, so later screens can read the level chosen here.
     */
    static public String selectedLevel = "";
    /**
     * Database path from the PATH extra; its children are the items in the list.
     */
    public String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_szintek);
        // disable the elevation navbar
        getSupportActionBar().setElevation(0.0F);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        setTitle(MainActivity.selectedSubject);
        Intent intent = getIntent();
        path = intent.getStringExtra("PATH");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter starts with the empty list and is filled when the observer runs.
        adapter = new LevelAdapter(this, items);
        adapter.itemClickListener = this;
        adapter.notifyDataSetChanged();

        recyclerView.setAdapter(adapter);

        // Dismissed only in the observer, so it stays on screen until data is delivered.
        ProgressDialog progress = ProgressDialog.show(this, "",
                "Betöltés...", true);

        FilterViewModel filterViewModel = new ViewModelProvider(this).get(FilterViewModel.class);
        filterViewModel.getData().observe(this, new Observer<DataSnapshot>() {
            @Override
            public void onChanged(DataSnapshot dataSnapshot) {
                ArrayList<String> tempItems = new ArrayList<>();
                // collect the keys of the children under the current path
                for (DataSnapshot snap : dataSnapshot.child(path).getChildren()) {
                    tempItems.add(snap.getRef().getKey());
                }
                // items and adapter.items point to the same new list, so the positions in
                // onItemClick match the rows that are shown.
                items = tempItems;
                for (String item : items) {
                    Log.i("list", item);
                }
                adapter.items = items;
                adapter.notifyDataSetChanged();
                progress.dismiss();
            }
        });


        ImageView imageView = findViewById(R.id.szintekImageView);
        try {
            // The image keeps no background if the subject has no entry in the icon map or the
            // lookup throws.
            imageView.setBackgroundResource(MainActivity.subjectIcons.get(MainActivity.selectedSubject));
        } catch (Exception e) {
        }


        AdView adView = new AdView(this);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The banner width is in dp; for example 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize =
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        FrameLayout frameLayout = this.findViewById(R.id.adContainer);
        frameLayout.addView(adView);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedLevel = items.get(position);
        Intent intent = new Intent(this, EvekActivity.class);
        // The next screen gets the child path, for example "P/x" when path is "P" and the tapped
        // key is "x".
        intent.putExtra("PATH", path + "/" + items.get(position));
        startActivity(intent);
    }
}
