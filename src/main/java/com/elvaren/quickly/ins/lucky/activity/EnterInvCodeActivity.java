/*
 * Lets the user enter an invitation code, prefilled from the stored "shareuid" preference, and
 * redeem it with the server. On Android M and later, submit first makes sure READ_PHONE_STATE is
 * granted: it shows a confirm dialog, requests the permission, and onRequestPermissionsResult
 * records the result in AppConfig before calling submitInviteCode. On older versions, or when the
 * permission is already held, submit calls submitInviteCode directly. submitInviteCode sends the
 * trimmed code through LuckyApi.verifyInvite on an IO thread and handles the reply on the main
 * thread, updating AppConfig and showing dialogs or toasts.
 */
package com.elvaren.quickly.ins.lucky.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;
import com.b.a.e;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.MyApplication;
import com.elvaren.quickly.ins.activities.BaseActivity;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.lucky.LuckyDialogs;
import com.elvaren.quickly.ins.lucky.model.RedeemProgress;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PhoneUtil;
import com.elvaren.quickly.ins.util.PrefsUtil;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EnterInvCodeActivity extends BaseActivity {
  private Context     context;
  private TextView    titleText;
  private EditText    inviteCodeInput;
  private ImageView   backButton;
  /**
   * Passed to the permission request and matched in onRequestPermissionsResult; the grant is
   * recorded only for this code.
   */
  private static final int REQUEST_PHONE_STATE = 1;

  private void initViews() {
    titleText = (TextView) findViewById( R.id.ms );
    titleText.setText( getString( R.string.ba ) );
    inviteCodeInput = (EditText) findViewById( R.id.dw );
    backButton = (ImageView) findViewById( R.id.mr );
    backButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        finish();
      }
    } );

    // The field is prefilled only when the preference exists, so the user can submit without
    // typing.
    if ( PrefsUtil.hasPreference( "shareuid" ) ) {
      String userid = (String) PrefsUtil.getPreference( "shareuid", "0" );
      inviteCodeInput.setText( userid );
    }
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.a1 );
    context = this;
    e.a( this ).a();
    // initViews must run after setContentView, because findViewById needs the inflated layout and
    // would otherwise return null.
    initViews();
    EventLogger.logViewShow( "EnterInvCodeActivity", "show" );
  }

  @Override
  public void onRequestPermissionsResult( final int requestCode, String[] permissions, int[] grantResults ) {
    super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    // ok turns false when READ_PHONE_STATE itself is denied, or for an empty (interrupted)
    // result. Other denied permissions in the same result are ignored.
    boolean ok = grantResults.length > 0;
    int     k = 0;
    int     l = permissions.length;

    // Pairs each permission with its result by index. For example, permissions [READ_PHONE_STATE]
    // with results [DENIED] leaves ok false and shows the denial dialog.
    while( k < l ) {
      if ( grantResults[k] != PackageManager.PERMISSION_GRANTED ) {
        if ( Manifest.permission.READ_PHONE_STATE.equals( permissions[k] ) ) {
          ok = false;
        }
      }
      k++;
    }
    if ( requestCode == REQUEST_PHONE_STATE ) {
      if ( ok ) {
        AppConfig.setPhoneStateGranted( true );
        submitInviteCode();
      } else {
        LuckyDialogs.showCompactMessageDialog( this, getString( R.string.cd ), true );
        AppConfig.setPhoneStateGranted( false );
      }
    }
    // This runs for every request code, after any update above, so it logs the flag's current
    // value.
    EventLogger.logPermission( AppConfig.phoneStateGranted + "", "WithDrawActivityOnClickOk" );
  }

  private void submitInviteCode() {
    EventLogger.logViewClick( "EnterInvCodeActivity", "submit" );
    EventLogger.logPlaceholder( " "+AppConfig.userId, "" );
    // Trimming makes whitespace-only input count as empty so it gets the toast; the same trimmed
    // string is sent to the server.
    if ( !TextUtils.isEmpty( inviteCodeInput.getText().toString().trim() ) ) {
      LuckyApi.verifyInvite( context, inviteCodeInput.getText().toString().trim() )
              .subscribeOn( Schedulers.io() )
              .observeOn( AndroidSchedulers.mainThread() )
              .subscribe( new Consumer< RedeemProgress >() {
                @Override
                public void accept( RedeemProgress redeemProgress ) {
                  // A zero id means the redeem succeeded; any other value is treated as an error
                  // code.
                  if ( redeemProgress.getId() != 0 ) {
                    ApiClient.showErrorToast( EnterInvCodeActivity.this, redeemProgress.getId(), "/points/verifyInvite" );
                    // server error codes handled on top of the generic error toast
                    if ( redeemProgress.getId() == 17 ) {
                      AppConfig.markInvited();
                    } else if ( redeemProgress.getId() == 19 ) {
                      Toast.makeText( EnterInvCodeActivity.this, R.string.aa, Toast.LENGTH_LONG ).show();
                    }
                  } else {
                    // On success the invited flag is set, the coin balance is replaced by the
                    // returned current value, and the dialog shows the returned total.
                    AppConfig.markInvited();
                    AppConfig.setCoins( redeemProgress.getCurrent() );
                    LuckyDialogs.showWinMoreDialog( EnterInvCodeActivity.this, redeemProgress.getTotal(), false, true );
                  }
                }
              }, new Consumer< Throwable >() {
                @Override
                public void accept( Throwable throwable ) {
                  // Network or parsing failures are only logged; the user sees no message.
                  DebugLog.logError( throwable.getMessage() );
                  EventLogger.logErr( "verifyInvite", throwable.getMessage() );
                }
              } );
    } else {
      Toast.makeText( this, "Please enter a valid invitation code.", Toast.LENGTH_SHORT ).show();
    }
  }

  public void submit( View v ) {
    // Below API 23 permissions are granted at install, so the runtime check is skipped and the
    // code is submitted at once.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission( MyApplication.getInstance(), Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
      PhoneUtil.showConfirmDialog( EnterInvCodeActivity.this, getString( R.string.bo ), new PhoneUtil.DialogListener() {
        @Override
        public void onConfirm() {
          // The phone-state flag is cleared before asking. onRequestPermissionsResult sets it back to
          // true only if READ_PHONE_STATE is granted.
          AppConfig.setPhoneStateGranted( false );
          PhoneUtil.requestPhoneStatePermission( EnterInvCodeActivity.this, REQUEST_PHONE_STATE );
        }

        @Override
        public void onCancel() {
          LuckyDialogs.showCompactMessageDialog( EnterInvCodeActivity.this, getString( R.string.cd ), true );
          EventLogger.logPermission( AppConfig.phoneStateGranted + "", "WithDrawActivityOnCancel" );
        }
      } );
    } else {
      submitInviteCode();
    }
  }
}
