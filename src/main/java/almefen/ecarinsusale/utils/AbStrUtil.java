/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package almefen.ecarinsusale.utils;

/**
 * 字符串工具
 */
public class AbStrUtil {

    /** null 或只有空白时为空 */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
