package app.nortatia;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import app.zone.RulesInitializer;
import app.zone.RulesProvider;

/**
 * Reads the time-zone rules file from the app's assets and registers the resulting provider.
 */
public final class TzdbAssetLoader extends RulesInitializer {

    public final String assetPath;
    public final Context context;

    public TzdbAssetLoader(Context context) {
        this.context = context;
        // The asset path is fixed; the file must be packaged under this path or load fails.
        this.assetPath = "org/threeten/bp/TZDB.dat";
    }

    @Override
    public final void load() {
        String assetPath = this.assetPath;
        InputStream is = null;
        RulesProvider provider;
        try {
            AssetManager assets = context.getAssets();
            is = assets.open(assetPath);
            // The provider reads the whole stream here, so the stream can be closed before
            // registering.
            provider = new RulesProvider(is);
        } catch (IOException ex) {
            // A missing or unreadable asset is turned into an unchecked exception, so startup
            // stops instead of running without zone rules.
            throw new IllegalStateException(assetPath + " missing from assets", ex);
            
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    // ignored
                }
            }
        }
        // Registration runs only after a successful read; the failure path throws first.
        RulesProvider.register(provider);
    }

}
