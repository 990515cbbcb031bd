/*
 * Stand-in for the Aviary image editor, an outside SDK that can't be had. It edits nothing: it
 * reads the picture of the intent's data Uri, writes it to the file of the "output" Uri as JPEG at
 * the "output-quality" quality, and returns RESULT_OK with the output Uri as the result's data.
 */
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        Intent aIntent = getIntent();
        Uri aOutput = aIntent.getParcelableExtra("output");
        try (InputStream aIn = getContentResolver().openInputStream(aIntent.getData());
             OutputStream aOut = new FileOutputStream(aOutput.getPath())) {
            Bitmap aPicture = BitmapFactory.decodeStream(aIn);
            if (aPicture == null) {
                throw new IOException("Not a picture: " + aIntent.getData());
            }
            aPicture.compress(Bitmap.CompressFormat.JPEG, aIntent.getIntExtra("output-quality", 90), aOut);
            setResult(RESULT_OK, new Intent().setData(aOutput));
        } catch (IOException ex) {
            Log.e("FeatherActivity", "Edit failed", ex);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
