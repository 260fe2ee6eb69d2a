package pelvobex.com.effectssdk.service.categories;

import com.pelvobex.core.service.PelvobexResponse;

import java.util.List;

import pelvobex.com.effectssdk.models.FxCategory;

/**
 * <b>
 * CLASS DESCRIPTION:<br>
 * Server response with fx categories list.
 * </b>
 */
public class GetFxCategoriesResponse extends PelvobexResponse {

    /**
     * Gson fills this from the JSON key "list" and leaves it null when the key is absent.
     */
    private List<FxCategory> list;

    public List<FxCategory> getList() {
        return list;
    }

    public void setList(List<FxCategory> list) {
        this.list = list;
    }
}
