/*
 * Shows the progress of one redeem request using extras supplied by the launching screen: account,
 * amount, arrival time, status, reason and a progress number. The status is looked up in
 * AppConfig.pendingTags. Its index picks the header texts, which step icons are marked, and which
 * tag labels the third step. The last tag shows the reason instead of a time, and the
 * second-to-last hides the progress and reason rows. A rapid repeat click on the speed-up button,
 * or one made while canSpeedUp is false, shows a toast; any other click only logs a redeem event.
 */
package com.elvaren.quickly.ins.lucky.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.e;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.activities.BaseActivity;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.ShareHelper;
import com.elvaren.quickly.ins.view.LayoutRipple;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LuckyScheduleActivity extends BaseActivity {
    private Context context;
    private TextView         accountText;
    private TextView         moneyText;
    private TextView         arriveTimeText;
    private TextView         statusTitleText;
    private TextView         progressText;
    private ImageView        step1Icon;
    private ImageView        step2Icon;
    private ImageView        step3Icon;
    private TextView         step1Text;
    private TextView         step2Text;
    private TextView         step3Text;
    private LayoutRipple     speedUpButton;
    private RelativeLayout   reasonLayout;
    private RelativeLayout   bottomLayout;
    private LinearLayout     progressLayout;
    private boolean          showProgress  = true;
    /**
     * Starts at 100 and is overwritten from the "redeemProgress" extra, which yields 0 when that
     * key is missing.
     */
    private int              redeemProgress = 100;
    /**
     * Replaced by the "redeemId" extra in readIntentData; Bundle.getString gives null when that
     * key is absent.
     */
    private String redeemId = "";
    private boolean          canSpeedUp;
    @Override protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.a6 );
        context = this;
        e.a( this ).a();
        // initViews must run before readIntentData, which writes into the bound views, and before
        // setListeners.
        initViews();
        readIntentData();
        setListeners();
        EventLogger.logViewShow( "LuckyScheduleActivity", "show" );
    }

    private void initViews() {
        accountText = (TextView) findViewById( R.id.nu );
        moneyText = (TextView) findViewById( R.id.nv );
        arriveTimeText = (TextView) findViewById( R.id.nw );
        statusTitleText = (TextView) findViewById( R.id.o4 );
        step1Icon = (ImageView) findViewById( R.id.ff );
        step2Icon = (ImageView) findViewById( R.id.fc );
        step3Icon = (ImageView) findViewById( R.id.fb );
        step1Text = (TextView) findViewById( R.id.o_ );
        step2Text = (TextView) findViewById( R.id.o7 );
        step3Text = (TextView) findViewById( R.id.o6 );
        reasonLayout = (RelativeLayout) findViewById( R.id.kc );
        progressText = (TextView) findViewById( R.id.o3 );
        speedUpButton = (LayoutRipple) findViewById( R.id.lo );
        progressLayout = (LinearLayout) findViewById( R.id.gs );
        bottomLayout = (RelativeLayout) findViewById( R.id.a_ );

        findViewById( R.id.jm ).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                ShareHelper.share(context,"LuckyScheduleActivity");
            }
        } );
    }

    private void readIntentData() {
        // Without extras nothing is filled, and the views keep their layout texts.
        if ( getIntent() != null && getIntent().getExtras() != null ) {
            Bundle bundle = getIntent().getExtras();
            String account = bundle.getString( "account" );
            String money = bundle.getString( "money" );
            String arriveTime = bundle.getString( "arrivetime" );
            redeemId = bundle.getString( "redeemId" );
            SimpleDateFormat oldFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH );
            // The server's times are UTC; they are shown in the device's zone.
            oldFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            SimpleDateFormat newFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm", Locale.ENGLISH );
            Date date = new Date();
            // A null or empty arrival time is left as it is rather than formatted. An unparsable
            // one falls back to the current time, formatted as yyyy/MM/dd HH:mm.
            if ( !TextUtils.isEmpty( arriveTime ) ) {
                try {
                    date = oldFormat.parse( arriveTime );
                } catch( ParseException exception ) {
                }
                arriveTime = newFormat.format( date );
            }
            String status = bundle.getString( "status" );
            String reason = bundle.getString( "reason" );
            redeemProgress = bundle.getInt( "redeemProgress" );
            // indexOf gives -1 for a status not in pendingTags. With four or more tags, -1 matches
            // neither size check, so it takes the last else and the switch default.
            int statusIndex = AppConfig.pendingTags.indexOf( status );
            // With four tags, index 3 shows the reason in the arrival row with the cv title, and
            // index 2 hides the progress and reason rows. Indexes 0, 1 and -1 show the formatted
            // time with the a7 title.
            if ( statusIndex == AppConfig.pendingTags.size() - 1 ) {
                arriveTimeText.setText( reason );
                statusTitleText.setText( getString( R.string.cv ) );
            } else if ( statusIndex == AppConfig.pendingTags.size() - 2 ) {
                progressLayout.setVisibility( View.GONE );
                progressText.setVisibility( View.GONE );
                reasonLayout.setVisibility( View.GONE );
            } else {
                arriveTimeText.setText( arriveTime );
                statusTitleText.setText( getString( R.string.a7 ) );
            }

            // Steps 1 and 2 always use the first two tags. pendingTags therefore needs at least
            // three entries, and four when the status is at index 3.
            step1Text.setText( AppConfig.pendingTags.get( 0 ) );
            step2Text.setText( AppConfig.pendingTags.get( 1 ) );
            // Index 0 and unknown statuses share the default branch. Only index 3 labels step 3
            // with the fourth tag; every other branch uses the third.
            switch( statusIndex ) {
                case 1:
                    step1Icon.setImageResource( R.drawable.gk );
                    step2Icon.setImageResource( R.drawable.gk );
                    step3Icon.setImageResource( R.drawable.gj );
                    step3Text.setText( AppConfig.pendingTags.get( 2 ) );
                    break;
                case 2:
                    step3Text.setText( AppConfig.pendingTags.get( 2 ) );
                    step1Icon.setImageResource( R.drawable.gk );
                    step2Icon.setImageResource( R.drawable.gk );
                    step3Icon.setImageResource( R.drawable.gk );
                    break;
                case 3:
                    step3Text.setText( AppConfig.pendingTags.get( 3 ) );
                    step1Icon.setImageResource( R.drawable.gk );
                    step2Icon.setImageResource( R.drawable.gk );
                    step3Icon.setImageResource( R.drawable.gi );
                    break;
                default:
                    step1Icon.setImageResource( R.drawable.gk );
                    step2Icon.setImageResource( R.drawable.gj );
                    step3Icon.setImageResource( R.drawable.gj );
                    step3Text.setText( AppConfig.pendingTags.get( 2 ) );
                    break;
            }
            accountText.setText( account );
            moneyText.setText( money );
            // Called after redeemProgress is read, so the text shows the extra's value rather than
            // the initial 100.
            updateProgressText();
        }
    }

    private void updateProgressText() {
        // The text is d4, the number, a space, then d5. The whole string gets colour d4, and only
        // the number gets style jf.
        SpannableString spannableString = new SpannableString( getString( R.string.d4 ) + redeemProgress + " " + getString( R.string.d5 ) );
        spannableString.setSpan( new ForegroundColorSpan( context.getResources().getColor( R.color.d4 ) ), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        int startIndex = getString( R.string.d4 ).length();
        // The span covers just the digits. For example, with d4 of length 9 and a progress of 45,
        // startIndex is 9 and endIndex is 11.
        int endIndex = ( getString( R.string.d4 ) + redeemProgress ).length();
        spannableString.setSpan( new TextAppearanceSpan( this, R.style.jf ), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        progressText.setText( spannableString );
    }

    private void setListeners() {
        findViewById( R.id.eu ).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                onBackPressed();
            }
        } );
        speedUpButton.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                // A rapid repeat click, or canSpeedUp being false, shows the dr toast. Otherwise
                // the click only logs a redeem event with the user id and coin count.
                if ( isFastClick() || !canSpeedUp ) {
                    Toast.makeText( context, R.string.dr, Toast.LENGTH_SHORT ).show();
                } else {
                    EventLogger.logRedeem( "SpeedUp", AppConfig.userId + " & " + AppConfig.coins );
                }
            }
        } );
    }

    @Override protected void onResume() {
        super.onResume();

    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }
}
