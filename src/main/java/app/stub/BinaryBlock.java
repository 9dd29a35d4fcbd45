package app.stub;

/**
 * Plain mutable holder. Arrays are stored by reference, and nothing is validated.
 */
public final class BinaryBlock {
    public byte flag;
    public byte[] iv;
    public byte[] key;
    public byte[] salt;
    public byte[] data;
    public byte type;
}
