// Stand-in for antistatic.spinnerwheel.OnWheelChangedListener (spinner-wheel library, not served):
// told when a wheel's current item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
