/*
 * Drives the Add flow end to end and checks both the screen texts and the updates the server
 * records. The flow takes a photo from the library or the camera, passes it through the photo
 * editor, searches for an artist, then captions and uploads. Most tests first sign in through
 * Explore's Top fans Connect and go back home, so the upload runs as user u1. The last test calls
 * the artist picture cache directly, with a file store in the cache folder.
 */
package com.belrorix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.aviary.android.feather.FeatherActivity;
import com.belrorix.mediaplayer.view.adapter.BitmapCache;
import com.belrorix.mediaplayer.view.adapter.FileStore;
import com.belrorix.run.Driver;
import com.belrorix.run.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.belrorix.run.SongbirdRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(SongbirdRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTest extends ServerTest {

    /** The library's photo through the editor, then the artist that the search finds. */
    private Driver toCaption(String pSearch, String pArtist) throws Exception {
        return mDriver.tap("Library").choosePhoto().type(pSearch).tap(pArtist);
    }

    /** The update newest on the server. */
    private JSONObject lastUpdate() throws Exception {
        JSONArray aUpdates = mDriver.soundboard.data().getJSONArray("updates");
        // Takes the last entry of the server's updates array, which these tests treat as the one
        // just uploaded.
        return aUpdates.getJSONObject(aUpdates.length() - 1);
    }

    @Test
    public void addTakesAPhotoFromTheLibraryThroughTheEditorToTheArtistStep() throws Exception {
        Driver aDriver = new Driver(Driver.MEDIA).start();
        aDriver.tap("Add").tap("Library");
        ShadowActivity aShadow = shadowOf(aDriver.activity);
        // The library opens through a chooser whose wrapped EXTRA_INTENT carries the GET_CONTENT
        // request, so both intents are checked.
        Intent aGallery = aShadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, aGallery.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) aGallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File aPhoto = aDriver.makePhoto();
        // The chooser is answered with the photo's file URI as if the photo were picked, and the
        // app must then start the editor on that URI.
        aShadow.receiveResult(aGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(aPhoto)));
        aDriver.settle();

        Intent aEdit = aShadow.getNextStartedActivityForResult().intent;
        assertEquals(FeatherActivity.class.getName(), aEdit.getComponent().getClassName());
        assertEquals(Uri.fromFile(aPhoto), aEdit.getData());
        // The editor activity is built from the app's own intent, and its result code and result
        // intent are handed back, so the app receives whatever the editor reports.
        ShadowActivity aEditor = shadowOf(Robolectric.buildActivity(FeatherActivity.class, aEdit).setup().get());
        aShadow.receiveResult(aEdit, aEditor.getResultCode(), aEditor.getResultIntent());
        aDriver.settle();
        Uri aOutput = aEdit.getParcelableExtra("output");
        // The URI that the app put in the "output" extra must reach the activity's bundle as the
        // "data" string.
        assertEquals(aOutput.toString(), ((Songbird) aDriver.activity).getBundle().getString("data"));
    }

    @Test
    public void cameraIsOfferedOnlyWhenTheDeviceHasOneAndItsPhotoGoesToTheEditor() throws Exception {
        Driver aDriver = new Driver(Driver.MEDIA).start();
        assertFalse(aDriver.tap("Add").texts().contains("Camera"));

        ResolveInfo aCamera = new ResolveInfo();
        aCamera.activityInfo = new ActivityInfo();
        aCamera.activityInfo.packageName = "com.example.camera";
        aCamera.activityInfo.name = "com.example.camera.Capture";
        // Registering a ResolveInfo for the capture intent makes the package manager report a
        // camera; going back and tapping Add again rebuilds the menu so that it includes Camera.
        shadowOf(aDriver.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), aCamera);
        aDriver.back().tap("Add").tap("Camera");

        ShadowActivity aShadow = shadowOf(aDriver.activity);
        Intent aCapture = aShadow.getNextStartedActivityForResult().intent;
        Uri aTarget = aCapture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera answers with no data intent, so the photo must come from the EXTRA_OUTPUT
        // target, which the next started activity must receive as its data.
        aShadow.receiveResult(aCapture, Activity.RESULT_OK, null);
        aDriver.settle();
        assertEquals(aTarget, aShadow.getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void addUploadsAPhotoWithItsCaptionAndArtistAfterTheTermsOnceThenWithoutThem() throws Exception {
        // Signs in through Explore's Top fans, then goes back twice to home before Add, so the
        // upload has a signed-in user.
        start().tap("Explore").tap("Top fans").tap("Connect").back().back().tap("Add");
        List<String> aCaption = toCaption("lark", "The Larks").type("Front row again").texts();
        assertTrue(aCaption.toString(), aCaption.containsAll(List.of("Upload", "The Larks", "Front row again")));

        // The first upload shows the terms dialog, found by its title string; agreeing completes
        // the upload and returns to the "[Songbird, Library]" screen.
        assertTrue(mDriver.tap("Upload").texts().contains(mDriver.activity.getString(R.string.soundboard_ugc_title)));
        assertEquals("[Songbird, Library]", mDriver.tap("I agree").texts().toString());
        JSONObject aUpdate = lastUpdate();
        assertEquals("Front row again", aUpdate.getString("description"));
        assertEquals("a1", aUpdate.getString("artist"));
        assertEquals("u1", aUpdate.getString("user"));
        byte[] aPhoto = mDriver.soundboard.photo(aUpdate.getString("id"));
        // Only the first two bytes of the stored photo are checked, to show that image bytes were
        // stored under the update's id.
        assertEquals(0xFF, aPhoto[0] & 0xFF);
        assertEquals(0xD8, aPhoto[1] & 0xFF);

        // The second upload skips the terms, so tapping Upload alone brings back the same screen;
        // this search picks artist a4.
        toCaption("owl", "Night Owls").type("Soundcheck").tap("Upload");
        assertEquals("[Songbird, Library]", mDriver.texts().toString());
        assertEquals("Soundcheck", lastUpdate().getString("description"));
        assertEquals("a4", lastUpdate().getString("artist"));
        // The selection screen was gone back to, so one back shows home.
        assertTrue(mDriver.back().texts().containsAll(List.of("YouTube", "What's New", "Add")));
        // What's New shows the photo in the newest row, at the photo's size.
        byte[] aSent = mDriver.soundboard.photo(lastUpdate().getString("id"));
        Bitmap aSentPhoto = BitmapFactory.decodeByteArray(aSent, 0, aSent.length);
        ListView aFeed = (ListView) mDriver.tap("What's New").activity.findViewById(R.id.playlist_listing_list);
        Drawable aShown = ((ImageView) aFeed.getChildAt(0).findViewById(R.id.mosaic_feed_item_cover)).getDrawable();
        assertTrue(String.valueOf(aShown), aShown instanceof BitmapDrawable);
        Bitmap aShownPhoto = ((BitmapDrawable) aShown).getBitmap();
        // The row's image is compared with the decoded sent photo by width and height, so a
        // resized cover fails the test.
        assertEquals(aSentPhoto.getWidth() + "x" + aSentPhoto.getHeight(), aShownPhoto.getWidth() + "x" + aShownPhoto.getHeight());
    }

    @Test
    public void theSearchAndTheCaptionLeftAtOnceLeaveQuietly() throws Exception {
        List<Throwable> aCrashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler aHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // finally block puts the old handler back so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((pThread, pCrash) -> aCrashes.add(pCrash));
        try {
            start().tap("Explore").tap("Top fans").tap("Connect").back().back().tap("Add");
            // Back to the search and, before it asks for the keyboard 200 ms later, back again.
            toCaption("lark", "The Larks").activity.onBackPressed();
            assertEquals("[Songbird, Library]", mDriver.back().texts().toString());

            // Upload (the terms taken before), and back before the server answers.
            mDriver.activity.getSharedPreferences("caption", 0).edit().putBoolean("check_shown", true).commit();
            toCaption("lark", "The Larks").type("Front row");
            ((Songbird) mDriver.activity).onRight();
            // Going back at once, before mDriver.settle, leaves the screen while the request is
            // pending; the update must still be stored and no crash collected.
            mDriver.activity.onBackPressed();
            mDriver.settle();
            assertEquals("Front row", lastUpdate().getString("description"));
            assertTrue(aCrashes.toString(), aCrashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(aHandler);
        }
    }

    @Test
    public void anEmptySearchShowsItsMessageAndAFailedUploadStaysOnTheCaptionWithTheTermsShownOnce() throws Exception {
        String aEmpty = start().activity.getString(R.string.add_content_empty_search);
        assertTrue(mDriver.tap("Add").tap("Library").choosePhoto().type("zzz").texts().contains(aEmpty));

        // Nobody is signed in: the server answers the upload target with an error.
        int aUpdates = mDriver.soundboard.data().getJSONArray("updates").length();
        mDriver.type("lark").tap("The Larks").type("Front row").tap("Upload").tap("I agree");
        String aError = mDriver.activity.getString(R.string.network_error);
        // The failed upload shows the network error toast and keeps the caption screen with its
        // artist and caption.
        assertEquals(aError, ShadowToast.getTextOfLatestToast());
        assertTrue(mDriver.texts().containsAll(List.of("Upload", "The Larks", "Front row")));

        ShadowToast.reset();
        List<String> aAgain = mDriver.tap("Upload").texts();
        assertEquals(aError, ShadowToast.getTextOfLatestToast());
        assertTrue(aAgain.toString(), aAgain.containsAll(List.of("Upload", "The Larks", "Front row")));
        assertEquals(aUpdates, mDriver.soundboard.data().getJSONArray("updates").length());
    }

    /** A loader that fetches a small picture and counts the fetch. */
    private static BitmapCache.ImageLoader fetcher(final Semaphore pFetched) {
        return new BitmapCache.ImageLoader() {
            @Override
            public void run() {
                // Each fetch hands a 2x2 bitmap to cacheBitmap and releases one permit, so the
                // semaphore counts how many fetches ran.
                cacheBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
                pFetched.release();
            }
        };
    }

    /** The artist step's picture cache: a saved picture that can't be read again is fetched anew. */
    @Test
    public void anAgedOutPictureWhoseSavedFileIsUnreadableIsFetchedAgain() throws Exception {
        Activity aActivity = Robolectric.buildActivity(Activity.class).setup().get();
        File aFolder = new File(aActivity.getCacheDir(), "artists");
        BitmapCache aCache = new BitmapCache(new FileStore(aFolder), 1, new Handler(Looper.getMainLooper()));
        aCache.setImageLayout(new RelativeLayout.LayoutParams(1, 1));
        final Semaphore aFetched = new Semaphore(0);
        // 31 pictures, one over what stays in memory; the last load waits for the aging.
        for (int i = 0; i <= 31; i++) {
            if (i == 31) {
                aCache.ageCache();
            }
            aCache.loadImage("a" + i, "http://x/a" + i, new ArrayAdapter<String>(aActivity, 0), new ImageView(aActivity), fetcher(aFetched));
        }
        assertTrue(aFetched.tryAcquire(32, 5, TimeUnit.SECONDS));
        for (File aFile : aFolder.listFiles()) {
            // Every saved file is overwritten with three bytes that do not decode as an image.
            Files.write(aFile.toPath(), new byte[]{1, 2, 3});
        }
        for (int i = 0; i < 31; i++) {
            aCache.loadImage("a" + i, "http://x/a" + i, new ArrayAdapter<String>(aActivity, 0), new ImageView(aActivity), fetcher(aFetched));
        }
        // Reloading the first 31 keys must cause at least one new fetch, for a picture whose
        // memory copy was aged out and whose file can no longer be read.
        assertTrue(aFetched.tryAcquire(1, 5, TimeUnit.SECONDS));
    }
}
