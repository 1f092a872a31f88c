package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 金蝶 BOS 平台的替身（stand-in for the Kingdee BOS platform）：日志工厂，写到 java.util.logging。
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.log(Level.SEVERE, message, throwable);
            }
        };
    }
}
