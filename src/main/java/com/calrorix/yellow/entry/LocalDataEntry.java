package com.calrorix.yellow.entry;

/**
 * 本地标注
 */
public class LocalDataEntry {
    /**
     * The number is fixed at construction. The corrected name and both marker records are optional
     * and stay null until set. Local and USSD marker data are kept separately, and neither
     * replaces the other.
     */
    private final String number;
    private String correctedName;
    private CallerIdItem.MarkerData localMarkerData;
    private CallerIdItem.MarkerData ussdMarkData;

    public LocalDataEntry(String number) {
        this.number = number;
    }

    /**
     * @return the number
     */
    public String getNumber() {
        return number;
    }

    /**
     * @param correctedName the correctedName to set
     */
    public void setCorrectedName(String correctedName) {
        this.correctedName = correctedName;
    }

    /**
     * @return the correctedName
     */
    public String getCorrectedName() {
        return correctedName;
    }

    /**
     * @param localMarkerData the localMarkerData to set
     */
    public void setLocalMarkerData(CallerIdItem.MarkerData localMarkerData) {
        this.localMarkerData = localMarkerData;
    }

    /**
     * @return the localMarkerData
     */
    public CallerIdItem.MarkerData getLocalMarkerData() {
        return localMarkerData;
    }

    /**
     * @param ussdMarkData the ussdMarkData to set
     */
    public void setUssdMarkData(CallerIdItem.MarkerData ussdMarkData) {
        this.ussdMarkData = ussdMarkData;
    }

    /**
     * @return the ussdMarkData
     */
    public CallerIdItem.MarkerData getUssdMarkData() {
        return ussdMarkData;
    }

}
