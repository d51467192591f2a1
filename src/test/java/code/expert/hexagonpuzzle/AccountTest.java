/*
 * Robolectric tests for the Account screen. Each test seeds the app's private files through
 * AppFiles.write, builds and sets up the activity, then checks its text views, the files it writes
 * and the activity it starts. Shown values come straight from the files, with fixed fallback texts
 * when the files are missing. A gold file of 24 makes the screen save a page to url.txt, open
 * Website and finish, while 30 leaves it open. The play and share buttons write url.txt or
 * share.txt before starting an intent.
 */
package code.expert.hexagonpuzzle;

import static code.expert.hexagonpuzzle.AppFiles.read;
import static code.expert.hexagonpuzzle.AppFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Files written through this context are the same private files the activity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(Account account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the queued intent, so each call returns the next one. This
     * throws if nothing was started.
     */
    private static String startedClass(Account account) {
        return shadowOf(account).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheSavedAccount() throws Exception {
        // Row i holds the file that fills ids[i] below, with the text expected there.
        String[][] files = {{"gold.txt", "30"}, {"silver.txt", "5"}, {"earnings.txt", "$ 1.20"},
                {"paid.txt", "$ 0.50"}, {"balance.txt", "$ 0.70"}, {"userID.txt", "42"}};
        for (String[] file : files) {
            write(context, file[0], file[1]);
        }
        Account account = Robolectric.buildActivity(Account.class).setup().get();

        int[] ids = {R.id.gold, R.id.silver, R.id.earnings, R.id.paid, R.id.balance, R.id.user};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(files[i][1], text(account, ids[i]));
        }
        // With 30 gold the screen neither finishes nor redirects.
        assertFalse(account.isFinishing());
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void missingFilesFallBackAndShowNoAd() {
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        // Idling runs the work posted during setup, so the empty banner container is checked after
        // any ad attempt.
        shadowOf(Looper.getMainLooper()).idle();

        // Each missing file gives its own fallback, for example "Gold: 0" rather than just "0".
        assertEquals("Gold: 0", text(account, R.id.gold));
        assertEquals("Referrals: 0", text(account, R.id.silver));
        assertEquals("$ 0.00", text(account, R.id.earnings));
        assertEquals("$ 0.00", text(account, R.id.paid));
        assertEquals("$ 0.00", text(account, R.id.balance));
        assertEquals("Guest", text(account, R.id.user));
        assertEquals(0, ((LinearLayout) account.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void belowTwentyFiveGoldOpensWebsite() throws Exception {
        write(context, "gold.txt", "24");
        Account account = Robolectric.buildActivity(Account.class).setup().get();

        // The page is saved before Website starts, so Website can read it from url.txt.
        assertEquals("https://puzzle.example", read(context, "url.txt"));
        assertEquals(Website.class.getName(), startedClass(account));
        assertTrue(account.isFinishing());
    }

    @Test
    public void adsShowAndCountImpressions() throws Exception {
        // Ad ids come from these files. Both counters start at 0, and each ad shown adds one: 0
        // becomes 1.
        write(context, "bannerMain.txt", "banner-main-1");
        write(context, "interstitialNotify.txt", "interstitial-notify-1");
        write(context, "countBanner.txt", "0");
        write(context, "countInterstitial.txt", "0");
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout container = account.findViewById(R.id.banner_container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals("1", read(context, "countBanner.txt"));
        assertEquals("1", read(context, "countInterstitial.txt"));
    }

    @Test
    public void playOpensTheBundledGame() throws Exception {
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        account.findViewById(R.id.play).performClick();

        // Play saves the bundled page as the next url for Website to load.
        assertEquals("file:///android_asset/index.html", read(context, "url.txt"));
        assertEquals(Website.class.getName(), startedClass(account));
    }

    @Test
    public void shareSendsTheLinkWithTheUserId() throws Exception {
        String hexashare = "https://hexago.puzzleserver.example/share/invite-a-friend-to-the-hexagon-puzzle-and-earn-gold-coins-together";
        write(context, "hexashare.txt", hexashare);
        write(context, "id.txt", "7");
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        account.findViewById(R.id.share).performClick();

        // The shared link takes its user number from id.txt (7), not from userID.txt.
        String link = hexashare + "?user=7";
        assertEquals(link, read(context, "share.txt"));
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
        // Only the chooser was started.
        assertNull(shadowOf(account).getNextStartedActivity());
    }
}
