/*
 * Shows an invite campaign: the user's own code, the coins earned per invite and per check-in, the
 * campaign period, and the days left. onCreate binds the views, shows a loading animation, and
 * fetches the campaign through LuckyApi.getInviteConfig on an IO thread. Both the success and
 * error consumers hide the animation on the main thread, and only a zero response code fills the
 * views. The server's UTC start and end times are shown as yyyy/MM/dd, and the end time also
 * drives the countdown. copy puts the user id on the clipboard, and share hands off to
 * ShareHelper.
 */
package com.elvaren.quickly.ins.lucky.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.airbnb.lottie.LottieAnimationView;
import com.b.a.e;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.activities.BaseActivity;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.model.RewardDetail;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.ShareHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class InviteFriendsActivity extends BaseActivity {
  private Context            context;
  private TextView           titleText;
  private TextView           periodText;
  private TextView           statusText;
  private TextView           inviteCoinsText;
  private TextView           checkinCoinsText;
  private TextView           inviteCodeText;
  private TextView           daysLeftText;
  private TextView           subtitleText;
  private ImageView          backButton;
  private LottieAnimationView loadingView;
  private ClipboardManager   clipboardManager;
  private RelativeLayout     countdownLayout;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    context = this;
    setContentView( R.layout.a4 );
    e.a( this ).a();
    initViews();
    loadInviteConfig();
    EventLogger.logViewShow( "InviteFriendsActivity", "show" );
  }

  private void initViews() {
    titleText = (TextView) findViewById( R.id.ms );
    titleText.setText( getString( R.string.bw ) );
    periodText = (TextView) findViewById( R.id.ko );
    statusText = (TextView) findViewById( R.id.g0 );
    inviteCoinsText = (TextView) findViewById( R.id.np );
    checkinCoinsText = (TextView) findViewById( R.id.nr );
    subtitleText = (TextView) findViewById( R.id.cs );
    loadingView = findViewById( R.id.hd );
    // Stays visible until one of the consumers in loadInviteConfig hides it.
    loadingView.setVisibility( View.VISIBLE );
    inviteCodeText = (TextView) findViewById( R.id.fy );
    // Shows the same AppConfig.userId value that copy places on the clipboard.
    inviteCodeText.setText( getString( R.string.bu ) + AppConfig.userId );
    daysLeftText = (TextView) findViewById( R.id.ml );
    countdownLayout = (RelativeLayout) findViewById( R.id.k5 );
    clipboardManager = (ClipboardManager) getSystemService( Context.CLIPBOARD_SERVICE );
    backButton = (ImageView) findViewById( R.id.mr );
    backButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        finish();
      }
    } );
    Typeface typeface = Typeface.createFromAsset( getAssets(), "fonts/tt0628m.ttf" );
    TextView textView1 = (TextView) findViewById( R.id.no );
    TextView textView2 = (TextView) findViewById( R.id.nq );
    textView1.setTypeface( typeface );
    textView2.setTypeface( typeface );
  }

  private void loadInviteConfig() {
    LuckyApi.getInviteConfig()
            .subscribeOn( Schedulers.io() )
            .observeOn( AndroidSchedulers.mainThread() )
            .subscribe( new Consumer< RewardDetail >() {
              @Override
              public void accept( RewardDetail reward ) {
                loadingView.setVisibility( View.GONE );
                // With a non-zero code only the loading view is hidden, and the other texts keep
                // their layout defaults.
                if ( reward.getCode() == 0 ) {
                  statusText.setText( reward.getContent() );
                  inviteCoinsText.setText( getString( R.string.by ) + "+" + reward.getRewardCoins() + " Coins" );
                  checkinCoinsText.setText( getString( R.string.c2 ) + "+" + reward.getExtraCoins() + " Coins" );
                  // The quoted 'Z' is matched as literal text, so the server's UTC times are read
                  // with the zone set to UTC.
                  SimpleDateFormat oldFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH );
                  oldFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                  SimpleDateFormat newFormat = new SimpleDateFormat( "yyyy/MM/dd", Locale.ENGLISH );
                  // The default is the current time, so an unparseable start time shows today's
                  // date.
                  Date startDate = new Date();
                  try {
                    startDate = oldFormat.parse( reward.getStartTime() );
                  } catch( ParseException ignored ) {
                  }
                  // newFormat keeps the device's default time zone, so a UTC time late in the day
                  // can show as the next date in zones ahead of UTC.
                  String startString = newFormat.format( startDate );
                  // If the end time fails to parse, endDate holds a moment before the
                  // currentTimeMillis call below, so timeLeft is zero or negative and the
                  // countdown is hidden.
                  Date endDate = new Date();
                  try {
                    endDate = oldFormat.parse( reward.getEndTime() );
                  } catch( ParseException ignored ) {
                  }
                  String endString = newFormat.format( endDate );
                  periodText.setText( getString( R.string.c1 ) + "  " + startString + "-" + endString + getString( R.string.bx ) );
                  long timeLeft = endDate.getTime() - System.currentTimeMillis();
                  // An expired campaign is clamped to 0, so the text reads "0" rather than a
                  // negative count, and the countdown layout is hidden.
                  if ( timeLeft <= 0 ) {
                    timeLeft = 0;
                    countdownLayout.setVisibility( View.GONE );
                  }
                  // Integer division truncates to whole days. For example, 36 hours left is
                  // 129,600,000 ms, and dividing by 86,400,000 shows "1"; anything under a day
                  // shows "0".
                  daysLeftText.setText( timeLeft / ( 24 * 60 * 60 * 1000 ) + "" );
                }
              }
            }, new Consumer< Throwable >() {
              @Override
              public void accept( Throwable throwable ) {
                loadingView.setVisibility( View.GONE );
                EventLogger.logErr( "inviteCfgError", throwable.getMessage() );
              }
            } );
  }

  public void copy( View v ) {
    EventLogger.logTaskStep( "click invite now", "copy" );
    String showText = "Something wrong happened to our app, please exit the app and try again.";
    // A userId of 0 is treated as not yet known, so the clipboard is left alone and the error text
    // is shown instead.
    if ( AppConfig.userId != 0 ) {
      clipboardManager.setText( AppConfig.userId + "" );
      showText = "Your invitation has been copied to the Clipboard.";
    }
    Toast.makeText( this, showText, Toast.LENGTH_SHORT ).show();
  }

  public void share( View v ) {
    EventLogger.logTaskStep( "click invite now", "goto sys invite" );
    // The activity name is passed so ShareHelper knows which screen started the share.
    ShareHelper.share( this, "InviteFriendsActivity" );
  }
}
