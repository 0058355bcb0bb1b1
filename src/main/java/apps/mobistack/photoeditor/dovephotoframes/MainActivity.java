/*
 * Opens the app on a single button that gathers the photos saved in the app's own pictures folder
 * and starts ShareActivity on them. onCreate also fills two static fields, the AdManager and the
 * promo source, which other screens read. Each onCreate resets promoSource, so tests overwrite it
 * after creating this activity.
 */
package apps.mobistack.photoeditor.dovephotoframes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

import ads.AdManager;

public class MainActivity extends AppCompatActivity {
    public static AdManager adManager;
    public static String promoSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adManager = new AdManager(getApplicationContext());
        promoSource = getString(R.string.promo_source);

        Button photosButton = new Button(this);
        photosButton.setText("My Photos");
        photosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotos();
            }
        });
        setContentView(photosButton);
    }

    // opens the share screen on the photos saved in the app's pictures folder, first one current
    void openPhotos() {
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null when the folder does not exist yet, so a missing folder and an
        // empty one both end in the toast.
        if (files == null || files.length == 0) {
            Toast.makeText(this, R.string.msg_no_photos, Toast.LENGTH_SHORT).show();
            return;
        }
        // Files sort by path, so photo0, photo1 and photo2 become pages 0, 1 and 2.
        Arrays.sort(files);
        String[] paths = new String[files.length];
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
            names[i] = files[i].getName();
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("FilePathStrings", paths);
        intent.putExtra("FileNameStrings", names);
        intent.putExtra("current", 0);
        startActivity(intent);
    }
}
