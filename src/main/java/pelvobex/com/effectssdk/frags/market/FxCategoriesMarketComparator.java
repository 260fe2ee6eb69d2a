package pelvobex.com.effectssdk.frags.market;

import java.util.Comparator;

import pelvobex.com.effectssdk.models.FxCategory;

import org.apache.commons.lang3.StringUtils;

/**
 * Orders categories by display name with String.compareTo, so the order is case-sensitive and
 * uppercase letters sort before lowercase. Null categories and blank names come last.
 */
public class FxCategoriesMarketComparator implements Comparator<FxCategory>
{

    @Override
    public int compare(FxCategory lhs, FxCategory rhs)
    {
        if  ( ( lhs != null ) && ( rhs != null ) )
        {
            String lhsDisplayName = lhs.getDisplayName();
            String rhsDisplayName = rhs.getDisplayName();

            if ( !StringUtils.isBlank(lhsDisplayName) && !StringUtils.isBlank(rhsDisplayName) )
            {
                return lhsDisplayName.compareTo(rhsDisplayName);
            }
        }
        // A null category or a blank name sorts after a named one, and equal to another unnamed.
        return Boolean.compare(lhs == null || StringUtils.isBlank(lhs.getDisplayName()),
                rhs == null || StringUtils.isBlank(rhs.getDisplayName()));
    }
}
