package app.nortatia;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Reads the time-zone rules file from the app's assets and registers the resulting provider.
 */
public final class TzdbAssetLoader extends ZoneRulesInitializer {

    public final String assetPath;
    public final Context context;

    public TzdbAssetLoader(Context context) {
        this.context = context;
        // The asset path is fixed; the file must be packaged under this path or load fails.
        this.assetPath = "org/threeten/bp/TZDB.dat";
    }

    @Override
    public final void initializeProviders() {
        String assetPath = this.assetPath;
        InputStream is = null;
        TzdbZoneRulesProvider provider;
        try {
            AssetManager assets = context.getAssets();
            is = assets.open(assetPath);
            // The provider reads the whole stream here, so the stream can be closed before
            // registering.
            provider = new TzdbZoneRulesProvider(is);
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
        ZoneRulesProvider.registerProvider(provider);
    }

}
