package com.belrorix.mediaplayer.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the cache's pictures as PNG files in one folder, one file per key.
 */
public class FileStore implements BitmapCache.Store {

    protected File mFolder;

    /**
     * Makes the folder if needed; throws when it can't be had.
     */
    public FileStore(File pFolder) throws FileNotFoundException {
        // mkdirs is tried only when the folder is not already there, and it fails when nothing can
        // be made.
        if (!pFolder.isDirectory() && !pFolder.mkdirs()) {
            throw new FileNotFoundException("No folder " + pFolder);
        }
        mFolder = pFolder;
    }

    protected File file(String pKey) {
        // Anything but letters, digits, "_", "." and "-" becomes "_". So "a/b" and "a:b" share the
        // file a_b.png.
        return new File(mFolder, pKey.replaceAll("[^A-Za-z0-9_.-]", "_") + ".png");
    }

    /**
     * The file written, or null when it could not be.
     */
    @Override
    public File save(String pKey, Bitmap pBitmap) {
        File aFile = file(pKey);
        try {
            FileOutputStream aOut = new FileOutputStream(aFile);
            try {
                // PNG is lossless, so the quality of 100 has no effect. A false return from
                // compress gives null.
                return pBitmap.compress(Bitmap.CompressFormat.PNG, 100, aOut) ? aFile : null;
            } finally {
                // The stream is closed whether or not compress worked. A failure to close also
                // lands in the catch.
                aOut.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Bitmap get(String pKey) {
        // decodeFile gives null when the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(file(pKey).getPath());
    }

    @Override
    public void delete(String pKey) {
        // The result of the delete is not checked, so a missing file is not an error.
        file(pKey).delete();
    }
}
