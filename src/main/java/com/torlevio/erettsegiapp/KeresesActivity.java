/*
 * Builds a search screen with a free-text field and five filter spinners (year, subject, level,
 * period, language), each of which starts with an "any" entry and is filled from the view model. A
 * valid click on the search button turns each spinner choice into a list of selected values,
 * normalizes the query text, and starts a SearchTask. The selections, the query and the results
 * are kept in static fields. onCreate and onRestart both reset them, because static state outlives
 * the activity instance. A banner ad sized to the screen width is also loaded into a container.
 */
package com.torlevio.erettsegiapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import app.ui.FilterViewModel;
import ui.FirebaseValues;

public class KeresesActivity extends AppCompatActivity {

    /**
     * Static selection lists, filled only by the search click. An "any" choice becomes every
     * option, and a concrete choice becomes a single-element list.
     */
    public static ArrayList<String> selectedYears = new ArrayList<>(), selectedSubjects = new ArrayList<>(),
                                    selectedLevels = new ArrayList<>(), selectedPeriods = new ArrayList<>(),
                                    selectedLanguages = new ArrayList<>();
    /**
     * Per-instance option lists that back the spinner adapters. Index 0 always holds the
     * "-Bármelyik" entry once onCreate or onRestart has run.
     */
    public ArrayList<String> yearOptions = new ArrayList<>(), subjectOptions = new ArrayList<>(),
                      levelOptions = new ArrayList<>(), periodOptions = new ArrayList<>(),
                      languageOptions = new ArrayList<>();
    /**
     * Static and cleared on create, restart and each accepted search, so results from one search
     * never carry into the next.
     */
    public static ArrayList<String> results = new ArrayList<>();
    /**
     * Holds the normalized query, not the raw text, and is reset to an empty string on create and
     * restart.
     */
    public static String currentQuery;
    public EditText queryInput;
    public Spinner yearSpinner, subjectSpinner, levelSpinner, periodSpinner, languageSpinner;
    public static FilterViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kereses);

        setTitle("Keresés");
        getSupportActionBar().setElevation(0);

        FirebaseAnalytics.getInstance(this);

        // These fields are static, so values left by an earlier activity instance would otherwise
        // leak into this one.
        selectedYears.clear();
        selectedSubjects.clear();
        selectedLevels.clear();
        selectedPeriods.clear();
        selectedLanguages.clear();
        results.clear();
        currentQuery = "";

        viewModel = new ViewModelProvider(this).get(FilterViewModel.class);

        queryInput = findViewById(R.id.etFeladat);
        yearSpinner = findViewById(R.id.spEv);
        subjectSpinner = findViewById(R.id.spTantargy);
        levelSpinner = findViewById(R.id.spSzint);
        periodSpinner = findViewById(R.id.spIdoszak);
        languageSpinner = findViewById(R.id.spNyelv);

        // The "any" entry is added before the adapters and observers exist. This keeps it at
        // position 0, which the click handler treats as "no filter", ahead of any values loaded
        // later.
        yearOptions.add("-Bármelyik");
        subjectOptions.add("-Bármelyik");
        levelOptions.add("-Bármelyik");
        periodOptions.add("-Bármelyik");
        languageOptions.add("-Bármelyik");

        ArrayAdapter<String> subjectSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                subjectOptions);
        subjectSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapters wrap the option lists themselves. With notify-on-change, additions made
        // through an adapter refresh its spinner at once.
        subjectSpinnerAdapter.setNotifyOnChange(true);
        subjectSpinner.setAdapter(subjectSpinnerAdapter);


        ArrayAdapter<String> yearSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                yearOptions);
        yearSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinnerAdapter.setNotifyOnChange(true);
        yearSpinner.setAdapter(yearSpinnerAdapter);

        ArrayAdapter<String> levelSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                levelOptions);
        levelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelSpinnerAdapter.setNotifyOnChange(true);
        levelSpinner.setAdapter(levelSpinnerAdapter);

        ArrayAdapter<String> periodSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                periodOptions);
        periodSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinnerAdapter.setNotifyOnChange(true);
        periodSpinner.setAdapter(periodSpinnerAdapter);

        ArrayAdapter<String> languageSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                languageOptions);
        languageSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinnerAdapter.setNotifyOnChange(true);
        languageSpinner.setAdapter(languageSpinnerAdapter);

        // Each spinner has its own data key. Its FirebaseValues observer receives the matching
        // adapter and is tied to this activity's lifecycle.
        viewModel.getData("Evek").observe(this, new FirebaseValues(this, yearSpinnerAdapter));
        viewModel.getData("Tantargyak").observe(this, new FirebaseValues(this, subjectSpinnerAdapter));
        viewModel.getData("Szintek").observe(this, new FirebaseValues(this, levelSpinnerAdapter));
        viewModel.getData("Idoszakok").observe(this, new FirebaseValues(this, periodSpinnerAdapter));
        viewModel.getData("Nyelvek").observe(this, new FirebaseValues(this, languageSpinnerAdapter));

        Button searchButton = findViewById(R.id.btKeres);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is checked on the raw text before normalizing. "a b c" (5 chars)
                // passes even though it normalizes to "abc", while "abc" (3 chars) is rejected
                // with a toast.
                if (queryInput.getText().toString().length() > 3) {
                    results.clear();
                    int yearPosition = yearSpinner.getSelectedItemPosition();
                    int subjectPosition = subjectSpinner.getSelectedItemPosition();
                    int levelPosition = levelSpinner.getSelectedItemPosition();
                    int periodPosition = periodSpinner.getSelectedItemPosition();
                    int languagePosition = languageSpinner.getSelectedItemPosition();
                    // "Any" selected: filter by every option except the "any" entry itself
                    if (yearPosition != 0) {
                        selectedYears.clear();
                        selectedYears.add(yearSpinner.getSelectedItem().toString());
                    }
                    else { selectedYears=new ArrayList<>(yearOptions); selectedYears.remove("-Bármelyik"); }
                    if (subjectPosition != 0) {
                        selectedSubjects.clear();
                        selectedSubjects.add(subjectSpinner.getSelectedItem().toString());
                    }
                    else { selectedSubjects=new ArrayList<>(subjectOptions); selectedSubjects.remove("-Bármelyik"); }
                    if (levelPosition != 0) {
                        selectedLevels.clear();
                        selectedLevels.add(levelSpinner.getSelectedItem().toString());
                    }
                    else { selectedLevels=new ArrayList<>(levelOptions); selectedLevels.remove("-Bármelyik"); }
                    if (periodPosition != 0) {
                        selectedPeriods.clear();
                        selectedPeriods.add(periodSpinner.getSelectedItem().toString());
                    }
                    else { selectedPeriods=new ArrayList<>(periodOptions); selectedPeriods.remove("-Bármelyik"); }
                    if (languagePosition != 0) {
                        selectedLanguages.clear();
                        selectedLanguages.add(languageSpinner.getSelectedItem().toString());
                    }
                    else { selectedLanguages=new ArrayList<>(languageOptions); selectedLanguages.remove("-Bármelyik"); }

                    // Normalize the query: lower case, no accents, no spaces or punctuation
                    currentQuery = normalize(queryInput.getText().toString());
                    // The selection lists and currentQuery are all set before the task is created
                    // and started, so they are ready when it runs.
                    SearchTask searchTask = new SearchTask(new ResultHandler(KeresesActivity.this), KeresesActivity.this);
                    searchTask.execute();
                }
                else Toast.makeText(KeresesActivity.this,"Adja meg a feladat szövegét!",Toast.LENGTH_LONG).show();

            }
        });


        queryInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        AdView adView = new AdView(this);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The adaptive banner needs the width in dp. For example, 1080 px at density 2.75 gives
        // 392.7, which the cast truncates to 392.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth);
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        FrameLayout frameLayout = findViewById(R.id.adContainer);
        // The ad view is created in code and added to the layout's container. The request is built
        // only after the size and unit id are set, since loadAd needs both.
        frameLayout.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adReq = builder.build();
        adView.loadAd(adReq);
    }



    /** The query's form, which SearchTask gives the sheets' text too. */
    public static String normalize(String text) {
        // Lowercasing runs first, so upper-case accented letters are also mapped by the replace
        // calls that follow. For example, "Mi az Ő neve?" becomes "mi az ő neve?" and then
        // "miazoneve". Characters not listed, such as '!' or ',', are kept, and toLowerCase
        // follows the default locale.
        return text.toLowerCase().replace('ö', 'o').replace('ü', 'u').
                replace('ó', 'o').replace('ő', 'o').replace('ú', 'u').replace('é', 'e').
                replace('á', 'a').replace('ű', 'u').replace('í', 'i').replace(" ", "").
                replace("?", "").replace(".", "").replace("-", "").replace("\n", "").
                replace("\"", "");
    }

    /**
     * Called when the query field loses focus. It uses that view's window token to close the soft
     * keyboard.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Logs the year selection size before it is cleared.
        Log.i("size",selectedYears.size()+"");
        // A restarted instance keeps its option lists but must not reuse old selections, because
        // the next search rebuilds them from the spinners anyway.
        selectedYears.clear();
        selectedSubjects.clear();
        selectedLevels.clear();
        selectedPeriods.clear();
        selectedLanguages.clear();
        // The "any" entry must stand at index 0, because the click handler treats position 0 as
        // "any".
        if(!yearOptions.contains("-Bármelyik")) {
            yearOptions.add(0, "-Bármelyik");
        }
        if(!subjectOptions.contains("-Bármelyik")) {
            subjectOptions.add(0, "-Bármelyik");
        }
        if(!levelOptions.contains("-Bármelyik")) {
            levelOptions.add(0, "-Bármelyik");
        }
        if(!periodOptions.contains("-Bármelyik")) {
            periodOptions.add(0, "-Bármelyik");
        }
        if(!languageOptions.contains("-Bármelyik")) {
            languageOptions.add(0, "-Bármelyik");
        }
        // Clearing the results and the query makes a returning user start from an empty search
        // state, as after onCreate.
        results.clear();
        currentQuery = "";
    }
}
