/*
 * Shows two tabs of reward history, coin records first and cash records second, under a header
 * whose coin balance is refreshed from AppConfig on every resume. Launches from a notification are
 * recognised by an "isFromNotification" extra and logged. This happens both in onCreate and when a
 * new intent reaches a running instance. Header buttons go back, open WithDrawActivity, or share
 * the invite link.
 */
package com.elvaren.quickly.ins.lucky.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.b.a.e;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.activities.BaseActivity;
import com.elvaren.quickly.ins.adapters.TabPagerAdapter;
import com.elvaren.quickly.ins.lucky.RiseNumberTextView;
import com.elvaren.quickly.ins.lucky.fragment.RedeemRecordFragment;
import com.elvaren.quickly.ins.lucky.fragment.RewardListFragment;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.view.CustomViewPager;
import com.elvaren.quickly.ins.view.LayoutRipple;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {

  private Context             context;
  private CustomViewPager     viewPager;
  private TabLayout           tabLayout;
  private RiseNumberTextView totalCoinsView;
  private LayoutRipple shareButton;

  /**
   * Both fragments are created with the activity. Their order in fragments must match the title
   * order built in initViews.
   */
  private RedeemRecordFragment cashFragment = new RedeemRecordFragment();
  private RewardListFragment   coinFragment = new RewardListFragment();
  private List< Fragment > fragments = new ArrayList<>();

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.a3 );
    // initViews must come before setListeners, which attaches to shareButton and viewPager bound
    // there.
    initViews();
    readIntent();
    setListeners();
    e.a( this ).a();
    EventLogger.logViewShow( "RedeemRecordFragment", "show" );
  }

  private void handleIntent( Intent intent ) {
    // Only the key's presence is checked; its value is not read.
    if ( intent.hasExtra( "isFromNotification" ) ) {
      EventLogger.logPush2( "RedeemonOpened", "" );
    }
  }

  private void readIntent() {
    // Sets context, which the withdraw and share clicks read. It runs in onCreate, before any
    // click can happen.
    context = this;
    Intent intent = getIntent();
    if ( intent != null ) {
      handleIntent( intent );
    }
  }

  private void initViews() {
    viewPager = findViewById( R.id.e9 );
    tabLayout = findViewById( R.id.ma );
    totalCoinsView = findViewById( R.id.nz );
    shareButton = findViewById( R.id.l_ );
    fragments.add( coinFragment );
    fragments.add( cashFragment );
    viewPager.setScanScroll( true );
    List< String > tabsList = new ArrayList<>();
    tabsList.add( "COIN HISTORY" );
    tabsList.add( "CASH HISTORY" );
    // Titles follow the same order as fragments: index 0 is COIN HISTORY and index 1 is CASH
    // HISTORY.
    TabPagerAdapter tabPagerAdapter = new TabPagerAdapter( getSupportFragmentManager(), this, fragments );
    tabPagerAdapter.setTitles( tabsList );
    viewPager.setAdapter( tabPagerAdapter );
    // setupWithViewPager builds the tabs from the adapter's titles, so it must follow setAdapter.
    tabLayout.setupWithViewPager( viewPager );
    findViewById( R.id.es ).setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        onBackPressed();
      }
    } );
    findViewById( R.id.c1 ).setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        startActivity( new Intent( context, WithDrawActivity.class ) );
      }
    } );
  }

  private void setListeners() {
    shareButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        EventLogger.logShare( "HistoryActivity Share" );
        Intent sendIntent = new Intent();
        sendIntent.setAction( Intent.ACTION_SEND );
        sendIntent.setType( "text/plain" );
        sendIntent.putExtra( Intent.EXTRA_SUBJECT, "Share" );
        // The text is a string resource, then the invite prefix, then the numeric user id.
        sendIntent.putExtra( Intent.EXTRA_TEXT, context.getString( R.string.cp ) + AppConfig.inviteUrlPrefix + AppConfig.userId );
        context.startActivity( Intent.createChooser( sendIntent, "share" ) );
      }
    } );

    viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

      }

      @Override
      public void onPageSelected( int position ) {

      }

      @Override
      public void onPageScrollStateChanged( int state ) {

      }
    } );
  }

  @Override
  protected void onNewIntent( Intent intent ) {
    super.onNewIntent( intent );
    // setIntent makes later getIntent calls return this intent instead of the launching one.
    setIntent( intent );
    handleIntent( intent );
  }

  @Override
  protected void onResume() {
    super.onResume();
    if ( totalCoinsView != null ) {
      // Re-read on each resume, so balance changes made on other screens appear when the user
      // returns.
      totalCoinsView.setText( AppConfig.coins + "" );
    }
  }
}
