/*
 * Holds one category of effects parsed from JSON: its name, its display label and its effect list.
 * Equality and hashing go by the category name, ignoring case, while ordering compares names
 * case-sensitively. The photo and video helpers scan the effect list and read each effect's
 * usability.
 */
package pelvobex.com.effectssdk.models;

import com.pelvobex.core.service.RetrofitFactory;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FxCategory implements Serializable, Comparable<FxCategory> {
    /**
     * Gson fills this list from the JSON key "fx"; the other fields map by their own names.
     */
    @SerializedName("fx")
    private List<PelvobexEffect> effects;

    private String displayName;
    private String categoryName;

    public List<PelvobexEffect> getEffects() {
        return effects;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Builds the icon URL from the backend root and the name, e.g. a category "love" gives the
     * root followed by "imgs/elements/categories_icons/love.png".
     */
    public String getRemoteImageUrl() {
        String url = RetrofitFactory.getBackendUrl() + "imgs/elements/categories_icons/"
                + categoryName + ".png";
        return url;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEffects(List<PelvobexEffect> effects) {
        this.effects = effects;
    }

    @Override
    public int compareTo(FxCategory another) {
        // Gives 0 whenever either side or either name is null, so unnamed categories sort as equal
        // to any other; otherwise the order is case-sensitive, unlike equals.
        return another == null || categoryName == null || another.categoryName == null ? 0 : categoryName.compareTo(another.categoryName);
    }

    @Override
    public String toString() {
        // Gives "-" for an unnamed category so it never prints as null.
        return categoryName == null ? "-" : categoryName;
    }

    @Override
    public boolean equals(Object o) {

        if (o != null && o instanceof FxCategory) {
            FxCategory other = (FxCategory) o;
            // Matches names ignoring case, so "Love" equals "love". A category with no name equals
            // none.
            return getCategoryName() != null && getCategoryName().equalsIgnoreCase(other.getCategoryName());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Of the name in lower case, so names that equal ignoring case hash alike.
        return categoryName != null ? categoryName.toLowerCase(Locale.ROOT).hashCode() : 0;
    }

    //region Helper methods
    public boolean isPhoto() {
        // True as soon as one effect can be used on photos; a null or empty list, null effects and
        // effects without usability all count as not photo.
        if (getEffects() != null && !getEffects().isEmpty()) {
            for (PelvobexEffect pelvobexEffect : getEffects()) {
                if (pelvobexEffect != null && pelvobexEffect.getUsability() != null && pelvobexEffect.getUsability().isPhoto()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isVideo() {
        if (getEffects() != null && !getEffects().isEmpty()) {
            for (PelvobexEffect pelvobexEffect : getEffects()) {
                if (pelvobexEffect != null && pelvobexEffect.getUsability() != null && pelvobexEffect.getUsability().isVideo()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the two checks above, this one needs a non-null list with no null entries. An effect
     * counts only if it is video and not photo, and the count is compared with the list size, so
     * an empty list gives true (0 == 0).
     */
    public boolean containsOnlyVideos() {
        int nVideos = 0;
        for (PelvobexEffect pelvobexEffect : getEffects()) {
            if (pelvobexEffect.getUsability() != null && pelvobexEffect.getUsability().isVideo() && !pelvobexEffect.getUsability().isPhoto()) {
                nVideos++;
            }
        }
        return nVideos == getEffects().size();
    }
    //endregion
}
