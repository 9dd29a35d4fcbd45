package json;

/**
 * Object which can turn itself into JSON text.
 */
public interface JsonSerializable {
    String toJson();
}
