package com.hyphenate.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.Configs;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

/**
 * Shows a user's avatar: an http(s) URL through Glide, any other path as a local image,
 * ease_default_avatar when there is none or it can't be read.
 */
public class EaseUserUtils {

    /**
     * The avatar comes from Configs.avatarJson, the avatar map keyed by user id that the list
     * screens store.
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        String avatar = Configs.avatarJson == null ? null : Configs.avatarJson.optString(username);
        setUserAvatar(context, username, avatar, imageView);
    }

    public static void setUserAvatar(Context context, String username, String avatar, ImageView imageView) {
        int defaultAvatar = UZResourcesIDFinder.getResDrawableID("ease_default_avatar");
        if (TextUtils.isEmpty(avatar)) {
            imageView.setImageResource(defaultAvatar);
        } else if (avatar.startsWith("http://") || avatar.startsWith("https://")) {
            Glide.with(context).load(avatar).placeholder(defaultAvatar).error(defaultAvatar).into(imageView);
        } else {
            Bitmap bitmap = UZUtility.getLocalImage(avatar);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(defaultAvatar);
            }
        }
    }
}
