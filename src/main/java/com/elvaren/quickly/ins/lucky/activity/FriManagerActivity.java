/*
 * Shows the friends the user has invited and the reward earned from them, and offers a share
 * action carrying the user's invite link. onCreate binds the views, configures the list, then
 * starts loadInvitedFriends. That method fetches a MediaSection off the main thread, fills the
 * adapter and the two counters, and hides the loading animation. A non-zero page value in the
 * response is treated as an error code: it only produces a toast and leaves the loading animation
 * visible.
 */
package com.elvaren.quickly.ins.lucky.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import com.airbnb.lottie.LottieAnimationView;
import com.b.a.e;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.activities.BaseActivity;
import com.elvaren.quickly.ins.adapters.UserFeedAdapter;
import com.elvaren.quickly.ins.bean.Friend;
import com.elvaren.quickly.ins.bean.MediaSection;
import com.elvaren.quickly.ins.lucky.LuckyApi;
import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.view.LayoutRipple;
import com.elvaren.quickly.ins.view.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FriManagerActivity extends BaseActivity {

    private List< Friend > friends = new ArrayList<>();
    private Context          context;
    private TextView         friendCountText;
    private TextView         rewardText;
    private RecyclerView     friendsList;
    private LayoutRipple     shareButton;
    private LottieAnimationView loadingView;
    private UserFeedAdapter  friendsAdapter;

    /**
     * Must run after initViews, because friendsList is bound there. It also sets context, which
     * the share click reads.
     */
    private void setupRecyclerView() {
        context = this;
        friendsAdapter = new UserFeedAdapter();
        // The third argument reverses the layout so item 0 sits at the bottom. setStackFromEnd
        // then changes which edge the items are anchored to when they don't fill the view.
        LinearLayoutManager layoutManager = new LinearLayoutManager( this, LinearLayoutManager.VERTICAL, true );
        layoutManager.setStackFromEnd( true );
        friendsList.setLayoutManager( layoutManager );
        friendsList.setItemAnimator( new DefaultItemAnimator() );
        friendsList.addItemDecoration( new SpacingDecoration( 0, 24 ) );
        friendsList.setAdapter( friendsAdapter );
    }

    private void initViews() {
        friendsList = findViewById( R.id.g1 );
        friendCountText = findViewById( R.id.dr );
        rewardText = findViewById( R.id.fw );
        loadingView = findViewById( R.id.hb );

        findViewById( R.id.es ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onBackPressed();
            }
        } );

        shareButton = findViewById( R.id.l_ );
        shareButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                EventLogger.logShare( "FriendManagerActivity Share" );
                Intent sendIntent = new Intent();
                sendIntent.setAction( Intent.ACTION_SEND );
                sendIntent.setType( "text/plain" );
                sendIntent.putExtra( Intent.EXTRA_SUBJECT, "Share" );
                // The shared text is a string resource, then the invite prefix, then the numeric
                // user id. With userId 123, the link ends in the prefix followed by "123".
                sendIntent.putExtra( Intent.EXTRA_TEXT, context.getString( R.string.cp ) + AppConfig.inviteUrlPrefix + AppConfig.userId );
                context.startActivity( Intent.createChooser( sendIntent, "share" ) );
            }
        } );
    }

    private void loadInvitedFriends() {
        LuckyApi
                .getInvitedUsers()
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Consumer< MediaSection >() {
                    @Override
                    public void accept( MediaSection feed ) {
                        // getPage carries the server status here. A non-zero value is an error
                        // code and leaves the loading view showing.
                        if ( feed.getPage() != 0 ) {
                            ApiClient.showErrorToast( FriManagerActivity.this, feed.getPage(), "/points/invitedUser" );
                        } else {
                            // An empty list leaves the adapter untouched, but the counters are
                            // still written, so the friend count shows 0.
                            if ( feed.getItems().size() > 0 ) {
                                friendsAdapter.setItems( feed.getItems() );
                                friendsAdapter.notifyDataSetChanged();
                            }
                            // getTotal is shown as the reward and the item count as the friend
                            // count, both as plain strings.
                            rewardText.setText( feed.getTotal() + "" );
                            friendCountText.setText( feed.getItems().size() + "" );
                            loadingView.setVisibility( View.GONE );
                        }
                    }
                }, new Consumer< Throwable >() {
                    @Override
                    public void accept( Throwable throwable ) {
                        DebugLog.logError( throwable.getMessage() );
                        EventLogger.logErr( "GetInvitedUser",throwable.getMessage() );
                        // On failure only the loading view is hidden; the counters keep their
                        // layout texts.
                        loadingView.setVisibility( View.GONE );
                    }
                } );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.a2 );
        e.a( this ).a();
        // initViews binds friendsList before setupRecyclerView uses it. The load starts last so
        // its callback finds the adapter and text views in place.
        initViews();
        setupRecyclerView();
        loadInvitedFriends();
    }
}
