/*
 * Spells a whole number as an uppercase Chinese RMB amount by pairing each digit with its place
 * unit.
 */
package com.fenrito.dynamicform.print;

/**
 * 
 * @desc 文件数据类型转换
 *
 */
public class ValueConvertor {
	
	private static final char[] NUMBERS_CN = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };

    private static final char[] UNITS_RMB  = { '元', '拾', '佰', '仟', '万', '拾', '佰', '仟', '亿', '拾', '佰', '仟', '万', '拾', '佰', '仟' };
    
    /**
     * 转换人民币大写
     * @param money 待转数字
     * @return String
     */
    public static String uppercaseMoney(long money) {
        StringBuilder sb = new StringBuilder();
        int u = 0;
        // Digits are read lowest first, so the unit is appended before the digit and the string is
        // reversed afterwards. A value of 0 yields an empty string.
        for (; money != 0; money /= 10) {
            sb.append(UNITS_RMB[u++]);
            int n = (int) (money % 10);
            sb.append(NUMBERS_CN[n]);
        }
        sb.reverse();
        // Example 100: the built text is "元零拾零佰壹", which reverses to "壹佰零拾零元", then becomes
        // "壹佰零零元", then "壹佰零元", and finally "壹佰元".
        String formate = sb.toString().replaceAll("零[拾佰仟]", "零");
        return formate.replaceAll("零{4}万", "零").replaceAll("零+", "零").replaceAll("零亿", "亿").replaceAll("零万", "万").replaceAll("零元", "元");
    }
}
