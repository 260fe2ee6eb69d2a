package com.pelvobex.core.models;

/**
 * Usage probe: a lumy was made with these effects.
 */
public class ProbeLumy {

    private String lang;
    private String os;
    private String version;
    private String effectName;
    private String effect2Name;

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public void setEffect2Name(String effect2Name) {
        this.effect2Name = effect2Name;
    }
}
