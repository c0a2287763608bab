/*
 * Holds the UTF-8 charset name and its matching Charset object.
 */
package cn.talbenor.framework.global;

import java.nio.charset.Charset;

public class GlobalConstants {

    public static final String UTF_8 = "UTF-8";

    public static final Charset DEFAULT_CHARSET = Charset.forName(UTF_8);

}
