package jsonparse;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import json.JsonArray2;
import json.JsonObject2;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parses JSON text into JsonObject2 / JsonArray2 (whole numbers as Long), handed on to json-simple.
 */
public final class JsonTextParser {
    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new JsonObject2();
        }

        @Override
        public List creatArrayContainer() {
            return new JsonArray2();
        }
    };

    public Object parse(Reader reader) throws IOException, ParseException {
        return new JSONParser().parse(reader, CONTAINERS);
    }
}
