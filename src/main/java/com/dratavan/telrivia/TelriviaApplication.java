/*
 * Prepares process-wide state in onCreate, in this order: the static context, the default avatar
 * bitmap in Constants, the image loader's default setup, Parse, and the database's context.
 */
package com.dratavan.telrivia;

import android.app.Application;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritelor.parse.ServiceManager;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.telrivia.database.DBManager;

/**
 * Starts the services every screen relies on, before the first activity opens.
 */
public class TelriviaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // AppCommon's preference helpers and PubNubManager read this static context, so it is set
        // before the other setup steps.
        AppCommon.context = this;
        Constants.userAvatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_avatar);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ServiceManager.setupParse(this);
        DBManager.get().setContext(this);
    }
}
