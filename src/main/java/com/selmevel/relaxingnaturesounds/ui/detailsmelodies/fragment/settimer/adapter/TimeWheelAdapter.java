/*
 * Supplies the timer wheel with its option labels, putting each string from the given array into
 * the text view of the template_timmer_time layout.
 */
package com.selmevel.relaxingnaturesounds.ui.detailsmelodies.fragment.settimer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.selmevel.beachsounds.R;

public class TimeWheelAdapter extends AbstractWheelTextAdapter {
    private String[] timeOptions;

    public TimeWheelAdapter(Context context, String[] timeOptions) {
        // The 0 passed here is replaced straight after by setItemTextResource, which names the
        // text view inside the item layout.
        super(context, R.layout.template_timmer_time, 0);
         this.timeOptions=timeOptions;
        setItemTextResource(R.id.text_time);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // The superclass builds or reuses the item view. The label is then set directly on the
        // text view so the item shows the option at that index.
        View view = super.getItem(index, cachedView, parent);
        TextView time= view.findViewById(R.id.text_time);
         time.setText(timeOptions[index]);
        return view;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return timeOptions[index];
    }

    @Override
    public int getItemsCount() {
       // The count comes from the shared array, so the wheel's indexes run from 0 to length - 1.
       return timeOptions.length;
    }


}
