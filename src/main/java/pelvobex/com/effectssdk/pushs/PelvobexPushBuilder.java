/*
 * Turns a push payload string into a GenericPelvobexPushModel with Gson, giving null when the
 * string is blank or parses to null.
 */
package pelvobex.com.effectssdk.pushs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PelvobexPushBuilder {

    static Logger logger = LoggerFactory.getLogger(PelvobexPushBuilder.class);

    public static GenericPelvobexPushModel getInstance(String jsonSrc) {
        if (!StringUtils.isBlank(jsonSrc)) {
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw rather than return null; the literal "null" parses
            // to null and reaches the warning below.
            GenericPelvobexPushModel model = gson.fromJson(jsonSrc, new TypeToken<GenericPelvobexPushModel>() {
            }.getType());
            if (model != null) {
                return model;
            }
            logger.warn("Unable to parse from json, null object");
        }
        return null;
    }
}
