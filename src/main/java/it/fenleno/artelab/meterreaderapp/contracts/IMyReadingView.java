package it.fenleno.artelab.meterreaderapp.contracts;

/**
 * What MyReadingsPresenter asks of the saved-readings screen.
 */
public interface IMyReadingView {
    void getReadingsFromDb();
}
