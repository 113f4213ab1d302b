/*
 * Hands out one AndroidLogger per shortened logger name, cutting names to at most 23 characters
 * before they become Android log tags. Loggers are cached in a concurrent map, so names that
 * shorten to the same key share one logger.
 */
package app.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

class AndroidLoggerFactory implements ILoggerFactory {
    private final ConcurrentMap<String, Logger> loggerMap = new ConcurrentHashMap<>();

    /**
     * Keeps the part after the last dot when it fits in 23 characters. Otherwise it returns "*"
     * plus the final 22 characters, 23 in total; callers only pass names longer than 23.
     */
    private static String tailLoggerName(String shortLoggerName) {
        int nameLen = shortLoggerName.length();

        int dotIndex = shortLoggerName.lastIndexOf('.');
        if (dotIndex != -1 && nameLen - (dotIndex + 1) <= 23) // 23 = max
            return shortLoggerName.substring(dotIndex + 1);

        return "*" + shortLoggerName.substring(nameLen - 23 + 1);
    }

    // try shortening logger name
    static String truncateLoggerName(String loggerName) {
        if (loggerName == null) {
            return "null";
        }

        int inLen = loggerName.length();
        if (inLen <= 23) // 23 = max
            return loggerName;

        // A segment adds at most three characters before the length check, so the buffer never
        // exceeds 26.
        StringBuilder buf = new StringBuilder(26);// 26 = max
        int dotIndex = -1;
        int dotIndex2 = -1;
        int startIdx = 0;
        while (true) {
            dotIndex2 = loggerName.indexOf('.', dotIndex + 1);
            if (dotIndex2 == -1) { // there is no more dots, so just append rest of name
                int writeIndex = 0;
                if (buf.length() == 0) { // buf empty!
                    return tailLoggerName(loggerName);
                }
                // we have a buf!
                else { // buf.length() > 0
                    int remainingLength = inLen - startIdx;
                    writeIndex = buf.length() + remainingLength;
                    if (writeIndex > 23) { // 23 = max
                        return tailLoggerName(loggerName);
                    } else
                        return buf.append(loggerName, startIdx, inLen).toString();
                }
            }
            // dot found
            else {
                // Each package segment shrinks to its first character, marked with '*' when it was
                // longer. For "com.example.app.network.SomeClass" this builds "c*.e*.a*.n*." and
                // then appends "SomeClass", giving 21 characters.
                buf.append(loggerName.charAt(startIdx));

                if (dotIndex2 - startIdx > 1) {
                    buf.append('*');
                }

                buf.append('.');// write dot no matter what!
                dotIndex = dotIndex2;
                startIdx = dotIndex + 1;
                if (buf.length() > 23) { // 23 = max
                    return tailLoggerName(loggerName);
                }
            }
        }
    }

    @Override
    public Logger getLogger(String name) {
        String key = truncateLoggerName(name);
        Logger logger = loggerMap.get(key);
        if (logger == null) {
            Logger newInstance = new AndroidLogger(key);
            // If two threads race, putIfAbsent keeps the first stored logger and both threads
            // return it.
            Logger oldInstance = loggerMap.putIfAbsent(key, newInstance);
            logger = (oldInstance == null) ? newInstance : oldInstance;
        }
        return logger;
    }
}
