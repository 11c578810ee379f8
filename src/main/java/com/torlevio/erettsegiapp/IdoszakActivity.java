/*
 * Lists the periods under the chosen year, each with a done count, and sends a tap either to the
 * language list or straight to the sheet. Each snapshot from the shared FilterViewModel listen
 * rebuilds the rows and is also kept whole, so a tap can inspect the period's subtree without
 * another read. The chosen period goes into a static that PdfLinksObserver and later screens read.
 */
package com.torlevio.erettsegiapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

import app.ui.FilterViewModel;
import app.ui.PdfLinksObserver;

/**
 * The periods of the chosen year, each with the number of its sheets marked done. A period split
 * by languages opens NyelvActivity, any other its sheet.
 */
public class IdoszakActivity extends AppCompatActivity implements FileListAdapter.ItemClickListener {
    /**
     * Read by PdfLinksObserver for the idoszak extra, so it is set before the next screen opens.
     */
    public static String selectedPeriod = "";
    public static int selectedIndex = -1;
    /** The done counts of the rows, by position; PdfActivity changes the selected one. */
    public static ArrayList<String> counts = new ArrayList<>();
    public ArrayList<String> names = new ArrayList<>();
    public FileListAdapter adapter;
    public String path;
    /**
     * Null until the first snapshot arrives. Rows exist only after it is set, so a tap always
     * finds it set.
     */
    public DataSnapshot subjectSnapshot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idoszak);
        getSupportActionBar().setElevation(0);
        FirebaseAnalytics.getInstance(this);

        setTitle(MainActivity.selectedSubject + "/" + SzintekActivity.selectedLevel + "/" + EvekActivity.selectedYear);
        path = getIntent().getStringExtra("PATH");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FileListAdapter(this, names, counts, new ArrayList<>());
        adapter.clickListener = this;
        recyclerView.setAdapter(adapter);

        // Failures while setting the subject icon are caught and ignored.
        try {
            ((ImageView) findViewById(R.id.idoszakImageView)).setBackgroundResource(MainActivity.subjectIcons.get(MainActivity.selectedSubject));
        } catch (Exception e) {
        }

        final ProgressDialog progress = ProgressDialog.show(this, "", "Betöltés...", true);
        new ViewModelProvider(this).get(FilterViewModel.class).getData().observe(this, new Observer<DataSnapshot>() {
            @Override
            public void onChanged(DataSnapshot snapshot) {
                subjectSnapshot = snapshot;
                ArrayList<String> zeros = new ArrayList<>();
                names = new ArrayList<>();
                counts = new ArrayList<>();
                for (DataSnapshot child : snapshot.child(path).getChildren()) {
                    names.add(child.getKey());
                    zeros.add("0");
                    // Four parts give a prefix like S_L_2020_P_, so only sheets of this year and
                    // period are counted.
                    counts.add(String.valueOf(EvekActivity.countDone(IdoszakActivity.this, MainActivity.selectedSubject,
                            SzintekActivity.selectedLevel, EvekActivity.selectedYear, child.getKey())));
                }
                adapter.setItems(names, counts, zeros);
                progress.dismiss();
            }
        });

        AdView adView = new AdView(this);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density)));
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ((FrameLayout) findViewById(R.id.adContainer)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedPeriod = names.get(position);
        selectedIndex = position;
        // No language row is chosen until NyelvActivity's list is tapped.
        NyelvActivity.selectedIndex = -1;
        String periodPath = path + "/" + selectedPeriod;
        // A period with its own feladat link is a single sheet. One without it holds languages,
        // whose rows NyelvActivity lists.
        if (subjectSnapshot.child(periodPath + "/feladat").getValue() == null) {
            Intent intent = new Intent(this, NyelvActivity.class);
            intent.putExtra("PATH", periodPath);
            startActivity(intent);
        } else {
            // Clears a language kept from an earlier visit, so the nyelv extra is empty for a
            // sheet with no language.
            NyelvActivity.selectedName = "";
            // The observer is called once with the held snapshot instead of being registered, so
            // it starts PdfActivity immediately with the links under periodPath.
            new PdfLinksObserver(this, periodPath, new Intent(this, PdfActivity.class)).onChanged(subjectSnapshot);
        }
    }

    /** Shows the counts that the sheet screen changed. */
    @Override
    public void onRestart() {
        super.onRestart();
        // The adapter still holds the static counts list set by the last onChanged, so the rebind
        // shows changes made to that list.
        adapter.notifyDataSetChanged();
    }
}
