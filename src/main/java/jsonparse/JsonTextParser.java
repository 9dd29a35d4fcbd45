/*
 * Parses JSON from a reader with json-simple. Each call uses a new JSONParser with the shared
 * CONTAINERS factory, so every parsed object comes back as a JsonObject and every array as a
 * JsonArray.
 */
package jsonparse;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import json.JsonArray;
import json.JsonObject;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parses JSON text into JsonObject / JsonArray (whole numbers as Long), handed on to json-simple.
 */
public final class JsonTextParser {
    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new JsonObject();
        }

        @Override
        public List creatArrayContainer() {
            return new JsonArray();
        }
    };

    public Object parse(Reader reader) throws IOException, ParseException {
        return new JSONParser().parse(reader, CONTAINERS);
    }
}
