package app.view.button;

import app.state.CheckableStateCreator;

import android.os.Parcel;
import android.os.Parcelable;

import app.view.AbsSavedState;

public final class CheckableButtonState extends AbsSavedState {
  public static final Parcelable.Creator<CheckableButtonState> CREATOR = new CheckableStateCreator(3);
  public boolean checked;

  public CheckableButtonState(Parcel parcel, ClassLoader classLoader) {
    super(parcel, classLoader);
    if (classLoader == null) {
      CheckableButtonState.class.getClassLoader();
    }
    // Read after the superclass state, in the order writeToParcel writes it; any int other than 1
    // restores as unchecked.
    this.checked = parcel.readInt() == 1;
  }

  @Override 
  public final void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel, i);
    parcel.writeInt(this.checked ? 1 : 0);
  }

  public CheckableButtonState(Parcelable parcelable) {
    super(parcelable);
  }
}
