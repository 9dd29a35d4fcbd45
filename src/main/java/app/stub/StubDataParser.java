/*
 * Classifies a byte array into one of three layouts, or 0 when none matches, by looking at bytes 5
 * to 7. It then copies selected fields into the public BinaryBlock `parsed`: index, header, ids,
 * codes, status and address. All the work happens in the constructor. For layout 3, the flag bits
 * in byte 8 say which optional sections are present, so the constructor first walks those bits to
 * set infoOffset, addressOffset and tlvOffset, and only then reads through them. Reads past the
 * fixed prefix are guarded by inRange or by explicit length checks, and hasFlag tests the same
 * byte 8 flags.
 */
package app.stub;

import android.util.Log;

import names.NameList;

import java.nio.charset.StandardCharsets;

public final class StubDataParser {

    public static final String TAG = "JalveLia:"+StubDataParser.class
            .getSimpleName();
    /**
     * Holds the output of the constructor; its arrays are given fixed sizes up front, so every
     * later arraycopy has a target of the right length.
     */
    public final BinaryBlock parsed = new BinaryBlock();
    public final NameList names = new NameList(2, false);
    /**
     * 0 means unrecognised or too short; 1, 2 and 3 select the layout that decides which offsets
     * are read below.
     */
    public int dataType = 0;
    /**
     * These three offsets default to 8 and are only moved during the layout-3 flag walk, when the
     * matching bit is set; each read through them is also gated by hasFlag.
     */
    public int infoOffset = 8;
    public int addressOffset = 8;
    public int tlvOffset = 8;
    /**
     * Stays null when the constructor gets null input; hasFlag and inRange then both return false.
     */
    public byte[] data = null;


    public StubDataParser(byte[] data) {
        // These are allocated before the null check, so a parser built from null still exposes
        // zeroed arrays, index 0 and status 0.
        parsed.header = new byte[3];
        parsed.ids = new byte[2];
        parsed.codes = new byte[2];
        parsed.address = new byte[6];
        parsed.index = 0;
        parsed.status = 0;

        if (data == null) {
            return;
        }
        this.data = data;

        // At least 9 bytes are needed because classification and hasFlag read up to index 8, the
        // flag byte.
        if (data.length >= 9) {
            // The order of these tests matters: byte 5 equal to 0 with byte 6 equal to 2 wins
            // before any byte-5-equal-to-9 test is tried.
            if (data[5] == 0 && data[6] == 2) {
                dataType = 1;
            } else if (data[5] == 9 && data[7] == 0) {
                dataType = 2;
            } else if (data[5] == 9 && data[7] == 2) {
                dataType = 3;
                byte flag = this.data[8];
                int offset = 9;
                // Bits 0 to 4 are visited in ascending order, and each present section consumes
                // bytes in that order, so where a later section starts depends on which earlier
                // bits are set. Example with flag 0x16 (bits 1, 2 and 4): infoOffset is 9 and
                // offset becomes 11, addressOffset is 11 and offset becomes 17, then tlvOffset is
                // 17.
                for(int i=0; i<5; i++)
                {
                    byte mask = (byte)(1 << i);
                    // flag & mask is either 0 or exactly mask, so at most one case fits per bit; a
                    // clear bit falls to default and consumes no bytes.
                    switch((byte)(flag & mask))
                    {
                        case 1:
                            offset++;
                            break;
                        case 2:
                            infoOffset = offset;
                            offset+=2;
                            break;
                        case 4:
                            addressOffset = offset;
                            offset+=6;
                            break;
                        case 8:
                            offset+=18;
                            break;
                        case 16:
                            tlvOffset = offset;
                            // The section at tlvOffset begins with its own length byte, so its
                            // total size is that length plus one.
                            if (inRange(offset, 1)) {
                                offset+=data[offset]+1;
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                dataType = 0;
            }
        } else {
            dataType = 0;
        }

        // Some values below are read from the data but not kept.
        if(dataType != 2)
        {
            if(dataType == 3)
            {
                if(hasFlag((byte)2) && inRange(infoOffset, 2))
                {
                    if(data[infoOffset] == 1)
                    {
                        byte installState = data[infoOffset+1];
                    }
                }
            }
        }
        else
        {
            if ((data[8] & 1) == 1 && inRange(9, 1)) {
                byte installState = data[9];
            }
        }
        // Layout 3 takes index from the first byte of the address section, and layout 2 takes it
        // from fixed byte 10. Layouts 0 and 1 leave it at 0.
        if(dataType != 2)
        {
            if(dataType == 3)
            {
                if(hasFlag((byte)4) && inRange(addressOffset, 1))
                {
                    parsed.index = data[addressOffset];
                }
            }
        }
        else if (inRange(10, 1))
        {
            parsed.index = data[10];
        }

        if(dataType != 2)
        {
            if(dataType == 3)
            {
                if(hasFlag((byte)4) && inRange(addressOffset+1, 1))
                {
                    byte installSource = data[addressOffset+1];
                }
            }
        }
        else if (inRange(11, 1))
        {
            byte installSource = data[11];
        }


        if(dataType != 2)
        {
            if(dataType == 3)
            {
                int index = parsed.index;
                if(index > 0)
                {
                    if(names.items.size() > index-1)
                    {
                        String name = names.items.get(index-1);
                    }
                }
            }
        }
        else if (inRange(31, 1))
        {
            int infoLength = data[31];
            int infoEnd = 32 + infoLength;
            if ((infoLength >= 0)
                    && (data.length > infoEnd)) {
                if (data[infoEnd] == 91) {
                    int nameLength = data.length - infoEnd;
                    byte[] buf = new byte[nameLength];
                    for (int i = 0; i < nameLength; i++) {
                        if ((buf[i] = data[(i + infoEnd)]) == 93) {
                            String name = new String(buf, StandardCharsets.UTF_8);
                            break;
                        }
                        if (i == nameLength - 1) {
                            break;
                        }
                    }
                }
            }
        }


        // Header bytes come from three bytes starting at addressOffset+3 in layout 3, or from
        // bytes 12 to 14 in layout 2.
        if(dataType != 2)
        {
            if(dataType == 3)
            {
                if(hasFlag((byte)4) && inRange(addressOffset+3, 3))
                {
                    System.arraycopy(data, addressOffset+3, parsed.header, 0, 3);
                }
            }
        }
        else if (inRange(12, 3))
        {
            System.arraycopy(data, 12, parsed.header, 0, 3);
        }


        // In layout 3, ids are copied only when bit 0 of the byte at tlvOffset+4 is set; that same
        // byte later becomes parsed.status. Layout 2 uses bytes 15 and 16.
        if(dataType != 2)
        {
            if(dataType == 3)
            {
                if(hasFlag((byte)16) && inRange(tlvOffset+4, 1))
                {
                    if((data[tlvOffset+4] & 1) == 1 && inRange(tlvOffset+5, 2)){
                        System.arraycopy(data, tlvOffset+5, parsed.ids, 0, 2);
                    }
                }
            }
        }
        else if (inRange(15, 2))
        {
            System.arraycopy(data, 15, parsed.ids, 0, 2);
        }


        // Codes come from bytes 7 and 8 in layout 1; that read needs no range check because the
        // length is already at least 9. In layout 2 they come from bytes 32 and 33. In layout 3
        // they come from tlvOffset+1 and tlvOffset+2.
        if(dataType != 1)
        {
            if(dataType != 2)
            {
                if(dataType == 3)
                {
                    if(hasFlag((byte)16) && inRange(tlvOffset+1, 2))
                    {
                        System.arraycopy(data, tlvOffset+1, parsed.codes, 0, 2);
                    }
                }
            }
            else if (inRange(31, 1))
            {
                // The & 0xFF reads the length as unsigned, 0 to 255, so a byte such as 0x90 means
                // 144 rather than a negative value.
                int modelLength = (data[31] & 0xFF);

                if((modelLength > 0) && (data.length > 31 + modelLength) && inRange(32, 2))
                {
                    System.arraycopy(data, 32, parsed.codes, 0, 2);
                }

            }
        }
        else
        {
            System.arraycopy(data, 7, parsed.codes, 0, 2);
        }


        if(dataType != 1)
        {
            if(dataType != 2)
            {
                if(dataType == 3)
                {
                    if(hasFlag((byte)16) && inRange(tlvOffset+3, 1))
                    {
                        byte ack = data[tlvOffset+3];
                    }
                }
            }
            else if (inRange(31, 1))
            {
                int modelLength = (data[31] & 0xFF);

                if((modelLength > 0) && (data.length > 31 + modelLength) && inRange(34, 1))
                {
                    byte ack = data[34];
                }

            }
        }
        else
        {
            if ((parsed.codes[0] == 0) && (((parsed.codes[1] & 0xFF) >= 144)
                    && ((parsed.codes[1] & 0xFF) <= 255))) {

                if(this.data.length > 10) {
                    byte ack = data[10];
                }
            }

        }


        // Status and address are filled only for layout 3 when flag bit 4 is set, so every other
        // layout keeps status 0 and a zeroed address.
        if (this.data != null) {
            if(dataType == 3 && hasFlag((byte)16) && inRange(tlvOffset+4, 1))
            {
                parsed.status = data[tlvOffset+4];
                boolean haveBRDevice = (parsed.status & 8) > 0;
                Log.i(TAG, "haveBRDevice : " + haveBRDevice);

                if (haveBRDevice) {
                    if (this.dataType != 3) {
                        Log.i(TAG, "setBTMacAddress : do nothing");
                    } else {
                        byte ds_status = parsed.status;
                        // Bits 0, 1 and 2 of status add 2, 6 and 9 bytes of earlier sub-sections,
                        // and the address starts after them at tlvOffset+5. Example: status 0x0B
                        // has bits 0, 1 and 3, giving 2+6=8, so the six address bytes are read
                        // from tlvOffset+13.
                        int offset_length =
                                ((ds_status & 1) > 0 ? 2 : 0) + ((ds_status & 2) > 0 ? 6 : 0) + (
                                        (ds_status & 4) > 0 ? 9 : 0);

                        Log.i(TAG, "setBTMacAddress : getAssociateData: " + String.format("%H",
                                (int) ds_status));
                        Log.i(TAG, "setBTMacAddress : offset length : " + offset_length);

                        if (inRange(tlvOffset+5 + offset_length, 6)) {
                            System.arraycopy(data, tlvOffset+5 + offset_length, parsed.address, 0, 6);
                        }
                    }
                }
            }
        }
    }

    /**
     * All bits of flag must be set, not just one of them. Reading data[8] is within bounds here
     * because layout 3 is only chosen when there are at least 9 bytes.
     */
    public boolean hasFlag(byte flag){
        return (dataType == 3) && (data != null) && ((data[8] & flag) == flag);
    }

    /**
     * The bound is written as offset <= length - len so that offset+len cannot overflow. A length
     * of 0 accepts offset equal to data.length.
     */
    private boolean inRange(int offset, int length) {
        return (data != null) && (offset >= 0) && (length >= 0)
                && (offset <= data.length - length);
    }

}
