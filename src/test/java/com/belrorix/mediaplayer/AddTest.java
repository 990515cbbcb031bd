package com.belrorix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.aviary.android.feather.FeatherActivity;
import com.belrorix.run.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.belrorix.run.SongbirdRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(SongbirdRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTest {

    @Test
    public void addTakesAPhotoFromTheLibraryThroughTheEditorToTheArtistStep() throws Exception {
        Driver aDriver = new Driver(Driver.MEDIA).start();
        aDriver.tap("Add").tap("Library");
        ShadowActivity aShadow = shadowOf(aDriver.activity);
        Intent aGallery = aShadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, aGallery.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) aGallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File aPhoto = aDriver.makePhoto();
        aShadow.receiveResult(aGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(aPhoto)));
        aDriver.settle();

        Intent aEdit = aShadow.getNextStartedActivityForResult().intent;
        assertEquals(FeatherActivity.class.getName(), aEdit.getComponent().getClassName());
        assertEquals(Uri.fromFile(aPhoto), aEdit.getData());
        ShadowActivity aEditor = shadowOf(Robolectric.buildActivity(FeatherActivity.class, aEdit).setup().get());
        aShadow.receiveResult(aEdit, aEditor.getResultCode(), aEditor.getResultIntent());
        aDriver.settle();
        Uri aOutput = aEdit.getParcelableExtra("output");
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
        shadowOf(aDriver.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), aCamera);
        aDriver.back().tap("Add").tap("Camera");

        ShadowActivity aShadow = shadowOf(aDriver.activity);
        Intent aCapture = aShadow.getNextStartedActivityForResult().intent;
        Uri aTarget = aCapture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        aShadow.receiveResult(aCapture, Activity.RESULT_OK, null);
        aDriver.settle();
        assertEquals(aTarget, aShadow.getNextStartedActivityForResult().intent.getData());
    }
}
