/*
 * Authenticated request that carries two client-side lists, the user's categories and the user's
 * local effects, alongside the user given to the constructor; both lists start null and are filled
 * through the setters before sending.
 */
package pelvobex.com.effectssdk.service.categories;

import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.service.AuthenticatedRequest;

import java.util.List;

import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

/**
 * <b>
 * CLASS DESCRIPTION:<br>
 * Request for fx categories, carrying the user's categories and local effects
 * </b>
 */
public class GetFxCategoriesRequest extends AuthenticatedRequest{

    /**
     * Both lists are kept by reference as given, and passing null leaves the field null.
     */
    private List<FxCategory> myCategories;
    private List<PelvobexEffect> myLocalEffects;

    public GetFxCategoriesRequest(PelvobexUser user) {
        super(user);
    }

    public List<FxCategory> getMyCategories() {
        return myCategories;
    }

    public List<PelvobexEffect> getMyLocalEffects() {
        return myLocalEffects;
    }

    public void setMyCategories(List<FxCategory> myCategories) {
        this.myCategories = myCategories;
    }

    public void setMyLocalEffects(List<PelvobexEffect> myLocalEffects) {
        this.myLocalEffects = myLocalEffects;
    }
}
