/*
 * Shows a slide-up panel where the user picks a sleep-timer length on a horizontal wheel of
 * "HH:MM" options. Turning the wheel converts the chosen option into seconds, and pressing Set
 * saves those seconds through TimerPreferences, asks the listener to start the timer and then asks
 * it to close the panel. The down arrow and a mostly vertical downward fling on the base layout
 * also ask the listener to close the panel. A panel built with the no-arg constructor has a null
 * listener, so all three actions return without doing anything, and nothing is saved.
 */
package com.selmevel.relaxingnaturesounds.ui.detailsmelodies.fragment.settimer;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;

import app.util.TimerPreferences;

import butterknife.ButterKnife;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseFragment;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.fragment.settimer.adapter.TimeWheelAdapter;

import java.util.Observable;

public class SetTimerFragment  extends BaseFragment implements
        GestureDetector.OnGestureListener{
    ImageView imageView_setTimmer_moveDown;
    Button button_setTimmer_set;
    AbstractWheel abstractWheel;

    LinearLayout linearLayout_setTimer_base;

    /**
     * Gets the close and start requests. Every handler checks it for null before use.
     */
    TimerListener timerListener;
    private GestureDetector gestureDetector;
    /**
     * The wheel index points straight into this array, so the adapter and onChanged must read the
     * same array. It holds 24 entries, from three minutes up to ten hours, and each one must keep
     * the "HH:MM" form that onChanged splits on the colon.
     */
    String[] timeOptions={"00:03","00:05","00:15","00:30","00:45","01:00","01:30","02:00","02:30","03:00","03:30",
    "04:00","04:30",
    "05:00","05:30","06:00"
            ,"06:30","07:00","07:30","08:00","08:30","09:00","09:30","10:00"};
    /**
     * 180 seconds matches the first option "00:03", so pressing Set without turning the wheel
     * saves three minutes. Each new view's wheel starts there, so setupWheel resets it.
     */
    long selectedSeconds=60*3;

    public SetTimerFragment(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    /**
     * Used by the fragment manager when it recreates the panel. The recreated panel has no
     * listener.
     */
    public SetTimerFragment() {
    }

    private void findViews(View root){
        imageView_setTimmer_moveDown=root.findViewById(R.id.imageView_setTimmer_moveDown);
        button_setTimmer_set=root.findViewById(R.id.button_setTimmer_set);
        abstractWheel=root.findViewById(R.id.hour_horizontal);
        linearLayout_setTimer_base=root.findViewById(R.id.linearLayout_setTimer_base);
    }
    /**
     * Attaches the click, wheel and touch handlers. It needs findViews to have run first, because
     * every field it uses is set there.
     */
    private void setListeners(){
        imageView_setTimmer_moveDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timerListener == null) return;
                timerListener.setTimmerDownButtonClicked();
            }
        });
        abstractWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Converts the selected "HH:MM" option into seconds
                try {
                    // The sum is reset first so that it holds only the newly selected option. For
                    // example, "01:30" gives 1*60*60 + 30*60 = 5400 seconds.
                    selectedSeconds=0;
                    String[] timeSplit=timeOptions[newValue].split(":");
                    // A zero part adds nothing, so skipping it gives the same total. "00:45"
                    // therefore becomes 45*60 = 2700.
                    if(Integer.parseInt(timeSplit[0].trim())>0)
                        selectedSeconds+=(Integer.parseInt(timeSplit[0].trim())*60)*60;
                    if(Integer.parseInt(timeSplit[1].trim())>0)
                        selectedSeconds+=(Integer.parseInt(timeSplit[1].trim())*60);

                }catch (Exception e){
                e.printStackTrace();
                }
            }
        });
        button_setTimmer_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerListener == null) return;
                // The seconds are stored before setTimmer is called, so anything read from
                // TimerPreferences during that call sees the new value. After that, the panel is
                // closed.
                TimerPreferences.getInstance(requireContext()).saveTime(selectedSeconds);
                timerListener.setTimmer();
                timerListener.setTimmerDownButtonClicked();

            }
        });
        // Touches on the base layout go to the gesture detector, which calls onFling back on this
        // fragment.
        linearLayout_setTimer_base.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Every new view gets a new adapter, and the wheel starts on its first option again. The
     * stored seconds are reset to 180 to match that option.
     */
    private void setupWheel(){
        abstractWheel.setViewAdapter(new TimeWheelAdapter(requireContext(), timeOptions));
        selectedSeconds=60*3;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View root=inflater.inflate(R.layout.fragment_set_timmer,container,false);
        ButterKnife.bind(this, root);
        findViews(root);
        setupWheel();
        setListeners();
        // The detector is created after the listeners are attached. This works because the touch
        // handler reads the field only when a touch arrives, not when the handler is attached.
        gestureDetector = new GestureDetector(this);

       return root;
    }

    /**
     * Returning true here lets the detector keep following the gesture, so onFling can be reached.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
        float x1;
        float x2;
        // x1 always ends up as the larger x, so x1 - x2 is the horizontal distance whichever way
        // the finger moved. For example, going from x 100 to x 120 gives x1 = 120 and x2 = 100, a
        // distance of 20.
        if (motionEvent1.getX() - motionEvent2.getX() > 0) {
            x1 = motionEvent1.getX();
            x2 = motionEvent2.getX();
        } else {
            x1 = motionEvent2.getX();
            x2 = motionEvent1.getX();
        }
        // A downward fling with little horizontal movement closes the timer panel
        if (motionEvent1.getY() < motionEvent2.getY()) {
            if (x1 - x2 < 30) {
                if (timerListener == null) return true;
                timerListener.setTimmerDownButtonClicked();

            }
            return true;
        }
        return true;
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    public interface TimerListener {
        void setTimmerDownButtonClicked();
        void setTimmer();

    }
}
