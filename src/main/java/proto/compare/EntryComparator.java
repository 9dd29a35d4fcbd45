/*
 * Serves two separate roles chosen by the constructor, and the fields source and current hold
 * different things in each. When built from two MessageSets, source and current hold those sets,
 * and areEquivalent compares two Class values by their message descriptors through
 * FieldComparator. When built from a MessageLite, source holds an iterator over the codec's field
 * map and current holds the entry not yet written; writeTo then drains entries onto a Writer in
 * protobuf wire format up to a field-number limit. Each method casts the fields for its own role
 * only.
 */
package proto.compare;

import N0.Preconditions;
import P1.Class;
import Q1.EntryComparatorBase;
import Z0.Descriptor;
import Z0.MessageDescriptor;
import Z0.MessageSet;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import z1.ByteString;
import z1.FieldCodec;
import z1.FieldIterator;
import z1.FieldKey;
import z1.FieldMapView;
import z1.FieldType;
import z1.JavaType;
import z1.MessageLite;
import z1.Writer;

public final class EntryComparator implements EntryComparatorBase {
    public Object current;
    public final boolean packed;
    public final Object source;

    @Override
    public final boolean areEquivalent(Class left, Class right) {
        MessageSet messageSet = (MessageSet) this.source;
        Preconditions.checkNotNull(messageSet, "$a");
        MessageSet messageSet2 = (MessageSet) this.current;
        Preconditions.checkNotNull(messageSet2, "$b");
        Preconditions.checkNotNull(left, "c1");
        Preconditions.checkNotNull(right, "c2");
        // Classes that areEqual reports as equal return true before their descriptors are read.
        if (Preconditions.areEqual(left, right)) {
            return true;
        }
        Descriptor leftDescriptor = left.getDescriptor();
        Descriptor rightDescriptor = right.getDescriptor();
        // Only two message descriptors can be compared field by field; any other pairing gives
        // false.
        if (!(leftDescriptor instanceof MessageDescriptor) || !(rightDescriptor instanceof MessageDescriptor)) {
            return false;
        }
        return FieldComparator.INSTANCE.equivalentFields((MessageDescriptor) leftDescriptor, (MessageDescriptor) rightDescriptor, this.packed, new ComparisonContext(messageSet, messageSet2, 0));
    }

    public EntryComparator(MessageSet messageSet, MessageSet messageSet2, boolean packed) {
        this.packed = packed;
        this.source = messageSet;
        this.current = messageSet2;
    }

    public EntryComparator(MessageLite messageLite) {
        FieldCodec fieldCodec = messageLite.codec;
        Iterator fieldIterator;
        // When wrapEntries is set, the map iterator becomes the inner iterator of a FieldIterator;
        // either way, source ends up as an Iterator.
        if (fieldCodec.wrapEntries) {
            Iterator entries = ((FieldMapView) fieldCodec.map.entrySet()).iterator();
            FieldIterator wrapper = new FieldIterator();
            fieldIterator = wrapper;
            wrapper.inner = entries;
        } else {
            fieldIterator = ((FieldMapView) fieldCodec.map.entrySet()).iterator();
        }
        this.source = fieldIterator;
        // Primes current with the first entry; an empty map leaves current null, so writeTo
        // returns at once.
        if (((Iterator) this.source).hasNext()) {
            this.current = (Map.Entry) ((Iterator) this.source).next();
        }
        // packed is false here, so writeTo on these instances always takes the ordinary field
        // branch.
        this.packed = false;
    }

    // Writes every pending entry whose field number is below the given limit
    public final void writeTo(int limit, Writer writer) {
        while (true) {
            Map.Entry entry = (Map.Entry) this.current;
            // Stops at the first entry at or above limit and keeps it as current for a later call;
            // with entries 3, 5 and 9, writeTo(6, w) writes 3 and 5, then writeTo(10, w) writes 9.
            if (entry == null || ((FieldKey) entry.getKey()).number >= limit) {
                return;
            }
            FieldKey key = (FieldKey) ((Map.Entry) this.current).getKey();
            int size = 0;
            // The message-set encoding applies only when packed is set and the field holds a
            // single message.
            if (!this.packed || key.type.javaType != JavaType.MESSAGE || key.repeated) {
                Object value = ((Map.Entry) this.current).getValue();
                FieldCodec fieldCodec = FieldCodec.DEFAULT_INSTANCE;
                FieldType fieldType = key.type;
                boolean repeated = key.repeated;
                int number = key.number;
                if (repeated) {
                    List list = (List) value;
                    if (key.packed) {
                        // Length-delimited block: total size first, then the values
                        writer.writeTag(number, 2);
                        // Two passes are needed because the varint length must come before the
                        // values; an empty list still writes the tag and a length of 0.
                        Iterator sizeIterator = list.iterator();
                        while (sizeIterator.hasNext()) {
                            size += FieldCodec.computeSize(fieldType, sizeIterator.next());
                        }
                        writer.writeVarint(size);
                        Iterator valueIterator = list.iterator();
                        while (valueIterator.hasNext()) {
                            FieldCodec.writeValue(writer, fieldType, valueIterator.next());
                        }
                    } else {
                        // Unpacked repeated values each get their own tag, and an empty list
                        // writes nothing.
                        Iterator elementIterator = list.iterator();
                        while (elementIterator.hasNext()) {
                            FieldCodec.writeField(writer, fieldType, number, elementIterator.next());
                        }
                    }
                } else {
                    FieldCodec.writeField(writer, fieldType, number, value);
                }
            } else {
                // Message-set item: group start, type id, message bytes, group end
                ByteString messageBytes = (ByteString) ((Map.Entry) this.current).getValue();
                // Wire types 3 and 4 start and end a group and 0 marks a varint, following the
                // protobuf message-set layout.
                writer.writeTag(1, 3);
                writer.writeTag(2, 0);
                writer.writeVarint(key.number);
                writer.writeBytes(3, messageBytes);
                writer.writeTag(1, 4);
            }
            Iterator sourceIterator = (Iterator) this.source;
            // Advancing after the write makes the loop test the next entry against limit.
            this.current = sourceIterator.hasNext() ? (Map.Entry) sourceIterator.next() : null;
        }
    }
}
