/*
 * Shows the picture named by the file uri in the ImageUri extra and lets the user pick untouched,
 * grey or sepia before saving. original stays as decoded, and every filter button redraws filtered
 * from it, so filters never stack. done encodes whatever filtered holds. Leaving by back sets no
 * result, so the caller's file stays as it was.
 */
package apps.mobistack.photoeditor.dovephotoframes.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import apps.mobistack.photoeditor.dovephotoframes.R;

public class FilterActivity extends AppCompatActivity implements View.OnClickListener {
    Bitmap original;
    Bitmap filtered;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        image = (ImageView) findViewById(R.id.image);
        // getPath strips the file: scheme, leaving a plain path for decodeFile.
        original = BitmapFactory.decodeFile(Uri.parse(getIntent().getStringExtra("ImageUri")).getPath());
        // If done comes before any filter button, the unfiltered picture is saved, re-encoded as
        // JPEG.
        filtered = original;
        image.setImageBitmap(original);
        for (int id : new int[]{R.id.original, R.id.mono, R.id.sepia, R.id.done}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done) {
            save();
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        if (v.getId() != R.id.original) {
            matrix.setSaturation(0);
        }
        if (v.getId() == R.id.sepia) {
            ColorMatrix tint = new ColorMatrix();
            // This is applied after greyscale, so a grey of 200 becomes red 200, green 180 and
            // blue 140, which warms it to sepia.
            tint.setScale(1f, 0.9f, 0.7f, 1f);
            matrix.postConcat(tint);
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        filtered = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(filtered).drawBitmap(original, 0, 0, paint);
        image.setImageBitmap(filtered);
    }

    // writes the filtered picture to a new JPEG in the cache folder and hands its uri back
    void save() {
        try {
            // createTempFile adds a unique part to the name, so repeated saves never overwrite
            // each other.
            File file = File.createTempFile("filtered", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            filtered.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("ImageUri", Uri.fromFile(file).toString()));
            finish();
        } catch (IOException e) {
            // On failure the screen stays open and no result is set.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
