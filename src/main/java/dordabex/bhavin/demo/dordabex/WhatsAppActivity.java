/*
 * Main screen that shows the WhatsApp web page in an AdvancedWebView with a desktop user agent,
 * together with a banner ad, an interstitial ad and a slide-down menu for rating, sharing and
 * managing the app lock PIN. Ad unit ids and the interstitial frequency come from MyPrefs, which
 * FirstActivity fills before starting this screen. Turning the lock switch on, or choosing change
 * password, records the target in whichActivitytoStart. It then either shows the interstitial,
 * whose close callback calls replaceScreen, or calls replaceScreen at once to start the lock
 * screen. Ad clicks are timestamped in MyPrefs; for 100 seconds afterwards the slider overlay is
 * shown and no new interstitial is built.
 */
package dordabex.bhavin.demo.dordabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.app.chat.wweb.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.guardanis.applock.CreateLockActivity;
import com.guardanis.applock.CreateNewLockActivity;
import com.guardanis.applock.locking.LockingHelper;
import com.yalantis.guillotine.animation.GuillotineAnimation;

import java.util.Random;

import dordabex.bhavin.demo.dordabex.widgets.AdvancedWebView;

public class WhatsAppActivity extends AppCompatActivity {

    /**
     * Null until loadAndDisplayInterstitial runs outside the 100-second window after an
     * interstitial click; each use in this class checks for null first.
     */
    private InterstitialAd interstitial;


    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedpreferences_ADMOB;

    public AdvancedWebView browser;
    Activity actv;
    FrameLayout root;
    TextView title, rate, share, edPas, Home, title_menu, changePass;
    LinearLayout home_l, rate_l, share_l, change_l, slider;
    RelativeLayout edChange_l;
    ImageView menu;
    Toolbar toolbar;
    View contentHamburger;
    GuillotineAnimation ga;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set leaves
     * the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * True from onPause until the next onResume; an interstitial is shown only while it is false,
     * so none appears while this screen is not in the foreground.
     */
    boolean isActivityLeft;
    SwitchCompat switchCompat;
    public static Typeface canaroExtraBold;
    public static Typeface canarosemibold;
    /**
     * The "conditionCheck" store, which holds the lock switch state under "switchCondition".
     */
    SharedPreferences sharedPreferences;
    /**
     * Start delay, in milliseconds, for the menu animation.
     */
    private static final long RIPPLE_DURATION = 250;
    private RoundCornerProgressBar pageProgress;
    /**
     * Chooses what replaceScreen starts: 1 is the create-lock screen and 2 the change-lock screen.
     * It is set before the interstitial is shown, so onAdClosed opens the right screen.
     */
    int whichActivitytoStart =0;
    AdView mAdView;
    /**
     * Upper bound of the random draw that decides whether a menu action shows the interstitial.
     */
    int randm_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whatsapp_web);

        actv=this;
        isActivityLeft=false;
        slider=(LinearLayout) findViewById(R.id.slider);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView_wa);
        // The banner view is built in code and added to the adView_wa container rather than
        // inflated from the layout.
        mAdView = new AdView(actv);


        sharedpreferences_ADMOB = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Null only when no value was ever stored; FirstActivity's offline path stores an empty
        // string.
        String Banner_Ad_Id = sharedpreferences_ADMOB.getString("banner", null);
        // FirstActivity always stores "randomnumber" before opening this screen. It must parse as
        // an int of at least 1, or the nextInt calls in setClickListeners throw.
        randm_no = Integer.parseInt(sharedpreferences_ADMOB.getString("randomnumber", null));

        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Banner_Ad_Id);

        adContainer.addView(mAdView);

        loadAndDisplayBanner();
        // The interstitial is loaded here and again on each onResume where it is missing or not
        // yet loaded.
        loadAndDisplayInterstitial();

        canaroExtraBold = Typeface.createFromAsset(getAssets(),"fonts/canaro_extra_bold.otf");
        canarosemibold = Typeface.createFromAsset(getAssets(),"fonts/canarosemibold.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        root = (FrameLayout) findViewById(R.id.root);
        contentHamburger = findViewById(R.id.content_hamburger);
        title = (TextView) findViewById(R.id.title);
        pageProgress= (RoundCornerProgressBar) findViewById(R.id.progress_three);

        title.setTypeface(canaroExtraBold);


        String webViewUrl = "https://web.whatsapp.com/";

        browser = (AdvancedWebView) findViewById(R.id.scrollable);
        // Reports a desktop Firefox user agent instead of the WebView default.
        String agent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:46.0) Gecko/20100101 Firefox/46.0";
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setBuiltInZoomControls(false);
        browser.getSettings().setAppCacheEnabled(true);
        browser.getSettings().setDatabaseEnabled(true);
        browser.getSettings().setUserAgentString(agent);
        browser.getSettings().setDomStorageEnabled(true);
        browser.setGeolocationEnabled(true);
        browser.getSettings().setPluginState(WebSettings.PluginState.ON);
        browser.loadUrl(webViewUrl);
        // The chrome client is a field initialized before onCreate, so it already exists when set
        // here; it only drives the progress bar.
        browser.setWebChromeClient(webChromeClient);



        // The menu layout is inflated without a parent and then added as the last child of root.
        View guillotineMenu = LayoutInflater.from(this).inflate(R.layout.activity_menu, null);

        rate = (TextView) guillotineMenu.findViewById(R.id.rate_text);
        share = (TextView) guillotineMenu.findViewById(R.id.share_text);
        edPas = (TextView) guillotineMenu.findViewById(R.id.enable_disable_text);
        changePass = (TextView) guillotineMenu.findViewById(R.id.change_pass_text);
        title_menu = (TextView) guillotineMenu.findViewById(R.id.title_menu);
        Home = (TextView) guillotineMenu.findViewById(R.id.home_text);

        rate_l = (LinearLayout) guillotineMenu.findViewById(R.id.rate_layout);
        share_l = (LinearLayout) guillotineMenu.findViewById(R.id.share_layout);
        home_l = (LinearLayout) guillotineMenu.findViewById(R.id.home_layout);
        change_l = (LinearLayout) guillotineMenu.findViewById(R.id.change_pass_layout);
        edChange_l = (RelativeLayout) guillotineMenu.findViewById(R.id.pass_layout);

        switchCompat = (SwitchCompat) guillotineMenu.findViewById(R.id.switchcompat);


        sharedPreferences = getSharedPreferences("conditionCheck", Context.MODE_PRIVATE);
        // The stored state is applied before setClickListeners adds the listener, so restoring it
        // does not trigger PIN creation or removal.
        switchCompat.setChecked(sharedPreferences.getBoolean("switchCondition", false));


        root.addView(guillotineMenu);

        rate.setTypeface(canarosemibold);
        share.setTypeface(canarosemibold);
        changePass.setTypeface(canarosemibold);
        edPas.setTypeface(canarosemibold);
        Home.setTypeface(canarosemibold);

        title_menu.setTypeface(canaroExtraBold);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(null);
        }

        // The builder links the menu, the menu's own hamburger icon and the toolbar's hamburger;
        // setClosedOnStart keeps the menu closed when the screen opens.
        GuillotineAnimation.GuillotineBuilder gd=  new GuillotineAnimation.GuillotineBuilder(
                guillotineMenu,
                guillotineMenu.findViewById(R.id.guillotine_hamburger),
                contentHamburger);

        gd.setStartDelay(RIPPLE_DURATION)
                .setActionBarViewForAnimation(toolbar)
                .setClosedOnStart(true)
                .build();
        ga=new GuillotineAnimation(gd);

        setClickListeners();
    }

    /**
     * Sets the click listeners of the menu entries.
     */
    private void setClickListeners() {

        home_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ga.close();
            }
        });
        rate_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.app.chat.wweb"));
                startActivity(rateIntent);

                ga.close();

            }
        });



        // Checking the switch starts PIN creation, possibly after an interstitial. The new state
        // is saved at once only if a PIN already exists; otherwise onPostResume saves true once a
        // PIN has been created. Unchecking deletes the saved PIN and saves false at once.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (switchCompat.isChecked()){

                    whichActivitytoStart=1;
                    if (interstitial != null && interstitial.isLoaded() && !isActivityLeft) {
                        Random rand = new Random();
                        // nextInt(randm_no) returns 0 to randm_no-1, so _random runs from 1 to
                        // randm_no. With the offline value 4, the ad shows on 1 or 2, a 2-in-4
                        // chance; with randm_no 1 or 2 it always shows.
                        int _random = rand.nextInt(randm_no) + 1;
                        if (_random == 1 || _random == 2) {
                            // replaceScreen is not called on this branch; onAdClosed starts the
                            // lock screen once the ad is dismissed.
                            interstitial.show();
                        }else {
                            replaceScreen();
                        }
                    }else {
                        replaceScreen();
                    }

                    if (LockingHelper.hasSavedPIN(actv)) {
                        edit.putBoolean("switchCondition", switchCompat.isChecked());
                        edit.commit();
                        ga.close();
                    }
                }else{
                    LockingHelper.removeSavedPIN(actv);
                    edit.putBoolean("switchCondition", switchCompat.isChecked());
                    edit.commit();
                    ga.close();
                }

            }
        });

        change_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the PIN needs an existing one; without one, only a toast is shown.
                if (LockingHelper.hasSavedPIN(actv)) {

                    whichActivitytoStart=2;
                    if (interstitial != null && interstitial.isLoaded() && !isActivityLeft) {
                        Random rand = new Random();
                        int _random = rand.nextInt(randm_no) + 1;
                        if (_random == 1 || _random == 2) {
                            interstitial.show();
                        }else {
                            replaceScreen();
                        }
                    }else {
                        replaceScreen();
                    }

                }else{

                    Toast.makeText(WhatsAppActivity.this, "Can't change password before enabled security password.", Toast.LENGTH_LONG).show();

                }

            }
        });
        share_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The chooser receives a plain-text link; the second EXTRA_SUBJECT overwrites the
                // blank one, so the app name becomes the subject.
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, " ");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.app.chat.wweb");
                share.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name));

                startActivity(Intent.createChooser(share, "Share link!"));

                ga.close();
            }
        });
    }




    @Override
    public void onBackPressed() {

        // Only a second press within 2000 ms of the first reaches super.onBackPressed. The first
        // press also closes the menu when ga.checkView() returns true.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            if (ga.checkView()) {
                ga.close();
            }

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }



    /**
     * Shows or hides the slider overlay, then loads the banner in either case. The empty click
     * listener makes the slider clickable, so it takes taps on its own area. A banner click that
     * leaves the app records the time as "last_banner_timing" and shows the slider.
     */
    public void addBannerLoading(boolean flag){
        if(!flag){
            slider.setVisibility(View.GONE);
        }else{
            slider.setVisibility(View.VISIBLE);
        }


        slider.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("")
                .build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                long time = System.currentTimeMillis();

                String str = Long.toString(time);
                SharedPreferences.Editor editor = sharedpreferences_ADMOB.edit();

                editor.putString("last_banner_timing",str);
                editor.commit();

                slider.setVisibility(View.VISIBLE);


            }


        });

    }

 /**
  * Reads the last banner click time, where "0" means none. If more than 100000 ms have passed, or
  * no click was recorded, the slider is hidden; otherwise it is shown. For example, a click 40 s
  * ago gives 40000, which is not over 100000, so the slider stays visible.
  */
 private void loadAndDisplayBanner() {

     String savedTime = sharedpreferences_ADMOB.getString("last_banner_timing", "0");
     long lastClickTime=Long.parseLong(savedTime);
     long time = System.currentTimeMillis();
     if(time-lastClickTime>100000 || lastClickTime==0)
     {
         addBannerLoading(false);

     }else{
         addBannerLoading(true);
     }
    }



    /**
     * Builds and loads a new interstitial with the "key" unit id only when more than 100000 ms
     * have passed since the last interstitial click, or none is recorded. Inside that window the
     * field keeps its previous value, which may be null.
     */
    private void loadAndDisplayInterstitial() {

        String savedTime = sharedpreferences_ADMOB.getString("last_interstial_timing", "0");
        long lastClickTime=Long.parseLong(savedTime);
        long time = System.currentTimeMillis();
        if(time-lastClickTime>100000 || lastClickTime==0)
        {

            sharedpreferences_ADMOB = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            String Ad_Id = sharedpreferences_ADMOB.getString("key", null);

            interstitial = new InterstitialAd(actv);
            interstitial.setAdUnitId(Ad_Id);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("")
                    .build();
            mAdView.loadAd(adRequest);

            interstitial.loadAd(adRequest);
            // A click that leaves the app stamps "last_interstial_timing", starting the 100-second
            // window. Closing the ad calls replaceScreen, which starts nothing while
            // whichActivitytoStart is 0.
            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLeftApplication() {

                    long time = System.currentTimeMillis();

                    String str = Long.toString(time);
                    SharedPreferences.Editor editor = sharedpreferences_ADMOB.edit();

                    editor.putString("last_interstial_timing",str);

                    editor.commit();


                }
                @Override
                public void onAdLoaded() {

                }


                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    replaceScreen();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityLeft=true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityLeft=false;
        // A missing or not yet loaded interstitial is requested again on every resume, subject to
        // the same 100-second window.
        if(interstitial==null){
            loadAndDisplayInterstitial();
        }else if(!interstitial.isLoaded()){
            loadAndDisplayInterstitial();
        }


    }



    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Each callback reports the page's whole percentage so far, which replaces the bar's
            // value. The bar is hidden once the page reports more than 99.
            pageProgress.setProgress(progress);
            updatePageProgress();

            if(progress>99) {
                pageProgress.setVisibility(View.GONE);
            }

        }

    };

    @Override
    protected void onStop() {
        super.onStop();
        isActivityLeft=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityLeft=true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (LockingHelper.hasSavedPIN(actv)) {

            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("switchCondition", true);
            edit.commit();
        }
    }



    /**
     * Sets the bar to the value it already holds.
     */
    private void updatePageProgress() {
        pageProgress.setProgress( pageProgress.getProgress());
    }

    /**
     * Starts the lock screen chosen by whichActivitytoStart with request code 9372; any value
     * other than 1 or 2 starts nothing.
     */
    private void replaceScreen() {

        if(whichActivitytoStart==1) {

            Intent intent = new Intent(actv, CreateLockActivity.class);
            startActivityForResult(intent, 9372);

        }else if(whichActivitytoStart==2){

            Intent intent = new Intent(actv, CreateNewLockActivity.class);
            startActivityForResult(intent, 9372);

        }

    }
}
