/*
 * Decides whether the remote category list holds anything the local cache lacks, so the cache can
 * be refreshed. There is a delta when the cache is null or empty, when a remote category has no
 * equal in the cache, or when a remote category lists more effects than its cached match. Matching
 * relies on FxCategory.equals through contains and indexOf. getInstance hands out a lazily created
 * shared instance, and the public constructor also allows separate ones.
 */
package pelvobex.com.effectssdk.core.categories.market;

import android.content.Context;

import com.ealib.utils.strings.StringTemplate;

import java.util.Iterator;
import java.util.List;

import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.models.FxCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteAndLocalCategoriesDeltaDetectorImpl implements IFxCategoriesManager.IRemoteAndLocalCategoriesDeltaDetector
{
    static Logger logger = LoggerFactory.getLogger(RemoteAndLocalCategoriesDeltaDetectorImpl.class);

    /**
     * Created on the first getInstance call; later calls return it whatever context they pass.
     */
    private static IFxCategoriesManager.IRemoteAndLocalCategoriesDeltaDetector instance = null;
    private final Context context;

    public static IFxCategoriesManager.IRemoteAndLocalCategoriesDeltaDetector getInstance(Context context)
    {
        if(instance == null)
            instance = new RemoteAndLocalCategoriesDeltaDetectorImpl(context);
        return instance;
    }

    public RemoteAndLocalCategoriesDeltaDetectorImpl(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean isThereRemoteAndLocalDelta(List<FxCategory> categoriesLocalCache, List<FxCategory> remoteFxCategories)
    {
        // An empty cache counts as a delta even when the remote list is also empty or null.
        if(categoriesLocalCache == null || categoriesLocalCache.isEmpty()){
            logger.debug(StringTemplate.template("Found categoriesLocalCache empty").args().message());
            return true;
        }

        // With a non-empty cache, nothing remote means nothing new.
        if(remoteFxCategories == null || remoteFxCategories.isEmpty())
            return false;

        Iterator<FxCategory> iterator = remoteFxCategories.iterator();
        if(iterator != null)
            while (iterator.hasNext())
            {
                FxCategory remoteCategory = iterator.next();
                if(remoteCategory != null)
                {
                    // The scan stops at the first remote category that differs, so later
                    // categories are not checked or logged.
                    if( ! categoriesLocalCache.contains(remoteCategory)){
                        logger.debug(StringTemplate.template("Found new remote category => {name: %s}").args(remoteCategory.getCategoryName()).message());
                        return true;
                    }
                    else{
                        int indexOf = categoriesLocalCache.indexOf(remoteCategory);
                        if(indexOf > -1)
                        {
                            FxCategory localFxCategory = categoriesLocalCache.get(indexOf);

                            // Only growth counts, and only when both effect lists are non-null.
                            // Example: 5 remote effects against 3 cached gives true, while 2
                            // remote against 3 cached moves on to the next category.
                            if(localFxCategory.getEffects() != null && remoteCategory.getEffects() != null)
                                if(remoteCategory.getEffects().size() > localFxCategory.getEffects().size())
                                {
                                    logger.debug(StringTemplate.template("Found remote category with new fxs => {name: %s}").args(remoteCategory.getCategoryName()).message());
                                    return true;
                                }
                        }
                    }
                }
            }
        // Reached when every remote category matches a cached one with no more effects; cached
        // categories missing remotely, or effects that were removed, are not a delta.
        return false;
    }

}
