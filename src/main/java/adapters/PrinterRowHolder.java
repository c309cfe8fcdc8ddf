/*
 * Holds one printer row's views; ChoiceAdapter stores it in the row's tag.
 */
package adapters;

import android.widget.RadioButton;
import android.widget.TextView;

public final class PrinterRowHolder {
    public RadioButton radio;
    public TextView name;
    public TextView mac;
    public TextView badge;
}
