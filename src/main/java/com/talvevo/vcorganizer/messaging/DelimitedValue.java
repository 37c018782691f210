/*
 * Holds a value resolved through a ChatSettings codec and splits it into items on a separator,
 * which is "|" unless another is given.
 */
package com.talvevo.vcorganizer.messaging;

import android.text.TextUtils;

import java.util.ArrayList;

public class DelimitedValue
{
    private final ArrayList<String> items = new ArrayList<String>();
    private String source;
    private String separator;
    private ChatSettings codec;
    private String value;

    public DelimitedValue(String source, ChatSettings codec)
    {
        this(source, "|", codec);
    }

    public DelimitedValue(String source, String separator, ChatSettings codec)
    {
        this.source = source;
        this.separator = separator;
        this.codec = codec;
    }

    public void setValue(String value)
    {
        // setValue stores the codec's result, not the raw argument, and then rebuilds items.
        // Before the first call, items is empty and getValue returns null.
        this.value = codec.resolve(source, value);

        split();
    }

    public String[] getItems()
    {
        return items.toArray(new String[] {});
    }

    public String getValue()
    {
        return value;
    }

    public String getSource()
    {
        return source;
    }

    void split()
    {
        items.clear();
        // The separator gets a backslash in front because TextUtils.split takes a regular
        // expression, so "a|b|c" yields a, b and c.
        for (String str : TextUtils.split(value, "\\" + separator))
            items.add(str);
    }

}
