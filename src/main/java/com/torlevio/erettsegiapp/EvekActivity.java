/*
 * Lists the years under PATH in the subject tree, each with a done count taken from marker files
 * on the device, and opens the period list for a tapped year. The tree comes from the shared
 * FilterViewModel listen, and each change rebuilds the names and counts and hands them to the
 * adapter. The chosen year is kept in statics that later screens read for titles, paths and
 * counts.
 */
package com.torlevio.erettsegiapp;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.io.File;
import java.util.ArrayList;

import app.ui.FilterViewModel;

/** The years of the chosen level, each with the number of its sheets marked done. */
public class EvekActivity extends AppCompatActivity implements FileListAdapter.ItemClickListener {
    /**
     * Read by IdoszakActivity for its title and its done-count prefix.
     */
    public static String selectedYear = "";
    public static int selectedIndex = -1;
    /** The done counts of the rows, by position; PdfActivity changes the selected one. */
    public static ArrayList<String> counts = new ArrayList<>();
    public ArrayList<String> names = new ArrayList<>();
    public FileListAdapter adapter;
    /**
     * The tree path of the chosen level, from the PATH extra; the rows are its children.
     */
    public String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evek);
        getSupportActionBar().setElevation(0);
        FirebaseAnalytics.getInstance(this);

        setTitle(MainActivity.selectedSubject + "/" + SzintekActivity.selectedLevel);
        path = getIntent().getStringExtra("PATH");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FileListAdapter(this, names, counts, new ArrayList<>());
        adapter.clickListener = this;
        recyclerView.setAdapter(adapter);

        // Any exception while setting the subject icon is swallowed, so the list still loads
        // without it.
        try {
            ((ImageView) findViewById(R.id.evekImageView)).setBackgroundResource(MainActivity.subjectIcons.get(MainActivity.selectedSubject));
        } catch (Exception e) {
        }

        // Stays up until the first snapshot is handled.
        final ProgressDialog progress = ProgressDialog.show(this, "", "Betöltés...", true);
        new ViewModelProvider(this).get(FilterViewModel.class).getData().observe(this, new Observer<DataSnapshot>() {
            @Override
            public void onChanged(DataSnapshot subjectSnapshot) {
                ArrayList<String> zeros = new ArrayList<>();
                names = new ArrayList<>();
                // New lists replace the old ones rather than being cleared. The static counts then
                // points at the list the adapter holds, so a count changed elsewhere shows on the
                // next rebind.
                counts = new ArrayList<>();
                for (DataSnapshot child : subjectSnapshot.child(path).getChildren()) {
                    names.add(child.getKey());
                    zeros.add("0");
                    // For subject S, level L and year 2020, this counts files whose names begin
                    // with S_L_2020_.
                    counts.add(String.valueOf(countDone(EvekActivity.this, MainActivity.selectedSubject,
                            SzintekActivity.selectedLevel, child.getKey())));
                }
                adapter.setItems(names, counts, zeros);
                progress.dismiss();
            }
        });

        AdView adView = new AdView(this);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // The banner width is the screen width in dp. For example, 1080 pixels at density 2.75
        // gives 392 after truncation.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density)));
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ((FrameLayout) findViewById(R.id.adContainer)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** The number of sheets marked done (marker files in files/kesz) whose names begin with the parts. */
    public static int countDone(Context context, String... parts) {
        // listFiles gives null when the kesz folder does not exist; the loop treats that as no
        // files and returns 0.
        File[] files = new File(context.getFilesDir(), "kesz").listFiles();
        int count = 0;
        for (File file : files == null ? new File[0] : files) {
            // The trailing underscore makes the parts match whole fields: with parts A and 20,
            // A_20_x counts but A_201_x does not.
            count += file.getName().startsWith(String.join("_", parts) + "_") ? 1 : 0;
        }
        return count;
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedYear = names.get(position);
        selectedIndex = position;
        Intent intent = new Intent(this, IdoszakActivity.class);
        // The year's key is appended to the level path, giving the period list its subtree.
        intent.putExtra("PATH", path + "/" + selectedYear);
        startActivity(intent);
    }

    /** Shows the counts that the sheet screen changed. */
    @Override
    public void onRestart() {
        super.onRestart();
        adapter.notifyDataSetChanged();
    }
}
