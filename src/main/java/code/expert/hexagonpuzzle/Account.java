/*
 * Shows the player's stored account figures and serves ads on one screen, keeping all of its state
 * in small text files in the app's private storage. onCreate checks the gold count for a redirect,
 * fills the text views from the files, then requests an interstitial and a banner whose placement
 * IDs are also read from files. Each impression the ad SDK logs increments a counter file. The
 * play and share handlers either write url.txt and open Website, or build a share text from two
 * files and pass it to a system chooser. Every file read uses the same loop, appending 100-char
 * chunks to a string, with exceptions caught and printed.
 */
package code.expert.hexagonpuzzle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * The account layout must contain views with the IDs banner_container, gold, silver, earnings,
 * paid, balance and user, because the methods look each of them up by ID.
 */
public class Account extends AppCompatActivity {

    /**
     * Assigned only by runBanner when bannerMain.txt yields text; it stays null otherwise.
     */
    private AdView adView;
    /**
     * Kept as a field so that the onAdLoaded callback can call show on the same instance that was
     * loaded.
     */
    private InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        // The SDK is initialized here so that it runs before runInterstitial and runBanner create
        // any ad objects.
        AudienceNetworkAds.initialize(this);

        // If this starts Website and calls finish, onCreate does not return early, so the views
        // are still filled and the ads still requested afterwards.
        runRedirect();

        setTextsViews();

        runInterstitial();
        runBanner();
    }

    /**
     * Reads gold.txt and, when the parsed count is low, writes url.txt and switches to Website.
     * For example, content "12" parses to 12, which is below 25 and redirects, while "30" does
     * nothing. A missing file or non-numeric text throws an exception into the outer catch, so no
     * redirect happens.
     */
    public void runRedirect() {
        FileInputStream fIn = null;
        try {
            fIn = openFileInput ("gold.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            // The parse runs after every chunk, on all the text gathered so far, not just on the
            // latest chunk.
            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                data +=readstring;
                int gold = Integer.parseInt(data);

                // Below 25 gold the player is sent to the website instead
                if (gold < 25) {
                    try {
                        // MODE_PRIVATE replaces the file's content rather than appending to it.
                        // url.txt is written before Website is started.
                        FileOutputStream out = Account.this.openFileOutput("url.txt", MODE_PRIVATE);
                        OutputStreamWriter oSW = new OutputStreamWriter(out);
                        oSW.write("https://puzzle.example");
                        oSW.close();
                        startActivity(new Intent(Account.this, Website.class));
                        // finish removes Account from the back stack, so going back from Website
                        // does not return to this screen.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            isr.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read, increment, write cycle on countBanner.txt: "7" becomes "8". The file must already
     * exist and hold an integer; a missing or unparsable file means nothing is written, and an
     * empty file stays empty because the loop body never runs.
     */
    public void countBanner() {
        FileInputStream fIn = null;
        try {
            fIn = openFileInput ("countBanner.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                data +=readstring;
                int count = Integer.parseInt(data);
                // If count is Integer.MAX_VALUE, count+1 wraps around to Integer.MIN_VALUE.
                String adCount = Integer.toString(count+1);

                try {
                    FileOutputStream out = Account.this.openFileOutput("countBanner.txt", MODE_PRIVATE);
                    OutputStreamWriter oSW = new OutputStreamWriter(out);
                    oSW.write(adCount);
                    oSW.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isr.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the text of bannerMain.txt as the placement ID of a 50-dp-high banner, adds the banner
     * to banner_container, and requests an ad. A missing file is caught and an empty file skips
     * the loop, and in both cases no banner is shown.
     */
    public void runBanner() {
        FileInputStream fIn = null;
        try {
            fIn = openFileInput ("bannerMain.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                data +=readstring;

                // data is used as the ID with no trimming, so any whitespace or newline in the
                // file becomes part of the ID.
                adView = new AdView(this, data, AdSize.BANNER_HEIGHT_50);
                // Find the Ad Container
                LinearLayout adContainer = findViewById(R.id.banner_container);
                // Add the ad view to your activity layout
                adContainer.addView(adView);
                // Only the impression callback does any work; error, load and click events are
                // ignored.
                AdListener adListener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Counts once for each impression the SDK logs, not once per load request.
                        countBanner();
                        // Ad impression logged callback
                    }
                };
                adView.setAdListener(adListener);
                // Request an ad
                adView.loadAd();
            }
            isr.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read, increment, write cycle as countBanner, but on countInterstitial.txt. It is called
     * only from the interstitial's impression callback.
     */
    public void countInterstitial() {
        FileInputStream fIn = null;
        try {
            fIn = openFileInput ("countInterstitial.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                data +=readstring;
                int count = Integer.parseInt(data);
                String adCount = Integer.toString(count+1);

                try {
                    FileOutputStream out = Account.this.openFileOutput("countInterstitial.txt", MODE_PRIVATE);
                    OutputStreamWriter oSW = new OutputStreamWriter(out);
                    oSW.write(adCount);
                    oSW.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
            isr.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an interstitial whose placement ID is the text of interstitialNotify.txt and shows it
     * as soon as it loads, so it appears over the account screen without any user action. A
     * missing or empty file means no ad is requested.
     */
    public void runInterstitial() {
        FileInputStream fIn = null;
        try {
            fIn = openFileInput ("interstitialNotify.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                data +=readstring;

                interstitialAd = new InterstitialAd(Account.this, data);
                // Set listeners for the Interstitial Ad
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    // Display is tied to a completed load, so show is never called on an ad that
                    // has no content yet.
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Only impressions advance countInterstitial.txt; loads and dismissals do
                        // not.
                        countInterstitial();
                    }
                };
                // The listener is attached before loadAd so that the asynchronous load callbacks
                // reach it.
                interstitialAd.setAdListener(interstitialAdListener);

                interstitialAd.loadAd();
            }
            isr.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills six text views, each from its own file, and shows the file text unchanged with no
     * prefix added. When a file cannot be opened or read, the catch shows a default such as "Gold:
     * 0", "$ 0.00" or "Guest". An empty file opens without error, so its view is left empty rather
     * than given the default.
     */
    public void setTextsViews() {
        FileInputStream fIn = null;
        try {
            fIn = openFileInput ("gold.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring = String.copyValueOf(inputBuffer, 0, charRead);
                data +=readstring;
            }
            isr.close();
            TextView gold = findViewById(R.id.gold);
            gold.setText(data);
        }
        catch (Exception e) {
            e.printStackTrace();
            TextView gold = findViewById(R.id.gold);
            gold.setText("Gold: 0");
        }

        // Each block resets fIn and runs in its own try, so one missing file does not stop the
        // later views from being filled.
        fIn = null;
        try {
            fIn = openFileInput ("silver.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring = String.copyValueOf(inputBuffer, 0, charRead);
                data +=readstring;
            }
            isr.close();
            // silver.txt feeds the view with ID silver; its fallback text is "Referrals: 0".
            TextView referrals = findViewById(R.id.silver);
            referrals.setText(data);
        }
        catch (Exception e) {
            e.printStackTrace();
            TextView referrals = findViewById(R.id.silver);
            referrals.setText("Referrals: 0");
        }

        fIn = null;
        try {
            fIn = openFileInput ("earnings.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                data +=readstring;
            }
            isr.close();
            TextView earnings = findViewById(R.id.earnings);
            earnings.setText(data);
        }
        catch (Exception e) {
            e.printStackTrace();
            TextView earnings = findViewById(R.id.earnings);
            earnings.setText("$ 0.00");
        }

        fIn = null;
        try {
            fIn = openFileInput ("paid.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring = String.copyValueOf(inputBuffer, 0, charRead);
                data +=readstring;
            }
            isr.close();
            TextView paid = findViewById(R.id.paid);
            paid.setText(data);
        }
        catch (Exception e) {
            e.printStackTrace();
            TextView paid = findViewById(R.id.paid);
            paid.setText("$ 0.00");
        }

        fIn = null;
        try {
            fIn = openFileInput ("balance.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                data +=readstring;
            }
            isr.close();
            TextView balance = findViewById(R.id.balance);
            balance.setText(data);
        }
        catch (Exception e) {
            e.printStackTrace();
            TextView balance = findViewById(R.id.balance);
            balance.setText("$ 0.00");
        }

        fIn = null;
        try {
            // The user view reads userID.txt, which is a different file from the id.txt that share
            // reads.
            fIn = openFileInput ("userID.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String data = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                data +=readstring;
            }
            isr.close();
            TextView user = findViewById(R.id.user);
            user.setText(data);
        }
        catch (Exception e) {
            e.printStackTrace();
            TextView user = findViewById(R.id.user);
            user.setText("Guest");
        }
    }

    /**
     * Points url.txt at the bundled asset page and opens Website. Writing and starting are
     * independent: if the write fails, Website is still started and url.txt keeps its previous
     * content.
     */
    public void play(View view) {

        try {
            FileOutputStream out = Account.this.openFileOutput("url.txt", MODE_PRIVATE);
            OutputStreamWriter oSW = new OutputStreamWriter(out);
            oSW.write("file:///android_asset/index.html");
            oSW.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike runRedirect, this does not call finish, so Account stays on the back stack under
        // Website.
        Intent intent = new Intent(Account.this, Website.class);
        startActivity(intent);
    }

    /**
     * Builds the share text in two stages. First it writes the text of hexashare.txt, then
     * "?user=", then the text of id.txt into share.txt; a base text B and id 42 give "B?user=42".
     * Then it reads share.txt back and sends that text through an ACTION_SEND chooser. If the
     * first stage fails, share.txt keeps its earlier content and that content is shared.
     */
    public void share(View view) {
        FileInputStream fIn = null;
        try {
            fIn = openFileInput ("hexashare.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];
            String hexashare = "";
            int charRead;

            while ((charRead=isr.read(inputBuffer))>0) {
                String readstring=String.copyValueOf(inputBuffer,0,charRead);
                hexashare +=readstring;

                // id.txt is reopened for each chunk of hexashare.txt, and share.txt is rewritten
                // after each chunk of id.txt, so the final write uses all the text gathered up to
                // that point.
                FileInputStream fIn2 = null;
                try {
                    fIn2 = openFileInput("id.txt");
                    InputStreamReader isr2 = new InputStreamReader(fIn2);
                    char[]inputBuffer2 = new char[100];
                    String userId = "";
                    int charRead2;

                    while ((charRead2=isr2.read(inputBuffer2))>0) {
                        String readstring2=String.copyValueOf(inputBuffer2,0,charRead2);
                        userId +=readstring2;

                        try {
                            FileOutputStream out = Account.this.openFileOutput("share.txt", MODE_PRIVATE);
                            OutputStreamWriter oSW = new OutputStreamWriter(out);
                            oSW.write(hexashare+"?user="+userId);
                            oSW.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isr2.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isr.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // This second stage runs even when the first one failed. A missing share.txt goes to the
        // catch, and no chooser opens.
        String share ="";
        try {
            fIn = openFileInput ("share.txt");
            InputStreamReader isr = new InputStreamReader(fIn);
            char[]inputBuffer = new char[100];

            int charRead2;

            while ((charRead2=isr.read(inputBuffer))>0) {
                String readstring2=String.copyValueOf(inputBuffer,0,charRead2);
                share +=readstring2;
            }
            isr.close();

            // The text/plain type with EXTRA_TEXT lets any app that accepts plain-text sends
            // appear in the chooser. The null title leaves the chooser's title to the system.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,share);
            intent.setType("text/plain");
            // One chooser opens once the whole text is read.
            startActivity(Intent.createChooser(intent,null));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
