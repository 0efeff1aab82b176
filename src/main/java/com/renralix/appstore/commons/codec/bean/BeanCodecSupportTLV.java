package com.renralix.appstore.commons.codec.bean;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
 * Only the non-static, non-transient fields that the given class itself declares are coded
 * (inherited and compiler-made fields are not). Sorted by name, the field at place i has tag i
 * (one unsigned byte), followed by a 4-byte big-endian length and the value: big-endian numbers
 * (byte, short, int, long, float, double and their boxed types), boolean as one byte (1 or 0),
 * String as UTF-8, byte[] as is. Null fields are left out. Any other field type makes the class
 * uncodable in both directions and raises {@link TLVException}.
 */
public class BeanCodecSupportTLV implements BeanFieldCodec {

    /** Tags are one unsigned byte. */
    private static final int MAX_FIELDS = 256;

    /** 1-byte tag + 4-byte length. */
    private static final int HEADER_SIZE = 5;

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
        if (ctx == null || ctx.getType() == null) {
            throw new TLVException("解码类型不能为空!");
        }
        if (ctx.getBytes() == null) {
            throw new TLVException("解码数据不能为空!");
        }
        Class<?> type = ctx.getType();
        Field[] fields = codecFields(type);
        Object bean = newInstance(type);

        ByteBuffer in = ByteBuffer.wrap(ctx.getBytes()); // big-endian
        while (in.hasRemaining()) {
            int offset = in.position();
            if (in.remaining() < HEADER_SIZE) {
                throw new TLVException("数据不完整: tag/length truncated at offset " + offset);
            }
            int tag = in.get() & 0xFF;
            int length = in.getInt();
            if (length < 0 || length > in.remaining()) {
                throw new TLVException("数据不完整: tag " + tag + " at offset " + offset
                        + " declares " + length + " bytes, " + in.remaining() + " left");
            }
            byte[] value = new byte[length];
            in.get(value);
            // A tag with no field in this class is skipped; a repeated tag keeps the last value.
            if (tag < fields.length) {
                Field field = fields[tag];
                try {
                    field.set(bean, readValue(field, value));
                } catch (IllegalAccessException e) {
                    throw new TLVException("无法设置字段" + field.getName(), e);
                }
            }
        }
        return new DecResult(bean);
    }

    /**
     * 把java对象编码为字节流
     */
    @Override
    public byte[] encode(EncContext ctx) {
        if (ctx == null || ctx.getBean() == null || ctx.getType() == null) {
            throw new TLVException("编码对象及类型不能为空!");
        }
        Object bean = ctx.getBean();
        Class<?> type = ctx.getType();
        if (!type.isInstance(bean)) {
            throw new TLVException(bean.getClass().getName() + " is not a " + type.getName());
        }
        Field[] fields = codecFields(type);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int tag = 0; tag < fields.length; tag++) {
            Field field = fields[tag];
            Object v;
            try {
                v = field.get(bean);
            } catch (IllegalAccessException e) {
                throw new TLVException("无法读取字段" + field.getName(), e);
            }
            if (v == null) {
                continue;
            }
            byte[] value = writeValue(field, v);
            out.write(tag);
            out.write(ByteBuffer.allocate(4).putInt(value.length).array(), 0, 4);
            out.write(value, 0, value.length);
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
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                continue;
            }
            if (!isSupported(f.getType())) {
                throw new TLVException("不支持的字段类型: " + type.getName() + "." + f.getName()
                        + " (" + f.getType().getName() + ")");
            }
            list.add(f);
        }
        if (list.size() > MAX_FIELDS) {
            throw new TLVException(type.getName() + " has " + list.size() + " fields, at most "
                    + MAX_FIELDS + " fit a one-byte tag");
        }
        Collections.sort(list, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        Field[] fields = list.toArray(new Field[list.size()]);
        for (Field f : fields) {
            try {
                f.setAccessible(true);
            } catch (RuntimeException e) {
                throw new TLVException("无法访问字段" + f.getName(), e);
            }
        }
        return fields;
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            throw new TLVException(type.getName() + " has no no-argument constructor", e);
        } catch (Exception e) {
            throw new TLVException("无法创建" + type.getName(), e);
        }
    }

    private static boolean isSupported(Class<?> t) {
        return t == String.class || t == byte[].class || fixedSize(t) > 0;
    }

    /**
     * 定长类型的字节数,不定长或不支持的类型返回-1
     */
    private static int fixedSize(Class<?> t) {
        if (t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return 1;
        }
        if (t == short.class || t == Short.class) {
            return 2;
        }
        if (t == int.class || t == Integer.class || t == float.class || t == Float.class) {
            return 4;
        }
        if (t == long.class || t == Long.class || t == double.class || t == Double.class) {
            return 8;
        }
        return -1;
    }

    private static byte[] writeValue(Field field, Object v) {
        Class<?> t = field.getType();
        if (t == String.class) {
            return ((String) v).getBytes(StandardCharsets.UTF_8);
        }
        if (t == byte[].class) {
            return (byte[]) v;
        }
        ByteBuffer buf = ByteBuffer.allocate(fixedSize(t));
        if (t == byte.class || t == Byte.class) {
            buf.put((Byte) v);
        } else if (t == boolean.class || t == Boolean.class) {
            buf.put(((Boolean) v) ? (byte) 1 : (byte) 0);
        } else if (t == short.class || t == Short.class) {
            buf.putShort((Short) v);
        } else if (t == int.class || t == Integer.class) {
            buf.putInt((Integer) v);
        } else if (t == long.class || t == Long.class) {
            buf.putLong((Long) v);
        } else if (t == float.class || t == Float.class) {
            buf.putFloat((Float) v);
        } else if (t == double.class || t == Double.class) {
            buf.putDouble((Double) v);
        } else {
            throw new TLVException("不支持的字段类型: " + field.getName() + " (" + t.getName() + ")");
        }
        return buf.array();
    }

    private static Object readValue(Field field, byte[] value) {
        Class<?> t = field.getType();
        if (t == String.class) {
            return new String(value, StandardCharsets.UTF_8);
        }
        if (t == byte[].class) {
            return value;
        }
        int size = fixedSize(t);
        if (size < 0) {
            throw new TLVException("不支持的字段类型: " + field.getName() + " (" + t.getName() + ")");
        }
        if (value.length != size) {
            throw new TLVException("字段" + field.getName() + "长度错误: " + value.length
                    + " bytes, expected " + size);
        }
        ByteBuffer buf = ByteBuffer.wrap(value);
        if (t == byte.class || t == Byte.class) {
            return buf.get();
        }
        if (t == boolean.class || t == Boolean.class) {
            return buf.get() != 0;
        }
        if (t == short.class || t == Short.class) {
            return buf.getShort();
        }
        if (t == int.class || t == Integer.class) {
            return buf.getInt();
        }
        if (t == long.class || t == Long.class) {
            return buf.getLong();
        }
        if (t == float.class || t == Float.class) {
            return buf.getFloat();
        }
        return buf.getDouble();
    }
}
