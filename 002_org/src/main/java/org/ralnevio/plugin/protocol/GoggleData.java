/*
 * Plain holder pairing a goggle UI name with a map of labelled messages to show in it. It has no
 * logic, the map is kept as passed rather than copied, and the no-arg constructor leaves both
 * fields null.
 */
package org.ralnevio.plugin.protocol;

import com.hypixel.hytale.server.core.Message;

import java.util.Map;

/**
 * Data object used to store Goggle UI and data to display
 */
public class GoggleData {
    String goggleUi;
    Map<String, Message> dataToDisplay;

    public GoggleData() {
        this(null, null);
    }

    public GoggleData(String goggleUi, Map<String, Message> dataToDisplay) {
        this.goggleUi = goggleUi;
        this.dataToDisplay = dataToDisplay;
    }

    public String getGoggleUi() {
        return goggleUi;
    }

    public void setGoggleUi(String goggleUi) {
        this.goggleUi = goggleUi;
    }

    public Map<String, Message> getDataToDisplay() {
        return dataToDisplay;
    }

    public void setDataToDisplay(Map<String, Message> dataToDisplay) {
        this.dataToDisplay = dataToDisplay;
    }

    @Override
    public String toString() {
        return "GoggleData{" +
                "goggleUi='" + goggleUi + '\'' +
                ", dataToDisplay=" + dataToDisplay +
                '}';
    }
}
