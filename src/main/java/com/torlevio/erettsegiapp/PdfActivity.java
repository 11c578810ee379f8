/*
 * Shows an exam task sheet and its solution in two swipeable tabs and lets the user annotate the
 * task sheet, mark the set as done and play an optional audio track. Links and the fields that
 * name the set come from the launching intent. The text-edit dialog callbacks change per-page
 * annotation lists in PdfEditFragment's static state and set hasChanges, which the back handler
 * checks before it offers to save. A marker file under the "kesz" directory holds the done state:
 * onCreate reads it into isReady, which picks the visible menu item, and toggling it also adjusts
 * counters in three other activities. Starting or stopping audio also moves the solution view, the
 * fullscreen button and the sliding panel so the controller does not cover them.
 */
package com.torlevio.erettsegiapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.ui.AudioControllerView;
import app.ui.PdfEditFragment;
import app.ui.SolutionFragment;
import app.ui.TabPagerAdapter;
import app.ui.TextAnnotation;

public class PdfActivity extends AppCompatActivity
        implements MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener,
        TextEditDialog.TextEditListener {
    public static TabLayout tabLayout;
    public static CustomViewPager viewPager;
    /**
     * Static copies of the LINK1 and LINK2 intent extras, so other classes can read them without a
     * reference to this activity.
     */
    public static String link1 = "";
    public static String link2 = "";
    public TabPagerAdapter pagerAdapter;
    public static boolean isTablet;
    public String subject, level, year, period, language;
    /**
     * Taken from the LINK3 extra; when that extra is absent this is null, and onCreateOptionsMenu
     * hides the audio item.
     */
    public static String audioLink = "";
    public static String feladatPath = "";
    public static String megoldasPath = "";
    public Menu optionsMenu;
    /**
     * Set by the two edit callbacks and read by onBackPressed to decide whether to show the save
     * dialog.
     */
    public static boolean hasChanges = false;
    public static boolean hasPendingState = false;
    /**
     * True while the done marker file exists for this set; it picks which of ready_1 and ready_2
     * is shown.
     */
    public boolean isReady = false;
    /**
     * Name of the marker file, built in onCreate from the five intent fields.
     */
    public static String fileName;
    public static boolean isAudioPlaying;
    public PdfEditFragment feladatFragment;

    @Override
    public void deleteSelectedText(){
        // An index of -1 means no annotation is selected, so nothing is removed.
        if(PdfEditFragment.selectedIndex != -1){
            // Removes by index from the annotation list of the page the viewer is showing now.
            PdfEditFragment.textEdits.get(PdfEditFragment.pdfView.getCurrentPage()).remove(PdfEditFragment.selectedIndex);
            hasChanges = true;
            // Sets the viewer's offset to the value it already has, so the scroll position stays
            // where it was.
            float oldOffset = PdfEditFragment.pdfView.getPositionOffset();
            PdfEditFragment.pdfView.setPositionOffset(oldOffset);
        }
    }
    @Override
    public void applyText(String text, int selectedSize, int selectedColor){
        // With a selection the dialog edits that annotation in place; without one it adds a new
        // annotation at tempPoint on the current page.
        if(PdfEditFragment.selectedIndex != -1){
            // The Paint is read by reference, so the setters below change the stored annotation's
            // Paint directly.
            Paint newPaint = PdfEditFragment.textEdits.get(PdfEditFragment.pdfView.getCurrentPage()).get(PdfEditFragment.selectedIndex).paint;
            newPaint.setTextSize(selectedSize);
            newPaint.setColor(selectedColor);
            // Only edited annotations get this letter spacing; new ones keep the Paint default.
            newPaint.setLetterSpacing(0.25f);
            PdfEditFragment.textEdits.get(PdfEditFragment.pdfView.getCurrentPage()).get(PdfEditFragment.selectedIndex).text = text;
            PdfEditFragment.textEdits.get(PdfEditFragment.pdfView.getCurrentPage()).get(PdfEditFragment.selectedIndex).update();
            PdfEditFragment.textEdits.get(PdfEditFragment.pdfView.getCurrentPage()).get(PdfEditFragment.selectedIndex).paint = newPaint;
        }else {
            // A fresh Paint for the new annotation, with the dialog's color and size.
            Paint newPaint = new Paint();
            newPaint.setColor(selectedColor);
            newPaint.setTextSize(selectedSize);
            PdfEditFragment.textEdits.get(PdfEditFragment.pdfView.getCurrentPage()).add(new TextAnnotation(text, PdfEditFragment.tempPoint.x, PdfEditFragment.tempPoint.y, newPaint));
            Log.i("newText", "x: " + PdfEditFragment.tempPoint.x + " y: " + PdfEditFragment.tempPoint.y);
            float oldOffset = PdfEditFragment.pdfView.getPositionOffset();
            PdfEditFragment.pdfView.setPositionOffset(oldOffset);
        }
        // Runs after both branches, so the offset is reapplied here even when the else branch
        // already did it.
        float oldOffset = PdfEditFragment.pdfView.getPositionOffset();
        PdfEditFragment.pdfView.setPositionOffset(oldOffset);
        hasChanges = true;
    }

    @Override
    public void onBackPressed() {


        // While the sliding panel is expanded, a back press only collapses it and does nothing
        // else.
        if (PdfEditFragment.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            PdfEditFragment.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {

            // Unsaved annotations bring up a dialog with three buttons: save then leave, cancel,
            // or leave without saving.
            if (hasChanges) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Kilépés");
                builder.setMessage("Visszalépéskor minden módosítás elveszik!");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Mentés, és kilépés", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving runs on a worker thread, and join makes the UI thread wait until
                        // it ends, so back navigation goes on only after the save has returned.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                feladatFragment.saveWithPermission();
                            }
                        });
                        thread.start();
                        try {
                            thread.join();
                            getOnBackPressedDispatcher().onBackPressed();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The neutral button has no listener, so it only closes the dialog.
                builder.setNeutralButton("Mégse", null);
                builder.setNegativeButton("Kilépés", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getOnBackPressedDispatcher().onBackPressed();
                    }

                });
                builder.show();

            } else {
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        // disable the elevation navbar
        getSupportActionBar().setElevation(0.0F);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        setTitle(getIntent().getStringExtra("previous"));

        // Width classes at 600 dp or more count as tablet; for example 411 gives false and 800
        // gives true. The flag decides how the fullscreen button moves when audio starts.
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        // Fragments are added in order, so tab 0 is the task sheet and tab 1 is the solution.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // add fragments to the adapter
        feladatFragment = new PdfEditFragment();
        // Kept in the feladatFragment field so the save dialog can call saveWithPermission on this
        // instance.
        pagerAdapter.addFragment(feladatFragment, "Feladatlap");
        pagerAdapter.addFragment(new SolutionFragment(), "Megoldás");

        // set the adapter to the viewpager
        viewPager.setEnableSwipe(true);
        viewPager.setAdapter(pagerAdapter);

        // set the tablayout to the viewpager
        tabLayout.setupWithViewPager(viewPager);

        // All three callbacks are empty, so selecting tabs causes no extra work here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // get the passed parameters
        Intent intent = getIntent();
        link1 = intent.getStringExtra("LINK1");
        link2 = intent.getStringExtra("LINK2");
        audioLink = intent.getStringExtra("LINK3");
        subject = intent.getStringExtra("tantargy");
        level = intent.getStringExtra("szint");
        year = intent.getStringExtra("ev");
        period = intent.getStringExtra("idoszak");
        language = intent.getStringExtra("nyelv");

        // Both paths are fixed names in internal storage and do not depend on the selected set.
        feladatPath = getFilesDir() + "/feladat.pdf";
        megoldasPath = getFilesDir() + "/megoldas.pdf";

        // For example, fields "a", "b", "2020", "c" and "d" give "a_b_2020_c_d.txt"; a missing
        // extra appears as the text "null" in its position.
        fileName = subject + "_" + level + "_" + year + "_" + period + "_" + language + ".txt";
        File directory = new File(getFilesDir(), "kesz");
        // The set is done when the marker file exists; any exception in the check counts as not
        // done.
        try{
            isReady = new File(directory, fileName).exists();
        }catch (Exception e){
            isReady = false;
        }


        // The player is created here so that onStop, onDestroy and the audio toggle always find a
        // non-null player, even before any audio is played.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        controllerView = new AudioControllerView(this);


        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        // The interstitial is shown as soon as it loads; a failed load is ignored and the screen
        // stays usable.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", interstitialAdRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd loadedAd) {
                        loadedAd.show(PdfActivity.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Marks the set as done by swapping the two menu items, increasing the related
            // counters and writing the marker file.
            case R.id.ready_1:
                isReady = true;
                optionsMenu.findItem(R.id.ready_1).setVisible(false);
                optionsMenu.findItem(R.id.ready_2).setVisible(true);

                // The counters are stored as strings, so each one is parsed, changed by one and
                // stored back; for example "3" becomes "4".
                EvekActivity.counts.set(EvekActivity.selectedIndex, String.valueOf(Integer.parseInt(EvekActivity.counts.get(EvekActivity.selectedIndex)) + 1));
                IdoszakActivity.counts.set(IdoszakActivity.selectedIndex, String.valueOf(Integer.parseInt(IdoszakActivity.counts.get(IdoszakActivity.selectedIndex)) + 1));

                // NyelvActivity's index is -1 when no entry was chosen there, and then its counter
                // is left alone.
                if (NyelvActivity.selectedIndex != -1) {
                    NyelvActivity.counts.set(NyelvActivity.selectedIndex, String.valueOf(Integer.parseInt(NyelvActivity.counts.get(NyelvActivity.selectedIndex)) + 1));
                }


                // The directory is created on first use; onCreate only checks for the file inside
                // it.
                File directory= new File(getFilesDir(), "kesz");
                if (!directory.exists()) {
                    directory.mkdir();
                }
                try{
                    File file = new File(directory, fileName);
                    // Only the file's existence matters, so its content is just "1".
                    FileWriter fw = new FileWriter(file);
                    fw.append("1");
                    fw.flush();
                    fw.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(this, "Feladatsor megjelölve készként!", Toast.LENGTH_SHORT).show();
                break;
            // Reverses ready_1: the items swap back, the same counters go down by one and the
            // marker file is deleted.
            case R.id.ready_2:
                isReady = false;
                optionsMenu.findItem(R.id.ready_1).setVisible(true);
                optionsMenu.findItem(R.id.ready_2).setVisible(false);

                EvekActivity.counts.set(EvekActivity.selectedIndex, String.valueOf(Integer.parseInt(EvekActivity.counts.get(EvekActivity.selectedIndex)) - 1));
                IdoszakActivity.counts.set(IdoszakActivity.selectedIndex, String.valueOf(Integer.parseInt(IdoszakActivity.counts.get(IdoszakActivity.selectedIndex)) - 1));

                if (NyelvActivity.selectedIndex != -1) {
                    NyelvActivity.counts.set(NyelvActivity.selectedIndex, String.valueOf(Integer.parseInt(NyelvActivity.counts.get(NyelvActivity.selectedIndex)) - 1));
                }

                directory = new File(getFilesDir(), "kesz");
                // The result of delete is not checked; isReady has already been set to false.
                new File(directory, fileName).delete();
                Toast.makeText(this, "Feladatsor eltávolítva a készek közül!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.mp3:
                // Each start releases the earlier MediaPlayer and creates a new one, because the
                // earlier one was stopped and cannot be started again without preparing it anew.
                if(!mediaPlayer.isPlaying()){
                    try {
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnPreparedListener(this);
                        mediaPlayer.setDataSource(audioLink);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        controllerView.show();
                        controllerView.requestFocus();

                        // Density turns dp into pixels; at density 2 the 128 dp fallback below is
                        // 256 px.
                        float scale = getResources().getDisplayMetrics().density;


                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) SolutionFragment.solutionView.getLayoutParams();
                        int audioControllerHeight = controllerView.getHeight();
                        // Before its first layout the controller reports height 0, so 128 dp is
                        // assumed instead.
                        if(audioControllerHeight == 0){
                            audioControllerHeight = (int)(scale * 128);
                        }
                        // The solution view is lifted by the controller height plus 8 px; with the
                        // fallback at density 2 that is 264 px.
                        params.bottomMargin = audioControllerHeight+8;
                        params.rightMargin = 8;
                        params.alignWithParent = true;
                        SolutionFragment.solutionView.setLayoutParams(params);


                        // The panel's collapsed height grows by the controller height only when
                        // the panel is showing; for example 256 + 120 px gives 376.
                        if (PdfEditFragment.slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                            LinearLayout collapsedLayout = findViewById(R.id.slidingPanelCollapsedLayout);
                            int audioControllerHeightAndPadding = audioControllerHeight + collapsedLayout.getHeight();
                            PdfEditFragment.slidingLayout.setPanelHeight(audioControllerHeightAndPadding);
                        }

                    } catch (IOException e) {
                        Log.e("Error", "Could not open file " + audioLink + " for playback.", e);
                        // When the source cannot be opened, break leaves the switch, so
                        // isAudioPlaying stays false and the fullscreen button does not move.
                        break;
                    }
                    isAudioPlaying = true;

                    // keep the fullscreen button above the audio controller
                    if (!isTablet) {
                        float scale = getResources().getDisplayMetrics().density;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) PdfEditFragment.fullscreenButton.getLayoutParams();
                        params.alignWithParent = true;
                        int audioControllerHeight = controllerView.getHeight();
                        params.setMargins(8, 8, 8, (audioControllerHeight == 0 ? (int) (scale * 128) : audioControllerHeight) + 8);
                        PdfEditFragment.fullscreenButton.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) PdfEditFragment.fullscreenButton.getLayoutParams();
                        params.alignWithParent = true;
                        params.setMargins(8, 8, 8, 8);
                        PdfEditFragment.fullscreenButton.setLayoutParams(params);
                    }
                }else{
                    // Stops the controller and the player but does not release the player; the
                    // next start releases it.
                    controllerView.stopAudio();
                    mediaPlayer.stop();

                    float scale = getResources().getDisplayMetrics().density;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) SolutionFragment.solutionView.getLayoutParams();
                    // Here the margins are 8 dp in pixels, for example 24 px at density 3.
                    params.rightMargin = (int) (scale * 8);
                    params.bottomMargin = (int) (scale * 8);
                    SolutionFragment.solutionView.setLayoutParams(params);

                    // The panel goes back to the collapsed layout's own height, without the
                    // controller height.
                    if (PdfEditFragment.slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                        LinearLayout collapsedLayout = findViewById(R.id.slidingPanelCollapsedLayout);
                        PdfEditFragment.slidingLayout.setPanelHeight(collapsedLayout.getHeight());
                    }
                    isAudioPlaying = false;

                    // The fullscreen button is pinned to the bottom-right corner again with 8 px
                    // margins.
                    params = (RelativeLayout.LayoutParams) PdfEditFragment.fullscreenButton.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMargins(8, 8, 8, 8);
                    PdfEditFragment.fullscreenButton.setLayoutParams(params);
                }
                break;
            case R.id.edit:
                PdfEditFragment.toggleEditMode();
                break;
            default:
                break;
        }
        // The menu is rebuilt, and onCreateOptionsMenu sets the item visibility again from
        // isReady.
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The controller is told that pausing and seeking in both directions are always possible.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId(){
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Static fields outlive the activity, so the tablet flag and the shared edit state are
        // reset here.
        isTablet = false;

        PdfEditFragment.textEdits.clear();
        PdfEditFragment.drawEdits.clear();
        PdfEditFragment.selectedIndex = -1;
        PdfEditFragment.resetEditState();
        // The player created in onCreate or by the last audio start is released here.
        mediaPlayer.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so onOptionsItemSelected can toggle ready_1 and ready_2 without waiting for a
        // rebuild.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.pdfmenu, menu);
        if (isReady) {
            menu.findItem(R.id.ready_1).setVisible(false);
            menu.findItem(R.id.ready_2).setVisible(true);
        } else {
            isReady = false;
            menu.findItem(R.id.ready_1).setVisible(true);
            menu.findItem(R.id.ready_2).setVisible(false);
        }

        // With no LINK3 extra there is nothing to play, so the audio item is hidden.
        if (audioLink == null) {
            menu.findItem(R.id.mp3).setVisible(false);
        }

        invalidateOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * These control methods use the mediaPlayer field, so after the audio item replaces the player
     * they act on the new one.
     */
    @Override
    public int getCurrentPosition() {
        return (mediaPlayer.getCurrentPosition());
    }

    @Override
    public int getDuration() {
        return (mediaPlayer.getDuration());
    }

    @Override
    public boolean isPlaying() {
        return (mediaPlayer.isPlaying());
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    public MediaPlayer mediaPlayer;
    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the activity.
     */
    public Handler handler = new Handler();

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d("TAG", "onPrepared");

        controllerView.setMediaPlayer(this);
        controllerView.setAnchorView(findViewById(R.id.main_audio_view));
        handler.post(new Runnable() {
            public void run() {
                controllerView.setEnabled(true);
                controllerView.requestFocus();
                controllerView.show();
            }
        });
    }
    /**
     * Static, so the fragments and dialogs can reach the controller without a reference to this
     * activity.
     */
    public static AudioControllerView controllerView;

    @Override
    public void onStop(){
        super.onStop();
        // Exceptions are swallowed so stopping works even when the player was never prepared. The
        // player is released in onDestroy, so the audio item can start it again on return.
        try {
            controllerView.stopAudio();
            mediaPlayer.stop();
        }catch (Exception e){
        }
    }

}
