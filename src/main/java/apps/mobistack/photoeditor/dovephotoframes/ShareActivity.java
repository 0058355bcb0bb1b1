/*
 * Shows a swipeable pager of image files and lets the user share the visible image, edit it, or
 * delete it. The list of paths arrives in intent extras and is kept in static fields. Each action
 * reads the pager's current item at the moment it fires. Share requests return with request code
 * 11, which triggers an interstitial ad. An edit returns with request code 0, and its output is
 * copied back over the same file. A background task loads promo apps and fills a promo panel with
 * the first one, and a swipe counter shows an interstitial after a set number of settled swipes.
 */
package apps.mobistack.photoeditor.dovephotoframes;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.mobistack.photoeditor.dovephotoframes.edit.FilterActivity;

import com.bumptech.glide.Glide;

import promo.AppFetcher;
import promo.PromoApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ads come from the static MainActivity.adManager, so that activity must have set it up before
 * this one starts.
 */
public class ShareActivity extends AppCompatActivity {
    ImagePagerAdapter pagerAdapter;

    ImageView facebookButton, instagramButton, whatsappButton, moreButton;
    /**
     * Holds the page to return to: it starts from the "current" extra and is updated by every
     * action, and onResume scrolls back to it.
     */
    Integer currentIndex;
    Toolbar toolbar;
    /**
     * These two lists are static, so every instance shares them and they outlive the activity;
     * imageNames is only set on the branch without "ImagePath".
     */
    static String[] imageNames;
    static List<String> imagePaths;
    /**
     * Only the delete confirmation sets this.
     */
    String currentPath;

    ViewPager pager;
    AppFetcher appFetcher = null;
    /**
     * Starts empty and is replaced by the background fetch; if fetchApps throws, the previous list
     * stays.
     */
    ArrayList<PromoApp> promoApps = new ArrayList<PromoApp>();
    LinearLayout appLayout;
    Button appUrlButton;
    ImageView appImage;
    TextView appName;
    /**
     * Written on every scroll callback and not read in this code.
     */
    Integer pageIndex = 0;
    /**
     * Counts settled swipes; at threshold 8 the counter runs 1 through 8, and the ninth settled
     * swipe finds it equal to 8, resets it to 0 and shows an interstitial, so one ad appears per
     * nine swipes.
     */
    Integer scrollCount = 0;
    Integer scrollThreshold = 8;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no title bar, full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before any content is set, so it comes before
        // super.onCreate and setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);


        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Photo Share");
        actionBar.setDisplayHomeAsUpEnabled(true);

        LinearLayout llayout=(LinearLayout)findViewById(R.id.llAds);
        MainActivity.adManager.showBanner(llayout);

        // PROMO APPS
        this.appFetcher = new AppFetcher(this);

        // Runs asynchronously; the promo panel is filled later, on the main thread, from
        // onPostExecute.
        new FetchAppsTask().execute();

        facebookButton = (ImageView) findViewById(R.id.facebook);
        instagramButton = (ImageView) findViewById(R.id.instagram);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp);
        moreButton = (ImageView) findViewById(R.id.more);

        // Defaults to the first page when the caller gives no "current" extra.
        currentIndex = getIntent().getIntExtra("current", 0);
        if (getIntent().hasExtra("ImagePath")) {
           String imagePath = getIntent().getStringExtra("ImagePath");
            // The extra path is appended after the caller's paths, so with 3 paths the new image
            // becomes index 3; the copy into an ArrayList is what makes add possible.
            imagePaths = new ArrayList<String>(Arrays.asList(getIntent().getStringArrayExtra("FilePathStrings")));
            imagePaths.add(imagePath);
        }
        else {

            // Arrays.asList gives a fixed-size view over the extra's array, so this list cannot
            // grow or shrink.
            imagePaths = Arrays.asList(getIntent().getStringArrayExtra("FilePathStrings"));
            imageNames = getIntent().getStringArrayExtra("FileNameStrings");
        }


        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // pager is assigned further down in onCreate, before any click can be delivered,
                // so reading it here is valid.
                currentIndex = pager.getCurrentItem();
                File imageFileToShare  = new File(imagePaths.get(pager.getCurrentItem()));

                // The authority must match a FileProvider declared as package name plus
                // ".provider", and the file must lie under a path that provider exposes; otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this,getApplicationContext().getPackageName()+".provider",imageFileToShare);

                String mimetypes = "image/*";
                // shareToFacebook builds its own EXTRA_TEXT, so this text does not reach the
                // intent.
                String shareBody = "Made with " + "https://play.google.com/store/apps/details?id=" + getPackageName();
                shareToFacebook(mimetypes, uri, shareBody);
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                currentIndex = pager.getCurrentItem();

                File imageFileToShare  = new File(imagePaths.get(pager.getCurrentItem()));

                Uri uri = FileProvider.getUriForFile(ShareActivity.this,getApplicationContext().getPackageName()+".provider",imageFileToShare);

                String mimetypes = "image/*";
                String shareBody = "Made with #" + getResources().getString(R.string.app_name) + " android app";
                shareToInstagram(mimetypes, uri, shareBody);
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                currentIndex = pager.getCurrentItem();
                File imageFileToShare  = new File(imagePaths.get(pager.getCurrentItem()));

                Uri uri = FileProvider.getUriForFile(ShareActivity.this,getApplicationContext().getPackageName()+".provider",imageFileToShare);

                String mimetypes = "image/jpg";
                String shareBody = "Made with " + "https://play.google.com/store/apps/details?id=" + getPackageName();

                // Unlike the Facebook and Instagram helpers, this one puts the given text into
                // EXTRA_TEXT.
                shareToWhatsapp(mimetypes, uri, shareBody);

            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                currentIndex = pager.getCurrentItem();

                File imageFileToShare  = new File(imagePaths.get(pager.getCurrentItem()));

                // Unlike the other buttons, no target package is set, so the chooser lists every
                // app that accepts an image send.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                intent.setType("image/jpg");
                String Title=getResources().getString(R.string.app_name);
                Uri uri = FileProvider.getUriForFile(ShareActivity.this,getApplicationContext().getPackageName()+".provider",imageFileToShare);

                intent.putExtra(Intent.EXTRA_SUBJECT, Title);
                intent.putExtra(Intent.EXTRA_TEXT, "Made with '" + Title + "' at" + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());

                intent.putExtra(Intent.EXTRA_STREAM, uri);

                // Request code 11 makes onActivityResult show an interstitial when the chooser
                // returns.
                startActivityForResult(Intent.createChooser(intent, "Share Via"), 11);

            }
        });


        pagerAdapter = new ImagePagerAdapter(this, imagePaths);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Smooth-scrolls to the starting page; onResume repeats this jump after the first layout.
        pager.setCurrentItem(currentIndex, true);

        // after a drag that settles, keep currentIndex on the page it settles to and count swipes for the ads
        pager.setOnPageChangeListener(new OnPageChangeListener() {
            // Collects the pixel offset from each scroll callback since the last settled swipe; it
            // is cleared once the swipe is handled.
            ArrayList<Integer> offsets = new ArrayList<>();

            private boolean scrollIdle = true;
            private boolean pendingAdvance = false;

            @Override
            public void onPageScrollStateChanged(int state) {

                // A SETTLING state that follows a state which left scrollIdle false, as DRAGGING
                // then SETTLING does, marks a finished swipe for onPageScrolled to handle. Any
                // other state clears scrollIdle.
                if (!scrollIdle && state == ViewPager.SCROLL_STATE_SETTLING) {
                    scrollIdle = true;
                    pendingAdvance = true;
                } else {
                    scrollIdle = false;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                offsets.add(positionOffsetPixels);

                pageIndex = position;
                try {
                    if (pendingAdvance == true) {
                        // Compares the third recorded offset with the latest one. With fewer than
                        // three entries, get(2) throws. The catch below swallows it, so
                        // pendingAdvance stays set and the check runs again on the next callback.
                        if (offsets.get(2) < offsets.get(offsets.size() - 1)) {
                            // The pager has already stepped to its new page by the time it settles.
                            currentIndex = pager.getCurrentItem();
                            pager.setCurrentItem(currentIndex);

                        } else if (offsets.get(2) > offsets.get(offsets.size() - 1)) {
                            // Both directions do the same thing: they sync currentIndex with the
                            // page the pager reports. Equal offsets leave currentIndex unchanged,
                            // but the swipe is still counted.
                            currentIndex = pager.getCurrentItem();
                            pager.setCurrentItem(currentIndex);

                        }
                        if (scrollCount == scrollThreshold) {
                            scrollCount = 0;
                            MainActivity.adManager.showInterstitial();
                        } else {
                            scrollCount++;

                        }
                        // Clearing the flag and the offsets together makes the next swipe start
                        // its comparison from fresh samples.
                        pendingAdvance = false;
                        offsets = new ArrayList<>();
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onPageSelected(int position) {

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 11 comes from all four share paths; the ad is shown whatever the result
        // code, unless adManager has suppressInterstitial set.
        if(requestCode == 11 && MainActivity.adManager.suppressInterstitial == false) {
            MainActivity.adManager.showInterstitial();
        }


        // write the edited image back over the current file
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // FilterActivity's result is read from the "ImageUri" string extra, and only its path
            // part is used, so it must name a local file readable by path.
            String imageUri = data.getStringExtra("ImageUri");
            Uri newImageUri = Uri.parse(imageUri);
            String newImagePath = newImageUri.getPath();

            BufferedInputStream input = null;
            BufferedOutputStream output = null;

            try {
                input = new BufferedInputStream(new FileInputStream(newImagePath));
                // onActivityResult runs before onResume, so the pager still shows the page that
                // was edited. Opening with append false truncates the target at once, and the
                // edited bytes then replace its content.
                output = new BufferedOutputStream(new FileOutputStream(imagePaths.get(pager.getCurrentItem()), false));
                                /* true = append ==> false will not... */

                int size = 1024;
                byte[] buff = new byte[size];

                int count;
                // read may return fewer bytes than the buffer holds, most often on the last chunk,
                // so only count bytes are written.
                while ((count = input.read(buff)) != -1) {
                    output.write(buff, 0, count);
                }

            } catch (IOException e) {

            } finally {
                try {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                } catch (IOException e) {

                }

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    int id=item.getItemId();
        if(id==android.R.id.home)
        finish();
       else if (id == R.id.action_edit) {
            // Request code 0 routes the result to the copy-back step in onActivityResult.
            Intent i = new Intent(this,FilterActivity.class);

            // A plain file URI is built here, while sharing goes through FileProvider.
            Uri fileUri = Uri.fromFile(new File(imagePaths.get(pager.getCurrentItem())));
            Log.e("ImageUri", ""+fileUri.toString());
            i.putExtra("ImageUri",fileUri.toString());
            startActivityForResult(i, 0);

            // Saved so that onResume, which runs after the editor returns, scrolls back to this
            // page.
            currentIndex = pager.getCurrentItem();
        }

        else if (id == R.id.action_delete) {
            //Delete Menu Selected
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle(getResources()
                    .getString(R.string.title_confirm));
            builder.setMessage(getResources().getString(
                    R.string.msg_sure_delete));
            builder.setNegativeButton(getResources().getString(
                                    R.string.action_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
            builder.setPositiveButton(getResources().getString(R.string.action_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the file on disk is removed; the path stays in the static
                            // imagePaths list.
                            currentPath = imagePaths.get(pager.getCurrentItem());
                            new File(currentPath).delete();
                            dialog.dismiss();

                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.msg_delete),Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            // RESULT_OK with an empty intent tells the caller that a file was
                            // deleted, so it can refresh its own list.
                            setResult(RESULT_OK, intent);
                            finish();

                            MainActivity.adManager.showInterstitial();


                        }
                    });
            // Not cancelable, so only the Cancel or OK buttons close the dialog.
            builder.setCancelable(false);
            builder.show();

        }
        // Every item, including those handled above, also passes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the caller's MIME type and content URI only to the Instagram package. EXTRA_TEXT is
     * built here from the app name, and the text argument is not read.
     */
    private void shareToInstagram(String type, Uri fileUri, String text) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);

        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_TEXT, "Made with #" + getResources().getString(R.string.app_name) + " android app");

        intent.setPackage("com.instagram.android");

        try {
            startActivityForResult(Intent.createChooser(intent, "Share to Instagram"), 11);

        } catch (android.content.ActivityNotFoundException ex) {

            Toast.makeText(ShareActivity.this, "Failded to Share",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as the Instagram helper, restricted to the Facebook package with its own
     * hashtag text.
     */
    private void shareToFacebook(String type, Uri fileUri, String text) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_TEXT, "Made with #" + getResources().getString(R.string.app_name) + " android app");

        intent.setPackage("com.facebook.katana");

        try {
            startActivityForResult(Intent.createChooser(intent, "Share to Facebook"), 11);

        } catch (android.content.ActivityNotFoundException ex) {

            Toast.makeText(ShareActivity.this, "Failded to Share",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The only helper that forwards the caller's text argument as EXTRA_TEXT.
     */
    private void shareToWhatsapp(String type, Uri fileUri, String text) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            startActivityForResult(Intent.createChooser(intent, "Share to WhatsApp"), 11);

        } catch (android.content.ActivityNotFoundException ex) {

            Toast.makeText(ShareActivity.this, "Failded to Share",
                    Toast.LENGTH_SHORT).show();
        }
    }




    // PROMO APPS

    /**
     * Loads the promo apps in the background and shows them when done.
     */
    private class FetchAppsTask extends AsyncTask<Void, Void, Void> {


        /**
         * Runs on the worker thread through doInBackground and assigns the activity's promoApps
         * field directly. The result travels through that field, not through the Void return
         * value.
         */
        protected Void loadPromoApps(Void... arg0) {

            try {

                promoApps = appFetcher.fetchApps("1", MainActivity.promoSource, getPackageName());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected Void doInBackground(Void... params) {

            return loadPromoApps(params);
        }


        @Override
        protected void onPostExecute(Void result) {

            // onPostExecute runs on the main thread, so the view updates in showResult are allowed
            // here.
            showResult(result);
        }


        protected void showResult(Void result) {

            super.onPostExecute(result);


            try {
                // fetchApps may hand back null, and that case leaves the promo panel as the layout
                // defines it.
                if (promoApps != null) {
                    showPromoApps(promoApps);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the first entry is shown. With an empty list, nothing is changed, and any exception
     * while binding is swallowed.
     */
    public  void showPromoApps(ArrayList<PromoApp> objects) {
        try {
            appLayout = (LinearLayout) findViewById(R.id.pubapp);
            appUrlButton = (Button) findViewById(R.id.appurl);
            appImage = (ImageView) findViewById(R.id.appimg);
            appName = (TextView) findViewById(R.id.appname);
            if (objects.size() > 0) {
                appLayout.setVisibility(View.VISIBLE);
                appName.setText(objects.get(0).getName());
                // Glide shows image_preview until the remote image arrives, then center-crops it
                // into the view.
                Glide.with(getApplicationContext()).load(objects.get(0).getImageUrl()).placeholder(R.drawable.image_preview).centerCrop().into(appImage);
                appUrlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the promoApps field at click time rather than objects; the two are
                        // the same list when called from FetchAppsTask.
                        String url = promoApps.get(0).getUrl();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                appLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = promoApps.get(0).getUrl();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
            }
        } catch (Exception e) {
            e.toString();
        }


    }

    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and after every return from sharing or editing. Setting the adapter
        // again rebuilds the pages, so an image rewritten by the editor is reloaded, and the pager
        // then scrolls back to currentIndex.
        pagerAdapter.notifyDataSetChanged();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentIndex, true);

    }

}
