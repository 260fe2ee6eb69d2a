/*
 * Stand-in for the OpenCV renderer's effect description, which is not rebuilt: it keeps what
 * the editor sets.
 */
package com.pelvobex.opencv;

public class LumyFx {

    private String pngPackage;
    private float scale;
    private float rotate;
    private float translate_x;
    private float translate_y;
    private boolean audio;
    private String audioPath;

    public void setPngPackage(String pngPackage) {
        this.pngPackage = pngPackage;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setTranslate_x(float translate_x) {
        this.translate_x = translate_x;
    }

    public void setTranslate_y(float translate_y) {
        this.translate_y = translate_y;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }
}
