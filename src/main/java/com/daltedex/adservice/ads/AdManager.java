package com.daltedex.adservice.ads;

import android.content.Context;

import com.daltedex.adservice.ads.view.AbsAdLayout;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.DownloadHelper;
import com.daltedex.adservice.util.PrefUtil;
import com.daltedex.adservice.util.UsageAssistant;
import com.daltedex.usage.UsageRecorder;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton class of manager. Use {@link #initialize(Context)} to create an instance and {@link #free()} to release
 * the registered ads.
 *
 */
public class AdManager {
    public static final String TAG = "AdManager";

    // instance
    private static AdManager sInstance;

    // app context
    private Context mAppContext;

    private Set mAds = new HashSet();

    private AdManager(Context context) {
        AdLog.info(TAG, "constructor");

        if (context != null) {
            mAppContext = context;
        } else {
            throw new IllegalArgumentException("Context null ");
        }

        PrefUtil.init(context);
        UsageRecorder.initialize(new UsageAssistant(context));
        DownloadHelper.register(mAppContext);
    }

    /**
     * Create an AdManager instance/singleton.
     */
    public static AdManager initialize(Context context) {
        AdLog.info(TAG, "initialize ");

        if(sInstance == null) {
            synchronized (AdManager.class) {
                if(sInstance == null) {
                    try {
                        sInstance = new AdManager(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sInstance = null;
                    }
                }
            }
        }
        return sInstance;
    }

    public static AdManager getInstance() {
        return  sInstance;
    }

    /**
     * Registers an ad so that {@link #free()} releases it.
     */
    public void addAd(AbsAdLayout adLayout) {
        mAds.add(adLayout);
    }

    /**
     * Releases the preferences, the usage recorder and the download helper.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        AdLog.info(TAG, "finalize");

        PrefUtil.reset();
        UsageRecorder.deinitialize();
        DownloadHelper.unregister(mAppContext);
    }

    /**
     * Call this method to free all registered ads.
     */
    public void free() {
        for (Object object : mAds) {
            AbsAdLayout adLayout = (AbsAdLayout) object;
            adLayout.free();
        }
        mAds.clear();
    }

    /**
     * Get the application {@link Context} returned when initialized.
     *
     * @return application context
     */
    public Context getAppContext() {
        return mAppContext;
    }
}
