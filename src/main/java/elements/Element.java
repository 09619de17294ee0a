/*
 * Lets Gson read and write the abstract Element through the nested Adapter named by the
 * @JsonAdapter annotation. Reading looks at the "type" member, maps it to a concrete subclass and
 * has the context read the whole object as that class. Writing serializes the runtime class's own
 * fields and then adds the matching "type", so a written element reads back as the same class.
 */
package elements;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * One element of a print template. In JSON each element names its kind in "type": "text",
 * "link" (a printed code), "image", "style" or "linebreak".
 */
@JsonAdapter(Element.Adapter.class)
public abstract class Element {
    public Boolean hidden;

    public static class Adapter implements JsonDeserializer<Element>, JsonSerializer<Element> {
        /**
         * A missing type and any unlisted name both give null, which deserialize turns into a
         * JsonParseException.
         */
        private static Class<? extends Element> kind(String type) {
            if (type == null) {
                return null;
            }
            switch (type) {
                case "text":
                    return TextElement.class;
                case "link":
                    return LinkElement.class;
                case "image":
                    return ImageElement.class;
                case "style":
                    return StyledElement.class;
                case "linebreak":
                    return LineBreakElement.class;
                default:
                    return null;
            }
        }

        @Override
        public Element deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A non-object value, such as a JSON null entry in an elements array, becomes a null
            // element instead of an error.
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonElement type = json.getAsJsonObject().get("type");
            Class<? extends Element> kind = kind(type != null && !type.isJsonNull() ? type.getAsString() : null);
            if (kind == null) {
                // The message carries the raw JSON value, so a missing type reads "unknown print
                // element null".
                throw new JsonParseException("unknown print element " + type);
            }
            return context.deserialize(json, kind);
        }

        @Override
        public JsonElement serialize(Element src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = context.serialize(src, src.getClass()).getAsJsonObject();
            // Any Element that is none of the first four is written as "linebreak".
            String type = src instanceof TextElement ? "text" : src instanceof LinkElement ? "link"
                    : src instanceof ImageElement ? "image" : src instanceof StyledElement ? "style" : "linebreak";
            json.addProperty("type", type);
            return json;
        }
    }
}
