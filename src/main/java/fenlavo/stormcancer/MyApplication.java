/*
 * Runs once when the process starts: after the base Application setup it initializes
 * ActiveAndroid's database for the Model entities and the global ImageLoader with default
 * settings.
 */
package fenlavo.stormcancer;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
