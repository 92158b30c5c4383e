/*
 * Shows an about screen with the app version and a web address. onCreate must request the custom
 * title feature before setContentView, then fills the title bar and wires the views. Tapping any
 * title element (back image, app name or divider) goes back, while tapping the address text opens
 * it through an ACTION_VIEW intent. Resume and pause are reported to the analytics tracker.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.R;
import com.lenovo.lsf.util.PsDeviceInfo;

public class AboutActivity extends Activity implements View.OnClickListener{
    private final String TAG = "AboutActivity";
    
    private TextView app_version;
    private TextView app_web_url;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the framework throws;
        // setFeatureInt then fills the custom title area with R.layout.title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        
        initViews();
    }
    
    /**
     * The activity is the click listener for four views, and onClick tells them apart by id.
     */
    void initViews(){
        app_version = (TextView)findViewById(R.id.app_version);
        app_version.setText(PsDeviceInfo.getAppVersion(this));
        
        app_web_url = (TextView)findViewById(R.id.app_web_url);
        app_web_url.setOnClickListener(this);
        
        ImageView titleBack = (ImageView)findViewById(R.id.title_back_image);
        TextView titleAppName = (TextView)findViewById(R.id.title_appname);
        View titleDivide = (View)findViewById(R.id.title_divide);
        
        // The back image is made visible here so the user can tap it to leave the screen.
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(this);
        titleAppName.setOnClickListener(this);
        titleDivide.setOnClickListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        AnalyticsTracker.getInstance().trackResume(this);
    }

    @Override
    protected void onPause(){
        // Pause is tracked before super.onPause, mirroring onResume, which tracks after
        // super.onResume.
        AnalyticsTracker.getInstance().trackPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        
        switch(v.getId()){
        case R.id.title_back_image:
        case R.id.title_appname:
        case R.id.title_divide:
            onBackPressed();
            break;
        default:
            // any other click comes from the web url text: open it in a browser
            try{
                // If no activity can handle the parsed Uri, startActivity throws; the catch shows
                // a toast and logs instead of crashing.
                Uri url = Uri.parse(app_web_url.getText().toString());
                Intent intent = new Intent(Intent.ACTION_VIEW,url);
                startActivity(intent);
                
            }catch(Exception e){
                Toast.makeText(this, R.string.open_browser_error, Toast.LENGTH_LONG).show();
                Log.d(TAG, "onclick error : "+e.getMessage());
            }
            break;
        }
    }

}
