package com.belrorix.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.belrorix.mediaplayer.Songbird;
import com.belrorix.mediaplayer.activities.TopFanNotificationActivity;
import com.belrorix.mediaplayer.dialogs.NotificationHelper;
import com.belrorix.mediaplayer.youtube.YouTubeStream;
import com.belrorix.mediaplayer.youtube.provider.CurrentMediaProvider;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stubs.MediaStoreProvider;
import com.belrorix.stubs.SoundboardStubServer;
import com.belrorix.stubs.YouTubeServer;
import com.facebook.android.Facebook;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs Songbird as a person would: starts it from the launcher with the media store stand-in
 * filled from a data file, taps views by their text, types, goes back, and reads the screen.
 */
public class Driver {

    /**
     * Relative to the directory the tests run in.
     */
    public static final File MEDIA = new File("stubs/data/media.json");
    /** The Facebook user signed in on this device unless -Dfacebook.user names another. */
    public static final String USER = "1001";

    public ActivityController<? extends Activity> controller;
    public Activity activity;
    public SoundboardStubServer soundboard;
    public YouTubeServer youtube;
    /** What the media player stand-in plays at each stream URL of the YouTube stand-in. */
    private Map<DataSource, ShadowMediaPlayer.MediaInfo> streams = new HashMap<DataSource, ShadowMediaPlayer.MediaInfo>();
    /** The activities under the one on screen, the newest last. */
    private List<ActivityController<? extends Activity>> below = new ArrayList<ActivityController<? extends Activity>>();
    /** Every service intent the app started, in order; those of declared services were delivered. */
    public List<Intent> services = new ArrayList<Intent>();
    /** The services running, one per class. */
    private Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();

    public Driver(File pMedia) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY).load(pMedia);
        // The player's streams (see youtube); anything else is one of the media keys' asset
        // sounds (skip.mp3, previous.mp3): 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(pSource -> streams.containsKey(pSource) ? streams.get(pSource) : new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Starts the Soundboard stand-in server on localhost from pData and points the app at it. */
    public Driver soundboard(File pData) throws Exception {
        soundboard = SoundboardStubServer.start(pData);
        System.setProperty(SoundboardServer.HOST_SETTING, soundboard.host());
        // A user named with -Dfacebook.user is kept.
        if (System.getProperty(Facebook.USER_SETTING) == null) {
            System.setProperty(Facebook.USER_SETTING, USER);
        }
        return this;
    }

    /**
     * Starts the YouTube stand-in server from pData and tells the media player stand-in about each
     * stream that get_video_info names, lasting as long as its video.
     */
    public Driver youtube(File pData) throws Exception {
        youtube = new YouTubeServer();
        youtube.start(pData);
        JSONArray aVideos = new JSONObject(new String(Files.readAllBytes(pData.toPath()), StandardCharsets.UTF_8)).getJSONArray("videos");
        for (int i = 0; i < aVideos.length(); i++) {
            // Asks the YouTube server for each video's streams as the player does, so the URLs are
            // the same ones it will play; needs the server started above. A 240 s video gives
            // 240000 ms.
            for (YouTubeStream.VideoInfo aStream : new YouTubeStream(new DefaultHttpClient()).getYoutubeStream(aVideos.getJSONObject(i).getString("id"))) {
                streams.put(DataSource.toDataSource(aStream.getUrl()),
                    new ShadowMediaPlayer.MediaInfo(aVideos.getJSONObject(i).getInt("duration") * 1000, 0));
            }
        }
        // Android tells the observers of a URI's descendants of a change to it, Robolectric only
        // those of the URI and its ancestors: the player's events change CurrentMedia, watched at
        // CurrentMedia/MediaEvent.
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(Uri.parse("content://com.belrorix.mediaplayer/CurrentMedia"), false,
            new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean pSelf) {
                    // Forwards the change to the URI the player's observers watch.
                    RuntimeEnvironment.getApplication().getContentResolver().notifyChange(CurrentMediaProvider.EVENT_CONTENT_URI, null);
                }
            });
        return this;
    }

    public Driver start() {
        return start(Songbird.class);
    }

    public Driver start(Class<? extends Activity> pActivity) {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(pActivity).setup();
        activity = controller.get();
        settle();
        return this;
    }

    /**
     * Lets the loaders, tasks and requests in flight finish, and the main thread run their results
     * (also those posted up to 300 ms later, as a list's gathered refresh). Plays the system's part
     * for activities: a started activity comes on screen (an activity starting its own class,
     * single-top, gets the intent), and a finished one leaves it; and for services (see
     * deliverServices).
     */
    public void settle() {
        // At least 40 rounds; after that it stops once 25 rounds in a row find no worker running,
        // and after 800 rounds whatever happens. Each round moves the clock 15 ms, so 40 rounds
        // cover 600 ms, past the 300 ms refresh.
        for (int i = 0, aQuiet = 0; i < 40 || (aQuiet < 25 && i < 800); i++) {
            aQuiet = busy() ? 0 : aQuiet + 1;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
            Intent aNext = shadowOf(activity).getNextStartedActivity();
            ShadowActivity.IntentForResult aForResult = shadowOf(activity).peekNextStartedActivityForResult();
            // An intent without a component, or one started for a result with a request code of 0
            // or more, is left where it is.
            if (aNext != null && (aNext.getComponent() == null || (aForResult != null && aForResult.requestCode >= 0 && aForResult.intent.filterEquals(aNext)))) {
                // Another app's screen, or one whose result the caller hands back itself.
                aNext = null;
            }
            if (aNext != null && aNext.getComponent().getClassName().equals(activity.getClass().getName())) {
                // The same class gets the intent on its running instance rather than a new one.
                controller.pause().newIntent(aNext).resume();
            } else if (aNext != null) {
                try {
                    // The screen below is paused and stopped, and kept to come back to.
                    below.add(controller.pause().stop());
                    show(Robolectric.buildActivity(Class.forName(aNext.getComponent().getClassName()).asSubclass(Activity.class), aNext).setup());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            } else if (activity.isFinishing() && !below.isEmpty()) {
                // The finished screen is destroyed and the newest one below comes back.
                controller.pause().stop().destroy();
                show(below.remove(below.size() - 1).restart().resume());
            }
            // Delivered each round, so that the services' own work can settle in the rounds left.
            deliverServices();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // Interrupted, it returns without the final idle and view cleanup.
                return;
            }
        }
        // Runs what is due now, then drops exits that never end without frames.
        shadowOf(Looper.getMainLooper()).idle();
        endExits(root());
    }

    /**
     * Plays the system's part for services: each recorded start of a service that the manifest
     * declares goes to its one instance (created at the first), as onStartCommand; a bind gets its binder.
     */
    private void deliverServices() {
        // Takes every start recorded since the last call.
        for (Intent aIntent; (aIntent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            services.add(aIntent);
            // Recorded even when not delivered: implicit intents and services the manifest does
            // not declare.
            if (aIntent.getComponent() == null || activity.getPackageManager().resolveService(aIntent, 0) == null) {
                continue;
            }
            String aName = aIntent.getComponent().getClassName();
            try {
                if (!running.containsKey(aName)) {
                    // Created at the first start of its class only; the bind is answered with the
                    // binder of that instance's first onBind.
                    running.put(aName, Robolectric.buildService(Class.forName(aName).asSubclass(Service.class), aIntent).create());
                    // A bind to the service reaches this instance's binder.
                    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(aIntent.getComponent()),
                        aIntent.getComponent(), running.get(aName).get().onBind(aIntent));
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // The start id is the count of recorded intents, so each start gets a larger one than
            // the last.
            running.get(aName).withIntent(aIntent).startCommand(0, services.size());
        }
    }

    /** Drops the views whose exit has run out: Robolectric draws no frames, where a device removes them. */
    private static void endExits(View pView) {
        if (pView instanceof ViewGroup) {
            ((ViewGroup) pView).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                endExits(((ViewGroup) pView).getChildAt(i));
            }
        }
    }

    /** Whether a worker thread (a task, a request, the stand-in server's handlers) is running. */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> aThread : Thread.getAllStackTraces().entrySet()) {
            String aName = aThread.getKey().getName();
            // Only threads named "pool-" or "AsyncTask" that are RUNNABLE count; a pool thread
            // waiting for work is not busy.
            if ((aName.startsWith("pool-") || aName.startsWith("AsyncTask")) && aThread.getKey().getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private void show(ActivityController<? extends Activity> pController) {
        controller = pController;
        activity = pController.get();
    }

    public View root() {
        return activity.getWindow().getDecorView();
    }

    /** The running instance of the service pClass, or null when none was started. */
    public <T extends Service> T service(Class<T> pClass) {
        return running.containsKey(pClass.getName()) ? pClass.cast(running.get(pClass.getName()).get()) : null;
    }

    /** The texts shown on screen now, top to bottom. */
    public List<String> texts() {
        return texts(root());
    }

    /** The texts that pRoot shows, top to bottom. */
    public static List<String> texts(View pRoot) {
        List<String> aTexts = new ArrayList<String>();
        collect(pRoot, aTexts, null, null);
        return aTexts;
    }

    /** The dialog showing over the screen, or null. */
    public Dialog dialog() {
        Dialog aDialog = ShadowDialog.getLatestDialog();
        return aDialog != null && aDialog.isShowing() ? aDialog : null;
    }

    /** The player's notification, applied as the status bar shows it, or null when none is shown. */
    public View notification() {
        // The player's notification has id 1.
        Notification aNotification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // A fresh view tree each call: after a change, call again to see it.
        return aNotification == null ? null : aNotification.contentView.apply(activity, new FrameLayout(activity));
    }

    /** Taps the player notification's button notif_NAME, as the status bar sends its pending intent. */
    public Driver tapNotification(String pName) {
        // A click on the applied button sends its pending intent; settle() delivers what that
        // starts.
        notification().findViewById(activity.getResources().getIdentifier("notif_" + pName, "id", activity.getPackageName())).performClick();
        settle();
        return this;
    }

    private static View collect(View pView, List<String> pTexts, String pFind, Class<?> pType) {
        // A view that is not shown, and everything in it, is neither listed nor found.
        if (!pView.isShown()) {
            return null;
        }
        if (pView instanceof TextView) {
            String aText = ((TextView) pView).getText().toString();
            // Empty texts are not listed.
            if (pTexts != null && aText.length() > 0) {
                pTexts.add(aText);
            }
            if (pFind != null && aText.equals(pFind)) {
                return pView;
            }
        }
        if (pFind != null && TextUtils.equals(pFind, pView.getContentDescription())) {
            return pView;
        }
        if (pType != null && pType.isInstance(pView)) {
            return pView;
        }
        if (pView instanceof ViewGroup) {
            ViewGroup aGroup = (ViewGroup) pView;
            for (int i = 0; i < aGroup.getChildCount(); i++) {
                View aFound = collect(aGroup.getChildAt(i), pTexts, pFind, pType);
                if (aFound != null) {
                    return aFound;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view that shows this text (or has it as description), as a finger would: an item of
     * a list, or the nearest clickable view; in the dialog showing over the screen first.
     */
    public Driver tap(String pText) {
        // A view in a showing dialog wins over one on the screen under it.
        View aView = dialog() == null ? null : collect(dialog().getWindow().getDecorView(), null, pText, null);
        aView = aView != null ? aView : collect(root(), null, pText, null);
        if (aView == null) {
            throw new AssertionError("No view shows \"" + pText + "\" on " + texts());
        }
        View aChild = aView;
        for (View aParent = aView; aParent != null; aParent = aParent.getParent() instanceof View ? (View) aParent.getParent() : null) {
            // In a list without an item click listener, a clickable part of the item takes the
            // tap; otherwise the list gets an item click at the item's position.
            if (aParent.getParent() instanceof AdapterView) {
                AdapterView<?> aList = (AdapterView<?>) aParent.getParent();
                View aPart = (aList.getOnItemClickListener() == null) ? clickable(aParent) : null;
                if (aPart != null) {
                    // An item that takes taps on a part of its own (a picture under the text).
                    aPart.performClick();
                    settle();
                    return this;
                }
                int aPosition = aList.getPositionForView(aParent);
                aList.performItemClick(aParent, aPosition, aList.getItemIdAtPosition(aPosition));
                settle();
                return this;
            }
            // With no clickable ancestor, the found view itself is clicked.
            if (aParent.isClickable()) {
                aChild = aParent;
                break;
            }
        }
        aChild.performClick();
        settle();
        return this;
    }

    /** The first clickable view in pView, or null. */
    private static View clickable(View pView) {
        if (pView.isClickable()) {
            return pView;
        }
        for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
            View aFound = clickable(((ViewGroup) pView).getChildAt(i));
            if (aFound != null) {
                return aFound;
            }
        }
        return null;
    }

    /** Taps a notification: the activity of its content intent comes on screen over the one there. */
    public Driver tap(Notification pNotification) throws ClassNotFoundException {
        // Always puts the activity over the current one, even when it is of the same class.
        Intent aIntent = shadowOf(pNotification.contentIntent).getSavedIntent();
        below.add(controller.pause().stop());
        show(Robolectric.buildActivity(Class.forName(aIntent.getComponent().getClassName()).asSubclass(Activity.class), aIntent).setup());
        settle();
        return this;
    }

    /** The top-fan notification for one artist, as the push service would raise it. */
    public Notification topFanNotification(String pArtistID, String pArtistName) {
        Intent aPrompt = new Intent(activity, TopFanNotificationActivity.class)
            .putExtra("artist_id", pArtistID).putExtra("artist_name", pArtistName);
        return NotificationHelper.getTopFanNotification(activity, pArtistName, pArtistName,
            PendingIntent.getActivity(activity, 0, aPrompt, PendingIntent.FLAG_IMMUTABLE));
    }

    /** Types the text into the first field on screen, then pauses as a person does (2 s). */
    public Driver type(String pText) {
        EditText aField = (EditText) collect(root(), null, null, EditText.class);
        aField.setText(pText);
        // Lets the clock run the 2 s before the rest settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        return this;
    }

    /**
     * Presses a media key (a KeyEvent's code) as the system delivers it, down then up, and hands
     * it on without settling, so that presses follow each other as quickly as a person's.
     */
    public Driver press(int pKeyCode) {
        for (int aAction : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(activity.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(aAction, pKeyCode)));
        }
        // Runs the receivers and delivers any service starts, but lets no more time pass.
        shadowOf(Looper.getMainLooper()).idle();
        deliverServices();
        return this;
    }

    /** Settles once the presses have stopped: the player chooses what they do 666 ms after the last. */
    public Driver afterKeys() throws InterruptedException {
        // 700 ms is 34 ms past the 666 ms window.
        Thread.sleep(700);
        settle();
        return this;
    }

    /** Takes the headset out: the state that Android keeps for the plug changes to 0. */
    public Driver unplug() {
        // Sticky, so that whatever reads the plug state later finds 0.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        settle();
        return this;
    }

    public Driver back() {
        activity.onBackPressed();
        settle();
        return this;
    }

    /** A small JPEG made for the gallery to answer with. */
    public File makePhoto() throws Exception {
        File aPhoto = new File(activity.getCacheDir(), "photo.jpg");
        Bitmap aBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        aBitmap.eraseColor(Color.rgb(0x30, 0x80, 0xC0));
        FileOutputStream aOut = new FileOutputStream(aPhoto);
        aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, aOut);
        aOut.close();
        return aPhoto;
    }

    /** Answers the gallery opened last with a photo made for it, then runs the image editor it leads to. */
    public Driver choosePhoto() throws Exception {
        ShadowActivity aShadow = shadowOf(activity);
        aShadow.receiveResult(aShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
            new Intent().setData(Uri.fromFile(makePhoto())));
        settle();
        Intent aEdit = aShadow.getNextStartedActivityForResult().intent;
        ShadowActivity aEditor = shadowOf(Robolectric.buildActivity(FeatherActivity.class, aEdit).setup().get());
        aShadow.receiveResult(aEdit, aEditor.getResultCode(), aEditor.getResultIntent());
        settle();
        return this;
    }

    /** Writes a PNG of the screen. */
    public void screenshot(File pFile) throws Exception {
        View aRoot = root();
        // At least 1 × 1, as a bitmap cannot be made with no width or height before layout.
        Bitmap aBitmap = Bitmap.createBitmap(Math.max(aRoot.getWidth(), 1), Math.max(aRoot.getHeight(), 1), Bitmap.Config.ARGB_8888);
        aRoot.draw(new Canvas(aBitmap));
        pFile.getParentFile().mkdirs();
        FileOutputStream aOut = new FileOutputStream(pFile);
        aBitmap.compress(Bitmap.CompressFormat.PNG, 100, aOut);
        aOut.close();
    }

    /** Fails unless the texts hold the names in this order. */
    public static void assertInOrder(List<String> pTexts, String... pNames) {
        // Each name must stand later than the one before. A missing name gives -1 and fails, as
        // does a name given twice.
        int aLast = -1;
        for (String aName : pNames) {
            int aAt = pTexts.indexOf(aName);
            if (aAt <= aLast) {
                throw new AssertionError(aName + " after the one before in " + pTexts);
            }
            aLast = aAt;
        }
    }
}
