/*
 * Runs a full-screen WebView whose start address, ad placement ids and user counters all live in
 * small app-private text files, alongside Audience Network banner and interstitial ads. onCreate
 * first builds a query string from the stored impression counters, then loads the stored address
 * with that query appended, then wires the file chooser and the ads. Ad impression callbacks add
 * one to the banner or interstitial counter files. Page links are intercepted by CustomClient,
 * which turns certain addresses into external intents, file rewrites and a fresh start of this
 * activity. A handler re-requests an interstitial every two minutes until the activity is
 * destroyed.
 */
package code.expert.hexagonpuzzle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Website extends AppCompatActivity {

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread here, so the repeating interstitial task runs on the UI thread; onDestroy
     * clears it.
     */
    Handler handler = new Handler();
    private final String TAG = Website.class.getSimpleName();
    String upbanner, upinterstitial, upuser;
    String loadurl;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private WebView mywebView;
    private WebView loading;
    private static final int PICKFILE_REQUEST_CODE = 0;
    /**
     * Set by onShowFileChooser and answered in onActivityResult; it stays null until the page
     * first asks for a file.
     */
    private ValueCallback mFilePathCallback;

    /**
     * Read size in chars for the text files; a file longer than this is read in several chunks,
     * and the work nested in each read loop then runs once per chunk with the text gathered so
     * far.
     */
    static final int READ_BLOCK_SIZE = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website);

        // The ad SDK is initialised before runInterstitial and runBanner create any ad objects.
        AudienceNetworkAds.initialize(this);
        // Must run before myWebView, which reads the upcounter.txt file written here, so the first
        // page load carries the current counters.
        runUpdate();
        myWebView();
        // pickFile uses the mywebView field, so it has to come after myWebView has looked the view
        // up.
        pickFile();

        runInterstitial();
        runBanner();

        // Reload the interstitial every two minutes
        handler.postDelayed(new Runnable() {
            public void run() {
                runInterstitial();
                // The task re-posts itself with the same delay, giving a fixed two-minute cycle
                // that only handler.removeCallbacksAndMessages in onDestroy stops.
                handler.postDelayed(this, 120000);
            }
        }, 120000);
    }

    /**
     * Shows a web page banner in the loading WebView; runBanner calls it only when the stored
     * banner id is exactly "0".
     */
    private void loading() {
        loading = findViewById(R.id.loading);
        loading.getSettings().setJavaScriptEnabled(true);
        loading.getSettings().setDomStorageEnabled(true);
        loading.getSettings().setSupportZoom(true);
       loading.loadUrl("https://www.ad-network.example/banner.php");
        loading.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView loading, String url){
                super.onPageFinished(loading, url);
            }
        });
        loading.setWebViewClient(new CustomClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView loading, String url){
                super.onPageFinished(loading, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               // Any load error in the banner view replaces it with the bundled error2.html asset,
               // so the slot shows local content rather than the WebView's error page.
               loading.loadUrl("file:///android_asset/error2.html");
            }
        });
    }


    /**
     * Looks up the main WebView, enables JavaScript and DOM storage, then loads the address from
     * url.txt with the query from upcounter.txt appended, and installs CustomClient to intercept
     * links.
     */
    private void myWebView() {
        mywebView = findViewById(R.id.mywebview);
        mywebView.getSettings().setJavaScriptEnabled(true);
        mywebView.getSettings().setDomStorageEnabled(true);
        mywebView.getSettings().setSupportZoom(true);

        // Load the stored URL, with the stored counter query appended when present
        try {
            String s_url = "";
            // If url.txt does not exist, the outer catch swallows the error and the WebView is
            // left without any page.
            FileInputStream f = openFileInput("url.txt");
            InputStreamReader isr = new InputStreamReader(f);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            int charRead;
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                s_url += readString;
                try {
                    String s_ups = "";
                    FileInputStream f2 = openFileInput("upcounter.txt");
                    InputStreamReader isr2 = new InputStreamReader(f2);
                    char[] inputBuffer2 = new char[READ_BLOCK_SIZE];
                    int charRead2;
                    while ((charRead2 = isr2.read(inputBuffer2)) > 0) {
                        String readString2 = String.copyValueOf(inputBuffer2, 0, charRead2);
                        s_ups += readString2;
                        mywebView.loadUrl(s_url + s_ups);
                    }
                    isr2.close();
                } catch (FileNotFoundException e) {
                    // With no upcounter.txt yet, the plain stored address is loaded without a
                    // query.
                    mywebView.loadUrl(s_url);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mywebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView mywebview, String url){
                super.onPageFinished(mywebview, url);
            }
        });

        // This client handles link interception and, on a load error, falls back to the bundled
        // index.html asset.
        mywebView.setWebViewClient(new CustomClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView mywebview, String url){
                super.onPageFinished(mywebview, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mywebView.loadUrl("file:///android_asset/index.html");
            }
        });
    }

    /**
     * Intercepts navigation in any WebView it is attached to. Branches are tested in order and the
     * first match wins, so an address containing both "coinsposted" and "catchid" takes only the
     * coinsposted path.
     */
    private class CustomClient extends WebViewClient {
        /**
         * Returning true stops the WebView from loading the address itself; the false at the end
         * lets every unmatched address load normally.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String urllink) {

            // PDF files, phone links, store pages, chat links and the advert page are all handed
            // to the system with ACTION_VIEW so another app opens them.
            if(urllink.endsWith(".pdf")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urllink)));
                return true;
            } else if(urllink.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urllink)));
                return true;
            } else if (urllink.startsWith("https://play.google.com/store/")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urllink)));
                return true;
            } else if (urllink.startsWith("https://wa.me/")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urllink)));
                return true;
            } else if (urllink.startsWith("https://www.ad-network.example/adverts.php")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urllink)));
                return true;
            } else if (urllink.startsWith("https://hexago.share")) {
		
                try {
                    String id = "";
                    FileInputStream f = openFileInput("id.txt");
                    InputStreamReader isr = new InputStreamReader(f);
                    char[] inputBuffer = new char[100];
                    int charRead;
                    // share.txt is rewritten on every chunk read, each time with the id gathered
                    // so far, so after the loop it holds the full id.
                    while ((charRead = isr.read(inputBuffer)) > 0) {
                        String readString = String.copyValueOf(inputBuffer, 0, charRead);
                        id += readString;
                        try {
                            FileOutputStream f1 = openFileOutput("share.txt", MODE_PRIVATE);
                            OutputStreamWriter osw = new OutputStreamWriter(f1);
                            osw.write("https://puzzle-site.example/index.php?pageid=register&user=" + id);
                            osw.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String share = "";
                    // If id.txt was missing, share.txt keeps whatever an earlier share stored; if
                    // share.txt also does not exist, this read throws and no chooser is shown.
                    FileInputStream f = openFileInput("share.txt");
                    InputStreamReader isr = new InputStreamReader(f);
                    char[] inputBuffer = new char[100];
                    int charRead;
                    while ((charRead = isr.read(inputBuffer)) > 0) {
                        String readString = String.copyValueOf(inputBuffer, 0, charRead);
                        share += readString;
                    }
                    isr.close();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                    sendIntent.setType("text/plain");
                    Intent shareIntent = Intent.createChooser(sendIntent, "Share Dimexa and earn Coins...");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The share link is always consumed here, whether or not the chooser opened.
                return true;
            } else if (urllink.startsWith("https://hexago.play")) {
                try {
                    FileOutputStream f = openFileOutput("url.txt", Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(f);
                    osw.write("file:///android_asset/index.html");
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(Website.this, Website.class);
                startActivity(i);
                return true;
            } else if (urllink.contains("coinsposted")) {
                try {
                    FileOutputStream f = openFileOutput("url.txt", Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(f);
                    osw.write("https://puzzle-site.example");
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("countInterstitial.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    FileOutputStream fileOutputStream = openFileOutput("countBanner.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent i = new Intent(Website.this, Website.class);
                startActivity(i);
                return true;
            } else if (urllink.contains("catchid")) {
                // Needs at least two "=" signs: for an address ending "catchid=abc=42" the split
                // gives three parts and userID is "42"; with fewer parts, reading info[2] throws
                // and the branch stops there.
                String[] info = urllink.split("=");
                String name = info[0];
                String id = info[1];
                String userID = info[2];

                try {
                    FileOutputStream f = openFileOutput("userID.txt", Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(f);
                    osw.write(userID);
                    osw.close();
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    FileOutputStream f = openFileOutput("url.txt", Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(f);
                    osw.write("https://puzzle-site.example/");
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Subscribes the device to the messaging topic "hg" plus the user id, so messages
                // sent to that topic reach this user; the toast fires on completion whether or not
                // the subscription succeeded.
                FirebaseMessaging.getInstance().subscribeToTopic("hg"+userID)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Toast.makeText(Website.this, "User: hg"+userID, Toast.LENGTH_LONG).show();
                        }
                    });

                try {
                    FileOutputStream fileOutputStream = openFileOutput("userID.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write(userID);
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // id.txt is the file the share branch reads to build the referral text.
                    FileOutputStream fileOutputStream = openFileOutput("id.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write(userID);
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("update.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    // Stores a record of the form "doneuser@0@<id>@", fields separated and closed
                    // by "@".
                    outputStreamWriter.write("doneuser@0@" + userID + "@");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("login.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("1");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Gold, silver, counters, earnings, paid, balance and refcheck files are each set
                // to "0" for the newly signed-in user.
                try {
                    FileOutputStream fileOutputStream = openFileOutput("gold.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("silver.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("countBanner.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("countInterstitial.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("earnings.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("paid.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("balance.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    FileOutputStream fileOutputStream = openFileOutput("refcheck.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("0");
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reloads the main WebView from the url.txt just written, with the query from the
                // existing upcounter.txt, and installs a fresh client.
                myWebView();
                return true;
            }
            return false;
        }
    }


    /**
     * Lets file inputs in the page work by routing the WebView's chooser request to a system
     * content picker.
     */
    private void pickFile(){
        mywebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept so onActivityResult can answer the page once the picker
                // returns.
                mFilePathCallback = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is offered; the page's accept types in fileChooserParams are not
                // applied.
                i.setType("*/*");
                startActivityForResult(i, PICKFILE_REQUEST_CODE);

                // Returning true tells the WebView this activity will deliver the result through
                // the saved callback.
                return true;

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == PICKFILE_REQUEST_CODE){
            // A cancelled pick or a missing result intent gives null, which tells the WebView no
            // file was chosen; otherwise it gives a one-element array with the picked Uri.
            Uri[] results = (intent == null || resultCode != RESULT_OK ? null:new Uri[]{intent.getData()});
            mFilePathCallback.onReceiveValue(results);
        }
    }

    /**
     * Adds one to the number in countInterstitial.txt; called from the interstitial impression
     * callback.
     */
    public void countInterstitial() {
        String inc = "";
        try {
            FileInputStream f = openFileInput("countInterstitial.txt");
            InputStreamReader isr = new InputStreamReader(f);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            int charRead;
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                inc += readString;
                // Parses the text read so far and writes back one more, e.g. "4" becomes "5". A
                // missing file or non-numeric text ends up in the outer catch and nothing is
                // written.
                int counter = Integer.parseInt(inc);
                counter = counter + 1;
                String count = Integer.toString(counter);

                try {
                    FileOutputStream fileOutputStream = openFileOutput("countInterstitial.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write(count);
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and loads an interstitial for the placement id in interstitialWebsite.txt, shows it
     * as soon as it loads and counts each logged impression; with no such file nothing happens.
     */
    public void runInterstitial() {
        String inter = "";
        try {
            FileInputStream f = openFileInput("interstitialWebsite.txt");
            InputStreamReader isr = new InputStreamReader(f);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            int charRead;
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                inter += readString;

                // The previous ad object from an earlier cycle is destroyed before it is replaced,
                // so only one interstitial is held at a time.
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                interstitialAd = new InterstitialAd(this, inter);

                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The ad is shown immediately on load, so each two-minute cycle can put an
                        // interstitial on screen.
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    // Each impression adds one to countInterstitial.txt, which runUpdate later
                    // sends as upinterstitial.
                    public void onLoggingImpression(Ad ad) {
                        countInterstitial();
                    }
                };

                interstitialAd.setAdListener(interstitialAdListener);
                interstitialAd.loadAd();
            }
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one to the number in countBanner.txt, creating the file with "0" if it is missing;
     * called from the banner impression callback.
     */
    public void countBanner() {
        String inc = "";
        try {
            FileInputStream f = openFileInput("countBanner.txt");
            InputStreamReader isr = new InputStreamReader(f);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            int charRead;
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                inc += readString;
                // "3" is read, parsed and rewritten as "4". Only missing-file and I/O errors are
                // caught below, so a parse error leaves this method.
                int counter = Integer.parseInt(inc);
                counter = counter + 1;
                String count = Integer.toString(counter);

                try {
                    FileOutputStream fileOutputStream = openFileOutput("countBanner.txt", MODE_PRIVATE);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write(count);
                    outputStreamWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isr.close();
        } catch (FileNotFoundException e) {
            try {
                FileOutputStream fileOutputStream = openFileOutput("countBanner.txt", MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write("0");
                outputStreamWriter.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Chooses between the web page banner and a native Audience Network banner by the content of
     * bannerWebsite.txt; without that file neither is set up.
     */
    public void runBanner() {
        String banner = "";
        try {
            FileInputStream f = openFileInput("bannerWebsite.txt");
            InputStreamReader isr = new InputStreamReader(f);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            int charRead;
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                banner += readString;

                // "0" means no banner id: show the web banner instead
                if (banner.equals("0")) {
                    loading();
                } else if (!banner.equals("0")) {
                    // The web banner view is hidden so only the native banner takes the space.
                    loading = findViewById(R.id.loading);
                    loading.setVisibility(View.GONE);

                    // The ad view is added to banner_container before loading, so it shows as soon
                    // as the ad arrives.
                    adView = new AdView(this, banner, AdSize.BANNER_HEIGHT_50);
                    LinearLayout adContainer = findViewById(R.id.banner_container);
                    adContainer.addView(adView);

                    AdListener adListener = new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        // Each banner impression adds one to countBanner.txt, which runUpdate
                        // later sends as upbanner.
                        public void onLoggingImpression(Ad ad) {
                            countBanner();
                        }
                    };

                    adView.setAdListener(adListener);
                    adView.loadAd();
                }
            }
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Stores the counters and user id as a query string for the start page
    public void runUpdate() {
        // All three files must exist and be non-empty for upcounter.txt to be rewritten; otherwise
        // any earlier upcounter.txt stays as it was.
        String up = "";
        try {
            FileInputStream f = openFileInput("countBanner.txt");
            InputStreamReader isr = new InputStreamReader(f);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            int charRead;
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                up += readString;

                try {
                    String up2 = "";
                    FileInputStream f2 = openFileInput("countInterstitial.txt");
                    InputStreamReader isr2 = new InputStreamReader(f2);
                    char[] inputBuffer2 = new char[READ_BLOCK_SIZE];
                    int charRead2;
                    while ((charRead2 = isr2.read(inputBuffer2)) > 0) {
                        String readString2 = String.copyValueOf(inputBuffer2, 0, charRead2);
                        up2 += readString2;

                        try {
                            String up3 = "";
                            FileInputStream f3 = openFileInput("userID.txt");
                            InputStreamReader isr3 = new InputStreamReader(f3);
                            char[] inputBuffer3 = new char[READ_BLOCK_SIZE];
                            int charRead3;
                            while ((charRead3 = isr3.read(inputBuffer3)) > 0) {
                                String readString3 = String.copyValueOf(inputBuffer3, 0, charRead3);
                                up3 += readString3;

                                try {
                                    FileOutputStream fileOutputStream = openFileOutput("upcounter.txt", MODE_PRIVATE);
                                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                                    // With banner count "3", interstitial count "5" and user id
                                    // "42", this writes "?upbanner=3&upinterstitial=5&upuser=42",
                                    // which myWebView appends to the stored address.
                                    outputStreamWriter.write("?upbanner=" + up + "&upinterstitial=" + up2 + "&upuser=" + up3);
                                    outputStreamWriter.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            isr3.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isr2.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Passing null removes every pending message and callback, which stops the two-minute
        // interstitial cycle.
        handler.removeCallbacksAndMessages(null);
        // Both ad objects are created lazily by runInterstitial and runBanner, so either can still
        // be null here.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the main WebView's history and only leaves the activity when there is
        // no earlier page.
        if (mywebView.canGoBack()) {
            mywebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
