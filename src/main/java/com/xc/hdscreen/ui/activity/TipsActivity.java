/*
 * Shows a reset-device tips screen that passes Wi-Fi values (SSID, password, type) from the intent
 * that launched it on to the device search screen. The static starter packs the three values as
 * extras, and onCreate reads them back before building the UI. Tapping the next button clears
 * local devices natively, starts the search screen with the same values and closes this one.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

public class TipsActivity extends BaseActivity implements View.OnClickListener
{
  private Button nextStep;
  private String ssid = "";
  private String wifiPwd = "";
  private String wifiType = "";

  /**
   * The extra keys here must match those read in getIntentdata; the SSID travels under "wifi", not
   * "ssid".
   */
  public static void startTipsActivity(Context context, String ssid, String wifiPwd, String wifiType)
  {
    Intent intent = new Intent(context, TipsActivity.class);
    intent.putExtra("wifi", ssid);
    intent.putExtra("wifiPwd", wifiPwd);
    intent.putExtra("wifiType", wifiType);
    context.startActivity(intent);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getIntentdata();
    setContentView(R.layout.activity_tips);
    TitleView titleView = (TitleView)findViewById(com.facebook.R.id.title);
    titleView.setTitle(R.string.reset_device);
    titleView.setLeftButtonOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        TipsActivity.this.finish();
      }
    });
    initWedget();
  }

  private void getIntentdata()
  {
    Intent intent = getIntent();
    // getStringExtra returns null for a missing extra, so the empty-string defaults are
    // overwritten with null in that case.
    this.ssid = intent.getStringExtra("wifi");
    this.wifiPwd = intent.getStringExtra("wifiPwd");
    this.wifiType = intent.getStringExtra("wifiType");
  }

  private void initWedget()
  {
    this.nextStep = ((Button)findViewById(R.id.nextSearch));
    this.nextStep.setOnClickListener(this);
  }

  public void onClick(View view)
  {
    if (view.getId() == R.id.nextSearch)
    {
      // Clear previously found devices before starting a new search
      NativeMediaPlayer.JniDeleteAllLocalDevices();
      SearchDeviceActivity.startSearchActivity(this, this.ssid, this.wifiPwd, this.wifiType);
      // Finishing drops this screen from the back stack, so pressing back from the search screen
      // skips past it.
      finish();
    }
  }
}
