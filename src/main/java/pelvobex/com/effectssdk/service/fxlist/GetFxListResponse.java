/*
 * Fx list reply holding five separate effect lists, which Gson fills from the keys library, base,
 * top, new and premium; each list is independent, and any key absent from the reply leaves its
 * field null.
 */
package pelvobex.com.effectssdk.service.fxlist;

import com.google.gson.annotations.SerializedName;
import com.pelvobex.core.service.PelvobexResponse;

import java.util.List;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public class GetFxListResponse extends PelvobexResponse {

    /**
     * SerializedName maps the JSON key library to this field; the Java name plays no part in
     * parsing.
     */
    @SerializedName("library")
    private List<PelvobexEffect> userFxsLibrary;//user's library fxs

    private List<PelvobexEffect> base;
    private List<PelvobexEffect> top;
    /**
     * Because new is a Java keyword, the JSON key is mapped onto newFxs.
     */
    @SerializedName("new")
    private List<PelvobexEffect> newFxs;
    private List<PelvobexEffect> premium;

    public List<PelvobexEffect> getUserFxsLibrary() {
        return userFxsLibrary;
    }

    public void setUserFxsLibrary(List<PelvobexEffect> userFxsLibrary) {
        this.userFxsLibrary = userFxsLibrary;
    }

    public List<PelvobexEffect> getBase() {
        return base;
    }

    public void setBase(List<PelvobexEffect> base) {
        this.base = base;
    }

    public List<PelvobexEffect> getTop() {
        return top;
    }

    public void setTop(List<PelvobexEffect> top) {
        this.top = top;
    }

    public List<PelvobexEffect> getNewFxs() {
        return newFxs;
    }

    public void setNewFxs(List<PelvobexEffect> newFxs) {
        this.newFxs = newFxs;
    }

    public List<PelvobexEffect> getPremium() {
        return premium;
    }

    public void setPremium(List<PelvobexEffect> premium) {
        this.premium = premium;
    }
}
