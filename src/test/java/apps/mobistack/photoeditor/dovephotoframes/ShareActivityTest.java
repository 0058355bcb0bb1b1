/*
 * Tests the photo share screen under Robolectric. Each test creates MainActivity, lets its button
 * build the intent from three JPEGs saved in its pictures folder, and opens ShareActivity on that
 * intent. The tests then check paging, ads, sharing, editing, deleting and the promo strip. open
 * needs photosIntent to save the files first, since the button reads only what is already saved.
 * Ad checks look for the "Ad" text and Toast that the AdManager under stubs shows in place of real
 * ads. tapPhotosButton is static so Launch can reuse it.
 */
package apps.mobistack.photoeditor.dovephotoframes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.mobistack.photoeditor.dovephotoframes.edit.FilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    MainActivity main;
    /**
     * photosIntent fills this array. Index i is also the pager page that shows that photo, because
     * the names sort in that order.
     */
    File[] photos = new File[3];

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots in a static, while each test gets new folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        main = Robolectric.setupActivity(MainActivity.class);
        // This is set after setupActivity, because onCreate reads promoSource from resources. The
        // missing file keeps every test off any feed unless it sets one.
        MainActivity.promoSource = "file:/nonexistent/apps.json";
    }

    static void tapPhotosButton(Activity main) {
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    // the promo fetch runs on AsyncTask's own thread: idle the main looper until the strip shows
    static void waitForPromo(Activity share, long millis) throws InterruptedException {
        View strip = share.findViewById(R.id.pubapp);
        long end = System.currentTimeMillis() + millis;
        // Returns silently on timeout, which leaves the caller's assertions to fail.
        while (strip.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // idle runs whatever the background task has posted to the main looper, such as its
            // result delivery.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // saves three photos (red, green, blue) and returns the intent that MainActivity's button starts
    Intent photosIntent() throws IOException {
        File dir = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // A solid colour keeps JPEG rounding small, which the grey check in the edit test
            // relies on.
            bitmap.eraseColor(colors[i]);
            photos[i] = new File(dir, "photo" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(photos[i]);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }
        tapPhotosButton(main);
        // Null here would mean the button found no photos and started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    ActivityController<ShareActivity> open() throws IOException {
        return Robolectric.buildActivity(ShareActivity.class, photosIntent()).setup();
    }

    @Test
    public void opensOnCurrentPhotoFromMainActivity() throws IOException {
        // This runs before any photo is saved, so the folder is empty and the button only shows
        // the toast.
        tapPhotosButton(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No saved photos yet", ShadowToast.getTextOfLatestToast());

        Intent intent = photosIntent();
        assertArrayEquals(new String[]{photos[0].getPath(), photos[1].getPath(), photos[2].getPath()},
                intent.getStringArrayExtra("FilePathStrings"));
        // putExtra changes the same intent, so current 2 replaces the 0 set by MainActivity and
        // stays for the next build too.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent.putExtra("current", 2)).setup().get();
        assertEquals(2, share.pager.getCurrentItem());
        assertEquals("Photo Share", share.getSupportActionBar().getTitle());
        // The result is non-zero when the Up arrow is enabled in the action bar's option bits.
        assertNotEquals(0, share.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals("Ad", ((TextView) ((LinearLayout) share.findViewById(R.id.llAds)).getChildAt(0)).getText());

        share = Robolectric.buildActivity(ShareActivity.class, intent.putExtra("ImagePath", "/saved/new.jpg")).setup().get();
        // The three saved files plus the ImagePath entry make four pages.
        assertEquals(4, share.pagerAdapter.getCount());
        // imagePaths is static, so it holds the list of the ShareActivity built last.
        assertEquals("/saved/new.jpg", ShareActivity.imagePaths.get(3));
    }

    @Test
    public void ninthSettleShowsInterstitial() throws Exception {
        ShareActivity share = open().get();
        // The test takes the listener the activity installed by reflection, so it can feed it
        // swipe callbacks without real touches.
        Field field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
        field.setAccessible(true);
        ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) field.get(share.pager);
        // Each round imitates one swipe: dragging with three scroll callbacks, settling with one
        // more, then idle.
        for (int settle = 1; settle <= 9; settle++) {
            // The count is checked at the start of each round, so eight full swipes show no ad and
            // only the ninth does.
            assertEquals(0, ShadowToast.shownToastCount());
            listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
            for (int offset = 10; offset <= 30; offset += 10) {
                listener.onPageScrolled(0, 0f, offset);
            }
            listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
            listener.onPageScrolled(0, 0f, 40);
            listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeStepsOnePageAndResumeStaysThere() throws IOException {
        ActivityController<ShareActivity> controller = open();
        ViewPager pager = controller.get().pager;
        // Three quarter-width drags move the page past its midpoint, so ending the drag settles on
        // the next page. The negative sign moves the content left.
        pager.beginFakeDrag();
        for (int i = 0; i < 3; i++) {
            pager.fakeDragBy(-pager.getWidth() / 4f);
        }
        pager.endFakeDrag();
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // 100 frames of 16 ms give the scroller about 1.6 seconds. computeScroll is called by
            // hand to step the scroll on each frame.
            pager.computeScroll();
        }
        assertEquals(1, pager.getCurrentItem());
        // A pause and resume must leave the pager on page 1, not reset it to the intent's current
        // page.
        controller.pause().resume();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backAndUpCloseTheScreen() throws IOException {
        ShareActivity share = open().get();
        share.onBackPressed();
        assertTrue(share.isFinishing());
        share = open().get();
        // android.R.id.home is the Up arrow's menu item.
        shadowOf(share).clickMenuItem(android.R.id.home);
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareButtonsSendTheCurrentPhoto() throws IOException {
        ShareActivity share = open().get();
        // Page 1 holds photos[1], the file every button must send.
        share.pager.setCurrentItem(1);
        String store = "https://play.google.com/store/apps/details?id=" + share.getPackageName();
        int[] buttons = {R.id.facebook, R.id.instagram, R.id.whatsapp, R.id.more};
        // More gets null, because its send intent names no target app, so the chooser lists all of
        // them.
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp", null};
        String[] texts = {"Made with #Photo Frames android app", "Made with #Photo Frames android app",
                "Made with " + store, "Made with 'Photo Frames' at\n" + store};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult chooser = shadowOf(share).getNextStartedActivityForResult();
            assertEquals(11, chooser.requestCode);
            // The chooser wraps the actual send intent in EXTRA_INTENT.
            Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(texts[i], send.getStringExtra(Intent.EXTRA_TEXT));
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The uri is a content uri from FileProvider rather than a file uri, which is why
            // setUp clears the provider cache.
            assertEquals("content", uri.getScheme());
            // Reading through the content resolver proves the uri resolves to the photo's bytes.
            assertArrayEquals(Files.readAllBytes(photos[1].toPath()),
                    share.getContentResolver().openInputStream(uri).readAllBytes());
        }
    }

    @Test
    public void returnFromShareShowsInterstitialUnlessSuppressed() throws IOException {
        ShareActivity share = open().get();
        share.findViewById(R.id.more).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // Even a cancelled share brings the interstitial.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The flag sits on the shared static AdManager, so it stays set until MainActivity is
        // created again.
        MainActivity.adManager.suppressInterstitial = true;
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void editWritesTheFilteredPhotoOverTheCurrentOne() throws IOException {
        ActivityController<ShareActivity> controller = open();
        ShareActivity share = controller.get();
        share.pager.setCurrentItem(1);
        shadowOf(share).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(share).getNextStartedActivity();
        // The edit screen gets the file uri of the photo on the current page.
        assertEquals(Uri.fromFile(photos[1]).toString(), edit.getStringExtra("ImageUri"));
        byte[] before = Files.readAllBytes(photos[1].toPath());

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, edit).setup().get();
        // Back leaves FilterActivity without a result, and forwarding that result must leave the
        // file as it was.
        filter.onBackPressed();
        // receiveResult hands the filter's result code and intent to ShareActivity's
        // onActivityResult, as if the filter had returned.
        shadowOf(share).receiveResult(edit, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertArrayEquals(before, Files.readAllBytes(photos[1].toPath()));

        filter = Robolectric.buildActivity(FilterActivity.class, edit).setup().get();
        filter.findViewById(R.id.mono).performClick();
        filter.findViewById(R.id.done).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(share).receiveResult(edit, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        controller.pause().resume();
        int pixel = BitmapFactory.decodeFile(photos[1].getPath()).getPixel(4, 4);
        // The green photo, now grey, has equal channels to within 2, which allows for JPEG
        // rounding.
        assertEquals(Color.red(pixel), Color.green(pixel), 2f);
        assertEquals(Color.green(pixel), Color.blue(pixel), 2f);
        assertEquals(1, share.pager.getCurrentItem());
    }

    @Test
    public void deleteAsksFirstThenRemovesThePhoto() throws IOException {
        ShareActivity share = open().get();
        share.pager.setCurrentItem(1);
        shadowOf(share).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs anything the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photos[1].exists());
        assertFalse(share.isFinishing());

        shadowOf(share).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photos[1].exists());
        assertTrue(ShadowToast.showedToast("Photo deleted"));
        // The ad Toast comes after the deletion message.
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
    }

    @Test
    public void promoStripShowsFirstOtherAppAndOpensItsUrl() throws Exception {
        // the feed stand-in lists this app first
        MainActivity.promoSource = new File("stubs/promo/apps.json").toURI().toString();
        ShareActivity share = open().get();
        waitForPromo(share, 5000);
        // The feed's first entry is this app and is skipped, so the strip shows the second.
        assertEquals("Collage Maker", ((TextView) share.findViewById(R.id.appname)).getText().toString());
        // Both the name link and the whole strip must open the same store page.
        for (int id : new int[]{R.id.appurl, R.id.pubapp}) {
            share.findViewById(id).performClick();
            Intent view = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("market://details?id=example.promo.collage", view.getDataString());
        }
    }
}
