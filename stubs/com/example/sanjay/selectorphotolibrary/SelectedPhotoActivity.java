/*
 * Stand-in for the photo-picker module's album screen (a local module that was never published).
 * It is a stand-in: there is no album to browse here, so it hands back the picture given to the
 * run (system property "selector.picture", a file path) or cancels when none is given.
 */
package com.example.sanjay.selectorphotolibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.sanjay.selectorphotolibrary.bean.ImgOptions;

import java.io.File;
import java.util.ArrayList;

/** The album picker; its result carries the chosen paths under "extra_data". */
public class SelectedPhotoActivity extends Activity {

    /** The system property naming the picture this stand-in hands back. */
    public static final String PICTURE_PROPERTY = "selector.picture";

    private static final String EXTRA_OPTIONS = "img_options";
    private static final String EXTRA_DATA = "extra_data";

    public static Intent createIntent(Context context, ImgOptions options) {
        Intent intent = new Intent(context, SelectedPhotoActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        return intent;
    }

    /** The picture given to the run, or null when none is given or the file is missing. */
    public static File givenPicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File picture = givenPicture();
        if (picture == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(picture.getAbsolutePath());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_DATA, paths));
        }
        finish();
    }
}
