/*
 * Stand-in for the Chinese converter the first commit calls; it hands on to the served opencc4j.
 */
package chinese.conversion.core;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ChineseConverter {
    private static final ChineseConverter instance = new ChineseConverter();

    public static ChineseConverter getInstance() {
        return instance;
    }

    public String toSimplified(String text) {
        return ZhConverterUtil.toSimple(text);
    }

    public String toTraditional(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
