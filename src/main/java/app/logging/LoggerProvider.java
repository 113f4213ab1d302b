package app.logging;

import te.a_2;

public class LoggerProvider {
    public static String version = "1.6.99";
    /**
     * Eager singleton: the factory and its logger cache exist once, from class load.
     */
    private static final LoggerProvider SINGLETON = new LoggerProvider();

    private final a_2 loggerFactory;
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
    public a_2 getLoggerFactory() {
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
