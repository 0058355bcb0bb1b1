/*
 * Checks AppFetcher against the sample feed under stubs/promo, read through a file: URL, and
 * against a local port with nothing listening.
 */
package promo;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.*;

public class AppFetcherTest {
    String feed = new File("stubs/promo/apps.json").toURI().toString();
    String self = "apps.mobistack.photoeditor.dovephotoframes";

    @Test
    public void returnsAtMostCountAppsOtherThanItself() throws Exception {
        // A null context is fine, since the constructor ignores it.
        AppFetcher fetcher = new AppFetcher(null);
        ArrayList<PromoApp> apps = fetcher.fetchApps("1", feed, self);
        assertEquals(1, apps.size());
        assertEquals("Collage Maker", apps.get(0).getName());
        apps = fetcher.fetchApps("5", feed, self);
        // Asking for five still gives two, as the feed yields only two apps besides this one.
        assertEquals(2, apps.size());
        assertEquals("Sticker Studio", apps.get(1).getName());
    }

    @Test(expected = IOException.class)
    public void unreachableSourceThrows() throws Exception {
        new AppFetcher(null).fetchApps("1", "http://localhost:1/apps.json", self);
    }
}
