/*
 * Supplies a fixed menu of seven option labels and, for each one, its list of selectable value
 * strings, passing both tables to the LabelBase constructor.
 */
package net.talbera.android.kurukuru.engine;

public class OptionsMenu extends LabelBase {
    private static final String[] optionLabels = {
        "\u30ad\u30fc\u8a2d\u5b9a", "\u96e3\u6613\u5ea6", "BGM\u97f3\u91cf",
        "SE\u97f3\u91cf", "\u8a66\u8074", "\u30e9\u30f3\u30ad\u30f3\u30b0\u66f4\u65b0",
        "\u521d\u671f\u5316"};
    private static final String[] difficultyLabels = {
        "\u304b\u3093\u305f\u3093", "\u3075\u3064\u3046",
        "\u3080\u305a\u3044"};
    private static final String[] volumeLabels = {
        "OFF", "1", "2", "3", "4", "5", "6", "7", "8", "9", "MAX"};
    /**
     * Rows line up with optionLabels by index. The first and last rows are null and carry no value
     * list, and both volume rows share the eleven-entry volumeLabels.
     */
    private static final String[][] optionValues = {
        null, difficultyLabels, volumeLabels, volumeLabels,
        new String[]{"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18"},
        new String[]{"\u624b\u52d5", "\u8d77\u52d5\u6642"},
        null
    };
    public OptionsMenu() { super(optionLabels, optionValues); }
}
