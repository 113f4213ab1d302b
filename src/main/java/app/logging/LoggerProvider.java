package app.logging;

import org.slf4j.ILoggerFactory;

public class LoggerProvider {
    public static String version = "1.6.99";
    /**
     * Eager singleton: the factory and its logger cache exist once, from class load.
     */
    private static final LoggerProvider SINGLETON = new LoggerProvider();

    private final ILoggerFactory loggerFactory;
    /**
     * Taken from the class literal, so a rename stays in step.
     */
    private static final String loggerFactoryClassStr = AndroidLoggerFactory.class.getName();

    private LoggerProvider() {
        loggerFactory = new AndroidLoggerFactory();
    }

    /**
     * Return the singleton of this class.
     *
     */
    public static LoggerProvider getInstance() {
        return SINGLETON;
    }

    /**
     * Return the logger factory of this provider.
     *
     */
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    /**
     * Return the class name of the logger factory instance that
     * this provider returns.
     *
     */
    public String getLoggerFactoryClassName() {
        return loggerFactoryClassStr;
    }
}
