package util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's assets to files and loads its fonts.
 */
public class AssetCopier {
    final Context context;

    public AssetCopier(Context context) {
        this.context = context;
    }

    /** Copies the asset to dest unless dest is already there; false when it could not. */
    public boolean copyAsset(String assetPath, File dest) {
        if (dest.exists()) return true;
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try {
            InputStream in = context.getAssets().open(assetPath);
            OutputStream out = new FileOutputStream(dest);
            try {
                in.transferTo(out);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            dest.delete();
            return false;
        }
    }

    /** A font from assets/fonts, or the default one when it is missing. */
    public Typeface loadTypeface(String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
