/*
 * Carries an effect probe's language, OS, version and effect name, sent by ProbesManager as the
 * request body. It has setters only, and ProbeLumy extends it.
 */
package com.pelvobex.core.models;

/**
 * Usage probe: an effect was taken.
 */
public class ProbeEffect {

    private String lang;
    private String os;
    private String version;
    private String effectName;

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
}
