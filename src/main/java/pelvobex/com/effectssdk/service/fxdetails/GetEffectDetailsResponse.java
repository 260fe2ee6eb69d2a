/*
 * Server reply for an effect's details, which Gson fills through the TypeToken in
 * GetEffectDetailsRestResourceService with a preview, the user's credit count and the effect id.
 */
package pelvobex.com.effectssdk.service.fxdetails;

import com.pelvobex.core.service.PelvobexResponse;

import pelvobex.com.effectssdk.models.EffectPreview;

public class GetEffectDetailsResponse extends PelvobexResponse{

    private EffectPreview effectPreview;
    /**
     * Boxed Longs stay null when the reply omits them, unlike a primitive zero.
     */
    private Long userCredits;
    private Long effectId;

    public EffectPreview getEffectPreview() {
        return effectPreview;
    }

    public void setEffectPreview(EffectPreview effectPreview) {
        this.effectPreview = effectPreview;
    }

    public Long getUserCredits() {
        return userCredits;
    }

    public void setUserCredits(Long userCredits) {
        this.userCredits = userCredits;
    }

    public Long getEffectId() {
        return effectId;
    }

    public void setEffectId(Long effectId) {
        this.effectId = effectId;
    }
}
