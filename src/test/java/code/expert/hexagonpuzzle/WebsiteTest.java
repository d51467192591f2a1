/*
 * Drives the Website screen under Robolectric. Tests seed private files, build the activity and
 * idle the main looper so posted work runs. They then act on its two web views through the clients
 * Website installed. follow calls shouldOverrideUrlLoading directly: true means Website handled
 * the link itself, false means the view loads it. The checks cover the counter query added to the
 * start page, ads and their counters, links sent to other apps or screens, links that rewrite
 * files, the error pages, file picking and back navigation.
 */
package code.expert.hexagonpuzzle;

import static code.expert.hexagonpuzzle.AppFiles.read;
import static code.expert.hexagonpuzzle.AppFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    private static final String START = "https://hexago.puzzleserver.example";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Idling lets ad setup and other posted work finish before the checks.
     */
    private Website start() {
        Website website = Robolectric.buildActivity(Website.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return website;
    }

    /**
     * The screen has two web views: mywebview for pages and loading for the web banner.
     */
    private static WebView webView(Website website, int id) {
        return website.findViewById(id);
    }

    private static boolean follow(Website website, String link) {
        WebView view = webView(website, R.id.mywebview);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
    }

    private static String startedClass(Website website) {
        return shadowOf(website).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loadsTheStartPageWithCountersAndShowsAds() throws Exception {
        write(context, "url.txt", START);
        write(context, "countBanner.txt", "0");
        write(context, "countInterstitial.txt", "0");
        write(context, "userID.txt", "42");
        write(context, "bannerWebsite.txt", "banner-website-1");
        write(context, "interstitialWebsite.txt", "interstitial-website-1");
        ActivityController<Website> controller = Robolectric.buildActivity(Website.class).setup();
        Website website = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Counters are read before the ads add to them: banner 0, interstitial 0 and user 42 give
        // this query. It is saved to upcounter.txt and appended to url.txt's value.
        String counters = "?upbanner=0&upinterstitial=0&upuser=42";
        assertEquals(counters, read(context, "upcounter.txt"));
        assertEquals(START + counters, shadowOf(webView(website, R.id.mywebview)).getLastLoadedUrl());
        LinearLayout container = website.findViewById(R.id.banner_container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // One banner and one interstitial at start raise each counter from 0 to 1.
        assertEquals("1", read(context, "countBanner.txt"));
        assertEquals("1", read(context, "countInterstitial.txt"));

        // Moving the clock two minutes shows another interstitial, so the counter goes from 1 to
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("2", read(context, "countInterstitial.txt"));

        // After destroy, the same two minutes add nothing, so the timed interstitial stops with
        // the activity.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("2", read(context, "countInterstitial.txt"));
    }

    @Test
    public void bannerIdZeroLoadsTheWebBanner() throws Exception {
        // A banner id of "0" loads the web banner page in the loading view instead of adding an
        // AdView.
        write(context, "bannerWebsite.txt", "0");
        Website website = start();
        WebView loading = webView(website, R.id.loading);

        assertEquals("https://www.ad-network.example/banner.php", shadowOf(loading).getLastLoadedUrl());
        assertEquals(0, ((LinearLayout) website.findViewById(R.id.banner_container)).getChildCount());
        // A load error on the banner view swaps in the bundled error2 page.
        shadowOf(loading).getWebViewClient().onReceivedError(loading, -2, "offline", "https://www.ad-network.example/banner.php");
        assertEquals("file:///android_asset/error2.html", shadowOf(loading).getLastLoadedUrl());
    }

    @Test
    public void unfilledInterstitialIsLogged() throws Exception {
        // A blank interstitial id fails to load, and the failure is logged under "Website".
        write(context, "interstitialWebsite.txt", " ");
        start();

        assertTrue(ShadowLog.getLogsForTag("Website").stream()
                .anyMatch(log -> log.msg.startsWith("Interstitial ad failed to load: ")));
    }

    @Test
    public void outsideLinksOpenOutside() {
        Website website = start();
        // A document, a phone number, a store link, a chat link and an ad page each start
        // ACTION_VIEW with the same link.
        String[] links = {"https://puzzle-site.example/rules.pdf", "tel:15550100",
                "https://play.google.com/store/apps/details?id=x", "https://wa.me/15550100",
                "https://www.ad-network.example/adverts.php?id=1"};
        for (String link : links) {
            assertTrue(follow(website, link));
            Intent intent = shadowOf(website).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link, intent.getDataString());
        }
        // An ordinary page on the site stays in the view and starts nothing.
        assertFalse(follow(website, "https://puzzle-site.example/page"));
        assertNull(shadowOf(website).getNextStartedActivity());
    }

    @Test
    public void shareAndPlayLinks() throws Exception {
        write(context, "id.txt", "7");
        Website website = start();

        // The share link builds a register link from id.txt (7) and offers it through a chooser.
        assertTrue(follow(website, "https://hexago.share"));
        String link = "https://puzzle-site.example/index.php?pageid=register&user=7";
        Intent chooser = shadowOf(website).getNextStartedActivity();
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The play link saves the bundled page and restarts Website on it.
        assertTrue(follow(website, "https://hexago.play"));
        assertEquals("file:///android_asset/index.html", read(context, "url.txt"));
        assertEquals(Website.class.getName(), startedClass(website));
    }

    @Test
    public void coinspostedResetsTheCounters() throws Exception {
        write(context, "countBanner.txt", "5");
        write(context, "countInterstitial.txt", "6");
        Website website = start();

        // This saves the site root without the query to url.txt, resets both counters from 5 and 6
        // to 0, and restarts Website.
        assertTrue(follow(website, "https://puzzle-site.example/?coinsposted=1"));
        assertEquals("https://puzzle-site.example", read(context, "url.txt"));
        assertEquals("0", read(context, "countBanner.txt"));
        assertEquals("0", read(context, "countInterstitial.txt"));
        assertEquals(Website.class.getName(), startedClass(website));
    }

    @Test
    public void catchidSavesTheUserAndSubscribes() throws Exception {
        write(context, "gold.txt", "90");
        Website website = start();

        // The number after "user=" (42) goes to userID.txt and id.txt. update.txt gets a record,
        // gold.txt and refcheck.txt are set to 0, and the site root loads.
        assertTrue(follow(website, "https://puzzle-site.example/?catchid=user=42"));
        // Idling lets the posted toast appear.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("User: hg42", ShadowToast.getTextOfLatestToast());
        assertEquals("42", read(context, "userID.txt"));
        assertEquals("42", read(context, "id.txt"));
        assertEquals("doneuser@0@42@", read(context, "update.txt"));
        assertEquals("0", read(context, "gold.txt"));
        assertEquals("0", read(context, "refcheck.txt"));
        assertEquals("https://puzzle-site.example/", shadowOf(webView(website, R.id.mywebview)).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsTheBundledPage() {
        Website website = start();
        WebView view = webView(website, R.id.mywebview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A load error on the main view falls back to the bundled game page.
        client.onReceivedError(view, -2, "offline", START);
        assertEquals("file:///android_asset/index.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        Website website = start();
        WebView view = webView(website, R.id.mywebview);
        // A one-element array lets the lambda keep what the page would receive.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> received[0] = value;

        // Returning true means Website took the request and started a GET_CONTENT pick for a
        // result.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null));
        Intent pick = shadowOf(website).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picked = Uri.parse("content://files/1");
        // RESULT_OK with data hands the page an array holding the picked Uri.
        shadowOf(website).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        // Cancelling hands the callback null, which still ends the pending request.
        shadowOf(website).receiveResult(shadowOf(website).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void backGoesBackInTheWebHistoryElseCloses() {
        Website website = start();
        WebView view = webView(website, R.id.mywebview);
        // With history, back calls goBack and keeps the screen. Without history, back finishes it.
        shadowOf(view).setCanGoBack(true);

        website.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(website.isFinishing());

        shadowOf(view).setCanGoBack(false);
        website.onBackPressed();
        assertTrue(website.isFinishing());
    }
}
