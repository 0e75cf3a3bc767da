// Stand-in for the Baidu TTS SDK (com.baidu.tts, not served by any registry): its log switch.
package com.baidu.tts.chainofresponsibility.logger;

/**
 * 合成SDK的日志开关
 */
public class LoggerProxy {
    private static volatile boolean printable = false;

    /**
     * 是否打印SDK内部日志
     */
    public static void printable(boolean isPrintable) {
        printable = isPrintable;
    }

    /**
     * SDK内部日志，printable(true) 后才输出
     */
    public static void d(String tag, String msg) {
        if (printable) {
            System.out.println(tag + ": " + msg);
        }
    }
}
