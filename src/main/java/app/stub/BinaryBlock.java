/*
 * Plain mutable holder for one indexed block's header, ids, codes, address and status bytes.
 */
package app.stub;

public final class BinaryBlock {
    public byte index;
    public byte[] header;
    public byte[] ids;
    public byte[] codes;
    public byte[] address;
    public byte status;
}
