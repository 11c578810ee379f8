/*
 * Lists the languages found under the path given in the PATH extra of the shared FilterViewModel's
 * Firebase data, shows for each how many matching done markers sit in the app's kesz folder, and
 * opens PdfActivity for the chosen language. onCreate registers an observer that rebuilds names,
 * counts and zeros whenever the snapshot changes and hands them to the adapter, and onRestart
 * recounts against a fresh file listing. A click adds a one-shot observer that copies the feladat,
 * megoldas and hang links and the selections of the other activities into the intent. An adaptive
 * banner ad is added to the ad container.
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

import app.ui.FilterViewModel;
import app.ui.PdfLinksObserver;

import java.io.File;
import java.util.ArrayList;

public class NyelvActivity extends AppCompatActivity implements FileListAdapter.ItemClickListener {


    //vars for a recyclerview
    public ArrayList<String> names;
    /**
     * This list is static, so it is shared by every instance of this activity. It is cleared and
     * filled again each time the languages are counted.
     */
    public static ArrayList<String> counts = new ArrayList<>();
    /**
     * Holds one "0" per language, in the same order as names, so it always has as many entries as
     * counts.
     */
    public ArrayList<String> zeros;

    /**
     * Set on each click, or to the only language when just one exists; selectedName is also sent
     * as the nyelv extra.
     */
    public static String selectedName = "";
    public static int selectedIndex = -1;

    public FileListAdapter adapter;

    /**
     * Firebase path of the languages, read from the PATH extra; each language's data lies under
     * path + "/" + its name.
     */
    public String path;

    /**
     * Reset for every language while counting; names in one folder are unique, so it ends at 0 or
     * 1.
     */
    public int matchCount;
    /**
     * Listing of the kesz folder; listFiles gives null when that folder doesn't exist, and the
     * counting loops then throw into their catch.
     */
    public File[] files;

    /**
     * Starts with empty lists so the adapter built in onCreate has lists to show before the first
     * snapshot arrives.
     */
    public NyelvActivity() {
        names = new ArrayList<>();
        zeros = new ArrayList<>();
        matchCount = 0;
    }


    @Override
    public void onItemClick(View view, int position) {
        selectedName = names.get(position);
        selectedIndex = position;

        Intent intent = new Intent(this, PdfActivity.class);

        // For example, path "a/b" and name "c" give "a/b/c", the node whose children hold the
        // links.
        String nyelv_path = path + "/" + names.get(position);

        FilterViewModel model = new ViewModelProvider(this).get(FilterViewModel.class);
        // Each click registers a new observer on the shared model. It fires with the current data
        // as soon as the activity is started, launches PdfActivity once and removes itself.
        model.getData().observe(this, new Observer<DataSnapshot>() {
            @Override
            public void onChanged(DataSnapshot subjectSnapshot) {

                ArrayList<String[]> files = new ArrayList<>();

                for (DataSnapshot child : subjectSnapshot.child(nyelv_path).getChildren()) {

                    files.add(new String[] { child.getKey(), child.getValue().toString() });

                }

                // Only the three known keys become extras; other children are ignored, and a
                // missing key leaves its extra unset.
                for (String[] file : files) {
                    if (file[0].equals("feladat")) {
                        intent.putExtra("LINK1", file[1]);
                    }
                    if (file[0].equals("megoldas")) {
                        intent.putExtra("LINK2", file[1]);
                    }
                    if (file[0].equals("hang")) {
                        intent.putExtra("LINK3", file[1]);
                    }
                }

                intent.putExtra("tantargy", MainActivity.selectedSubject);
                intent.putExtra("szint", SzintekActivity.selectedLevel);
                intent.putExtra("ev", EvekActivity.selectedYear);
                intent.putExtra("idoszak", IdoszakActivity.selectedPeriod);

                intent.putExtra("nyelv", selectedName);

                intent.putExtra("previous", MainActivity.selectedSubject);


                NyelvActivity.this.startActivity(intent);
                // Removing the observer keeps later data changes from starting PdfActivity again.
                model.getData().removeObserver(this);
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyelv);
        getSupportActionBar().setElevation(0);
        FirebaseAnalytics.getInstance(this);

        // The title joins the four selections; only the period's text before its first space is
        // shown, so a period "X Y" appears as "X".
        setTitle(MainActivity.selectedSubject + "/" + SzintekActivity.selectedLevel + "/" + EvekActivity.selectedYear + "/" + IdoszakActivity.selectedPeriod.substring(0, IdoszakActivity.selectedPeriod.indexOf(' ')));

        // The dialog stays until the observer below has filled the list and dismisses it.
        final ProgressDialog nDialog = ProgressDialog.show(this, "", "Betöltés...", true);
        files = (new File(getFilesDir() + "/kesz")).listFiles();

        FilterViewModel model = new ViewModelProvider(this).get(FilterViewModel.class);
        // Runs again on every change of the data, rebuilding the list and counts each time.
        model.getData().observe(this, new Observer<DataSnapshot>() {
            @Override
            public void onChanged(DataSnapshot subjectSnapshot) {

                ArrayList<String> names = new ArrayList<>();

                for (DataSnapshot child : subjectSnapshot.child(path).getChildren()) {

                    names.add(child.getKey());

                }

                // The field now points at the new list, which onItemClick and onRestart read from
                // then on.
                NyelvActivity.this.names = names;

                // only one language: open its PDF directly
                if (NyelvActivity.this.names.size() == 1) {
                    selectedName = names.get(0);
                    selectedIndex = 0;
                    Intent intent = new Intent(NyelvActivity.this, PdfActivity.class);

                    String nyelv_path = path + "/" + names.get(0);

                    // The snapshot already at hand is passed straight in instead of waiting for
                    // another change.
                    new PdfLinksObserver(NyelvActivity.this, nyelv_path, intent).onChanged(subjectSnapshot);

                }


                // count the downloaded files that belong to each language
                counts.clear();
                zeros.clear();
                for (String name : NyelvActivity.this.names){

                    zeros.add(String.valueOf(0));
                    matchCount = 0;

                    try {
                        for (int i = 0; i < files.length; i++) {
                            Log.i("files", files[i].toString());

                            // A file matches when its name is the done marker that PdfActivity
                            // writes for the selected values and this language.
                            if (files[i].getName().equals(MainActivity.selectedSubject + "_" + SzintekActivity.selectedLevel + "_" + EvekActivity.selectedYear + "_" + IdoszakActivity.selectedPeriod + "_" + name + ".txt")){
                                matchCount++;
                            }
                        }
                    } catch (Exception ex){

                    }

                    NyelvActivity.counts.add(String.valueOf(matchCount));

                }



                // The adapter is created further down in onCreate, but LiveData delivers only once
                // the activity is started, so it exists by the time this runs.
                NyelvActivity.this.adapter.setItems(NyelvActivity.this.names, counts, zeros);

                nDialog.dismiss();


            }
        });

        // Set after the observer is registered, which works because the callback can't run before
        // the activity starts; the callback needs path to pick the node.
        path = getIntent().getStringExtra("PATH");




        // set up the RecyclerView
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FileListAdapter(this, names, counts, zeros);
        adapter.clickListener = this;
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);

        try {
            ((ImageView) findViewById(R.id.nyelvImageView)).setBackgroundResource(MainActivity.subjectIcons.get(MainActivity.selectedSubject));
        } catch (Exception e){}


        AdView mAdView = new AdView(this);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // screen width in dp, used as the ad width
        int adWidth = (int) (widthPixels / density);

        // The banner height is chosen by the ad library to suit this width in the current
        // orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ((FrameLayout)findViewById(R.id.adContainer)).addView(mAdView);

        AdRequest ad = new AdRequest.Builder().build();
        mAdView.loadAd(ad);

    }

    @Override
    public void onRestart() {
        super.onRestart();

        // The files are listed again, so sheets marked done since onCreate are counted, and zeros
        // and counts are filled anew.
        files = (new File(getFilesDir() + "/kesz")).listFiles();
        counts.clear();
        zeros.clear();
        for (String name : names){
            zeros.add(String.valueOf(0));
            matchCount = 0;
            try {
                for (int i = 0; i < files.length; i++) {
                    Log.i("files", files[i].toString());

                    if (files[i].getName().equals(MainActivity.selectedSubject + "_" + SzintekActivity.selectedLevel + "_" + EvekActivity.selectedYear + "_" + IdoszakActivity.selectedPeriod + "_" + name + ".txt")) {
                        matchCount++;
                    }
                }
            } catch (Exception ex){

            }
            counts.add(String.valueOf(matchCount));
        }

        // The adapter gets the same names list again, together with the refilled counts and zeros
        // lists.
        adapter.setItems(names, counts, zeros);
        // The whole list is redrawn, since any language's count may have changed.
        adapter.notifyDataSetChanged();
    }

}
