/*
 * Encodes and decodes beans by reflection, taking each field's tag from its position in the
 * name-sorted field list, so encoder and decoder agree only when both sides have the same field
 * names. Decoding builds an instance through the no-argument constructor and reads records until
 * the buffer ends, while encoding walks the fields in tag order. codecFields checks the field
 * types up front, which lets writeValue and readValue assume one of the listed types.
 */
package com.renralix.appstore.commons.codec.bean;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.renralix.appstore.commons.codec.bean.bytebean.core.BeanFieldCodec;
import com.renralix.appstore.commons.codec.bean.bytebean.core.DecContext;
import com.renralix.appstore.commons.codec.bean.bytebean.core.DecContextFactory;
import com.renralix.appstore.commons.codec.bean.bytebean.core.DecResult;
import com.renralix.appstore.commons.codec.bean.bytebean.core.EncContext;
import com.renralix.appstore.commons.codec.bean.bytebean.core.EncContextFactory;

/**
 * 描述TLV(tag-length-value)格式的编码解码器
 * <p>
 * Each non-static, non-transient field that the class itself declares, sorted by name, has its
 * place as tag (one byte), then a 4-byte big-endian length and the value: big-endian numbers,
 * boolean as one byte, String as UTF-8, byte[] as is. Null fields are left out.
 */
public class BeanCodecSupportTLV implements BeanFieldCodec {

    /**
     * Boxed and primitive forms are both listed, because a field declared as int and one declared
     * as Integer are encoded the same way.
     */
    private static final List<Class<?>> SUPPORTED = Arrays.<Class<?>> asList(String.class, byte[].class,
            byte.class, Byte.class, boolean.class, Boolean.class, short.class, Short.class, int.class,
            Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class);

    private final DecContextFactory decContextFactory = new DecContextFactory();
    private final EncContextFactory encContextFactory = new EncContextFactory();

    @Override
    public DecContextFactory getDecContextFactory() {
        return decContextFactory;
    }

    @Override
    public EncContextFactory getEncContextFactory() {
        return encContextFactory;
    }

    /**
     * 把字节流解码为java对象
     */
    @Override
    public DecResult decode(DecContext ctx) {
        Field[] fields = codecFields(ctx.getType());
        try {
            // getDeclaredConstructor plus setAccessible allows a private no-argument constructor;
            // a class without one fails with NoSuchMethodException, which is reported as a
            // TLVException.
            Constructor<?> constructor = ctx.getType().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            ByteBuffer in = ByteBuffer.wrap(ctx.getBytes());
            while (in.hasRemaining()) {
                // Masked so that tags read as 0 to 255 rather than as negative bytes.
                int tag = in.get() & 0xFF;
                // A negative length throws NegativeArraySizeException, and a length past the end
                // of the buffer throws BufferUnderflowException; both are reported as incomplete
                // data.
                byte[] value = new byte[in.getInt()];
                in.get(value);
                // A tag with no field in this class is skipped.
                if (tag < fields.length) {
                    // Field.set unwraps the boxed value for a primitive field. A value too short
                    // for its type underflows here as well, while extra trailing bytes are
                    // ignored.
                    fields[tag].set(bean, readValue(fields[tag].getType(), value));
                }
            }
            return new DecResult(bean);
        } catch (BufferUnderflowException | NegativeArraySizeException e) {
            throw new TLVException("数据不完整!", e);
        } catch (ReflectiveOperationException e) {
            throw new TLVException("无法解码" + ctx.getType().getName(), e);
        }
    }

    /**
     * 把java对象编码为字节流
     */
    @Override
    public byte[] encode(EncContext ctx) {
        Field[] fields = codecFields(ctx.getType());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int tag = 0; tag < fields.length; tag++) {
                // Primitive fields come back boxed and are never null, so they are always written;
                // only null reference fields are skipped.
                Object v = fields[tag].get(ctx.getBean());
                if (v != null) {
                    byte[] value = writeValue(v);
                    out.write(tag);
                    // Example: with fields age=7 (int) and name="ab", sorting gives age tag 0 and
                    // name tag 1. The output is 00 00000004 00000007, then 01 00000002 61 62,
                    // sixteen bytes in all.
                    out.write(ByteBuffer.allocate(4).putInt(value.length).array(), 0, 4);
                    out.write(value, 0, value.length);
                }
            }
        } catch (IllegalAccessException e) {
            throw new TLVException("无法编码" + ctx.getType().getName(), e);
        }
        return out.toByteArray();
    }

    /**
     * 获取参与编码的字段,按名称排序,下标即tag
     */
    private static Field[] codecFields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            int mod = f.getModifiers();
            // Synthetic fields, such as an inner class's outer reference, are excluded so that
            // they take no tag.
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                // An unsupported type anywhere in the class makes both encode and decode fail,
                // even when that field is null.
                if (!SUPPORTED.contains(f.getType())) {
                    throw new TLVException("不支持的字段类型: " + f);
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        // Sorting by name gives a stable order, because getDeclaredFields returns fields in no
        // particular order.
        Collections.sort(list, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return list.toArray(new Field[list.size()]);
    }

    private static byte[] writeValue(Object v) {
        if (v instanceof String) {
            return ((String) v).getBytes(StandardCharsets.UTF_8);
        } else if (v instanceof byte[]) {
            return (byte[]) v;
        } else if (v instanceof Byte) {
            return new byte[] { (Byte) v };
        } else if (v instanceof Boolean) {
            // A boolean takes one byte, 1 or 0; the reader treats any nonzero byte as true.
            return new byte[] { (byte) ((Boolean) v ? 1 : 0) };
        } else if (v instanceof Short) {
            return ByteBuffer.allocate(2).putShort((Short) v).array();
        } else if (v instanceof Integer) {
            return ByteBuffer.allocate(4).putInt((Integer) v).array();
        } else if (v instanceof Long) {
            return ByteBuffer.allocate(8).putLong((Long) v).array();
        } else if (v instanceof Float) {
            return ByteBuffer.allocate(4).putFloat((Float) v).array();
        }
        // Double is the only type left once codecFields has checked the field types.
        return ByteBuffer.allocate(8).putDouble((Double) v).array();
    }

    private static Object readValue(Class<?> t, byte[] value) {
        ByteBuffer in = ByteBuffer.wrap(value);
        if (t == String.class) {
            return new String(value, StandardCharsets.UTF_8);
        } else if (t == byte[].class) {
            // The record's bytes are returned directly, without another copy.
            return value;
        } else if (t == byte.class || t == Byte.class) {
            return in.get();
        } else if (t == boolean.class || t == Boolean.class) {
            return in.get() != 0;
        } else if (t == short.class || t == Short.class) {
            return in.getShort();
        } else if (t == int.class || t == Integer.class) {
            return in.getInt();
        } else if (t == long.class || t == Long.class) {
            return in.getLong();
        } else if (t == float.class || t == Float.class) {
            return in.getFloat();
        }
        return in.getDouble();
    }
}
