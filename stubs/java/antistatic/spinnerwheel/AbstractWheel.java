// Stand-in for antistatic.spinnerwheel.AbstractWheel (spinner-wheel library, not served): a wheel that
// shows its adapter's current item between the previous and the next one. Dragging or flinging along
// the wheel, or tapping a neighbour, moves to another item, and the changing listeners get the old and
// the new index. Not cyclic: moves past the first or last item are ignored.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {
    /** Item slots shown: the current item in the middle, one neighbour on each side. */
    private static final int VISIBLE_ITEMS = 3;
    /**
     * Fixed at three slots here, while the library's wheel lets the number of visible items be
     * set.
     */
    private static final int CURRENT_SLOT = VISIBLE_ITEMS / 2;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final View[] itemViews = new View[VISIBLE_ITEMS];
    private final GestureDetector gestureDetector;
    private float dragDistance;
    private boolean movedInGesture;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragDistance = 0;
                movedInGesture = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distance is old minus new position: positive when the finger moves left (or up),
                // which brings the next item in.
                dragDistance += alongWheel(distanceX, distanceY);
                float step = itemSize();
                while (step > 0 && Math.abs(dragDistance) >= step) {
                    int direction = dragDistance > 0 ? 1 : -1;
                    // Each full step swaps the item at once with no scrolling animation, whereas
                    // the library's wheel scrolls smoothly and then settles on an item.
                    setCurrentItem(currentItem + direction);
                    dragDistance -= direction * step;
                    movedInGesture = true;
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float velocity = alongWheel(velocityX, velocityY);
                if (!movedInGesture && velocity != 0) {
                    setCurrentItem(currentItem + (velocity < 0 ? 1 : -1));
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float step = itemSize();
                if (step > 0) {
                    int slot = Math.min(VISIBLE_ITEMS - 1, (int) (alongWheel(e.getX(), e.getY()) / step));
                    setCurrentItem(currentItem + slot - CURRENT_SLOT);
                }
                return true;
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows item index and tells the changing listeners; an index outside the items is ignored. */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (index < 0 || index >= count || index == currentItem) {
            return;
        }
        int oldValue = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, currentItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private boolean isHorizontal() {
        return getOrientation() == HORIZONTAL;
    }

    private float alongWheel(float x, float y) {
        return isHorizontal() ? x : y;
    }

    private float itemSize() {
        return (isHorizontal() ? getWidth() : getHeight()) / (float) VISIBLE_ITEMS;
    }

    private void showItems() {
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        for (int slot = 0; slot < VISIBLE_ITEMS; slot++) {
            int index = currentItem + slot - CURRENT_SLOT;
            View view = index >= 0 && index < count ? viewAdapter.getItem(index, itemViews[slot], this) : null;
            if (view == null) {
                // an empty slot keeps the current item in the middle at either end of the wheel
                view = new View(getContext());
            } else {
                itemViews[slot] = view;
            }
            view.setAlpha(slot == CURRENT_SLOT ? 1f : 0.4f);
            addView(view, isHorizontal()
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }
}
