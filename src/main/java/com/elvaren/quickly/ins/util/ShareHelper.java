package com.elvaren.quickly.ins.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvaren.elf.pro.R;

public class ShareHelper {
    public static void share(Context context,String from) {
        EventLogger.logShare(from);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,"Share");
        String suff = AppConfig.inviteUrlPrefix + AppConfig.userId;
        // With no shareTitle, the text is the string resource plus invite prefix plus user id.
        // Otherwise shareTitle is taken as written and only the user id is appended.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(AppConfig.shareTitle) ? context.getString(R.string.e4) + suff : AppConfig.shareTitle + AppConfig.userId);
        context.startActivity(Intent.createChooser(intent,"Share to your friends"));
    }
}
