/*
 * Enumerates the kinds of editable object, each carrying a fixed integer code; only effects are
 * defined.
 */
package pelvobex.com.lumyseditor.publish;

public enum LumyEditableObjectType {
    EFFECT_TYPE(1)
    ;

    private int typeInt;

    LumyEditableObjectType(int typeInt) {
        this.typeInt = typeInt;
    }

    public int getTypeInt() {
        return typeInt;
    }
}
