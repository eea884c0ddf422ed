// Stand-in for antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter (spinner-wheel library, not
// served): makes each wheel item's view from an item layout and puts getItemText(index) in its text view.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /** Layout inflated for each item. */
    protected int itemResource;
    /** Id of the TextView inside the item layout; 0 when the item layout itself is the TextView. */
    protected int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    /** The view of item index, reusing convertView when given; null for an index outside the items. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Always inflates itemResource, whereas the library's adapter also builds and styles a
        // plain TextView when no item layout is given.
        View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
        TextView textView = itemTextResource == 0 && view instanceof TextView
                ? (TextView) view : (TextView) view.findViewById(itemTextResource);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text != null ? text : "");
        }
        return view;
    }
}
