package app.di2;

import javax.inject.Provider;

import org.kefirsf.bb.TextProcessor;

import dagger.internal.Preconditions;

/**
 * Defines a TextProcessorFactory class that provides the text processor.
 *
 * The text processor is created by the TranslationsModule passed to the constructor.
 */
public final class TextProcessorFactory implements Provider<TextProcessor> {
    private final TranslationsModule module;

    /**
     * Creates a TextProcessorFactory object with the specified TranslationsModule.
     *
     * @param module the TranslationsModule object to use in the factory.
     */
    public TextProcessorFactory(TranslationsModule module) {
        this.module = module;
    }

    /**
     * Creates a new TextProcessorFactory object with the specified TranslationsModule.
     *
     * @param module the TranslationsModule object to use in the factory.
     * @return a new TextProcessorFactory object.
     */
    public static TextProcessorFactory create(TranslationsModule module) {
        return new TextProcessorFactory(module);
    }

    /**
     * Creates the text processor using the specified TranslationsModule.
     * The result is checked to be non-null and then returned.
     *
     * @param module the TranslationsModule object to use in the factory.
     * @return the text processor.
     */
    public static TextProcessor provideTextProcessor(TranslationsModule module) {
        // The module takes no arguments and is asked again on every call. Nothing here keeps the
        // result, so one shared processor depends on createBbCodeProcessor or on scoping around
        // this factory.
        return Preconditions.checkNotNullFromProvides(module.createBbCodeProcessor());
    }

    /**
     * Returns the text processor.
     *
     * @return the text processor.
     */
    @Override
    public TextProcessor get() {
        return provideTextProcessor(module);
    }
}
