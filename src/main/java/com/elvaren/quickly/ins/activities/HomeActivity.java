/*
 * Builds a four-tab pager when created and hands any notification extras on to one follow-up
 * screen. On every resume it refreshes the New list and fetches a post whose link is on the
 * clipboard. Other code drives the screen through its public methods: the feedback mail chooser,
 * the rating dialog, switching to the Task tab and opening the reposted list. A static
 * ExitListener hears each back press before the normal back handling runs. Permission results are
 * passed on to the Me tab's fragment.
 */
package com.elvaren.quickly.ins.activities;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.adapters.TabPagerAdapter;
import com.elvaren.quickly.ins.lucky.activity.HistoryActivity;
import com.elvaren.quickly.ins.lucky.activity.RulesActivity;
import com.elvaren.quickly.ins.rating.RateHelper;
import com.elvaren.quickly.ins.task.DiscoverFragment;
import com.elvaren.quickly.ins.task.NewFragment;
import com.elvaren.quickly.ins.task.TaskFragment;
import com.elvaren.quickly.ins.task.UserFragment;
import com.elvaren.quickly.ins.util.MediaRepository;
import com.elvaren.quickly.ins.util.PostLoader;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen: the New, Discover, Task and Me tabs over a pager. It hands the extras it is
 * started with on to their screens, and fetches a post whose link was copied while it was away.
 */
public class HomeActivity extends BaseActivity {

    /**
     * The group captures the code after "/p/", made of letters, digits, underscores and hyphens.
     * find() matches anywhere in the text, so ".../p/Ab_3-x/?x=1" yields "Ab_3-x".
     */
    private static final Pattern POST_LINK = Pattern.compile("/p/([\\w-]+)");
    /**
     * Static, so one listener serves every instance of this screen and stays until it is replaced.
     */
    private static ExitListener exitListener;

    private ViewPager viewPager;
    /**
     * Kept in a field so that permission results reach the same instance the pager shows.
     */
    private UserFragment userFragment = new UserFragment();

    public static void setExitListener(ExitListener listener) {
        exitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        viewPager = (ViewPager) findViewById(R.id.home_pager);
        // This order sets the tab positions: 0 New, 1 Discover, 2 Task, 3 Me. selectTaskTab relies
        // on index 2.
        List<Fragment> fragments = Arrays.<Fragment>asList(new NewFragment(), new DiscoverFragment(), new TaskFragment(), userFragment);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this, fragments);
        adapter.setTitles(Arrays.asList("New", "Discover", "Task", "Me"));
        // A limit of 3 keeps three pages alive on each side of the current one, so with four pages
        // none is destroyed when tabs change.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(viewPager);

        Intent intent = getIntent();
        // Only the first extra present is acted on. For example, an intent carrying both
        // messageBody and mediaId opens only RulesActivity.
        if (intent.hasExtra("messageBody")) {
            startActivity(new Intent(this, RulesActivity.class).putExtra("messageBody", intent.getStringExtra("messageBody")));
        } else if (intent.hasExtra("mediaId")) {
            Bundle bundle = new Bundle();
            // The id is passed on under the key "media_id", wrapped in a bundle stored as
            // "from_notification".
            bundle.putString("media_id", intent.getStringExtra("mediaId"));
            startActivity(new Intent(this, SecondActivity.class).putExtra("from_notification", bundle));
        } else if ("redeem".equals(intent.getStringExtra("isFromFirebasePush"))) {
            startActivity(new Intent(this, HistoryActivity.class).putExtra("isFromNotification", ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewFragment.refresh();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is read. getText() can be null for a clip that
        // is not text, so null is matched as "" instead.
        CharSequence text = clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null;
        Matcher link = POST_LINK.matcher(text == null ? "" : text);
        // A link already in the list is not loaded again; a failed row reloads by its own tap.
        if (link.find() && MediaRepository.findMediaByShortCode(link.group(1)) == null) {
            PostLoader.loadPostByCode(link.group(1));
        }
    }

    @Override
    public void onBackPressed() {
        // With no listener set, back works as usual. When one is set, it runs before the activity
        // handles the press.
        if (exitListener != null) {
            exitListener.onExit();
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is passed on, whatever its request code, so the fragment also receives
        // codes it did not ask for.
        userFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void sendFeedback(String text) {
        // A bare "mailto:" URI with ACTION_SENDTO names no recipient and offers only apps that
        // handle mailto links.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback")
                .putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "Feedback"));
    }

    public void showRatingDialog() {
        RateHelper.showThanksDialog(this, getString(R.string.rate_us), true);
    }

    public void selectTaskTab() {
        // Index 2 is the Task tab, by the order of the fragment list.
        viewPager.setCurrentItem(2);
    }

    public void openReposted() {
        startActivity(new Intent(this, RepostedActivity.class));
    }

    /**
     * Called on each back press of this screen.
     */
    public interface ExitListener {
        void onExit();
    }
}
