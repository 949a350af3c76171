/*
 * Pairs start and end time texts with the inclusive x-index span that findRange matches.
 */
package gz.calrovia.lsecg.ui.view.chart.marker;

public class SleepRange {

    public String startTime;
    public String endTime;

    public int startIndex;
    public int endIndex;

    @Override
    public String toString() {
        return startTime + "-" + endTime;
    }
}
