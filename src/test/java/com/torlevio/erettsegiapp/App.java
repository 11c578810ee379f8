package com.torlevio.erettsegiapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as a person would: starts it and taps through its lists. */
class App {
    /**
     * Answers the exam site's address here, with this HTTP status (0: no connection), so that no
     * run reaches the real site. The handler is set once in the JVM: Robolectric's sandboxes share it.
     */
    static void site(int status) {
        // setProperty returns null only on the first call in the JVM.
        // URL.setURLStreamHandlerFactory throws if it is set twice, so later calls only change the
        // status that the handler reads.
        if (System.setProperty("site.status", String.valueOf(status)) == null) {
            // Returning null leaves every other protocol with its default handler, so file: links
            // to the stubs still load.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        @Override
                        public void connect() throws IOException {
                            // The status is read on each connect, so a later site call changes
                            // what new connections get.
                            if (Integer.getInteger("site.status") == 0) {
                                throw new IOException("no connection");
                            }
                        }

                        @Override
                        public int getResponseCode() throws IOException {
                            // Status 0 throws here too, as a device with no connection would.
                            connect();
                            return Integer.getInteger("site.status");
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }
                    };
                }
            });
        }
    }

    /** Runs run on a copy of the sample database in which from is replaced with to. */
    static void withDatabase(String from, String to, Runnable run) {
        String sample = System.getProperty("database.json");
        try {
            Path copy = Files.createTempFile("database", ".json");
            // A plain text replace of every occurrence. from must match the JSON text exactly,
            // quotes and spacing included.
            Files.write(copy, new String(Files.readAllBytes(Paths.get(sample)), UTF_8).replace(from, to).getBytes(UTF_8));
            System.setProperty("database.json", copy.toString());
            run.run();
        } catch (IOException e) {
            throw new AssertionError(e);
        } finally {
            // This is restored even when run fails, so later tests read the sample again.
            System.setProperty("database.json", sample);
        }
    }

    /** Runs the main looper until done holds, while worker threads go on; fails after 10 s. */
    static void waitFor(BooleanSupplier done) {
        // done is checked before each idle, so a condition that already holds returns at once. The
        // 20 ms sleep gives worker threads time to post their results.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The lifecycle of the screen that {@link #next} started last. */
    static ActivityController<? extends Activity> controller;

    static MainActivity start() {
        return start(0);
    }

    /** Starts the app, the exam site answering with this status, and waits for its subjects. */
    static MainActivity start(int siteStatus) {
        site(siteStatus);
        // setup takes the screen through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !rows(main).isEmpty());
        return main;
    }

    /** The activity that from started last, started in turn. */
    static Activity next(Activity from) {
        // This takes the intent off the queue, so a later call sees only activities started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Kept in controller so that tests can drive this screen's lifecycle.
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of each row of the activity's list, its views' texts joined by spaces. */
    static ArrayList<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A fixed 480×2000 layout makes the list create its row views. Only rows that fit in 2000
        // px are listed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            // Each text is followed by a space that the caller's trim drops at the end. For
            // example, a name "2021" and a count "1" give "2021 1".
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        // Texts are joined in depth-first order of the views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Taps the row of the activity's list whose text starts with name. */
    static void tap(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int row = 0;
        for (String text : rows(activity)) {
            // The first prefix match wins, so the name "Magyar" taps the row "Magyar 1".
            if (text.startsWith(name)) {
                // The row index is the child index, because rows lists the children in order.
                list.getChildAt(row).performClick();
                return;
            }
            row++;
        }
        throw new AssertionError(name + " is not in " + rows(activity));
    }

    /** Starts the app and taps through the lists along path: the screen that opens last. */
    static <T extends Activity> T open(Class<T> screen, String... path) {
        // The site answers with status 0, so its check never reaches a network.
        Activity activity = start();
        for (String name : path) {
            tap(activity, name);
            activity = next(activity);
        }
        return screen.cast(activity);
    }
}
