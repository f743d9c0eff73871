/*
 * Splash screen that derives a key from the app's signing certificate, fetches ad settings from a
 * server, and then opens the web screen, going through the lock screen first when a PIN is saved.
 * onCreate runs initKey first, because getOriginalURL decodes the request URL with the key that
 * initKey stores in the "certificatedata" preferences. Online, GetIds posts the app id and stores
 * the response fields "banner", "key" and "randomnumber" in MyPrefs. Offline, a 3-second delay
 * stores empty ids and "4" instead. Either path then starts UnlockActivity for a result, which
 * onActivityResult turns into opening WhatsAppActivity, or opens WhatsAppActivity directly.
 */
package dordabex.bhavin.demo.dordabex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.chat.wweb.R;
import com.guardanis.applock.UnlockActivity;
import com.guardanis.applock.locking.LockingHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import dordabex.bhavin.demo.dordabex.Utils.AESHelper;
import dordabex.bhavin.demo.dordabex.Utils.AppController;
import dordabex.bhavin.demo.dordabex.Utils.ConnectionDetector;
import dordabex.bhavin.demo.dordabex.Utils.Utils;

public class FirstActivity extends AppCompatActivity {

    /**
     * Held so the anonymous callbacks below can pass this screen as a Context.
     */
    Activity actv=this;
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * MyPrefs store that WhatsAppActivity reads for its ad unit ids and its interstitial
     * frequency.
     */
    SharedPreferences sharedpreferences;
    AlertDialog.Builder builder1;
    ConnectionDetector cd;
    boolean isInternetPresent;
    /**
     * Posts the offline delay; onDestroy clears it so the delayed start cannot run after the
     * screen is gone.
     */
    Handler splashHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before any GetIds call, since the request URL is decoded with the key this
        // stores.
        initKey();

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        cd=new ConnectionDetector(getApplicationContext());
        // Connectivity is checked only once, here; a failure later in the request is handled by
        // the error dialog in GetIds instead.
        isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent){
            GetIds();
        }else{
            // Without a connection, defaults replace the server values after 3000 ms, so
            // WhatsAppActivity still finds every MyPrefs key it reads, including a "randomnumber"
            // it can parse.
            splashHandler.postDelayed(new Runnable(){
                public void run() {

                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString("banner", "");
                    editor.putString("key", "");
                    editor.putString("randomnumber", "4");
                    // commit writes synchronously, so the values are stored before the next screen
                    // reads them.
                    editor.commit();


                    // The unlock screen is started for a result instead of finishing here;
                    // onActivityResult decides whether to continue to the web screen.
                    if (LockingHelper.hasSavedPIN(actv)) {
                        Intent intent = new Intent(actv, UnlockActivity.class);
                        startActivityForResult(intent, 9372);
                    }else{
                        Intent ww=new Intent(actv,WhatsAppActivity.class);
                        startActivity(ww);
                        finish();
                    }
                }
            }, 3000);

        }
    }

    /**
     * Leaving or rotating the splash drops its pending start and server request, so neither
     * reaches this destroyed screen; a rotated splash starts its own again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashHandler.removeCallbacksAndMessages(null);
        AppController.getInstance().cancelPendingRequests("json_obj_req");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 9371 is ignored. Every other code, including 9372 from the unlock screen,
        // opens the web screen only on RESULT_OK and then finishes the splash, so a cancelled
        // unlock ends here without opening it.
        switch (requestCode) {
            case 9371:
                break;
            default:
                if (resultCode == RESULT_OK) {
                    Intent ww=new Intent(actv,WhatsAppActivity.class);
                    startActivity(ww);
                }
                finish();
                break;
        }
    }

    /**
     * Posts {"app_id": "303"} to the decoded URL and, on a response, fills MyPrefs before moving
     * on. The request is tagged "json_obj_req" so that onDestroy can cancel it.
     */
    protected void GetIds() {
        String tag_json_obj = "json_obj_req";
        JSONObject jsonroot = new JSONObject();
        try {
            jsonroot.put("app_id", "303");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest( Request.Method.POST,getOriginalURL(Utils.GetDetailbyRegKey),
                jsonroot,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // For any status other than "true", the offline defaults are stored and the
                    // next screen opens as it does offline.
                    String data1= "", data2= "", randm_no= "4";
                    // A "true" status whose data lacks any of the three fields throws
                    // JSONException, which is only printed, so nothing is stored and no screen
                    // opens.
                    if(response.getString("status").equals("true")){
                        JSONObject jdata= response.getJSONObject("data");

                        data1= jdata.getString("data1");
                        data2= jdata.getString("data2");
                        randm_no= jdata.getString("randomnumber");
                    }

                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString("banner", data1);
                    editor.putString("key", data2);
                    editor.putString("randomnumber", randm_no);
                    editor.commit();

                    if (LockingHelper.hasSavedPIN(actv)) {
                        Intent intent = new Intent(actv, UnlockActivity.class);
                        startActivityForResult(intent, 9372);
                    }else{
                        Intent ww=new Intent(actv,WhatsAppActivity.class);
                        startActivity(ww);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error shows a dialog that cannot be dismissed by tapping outside it:
                // Retry sends the same request again through GetIds, and Ok finishes the splash.
                builder1 = new AlertDialog.Builder(FirstActivity.this);
                builder1.setTitle("Error!! ");
                builder1.setMessage("Plz check your Internet connection");
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                GetIds();
                            }
                        });

                builder1.setNegativeButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Passes the stored certificate key and the given string to AESHelper.decrypt and returns the
     * result; if that throws, the exception is printed and null is returned. Before initKey has
     * stored a key, the lookup yields the empty default.
     */
    private String getOriginalURL(String url) {
        String originalUrl = null;
        try {
            SharedPreferences sharedPreferencesapi = getSharedPreferences("certificatedata", Context.MODE_PRIVATE);
            originalUrl = AESHelper.decrypt(sharedPreferencesapi.getString("certificatedatakey", ""), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalUrl;
    }

    /**
     * Returns the stored certificate key, or "" when none has been saved.
     */
    private String certificateKey(){
        String key = null;
        try {
            SharedPreferences sharedPreferencesapi = getSharedPreferences("certificatedata", Context.MODE_PRIVATE);
            key = sharedPreferencesapi.getString("certificatedatakey", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Hashes each signing certificate with MD5, Base64-encodes the digest and saves it as
     * "certificatedatakey". With several signatures, the loop keeps only the last one's key. If
     * the package lookup or the digest algorithm fails, nothing is stored and any earlier value
     * stays.
     */
    private void initKey() {
        SharedPreferences sharedApiPref = getSharedPreferences("certificatedata", Context.MODE_PRIVATE);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] certificate = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.digest(certificate);
            String api_key = null;
            for (Signature signature : info.signatures) {
                md = MessageDigest.getInstance("MD5");
                md.update(signature.toByteArray());
                api_key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                System.out.println("=======md5 for: " + api_key);
            }
            try {
                // Base64.DEFAULT appends a newline; trim removes it, leaving the
                // 24-character key.
                SharedPreferences.Editor editor = sharedApiPref.edit();
                editor.putString("certificatedatakey", api_key.trim());
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
