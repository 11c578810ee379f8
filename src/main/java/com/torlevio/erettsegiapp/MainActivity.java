/*
 * Shows the home screen: a vertical list of subjects read from a database snapshot, plus an
 * options menu, a banner ad and a consent check. In onCreate, a FilterViewModel snapshot fills the
 * static subjectNames list and subjectIcons map. The adapter displays them, and onSubjectClick
 * later reads subjectNames by position to open SzintekActivity. A background thread probes a
 * remote PDF and then either listens to a "Message" node for an info dialog or shows a fixed
 * notice. A "ShowFelviButton" node sets felviVisible, and invalidateOptionsMenu makes
 * onCreateOptionsMenu apply it to the felvi_button item.
 */
package com.torlevio.erettsegiapp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.ui.FilterViewModel;
import app.ui.FirebaseLiveData;
import app.ui.InfoDialogFragment;

public class MainActivity extends AppCompatActivity implements SubjectAdapter.OnSubjectClickListener
{

    public FilterViewModel viewModel;
    /**
     * Cleared by onRestart; while it is true, a non-empty value from the Message node opens a
     * dialog.
     */
    public boolean active = true;
    /**
     * Static, so it outlives this activity; onCreate's observer replaces it with a fresh list on
     * each non-null snapshot, and onSubjectClick indexes into it.
     */
    public static ArrayList<String> subjectNames = new ArrayList<>();
    /**
     * Maps a subject name to a drawable id; it is filled in place and nothing here clears it, so
     * entries from earlier snapshots stay, and names with no matching case get no entry.
     */
    public static HashMap<String, Integer> subjectIcons = new HashMap<>();
    /**
     * Set from the ShowFelviButton node; onCreateOptionsMenu reads it to show or hide
     * felvi_button, so it must be updated before invalidateOptionsMenu is called.
     */
    public boolean felviVisible = false;




    /**
     * Static and shared across screens; it starts empty and is set when a subject is tapped.
     */
    public static String selectedSubject = "";
    /**
     * Built over the static lists when the activity is created and refreshed through updateContent
     * when subject data arrives.
     */
    public SubjectAdapter adapter;
    /**
     * Obtained in onCreate and asked to refresh the consent status.
     */
    public ConsentInformation consentInformation;
    public ConsentForm consentForm;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setElevation(0.0f);
        FirebaseAnalytics.getInstance(this);

        //Prepare FilterViewModel
        viewModel = new ViewModelProvider(this).get(FilterViewModel.class);



        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Because the lists are static, the adapter starts with whatever they already hold, which
        // can be data left by an earlier instance, until the snapshot below replaces it.
        adapter = new SubjectAdapter(this, subjectNames, subjectIcons);
        adapter.setOnSubjectClickListener(this);
        recyclerView.setAdapter(adapter);

        // An indeterminate dialog with an empty title; it is dismissed only inside the non-null
        // branch below, so it stays up until a non-null snapshot arrives.
        final ProgressDialog progress = ProgressDialog.show(MainActivity.this, "", "Betöltés...", true);
        viewModel.getData().observe(this, new Observer<DataSnapshot>()
        {
            @Override
            public void onChanged(@Nullable DataSnapshot dataSnapshot)
            {


                if (dataSnapshot != null)
                {
                    // Update adapter data.
                    ArrayList<String> subjectNames = new ArrayList<>();
                    // The local subjectNames list shadows the static field; each child's key, not
                    // its value, becomes a subject name, in the snapshot's child order.
                    for (DataSnapshot ds: dataSnapshot.getChildren())
                    {
                        DatabaseReference ref = ds.getRef();
                        subjectNames.add(ref.getKey());
                    }
                    // Publishing the new list to the static field keeps onSubjectClick's positions
                    // aligned with what the adapter receives below, since both refer to this same
                    // list.
                    MainActivity.subjectNames = subjectNames;



                    // Names map to icons by exact string match; a name outside these cases, for
                    // example one spelled or cased differently, adds nothing to subjectIcons.
                    for(int i = 0; i < subjectNames.size(); i++)
                    {
                        switch (subjectNames.get(i))
                        {
                            case "Magyar":
                                subjectIcons.put(subjectNames.get(i), R.drawable.literature);
                                break;
                            case "Matematika":
                                subjectIcons.put(subjectNames.get(i), R.drawable.maths);
                                break;
                            case "Angol":
                                subjectIcons.put(subjectNames.get(i), R.drawable.england);
                                break;
                            case "Történelem":
                                subjectIcons.put(subjectNames.get(i), R.drawable.history);
                                break;
                            case "Biológia":
                                subjectIcons.put(subjectNames.get(i), R.drawable.biology);
                                break;
                            case "Francia":
                                subjectIcons.put(subjectNames.get(i), R.drawable.france);
                                break;
                            case "Fizika":
                                subjectIcons.put(subjectNames.get(i), R.drawable.phisics);
                                break;
                            case "Informatika":
                                subjectIcons.put(subjectNames.get(i), R.drawable.it);
                                break;
                            case "Kémia":
                                subjectIcons.put(subjectNames.get(i), R.drawable.chemistry);
                                break;
                            case "Latin":
                                subjectIcons.put(subjectNames.get(i), R.drawable.latin);
                                break;
                            case "Spanyol":
                                subjectIcons.put(subjectNames.get(i), R.drawable.spain);
                                break;
                            case "Földrajz":
                                subjectIcons.put(subjectNames.get(i), R.drawable.geography);
                                break;
                            case "Német":
                                subjectIcons.put(subjectNames.get(i), R.drawable.germany);
                                break;
                        }
                    }

                    adapter.updateContent(subjectNames, subjectIcons);

                    progress.dismiss();
                }
            }
        });





        //Background thread for checking whether the site providing the exam papers is up or down
        new Thread(new Runnable() {
            public void run()
            {

                // This work runs off the main thread; isUp is true only when the request for this
                // one fixed PDF gets an HTTP 200 answer.
                boolean isUp;
                try
                {


                    URL url = new URL("https://dload-oktatas.educatio.hu/erettsegi/feladatok_2021tavasz_kozep/k_mat_21maj_fl.pdf");
                    HttpURLConnection huc =  (HttpURLConnection)  url.openConnection();
                    // Only the connect phase is limited to 5000 ms; no read timeout is set. Any
                    // exception, such as a timeout or I/O error, lands in the catch and counts as
                    // down.
                    huc.setConnectTimeout(5000);
                    isUp = huc.getResponseCode() == HttpURLConnection.HTTP_OK;
                    huc.disconnect();
                }
                catch (Exception e)
                {
                    isUp = false;
                }

                try {

                    if(isUp)
                    {

                        // Subscribing to Message happens only after a successful probe, so the
                        // system message is never shown together with the fixed notice below.
                        final DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("Message");
                        mRef.keepSynced(false);
                        final FirebaseLiveData liveData = new FirebaseLiveData(mRef);
                        // LiveData may only be observed on the main thread
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                liveData.observe(MainActivity.this, new Observer<DataSnapshot>()
                                {
                                    @Override
                                    public void onChanged(@Nullable DataSnapshot dataSnapshot)
                                    {

                                        if (dataSnapshot != null)
                                        {
                                            // Once onRestart has set active to false, later
                                            // snapshots no longer open the dialog, so the message
                                            // can appear only before the activity is first
                                            // restarted.
                                            if(active)
                                            {
                                                String msg = "";

                                                // Only the first child's value is used; with no
                                                // children, msg stays empty and no dialog is shown.
                                                for (DataSnapshot ds: dataSnapshot.getChildren())
                                                {
                                                    msg = ds.getValue().toString();
                                                    break;
                                                }


                                                // The string "null" is compared rather than a real
                                                // null, so a stored value whose text is "null"
                                                // suppresses the dialog, as an empty message does.
                                                if(!msg.equals("null") && !msg.isEmpty())
                                                {
                                                    DialogFragment dialogFragment = new InfoDialogFragment("Rendszerüzenet", msg, "Ok");
                                                    dialogFragment.show(getSupportFragmentManager(), "InfoDialog");

                                                }
                                            }

                                        }
                                    }
                                });
                            }
                        });


                    }
                    else
                    {
                        // Fixed notice shown when the probe did not get HTTP 200 or threw.
                        DialogFragment dialogFragment = new InfoDialogFragment("Rendszerüzenet", "A feladatlapokat biztosító weboldal jelenleg nem érhető el.\nKérlek, nézz vissza később!", "Ok");
                        dialogFragment.show(getSupportFragmentManager(), "InfoDialog");
                    }


                }
                catch (Exception e)
                {
                    // Failures while subscribing or showing a dialog are only printed, and the
                    // thread then ends.
                    e.printStackTrace();
                }


            }
        }).start();







        // This subscription starts right away on the main thread, unlike the Message one, which
        // waits for the probe.
        final DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("ShowFelviButton");
        mRef.keepSynced(false);
        final FirebaseLiveData liveData = new FirebaseLiveData(mRef);
        liveData.observe(this, new Observer<DataSnapshot>()
        {
            @Override
            public void onChanged(@Nullable DataSnapshot dataSnapshot)
            {

                if (dataSnapshot != null)
                {
                    String value = "";
                    // Only the first child counts, and its text must equal "true" exactly; "True",
                    // any other value, or no children at all (value stays empty) hides the item.
                    for (DataSnapshot ds: dataSnapshot.getChildren())
                    {
                        value = ds.getValue().toString();
                        break;
                    }



                    if(value.equals("true"))
                    {
                        felviVisible = true;
                    }
                    else felviVisible = false;

                    //send signal to onCreateOptionsMenu
                    invalidateOptionsMenu();
                }
            }
        });






        //Initialize AdMob ads
        MobileAds.initialize(this);

        AdView adView = new AdView(this);
        //Display adSize depends on device screen size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        // Ad width in dp is the screen width in pixels divided by density, truncated: 1080 px at
        // density 2.625 gives 411.43, so 411.
        int adWidth = (int) (adWidthPixels / density);
        // The adaptive banner size is chosen for that width in the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        FrameLayout container = findViewById(R.id.adContainer);
        // The view is attached to its container before the ad request is loaded into it.
        container.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);


        ConsentRequestParameters.Builder requestParametersBuilder = new ConsentRequestParameters.Builder();
        // Consent is requested with the under-age-of-consent tag turned off.
        requestParametersBuilder.setTagForUnderAgeOfConsent(false);
        ConsentRequestParameters requestParameters = requestParametersBuilder.build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        ConsentInformation.OnConsentInfoUpdateSuccessListener callback = new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess()
            {
            }
        };
        ConsentInformation.OnConsentInfoUpdateFailureListener errorCallback = new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError)
            {
            }
        };

        // Neither listener does anything, so the outcome of this request, success or error, has no
        // effect in this class.
        consentInformation.requestConsentInfoUpdate(this, requestParameters, callback, errorCallback);
    }

    @Override
    public void onSubjectClick(View view, int position)
    {
        // position indexes the static subjectNames list; the chosen name goes both into the static
        // selectedSubject and into the "PATH" extra for SzintekActivity.
        selectedSubject = subjectNames.get(position);
        Intent intent = new Intent(this, SzintekActivity.class);
        intent.putExtra("PATH", selectedSubject);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The two ids are checked separately, and every call ends in the superclass handler, whose
        // result is returned.
        int id = item.getItemId();

        if(id == R.id.search_button)
        {
            Intent intent = new Intent(this, KeresesActivity.class);
            startActivity(intent);
        }

        if(id == R.id.felvi_button)
        {
            Context context = getApplicationContext();

            // Returns null when no installed package with this name has a launch activity, which
            // sends control to the store branch.
            Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.example.admin.felvi");
            if(LaunchIntent != null)
            {
                // NEW_TASK is needed because the launch goes through the application context, not
                // this activity.
                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(LaunchIntent);

            } else
            {
                try
                {
                    // Tries the store app first by pinning the intent to its package; if no
                    // activity handles it, ActivityNotFoundException falls back to an unpinned
                    // view of the store's web page.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://market.android.com/details?id=com.example.admin.felvi&hl=en"));
                    i.setPackage("com.android.vending");
                    startActivity(i); } catch (ActivityNotFoundException anfe) { startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.example.admin.felvi"))); }
            }

        }




        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Runs again after each invalidateOptionsMenu, so felviVisible is applied to a freshly
        // inflated menu; the null check covers a menu without felvi_button.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        MenuItem item = menu.findItem(R.id.felvi_button);
        if(item != null)
        {
            item.setVisible(felviVisible);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Set on every restart and never set back to true in this class, so the Message dialog is
        // limited to the period before the first restart.
        active = false;
    }

}
